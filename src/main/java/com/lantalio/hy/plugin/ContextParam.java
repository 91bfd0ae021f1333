package com.lantalio.hy.plugin;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.context.IHyWebView;

/**
 * One call from a page: the web view it came from, the handler it names, its data and its
 * callback id.
 */
public class ContextParam {

    public IHyWebView hyView;

    public JSONObject data;

    public String id;

    public String handlerName;
}
