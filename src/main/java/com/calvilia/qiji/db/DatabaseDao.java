/*
 * Base for the app's ORMLite DAOs: the constructor takes the shared DatabaseHelper from
 * OpenHelperManager, reads the entity class from the subclass's generic declaration, and opens a
 * Dao that subclasses use through the protected dao field.
 */
package com.calvilia.qiji.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;

/**
 * 数据库层操作DAO基类
 *
 * @param <T> 表对应的Bean类
 * @param <I> 主键类型
 */
public class DatabaseDao<T, I> {
    protected DatabaseHelper databaseHelper;
    protected Context context;
    private Class<T> entityClass;
    protected Dao<T, I> dao;

    protected DatabaseDao(Context context) {
        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        // 获取传入的泛型T，即表对应的实体类
        Type genericSuperclass = getClass().getGenericSuperclass();
        // Needs a direct subclass with concrete type arguments; for example, GeocodeDao gives
        // GeocodeEntity.
        entityClass = (Class<T>) ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0];
        try {
            dao = databaseHelper.getDao(entityClass);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        this.context = context;
    }
}
