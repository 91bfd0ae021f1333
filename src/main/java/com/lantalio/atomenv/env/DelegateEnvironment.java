package com.lantalio.atomenv.env;

import android.provider.Settings;

import com.lantalio.core.basectx.application.QApplication;
import com.nb.zyt.R;

/**
 * The values GlobalEnv hands out. By default they are the device id and the app's settings in
 * strings_platform.xml; a subclass overrides the ones it knows better (HyWebBaseActivity sets the WeChat app id).
 */
public class DelegateEnvironment {

    public String getPid() {
        return setting(R.string.pub_env_pid);
    }

    public String getCid() {
        return setting(R.string.pub_env_cid);
    }

    public String getVid() {
        return setting(R.string.pub_env_vid);
    }

    /** The device's own id. */
    public String getGid() {
        return Settings.Secure.getString(QApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getScheme() {
        return setting(R.string.pub_env_scheme);
    }

    public String getHotDogUrl() {
        return setting(R.string.pub_env_hotdog_url);
    }

    public String getWXAppId() {
        return setting(R.string.pub_env_wx_app_id);
    }

    /** One of "dev", "beta", "release". */
    public String getEnv() {
        return setting(R.string.pub_env_type);
    }

    private static String setting(int id) {
        return QApplication.getContext().getString(id);
    }
}
