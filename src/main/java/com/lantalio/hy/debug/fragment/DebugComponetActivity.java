/*
 * Shows native component packages. The environment's atom-version text is parsed as a JSON array
 * of ComponetListInfo, then passed with the app's external "data" directory to
 * ComponentFileParser, whose result fills the list. Tapping an entry flagged as online offers to
 * delete its file. Confirming then ends the process with System.exit(0), even when no file was
 * removed. initView must run before initData, which uses the ListView.
 */
package com.lantalio.hy.debug.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.lantalio.hy.base.R;
import com.lantalio.hy.debug.fragment.adapter.ComponentListAdapter;
import com.lantalio.hy.debug.fragment.bean.ComponetListInfo;
import com.lantalio.hy.debug.fragment.util.ComponentFileParser;
import com.lantalio.hy.env.HyEnvManager;
import com.lantalio.hy.util.LogUtil;

import java.io.File;
import java.util.List;

public class DebugComponetActivity extends DebugBaseActivity  {
    private View mRootView;
    private ListView mListView;

    private List<ComponetListInfo> mListData;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated into the base class's rootLinear under the title bar; the returned view is
        // rootLinear itself.
        mRootView = getLayoutInflater().inflate(R.layout.pub_hy_fragment_component, rootLinear, true);
        setContentView(mRootView);
        mContext = this;
        initView();
        initData();
        setListener();
    }

    private void initView() {
        mListView = (ListView) mRootView.findViewById(R.id.pub_hy_lv_activity_component);
    }

    private void initData() {
        setTitleText("Native组件");
        try {
            // A parse failure is logged and leaves mListData null, so no adapter is set and the
            // list stays empty.
            mListData = JSONArray.parseArray(HyEnvManager.getInstance().getHyEnv().getAtomVersion(), ComponetListInfo.class);
        } catch (Exception e) {
            LogUtil.e("wt", "", e);
        }
        if (mListData != null) {
            // If getExternalFilesDir returns null, this File resolves to the relative path "data".
            File mFile = new File(getExternalFilesDir(null), "data");
            // The parser's result replaces the list, and clicks index into this new list.
            mListData = ComponentFileParser.parse(mListData, mFile);
            mListView.setAdapter(new ComponentListAdapter(mContext, mListData));
        }
    }

    private void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                //在线包删除
                if (mListData.get(i).isOnLine()) {
                    // The prompt shows the package name and version of the tapped entry; entries
                    // that aren't online ignore taps.
                    String onLineVersion = "检测到有下载的线上包，是否删除？包名：" + mListData.get(i).getPackageName() + "版本号：" + mListData.get(i).getVersion();
                    AlertDialog.Builder ab = new AlertDialog.Builder(mContext)
                            .setTitle("删除")
                            .setMessage(onLineVersion)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // i is final, so the dialog acts on the row that was tapped.
                                    if (mListData.get(i).getFilePath() != null) {
                                        File file = new File(mListData.get(i).getFilePath());
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                    // Confirming ends the whole process whether or not anything
                                    // was deleted; Cancel leaves everything as it was.
                                    System.exit(0);
                                }
                            });
                    ab.show();
                }
            }
        });
    }
}
