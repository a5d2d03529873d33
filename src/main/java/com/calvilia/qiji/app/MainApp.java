/*
 * Runs the main screen: a map view, a fragment container for the current page, and a sliding menu
 * with a navigation list on the left and a terminal list on the right. The inner helpers bind
 * their own views by annotation injection and call back into the activity through the shared
 * UpdateTask, which swaps pages, switches the active terminal and restarts polling. UpdateHandler
 * polls on the main thread every 5 seconds between onResume and onPause, refreshing both menus and
 * the current page from the cache. Push intents arriving in onCreate or onNewIntent go to
 * PushHandler, which chains delayed steps that select the pushed terminal, open the realtime page,
 * show the push and report it as read.
 */
package com.calvilia.qiji.app;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectItemClick;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.Application;
import com.calvilia.qiji.Constants;
import com.calvilia.qiji.R;
import com.calvilia.qiji.Settings;
import com.calvilia.qiji.app.fragment.AlertFragment;
import com.calvilia.qiji.app.fragment.BaseFragment;
import com.calvilia.qiji.app.fragment.HelpFragment;
import com.calvilia.qiji.app.fragment.OnlinePayFragment;
import com.calvilia.qiji.app.fragment.ProfileFragment;
import com.calvilia.qiji.app.fragment.RealtimeFragment;
import com.calvilia.qiji.app.fragment.SettingsFragment;
import com.calvilia.qiji.app.fragment.TraceFragment;
import com.calvilia.qiji.cache.Cache;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.cache.entity.Terminal;
import com.calvilia.qiji.cache.entity.User;
import com.calvilia.qiji.dialog.AlertDialog;
import com.calvilia.qiji.dialog.ConfirmDialog;
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.request.LogoutRequest;
import com.calvilia.qiji.net.request.UnreadRequest;
import com.calvilia.qiji.services.PushService;
import com.calvilia.qiji.services.entity.S10;
import com.calvilia.qiji.services.entity.S3;
import com.calvilia.qiji.view.SlidingMenu;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

@InjectContentView(layout = R.layout.main_app)
public class MainApp extends BaseApp {
	@InjectView(id = R.id.sliding_menu)
	private SlidingMenu slidingMenu;
	@InjectView(id = R.id.mapview)
	private MapView mapView;

	/**
	 * The page now in the container. Only changeFragment assigns it, and it is first set during
	 * onCreate through actionRealtime, so callbacks still check for null.
	 */
	private BaseFragment fragment;
	private HeadHandler headHandler;
	private LeftHandler leftHandler;
	private RightHandler rightHandler;
	private UpdateHandler updateHandler;
	private PushHandler pushHandler;

	/**
	 * Receives each step of PushHandler's delayed chain and applies it to the activity.
	 */
	private final PushCallback pushCallback = new PushCallback() {

		@Override
		public void onTerminalUnfound() {
			showLongToast(R.string.push_no_found);
		}

		@Override
		public void onShow(S3 s3) {
			if (fragment != null) {
				if (fragment instanceof RealtimeFragment) {
					RealtimeFragment realtimeFragment = (RealtimeFragment) fragment;
					realtimeFragment.showPush(s3);
				}
			}
		}

		@Override
		public void onFragment() {
			// Going through the left menu handler both switches to the realtime page (or just
			// closes the menu if it is already shown) and highlights its entry.
			leftHandler.actionRealtime(null);
		}

		@Override
		public void onPost(S3 s3) {
			// Reports the push's nid as read; no callback is passed, so the result is not looked
			// at.
			UnreadRequest request = new UnreadRequest(MainApp.this);
			request.addNid(s3.getNid());
			request.asyncExecute(null);
		}
	};

	/**
	 * The right-hand terminal list is rebuilt when the secondary menu opens and, after that, on
	 * every poll while it stays open.
	 */
	private final SlidingMenu.OnOpenListener slidingListener = new SlidingMenu.OnOpenListener() {

		@Override
		public void onOpen() {
			rightHandler.onUpdate();
		}
	};

	/**
	 * Shared hub between the helpers and the activity; onUpdate is the body of each poll.
	 */
	private final UpdateTask updateTask = new UpdateTask() {

		@Override
		public void onUpdate() {
			Cache cache = CacheHelper.getInstance(MainApp.this);

			// The terminal currently switched to; null here sends the screen down the no-terminal
			// branch below.
			Terminal entity = cache.findTerminalBySwitch();
			List<S10> s10s = cache.findMessage();
			// Builds one toast from all cached lock messages. Example: status 1, engine lock 0,
			// alias "A" appends "A", the lock_lock text and a newline. A status other than 1
			// appends the failure text, using the serial number when the alias is empty. Messages
			// whose terminal is not in the cache add nothing.
			if (s10s.size() > 0) {
				StringBuffer s10sb = new StringBuffer();
				for (S10 s10 : s10s) {
					Terminal terminal = cache.findTerminalByTid(s10.getTid());
					if (s10.getStatus() == 1) {
						if (terminal != null) {
							s10sb.append(terminal.getAlias());
							switch (s10.getEngineLock()) {
								case 0:
									s10sb.append(getString(R.string.lock_lock));
									break;
								case 1:
									s10sb.append(getString(R.string.lock_unlock));
									break;
								default:
									s10sb.append(getString(R.string.lock_error));
									break;
							}
							s10sb.append("\n");
						}
					} else if (terminal != null) {
						s10sb.append(getString(R.string.lock_failed, (terminal
								.getAlias().length() > 0 ? terminal.getAlias() : terminal.getSn())));
					}
				}
				showLongToast(s10sb.toString());
			}

			// With no terminal left, the push service is stopped and a non-cancelable alert leaves
			// the user only the path to adding a terminal, which also finishes this activity.
			if (entity == null) {
				Intent intent = new Intent(MainApp.this, PushService.class);
				stopService(intent);

				AlertDialog.OnClickListener listener = new AlertDialog.OnClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						startActivity(TerminalAddApp.class, R.anim.close_enter,
								R.anim.close_exit);
						finish();
					}

				};
				new AlertDialog.Builder(MainApp.this)
						.setMessage(R.string.logout_no_found)
						.setCancelable(false).setListener(listener).build().show();
				// Stops polling so this branch does not repeat every 5 seconds and stack further
				// alerts.
				updateHandler.stop();
			} else {
				leftHandler.onUpdate(entity);
				if (slidingMenu.isSecondaryMenuShowing()) {
					rightHandler.onUpdate();
				}

				// Only an added fragment is updated, so a page whose replace transaction has not
				// attached it yet is skipped until the next poll.
				if (fragment != null && fragment.isAdded()) {
					fragment.onUpdate(entity);
				}
			}
		}

		@Override
		public void onChange() {
			// Called after the active terminal changes; restarting the handler brings the next
			// full update forward to 200 ms.
			if (fragment != null) {
				if (fragment instanceof RealtimeFragment) {
					RealtimeFragment realtimeFragment = (RealtimeFragment) fragment;
					realtimeFragment.changeNavigation();
				}
			}

			updateHandler.start();
		}

		@Override
		public void onChangeFragment(int id) {
			// The seven page ids go to changeFragment; logout only asks for confirmation and
			// closes the menu; any other id is ignored.
			switch (id) {
				case R.string.menu_alert:
				case R.string.menu_help:
				case R.string.menu_pay:
				case R.string.menu_profile:
				case R.string.menu_realtime:
				case R.string.menu_settings:
				case R.string.menu_trace:
					changeFragment(id);
					break;
				case R.string.menu_logout:
					new ConfirmDialog.Builder(MainApp.this)
							.setMessage(R.string.logout)
							.setListener(logoutListener).build().show();
					slidingMenu.showContent();
					break;
			}
		}

	};

	private ConfirmDialog.OnClickListener logoutListener = new ConfirmDialog.OnClickListener() {

		@Override
		public void onClick(Dialog dialog, int which) {
			// Only the positive button logs out; the static navigation flag on RealtimeFragment is
			// cleared before the request starts.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				RealtimeFragment.navigation = false;
				logout();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu.setSecondaryOnOpenListner(slidingListener);
		mapView.showZoomControls(false);
		mapView.showScaleControl(false);

		MapStatus mMapStatus = new MapStatus.Builder()
				.target(new LatLng(Constants.DEFAULT_LATITUDE,
						Constants.DEFAULT_LONGITUDE))
				.zoom(Constants.DEFAULT_LEVEL).build();
		BaiduMap mBaiduMap = mapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));

		// Runs before LeftHandler is built, because its constructor reads Settings.getBlockPayment
		// to show or hide the pay entry.
		Settings.setSettings(this);

		headHandler = new HeadHandler(this);
		leftHandler = new LeftHandler(this, updateTask);
		rightHandler = new RightHandler(this, updateTask);
		// updateHandler must exist before the next line: actionRealtime reaches changeFragment,
		// which calls updateHandler.start.
		updateHandler = new UpdateHandler(updateTask);

		leftHandler.actionRealtime(null);

		pushHandler = new PushHandler(this, pushCallback);
		// The launching intent may carry a push, so it goes through the same path as onNewIntent.
		pushHandler.handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The push is handled first; an extra key_home_action of 1 then restarts from StartApp and
		// finishes this activity, while a missing extra reads as 0 and changes nothing.
		pushHandler.handle(intent);

		super.onNewIntent(intent);

		if (intent.getIntExtra("key_home_action", 0) == 1) {
			startActivity(new Intent(this, StartApp.class));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handled in steps: an open menu is closed first, then the page may consume it,
		// then any other page returns to realtime, and only on the realtime page is the home
		// screen brought up, leaving this activity running.
		if (!slidingMenu.isMenuShowing() && !slidingMenu.isSecondaryMenuShowing()) {
			if (fragment == null || !fragment.onBackPressed()) {
				// A null fragment also lands here, since instanceof is false for null.
				if (!(fragment instanceof RealtimeFragment)) {
					changeFragment(R.string.menu_realtime);
				} else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}
			}
		} else slidingMenu.showContent();
	}

	@Override
	protected void onDestroy() {
		// Polling is stopped so no posted update reaches a destroyed activity.
		updateHandler.stop();
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// The first update runs 200 ms after resuming, then every 5 seconds.
		updateHandler.start();
		mapView.onResume();
		super.onResume();
	}

	/**
	 * Forces an update 200 ms from now and restarts the 5-second cycle from there.
	 */
	public void refresh() {
		updateHandler.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		// The cache is saved and polling stopped before the activity leaves the foreground.
		CacheHelper.getInstance(this).onSave(this);
		updateHandler.stop();
		mapView.onPause();
		super.onPause();
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public MapView getMapView() {
		return mapView;
	}

	/**
	 * Picking the page type already shown only closes the menu, so the page is not rebuilt; an
	 * unknown id returns with nothing changed.
	 */
	public void changeFragment(int id) {
		switch (id) {
			case R.string.menu_alert:
				if (fragment != null && fragment instanceof AlertFragment) {
					slidingMenu.showContent();
					return;
				}

				fragment = new AlertFragment();
				break;
			case R.string.menu_help:
				if (fragment != null && fragment instanceof HelpFragment) {
					slidingMenu.showContent();
					return;
				}

				fragment = new HelpFragment();
				break;
			case R.string.menu_pay:
				if (fragment != null && fragment instanceof OnlinePayFragment) {
					slidingMenu.showContent();
					return;
				}

				fragment = new OnlinePayFragment();
				break;
			case R.string.menu_profile:
				if (fragment != null && fragment instanceof ProfileFragment) {
					slidingMenu.showContent();
					return;
				}

				fragment = new ProfileFragment();
				break;
			case R.string.menu_realtime:
				if (fragment != null && fragment instanceof RealtimeFragment) {
					slidingMenu.showContent();
					return;
				}

				fragment = new RealtimeFragment();
				break;
			case R.string.menu_settings:
				if (fragment != null && fragment instanceof SettingsFragment) {
					slidingMenu.showContent();
					return;
				}

				fragment = new SettingsFragment();
				break;
			case R.string.menu_trace:
				if (fragment != null && fragment instanceof TraceFragment) {
					slidingMenu.showContent();
					return;
				}

				fragment = new TraceFragment();
				break;
			default:
				return;
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, fragment);
		// commitAllowingStateLoss does not throw if the activity state was already saved, so this
		// can run from delayed push steps; such a commit may be lost if the activity is restored.
		ft.commitAllowingStateLoss();
		slidingMenu.showContent();

		// The new page gets its first update 200 ms after the swap.
		updateHandler.start();
	}

	/**
	 * Every exit other than onSuccess (cancel, end, error) runs onCancel, so the local sign-out
	 * happens whether or not the server answers: the push service stops, notifications clear, the
	 * stored password is blanked and the login screen opens.
	 */
	private void logout() {
		LogoutRequest request = new LogoutRequest(this);
		HttpCallback<HttpResult> callback = new HttpCallback<HttpResult>(this) {

			@Override
			public void onCancel() {
				Intent intent = new Intent(MainApp.this, PushService.class);
				stopService(intent);

				NotificationManager notificationManager = (NotificationManager) getSystemService(
						Context.NOTIFICATION_SERVICE);
				notificationManager.cancelAll();
				User user = CacheHelper.getInstance(MainApp.this).findUser();
				user.setPassword("");
				CacheHelper.getInstance(MainApp.this).updateUser(user);
				startActivity(LoginApp.class, R.anim.close_enter,
						R.anim.close_exit);
				finish();
			}

			@Override
			public void onEnd() {
				super.onEnd();
				onCancel();
			}

			@Override
			public void onError(String error) {
				onCancel();
			}

			@Override
			public void onSuccess(HttpResult result) {
				XGPushManager.unregisterPush(MainApp.this);
				Application.logined = false;
			}

		};
		request.asyncExecute(callback);
	}

	/**
	 * The three calls the helpers use to reach the activity: poll, terminal switched, and page or
	 * logout chosen.
	 */
	private interface UpdateTask {

		public void onUpdate();

		public void onChange();

		public void onChangeFragment(int id);

	}

	/**
	 * Self-rescheduling runnable on a Handler tied to the thread that built it, here the main
	 * thread, so updates run on the UI thread.
	 */
	private static class UpdateHandler implements Runnable {
		private UpdateTask updateTask;
		private Handler handler = new Handler();
		private boolean isCancel = true;

		public UpdateHandler(UpdateTask task) {
			this.updateTask = task;
		}

		/**
		 * Removing pending callbacks first keeps a single loop however often start is called;
		 * calling it again within 200 ms only pushes the next update back.
		 */
		public void start() {
			isCancel = false;
			handler.removeCallbacks(this);
			handler.postDelayed(this, 200);
		}

		public void stop() {
			isCancel = true;
			handler.removeCallbacks(this);
		}

		@Override
		public void run() {
			// isCancel ends the loop even when stop is called inside onUpdate: that run still
			// posts once more, but the next run sees isCancel true and stops.
			if (!isCancel) {
				updateTask.onUpdate();
				handler.postDelayed(this, 5000);
			}
		}

	}

	/**
	 * Binds the left menu's views; each click passes a page id to updateTask and then highlights
	 * that entry.
	 */
	private static class LeftHandler {
		@InjectView(id = R.id.sliding_menu)
		private SlidingMenu slidingMenu;

		@InjectView(id = R.id.menu_realtime)
		private View realtimeView;
		@InjectView(id = R.id.menu_trace)
		private View traceView;
		@InjectView(id = R.id.menu_alert)
		private View alertView;
		@InjectView(id = R.id.menu_settings)
		private View settingsView;
		@InjectView(id = R.id.menu_profile)
		private View profileView;
		@InjectView(id = R.id.menu_pay)
		private View payView;
		@InjectView(id = R.id.menu_help)
		private View helpView;

		@InjectView(id = R.id.menu_name)
		private TextView titleView;

		private UpdateTask updateTask;
		private MainApp mainApp;

		public LeftHandler(MainApp mainApp, UpdateTask updateTask) {
			// Views are looked up from the whole window, so the activity's content must already be
			// set.
			Inject.init(this, mainApp.getWindow().getDecorView());

			this.updateTask = updateTask;
			this.mainApp = mainApp;

			// Pay entry visibility is decided once, when the handler is built.
			if (Settings.getBlockPayment()){
				payView.setVisibility(View.GONE);
			} else {
				payView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * The terminal argument is not used; the title shows the user's nickname, or the mobile
		 * number when the nickname is empty.
		 */
		public void onUpdate(Terminal entity) {
			User user = CacheHelper.getInstance(mainApp).findUser();
			if (user.getNickName().isEmpty()) {
				titleView.setText(user.getMobile());
			} else {
				titleView.setText(user.getNickName());
			}
		}

		/**
		 * Clears all seven entries before marking one, so only one entry is highlighted at a time.
		 */
		private void setSelected(View v) {
			realtimeView.setSelected(false);
			traceView.setSelected(false);
			alertView.setSelected(false);
			settingsView.setSelected(false);
			profileView.setSelected(false);
			helpView.setSelected(false);
			payView.setSelected(false);
			v.setSelected(true);
		}

		@InjectClick(id = R.id.menu_realtime)
		public void actionRealtime(View v) {
			updateTask.onChangeFragment(R.string.menu_realtime);
			setSelected(realtimeView);
		}

		@InjectClick(id = R.id.menu_trace)
		public void actionTrace(View v) {
			updateTask.onChangeFragment(R.string.menu_trace);
			setSelected(traceView);
		}

		@InjectClick(id = R.id.menu_alert)
		public void actionAlert(View v) {
			updateTask.onChangeFragment(R.string.menu_alert);
			setSelected(alertView);
		}

		@InjectClick(id = R.id.menu_settings)
		public void actionSettings(View v) {
			updateTask.onChangeFragment(R.string.menu_settings);
			setSelected(settingsView);
		}

		@InjectClick(id = R.id.menu_profile)
		public void actionProfile(View v) {
			updateTask.onChangeFragment(R.string.menu_profile);
			setSelected(profileView);
		}

		@InjectClick(id = R.id.menu_pay)
		public void actionPay(View v) {
			updateTask.onChangeFragment(R.string.menu_pay);
			setSelected(payView);
		}

		@InjectClick(id = R.id.menu_help)
		public void actionHelp(View v) {
			updateTask.onChangeFragment(R.string.menu_help);
			setSelected(helpView);
		}

		@InjectClick(id = R.id.menu_logout)
		public void actionLogout(View v) {
			// Logout highlights nothing, since it only opens a confirmation dialog.
			updateTask.onChangeFragment(R.string.menu_logout);
		}

		/**
		 * The header avatar acts exactly like the profile entry.
		 */
		@InjectClick(id = R.id.head_avatar)
		public void actionAvatar(View v) {
			updateTask.onChangeFragment(R.string.menu_profile);
			setSelected(profileView);
		}

	}

	/**
	 * Holds the terminal list in the secondary menu; list is the adapter's data and is changed
	 * only in onUpdate.
	 */
	private static class RightHandler {
		@InjectView(id = R.id.sliding_menu)
		private SlidingMenu slidingMenu;
		@InjectView(id = R.id.listview)
		private ListView listView;

		private List<Terminal> list = new ArrayList<>();
		private MainApp mainApp;
		private LayoutInflater layoutInflater;
		private UpdateTask updateTask;
		private MyAdapter adapter;

		private Cache cache;

		public RightHandler(MainApp mainApp, UpdateTask updateTask) {
			Inject.init(this, mainApp.getWindow().getDecorView());

			this.mainApp = mainApp;
			layoutInflater = mainApp.getLayoutInflater();
			cache = CacheHelper.getInstance(mainApp);
			this.updateTask = updateTask;
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
		}

		public void onUpdate() {
			// Passes true once the list already holds items and false on the first fill; a null
			// result leaves the shown list as it was.
			List<Terminal> data = cache.findTerminalAll(list.size() != 0);
			if (data != null) {
				list.clear();
				list.addAll(data);
				adapter.notifyDataSetChanged();
			}
		}

		@InjectItemClick(id = R.id.listview)
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Terminal entity = list.get(position);

			// Tapping the terminal that is already selected does nothing; otherwise the cache
			// switches to it, onChange brings the refresh forward and the menu closes.
			if (!entity.isSelected()) {
				cache.updateTerminalSwitch(entity.getTid());
				updateTask.onChange();
				slidingMenu.showContent();
			}
		}

		@InjectClick(id = R.id.head_add)
		public void actionAdd(View v) {
			Intent intent = new Intent(mainApp, TerminalAddApp.class);
			// Starts the add-terminal screen with the login extra set to true.
			intent.putExtra("login", true);
			mainApp.startActivity(intent);
		}

		/**
		 * Builds rows straight from list; the item click handler also reads list by position, not
		 * through getItem.
		 */
		class MyAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return list == null ? 0 : list.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Terminal entity = list.get(position);
				Holder holder = null;
				// Reuses recycled rows by keeping their Holder in the view tag.
				if (convertView == null) {
					convertView = layoutInflater.inflate(
							R.layout.main_app_right_item, parent, false);
					holder = new Holder(convertView);
					holder.update(entity);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}

				holder.update(entity);
				// The background is set on every bind because recycled rows keep the old one:
				// translucent black for the selected terminal, fully transparent otherwise.
				if (entity.isSelected()) {
					convertView.setBackgroundColor(0x99000000);
				} else {
					convertView.setBackgroundColor(0x00FFFFFF);
				}

				return convertView;
			}

		}

		/**
		 * Caches one row's views and fills them from a terminal.
		 */
		private static class Holder {
			@InjectView(id = R.id.item_avatar)
			ImageView avatarView;

			@InjectView(id = R.id.item_status)
			TextView statusView;
			@InjectView(id = R.id.item_name)
			TextView nameView;
			@InjectView(id = R.id.item_detail)
			TextView detailView;

			public Holder(View root) {
				Inject.init(this, root);
			}

			public void update(Terminal entity) {
				nameView.setText(entity.getAlias());

				// A non-empty address is shown; otherwise availability of a point picks one of two
				// no-address messages.
				String detail = entity.getAddress();
				if (detail.length() > 0) {
					// show only the part of the address after the city
					int pos = detail.indexOf("市");
					if (pos != -1) {
						detailView.setText(detail.substring(pos + 1));
					} else {
						detailView.setText(detail);
					}
				} else if (entity.isAvailablePoint()) {
					detailView.setText(R.string.terminal_no_address);
				} else {
					detailView.setText(R.string.terminal_no_address_get);
				}

				// Status 3 shows power-off, 4 shows offline, and every other value shows online.
				switch (entity.getTerminalStatus()) {
					case 3:
						statusView
								.setBackgroundResource(R.drawable.status_power_off);
						statusView.setText(R.string.status_power_off);
						break;
					case 4:
						statusView
								.setBackgroundResource(R.drawable.status_offline);
						statusView.setText(R.string.status_offline);
						break;
					default:
						statusView
								.setBackgroundResource(R.drawable.status_online);
						statusView.setText(R.string.status_online);
						break;
				}

				// Power-off and offline terminals use the plain icons, all others the _sel icons;
				// icon 1, 2 and 3 each pick a drawable and any other value falls to the motorcycle
				// drawable.
				if (entity.getTerminalStatus() == 3 || entity.getTerminalStatus() == 4) {
					switch (entity.getTerminalIcon()) {
						case 1:
							avatarView
									.setImageResource(R.drawable.iv_terminal_female);
							break;
						case 2:
							avatarView
									.setImageResource(R.drawable.iv_terminal_man);
							break;
						case 3:
							avatarView
									.setImageResource(R.drawable.iv_terminal_electrombile);
							break;
						default:
							avatarView
									.setImageResource(R.drawable.iv_terminal_motorcycle);
							break;
					}
				} else {
					switch (entity.getTerminalIcon()) {
						case 1:
							avatarView
									.setImageResource(R.drawable.iv_terminal_female_sel);
							break;
						case 2:
							avatarView
									.setImageResource(R.drawable.iv_terminal_man_sel);
							break;
						case 3:
							avatarView
									.setImageResource(R.drawable.iv_terminal_electrombile_sel);
							break;
						default:
							avatarView
									.setImageResource(R.drawable.iv_terminal_motorcycle_sel);
							break;
					}

				}
				// Text is white on the dark selected background and gray otherwise, so it matches
				// the row color set in getView.
				if (entity.isSelected()) {
					nameView.setTextColor(nameView.getContext().getResources()
							.getColor(R.color.text_white));
					detailView.setTextColor(detailView.getContext()
							.getResources().getColor(R.color.text_white));
				} else {
					nameView.setTextColor(nameView.getContext().getResources()
							.getColor(R.color.text_gray));
					detailView.setTextColor(detailView.getContext()
							.getResources().getColor(R.color.text_gray));
				}
			}

		}

	}

	/**
	 * Sets up the header's two image buttons, which open the left or right menu.
	 */
	private static class HeadHandler {
		@InjectView(id = R.id.sliding_menu)
		private SlidingMenu slidingMenu;

		@InjectView(id = R.id.head_left)
		private ImageView leftView;
		@InjectView(id = R.id.head_right)
		private ImageView rightView;

		public HeadHandler(MainApp mainApp) {
			Inject.init(this, mainApp.getWindow().getDecorView());
			leftView.setImageResource(R.drawable.iv_head_menu);
			rightView.setImageResource(R.drawable.iv_head_terminal);
			// The right button is shown explicitly so the terminal list can be opened from the
			// header.
			rightView.setVisibility(View.VISIBLE);
		}

		@InjectClick(id = R.id.head_left)
		public void actionLeft(View v) {
			slidingMenu.showMenu();
		}

		@InjectClick(id = R.id.head_right)
		public void actionRight(View v) {
			slidingMenu.showSecondaryMenu();
		}

	}

	/**
	 * Runs a push as a timed chain: the terminal switch 100 ms after handle, onShow 300 ms later,
	 * and onPost 200 ms after that, 600 ms in all; each step is posted only once the previous one
	 * has run.
	 */
	private static class PushHandler {
		private final Handler handler = new Handler();
		private final Cache cache;
		private final PushCallback callback;

		public PushHandler(Context context, PushCallback callback) {
			cache = CacheHelper.getInstance(context);
			this.callback = callback;
		}

		public void handle(Intent intent) {
			// A missing data extra yields null, and the intent is then ignored.
			final S3 s3 = intent.getParcelableExtra("data");
			if (s3 != null) {
				if (!cache.isTerminalExists(s3.getTid())) {
					callback.onTerminalUnfound();
				} else {
					handleSwitch(s3);
				}
			}
		}

		private void handleSwitch(final S3 s3) {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					// The cache is switched to the pushed terminal before the realtime page is
					// requested, so later updates use that terminal.
					cache.updateTerminalSwitch(s3.getTid());
					callback.onFragment();
					handleShow(s3);
				}

			};
			handler.postDelayed(runnable, 100);
		}

		private void handleShow(final S3 s3) {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					callback.onShow(s3);
					handlePost(s3);
				}

			};
			handler.postDelayed(runnable, 300);
		}

		private void handlePost(final S3 s3) {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					callback.onPost(s3);
				}

			};
			handler.postDelayed(runnable, 200);
		}
	}

	/**
	 * The steps PushHandler reports back to the activity, in the order they fire after a terminal
	 * is found: onFragment, onShow, onPost.
	 */
	private interface PushCallback {

		public void onTerminalUnfound();

		public void onShow(S3 s3);

		public void onFragment();

		public void onPost(S3 s3);

	}

}
