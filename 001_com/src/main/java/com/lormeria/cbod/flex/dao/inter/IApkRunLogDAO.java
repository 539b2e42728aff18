/*
 * Declares one write operation that stores an APK execution log entry.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ixvavex.agent.vo.ApkInfo;

public interface IApkRunLogDAO {
	/**
	 * 保存APK执行的日志
	 * @param vessel
	 */
	public void addApkRunLog(ApkInfo vessel);
}
