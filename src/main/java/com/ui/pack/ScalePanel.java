/*
 * Draws one day as a horizontal bar: the width maps 00:00 to 24:00 of the day that holds root,
 * each recording is a blue span, hour ticks sit at the bottom and a yellow line marks the cursor
 * time. setStart posts the follow runnable, which every 500 ms sets the cursor to root plus the
 * video's playing timestamp. Any touch stops following until setStart is called again. A drag
 * reports x while it moves, and on release it reports the time and the recording that covers it.
 */
package com.ui.pack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gooclinet.adapter.RecordFile;
import com.video.h264.EyeVideoView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The day's timeline: the recordings' spans across the width (00:00 to 24:00) and a cursor. The
 * cursor follows playback after setStart; a drag moves it and reports the time and the recording
 * that covers it.
 */
public class ScalePanel extends View {
	public interface OnValueChangeListener {
		void onValueChange(float position);

		void onValueChangeEnd(Calendar cal, RecordFile file);
	}

	static final long DAY_MS = 24 * 3600 * 1000L;
	static final int FOLLOW_MS = 500;
	private final Paint paint = new Paint();
	private OnValueChangeListener listener;
	private EyeVideoView video;
	private List<RecordFile> files = new ArrayList<RecordFile>();
	/**
	 * root is the playing recording's start, dayStart is midnight of its day and cursor is the
	 * marked time, all in epoch ms.
	 */
	private long root, dayStart, cursor;
	private boolean following;
	private final Runnable follow = new Runnable() {
		public void run() {
			if (!following)
				return;
			// A timestamp of 0 means no frame has been decoded yet, so the cursor stays put until
			// one arrives.
			if (video != null && video.getPlayingTimestamp() > 0)
				cursor = root + video.getPlayingTimestamp();
			invalidate();
			// Reschedules itself; once stop() or a touch clears following, the next run ends the
			// chain.
			postDelayed(this, FOLLOW_MS);
		}
	};

	public ScalePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows today, with the cursor at the current time.
	 */
	public void initData() {
		Calendar c = Calendar.getInstance();
		setRootCalendar(c);
		cursor = c.getTimeInMillis();
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		this.listener = listener;
	}

	public void setEyeDeviceRecordList(EyeVideoView video, List<RecordFile> files) {
		this.video = video;
		// Keeps the caller's list itself rather than a copy, so later changes to it show at the
		// next draw.
		this.files = files;
		invalidate();
	}

	/** The start of the playing recording; its day is the one shown. */
	public void setRootCalendar(Calendar cal) {
		root = cal.getTimeInMillis();
		Calendar day = (Calendar) cal.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		dayStart = day.getTimeInMillis();
		invalidate();
	}

	public void setCalendar(Calendar cal, boolean fromStart) {
		cursor = cal.getTimeInMillis();
		invalidate();
	}

	public void setStart() {
		following = true;
		// Removing first keeps a repeated setStart from running two chains at once.
		removeCallbacks(follow);
		post(follow);
	}

	public void stop() {
		following = false;
		removeCallbacks(follow);
	}

	/** The recording that covers the time, or null. */
	public RecordFile fileAt(long millis) {
		// Matches on half-open [start, end): a time equal to one file's end matches the next file,
		// and the first match in list order wins.
		for (RecordFile f : files)
			if (millis >= f.startTime.getCalendarFormat().getTimeInMillis()
					&& millis < f.endTime.getCalendarFormat().getTimeInMillis())
				return f;
		return null;
	}

	/** The time at x, within the day. */
	public long timeAt(float x) {
		// Example: width 1200 and x 300 give 300 × 86,400,000 / 1200 = 21,600,000 ms, which is
		// 06:00. max(…, 1) avoids dividing by zero before layout, and the clamp keeps drags past
		// either edge inside the day.
		long t = dayStart + (long) (x * DAY_MS / Math.max(getWidth(), 1));
		return Math.max(dayStart, Math.min(dayStart + DAY_MS - 1, t));
	}

	private float xOf(long millis) {
		return (millis - dayStart) * getWidth() / (float) DAY_MS;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		// Dragging takes the cursor over from playback.
		following = false;
		cursor = timeAt(event.getX());
		invalidate();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(cursor);
			listener.onValueChangeEnd(cal, fileAt(cursor));
		} else {
			listener.onValueChange(event.getX());
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getHeight();
		canvas.drawColor(Color.DKGRAY);
		paint.setColor(Color.rgb(0x33, 0x99, 0xff));
		// Spans fill the middle half of the height, and spans that reach outside the day are drawn
		// past the view's edges.
		for (RecordFile f : files)
			canvas.drawRect(xOf(f.startTime.getCalendarFormat().getTimeInMillis()), h / 4f,
					xOf(f.endTime.getCalendarFormat().getTimeInMillis()), h * 3 / 4f, paint);
		paint.setColor(Color.WHITE);
		// 25 ticks, both edges included, in the bottom sixth of the height.
		for (int hour = 0; hour <= 24; hour++)
			canvas.drawLine(hour * getWidth() / 24f, h - h / 6f, hour * getWidth() / 24f, h, paint);
		paint.setColor(Color.YELLOW);
		canvas.drawRect(xOf(cursor) - 2, 0, xOf(cursor) + 2, h, paint);
	}
}
