/*
 * Checks how the plugin manager reads a plugin's handler names and manages its single instance,
 * using a plugin that counts creations and destructions. One instance answers all of its names,
 * and destroying the project plugins makes the next lookup create a new one.
 */
package com.lantalio.hy.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.Arrays;

public class PluginManagerTest {

    public static class CountingPlugin implements HyPlugin {
        /**
         * These counters are static and never reset, so the expected counts hold only when this
         * test runs once per class load.
         */
        static int created;
        static int destroyed;

        /**
         * The names are separated by bars with stray spaces, so the split must trim them.
         */
        @PluginAnnotation(name = "a.one | a.two|a.three ")
        @Override
        public void receiveJsMsg(JSResponse response, String handlerName) {
        }

        @Override
        public void onCreate() {
            created++;
        }

        @Override
        public void onDestory() {
            destroyed++;
        }
    }

    @Test
    public void namesAreSplitAndTrimmedAndAPluginIsCreatedOnceUntilDestroyed() {
        PluginManager manager = new PluginManager();
        manager.addPlugin(CountingPlugin.class.getName());
        assertEquals(Arrays.asList("a.one", "a.two", "a.three"), manager.getHanderNameInfo().subList(0, 3));
        HyPlugin plugin = manager.getPlugin("a.two");
        assertSame(plugin, manager.getPlugin("a.three"));
        assertEquals(1, CountingPlugin.created);
        assertNull(manager.getPlugin("a.four"));

        manager.projectPluginDestroy();
        assertEquals(1, CountingPlugin.destroyed);
        manager.getPlugin("a.one");
        assertEquals(2, CountingPlugin.created);
    }
}
