/*
 * Stand-in for the native helper library: reports the CPU kind from os.arch.
 */
package andjoy.nativehelper;

public class RuntimeHelper {
	public enum MyChip {
		NEON, ARMv7, UNSUPPORTED
	}

	public static MyChip check() {
		String arch = System.getProperty("os.arch", "");
		return arch.equals("arm") || arch.startsWith("armv7") ? MyChip.ARMv7 : MyChip.UNSUPPORTED;
	}
}
