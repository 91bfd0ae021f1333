/*
 * Configures the hybrid container once from a Build. The constructor forwards each Build setting
 * to HyInit.Build, chooses the scheme dispatcher and the single filter HyInit takes, builds
 * HyInit, and only then registers the remaining filters with FilterControler and the plugin names
 * as global plugins in ProjectManager. Build collects the settings through chained setters that
 * return the same builder; build() creates a BrowserInit, and since all the work happens in its
 * constructor, building is what initialises the container.
 */
package com.lantalio.hy.browser;

import android.content.Context;

import com.lantalio.hy.DefaultFilter;
import com.lantalio.hy.HyInit;
import com.lantalio.hy.debug.DebugDefaultFilter;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.env.IHyEnv;
import com.lantalio.hy.filter.FilterControler;
import com.lantalio.hy.filter.IFilter;
import com.lantalio.hy.plugin.share.IShare;
import com.lantalio.hy.storage.IHyStorageControler;
import com.lantalio.hy.util.animation.AnimationType;
import com.lantalio.hy.util.scheme.DefaultHySchemeDispatcher;
import com.lantalio.hy.util.scheme.IHySchemeDispatcher;
import com.lantalio.hy.view.loading.IAdLoadingView;
import com.lantalio.hy.view.loading.ILoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up the container for the browser: HyInit with the DefaultFilter (outside release, under the
 * DebugDefaultFilter of the debug screens) and the DefaultHySchemeDispatcher unless another is
 * given, then the given filters after it (HyInit takes one) and the given plugins as global
 * plugins.
 */
public class BrowserInit {

    public BrowserInit(Build build) {
        // A null dispatcher falls back to DefaultHySchemeDispatcher. The filter is wrapped in
        // DebugDefaultFilter only when an env is given and reports non-release, so a null hyEnv
        // gets the plain DefaultFilter.
        HyInit.Build hyBuild = new HyInit.Build()
                .setContext(build.context)
                .setAnimationType(build.animationType)
                .setLoadingView(build.loadingView)
                .setAdView(build.adView)
                .setHyStorageControler(build.storageControler)
                .setHyEnv(build.hyEnv)
                .setHySchemeDispatcher(build.hySchemeDispatcher != null ? build.hySchemeDispatcher : new DefaultHySchemeDispatcher())
                .setShare(build.share)
                .addFilter(build.hyEnv != null && !build.hyEnv.isRelease() ? new DebugDefaultFilter(new DefaultFilter()) : new DefaultFilter());
        // HyInit is built before the extra filters and plugins are registered, so these are added
        // on top of the setup it does.
        hyBuild.build();
        // Filters are added in the order addFilter received them, after the default filter given
        // to HyInit.
        for (IFilter filter : build.filters) {
            FilterControler.getInstance().add(filter);
        }
        // The plugin names become global plugins in ProjectManager; an empty list adds none.
        ProjectManager.getInstance().addGlobalPlugins(build.plugins);
    }

    public static class Build {
        private Context context;
        private AnimationType animationType;
        /**
         * Both lists start empty, so build() works without any addFilter or addPlugins call.
         */
        private List<IFilter> filters = new ArrayList<>();
        private List<String> plugins = new ArrayList<>();
        private ILoadingView loadingView;
        private IAdLoadingView adView;
        private IHyStorageControler storageControler;
        private IHyEnv hyEnv;
        private IHySchemeDispatcher hySchemeDispatcher;
        private IShare share;

        public Build setContext(Context context) {
            this.context = context;
            return this;
        }

        public Build setAnimationType(AnimationType animationType) {
            this.animationType = animationType;
            return this;
        }

        public Build addFilter(IFilter filter) {
            filters.add(filter);
            return this;
        }

        /**
         * Appends rather than replaces: calling it with [a] and then [b] leaves [a, b]. A null
         * list makes addAll throw.
         */
        public Build addPlugins(List<String> plugins) {
            this.plugins.addAll(plugins);
            return this;
        }

        public Build setLoadingView(ILoadingView loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public Build setAdLoadingView(IAdLoadingView adView) {
            this.adView = adView;
            return this;
        }

        public Build setHyStorageControler(IHyStorageControler storageControler) {
            this.storageControler = storageControler;
            return this;
        }

        public Build setHyEnv(IHyEnv hyEnv) {
            this.hyEnv = hyEnv;
            return this;
        }

        public Build setHySchemeDispatcher(IHySchemeDispatcher hySchemeDispatcher) {
            this.hySchemeDispatcher = hySchemeDispatcher;
            return this;
        }

        public Build setShare(IShare share) {
            this.share = share;
            return this;
        }

        /**
         * Each call runs the whole initialisation again, because the work happens in the
         * BrowserInit constructor.
         */
        public BrowserInit build() {
            return new BrowserInit(this);
        }
    }
}
