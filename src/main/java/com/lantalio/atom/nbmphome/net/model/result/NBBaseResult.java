/*
 * Common response fields: server currentTime, message, a boolean ret and an int status, shared by
 * every result type.
 */
package com.lantalio.atom.nbmphome.net.model.result;

import java.io.Serializable;

public class NBBaseResult implements Serializable {
    private static final long serialVersionUID = 1l;

    public interface  NBBaseData extends Serializable {

    }

    public long currentTime;
    public String message;
    public boolean ret;
    public int status;
}
