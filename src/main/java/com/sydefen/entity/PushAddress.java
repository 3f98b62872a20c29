package com.sydefen.entity;

/**
 * A push server's address.
 */
public class PushAddress {
	public String pushURL;
	public int pushPort;
}
