/*
 * Scans a QR code through a QrCodeView and returns the decoded text to the calling activity as the
 * "data" extra with RESULT_OK. Any other scan type shows a failure toast and closes without
 * setting a result, so the caller receives RESULT_CANCELED. The view is paused, resumed and
 * destroyed from the matching lifecycle methods.
 */
package com.calvilia.qiji.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.view.QrCodeView;

@InjectContentView(layout = R.layout.qrcode_app)
public class QrCodeApp extends BaseApp implements QrCodeView.OnQRListener {

	@InjectView(id = R.id.head_title)
	private TextView titleView;
	@InjectView(id = R.id.qrcode)
	private QrCodeView qrCodeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleView.setText(R.string.qrcode);

		qrCodeView.setOnQRListener(this);
		qrCodeView.setText(R.string.qrcode_tibs);
	}

	@InjectClick(id = R.id.back_bt)
	public void actionBack(View view) {
		onBackPressed();
	}

	@Override
	public void OnQr(int type, String text) {
		// 1 means the scan succeeded
		if (type == 1) {
			// The view is paused at once; finish() then leads to onPause, which pauses it a second
			// time.
			qrCodeView.onPause();
			Intent intent = new Intent();
			intent.putExtra("data", text);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			showLongToast(R.string.qrcode_fail);
			finish();
		}

	}

	@Override
	public void onPause() {
		qrCodeView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		qrCodeView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		qrCodeView.onResume();
		super.onResume();
	}
}
