/*
 * Receives a multipart upload and stores each file part in the folder ContractDocument/projectId
 * under the web application's real path. Each file is named after titleRand, or the current time
 * in milliseconds when titleRand is empty, plus the uploaded file's extension. The project folder
 * must resolve inside ContractDocument before it is created, and each target file is checked again
 * before writing. The response body is the stored file's full path, or only the folder path when
 * no file part was written.
 */
package com.lormeria.cbod.servlet;

import com.ixvavex.manualtest.util.Ixvavex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContractUpLoadServlet extends HttpServlet {
	private static Log log = LogFactory.getLog(ContractUpLoadServlet.class);
	/**
	 * Constructor of the object.
	 */
	public ContractUpLoadServlet() {
		super();
	}

	/**
	 * Destruction of the servlet. <br>
	 */
	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * The doGet method of the servlet. <br>
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/plain;charset=UTF-8");
		Date mydate = new Date();
		String storeName = "";
		String dateName = "";
		// 附件文件重命名
		String titleRand = Ixvavex.getUTFString(request.getParameter("titleRand"));
		// 项目ID
		String project= request.getParameter("projectId");
		System.out.println("================upload==============");
		File file = new File(request.getSession().getServletContext().getRealPath("/") + "/" + "ContractDocument" + File.separator+project);
		File baseDir = new File(request.getSession().getServletContext().getRealPath("/") + "/" + "ContractDocument");
		// Canonical paths resolve .. segments, so a projectId such as ../other lands outside
		// ContractDocument and is refused with 400; allowBase true also accepts a project path
		// that resolves to ContractDocument itself.
		if (!isInside(baseDir, file, true)) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		if(!file.exists()) {
			file.mkdirs();
		}
		// 附件存放位置
		String storeDir = request.getSession().getServletContext().getRealPath("/") + "/" + "ContractDocument" + File.separator+project + File.separator;
		// 建立文件上传专用工厂
		DiskFileItemFactory factory = new DiskFileItemFactory();
		// Parts up to 1,024,000 bytes stay in memory; larger ones are spooled to temporary files
		// in the project folder.
		factory.setRepository(new File(storeDir));
		factory.setSizeThreshold(1024 * 1000);

		//建立文件上传工具
		ServletFileUpload sfu = new ServletFileUpload(factory);
		// 100 * 1024 * 1024 = 104,857,600 bytes, set both per file and for the whole request; only
		// SizeLimitExceededException below is answered with 413, any other parse failure with 400.
		sfu.setFileSizeMax(100 * 1024 * 1024);
		sfu.setSizeMax(100 * 1024 * 1024);

		List items = null;
		try {
			items = sfu.parseRequest(request);
		System.out.println("items======="+items.size());
		} catch (FileUploadBase.SizeLimitExceededException e) {
			log.error(e.getMessage());
			System.out.println("size limit exception!");
			response.sendError(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE);
			return;
		}	catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		String fileTrueName = "";
		// 获取文件字节流，并进行相应转换
		Iterator iter = (items == null ? null : items.iterator());
		while (iter != null && iter.hasNext()) {
			FileItem item = (FileItem) iter.next();
			if (!item.isFormField()) {
				String fileName = item.getName();
				int separatorIndex = fileName.lastIndexOf("\\");
				// Keeps only the text after the last backslash, so a Windows-style client path
				// such as C:\docs\a.pdf becomes a.pdf.
				fileName = fileName.substring(fileName.lastIndexOf("\\") + 1);
				// Every file part in one request gets the same base name, so a later part with the
				// same extension overwrites the file written for an earlier one.
				if(titleRand==null || titleRand.equals("")){
					dateName = mydate.getTime()+"";
				} else {
					dateName = titleRand ;
				}
				// With titleRand abc, a.pdf gives abc.pdf, while a name with no extension gives
				// abc. with a trailing dot.
				storeName = dateName + "."+ getExtName(fileName);
				// A rejected name ends the whole request with 400, even when earlier parts were
				// already written.
				if (isExecutableName(storeName)) {
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
				// A titleRand with path segments can resolve outside ContractDocument; such a part
				// is skipped without an error and leaves fileTrueName unchanged.
				if (!isInside(baseDir, new File(storeDir + storeName), false)) {
					continue;
				}
				BufferedInputStream in = new BufferedInputStream(item
						.getInputStream());
				fileTrueName = storeName;
				BufferedOutputStream out = new BufferedOutputStream(
						new FileOutputStream(new File(storeDir+ storeName)));
				// The true flag closes the output stream after copying, releasing the file handle.
				Streams.copy(in, out, true);
			}
		}

		String privateUrl = storeDir + fileTrueName;
		response.getWriter().print(privateUrl);
		response.getWriter().flush();

	}
	int width = 0;
	int height = 0;
	public void parseSize(String in) {
		try {
			// For 640x480 this gives width 640 and height 480; input without an x makes
			// substring(0, -1) throw, and both fields fall back to 0.
			width = Integer.parseInt(in.substring(0, in.indexOf('x')));
			height = Integer.parseInt(in.substring(in.indexOf('x') + 1));
		} catch (Exception e) {
			log.error(e.getMessage());
			width = 0;
			height = 0;
		}
	}

	/**
	 * Initialization of the servlet. <br>
	 * 
	 * @throws ServletException if an error occurs
	 */
	public void init() throws ServletException {
	}


	/**
	 * 获取文件扩展名
	 * @param fileName
	 * @return
	 */
	public String getExtName(String fileName) {
		// index <= 0 also covers names that start with a dot, so .cfg gives no extension while
		// report.pdf gives pdf.
		int index = fileName.lastIndexOf(".");
		if (index <= 0)
			return "";
		return fileName.substring(index + 1);
	}

	private static boolean isExecutableName(String name) {
		// Trailing dots and whitespace are stripped, and the lowercased extension is cut at its
		// first character outside a-z0-9, so abc.JSP. and abc.jsp;x both give jsp and are refused,
		// while abc.pdf passes.
		String n = name.replaceAll("[.\\s]+$", "");
		int dot = n.lastIndexOf('.');
		if (dot < 0)
			return false;
		String ext = n.substring(dot + 1).toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9].*$", "");
		return Arrays.asList("jsp", "jspx", "jspf", "xsp").contains(ext);
	}

	private static boolean isInside(File base, File target, boolean allowBase) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Appending the separator keeps a sibling folder such as ContractDocument2 from matching
		// as a prefix of ContractDocument.
		return (allowBase && targetPath.equals(basePath))
				|| targetPath.startsWith(basePath + File.separator);
	}

}
