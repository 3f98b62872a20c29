/*
 * Checks that launching AcLoading shows an alert carrying the softOutOfTimeInfo message, and that
 * five seconds of main-looper time later no other activity has been started.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.activity.AcLoading;
import com.gooclient.annicam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * It does not extend AppTest, so it starts no server and resets no static state.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiryTest {
	@Test
	public void expiredAppStopsAtTheOutOfTimeDialog() {
		AcLoading loading = Robolectric.buildActivity(AcLoading.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(loading.getString(R.string.softOutOfTimeInfo), shadowOf(dialog).getMessage().toString());
		// Idling five seconds runs any delayed main-thread tasks, so a delayed activity start
		// would be caught by the next assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(loading).getNextStartedActivity());
	}
}
