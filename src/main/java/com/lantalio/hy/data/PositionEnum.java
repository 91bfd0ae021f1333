package com.lantalio.hy.data;

/**
 * The keys of a position answered to a page (as in the W3C Geolocation API).
 */
public enum PositionEnum {
    ALTITUDEACCURACY("altitudeAccuracy"),
    HEADING("heading"),
    VELOCITY("velocity"),
    TIMESTAPS("timestamp"),
    LATITUDE("latitude"),
    LONGITUDE("longitude"),
    ALTITUDE("altitude"),
    ACCURACY("accuracy"),
    SPEED("speed");

    private final String name;

    PositionEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
