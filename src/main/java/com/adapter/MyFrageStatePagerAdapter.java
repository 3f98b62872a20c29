/*
 * Serves ViewPager pages from the given fragment list: a position indexes the list and the count
 * is its size. The list is kept as passed, so later changes to it reach the adapter.
 */
package com.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The pages of a ViewPager, one per fragment of the list.
 */
public class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {
	private final List<Fragment> list;

	public MyFrageStatePagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
