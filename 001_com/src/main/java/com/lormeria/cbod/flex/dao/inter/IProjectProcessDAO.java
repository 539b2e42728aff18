package com.lormeria.cbod.flex.dao.inter;

import java.sql.SQLException;

import net.sf.json.JSONObject;

public interface IProjectProcessDAO
{

	/**
	 * 根据该版本id获取相应版本的需求内容
	 * @param versionId
	 * @return JSONObject
	 * @throws SQLException
	 */
	JSONObject getRequirementCover(int versionId) throws SQLException;

	/**
	 * Takes the same int version ID as getRequirementCover.
	 */
	JSONObject getAllCaseInfo(int versionId)throws SQLException;

}
