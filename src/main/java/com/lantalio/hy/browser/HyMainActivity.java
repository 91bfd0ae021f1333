/*
 * Entry activity that receives a deep-link Uri with its extras, decides which target to launch,
 * and finishes itself on most paths. onCreate first clears the fixed orientation on API 26 for
 * translucent or floating themes. It then passes the intent data to dispatchUri, which picks a
 * handler by scheme and host and acts on an integer result: 0 and 1 start an activity through
 * HyActivityManager, and only 0 keeps this one alive. Before ParseScheme parses the Uri, the hy
 * branch may rewrite the type query parameter from a hytype value found inside the nested url
 * parameter, and the parsed Uri is stored in the bundle under params.
 */
package com.lantalio.hy.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.browser.patch.schemeparse.BnbScheme;
import com.lantalio.hy.browser.patch.schemeparse.PayScheme;
import com.lantalio.hy.browser.patch.schemeparse.SightoverseaScheme;
import com.lantalio.hy.browser.util.ParseScheme;
import com.lantalio.hy.platform.HyBaseActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HyMainActivity extends HyBaseActivity {

    /**
     * Accepted hytype values; a hytype found in the nested url is copied into type only when it
     * equals one of these exactly, since List.contains is case-sensitive.
     */
    private List<String> hyTypes = new ArrayList<String>(Arrays.asList("navibar-normal", "navibar-none", "browser", "navibar-transparent"));

    private static final String HYTYPE = "hytype";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate so the activity info already holds an unspecified orientation
        // when the base onCreate runs; on any other API level nothing is changed.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
            //8.0 上透明或浮动主题的界面不固定方向
            if(isTranslucentOrFloating()){
                fixOrientation();
            }
        }
        super.onCreate(savedInstanceState);
        // A restored instance is finished at once without dispatching again; otherwise dispatchUri
        // both launches the target and says whether this activity should close.
        if (savedInstanceState != null || dispatchUri(getIntent().getData(), getIntent().getExtras())) {
            finish();
        }
    }


    private boolean isTranslucentOrFloating(){
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the internal Window styleable array by reflection and asks the hidden
            // ActivityInfo.isTranslucentOrFloating about this activity's theme; any reflection
            // failure is printed and false is reported, so orientation is then left alone.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean)m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    private boolean fixOrientation(){
        try {
            // Overwrites the orientation in the private mActivityInfo in place; returns false if
            // the field cannot be read, and onCreate ignores the result.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo ao =  (ActivityInfo)field.get(this);
            ao.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  false;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 with a translucent or floating theme, requests are dropped, matching the
        // orientation cleared in onCreate; everywhere else they pass through.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
            //8.0 上透明或浮动主题的界面不固定方向
            if(isTranslucentOrFloating()){
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * @return   true, finish this activity; false, do not finish
     */
    public boolean dispatchUri(final Uri uri, final Bundle bundle) {
        // A missing bundle is replaced by a fresh one so the branches below can always write into
        // destBundle.
        Bundle destBundle = bundle == null ? new Bundle() : bundle;
        // No data Uri, or a scheme that is neither http nor the project scheme, means nothing to
        // launch, so true tells onCreate to finish.
        if (uri == null)
            return true;
        String scheme = uri.getScheme();
        if (!("http".equals(scheme)|| ProjectManager.getInstance().getScheme().equalsIgnoreCase(scheme) ) ) {
            return true;
        }
        
        // Stays 0 when no branch matches, for example an http Uri with another host, which starts
        // an activity with destBundle and keeps this one open.
        int hyUriResult = 0;
        if (ProjectManager.getInstance().getScheme().equalsIgnoreCase(scheme) && "hy".equalsIgnoreCase(uri.getHost())) {
            //如果url参数中含有hytype的参数并且值有效，则替换type参数值
            hyUriResult = dispatchHyUri(uri, destBundle);
        }
        else if (("http".equals(scheme) && uri.getHost().equalsIgnoreCase("bnb.qunar.com")) || (ProjectManager.getInstance().getScheme().equalsIgnoreCase(scheme) && "bnb".equalsIgnoreCase(uri.getHost()))) {
            // The helper instance is not kept; this branch always reports 1, so the activity is
            // started and this one then finishes.
            new BnbScheme(uri, destBundle);
            hyUriResult = 1;
        } else if (ProjectManager.getInstance().getScheme().equalsIgnoreCase(scheme) && "sightoversea".equalsIgnoreCase(uri.getHost())) {
            new SightoverseaScheme(uri, destBundle);
            hyUriResult = 1;
        } else if (ProjectManager.getInstance().getScheme().equalsIgnoreCase(scheme) && "wagonpay".equalsIgnoreCase(uri.getHost())) {
            new PayScheme(uri, destBundle);
            hyUriResult = 1;
        } else if (ProjectManager.getInstance().getScheme().equalsIgnoreCase(scheme) && "ad".equalsIgnoreCase(uri.getHost())) {
            hyUriResult = dispatchAdUri(uri, destBundle);
        }

        // 0 starts the target and returns false so this activity stays; 1 starts it and finishes;
        // any other value, such as the -1 from a parse exception, finishes without starting
        // anything.
        if (hyUriResult==0) {
            HyActivityManager.getInstance().startActivity(HyMainActivity.this, destBundle);
            return false;
        }
        
        if (hyUriResult==1) {
            HyActivityManager.getInstance().startActivity(HyMainActivity.this, destBundle);
        }
        return true;
    }


    /**
     * Returns ParseScheme.parser's code for the possibly rewritten Uri, or -1 if anything throws;
     * params is stored only after parsing completes.
     */
    public int dispatchHyUri(final Uri uri, final Bundle destBundle) {
        int hyUriResult = -1;
        try {
            Uri uriNew = uri;
            // Example: a url parameter whose own query has hytype=browser turns type into browser,
            // while a hytype of popup, not in hyTypes, leaves the Uri unchanged.
            String mqHref = uri.getQueryParameter("url");
            if (!TextUtils.isEmpty(mqHref)) {
                String hyType = getUrlValueByName(mqHref, HYTYPE);
                if (!TextUtils.isEmpty(hyType) && hyTypes.contains(hyType)) {
                    uriNew = Uri.parse(changeUriParameterValue(uri, "type", hyType));
                }
            }

            ParseScheme parseScheme = new ParseScheme(this);
            hyUriResult = parseScheme.parser(uriNew);
            destBundle.putString("params", uriNew.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return hyUriResult;
    }
    
    /**
     * Like dispatchHyUri, but uses parserNoCheck and never rewrites type; returns -1 on any
     * exception.
     */
    private int dispatchAdUri(final Uri uri, final Bundle destBundle) {
        int hyUriResult = -1;
        try {
            ParseScheme parseScheme = new ParseScheme(this);
            hyUriResult = parseScheme.parserNoCheck(uri);
            destBundle.putString("params", uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return hyUriResult;
    }

    /**
     * Any touch that reaches the activity finishes it and is reported as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点空白处消失
        finish();
        return true;
    }

    /**
     * Passes the child's result code and data through as this activity's result, then closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode,data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 根据参数名获取参数值
     */
    private String getUrlValueByName(String url, String name) {
        // Keys are matched after lowercasing, so HyType=browser is found for the name hytype; a
        // missing key gives an empty string.
        Map<String, String> paramsMap = getUriParams(url);
        return paramsMap.containsKey(name) ? paramsMap.get(name) : "";
    }

    /**
     * 获取url中所有的参数
     */
    private Map<String, String> getUriParams(String url) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Everything after the first ? is split on & and then on =; only the text between the
        // first and second = is kept, so a=b=c maps a to b, and a bare flag maps to an empty
        // string. Keys are lowercased, values are not decoded, a fragment stays attached to the
        // last value, and a later duplicate key overwrites an earlier one.
        int nEndx = url.indexOf("?");
        if (nEndx == -1) {
            return paramsMap;
        }
        String sEnd = url.substring(nEndx + 1);
        if (TextUtils.isEmpty(sEnd)) {
            return paramsMap;
        }
        String[] paramsArray = sEnd.split("&");
        for (String param : paramsArray) {
            String[] sInfo = param.split("=");
            String value = sInfo.length > 1 ? sInfo[1] : "";
            paramsMap.put(sInfo[0].toLowerCase(), value);
        }
        return paramsMap;
    }

    /**
     * 修改url中指定参数的值
     */
    private String changeUriParameterValue(Uri uri, String key, String value) {
        // When key has no non-empty value, the new pair is appended with &, so ...?url=x becomes
        // ...?url=x&type=browser; otherwise the first matching pair outside the nested url is
        // replaced and the rest of the string is kept.
        String url = uri.toString();
        StringBuffer sb = new StringBuffer();
        String tempParameters = url.substring(url.indexOf("?") + 1);
        String[] pms = tempParameters.split("&");
        if(TextUtils.isEmpty(uri.getQueryParameter(key))) {
            return uri.toString()+ "&"+key+"=" + value;
        }
        for (String tempParameter : pms) {

            //如果包含url地址，则不用处理
            if(Uri.decode(tempParameter).contains(uri.getQueryParameter("url"))) {
                continue;
            }

            if (key.equals(tempParameter.split("=")[0].toLowerCase())) {
                // Finds the first occurrence of the raw pair text in the whole Uri string and
                // splices key=value in its place.
                int scStart = url.indexOf(tempParameter);
                int scEnd = scStart + tempParameter.length();
                sb.append(url.substring(0, scStart));
                sb.append(key);
                sb.append("=");
                sb.append(value);
                sb.append(url.substring(scEnd));
                break;
            }
        }
        return sb.toString();
    }

}
