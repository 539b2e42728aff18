package com.ixvavex.report.upload;

/**
 * 主要定义了ReportItemManage的一些方法
 * 
 */
public interface ReportItemManageImpl {
	/**
	 * @Description:初始化方法
	 */
	public void init();

	/**
	 * 返回Report类。数据共享用。
	 * 
	 * @return
	 */
	public ReportItemImpl getItem();

	/**
	 * @Description:保存文件类。
	 * @param item
	 */
	public void save(ReportItemImpl item);

	/**
	 * @Description: 活动清理
	 */
	public void dispose();
}
