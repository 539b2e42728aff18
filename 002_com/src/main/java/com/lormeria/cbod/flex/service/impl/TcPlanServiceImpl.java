/*
 * Serves test plans, versions, cycles and the cases assigned to them. Each public method takes a
 * JSONObject of request parameters, reads the keys it needs, calls the plan DAOs and returns a
 * JSONObject or list for the client. Most methods wrap their work in try/catch and report the
 * outcome through a boolean "flag" key plus an "errorInfo" text, while several hand back the DAO's
 * own object unchanged. Flat DAO results are turned into trees here, either by copying
 * parent/children beans into nested JSON or by collecting three-character tier prefixes and
 * hanging cases under the matching group nodes. Report methods chain others: outVersionReport
 * feeds countPlanCaseAndReq into createWord, and createReport combines qureyBugByVersion and
 * getexecuteCaseData before writing a document file.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.GridDto;
import com.lormeria.cbod.bean.HangUpDto;
import com.lormeria.cbod.bean.RoundDto;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.chart.CreateMyDocument;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseExtendDAO;
import com.lormeria.cbod.flex.service.inter.AttributeService;
import com.lormeria.cbod.flex.service.inter.BugManageService;
import com.lormeria.cbod.flex.service.inter.TcPlanService;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.rennotra.model.Status;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import com.hibernate.mapping.BugTable;
import com.lormeria.cbod.flex.dao.inter.ITcPlanExtendDAO;
import org.apache.log4j.Logger;

/**
 * Keeps no per-request state: its fields are DAO and service handles fetched from the factories'
 * getInstance() when an instance is created, and every other value comes from the method's
 * JSONObject argument. addPlan and updatePlan also call getAttributeValueFromRequest, inherited
 * from CommanServiceImpl.
 */
public class TcPlanServiceImpl extends CommanServiceImpl implements  TcPlanService{
	/**
	 * Plan DAO behind almost every method here; the service mostly reshapes its results into JSON
	 * and turns its exceptions into a false flag.
	 */
	private ITcPlanDAO tcPlanDao = FlexDAOFactory.getInstance().getTcPlanDAO();
	private IProjectDAO projectDAO=DAOFactory.getInstance().getProjectDAO();
	/**
	 * Requirement DAO, used here only by loadPlan to fetch two state lists by key name.
	 */
	protected ITcRequirementDAO tcReqDao = FlexDAOFactory.getInstance().getTcRequirementDAO();
	/**
	 * Case DAO that resolves tier prefixes into group nodes (getTier, getTierNew) and, in
	 * deleteCycleCase and assignTarget, receives the selected tiers together with the case id
	 * list.
	 */
	protected ITestCaseExtendDAO caseExtendDao = FlexDAOFactory.getInstance().getTestCaseExtendDAO();
	
	/**
	 * Bug service, used only by loadDataNew to read a workflow's status map.
	 */
	private BugManageService bugService = ServiceFactory.getInstance().getBugManageService();
	private static Log log = LogFactory.getLog(TcPlanServiceImpl.class);
	/**
	 * Module type passed with every custom-attribute lookup; the constructor sets it to 1 again
	 * after this initializer has run.
	 */
	protected Integer  moduleType = 1;
	/**
	 * Builds a two-level tree of the project's plans: each top-level TestPlan becomes a JSON node,
	 * and its children are copied into a "children" array that is empty rather than absent when
	 * getChildren() is null. Top-level nodes carry versionStatus and the wbs fields, child nodes
	 * carry planStatus and reviewStatus instead. The response also holds two state lists. Any
	 * exception, including a projectId key that cannot be read as an int, yields flag false with
	 * errorInfo "load_plan_fail".
	 */
	public JSONObject loadPlan(JSONObject param){
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
	    try{
	      int projectId = param.getInt("projectId");
	      List<TestPlan> list = tcPlanDao.loadPlan(projectId);
	      JSONArray jsonArr = new JSONArray();
	      
	      // A null or empty DAO list still produces an empty returnInfo array, so a successful
	      // response always has the key.
	      if ((list != null) && (list.size() > 0)) {
	        for (TestPlan plan : list) {
	          JSONObject json = new JSONObject();
	          json.put("pkId", plan.getPkId());
	          json.put("name", plan.getPlanName());
	          json.put("esti_start", StringUtil.getFormatShortDate(plan.getEstiStartDate()));
	          json.put("esti_end", StringUtil.getFormatShortDate(plan.getEstiEndDate()));
	          json.put("fact_start", StringUtil.getFormatShortDate(plan.getFactStartDate()));
	          json.put("fact_end", StringUtil.getFormatShortDate(plan.getFactEndDate()));

	          json.put("desc", plan.getDesc());
	          json.put("tier", plan.getTier());
	          json.put("mp", plan.getMp());
	          json.put("cr", plan.getCr());
	          json.put("hj", plan.getHj());
	          json.put("projectId", plan.getProjectId());
	          json.put("versionStatus", plan.getVersionStatus());
	          json.put("wbsId", plan.getWbsId());
	          json.put("wbsName", plan.getWbsName());
	          JSONArray childrenArr = new JSONArray();
	          List<TestPlan> children = plan.getChildren();
	          if (children != null) {
	            for (TestPlan child : children) {
	              JSONObject childJson = new JSONObject();
	              childJson.put("pkId", child.getPkId());
	              childJson.put("name", child.getPlanName());
	              childJson.put("esti_start", StringUtil.getFormatShortDate(child.getEstiStartDate()));
	              childJson.put("esti_end", StringUtil.getFormatShortDate(child.getEstiEndDate()));
	              childJson.put("fact_start", StringUtil.getFormatShortDate(child.getFactStartDate()));
	              childJson.put("fact_end", StringUtil.getFormatShortDate(child.getFactEndDate()));
	              childJson.put("planStatus", child.getPlanStatus());
	              childJson.put("desc", child.getDesc());
	              childJson.put("tier", child.getTier());
	              childJson.put("mp", child.getMp());
	              childJson.put("cr", child.getCr());
	              childJson.put("hj", child.getHj());
	              childJson.put("projectId", child.getProjectId());
	              // Child nodes expose the plan's review value as reviewStatus; updatePlan reads
	              // the same key name back into setPlanReview.
	              childJson.put("reviewStatus", child.getPlanReview());
	              childrenArr.add(childJson);
	            }
	          }
	          json.put("children", childrenArr);
	          jsonArr.add(json);
	        }
	      }
	      // One DAO call serves both lists and only the key string differs. They are fetched after
	      // the tree is built, so a failure here discards the tree and returns the error flag
	      // instead.
	      JSONArray reqState =this.tcReqDao.loadReqState("req_state", projectId);
	      JSONArray testState = this.tcReqDao.loadReqState("plan_req_state", projectId);

	      returnObj.put("reqState", reqState);
	      returnObj.put("testState", testState);
	      returnObj.put("returnInfo", jsonArr);
	      return returnObj;
	    }
	    catch (Exception ex) {
	      log.error(ex.getMessage());
	      log.error(ex.getMessage());
	      ex.printStackTrace();
	      returnObj.put("flag", false);
	      returnObj.put("errorInfo", "load_plan_fail");
	    }
		return returnObj;
	}	
	
	

	/**
	 * Same two-level plan tree as loadPlan, with identical node keys for plans and children, but
	 * built from the DAO's review query and without the reqState and testState lists.
	 */
	public JSONObject loadPlanForReview(JSONObject param) {
	    JSONObject returnObj = new JSONObject();
	    returnObj.put("flag", true);
	    try {
	      int projectId = param.getInt("projectId");
	      List<TestPlan> list = this.tcPlanDao.loadPlanForReview(projectId);
	      JSONArray jsonArr = new JSONArray();
	      if ((list != null) && (list.size() > 0)) {
	        for (TestPlan plan : list) {
	          JSONObject json = new JSONObject();
	          json.put("pkId", plan.getPkId());
	          json.put("name", plan.getPlanName());
	          json.put("esti_start", StringUtil.getFormatShortDate(plan.getEstiStartDate()));
	          json.put("esti_end", StringUtil.getFormatShortDate(plan.getEstiEndDate()));
	          json.put("fact_start", StringUtil.getFormatShortDate(plan.getFactStartDate()));
	          json.put("fact_end", StringUtil.getFormatShortDate(plan.getFactEndDate()));

	          json.put("desc", plan.getDesc());
	          json.put("tier", plan.getTier());
	          json.put("mp", plan.getMp());
	          json.put("cr", plan.getCr());
	          json.put("hj", plan.getHj());
	          json.put("projectId", plan.getProjectId());
	          json.put("versionStatus", plan.getVersionStatus());
	          json.put("wbsId", plan.getWbsId());
	          json.put("wbsName", plan.getWbsName());
	          JSONArray childrenArr = new JSONArray();
	          List<TestPlan> children = plan.getChildren();
	          if (children != null) {
	            for (TestPlan child : children) {
	              JSONObject childJson = new JSONObject();
	              childJson.put("pkId", child.getPkId());
	              childJson.put("name", child.getPlanName());
	              childJson.put("esti_start", StringUtil.getFormatShortDate(child.getEstiStartDate()));
	              childJson.put("esti_end", StringUtil.getFormatShortDate(child.getEstiEndDate()));
	              childJson.put("fact_start", StringUtil.getFormatShortDate(child.getFactStartDate()));
	              childJson.put("fact_end", StringUtil.getFormatShortDate(child.getFactEndDate()));
	              childJson.put("planStatus", child.getPlanStatus());
	              childJson.put("desc", child.getDesc());
	              childJson.put("tier", child.getTier());
	              childJson.put("mp", child.getMp());
	              childJson.put("cr", child.getCr());
	              childJson.put("hj", child.getHj());
	              childJson.put("projectId", child.getProjectId());
	              childJson.put("reviewStatus", child.getPlanReview());
	              childrenArr.add(childJson);
	            }
	          }
	          json.put("children", childrenArr);
	          jsonArr.add(json);
	        }
	      }
	      returnObj.put("returnInfo", jsonArr);
	      return returnObj;
	    } catch (Exception ex) {
	      log.error(ex.getMessage());
	      log.error(ex.getMessage());
	      ex.printStackTrace();
	      returnObj.put("flag", false);
	      returnObj.put("errorInfo", "load_plan_fail");
	    }
	    return returnObj;
	}

	
	
	  /**
	   * Flattens the project's plan versions into id/versionName pairs. The project id is read
	   * from the key "proejctId", spelled as shown. Nothing is caught, so a missing key or a DAO
	   * failure reaches the caller.
	   */
	  public JSONArray getAllPlanVersion(JSONObject paramObj)
	    throws Exception
	  {
	    JSONArray testPlanArr = new JSONArray();
	    List<TestPlan> testPlanList = this.tcPlanDao.getAllPlanVersion(paramObj.getInt("proejctId"));
	    TestPlan testPlan = null;

	    for (int i = 0; i < testPlanList.size(); i++) {
	      JSONObject obj = new JSONObject();
	      testPlan = testPlanList.get(i);
	      obj.put("id", testPlan.getPkId());
	      obj.put("versionName", testPlan.getPlanName());
	      testPlanArr.add(obj);
	    }

	    return testPlanArr;
	  }

	  /**
	   * Returns one plan's fields under longer key names than loadPlan uses (estimateStartDate,
	   * description and so on). projectId and testPlanId are read before the try, so an unreadable
	   * key throws out of the method; a failure inside the try, such as a null plan, gives flag
	   * false with no errorInfo.
	   */
	  public JSONObject getTestPlanById(JSONObject paramObj) {
	    JSONObject obj = new JSONObject();
	    Integer projectId = paramObj.getInt("projectId");
	    Integer testPlanId = paramObj.getInt("testPlanId");
	    try {
	      // The third argument is 2 here, while qureyBugCountByVersion passes 1 to the same
	      // lookup.
	      TestPlan testPlan = this.tcPlanDao.getTestPlanById(projectId, testPlanId, 2);
	      obj.put("id", testPlan.getPkId());
	      obj.put("name", testPlan.getPlanName());
	      obj.put("estimateStartDate", StringUtil.getFormatShortDate(testPlan.getEstiStartDate()));
	      obj.put("estimateEndDate", StringUtil.getFormatShortDate(testPlan.getEstiEndDate()));
	      obj.put("factStartDate", StringUtil.getFormatShortDate(testPlan.getFactStartDate()));
	      obj.put("factEndDate", StringUtil.getFormatShortDate(testPlan.getFactEndDate()));

	      obj.put("description", testPlan.getDesc());
	      obj.put("tier", testPlan.getTier());
	      obj.put("mp", testPlan.getMp());
	      obj.put("cr", testPlan.getCr());
	      obj.put("hj", testPlan.getHj());
	      obj.put("flag", true);
	    } catch (Exception e) {
	      log.error(e.getMessage());
	      obj.put("flag", false);
	      e.printStackTrace();
	    }
	    return obj;
	  }

	  /**
	   * Returns the cycles of one plan as a two-level tree, mirroring loadPlan: each TestPlanCycle
	   * and each of its children becomes a node with dates, description, type and state, and
	   * children default to an empty array.
	   */
	  public JSONObject loadCycle(JSONObject param) {
	    JSONObject returnObj = new JSONObject();
	    returnObj.put("flag", true);
	    try {
	      int planId = param.getInt("planId");
	      Integer projectId = param.getInt("projectId");
	      List<TestPlanCycle> list = this.tcPlanDao.loadCycle(planId, projectId);
	      JSONArray returnArr = new JSONArray();
	      if ((list != null) && (list.size() > 0)) {
	        for (TestPlanCycle plan : list) {
	          JSONObject tmpJson = new JSONObject();
	          tmpJson.put("pkId", plan.getPkId());
	          tmpJson.put("name", plan.getName());
	          tmpJson.put("start", StringUtil.getFormatShortDate(plan.getStartDate()));
	          tmpJson.put("end", StringUtil.getFormatShortDate(plan.getEndDate()));
	          tmpJson.put("desc", plan.getDescription());
	          tmpJson.put("type", plan.getCycleType());
	          tmpJson.put("state", plan.getCycleState());
	          List<TestPlanCycle> children = plan.getChildren();
	          JSONArray jsonArr = new JSONArray();
	          if (children != null) {
	            for (TestPlanCycle child : children) {
	              JSONObject childJson = new JSONObject();
	              childJson.put("pkId", child.getPkId());
	              childJson.put("name", child.getName());
	              childJson.put("start", StringUtil.getFormatShortDate(child.getStartDate()));
	              childJson.put("end", StringUtil.getFormatShortDate(child.getEndDate()));
	              childJson.put("desc", child.getDescription());
	              childJson.put("type", child.getCycleType());
	              childJson.put("state", child.getCycleState());
	              jsonArr.add(childJson);
	            }
	          }
	          tmpJson.put("children", jsonArr);

	          returnArr.add(tmpJson);
	        }
	      }
	      returnObj.put("returnInfo", returnArr);
	      return returnObj;
	    } catch (Exception ex) {
	      log.error(ex.getMessage());
	      ex.printStackTrace();
	      log.error(ex.getMessage());
	      returnObj.put("flag", false);
	      returnObj.put("errorInfo", "load_cycle_fail");
	    }
	    return returnObj;
	  }

	  /**
	   * Creates a plan or version once its name is known to be free. Custom attributes are handled
	   * only when the project has attribute definitions for attributeModule and planType is "2";
	   * every other request takes the plain path, which stores just the plan. Both paths build the
	   * same TestPlan and return its new pkId and tier. When the name is taken, flag false is
	   * returned and nothing is written.
	   */
	  public JSONObject addPlan(JSONObject param) {
	    JSONObject returnObj = new JSONObject();
	    returnObj.put("flag", true);
	    try {
	      JSONArray jsonArr = new JSONArray();
	      // The "attribute" key holds a JSON array as text; it is parsed before any DAO call, so a
	      // malformed value fails the whole request before anything is written.
	      jsonArr = JSONArray.fromObject(param.getString("attribute"));
	      Integer projectId = param.getInt("projectId");
	      String name = param.getString("planName");
	      String tier = param.getString("tier");
	      int attributeModule = param.getInt("attributeModule");
	      // Passing 0 as the id means no existing row is excluded from the name check; updatePlan
	      // passes the plan's own pkId instead.
	      boolean bool = this.tcPlanDao.isPlanExists(name, 0, tier, projectId);
	      int pkId;
	      if (!bool) {
	        Map<Integer, AttriButeProject> attributeMap = this.tcPlanDao.getAttributeProject(projectId.intValue(), attributeModule, this.moduleType);

	        // planType is compared as a string here and read as an int further down, so it must be
	        // numeric, for example 2 or "2".
	        if ((!attributeMap.isEmpty()) && (attributeMap != null) && (param.getString("planType").equals("2")))
	        {
	          // The inherited helper receives param and attributeMap before validation;
	          // attributeIsRequired then checks the parsed "attribute" array, and a true result
	          // rejects the request before the plan is inserted.
	          getAttributeValueFromRequest(param, attributeMap);
	          bool = this.tcPlanDao.attributeIsRequired(jsonArr);
	          if (bool) {
	            returnObj.put("flag", false);
	            returnObj.put("errorInfo", "自定义属性字段中含有必输项，不允许为空！");
	            return returnObj;
	          }
	          String startDate = param.getString("startDate");
	          String endDate = param.getString("endDate");
	          String desc = param.getString("desc");
	          String userName = param.getString("userName");

	          String mp = param.getString("mp");
	          String cr = param.getString("cr");
	          String hj = param.getString("hj");
	          String planStatus = param.getString("planStatus");
	          Integer planType = param.getInt("planType");
	          TestPlan plan = new TestPlan();
	          plan.setPlanName(name);
	          plan.setEstiStartDate(StringUtil.getDbTimestamp(startDate));
	          plan.setEstiEndDate(StringUtil.getDbTimestamp(endDate));
	          plan.setPlanStatus(planStatus);
	          plan.setDesc(desc);
	          plan.setCreatedUser(userName);
	          plan.setCreatedDate(StringUtil.getNowDate());
	          plan.setTier(tier);
	          plan.setPlanType(planType);

	          plan.setMp(mp);
	          plan.setCr(cr);
	          plan.setHj(hj);

	          // The plan is inserted first because saveOrUpdateAttriBute needs the pkId that
	          // addPlan returns.
	          pkId = this.tcPlanDao.addPlan(plan, projectId);
	          returnObj.put("pkId", Integer.valueOf(pkId));
	          returnObj.put("tier", plan.getTier());
	          this.tcPlanDao.saveOrUpdateAttriBute(attributeMap, pkId, projectId);
	          return returnObj;
	        }

	        String startDate = param.getString("startDate");
	        String endDate = param.getString("endDate");
	        String desc = param.getString("desc");
	        String userName = param.getString("userName");

	        String mp = param.getString("mp");
	        String cr = param.getString("cr");
	        String hj = param.getString("hj");
	        String planStatus = param.getString("planStatus");
	        Integer planType = param.getInt("planType");
	        TestPlan plan = new TestPlan();
	        plan.setPlanName(name);
	        plan.setEstiStartDate(StringUtil.getDbTimestamp(startDate));
	        plan.setEstiEndDate(StringUtil.getDbTimestamp(endDate));
	        plan.setPlanStatus(planStatus);
	        plan.setDesc(desc);
	        plan.setCreatedUser(userName);
	        plan.setCreatedDate(StringUtil.getNowDate());
	        plan.setTier(tier);
	        plan.setPlanType(planType);

	        plan.setMp(mp);
	        plan.setCr(cr);
	        plan.setHj(hj);

	        pkId = this.tcPlanDao.addPlan(plan, projectId);
	        returnObj.put("pkId", Integer.valueOf(pkId));
	        returnObj.put("tier", plan.getTier());
	        return returnObj;
	      }

	      // Reached only when isPlanExists reported the name as taken.
	      returnObj.put("flag", false);
	      returnObj.put("errorInfo", "名称已存在！");
	      return returnObj;
	    }
	    catch (Exception ex)
	    {
	      log.error(ex.getMessage());
	      ex.printStackTrace();
	      log.error(ex.getMessage());
	      returnObj.put("flag", false);
	      returnObj.put("errorInfo", "新增计划失败！");
	    }return returnObj;
	  }

	  /**
	   * Updates a plan or version. The name check excludes the row itself by passing its pkId.
	   * When type is "1", custom attributes are validated and saved in their own DAO call before
	   * the plan row is updated; other types skip attributes. Unlike addPlan, this also sets
	   * actual start and end dates and the review value, and it does not set creator, tier or plan
	   * type on the TestPlan it sends.
	   */
	  public JSONObject updatePlan(JSONObject param)
	  {
	    JSONObject returnObj = new JSONObject();
	    returnObj.put("flag", true);
	    try
	    {
	      JSONArray jsonArr = new JSONArray();
	      jsonArr = JSONArray.fromObject(param.getString("attribute"));
	      Integer projectId = param.getInt("projectId");
	      String name = param.getString("planName");
	      int pkId = param.getInt("pkId");
	      String tier = param.getString("tier");
	      String type = param.getString("type");
	      int attributeModule = param.getInt("attributeModule");
	      boolean bool = this.tcPlanDao.isPlanExists(name, pkId, tier, projectId);
	      if (!bool) {
	        if (type.equals("1")) {
	          Map<Integer, AttriButeProject> attributeMap = this.tcPlanDao.getAttributeProject(projectId.intValue(), attributeModule, this.moduleType);

	          // An empty attribute map skips validation and saving, and the plan row is still
	          // updated below.
	          if ((!attributeMap.isEmpty()) && (attributeMap != null))
	          {
	            getAttributeValueFromRequest(param, attributeMap);
	            bool = this.tcPlanDao.attributeIsRequired(jsonArr);
	            if (bool) {
	              returnObj.put("flag", false);
	              returnObj.put("errorInfo", "自定义属性字段中含有必输项，不允许为空！");
	              return returnObj;
	            }
	            this.tcPlanDao.saveOrUpdateAttriBute(attributeMap, pkId, projectId);
	          }

	        }

	        String startDate = param.getString("startDate");
	        String endDate = param.getString("endDate");
	        String desc = param.getString("desc");
	        String fact_startDate = param.getString("fact_startDate");
	        String fact_endDate = param.getString("fact_endDate");
	        String planStatus = param.getString("planStatus");
	        String mp = param.getString("mp");
	        String cr = param.getString("cr");
	        String hj = param.getString("hj");
	        // reviewStatus must be an integer; it is stored through setPlanReview and comes back
	        // as reviewStatus in loadPlan's child nodes.
	        int reviewStatus = param.getInt("reviewStatus");
	        TestPlan plan = new TestPlan();
	        plan.setPkId(pkId);
	        plan.setPlanName(name);
	        plan.setEstiStartDate(StringUtil.getDbTimestamp(startDate));
	        plan.setEstiEndDate(StringUtil.getDbTimestamp(endDate));
	        plan.setFactStartDate(StringUtil.getDbTimestamp(fact_startDate));
	        plan.setFactEndDate(StringUtil.getDbTimestamp(fact_endDate));
	        plan.setPlanStatus(planStatus);
	        plan.setDesc(desc);
	        plan.setMp(mp);
	        plan.setCr(cr);
	        plan.setHj(hj);
	        plan.setPlanReview(Integer.valueOf(reviewStatus));
	        this.tcPlanDao.updatePlan(plan, projectId);
	        return returnObj;
	      }

	      returnObj.put("flag", false);
	      // type "1" selects the plan-name message; any other value selects the version-name
	      // message.
	      if (type.equals("1"))
	        returnObj.put("errorInfo", "计划名已存在！");
	      else {
	        returnObj.put("errorInfo", "版本名已存在！");
	      }
	      return returnObj;
	    }
	    catch (Exception ex) {
	      log.error(ex.getMessage());
	      log.error(ex.getMessage());
	      returnObj.put("flag", false);
	      returnObj.put("errorInfo", "保存计划失败！");
	    }return returnObj;
	  }

	  /**
	   * Deletes a version when flag is 1 and a plan for any other flag, and returns the DAO's
	   * JSONObject as the whole response, so the flag and error keys are whatever the DAO sets.
	   * userName, path and caseBug are passed through unchanged. This method sets flag false
	   * itself only when an exception is thrown.
	   */
	  public JSONObject deletePlan(JSONObject param) {
	    JSONObject returnObj = new JSONObject();
	    String value = null;
	    try {
	      Integer projectId = param.getInt("projectId");
	      Integer flag = param.getInt("flag");
	      Integer id = param.getInt("id");
	      String path = param.getString("path");
	      int caseBug = param.getInt("caseBug");
	      if (flag.intValue() == 1)
	        returnObj = this.tcPlanDao.deleteVersion(id.intValue(), param.getString("userName"), projectId.intValue(), path, caseBug);
	      else {
	        returnObj = this.tcPlanDao.deletePlan(id.intValue(), param.getString("userName"), projectId.intValue(), path, caseBug);
	      }

	      return returnObj;
	    }
	    catch (Exception ex) {
	      log.error(ex.getMessage());
	      log.error(ex.getMessage());
	      returnObj.put("flag", false);
	      returnObj.put("errorInfo", "删除失败!");
	    }return returnObj;
	  }

	  /**
	   * Adds a cycle to a plan after a name check that passes 0 as the cycle's own id, since it
	   * has none yet. cycleType 2 makes the new cycle a child of cycleId; any other type sets
	   * parentId 0. Every new cycle starts with cycleState 0, and the response carries the pkId
	   * returned by addPlanCycle.
	   */
	  public JSONObject addPlanCycle(JSONObject param)
	  {
	    JSONObject returnObj = new JSONObject();
	    returnObj.put("flag", true);
	    try {
	      String name = param.getString("name");
	      Integer planId = param.getInt("planId");
	      Integer cycleType = param.getInt("cycleType");
	      Integer cycleId = param.getInt("cycleId");
	      Integer projectId = param.getInt("projectId");
	      boolean bool = this.tcPlanDao.isPlanCycleExists(name, planId.intValue(), 0, cycleId.intValue(), cycleType.intValue(), projectId.intValue());
	      if (!bool) {
	        String startDate = param.getString("startDate");
	        String endDate = param.getString("endDate");
	        String desc = param.getString("desc");
	        String userName = param.getString("userName");
	        TestPlanCycle plan = new TestPlanCycle();
	        plan.setPlanId(planId.intValue());
	        plan.setName(name);
	        plan.setStartDate(StringUtil.getDbTimestamp(startDate));
	        plan.setEndDate(StringUtil.getDbTimestamp(endDate));
	        plan.setDescription(desc);
	        plan.setCycleState(0);
	        plan.setCycleType(cycleType.intValue());
	        if (cycleType.intValue() == 2)
	          plan.setParentId(cycleId.intValue());
	        else {
	          plan.setParentId(0);
	        }
	        plan.setCreatedUser(userName);
	        plan.setCreatedDate(StringUtil.getNowDate());

	        int pkId = this.tcPlanDao.addPlanCycle(plan, projectId);
	        returnObj.put("pkId", Integer.valueOf(pkId));
	        return returnObj;
	      }

	      returnObj.put("flag", false);
	      returnObj.put("errorInfo", "轮次名称已存在！");
	      return returnObj;
	    }
	    catch (Exception ex) {
	      log.error(ex.getMessage());
	      log.error(ex.getMessage());
	      returnObj.put("flag", false);
	      returnObj.put("errorInfo", "添加轮次失败！");
	    }return returnObj;
	  }

	  /**
	   * Renames and redates an existing cycle. id is passed both as the cycle's own id and as the
	   * parent argument of the name check, and planId and cycleType are used only by that check.
	   * The TestPlanCycle sent to updatePlanCycle carries just pkId, name, dates and description.
	   */
	  public JSONObject updatePlanCycle(JSONObject param)
	  {
	    JSONObject returnObj = new JSONObject();
	    returnObj.put("flag", true);
	    try {
	      String name = param.getString("name");
	      Integer planId = param.getInt("planId");
	      Integer cycleType = param.getInt("cycleType");
	      Integer projectId = param.getInt("projectId");
	      Integer id = param.getInt("id");
	      String startDate = param.getString("startDate");
	      String endDate = param.getString("endDate");
	      String desc = param.getString("desc");
	      boolean bool = this.tcPlanDao.isPlanCycleExists(name, planId.intValue(), id.intValue(), id.intValue(), cycleType.intValue(), projectId.intValue());
	      if (!bool) {
	        TestPlanCycle plan = new TestPlanCycle();
	        plan.setPkId(id);

	        plan.setName(name);
	        plan.setStartDate(StringUtil.getDbTimestamp(startDate));
	        plan.setEndDate(StringUtil.getDbTimestamp(endDate));
	        plan.setDescription(desc);
	        this.tcPlanDao.updatePlanCycle(plan);
	        returnObj.put("pkId", id);
	        return returnObj;
	      }

	      returnObj.put("flag", false);
	      returnObj.put("errorInfo", "轮次名称已存在！");
	      return returnObj;
	    }
	    catch (Exception ex) {
	      log.error(ex.getMessage());
	      log.error(ex.getMessage());
	      returnObj.put("flag", false);
	      returnObj.put("errorInfo", "update_cycle_fail");
	    }return returnObj;
	  }

	  /**
	   * deleteCycle returns an empty string on success and otherwise a message that is passed to
	   * the client as errorInfo. A null return would throw at equals and be reported as the
	   * generic delete failure.
	   */
	  public JSONObject deleteCycle(JSONObject param) {
	    JSONObject returnObj = new JSONObject();
	    returnObj.put("flag", true);
	    try {
	      Integer projectId = param.getInt("projectId");
	      Integer id = param.getInt("id");
	      String path = param.getString("path");
	      String returnStr = this.tcPlanDao.deleteCycle(id.intValue(), param
	        .getString("userName"), projectId.intValue(), path, param
	        .getInt("caseBug"));
	      if (!returnStr.equals("")) {
	        returnObj.put("flag", false);
	        returnObj.put("errorInfo", returnStr);
	      }

	      return returnObj;
	    }
	    catch (Exception ex) {
	      log.error(ex.getMessage());
	      log.error(ex.getMessage());
	      returnObj.put("flag", false);
	      returnObj.put("errorInfo", "删除失败!");
	    }return returnObj;
	  }

	  /**
	   * Lists the project's test sets matching queryStr for the cycle as id/label pairs, where the
	   * id is the set's table name rather than a pkId.
	   */
	  public JSONObject loadSetList(JSONObject param) {
	    JSONObject returnObj = new JSONObject();
	    returnObj.put("flag", true);
	    try {
	      Integer projectId = param.getInt("projectId");
	      Integer cycleId = param.getInt("cycleId");
	      String qstr = param.getString("queryStr");
	      JSONArray jsonArr = new JSONArray();
	      List<TestPlanCycleSet> allSetList = this.tcPlanDao.getAllSet(projectId.intValue(), qstr, cycleId.intValue());
	      for (TestPlanCycleSet set : allSetList) {
	        JSONObject json = new JSONObject();
	        json.put("id", set.getTableName());
	        json.put("label", set.getSet_Name());
	        jsonArr.add(json);
	      }

	      returnObj.put("returnInfo", jsonArr);
	      return returnObj;
	    }
	    catch (Exception ex) {
	      log.error(ex.getMessage());
	      log.error(ex.getMessage());
	      returnObj.put("flag", false);
	      returnObj.put("errorInfo", "load_set_fail");
	    }return returnObj;
	  }

	  /**
	   * Adds every case under the selected sets and set groups to a cycle. Entries whose level is
	   * "1" are sets; any other level is a group whose id is expanded. The cases of all collected
	   * sets are fetched in one call, written with addCycleCase and then registered with
	   * addCaseManual. With no sets, or sets without cases, nothing is written and flag false is
	   * returned with the same message in both cases.
	   */
	  public JSONObject addSetToCycle(JSONObject param)
	  {
	    JSONObject returnObj = new JSONObject();
	    returnObj.put("flag", true);
	    try {
	      Integer cycleId = param.getInt("cycleId");
	      Integer projectId = param.getInt("projectId");
	      JSONArray setList = new JSONArray();
	      List listId = new ArrayList();
	      JSONArray detailArr = param.getJSONArray("detail");
	      for (int i = 0; i < detailArr.size(); i++) {
	        JSONObject json = detailArr.getJSONObject(i);
	        if (json
	          .getString("level").equals("1"))
	          setList.add(json);
	        else
	          listId.add(Integer.valueOf(json
	            .getInt("id")));
	      }
	      // walk down the set groups until only level-1 sets remain
	      while (listId.size() > 0) {
	        // Each round asks for the children of all groups found in the previous round, and
	        // clearing listId right after the call lets the loop end once a round yields only
	        // sets. For example, group 7 holding group 8, which holds set A, takes two rounds: the
	        // first finds group 8, the second finds set A.
	        List tmpList = this.tcPlanDao.getSetByParentId(listId, projectId.intValue());
	        listId.clear();

	        if (tmpList.size() > 0) {
	          for (int i = 0; i < tmpList.size(); i++) {
	            JSONObject json = (JSONObject)tmpList.get(i);
	            if (json.getString("level").equals("1"))
	              setList.add(json);
	            else
	              listId.add(Integer.valueOf(json.getInt("id")));
	          }
	        }
	      }
	      List caseList = new ArrayList();

	      if ((setList != null) && (setList.size() > 0)) {
	        caseList = this.tcPlanDao
	          .getCaseByTestSet(setList, projectId.intValue());

	        if ((caseList != null) && (caseList.size() > 0)) {
	          // addCycleCase runs before addCaseManual with the same caseList; the public
	          // addCycleCase method below calls the same pair in the same order.
	          this.tcPlanDao.addCycleCase(cycleId.intValue(), projectId.intValue(), caseList);

	          if ((caseList != null) && (caseList.size() > 0))
	          {
	            this.tcPlanDao
	              .addCaseManual(projectId.intValue(), caseList, cycleId.intValue(), null);
	          }
	        } else {
	          returnObj.put("flag", false);
	          returnObj.put("errorInfo", "所选测试集组下没有测试集或测试集下没有用例!");
	        }
	      } else {
	        returnObj.put("flag", false);
	        returnObj.put("errorInfo", "所选测试集组下没有测试集或测试集下没有用例!");
	      }
	      return returnObj;
	    }
	    catch (Exception ex) {
	      log.error(ex.getMessage());
	      ex.printStackTrace();
	      returnObj.put("flag", false);
	      returnObj.put("errorInfo", "添加失败!");
	    }return returnObj;
	  }

	  /**
	   * Removes sets from a cycle by pkId: each detail entry's id becomes a TestPlanCycleSet
	   * holding only that id. An empty detail array still reaches the DAO, as an empty list.
	   */
	  public JSONObject deleteSetFromCycle(JSONObject param)
	  {
	    JSONObject returnObj = new JSONObject();
	    returnObj.put("flag", true);
	    try {
	      JSONArray detailArr = param.getJSONArray("detail");
	      Integer projectId = param.getInt("projectId");
	      List<TestPlanCycleSet> list = new ArrayList<TestPlanCycleSet>();
	      for (int i = 0; i < detailArr.size(); i++) {
	        TestPlanCycleSet cycleSet = new TestPlanCycleSet();
	        JSONObject json = detailArr.getJSONObject(i);
	        cycleSet.setPkId(json.getInt("id"));
	        list.add(cycleSet);
	      }
	      this.tcPlanDao.deleteSetFromCycle(list, projectId.intValue());
	      return returnObj;
	    }
	    catch (Exception ex) {
	      log.error(ex.getMessage());
	      log.error(ex.getMessage());
	      returnObj.put("flag", false);
	      returnObj.put("errorInfo", "delete_set_fail");
	    }return returnObj;
	  }

	  /**
	   * Lists the sets already in a cycle with pkId, name, table name and cycle state.
	   */
	  public JSONObject loadCycleSetList(JSONObject param)
	  {
	    JSONObject returnObj = new JSONObject();
	    returnObj.put("flag", true);
	    try {
	      Integer cycleId = param.getInt("cycleId");
	      Integer projectId = param.getInt("projectId");
	      List<TestPlanCycleSet> list = this.tcPlanDao.getAllSetloadCycleSetList(cycleId.intValue(), projectId.intValue());
	      JSONArray jsonArr = null;
	      if (list != null) {
	        jsonArr = new JSONArray();
	        for (TestPlanCycleSet tmpSet : list) {
	          JSONObject json = new JSONObject();
	          json.put("id", tmpSet.getPkId());
	          json.put("name", tmpSet.getSet_Name());
	          json.put("tableName", tmpSet.getTableName());
	          json.put("state", tmpSet.getCycleState());
	          jsonArr.add(json);
	        }
	      }
	      returnObj.put("returnInfo", jsonArr);
	      return returnObj;
	    }
	    catch (Exception ex) {
	      log.error(ex.getMessage());
	      log.error(ex.getMessage());
	      returnObj.put("flag", false);
	      returnObj.put("errorInfo", "load_set_fail");
	    }return returnObj;
	  }

	  /**
	   * Returns the run id for a run project and cycle set. No flag is set on success; only an
	   * SQLException adds flag false. An unreadable key throws json-lib's runtime JSONException,
	   * which is not caught here.
	   */
	  public JSONObject getRunId(JSONObject param) {
	    JSONObject returnObj = new JSONObject();
	    try {
	      returnObj.put("runId", this.tcPlanDao.getRunId(
	        param.getInt("runProjectId"), 
	        param.getInt("cycleSetId")));
	    } catch (SQLException e) {
	      returnObj.put("flag", false);
	      log.error(e.getMessage());
	      e.printStackTrace();
	    }
	    return returnObj;
	  }

	  /**
	   * Wraps the project's case-state list together with an explicit true or false flag.
	   */
	  public JSONObject getCaseState(JSONObject param) {
	    JSONObject returnObj = new JSONObject();
	    try {
	      returnObj.put("caseState", this.tcPlanDao.getCaseState(param
	        .getInt("projectId")));
	      returnObj.put("flag", Boolean.valueOf(true));
	    } catch (SQLException e) {
	      log.error(e.getMessage());
	      returnObj.put("flag", Boolean.valueOf(false));
	      e.printStackTrace();
	    }
	    return returnObj;
	  }

	  /**
	   * Returns the DAO's object unchanged; nothing is caught.
	   */
	  public JSONObject loadUserInfo(JSONObject param)
	  {
	    return this.tcPlanDao.loadUserInfo(param.getInt("projectId"), param
	      .getInt("cycleId"));
	  }

	  /**
	   * Appends one JSON record per map entry to userList, each with the given run name and run
	   * time and with the entry's value as count. Records follow the map's iteration order.
	   */
	  private void getCycleUserRunInfo(Map<String, Integer> userMap, String runName, List<JSONObject> userList, String runTime)
	  {
	    Iterator iter = userMap.entrySet().iterator();

	    while (iter.hasNext()) {
	      Map.Entry entry = (Map.Entry)iter.next();
	      JSONObject userJson = new JSONObject();
	      userJson.put("userName", entry.getKey());
	      userJson.put("runName", runName);
	      userJson.put("count", entry.getValue());
	      userJson.put("runTime", runTime);
	      userList.add(userJson);
	    }
	  }

	  /**
	   * Keeps the records of userList whose user time in userTimeMap falls on the target day,
	   * comparing both as yyyy-MM-dd strings. An empty dateStr means today, and an unparsable one
	   * returns an empty list. Matching records are changed in place, getting runTime set to the
	   * target day, and are also returned. Map values must be java.sql.Date or the cast throws.
	   */
	  private List<JSONObject> getUserDailyRunInfo(String dateStr, List<JSONObject> userList, Map<String, Object> userTimeMap)
	  {
	    List userDailyList = new ArrayList();
	    Date date = null;
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	    if ("".equals(dateStr))
	    {
	      date = new Date();
	    } else {
	      DateFormat dateFormate = format;
	      try {
	        date = dateFormate.parse(dateStr);
	      } catch (ParseException e) {
	        log.error(e.getMessage());
	        e.printStackTrace();
	        return userDailyList;
	      }
	    }

	    for (JSONObject jsonObject : userList)
	      if ((userTimeMap.containsKey(jsonObject.getString("userName"))) && 
	        (userTimeMap.get(jsonObject.getString("userName")) != null))
	      {
	        java.sql.Date userTime = (java.sql.Date)userTimeMap.get(jsonObject.getString("userName"));
	        // SimpleDateFormat formats a Number as epoch milliseconds, so both sides become
	        // yyyy-MM-dd and any two times on the same day match.
	        if (format.format(date).equals(
	          format.format(Long.valueOf(userTime.getTime()))))

	        {
	          jsonObject.put("runTime", format.format(date));
	          userDailyList.add(jsonObject);
	        }
	      }
	    return userDailyList;
	  }

	  /**
	   * Copies each run log row into JSON and adds selected false to every entry. On SQLException
	   * flag false is set, while success leaves flag absent; projectId and cycleId are read
	   * outside the try.
	   */
	  public JSONObject getRunLogInfoByCycleId(JSONObject param)
	  {
	    JSONObject returnObj = new JSONObject();
	    int projectId = param.getInt("projectId");
	    int cycleId = param.getInt("cycleId");
	    JSONArray runLogArr =new JSONArray();
	    try {
	      List<Map<String, String>> runLogList = this.tcPlanDao.getRunLogInfoByCycleId(projectId, cycleId);

	      JSONObject runLogJson = null;
	      for (Map<String, String> runLog : runLogList)
	      {
	    	runLogJson = new JSONObject();
	        runLogJson.put("runLogId", runLog.get("runLogId"));
	        runLogJson.put("setName", runLog.get("setName"));
	        runLogJson.put("runName", runLog.get("runName"));
	        runLogJson.put("executeName", runLog.get("executeName"));
	        runLogJson.put("startTime", runLog.get("startTime"));
	        runLogJson.put("endTime", runLog.get("endTime"));
	        runLogJson.put("selected", false);
	        runLogArr.add(runLogJson);
	      }
	      returnObj.put("runLogArr", runLogArr);
	      return returnObj;
	    }
	    catch (SQLException e) {
	      log.error(e.getMessage());
	      returnObj.put("flag", false);
	      e.printStackTrace();
	    }

	    return returnObj;
	  }

	  /**
	   * Computes per-plan case and requirement statistics. The DAO returns the plans plus flat
	   * lists of case rows and requirement rows, each tagged with planId. For every plan both
	   * lists are scanned in full, counting matching rows in total and by state 0, 2 and 3, so the
	   * work grows with plans times rows. Rows in any other state add only to the total. The
	   * counts are written back into the plan objects, returned as planArr.
	   */
	  public JSONObject countPlanCaseAndReq(JSONObject param)
	  {
	    JSONObject returnObj = new JSONObject();

	    // ".##%" multiplies by 100, shows at most two decimals and requires no integer digit: 3 of
	    // 4 gives "75%", 1 of 3 gives "33.33%" and 1 of 300 gives ".33%".
	    DecimalFormat format = new DecimalFormat(".##%");
	    try {
	      Integer projectId = param.getInt("projectId");
	      JSONArray planArr = this.tcPlanDao.getPlanByVersionId(param, projectId.intValue());
	      JSONArray planCaseArr = this.tcPlanDao.countPlanCaseByVersionId(param, projectId.intValue());
	      JSONArray planReqArr = this.tcPlanDao.countPlanReqByVersionId(param, projectId.intValue());
	      int planArrLen = planArr.size();
	      for (int i = 0; i < planArrLen; i++) {
	        JSONObject planObj = planArr.getJSONObject(i);
	        double caseNum = 0.0D;
	        double caseNotRun = 0.0D;
	        double caseSuccess = 0.0D;
	        double caseFail = 0.0D;
	        int planCaseArrLen = planCaseArr.size();
	        for (int j = 0; j < planCaseArrLen; j++) {
	          JSONObject caseObj = planCaseArr.getJSONObject(j);
	          if (caseObj.getInt("planId") == planObj.getInt("planId")) {
	            caseNum += 1.0D;
	          }
	          if ((caseObj.getInt("planId") == planObj.getInt("planId")) && (caseObj
	            .getInt("caseState") == 0))
	          {
	            caseNotRun += 1.0D;
	          }
	          if ((caseObj.getInt("planId") == planObj.getInt("planId")) && (caseObj
	            .getInt("caseState") == 2))
	          {
	            caseSuccess += 1.0D;
	          }
	          if ((caseObj.getInt("planId") == planObj.getInt("planId")) && (caseObj
	            .getInt("caseState") == 3))
	          {
	            caseFail += 1.0D;
	          }
	        }

	        // createWord reads these exact key names, including caseFiail and reqFaild, so
	        // renaming one here needs the same change there.
	        planObj.put("caseNum", Double.valueOf(caseNum));
	        planObj.put("caseNotRun", Double.valueOf(caseNotRun));
	        planObj.put("caseSuccess", Double.valueOf(caseSuccess));
	        planObj.put("caseFiail", Double.valueOf(caseFail));

	        // A nonzero success count means at least one matching row, so caseNum is never zero in
	        // the division; with no successes the rate is the literal "0%".
	        if (caseSuccess != 0.0D)
	          planObj.put("caseSuccessRate", format.format(caseSuccess / caseNum));
	        else {
	          planObj.put("caseSuccessRate", "0%");
	        }
	        double reqNum = 0.0D;
	        double reqNotRun = 0.0D;
	        double reqSuccess = 0.0D;
	        double reqFail = 0.0D;
	        int planReqArrLen = planReqArr.size();
	        for (int j = 0; j < planReqArrLen; j++) {
	          JSONObject reqObj = planReqArr.getJSONObject(j);
	          if (reqObj.getInt("planId") == planObj.getInt("planId")) {
	            reqNum += 1.0D;
	          }
	          if ((reqObj.getInt("planId") == planObj.getInt("planId")) && (reqObj
	            .getInt("reqState") == 0))
	          {
	            reqNotRun += 1.0D;
	          }
	          if ((reqObj.getInt("planId") == planObj.getInt("planId")) && (reqObj
	            .getInt("reqState") == 2))
	          {
	            reqSuccess += 1.0D;
	          }
	          if ((reqObj.getInt("planId") == planObj.getInt("planId")) && (reqObj
	            .getInt("reqState") == 3))
	          {
	            reqFail += 1.0D;
	          }
	        }

	        planObj.put("reqNum", Double.valueOf(reqNum));
	        planObj.put("reqNotRun", Double.valueOf(reqNotRun));
	        planObj.put("reqSuccess", Double.valueOf(reqSuccess));
	        planObj.put("reqFaild", Double.valueOf(reqFail));

	        if (reqSuccess != 0.0D)
	          planObj.put("reqSuccessRate", format.format(reqSuccess / reqNum));
	        else {
	          planObj.put("reqSuccessRate", "0%");
	        }
	      }
	      returnObj.put("planArr", planArr);
	      return returnObj;
	    } catch (Exception e) {
	      log.error(e.getMessage());
	      e.printStackTrace();
	    }

	    return returnObj;
	  }

	  /**
	   * Same statistics as countPlanCaseAndReq but per cycle of a plan: rows are matched on
	   * cycleId and the objects are returned as cycleArr. Key names, state codes 0, 2 and 3 and
	   * rate formatting are identical.
	   */
	  public JSONObject countCycleCaseAndReq(JSONObject param)
	  {
	    JSONObject returnObj = new JSONObject();
	    DecimalFormat format = new DecimalFormat(".##%");
	    try {
	      Integer projectId = param.getInt("projectId");
	      JSONArray cycleArr = this.tcPlanDao.getCycleByPlanId(param, projectId.intValue());
	      JSONArray cycleCaseArr = this.tcPlanDao.countCycleCaseByPlanId(param, projectId.intValue());
	      JSONArray cycleReqArr = this.tcPlanDao.countCycleReqByPlanId(param, projectId.intValue());
	      int planArrLen = cycleArr.size();
	      for (int i = 0; i < planArrLen; i++) {
	        JSONObject planObj = cycleArr.getJSONObject(i);
	        double caseNum = 0.0D;
	        double caseNotRun = 0.0D;
	        double caseSuccess = 0.0D;
	        double caseFail = 0.0D;
	        int planCaseArrLen = cycleCaseArr.size();
	        for (int j = 0; j < planCaseArrLen; j++) {
	          JSONObject caseObj = cycleCaseArr.getJSONObject(j);
	          if (caseObj.getInt("cycleId") == planObj.getInt("cycleId")) {
	            caseNum += 1.0D;
	          }
	          if ((caseObj.getInt("cycleId") == planObj.getInt("cycleId")) && (caseObj
	            .getInt("caseState") == 0))
	          {
	            caseNotRun += 1.0D;
	          }
	          if ((caseObj.getInt("cycleId") == planObj.getInt("cycleId")) && (caseObj
	            .getInt("caseState") == 2))
	          {
	            caseSuccess += 1.0D;
	          }
	          if ((caseObj.getInt("cycleId") == planObj.getInt("cycleId")) && (caseObj
	            .getInt("caseState") == 3))
	          {
	            caseFail += 1.0D;
	          }
	        }

	        planObj.put("caseNum", Double.valueOf(caseNum));
	        planObj.put("caseNotRun", Double.valueOf(caseNotRun));
	        planObj.put("caseSuccess", Double.valueOf(caseSuccess));
	        planObj.put("caseFiail", Double.valueOf(caseFail));

	        if (caseSuccess != 0.0D)
	          planObj.put("caseSuccessRate", format.format(caseSuccess / caseNum));
	        else {
	          planObj.put("caseSuccessRate", "0%");
	        }
	        double reqNum = 0.0D;
	        double reqNotRun = 0.0D;
	        double reqSuccess = 0.0D;
	        double reqFail = 0.0D;
	        int planReqArrLen = cycleReqArr.size();
	        for (int j = 0; j < planReqArrLen; j++) {
	          JSONObject reqObj = cycleReqArr.getJSONObject(j);
	          if (reqObj.getInt("cycleId") == planObj.getInt("cycleId")) {
	            reqNum += 1.0D;
	          }
	          if ((reqObj.getInt("cycleId") == planObj.getInt("cycleId")) && (reqObj
	            .getInt("reqState") == 0))
	          {
	            reqNotRun += 1.0D;
	          }
	          if ((reqObj.getInt("cycleId") == planObj.getInt("cycleId")) && (reqObj
	            .getInt("reqState") == 2))
	          {
	            reqSuccess += 1.0D;
	          }
	          if ((reqObj.getInt("cycleId") == planObj.getInt("cycleId")) && (reqObj
	            .getInt("reqState") == 3))
	          {
	            reqFail += 1.0D;
	          }
	        }

	        planObj.put("reqNum", Double.valueOf(reqNum));
	        planObj.put("reqNotRun", Double.valueOf(reqNotRun));
	        planObj.put("reqSuccess", Double.valueOf(reqSuccess));
	        planObj.put("reqFaild", Double.valueOf(reqFail));

	        if (reqSuccess != 0.0D)
	          planObj.put("reqSuccessRate", format.format(reqSuccess / reqNum));
	        else {
	          planObj.put("reqSuccessRate", "0%");
	        }
	      }
	      returnObj.put("cycleArr", cycleArr);
	      return returnObj;
	    } catch (Exception e) {
	      log.error(e.getMessage());
	      e.printStackTrace();
	    }

	    return returnObj;
	  }

	  /**
	   * Passes planId and projectId to the DAO; an SQLException yields an empty object.
	   */
	  public JSONObject loadData(JSONObject param)
	  {
	    JSONObject json = new JSONObject();
	    try {
	      json = this.tcPlanDao.loadData(param.getInt("planId"), param
	        .getInt("projectId"));
	    } catch (SQLException e) {
	      log.error(e.getMessage());
	      e.printStackTrace();
	    }
	    return json;
	  }
	  
	  /**
	   * When tag is 3, the status keys of the given workflow are gathered into a bugStatus array
	   * of {status: key} objects and stored in param before the DAO call, so the caller's param is
	   * changed. The Status values are not used. Any other tag goes straight to the DAO.
	   */
	  public JSONObject loadDataNew(JSONObject param) {
		    JSONObject json = new JSONObject();
		    try {
		    	
		    	if(param.getInt("tag")==3){
		    		JSONArray statusCArr = new JSONArray();
			    	JSONObject jsonObj = new JSONObject();
			    	Map map = this.bugService.getBugStatus(param.getInt("workflowId"));
			    	Iterator entries = map.entrySet().iterator(); 
			    	while(entries.hasNext()) { 
			    	    
			    	    jsonObj=new JSONObject();
			    	    Map.Entry<Integer,Status> entry = (Map.Entry)entries.next();
	                    
	                    jsonObj.put("status", entry.getKey());
			    	    statusCArr.add(jsonObj);
			    	} 
			    	param.put("bugStatus", statusCArr);
		    	}
		    	
		      json = this.tcPlanDao.loadDataNew(param);
		    } catch (SQLException e) {
		      log.error(e.getMessage());
		      e.printStackTrace();
		    }
		    return json;
		  }

	  /**
	   * Thin DAO pass-through; an SQLException yields an empty object, as in loadDataVersionNew
	   * below.
	   */
	  public JSONObject loadDataVersion(JSONObject param)
	  {
	    JSONObject json = new JSONObject();
	    try {
	      json = this.tcPlanDao.loadDataVersion(param);
	    } catch (SQLException e) {
	      log.error(e.getMessage());
	      e.printStackTrace();
	    }
	    return json;
	  }
	  
	  public JSONObject loadDataVersionNew(JSONObject param) {
		    JSONObject json = new JSONObject();
		    try {
		      json = this.tcPlanDao.loadDataVersionNew(param);
		    } catch (SQLException e) {
		      log.error(e.getMessage());
		      e.printStackTrace();
		    }
		    return json;
		  }

	  /**
	   * Returns the attribute module definitions for the project using this service's moduleType;
	   * the AttributeService is fetched on each call rather than kept in a field.
	   */
	  public JSONObject queryPlanAttribute(JSONObject params)
	  {
	    AttributeService attributeService = ServiceFactory.getInstance().getAttributeService();

	    int projectId = params.getInt("projectId");
	    int attributeModuleId = params.getInt("attributeModuleId");
	    return attributeService.getAttributeModuleByProjectId(projectId, attributeModuleId, this.moduleType.intValue());
	  }
	  
	  /**
	   * Loads the project's attribute definitions for attributeModule, then asks the DAO for the
	   * requirement's values against them. flag is true from the start and the catch does not
	   * change it; returnInfo is set only when a definition map was returned.
	   */
	  public JSONObject getAttributeValueByReqId(JSONObject param)
	  {
	    int projectId = param.getInt("projectId");
	    int reqId = param.getInt("reqId");
	    int attributeModule = param.getInt("attributeModule");
	    JSONObject returnJson = new JSONObject();
	    returnJson.put("flag", Boolean.valueOf(true));
	    try {
	      Map<Integer, AttriButeProject> attributeMap = this.tcPlanDao.getAttributeProject(projectId, attributeModule, this.moduleType);

	      JSONArray jsonArr = null;
	      if (attributeMap != null) {
	        jsonArr = new JSONArray();
	        List valueList = this.tcPlanDao.getReqAttributeValue(attributeMap, reqId, projectId);
	        returnJson.put("returnInfo", valueList);
	      } 
	    }catch (Exception e) {
	      log.error(e.getMessage());
	      e.printStackTrace();
	    }
	    return returnJson;
	  }

	  /**
	   * Finds the bugs of the cycles chosen by type and id, using pageIndex and pageCount, which
	   * are read before the try. The cycle ids come from SQL built by getQueryCycleIdSql, and the
	   * DAO's object replaces the whole response, so flag appears on success only if the DAO sets
	   * it.
	   */
	  public JSONObject qureyBugByVersion(JSONObject param)
	  {
	    JSONObject returnJson = new JSONObject();
	    int projectId = param.getInt("projectId");
	    int pageIndex = param.getInt("pageIndex");
	    int pageCount = param.getInt("pageCount");
	    returnJson.put("flag", Boolean.valueOf(true));
	    try {
	      String sql = getQueryCycleIdSql(param);
	      List cycleIds = this.tcPlanDao.qureyCycleIds(sql);
	      returnJson = this.tcPlanDao.qureyBugByVersionObj(cycleIds, projectId, pageIndex, pageCount);
	    } catch (Exception e) {
	      log.error(e.getMessage());
	      returnJson.put("flag", Boolean.valueOf(false));
	      returnJson.put("errorInfo", "查询失败!");
	      e.printStackTrace();
	    }
	    return returnJson;
	  }

	  /**
	   * Returns executed-case data for the cycles of plan id, as keyed by the DAO, or null when
	   * the plan has no cycles or the query fails, so callers such as createReport must accept a
	   * null map.
	   */
	  public Map<String, List<RoundDto>> getexecuteCaseData(JSONObject param) { try {
	      String sql = getQueryCycleIdSql1(param);
	      List cycleIds = this.tcPlanDao.qureyCycleIds(sql);
	      if (cycleIds.size() <= 0) {
	        return null;
	      }
	      return this.tcPlanDao.qureyCaseData(cycleIds, param
	        .getInt("projectId"));
	    } catch (SQLException e) {
	      log.error(e.getMessage());
	      e.printStackTrace();
	    }return null;
	  }

	  /**
	   * Counts bugs for the chosen selection after adding a tier key to param, which changes the
	   * caller's object. The tier is used only by type -1 in getQueryCycleIdSql. Any failure
	   * returns null rather than an error object.
	   */
	  public JSONObject qureyBugCountByVersion(JSONObject param)
	  {
	    JSONObject json = null;
	    try {
	      int projectId = param.getInt("projectId");
	      int id = param.getInt("id");

	      // For id -1 the tier becomes empty, so with type -1 the condition becomes like '%___%',
	      // matching every planType 2 plan whose tier has at least three characters.
	      if (id != -1) {
	        TestPlan plan = this.tcPlanDao.getTestPlanById(projectId, id, 1);
	        param.put("tier", plan.getTier());
	      } else {
	        param.put("tier", "");
	      }
	      String sql = getQueryCycleIdSql(param);
	      List cycleIds = this.tcPlanDao.qureyCycleIds(sql);
	      json = this.tcPlanDao.qureyBugCountByVersion(cycleIds, projectId);
	    } catch (Exception e) {
	      log.error(e.getMessage());
	      e.printStackTrace();
	    }
	    return json;
	  }

	  /**
	   * Hands the request to the DAO; flag reports only whether that call threw.
	   */
	  public JSONObject updateCycleIdByBugId(JSONObject param) {
	    JSONObject returnJson = new JSONObject();
	    returnJson.put("flag", Boolean.valueOf(true));
	    try {
	      this.tcPlanDao.updateCycleIdByBugId(param);
	    } catch (Exception e) {
	      log.error(e.getMessage());
	      returnJson.put("flag", Boolean.valueOf(false));
	      e.printStackTrace();
	    }
	    return returnJson;
	  }

	  /**
	   * Adds selected cases to a cycle. Entries with type 0 contribute their tier as a group, type
	   * 1 their id as a single case, and other types are skipped. Each list stays null until its
	   * first entry, so getCaseClazz may receive null for either. Found cases are written with
	   * addCycleCase then addCaseManual; an empty result writes nothing and returns flag false.
	   */
	  public JSONObject addCycleCase(JSONObject param)
	  {
	    JSONObject returnInfo = new JSONObject();
	    returnInfo.put("flag", Boolean.valueOf(true));
	    try {
	      int projectId = param.getInt("projectId");
	      int cycleId = param.getInt("cycleId");
	      int review = param.getInt("review");
	      JSONArray jsonArr = param.getJSONArray("caseClazz");
	      List caseIdList = null;
	      List caseGroupIdList = null;
	      if (jsonArr != null) {
	        for (int i = 0; i < jsonArr.size(); i++) {
	          JSONObject json = jsonArr.getJSONObject(i);
	          if (json.getInt("type") == 0) {
	            if (caseGroupIdList == null) {
	              caseGroupIdList = new ArrayList();
	            }
	            caseGroupIdList.add(json.getString("tier"));
	          } else if (json.getInt("type") == 1) {
	            if (caseIdList == null) {
	              caseIdList = new ArrayList();
	            }
	            caseIdList.add(Integer.valueOf(json.getInt("id")));
	          }
	        }
	      }
	      List caseList = this.tcPlanDao.getCaseClazz(caseGroupIdList, caseIdList, projectId, cycleId, review);

	      if ((caseList != null) && (caseList.size() > 0)) {
	        this.tcPlanDao.addCycleCase(cycleId, projectId, caseList);

	        this.tcPlanDao.addCaseManual(projectId, caseList, cycleId, null);
	      }
	      else {
	        returnInfo.put("flag", Boolean.valueOf(false));
	        returnInfo.put("errorInfo", "请展开用例组勾选用例!");
	      }
	    } catch (Exception e) {
	      log.error(e.getMessage());
	      e.printStackTrace();
	      returnInfo.put("flag", Boolean.valueOf(false));
	      returnInfo.put("errorInfo", "添加用例失败!");
	    }
	    return returnInfo;
	  }

	  /**
	   * Converts the caseIds array to Integers and forwards it with cycle, path and reviewOnline;
	   * the DAO's object is returned unchanged.
	   */
	  public JSONObject getCaseNewInfo(JSONObject params) {
	    int projectId = params.getInt("projectId");
	    int cycleId = params.getInt("cycleId");
	    String path = params.getString("path");
	    int reviewOnline = params.getInt("reviewOnline");
	    JSONArray jsonArr = params.getJSONArray("caseIds");
	    List caseIdList = new ArrayList();
	    if (jsonArr != null) {
	      for (int i = 0; i < jsonArr.size(); i++) {
	        caseIdList.add(Integer.valueOf(jsonArr.getInt(i)));

	      }

	    }

	    return this.tcPlanDao.getCaseNewInfo(projectId, cycleId, caseIdList, path, reviewOnline);
	  }

	  public JSONObject loadCycleByCase(JSONObject param)
	  {
	    return this.tcPlanDao
	      .loadCycleByCase(param.getInt("projectId"), param
	      .getString("userName"));
	  }

	  /**
	   * Builds a cycle's case tree as JSON. Level-1 rows are cases whose pkIds are collected into
	   * ids. The ancestor tiers of every row are resolved to group nodes by getTierNew, and each
	   * row with a tier is then attached under the group whose pkId equals its ParentId. The group
	   * array becomes list; with no rows both ids and list are empty.
	   */
	  public JSONObject loadCaseDataNew(JSONObject param) {
	    JSONObject resultObj = new JSONObject();
	    JSONArray jsonArr = new JSONArray();
	    resultObj.put("flag", Boolean.valueOf(true));
	    String versionId = "";
	    String versionName = "";
	    try {
	      List cids = new ArrayList();
	      JSONArray list = this.tcPlanDao.loadCaseDataNew(param);
	      if (list.size() > 0) {
	        versionId = list.getJSONObject(0).getString("versionId");
	        versionName = list.getJSONObject(0).getString("versionName");

	        Set tierSet = new HashSet();
	        JSONObject acase = new JSONObject();

	        for (int j = 0; j < list.size(); j++) {
	          acase = list.getJSONObject(j);
	          if (acase.getInt("level") == 1) {
	            cids.add(Integer.valueOf(acase.getInt("pkId")));

	          }

	          // collect every ancestor tier prefix, three characters per level
	          int len = acase.getString("tier").length() - 3;

	          // Worked example: tier "001002003" gives len 6, tmpTier "001002", and adds "001" and
	          // "001002", the row's ancestors but not the row itself. A tier of exactly three
	          // characters adds nothing, and one shorter than three makes substring throw, which
	          // leaves the method because only SQLException is caught.
	          String tmpTier = acase.getString("tier").substring(0, len);
	          for (int i = 1; 3 * i <= len; i++) {
	            tierSet.add(tmpTier.substring(0, 3 * i));
	          }

	        }

	        JSONArray groupList = this.caseExtendDao.getTierNew(tierSet, param
	          .getInt("projectId"));

	        for (int i = 0; i < list.size(); i++) {
	          acase = list.getJSONObject(i);
	          if (acase.getString("tier") != null) {
	            addCaseToTreeNew(groupList, acase);
	            // Removing the attached row and stepping i back keeps the next row at the same
	            // index; rows with a null tier stay in list and are not placed in the tree.
	            list.remove(i--);
	          }
	        }

	        jsonArr = groupList;
	      }
	      resultObj.put("ids", cids);
	      resultObj.put("list", jsonArr); } catch (SQLException e) {
	      log.error(e.getMessage());
	      resultObj.put("flag", Boolean.valueOf(false));
	      e.printStackTrace();
	    }
	    return resultObj;
	  }

	  public JSONObject loadCaseData(JSONObject param)
	  {
	    JSONObject resultObj = new JSONObject();
	    resultObj.put("flag", Boolean.valueOf(true));
	    String versionId = "";
	    String versionName = "";
	    try {
	      List cids = new ArrayList();
	      resultObj.put("ids", cids);
	    } catch (Exception e) {
	      log.error(e.getMessage());
	      log.error(e.getMessage());
	      resultObj.put("flag", Boolean.valueOf(false));
	      e.printStackTrace();
	    }
	    return resultObj;
	  }

	  /**
	   * Returns the group directory for a cycle: the DAO supplies case tier strings, their
	   * ancestor prefixes, computed as in loadCaseDataNew, are resolved to Allcase groups, and a
	   * deleted-cases node, when the DAO returns one, is appended last. With no tiers, list holds
	   * only that node or is empty.
	   */
	  public JSONObject loadCaseDirectory(JSONObject param) {
	    JSONObject resultObj = new JSONObject();
	    resultObj.put("flag", Boolean.valueOf(true));
	    try {
	      List<Allcase> groupList = new ArrayList<Allcase>();
	      List<String> list = this.tcPlanDao.loadCaseDirectory(param);
	      Set tierSet = new HashSet();

	      if (list.size() > 0) {
	        for (String acase : list) {
	          int len = acase.length() - 3;
	          String tmpTier = acase.substring(0, len);
	          for (int i = 1; 3 * i <= len; i++) {
	            tierSet.add(tmpTier.substring(0, 3 * i));
	          }

	        }

	        if (tierSet.size() > 0) {
	          groupList = this.caseExtendDao.getTier(tierSet, Integer.valueOf(param
	            .getInt("projectId")));
	        }
	      }

	      Allcase deletedCase = 
	        this.tcPlanDao.loadCaseDeleted(param.getInt("projectId"), param
	        .getInt("cycleId"), param.getInt("moduleId"), param
	        .getString("userId"), param.getString("condition"));

	      if (deletedCase != null)
	      {
	        groupList.add(deletedCase);
	      }
	      resultObj.put("list", groupList);
	    } catch (SQLException e) {
	      log.error(e.getMessage());
	      log.error(e.getMessage());
	      resultObj.put("flag", Boolean.valueOf(false));
	      e.printStackTrace();
	    }
	    return resultObj;
	  }

	  /**
	   * Loads the cases under one tier of a cycle, filtered by condition and module, and prints
	   * the DAO call's elapsed milliseconds to standard output.
	   */
	  public JSONObject loadCaseChildren(JSONObject param)
	  {
	    JSONObject resultObj = new JSONObject();
	    resultObj.put("flag", Boolean.valueOf(true));
	    try {
	      Integer projectId = param.getInt("projectId");
	      Integer cycleId = param.getInt("cycleId");
	      String tier = param.getString("tier");
	      String condition = param.getString("condition");
	      Integer moduleId = param.getInt("moduleId");

	      Long l1 = Long.valueOf(System.currentTimeMillis());
	      List<Allcase> list = this.tcPlanDao.loadCaseChildren(projectId
	        .intValue(), cycleId.intValue(), tier, condition, moduleId.intValue());

	      Long l2 = Long.valueOf(System.currentTimeMillis());

	      System.out.println(l2.longValue() - l1.longValue());
	      resultObj.put("list", list);
	    } catch (Exception e) {
	      log.error(e.getMessage());
	      log.error(e.getMessage());
	      resultObj.put("flag", Boolean.valueOf(false));
	      e.printStackTrace();
	    }
	    return resultObj;
	  }

	  /**
	   * Returns the cycle's cases as a flat, non-nested list rendered by getCaseChild, the pkIds
	   * of level-1 rows, and a total taken from a separate count query with the same param.
	   */
	  public JSONObject loadCaseDataAll(JSONObject param)
	  {
	    JSONObject resultObj = new JSONObject();
	    JSONArray jsonArr = new JSONArray();
	    resultObj.put("flag", Boolean.valueOf(true));
	    try {
	      List cids = new ArrayList();
	      List<Allcase> list = this.tcPlanDao.loadCaseData(param);
	      if (list.size() > 0) {
	        for (Allcase bean : list) {
	          if (bean.getLevel().intValue() == 1) {
	            cids.add(bean.getPkId());
	          }

	          jsonArr.add(getCaseChild(bean));
	        }
	      }

	      resultObj.put("ids", cids);
	      resultObj.put("list", jsonArr);
	      resultObj.put("total", 
	        Integer.valueOf(this.tcPlanDao.loadCaseCount(param)));
	    } catch (SQLException e) {
	      log.error(e.getMessage());
	      resultObj.put("flag", Boolean.valueOf(false));
	      e.printStackTrace();
	    }
	    return resultObj;
	  }

	  /**
	   * Builds the case tree for one user's cases in a project: ancestor tiers are collected,
	   * group beans fetched, each case with a tier is attached by addCaseToTree and removed from
	   * list as in loadCaseDataNew, and each top-level group is rendered with its nested children.
	   */
	  public JSONObject loadUserCaseData(JSONObject param) {
	    JSONObject resultObj = new JSONObject();
	    JSONArray jsonArr = new JSONArray();
	    resultObj.put("flag", Boolean.valueOf(true));
	    try {
	      List<Allcase> list = 
	        this.tcPlanDao.loadUserCaseData(param.getString("userName"), param
	        .getInt("projectId"));

	      if (list.size() > 0) {
	        Set tierSet = new HashSet();
	        for (Allcase acase : list) {
	          int len = acase.getTier().length() - 3;
	          String tmpTier = acase.getTier().substring(0, len);
	          for (int i = 1; 3 * i <= len; i++) {
	            tierSet.add(tmpTier.substring(0, 3 * i));
	          }

	        }

	        List<Allcase> groupList = this.caseExtendDao.getTier(tierSet, Integer.valueOf(param
	          .getInt("projectId")));

	        for (int i = 0; i < list.size(); i++) {
	          Allcase acase = list.get(i);
	          if (acase.getTier() != null) {
	            addCaseToTree(groupList, list.get(i));
	            list.remove(i--);
	          }
	        }

	        for (Allcase group : groupList) {
	          JSONObject json = new JSONObject();
	          json.put("group", group.getName());
	          json.put("level", Integer.valueOf(0));
	          json.put("children", getCaseChildren(group));
	          json.put("tier", group.getTier());
	          jsonArr.add(json);
	        }
	      }

	      resultObj.put("list", jsonArr); } catch (SQLException e) {
	      log.error(e.getMessage());
	      resultObj.put("flag", Boolean.valueOf(false));
	      e.printStackTrace();
	    }
	    return resultObj;
	  }

	  /**
	   * Removes cases from a cycle. Entries of level 0 or 2 contribute tiers and level 1
	   * contributes a case pk_id. Both lists go to caseExtendDao.getTier, and idList is checked
	   * only after that call. When caseBug is 1 and any listed case has a linked bug, the whole
	   * delete is refused; otherwise the DAO deletes the listed ids. Nothing is deleted when
	   * idList ends up empty.
	   */
	  public JSONObject deleteCycleCase(JSONObject param) {
	    JSONObject resultObj = new JSONObject();
	    resultObj.put("flag", Boolean.valueOf(true));
	    try {
	      JSONArray detail = JSONArray.fromObject(param.get("detail"));
	      Integer projectId = param.getInt("projectId");
	      Integer cycleId = param.getInt("cycleId");
	      String path = param.getString("path");
	      List idList = new ArrayList();
	      List tierList = new ArrayList();
	      for (int i = 0; i < detail.size(); i++) {
	        JSONObject item = (JSONObject)detail.get(i);
	        if ((item.getInt("level") == 0) || (item.getInt("level") == 2))
	          tierList.add(item.getString("tier"));
	        else if (item.getInt("level") == 1) {
	          idList.add(Integer.valueOf(item.getInt("pk_id")));
	        }
	      }

	      if (tierList.size() > 0) {
	        this.caseExtendDao.getTier(tierList, projectId.intValue(), idList, cycleId.intValue());
	      }

	      if (idList.size() > 0) {
	        if (param.getInt("caseBug") == 1) {
	          boolean bool = this.tcPlanDao.checkCaseBug(idList, projectId.intValue(), cycleId.intValue());
	          if (bool) {
	            resultObj.put("flag", Boolean.valueOf(false));
	            resultObj.put("errorInfo", "当前项目用例与缺陷为强关联关系，不允许删除已关联缺陷的用例!");
	            return resultObj;
	          }
	        }
	        this.tcPlanDao.deleteCycleCase(cycleId.intValue(), projectId.intValue(), idList, path);
	      }
	      return resultObj;
	    } catch (Exception e) {
	      log.error(e.getMessage());
	      resultObj.put("flag", Boolean.valueOf(false));
	      resultObj.put("errorInfo", "删除数据失败!");
	      e.printStackTrace();
	    }return resultObj;
	  }

	  /**
	   * Assigns the selected cases of a cycle to userName at actionTime. Ids are gathered as in
	   * deleteCycleCase, except that only level 0 entries add tiers, so level 2 entries are
	   * ignored here.
	   */
	  public JSONObject assignTarget(JSONObject param)
	  {
	    JSONObject resultObj = new JSONObject();
	    resultObj.put("flag", Boolean.valueOf(true));
	    try {
	      JSONArray detail = JSONArray.fromObject(param.get("detail"));
	      Integer projectId = param.getInt("projectId");
	      Integer cycleId = param.getInt("cycleId");
	      String userName = param.getString("userName");
	      List idList = new ArrayList();
	      List tierList = new ArrayList();
	      for (int i = 0; i < detail.size(); i++) {
	        JSONObject item = (JSONObject)detail.get(i);
	        if (item.getInt("level") == 0)
	          tierList.add(item.getString("tier"));
	        else if (item.getInt("level") == 1) {
	          idList.add(Integer.valueOf(item.getInt("pk_id")));
	        }
	      }

	      if (tierList.size() > 0) {
	        this.caseExtendDao.getTier(tierList, projectId.intValue(), idList, cycleId.intValue());
	      }

	      if (idList.size() > 0) {
	        this.tcPlanDao.assignTarget(cycleId.intValue(), projectId.intValue(), userName, idList, param
	          .getString("actionTime"));
	      }

	      return resultObj;
	    }
	    catch (Exception e) {
	      log.error(e.getMessage());
	      log.error(e.getMessage());
	      resultObj.put("flag", Boolean.valueOf(false));
	      resultObj.put("errorInfo", "分配用户失败!");
	      e.printStackTrace();
	    }return resultObj;
	  }

	  /**
	   * Returns null, not an empty array, when the group has no children list; children without a
	   * tier are skipped.
	   */
	  private JSONArray getCaseChildren(Allcase group)
	  {
	    List<Allcase> children = group.getChildren();

	    if (children == null) {
	      return null;
	    }
	    JSONArray jsonArr = new JSONArray();
	    for (Allcase acase : children) {
	      if (acase.getTier() == null) {
	        continue;
	      }

	      jsonArr.add(getCaseChild(acase));
	    }

	    return jsonArr;
	  }

	  /**
	   * Renders one node: a bean with no case name or with level 0 is a group and recurses through
	   * getCaseChildren; any other bean is a case whose name, run state, times and version data
	   * are copied, with userName taken from getName.
	   */
	  private JSONObject getCaseChild(Allcase acase)
	  {
	    JSONObject json = new JSONObject();
	    if ((acase.getCaseName() == null) || (acase.getLevel().intValue() == 0)) {
	      json.put("group", acase.getName());
	      json.put("level", Integer.valueOf(0));
	      json.put("children", getCaseChildren(acase));
	      json.put("tier", acase.getTier());
	    } else {
	      json.put("case_name", acase.getCaseName());
	      json.put("runState", acase.getRunState());
	      json.put("userName", acase.getName());
	      json.put("createdUser", acase.getCreateUser());
	      json.put("level", Integer.valueOf(1));
	      json.put("pkId", acase.getPkId());
	      json.put("Id", acase.getId());
	      json.put("runTime", acase.getRunTime());
	      json.put("expectRunTime", acase.getExpectRunTime());
	      json.put("versionId", acase.getVersionId());
	      json.put("versionName", acase.getVersionName());
	      JsonConfig config = new JsonConfig();
	      // allowNonStringKeys lets json-lib convert the attribute map even when its keys are not
	      // strings, such as Integers.
	      config.setAllowNonStringKeys(true);
	      json.put("attributeValue", JSONObject.fromObject(acase.getAttributeValue(), config));
	    }
	    return json;
	  }

	  /**
	   * Depth-first search for the group whose pkId equals the case's parentId. Level-1 nodes are
	   * cases and are skipped, so a case is never placed under another case. The first match
	   * receives the case through setChildren and stops the search; false means no group in this
	   * subtree matched, and a null list counts as no match.
	   */
	  private boolean addCaseToTree(List<Allcase> groupList, Allcase acase)
	  {
	    boolean flag = false;
	    if (groupList == null) {
	      return false;
	    }

	    for (Allcase group : groupList) {
	      if (group.getLevel().intValue() == 1){
	        continue;
	      }
	      if (group.getPkId().intValue() == acase.getParentId().intValue()) {
	        group.setChildren(acase);
	        flag = true;
	        break;
	      }

	      flag = addCaseToTree(group.getChildren(), acase);
	      if (flag) {
	        break;
	      }
	    }

	    return flag;
	  }

	  /**
	   * JSON counterpart of addCaseToTree used by loadCaseDataNew: it compares each group's pkId
	   * with the case's ParentId key, spelled with a capital P, and adds the case to that group's
	   * children array.
	   */
	  private boolean addCaseToTreeNew(JSONArray groupList, JSONObject acase) {
	    boolean flag = false;
	    if (groupList == null) {
	      return false;
	    }

	    for (int i = 0; i < groupList.size(); i++) {
	      JSONObject group = groupList.getJSONObject(i);

	      if (group.getInt("level") == 1) {
	        continue;
	      }

	      if (group.getInt("pkId") == acase.getInt("ParentId")) {
	        if (group.getJSONArray("children") == null) {
	          group.put("children", new JSONArray());
	        }
	        group.getJSONArray("children").add(acase);
	        flag = true;
	        break;
	      }

	      flag = addCaseToTreeNew(group.getJSONArray("children"), acase);
	      if (flag) {
	        break;
	      }
	    }

	    return flag;
	  }

	  /**
	   * Returns three results for the selection: the case run states, the plan's process info by
	   * id, and the run cycle cases limited to the cycle ids from getQueryCycleIdSql.
	   */
	  public JSONObject queryPlanProcessInfo(JSONObject param) {
	    JSONObject returnJson = new JSONObject();
	    returnJson.put("flag", Boolean.valueOf(true));
	    try {
	      String sql = getQueryCycleIdSql(param);
	      List cycleIds = this.tcPlanDao.qureyCycleIds(sql);
	      returnJson.put("runState", this.tcPlanDao.getCaseRunState());
	      returnJson.put("result", this.tcPlanDao.queryPlanProcessInfo(param.getInt("id"), 
	        param.getInt("projectId")));
	      returnJson.put("result2", this.tcPlanDao.queryRunCycleCase(cycleIds, param.getInt("id"), param.getInt("projectId")));
	    }
	    catch (Exception e) {
	      log.error(e.getMessage());
	      returnJson.put("flag", Boolean.valueOf(false));
	      e.printStackTrace();
	    }
	    return returnJson;
	  }

	  /**
	   * Builds the SQL that selects cycle pk_ids for a selection type. Type -1 takes cycles of
	   * planType 2 plans in the project whose tier contains the given tier followed by at least
	   * three more characters. Type 0 takes the cycles of plan id. Types 1 and 2 take cycle id
	   * itself plus the cycles whose parentId is id. Any other type returns an empty string.
	   */
	  private String getQueryCycleIdSql(JSONObject param) {
	    int projectId = param.getInt("projectId");
	    int id = param.getInt("id");
	    String sql = "";
	    switch (param.getInt("type")) {
	    case -1:
	      // Backslashes and single quotes in the tier are doubled before it is placed in the
	      // literal. With tier "001" the condition becomes like '%001___%', which matches "001004"
	      // or "001004005" but not "001" itself.
	      sql = "select p1.pk_id from plan_cycle p1,(select t1.* from testplan t1 where t1.tier like '%" + param
	        .getString("tier").replace("\\", "\\\\").replace("'", "''") + "___%' and t1.planType=2 and t1.project_id=" + projectId + ") t2 " + 
	        "where p1.plan_id=t2.pk_id";

	      break;
	    case 0:
	      sql = "select pc.pk_id from plan_cycle pc INNER JOIN testplan tp on tp.pk_id = pc.Plan_Id where tp.pk_id = " + id + " and tp.PROJECT_ID = " + projectId;

	      break;
	    case 1:
	    case 2:
	      sql = "select t1.pk_id from plan_cycle t1 inner join plan_cycle t2 on t1.pk_id = t2.pk_id or t1.parentId = t2.pk_id where t2.pk_id=" + id;

	      break;
	    }

	    return sql;
	  }
	  
	  /**
	   * Selects pk_id and name of every cycle of plan id, limited to planType 2 plans of the
	   * project; used only by getexecuteCaseData.
	   */
	  private String getQueryCycleIdSql1(JSONObject param) {
	    int projectId = param.getInt("projectId");
	    int id = param.getInt("id");
	    String sql = "select t2.pk_id,t2.name from testplan t1,plan_cycle t2 where t1.pk_id=t2.plan_id and t1.pk_id=" + 
	      id + " and t1.planType=2 and t1.project_id=" + projectId;
	    return sql;
	  }

	  /**
	   * Computes the per-plan statistics and writes them to a document: the result is stored in
	   * param under "result", where createWord reads it together with param's path.
	   */
	  public JSONObject outVersionReport(JSONObject param)
	  {
	    JSONObject result = countPlanCaseAndReq(param);
	    param.put("result", result);
	    return createWord(param);
	  }

	  /**
	   * Writes a test report document for a project and selection. The file is named Version_ plus
	   * StringUtil.getTime() and placed in a folder with the same time value under path. Bug rows
	   * come from qureyBugByVersion, so param also needs type, id, pageIndex and pageCount;
	   * executed-case data comes from getexecuteCaseData. The response returns fileName and
	   * timeFolder with no flag.
	   */
	  public JSONObject createReport(JSONObject param) {
	    JSONObject resultObj = new JSONObject();
	    String timeFolder = StringUtil.getTime().toString();
	    String fileName = new StringBuilder("Version_").append(timeFolder)
	      .append(".doc").toString();
	    String path = param.getString("path");
	    resultObj.put("fileName", fileName);
	    resultObj.put("timeFolder", timeFolder);

	    int projectId = param.getInt("projectId");
	    JSONObject proInfo = this.projectDAO.getProjectInfo(projectId);

	    JSONObject result = qureyBugByVersion(param);

	    // returnInfo is null when the bug query failed, which the checks below treat as zero bugs.
	    JSONArray arr = (JSONArray)result.get("returnInfo");
		Map<String, List<RoundDto>> reqList = getexecuteCaseData(param);

	    System.out.println("数据准备结束--------------");

	    GridDto dao = new GridDto();
	    
	    dao.setExcuteStatusList(reqList);
	    dao.setDocName(proInfo.getString("projectName").concat("测试报告"));
	    dao.setPmName(proInfo.getString("userName"));
	    dao.setStartDate(proInfo.getString("beginTime"));
	    dao.setEndDate(proInfo.getString("endTime"));
	    int close = 0;

	    dao.setBugCount(arr == null ? 0 : arr.size());
	    JSONObject status = this.tcPlanDao.getBugStatuId();
	    System.out.println("开始封装数据-----------");
	    JSONObject bugJson = null;
	    HangUpDto bug = null;
	    if ((arr != null) && (arr.size() > 0)) {
	      for (int i = 0; i < arr.size(); i++) {
	        bugJson = (JSONObject)arr.get(i);
	        // statusId is compared with the close and hangup ids from getBugStatuId; bugs in any
	        // other status count only toward the total.
	        if (bugJson.getInt("statusId") == status.getInt("close")) {
	          close++;
	        } else if (bugJson.getInt("statusId") == status.getInt("hangup")) {
	          bug = new HangUpDto();
	          bug.setBugId(bugJson.getString("bugId"));
	          // The serial number is the bug's position in the whole bug list plus one, so hang-up
	          // entries can be numbered 2, 5, 6 rather than 1, 2, 3.
	          bug.setSerialNumber(String.valueOf(i + 1));
	          bug.setSummary(bugJson.getString("summary"));
	          bug.setHangUpReason(bugJson.getString("hangDesc"));
	          dao.getHangUpList().add(bug);
	        }
	      }
	    }

	    dao.setHangUpCount(dao.getHangUpList().size());
	    DecimalFormat df = new DecimalFormat("#.##%");
	    dao.setRepairCount(close);
	    // The ratio is closed bugs over all bugs; with "#.##%" 1 of 3 gives "33.33%" and 2 of 2
	    // gives "100%". With no bugs the text is the fixed "0.00%".
	    if ((arr != null) && (arr.size() > 0))
	      dao.setRepairPro(df.format(Double.parseDouble(new StringBuilder(String.valueOf(close)).toString()) / Double.parseDouble(new StringBuilder(String.valueOf(arr.size())).toString())));
	    else {
	      dao.setRepairPro("0.00%");
	    }

	    // The timestamp folder is created before the document is written so that the file can be
	    // placed inside it.
	    File file = new File(path.concat("/").concat(timeFolder));
	    if (!file.exists()) {
	      file.mkdirs();
	    }

	    System.out.println("数据分装结束--------------");
	    new CreateMyDocument().ddd(path.concat("/").concat(timeFolder)
	      .concat("/").concat(fileName), dao);

	    return resultObj;
	  }

	  /**
	   * Writes the planArr statistics prepared by countPlanCaseAndReq as RTF through iText's
	   * RtfWriter2, under a .doc name in a timestamp folder below path. Each plan gets a name
	   * paragraph, a date label line and a six-column table with a green header row, a case row
	   * and a requirement row. Counts are the doubles stored earlier, so they print like "4.0".
	   * Any failure sets flag false, and fileName is set only when the document closed normally.
	   */
	  public JSONObject createWord(JSONObject param)
	  {
	    JSONObject json = new JSONObject();
	    json.put("flag", Boolean.valueOf(true));
	    JSONObject arr = (JSONObject)param.get("result");
	    String timeFolder = StringUtil.getTime().toString();
	    String fileName = new StringBuilder("Version_").append(timeFolder)
	      .append(".doc").toString();
	    String path = param.getString("path");
	    json.put("timeFolder", timeFolder);

	    Document document = new Document(PageSize.A4);
	    JSONArray list;
	    JSONObject obj;
	    FileOutputStream fos = null;
	    try {
	      File file = new File(path.concat("/").concat(timeFolder));
	      if (!file.exists()) {
	        file.mkdirs();
	      }
	      // The writer must be attached to the document before open(), which is why getInstance
	      // comes first.
	      fos = new FileOutputStream(new File(file, fileName));
	      RtfWriter2.getInstance(document, fos);

	      document.open();
	      // Font(0, 20, 1, black) and alignment 1 are iText's Courier, bold and center constants,
	      // giving a centered bold 20-point title.
	      Paragraph p = new Paragraph("统计报表", 
	        new Font(0, 20.0F, 1, new Color(0, 0, 0)));
	      p.setAlignment(1);
	      document.add(p);

	      list = (JSONArray)arr.get("planArr");
	      obj = null;

	      for (int i = 0; i < list.size(); i++) {
	        obj = (JSONObject)list.get(i);
	        document.add(new Paragraph(new StringBuilder("计划名称:")
	          .append(obj.getString("planName"))
	          .toString()));

	        // The chunk holds only the two date labels; no dates are written after them.
	        Chunk tt = new Chunk("开始时间:                         结束时间:");
	   

	        document.add(tt);

	        Table table = new Table(6);

	        table.setBorderWidth(1.0F);
	        table.setBorderColor(Color.BLACK);
	        table.setPadding(0.0F);
	        table.setSpacing(0.0F);
	        table.setWidth(100.0F);
	        Cell cell = null;

	        cell = new Cell("名称");
	        cell.setBackgroundColor(Color.GREEN);
	        table.addCell(cell);

	        cell = new Cell("总数");
	        cell.setBackgroundColor(Color.GREEN);
	        table.addCell(cell);

	        cell = new Cell("未执行数");
	        cell.setBackgroundColor(Color.GREEN);
	        table.addCell(cell);

	        cell = new Cell("执行成功数");
	        cell.setBackgroundColor(Color.GREEN);
	        table.addCell(cell);

	        cell = new Cell("执行失败数");
	        cell.setBackgroundColor(Color.GREEN);
	        table.addCell(cell);

	        cell = new Cell("成功率");
	        cell.setBackgroundColor(Color.GREEN);
	        table.addCell(cell);

	        table.addCell("用例");
	        table.addCell(obj.getString("caseNum"));
	        table.addCell(obj.getString("caseNotRun"));
	        table.addCell(obj.getString("caseSuccess"));
	        table.addCell(obj.getString("caseFiail"));
	        table.addCell(obj.getString("caseSuccessRate"));

	        table.addCell("需求");
	        table.addCell(obj.getString("reqNum"));
	        table.addCell(obj.getString("reqNotRun"));
	        table.addCell(obj.getString("reqSuccess"));
	        table.addCell(obj.getString("reqFaild"));
	        table.addCell(obj.getString("reqSuccessRate"));
	        document.add(table);
	        document.add(new Paragraph());
	      }

	      document.close();

	      json.put("fileName", fileName);
	    } catch (Exception e) {
	      log.error(e.getMessage());
	      e.printStackTrace();
	      json.put("flag", Boolean.valueOf(false));
	      json.put("errorInfo", "create file fail");
	    } finally {
	      // On success document.close() in the try has already run; this branch closes it only
	      // when an exception left it open, and it runs before the stream is closed.
	      if (document.isOpen()) {
	        document.close();
	      }
	      if (fos != null) {
	        try {
	          fos.close();
	        } catch (Exception e) {
	          log.error(e.getMessage());
	        }
	      }
	    }

	    return json;
	  }

	  /**
	   * Returns the DAO's chart data for the plan under chartData; exceptions are not caught here.
	   */
	  public JSONObject getChartData(JSONObject param) {
	    JSONObject resultObj = new JSONObject();
	    Integer planId = param.getInt("planId");
	    Integer projectId = param.getInt("projectId");
	    JSONArray jsonArr = new JSONArray();
	    JSONArray list = this.tcPlanDao.getChartData(planId.intValue(), projectId
	      .intValue());

	    resultObj.put("chartData", list);
	    return resultObj;
	  }

	  public List<TaskDto> getCycleGantt(JSONObject param) {
	    return this.tcPlanDao.getCycleGantt(param);
	  }

	  /**
	   * Returns null when the DAO throws, so callers must handle a null tree.
	   */
	  public JSONArray loadCaseTree(JSONObject param)
	  {
	    try {
	      return this.tcPlanDao.loadCaseTree(param);
	    }
	    catch (Exception e) {
	      log.error(e.getMessage());
	      e.printStackTrace();
	      log.error(e.getMessage());
	    }return null;
	  }

	  /**
	   * On failure an empty object without flag is returned.
	   */
	  public JSONObject outCycleCaseToExcel(JSONObject json)
	  {
	    JSONObject resultObj = new JSONObject();
	    try {
	      resultObj = this.tcPlanDao.outCycleCaseToExcel(json);
	    }
	    catch (Exception e) {
	      log.error(e.getMessage());
	      e.printStackTrace();
	      log.error(e.getMessage());
	    }
	    return resultObj;
	  }

	  /**
	   * Turns the cycle's default fields into column descriptors for a data grid: name, type,
	   * value and column_name are copied, fieldId and fieldCol stay empty, fieldWay is always "1",
	   * and the source key havaFile is copied to haveFile. A failure returns the columns built
	   * before it.
	   */
	  public JSONArray getDataGridColumn(JSONObject params)
	  {
	    JSONArray returnObj = new JSONArray();
	    int projectId = params.getInt("projectId");
	    int cycleId = params.getInt("cycleId");
	    try {
	      JSONArray fields = this.tcPlanDao.getDefaultField(projectId, cycleId);
	      JSONObject field = null;
	      JSONObject fmpField = null;
	      for (int i = 0; i < fields.size(); i++) {
	        fmpField = fields.getJSONObject(i);
	        field = new JSONObject();
	        field.put("fieldId", "");
	        field.put("fieldName", fmpField.get("name"));
	        field.put("fieldType", fmpField.get("type"));
	        field.put("fieldValue", fmpField.get("value"));
	        field.put("fieldCol", "");
	        field.put("column_name", fmpField.get("column_name"));

	        field.put("fieldWay", "1");
	        field.put("haveFile", fmpField.get("havaFile"));

	        returnObj.add(field);
	      }
	      return returnObj;
	    }
	    catch (Exception e) {
	      log.error(e.getMessage());
	      e.printStackTrace();
	      log.error(e.getMessage());
	    }return returnObj;
	  }

	/**
	 * Declared after the methods but, like every field initializer, run before the constructor
	 * body; used by the three report methods below.
	 */
	private ITcPlanExtendDAO extendPlanDao = FlexDAOFactory.getInstance().getTcPlanExtendDAO();
	public TcPlanServiceImpl(){
		super();
		this.moduleType=1;
	}
	/**
	 * Lists the bugs the DAO finds for a version name and joins their ids with commas into info,
	 * for example ids 5 and 9 give "5,9". With no bugs only flag true is returned, without bugList
	 * or info. Nothing is caught, so DAO exceptions reach the caller.
	 */
	@Override
	public JSONObject checkBugFixedInVersion(String name, String projectId) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		String info="";
		List<BugTable> list=tcPlanDao.checkBugFixedInVersion(name,projectId);
		if(list!=null&&list.size()>0){
			for(BugTable bug:list){
				if(!"".equals(info)){
					info=info+",";
				}
				info=info+bug.getId();
			}
			returnJson.put("bugList", list);
			returnJson.put("info", info);
		}
		return returnJson;
	}
	
	/**
	 * Creates the target directory if needed and has the extend DAO write the run log report there
	 * for the named run; projectName is optional and defaults to an empty string. flag is false if
	 * anything in the try throws, and the response carries no file name.
	 */
	@Override
	public JSONObject outRunLogReport(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		String runName=param.getString("RUNNAME");
		int projectId=param.getInt("projectId");
		String projectName="";
		if(param.containsKey("projectName"))
			projectName=param.getString("projectName");
		String path=param.getString("path");
		String title=param.getString("title");
		try {
			File f=new File(path);
			if(!f.exists()){
				//创建目录
				f.mkdirs();
			}
			extendPlanDao.getRunLogInfo(runName,projectId,path,projectName,title);
			returnJson.put("flag", true);
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	/**
	 * 导出执行对比报表信息
	 */
	@Override
	public JSONObject outCompareReport(JSONObject param) {
		// projectIds is a comma-separated string of integers; a non-numeric part throws
		// NumberFormatException, which is not caught. The date list runs from startTime through
		// endTime inclusive, one yyyy-MM-dd string per day, so dates three days apart give four
		// entries and the same day gives only startTime. The counts for all projects and dates
		// come back under casesDate.
		JSONObject returnJson=new JSONObject();
		String[] projectIdsArr=param.getString("projectIds").split(",");
		List<Integer> projectIds=new ArrayList<Integer>();
		for(int i=0;i<projectIdsArr.length;i++){
			projectIds.add(Integer.parseInt(projectIdsArr[i]));
		}
		int source=param.getInt("source");
		List<String> dates=new ArrayList<String>();
		DateTime startTime=DateUtil.parse(param.getString("startTime"), "yyyy-MM-dd");
		DateTime endTime=DateUtil.parse(param.getString("endTime"), "yyyy-MM-dd");
		// With reset true, Hutool compares whole days and ignores the time of day; each later date
		// is then formed by offsetting the start by i days.
		long days=DateUtil.betweenDay(startTime, endTime, true);
		dates.add(startTime.toDateStr());
		if(days!=0){
			for(long i=1;i<=days;i++){
				dates.add(DateUtil.offsetDay(startTime, (int)i).toDateStr());
			}
		}
		JSONArray caseDates=extendPlanDao.getCaseCountByProject(projectIds, dates, source);
		returnJson.put("casesDate", caseDates);
		return returnJson;
	}
	/**
	 * Reports case counts for a single day: the same DAO query runs with a one-element date list,
	 * then each project becomes an object holding projectName plus every key of the date entry
	 * whose date string equals startTime exactly. A project with no such entry keeps only its
	 * name. projectIds is parsed as in outCompareReport.
	 */
	@Override
	public JSONObject outCurrentCaseReport(JSONObject param) {
		JSONObject returnObj=new JSONObject();
		JSONArray returnJson=new JSONArray();
		String[] projectIdsArr=param.getString("projectIds").split(",");
		List<Integer> projectIds=new ArrayList<Integer>();
		for(int i=0;i<projectIdsArr.length;i++){
			projectIds.add(Integer.parseInt(projectIdsArr[i]));
		}
		int source=param.getInt("source");
		String startTime=param.getString("startTime");
		List<String> dates=new ArrayList<String>();
		dates.add(startTime);
		JSONArray casesByDate=extendPlanDao.getCaseCountByProject(projectIds, dates, source);
		for(Object object:casesByDate){
			JSONObject project=(JSONObject)object;
			
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("projectName", project.getString("projectName"));
			
			JSONArray jsonDates=project.getJSONArray("dates");
			for(Object date:jsonDates){
				JSONObject p=(JSONObject)date;
				if(p.getString("date").equals(startTime)){
					// putAll copies every key of the matching date entry, including date itself,
					// next to projectName.
					jsonObject.putAll(p);
				}
			}
			returnJson.add(jsonObject);
		}
		returnObj.put("casesDate", returnJson);
		return returnObj;
	}
}
