package com;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the stand-in server, runs the app in Robolectric (as
 * AppTest sets it up), launches the activity named by
 * -Dstart (default AcLoading), follows the activities it starts, runs the steps of -Dsteps
 * ("type:id=text;click:id;back;wait:seconds;alarm:device,channel"), then prints the activity and dialog on top with
 * their texts and saves target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
	private Activity top;

	@Test
	public void start() throws Exception {
		PackageInfo pkg = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(pkg.requestedPermissions);
		String name = System.getProperty("start", "AcLoading");
		Class<?> cls;
		try {
			cls = Class.forName(name.contains(".") ? name : "com.activity." + name);
		} catch (ClassNotFoundException e) {
			cls = Class.forName("com." + name);
		}
		top = Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup().get();
		follow(3);
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.isEmpty())
				continue;
			String[] s = step.split(":", 2);
			if (s[0].equals("click"))
				view(s[1]).performClick();
			else if (s[0].equals("type"))
				((TextView) view(s[1].split("=", 2)[0])).setText(s[1].split("=", 2)[1]);
			else if (s[0].equals("back"))
				top.onBackPressed();
			else if (s[0].equals("alarm"))
				server.push.send("ALARM {\"deviceName\":\"" + s[1].split(",")[0] + "\",\"channelId\":\""
						+ s[1].split(",")[1] + "\",\"alarmInfo\":\"Motion detected\"}");
			follow(s[0].equals("wait") ? Integer.parseInt(s[1]) : 1);
		}
		System.out.println("== activity " + top.getClass().getName());
		print(top.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "  ");
		}
		View root = top.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot target/screenshot.png");
	}

	private View view(String id) {
		View v = top.findViewById(top.getResources().getIdentifier(id, "id", top.getPackageName()));
		if (v == null && ShadowDialog.getLatestDialog() != null)
			v = ShadowDialog.getLatestDialog().findViewById(top.getResources().getIdentifier(id, "id", "android"));
		return v;
	}

	/** Lets the app run for the seconds given, following the activities it starts. */
	private void follow(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10; i++) {
			step();
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				try {
					top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class), next).setup().get();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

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
