package com.lormeria.cbod.flex.service.inter;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;

/**
 * @Description :文件上传
 */
public interface UploadService {
    //加载文件
	public JSONObject loadFiles(JSONObject params);
	
	//删除文件
	public JSONObject deleteFiles(JSONObject params);}
