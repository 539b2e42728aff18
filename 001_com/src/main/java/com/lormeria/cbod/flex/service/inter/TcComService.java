/*
 * Declares the component service: component groups, components, component data, check info,
 * scripts, component types and object-mode nodes, plus file upload and file copy. Most calls take
 * and return JSONObject, and the three check-info calls declare throws Exception. The group and
 * leaf calls take an extra type, groupName or strip string along with the request.
 */
package com.lormeria.cbod.flex.service.inter;

import java.io.File;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;

/**
 * CBOD基础模块service层接口
 *
 */
public interface TcComService {
	//组件分组管理
	public JSONObject storeComponentGroup(JSONObject reqCorrect, String type);
	
	//组件分组管理
	public JSONObject getComponentInfo(JSONObject reqCorrect, String type);
	
	//组件导入
	public JSONObject saveManualComponent(JSONObject reqCorrect);
		
	public JSONObject storeComponent(JSONObject reqCorrect, String type);
	
	public JSONObject getExtendComponentList(final JSONObject reqCorrect);
	
	public JSONObject updateComponent(JSONObject reqCorrect);

	public JSONObject checkParam(JSONObject reqCorrect);
	
	public JSONObject updateComponentData(JSONObject reqCorrect);
	
	public JSONObject storeCheckInfo(JSONObject reqCorrect)throws Exception;
	
	public JSONObject deleteCheckInfo(JSONObject reqCorrect)throws Exception;
	
	public JSONObject updateCheckInfo(JSONObject reqCorrect)throws Exception;
	
	/**
	 * Returns a bare JSONArray rather than a JSONObject wrapper.
	 */
	public JSONArray getEachComponentInfo(JSONObject reqCorrect);

	/**
	 * Returns nothing, so a failed copy cannot be reported through a result object.
	 */
	public void copyFile(JSONObject reqCorrect);
	
	public JSONObject getChildrenByParentId(JSONObject reqCorrect) ;
	
	public JSONObject getChildrenByTier(JSONObject reqCorrect);
	
	/**
	 * Takes Commons FileUpload items, three path strings, a renameOld flag with oldFileName, and
	 * an int caseBrachId.
	 */
	public JSONObject uploadFile(List<FileItem> items, String saveRootPath,String RootPath,String realPath,boolean renameOld,
			String oldFileName, int caseBrachId);
	
	public JSONObject impComponentuploadFile(List<FileItem> items, JSONObject reqCorrect);
	
	public JSONObject updateComponentGroup(JSONObject reqCorrect, String groupName);
	
	public JSONObject updateImpComponentBaseInfo(JSONObject reqCorrect);
	
	/**
	 * Takes the same request as updateImpComponentBaseInfo plus a list of uploaded FileItem
	 * entries.
	 */
	public JSONObject updateImpComponentBaseInfoAndFile(List<FileItem> items, JSONObject reqCorrect);
	
	public JSONObject deleteComponentGroup(JSONObject reqCorrect, String groupName);
	public JSONObject deleteComponent(JSONObject reqCorrect) ;
	
	public JSONObject addHandLeaf(JSONObject reqCorrect,String strip);
	
	public JSONObject getComByLikeName(JSONObject reqCorrect) ;
	
	public JSONObject addGroup(JSONObject reqCorrect,String strip) ;
	
	public JSONObject addLeaf(JSONObject reqCorrect,String strip);
	
	public JSONObject updateScript(JSONObject reqCorrect);
	
	public JSONObject getComScriptFile(JSONObject reqCorrect);

	public JSONObject toEditScriptByAr(JSONObject reqCorrect) ;
	
	/**
	 * Returns a List of JSONObject for a boxed parentId, which may be null, and an int tier.
	 */
	public List<JSONObject> getAllScriptNameListByParentId(Integer parentId, int tier);
	
	public JSONObject getComList(JSONObject reqCorrect) ;
	
	/**
	 * Takes the same path, renameOld and oldFileName arguments as uploadFile, but takes
	 * java.io.File items instead of FileItem and has no caseBrachId.
	 */
	public JSONObject uploadFile1(List<File> items, String saveRootPath,String RootPath,String realPath,boolean renameOld,
			String oldFileName);
	
	public JSONObject getGroupName(JSONObject reqCorrect) ;
	
	public JSONObject getdataName(JSONObject reqCorrect,Integer dataId);
	
	public JSONObject updateComponentByMr(JSONObject reqCorrect);

	public JSONObject getAllComTypes();

	public JSONObject deleteComTypes(JSONObject reqCorrect);
	
	public JSONObject addOrUpdateComTypes(JSONObject reqCorrect);
	
	public JSONObject addComponentData(JSONObject reqCorrect);
	
	public JSONObject deleteComponentData(JSONObject reqCorrect);
	
	public JSONObject getComAbsViewNodes(final JSONObject requestJson);
	
	/**
	 * Reports the outcome as a boolean instead of a JSONObject.
	 */
	public boolean saveScriptionByViewNode(final JSONObject requestJson);

	/**
	 * 获取所有的对象组件
	 * @param requestJson
	 * @return
	 */
	public JSONObject getObjNodeComponent(JSONObject requestJson) ;
	/**
	 * 对象模式下添加组件节点
	 * @param requestJson
	 * @return
	 */
	public JSONObject saveXmlObjectNode(JSONObject requestJson);
}
