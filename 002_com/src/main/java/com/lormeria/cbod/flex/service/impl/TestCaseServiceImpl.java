/*
 * Service layer for test cases: each public method reads its inputs from a JSON request, calls the
 * case DAO, the plan, requirement and config DAOs or the attribute service, and wraps the outcome
 * in JSON. Most methods catch exceptions, log them and report failure through a "flag" key, often
 * with "errorInfo"; some return null or an empty array instead of throwing. Case and group
 * positions use tier strings built from three-character segments. Custom attribute values from a
 * request are copied onto the project's attribute definitions before saving. The Excel import
 * layout is kept per project as an XML file named after the project id, written by createXML and
 * read back by the private getConfigInfo. Saved case filters are compiled into SQL fragments with
 * bound "?" values.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.CaseFilter;
import com.ixvavex.manualtest.dao.module.CaseFilterCondition;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseConfigDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.service.inter.AttributeService;
import com.lormeria.cbod.flex.service.inter.TestCaseService;
import com.lormeria.cbod.flex.synchornized.TcCaseDeal;
import com.lormeria.cbod.rptdata.CaseConfigBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.dao.mysql.impl.ComponentFileServiceImpl;
import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class TestCaseServiceImpl extends CommanServiceImpl implements TestCaseService {

	/**
	 * One static logger is shared by every instance.
	 */
	private static Log log = LogFactory.getLog(TestCaseServiceImpl.class);
	/**
	 * The DAOs and the attribute service are fetched from the factories once, when the instance is
	 * built, and are reused by every method.
	 */
	protected ITestCaseDAO caseDao = DAOFactory.getInstance().getTestCaseDAO();
	
	/**
	 * Helper that the Excel and zip imports hand the parsed configuration to; the row-by-row
	 * import happens there.
	 */
	TestCaseServiceImplExtend extend = new TestCaseServiceImplExtend();
	
	protected ITestCaseConfigDAO configDAO = FlexDAOFactory.getInstance().getTestCaseConfigDAO();

	private ITcPlanDAO  tcPlanDao               = FlexDAOFactory.getInstance().getTcPlanDAO();
	private ITcRequirementDAO tcReqDao = FlexDAOFactory.getInstance().getTcRequirementDAO();
	private AttributeService attributeService =  ServiceFactory.getInstance().getAttributeService();
	
	@Override
	public JSONArray loadCaseTree(JSONObject param) {
		// Returns null on any failure, so callers must null-check the tree; the neighbouring tree
		// loaders follow the same contract.
		try {
			return caseDao.loadCaseTree(param);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return null;
	}
	
	public JSONArray loadCaseTreeForTask(JSONObject param) {
		try {
			return caseDao.loadCaseTreeForTask(param);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return null;
	}
	
	@Override
	public JSONArray loadCaseTreeForCaseFuYong(JSONObject param) {
		try {
			// A missing or non-numeric "projectId" or "parentId" throws inside the try, so the
			// method returns null instead of a tree.
			int projectId = param.getInt("projectId");
			int parentId = param.getInt("parentId");
			return caseDao.loadCaseTreeForCaseFuYong(projectId, parentId);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return null;
	}


	@Override
	public JSONArray loadCaseTreeNode(JSONObject param) {
		try {
			int projectId = param.getInt("projectId");
			int parentId = param.getInt("parentId");
			return caseDao.loadCaseTreeNode(projectId, parentId);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return null;
	}

	public JSONObject loadTestSetCaseDirectory(JSONObject param) {
		// "flag" starts true and is cleared only by a SQLException; other runtime exceptions, such
		// as a malformed tier, leave this method.
		JSONObject resultObj = new JSONObject();
		resultObj.put("flag", true);
		try {
			// Each returned string is a full case tier; the loop below turns it into every
			// ancestor group tier.
			List<String> list = caseDao.loadCaseDirectory(param);
			if (list.size() > 0) {
				Set<String> tierSet = new HashSet<String>();
				for(String acase:list){
					String tmpTier = "";
					// The last three characters are the case's own segment, so only the first
					// length-3 characters are split into prefixes. Example: "001002003" gives
					// tierLen 6 and the prefixes "001" and "001002". A string shorter than three
					// characters makes substring throw.
					int i = 1,tierLen = acase.length()-3,len;
					tmpTier = acase.substring(0, tierLen);
					len = i * 3;
					// The prefix lengths run 3, 6, 9 and so on up to tierLen, so a tier whose
					// length is not a multiple of three loses its trailing partial segment.
					while(len <= tierLen){
						tierSet.add(tmpTier.substring(0, len));
						i++;
						len = i * 3;
					}
				}
				// The set removes ancestors shared by many cases, so each group is queried once.
				// When nothing qualifies, the response has no "list" key.
				if (tierSet.size() > 0) {
					List<Allcase> groupList = caseDao.getTier(tierSet, param.getInt("projectId"));
					resultObj.put("list", groupList);
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			resultObj.put("flag", false);
			e.printStackTrace();
		}
		return resultObj;
	}

	@Override
	public JSONObject loadCaseChildren(JSONObject param) {
		JSONObject resultObj = new JSONObject();
		resultObj.put("flag", true);
		try {
			// All five keys must be present; getInt or getString throws on a missing key, and the
			// catch then reports flag false.
			Integer projectId = param.getInt("projectId");
			String tier = param.getString("tier");
			String tableName = param.getString("tableName");
			Integer isReview = param.getInt("isReview");
			Integer planId = param.getInt("planId");
			List<Allcase> list = caseDao.loadCaseChildren(projectId, tier, tableName, isReview,planId);
			resultObj.put("list", list);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			resultObj.put("flag", false);
			e.printStackTrace();
		}
		return resultObj;
	}

	@Override
	public JSONArray loadCaseTreeForCycle(JSONObject param) {
		try {
			return caseDao.loadCaseTreeForCycle(param);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return null;
	}


	@Override
	public JSONObject getChildrenByParentId(JSONObject param) {

		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try {
			int projectId = param.getInt("projectId");
			int parentId = param.getInt("parentId");
			int isReview = param.getInt("isReview");
			// The DAO takes parentId before projectId, which is the reverse of the order the
			// values are read here.
			JSONArray jsonArr = caseDao.getChildrenByParentId(parentId,projectId,isReview);
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		
		return returnJson;
	}

	@Override
	public JSONArray queryManualCase(String tableName,int projectId) throws SQLException {
		JSONArray jsonArr = null;
		// Exceptions are not caught here; SQLException reaches the caller. A null DAO result gives
		// null, while an empty list gives an empty array.
		List<ManualCase> stepList = caseDao.queryManualCase(tableName, projectId);
		if (stepList != null) {
			jsonArr = new JSONArray();
			JSONObject json = null;
			for (ManualCase mc : stepList) {
				json = new JSONObject();
				// Keys are renamed for the client: the expected result is sent as "result" and the
				// sequence as "seq".
				json.put("seq", mc.getSequence());
				json.put("step", mc.getStep());
				json.put("result", mc.getExpectedResult());
				json.put("description", mc.getDescription());
				jsonArr.add(json);
			}
			return jsonArr;
		}
		return jsonArr;
	}
	
	@Override
	public JSONObject queryAttributeValue(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try {
			int caseId = param.getInt("caseId");
			int projectId = param.getInt("projectId");
			int attributeModule = param.getInt("attributeModule");
			
			// The literal 4 is the same type code that this class passes to getAttributeProject
			// and getAttributeModuleByProjectId for case attributes. The table name comes from the
			// request key "table".
			List<String[]> valueList = caseDao.getCaseAttributesValues(4, projectId, attributeModule, caseId,param.getString("table"));
			returnJson.put("valueList", valueList);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "加载自定义属性失败!");
			log.error(ex.getMessage());
		}
		return returnJson;
	}

	@Override
	public JSONObject loadCaseHistory(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// The case id is read as a string here, unlike most methods, which read ids as ints.
			String caseId = params.getString("caseId");
			int projectId = params.getInt("projectId");
			McmCaseBaseinfo mcase = caseDao.loadCaseHistory(caseId,projectId);
			returnJson.put("caseInfo", mcase);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "load_caseHistory_fail");
			log.error(e.getMessage());
		}
		
		return returnJson;
	}

	@Override
	public JSONObject addGroup(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		
		try {
			// An unchanged name is accepted at once with no database access; this covers edits
			// that only touch the description.
			if (param.getString("name").equals(param.getString("oldName"))) {
				returnInfo.put("flag", true);
			} else {
				// Duplicate check in mode 2, the same mode saveCaseInfo uses. The old name is
				// passed so that the record being renamed does not count as a clash.
				boolean bool = caseDao.isGroupExist(param.getInt("parentId"),
						param.getString("name"), param.getString("oldName"), 2, param.getInt("projectId"));
				if (bool) {
					returnInfo.put("flag", false);
					returnInfo.put("errorInfo", "用例组名已存在！");
				} else {
					// An empty "oldName" marks a new group; the DAO's returned JSON becomes the
					// response. Otherwise the existing group, found by "pkId", is updated in
					// place.
					if ("".equals(param.getString("oldName"))) {
						returnInfo = caseDao.addGroup(param);
					} else {
						caseDao.updateGroup(param.getString("name"), param.getString("desc"), param.getInt("pkId"), param.getInt("projectId"));
					}
					returnInfo.put("flag", true);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnInfo.put("flag", false);
			// On failure the raw exception message is passed back to the client as "errorInfo".
			returnInfo.put("errorInfo", ex.getMessage());
			log.info("add_group_fail");
		}
		return returnInfo;
	}

	@Override
	public JSONObject removeCaseGroup(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		try {
			caseDao.removeCaseGroup(param);
			returnInfo.put("flag", true);
		} catch (Exception ex) {
			ex.printStackTrace();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", ex.getMessage());
			// The exception message goes into both "errorInfo" and "roleError", so the client can
			// read the reason from either key.
			returnInfo.put("roleError", ex.getMessage());
			log.info(" removeCaseGroup " + ex.getMessage());
		}
		return returnInfo;
	}

	@Override
	public JSONObject addCase(JSONObject param) {		
		JSONObject returnInfo = new JSONObject();
		// Parsed before the try, so a malformed "attribute" string throws out of the method
		// instead of producing flag false. The raw array is what the required-field check below
		// inspects.
		JSONArray jsonArr = JSONArray.fromObject(param.getString("attribute"));
		returnInfo.put("flag", true);
		try {
			// Duplicate check in mode 1, the case mode, which is also used by
			// updateCaseNameAndDesc.
			boolean bool = caseDao.isGroupExist(param.getInt("parentId"),param.getString("name"), param.getString("oldName"),1, param.getInt("projectId"));
			if (bool) {
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "名称重复！");
				return returnInfo;
			}
			
			// An empty "oldName" means create; anything else means update the case identified by
			// "pkId".
			if ("".equals(param.getString("oldName"))) {
				String userName = param.getString("userName");
				Allcase acase = getCaseInfo(param);
				
				// Loads the project's attribute definitions for this module; with none defined,
				// the case is inserted with no attribute rows.
				Map<Integer, AttriButeProject> attributeMap = tcPlanDao.getAttributeProject(param.getInt("projectId"),param.getInt("attributeModule"), 4);
				if (attributeMap == null || attributeMap.isEmpty()) {
					
					returnInfo = caseDao.addCase(acase, userName);
					returnInfo.put("flag", true);
					return returnInfo;
				} else {
					// Fills the definitions in attributeMap with the submitted values, so the
					// later save writes what the user entered.
					getAttributeValueFromRequest(param, attributeMap);						
					
					/*自定义属性必输项检验*/
					bool = tcPlanDao.attributeIsRequired(jsonArr);			
					// A true result from attributeIsRequired rejects the request before anything
					// is written; the message says a required custom field is empty.
					if (bool) {
						returnInfo.put("flag", false);
						returnInfo.put("errorInfo", "自定义属性字段中含有必输项，不允许为空！");
						return returnInfo;
					} else {
						returnInfo = caseDao.addCase(acase, userName);
						// The new case's key comes from the "pkId" in the JSON returned by
						// addCase, so the insert must happen before the attributes are saved.
						caseDao.saveOrUpdateAttriBute(attributeMap, returnInfo.getInt("pkId"), param.getInt("projectId"));
						returnInfo.put("flag", true);
						return returnInfo;
					}
				}
			} else {
				Map<Integer, AttriButeProject> attributeMap = tcPlanDao.getAttributeProject(param.getInt("projectId"),param.getInt("attributeModule"), 4);
				if (!attributeMap.isEmpty() && attributeMap != null) {
					getAttributeValueFromRequest(param, attributeMap);						
					
					/*自定义属性必输项检验*/
					bool = tcPlanDao.attributeIsRequired(jsonArr);			
					if (bool) {
						returnInfo.put("flag", false);
						returnInfo.put("errorInfo", "自定义属性字段中含有必输项，不允许为空！");
						return returnInfo;
					} 				
				}
				// In the update path the attribute values are saved first and the base fields
				// second, as two separate DAO calls.
				caseDao.saveOrUpdateAttriBute(attributeMap, param.getInt("pkId"), param.getInt("projectId"));

				caseDao.updateCase(param.getString("name"),
						param.getString("version"),
						param.getString("remark"), param.getInt("pkId"),
						param.getInt("projectId"),
						param.getString("preCondition"));
				// The response still holds the flag true set at the start of the method.
				return returnInfo;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "添加用例失败！");
			log.info(" addCase " + ex.getMessage());
			return returnInfo;
		}
	}

	private Allcase getCaseInfo(JSONObject param) {
		Allcase acase = new Allcase();
		acase.setProjectId(param.getInt("projectId"));
		acase.setGroupName(param.getString("group"));
		acase.setName(param.getString("name"));
		acase.setVersion(param.getString("version"));
		acase.setParentId(param.getInt("parentId"));
		// A child's tier is the parent tier plus a fresh "000" segment. Example: parentTier
		// "001002" gives "001002000".
		acase.setTier(param.getString("parentTier").concat("000"));
		acase.setDescription(param.getString("remark"));
		acase.setPrecondition(param.getString("preCondition"));
		// Without "reqId" the scene id is -1; when present, the value is read as a string and
		// parsed, so it must be numeric.
		if (!param.containsKey("reqId")) {
			acase.setSceneId(-1);
		} else {
			acase.setSceneId(Integer.parseInt(param.getString("reqId")));
		}
		return acase;
	}
	
	@Override
	public JSONObject saveCaseAttributeInfo(JSONObject param){
		JSONObject returnInfo = new JSONObject();
		// As in addCase, this parse happens outside the try, so a malformed attribute payload
		// throws to the caller.
		JSONArray jsonArr = JSONArray.fromObject(param.getString("attribute"));
		returnInfo.put("flag", true);
		try {
			int caseId = param.getInt("caseId");
			int projectId = param.getInt("projectId");
			Map<Integer, AttriButeProject> attributeMap = tcPlanDao.getAttributeProject(projectId,
					param.getInt("attributeModule"), 4);
			// A project with no attribute definitions gets flag true and nothing is written.
			if (attributeMap.isEmpty()) {
				return returnInfo;
			} else {
				getAttributeValueFromRequest(param, attributeMap);						
				
				/*自定义属性必输项检验*/
				boolean bool = tcPlanDao.attributeIsRequired(jsonArr);			
				// The attributes are saved only when the required-field check passes; the case row
				// itself is not touched.
				if (!bool) {
					caseDao.saveOrUpdateAttriBute(attributeMap, caseId, projectId);
					returnInfo.put("flag", true);
					return returnInfo;
				} else {
					returnInfo.put("flag", false);
					returnInfo.put("errorInfo", "自定义属性字段中含有必输项，不允许为空！");
					return returnInfo;
				}
			}

		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "修改失败！");
			log.info(" addCase " + ex.getMessage());
			return returnInfo;
		}
	}

	@Override
	public JSONObject removeCase(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		try {
			caseDao.removeCase(param);
			returnInfo.put("flag", true);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "remove_case_fail");
			log.info(" removeCase " + ex.getMessage());
			ex.printStackTrace();
		}
		return returnInfo;
	}

	@Override
	public JSONObject pasteCase(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		try {
			// Submitted values are copied into the definitions only when some exist. The map is
			// handed to pasteCase either way, possibly empty.
			Map<Integer, AttriButeProject> attributeMap = tcPlanDao.getAttributeProject(param.getInt("projectId"),param.getInt("attributeModule"), 4);
			if (attributeMap != null && !attributeMap.isEmpty()) {
				getAttributeValueFromRequest(param, attributeMap);			
			}
			returnInfo = caseDao.pasteCase(param,attributeMap);
			returnInfo.put("flag", true);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "粘贴失败!");
			log.info(" pasteCase " + ex.getMessage());
		}
		return returnInfo;
	}

	@Override
	public JSONObject cutCase(JSONObject param) {
		JSONObject returnInfo = null;
		try {
			// The DAO supplies the response object; if it throws, a fresh object with flag false
			// replaces it.
			returnInfo = caseDao.cutCase(param);
			returnInfo.put("flag", true);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnInfo = new JSONObject();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "cut_fail");
			log.info(" cutCase " + ex.getMessage());
		}
		return returnInfo;
	}

	@Override
	public JSONObject pasteCutCase(JSONObject param) {
		JSONObject returnInfo = null;
		try {
			// Same shape as cutCase, including the "cut_fail" error key.
			returnInfo = caseDao.pasteCutCase(param);
			returnInfo.put("flag", true);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnInfo = new JSONObject();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "cut_fail");
			log.info(" cutCase " + ex.getMessage());
		}
		return returnInfo;
	}

	@Override
	public JSONObject addCaseToReq(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer reqId = param.getInt("reqId");
			Integer caseId = param.getInt("caseId");
			
			int returnInt = caseDao.addCaseToReq(caseId, reqId, projectId);
			// The DAO's integer result is returned as is, and "flag" is true only when it is zero
			// or greater.
			returnInfo.put("result", returnInt);
			returnInfo.put("flag", returnInt >= 0);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			// The object is replaced on failure, so a partly filled response is discarded.
			returnInfo = new JSONObject();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "用例关联需求失败");
			log.info(" cutCase " + ex.getMessage());
		}
		return returnInfo;
	}

	@Override
	public JSONObject deleteCaseToReq(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer caseId = param.getInt("caseId");
			
			caseDao.deleteCaseToReq(caseId, projectId);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnInfo = new JSONObject();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "取消关联失败！");
			log.info(" deleteCaseToReq " + ex.getMessage());
		}
		return returnInfo;
	}

	@Override
	public JSONObject getCaseStatistics(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		JSONArray objArr = new JSONArray();
		JSONArray userArr = new JSONArray();

		try {
			List<Map<String, String>> objList = caseDao.getCaseStatistics(param);
			JSONObject obj = null;
			// Each row map gives one {userName, caseNumber} entry, taken unchanged from the DAO's
			// string values.
			for (Map<String, String> mapObj : objList) {
				obj = new JSONObject();
				obj.put("userName", mapObj.get("userName"));
				obj.put("caseNumber", mapObj.get("caseNumber"));
				objArr.add(obj);
			}
			returnObj.put("jsonArr", objArr);
			
			// A second query lists every user name, so the client gets all users even where the
			// statistics have no row for them.
			List<String> userNameList = caseDao.getAllUserName(param);
			JSONObject userObj = null;
			for(String userName : userNameList){
				userObj = new JSONObject();
				userObj.put("userName", userName);
				userArr.add(userObj);
			}
			returnObj.put("userArr", userArr);

		} catch (SQLException e) {
			log.error(e.getMessage());
			log.info(" get case Statistics Query error : " + e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject caseStatisticsQuery(JSONObject paramObj) {
		JSONObject returnObj = new JSONObject();
		JSONArray objArr = new JSONArray();

		try {
			// Unlike getCaseStatistics this catches every Exception, and it returns only the
			// "jsonArr" part.
			List<Map<String, String>> objList = caseDao.caseStatisticsQuery(paramObj);
			JSONObject obj = null;
			for (Map<String, String> mapObj : objList) {
				obj = new JSONObject();
				obj.put("userName", mapObj.get("userName"));
				obj.put("caseNumber", mapObj.get("caseNumber"));
				objArr.add(obj);
			}
			returnObj.put("jsonArr", objArr);

		} catch (Exception e) {
			log.error(e.getMessage());
			log.info(" case Statistics Query error : " + e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject queryCaseAttribute(JSONObject param) {
		return getAttributeModuleByProjectId(param);
	}
	
	/**
	 * Reads "attributeModuleId" and passes type code 4. queryProjectAttribute uses the same lookup
	 * with 5.
	 */
	protected JSONObject getAttributeModuleByProjectId(JSONObject param){
		int projectId = param.getInt("projectId");
		int attributeModuleId = param.getInt("attributeModuleId");
		
		return attributeService.getAttributeModuleByProjectId(projectId,attributeModuleId,4);
	};	

	@Override
	public JSONObject getProjectFieldAndValue(JSONObject param) {
		try {
			// The attribute DAO is taken from the factory on every call rather than kept in a
			// field; a SQLException yields null.
			return DAOFactory.getInstance().getAttributeDAO().getProjectFieldAndValue(param);
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public JSONObject clearReqImpact(JSONObject param) {
		
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		
		try {
			Integer projectId = param.getInt("projectId");
			Integer id = param.getInt("id");
			Integer level = param.getInt("level");
			String tier = param.getString("tier");
			// The DAO receives level before id, which is not the order the values are read in.
			caseDao.clearReqImpact(projectId,level,id,tier);
		} catch (SQLException e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			log.error(e.getMessage());
			returnObj.put("errorInfo", "clear_req_impact_fail");
		}
		return returnObj;
	}
	
	@Override
	public JSONObject getBugCaseInfo(JSONObject param) {
		JSONObject returnJson = null;
		try {
			// The DAO's object is returned unchanged on success, so any "flag" comes from the DAO;
			// on failure only flag false is set.
			returnJson = caseDao.getBugCaseInfo(param);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson = new JSONObject();
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public JSONObject addCaseToBug(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int bugId = param.getInt("bugId");
			String caseId = param.getString("caseId");
			Integer projectId = param.getInt("projectId");
			Integer cycleId = param.getInt("cycleId");
			// The case id string must be numeric, because it is parsed for this lookup; the lookup
			// is scoped to the test cycle.
			JSONObject caseInfo = caseDao.getCaseNameByCaseId(cycleId,Integer.parseInt(caseId), projectId);
			// If the DAO reports flag false, the method stops before any bug link is made.
			if (!caseInfo.getBoolean("flag")) {
				returnJson.put("flag", false);
				return returnJson;
			}
			returnJson.put("caseInfo", caseInfo);
			// A case id of "0" still returns the case info but creates no link; otherwise the
			// DAO's result is returned as "desc".
			if (!caseId.equals("0")) {
				returnJson.put("desc",caseDao.addCaseToBug(bugId,caseId,projectId));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}

	@Override
	public JSONObject addCaseToScene(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			int reqId = param.getInt("reqId");
			JSONArray idsArr = param.getJSONArray("ids");
			List<Allcase> idsList = new ArrayList<Allcase>(idsArr.size());
			JSONObject json = null;

			// Each selected node becomes an Allcase carrying only id, level and tier, which is
			// what the DAO needs to link it to the requirement.
			for (int i = 0; i < idsArr.size(); i++) {
				json = idsArr.getJSONObject(i);	
				Allcase ac = new Allcase();
				ac.setPkId(json.getInt("id"));
				ac.setLevel(json.getInt("level"));
				ac.setTier(json.getString("tier"));
				
				idsList.add(ac);
			}
			
			caseDao.addCaseToScene(idsList, reqId, projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public JSONObject getCaseByIdOrName(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		
		// Read outside the try, so a missing "projectId" or "value" throws out of the method.
		int projectId = param.getInt("projectId");
		String value = param.getString("value");
		
		JSONArray caseArr = new JSONArray();
		
		try {
			caseArr = caseDao.getCaseByIdOrName(projectId,value);			
			
			returnObj.put("caseArr", caseArr);
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject saveCaseImportConfig(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		
		try {
			int projectId = param.getInt("projectId");
			String path = param.getString("path");
			CaseConfigBean bean = new CaseConfigBean();
			String splitFlag = param.getString("splitFlag");
			// A single backslash separator is stored doubled; the doubled form is what a regular
			// expression needs to match one literal backslash.
			if(splitFlag.equals("\\")){
				splitFlag = splitFlag.concat(splitFlag);
			}
			bean.setSplitFlag(splitFlag);
			JSONArray columnArr = param.getJSONArray("columnArrtribute");
			if (columnArr != null && columnArr.size() > 0) {
				JSONObject json = null;
				// Each attribute column becomes a five-slot array: column name, row, column, flag
				// and label. getConfigInfo reads the XML back into the same order.
				for (int i = 0; i < columnArr.size(); i++) {
					json = columnArr.getJSONObject(i);					
					Object[] ob = new Object[5];
					ob[0] = json.get("columName");
					ob[1] = json.getInt("row");
					ob[2] = json.getInt("column");
					ob[3] = json.getInt("flag");
					ob[4] = json.get("label");
					bean.setCaseColumn(ob);
				}
			}
			
			JSONArray columnContentArr = param.getJSONArray("columnContent");
			if (columnContentArr != null && columnContentArr.size() > 0) {
				JSONObject json = null;
				for (int i = 0; i < columnContentArr.size(); i++) {
					json = columnContentArr.getJSONObject(i);					
					// Step columns use a four-slot array with slot 2 left empty: name in 0, column
					// in 1, label in 3. createXML reads exactly these slots.
					Object[] ob = new Object[4];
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
			// The configuration is written to disk only after every field parsed; a failure
			// earlier leaves the existing file untouched.
			this.createXML(bean,path,projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public void createXML(CaseConfigBean bean,String path,int projectId) throws IOException{
		System.out.println("..........生成XML");

		Document doc = DocumentHelper.createDocument();
		// The root carries schema attributes pointing at a local xsd. The three child sections are
		// caseAttribute, Content/StepList and BaseInfo.
		Element caseConfig = doc.addElement("caseConfig");
		caseConfig.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		caseConfig.addAttribute("xsi:noNamespaceSchemaLocation", "./simpleworkflow.xsd");
		Element attributeList = caseConfig.addElement("caseAttribute");
		if (bean.getCaseColumList() != null) {
			for (Object[] ob : bean.getCaseColumList()) {
				Element attribute = attributeList.addElement("Attribute");
				
				// Every slot read here must be non-null, because toString is called on it; a null
				// slot throws before the file is opened.
				attribute.addAttribute("name", ob[0].toString());
				attribute.addAttribute("rowIndex", ob[1].toString());
				attribute.addAttribute("columnIndex", ob[2].toString());
				attribute.addAttribute("flag", ob[3].toString());
				attribute.addAttribute("label", ob[4].toString());
			}
		}
		Element content = caseConfig.addElement("Content");
		Element stepList = content.addElement("StepList");
		if (bean.getContentColumnList() != null) {
			for (Object[] ob : bean.getContentColumnList()) {
				Element step = stepList.addElement("step");
				step.addAttribute("name",ob[0].toString());
				step.addAttribute("columnIndex", ob[1].toString());
				// Slot 2 of a step array is skipped; the label sits in slot 3.
				step.addAttribute("label", ob[3].toString());
			}
		}
		Element baseInfo = caseConfig.addElement("BaseInfo");
		
		baseInfo.addAttribute("startSheet", String.valueOf(bean.getStartSheet()));
		baseInfo.addAttribute("endSheet", String.valueOf(bean.getEndSheet()));
		baseInfo.addAttribute("startRow", String.valueOf(bean.getStartRow()));
		baseInfo.addAttribute("splitFlag", bean.getSplitFlag());
		
		System.out.println("..........XML生成成功："+caseConfig.toString());
		OutputStream out = null;
		XMLWriter formatWriter = null;
		try {
			// The file is named after the project, so each project has one configuration, and
			// saving again overwrites it.
			String filePath = path.concat("/").concat(projectId+".xml");
			out = new FileOutputStream(new File(filePath));
			// Pretty-printed UTF-8 output; any failure is logged and rethrown as an IOException
			// wrapping the cause.
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			formatWriter = new XMLWriter(out, format);
			formatWriter.write(doc);
			formatWriter.flush();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw new IOException(e);
		}finally{
			if(out != null)
			out.close();
			if(formatWriter != null)
			formatWriter.close();
		}
	}

	@Override
	public JSONObject getCaseImportConfig(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			String path = param.getString("path");
			File file = new File(path);
			// Two existence checks apply: this one on the directory, and getConfigInfo's on the
			// project file. Either missing gives flag false.
			if (file.exists()) {
				CaseConfigBean bean = getConfigInfo(path,projectId);
				if (bean != null) {
					// Returns the arrays as stored in the bean, so attribute rows may have a sixth
					// slot added by getConfigInfo.
					returnJson.put("columnArrtribute", bean.getCaseColumList());
					returnJson.put("splitFlag", bean.getSplitFlag());
					returnJson.put("columnContent", bean.getContentColumnList());
					returnJson.put("startSheet", bean.getStartSheet());
					returnJson.put("endSheet", bean.getEndSheet());
					returnJson.put("startRow", bean.getStartRow());
				} else {
					returnJson.put("flag", false);
				}
			}else{
				returnJson.put("flag", false);
			}
			
		} catch (DocumentException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * 根据路径和projectId读取XML返回自定义属性
	 * @param path
	 * @param projectId
	 * @return
	 * @throws DocumentException
	 */
	private CaseConfigBean getConfigInfo(String path, Integer projectId) throws DocumentException {
		Document doc = null;
		CaseConfigBean bean = null;
			// Returns null when the project's file is absent, so callers treat null as no
			// configuration.
			File file = new File(path + "/" + projectId + ".xml");
			if (file.exists()) {
				bean = new CaseConfigBean();
				SAXReader reader = new SAXReader();
				try {
					// DOCTYPE declarations are refused, so a file that contains one fails to parse
					// with a DocumentException. If the parser lacks this feature, the error is
					// only logged and the read goes on.
					reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (SAXException e) {
					log.error(e.getMessage());
				}
				doc = reader.read(file);
				Element root = doc.getRootElement();
				
				// The DAO map is keyed by attribute label; when it has entries, each matching
				// attribute row gets the mapped value as a sixth slot.
				Map<String, String> map = caseDao.getAttribute(projectId);
				
				// The file must contain a caseAttribute element; get(0) throws when the section is
				// absent.
				Element caseAttributeEle = (Element) root.elements("caseAttribute").get(0);
				List<Element> attributeList = caseAttributeEle.elements();
				// With no label map, rows keep the five-slot layout that saveCaseImportConfig
				// produced.
				if (map == null || map.isEmpty()) {					
					if (attributeList != null && attributeList.size() > 0) {
						Object[] ob = null;
						for (Element attribute : attributeList) {
							ob = new Object[5];
							ob[0] = attribute.attributeValue("name");
							ob[1] = attribute.attributeValue("rowIndex");
							ob[2] = attribute.attributeValue("columnIndex");
							ob[3] = attribute.attributeValue("flag");
							ob[4] = attribute.attributeValue("label");
							bean.setCaseColumn(ob);
						}						
					}					
				} else {
					if (attributeList != null && attributeList.size() > 0) {
						Object[] ob = null;
						for (Element attribute : attributeList) {
							ob = new Object[6];
							boolean f = false;
							// Finds the map key equal to the row's label. A match fills all six
							// slots; without one, the same five values are copied and slot 5 stays
							// null.
							for (String key : map.keySet()) {
								if (key.equals(attribute.attributeValue("label"))) {
									ob[0] = attribute.attributeValue("name");
									ob[1] = attribute.attributeValue("rowIndex");
									ob[2] = attribute.attributeValue("columnIndex");
									ob[3] = attribute.attributeValue("flag");
									ob[4] = attribute.attributeValue("label");
									ob[5] = map.get(key);
									f = true;
									break;
								}
							}
							if(!f){
								ob[0] = attribute.attributeValue("name");
								ob[1] = attribute.attributeValue("rowIndex");
								ob[2] = attribute.attributeValue("columnIndex");
								ob[3] = attribute.attributeValue("flag");
								ob[4] = attribute.attributeValue("label");
							}
							bean.setCaseColumn(ob);
						}						
					}
				}
				List<Element> list = root.elements("Content");
				Element ele = list.get(0);
				Element caseStepEle = (Element) ele.elements("StepList").get(0);
				
				// Step rows are read back into the four-slot layout, with slot 2 left null to
				// match what was written.
				List<Element> caseStepList = caseStepEle.elements();
				if (caseStepList != null && caseStepList.size() > 0) {
					Object[] ob = null;
					for (Element attribute : caseStepList) {
						ob = new Object[4];
						ob[0] = attribute.attributeValue("name");
						ob[1] = attribute.attributeValue("columnIndex");
						ob[3] = attribute.attributeValue("label");
						bean.setContentColumn(ob);
					}
				}
				list = root.elements("BaseInfo");
				ele = list.get(0);
				
				// The BaseInfo values are parsed as integers; a missing or non-numeric attribute
				// throws NumberFormatException, not DocumentException.
				bean.setStartSheet(Integer.parseInt(ele.attributeValue("startSheet")));
				bean.setEndSheet(Integer.parseInt(ele.attributeValue("endSheet")));
				bean.setStartRow(Integer.parseInt(ele.attributeValue("startRow")));
				bean.setSplitFlag(ele.attributeValue("splitFlag"));
				System.out.println(bean.getStartSheet() + "__________" + bean.getEndSheet() + "___________" + bean.getStartRow());
			}
			return bean;
	}
	
	@Override
	public CaseConfigBean getConfigInfo(JSONObject param) throws DocumentException {
		int projectId = param.getInt("projectId");
		String path = param.getString("path");
		CaseConfigBean bean = null;
		File file = new File(path);
		// Checks the directory first and then delegates, so this returns null when either the
		// directory or the project file is missing.
		if (file.exists()) {
			bean = getConfigInfo(path, projectId);		
		}
		return bean;
	}

	@Override
	public JSONObject importCaseFromExcel(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try {
			int projectId = param.getInt("projectId");
			String path = param.getString("path");
			String parentTier = param.getString("tier");
			Integer parentId = param.getInt("parentId");
			String userName = param.getString("userName");
			String filePath = param.getString("filePath");
			Integer isReview = param.getInt("isReview");
			Integer moduleId = param.getInt("moduleId");
			// The configuration is read from the configuration directory in "path"; the
			// spreadsheet itself is at "filePath".
			CaseConfigBean bean = this.getConfigInfo(path,projectId);
			if (bean != null) {
				boolean safe = false;
				
				// When "reqCase" is "1", the configured columns must include one labelled as the
				// requirement number, checked in slot 4. With any other value, no check is made.
				if(param.getString("reqCase").equals("1")){
					for(Object[] objects:bean.getCaseColumList()){
						if(objects[4].equals("需求编号")){
							safe = true;
							break;
						}
					}
				}else{
					safe = true;
				}
				
				if (safe) {
					// The work is done by the helper in "xls" mode, with empty zip path and base
					// path; its result replaces the response.
					returnJson = extend.importCaseFromExcel(bean, filePath, userName, projectId, isReview, parentTier, parentId, "xls", "", "",moduleId);
				} else {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "当前项目需求用例强关联，用例导入配置需包含需求编号!");
				}
			} else {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "未找到配置文件");
			}
		} catch (DocumentException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			e.printStackTrace();
		}catch(Exception e){
			returnJson.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
			// An exception message beginning "Sheet index" is reported to the client as a
			// sheet-count configuration error; other failures carry no "errorInfo".
			if(e.getMessage() != null && e.getMessage().startsWith("Sheet index")){
				returnJson.put("errorInfo", "页数配置错误!");
			}
		}
		
		return returnJson;
	}
	
	public JSONObject importWordCase(JSONObject param){
		Integer projectId = param.getInt("projectId");
		String userName = param.getString("userName");
		JSONObject result = new JSONObject();
		// "info" holds the success text from the start and is never changed, so failure is shown
		// only by an "errorInfo" key.
		result.put("info", "引入用例成功!");
		try {
			List<CaseBean> caseList = ReadWord.getWordCaseList(param.getString("path").concat(File.separator).concat(param.getString("fileName")));
			System.out.println(caseList.size());
			if (caseList != null && caseList.size() != 0) {
				// The group paths in the document are split on "/" and created or found before
				// insertion. Requirement scene ids are then resolved, and finally the cases are
				// written.
				this.setCaseInfo(caseList, "/", userName, projectId, "",0);
				configDAO.getreqSeneID(caseList,projectId);
				configDAO.addCaseToDB(caseList,userName,projectId);
			}else{
				result.put("errorInfo", "导入失败，无用例！");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			result.put("errorInfo", "用例导入失败!");
		}
		return result;
	}

	@Override
	public JSONObject importCaseByProject(JSONObject param) {
		JSONObject result = new JSONObject();
		// Cases are read with "projectId" and then written under "projectIdold".
		Integer projectId = param.getInt("projectId");
		Integer projectIdold = param.getInt("projectIdold");
		JSONArray arr = (JSONArray) param.get("list");
		String userName = param.getString("userName");
		String reqId = param.getString("reqId");
		List<CaseBean> caseList =new ArrayList<CaseBean>();
		
		// The string "true" selects the DAO query that also carries attribute values; any other
		// value copies the cases without them.
		if (param.getString("flag").equals("true")) {
			caseList = caseDao.getCaseListWithAttribute(arr, projectId,reqId);
		} else {
			caseList = caseDao.getCaseList(arr, projectId,reqId);
		}
		if (caseList == null || caseList.size() == 0) {
			result.put("info", "用例目录下用例为空!");
		} else {
			try {
				// Every outcome is reported through "info" alone; there is no "flag" key.
				this.setCaseInfo(caseList, "/", userName, projectIdold, "",0);
				configDAO.addCaseToDB(caseList,userName,projectIdold);
				result.put("info", "引入用例成功!");
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
				result.put("info", "引入用例失败!");
			}
		}
		return result;
	}

	/**
	 * 设置用例对应目录存储路径
	 * @param caseList 用例List
	 * @param splitFlag 目录分割符号
	 * @param userName 操作用户
	 * @param projectId 项目ID
	 * @param parentTier case父层级
	 * @param parentId case父ID
	 * @throws Exception
	 */
	private void setCaseInfo(List<CaseBean> caseList,String splitFlag,String userName,Integer projectId,String parentTier,Integer parentId) throws Exception{
		if (caseList != null && caseList.size() > 0) {
			// pathMap caches, for each group path, a three-slot array: group id, group tier, and a
			// marker whose value 0 puts the group in existGroupId.
			Map<String, Object[]> pathMap = null;
			List<Integer> existGroupId = null;
			pathMap = new HashMap<String, Object[]>();

			for (CaseBean caseBean : caseList) {
				// setCasePath runs once per distinct group path; later cases in the same group
				// reuse the cached entry.
				if (!pathMap.containsKey(caseBean.getGroup_Name())) {
					this.setCasePath(caseBean.getGroup_Name(), splitFlag, userName, projectId, parentTier, parentId, pathMap);
				}
				// Checked again because setCasePath may add no entry for a path; such cases keep
				// the parent and tier they already had.
				if (pathMap.containsKey(caseBean.getGroup_Name())) {
					Object[] ob = pathMap.get(caseBean.getGroup_Name());
					
					Integer tmpParentId = Integer.parseInt(ob[0].toString());
					caseBean.setParentId(tmpParentId);
					// The case tier is the group tier plus a new "000" segment, as in getCaseInfo.
					caseBean.setTier(ob[1].toString().concat("000"));
					
					if (Integer.parseInt(ob[2].toString()) == 0) {
						if (existGroupId == null) {
							existGroupId = new ArrayList<Integer>();
						}
						if (!existGroupId.contains(tmpParentId))
							existGroupId.add(tmpParentId);
					}
				}
			}
			//查询组下用例
			Map<Integer, Map<String, Object[]>> groupMap = null;
			// Existing cases are loaded only for groups marked 0, keyed first by group id and then
			// by case name.
			if(existGroupId != null)
			groupMap = configDAO.getExistCase(existGroupId, projectId);
			
			filterExistCase(caseList, groupMap);
		}
	}

	/**
	 * 按名称过滤重复用例,去除已存在的用例对名称进行处理
	 * @param caseList 新用例List
	 * @param groupMap 已存在用例Map
	 */
	public void filterExistCase(List<CaseBean> caseList,Map<Integer, Map<String, Object[]>> groupMap){
		Map<Integer, Map<String, Object[]>> groupMap1 = groupMap;
		Map<Integer, List<String>> groupRepeat = null;
		for (CaseBean bean : caseList) {
			// A case whose group has loaded existing cases is matched by name; on a hit it takes
			// the existing record's key and table name, and on a miss it is left unchanged.
			if(groupMap1 != null && groupMap1.containsKey(bean.getParentId())){
				Map<String, Object[]> caseMap = groupMap1.get(bean.getParentId());
				if(caseMap != null && caseMap.containsKey(bean.getCaseName())){
					Object[] ob = caseMap.get(bean.getCaseName());
					bean.setPkId(Integer.parseInt(ob[0].toString()));
					bean.setTableName(ob[1].toString());
				}
			}else{
				// Cases in groups with no loaded entry, including every case when groupMap is
				// null, are only renamed to be unique within the imported batch.
				if (groupRepeat == null) {
					groupRepeat = new HashMap<Integer, List<String>>();
				}
				if (groupRepeat.containsKey(bean.getParentId())) {
					List<String> caseNameList = groupRepeat.get(bean.getParentId());
					int count = 1;
					// A repeated name gets the first free suffix "_n". Example: in one group,
					// names "A", "A", "A" become "A", "A_1", "A_2"; if "A_1" was already imported,
					// the second "A" becomes "A_2".
					if (caseNameList.contains(bean.getCaseName())) {
						String caseName = bean.getCaseName().concat("_") + count;
						while (caseNameList.contains(caseName)) {
							count++;
							caseName = bean.getCaseName().concat("_") + count;
						}
						bean.setCaseName(caseName);
					}
					// The final name, possibly renamed, is recorded so that later duplicates see
					// it.
					caseNameList.add(bean.getCaseName());
				}else {
					List<String> caseNameList = new ArrayList<String>();
					caseNameList.add(bean.getCaseName());
					groupRepeat.put(bean.getParentId(), caseNameList);
				}
			}
			
		}
	}
	
	/**
	 * 获取用例目录最后一个目录的父级及层级和是否已存在的标志Flag
	 * @param groupPath 目录
	 * @param splitFlag 路径分割符
	 * @param userName 操作用户
	 * @param projectId 项目ID
	 * @param parentTier case父层级
	 * @param parentId case父id
	 * @param pathMap 存储每一级目录的存储路径对应表
	 * @throws Exception
	 */
	private void setCasePath(String groupPath, String splitFlag,
			String userName, Integer projectId, String parentTier,
			Integer parentId, Map<String, Object[]> pathMap)throws Exception {
		// splitFlag is used as a regular expression. Leading separators give empty first segments,
		// trailing ones are dropped, and a path made only of separators yields no segments.
		String[] groupList = groupPath.split(splitFlag);
		if (groupList != null && groupList.length > 0) {
			List<String> groupL = new ArrayList<String>(groupList.length);
			for (int i = 0; i < groupList.length; i++) {
				groupL.add(groupList[i]);
			}
			// TcCaseDeal.generateCaseGroup fills pathMap for this path; the parent tier and parent
			// id passed to this method are not forwarded.
			TcCaseDeal.generateCaseGroup(groupL, null, userName, projectId,splitFlag, pathMap);
		}
	}
	

	@Override
	public JSONObject importCaseFromExcelZip(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// These reads are outside the try, so missing keys throw out of the method instead of
		// giving flag false.
		int projectId = param.getInt("projectId");
		String path = param.getString("path");
		String parentTier = param.getString("tier");
		Integer parentId = param.getInt("parentId");
		String userName = param.getString("userName");
		String ZipPath = param.getString("filePath");
		int isReview = param.getInt("isReview");
		String xlsName = param.getString("xlsName");
		Integer moduleId = param.getInt("moduleId");
		// Both paths become the archive directory joined with xlsName, so the helper gets the same
		// value twice.
		String filePath = ZipPath.concat("/").concat(xlsName);
		ZipPath = ZipPath.concat("/").concat(xlsName);

		try {
			// The zip import reads its configuration from a fixed subdirectory of "path", not from
			// "path" itself.
			CaseConfigBean bean = this.getConfigInfo(path.concat("/testCase/caseUploadConfig"), projectId);
			if (bean != null) {
				returnJson = extend.importCaseFromExcel(bean, filePath, userName, projectId, isReview, parentTier, parentId, "zip", ZipPath, path,moduleId);
			}else{
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "未找到配置文件");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			// The raw exception message is passed to the client.
			returnJson.put("errorInfo", e.getMessage());
		}
		
		return returnJson;
	}
	

	@Override
	public JSONObject loadCaseFilter(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			Integer projectId = param.getInt("projectId");
			Integer userId = param.getInt("userId");
			// Lists only the id and name of each saved filter for this user and project; the
			// response has no "flag" key.
			Vector<CaseFilter> caseFilterVector = caseDao.loadCaseFilter(projectId,userId);
			if (caseFilterVector != null) {
				JSONArray jsonArr = new JSONArray();
				JSONObject json = null;
				for (CaseFilter filter : caseFilterVector) {
					json = new JSONObject();
					json.put("id", filter.getId());
					json.put("name", filter.getFilterName());
					jsonArr.add(json);
				}
				returnJson.put("list", jsonArr);
			}
			return returnJson;
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
		}
		return returnJson;
	}

	@Override
	public JSONObject loadAllUsers(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		
		// No error handling; any exception from the DAO reaches the caller.
		returnJson.put("list", caseDao.loadAllUsers(param));
		
		
		return returnJson;
	}

	@Override
	public JSONObject loadCaseFilterCondtion(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		// "flag" starts false and is set true only after the whole body succeeds.
		returnJson.put("flag", false);
		try {
			Integer filterId = param.getInt("filterId");
			Integer projectId = param.getInt("projectId");
			// Attribute definitions for the project under type code 4, used below to turn a stored
			// column index into the client's id.
			Map<Integer, AttriButeProject>   attributeMap       = tcReqDao.getAttributeProject(projectId.intValue(), 
					4);
			
			Vector<CaseFilterCondition> vc = caseDao.queryFilterConditionByFilterId(filterId,projectId);
			if(vc!=null){
				JSONArray jsonArr = new JSONArray();
				JSONObject json = null;
				for(CaseFilterCondition condtion:vc){
					json = new JSONObject();
					json.put("name", condtion.getColumnName());
					// Custom-attribute conditions, whose filter flag is not 1, look up their
					// stored column index in the map and send that entry's getColumIndex(), or 0
					// when absent. Base-column conditions always send 0.
					if(condtion.getFilterFlag()!=1){						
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
			if(attributeMap!=null && !attributeMap.isEmpty()){
				attributeMap.clear();
			}
			returnJson.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
		}
		return returnJson;
	}

	@Override
	public JSONObject addCaseFilter(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", false);
		try {
			Integer projectId = param.getInt("projectId");
			Integer userId = param.getInt("userId");
			String filterName = param.getString("filterName");
			Integer id = param.getInt("id");
			JSONArray detail = param.getJSONArray("detail");
			Map<Integer, AttriButeProject>   attributeMap       = tcReqDao.getAttributeProject(projectId.intValue(), 
					4);
			
			CaseFilter filter = new CaseFilter();
			filter.setId(id);
			filter.setFilterName(filterName);
			filter.setProjectId(projectId);
			filter.setUserId(userId);
			List<CaseFilterCondition> condtionList = new ArrayList<CaseFilterCondition>();
			// A moduleType of 1 stores a base column name. Anything else treats "column" as an
			// attribute id and stores that attribute's column index instead.
			for(Object object:detail){
				JSONObject json = JSONObject.fromObject(object);
				
				CaseFilterCondition casecondtion = new CaseFilterCondition();
				if(json.getInt("moduleType")==1){
					casecondtion.setColumnName(json.getString("column"));
				}else{
					Integer attributeId = Integer.parseInt(json.getString("column"));
					AttriButeProject ap = attributeMap.get(attributeId);
					// Conditions naming an attribute the project lacks are dropped silently; the
					// filter is saved without them.
					if(ap==null){
						continue;
					}
					casecondtion.setColumnIndex(ap.getColumIndex());
				}
				casecondtion.setShowFlag(json.getInt("showType"));
				casecondtion.setFilterFlag(json.getInt("moduleType"));
				casecondtion.setFilterType(json.getString("filterType"));
				casecondtion.setFilterValue(json.getString("value"));
				condtionList.add(casecondtion);
			}
			List<CaseFilter> deleteFilterList = new ArrayList<CaseFilter>(1);
			deleteFilterList.add(filter);
			//如果用例筛选ID是大于零的说明是已经存在的筛选条件，需要先删除
			if(filter.getId() > 0){
				caseDao.deleteCaseFilter(deleteFilterList, 1,projectId);
			}
			returnJson.put("id", caseDao.addCaseFilter(filter,condtionList));
			returnJson.put("flag", true);
			
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnJson;
	}

	@Override
	public JSONObject deleteCaseFilter(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", false);
		try {
			JSONArray idArr = param.getJSONArray("id");
			Integer projectId = param.getInt("projectId");
			
			if(idArr!=null){
				JSONObject json = null;
				List<CaseFilter> filterList = new ArrayList<CaseFilter>();
				// Each element must be an object with an "id"; only the id is set on each
				// CaseFilter sent to the DAO.
				for(int i=0;i<idArr.size();i++){
					json = idArr.getJSONObject(i);
					CaseFilter caseFilter = new CaseFilter();
					caseFilter.setId(json.getInt("id"));
					filterList.add(caseFilter);
				}
				caseDao.deleteCaseFilter(filterList,0,projectId);
				returnJson.put("flag", true);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
		}
		return returnJson;
	}
	
	@Override
	public JSONObject queryCaseByFilterId(JSONObject param){
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		Integer projectId = param.getInt("projectId");
		Integer filterId = param.getInt("filterId");
		try {
			// IllegalArgumentException from an invalid stored condition is not caught and reaches
			// the caller; only SQLException is handled.
			Vector<CaseFilterCondition> vc = caseDao.queryFilterConditionByFilterId(filterId, projectId);
			
			List<String> values = new ArrayList<String>();
			// Returns the base and custom SQL fragments; "values" is filled with the bound
			// arguments, base ones first.
			String[] condtions = getFilterCondition(vc, values);
			Vector<Allcase> allCaseVector = caseDao.getCaseByFilterCondtion(condtions,values,projectId);
			if(allCaseVector != null && allCaseVector.size() > 0){
				Map<Integer,Allcase> keyMap = new HashMap<Integer, Allcase>();
				List<Allcase> caseList = new ArrayList<Allcase>();
				Allcase parentCase = null;
				for(Allcase allcase : allCaseVector){
					// Rows are taken in DAO order. A row whose parent has not been seen starts a
					// new top-level entry, otherwise it is attached to its parent. A child that
					// arrives before its parent therefore becomes top-level.
					if(!keyMap.containsKey(allcase.getParentId())){
						caseList.add(allcase);
						keyMap.put(allcase.getPkId(), allcase);
						continue;
					}
					parentCase = keyMap.get(allcase.getParentId());
					if (parentCase != null) {
						parentCase.setChildren(allcase);
					}
				 	keyMap.put(allcase.getPkId(), allcase);
				}
				List<String> tierList = new ArrayList<String>();
				String tier = null;
				int i,len;
				// Collects the ancestor tiers of each top-level entry: prefixes of length 3, 6 and
				// so on, shorter than the tier itself. The tier itself is added only when it is a
				// root of length 3. Example: "001002003" adds "001" and "001002"; "004" adds
				// "004".
				for(Allcase allcase:caseList){
					i=1;
					tier = allcase.getTier();
					len = i * 3;
					while(len <= tier.length()){
						String tmpTier = tier.substring(0, len);
						// Prefixes already collected are skipped, so the list passed to the DAO
						// has no duplicates.
						if(tierList.contains(tmpTier)){
							i++;
							len = i * 3;
							continue;
						}
						if(len < tier.length() ||
							(len == tier.length() && len == 3)){
							tierList.add(tmpTier);
						}
						i++;
						len = i * 3;
					}
				}
				// Loads the rows for those tiers; the matched cases are then hung onto them.
				Vector<Allcase> treeVc = caseDao.getCaseTreeMapByTier(tierList,projectId);
				boolean isRoot = false;
				for(Allcase allcase : caseList){
					// A root-level match takes over the children of the loaded row with the same
					// key. Deeper matches are placed by a depth-first search for their parent.
					if(allcase.getTier().length() == 3){
						isRoot = true;
					}else{
						isRoot = false;
					}
					for(Allcase tmpAllcase : treeVc){
						if(isRoot){
							if(allcase.getPkId().intValue() == tmpAllcase.getPkId().intValue()){
								tmpAllcase.setChildren(allcase.getChildren());
								break;
							}else{
								continue;
							}
						}
						if(checkParentCase(allcase,tmpAllcase)){
							break;
						}
					}
				}
				JSONObject json = null;
				JSONArray jsonArr = new JSONArray();
				// The loaded rows become top-level JSON nodes, and their children are serialized
				// recursively.
				for(Allcase tmpAllcase : treeVc){
					json = getCaseJSONObject(tmpAllcase);
					getTreeCaseInfo(tmpAllcase);
					json.put("children", getTreeCaseInfo(tmpAllcase));
					jsonArr.add(json);
				}
				returnObj.put("list", jsonArr);
			}
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}
	
	private JSONArray getTreeCaseInfo(Allcase tmpAllcase) {
		List<Allcase> children = tmpAllcase.getChildren();
		// A node with no child list yields null for its "children", not an empty array.
		if (children != null) {
			JSONObject json = null;
			JSONArray jsonArr = new JSONArray();
			for (Allcase childCase : children) {
				json = getCaseJSONObject(childCase);
				json.put("children", getTreeCaseInfo(childCase));
				jsonArr.add(json);
			}
			return jsonArr;
		}
		return null;
	}

	/**
	 * Fixes the key names the client reads for every node; note the snake_case keys and "reqID".
	 */
	private JSONObject getCaseJSONObject(Allcase allcase) {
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
	 * Depth-first: attaches the child to the first node whose key equals the child's parentId and
	 * returns true. It returns false when no node in this subtree matches.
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
					flag = checkParentCase(childCase,tmpChildCase);
					if(flag){
						break;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 拼接基础属性与自定义属性的筛选条件
	 * @param vc 筛选条件
	 * @param args 条件中 ? 的值，依次放入（基础属性的在前）
	 * @return 基础属性条件和自定义属性条件
	 */
	private String[] getFilterCondition(Vector<CaseFilterCondition> vc, List<String> args){
		StringBuffer sbBase = new StringBuffer();
		StringBuffer sbCustom = new StringBuffer();
		List<String> customArgs = new ArrayList<String>();
		for(CaseFilterCondition condtion:vc){
			if(condtion.getFilterFlag()==1){
				// Base columns are spliced into SQL by name, so the name must consist only of word
				// characters and dots; anything else throws. Conditions of type "DT" write their
				// own fragment and skip the column name.
				if (!condtion.getFilterType().equals("DT")) {
					if (!condtion.getColumnName().matches("[\\w.]+")) {
						throw new IllegalArgumentException("invalid column name");
					}
					sbBase.append(" and ").append(condtion.getColumnName());
				}
				getFilterString(sbBase,condtion,args);
			}else{
				// Custom attributes map to the column "attribute_" plus the stored index. Example:
				// index 3 with type "LR" and value "x" gives " and attribute_3 like ?" with the
				// argument "%x%".
				sbCustom.append(" and ").append("attribute_").append(condtion.getColumnIndex());
				getFilterString(sbCustom,condtion,customArgs);
			}
		}
		// Custom arguments are appended after all base ones, matching the order in which the two
		// fragments are returned.
		args.addAll(customArgs);
		log.debug("baseCondtion: "+sbBase.toString());
		log.debug("sbCustomSQL: "+sbCustom.toString());
		return new String[]{sbBase.toString(),sbCustom.toString()};
	}

	private void getFilterString(StringBuffer sb, CaseFilterCondition condtion, List<String> args) {
		// Show flag 2 means a list: the value is split on ';' into an "in (...)" list. Example:
		// created_user with "a;b" gives " in (?,?)" with the arguments a and b.
		if(condtion.getShowFlag().intValue()==2){
			sb.append(" in (");
			String[] values = condtion.getFilterValue().split(";");	
			for(int i=0;i<values.length;i++){
				if(i>0){
					sb.append(",");
				}
				//加单引号的有 基础属性中的字符串类型所有属性，包括created_user和RQ_Last_Mender。 自定义属性中的字符串类型
				if(condtion.isBase()){
					// Of the base columns, only these two names are bound as strings. Every other
					// base value is parsed as an integer and written inline, so a non-numeric
					// value throws NumberFormatException.
					if("created_user".equalsIgnoreCase(condtion.getColumnName()) || 
							"RQ_Last_Mender".equalsIgnoreCase(condtion.getColumnName())){
						sb.append("?");
						args.add(values[i]);
						continue;
					}else{
						sb.append(Integer.parseInt(values[i]));
					}
				}else{
					sb.append("?");
					args.add(values[i]);
				}
			}
			sb.append(")");
		}else{
			// L, R and LR put the '%' wildcard on the left, right or both sides. Example: R with
			// "abc" binds "abc%", which matches values starting with abc.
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
				// A DT value is appended to the SQL itself, so it must pass isDateRange or the
				// condition throws.
				if(!isDateRange(condtion.getFilterValue())){
					throw new IllegalArgumentException("invalid date range");
				}
				sb.append(" and ").append(condtion.getFilterValue());
			}else{			
				// Any other type is used as the operator itself and must be made of <, >, = and !
				// characters, or be "like" in any case. For example "!=" passes and "in" throws.
				if(!condtion.getFilterType().matches("(?i)[<>=!]+|like")){
					throw new IllegalArgumentException("invalid filter type");
				}
				sb.append(" ").append(condtion.getFilterType()).append(" ?");
				args.add(condtion.getFilterValue());
			}
		}
		
	}

	@Override
	public JSONObject getCaseByGroupName(JSONObject param) {
		JSONObject json = new JSONObject();
		JSONObject field = null;
		JSONObject fmpField = null;
		JSONArray fieldArr = new JSONArray();
		try {
			JSONArray fields = caseDao.getDataGridColumn(param);
			int len = fields.size();
			for(int i=0;i<len;i++){
				fmpField = fields.getJSONObject(i);
				field = new JSONObject();
				
				// Every column descriptor gets an empty field id and column and a fixed "fieldWay"
				// of "1"; name, type, value and column_name come from the DAO.
				field.put("fieldId", "");
				field.put("fieldName", fmpField.get("name"));
				field.put("fieldType", fmpField.get("type"));
				field.put("fieldValue", fmpField.get("value"));
				field.put("fieldCol", "");
				field.put("column_name", fmpField.get("column_name"));
				field.put("fieldWay", "1");
				fieldArr.add(field);
			}
			json.put("defaultFieldArr", fieldArr);
			int total = caseDao.getCountByGroupName(param);
			json.put("caseCount", total);
			// With no matching cases, the response has the columns and the count but no
			// "returnInfo".
			if (total <= 0) {
				return json;
			} else {
				// Caps the page size at the total by writing into the caller's param. Example:
				// total 7 with pageCount 20 makes pageCount 7.
				if (total < param.getInt("pageCount")) {
					param.put("pageCount", total);
				}
			}
			json.put("returnInfo",caseDao.getCaseByGroupName(param));
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return json;
	}
	
	/**
	 * Builds only the placement fields; name, version and description are left unset, and the
	 * scene id is always -1.
	 */
	private Allcase getCaseInfo1(JSONObject param) {
		Allcase acase = new Allcase();
		acase.setProjectId(param.getInt("projectId"));
		acase.setGroupName(param.getString("group"));
		acase.setParentId(param.getInt("parentId"));
		acase.setTier(param.getString("parentTier").concat("000"));
		acase.setSceneId(-1);
		return acase;
	}
	@Override
	public JSONObject addNewCase(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			// Only a non-empty "oldName" skips the insert, and the method then returns flag true
			// having done nothing.
			if ("".equals(param.getString("oldName"))) {
				String userName = param.getString("userName");
				Allcase acase = getCaseInfo1(param);
				returnInfo = caseDao.addNewCase(acase, userName);

				returnInfo.put("flag", true);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "add_case_fail");
			log.info(" addCase " + ex.getMessage());
		}
		return returnInfo;
	}

	@Override
	public JSONObject saveCaseInfo(JSONObject params){
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			// Uses mode 2, the same mode addGroup uses, and parses parentId from its string form.
			boolean bool = caseDao.isGroupExist(Integer.parseInt(params
					.getString("parentId")), params.getString("name"), params
					.getString("oldName"), 2, params.getInt("projectId"));
			if (bool) {
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "name_exist");
			} else {
				caseDao.saveCaseInfo(params);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			log.info(" addCase " + e.getMessage());
		}

		return returnInfo;
	}

	@Override
	public JSONObject addManualCase(JSONObject param) {
		JSONObject result = new JSONObject();
		try {
			List<ManualCase> listCase = null;
			Integer caseId = param.getInt("caseId");
			Integer projectId = param.getInt("projectId");
			String userName = param.getString("userName");
			Allcase acase = caseDao.getCaseById(caseId, projectId);
			// When no case is found, nothing is saved but the response still reports flag true.
			if (acase != null) {
				acase.setPrecondition(param.getString("precondition"));
				acase.setDescription(param.getString("description"));
				acase.setAuditingState(param.getInt("review"));
				
				// Each step is rebuilt from "detail", and every text field goes through
				// StringUtil.checkIsNullReturnDefault with a single space as the default.
				JSONArray jsonArray = JSONArray.fromObject(param.get("detail"));
				if (jsonArray != null) {
					listCase = new ArrayList<ManualCase>();
					Iterator<JSONObject> it = jsonArray.iterator();
					while (it.hasNext()) {
						JSONObject jsonObj = it.next();
						ManualCase mc = new ManualCase();
						mc.setStep(StringUtil.checkIsNullReturnDefault(jsonObj.getString("step")," "));
						mc.setExpectedResult(StringUtil.checkIsNullReturnDefault(jsonObj.getString("expectedResult")," "));
						mc.setDescription(StringUtil.checkIsNullReturnDefault(jsonObj.getString("description")," "));				
						listCase.add(mc);
					}
				}
				caseDao.addManualCase(acase, listCase, userName);
			}
			result.put("flag", true);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			result.put("flag", false);
			ex.printStackTrace();
			result.put("errorInfo", "add_step_fail");
		}
		return result;
	}

	@Override
	public JSONObject loadCase(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		String ids = param.getString("ids");
		String cycleId = param.getString("cycleId");
		// projectId is read as a string and parsed; none of this method's parsing or DAO work is
		// inside a try.
		int projectId = Integer.parseInt(param.getString("projectId"));
		if(ids == null || "".equals(ids)){
			returnJson.put("flag", false);
			return returnJson;
		}
		
		JSONArray jsonArr = caseDao.loadCase(ids,projectId,cycleId);
		returnJson.put("caseArr", jsonArr);
		
		return returnJson;
	}

	@Override
	public JSONObject updateCaseNameAndDesc(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		
		try {
			// An empty old name skips the duplicate check and updates directly; otherwise the name
			// is checked in mode 1 first.
			if ("".equals(param.getString("caseOldName"))) {
				caseDao.updateCaseNameAndDesc(param);
				returnJson.put("flag", true);
				
			}else {
				boolean b = caseDao.isGroupExist(Integer.parseInt(param
						.getString("parentId")), param.getString("caseName"), param
						.getString("caseOldName"), 1, param.getInt("projectId"));
				if (b) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "用例名已存在！");
				}else {
					caseDao.updateCaseNameAndDesc(param);
					returnJson.put("flag", true);
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "修改失败！");
			log.error(e.getMessage());
		}
		return returnJson;
	}
	
	@Override
	public JSONObject loadAttributeModuleId(JSONObject param){
		JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("info", caseDao.loadAttributeModuleId(param));
			returnJson.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}

	@Override
	public JSONObject checkCaseReview(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		try {
			// "flag" is true when the DAO count is positive; after a SQLException the response has
			// no "flag" at all.
			returnJson.put("flag", caseDao.checkCaseReview(params)>0);
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnJson;
	}

	@Override
	public JSONObject queryProjectAttribute(JSONObject param) {
		int projectId = param.getInt("projectId");
		int attributeModuleId = param.getInt("attributeModuleId");
		 
		// The same lookup as getAttributeModuleByProjectId but with type code 5.
		return attributeService.getAttributeModuleByProjectId(projectId,attributeModuleId,5);
	}

	protected void getAttributeValueFromRequest(JSONObject param,Map<Integer, AttriButeProject> attributeMap){
		// Does nothing when the map is null or the "attribute" value is absent or empty.
		if(attributeMap == null || param.get("attribute") == null || param.getString("attribute").equals("")){
			return;
		}
		JSONObject json = null;
		JSONArray attributeArr = JSONArray.fromObject(param.getString("attribute"));
		for(int i=0;i<attributeArr.size();i++){
			json = attributeArr.getJSONObject(i);
			// Each request item {id, value} is matched against each definition's getAttributeId(),
			// not the map key, and the first match takes the value. Unmatched ids are ignored, and
			// definitions not named in the request keep their current value.
			Iterator<Map.Entry<Integer, AttriButeProject>> iter = attributeMap.entrySet().iterator();			     
			while (iter.hasNext()) { 
			     Map.Entry<Integer, AttriButeProject>  entry = iter.next(); 
			     AttriButeProject  ap	 = entry.getValue();
			     if(ap.getAttributeId().intValue() == json.getInt("id")){
			    	ap.setValue(json.getString("value"));
			      break;
			     }	     
			 }
		}
	}

	@Override
	public JSONObject queryCaseDesignInfo(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			int caseId = param.getInt("caseId");
			
			Allcase acase = caseDao.getCaseById(caseId,projectId);
			// If the case is not found, acase is null and the dereference throws into the catch,
			// which reports flag false.
			returnJson.put("stepList", queryManualCase(acase.getTableName(),projectId));
			returnJson.put("caseName", acase.getName());
			returnJson.put("precondition", acase.getPrecondition());
			returnJson.put("description", acase.getDescription());
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "load_step_fail");
			ex.printStackTrace();
			log.error(ex.getMessage());
		}
		return returnJson;
	}

	ComponentFileServiceImpl comFileImpl = new ComponentFileServiceImpl();
	
	public JSONObject loadCaseList(JSONObject param){
		try{
			return caseDao.loadCaseList(param);
		}catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return null;
	}
	
	public JSONArray loadCaseTreeByRunId(JSONObject param){
		try{
			return caseDao.loadCaseTreeByRunId(param);
		}catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return null;
	}
	
	public JSONArray queryTestCaseDepend(JSONObject param){
		try{
			return caseDao.queryTestCaseDepend(param);
		}catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
			// Returns null on failure; queryComList relies on its own catch to cope with that.
			return null;
		}
	}
	
	public JSONObject queryCaseComParamInfo(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			returnJson.put("obj", caseDao.queryCaseComParamInfo(param));
		}catch(Exception e){
			returnJson.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}
	
	public JSONArray queryTestCaseDnyAttribute(){
		return null;
	}
	
	public JSONObject addDependCom(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			Allcase acase = new Allcase();
			acase.setProjectId(param.getInt("projectId"));
			acase.setCaseName(param.getString("case_name"));
			// The "case_clazz" value goes into the name field, while "case_name" becomes the case
			// name that the duplicate check and the component lookup use.
			acase.setName(param.getString("case_clazz"));
			acase.setDependRole(param.getString("dependRole"));
			acase.setTableName(param.getString("tableName"));
			acase.setDescription(param.getString("descp"));
			acase.setFkComId(param.getInt("fk_com_id"));
			String oldName = param.getString("oldComName");
			// The old name is passed so that renaming a dependency does not clash with itself.
			if(caseDao.isDepNameExist(acase.getTableName(), acase.getCaseName(), oldName, acase.getProjectId())){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "com_depend_name_exist");
				return returnJson;
			}
			List<String> depends = new ArrayList<String>();
			String dependCom = param.getString("dependCom");
			// "dependCom" is a comma-separated list of dependency names; an empty value gives an
			// empty list.
			if(!StringUtil.checkIsNull(dependCom)){
				String[] str = StringUtil.splitString(dependCom, ",");
				for(int i = 0; i < str.length; i++){
					depends.add(str[i]);
				}
			}
			
			List<Argument> args = FlexDAOFactory.getInstance().getComponentDAO().getComponentData(acase.getCaseName(), acase.getFkComId(), acase.getProjectId());
			// A non-empty old name updates the existing dependency, and an empty one adds a new
			// dependency.
			if(!StringUtil.checkIsNull(oldName)){
				caseDao.updateDependCom(acase, oldName, depends, args);
			}else{
				caseDao.addDependCom(acase, depends, args);
			}
		}catch(Exception e){ 
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "add_depend_com_fail");
			return returnJson;
		}
		
		return returnJson;
	}
	
	public JSONObject deleteDependCom(JSONObject param){
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try{
			JSONArray jsonArr = param.getJSONArray("caseNames");
			List<String> caseNames = null;
			if(jsonArr != null && jsonArr.size() > 0){
				caseNames = new ArrayList<String>();
				for(int i = 0; i < jsonArr.size(); i++){
					JSONObject json = jsonArr.getJSONObject(i);
					caseNames.add(json.getString("caseName"));
				}
			}
			// An empty or missing "caseNames" array deletes nothing, yet the response still
			// reports flag true.
			if(caseNames != null){
				String tableName = param.getString("tableName");
				Integer projectId = param.getInt("projectId");
				caseDao.deleteDependCom(tableName, projectId, caseNames);
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "delete_dependCom_fail");
		}
		
		return returnInfo;
	}
	
	public JSONObject refleshDependCom(JSONObject param){
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try{
			JSONArray jsonArr = param.getJSONArray("detail");
			int projectId = param.getInt("projectId");
			if(jsonArr != null && jsonArr.size() > 0){
				Map<Integer,List<Argument>> comData = new HashMap<Integer,List<Argument>>();
				List<String> caseNames = new ArrayList<String>();
				for(int i = 0; i < jsonArr.size(); i++){
					JSONObject json = jsonArr.getJSONObject(i);
					caseNames.add(json.getString("caseName"));
					// Component data is fetched once per "fk_com_id", using the case name of the
					// first row with that id. Example: two rows with id 7 trigger a single lookup.
					if(comData.get(json.getInt("fk_com_id")) == null){
						comData.put(json.getInt("fk_com_id"), FlexDAOFactory.getInstance().getComponentDAO().getComponentData(json.getString("caseName"), json.getInt("fk_com_id"), projectId));
					}
				}
				caseDao.refleshDependCom(param, caseNames, comData);
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "reflesh_fail");
		}
		
		return returnInfo;
	}
	
	public JSONArray queryIoArg(String tableName, int type, int projectId)throws SQLException{
		JSONArray jsonArr = null;
		JSONObject json = null;
		List<Argument> dataList = caseDao.getIOArg(tableName, type, projectId);
		// A null DAO result gives null. Some values are sent under two keys each (description,
		// data-port id and data-port value) for clients that read either name.
		if(dataList != null){
			jsonArr = new JSONArray();
			for(Argument arg : dataList){
				json = new JSONObject();
				json.put("ioName", arg.getName());
				json.put("ioDesc", arg.getDescription());
				json.put("ioValue", arg.getValue());
				json.put("ioAssign", arg.getAssign());
				json.put("dpId", arg.getDataPortId());
				json.put("dpValue", arg.getDataportValue());
				json.put("ioDataPort", arg.getDataportValue());
				json.put("ioDataPortId", arg.getDataPortId());
				json.put("description", arg.getDescription());
				jsonArr.add(json);
			}
		}
		return jsonArr;
	}
	
	public JSONObject addIOArg(JSONObject param){
		JSONObject result = new JSONObject();
		try{
			int type = param.getInt("type");
			String paramDesc = param.getString("paramDesc");
			String paramValue = param.getString("paramValue");
			String paramName = param.getString("paramName");
			String tableName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			String oldName = param.getString("oldName");
			int caseId = param.getInt("caseId");
			// The name-exists check runs only for types other than 1, 2 and 3; for those three
			// types the DAO check is never called.
			if((type != 3) && (type != 2)
					&& (type != 1) && (caseDao.isIOArgNameExist(param))){
				result.put("flag", false);
				result.put("errorInfo", "ioName_exist");
				return result;
			}
			
			List<Argument> args = new ArrayList<Argument>();
			// Type 0 builds one argument per "paramAssign" entry; the same "caseArgument" is used
			// for the first two constructor values, with paramDesc and paramValue after it.
			if(type == 0){
				String paramAssign = param.getString("paramAssign");
				JSONArray jsonArray = null;
				if(!StringUtil.checkIsNull(paramAssign)){
					jsonArray = JSONArray.fromObject(paramAssign);
					Iterator<JSONObject> it = jsonArray.iterator();
					JSONObject jsonObj = null;
					while(it.hasNext()){
						jsonObj = it.next();
						Argument arg = new Argument(jsonObj.getString("caseArgument"),jsonObj.getString("caseArgument"),paramDesc,paramValue);
						arg.setDescription(paramDesc);
						arg.setType(type);
						args.add(arg);
					}
				}
			}else if(type == 1){
				Argument arg = new Argument(paramName, paramValue, paramDesc, null);
				arg.setType(type);
				args.add(arg);
			}else if(type == 3){
				String detail = param.getString("detail");
				if(!StringUtil.checkIsNull(detail)){
					JSONArray jsonArray = JSONArray.fromObject(detail);
				Iterator<JSONObject> it = jsonArray.iterator();
				JSONObject jsonObj = null;
				while(it.hasNext()){
					jsonObj = it.next();
					Argument arg = new Argument(Ixvavex.getUTFString(jsonObj.getString("name")), Ixvavex.getUTFString(jsonObj.getString("value")), 
							Ixvavex.getUTFString(jsonObj.getString("description")), Ixvavex.getUTFString(jsonObj.getString("value")));
					arg.setType(type);
					args.add(arg);
					}
				}
			}else{
				String paramAssign = param.getString("paramAssign");
				if(!StringUtil.checkIsNull(paramAssign)){
					JSONArray jsonArray = null;
					jsonArray = JSONArray.fromObject(paramAssign);
					JSONObject jsonObj = null;
					for(int i = 0; i < jsonArray.size(); i++){
						jsonObj = (JSONObject)jsonArray.get(i);
						Argument arg = new Argument(jsonObj.getString("name"), "", "", jsonObj.getString("value"));
						arg.setDescription(paramDesc);
						arg.setType(type);
						args.add(arg);
					}
				}
			}
			caseDao.addIOArg(args, type, projectId, tableName, caseId, oldName);
			result.put("flag", true);
		}catch(SQLException e){
			result.put("flag", false);
			result.put("errorInfo", "add_io_error");
			log.error(e.getMessage());
		}catch(Exception e){
			result.put("flag", false);
			result.put("errorInfo", "add_io_error");
			log.error(e.getMessage());
		}
		
		return result;
	}

	public JSONObject addExchangeArg(JSONObject param){
		JSONObject result = new JSONObject();
		try{
			int type = param.getInt("type");
			String tableName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			int caseId = param.getInt("caseId");
			Argument arg = null;
			// Only type 3 with a non-empty "detail" object yields an argument; every other request
			// gets flag false with no "errorInfo".
			if(type == 3){
				String detail = param.getString("detail");
				if(!StringUtil.checkIsNull(detail)){
					JSONObject jsonObj = JSONObject.fromObject(detail);
					arg = new Argument(Ixvavex.getUTFString(jsonObj.getString("name")), Ixvavex.getUTFString(jsonObj.getString("value")), Ixvavex.getUTFString(jsonObj.getString("description")), Ixvavex.getUTFString(jsonObj.getString("value")));
					arg.setType(type);
				}
			}
			if(arg == null){
				result.put("flag", false);
				return result;
			}else{
				caseDao.addExchangeArg(type, projectId, tableName, caseId, arg);
			}
			
			result.put("flag", true);
		}catch(SQLException e){
			result.put("flag", false);
			result.put("errorInfo", "add_io_error");
			log.error(e.getMessage());
		}catch(Exception e){
			result.put("flag", false);
			result.put("errorInfo", "add_io_error");
			log.error(e.getMessage());
		}
		
		return result;
	}
	
	public JSONArray getIOArg(JSONObject jsonparam){
		JSONArray jsonArr = new JSONArray();
		try{
			String tableName = jsonparam.getString("tableName");
			int type = jsonparam.getInt("type");
			int projectId = jsonparam.getInt("projectId");
			// queryIoArg can return null when the DAO does, and that null is returned as is; only
			// exceptions are replaced by an empty array.
			jsonArr = queryIoArg(tableName, type, projectId);
		}catch(Exception ex){
			log.error(ex.getMessage());
			jsonArr = new JSONArray();
			return jsonArr;
		}
		
		return jsonArr;
	}
	
	@Override
	public JSONArray getcheckPointValue(JSONObject jsonparam) {
		JSONArray  returnObj     = new JSONArray();
		// No request value is used; the DAO is always asked for the "checkpoint" values, and
		// exceptions are not caught.
		List<String> list = caseDao.getcheckPointValue("checkpoint");
		
		for(String name : list){
			returnObj.add(name);
		}
		
		return returnObj;
	}
	
	public JSONObject removeIOArg(JSONObject param){
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try{
			int type = param.getInt("type");
			JSONArray paramNameArr = param.getJSONArray("paramNameArr");
			String tableName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			int caseId = param.getInt("caseId");
			
			List<Argument> argList = new ArrayList<Argument>(paramNameArr.size());
			for(int i = 0; i < paramNameArr.size(); i++){
				JSONObject json = paramNameArr.getJSONObject(i);
				Argument arg = new Argument(type, json.getString("paramName"));
				// Type 3 names are "name~assign" pairs. Example: "v1~x" gives name v1 and assign
				// x; extra parts after a second '~' are ignored, and a value without '~' leaves
				// both empty.
				if(type == 3){
					String[] values = arg.getName().split("~");
					if(values.length > 1){
						arg.setName(values[0]);
						arg.setAssign(values[1]);
					}else{
						arg.setName("");
						arg.setAssign("");
					}
				}
				argList.add(arg);
			}
			caseDao.removeIOArg(argList, tableName, type, caseId, projectId);
		}catch(Exception ex){
			ex.printStackTrace();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "remove_IOArg_fail");
		}
		
		return returnInfo;
	}
	
	public JSONArray queryComList(JSONObject param){
		JSONArray jsonArr = new JSONArray();
		try{
			JSONArray tmpArr = queryTestCaseDepend(param);
			// Each dependency row becomes {id: fk_com_id, label: case_name}. A null result from
			// queryTestCaseDepend throws here, and the catch returns an empty array.
			for(int i = 0; i < tmpArr.size(); i++ ){
				JSONObject tmpjson = tmpArr.getJSONObject(i);
				JSONObject json = new JSONObject();
				json.put("id", tmpjson.getString("fk_com_id"));
				json.put("label", tmpjson.getString("case_name"));
				jsonArr.add(json);
			}
		}catch(Exception e){
			e.printStackTrace();
			jsonArr = new JSONArray();
			return jsonArr;
		}
		return jsonArr;
	}
	
	public JSONArray queryDependComData(JSONObject param){
		JSONArray jsonArr = null;
		try{
			List<String> listManual = caseDao.queryDependComData(param);
			jsonArr = new JSONArray();
			if(listManual != null){
				JSONObject object = null;
				for(String tmpValue : listManual){
					object = new JSONObject();
					// The same string is used as both id and label for each option.
					object.put("id", tmpValue);
					object.put("label", tmpValue);
					jsonArr.add(object);
				}
			}
		}catch(SQLException e){
			e.printStackTrace();
			log.error(e.getMessage());
			jsonArr = new JSONArray();
			return jsonArr;
		}catch(Exception e){
			e.printStackTrace();
			jsonArr = new JSONArray();
			return jsonArr;
		}
		
		return jsonArr;
	}
	
	public JSONArray getCaseAllData(JSONObject param){
		JSONArray jsonArr = null;
		try{
			String tableName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			jsonArr = caseDao.getCaseAllData(tableName, projectId);
		}catch(SQLException e){
			log.error(e.getMessage());
			jsonArr = new JSONArray();
			return jsonArr;
		}catch(Exception e){
			e.printStackTrace();
			jsonArr = new JSONArray();
			return jsonArr;
		}
		return jsonArr;
	}
	
	public JSONObject updateCaseAllData(JSONObject param){
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try{
			caseDao.updateCaseAllData(param);
		}catch(Exception ex){
			log.error(ex.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "update_IO_data_Arg fail");
		}
		
		return returnInfo;
	}
	
	/**
	 * Same DAO call as the one-argument overload, but "errorInfo" is a fixed key and the exception
	 * text goes only into "roleError".
	 */
	public JSONObject removeCaseGroup(JSONObject param, String lang){
		JSONObject returnInfo = new JSONObject();
		try{
			caseDao.removeCaseGroup(param);
			returnInfo.put("flag", true);
		}catch(Exception ex){
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "remove_group_fail");
			returnInfo.put("roleError", ex.getMessage());
			log.info(" removeCaseGroup "+ex.getMessage());
		}
		return returnInfo;
	}
	
	public JSONObject deleteUseCase(JSONObject param){
		JSONObject returnInfo = new JSONObject();
		try{
			caseDao.deleteUseCase(param);
			returnInfo.put("flag", true);
		}catch(Exception ex){
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "remove_case_fail");
			log.info(" removeCase "+ex.getMessage());
		}
		return returnInfo;
	}
	
	public JSONObject importSceneSteps(JSONObject paramObj){
		JSONObject returnObj = new JSONObject();
		try{
			int caseId = paramObj.getInt("caseId");
			int sceneId = paramObj.getInt("sceneId");
			int projectId = paramObj.getInt("projectId");
			String userName = paramObj.getString("userName");
			List<ManualCase> manualList = caseDao.getSceneSteps(sceneId, projectId);
			// A scene without steps gives flag false with "step_is_null", and nothing is written.
			if(manualList.size() > 0){
				Allcase acase = caseDao.getCaseById(caseId, projectId);
				// The case's precondition is replaced by the scene's before the steps are
				// imported, and the same text is returned to the client.
				String precondition = caseDao.getScenePrecondition(sceneId, projectId);
				acase.setPrecondition(precondition);
				caseDao.importSceneSteps(manualList, acase, userName);
				returnObj.put("flag", true);
				returnObj.put("precondition", precondition);
				JSONArray jsonArr = new JSONArray();
				for(ManualCase mcase : manualList){
					JSONObject json = new JSONObject();
					json.put("sequence", mcase.getSequence());
					json.put("step", mcase.getStep());
					json.put("expected_result", mcase.getExpectedResult());
					json.put("description", mcase.getDescription());
					jsonArr.add(json);
				}
				returnObj.put("jsonArr", jsonArr);
			}else{
				// 场景无步骤时不能导入步骤
				returnObj.put("flag", false);
				returnObj.put("errorInfo", "step_is_null");
			}
			return returnObj;
		}catch(Exception e){
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}
	
	public JSONObject saveCaseData(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			int projectId = param.getInt("projectId");
			int caseId = param.getInt("caseId");
			JSONArray dataArr = param.getJSONArray("data");
			Allcase acase = caseDao.getCaseById(caseId, projectId);
			// A missing case or a missing "data" array returns flag true with nothing saved.
			if(acase == null || dataArr == null){
				return returnJson;
			}
			List<Argument> argList = new ArrayList<Argument>();
			Map<String, String> dpMap = new HashMap<String, String>(argList.size());
			for(int i = 0; i < dataArr.size(); i++){
				JSONObject json = dataArr.getJSONObject(i);
				// Each row becomes a type-5 argument with assign "-1", state 0 and an empty
				// description.
				Argument arg = new Argument(5, json.getString("name"));
				arg.setValue(json.getString("value"));
				arg.setAssign("-1");
				arg.setState(0);
				arg.setDescription("");
				argList.add(arg);
				if(json.get("datapool") != null && !"".equals(json.getString("datapool"))){
					// A "datapool" of exactly two parts split by "->" maps the old name plus the
					// second part to the new argument name. Example: oldName "p1" and "pool->colA"
					// map "p1colA" to the row's name.
					String[] dpCols = json.getString("datapool").split("->");
					if(dpCols != null && dpCols.length == 2){
						dpMap.put(json.getString("oldName").concat(dpCols[1]), arg.getName());
					}
				}
			}
			caseDao.addHandIOArg(argList, 5, projectId, acase.getTableName(), caseId, dpMap);
		}catch(Exception e){
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		
		return returnJson;
	}
	
	public JSONObject updateCheckPointValue(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			int projectId = param.getInt("projectId");
			String tableName = param.getString("tableName");
			JSONArray detail = param.getJSONArray("detail");
			List<Argument> argList = new ArrayList<Argument>(detail.size());
			for(int i = 0; i < detail.size(); i++){
				JSONObject json = detail.getJSONObject(i);
				// Each checkpoint becomes a type-2 argument built from (name, "", value).
				Argument arg = new Argument(json.getString("name"), "", json.getString("value"));
				arg.setType(2);
				argList.add(arg);
			}
			
			caseDao.updateCheckPointValue(argList, tableName, projectId);
		}catch(Exception e){
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		
		return returnJson;
	}
	
	public JSONObject getCaseById(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			int projectId = param.getInt("projectId");
			int caseId = param.getInt("caseId");
			Allcase ac = caseDao.getCaseById(caseId, projectId);
			List<String> tierList = new ArrayList<String>();
			String fullTier = ac.getTier();
			int len = fullTier.length() % 3 - 1;
			for(int i = 0; i < len; i++){
				tierList.add(fullTier.substring(i * 3, (i + 1) * 3));
			}
		}catch(Exception e){
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		
		return returnJson;
	}
	
	public JSONObject loadCaseLevel(JSONObject param){
		JSONObject returnJson = new JSONObject();
		// No error handling; DAO exceptions reach the caller.
		returnJson.put("caselevellist", caseDao.loadCaseLevel(param));
		return returnJson;
	}
	
	// 转义SQL字符串字面量中的引号和反斜杠
	private String escapeSql(String value){
		if(value == null){
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	public JSONArray queryReviewStatistic(JSONObject param){
		JSONArray caseArr = new JSONArray();
		List<Allcase> list = caseDao.queryReviewStatistic(param);
		if(list != null && list.size() > 0){
			JSONObject json = null;
			for(Allcase allcase : list){
				json = new JSONObject();
				json.put("pkId", allcase.getPkId());
				json.put("name", allcase.getName());
				// Status 0 maps to the not-reviewed label and 1 to the reviewed label; any other
				// value is shown as rejected.
				if(allcase.getStatus() == 0){
					json.put("status", "未评审");
				}else if(allcase.getStatus() == 1){
					json.put("status", "已评审");
				}else{
					json.put("status", "已拒绝");
				}
				json.put("reviewer", allcase.getReviewer());
				json.put("reviewDate", allcase.getReviewDate());
				json.put("remark", allcase.getRemark());
				caseArr.add(json);
			}
			return caseArr;
		}
		return caseArr;
	}
}
