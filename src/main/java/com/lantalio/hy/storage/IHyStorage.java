package com.lantalio.hy.storage;

/**
 * One named key-value store of the container.
 */
public interface IHyStorage {

    long getLong(String key);

    void putLong(String key, long value);
}
