/*
 * Declares custom field operations over JSONObject. All methods except getAllFields and
 * getAllProject declare SQLException, which callers must catch or rethrow.
 */
package com.lormeria.cbod.flex.service.inter;

import com.ixvavex.testcenter.FormBean.Fields;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;

public interface ICustomizeFieldsService {
	public JSONObject getAllFields(JSONObject json);
	public JSONObject getFieldsByProjectId(JSONObject json) throws SQLException;
	public JSONObject addFields(JSONObject json) throws SQLException;
	public JSONObject upFields(JSONObject json) throws SQLException;
	public JSONObject delFields(JSONObject json) throws SQLException;
	public	JSONObject getAllProject(Integer userId);}
