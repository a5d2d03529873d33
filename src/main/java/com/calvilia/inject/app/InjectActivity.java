/*
 * Activity base that takes its layout from the InjectContentView annotation on the concrete
 * subclass and then runs Inject.init, so subclasses can use injected members as soon as
 * super.onCreate returns. One Toast built in onCreate is reused by every show method, so a new
 * message replaces the text of that toast instead of queuing another.
 */
package com.calvilia.inject.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectContentView;

public class InjectActivity extends Activity {

	/**
	 * Created in onCreate, so the toast helpers work only after onCreate has run.
	 */
	private Toast msgToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		msgToast = Toast.makeText(this, "", Toast.LENGTH_LONG);

		if (getClass().isAnnotationPresent(InjectContentView.class)) {
			InjectContentView contentView = getClass().getAnnotation(
					InjectContentView.class);
			setContentView(contentView.layout());
		}

		// Called after setContentView so the annotated layout is already in place when injection
		// runs.
		Inject.init(this);
	}

	@SuppressWarnings("rawtypes")
	public void startActivity(Class cs) {
		Intent intent = new Intent(this, cs);
		startActivity(intent);
	}

	@SuppressWarnings("rawtypes")
	public void startActivity(Class cs, int enter_anim, int exit_anim) {
		Intent intent = new Intent(this, cs);
		startActivity(intent);

		this.overridePendingTransition(enter_anim, exit_anim);
	}

	private void showToast(String msg) {
		msgToast.setText(msg);
		msgToast.show();
	}

	public void showLongToast(int resid) {
		showLongToast(this.getString(resid));
	}

	public void showLongToast(String msg) {
		msgToast.setDuration(Toast.LENGTH_LONG);
		showToast(msg);
	}

	public void showShortToast(int resid) {
		showShortToast(this.getString(resid));
	}

	public void showShortToast(String msg) {
		msgToast.setDuration(Toast.LENGTH_SHORT);
		showToast(msg);
	}
}
