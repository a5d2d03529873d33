/*
 * Treats the user table as holding a single row: save replaces whatever is stored, and load reads
 * it back.
 */
package com.calvilia.qiji.db.dao;

import android.content.Context;

import com.calvilia.qiji.db.DatabaseDao;
import com.calvilia.qiji.db.entity.UserEntity;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class UserDao extends DatabaseDao<UserEntity, String> {

    public UserDao(Context context) {
        super(context);
    }

    /**
     * 保存用户信息到数据库
     */
    public void save(UserEntity user) {
        try {
            // Clears every row before writing, outside a transaction, so an error after the delete
            // leaves the table empty.
            DeleteBuilder<UserEntity, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();

            dao.createOrUpdate(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从数据库加载用户信息
     */
    public UserEntity load() {
        UserEntity user = null;
        try {
            QueryBuilder<UserEntity, String> queryBuilder = dao.queryBuilder();
            // Returns the first row, or null when the table is empty or the query fails.
            user = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }
}
