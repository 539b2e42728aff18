package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ixvavex.manualtest.dao.module.Allcase;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * getTier takes a Set, so duplicate requirement ids are collapsed before the DAO sees them.
 */
public interface ITestCaseExtendDAO extends IUserInfoDAO {
	
	/**
	 * 获取指定需求的关联用例
	 * @param reqids
	 * @param versionId
	 * @return
	 * @throws SQLException 
	 */
	public Vector<Allcase> getTier(Set<String> reqids,Integer versionId) throws SQLException ;
	
	/**
	 * 获取用例所属分类
	 * @param caseids
	 * @param caseType
	 * @return
	 * @throws SQLException
	 */
	public List<String[]> getCaseClazz(List<Integer> caseids,List<Integer> caseType,Integer projectId)throws SQLException;

}
