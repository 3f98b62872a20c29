/*
 * Drives the recording search and playback screens end to end against a single stored device,
 * "Front door". Each test stores that device, uses search to pick a December 2026 day and run a
 * search, and uses playFile to open a file from the 16th and wait for its first decoded frame. The
 * tests then check the pause, seek and fast-forward controls, the move to the next file, and the
 * timeline panel's mapping between touch positions and files. The search and play fields hold the
 * current screens, so later helpers reuse the search page that an earlier call opened.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.AppTest;
import com.gooclient.annicam.R;
import com.gooclinet.adapter.RecordFile;
import com.ui.pack.ScalePanel;
import com.video.h264.EyeVideoView;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlaybackTest extends AppTest {
	private NewSearchPage search;
	private AcMultiPlayBack play;

	/**
	 * Creates the device entry with a UID and credentials so that the search and playback screens
	 * have a camera to query; none of the later steps can run without it.
	 */
	private void store() {
		EyeDeviceInfo info = EyeDeviceManager.getInstance().createDeviceInfo("Front door");
		info.setUID("AC0000FRONT");
		info.setUser("admin");
		info.setPassword("admin1");
	}

	/** Searches the device's recordings of a day of December 2026. */
	private ListView search(int day) throws Exception {
		// The search page is built only on the first call, so a second search in the same test
		// keeps the same activity and simply runs again with a new date.
		if (search == null)
			search = Robolectric.buildActivity(NewSearchPage.class, new Intent().putExtra("current", "Front door"))
					.setup().get();
		click(search, R.id.txt_day);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month and day go through the date dialog as a user would pick them; confirming it with
		// the positive button is what moves the chosen day into the page.
		picker.updateDate(2026, Calendar.DECEMBER, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(50);
		click(search, R.id.btn_search);
		TextView empty = (TextView) search.findViewById(R.id.empty);
		// The empty-view text reads as the searching message while a query runs, so the wait ends
		// when it changes to either results or the no-files text.
		waitFor(() -> !empty.getText().toString().equals(search.getString(R.string.remote_video_searching)));
		return (ListView) search.findViewById(R.id.list);
	}

	private EyeVideoView view() {
		return (EyeVideoView) play.findViewById(R.id.playback_view);
	}

	/**
	 * Searches the 16th, the day with three recordings, then opens the file at the given list
	 * position. It returns only after the player has drawn a frame, so callers can read the
	 * duration and the timestamp at once.
	 */
	private void playFile(int position) throws Exception {
		ListView list = search(16);
		list.performItemClick(null, position, position);
		play = next(search, AcMultiPlayBack.class);
		waitFor(() -> view().getBitmap() != null);
	}

	@Test
	public void searchFindsADaysRecordings() throws Exception {
		store();
		com.AcMain main = Robolectric.buildActivity(com.AcMain.class).setup().get();
		main.getSlidingMenu().findViewById(R.id.title3).performClick();
		run(100);
		ListView devices = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.main_layout).getView()
				.findViewById(R.id.list);
		devices.performItemClick(null, 0, 0);
		search = next(main, NewSearchPage.class);
		assertEquals("Front door", ((TextView) search.findViewById(R.id.title_center_dev)).getText().toString());
		ListView list = search(16);
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(0).toString().startsWith("08:00:00 - 08:00:30"));
		list = search(17);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(search.getString(R.string.no_record_file_in_this_time),
				((TextView) search.findViewById(R.id.empty)).getText().toString());
	}

	@Test
	public void playControlsAndTheNextFile() throws Exception {
		store();
		playFile(0);
		// The record list has three entries, so the last index is 2.
		assertEquals(2, NewSearchPage.recordVector.size() - 1);
		// A 30000 ms duration matches the "08:00:00 - 08:00:30" entry that the search test sees
		// first.
		assertEquals(30000, view().getDuration());
		assertEquals("front_0800.rec", GlobalUtil.recorFile.fileName);
		click(play, R.id.btn_pause_play);
		run(600);
		// Two equal 600 ms steps with no change in the timestamp show that the first click on the
		// button paused playback; the second click resumes it.
		long paused = view().getPlayingTimestamp();
		run(600);
		assertEquals(paused, view().getPlayingTimestamp());
		click(play, R.id.btn_pause_play);
		SeekBar bar = (SeekBar) play.findViewById(R.id.seekbar_progress);
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		waitFor(() -> bar.getProgress() > 0);
		seek.onStartTrackingTouch(bar); // touched and let go where it is
		seek.onStopTrackingTouch(bar);
		int held = bar.getProgress();
		waitFor(() -> bar.getProgress() > held);
		assertTrue(bar.getProgress() > held);
		// Two fast-forward presses must carry the timestamp more than 4000 ms past the paused
		// point, and the player then goes on into the next file of the day.
		click(play, R.id.btn_video_fastforward);
		click(play, R.id.btn_video_fastforward);
		waitFor(() -> view().getPlayingTimestamp() > paused + 4000);
		assertTrue(view().getPlayingTimestamp() > paused + 4000);
		waitFor(() -> GlobalUtil.recorFile.fileName.equals("front_0900.rec"));
		assertEquals("front_0900.rec", GlobalUtil.recorFile.fileName);
		// A dialog shown around the switch must have closed again before the new file counts as
		// playing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(view().getPlayingTimestamp() < view().getDuration());
		run(1000);
		assertEquals(android.view.View.VISIBLE, play.findViewById(R.id.btn_video_fastforward).getVisibility());
		assertEquals(android.view.View.VISIBLE, play.findViewById(R.id.btn_pause_play).getVisibility());
		// After the switch the total time shows 00:20, the length of the second file, not the
		// first file's 30 s.
		assertEquals("00:20", ((TextView) play.findViewById(R.id.txt_total_time)).getText().toString());
	}

	@Test
	public void theLastFileEndsPlaybackAndAMissingFileFails() throws Exception {
		store();
		// Position 2 is the last file of the day. Fast-forwarding there and waiting 4 s must leave
		// the same RecordFile instance in place, because there is no next file to move to.
		playFile(2);
		RecordFile last = GlobalUtil.recorFile;
		click(play, R.id.btn_video_fastforward);
		click(play, R.id.btn_video_fastforward);
		run(4000);
		assertSame(last, GlobalUtil.recorFile);

		// Replaces the shared list with one entry whose file cannot be found, so a freshly built
		// player has nothing to open and must show the open-failed alert.
		NewSearchPage.recordVector.clear();
		NewSearchPage.recordVector.add(new RecordFile("gone.rec", (byte) 0, 0, 1000));
		play = Robolectric.buildActivity(AcMultiPlayBack.class, new Intent().putExtra("recordName", "Front door"))
				.setup().get();
		String failed = play.getString(R.string.file_open_failed);
		// Searches every shown dialog, not only the latest, because another dialog may appear
		// after the alert; the alert's title must be the failure text.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& failed.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))));
		assertEquals(failed, String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
	}

	@Test
	public void theTimelineMapsTimesToFilesAndDragsPlayThem() throws Exception {
		store();
		playFile(0);
		ScalePanel panel = (ScalePanel) play.findViewById(R.id.com_ui_pack_ScalePanel);
		List<RecordFile> files = NewSearchPage.recordVector;
		long start = files.get(0).startTime.getCalendarFormat().getTimeInMillis();
		// The first file covers its start time but not start + 30000 ms, so the 30 s span ends
		// before the 30th second. The time 40 minutes in falls into a gap, and 90 min 5 s in lies
		// inside the third file.
		assertSame(files.get(0), panel.fileAt(start));
		assertNull(panel.fileAt(start + 30000));
		assertNull(panel.fileAt(start + 40 * 60000));
		assertSame(files.get(2), panel.fileAt(start + 90 * 60000 + 5000));
		Calendar day = files.get(0).startTime.getCalendarFormat();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		// Positions outside the panel are clamped: -5 maps to midnight of the file's day, and
		// width + 5 maps to the last millisecond of that day.
		assertEquals(day.getTimeInMillis(), panel.timeAt(-5));
		assertEquals(day.getTimeInMillis() + 24 * 3600000L - 1, panel.timeAt(panel.getWidth() + 5));

		// A drag into a gap only raises the no-file toast; a drag into the third file must switch
		// playback to it and draw a frame.
		drag(panel, start + 40 * 60000);
		waitFor(() -> play.getString(R.string.no_record_file_in_this_time).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(play.getString(R.string.no_record_file_in_this_time), ShadowToast.getTextOfLatestToast());
		drag(panel, start + 90 * 60000 + 10000);
		waitFor(() -> GlobalUtil.recorFile == files.get(2) && view().getBitmap() != null);
		assertSame(files.get(2), GlobalUtil.recorFile);

		// This drag aims back at the first file, but the activity is destroyed before the switch
		// happens, so the current file must still be the third one 3 s later.
		drag(panel, start + 5000);
		play.onDestroy(); // closed within the second that the switch waits
		run(3000);
		assertSame(files.get(2), GlobalUtil.recorFile);
	}

	/**
	 * Turns a time into a tap on the panel: seconds since midnight, plus 0.5 to aim at the middle
	 * of that second, scaled across 86400 seconds of width. For example 08:00:05 on a panel 864 px
	 * wide gives (28805 + 0.5) * 864 / 86400 = 288.055.
	 */
	private static void drag(ScalePanel panel, long time) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		float x = (day.get(Calendar.HOUR_OF_DAY) * 3600 + day.get(Calendar.MINUTE) * 60 + day.get(Calendar.SECOND) + 0.5f)
				* panel.getWidth() / (24 * 3600f);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and instant make a tap with no movement, so the panel
		// acts on a single position.
		panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
	}
}
