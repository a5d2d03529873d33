/*
 * Base for a single API call, where each subclass implements onApi as a blocking request.
 * asyncExecute runs it on the IO scheduler and delivers results to the callback on the main
 * thread, while the sync methods run on the caller's thread. A failure mentioning 403 triggers a
 * re-login through LoginRequest and one retry. An HttpResult with a non-zero status becomes an
 * error.
 */
package com.calvilia.qiji.net;

import android.content.Context;

import com.calvilia.qiji.R;
import com.calvilia.qiji.net.request.LoginRequest;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressWarnings("hiding")
public abstract class HttpRequest<T>
{
	protected Context context;
	private HttpCallback<T> callback;

	public HttpRequest(Context context)
	{
		this.context = context;
	}

	protected abstract T onApi() throws Exception;

	public void asyncExecute(HttpCallback<T> callback)
	{
		// Stored on the instance, so two overlapping asyncExecute calls on one request both report
		// to the latest callback.
		this.callback = callback;
		
		// subscribe starts the work at once; the returned subscription goes to onStart so the
		// progress dialog can cancel it.
		Subscription subscription = Observable.create(new Task())
										.subscribeOn(Schedulers.io())
										.observeOn(AndroidSchedulers.mainThread())
										.subscribe(new Callback());
		
		if (callback != null)
			callback.onStart(subscription);
	}

	public T syncExecute() throws Exception
	{
		return onApi();
	}
	
	/**
	 * Unlike Task, this skips the network check and re-login, and returns a non-zero status as is
	 * instead of failing.
	 */
	public T syncExecuteAndParse() throws Exception
	{
		T result = onApi();
		
		if (result instanceof HttpResult) {
			HttpResult httpResult = (HttpResult) result;
			if (httpResult.getStatus() == 0) {
				onAssist(result);
				onParse(result);
			}
		}
		return result;
	}

	/**
	 * Throws with the server's message when login reports a non-zero status; Task turns that into
	 * the generic network error.
	 */
	protected void onCookiesOutDate() throws Exception
	{
		LoginRequest loginRequest = new LoginRequest(context);
		HttpResult result = loginRequest.syncExecute();
		
		if (result.getStatus() != 0)
			throw new Exception(result.getMessage());
	}

	protected void onParse(T result)
	{
	}
	
	protected void onAssist(T result)
	{
	}
	
	class Task implements Observable.OnSubscribe<T>
	{
		@Override
		public void call(Subscriber<? super T> subscriber)
		{
			if (!HttpUtils.isNetworkAvailable(context)) {
				subscriber.onError(new Throwable(context.getString(R.string.network_error_no_available_network)));
			} else {
				T object = null;
				boolean cookieOutDate = false;
				
				try {
					object = onApi();
				} catch (Exception e) {
					String msg = e.getMessage();
					// Only messages containing "403" take the re-login path; every other exception
					// ends with the generic network error.
					if (msg != null && msg.indexOf("403") != -1) {
						cookieOutDate = true;
					} else {
						e.printStackTrace();
						if (!subscriber.isUnsubscribed())
							subscriber.onError(new Throwable(context.getString(R.string.network_error)));
						return;
					}
				}
				
				// These repeated isUnsubscribed checks stop further work and delivery once a back
				// press on the progress dialog has unsubscribed.
				if (!subscriber.isUnsubscribed()) {
					if (cookieOutDate) {
						try {
							onCookiesOutDate();
						} catch (Exception e) {
							if (!subscriber.isUnsubscribed())
								subscriber.onError(new Throwable(context.getString(R.string.network_error)));
							return;
						}
						if (subscriber.isUnsubscribed())
							return;
						try {
							object = onApi();
						} catch (Exception e) {
							if (!subscriber.isUnsubscribed())
								subscriber.onError(new Throwable(context.getString(R.string.network_error)));
							return;
						}
					}
					
					if (!subscriber.isUnsubscribed()) {
						if (object instanceof HttpResult) {
							HttpResult result = (HttpResult) object;
							
							if (result.getStatus() != 0) {
								// The server's own message is passed on, so the error alert shows
								// it.
								subscriber.onError(new Throwable(result.getMessage()));
								return;
							}
						}
						
						onAssist(object);
						
						if (!subscriber.isUnsubscribed()) {
							onParse(object);
							
							if (!subscriber.isUnsubscribed()) {
								subscriber.onNext(object);
								subscriber.onCompleted();
							}
						}
					}
				}
			}
		}
	}
	
	class Callback extends Subscriber<T>
	{
		@Override
		public void onCompleted() {
			if (callback != null)
				callback.onEnd();
		}

		@Override
		public void onError(Throwable e) {
			e.printStackTrace();
			if (callback != null) {
				String msg = e.getMessage();
				// A null or empty message falls back to the generic network-error text.
				if (msg == null || msg.length() == 0)
					callback.onError(context.getString(R.string.network_error));
				else
					callback.onError(e.getMessage());
			}
		}

		@Override
		public void onNext(T object) {
			if (callback != null)
				callback.onSuccess(object);
		}
	}
}
