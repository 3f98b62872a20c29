package common.util;

/**
 * Int and byte conversions of the device protocol: int2bytes writes big-endian, bytes2int reads
 * little-endian, so ChangeByteOrder between them gives the wire's little-endian order.
 */
public class MyUtil {
	public byte[] int2bytes(int n) {
		return new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n };
	}

	public int bytes2int(byte[] b) {
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	public byte[] ChangeByteOrder(byte[] b, int len) {
		byte[] r = b.clone();
		for (int i = 0; i < len; i++)
			r[i] = b[len - 1 - i];
		return r;
	}
}
