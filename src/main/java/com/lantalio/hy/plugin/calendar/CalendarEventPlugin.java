/*
 * Answers calendar.addEvent by building an ACTION_INSERT intent on the events URI and starting it
 * from the calling web view's context. Success is reported as soon as the activity is started, not
 * when the user saves the event.
 */
package com.lantalio.hy.plugin.calendar;

import android.content.Intent;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

/**
 * Opens the calendar's new event with the page's title, startTime and endTime (ms), description
 * and location, for the user to save.
 */
public class CalendarEventPlugin implements HyPlugin {

    @Override
    @PluginAnnotation(name = "calendar.addEvent")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        JSONObject data = response.getContextParam().data;
        String title = data.getString("title");
        // title and startTime are required. endTime, description and location are optional.
        if (TextUtils.isEmpty(title) || !data.containsKey("startTime")) {
            response.error(10004, "参数错误", null);
            return;
        }
        long start = data.getLongValue("startTime");
        // Without endTime, the event ends when it starts. For example, startTime 1000 with no
        // endTime gives begin 1000 and end 1000. A missing description or location goes in as a
        // null extra.
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, data.containsKey("endTime") ? data.getLongValue("endTime") : start)
                .putExtra(CalendarContract.Events.DESCRIPTION, data.getString("description"))
                .putExtra(CalendarContract.Events.EVENT_LOCATION, data.getString("location"));
        response.getContextParam().hyView.getContext().startActivity(intent);
        // The success answer carries null data.
        response.success(null);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
