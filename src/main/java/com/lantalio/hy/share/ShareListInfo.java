/*
 * Serializable container for a list of per-channel share entries; each entry is keyed by
 * channelKey and carries one group of fields for a mini-program card and one for a plain web page.
 */
package com.lantalio.hy.share;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分享信息实体类
 */

public class ShareListInfo implements Serializable {
    /**
     * Starts as an empty list, so a new instance never holds null here.
     */
    public ArrayList<ShareListItem> shareListItems = new ArrayList<>();

    public static class ShareListItem implements Serializable {
        public String channelKey;

        // 小程序相关参数
        public String miniProgramWebPageUrl;
        public String miniProgramUserName;
        public String miniProgramPath;
        public String miniProgramImageUrl;
        public String miniProgramTitle;
        public String miniProgramMsg;
        /**
         * Defaults to the string form used by ShareContent.MINIPROGRAMTYPE; sendMiniProgram needs
         * the int form, where 0 means release.
         */
        public String miniProgramType = "release";

        //小m-外链-H5数据
        public String shareWebPageUrl;
        public String shareWebPageImgUrl;
        public String shareWebPageTitle;
        public String shareWebPageMsg;

    }
}
