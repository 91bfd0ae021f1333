package com.lantalio.atom.share.comm.model;

import java.io.Serializable;
import java.util.List;

/**
 * A promotion share: header, banner and tail around the channel grid, and the card it sends.
 */
public class PromotionShareInfo implements Serializable {
    public String shareHead;
    public String shareTail;
    public String shareImgUrl;
    public String shareContent;
    public String shareCardimgUrl;
    public String shareCardUrl;
    public String shareCardTitle;
    public String shareCardMsg;
    public String shareMiniProgramUserName;
    public String shareMiniProgramPath;
    public String miniProgramType;
    /** Channel numbers 0-9 of ChannelPromoShareFragment. */
    public List<String> key;
}
