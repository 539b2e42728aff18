/*
 * Declares data access over lists of CaseBean within a project. Some void methods receive the list
 * itself; others return lookup maps keyed by Integer or String, or a single String or int.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.AttriButeTable;
import com.ixvavex.testcenter.FormBean.CaseBean;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import com.ralrivo.tc.dao.IUserInfoDAO;

public interface ITestCaseConfigDAO {

	/**
	 * Returns void and declares no checked exception, so any result reaches the caller only
	 * through the caseBeans list it passes.
	 */
	void getreqSeneID(List<CaseBean> caseBeans, Integer projectId);

	void addCaseToDB(List<CaseBean> caseBeans, String userName,
			Integer projectId) throws SQLException, Exception;

	Map<Integer, Map<String, Object[]>> getExistCase(List<Integer> testpointIds,
			Integer projectId) throws SQLException;

	void addRequirementFile(List<CaseBean> caseBeans, String groupKey,
			String fileName, String filePath, int projectId) throws SQLException;

	String getReqGroup(String groupCode, int projectId) throws SQLException;
	Map<String, Integer> getReqCodeGroup(int projectId, int tierGroupId) throws SQLException ;

	Map<String, AttriButeTable> getCaseAttributeBeanByName(List<String> attrName,
			Integer projectId) throws SQLException;

	public abstract int getCaseOrderIdByProject(int projectId)
			throws SQLException;

}
