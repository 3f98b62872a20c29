/*
 * Builds the rows of a device list: each row shows a device name, an address and a channel count
 * taken from a matching map entry, a connection-status icon, and a grid of per-channel snapshot
 * paths handed to VoidItemAdapter3. getView works out the channel total from per-device
 * SharedPreferences, collects one snapshot path per channel through getdata, shapes that list in
 * setParans or setParans1, and caches it in weakmap by device name. setupHolder then wires the
 * row's clicks to a popup menu whose entries start live video, playback, the edit screen or the
 * delete callback, and the row position travels to them through the ViewHolder tag. The
 * SlidingLeftViewGroup callbacks keep the one slid-open row in mSlidingItem so that it can be
 * moved back later.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.SydeFenAdd;
import com.activity.NewSearchPage;
import com.activity.VideoPlayActity;
import com.quarevex.FgMyDev;
import com.gooclient.annicam.R;
import com.gooclinet.adapter.PathInfo;
import com.util.NoScrollGridView;
import com.video.h264.GlobalUtil;
import com.view.SlidingLeftViewGroup;

import common.db.GLog;
import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileManager;
import common.util.Log;
import common.util.NetUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Acts as the list adapter and as the slide listener of its rows, so it alone decides which row
 * stays slid open.
 */
public  class MyFacility3Adapter extends BaseAdapter implements SlidingLeftViewGroup.OnSlideListener{
	private static final String G_CHANNEL= "g_channel";
	private static final String G_TEXT = "g_text";

	/**
	 * Supplies the row count and the device for each position; mData is read at the same positions
	 * for the display text, so the two lists are expected to line up.
	 */
	private LinkedList<EyeDeviceInfo>mDatas;
	private LayoutInflater inflater;
	private Context mContext;
	private Bitmap[] mBitmapArr;
	private SlidingLeftItemAdapter.SlidingAdapterInterface mListener;
	/**
	 * Replaced with the device manager's full list on every setupHolder call.
	 */
	private LinkedList<EyeDeviceInfo>devices;
	private PathInfo videoPath=new PathInfo(null, -1);
	/**
	 * Only mFiles is read, and only checked against null in getView, where a non-null value turns
	 * on the snapshot reload and the click wiring.
	 */
	private File[] mFiles0,mFiles;
	private static final  int FFFFFF = 0;
	/**
	 * Each map holds G_TEXT in the form "name[address]" and G_CHANNEL as a numeric string.
	 */
	private List<Map<String, String>> mData=null;
    private EyeDeviceManager deviceMgr;
    private static final String TAG = "MyFacility3Adapter";
    /**
     * Reassigned on every getView call; the click listeners capture their own final parameters
     * rather than this field.
     */
    private ViewHolder holder;
    
    /**
     * Maps a device name to a soft reference to the shaped snapshot list last built by setParans.
     * The list may be cleared under memory pressure, and getView then rebuilds it from disk.
     */
    private WeakHashMap<String,SoftReference<LinkedList<String>>> weakmap=new WeakHashMap<String,SoftReference<LinkedList<String>>>();
    
	/**
	 * The listener receives delete clicks with the row position; the file array only acts as a
	 * switch for reloading snapshots.
	 */
	public MyFacility3Adapter(Context  context,LinkedList<EyeDeviceInfo> datas,File[] files,SlidingLeftItemAdapter.SlidingAdapterInterface listener,List<Map<String, String>> data){
		mFiles=files;
		mDatas=datas;
		mListener=listener;
		mData=data;
		mContext=context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * The row count follows mDatas and not mData, so getItem has to cope with an mData that is
	 * shorter.
	 */
	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		// Positions past the end of mData fall back to its last entry: with 3 maps, position 5
		// returns index 2. An empty mData throws.
		return position<mData.size()?mData.get(position):mData.get(mData.size()-1);
	}

	public long getItemId(int position) {
		return position;
	}
 
	

	/**
	 * Fills a row from the device at this position and its display map, then binds the snapshot
	 * grid from the cache or from disk. Click handlers are attached only on a cache hit or when
	 * mFiles is set.
	 */
	public View getView( final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.new_list_item, null);
			holder.facility_grid=(NoScrollGridView)convertView.findViewById(R.id.gv_thumbnail);
			holder.facility_grid.setBackgroundResource(R.drawable.full_srceen);
			holder.iv_thumbnail = (ImageView)convertView.findViewById(R.id.iv_thumbnail);
			holder.state_img=(ImageView) convertView.findViewById(R.id.iv_connect_status);
			holder.ll_video_msg = (LinearLayout) convertView.findViewById(R.id.ll_video_msg);
			holder.iv_popup_window = (ImageView)convertView.findViewById(R.id.iv_popup_window);			
			holder.rl_popwindow=(RelativeLayout)convertView.findViewById(R.id.rl_popwindow);
			holder.mName = (TextView)convertView.findViewById(R.id.tv_device_name);
			holder.mInfo = (TextView)convertView.findViewById(R.id.tv_info_msg);
			convertView.setTag(holder);//绑定ViewHolder对象
		}
		else{

			holder = (ViewHolder)convertView.getTag();//取出ViewHolder对象	
		}
		// Stored so that click handlers can recover the current position from the view tag after
		// the row has been recycled.
		holder.mPos = position;
		EyeDeviceInfo entity = mDatas.get(position);
		Map<String, String> data=(Map<String, String>) getItem(position);
		String infoMsg =data.get(G_TEXT).toString();
		String deviceName = infoMsg.substring(0, infoMsg.indexOf("["));
		String ipString = infoMsg.substring(infoMsg.indexOf("[")+1, infoMsg.indexOf("]"));
		String channel = data.get(G_CHANNEL).toString();
		
		// Per-device preferences file named after the device name plus "0"; its "ChanTotal" int
		// defaults to 0 when it was never saved.
		SharedPreferences sp = mContext.getSharedPreferences(
				entity.getDeviceName()+"0", Context.MODE_PRIVATE);
		String info;
		// Devices with a UID or a host take their channel count from the stored preference in
		// place of G_CHANNEL. For the others a negative G_CHANNEL is shown as "?", and non-numeric
		// text is logged and kept as it is.
		if(!(entity.getUID()==null)&&!"".equals(entity.getUID())){
			
			channel = sp.getInt("ChanTotal", 0)+"";
			
		}
		else if(!(entity.getHost()==null)&&!"".equals(entity.getHost())){
			
			channel =sp.getInt("ChanTotal", 0)+"";
		}
		else{
			try {
			   if (Integer.parseInt(channel) < 0) {
				channel = "?";
			   }
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// Only the exact string "1" shows the address alone and sets the entity's channel total to
		// 1. "0", "?" and other counts read as "address N channels".
		if (channel.equals("1")) {
			info = ipString + " ";
			entity.setChanTotal((byte) 1);
		} else {
			info = ipString + " " + channel + " " +  "channels";
		}
		holder.mName.setText(deviceName);
		holder.mInfo.setText(info);
		// Icon rules in order: status -2 gives failure; any other status gives connected unless
		// the host is set and the status is negative. Anything below -2 is then forced to failure,
		// and 1 or 2 to connected. Status -1 with a host gives failure; -1 with only a UID gives
		// connected.
		if(entity.getStatus()!=-2){
			holder.state_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_icon_lianjie));
			if(!(entity.getHost()==null)&&!"".equals(entity.getHost())&&entity.getStatus()<0)
				holder.state_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_icon_lianjieshibai));
		}
		else{		  
			holder.state_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_icon_lianjieshibai));	
		}
		if(entity.getStatus()<-2){
			holder.state_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_icon_lianjieshibai));
		}
		if(entity.getStatus()==2||entity.getStatus()==1){
			holder.state_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_icon_lianjie));
		}
		// This is the count used to size the grid; devices with neither UID nor host use the
		// entity's own total, which may just have been set to 1 above.
		int chanTotal;
		SharedPreferences sp1 = mContext.getSharedPreferences(
				entity.getDeviceName()+"0", Context.MODE_PRIVATE);
		if(!(entity.getUID()==null)&&!"".equals(entity.getUID())){
			
		    chanTotal = sp1.getInt("ChanTotal", 0);
			
		}
		else if(!(entity.getHost()==null)&&!"".equals(entity.getHost())){
			
		    chanTotal =sp1.getInt("ChanTotal", 0);
		}
		else{
			
			chanTotal = entity.getChanTotal();
		}
		// On a cache hit whose list is still alive, the cached list is rebound and the method
		// returns early, without scanning files. A cleared reference falls through to getdata, and
		// getdata runs once more below if mFiles is set.
		if(weakmap.containsKey(entity.getDeviceName())){
			SoftReference<LinkedList<String>>sof=weakmap.get(entity.getDeviceName());
			if(sof!=null){
			    LinkedList<String>list0= sof.get();
			    if(list0!=null){
			    	 setParans(holder,list0, entity, position,chanTotal);
			    	 setupHolder(holder, convertView, position);
					return convertView;
			    }
			    else{
			    	getdata(position, holder,entity,chanTotal);
			    }
			}
			else{
				getdata(position, holder,entity,chanTotal);
			}
		}
		// When mFiles is null and the cache missed, this call binds no grid and no click handlers,
		// so a recycled view keeps what it showed before.
		if (mFiles != null) {
			getdata(position,holder,entity,chanTotal);
			setupHolder(holder, convertView, position);
		}

		return convertView;
	}
	
	/**
	 * Looks the device up in the singleton manager by row position, loading the store first if
	 * needed, so the manager's list order has to match mDatas.
	 */
	private void setupHolder(final ViewHolder holder,final View view,final int position) {
		
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		if (!deviceMgr.isLoaded()) {
			deviceMgr.loadStoreAll();
		}
		devices = deviceMgr.findAllAtList();
		final EyeDeviceInfo deviceinfo1 = devices.get(position);
		String infoMsg =((Map<String, String>) getItem(position)).get(G_TEXT).toString();
		final String ipString = infoMsg.substring(infoMsg.indexOf("[")+1, infoMsg.indexOf("]"));
		
		
		// The info area opens the action popup only while no video launch is flagged in
		// FgMyDev.isClickToVideoPlay.
		holder.ll_video_msg.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				GLog.I("MyFacility3Adapter", "isClickToVideoPlay "+FgMyDev.isClickToVideoPlay);
				if(!FgMyDev.isClickToVideoPlay){
					showPopupWindow(holder.iv_popup_window,view,holder.rl_popwindow);
				}
				
				
			}
		});
		
		// Tapping the thumbnail skips the popup and goes straight to live video, or shows a toast
		// when the network is off.
		holder.iv_thumbnail.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				GLog.I("MyFacility3Adapter", "当前网络状态"+NetUtils.isOpenNetwork(mContext));
				if(!NetUtils.isOpenNetwork(mContext)){
					Toast.makeText(mContext, mContext.getText(R.string.IDS_InternetOff), Toast.LENGTH_SHORT).show();
				}else{
					videoPlay(view);

				}
				
			}
		});
		
    // When PlatformFlag is false, each bind starts a new background thread that may rewrite this
    // device's UID and status.
    if(!GlobalUtil.PlatformFlag){
		
		// Look up the P2P id of devices registered under a .com or .cn platform domain
		new Thread(){
			public void run() {
				
					String axml= null;
				boolean isDomainCom=false,isDomainCn=false; 
				String ReaIPString;
				String newrealIPString = null;
				// Checks the address suffix: the last three characters for "com", otherwise the
				// last two for "cn". An address shorter than three characters makes substring
				// throw inside the thread.
				if (ipString.substring((ipString.length()-3),
						ipString.length()).equals("com")) {
					isDomainCom = true;
					
				} else {
					
					isDomainCn = ipString.substring((ipString.length()-2),
							ipString.length()).equals("cn");
					isDomainCom = false;
				}
				if (isDomainCom == true ||  isDomainCn == true) {
					
					// Splits at the first dot: "cam01.example.com" gives the name "cam01" and the
					// domain "example.com".
					newrealIPString = (String) ipString.subSequence((ipString.indexOf(".")+1), ipString.length());
					
					ReaIPString = (String) ipString.subSequence(0,ipString
							.indexOf("."));
					
					String http = "platform.example";
					axml = NetUtils.getHttp("https://" + http + "/isownplatform.aspx?domainname="+newrealIPString);
					GLog.E("MyFacility3Adapter","starthttp://"
							+ http + "/isownplatform.aspx?domainname="+newrealIPString);			
					// A reply containing status 0 ends the lookup and leaves the device unchanged;
					// any other reply leads to a device-info query on that domain.
					if (axml.contains("<status>0</status>")) {
						return;
					}
					else{
						axml = NetUtils.getHttp("https://dvsinfo." + newrealIPString + "/getdevinfo.aspx?name="+ReaIPString);
				        GLog.E("MyFacility3Adapter","NetUtils.getHttphttp://dvsinfo." + newrealIPString + "/getdevinfo.aspx?name="
								+ ReaIPString);
					    GLog.E("MyFacility3Adapter","page.contains:"+axml.contains("<p2psupport>support</p2psupport>"));
					    // If the device reports P2P support, its p2pid replaces the UID when the
					    // two differ. Otherwise the UID is cleared and the status set to -2, which
					    // getView shows as failure on the next bind.
					    if (axml.contains("<p2psupport>support</p2psupport>")) {
							NetUtils.matchRegular(axml, "<p2ptype>(\\d+)</p2ptype>");
							String p2pidString = NetUtils.matchRegular(axml, "<p2pid>(.*?)</p2pid>");
							GLog.E("MyFacility3Adapter","p2pid"+p2pidString);
				            GLog.E("MyFacility3Adapter","deviceinfo.getUID()"+deviceinfo1.getUID());
				            if(!p2pidString.equals(deviceinfo1.getUID())){
				            	  deviceinfo1.setUID(p2pidString);
				            }
				           
					        
				        	GLog.E("MyFacility3Adapter", "\u7481\u60e7\ue62c\u7f01\u5fda\u7e43\u93c8\u5d85\u59df\u9363\u3128\u5e4f\u9359\u6827\u6097\u9428\u5204ID\u951b\ufffd"+deviceinfo1.getUID());
					        
					     } else {  
					    	deviceinfo1.setUID("");
					    	deviceinfo1.setStatus(-2);					   
			                 }
					   }
					
				}
				
			};
		}.start();
    } 
	
	
}

	/**
	 * Builds one entry per channel from 1 to chanTotal, taking the last file returned by
	 * FileManager.getSnapShots, or "" when there is none. chanTotal 3 with files only for channel
	 * 2 gives ["", path, ""].
	 */
	private void getdata(int porition,ViewHolder viewholder,EyeDeviceInfo entity,int chanTotal) {
		String pathArray;
		LinkedList<String>list=new LinkedList<String>();
		for(int i=1;i<=chanTotal;i++){
			File[] file1 = FileManager.getSnapShots(entity.getDeviceName(),i);			
			if(file1.length!=0){
				pathArray = file1[file1.length - 1].getPath();
				GLog.I(TAG, "getdata() ==> "+i+" pathArray "+pathArray);
				list.add(pathArray);
			}else{
				GLog.I(TAG, "getdata() ==> "+i+" length "+file1.length);
				list.add("");
			}
		}
		// The list is never null, so only its size matters: chanTotal 0 leaves it empty and sends
		// the row to setParans1.
		if (list != null&&list.size()>0) {
			setParans(viewholder,list, entity, porition,chanTotal);
		}else{
			setParans1(viewholder,entity, porition,chanTotal);
		}
		
	}

	/**
	 * Shapes the paths for the grid and sets its columns: fewer than 4 channels give 1 column, 4–7
	 * give 2, 8–15 give 3, and 16 or more give 4.
	 */
	private void setParans(ViewHolder viewholder, LinkedList<String> list,
			EyeDeviceInfo entity, int porition,int chanTotal) {
		viewholder.facility_grid.setVisibility(View.VISIBLE);
		LinkedList<String>list1=new LinkedList<String>();
		if (chanTotal < 4) {
			viewholder.facility_grid.setNumColumns(1);				
			// list1 starts empty, so below 4 channels this condition always holds and only the
			// last path is kept: ["a","b","c"] with chanTotal 3 shows only "c". It needs a
			// non-empty list.
			if (list1.size() != chanTotal||chanTotal==0) {
				list1.add(list.get(list.size()-1));
			}
		} else if (chanTotal >= 4 && chanTotal < 8) {
			
			if (list1.size() != chanTotal) {
				int i = list1.size();
				int max = list.size();
				// Copies from index 0 until list1 reaches chanTotal or the source runs out, giving
				// min(chanTotal, list.size()) entries; 6 channels with 6 paths copies all 6.
				while (list1.size() != chanTotal && i != max) {
					if(i!=max)
				    {
				       list1.add(list.get(i));
				       i++;
				    }
				    else
			        {
					      list1.add("");
			         }
				}
			}
			viewholder.facility_grid.setNumColumns(2);
		} else if (chanTotal >= 8 && chanTotal < 16) {
			
			if (list1.size() != chanTotal) {
				int i = list1.size();
				int max = list.size();
				while (list1.size() != chanTotal && i != max) {
					if(i!=max)
				    {
				       list1.add(list.get(i));
				       i++;
				    }
				    else
			        {
					      list1.add("");
			         }
				}
			}
			viewholder.facility_grid.setNumColumns(3);
		} else if(chanTotal >= 16){
			
			viewholder.facility_grid.setNumColumns(4);
			if (list1.size() != chanTotal){
				int i = list1.size();
				int max = list.size();
				while (list1.size() != chanTotal && i != max) {
					if(i!=max)
				    {
				       list1.add(list.get(i));
				       i++;
				    }
				    else
			        {
					      list1.add("");
			         }
				}
			}
		}
		// Caches the shaped list under the device name; a later cache hit passes it back in as the
		// source list, and below 4 channels its last entry is picked again.
		weakmap.put(entity.getDeviceName(), new SoftReference<LinkedList<String>>(list1));
		// The child grid adapter also receives the row position.
		VoidItemAdapter3 adapter=new VoidItemAdapter3(mContext, list1,porition);
		viewholder.facility_grid.setAdapter(adapter);
	}
	
	/**
	 * Same column rule as setParans but with blank entries only: one "" below 4 channels,
	 * otherwise exactly chanTotal blanks.
	 */
	private void setParans1(ViewHolder viewholder, EyeDeviceInfo entity,
			int porition,int chanTotal) {
		viewholder.facility_grid.setVisibility(View.VISIBLE);
		LinkedList<String>list1=new LinkedList<String>();
		if (chanTotal < 4) {
			viewholder.facility_grid.setNumColumns(1);				
			if (list1.size() != chanTotal||chanTotal==0) {
				list1.add("");
			}
		} else if (chanTotal >= 4 && chanTotal < 8) {
			
			if (list1.size() != chanTotal) {
				int i = list1.size();
				// Ends because chanTotal is at least 4 in this branch and list1 grows by one each
				// pass.
				while (list1.size() != chanTotal) {
					list1.add("");
					i++;
				}
			}
			viewholder.facility_grid.setNumColumns(2);
		} else if (chanTotal >= 8 && chanTotal < 16) {
			viewholder.facility_grid.setNumColumns(3);
			if (list1.size() != chanTotal) {
				int i = list1.size();
				while (list1.size() != chanTotal) {
					list1.add("");
					i++;
				}
			}
		} else if(chanTotal >= 16){
			viewholder.facility_grid.setNumColumns(4);
			if (list1.size() != chanTotal) {
				int i = list1.size();
				while (list1.size() != chanTotal) {
					list1.add("");
					i++;
				}
			}
		}
		VoidItemAdapter3 adapter=new VoidItemAdapter3(mContext, list1,porition);
		viewholder.facility_grid.setAdapter(adapter);		
	}
	

	/**
	 * Only videoPath and kind are passed to ThumbnailUtils; any exception is swallowed and the
	 * result is then null.
	 */
	@SuppressLint("NewApi")
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		try {
			// 获取视频的缩略图
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Decodes a drawable resource with inSampleSize set to the larger of outWidth/width and
	 * outHeight/height. Anything thrown, including division by a zero size, yields null.
	 */
	private Bitmap getVideoThumbnail0(int id, int width, int height) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(this.mContext.getResources(),id);
			// 计算图片缩放比例
			int w = opts.outWidth / width;
			int h = opts.outHeight / height;
			opts.inSampleSize = w > h ? w : h;
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeResource(this.mContext.getResources(),id,opts);
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Reads the file's bounds first, then decodes with the larger scale ratio. A 1280×720 file for
	 * 320×180 gives ratios 4 and 4, so inSampleSize 4; a missing file or a zero target size yields
	 * null.
	 */
	private Bitmap getFielVideoThumbnail(String path, int width, int height) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path,opts);
			// 计算图片缩放比例
			int w = opts.outWidth / width;
			int h = opts.outHeight / height;
			opts.inSampleSize = w > h ? w : h;
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path,opts);
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Measures the view at exactly w×h, lays it out with a height of h minus 20, and copies its
	 * drawing cache. Alpha, the cache flag and the background are restored only when the copy
	 * succeeds; a null view gives null.
	 */
	public Bitmap getViewBitmap(View comBitmap, int w, int h) {

		Bitmap bitmap = null;
		if (comBitmap != null) {
			comBitmap.clearFocus();
			comBitmap.setPressed(false);

			boolean willNotCache = comBitmap.willNotCacheDrawing();
			comBitmap.setWillNotCacheDrawing(false);

			// Reset the drawing cache background color to fully transparent
			// for the duration of this operation
			int color = comBitmap.getDrawingCacheBackgroundColor();
			comBitmap.setDrawingCacheBackgroundColor(0);
			float alpha = comBitmap.getAlpha();
			comBitmap.setAlpha(1.0f);

			// A non-zero earlier background means any existing cache was drawn on it, so that
			// cache is dropped and rebuilt with the transparent one.
			if (color != 0) {
				comBitmap.destroyDrawingCache();
			}

			int widthSpec = View.MeasureSpec.makeMeasureSpec(w,
					View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(h,
					View.MeasureSpec.EXACTLY);

			comBitmap.measure(widthSpec, heightSpec);
			comBitmap.layout(0, 0, w, h - 20);

			comBitmap.buildDrawingCache();
			Bitmap cacheBitmap = comBitmap.getDrawingCache();
			if (cacheBitmap == null) {
				Log.e("view.ProcessImageToBlur", "failed getViewBitmap("
						+ comBitmap + ")", new RuntimeException());
				
				bitmap = null;
			}
			else {
				bitmap = Bitmap.createBitmap(cacheBitmap);
				comBitmap.setAlpha(alpha);
				comBitmap.destroyDrawingCache();
				comBitmap.setWillNotCacheDrawing(willNotCache);
				comBitmap.setDrawingCacheBackgroundColor(color);
			}
		}
		return bitmap;
	}

	/**
	 * Holds one row's views plus mPos, the position last bound into it, which the click handlers
	 * read back through the view tag.
	 */
	private class ViewHolder{
		 public  ImageView iv_thumbnail,iv_popup_window,mButton,state_img;
		 private Button mTop, mDel;
		 private TextView mName,mInfo;
		 private LinearLayout  mLL,ll_video_msg;		
		 private int mPos;
		 private NoScrollGridView facility_grid;
		 private RelativeLayout rl_popwindow;
	}
	/**
	 * Replaced by each showPopupWindow call; the menu listeners dismiss whichever instance is
	 * current.
	 */
	private PopupWindow popupWindow;
	/**
	 * Builds the action menu for a row; view is the row whose tag supplies the position, and
	 * popupWindowView is the anchor for the menu.
	 */
	private void showPopupWindow(final View popupWindowView,final View view,View wholePopwindow) {
		
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_view, null);
		LinearLayout ll_video_play = (LinearLayout) contentView.findViewById(R.id.ll_video_play);
		LinearLayout ll_editor = (LinearLayout) contentView.findViewById(R.id.ll_editor);
		LinearLayout ll_playback = (LinearLayout) contentView.findViewById(R.id.ll_video_playback);
		LinearLayout ll_delete = (LinearLayout) contentView.findViewById(R.id.ll_delete);
		
		
		ll_video_play.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(popupWindow.isShowing())
					popupWindow.dismiss();
				if(!NetUtils.isOpenNetwork(mContext)){
					Toast.makeText(mContext, mContext.getText(R.string.IDS_InternetOff), Toast.LENGTH_SHORT).show();
				}else{
					videoPlay(view);

				}
			}
		});
		ll_playback.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(popupWindow.isShowing())
					popupWindow.dismiss();
			if(!NetUtils.isOpenNetwork(mContext)){
					Toast.makeText(mContext, mContext.getText(R.string.IDS_InternetOff), Toast.LENGTH_SHORT).show();
				}else{
					Playback(view);

				}
			}
		});
		
		// The live-video entry is disabled while a video launch is flagged, matching the guard on
		// the info area.
		if(!FgMyDev.isClickToVideoPlay){
			ll_video_play.setEnabled(true);
		}else{
			ll_video_play.setEnabled(false);
		}
		ll_editor.setOnClickListener(new View.OnClickListener() {
			
	
			public void onClick(View v) {
				if(popupWindow.isShowing())
					popupWindow.dismiss();
				int position=-1;
				// Reads the position at click time, so it follows the row's current binding rather
				// than the binding at the time the menu was built.
				ViewHolder	holder =	(ViewHolder) view.getTag();//取出ViewHolder对象
				if (holder!=null) {
				    position = holder.mPos;
				}

				EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
				if(!deviceMgr.isLoaded()){
					deviceMgr.loadStoreAll();
				}
				LinkedList<EyeDeviceInfo> devices = deviceMgr.findAllAtList();
				final EyeDeviceInfo deviceinfo1 = devices.get(position);
				int alarmOpen=deviceinfo1.getAlarmOpen();
				Log.i(TAG, "devName = "+deviceinfo1.getDeviceName()+"  nChan="+deviceinfo1.get_channelinfo()+" ChanTotal="+(int) deviceinfo1.getChanTotal());
				int comefrom=0;
				// Picks the SydeFenAdd extras by status. -2 sends "isOffline" "0" and takes
				// isselector from alarmOpen. A host with any other negative status forces
				// isselector true. Below -2 omits "isEdit". Everything else falls to the alarm
				// branch below.
				if(deviceinfo1.getStatus()==-2){
				
					Intent Edit = new Intent(mContext,SydeFenAdd.class);
     			    Edit.putExtra("item", position);
					Edit.putExtra("current", deviceinfo1.getDeviceName());
		  			Edit.putExtra("isselector", alarmOpen == 1);
		    		Edit.putExtra("isEdit", "1");
		    		Edit.putExtra("num", 1);
		    		Edit.putExtra("boo", false);
		    		Edit.putExtra("comefrom", comefrom);
		    		Edit.putExtra("isOffline", "0");
		    		Edit.putExtra("ChanTotal", (int) deviceinfo1.getChanTotal());
		    		String[] str=(((Activity) mContext)).getIntent().getStringArrayExtra("isRuns");
	    		    Edit.putExtra("isRuns", str);
		    		((Activity)mContext).startActivity(Edit);			
				}
				else if(!deviceinfo1.getHost().equals("")&&deviceinfo1.getStatus()<0){
					Intent Edit = new Intent(mContext,
							SydeFenAdd.class);
					Edit.putExtra("item", position);
		    		Edit.putExtra("isEdit", "1");
		    		Edit.putExtra("num", 1);
		    		Edit.putExtra("boo", false);
		  			Edit.putExtra("isselector", true);
		    		Edit.putExtra("current", deviceinfo1.getDeviceName());
		  			Edit.putExtra("comefrom", comefrom);
		    		String[] str=(((Activity) mContext)).getIntent().getStringArrayExtra("isRuns");
	    		    Edit.putExtra("isRuns", str);
		    		Edit.putExtra("isOffline", "0");
		    		Edit.putExtra("ChanTotal", (int) deviceinfo1.getChanTotal());
		    		((Activity)mContext).startActivity(Edit);
		    		Log.e("SlidingLeftItemAdapter", "\u93ba\u3129\ufffd\u4f79\u69f8\u935a\ufe40\u7d11\u935a\ufffd<0"+alarmOpen);
				}
				else if(deviceinfo1.getStatus()<-2){
					Intent Edit = new Intent(mContext,SydeFenAdd.class);
     			    Edit.putExtra("item", position);
					Edit.putExtra("num", 1);
					Edit.putExtra("boo", false);
					Edit.putExtra("isselector", true);
					Edit.putExtra("current", deviceinfo1.getDeviceName());
		  			Edit.putExtra("comefrom", comefrom);
		    		String[] str=(((Activity) mContext)).getIntent().getStringArrayExtra("isRuns");
	    		    Edit.putExtra("isRuns", str);
	    		    Edit.putExtra("ChanTotal", (int) deviceinfo1.getChanTotal());
		    		Log.e("SlidingLeftItemAdapter", "\u93ba\u3129\ufffd\u4f79\u69f8\u935a\ufe40\u7d11\u935a\ufffd<-2"+alarmOpen);
		    		((Activity)mContext).startActivity(Edit);
					
				}
				else {
					// With the alarm open, OVSIAlarmConfig on and a UID present, the screen gets
					// "num" 1 and no "isEdit". Otherwise it gets "num" 2 with "isEdit" "1".
					if (alarmOpen == 1&&GlobalUtil.OVSIAlarmConfig) {
						if ((deviceinfo1.getUID()!=null) && (!deviceinfo1.getUID().equals(""))) {
							Intent Edit = new Intent(mContext,SydeFenAdd.class);
		     			    Edit.putExtra("item", position);
							Edit.putExtra("num", 1);
							
							Edit.putExtra("isselector", true);
							Edit.putExtra("current", deviceinfo1.getDeviceName());
				  			Edit.putExtra("comefrom", comefrom);
				    		String[] str=(((Activity) mContext)).getIntent().getStringArrayExtra("isRuns");
			    		    Edit.putExtra("isRuns", str);
			    		    Edit.putExtra("ChanTotal", (int) deviceinfo1.getChanTotal());
			    		    ((Activity)mContext).startActivity(Edit);
						} else {
							Intent Edit = new Intent(mContext,SydeFenAdd.class);
							 Edit.putExtra("item", position);
					    	 Edit.putExtra("current", deviceinfo1.getDeviceName());
							 
							 Edit.putExtra("isEdit", "1");
							 Edit.putExtra("num", 2);
							
							 Edit.putExtra("isselector", alarmOpen == 1);
							 Edit.putExtra("comefrom", comefrom);
						     String[] str=(((Activity) mContext)).getIntent().getStringArrayExtra("isRuns");
						     Edit.putExtra("isRuns", str);
						     Edit.putExtra("ChanTotal", (int) deviceinfo1.getChanTotal());
						     ((Activity)mContext).startActivity(Edit);
						}
					} else {
						Intent Edit = new Intent(mContext,
								SydeFenAdd.class);
						Edit.putExtra("item", position);
						Edit.putExtra("current", deviceinfo1.getDeviceName());
						Edit.putExtra("isEdit", "1");
						Edit.putExtra("num", 2);
						
						Edit.putExtra("isselector", alarmOpen == 1);
				  		Edit.putExtra("comefrom", comefrom);
			    		String[] str=(((Activity) mContext)).getIntent().getStringArrayExtra("isRuns");
		    		    Edit.putExtra("isRuns", str);
		    		    Edit.putExtra("ChanTotal", (int) deviceinfo1.getChanTotal());
		    		    ((Activity)mContext).startActivity(Edit);
					}
					
					
					// Only the last branch moves an open slid row back after starting the editor.
					if (mSlidingItem!=null) {
						mSlidingItem.MoveBack(true);							
					}
					
				}
			
			}
		});		
		ll_delete.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				int position=-1;
				ViewHolder	holder =	(ViewHolder) view.getTag();//取出ViewHolder对象
				if (holder!=null) {
				    position = holder.mPos;
				}
				// The listener receives -1 when the row view carries no holder tag.
				mListener.onSlideItemRightClick(position);
				if (mSlidingItem!=null) {
					mSlidingItem.MoveBack(true);					
				}
				if(popupWindow.isShowing())
					popupWindow.dismiss();
				

			}
		});
		
		// Focusable, with a background drawable set, so a tap outside the menu dismisses it.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
	
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			
			
			public boolean onTouch(View v, MotionEvent event) {
				GLog.I("mengdd", "onTouch : ");
				
				return false;
				
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		// The horizontal offset depends on the locale: -130 for "zh-CN" and -160 otherwise, with
		// the same -380 vertical offset in both cases.
		if (getLocaleLanguage().equals("zh-CN")) {
			popupWindow.showAsDropDown(popupWindowView,-130,-380);
		}else{
			popupWindow.showAsDropDown(popupWindowView,-160,-380);
		}
		
	}
	/**
	 * Joins language and country, for example "zh-CN" or "en-US"; an empty country gives "en-".
	 */
	private String getLocaleLanguage()
	{
		final Locale l = Locale.getDefault();
		return String.format("%s-%s", l.getLanguage(), l.getCountry());
	}
	/**
	 * Sets the launch flag before opening VideoPlayActity with "id" set to the row position, or -1
	 * when the view has no holder.
	 */
	private void videoPlay(View v){
		GLog.I("VideoPlayActity", "videoPlay");
		int position=-1;
		ViewHolder	holder =	(ViewHolder) v.getTag();//取出ViewHolder对象
		if (holder!=null) {
		    position = holder.mPos;
		}
		GLog.I("VideoPlayActity", "VideoPlayActity"+position);
		FgMyDev.isClickToVideoPlay = true;
		Intent intent = new Intent(mContext,VideoPlayActity.class);
		intent.putExtra("id", position);
		mContext.startActivity(intent);
	}
	/**
	 * Everything runs only when the view carries a holder. A device with a non-blank UID is
	 * refused when its device info contains "+Tutk", or when the UID is 20 characters long and
	 * contains a dot.
	 */
	private void Playback(View v){
		int position=-1;
		ViewHolder	holder =	(ViewHolder) v.getTag();//取出ViewHolder对象
		if (holder!=null) {
		    position = holder.mPos;
		
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		if(!deviceMgr.isLoaded()){
			deviceMgr.loadStoreAll();
		}
		LinkedList<EyeDeviceInfo> devices = deviceMgr.findAllAtList();
		final EyeDeviceInfo deviceinfo1 = devices.get(position);
		if(deviceinfo1!=null){
			String UID=deviceinfo1.getUID();
			if(UID!=null&&!UID.trim().equals("")&&deviceinfo1.getDeviceInfo().contains("+Tutk")){
				Toast.makeText(mContext,mContext.getString(R.string.IDS_NOT_SUPPORT), Toast.LENGTH_SHORT).show();
				return;
			}
			if(UID!=null&&!UID.trim().equals("")&&UID.length()==20&&UID.indexOf(".")!=-1){
				Toast.makeText(mContext,mContext.getString(R.string.IDS_NOT_SUPPORT), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Sets the launch flag, as videoPlay does, before opening NewSearchPage for the device
		// name.
		FgMyDev.isClickToVideoPlay = true;
		Intent intent = new Intent(mContext,NewSearchPage.class);
		intent.putExtra("current", deviceinfo1.getDeviceName());
		mContext.startActivity(intent);
		}
		
	}
	
	/**
	 * Called when the open row closes, so no row is tracked any more.
	 */
	public void onSlideBack() {
		mSlidingItem=null;
		
	}

	
	/**
	 * Records the row that has just slid open.
	 */
	public void onSlideToLeft(SlidingLeftViewGroup item) {
		mSlidingItem=item;
		
	}
	private SlidingLeftViewGroup mSlidingItem;
	public void onSlidingStart(SlidingLeftViewGroup item) {
		
		// When a different row starts sliding, the one already open is moved back first.
		if (mSlidingItem!=null&&item!=null) {
			if (mSlidingItem!= item) {
				mSlidingItem.MoveBack(false);				
			}					
		}
		
	}
	/**
	 * Copies the view's current drawing cache without measuring or laying it out. On failure it
	 * returns null right away, before the restore steps.
	 */
	private Bitmap getViewBitmap(View v) {

		Bitmap bitmap = null;
		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);

		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			Log.e("Folder", "failed getViewBitmap(" + v + ")",
					new RuntimeException());
			return null;
		}

		bitmap = Bitmap.createBitmap(cacheBitmap);

		// Restore the view
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}
	
}
