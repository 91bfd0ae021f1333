package com.lantalio.hy.storage;

/**
 * Hands out the named stores; the host app may replace the default one through HyInit.
 */
public interface IHyStorageControler {

    IHyStorage getStorage(String name);
}
