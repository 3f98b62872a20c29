/*
 * Logs in on the LAN path and checks that AcLogin starts AcMain, built here from the intent
 * AcLogin produced. It then clicks each sliding-menu title and checks that the fragment in
 * main_layout is the matching screen, is visible and has a view. Without an account, the user
 * entry must start AcLogin again.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.activity.AcLogin;
import com.gooclient.annicam.R;
import com.quarevex.FgMore;
import com.quarevex.FgMyDev;
import com.quarevex.FgPicAndVideo;
import com.quarevex.FgRemotePlayback;
import com.quarevex.FgSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	@Test
	public void lanLoginOpensTheMainMenuWithItsScreens() {
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		login.findViewById(R.id.txt_local_login).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(AcMain.class.getName(), next.getComponent().getClassName());

		AcMain main = Robolectric.buildActivity(AcMain.class, next).setup().get();
		// Idling the main looper runs the pending fragment transaction, so findFragmentById sees
		// the new screen and not the previous one.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(current(main) instanceof FgMyDev);
		// titles and screens are parallel arrays: clicking the title at index i must show the
		// screen class at index i.
		int[] titles = { R.id.title2, R.id.title3, R.id.title4, R.id.title5, R.id.title6 };
		Class<?>[] screens = { FgMyDev.class, FgRemotePlayback.class, FgPicAndVideo.class, FgMore.class,
				FgSetting.class };
		for (int i = 0; i < titles.length; i++) {
			main.getSlidingMenu().findViewById(titles[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screens[i].isInstance(current(main)));
			assertNotNull(current(main).getView());
		}
		// After five switches main_layout still holds a single child.
		assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.main_layout)).getChildCount());
		// without an account, the user entry sends the user to the login screen
		main.getSlidingMenu().findViewById(R.id.title1).performClick();
		assertEquals(AcLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Asserts visibility before returning, so every caller checks that too; if main_layout holds
	 * no fragment, this throws a NullPointerException.
	 */
	private static Fragment current(AcMain main) {
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_layout);
		assertTrue(f.isVisible());
		return f;
	}
}
