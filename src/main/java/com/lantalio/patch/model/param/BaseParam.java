package com.lantalio.patch.model.param;

import java.io.Serializable;

/** The base of request params, which are sent as JSON. */
public class BaseParam implements Serializable {
    private static final long serialVersionUID = 1L;
}
