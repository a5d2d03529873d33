/*
 * First registration screen. Back, by hardware key or toolbar button, returns to StartApp with the
 * close animations, and the create button opens RegisterTwoApp. Both paths finish this activity,
 * so it does not stay in the back stack.
 */
package com.calvilia.qiji.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;

@InjectContentView(layout = R.layout.register_1_app)
public class RegisterOneApp extends BaseApp {

	@InjectView(id = R.id.head_title)
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.register_title);
	}
	
	@Override
	public void onBackPressed() {
		startActivity(StartApp.class, R.anim.close_enter, R.anim.close_exit);
		finish();
	}

	@InjectClick(id = R.id.back_bt)
	public void actionBack(View view) {
		onBackPressed();
	}
	
	@InjectClick(id = R.id.btn_create)
	public void actionCreate(View view) {
		startActivity(RegisterTwoApp.class);
		finish();
	}
}
