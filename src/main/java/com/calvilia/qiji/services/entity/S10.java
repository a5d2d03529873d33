/*
 * Gson maps a push payload holding a terminal id, an engine lock value and a status; missing keys
 * leave the ints at 0 and tid at null, so a real 0 and an absent key look the same.
 */
package com.calvilia.qiji.services.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class S10 {
    @SerializedName("tid")
    @Expose
    private String tid;

    @SerializedName("engine_lock")
    @Expose
    private int engineLock;

    @SerializedName("status")
    @Expose
    private int status;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public int getEngineLock() {
        return engineLock;
    }

    public void setEngineLock(int engineLock) {
        this.engineLock = engineLock;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
