/*
 * Struts action handlers serving a test-set tree of groups and cases, along with their data
 * tables, dependencies and input/output arguments. Most handlers copy request parameters into a
 * JSONObject, together with the session user's project id, user name or project name. They pass it
 * to one TestSetService method, or to TcSetRunService for the cycle check, and write the resulting
 * JSON to the response. Some send the service's JSONObject as it is, while others wrap the result
 * under "returnInfo". Every handler returns a null forward. Apart from the two service references,
 * no state is kept between calls.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.TcSetRunService;
import com.lormeria.cbod.flex.service.inter.TestSetService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcSetAction extends BaseAction {
 /**
  * Both service references are fetched through ServiceFactory.getInstance() when the action is
  * constructed, and every request this instance handles reuses them.
  */
 private TestSetService testSetService = ServiceFactory.getInstance().getTestSetService();
 /**
  * This field holds the TcSetRunService, whatever its name suggests, and checkCycleRelateSet is
  * the only handler that uses it.
  */
 private TcSetRunService tcPlanService = ServiceFactory.getInstance().getTcSetRunService();
 
 /**
  * 加载Tree
  * @param mapping
  * @param form
  * @param request
  * @param response
  * @return
  * @throws Exception
  */
 public ActionForward loadSetTree(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
	 // Unlike most handlers here, this reply always carries flag=true and puts the tree under
	 // returnInfo; an exception from the service is thrown out of the method rather than turned
	 // into a false flag.
	 JSONObject json = new JSONObject();
	 JSONObject params =new JSONObject();
	 params.put("projectId", this.getUserSummary(request).getProjectID());
	 params.put("userName", this.getUserSummary(request).getUserName());
	 // parentId and queryStr are passed through unchanged and are null when the request omits
	 // them; queryStr reaches the service under the key qstr.
	 params.put("parentId", request.getParameter("parentId"));
	 params.put("qstr",request.getParameter("queryStr"));
	 json.put("flag", true);
	 json.put("returnInfo",testSetService.loadSetTree(params));
	 writeResponse(response,json.toString());
	 return null;
 }
 
 /**
  * 加载用例列表
  * @param mapping
  * @param form
  * @param request
  * @param response
  * @return
  * @throws Exception
  */
 public ActionForward loadSetByGroup(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response)
 	throws Exception{
	 JSONObject json = new JSONObject();
	 JSONObject params = new JSONObject();
	 params.put("projectId", this.getUserSummary(request).getProjectID());
   params.put("parentId",request.getParameter("parentId"));
   // Only groupName goes through Ixvavex.getUTFString; parentId is forwarded raw.
   params.put("groupName", Ixvavex.getUTFString(request.getParameter("groupName")));
   // The service's JSONObject replaces the empty one created above, so the reply is exactly what
   // the service returns.
   json=testSetService.loadSetByGroup(params);
	 writeResponse(response,json.toString());
	 return null;
 }
 
 /**
  * 加载用例列表如未指定projectId则使用当前记录中的projectId
  * @param mapping
  * @param form
  * @param request
  * @param response
  * @return
  * @throws Exception
  */
 public ActionForward loadSetByParentId(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response)
 	throws Exception{
	 JSONObject json = new JSONObject();
	 JSONObject params = new JSONObject();
	 String pro=request.getParameter("projectId");
	 // A missing or empty projectId parameter falls back to the session project: "projectId=" uses
	 // the current project, while "projectId=42" queries project 42.
	 if(pro == null||"".equals(pro)){
		 params.put("projectId", this.getUserSummary(request).getProjectID());
	 }else{
		 params.put("projectId",pro);
	 }
   params.put("parentId",request.getParameter("parentId"));
   params.put("qstr",request.getParameter("queryStr"));
	 json=this.testSetService.loadSetByParentId(params);
	 writeResponse(response,json.toString());
	 return null;
 }

 /**
  * 查询数据表是否有依赖关系
  * @param mapping
  * @param form
  * @param req
  * @param response
  * @return
  * @throws Exception
  */
 public ActionForward queryTestSetDepend(ActionMapping mapping,ActionForm form,
		 HttpServletRequest req,HttpServletResponse response)throws Exception{
		 JSONObject json = new JSONObject();
		 JSONObject params = new JSONObject();
		 params.put("projectId", this.getUserSummary(req).getProjectID());
		 // The table name is taken raw from the request, and the reply is whatever dependency JSON
		 // the service builds.
		 params.put("tableName", req.getParameter("tableName"));
		 json = testSetService.queryDepend(params);
		 writeResponse(response,json.toString());
	 return null;
	 
 }
 
 /**
  * 这个接口是用来添加库存的
  * @param mapping
  * @param form
  * @param req
  * @param response
  * @return
  * @throws Exception
  */
 public ActionForward addDependCase(ActionMapping mapping,ActionForm form,
		 HttpServletRequest req,HttpServletResponse response)throws Exception {
	 JSONObject json = new JSONObject();
	 JSONObject params = new JSONObject();
	 params.put("projectId", this.getUserSummary(req).getProjectID());
	 // Free-text fields (clazz, name, desc, oldCaseName, dependCase, setLabel) go through
	 // Ixvavex.getUTFString, while identifiers such as tableName, case_seq, synflag and runId are
	 // passed raw; keep that split when adding fields.
	 params.put("clazz", Ixvavex.getUTFString(req.getParameter("clazz")));
	 params.put("name", Ixvavex.getUTFString(req.getParameter("name")));
	 params.put("userName", getUserSummary(req).getUserName());
	 params.put("clazzType", req.getParameter("clazzType"));
	 // The keys used here, including the lowercase projectname and case_seq, are what
	 // TestSetService.addDependCase receives, so renaming one on this side alone changes what the
	 // service sees.
	 params.put("projectname", getUserSummary(req).getProjectName());
	 params.put("clazzSetName", req.getParameter("clazzSetName"));
	 params.put("caseClazz", req.getParameter("caseClazz"));
	 params.put("desc", Ixvavex.getUTFString(req.getParameter("desc")));
	 params.put("oldCaseName",Ixvavex.getUTFString(req.getParameter("oldCaseName")));
	 params.put("dependCase",Ixvavex.getUTFString(req.getParameter("dependCase")));
	 params.put("tableName",req.getParameter("tableName"));
	 params.put("case_seq", req.getParameter("case_seq"));
	 params.put("setLabel",Ixvavex.getUTFString(req.getParameter("setLabel")));
	 params.put("synflag", req.getParameter("synflag"));
	 params.put("runId", req.getParameter("runId"));
	 
	 json = testSetService.addDependCase(params);
	 writeResponse(response,json.toString());
	 return null;
 }
 
 /**
  * 这个接口是用来删除库存的
  * @param mapping
  * @param form
  * @param req
  * @param response
  * @return
  * @throws Exception
  */
 public ActionForward deleteDependCom(ActionMapping mapping,ActionForm form,
		 HttpServletRequest req,HttpServletResponse response)throws Exception{
   JSONObject json = new JSONObject();
   JSONObject params = new JSONObject();
   params.put("projectId", this.getUserSummary(req).getProjectID());
   params.put("userName", getUserSummary(req).getUserName());
   params.put("projectname", getUserSummary(req).getProjectName());
   // caseNames is forwarded as a single string, and this handler does not split it into individual
   // names.
   params.put("caseNames", Ixvavex.getUTFString(req.getParameter("caseNames")));
   params.put("tableName", req.getParameter("tableName"));

   json = testSetService.deleteDependCom(params);
   writeResponse(response,json.toString());
	 return null;
	 
 }
 
 /**
  * 刷新库存
  * @param mapping
  * @param form
  * @param req
  * @param response
  * @return
  * @throws Exception
  */
public ActionForward refleshDependCom(ActionMapping mapping,ActionForm form,
		 HttpServletRequest req,HttpServletResponse response)throws Exception{
	JSONObject json = new JSONObject();
	JSONObject params = new JSONObject();
	 params.put("projectId", this.getUserSummary(req).getProjectID());
	 // detail is forwarded as one string, and this handler neither parses nor validates it.
	 params.put("detail", Ixvavex.getUTFString(req.getParameter("detail")));
	 params.put("tableName",req.getParameter("tableName"));
	 
   json = testSetService.refleshDependCom(params);
   writeResponse(response,json.toString());
	 return null;
	 
}

/**
 * 添加参数
 * @param mapping
 * @param form
 * @param req
 * @param response
 * @return
 * @throws Exception
 */
public ActionForward addIOArg(ActionMapping mapping,ActionForm form,
		 HttpServletRequest req,HttpServletResponse response)throws Exception{
	JSONObject json = new JSONObject();
	JSONObject params = new JSONObject();
	params.put("projectId", this.getUserSummary(req).getProjectID());
	params.put("tableName",req.getParameter("tableName"));
	params.put("type", req.getParameter("type"));
	params.put("paramDesc",Ixvavex.getUTFString(req.getParameter("paramDesc")));
	// paramValue and paramAssign are passed raw, unlike paramDesc, paramName and oldName, which go
	// through Ixvavex.getUTFString.
	params.put("paramValue", req.getParameter("paramValue"));
	params.put("paramAssign", req.getParameter("paramAssign"));
	params.put("paramName",Ixvavex.getUTFString(req.getParameter("paramName")));
	params.put("oldName", Ixvavex.getUTFString(req.getParameter("oldName")));
	 
  json = testSetService.addIOArg(params);
  writeResponse(response,json.toString());
	 return null;
	 
}

/**
 * 删除参数
 * @param mapping
 * @param form
 * @param req
 * @param response
 * @return
 * @throws Exception
 */
public ActionForward removeIOArg(ActionMapping mapping,ActionForm form,
		 HttpServletRequest req,HttpServletResponse response)throws Exception{
	JSONObject json = new JSONObject();
	JSONObject params = new JSONObject();
	params.put("projectId", this.getUserSummary(req).getProjectID());
	params.put("tableName",req.getParameter("tableName"));
	params.put("type", req.getParameter("type"));
	// paramNameArr travels as one value; any separation into several names happens beyond this
	// handler.
	params.put("paramNameArr",Ixvavex.getUTFString(req.getParameter("paramNameArr")));
	 
  json = testSetService.removeIOArg(params);
  writeResponse(response,json.toString());
	 return null;
	 
}

/**
 * 获取参数
 * @param mapping
 * @param form
 * @param req
 * @param response
 * @return
 * @throws Exception
 */
public ActionForward getIOArg(ActionMapping mapping,ActionForm form,
		 HttpServletRequest req,HttpServletResponse response)throws Exception{
	JSONObject json = new JSONObject();
	JSONObject params = new JSONObject();
	params.put("projectId", this.getUserSummary(req).getProjectID());
	params.put("tableName",req.getParameter("tableName"));
	params.put("type", req.getParameter("type"));
	 
  // The service result is wrapped under returnInfo rather than sent as is, so the client reads the
  // argument data from that key.
  json.put("returnInfo",testSetService.getIOArg(params));
  writeResponse(response,json.toString());
	 return null;
	 
}

/**
 * 通过传入库存所在的数据表，获取库存列表
 * @param mapping
 * @param form
 * @param req
 * @param response
 * @return 返回库存列表数据
 * @throws Exception
 */
public ActionForward queryComList(ActionMapping mapping,ActionForm form,
		 HttpServletRequest req,HttpServletResponse response)
 throws Exception{
 JSONObject json = new JSONObject();
 JSONObject params =new JSONObject();

 params.put("projectId", this.getUserSummary(req).getProjectID());
 params.put("tableName",req.getParameter("tableName"));
 // Like getIOArg, the list is nested under returnInfo inside a new object instead of being the
 // reply itself.
 json.put("returnInfo",testSetService.queryComList(params));
 writeResponse(response,json.toString());
 return null;
 
}

/**
 * 查询库存 
 * @param mapping ActionMapping
 * @param form ActionForm
 * @param req 请求
 * @param response 响应
 * @return 返回查询的库存数据
 * @throws Exception
 */
public ActionForward queryDependComData(ActionMapping mapping,ActionForm form,
		 HttpServletRequest req,HttpServletResponse response)throws Exception{
	JSONObject json = new JSONObject();
	JSONObject params =new JSONObject();
	params.put("projectId", this.getUserSummary(req).getProjectID());
	params.put("tableName",req.getParameter("tableName"));
	params.put("type", req.getParameter("type"));
	// Unlike most keys here, case_name is spelled with an underscore in both the request parameter
	// and the params key.
	params.put("case_name", Ixvavex.getUTFString(req.getParameter("case_name")));
	 
	json.put("returnInfo",testSetService.queryDependComData(params));
  writeResponse(response,json.toString());
	 return null;
	 
}

/**
 * 获取用例的所有数据
 * @param mapping ActionMapping
 * @param form ActionForm
 * @param req 请求
 * @param response 响应
 * @return 用例的详细信息
 * @throws Exception
 */
public ActionForward getCaseAllData(ActionMapping mapping,ActionForm form,
		 HttpServletRequest req,HttpServletResponse response)throws Exception{
	JSONObject json = new JSONObject();
	JSONObject params=new JSONObject();
	params.put("projectId", this.getUserSummary(req).getProjectID());
	params.put("tableName", req.getParameter("tableName"));

  // Only the project and table name identify the case data; no case name is sent, so the service
  // answers for the whole table.
  json.put("returnInfo",testSetService.getCaseAllData(params));
  writeResponse(response,json.toString());
	 return null;
	 
}

/**
 * 用例的相关信息进行更新
 * @param mapping ActionMapping
 * @param form ActionForm
 * @param req 请求
 * @param response 响应
 * @return 返回更新结果
 * @throws Exception
 */
public ActionForward updateCaseAllData(ActionMapping mapping,ActionForm form,
		 HttpServletRequest req,HttpServletResponse response)throws Exception{
	JSONObject json = new JSONObject();
	JSONObject params =new JSONObject();
	params.put("projectId", this.getUserSummary(req).getProjectID());	
	params.put("tableName",req.getParameter("tableName"));
	// The edited case data travels as the single detail string, and the reply is the service's own
	// JSONObject rather than one wrapped under returnInfo.
	params.put("detail",Ixvavex.getUTFString(req.getParameter("detail")));
	
	json=testSetService.updateCaseAllData(params);
	writeResponse(response,json.toString());
	 return null;
	 
}

 /**
  * 增加组
  * @param mapping
  * @param form
  * @param req
  * @param response
  * @return
  * @throws Exception
  */
 public ActionForward addCaseGroup(ActionMapping mapping,ActionForm form,
		 HttpServletRequest req,HttpServletResponse response)
 throws Exception{
 JSONObject json = new JSONObject();
 JSONObject params =new JSONObject();

 params.put("projectId", this.getUserSummary(req).getProjectID());
 params.put("userName", getUserSummary(req).getUserName());
 params.put("parentId", req.getParameter("parentId"));
 // The request parameter id is forwarded under the key pkId, the same mapping addCase uses.
 params.put("pkId",req.getParameter("id"));
 params.put("group", Ixvavex.getUTFString(req.getParameter("group")));
 // group carries the new name and oldName the previous one, both passed through
 // Ixvavex.getUTFString.
 params.put("oldName",Ixvavex.getUTFString(req.getParameter("oldName")));
 params.put("groupDesc",Ixvavex.getUTFString(req.getParameter("groupDesc")));
 json=testSetService.addGroup(params);
 writeResponse(response,json.toString());
 return null;
 
}
 
 /**
  * 删除组
 * @param mapping
 * @param form
 * @param req
 * @param response
 * @return
 * @throws Exception
 */
public ActionForward deleteCaseGroup(ActionMapping mapping,ActionForm form,
		 HttpServletRequest req,HttpServletResponse response)
 throws Exception{
   JSONObject json = new JSONObject();
   JSONObject params =new JSONObject();
   // The user's language is passed to removeCaseGroup as a second argument rather than stored in
   // params.
   String lang = this.getUserSummary(req).getLang();
   params.put("projectId", this.getUserSummary(req).getProjectID());
   params.put("userName", getUserSummary(req).getUserName());
   params.put("projectname", getUserSummary(req).getProjectName());
   params.put("name", Ixvavex.getUTFString(req.getParameter("name")));
   params.put("id", req.getParameter("id"));
	
   json=testSetService.removeCaseGroup(params, lang);
   writeResponse(response,json.toString());
   return null;
 
 }
 
/**
 * 收集同步参数并输出setid，不写响应
 */
public ActionForward sendSynAllSet(ActionMapping mapping,ActionForm form,
		 HttpServletRequest req,HttpServletResponse response)
 throws Exception{
 	
 	JSONObject params =new JSONObject();

 	params.put("projectId", this.getUserSummary(req).getProjectID());
 	params.put("userName", this.getUserSummary(req).getUserName());
 	params.put("creater", this.getUserSummary(req).getUserName());
 	// The request's tableName is stored under the key setset, and the creater and userName keys
 	// both hold the session user name.
 	params.put("setset",req.getParameter("tableName"));
 	params.put("setname",req.getParameter("setname"));
 	params.put("setid",req.getParameter("setid"));

   // The setid parameter is printed to standard output; when it is absent, println prints the text
   // null.
   System.out.println(req.getParameter("setid"));
   return null;
 }

 /**
  * 增加用例,参数中相应的参数
  * @param mapping
  * @param form
  * @param req
  * @param response
  * @return
  * @throws Exception
  */
public ActionForward addCase(ActionMapping mapping,ActionForm form,
		 HttpServletRequest req,HttpServletResponse response)
 		throws Exception{
	
	JSONObject json = new JSONObject();
	JSONObject params =new JSONObject();

	params.put("projectId", this.getUserSummary(req).getProjectID());
	params.put("userName", this.getUserSummary(req).getUserName());
	params.put("group", Ixvavex.getUTFString(req.getParameter("group")));
	params.put("name",Ixvavex.getUTFString(req.getParameter("name")));
	params.put("setDesc",Ixvavex.getUTFString(req.getParameter("setDesc")));
	params.put("oldName",Ixvavex.getUTFString(req.getParameter("oldName")));
	params.put("pkId",req.getParameter("id"));
	params.put("parentId",req.getParameter("parentId"));
	// sendsyn must be present, because the checks below call equals on it; a request without it
	// throws NullPointerException after the reply has already been written.
	String sendsyn = req.getParameter("sendsyn");
  json=testSetService.addCase(params);
 	// The response is written right after the service call, so nothing in the sendsyn checks below
 	// can change what the client receives.
 	writeResponse(response,json.toString());
 	
 	// The two branches split on whether oldName is empty and are mutually exclusive, and neither
 	// runs unless sendsyn equals "1". This one reads tableName from the service reply, and
 	// json.getString throws JSONException if the reply lacks that key.
 	if("".equals(Ixvavex.getUTFString(req.getParameter("oldName"))) && sendsyn.equals("1")){
 	 JSONObject obj = new JSONObject();
 	 obj.put("projectname", this.getUserSummary(req).getProjectName());
 	 obj.put("projectid",this.getUserSummary(req).getProjectID());
 	 obj.put("setname",Ixvavex.getUTFString(req.getParameter("name")));
 	 obj.put("setid",req.getParameter("id"));
 	 obj.put("creater", this.getUserSummary(req).getUserName());
 	 obj.put("setset", json.getString("tableName"));
  }
 	// For a non-empty oldName, the object gets setdesc but no setset, so this branch does not read
 	// the service reply.
 	if(!"".equals(Ixvavex.getUTFString(req.getParameter("oldName"))) && sendsyn.equals("1")){
 	 JSONObject obj = new JSONObject();
 	 obj.put("projectname", this.getUserSummary(req).getProjectName());
 	 obj.put("projectid",this.getUserSummary(req).getProjectID());
 	 obj.put("setname",Ixvavex.getUTFString(req.getParameter("name")));
 	 obj.put("setid",req.getParameter("id"));
 	 obj.put("setdesc",Ixvavex.getUTFString(req.getParameter("setDesc")));
 	 obj.put("creater", this.getUserSummary(req).getUserName());
  } 
 	return null;
 }

/**
 * 粘贴用例
 * @param mapping
 * @param form
 * @param req
 * @param response
 * @return
 * @throws Exception
 */
public ActionForward pasteCase(ActionMapping mapping,ActionForm form,
		 HttpServletRequest req,HttpServletResponse response)
 		throws Exception{
	JSONObject json = new JSONObject();
	JSONObject params =new JSONObject();
	params.put("projectId", this.getUserSummary(req).getProjectID());
	params.put("userName", this.getUserSummary(req).getUserName());
	// accessory is sent only by paste, not by cut. Both handlers identify the source by
	// sourceTableName and sourceName, and the destination by targetGroup and parent_id.
	params.put("targetGroup", Ixvavex.getUTFString(req.getParameter("targetGroup")));
	params.put("accessory",Ixvavex.getUTFString(req.getParameter("accessory")));
	params.put("sourceTableName",req.getParameter("sourceTableName"));
	params.put("sourceName",Ixvavex.getUTFString(req.getParameter("sourceName")));
	params.put("parent_id",req.getParameter("parent_id"));
  json=testSetService.pasteCase(params);
 	writeResponse(response,json.toString());
	return null;
 }

/**
 * 剪切用例
 * @param mapping
 * @param form
 * @param req
 * @param response
 * @return
 * @throws Exception
 */
public ActionForward cutCase(ActionMapping mapping,ActionForm form,
		 HttpServletRequest req,HttpServletResponse response)
 		throws Exception{
	JSONObject json = new JSONObject();
	JSONObject params =new JSONObject();

	// This takes the same parameters as pasteCase minus accessory, and the reply is the service's
	// JSONObject as returned.
	params.put("projectId", this.getUserSummary(req).getProjectID());
	params.put("userName", this.getUserSummary(req).getUserName());
	params.put("targetGroup", Ixvavex.getUTFString(req.getParameter("targetGroup")));
	params.put("sourceName",Ixvavex.getUTFString(req.getParameter("sourceName")));
	params.put("sourceTableName",req.getParameter("sourceTableName"));
	params.put("parent_id",req.getParameter("parent_id"));
  json=testSetService.cutCase(params);
 	writeResponse(response,json.toString());
	return null;
 }

/**
 * 用例增加依赖用例
 * @param mapping
 * @param form
 * @param request
 * @param response
 * @return
 * @throws Exception
 */
public ActionForward addCaseDepend(ActionMapping mapping,ActionForm form,
		 HttpServletRequest request,HttpServletResponse response)
 		throws Exception{
 	// The user is read directly from the session attribute Summary; if that attribute is absent,
 	// summary is null and getProjectID throws NullPointerException.
 	UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
	JSONObject param = new JSONObject();
	param.put("tableName",request.getParameter("tableName"));
	param.put("caseName",Ixvavex.getUTFString(request.getParameter("caseName")));
	param.put("depend",Ixvavex.getUTFString(request.getParameter("depend")));
	param.put("projectId", summary.getProjectID());
	writeResponse(response, testSetService.addCaseDepend(param).toString());
	return null;
 }

/**
 * 调取依赖关系
 * @param mapping
 * @param form
 * @param request
 * @param response
 * @return
 * @throws Exception
 */
public ActionForward loadDependCom(ActionMapping mapping,ActionForm form,
		 HttpServletRequest request,HttpServletResponse response)
 		throws Exception{
 	// Like addCaseDepend, this needs the Summary session attribute and sends only the table name
 	// and project id.
 	UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
	JSONObject param = new JSONObject();
	param.put("tableName", request.getParameter("tableName"));
	param.put("projectId", summary.getProjectID());
	writeResponse(response, testSetService.loadDependCom(param).toString());
	return null;
 }

/**
 * 调取用例输入输出值
 * @param mapping
 * @param form
 * @param request
 * @param response
 * @return
 * @throws Exception
 */
public ActionForward queryCaseArgIo(ActionMapping mapping,ActionForm form,
		 HttpServletRequest request,HttpServletResponse response)
 		throws Exception{
	UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
	JSONObject param = new JSONObject();
	param.put("tableName", request.getParameter("tableName"));
	param.put("caseName", Ixvavex.getUTFString(request.getParameter("caseName")));
	// The project id comes from the session, while setName and type are passed raw and caseName
	// goes through Ixvavex.getUTFString.
	param.put("projectId", summary.getProjectID());
	param.put("type", request.getParameter("type"));
	param.put("setName", request.getParameter("setName"));
	writeResponse(response, testSetService.queryCaseArgIo(param).toString());
	return null;
 }

/**
 * 更新集合中的用例列表
 * @param mapping
 * @param form
 * @param request
 * @param response
 * @return
 * @throws Exception
 */
public ActionForward updateWl_Action(ActionMapping mapping,ActionForm form,
		 HttpServletRequest request,HttpServletResponse response)
 		throws Exception{
	JSONObject param = new JSONObject();
	UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
	// str must hold JSON array text; for example, ["a","b"] becomes a two-element JSONArray. Text
	// that JSON-lib cannot parse as an array throws JSONException before the service is called.
	param.put("caseList",JSONArray.fromObject(request.getParameter("str")));
	param.put("setName",request.getParameter("setName"));
	param.put("projectId", summary.getProjectID());
	JSONObject json = testSetService.updateWl_Action(param);
	writeResponse(response,json.toString());
	return null;
 }

/**
 * 将detail中逗号分隔的各项写入已存在的D://Time.txt
 */
public ActionForward saveExcuteTime(ActionMapping mapping,ActionForm form,
		 HttpServletRequest request,HttpServletResponse response)
 		throws Exception{
	String itemName = request.getParameter("startTime");
	String machine = request.getParameter("endTime");
	String ids = request.getParameter("detail");
	// detail must be present; splitting "a,b,c" on commas gives three items.
	String[] id = ids.split(",");
	File f = new File("D://Time.txt");
	BufferedReader reader;
	BufferedWriter writer;
	// When the file does not exist, nothing is created or written and the method still returns
	// normally.
	if(f.exists())
	{
		// The reader is opened and closed at once without reading, so the file's earlier content
		// plays no part.
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
		reader.close();
		// FileWriter without the append flag truncates the file, so each call replaces the
		// previous content.
		writer = new BufferedWriter(new FileWriter(f));
		// Items are written back to back with no separator or line break, so detail "a,b,c" leaves
		// the file holding abc.
		for(int i = 0; i<id.length; i++){
			writer.write(id[i]);
		}	
		// Closing the writer flushes its buffer; without this call the written text could stay
		// unwritten.
		writer.close();
	}	
	return null;
 }

	/** 用例目录中查询当前用例集中用例列表数据 */
	public ActionForward loadCaseDirectory(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("tableName", req.getParameter("tableName"));
		// The directory listing depends only on project and table name, and the service's
		// JSONObject is sent unchanged.
		json = testSetService.loadCaseDirectory(params);
		writeResponse(response, json.toString());
		return null;
	}
	/** 删除用例 */
	public ActionForward deleteCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("name", Ixvavex.getUTFString(req.getParameter("name")));
		// userName here comes from getLoginname, whereas the other handlers fill it from
		// getUserName.
		params.put("userName", getUserSummary(req).getLoginname());
		// Unlike every other handler in this class, this one passes tableName through
		// Ixvavex.getUTFString instead of forwarding it raw.
		params.put("tableName", Ixvavex.getUTFString(req.getParameter("tableName")));
		json = testSetService.removeCase(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**<b>检验测试集是否已经被测试计划关联, 循环关联</b>
	 * @param mapping org.apache.struts.action.ActionMapping
	 * @param form org.apache.struts.action.ActionForm
	 * @param request javax.servlet.http.HttpServletRequest
	 * @param response javax.servlet.http.HttpServletResponse
	 * @return
	 * @throws Exception 
	 */
	public ActionForward checkCycleRelateSet(ActionMapping mapping,
            ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject param = new JSONObject();
		// The set table and case table names are sent to TcSetRunService rather than
		// TestSetService, with the project id again taken from the Summary session attribute.
		param.put("setTableName", request.getParameter("setTableName"));
		param.put("caseTableName", request.getParameter("caseTableName"));
		param.put("projectId", summary.getProjectID());
		// The reply is TcSetRunService's JSONObject, written as is without a returnInfo wrapper.
		writeResponse(response,tcPlanService.checkCycleRelateSet(param).toString());
		return null;
	}
}
