/*
 * Department management service: it passes department create, update and delete calls to a DAO,
 * and builds SQL filter fragments for resource queries. Filter values taken from JSON request
 * parameters or DTOs are escaped and concatenated into a WHERE fragment, which the DAO then runs.
 * Most query methods wrap their result in a JSONObject with a "flag" key, plus "returnInfo",
 * "size", "total" or "errorInfo" depending on the call.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.testcenter.util.JsonToObjectUtils;
import com.lormeria.cbod.bean.PmDepartmentDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.DepartmentDao;
import com.lormeria.cbod.flex.service.inter.DepartmentService;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DepartmentServiceImpl implements DepartmentService{
	/**
	 * The DAO is taken from the factory singleton once, when the service instance is constructed,
	 * and every method below shares it.
	 */
	DepartmentDao pmDao = DAOFactory.getInstance().getDepartmentDao();
	
	public boolean addPmDepartment(PmDepartmentDto pdDto) {
		// Any count of zero or more counts as success, so an update that touched no rows still
		// returns true; only a negative result gives false.
		if (pmDao.addPmDepartment(pdDto)>=0) {
			return true;
		}
		return false;
	}

	public int deletePmDepartment(String id) {
		
		return pmDao.deletePmDepartment(id);
	}

	public JSONObject queryAllPmDepartment() {
		JSONObject returnJson = new JSONObject();
		List<PmDepartmentDto> dtos = pmDao.queryAllPmDepartment();
		// A null list means the load failed, while an empty list is still reported as success.
		if (dtos != null) {
			returnJson.put("flag", true);
			returnJson.put("returnInfo", dtos);
		}else {
			returnJson.put("flag", false);
			returnJson.put("errorInfo","加载部门失败!");
		}
		return returnJson;
	}

	public JSONObject queryAllPmResourceForDepart(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		StringBuffer sql = new StringBuffer();
		// The "1=1" lets each optional clause be appended with a leading "and", whether or not an
		// earlier clause was added.
		sql.append(" where 1=1 ");
		if (params.containsKey("id")) {
			sql.append("and rd.id='"+escapeSql(params.getString("id"))+"'");
		}
		if (params.containsKey("resourceName")) {
			sql.append(" and resource.`name` like '%"+escapeSql(params.getString("resourceName"))+"%'");
		}
		List<PmResourceDto> list = pmDao.queryAllPmResourceForDepart(sql.toString());
		returnJson.put("flag", true); 
		returnJson.put("returnInfo",list) ;
		// "size" falls back to 0 so callers get a number even when the DAO returns null.
		if (list == null) {
			returnJson.put("size",0);
		}else {
			returnJson.put("size",list.size());
		}
		return returnJson;
	}

	public boolean updatePmDepartment(PmDepartmentDto pdDto) {
		if (pmDao.updatePmDepartment(pdDto)>=0) {
			return true;
		}else {
			return false;
		}
	}

	public JSONObject chooseResourceForDepartment(JSONObject params) {
		String listStr = params.getString("list");
		List<PmResourceDto> list = JsonToObjectUtils.arrToPmResourceDtos(JSONArray.fromObject(listStr));
		String departId = params.getString("departId");
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", pmDao.chooseResourceForDepartment(departId,list));
		return returnJson;
	}

	public JSONObject queryAllPmResourceByDepart(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		StringBuffer sql = new StringBuffer();
		// Unlike the sibling methods, this fragment has no "where 1=1" prefix and starts directly
		// with " and"; it is an empty string when no resourceName is given.
		if (params.containsKey("resourceName")) {
			sql.append(" and r.`name` like '%"+escapeSql(params.getString("resourceName"))+"%'");
		}
		List<PmResourceDto> list = pmDao.queryAllPmResourceByDepart(sql.toString());
		returnJson.put("flag", true); 
		returnJson.put("returnInfo",list);
		return returnJson;
	}

	public List<PmResourceDto> queryPmResourceByDepart(
			PmDepartmentDto pdDto) {
		StringBuffer sql = new StringBuffer();
		sql.append(" where 1=1 ");
		// If the DTO is null or its id is null or empty, no id clause is added, and the query
		// covers resources for all departments.
		if (pdDto!=null&&pdDto.getId()!=null&&!"".equals(pdDto.getId())) {
			sql.append("and rd.id='"+escapeSql(pdDto.getId())+"'");
		}
		return pmDao.queryAllPmResourceForDepart(sql.toString());
	}

	public JSONObject removeResourceForDepartment(JSONObject param) { 
		JSONArray arr = JSONArray.fromObject(param.getString("list"));
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", pmDao.removeResourceForDepartment(JsonToObjectUtils.arrToPmResourceDtos(arr)));
		return returnInfo;
	}

	public JSONObject checkDepartCode(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		String name = params.getString("name");
		String oldName = params.getString("oldName");
		StringBuffer sql = new StringBuffer();
		sql.append(" where 1=1 ");
		// When the name is unchanged, the DAO is not queried and the flag is false, so a
		// department can be saved under its own name.
		if (!name.equals(oldName)) {
			sql.append(" and departName='"+escapeSql(name)+"'");
			returnJson.put("flag", pmDao.checkDepartCode(sql.toString()));
		}else {
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	public JSONObject queryAllPmResourceForDepartId(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		String id = params.getString("id");
		String resourceName = params.getString("resourceName");
		int pageIndex = params.getInt("pageIndex");
		int pageCount = params.getInt("pageCount");
		StringBuffer sql = new StringBuffer();
		sql.append(" where 1=1 ");
		// An empty id or resourceName skips that filter rather than matching empty values.
		if (!"".equals(id)) {
			sql.append("and rd.id='"+escapeSql(id)+"'");
		}
		if (!"".equals(resourceName)) {
			sql.append(" and resource.`name` like '%"+escapeSql(resourceName)+"%'");
		}
		// pageIndex is 1-based: pageIndex 3 with pageCount 10 gives offset 20. The same fragment
		// is reused for the count, so "total" matches the filtered rows.
		List<PmResourceDto> list = pmDao.queryAllPmResourceForDepartId(sql.toString(),(pageIndex-1)*pageCount,pageCount);
		int total = pmDao.queryAllPmResourceCountForDepartId(sql.toString());
		returnJson.put("flag", true);
		returnJson.put("total", total);
		returnJson.put("returnInfo", list);
		return returnJson;
	}

	/**
	 * 转义拼接进 SQL 字符串字面量的值，防止注入
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return value;
		}
		// Backslashes are doubled and single quotes become two quotes: O'Brien becomes O''Brien
		// and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
