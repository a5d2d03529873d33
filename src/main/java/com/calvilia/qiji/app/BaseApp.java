/*
 * Common base for the app's screens. onCreate relaunches StartApp when AppStatusManager reports
 * status -1, and onResume reports to the analytics agent and asks Application for a throttled
 * update check. onPause closes the analytics session.
 */
package com.calvilia.qiji.app;

import android.content.Intent;
import android.os.Bundle;

import com.calvilia.inject.app.InjectFragmentActivity;
import com.calvilia.qiji.AppStatusManager;
import com.calvilia.qiji.Application;
import com.umeng.analytics.MobclickAgent;

public class BaseApp extends InjectFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1: app status unknown (process was recreated), so restart from the entry screen
		if (AppStatusManager.getInstance().getAppStatus() == -1) {
			// restartApp does not finish this activity, so onCreate carries on after the launch.
			restartApp();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Application app = (Application) getApplication();
		app.startUpdate();
	}
	
	protected void restartApp() {
		Intent intent = new Intent(this, StartApp.class);
		intent.putExtra("key_home_action", 1);
		startActivity(intent);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
