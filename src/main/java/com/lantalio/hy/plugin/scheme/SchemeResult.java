/*
 * Handles three JS actions that open a page from a scheme string. "scheme" and
 * "business.openScheme" first try to launch an external app with ACTION_VIEW when the URI's scheme
 * is in the standalone list. Otherwise they hand the string to the dispatcher and reply success at
 * once. "schemeForResult" stores the JSResponse in map under a fresh request code and registers an
 * HyPageStatusImpl. That object's onActivityResult later finds the response by the same code,
 * turns the returned extras into JSON and replies. map and index are instance state shared by
 * receiveJsMsg and the inner class, and the lifecycle methods reset them.
 */
package com.lantalio.hy.plugin.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.context.AbstractHyPageStatus;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.util.LogUtil;
import com.lantalio.hy.util.scheme.SchemeDispatcherControler;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App内页之间跳转plugin,可传递参数,可回调onActivityResult  <br/>
 * scheme,schemeForResult,business.openScheme <br/>
 * 分别调用hy自定义的AbstractHyPageStatus出去onActivityResult  <br/>
 */
public class SchemeResult implements HyPlugin {

    /**
     * Request codes start here, so the first forResult call uses 16 and the next uses 17.
     */
    private static final int BASE_ID = 0x10;//16
    /**
     * Counts schemeForResult calls. onCreate and onDestory reset it to zero.
     */
    private int index = 0;

    /**
     * Pending replies keyed by the request code in string form, for example "16".
     */
    private Map<String, JSResponse> map = new HashMap<String, JSResponse>();

    @Override
    public void onCreate() {
        index = 0;
    }

    @Override
    public void onDestory() {
        // Drops pending replies, so any page still open never answers its JS caller.
        map.clear();
        index = 0;
    }

    public SchemeResult() {

    }

    @Override
    @PluginAnnotation(name = "scheme|schemeForResult|business.openScheme")
    public void receiveJsMsg(final JSResponse jsResponse, String action) {
        if (jsResponse == null) {
            return;
        }
        ContextParam param = jsResponse.getContextParam();
        if (param == null) {
            return;
        }
        JSONObject obj = param.data;
        // Missing data or a missing "scheme" string both reply error 10004.
        if (obj == null) {
            jsResponse.error(10004, "参数错误", obj);
            return;
        }
        String schemeParam = obj.getString("scheme");
        if (TextUtils.isEmpty(schemeParam)) {
            jsResponse.error(10004, "参数错误", null);
            return;
        }
        final IHyWebView hyView = param.hyView;
        if (hyView == null) {
            return;
        }
        // handleStandaloneScheme returns true once it has replied, with success or error. Only a
        // scheme outside the standalone list reaches the dispatcher. That path replies success
        // without waiting for the page to open.
        if ("scheme".equals(action) || "business.openScheme".equals(action)) {
            //如果直接发送跳转指令，则默认success
            if (handleStandaloneScheme(hyView.getContext(), schemeParam, jsResponse)) {//独立App，scheme
                return;
            }
            SchemeDispatcherControler.getInstance().getHySchemeDispatcher().sendScheme(hyView.getContext(), schemeParam);
            jsResponse.success(null);
        } else if ("schemeForResult".equals(action)) {//需要回传参数时的逻辑
            //1，新建一个ID进行区分
            //2，为每次webView创建一个PageStatus进行活动页面回调
            //3，保存ID和JSResponse的关系
            //4，打开新的页面
            final HyPageStatusImpl pageStatus = new HyPageStatusImpl(hyView);
            // The page status must be registered before anything launches, so the activity result
            // can be routed back to map.
            hyView.addHyPageStatus(pageStatus);
            // Post-increment makes the id the old index plus 16. For example, index 0 gives id 16
            // and leaves index at 1.
            final int id = index++ + BASE_ID;
            // Stored as a string key, which is the same form onActivityResult uses to look it up.
            map.put(id + "", jsResponse);
            int standaloneResult = openStandaloneSchemeForResult(hyView.getContext(), schemeParam, id);
            // When the launch threw, the mapping and page status are undone, because no result
            // will arrive for this id.
            if (standaloneResult < 0) {
                map.remove(id + "");
                hyView.removePageStatus(pageStatus);
            }
            // Returns on 1 (app launched, reply deferred to onActivityResult) or -1 (error already
            // sent). On 0 the dispatcher opens the page with the same id and the mapping stays in
            // place.
            if (handleStandaloneSchemeResult(standaloneResult, jsResponse)) {//独立App，scheme
                return;
            }
            SchemeDispatcherControler.getInstance().getHySchemeDispatcher().sendSchemeForResult(hyView.getContext(), schemeParam, id);
        }
    }

    /**
     * Builds one JSON key per extra, with each value passed through wrap. A null bundle gives
     * null.
     */
    private String getJson(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (String k : bundle.keySet()) {
            Object o = bundle.get(k);
            try {
                json.put(k, wrap(o));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * Converts a value into something JSON can hold. Null becomes "", so keys with null values
     * still appear. JSON types pass through unchanged. Lists and Maps are wrapped, and arrays are
     * converted element by element. Boxed primitives and Strings are kept as they are, and other
     * java.* objects become their toString. Anything else, or any exception, gives null.
     */
    public static Object wrap(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof JSONArray || o instanceof JSONObject) {
            return o;
        }
        try {
            if (o instanceof List<?>) {
                return new JSONArray((List) o);
            } else if (o.getClass().isArray()) {
                return toJSONArray(o);
            } else if (o instanceof Map<?, ?>) {
                return new JSONObject((Map) o);
            } else if (o instanceof Boolean
                    || o instanceof Byte
                    || o instanceof Character
                    || o instanceof Double
                    || o instanceof Float
                    || o instanceof Integer
                    || o instanceof Long
                    || o instanceof Short
                    || o instanceof String) {
                return o;
            } else if (o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Works for primitive and object arrays alike through reflection. For example, int[]{1,2}
     * becomes [1,2] of boxed Integers, and each element recurses through wrap.
     */
    public static JSONArray toJSONArray(Object array) throws JSONException {
        JSONArray result = new JSONArray();
        if (!array.getClass().isArray()) {
            throw new JSONException("Not a primitive array: " + array.getClass());
        }
        final int length = Array.getLength(array);
        for (int i = 0; i < length; ++i) {
            result.add(wrap(Array.get(array, i)));
        }
        return result;
    }

    /**
     * 处理独立App
     */
    private static boolean handleStandaloneScheme(Context context, String url, JSResponse jsResponse) {
        // A result of 1 replies success here, and a result of -1 gets its error reply inside
        // handleStandaloneSchemeResult.
        int result = openStandaloneScheme(context, url);
        if (result == 1) {
            jsResponse.success(null);
        }
        return handleStandaloneSchemeResult(result, jsResponse);
    }

    private static boolean handleStandaloneSchemeResult(int result, JSResponse jsResponse) {
        if (result < 0) {//如果uri匹配成功，但无法找到对应app，则提示
            jsResponse.error(-1, "独立scheme跳转失败，请检查是否安装对应App", null);
        }
        // Any nonzero result counts as handled, so the caller skips the dispatcher.
        return result != 0;
    }

    /**
     * 打开独立App的Scheme，
     *
     * @param uri     scheme链接地址
     * @return <br/> 返回值=0，说明不是独立App地址，不支持跳转；<br/>
     * 返回值>0,表示调用成功；<br/>
     * 返回值<0,表示调用失败，并指出错误码<br/>
     */
    public static int openStandaloneScheme(Context context, String uri) {
        return openSchemeForResult(context, uri, false, 0);
    }

    /**
     * 打开独立App的Scheme，且需要回调并指定requestcode(即id)
     *
     * @param uri     scheme链接地址
     * @param id      用于区分回调的requestcode
     * @return <br/> 返回值=0，说明不是独立App地址，不支持跳转；<br/>
     * 返回值>0,表示调用成功；<br/>
     * 返回值<0,表示调用失败，并指出错误码<br/>
     */
    public static int openStandaloneSchemeForResult(Context context, String uri, int id) {
        return openSchemeForResult(context, uri, true, id);
    }

    /**
     * Returns 0 when the URI is not a standalone scheme, 1 after the activity starts, and -1 when
     * starting throws. No installed handler is one such case.
     */
    private static int openSchemeForResult(Context context, String uri, boolean forResult, int id) {
        try {
            final Uri schemeUri = parseStandaloneSchemeUri(uri);
            if (schemeUri == null) {
                return 0;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, schemeUri);
            // startActivityForResult needs an Activity. A non-Activity context throws
            // ClassCastException, which the catch turns into -1.
            if (forResult) {
                // 需要回调时context须为Activity
                ((Activity) context).startActivityForResult(intent, id);
            } else {
                context.startActivity(intent);
            }
            return 1;
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return -1;
    }

    /**
     * 检查uri 是否为 有效的自定义协议
     */
    public static Uri parseStandaloneSchemeUri(String uri) {
        try {
            final Uri schemeUri = Uri.parse(uri);
            // Matches only when the URI's scheme, the part before ':', is in the configured
            // standalone list. Otherwise null is returned.
            if (SchemeDispatcherControler.getInstance().getHyStandaloneScheme().getSchemeList().contains(schemeUri.getScheme())) {
                return schemeUri;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * An inner, non-static class, so it can read and clear the enclosing plugin's map.
     */
    class HyPageStatusImpl extends AbstractHyPageStatus {

        private IHyWebView hyWebView = null;

        public HyPageStatusImpl(IHyWebView hyWebView) {
            this.hyWebView = hyWebView;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Request codes not stored by this plugin find nothing. They are ignored, and this
            // page status stays registered.
            JSResponse response = map.get(requestCode + "");
            if (response != null) {
                // RESULT_OK returns the intent extras as JSON. Any other result, such as a cancel,
                // still replies success with an empty object.
                if (resultCode == android.app.Activity.RESULT_OK) {
                    Bundle bundle = data == null ? null : data.getExtras();
                    JSONObject retData = JSONObject.parseObject(getJson(bundle));
                    response.success(retData);
                } else {
                    response.success(new JSONObject());
                }
                // Each entry is used once. The mapping and this page status are removed after the
                // reply.
                map.remove(requestCode + "");
                if (hyWebView != null) {
                    hyWebView.removePageStatus(this);//移除自身
                }
            }
        }
    }


}
