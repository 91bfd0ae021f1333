package com.lantalio.framework.suggestion;

import java.io.Serializable;

/** A city in the suggestion list. */
public class SimpleCity implements Serializable {

    private static final long serialVersionUID = 1L;

    public String cityName;
}
