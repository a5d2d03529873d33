/*
 * Screen that shows the version name passed in the versionName extra and, on the download button,
 * opens the server's download page with an ACTION_VIEW intent. The back button behaves like the
 * system back. onCreate writes to titleView and versionView right after super.onCreate, so they
 * must be bound by the time that call returns.
 */
package com.calvilia.qiji.app;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectExtra;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;

/**
 * Opened from the update notice: shows the new version and opens the server's download page.
 */
@InjectContentView(layout = R.layout.app_update)
public class UpdateApp extends BaseApp {

	@InjectView(id = R.id.head_title)
	private TextView titleView;
	@InjectView(id = R.id.update_version)
	private TextView versionView;
	@InjectExtra
	private String versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.update_title);
		// If the versionName extra was missing, the field is still null when it is formatted into
		// the text.
		versionView.setText(getString(R.string.update_version, versionName));
	}

	@InjectClick(id = R.id.update_download)
	public void actionDownload(View v) {
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The page address is the manifest meta-data value "calvilia.host" followed by
			// "/download"; a host value H gives "H/download".
			intent.setData(Uri.parse(info.metaData.getString("calvilia.host") + "/download"));
			startActivity(intent);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@InjectClick(id = R.id.head_left)
	public void actionBack(View v) {
		onBackPressed();
	}

}
