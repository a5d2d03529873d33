/*
 * Database row for the user: the fields of a cache User plus tid, the selected terminal. The
 * fields are filled by the constructor or by ORMLite, and the class offers only getters.
 */
package com.calvilia.qiji.db.entity;

import com.calvilia.qiji.cache.entity.User;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户信息，只保存一行
 */
@DatabaseTable
public class UserEntity {
    /**
     * Account is the primary key, so rows are identified by account and a user with another
     * account is a different row.
     */
    @DatabaseField(id = true)
    private String account;         // 登录账号
    @DatabaseField
    private String password;        // 密码
    @DatabaseField
    private String mobile;          // 手机号
    @DatabaseField
    private String uid;             // 用户id
    @DatabaseField
    private String nickName;        // 昵称
    @DatabaseField
    private String tid;             // 当前被选中的终端

    public UserEntity() {
    }

    /**
     * Copies the User's values as they stand, so fields it left as "" are stored as "" rather than
     * null.
     */
    public UserEntity(User user, String tid) {
        this.account = user.getAccount();
        this.password = user.getPassword();
        this.mobile = user.getMobile();
        this.uid = user.getUid();
        this.nickName = user.getNickName();
        this.tid = tid;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTid() {
        return tid;
    }
}
