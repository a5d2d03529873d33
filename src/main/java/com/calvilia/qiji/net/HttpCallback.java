/*
 * UI-side hooks for one request. When progress is enabled, onStart shows a progress dialog wired
 * to the request's subscription so a back press cancels it. onEnd or onError dismisses that
 * dialog, and onError also shows the message in an alert. Subclasses supply onSuccess and may
 * override onCancel.
 */
package com.calvilia.qiji.net;

import android.content.Context;

import com.calvilia.qiji.dialog.AlertDialog;
import com.calvilia.qiji.dialog.ProgressDialog;

import rx.Subscription;

public abstract class HttpCallback<T>
{
	protected Context context;
	private ProgressDialog progressDialog;
	private boolean showProgressDialog = true;
	
	public HttpCallback(Context context)
	{
		this.context = context;
	}
	
	public HttpCallback(Context context, boolean showProgressDialog)
	{
		this.context = context;
		this.showProgressDialog = showProgressDialog;
	}

	public void onStart(Subscription subscription)
	{
		if (showProgressDialog) {
			progressDialog = new ProgressDialog(context, subscription, this);
			progressDialog.show();
		}
	}

	public abstract void onSuccess(T result);

	public void onError(String msg)
	{
		if (showProgressDialog) {
			progressDialog.dismiss();
			new AlertDialog.Builder(context).setMessage(msg).build().show();
		}
	}
	
	public void onCancel() {}
	
	public void setShowProgressDialog(boolean enable) {
		this.showProgressDialog = enable;
	}
	
	public void onEnd()
	{
		if (showProgressDialog)
			progressDialog.dismiss();
	}
}
