/*
 * Feeds a grid of preview images, one cell per string in the list, and sizes each image by how
 * many cells there are. getView reuses recycled cells through a ViewHolder tag, sets the image
 * height, attaches a click handler and loads the picture with Glide. Every cell opens the same
 * play screen for the one device index given to the constructor.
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

public class VoidItemAdapter3 extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	WeakHashMap<String, SoftReference<String>> weakmap;
	private LinkedList<String> mBitmapArr;

	private int screenWidth;
	private int screenHeight;
	/**
	 * Sent as the "id" extra on every click, whatever the cell position.
	 */
	private int porition;


	/**
	 * Entries must be non-null, since getView calls equals on each one.
	 */
	public VoidItemAdapter3(Context context, LinkedList<String> mBitmapArr,int porition) {
		weakmap = new WeakHashMap<String, SoftReference<String>>();
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.mBitmapArr = mBitmapArr;
		this.porition = porition;
		
		screenWidth =  ScreenUtils.getScreenWidth(context);
		screenHeight = ScreenUtils.getScreenHeight(context);
	}

	@Override
	public int getCount() {
		return mBitmapArr.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mBitmapArr.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;

	}	
	
	@Override
	public View getView(final int arg0, View convertView, ViewGroup arg2) {
		ViewHolder viewholder;
		// New cells are inflated without a parent and cache their ImageView in a tag; recycled
		// cells read it back and skip findViewById.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gird_item3, null);
			viewholder.grid_item_img = (ImageView) convertView
					.findViewById(R.id.grid_item_img);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// 根据格子数量调整预览图高度
		switch (mBitmapArr.size()) {
		// Height depends on the list size, not the position, and is in raw pixels: a list of 4
		// gives every image 155 px, a list of 9 gives 105 px. Other sizes keep the layout params
		// and only stretch the image with FIT_XY.
		case 1:
			viewholder.grid_item_img.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 315));
			break;
		case 4:
			viewholder.grid_item_img.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 155));
			break;
		case 8:
			viewholder.grid_item_img.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 105));
			break;
		case 9:
			viewholder.grid_item_img.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 105));
			break;
		case 16:
			viewholder.grid_item_img.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 75));
			break;
		default:
			viewholder.grid_item_img.setScaleType(ImageView.ScaleType.FIT_XY);
			break;
		}

		// Rebuilt on each bind and stored in the shared ocl field; it holds nothing specific to
		// the cell.
		ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("VoidItemAdapter3","当前网络状态"+NetUtils.isOpenNetwork(context));
				if (NetUtils.isOpenNetwork(context)) {
					Intent intent = new Intent(context,
							VideoPlayActity.class);
					// The static flag is set before the activity starts, so it is already true
					// when the play screen opens.
					FgMyDev.isClickToVideoPlay = true;
					intent.putExtra("id", porition);
					Log.e("","播放的设备序列："+porition);
					context.startActivity(intent);
				} else {
					Toast.makeText(context, context.getText(R.string.IDS_InternetOff),
							Toast.LENGTH_SHORT).show();

				}
			}
		};
		viewholder.grid_item_img.setOnClickListener(ocl);
		final String bit = mBitmapArr.get(arg0);
		// An empty string shows a bundled drawable, chosen by app_name, in place of a picture; any
		// other string goes to Glide as the image source.
		if(bit.equals("")){
			if(context.getString(R.string.app_name).equals("HIFOCUS HD")){
				Glide.with(context).load(R.drawable.ic_launcher_hifocus_max).into(viewholder.grid_item_img);
			}else{
				Glide.with(context).load(R.drawable.preview_1).into(viewholder.grid_item_img);
			}
			
		}else{
			Glide.with(context).load(bit).into(viewholder.grid_item_img);
		}

		return convertView;
	}

	private View.OnClickListener ocl;


	private class ViewHolder {
		ImageView grid_item_img;
	}
}
