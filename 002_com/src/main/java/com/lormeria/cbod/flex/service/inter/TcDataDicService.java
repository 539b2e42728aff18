/*
 * Declares data dictionary operations that take their inputs in one JSONObject and give results
 * back as a JSONObject, a JSONArray, a raw List, or nothing at all for the export. Key names are
 * an agreement that the compiler cannot check.
 */
package com.lormeria.cbod.flex.service.inter;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * @Description :数据字典
 */
public interface TcDataDicService {
    
	public JSONArray loadDataDicTree(JSONObject params) throws Exception;
	
	public JSONObject storeDataDic(JSONObject params);
	
	public JSONObject storeDataItems(JSONObject params);
	
	public JSONObject deleteDataItems(JSONObject params);
	
	public JSONObject updateDataItems(JSONObject params);
	
	/**
	 * Returns a raw List, so element types go unchecked and callers must cast each entry they
	 * read.
	 */
	public List getDataItems(JSONObject params);
	
	public JSONObject importDataItems(JSONObject params, String fileName, int importNum);
	
	/**
	 * Returns void and may throw any checked exception, so a caller learns of failure only through
	 * that exception.
	 */
	public void exportDataItems(JSONObject params, String destPath) throws Exception;
	
	public JSONArray returnDictModelByName(JSONObject params);
	
	public JSONArray loadDataItemsList(JSONObject params);
	
	public JSONArray queryItemsValue(JSONObject params) throws Exception;
	
	public JSONObject delDataDicInfo(JSONObject params);
	
	public JSONObject delDataDicGroup(JSONObject params);
	
	public JSONObject updateDataDic(JSONObject params);
	
	public JSONObject getDataDictByName(JSONObject params);

	public JSONObject deleteDictById(JSONObject params);
}
