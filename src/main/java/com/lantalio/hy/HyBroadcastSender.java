/*
 * Builds a JSON payload through chained put calls and hands it to sendAll on the bridge of a
 * project looked up by a fixed id when the class loads, under a fixed event name.
 */
package com.lantalio.hy;

import com.alibaba.fastjson.JSONObject;

public class HyBroadcastSender {

    public static class ShareBroadcastSender {

        private static final Project project = ProjectManager.getInstance().getProject("nb_imall");

        private JSONObject data;

        private ShareBroadcastSender() {
            data = new JSONObject();
        }

        public static ShareBroadcastSender newBroadcast() {
            return new ShareBroadcastSender();
        }

        public ShareBroadcastSender put(String key, Object value) {
            data.put(key, value);
            return this;
        }

        public void send() {
            project.getBridge().sendAll(project, "insur.onNotificationSurveyAIShare", data);
        }
    }
}
