/*
 * Gson maps a terminal status payload whose numeric fields are boxed Integers, so a key missing
 * from the JSON reads as null rather than 0, and callers must check before unboxing.
 */
package com.calvilia.qiji.services.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class S5 {

    @SerializedName("tid")
    @Expose
    private String tid;

    /**
     * Unboxing a null result from any of these getters, for example into an int, throws
     * NullPointerException.
     */
    @SerializedName("charge_status")
    @Expose
    private Integer chargeStatus;

    @SerializedName("acc_lock")
    @Expose
    private Integer accLock;

    @SerializedName("engine_lock")
    @Expose
    private Integer engineLock;

    @SerializedName("terminal_status")
    @Expose
    private Integer terminalStatus;

    @SerializedName("pbat")
    @Expose
    private Integer pbat;

    /**
     * Kept as plain text; this class does not parse or compare it.
     */
    @SerializedName("soft_version")
    @Expose
    private String softVersion;

    /**
     * Numeric here, whereas S9 maps the same "temperature" key as a String.
     */
    @SerializedName("temperature")
    @Expose
    private Integer temperature;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public Integer getChargeStatus() {
        return chargeStatus;
    }

    public void setChargeStatus(Integer chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public Integer getAccLock() {
        return accLock;
    }

    public void setAccLock(Integer accLock) {
        this.accLock = accLock;
    }

    public Integer getEngineLock() {
        return engineLock;
    }

    public void setEngineLock(Integer engineLock) {
        this.engineLock = engineLock;
    }

    public Integer getTerminalStatus() {
        return terminalStatus;
    }

    public void setTerminalStatus(Integer terminalStatus) {
        this.terminalStatus = terminalStatus;
    }

    public Integer getPbat() {
        return pbat;
    }

    public void setPbat(Integer pbat) {
        this.pbat = pbat;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }
}
