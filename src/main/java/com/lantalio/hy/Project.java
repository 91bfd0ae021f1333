/*
 * Holds the runtime state of one hybrid project id: the web views showing it, its own
 * PluginManager, the bridge built over that manager and a queue of request filters. The bridge is
 * a project-specific one from HyBridgeControler when one exists, otherwise the default Bridge.
 * Removing the last web view tears down the project's plugins and bridge. Once no project in
 * ProjectManager has any web view, the global plugins are torn down too.
 */
package com.lantalio.hy;

import com.lantalio.hy.bridge.Bridge;
import com.lantalio.hy.bridge.HyBridgeControler;
import com.lantalio.hy.bridge.IBridge;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.filter.IFilter;
import com.lantalio.hy.plugin.PluginManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Project {

    private String hybridId = null;

    /**
     * A plain ArrayList, unlike the concurrent filter queue; getHyIWebViews returns this live
     * list, not a copy.
     */
    private List<IHyWebView> hyIWebViews = null;

    private IBridge bridge = null;

    private PluginManager pluginManager = null;

    /**
     * A ConcurrentLinkedQueue, which tolerates additions and removals while getFilters is being
     * iterated.
     */
    private ConcurrentLinkedQueue<IFilter> filters = null;

    public Project(String projectId) {
        this.hybridId = projectId;
        hyIWebViews = new ArrayList<>();
        pluginManager = new PluginManager();
        //寻找是否有单独定义的Bridge
        IBridge b = new HyBridgeControler().getBridge(projectId, pluginManager);
        if (b != null)
            bridge = b;
        else
            bridge = new Bridge(pluginManager);

        filters = new ConcurrentLinkedQueue<>();
    }

    public String getHybridId() {
        return hybridId;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Replaces the bridge chosen in the constructor; removeHyWebView destroys whichever bridge is
     * current at that time.
     */
    public void setBridge(IBridge bridge) {
        this.bridge = bridge;
    }

    public IBridge getBridge() {
        return this.bridge;
    }

    public boolean addHyWebView(IHyWebView iHyWebView) {
        return hyIWebViews.add(iHyWebView);
    }

    /**
     * Teardown runs on any call that leaves the list empty, including one for a view that was not
     * present; the returned flag only says whether this view was removed.
     */
    public boolean removeHyWebView(IHyWebView iHyWebView) {
        boolean res = hyIWebViews.remove(iHyWebView);
        if (hyIWebViews.size() == 0) {
            destroyProjectPlugins();
            bridge.destory();
        }

        boolean b = true;

        Collection<Project> projectCollection = ProjectManager.getInstance().getProjectCollection();

        for (Project project : projectCollection) {
            if (project.getHyIWebViews().size() > 0) {
                b = false;
                break;
            }
        }

        if (b) {
            destroyGlobalPlugins();
        }
        return res;
    }

    public boolean containsHyWebView(IHyWebView iHyWebView) {
        return hyIWebViews.contains(iHyWebView);
    }

    public List<IHyWebView> getHyIWebViews() {
        return hyIWebViews;
    }

    public void addPlugin(String pluginName) {
        pluginManager.addPlugin(pluginName);
    }

    public void addPlugins(List<String> plugins) {
        pluginManager.addPlugins(plugins);
    }

    private void destroyProjectPlugins() {
        pluginManager.projectPluginDestroy();
    }

    private void destroyGlobalPlugins() {
        pluginManager.globalPluginDestroy();
    }

    public void addFilter(IFilter filter) {
        filters.add(filter);
    }

    public void removeFilter(IFilter filter) {
        filters.remove(filter);
    }

    public boolean containsFilter(IFilter filter) {
        return filters.contains(filter);
    }

    public Queue<IFilter> getFilters() {
        return filters;
    }
}
