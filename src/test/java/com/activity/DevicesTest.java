/*
 * Exercises the device list on AcMain's first screen: adding, editing and deleting through
 * SydeFenAdd and row popups, refusing bad input, status icons after an account login, and the
 * order and persistence of EyeDeviceManager. lanLogin() or login with next() sets main, and
 * list(), row() and popup() read from the fragment then in main_layout, so one of these must run
 * first. back() also needs the controller that only lanLogin() sets.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.AcMain;
import com.AppTest;
import com.gooclient.annicam.R;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DevicesTest extends AppTest {
	private ActivityController<AcMain> controller;
	private AcMain main;

	private void lanLogin() throws Exception {
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		click(login, R.id.txt_local_login);
		// AcMain is built from the intent AcLogin started, so it gets the same extras a real start
		// would.
		controller = Robolectric.buildActivity(AcMain.class, shadowOf(login).getNextStartedActivity()).setup();
		main = controller.get();
		run(200);
	}

	private ListView list() {
		// The list is looked up again on each call, so it always belongs to the fragment now in
		// main_layout.
		return (ListView) main.getSupportFragmentManager().findFragmentById(R.id.main_layout).getView()
				.findViewById(R.id.list);
	}

	private View row(int i) {
		// A null convertView builds a fresh row, so it shows the adapter's data at the moment of
		// the call.
		return list().getAdapter().getView(i, null, list());
	}

	private List<String> shownNames() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list().getAdapter().getCount(); i++)
			names.add(((TextView) row(i).findViewById(R.id.tv_device_name)).getText().toString());
		return names;
	}

	/**
	 * Fills every field of the add form and presses OK, with user and password fixed; it returns
	 * the activity so callers can check whether it finished.
	 */
	private SydeFenAdd fill(SydeFenAdd add, String name, String uid, String channels) {
		((EditText) add.findViewById(R.id.et_name)).setText(name);
		((EditText) add.findViewById(R.id.et_uid)).setText(uid);
		((EditText) add.findViewById(R.id.et_user)).setText("admin");
		((EditText) add.findViewById(R.id.et_password)).setText("admin1");
		((EditText) add.findViewById(R.id.et_channels)).setText(channels);
		click(add, R.id.btn_ok);
		return add;
	}

	private void back() throws Exception {
		// Pausing and resuming AcMain takes the place of returning from SydeFenAdd; the list is
		// compared only after this.
		controller.pause().resume();
		run(100);
	}

	/** Opens a row's popup and clicks one of its entries. */
	private void popup(int row, int entry) {
		// Clicking a row's ll_video_msg shows a popup, which is then the application's latest
		// popup window.
		row(row).findViewById(R.id.ll_video_msg).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(entry).performClick();
	}

	@Test
	public void addEditDeleteAndRestart() throws Exception {
		lanLogin();
		assertEquals(0, list().getAdapter().getCount());
		main.getSupportFragmentManager().findFragmentById(R.id.main_layout).getView().findViewById(R.id.title_add)
				.performClick();
		// A complete form finishes SydeFenAdd straight away.
		assertTrue(fill(next(main, SydeFenAdd.class), "Cam A", "AC0000FRONT", "1").isFinishing());
		main.getSupportFragmentManager().findFragmentById(R.id.main_layout).getView().findViewById(R.id.title_add)
				.performClick();
		// A "host:port" value in the UID field is stored as host localhost and port 9000, as
		// checked below.
		fill(next(main, SydeFenAdd.class), "Cam B", "localhost:9000", "4");
		back();
		assertEquals(List.of("Cam A", "Cam B"), shownNames());
		EyeDeviceInfo b = EyeDeviceManager.getInstance().getDeviceInfo("Cam B");
		assertEquals("localhost", b.getHost());
		assertEquals(9000, b.getPort());
		assertEquals(4, b.getChanTotal());

		popup(0, R.id.ll_editor);
		SydeFenAdd edit = next(main, SydeFenAdd.class);
		assertEquals("Cam A", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
		fill(edit, "Porch", "AC0000FRONT", "2");
		back();
		popup(1, R.id.ll_delete);
		back();
		assertEquals(List.of("Porch"), shownNames());
		assertEquals(2, EyeDeviceManager.getInstance().getDeviceInfo("Porch").getChanTotal());

		// Clearing the static instance by reflection makes getInstance() build a new store, so the
		// list after the second login comes only from saved data.
		Field f = EyeDeviceManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		lanLogin();
		assertEquals(List.of("Porch"), shownNames());
	}

	@Test
	public void addRefusesAnEmptyNameAnEmptyUidAndAUsedName() throws Exception {
		EyeDeviceManager.getInstance().createDeviceInfo("Taken").setUID("AC0000SHOP1");
		EyeDeviceManager.getInstance().saveStore("Taken");
		// Each case is a name and UID paired with the toast at the same index in messages: empty
		// name, empty UID, then a name already saved.
		String[][] cases = { { "", "AC1" }, { "New", "" }, { "Taken", "AC2" } };
		int[] messages = { R.string.add_name_empty, R.string.add_uid_empty, R.string.add_name_used };
		for (int i = 0; i < cases.length; i++) {
			SydeFenAdd add = fill(Robolectric.buildActivity(SydeFenAdd.class).setup().get(), cases[i][0], cases[i][1], "1");
			assertEquals(add.getString(messages[i]), ShadowToast.getTextOfLatestToast());
			assertTrue(!add.isFinishing());
		}
		// Only "Taken" is stored, so none of the three forms added a device.
		assertEquals(1, EyeDeviceManager.getInstance().findAllAtList().size());
	}

	@Test
	public void statusIconsFollowTheDeviceNetworkAndAnOfflineDeviceIsEdited() throws Exception {
		// as after a live view of Front door, which stores its channel count
		RuntimeEnvironment.getApplication().getSharedPreferences("Front door0", 0).edit().putInt("ChanTotal", 1).commit();
		main = next(login("demo", "demo123"), AcMain.class);
		EyeDeviceManager store = EyeDeviceManager.getInstance();
		// Waits for the statuses the server reports, -3 for Office and 1 for Front door; rows 0
		// and 2 are then checked for their icons.
		waitFor(() -> store.getDeviceInfo("Office").getStatus() == -3 && store.getDeviceInfo("Front door").getStatus() == 1);
		assertEquals(R.drawable.home_icon_lianjie, icon(0));
		assertEquals(R.drawable.home_icon_lianjieshibai, icon(2));

		popup(2, R.id.ll_editor);
		SydeFenAdd edit = next(main, SydeFenAdd.class);
		assertEquals("AC0000OFFIC", ((EditText) edit.findViewById(R.id.et_uid)).getText().toString());
		((EditText) edit.findViewById(R.id.et_password)).setText("admin2");
		click(edit, R.id.btn_ok);
		// Saving the edited form updates the stored password at once.
		assertEquals("admin2", store.getDeviceInfo("Office").getPassword());
		row(0).findViewById(R.id.iv_thumbnail).performClick();
		assertEquals(VideoPlayActity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private int icon(int row) {
		ImageView v = (ImageView) row(row).findViewById(R.id.iv_connect_status);
		// getCreatedFromResId returns the resource id the drawable was made from, so icons are
		// compared by id.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void storeKeepsOrderAndPersists() {
		EyeDeviceManager store = EyeDeviceManager.getInstance();
		store.createDeviceInfo("C").setUID("UID-C");
		store.createDeviceInfo("A");
		store.saveStore("A");
		store.saveStore("C");
		store.loadStoreAll();
		// After reloading, C comes first although A was saved first.
		assertEquals("C", store.findAllAtList().get(0).getDeviceName());
		assertEquals("UID-C", store.findDeviceByUID("UID-C").getUID());
		store.removeDevice("C");
		store.loadStoreAll();
		assertEquals(1, store.findAllAtList().size());
		// After removeAll(0) and a reload, the list is empty and getDeviceInfo returns null for a
		// removed name.
		store.removeAll(0);
		store.loadStoreAll();
		assertTrue(store.findAllAtList().isEmpty());
		assertNull(store.getDeviceInfo("A"));
	}
}
