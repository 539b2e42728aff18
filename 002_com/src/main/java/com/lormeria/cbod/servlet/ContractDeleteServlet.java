package com.lormeria.cbod.servlet;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContractDeleteServlet extends HttpServlet {
	private static Log log = LogFactory.getLog(ContractDeleteServlet.class);
	/**
	 * Constructor of the object.
	 */
	public ContractDeleteServlet() {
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
		// 项目ID
		String project= request.getParameter("projectId");
		// 附件文件重命名
		String titleRand = request.getParameter("titleRand");
		// 附件文件名
		String fileName = Ixvavex.getUTFString(request.getParameter("fileName")) ;
		System.out.println("================delete==============");
		String storeDir = request.getSession().getServletContext().getRealPath("/") + "/" + "ContractDocument"+ File.separator+project + File.separator;

		storeName = "." + getExtName(fileName);
		
		System.out.println("storeName====" + storeDir );
		System.out.println("storeName====" + titleRand + storeName );

		String privateUrl = storeDir + titleRand + storeName ;
		
		File baseDir = new File(request.getSession().getServletContext().getRealPath("/") + "/" + "ContractDocument");
		boolean flag = false;
		if (isInside(baseDir, new File(privateUrl))) {
			flag = FileUtil.deleteFile(privateUrl);
		}
		String bak = "0";
		if(flag) bak = "1";
		response.getWriter().print(bak);
		response.getWriter().flush();
		}
	int width = 0;
	int height = 0;
	public void parseSize(String in) {
		try {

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
		int index = fileName.lastIndexOf(".");
		if (index <= 0)
			return "";
		return fileName.substring(index + 1);
	}

	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath + File.separator);
	}

}
