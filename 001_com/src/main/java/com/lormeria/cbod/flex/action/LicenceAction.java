/*
 * Handles licence files. doApplyLicence joins the abName values from a JSON array parameter, runs
 * an external program under WEB-INF/lisr with the path of ATF.req in the web root as its last
 * argument, then sends that file as a download and deletes it. doImportLicence stores uploaded
 * file parts as WEB-INF/lisr/ATF.lic. A static lock runs programs one at a time across all
 * instances, and each run is waited on before the caller looks for the file.
 */
package com.lormeria.cbod.flex.action;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LicenceAction extends BaseAction {

	/**
	 * Shared by every instance and by both createReqFile overloads, so only one external process
	 * runs at a time.
	 */
	public static Object lock = new Object();
	/**
	 * 15 * 1024 * 1024 = 15,728,640 bytes, the cap applied to the whole upload request.
	 */
	private int maxPostSize = 15 * 1024 * 1024;

	public ActionForward doApplyLicence(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		// The data text is stored and then read back with getJSONArray, which relies on json-lib
		// turning JSON array text into a JSONArray on put.
		json.put("data", request.getParameter("data"));
		// A missing time or person reaches the program as the literal argument null through
		// String.valueOf.
		String time = request.getParameter("time");
		String person = request.getParameter("person");
		JSONArray jsonArray = json.getJSONArray("data");
		String cmd = "";
		String realPath = request.getSession().getServletContext().getRealPath("");
		String reqFilePath = realPath + File.separator + "ATF.req";
		String exePath = realPath + File.separator + "WEB-INF" + File.separator + "lisr" + File.separator + "RequestLicense.exe";
		int size = jsonArray.size();
		// For data [{"abName":"A"},{"abName":"B"}] this builds A;B;, so the program receives
		// ATF:A;B; with a trailing semicolon.
		for (int i = 0; i < size; i++) {
			json = jsonArray.getJSONObject(i);
			cmd = cmd + json.getString("abName") + ";";
		}

		// 参数逐个传给程序，不经过命令行解释器
		String[] cmdArray = new String[] { exePath, "ATF:" + cmd, "request", String.valueOf(time), String.valueOf(person), reqFilePath };

		try {
			//生成请求文件
			this.createReqFile(cmdArray);
			
			File file = new File(reqFilePath);
			// If the program produced no file, nothing is written and the response stays empty.
			if (file.exists()) {
				byte[] byteArray = null;
				response.setContentType("application/x-msdownload");
				response.setHeader("Content-Disposition", "attachment;filename=" + file.getName());
				InputStream is = new FileInputStream(file);
				int lenth = is.available();
				byteArray = new byte[lenth];
				is.read(byteArray);
				is.close();
				ServletOutputStream out = response.getOutputStream();
				out.write(byteArray);
				out.flush();
				out.close();
				// Deleting the file after sending keeps the fixed ATF.req path clear for the next
				// request.
				file.delete();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public ActionForward doImportLicence(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		JSONObject result = new JSONObject();
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Uploaded parts larger than 4096 bytes are kept in temporary files instead of in
			// memory.
			factory.setSizeThreshold(4096);

			ServletFileUpload upload = new ServletFileUpload(factory);
			String exportPath = request.getSession().getServletContext().getRealPath("WEB-INF") + File.separator + "lisr" + File.separator;

			upload.setSizeMax(maxPostSize);
			new File(exportPath).mkdirs();

			List<FileItem> fileItems = upload.parseRequest(request);
			File exportFile = null;
			for (FileItem item : fileItems) {
				// Every file part is written to the same ATF.lic path, so when several files
				// arrive the last one is what stays.
				if (!item.isFormField()) {
					String exportFilepath = exportPath.concat("ATF.lic");
					exportFile = new File(exportFilepath);
					item.write(exportFile);
				}
			}

			// Set once parsing and writing finish, even if the request held no file part.
			result.put("flag", true);
		} catch (Exception ex) {
			ex.printStackTrace();
			result.put("flag", false);
		}
		response.getWriter().write(result.toString());
		return null;
	}

	/**
	 * 创建请求文件
	 * 
	 * @param cmd
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void createReqFile(String cmd) throws IOException, InterruptedException {
		synchronized (lock) {
			Runtime run = Runtime.getRuntime();
			Process process = run.exec(cmd);
			// Blocks while holding the lock until the program exits, so the caller checks for the
			// output only after the run ends.
			process.waitFor();
		}

	}

	/**
	 * 以参数数组方式创建请求文件
	 */
	private void createReqFile(String[] cmdArray) throws IOException, InterruptedException {
		synchronized (lock) {
			Runtime run = Runtime.getRuntime();
			Process process = run.exec(cmdArray);
			process.waitFor();
		}
	}

	public static void main(String[] args) {
		LicenceAction lic = new LicenceAction();

		String cmd = "TestCenter:Enterprise;";
		String reqFile = "D:/acme tc/testcenter.req";
		String path1 = "D:/acme tc/RequestLicense.exe";
		cmd =  "\"" + path1 + "\" " + "\"TestCenter:" + cmd + "\"" + " request " + "12" + " " + "1" + " " + "\"" + reqFile + "\"";

		try {
			System.out.println(cmd);
			lic.createReqFile(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
