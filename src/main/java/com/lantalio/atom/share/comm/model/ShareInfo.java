package com.lantalio.atom.share.comm.model;

import java.io.Serializable;

/**
 * One share for the chooser (ShareActivity with ShareHelper) and the web channel jump.
 */
public class ShareInfo implements Serializable {
    public String shareUrl;
    public String title;
    public String content;
    public String miniProgramUserName;
    public String miniProgramPath;
    public String miniProgramType;
    public boolean isWebShare;
}
