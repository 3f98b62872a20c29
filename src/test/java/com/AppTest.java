/*
 * Base for Robolectric tests. A fresh server runs around each test, and static app state is reset
 * before it. step is the unit of progress: it idles the main looper for 50 ms, starts any services
 * the app asked for, and then sleeps 50 ms of real time for background threads. waitFor, run and
 * next are built on step, while login and click drive the login screen.
 */
package com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.activity.AcLogin;
import com.gooclient.annicam.R;
import com.obvaLia.NewPushService;
import com.sydefen.LTPushSevices;
import com.sydefen.comm.UpdataStatus;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceManager;

import glnk.client.GlnkClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/**
 * Base of the tests that run the app against the stand-in server: the server runs for each test,
 * the host's decoder hands frames back as they are, and process-wide state starts afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a 500 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// Both buffers are 1 << 20, that is 1,048,576 bytes.
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
		GlobalUtil.hasLogin = false;
		GlobalUtil.PlatformFlag = false;
		GlobalUtil.lock = ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.createMulticastLock("test");
		// Clearing these singletons makes getInstance build new ones, so devices and push state
		// from one test cannot carry into the next.
		for (Field f : new Field[] { EyeDeviceManager.class.getDeclaredField("instance"),
				LTPushSevices.class.getDeclaredField("singleton") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
		Field pushes = NewPushService.class.getDeclaredField("existPushs");
		pushes.setAccessible(true);
		((java.util.List<?>) pushes.get(null)).clear();
	}

	@After
	public void stopServer() {
		// The map is static, so it is emptied here; otherwise the next test would reuse destroyed
		// controllers.
		for (ServiceController<? extends Service> service : services.values())
			service.destroy();
		services.clear();
		UpdataStatus.close(true);
		GlnkClient.getInstance().release();
		server.stop();
	}

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	/** Runs the main looper for a moment, and starts the services the app asked for, as Android does. */
	protected static void step() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Each pending start intent is drained. The first intent for a class builds and creates
		// the service, and later ones only deliver another startCommand, as with a running
		// service.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			String name = i.getComponent().getClassName();
			if (services.containsKey(name))
				services.get(name).withIntent(i).startCommand(0, 0);
			else
				try {
					services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i)
							.create().startCommand(0, 0));
				} catch (ClassNotFoundException e) {
					// An unknown class name fails the test.
					throw new IllegalStateException(e);
				}
		}
		Thread.sleep(50);
	}

	/** Lets the app run until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The limit is 200 steps, each taking at least 100 ms, so about 20 seconds. A timeout does
		// not fail here, so callers assert afterwards.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			step();
		// A final idle runs main-looper tasks that are already due.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app run for a while. */
	protected static void run(int ms) throws InterruptedException {
		// This takes ms / 100 steps, at least one: run(250) takes 2 and run(50) takes 1.
		for (int i = 0; i < Math.max(1, ms / 100); i++)
			step();
	}

	/** Waits for the activity to start another, and starts that one. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it found.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		org.junit.Assert.assertNotNull("nothing started", next[0]);
		org.junit.Assert.assertEquals(expected.getName(), next[0].getComponent().getClassName());
		// setup drives the new activity through create, start and resume.
		return Robolectric.buildActivity(expected, next[0]).setup().get();
	}

	/** Fills in the login screen's account and password and taps login. */
	protected static AcLogin login(String account, String password) {
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		click(login, R.id.btn_login);
		return login;
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}
}
