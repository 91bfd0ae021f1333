/*
 * Hosts the debug tool screen: a ViewPager with four pages (settings, offline URLs, plugins and
 * hybrid resource packages) kept in step with a top navigation bar in both directions. onCreate
 * may install a crash handler in non-release environments with debug on, then builds the pages and
 * adapters and then wires the listeners. Tapping a resource package asks for confirmation and
 * deletes its file. scanQR launches a scanner through a scheme, and onActivityResult passes the
 * text or a cancel to the stored callback. The plugin page reads the static mCurrentWebView once
 * during onCreate.
 */
package com.lantalio.hy.debug.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.hy.base.R;
import com.lantalio.hy.debug.DebugSettingHelper;
import com.lantalio.hy.debug.fragment.adapter.DeHyNameAdapter;
import com.lantalio.hy.debug.fragment.adapter.DeOffLineUrlAdapter;
import com.lantalio.hy.debug.fragment.adapter.DePagerAdapter;
import com.lantalio.hy.debug.fragment.adapter.DePluginAdapter;
import com.lantalio.hy.debug.fragment.bean.HyBridNameInfo;
import com.lantalio.hy.debug.fragment.view.TopNavigation;
import com.lantalio.hy.env.HyEnvManager;
import com.lantalio.hy.hywebview.HyWebView;
import com.lantalio.hy.log.MyCrashHandler;
import com.lantalio.hy.util.LogUtil;
import com.lantalio.tools.log.QLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * debug入口    分页显示设置、离线url、插件、hy资源包
 */
public class DebugActivity extends DebugBaseActivity {
    private static final String TAG = DebugActivity.class.getName();

    /**
     * Request code that onActivityResult matches to recognise a returning scan.
     */
    public static final int SCAN_REQUEST_CODE = 101;
    /**
     * Callback from the latest scanQR call; each call replaces it.
     */
    private OnScanResult onScanResult;
    private View mRootView;
    private ViewPager mViewPager;
    private ListView mLvOffUrl;
    private ListView mLvPlugin;
    private ListView mLvResource;
    /**
     * Kept as a field because the delete handler reads and edits the adapter's list.
     */
    private DeHyNameAdapter mHyInfoAdapter; //离线资源包data数据
    /**
     * Pages in display order; a position here must match the same position in the navigation
     * titles.
     */
    private List<View> mListData;
    private View mCheckLinear;

    /**
     * 顶部导航条
     */
    private TopNavigation mNavigation;
    /**
     * Static; read only by getPluginName during onCreate, and when it is null the plugin page is
     * empty.
     */
    public static HyWebView mCurrentWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!HyEnvManager.getInstance().getHyEnv().isRelease() && DebugSettingHelper.isDebugOpen()) { //不为线上  且打开debug模式   ==》捕获异常
            // If the crash handler fails to install, the failure is logged and the screen still
            // opens.
            try {
                // 异常捕获
                MyCrashHandler.getInstance().init(getApplicationContext());
            } catch (Exception e) {
                LogUtil.e(TAG, "发生异常，设置测试崩溃日志，需要读写sd卡的权限", e);
            }
        }
        setTitleText("DebugTool");
        // Inflated into the base class's rootLinear with attachToRoot true, so the returned view
        // is rootLinear itself, title bar included.
        mRootView = getLayoutInflater().inflate(R.layout.pub_hy_fragment_check, rootLinear, true);
        setContentView(mRootView);
        // Views must exist before setListener registers handlers on them.
        initView(getLayoutInflater()); //初始化view
        setListener();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }



    private void initView(LayoutInflater inflater) {
        /* 容器 */
        mViewPager = (ViewPager) mRootView.findViewById(R.id.pub_hy_vp_fragment_check);
        // Three pages are plain ListViews built in code; only the settings page comes from a
        // layout.
        mLvOffUrl = new ListView(this);
        mLvPlugin = new ListView(this);
        mLvResource = new ListView(this); //HyBridInfo

        /* 导航内容 */
        mCheckLinear = inflater.inflate(R.layout.pub_hy_debug_setting, null);
        mNavigation = (TopNavigation) mRootView.findViewById(R.id.pub_hy_top_navigation);
        // Title order must match the page order added below; both the bar and the pager use
        // positions 0 to 3.
        mNavigation.setViewTitle(new String[]{"设置", "离线url", "插件",  "hy资源包"});

        //初始化数据   从顶部到底部  有几页就创建几个ListView
        mListData = new ArrayList<View>();
        mListData.add(mCheckLinear);
        mListData.add(mLvOffUrl);
        mListData.add(mLvPlugin);
        mListData.add(mLvResource);

        /* 适配器 */
        mHyInfoAdapter = new DeHyNameAdapter(this);
        mLvOffUrl.setAdapter(new DeOffLineUrlAdapter(this));
        // Plugin names are read once here, so the list doesn't refresh while the activity stays
        // open.
        mLvPlugin.setAdapter(new DePluginAdapter(this, getPluginName()));
        mLvResource.setAdapter(mHyInfoAdapter);
        mViewPager.setAdapter(new DePagerAdapter(mListData));

        // Built only for what its constructor does to the settings view; the instance isn't kept.
        new DebugSettingHelper(mCheckLinear, this);
    }

    private void setListener() {
        // 导航条监听
        mNavigation.setOnTopItemClickListener(new TopNavigation.TopItemClickListener() {
            @Override
            public void onTopItemClickListener(int item) {
                // viewpager 跟着变化
                mViewPager.setCurrentItem(item);
            }
        });
        // viewpager监听
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 顶部导航条跟着变化
                mNavigation.setCurrentPosition(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        //离线包点击删除
        mLvResource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // No header views are added, so position indexes the adapter's list directly.
                final String filePath = mHyInfoAdapter.getHyBridNameInfoList().get(position).filePath;
                AlertDialog.Builder ab = new AlertDialog.Builder(DebugActivity.this)
                        .setTitle("删除")
                        .setMessage("是否删除Hy离线资源包:" + filePath + "?")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The row is removed only when the path is non-null and the file
                                // existed; otherwise the list stays as it was.
                                if (filePath != null) {
                                    File file = new File(filePath);
                                    if (file.exists()) {
                                        file.delete();
                                        // Uses the position captured when the row was tapped.
                                        mHyInfoAdapter.getHyBridNameInfoList().remove(position);
                                        mHyInfoAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                ab.show();
            }
        });
    }


    /**
     * 获取插件名称
     */
    private List<String> getPluginName() {
        // Never returns null: with no current web view or project the result is an empty list.
        List<String> mName = new ArrayList<String>();
        if (mCurrentWebView == null || mCurrentWebView.getProject() == null) {
            return mName;
        }
        mName = mCurrentWebView.getProject().getPluginManager().getHanderNameInfo();
        return mName;
    }

    /**
     * 启动扫描
     */
    public void scanQR(OnScanResult onScanResult) {
        // Stored before launching so that onActivityResult can deliver the result to it.
        this.onScanResult = onScanResult;
        // The scanner returns its text in the "qrresult" extra under SCAN_REQUEST_CODE.
        SchemeDispatcher.sendSchemeForResult(this, "http://mpay.travel.example/qr?module=result", SCAN_REQUEST_CODE);
    }


    public interface OnScanResult {
        public void onScan(String qrResult);

        public void onCancel();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (SCAN_REQUEST_CODE == requestCode) {
            // A scan is delivered only on RESULT_OK with a callback present; any other result code
            // reports a cancel.
            if (Activity.RESULT_OK == resultCode && onScanResult != null) {
                try {
                    // If data is null the exception is caught and reported as an empty-string
                    // scan; a missing extra passes null to onScan.
                    String result = data.getStringExtra("qrresult");//拿到扫瞄结果
                    onScanResult.onScan(result);
                } catch (Exception e) {
                    onScanResult.onScan("");
                    QLog.e(e);
                }
            } else {
                if (onScanResult != null) {
                    onScanResult.onCancel();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
