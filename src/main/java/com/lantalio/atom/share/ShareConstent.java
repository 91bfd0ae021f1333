/*
 * Holds the shared constants of the share module: default share text and URL, bundle keys,
 * broadcast action and extra names, and the three keyword arrays. ShareActivity reads sortArr and
 * sortArr4Web in order to rank apps by substring match on class or package name, so reordering an
 * array reorders the grid. sortArr4Web has no QQ entries. appSortArr is the whitelist for
 * custom-made shares. Its entries are matched against the package, the class or, for entries
 * without those, the label; "朋友圈" in the lists refers to the Moments entry.
 */
package com.lantalio.atom.share;

/**
 * 分享相关常量
 */
public class ShareConstent {

    /**
     * 微信内H5分享，版本号
     */
    public static String MINIPROGRAMTYPE = "release";

    //微信H5使用的默认分享数据
    public static String DEFAULT_TITLE = "去哪儿旅行";
    /**
     * Fallback title, content and URL, which the WeChat H5 comment labels as its default share
     * data.
     */
    public static String DEFAULT_CONTENT = "聪明你的旅行";
    public static String DEFAULT_URL = "http://touch.qunar.com";

	public static String WEB_DOMAIN = "qunar.com";

    // 要解析的bundle字段
    public static String BUNDLE_KEY_SHARETYPE = "shareType";// 要解析的bundle字段
    public static String BUNDLE_KEY_SHARECARDBMP = "shareCardBmp";// 要解析的bundle字段
    public static String BUNDLE_KEY_SHAREBMP = "shareBmp";// 要解析的bundle字段
    /**
     * ShareActivity checks only whether this key is present; its value is not read there.
     */
    public static String BUNDLE_KEY_SHAREWEB = "shareWeb";// 要解析的bundle字段
    public static String BUNDLE_KEY_PARAMS = "params";// 要解析的bundle字段

    /**
     * 分享渠道排序
     */
    public static String[] sortArr = {
        "com.tencent.mm.ui.tools.ShareImgUI",       // 微信
        "朋友圈",                                    // 朋友圈（仅微信支持）
        "com.sina.weibo",                           // 新浪微博
        "TencentWeiboIntent",                       // 腾讯微博
        "JumpActivity",                               // QQ好友
        "QZonePublishMoodActivity",                 // QQ空间（仅QQ支持）
        "mail",                                     // 邮件
        "mms",                                      // 短信
    };
    /**
     * WEB分享渠道排序
     */
    public static String[] sortArr4Web = {
            "com.tencent.mm.ui.tools.ShareImgUI",       // 微信
            "朋友圈",                                    // 朋友圈（仅微信支持）
            "com.sina.weibo",                           // 新浪微博
            "TencentWeiboIntent",                       // 腾讯微博
            "mail",                                     // 邮件
            "mms",                                      // 短信
    };
    /**
     * 定制化分享白名单
     */
    public static String[] appSortArr = {
            "com.tencent.mm.ui.tools.ShareImgUI",       // 微信
            "朋友圈",                                   // 朋友圈（仅微信支持）
            "com.sina.weibo",                           // 新浪微博
            "TencentWeiboIntent",                       // 腾讯微博
            "com.tencent.mobileqq.activity.JumpActivity",     // QQ好友
            "QZonePublishMoodActivity",                 // QQ空间（仅QQ支持）
            "com.tencent.mm.ui.tools.AddFavoriteUI",    // 添加至微信收藏
            "alipay",
            "mms",                                      // 短信
            "mail",                                     // 邮件
            "gm",                                       // Gmail
    };

	/**
     * 分享接收微信消息广播
     */
    public static final String BROADCAST_FROM_BIG_GIFT = "SHARE_FROM_BIG_GIFT";// 本次分享的来源,供对面识别
    public static final String BROADCAST_SHARE_CHANNEL = "SHARE_CHANNEL";// 本次分享的渠道(ShareActivity.SHARE_CHANNEL_*)

    public static final String BROADCAST_SHARE_RESULT = "SHARE_RESULT";// 本次分享的结果,整型

    public static final String BROADCAST_SHARE_CUSTOM_CHANNEL = "SHARE_CUSTOM_CHANNEL";// 本次分享的渠道, 自定义的渠道

    public static final String BROADCAST_SHARE_CUSTOM_FROM = "SHARE_CUSTOM_FROM";// 本次分享的来源,供对面识别, 自定义分享来源

    public static final String BROADCAST_SHARE_CUSTOM_RESULT = "SHARE_CUSTOM_RESULT";// 本次分享的结果,整型

    public static final String BROADCAST_SHARE_WX_CHANNEL = "SHARE_WX_CHANNEL";// 本次分享的微信渠道

    /**
     * Action strings for the share result broadcasts; the SHARE_* names above are the extras they
     * carry.
     */
    public static final String BROADCAST_ACITON = "com.qunar.share.response";
    public static final String BROADCAST_WXAUTH2_ACITON = "com.qunar.share.wxauth2.response";

    /**
     * Key names used for the WeChat response and its code.
     */
    public static final String BROADCAST_RESULT_WX = "share.wx.response";
    public static final String BROADCAST_RESULT_WX_CODE = "share.wx.response.code";

    public static final String BROADCAST_RESULT_BIG_GIFT = "share.biggift.response"; //微信大礼包是否有礼品的回调

    public static final String BROADCAST_RESULT_EVENT = "share.event.name"; //微信大礼包是否有礼品的回调点击事件name

    /**
     * Integer flags for whether a claimable big gift exists: 1 means yes and 0 means no.
     */
    public static final int BIG_GIFT_OK = 1; //存在可领取的大礼包

    public static final int BIG_GIFT_CANCEL = 0; //不存在可领取的大礼包

}
