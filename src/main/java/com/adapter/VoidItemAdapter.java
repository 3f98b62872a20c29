/*
 * Fills a device row's thumbnail grid with one cell per channel string. An empty string shows a
 * placeholder drawable, and any other string is loaded by Glide as the image source. Cell height
 * follows the channel count. Every cell, whatever its position, opens VideoPlayActity for the
 * device position porition given to the constructor. Launching sets the shared
 * FgMyDev.isClickToVideoPlay flag, which disables cells on later binds.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.activity.VideoPlayActity;
import com.bumptech.glide.Glide;
import com.quarevex.FgMyDev;
import com.gooclient.annicam.R;
import com.util.ScreenUtils;

import common.util.Log;
import common.util.NetUtils;

import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.WeakHashMap;

public class VoidItemAdapter extends BaseAdapter {

	WeakHashMap<String, SoftReference<String>> weakmap = new WeakHashMap<String, SoftReference<String>>();;

	private int screenWidth;
	private int screenHeight;

	private LayoutInflater inflater;

	private Context context;
	/**
	 * One entry per channel; its size is the cell count and picks the cell height.
	 */
	private LinkedList<String> mBitmapArr;
	
	/**
	 * Device position sent as "id" to VideoPlayActity; the cell's own position plays no part in
	 * that.
	 */
	private int porition;
	private View.OnClickListener ocl;

	public VoidItemAdapter(Context context, LinkedList<String> bitmaplist,
			int porition) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		mBitmapArr = bitmaplist;
		this.porition = porition;

		screenWidth = ScreenUtils.getScreenWidth(context);
		screenHeight = ScreenUtils.getScreenHeight(context);
	}

	public int getCount() {
		return mBitmapArr.size();
	}

	public Object getItem(int position) {
		return mBitmapArr.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gird_item0, null);
			viewholder.grid_item_img = (ImageView) convertView
					.findViewById(R.id.grid_item_img);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// Thumbnail height depends on the number of channels shown
		switch (mBitmapArr.size()){
		case 1:
			viewholder.grid_item_img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 600));
			break;
		case 4:
			viewholder.grid_item_img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 300));
		    break;
		case 8:
			viewholder.grid_item_img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 150));
			break;
		case 16:
			viewholder.grid_item_img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 100));
			break;
		default:
			viewholder.grid_item_img.setScaleType(ImageView.ScaleType.FIT_XY);
			break;
		}
		
		// A new listener is made on each bind and replaces the shared ocl field.
		ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetUtils.isOpenNetwork(context)) {
					Toast.makeText(context,
							context.getText(R.string.IDS_InternetOff),
							Toast.LENGTH_SHORT).show();
				} else {
					FgMyDev.isClickToVideoPlay = true;
					Intent intent = new Intent(context, VideoPlayActity.class);
					intent.putExtra("id", porition);
					Log.i("VideoPlayActity", "VoidItemAdapter ocl"+porition);
					context.startActivity(intent);
				}
			}
		};
		
		
		viewholder.grid_item_img.setOnClickListener(ocl);
		
		// Once playback has been launched the cells are bound disabled and ignore taps.
		if (!FgMyDev.isClickToVideoPlay) {
			viewholder.grid_item_img.setEnabled(true);
		} else {
			viewholder.grid_item_img.setEnabled(false);
		}
		
		String bit = mBitmapArr.get(position);
		// The placeholder drawable is chosen by comparing the app_name string resource.
		if(bit.equals("")){
			if(context.getString(R.string.app_name).equals("Sample Viewer")){
				Glide.with(context).load(R.drawable.ic_launcher_hifocus_max).into(viewholder.grid_item_img);
			}else{
				Glide.with(context).load(R.drawable.preview_1).into(viewholder.grid_item_img);
			}
		}else{
			Glide.with(context).load(bit).into(viewholder.grid_item_img);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView grid_item_img;
	}
}
