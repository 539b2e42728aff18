/*
 * Spring MVC controller under /test whose handlers each print to standard output, then reply in
 * different ways: a view name with a model flag, a plain string body, a ModelAndView after copying
 * request parameters into the HTTP session, a FreeMarker page written to the response, and another
 * view name. The session attributes set by /test3 are the only data kept between requests.
 */
package com.fenrovex.modules.test.controller;

import com.google.common.collect.Maps;
import com.fenrovex.modules.flow.form.FreeMarkerManager;

import java.io.Writer;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/test")
public class TestController {
    @RequestMapping("/test1")
    public String index(Model model) {
        model.addAttribute("isIndex", true);
        System.out.println("test1");
        return "backend/theme/default/index";
    }
    @RequestMapping("/test2")
    @ResponseBody
    public Object loginPost() {
        System.out.println("test2");
        return "index";
    }

    @RequestMapping(value = "/test3")
    public Object loginPost1(HttpServletRequest request, Model model) {
        System.out.println(request.getParameter("projectId"));


        // getSession(true) creates a session when none exists; a parameter absent from the request
        // gives null, and the servlet API treats a null value as removing that attribute.
        HttpSession session = request.getSession(true);
        session.setAttribute("projectId", request.getParameter("projectId"));
        session.setAttribute("userId", request.getParameter("userId"));
        session.setAttribute("userName", request.getParameter("userName"));


        ModelAndView rtn = new ModelAndView("tc/index");
        rtn.addObject("projectId", request.getParameter("projectId"));

        return rtn;
    }



    @RequestMapping(value = "stProcessDefinitionCfgPage")
    public void listProcessDefinitionCfgPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The encoding must be set before getWriter is called, or it no longer changes the
        // writer's charset.
        response.setCharacterEncoding("utf-8");
        Writer writer = response.getWriter();
        Map<String, Object> parameters = Maps.newHashMap();

        //Context Path
        String baseUrl = request.getContextPath();
        parameters.put("ctx", baseUrl);

        FreeMarkerManager.generatePage("/configuration/processCfgList", parameters, writer);
    }
    
    @RequestMapping(value = "projectapproval")
    public Object ProjectApproval(HttpServletRequest request, HttpServletResponse response) throws Exception {
        System.out.println("项目立项申请");
        return "test/index";
    }

}
