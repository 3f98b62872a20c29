/*
 * Opens AcDevConfig for a saved device and checks its time-zone setting. The shown zone is read
 * from the device, and confirming without a change keeps it. Cancelling discards a change, while
 * confirming one stores it on the device and shows it. Reopening reads the new value back, and
 * back leads to VideoPlayActity with the id extra.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.AppTest;
import com.gooclient.annicam.R;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DevConfigTest extends AppTest {
	private AcDevConfig config;

	private AcDevConfig open() throws Exception {
		// Passes id0=3 and id=0; the id comes back on the intent to VideoPlayActity. Opening
		// returns only once the zone text is non-empty.
		config = Robolectric.buildActivity(AcDevConfig.class, new Intent().putExtra("id0", 3).putExtra("id", 0)).setup()
				.get();
		waitFor(() -> zone().length() > 0);
		return config;
	}

	private String zone() {
		return ((TextView) config.findViewById(R.id.txt_timezone)).getText().toString();
	}

	private String[] zones() {
		return config.getResources().getStringArray(R.array.arrary_time_zone);
	}

	/** Opens the picker; scrolls it to the item when one is given, then presses the button. */
	private void pick(int item, int button) throws Exception {
		click(config, R.id.rl_timezone);
		Dialog dialog = ShadowDialog.getLatestDialog();
		NumberPicker wheel = (NumberPicker) dialog.findViewById(R.id.timezone);
		if (item >= 0) {
			wheel.setValue(item);
			// onScrollStateChange is private, so reflection is used; going from touch-scroll to
			// idle reports a finished scroll, which setValue alone does not.
			Method scroll = NumberPicker.class.getDeclaredMethod("onScrollStateChange", int.class);
			scroll.setAccessible(true);
			scroll.invoke(wheel, NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			scroll.invoke(wheel, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
		}
		dialog.findViewById(button).performClick();
		run(500);
	}

	@Test
	public void timeZoneIsReadSetAndKeptByTheDevice() throws Exception {
		EyeDeviceInfo info = EyeDeviceManager.getInstance().createDeviceInfo("Front door");
		info.setUID("AC0000FRONT");
		info.setUser("admin");
		info.setPassword("admin1");
		info.setEthDevType(1);
		open();
		assertEquals("Front door", ((TextView) config.findViewById(R.id.title_center_dev)).getText().toString());
		// Index 20 of the zone array matches the device's starting timezone of 20 checked below.
		assertEquals(zones()[20], zone());

		pick(-1, R.id.txt_ok);
		assertEquals(20, server.device("Front door").timezone);
		pick(3, R.id.txt_cancel);
		assertEquals(20, server.device("Front door").timezone);
		pick(3, R.id.txt_ok);
		waitFor(() -> zone().equals(zones()[3]));
		assertEquals(zones()[3], zone());
		assertEquals(3, server.device("Front door").timezone);

		// A null KeyEvent is passed, so only the key code is available to onKeyDown.
		config.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		Intent back = shadowOf(config).getNextStartedActivity();
		assertEquals(VideoPlayActity.class.getName(), back.getComponent().getClassName());
		assertEquals(0, back.getIntExtra("id", -1));
		assertTrue(config.isFinishing());
		open();
		assertEquals(zones()[3], zone());
	}
}
