package com.lantalio.upgrader.platform;

/** Replaces the server check when set on a Checker. */
public interface CheckUpdate {
    void checkUpdate();
}
