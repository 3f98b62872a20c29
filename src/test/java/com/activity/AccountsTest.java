/*
 * Covers account handling against the server held by AppTest: login with good and bad credentials,
 * automatic login from saved preferences, platform-mode login, registration and password recovery,
 * logout, and leaving the menu with two back presses. It also tests MyHttp's encryption and split
 * helpers. Results are read from EyeDeviceManager, the "sharefile" preferences, GlobalUtil, toasts
 * and the latest dialog. Tests that repoint a GlobalUtil URL restore it in a finally block, so
 * later tests see the usual address.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.AcMain;
import com.AppTest;
import com.gooclient.annicam.R;
import com.quarevex.FgUserInfo;
import com.sydefen.comm.MyHttp;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.setting.EditorKey;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AppTest {
	/**
	 * Returns the message only while the latest dialog is showing and is not a progress dialog,
	 * otherwise null, so callers wait for non-null to see an error dialog appear.
	 */
	private static String dialogText() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() || d instanceof ProgressDialog ? null : shadowOf(d).getMessage().toString();
	}

	/**
	 * Names come in findAllAtList order, and tests compare them as ordered lists.
	 */
	private static List<String> names() {
		List<String> names = new ArrayList<String>();
		for (EyeDeviceInfo info : EyeDeviceManager.getInstance().findAllAtList())
			names.add(info.getDeviceName());
		return names;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("sharefile", Context.MODE_PRIVATE);
	}

	@Test
	public void accountLoginLoadsTheServersDevicesAndOpensTheMenu() throws Exception {
		AcMain main = next(login("demo", "demo123"), AcMain.class);
		// Account mode yields four devices here, with "1<C>Shop" listed last.
		assertEquals(List.of("Front door", "Yard", "Office", "1<C>Shop"), names());
		EyeDeviceInfo yard = EyeDeviceManager.getInstance().getDeviceInfo("Yard");
		assertEquals("AC0000YARD4", yard.getUID());
		assertEquals(4, yard.getChanTotal());
		assertEquals("demo", ((TextView) main.getSlidingMenu().findViewById(R.id.title1_text)).getText().toString());
		assertEquals("demo", prefs().getString(EditorKey.LOGINACCOUNT, ""));
		assertTrue(prefs().getBoolean("ISACCOUNT", false));
		assertTrue(GlobalUtil.hasLogin);
	}

	@Test
	public void reRegistersPushWhenTheServerAsks() throws Exception {
		next(login("repush", "repush1"), AcMain.class);
		// Takes the first registered push token; the map value is the device list string recorded
		// for that phone.
		String token = server.phones.keySet().iterator().next();
		assertTrue(token.startsWith("AnniCam/"));
		assertEquals("YOUR_COMPANY_ID|AC0000FRONT|Front door|1;", server.phones.get(token));

		String pushURL = GlobalUtil.pushURL;
		// With pushURL answering a page instead of encrypted JSON, the push step fails, and the
		// repeated login must end in the login_fail dialog.
		GlobalUtil.pushURL = "http://localhost:8620/ip?"; // answers a page, not the encrypted JSON
		try {
			AcLogin login = login("repush", "repush1");
			waitFor(() -> dialogText() != null);
			assertEquals(login.getString(R.string.login_fail), dialogText());
		} finally {
			GlobalUtil.pushURL = pushURL;
		}
	}

	@Test
	public void loginErrors() throws Exception {
		// "abc" is too short and "ab cdef" contains a space, and each is rejected by a toast. The
		// still-empty server log after run(300) shows that neither request was sent.
		login("demo", "abc");
		assertTrue(ShadowToast.getTextOfLatestToast().contains(RuntimeEnvironment.getApplication().getString(R.string.len_5_20)));
		login("demo", "ab cdef");
		assertTrue(ShadowToast.getTextOfLatestToast().contains(RuntimeEnvironment.getApplication().getString(R.string.char_err)));
		run(300);
		assertTrue(server.log.isEmpty());

		login("demo", "wrong1");
		waitFor(() -> dialogText() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.id_password_err), dialogText());

		ShadowDialog.reset();
		int before = server.log.size();
		next(login("retry", "retry12"), AcMain.class);
		// The retry account adds two /sign.php requests to the log before AcMain opens, so the
		// sign-in is sent twice.
		assertEquals(before + 2, server.log.stream().filter(l -> l.startsWith("/sign.php")).count());

		// With the server stopped, the login times out. A new server is then started and assigned
		// to the field, so it refers to a running server again.
		server.stop();
		ShadowDialog.reset();
		AcLogin offline = login("demo", "demo123");
		waitFor(() -> dialogText() != null);
		assertEquals(offline.getString(R.string.IDS_Time_Out), dialogText());
		server = standin.StandInServer.start();
	}

	@Test
	public void autoLoginUsesTheSavedAccount() throws Exception {
		AcLoading loading = Robolectric.buildActivity(AcLoading.class).setup().get();
		// MyTimerTask is run directly instead of waiting for its timer; with nothing saved,
		// AcLoading goes to AcLogin.
		loading.new MyTimerTask().run();
		next(loading, AcLogin.class);

		// commit() writes synchronously, so the AcLoading built next already reads the saved
		// account.
		prefs().edit().putBoolean("AUTOLOGINSTATUS", true).putBoolean("ISACCOUNT", true)
				.putString(EditorKey.LOGINACCOUNT, "demo").putString(EditorKey.LOGINPASSWORD, "demo123").commit();
		loading = Robolectric.buildActivity(AcLoading.class).setup().get();
		loading.new MyTimerTask().run();
		next(loading, AcMain.class);
		// The first logged request is the sign-in, so automatic login made the first call.
		assertTrue(server.log.get(0).startsWith("/sign.php"));
		assertEquals(List.of("Front door", "Yard", "Office", "1<C>Shop"), names());

		// a refused saved password, and a platform answer without its data, lead to the login screen
		prefs().edit().putString(EditorKey.LOGINPASSWORD, "wrong12").commit();
		loading = Robolectric.buildActivity(AcLoading.class).setup().get();
		loading.new MyTimerTask().run();
		next(loading, AcLogin.class);
		// In platform mode, a user answer without the expected data must also end at AcLogin
		// rather than AcMain.
		GlobalUtil.PlatformFlag = true;
		String userURL = GlobalUtil.userURL;
		GlobalUtil.userURL = "http://localhost:8620/push"; // answers {"result":0}
		try {
			loading = Robolectric.buildActivity(AcLoading.class).setup().get();
			loading.new MyTimerTask().run();
			next(loading, AcLogin.class);
		} finally {
			GlobalUtil.userURL = userURL;
		}
	}

	@Test
	public void platformLogin() throws Exception {
		GlobalUtil.PlatformFlag = true;
		AcMain main = next(login("demo", "demo123"), AcMain.class);
		// Platform mode lists three devices, without the "1<C>Shop" entry that account mode adds.
		assertEquals(List.of("Front door", "Yard", "Office"), names());
		assertEquals("AC0000YARD4", EyeDeviceManager.getInstance().getDeviceInfo("Yard").get_devid());
		android.widget.ListView list = (android.widget.ListView) main.findViewById(R.id.list);
		// Row 1's info text begins with the UID followed by a space.
		assertTrue(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_info_msg)).getText()
				.toString().startsWith("AC0000YARD4 "));

		String wrong = RuntimeEnvironment.getApplication().getString(R.string.id_password_err);
		login("demo", "wrong1");
		// Waits for this exact message rather than for any dialog text.
		waitFor(() -> wrong.equals(dialogText()));
		assertEquals(wrong, dialogText());
	}

	@Test
	public void registerAndRecoverAPassword() throws Exception {
		RegisActivity reg = Robolectric.buildActivity(RegisActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.et_account)).setText("newbie");
		((EditText) reg.findViewById(R.id.et_password)).setText("secret1");
		((EditText) reg.findViewById(R.id.et_password2)).setText("secret1");
		click(reg, R.id.btn_ok);
		// Registration finishes the activity with a register_ok toast. Pressing OK again with the
		// same fields gives account_exists, so the account is now known to the server.
		waitFor(reg::isFinishing);
		assertEquals(reg.getString(R.string.register_ok), ShadowToast.getTextOfLatestToast());
		click(reg, R.id.btn_ok);
		waitFor(() -> dialogText() != null);
		assertEquals(reg.getString(R.string.account_exists), dialogText());
		next(login("newbie", "secret1"), AcMain.class);

		GetPasswordActivity get = Robolectric.buildActivity(GetPasswordActivity.class,
				new android.content.Intent().putExtra("account", "demo")).setup().get();
		TextView answer = (TextView) get.findViewById(R.id.txt_result);
		assertEquals("demo", ((EditText) get.findViewById(R.id.et_account)).getText().toString());
		click(get, R.id.btn_ok);
		waitFor(() -> answer.length() > 0);
		assertEquals(get.getString(R.string.getpwd_sent), answer.getText().toString());
		((EditText) get.findViewById(R.id.et_account)).setText("nobody");
		click(get, R.id.btn_ok);
		waitFor(() -> answer.getText().toString().equals(get.getString(R.string.getpwd_unknown)));
		assertEquals(get.getString(R.string.getpwd_unknown), answer.getText().toString());
	}

	@Test
	public void userInfoLogsOutToTheLoginScreen() throws Exception {
		AcMain main = next(login("demo", "demo123"), AcMain.class);
		main.getSlidingMenu().findViewById(R.id.title1).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof FgUserInfo);
		android.view.View page = main.getSupportFragmentManager().findFragmentById(R.id.main_layout).getView();
		assertEquals("demo", ((TextView) page.findViewById(R.id.user_account)).getText().toString());
		// Logout finishes AcMain, opens AcLogin with the account filled in and sets
		// AUTOLOGINSTATUS to false. The default of true makes the check fail if the key were
		// simply missing.
		page.findViewById(R.id.btn_logout).performClick();
		AcLogin login = next(main, AcLogin.class);
		assertTrue(main.isFinishing());
		assertEquals("demo", ((EditText) login.findViewById(R.id.et_account)).getText().toString());
		assertFalse(prefs().getBoolean("AUTOLOGINSTATUS", true));
	}

	@Test
	public void backTwiceLeavesTheMenu() throws Exception {
		AcMain main = next(login("demo", "demo123"), AcMain.class);
		// The first back press only shows press_again_exit; the second, sent right after, finishes
		// AcMain.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void encryptionRoundTripsAndSplitKeepsTheTrailingField() {
		// The cipher text is wrapped as the "re" field of a JSON object so parseJSONDecryption can
		// extract and decode it; the text round-trips a non-ASCII character. Input that is not
		// JSON yields null.
		String json = "{\"re\":\"" + MyHttp.encryption("1|Cam é") + "\"}";
		assertEquals("1|Cam é", MyHttp.parseJSONDecryption(json, new String[] { "re" })[0]);
		assertNull(MyHttp.parseJSONDecryption("not json", new String[] { "re" }));
		// split keeps empty fields, including the one after the trailing separator, which
		// String.split would drop.
		assertEquals(List.of("a", "", "b", ""), List.of(MyHttp.split("a;;b;", ";")));
	}
}
