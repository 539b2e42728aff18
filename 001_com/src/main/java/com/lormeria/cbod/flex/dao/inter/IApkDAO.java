package com.lormeria.cbod.flex.dao.inter;

import com.ixvavex.manualtest.dao.module.ApkBean;

import java.util.List;

/**
 * APK records scoped by project id. Add and delete report their outcome as a boolean and declare
 * no checked exception.
 */
public interface IApkDAO {
	/**
	 * 添加APK信息
	 * 
	 * @param apkName
	 * @param version
	 * @param uploadUser
	 * @return
	 */
	public boolean addApk(String apkName, String version, String uploadUser,
			int projectId);
	
	/**
	 * 得到apk信息
	 * @param projectId 		项目ID
	 * @return 
	 */
	public List<ApkBean> getApks(int projectId);
	
	/**
	 * 删除APK
	 * @param apkId 		APK编号
	 * @param projectId		项目ID
	 * @return
	 */
	public boolean deleteApk(int apkId,int projectId);
	
	/**
	 * 检查apk包名是否存在
	 * @param apkName
	 * @param projectId 
	 * @return
	 */
	public boolean checkApkNameIsExist(String apkName,int projectId);
}
