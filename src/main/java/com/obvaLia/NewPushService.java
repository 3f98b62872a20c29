/*
 * Keeps a static list of device beans that mirrors the EyeDeviceManager devices having a UID. Each
 * bean is registered with the Glnk client and the LTPushSevices singleton, and each device's push
 * is turned on or off according to its alarm setting. start must run first: it sets the context,
 * preferences and push singleton, then rebuilds the list. It also schedules a task that every two
 * minutes asks the Glnk client for each device's push-server info and opens a connection for each
 * new three-part string. All state is static, so instances share one list and the constructor only
 * records the context.
 */
package com.obvaLia;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sydefen.LTPushSevices;
import com.sydefen.net.BeanCollections;
import com.sydefen.net.INetResponse;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import glnk.client.GlnkClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewPushService {
	public final static String TAG = "NewPushService";
	/**
	 * Beans are looked up by devno and devname; the timer task thread also reads this list.
	 */
	static List<BeanCollections.DeviceBean> devices = new ArrayList<BeanCollections.DeviceBean>();
	private static SharedPreferences pushPrefs;
	private static LTPushSevices InstancePushSet;
	private static EyeDeviceManager deviceMgr = null;
	private static Context mContex;
	private static Timer pushQueryTimer = null;
	private static TimerTask pushQueryTimerTask = null;
	/**
	 * Push-server strings already connected. Nothing shown clears it, so each distinct string
	 * opens a connection at most once per process.
	 */
	private static List<String> existPushs = new ArrayList<String>();
	
	public NewPushService(Context ctx){
		mContex = ctx;
	}
	
	public static void start(Context ctx){
		mContex = ctx;
		pushPrefs = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		InstancePushSet = LTPushSevices.getSingleton();
		InstancePushSet.setDebugMode(true).setUserDefinedMode(true).startLogSave(mContex);
		InstancePushSet.PushInit(mContex);
		InstancePushSet.ActionStart(mContex);
		
		deviceMgr = EyeDeviceManager.getInstance();
		assert deviceMgr.isLoaded();
		
		openPushSever();
		
		// Timer.schedule rejects a task that is already scheduled, so the old task and timer are
		// cancelled and nulled, letting startQueryTimer build fresh ones.
		if (pushQueryTimer != null) {
			stopPushSvrTimer();
		}
		startQueryTimer();
		
		return;
	}
	
    public static void stop(){
    	if (InstancePushSet != null)
        	InstancePushSet.ActionStop(mContex);
    }
    
    /**
     * Acts only on the first bean whose devno and devname both match: an alarm value of 1 opens
     * push, and any other value closes it. With no match nothing happens, and the callbacks only
     * log.
     */
    public static void upDateAlarmStatus(final EyeDeviceInfo info){
    	if (info == null || info.getUID() == null) {
    		return;
    	}
    	for (final BeanCollections.DeviceBean deviceInfo : devices) {
    		if (deviceInfo.devno.equals(info.getUID()) && deviceInfo.devname.equals(info.getDeviceName())){
    			if (info.getAlarmOpen() == 1){
    				openDevicePushSever(info.getUID(), info.getDeviceName(), new INetResponse(){
		
						@Override
						public void onResult(int resultCode) {
							Log.i(TAG, "upDateAlarmStatus --->openDevicePushSever:" +info.getUID()
		             				+ " => resultCode" + resultCode);
						}
					});
    			}else{
    				closeDevicePushSever(info.getUID(), info.getDeviceName(), new INetResponse(){
						
						@Override
						public void onResult(int resultCode) {
							Log.i(TAG, "upDateAlarmStatus--->closeDevicePushSever:" +info.getUID()
		             				+ " => resultCode" + resultCode);
						}
					});
    			}
    			return;
    		}
    	}
    }
    
	public static void openPushSever(){
		BeanCollections.DeviceBean bean = null;
		// Rebuilt from scratch on every call, so beans added through addRegDevice are dropped
		// here.
		devices.clear();
		if (deviceMgr != null) {
			for (int i = 0; i < deviceMgr.findAllAtList().size(); i++) {
				EyeDeviceInfo deviceInfo = deviceMgr.findAllAtList().get(i);
				
				if (deviceInfo.getUID() != null) {
					bean = new BeanCollections.DeviceBean();
	    			// Every rebuilt bean gets the same fixed company id, alarm type "0" and no
	    			// language.
	    			bean.comid = "YOUR_COMPANY_ID";
	    			bean.alarmtype = "0";
	    			bean.devname = deviceInfo.getDeviceName();
	    			bean.devno = deviceInfo.getUID();
	    			Log.i(TAG, "readInfo "+" comid "+bean.comid
	    					+" devname "+bean.devname
	    					+" devno " + bean.devno);
	    			GlnkClient.getInstance().addGID(bean.devno);
	    			devices.add(bean);
	    			// Called after the add, so upDateAlarmStatus can find the bean just created.
	    			upDateAlarmStatus(deviceInfo);
				}
			}
		}
	}
	
	public static void openDevicePushSever(String id, String name, INetResponse callBack){
		// If no bean matches both id and name, the request is not sent and callBack is never
		// invoked.
		if(id.equals("") || name.equals("")){
			return;
		}
		BeanCollections.DeviceBean d = null;
		for(BeanCollections.DeviceBean device : devices){
			if(device.devno.equals(id) && device.devname.equals(name)){
				d = device;
				break;
			}
		}
		if (d != null)
			InstancePushSet.openDevicePushSever(d, callBack);
		return;
	}
	
	public static void closeDevicePushSever(String id, String name, INetResponse callBack){
		if(id.equals("") || name.equals("")){
			return;
		}
		BeanCollections.DeviceBean d = null;
		for(BeanCollections.DeviceBean device : devices){
			if(device.devno.equals(id) && device.devname.equals(name)){
				d = device;
				break;
			}
		}
		if (d != null)
			InstancePushSet.closeDevicePushSever(d, callBack);
		return;
	}
	
	public void closePushSever(){
		
    	// The push service is called only when there is at least one device.
    	if(devices.size() > 0)
    		InstancePushSet.closePushSever(devices, new INetResponse(){
			@Override
			public void onResult(int resultCode) {
				Log.i(TAG, "closePushSever resultCode" + resultCode);
			}});
    	return;
	}
	
	public static void addRegDevice(String gid, String company, String name, String alarmtype, String language){
		if(gid.equals("") || company.equals("") || name.equals("")){
			return;
		}
		
		int index = -1;
		int temp = 0;
		// 设备号或名称已存在时不再添加
		for(BeanCollections.DeviceBean device : devices){
			// A device counts as a duplicate when either the number or the name matches. For
			// example, a new gid that reuses an existing name is not added, whereas deletion needs
			// both to match.
			if (device.devno.equals(gid) || device.devname.equals(name)) {
				index = temp;
				break;
			}
			temp++;
		}
		if(index == -1)
			addDevice(company, name, gid, alarmtype, language);
		
		return;
	}
	
	public static void saveInfo(){
		String val;
		BeanCollections.DeviceBean bean;
		int size = devices.size();
		// Old entries are removed first. Each device is then stored under keys "0", "1" and so on
		// as "comid,devname,devno,alarmtype", without the language.
		pushPrefs.edit().clear().commit();
		for(int i = 0; i < size; i ++){
			bean = devices.get(i);
			val = bean.comid+","+bean.devname+","+bean.devno+","+bean.alarmtype;
			pushPrefs.edit().putString(i+"", val).commit();
		}
	}
	
	private synchronized static void addDevice(String company, String name, 
			String gid, String alarmtype, String language){
		
		
		BeanCollections.DeviceBean tempBean = new BeanCollections.DeviceBean();
		tempBean.comid = company;
		tempBean.devname = name;
		tempBean.devno = gid;
		tempBean.alarmtype = alarmtype;
		tempBean.language = language;		
		devices.add(tempBean);
		GlnkClient.getInstance().addGID(gid);
		
		Log.i(TAG, "addDevice "+gid);
		return;
	}
	
	public static void deleteRegDevice(String id, String name){
		if (devices == null || devices.size() == 0 || id == null){
			return;
		}
		int temp = 0, index = -1;
		for(BeanCollections.DeviceBean device : devices){
			// Both id and name must match, so a null name never matches and nothing is removed.
			if (device.devno.equals(id) && device.devname.equals(name)) {
				index = temp;
				break;
			}
			temp++;
		}
		if (index != -1){
			delConnect(index);
		}
	}
	
	private synchronized static void delConnect(int index){
		devices.remove(index);
	}
	
	private static void stopPushSvrTimer(){
		// Both the task and the timer must be non-null here; start calls this only after a timer
		// exists.
		pushQueryTimerTask.cancel();
		pushQueryTimerTask = null;
		
		pushQueryTimer.cancel();
		pushQueryTimer = null;
	}

	private  static boolean pushExist(String pushInfo){
		boolean isExist = false;
		for (String info : existPushs){
			if (info.equals(pushInfo)){
				isExist =  true;
				break;
			}
		}
		return isExist;
	}
	
	public static void startConnect(String aIP, int asnetPort){
		if (aIP != null && !aIP.equals("")){
			InstancePushSet.AddNewConnection(aIP, asnetPort);
		}
		
	}
	
	private static void startQueryTimer(){
		if (pushQueryTimerTask == null){
			pushQueryTimerTask = new TimerTask() {
				@Override
				public void run() {
					for(int temp = 0; temp < devices.size(); temp++){
						String pushInfo = GlnkClient.getInstance().getPushSvrInfo(devices.get(temp).devno);
						if (pushInfo != null){
							String[] arrPushInfo = pushInfo.split(":");
							if (arrPushInfo.length == 3){
								if (!pushExist(pushInfo)){
									// The string is recorded before the connection is added, so
									// later runs skip it whatever happens next.
									existPushs.add(pushInfo);
									
									String commpny = arrPushInfo[0];
									String aIP = arrPushInfo[1];
									int asnetPort = Integer.parseInt(arrPushInfo[2]);
									if (aIP != null && !aIP.equals("")){
										InstancePushSet.AddNewConnection(aIP, asnetPort);
									}
								}
							}
						}
					}
				}
			};
		}
		if (pushQueryTimer == null){
			pushQueryTimer = new Timer();
		}
		
		// The first run comes after 1 second, then repeats every 120000 ms (2*60*1000).
		pushQueryTimer.schedule(pushQueryTimerTask, 1000, 2*60*1000);
	}
}
