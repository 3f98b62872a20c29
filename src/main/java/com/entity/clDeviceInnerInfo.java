/*
 * Holds one device's connection details: id, DDNS name or IP and port, account and password, alarm
 * status and channel. A record is built either from a Base64 text holding JSON or from plain
 * values. GetJSONObject writes the same keys the Base64 constructor reads. The device kind is
 * never stored; getP2PType derives it from the shape of the udid on each call.
 */
package com.entity;

import android.util.Log;

import com.video.h264.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class clDeviceInnerInfo
{
	public static final int TYPE_LT = 1;
	public static final int TYPE_SY = 2;
	public static final int TYPE_TUTK = 3; ///< tutk设备
	
	
	
	/// 连接类型
	public static final int CON_TYPE_UDID = 1;		///< 通过UDID+acc+pwd 连接
	public static final int CON_TYPE_DDNS = 2;		///< 通过DDNS+port + acc+pwd 连接
	public static final int CON_TYPE_IP = 3;					///< 通过ip+port + acc+pwd 连接
	
	String udid = "";
	String ddns = "";
	String ip = "";
	int port = 0;
	String p2pacc;
	String p2ppwd;
	
	int p2pType = 1;
	String s_userid = "";
	String s_password = "";
	
	
	
	int alarmstatus = 0;
	byte ch;
	int connectType = 1;
	
	public clDeviceInnerInfo( String Base64str ) // 字符串还原
	{
		// Parsing stops at the first missing or malformed key. The JSONException is only printed,
		// so fields read so far keep their values and the rest keep their defaults.
		String Orgstr = new String(Base64.decode( Base64str ) );

		JSONObject json;
		try {
			json = new JSONObject(Orgstr);
			int P2PType = json.getInt("p2pType");
			connectType = json.getInt("connectType");
			if(connectType == CON_TYPE_DDNS){
				ddns = json.getString("ddns");
				udid = json.getString("udid");
			}else if(connectType == CON_TYPE_IP){
				ip = json.getString("ip");
				port = json.getInt("port");
			}else{
				connectType = CON_TYPE_UDID;
				udid = json.getString("udid");
			}
			
			p2pacc = json.getString("p2pacc");
			p2ppwd = json.getString("p2ppwd");
			alarmstatus = json.getInt("alarmstatus");
			// The int is narrowed to a byte, so 200 would be kept as -56.
			ch = (byte)json.getInt("ch");
			
			s_userid = json.getString("s_userid");
			s_password = json.getString("s_password");
			
			
			if( P2PType == TYPE_LT )
			{
				s_userid = json.getString("s_userid");
				s_password = json.getString("s_password");
			}
			

			
			
			Log.i("clDeviceInnerInfo","uid "+ udid + " p2pacc "+p2pacc +" alarmstatus "+ alarmstatus+" ch "+ ch);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			
		}
	}
	
	public clDeviceInnerInfo( String uid, String acc, String pwd ,int alarmstatus, byte ch , int conType ,String domainname,String ip , int port,String ramNumer) // 明文赋值
	{
		udid = uid;
		connectType = conType;
		ddns = domainname;
		p2pacc = acc;
		p2ppwd = pwd;
		
		this.ip = ip;
		this.port = port;
		
		this.alarmstatus = alarmstatus;
		this.ch = ch;
		
		// uid must be non-null here, since the type check calls indexOf on it. The derived login
		// is set only for LT devices and stays empty otherwise.
		if(isLTDevice()){
			s_userid = ramNumer + "@qq.com";
			s_password = ramNumer;
		}
	}
	
	
	public String getAcc()
	{
		return p2pacc;
	}
	
	public String getPwd()
	{
		return p2ppwd;
	}
	
	public String getUID()
	{
		return udid;
	}
	
	public String getDDNS()
	{
		return ddns;
	}
	
	public int getAlarm()
	{
		return alarmstatus;
	}
	
	public boolean isLTDevice( )
	{
		return ( getP2PType() == TYPE_LT );
	}
	
	public int getP2PType()
	{
		// Checked in order: an id containing the "PPCS-" marker is SY; otherwise a 20-character id
		// with no dot is TUTK; anything else, the empty default included, is LT.
		if( udid.indexOf("PPCS-") != -1 )
			return TYPE_SY;
		else if( udid.length() == 20 && !udid.contains(".") )
			return TYPE_TUTK;
		else
			return TYPE_LT;
	}
	
	public int getconnectType()
	{
		return connectType;
	}
	
	public String getIP(){
		return ip;
	}
	
	public int getPort(){
		return port;
	}
	public byte getch()
	{
		return ch;
	}
	
	public String gets_userid(){
		return s_userid;
	}
	public String gets_password(){
		return s_password;
	}
	
	
	
	public JSONObject GetJSONObject()
	{
		JSONObject  json = new JSONObject();
		
		try {
			// The type written is recomputed from udid, not read from any field.
			json.put("p2pType", getP2PType() );
			json.put("connectType", connectType);
			
			json.put("udid", udid);
			
			json.put("ddns", ddns );
			
			json.put("ip", ip);
			json.put("port", port);
			json.put("alarmstatus", alarmstatus );
			json.put("ch", ch);
			json.put("p2pacc", p2pacc);
			json.put("p2ppwd", p2ppwd);
			json.put("s_userid", s_userid);
			json.put("s_password", s_password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
}
