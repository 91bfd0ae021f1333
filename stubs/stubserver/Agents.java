// Stand-in data: the agents of the stand-in call centre, read from stubs/data/agents.json (or the
// file named by system property stub.agents), each in the shape of the app's agent config
// (NBCcGetAgentInfoResult.AgentInfoData).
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

    public static synchronized JSONObject get(String agentId) {
        if (agents == null) {
            try {
                String file = System.getProperty("stub.agents", "stubs/data/agents.json");
                agents = JSON.parseArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("agents data file: " + e.getMessage(), e);
            }
        }
        for (int i = 0; i < agents.size(); i++) {
            if (agents.getJSONObject(i).getString("agentId").equals(agentId)) {
                return agents.getJSONObject(i);
            }
        }
        return null;
    }
}
