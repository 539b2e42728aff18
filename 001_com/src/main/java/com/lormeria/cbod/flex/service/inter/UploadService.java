/*
 * Declares two JSON-in, JSON-out operations and two uploadBugFile overloads that receive Apache
 * Commons FileUpload FileItem lists.
 */
package com.lormeria.cbod.flex.service.inter;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;

public interface UploadService {

	public JSONObject loadFiles(JSONObject jo);

	public JSONObject deleteFiles(JSONObject fileObj);

	/**
	 * Six-argument overload. Here the user id is an Integer and the bug id a String, the reverse
	 * of the seven-argument version, so callers must match the types of the overload they use.
	 */
	public JSONObject uploadBugFile(List<FileItem> item, String sessionName, String bugID, String fl, Integer userId,
			Integer gapId);

	
	//上传文件
	public JSONObject uploadBugFile(List<FileItem> list,String userId,String projectId,String remark,Integer bugId,Integer typeId,String editType);
}
