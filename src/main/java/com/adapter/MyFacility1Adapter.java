/*
 * Displays one list row per EyeDeviceInfo in mDatas, showing the device name, a connection-state
 * icon, an edit button and a grid of the newest snapshot path for each channel, which
 * VoidItemAdapter renders. getView works out the channel count from SharedPreferences or the
 * device itself. It then reuses a path list cached in weakmap, or calls getdata to scan snapshots,
 * and setParans or setParans1 choose the grid columns and attach the grid adapter. The edit button
 * opens SydeFenAdd with extras chosen by device status. The name and icon open VideoPlayActity and
 * set FgMyDev.isClickToVideoPlay, which disables those controls on later binds.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.SydeFenAdd;
import com.activity.VideoPlayActity;
import com.quarevex.FgMyDev;
import com.gooclient.annicam.R;
import com.gooclinet.adapter.PathInfo;
import com.util.NoScrollGridView;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileManager;
import common.util.Log;
import common.util.NetUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.WeakHashMap;

/**
 * 显示缩略图的adapter
 * 
 */
public class MyFacility1Adapter extends BaseAdapter {
	/**
	 * Row source; the constructor stores the caller's list itself, so getCount, getItem and
	 * getView see whatever that list holds at bind time.
	 */
	private LinkedList<EyeDeviceInfo> mDatas;
	private Context mContext;
	/** 装载类 */
	private LayoutInflater inflater;
	private static final String G_TEXT = "g_text";
	private static final int ZERO = 0;
	private PathInfo videoPath = new PathInfo(null, -1);
	private Bitmap videoThumbnail;
	private Bitmap[] mBitmapArr;
	private Bitmap bit;
	private MyFacility1Adapter self;
	private String pathArray;
	/**
	 * Only tested for null in getView: when non-null, every bind scans the snapshot folders again
	 * through getdata.
	 */
	private File[] mFiles;
	private File[] mFiles0;
	private EyeDeviceManager deviceMgr;
	/**
	 * Returned by getVoidItemAdapter; the adapters built in setParans and setParans1 are set on
	 * the grids directly rather than added here.
	 */
	private LinkedList<VoidItemAdapter> voidItemAdapter = new LinkedList<VoidItemAdapter>();

	private File[] file = null;
	/**
	 * Maps a device name to the arranged path list that setParans built for it. The soft reference
	 * lets the list be reclaimed under memory pressure, and the weak key lets the entry go once
	 * the name string is no longer strongly held.
	 */
	private WeakHashMap<String, SoftReference<LinkedList<String>>> weakmap = new WeakHashMap<String, SoftReference<LinkedList<String>>>();

	private LinkedList<Bitmap> videoThumbnailList = new LinkedList<Bitmap>();

	/**
	 * files only controls whether getView rescans snapshots; context is later cast to Activity by
	 * the edit button, so it must be an Activity.
	 */
	public MyFacility1Adapter(Context context, LinkedList<EyeDeviceInfo> mDatas, File[] files) {
		mFiles = files;
		this.mDatas = mDatas;
		mContext = context;
		inflater = LayoutInflater.from(context);
		self = this;
	}

	/** 元素总数 */
	public int getCount() {

		return mDatas.size();
	}

	/** 索引当前位置元素 */
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	/** 返回当前位置元素标识 */
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable if mDatas is reordered.
		return position;
	}

	/** 返回当前位置元素 */

	public View getView(int position, View convertView,
			final ViewGroup parent) {

		// Standard holder pattern: views are looked up once per inflated row and reused through
		// the view tag.
		ViewHolder viewholder;
		// A final copy of the position so the anonymous click listeners can capture it.
		final int porition = position;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.myfacility1, null);
			viewholder.middle_text = (TextView) convertView
					.findViewById(R.id.middle_text);
			// 所有显示通道的grid全部都是显示的，都充满的
			viewholder.facility_grid = (NoScrollGridView) convertView
					.findViewById(R.id.facility_grid);
			viewholder.facility_grid.setVisibility(View.VISIBLE);

			viewholder.public_lin = (LinearLayout) convertView
					.findViewById(R.id.public_lin);
			viewholder.lafter_img = (ImageView) convertView
					.findViewById(R.id.lafter_img);

			viewholder.faciliy_img = (ImageView) convertView
					.findViewById(R.id.faciliy_img);
			viewholder.faciliy_img.setVisibility(View.GONE);
			viewholder.right_img = (ImageView) convertView
					.findViewById(R.id.right_img);
			viewholder.right_img.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.pub_edit));
			viewholder.public_lin
					.setBackgroundColor(mContext.getResources().getColor(
							R.color.gray5));

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();

		}
		// Rewritten on every bind because a recycled row may now show another position.
		viewholder.mPos = position;

		viewholder.middle_text.setTextColor(mContext.getResources().getColor(
				R.color.black));
		// A new listener is set on each bind so it captures the current position, not the one the
		// recycled view last showed.
		viewholder.right_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("", "\u7f02\u2543\u6690\u9365\u5267\u7d2a\u6748\u6220\u6b91ID\u951b\ufffd" + porition);
				// The device is read from the manager's list, loading the store first if needed,
				// and indexed by row position, so that list must be in the same order as mDatas.
				EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();

				if (!deviceMgr.isLoaded()) {
					deviceMgr.loadStoreAll();
				}

				LinkedList<EyeDeviceInfo> devices = deviceMgr.findAllAtList();
				Intent intent = null;

				EyeDeviceInfo deviceinfo1 = devices.get(porition);
				int alarmOpen = deviceinfo1.getAlarmOpen();
				int comefrom = 0;

				Log.i("Adapter", "alarmOpen " + alarmOpen);

				// Branch order decides the extras. For example, status -3 with a non-empty host
				// matches the second branch, so the third branch is reached only when the host is
				// empty. Branches differ in "num" (1 or 2), whether "isEdit" is sent, and how
				// "isselector" is set.
				if (deviceinfo1.getStatus() == -2) {
					intent = new Intent(mContext, SydeFenAdd.class);
					intent.putExtra("item", porition);
					intent.putExtra("current", deviceinfo1.getDeviceName());
					intent.putExtra("isselector", alarmOpen == 1);
					intent.putExtra("isEdit", "1");
					intent.putExtra("num", 1);
					intent.putExtra("boo", false);
					intent.putExtra("comefrom", comefrom);
					// Forwards the "isRuns" array from the hosting activity's own intent; the cast
					// throws if mContext is not an Activity.
					String[] deviceNames = ((Activity) mContext).getIntent()
							.getStringArrayExtra("isRuns");
					intent.putExtra("isRuns", deviceNames);

					((Activity) mContext).startActivity(intent);

				} else if (!deviceinfo1.getHost().equals("")
						&& deviceinfo1.getStatus() < 0) {

					intent = new Intent(mContext, SydeFenAdd.class);
					intent.putExtra("item", porition);
					intent.putExtra("isEdit", "1");
					intent.putExtra("num", 1);
					intent.putExtra("boo", false);
					intent.putExtra("isselector", true);
					intent.putExtra("current", deviceinfo1.getDeviceName());
					intent.putExtra("comefrom", comefrom);
					String[] deviceNames = ((Activity) mContext).getIntent()
							.getStringArrayExtra("isRuns");
					intent.putExtra("isRuns", deviceNames);

					((Activity) mContext).startActivity(intent);

				} else if (deviceinfo1.getStatus() < -2) {

					intent = new Intent(mContext, SydeFenAdd.class);
					intent.putExtra("item", porition);
					intent.putExtra("num", 1);
					intent.putExtra("boo", false);
					intent.putExtra("isselector", true);
					intent.putExtra("current", deviceinfo1.getDeviceName());
					intent.putExtra("comefrom", comefrom);
					String[] deviceNames = ((Activity) mContext).getIntent()
							.getStringArrayExtra("isRuns");
					intent.putExtra("isRuns", deviceNames);

					((Activity) mContext).startActivity(intent);

				} else if ((alarmOpen == 1) && GlobalUtil.OVSIAlarmConfig && (deviceinfo1.getUID()!=null && !deviceinfo1.getUID().equals(""))) {

				intent = new Intent(mContext, SydeFenAdd.class);
				intent.putExtra("item", porition);
				intent.putExtra("num", 1);
				intent.putExtra("isselector", true);
				intent.putExtra("current", deviceinfo1.getDeviceName());
				intent.putExtra("comefrom", comefrom);
				String[] deviceNames = ((Activity) mContext).getIntent()
						.getStringArrayExtra("isRuns");
				intent.putExtra("isRuns", deviceNames);

				((Activity) mContext).startActivity(intent);

			}

				else {

					// Fallback for all remaining devices; the only branch that sends num 2.
					intent = new Intent(mContext, SydeFenAdd.class);
					intent.putExtra("item", porition);
					intent.putExtra("current", deviceinfo1.getDeviceName());
					intent.putExtra("isEdit", "1");
					intent.putExtra("num", 2);
					intent.putExtra("isselector",
							(alarmOpen == 1));
					intent.putExtra("comefrom", comefrom);
					String[] deviceNames = ((Activity) mContext).getIntent()
							.getStringArrayExtra("isRuns");
					intent.putExtra("isRuns", deviceNames);

					((Activity) mContext).startActivity(intent);
				}

			}
		});

		// One listener shared by the name, the status icon and the hidden device image, all of
		// which open live video for this row.
		View.OnClickListener ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network, only a toast is shown and the flag stays unchanged.
				if (!NetUtils.isOpenNetwork(mContext)) {
					Toast.makeText(mContext,
							mContext.getText(R.string.IDS_InternetOff),
							Toast.LENGTH_SHORT).show();
				} else {
					// Set before starting playback; while it stays true, later binds disable these
					// three views in every row.
					FgMyDev.isClickToVideoPlay=true;
					Intent intent = new Intent(mContext, VideoPlayActity.class);
					intent.putExtra("id", porition);
					mContext.startActivity(intent);
				}
			}
		};
		viewholder.middle_text.setOnClickListener(ocl);
		viewholder.lafter_img.setOnClickListener(ocl);
		viewholder.faciliy_img.setOnClickListener(ocl);

		// 在对应的打开下就不可以在点击其他监控对应下的相应按钮
		if (!FgMyDev.isClickToVideoPlay) {
			viewholder.middle_text.setEnabled(true);
			viewholder.lafter_img.setEnabled(true);
			viewholder.faciliy_img.setEnabled(true);
		} else {
			viewholder.middle_text.setEnabled(false);
			viewholder.lafter_img.setEnabled(false);
			viewholder.faciliy_img.setEnabled(false);
		}

		// Row content comes from mDatas, while the edit button reads the manager's list.
		EyeDeviceInfo entity = mDatas.get(position);
		viewholder.middle_text.setText(entity.getDeviceName());

		// Later checks overwrite earlier ones. Status 1 or 2 ends on the connected icon; -1 with a
		// host ends on failure; -1 without a host keeps the connected icon; -2 and anything below
		// it end on failure.
		if (entity.getStatus() != -2) {
			viewholder.lafter_img.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.home_icon_lianjie));
			if (!entity.getHost().equals("") && entity.getStatus() < 0) {

				viewholder.lafter_img.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.home_icon_lianjieshibai));

			}

		} else {
			viewholder.lafter_img.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.home_icon_lianjieshibai));
		}
		if (entity.getStatus() < -2) {
			viewholder.lafter_img.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.home_icon_lianjieshibai));
		}
		if (entity.getStatus() == 2 || entity.getStatus() == 1) {
			viewholder.lafter_img.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.home_icon_lianjie));
		}

		// Per-device preferences file named by the device name with "0" appended.
		SharedPreferences sp = mContext.getSharedPreferences(entity.getDeviceName()+"0", Context.MODE_PRIVATE);
		
		// Devices with a UID or a host use the stored "ChanTotal", which defaults to 0 when never
		// saved; others use the count on the entity. A count of 0 or less leads getdata to
		// setParans1 and a single blank cell.
		int chanTotal = 1;
		if (entity.getUID()!= null && !"".equals(entity.getUID())) {
			chanTotal = sp.getInt("ChanTotal", 0);
		} else {
			if (entity.getHost()!= null && !"".equals(entity.getHost())) {
				chanTotal = sp.getInt("ChanTotal", 0);
			} else {
				chanTotal = entity.getChanTotal();
			}

		}
		
		// A cache hit with a live list returns early. If the soft reference was cleared, getdata
		// runs here, and it runs again below when mFiles is non-null.
		if (weakmap.containsKey(entity.getDeviceName())) {

			SoftReference<LinkedList<String>> sof = weakmap.get(entity
					.getDeviceName());
			if (sof != null) {
				LinkedList<String> list0 = sof.get();
				if (list0 != null) {
					setParans(viewholder, list0, entity, porition, chanTotal);
					return convertView;
				} else {
					getdata(porition, viewholder, entity, chanTotal);
				}

			} else {
				getdata(porition, viewholder, entity, chanTotal);
			}
		}

		// With mFiles non-null, snapshots are rescanned on every bind that did not return from the
		// cache.
		if (mFiles != null) {
			getdata(porition, viewholder, entity, chanTotal);
		}

		return convertView;
	}

	private void getdata(int porition, ViewHolder viewholder,
			EyeDeviceInfo entity, int chanTotal) {

		LinkedList<String> list = new LinkedList<String>();
		// Channels are numbered from 1 to chanTotal inclusive. An empty string marks a channel with
		// no snapshot, so list positions stay aligned with channel numbers.
		for (int i = 1; i <= chanTotal; i++) {

			// The last element of the array returned for the channel is used as that channel's
			// path.
			File[] file1 = FileManager.getSnapShots(entity.getDeviceName(), i);
			if (file1.length != ZERO) {
				String pathArray = file1[file1.length - 1].getPath();
				list.add(pathArray);
			} else {
				list.add("");
			}

		}
		// The list is never null here. It is empty only when chanTotal is zero or negative, which
		// falls back to blank placeholders.
		if (list != null && list.size() > ZERO) {
			setParans(viewholder, list, entity, porition, chanTotal);

		} else {
			setParans1(viewholder, entity, porition, chanTotal);
		}

	}

	/**
	 * Shows the single device image in place of the grid.
	 */
	private void set_null_bit_adapter(ViewHolder viewholder,
			EyeDeviceInfo entity) {
		viewholder.faciliy_img.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Builds a fresh list1 from list, sized by the column rules, caches it under the device name
	 * and gives it to a new VoidItemAdapter. On a cache hit, list is the cached list1, so
	 * arranging it again yields the same contents while chanTotal is unchanged.
	 */
	private void setParans(ViewHolder viewholder, LinkedList<String> list,
			EyeDeviceInfo entity, int porition, int chanTotal) {
		viewholder.facility_grid.setVisibility(View.VISIBLE);
		viewholder.faciliy_img.setVisibility(View.GONE);
		LinkedList<String> list1 = new LinkedList<String>();

		// Fewer than 4 channels give one column showing only the last channel's path. For example,
		// chanTotal 3 with paths for channels 1 to 3 shows channel 3 alone.
		if (chanTotal < 4) {
			viewholder.facility_grid.setNumColumns(1);
			// list1 is always empty here and chanTotal is at least 1 on this path, so the else
			// branch always runs; list must be non-empty or get(-1) throws.
			if (list1.size() == chanTotal && chanTotal != ZERO) {
			} else {
				list1.add(list.get(list.size() - 1));
			}
		} else if (chanTotal >= 4 && chanTotal < 8) {

			// This copies min(chanTotal, list.size()) paths. When called from getdata, list.size()
			// equals chanTotal, so every channel is copied. 4–7 channels use 2 columns, 8–15 use 3,
			// and 16 or more use 4.
			if (list1.size() != chanTotal) {
				int i = list1.size();
				int max = list.size();
				while ((list1.size() != chanTotal) && (i != max)) {

					if (i != max) {
						list1.add(list.get(i));
						i++;
					} else {
						list1.add("");
					}
				}
			}
			// Columns grow with channel count so the grid stays roughly square: 4 channels give a
			// 2×2 grid.
			viewholder.facility_grid.setNumColumns(2);
		} else if (chanTotal >= 8 && chanTotal < 16) {
			viewholder.facility_grid.setNumColumns(3);

			if (list1.size() != chanTotal) {
				int i = list1.size();
				int max = list.size();
				while ((list1.size() != chanTotal) && (i != max)) {

					if (i != max) {
						list1.add(list.get(i));
						i++;
					} else {
						list1.add("");
					}
				}
			}
		} else if (chanTotal >= 16) {
			viewholder.facility_grid.setNumColumns(4);

			if (list1.size() != chanTotal) {
				int i = list1.size();
				int max = list.size();
				while ((list1.size() != chanTotal) && (i != max)) {

					if (i != max) {
						list1.add(list.get(i));
						i++;
					} else {
						list1.add("");
					}
				}
			}
		}
		// The arranged list is cached, not the raw scan, so a cache hit skips getdata's file
		// access.
		weakmap.put(entity.getDeviceName(), new SoftReference<LinkedList<String>>(list1));
		
		// A new grid adapter is created on every bind; the row position is passed through for its
		// own use.
		VoidItemAdapter adapter = new VoidItemAdapter(mContext, list1, porition);
		viewholder.facility_grid.setAdapter(adapter);

	}

	public LinkedList<VoidItemAdapter> getVoidItemAdapter() {
		return voidItemAdapter;
	}

	/**
	 * Placeholder grid when there are no paths: fewer than 4 channels, including 0 or negative
	 * counts, give one blank cell in one column; otherwise there are chanTotal blanks. For
	 * example, 8 channels give 3 columns and 8 blanks. Nothing is cached, so the next bind runs
	 * this again.
	 */
	private void setParans1(ViewHolder viewholder, EyeDeviceInfo entity,
			int porition, int chanTotal) {
		viewholder.facility_grid.setVisibility(View.VISIBLE);
		viewholder.faciliy_img.setVisibility(View.GONE);
		LinkedList<String> list1 = new LinkedList<String>();

		if (chanTotal < 4) {
			viewholder.facility_grid.setNumColumns(1);
			if (list1.size() != chanTotal || chanTotal == ZERO) {
				list1.add("");
			}
		} else if (chanTotal >= 4 && chanTotal < 8) {

			if (list1.size() != chanTotal) {
				int i = list1.size();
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
		} else if (chanTotal >= 16) {
			viewholder.facility_grid.setNumColumns(4);
			if (list1.size() != chanTotal) {
				int i = list1.size();
				while (list1.size() != chanTotal) {
					list1.add("");
					i++;
				}
			}
		}

		VoidItemAdapter adapter = new VoidItemAdapter(mContext, list1,
				porition);
		viewholder.facility_grid.setAdapter(adapter);
	}

	/**
	 * Views of one row, cached in the row's tag.
	 */
	private class ViewHolder {

		private TextView middle_text;
		private LinearLayout public_lin;
		private NoScrollGridView facility_grid;
		private ImageView lafter_img;
		private ImageView faciliy_img;
		private ImageView right_img;
		private int mPos;

	}

	/**
	 * Exposes the list; nothing in this class adds to it.
	 */
	public LinkedList<Bitmap> getVideoThumbnailList() {
		return videoThumbnailList;
	}


	/**
	 * Returns null if ThumbnailUtils throws; the result depends only on videoPath and kind.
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
	 * Decodes the resource twice: first for its bounds only, then with inSampleSize set to the
	 * larger of the two integer ratios. A 1280×720 image at 320×240 gives ratios 4 and 3, so it
	 * decodes at 1/4 as 320×180. A width or height of 0 throws ArithmeticException, which is
	 * caught, so the result is null.
	 */
	private Bitmap getVideoThumbnail0(int id, int width, int height) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(mContext.getResources(), id, opts);

			int w = opts.outWidth / width;
			int h = opts.outHeight / height;
			opts.inSampleSize = w > h ? w : h;

			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory
					.decodeResource(mContext.getResources(), id, opts);
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Same two-pass sampling as getVideoThumbnail0, but for a file path. If the file cannot be
	 * read, the bounds pass leaves negative sizes, the sample size falls to 1 or below, and the
	 * second decode returns null.
	 */
	private Bitmap getFielVideoThumbnail(String path, int width, int height) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(path, opts);
			int w = opts.outWidth / width;
			int h = opts.outHeight / height;
			opts.inSampleSize = w > h ? w : h;

			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, opts);
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * 获取固定宽高的view为bitmap
	 * 
	 * @param comBitmap
	 * @param width
	 * @param height
	 * @return
	 */

	public Bitmap getViewBitmap(View comBitmap, int width, int height) {
		// Renders a view off-screen at exactly width×height pixels by measuring and laying it out
		// at the origin, building its drawing cache and copying that cache.
		Bitmap bitmap = null;

		if (comBitmap != null) {
			comBitmap.clearFocus();
			comBitmap.setPressed(false);
			boolean willNotCache = comBitmap.willNotCacheDrawing();
			// Caching must be allowed, or getDrawingCache has nothing to return.
			comBitmap.setWillNotCacheDrawing(false);
			// Reset the drawing cache background color to fully transparent
			// for the duration of this operation
			int color = comBitmap.getDrawingCacheBackgroundColor();
			comBitmap.setDrawingCacheBackgroundColor(0);
			float alpha = comBitmap.getAlpha();
			comBitmap.setAlpha(1.0f);
			// An existing cache built on a coloured background is discarded so the rebuild uses
			// the transparent one just set.
			if (color != 0) {
				comBitmap.destroyDrawingCache();
			}

			int widthSpec = View.MeasureSpec.makeMeasureSpec(width,
					View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(height,
					View.MeasureSpec.EXACTLY);
			comBitmap.measure(widthSpec, heightSpec);

			int left = ZERO, top = ZERO;
			int right = left + width;
			int bottom = top + height;
			comBitmap.layout(left, top, right, bottom);

			comBitmap.buildDrawingCache();

			Bitmap cacheBitmap = comBitmap.getDrawingCache();
			// A null cache is logged with a stack trace and the method returns null.
			if (cacheBitmap == null) {
				Log.e("view.ProcessImageToBlur", "failed getViewBitmap("
						+ comBitmap + ")", new RuntimeException());
			} else {
				// Copies the cache so it can be destroyed and the view's saved alpha, caching flag
				// and background colour restored without losing the image.
				bitmap = Bitmap.createBitmap(cacheBitmap);
				comBitmap.setAlpha(alpha);
				comBitmap.destroyDrawingCache();
				comBitmap.setWillNotCacheDrawing(willNotCache);
				comBitmap.setDrawingCacheBackgroundColor(color);
			}

		}

		return bitmap;
	}

}
