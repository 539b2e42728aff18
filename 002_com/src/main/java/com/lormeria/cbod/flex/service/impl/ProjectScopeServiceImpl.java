/*
 * Copies JSON request fields onto project scope DTOs and passes them to the scope DAO to list,
 * insert, delete and update scopes. Each result is wrapped in a new JSONObject.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.ProjectScopeDto;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectScopeDao;
import com.lormeria.cbod.flex.service.inter.IProjectScopeService;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectScopeServiceImpl implements IProjectScopeService{

	private IProjectScopeDao iProjectScopeDao=FlexDAOFactory.getInstance().getIProjectScopeDao();


	private  static Log log = LogFactory.getLog(PmTaskCodeServiceImp.class);
	/**
	 * 得到项目范围
	 */
	public JSONObject getProjectScope(JSONObject params){

		JSONObject json=new JSONObject();
		// The caller must supply projectId, and the scopes come back under the key list.
		List<ProjectScopeDto> list=iProjectScopeDao.getProjectScope(params.getString("projectId"));
		json.put("list", list);
		return json;
	}
	public JSONObject addProjectScope(JSONObject params){
		JSONObject json=new JSONObject();
		ProjectScopeDto bean=null;
		try{
			bean=new ProjectScopeDto();
			bean.setProjectId(params.getString("projectId")); //projectId
			bean.setName(params.getString("name")); //项目名称
			bean.setIsComplete(params.getString("isComplete"));//是否完成
			bean.setIsInclude(params.getString("isInclude")); //是否包含
			bean.setComment(params.getString("comment"));     //描述
			bean.setDescription(params.getString("description"));
			bean.setCompletePercent(params.getString("completePercent")); //设置完成百分比
			// The DAO result goes under result. If any key is missing, json-lib's getString
			// throws, the error is logged and an object without result is returned.
			json.put("result", iProjectScopeDao.insertProjectScope(bean));
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject delProjectScope(JSONObject params){
		JSONObject json=new JSONObject();
		//ProjectScope项目范围
		json.put("result", iProjectScopeDao.deleteProjectScope(params.getString("Id")));
		return json;
	}

	public JSONObject updateProjectScope(JSONObject params){
		JSONObject json=new JSONObject();
		ProjectScopeDto bean=null;
		try{
			bean=new ProjectScopeDto();
			bean.setName(params.getString("name"));					//项目名称
			// These keys are lowercase, unlike addProjectScope's camelCase. projectId, isInclude
			// and comment are never set on this bean.
			bean.setIsComplete(params.getString("iscomplete"));		//是否完成
			bean.setCompletePercent(params.getString("completepercent")); //完成百分比
			bean.setDescription(params.getString("description"));	//描述
			bean.setId(params.getString("Id"));
			json.put("result", iProjectScopeDao.updateProjectScope(bean));
		}catch(Exception ex){
			log.error(ex.getMessage());
			ex.printStackTrace();

		}
		return json;
	}


}
