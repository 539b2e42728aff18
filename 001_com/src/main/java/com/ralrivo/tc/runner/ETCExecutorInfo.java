/*
 * Holds the autoType number and the runners JSON string that both executor classes inherit.
 */
package com.ralrivo.tc.runner;

public class ETCExecutorInfo {
    private int autoType;	
    private String runners;
	public int getAutoType() {
		return autoType;
	}
	public void setAutoType(int autoType) {
		this.autoType = autoType;
	}
	public String getRunners() {
		return runners;
	}
	public void setRunners(String runners) {
		this.runners = runners;
	}
    
    
}
