/*
 * Binds four switches to stored settings. Three map to SoftSettingDB's system parameters. The HD
 * switch maps to the boolean "receiveSetting" in the shared-preferences file of the same name,
 * default false. Each switch gets its stored value before its listener is attached, and every
 * later change is written at once.
 */
package com.quarevex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.gooclient.annicam.R;
import com.gooclinet.adapter.SoftSettingDB;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Settings: full screen, real time or smooth, keep the picture's aspect, HD first. Each switch is
 * saved at once. Without a menu (in SoftSetting) the title button goes back.
 */
public class FgSetting extends Fragment {
	private SlidingMenu sm;

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_setting, container, false);
		view.findViewById(R.id.title_menu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sm != null)
					sm.showMenu();
				else
					getActivity().finish();
			}
		});
		boolean[] param = SoftSettingDB.getParam_System();
		// ids and index run in parallel: ids[i] reads and writes param[index[i]]. For example
		// set_aspect (i = 2) uses param[4]; parameters 2 and 3 are not touched here.
		int[] ids = { R.id.set_fullscreen, R.id.set_realtime, R.id.set_aspect };
		final int[] index = { 0, 1, 4 };
		for (int i = 0; i < ids.length; i++) {
			// Copied into a final local so each listener keeps its own parameter index.
			final int n = index[i];
			CompoundButton sw = (CompoundButton) view.findViewById(ids[i]);
			// Set before the listener exists, so loading the stored state does not write it back.
			sw.setChecked(param[n]);
			sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton b, boolean checked) {
					SoftSettingDB.setParam_System(n, checked);
				}
			});
		}
		final SharedPreferences receive = getActivity().getSharedPreferences("receiveSetting", Context.MODE_PRIVATE);
		CompoundButton hd = (CompoundButton) view.findViewById(R.id.set_hd);
		hd.setChecked(receive.getBoolean("receiveSetting", false));
		hd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				// commit writes synchronously, so the value is on disk when the handler returns.
				receive.edit().putBoolean("receiveSetting", checked).commit();
			}
		});
		return view;
	}
}
