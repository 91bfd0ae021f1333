package com.lantalio.hy.plugin.bridge;

import android.text.TextUtils;

import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

/**
 * Moves the calling page to the bridge of another hybrid id ("hybridId"): from then on its calls
 * reach that project's plugins, and it gets that project's events.
 */
public class ChangeJsBridgePlugin implements HyPlugin {

    @Override
    @PluginAnnotation(name = "changeJsBridge")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        String hybridId = response.getContextParam().data.getString("hybridId");
        if (TextUtils.isEmpty(hybridId)) {
            response.error(10004, "参数错误", null);
            return;
        }
        IHyWebView hyView = response.getContextParam().hyView;
        Project project = ProjectManager.getInstance().getProject(hybridId);
        if (hyView.getProject() != project) {
            hyView.getProject().removeHyWebView(hyView);
            hyView.setProject(project);
            project.addHyWebView(hyView);
        }
        response.success(null);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
