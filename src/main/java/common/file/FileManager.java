package common.file;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the saved snapshots of one device channel, sorted by name, so the last is the newest.
 */
public class FileManager {
	public static File[] getSnapShots(String deviceName, int channel) {
		File[] files = FileValues.imageDir(deviceName, channel).listFiles();
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}
}
