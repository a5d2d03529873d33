/*
 * Persists one terminal's last-known position, motion, device readings and naming as an ORMLite
 * table row keyed by tid. The copying constructor turns a cache Terminal into a row by taking each
 * of its values at that moment, so later changes to the Terminal do not reach the entity. ORMLite
 * uses the no-argument constructor and the plain getters and setters to build the rows it reads
 * back and to fill their columns.
 */
package com.calvilia.qiji.db.entity;

import com.calvilia.qiji.cache.entity.Terminal;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 终端信息
 */
@DatabaseTable
public class TerminalEntity {
    /**
     * id = true makes tid the primary key, so two entities with the same tid refer to the same
     * row.
     */
    @DatabaseField(id = true)
    private String tid;             // 终端id
    /**
     * Coordinates are stored as doubles and keep full precision, unlike speed, altitude and
     * degree, which are floats.
     */
    @DatabaseField
    private double longitude;       // 经度
    @DatabaseField
    private double latitude;        // 纬度
    @DatabaseField
    private String address;        // 地址
    /**
     * Stored as the long that Terminal.getLocateTime() returns, with no unit conversion here.
     */
    @DatabaseField
    private long locateTime;        // 定位时间
    @DatabaseField
    private int locateError;
    @DatabaseField
    private float speed;            // 车速
    @DatabaseField
    private float altitude;         // 海拔
    @DatabaseField
    private float degree;           // 方向
    @DatabaseField
    private int terminalIcon;       // 终端icon
    @DatabaseField
    private int pbat;               // 主电源电压
    /**
     * The ACC tamper switch, engine lock and charging state are kept as ints rather than booleans,
     * so whatever codes the Terminal reports are stored unchanged.
     */
    @DatabaseField
    private int accLock;            // 是否开启ACC防拆
    @DatabaseField
    private int engineLock;         // 是否锁车
    @DatabaseField
    private int chargeStatus;       // 是否处于充电状态
    @DatabaseField
    private int temperature;        // 设备温度
    @DatabaseField
    private String alias;           // 车辆名
    @DatabaseField
    private String sn;              // 设备号
    @DatabaseField
    private int terminalStatus;
    @DatabaseField
    private int terUnread;

    /**
     * Left empty for ORMLite, which creates an instance this way and then sets each column field.
     */
    public TerminalEntity() {
    }

    /**
     * Copies field by field from the cache object, and a null terminal throws NullPointerException
     * at the first getter. The Strings are shared references, which Java string immutability keeps
     * from changing underneath the entity.
     */
    public TerminalEntity(Terminal terminal) {
        this.tid = terminal.getTid();
        this.longitude = terminal.getLongitude();
        this.latitude = terminal.getLatitude();
        this.address = terminal.getAddress();
        this.locateTime = terminal.getLocateTime();
        this.locateError = terminal.getLocateError();

        this.speed = terminal.getSpeed();
        this.altitude = terminal.getAltitude();
        this.degree = terminal.getDegree();
        this.terminalIcon = terminal.getTerminalIcon();
        this.pbat = terminal.getPbat();
        this.accLock = terminal.getAccLock();
        this.engineLock = terminal.getEngineLock();
        this.chargeStatus = terminal.getChargeStatus();
        this.temperature = terminal.getTemperature();

        // alias and sn are copied as they are, so a null on the Terminal becomes a null column
        // value.
        this.alias = terminal.getAlias();
        this.sn = terminal.getSn();

        this.terminalStatus = terminal.getTerminalStatus();
        this.terUnread = terminal.getTerUnread();
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getLocateTime() {
        return locateTime;
    }

    public void setLocateTime(long locateTime) {
        this.locateTime = locateTime;
    }

    public int getLocateError() {
        return locateError;
    }

    public void setLocateError(int locateError) {
        this.locateError = locateError;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public int getTerminalIcon() {
        return terminalIcon;
    }

    public void setTerminalIcon(int terminalIcon) {
        this.terminalIcon = terminalIcon;
    }

    public int getPbat() {
        return pbat;
    }

    public void setPbat(int pbat) {
        this.pbat = pbat;
    }

    public int getAccLock() {
        return accLock;
    }

    public void setAccLock(int accLock) {
        this.accLock = accLock;
    }

    public int getEngineLock() {
        return engineLock;
    }

    public void setEngineLock(int engineLock) {
        this.engineLock = engineLock;
    }

    public int getChargeStatus() {
        return chargeStatus;
    }

    public void setChargeStatus(int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getTerminalStatus() {
        return terminalStatus;
    }

    public void setTerminalStatus(int terminalStatus) {
        this.terminalStatus = terminalStatus;
    }

    public int getTerUnread() {
        return terUnread;
    }

    public void setTerUnread(int terUnread) {
        this.terUnread = terUnread;
    }
}
