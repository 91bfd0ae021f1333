package com.lantalio.upgrader.model;

import java.io.Serializable;

/**
 * One module (atom) in an update check: what the app has, or what the server offers.
 */
public class MInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String url;
    public String patchUrl;
    public String md5;
    /** Full path of the module's present local file, which a patch applies to. */
    public String fileName;
    public String version;
    /** 1: the app restarts once the module is downloaded. */
    public int restart;
    public String packageName;
}
