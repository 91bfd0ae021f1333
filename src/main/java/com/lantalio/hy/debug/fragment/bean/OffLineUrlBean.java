package com.lantalio.hy.debug.fragment.bean;

/**
 * A url served from an offline package, and when.
 */
public class OffLineUrlBean {
    public String url;
    public long time;
}
