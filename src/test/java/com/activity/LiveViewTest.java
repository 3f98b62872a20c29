/*
 * Tests VideoPlayActity against devices the server provides. Covered are the first picture,
 * connect toggling, a wrong password, multi-pane layouts, audio, talkback, snapshots and
 * recording, and stream quality. So are full screen with network loss, pan-tilt and lens commands,
 * ability and SD-card queries, retry counts and channel-count updates. open() saves the device in
 * EyeDeviceManager and starts the activity with that device's list index. It sets controller, live
 * and panes, which the helpers and assertions read, so a test must call open() or set them itself
 * first.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.AcMain;
import com.AppTest;
import com.gooclient.annicam.R;
import com.gooclinet.adapter.SoftSettingDB;
import com.video.h264.EyeVideoView;
import com.view.AllViewSet;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileManager;
import common.file.FileValues;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import standin.Device;

public class LiveViewTest extends AppTest {
	protected ActivityController<VideoPlayActity> controller;
	protected VideoPlayActity live;
	protected AllViewSet panes;

	/** Stores the device as the login does and opens it in live view. */
	protected void open(String name, String password) throws Exception {
		// The stored record takes gid, user and channel count from the server's device, but the
		// password given here, so a test can pass a wrong one.
		Device d = server.device(name);
		EyeDeviceManager store = EyeDeviceManager.getInstance();
		EyeDeviceInfo info = store.createDeviceInfo(name);
		info.setUID(d.gid);
		info.setUser(d.user);
		info.setPassword(password);
		info.setChanTotal((byte) d.channels);
		store.saveStore(name);
		RuntimeEnvironment.getApplication().getSharedPreferences("videoplaycount", Context.MODE_PRIVATE).edit()
				.putInt("videoplaycount", 1).commit();
		controller = Robolectric.buildActivity(VideoPlayActity.class,
				new Intent().putExtra("id", store.findAllAtList().indexOf(info))).setup();
		live = controller.get();
		panes = (AllViewSet) live.findViewById(R.id.com_ui_pack_allviewset);
	}

	protected EyeVideoView pane(int i) {
		return panes.mVideoViewSet[i];
	}

	protected void waitForPicture(int... channels) throws Exception {
		// Polls until every listed channel's pane has a bitmap; if the wait ends early, the
		// assertions below name the first channel still without one.
		waitFor(() -> {
			for (int c : channels)
				if (pane(c).getBitmap() == null)
					return false;
			return true;
		});
		for (int c : channels)
			assertNotNull("no picture on channel " + c, pane(c).getBitmap());
	}

	protected static void touch(View v, int action) {
		// A one-pointer event at (1,1) with the current time as both down time and event time; two
		// DOWN/UP pairs in quick succession form a double tap.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	private String text(int id) {
		return ((TextView) live.findViewById(id)).getText().toString();
	}

	@Test
	public void connectShowsThePictureAndConnectTogglesIt() throws Exception {
		open("Front door", "admin1");
		waitForPicture(0);
		click(live, R.id.connect_lin);
		// Connect stops the pane and shows the disconnect text; a second click restarts it and a
		// fresh picture must arrive.
		assertFalse(pane(0).isRunning());
		assertEquals(live.getString(R.string.disconnect), text(R.id.connect_txt));
		click(live, R.id.connect_lin);
		assertTrue(pane(0).isRunning());
		assertEquals(live.getString(R.string.IDS_Connect), text(R.id.connect_txt));
		waitForPicture(0);
	}

	@Test
	public void anAccountsHostAndPortDeviceOpensFromItsPicture() throws Exception {
		AcMain main = next(login("lan", "lan12345"), AcMain.class);
		// After the account login the device appears as a grid item, and its image opens live
		// view.
		waitFor(() -> main.findViewById(R.id.grid_item_img) != null);
		main.findViewById(R.id.grid_item_img).performClick();
		live = next(main, VideoPlayActity.class);
		panes = (AllViewSet) live.findViewById(R.id.com_ui_pack_allviewset);
		waitForPicture(0);
	}

	@Test
	public void aWrongPasswordEndsInTheFailureText() throws Exception {
		open("Front door", "wrong");
		waitFor(() -> live.getString(R.string.IDS_LoginErr).equals(pane(0).getContentDescription()));
		assertEquals(live.getString(cn.rentara.common.R.string.IDS_LoginErr), pane(0).getContentDescription());
		// A failed login leaves the pane without any bitmap.
		assertNull(pane(0).getBitmap());
	}

	@Test
	public void panesOfAFourChannelDevice() throws Exception {
		open("Yard", "admin1");
		waitForPicture(0, 1, 2, 3);
		// The nine-window layout shows pane 8. Back in four windows, a double tap on pane 2
		// switches to a single picture, and SoftSettingDB then records one view.
		click(live, R.id.home_nine_windows);
		assertEquals(View.VISIBLE, pane(8).getVisibility());
		click(live, R.id.home_four_windows);
		touch(pane(2), MotionEvent.ACTION_DOWN);
		touch(pane(2), MotionEvent.ACTION_UP);
		touch(pane(2), MotionEvent.ACTION_DOWN);
		touch(pane(2), MotionEvent.ACTION_UP);
		run(200);
		assertTrue(panes.isSinglePicture);
		assertEquals(1, SoftSettingDB.getViewNums());
	}

	@Test
	public void audioTalkSnapshotAndRecord() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// With an accelerometer present the activity registers a listener, and destroy below must
		// remove it.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		open("Front door", "admin1");
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		waitForPicture(0);
		click(live, R.id.video_lin);
		assertTrue(pane(0).getAudio());
		touch(live.findViewById(R.id.talkback_lin), MotionEvent.ACTION_DOWN);
		// Holding talkback sends audio until the device counts talk bytes; releasing it turns talk
		// off.
		waitFor(() -> server.device("Front door").talkBytes > 0);
		assertTrue(pane(0).getTalk());
		touch(live.findViewById(R.id.talkback_lin), MotionEvent.ACTION_UP);
		run(200);
		assertFalse(pane(0).getTalk());

		click(live, R.id.screenshot0);
		// The snapshot click saves exactly one .jpg for the device.
		assertEquals(1, FileManager.getSnapShots("Front door", 1).length);
		assertTrue(FileManager.getSnapShots("Front door", 1)[0].getName().endsWith(".jpg"));
		click(live, R.id.video_but0);
		assertTrue(pane(0).isSavingVideo());
		// Recording runs for a second so the saved file is not empty.
		run(1000);
		click(live, R.id.video_but0);
		File[] videos = FileValues.videoDir("Front door", 1).listFiles();
		assertEquals(1, videos.length);
		assertTrue(videos[0].length() > 0);

		controller.pause().stop().destroy();
		assertTrue(FileManager.getSnapShots("Front door", 1).length >= 1);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void hdAndFluentSwitchTheStream() throws Exception {
		open("Front door", "admin1");
		waitForPicture(0);
		// Pictures are 160 wide at first and 320 after choosing high definition, so the width
		// shows which stream is playing.
		assertEquals(160, pane(0).getBitmap().getWidth());
		click(live, R.id.fluent_lin);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.high_definition).performClick();
		waitFor(() -> pane(0).getBitmap() != null && pane(0).getBitmap().getWidth() == 320);
		assertEquals(320, pane(0).getBitmap().getWidth());
		assertEquals(live.getString(R.string.high_definition), text(R.id.fluent_txt));
		click(live, R.id.fluent_lin0); // the landscape control
		PopupWindow landscape = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The landscape control opens its own popup rather than reusing the portrait one.
		assertNotSame(popup, landscape);
		assertTrue(landscape.isShowing());
	}

	@Test
	public void fullScreenLockAndNetworkLoss() throws Exception {
		open("Front door", "admin1");
		waitForPicture(0);
		click(live, R.id.iv_full_screen);
		// Only the low eight bits of the requested orientation are compared with the landscape
		// constant.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation() & 0xff);

		ConnectivityManager cm = (ConnectivityManager) live.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		// Wi-Fi and mobile are both reported disconnected before the connectivity broadcast, so
		// the activity sees no network at all; it must show IDS_InternetOff and stop the pane.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
		live.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		run(100);
		assertTrue(ShadowToast.showedToast(live.getString(R.string.IDS_InternetOff)));
		assertFalse(pane(0).isRunning());
		// Talkback is pressed and released with no running stream; the test only needs this not to
		// throw.
		touch(live.findViewById(R.id.talkback_lin0), MotionEvent.ACTION_DOWN); // no stream to talk to
		touch(live.findViewById(R.id.talkback_lin0), MotionEvent.ACTION_UP);
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back in full screen returns to portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
	}

	private int image(int id) {
		return shadowOf(((android.widget.ImageView) live.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void panTiltAndLensCommandsReachTheDevice() throws Exception {
		open("Front door", "admin1");
		waitForPicture(0);
		Device d = server.device("Front door");
		touch(live.findViewById(R.id.top_btu00), MotionEvent.ACTION_DOWN);
		// Pressing shows the pressed arrow; holding keeps the device tilting until tilt passes 2,
		// and release restores the normal arrow.
		assertEquals(R.drawable.up_b, image(R.id.top_btu00));
		waitFor(() -> d.tilt > 2);
		touch(live.findViewById(R.id.top_btu00), MotionEvent.ACTION_UP);
		assertEquals(R.drawable.up, image(R.id.top_btu00));
		touch(live.findViewById(R.id.magnify_but0), MotionEvent.ACTION_DOWN);
		touch(live.findViewById(R.id.magnify_but0), MotionEvent.ACTION_UP);
		// Waits for a 5 among the commands and a final 0, then checks the first and last recorded
		// values.
		waitFor(() -> d.ptzCommands.contains(5) && d.ptzCommands.get(d.ptzCommands.size() - 1) == 0);
		assertEquals(1, (int) d.ptzCommands.get(0));
		assertEquals(0, (int) d.ptzCommands.get(d.ptzCommands.size() - 1));

		int sent = d.ptzCommands.size();
		click(live, R.id.connect_lin);
		touch(live.findViewById(R.id.lift_but00), MotionEvent.ACTION_DOWN);
		run(300);
		// Once disconnected, pressing a pan button sends nothing, and the command count stays as
		// it was.
		assertEquals(sent, d.ptzCommands.size());
	}

	@Test
	public void abilityAndSdCardQueries() throws Exception {
		open("Front door", "admin1");
		EyeDeviceInfo info = EyeDeviceManager.getInstance().getDeviceInfo("Front door");
		// Opening Front door ends in the SD card read-only toast; the right_img icon and the
		// ability flag show that the ability answer arrived.
		waitFor(() -> live.getString(R.string.txtSDCard_ReadOnly).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, live.findViewById(R.id.right_img).getVisibility());
		assertTrue(info.getAbilityFlag());
		assertEquals(live.getString(R.string.txtSDCard_ReadOnly), ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();

		open("Yard", "admin1");
		// For Yard, the motion value and EthDevType both come back as 2 from the device's answers.
		waitFor(() -> panes.getAnniCamMotion() == 2);
		assertEquals(2, panes.getAnniCamMotion());
		assertEquals(2, EyeDeviceManager.getInstance().getDeviceInfo("Yard").getEthDevType());
	}

	@Test
	public void refusedSettingChannelRetriesThenStops() throws Exception {
		open("Front door", "admin1");
		waitFor(() -> live.findViewById(R.id.right_img).getVisibility() == View.VISIBLE);
		EyeDeviceManager.getInstance().getDeviceInfo("Front door").setPassword("wrong");
		// The stored password is made wrong, then onAuthorized(0) is called on a new
		// MyGlnkSettingDataSource. Over two seconds the log must show exactly four opens of
		// AC0000FRONT ending in " 3", so the retries stop.
		live.new MyGlnkSettingDataSource().onAuthorized(0);
		run(2000);
		long opens = server.log.stream().filter(l -> l.startsWith("OPEN AC0000FRONT") && l.endsWith(" 3")).count();
		assertEquals(4, opens);
	}

	@Test
	public void aChangedChannelCountIsStored() throws Exception {
		open("Yard", "admin1");
		controller.pause().stop().destroy();
		EyeDeviceInfo yard = EyeDeviceManager.getInstance().getDeviceInfo("Yard");
		// The stored count is lowered to 1 while the device still reports 4; reopening index 0
		// must put 4 back into the store.
		yard.setChanTotal((byte) 1);
		EyeDeviceManager.getInstance().saveStore("Yard");
		live = Robolectric.buildActivity(VideoPlayActity.class, new Intent().putExtra("id", 0)).setup().get();
		waitFor(() -> EyeDeviceManager.getInstance().getDeviceInfo("Yard").getChanTotal() == 4);
		assertEquals(4, EyeDeviceManager.getInstance().getDeviceInfo("Yard").getChanTotal());
	}
}
