/*
 * Tests the push-alarm path after login: connecting to the push service, turning alarms raised on
 * the test server into a message screen and then live view, rejecting broadcasts that are missing
 * fields, and logging in in the background with saved credentials. It also checks that alarm
 * settings reach the server until a device is refused, and that the push test screens keep their
 * device lists. The login helper blocks until the server reports exactly one push connection, and
 * every later step relies on that.
 */
package com.obvaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.AcMain;
import com.AppTest;
import com.activity.AcMessage;
import com.activity.VideoPlayActity;
import com.gooclient.annicam.R;
import com.sydefen.service.AlarmMessage;
import com.sydefen.service.PushServices;
import com.sydefen.utils.PreferenceUtil;
import com.user.GlobalUtilListener;
import com.video.h264.GlobalUtil;

import common.setting.EditorKey;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AlarmsTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private AcMain login() throws Exception {
		AcMain main = next(login("demo", "demo123"), AcMain.class);
		waitFor(() -> server.push.connections() == 1);
		return main;
	}

	private Intent nextActivity() throws Exception {
		Intent[] next = new Intent[1];
		// A one-slot array carries the intent out of the lambda; waitFor polls until some activity
		// has been started, which covers starts made off the main thread.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void thePushServiceConnectsAfterLogin() throws Exception {
		List<String> status = new ArrayList<String>();
		// Collects each status broadcast from the push service so the test can read the first one
		// after login.
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				status.add(i.getStringExtra(PushServices.LOG_STATUS));
			}
		}, new IntentFilter(PushServices.STATUS_ACTION));
		shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setReadPhoneStatePermission(false); // the device id refused, as on Android 10 and later
		login();
		// The push token still starts with the app prefix even though the phone-state read was
		// denied above.
		assertTrue(server.push.tokens.get(0).startsWith("AnniCam/"));
		assertTrue(PreferenceUtil.getBoolean(app, "is_started", false));
		waitFor(() -> !status.isEmpty());
		assertTrue(status.get(0), status.get(0).startsWith("connected localhost:"));
	}

	@Test
	public void anAlarmIsShownQueuedViewedAndCancelled() throws Exception {
		login();
		VideoPlayActity live = Robolectric.buildActivity(VideoPlayActity.class, new Intent().putExtra("id", 0)).setup().get();
		// The push server sends an alarm for a device name that is not stored. Nothing may open
		// for it, and the first intent read later must come from the Yard alarm.
		server.push.send("ALARM {\"deviceName\":\"Nowhere\",\"channelId\":\"1\",\"alarmInfo\":\"ignored\"}");
		// The test server returns 0 for the Office alarm and 1 for the Yard alarm; only the Yard
		// alarm is expected to open the message screen.
		assertEquals(0, server.raiseAlarm("Office", "1", "switched off"));
		assertEquals(1, server.raiseAlarm("Yard", "2", "Motion on 2"));
		Intent shown = nextActivity();
		assertEquals(AcMessage.class.getName(), shown.getComponent().getClassName());
		AcMessage message = Robolectric.buildActivity(AcMessage.class, shown).setup().get();
		TextView text = (TextView) message.findViewById(R.id.JBInfo2);
		assertEquals("Motion on 2", text.getText().toString());
		// A second alarm that arrives while the message screen is showing starts no new activity.
		// It waits until the current alarm is cancelled, and then the same text view shows "Motion
		// on 3".
		server.raiseAlarm("Yard", "3", "Motion on 3");
		run(500);
		assertNull(shadowOf(app).getNextStartedActivity());

		click(message, R.id.caneJB);
		assertEquals("Motion on 3", text.getText().toString());
		// Choosing to view closes the running live view and opens a new one for device 1 on the
		// queued alarm's channel 3, marked as coming from an alarm.
		click(message, R.id.seeJB);
		assertTrue(live.isFinishing());
		Intent view = shadowOf(message).getNextStartedActivity();
		assertEquals(VideoPlayActity.class.getName(), view.getComponent().getClassName());
		assertEquals(1, view.getIntExtra("id", -1));
		assertEquals("3", view.getStringExtra("channel"));
		assertEquals("alarm", view.getStringExtra("comefrom"));
		assertTrue(message.isFinishing());
		// A cancel click on a screen that is already finishing must not throw.
		click(message, R.id.caneJB); // before the screen goes away
	}

	@Test
	public void aMalformedBroadcastIsNoAlarm() {
		// getAlarmMessage returns null when deviceName is missing or the action differs, and
		// returns a message only for the right action with all three extras set.
		assertNull(AlarmMessage.getAlarmMessage(new Intent(AlarmMessage.ACTION).putExtra("channelId", "1")));
		assertNull(AlarmMessage.getAlarmMessage(new Intent("other").putExtra("deviceName", "Yard")
				.putExtra("channelId", "1").putExtra("alarmInfo", "x")));
		assertNotNull(AlarmMessage.getAlarmMessage(new Intent(AlarmMessage.ACTION).putExtra("deviceName", "Yard")
				.putExtra("channelId", "1").putExtra("alarmInfo", "x")));
	}

	@Test
	public void notLoggedInAnAlarmLogsInInTheBackground() throws Exception {
		// Saved credentials in the "sharefile" preferences are what the background login uses;
		// hasLogin is cleared first so that the wait proves this call logged in.
		app.getSharedPreferences("sharefile", Context.MODE_PRIVATE).edit().putString(EditorKey.LOGINACCOUNT, "demo")
				.putString(EditorKey.LOGINPASSWORD, "demo123").commit();
		GlobalUtil.hasLogin = false;
		GlobalUtilListener.loginBackground(app);
		waitFor(() -> GlobalUtil.hasLogin);
		assertTrue(GlobalUtil.hasLogin);
	}

	@Test
	public void alarmSettingsReachTheServerUntilTheLicenceIsRefused() throws Exception {
		login();
		waitFor(() -> server.log.stream().anyMatch(l -> l.startsWith("/push/auth")));
		assertTrue(server.log.stream().anyMatch(l -> l.startsWith("/push/alarmset")));
		long sets = server.log.stream().filter(l -> l.startsWith("/push/alarmset")).count();
		// The callback writes into this array. It starts at 0, so the wait ends on the first
		// reported result.
		int[] result = { 0 };
		NewPushService.openDevicePushSever("AC0000YARD4", "Yard", r -> result[0] = r);
		waitFor(() -> result[0] != 0);
		// The server refuses this device with -10, and the count of alarm-setting requests stays
		// where it was, so a refused device sends no setting.
		assertEquals(-10, result[0]);
		assertEquals(sets, server.log.stream().filter(l -> l.startsWith("/push/alarmset")).count());
	}

	@Test
	public void pushTestScreensKeepTheirDevices() throws Exception {
		// The start flag saved in preferences shows up in the status text when the screen opens.
		PreferenceUtil.putBoolean(app, "is_started", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(((TextView) main.findViewById(R.id.txt_start_status)).getText().toString().endsWith("true"));
		click(main, R.id.btn_start);
		assertEquals(Push2Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		ActivityController<Push2Activity> controller = Robolectric.buildActivity(Push2Activity.class).setup();
		Push2Activity push = controller.get();
		// The second row repeats the first row's GID with another company and name. Only two of
		// the three rows are listed, so that repeat is not added.
		String[][] add = { { "AC0000YARD4", "YOUR_COMPANY_ID", "Yard" }, { "AC0000YARD4", "X", "Other" },
				{ "AC0000FRONT", "YOUR_COMPANY_ID", "Front door" } };
		for (String[] d : add) {
			((EditText) push.findViewById(R.id.edt_gid)).setText(d[0]);
			((EditText) push.findViewById(R.id.edt_company)).setText(d[1]);
			((EditText) push.findViewById(R.id.edt_name)).setText(d[2]);
			click(push, R.id.btn_add);
		}
		ListView list = (ListView) push.findViewById(R.id.list_dev);
		assertEquals(2, list.getAdapter().getCount());
		click(push, R.id.button1);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().isEmpty());
		assertEquals("1", ShadowToast.getTextOfLatestToast());
		// Pausing the first screen and then building a fresh one must still show both devices, so
		// the list outlives the activity.
		controller.pause();
		Push2Activity again = Robolectric.buildActivity(Push2Activity.class).setup().get();
		assertEquals(2, ((ListView) again.findViewById(R.id.list_dev)).getAdapter().getCount());
	}
}
