package com.lantalio.patch.task;

import com.lantalio.libtask.CrossConductor;
import com.lantalio.libtask.TaskCallback;

/** The conductor of the app's own service requests: an HTTP request like CrossConductor's. */
public class PatchNetHttpConductor extends CrossConductor {

    public PatchNetHttpConductor(TaskCallback... callbacks) {
        super(callbacks);
    }
}
