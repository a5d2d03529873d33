/*
 * Holds the alert inquiry response: a list under "res" of Res entries, each pairing a tid with the
 * AlertPoint list read from "notification". An AlertPoint keeps the raw integer position from the
 * wire. Next to it are longitude and latitude fields that carry no @Expose and stay 0 until set.
 * getPoint and isAvailablePoint read only those double fields, never rawX or rawY.
 */
package com.calvilia.qiji.net.result;

import com.baidu.mapapi.model.LatLng;
import com.calvilia.qiji.net.HttpResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlertInquiryResult extends HttpResult {

    @Expose
    @SerializedName("res")
    private List<Res> res;

    public List<Res> getRes() {
        return res;
    }

    public void setRes(List<Res> res) {
        this.res = res;
    }

    public static class Res {

        @Expose
        @SerializedName("tid")
        private String tid;

        /**
         * The JSON key is "notification", while the field is named alertPoints.
         */
        @Expose
        @SerializedName("notification")
        private List<AlertPoint> alertPoints;

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public List<AlertPoint> getAlertPoints() {
            return alertPoints;
        }

        public void setAlertPoints(List<AlertPoint> alertPoints) {
            this.alertPoints = alertPoints;
        }

    }

    public static class AlertPoint {

        /**
         * Raw integer read from the "longitude" key. getPoint ignores it and uses the double
         * longitude field instead.
         */
        @Expose
        @SerializedName("longitude")
        private long rawX;

        @Expose
        @SerializedName("latitude")
        private long rawY;

        @Expose
        @SerializedName("address")
        private String address;

        /**
         * Read from "alert_time" under the name locateTime.
         */
        @Expose
        @SerializedName("alert_time")
        private long locateTime;

        @Expose
        @SerializedName("speed")
        private float speed;

        @Expose
        @SerializedName("degree")
        private float degree;

        @Expose
        @SerializedName("category")
        private int category;

        @Expose
        @SerializedName("pbat")
        private int pbat;

        /**
         * Not exposed and initialised to 0, so getPoint gives (0, 0) and isAvailablePoint gives
         * false until setLatitude or setLongitude stores a value.
         */
        private double longitude = 0;
        private double latitude = 0;

        private boolean used;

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
         * Returns the stored value times 1000, so setLocateTime(1500) followed by this call yields
         * 1500000. The setter does not scale.
         */
        public long getLocateTime() {
            return locateTime * 1000L;
        }

        public void setLocateTime(long locateTime) {
            this.locateTime = locateTime;
        }

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public float getDegree() {
            return degree;
        }

        public void setDegree(float degree) {
            this.degree = degree;
        }

        public int getCategory() {
            return category;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public int getPbat() {
            return pbat;
        }

        public void setPbat(int pbat) {
            this.pbat = pbat;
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

        public boolean isUsed() {
            return used;
        }

        public void setUsed(boolean used) {
            this.used = used;
        }

        /**
         * Builds a new LatLng on each call from the current latitude and longitude, with latitude
         * first.
         */
        public LatLng getPoint() {
            return new LatLng(latitude, longitude);
        }

        /**
         * True when the magnitude of either coordinate exceeds 0.00001. For example, latitude
         * 0.000005 with longitude 0 gives false, and latitude 0 with longitude 113.0 gives true.
         */
        public boolean isAvailablePoint() {
            return Math.abs(latitude) > 1E-5 || Math.abs(longitude) > 1E-5;
        }

    }

}
