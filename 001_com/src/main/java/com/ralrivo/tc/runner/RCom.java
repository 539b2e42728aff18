/*
 * A RAC with type 2 and setters for scriptName and wlType.
 */
package com.ralrivo.tc.runner;

public class RCom extends RAC {	
	public RCom(){
		type=2;
	}
	public void setScriptName(String scriptName) {
		this.scriptName = scriptName;
	}	
	public void setWlType(int wlType) {
		this.wlType = wlType;
	}	
}
