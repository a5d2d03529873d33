/*
 * Application subclass that initializes the map SDK at startup and offers a throttled update
 * check. startUpdate runs at most once per ten-minute window, and checkUpdate sends an async
 * CheckUpdateRequest. When the server's version code is above the installed one, it posts a
 * notification that opens UpdateApp with the new version name.
 */
package com.calvilia.qiji;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.baidu.mapapi.SDKInitializer;
import com.calvilia.qiji.app.UpdateApp;
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.HttpUtils;
import com.calvilia.qiji.net.request.CheckUpdateRequest;
import com.calvilia.qiji.net.result.CheckUpdateResult;

public class Application extends android.app.Application {
	
	/**
	 * Time the last check started; it begins at 0, so the first startUpdate call always checks.
	 */
	private long lastTime;
	public static boolean logined = false;
	
	@Override
	public void onCreate() {
		super.onCreate();

		// 在使用 SDK 各组间之前初始化 SDK
		SDKInitializer.initialize(getApplicationContext());
	}

	public void startUpdate() {
		// 10 * 60 * 1000 ms is ten minutes; lastTime is set before the request, so a check that
		// fails still blocks another for that window.
		if (System.currentTimeMillis() - lastTime > 10 * 60 * 1000) {
			lastTime = System.currentTimeMillis();
			checkUpdate();
		}
	}

	private void checkUpdate() {
		HttpCallback<CheckUpdateResult> callback = new HttpCallback<CheckUpdateResult>(this, false) {

			@Override
			public void onSuccess(CheckUpdateResult result) {
				int local = HttpUtils.getVersionCode(Application.this.getApplicationContext());
				int remote = result.getVersionInfo().getVersionCode();
				if (local < remote) {
					NotificationManager notiManager = (NotificationManager) context
							.getSystemService(NOTIFICATION_SERVICE);
					Notification.Builder builder = new Notification.Builder(context);
					PendingIntent pending = PendingIntent.getActivity(context, 0, new Intent(context, UpdateApp.class).putExtra("versionName", result.getVersionInfo().getVersionName()), PendingIntent.FLAG_UPDATE_CURRENT);

					builder.setContentTitle(Application.this.getString(R.string.app_name_official));
					builder.setContentText(Application.this.getString(R.string.update_contents, result.getVersionInfo().getVersionName()));
					builder.setSmallIcon(R.drawable.ic_launcher);
					builder.setContentIntent(pending);
					Notification noti = builder.getNotification();
					noti.flags |= Notification.FLAG_AUTO_CANCEL;
					// The remote version code serves as the notification id, so a later check for
					// the same version replaces the earlier notice rather than adding one;
					// auto-cancel removes it once tapped.
					notiManager.notify(remote, noti);
				}
			}
		};
		CheckUpdateRequest request = new CheckUpdateRequest(this);
		request.asyncExecute(callback);
	}
	
}
