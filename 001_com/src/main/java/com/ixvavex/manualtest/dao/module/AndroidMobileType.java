/*
 * Collects, for one Android device model, how many cases failed, passed and were not run, plus the
 * OS version, a camera preview value and a case name. It is a plain mutable holder: the
 * no-argument constructor leaves the three counts at 0 and the strings null, and callers fill it
 * through setters.
 */
package com.ixvavex.manualtest.dao.module;

/**
 * 移动端安卓分机型运行信息表.
 * 
 *
 */
public class AndroidMobileType {
    /** 机型. */
    private String model;
    
    /** 运行失败的用例数.*/
    private int mobilefailnum;
    
    /** 运行成功的用例数.*/
    private int mobilesuccessnum;
    

	/** 未执行的用例数.*/
    private int mobileunexcutednum;
    
    /**
	 * 操作系统.
	 */
    private String os_version;
    
    /**
	 * 相机预览.
	 */
    private String camerapreview;
    
    /**
	 * 用例名称.
	 */
    private String casename;
    /**.
	 * 无参构造
	 */
    public AndroidMobileType() {
    	// Calls Object's constructor only; no field is set here.
    	super();
    }
	
    /**
	 * 获得机型.
	 * @return 机型
	 */
	public String getModel() {
		return model;
	}
	/**
	 * 设置机型.
	 * @param model 机型
	 */
	public void setModel(String model) {
		this.model = model;
	}
	/**
	 * 获得运行失败的用例数.
	 * @return 运行失败的用例数
	 */
	public int getMobilefailnum() {
		return mobilefailnum;
	}
	/**
	 * 设置运行失败的用例数.
	 * @param mobilefailnum 运行失败的用例数
	 */
	public void setMobilefailnum(int mobilefailnum) {
		this.mobilefailnum = mobilefailnum;
	}
	/**
	 * 获得运行成功的用例数.
	 * @return 运行成功的用例数
	 */
	public int getMobilesuccessnum() {
		return mobilesuccessnum;
	}
	
	/**
	 * 获得未执行的用例数.
	 * @return 未执行的用例数
	 */
	public int getMobileunexcutednum() {
		return mobileunexcutednum;
	}
	/**
	 * 设置未执行的用例数.
	 * @param mobileunexcutednum 未执行的用例数
	 */
	public void setMobileunexcutednum(int mobileunexcutednum) {
		this.mobileunexcutednum = mobileunexcutednum;
	}
	/**
	 * 设置运行成功的用例数.
	 * @param mobilesuccessnum 运行成功的用例数
	 */
	public void setMobilesuccessnum(int mobilesuccessnum) {
		this.mobilesuccessnum = mobilesuccessnum;
	}

	/**
	 * Returns the OS version string as stored, null until setOs_version is called.
	 */
	public String getOs_version() {
		return os_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	

	public String getCamerapreview() {

		return camerapreview;
	}

	public void setCamerapreview(String camerapreview) {

		this.camerapreview = camerapreview;
	}

	public String getCasename() {
		return casename;
	}

	public void setCasename(String casename) {
		this.casename = casename;
	}

	
    /**
	 * 重写toString()方法.
	 */
	@Override
	public String toString(){
		// Builds the text from model and the failure and success counts only; the unexecuted
		// count, OS version, camera preview and case name are not printed. A null model appears as
		// the word null.
		StringBuilder str = new StringBuilder();
		str.append("AndroidMobileType [model=").append(model).append(", mobilefailnum=").append(mobilefailnum);
		str.append(", mobilesuccessnum=").append(mobilesuccessnum).append("]");
		return str.toString();
	}

}
