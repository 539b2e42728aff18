/*
 * Declares data port operations that mostly take a JSONObject of parameters and return a
 * JSONObject; a few take plain ids, strings, an id array or a destination path instead. None
 * declares a checked exception, so an implementation can report failure only inside the returned
 * JSON or by throwing an unchecked exception.
 */
package com.lormeria.cbod.flex.service.inter;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * @Description :数据仓库
 */
public interface TcDataportService {
	
	public JSONObject addDataPort(JSONObject params);
	
	/**
	 * Takes both ids as primitive ints, so neither can be null.
	 */
	public JSONObject isDeleteDataPort(int epsId,int DataId);
	
	public JSONObject updateDataPort(JSONObject params);
	
	public JSONObject loadDataPort(JSONObject params);
	
	public JSONObject removeDataport(JSONObject params);
	
	public JSONObject caseBingdingDP(JSONObject params);
	
	public JSONArray returnDataPortByName(String dataPortStr, String dataPortType);
	
	public JSONObject addColumnsValue(JSONObject params);
	
	public JSONObject loadDynamicColumns(JSONObject params);
	
	public JSONObject importDataPortExcel(JSONObject params);
	
	public JSONObject configDBConn(JSONObject params, String destPath);
	
	public JSONObject updateDBConnInfo(JSONObject params);
	
	public JSONObject deleteDBConnInfo(JSONObject params);
	
	public JSONObject loadColumnAndValues(JSONObject params, String destPath);
	
	/**
	 * Returns raw Maps, so callers must cast every value they read; the project id arrives as a
	 * String here, not inside a JSONObject.
	 */
	public List<Map> loadDBConnInfo(String projectId);
	
	public JSONObject getDataFromDataBase(JSONObject params);
	
	public JSONObject createDataIntoDB(JSONObject params);
	
	public JSONObject paramsBindingCols(JSONObject params);
	
	public JSONObject updateParamsBindingCols(JSONObject params);
	
	public JSONObject deleteParamsBindingCols(JSONObject params);
	
	public JSONObject loadBindingData(JSONObject params);
	
	public JSONArray loadDataByDpId(JSONObject params);

	/**
	 * Takes the ids as a String array beside the parameter object rather than inside it.
	 */
	public JSONObject delDataByCondition(String[] ids,JSONObject params);
	
	public JSONObject updateDataState(int id,String state);
	
	public JSONObject loadAllReq(JSONObject params);
	
	public JSONObject loadSceneParam(JSONObject params);
	
	public JSONObject loadCaseParam(JSONObject params);
	
	public JSONObject addColumnFromSeq(JSONObject params);
	
	public JSONObject deleteColumn(JSONObject params);
	
	public JSONObject deleteUsedData(JSONObject params);

	public JSONObject loadColumnAndValuesForCase(JSONObject params, String destPath);

	public JSONObject useHandData(JSONObject params);
	
	public JSONObject loadColumns(JSONObject params);
	
	public JSONObject paramsBindingColsBat(JSONObject params);
}
