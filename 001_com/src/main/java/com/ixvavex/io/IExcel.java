/*
 * Declares the Excel import and export operations, exchanging sheet contents as net.sf.json
 * objects located by file path; IOHandlerFactory hands out the implementation.
 */
package com.ixvavex.io;

import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 导入excel文件成为一个以json数据格式封装的map; 将map转化为json和文件样式写到指定excel文件中
 */
public interface IExcel {

	public void writeTestObjToExcel(JSONObject map, String filePath)
			throws Exception;

	public JSONObject readTestObjFromExcel(String filePath) throws Exception;
    
	public JSONObject deleteTestObj(String filePath) throws Exception;
	
	/**
	 * Unlike the other writers this takes a raw Map rather than a JSONObject.
	 */
	public void writeCaseObjToExcel(Map map, String filePath) throws Exception;

	public void writeComObjToExcel(JSONObject comObj, String filePath)
			throws Exception;

	public JSONObject readComObjFromExcel(String filePath) throws Exception;

	public void writeDictObjToExcel(JSONObject comObj, String filePath)
			throws Exception;

	public JSONObject readDictObjFromExcel(String filePath) throws Exception;
	
	/**
	 * Neither this nor getAllReq declares a checked exception.
	 */
	public JSONArray getAllZJ(String filePath);
	
	public JSONArray getAllReq(String filePath);
}
