/*
 * Holds the one field parsed from the "nickname" key; callers test it for null before applying it.
 */
package com.calvilia.qiji.services.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 用户昵称变更。键缺失时为null，表示不变
 */
public class S7 {

    @SerializedName("nickname")
    @Expose
    private String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
