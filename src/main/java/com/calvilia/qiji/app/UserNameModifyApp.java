/*
 * Edits the user's nickname with the same flow as the alias screen, but trims the text before
 * comparing and sending it. On success, ProfileModifyRequest's callback returns the trimmed text
 * as the "data" result. Three exact command strings, checked before anything else, open LogListApp
 * or switch log saving on or off through FileManager. None of these commands closes the screen or
 * sends a request. tibsView shows a fixed hint and countView shows the length out of 20.
 */
package com.calvilia.qiji.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectExtra;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.request.ProfileModifyRequest;
import com.calvilia.qiji.utils.FileManager;
import com.calvilia.qiji.utils.SoftInputUtils;

@InjectContentView(layout = R.layout.modify_app)
public class UserNameModifyApp extends BaseApp implements TextWatcher {

	@InjectView(id = R.id.head_title)
	private TextView titleView;
	@InjectView(id = R.id.head_right_text)
	private TextView submitView;
	@InjectView(id = R.id.modify_text)
	private EditText dataView;
	/**
	 * Holds the fixed profile_name_tibs hint; the length counter lives in countView instead.
	 */
	@InjectView(id = R.id.modify_tibs)
	private TextView tibsView;
	@InjectView(id = R.id.modify_count)
	private TextView countView;

	@InjectExtra("data")
	private String data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleView.setText(R.string.profile_name);

		dataView.addTextChangedListener(this);
		dataView.setText(data);
		// Selects the whole prefilled name so that typing replaces it.
		dataView.setSelection(0, dataView.getText().length());

		submitView.setVisibility(View.VISIBLE);
		submitView.setText(R.string.settings_save);

		tibsView.setText(R.string.profile_name_tibs);
	}

	@InjectClick(id = R.id.head_left)
	public void actionBack(View view) {
		SoftInputUtils.hideSoftInput(getApplicationContext(), dataView);
		finish();
	}

	@InjectClick(id = R.id.head_right)
	public void actionSubmit(View view) {
		// Because of the trim, "  abc " and "abc" compare equal, and surrounding spaces are never
		// sent.
		final String data = dataView.getText().toString().trim();

		// hidden commands entered as the nickname control the log
		if (LOG_KEY.equals(data)) {
			// LogListApp opens on top while this screen stays underneath.
			Intent intent = new Intent(this, LogListApp.class);
			startActivity(intent);
		} else if (LOG_ON.equals(data)) {
			// This screen stays open after the toast, so another command or a name can follow.
			FileManager.getInstance().saveLogOn(this);
			showLongToast("日志保存已开启");
		} else if (LOG_OFF.equals(data)) {
			FileManager.getInstance().saveLogOff(this);
			showLongToast("日志保存已关闭");
		} else if (data.equals(this.data)) {
			SoftInputUtils.hideSoftInput(getApplicationContext(), dataView);
			finish();
		} else {
			ProfileModifyRequest request = new ProfileModifyRequest(this);
			request.setNickName(data);

			// Success reaches the anonymous callback field through the static ModifyCallback.
			ModifyCallback callback = new ModifyCallback(this, this.callback);
			request.asyncExecute(callback);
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
		// Counts the untrimmed length, so spaces around the name are included.
		countView.setText(String.format("%1$d/%2$d", s.length(), 20));
	}

	/**
	 * Matched exactly against the trimmed input; any other text is treated as a nickname.
	 */
	private final String LOG_KEY = "#dbj@log#";
	private final String LOG_ON = "#dbj@on#";
	private final String LOG_OFF = "#dbj@off#";

	private final Callback callback = new Callback() {

		@Override
		public void onModifySuccess() {
			// The returned text is read from the field again and trimmed, as it was sent.
			String data = dataView.getText().toString().trim();

			Intent intent = new Intent();
			intent.putExtra("data", data);
			setResult(RESULT_OK, intent);

			finish();
		}
	};

	private interface Callback {
		void onModifySuccess();
	}

	private static class ModifyCallback extends HttpCallback<HttpResult> {

		private final Callback callback;

		public ModifyCallback(Context context, Callback callback) {
			super(context);
			this.callback = callback;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void onSuccess(HttpResult result) {
			callback.onModifySuccess();
		}
	}
}
