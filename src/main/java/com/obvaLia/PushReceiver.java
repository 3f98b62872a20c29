/*
 * Turns each received intent into an AlarmMessage, logs its fields and hands it to
 * showNotification. That method drops alarms whose device name is not known to EyeDeviceManager.
 * For a known device, it either appends the alarm to an AcMessage screen already showing or starts
 * AcMessage in a new task with the alarm attached. If no login has happened yet, it then starts a
 * background login.
 */
package com.obvaLia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.activity.AcMessage;
import com.sydefen.service.AlarmMessage;
import com.user.GlobalUtilListener;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

public class PushReceiver extends BroadcastReceiver
{
	private static final String TAG = "PushReceiver";
	
	/**
	 * Static and reassigned with the manager instance on every alarm.
	 */
	public static EyeDeviceManager deviceMgr;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		   AlarmMessage meaasge = AlarmMessage.getAlarmMessage(intent);
		   
		   // A null message is only logged and nothing else happens.
		   if(meaasge ==null)
		   {
			   Log.i("", "meaasge is null");
		   }
		   else{
			   Log.i("", "");			   
			   Log.i("", "getAlarmTime："+meaasge.getAlarmTime());
			   Log.i("", "getChannelId："+ meaasge.getChannelId());
			   Log.i("", "getDeviceName："+ meaasge.getDeviceName());
			   Log.i("", "getAlarminfo："+ meaasge.getAlarminfo());
			   Log.i("", "getAlarmType："+ meaasge.getAlarmType());
			   Log.i("", "getPtype："+ meaasge.getPtype());
			   Log.i("", "getMessage："+ meaasge.getMessage());			   
			   

			   showNotification(context, meaasge);
		   }	
		
	}
	
	
	// 显示报警消息，未登录时在后台登录
	private void showNotification(Context ctx,  AlarmMessage alarmMessage)
    {
        deviceMgr =EyeDeviceManager.getInstance();
        
        String alarminfo = alarmMessage.getAlarminfo();
        Log.i(TAG, " alarminfo "+alarminfo.toString());
        EyeDeviceInfo devInfo = deviceMgr.getDeviceInfo(alarmMessage.getDeviceName());
        // Unknown devices return here, before any message is shown or a login is started.
        if (devInfo == null)
        {
        	Log.i(TAG, " alarminfo  null");
            return;
        } 
        // The static AcMessage.showMessage flag decides between appending to the open screen and
        // launching a new one.
        if(AcMessage.showMessage)
        {
        	Log.e("", "message has show");  	
        	AcMessage.addMessage(alarminfo.toString(), alarmMessage.getDeviceName(),alarmMessage.getChannelId(),alarmMessage.getAlarmTime());
        }
        else{
        	Log.e("","message start");
        	com.gooclinet.adapter.AlarmMessage raMessage= new com.gooclinet.adapter.AlarmMessage(alarminfo.toString(), alarmMessage.getDeviceName(),alarmMessage.getChannelId(),alarmMessage.getAlarmTime());
            Intent intent =new Intent(ctx, AcMessage.class).putExtra("alarmMessage", raMessage);
            // A receiver's context is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK
            // to start an activity from such a context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	ctx.startActivity(intent);
        }
        // Runs after either branch, but only for alarms whose device was found.
        if(!GlobalUtil.hasLogin){
        	Log.d(TAG, "loginBackground");
        	GlobalUtilListener.loginBackground(ctx.getApplicationContext());
        }
    }
}
