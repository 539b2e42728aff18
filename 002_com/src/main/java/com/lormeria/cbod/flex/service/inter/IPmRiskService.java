/*
 * Declares risk and problem operations for projects and tasks, plus lookups of the tasks and
 * resources tied to them. Queries return a PmRiskDto, a list of task, resource or EPS DTOs, or a
 * JSONObject. Writes exchange JSONObject, except addOrDeleteResource, which returns boolean.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.PmRiskDto;
import com.lormeria.cbod.bean.PmTaskDto;

import java.util.List;

import net.sf.json.JSONObject;

public interface IPmRiskService {
	/**
	 * Returns a single PmRiskDto rather than a list.
	 */
	public PmRiskDto queryAllPmRiskDto(JSONObject json);
	public JSONObject deleteRisk(JSONObject json);
	public JSONObject addRisk(JSONObject json);
	public JSONObject updateRisk(JSONObject json);
	public JSONObject checkProblemTitle(JSONObject json);
	
	
	
	public List<PmTaskDto> queryPmTaskDto(JSONObject json);
	/** 查询项目阶段，返回阶段具体条目(pm_task 表)
	 * (根据PmTaskDto的属性进行查询)
	 * @param taskDto
	 */
	public List<PmTaskDto> queryPmTask(PmTaskDto taskDto) ;
	/**
	 * 访问与PmTask相关的问题
	 */
	public List<PmRiskDto> queryPmRiskById(JSONObject taskId);
	
	/**
	 * This method and queryPmRishByProject each take a JSONObject and return one PmRiskDto, unlike
	 * queryPmRiskById, which returns a list.
	 */
	public PmRiskDto queryPmRiskByTaskFloat(JSONObject riskDto);
	
	public PmRiskDto queryPmRishByProject(JSONObject risk);
	/** (根据项目Id检索该项目下的所有问题条目) 
	 * @param riskDto
	 */
	public JSONObject queryPmRiskByProjectId(JSONObject riskDto);
	
	public PmRiskDto queryOnePmRisk(JSONObject json);
	/**
	 * (查询)资源条目
	 *
	 * @param jsonObj
	 */
	public List<PmResourceDto> queryResource(JSONObject jsonObj) ;
	/**
	 * 查询已分配到问题上的资源条目(添加风险时用) 
	 *
	 * @param jsonObj
	 */
	public List<PmResourceDto> queryResourcePriceByRisk(JSONObject jsonObj) ;
	/**
	 * 在问题上添加或删除资源条目  
	 *
	 * @param jsonObj
	 */
	public boolean addOrDeleteResource(JSONObject jsonObj) ;
	
	/**
	 * Returns EpsForPortDto entries rather than PmTaskDto, unlike the other task queries here.
	 */
	public List<EpsForPortDto> queryTaskNameByProjectId(JSONObject jsonObj);
	
	public JSONObject addProblem(JSONObject json);
	
	public JSONObject updateProblem(JSONObject json);
	
	public JSONObject queryPmProblemByProjectId(JSONObject json);
	
	public JSONObject deleteProblem(JSONObject json);
	
	public JSONObject updateProblemState(JSONObject json);
}
