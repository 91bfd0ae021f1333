/*
 * Reads an incoming URI whose url, type and plugins query parameters describe a page to open, and
 * registers the listed plugins with the project the url belongs to. parser first checks the url's
 * host against the allowed hosts. A url that fails that check is handed to the system as an intent
 * unless type is browser. parserNoCheck skips the host check. Both store the URI in a field that
 * getType and getPlugins read, so those methods need a parser call first.
 */
package com.lantalio.hy.browser.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.constants.Hosts;
import com.lantalio.hy.debug.DebugSettingHelper;
import com.lantalio.hy.util.LogUtil;
import com.lantalio.hy.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class ParseScheme {
    private Activity act;
    private Uri uri = null;
    private String url = "";

    public ParseScheme(Activity act) {
        this.act = act;
    }

    /**
     * Returns 0 when plugins were registered and -1 when the url is missing or was passed to the
     * system; a null uri gives an empty url and so returns -1.
     */
    public int parser(Uri uri) {
        this.uri = uri;
        url = getQueryParameter("url");
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        if (!checkUrl(url)) {
            // 非白名单url且type不是browser时，交给系统处理
            if (!"browser".equals(getType())) {
                try {
                    // The url is parsed as an intent URI and limited to browsable targets. Its
                    // explicit component and selector are cleared and the URI grant flags removed
                    // before launch, and a launch failure is only printed.
                    Intent intent = Intent.parseUri(url, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(intent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    act.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return -1;
            }
        }

        String pro = URLHelper.getHybridId(url);
        ProjectManager.getInstance().getProject(pro).addPlugins(getPlugins());
        return 0;
    }

    public int parserNoCheck(Uri uri) {
        if (uri == null) {
            return -1;
        }
        this.uri = uri;
        url = getQueryParameter("url");
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        String pro = URLHelper.getHybridId(url);
        ProjectManager.getInstance().getProject(pro).addPlugins(getPlugins());
        return 0;
    }

    private boolean checkUrl(String url) {
        // Outside the allowed hosts, a url is accepted only in non-release builds with debug on
        // and the helper's domain switch off, after a toast is shown; an exception from the helper
        // counts as rejection.
        if (Hosts.hasHost(Uri.parse(url).getHost())) {
            return true;
        } else {
            try {
                if (!ProjectManager.getInstance().isRelease() && DebugSettingHelper.isDebugOpen()) {
                    if (!DebugSettingHelper.isQunarDomen()) {
                        // 打开debug且没有打开qunar开关，非白名单域名toast提示
                        Toast.makeText(act, "调试支持的非qunar域url:" + url, Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(ParseScheme.class.getName(), "debug工具qunar域支持异常,请依赖正确的hy分支", e);
            }
            return false;
        }
    }

    public String getType() {
        return getQueryParameter("type");
    }

    public List<String> getPlugins() {
        // Example: plugins=["a","b"] gives the list a, b. An unparsable value is caught in
        // str2JSONArray, and the resulting null array becomes an empty list.
        return jsonArray2List(str2JSONArray(getQueryParameter("plugins")));
    }

    private String getQueryParameter(String key) {
        if (uri == null) {
            return "";
        } else {
            // Uri.getQueryParameter returns null for an absent key, so callers check with
            // TextUtils.isEmpty or use parsing that tolerates null.
            return uri.getQueryParameter(key);
        }
    }

    private JSONObject str2JSONObject(String str) {
        JSONObject res = null;
        try {
            res = (JSONObject) JSONObject.parse(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    private JSONArray str2JSONArray(String str) {
        JSONArray res = null;
        try {
            res = JSONArray.parseArray(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private List<String> jsonArray2List(JSONArray args) {
        List<String> res = new ArrayList<>();
        if (args != null) {
            int size = args.size();
            for (int i = 0; i < size; i++) {
                res.add(args.getString(i));
            }
        }
        return res;
    }
}
