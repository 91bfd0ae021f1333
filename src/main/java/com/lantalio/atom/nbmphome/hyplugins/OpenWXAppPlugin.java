/*
 * Handles insur.openWXApp by starting a fixed external package's launcher activity from the
 * application context. If that activity is missing, the user gets a long toast asking them to
 * install the app. The page is told success either way.
 */
package com.lantalio.atom.nbmphome.hyplugins;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Toast;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

public class OpenWXAppPlugin extends NBBasePlugin implements HyPlugin {
    public OpenWXAppPlugin() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestory() {
        super.onDestory();
    }

    @PluginAnnotation(name = "insur.openWXApp")
    @Override
    public void receiveJsMsg(final JSResponse jsResponse, String s) {
        super.receiveJsMsg(jsResponse, s);

        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // The explicit component together with ACTION_MAIN and CATEGORY_LAUNCHER opens the app
            // as if it were started from the home screen.
            ComponentName cmp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Required because the application context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            QApplication.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(QApplication.getContext(), "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
        }
        // Reached after both the launch and the toast, so success does not mean the app opened.
        jsResponse.success(null);
    }
}
