package com.video.h264;

/**
 * Standard Base64.
 */
public class Base64 {
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
