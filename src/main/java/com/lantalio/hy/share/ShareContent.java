/*
 * Constants for the share feature: ordered lists of share-target identifiers, broadcast action
 * names and extra keys, invitation-gift result codes, default share text, URL and mini-program
 * values, and bundle keys. Every field without final, including the three arrays and all defaults,
 * can be reassigned at runtime, and a new value is seen by every later reader.
 */
package com.lantalio.hy.share;

public class ShareContent {
    /**
     * Entries mix full package or activity names with short fragments such as "JumpActivity",
     * "mail" and "mms", and their order is kept exactly as written.
     */
    public static String[] sortArr = {"com.tencent.mm.ui.tools.ShareImgUI", "朋友圈",
            "com.sina.weibo", "TencentWeiboIntent",
            "JumpActivity", "QZonePublishMoodActivity", "mail", "mms"};

    /**
     * The same sequence as sortArr, minus the "JumpActivity" and "QZonePublishMoodActivity"
     * entries.
     */
    public static String[] sortArr4Web = {"com.tencent.mm.ui.tools.ShareImgUI", "朋友圈",
            "com.sina.weibo", "TencentWeiboIntent",
            "mail", "mms"};

    /**
     * Unlike sortArr, this spells out the fully qualified JumpActivity name, puts "mms" before
     * "mail", and adds three further entries, ending with "gm".
     */
    public static String[] appSortArr = {"com.tencent.mm.ui.tools.ShareImgUI", "朋友圈",
            "com.sina.weibo", "TencentWeiboIntent",
            "com.tencent.mobileqq.activity.JumpActivity", "QZonePublishMoodActivity",
            "com.tencent.mm.ui.tools.AddFavoriteUI", "alipay", "mms", "mail", "gm"};

    public static final String BROADCAST_ACITON = "com.qunar.share.response";
    public static final String BROADCAST_FROM_BIG_GIFT = "SHARE_FROM_BIG_GIFT";
    public static final String BROADCAST_RESULT_EVENT = "share.event.name";
    public static final String BROADCAST_RESULT_BIG_GIFT = "share.biggift.response";
    public static final String BROADCAST_RESULT_WX = "share.wx.response";
    public static final String BROADCAST_RESULT_WX_CODE = "share.wx.response.code";

    // h5分享
    public static final String BROADCAST_SHARE_RESULT = "SHARE_RESULT";

    // 定制分享
    public static final String BROADCAST_SHARE_CUSTOM_RESULT = "SHARE_CUSTOM_RESULT";
    public static final String BROADCAST_SHARE_CUSTOM_FROM = "SHARE_CUSTOM_FROM";
    public static final String BROADCAST_SHARE_CUSTOM_CHANNEL = "SHARE_CUSTOM_CHANNEL";
    public static final String BROADCAST_SHARE_CHANNEL = "SHARE_CHANNEL";

    public static final String BROADCAST_SHARE_WX_CHANNEL = "SHARE_WX_CHANNEL";
    public static final String BROADCAST_WXAUTH2_ACITON = "com.qunar.share.wxauth2.response";

    public static final int BIG_GIFT_CANCEL = 0;//邀请有礼取消
    public static final int BIG_GIFT_OK = 1;//邀请有礼成功
    public static String DEFAULT_URL = "http://touch.shareapp.example";
    public static String DEFAULT_TITLE = "小贝保险";
    public static String DEFAULT_MINIPROGRAM_ID = "YOUR_MINIPROGRAM_ID";
    public static String DEFAULT_MINIPROGRAM_PATH = "page/index/index";
    /**
     * The type is held as a string here, but WeChatUtil.sendMiniProgram takes an int, so a caller
     * maps "release", "test" and "preview" to 0, 1 and 2.
     */
    public static String MINIPROGRAMTYPE = "release";//release:正式版；test：测试版；preview：体验版
    public static String DEFAULT_CONTENT = "选保险，不焦虑";

    public static String WEB_DOMAIN = "shareapp.example";

    /**
     * These keys are not final, so they cannot serve as switch case labels.
     */
    public static String BUNDLE_KEY_PARAMS = "params";
    public static String BUNDLE_KEY_SHAREBMP = "shareBmp";
    public static String BUNDLE_KEY_SHARECARDBMP = "shareCardBmp";
    public static String BUNDLE_KEY_SHARETYPE = "shareType";
    public static String BUNDLE_KEY_SHAREWEB = "shareWeb";
}
