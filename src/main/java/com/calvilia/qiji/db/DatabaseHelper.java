/*
 * ORMLite SQLite helper for the database "qiji.db" at version 1. On first open it creates the
 * terminal, user and geocode tables. When the version number rises it drops all three and creates
 * them again, so every cached row is discarded.
 */
package com.calvilia.qiji.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calvilia.qiji.db.entity.GeocodeEntity;
import com.calvilia.qiji.db.entity.TerminalEntity;
import com.calvilia.qiji.db.entity.UserEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库帮助类，由OpenHelperManager创建
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "qiji.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * This one array drives both creation and dropping, so a table added here is handled by both
     * paths.
     */
    private static final Class<?>[] TABLES = {TerminalEntity.class, UserEntity.class, GeocodeEntity.class};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // SQLException is checked, so it is wrapped; the database open then fails rather than
            // continuing without the table.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // 缓存数据可以从服务器重新获取，升级时重建表
        try {
            for (Class<?> table : TABLES) {
                // The true argument ignores drop errors, so a table absent from the old database
                // doesn't stop the rebuild.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // The tables are recreated only after all of them were dropped.
        onCreate(database, connectionSource);
    }
}
