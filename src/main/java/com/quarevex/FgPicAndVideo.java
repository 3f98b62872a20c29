/*
 * Lists every saved file three folders deep: each PathInfo style's device folders, their channel
 * folders, and the files in them. The list is sorted by file name in reverse and labelled "device
 * / channel / name". The files list and the adapter's labels are rebuilt together by refresh, so a
 * list position picks the same File in both. refresh needs list to be set, which is why
 * onCreateView calls it last. A tap on a .jpg decodes it into a full-screen dialog; a long press
 * asks for confirmation, deletes the file, then refreshes.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gooclient.annicam.R;
import com.gooclinet.adapter.PathInfo;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Pictures and videos: the saved snapshots and recordings (<root>/<device>/<channel>/<time>),
 * newest first. A tap shows a snapshot full size, a long press deletes a file.
 */
public class FgPicAndVideo extends Fragment {
	private SlidingMenu sm;
	private ListView list;
	/**
	 * Only refresh fills this list, in the adapter's order, so the click handlers index it by list
	 * position.
	 */
	private final List<File> files = new ArrayList<File>();

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_list, container, false);
		((TextView) view.findViewById(R.id.title_text)).setText(R.string.side_pictures);
		((TextView) view.findViewById(R.id.empty)).setText(R.string.no_files);
		// The button calls sm directly, so setSm must have been called before the first tap.
		view.findViewById(R.id.title_menu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sm.showMenu();
			}
		});
		list = (ListView) view.findViewById(R.id.list);
		list.setEmptyView(view.findViewById(R.id.empty));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				File f = files.get(position);
				// Only names ending in ".jpg" open; a tap on any other file, such as a recording,
				// does nothing.
				if (f.getName().endsWith(".jpg")) {
					ImageView image = new ImageView(getActivity());
					image.setImageBitmap(BitmapFactory.decodeFile(f.getPath()));
					Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
					dialog.setContentView(image);
					dialog.show();
				}
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
				new AlertDialog.Builder(getActivity()).setMessage(R.string.delete_file)
						.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// position was captured at the long press; refresh rebuilds both
								// files and the adapter so positions match the folders again.
								files.get(position).delete();
								refresh();
							}
						}).setNegativeButton(R.string.cancel, null).show();
				return true;
			}
		});
		refresh();
		return view;
	}

	public void refresh() {
		files.clear();
		PathInfo path = new PathInfo(null, -1);
		// getFiles(style, true) yields device folders; each holds channel folders whose entries
		// are the files listed.
		for (PathInfo.PathInfoStyle style : PathInfo.PathInfoStyle.values())
			for (File device : path.getFiles(style, true))
				for (File channel : device.listFiles())
					Collections.addAll(files, channel.listFiles());
		// Compares b to a, so names sort in reverse; when names are times, the newest comes first.
		Collections.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return b.getName().compareTo(a.getName());
			}
		});
		List<String> labels = new ArrayList<String>();
		// The label is built from the grandparent folder (device), the parent folder (channel) and
		// the file name.
		for (File f : files)
			labels.add(f.getParentFile().getParentFile().getName() + " / " + f.getParentFile().getName() + " / "
					+ f.getName());
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, labels));
	}
}
