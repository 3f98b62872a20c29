/*
 * Reacts to connectivity-change broadcasts by clearing the cached public address in
 * GlobalUtil.LocalHost. When Wi-Fi is connected, it starts a background thread that fetches
 * GlobalUtil.ipURL and extracts the first bracketed IPv4 address from the reply. getAddress runs
 * the same path directly with a built intent while isRegister is false or no address is held. The
 * lookup thread is created at most once per receiver instance, because mThread is never reset. The
 * static isRegister becomes true when that thread's retry loop ends, whether or not an address was
 * found.
 */
package com.obvaLia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sydefen.comm.UpdataStatus;
import com.video.h264.GlobalUtil;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {
  private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();
  private static final String ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
  /**
   * Static, so it is shared by every receiver instance; getAddress skips its refresh only when
   * this is true and LocalHost holds a non-empty value.
   */
  private static boolean isRegister = false;
  /**
   * Optional static callback, notified just before the lookup thread is created.
   */
  public static ConnectChange connectListener;
  private Thread mThread;
	public void getAddress(Context context){
		// Calls onReceive directly rather than broadcasting, so everything up to starting the
		// worker thread runs on the caller's thread.
		if (!isRegister || GlobalUtil.LocalHost == null || GlobalUtil.LocalHost.equals("")) {
	        Intent intent=new Intent();  
	        intent.setAction(ACTION);  
	        onReceive(context, intent);
		}
	}
  @Override
  public void onReceive(Context context, Intent intent) {
	  if(intent.getAction().equals(ACTION))
		{
		  Log.e(TAG,"\ufffd\ufffd\ufffd\ufffd\u05f4\u032c\ufffd\u0131\ufffd");
		  ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	      // Only the Wi-Fi state is checked, so a mobile-data connection takes the else branch and
	      // leaves LocalHost null.
	      NetworkInfo.State state = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
	        .getState();
	    
	    Log.i(TAG, "ConnectionChangeReceiver state " + state);
	    // The old address is cleared before UpdataStatus.ConnectionChange runs and before any new
	    // lookup starts.
	    GlobalUtil.LocalHost =null ;
	    UpdataStatus.ConnectionChange();	    
	    if (NetworkInfo.State.CONNECTED == state) {
	    	
	    	if (mThread == null) {
	    		
	    		if( connectListener != null){	    		
	    			connectListener.scanResultsAvailable();
	    		}
	         mThread = new Thread("getLocalHost") {
         		public void run() {
              // Allows ten attempts: each failed call drops reConnect from 9 down to 0, and the
              // loop breaks after the tenth failure.
              int reConnect = 10;
	        	  // 重试直到取得公网地址或次数用尽
	        	  while (!getLocalHost() || GlobalUtil.LocalHost == null || GlobalUtil.LocalHost.equals("")){
	                reConnect--;
	                Log.e(TAG,"reConnect:" + reConnect);
	                if (reConnect <= 0)
	                    break;
	        	}
	          isRegister = true;
	         }
	         };
	         try {
	        	 mThread.start();
	         }catch(Exception e){

	         }
	        }
	    }else 
	    	GlobalUtil.LocalHost = null;
		}
  }
  /**
   * Makes one GET request with 10-second connect and read timeouts. It returns false on a
   * transport error, a non-200 status or a body read error; on a 200 reply it stores the address
   * found, or null, and returns true.
   */
  private static boolean getLocalHost(){
      String url = GlobalUtil.ipURL;
//      反馈回来的信息中 IP 位于 [] 内
      HttpClient httpclient = new DefaultHttpClient();
      //设置超时时间
      HttpParams params = httpclient.getParams();
      HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
      HttpConnectionParams.setSoTimeout(params, 10 * 1000);
      // The timeouts were set on the first client's parameters; this second client, built from
      // them, is the one that executes the request.
      DefaultHttpClient httpClient = new DefaultHttpClient(params);  
            
      
      HttpGet httpGet = new HttpGet(url);
      HttpResponse httpResponse;
      try {
          httpResponse = httpClient.execute(httpGet);
      } catch (ClientProtocolException e) {
          Log.e(TAG, "getLocalHost ClientProtocolException");
          return false;
      } catch (IOException e) {
          Log.e(TAG, "getLocalHost IOException");
          return false;
      }
      int status = httpResponse.getStatusLine().getStatusCode();
      if(status == HttpStatus.SC_OK){
          try {
              String entity = EntityUtils.toString(httpResponse.getEntity());
              String address = null;
              int start;
              int end = 1;
              do {
                  start = entity.indexOf("[",end);
                  end = entity.indexOf("]", start + 1);
                  // When no ']' follows, the search ends with no address.
                  if (end > start)
                  {
                	  address = entity.substring(start + 1, end); 
                  }	  
                  	
                  // A missing '[' or ']' resets address to null and stops, so LocalHost ends up
                  // null while the method still returns true.
                  if(start == -1 || end == -1){
                      address = null;
                      break;
                  }
              }while (!isIPAdress(address));
              GlobalUtil.LocalHost = address;
              Log.e("", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05b7:"+GlobalUtil.LocalHost);
              return true;
          } catch (ParseException e) {
              e.printStackTrace();
          } catch (IOException e) {
              e.printStackTrace();
          }catch(Exception e){
        	  
          }
      }
      return false;
  }
  
  /**
   * 判断是否是ip地址
   */
  public static boolean isIPAdress(String str) {
      Pattern pattern = Pattern.compile("^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$");
      return pattern.matcher(str).matches();
  }
  public interface  ConnectChange {
  	  void scanResultsAvailable();
  }
}
