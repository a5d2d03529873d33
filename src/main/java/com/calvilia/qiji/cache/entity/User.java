/*
 * In-memory copy of the saved user. All five string fields start as "", and building from a
 * UserEntity turns its nulls into "", so the getters return null only after a setter was given
 * null. clone makes a field-by-field copy; because the fields are immutable Strings, changing the
 * copy never changes the original.
 */
package com.calvilia.qiji.cache.entity;

import com.calvilia.qiji.db.entity.UserEntity;

/**
 * 缓存的用户信息。未保存过用户时账号和密码为空字符串
 */
public class User implements Cloneable {
    private String account = "";
    private String password = "";
    private String mobile = "";
    private String uid = "";
    private String nickName = "";

    public User() {
    }

    public User(UserEntity entity) {
        account = valueOf(entity.getAccount());
        password = valueOf(entity.getPassword());
        mobile = valueOf(entity.getMobile());
        uid = valueOf(entity.getUid());
        nickName = valueOf(entity.getNickName());
    }

    /**
     * Maps a null database column to "", e.g. a row with no nickname gives nickName "".
     */
    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public User clone() {
        try {
            return (User) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone cannot throw here; AssertionError
            // marks that branch as unreachable.
            throw new AssertionError(e);
        }
    }
}
