/*
 * Declares requirement operations that, with two exceptions, take one JSONObject. getReqByParentId
 * takes an int id, a current-user string, a boxed Integer project id and a type string, and
 * getReqContent takes two boxed Integer ids. Results are JSONObject except for getReqByParentId,
 * querySceneCase and loadhistortyInfo, which return JSONArray. No method declares a checked
 * exception.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface TcRequirementService {

	/**
	 * Mixes a primitive int with a boxed Integer, so id can never be null while projectId can.
	 */
	public JSONArray getReqByParentId(int id, String currentUser, Integer projectId,
			String equType);
	
	public JSONObject addReq(JSONObject jsonObject);
	
	public JSONObject addReqAttribute(JSONObject jsonObject);

	public JSONArray querySceneCase(JSONObject jsonObject);
	
	public JSONArray loadhistortyInfo(JSONObject jsonObject);
	
	public JSONObject deleteHirstroy(JSONObject jsonObject);
	
	public JSONObject getAttributeValueByReqId(JSONObject jsonObject);
	
	public JSONObject copyReqPathToCase(JSONObject jsonObject);
	
	public JSONObject queryReqBugList(JSONObject jsonObject);
	
	public JSONObject saveReqContent(JSONObject jsonObject);
	
	public JSONObject saveWordReqContent(JSONObject jsonObject);
	
	/**
	 * Both ids are boxed Integers, so the compiler accepts null for either of them.
	 */
	public JSONObject getReqContent(Integer instanceId, Integer reqId);
	
	public JSONObject CancelCaseImpact(JSONObject jsonObject);
	
	public JSONObject getLockByReqId(JSONObject jsonObject);
	
	public JSONObject addReqFilter(JSONObject jsonObject);
	
	public JSONObject deleteReqFilter(JSONObject jsonObject);
	
	public JSONObject loadReqFilter(JSONObject jsonObject);
	
	public JSONObject loadReqFilterCondtion(JSONObject jsonObject);
	
	public JSONObject queryReqByFilterId(JSONObject jsonObject);
	
	public JSONObject loadReqByVersionId(JSONObject jsonObject);
	
	public JSONObject getRequirementByIdOrName(JSONObject jsonObject);
	
	public JSONObject getProperty(JSONObject jsonObject);

	public JSONObject reqMoveUp(JSONObject jsonObject); 
	
	public JSONObject reqMoveDown(JSONObject jsonObject); 
	public JSONObject reqMoveLeft(JSONObject jsonObject); 
	public JSONObject reqMoveRight(JSONObject jsonObject); 
	public JSONObject loadUsers(JSONObject jsonObject); 
	
	public JSONObject loadUsePointByRqId(JSONObject jsonObject); 
	public JSONObject addUsePiontToTestPoint(JSONObject jsonObject); 
	
	public JSONObject queryUsePointMaxId(JSONObject jsonObject);
	
	public JSONObject loadSceneByRqid(JSONObject jsonObject); 
	public JSONObject loadTestPointByRqId(JSONObject jsonObject); 
	public JSONObject bingSceneByRqid(JSONObject jsonObject); 
	public JSONObject loadTestPointBySceneId(JSONObject jsonObject); 
	
	public JSONObject cancelRelateRTPoint(JSONObject jsonObject);
	
	public JSONObject addRelateRTPoint(JSONObject jsonObject); 
	
	public JSONObject queryUserOfProject(JSONObject jsonObject);
	
	public JSONObject loadPriotryAndState(JSONObject jsonObject);
	
	public JSONObject saveUsePoint(JSONObject jsonObject);}
