/*
 * Stand-in for the P2P device-network library (glnk): the device status listener.
 */
package glnk.io;

public interface OnDeviceStatusChangedListener {
	void onChanged(String gid, int status);

	void onLBSStatus(boolean status);

	void onPushSvrInfo(String pushId, String pushKey, int pushType);
}
