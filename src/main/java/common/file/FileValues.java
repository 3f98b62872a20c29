package common.file;

import android.content.Context;

import java.io.File;

/**
 * Storage roots under the app's external files directory: images/<device>/<channel>/ for
 * snapshots, videos/<device>/<channel>/ for recordings, crash/ for crash logs.
 */
public class FileValues {
	public static String imagePath;
	public static String videoPath;
	public static String crashPath;

	public static void initFileValues(Context context) {
		File root = context.getExternalFilesDir(null);
		if (root == null)
			root = context.getFilesDir();
		imagePath = new File(root, "images").getPath();
		videoPath = new File(root, "videos").getPath();
		crashPath = new File(root, "crash").getPath();
	}

	public static File imageDir(String device, int channel) {
		return new File(imagePath, device + "/" + channel);
	}

	public static File videoDir(String device, int channel) {
		return new File(videoPath, device + "/" + channel);
	}
}
