/*
 * Applies the settings collected by the Build builder to the framework's singletons, registers the
 * global plugin classes and starts a network listener, all inside the HyInit constructor, so
 * build() performs the whole setup at once. Values go to ProjectManager, HyEnvManager,
 * FilterControler, LoadingViewManager, StorageManager, SchemeDispatcherControler, ShareControler
 * and the animation helper. The release check that decides whether debug plugins are added reads
 * ProjectManager after the context has been set there.
 */
package com.lantalio.hy;

import android.content.Context;

import com.lantalio.hy.browser.plugin.webview.HeaderPlugin;
import com.lantalio.hy.controller.LoadingViewManager;
import com.lantalio.hy.env.HyEnvManager;
import com.lantalio.hy.env.IHyEnv;
import com.lantalio.hy.filter.FilterControler;
import com.lantalio.hy.filter.IFilter;
import com.lantalio.hy.plugin.HyInfoPlugin;
import com.lantalio.hy.plugin.PluginManager;
import com.lantalio.hy.plugin.appinfo.Appinfo;
import com.lantalio.hy.plugin.appinfo.CheckInstalledApp;
import com.lantalio.hy.plugin.bridge.ChangeJsBridgePlugin;
import com.lantalio.hy.plugin.calendar.CalendarEventPlugin;
import com.lantalio.hy.plugin.common.CommPlugin;
import com.lantalio.hy.plugin.contact.ContactPlugin;
import com.lantalio.hy.plugin.debug.DebugPlugin;
import com.lantalio.hy.plugin.debug.HostPlugin;
import com.lantalio.hy.plugin.event.EventListenerPlugin;
import com.lantalio.hy.plugin.event.NetworkListener;
import com.lantalio.hy.plugin.network.NetworkType;
import com.lantalio.hy.plugin.photo.ImageConvertPlugin;
import com.lantalio.hy.plugin.photo.PhotoPlugin;
import com.lantalio.hy.plugin.photo.SaveImagePlugin;
import com.lantalio.hy.plugin.qp.QPHandlerPlugin;
import com.lantalio.hy.plugin.scheme.QunarJsPlugin;
import com.lantalio.hy.plugin.scheme.SchemeResult;
import com.lantalio.hy.plugin.scheme.SendScheme;
import com.lantalio.hy.plugin.screenshot.ScreenshotObserverPlugin;
import com.lantalio.hy.plugin.screenshot.ScreenshotPlugin;
import com.lantalio.hy.plugin.share.IShare;
import com.lantalio.hy.plugin.share.ShareCQPlugin;
import com.lantalio.hy.plugin.share.ShareControler;
import com.lantalio.hy.plugin.share.StandardSharePlugin;
import com.lantalio.hy.plugin.statusbar.StatusBarPlugin;
import com.lantalio.hy.plugin.tool.CheckPermissionPlugin;
import com.lantalio.hy.plugin.uploadpic.ImageUploadPlugin;
import com.lantalio.hy.plugin.uploadpic.ImageUploadPluginV1;
import com.lantalio.hy.plugin.webview.WebViewAttributePlugin;
import com.lantalio.hy.storage.IHyStorageControler;
import com.lantalio.hy.storage.StorageManager;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.hy.util.animation.AnimationType;
import com.lantalio.hy.util.animation.HyAnimationUtil;
import com.lantalio.hy.util.scheme.IHySchemeDispatcher;
import com.lantalio.hy.util.scheme.IHyStandaloneScheme;
import com.lantalio.hy.util.scheme.SchemeDispatcherControler;
import com.lantalio.hy.view.loading.IAdLoadingView;
import com.lantalio.hy.view.loading.ILoadingView;

import java.util.ArrayList;
import java.util.List;

public class HyInit {
    /**
     * Environment, filter, loading view, ad view and storage controller are applied only when
     * non-null, keeping whatever the target already had. Animation type, cookie callback, scheme
     * dispatcher, standalone scheme and share are applied unconditionally, so leaving them unset
     * passes null. A context is required: a null one fails at the listener registration at the
     * end.
     */
    public HyInit(Build build) {

        if (build.hyEnv != null)
            HyEnvManager.getInstance().setHyEnv(build.hyEnv);

        ProjectManager.getInstanceNoCheck().setContext(build.context);

        HyAnimationUtil.getInstance().setType(build.animationType);

        // Build defaults this to true, so interception stays on unless
        // setNeedResourceIntercept(false) was called.
        ProjectManager.getInstanceNoCheck().isNeedResourceIntercept(build.isResourceIntercept);

        ProjectManager.getInstanceNoCheck().setSyncCookieCallback(build.syncCookie);

        if (build.filter != null)
            FilterControler.getInstance().add(build.filter);

        if (build.loadingView != null)
            LoadingViewManager.getInstance().setLoadingView(build.loadingView);

        if (build.adView != null)
            LoadingViewManager.getInstance().setAdView(build.adView);

        if (build.controler != null)
            StorageManager.getInstance().setHyStoregeControler(build.controler);

        SchemeDispatcherControler.getInstance().setHySchemeDispatcher(build.hySchemeDispatcher);

        SchemeDispatcherControler.getInstance().setHyStandaloneScheme(build.hyStandaloneScheme);

        ShareControler.getInstance().setShare(build.share);

        // Runs after the managers are configured; which plugins are included depends on
        // ProjectManager's release flag.
        addGlobalplugins();

        // Registered on the application context; each HyInit construction registers a new
        // listener.
        new NetworkListener().register(build.context.getApplicationContext());
    }

    /**
     * Collects plugin classes, not instances, and passes them to PluginManager as globals in this
     * order; HostPlugin and DebugPlugin come first and only in non-release builds.
     */
    private void addGlobalplugins() {
        List<Class> pluginClass = new ArrayList<>();

        if (!ProjectManager.getInstanceNoCheck().isRelease()) {
            pluginClass.add(HostPlugin.class);
            pluginClass.add(DebugPlugin.class);
        }
        pluginClass.add(QunarJsPlugin.class);
        pluginClass.add(WebViewAttributePlugin.class);
        pluginClass.add(StandardSharePlugin.class);
        pluginClass.add(PhotoPlugin.class);
        pluginClass.add(SaveImagePlugin.class);
        pluginClass.add(NetworkType.class);
        pluginClass.add(SendScheme.class);
        pluginClass.add(ImageUploadPlugin.class);
        pluginClass.add(ImageUploadPluginV1.class);
        pluginClass.add(CommPlugin.class);
        pluginClass.add(SchemeResult.class);
        pluginClass.add(CalendarEventPlugin.class);
        pluginClass.add(HyInfoPlugin.class);
        pluginClass.add(ScreenshotObserverPlugin.class);
        pluginClass.add(ImageConvertPlugin.class);
        pluginClass.add(EventListenerPlugin.class);
        pluginClass.add(Appinfo.class);
        pluginClass.add(CheckInstalledApp.class);
        pluginClass.add(ShareCQPlugin.class);
        pluginClass.add(ContactPlugin.class);
        pluginClass.add(ChangeJsBridgePlugin.class);
        pluginClass.add(CheckPermissionPlugin.class);
        pluginClass.add(QPHandlerPlugin.class);
        pluginClass.add(StatusBarPlugin.class);
        pluginClass.add(HeaderPlugin.class);
        pluginClass.add(ScreenshotPlugin.class);

        PluginManager.addGlobalPluginsCls(pluginClass);
    }

    /**
     * Fluent builder whose setters all return this for chaining; build() constructs HyInit, which
     * runs the setup immediately.
     */
    public static class Build {

        private Context context;
        private AnimationType animationType;
        private IFilter filter;
        /**
         * Defaults to true; every other field starts null.
         */
        private boolean isResourceIntercept = true;
        private ILoadingView loadingView;
        private IAdLoadingView adView;
        private IHyStorageControler controler;
        private HyWebSynCookieUtil.ISyncCookie syncCookie;
        private IHyEnv hyEnv;
        private IHySchemeDispatcher hySchemeDispatcher;
        private IHyStandaloneScheme hyStandaloneScheme;
        private IShare share;

        public Build() {

        }

        public Build setContext(Context context) {
            this.context = context;
            return this;
        }

        public Build setAnimationType(AnimationType animationType) {
            this.animationType = animationType;
            return this;
        }

        public Build setNeedResourceIntercept(boolean isResourceIntercept) {
            this.isResourceIntercept = isResourceIntercept;
            return this;
        }

        public Build setSyncCookieCallback(HyWebSynCookieUtil.ISyncCookie syncCookie) {
            this.syncCookie = syncCookie;
            return this;
        }

        /**
         * Holds a single filter, so a second call replaces the first instead of adding another.
         */
        public Build addFilter(IFilter filter) {
            this.filter = filter;
            return this;
        }

        public Build setLoadingView(ILoadingView loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public Build setAdView(IAdLoadingView adView) {
            this.adView = adView;
            return this;
        }

        public Build setHyStorageControler(IHyStorageControler hyStorageControler) {
            this.controler = hyStorageControler;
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

        public Build setHyStandaloneScheme(IHyStandaloneScheme hyStandaloneScheme) {
            this.hyStandaloneScheme = hyStandaloneScheme;
            return this;
        }

        public Build setShare(IShare share) {
            this.share = share;
            return this;
        }

        /**
         * Each call runs the full setup again, including another plugin registration and another
         * network listener.
         */
        public HyInit build() {
            return new HyInit(this);
        }
    }

}
