/*
 * Backs data pool screens: it imports spreadsheet rows into a pool's columns and values, stores
 * and tests database connection records, binds test case parameters to pool columns, and turns DAO
 * results into JSON for the client. Public methods read their inputs from a JSONObject request,
 * call one of the three DAOs held in fields, and usually answer with a JSONObject carrying a
 * boolean "flag" plus an "info" or "errorInfo" code. Exceptions are mostly caught and logged, so
 * callers see failure through the flag rather than a throw. Spreadsheet import runs
 * importDataPortExcel, then getCellValue, then the DAO write; the uploaded file is deleted once it
 * has been read.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.DBConnModel;
import com.ralrivo.tc.model.DataPortBindingModel;
import com.ralrivo.tc.model.DataPortModel;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.DataPortColumn;
import com.ixvavex.manualtest.dao.module.DataPortValue;
import com.ixvavex.manualtest.dao.module.ReqScene;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.dao.inter.IDataPortExtDao;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactroy;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcDataportDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.service.inter.TcDataportService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Holds no per-request state; the three DAO fields are fetched from singleton factories when the
 * service is constructed and are shared by every call.
 */
public class TcDataportServiceImpl implements TcDataportService {

	/**
	 * Connection records, connection tests, ad hoc SQL against a stored connection, and a few
	 * binding lookups go through this DAO.
	 */
	private IDataPortExtDao iDpExtDao = DAOFactroy.getInstance()
			.getDataPortExtDao();
	/**
	 * Used only by loadAllReq to list the child requirements of a node.
	 */
	private ITcRequirementDAO tcReqDao = FlexDAOFactory.getInstance()
			.getTcRequirementDAO();
	/**
	 * Main DAO for pools, their columns and values, parameter bindings and case usage of pool
	 * rows.
	 */
	private ITcDataportDAO daportDAO = FlexDAOFactory.getInstance()
			.getTcDataportDAO();

	Logger logger = Logger.getLogger(TcDataportServiceImpl.class);

	/**
	 * Reports flag false if the DAO throws for any reason; the exception is neither logged nor
	 * passed on.
	 */
	public JSONObject isDeleteDataPort(int dpId, int projectId) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);

		try {
			daportDAO.deleteDataPortById(dpId, projectId);
		} catch (Exception e) {
			returnJson.put("flag", false);
		}

		return returnJson;
	}

	/**
	 * Type 2 replaces the pool: its stored rows are deleted and the sheet's header row is created
	 * as new columns. Any other type appends rows to a pool that already has columns, matching
	 * sheet headers to column names by exact text and dropping sheet columns that match none. A
	 * pool with no columns is treated like type 2 for headers, but without the delete.
	 */
	public JSONObject importDataPortExcel(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try {
			String realFilePath = param.getString("realFilePath");
			int type = param.getInt("type");
			int dpId = param.getInt("dpId");
			int projectId = param.getInt("projectId");
			
			List<DataPortColumn> columnList = daportDAO.getDataPortColumn(dpId, projectId);
			List<List<DataPortValue>> valueList = null;
			boolean flag = false;
			// Passing a null column list makes getCellValue return the header row as the first
			// entry, so new columns can be created from it below.
			if (columnList == null || type == 2) {
				flag = true;
				valueList = getCellValue(realFilePath, null);
			} else {
				valueList = getCellValue(realFilePath, columnList);
			}

			// In matching mode the header row yields no entry, so an empty result here means the
			// sheet has no data rows at all.
			if (valueList == null || valueList.size() == 0) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "file_no_data");
				return returnJson;
			} else if (type == 2) {
				// Old pool content is removed only after the file has parsed and shown data, so a
				// bad file leaves the existing pool untouched.
				daportDAO.deleteDataPortInfoById(dpId, projectId);
				flag = true;
			}
			// 重新添加表头
			if (flag) {
				// The header row is taken off the list so that what remains is data only; keyMap
				// maps each sheet position (1-based) to the sequence the DAO gives the new column.
				// Example: headers at positions 1 and 2 get sequences 7 and 8, so a data cell with
				// seq 2 is rewritten to 8.
				List<DataPortValue> columnValue = valueList.remove(0);
				Map<Integer, Integer> keyMap = new HashMap<Integer, Integer>(columnValue.size());
				if (columnValue != null && columnValue.size() > 0) {
					for (DataPortValue column : columnValue) {
						keyMap.put(column.getColumnSeq(), daportDAO.addColumnFromSeq(projectId, dpId, column.getValue()));
					}
				}
				
				// Every data cell's file position is swapped for the database sequence before the
				// values are written.
				for (int i = 0; i < valueList.size(); i++) {
					columnValue = valueList.get(i);
					for (DataPortValue dpv : columnValue) {
						dpv.setColumnSeq(keyMap.get(dpv.getColumnSeq()));
					}
				}
			}

			// 添加表内容.
			daportDAO.addTcDatportValue(dpId, projectId, valueList);
		} catch (Exception e) {
			// Every failure, the duplicate-header error from getCellValue included, reaches the
			// client as "import_file_error"; the exception text goes only to the log.
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "import_file_error");
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return returnJson;
	}

	private void importDaportData(int dpId, int projectId, List<List<DataPortValue>> dataList) throws SQLException {
	}

	// 1.取得excel文件中每一行的值
	// 2.比較文件内容與數據庫中的表
	private List<List<DataPortValue>> getCellValue(String filePath, List<DataPortColumn> columnList) throws Exception {
		List<List<DataPortValue>> list = new ArrayList<List<DataPortValue>>();
		File file = null;
		FileInputStream is = null;
		try {
			file = new File(filePath);
			is = new FileInputStream(file);

			Workbook wb = null;
			// The check is a case-sensitive suffix test: a name ending in "xlsx" is opened as
			// OOXML, and every other name is read as the older binary .xls format.
			if (file.getName().endsWith("xlsx")) {
				wb = new XSSFWorkbook(is);
			} else {
				wb = new HSSFWorkbook(is);
			}

			// Only sheet index 0 is read; any other sheets in the workbook are ignored.
			Sheet childSheet = wb.getSheetAt(0);

			// 取得某張工作表(sheet)最後一列的列號
			int rowNum = childSheet.getLastRowNum();

			Row row = null;
			int cellNum = 0;
			Map<Integer, Integer> keyMap = null;
			Map<String, String> nameMap = null;
			// getLastRowNum returns the zero-based index of the last row, so the loop runs up to
			// and including it.
			for (int j = 0; j <= rowNum; j++) {
				row = childSheet.getRow(j);
				// Missing rows are skipped. If the header row itself is missing, cellNum stays 0
				// and every later row yields no values, so the result is empty.
				if (row == null) {
					continue;
				}

				// getLastCellNum is one past the last header cell index, so a header in cells A to
				// C gives 3 and positions 0 to 2. Data cells to the right of the header are never
				// read.
				if (j == 0) {
					// 取得表頭行的最後一格編號，作為每列的格數
					cellNum = row.getLastCellNum();
					if (columnList != null) {
						keyMap = new HashMap<Integer, Integer>(cellNum);
					} else {
						nameMap = new HashMap<String, String>(cellNum);
					}
				}

				List<DataPortValue> valueList = new ArrayList<DataPortValue>();
				// 由第一行開始一行一行取出
				for (int k = 0; k < cellNum; k++) {
					if (j == 0) {
						// Blank header cells are skipped, so their positions never get a key or a
						// column.
						if (row.getCell(k) == null || StringUtil.isEmpty(row.getCell(k).toString())) {
							continue;
						}

						String cellValue = StringUtil.checkIsNullReturnDefault(row.getCell(k).toString(), "");
						if (columnList != null) {
							// The comparison is exact and case-sensitive, and the first column
							// with that name wins; a header that matches no column drops that
							// whole sheet column from the import.
							for (DataPortColumn dpc : columnList) {
								if (cellValue.equals(dpc.getColumnName())) {
									keyMap.put(k, dpc.getColumnSeq());
									break;
								}
							}
						} else {
							DataPortValue dpv = new DataPortValue();
							// Names are cut to 30 characters before the repeat check, so two
							// headers that share their first 30 characters count as duplicates and
							// abort the import.
							if (cellValue.length() > 30) {
								dpv.setValue(cellValue.substring(0, 30));
							} else {
								dpv.setValue(cellValue);
							}

							if (nameMap.containsKey(dpv.getValue())) {
								throw new Exception("列名：'" + dpv.getValue() + "' 存在重复！");
							}

							nameMap.put(dpv.getValue(), "-1");
							// k+1 is the 1-based sheet position; importDataPortExcel later
							// replaces it with the sequence of the column it creates.
							dpv.setColumnSeq(k + 1);
							valueList.add(dpv);
						}
					} else {
						// columnList == null || keyMap.contains(k)
						if ((columnList == null || keyMap.containsKey(k)) == false) {
							continue;
						}

						String cellValue = "";
						// A null or empty cell still produces an entry with value "", so each kept
						// row has one value per kept position.
						if (row.getCell(k) != null && !StringUtil.checkIsNull(row.getCell(k).toString())) {
							// Numeric cells are switched to string type so a whole number such as
							// 12 reads as "12", not the "12.0" that toString gives for a numeric
							// cell.
							if (row.getCell(k).getCellType() == Cell.CELL_TYPE_NUMERIC) {
								row.getCell(k).setCellType(Cell.CELL_TYPE_STRING);
							}

							cellValue = StringUtil.checkIsNullReturnDefault(row.getCell(k).toString(), "");
						}

						DataPortValue dpv = new DataPortValue();
						dpv.setValue(cellValue);

						// keyMap exists only in matching mode, where the database sequence is
						// known right away; otherwise the sheet position is stored and mapped
						// later.
						if (keyMap != null) {
							dpv.setColumnSeq(keyMap.get(k));
						} else {
							dpv.setColumnSeq(k + 1);
						}

						valueList.add(dpv);
					}
				}

				// This also drops the header row in matching mode, because no values were added to
				// it.
				if (valueList.size() > 0) {
					list.add(valueList);
				}
			}

			return list;
		} catch (Exception e) {
			// The exception is logged here and thrown again so importDataPortExcel can report it.
			logger.error(e.getMessage());
			throw e;
		} finally {
			// The stream is closed on every path, whether parsing worked or threw.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					logger.error(e.getMessage());
					return null;
				}
			}

			// The uploaded file is removed after every attempt, successful or not, so the same
			// path cannot be read a second time.
			if (file != null) {
				file.delete();
			}
		}
	}

	/**
	 * Type 1 saves a new connection after checking that its name is unused in the project, passing
	 * 0 where updateDBConnInfo passes the record's own id. Any other type only tries the
	 * connection. "info" is one of isExist, success (with the new "id"), failure, testSuccess or
	 * testFail.
	 */
	public JSONObject configDBConn(JSONObject connInfo, String projectId) {
		DBConnModel connModel = new DBConnModel();
		String message = "failure";
		boolean flag = false;
		JSONObject obj = new JSONObject();
		try {
			connModel.setUsername(connInfo.getString("userName"));
			connModel.setPassword(connInfo.getString("password"));
			connModel.setConnURL(connInfo.getString("url"));
			connModel.setConnDriver(connInfo.getString("driver"));
			connModel.setConnName(connInfo.getString("connName"));
			// A "type" value that is not a number throws, which leaves flag false and info
			// "failure".
			if (Integer.valueOf(connInfo.getString("type")) == 1) {
				boolean isExist = iDpExtDao.isExistConnName(connInfo.getString("connName"), 0, projectId);
				if(isExist){
					message = "isExist";
				}else{
					JSONObject rs = iDpExtDao.configDBConn(connModel, projectId);
					if (rs.getBoolean("flag")) {
						message = "success";
						obj.put("id", rs.getString("id"));
					}
				}
			} else {
				message = testConfigDBConn(connModel);
			}
			// flag shows only that no exception occurred; whether anything was saved is given by
			// "info".
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		obj.put("info", message);
		obj.put("flag",flag);
		return obj;
	}

	/**
	 * Any exception during the test is swallowed and reported as "testFail", the same as a
	 * connection that could not be opened.
	 */
	private String testConfigDBConn(DBConnModel connModel) {
		String message = "testFail";
		try {
			boolean isConn = iDpExtDao.testConfigDBConn(connModel);
			if (isConn) {
				message = "testSuccess";
			}
		} catch (Exception e) {
		}
		return message;
	}

	/**
	 * "ids" is a comma-separated list. Without "fromAtf" each id is deleted directly. With it,
	 * nothing is deleted if dataPortUsed reports the list as in use. "info" turns to success as
	 * soon as one delete returns true. A non-numeric id throws partway through, leaving earlier
	 * deletes in place and flag false.
	 */
	public JSONObject deleteDBConnInfo(JSONObject paramObj) {
		String message = "failure";
		boolean flag = false;
		JSONObject obj = new JSONObject();
		try {
			String[] ids = paramObj.getString("ids").split(",");
			// Only the presence of the key matters, not its value; json-lib returns null from get
			// for a missing key.
			if (paramObj.get("fromAtf") == null) {// 不是在数据池页面删除
				for (int i = 0; i < ids.length; i++) {
					boolean isDel = iDpExtDao.deleteDBConnInfo(Integer.valueOf(ids[i]),paramObj.getString("projectId"));
					if (isDel) {
						message = "success";
					}
				}
			} else {// 数据池删除,如果已经被数据池使用不执行删除操作.
				if (daportDAO.dataPortUsed(ids, paramObj.getString("projectId"))) {
					message = "isUsed";
				} else {
					for (int i = 0; i < ids.length; i++) {
						boolean isDel = iDpExtDao.deleteDBConnInfo(Integer.valueOf(ids[i]),paramObj.getString("projectId"));
						if (isDel) {
							message = "success";
						}
					}
				}
			}
			flag = true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		obj.put("info", message);
		obj.put("flag", flag);
		return obj;
	}

	/**
	 * Applies the same name-uniqueness check as creation, but passes the record's id to the check.
	 * With "fromAtf" present, a connection that pools are using is rejected before the check. The
	 * response has only "info" and no flag, and any exception leaves it "failure".
	 */
	public JSONObject updateDBConnInfo(JSONObject connInfo) {
		DBConnModel connModel = new DBConnModel();
		String message = "failure";
		JSONObject obj = new JSONObject();
		try {
			connModel.setUsername(connInfo.getString("userName"));
			connModel.setPassword(connInfo.getString("password"));
			connModel.setConnURL(connInfo.getString("url"));
			connModel.setConnDriver(connInfo.getString("driver"));
			connModel.setConnName(connInfo.getString("connName"));
			connModel.setConn_Id(connInfo.getInt("id"));
			if (connInfo.get("fromAtf") != null){
				String[] ids = {connInfo.getString("id")};
				if(daportDAO.dataPortUsed(ids, connInfo.getString("projectId"))){
					message = "isUsed";
				}else{
					boolean isExist = iDpExtDao.isExistConnName(connInfo.getString("connName"), connInfo.getInt("id"),connInfo.getString("projectId"));
					if (isExist) {
						message = "isExist";
					} else {
						boolean isSuccess = iDpExtDao.updateDBConnInfo(connModel,connInfo.getString("projectId"));
						if (isSuccess) {
							message = "success";
						}
					}
				}
			}else{
				boolean isExist = iDpExtDao.isExistConnName(connInfo.getString("connName"), connInfo.getInt("id"),connInfo.getString("projectId"));
				if (isExist) {
					message = "isExist";
				} else {
					boolean isSuccess = iDpExtDao.updateDBConnInfo(connModel,connInfo.getString("projectId"));
					if (isSuccess) {
						message = "success";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		obj.put("info", message);
		return obj;
	}

	/**
	 * Runs with no try block, so DAO exceptions reach the caller. Each record becomes an object
	 * with the listed keys, the stored password included.
	 */
	public JSONArray loadDBConnInfo(String projectId) {
		JSONArray connList = new JSONArray();
		List<DBConnModel> list = iDpExtDao.loadDBConnInfo(projectId);
		for (int i = 0; i < list.size(); i++) {
			JSONObject map = new JSONObject();
			map.put("connId", list.get(i).getConn_Id());
			map.put("conn_name", list.get(i).getConnName());
			map.put("username", list.get(i).getUsername());
			map.put("password", list.get(i).getPassword());
			map.put("url", list.get(i).getConnURL());
			map.put("driver", list.get(i).getConnDriver());
			connList.add(map);
		}
		return connList;
	}

	/**
	 * The connection lookup happens before the try, so its failures reach the caller. Only
	 * SQLException is caught and logged at info level. flag is true whenever the SQL ran, even if
	 * createDataIntoDB returned false.
	 */
	public JSONObject createDataIntoDB(JSONObject paramObj) {
		JSONObject returnJSON = new JSONObject();
		String info = "failure";
		boolean flag = false;
		DBConnModel db = iDpExtDao.queryDBConnById(paramObj.getInt("connId"),paramObj.getString("projectId"));
		try {
			boolean isCreate = iDpExtDao.createDataIntoDB(paramObj.getString("sqlStr"), db);
			if (isCreate) {
				info = "success";
			}
			flag = true;
		} catch (SQLException e) {
			logger.info(e.getMessage());
		}
		returnJSON.put("flag", flag);
		returnJSON.put("info", info);
		return returnJSON;
	}

	/**
	 * "headers" is split on commas and passed to the DAO as the names for the result columns. On
	 * failure, "info" holds the exception message and "jsonArr" stays null.
	 */
	public JSONObject getDataFromDataBase(JSONObject paramObj) {
		JSONObject returnJSON = new JSONObject();
		boolean flag = false;
		StringBuffer sqlstr = new StringBuffer();
		StringBuffer headerText = new StringBuffer();
		DBConnModel db = iDpExtDao.queryDBConnById(paramObj.getInt("connId"),paramObj.getString("projectId"));
		String[] array = paramObj.getString("headers").split(",");
		JSONArray list = null;
		String info = "success";
		try {
			list = iDpExtDao.getDataFromDataBase(db, paramObj.getString("sqlStr"), array);
			flag = true;
		} catch (Exception e) {
			info = e.getMessage();
		}
		returnJSON.put("jsonArr", list);
		returnJSON.put("info", info);
		returnJSON.put("flag", flag);
		return returnJSON;
	}

	/**
	 * The DAO returns true when an identical binding already exists and it saved nothing; that
	 * case becomes errorInfo "param_exist".
	 */
	public JSONObject paramsBindingCols(JSONObject paramObj) {
		JSONObject returnJson = new JSONObject(); 
		returnJson.put("flag", true);
		try {
			int projectId = paramObj.getInt("projectId");
			DataPortBindingModel dbm = new DataPortBindingModel();
			dbm.setProjectId(projectId);
			dbm.setFk_id(paramObj.getInt("fkId"));
			dbm.setParamsName(paramObj.getString("paramName"));
			dbm.setColsName(paramObj.getString("colName"));
			dbm.setReqName(paramObj.getString("groupName"));
			dbm.setSceneName(paramObj.getString("name"));
			dbm.setChecks(paramObj.getInt("chckType"));
			dbm.setDesc(paramObj.getString("desc"));
			dbm.setDpId(paramObj.getInt("dpId"));
			dbm.setType(paramObj.getInt("type"));
			dbm.setBindingDate(StringUtil.getNow1());
			dbm.setUserName(paramObj.getString("userName"));
			
			boolean isExist = daportDAO.paramsBindingCols(dbm, projectId);
			if(isExist){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "param_exist");
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "add_fail");
		}
		return returnJson;
	}
	
	/**
	 * Every entry in "detail" is matched by dataName to the case list that
	 * queryCaseIdBySceneIdAndDataName returns. Each String[] holds a case id and a name, and one
	 * binding is made per case. For example, {"15","login"} gives case id 15 and scene name
	 * "login_15". If a dataName is absent from the map the loop throws, nothing is saved, and the
	 * response is "add_fail".
	 */
	public JSONObject paramsBindingColsBat(JSONObject paramObj) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);

		try {
			int projectId = paramObj.getInt("projectId");
			int sceneId = paramObj.getInt("fk_scene_id");
			String userName = paramObj.getString("userName");
			String udbName = paramObj.getString("udbName");
			JSONArray dataPortList = paramObj.getJSONArray("detail");
			List<DataPortBindingModel> dpbMList = new ArrayList<DataPortBindingModel>();
			DataPortBindingModel dbm = null;

			Map<String, List<String[]>> dataMap = daportDAO.queryCaseIdBySceneIdAndDataName(sceneId,udbName, projectId);
			
			for (Object object : dataPortList) {
				JSONObject param = JSONObject.fromObject(object);
				String dataName = param.getString("dataName");
				List<String[]> keysList = dataMap.get(dataName);
				for (String[] strings : keysList) {
					dbm = new DataPortBindingModel();
					dbm.setProjectId(projectId);
					dbm.setFk_id(Integer.parseInt(strings[0]));// 用例ID
					dbm.setParamsName(param.getString("paramName"));
					dbm.setColsName(param.getString("colName"));
					dbm.setSceneName(strings[1] + "_" + strings[0]);
					dbm.setChecks(0);
					dbm.setDesc("");
					dbm.setDpId(param.getInt("dpId"));
					dbm.setType(0);
					dbm.setBindingDate(StringUtil.getNow1());
					dbm.setUserName(userName);
					dpbMList.add(dbm);// 批量保存参数信息
				}
			}
			daportDAO.paramsBindingColsBat(dpbMList, projectId, dataMap);
			return returnJson;
		} catch (Exception e) {
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "add_fail");
		}
		return returnJson;
	}

	private JSONObject saveParamsBinding(String params, DataPortBindingModel dbm, String projectId) throws Exception {
		String message = "";
		JSONObject resultObj = new JSONObject();
		if (params.indexOf(",") == -1) {
			params += ",";
		}
		String[] param = params.split(",");
		for (int i = 0; i < param.length; i++) {
			if (!StringUtil.checkIsNull(param[i])) {
				dbm.setParamsName(param[i]);
				boolean isExtist = iDpExtDao.isExistBinding(dbm);
				if (isExtist) {
					resultObj.put("info", "isExtist");// 已经有绑定的参数
					if (message.length() == 0) {
						message = param[i];
					} else {
						if (i > 0 && (i % 2) == 0) {
							message += "," + "<br/>" + param[i];
						} else {
							message += "," + param[i];
						}
					}
				} else {
					iDpExtDao.paramsBindingCols(dbm, projectId);
					resultObj.put("info", "success");
				}
			}
		}
		resultObj.put("params", message);
		return resultObj;
	}

	/**
	 * Locates the binding by "id" and changes only its column, check type, description, date and
	 * user. Note that the user key read here is "username" in lower case.
	 */
	public JSONObject updateParamsBindingCols(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId = jsonParam.getInt("projectId");
			DataPortBindingModel dbm = new DataPortBindingModel();
			dbm.setColsName(jsonParam.getString("colName"));
			dbm.setChecks(jsonParam.getInt("chckType"));
			dbm.setDesc(jsonParam.getString("desc"));
			dbm.setBindingId(jsonParam.getInt("id"));
			dbm.setBindingDate(StringUtil.getNow1());
			dbm.setUserName(jsonParam.getString("username"));
			
			daportDAO.updateParamsBindingCols(dbm, projectId);
		} catch (Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return returnJson;
	}

	private String updateParamsBinding(DataPortBindingModel dbm, String projectId) {
		String info = "failure";
		try {
			boolean isExtist = iDpExtDao.isExistBinding(dbm);
			if (isExtist) {
				iDpExtDao.updateParamsBindingCols(dbm);
			} else {
				iDpExtDao.paramsBindingCols(dbm, projectId);
			}
			info = "success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * All ids are parsed before the DAO is called, so one non-numeric id means nothing is deleted
	 * and flag is false.
	 */
	public JSONObject deleteParamsBindingCols(JSONObject paramObj) {

		JSONObject obj = new JSONObject();
		obj.put("flag", true);

		try {
			Integer projectId = paramObj.getInt("projectId");
			String[] ids = paramObj.getString("ids").split(",");
			List<Integer> list = new ArrayList<Integer>(ids.length);
			for (int i = 0; i < ids.length; i++) {
				list.add(Integer.parseInt(ids[i]));
			}
			daportDAO.deleteParamsBindingCols(list, projectId);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			obj.put("flag", false);
		}

		return obj;
	}

	/**
	 * The DAO's rows are put under "returnInfo" unchanged, as maps of column name to value.
	 */
	public JSONObject loadBindingData(JSONObject jsonParam) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int dpId = jsonParam.getInt("dpId");
			int projectId = jsonParam.getInt("projectId");

			List<Map<String, Object>> list = daportDAO.loadBindingData(dpId, projectId);
			returnJson.put("returnInfo", list);
		} catch (Exception e) {
			logger.error(e.getMessage());
			returnJson.put("flag", false);
		}

		return returnJson;
	}

	/**
	 * Passes the request straight to the DAO, with no flag and no exception handling.
	 */
	public JSONArray loadDataByDpId(JSONObject jsonparam) {
		return iDpExtDao.loadDataByDpId(jsonparam);
	}

	/**
	 * arrays[0] lists column names separated by commas, arrays[1] goes to the DAO as the condition
	 * value, and arrays[2] is the pool id. For each column whose delete succeeds, it loads every
	 * binding of that pool and deletes bindings by each row's cols_name. A single failed column
	 * makes the whole result "failure". jsonParam gets a "dpId" written into it.
	 */
	public JSONObject delDataByCondition(String[] arrays, JSONObject jsonParam) {
		String message = "success";
		JSONObject obj = new JSONObject();
		String[] colsArr = arrays[0].split(",");
		for(int i=0;i<colsArr.length;i++){
			try {
				boolean isDel = iDpExtDao.delDataByCondition(colsArr[i], arrays[1], Integer.valueOf(arrays[2]), jsonParam.getInt("projectId"));
				if (isDel) {// 删除成功
					// 删除用例使用该数据池该条数据所绑定的参数
					jsonParam.put("dpId", Integer.valueOf(arrays[2]));
					List<Map> list = iDpExtDao.loadBindingData(jsonParam);
					for (int n = 0; n < list.size(); n++) {
						Object colsName = list.get(n).get("cols_name");
						iDpExtDao.deleteParamsBindingCols(0, colsName.toString(), jsonParam.getInt("projectId"));
					}
				}else{
					message = "failure";
				}
			} catch (SQLException e) {
				message = "failure";
			}	
		}
		obj.put("info", message);
		return obj;
	}

	/**
	 * A projectId that is not numeric fails inside the try and is reported as "failure".
	 */
	public JSONObject updateDataState(int rowflag, String projectId) {
		String message = "success";
		JSONObject obj = new JSONObject();
		try {
			iDpExtDao.updateDataState(rowflag, Integer.valueOf(projectId));
		} catch (Exception e) {
			message = "failure";
		}
		obj.put("info", message);
		return obj;
	}

	/**
	 * Gives the direct child requirements of parentId at level 0 and its scenes at level 1, so the
	 * client can build one tree level. An empty list produces a null array for that key.
	 */
	public JSONObject loadAllReq(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);

		try {
			int projectId = param.getInt("projectId");
			int parentId = param.getInt("parentId");
			Vector<Requirement> vc = tcReqDao.getRequirementByPrentId(parentId, "", projectId);
			returnJson.put("reqArr", getGenerateReqArr(vc));

			List<ReqScene> sceneList = daportDAO.getSceneByReqId(projectId, parentId);
			returnJson.put("sceneArr", getGenerateSceneArr(sceneList));
		} catch (Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}

		return returnJson;
	}

	/**
	 * Returns null, not an empty array, when there are no requirements, so the client must handle
	 * a missing "reqArr".
	 */
	private JSONArray getGenerateReqArr(Vector<Requirement> vc) throws Exception {
		JSONArray jsonArr = null;
		if (vc == null || vc.size() == 0) {
			return jsonArr;
		}

		jsonArr = new JSONArray();
		for (Requirement req : vc) {
			JSONObject json = new JSONObject();
			json.put("id", req.getRqid());
			json.put("label", req.getName());
			json.put("level", 0);
			jsonArr.add(json);
		}

		return jsonArr;
	}

	/**
	 * Does the same as getGenerateReqArr but for scenes at level 1, taking the id from pkId.
	 */
	private JSONArray getGenerateSceneArr(List<ReqScene> vc) throws Exception {
		JSONArray jsonArr = null;
		if (vc == null || vc.size() == 0) {
			return jsonArr;
		}

		jsonArr = new JSONArray();
		for (ReqScene scene : vc) {
			JSONObject json = new JSONObject();
			json.put("id", scene.getPkId());
			json.put("label", scene.getName());
			json.put("level", 1);
			jsonArr.add(json);
		}

		return jsonArr;
	}

	public static void main(String[] args) {
		JSONArray jsonArr = new JSONArray();
		JSONArray jsonArr1 = new JSONArray();

		JSONObject json = new JSONObject();
		json.put("value", 1);
		jsonArr1.add(json);
		json = new JSONObject();
		json.put("value", 2);
		jsonArr1.add(json);
		json = new JSONObject();
		json.put("value", 3);
		jsonArr1.add(json);
		jsonArr.add(jsonArr1);

		System.out.println(jsonArr.toString());
	}

	/**
	 * Asks getIOArg for a scene's arguments (scene id, no table name, last argument 1), while
	 * loadCaseParam asks by table name with scene 0 and last argument 0.
	 */
	public JSONObject loadSceneParam(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int sceneId = param.getInt("fk_scene_Id");
			int projectId = param.getInt("projectId");
			int type = param.getInt("type");
			List<Argument> argList = daportDAO.getIOArg(projectId, sceneId, null, type, 1);
			returnJson.put("paramList", returnParamArr(argList));
		} catch (Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}

		return returnJson;
	}

	public JSONObject loadCaseParam(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String tableName = param.getString("tableName");
			int type = param.getInt("type");
			int projectId = param.getInt("projectId");
			List<Argument> argList = daportDAO.getIOArg(projectId, 0, tableName, type, 0);
			returnJson.put("paramList", returnParamArr(argList));
		} catch (Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}

		return returnJson;
	}

	/**
	 * Returns only the argument names, in DAO order, and null for an empty or null list.
	 */
	private JSONArray returnParamArr(List<Argument> argList) {
		JSONArray jsonArr = null;
		if (argList == null || argList.size() <= 0) {
			return jsonArr;
		}

		jsonArr = new JSONArray();
		for (Argument arg : argList) {
			jsonArr.add(arg.getName());
		}

		return jsonArr;
	}

	/**
	 * The private overload's result replaces the object built here, so on success the response is
	 * whatever that method put in.
	 */
	public JSONObject loadColumnAndValues(JSONObject param, String lang) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);

		try {
			int dpId = param.getInt("dpId");
			int projectId = param.getInt("projectId");
			int isUsed = param.getInt("isUsed");
			returnJson = loadColumnAndValues(dpId, isUsed, projectId, lang);
		} catch (Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}

		return returnJson;
	}

	/**
	 * dpId and projectId are read outside the try, so a missing key throws to the caller. Only
	 * SQLException is caught, and a null column list gives an empty array.
	 */
	public JSONObject loadColumns(JSONObject param) {
		int dpId = param.getInt("dpId");
		int projectId = param.getInt("projectId");

		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);

		try {
			List<DataPortColumn> list = daportDAO.getDataPortColumn(dpId, projectId);
			JSONArray jsonArr = new JSONArray();
			if (list != null) {
				for (DataPortColumn dpc : list) {
					JSONObject json = new JSONObject();
					json.put("columName", dpc.getColumnName());
					json.put("columnSeq", dpc.getColumnSeq());
					jsonArr.add(json);
				}
			}
			returnJson.put("returnList", jsonArr);
		} catch (SQLException e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		}

		return returnJson;
	}

	/**
	 * When the pool has no column list, the result holds only flag true, with no "head" and no
	 * "value".
	 */
	private JSONObject loadColumnAndValues(int dpId, int useType, int projectId, String lang) throws SQLException {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);

		List<DataPortColumn> list = daportDAO.getDataPortColumn(dpId, projectId);
		JSONArray jsonArr = null;
		if (list != null) {
			jsonArr = new JSONArray();
			for (DataPortColumn dpc : list) {
				JSONObject json = new JSONObject();
				json.put("columName", dpc.getColumnName());
				json.put("columnSeq", dpc.getColumnSeq());
				jsonArr.add(json);
			}

			returnJson.put("head", jsonArr);
			JSONArray valueArr = getDataPortValueArr(list, useType, dpId, projectId, lang);
			if (valueArr != null) {
				returnJson.put("value", valueArr);
			}
		}

		return returnJson;
	}

	/**
	 * Each DAO row holds the column values in the same order as list, followed by the row's pkId
	 * and then a used marker. Example: 3 columns give rows of 5 entries, so len is 4; entries 0 to
	 * 2 are keyed by column sequence, entry 3 is pkId, and entry 4 becomes the localized "used" or
	 * "not used" text. The row width is taken from the first row.
	 */
	private JSONArray getDataPortValueArr(List<DataPortColumn> list, Integer useType, int dpId, int projectId, String lang) throws SQLException {
		List<List<String>> DataValueList = daportDAO.getDataPortValue(useType, dpId, projectId, list);
		JSONArray valueArr = null;
		String value = null;
		String value1 = null;
		if (DataValueList != null) {
			valueArr = new JSONArray();
			int len = DataValueList.get(0).size() - 1;
			for (List<String> valueList : DataValueList) {
				JSONObject json = new JSONObject();
				for (int i = 0; i < valueList.size(); i++) {
					if (i == len - 1) {
						json.put("pkId", valueList.get(i));
					} else if (i == len) {
						value = TCLang.getString("tcDataPortServiceImpl.notuse", lang);
						value1 = TCLang.getString("tcDataPortServiceImpl.used", lang);
						// Only the exact string "0" counts as not used; any other value, null
						// included, shows the used text.
						json.put("isUsed", "0".equals(valueList.get(i)) ? value : value1);
					} else {
						DataPortColumn dpc = list.get(i);
						json.put(dpc.getColumnSeq(), valueList.get(i));
					}
				}

				valueArr.add(json);
			}
		}

		return valueArr;
	}

	/**
	 * Rows here carry the values followed by a single pkId entry. Positions line up with the
	 * binding list, so 2 bindings give rows of 3 entries, len 2, and entry 2 is the pkId.
	 */
	private JSONArray getCaseUsedDataPortValueArr(List<DataPortBindingModel> list, String caseId, int dpId, int projectId) throws SQLException {
		List<List<String>> DataValueList = daportDAO.getCaseUsedDataPortValue(caseId, dpId, projectId, list);
		JSONArray valueArr = null;
		if (DataValueList != null) {
			valueArr = new JSONArray();
			int len = DataValueList.get(0).size() - 1;
			for (List<String> valueList : DataValueList) {
				JSONObject json = new JSONObject();
				for (int i = 0; i < valueList.size(); i++) {
					if (i == len) {
						json.put("pkId", valueList.get(i));
					} else {
						DataPortBindingModel dpc = list.get(i);
						json.put(dpc.getColumnSeq(), valueList.get(i));
					}
				}

				valueArr.add(json);
			}
		}

		return valueArr;
	}

	/**
	 * Builds one object per pool that is bound to tableName. Consecutive bindings that share a
	 * column name become one header entry, and their parameter names are joined with " || ". For
	 * example (colA,p1), (colA,p2), (colB,p3) give colA "p1 || p2" and colB "p3"; non-adjacent
	 * repeats are not merged. loadType 1 skips the pool's data rows, but the rows this case
	 * already uses are always loaded.
	 */
	public JSONObject loadColumnAndValuesForCase(JSONObject param, String lang) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);

		try {
			int projectId = param.getInt("projectId");
			String tableName = param.getString("tableName");
			String runCaseId = param.getString("runCaseId");
			int loadType = param.getInt("loadType");// 1 只加载左边参数列表, 其他加载所有数据
			List<DataPortModel> dpmList = daportDAO.getDataPort(tableName, projectId);
			JSONArray dataPortArr = new JSONArray();
			if (dpmList != null && dpmList.size() > 0) {
				for (DataPortModel dpm : dpmList) {
					JSONObject dataPortJson = new JSONObject();
					dataPortJson.put("name", dpm.getDpName());
					dataPortJson.put("id", dpm.getDpId());
					dataPortJson.put("useType", dpm.getUseType());

					List<DataPortBindingModel> list = dpm.getColumnList();
					if (list != null) {
						List<JSONObject> headArr = new ArrayList<JSONObject>();
						List<DataPortColumn> columnList = new ArrayList<DataPortColumn>(list.size());

						String tmpColumnName = null;
						JSONObject json = null;
						for (DataPortBindingModel dpbm : list) {
							// A new header and column are started only when the name differs from
							// the previous binding's name.
							if (tmpColumnName == null || tmpColumnName.equals(dpbm.getColsName()) == false) {
								DataPortColumn dpc = new DataPortColumn();
								dpc.setColumnName(dpbm.getColsName());
								dpc.setColumnSeq(dpbm.getColumnSeq());
								columnList.add(dpc);

								json = new JSONObject();
								json.put("colName", dpbm.getColsName());
								json.put("columnSeq", dpbm.getColumnSeq());
								headArr.add(json);
								tmpColumnName = dpbm.getColsName();
							}
							// json still refers to the header entry opened most recently, so the
							// parameter is appended to that column.
							if (json.containsKey("param")) {
								json.put("param", json.getString("param").concat(" || ").concat(dpbm.getParamsName()));// 多参数对应1数据
							} else {
								json.put("param", dpbm.getParamsName());
							}
						}

						dataPortJson.put("headArr", headArr);
						int useType = 0;
						// 默认为列表设置
						if (dpm.getUseType() == 2) {
							// 暂时设定2为列设置
							useType = 2;
						}
						// A useType of 2 is passed on as 2, and every other value as 0.
						if (loadType != 1) {
							JSONArray valueArr = getDataPortValueArr(columnList, useType, dpm.getDpId(), projectId, lang);
							if (valueArr != null) {
								dataPortJson.put("dataList", valueArr);
							}
						}
						// Uses the full binding list, not the merged columns, because
						// getCaseUsedDataPortValueArr matches row positions to bindings.
						JSONArray usedValueArr = getCaseUsedDataPortValueArr(list, runCaseId, dpm.getDpId(), projectId);// 已设定为用例的数据
						if (usedValueArr != null) {
							dataPortJson.put("usedDataList", usedValueArr);
						}
					}

					dataPortArr.add(dataPortJson);
				}

				returnJson.put("returnInfo", dataPortArr);
			}
		} catch (Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}

		return returnJson;
	}

	/**
	 * A returned sequence of 0 means the name already exists; "columnSeq" is still set to 0 in
	 * that case.
	 */
	public JSONObject addColumnFromSeq(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String columnName = param.getString("columnName");
			int dpId = param.getInt("dpId");
			int projectId = param.getInt("projectId");
			int columnSeq = daportDAO.addColumnFromSeq(projectId, dpId, columnName);
			if (columnSeq == 0) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "columnName_exist");
			}

			returnJson.put("columnSeq", columnSeq);
		} catch (Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}

		return returnJson;
	}

	/**
	 * Only "columnSeq" is read from each entry of "deleteColumn"; the column names themselves are
	 * not used.
	 */
	public JSONObject deleteColumn(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray columnName = param.getJSONArray("deleteColumn");
			int dpId = param.getInt("dpId");
			int projectId = param.getInt("projectId");
			List<Integer> columSeqList = new ArrayList<Integer>(columnName.size());
			for (int i = 0; i < columnName.size(); i++) {
				JSONObject json = columnName.getJSONObject(i);
				columSeqList.add(json.getInt("columnSeq"));
			}
			daportDAO.deleteColumn(projectId, dpId, columSeqList);

		} catch (Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}

		return returnJson;
	}

	/**
	 * "colValue" is an array of rows, and each row is an array of {seq, value} objects. When a
	 * positive "connId" is given, the pool's source SQL is stored as well. Only SQLException is
	 * caught, so JSON errors from missing keys reach the caller.
	 */
	public JSONObject addColumnsValue(JSONObject paramObj) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int dpId = paramObj.getInt("dpId");
			int mark = paramObj.getInt("mark");
			int projectId = paramObj.getInt("projectId");

			JSONArray values = paramObj.getJSONArray("colValue");
			List<List<DataPortValue>> valueList = new ArrayList<List<DataPortValue>>(values.size());
			for (int i = 0; i < values.size(); i++) {
				JSONArray valueArr = values.getJSONArray(i);
				List<DataPortValue> rowValueList = new ArrayList<DataPortValue>(valueArr.size());
				for (int j = 0; j < valueArr.size(); j++) {
					JSONObject json = valueArr.getJSONObject(j);
					DataPortValue dpv = new DataPortValue();
					dpv.setColumnSeq(json.getInt("seq"));
					dpv.setValue(json.getString("value"));
					rowValueList.add(dpv);
				}
				valueList.add(rowValueList);
			}
			// 内容
			daportDAO.addColumnsValue(dpId, mark, projectId, valueList);

			// Checks the key and a non-null value before reading connId; a value of 0 or less
			// skips the SQL update.
			if (paramObj.containsKey("connId")
					&& paramObj.get("connId") != null
					&& paramObj.getInt("connId") > 0) {
				daportDAO.updateDbSql(dpId, paramObj.getInt("connId"),projectId, paramObj.getString("inputSql"));
			}

		} catch (SQLException e) {
			returnJson.put("flag", false);
		}

		return returnJson;
	}

	/**
	 * The DAO returns -1 when the pool name is taken; otherwise the new primary key is returned as
	 * "pkId".
	 */
	public JSONObject addDataPort(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");

			DataPortModel dpm = new DataPortModel();
			dpm.setDpName(param.getString("dpName"));
			dpm.setDpMark(param.getString("dpReMark"));
			dpm.setUseType(param.getInt("useType"));
			int pkId = daportDAO.insertDataPort(dpm, projectId);
			if (pkId == -1) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "name_exist");
			} else {
				returnJson.put("pkId", pkId);
			}
		} catch (Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}

		return returnJson;
	}

	/**
	 * A false result from the DAO is reported with a literal message in errorInfo, not with a code
	 * key like the other methods use.
	 */
	public JSONObject updateDataPort(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");

			DataPortModel dpm = new DataPortModel();
			dpm.setDpId(param.getInt("id"));
			dpm.setDpName(param.getString("name"));
			dpm.setDpMark(param.getString("remark"));
			dpm.setUseType(param.getInt("useType"));
			boolean isexit = daportDAO.updateDataPort(dpm, projectId);
			if (!isexit) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "数据池已存在！");
			}
		} catch (Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}

		return returnJson;
	}

	/**
	 * Lists pools filtered by "name" with their id, name, remark and useType; "returnInfo" is null
	 * when the DAO returns null.
	 */
	public JSONObject loadDataPort(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);

		try {
			String name = param.getString("name");
			int projectId = param.getInt("projectId");
			List<DataPortModel> list = daportDAO.loadDataPortTree(name, projectId);
			JSONArray jsonArr = null;
			if (list != null) {
				jsonArr = new JSONArray();
				for (DataPortModel dpm : list) {
					JSONObject json = new JSONObject();
					json.put("id", dpm.getDpId());
					json.put("name", dpm.getDpName());
					json.put("remark", dpm.getDpMark());
					json.put("useType", dpm.getUseType());
					jsonArr.add(json);
				}
			}

			returnJson.put("returnInfo", jsonArr);
		} catch (Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}

		return returnJson;
	}

	/**
	 * Returns only the column names, each under the key "header".
	 */
	public JSONObject loadDynamicColumns(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);

		try {
			int dpId = param.getInt("dpId");
			int projectId = param.getInt("projectId");
			List<DataPortColumn> list = daportDAO.getDataPortColumn(dpId, projectId);
			JSONArray jsonArr = null;
			if (list != null) {
				jsonArr = new JSONArray();
				for (DataPortColumn dpm : list) {
					JSONObject json = new JSONObject();
					json.put("header", dpm.getColumnName());
					jsonArr.add(json);
				}
			}

			returnJson.put("returnInfo", jsonArr);
		} catch (Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}

		return returnJson;
	}

	/**
	 * Each element of "ids" is an object, and only its "pkId" is collected.
	 */
	public JSONObject deleteUsedData(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			JSONArray idsArr = param.getJSONArray("ids");
			List<Integer> idsList = new ArrayList<Integer>(idsArr.size());
			for (int i = 0; i < idsArr.size(); i++) {
				JSONObject json = idsArr.getJSONObject(i);
				idsList.add(json.getInt("pkId"));
			}

			daportDAO.deleteUsedData(idsList, projectId);
		} catch (Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * Collects the "id" of each selected pool row and passes the list to the DAO with the run case
	 * id.
	 */
	public JSONObject useHandData(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);

		try {
			JSONArray pkIdArr = param.getJSONArray("pkId");
			String runCaseId = param.getString("runCaseId");
			int projectId = param.getInt("projectId");
			List<Integer> pkIdList = new ArrayList<Integer>(pkIdArr.size());
			for (int i = 0; i < pkIdArr.size(); i++) {
				JSONObject json = pkIdArr.getJSONObject(i);
				pkIdList.add(json.getInt("id"));
			}

			daportDAO.useHandData(pkIdList, runCaseId, projectId);
		} catch (Exception e) {
			returnJson.put("flag", false);
			logger.error(e.getMessage());
		}

		return returnJson;
	}

	/**
	 * Returns the DAO's object as it is, with no flag; on any exception the result is null.
	 */
	public JSONObject loadDataPoolSql(JSONObject param) {
		JSONObject returnJson = null;
		try {
			int projectId = param.getInt("projectId");
			int dpId = param.getInt("dpId");

			returnJson = daportDAO.loadDataPoolSql(dpId, projectId);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}

		return returnJson;
	}
}
