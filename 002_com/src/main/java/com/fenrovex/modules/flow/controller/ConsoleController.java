/*
 * Console entry points that pick a view name from the optional "page" request parameter. Each
 * handler falls back to its own fixed template when the parameter is blank or fails
 * isValidViewPath, and otherwise appends the parameter to "tc/tpls".
 */
package com.fenrovex.modules.flow.controller;

import com.fenrovex.core.base.BaseController;
import com.fenrovex.core.util.StringUtils;
import com.fenrovex.modules.flow.service.IProcessCoreService;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 后台框架首页
 * 
 */
@RequestMapping("TCConsole")
@Controller
public class ConsoleController extends BaseController{
	
	@Resource
    protected IProcessCoreService processCoreService;

	/**
	 * Rejects any "/"-separated segment that trims to "..", and any of the characters : $ { } # or
	 * backslash; "a/../b" fails on its middle segment, "a/ .. /b" fails after trimming, while
	 * "/admin/list" passes.
	 */
	private static boolean isValidViewPath(String path) {
		for (String segment : path.split("/")) {
			if ("..".equals(segment.trim())) {
				return false;
			}
		}
		for (char c : ":${}#\\".toCharArray()) {
			if (path.indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}
    
	/**
	 * 后台首页
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping("toConsole")
    public ModelAndView toConsole(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ModelAndView view = new ModelAndView();
        String page = request.getParameter("page");
        if(StringUtils.isBlank(page) || !isValidViewPath(page)) {
        	view.setViewName("tc/tpls/admin/index");
        } else {
        	// No separator is added, so the page is expected to start with "/": "/admin/list"
        	// becomes "tc/tpls/admin/list", while "admin/list" would give "tc/tplsadmin/list".
        	view.setViewName(new StringBuilder("tc/tpls").append(page).toString());
        }
        return view;
    }
	
	/**
	 * 流程引擎工作台
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping("toFlowcenter")
	public ModelAndView toFlowcenter(HttpServletRequest request, HttpServletResponse response) throws IOException{
		ModelAndView view = new ModelAndView();
        String page = request.getParameter("page");
        if(StringUtils.isBlank(page) || !isValidViewPath(page)) {
        	// Same check and prefix as toConsole; only the fallback template differs.
        	view.setViewName("tc/tpls/admin/main");
        } else {
        	view.setViewName(new StringBuilder("tc/tpls").append(page).toString());
        }
        return view;
	}
	
	@RequestMapping("toPersonalcenter")
	public ModelAndView toPersonalcenter(HttpServletRequest request, HttpServletResponse response) throws IOException{
		ModelAndView view = new ModelAndView();
        String page = request.getParameter("page");
        if(StringUtils.isBlank(page) || !isValidViewPath(page)) {
        	view.setViewName("tc/tpls/admin/nav_personal");
        } else {
        	view.setViewName(new StringBuilder("tc/tpls").append(page).toString());
        }
        return view;
	}
	
}
