/*
 * String constants for the hybrid layer: host names for the main site and for a partner's test and
 * production sites, plus prefixes that mark hybrid image references and local image identifiers.
 */
package com.lantalio.hy.data;

public class HyConstent {

    /**
     * 主站域名
     */
    public static final String QUNAR_DOMAIN = "travel.example";

    /**
     * 合作方测试域名
     */
    public static final String CTRIPCORP_DOMAIN = "qa.nt.partnercorp.example";

    /**
     * 合作方正式域名
     */
    public static final String CTRIP_DOMAIN = "partner.example";

    /**
     * HyImg标示旧的
     */
    public static final String HY_IMG_IDENTIFITION_OLD = "hylocalresource:";

    /**
     * HyImg标示 新的
     */
    public static final String  HY_IMG_IDENTIFITION_NEW = "//imghy";


    /**
     * 本地图片的标识符
     */
    public static final String HY_IMG_IDENTIFIER = "hy_img_identifier:";
}
