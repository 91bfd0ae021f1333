package com.lantalio.hy.context;

/**
 * The page container a plugin talks to (title bar, back, menus), by key.
 */
public interface PluginHandler {

    void receive(String key, Object data);
}
