package com.calvilia.qiji;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvilia.qiji.app.StartApp;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.cache.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (not a test): starts the stand-in servers with their sample data, launches
 * StartApp as the launcher does and prints the screen it reaches. With -Daccount=.. -Dpassword=..
 * that account is saved first, so StartApp logs in by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Baidu's geocoder is answered by the app server stand-in
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(ApiServer.PORT));
		ApiServer api = new ApiServer("stubs/standin/seed.json");
		// starts the push server stand-in with itself
		api.start();
		try {
			if (System.getProperty("account") != null) {
				User user = CacheHelper.getInstance(RuntimeEnvironment.getApplication()).findUser();
				user.setAccount(System.getProperty("account"));
				user.setPassword(System.getProperty("password", ""));
				CacheHelper.getInstance(RuntimeEnvironment.getApplication()).updateUser(user);
			}
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(RuntimeEnvironment.getApplication(), StartApp.class);
			Activity activity = Robolectric.buildActivity(StartApp.class, launcher).setup().get();
			Intent next = null;
			// until the auto-login has started the next screen, or the login and register buttons show
			for (int i = 0; i < 200 && next == null
					&& activity.findViewById(R.id.start_ctrl).getVisibility() != View.VISIBLE; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				next = shadowOf(activity).getNextStartedActivity();
				Thread.sleep(50);
			}
			if (next != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				activity = Robolectric.buildActivity(screen, next).setup().get();
				for (int i = 0; i < 20; i++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					Thread.sleep(50);
				}
			}
			StringBuilder out = new StringBuilder("\n=== " + activity.getClass().getName() + "\n");
			texts(activity.getWindow().getDecorView(), out);
			System.out.println(out);
		} finally {
			api.stop();
		}
	}

	private static void texts(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
			out.append("[").append(((EditText) view).getHint()).append("]\n");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append("\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
