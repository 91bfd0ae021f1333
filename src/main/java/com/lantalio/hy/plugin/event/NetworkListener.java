package com.lantalio.hy.plugin.event;

import android.content.Context;

/**
 * Tells pages about network changes.
 * Placeholder (issue 4) so that HyInit and the present plugins compile; listening is issue 5's.
 */
public class NetworkListener {

    public void register(Context context) {
    }
}
