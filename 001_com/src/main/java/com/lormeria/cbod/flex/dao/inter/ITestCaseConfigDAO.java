/*
 * Declares case-import operations over CaseBean lists on top of IUserInfoDAO. getreqSeneID returns
 * nothing and declares no checked exception, so results reach the caller only through the CaseBean
 * objects or stored data.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ixvavex.testcenter.FormBean.CaseBean;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public abstract interface ITestCaseConfigDAO extends IUserInfoDAO {
	public abstract void getreqSeneID(List<CaseBean> cases,
			Integer projectId);

	public abstract void addCaseToDB(List<CaseBean> cases, String userId,
			Integer projectId) throws SQLException;

	public abstract Map<Integer, Map<String, Object[]>> getExistCase(
			List<Integer> sceneIds, Integer projectId) throws SQLException;

	public abstract int getCaseOrderIdByProject(int projectId)
			throws SQLException;

	public abstract void addRequirementFile(List<CaseBean> cases,
			String realPath, String fileName, String userId,
			int projectId) throws SQLException;
}
