/*
 * Declares the run-case operations that callers reach through JSON objects. These are saving case
 * states, attaching and removing related files, fetching case details, counting plan and cycle
 * cases with linked requirements, and exporting a report to a path. Every method except
 * outReportData takes and returns a JSONObject.
 */
package com.lormeria.cbod.flex.mc.service.inter;

import java.io.IOException;
import java.sql.SQLException;

import net.sf.json.JSONObject;

public interface RunListService {

	/**
	 * 保存一个运行用例
	 * 
	 */
	public JSONObject saveCaseState(JSONObject param);
	/**
	 * Takes and returns JSON as saveCaseState does; the implementation decides what fields param
	 * must carry.
	 */
	public JSONObject BatchsaveCaseState(JSONObject param);
	public JSONObject BatchsaveCaseStateForMyTask(JSONObject param);
	/** 
	 * 给运行用例添加关联文件 
	 *  
	 **/
	public JSONObject addMcmCaseFile(JSONObject param) throws Exception;

	/** 
	 * 给运行用例删除关联文件  
	 */
	public JSONObject delMcmCaseFile(JSONObject param) throws Exception;
	
	/**
	 * 获取运行用例详情 
	 */
	public JSONObject getRuncaseById(JSONObject param);	
	
	/**
	 * 获得测试总结的测试结果，包括计划用例数目和关联需求数目
	 */
	public JSONObject countPlanCaseAndReq(JSONObject param);	
	
	/**
	 * 获得测试集合中的各相关测试结果，包括计划用例数目和关联需求数目
	 */
	public JSONObject countCycleCaseAndReq(JSONObject param);	
	
	/**
	 * 获得测试集合中的某个测试集合用例数量
	 */
	public JSONObject countCycleSetCaseByCycleId(JSONObject param);	

	/**
	 * 计划用例报表导出
	 */
	public boolean outReportData(JSONObject param, String path) throws IOException,SQLException;	
	
	public JSONObject getRuncaseByIdForDeskTop(JSONObject param);
}
