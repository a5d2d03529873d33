/*
 * Splash screen that either logs in automatically with the cached account or reveals the login and
 * register buttons. onCreate builds an AutoLoginHandler, which sends a login-and-terminal request
 * only when the cached account and password are both non-empty. A reply with at least one terminal
 * saves the cache, starts PushService and opens MainApp. An error or an empty terminal list runs
 * AnimationHandler.show at once, and without cached credentials the same animation is posted to
 * run after 500 ms instead.
 */
package com.calvilia.qiji.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.AppStatusManager;
import com.calvilia.qiji.Application;
import com.calvilia.qiji.R;
import com.calvilia.qiji.cache.Cache;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.cache.entity.User;
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.request.LoginAndTerminalInquiryRequest;
import com.calvilia.qiji.net.result.TerminalInquiryResult;
import com.calvilia.qiji.services.PushService;
import com.calvilia.qiji.utils.FileManager;

@InjectContentView(layout = R.layout.start_app)
public class StartApp extends BaseApp {

	/**
	 * Runs on the outcome of the auto-login request and decides between leaving for MainApp and
	 * staying to show the buttons.
	 */
	private AutoLoginHandler.Callback autoLoginCallback = new AutoLoginHandler.Callback() {
		@Override
		public void onError() {
			// Reached on a request error or on a reply with no terminals, so the buttons are
			// revealed for a manual login.
			animationHandler.show();
		}

		@Override
		public void onSuccess() {
			// Saves the cache, starts the push service and replaces this screen with MainApp;
			// finish drops the splash from the back stack.
			CacheHelper.getInstance(StartApp.this).onSave(StartApp.this);
			Intent intent = new Intent(StartApp.this, PushService.class);
			startService(intent);
			startActivity(MainApp.class);
			finish();

		}
	};

	private AutoLoginHandler autoLoginHandler;
	private AnimationHandler animationHandler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Status 2 is recorded before super.onCreate, so it is already set while the base class
		// initialises.
		AppStatusManager.getInstance().setAppStatus(2);
		super.onCreate(savedInstanceState);
		// When the launcher starts the app again while a task already exists, this instance is not
		// the task root; finishing here returns the user to that task rather than stacking a
		// second splash on it.
		if (!isTaskRoot()) {
			Intent mainIntent = getIntent();
			String action = mainIntent.getAction();
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		// 启动自动登录
		autoLoginHandler = new AutoLoginHandler(this, autoLoginCallback);
		// 初始化动画设置
		animationHandler = new AnimationHandler(this);
		// 如果没有启动自动登录，则动画0.5秒后启动
		if (!autoLoginHandler.startLogin()) {
			// startLogin is false only when a credential is missing; when it is true the animation
			// waits for the request and autoLoginCallback.onError shows it with no delay.
			animationHandler.show(500);
		}

		//启动删除日志
		FileManager.getInstance().deleteUselessLog(this);
	}


	@InjectClick(id = R.id.start_ctrl_login)
	public void actionLogin(View v) {
		startActivity(LoginApp.class);
		finish();
	}

	@InjectClick(id = R.id.start_ctrl_register)
	public void actionRegister(View v) {
		startActivity(RegisterOneApp.class);
		finish();
	}


	/**
	 * 自动登录控制器
	 *
	 */
	private static class AutoLoginHandler extends HttpCallback<TerminalInquiryResult> {
		private final Cache cache;
		/**
		 * Read once in the constructor; startLogin checks this snapshot, not a fresh cache lookup.
		 */
		private final User user;
		private final Callback callback;


		public AutoLoginHandler(Context context, Callback callback) {
			super(context, false);

			this.cache = CacheHelper.getInstance(context);
			this.user = cache.findUser();
			this.callback = callback;
		}

		/**
		 * Start login.
		 */
		public boolean startLogin() {
			boolean result = false;
			// An empty account or password leaves result false, and no request is sent.
			if ((user.getAccount().length() == 0) || (user.getPassword().length() == 0)) {
				// 如果用户或者密码为空
			} else {
				LoginAndTerminalInquiryRequest request = new LoginAndTerminalInquiryRequest(context);
				request.asyncExecute(this);
				result = true;
			}

			return result;
		}

		@Override
		public void onError(final String message) {
			callback.onError();
		}

		@Override
		public void onSuccess(final TerminalInquiryResult response) {
			// A login that returns no terminals counts as a failure, so the user stays on this
			// screen.
			if (response.getTerminals().size() > 0) {
				callback.onSuccess();
				Application.logined = true;
			} else {
				callback.onError();
			}
		}

		private interface Callback {
			void onError();
			void onSuccess();
		}
	}

	/**
	 * 动画设置控制器
	 */
	private static class AnimationHandler implements Runnable {

		@InjectView(id = R.id.start_logo_view)
		private View logoView;

		@InjectView(id = R.id.start_logo)
		private View logoFixView;

		@InjectView(id = R.id.start_progress)
		private View progressView;

		@InjectView(id = R.id.start_ctrl)
		private View ctrlView;

		private Handler handler;

		/**
		 * Instantiates a new animation handler.
		 * 
		 * @param activity the activity
		 */
		public AnimationHandler(Activity activity) {
			// Bound to the thread that builds this object, the main thread from onCreate, so the
			// posted run executes there and may touch the views.
			handler = new Handler();

			// Fills the @InjectView fields from the window's decor view, so those views must
			// already be in the window.
			Inject.init(this, activity.getWindow().getDecorView());
		}

		/**
		 * Show.
		 */
		public void show(long delayMillis) {
			handler.postDelayed(this, delayMillis);
		}

		public void show() {
			int[] location = new int[2];

			// 动画的Y坐标
			logoFixView.getLocationInWindow(location);
			// Positions are read when show runs, so both views must be laid out by then.
			int toY = location[1];

			logoView.getLocationInWindow(location);
			int fromY = location[1];

			// 动画设置
			TranslateAnimation logoAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.ABSOLUTE, 0f,
					Animation.ABSOLUTE, toY - fromY);
			// The logo moves by the window-Y difference; for example, a logo at 800 and a target
			// at 300 give -500, which is 500 px up. Fill-after keeps it at the target.
			logoAnimation.setDuration(500);
			logoAnimation.setFillAfter(true);
			logoView.startAnimation(logoAnimation);
			


			AlphaAnimation progressAnimation = new AlphaAnimation(1f, 0f);
			progressAnimation.setDuration(500);
			progressAnimation.setFillAfter(true);
			progressView.startAnimation(progressAnimation);

			// The control bar starts one of its own heights below its place and slides up into it.
			TranslateAnimation ctrlAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 0f);
			ctrlAnimation.setDuration(500);
			// Made visible before the slide starts so the movement can be seen.
			ctrlView.setVisibility(View.VISIBLE);
			ctrlView.startAnimation(ctrlAnimation);
		}

		@Override
		public void run() {
			show();
		}

	}
}
