/*
 * Declares version requirement operations: lookups by request, by requirement id, and by
 * requirement and version id, plus add and delete, each taking and returning a JSONObject.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * 版本需求业务接口，提供查询修改数据的方法
 *
 */
public interface IPlanVersionReqService {

	public JSONObject getVersionReq(JSONObject reqCorrect);

	public JSONObject getVersionReqByReqIdAndVersionId(JSONObject reqCorrect);
	
	public JSONObject getVersionReqByReqId(JSONObject reqCorrect);

	public JSONObject addVersionReq(JSONObject reqCorrect);
	
	public JSONObject delVersionReq(JSONObject reqCorrect);
}
