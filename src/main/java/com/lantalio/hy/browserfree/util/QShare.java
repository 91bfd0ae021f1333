/*
 * Converts share requests from the hybrid layer into the inputs of two share components. The
 * six-argument share packs title, text and url into a JSON string inside a Bundle and starts
 * ShareUtils' share activity. The callback variant dispatches on a type string.
 * "share.shareToPlatform" and "single_share" turn one item into a one-element customShareListItems
 * array. "share.share" and "standard_share" turn a shareInfos array into many items, where a
 * "Default" entry fills in the channels the array leaves out. The resulting JSON goes to
 * ShareCustomUtils.setData, and onCallBack reports success or failure; typeMap, shared by all
 * paths, maps caller platform names to channel keys.
 */
package com.lantalio.hy.browserfree.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.share.custom.ShareCustomUtils;
import com.lantalio.framework.utils.ShareUtils;
import com.lantalio.hy.plugin.share.IShare;
import com.lantalio.hy.plugin.share.IShareCallback;
import com.lantalio.hy.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享
 */
public class QShare implements IShare {

    private static final String WECHATTIMELINEWAP = "WechatTimeline";//微信.朋友圈-Wap
    private static final String WECHATFRIENDSWAP = "WechatFriends";//微信.好友-Wap
    private static final String SINAWEIBOWAP = "SinaWeibo";//微博-Wap
    private static final String QQ = "QQ";//QQ
    private static final String QQZONEWAP = "QQZone";//QQ空间-Wap
    private static final String SMS = "SMS";//短信
    private static final String EMAILWAP = "Email";//邮件-Wap
    private static final String TENCENTWEIBO = "tencentWeibo";//腾讯微博-Wap

    /**
     * Maps each caller platform name to a channel key; the static block fills it once and it is
     * only read afterwards. Its keys decide which shareType values are accepted. Its values seed
     * the covered-channel maps in processAll and parseJsons, where processAll leaves out
     * tencentWeibo and parseJsons does not.
     */
    private static Map<String, String> typeMap = new HashMap<>();

    static {
        // 分享类型 -> 分享渠道key
        typeMap.put(WECHATTIMELINEWAP, "wxTimeLine");
        typeMap.put(WECHATFRIENDSWAP, "wxFriend");
        typeMap.put(SINAWEIBOWAP, "sinaWeibo");
        typeMap.put(QQ, "mobileqq");
        typeMap.put(QQZONEWAP, "QZone");
        typeMap.put(SMS, "mms");
        typeMap.put(EMAILWAP, "mail");
        typeMap.put(TENCENTWEIBO, "tencentWeibo");
    }

    /**
     * 通用分享方式
     *
     * @param context
     * @param shareType 分享平台名称
     * @param title
     * @param text
     * @param url
     * @param bitmap
     */
    @Override
    public void share(Context context, String shareType, String title, String text, String url, Bitmap bitmap) {
        // shareUrl and webpageUrl both carry the same url, and the whole object travels as one
        // string under BUNDLE_KEY_PARAMS.
        JSONObject jb = new JSONObject();
        try {
            jb.put("content", text);
            jb.put("shareUrl", url);
            jb.put("webpageUrl", url);
            jb.put("title", title);

            Bundle bundle = new Bundle();
            bundle.putString(ShareUtils.BUNDLE_KEY_PARAMS, jb.toString());
            bundle.putString(ShareUtils.BUNDLE_KEY_SHARETYPE, shareType);
            // The bitmap is optional, and the bundle gets the key only when one is given.
            if(bitmap != null){
                bundle.putParcelable(ShareUtils.BUNDLE_KEY_SHAREBMP, bitmap);
            }

            // With a null context the bundle is built, but no activity starts and nothing is
            // reported.
            if(context != null){
                ShareUtils.startShareActivity(context, bundle);
            }

        } catch (Exception e) {
            // Failures are only logged; this method has no way to tell the caller that the share
            // did not start.
            LogUtil.e(e);
        }
    }

    /**
     * 新分享方式
     *
     * @param context
     * @param type      分享类型  share.shareToPlatform  single_share  standard_share  share.share
     * @param snapshot
     * @param shareInfo
     * @param callBack
     */
    @Override
    public void share(Context context, String type, Bitmap snapshot, String shareInfo, IShareCallback callBack) {
        // Each type takes its own parse path. A type matching none of the four strings does
        // nothing and never calls the callback. context is cast to Activity in every branch, so it
        // must be an Activity.
        if("share.shareToPlatform".equals(type) || "single_share".equals(type) ) {
            JSONObject memberJson = JSONObject.parseObject(shareInfo);
            JSONObject object = getSingleShareData(memberJson,type);
            if(object == null){
                // A null memberJson gives a failure without a shareType. An unmapped shareType
                // also ends here, with the caller's name echoed back.
                onCallBack(memberJson == null ? null : memberJson.getString("shareType"), callBack, "数据格式有误", false);
                return;
            }
            ShareCustomUtils.setData(((Activity)context),snapshot, object.toString());
            // The callback reports the caller's own shareType from the parsed input, for example
            // "WechatFriends", not the mapped channel key "wxFriend".
            onCallBack(JSONObject.parseObject(shareInfo).getString("shareType"), callBack, null, true);
            
        } else if("share.share".equals(type)){
            // processAll returns null only when the payload has no shareInfos array. A shareInfos
            // array whose entries all fail still succeeds, possibly with an empty item list.
            JSONObject resultJson = processAll(JSONObject.parseObject(shareInfo));
            
            if(resultJson == null) {
                onCallBack(null, callBack, "数据格式有误", false);
                return;
            }
            ShareCustomUtils.setData(((Activity)context), snapshot, resultJson.toString());
            // If the top-level payload has no shareType, onCallBack leaves that key out of the
            // success JSON.
            onCallBack(JSONObject.parseObject(shareInfo).getString("shareType"), callBack, null, true);
            
        } else if("standard_share".equals(type)){
            // Unlike the other branches, this one rejects a null shareInfo before parsing.
            if(shareInfo == null) {
                onCallBack(null, callBack, "数据格式有误", false);
                return;
            }
            // parseJsons uses the Default entry both to fill missing fields of each listed item
            // and to cover channels the list leaves out.
            JSONObject resultJson     = parseJsons(JSONObject.parseObject(shareInfo));
            
            if(resultJson == null) {
                onCallBack(null, callBack, "数据格式有误", false);
                return;
            }
            ShareCustomUtils.setData(((Activity)context), snapshot, resultJson.toString());
            onCallBack(JSONObject.parseObject(shareInfo).getString("shareType"), callBack, null, true);
        }


    }

    /**
     *
     *
     {
     "shareType": "WechatTimeline",// 接入方平台名称
     "imageUrl": "http://cdn.demo.example/img.JPG",   //可选，分享cover图
     "title": "title1",
     "text": "text1",
     "linkUrl": "http://www.link.example",
     "miniProgramUserName": "gh_1234567",    //可选
     "miniProgramPath": "pages/info/index.html?g=1&v=20"    //可选
     "miniProgramType": "release"
     }
     *
     * @param json
     * @return
     */
    private JSONObject processItem(JSONObject json){

        // Builds one channel item from the imageUrl/text/linkUrl key set. A null json, or a
        // shareType that is not a typeMap key such as "Default", yields null, which callers treat
        // as a skipped or failed item.
        if(json == null) {
            return null;
        }
        JSONObject obj = new JSONObject();
        String type = json.getString("shareType");
        String shareType = typeMap.get(type);
        if(shareType == null) {
            return null;
        }
        String imageUrl = json.getString("imageUrl");
        String title = json.getString("title");
        String text = json.getString("text");
        String linkUrl = json.getString("linkUrl");
        
        obj.put("channelKey", shareType);
        obj.put("shareCardTitle", title);
        obj.put("shareCardMsg", text);
        obj.put("shareCardimgUrl", imageUrl);
        obj.put("shareCardUrl", linkUrl);
        
        
        // An image without a link on a WeChat channel is marked isBitmap. For example,
        // {"shareType":"WechatFriends","imageUrl":"a.jpg"} gives channelKey wxFriend with isBitmap
        // true; once a linkUrl is set, the flag is left out.
        if (!TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(linkUrl)) {
            if (shareType.equals("wxTimeLine") || shareType.equals("wxFriend")) {
                obj.put("isBitmap", true);
            }
            
        }
        // Mini-program fields are copied as found, without the pairing check or defaults that
        // parseJson applies.
        obj.put("shareMiniProgramUserName", json.getString("miniProgramUserName"));
        obj.put("shareMiniProgramPath", json.getString("miniProgramPath"));
        obj.put("miniProgramType", json.getString("miniProgramType"));
        
        String imgCompress = json.getString("imgCompress");
        // imgCompress is forwarded only when it is exactly "original"; any other value, including
        // "compress", is dropped.
        if(!TextUtils.isEmpty(imgCompress) && "original".equals(imgCompress)) {
            obj.put("imgCompress",imgCompress);
        }
        
        return obj;
    }

    /**
     * {
     "shareType": "WechatTimeline",// 接入方平台名称
     "imgUrl": "http://cdn.demo.example/img.JPG",   //可选，分享cover图
     "title": "title1",  //可选，默认用Default
     "desc": "desc1", // 可选，默认用Default
     "link": "http://www.demo.example", // 可选，默认用Default
     "miniProgramUserName": "gh_1234567",    //可选
     "miniProgramPath": "pages/info/index.html?g=1&v=20"    //可选
     "miniProgramType": "release"
     }
     * @param shareitem
     * @param defaultItem
     * @return
     */
    private JSONObject parseJson(JSONObject shareitem,JSONObject defaultItem){

        // Builds one channel item from the imgUrl/desc/link key set. With defaultItem null it uses
        // only shareitem, as in single_share; otherwise every empty field falls back to
        // defaultItem's value, as in standard_share.
        if(shareitem == null) {
            return null;
        }
        JSONObject obj = new JSONObject();
        if(defaultItem == null) {
            String type = shareitem.getString("shareType");
            String shareType = typeMap.get(type);
            if(shareType == null) {
                LogUtil.e("解析json类型失败", "分享类型为空或者为Default");
                return null;
            }
            String imageUrl = shareitem.getString("imgUrl");
            String title = shareitem.getString("title");
            String desc = shareitem.getString("desc");
            String url = shareitem.getString("link");

            obj.put("channelKey", shareType);
            obj.put("shareCardTitle", title);
            obj.put("shareCardMsg", desc);
            obj.put("shareCardimgUrl", imageUrl);
            obj.put("shareCardUrl", url);

            // Mini-program fields are added only when both the user name and the path are
            // non-empty. Then shareHdImageURL falls back to imgUrl, miniProgramType to "release"
            // and imgCompress to "compress".
            if (! TextUtils.isEmpty(shareitem.getString("miniProgramUserName")) && ! TextUtils.isEmpty(shareitem.getString("miniProgramPath"))) {
                obj.put("shareMiniProgramUserName", shareitem.getString("miniProgramUserName"));
                obj.put("shareMiniProgramPath", shareitem.getString("miniProgramPath"));
                obj.put("shareHdImageURL", TextUtils.isEmpty(shareitem.getString("shareHdImageURL"))?shareitem.getString("imgUrl"):shareitem.getString("shareHdImageURL"));
                obj.put("miniProgramType", TextUtils.isEmpty(shareitem.getString("miniProgramType"))?"release":shareitem.getString("miniProgramType"));
                obj.put("imgCompress",  TextUtils.isEmpty(shareitem.getString("imgCompress")) ? "compress" : shareitem.getString("imgCompress"));
            }

            return obj;
        }

        String type = shareitem.getString("shareType");
        String shareType = typeMap.get(type);
        // The Default entry itself also ends here, because "Default" is not a typeMap key, so it
        // never becomes an item of its own.
        if(shareType == null) {
            LogUtil.e("分享失败", "分享类型为空");
            return null;
        }
        // 各字段为空时用Default项补全
        String imageUrl = shareitem.getString("imgUrl");
        imageUrl = TextUtils.isEmpty(imageUrl) ? defaultItem.getString("imgUrl") : imageUrl;
        String title = shareitem.getString("title");
        title = TextUtils.isEmpty(title) ? defaultItem.getString("title") : title;
        String desc = shareitem.getString("desc");
        desc = TextUtils.isEmpty(desc) ? defaultItem.getString("desc") : desc;
        String url = shareitem.getString("link");
        url = TextUtils.isEmpty(url) ? defaultItem.getString("link") : url;

        String miniProgramUserName = shareitem.getString("miniProgramUserName");
        miniProgramUserName = TextUtils.isEmpty(miniProgramUserName) ? defaultItem.getString("miniProgramUserName") : miniProgramUserName;
        String miniProgramPath = shareitem.getString("miniProgramPath");
        miniProgramPath = TextUtils.isEmpty(miniProgramPath) ? defaultItem.getString("miniProgramPath") : miniProgramPath;

        // The pairing check runs on the merged values, so a user name from the item and a path
        // from Default together enable the mini-program block.
        if (!TextUtils.isEmpty(miniProgramUserName) && !TextUtils.isEmpty(miniProgramPath)) {
            String shareHdImageURL = shareitem.getString("shareHdImageURL");
            shareHdImageURL = TextUtils.isEmpty(shareHdImageURL) ? defaultItem.getString("shareHdImageURL") : shareHdImageURL;
            // shareHdImageURL falls back from the item, to Default's shareHdImageURL, to Default's
            // imgUrl, and never to the item's own imgUrl. For example, item imgUrl "a.jpg" with
            // Default imgUrl "d.jpg" and no HD urls gives "d.jpg".
            if(TextUtils.isEmpty(shareHdImageURL)) {
                shareHdImageURL = defaultItem.getString("imgUrl");
            }
            
            // miniProgramType and imgCompress end up as "release" and "compress" when neither the
            // item nor Default sets them.
            String miniProgramType = shareitem.getString("miniProgramType");
            miniProgramType = TextUtils.isEmpty(miniProgramType) ? defaultItem.getString("miniProgramType") : miniProgramType;
            if(TextUtils.isEmpty(miniProgramType))  miniProgramType = "release";

            String imgCompress = shareitem.getString("imgCompress");
            imgCompress = TextUtils.isEmpty(imgCompress) ? defaultItem.getString("imgCompress") : imgCompress;
            if(TextUtils.isEmpty(imgCompress)) {
                imgCompress = "compress";
            }
            obj.put("shareMiniProgramUserName", miniProgramUserName);
            obj.put("shareMiniProgramPath", miniProgramPath);
            obj.put("miniProgramType", miniProgramType);
            obj.put("shareHdImageURL", shareHdImageURL);
            obj.put("imgCompress", imgCompress);
        }

        obj.put("channelKey", shareType);
        obj.put("shareCardTitle", title);
        obj.put("shareCardMsg", desc);
        obj.put("shareCardimgUrl", imageUrl);
        obj.put("shareCardUrl", url);

        return obj;
    }

    /**

         shareInfo: {
         "imgUrl": "http://cdn.demo.example/img.JPG",   //可选，分享cover图
         "title": "title1",
         "desc": "desc1",
         "link": "http://www.demo.example",
         "miniProgramUserName": "gh_1234567",    //可选
         "miniProgramPath": "pages/info/index.html?g=1&v=20"    //可选
         "miniProgramType": "release"
         }
     * @param json
     * @return
     */
    private JSONObject getSingleShareData(JSONObject json,String type) {
        // shareToPlatform items go through processItem, and single_share items go through
        // parseJson without a default; any other type, or a failed item, returns null. A success
        // is wrapped as {"customShareListItems":[item]}, which matches the list form of the
        // multi-item paths.
        JSONObject  obj = null;
        if("share.shareToPlatform".equals(type)) {
            obj = processItem(json);
        } else if("single_share".equals(type)){
            obj = parseJson(json, null);
        }
        if (obj == null) {
            return null;
        }
        JSONArray arr = new JSONArray();
        arr.add(obj);

        JSONObject share = new JSONObject();
        share.put("customShareListItems", arr);
        return share;
    }
    /**
     *
     *
     {
     "shareInfos": [
     {
     "shareType": "WechatTimeline",// 接入方平台名称
     "imageUrl": "http://cdn.demo.example/img.JPG",   //可选，分享cover图
     "title": "title1",
     "text": "text1",
     "linkUrl": "http://www.link.example"
     "miniProgramUserName": "gh_1234567",    //可选
     "miniProgramPath": "pages/info/index.html?g=1&v=20"    //可选
     "miniProgramType": "release"
     },
     {
     "shareType": "SinaWeibo",// 接入方平台名称
     "imageUrl": "http://cdn.demo.example/img.JPG",   //可选，分享cover图
     "title": "title2",
     "text": "text2",
     "linkUrl": "http://www.link.example"
     }
     ]
     }
     * @param json
     * @return
     */
    private JSONObject processAll(JSONObject json) {
        JSONObject shareJson = new JSONObject();
        // A null json or a missing shareInfos array is the only case that returns null.
        JSONArray infos = json == null ? null : json.getJSONArray("shareInfos");
        if( infos == null) {
            return null;
        }
        JSONObject defaultJson = null;
        // Only the first entry whose shareType is "Default" is used; later ones are ignored.
        for(int i=0; i<infos.size(); i++){
            JSONObject js = infos.getJSONObject(i);
            if("Default".equals(js.getString("shareType"))){
                defaultJson = js;
                break;
            }

        }
        // Tracks which channel keys got an item. All start false, and tencentWeibo is left out, so
        // Default never fills that channel here.
        Map<String,Boolean> map = new HashMap<>();
        for(Map.Entry<String, String> entry : typeMap.entrySet()) {
            if(TENCENTWEIBO.equals(entry.getKey())) {
                continue;
            }
            map.put(entry.getValue(), false);
        }
        JSONArray arr = new JSONArray();
        // Entries are processed in array order, and unknown types are skipped; two entries for the
        // same channel both stay in the list.
        for(int i=0; i<infos.size(); i++ ){
            JSONObject json_info = infos.getJSONObject(i);
            JSONObject obj = processItem(json_info);

            if(obj != null) {
                arr.add(obj);
                map.put(obj.getString("channelKey"), true);
            }

        }
        // Each channel still marked false gets an item built only from Default, with no isBitmap
        // rule. For example, shareInfos holding one WechatTimeline entry plus Default yields 7
        // items: wxTimeLine from its own entry, then wxFriend, sinaWeibo, mobileqq, QZone, mms and
        // mail from Default, in HashMap order.
        if(defaultJson != null) {
            for(Map.Entry<String,Boolean> entry : map.entrySet()) {
                String key = entry.getKey();
                if(! entry.getValue()) {
                    JSONObject obj = new JSONObject();
                    String imageUrl = defaultJson.getString("imageUrl");
                    String title = defaultJson.getString("title");
                    String text = defaultJson.getString("text");
                    String linkUrl = defaultJson.getString("linkUrl");

                    obj.put("channelKey", key);
                    obj.put("shareCardTitle", title);
                    obj.put("shareCardMsg", text);
                    obj.put("shareCardimgUrl", imageUrl);
                    obj.put("shareCardUrl", linkUrl);
                    obj.put("shareMiniProgramUserName", defaultJson.getString("miniProgramUserName"));
                    obj.put("shareMiniProgramPath", defaultJson.getString("miniProgramPath"));
                    obj.put("miniProgramType", defaultJson.getString("miniProgramType"));  
                    String imgCompress = defaultJson.getString("imgCompress");
                    if(!TextUtils.isEmpty(imgCompress) && "original".equals(imgCompress)) {
                        obj.put("imgCompress", imgCompress);
                    }
                    
                    arr.add(obj);
                }
            }
        }
        
        // json is non-null here because infos was found in it. Optional options.qHeader values are
        // lifted to the top level, next to the item list.
        JSONObject option = json.getJSONObject("options");
        if(option != null) {
            JSONObject qheader = option.getJSONObject("qHeader");
           if(qheader != null) {
               String shareHead = qheader.getString("shareHead");
               String shareImgUrl = qheader.getString("shareImgUrl");
               String shareContent = qheader.getString("shareContent");
               shareJson.put("shareHead", shareHead);
               shareJson.put("shareImgUrl", shareImgUrl);
               shareJson.put("shareContent", shareContent);
           }
        }

        shareJson.put("customShareListItems", arr);

        return shareJson;
    }

    /**
     *
     {
     "shareInfos": [
     {
     "shareType": "WechatTimeline",// 接入方平台名称
     "imgUrl": "http://cdn.demo.example/img.JPG",   //可选，分享cover图
     "title": "title1",  //可选，默认用Default
     "desc": "desc1", // 可选，默认用Default
     "link": "http://www.demo.example", // 可选，默认用Default
     "miniProgramUserName": "gh_1234567",    //可选
     "miniProgramPath": "pages/info/index.html?g=1&v=20"    //可选
     "miniProgramType": "release"
     },
     {
     "shareType": "Default",   //Default后续填充其他平台
     "imgUrl": "http://cdn.demo.example/img.JPG",   //可选，分享cover图
     "title": "title2",
     "desc": "desc2",
     "link": "http://www.demo.example"
     }
     ]
     }
     *
     * @param json
     * @return
     */
    private JSONObject parseJsons(JSONObject json) {
        // Same shape as processAll, but for the imgUrl/desc/link key set: listed items are merged
        // with Default through parseJson, and uncovered channels are filled from Default. It logs
        // and returns null only when json or its shareInfos array is missing, and it does not read
        // options.
        JSONObject shareJson = new JSONObject();
        JSONArray infos = json == null ? null : json.getJSONArray("shareInfos");
        if( infos == null) {
            LogUtil.e("分享失败", "分享类型为空");
            return null; 
        }
        JSONObject defaultJson = null;
        for(int i=0; i<infos.size(); i++){
            JSONObject js = infos.getJSONObject(i);
            if("Default".equals(js.getString("shareType"))){
                defaultJson = js;
                break;
            }

        }
        // Unlike processAll, all eight channels including tencentWeibo are tracked, so Default
        // also fills tencentWeibo.
        Map<String,Boolean> map = new HashMap<>();
        for(Map.Entry<String, String> entry : typeMap.entrySet()) {
            map.put(entry.getValue(), false);
        }
        JSONArray arr = new JSONArray();
        for(int i=0; i<infos.size(); i++ ){
            JSONObject json_info = infos.getJSONObject(i);
            JSONObject obj = parseJson(json_info, defaultJson);

            if(obj != null) {
                arr.add(obj);
                map.put(obj.getString("channelKey"), true);
            }

        }
        // Fill-in items copy Default's fields directly, without the pairing check or fallback
        // values that parseJson applies to listed items. For example, an unset miniProgramType
        // stays unset here instead of becoming "release".
        if(defaultJson != null) {
            for(Map.Entry<String,Boolean> entry : map.entrySet()) {
                String key = entry.getKey();
                if(! entry.getValue()) {
                    JSONObject obj = new JSONObject();
                    String imageUrl = defaultJson.getString("imgUrl");
                    String title = defaultJson.getString("title");
                    String desc = defaultJson.getString("desc");
                    String url = defaultJson.getString("link");


                    obj.put("channelKey", key);
                    obj.put("shareCardTitle", title);
                    obj.put("shareCardMsg", desc);
                    obj.put("shareCardimgUrl", imageUrl);
                    obj.put("shareCardUrl", url);
                    obj.put("shareMiniProgramUserName", defaultJson.getString("miniProgramUserName"));
                    obj.put("shareMiniProgramPath", defaultJson.getString("miniProgramPath"));
                    obj.put("miniProgramType", defaultJson.getString("miniProgramType"));
                    String imgCompress = defaultJson.getString("imgCompress");
                    if(!TextUtils.isEmpty(imgCompress) && "original".equals(imgCompress)) {
                        obj.put("imgCompress", imgCompress);
                    }

                    arr.add(obj);
                }
            }
        }

        shareJson.put("customShareListItems", arr);

        return shareJson;
    }
    
    /**
     * Does nothing without a callback. shareType and message are included only when non-empty, so
     * a format failure sends {"message":"数据格式有误"} to fail, and a success without a shareType sends
     * {} to success.
     */
    private void onCallBack(String shareType, IShareCallback callBack, String msg, boolean success){
        if(callBack != null){
            JSONObject jsonObject = new JSONObject();
            if(!TextUtils.isEmpty(shareType)){
                jsonObject.put("shareType", shareType);
            }
            if(!TextUtils.isEmpty(msg)){
                jsonObject.put("message", msg);
            }
            if(success){
                callBack.success(jsonObject.toJSONString());
            }else{
                callBack.fail(jsonObject.toJSONString());
            }
        }
    }
}
