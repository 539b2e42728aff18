/*
 * Back-end endpoints for process forms: listing them page by page, saving and deleting a form
 * record, and listing the task nodes of a process. Each handler reads request input, then hands
 * the work to IProcessCoreService and returns its result, wrapped in a Result from BaseController
 * for all but the listing. Save, delete and node lookup turn a FlowException into an error Result
 * with its message, and any other exception into a generic error text.
 */
package com.fenrovex.modules.flow.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.fenrovex.core.base.BaseController;
import com.fenrovex.core.model.vo.PageInfo;
import com.fenrovex.core.util.StringUtils;
import com.fenrovex.modules.flow.api.entity.UserEntity;
import com.fenrovex.modules.flow.entity.FormConfiguratinInfo;
import com.fenrovex.modules.flow.exception.FlowException;
import com.fenrovex.modules.flow.service.IProcessCoreService;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.FormService;
import org.activiti.engine.HistoryService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 流程表单管理类
 * 
 */
@Controller
@RequestMapping("/processForm")
public class ProcessFormController extends BaseController{
	public static final Logger log = LoggerFactory.getLogger(ProcessFormController.class);
	
	@Resource
    protected ProcessEngine processEngine;
	
    @Resource
    protected HistoryService historyService;
    
    @Resource
    protected TaskService taskService; 
    
    @Resource
    protected RepositoryService repositoryService;
    
    @Resource
    protected RuntimeService runtimeService;
    
    @Resource
    protected FormService formService;
    
    @Resource
    protected IProcessCoreService processCoreService;
    
    /**
     * 加载流程表单列表
     * @param page
     * @param rows
     * @param request
     * @param response
     * @param model
     * @return
     * @throws Exception
     */
	@ResponseBody
	@RequestMapping("/listTaskFormList")
	public Object listTaskFormList(Integer page, Integer rows, String sort, String order, String pageSize, HttpServletRequest request, HttpServletResponse response, Model model)
			throws Exception {
		String processDefinitionName = request.getParameter("processDefinitionName");
		String processKey = request.getParameter("processKey");
		String processId = request.getParameter("processId");
		// The PageInfo is built from page and rows here but replaced by the object the service
		// returns.
		PageInfo pageInfo = new PageInfo(page, rows);
		Map<String, Object> attr = Maps.newHashMap();
		// Each filter goes into attr only when StringUtils.isNoneEmpty accepts it, so absent
		// parameters add no key for the service to filter on.
		if (StringUtils.isNoneEmpty(processKey)) {
			attr.put("processKey", processKey);
		}
		if (StringUtils.isNoneEmpty(processId)) {
			attr.put("processDefinitionId", processId);
		}

		if (StringUtils.isNoneEmpty(processDefinitionName)) {
			attr.put("processDefinitionName", processDefinitionName);
		}

		// The offset is zero-based from a one-based page: page 3 with rows 10 gives start 20 and
		// pageSize 10; if either is null, no paging keys are set.
		if (rows != null && page != null) {
			attr.put("start", (page - 1) * rows);
			attr.put("pageSize", rows);
		}
		if (StringUtils.isNoneEmpty(sort) && StringUtils.isNoneEmpty(order)) {
			// The column name goes under "seq" and the direction under "sort", and only when both
			// are present.
			attr.put("seq", sort);
			attr.put("sort", order);
		}
		// The listing is requested with no user, not the logged-in one.
		UserEntity currentUser = null;
		pageInfo = processCoreService.listTaskFormList(currentUser, pageInfo, attr);
		return pageInfo;
	}
	
    /**
     * 用来保存处理表单
     * @param request
     * @param response
     * @param model
     * @return
     * @throws Exception
     */
	@ResponseBody
	@RequestMapping("/saveProcessForm")
	public Object saveProcessForm(FormConfiguratinInfo formInfo, HttpServletRequest request, HttpServletResponse response, Model model)
			throws Exception {
        // The user is resolved before the try block, so a failure here propagates instead of
        // becoming an error Result.
        UserEntity currentUser = super.getLoginUser(request);
        try {
			// Checks run in the order name, process definition id, type, and the first empty one
			// returns its own message without calling the service.
			if(StringUtils.isEmpty(formInfo.getName())) {
				return super.renderError("参数获取失败，表单名称不能为空");
			}
			if(StringUtils.isEmpty(formInfo.getProcessDefinitionId())) {
				return super.renderError("参数获取失败，流程定义ID不能为空");
			}
			if(StringUtils.isEmpty(formInfo.getType())) {
				return super.renderError("参数获取失败，表单类型不能为空");
			}
			processCoreService.saveProcessForm(currentUser, formInfo);
			return super.renderSuccess("保存成功");
		} catch (Exception e) {
			e.printStackTrace();
			// FlowException messages are shown to the caller as is; every other exception yields
			// the generic text.
			if(e instanceof FlowException) {
				return super.renderError(e.getMessage());
			}
			return super.renderError("参数获取失败，请稍后再试！");
		}
	}
	
    /**
     * 删除流程处理表单
     * @param request
     * @param response
     * @param model
     * @return
     * @throws Exception
     */
	@ResponseBody
	@RequestMapping("/deleteProcessFormRecord")
	public Object deleteProcessFormRecord(String id, HttpServletRequest request, HttpServletResponse response, Model model)
			throws Exception {
        // As in saveProcessForm, a failure resolving the user escapes the try block.
        UserEntity currentUser = super.getLoginUser(request);
        try {
			if(StringUtils.isEmpty(id)) {
				return super.renderError("参数获取失败，请稍后再试！");
			}
			processCoreService.deleteProcessFormRecord(currentUser, id);
			return super.renderSuccess("删除成功");
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof FlowException) {
				return super.renderError(e.getMessage());
			}
			return super.renderError("参数获取失败，请稍后再试！");
		}
	}
    
    /**
     * 流程工作台-用来查找所有环节信息
     * @param request
     * @param response
     * @param model
     * @return
     * @throws Exception
     */
	@ResponseBody
	@RequestMapping("/findAllTaskNode")
	public Object findAllTaskNode(HttpServletRequest request, HttpServletResponse response, Model model)
			throws Exception {
        // Node lookup passes a null user; unlike save and delete, exceptions are not printed
        // before being turned into an error Result.
        UserEntity currentUser = null;
        String processId = request.getParameter("processId");
        try {
			if(StringUtils.isEmpty(processId)) {
				return super.renderError("参数获取失败，请稍后再试！");
			}
			List<JSONObject> returnInfo = processCoreService.findAllTaskNode(currentUser, processId);
			return super.renderSuccess(returnInfo);
		} catch (Exception e) {
			if(e instanceof FlowException) {
				return super.renderError(e.getMessage());
			}
			return super.renderError("参数获取失败，请稍后再试！");
		}
	}
	
	
}
