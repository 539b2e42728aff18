package com.lormeria.cbod.flex.service.inter;

import com.ixvavex.testcenter.FormBean.Fields;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * Most methods declare SQLException, so a database failure reaches the caller; getAllFields and
 * getAllProject declare none.
 */
public interface ICustomizeFieldsService {
	public JSONObject getAllFields(JSONObject json);
	public JSONObject getFieldsByProjectId(JSONObject json) throws SQLException;
	public List<Fields> getFieldsByModuleId(int projectid,int moduleid) throws SQLException;
	/**
	 * cate is a String filter, while getFieldsByModuleId narrows by an int moduleid instead.
	 */
	public List<Fields>	getFieldListByProjectId(int projectid,String cate) throws SQLException;
	public JSONObject addFields(JSONObject json) throws SQLException;
	public JSONObject upFields(JSONObject json) throws SQLException;
	public JSONObject delFields(JSONObject json) throws SQLException;
	public	JSONObject getAllProject(Integer userId);
	public JSONObject getFieldsByProjectIdTest(JSONObject json) throws SQLException;
}
