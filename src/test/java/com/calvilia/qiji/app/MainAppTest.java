/*
 * Exercises MainApp's menus, fragments and edit screens after a real login against the StandIn
 * rule's server, checking the screen, the local cache and the server's own answer for each change.
 * Before each test login walks StartApp and LoginApp and keeps the MainApp they lead to; helpers
 * then click views, build started screens with next, pass their results back with finishInto and
 * read the map's markers and info window. Tests that need pushes create PushService and wait for a
 * push client, and the static RealtimeFragment.navigation is reset after every test.
 */
package com.calvilia.qiji.app;

import static com.calvilia.qiji.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.calvilia.qiji.R;
import com.calvilia.qiji.StandIn;
import com.calvilia.qiji.app.fragment.RealtimeFragment;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.net.request.ProfileInquiryRequest;
import com.calvilia.qiji.net.request.SettingsInquiryRequest;
import com.calvilia.qiji.net.request.TerminalAddRequest;
import com.calvilia.qiji.net.request.TerminalInquiryRequest;
import com.calvilia.qiji.services.PushService;
import com.calvilia.qiji.services.entity.SHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** MainApp and its fragments and edit screens, logged in against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

	/**
	 * A fresh server per test; the field is public so tests can reach standIn.api.
	 */
	@Rule
	public final StandIn standIn = new StandIn();
	private MainApp main;

	@Before
	public void login() throws Exception {
		StartApp start = Robolectric.buildActivity(StartApp.class).setup().get();
		start.findViewById(R.id.start_ctrl_login).performClick();
		LoginApp login = next(start);
		type(login, R.id.login_account, "13800000001");
		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.login_submit).performClick();
		// Waits for LoginApp to start its next screen, which next then builds as the MainApp under
		// test.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		main = next(login);
		// 300 ms of main-looper time lets the work MainApp posts while starting run before the
		// test begins.
		tick(300);
	}

	@After
	public void stop() {
		// navigation is static and outlives the activity, so without this a test that leaves it on
		// would change how the next test's MainApp starts.
		RealtimeFragment.navigation = false;
	}

	private static void tick(long ms) {
		// idleFor advances the paused main looper's clock and runs posts that fall due within ms;
		// unlike waitFor it does not sleep in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Hands a screen's result back to MainApp, which started it for its fragment. */
	private void finishInto(Activity screen) throws InterruptedException {
		waitFor(screen::isFinishing);
		// MainApp started the screen for a result, and Robolectric does not deliver it on finish,
		// so the started intent is paired with the screen's result code and data and handed back.
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private BaiduMap map() {
		return main.getMapView().getMap();
	}

	private Marker terminalMarker() {
		// Takes the last visible marker in the overlay list as the terminal; null when none is
		// visible.
		Marker terminal = null;
		for (Overlay overlay : map().getOverlays()) {
			if (overlay instanceof Marker && overlay.isVisible()) {
				terminal = (Marker) overlay;
			}
		}
		return terminal;
	}

	private String info(int id) {
		// The info window is built from a view, so its text fields can be read directly.
		return ((TextView) map().getInfoWindow().getBitmapDescriptor().getView().findViewById(id)).getText().toString();
	}

	@Test
	public void realtimeShowsTheTerminalWhereTheServerPutsIt() throws Exception {
		main.findViewById(R.id.realtime_locate).performClick();
		// The cached address fills in only after the location reply and its geocoding, so waiting
		// on it replaces a fixed sleep.
		waitFor(() -> CacheHelper.getInstance(main).findTerminalBySwitch().getAddress().length() > 0);
		// Then the marker, map centre and info window are drawn on the looper.
		tick(300);

		Marker terminal = terminalMarker();
		// the seed's last position of T1001
		assertEquals(22.2569, terminal.getPosition().latitude, 1e-6);
		assertEquals(113.5624, terminal.getPosition().longitude, 1e-6);
		assertEquals(22.2569, map().getMapStatus().target.latitude, 1e-6);
		assertEquals("我的电动车", info(R.id.info_name));
		assertTrue(info(R.id.info_address).contains("人民东路"));
	}

	@Test
	public void renameTheTerminal() throws Exception {
		main.findViewById(R.id.menu_settings).performClick();
		// The settings page fills in from the server, so this wait also checks the seed's alias.
		waitFor(() -> text(main, R.id.settings_name).equals("我的电动车"));
		main.findViewById(R.id.settings_name).performClick();
		TerminalNameModifyApp modify = next(main);
		assertEquals("我的电动车", text(modify, R.id.modify_text));
		type(modify, R.id.modify_text, "小蓝");
		modify.findViewById(R.id.head_right).performClick();
		finishInto(modify);

		assertEquals("小蓝", text(main, R.id.settings_name));
		assertEquals("小蓝", CacheHelper.getInstance(main).findTerminalByTid("T1001").getAlias());
		// Asking the server directly shows the rename reached it, not only the screen and the
		// cache.
		SettingsInquiryRequest request = new SettingsInquiryRequest(main);
		request.setTid("T1001");
		assertEquals("小蓝", request.syncExecute().getSettings().getAlias());
	}

	@Test
	public void changeTheNickname() throws Exception {
		main.findViewById(R.id.menu_profile).performClick();
		waitFor(() -> text(main, R.id.profile_name).equals("测试用户"));
		main.findViewById(R.id.profile_name_btn).performClick();
		UserNameModifyApp modify = next(main);
		type(modify, R.id.modify_text, "老王");
		modify.findViewById(R.id.head_right).performClick();
		finishInto(modify);
		// 5 s of looper time lets the profile and side-menu labels update after the result
		// arrives.
		tick(5000);

		assertEquals("老王", text(main, R.id.profile_name));
		assertEquals("老王", text(main, R.id.menu_name));
		assertEquals("老王", new ProfileInquiryRequest(main).syncExecute().getProfile().getNickName());
	}

	@Test
	public void changeThePassword() throws Exception {
		main.findViewById(R.id.menu_profile).performClick();
		waitFor(() -> text(main, R.id.profile_name).equals("测试用户"));
		main.findViewById(R.id.profile_password_btn).performClick();
		ResetApp reset = next(main);

		// a wrong old password is refused before anything is sent
		type(reset, R.id.reset_password, "111111");
		type(reset, R.id.reset_new, "abc123");
		type(reset, R.id.reset_repeat, "abc123");
		reset.findViewById(R.id.head_right_text).performClick();
		// The error row holds two children after the refusal, and the save button stays hidden
		// until the old password is fixed.
		ViewGroup password = reset.findViewById(R.id.reset_password_error);
		assertEquals(2, password.getChildCount());
		assertEquals(View.GONE, reset.findViewById(R.id.head_right_text).getVisibility());
		assertTrue(!reset.isFinishing());

		type(reset, R.id.reset_password, "123456");
		// Retyping the right old password brings the save button back without any other click.
		assertEquals(View.VISIBLE, reset.findViewById(R.id.head_right_text).getVisibility());
		reset.findViewById(R.id.head_right_text).performClick();
		waitFor(reset::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The cache stores the new password once the server accepts it.
		assertEquals("abc123", CacheHelper.getInstance(main).findUser().getPassword());
	}

	@Test
	public void lockAndItsReply() throws Exception {
		main.findViewById(R.id.realtime_lock).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.lock_dialog_check).performClick();
		// A nonzero lock time in the cache marks a lock request sent and still waiting for the
		// terminal's reply.
		waitFor(() -> CacheHelper.getInstance(main).findTerminalByTid("T1001").getLockTime() != 0);
		assertEquals("引擎：正在锁定…", info(R.id.info_engin));
		assertTrue(!dialog.isShowing());

		// the terminal's S10 reply, as PushService hands it on
		new SHandler(main).onMessage("S10", "{\"tid\":\"T1001\",\"engine_lock\":0,\"status\":1}");
		// 5 s lets the handler's posted toast and info-window update run.
		tick(5000);
		assertEquals("我的电动车：引擎已锁定\n", ShadowToast.getTextOfLatestToast());
		assertEquals("引擎：已锁定", info(R.id.info_engin));
	}

	@Test
	public void switchToTheOtherTerminalInTheRightMenu() throws Exception {
		// create only, with no start command; waiting for a push client shows the service has
		// connected before the terminal is added.
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create();
		waitFor(() -> standIn.api.push.clientCount() > 0);
		// Opens the right menu, whose terminal list is checked below.
		main.findViewById(R.id.head_right).performClick();
		main.findViewById(R.id.head_add).performClick();
		TerminalAddApp add = next(main);
		type(add, R.id.terminal_code, "A1002");
		add.findViewById(R.id.terminal_submit).performClick();
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		HelpApp help = next(add);
		help.findViewById(R.id.head_right_text).performClick();
		assertTrue(help.isFinishing());
		// the push server's S4 for the bound terminal adds it, and the list is fetched again
		ListView list = main.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 2 && CacheHelper.getInstance(main).findTerminalByTid("T1002").getAlias().equals("新终端"));
		push.destroy();
		// both online, so by name: 我的电动车, then 新终端
		list.performItemClick(null, 1, 0);
		waitFor(() -> info(R.id.info_name).equals("新终端"));
		// The switch is kept in the cache as well as shown in the info window.
		assertEquals("T1002", CacheHelper.getInstance(main).findTerminalBySwitch().getTid());
	}

	@Test
	public void navigationDrawsTheRouteFromMyPosition() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.2150);
		here.setLongitude(113.5480);
		here.setTime(System.currentTimeMillis());
		// Seeds a last known GPS position, where the navigation route starts.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		main.findViewById(R.id.realtime_navigation).performClick();
		tick(300);

		Polyline route = null;
		for (Overlay overlay : map().getOverlays()) {
			// The route is told apart from other visible polylines by its first point equalling
			// the seeded latitude exactly.
			if (overlay instanceof Polyline && overlay.isVisible() && ((Polyline) overlay).getPoints().get(0).latitude == 22.2150) {
				route = (Polyline) overlay;
			}
		}
		// The route ends at the terminal's seeded position while the map centres on the user.
		assertEquals(22.2569, route.getPoints().get(route.getPoints().size() - 1).latitude, 1e-6);
		assertEquals(22.2150, map().getMapStatus().target.latitude, 1e-6);
	}

	@Test
	public void startTracking() throws Exception {
		main.findViewById(R.id.realtime_trace).performClick();
		waitFor(() -> "已开始追踪".equals(ShadowToast.getTextOfLatestToast()));
		// Tracking on shows both in the button's selected state and in the cached terminal.
		assertTrue(main.findViewById(R.id.realtime_trace).isSelected());
		assertTrue(CacheHelper.getInstance(main).findTerminalBySwitch().isTrace());
	}

	@Test
	public void changeTheBackupContact() throws Exception {
		main.findViewById(R.id.menu_profile).performClick();
		waitFor(() -> text(main, R.id.profile_other).equals("13900000002"));
		main.findViewById(R.id.profile_other_btn).performClick();
		BackupApp backup = next(main);
		// Digits are typed with no separator and come back split after the four-digit area code,
		// on screen and from the server.
		type(backup, R.id.modify_text, "075587654321");
		backup.findViewById(R.id.head_right_text).performClick();
		finishInto(backup);

		assertEquals("0755-87654321", text(main, R.id.profile_other));
		assertEquals("0755-87654321", new ProfileInquiryRequest(main).syncExecute().getProfile().getBackupTel());
	}

	@Test
	public void helpEntriesOpenTheSiteAndTheDialer() throws Exception {
		main.findViewById(R.id.menu_help).performClick();
		tick(300);
		main.findViewById(R.id.help_introduction).performClick();
		// Each help entry opens a page on the server's own address.
		assertEquals("http://127.0.0.1:18080/faq", shadowOf(main).getNextStartedActivity().getDataString());
		main.findViewById(R.id.help_home).performClick();
		assertEquals("http://127.0.0.1:18080", shadowOf(main).getNextStartedActivity().getDataString());
		main.findViewById(R.id.help_terms).performClick();
		assertEquals("http://127.0.0.1:18080/services", shadowOf(main).getNextStartedActivity().getDataString());
		main.findViewById(R.id.help_contact_us).performClick();
		// The contact entry asks first; the dialer intent is started only after ok.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-12345678", dial.getDataString());
	}

	@Test
	public void changeTheTerminalIcon() throws Exception {
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create();
		waitFor(() -> standIn.api.push.clientCount() > 0);
		main.findViewById(R.id.menu_settings).performClick();
		// The seeded settings start with the electrombile icon selected.
		waitFor(() -> main.findViewById(R.id.settings_icon_electrombile).isSelected());
		main.findViewById(R.id.settings_icon_female).performClick();
		waitFor(() -> main.findViewById(R.id.settings_icon_female).isSelected());

		assertTrue(!main.findViewById(R.id.settings_icon_electrombile).isSelected());
		SettingsInquiryRequest request = new SettingsInquiryRequest(main);
		request.setTid("T1001");
		assertEquals(1, request.syncExecute().getSettings().getTerminalIcon());
		// the push server's S6 changes the cached terminal, and the realtime marker shows the new icon
		main.findViewById(R.id.menu_realtime).performClick();
		// The marker's resource id is polled because the push reaches the cache asynchronously.
		waitFor(() -> terminalMarker() != null && terminalMarker().getIcon().getResourceId() == R.drawable.iv_marker_female_sel);
		push.destroy();
	}

	@Test
	public void navigationLeftOnTurnsOffBeforeTheTerminalArrives() throws Exception {
		// navigation was left on: the new screen turns the location layer on as it starts, and is
		// tapped as it comes up, before its first update gives it the terminal 200 ms on
		RealtimeFragment.navigation = true;
		// No tick runs between resume and the click, so the 200 ms update has not yet run when
		// navigation is tapped.
		MainApp fresh = Robolectric.buildActivity(MainApp.class).create().start().resume().get();
		assertTrue(fresh.getMapView().getMap().isMyLocationEnabled());

		fresh.findViewById(R.id.realtime_navigation).performClick();
		// One click turns off both the location layer and the static flag.
		assertTrue(!fresh.getMapView().getMap().isMyLocationEnabled());
		assertTrue(!RealtimeFragment.navigation);
	}

	@Test
	public void settingsFollowATerminalSwitchedWhileTheyLoad() throws Exception {
		TerminalAddRequest add = new TerminalAddRequest(main);
		add.setCode("A1002");
		// The second terminal is added and the list fetched again through the requests, not the
		// screens, so the right menu shows two rows.
		assertEquals(0, add.syncExecute().getStatus());
		new TerminalInquiryRequest(main).syncExecuteAndParse();
		main.findViewById(R.id.head_right).performClick();
		ListView list = main.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		main.findViewById(R.id.menu_settings).performClick();
		// the stand-in answers nothing while the test holds it, so 我的电动车's settings, asked for
		// 400 ms on, are still loading when the other terminal is picked and its update comes
		synchronized (standIn.api) {
			// 450 ms passes the 400 ms point, so the first terminal's settings request is sent and
			// then held unanswered.
			tick(450);
			list.performItemClick(null, 1, 0);
			// The pick of row 1 and its update run while the first reply is still blocked.
			tick(250);
		}
		// Once the lock is released the held reply can land; the next 5 s lets every later reply
		// land too, and the page must end on the switched terminal's name.
		waitFor(() -> text(main, R.id.settings_name).length() > 0);
		tick(5000);

		waitFor(() -> text(main, R.id.settings_name).equals("新终端"));
	}
}
