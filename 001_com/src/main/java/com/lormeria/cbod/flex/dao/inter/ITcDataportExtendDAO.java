package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.model.DataPortBindingModel;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * Every method takes the caller's Connection as its last parameter. Unlike ITcDataportDAO, this
 * interface does not extend IUserInfoDAO.
 */
public interface ITcDataportExtendDAO {

	/**
	 * Returns a JSONArray, where the rest of this interface returns Java lists or nothing.
	 */
	JSONArray queryCaseUsedData(int portId, int projectId, String name,
			Connection conn) throws SQLException;

	/**
	 * 根据前端传的进行查询
	 * 
	 * @param conn
	 *            数据库
	 * @throws SQLException
	 *             error
	 */
	List<List<String>> getCaseUsedDataPortValue(String sourceId, int oldSourceId,
			int sourceCycleIdPk, List<DataPortBindingModel> list,
			Connection conn) throws SQLException;

	/**
	 * 更新数据端口下面的所有关联关系
	 * 
	 * @param paramName
	 *            参数名称
	 * @param portName
	 *            数据端口名称
	 * @param portId
	 *            数据端口id
	 * @param projectId
	 *            项目id
	 * @param caseId
	 *            用例id
	 * @param userId
	 *            用户
	 * @param conn
	 *            数据库连接
	 * @throws SQLException
	 *             error
	 */
	void updateDataPortRelatedParam(String paramName, String portName, int portId,
			int projectId, int caseId, int userId, Connection conn)
					throws SQLException;

	/**
	 * 删除参数的关联关系
	 * 
	 * @param oldBugId
	 *            数据端口id
	 * @param projectId
	 *            项目id
	 * @param caseId
	 *            用例id
	 * @param conn
	 *            数据库连接
	 * @throws SQLException
	 *             error
	 */
	void deleteRelationByParam(String sourceId, int oldBugId, int projectId,
			int caseId, int groupId, Connection conn) throws SQLException;

	/**
	 * 添加参数与数据值的关联关系
	 * 
	 * @param list
	 *            参数跟数据端口关联关系列表
	 * @param projectId
	 *            项目id
	 * @param conn
	 *            数据库连接
	 * @throws SQLException
	 *             error
	 */
	void addParamDataPortRelation(List<DataPortBindingModel> list, int projectId,
			Connection conn) throws SQLException;

	/**
	 * handMap uses String keys and values. username is typed int and is passed as it stands.
	 */
	void updateHandParamRelation(Map<String, String> handMap, int oldBugId,
			int cycleIdPk, int caseId, int username, Connection conn)
					throws SQLException;

}
