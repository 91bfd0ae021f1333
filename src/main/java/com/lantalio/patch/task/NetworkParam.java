package com.lantalio.patch.task;

import com.lantalio.libtask.AbsConductor;

/** A request as a NetworkListener sees it: the conductor, with its result. */
public class NetworkParam {

    public final AbsConductor conductor;

    public NetworkParam(AbsConductor conductor) {
        this.conductor = conductor;
    }
}
