/*
 * Parses one terminal's settings change, identified by tid, carrying a new alias, a new icon
 * number, or both.
 */
package com.calvilia.qiji.services.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 终端设置变更。键缺失时字段为null，表示不变
 */
public class S6 {

    @SerializedName("tid")
    @Expose
    private String tid;

    @SerializedName("alias")
    @Expose
    private String alias;

    /**
     * An Integer rather than an int, so an absent key stays null and can be told apart from icon
     * 0.
     */
    @SerializedName("terminal_icon")
    @Expose
    private Integer terminalIcon;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Integer getTerminalIcon() {
        return terminalIcon;
    }

    public void setTerminalIcon(Integer terminalIcon) {
        this.terminalIcon = terminalIcon;
    }
}
