/*
 * Maps the "page" and "modal" request parameters onto template view names under "tc/tpls", using a
 * local copy of the same path check as ConsoleController to refuse ".." segments and the
 * characters : $ { } # and backslash.
 */
package com.fenrovex.modules.flow.controller;

import com.fenrovex.core.base.BaseController;
import com.fenrovex.core.util.StringUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@RestController
@RequestMapping("pageMain")
public class PageMainController extends BaseController{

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
	
	@RequestMapping("toIndex")
	public ModelAndView toIndex(HttpServletRequest request, HttpServletResponse response) throws IOException{
		ModelAndView view = new ModelAndView();
		String page = request.getParameter("page");
		if(StringUtils.isBlank(page) || !isValidViewPath(page)) {
			view.setViewName("tc/index");
		} else {
			// The page is appended directly, so "/foo" gives "tc/tpls/foo".
			view.setViewName(new StringBuilder("tc/tpls").append(page).toString());
		}
		return view;
	}
	
	/**
	 * 用来跳转bootstrap模态框页面
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping("toModal")
	public ModelAndView toModal(HttpServletRequest request, HttpServletResponse response) throws IOException{
		ModelAndView view = new ModelAndView();
		String modal = request.getParameter("modal");
		// The value is trimmed before both the check and its use, so " confirm " selects
		// "tc/tpls/modal/confirm"; a null, blank or rejected value leaves the returned view
		// without a name.
		if(modal != null && !"".equals(modal.trim()) && isValidViewPath(modal.trim())) {
			view.setViewName(new StringBuilder("tc/tpls/modal/").append(modal.trim()).toString());
		}
		return view;
	}
	
	
}
