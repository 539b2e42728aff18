/*
 * Struts front servlet that sets the response encoding and, unless license checks are bypassed,
 * runs CheckLiscence before a GET or POST reaches Struts. It holds the static list of online users
 * that CheckControl reads and counts.
 */
package com.allarel.struts.controller;

import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionServlet;

@SuppressWarnings({ "unchecked", "serial" })
public class EncodingActionServlet extends ActionServlet {
	private static final long serialVersionUID = -8924069101902276337L;
	static public boolean falg = false;

	// Shared by all requests and by CheckControl; each entry is an Object[] whose element 0 is
	// compared with the client IP.
	static public List<Object[]> list = new ArrayList<Object[]>();

	static public ICheckControl icheck=new CheckControl();

	public EncodingActionServlet() {
	}

	static public synchronized void addUser(){
	}

	@Override
	protected void process(HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException{
		// The charset comes from the servlet init parameter "encoding" and is applied before
		// Struts handles the request.
		String encoding=super.getInitParameter("encoding");
		response.setCharacterEncoding(encoding);
		super.process(request, response);
	}
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {
		doGet(request, response);
	}
    
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)throws IOException,ServletException {
    	try{
    		if(StringUtilInitData.validateFlag==0&&
    		     StringUtilInitData.isCloudVersion!=1){
    			// The check runs even for the licence page. Requests whose URI starts with the
    			// context path plus "/licence.do" are then let through whatever the result.
    			int result= icheck.CheckLiscence(request);
    			String licence = request.getContextPath()+"/licence.do";
    			String rquestedURI=request.getRequestURI();
    			if(rquestedURI.startsWith(licence)){
    				result=1;
    			}
    			
    			// Results -1 (invalid license) and 0 (user limit reached) both answer with JSON
    			// whose flag is false and return without calling Struts. The message is also
    			// stored in the session as errorInfo.
    			if(result==-1){
    				JSONObject json = new JSONObject();
    	    		json.put("flag", false);
    	    		json.put("errorInfo", "licence已过期");
    	    		request.getSession().setAttribute("errorInfo", json.get("errorInfo"));
    				writeResponse(response,json.toString());
    				return;
    			}else if(result==0){
    				JSONObject json = new JSONObject();
    	    		json.put("flag", false);
    	    		json.put("errorInfo", "licence人数已满");
    	    		request.getSession().setAttribute("errorInfo", json.get("errorInfo"));
    				writeResponse(response,json.toString());
    				return;
    			}
    		}
    	}catch(Exception e){
    		// Any exception is printed and the request still goes on to Struts.
    		e.printStackTrace();
    		if(StringUtilInitData.isCloudVersion!=1){
    			System.out.println("licence已过期！");
    		}
    	}
    	super.doGet( request,  response);
    }
    protected void writeResponse(HttpServletResponse response,String data) throws IOException {
		  // The charset has to be set before getWriter is called, or the writer does not use it.
		  response.setCharacterEncoding("UTF-8");
    	  response.setContentType("application/json");
    	  response.getWriter().print(data);
    }
}
