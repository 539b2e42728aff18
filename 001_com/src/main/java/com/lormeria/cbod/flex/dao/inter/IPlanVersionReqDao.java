/*
 * Declares lookups and changes for version-requirement links. Every query takes its criteria in
 * one JSONObject and returns a JSONArray or boolean. addVersionReq and delVersionReq accept any
 * Object, so the compiler checks no argument type.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IPlanVersionReqDao extends IUserInfoDAO {

	/**
	 * 查询版本需求对应表
	 * @param obj 
	 * @return 
	 * @throws SQLException
	 */
	public JSONArray getVersionReq(JSONObject obj) throws SQLException;
	
	public JSONArray getVersionReqByReqIdAndVersionId(JSONObject obj) throws SQLException ;
	
	public JSONArray getRelateVersionReqByReqId(JSONObject obj) throws SQLException;
	
	public boolean isRelateVersionReq(JSONObject obj) throws SQLException;
	
	public int addVersionReq(Object obj) throws SQLException;
	
	public void delVersionReq(Object obj) throws SQLException;
	

}
