/*
 * A read-only holder for the login answer's return code, terminal type, user id and session id.
 */
package com.entity;

/**
 * The platform login's answer.
 */
public class LoginInfoEntity {
	private String retcode, terminaltype, userid, sid;

	public String getRetcode() { return retcode; }
	public String getTerminaltype() { return terminaltype; }
	public String getUserid() { return userid; }
	public String getSid() { return sid; }
}
