/*
 * Gson maps a fuller position-and-status record: location, speed, altitude, heading, battery, lock
 * and charge values, plus temperature. JSON coordinates arrive as whole numbers in rawX and rawY.
 * The unannotated double longitude and latitude stay 0 until set and drive getPoint and
 * isAvailablePoint. Those double fields share their names with the serialized names of rawX and
 * rawY, so parsing relies on a Gson that skips fields without @Expose.
 */
package com.calvilia.qiji.services.entity;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class S9 {

    @SerializedName("tid")
    @Expose
    private String tid;

    /**
     * A long field, so a fractional JSON value makes parsing fail rather than being truncated.
     */
    @SerializedName("longitude")
    @Expose
    private long rawX;

    @SerializedName("latitude")
    @Expose
    private long rawY;

    @SerializedName("address")
    @Expose
    private String address;

    @SerializedName("alert_time")
    @Expose
    private long locateTime;

    @SerializedName("locate_error")
    @Expose
    private int locateError;

    @SerializedName("speed")
    @Expose
    private float speed;

    @SerializedName("altitude")
    @Expose
    private float altitude;

    @SerializedName("degree")
    @Expose
    private float degree;

    @SerializedName("pbat")
    @Expose
    private int pbat;

    @SerializedName("acc_lock")
    @Expose
    private int accLock;

    @SerializedName("engine_lock")
    @Expose
    private int engineLock;

    @SerializedName("charge_status")
    @Expose
    private int chargeStatus;

    /**
     * Kept as a String, so Gson's string handling accepts both quoted and numeric JSON values, and
     * this class converts nothing.
     */
    @SerializedName("temperature")
    @Expose
    private String temperature;

    private double longitude = 0;
    private double latitude =  0;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public long getRawX() {
        return rawX;
    }

    public void setRawX(long rawX) {
        this.rawX = rawX;
    }

    public long getRawY() {
        return rawY;
    }

    public void setRawY(long rawY) {
        this.rawY = rawY;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returned as received, without the times-1000 scaling that S3 applies.
     */
    public long getLocateTime() {
        return locateTime;
    }

    public void setLocateTime(long locateTime) {
        this.locateTime = locateTime;
    }

    public int getLocateError() {
        return locateError;
    }

    public void setLocateError(int locateError) {
        this.locateError = locateError;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public int getPbat() {
        return pbat;
    }

    public void setPbat(int pbat) {
        this.pbat = pbat;
    }

    public int getAccLock() {
        return accLock;
    }

    public void setAccLock(int accLock) {
        this.accLock = accLock;
    }

    public int getEngineLock() {
        return engineLock;
    }

    public void setEngineLock(int engineLock) {
        this.engineLock = engineLock;
    }

    public int getChargeStatus() {
        return chargeStatus;
    }

    public void setChargeStatus(int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Builds a LatLng from the double fields, latitude first, so an unset record yields 0,0.
     */
    public LatLng getPoint() {
        return new LatLng(latitude, longitude);
    }

    /**
     * False only when both coordinates are within 0.00001 of zero, such as 0 and 0.000005; any
     * larger value on either axis makes it true.
     */
    public boolean isAvailablePoint() {
        return Math.abs(latitude) > 0.00001 || Math.abs(longitude) > 0.00001;
    }
}
