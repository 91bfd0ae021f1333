/*
 * Runs a debug settings screen made of toggles, radio groups, text fields and a list of editable
 * host/IP rows, and holds the chosen values for the rest of the program in static fields and in
 * the static maps settings and hostMap. The static initializer loads those values once per process
 * from two files in the app's files directory: key=value lines for settings, and
 * whitespace-separated host/ip pairs for hosts. Each user change sets its static flag, puts
 * "true", "false" or text into settings, and calls save(), which rebuilds hostMap from the visible
 * rows and rewrites both files. Other controls open related debug screens, inject a script into
 * the current web view, replace or clear a QP package through DevQpManager, or end the process
 * with System.exit so a change takes effect.
 */
package com.lantalio.hy.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.base.R;
import com.lantalio.hy.debug.fragment.DebugActivity;
import com.lantalio.hy.debug.fragment.DebugComponetActivity;
import com.lantalio.hy.debug.fragment.DebugInfoActivity;
import com.lantalio.hy.debug.fragment.DebugSchemaActivity;
import com.lantalio.hy.debug.qp.DevQpManager;
import com.lantalio.hy.debug.qp.ResultCallback;
import com.lantalio.hy.res.HyResInitializer;
import com.lantalio.hy.util.FileUtil;
import com.lantalio.hy.util.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Each instance is bound to one inflated settings view and one DebugActivity. The flags it edits
 * are static, so they outlive the screen, and reopening the page in the same process shows the
 * last choices.
 */
public class DebugSettingHelper implements View.OnClickListener {

    /**
     * Keys used in the settings map and the settings file. HOST also selects the host file in
     * getFile.
     */
    public static final String HOST = "host";
    public static final String CACHE = "cache";
    public static final String CLEARCACHE = "clearcache";
    public static final String HTTPS = "https";
    public static final String PRINTMSG = "print_msg";
    public static final String PRINTLOG = "print_log";
    public static final String JSPARAMS = "jsparams";
    public static final String RES_SERVER = "server_url";
    public static final String DOMEN = "quanr_domen";
    public static final String COOKIE_QN241 = "cookie_qn241";
    /**
     * Resource server choices. Index i here pairs with RES_NAME[i], and the select dialog in
     * onClick relies on that order.
     */
    public static final String[] RES_ADDRESS = {"http://res-release.example/hybridUpgrade",
            "http://res-beta.example:9664/hybridUpgrade",};
    /**
     * Labels shown in the server picker. Each label ends with "@" followed by the matching
     * RES_ADDRESS entry.
     */
    public static final String[] RES_NAME = {
            "大客户端release地址@"+RES_ADDRESS[0],
            "大客户端beta地址@"+RES_ADDRESS[1],
    };

    /**
     * The LinearLayout that host rows are added to and removed from, unlike mRootView, which is
     * the whole page.
     */
    private ViewGroup rootView;
    /**
     * These defaults hold until the static initializer reads a stored value that differs from
     * them.
     */
    private static boolean isHostOpen = true;
    private static boolean isCacheZip = true;
    private static boolean isClearCache = true;
    private static boolean isHttpsOpen;
    private static boolean isToastMsg;
    private static boolean isToastLog = true;
    private static boolean isStopQunarDomen;
    private static boolean isSetCookieQN241;
    /**
     * Used when the JS params field is cleared and when the file holds no value.
     */
    private static String mJsParams = "anonymous";
    /**
     * Left empty until a stored value or HyResInitializer.getServerUrl() fills it in initView.
     */
    private static String mResServel = "";

    private View mRootView;
    private Button bSave = null;
    private Button nativeBtn = null;
    private Button mBtRunJs, mSetMes, mSetLog, mBtAddressSe, mSchema;
    private ToggleButton mToggHttps, mToggCache, mToggMes, mToggLog, mToggDomen, mToggCookieQN241;
    private EditText mEditJsParams, mEtAddress;

    /**
     * The field starts true, but the static initializer replaces it with the stored preference,
     * which defaults to false. It stays true only if reading the preferences throws.
     */
    private static boolean isDebugOpen = true;

    /**
     * One entry per host row on screen, in the order the rows were added. save() reads this list,
     * not hostMap.
     */
    private List<ViewHub> hostViews = new ArrayList<>();
    /**
     * Holds every setting as text. It is filled from the settings file at class load and written
     * back whole by save() and saveData().
     */
    public static Map<String, String> settings = new HashMap<>();
    /**
     * Maps a host name to its IP. save() replaces it with a new map built from the rows; getHostIP
     * and containsHost read it.
     */
    public static Map<String, String> hostMap = new HashMap<>();

    /**
     * The id given to the next host row. It only grows, so a deleted row's id is never handed out
     * again and delete tags stay unique.
     */
    private int index = 0;
    private DebugActivity activity;

    /**
     * initView must run first, because initData adds rows to rootView, which initView looks up.
     */
    public DebugSettingHelper(View v, DebugActivity activity) {
        this.mRootView = v;
        this.activity = activity;
        initView(this.mRootView);
        initData();
    }

    /**
     * An empty hostMap still gets one blank row, so there is always a row to type into. Otherwise
     * each stored pair gets a prefilled row.
     */
    private void initData() {
        if (hostMap.isEmpty()) {
            getHostView();
        } else {
            Set<Entry<String, String>> hostSet = hostMap.entrySet();
            for (Entry<String, String> entry : hostSet) {
                ViewHub view = getHostView();
                view.name.setText(entry.getKey());
                view.value.setText(entry.getValue());
            }
        }
    }

    /**
     * Finds the widgets, restores their state from the static fields, then attaches listeners. The
     * order matters: every setChecked here runs before its listener is set, so restoring state
     * does not fire save().
     */
    private void initView(View v) {
        mToggHttps = (ToggleButton) v.findViewById(R.id.pub_hy_tb_https);
        mToggCache = (ToggleButton) v.findViewById(R.id.pub_hy_tb_net_cache);
        mToggMes = (ToggleButton) v.findViewById(R.id.pub_hy_tb_mess_hide);
        mToggLog = (ToggleButton) v.findViewById(R.id.pub_hy_tb_log_hide);
        mSetLog = (Button) v.findViewById(R.id.pub_hy_setting_log);
        mSetMes = (Button) v.findViewById(R.id.pub_hy_setting_message);
        mEditJsParams = (EditText) v.findViewById(R.id.pub_hy_ed_js_params);
        mBtRunJs = (Button) v.findViewById(R.id.pub_hy_bt_run_js);
        mBtAddressSe = (Button) v.findViewById(R.id.pub_hy_de_bt_select);
        mEtAddress = (EditText) v.findViewById(R.id.pub_hy_de_et_address);
        mSchema = (Button) v.findViewById(R.id.pub_hy_schema);
        mToggDomen = (ToggleButton) v.findViewById(R.id.pub_hy_tb_domen);
        mToggCookieQN241 = (ToggleButton) v.findViewById(R.id.pub_hy_tb_cookie_qn241);
        mSchema.setOnClickListener(this);
        // The hint shows the current params, which is "anonymous" when nothing was stored.
        mEditJsParams.setHint(getJsParams());
        mBtRunJs.setOnClickListener(this);
        mSetLog.setOnClickListener(this);
        mSetMes.setOnClickListener(this);
        mToggHttps.setChecked(isHttpsOpen);
        // This toggle reflects isClearCache, not isCacheZip.
        mToggCache.setChecked(isClearCache);
        mToggLog.setChecked(isToastLog);
        mToggMes.setChecked(isToastMsg);
        mToggDomen.setChecked(isStopQunarDomen);
        mToggCookieQN241.setChecked(isSetCookieQN241);
        mBtAddressSe.setOnClickListener(this);
        // With no saved server URL, the URL is taken from HyResInitializer, so the next call sets
        // the same value back.
        if (TextUtils.isEmpty(mResServel)) {
            mResServel = HyResInitializer.getServerUrl();
        }
        mEtAddress.setText(mResServel);
        // Pushes the shown server URL into HyResInitializer each time the page opens. The field's
        // text watcher is attached later, so the setText above does not save.
        HyResInitializer.getInstance((Application) v.getContext().getApplicationContext()).setServerUrl(mResServel);
        nativeBtn = (Button) v.findViewById(R.id.pub_hy_native);
        nativeBtn.setOnClickListener(this);
        bSave = (Button) v.findViewById(R.id.pub_hy_save);
        bSave.setOnClickListener(this);
        rootView = (LinearLayout) v.findViewById(R.id.pub_hy_root);
        Button btn = (Button) v.findViewById(R.id.pub_hy_add_host);
        btn.setOnClickListener(this);

        RadioGroup hostGroup = (RadioGroup) v.findViewById(R.id.pub_hy_host_on_off);
        if (isHostOpen) {
            ((RadioButton) v.findViewById(R.id.pub_hy_host_open)).setChecked(true);
            ((RadioButton) v.findViewById(R.id.pub_hy_host_close)).setChecked(false);
        } else {
            ((RadioButton) v.findViewById(R.id.pub_hy_host_open)).setChecked(false);
            ((RadioButton) v.findViewById(R.id.pub_hy_host_close)).setChecked(true);
        }
        // Only the two known radio ids change state. Any other id is ignored.
        hostGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.pub_hy_host_open) {
                    isHostOpen = true;
                    settings.put(HOST, "true");
                    DebugSettingHelper.this.save();
                } else if (checkedId == R.id.pub_hy_host_close) {
                    isHostOpen = false;
                    settings.put(HOST, "false");
                    DebugSettingHelper.this.save();
                }
            }
        });

        RadioGroup resourceGroup = (RadioGroup) v.findViewById(R.id.pub_hy_resource);
        if (isCacheZip) {
            ((RadioButton) v.findViewById(R.id.pub_hy_zip)).setChecked(true);
            ((RadioButton) v.findViewById(R.id.pub_hy_online)).setChecked(false);
        } else {
            ((RadioButton) v.findViewById(R.id.pub_hy_zip)).setChecked(false);
            ((RadioButton) v.findViewById(R.id.pub_hy_online)).setChecked(true);
        }
        resourceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.pub_hy_zip) {
                    isCacheZip = true;
                    settings.put(CACHE, "true");
                    DebugSettingHelper.this.save();
                } else if (checkedId == R.id.pub_hy_online) {
                    isCacheZip = false;
                    settings.put(CACHE, "false");
                    DebugSettingHelper.this.save();
                }
            }
        });
        // This and the toggles below share one pattern: copy the checked state to a static flag,
        // store "true" or "false" under its key, then save.
        mToggHttps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isHttpsOpen = b;
                if (b) {
                    settings.put(HTTPS, "true");
                } else {
                    settings.put(HTTPS, "false");
                }
                DebugSettingHelper.this.save();
            }
        });
        // Turning the toggle on takes effect only after the dialog is confirmed.
        mToggCache.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    (new AlertDialog.Builder(DebugSettingHelper.this.activity))
                            .setMessage("清除缓存发挥作用需要重新启动，是否重启？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Confirming stores the flag and writes the files before
                                    // System.exit(0) ends the process, so the choice survives the
                                    // restart.
                                    isClearCache = true;
                                    settings.put(CLEARCACHE, "true");
                                    DebugSettingHelper.this.save();
                                    dialogInterface.dismiss();
                                    System.exit(0);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Cancel unchecks the toggle. That fires this listener again with
                            // b=false, which stores CLEARCACHE=false and saves.
                            mToggCache.setChecked(false);
                        }
                    }).create().show();
                } else {
                    isClearCache = false;
                    settings.put(CLEARCACHE, "false");
                    DebugSettingHelper.this.save();
                }
            }
        });
        mToggLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isToastLog = b;
                if (b) {
                    settings.put(PRINTLOG, "true");
                } else {
                    settings.put(PRINTLOG, "false");
                }
                DebugSettingHelper.this.save();
            }
        });
        mToggMes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isToastMsg = b;
                if (b) {
                    settings.put(PRINTMSG, "true");
                } else {
                    settings.put(PRINTMSG, "false");
                }
                DebugSettingHelper.this.save();
            }
        });

        mToggDomen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isStopQunarDomen = b;
                if (b) {
                    settings.put(DOMEN, "true");
                } else {
                    settings.put(DOMEN, "false");
                }
                DebugSettingHelper.this.save();
            }
        });
        mToggCookieQN241.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isSetCookieQN241 = b;
                if (b) {
                    settings.put(COOKIE_QN241, "true");
                } else {
                    settings.put(COOKIE_QN241, "false");
                }
                DebugSettingHelper.this.save();
            }
        });

        // Runs save() on every edit, so each keystroke rewrites both files.
        mEditJsParams.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field stores "anonymous" rather than an empty value.
                if (!TextUtils.isEmpty(s.toString())) {
                    mJsParams = s.toString();
                    settings.put(JSPARAMS, mJsParams);
                    save();
                } else {
                    mJsParams = "anonymous";
                    settings.put(JSPARAMS, mJsParams);
                    save();
                }
            }
        });


        mEtAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field is ignored, so mResServel and the stored URL keep their last
                // non-empty value. Setting the text from the server picker also fires this
                // watcher.
                if (!TextUtils.isEmpty(s.toString())) {
                    mResServel = s.toString();
                    settings.put(RES_SERVER, mResServel);
                    save();
                    HyResInitializer.getInstance(activity.getApplication()).setServerUrl(mResServel);
                }
            }
        });

        mBtRunJs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DebugActivity.mCurrentWebView != null) {
                    // Builds a javascript: URL that first removes any element with id
                    // 'weinredebuger', then appends a script tag with that id. Repeated runs
                    // therefore replace the script instead of stacking copies. The script address
                    // comes from the pub_hy_weinre_address string resource, with the JS params
                    // appended after '#'.
                    DebugActivity.mCurrentWebView.loadUrl("javascript:(function(){var st=document.createElement('script');var id='weinredebuger';var el=document.getElementById(id);el&&el.parentNode&&el.parentNode.removeChild(el);document.body.appendChild(st);st.id=id;st.src='http://" + activity.getString(R.string.pub_hy_weinre_address) + "/target/target-script-min.js#" + getJsParams() + "';})()");
                    Toast.makeText(activity, "js运行完毕", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "启动应用为null", Toast.LENGTH_SHORT).show();
                }
            }
        });

        v.findViewById(R.id.pub_hy_reload_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DebugActivity.mCurrentWebView != null) {
                    // Reloads the page and closes this screen, so the user lands back on the
                    // reloaded page.
                    DebugActivity.mCurrentWebView.reload();
                    activity.finish();
                    Toast.makeText(activity, "刷新成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "刷新失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        v.findViewById(R.id.pub_hy_scan_qp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.scanQR(new DebugActivity.OnScanResult() {
                    @Override
                    public void onScan(String result) {
                        // A cancelled or empty scan does nothing.
                        if (!TextUtils.isEmpty(result)) {
                            downloadQP(result);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        v.findViewById(R.id.pub_hy_clear_qp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clear takes effect only after a restart, which the dialog offers.
                DevQpManager.clearDevQP();
                restartAppDialog("清空成功，发挥作用需要重新启动，是否立即重启？");
            }
        });

        v.findViewById(R.id.pub_hy_to_dev_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads the class by name and calls showDevPage(Activity) on a new instance made
                // with its no-argument constructor. Any failure, including the class not being
                // present, is caught and ignored, so the button then does nothing.
                try {
                    Class<?> class2 = Class.forName("com.lantalio.atom.yis.dev.DevPageManager");
                    Object obj = class2.newInstance();
                    Method method = class2.getDeclaredMethod("showDevPage", Activity.class);
                    method.invoke(obj, activity);
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Dispatches on the clicked view's id. The save button, add-host button, each row's delete
     * button and several navigation buttons all route here.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pub_hy_save) {
            save();
            // Saves before requesting a resource update, so the update sees the current server URL
            // and settings.
            HyResInitializer.getInstance(activity.getApplication()).sendUpdateRequest();
            activity.finish();
        } else if (v.getId() == R.id.pub_hy_add_host) {
            getHostView();
        } else if (v.getId() == R.id.pub_hy_host_del) {
            // The delete button's tag is the row id set in getHostView. The row is found by that
            // id, not by position, because earlier deletions shift positions.
            int index = (Integer) v.getTag();
            ViewHub viewToDel = null;
            for (ViewHub view : hostViews) {
                if (view.index == index) {
                    viewToDel = view;
                    break;
                }
            }
            if (viewToDel != null) {
                // Removing a row changes only the screen and hostViews. hostMap and the host file
                // change the next time save() runs.
                rootView.removeView(viewToDel.parent);
                hostViews.remove(viewToDel);
            }
        } else if (v.getId() == R.id.pub_hy_native) {
            activity.startActivity(new Intent(activity, DebugComponetActivity.class));
        } else if (v.getId() == R.id.pub_hy_setting_message) {
            Bundle bundle = new Bundle();
            // Type 1 opens the message list and type 0 the log list. The title for each type is
            // set on DebugInfoActivity before it starts.
            bundle.putInt("type", 1);
            DebugInfoActivity.setTitle(1, "前端消息");
            Intent intent = new Intent(activity, DebugInfoActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else if (v.getId() == R.id.pub_hy_setting_log) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            DebugInfoActivity.setTitle(0, "日志信息");
            Intent intent = new Intent(activity, DebugInfoActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else if (v.getId() == R.id.pub_hy_de_bt_select) {
            (new AlertDialog.Builder(activity)).setTitle("选择资源包服务器地址").setItems(RES_NAME, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The picked index selects the address that matches the label shown at the
                    // same index.
                    mResServel = RES_ADDRESS[which];
                    mEtAddress.setText(mResServel);
                    HyResInitializer.getInstance(activity.getApplication()).setServerUrl(mResServel);
                    settings.put(RES_SERVER, mResServel);
                    DebugSettingHelper.this.save();
                    // Also starts a resource update at once, so the new server is used without
                    // pressing save.
                    HyResInitializer.getInstance(activity.getApplication()).sendUpdateRequest();
                    Toast.makeText(activity, "资源包服务器地址：" + HyResInitializer.getServerUrl(), Toast.LENGTH_LONG).show();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            }).create().show();
        } else if (v.getId() == R.id.pub_hy_schema) {
            Bundle bundle = new Bundle();
            bundle.putString(DebugSchemaActivity.URL, "http://schema-docs.example/mobile/schema/");
            bundle.putString(DebugSchemaActivity.TITLE, "Schema跳转");
            Intent intent = new Intent(activity, DebugSchemaActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * The download runs through DevQpManager. Success offers a restart, failure shows the error
     * text.
     */
    private void downloadQP(String url) {
        Toast.makeText(activity, "后台下载QP包：" + url, Toast.LENGTH_SHORT).show();
        //先下载qp，如果失败给出提示框告知失败，如果成功弹窗提示重启应用
        DevQpManager.replaceBetaQp(url, new ResultCallback() {
            @Override
            public void onSucc() {
                restartAppDialog("替换成功，发挥作用需要重新启动，是否立即重启？");
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(activity, "替换失败" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The dialog is shown only while the activity is still alive. Confirming ends the process with
     * System.exit(0); cancelling leaves it running.
     */
    private void restartAppDialog(String msg) {
        if (activity != null && !activity.isFinishing()) {
            (new AlertDialog.Builder(activity))
                    .setMessage(msg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            System.exit(0);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).create().show();
        }
    }

    /**
     * Inflates one host row into rootView, registers this helper as its delete listener, and
     * records it in hostViews under the next index. Example: rows added as 0, 1, 2 and row 1
     * deleted leaves ids 0 and 2, and the next row gets 3.
     */
    private ViewHub getHostView() {
        ViewGroup groupView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.pub_hy_to_host_item, rootView, false);
        ViewHub view = new ViewHub();
        EditText hostU = (EditText) groupView.findViewById(R.id.pub_hy_host_name);
        EditText ipV = (EditText) groupView.findViewById(R.id.pub_hy_host_value);
        Button del = (Button) groupView.findViewById(R.id.pub_hy_host_del);
        del.setOnClickListener(this);
        view.name = hostU;
        view.value = ipV;
        view.parent = groupView;
        hostViews.add(view);
        groupView.setTag(index);
        del.setTag(index);
        view.index = index;
        index++;
        rootView.addView(groupView);
        return view;
    }

    /**
     * HOST selects hy_host.txt. Any other key, such as "settings", selects hy_settings.txt.
     */
    private static File getFile(String key) {
        if (HOST.equals(key)) {
            return new File(ProjectManager.getInstance().getContext().getFilesDir(), "hy_host.txt");
        } else {
            return new File(ProjectManager.getInstance().getContext().getFilesDir(), "hy_settings.txt");
        }
    }

    static {
        // isDebugOpen comes from the hy_debug preferences rather than the settings file.
        try {
            SharedPreferences p = ProjectManager.getInstance().getContext().getSharedPreferences("hy_debug", android.content.Context.MODE_PRIVATE);
            isDebugOpen = p.getBoolean("hy_debug_open", false);
        } catch (Exception e) {
        }
        // The settings file has one key=value per line. Lines without "=" are skipped, and "key="
        // stores an empty value.
        try {
            File file = getFile("settings");
            if (file.exists()) {
                List<String> lines = FileUtil.getInstance().readLines(file);
                // Fields declared above this block are initialized first, in textual order, so
                // settings and hostMap already exist when it runs.
                settings.clear();
                for (String line : lines) {
                    if (line.contains("=")) {
                        String[] strings = line.split("=");
                        if (strings.length == 1) {
                            settings.put(strings[0], "");
                        } else {
                            settings.put(strings[0], strings[1]);
                        }
                    }
                }
                // Each flag is changed only when the stored text differs from its default. CACHE,
                // HOST, CLEARCACHE and PRINTLOG default to true, so only "false" changes them; the
                // others default to false, so only "true" changes them.
                if ("false".equals(settings.get(CACHE))) {
                    isCacheZip = false;
                }
                if ("false".equals(settings.get(HOST))) {
                    isHostOpen = false;
                }
                if ("false".equals(settings.get(CLEARCACHE))) {
                    isClearCache = false;
                }
                if ("true".equals(settings.get(HTTPS))) {
                    isHttpsOpen = true;
                }
                if ("true".equals(settings.get(PRINTMSG))) {
                    isToastMsg = true;
                }
                if ("false".equals(settings.get(PRINTLOG))) {
                    isToastLog = false;
                }
                if ("true".equals(settings.get(DOMEN))) {
                    isStopQunarDomen = true;
                }
                if ("true".equals(settings.get(COOKIE_QN241))) {
                    isSetCookieQN241 = true;
                }
                // JS params and server URL are taken only when non-empty, so their defaults stay
                // otherwise.
                if (!TextUtils.isEmpty(settings.get(JSPARAMS))) {
                    mJsParams = settings.get(JSPARAMS);
                }
                if (!TextUtils.isEmpty(settings.get(RES_SERVER))) {
                    mResServel = settings.get(RES_SERVER);
                }
            }
        } catch (Throwable e) {
            LogUtil.e("hy.debug.dev", "", e);
        }

        // host file holds whitespace-separated "host ip" pairs
        File fileHost = getFile("host");
        if (fileHost.exists()) {
            String fileContent = FileUtil.getInstance().readFile(fileHost);
            String[] hosts = fileContent.split("\\s");
            int len = hosts.length;
            hostMap.clear();
            for (int i = 0; i < len; ) {
                // With an odd token count, reading the last ip throws. The error is logged and the
                // loop stops, keeping the pairs already read.
                try {
                    HostBean bean = new HostBean();
                    bean.host = hosts[i++];
                    bean.ip = hosts[i++];
                    hostMap.put(bean.host, bean.ip);
                } catch (Exception e) {
                    LogUtil.e("hy.debug.dev", "", e);
                    break;
                }
            }
        }

    }

    /**
     * Holds one host row: its two fields, its inflated view for removal, and the id matched
     * against the delete button's tag.
     */
    private static class ViewHub {
        public EditText name = null;
        public EditText value = null;
        public View parent = null;
        public int index;
    }


    /**
     * Instance save: builds hostMap from the rows, then writes both files.
     */
    private void save() {
        // Rows with an empty host or ip are dropped. If two rows share a host, the later row in
        // hostViews wins.
        Map<String, String> tmp = new HashMap<>();
        for (ViewHub viewHub : hostViews) {
            String host = viewHub.name.getText().toString().trim();
            String ip = viewHub.value.getText().toString().trim();
            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip)) {
                tmp.put(host, ip);
            }
        }
        hostMap = tmp;
        try {
            File file = getFile("host");
            // FileWriter replaces the file's contents. Pairs go on one line separated by single
            // spaces, which the static initializer splits back into tokens.
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
            boolean first = true;
            for (Entry<String, String> entry : hostMap.entrySet()) {
                String key = entry.getKey();
                key = key.trim();
                String value = entry.getValue();
                value = value.trim();
                // Entries whose trimmed key or value still contains a space are skipped, so a read
                // never splits one value into two tokens.
                if (!key.contains(" ") && !value.contains(" ")) {
                    if (first) {
                        first = false;
                        bufferedWriter.write(key + " " + value);
                    } else {
                        bufferedWriter.write(" " + key + " " + value);
                    }
                }
            }
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (Exception e) {
            LogUtil.e("hy.debug", "host 存储", e);
        }
        try {
            File file = getFile("settings");
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
            boolean first = true;
            // One key=value per line, in HashMap order. Entries with a space in the key or value
            // are skipped.
            for (Entry<String, String> entry : settings.entrySet()) {
                String key = entry.getKey();
                key = key.trim();
                String value = entry.getValue();
                value = value.trim();
                if (!key.contains(" ") && !value.contains(" ")) {
                    if (first) {
                        first = false;
                        bufferedWriter.write(key + "=" + value);
                    } else {
                        bufferedWriter.newLine();
                        bufferedWriter.write(key + "=" + value);
                    }
                }
            }
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (Exception e) {
            LogUtil.e("hy.debug", "setting 存储", e);
        }
    }

    /**
     * Writes the current hostMap and settings without touching any rows, so it can be called with
     * no screen open. The file formats match save().
     */
    public static void saveData() {
        try {
            File file = getFile("host");
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
            boolean first = true;
            for (Entry<String, String> entry : hostMap.entrySet()) {
                String key = entry.getKey();
                key = key.trim();
                String value = entry.getValue();
                value = value.trim();
                if (!key.contains(" ") && !value.contains(" ")) {
                    if (first) {
                        first = false;
                        bufferedWriter.write(key + " " + value);
                    } else {
                        bufferedWriter.write(" " + key + " " + value);
                    }
                }
            }
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (Exception e) {
            LogUtil.e("hy.debug", "host 存储", e);
        }
        try {
            File file = getFile("settings");
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
            boolean first = true;
            for (Entry<String, String> entry : settings.entrySet()) {
                String key = entry.getKey();
                key = key.trim();
                String value = entry.getValue();
                value = value.trim();
                if (!key.contains(" ") && !value.contains(" ")) {
                    if (first) {
                        first = false;
                        bufferedWriter.write(key + "=" + value);
                    } else {
                        bufferedWriter.newLine();
                        bufferedWriter.write(key + "=" + value);
                    }
                }
            }
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (Exception e) {
            LogUtil.e("hy.debug", "setting 存储", e);
        }
    }


    public static String getJsParams() {
        return mJsParams;
    }

    public static boolean isPrintMsg() {
        return isToastMsg;
    }

    public static boolean isPrintLog() {
        return isToastLog;
    }


    public static boolean isDebugOpen() {
        return isDebugOpen;
    }

    public static boolean isCacheZip() {
        return isCacheZip;
    }

    public static boolean isHttpsOpen() {
        return isHttpsOpen;
    }

    public static boolean isClearCache() {
        return isClearCache;
    }

    public static boolean isHostOpen() {
        return isHostOpen;
    }

    /**
     * Returns the inverse of the stored DOMEN toggle: checking the toggle makes this return false.
     */
    public static boolean isQunarDomen() {
        return !isStopQunarDomen;
    }

    public static boolean isSetCookieQn241() {
        return isSetCookieQN241;
    }

    /**
     * Changes only the in-memory flag. settings and the file stay as they were until the next
     * save.
     */
    public static void setCacheZip(boolean cacheZip) {
        isCacheZip = cacheZip;
    }

    /**
     * Returns null for a host that has no entry.
     */
    public static String getHostIP(String host) {
        return hostMap.get(host);
    }

    public static boolean containsHost(String host) {
        return hostMap.containsKey(host);
    }

    public static final int NORMAL = 0x01;
    public static final int ON_LINE = 0x02;
    public static final int CHECKED_ZIP = 0x03;
}
