/*
 * Binds each entry of a device list to a row showing the device name, its address with a channel
 * count, a connection status icon and a grid of channel thumbnails. getView reuses rows through a
 * ViewHolder kept in the view's tag, and setupHolder fills it. It pairs position N in mData with
 * device N from EyeDeviceManager and adapter N in mVoidItemAdapterList, so these lists must stay
 * in the same order. Tapping the thumbnail grid or the menu's play entry opens VideoPlayActity,
 * the edit entry opens SydeFenAdd, and the delete entry hands the position to the
 * SlidingAdapterInterface listener. The slide callbacks track the row left slid open.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.activity.VideoPlayActity;
import com.quarevex.FgMyDev;
import com.gooclient.annicam.R;
import com.util.NoScrollGridView;
import com.video.h264.GlobalUtil;
import com.view.SlidingLeftViewGroup;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.util.Log;
import common.util.NetUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SlidingLeftItemAdapter extends BaseAdapter implements
		SlidingLeftViewGroup.OnSlideListener {

	protected static final String TAG = "SlidingLeftItemAdapter";
	private Context mContext;

	/**
	 * Receives the delete request with the row position from the menu's delete entry in
	 * showPopupWindow.
	 */
	private SlidingAdapterInterface mListener;

	/**
	 * One map per row, where G_TEXT holds "name[address]" and G_CHANNEL holds a channel count as
	 * text. Its size is the row count returned by getCount.
	 */
	private List<Map<String, String>> mData = null;

	/**
	 * The row currently slid open, or null once it slides back. It is moved back when another row
	 * starts sliding and after edit or delete.
	 */
	private SlidingLeftViewGroup mSlidingItem;
	private LayoutInflater mLayoutInflater;

	private LinkedList<VoidItemAdapter> mVoidItemAdapterList;

	private LinkedList<Bitmap> mBitmapList;
	/**
	 * Last holder built or fetched in getView; setupHolder works on the one passed to it.
	 */
	private ViewHolder holder;

	/** Keys of the item data maps */
	private static final String G_TEXT = "g_text";
	private static final String G_CHANNEL = "g_channel";

	/**
	 * Replaced on each showPopupWindow call; the menu listeners dismiss whichever popup this field
	 * holds when they run.
	 */
	private PopupWindow popupWindow;

	/**
	 * Refreshed from EyeDeviceManager on each bind; its order must match mData.
	 */
	private LinkedList<EyeDeviceInfo> devices;

	private SydeFenAdd sydeFenAdd;

	public SlidingLeftItemAdapter(Context cotnext, SlidingAdapterInterface listener, List<Map<String, String>> data) {
		this.mContext = cotnext;
		this.mListener = listener;
		this.mData = data;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int pos) {
		return mData.get(pos);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no view to recycle. A recycled row brings its
		// holder in the tag, and setupHolder rebinds it, including mPos, because the row may have
		// shown another position before.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.new_list_item, null);
			holder = new ViewHolder();
			holder.gv_thumbnail = (NoScrollGridView) convertView.findViewById(R.id.gv_thumbnail);
			holder.state_img = (ImageView) convertView.findViewById(R.id.iv_connect_status);
			holder.ll_video_msg = (LinearLayout) convertView.findViewById(R.id.ll_video_msg);
			holder.iv_popup_window = (ImageView) convertView.findViewById(R.id.iv_popup_window);
			holder.rl_popwindow = (RelativeLayout) convertView.findViewById(R.id.rl_popwindow);
			holder.mName = (TextView) convertView.findViewById(R.id.tv_device_name);
			holder.mInfo = (TextView) convertView.findViewById(R.id.tv_info_msg);
			holder.mPos = position;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setupHolder(holder, convertView, position);
		return convertView;
	}

	/**
	 * Fills the row views for the device at the given position.
	 *
	 * @param holder
	 * @param view
	 * @param position
	 */
	private void setupHolder(final ViewHolder holder, final View view, int position) {
		// The device store is loaded on first use. The row position then indexes the device list,
		// so a list shorter than mData throws IndexOutOfBoundsException here.
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		if (!deviceMgr.isLoaded()) {
			deviceMgr.loadStoreAll();
		}
		devices = deviceMgr.findAllAtList();
		final EyeDeviceInfo deviceinfo = devices.get(position);

		Map<String, String> data = (Map<String, String>) getItem(position);
		String infoMsg = data.get(G_TEXT).toString();

		// The text has the form "name[address]"
		final String name = infoMsg.substring(0, infoMsg.indexOf("["));
		// For "Front[host]" the name is "Front" and ipString is "host"; text lacking either
		// bracket makes substring throw.
		final String ipString = infoMsg.substring(infoMsg.indexOf("[") + 1, infoMsg.indexOf("]"));
		String channel = data.get(G_CHANNEL).toString();

		// A negative count becomes "?", so "-1" shows as "?". Text that is not a number stays as
		// it is and only its stack trace is printed.
		try {
			if (Integer.parseInt(channel) < 0) {
				channel = "?";
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}

		// Per-device preferences file named after the device plus "0", e.g. "Door0" for device
		// "Door".
		final SharedPreferences sp = mContext.getSharedPreferences(deviceinfo.getDeviceName() + "0", Context.MODE_PRIVATE);

		// A device with a UID or a host takes its count from the stored ChanTotal, 0 if never
		// saved, replacing the mData value. Only devices with neither keep the mData count.
		if (deviceinfo.getUID() != null && !"".equals(deviceinfo.getUID())) {
			channel = sp.getInt("ChanTotal", 0) + "";
		} else if (deviceinfo.getHost() != null && !"".equals(deviceinfo.getHost())) {
			channel = sp.getInt("ChanTotal", 0) + "";
		} else {
			try {
				if (Integer.parseInt(channel) < 0) {
					channel = "?";
				}
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}

		// E.g. ipString "host" with 4 channels gives "host 4 channels".
		final String info = ipString + " " + channel + " channels";

		holder.mName.setText(name);
		holder.mInfo.setText(info);
		holder.mPos = position;

		// Tapping the text area opens the play/edit/delete menu anchored at the row's popup icon.
		holder.ll_video_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindow(holder.iv_popup_window, view, holder.rl_popwindow);
			}
		});

		// Each row uses the thumbnail adapter at its own position.
		holder.gv_thumbnail.setAdapter(mVoidItemAdapterList.get(position));

		holder.gv_thumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetUtils.isOpenNetwork(mContext)) {
					Toast.makeText(mContext, mContext.getText(R.string.IDS_InternetOff), Toast.LENGTH_SHORT).show();
				} else {
					videoPlay(view);
				}
			}
		});

		// The grid is disabled while isClickToVideoPlay is true; videoPlay and VoidItemAdapter set
		// it to true when starting playback.
		if (!FgMyDev.isClickToVideoPlay) {
			holder.gv_thumbnail.setEnabled(true);
		} else {
			holder.gv_thumbnail.setEnabled(false);
		}

		// Looks up the P2P id of devices addressed by a .com or .cn domain name
		new Thread() {
			@Override
			public void run() {
				// A new thread starts on every bind. For "a.b.cn", lastThree is ".cn" and lastTwo
				// is "cn", so the lookup runs with domainName "b.cn" and domainUserName "a". Hosts
				// ending in "com" skip the lastTwo check.
				String lastThree = ipString.substring(ipString.length() - 3, ipString.length());
				String lastTwo = null;
				if (!lastThree.equals("com")) {
					lastTwo = ipString.substring(ipString.length() - 2, ipString.length());
				}
				if (lastThree.equals("com") || lastTwo.equals("cn") ) {
					String domainName = (String) ipString.subSequence(ipString.indexOf(".") + 1, ipString.length());
					String domainUserName = (String) ipString.subSequence(0, ipString.indexOf("."));
					String subdomain = "vendor-dns.example";
					String url1 = "https://dvsinfo." + subdomain + "/isownplatform.aspx?domainname=" + domainName;
					String domainPage = NetUtils.getHttp(url1);
					// A reply containing status 0 stops the lookup. Any other reply goes on to
					// query the device by name on that domain.
					boolean isOwnServer = !domainPage.contains("<status>0</status>");
					if (!isOwnServer) {
						return;
					}
					String url2 = "https://dvsinfo." + domainName + "/getdevinfo.aspx?name=" + domainUserName;
					String content = NetUtils.getHttp(url2);
					// With P2P support the UID is set to the reported p2pid when it differs.
					// Without it the UID is cleared and the status set to -2. These writes change
					// the shared EyeDeviceInfo from this thread, and the icon code below does not
					// wait for them.
					boolean isP2pSupport = content.contains("<p2psupport>support</p2psupport>");
					if (isP2pSupport) {
						NetUtils.matchRegular(content, "<p2ptype>(\\d+)</p2ptype>");
						String p2pid = NetUtils.matchRegular(content, "<p2pid>(.*?)</p2pid>");
						if (deviceinfo.getUID() == null || !deviceinfo.getUID().equals(p2pid)) {
							deviceinfo.setUID(p2pid);
						}
					} else {
						// No P2P support: the device is marked with status -2
						deviceinfo.setUID("");
						deviceinfo.setStatus(-2);
					}

				}
			}
		}.start();

		// Every branch before the final check sets the failure icon, so only status 1 or 2 ends
		// with the connected icon, and -2 always shows failure.
		if (deviceinfo.getStatus() != -2) {
			holder.state_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_icon_lianjie));
			if ("".equals(deviceinfo.getHost()) || deviceinfo.getStatus() >= 0) {
				holder.state_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_icon_lianjieshibai));

			} else {
				holder.state_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_icon_lianjieshibai));
			}
		} else {
			holder.state_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_icon_lianjieshibai));
		}

		if (deviceinfo.getStatus() == 2 || deviceinfo.getStatus() == 1) {
			holder.state_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_icon_lianjie));
		}
	}

	@Override
	public void onSlideBack() {
		mSlidingItem = null;
	}

	@Override
	public void onSlideToLeft(SlidingLeftViewGroup item) {
		mSlidingItem = item;
	}

	@Override
	public void onSlidingStart(SlidingLeftViewGroup item) {
		// When a row other than the open one starts sliding, MoveBack(false) is called on the open
		// one. Sliding the open row itself leaves it as is.
		if (mSlidingItem != null && item != null) {
			if (mSlidingItem != item) {

				mSlidingItem.MoveBack(false);
			}
		}
	}

	/**
	 * Row views stored in the row's tag. mPos is the position last bound, which videoPlay and the
	 * menu listeners read back from the tag.
	 */
	private class ViewHolder {
		private NoScrollGridView gv_thumbnail;
		public ImageView iv_thumbnail;
		private Button mTop;
		private Button mDel;

		private SlidingLeftViewGroup mListItem;
		private LinearLayout mLL;

		private TextView mName;
		private TextView mInfo;
		private int mPos;
		public ImageView mButton;
		public ImageView iv_popup_window;
		public ImageView state_img;
		private LinearLayout ll_video_msg;
		private RelativeLayout rl_popwindow;
	}

	/**
	 * Reads the position from the row's tag, or -1 without one. It then sets the shared
	 * isClickToVideoPlay flag, which disables thumbnails on later binds, and starts
	 * VideoPlayActity with the position as "id".
	 */
	private void videoPlay(View v) {
		int position = -1;
		ViewHolder holder = (ViewHolder) v.getTag();
		if (holder != null) {
			position = holder.mPos;
		}
		FgMyDev.isClickToVideoPlay = true;
		Intent intent = new Intent(mContext, VideoPlayActity.class);
		intent.putExtra("id", position);
		mContext.startActivity(intent);
	}

	/**
	 * Shows the play / edit / delete menu for a row.
	 *
	 * @param popupWindowView
	 * @param view
	 */
	private void showPopupWindow(View popupWindowView, final View view, View wholePopwindow) {
		// A new menu view and PopupWindow are built on each call. The listeners reach the row
		// through view's tag, so they act on the position the row holds when tapped.
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_view, null);
		LinearLayout ll_video_play = (LinearLayout) contentView.findViewById(R.id.ll_video_play);
		LinearLayout ll_editor = (LinearLayout) contentView.findViewById(R.id.ll_editor);
		LinearLayout ll_delete = (LinearLayout) contentView.findViewById(R.id.ll_delete);

		ll_video_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (!NetUtils.isOpenNetwork(mContext)) {
					Toast.makeText(mContext, mContext.getText(R.string.IDS_InternetOff), Toast.LENGTH_SHORT).show();
				} else {
					videoPlay(view);
				}
			}
		});
		ll_editor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// mContext must be an Activity, because each branch casts it to start SydeFenAdd
				// and to forward the caller's "isRuns" names.
				ViewHolder holder = (ViewHolder) view.getTag();
				int position = -1;
				if (holder != null) {
					position = holder.mPos;
				}
				Log.e("", "\u5a4a\u621d\u59e9\u7f02\u682c\u7deb\u947e\u5cf0\u5f47\u9428\u51e6D\u951b\ufffd" + holder.mPos);
				EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
				if (!deviceMgr.isLoaded()) {
					deviceMgr.loadStoreAll();
				}
				final LinkedList<EyeDeviceInfo> devices = deviceMgr.findAllAtList();
				final EyeDeviceInfo deviceinfo1 = devices.get(position);
				int comefrom = 0;
				int alarmOpen = deviceinfo1.getAlarmOpen();
				// Status -2 opens the offline edit. Any other negative status with a host opens
				// edit with isselector true. A status below -2 gets here only with an empty host
				// and omits isEdit. Any remaining case is decided by the alarm setting.
				if (deviceinfo1.getStatus() == -2) {
					Intent intent = new Intent(mContext, SydeFenAdd.class);
					intent.putExtra("item", position);
					intent.putExtra("current", deviceinfo1.getDeviceName());
					intent.putExtra("isselector", alarmOpen == 1);
					intent.putExtra("isEdit", "1");
					intent.putExtra("num", 1);
					intent.putExtra("boo", false);
					intent.putExtra("comefrom", comefrom);
					intent.putExtra("isOffline", "0");
					String[] deviceNames = ((Activity) mContext).getIntent().getStringArrayExtra("isRuns");
					intent.putExtra("isRuns", deviceNames);
					Log.e(TAG, "\u93ba\u3129\ufffd\u4f79\u69f8\u935a\ufe40\u7d11\u935a\ufffd==-2" + alarmOpen);
					((Activity) mContext).startActivity(intent);
				} else if (!deviceinfo1.getHost().equals("") && deviceinfo1.getStatus() < 0) {
					Intent intent = new Intent(mContext, SydeFenAdd.class);
					intent.putExtra("item", position);
					intent.putExtra("isEdit", "1");
					intent.putExtra("num", 1);
					intent.putExtra("boo", false);
					intent.putExtra("isselector", true);
					intent.putExtra("current", deviceinfo1.getDeviceName());
					intent.putExtra("comefrom", comefrom);
					String[] deviceNames = ((Activity) mContext).getIntent().getStringArrayExtra("isRuns");
					intent.putExtra("isRuns", deviceNames);
					intent.putExtra("isOffline", "0");
					((Activity) mContext).startActivity(intent);
					Log.e(TAG, "\u93ba\u3129\ufffd\u4f79\u69f8\u935a\ufe40\u7d11\u935a\ufffd<0" + alarmOpen);
				} else if (deviceinfo1.getStatus() < -2) {

					Intent intent = new Intent(mContext, SydeFenAdd.class);
					intent.putExtra("item", position);
					intent.putExtra("num", 1);
					intent.putExtra("boo", false);
					intent.putExtra("isselector", true);
					intent.putExtra("current", deviceinfo1.getDeviceName());
					intent.putExtra("comefrom", comefrom);
					String[] deviceNames = ((Activity) mContext).getIntent().getStringArrayExtra("isRuns");
					intent.putExtra("isRuns", deviceNames);
					Log.e(TAG, "\u93ba\u3129\ufffd\u4f79\u69f8\u935a\ufe40\u7d11\u935a\ufffd<-2" + alarmOpen);
					((Activity) mContext).startActivity(intent);
				} else {
					// With the alarm on, OVSIAlarmConfig set and a non-empty UID, the screen opens
					// without isEdit and with num 1; otherwise it opens with isEdit "1" and num 2.
					// Only this last branch moves the open row back.
					if (alarmOpen == 1 && GlobalUtil.OVSIAlarmConfig && deviceinfo1.getUID() != null && !deviceinfo1.getUID().equals("")) {
						Intent intent = new Intent(mContext, SydeFenAdd.class);
						intent.putExtra("item", position);
						intent.putExtra("num", 1);
						intent.putExtra("isselector", true);
						intent.putExtra("current", deviceinfo1.getDeviceName());
						intent.putExtra("comefrom", comefrom);
						String[] deviceNames = ((Activity) mContext).getIntent().getStringArrayExtra("isRuns");
						intent.putExtra("isRuns", deviceNames);
						((Activity) mContext).startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, SydeFenAdd.class);
						intent.putExtra("item", position);
						intent.putExtra("current", deviceinfo1.getDeviceName());
						intent.putExtra("isEdit", "1");
						intent.putExtra("num", 2);
						intent.putExtra("isselector", alarmOpen == 1);
						intent.putExtra("comefrom", comefrom);
						String[] deviceNames = ((Activity) mContext).getIntent().getStringArrayExtra("isRuns");
						intent.putExtra("isRuns", deviceNames);
						((Activity) mContext).startActivity(intent);
					}
					if (mSlidingItem != null) {
						mSlidingItem.MoveBack(true);
					}
				}
			}
		});
		ll_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Passes the row position, or -1 without a tag, to the listener; the adapter
				// itself changes no data here, it only closes the open slide and the menu.
				ViewHolder holder = (ViewHolder) view.getTag();
				int position = -1;
				if (holder != null) {
					position = holder.mPos;
				}
				mListener.onSlideItemRightClick(position);
				if (mSlidingItem != null) {
					mSlidingItem.MoveBack(true);
				}
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

			}
		});

		// The last argument makes the popup focusable.
		popupWindow = new PopupWindow(
				contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("touchdbg", "onTouch : ");
				// Returning false lets the touch event pass on
				return false;
			}
		});

		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.kuang_menu));

		// Shown below the popup icon, shifted 40 pixels left and 40 up.
		popupWindow.showAsDropDown(popupWindowView, -40, -40);
	}

	/**
	 * Row callbacks for the hosting screen; this adapter calls only onSlideItemRightClick, from
	 * the delete entry.
	 */
	public interface SlidingAdapterInterface {
		void onListItemClick(final int toppos);

		void onSlideItemRightClick(final int deletepos);

		void onSlideItemLeftClick(final int delpos);

	}

}
