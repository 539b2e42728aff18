/*
 * Declares name checks, creation and result updates for APK run records, each returning a boolean.
 */
package com.lormeria.cbod.flex.dao.inter;

public interface IApkRunDAO {
	public boolean checkRunNameIsExist(String runName, int projectId);

	public boolean addApkRun(String scriptPlanName, int userId, String proName,
			String allUserInfo, int projectId);
	
	public boolean updateApkRun(String runName,int testResult);
}
