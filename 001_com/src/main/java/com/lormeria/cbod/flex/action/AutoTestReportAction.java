/*
 * Builds test-run reports as PDF or Word documents, zips them and streams the zip to the client as
 * a download. Each handler first resolves a subfolder of the web app's temp folder through
 * tmpSubPath and creates a timestamp-named working folder inside it. A generator utility then
 * writes the document into that folder, and scriptZIP packs the folder into a sibling zip. The
 * handler reads the zip back into memory and writes it to the response. Each finally block closes
 * the streams and deletes both the zip and the working folder; the subfolder itself is kept.
 * readWord1 also saves one image per run case into the working folder before generating, so the
 * images end up in the zip.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.ALlAutoPDFGenerateUtil;
import com.ixvavex.manualtest.util.ALlAutoWordGenerateUtil;
import com.ixvavex.manualtest.util.AutoPDFGenerateUtil;
import com.ixvavex.manualtest.util.AutoWordGenerateUtil;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.McServiceFactory;
import com.lormeria.cbod.flex.mc.service.inter.AutoRunListService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class AutoTestReportAction extends BaseAction {
	/**
	 * Created once per action instance from the factory; only readWord1 uses it.
	 */
	private AutoRunListService runListService = McServiceFactory
			.getInstance().getAutoRunListServiceimpl();

	/**
	 * 获取临时目录下的子目录路径，子目录必须位于临时目录内
	 * @param name 子目录名称
	 * @return 子目录路径
	 */
	private String tmpSubPath(String name) {
		// The base is the web app root plus BaseAction.tmpFile. The returned path keeps this
		// non-canonical form, while only the check below uses canonical paths.
		String base = servlet.getServletContext().getRealPath("/") + "/".concat(tmpFile);
		String path = base.concat("/").concat(name);
		try {
			String baseDir = new File(base).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Canonical paths resolve ".." segments, so the target must lie strictly below base.
			// For example, "run1_pdf" passes, while "../x" or "a/.." (which resolves to base
			// itself) is rejected.
			if (!target.startsWith(baseDir + File.separator)) {
				throw new IllegalArgumentException("Invalid file name: " + name);
			}
		} catch (IOException e) {
			// A failure to canonicalize is reported as the same IllegalArgumentException, so
			// callers see one failure type.
			throw new IllegalArgumentException("Invalid file name: " + name, e);
		}
		return path;
	}

	/**
	 * 生成pdf并下载zip包
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	@SuppressWarnings("finally")
	public ActionForward readPDF1(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// id and runName come from the same parameter: id names the folders and the download, and
		// runName becomes a query condition.
		String id = Ixvavex.getUTFString(request.getParameter("id"));
		UserSummary  summary = (UserSummary)request.getSession().getAttribute("Summary");
		Integer projectId = summary.getProjectID();
		String lang = this.getUserSummary(request).getLang();
		String runName = Ixvavex.getUTFString(request.getParameter("id"));
		// 单引号转义后拼入查询条件
		runName = "runname='" + (runName == null ? null : runName.replace("'", "''")) + "'";

		// This timestamp names the working folder, and scriptZIP later names the zip after it as
		// well, which is why the code opens directory + ".zip" further down.
		String tmp1 = StringUtil.getTime().toString();
		// This call sits outside the try, so an invalid name throws out of the handler to
		// BaseAction.execute without any cleanup running.
		String path = tmpSubPath(id + "_pdf");
		String directory = path.concat("/").concat(tmp1);
		File f = new File(directory);
		if (!f.exists()) {
			f.mkdirs();
		}

		FileInputStream in = null;
		OutputStream os = null;
		InputStream is = null;
		ServletOutputStream out = null;
		try {
			String tmp = StringUtil.getTime().toString();
			String filePath = directory.concat("/").concat(tmp + ".pdf");
			response.setContentType("application/zip");
			// setHeader replaces this value at the second Content-Disposition call, so the client
			// receives only the zip name.
			response.setHeader("Content-Disposition", "attachment; filename="+ filePath);
			AutoPDFGenerateUtil.GeneratePDF(filePath, id, projectId, lang, runName, directory);// 转完pdf
			byte[] byteArray = null;
			// This must run after generation, because scriptZIP lists the working folder at call
			// time and zips whatever files exist then.
			this.scriptZIP(path, tmp1);
			response.setHeader("Content-Disposition", "attachment;filename="+ id + "_pdf" + ".zip");
			is = new FileInputStream(new File(directory + ".zip"));
			// The zip is read into a byte array sized by available() and sent in a single write.
			int len = is.available();
			byteArray = new byte[len];
			is.read(byteArray);
			out = response.getOutputStream();
			out.write(byteArray);
			out.flush();
		} catch (Exception e) {

			e.printStackTrace();
			// On any failure the handler prints the stack trace and returns no forward; the
			// finally block still deletes the temp files.
			return null;
		} finally {

			try {
				if (in != null) {
					in.close();
				}

				if (out != null) {
					out.close();
				}

				if (os != null) {
					os.close();
				}

				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			File zipFile = new File(directory + ".zip");
			zipFile.delete();
			// This removes the working folder, but the id + "_pdf" folder above it remains.
			Ixvavex.deleteDir(new File(directory));
		}
		return null;
	}

	/**
	 * 将目录中的文件打包为zip压缩包
	 * @param path
	 *            zip包路径
	 * @param fileName
	 *            zip包名称
	 */
	public void scriptZIP(String path, String fileName) {
		// Writes path/fileName.zip with one entry per child of path/fileName. Each entry is named
		// by the file's own name only, so the archive is flat.
		int BUFFER = 2048;
		try {
			BufferedInputStream origin = null;
			FileOutputStream dest = new FileOutputStream(path + "/" + fileName+ ".zip");
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream((dest)));
			// Entry names are written in GBK.
			out.setEncoding("gbk");

			byte data[] = new byte[BUFFER];
			File f = new File(path + "/" + fileName);
			// If the folder is missing, listFiles returns null and the loop throws. That error is
			// caught below and no zip is produced.
			File files[] = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				FileInputStream fi = new FileInputStream(files[i]);
				origin = new BufferedInputStream(fi, BUFFER);

				ZipEntry entry = new ZipEntry(files[i].getName());
				System.out.println(files[i].getName());
				out.putNextEntry(entry);
				int count;
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}
			// Closing the stream finishes the archive and also closes the underlying
			// FileOutputStream through the wrapper chain.
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 自动化脚本结果详情信息生成word并下载zip
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	@SuppressWarnings("finally")
	public ActionForward readWord1(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// If the session has no Summary, the next line throws before the try, outside the
		// handler's cleanup.
		UserSummary  summary = (UserSummary)request.getSession().getAttribute("Summary");
		Integer projectId = summary.getProjectID();
		summary.getProjectName();
		String id = Ixvavex.getUTFString(request.getParameter("id"));
		String runName = Ixvavex.getUTFString(request.getParameter("id"));
		String lang = this.getUserSummary(request).getLang();
		// 单引号转义后拼入查询条件
		runName = "runname='" + (runName == null ? null : runName.replace("'", "''")) + "'";
		String tmp1 = StringUtil.getTime().toString();
		String path = tmpSubPath(id + "_word");
		String directory = path.concat("/").concat(tmp1);
		File f = new File(directory);
		if (!f.exists()) {
			f.mkdirs();
		}

		FileInputStream in = null;
		OutputStream os = null;
		InputStream is = null;
		ServletOutputStream out = null;
		// One object is reused for every case; each put overwrites the same keys, so each image
		// lookup sees only the current case's values.
		JSONObject jsonObject = new JSONObject();
		// This lookup runs outside the try, so a service failure propagates to BaseAction.execute.
		JSONArray runCaseDetailArr = runListService.getRunCaseDetail(projectId, runName);
		int runcaselistlen = runCaseDetailArr.size();
		try {
			for (int i = 0; i < runcaselistlen; i++) {
				Map<String, String> runCase = (Map<String, String>) runCaseDetailArr.get(i);
				jsonObject.put("name", runCase.get("name"));
				jsonObject.put("setName", runCase.get("tableName"));
				jsonObject.put("comName", runCase.get("comName"));
				jsonObject.put("projectId", projectId);
				// runTable takes the raw parameter rather than the decoded id.
				jsonObject.put("runTable", request.getParameter("id"));
				// Each image is saved under its case name inside the working folder, so it ends up
				// in the zip next to the document.
				String imagePath = directory.concat("/").concat(runCase.get("name"));
				byte[] data = runListService.getImgByteByName(jsonObject); 
				// Cases without image data are skipped.
				if (data != null) {
					System.out.println(data.length);
					os = new FileOutputStream(new File(imagePath));
					os.write(data);
					os.flush();
					// The stream is closed on every iteration, but os still refers to the last
					// stream, which the finally block closes again.
					os.close();
				}
			}
			String tmp = StringUtil.getTime().toString();
			String filePath = directory.concat("/").concat(tmp + ".doc");
			response.setContentType("application/zip");
			response.setHeader("Content-Disposition", "attachment; filename="+ filePath);
			AutoWordGenerateUtil.generateWord(filePath, id, projectId, lang, runName, directory);// 转完word文档
			byte[] byteArray = null;
			this.scriptZIP(path, tmp1);
			response.setHeader("Content-Disposition", "attachment;filename="+ id + "_word" + ".zip");
			is = new FileInputStream(new File(directory + ".zip"));
			int len = is.available();
			byteArray = new byte[len];
			is.read(byteArray);
			out = response.getOutputStream();
			out.write(byteArray);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}

				if (out != null) {
					out.close();
				}

				if (os != null) {
					os.close();
				}

				if (is != null) {
					is.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			File zipFile = new File(directory + ".zip");
			zipFile.delete();
			Ixvavex.deleteDir(new File(directory));
		}
		return null;
	}
	/**
	 * 列表页下载pdf压缩包
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	@SuppressWarnings("finally")
	public ActionForward outPDFZip(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		FileInputStream in = null;
		OutputStream os = null;
		InputStream is = null;
		ServletOutputStream out = null;
		// The raw runName names the folder, the download and the generator's runName field.
		String runName = request.getParameter("runName");
		String tmp1 = StringUtil.getTime().toString();
		// This call also sits outside the try, so an invalid runName throws before any cleanup.
		String path = tmpSubPath(runName + "_pdf");
		String directory = path.concat("/").concat(tmp1);
		try {
			File f = new File(directory);
			if (!f.exists()) {
				f.mkdirs();
			}

			// Request parameters are renamed for the generator: createUser becomes runner,
			// startTime becomes start and finishTime becomes end; taskLogId keeps its name.
			JSONObject params = new JSONObject();
			params.put("runName", runName);
			params.put("runner", request.getParameter("createUser"));
			params.put("start", request.getParameter("startTime"));
			params.put("end", request.getParameter("finishTime"));
			params.put("taskLogId", request.getParameter("taskLogId"));
			String tmp = StringUtil.getTime().toString();
			String filePath = directory.concat("/").concat(tmp + ".pdf");
			response.setContentType("application/zip");
			response.setHeader("Content-Disposition", "attachment; filename="
					+ filePath);

			ALlAutoPDFGenerateUtil.GeneratePDF(filePath, directory, params);

			byte[] byteArray = null;
			// As in readPDF1, this zips working folder tmp1 into path/tmp1.zip, which is the same
			// file as directory + ".zip".
			this.scriptZIP(path, tmp1);
			response.setHeader("Content-Disposition", "attachment;filename="
					+ runName + "_pdf" + ".zip");
			is = new FileInputStream(new File(directory + ".zip"));
			int len = is.available();
			byteArray = new byte[len];
			is.read(byteArray);
			out = response.getOutputStream();
			out.write(byteArray);
			out.flush();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}

				if (out != null) {
					out.close();
				}

				if (os != null) {
					os.close();
				}

				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			File zipFile = new File(directory + ".zip");
			zipFile.delete();
			Ixvavex.deleteDir(new File(directory));
		}

		return null;
	}
	/**
	 * 列表页下载word压缩包
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	@SuppressWarnings("finally")
	public ActionForward outWordZip(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The same flow as outPDFZip, but ALlAutoWordGenerateUtil writes a .doc file and the
		// subfolder and zip use the _word suffix.
		String runName = request.getParameter("runName");
		String tmp1 = StringUtil.getTime().toString();
		String path = tmpSubPath(runName + "_word");
		String directory = path.concat("/").concat(tmp1);
		FileInputStream in = null;
		OutputStream os = null;
		InputStream is = null;
		ServletOutputStream out = null;
		try {
			File f = new File(directory);
			if (!f.exists()) {
				f.mkdirs();
			}
			JSONObject params = new JSONObject();
			params.put("runName", runName);
			params.put("runner", request.getParameter("createUser"));
			params.put("start", request.getParameter("startTime"));
			params.put("end", request.getParameter("finishTime"));
			params.put("taskLogId", request.getParameter("taskLogId"));
			String tmp = StringUtil.getTime().toString();
			String filePath = directory.concat("/").concat(tmp + ".doc");
			response.setContentType("application/zip");
			response.setHeader("Content-Disposition", "attachment; filename="+ filePath);
			ALlAutoWordGenerateUtil.generateWord(filePath, directory, params);
			byte[] byteArray = null;
			// Zipping must follow generateWord so that the .doc file is already in the folder.
			this.scriptZIP(path, tmp1);
			response.setHeader("Content-Disposition", "attachment;filename="
					+ runName + "_word" + ".zip");
			is = new FileInputStream(new File(directory + ".zip"));
			int len = is.available();
			byteArray = new byte[len];
			is.read(byteArray);
			out = response.getOutputStream();
			out.write(byteArray);
			out.flush();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}

				if (out != null) {
					out.close();
				}

				if (os != null) {
					os.close();
				}

				if (is != null) {
					is.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			File zipFile = new File(directory + ".zip");
			zipFile.delete();
			// Only the zip and the timestamp folder are removed; runName + "_word" stays under the
			// temp folder.
			Ixvavex.deleteDir(new File(directory));
		}
		return null;
	}
}
