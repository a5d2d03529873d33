/*
 * Encodes the "url" intent extra as a square QR code bitmap and shows it. onCreate reads the extra
 * and builds the encoder sized to the shorter screen side. Each onPostResume starts an EncodeTask
 * that encodes off the UI thread and sets the image on completion.
 */
package com.calvilia.qiji.app;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.zxing.QRCodeEncode;

@InjectContentView(layout = R.layout.pay_scan)
public class PayOrderQrCodeApp extends BaseApp {
	// 负责编码及生成图片
	private QRCodeEncode mEncoder;
	// 显示图片的imageview
	private ImageView mQRCodeImage;
	
	private String url;
	
	@InjectView(id = R.id.head_title)
	private TextView titleView;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		titleView.setText(R.string.pay_service_scan);
		
		url = getIntent().getStringExtra("url");
		mQRCodeImage = (ImageView) findViewById(R.id.qrcode_image);
		
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		Point outSize = new Point();
		// getSize fills the point with the display's width and height in pixels.
		display.getSize(outSize);
		int width = outSize.x;
		int height = outSize.y;

		mEncoder = new QRCodeEncode.Builder()
				.setBackgroundColor(0xffffff)
				.setCodeColor(Color.BLACK)
				.setOutputBitmapPadding(0)
				.setOutputBitmapWidth(width >= height ? height : width)
				.setOutputBitmapHeight(width >= height ? height : width)
				.build();
	}
	
	@InjectClick(id = R.id.head_left)
	public void actionBack(View view){
		finish();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs on every resume, so returning to the screen encodes the code again.
		new EncodeTask().execute(url);
	}

	private class EncodeTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... content) {
			return mEncoder.encode(content[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null bitmap leaves the image view as it was.
			if (result != null) {
				mQRCodeImage.setImageBitmap(result);
			}

		}
	}
}
