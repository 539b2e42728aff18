package com.ixvavex.report.upload;

/**主要进行实际的上传文件方法。
 *
 */
public interface StreamReportImpl {
	/**
	 * @param total
	 */
	public void report(long total);
}
