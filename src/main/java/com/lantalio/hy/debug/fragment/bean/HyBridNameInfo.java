package com.lantalio.hy.debug.fragment.bean;

/**
 * An offline package file in the container's directory.
 */
public class HyBridNameInfo {
    public String filePath;
}
