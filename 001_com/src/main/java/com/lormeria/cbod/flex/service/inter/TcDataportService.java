/*
 * Declares the TcDataportService contract. Callers pass a net.sf.json JSONObject and, for most
 * operations, get a JSONObject back. Requests and results are untyped JSON, so the key names are
 * the real interface: caller and implementation must agree on them, and the compiler does not
 * check them. A few operations instead take plain ints, a String id or a String array.
 * loadDBConnInfo returns rows as a List of raw Maps.
 */
package com.lormeria.cbod.flex.service.inter;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface TcDataportService {

	public JSONObject addDataPort(JSONObject userObj);

	/**
	 * Takes two plain ints rather than a JSON request, so both values are passed directly by the
	 * caller; what each one selects is decided by the implementation.
	 */
	public JSONObject isDeleteDataPort(int param, int flag);

	public JSONObject updateDataPort(JSONObject paramJsonObject);

	public JSONObject loadDataPort(JSONObject dpObj);

	public JSONObject addColumnsValue(JSONObject projectObj);

	public JSONObject loadDynamicColumns(JSONObject columnIdsObj);

	public JSONObject importDataPortExcel(JSONObject dataportObj);

	/**
	 * The data port id arrives as a separate String beside the JSON parameters, while
	 * updateDataState takes it as an int, so callers holding one form must convert.
	 */
	public JSONObject configDBConn(JSONObject paramsObj,String dataPortId);

	public JSONObject updateDBConnInfo(JSONObject connObj);

	public JSONObject deleteDBConnInfo(JSONObject connObj);

	public JSONObject loadColumnAndValues(JSONObject userObj,String dataPortId);

	/**
	 * Returns each record as a raw Map, so callers read fields by key and cast the values
	 * themselves.
	 */
	public List<Map> loadDBConnInfo(String dataPortId);
	
	public JSONObject getDataFromDataBase(JSONObject connObj);
	
	public JSONObject createDataIntoDB(JSONObject dpObj);

	public JSONObject paramsBindingCols(JSONObject columnIdsObj);

	public JSONObject updateParamsBindingCols(JSONObject columnIdsObj);

	public JSONObject deleteParamsBindingCols(JSONObject columnsObj);

	public JSONObject loadBindingData(JSONObject dpObj);

	/**
	 * Returns a JSONArray rather than a JSONObject, so callers iterate its elements instead of
	 * reading keys.
	 */
	public JSONArray loadDataByDpId(JSONObject dataPoolIdObj);

	/**
	 * Receives the items as a String array plus a JSONObject, not as a single JSON request like
	 * its neighbours.
	 */
	public JSONObject delDataByCondition(String [] needDelDataArr, JSONObject jsonObject);

	public JSONObject updateDataState(int dataPortId, String dataPortFlag);

	public JSONObject loadAllReq(JSONObject reqObj);

	public JSONObject loadSceneParam(JSONObject pramsObj);

	public JSONObject loadCaseParam(JSONObject paramsObj);
	
	public JSONObject addColumnFromSeq(JSONObject paramsObj);
	
	public JSONObject deleteColumn(JSONObject columnObj);

	public JSONObject deleteUsedData(JSONObject dataObj);

	public JSONObject loadColumnAndValuesForCase(JSONObject jo, String flag);

	public JSONObject useHandData(JSONObject dataObj);

	public JSONObject loadColumns(JSONObject jo);

	public JSONObject paramsBindingColsBat(JSONObject columnIdsObj);
	
	public JSONObject loadDataPoolSql(JSONObject jo);

}
