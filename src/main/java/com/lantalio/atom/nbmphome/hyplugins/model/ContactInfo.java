/*
 * Carries a contact's name and a map from phone label to phone number, filled through the nested
 * Builder, which sets up one instance and hands it back from build().
 */
package com.lantalio.atom.nbmphome.hyplugins.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 联系人信息实体
 */
public class ContactInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String TAG = "ContactInfo";

    /**
     * 联系人姓名
     */
    public String name;

    /**
     * 联系人电话信息 “电话标签”:"电话号码" 结构
     */
    public Map<String, String> phone = new HashMap<String, String>();

    /**
     * Private, so instances come only from Builder.
     */
    private ContactInfo() {
    };

    /**
     * Map put, so adding the same label twice keeps only the last number.
     */
    public void addPhone(String key, String val) {
        phone.put(key, val);
    }

    /**
     * ContactInfo建造器
     */
    public static class Builder {
        private ContactInfo contactInfo = new ContactInfo();

        public Builder setName(String name) {
            contactInfo.name = name;
            return Builder.this;
        }

        public Builder addPhone(String key, String val) {
            contactInfo.phone.put(key, val);
            return Builder.this;
        }

        /**
         * Returns the same instance on every call, so later Builder calls still change a contact
         * already handed out.
         */
        public ContactInfo build() {
            return contactInfo;
        }
    }
}
