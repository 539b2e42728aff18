/*
 * Declares lookups that relate requirement or attribute keys to cases, returning Vector<Allcase>,
 * JSONArray, or rows of String arrays.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ixvavex.manualtest.dao.module.Allcase;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import net.sf.json.JSONArray;
import com.ralrivo.tc.dao.IUserInfoDAO;

public interface ITestCaseExtendDAO {

	Vector<Allcase> getTier(Set<String> reqids, Integer projectId) throws SQLException;

	Vector<Allcase> getCaseList(String filterGroupKey, Integer projectId,
			String tierGroup) throws SQLException;

	JSONArray getTierNew(Set<String> bugAttributeFKeys, Integer currentProjectId) throws SQLException;

	/**
	 * This getTier overload takes a List and returns void, so its results can reach the caller
	 * only through the lists it passes. The Set-based overload returns a Vector instead.
	 */
	void getTier(List<String> reqids, Integer projectId,
			List<Integer> caseIds, Integer value) throws SQLException;

	List<String[]> getCaseClazz1(List<Integer> reqIds, List<Integer> cjs, Integer currentProjectId, Integer type, String string)throws SQLException;
	
	/**
	 * 获取用例所属分类
	 * @param caseids
	 * @param caseType
	 * @return
	 * @throws SQLException
	 */
	public List<String[]> getCaseClazz(List<Integer> caseids,List<Integer> caseType,Integer projectId)throws SQLException;

}
