package com.calvilia.qiji.db.dao;

import android.content.Context;

import com.calvilia.qiji.db.DatabaseDao;
import com.calvilia.qiji.db.entity.TerminalEntity;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

public class TerminalDao extends DatabaseDao<TerminalEntity, String> {

    public TerminalDao(Context context) {
        super(context);
    }

    /**
     * 保存终端到数据库
     */
    public void save(List<TerminalEntity> terminals) {
        // Replaces the whole table with the given list. The delete and the inserts run with
        // auto-commit off, so they are committed together, or rolled back together when one
        // fails. An empty list leaves the table empty.
        AndroidDatabaseConnection connection = new AndroidDatabaseConnection(databaseHelper.getWritableDatabase(), true);
        try {
            dao.setAutoCommit(connection, false);

            DeleteBuilder<TerminalEntity, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();

            for (TerminalEntity terminal : terminals) {
                dao.createOrUpdate(terminal);
            }

            // Commit comes before auto-commit is switched back on.
            dao.commit(connection);
            dao.setAutoCommit(connection, true);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                // Ends the transaction unsuccessfully, which also leaves auto-commit on again.
                dao.rollBack(connection);
            } catch (SQLException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * 从数据库加载终端
     */
    public List<TerminalEntity> load() {
        List<TerminalEntity> terminals = null;
        try {
            // Empty list when the table has no rows; null only when the query fails.
            terminals = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return terminals;
    }
}
