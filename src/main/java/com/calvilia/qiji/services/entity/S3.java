/*
 * Gson maps a pushed position record onto S3, which also travels between Android components as a
 * Parcelable. JSON coordinates arrive as whole numbers in rawX and rawY. The unannotated double
 * longitude and latitude stay 0 until set and feed getPoint and isAvailablePoint. Their names
 * match the serialized names of rawX and rawY, so parsing needs a Gson that skips fields without
 * @Expose.
 */
package com.calvilia.qiji.services.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class S3 implements Parcelable {

    @SerializedName("tid")
    @Expose
    private String tid;

    @SerializedName("longitude")
    @Expose
    private long rawX;

    @SerializedName("latitude")
    @Expose
    private long rawY;

    @SerializedName("address")
    @Expose
    private String address;

    @SerializedName("alert_time")
    @Expose
    private long locateTime;

    @SerializedName("speed")
    @Expose
    private float speed;

    @SerializedName("degree")
    @Expose
    private float degree;

    @SerializedName("category")
    @Expose
    private int category;

    @SerializedName("pbat")
    @Expose
    private int pbat;

    @SerializedName("nid")
    @Expose
    private int nid;

    /**
     * The -1 initializer runs in the public no-arg constructor Gson uses, so -1 remains when
     * "ter_unread" is absent, while the other ints fall to 0.
     */
    @SerializedName("ter_unread")
    @Expose
    private int terUnread = -1;

    private double longitude = 0;
    private double latitude = 0;

    public S3() {
        super();
    }

    /**
     * Reads the thirteen fields in exactly the order writeToParcel writes them; a field added to
     * one method must go at the same position in the other.
     */
    private S3(Parcel in) {
        tid = in.readString();
        rawX = in.readLong();
        rawY = in.readLong();
        address = in.readString();
        locateTime = in.readLong();
        speed = in.readFloat();
        degree = in.readFloat();
        category = in.readInt();
        pbat = in.readInt();
        nid = in.readInt();
        terUnread = in.readInt();
        longitude = in.readDouble();
        latitude = in.readDouble();
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public long getRawX() {
        return rawX;
    }

    public void setRawX(long rawX) {
        this.rawX = rawX;
    }

    public long getRawY() {
        return rawY;
    }

    public void setRawY(long rawY) {
        this.rawY = rawY;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the stored value times 1000, so 1700 becomes 1700000, while the setter stores its
     * argument unscaled; a get after a set therefore does not return the same number.
     */
    public long getLocateTime() {
        return locateTime * 1000;
    }

    public void setLocateTime(long locateTime) {
        this.locateTime = locateTime;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getPbat() {
        return pbat;
    }

    public void setPbat(int pbat) {
        this.pbat = pbat;
    }

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getTerUnread() {
        return terUnread;
    }

    public void setTerUnread(int terUnread) {
        this.terUnread = terUnread;
    }

    /**
     * LatLng takes latitude first; a point that was never set comes out as 0,0.
     */
    public LatLng getPoint() {
        return new LatLng(latitude, longitude);
    }

    /**
     * True when either coordinate is more than 0.00001 from zero: lat 0 with lon 0.00002 passes,
     * while an unset 0,0 point fails.
     */
    public boolean isAvailablePoint() {
        return Math.abs(latitude) > 0.00001 || Math.abs(longitude) > 0.00001;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tid);
        dest.writeLong(rawX);
        dest.writeLong(rawY);
        dest.writeString(address);
        // Writes the raw field rather than getLocateTime, so the value is not scaled again after a
        // parcel round trip.
        dest.writeLong(locateTime);
        dest.writeFloat(speed);
        dest.writeFloat(degree);
        dest.writeInt(category);
        dest.writeInt(pbat);
        dest.writeInt(nid);
        dest.writeInt(terUnread);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
    }

    public static final Parcelable.Creator<S3> CREATOR = new Parcelable.Creator<S3>() {
        @Override
        public S3 createFromParcel(Parcel in) {
            return new S3(in);
        }

        @Override
        public S3[] newArray(int size) {
            return new S3[size];
        }
    };
}
