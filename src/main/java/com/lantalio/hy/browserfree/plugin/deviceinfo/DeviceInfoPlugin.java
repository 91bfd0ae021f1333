/*
 * Answers the JS bridge call registered as "native.getDeviceInfo" with a JSON object holding the
 * device model, the OS release, and the app's version name and code. When the call's context data
 * carries a hybridId, it also adds the version and JSON form of that hybrid package from
 * HybridManager. Any exception while building the object sends error 10005 instead of the result.
 * onCreate and onDestory do nothing.
 */
package com.lantalio.hy.browserfree.plugin.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.hy.res.model.HybridInfo;
import com.lantalio.hy.util.LogUtil;

/**
 * Native插件，用来提供设备信息相关接口
 */
public class DeviceInfoPlugin implements HyPlugin {

    /**
     * Uses HyPlugin's class name, not this class's, so log lines from this plugin carry the
     * interface name.
     */
    private static final String TAG = HyPlugin.class.getName();
    
    @Override
    @PluginAnnotation(name = "native.getDeviceInfo")
    public void receiveJsMsg(JSResponse jsResponse, String str) {

        JSONObject result = new JSONObject();
        try {
            result.put("model", Build.MODEL);
            result.put("osVersion", Build.VERSION.RELEASE);
            // Both version values are read for the package of the context of the calling hyView.
            result.put("versionName", getVersionName(jsResponse.getContextParam().hyView.getContext()));
            result.put("versionCode", getVersionCode(jsResponse.getContextParam().hyView.getContext()));
            JSONObject contextData = jsResponse.getContextParam().data;
            JSONObject qpInfo = new JSONObject();
            // contextData must be non-null; if it is null, the exception reaches the catch and the
            // call fails with 10005. Without a hybridId the two qp fields are left out. With an
            // unknown id they are an empty string and an empty object.
            if(contextData.containsKey("hybridId")) {
                HybridInfo hybridInfo = HybridManager.getInstance().getHybridInfoById(contextData.getString("hybridId"));
                String version = "";
                if(hybridInfo != null) {
                    version += hybridInfo.version;
                    qpInfo = hybridInfo.toJsonObj();
                }
                result.put("qpVersion", version);
                result.put("qpInfo", qpInfo);    
            }
        } catch (Exception e) {
            jsResponse.error(10005, "数据获取失败", null);
            LogUtil.e(TAG, "获取信息失败", e);
            return;
        }
        // Reached only when no exception was thrown, so exactly one of error or success is sent
        // per call.
        jsResponse.success(result);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
    
    /**
     * Returns an empty string if the package manager cannot find this app's package; the exception
     * is only printed.
     */
    private String getVersionName(Context context){  
        
        PackageManager packageManager = context.getPackageManager();  
        PackageInfo packageInfo;  
        String versionName="";  
  
        try {  
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);  
            versionName = packageInfo.versionName;  
            
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();
        } 
        return versionName;
    } 
    
    /**
     * Same lookup as getVersionName, falling back to 0.
     */
    private int getVersionCode(Context context){  
        
        PackageManager packageManager = context.getPackageManager();  
        PackageInfo packageInfo;  
        int versionCode=0;  
  
        try {  
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);  
            versionCode = packageInfo.versionCode;  
            
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();
        } 
        return versionCode;
    } 
}
