/*
 * Checks the chip once at class load and loads both native libraries only on NEON or ARMv7;
 * supported() reports the outcome.
 */
package glnk.rt;

import andjoy.nativehelper.RuntimeHelper;
import andjoy.nativehelper.RuntimeHelper.MyChip;

public class MyRuntime {
	private static MyChip myChip;
	static {
		myChip = RuntimeHelper.check();
		if (MyChip.NEON == myChip || MyChip.ARMv7 == myChip) {
			System.loadLibrary("asp");
			System.loadLibrary("glnkio");
		} else {
			// Any other result becomes UNSUPPORTED, so supported() needs one comparison.
			myChip = MyChip.UNSUPPORTED;
		}
	}

	public static boolean supported() {
		return (MyChip.UNSUPPORTED != myChip);
	}
}
