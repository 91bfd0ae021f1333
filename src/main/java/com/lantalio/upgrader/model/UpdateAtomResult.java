/*
 * Reply to a module update check: status is -1 and message is null until set, and data wraps the
 * module list.
 */
package com.lantalio.upgrader.model;

import java.io.Serializable;
import java.util.List;

public class UpdateAtomResult implements Serializable {
    public int status = -1;
    public String message = null;
    public AtomData data;

    public static class AtomData implements Serializable {
        public List<MInfo> mlist;
    }
}
