// Stand-in for the Baidu location SDK's client options (not served): the mode picks the providers
// (see LocationClient); fixes keep the platform's coordinates, whatever type is asked.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving
    }

    LocationMode mode = LocationMode.Hight_Accuracy;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setCoorType(String coorType) {
    }
}
