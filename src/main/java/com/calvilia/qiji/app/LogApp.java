/*
 * Shows the text of one log file whose path LogListApp passes in the "path" extra; FileManager
 * reads the file and the whole content goes into a single TextView.
 */
package com.calvilia.qiji.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.utils.FileManager;

@InjectContentView(layout = R.layout.app_log)
public class LogApp extends BaseApp {

	@InjectView(id = R.id.head_title)
	private TextView titleView;
	@InjectView(id = R.id.tv_log)
	private TextView tvLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.push_log);
		init();
	}

	private void init() {
		String path = getIntent().getStringExtra("path");
		tvLog.setText(FileManager.getInstance().readFromFile(path));
	}
	
	@InjectClick(id = R.id.head_left)
	public void actionBack(View v) {
		// The header's back button acts like the system back key.
		onBackPressed();
	}

}
