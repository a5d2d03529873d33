/*
 * Holds the app's cached view of one terminal: its position, battery, lock and charge states,
 * alias and icon, plus flags such as selected and trace. An instance is built from an inquiry
 * result, a realtime result, an S4 operation or a stored TerminalEntity. The update overloads then
 * refresh it in place as newer data arrives. Position fields are replaced only when the incoming
 * data carries a usable point, while most state fields are overwritten on each call. After the
 * inquiry, realtime and S9 updates, an empty alias falls back to sn, and clone returns a shallow
 * copy.
 */
package com.calvilia.qiji.cache.entity;

import com.baidu.mapapi.model.LatLng;
import com.calvilia.qiji.db.entity.TerminalEntity;
import com.calvilia.qiji.net.result.TerminalInquiryResult;
import com.calvilia.qiji.net.result.TerminalRealtimeResult;
import com.calvilia.qiji.services.entity.S10;
import com.calvilia.qiji.services.entity.S4;
import com.calvilia.qiji.services.entity.S5;
import com.calvilia.qiji.services.entity.S6;
import com.calvilia.qiji.services.entity.S9;

import java.util.List;

public class Terminal implements Cloneable {
    private String tid;
    private double longitude;
    private double latitude;
    private String address;
    /**
     * Set from network and S9 data as the received time multiplied by 1000, but copied unchanged
     * from a TerminalEntity.
     */
    private long locateTime;
    private int locateError;
    private float speed;
    private float altitude;
    private float degree;
    private int terminalIcon;
    private int pbat; // 剩余电量百分比
    private int accLock; // 防拆锁
    private int engineLock; // 断油电
    private int chargeStatus; // 充电状态
    private int temperature;
    private String alias;
    private String sn;
    private int terminalStatus;
    private int terUnread;
    private long editTime;
    private boolean selected;
    private boolean trace;
    /**
     * Only set through setTracePoint; clone copies the reference, so a clone and its source share
     * one list.
     */
    private List<LatLng> tracePoint;
    /**
     * Reset to 0 by update(S10); otherwise only changed through setLockTime.
     */
    private long lockTime;
    private int modifyEngine;
    private String softVersion; // 软件版本
    private boolean selectedGoodTerminal;

    public Terminal() {
    }

    /**
     * address is still null at this point, so update always copies the position on this first
     * fill.
     */
    public Terminal(TerminalInquiryResult.Terminal terminal) {
        tid = terminal.getTid();
        update(terminal);
    }

    /**
     * As with the inquiry constructor, the null address makes update copy the position.
     */
    public Terminal(TerminalRealtimeResult.Terminal terminal) {
        tid = terminal.getTid();
        update(terminal);
    }

    /**
     * Builds a placeholder from only id, sn and softVersion; alias starts as sn, and status and
     * icon are fixed at 4. address is set to an empty string rather than null, so later inquiry or
     * realtime updates copy a position only when their raw x or y is positive.
     */
    public Terminal(S4.Operation operation) {
        tid = operation.getTid();
        sn = operation.getSn();
        softVersion = operation.getSoftVersion();
        alias = sn;
        terminalStatus = 4;
        terminalIcon = 4;
        address = "";
    }

    /**
     * Copies the stored fields one to one without the 1000 scaling; softVersion, editTime,
     * lockTime, the flags and the trace list keep their defaults.
     */
    public Terminal(TerminalEntity terminal) {
        tid = terminal.getTid();
        longitude = terminal.getLongitude();
        latitude = terminal.getLatitude();
        address = terminal.getAddress();
        locateTime = terminal.getLocateTime();
        locateError = terminal.getLocateError();
        speed = terminal.getSpeed();
        altitude = terminal.getAltitude();
        degree = terminal.getDegree();
        terminalIcon = terminal.getTerminalIcon();
        pbat = terminal.getPbat();
        accLock = terminal.getAccLock();
        engineLock = terminal.getEngineLock();
        chargeStatus = terminal.getChargeStatus();
        temperature = terminal.getTemperature();
        alias = terminal.getAlias();
        sn = terminal.getSn();
        terminalStatus = terminal.getTerminalStatus();
        terUnread = terminal.getTerUnread();
    }

    /**
     * Applies only the non-null fields, so a partial status leaves the other cached values
     * untouched; position and alias are never changed here.
     */
    public void update(S5 status) {
        if (status.getAccLock() != null) {
            accLock = status.getAccLock();
        }
        if (status.getEngineLock() != null) {
            engineLock = status.getEngineLock();
        }
        if (status.getChargeStatus() != null) {
            chargeStatus = status.getChargeStatus();
        }
        if (status.getPbat() != null) {
            pbat = status.getPbat();
        }
        if (status.getTemperature() != null) {
            temperature = status.getTemperature();
        }
        if (status.getTerminalStatus() != null) {
            terminalStatus = status.getTerminalStatus();
        }
        if (status.getSoftVersion() != null){
            softVersion = status.getSoftVersion();
        }
    }

    /**
     * Same partial rule for alias and icon: a null keeps the cached value, while an empty alias is
     * stored as is, with no fallback to sn.
     */
    public void update(S6 settings) {
        if (settings.getAlias() != null) {
            alias = settings.getAlias();
        }
        if (settings.getTerminalIcon() != null) {
            terminalIcon = settings.getTerminalIcon();
        }
    }

    /**
     * Position is taken only when the report says its point is usable; battery, lock and charge
     * fields are overwritten every time, and temperature, status and softVersion are left alone.
     */
    public void update(S9 report) {
        if (report.isAvailablePoint()) {
            longitude = report.getLongitude();
            latitude = report.getLatitude();
            address = report.getAddress();
            // The report's time is multiplied by 1000 in long arithmetic, so 1500 becomes 1500000.
            locateTime = report.getLocateTime() * 1000L;
            locateError = report.getLocateError();
            speed = report.getSpeed();
            altitude = report.getAltitude();
            degree = report.getDegree();
        }
        pbat = report.getPbat();
        accLock = report.getAccLock();
        engineLock = report.getEngineLock();
        chargeStatus = report.getChargeStatus();
        // Runs after the state copy, so an empty alias is shown as sn; alias must not be null when
        // this runs.
        if (alias.length() == 0) {
            alias = sn;
        }
    }

    /**
     * Takes the new engine lock state and clears lockTime to 0.
     */
    public void update(S10 lockReply) {
        engineLock = lockReply.getEngineLock();
        lockTime = 0;
    }

    /**
     * Full refresh from an inquiry result: every state field, alias, sn and softVersion are
     * replaced, and the position block runs only under the rule below.
     */
    public void update(TerminalInquiryResult.Terminal terminal) {
        // Position is copied when nothing is cached yet (address null) or when either raw
        // coordinate is positive; with a cached address and raw x and y both 0, the old position
        // stays while battery and locks still update.
        if (address == null || terminal.getRawX() > 0 || terminal.getRawY() > 0) {
            longitude = terminal.getLongitude();
            latitude = terminal.getLatitude();
            address = terminal.getAddress();
            locateTime = terminal.getLocateTime() * 1000L;
            locateError = terminal.getLocateError();
            speed = terminal.getSpeed();
            altitude = terminal.getAltitude();
            degree = terminal.getDegree();
        }
        terminalIcon = terminal.getTerminalIcon();
        pbat = terminal.getPbat();
        accLock = terminal.getAccLock();
        engineLock = terminal.getEngineLock();
        chargeStatus = terminal.getChargeStatus();
        temperature = terminal.getTemperature();
        alias = terminal.getAlias();
        sn = terminal.getSn();
        terminalStatus = terminal.getTerminalStatus();
        terUnread = terminal.getTerUnread();
        softVersion = terminal.getSoftVersion();
        if (alias.length() == 0) {
            alias = sn;
        }
    }

    /**
     * Like the inquiry update but narrower: altitude, icon, temperature, terUnread and softVersion
     * are not touched, so they keep their earlier values.
     */
    public void update(TerminalRealtimeResult.Terminal terminal) {
        if (address == null || terminal.getRawX() > 0 || terminal.getRawY() > 0) {
            longitude = terminal.getLongitude();
            latitude = terminal.getLatitude();
            address = terminal.getAddress();
            locateTime = terminal.getLocateTime() * 1000L;
            locateError = terminal.getLocateError();
            speed = terminal.getSpeed();
            degree = terminal.getDegree();
        }
        pbat = terminal.getPbat();
        accLock = terminal.getAccLock();
        engineLock = terminal.getEngineLock();
        chargeStatus = terminal.getChargeStatus();
        alias = terminal.getAlias();
        sn = terminal.getSn();
        terminalStatus = terminal.getTerminalStatus();
        if (alias.length() == 0) {
            alias = sn;
        }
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

    public long getEditTime() {
        return editTime;
    }

    public void setEditTime(long editTime) {
        this.editTime = editTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public LatLng getPoint() {
        // Builds a new LatLng on each call, with latitude as the first argument.
        return new LatLng(latitude, longitude);
    }

    public boolean isAvailablePoint() {
        // A point counts as usable when either coordinate is farther than 1e-5 from zero; (0, 0)
        // and (0.000003, -0.000004) are unusable, while (0, 0.0001) is usable.
        return Math.abs(latitude) > 1E-5 || Math.abs(longitude) > 1E-5;       // 是否有效
    }

    public boolean isTrace() {
        return trace;
    }

    public void setTrace(boolean trace) {
        this.trace = trace;
    }

    public List<LatLng> getTracePoint() {
        return tracePoint;
    }

    public void setTracePoint(List<LatLng> tracePoint) {
        this.tracePoint = tracePoint;
    }

    public long getLockTime() {
        return lockTime;
    }

    public void setLockTime(long lockTime) {
        this.lockTime = lockTime;
    }

    public int getModifyEngine() {
        return modifyEngine;
    }

    public void setModifyEngine(int modifyEngine) {
        this.modifyEngine = modifyEngine;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public boolean isSelectedGoodTerminal() {
        return selectedGoodTerminal;
    }

    public void setSelectedGoodTerminal(boolean selectedGoodTerminal) {
        this.selectedGoodTerminal = selectedGoodTerminal;
    }

    /**
     * 判断该终端是否有起停
     */
    public boolean isStarter() {
        // A terminal with no version (from a realtime result or the database) or a version
        // shorter than three characters never counts as a starter.
        if (softVersion == null || softVersion.length() < 3) {
            return false;
        }
        // Compares the second character, upper-cased, with E: a version of 1e5 gives true, and 1A5
        // gives false.
        return "E".equals(softVersion.substring(1, 2).toUpperCase());
    }

    @Override
    public Terminal clone() {
        Terminal terminal = null;
        try {
            // Object.clone copies fields shallowly, so tracePoint and the strings are shared with
            // the source; because the class implements Cloneable, the catch is not reached and a
            // copy is returned.
            terminal = (Terminal) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return terminal;
    }

}
