/*
 * Carries one device's performance summary for a run: CPU and memory maximum, minimum and average,
 * network total, average frame rate, battery, and start, end and install times, along with a name,
 * run name, device id and case name. Every value is held as a String, so any parsing, units or
 * number formatting happen outside this class. There is no constructor beyond the default one, so
 * all fields start null and are filled through setters.
 */
package com.ixvavex.manualtest.dao.module;

public class AppPerformBean {
	private String name;
	private String runname;
	private String deviceId;
	private String inittime;// 设备测试启动时间
	
    /**
     * These metric fields start with a capital letter, unlike the rest, while their getter and
     * setter names follow the usual bean form such as getCpuMax.
     */
    private String CpuMax;
    private String CpuMin;
    private String CpuAverage;
    private String MemMax;
    private String MemMin;
    private String MemAverage;
    private String NetSum;
    private String FpsAverage;
    /**
     * Start and end are strings as well; no ordering between them is checked.
     */
    private String startTime;
    private String endTime;
    
    
    private String installTime;
    
    private String caseName;
    
    private String battery;
    
    
	
	


	public String getInstallTime() {
		return installTime;
	}

	public void setInstallTime(String installTime) {
		this.installTime = installTime;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getInittime() {
		return inittime;
	}

	public void setInittime(String inittime) {
		this.inittime = inittime;
	}

	public String getRunname() {
		return runname;
	}

	public void setRunname(String runname) {
		this.runname = runname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCpuMax() {
		return CpuMax;
	}

	public void setCpuMax(String cpuMax) {
		// The parameter name differs from the field only in case, so the plain assignment reaches
		// the field without this.
		CpuMax = cpuMax;
	}

	public String getCpuMin() {
		return CpuMin;
	}

	public void setCpuMin(String cpuMin) {
		CpuMin = cpuMin;
	}

	public String getCpuAverage() {
		return CpuAverage;
	}

	public void setCpuAverage(String cpuAverage) {
		CpuAverage = cpuAverage;
	}

	public String getMemMax() {
		return MemMax;
	}

	public void setMemMax(String memMax) {
		MemMax = memMax;
	}

	public String getMemMin() {
		return MemMin;
	}

	public void setMemMin(String memMin) {
		MemMin = memMin;
	}

	public String getMemAverage() {
		return MemAverage;
	}

	public void setMemAverage(String memAverage) {
		MemAverage = memAverage;
	}

	public String getNetSum() {
		return NetSum;
	}

	public void setNetSum(String netSum) {
		NetSum = netSum;
	}

	public String getFpsAverage() {
		return FpsAverage;
	}

	public void setFpsAverage(String fpsAverage) {
		FpsAverage = fpsAverage;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getBattery() {
		return battery;
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

    

}
