/*
 * Holds the short-link service's answer: a status code in bstatus and the shortened link in data.
 */
package com.lantalio.atom.share.comm.model;

/**
 * Answer of the short-link service p_convertLongUrlToShort.
 */
public class ConvertUrlResult {
    public BStatus bstatus;
    public Data data;

    public static class BStatus {
        public int code;
    }

    public static class Data {
        public String shortUrl;
    }
}
