/*
 * Screen for editing the backup phone number. It opens with the current number from the "mobile"
 * extra selected and reformats input as the user types. On save it closes when nothing changed,
 * shows an error for an invalid non-empty number, or sends a ProfileModifyRequest. On success it
 * returns the field text under "mobile" with RESULT_OK and finishes.
 */
package com.calvilia.qiji.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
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
import com.calvilia.qiji.utils.RegexUtils;
import com.calvilia.qiji.utils.SoftInputUtils;
import com.calvilia.qiji.view.ErrorView;

@InjectContentView(layout = R.layout.modify_app)
public class BackupApp extends BaseApp implements ErrorView.Listener {

	private ErrorView errorView;
	
	@InjectExtra
	private String mobile;
	
	@InjectView(id = R.id.head_title)
	private TextView titleView;

	@InjectView(id = R.id.modify_text)
	private EditText dataView;
	@InjectView(id = R.id.modify_text_error)
	private ViewGroup dataViewGroup;

	@InjectView(id = R.id.modify_tibs)
	private TextView tibsView;
	
	@InjectView(id = R.id.head_right_text)
	private TextView submitView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleView.setText(R.string.profile_other);
		dataView.setInputType(InputType.TYPE_CLASS_NUMBER);
		dataView.setText(mobile);
		dataView.setSelection(0, dataView.getText().length());
		submitView.setVisibility(View.VISIBLE);
		submitView.setText(R.string.settings_save);
		tibsView.setText(R.string.backup_tibs);
        // Caps the field at 13 characters, counting any dash the watcher inserts.
        InputFilter filter[] = { new InputFilter.LengthFilter(13) };
		dataView.setFilters(filter);
		dataView.addTextChangedListener(textWatcher);
		
		errorView = new ErrorView(this, this);
	}

	@Override
	public void onDismiss() {
		
	}
	
	@InjectClick(id = R.id.head_left)
	public void actionBack(View v) {
		SoftInputUtils.hideSoftInput(getApplicationContext(), dataView);
		finish();
	}
	
	@InjectClick(id = R.id.head_right_text)
	public void actionSubmit(View v) {
		String number = dataView.getText().toString().trim();
		// The compare uses the trimmed text; an unchanged number closes without a request.
		if (number.equals(mobile)) {
			SoftInputUtils.hideSoftInput(getApplicationContext(), dataView);
			finish();
		} else {
			// An empty number skips validation, so clearing the field is sent as an empty backup
			// number.
			if (number.length() > 0 && !RegexUtils.isPhoneNumber(number) && !RegexUtils.isTelNumber(number)) {
				errorView.showError(dataViewGroup, R.string.backup_error);
				return;
			}
			ProfileModifyRequest request = new ProfileModifyRequest(this);
			request.setBackupTel(number);
			ModifyCallback callback = new ModifyCallback(this, BackupApp.this.callback);
			request.asyncExecute(callback);
		}
	}
	
	/**
	 * On each change it keeps only digits; numbers in mobile form stay bare and the rest go
	 * through formatTel. Because setText re-enters onTextChanged, the second pass strips the dash
	 * and adds it back in the same place, matches the current text, and skips setText, so the loop
	 * stops.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		private String nonnumeric = "[^0-9]+";
		// An optional leading 0, then 1, then one of 3, 4, 5 or 8, then any digits; for example
		// 13812345678 is left as typed.
		private String regex_phone = "^0?1[3458][0-9]*";
		private String regex_tel = "^0(10|2[012345789])[0-9]+";

		private StringBuffer buffer = new StringBuffer();
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String res = s.toString().replaceAll(nonnumeric, "");
			if (!res.matches(regex_phone)) {
				res = formatTel(res);
			}
			if (!res.equals(s.toString())) {
				dataView.setText(res);
				dataView.setSelection(res.length());
			}
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		public void afterTextChanged(Editable s) {

		}
		
		// Landline numbers get a dash after the area code (3 digits for major cities, otherwise 4)
		private String formatTel(String res) {
			// Example: 02012345678 matches the three-digit area pattern and becomes 020-12345678,
			// while 07551234567 does not and is split after four digits into 0755-1234567. Input
			// of four digits or fewer comes back unchanged.
			if (res.matches(regex_tel)) {
				// The buffer is shared across calls, so it is cleared before each use.
				buffer.setLength(0);
				buffer.append(res.substring(0, 3));
				buffer.append('-');
				buffer.append(res.substring(3));
				res = buffer.toString();
			} else if (res.length() > 4) {
				buffer.setLength(0);
				buffer.append(res.substring(0, 4));
				buffer.append('-');
				buffer.append(res.substring(4));
				res = buffer.toString();
			}
			return res;
		}
	};
	
	/**
	 * Only onSuccess is overridden here; it hands off to the activity's callback, which reads the
	 * field and finishes.
	 */
	private static class ModifyCallback extends HttpCallback<HttpResult> {

		private final Callback callback;
		
		public ModifyCallback(Context context, Callback callback) {
			super(context);
			this.callback = callback;
		}

		@Override
		public void onSuccess(HttpResult result) {
			callback.onModifySuccess();
		}
		
	}
	
	private interface Callback {
		
		void onModifySuccess();
		
	}
	
	private final Callback callback = new Callback() {

		@Override
		public void onModifySuccess() {
			// Returns the field text as displayed, with any dash included.
			String data = dataView.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("mobile", data);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

}
