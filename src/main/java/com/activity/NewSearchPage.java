/*
 * Builds a channel spinner from the device's channel count and keeps the chosen day in a Calendar,
 * shown as yyyy-MM-dd. A search sends that date text with the spinner position as the channel. The
 * reply fills found and a list of labels in the same order, so a row position indexes found
 * directly. Tapping a row copies the files from that position on into the static recordVector and
 * starts AcMultiPlayBack with the device name and the day split into year, month and day.
 */
package com.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gooclient.annicam.R;
import com.gooclinet.adapter.RecordFile;
import com.sydefen.protocol.DmsClient;
import com.sydefen.protocol.ParaseDms;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds the recordings of the device "current" for a day (and channel) with a DMS record search,
 * lists them, and plays the tapped one and those after it in AcMultiPlayBack.
 */
public class NewSearchPage extends Activity {
	/** DMS record search: {"date":"yyyy-MM-dd"} answers {"files":[{"name","start","end"}]} (ms). */
	public static final int DMS_NET_RECORD_SEARCH = 0xA0200501;
	/**
	 * Static, so the playback screen can read it. Each play replaces its whole content.
	 */
	public static final List<RecordFile> recordVector = new Vector<RecordFile>();
	/**
	 * Kept in the same order as the list rows, and cleared at the start of each search.
	 */
	private final List<RecordFile> found = new ArrayList<RecordFile>();
	/**
	 * Starts as the current day. Only the date picker changes it.
	 */
	private final Calendar day = Calendar.getInstance();
	private EyeDeviceInfo info;
	private TextView dayText, empty;
	private Spinner channel;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_page);
		info = EyeDeviceManager.getInstance().getDeviceInfo(getIntent().getStringExtra("current"));
		((TextView) findViewById(R.id.title_center_dev)).setText(info.getDeviceName());
		findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		dayText = (TextView) findViewById(R.id.txt_day);
		empty = (TextView) findViewById(R.id.empty);
		channel = (Spinner) findViewById(R.id.sp_channel);
		List<String> channels = new ArrayList<String>();
		// Labels count from 1, while the channel sent is the 0-based spinner position: with four
		// channels, "channel 4" sends 3.
		for (int i = 1; i <= info.getChanTotal(); i++)
			channels.add(getString(R.string.channel_n, i));
		channel.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, channels));
		// With one channel the spinner is hidden and its position stays 0, so channel 0 is
		// searched.
		channel.setVisibility(info.getChanTotal() > 1 ? View.VISIBLE : View.GONE);
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				play(position);
			}
		});
		dayText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DatePickerDialog(NewSearchPage.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int y, int m, int d) {
						// The picker's month is zero-based like Calendar's, so it is stored
						// without adjustment.
						day.set(y, m, d);
						showDay();
					}
				}, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});
		showDay();
	}

	private void showDay() {
		dayText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
	}

	private void search() {
		// Stale rows and files are dropped before the request, so old results cannot be tapped
		// while waiting.
		found.clear();
		list.setAdapter(null);
		empty.setText(R.string.remote_video_searching);
		final byte chan = (byte) channel.getSelectedItemPosition();
		JSONObject json = new JSONObject();
		try {
			// The date comes from the shown text, which showDay formats from day, so the request
			// and the display agree.
			json.put("date", dayText.getText().toString());
		} catch (Exception e) {
		}
		DmsClient.request(info, chan, DMS_NET_RECORD_SEARCH, json, new DmsClient.Reply() {
			public void onReply(ParaseDms reply) {
				if (reply == null) {
					empty.setText(R.string.IDS_network_no_response);
					return;
				}
				JSONArray files = reply.getJSONObject().optJSONArray("files");
				List<String> labels = new ArrayList<String>();
				SimpleDateFormat hm = new SimpleDateFormat("HH:mm:ss", Locale.US);
				// A reply without a "files" array gives no rows, and then shows the no-record
				// message.
				for (int i = 0; files != null && i < files.length(); i++) {
					JSONObject f = files.optJSONObject(i);
					RecordFile r = new RecordFile(f.optString("name"), chan, f.optLong("start"), f.optLong("end"));
					found.add(r);
					// Times are formatted in the phone's default time zone. For example, a file
					// "a.mp4" from 09:00:00 to 09:30:00 is labelled "09:00:00 - 09:30:00  a.mp4".
					labels.add(hm.format(r.startTime.getCalendarFormat().getTime()) + " - "
							+ hm.format(r.endTime.getCalendarFormat().getTime()) + "  " + r.fileName);
				}
				empty.setText(found.isEmpty() ? getString(R.string.no_record_file_in_this_time) : "");
				list.setAdapter(new ArrayAdapter<String>(NewSearchPage.this, android.R.layout.simple_list_item_1, labels));
			}
		});
	}

	/** The tapped file and those after it go to recordVector, which AcMultiPlayBack plays. */
	private void play(int position) {
		recordVector.clear();
		// With five files found, tapping position 2 queues files 2, 3 and 4. addAll copies the
		// elements out of the subList view, so a later search clearing found leaves the queue
		// intact.
		recordVector.addAll(found.subList(position, found.size()));
		// Month is passed zero-based, as Calendar stores it.
		startActivity(new Intent(this, AcMultiPlayBack.class).putExtra("recordName", info.getDeviceName())
				.putExtra("Year", day.get(Calendar.YEAR)).putExtra("Month", day.get(Calendar.MONTH))
				.putExtra("Day", day.get(Calendar.DAY_OF_MONTH)));
	}
}
