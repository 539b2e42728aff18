/*
 * Declares requirement file import and export, where most operations take a JSONObject. importReq,
 * importWordReq, importReqByModule and outReqFile each come in two overloads that differ by extra
 * arguments such as a type flag string, a ProgressBean or raw byte content.
 */
package com.lormeria.cbod.flex.service.inter;

import com.ixvavex.testcenter.importer.model.ReqBean;
import com.lormeria.cbod.flex.service.word.bean.ProgressBean;
import com.lormeria.cbod.rptdata.CaseConfigBean;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * @Description :需求文件导入导出
 */
public interface TcReqFileService {
    
	public JSONObject importReq(JSONObject params);

	/**
	 * word的需求文件导入
	 */
	public JSONObject importWordReq(JSONObject params, ProgressBean prob, byte[] devcontest);
	
	public JSONObject importReqByModule(JSONObject params, byte[] devcontest);

	/**
	 * This is the only method here that declares a checked exception. Both StringBuilder arguments
	 * are mutable, so any text the implementation appends to them is visible to the caller after
	 * the call returns.
	 */
	public JSONArray insertReq(List<ReqBean> list, String filePath, Integer nodeId,
			Integer projectId,  CaseConfigBean config, StringBuilder impReqId, StringBuilder impReqName,
			String projectName, String templetName, int type)throws Exception;

	public JSONObject outReqFile(JSONObject jsonObject);


	/**
	 * TODO 导入、导出需求文件和更新需求记录
	 *
	 */
	public JSONObject outReqFile(JSONObject jo, String requestType);

	public JSONObject importReq(JSONObject jo, String typeFlag);

	public JSONObject outReqWordFile(JSONObject jsonData);

	public JSONObject outCurrentReqWordFile(JSONObject jo);

	public JSONObject importWordReq(JSONObject jo, String typeFlag, ProgressBean pb);

	public JSONObject updateWordReq(JSONObject jo, String typeFlag, ProgressBean pb);

	public JSONObject addFileReq(JSONObject jo);

	public JSONObject importReqByModule(JSONObject jo);

	public JSONObject modifyCurrentWordReq(JSONObject jo, String typeFlag);

	public JSONObject checkReqIsHasWord(JSONObject jo);
}
