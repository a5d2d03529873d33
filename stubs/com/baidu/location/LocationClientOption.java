package com.baidu.location;

/**
 * Plain stand-in for Baidu's location SDK (which can't be had here): how a LocationClient looks for
 * the device's position.
 */
public class LocationClientOption {

    boolean openGps;
    int scanSpan;

    /** Whether the GPS provider may be used. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** The stand-in has one coordinate system (GPS), so there is nothing to choose. */
    public void setCoorType(String coorType) {
    }

    /** The product name only labels Baidu's statistics, which the stand-in has none of. */
    public void setProdName(String prodName) {
    }

    /** Milliseconds between fixes; under 1000 means one fix per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
