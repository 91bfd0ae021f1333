/*
 * Holds per-web-view state for IHyWebViewV1 implementations: a set of page-status listeners, an
 * ordered filter list, the project, the plugin handler, the web-view info and the event
 * registrations. These members only store and hand back that state. The filters start as a copy of
 * the global FilterControler list taken at construction, and onDestory drops every event
 * registration made through addEventListener.
 */
package com.lantalio.hy.context;

import com.lantalio.hy.Project;
import com.lantalio.hy.filter.FilterControler;
import com.lantalio.hy.filter.IFilter;
import com.lantalio.hy.hywebview.HyWebViewInfo;
import com.lantalio.hy.util.EventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AbstractHyWebView implements IHyWebViewV1 {
    /**
     * Being a copy-on-write set, it holds no duplicates, and adds or removes never disturb a
     * thread that is iterating the set returned by getHyPageStatusSet.
     */
    private CopyOnWriteArraySet<IHyPageStatus> pageStatuses = new CopyOnWriteArraySet<>();
    private FilterControler filterControler = FilterControler.getInstance();
    /**
     * The list is copied at construction, so filters registered later through FilterControler are
     * not seen by this view.
     */
    private List<IFilter> filters = new ArrayList<>(filterControler.getFilters());
    private Project project = null;
    private PluginHandler pluginHandler = null;
    private HyWebViewInfo hyWebViewInfo = new HyWebViewInfo();
    private EventHandler eventHandler = new EventHandler();

    @Override
    public boolean addHyPageStatus(IHyPageStatus status) {
        return pageStatuses.add(status);
    }

    @Override
    public boolean removePageStatus(IHyPageStatus status) {
        return pageStatuses.remove(status);
    }

    @Override
    public boolean constainsPageStatus(IHyPageStatus status) {
        return pageStatuses.contains(status);
    }

    @Override
    public Set<IHyPageStatus> getHyPageStatusSet() {
        // This is a read-only view, not a copy: callers see later adds and removes but cannot
        // change the set themselves.
        return Collections.unmodifiableSet(pageStatuses);
    }

    @Override
    public void clearPageStatus() {
        pageStatuses.clear();
    }

    @Override
    public void setProject(Project project) {
        this.project = project;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public void setPluginHandler(PluginHandler pluginHandler) {
        this.pluginHandler = pluginHandler;
    }

    @Override
    public PluginHandler getPluginHandler() {
        return pluginHandler;
    }

    @Override
    public void addFilter(IFilter filter) {
        // Each filter is inserted at index 0, so the newest is first; for example, adding A then B
        // gives [B, A, then the global filters].
        filters.add(0, filter);
    }

    @Override
    public void removeFilter(IFilter filter) {
        filters.remove(filter);
    }

    @Override
    public List<IFilter> getFilters() {
        return Collections.unmodifiableList(filters);
    }

    @Override
    public HyWebViewInfo getHyWebViewInfo() {
        return hyWebViewInfo;
    }

    @Override
    public void addEventListener(String event) {
        // Passes this web view itself as the target registered under the event name.
        eventHandler.register(event, this);
    }

    @Override
    public void removeEventListener(String event) {
        eventHandler.unregister(event);
    }

    @Override
    public void onDestory() {
        eventHandler.unregisterAll();
    }


}
