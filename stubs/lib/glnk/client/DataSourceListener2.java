/*
 * Stand-in for the P2P device-network library (glnk): what a GlnkChannel reports.
 */
package glnk.client;

public class DataSourceListener2 {
	/** 1: the device took the user and password; anything else: it refused them. */
	public void onAuthorized(int result) {
	}

	/** A manufacturer (DMS) reply of the device. */
	public void onIOCtrlByManu(byte[] data) {
	}

	public void onPermision(int permission) {
	}

	/** Bytes of the device's stream, as they arrive. */
	public void onStreamData(byte[] data, int len) {
	}

	/** The connection ended. */
	public void onDisconnected() {
	}
}
