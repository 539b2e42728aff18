/*
 * Declares bug import operations over JSONObject; one importBug overload also takes the path name
 * of an uploaded file.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface BugFileService {

	public JSONObject importBug(JSONObject  json) ;
	
	public JSONObject importBugByModule(JSONObject json);


	public JSONObject importBug(JSONObject reqCorrect, String uploadPathName);
}
