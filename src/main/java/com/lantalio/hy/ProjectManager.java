package com.lantalio.hy;

import android.content.Context;
import android.webkit.WebSettings;

import com.lantalio.hy.env.HyEnvManager;
import com.lantalio.hy.plugin.PluginManager;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.hy.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The container's settings (set up by HyInit) and its projects, one per hybrid id.
 */
public class ProjectManager {

    private static final ProjectManager INSTANCE = new ProjectManager();

    private final Map<String, Project> projects = new HashMap<>();

    private Context context;

    private boolean resourceIntercept = true;

    private HyWebSynCookieUtil.ISyncCookie syncCookie;

    private String userAgent = "";

    /**
     * The instance once HyInit has given it a context.
     */
    public static ProjectManager getInstance() {
        if (INSTANCE.context == null) {
            throw new IllegalStateException("the hybrid container is not set up: HyInit has not run");
        }
        return INSTANCE;
    }

    public static ProjectManager getInstanceNoCheck() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void isNeedResourceIntercept(boolean resourceIntercept) {
        this.resourceIntercept = resourceIntercept;
    }

    public boolean isResourceIntercept() {
        return resourceIntercept;
    }

    public void setSyncCookieCallback(HyWebSynCookieUtil.ISyncCookie syncCookie) {
        this.syncCookie = syncCookie;
    }

    public String getScheme() {
        return HyEnvManager.getInstance().getHyEnv().getScheme();
    }

    /**
     * The environment's (IHyEnv) release flag, which the debug screens read too.
     */
    public boolean isRelease() {
        return HyEnvManager.getInstance().getHyEnv().isRelease();
    }

    /**
     * The project of hybridId, made on first use.
     */
    public synchronized Project getProject(String hybridId) {
        Project project = projects.get(hybridId);
        if (project == null) {
            project = new Project(hybridId);
            projects.put(hybridId, project);
        }
        return project;
    }

    public synchronized Collection<Project> getProjectCollection() {
        return new ArrayList<>(projects.values());
    }

    /**
     * Appended to the user agent of every web view made from now on.
     */
    public void appendUserAgent(String userAgent) {
        this.userAgent += userAgent;
    }

    public String getWholeUserAgent() {
        return WebSettings.getDefaultUserAgent(context) + userAgent;
    }

    /**
     * Plugins, by class name, that the pages of every project can call.
     */
    public void addGlobalPlugins(List<String> pluginNames) {
        List<Class> classes = new ArrayList<>();
        for (String name : pluginNames) {
            try {
                classes.add(Class.forName(name));
            } catch (ClassNotFoundException e) {
                LogUtil.e("ProjectManager", "no plugin class " + name);
            }
        }
        PluginManager.addGlobalPluginsCls(classes);
    }
}
