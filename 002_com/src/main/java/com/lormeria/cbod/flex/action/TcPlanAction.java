/*
 * Struts dispatch actions for a plan/version tree screen. Each public method reads request
 * parameters and merges them with the logged-in user's project, login name, attribute module or
 * workflow from getUserSummary. It then hands one JSONObject to the plan, requirement or
 * version-requirement service. Most methods write the service's JSON reply as text through
 * writeResponse and return null, so Struts forwards nowhere and the response is already complete.
 * The report and export methods instead get a file location under the webapp's real path, stream
 * the bytes as an attachment and then delete the temporary file. The three service references are
 * fetched once per action instance and carry no per-request data.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.FileMake;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IPlanVersionReqService;
import com.lormeria.cbod.flex.service.inter.TcPlanService;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import cn.hutool.core.date.DateTime;
import com.lormeria.util.FileUtil;
import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * 版本规划Action
 */
public class TcPlanAction extends BaseAction {

	/**
	 * Looked up once when the action is created. Struts reuses one action instance for every
	 * request on the mapping, so these references must stay free of per-request state.
	 */
	private TcPlanService tcPlanService = ServiceFactory.getInstance().getTcPlanService();
	private TcRequirementService tcRequirementService = ServiceFactory.getInstance().getTcRequirementService();
	/**
	 * Comes from FlexDAOFactory rather than ServiceFactory; every version-requirement endpoint
	 * below calls through this one reference.
	 */
	private IPlanVersionReqService versionReqService = FlexDAOFactory.getInstance().getVersionReqService();
	
	/**
	 * 树结构，树的根节点 加载对应项目的版本
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadPlan(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = null;
		JSONObject param = new JSONObject();
		// A non-empty projectId parameter lets the caller load another project's plans; a null or
		// empty value falls back to the session project. Example: projectId=12 sends 12, while
		// projectId= sends getProjectID().
		if(request.getParameter("projectId") != null && !"".equals(request.getParameter("projectId"))){
			param.put("projectId", request.getParameter("projectId"));
		}else{
			param.put("projectId", getUserSummary(request).getProjectID());	
		}
		// The login name always comes from the session, never from the request.
		param.put("userName", getUserSummary(request).getLoginname());
		json = tcPlanService.loadPlan(param);
		// The service's JSON reply is written as text; returning null tells Struts that no forward
		// follows.
		this.writeResponse(response, json.toString());
		return null;
		
	}
	
	/**
	 * 树结构，树 加载对应项目的版本  管理评审
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadPlanForReview(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = null;
		JSONObject param = new JSONObject();
		// Same projectId fallback and keys as loadPlan, with only the service call differing, so a
		// change to the parameter handling belongs in both methods.
		if(request.getParameter("projectId") != null && !"".equals(request.getParameter("projectId"))){
			param.put("projectId", request.getParameter("projectId"));
		}else{
			param.put("projectId", getUserSummary(request).getProjectID());	
		}
		param.put("userName", getUserSummary(request).getLoginname());
		json = tcPlanService.loadPlanForReview(param);
		this.writeResponse(response, json.toString());
		return null;
		
	}
	
	
	/**
	 * 树结构，树的节点 通过点击版本的id 去加载 对应的迭代
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadCycle(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = null;
		JSONObject param = new JSONObject();
		// planId is passed on as the raw string, null when absent. Unlike loadPlan, no login name
		// is sent.
		param.put("planId",  request.getParameter("planId"));
		if(request.getParameter("projectId") != null && !"".equals(request.getParameter("projectId"))){
			param.put("projectId", request.getParameter("projectId"));  
		}else{
			param.put("projectId", getUserSummary(request).getProjectID());  
		}
		json = tcPlanService.loadCycle(param);
		this.writeResponse(response, json.toString());
		return null;
		
	}
	
	public ActionForward getReqVersion(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response){
		Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		
		return null;
	}
	
	
	
	/**
	 * 加载用户所选择的迭代 版本 根据ID 加载
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getTestPlanById(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		JSONObject json = null;
		JSONObject param = new JSONObject();
		
		// The project always comes from the session here, so a projectId request parameter is
		// ignored, unlike loadPlan and loadCycle.
		param.put("projectId", getUserSummary(request).getProjectID());  
		param.put("testPlanId", request.getParameter("testPlanId"));  
		json = tcPlanService.getTestPlanById(param);
		
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 *树结构， 对应树的孩子节点 加载那些需求
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadReq(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = new JSONObject();
     	String parentId = request.getParameter("id");
		String str = request.getParameter("queryStr");
		String review = request.getParameter("review");
		// Integer.parseInt needs a numeric id, so a missing or non-numeric id throws
		// NumberFormatException before the service runs. queryStr and review go on unconverted,
		// unlike loadSetList, which runs queryStr through Ixvavex.getUTFString. The service result
		// is wrapped under returnInfo.
		json.put("returnInfo", tcRequirementService.getReqByParentIdForPlan(Integer.parseInt(parentId), str, getUserSummary(request).getProjectID(), getUserSummary(request).getLoginname(), review));
		this.writeResponse(response, json.toString());
		return null;
	}
	
	
	
	/**
	 * 树结构，树的根节点 展开父窗口 新增 版本
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addPlan(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = null;
		
		JSONObject param = new JSONObject();
		// Free-text fields (planName, attribute, desc, mp, cr, hj) go through
		// Ixvavex.getUTFString. Dates, tier, planType and planStatus are passed exactly as
		// received.
		param.put("planName", Ixvavex.getUTFString(request.getParameter("planName")));
		param.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		param.put("startDate", request.getParameter("startDate"));
		param.put("endDate", request.getParameter("endDate"));
		param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		param.put("tier", request.getParameter("tier"));
		param.put("planType", request.getParameter("planType"));
		param.put("projectId", getUserSummary(request).getProjectID());  
		param.put("userName",  getUserSummary(request).getLoginname());
		
		param.put("mp", Ixvavex.getUTFString(request.getParameter("mp")));
		param.put("cr", Ixvavex.getUTFString(request.getParameter("cr")));
		param.put("hj", Ixvavex.getUTFString(request.getParameter("hj")));
		
		param.put("planStatus", request.getParameter("planStatus"));
		
		// Uses the session's attribute module id under the key attributeModule, the same key
		// updatePlan and getAttributeValueByReqId use.
		param.put("attributeModule", getUserSummary(request).getAttributeModuleId());
		
		json = tcPlanService.addPlan(param);
		
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 树结构，树的根节点 展开父窗口 修改 版本
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updatePlan(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = null;
		
		JSONObject param = new JSONObject();
		// pkId selects the plan to change. Unlike addPlan, this method also carries actual start
		// and end dates, type and reviewStatus.
		param.put("pkId", request.getParameter("pkId"));
		param.put("planName", Ixvavex.getUTFString(request.getParameter("planName")));
		param.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		param.put("tier", request.getParameter("tier"));
		param.put("startDate", request.getParameter("startDate"));
		param.put("endDate", request.getParameter("endDate"));
		param.put("fact_startDate", request.getParameter("fact_startDate"));
		param.put("fact_endDate", request.getParameter("fact_endDate"));
		// The client sends plan_status here, not planStatus as in addPlan. A missing value becomes
		// "", so the key is always present for the service.
		param.put("planStatus", request.getParameter("plan_status")==null? "":request.getParameter("plan_status"));
		
		param.put("type", request.getParameter("type"));
		param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("userName",  getUserSummary(request).getLoginname());
		
		param.put("mp", Ixvavex.getUTFString(request.getParameter("mp")));
		param.put("cr", Ixvavex.getUTFString(request.getParameter("cr")));
		param.put("hj", Ixvavex.getUTFString(request.getParameter("hj")));
		param.put("attributeModule", getUserSummary(request).getAttributeModuleId());
		param.put("reviewStatus", request.getParameter("reviewStatus"));
		
		json = tcPlanService.updatePlan(param);
		
		this.writeResponse(response, json.toString());
		return null;
	}
	
	
	/**
	 * 树结构，树的节点 通过右键删除版本
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deletePlan(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		

		JSONObject json = null;
		JSONObject param = new JSONObject();
		// Builds the webapp root (real path of "/") followed by "/file/". It is handed to the
		// service as path together with caseBug, the same pair deleteCycle and deleteCycleCase
		// pass.
		String path = servlet.getServletContext().getRealPath("/") + "/".concat("file/");
		param.put("id", request.getParameter("id"));
		// flag and caseBug are forwarded unchanged; what they mean is decided inside
		// tcPlanService.deletePlan.
		param.put("flag", request.getParameter("flag"));
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("userName",  getUserSummary(request).getLoginname());
		param.put("caseBug", request.getParameter("caseBug"));
		param.put("path", path);
		json = tcPlanService.deletePlan(param);
		this.writeResponse(response, json.toString());
		return null;
		
	}
	
	
	
	
	/**
	 * 树结构，树的根节点 添加迭代
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addPlanCycle(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = null;
		JSONObject param = new JSONObject();
		
		// Only name and desc go through Ixvavex.getUTFString. planId, both dates, cycleType and
		// cycleId are forwarded raw.
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		param.put("planId", request.getParameter("planId"));
		param.put("startDate", request.getParameter("startDate"));
		param.put("endDate", request.getParameter("endDate"));
		param.put("cycleType", request.getParameter("cycleType"));
		param.put("cycleId", request.getParameter("cycleId"));
		param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		param.put("userName", getUserSummary(request).getLoginname());
		param.put("projectId", getUserSummary(request).getProjectID());  
		json = tcPlanService.addPlanCycle(param);
		this.writeResponse(response, json.toString());
		return null;
		
	}
	
	/**
	 * 树结构 新增完迭代之后，发生修改
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updatePlanCycle(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = null;
		JSONObject param = new JSONObject();
		
		// id selects the cycle to change. Unlike addPlanCycle, no userName is sent on update.
		param.put("id", request.getParameter("id"));
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		param.put("startDate", request.getParameter("startDate"));
		param.put("endDate", request.getParameter("endDate"));
		param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("planId", request.getParameter("planId"));
		param.put("cycleType", request.getParameter("cycleType"));
		
		json = tcPlanService.updatePlanCycle(param);
		this.writeResponse(response, json.toString());
		
		return null;
	}
	
	
	/**
	 * 树结构，树的节点 通过右键删除迭代
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteCycle(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		

		JSONObject json = null;
		JSONObject param = new JSONObject();
		// Same attachment root construction and caseBug forwarding as deletePlan, keyed by the
		// cycle id.
		String path = servlet.getServletContext().getRealPath("/") + "/".concat("file/");
		param.put("id", request.getParameter("id"));
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("userName",  getUserSummary(request).getLoginname());
		param.put("path", path);
		param.put("caseBug",request.getParameter("caseBug"));
		json = tcPlanService.deleteCycle(param);
		this.writeResponse(response, json.toString());
		return null;
		
	}
	
	
  
	
	/**
	 * 树的结构，树的子节点 加载迭代选中的用例集合
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadCycleSetList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = null;
		JSONObject param = new JSONObject();
		
		// The cycle is scoped only by the session project; no filter text is sent, unlike
		// loadSetList.
		param.put("cycleId", request.getParameter("cycleId"));  
		param.put("projectId", getUserSummary(request).getProjectID());
		
		json = tcPlanService.loadCycleSetList(param);
		this.writeResponse(response, json.toString());
		return null;
		
	}
	

	
	/**
	 * 树结构，树的子节点展开父亲窗口 加载迭代下选中的用例集合
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadSetList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = null;
		JSONObject param = new JSONObject();
		
		param.put("cycleId", request.getParameter("cycleId"));  
		param.put("projectId", getUserSummary(request).getProjectID());
		// Adds a queryStr filter, converted with Ixvavex.getUTFString, on top of the keys
		// loadCycleSetList sends.
		param.put("queryStr", Ixvavex.getUTFString(request.getParameter("queryStr")));
		
		json = tcPlanService.loadSetList(param);
		this.writeResponse(response, json.toString());
		return null;
		
	}
	
	
	/**
	 * 树结构，树的节点通过右键 增加用例集到 迭代 中
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addSetToCycle(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		

		JSONObject json = null;
		JSONObject param = new JSONObject();
		
		param.put("cycleId", request.getParameter("cycleId"));  
		param.put("projectId", getUserSummary(request).getProjectID());
		// detail is client-built text passed after Ixvavex.getUTFString; its structure is
		// interpreted by the service.
		param.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		
		json = tcPlanService.addSetToCycle(param);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	
	/**
	 * 树结构 树的子节点 右键 删除版本下的用例集
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteSetFromCycle(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		

		JSONObject json = null;
		JSONObject param = new JSONObject();
		
		// No cycleId is sent here; detail alone identifies what is removed, and the session login
		// name goes with it.
		param.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("userName",  getUserSummary(request).getLoginname());
		
		json = tcPlanService.deleteSetFromCycle(param);
		this.writeResponse(response, json.toString());
		return null;
		
	}
	
	
	/**
	 * 版本需求跟踪 通过父亲节点 加载 与版本相关管理的需求
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getVersionReq(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		// versionReqObj must be the text of a JSON object, because JSONObject.fromObject throws on
		// other text. Keys put afterwards overwrite same-named client keys, so projectId always
		// ends up as the session project.
		String versionReqObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		JSONObject versionReq = JSONObject.fromObject(versionReqObj);
		versionReq.put("projectId", getUserSummary(request).getProjectID());
		// tier is added here only; getPlanReq sends the parsed object with just projectId.
		versionReq.put("tier", request.getParameter("tier"));
		this.writeResponse(response, versionReqService.getVersionReq(versionReq).toString());
		
		return null;
	}
	
	/**
	 * 版本需求跟踪 通过父亲节点来加载版本上 所有的功能模块
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getPlanReq(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		String versionReqObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		JSONObject versionReq = JSONObject.fromObject(versionReqObj);
		versionReq.put("projectId", getUserSummary(request).getProjectID());  
		
		this.writeResponse(response, versionReqService.getPlanReq(versionReq).toString());
		
		return null;
	}
	
	
	/**
	 * 版本需求跟踪，通过右键 关联需求到版本内容管理里面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveRelateReqVersion(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		
		JSONObject param = new JSONObject();
		String versionReqObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		
		param.put("projectId", getUserSummary(request).getProjectID());
		// The versionReqObj string is forwarded under versionReq without being parsed here, so its
		// parsing happens in the service.
		param.put("versionReq", versionReqObj);
		
		this.writeResponse(response, versionReqService.saveRelateReqVersion(param).toString());
		
		return null;
	}
	
	
	/**
	 * 产品全景   通过右键 增加需求到版本 后面的管理   产品全景评审那里面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveRelateReqVersion1(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject param = new JSONObject();
		String versionReqObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("versionReq", versionReqObj);
		// Same parameter shape as saveRelateReqVersion; only the service method called differs.
		this.writeResponse(response, versionReqService.saveRelateReqVersion1(param).toString());
		
		return null;
	}
	
	
	/**
	 * 版本需求列表 与版本关联的功能模块 然后再根据需求id 加载数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getVersionReqByReqIdAndVersionId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		String versionReqObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		 
		// Parsed, then projectId is overwritten with the session project, the same pattern as
		// getVersionReq.
		JSONObject versionReq = JSONObject.fromObject(versionReqObj);
		
		versionReq.put("projectId", getUserSummary(request).getProjectID());  
		
		this.writeResponse(response, versionReqService.getVersionReqByReqIdAndVersionId(versionReq).toString());
		
		return null;
	}
	
	/**
	 * 点击父窗口所选择的需求  与版本关联的那些需求
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getVersionReqByReqId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		String versionReqObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		
		JSONObject versionReq = JSONObject.fromObject(versionReqObj);
		
		versionReq.put("projectId", getUserSummary(request).getProjectID());  
		
		this.writeResponse(response, versionReqService.getVersionReqByReqId(versionReq).toString());
		
		return null;

	}
	
	
	/**
	 * 点击所选择的需求 与该需求没有关联的版本
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getNotRelateVersion(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		// The parameter here is reqObj, not versionReqObj as in the neighbouring methods.
		String versionReqObj = Ixvavex.getUTFString(request.getParameter("reqObj"));
		
		JSONObject versionReq = JSONObject.fromObject(versionReqObj);
		
		versionReq.put("projectId", getUserSummary(request).getProjectID());  
		
		this.writeResponse(response, versionReqService.getNotRelateVersion(versionReq).toString());
		
		return null;
	}
	
	
	/**
	 * 添加需求与版本的关联
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addVersionReq(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		// versionId arrives as its own parameter and is put after parsing, so it replaces any
		// versionId inside versionReqObj. basePath is the webapp real path plus "/".
		String versionReqStrObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		String versionId = Ixvavex.getUTFString(request.getParameter("versionId"));
		
		JSONObject versionReqObj = JSONObject.fromObject(versionReqStrObj);
		versionReqObj.put("projectId", getUserSummary(request).getProjectID());
		versionReqObj.put("basePath", request.getServletContext().getRealPath("/") + "/");
		versionReqObj.put("versionId", versionId);
		
		
		this.writeResponse(response, versionReqService.addVersionReq(versionReqObj).toString());
		
		return null;
	}
	
	public ActionForward addPlanReq(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		String versionReqStrObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		String versionId = Ixvavex.getUTFString(request.getParameter("versionId"));
		
		JSONObject versionReqObj = JSONObject.fromObject(versionReqStrObj);
		versionReqObj.put("projectId", getUserSummary(request).getProjectID());
		versionReqObj.put("basePath", request.getServletContext().getRealPath("/") + "/");
		versionReqObj.put("versionId", versionId);
		// The only difference from addVersionReq: the session's isReview value goes along under
		// review.
		versionReqObj.put("review", getUserSummary(request).getIsReview());
		
		this.writeResponse(response, versionReqService.addPlanReq(versionReqObj).toString());
		
		return null;
	}
	
	
	
	/**
	 * 取消需求与版本的关联
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward delVersionReq(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		String versionReqStrObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		
		JSONObject versionReqObj = JSONObject.fromObject(versionReqStrObj);
		// The session projectId and userName, and then the request's versionId, tier and rqIds,
		// overwrite same-named keys from the parsed object. rqIds stays raw text.
		versionReqObj.put("projectId", getUserSummary(request).getProjectID());  
		versionReqObj.put("userName", getUserSummary(request).getLoginname());
		versionReqObj.put("versionId", request.getParameter("versionId"));
		versionReqObj.put("tier", request.getParameter("tier"));
		versionReqObj.put("rqIds", request.getParameter("rqIds"));
		this.writeResponse(response, versionReqService.delVersionReq(versionReqObj).toString());
		
		return null;
		
	}
	
	
	
	
	/**
	 * 产品全景右键取消关联
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward delPlanReq(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		
		JSONObject param = new JSONObject();
		
		String versionReqStrObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));
		
		param.put("projectId", getUserSummary(request).getProjectID());
		// Unlike delVersionReq, the versionReqObj text is not parsed: it is stored under id, and
		// the versionReqId parameter is renamed to rqIds.
		param.put("id", versionReqStrObj);
		param.put("rqIds", request.getParameter("versionReqId"));
		param.put("versionId", request.getParameter("versionId"));
		
		this.writeResponse(response, versionReqService.delPlanReq(param).toString());
		
		return null;
		
	}
	
	
	
	/**
	 * 获取runId
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getRunId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		// paramObj must be the text of a JSON object. The session project is stored as
		// runProjectId, not projectId.
		JSONObject param = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("paramObj")));
		param.put("runProjectId", getUserSummary(request).getProjectID());
		
		this.writeResponse(response, tcPlanService.getRunId(param).toString());
		
		return null;
		
	}
	
	
	/**
	 * 通过迭代id 获取对应的执行信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getRunLogInfoByCycleId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject param = new JSONObject();
		// cycleId is forwarded raw, and the session project scopes the lookup.
		param.put("cycleId", request.getParameter("cycleId"));
		param.put("projectId", getUserSummary(request).getProjectID());
		this.writeResponse(response, tcPlanService.getRunLogInfoByCycleId(param).toString());
		return null;
	}
	
	/**
	 * 获取用例状态
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getCaseState(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject param = new JSONObject();
		// Only the session project is sent; no cycle or plan filter is passed.
		param.put("projectId", getUserSummary(request).getProjectID());
		this.writeResponse(response, tcPlanService.getCaseState(param).toString());
		return null;
	}
	
	
	/**
	 * 加载更新人和执行人
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadUserInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		// cycleId narrows the users loaded, and the project comes from the session.
		param.put("cycleId", request.getParameter("cycleId")); 
		this.writeResponse(response, tcPlanService.loadUserInfo(param).toString());
		return null;
	}

	/**
	 * 加载项目版本属性
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryPlanAttribute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		// The attribute module id is sent under attributeModuleId here but under attributeModule
		// in addPlan, updatePlan and getAttributeValueByReqId. Each key must match what the
		// service method reads.
		params.put("attributeModuleId", getUserSummary(request).getAttributeModuleId());
		json = tcPlanService.queryPlanAttribute(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 获取版本的内部属性
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getAttributeValueByReqId(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception{
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// reqId is forwarded raw alongside the session project and attribute module.
		param.put("reqId", req.getParameter("reqId"));
		param.put("projectId", getUserSummary(req).getProjectID());
		param.put("attributeModule", getUserSummary(req).getAttributeModuleId());
		json = tcPlanService.getAttributeValueByReqId(param);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 计算用例数量和需求数量
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward countPlanCaseAndReq(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject param = new JSONObject();
		// tier alone selects what is counted, scoped to the session project.
		param.put("tier",  request.getParameter("tier"));
		param.put("projectId", getUserSummary(request).getProjectID());  
		this.writeResponse(response, tcPlanService.countPlanCaseAndReq(param).toString());
		return null;
		
	}
	
	
	/**
	 * 查询周期的用例数量和需求数量  
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward countCycleCaseAndReq(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject param = new JSONObject();
		// planId is forwarded raw; loadData below sends the same two keys to a different service
		// method.
		param.put("planId",  request.getParameter("planId"));
		param.put("projectId", getUserSummary(request).getProjectID());
		this.writeResponse(response, tcPlanService.countCycleCaseAndReq(param).toString());
		return null;
	}
	
	
	/**
	 * 加载周期柱状图数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject param = new JSONObject();
		// Same planId and projectId keys as countCycleCaseAndReq.
		param.put("planId",  request.getParameter("planId"));
		param.put("projectId", getUserSummary(request).getProjectID());
		this.writeResponse(response, tcPlanService.loadData(param).toString());
		return null;
		
	}
	
	/**
	 * 加载统计数据 (带工作流id, tag为1时按时间段过滤)
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadDataNew(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject param = new JSONObject();
		param.put("planId",  request.getParameter("planId"));
		//iterationid  根据类型的不同 可能是版本 id  迭代id 或者是 迭代下的用例集合的id
		param.put("id", request.getParameter("id"));
		param.put("type", request.getParameter("type"));
		param.put("tier", request.getParameter("tier"));
		// The workflow id comes from the session, not the request.
		param.put("workflowId", getUserSummary(request).getWorkflowId());
		param.put("projectId", getUserSummary(request).getProjectID());
		
		param.put("tag", request.getParameter("tag"));
		// getInt needs tag to be numeric. "1" becomes 1 and adds startTime and endTime; any other
		// number skips the time window. A missing or non-numeric tag makes getInt throw before the
		// service is called.
		if(param.getInt("tag")==1){
			
			param.put("startTime", request.getParameter("startTime"));
			param.put("endTime",   request.getParameter("endTime"));
		}
		
		
		this.writeResponse(response, tcPlanService.loadDataNew(param).toString());
		return null;
		
	}
	
	
	
	/**
	 * 统计版本内功能模块的分析
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadDataVersion(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject param = new JSONObject();
		// versionId and tier are forwarded raw with the session project.
		param.put("versionId",  request.getParameter("versionId"));
		param.put("tier",       request.getParameter("tier"));
		param.put("projectId", getUserSummary(request).getProjectID());
		this.writeResponse(response, tcPlanService.loadDataVersion(param).toString());
		return null;
		
	}
	
	public ActionForward loadDataVersionNew(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject param = new JSONObject();
		// Takes the same versionId, tier and projectId keys as loadDataVersion.
		param.put("versionId",  request.getParameter("versionId"));
		param.put("tier",       request.getParameter("tier"));
		param.put("projectId", getUserSummary(request).getProjectID());
		
		int[] a = {1,2,3};
		String[] categories =  {"确认 ", "取消 ", "关闭 "};
		
		JSONArray arr = new JSONArray();
		JSONObject j = new JSONObject();
		j.put("name", "mokuai1");
		j.put("data", a);
		arr.add(j);
		
		param.put("series", arr);
		param.put("categories", categories);
		this.writeResponse(response, tcPlanService.loadDataVersionNew(param).toString());
		return null;
		
	}
	
	
	
	/**
	 * 通过tier id 去查询版本或者是迭代 或者是评审阶段对应的用例 bug 集合
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward qureyBugByVersion(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject param = new JSONObject();
		param.put("tier",       request.getParameter("tier")); 
		param.put("id",  request.getParameter("id"));
		param.put("type",  request.getParameter("type"));
		
		param.put("projectId", getUserSummary(request).getProjectID());
		// pageIndex and pageCount are forwarded as raw strings with no default when absent.
		param.put("pageIndex", request.getParameter("pageIndex"));
		param.put("pageCount", request.getParameter("pageCount"));
		
		this.writeResponse(response, tcPlanService.qureyBugByVersion(param).toString());
		return null;
		
	}
	
	
	/**
	 * 重新关联bug 到所选中的迭代或者版本上面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateCycleIdByBugId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject param = new JSONObject();
		param.put("id",   request.getParameter("id"));
		// bugIds must be JSON array text such as [3,7], because JSONArray.fromObject parses it
		// here and malformed text fails before the service call. id names the target cycle or
		// version.
		param.put("bugIds", JSONArray.fromObject(request.getParameter("bugIds")));
		 
		param.put("projectId", getUserSummary(request).getProjectID());
		this.writeResponse(response, tcPlanService.updateCycleIdByBugId(param).toString());
		return null;
		
	}
	
	/**
	 * 添加用例到迭代
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addCycleCase(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		params.put("projectId", getUserSummary(req).getProjectID());
		 // caseClazz, cycleId and review are forwarded raw; only the project comes from the
		 // session.
		 params.put("caseClazz", req.getParameter("caseClazz"));
		
		params.put("cycleId", req.getParameter("cycleId"));
		 params.put("review", req.getParameter("review"));
		 
		json = tcPlanService.addCycleCase(params);
		
		this.writeResponse(response, json.toString());
		return null;
		
	}
	
	
	public ActionForward getCaseNewInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		// Same attachment root as deletePlan, passed as path. reviewOnline is forwarded raw.
		String path = servlet.getServletContext().getRealPath("/") + "/".concat("file/");
		params.put("projectId", getUserSummary(request).getProjectID());
		 
		params.put("caseIds", request.getParameter("caseIds"));//用逗号分隔开
		params.put("cycleId", request.getParameter("cycleId"));
		params.put("reviewOnline", request.getParameter("reviewOnline"));
		params.put("path", path);
		
		json = tcPlanService.getCaseNewInfo(params);
		
		this.writeResponse(response, json.toString());
		return null;
		
	}
	//加载用户正在执行的版本集合(按userName)
	public ActionForward loadCycleByCase(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		params.put("projectId", getUserSummary(req).getProjectID());
		// userName comes from the request, not the session, so the lookup follows whichever user
		// the caller names.
		params.put("userName", req.getParameter("userName"));
		json = tcPlanService.loadCycleByCase(params);
		
		this.writeResponse(response, json.toString());
		return null;
		
	}
	
	
	//加载用例的目录树 过程
	/**
	 * 1.加载模块或者是目录树
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadCaseDirectory(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("cycleId", req.getParameter("cycleId"));
		// tag is fixed at 0 here and in loadCaseDataNew, but at 1 in loadCaseDataAll; the value is
		// the only thing that distinguishes those calls' tag.
		params.put("tag", 0);
		params.put("condition", req.getParameter("condition"));
		params.put("moduleId", getUserSummary(req).getAttributeModuleId());
		//当前用户的登录名
		params.put("userId", getUserSummary(req).getLoginname());
		json = tcPlanService.loadCaseDirectory(params);
		
		this.writeResponse(response, json.toString());
		return null;
		
	}
	
	/**
	 * 2.加载模块或者是目录树里面包含用例个数(通过子节点的id去加载) 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadCaseChildren(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("cycleId", req.getParameter("cycleId"));
		// tier comes from the request. Unlike loadCaseDirectory, no tag or userId is sent.
		params.put("tier", req.getParameter("tier"));
		params.put("condition", req.getParameter("condition"));
		params.put("moduleId", getUserSummary(req).getAttributeModuleId());
		
		json = tcPlanService.loadCaseChildren(params);
		
		this.writeResponse(response, json.toString());
		return null;
		
	}
	
	/**
	 * 3.加载选中迭代或者是版本下可选的用例 里面的数据
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadCaseDataNew(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("cycleId", req.getParameter("cycleId"));
		// Sends the same fixed tag 0 as loadCaseDirectory but without moduleId or userId.
		params.put("tag", 0);
		params.put("condition", req.getParameter("condition"));
		
		json = tcPlanService.loadCaseDataNew(params);
		
		this.writeResponse(response, json.toString());
		return null;
		
	}
	
	
	/**
	 * 4.加载与选择的 需求 版本 关联的用例 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadCaseDataAll(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		params.put("projectId", getUserSummary(req).getProjectID());
		// Fixed tag 1, plus pageIndex and pageCount for paging, forwarded raw.
		params.put("tag", 1);
		
		params.put("pageIndex", req.getParameter("pageIndex"));
		params.put("pageCount", req.getParameter("pageCount"));
		params.put("cycleId", req.getParameter("cycleId"));
		params.put("condition", req.getParameter("condition"));
		json = tcPlanService.loadCaseDataAll(params);
		
		this.writeResponse(response, json.toString());
		return null;
		
	}
	
	
	
	/**
	 * 5.根据用户名加载用户编写的关键字 id 和 名称
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadUserCaseData(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		params.put("projectId", getUserSummary(req).getProjectID());
		//按请求中的用户名加载关键字
		params.put("userName", req.getParameter("userName"));
		json = tcPlanService.loadUserCaseData(params);
		
		this.writeResponse(response, json.toString());
		return null;
		
	}
	
	public ActionForward deleteCycleCase(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		// Same attachment root and caseBug as deletePlan. detail is passed without
		// Ixvavex.getUTFString, unlike deleteSetFromCycle.
		String path = servlet.getServletContext().getRealPath("/") + "/".concat("file/");
		
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("cycleId", req.getParameter("cycleId"));
		params.put("detail", req.getParameter("detail"));
		params.put("caseBug", req.getParameter("caseBug"));
		params.put("path", path);
		json = tcPlanService.deleteCycleCase(params);
		
		this.writeResponse(response, json.toString());
		return null;
		
	}
	
	
	/**
	 * 分配负责人
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward assignTarget(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("cycleId", req.getParameter("cycleId"));
		params.put("detail", req.getParameter("detail"));
		// userName comes from the request rather than the session login, and actionTime is a raw
		// string.
		params.put("userName", req.getParameter("userName"));
		params.put("actionTime", req.getParameter("actionTime"));
		
		json = tcPlanService.assignTarget(params);
		
		this.writeResponse(response, json.toString());
		return null;
		
	}
		
	/**
	 * 导出评审报告信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward outVersionReport(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		
		JSONObject param = new JSONObject();
		//获得项目工程的路径
		String path = request.getSession().getServletContext().getRealPath("");
		
		//从前台页面上接参数
		param.put("tier",      request.getParameter("tier"));
		param.put("projectId",  getUserSummary(request).getProjectID());
		InputStream is = null;
		ServletOutputStream out = null;
		//fileName在外面声明
		String fileName = null;
		String timeFolder = null;//也在外面声明
		try{
			
			// Both makeDir calls use the unmodified root before path is rebound to
			// root/file/tmpFile. The service receives that tmpFile directory and reports the
			// timeFolder and fileName it produced.
			FileMake.makeDir(path,"file");
			FileMake.makeDir(path,"file/tmpFile");
			path = path.concat("/").concat("file/tmpFile");
			
			param.put("path", path);
			
			JSONObject json = tcPlanService.outVersionReport(param);
			
			// The file is read only when flag is true. Otherwise fileName stays null, which also
			// keeps the finally block from deleting anything.
			if(json.getBoolean("flag")){
				timeFolder = json.getString("timeFolder");
				fileName = json.getString("fileName");
				
				// Example: root /app, timeFolder t1, fileName r.xls gives
				// /app/file/tmpFile/t1/r.xls.
				File file = new File(path.concat("/").concat(timeFolder).concat("/").concat(fileName));
				System.out.println("文件路径" + fileName);
				if(file.exists()){
					// The download name comes from the client's fileName parameter, not the
					// service's file name. downResponse runs before the output stream is obtained
					// and written.
					downResponse(response,Ixvavex.getUTFString(request.getParameter("fileName")));
					byte[] byteArray = null;
					is = new FileInputStream(file);
					// 一次性只读取数据的大小到is中
					int lenth = is.available();
					// 构造定长数组为is可读大小
					byteArray = new byte[lenth];
					// 在这里一次性读入并输出
					is.read(byteArray);
	
					out = response.getOutputStream();
					out.write(byteArray);
					// 刷新
					out.flush();
				} 
			}
		
			
		} catch (Exception e) {
			// The error is logged and rethrown, so the caller still sees the failure; the finally
			// block runs regardless.
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			//在这里面删除 相关的数据
			log.debug("..............filedelte");
			// Closing the input first releases the file handle before the file is deleted below.
			if (is != null) {
				is.close();
			}
			if (out != null) {
				out.close();
			}
			// Deletes the file and then its timeFolder. File.delete removes a directory only when
			// it is empty, so any other file left there keeps the folder in place.
			if(fileName != null){
				//删除文件和文件夹
				File f = new File(path.concat("/").concat(timeFolder)
						.concat("/").concat(fileName));
				if (f.exists()) {
					f.delete();
				}
				f = new File(path.concat("/").concat(timeFolder));
				if (f.exists()) {
					f.delete();
				}
			}
		}

		return null;
	}
	
	/**
	 * 查询版本进度信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryPlanProcessInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		
		JSONObject param = new JSONObject();
		
		//从前台页面上接参数
		param.put("id",      request.getParameter("planId"));
		param.put("type",request.getParameter("type"));//类型
		param.put("projectId",  getUserSummary(request).getProjectID());
		
		this.writeResponse(response, tcPlanService.queryPlanProcessInfo(param).toString());
		
		return null;
	}
	
	
	/**
	 * 根据传递来的 tier 和 version id 等参数 后台处理 生成excel  然后传给java 流 到界面 同时预览到了客户端
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	
	public ActionForward createReport(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		
		
		JSONObject param = new JSONObject();
		
		//从前台页面上接参数
		
		param.put("tier",      request.getParameter("tier"));
		param.put("id", request.getParameter("id"));
		param.put("type", request.getParameter("type"));
		
		param.put("projectId",  getUserSummary(request).getProjectID());
		
		param.put("pageIndex", request.getParameter("pageIndex"));
		param.put("pageCount", request.getParameter("pageCount"));
		InputStream is = null;
		ServletOutputStream out = null;
		//fileName在外面声明
		String fileName = null;
		// This initial value is always replaced before use: timeFolder is read only when fileName
		// is set, which happens after the service's timeFolder is assigned.
		String timeFolder = StringUtil.getTime().toString();//也在外面声明
		//获得项目工程的路径
		String path = request.getSession().getServletContext().getRealPath("");
		try{
			
			FileMake.makeDir(path,"file");
			FileMake.makeDir(path,"file/tmpFile");
			path = path.concat("/").concat("file/tmpFile");
			
			param.put("path", path);
			
			JSONObject json = tcPlanService.createReport(param);
				
			// There is no flag check here, unlike outVersionReport. The result must carry
			// timeFolder and fileName, otherwise getString throws and the catch block rethrows.
			timeFolder = json.getString("timeFolder");
				
			fileName = json.getString("fileName");
				
			File file = new File(path.concat("/").concat(timeFolder).concat("/").concat(fileName));
			System.out.println(file);
			System.out.println("文件路径" + fileName);
			// When the reported file does not exist, nothing is written and the response stays
			// empty.
			if(file.exists()){
				System.out.println("开始下载文件----");
				downResponse(response,Ixvavex.getUTFString(request.getParameter("fileName")));
				byte[] byteArray = null;
				is = new FileInputStream(file);
				// 一次性只读取数据的大小到is中
				int lenth = is.available();
				// 构造定长数组为is可读大小
				byteArray = new byte[lenth];
				// 在这里一次性读入并输出
				is.read(byteArray);
		
				out = response.getOutputStream();
				out.write(byteArray);
				// 刷新
				out.flush();
			} 
		
			
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			System.out.println("出现异常-------------");
			e.printStackTrace();
			throw e;
		} finally {
			//在这里面删除 相关的数据
			log.debug("..............filedelte");
			if (is != null) {
				is.close();
			}
			if (out != null) {
				out.close();
			}
			// Same cleanup as outVersionReport: the file first, then its timeFolder if that is now
			// empty.
			if(fileName != null){
				//删除文件和文件夹
				File f = new File(path.concat("/").concat(timeFolder)
						.concat("/").concat(fileName));
				if (f.exists()) {
					f.delete();
				}
				f = new File(path.concat("/").concat(timeFolder));
				if (f.exists()) {
					f.delete();
				}
			}
		}

		return null;
	}

	
	
	
	/**
	 * 加载显示图表信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getChartData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject params = new JSONObject();
		// dateStr and the time window are forwarded as raw strings together with planId.
		params.put("dateStr", request.getParameter("dateStr"));
		params.put("startTime", request.getParameter("startTime"));
		params.put("endTime", request.getParameter("endTime"));
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("planId", request.getParameter("planId"));
		JSONObject json = tcPlanService.getChartData(params);
		this.writeResponse(response, json.toString());
		return null;
		
	}
	
	
	
	/**
	 * 加载子节点 阶段的甘特图信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getCycleGantt(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		
		param.put("planId",  request.getParameter("planId"));
		
		param.put("startTime", request.getParameter("startTime"));
		param.put("endTime", request.getParameter("endTime"));
		
		
		// json-lib serializes each TaskDto bean into the array stored under planCycle.
		List<TaskDto> list = tcPlanService.getCycleGantt(param);
		json.put("planCycle", list);
		this.writeResponse(response, json.toString());
		
		return null;
	}
	
	/**
	 * 通过项目id 和 item id 加载项目的历史信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadItemHistory(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		JSONObject param = new JSONObject();
		
		// The itemId parameter becomes reqId, and the requirement service, not the plan service,
		// answers.
		param.put("reqId",   request.getParameter("itemId"));
		param.put("projectId", getUserSummary(request).getProjectID());
		
		JSONObject resultObj = tcRequirementService.loadReqReviewDetail(param);
		this.writeResponse(response, resultObj.toString());
		return null;
	
	}
	
	/**
	 * 加载用例树
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadCaseTree(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		// The session summary is fetched once and reused for project, login name and isReview.
		UserSummary summary = getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getLoginname());
		params.put("isReview", summary.getIsReview());
		params.put("parentId", request.getParameter("parentId"));
		params.put("queryStr", Ixvavex.getUTFString(request.getParameter("queryStr")));
		//迭代的id
		params.put("cycleId", request.getParameter("cycleId"));
		
		json.put("returnInfo", tcPlanService.loadCaseTree(params));
		this.writeResponse(response, json.toString());
		
		return null;
	}
	
	
	public ActionForward outCycleCaseToExcel(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = new JSONObject();
		JSONObject resultObj = new JSONObject();
		// cycleId must be numeric; parseInt throws on a missing or non-numeric value before the
		// service runs.
		Integer cycleId = Integer.parseInt(request.getParameter("cycleId"));
		// getContextPath is given "/" and its result is sent to the service as path, together with
		// the client's fileName.
		String path = getContextPath(request, "/");
		String fileName = request.getParameter("fileName");
		
		json.put("cycleId", cycleId);
		json.put("path", path);
		json.put("fileName", fileName);
		
		resultObj = tcPlanService.outCycleCaseToExcel(json);
		
		// Joins the directory the service returns with the client's fileName, throwing if the name
		// is null or resolves outside that directory.
		String realFilePath = resolveInBaseDir(resultObj.getString("path"), fileName).getPath();
		 byte[] byteArray = null;
		 response.setContentType("application/x-msdownload");
         // The name is URL-encoded as UTF-8 so that non-ASCII names survive in
         // Content-Disposition; URLEncoder turns spaces into +.
         String tmpFileName = Ixvavex.getUTFString(fileName);
         // 解决文件名为中文名的导出问题
         String filename = URLEncoder.encode(tmpFileName, "UTF-8");
         response.setHeader("Content-Disposition", "attachment;filename=" + filename);
         
         File file = new File(realFilePath);
         // The whole file is read into memory, the input is closed and the file is deleted before
         // any byte is written to the client.
         InputStream is = new FileInputStream(new File(realFilePath));
         // 一次性只读取数据的大小到is中
         int lenth = is.available();
         // 构造定长数组为is可读大小
         byteArray = new byte[lenth];
         // 在这里一次性读入并输出
         is.read(byteArray);
         is.close();
         file.delete();
         ServletOutputStream out = response.getOutputStream();
         out.write(byteArray);
         // 刷新,关闭
         out.flush();
         out.close();
		
		return null;
	}
	

	
	public ActionForward getDataGridColumn(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		
		UserSummary summary = getUserSummary(request);
		param.put("projectId", summary.getProjectID());
		param.put("cycleId",   request.getParameter("cycleId"));
		
		json.put("defaultFieldArr", tcPlanService.getDataGridColumn(param));
		// flag is always set to true next to the column list.
		json.put("flag", true);
		this.writeResponse(response, json.toString());
		
		return null;
	}
	
	/**
	 * Both paths are made canonical, so ".." segments are resolved before comparing. baseDir must
	 * end with a separator because name is concatenated directly. Example: "/tmp/out/" plus
	 * "a.xls" is accepted, while "../x" resolves to /tmp/x and is rejected. A null name, or one
	 * resolving to the base itself, is also rejected. Path.startsWith compares whole name
	 * elements, so /tmp/outx is not under /tmp/out.
	 */
	private static File resolveInBaseDir(String baseDir, String name) throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		File file = new File(baseDir.concat(name == null ? "" : name)).getCanonicalFile();
		if (name == null || file.equals(base) || !file.toPath().startsWith(base.toPath())) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}


	/**
	 * 检查bug所在版本
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward checkBugFixedInVersion(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String name = request.getParameter("name");
		// name is forwarded raw, and the project id is converted with toString for the service.
		JSONObject json = tcPlanService.checkBugFixedInVersion(name,getUserSummary(request).getProjectID().toString());
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 输出测试周报word
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 *            下载文件
	 */
	public ActionForward outCycleReportWord(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		// 测试周期Id
		param.put("cycleId", request.getParameter("cycleId"));
		// 项目id
		param.put("projectId",getUserSummary(request).getProjectID());
		// 项目名称
		param.put("projectName",getUserSummary(request).getProjectName());

		// 模板路径
		String path = request.getSession(false).getServletContext().getRealPath("/") + "/";
		// Template path: webapp root, then file, testplan and CycleReportTemplate.docx.
		// getSession(false) returns null rather than creating a session, so this needs an existing
		// session.
		String modulePath = new StringBuilder(String.valueOf(path)).append("file").append(File.separator).append("testplan").append(File.separator).append("CycleReportTemplate.docx").toString();
		try {
			byte[] bytes = null;
			File tmpfile = new File(modulePath);
			if (tmpfile.exists()) {
				InputStream file = null;
				try {
					file = new FileInputStream(tmpfile);
					// The buffer is sized from available() and filled with a single read call.
					bytes = new byte[file.available()];
					file.read(bytes, 0, bytes.length);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (file != null) {
						try {
							file.close();
						} catch (IOException e) {
							log.error(e.getMessage());
						}
					}
				}
				OutputStream outs = null;
				try {
					outs = response.getOutputStream();
					// The fixed Chinese file name is URL-encoded as UTF-8 for Content-Disposition;
					// when the template is absent, this branch is skipped and nothing is sent.
					String filename = URLEncoder.encode("自动化测试报告.docx", "UTF-8");
					response.setHeader("Content-Disposition", new StringBuilder("attachment;filename=").append(filename).toString());
					response.setContentType("application/octet-stream;charset=UTF-8");
					outs.write(bytes);
					outs.flush();
				} finally {
					if (outs != null) {
						outs.close();
					}
				}
			}
		} catch (Exception ex) {
			// Any exception is printed and swallowed, and the method returns null either way.
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 输出运行日志的测试报告
	 * 请求参数type：0表示查看，其他表示下载
	 */
	public ActionForward outRunLogReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		// 运行日志的runName
		param.put("RUNNAME", request.getParameter("RUNNAME"));
		param.put("title",request.getParameter("title"));
		// Only a null projectId falls back to the session project; an empty string is forwarded as
		// is, unlike loadPlan.
		if(request.getParameter("projectId")!=null){
			param.put("projectId", request.getParameter("projectId"));
		}else{
			param.put("projectId", getUserSummary(request).getProjectID());
		}
		// 项目名称
		param.put("projectName", getUserSummary(request).getProjectName());


		// 模板路径
		String path = request.getSession(false).getServletContext().getRealPath("/") + "/";
		String modulePath = new StringBuilder(String.valueOf(path)).append("file").append(File.separator).append("report").toString();
		String runLogPath = new StringBuilder(String.valueOf(path)).append("file").append(File.separator).append("runLog").toString();
		// destPath is runLog/RUNNAME. Example: RUNNAME run7 gives .../file/runLog/run7, which is
		// accepted. ../report resolves to .../file/report and is refused, and an empty RUNNAME
		// resolves to runLog itself and is also refused. A refused request returns null without
		// writing a response.
		String destPath = new StringBuilder(runLogPath).append(File.separator).append(param.getString("RUNNAME")).toString();
		if (!isInsideFolder(new File(runLogPath), new File(destPath))) {
			return null;
		}
		String type = request.getParameter("type");
		try {

			File tmpFile = new File(new StringBuilder(destPath).append(File.separator).append("report").toString());
			// The report template folder is copied only when destPath/report is absent, so later
			// calls for the same run reuse the existing copy.
			if(!tmpFile.exists()){
				FileUtil.copyFolder(modulePath, destPath);
			}
			// 文件路径
			param.put("path",new StringBuilder(destPath).append(File.separator).append("report").append(File.separator).append("page").append(File.separator).append("data").toString());
			JSONObject returnJson = tcPlanService.outRunLogReport(param);
			// type "0" returns the service JSON with flag forced to true. Any other value, null
			// included, takes the download branch.
			if("0".equals(type)){
				returnJson.put("flag", true);
				writeResponse(response, returnJson.toString());
			}else{
				// compressDir runs before the flag check. The bytes are then read from
				// destPath/report.zip, which the finally block deletes right after reading, even
				// when reading failed.
				FileUtil.compressDir(destPath);
				if (returnJson.getBoolean("flag")) {
					byte[] bytes = null;
					File tmpfile = new File(new StringBuilder(destPath).append("/report.zip").toString());
					if (tmpfile.exists()) {
						InputStream file = null;
						try {
							file = new FileInputStream(tmpfile);
							bytes = new byte[file.available()];
							file.read(bytes, 0, bytes.length);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (file != null) {
								try {
									file.close();
								} catch (IOException e) {
									log.error(e.getMessage());
								}
							}
							tmpfile.delete();
						}
						OutputStream outs = null;
						try {
							outs = response.getOutputStream();
							String filename = URLEncoder.encode("自动化测试报告.zip", "UTF-8");
							response.setHeader("Content-Disposition", new StringBuilder("attachment;filename=").append(filename).toString());
							response.setContentType("application/octet-stream;charset=UTF-8");
							outs.write(bytes);
							outs.flush();
						} finally {
							if (outs != null) {
								outs.close();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Compares canonical strings against basePath plus a separator, so the target must be a proper
	 * descendant. Example: base /w/runLog with target /w/runLog2 fails, because "/w/runLog2" does
	 * not start with "/w/runLog/", and the base itself fails too.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * 输出于测试周期的自动化测试对比报告
	 */
	public ActionForward outCompareReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		JSONObject param = new JSONObject();
		// An absent projectIds or "-1" means the session project with source 0; any other value is
		// forwarded with source 1. Example: projectIds=3,5 gives source 1.
		if(request.getParameter("projectIds")!=null&&!request.getParameter("projectIds").equals("-1")){
			// 项目id
			param.put("projectIds", request.getParameter("projectIds"));
			param.put("source", 1);
		}else{
			// 项目id
			param.put("projectIds", getUserSummary(request).getProjectID());
			param.put("source", 0);
		}
		// 查询出来的开始时间
		if(request.getParameter("startTime")!=null){
			param.put("startTime", request.getParameter("startTime"));
		}
		if(request.getParameter("endTime")!=null){
			param.put("endTime", request.getParameter("endTime"));
		}else{
			String endTime = DateTime.now().toDateStr();
			param.put("endTime",endTime);
		}

		// The service call sits outside the try, so its exceptions propagate; only an IOException
		// from writeResponse is caught and printed.
		JSONObject returnJson = tcPlanService.outCompareReport(param);// 生成报告
		try {
			// flag is forced to true whatever the service put there.
			returnJson.put("flag", true);
			writeResponse(response, returnJson.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 输出版本查询当前版本全部自动化用例统计
	 */
	public ActionForward outCurrentCaseCount(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		JSONObject param = new JSONObject();
		// Same projectIds and source rule as outCompareReport.
		if(request.getParameter("projectIds")!=null&&!request.getParameter("projectIds").equals("-1")){
			// 项目id
			param.put("projectIds", request.getParameter("projectIds"));
			param.put("source", 1);
		}else{
			// 项目id
			param.put("projectIds", getUserSummary(request).getProjectID());
			param.put("source", 0);
		}
		// 查询出来的开始时间
		param.put("startTime", request.getParameter("startTime"));
		JSONObject returnJson = tcPlanService.outCurrentCaseReport(param);// 生成报告
		try {
			returnJson.put("flag", true);
			writeResponse(response, returnJson.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
