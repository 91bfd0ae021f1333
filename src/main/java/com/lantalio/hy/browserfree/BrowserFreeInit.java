/*
 * Assembles and runs the hybrid browser setup. The nested Build collects settings, and its build()
 * passes itself to the constructor, which copies them onto a BrowserInit.Build and calls that
 * builder's build(). Filters are added one at a time in their insertion order. Null loading and ad
 * views are replaced with QLoadingView and QAdLoadingView, while the other settings are passed
 * through as given, even when null. Last, Fresco is initialized with the same context unless it
 * already has been.
 */
package com.lantalio.hy.browserfree;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lantalio.hy.browser.BrowserInit;
import com.lantalio.hy.browserfree.plugin.deviceinfo.DeviceInfoPlugin;
import com.lantalio.hy.browserfree.view.QAdLoadingView;
import com.lantalio.hy.browserfree.view.QLoadingView;
import com.lantalio.hy.env.IHyEnv;
import com.lantalio.hy.filter.IFilter;
import com.lantalio.hy.plugin.share.IShare;
import com.lantalio.hy.storage.IHyStorageControler;
import com.lantalio.hy.util.animation.AnimationType;
import com.lantalio.hy.util.scheme.IHySchemeDispatcher;
import com.lantalio.hy.view.loading.IAdLoadingView;
import com.lantalio.hy.view.loading.ILoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * browser 初始化方法
 */
public class BrowserFreeInit {
    /**
     * All the work happens here, so each construction runs the BrowserInit setup again with the
     * values held by build.
     */
    public BrowserFreeInit(Build build) {

        BrowserInit.Build browserBuild = new BrowserInit.Build();
        browserBuild.setContext(build.context);
        browserBuild.setAnimationType(build.animationType);
        for (IFilter fileter : build.filters) {
            browserBuild.addFilter(fileter);
        }
        // The caller's plugins come first and DeviceInfoPlugin is appended after them, so the
        // device info plugin is registered on every setup.
        List<String> allPlugins = new ArrayList<>(build.plugins);
        allPlugins.addAll(getPlugins());
        browserBuild.addPlugins(allPlugins);

        if (build.loadingView == null) {
            browserBuild.setLoadingView(new QLoadingView());
        } else {
            browserBuild.setLoadingView(build.loadingView);
        }

        if (build.adView == null) {
            browserBuild.setAdLoadingView(new QAdLoadingView());
        } else {
            browserBuild.setAdLoadingView(build.adView);
        }
        browserBuild.setHyStorageControler(build.storageControler);
        browserBuild.setHyEnv(build.hyEnv);
        browserBuild.setHySchemeDispatcher(build.hySchemeDispatcher);
        browserBuild.setShare(build.share);
        browserBuild.build();
        // The guard skips initialization on a second setup, or when the host has already
        // initialized Fresco itself.
        if(!Fresco.hasBeenInitialized()) {
            Fresco.initialize(build.context);
        }
    }

    /**
     * Returns a new list each call, holding the built-in plugins as fully qualified class names.
     */
    private static List<String> getPlugins(){
        List<String> pluginNames = new ArrayList<>();
        pluginNames.add(DeviceInfoPlugin.class.getName());
        return pluginNames;
    }
    /**
     * Each setter returns this for chaining. The set methods overwrite earlier values, while
     * addPlugin and addFilter append and keep duplicates. The animation type defaults to
     * AnimationTypeImpl, the lists start empty, and everything else is null until set.
     */
    public static class Build{
        private AnimationType animationType = new AnimationTypeImpl();
        private List<String> plugins = new ArrayList<>();
        private ILoadingView loadingView = null;
        private IAdLoadingView adView = null;
        private IHyEnv hyEnv = null;
        private IHySchemeDispatcher hySchemeDispatcher = null;
        private IShare share = null;
        /**
         * context is not checked here; the same value goes to BrowserInit and to
         * Fresco.initialize.
         */
        private Context context = null;
        private List<IFilter> filters = new ArrayList<>();
        private IHyStorageControler storageControler = null;

        public Build(){
            
        }
        public Build setContext(Context context) {
            this.context = context;
            return this;
        }
        public Build setAnimationType(AnimationType animationType) {
            this.animationType = animationType;
            return this;
        }
        public Build addPlugin(String plugin) {
            this.plugins.add(plugin);
            return this;
        }
        public Build addPlugins(List<String> plugins) {
            this.plugins.addAll(plugins);
            return this;
        }
        public Build setLoadingView(ILoadingView loadingView) {
            this.loadingView = loadingView;
            return this;
        }
        public Build setAdLoadingView(IAdLoadingView loadingView) {
            this.adView = loadingView;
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

        public Build addFilter(IFilter filter) {
            this.filters.add(filter);
            return this;
        }

        public Build setHyStorageControler(IHyStorageControler hyStorageControler) {
            this.storageControler = hyStorageControler;
            return this;
        }
        /**
         * Runs the whole setup at once; the returned object holds no state.
         */
        public BrowserFreeInit build(){
            return new BrowserFreeInit(this);
        }
    }

}
