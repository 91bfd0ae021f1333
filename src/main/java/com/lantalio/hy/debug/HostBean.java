package com.lantalio.hy.debug;

/**
 * A host the debug settings point at another address.
 */
public class HostBean {
    public String host;
    public String ip;
}
