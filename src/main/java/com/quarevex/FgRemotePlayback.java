/*
 * Lists the names of every device EyeDeviceManager stores, in its list order, and opens
 * NewSearchPage for the tapped one. The names are read once, when the view is created, so a device
 * stored later appears only after the view is rebuilt. The title button opens the sliding menu
 * given through setSm.
 */
package com.quarevex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.NewSearchPage;
import com.gooclient.annicam.R;
import com.slidingmenu.lib.SlidingMenu;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote playback: the stored devices; a tap searches that device's recordings.
 */
public class FgRemotePlayback extends Fragment {
	private SlidingMenu sm;

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_list, container, false);
		((TextView) view.findViewById(R.id.title_text)).setText(R.string.side_remote);
		view.findViewById(R.id.title_menu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sm.showMenu();
			}
		});
		// Final so the click listener can read it; the adapter shows this same list, so a position
		// indexes it directly.
		final List<String> names = new ArrayList<String>();
		for (EyeDeviceInfo info : EyeDeviceManager.getInstance().findAllAtList())
			names.add(info.getDeviceName());
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setEmptyView(view.findViewById(R.id.empty));
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The device name travels as the extra "current"; NewSearchPage looks the device
				// up from it.
				startActivity(new Intent(getActivity(), NewSearchPage.class).putExtra("current", names.get(position)));
			}
		});
		return view;
	}
}
