package com.lantalio.hy.res.model;

import com.alibaba.fastjson.JSONObject;

/**
 * An offline package (qp) of one hybrid id, at its version.
 */
public class HybridInfo {

    public String hybridId;

    public int version;

    public JSONObject toJsonObj() {
        JSONObject json = new JSONObject();
        json.put("hybridId", hybridId);
        json.put("version", version);
        return json;
    }
}
