package com.ixvavex.report.upload;

/**主要定义了获得上传信息的各个方法
 *
 */
public interface ReportItemImpl {
	/**
	 * @Description:获得文件总长度，以M计
	 * @return
	 */
	public float getTotalSizeMKB();
	/**
	 * @Description:获得已上传长度，以M计
	 * @return
	 */
	public float getUploadSizeMKB();
	
	/**
	 * @Description:获得文件名称
	 * @return
	 */
	public String getFileName();
	/**
	 * @Description: 获得百分比进度。0--100
	 * @return
	 */
	public int getCompletePercent();
	/**
	 * @Description:获得总用时
	 * @return
	 */
	public String getTotalTimeHMS();
	/**
	 * @Description:获得剩余时间，单位 小时：分钟 （:秒）
	 * @return
	 */
	public String getRemainTimeHMS();
	/**
	 * @Description:获得上传速度KB/S。
	 * @return
	 */
	public float getUploadSpeedKB();
	
	/**
	 * @Description: 重置同步数据。
	 */
	public void reload();

}
