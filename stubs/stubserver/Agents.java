// Stand-in data: the agents of the stand-in call centre, read from stubs/data/agents.json (or the
// file named by system property stub.agents), each in the shape of the app's agent config
// (NBCcGetAgentInfoResult.AgentInfoData); and the callers it knows, from stubs/data/callers.json,
// each in the shape of the app's caller info (NBCcGetCidResult.CidData) with its phone number.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Agents {
    private static JSONArray agents;
    private static JSONArray callers;

    public static synchronized JSONObject get(String agentId) {
        if (agents == null) {
            agents = load(System.getProperty("stub.agents", "stubs/data/agents.json"));
        }
        return find(agents, "agentId", agentId);
    }

    public static synchronized JSONObject caller(String phone) {
        if (callers == null) {
            callers = load("stubs/data/callers.json");
        }
        return find(callers, "phone", phone);
    }

    private static JSONArray load(String file) {
        try {
            return JSON.parseArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("data file: " + e.getMessage(), e);
        }
    }

    private static JSONObject find(JSONArray entries, String key, String value) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.getJSONObject(i).getString(key).equals(value)) {
                return entries.getJSONObject(i);
            }
        }
        return null;
    }
}
