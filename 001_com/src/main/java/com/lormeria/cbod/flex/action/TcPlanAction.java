package com.lormeria.cbod.flex.action;

import cn.hutool.core.date.DateTime;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IPlanVersionReqService;
import com.lormeria.cbod.flex.service.inter.TcPlanService;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;
import com.lormeria.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>TestCase: Action 类</p>
 *
 */
public class TcPlanAction extends BaseAction {

	private TcPlanService tcPlanService = ServiceFactory.getInstance().getTcPlanService();

	private TcRequirementService tcRequirementService = ServiceFactory.getInstance().getTcRequirementService();

	private IPlanVersionReqService versionReqService = FlexDAOFactory.getInstance().getVersionReqService();

	/**
	 * 获取需求
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadReq(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		String parentId = request.getParameter("id");
		String str = request.getParameter("queryStr");
		json.put("returnInfo",tcRequirementService.getReqByParentId(Integer.parseInt(parentId),str,getUserSummary(request).getProjectID(),getUserSummary(request).getUserName()));
		writeResponse(response,json.toString());
		return null;
	}

	/**
	 * 查询属性信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryPlanAttribute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		json = tcPlanService.queryPlanAttribute(params);
		writeResponse(response,json.toString());
		return null;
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
		JSONObject json = tcPlanService.checkBugFixedInVersion(name,getUserSummary(request).getProjectID().toString());
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 获取版本与需求关联
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getVersionReq(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String versionReqObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));// 参数化查询字符串
		JSONObject versionReq = JSONObject.fromObject(versionReqObj);
		versionReq.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, versionReqService.getVersionReq(versionReq).toString());
		return null;
	}

	/**
	 * 根据需求id和版本id获取版本与需求关联
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getVersionReqByReqIdAndVersionId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String versionReqObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));// 参数化查询字符串
		JSONObject versionReq = JSONObject.fromObject(versionReqObj);
		versionReq.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, versionReqService.getVersionReqByReqIdAndVersionId(versionReq).toString());
		return null;
	}

	/**
	 * 根据需求ID获取版本与需求关联
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getVersionReqByReqId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String versionReqObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));// 参数化查询字符串
		JSONObject versionReq = JSONObject.fromObject(versionReqObj);
		versionReq.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, versionReqService.getVersionReqByReqId(versionReq).toString());
		return null;
	}

	/**
	 * 删除版本与需求关联
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward delVersionReq(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String versionReqStrObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));// 参数化查询字符串
		JSONObject versionReqObj = JSONObject.fromObject(versionReqStrObj);
		versionReqObj.put("projectId",getUserSummary(request).getProjectID());
		versionReqObj.put("userName",getUserSummary(request).getUserName());
		writeResponse(response, versionReqService.delVersionReq(versionReqObj).toString());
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
	public ActionForward getRunId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param  = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("paramObj")));
		param.put("runProjectId", getUserSummary(request).getProjectID());
		writeResponse(response, tcPlanService.getRunId(param).toString());
		return null;
	}

	/**
	 * 测试周期和缺陷关联
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateCycleIdByBugId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("id", request.getParameter("id"));// 周期Id
		param.put("bugIds", JSONArray.fromObject(request.getParameter("bugIds")));// 缺陷id组
		param.put("projectId",getUserSummary(request).getProjectID());
		writeResponse(response, tcPlanService.updateCycleIdByBugId(param).toString());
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
		String path = request.getSession(false).getServletContext().getRealPath("/");
		String modulePath = new StringBuilder(String.valueOf(path)).append("file").append(File.separator).append("testplan").append(File.separator).append("CycleReportTemplate.docx").toString();
		try {
			byte[] bytes = null;
			File tmpfile = new File(modulePath);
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
				}
				OutputStream outs = null;
				try {
					outs = response.getOutputStream();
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
		if(request.getParameter("projectId")!=null){
			param.put("projectId", request.getParameter("projectId"));
		}else{
			param.put("projectId", getUserSummary(request).getProjectID());
		}
		// 项目名称
		param.put("projectName", getUserSummary(request).getProjectName());


		// 模板路径
		String path = request.getSession(false).getServletContext().getRealPath("/");
		String modulePath = new StringBuilder(String.valueOf(path)).append("file").append(File.separator).append("report").toString();
		String runLogPath = new StringBuilder(String.valueOf(path)).append("file").append(File.separator).append("runLog").toString();
		String destPath = new StringBuilder(runLogPath).append(File.separator).append(param.getString("RUNNAME")).toString();
		if (!isInsideFolder(new File(runLogPath), new File(destPath))) {
			return null;
		}
		String type = request.getParameter("type");
		try {

			File tmpFile = new File(new StringBuilder(destPath).append(File.separator).append("report").toString());
			if(!tmpFile.exists()){
				FileUtil.copyFolder(modulePath, destPath);
			}
			// 文件路径
			param.put("path",new StringBuilder(destPath).append(File.separator).append("report").append(File.separator).append("page").append(File.separator).append("data").toString());
			JSONObject returnJson = tcPlanService.outRunLogReport(param);
			if("0".equals(type)){
				returnJson.put("flag", true);
				writeResponse(response, returnJson.toString());
			}else{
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

		JSONObject returnJson = tcPlanService.outCompareReport(param);// 生成报告
		try {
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
