/*
 * Tests the remaining main-menu pages and the app's support code: the local pictures and videos
 * list, the saved software settings and their effect on live view, the More page with its links
 * and localized help, feedback sending, crash logging, network-change handling, and decoding of
 * the Base64 device descriptor. The screen helper builds the main activity once, switches pages
 * through the sliding menu and returns the fragment view that now fills the main layout. The file
 * helper creates one-byte files so that the pages find entries on disk.
 */
package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import base.feedback.crashreport.CrashHandler;

import com.AcMain;
import com.AppTest;
import com.activity.AcHelperHtml;
import com.activity.AcLogin;
import com.activity.FeedbackActivity;
import com.activity.SoftSetting;
import com.entity.clDeviceInnerInfo;
import com.gooclient.annicam.R;
import com.gooclinet.adapter.SoftSettingDB;
import com.obvaLia.ConnectionChangeReceiver;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileValues;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MoreTest extends AppTest {
	private AcMain main;

	/**
	 * Builds AcMain only on the first call. Each later call clicks a menu entry on the same
	 * activity, so the page it returns is rebuilt from current state, such as files written since
	 * the last call.
	 */
	private View screen(int menu) throws Exception {
		if (main == null)
			main = Robolectric.buildActivity(AcMain.class).setup().get();
		main.getSlidingMenu().findViewById(menu).performClick();
		run(100);
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_layout);
		return f.getView();
	}

	/**
	 * Creates the directory if needed and writes a single byte, enough for the file to exist and
	 * be listed.
	 */
	private static File file(File dir, String name) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), new byte[] { 1 });
		return f;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picturesAndVideosAreListedShownAndDeleted() throws Exception {
		View page = screen(R.id.title4);
		assertEquals(main.getString(R.string.no_files), ((TextView) page.findViewById(R.id.empty)).getText().toString());
		file(FileValues.imageDir("Yard", 2), "20261216_100000.jpg");
		file(FileValues.videoDir("Yard", 1), "20261216_110000.owsp");
		// The page is opened again so that it lists the two files written after the first visit.
		page = screen(R.id.title4);
		ListView list = (ListView) page.findViewById(R.id.list);
		// Entries read as device / channel / file name, and the video on channel 1 is listed
		// before the picture on channel 2.
		assertEquals("Yard / 1 / 20261216_110000.owsp", list.getAdapter().getItem(0));
		assertEquals("Yard / 2 / 20261216_100000.jpg", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A long press on the video, confirmed in the alert, deletes the entry from the list and
		// the file from disk.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
				.performClick();
		run(100);
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(new File(FileValues.videoDir("Yard", 1), "20261216_110000.owsp").exists());
		page.findViewById(R.id.title_menu).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void settingsAreSavedAndLiveViewFollowsThem() throws Exception {
		View page = screen(R.id.title6);
		((CompoundButton) page.findViewById(R.id.set_realtime)).setChecked(true);
		((CompoundButton) page.findViewById(R.id.set_aspect)).setChecked(true);
		((CompoundButton) page.findViewById(R.id.set_hd)).setChecked(true);
		// After the three switches are turned on, the test expects system parameter 1 true,
		// parameter 0 false and the video-style setting true.
		assertTrue(SoftSettingDB.getParam_System()[1]);
		assertTrue(SoftSettingDB.getVideoStyleSetting());
		assertFalse(SoftSettingDB.getParam_System()[0]);

		EyeDeviceInfo info = EyeDeviceManager.getInstance().createDeviceInfo("Front door");
		info.setUID("AC0000FRONT");
		info.setUser("admin");
		info.setPassword("admin1");
		// The device is saved so that live view, started with id 0, finds it. The first pane's
		// frame comes out 320 px wide under these settings.
		EyeDeviceManager.getInstance().saveStore("Front door");
		com.activity.VideoPlayActity live = Robolectric.buildActivity(com.activity.VideoPlayActity.class,
				new Intent().putExtra("id", 0)).setup().get();
		com.view.AllViewSet panes = (com.view.AllViewSet) live.findViewById(R.id.com_ui_pack_allviewset);
		waitFor(() -> panes.mVideoViewSet[0].getBitmap() != null);
		assertEquals(320, panes.mVideoViewSet[0].getBitmap().getWidth());

		// A new settings screen reads the saved values, so the switch turned on earlier shows as
		// checked here.
		SoftSetting soft = Robolectric.buildActivity(SoftSetting.class).setup().get();
		assertTrue(((CompoundButton) soft.findViewById(R.id.set_hd)).isChecked());
		click(soft, R.id.title_menu);
		assertTrue(soft.isFinishing());
	}

	@Test
	public void theMorePage() throws Exception {
		View page = screen(R.id.title5);
		assertEquals(View.GONE, page.findViewById(R.id.help_and_feedback_version_layout).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.banquan).getVisibility());
		assertEquals("AnniCam 1.0", ((TextView) page.findViewById(R.id.about_version)).getText().toString());
		page.findViewById(R.id.guanfang).performClick();
		Intent site = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		page.findViewById(R.id.setting).performClick();
		assertEquals(SoftSetting.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.help_and_feedback_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.help_and_feedback_help).performClick();
		assertEquals(AcHelperHtml.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Each row holds a locale and the help folder expected for it; the help screen loads that
		// folder's help_MyDevs.html from the app assets.
		for (String[] l : new String[][] { { "en", "US", "html-en" }, { "zh", "CN", "html-zh" }, { "pt", "BR", "html-br" } }) {
			Locale.setDefault(new Locale(l[0], l[1]));
			AcHelperHtml help = Robolectric.buildActivity(AcHelperHtml.class).setup().get();
			String url = shadowOf((WebView) help.findViewById(R.id.helper_device_webView)).getLastLoadedUrl();
			assertEquals("file:///android_asset/help/" + l[2] + "/help_MyDevs.html", url);
		}
		// The default locale is process-wide, so it is put back to US for the tests that follow.
		Locale.setDefault(Locale.US);
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// An empty text is refused with a toast, and no request is made.
		click(feedback, R.id.btn_ok);
		assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(server.log.isEmpty());
		((EditText) feedback.findViewById(R.id.et_text)).setText("The picture is great");
		click(feedback, R.id.btn_ok);
		waitFor(feedback::isFinishing);
		assertEquals(feedback.getString(R.string.feedback_ok), ShadowToast.getTextOfLatestToast());
		// Sent text finishes the screen, shows the success toast and reaches the server at
		// /feedback.php.
		assertTrue(server.log.get(0).startsWith("/feedback.php"));
	}

	@Test
	public void crashesAreLoggedThenHandedOn() throws Exception {
		Throwable[] handedOn = new Throwable[1];
		boolean[] called = new boolean[1];
		// A recording handler is installed first, so CrashHandler.init finds it as the previous
		// default handler; the test expects the crash to be passed on to it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication(), () -> called[0] = true);
		IllegalStateException crash = new IllegalStateException("boom");
		// Calls whatever handler init left as default, which must write one crash log holding the
		// exception line, run the callback and then pass the same exception on.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		File[] logs = new File(FileValues.crashPath).listFiles();
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("java.lang.IllegalStateException: boom"));
		assertTrue(called[0]);
		assertEquals(crash, handedOn[0]);
	}

	@Test
	public void aNetworkChangeClearsTheAddressAndRechecksDevices() throws Exception {
		EyeDeviceInfo info = EyeDeviceManager.getInstance().createDeviceInfo("Front door");
		info.setUID("AC0000FRONT");
		com.sydefen.comm.UpdataStatus.updataStatus(null, 1);
		// Gives LocalHost a value and sets the device status to -1, so the clearing and the
		// recheck after the network change can both be seen.
		GlobalUtil.LocalHost = "203.0.113.9";
		info.setStatus(-1);
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
		// Wi-Fi is marked as disconnected in both the active network and the per-type lookup
		// before the receiver runs.
		shadowOf(cm).setActiveNetworkInfo(off);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
		new ConnectionChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertNull(GlobalUtil.LocalHost);
		waitFor(() -> info.getStatus() == 1);
		assertEquals(1, info.getStatus());
		// With the network down, login shows the internet-off alert instead of going ahead.
		AcLogin login = login("demo", "demo123");
		assertEquals(login.getString(R.string.IDS_InternetOff),
				shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Only the Wi-Fi entry is switched to connected; the receiver must then look up the
		// address again and store 127.0.0.1.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		new ConnectionChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> GlobalUtil.LocalHost != null);
		assertEquals("127.0.0.1", GlobalUtil.LocalHost);

		// a page with no address and an unclosed bracket ends the lookup
		com.sun.net.httpserver.HttpServer page = com.sun.net.httpserver.HttpServer
				.create(new java.net.InetSocketAddress("localhost", 0), 0);
		// The handler serves the same body to any path, with no address and an unclosed bracket.
		page.createContext("/", ex -> {
			byte[] b = "Address: [unknown] [".getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		page.start();
		String ipURL = GlobalUtil.ipURL;
		// Points the lookup at the local server. The original URL goes back in the finally block
		// so that later tests reach the usual one.
		GlobalUtil.ipURL = "http://localhost:" + page.getAddress().getPort() + "/";
		try {
			// The lookup is private and static, so it is invoked through reflection with a null
			// target.
			java.lang.reflect.Method lookup = ConnectionChangeReceiver.class.getDeclaredMethod("getLocalHost");
			lookup.setAccessible(true);
			Thread t = new Thread(() -> {
				try {
					lookup.invoke(null);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			});
			// The thread is a daemon and is joined for at most 5000 ms, so a lookup that never
			// returned could not keep the JVM alive. The test requires it to have ended by then
			// with LocalHost still null.
			t.setDaemon(true);
			t.start();
			t.join(5000);
			assertFalse(t.isAlive());
			assertNull(GlobalUtil.LocalHost);
		} finally {
			GlobalUtil.ipURL = ipURL;
			page.stop(0);
		}
	}

	@Test
	public void innerInfoDecodesItsThreeConnectTypes() throws Exception {
		String[] json = { "{\"p2pType\":1,\"connectType\":1,\"udid\":\"AC1\",\"p2pacc\":\"a\",\"p2ppwd\":\"p\",\"alarmstatus\":1,\"ch\":4,\"s_userid\":\"u\",\"s_password\":\"s\"}",
				"{\"p2pType\":2,\"connectType\":2,\"ddns\":\"cam.example\",\"udid\":\"AC2\",\"p2pacc\":\"a\",\"p2ppwd\":\"p\",\"alarmstatus\":0,\"ch\":1,\"s_userid\":\"\",\"s_password\":\"\"}",
				"{\"p2pType\":2,\"connectType\":3,\"ip\":\"localhost\",\"port\":8000,\"p2pacc\":\"a\",\"p2ppwd\":\"p\",\"alarmstatus\":0,\"ch\":2,\"s_userid\":\"\",\"s_password\":\"\"}" };
		// Each descriptor is JSON encoded in Base64. The three cases cover connect types 1, 2 and
		// 3: a UID with 4 channels, a DDNS host, and an IP with a port.
		clDeviceInnerInfo udid = new clDeviceInnerInfo(Base64.encodeToString(json[0].getBytes(), Base64.DEFAULT));
		assertEquals("AC1", udid.getUID());
		assertEquals(4, udid.getch());
		clDeviceInnerInfo ddns = new clDeviceInnerInfo(Base64.encodeToString(json[1].getBytes(), Base64.DEFAULT));
		assertEquals("cam.example", ddns.getDDNS());
		assertEquals(clDeviceInnerInfo.CON_TYPE_DDNS, ddns.getconnectType());
		clDeviceInnerInfo ip = new clDeviceInnerInfo(Base64.encodeToString(json[2].getBytes(), Base64.DEFAULT));
		assertEquals(8000, ip.getPort());
		// Turning the IP descriptor back into JSON must keep its host and connect type 3.
		JSONObject back = ip.GetJSONObject();
		assertEquals("localhost", back.getString("ip"));
		assertEquals(3, back.getInt("connectType"));
	}
}
