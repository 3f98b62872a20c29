/*
 * Reuses the play_page layout, makes its button visible and toggles a shown flag on each tap.
 * Every tap relabels the button and reports 1 or 0 to the host activity. The host activity must
 * implement OnButtonClickListener, because the click handler casts getActivity() to it.
 */
package com.quarevex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gooclient.annicam.R;

/**
 * The live view's pan/tilt page: its button shows (1) or hides (0) the pan/tilt pad.
 */
public class Play_TwoFragment extends Fragment {
	public interface OnButtonClickListener {
		void OnButtonClickListener(int message);
	}

	/**
	 * Starts false, so the first tap sends 1; a new fragment instance starts at false again.
	 */
	private boolean shown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.play_page, container, false);
		((TextView) view.findViewById(R.id.page_text)).setText(R.string.play_page_ptz);
		final Button button = (Button) view.findViewById(R.id.page_button);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipped before relabelling and reporting, so the label and the message both
				// describe the new state.
				shown = !shown;
				button.setText(shown ? R.string.ptz_hide : R.string.ptz_show);
				((OnButtonClickListener) getActivity()).OnButtonClickListener(shown ? 1 : 0);
			}
		});
		return view;
	}
}
