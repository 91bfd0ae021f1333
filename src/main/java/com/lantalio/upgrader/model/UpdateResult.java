/*
 * Holds the upgrade server's parsed check response: a status code that Checker treats as success
 * only when 0, an error message, and an UpgradeInfo payload with the new build's full and patch
 * URLs and the MD5 the final package must match.
 */
package com.lantalio.upgrader.model;

import com.lantalio.tools.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateResult implements Serializable {
    /**
     * Defaults to -1, so a parsed object that never sets status is reported by Checker as a
     * failure.
     */
    public int status = -1;
    public String message = null;
    public UpgradeInfo data;

    public static class UpgradeInfo implements Serializable{
        private static final long serialVersionUID = 1L;
        public int upgradeFlag;
        
        public boolean force;
        /**
         * 版本url
         */
        public String upgradeUrl;
        public String upgradeNote;
        public String patchUrl;
        public String nversion;
        public String md5;
        
        /**
         * Each of these setters keeps only the first list element and leaves its field unchanged
         * when the list is empty.
         */
        public void setUpgradeAddress(ArrayList<String> urls){
            if(!ArrayUtils.isEmpty(urls)){
                this.upgradeUrl = urls.get(0);
            }
        }
        
        public void setUpgradeMD5(ArrayList<String> md5s){
            if(!ArrayUtils.isEmpty(md5s)){
                this.md5 = md5s.get(0);
            }
        }
        
        public void setPatchUpgradeAddress(ArrayList<String> urls){
            if(!ArrayUtils.isEmpty(urls)){
                this.patchUrl = urls.get(0);
            }
        }
    }

}
