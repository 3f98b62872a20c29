/*
 * Grants every permission the package requests and starts the activity named by the "start"
 * property. It then alternates between running the app and applying each step from the "steps"
 * property. Finally it prints the visible texts of the top activity and of any showing dialog, and
 * writes a PNG of whichever window is on top. follow() is the only place that replaces top and
 * controller, either when the app starts an activity or when the top one finishes, so each step
 * acts on what is on top at that moment.
 */
package com;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start command (README): starts the stand-in server, runs the app in Robolectric (as
 * AppTest sets it up), launches the activity named by
 * -Dstart (default AcLoading), follows the activities it starts, runs the steps of -Dsteps
 * ("type:id=text;click:id;item:list id=position;back;wait:seconds;alarm:device,channel"), then prints the activity
 * and dialog on top with their texts and saves target/screenshot.png of the one on top.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
	/**
	 * The activity that steps act on; follow() replaces it together with controller, so the two
	 * always belong to each other.
	 */
	private Activity top;
	private ActivityController<? extends Activity> controller;
	/** The activities under the top one, which it returns to when it finishes. */
	private final Deque<ActivityController<? extends Activity>> under = new ArrayDeque<>();

	@Test
	public void start() throws Exception {
		PackageInfo pkg = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
		// With every requested permission granted, permission checks in the app pass and no prompt
		// is left to answer.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(pkg.requestedPermissions);
		String name = System.getProperty("start", "AcLoading");
		Class<?> cls;
		try {
			// A name containing a dot is a full class name. A bare name is tried in com.activity
			// and then in com, so "AcLoading" gives com.activity.AcLoading and "AcMain" falls back
			// to com.AcMain.
			cls = Class.forName(name.contains(".") ? name : "com.activity." + name);
		} catch (ClassNotFoundException e) {
			cls = Class.forName("com." + name);
		}
		controller = Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup();
		top = controller.get();
		// Runs three seconds first, following any activities the start activity launches before
		// the first step.
		follow(3);
		// Steps are split on semicolons; an unset property gives one empty string, which is
		// skipped.
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.isEmpty())
				continue;
			// The limit of 2 keeps later colons in the argument, so typed text may itself contain
			// colons.
			String[] s = step.split(":", 2);
			if (s[0].equals("click"))
				view(s[1]).performClick();
			else if (s[0].equals("item")) {
				AdapterView<?> list = (AdapterView<?>) view(s[1].split("=", 2)[0]);
				int i = Integer.parseInt(s[1].split("=", 2)[1]);
				// The row view is built from the adapter and passed with its position and id, the
				// same values a tap on row i reports.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
			} else if (s[0].equals("type"))
				((TextView) view(s[1].split("=", 2)[0])).setText(s[1].split("=", 2)[1]);
			else if (s[0].equals("back"))
				top.onBackPressed();
			else if (s[0].equals("alarm"))
				System.out.println("== alarm " + s[1] + " sent to "
						+ server.raiseAlarm(s[1].split(",")[0], s[1].split(",")[1], "Motion detected") + " connection(s)");
			// After each step the app runs for one second, or for the given seconds on a wait
			// step; a step kind not matched above does nothing but still gets its second.
			follow(s[0].equals("wait") ? Integer.parseInt(s[1]) : 1);
		}
		System.out.println("== activity " + top.getClass().getName());
		print(top.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "  ");
		}
		// A showing dialog wins over the activity for the screenshot, just as it does for
		// printing.
		View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : top.getWindow()).getDecorView();
		// Each side is kept at least 1 because Bitmap.createBitmap rejects a zero size, which a
		// view that was never laid out reports.
		Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot target/screenshot.png");
	}

	/**
	 * The name is looked up as a visible view of the top window, then in the latest dialog among
	 * the "android" package's ids, then in the latest popup while it is showing. It throws when
	 * none has it.
	 */
	private View view(String id) {
		View v = shown(top.getWindow().getDecorView(), top.getResources().getIdentifier(id, "id", top.getPackageName()));
		if (v == null && ShadowDialog.getLatestDialog() != null)
			v = ShadowDialog.getLatestDialog().findViewById(top.getResources().getIdentifier(id, "id", "android"));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (v == null && popup != null && popup.isShowing())
			v = popup.getContentView().findViewById(top.getResources().getIdentifier(id, "id", top.getPackageName()));
		if (v == null)
			throw new IllegalStateException("no " + id + " shown on " + top.getClass().getSimpleName());
		return v;
	}

	/** The first view with the id that the user can see. */
	private static View shown(View v, int id) {
		// Depth-first: a matching view wins over its children, and children are searched in index
		// order, so the first visible match is returned.
		if (v.getId() == id && v.isShown())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shown(((ViewGroup) v).getChildAt(i), id);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Lets the app run for the seconds given, following the activities it starts and returns to. */
	private void follow(int seconds) throws InterruptedException {
		// Ten passes per second asked, for example follow(3) makes 30 passes; each pass runs
		// step() before checking for a new or finished activity.
		for (int i = 0; i < seconds * 10; i++) {
			step();
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				// The outgoing activity is paused and stopped, and is kept on under only if it is
				// not finishing, so one that finished while starting the next is dropped.
				controller.pause().stop();
				if (!top.isFinishing())
					under.push(controller);
				try {
					controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class), next).setup();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				top = controller.get();
			} else if (top.isFinishing() && !under.isEmpty()) {
				controller.pause().stop().destroy();
				controller = under.pop().restart().resume();
				top = controller.get();
			}
			// the device turns as the activity asks
			int wanted = top.getRequestedOrientation();
			// Only the fixed landscape and portrait requests turn the device; any other requested
			// value leaves the configuration as it is.
			boolean land = top.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			if (wanted == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !land
					|| wanted == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && land) {
				// A "+" qualifier changes only the orientation of the current configuration;
				// configurationChange() then delivers it to the activity.
				RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
				controller.configurationChange();
			}
		}
	}

	/**
	 * A view that is not VISIBLE hides its whole subtree. A TextView prints its text, or its hint
	 * when the text is empty, and is skipped when both are empty. The indent is passed down
	 * unchanged, so the output is flat.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
			if (text != null && text.length() > 0)
				System.out.println(indent + v.getClass().getSimpleName() + ": " + text);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
	}
}
