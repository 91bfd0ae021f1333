package com.lantalio.hy.plugin;

/**
 * A gate on page calls.
 */
public interface IPluginControler {

    /**
     * @return true when the call must be rejected
     */
    boolean receive(ContextParam params);
}
