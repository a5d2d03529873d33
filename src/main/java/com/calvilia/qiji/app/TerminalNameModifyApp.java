/*
 * Edits a terminal alias, which is prefilled from the "data" extra. Save sends a
 * SettingsModifyRequest carrying tid and the new text. On success, the static ModifyCallback calls
 * the anonymous Callback, which returns the text as the "data" result with RESULT_OK and closes
 * the screen. Unchanged text closes without a request and without a result. A counter shows the
 * current length out of 20.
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
import com.calvilia.qiji.net.request.SettingsModifyRequest;
import com.calvilia.qiji.utils.SoftInputUtils;

@InjectContentView(layout = R.layout.modify_app)
public class TerminalNameModifyApp extends BaseApp implements TextWatcher {

	@InjectView(id = R.id.head_title)
	private TextView titleView;
	@InjectView(id = R.id.head_right_text)
	private TextView submitView;
	@InjectView(id = R.id.modify_text)
	private EditText dataView;
	@InjectView(id = R.id.modify_tibs)
	private TextView countView;

	/**
	 * Original alias, compared with the field on save so that an unchanged value sends no request.
	 */
	@InjectExtra("data")
	private String data;
	@InjectExtra
	private String tid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleView.setText(R.string.settings_name);

		// The watcher is added before setText, so the counter already shows the length of the
		// prefilled text.
		dataView.addTextChangedListener(this);
		dataView.setText(data);
		// Selects the whole text so that typing replaces it.
		dataView.setSelection(0, dataView.getText().length());

		submitView.setVisibility(View.VISIBLE);
		submitView.setText(R.string.settings_save);
	}

	@InjectClick(id = R.id.head_left)
	public void actionBack(View view) {
		SoftInputUtils.hideSoftInput(getApplicationContext(), dataView);
		finish();
	}

	@InjectClick(id = R.id.head_right)
	public void actionSubmit(View view) {
		final String data = dataView.getText().toString();

		// Exact comparison with no trimming; closing here sets no result, so the caller sees
		// Android's default RESULT_CANCELED.
		if (data.equals(this.data)) {
			SoftInputUtils.hideSoftInput(getApplicationContext(), dataView);
			finish();
			return;
		}

		SettingsModifyRequest request = new SettingsModifyRequest(this);
		request.setTid(tid);
		request.setAlias(data);

		// The outer activity is reached only through the Callback field, whose anonymous instance
		// holds it.
		ModifyCallback callback = new ModifyCallback(this, this.callback);
		request.asyncExecute(callback);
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
		// The 20 is only displayed here; nothing in this method limits the input length.
		countView.setText(String.format("%1$d/%2$d", s.length(), 20));
	}

	private final Callback callback = new Callback() {

		@Override
		public void onModifySuccess() {
			// Reads the field again when the request succeeds instead of keeping the value that
			// was sent.
			String data = dataView.getText().toString();

			Intent intent = new Intent();
			intent.putExtra("data", data);
			setResult(RESULT_OK, intent);

			finish();
		}
	};

	private interface Callback {
		void onModifySuccess();
	}

	/**
	 * Being static, it holds no implicit reference to the activity of its own and forwards success
	 * through the Callback it was given.
	 */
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
