package com.lantalio.hy.plugin;

/**
 * A native plugin. It names the handlers it answers with @PluginAnnotation on receiveJsMsg; the
 * PluginManager creates one instance per class, calls onCreate before its first message and
 * onDestory when its pages are gone.
 */
public interface HyPlugin {

    void receiveJsMsg(JSResponse response, String handlerName);

    void onCreate();

    void onDestory();
}
