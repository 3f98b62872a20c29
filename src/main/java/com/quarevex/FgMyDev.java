/*
 * Lists the stored devices with their address and channel count. The adapter is rebuilt on every
 * resume, or when the fragment is shown again, and a status update starts that redraws the list on
 * each reply. A right swipe deletes the device at that row. The title menu opens the sliding menu
 * given through setSm, and add opens SydeFenAdd.
 */
package com.quarevex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.SydeFenAdd;
import com.adapter.MyFacility3Adapter;
import com.adapter.SlidingLeftItemAdapter;
import com.gooclient.annicam.R;
import com.gooclinet.adapter.PathInfo;
import com.slidingmenu.lib.SlidingMenu;
import com.sydefen.comm.UpdataStatus;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * My devices: the stored devices with their status and newest snapshots; add, play, edit, play
 * back and delete from here.
 */
public class FgMyDev extends Fragment
		implements SlidingLeftItemAdapter.SlidingAdapterInterface, UpdataStatus.OnStatusCallBack {
	/**
	 * Reset to false on every resume and each time the fragment is shown again.
	 */
	public static boolean isClickToVideoPlay = false;
	private SlidingMenu sm;
	private ListView list;
	private MyFacility3Adapter adapter;

	/**
	 * Must be called before the title menu is tapped, since the click uses sm directly.
	 */
	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_list, container, false);
		((TextView) view.findViewById(R.id.title_text)).setText(R.string.side_devices);
		list = (ListView) view.findViewById(R.id.list);
		list.setEmptyView(view.findViewById(R.id.empty));
		view.findViewById(R.id.title_menu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sm.showMenu();
			}
		});
		View add = view.findViewById(R.id.title_add);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SydeFenAdd.class));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		isClickToVideoPlay = false;
		refresh();
		UpdataStatus.updataAllStatus(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Fragments shown again by a transaction get no onResume, so showing runs the same refresh
		// and status update.
		if (!hidden)
			onResume();
	}

	/** Lists the stored devices in the store's order. */
	public void refresh() {
		LinkedList<EyeDeviceInfo> devices = EyeDeviceManager.getInstance().findAllAtList();
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (EyeDeviceInfo info : devices) {
			Map<String, String> map = new HashMap<String, String>();
			// UID if it is not empty, else host:port if the host is not empty, else the devid. For
			// example, no UID, host "abc" and port 80 give "Cam[abc:80]".
			String address = info.getUID() != null && !info.getUID().isEmpty() ? info.getUID()
					: !info.getHost().isEmpty() ? info.getHost() + ":" + info.getPort() : info.get_devid();
			map.put("g_text", info.getDeviceName() + "[" + address + "]");
			map.put("g_channel", String.valueOf(info.getChanTotal()));
			data.add(map);
		}
		// The image root's subfolders are passed with the device list and the row data.
		adapter = new MyFacility3Adapter(getActivity(), devices,
				new PathInfo(null, -1).getFiles(PathInfo.PathInfoStyle.image, true), this, data);
		list.setAdapter(adapter);
	}

	@Override
	public void onStatus(EyeDeviceInfo dev, int status) {
		// A status for any one device redraws every row. The adapter can be null before the first
		// refresh.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onListItemClick(int toppos) {
	}

	@Override
	public void onSlideItemRightClick(int deletepos) {
		EyeDeviceManager manager = EyeDeviceManager.getInstance();
		// deletepos indexes findAllAtList in the same order refresh listed it, so the row matches
		// the device. The list is then rebuilt.
		manager.removeDevice(manager.findAllAtList().get(deletepos).getDeviceName());
		refresh();
	}

	@Override
	public void onSlideItemLeftClick(int delpos) {
	}
}
