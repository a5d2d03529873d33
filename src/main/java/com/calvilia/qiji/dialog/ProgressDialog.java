/*
 * Modal loading dialog that can abort a running request: the three-argument constructor ties it to
 * that request's subscription and callback, and a back press unsubscribes so later results are
 * dropped, tells the callback it was cancelled, then closes the dialog.
 */
package com.calvilia.qiji.dialog;

import android.content.Context;
import android.view.KeyEvent;

import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.app.InjectDialog;
import com.calvilia.qiji.R;
import com.calvilia.qiji.net.HttpCallback;

import rx.Subscription;

@InjectContentView(layout = R.layout.progress_dialog)
public class ProgressDialog extends InjectDialog
{
	/**
	 * Set to null once back has been handled, so a second back press neither unsubscribes again
	 * nor fires onCancel a second time.
	 */
	private Subscription subscription;
	private HttpCallback<?> callback;
	
	public ProgressDialog(Context context) 
	{
		super(context, R.style.MyDialog);
		setContentView(R.layout.progress_dialog);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
	}
	
	public ProgressDialog(Context context, Subscription subscription, HttpCallback<?> callback)
	{
		this(context);
		this.subscription = subscription;
		this.callback = callback;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);
		
		return ret;
	}
	
	@Override
	public void onBackPressed() {
		if (subscription != null) {
			subscription.unsubscribe();
			subscription = null;
			
			if (callback != null)
				callback.onCancel();
		}
		super.onBackPressed();
	}
}
