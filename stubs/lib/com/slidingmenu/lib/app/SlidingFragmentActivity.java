/*
 * Stand-in for the sliding-menu library: a FragmentActivity whose window holds a SlidingMenu.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Unlike the library, this stub never checks that setBehindContentView was called during onCreate.
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menu = new SlidingMenu(this);
		super.setContentView(menu);
	}

	public SlidingMenu getSlidingMenu() {
		return menu;
	}

	@Override
	public void setContentView(int layoutResID) {
		menu.setContent(getLayoutInflater().inflate(layoutResID, menu, false));
	}

	public void setBehindContentView(View view) {
		menu.setMenu(view);
	}

	public void showContent() {
		menu.showContent();
	}

	public void showMenu() {
		menu.showMenu();
	}
}
