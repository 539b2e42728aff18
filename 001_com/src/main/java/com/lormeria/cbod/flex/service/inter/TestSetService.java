/*
 * Declares a test set service contract that exchanges net.sf.json objects. Several signatures
 * repeat TestCaseService exactly, among them addIOArg, getIOArg, removeIOArg, cutCase and both
 * removeCaseGroup overloads. Because these are separate interfaces, a class implementing both
 * would have a single method body serving each matching pair.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface TestSetService {

	public JSONArray loadSetTree(JSONObject reqBo);

	public JSONArray queryTestSetDepend(JSONObject jo);

	public JSONObject addDependCase(JSONObject jo);

	public JSONObject deleteDependCom(JSONObject jo);

	public JSONObject refleshDependCom(JSONObject jo);

	public JSONObject addIOArg(JSONObject reqBo);

	public JSONArray getIOArg(JSONObject reqBo);

	public JSONObject removeIOArg(JSONObject reqBo);

	public JSONArray queryComList(JSONObject reqBo);

	public JSONArray queryDependComData(JSONObject reqBo);

	public JSONArray getCaseAllData(JSONObject reqBo);

	public JSONObject updateCaseAllData(JSONObject params);

	public JSONObject addGroup(JSONObject jsonData);

	/**
	 * Overloaded by removeCaseGroup(JSONObject) below; whether a sessionName is passed decides
	 * which one is called.
	 */
	public JSONObject removeCaseGroup(JSONObject jsonData,String sessionName);

	public JSONObject addCase(JSONObject params);

	public JSONObject pasteCase(JSONObject jsonData);

	public JSONObject cutCase(JSONObject params);

	public JSONObject loadSetByGroup(JSONObject jsonData);

	public JSONObject queryDepend(JSONObject jo);

	public JSONObject addCaseDepend(JSONObject jo);

	public JSONObject loadDependCom(JSONObject jo);

	public JSONObject queryCaseArgIo(JSONObject jo);

	public JSONObject loadSetByParentId(JSONObject jsonData);
	/**
	 * 图例变更
	 */
	public JSONObject updateWl_Action(JSONObject reqObj);


	public JSONObject removeCaseGroup(JSONObject params);
	
	public JSONObject removeCase(JSONObject params);
	
	public JSONObject loadCaseDirectory(JSONObject params);
}
