package com.lantalio.atom.share.comm.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The custom share of a page: the channels to offer, each with its own card, and the card used
 * where a channel brings none.
 */
public class CustomShareListInfo implements Serializable {
    /** Empty when a share brings only defaultDatas: then every installed channel is offered. */
    public ArrayList<CustomShareListItem> customShareListItems = new ArrayList<CustomShareListItem>();
    public String shareHead;
    public String shareImgUrl;
    public String shareContent;
    public String fromBizPage;
    public CustomShareListItem defaultDatas;

    public static class CustomShareListItem implements Serializable {
        public String channelKey;
        public String shareCardTitle;
        public String shareCardMsg;
        public String shareCardimgUrl;
        public String shareCardUrl;
        public String shareMiniProgramUserName;
        public String shareMiniProgramPath;
        public String miniProgramType;
        /** "original" sends the card thumbnail uncompressed (OneChannelHelper's share style). */
        public String imgCompress;
        public boolean isBitmap;
    }
}
