package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface BugFileService {

	/**
	 * The upload path is passed as a separate string, not inside the request JSON.
	 */
	public JSONObject importBug(JSONObject reqCorrect, String uploadPathName);
}
