/*
 * Serializable wrapper that holds the module list it is given.
 */
package com.lantalio.upgrader.model;

import java.io.Serializable;
import java.util.List;

public class MgParam implements Serializable {
    public List<MInfo> mlist;

    public MgParam(List<MInfo> mlist) {
        this.mlist = mlist;
    }
}
