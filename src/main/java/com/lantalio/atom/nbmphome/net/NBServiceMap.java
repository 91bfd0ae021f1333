/*
 * Maps each call-center or agent service to its URL path, the result class expected for its
 * response, and the conductor type that runs it. NetworkManager builds the full address by putting
 * the scheme and host from EnvUtils in front of the path.
 */
package com.lantalio.atom.nbmphome.net;

import com.lantalio.atom.nbmphome.net.model.result.NBBaseResult;
import com.lantalio.atom.nbmphome.net.model.result.NBCcActionResult;
import com.lantalio.atom.nbmphome.net.model.result.NBCcGetAgentInfoResult;
import com.lantalio.atom.nbmphome.net.model.result.NBCcGetCidResult;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.patch.task.PatchNetHttpConductor;

public enum NBServiceMap {
    NB_CC_ACTION("/callcenter/api/ccAction", NBCcActionResult.class),
    NB_CC_GET_CID("/callcenter/api/callin", NBCcGetCidResult.class),
    NB_CC_GET_AGENT_INFO("/callcenter/api/ccCheckin", NBCcGetAgentInfoResult.class),
    NB_BEHAVIOR("/iagent/behavior", NBBaseResult.class),
    NB_CALL_HANG_UP("/iagent/api/callHandUp", NBBaseResult.class),
    NB_CALL_RECORD_UPLOAD("/iagent/api/recordUpload", NBBaseResult.class),
    NB_NATIVE_LOG("/callcenter/nativeLog", NBBaseResult.class),
    NB_DUMP_INFO("/callcenter/api/uploadDumpInfo", NBBaseResult.class);


    private final Class<? extends NBBaseResult> mResultClazz;
    private final Class<? extends AbsConductor> mTaskType;
    /**
     * Path only, starting with a slash; for NB_BEHAVIOR the request goes to getSchemeHead() +
     * getHost() + "/iagent/behavior".
     */
    private final String mUrl;


    /**
     * Every constant uses this constructor, so each one runs on PatchNetHttpConductor.
     */
    NBServiceMap(String url, Class<? extends NBBaseResult> resultClzz) {
        this(url, resultClzz, PatchNetHttpConductor.class);
    }

    NBServiceMap(String url, Class<? extends NBBaseResult> resultClzz, Class<? extends AbsConductor> taskType) {
        mUrl = url;
        mResultClazz = resultClzz;
        mTaskType = taskType;
    }

    public Class<? extends NBBaseResult> getResultClazz() {
        return mResultClazz;
    }

    public Class<? extends AbsConductor> getTaskType() {
        return mTaskType;
    }

    public String getUrl() {
        return mUrl;
    }

}
