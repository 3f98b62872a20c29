/*
 * Inflates the shared play_page layout and sets its text to the panes help string; it has no other
 * behaviour.
 */
package com.quarevex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gooclient.annicam.R;

/**
 * The live view's first control page: how to work the panes.
 */
public class Play_FristFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.play_page, container, false);
		((TextView) view.findViewById(R.id.page_text)).setText(R.string.play_page_panes);
		return view;
	}
}
