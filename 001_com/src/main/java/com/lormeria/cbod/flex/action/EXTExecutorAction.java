/*
 * Struts action that drives automated test runs from a browser page, answering most calls by
 * printing a JSON object to the response. An interactive run lives in one ETCExecutor kept in the
 * HTTP session under the key "ETCExecutor". prepare creates it, start or startBatch fill it with a
 * TestSet built from request parameters and launch it, and readdata polls its counters. suspend,
 * resume, stop, cancel and destoryEXTExecutor control or drop it. Scheduled tasks instead use
 * ETCExecutorTask objects looked up by task id in TaskAutoRunManage. Most other handlers copy
 * request parameters and the session's project id into a JSONObject and pass it to
 * EXTExecutorService.
 */
package com.lormeria.cbod.flex.action;

import com.ralrivo.tc.runner.ETCExecutor;
import com.ralrivo.tc.runner.ETCExecutorTask;
import com.ralrivo.tc.runner.WLInfo;
import com.ralrivo.tc.sysconf.Runner;
import com.ralrivo.tc.sysconf.TCConfig;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.agent.vo.WorkLineVo;
import com.ixvavex.auto.run.TaskAutoRunManage;
import com.ixvavex.manualtest.dao.module.BrandNumBean;
import com.ixvavex.manualtest.dao.module.DeviceBean;
import com.ixvavex.manualtest.dao.module.OsNumBean;
import com.ixvavex.manualtest.dao.module.RunnerBean;
import com.ixvavex.manualtest.dao.module.cameraNumBean;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.util.FileMake;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.EXTExecutorService;
import com.lormeria.cbod.flex.service.inter.TcSceneService;
import com.lormeria.cbod.flex.util.ExcelUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Per-user run state is kept in the HTTP session or in TaskAutoRunManage, not in fields; the only
 * fields are the two service references taken from ServiceFactory when the action is constructed.
 */
public class EXTExecutorAction extends BaseAction {
	EXTExecutorService exectorService = ServiceFactory.getInstance().getEXTExecutorServiceImpl();
	private TcSceneService tcSceneService = ServiceFactory.getInstance().getTcSceneService();
	/**
	 * Starts a fresh interactive run context: any ETCExecutor already in the session is discarded
	 * and replaced, so calling prepare again resets the page's run. The reply carries flag plus
	 * runner, server, dingzhihua, apk and case-level lists. On any failure flag is false and the
	 * session entry is removed, so later calls see no executor.
	 */
	public ActionForward prepare(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("flag", true);
		try {
			//1：获取session
			ETCExecutor etcr = (ETCExecutor) request.getSession(false)
					.getAttribute("ETCExecutor");
			// The old executor is only dropped from the session here; cancelRun is not called on
			// it.
			if (etcr != null) {
				request.getSession(false).removeAttribute("ETCExecutor");
			}
			etcr = new ETCExecutor();
			etcr.setUserIp(request.getRemoteAddr());
			Integer projectId =getUserSummary(request).getProjectID();
			// Results go to <context>/file/<projectId>/autoRunResult. When that directory is
			// absent it is created one level at a time, the project folder first and then
			// autoRunResult inside it.
			String realPath=getContextPath(request, "/file")+File.separator+projectId+"/autoRunResult";
			if(!FileMake.isDirExist(realPath)){
				String tmpFile=getContextPath(request, "/file/");
				FileMake.makeDir(tmpFile, projectId+"");
				tmpFile=tmpFile+File.separator+projectId;
				FileMake.makeDir(tmpFile, "autoRunResult");				
			}
			etcr.setPath(realPath);
			etcr.sorcing();
			// Stored under the key that start, readdata and the control handlers read back.
			request.getSession(false).setAttribute("ETCExecutor", etcr);
			
			//2:初始化页面信息
			jsonObject.put("runerList", getRunners());
			jsonObject.put("serverList", exectorService.getServerList());
			jsonObject.put("dingzhihuaList", exectorService.getDingzhihuaList());
			//查询用例级别
			JSONObject json1 = new JSONObject();
			JSONObject params = new JSONObject();
			params.put("projectId", projectId);
			// apkList is added only for a positive project id; for null or zero the key is absent
			// from the reply rather than empty.
			if(projectId!=null&&projectId>0){
				jsonObject.put("apkList", exectorService.getapkList(projectId));
			}
			// sceneId -1 is sent to queryCaseLevel together with the project id; json1 only relays
			// that result into returnInfo.
			params.put("sceneId", -1);
			json1.put("returnInfo", tcSceneService.queryCaseLevel(params));
			jsonObject.put("returnInfo", json1.get("returnInfo"));
		} catch (Exception ex) {
			log.error("prepare ETCExecutor failture!");
			jsonObject.put("flag", false);
			log.error(ex.getMessage());
			request.getSession(false).removeAttribute("ETCExecutor");
		}
		response.getWriter().print(
				jsonObject.toString());
		return null;
	}
	
	
	//1.读取配置的运行器信息
	private JSONArray getRunners() {
		JSONArray jsonArr = new JSONArray();
		List<Runner> tmp = TCConfig.getRunners();
		if(tmp!=null&&tmp.size()>0){
			int len = tmp.size();
			for (int i = 0; i < len; i++) {
				Runner ru = tmp.get(i);
				JSONObject json=new JSONObject();
				json.put("label", ru.getName());
				json.put("id", ru.getType());
				json.put("resScript", ru.getResScript());
				jsonArr.add(json);
			}
			return jsonArr;
		}else{
			return jsonArr;
		}
	}
	
	//判断文件是否位于指定目录之内
	private boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	//自动运行结果目录
	private String getFilePath(HttpServletRequest request){
		Integer projectId =getUserSummary(request).getProjectID();
		String realPath=getContextPath(request, "/file")+File.separator+projectId+"/autoRunResult";
		FileMake.makeFiles(realPath);
		return realPath;
	}
	
	//2.检查运行名称是否重复
	public ActionForward checkRunNameIsExist(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("runName",Ixvavex.getUTFString(request.getParameter("runName")));
		param.put("projectId",getUserSummary(request).getProjectID());
		JSONObject json = exectorService.checkRunNameIsExist(param);
		writeResponse(response, json.toString());
		return null;
	}
	//2.检查运行名称是否重复
	public ActionForward checkRunNameIsExist1(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("runName",Ixvavex.getUTFString(request.getParameter("runName")));
		param.put("taskId",request.getParameter("taskId"));
		JSONObject json = exectorService.checkRunNameIsExist1(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	//3.获取自定设备信息
	public ActionForward findAllDeviceList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("projectId",getUserSummary(request).getProjectID());
		JSONObject json = exectorService.findAllDeviceList(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	//保存设备信息
	public ActionForward saveDeviceList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("projectId",getUserSummary(request).getProjectID());
		param.put("deviceList",Ixvavex.getUTFString(request.getParameter("deviceList")));
		JSONObject json = exectorService.saveDeviceList(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	//4.获取所有设备
	public ActionForward findAllRunnerList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		//项目ID与设备类型
		param.put("projectId",getUserSummary(request).getProjectID());
		// workLineType defaults to the string "0" when absent. findAvailableRunner and
		// findAvailableIpsByTask use the same default, while autoMatch1 and findAllDeviceFromExe
		// default to an empty string.
		if(request.getParameter("workLineType") == null){
			param.put("workLineType", "0");
		}else{
			param.put("workLineType", request.getParameter("workLineType"));
		}
		JSONObject json = exectorService.findAllRunnerList(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	//5.获取所有可用设备
	public ActionForward findAvailableRunner(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		if(request.getParameter("workLineType") == null){
			param.put("workLineType", "0");
		}else{
			param.put("workLineType", request.getParameter("workLineType"));
		}
		// Mind the branch direction: without fromProject the project id comes from the request's
		// projectId parameter, and any value of fromProject switches to the session's project id.
		// The remaining parameters are forwarded as raw strings, null when absent.
		if(request.getParameter("fromProject")==null){
			param.put("projectId", request.getParameter("projectId"));
		}else{
			param.put("projectId",getUserSummary(request).getProjectID());
		}
		param.put("setNames",request.getParameter("setNames"));
		param.put("messiontType",request.getParameter("messiontType"));
		param.put("startTime",request.getParameter("startTime"));
		param.put("runnerIp",request.getParameter("runnerIp"));
		writeResponse(response, exectorService.findAvailableRunnerList(param).toString());
		return null;
	}
	
	//6.删除设备
	public ActionForward deleteRunnerIp(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		JSONObject param = new JSONObject();
		// The raw ips parameter is forwarded with no project id, unlike most handlers here.
		String ips = request.getParameter("ips");
		param.put("ips", ips);
		JSONObject json =exectorService.deleteRunnerIp(param);
		writeResponse(response,json.toString());
		return null;
	}
	
	
	//6.设置设备状态
	public ActionForward updateRunnerState(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject param = new JSONObject();
		param.put("projectId",getUserSummary(request).getProjectID());
		// Forwards the decoded runnerList string together with the session project id to
		// updateRunnerList.
		param.put("runnerList",Ixvavex.getUTFString(request.getParameter("runnerList")));
		JSONObject json = exectorService.updateRunnerList(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	//7根据IP查询设备
	public ActionForward  findRunnerByIp(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("projectId",getUserSummary(request).getProjectID());
		// The request parameter ips is stored under the key runnerIp that queryRunnerByIP
		// receives.
		param.put("runnerIp",request.getParameter("ips"));
		JSONObject json = exectorService.queryRunnerByIP(param);
		writeResponse(response,json.toString());
		return null;
	}
	
	//查询当前项目所有可用的设备
	public ActionForward  findUseRunnerList2(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Lists usable runners for the session project through findUseRunnerList2; no request
		// parameters are read.
		JSONObject param = new JSONObject();
		param.put("projectId",getUserSummary(request).getProjectID());
		JSONObject json = exectorService.findUseRunnerList2(param);
		writeResponse(response,json.toString());
		return null;
	}
	public ActionForward findRunnerByIp3(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Renames request parameters for queryDeviceByIp: ips becomes serverIp and models becomes
		// model.
		JSONObject param = new JSONObject();
		param.put("projectId",getUserSummary(request).getProjectID());
		param.put("serverIp",request.getParameter("ips"));
		param.put("model",request.getParameter("models"));
		JSONObject json = exectorService.queryDeviceByIp(param);
		writeResponse(response,json.toString());
		return null;
	}
	
	public ActionForward findRunnerByIp4(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Looks up a run by executor name and IP through queryRunByIp; both parameters are
		// forwarded raw and may be null.
		JSONObject param = new JSONObject();
		param.put("projectId",getUserSummary(request).getProjectID());
		param.put("execName",request.getParameter("execName"));
		param.put("execIp",request.getParameter("execIp"));
		JSONObject json = exectorService.queryRunByIp(param);
		writeResponse(response,json.toString());
		return null;
	}
	
	
	//查询所有设备信息
	public ActionForward  querydeviceByIp(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Calls querydeviceByIp (lower-case d), a different service method from the
		// queryDeviceByIp used by findRunnerByIp3, with only serverIp and the project id.
		JSONObject param = new JSONObject();
		param.put("projectId",getUserSummary(request).getProjectID());
		param.put("serverIp",request.getParameter("serverIp"));
		JSONObject json =exectorService.querydeviceByIp(param);
		writeResponse(response,json.toString());
		return null;
	}
	
	public ActionForward autoMatch(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)throws Exception {
		// serverIp is decoded with getUTFString while ids and workLineType are forwarded raw; no
		// default is applied to workLineType here, so it may be null.
		JSONObject param = new JSONObject();
		param.put("projectId",getUserSummary(request).getProjectID());
		param.put("serverIp",Ixvavex.getUTFString(request.getParameter("serverIp")));
		param.put("ids",request.getParameter("ids"));
		param.put("workLineType",request.getParameter("workLineType"));
		JSONObject json = exectorService.autoMatch(param);
		writeResponse(response,json.toString());
		return null;
	}
	//设备匹配模糊
	
	public ActionForward autoMatch1(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)throws Exception {
		// Same body as findAllDeviceFromExe: serverIp is sent as execIp and an absent workLineType
		// becomes an empty string.
		JSONObject param = new JSONObject();
		param.put("execIp",request.getParameter("serverIp"));
		if(request.getParameter("workLineType")!=null){
			param.put("workLineType", request.getParameter("workLineType"));
		}else{
			param.put("workLineType", "");
		}
		JSONObject json = exectorService.findAllDeviceFromExe(param);
		writeResponse(response, json.toString());
		return null ;
	}
	
	@SuppressWarnings("unused")
	public ActionForward start(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ETCExecutor etcr = null;
		boolean locked = false;
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		System.out.println("EXTExecutorAction.start()进入ETCExecutor();");
		try {

			etcr = (ETCExecutor) request.getSession(false).getAttribute("ETCExecutor");
			if (etcr != null) {
				 System.out.println("EXTExecutorAction.start()继续运行ETCExecutor");
					etcr.setPlanName(Ixvavex.getUTFString(request.getParameter("setName")));
					etcr.setProjectID(getUserSummary(request).getProjectID());
					etcr.setRunDesc(Ixvavex.getUTFString(request.getParameter("runDesc")));
					etcr.setRunName(Ixvavex.getUTFString(request.getParameter("runName")));
					etcr.setPlanCycleId(request.getParameter("planCycleId"));
					etcr.setTestSet(getTestSet(request));
					etcr.setVersionName(Ixvavex.getUTFString(request.getParameter("versionName")));
					// Boolean.valueOf and Boolean.parseBoolean give true only for a
					// case-insensitive "true"; any other value or an absent parameter gives false.
					etcr.setDataPoolRef(Boolean.valueOf(request.getParameter("dataRef")));
					// autoType here and apkId below are parsed as integers, so an absent or
					// non-numeric value throws NumberFormatException before any lock is taken. The
					// catch then reports flag false with the message and releases nothing.
					etcr.setAutoType(Integer.valueOf(request.getParameter("autoType")));
					etcr.setRunners(Ixvavex.getUTFString(request.getParameter("runners")));
					etcr.setRestoreDataPool(Boolean.parseBoolean(request.getParameter("restoreDataPool")));
					etcr.setUserIp(request.getRemoteAddr());//用户IP
					// The work lines come from the TestSet just built by getTestSet, so setTestSet
					// must run first; these are the lines locked, checked and released below.
					etcr.setSelectedInfos(etcr.getTestSet().getAvaliableWorkLine());//设备IP
					etcr.setRunLevel(Ixvavex.getUTFString(request.getParameter("runLevel")));//运行级别
					//handle for APK start##
					int apkId = Integer.valueOf(request.getParameter("apkId"));//apkId
					int projectId =getUserSummary(request).getProjectID();
					//修改runName
					exectorService.updateAPKRunName(apkId,projectId);
					//handle for APK end##

					
					//锁测试设备交给服务器去做
					String result = exectorService.lockWorkLineState(etcr.getSelectedInfos(), etcr.getAutoType());//设备IP
					if (!"".equals(result)) {
						returnJson.put("flag", false);
						returnJson.put("errorInfo", result);
					} else {
						// Second gate after locking: a non-empty result means some line is
						// unusable, so the locks just taken are released before replying.
						result = etcr.checkWorkLineAvaliable(etcr.getSelectedInfos());
						
						if (!"".equals(result)) {
							returnJson.put("flag", false);
							returnJson.put("errorInfo", result);
							//讲锁定状态释放
							exectorService.releaseWorkLineState(etcr.getSelectedInfos());//设备IP
						} else {
							// locked is true only between a passed check and startRun returning.
							// The catch block uses it to release the locks if anything in that
							// window throws; an error after startRun does not release them here.
							locked = true;
							//1:新增加是否失败重运行用例过滤
							if("1".equals(request.getParameter("caseType"))){
								exectorService.filterSuccessTestCase(etcr.getTestSet(),getUserSummary(request).getProjectID());
								if(etcr.getTestSet().getSelectCases()==null||etcr.getTestSet().getSelectCases().size()==0){
									returnJson.put("flag", false);
									returnJson.put("errorInfo", "无未成功用例可执行！！！");
									//释放锁
									exectorService.releaseWorkLineState(etcr.getSelectedInfos());//设备IP
									response.getWriter().print(returnJson.toString());
									return null;
								}
							}
							
							etcr.startRun();
							locked = false;
							etcr.addPageListener();
						}
					}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorMsg",ex.getMessage());
			if (locked) {
				exectorService.releaseWorkLineState(etcr.getSelectedInfos());//设备IP
			}
		}
		response.getWriter()
				.print(returnJson.toString());
		return null;
	}
	/**
	 * Builds a two-level TestSet from request parameters. The root is type 3 with typeTest
	 * "setList" and holds one child of type 1 with typeTest "allset_set". Both levels share the
	 * work lines, table name and user, and the child also gets the selected case ids and names and
	 * the joined executor address string.
	 */
	private TestSet getTestSet(HttpServletRequest request){
		//1:设备ip统一处理
		TestSet rootSet = new TestSet();
		String avaiableExcecuteIpStr = "";
		List<WorkLineVo> infoArr = getSelectedWorkLine(request);
		// Each selected line adds execIp:execPort plus a trailing comma. For example, hostA port
		// 8080 and hostB port 9090 give "hostA:8080,hostB:9090,"; with no runners the string stays
		// empty.
		if(infoArr!=null&&infoArr.size()>0){
			for(int i=0;i<infoArr.size();i++){
				WorkLineVo info = infoArr.get(i);
				avaiableExcecuteIpStr +=info.getExecIp()+":"+info.getExecPort()+","; 
			}
		}
		//2:设置父级信息
		TestSet set = new TestSet();
		set.setName(Ixvavex.getUTFString(request.getParameter("setName")));
		set.setTableName(request.getParameter("tableName"));
		set.setType(1);
		set.setTypeTest("allset_set");//新加入一种类型
		set.setUser(getUserSummary(request).getUserName());
		set.setSetName(request.getParameter("tableName"));
		set.setServerId(request.getParameter("serverId"));
		set.setProjectId(getUserSummary(request).getProjectID());
		rootSet.setProjectId(set.getProjectId());
		// caseTableNames is comma-separated and becomes the child's selectCases; when absent or
		// empty, selectCases is not set. split keeps inner empty pieces, so "a,,b" gives three
		// entries, but drops trailing ones, so "a,b," gives two.
		String caseTableNames = request.getParameter("caseTableNames");
		if(caseTableNames!=null&&!"".equals(caseTableNames)){
			String[] caseTableNameArr = caseTableNames.split(",");
			List<String> caseTableNameList = new ArrayList<String>();
			for(String caseId:caseTableNameArr){
				caseTableNameList.add(caseId);
			}
			set.setSelectCases(caseTableNameList);
		}
		// caseCaseNames is split the same way into selectCaseName; the two lists are built
		// independently, so their lengths are never compared here.
		String caseCaseNames = request.getParameter("caseCaseNames");
		
		if(caseCaseNames!=null&&!"".equals(caseCaseNames)){
			String[] caseCaseNameArr = caseCaseNames.split(",");
			List<String> caseCaseNameList = new ArrayList<String>();
			for(String caseName:caseCaseNameArr){
				caseCaseNameList.add(caseName);
			}
			set.setSelectCaseName(caseCaseNameList);
		}
		set.setAvaliableWorkLine(infoArr);
		set.setAvaiableExcecuteIpStr(avaiableExcecuteIpStr);
		//3:封装成一个对象
		rootSet.addCase(set);
		rootSet.setTypeTest("setList");
		rootSet.setType(3);
		rootSet.setUser(getUserSummary(request).getUserName());
		rootSet.setTableName(request.getParameter("tableName"));
		rootSet.setSetName(request.getParameter("tableName"));
		rootSet.setAvaliableWorkLine(infoArr);
		// Only the root receives startTime and exceptEndTime; the child does not.
		rootSet.setStartTime(request.getParameter("startTime"));
		rootSet.setExceptEndTime(request.getParameter("exceptEndTime"));
		return rootSet;
	}
	//批量启动执行
	public ActionForward startBatch(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ETCExecutor etcr = null;
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		System.out.println("EXTExecutorAction.start()进入ETCExecutor();");
		try {

			etcr = (ETCExecutor) request.getSession(false).getAttribute("ETCExecutor");
			if (etcr != null) {
				System.out.println("EXTExecutorAction.start()继续运行ETCExecutor");
				
				etcr.setPlanName("");//不需要
				etcr.setProjectID(getUserSummary(request).getProjectID());
				// runDesc stores the decoded description, then "\n\r", then the decoded testSet
				// text.
				etcr.setRunDesc(Ixvavex.getUTFString(request.getParameter("runDesc"))+"\n\r"+Ixvavex.getUTFString(request.getParameter("testSet")));
				etcr.setRunName(Ixvavex.getUTFString(request.getParameter("runName")));
				etcr.setPlanCycleId(request.getParameter("planCycleId"));
				etcr.setTestSet(getTestSetBatch(request));
				etcr.setRestoreDataPool(Boolean.parseBoolean(request.getParameter("restoreDataPool")));
				etcr.setUserIp(request.getRemoteAddr());//用户IP
				etcr.setSelectedInfos(etcr.getTestSet().getAvaliableWorkLine());//设备IP
				etcr.setRunners(JSONArray.fromObject(etcr.getSelectedInfos()).toString());
				etcr.setRunLevel(Ixvavex.getUTFString(request.getParameter("runLevel")));//运行级别
				etcr.startRun();
				etcr.addPageListener();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		response.getWriter()
				.print(returnJson.toString());
		return null;
	}
	
	//解析批量执行的测试集与设备
	@SuppressWarnings("unused")
	private TestSet getTestSetBatch(HttpServletRequest request){
		TestSet rootSet=new TestSet();
		String sets=Ixvavex.getUTFString(request.getParameter("sets"));
		List<WorkLineVo> wlinfoList=new ArrayList<WorkLineVo>();
		Map<String,String> wlinfoMap=new HashMap<String,String>();
		Map<String,String> setsMap=new HashMap<String,String>();
		StringBuffer setsSb=new StringBuffer();
		JSONArray jsonArr=JSONArray.fromObject(sets);
		for(int i=0;i<jsonArr.size();i++){
			JSONObject json=jsonArr.getJSONObject(i);
			// setNames is split on the two-character sequence ",;" while tableNames is split on a
			// single comma. The j-th set name pairs with the j-th table name, so tableNames needs
			// at least as many entries as setNames.
			String[] setNames=json.getString("setNames").split(",;");
			String[] tableNames=json.getString("tableNames").split(",");
			JSONArray runners=JSONArray.fromObject(json.getString("runners"));
			List<WorkLineVo> selectedInfos=new ArrayList<WorkLineVo>(runners.size());
			String avaiableExcecuteIpStr="";
			for(int j=0;j<runners.size();j++){
				JSONObject tmpJson=runners.getJSONObject(j);
				WorkLineVo vo=new WorkLineVo();
				vo.setExecIp(tmpJson.getString("execIp"));
				vo.setExecPort(tmpJson.getString("execPort"));
				vo.setExecName(tmpJson.getString("execName"));
				vo.setDeviceId(tmpJson.getString("deviceId"));
				selectedInfos.add(vo);
				// avaiableExcecuteIpStr belongs to the current group and lists every runner,
				// duplicates included. wlinfoList keeps only the first runner seen for each
				// execIp:execPort across all groups, with wlinfoMap acting as the seen-set.
				avaiableExcecuteIpStr +=vo.getExecIp()+":"+ vo.getExecPort()+",";
				String key=vo.getExecIp()+":"+ vo.getExecPort();
				if(!wlinfoMap.containsKey(key)){
					wlinfoList.add(vo);
					wlinfoMap.put(key, "");
				}
			}
			for(int j=0;j<setNames.length;j++){
				TestSet child=new TestSet();
				child.setName(setNames[j]);
				child.setTableName(tableNames[j]);
				child.setSetName(tableNames[j]);
				child.setType(1);
				child.setTypeTest("allset_set");//新加入一种类型
				child.setUser(getUserSummary(request).getUserName());
				child.setServerId(json.getString("serverId"));
				child.setAvaliableWorkLine(selectedInfos);
				child.setAvaiableExcecuteIpStr(avaiableExcecuteIpStr);
				child.setProjectId(getUserSummary(request).getProjectID());
				rootSet.addCase(child);
				// Overwritten for each child, but every child carries the session project id, so
				// the final value is the same either way.
				rootSet.setProjectId(child.getProjectId());
				// setsMap keeps setsSb free of repeats: groups with tables "t1,t2" and "t2,t3"
				// give "t1,t2,t3," before the trailing comma is removed.
				if(!setsMap.containsKey(tableNames[j])){
					setsSb.append(tableNames[j]).append(",");
					setsMap.put(tableNames[j], "");
				}
			}
		}
		rootSet.setAvaliableWorkLine(wlinfoList);
		rootSet.setTypeTest("setList");
		rootSet.setType(3);
		rootSet.setUser(getUserSummary(request).getUserName());
		// deleteCharAt(length-1) strips the final comma. With no table names at all the buffer is
		// empty and this call throws, so sets must contain at least one name.
		rootSet.setTableName(setsSb.deleteCharAt(setsSb.length()-1).toString());
		rootSet.setSetName(rootSet.getTableName());
		return rootSet;
	}
	
	//获取用户选择的设备资源
	private List<WorkLineVo> getSelectedWorkLine(HttpServletRequest request) {
		JSONArray arry_runners = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("runners")));
		List<WorkLineVo> list = new ArrayList<WorkLineVo>();
		for (int i = 0; i < arry_runners.size(); i++) {
			JSONObject json=arry_runners.getJSONObject(i);
			WorkLineVo info = new WorkLineVo();
			info.setExecIp(json.getString("execIp"));
			info.setExecName(json.getString("execName"));
			info.setExecPort(json.getString("execPort"));
			info.setDeviceId(json.getString("deviceId"));
			list.add(info);
		}
		return list;
	}
	
	
	
	/**
	 * Polling endpoint for the session run. It clears both page-closed flags on the executor and
	 * passes logRecordFlag through. It then returns either the pending error text or a snapshot of
	 * counters, timers, logs and states, and ifMonitor tells the page whether to keep polling.
	 */
	public ActionForward readdata(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json_RunData =new JSONObject();
		json_RunData.put("flag", true);
		String logRecordFlag = request.getParameter("logRecordFlag");
		
		ETCExecutor etce = null;
		etce = (ETCExecutor) request.getSession(false)
				.getAttribute("ETCExecutor");
		if (etce != null) {
			etce.setPageClosed(false);
			etce.setRunningLogFlag(logRecordFlag);
			json_RunData.put("ifMonitor",true);
			int sg_runner_state = etce.getState();
			// A pending error is reported as flag false and left in place. Only the success branch
			// clears it with setErrorInfo(""), so the page keeps seeing the same error until it is
			// reset elsewhere.
			if (etce.getPsp().getErrorInfo() != null
					&&!"".equals(etce.getPsp().getErrorInfo())) {
				json_RunData.put("flag", false);
				json_RunData.put("errorInfo", etce.getPsp().getErrorInfo());
			}else {
					json_RunData.put("fd_project_id", etce.getProjectID());
					json_RunData.put("fd_user_name", etce.getUserName());
					json_RunData.put("fd_user_ip", etce.getUserIp());
					json_RunData.put("fd_total_com", etce.getTotalCom());
					json_RunData.put("fd_total_case", etce.getTotalCase());
					json_RunData.put("fd_failed_com", etce.getFailedCom());
					json_RunData.put("fd_failed_case", etce.getFailedCase());
					json_RunData.put("fd_success_com", etce.getSuccessCom());
					json_RunData.put("fd_success_case", etce.getSuccessCase());
					json_RunData.put("fd_runstarttimer", etce.getStartTimer());
					json_RunData.put("fd_runtimer",etce.getRunTimer());
					json_RunData.put("fd_resttimer", etce.getRestTimer());
					json_RunData.put("fd_exec_state", etce.getState());
					json_RunData.put("fd_run_record", etce.getRunningLog());
					json_RunData.put("runningSet", etce.getRunningSetLog());
					etce.getPsp().setErrorInfo("");
					// getRunnerState values 0 to 4 are shifted up by one into the strings "1" to
					// "5", so state 2 becomes "3". Any other value leaves fd_runner_state out of
					// the reply.
					switch (etce.getRunnerState()) {
					case 0:
						json_RunData.put("fd_runner_state", "1");
						break;
					case 1:
						json_RunData.put("fd_runner_state", "2");
						break;
					case 2:
						json_RunData.put("fd_runner_state", "3");
						break;
					case 3:
						json_RunData.put("fd_runner_state", "4");
						break;
					case 4:
						json_RunData.put("fd_runner_state", "5");
						break;
					}
					// Polling continues only while the state read at the start was 1 or 2.
					// getState is called again for fd_exec_state, so the two values come from
					// separate reads.
					if ((sg_runner_state != 1 && sg_runner_state != 2)) {
						json_RunData.put("ifMonitor", false);
					}
			}
			etce.setPageClosed1(false);
		} else {
			System.out.println("...........error");
			json_RunData.put("ifMonitor", false);
			json_RunData.put("flag",false);
		}
		response.getWriter().print(json_RunData.toString());
		return null;
	}
	
	/**
	 * 异步获取系统信息——　执行人、项目名称、用户ip、资源环境、当前模块、测试类型、当前用例、当前步骤
	 */
	public ActionForward readdata1(ActionMapping mapping, ActionForm form, HttpServletRequest request, 
			HttpServletResponse response)throws Exception{
		// Task counterpart of readdata: the executor comes from TaskAutoRunManage by numeric
		// taskId instead of from the session. The snapshot adds failure lists, executor lists,
		// running cases, the project list, extend info and this server's address. A null or
		// non-numeric taskId, or any other exception in the try, gives flag and ifMonitor false
		// with the exception message.
		JSONObject json_RunData =new JSONObject();
		json_RunData.put("flag", true);
		// Resolved before the try, so a failure to look up the local host propagates out of the
		// action instead of becoming a JSON error.
		InetAddress address = InetAddress.getLocalHost(); 
		try{
			String taskIdStr = request.getParameter("taskId");
			String logRecordFlag = request.getParameter("logRecordFlag");
			
			ETCExecutorTask etce = null;
			etce = TaskAutoRunManage.getInstance().getExecutorByTaskId(Integer.parseInt(taskIdStr));
			if (etce != null) {
				etce.setRunningLogFlag(logRecordFlag);
				int sg_runner_state = etce.getState();
				json_RunData.put("ifMonitor",true);
				if (etce.getPsp().getErrorInfo() != null
						&&!"".equals(etce.getPsp().getErrorInfo())) {
					json_RunData.put("flag", false);
					json_RunData.put("errorInfo", etce.getPsp().getErrorInfo());
				}else {
						json_RunData.put("fd_project_id", etce.getProjectId());
						json_RunData.put("fd_user_name", etce.getUserName());
						json_RunData.put("fd_user_ip", etce.getUserIp());
						json_RunData.put("fd_total_com", etce.getTotalCom());
						json_RunData.put("fd_total_case", etce.getTotalCase());
						json_RunData.put("fd_failed_com", etce.getFailedCom());
						json_RunData.put("fd_failed_case", etce.getFailedCase());
						json_RunData.put("fd_success_com", etce.getSuccessCom());
						json_RunData.put("fd_success_case", etce.getSuccessCase());
						json_RunData.put("fd_runstarttimer", etce.getStartTimer());
						json_RunData.put("fd_runtimer",etce.getRunTimer());
						json_RunData.put("fd_resttimer", etce.getRestTimer());
						json_RunData.put("fd_exec_state", etce.getState());
						json_RunData.put("fd_run_record", etce.getRunningLog());
						json_RunData.put("runningSet",etce.getRunningSetLog());
						json_RunData.put("systemInfo", etce.getSystemInfo());
						json_RunData.put("setList_set", etce.getSetListSetTotal());
						json_RunData.put("setList_req", etce.getSetListReqTotal());
						json_RunData.put("failCase", etce.getFailCaseList());
						json_RunData.put("wlexecutor", etce.getWlExecutorList());
						json_RunData.put("wlexecutorall", etce.getWlExecutorALLList());
						json_RunData.put("runningCase", etce.getRunningCaseList());
						json_RunData.put("ZTfailCase", etce.getZTFailCaseList());
						// ipAdress is the address of the machine serving this request, not the
						// user's or a runner's.
						json_RunData.put("ipAdress", address.getHostAddress());
						json_RunData.put("projectList", etce.getProjectList());
						//handle for  加拓展信息 atf_show_extend_info
						json_RunData.put("atf_show_extend_info", etce.getAtf_show_extend_List());
						System.out.println(json_RunData.get("fd_total_com")+"..."+json_RunData.get("fd_total_case")+"....."+json_RunData.get("fd_failed_com")+"....."+json_RunData.get("fd_failed_case"));
						etce.getPsp().setErrorInfo("");
						// Same mapping as readdata: runner states 0 to 4 become "1" to "5".
						switch (etce.getRunnerState()) {
						case 0:
							json_RunData.put("fd_runner_state", "1");
							break;
						case 1:
							json_RunData.put("fd_runner_state", "2");
							break;
						case 2:
							json_RunData.put("fd_runner_state", "3");
							break;
						case 3:
							json_RunData.put("fd_runner_state", "4");
							break;
						case 4:
							json_RunData.put("fd_runner_state", "5");
							break;
						}
						if ((sg_runner_state != 1 && sg_runner_state != 2)) {
							json_RunData.put("ifMonitor", false);
						}
				}
			} else {
				// A task that TaskAutoRunManage no longer holds is reported with a fixed
				// "finished" message.
				System.out.println("...........error");
				json_RunData.put("ifMonitor", false);
				json_RunData.put("flag",false);
				json_RunData.put("errorInfo", "任务已执行结束!");
			}
		}catch(Exception ex){
			json_RunData.put("flag", false);
			json_RunData.put("ifMonitor", false);
			json_RunData.put("errorInfo", ex.getMessage());
		}
		response.getWriter().print(json_RunData.toString());
		return null;
	}
	/**
	 * Asks the session executor for its available IPs; without an executor the reply carries the
	 * code get_ip_fail instead.
	 */
	public ActionForward findAvailableIps(ActionMapping mapping, ActionForm form, HttpServletRequest request, 
			HttpServletResponse response)throws Exception{
		JSONObject returnJson=new JSONObject();
		ETCExecutor etce = (ETCExecutor) request.getSession(false).getAttribute("ETCExecutor");
		if (etce != null) {
			List<String> ipList = etce.findAvailableIps();
			returnJson.put("flag", true);
			returnJson.put("returnInfo", ipList);
		} else {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "get_ip_fail");
		}
		response.getWriter().print(returnJson.toString());
		return null;
	}
	
	/**
	 * Reports the work lines known to the session executor for the given IPs, one entry per host
	 * and type. type 0 means all types; any other value keeps only matching entries, yet every
	 * host/type pair is still marked as seen.
	 */
	public ActionForward readclientinfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, 
			HttpServletResponse response) throws Exception{
		JSONObject returnJson=new JSONObject();
		ETCExecutor etce = (ETCExecutor) request.getSession(false).getAttribute("ETCExecutor");
		// type and ips are parsed before the executor check, so an absent type or malformed ips
		// throws even when no executor exists.
		int type = Integer.parseInt(request.getParameter("type"));
		JSONArray ipsArr = JSONArray.fromObject(request.getParameter("ips"));
		String[] ips = new String[ipsArr.size()];
		for(int i=0;i<ipsArr.size();i++){
			// Dots in each IP become underscores before lookup, so a.b.c.d becomes a_b_c_d; each
			// element of ips must be an object with an ip field.
			ips[i] = ipsArr.getJSONObject(i).getString("ip").replace(".", "_");
		}
		Vector<WLInfo> wlinfos = null;
		if (etce != null) {
			wlinfos = etce.getWLInfos(ips);
			if (wlinfos != null) {
				JSONArray jsonArr=new JSONArray();
				Map<String, String> tmpMap=new HashMap<String, String>();
				for (int i = 0; i < wlinfos.size(); i++) {
					
					// tmpMap dedups on host + "_" + type. Entries (h1,1), (h1,2), (h1,2) yield one
					// object for h1 when type is 2, and two objects when type is 0.
					if(!tmpMap.containsKey(wlinfos.get(i).getHost()+"_"+ wlinfos.get(i).getType())){
			            if(type == 0||( type!=0 && type== wlinfos.get(i).getType())){
			    			JSONObject json=new JSONObject();
			    			json.put("runnerIp", wlinfos.get(i).getHost());
			    			// runnerUser is always sent as an empty string.
			    			json.put("runnerUser", "");
			    			json.put("runnerType", wlinfos.get(i).getType());
			    			jsonArr.add(json);
			            }
			            tmpMap.put(wlinfos.get(i).getHost()+"_"+ wlinfos.get(i).getType(), "-1");
					}
				}
				returnJson.put("flag", true);
				returnJson.put("returnInfo", jsonArr);
			} else {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "get_workLine_fail");
			}
		} else {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "get_workLine_fail");
		}
		response.getWriter().print(returnJson.toString());
		return null;
	}
	
	
	/**
	 * Loop bound to the request thread: ten rounds, one second apart, each printing the session
	 * executor's counters to standard output. i starts at 1 and the loop ends when ++i reaches 11,
	 * so the request takes about ten seconds and writes no response body.
	 */
	public ActionForward refreshDatas(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		boolean flag = true;
		
		ETCExecutor etce = null;
		int i = 1;
		System.out.println("enter to refreshDatas job......");
		while (flag) {
			Thread.sleep(1000);
			System.out.println("----refreshDatas----"+i+"th----");
			// The executor is read again every round, so a run prepared or removed during the loop
			// shows in later output.
			etce = (ETCExecutor) request.getSession(false)
					.getAttribute("ETCExecutor");
			if (etce == null) {
				System.out.println("Session运行器ETCExecutor为"+etce+"!!");
			} else {
				System.out.println("ProjectID     = "+etce.getProjectID());
				System.out.println("Username      = "+etce.getUserName());
				System.out.println("UserIp        = "+etce.getUserIp());
				System.out.println("TotalCom      = "+etce.getTotalCom());
				System.out.println("TotalCase     = "+etce.getTotalCase());
				System.out.println("FailedCome    = "+etce.getFailedCom());
				System.out.println("FailedCase    = "+etce.getFailedCase());
				System.out.println("SuccessCom    = "+etce.getSuccessCom());
				System.out.println("SuccessCase   = "+etce.getSuccessCase());
				System.out.println("RunTimer      = "+etce.getRunTimer());
				System.out.println("RestTimer     = "+etce.getRestTimer());
				System.out.println("ExecutorState = "+etce.getState());
				System.out.println("Log           = "+etce.getRunningLog());
			}
			System.out.println("---over refreshDatas---"+i+"th----");
			if(++i==11)
				flag = false;
		}
		System.out.println("out of refreshDatas job......");
		return null;
	}
	
	
	//暂停
	public ActionForward suspend(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		 System.out.println("EXTExecutorAction.suspend()");
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("flag", true);
		ETCExecutor etce = null;
		etce = (ETCExecutor) request.getSession(false)
				.getAttribute("ETCExecutor");
		if (etce != null) {
			etce.suspendRun();
		}
		writeResponse(response, jsonObject.toString());
		return null;
	}
	//继续运行
	public ActionForward resume(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		System.out.println("EXTExecutorAction.resume()");
		ETCExecutor etce = null;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("flag", true);
		etce = (ETCExecutor) request.getSession(false)
				.getAttribute("ETCExecutor");
		try{
			if (etce != null) {
				etce.resume();
			}
		}catch(Exception ex){
			log.error(ex.getMessage());
			jsonObject.put("flag", false);
		}
		writeResponse(response, jsonObject.toString());
		return null;
	}
	
	//停止
	public ActionForward stop(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		System.out.println("EXTExecutorAction.stop()");
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try{
			ETCExecutor etce = null;
			etce = (ETCExecutor) request.getSession(false).getAttribute("ETCExecutor");
			if (etce != null) {
				etce.stopRun();
			}
		}catch(Exception ex){
			json.put("flag", false);
		}
		writeResponse(response, json.toString());
		return null;
	}
	
	//关闭页面停掉脚本
	public ActionForward cancel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		System.out.println("EXTExecutorAction.cancel()");
		JSONObject json = new JSONObject();
		json.put("flag", true);
		ETCExecutor etce = null;
		etce = (ETCExecutor) request.getSession(false).getAttribute("ETCExecutor");
		if (etce != null) {
			etce.cancelRun();
			request.getSession().removeAttribute("ETCExecutor");
		}
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * Only prints to standard output; no response body is written.
	 */
	public ActionForward restore1(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		System.out.println("resource has been restored!");
		return null;
	}
	//页面关闭后销毁ETCExecutor对象
	public ActionForward destoryEXTExecutor(ActionMapping mapping, ActionForm form, HttpServletRequest request, 
			HttpServletResponse response)throws Exception{
		System.out.println("EXTExecutorAction.destoryEXTExecutor()");
		ETCExecutor etce = null;
		etce = (ETCExecutor) request.getSession(false).getAttribute("ETCExecutor");
		if (etce != null) {
			request.getSession().removeAttribute("ETCExecutor");
		}
		return null;
	}
	//准备工作
		//1:项目信息
		public ActionForward getProjectList(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response)
				throws Exception{
			// The reply is the service's project JSON with serverList added before writing.
			JSONObject param = new JSONObject();
			//根据项目ID获取项目名称
			param.put("projectId",getUserSummary(request).getProjectID());
			JSONObject json = exectorService.getProjectList(param);
			json.put("serverList", exectorService.getServerList());
			writeResponse(response, json.toString());
			return null;
		}
		//2载入测试包
		public ActionForward loadSetByParentId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			// queryStr is forwarded as qstr, together with parentId and the session project id.
			JSONObject json = null;
			JSONObject params = new JSONObject();
			params.put("projectId", getUserSummary(request).getProjectID());
			params.put("parentId",request.getParameter("parentId"));
			params.put("qstr",request.getParameter("queryStr"));
			json = exectorService.loadSetByParentId(params);
			writeResponse(response, json.toString());
			return null;
		}
		
		//2:读取测试表单
		public ActionForward getRunTable(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response)
				throws Exception{
			// The run is looked up by the raw runName within the session project; unlike
			// checkRunNameIsExist, the name is not passed through getUTFString.
			JSONObject json = null;
			JSONObject params = new JSONObject();
			params.put("runName", request.getParameter("runName"));
			params.put("projectId", getUserSummary(request).getProjectID());
			json = exectorService.getRunTable(params);
			writeResponse(response, json.toString());
			return null;
		}
		
		//3任务绑定
		public ActionForward startTask(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			// Starts a stored task through TaskAutoRunManage, using the project's autoRunResult
			// folder from getFilePath. flag is always true and mess carries the text
			// runTaskByTaskId returns; a non-numeric taskId throws NumberFormatException out of
			// the action.
			JSONObject json = null;
			String result=TaskAutoRunManage.getInstance().runTaskByTaskId(Integer.parseInt(request.getParameter("taskId")),getFilePath(request));
			json = new JSONObject();
			json.put("flag", true);
			json.put("mess", result);
			writeResponse(response, json.toString());
			return null;
		}
		
		
		//3任务绑定\找到可用的设备(任务模块不对设备进行锁定)
		public ActionForward findAvailableIpsByTask(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			// The full IP list for the project and type is passed to queryIpNotUsed, and that same
			// list object is then returned as runnerList.
			JSONObject param = new JSONObject();
			//项目ID与设备类型
			param.put("projectId",getUserSummary(request).getProjectID());
			if(request.getParameter("workLineType") == null){
				param.put("workLineType", "0");
			}else{
				param.put("workLineType", request.getParameter("workLineType"));
			}
			JSONObject returnJson=new JSONObject();
			List<RunnerBean> ipList=exectorService.findAllIPList(param);
			exectorService.queryIpNotUsed( ipList);
			returnJson.put("flag", true);
			returnJson.put("runnerList", ipList);
			writeResponse(response, returnJson.toString());
			return null;
		}
		//3任务绑定完成
		public ActionForward taskRunDetail(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response)
				throws Exception{
			// Saves the task through addTask, then cancels and removes any interactive executor in
			// the session, so binding a task ends the page's own run. Free-text fields are decoded
			// with getUTFString; runName, runType, startTime, emailNotice and taskId are forwarded
			// raw.
			JSONObject json = null;
			JSONObject params = new JSONObject();
			params.put("projectId", getUserSummary(request).getProjectID());
			params.put("created_user", getUserSummary(request).getUserName());
			params.put("runName",request.getParameter("runName"));
			params.put("runType",request.getParameter("runType"));
			params.put("startTime",request.getParameter("startTime"));
			params.put("taskDetail",Ixvavex.getUTFString(request.getParameter("taskDetail")));
			params.put("emailNotice",request.getParameter("emailNotice"));
			params.put("emailNotieceName",Ixvavex.getUTFString(request.getParameter("emailNotieceName")));
			//taskId
			params.put("taskId",request.getParameter("taskId"));
			//versionName
			params.put("versionName",Ixvavex.getUTFString(request.getParameter("versionName")));
			//controlName
			params.put("controlName",Ixvavex.getUTFString(request.getParameter("controlName")));
			json = exectorService.addTask(params);
			ETCExecutor etce = null;
			etce = (ETCExecutor) request.getSession(false).getAttribute("ETCExecutor");
			if (etce != null) {
				etce.cancelRun();
				request.getSession().removeAttribute("ETCExecutor");
			}
			writeResponse(response, json.toString());
			return null;
		}
		
		public ActionForward deleteTaskDetailByID(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			// Forwards only taskId; no project or user is added to the parameters.
			JSONObject json = null;
			JSONObject params = new JSONObject();
			params.put("taskId",request.getParameter("taskId"));
			json = exectorService.deleteTaskDetailByID(params);
			writeResponse(response, json.toString());
			return null;
		}
		
		//查询任务列表
		public ActionForward findAllTaskList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			// Paging values are forwarded as strings and not scoped to the session project;
			// userName, runName and versionName are decoded first.
			JSONObject json = null;
			JSONObject params = new JSONObject();
			params.put("pageIndex",request.getParameter("pageIndex"));
			params.put("pageCount",request.getParameter("pageCount"));
			params.put("userName",Ixvavex.getUTFString(request.getParameter("userName")));
			params.put("runName",Ixvavex.getUTFString(request.getParameter("runName")));
			params.put("versionName",Ixvavex.getUTFString(request.getParameter("versionName")));
			json = exectorService.queryTaskList(params);
			writeResponse(response, json.toString());
			return null;
		}
		
		// 显示任务详情信息
		public ActionForward findTaskDetailByID(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			JSONObject json = null;
			JSONObject params = new JSONObject();
			params.put("taskId", request.getParameter("taskId"));
			json = exectorService.queryTaskDetail(params);
			writeResponse(response, json.toString());
			return null;
		}
		
		// 查询任务日志
				public ActionForward queryTaskLogByID(ActionMapping mapping, ActionForm form, HttpServletRequest request,
						HttpServletResponse response) throws Exception {
					// An absent pageIndex or pageCount becomes the Integer 0, so the service can
					// receive either a string or a number under the same key.
					JSONObject json = null;
					JSONObject params = new JSONObject();
					params.put("taskId", request.getParameter("taskId"));
					params.put("pageIndex", request.getParameter("pageIndex")==null?0:request.getParameter("pageIndex"));
					params.put("pageCount", request.getParameter("pageCount")==null?0:request.getParameter("pageCount"));
					json = exectorService.queryTaskLogByID(params);
					writeResponse(response, json.toString());
					return null;
				}
		//按时间、用户、版本、运行名称查询任务日志
				public ActionForward queryAllTaskLog(ActionMapping mapping, ActionForm form, HttpServletRequest request,
						HttpServletResponse response) throws Exception {
					// startTime, endTime and createUser are forwarded raw; only versionName and
					// runName are decoded.
					JSONObject json = null;
					JSONObject params = new JSONObject();
					params.put("startTime", request.getParameter("startTime"));
					params.put("endTime", request.getParameter("endTime"));
					params.put("createUser", request.getParameter("createUser"));
					params.put("pageIndex", request.getParameter("pageIndex"));
					params.put("pageCount", request.getParameter("pageCount"));
					params.put("versionName",Ixvavex.getUTFString(request.getParameter("versionName")));
					params.put("runName", Ixvavex.getUTFString(request.getParameter("runName")));
					json = exectorService.queryAllTaskLog(params);
					writeResponse(response, json.toString());
					return null;
				}
				
				public ActionForward deleteTaskLog(ActionMapping mapping, ActionForm form, HttpServletRequest request,
						HttpServletResponse response) throws Exception {
					// taskIds is forwarded to deleteTaskLog as a single string.
					JSONObject json = null;
					JSONObject params = new JSONObject();
					params.put("taskIds", request.getParameter("taskIds"));
					json = exectorService.deleteTaskLog(params);
					writeResponse(response, json.toString());
					return null;
				}
				
				//任务停止
				public ActionForward stopTask(ActionMapping mapping, ActionForm form, HttpServletRequest request,
						HttpServletResponse response) throws Exception {
					// Without a taskId nothing happens and flag is true. A task with a live
					// executor is stopped through it; otherwise its state is set directly through
					// updateTaskState. Either way the executor entry is then removed from
					// TaskAutoRunManage, and any exception, including a non-numeric id, becomes
					// flag false.
					System.out.println("EXTExecutorAction.stop()");
					JSONObject json = new JSONObject();
					json.put("flag", true);
					try{
						String taskStr = request.getParameter("taskId");
						if(taskStr!=null){
							ETCExecutorTask etce = TaskAutoRunManage.getInstance().getExecutorByTaskId(Integer.parseInt(taskStr));
							if (etce != null) {
								etce.stopRun(Integer.parseInt(taskStr));
							}
							//如果任务内存中都没有启动失败，直接设置任务成结束状态
							else{
								TaskAutoRunManage.getInstance().updateTaskState(Integer.parseInt(taskStr));
							}
							TaskAutoRunManage.getInstance().removeExectorByTaskId(Integer.parseInt(taskStr));
						}
					}catch(Exception ex){
						json.put("flag", false);
					}
					writeResponse(response, json.toString());
					return null;
				}
				
				public ActionForward cancelTask(ActionMapping mapping, ActionForm form, HttpServletRequest request,
						HttpServletResponse response) throws Exception {
					// Cancels and unregisters a running task; an unknown task id is ignored with
					// flag true. The id is parsed outside any try, so an absent or non-numeric
					// taskId throws out of the action.
					System.out.println("EXTExecutorAction.cancel()");
					JSONObject json = new JSONObject();
					json.put("flag", true);
					String taskIdStr = request.getParameter("taskId");
					ETCExecutorTask etce = null;
					etce = TaskAutoRunManage.getInstance().getExecutorByTaskId(Integer.parseInt(taskIdStr));
					if (etce != null) {
						etce.cancelRun();
						TaskAutoRunManage.getInstance().removeExectorByTaskId(Integer.parseInt(taskIdStr));
					}	
					writeResponse(response, json.toString());
					return null;
				}
				//设备信息
				public ActionForward findAllDeviceFromExe(ActionMapping mapping, ActionForm form, HttpServletRequest request,
						HttpServletResponse response)throws Exception{
					// serverIp is sent as execIp, and an absent workLineType becomes an empty
					// string rather than "0".
					JSONObject param = new JSONObject();
					param.put("execIp",request.getParameter("serverIp"));
					System.out.println("findAllDeviceFromExe+++++++++++++++++++++++");
					if(request.getParameter("workLineType")!=null){
						param.put("workLineType", request.getParameter("workLineType"));
					}else{
						param.put("workLineType", "");
					}
					JSONObject json = exectorService.findAllDeviceFromExe(param);
					writeResponse(response, json.toString());
					return null;
				}
				
				
				public ActionForward findAllDevices(ActionMapping mapping, ActionForm form, HttpServletRequest request,
						HttpServletResponse response)throws Exception{
					// Always queries with an empty workLineType; no request parameter or project
					// id is read.
					JSONObject param = new JSONObject();
					param.put("workLineType", "");
					JSONObject json = exectorService.findAllDevices(param);
					writeResponse(response, json.toString());
					return null;
				}

				public ActionForward updateDeviceById(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response)throws Exception{
					// deviceInfo is decoded and forwarded together with the session project id.
					JSONObject param = new JSONObject();
					param.put("projectId",getUserSummary(request).getProjectID());
					param.put("deviceInfo", Ixvavex.getUTFString(request.getParameter("deviceInfo")));
					JSONObject json = exectorService.updateDeviceById(param);
					writeResponse(response, json.toString());
					return null;
				}
				//deleteDeviceById

				public ActionForward deleteDeviceById(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response)throws Exception{
					// deviceId must be numeric: Integer.parseInt throws NumberFormatException on
					// an absent or bad value, and nothing here catches it.
					String id=request.getParameter("deviceId");
					JSONObject json = exectorService.deleteDeviceById(Integer.parseInt(id));
					writeResponse(response, json.toString());
					return null;
				}
				
				//loadTestedServerData
				public ActionForward loadTestedServerData(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response)throws Exception{
					// Unlike the other handlers, the service returns a JSONArray, which is written
					// as is.
					JSONArray json = exectorService.loadTestedServerData();
					writeResponse(response, json.toString());
					return null;
				}
				public ActionForward compatibilityAndrMa(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response)throws Exception{
					 // Builds a compatibility report workbook for the chosen devices. The template
					 // compatibilitySamples.xlsx is copied to <compatibilityName>.xlsx in the same
					 // folder, filled from device, brand, OS and camera queries, and written back
					 // over the copy. flag false is returned only when the name would place the
					 // file outside the template folder.
					 JSONObject json_RunData =new JSONObject();
					 json_RunData.put("flag", true);
					 String runners = request.getParameter("deviceIds");
					 JSONArray jsonRunners = JSONArray.fromObject(runners);
					 String compatibilityName=request.getParameter("compatibilityName");
					 String modelExcel=this.getContextPath(request, "/file/compatibilityTest/compatibilitySamples.xlsx");
					 // compatibilityName becomes the file name with ".xlsx" appended, and
					 // isInsideFolder checks it before any file is created.
					 String newFileName=compatibilityName+".xlsx";
					 File file=new File(modelExcel);   
					 File newFile = new File(file.getParent(), newFileName);   
					 if(!isInsideFolder(file.getParentFile(), newFile)){
						 json_RunData.put("flag", false);
						 response.getWriter().print(json_RunData.toString());
						 return null;
					 }
					 ExcelUtils.fileChannelCopy(file, newFile);      //复制文件
					 String path=newFile.getPath();
					 // The template stream is closed right after the workbook loads, so the same
					 // path can be reopened for writing at the end.
					 FileInputStream template = new FileInputStream(path);
					 XSSFWorkbook workBook;
					 try {
						 workBook=new XSSFWorkbook(template);
					 } finally {
						 template.close();
					 }
					 //把设备列表的信息给设置好
					 XSSFSheet sheet=workBook.getSheetAt(5);
					 StringBuilder sb=new StringBuilder();
					 for (int i = 0; i < jsonRunners.size(); i++) {
							JSONObject job = jsonRunners.getJSONObject(i);  // 遍历 jsonarray 数组，把每一个对象转成 json 对象
							// deviceId is cast to String, so each element must hold it as a JSON
							// string.
							String deviceId=(String) job.get("deviceId");
							// 转义单引号，防止拼入 SQL 的 IN 条件时被注入
							String quotedId = String.valueOf(deviceId).replace("'", "''");
							// Builds a quoted, comma-separated list for the service queries, so
							// ids A and B give "'A','B'"; an empty deviceIds array yields an empty
							// string.
							if(i==jsonRunners.size()-1){
								sb.append("'"+quotedId+"'");
							}else{
								sb.append("'"+quotedId+"'").append(",");
							}
						}
					 String newsqlIn = sb.toString().trim();
					 List<DeviceBean>  devicesList = exectorService.queryMachinebyDids(newsqlIn);
					 int rowIndex=2;
					 for (DeviceBean deviceBean : devicesList) {
						 XSSFRow row=sheet.getRow(rowIndex);
						 // Column 0 numbers the devices from 1, since rowIndex starts at 2 and 2 -
						 // 1 = 1. Columns 4 and 9 are cleared and column 11 gets a fixed label.
						 row.getCell(0).setCellValue(rowIndex-1);
						 row.getCell(1).setCellValue(deviceBean.getServerIp());
						 row.getCell(2).setCellValue(deviceBean.getManufacturer());
						 row.getCell(3).setCellValue(deviceBean.getModel());
						 row.getCell(4).setCellValue("");
						 row.getCell(5).setCellValue(deviceBean.getRamSize());
						 row.getCell(6).setCellValue(deviceBean.getStorage_size());
						 row.getCell(7).setCellValue(deviceBean.getScreenSize());
						 row.getCell(8).setCellValue(deviceBean.getCameraPreview());
						 row.getCell(9).setCellValue("");
						 row.getCell(10).setCellValue(deviceBean.getOsVersion());
						 row.getCell(11).setCellValue("全网通");
						 rowIndex++;
						}
					// Sheet index 4 holds three count tables in columns 7 and 8: brands from row
					// 3, OS versions from row 23 and camera values from row 39. The brand table
					// therefore has rows 3 to 22 and the OS table rows 23 to 38 before the next
					// block begins.
					sheet=workBook.getSheetAt(4);
					 rowIndex=3;
					 List<BrandNumBean>  brandNumBeanList=exectorService.queryBrandNumbyDids(newsqlIn);
						 for	 (BrandNumBean bean : brandNumBeanList) {
							 XSSFRow row=sheet.getRow(rowIndex);
							 row.getCell(7).setCellValue(bean.getManufacturer());
							 row.getCell(8).setCellValue(bean.getNum());
						   rowIndex++;
						}

						 rowIndex=23;
						 List<OsNumBean> osNumBeanList =exectorService.queryOsNumbyDids(newsqlIn);
							 for (OsNumBean bean : osNumBeanList) {
								 XSSFRow row=sheet.getRow(rowIndex);
								 row.getCell(7).setCellValue(bean.getOsVersion());
								 row.getCell(8).setCellValue(bean.getNum());
								 rowIndex++;
								}
							 
							 rowIndex=39;
							 List<cameraNumBean> cameraNumList=exectorService.querycameraNumbyDids(newsqlIn);
								 for (cameraNumBean bean : cameraNumList) {
									 XSSFRow row=sheet.getRow(rowIndex);
									 row.getCell(7).setCellValue(bean.getCameraPreview());
									 row.getCell(8).setCellValue(bean.getNum());
									 rowIndex++;
									}
					 // The filled workbook overwrites the copied file, not the template.
					 FileOutputStream excelFileOutPutStream = new FileOutputStream(path);
					 try {
						 workBook.write(excelFileOutPutStream);
						 excelFileOutPutStream.flush();
					 } finally {
						 excelFileOutPutStream.close(); 
					 }
					 ETCExecutor etce = null;
					 etce = (ETCExecutor) request.getSession(false).getAttribute("ETCExecutor");
					 response.getWriter().print(json_RunData.toString());
					 return null;
				}
	
}
