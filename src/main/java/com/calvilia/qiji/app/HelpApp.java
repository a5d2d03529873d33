/*
 * Help screen whose back and close buttons share one exit path, chosen by the "login" extra.
 */
package com.calvilia.qiji.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectExtra;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.services.PushService;

@InjectContentView(layout = R.layout.terminal_help_app)
public class HelpApp extends BaseApp {
	
	@InjectView(id = R.id.head_title)
	private TextView titleView;
	@InjectView(id = R.id.head_left)
	private View backView;
	@InjectView(id = R.id.head_right_text)
	private TextView submitView;
	
	@InjectExtra
	private boolean login;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.help_title);
		submitView.setText(R.string.help_close);
	}
	
	@InjectClick(id = R.id.head_left)
	public void actionBack(View v) {
		// With login true the screen simply closes. Otherwise it starts PushService, opens
		// StartApp and then finishes, so leaving help continues into the app.
		if (login) {
			finish();
		} else {
			Intent pushIntent = new Intent(this, PushService.class);
			startService(pushIntent);
			startActivity(StartApp.class);
			finish();
		}
	}
	
	@InjectClick(id = R.id.head_right_text)
	public void actionClose(View v) {
		// Close behaves exactly like back.
		actionBack(v);
	}
	
}
