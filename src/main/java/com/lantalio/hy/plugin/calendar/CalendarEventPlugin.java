package com.lantalio.hy.plugin.calendar;

import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;

/**
 * Placeholder (issue 4) so that HyInit and the present plugins compile; this plugin's handlers are
 * issue 5's. It names none yet, so no page call reaches it.
 */
public class CalendarEventPlugin implements HyPlugin {

    @Override
    public void receiveJsMsg(JSResponse response, String handlerName) {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestory() {
    }
}
