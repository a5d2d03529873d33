/*
 * Stores geocode rows and finds one by coordinates matched as integers scaled by 10000.
 */
package com.calvilia.qiji.db.dao;

import android.content.Context;

import com.calvilia.qiji.db.DatabaseDao;
import com.calvilia.qiji.db.entity.GeocodeEntity;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class GeocodeDao extends DatabaseDao<GeocodeEntity, Integer> {

    public GeocodeDao(Context context) {
        super(context);
    }

    public void create(GeocodeEntity geocode) {
        try {
            dao.create(geocode);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public GeocodeEntity find(double latitude, double longitude) {
        GeocodeEntity geocode = null;
        try {
            QueryBuilder<GeocodeEntity, Integer> queryBuilder = dao.queryBuilder();
            // The int cast truncates toward zero, so latitude 31.23456789 looks up 312345 and
            // longitude -121.47009 looks up -1214700; only rows holding those scaled values match.
            queryBuilder.where().eq("latitude", (int) (latitude * 10000)).and().eq("longitude", (int) (longitude * 10000));
            geocode = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null when no row matches or the query fails.
        return geocode;
    }
}
