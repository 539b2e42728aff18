package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.flex.service.word.bean.ProgressBean;

import net.sf.json.JSONObject;

public interface TcReqFileService {

	/**
	 * TODO 导入、导出需求文件和更新需求记录
	 *
	 */
	public JSONObject outReqFile(JSONObject jo, String requestType);

	public JSONObject importReq(JSONObject jo, String typeFlag);

	public JSONObject outReqWordFile(JSONObject jsonData);

	public JSONObject outCurrentReqWordFile(JSONObject jo);

	/**
	 * The caller supplies the ProgressBean and can watch it while the Word import runs.
	 * updateWordReq takes one in the same way.
	 */
	public JSONObject importWordReq(JSONObject jo, String typeFlag, ProgressBean pb);

	public JSONObject updateWordReq(JSONObject jo, String typeFlag, ProgressBean pb);

	public JSONObject addFileReq(JSONObject jo);

	public JSONObject importReqByModule(JSONObject jo);

	public JSONObject modifyCurrentWordReq(JSONObject jo, String typeFlag);

	public JSONObject checkReqIsHasWord(JSONObject jo);
	
	

}
