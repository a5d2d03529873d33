/*
 * Shows and edits the settings of the terminal last given to onUpdate. InquiryHandler posts a
 * delayed SettingsInquiryRequest, and InquiryCallback passes the outcome through Callback into
 * ViewHandler, which fills the views. ViewHandler sends pull-down refreshes and clicks back
 * through ViewCallback. Icon changes go to the server and update the view only after success. Name
 * changes open TerminalNameModifyApp, and its result is written to the view and to CacheHelper.
 */
package com.calvilia.qiji.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.app.TerminalNameModifyApp;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.cache.entity.Terminal;
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.request.SettingsInquiryRequest;
import com.calvilia.qiji.net.request.SettingsModifyRequest;
import com.calvilia.qiji.net.result.SettingsInquiryResult;
import com.calvilia.qiji.view.PullDownRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@InjectContentView(layout = R.layout.settings_view)
public class SettingsFragment extends BaseFragment {

	/**
	 * Set by onUpdate and null before the first call; the refresh callback and onActivityResult
	 * read its tid and sn.
	 */
	private Terminal entity;
	private InquiryHandler inquiryHandler;
	private ViewHandler viewHandler;
	private final ViewCallback viewCallback = new ViewCallback() {
		@Override
		public void onInquiry() {
			// With no delay, a pull-down refresh is dropped while an inquiry is loading; the
			// running one still ends the refresh, because update calls finishRefresh.
			inquiryHandler.inquiry(entity.getTid(), 0);
		}

		@Override
		public void onModifyIcon(String tid, int icon) {
			SettingsModifyRequest request = new SettingsModifyRequest(mainApp);
			request.setTid(tid);
			request.setTerminalIcon(icon);
			// The chosen icon travels with the callback, so the view changes only when the server
			// reports success.
			ModifyCallback modifyCallback = new ModifyCallback(mainApp, callback, icon);
			request.asyncExecute(modifyCallback);
		}

		@Override
		public void onModifyName(String tid, String name) {
			Intent intent = new Intent(mainApp, TerminalNameModifyApp.class);
			intent.putExtra("tid", tid);
			intent.putExtra("data", name);
			// Request code 0 is not checked in onActivityResult, so any OK result from this
			// fragment is treated as a rename.
			startActivityForResult(intent, 0);
		}
	};
	/**
	 * Both inquiry outcomes clear the loading flag before updating the view, so the next inquiry
	 * call can post a request.
	 */
	private final Callback callback = new Callback() {
		@Override
		public void onInquiryError() {
			inquiryHandler.finish();
			// A null settings value switches the screen to the no-data view.
			viewHandler.update(null);
		}

		@Override
		public void onInquirySuccess(SettingsInquiryResult data) {
			inquiryHandler.finish();
			viewHandler.update(data.getSettings());
		}

		@Override
		public void onModifyIcon(int icon) {
			viewHandler.updateIcon(icon);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.menu_settings);
		// Both handlers need the fragment's root view and mainApp, so they are built here rather
		// than in a field initialiser.
		inquiryHandler = new InquiryHandler(mainApp, callback);
		View rootView = getView();
		viewHandler = new ViewHandler(rootView, viewCallback);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onUpdate(Terminal entity) {
		// Refetch while the tid differs from the one last asked for. Repeated updates for that tid
		// keep the settings already shown; one dropped while a request was loading asks again.
		boolean changed = !entity.getTid().equals(inquiryHandler.tid);
		this.entity = entity;
		if (changed) {
			// A 200 ms delay is used here; a pull-down refresh posts with none.
			inquiryHandler.inquiry(entity.getTid(), 200);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// An empty name is kept as-is in the view, but the cache falls back to the terminal's
			// sn; for example "" shows the sn label in ViewHandler and stores entity.getSn().
			String name = data.getStringExtra("data");
			viewHandler.updateName(name);
			if (name.length() > 0) {
				CacheHelper.getInstance(mainApp).updateTerminalName(entity.getTid(), name);
			} else {
				CacheHelper.getInstance(mainApp).updateTerminalName(entity.getTid(), entity.getSn());
			}
		}
	}

	/**
	 * Binds the injected views, holds the last loaded settings, and turns clicks into ViewCallback
	 * calls. Every method except update reads settings, so they assume a successful inquiry has
	 * run.
	 */
	private static class ViewHandler implements PullDownRefreshView.OnPullDownRefreshListener {
		private ViewCallback viewCallback;
		@InjectView(id = R.id.settings_pull)
		private PullDownRefreshView pullDownRefreshView;
		@InjectView(id = R.id.settings_contents)
		private View contentsView;
		@InjectView(id = R.id.settings_nodata)
		private View nodataView;
		@InjectView(id = R.id.settings_name)
		private TextView nameView;
		@InjectView(id = R.id.settings_service_time)
		private TextView serviceTimeView;
		@InjectView(id = R.id.settings_insurance_info_status)
		private TextView insStatusView;
		@InjectView(id = R.id.settings_insurance_info_num)
		private TextView policyNumView;
		@InjectView(id = R.id.settings_insurance_info_num_div)
		private View policyNumDiv;
		@InjectView(id = R.id.settings_insurance_info_time)
		private TextView insTimeView;
		@InjectView(id = R.id.settings_insurance_info_time_div)
		private View insTimeDiv;
		@InjectView(id = R.id.settings_icon_female)
		private View femaleView;
		@InjectView(id = R.id.settings_icon_man)
		private View manView;
		@InjectView(id = R.id.settings_icon_electrombile)
		private View electrombileView;
		@InjectView(id = R.id.settings_icon_motorcycle)
		private View motorcycleView;
		private SettingsInquiryResult.Settings settings;

		/**
		 * A static formatter, so all instances share one SimpleDateFormat.
		 */
		public static final SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

		public ViewHandler(View rootView, ViewCallback viewCallback) {
			Inject.init(this, rootView);
			this.viewCallback = viewCallback;
			pullDownRefreshView.setOnPullDownRefreshListener(this);
			pullDownRefreshView.setRectColor(rootView.getResources().getColor(R.color.head_background));
		}

		public void update(SettingsInquiryResult.Settings settings) {
			pullDownRefreshView.finishRefresh();
			this.settings = settings;
			if (this.settings == null) {
				contentsView.setVisibility(View.GONE);
				nodataView.setVisibility(View.VISIBLE);
			} else {
				contentsView.setVisibility(View.VISIBLE);
				nodataView.setVisibility(View.GONE);
				// The alias is shown when it is non-empty; otherwise the sn is shown. getAlias
				// must not return null.
				if (settings.getAlias().length() > 0) {
					nameView.setText(settings.getAlias());
				} else {
					nameView.setText(settings.getSn());
				}

				long time = settings.getServiceTime();
				// Service time is used as milliseconds as-is, while insEndTime below is multiplied
				// by 1000; for example insEndTime 86400 becomes 86400000 ms.
				if (time > 0) {
					serviceTimeView.setText(yyyyMMdd.format(new Date(time)));
				} else {
					serviceTimeView.setText("-");
				}

				// A null status counts as 0. Statuses 1 to 4 show the policy number and end time;
				// any other value shows status_0 text and hides those rows.
				switch (settings.getInsStatus() == null ? 0 : settings.getInsStatus()) {
				case 1:
					updateIns(R.string.settings_insurance_info_status_1, View.VISIBLE, settings.getPolicyNum(), settings.getInsEndTime());
					break;
				case 2:
					updateIns(R.string.settings_insurance_info_status_2, View.VISIBLE, settings.getPolicyNum(), settings.getInsEndTime());
					break;
				case 3:
					updateIns(R.string.settings_insurance_info_status_3, View.VISIBLE, settings.getPolicyNum(), settings.getInsEndTime());
					break;
				case 4:
					updateIns(R.string.settings_insurance_info_status_4, View.VISIBLE, settings.getPolicyNum(), settings.getInsEndTime());
					break;
				default:
					updateIns(R.string.settings_insurance_info_status_0, View.GONE, settings.getPolicyNum(), settings.getInsEndTime());
					break;
				}
				updateIcon(settings.getTerminalIcon());
			}
		}

		private void updateIns(int status, int visibility, String policyNum, Long insEndTime) {
			insStatusView.setText(status);
			policyNumView.setVisibility(visibility);
			policyNumDiv.setVisibility(visibility);
			insTimeView.setVisibility(visibility);
			insTimeDiv.setVisibility(visibility);
			// insEndTime is unboxed only in this branch, so hidden states never read it.
			if (visibility == View.VISIBLE) {
				policyNumView.setText(policyNumView.getContext().getString(R.string.settings_insurance_info_num, policyNum));
				insTimeView.setText(policyNumView.getContext().getString(R.string.settings_insurance_info_time, yyyyMMdd.format(new Date(insEndTime * 1000))));
			}
		}

		public void updateIcon(int icon) {
			// Writing the icon back into settings lets the click handlers skip a request for the
			// icon that is already selected.
			settings.setTerminalIcon(icon);
			// For icons 1 to 4, exactly one view is selected; any other value selects none.
			femaleView.setSelected(icon == 1);
			manView.setSelected(icon == 2);
			electrombileView.setSelected(icon == 3);
			motorcycleView.setSelected(icon == 4);
		}

		public void updateName(String name) {
			settings.setAlias(name);
			if (settings.getAlias().length() > 0) {
				nameView.setText(settings.getAlias());
			} else {
				nameView.setText(settings.getSn());
			}
		}

		@Override
		public void onPullDownRefresh() {
			viewCallback.onInquiry();
		}

		@InjectClick(id = R.id.settings_name)
		public void actionName(View target) {
			// The name passed on is the one displayed, using the same alias-or-sn rule as update.
			String name = settings.getAlias().length() > 0 ? settings.getAlias() : settings.getSn();
			viewCallback.onModifyName(settings.getTid(), name);
		}

		@InjectClick(id = R.id.settings_icon_female)
		public void actionIconFemale(View target) {
			// A click on the icon already stored sends no request; the same holds for the three
			// handlers below.
			if (settings.getTerminalIcon() != 1) {
				viewCallback.onModifyIcon(settings.getTid(), 1);
			}
		}

		@InjectClick(id = R.id.settings_icon_man)
		public void actionIconMan(View target) {
			if (settings.getTerminalIcon() != 2) {
				viewCallback.onModifyIcon(settings.getTid(), 2);
			}
		}

		@InjectClick(id = R.id.settings_icon_electrombile)
		public void actionIconElectrombile(View target) {
			if (settings.getTerminalIcon() != 3) {
				viewCallback.onModifyIcon(settings.getTid(), 3);
			}
		}

		@InjectClick(id = R.id.settings_icon_motorcycle)
		public void actionIconMotorcycle(View target) {
			if (settings.getTerminalIcon() != 4) {
				viewCallback.onModifyIcon(settings.getTid(), 4);
			}
		}
	}

	private interface ViewCallback {
		void onInquiry();

		void onModifyIcon(String tid, int icon);

		void onModifyName(String tid, String name);
	}

	/**
	 * Serialises settings inquiries. While one is loading, further inquiry calls are ignored, and
	 * the stored tid is what onUpdate compares against.
	 */
	private static class InquiryHandler implements Runnable {
		private final Callback callback;
		private final Context context;
		private String tid;
		/**
		 * A no-argument Handler is bound to the looper of the thread that builds this object, so
		 * run executes there.
		 */
		private final Handler handler = new Handler();
		private boolean loading = false;

		public InquiryHandler(Context context, Callback callback) {
			this.context = context;
			this.callback = callback;
		}

		public synchronized void finish() {
			this.loading = false;
		}

		public synchronized void inquiry(String tid, long wait) {
			if (!this.loading) {
				this.loading = true;
				this.tid = tid;
				handler.postDelayed(this, wait);
			}
		}

		@Override
		public void run() {
			// Uses the tid stored by the inquiry call that posted this run.
			SettingsInquiryRequest request = new SettingsInquiryRequest(context);
			request.setTid(tid);
			InquiryCallback callback = new InquiryCallback(context, this.callback);
			request.asyncExecute(callback);
		}
	}

	/**
	 * Cancel and error both become onInquiryError, so either one clears loading and shows the
	 * no-data view.
	 */
	private static class InquiryCallback extends HttpCallback<SettingsInquiryResult> {
		private Callback callback;

		public InquiryCallback(Context context, Callback callback) {
			super(context);
			this.callback = callback;
		}

		@Override
		public void onCancel() {
			super.onCancel();
			callback.onInquiryError();
		}

		@Override
		public void onError(String error) {
			super.onError(error);
			callback.onInquiryError();
		}

		@Override
		public void onSuccess(SettingsInquiryResult result) {
			callback.onInquirySuccess(result);
		}
	}

	/**
	 * Only success is forwarded; on any other outcome, Callback is not called and the view keeps
	 * the old icon.
	 */
	private static class ModifyCallback extends HttpCallback<HttpResult> {
		private final Callback callback;
		private final int icon;

		public ModifyCallback(Context context, Callback callback, int icon) {
			super(context);
			this.callback = callback;
			this.icon = icon;
		}

		@Override
		public void onSuccess(HttpResult response) {
			callback.onModifyIcon(icon);
		}
	}

	private interface Callback {
		void onInquiryError();

		void onInquirySuccess(SettingsInquiryResult result);

		void onModifyIcon(int icon);
	}
}
