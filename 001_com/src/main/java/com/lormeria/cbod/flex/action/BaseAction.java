/*
 * Base DispatchAction for this package. It wraps every dispatch in timing, error capture and a
 * multi-line info log, and supplies helpers used by subclasses. The helpers read the session's
 * UserSummary and TCDWorkspaceHelper, read a request body and write JSON, and set download
 * headers. They also resolve real paths, server URLs and client IPs, and manage files and folders.
 * The shared constants hold relative folder names; tmpFile is the one AutoTestReportAction builds
 * its temp paths from.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.tcd.util.TCDWorkspaceHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 系统基础Action，执行Action时输出执行日志和执行时间
 */
public class BaseAction extends DispatchAction{
	
	/**
	 * Relative to the web app root; AutoTestReportAction's tmpSubPath appends it after "/".
	 */
	public static final String tmpFile = "file/tmpFile";
	public static final String path1 = "/uploadfile/";// 相对路径
	public static final String scripPath = "/com_manage";
	public static final String runPath = "runCase\\";
	public static final String bugPath = "\\bug\\";
	public static final String requirementPat1 = "file\\requirement\\";// 需求
	public static final String filePath = "file\\";// 相对路径  
	public static final String components = "components\\";//组件包
	public static final String apk = "apk\\";
	/**
	 * Keys are complete query strings. A request whose query string equals a key exactly gets no
	 * info log, while any extra parameter changes the string and logging resumes. This public
	 * static map is shared by all actions.
	 */
	public static Map<String,String> exceptionMap = new HashMap<String, String>();
	static {
		exceptionMap.put("oper=querySocketThreadStatusJSONDataCallback",
				"querySocketThreadStatusJSONDataCallback");
	}
	/**
	 * struts Action执行方法:该方法主要作用是在执行Action的过程中捕捉错误信息和输出执行日志
	 * 
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// The start time also serves as the tag that links the error log entry to the info log for
		// the same request.
		Long startTime = System.currentTimeMillis();
		StringBuilder logBuiler = new StringBuilder();
		ActionForward afwd = null;
		String userName = "anonymous";
		String cause = "";

		// The user name comes from the session summary; otherwise a login request uses its
		// submitted username, and any other request stays "anonymous".
		if (null != this.getUserSummary(request)) {
			userName = this.getUserSummary(request).getUserName();
		} else if ("login".equals(request.getParameter("oper"))) {
			userName = request.getParameter("username");
		}

		try {
			// 调用父类的execute方法，struts Action执行的实际上是这个方法
			afwd = super.execute(mapping, form, request, response);
			return afwd;
		} catch (Exception e) {
			// The message is kept so the finally block can add it to the log; the exception is
			// rethrown for Struts to handle.
			cause = e.getMessage(); // 获取错误原因
			log.error("[标识:" + startTime + "] 错误:" + this.getClass().toString()
					, e);
			throw e;
		} finally {

			// 输出执行日志
			if (StringUtil.isEmpty(exceptionMap.get(request.getQueryString()))) {
				logBuiler.append(":");
				logBuiler.append("\n=======================请求开始[标识:"
						+ startTime + "]=========================\n");// 输出请求开始标示
				logBuiler.append("用户:[" + userName + "]\n"); // 输出用户名
				logBuiler.append("请求:[" + request.getRequestURL() + "]\n"); // 输出操作
				logBuiler.append("查询参数:[" + request.getParameter("oper") + "]\n"); // 输出操作
				logBuiler.append("访问者IP:[" + request.getRemoteAddr() + "]\n"); // 输出访问者IP地址
				// Elapsed time is measured in finally, so it covers failed requests too.
				logBuiler.append("耗时:["
						+ (System.currentTimeMillis() - startTime) + "ms]\n"); // 输出耗时时间

				if (StringUtil.isNotEmpty(cause)) {
					logBuiler.append("遇到了一个错误:\n");
					logBuiler.append(cause + "\n");
				}
				logBuiler.append("=======================请求结束[标识:" + startTime
						+ "]=========================\n");
				log.info(logBuiler.toString());
				logBuiler = null;
			}
		}
	}
	/**
	 * 获取用户UserSummary的包装类
	 * 
	 * @param request
	 */
	public UserSummary getUserSummary(HttpServletRequest request) {
		UserSummary summary = null;

		if (null == request) {
			return summary;
		}

		// getSession(false) never creates a session, so a request without one yields null instead
		// of an empty session.
		HttpSession session = request.getSession(false);

		if (null != session) {
			summary = (UserSummary) session.getAttribute("Summary");
		}

		return summary;
	}
	/**
	 * Same lookup as getUserSummary, but for the session attribute "TCDWorkspaceHelper".
	 */
	public TCDWorkspaceHelper getTCDWorkspaceHelper(HttpServletRequest request) {
		TCDWorkspaceHelper TCDHelper = null;

		if (null == request) {
			return TCDHelper;
		}

		HttpSession session = request.getSession(false);

		if (null != session) {
			TCDHelper = (TCDWorkspaceHelper) session
					.getAttribute("TCDWorkspaceHelper");
		}

		return TCDHelper;
	}
	protected String mudle = null;
	/**
	 * Lines are joined without separators, so line breaks in the body are dropped. Read errors are
	 * logged and rethrown.
	 */
	protected String readJSONString(HttpServletRequest request) throws Exception {
			StringBuffer json = new StringBuffer();
			String line = null;
			try {
			BufferedReader reader = request.getReader();
			while ((line = reader.readLine()) != null) {
			json.append(line);
			}
			} catch (Exception e) {
			log.error("读取请求内容失败", e);
			throw e;
			}
			return json.toString();
			}
	
	protected void writeResponse(HttpServletResponse response, String data)
			throws IOException {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json");
		// Newlines are removed and every "<" becomes "&lt;", while ">" is left alone. For example,
		// {"a":"<b>"} is sent as {"a":"&lt;b>"}.
		response.getWriter().print(data.replaceAll("\n", "").replaceAll("<", "&lt;"));
	}
	
	protected void downResponse(HttpServletResponse response, String fileName)
			throws IOException {
		// URLEncoder turns a space into "+", so "a b.doc" is offered as "a+b.doc".
		String filename = URLEncoder.encode(fileName, "UTF-8");
		response.setContentType("application/x-msdownload");
		response.setHeader("Content-Disposition", "attachment;filename="
				+ filename);
	}
	/**
	 * 获得一个路径,如果relatedPath为空,获得的路径是:应用路径。
	 * 
	 * @param request
	 * @param relatedPath
	 * @return
	 */
	public String getRealPath(HttpServletRequest request, String relatedPath) {

		// 获取应用所在电脑上得路径
		String realPath = this.getServlet().getServletContext().getRealPath("/") + "/";
		// A relative path resolves without the trailing "/" that the default app-root result gets.
		if (!StringUtil.checkIsNull(relatedPath)) {
			realPath = this.getServlet().getServletContext().getRealPath(relatedPath);
		}

		return realPath;
	}
	
	/**
	 * 从HttpServletRequest获得HashMap
	 * @param keys		需要获得值的Key值
	 * @param request	HttpServletRequest
	 * @return
	 */
	 protected JSONObject getJSONFromRequest(String[] keys,
			 HttpServletRequest request) {
		 JSONObject json = new JSONObject();
		 for (String key : keys) {
			 // Missing parameters become "", so every requested key is present in the result.
			 json.put(key, request.getParameter(key) == null ? "" : request
					 .getParameter(key));
		 }
		 // This needs a UserSummary in the session; without one, getUserSummary returns null and
		 // this line throws NullPointerException.
		 json.put("created_user", this.getUserSummary(request).getUserName());
		 json.put("project_id", this.getUserSummary(request).getProjectID());
		 return json;
		 }
	 
	 /**
	* 获取文件路径
	* @param request 请求
	* @param path 路径
	* @return 文件路径
	*/
	protected String getContextPath(HttpServletRequest request, String path) {
		String contextPath = request.getSession().getServletContext()
				.getRealPath(path);
		return contextPath;
	}
	
	/**
	* 获取客户端IP
	* 
	* @param request 请求
	* @return ip IP信息
	*/
	public String getIpAddr(HttpServletRequest request) {
		String ip = request.getHeader("x-forwarded-for");
		// Headers are tried in order: x-forwarded-for, Proxy-Client-IP, WL-Proxy-Client-IP, then
		// the socket address. An empty value or "unknown" counts as absent, and a forwarded value
		// is returned as-is, even if it holds several addresses.
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("WL-Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getRemoteAddr();
		}
		return ip;
	}
	
	/**
	* 获取服务器资源的访问地址
	* 
	* @param path
	* @return path
	*/ 
	public String getServerPath(HttpServletRequest request, String path) {
		path = request.getScheme() + "://" + request.getServerName() + ":"
				+ request.getServerPort() + request.getContextPath() + "/"
				+ path;
		return path;
	}
	
	/**
	* 从目录中删除文件，目录为空时一并删除
	 * @param filePath 文件路径
	 */
	protected void deleteFileFromDir(String filePath) {
		File f = new File(filePath);
		if(f.exists()) {
			File parentFile = f.getParentFile();
			f.delete();
			// After the file is deleted, the parent folder is removed too if it is now empty; a
			// null listing also counts as empty.
			File[] childrenFile = parentFile.listFiles();
			if(childrenFile == null || childrenFile.length == 0) {
				parentFile.delete();	
			}
		}
	}
	/**
	 * 获取文件根目录
	 * @param request
	 */
	protected String getServerPath(HttpServletRequest request) {
		String path = request.getSession().getServletContext()
				.getRealPath("");
		File f = new File(path);
		// The "file" folder sits beside the deployed app root, not inside it, and is created on
		// demand.
		return makeFileDir(f.getParentFile().getAbsolutePath(), "file");
	}
	/**
	 * 生成目录
	 * @param path
	 * @param addPath
	 */
	protected String makeFileDir(String path, Object addPath) {
		path = path.concat(File.separator).concat(addPath.toString());
		File f = new File(path);
		if (!f.exists()) {
			// mkdir creates only the last level, so the parent must already exist. The path is
			// returned even if creation fails.
			f.mkdir();
		}
		return path;
	}

	/** 判断文件是否位于指定目录之下 */
	protected boolean isInsideFolder(String folder, File file) throws IOException {
		String base = new File(folder).getCanonicalPath();
		// The trailing separator keeps "/data/app" from matching "/data/app2/x", and it makes the
		// folder itself return false.
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
