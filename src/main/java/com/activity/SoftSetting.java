package com.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.gooclient.annicam.R;
import com.quarevex.FgSetting;

/**
 * The settings screen of the "more" page: FgSetting, with back in its title bar.
 */
public class SoftSetting extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_main);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.main_layout, new FgSetting()).commit();
	}
}
