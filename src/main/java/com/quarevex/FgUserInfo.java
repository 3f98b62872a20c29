/*
 * Shows the account stored under EditorKey.LOGINACCOUNT in "sharefile", or an empty text when none
 * is saved. The log-out button first clears "AUTOLOGINSTATUS", then calls the host activity's
 * onActivityResult itself.
 */
package com.quarevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gooclient.annicam.R;
import com.slidingmenu.lib.SlidingMenu;

import java.lang.reflect.Method;

import common.setting.EditorKey;

/**
 * User info: the account and its log-out. Log-out turns auto-login off and hands the activity
 * result code 2, AcMain's exit to the login screen.
 */
public class FgUserInfo extends Fragment {
	private SlidingMenu sm;

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_user, container, false);
		view.findViewById(R.id.title_menu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sm.showMenu();
			}
		});
		((TextView) view.findViewById(R.id.user_account)).setText(getActivity()
				.getSharedPreferences("sharefile", Context.MODE_PRIVATE).getString(EditorKey.LOGINACCOUNT, ""));
		view.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cleared first, so auto-login stays off even if the call below fails.
				getActivity().getSharedPreferences("sharefile", Context.MODE_PRIVATE).edit()
						.putBoolean("AUTOLOGINSTATUS", false).commit();
				try {
					// onActivityResult is protected on Activity, hence reflection and
					// setAccessible. invoke dispatches to the host activity's override with
					// request code 0, result code 2 and no data. Any failure is printed and
					// otherwise ignored.
					Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
							Intent.class);
					result.setAccessible(true);
					result.invoke(getActivity(), 0, 2, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return view;
	}
}
