/*
 * Declares department operations: create, update and delete on PmDepartmentDto, moving resources
 * into and out of departments, resource queries and a department code check. Add and update return
 * boolean, while deletePmDepartment returns an int.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.PmDepartmentDto;
import com.lormeria.cbod.bean.PmResourceDto;

import java.util.List;

import net.sf.json.JSONObject;

public interface DepartmentService {
	/**
	 * Takes no arguments, unlike the other query methods here, which each receive a JSON request
	 * or a DTO.
	 */
	public JSONObject queryAllPmDepartment();
	//查询部门的资源
	public JSONObject queryAllPmResourceForDepart(JSONObject json);
	
	/**
	 * Shares its JSON-in, JSON-out signature with queryAllPmResourceForDepart above, so the two
	 * differ here only by name.
	 */
	public JSONObject queryAllPmResourceForDepartId(JSONObject jsonObj);
	//添加部门
	public 	boolean addPmDepartment(PmDepartmentDto pmDto);
	//更新部门
	public boolean updatePmDepartment(PmDepartmentDto pmDto);
	//删除部门
	public int deletePmDepartment(String departId);
	//选择部门的人员，即从资源里面选择人员到部门中
	public JSONObject chooseResourceForDepartment(JSONObject jsonObj);
	//查询所有的资源
	public JSONObject queryAllPmResourceByDepart(JSONObject jsonObj);
	//删除部门的人员，即具体的从某个部门中删除人员
	public JSONObject removeResourceForDepartment(JSONObject jsonObj);
	//查询部门下的资源
	public List<PmResourceDto> queryPmResourceByDepart(PmDepartmentDto pmDepartmentDto);
	//检查部门编号
	public JSONObject checkDepartCode(JSONObject jsonObj);
}
