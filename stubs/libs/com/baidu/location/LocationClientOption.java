// Stand-in for Baidu location LocationClientOption: the settings a LocationClient locates with.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress;
    boolean openGps;

    public LocationClientOption() {
    }

    public LocationClientOption(LocationClientOption other) {
        locationMode = other.locationMode;
        coorType = other.coorType;
        scanSpan = other.scanSpan;
        isNeedAddress = other.isNeedAddress;
        openGps = other.openGps;
    }

    /** Hight_Accuracy: GPS and network; Battery_Saving: network only; Device_Sensors: GPS only. */
    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    /** Recorded only: the stand-in reports no coordinates, just the address. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Under 1000 ms: one location per start(); from 1000 ms: a location every scanSpan ms or so. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** Without it, GPS is not used even in Hight_Accuracy or Device_Sensors mode. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
