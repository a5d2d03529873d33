/*
 * Drives the start, login, register, terminal-add, help and logout screens end to end against the
 * StandIn rule's local server. Each step clicks a view, waits with waitFor until the screen starts
 * another activity or shows a dialog, and next builds that started activity from its intent.
 * System.out is copied into a buffer during every test so the codes the server prints, captcha and
 * SMS, can be read back and typed in.
 */
package com.calvilia.qiji.app;

import static com.calvilia.qiji.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calvilia.qiji.R;
import com.calvilia.qiji.StandIn;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.dialog.AlertDialog;
import com.calvilia.qiji.services.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The start and account screens against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The rule starts a server on its seed before each test and stops it after, so no test sees
	 * another's changes.
	 */
	@Rule
	public final StandIn standIn = new StandIn();
	/**
	 * Holds everything printed during one test; each test instance has its own buffer.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream console;

	@Before
	public void capture() throws Exception {
		console = System.out;
		// the stand-in prints the captcha and SMS codes it makes
		System.setOut(new PrintStream(printed, true, "UTF-8") {
			@Override
			public void write(byte[] b, int off, int len) {
				super.write(b, off, len);
				console.write(b, off, len);
			}
		});
	}

	@After
	public void release() {
		// Restoring stdout keeps later tests from writing into this test's buffer.
		System.setOut(console);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String printedCode(String prefix) throws InterruptedException {
		// Pattern.quote makes the prefix literal, so its colons and spaces need no escaping.
		Pattern p = Pattern.compile(Pattern.quote(prefix) + "(\\d+)");
		// waitFor gives the server time to print at least one code with this prefix.
		waitFor(() -> p.matcher(printed.toString()).find());
		Matcher m = p.matcher(printed.toString());
		String code = null;
		// Keeps the last match, so if the server printed the prefix more than once the newest code
		// is returned.
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	/** Builds the screen that the given one started last. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		// getNextStartedActivity removes the intent from the shadow's queue, so two calls on one
		// screen return two different starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Passing the intent on lets the new screen read its extras as it would after a real
		// start.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** The launcher's screen, then the button with this id. */
	private static <T extends Activity> T fromStart(int button) throws ClassNotFoundException {
		StartApp start = Robolectric.buildActivity(StartApp.class).setup().get();
		start.findViewById(button).performClick();
		return next(start);
	}

	/** Logs in through StartApp and LoginApp and returns the screen LoginApp starts. */
	private static Intent login(String password) throws Exception {
		LoginApp login = fromStart(R.id.start_ctrl_login);
		type(login, R.id.login_account, "13800000001");
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_submit).performClick();
		// Either outcome ends the wait, a started screen or an AlertDialog, so a refused login
		// returns at once and its returned intent is null.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void loginReachesMainApp() throws Exception {
		Intent next = login("123456");
		assertEquals(MainApp.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		// The server refuses this password and the alert shows the server's own message text.
		login("654321");
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("密码错误", ((TextView) alert.findViewById(R.id.dialog_message)).getText().toString());
	}

	@Test
	public void registerWithTheSmsCode() throws Exception {
		RegisterOneApp one = fromStart(R.id.start_ctrl_register);
		one.findViewById(R.id.btn_create).performClick();
		RegisterTwoApp register = next(one);
		// The image captcha is read first; each printedCode call waits for its own code, so the
		// SMS code is read only once the server has printed it.
		String image = printedCode("image captcha: ");
		type(register, R.id.register_phone, "13800000099");
		type(register, R.id.register_captcha_image, image);
		type(register, R.id.register_captcha, printedCode("SMS code for 13800000099: "));
		type(register, R.id.register_password, "abc123");
		type(register, R.id.register_repassword, "abc123");
		register.findViewById(R.id.register_submit).performClick();
		waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);

		assertEquals(RegisterThreeApp.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		// The new account is cached as the current user by the time RegisterThreeApp opens.
		assertEquals("13800000099", CacheHelper.getInstance(register).findUser().getAccount());
	}

	@Test
	public void addATerminalAfterRegisteringThenDoneLeadsIntoTheApp() throws Exception {
		// Logs in through the screens first, so the later screens run with the seed account logged
		// in.
		login("123456");
		RegisterThreeApp registered = Robolectric.buildActivity(RegisterThreeApp.class).setup().get();
		registered.findViewById(R.id.register_create).performClick();
		TerminalAddApp add = next(registered);
		type(add, R.id.terminal_code, "A1002");
		add.findViewById(R.id.terminal_submit).performClick();
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		assertEquals("终端添加成功", ShadowToast.getTextOfLatestToast());
		HelpApp help = next(add);

		// 完成 leads on as the back arrow does: PushService, then StartApp, whose auto-login reaches MainApp
		help.findViewById(R.id.head_right_text).performClick();
		assertTrue(help.isFinishing());
		// PushService must be started by the done button before the activity chain carries on to
		// StartApp.
		assertEquals(PushService.class.getName(), shadowOf(help).getNextStartedService().getComponent().getClassName());
		StartApp start = next(help);
		waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
		assertEquals(MainApp.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutReturnsToLoginWithThePasswordCleared() throws Exception {
		MainApp main = Robolectric.buildActivity(MainApp.class, login("123456")).setup().get();
		main.findViewById(R.id.menu_logout).performClick();
		// Confirms the logout dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

		assertEquals(LoginApp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		LoginApp login = Robolectric.buildActivity(LoginApp.class).setup().get();
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.login_account)).getText().toString());
		// The account stays filled in while the password field is empty.
		assertEquals("", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
	}

	@Test
	public void forgottenPasswordOpensTheSitesPage() throws Exception {
		LoginApp login = fromStart(R.id.start_ctrl_login);
		login.findViewById(R.id.login_froget).performClick();
		Intent web = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://127.0.0.1:18080/retrievepassword", web.getDataString());
	}
}
