/*
 * Keeps up to four device records (company id, name, device number, alarm type), shows them in a
 * ListView and asks the push SDK to open or close push service for the whole list. Records are
 * loaded from the "DEV_SP" preferences in onCreate and rewritten on every pause, and each device
 * number is registered with GlnkClient. Status broadcasts from the push service scroll through
 * twenty TextViews, with the newest at the bottom. A background timer polls GlnkClient for each
 * device's push server string "gid:ip:port" and opens a connection once for each distinct string.
 */
package com.obvaLia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gooclient.annicam.R;
import com.sydefen.LTPushSevices;
import com.sydefen.net.BeanCollections;
import com.sydefen.net.INetResponse;

import glnk.client.GlnkClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Push2Activity extends Activity{
	/**
	 * Push SDK singleton set in startSDK; the buttons, the status receiver and the timer all use
	 * it, so startSDK must run before any of them.
	 */
	private LTPushSevices InstancePushSet = null;
	private MyAdapter adapter;
	private ListView listView;
	private SharedPreferences pushPrefs;
	private StatusReceiver broadcastReceiver;
	private ScrollView scrollView;
	private String TAG = Push2Activity.class.getName();
	
	/**
	 * Shared by the adapter, the buttons, save/load and the timer thread; the add button and
	 * readInfo's four keys cap it at four entries.
	 */
	List<BeanCollections.DeviceBean> devices = new ArrayList<BeanCollections.DeviceBean>();
	/**
	 * Twenty status slots filled by initLogView; slot 19 always holds the newest message.
	 */
	private TextView[] statusArray = new TextView[20];
	
	/**
	 * Push server strings already handled, so each distinct "gid:ip:port" leads to
	 * AddNewConnection only once.
	 */
	private List<String> existPushs = new ArrayList<String>();
	/**
	 * One timer for the activity's lifetime; it is cancelled in onDestroy and cannot be scheduled
	 * again after that.
	 */
	private Timer pushQueryTimer = new Timer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push2);
		
		startSDK();
		readInfo();
		
		initListView();
		initView();
		initLogView();
		
		// Polling starts only after devices are loaded and the SDK is started, because the task
		// reads both.
		startQueryTimer();
	}
	
	/**
	 * 启动服务
	 */
	private void startSDK()
	{
		// The chained calls turn on debug and user-defined mode and save logs under the
		// application context before the service is initialised.
		InstancePushSet = LTPushSevices.getSingleton();
        
		/**
		 * 开启日志记录
		 * setDebugMode设为true,启动日志记录。设为false，关闭日志记录
		 */
		InstancePushSet.setDebugMode(true).setUserDefinedMode(true).startLogSave(this.getApplicationContext());
		
		/**
		 * 启动服务
		 */
		InstancePushSet.PushInit(this.getApplicationContext());  
		// PushInit gets the application context, while ActionStart is given this activity itself.
		InstancePushSet.ActionStart(this);
	}
	 
	
	/**
	 * The adapter reads devices directly, so every change to the list must be followed by
	 * notifyDataSetChanged.
	 */
	private void initListView() {
		adapter = new MyAdapter(Push2Activity.this);  
		listView = (ListView) findViewById(R.id.list_dev);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 初始化界面UI
	 */
	private void initView() {
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				openPushSever();
			}
		});

		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				closePushSever();
			}
		});

		final EditText edtGid = (EditText) findViewById(R.id.edt_gid);
		final EditText edtCampany = (EditText) findViewById(R.id.edt_company);
		final EditText edtName = (EditText) findViewById(R.id.edt_name);
		
		
		
		findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// The limit of four matches readInfo, which only reads the keys "0" to "3".
				if (devices.size() >= 4) {
					showToast("");
				} else {
					final String gid = edtGid.getText().toString();
					final String campany = edtCampany.getText().toString();
					final String name = edtName.getText().toString();
					final String alarmtype = "";
					final String language = "";

					// All three text fields are required; alarm type and language are always sent
					// as empty strings.
					if (gid.equals("") || campany.equals("") || name.equals("")) {
						showToast("");
					} else {
						boolean match = false;
						// An entry counts as a duplicate if either its device number or its name
						// matches, so an existing gid under a new name is rejected.
						for (BeanCollections.DeviceBean device : devices) {
							if (device.devno.equals(gid) || device.devname.equals(name)) {
								match = true;
								break;
							}
						}

						if (match)
						{
							showToast("");
						}
						else
						{
							addDevice(campany, name, gid, alarmtype, language);
						}
					}
				}
			}
		});
	}
	
	/**
	 * 日志信息，采用广播监听的方法实现。
	 */
	private void initLogView()
	{
		// The assignment order sets the display order: txt_status_1 holds the oldest line and
		// txt_status_20 the newest.
		int index = 0;
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_1);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_2);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_3);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_4);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_5);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_6);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_7);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_8);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_9);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_10);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_11);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_12);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_13);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_14);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_15);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_16);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_17);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_18);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_19);
		statusArray[index++] = (TextView) findViewById(R.id.txt_status_20);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		
		broadcastReceiver = new StatusReceiver();

        // The receiver handles only this action and is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("com.sydefen.service.GPushStatus");
        registerReceiver(broadcastReceiver, filter);	
	}
	
	/**
	 * 调用SDK 开启推送服务，返回推送服务信息
	 */
	private void openPushSever() {
		// With no devices nothing is sent; otherwise the whole list goes to the SDK and the
		// integer result is shown as a toast.
		if (devices.size() <= 0) 
		{
			showToast("");
		}  
		else 
		{
			InstancePushSet.openPushSever(devices, new INetResponse() {

				@Override
				public void onResult(int result) {
					Log.i("", result+""); 
					Toast.makeText(Push2Activity.this, result+"", Toast.LENGTH_SHORT).show();
				}
			});
			
		}
	}

	/**
	 * 调用SDK 注销推送服务
	 */
	private void closePushSever() {
		if (devices.size() <= 0) 
		{
			showToast("");
		} 
		else 
		{
			InstancePushSet.closePushSever(devices, new INetResponse() {
				
				@Override
				public void onResult(int result) {
					Toast.makeText(Push2Activity.this, result+"", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	
	/**
	 * 读取设备保存数据
	 */
	private void readInfo() {
		// Each key "0" to "3" holds "comid,devname,devno,alarmtype"; missing keys are skipped, and
		// language is not stored, so it stays unset after reload.
		pushPrefs = this.getSharedPreferences("DEV_SP", Context.MODE_PRIVATE);		
		for (int index = 0; index < 4; index++) {
			String info = pushPrefs.getString(index+"", null);
			if (info != null) {
				// Limit -1 keeps trailing empty fields, so "c1,cam,G1," splits into four parts
				// with an empty alarm type.
				String[] fields = info.split(",", -1);
				BeanCollections.DeviceBean device = new BeanCollections.DeviceBean();
				device.comid = fields[0]; 
				device.devname = fields[1];
				device.devno = fields[2];
				device.alarmtype = fields[3];
				devices.add(device);
				
				Log.i("readInfo", "comid "+fields[0]+" devname "+fields[1]+""+fields[2]+" alarmtype "+fields[3]);
				
				// Each reloaded device number is registered again with GlnkClient, the same client
				// the timer queries for push server info.
				GlnkClient.getInstance().addGID(device.devno);
			}
		}		
	}

	/**
	 * 程序暂停保存设备数据
	 */
	private void saveInfo() {
		int size = devices.size();
		// Clearing first removes keys of deleted devices; entries are then written as "0" to
		// size-1 in list order, which closes any gaps.
		pushPrefs.edit().clear().commit();
		for (int index = 0; index < size; index++) {
			BeanCollections.DeviceBean dev = devices.get(index);
			StringBuilder info = new StringBuilder();
			info.append(dev.comid).append(",").append(dev.devname)
					.append(",").append(dev.devno)
					.append(",").append(dev.alarmtype);
			pushPrefs.edit().putString(index + "", info.toString()).commit();
		}
	}

	@Override
	protected void onPause() {
		// Saving in onPause persists the list whenever the activity leaves the foreground, not
		// only when it is destroyed.
		saveInfo();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops polling before the receiver is unregistered, so neither source keeps updating a
		// dying activity.
		stopPushSvrTimer();
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private void showToast(String txt) {
		Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Builds the bean from the form values, refreshes the list and registers devno with GlnkClient
	 * so the timer can later query it.
	 */
	private synchronized void addDevice(String comid, String devname, String devno, String alarmtype, String language) {
		BeanCollections.DeviceBean dev = new BeanCollections.DeviceBean();
		dev.comid = comid;
		dev.devname = devname;
		dev.devno = devno;
		dev.alarmtype = alarmtype;
		dev.language = language;
		devices.add(dev);
		adapter.notifyDataSetChanged();
		
		GlnkClient.getInstance().addGID(devno);
		
		Log.i("", ""+devno);
	}

	/**
	 * Removes the row only in memory; the stored preferences change at the next saveInfo.
	 */
	private synchronized void delConnect(int position) {
		devices.remove(position);
		adapter.notifyDataSetChanged();
	}

	public class MyAdapter extends BaseAdapter {

		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		private LayoutInflater mInflater = null;

		public int getCount() {
			return devices.size();
		}

		/**
		 * Returns the position itself rather than the bean.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through ViewHolder; the delete listener is set again on every bind, so
		 * the captured position always matches the row shown.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_list_device, null);
				holder.info = (TextView) convertView.findViewById(R.id.txt_dev_info);
				holder.delete = (Button) convertView.findViewById(R.id.btn_del_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BeanCollections.DeviceBean dev = devices.get(position);
			// The three fields are joined with no separator.
			String strinfo = ""+dev.comid + "" + dev.devno + ""
					+ dev.devname;

			holder.info.setText(strinfo);
			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					delConnect(position);
				}
			});
			return convertView;
		}

		class ViewHolder {
			public TextView info;
			public Button delete;
		}
	}	
	
	/**
	 * Shifts every line up one slot, dropping slot 0, and writes the new message to slot 19: after
	 * A then B, slot 18 shows A and slot 19 shows B.
	 */
	public class StatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = InstancePushSet.getStatusMessage(intent);
			
			for(int index=0; index<19;index++)
			{
				statusArray[index].setText(statusArray[index+1].getText());
			}
			statusArray[19].setText(msg);
			
			// Scrolls to the bottom so the newest line stays visible.
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		}
	}
	
	/**
	 * Linear scan with exact string equality.
	 */
	private boolean pushExist(String pushInfo)
	{
		for(String temp : existPushs)
		{
			if(temp.equals(pushInfo))
				return true;
		}
		return false;
	}
	
	/**
	 * 查询推送服务器定时器
	 */
	private void startQueryTimer()
	{  
	    // First run after one second, then every two minutes, on the timer's own thread rather
	    // than the UI thread.
	    pushQueryTimer.schedule(new TimerTask() {  
	        @Override  
	        public void run() {  
	            
	        	for(int temp=0; temp<devices.size(); temp++)
	        	{
	        		Log.v(TAG, "devices.get(temp).devno"+devices.get(temp).devno);
	        		
	        		String pushInfo = GlnkClient.getInstance().getPushSvrInfo(devices.get(temp).devno);
	        		
	        		if(pushInfo != null)
	        		{
	        			Log.v(TAG, "pushInfo"+pushInfo);
	        			
	        			// Only strings with exactly three colon-separated parts are used; e.g.
	        			// "G1:host:8000" gives ip "host" and port 8000.
	        			String[] arrPushInfo = pushInfo.split(":");
	        			
	        			if(arrPushInfo.length==3)
	        			{
	        				if(pushExist(pushInfo))
	        				{
	        					continue;
	        				}
	        				
	        				// The string is recorded before connecting, so it is skipped on later
	        				// runs even when its ip part is empty.
	        				existPushs.add(pushInfo);
	        				
	        				String pushGid = arrPushInfo[0];
	            			String pushIp = arrPushInfo[1];
	            			// Integer.parseInt throws NumberFormatException if the port part is
	            			// not a number.
	            			int pushPort = Integer.parseInt(arrPushInfo[2]);
	            			
	            			if(pushIp != null && !pushIp.equals(""))
	            			{
	            				InstancePushSet.AddNewConnection(pushIp, pushPort);
	            			}
	        			}
	        		}
	        	}
	        }  
	    }, 1000, 2*60*1000);  
	}
	
	private void stopPushSvrTimer() { 
		// Timer.cancel drops all scheduled runs; a run already in progress still finishes.
		pushQueryTimer.cancel(); 
	}
	
}
