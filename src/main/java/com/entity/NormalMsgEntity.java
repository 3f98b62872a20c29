package com.entity;

/**
 * A platform error answer.
 */
public class NormalMsgEntity {
	private String retcode;

	public String getRetcode() { return retcode; }
}
