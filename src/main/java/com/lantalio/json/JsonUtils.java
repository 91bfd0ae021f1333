/*
 * Static wrappers that pass straight to fastjson's JSON to serialize an object, or to parse a
 * string into one object or a typed list.
 */
package com.lantalio.json;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonUtils {

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
