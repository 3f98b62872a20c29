package com.gooclinet.adapter;

import common.file.FileValues;

import java.io.File;
import java.io.FileFilter;

/**
 * The app's media folders: getFiles lists the per-device folders under the image or video root.
 */
public class PathInfo {
	public enum PathInfoStyle {
		image, video
	}

	public PathInfo(Object unused, int index) {
	}

	public File[] getFiles(PathInfoStyle style, final boolean dirs) {
		File[] files = new File(style == PathInfoStyle.image ? FileValues.imagePath : FileValues.videoPath)
				.listFiles(new FileFilter() {
					public boolean accept(File f) {
						return f.isDirectory() == dirs;
					}
				});
		return files == null ? new File[0] : files;
	}
}
