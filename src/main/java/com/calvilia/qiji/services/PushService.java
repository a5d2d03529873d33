/*
 * Runs as an Android service whose Timer ticks every 5 s and keeps a socket push connection open
 * only while this app's package is the top app, dropping it otherwise. With no socket, a tick asks
 * PushRequest for push credentials, builds the connect URI from the manifest meta-data
 * "calvilia.push", those credentials and the XG device token, and connects. With a socket, a tick
 * refreshes beatTime and sends a heartbeat about every 30 s. Incoming "api/resp" events are
 * appended to a log file and passed to SHandler by packet type.
 */
package com.calvilia.qiji.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.calvilia.qiji.cache.Cache;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.net.request.LoginRequest;
import com.calvilia.qiji.net.request.PushRequest;
import com.calvilia.qiji.net.request.TerminalInquiryRequest;
import com.calvilia.qiji.net.result.PushResult;
import com.calvilia.qiji.services.entity.SHandler;
import com.calvilia.qiji.utils.FileManager;
import com.calvilia.qiji.utils.Tools;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import fw.io.socket.Acknowledge;
import fw.io.socket.SocketIO;
import fw.io.socket.SocketIOCallback;
import fw.io.socket.SocketIOException;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {

	/**
	 * Null means no connection, and the next foreground tick then tries to open one.
	 */
	private SocketIO socketIO;
	private Timer threadTimer;
	/**
	 * Time of the last tick that saw a live socket, or of the last handled stale gap; it is 0
	 * until the first connect attempt that has a device token.
	 */
	private long beatTime;
	private int sendTime = 0;
	private SHandler sHandler;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound and runs only when started.
		return null;
	}

	private TimerTask threadTask = new TimerTask() {
		@Override
		public void run() {
			if(getPackageName().equals(Tools.getTopAppInfoPackageName(PushService.this))) {
				if (socketIO == null) {
					synchronized (PushService.class) {
						try {
							String deviceToken = XGPushConfig
									.getToken(PushService.this);
							// With no XG token yet the tick does nothing, and the next tick
							// retries.
							if (deviceToken != null
									&& deviceToken.length() != 0) {
								long nowTime = System.currentTimeMillis();
								// Stale after more than 600000 ms (10 min); since beatTime starts
								// at 0, the first attempt always counts as stale.
								boolean isLongSinceBeat = nowTime
										- beatTime > 1000 * 60 * 10;
								if (isLongSinceBeat) {
									Cache cache = CacheHelper
											.getInstance(getApplicationContext());
									cache.stopTrace();
									// Skips the inquiry on the first attempt after creation, when
									// beatTime is still 0.
									if (beatTime != 0) {
										TerminalInquiryRequest terminalInquiryRequest = new TerminalInquiryRequest(
												getApplicationContext());
										terminalInquiryRequest.asyncExecute(null);
									}
									beatTime = nowTime;
								}
								PushRequest pushRequest = new PushRequest(
										getApplicationContext());
								PushResult pushResult = pushRequest
										.syncExecute();
								// Any status other than 0 leaves socketIO null, so the next tick
								// requests credentials again.
								if (pushResult.getStatus() == 0) {
									ApplicationInfo appInfo = getPackageManager()
											.getApplicationInfo(
													getPackageName(),
													PackageManager.GET_META_DATA);
									// Builds, for example, <calvilia.push
									// value>?push_id=<id>&psd=<key>&devid=<token>&from=1&packet_type=C1&request_offline_message=1,
									// where the last value is empty after a stale gap.
									StringBuffer pushLocation = new StringBuffer();
									pushLocation.append(appInfo.metaData
											.getString("calvilia.push"));
									pushLocation.append("?push_id=");
									pushLocation.append(pushResult.getPush()
											.getId());
									pushLocation.append("&psd=");
									pushLocation.append(pushResult.getPush()
											.getKey());
									pushLocation.append("&devid=");
									pushLocation.append(deviceToken);
									pushLocation.append("&from=1");
									pushLocation.append("&packet_type=C1");
									if (isLongSinceBeat) {
										pushLocation
												.append("&request_offline_message=");
									} else {
										pushLocation
												.append("&request_offline_message=1");
									}
									URI uri = new URI(pushLocation.toString());
									socketIO = new SocketIO(uri, callback);
									socketIO.connect();
								}
							}
						} catch (Exception e) {
							socketIO = null;
							e.printStackTrace();
							// A failure whose message contains "403" runs a synchronous login; the
							// socket stays null and the next tick reconnects.
							if (e.getMessage() != null && e.getMessage().indexOf("403") != -1) {
								try {
									LoginRequest loginRequest = new LoginRequest(
											getApplicationContext());
									loginRequest.syncExecute();
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						}
					}
				} else {
					beatTime = System.currentTimeMillis();
					// Ticks are 5 s apart, so sendTime counts seconds. The sixth tick reaches 30
					// and sends a heartbeat, which gives one about every 30 s. The socket is read
					// once: onDisconnect may clear the field meanwhile.
					sendTime = sendTime + 5;
					if (sendTime > 29) {
						SocketIO socket = socketIO;
						if (socket != null) {
							socket.sendHeartMsg();
						}
						sendTime = 0;
					}
				}
			} else {
				// The socket is dropped while another app is on top and reopened on the first tick
				// back in the foreground.
				disconnectSocket();
			}
		}
	};

	private SocketIOCallback callback = new SocketIOCallback() {


		@Override
		public void onMessage(JSONObject json, Acknowledge ack) {
		}

		@Override
		public void onMessage(String data, Acknowledge ack) {
		}

		@Override
		public void onError(SocketIOException socketIOException) {
			socketIOException.printStackTrace();
		}

		@Override
		public void onDisconnect() {
			// Locks the same object as the tick's creation block, so clearing the socket here
			// cannot interleave with a new socket being assigned there.
			synchronized (PushService.class) {
				try {
					if (socketIO != null) {
						socketIO.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					socketIO = null;
				}
			}
		}

		@Override
		public void onConnect() {
		}

		@Override
		public void on(String event, Acknowledge ack,
				Object... args) {
			try {
				// Each argument is parsed and dispatched in turn; a JSONException stops the
				// remaining arguments because the catch sits outside the loop.
				if (event.equals("api/resp")) {
					for (Object object : args) {
						String res = object.toString();
						JSONObject jsonObject = new JSONObject(res);

						// Each log entry is three lines: the current time, the packet type, then
						// the JSON.
						StringBuffer stringBuffer = new StringBuffer();
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						stringBuffer.append(simpleDateFormat
								.format(new Date()) + "\n");
						stringBuffer.append("报文类型："
								+ jsonObject.getString("packet_type") + "\n");
						stringBuffer.append(jsonObject.toString() + "\n");
						FileManager.getInstance().saveLog(PushService.this,
								stringBuffer.toString());

						sHandler.onMessage(jsonObject.getString("packet_type"), res);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		threadTimer = new Timer();
		// The first tick comes after 300 ms and then every 5000 ms on the Timer's own thread; the
		// heartbeat counter relies on that 5 s period.
		threadTimer.schedule(threadTask, 300, 5000);
		sHandler = new SHandler(getApplicationContext());
		XGPushManager.registerPush(this);
		XGPushConfig.enableDebug(this, false);
	}

	private void disconnectSocket() {
		if (socketIO != null) {
			try {
				socketIO.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				socketIO = null;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling the timer first stops further ticks from reopening the socket after it is
		// closed below.
		threadTimer.cancel();
		disconnectSocket();
		super.onDestroy();
	}
}
