/*
 * Process-wide singleton holding one int app status, which is -1 in every new process until
 * something sets it.
 */
package com.calvilia.qiji;

/**
 * 应用状态。进程重建后为-1，由StartApp设置
 */
public class AppStatusManager {

	private static final AppStatusManager instance = new AppStatusManager();

	private int appStatus = -1;

	private AppStatusManager() {
	}

	public static AppStatusManager getInstance() {
		return instance;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}
}
