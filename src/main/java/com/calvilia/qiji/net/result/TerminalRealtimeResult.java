/*
 * Gson maps the realtime-position response onto this class and puts the terminal record found
 * under "res" into a nested Terminal whose fields mirror the JSON keys. The JSON longitude and
 * latitude land in the long fields rawX and rawY. The double longitude and latitude carry no
 * annotations and start at 0 until a caller sets them. Because those double fields share their
 * names with the serialized names of rawX and rawY, parsing needs a Gson that skips fields without
 * @Expose; otherwise Gson rejects the class for declaring the same JSON name twice.
 */
package com.calvilia.qiji.net.result;

import com.calvilia.qiji.net.HttpResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of the realtime-position response. The terminal record arrives under the "res" key.
 */
public class TerminalRealtimeResult extends HttpResult {
    /**
     * Stays null when the response has no "res" key, so callers of getTerminal must handle null.
     */
    @SerializedName("res")
    @Expose
    private Terminal terminal;

    public Terminal getTerminal() {
        return terminal;
    }

    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
    }

    /**
     * Keys missing from the JSON leave numeric fields at 0 and strings at null, so a real 0 cannot
     * be told apart from an absent value.
     */
    public static class Terminal {

        @SerializedName("tid")
        @Expose
        private String tid;

        /**
         * Held as a long, so a JSON longitude with a fractional part makes Gson parsing fail
         * instead of being rounded.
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

        /**
         * Returned exactly as received; unlike S3, the getter applies no scaling.
         */
        @SerializedName("alert_time")
        @Expose
        private long locateTime;

        @SerializedName("locate_error")
        @Expose
        private int locateError;

        @SerializedName("speed")
        @Expose
        private float speed;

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

        @SerializedName("alias")
        @Expose
        private String alias;

        @SerializedName("sn")
        @Expose
        private String sn;

        @SerializedName("terminal_status")
        @Expose
        private int terminalStatus;

        /**
         * Not filled by parsing: these keep 0 until setLongitude or setLatitude is called, so a
         * record nobody has set them on reads as 0,0.
         */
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

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public int getTerminalStatus() {
            return terminalStatus;
        }

        public void setTerminalStatus(int terminalStatus) {
            this.terminalStatus = terminalStatus;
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
    }
}
