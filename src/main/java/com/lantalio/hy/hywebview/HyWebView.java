package com.lantalio.hy.hywebview;

import android.content.Context;
import android.widget.FrameLayout;

import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.context.WebViewLifecycleControler;
import com.lantalio.hy.controller.DebugFloatViewController;
import com.lantalio.hy.util.URLHelper;

/**
 * The view that holds one web view of the container (a HyAndroidWebView) with JavaScript on and
 * the app's user agent, and the debug button when debugging is on. The web view joins the project of
 * the first url it loads.
 */
public class HyWebView extends FrameLayout {

    private final IHyWebView hyWebView;

    public HyWebView(Context context) {
        super(context);
        WebViewLifecycleControler.getInstance().onCreate();
        hyWebView = new HyAndroidWebView();
        addView(hyWebView.createView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hyWebView.setJavaScriptEnabled(true);
        hyWebView.setUserAgent(ProjectManager.getInstance().getWholeUserAgent());
        WebViewLifecycleControler.getInstance().onStart(hyWebView);
        new DebugFloatViewController(this);
    }

    public IHyWebView getIHyWebView() {
        return hyWebView;
    }

    public Project getProject() {
        return hyWebView.getProject();
    }

    public void loadUrl(String url) {
        if (getProject() == null) {
            Project project = ProjectManager.getInstance().getProject(URLHelper.getHybridId(url));
            hyWebView.setProject(project);
            project.addHyWebView(hyWebView);
        }
        hyWebView.loadUrl(url);
    }

    public void reload() {
        hyWebView.reload();
    }

    /**
     * Destroys the web view and takes it out of its project.
     */
    public void onDestory() {
        WebViewLifecycleControler.getInstance().onDestroy(hyWebView);
        Project project = getProject();
        hyWebView.onDestory();
        if (project != null) {
            project.removeHyWebView(hyWebView);
        }
    }
}
