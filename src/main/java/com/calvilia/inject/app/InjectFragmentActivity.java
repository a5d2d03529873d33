/*
 * FragmentActivity counterpart of the plain inject activity. onCreate builds one reusable Toast,
 * applies the subclass's InjectContentView layout and then calls Inject.init, so subclasses such
 * as BaseApp can read injected fields right after super.onCreate. startActivity(Class) opens a
 * screen by class, optionally with a transition, and the long and short toast helpers set the
 * duration before reusing the shared toast.
 */
package com.calvilia.inject.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectContentView;

public class InjectFragmentActivity extends FragmentActivity {
	
	private Toast msgToast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msgToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		if (getClass().isAnnotationPresent(InjectContentView.class)) {
			InjectContentView contentView = getClass().getAnnotation(InjectContentView.class);
			setContentView(contentView.layout());
		}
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
		// Must come right after startActivity so the transition applies to that launch.
		overridePendingTransition(enter_anim, exit_anim);
	}
	
	private void showToast(String msg) {
		msgToast.setText(msg);
		msgToast.show();
	}

	public void showLongToast(int resid) {
		showLongToast(getString(resid));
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
