/*
 * Names the audio output routes, each with the integer that toInt returns for it.
 */
package com.ctrip.cti.agent.sdk.eunm;

public enum MediaRoute {
    LOUDSPEAKER(1), // speaker
    EARPHONE(2), // earphone
    BLUETOOTH(4); // bluetooth headset

    private int route;

    private MediaRoute(int route) {
        this.route = route;
    }

    public int toInt() {
        return route;
    }
}
