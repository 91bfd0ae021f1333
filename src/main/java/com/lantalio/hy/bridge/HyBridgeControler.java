package com.lantalio.hy.bridge;

import com.lantalio.hy.plugin.PluginManager;

/**
 * Looks for a bridge a project defines for itself.
 */
public class HyBridgeControler {

    /**
     * @return the project's own bridge, or null to use the common Bridge; no project of this app
     * defines its own
     */
    public IBridge getBridge(String projectId, PluginManager pluginManager) {
        return null;
    }
}
