/*
 * Exposes web-service operations that run inside an XFire HTTP call and hand work to DAOs from
 * DAOFactory. getValue reads the session "user" attribute through XFire's thread-bound request and
 * sends a redirect on the response. getXml builds a reply with a zero-padded length prefix.
 * userVerify and addBugWorkflow return status strings, not exceptions.
 */
package tc.service.impl;

import com.hibernate.mapping.UserTable;
import com.lormeria.cbod.flex.Factory.DAOFactory;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.xfire.transport.http.XFireServletController;

import tc.service.TCWebInterface;

public class TcWebServiceImpl implements TCWebInterface {
	private static Log log = LogFactory.getLog(TcWebServiceImpl.class);
	
	
	public String getValue(){
		// XFireServletController gives the request and response for the call on this thread, so
		// this works only while serving an XFire HTTP request.
		HttpServletRequest request = XFireServletController.getRequest();
		HttpSession session = request.getSession();
		String value = (String)session.getAttribute("user");
		HttpServletResponse res = XFireServletController.getResponse();
		try {
			// The redirect goes out before the value is returned, so the client gets a redirect
			// status along with the value.
			res.sendRedirect("http://www.baidu.com");
		} catch (IOException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		System.out.println(".......value:" + value);
		return value;
	}
	
	@Override
	public String getXml(String xml) {
		String xml1 = "<root><A>测试接口</A></root>";
		int length = xml1.getBytes().length;
		String lengthstr = String.valueOf(length);
		// The incoming xml argument is overwritten. For a byte length of 40, lengthstr is "40",
		// xml becomes "46", the loop adds four zeros, and the prefix is "000046".
		xml = String.valueOf(length+6);
		// 长度前缀左侧补零至6位
		for(int i=0;i<6-lengthstr.length();i++){
			xml = "0"+xml;
		}
		xml1 = xml+xml1;
		System.out.println(xml);
		
		
		return xml1;
	}
	
	public String userVerify(String loginId, String password, String currentIp,String currentPort) {
		UserTable user = DAOFactory.getInstance().getAccountDAO().getUserByName(loginId, password);
		// A match with either location field null returns the id without storing anything. The
		// location is stored only when both are present.
		if (user!=null&&(currentIp==null||currentPort==null)){
			return user.getId().toString();
		}else if (user!=null){
			DAOFactory.getInstance().getAccountDAO().upUserLocalInfo(user.getId().toString(), currentIp, currentPort);
			return user.getId().toString();
		}
		// "ErrorInfo" is the reply when getUserByName finds no user for the login and password.
		return "ErrorInfo";
	}

	@Override
	public String addBugWorkflow(Integer reportId, Integer workflowTempId,
			Integer bugId, Integer projectId) {
		try {
			DAOFactory.getInstance().getBugReportDAO().addBugWorkflow(reportId, workflowTempId, bugId, projectId);
			// "1" means success. On failure the exception message is returned instead, which may
			// be null.
			return "1";
	        
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return e.getMessage();
		}
		
	}
	

	
	

}
