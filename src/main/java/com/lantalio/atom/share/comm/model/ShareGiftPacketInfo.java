package com.lantalio.atom.share.comm.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The big gift packet shown before sharing, and the card that its share button sends.
 */
public class ShareGiftPacketInfo {
    public String title;
    public String titleFontAndroid;
    @JSONField(alternateNames = {"detail"})
    public String newDetail;
    public String detailFontAndroid;
    public String amount;
    public String amountSign;
    public String amountTip;
    public String shareActionTxt;
    public String cancelActionTxt;
    public String sharedTitle;
    public String sharedMsg;
    public String sharedImgUrl;
    public String sharedUrl;
}
