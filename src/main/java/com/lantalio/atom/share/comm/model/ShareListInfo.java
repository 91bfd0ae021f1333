package com.lantalio.atom.share.comm.model;

import java.io.Serializable;
import java.util.List;

/**
 * One share per channel type for ShareListHelper: key is wxtimeline, wxfriend, mms or normal.
 */
public class ShareListInfo implements Serializable {
    public List<ShareListItem> shareListInfo;

    public static class ShareListItem implements Serializable {
        public String key;
        public String content;
        public String shareUrl;
        public String title;
        /** Key of the item's thumbnail in the bitmap bundle handed to ShareListHelper. */
        public String shareBmpKey;
        public String miniProgramUserName;
        public String miniProgramPath;
        public String miniProgramType;
    }
}
