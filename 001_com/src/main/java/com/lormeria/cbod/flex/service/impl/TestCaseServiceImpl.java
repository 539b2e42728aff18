/*
 * Service layer that turns JSON request parameters into calls on a test-case DAO and wraps the
 * results as JSON, usually with a boolean "flag" and, on failure, an "errorInfo" key. Many methods
 * read typed values from the request and call one ITestCaseDAO method. They catch exceptions so
 * the caller gets a flag instead of a throw. Excel import settings are kept per project as an XML
 * file named by project id: saveCaseImportConfig builds a CaseConfigBean and createXML writes it.
 * getConfigInfo parses that file back for getCaseImportConfig and for the two import methods,
 * which hand the bean to TestCaseServiceImplExtend. Saved case filters become SQL condition
 * fragments with bound arguments in getFilterCondition and getFilterString, and
 * queryCaseByFilterId rebuilds the matching cases into a tree using three-character tier segments.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.CaseFilter;
import com.ixvavex.manualtest.dao.module.CaseFilterCondition;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ComponentFileServiceImpl;
import com.lormeria.cbod.flex.service.inter.TestCaseService;
import com.lormeria.cbod.rptdata.CaseConfigBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class TestCaseServiceImpl extends CommanServiceImpl implements TestCaseService {
	/**
	 * Logger for this class; most failures below are logged at error or info level and then turned
	 * into a false flag.
	 */
	Logger log = Logger.getLogger(TestCaseServiceImpl.class);
	/**
	 * DAO fetched once per service instance from the FlexDAOFactory singleton; every case, group,
	 * filter and statistics operation here goes through it.
	 */
	protected ITestCaseDAO caseDao = FlexDAOFactory.getInstance().getTestCaseDAO();
	/**
	 * Helper that performs the actual spreadsheet import for importCaseFromExcel and
	 * importCaseFromExcelZip once the XML config has been parsed.
	 */
	TestCaseServiceImplExtend extend = new TestCaseServiceImplExtend();
	
	/**
	 * Returns the DAO's case tree unchanged; on any exception it logs and returns null rather than
	 * a flag object, so callers must check for null.
	 */
	public JSONArray loadCaseTree(JSONObject param){
		JSONArray jsonArr = null;
		try{
			jsonArr = caseDao.loadCaseTree(param);
		}catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
			return null;
		}
		
		return jsonArr;
	}
	
	/**
	 * A missing or non-integer projectId or parentId throws inside the try, so the result carries
	 * flag false and no returnInfo.
	 */
	public JSONObject getChildrenByParentId(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			int projectId = param.getInt("projectId");
			int parentId = param.getInt("parentId");
			JSONArray jsonArr = caseDao.getChildrenByParentId(parentId, projectId);
			returnJson.put("returnInfo", jsonArr);
		}catch(Exception e){
		    e.printStackTrace();
		    log.error(e.getMessage());
		    returnJson.put("flag", false);
		}
		
		return returnJson;
	}
	
	/**
	 * Maps each ManualCase step to {seq, step, result, description}, exposing the expected result
	 * under "result". Returns null, not an empty array, when the DAO returns null; SQLException
	 * goes to the caller.
	 */
	public JSONArray queryManualCase(String tableName, int projectId)throws SQLException{
		JSONArray jsonArr = null;
		JSONObject json = null;
		List<ManualCase> stepList = caseDao.queryManualCase(tableName, projectId);
		if(stepList != null){
			jsonArr = new JSONArray();
			for(ManualCase mc : stepList){
				json = new JSONObject();
				json.put("seq", mc.getSequence());
				json.put("step", mc.getStep());
				json.put("result", mc.getExpectedResult());
				json.put("description", mc.getDescription());
				jsonArr.add(json);
			}
		}
		return jsonArr;
	}
	
	/**
	 * Collects a case's precondition, steps and data list for the design view. If the case lookup
	 * returns null, the next getter throws and the catch reports load_step_fail.
	 */
	public JSONObject queryCaseDesignInfo(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			int projectId = param.getInt("projectId");
			int caseId = param.getInt("caseId");
			Allcase acase = caseDao.getCaseById(caseId, projectId);
			returnJson.put("precondition", acase.getPrecondition());
			returnJson.put("stepList", queryManualCase(acase.getTableName(), projectId));
			// The data list comes from the inherited queryIoArg, using the same case table name as
			// the step list.
			returnJson.put("dataList", queryIoArg(acase.getTableName(), 5, projectId));
			
		}catch(Exception ex){
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "load_step_fail");
			log.error(ex.getMessage());
		}
		
		return returnJson;
	}
	
	/**
	 * Passes the inherited moduleType field with the project and case ids; the DAO's list of
	 * string arrays is stored as-is under valueList.
	 */
	public JSONObject queryAttributeValue(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			int caseId = param.getInt("caseId");
			int projectId = param.getInt("projectId");
			List<String[]> valueList = caseDao.getCaseAttributesValues(moduleType, projectId, caseId);
			returnJson.put("valueList", valueList);
		}catch(Exception ex){
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "load_attributeValue_fail");
			log.error(ex.getMessage());
		}
		
		return returnJson;
	}
	
	/**
	 * Replaces the precondition and step list of one case. When no case matches caseId and
	 * projectId, nothing is written, yet flag is still set to true.
	 */
	public JSONObject addManualCase(JSONObject param){
		JSONObject result = new JSONObject();
		try{
			List<ManualCase> listCase = null;
			Integer caseId = param.getInt("caseId");
			Integer projectId = param.getInt("projectId");
			String userName = param.getString("userName");
			Allcase acase = caseDao.getCaseById(caseId, projectId);
			if(acase != null){
				acase.setPrecondition(param.getString("precondition"));
				// json-lib builds the array from the raw "detail" value. Each entry must supply
				// step, expectedResult and description, and a missing key throws and fails the
				// whole save.
				JSONArray jsonArray = JSONArray.fromObject(param.get("detail"));
				if (jsonArray != null){
					listCase = new ArrayList<ManualCase>();
					Iterator<JSONObject> it = jsonArray.iterator();
					while(it.hasNext()){
						JSONObject jsonObj = it.next();
						ManualCase mc = new ManualCase();
						// Each text passes through StringUtil.checkIsNullReturnDefault with a
						// single space as the default; the step sequence is not set here.
						mc.setStep(StringUtil.checkIsNullReturnDefault(jsonObj.getString("step"), " "));
						mc.setExpectedResult(StringUtil.checkIsNullReturnDefault(jsonObj.getString("expectedResult"), " "));
						mc.setDescription(StringUtil.checkIsNullReturnDefault(jsonObj.getString("description"), " "));
						listCase.add(mc);
					}
				}
				// The case, carrying its new precondition, and the step list go to the DAO
				// together in one call.
				caseDao.addManualCase(acase, listCase, userName);
			}
			result.put("flag", true);
		}catch(Exception ex){
			result.put("flag", false);
			log.error(ex.getMessage());
			result.put("errorInfo", "add_step_fail");
		}
		return result;
	}
	
	/**
	 * Shared entry for creating and renaming a group: an empty oldName means create, anything else
	 * means update the group identified by pkId.
	 */
	public JSONObject addGroup(JSONObject param){
		JSONObject returnInfo = new JSONObject();
		try{
			// The name check runs first on both paths, passing the same constant 2 as addCase; a
			// clash returns name_exist and makes no further DAO call.
			if(caseDao.isGroupExist(param.getInt("parentId"), param.getString("name"), param.getString("oldName"), 2, param.getInt("projectId"))){
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "name_exist");
			}else{
				if("".equals(param.getString("oldName"))){
					// The DAO's JSONObject replaces the local one, so whatever keys it returns are
					// kept, and msg and flag are added on top.
					returnInfo = caseDao.addGroup(param);
					returnInfo.put("msg","用例组新增成功！");
				}else{
					caseDao.updateGroup(param.getString("name"), param.getInt("pkId"), param.getInt("projectId"), param.getString("desc"));
					returnInfo.put("msg","用例组修改成功！");
				}
				returnInfo.put("flag", true);
			}
		}catch(Exception ex){
			returnInfo.put("flag", false);
			// Unlike most methods here, the raw exception message is returned as errorInfo.
			returnInfo.put("errorInfo", ex.getMessage());
			log.info("add_group_fail");
		}
		
		return returnInfo;
	}
	
	/**
	 * Uses the same create-or-update split as addGroup, keyed on an empty oldName. Creation builds
	 * a full Allcase via getCaseInfo, while update changes only name, version and remark.
	 */
	public JSONObject addCase(JSONObject param){
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try{
			if(caseDao.isGroupExist(param.getInt("parentId"), param.getString("name"), param.getString("oldName"), 2, param.getInt("projectId"))){
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "name_exist");
				return returnInfo;
			}
			if("".equals(param.getString("oldName"))){
				String userName = param.getString("userName");
				Allcase acase = getCaseInfo(param);
				// The result object is replaced by the DAO's, so flag, msg and an empty errorInfo
				// are written again afterwards.
				returnInfo = caseDao.addCase(acase, userName);
				returnInfo.put("flag", true);
				returnInfo.put("msg","新增成功！");
				returnInfo.put("errorInfo","");
			}else{
				caseDao.updateCase(param.getString("name"), param.getString("version"), 
						param.getString("remark"), param.getInt("pkId"), param.getInt("projectId"));
				returnInfo.put("msg","修改成功！");
				returnInfo.put("errorInfo","");
			}
			
		}catch(Exception ex){
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "add_case_fail");
			log.info(" addCase "+ex.getMessage());
		}
		
		return returnInfo;
	}
	
	/**
	 * Builds a new case from the request. The tier is the parent's tier plus the three-character
	 * segment "000", e.g. parent tier "001002" gives "001002000", matching the three-character
	 * steps walked in queryCaseByFilterId. The scene id starts at -1.
	 */
	private Allcase getCaseInfo(JSONObject param){
		Allcase acase = new Allcase();
		acase.setProjectId(param.getInt("projectId"));
		acase.setGroupName(param.getString("group"));
		acase.setName(param.getString("name"));
		acase.setVersion(param.getString("version"));
		acase.setParentId(param.getInt("parentId"));
		acase.setTier(param.getString("parentTier").concat("000"));
		acase.setDescription(param.getString("remark"));
		acase.setSceneId(-1);
		return acase;
	}
	
	/**
	 * Saves the name, version, description, level and attribute values of an existing case in one
	 * DAO call.
	 */
	public JSONObject saveCaseAttributeInfo(JSONObject param){
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try{
			int caseId = param.getInt("caseId");
			int projectId = param.getInt("projectId");
			String caseName = param.getString("caseName");
			String caseVersion = param.getString("version");
			String desc = param.getString("desc");
			int parentId = param.getInt("parentId");
			JSONArray detail = param.getJSONArray("detail");
			String caseLevel = param.getString("caseLevel");
			List<String[]> attributeValueList = new ArrayList<String[]>();
			// Each detail entry {id, value} becomes a two-element String array, in request order.
			for(int i = 0; i < detail.size(); i++){
				JSONObject json = detail.getJSONObject(i);
				attributeValueList.add(new String[]{json.getString("id"), json.getString("value")});
			}
			
			int flag = caseDao.saveCaseAttributeInfo(caseName, caseVersion, desc, caseId, projectId, parentId, 
					attributeValueList, caseLevel);
			// A DAO result of 1 is reported as case_name_exist; any other value leaves flag true.
			if(flag == 1){
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "case_name_exist");
			}
		}catch(Exception ex){
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "update_case_fail");
			log.info(" addCase "+ex.getMessage());
		}
		
		return returnInfo;
	}
	
	/**
	 * Passes the whole request to the DAO; only success or failure is reported.
	 */
	public JSONObject removeCase(JSONObject param){
		JSONObject returnInfo = new JSONObject();
		try{
			caseDao.removeCase(param);
			returnInfo.put("flag", true);
		}catch(Exception ex){
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "remove_case_fail");
			log.info(" removeCase "+ex.getMessage());
		}
		return returnInfo;
	}
	
	/**
	 * @Description:粘贴
	 */
	public JSONObject pasteCase(JSONObject param){
		// The result object is the DAO's, with flag added; if the DAO call throws, the empty
		// object created here carries the failure keys.
		JSONObject returnInfo = new JSONObject();
		try{
			returnInfo = caseDao.pasteCase(param);
			returnInfo.put("flag", true);
		}catch(Exception ex){
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "paste_fail");
			log.info(" pasteCase "+ex.getMessage());
		}
		return returnInfo;
	}
	
	/**
	 * @Description:剪切
	 */
	public JSONObject cutCase(JSONObject param){
		// Starts as null because the DAO supplies the object; the catch builds a fresh one, which
		// also covers a null DAO result failing on put.
		JSONObject returnInfo = null;
		try{
			returnInfo = caseDao.cutCase(param);
			returnInfo.put("flag", true);
		}catch(Exception ex){
			returnInfo = new JSONObject();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "cut_fail");
			log.info(" cutCase "+ex.getMessage());
		}
		return returnInfo;
	}
	
	public JSONObject addCaseToReq(JSONObject param){
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try{
			Integer projectId = param.getInt("projectId");
			Integer sceneId = param.getInt("sceneId");
			Integer caseId = param.getInt("caseId");
			caseDao.addCaseToReq(caseId, sceneId, projectId);
			
		}catch(Exception ex){
			// On failure a new object replaces the prefilled one, so only flag and errorInfo are
			// returned.
			returnInfo = new JSONObject();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "add_case_to_req_fail");
			log.info(" cutCase "+ex.getMessage());
		}
		return returnInfo;
	}
	
	/**
	 * Builds per-user case counts plus the list of all user names. Only SQLException is caught, so
	 * on a database error the caller gets whatever keys were already added, and no flag.
	 */
	public JSONObject getCaseStatistics(JSONObject param) {
		JSONObject returnObj=new JSONObject();
		JSONArray objArr = new JSONArray();
		JSONArray userArr = new JSONArray();
		try {
			List<Map<String, String>> objList=caseDao.getCaseStatistics(param);
			JSONObject obj=null;
			for(Map<String,String> mapObj:objList){
				obj=new JSONObject();
				obj.put("userName", mapObj.get("userName"));
				obj.put("caseNumber", mapObj.get("caseNumber"));
				objArr.add(obj);
			}
			returnObj.put("jsonArr", objArr);
			
			List<String> userNameList = caseDao.getAllUserName(param);
			JSONObject userObj=null;
			for(String userName : userNameList){
				userObj=new JSONObject();
				userObj.put("userName", userName);
				userArr.add(userObj);
			}
			returnObj.put("userArr", userArr);
		} catch (SQLException e) {
			log.info(" get case Statistics Query error : "+e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Gives the same per-user count shape as getCaseStatistics for the given parameters. Every
	 * exception is caught, and no flag key is ever written.
	 */
	public JSONObject caseStatisticsQuery(JSONObject paramObj) {
		JSONObject returnObj=new JSONObject();
		JSONArray objArr = new JSONArray();
		try {
			List<Map<String, String>> objList=caseDao.caseStatisticsQuery(paramObj);
			JSONObject obj=null;
			for(Map<String,String> mapObj:objList){
				obj=new JSONObject();
				obj.put("userName", mapObj.get("userName"));
				obj.put("caseNumber", mapObj.get("caseNumber"));
				objArr.add(obj);
			}
			returnObj.put("jsonArr", objArr);
		} catch (Exception e) {
			log.info(" case Statistics Query error : "+e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Delegates to the inherited getAttributeModuleByProjectId without changes.
	 */
	public JSONObject queryCaseAttribute(JSONObject param){
		return getAttributeModuleByProjectId(param);
	}
	
	/**
	 * Only SQLException is caught; a missing request key throws a JSON exception out of this
	 * method.
	 */
	public JSONObject clearReqImpact(JSONObject param){
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try{
			Integer projectId = param.getInt("projectId");
			Integer id = param.getInt("id");
			Integer level = param.getInt("level");
			String tier = param.getString("tier");
			caseDao.clearReqImpact(projectId, level, id, tier);
		}catch(SQLException e){
			returnObj.put("flag", false);
			log.error(e.getMessage());
			returnObj.put("errorInfo", "clear_req_impact_fail");
		}
		
		return returnObj;
	}
	
	/**
	 * On success the DAO's object is returned untouched, with no flag added; only failures produce
	 * flag false.
	 */
	public JSONObject getBugCaseInfo(JSONObject param){
		JSONObject returnJson = null;
		try{
			returnJson = caseDao.getBugCaseInfo(param);
		}catch(Exception e){
			e.printStackTrace();
			returnJson = new JSONObject();
			returnJson.put("flag", false);
		}
		
		return returnJson;
	}
	
	public JSONObject addCaseToBug(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			int bugId = param.getInt("bugId");
			int caseId = param.getInt("caseId");
			Integer projectId = param.getInt("projectId");
			caseDao.addCaseToBug(bugId, caseId, projectId);
		}catch(Exception e){
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		
		return returnJson;
	}
	
	/**
	 * Each id entry becomes an Allcase carrying pkId, level and tier, and the DAO receives the
	 * whole list in one call with the scene and project ids.
	 */
	public JSONObject addCaseToScene(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			int projectId = param.getInt("projectId");
			int sceneId = param.getInt("sceneId");
			JSONArray idsArr = param.getJSONArray("ids");
			List<Allcase> idsList = new ArrayList<Allcase>(idsArr.size());
			for(int i = 0; i < idsArr.size(); i++){
				JSONObject json = idsArr.getJSONObject(i);
				Allcase ac = new Allcase();
				ac.setPkId(json.getInt("id"));
				ac.setLevel(json.getInt("level"));
				ac.setTier(json.getString("tier"));
				idsList.add(ac);
				
			}
			caseDao.addCaseToScene(idsList, sceneId, projectId);
		}catch(Exception e){
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		
		return returnJson;
	}
	
	/**
	 * projectId and value are read outside the try, so missing keys throw to the caller instead of
	 * giving flag false.
	 */
	public JSONObject getCaseByIdOrName(JSONObject param){
		JSONObject returnObj = new JSONObject();
		int projectId = param.getInt("projectId");
		String value = param.getString("value");
		JSONArray caseArr = new JSONArray();
		try{
			caseArr = caseDao.getCaseByIdOrName(projectId, value);
			returnObj.put("caseArr", caseArr);
			returnObj.put("flag", true);
		}catch(Exception e){
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		
		return returnObj;
	}
	
	/**
	 * Turns the import settings from the request into a CaseConfigBean and writes it with
	 * createXML. Head-related fields are read only when "head" is true; otherwise they stay at the
	 * bean's defaults.
	 */
	public JSONObject saveCaseImportConfig(JSONObject param){
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try{
			int projectId = param.getInt("projectId");
			String path = param.getString("path");
			CaseConfigBean bean = new CaseConfigBean();
			boolean headSet = param.getBoolean("head");
			bean.setHeadEnable(headSet ? 1 : 0);
			if(headSet){
				int rowNum = param.getInt("rowNum");
				bean.setHeadRowNum(rowNum);
				int caseNameRow = param.getInt("caseRow");
				bean.setCaseRowIndex(caseNameRow);
				int caseNameColumn = param.getInt("caseColumn");
				bean.setCaseColumnIndex(caseNameColumn);
				int supportPath = param.getInt("supportPath");
				bean.setSupportPath(supportPath);
				bean.setCaseContinue(param.getInt("caseContinue"));
				bean.setStartStr(param.getString("startStr"));
			}
			
			String splitFlag = param.getString("splitFlag");
			// A lone backslash separator is stored doubled, so "\" becomes "\\"; any other
			// separator is kept as sent.
			if(splitFlag.equals("\\")){
				splitFlag = splitFlag.concat(splitFlag);
			}
			bean.setSplitFlag(splitFlag);
			
			JSONArray columnArr = param.getJSONArray("columnArrtribute");
			JSONObject json = null;
			Object[] ob = null;
			if(columnArr != null && columnArr.size() > 0){
				// Each attribute column becomes a five-slot array of name, row, column, flag and
				// label, the order createXML writes and getConfigInfo reads.
				for(int i = 0; i < columnArr.size(); i++){
					json = columnArr.getJSONObject(i);
					ob = new Object[5];
					ob[0] = json.get("columName");
					ob[1] = json.getInt("row");
					ob[2] = json.getInt("column");
					ob[3] = json. getInt("flag");
					ob[4] = json.get("label");
					bean.setCaseColumn(ob);
				}
			}
			JSONArray columnContentArr = param.getJSONArray("columnContent");
			if(columnContentArr != null && columnContentArr.size() > 0){
				for(int i = 0; i < columnContentArr.size(); i++){
					json = columnContentArr.getJSONObject(i);
					// Content columns use four slots but fill only 0, 1 and 3; slot 2 stays null
					// and createXML never reads it.
					ob = new Object[4];
					ob[0] = json.get("columName");
					ob[1] = json.getInt("column");
					ob[3] = json.get("label");
					bean.setContentColumn(ob);
				}
			}
			
			int startSheet = param.getInt("startSheet");
			bean.setStartSheet(startSheet);
			int endSheet = param.getInt("endSheet");
			bean.setEndSheet(endSheet);
			int startRow = param.getInt("startRow");
			bean.setStartRow(startRow);
			// The file is written only when startSheet is not after endSheet; e.g. start 3 and end
			// 2 set flag false and leave any existing file as it is.
			if(startSheet <= endSheet){
				createXML(bean, path, projectId);
			}else{
				returnObj.put("flag", false);
			}
			
		}catch(Exception e){
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Writes the config as XML to path + "/" + projectId + ".xml", overwriting any earlier file.
	 * The Head children must stay in the order RowNum, caseName, ContinueCaes, because
	 * getConfigInfo reads the first two by position.
	 */
	public void createXML(CaseConfigBean bean, String path, int projectId) throws IOException{
		// 创建文档document
		System.out.println("..........生成XML");
		Document doc = DocumentHelper.createDocument();
		// 根节点
		Element caseConfig = doc.addElement("caseConfig");
		caseConfig.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		caseConfig.addAttribute("xsi:noNamespaceSchemaLocation", "./simpleworkflow.xsd");

		Element caseHead = caseConfig.addElement("Head");
		caseHead.addAttribute("enable", String.valueOf(bean.getHeadEnable()));

		// Head children are written only when enabled, mirroring getConfigInfo, which reads them
		// only when enable is 1.
		if (bean.getHeadEnable() == 1) {
			Element rowNum = caseHead.addElement("RowNum");
			rowNum.addAttribute("rowNum", String.valueOf(bean.getHeadRowNum()));

			Element caseName = caseHead.addElement("caseName");
			caseName.addAttribute("rowIndex", String.valueOf(bean.getCaseRowIndex()));
			caseName.addAttribute("columnIndex", String.valueOf(bean.getCaseColumnIndex()));
			caseName.addAttribute("supportPath", String.valueOf(bean.getSupportPath()));

			Element continueCase = caseHead.addElement("ContinueCaes");
			continueCase.addAttribute("flag", String.valueOf(bean.getCaseContinue()));
			continueCase.addAttribute("startStr", bean.getStartStr());

		}
		Element attributeList = caseConfig.addElement("caseAttribute");
		if(bean.getCaseColumList() != null){
			// Slots 0 to 4 of every entry must be non-null, since each is converted with toString.
			for(Object[] ob : bean.getCaseColumList()){
				Element attribute = attributeList.addElement("Attribute");
				attribute.addAttribute("name", ob[0].toString());
				attribute.addAttribute("rowIndex", ob[1].toString());
				attribute.addAttribute("columnIndex", ob[2].toString());
				attribute.addAttribute("flag", ob[3].toString());
				attribute.addAttribute("label", ob[4].toString());
			}
		}
		
		
		Element content = caseConfig.addElement("Content");
		Element stepList = content.addElement("StepList");
		if(bean.getContentColumnList() != null){
			// Only slots 0, 1 and 3 are written, so slot 2 of the content arrays is never touched.
			for(Object[] ob : bean.getContentColumnList()){
				Element step = stepList.addElement("step");
				step.addAttribute("name", ob[0].toString());
				step.addAttribute("columnIndex", ob[1].toString());
				step.addAttribute("label", ob[3].toString());
			}
		}
		
		Element baseInfo = caseConfig.addElement("BaseInfo");
		baseInfo.addAttribute("startSheet", String.valueOf(bean.getStartSheet()));
		baseInfo.addAttribute("endSheet", String.valueOf(bean.getEndSheet()));
		baseInfo.addAttribute("startRow", String.valueOf(bean.getStartRow()));
		baseInfo.addAttribute("splitFlag", bean.getSplitFlag());
			
		System.out.println("..........XML生成成功："+caseConfig.toString());
		
		XMLWriter formatWriter = null;
		OutputStream out = null;
		try{
			// The file name is the project id, so each project has one config file in the given
			// directory.
			String filePath = path.concat("/").concat(projectId+".xml");
			out = new FileOutputStream(new File(filePath));  
			// Output is pretty-printed UTF-8; errors are rethrown as IOException, so the caller's
			// catch sets flag false.
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			formatWriter = new XMLWriter(out, format);
	        formatWriter.write(doc);
	        formatWriter.flush();
		}catch(Exception e){
			e.printStackTrace();
			throw new IOException(e);
		}finally{
			if(out != null){
				out.close();  
			}
			if(formatWriter != null){
				formatWriter.close();
			}
		}
	}
	
	/**
	 * Returns the saved config fields, or flag false when no file exists for the project. Head
	 * details are included only when enable is 1. Only DocumentException is caught, so a bad
	 * number or a missing element propagates.
	 */
	public JSONObject getCaseImportConfig(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			int projectId = param.getInt("projectId");
			String path = param.getString("path");
			File file = new File(path+"/"+projectId+".xml");
			if(file.exists()){
				CaseConfigBean bean = getConfigInfo(path, projectId);
				
				returnJson.put("head", bean.getHeadEnable());
				if(bean.getHeadEnable() == 1){
					returnJson.put("head", bean.getHeadEnable());
					returnJson.put("rowNum", bean.getHeadRowNum());
					returnJson.put("caseRowIndex", bean.getCaseRowIndex());
					returnJson.put("caseColumnIndex", bean.getCaseColumnIndex());
					returnJson.put("supportPath", bean.getSupportPath());
					returnJson.put("caseContinue", bean.getCaseContinue());
					returnJson.put("startStr", bean.getStartStr());
				}
				
				// The two column lists are returned in the array form held by the bean; values
				// read from XML stay as strings.
				returnJson.put("columnArrtribute", bean.getCaseColumList());
				returnJson.put("splitFlag", bean.getSplitFlag());
				returnJson.put("columnContent", bean.getContentColumnList());
				returnJson.put("startSheet", bean.getStartSheet());
				returnJson.put("endSheet", bean.getEndSheet());
				returnJson.put("startRow", bean.getStartRow());
			}else{
				returnJson.put("flag", false);
			}
		}catch(DocumentException e){
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		
		
		return returnJson;
	}
	
	/**
	 * Parses path/projectId.xml back into a CaseConfigBean and returns null when the file is
	 * absent. Numeric attributes go through Integer.parseInt, so a missing or non-numeric value
	 * throws.
	 */
	private CaseConfigBean getConfigInfo(String path, Integer projectId)throws DocumentException{
		Document doc = null;
		Element root = null;
		CaseConfigBean bean = null;
		File file = new File(path+"/"+projectId+".xml");
		if(file.exists()){
			bean = new CaseConfigBean();
			SAXReader reader = new SAXReader();
			// 禁止DOCTYPE，防止外部实体注入
			try{
				// DOCTYPE declarations are rejected when the parser supports this feature; if
				// setting it fails, the error is only logged and reading goes on.
				reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}catch(SAXException e){
				log.error(e.getMessage());
			}
			doc = reader.read(file);
			root = doc.getRootElement();
			List<Element> list = root.elements("Head");
			Element ele = list.get(0);
			String enable = ele.attributeValue("enable");
			bean.setHeadEnable(Integer.parseInt(enable));
			if(bean.getHeadEnable() == 1){
				// RowNum and caseName are taken by position as the first and second Head children,
				// while ContinueCaes is looked up by name, so the order createXML writes must be
				// kept.
				Element rowNum = (Element) ele.elements().get(0);
				bean.setHeadRowNum(Integer.parseInt(rowNum.attributeValue("rowNum")));
				
				Element caseName = (Element) ele.elements().get(1);
				bean.setCaseRowIndex(Integer.parseInt(caseName.attributeValue("rowIndex")));
				bean.setCaseColumnIndex(Integer.parseInt(caseName.attributeValue("columnIndex")));
				bean.setSupportPath(Integer.parseInt(caseName.attributeValue("supportPath")));
				
				Element continueEle = ele.element("ContinueCaes");
				bean.setCaseContinue(Integer.parseInt(continueEle.attributeValue("flag")));
				bean.setStartStr(continueEle.attributeValue("startStr"));
			}
			// The caseAttribute element must exist, since get(0) throws on an empty list; its
			// children are read back in document order.
			Element caseAttributeEle = (Element) root.elements("caseAttribute").get(0);
			List<Element> attributeList = caseAttributeEle.elements();
			if(attributeList != null && attributeList.size() > 0){
				for(Element attribute : attributeList){
					Object[] ob = new Object[5];
					ob[0] = attribute.attributeValue("name");
					// Unlike in saveCaseImportConfig, row, column and flag are kept as strings
					// here.
					ob[1] = attribute.attributeValue("rowIndex");
					ob[2] = attribute.attributeValue("columnIndex");
					ob[3] = attribute.attributeValue("flag");
					ob[4] = attribute.attributeValue("label");
					bean.setCaseColumn(ob);
				}
			}
			
			list = root.elements("Content");
			ele = list.get(0);
			// Content and its StepList are both required, and the step arrays again leave slot 2
			// empty.
			Element caseStepEle = (Element) ele.elements("StepList").get(0);
			List<Element> caseStepList = caseStepEle.elements();
			if(caseStepList != null && caseStepList.size() > 0){
				for(Element attribute : caseStepList){
					Object[] ob = new Object[4];
					ob[0] = attribute.attributeValue("name");
					ob[1] = attribute.attributeValue("columnIndex");
					ob[3] = attribute.attributeValue("label");
					bean.setContentColumn(ob);
				}
			}
			
			list = root.elements("BaseInfo");
			ele = list.get(0);
			bean.setStartSheet(Integer.parseInt(ele.attributeValue("startSheet")));
			bean.setEndSheet(Integer.parseInt(ele.attributeValue("endSheet")));
			bean.setStartRow(Integer.parseInt(ele.attributeValue("startRow")));
			bean.setSplitFlag(ele.attributeValue("splitFlag"));
			
			System.out.println(bean.getStartSheet()+"__________"+bean.getEndSheet()+"___________"+bean.getStartRow());
		}
		
		return bean;
	}
	
	/**
	 * Checks that the path itself exists before delegating, and the delegate then checks
	 * path/projectId.xml; null is returned if either is missing.
	 */
	public CaseConfigBean getConfigInfo(JSONObject param)throws DocumentException{
		int projectId = param.getInt("projectId");
		String path = param.getString("path");
		CaseConfigBean bean = null;
		File file = new File(path);
		if(file.exists()){
			bean = getConfigInfo(path, projectId);
		}
		return bean;
	}
	
	/**
	 * Loads the project's config from path/projectId.xml and hands it to the helper with the "xls"
	 * type and empty zip and base paths.
	 */
	public JSONObject importCaseFromExcel(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			//主动加载配置文件
			int projectId = param.getInt("projectId");
			String path = param.getString("path");
			String parentTier = param.getString("tier");
			Integer parentId = param.getInt("parentId");
			String userName = param.getString("userName");
			String filePath = param.getString("filePath");
			CaseConfigBean bean = getConfigInfo(path, projectId);
			if(bean != null){
				extend.importCaseFromExcel(bean, filePath, userName, projectId, parentTier, parentId, "xls", "", "");
				// After the import, a non-empty start string on the bean is treated as failure and
				// returned as errorInfo.
				if(bean.getStartStr().length() > 0){
					returnJson.put("flag", false);
					returnJson.put("errorInfo", bean.getStartStr());
				}
			}else{
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "no_config_file");
			}
		}catch(DocumentException e){
			returnJson.put("flag", false);
			returnJson.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", e.getMessage());
		}
		
		return returnJson;
	}
	
	/**
	 * Zip variant. The request keys are read before the try, so a missing key throws out of the
	 * method. The spreadsheet path is the zip directory joined with xlsName.
	 */
	public JSONObject importCaseFromExcelZip(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		int projectId = param.getInt("projectId");
		String path = param.getString("path");
		String parentTier = param.getString("tier");
		Integer parentId = param.getInt("parentId");
		String userName = param.getString("userName");
		String ZipPath = param.getString("filePath");
		String xlsName = param.getString("xlsName");
		String filePath = ZipPath.concat("/").concat(xlsName);
		try{
			//主动加载配置文件
			CaseConfigBean bean = getConfigInfo(path.concat("/").concat("testCase").concat("/").concat("caseUploadConfig"), projectId);
			if(bean != null){
				// The zip directory and the base path are passed on with the "zip" type.
				extend.importCaseFromExcel(bean, filePath, userName, projectId, parentTier, parentId, "zip", ZipPath, path);
				if(bean.getStartStr().length() > 0){
					returnJson.put("flag", false);
					returnJson.put("errorInfo", bean.getStartStr());
				}
			}else{
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "no_config_file");
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", e.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * Returns {id, name} for each saved filter under "list". On failure or a null result the
	 * object is empty and has no flag key.
	 */
	public JSONObject loadCaseFilter(JSONObject param){
		JSONObject returnJson = new JSONObject();
		try{
			Integer projectId = param.getInt("projectId");
			Integer userId = param.getInt("userId");
			Vector<CaseFilter> caseFilterVector = caseDao.loadCaseFilter(projectId, userId);
			if(caseFilterVector != null){
				JSONArray jsonArr = new JSONArray();
				JSONObject json = null;
				for(CaseFilter filter : caseFilterVector){
					json = new JSONObject();
					json.put("id", filter.getId());
					json.put("name", filter.getFilterName());
					jsonArr.add(json);
				}
				returnJson.put("list", jsonArr);
			}
		}catch(Exception e){
			log.error(e.getMessage());
		}
		
		return returnJson;
	}
	
	/**
	 * No exception handling; whatever the DAO returns is placed under "list".
	 */
	public JSONObject loadAllUsers(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("list", caseDao.loadAllUsers(param));
		return returnJson;
	}
	
	/**
	 * flag starts false and becomes true only after the whole load succeeds.
	 */
	public JSONObject loadCaseFilterCondtion(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", false);
		try{
			Integer filterId = param.getInt("filterId");
			Integer projectId = param.getInt("projectId");
			// Attribute definitions for the inherited moduleType, keyed by Integer, used to map
			// custom conditions to an id.
			Map<Integer, AttriButeProject> attributeMap = tcReqDao.getAttributeProject(projectId,moduleType);
			Vector<CaseFilterCondition> vc = caseDao.queryFilterConditionByFilterId(filterId, projectId);
			JSONArray jsonArr = null;
			JSONObject json = null;
			if(vc != null){
				jsonArr = new JSONArray();
				for(CaseFilterCondition condtion : vc){
					json = new JSONObject();
					json.put("name", condtion.getColumnName());
					// Only conditions whose filter flag is not 1 are looked up. An unknown index
					// reports id 0, as does every base condition.
					if(condtion.getFilterFlag().intValue() != 1){
						AttriButeProject ab = attributeMap.get(condtion.getColumnIndex());
						json.put("id", ab != null ? ab.getColumIndex() : 0);
					}else{
						json.put("id", 0);
					}
					
					json.put("showType", condtion.getShowFlag());
					json.put("moduleType", condtion.getFilterFlag());
					json.put("filterType", condtion.getFilterType());
					json.put("value", condtion.getFilterValue());
					jsonArr.add(json);
				}
				returnJson.put("list", jsonArr);
			}
			if(attributeMap != null){
				attributeMap.clear();
			}
			returnJson.put("flag", true);
		}catch(Exception e){
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * Creates or replaces a saved filter with its conditions. An id above 0 means replace: the old
	 * filter is deleted first, then a new one is added, and the DAO's result is returned as the
	 * id.
	 */
	public JSONObject addCaseFilter(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", false);
		try{
			Integer projectId = param.getInt("projectId");
			Integer userId = param.getInt("userId");
			String filterName = param.getString("filterName");
			Integer id = param.getInt("id");
			JSONArray detail = param.getJSONArray("detail");
			System.out.println(detail);
			Map<Integer, AttriButeProject> attributeMap = tcReqDao.getAttributeProject(projectId,moduleType);
	
			
			JSONObject json;
			CaseFilter filter = new CaseFilter();
			filter.setId(id);
			filter.setFilterName(filterName);
			filter.setProjectId(projectId);
			filter.setUserId(userId);
			
			List<CaseFilterCondition> condtionList = new ArrayList<CaseFilterCondition>();
			CaseFilterCondition casecondtion = null;
			Integer  attributeId = null  ;
			for( Object object: detail){
			 json = JSONObject.fromObject(object); 
			 casecondtion = new CaseFilterCondition();
			  // With moduleType 1 the column is kept as a name. Otherwise the column must parse as
			  // an integer attribute id, and the continue drops conditions whose id is not in
			  // attributeMap.
			  if(  json.getInt("moduleType") == 1){
				  casecondtion.setColumnName(json.getString("column"));
			  }else{
				  attributeId  = Integer.parseInt(json.getString("column"));
				  AttriButeProject ap = attributeMap.get(attributeId);
				  if(ap == null){
					  continue ;
				  }
				  casecondtion.setColumnIndex(ap.getColumIndex());
			  }
			  casecondtion.setShowFlag(json.getInt("showType"));
			  casecondtion.setFilterFlag(json.getInt("moduleType"));
			  casecondtion.setFilterType(json.getString("filterType"));
			  casecondtion.setFilterValue(json.getString("value"));
			  condtionList.add(casecondtion);
			}
			//修改
			List<CaseFilter> deleteFilterList = new ArrayList<CaseFilter>(1);
			deleteFilterList.add(filter);
			// Deletion passes mode 1 here, while deleteCaseFilter below passes 0.
			if(filter.getId() > 0){
				caseDao.deleteCaseFilter(deleteFilterList, 1, projectId);
			}
			returnJson.put("id", caseDao.addCaseFilter(filter, condtionList) );
			returnJson.put("flag", true);
		}catch(Exception e){
			e.printStackTrace() ;
		}
		return returnJson;
	}
	
	/**
	 * Each entry of the id array is an object with an "id" key, and all are deleted in one DAO
	 * call. A missing array leaves flag false.
	 */
	public JSONObject deleteCaseFilter(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", false);
		try{
			JSONArray idArr = param.getJSONArray("id");
			Integer projectId = param.getInt("projectId");
			
			if(idArr != null){
				JSONObject json = null;
				List<CaseFilter> filterList = new ArrayList<CaseFilter>();
				for(int i = 0; i < idArr.size(); i++){
					json = idArr.getJSONObject(i);
					CaseFilter caseFilter = new CaseFilter();
					caseFilter.setId(json.getInt("id"));
					filterList.add(caseFilter);
				}
				
				caseDao.deleteCaseFilter(filterList, 0, projectId);
				
				returnJson.put("flag", true);
			}
		}catch(Exception e){
			log.error(e.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * Finds the cases that match a saved filter and returns them inside their ancestor tree.
	 * projectId and filterId are read outside the try, and only SQLException is caught.
	 */
	public JSONObject queryCaseByFilterId(JSONObject param){
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		Integer projectId = param.getInt("projectId");
		Integer filterId = param.getInt("filterId");
		
		try{
			Vector<CaseFilterCondition> vc = caseDao.queryFilterConditionByFilterId(filterId, projectId);
			List<String> values = new ArrayList<String>();
			// getFilterCondition fills values in placeholder order: all base arguments first, then
			// the custom ones.
			String[] condtions = getFilterCondition(vc, values);
			Vector<Allcase> allCaseVector  = caseDao.getCaseByFilterCondtion(condtions, values, projectId);
			if(allCaseVector != null && allCaseVector.size() > 0){
				Map<Integer, Allcase> keyMap = new HashMap<Integer, Allcase>();
				List<Allcase> caseList = new ArrayList<Allcase>();
				Allcase parentCase = null;
				// A case whose parent appeared earlier in the vector is nested under it; any other
				// case becomes a top-level entry in caseList. Nesting therefore depends on the DAO
				// returning parents before children.
				for(Allcase allcase : allCaseVector){
					if(!keyMap.containsKey(allcase.getParentId())){
						caseList.add(allcase);
						keyMap.put(allcase.getPkId(), allcase);
						continue;
					}
					parentCase = keyMap.get(allcase.getParentId());
					if(parentCase != null){
						parentCase.setChildren(allcase);
					}
					keyMap.put(allcase.getPkId(), allcase);
				}
				List<String> tierList = new ArrayList<String>();
				String tier = null;
				int len = 0;
				// Collects the tier prefixes of each top-level case in steps of three characters:
				// every proper prefix, plus the full tier when it is only three long. E.g.
				// "001002003" adds "001" and "001002"; "004" adds "004". Characters beyond the
				// last multiple of three are ignored.
				for(Allcase allcase : caseList){
					int i = 1;
					tier = allcase.getTier();
					len = i * 3;
					while(len <= tier.length()){
						String tmpTier = tier.substring(0, len);
						if(!tierList.contains(tmpTier)){
							if((len < tier.length()) || (len == tier.length()) && (len == 3)){
								tierList.add(tmpTier);
							}
							i++;
							len = i * 3;
						}else{
							i++;
							len = i * 3;
						}
					}
				}
				// The DAO loads the cases for those tier prefixes; they form the top level of the
				// returned tree.
				Vector<Allcase> treeVc = caseDao.getCaseTreeMapByTier(tierList, projectId);
				boolean isRoot = false;
				for(Allcase allcase : caseList){
					// A three-character tier marks a root case, whose children go to the tree node
					// with the same pkId. Deeper cases are attached under their parent by a
					// recursive search through each tree node.
					if(allcase.getTier().length() == 3){
						isRoot = true;
					}else{
						isRoot = false;
					}
					for(Allcase tmpAllcase : treeVc){
						if(isRoot){
							if(allcase.getPkId() != null && allcase.getPkId().equals(tmpAllcase.getPkId())){
								tmpAllcase.setChildren(allcase.getChildren());
								break;
							}
						}else{
							if(checkParentCase(allcase, tmpAllcase)){
								break;
							}
						}
					}
				}
				
				JSONArray jsonArr = new JSONArray();
				JSONObject json = null;
				// Each tree node becomes a JSON object whose "children" holds the recursively
				// built subtree, or null when the node has no child list.
				for(Allcase tmpAllcase : treeVc){
					json = getCaseJSONObject(tmpAllcase);
					getTreeCaseInfo(tmpAllcase);
					json.put("children", getTreeCaseInfo(tmpAllcase));
					jsonArr.add(json);
				}
				returnObj.put("list", jsonArr);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}
		
		return returnObj;
	}
	
	/**
	 * Converts a node's children depth-first; recursion stops at nodes whose child list is null.
	 */
	private JSONArray getTreeCaseInfo(Allcase tmpAllcase){
		JSONArray jsonArr = null;
		JSONObject json = null;
		List<Allcase> children = tmpAllcase.getChildren();
		if(children != null){
			jsonArr = new JSONArray();
			for(Allcase childCase : children){
				json = getCaseJSONObject(childCase);
				json.put("children", getTreeCaseInfo(childCase));
				jsonArr.add(json);
			}
			return jsonArr;
		}
		return null;
	}
	
	/**
	 * Flat JSON view of one case; children are added separately by the callers.
	 */
	private JSONObject getCaseJSONObject(Allcase allcase){
		JSONObject json = new JSONObject();
		json.put("id", allcase.getPkId());
		json.put("fkSceneId", allcase.getSceneId());
		json.put("group_name", allcase.getGroupName());
		json.put("name", allcase.getName());
		json.put("table_name", allcase.getTableName());
		json.put("version", allcase.getVersion());
		json.put("description", allcase.getDescription());
		json.put("auditing_state", allcase.getAuditingState());
		json.put("precondition", allcase.getPrecondition());
		json.put("level", allcase.getLevel());
		json.put("sceneName", allcase.getSceneName());
		json.put("reqID", allcase.getRqid());
		json.put("reqName", allcase.getReqName());
		json.put("tier", allcase.getTier());
		json.put("reqImpact", allcase.getReqImpact());
		json.put("parentId", allcase.getParentId());
		return json;
	}
	
	/**
	 * Searches parentCase and then its descendants depth-first for the node whose pkId equals the
	 * child's parentId. The child is attached there and true is returned; false means no node
	 * matched. E.g. a child with parentId 7, searched from root 1, attaches at node 7 wherever it
	 * sits below 1.
	 */
	private boolean checkParentCase(Allcase childCase, Allcase parentCase){
		boolean flag = false;
		if(childCase.getParentId().intValue() == parentCase.getPkId().intValue()){
			parentCase.setChildren(childCase);
			flag = true;
		}else{
			List<Allcase> children = parentCase.getChildren();
			if(children != null && children.size() > 0){
				for(Allcase tmpChildCase : children){
					flag = checkParentCase(childCase, tmpChildCase);
					if(flag){
						break;
					}
				}
			}
		}
		return flag;
	}
	
	/**
	 * 基础属性与自定义属性的筛选条件，条件中的值作为参数依次放入 args（基础属性的在前）
	 */
	private String[] getFilterCondition(Vector<CaseFilterCondition> vc, List<String> args){
		// Base conditions (filter flag 1) use the stored column name, which must match [\w.]+,
		// while custom ones become attribute_<columnIndex>. E.g. base column "name" with type "LR"
		// and value "abc" adds " and name like ?" and the argument "%abc%". Returns {base
		// fragment, custom fragment}.
		StringBuffer sbBase = new StringBuffer();
		StringBuffer sbCustom = new StringBuffer();
		List<String> customArgs = new ArrayList<String>();
		for( CaseFilterCondition condtion : vc){
			if(condtion.getFilterFlag().intValue() == 1){
				// For a DT condition the column name is not appended; getFilterString adds the
				// checked date-range text itself.
				if (!condtion.getFilterType().equals("DT")) {
					if (!condtion.getColumnName().matches("[\\w.]+")) {
						throw new IllegalArgumentException("invalid column name");
					}
					sbBase.append(" and ").append(condtion.getColumnName());
				}
				getFilterString(sbBase, condtion, args);
			}else{
				sbCustom.append(" and ").append("attribute_").append(condtion.getColumnIndex());
				getFilterString(sbCustom, condtion, customArgs);
			}
			
		}
		// Custom arguments go after all base ones, so the argument list follows the base fragment
		// and then the custom one.
		args.addAll(customArgs);
		log.debug("baseCondtion: " + sbBase.toString());
		log.debug("sbCustomSQL: " + sbCustom.toString());
		return new String[]{sbBase.toString(), sbCustom.toString()};
	}
	
	/**
	 * Appends one condition's operator and value part to sb and adds its bound values to args.
	 */
	private void getFilterString(StringBuffer sb, CaseFilterCondition condtion, List<String> args){
		System.out.println(condtion.getColumnName() + condtion.isBase()+"dddd"+(condtion.getColumnName().equals("created_user"))+"sss"+
				!"RQ_Last_Mender".equalsIgnoreCase(condtion.getColumnName()));
		// Multi-select values are split on ";". For base columns other than created_user and
		// RQ_Last_Mender, each item is parsed as an integer and written inline, e.g. "1;3" gives "
		// in (1,3)", and a non-numeric item throws. All other items are bound as "?".
		if(condtion.getShowFlag() == 2){	//列表多选
			sb.append(" in (");
			String[] values = condtion.getFilterValue().split(";");
			for(int i = 0; i < values.length; i++){
				if(i > 0){
					sb.append(",");
				}
				if(condtion.isBase() && !"created_user".equalsIgnoreCase(condtion.getColumnName()) && !"RQ_Last_Mender".equalsIgnoreCase(condtion.getColumnName())){
					sb.append(Integer.parseInt(values[i]));
				}else{
					sb.append("?");
					args.add(values[i]);
				}
			}
			sb.append(")");
		}else if(condtion.getShowFlag() == 4){	//用例级别多选
			sb.append(" in (");
			String[] levels = condtion.getFilterValue().split(";");
			for(int j = 0; j < levels.length; j++){
				if(j > 0){
					sb.append(",");
				}
				sb.append("?");
				args.add(levels[j]);
			}
			sb.append(")");
		}else{
			// L, R and LR become like patterns with % on the left, the right or both sides; S and
			// SE become < and <=.
			if(condtion.getFilterType().equals("L")){
				sb.append(" like ?");
				args.add("%" + condtion.getFilterValue());
			}else if(condtion.getFilterType().equals("R")){
				sb.append(" like ?");
				args.add(condtion.getFilterValue() + "%");
			}else if(condtion.getFilterType().equals("LR")){
				sb.append(" like ?");
				args.add("%" + condtion.getFilterValue() + "%");
			}else if(condtion.getFilterType().equals("S")){
				sb.append(" < ?");
				args.add(condtion.getFilterValue());
			}else if(condtion.getFilterType().equals("SE")){
				sb.append(" <= ?");
				args.add(condtion.getFilterValue());
			}else if(condtion.getFilterType().equals("DT")){
				// Date ranges are inserted as text rather than bound, so the inherited isDateRange
				// check must pass first; otherwise an IllegalArgumentException is thrown.
				if(!isDateRange(condtion.getFilterValue())){
					throw new IllegalArgumentException("invalid date range");
				}
				sb.append(" and ").append(condtion.getFilterValue());//日期筛选范围
			}
			else{
				// Any other filter type is written literally as the operator, so it must consist
				// only of <, >, = and ! characters or be "like" in any letter case.
				if(!condtion.getFilterType().matches("(?i)[<>=!]+|like")){
					throw new IllegalArgumentException("invalid filter type");
				}
				sb.append(" ").append(condtion.getFilterType()).append(" ?");
				args.add(condtion.getFilterValue());
			}
		}
	}}
