/*
 * Plain mutable holder for three strings, a name, a password and an IP, each read and written
 * through its own getter and setter with no checks.
 */
package com.ixvavex.scm.svn.entity;

public class Svn {
	
	
	private String svnName;
	private String svnPwd;
	private String svnIP;
	
	
	public String getSvnIP() {
		return svnIP;
	}

	public void setSvnIP(String svnIP) {
		this.svnIP = svnIP;
	}

	public String getSvnName() {
		return svnName;
	}
	public void setSvnName(String svnName) {
		this.svnName = svnName;
	}
	public String getSvnPwd() {
		return svnPwd;
	}
	public void setSvnPwd(String svnPwd) {
		this.svnPwd = svnPwd;
	}
}
