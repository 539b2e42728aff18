/*
 * Serves the report-template screens through Struts actions: each public method reads request
 * parameters, calls the template service or a report DAO, and writes either a JSON string through
 * writeResponse or a file stream to the response, always returning a null forward. Template files
 * live in one store directory under the web root: uploadTemplate writes them into a time-named
 * subfolder and returns the relative path, resolvingTemplate parses that file and records it, and
 * processReport, doDownloadTemplate and deleteTemplate read or remove it later. Paths to template
 * files taken from requests or stored records are passed through resolveReportFile, which keeps
 * them inside that store. The two service fields are fetched from the service factory when the
 * action instance is built and are shared by all methods.
 */
package com.ixvavex.report.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.report.dao.impl.ReportSysDAO;
import com.ixvavex.report.docgenerate.DocType;
import com.ixvavex.report.entities.ChartArguments;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.VariableBean;
import com.ixvavex.report.exception.FileNotSupportException;
import com.ixvavex.report.exception.ResolveException;
import com.ixvavex.report.itext.impl.WriteWord;
import com.ixvavex.report.mapping.TmReportLayout;
import com.ixvavex.report.mapping.TmReportQueryinfoGroup;
import com.ixvavex.report.mapping.TmReportTemplate;
import com.ixvavex.report.service.IReportSysService;
import com.ixvavex.report.service.IReportTemplateService;
import com.ixvavex.report.upload.HttpFileUpload;
import com.ixvavex.report.utils.ReportUtil;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.ValidationUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.action.BaseAction;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReportTemplateAction extends BaseAction {
	
	IReportSysService reportSysService = ServiceFactory.getInstance()
			.getReportSys();
	
	/**
	 * Handles the template query, parse, save, update, export and delete calls made by the actions
	 * below.
	 */
	IReportTemplateService reportTemplateService = ServiceFactory
			.getInstance().getReportTemplateService();

	/**
	 * 获取模板列表
	 * method:getRPTList
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	public ActionForward getRPTList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Builds a filter template from the optional parameters, fetches one page of templates and
		// the total count, and answers with rows, total and the report group list; any exception
		// adds an error key.
		JSONObject json = new JSONObject();
		try {
			// page and rows are required: parseInt on a missing or non-numeric value throws
			// NumberFormatException, which the catch turns into the error answer.
			Integer page = Integer.parseInt(request.getParameter("page"));
			Integer rows = Integer.parseInt(request.getParameter("rows"));
			TmReportTemplate template = new TmReportTemplate();

			// Each filter field is set only when its parameter is non-empty, so absent filters
			// leave the field null on the query bean.
			if (ValidationUtil.isNotEmpty(request.getParameter("name"))) {
				template.setName(request.getParameter("name"));
			}

			if (ValidationUtil.isNotEmpty(request.getParameter("isactive"))) {
				template.setIsactive(Integer.parseInt(request.getParameter("isactive")));
			}

			if (ValidationUtil.isNotEmpty(request.getParameter("scurityPolicy"))) {
				template.setScurityPolicy(Integer.parseInt(request
						.getParameter("scurityPolicy")));
			}

			if (ValidationUtil.isNotEmpty(request.getParameter("projectId"))) {
				template.setProjectId(Integer.parseInt(request
						.getParameter("projectId")));
			}

			// groupId is applied only when present and not the empty string.
			if (request.getParameter("groupId") != null
					&& !request.getParameter("groupId").equals("")) {
				template.setGroupId(Integer.parseInt(request.getParameter("groupId")));
			}

			List<TmReportTemplate> list = reportTemplateService.getRPTList(template,
					page, rows);

			// Nulling the datasource and layout collections makes JSONArray.fromObject write them
			// as null instead of serialising their contents into every row.
			for (TmReportTemplate tmReportTemplate : list) {
				// 设置集合为null
				tmReportTemplate.setTmReportDatasources(null);
				tmReportTemplate.setTmReportLayouts(null);
			}

			JSONArray templates = new JSONArray();
			templates = JSONArray.fromObject(list);

			ReportSysDAO rsd = new ReportSysDAO();

			List<TmReportQueryinfoGroup> reportGropList = rsd
					.queryQueryInfoGroupByParentTierAndType("");

			json.put("reportGropList", reportGropList);
			json.put("rows", templates);
			// The count uses the same filter bean as the page query, so total matches the filtered
			// list.
			json.put("total", reportTemplateService.getRPTCount(template, page, rows));
		} catch (Exception e) {
			json.put("error", "查询列表失败.");
		}

		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 根据模板分组获取模板
	 * method:getRPTListByGroupId
	 */
	public ActionForward getRPTListByGroupId(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// getRPTList already reads the groupId parameter, so this action gives the same answer for
		// the same request.
		getRPTList(mapping, form, request, response);
		return null;
	}
	
	/**
	 * 解析新模板
	 * method:resolvingTemplate
	 */
	public ActionForward resolvingTemplate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// flag starts false and becomes true only when the insert returns a positive id; every
		// failure path leaves it false and adds an error message.
		JSONObject json = new JSONObject();
		json.put("flag", false);
		// Filled by initFromTemplateWithDir with keys it could not use, then returned to the
		// client under invalidKeys.
		List<String> invalidKeys = new ArrayList<String>();
		try {
			String filePath = request.getParameter("fileName");
			/*解析报表生成*/
			String oriName = Ixvavex.getUTFString(request.getParameter("oriName"));
			// fileName is the relative path returned by uploadTemplate; a path resolving outside
			// the store throws IOException, which the outer catch reports as 报表模板没有找到.
			String finalFilePath = resolveReportFile(request, filePath);
			List<QueryStructureBean> result = reportTemplateService
					.initFromTemplateWithDir(null, finalFilePath, invalidKeys);
			// An empty structure list means the template's layout could not be read, and is
			// reported with this ResolveException message.
			if(ValidationUtil.isEmpty(result)){
				throw new ResolveException("模板层级结构有误,请检查模板.");
			}
			// This inner try separates failures while saving the record (添加模板信息失败) from parse
			// failures handled by the outer catch.
			try {
				reportTemplateService.getStructuresFromRequest(result);
			
				TmReportTemplate reportTemplate = new TmReportTemplate();
				// A new template starts with project new id 0, security policy 0 and inactive; src
				// keeps the relative path so the file can be found again through
				// resolveReportFile.
				reportTemplate.setProjectNewId(0);
				reportTemplate.setName(oriName);
				reportTemplate.setSrc(filePath);
				reportTemplate.setScurityPolicy(0);
				reportTemplate.setRecordDate(new Date());
				reportTemplate.setRecordCreator(getUserSummary(request).getUserID());
	
				
				// The policy was set to 0 just above, so the else branch runs and projectId is
				// stored as null.
				if (reportTemplate.getScurityPolicy() == 1) {
					reportTemplate.setProjectId(Integer.parseInt(request.getParameter("projectId")));
				} else {
					reportTemplate.setProjectId(null);
				}
	
				reportTemplate.setIsactive(0);
				// groupId is required here; a missing value throws and the inner catch answers
				// 添加模板信息失败.
				reportTemplate.setGroupId(Integer.parseInt(request
						.getParameter("groupId")));
				
				// The service stores the record together with the parsed structures; a positive
				// return is treated as the new template id.
				int id = reportTemplateService.addReoportTemplate(reportTemplate, result);
				if (id > 0) {
					json.put("flag", true);
					json.put("result", "添加成功.");
				} else {
					json.put("error", "添加失败.");
				}
				// templateId is sent even when the insert did not return a positive id.
				json.put("templateId", id);
				JSONArray structruesArrays = new JSONArray();
				structruesArrays = JSONArray.fromObject(result);
				json.put("fileName", oriName);
				json.put("filePath", filePath);
				json.put("structrues", structruesArrays);
				json.put("projectName", getUserSummary(request).getProjectName());
				json.put("invalidKeys", invalidKeys);
				
			} catch (Exception e) {
				json.put("flag", false);
				json.put("error", "添加模板信息失败.");
			}
		} catch (Exception e) {
			// IOException covers both a missing template file and a path rejected by
			// resolveReportFile.
			if (e instanceof IOException) {
				json.put("error", "报表模板没有找到.");
			} else if (e instanceof ResolveException || e instanceof FileNotSupportException) {
				json.put("error", e.getMessage());
			} else {
				json.put("error", "初始化报表失败.");
			}
			log.error(e.getMessage(), e);
		}

		writeResponse(response, json.toString());

		return null;
	}
	
	/**
	 * 根据结构获取模板数据项
	 * method:getQueryInfoByStructure
	 */
	public ActionForward getQueryInfoByStructure(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Rebuilds a QueryStructureBean from the strStructureBean JSON, sets its value masks from
		// its own key, then lets the service fill it from stored data and returns it under
		// jsonStructure.
		JSONObject json = new JSONObject();
		try {
			String templateId = request.getParameter("templateId");
			String templateQueryKey = request.getParameter("templateQueryKey");
			String strStructureBean = request.getParameter("strStructureBean");
			
			JSONObject obj = JSONObject.fromObject(strStructureBean);
			QueryStructureBean queryStructureBean = (QueryStructureBean) JSONObject.toBean(obj, QueryStructureBean.class);
			
			JSONObject jsonStructure = new JSONObject();
			// Masks come from the key inside the posted bean, not from the templateQueryKey
			// request parameter used on the next line.
			queryStructureBean.setValueMasks(ReportUtil.analysisQueryKey(queryStructureBean.getTemplateQueryKey()).getValueMasks());
			queryStructureBean = reportTemplateService.paddingStructureFromDB(queryStructureBean, templateId, templateQueryKey);
			jsonStructure = JSONObject.fromObject(queryStructureBean);
			json.put("jsonStructure", jsonStructure);
		} catch (Exception e) {
			// Only the exception object is logged here, without a separate message.
			log.error(e);
			json.put("error", "获得数据项失败,请联系管理员.");
		}
		writeResponse(response, json.toString());
		return null;
	}
	
	
	
	/**
	 * 更新报表模板信息
	 * method:updateReportTemplateInfo
	 */
	@SuppressWarnings("unused")
	public ActionForward updateReportTemplateInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		String strTemplateId = request.getParameter("templateId");
		String templateName = Ixvavex.getUTFString(request.getParameter("name"));
		String scurityPolicy = request.getParameter("scurityPolicy");
		// projectNewId is parsed before the try, so a missing or non-numeric value propagates out
		// of the action instead of producing a JSON answer.
		Integer projectNewId = Integer.parseInt(request.getParameter("projectNewId"));
		String groupId = request.getParameter("groupId");
		String fileName = request.getParameter("fileName");
		String isActive = request.getParameter("isactive");
		// result is empty, so the update branch below is the one that runs.
		String result = "";
		JSONObject json = new JSONObject();
		
		 try {
			 if (ValidationUtil.isEmpty(result)) {
				 // A new file name is only checked through resolveReportFile; a path outside the
				 // store throws and the answer becomes 保存失败, while the record keeps the relative
				 // name.
				 if (ValidationUtil.isNotEmpty(fileName)) {
					 resolveReportFile(request, fileName);
				 }
				 TmReportTemplate reportTemplate = new TmReportTemplate();
				 reportTemplate.setProjectNewId(projectNewId);
				 reportTemplate.setName(templateName);
				 reportTemplate.setSrc(fileName);
				 reportTemplate.setScurityPolicy(Integer.parseInt(scurityPolicy));
				 reportTemplate.setRecordDate(new Date());
				 reportTemplate.setRecordCreator(getUserSummary(request).getUserID());
				 
				 // Policy 1 needs the projectId parameter; any other policy stores a null project.
				 if (reportTemplate.getScurityPolicy() == 1) {
					 reportTemplate.setProjectId(Integer.parseInt(request.getParameter("projectId")));
				 } else {
					 reportTemplate.setProjectId(null);
				 }
				 
				 if (ValidationUtil.isNotEmpty(strTemplateId)) {
					 reportTemplate.setId(Integer.parseInt(strTemplateId));
				 }
				 
				 if (ValidationUtil.isNotEmpty(isActive)) {
					 reportTemplate.setIsactive(Integer.parseInt(isActive));
				 }
				 
				 // groupId is required; a missing or non-numeric value ends in the 保存失败 answer.
				 reportTemplate.setGroupId(Integer.parseInt(groupId));
				 
				 boolean flag = reportTemplateService.updateReoportTemplate(reportTemplate);	
				 json.put("flag", flag);
		} else {
			json.put("result", result);
		}
		} catch (Exception ex) {
			json.put("result", "保存失败.");
		}
		 
		writeResponse(response, json.toString());
		
		return null;
	}
	
	/**
	 * 获取模板数据
	 * method:processReport
	 */
	public ActionForward processReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// A missing or non-numeric templateId throws here, before any response header is written.
		String templateId = request.getParameter("templateId");
		TmReportTemplate reportTemplate = new TmReportTemplate();
		reportTemplate.setId(Integer.parseInt(templateId));
		reportTemplate = reportTemplateService.getTmReportTemplateById(reportTemplate);
		processFile(reportTemplate, request, response);
		
		return null;
	}

	/**
	 *保存模板分组信息
	 * method:saveReportGroup
	 */
	public ActionForward saveReportGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Groups saved here always get type "report"; id is set only when supplied, so without it
		// the bean keeps its default id.
		TmReportQueryinfoGroup info = new TmReportQueryinfoGroup();
		ReportSysDAO reportSysDAO =new ReportSysDAO();
		String groupName = Ixvavex.getUTFString(request.getParameter("name"));
		String id = request.getParameter("id");
		String tier = request.getParameter("tier");
		info.setName(groupName);
		info.setTier(tier);
		info.setType("report");
		if(id != null  && !"".equals(id)){					
			info.setId(Integer.parseInt(id));			
		}
		JSONObject json = new JSONObject();
		json.put("info", reportSysDAO.saveReportGroup(info));
		// The id is read from the bean after saveReportGroup returns, so it shows whatever value
		// the DAO left in it.
		json.put("id", info.getId());
		json.put("tier", info.getTier());
		json.put("name", info.getName()); 
		writeResponse(response, json.toString());

		return null;
	}

	/**
	 *删除模板分组数据
	 * method:deleteReportGroup
	 */
	public ActionForward deleteReportGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		ReportSysDAO reportSysDAO = new ReportSysDAO();
		TmReportQueryinfoGroup info = new TmReportQueryinfoGroup();
		
		// id is required; name and tier are taken as sent, without the UTF conversion used by
		// saveReportGroup.
		info.setId(Integer.parseInt(request.getParameter("id")));
		info.setName(request.getParameter("name"));
		info.setTier(request.getParameter("tier"));
		
		
		System.out.println("delete:"+info.getName());
		JSONObject json = new JSONObject();
		json.put("deleteResult", reportSysDAO.deleteReportGroup(info)); 
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 文件导出方法(poi)
	 * method:processFile
	 */
	@SuppressWarnings("resource")
	private void processFile(TmReportTemplate template,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Exports a generated document: WORD expects an XWPFDocument and EXCEL an HSSFWorkbook
		// from processReport, and any other format writes no body.
		ServletOutputStream out = null;
		try{
			String formart = request.getParameter("format");  //可能为WORD 可能为EXCEL
			DocType docType = DocType.getDocType(formart);
			
			// Picture files used while building the report are placed under
			// file/tmpReportPictureFile below the web root.
			String picPath = getRealPath(request, "/") + "file" + File.separator + "tmpReportPictureFile";
			
			String finalFilePath = resolveReportFile(request, template.getSrc());
			
			Object object = reportTemplateService.processReport(template, finalFilePath, docType, picPath);
			if("WORD".equals(formart)){
				XWPFDocument doc = (XWPFDocument)object;
				// The name is URL-encoded as UTF-8 so non-ASCII template names fit in the header;
				// for example a space in the name becomes '+'.
				String filename = URLEncoder.encode(template.getName()+".docx","UTF-8");
				response.setHeader("Content-Disposition", "attachment; filename=\""+ filename +"\"");
				response.setContentType("application/octet-stream;charset=UTF-8");
			    response.setHeader("Pragma", "public");
			    response.setStatus(HttpServletResponse.SC_OK);
			    // The servlet API allows setBufferSize only before content is written, so it comes
			    // before getOutputStream.
			    response.setBufferSize(20 * 1024);
			    response.setHeader("Cache-Control", "max-age=0");
	            response.setDateHeader("Expires", 0);
	            out = response.getOutputStream();
			   
		        doc.write(out);
			}else if("EXCEL".equals(formart)){
				HSSFWorkbook wb = (HSSFWorkbook)object;
				String filename = URLEncoder.encode(template.getName()+".xls","UTF-8");
				response.setHeader("Content-Disposition", "attachment;filename="+ filename);  
		        response.setContentType("application/x-msdownload;"+"UTF-8");  
		        response.setStatus(HttpServletResponse.SC_OK);
	            out = response.getOutputStream();
			   
		        wb.write(out);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// If the output stream was already taken, the uncommitted buffer is reset to drop any
			// partial document, and the error text is written through that same stream because the
			// servlet API does not allow getWriter after getOutputStream.
			response.setCharacterEncoding("UTF-8");
			if (out != null && !response.isCommitted()) {
				response.resetBuffer();
			}
			PrintWriter writer = out != null ? new PrintWriter(new OutputStreamWriter(out, "UTF-8")) : response.getWriter();
			writer.println("错误:");
			writer.print(e.getMessage());
			writer.flush();
			// A writer over out is not closed here; the finally block flushes and closes out.
			if (out == null) {
				writer.close();
			}
		} finally{
			if(out != null){
				out.flush();
				out.close();
			}
		}
	}
	
	/**
	 * 测试文件导出方法
	 * method:processTempFile
	 */
	@SuppressWarnings("unused")
	private void processTempFile(TmReportTemplate template,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Picks a WriteWord generator by the template name prefix and streams the generated file;
		// with no matching prefix fileName stays empty and opening it throws, which goes to the
		// error writer.
		BufferedInputStream bis = null;
		OutputStream os = null;
		BufferedOutputStream bos = null;
		try{
			String formart = request.getParameter("format");
			DocType docType = DocType.getDocType(formart);
			String filePath = request.getSession().getServletContext().getRealPath("");
			String fileName = "";
			WriteWord test = new WriteWord();
			
			if(template.getName().startsWith("软件需求规格说明")){
				fileName = test.softwareRequirementWord(filePath, template.getProjectId());
			}else if(template.getName().startsWith("软件测试计划")){
				fileName = test.testPlanWord(filePath, template.getProjectId());
			}else if(template.getName().startsWith("软件测试说明")){
				fileName = test.generateSoftTestRemark(filePath, template.getProjectId());
			}
			if("WORD".equals(formart)){
			   
				FileInputStream fis = new FileInputStream(fileName);
				String filename = URLEncoder.encode(template.getName()+".doc","UTF-8");
				response.setHeader("Content-Disposition", "attachment; filename=\""+ filename +"\"");
				response.setContentType("application/octet-stream;charset=UTF-8");
			    response.setHeader("Pragma", "public");
			    response.setStatus(HttpServletResponse.SC_OK);
			    response.setBufferSize(20 * 1024);
			    response.setHeader("Cache-Control", "max-age=0");
	            response.setDateHeader("Expires", 0);
			   
			    bis = new BufferedInputStream(fis);
		        os = response.getOutputStream();
		        bos = new BufferedOutputStream(os);
		        
		        // The buffer is sized from available() and filled by a single read before being
		        // written out.
		        int len = fis.available();
		        byte[] buffer = new byte[len];
			    bis.read(buffer, 0, len);
			    bos.write(buffer, 0, len);
			    bos.flush();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			response.setCharacterEncoding("UTF-8");
			PrintWriter writer = response.getWriter();
			writer.println("错误:");
			writer.print(e.getMessage());
			writer.flush();
			writer.close();
		} finally{
			if(bis != null){
				bis.close();
			}
			if(os != null){
				os.close();
			}
			if(os != null){
				bos.close();
			}
		}
	}
	
	/**
	 * 删除模板
	 * method:deleteTemplate
	 */
	public ActionForward deleteTemplate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// templateIds is a colon-separated list, e.g. "3:7" for ids 3 and 7; stored files are
		// resolved first, records deleted next, and files removed only after the service reports
		// success, so files stay if the record delete fails.
		String infoIds = request.getParameter("templateIds");
		
		JSONObject json = new JSONObject();
		TmReportTemplate reportTemplate = null;
		List<String> storedFiles = new ArrayList<String>();
		
		try {
			
			if (ValidationUtil.isNotEmpty(infoIds)) {
				for (String infoId : infoIds.split(":")) {
					String filePath = "";
					reportTemplate = new TmReportTemplate();
					reportTemplate.setId(Integer.parseInt(infoId));
					reportTemplate = reportTemplateService.getTmReportTemplateById(reportTemplate);
					if (ValidationUtil.isNotEmpty(reportTemplate)) {
						filePath = reportTemplate.getSrc();
					}
					
					String storedFile = getReportStore(request) + File.separator + filePath;
					if (ValidationUtil.isNotEmpty(filePath)) {
						// A src outside the store throws IOException here, ending the whole
						// request before any record is deleted.
						storedFile = resolveReportFile(request, filePath);
					}
					storedFiles.add(storedFile);
				}
			}
			
			// Arrays is the backport class returning a raw list, hence the suppressed warnings; a
			// null templateIds makes split throw NullPointerException, caught below as result
			// false.
			@SuppressWarnings({ "rawtypes", "unchecked" })
			List<String> idList = Arrays.asList(infoIds.split(":"));
			if (reportTemplateService.deleteTemplates(idList)) {
				for (String storedFile : storedFiles) {
					deleteFileFromDir(storedFile);
				}
				// result is set only on success; when deleteTemplates returns false the answer
				// carries no result key.
				json.put("result", true);
			}
			
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			json.put("result", false);
		}
		
		writeResponse(response, json.toString());
		
		return null;
	}
	
	/**
	 * 根据模板ID下载模板
	 * method:doDownloadTemplate
	 */
	public ActionForward doDownloadTemplate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Streams a stored template file as an attachment named after the template with the 【模板】
		// suffix; path is declared outside the try so the error message can show it.
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		OutputStream os = null;
		BufferedOutputStream bos = null;
		String path = "";
		try{
			String templateId = request.getParameter("templateId");
			TmReportTemplate reportTemplate =  new TmReportTemplate();
			reportTemplate.setId(Integer.parseInt(templateId));
			reportTemplate = reportTemplateService.getTmReportTemplateById(reportTemplate);
			// A null template from the service makes getSrc throw NullPointerException, which the
			// catch reports as 找不到模板定义.
			path = resolveReportFile(request, reportTemplate.getSrc());
			
			fis = new FileInputStream(path);
			String filename = URLEncoder.encode(reportTemplate.getName()+"-【模板】.docx","UTF-8");
			response.setHeader("Content-Disposition", "attachment; filename=\""+ filename +"\"");
			response.setContentType("application/octet-stream;charset=UTF-8");
		    response.setHeader("Pragma", "public");
		    response.setStatus(HttpServletResponse.SC_OK);
		    response.setBufferSize(20 * 1024);
		    response.setHeader("Cache-Control", "max-age=0");
	        response.setDateHeader("Expires", 0);
		   
		    bis = new BufferedInputStream(fis);
	        os = response.getOutputStream();
	        bos = new BufferedOutputStream(os);
	        
	        // The buffer is sized from available() and filled by a single read before being
	        // written out.
	        int len = fis.available();
	        byte[] buffer = new byte[len];
		    bis.read(buffer, 0, len);
		    bos.write(buffer, 0, len);
		    bos.flush();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			response.setCharacterEncoding("UTF-8");
			PrintWriter writer = response.getWriter();
			writer.println("错误:");
			// FileNotFoundException is a subclass of IOException, so it must be tested first to
			// get its own message.
			if(e instanceof FileNotFoundException){
				// path is still empty when resolveReportFile failed, so the message then shows
				// only the store directory.
				writer.print("找不到模板文件,请联系管理员.请检查服务器目录:<b>\"" + getReportStore(request) + "\"</b>是否被更改."+
			  "<br><br>或者直接在服务器上检查文件:<b>\""+ path +"\"</b>是否存在.");
				writer.flush();
				writer.close();
				return null;
			}else if(e instanceof IOException){
				writer.print("文件读取错误.");
				writer.flush();
				writer.close();
				return null;
			}else if(e instanceof NullPointerException){
				writer.print("找不到模板定义.");
				writer.flush();
				writer.close();
				return null;
			}
			writer.print(e.getMessage());
			writer.flush();
			writer.close();
		} finally{
			if(fis != null){
				fis.close();
			}
			if(bis != null){
				bis.close();
			}
			if(os != null){
				os.close();
			}
			if(os != null){
				bos.close();
			}
		}
		return null;
	}
	
	/**
	 * 更新表头的数据
	 * method:updateLayoutDataValue
	 */
	public ActionForward updateLayoutDataValue(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Updates one layout's dataValue by id; a bad id or a service exception answers flag
		// false.
		JSONObject json = new JSONObject();
		json.put("flag", false);
		try {
			int id = Integer.parseInt(request.getParameter("id"));
			String dataValue = Ixvavex.getUTFString(request.getParameter("dataValue"));
			TmReportLayout layout = new TmReportLayout();
			layout.setId(id);
			layout.setDataValue(dataValue);
			json.put("flag" , reportTemplateService.updateLayoutDataValue(layout));
		} catch (Exception e) {
			json.put("flag", false);
		}
		
		writeResponse(response, json.toString());
		
		return null;
	}

	/**
	 * 更新数据项数据的SQL
	 * method:updateLayoutSql
	 */
	public ActionForward updateLayoutSql(ActionMapping mapping,
           ActionForm form, HttpServletRequest request,
           HttpServletResponse response) throws Exception {
		// datail is the structure JSON and description becomes its templateQueryKey; with no
		// datail the service receives a bean holding only the range id.
		JSONObject json = new JSONObject();
		json.put("flag", false);
		try {
			int id = Integer.parseInt(request.getParameter("id"));
			String datail = Ixvavex.getUTFString(request.getParameter("datail"));
			String description = Ixvavex.getUTFString(request.getParameter("description"));
			QueryStructureBean queryStructureBean = new QueryStructureBean();
			if(ValidationUtil.isNotEmpty(datail)) {
				JSONObject obj = JSONObject.fromObject(datail);
				queryStructureBean = (QueryStructureBean) JSONObject.toBean(obj, QueryStructureBean.class);
				// JSONObject.toBean without a class map does not build VariableBean or
				// QueryTitleBean elements, so each list is re-read with its element class.
				queryStructureBean.setVariables(JSONArray.toList(JSONArray.fromObject(queryStructureBean.getVariables()), VariableBean.class));
				queryStructureBean.setTitles(JSONArray.toList(JSONArray.fromObject(queryStructureBean.getTitles()), QueryTitleBean.class));
				queryStructureBean.setTemplateQueryKey(description);
			}
			
			// The layout id becomes the string range id, e.g. 15 becomes "15".
			queryStructureBean.setRangeId(id+"");
			
			json.put("flag" , reportTemplateService.updateLayoutSql(queryStructureBean));
		} catch (Exception e) {
			json.put("flag", false);
		}
		
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 根据模板ID加载模板数据
	 * method:doLoadEdit
	 */
	public ActionForward doLoadEdit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The template is loaded before the try, so a bad templateId throws out of the action
		// instead of producing a JSON answer.
		String templateId = request.getParameter("templateId");
		TmReportTemplate reportTemplate = new TmReportTemplate();
		reportTemplate.setId(Integer.parseInt(templateId));
		reportTemplate = reportTemplateService.getTmReportTemplateById(reportTemplate);
		
		JSONObject json = new JSONObject();
		
		try{
			List<QueryStructureBean> structureList = reportTemplateService.initTemplateStructureFromDB(reportTemplate.getId());
			for (QueryStructureBean structure : structureList) {
				ChartArguments chartArg = reportTemplateService.initChartArg(templateId, structure.getTemplateQueryKey());
				// A null chart argument means no chart is set up for that key; isChart 1 marks the
				// structure as 图片.
				if(chartArg != null && 1 == chartArg.getIsChart()){
					structure.setIsChart("图片");
				}
			}
			
			// Nulling the collections keeps JSONObject.fromObject from serialising the layouts and
			// datasources.
			reportTemplate.setTmReportLayouts(null);
			reportTemplate.setTmReportDatasources(null);
			String projectName = null;
			// Policy 1 names the template's own project; any other policy shows the current user's
			// project.
			if (1 == reportTemplate.getScurityPolicy()) {
				IProjectDAO projectDAO = DAOFactory.getInstance().getProjectDAO();
				projectName = projectDAO.getProjectName(reportTemplate.getProjectId());
			} else {
				projectName = getUserSummary(request).getProjectName();
			}
			
			JSONObject reportTemplateJson = new JSONObject();
			reportTemplateJson = JSONObject.fromObject(reportTemplate);		
			JSONArray structruesArrays = new JSONArray();
			structruesArrays = JSONArray.fromObject(structureList);
			json.put("projectName", projectName);
			json.put("structrues", structruesArrays);
			json.put("reportTemplate", reportTemplateJson);
			
			json.put("flag", true);
		} catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage(), e);
			json.put("flag", false);
			// The exception message is sent when present, otherwise a fixed 读取报表结构失败 text.
			if(ValidationUtil.isNotEmpty(e.getMessage())){
				json.put("error", e.getMessage());
			}else{
				json.put("error", "读取报表结构失败.");
			}
		}
		
		writeResponse(response, json.toString());
		
		return null;
	}
	
	/**
	 * 此方法主要用于上传模板文件
	 * method:uploadTemplate
	 */
	@SuppressWarnings({ "rawtypes" })
	public ActionForward uploadTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Encoding is set before any parameter is read, so fileName is decoded as UTF-8.
		request.setCharacterEncoding("UTF-8");
		JSONObject result = new JSONObject();
		result.put("flag", true);
		String timepath = StringUtil.getTime().toString();
		String path = getReportStore(request);
		File dirFile = new File(path);
		
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// Each upload gets its own subfolder named by StringUtil.getTime under the store, created
		// if missing.
		path = path.concat(File.separator).concat(timepath);
		dirFile = new File(path);

		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Items up to 4096 bytes stay in memory; larger ones spill to temporary files in the
			// same subfolder.
			factory.setSizeThreshold(4096); // 设置缓冲区大小
			factory.setRepository(new File(path));// 设置缓冲区目录

			HttpFileUpload fu = new HttpFileUpload(factory);
			// The request limit is 150 MB, i.e. 157,286,400 bytes.
			fu.setSizeMax(150 * 1024 * 1024); // 设置最大文件尺寸
			String oriName = Ixvavex.getUTFString(request.getParameter("fileName"));
			try {
				List fileItemList = fu.parseRequest(request);
				Iterator fileItemListIte = fileItemList.iterator();
				while (fileItemListIte.hasNext()) {
					FileItem item = (FileItem) fileItemListIte.next();
					if (item.isFormField()) {
						continue;
					}
					// The stored name is a random UUID plus the original extension, so "plan.docx"
					// becomes "<uuid>.docx"; a name without a dot makes substring(-1) throw,
					// reported as 上传文件失败.
					String fileName = UUID.randomUUID().toString()+item.getName().substring(item.getName().lastIndexOf("."), item.getName().length());
					File target = new File(path.concat(File.separator).concat(fileName));
					item.write(target);
					// fileName is returned relative to the store, the form resolveReportFile
					// expects when the template is parsed later.
					fileName = timepath + File.separator + fileName;
					result.put("fileName", fileName);
					// The extension is cut from the original name, "plan.docx" giving "plan"; with
					// several files only the last one's names remain.
					result.put("oriName", oriName.substring(0, oriName.lastIndexOf(".")));
				}
			} catch (Exception e) {
				if (e instanceof HttpFileUpload.InvalidFileUploadException) {
					// A fresh object replaces the result, so a fileName set before the rejection
					// is dropped and only the rejected file list is sent.
					result = new JSONObject();
					result.put("flag", false);
					StringBuffer errormes = new StringBuffer();
					errormes.append("<br/>");
					errormes.append("<p>" + "导入文件不被允许" + "</p><br/>");
					Iterator unAllowFileS = ((HttpFileUpload.InvalidFileUploadException) e).getInvalidFileList().iterator();
					while (unAllowFileS.hasNext()) {
						errormes.append(unAllowFileS.next());
					}
					result.put("message", errormes.toString());
				} else {
					result.put("flag", false);
					result.put("message", "上传文件失败.");
				}
				log.error(e.getMessage(), e);
			} finally {
				Thread.sleep(2000);
				fu.dispose();
			}
		} catch (Exception ex) {
			// Only failures outside the parse step land here; they are logged and the result keeps
			// its current flag.
			ex.printStackTrace();
			log.error(ex.getMessage(), ex);
		}
		writeResponse(response, result.toString());
		return null;
	}
	
	/**
	 * 获取报表存储路径
	 * method:getReportStore
	 */
	private String getReportStore(HttpServletRequest request) {
		// Web root real path, a "/", then file and tmpReportTemplateFile; the request argument is
		// not used, and a doubled separator is collapsed later by getCanonicalFile.
		return new StringBuilder(String.valueOf(servlet.getServletContext().getRealPath("/") + "/")).append("file").append(File.separator)
				.append("tmpReportTemplateFile").toString();
	}
	
	/**
	 * 获取报表存储目录下的文件路径
	 * method:resolveReportFile
	 */
	private String resolveReportFile(HttpServletRequest request, String relativePath) throws IOException {
		// Canonicalising both paths resolves ".." and symbolic links before the comparison; a null
		// relativePath makes the File constructor throw NullPointerException.
		File base = new File(getReportStore(request)).getCanonicalFile();
		File target = new File(base, relativePath).getCanonicalFile();
		// The target must lie strictly below the store: "123/a.docx" passes, "../x.docx" resolves
		// outside and throws, the store itself fails, and the added separator stops a sibling
		// folder that only shares the prefix.
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("模板文件路径无效.");
		}
		return target.getPath();
	}
}
