/*
 * Parses the unread alert count for one terminal, keyed by tid. The count is an int, so a missing
 * "ter_unread" key reads as 0 rather than null.
 */
package com.calvilia.qiji.services.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 终端未读告警数
 */
public class S8 {

    @SerializedName("tid")
    @Expose
    private String tid;

    @SerializedName("ter_unread")
    @Expose
    private int terUnread;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public int getTerUnread() {
        return terUnread;
    }

    public void setTerUnread(int terUnread) {
        this.terUnread = terUnread;
    }
}
