/*
 * Declares APK upload, listing, deletion and run-control operations; every method except
 * uploadFile takes a request JSONObject and answers with a JSONObject.
 */
package com.lormeria.cbod.flex.service.inter;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;

public interface ApkService {
	/**
	 * items are Commons FileUpload FileItem entries already parsed from a multipart request;
	 * projectId is a primitive int, so it can never be null.
	 */
	public  JSONObject uploadFile(List<FileItem> items,String savePath,int projectId);
	
	public  JSONObject findAvailableRunnerList(JSONObject reqCorrect);
	
	public  JSONObject startApkInstall(JSONObject reqCorrect);
	
	public  JSONObject loadApks(JSONObject reqCorrect);
	
	public  JSONObject deleteApk(JSONObject reqCorrect);
	
	public JSONObject checkRunNameIsExist(JSONObject reqCorrect);

	public JSONObject suspendRun(JSONObject reqCorrect);

	public JSONObject stopRun(JSONObject reqCorrect);

	public JSONObject resumeRun(JSONObject reqCorrect);

	public JSONObject readData(JSONObject reqCorrect);
}
