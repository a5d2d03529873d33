/*
 * Cached address for a point whose latitude and longitude are stored as int degrees times 10000,
 * e.g. 39.9123 degrees is kept as 399123. Only latitude is indexed, so lookups narrow by latitude
 * first.
 */
package com.calvilia.qiji.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 地址缓存，经纬度为度数×10000取整
 */
@DatabaseTable
public class GeocodeEntity {
    /**
     * Assigned by the database on insert; no accessor exposes it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(index = true)
    private int latitude;           // 纬度×10000
    @DatabaseField
    private int longitude;          // 经度×10000
    @DatabaseField
    private String address;         // 地址

    public GeocodeEntity() {
    }

    public int getLatitude() {
        return latitude;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    public int getLongitude() {
        return longitude;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
