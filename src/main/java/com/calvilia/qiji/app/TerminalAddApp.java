/*
 * Lets the user type or scan a terminal code and submit it with a TerminalAddRequest; on success
 * it opens HelpApp and closes itself. A text watcher slides the submit button in when the field
 * has text and out when it is empty. A global layout listener treats a large gap between the
 * window height and the root view height as an open soft keyboard, and then posts run(). run()
 * scrolls so the code field's bottom edge stays above the submit button. The login extra decides
 * whether back simply closes or first opens StartApp, and it is passed on to HelpApp.
 */
package com.calvilia.qiji.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectExtra;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.request.TerminalAddRequest;

@InjectContentView(layout = R.layout.terminal_add_app)
public class TerminalAddApp extends BaseApp implements ViewTreeObserver.OnGlobalLayoutListener,
		TextWatcher, Runnable {

	@InjectView(id = R.id.head_title)
	private TextView titleView;
	@InjectView(id = R.id.terminal_code)
	private EditText codeView;
	@InjectView(id = R.id.terminal_submit_fix)
	private View submitFixView;
	@InjectView(id = R.id.terminal_submit)
	private View submitView;
	@InjectView(id = R.id.terminal_root)
	private View rootView;
	@InjectView(id = R.id.terminal_scroll)
	private ScrollView scrollView;

	/**
	 * When true, back only finishes this screen; when false, StartApp is opened first with the
	 * close animations.
	 */
	@InjectExtra
	private boolean login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.terminal);

		// Fires on every layout pass, including when the soft keyboard opens or closes and resizes
		// the root view.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		codeView.addTextChangedListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result fills the field, because requestCode is not checked; the scanned text
		// comes from the "data" extra and the cursor is moved to its end.
		if (resultCode == RESULT_OK) {
			codeView.setText(data.getStringExtra("data"));
			codeView.setSelection(codeView.getText().length());
		}
	}

	@Override
	public void onBackPressed() {
		if (login) {
			finish();
		} else {
			startActivity(StartApp.class, R.anim.close_enter, R.anim.close_exit);
			finish();
		}
	}

	@InjectClick(id = R.id.head_left)
	public void actionBack(View view) {
		onBackPressed();
	}

	@InjectClick(id = R.id.terminal_scan)
	public void actionScan(View view) {
		Intent intent = new Intent(this, QrCodeApp.class);
		startActivityForResult(intent, 0);
	}

	@InjectClick(id = R.id.terminal_submit)
	public void actionSubmit(View view) {
		String code = codeView.getText().toString();

		// The code is sent exactly as typed, without trimming; the button is hidden by
		// dismissSubmit whenever the field is emptied.
		TerminalAddRequest request = new TerminalAddRequest(this);
		request.setCode(code);

		HttpCallback<HttpResult> callback = new HttpCallback<HttpResult>(this) {
			@Override
			@SuppressWarnings("rawtypes")
			public void onSuccess(HttpResult result) {
				showShortToast(R.string.terminal_success);

				Intent intent = new Intent(TerminalAddApp.this, HelpApp.class);
				intent.putExtra("login", login);
				startActivity(intent);
				finish();
			}
		};
		request.asyncExecute(callback);
	}

	private void dismissSubmit() {
		submitFixView.setVisibility(View.GONE);

		// The visibility check makes repeated calls while the field stays empty start no new
		// animation.
		if (submitView.getVisibility() != View.GONE) {
			submitView.setVisibility(View.GONE);

			// Slides from its own position down by its full height (toY 1, relative to self) over
			// 200 ms.
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1);
			animation.setDuration(200);
			submitView.setAnimation(animation);
		}
	}

	private void showSubmit() {
		// INVISIBLE keeps the fixed view's space in the layout, whereas dismissSubmit removes it
		// with GONE.
		submitFixView.setVisibility(View.INVISIBLE);

		if (submitView.getVisibility() != View.VISIBLE) {
			submitView.setVisibility(View.VISIBLE);

			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0);
			animation.setDuration(200);
			submitView.setAnimation(animation);

			// The delay equals the 200 ms animation, so run() measures the button in its final
			// position.
			scrollView.postDelayed(this, 200);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Typing the first character shows the button and deleting the last one hides it.
		if (s.length() > 0) {
			showSubmit();
		} else {
			dismissSubmit();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		if (submitView.getVisibility() == View.VISIBLE) {
			int rootHeight = rootView.getHeight();
			// For example, a window 1920 px high with a root view of 1100 px leaves 820 > 100, so
			// a scroll is scheduled.
			int rootBottom = rootView.getRootView().getHeight();
			// the soft keyboard is showing
			if (rootBottom - rootHeight > 100) {
				scrollView.postDelayed(this, 200);
			}
		}
	}

	// scrolls so that the submit button does not cover the code field
	@Override
	public void run() {
		int[] pos = new int[2];
		codeView.getLocationOnScreen(pos);
		// Bottom edge of the field on screen: a top of 900 and a height of 120 give py = 1020;
		// with the button's top at 980 the view scrolls by 40.
		int py = pos[1] + codeView.getMeasuredHeight();

		submitView.getLocationOnScreen(pos);

		if (py > pos[1]) {
			scrollView.smoothScrollBy(0, py - pos[1]);
		}
	}
}
