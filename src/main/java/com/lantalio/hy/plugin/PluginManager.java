/*
 * Maps handler names to plugin instances. Class sets are registered either statically, shared by
 * every manager, or per manager for one project. getPlugin searches the project set and then the
 * global set, reading each class's annotation by reflection on every lookup. It creates an
 * instance lazily, calls onCreate and caches it per class. The destroy methods drop the cached
 * instances but keep the classes, so the next call creates fresh ones. Each class set also serves
 * as the lock for its instance map.
 */
package com.lantalio.hy.plugin;

import com.lantalio.hy.util.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the plugin for a handler name: first among the plugins its project added, then among the
 * global plugins that every project shares. Plugins are created on their first call.
 */
public class PluginManager {

    private static final String TAG = "PluginManager";

    /**
     * Insertion order decides which class wins when two claim the same handler name, and a class
     * added twice is kept once.
     */
    private static final Set<Class> globalPluginCls = new LinkedHashSet<>();

    private static final Map<Class, HyPlugin> globalPlugins = new HashMap<>();

    private final Set<Class> projectPluginCls = new LinkedHashSet<>();

    private final Map<Class, HyPlugin> projectPlugins = new HashMap<>();

    public static void addGlobalPluginsCls(List<Class> pluginCls) {
        synchronized (globalPluginCls) {
            globalPluginCls.addAll(pluginCls);
        }
    }

    /**
     * An unknown class name is logged and skipped. Whether the class really is a HyPlugin is not
     * checked until its first lookup.
     */
    public void addPlugin(String pluginName) {
        try {
            synchronized (projectPluginCls) {
                projectPluginCls.add(Class.forName(pluginName));
            }
        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, "no plugin class " + pluginName);
        }
    }

    public void addPlugins(List<String> pluginNames) {
        for (String name : pluginNames) {
            addPlugin(name);
        }
    }

    /**
     * @return the plugin answering handlerName, created and started if need be, or null
     */
    public HyPlugin getPlugin(String handlerName) {
        // A project plugin shadows a global plugin with the same handler name.
        HyPlugin plugin = find(projectPluginCls, projectPlugins, handlerName);
        return plugin != null ? plugin : find(globalPluginCls, globalPlugins, handlerName);
    }

    /**
     * Returns the first class in set order whose names contain handlerName. If creation or the
     * HyPlugin cast fails, it returns null without trying later classes and caches nothing, so the
     * next call tries again. onCreate runs while the lock is held.
     */
    private static HyPlugin find(Set<Class> classes, Map<Class, HyPlugin> plugins, String handlerName) {
        synchronized (classes) {
            for (Class cls : classes) {
                if (getHandlerNames(cls).contains(handlerName)) {
                    HyPlugin plugin = plugins.get(cls);
                    if (plugin == null) {
                        try {
                            plugin = (HyPlugin) cls.newInstance();
                        } catch (Exception e) {
                            LogUtil.e(TAG, "cannot create plugin " + cls.getName(), e);
                            return null;
                        }
                        plugin.onCreate();
                        plugins.put(cls, plugin);
                    }
                    return plugin;
                }
            }
        }
        return null;
    }

    /**
     * The names in the @PluginAnnotation of cls's receiveJsMsg (a subclass's override counts).
     */
    private static List<String> getHandlerNames(Class cls) {
        List<String> names = new ArrayList<>();
        try {
            Method method = cls.getMethod("receiveJsMsg", JSResponse.class, String.class);
            PluginAnnotation annotation = method.getAnnotation(PluginAnnotation.class);
            if (annotation != null) {
                // For example, "showOptionMenu|hideOptionMenu" gives two names, and "a | b" gives
                // "a" and "b" after trimming.
                for (String name : annotation.name().split("\\|")) {
                    names.add(name.trim());
                }
            }
        } catch (NoSuchMethodException e) {
            LogUtil.e(TAG, cls.getName() + " is no plugin");
        }
        return names;
    }

    /**
     * Every handler name this project's pages can call.
     */
    public List<String> getHanderNameInfo() {
        // Project names come first, then global names. A name claimed by both appears twice.
        List<String> names = new ArrayList<>();
        synchronized (projectPluginCls) {
            for (Class cls : projectPluginCls) {
                names.addAll(getHandlerNames(cls));
            }
        }
        synchronized (globalPluginCls) {
            for (Class cls : globalPluginCls) {
                names.addAll(getHandlerNames(cls));
            }
        }
        return names;
    }

    public void projectPluginDestroy() {
        destroy(projectPluginCls, projectPlugins);
    }

    public void globalPluginDestroy() {
        destroy(globalPluginCls, globalPlugins);
    }

    /**
     * Snapshots and clears the instances under the lock, then calls onDestory outside it, so each
     * cached plugin is destroyed once and the next lookup creates a new one.
     */
    private static void destroy(Set<Class> lock, Map<Class, HyPlugin> plugins) {
        Collection<HyPlugin> created;
        synchronized (lock) {
            created = new ArrayList<>(plugins.values());
            plugins.clear();
        }
        for (HyPlugin plugin : created) {
            plugin.onDestory();
        }
    }
}
