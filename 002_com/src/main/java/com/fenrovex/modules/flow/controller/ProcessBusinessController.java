/*
 * Serves the workflow screens and data calls under /processBusiness, mostly by passing request
 * parameters to processCoreService and shaping what it returns. Replies come in three styles:
 * @ResponseBody methods return a PageInfo or a renderSuccess/renderError object; page methods set
 * UTF-8, fill a map that usually includes ctx and write a FreeMarker template straight to the
 * response writer; the rest return a ModelAndView. The logged-in user and the current project are
 * fetched from BaseController on each request. The last group reads test cases, plans and
 * requirements through factory-built DAOs and services and returns them as JSON, building
 * id/name/level/nodes tree entries for plans and requirements.
 */
package com.fenrovex.modules.flow.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.util.Ixvavex;
import com.fenrovex.core.base.BaseController;
import com.fenrovex.core.model.vo.PageInfo;
import com.fenrovex.modules.flow.api.IAssigneeAPI;
import com.fenrovex.modules.flow.api.entity.UserEntity;
import com.fenrovex.modules.flow.entity.FlowFile;
import com.fenrovex.modules.flow.entity.TaskConfigurationInfo;
import com.fenrovex.modules.flow.entity.ext.KeyValue;
import com.fenrovex.modules.flow.exception.FlowException;
import com.fenrovex.modules.flow.form.FreeMarkerManager;
import com.fenrovex.modules.flow.service.IProcessCoreService;
import com.fenrovex.modules.flow.service.impl.TaskAssigner;
import com.fenrovex.modules.flow.util.WebUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.service.inter.TaskManageService;
import com.lormeria.cbod.flex.service.inter.TcPlanService;
import com.lormeria.cbod.flex.service.inter.TestCaseService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.activiti.engine.FormService;
import org.activiti.engine.HistoryService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

/**
 * 业务流程相关的Controller
 */
@Controller
@RequestMapping("/processBusiness")
public class ProcessBusinessController extends BaseController {
    /**
     * Public and static, so every instance shares one logger; several catch blocks below log the
     * full stack trace with an empty message before turning the exception into an error reply.
     */
    public static final Logger log = LoggerFactory.getLogger(ProcessBusinessController.class);
    /**
     * Taken from the DAOFactory singleton when the controller is constructed rather than injected
     * by Spring, so that factory must be usable before this bean is created; getCase reads the
     * case tree through it.
     */
    private ITestCaseDAO caseDao = DAOFactory.getInstance().getTestCaseDAO();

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

    /**
     * The workflow endpoints in this class delegate to this service for listing, starting,
     * completing and configuring processes and for their attachments.
     */
    @Resource
    protected IProcessCoreService processCoreService;

    /**
     * 业务流程定义列表（包含版本、启动表单等信息）
     *
     * @param page         分页查询-分页页码
     * @param rows         分页查询-分页注录
     * @param sort         分页查询-排序字段
     * @param order        分页查询-排序类型
     * @param request      查询参数
     * @param response     返回参数
     * @param model        SprngSide MVC
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/listProcessDefinition")
    public Object listProcessDefinition(Integer page, Integer rows, String sort, String order,
                                        HttpServletRequest request, HttpServletResponse response, Model model) throws Exception {
        // A missing name parameter reaches the service as null, and page and rows go into PageInfo
        // as received, without the 1 and 20 defaults that listProcessDefinitionCfg applies.
        String processDefinitionName = request.getParameter("processDefinitionName");

        PageInfo pageInfo = new PageInfo(page, rows);

        // The service returns the page to send back, and that object replaces the one passed in.
        pageInfo = processCoreService.listProcessDefinition(pageInfo, processDefinitionName);

        return pageInfo;
    }

    /**
     * 根据流程实例编号删除流程实例
     *
     * @param request      查询参数
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/deleteProcessInstance")
    public Object deleteProcessInstance(HttpServletRequest request) throws Exception {
        // Any exception from the service propagates out of the handler, so the success reply is
        // sent only when the deletion call returns normally.
        String processInstanceId = request.getParameter("processInstanceId");
        processCoreService.deleteProcessInstance(processInstanceId);
        return super.renderSuccess("提交成功");
    }

    /**
     * 删除流程定义
     *
     * @param request      查询参数
     * @param response     返回参数
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/delete")
    public Object delete(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // true is passed as the second argument of deleteDeployment; as in deleteProcessInstance,
        // a thrown exception leaves the handler instead of becoming renderError.
        String deploymentId = request.getParameter("deploymentId");
        processCoreService.deleteDeployment(deploymentId, true);
        return super.renderSuccess("操作成功");
    }

    /**
     * 发布业务流程（不做任何处理，直接返回成功）
     *
     * @return
     * @throws FileNotFoundException
     */
    @ResponseBody
    @RequestMapping("/deployProcess")
    public Object deployProcess() throws FileNotFoundException {

        return super.renderSuccess("操作成功");
    }

    /**
     * 根据流程ID，获取业务流程启动表单
     *
     * @param processDefinitionId      流程ID
     * @param projectId                    项目ID
     * @param request                  查询参数
     * @param response                 返回参数
     * @throws Exception
     */
    @RequestMapping("startForm/{processDefinitionId}/{projectId}")
    public void startForm(@PathVariable("processDefinitionId") String processDefinitionId, @PathVariable("projectId") String projectId, HttpServletRequest request, HttpServletResponse response) throws Exception {
       //获取登录用户(需要用户信息，包括权限信息)
        UserEntity userEntity= super.getLoginUser(request);
        // Set before getWriter is called because the writer's encoding is fixed when it is
        // obtained; moving this below the getWriter call would leave the page in the container's
        // default charset.
        response.setCharacterEncoding("utf-8");

        //获取项目ID(由于每个菜单都可以切换项目，所以当前用户的可操作项目也相应变化)
        projectId= super.getCurrentProjectId(request);
        // By this point projectId holds the value from getCurrentProjectId, which replaced the
        // path segment, so the URL segment only needs to be present for the mapping to match.
        Writer writer = response.getWriter();

        Map<String, Object> map = Maps.newHashMap();
        // The service renders the start form for this user and project; its html entry becomes
        // startFormData, and sys_processDefinition is copied under the same key for the
        // /core/startForm template.
        Map<String, Object> renderedStartForm =processCoreService.getStartForm(processDefinitionId,userEntity,projectId);
        map.put("startFormData", renderedStartForm.get("html"));
        map.put("processDefinitionId", processDefinitionId);
        map.put("sys_processDefinition", renderedStartForm.get("sys_processDefinition"));

        String baseUrl = request.getContextPath();
        // ctx passes the context path to the template so that it can build its links from it, for
        // example /app when the application is deployed under that path.
        map.put("ctx", baseUrl);
        FreeMarkerManager.generatePage("/core/startForm", map, writer);
    }

    /**
     * 启动新业务流程请求
     *
     * @param processDefinitionId 业务流程ID
     * @param request             查询参数
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("startFlow")
    public Object startFlow(String processDefinitionId,HttpServletRequest request) throws Exception {
        //获取登录用户
        UserEntity userEntity= super.getLoginUser(request);

        // The parameter map built by WebUtil is passed to startProcess as the process variables,
        // together with the logged-in user.
        Map<String, Object> variables = WebUtil.getParameterMap(request);
        processCoreService.startProcess(processDefinitionId, variables,userEntity);
        return super.renderSuccess("启动流程成功");
    }

    /**
     * 我的任务列表布局
     *
     * @param request      查询参数
     * @param response     返回参数
     * @throws Exception
     */

    @RequestMapping("/mytasks")
    public void myTasks(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The mytasks template is rendered with an empty model; the charset is set before
        // getWriter for the same reason as in startForm.
        response.setCharacterEncoding("utf-8");
        Writer writer = response.getWriter();
        Map<String, Object> map = Maps.newHashMap();
        FreeMarkerManager.generatePage("/core/mytasks", map, writer);
    }

    /**
     * 流程明细
     *
     * @param processInstanceId 流程实例ID
     * @param request           查询参数
     * @param response          返回参数
     * @throws Exception
     */
    @RequestMapping("/processDetail")
    public void processDetail(String processInstanceId,HttpServletRequest request, HttpServletResponse response) throws Exception {
        response.setCharacterEncoding("utf-8");

        // The detail map returned by the service is reused as the template model, and ctx is added
        // to it directly before /core/processDetail is rendered.
        Map<String, Object> obj = processCoreService.getInitProcessDetail(processInstanceId);
        Writer writer = response.getWriter();
        String baseUrl = request.getContextPath();
        obj.put("ctx", baseUrl);
        FreeMarkerManager.generatePage("/core/processDetail", obj, writer);
    }

    /**
     * 我的任务列表（分页）
     *
     * @param page       分页查询-分页页码
     * @param rows       分页查询-分页注录
     * @param sort       分页查询-排序字段
     * @param order      分页查询-排序类型
     * @param request    查询参数
     * @param response   返回参数
     * @param model      SprngSide MVC
     * @param projectId  项目ID
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/myTasksList")
    public Object myTasksList(Integer page, Integer rows, String sort, String order,String projectId,
                              HttpServletRequest request, HttpServletResponse response, Model model) throws Exception {
        String searchText = request.getParameter("searchText");

        Map<String, Object> param=new HashMap<>();
        // The pattern is built before the blank check, so for a null searchText it would read
        // %null%; it reaches the query through setCondition only when searchText is not blank.
        // Example: searchText abc gives %abc%.
        param.put("name","%" +searchText+"%");

        //获取登录用户
        UserEntity userEntity= super.getLoginUser(request);

        //获取项目ID(由于每个菜单都可以切换项目，所以当前用户的可操作项目也要随之切换)
         projectId= super.getCurrentProjectId(request);

        // The incoming projectId parameter has already been replaced by the current project from
        // BaseController, and that value is what getMyTaskList receives.
        PageInfo pageInfo = new PageInfo(page, rows);
        // isNoneBlank with one argument is true only for a non-null string that is not whitespace;
        // when it is false no condition is set at all, unlike the done and started lists, which
        // always set one holding projectId.
        if(StringUtils.isNoneBlank(searchText)) {
            pageInfo.setCondition(param);
        }
        pageInfo = processCoreService.getMyTaskList(pageInfo,userEntity,projectId);

        return pageInfo;
    }

    /**
     * 我的任务列表(待办流程)
     *
     * @param request    查询参数
     * @param response   返回参数
     * @param model      SprngSide MVC
     * @param projectId  项目ID
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/myTasksListForDeskTop")
    public Object myTasksListForDeskTop(String projectId, HttpServletRequest request, HttpServletResponse response, Model model) throws Exception {
        // The reply is a fastjson object whose single key returnInfo holds whatever
        // getMyTaskListForDeskTop returns.
        JSONObject param=new JSONObject();

        //获取登录用户
        UserEntity userEntity= super.getLoginUser(request);

        // projectIdTaskIds is forwarded as raw text, and the service interprets its format.
        String projectIdTaskIds = request.getParameter("projectIdTaskIds");
        param.put("returnInfo", processCoreService.getMyTaskListForDeskTop(userEntity,projectIdTaskIds));

        return param;
    }

    /**
     * 我的任务列表(已办流程)
     *
     * @param page       分页查询-分页页码
     * @param rows       分页查询-分页注录
     * @param sort       分页查询-排序字段
     * @param order      分页查询-排序类型
     * @param request    查询参数
     * @param response   返回参数
     * @param model      SprngSide MVC
     */
    @ResponseBody
    @RequestMapping("/myTasksDoneList")
    public Object myTasksDoneList(Integer page, Integer rows, String sort, String order,
                                  HttpServletRequest request, HttpServletResponse response, Model model) throws Exception {
        String searchText = request.getParameter("searchText");
        Map<String, Object> param=new HashMap<>();
        // The condition map always carries the current project and gains a name pattern only when
        // searchText is not blank; for example, searchText report adds name=%report%.
        param.put("projectId", super.getCurrentProjectId(request));

        //获取登录用户
        UserEntity userEntity= super.getLoginUser(request);

        PageInfo pageInfo = new PageInfo(page, rows);
        if(StringUtils.isNoneBlank(searchText)) {
            param.put("name", "%" + searchText + "%");

        }
        // Set on every request here, unlike myTasksList, so the service always sees at least
        // projectId.
        pageInfo.setCondition(param);

        pageInfo = processCoreService.getMyTaskDoneList(pageInfo, userEntity);

        return pageInfo;
    }

    /**
     * 我的任务列表(已发起的流程)
     *
     * @param page       分页查询-分页页码
     * @param rows       分页查询-分页注录
     * @param sort       分页查询-排序字段
     * @param order      分页查询-排序类型
     * @param request    查询参数
     * @param response   返回参数
     * @param model      SprngSide MVC
     */
    @ResponseBody
    @RequestMapping("/myTasksStartedList")
    public Object myTasksStartedList(Integer page, Integer rows, String sort, String order,
                                     HttpServletRequest request, HttpServletResponse response, Model model) throws Exception {
        String searchText = request.getParameter("searchText");
        Map<String, Object> param=new HashMap<>();
        // Builds the condition the same way as myTasksDoneList: projectId always, plus a %text%
        // name pattern only for a non-blank searchText; the page is then filled by
        // getMyTaskStartedList.
        param.put("projectId", super.getCurrentProjectId(request));

        WebUtil.getParameterMap(request);
        //获取登录用户
        UserEntity userEntity= super.getLoginUser(request);

        PageInfo pageInfo = new PageInfo(page, rows);
        if(StringUtils.isNoneBlank(searchText)) {
            param.put("name", "%" + searchText + "%");

        }
        pageInfo.setCondition(param);

        pageInfo = processCoreService.getMyTaskStartedList(pageInfo, userEntity);

        return pageInfo;
    }

    /**
     * 加载选中的任务对应的表单
     *
     * @param taskId    任务ID
     * @param request   查询参数
     * @param response  返回参数
     * @throws Exception
     */
    @RequestMapping("initTaskForm")
    public void initTaskForm(String taskId,
                            HttpServletRequest request, HttpServletResponse response) throws Exception {
        response.setCharacterEncoding("utf-8");

        // getInitTaskForm returns one map, and only html and the sys_ entries listed below are
        // copied into the template model, so any other entry it holds is not visible to
        // /core/taskForm.
        Map<String, Object> obj = processCoreService.getInitTaskForm(taskId);
        Writer writer = response.getWriter();
        Map<String, Object> map = Maps.newHashMap();
        // A key missing from obj is still put, with a null value, since HashMap accepts nulls.
        map.put("startFormData", obj.get("html"));
        map.put("taskId", taskId);
        map.put("sys_task", obj.get("sys_task"));
        map.put("sys_processDefinition", obj.get("sys_processDefinition"));
        map.put("sys_operation_log", obj.get("sys_operation_log"));
        map.put("sys_flow_files", obj.get("sys_flow_files"));

        String baseUrl = request.getContextPath();
        map.put("ctx", baseUrl);
        FreeMarkerManager.generatePage("/core/taskForm", map, writer);
    }

    /**
     * 完成任务
     *
     * @param taskId        任务ID
     * @param request       查询参数
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("completeTask/{taskId}")
    public Object completeTask(@PathVariable("taskId") String taskId, HttpServletRequest request) throws Exception {

        //获取登录用户
        UserEntity userEntity= super.getLoginUser(request);

        // The parameters become the completion variables; a FlowException is reported back as an
        // error reply carrying its message, while any other exception escapes the handler.
        Map<String, Object> variables = WebUtil.getParameterMap(request);
        try {
            processCoreService.completeTask(taskId, variables, userEntity);
        } catch (FlowException e) {
            return super.renderError(e.getMessage());
        }
        return super.renderSuccess("提交成功");
    }

    /**
     * 加载业务流程配置列表布局
     *
     * @param request   查询参数
     * @param response  返回参数
     * @throws Exception
     */
    @RequestMapping("/listProcessDefinitionCfgPage")
    public void listProcessDefinitionCfgPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Renders the configuration list template with only ctx in its model.
        response.setCharacterEncoding("UTF-8");
        Writer writer = response.getWriter();
        Map<String, Object> map = Maps.newHashMap();
        String baseUrl = request.getContextPath();
        map.put("ctx", baseUrl);
        FreeMarkerManager.generatePage("/configuration/processCfgList", map, writer);
    }

    /**
     * 处理流程 流程中的任务列表配置页面
     *
     * @param key
     * @param id
     * @param request
     * @param response
     * @throws Exception
     */
    @RequestMapping("/toCfgPage/{key}/{id}")
    public void toCfgPage(@PathVariable("key") String key,
                          @PathVariable("id") String id,
                          HttpServletRequest request, HttpServletResponse response) throws Exception {
        response.setCharacterEncoding("UTF-8");
        Writer writer = response.getWriter();
        Map<String, Object> map = Maps.newHashMap();
        map.put("processKey", key);
        map.put("processId", id);
        // The assignee cache maps a type key to an IAssigneeAPI; each entry becomes a select
        // option with the API's name as its text and the key as its value, in the map's iteration
        // order.
        Map<String, Object> typeMap = TaskAssigner.getSarchAssigneeCache();
        List<KeyValue> options = new ArrayList<KeyValue>();
        // A null or empty cache leaves options empty, but the list is still put into the model, so
        // the template always receives assigneeTypeOptions.
        if (typeMap != null && typeMap.size() > 0) {
            IAssigneeAPI searchAssignee = null;
            KeyValue keyValue = null;
            for (String keyA : typeMap.keySet()) {
                // The cast requires every cache value to implement IAssigneeAPI; any other value
                // throws ClassCastException and the page fails.
                searchAssignee = (IAssigneeAPI) (typeMap.get(keyA));
                keyValue = new KeyValue();
                keyValue.setText(searchAssignee.getName());
                keyValue.setValue(keyA);
                options.add(keyValue);
            }
        }
        map.put("assigneeTypeOptions", options);
        FreeMarkerManager.generatePage("/configuration/taskDefInProcess", map, writer);
    }

    /**
     * 设置表单配置页面
     *
     * @param key       流程ID
     * @param id        流程编号
     * @param request   查询参数
     * @param response  返回参数
     * @throws Exception
     */
    @RequestMapping("/toFormCfgPage/{key}/{id}")
    public void toFormCfgPage(@PathVariable("key") String key,
                              @PathVariable("id") String id,
                              HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        response.setCharacterEncoding("UTF-8");
        Writer writer = response.getWriter();
        Map<String, Object> map = Maps.newHashMap();
        // Both path segments reach the template unchanged, as processKey and processId, with no
        // lookup here.
        map.put("processKey", key);
        map.put("processId", id);
        FreeMarkerManager.generatePage("/configuration/processFormManage", map, writer);
    }

    /**
     * 流程任务列表
     *
     * @param page          分页查询-分页页码
     * @param rows          分页查询-分页注录
     * @param sort          分页查询-排序字段
     * @param order         分页查询-排序类型
     * @param request       查询参数
     * @param response      返回参数
     * @param model         SprngSide MVC
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/listTaskCfgList")
    public Object listTaskCfgInfo(Integer page, Integer rows, String sort, String order,
                                  HttpServletRequest request, HttpServletResponse response, Model model) throws Exception {
        // Paged variant of the task-configuration lookup; processKey and processId come from query
        // parameters rather than the path, and the service fills the page.
        String processKey = request.getParameter("processKey");
        String processId = request.getParameter("processId");
        PageInfo pageInfo = new PageInfo(page, rows);

        pageInfo = processCoreService.listTaskCfgList(pageInfo, processKey, processId);
        return pageInfo;
    }

    /**
     * 流程任务列表
     *
     * @param request   查询参数
     * @param response  返回参数
     * @param model     SprngSide MVC
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/listTaskCfgs")
    public Object listTaskCfgInfo(HttpServletRequest request, HttpServletResponse response, Model model) throws Exception {
        String processKey = request.getParameter("processKey");
        String processId = request.getParameter("processId");
        try {
            // Unpaged overload of the same lookup; any exception, not only FlowException, is
            // logged and turned into an error reply that includes its message.
            List<TaskConfigurationInfo> list = processCoreService.listTaskCfgList(processKey, processId);
            return super.renderSuccess(list);
        } catch (Exception e) {
            log.error("", e);
            return super.renderError("查询失败：" + e.getMessage());
        }
    }

    /**
     * 根据分配模式，查询分配的人或是角色信息（或是知道具体的查询器，输入关键字查找）
     *
     * @param request     查询参数
     * @param response    返回参数
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/listTaskCfgRole")
    public Object listTaskCfgRole(HttpServletRequest request, HttpServletResponse response) throws Exception {
        UserEntity loginUser=null;
        // loginUser is null when passed, so listTaskCfgRole receives no user; a successful result
        // is returned as the service gives it rather than wrapped by renderSuccess, while failures
        // are wrapped by renderError.
        String assigneeType = request.getParameter("assigneeType");
        try {
            return processCoreService.listTaskCfgRole(assigneeType, null, loginUser);
        } catch (Exception e) {
            log.error("", e);
            return super.renderError("查询失败：" + e.getMessage());
        }
    }

    /**
     * 查询表单类型
     *
     * @param request     查询参数
     * @param response    返回参数
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/listFormType")
    public Object listFormType(HttpServletRequest request, HttpServletResponse response) throws Exception {

        //获取登录用户
        UserEntity loginUser= super.getLoginUser(request);

        String assigneeType = request.getParameter("assigneeType");
        try {
            // Unlike listTaskCfgRole, this passes the logged-in user and wraps the result with
            // renderSuccess; the request parameter it reads is still assigneeType.
            Object o = processCoreService.listFormType(assigneeType, null, loginUser);

            return super.renderSuccess(o);
        } catch (Exception e) {
            log.error("", e);
            return super.renderError("查询失败：" + e.getMessage());
        }
    }

    /**
     * 保存任务配置信息
     *
     * @param request      查询参数
     * @param response     返回参数
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/saveTaskCfg")
    public Object saveTaskCfg(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The full parameter map goes to saveTaskCfgInfo alongside the one built entry, so fields
        // that are not copied into TaskConfigurationInfo still reach the service.
        Map<String, Object> param = WebUtil.getParameterMap(request);
        String id = request.getParameter("id");//任务属主模式配置编号
        String assigneeType = request.getParameter("assigneeType");//任务属主模式类型
        String assigneeValue = request.getParameter("assigneeValue");//任务属主模式值
        String assigneeValueDisplay = request.getParameter("assigneeValueDisplay");//任务属主模式值显示文本
        String isRequireFileStr = request.getParameter("isRequireFile");
        Boolean isRequireFile = false;
        // A checkbox submits on when ticked and nothing when not, so any other value, including a
        // missing parameter, leaves isRequireFile false.
        if ("on".equalsIgnoreCase(isRequireFileStr)) {
            isRequireFile = true;
        }
        // The service takes a list, but this handler always sends exactly one entry, built from
        // the request.
        List<TaskConfigurationInfo> list = Lists.newArrayList();
        TaskConfigurationInfo taskCfgInfo = new TaskConfigurationInfo();
        taskCfgInfo.setId(id);
        taskCfgInfo.setAssigneeType(assigneeType);
        taskCfgInfo.setAssigneeValue(assigneeValue);
        taskCfgInfo.setAssigneeValueDisplay(assigneeValueDisplay);
        taskCfgInfo.setIsRequireFile(isRequireFile);
        list.add(taskCfgInfo);
        processCoreService.saveTaskCfgInfo(list, param);

        return super.renderSuccess("保存成功");
    }

    /**
     * 业务流程定义列表（返回名称、描述、版本、key等基本信息）
     *
     * @param page         分页查询-分页页码
     * @param rows         分页查询-分页注录
     * @param sort         分页查询-排序字段
     * @param order        分页查询-排序类型
     * @param request      查询参数
     * @param response     返回参数
     * @param model        SprngSide MVC
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/listProcessDefinitionCfg")
    public Object listProcessDefinitionCfg(Integer page, Integer rows, String sort, String order,
                                           HttpServletRequest request, HttpServletResponse response, Model model) throws Exception {
        // processName, after Ixvavex.getUTFString, takes priority; processDefinitionName from the
        // request is used only when it is null or empty. Example: processName=leave with
        // processDefinitionName=order filters on leave.
        String processName = Ixvavex.getUTFString(request.getParameter("processName"));
        String processDefinitionName = "";
        if (processName != null && !processName.equals("")) {
            processDefinitionName = processName;
        } else {
            processDefinitionName = request.getParameter("processDefinitionName");
        }
        // Missing paging values default to page 1 and 20 rows, so a request with neither parameter
        // asks for the first page of 20.
        PageInfo pageInfo = new PageInfo(page == null ? 1 : page, rows == null ? 20 : rows);
        pageInfo = processCoreService.listProcessDefinition(pageInfo, processDefinitionName);
        JSONObject jsonObject = null;
        List<JSONObject> list = Lists.newArrayList();
        // Each row is cast to ProcessDefinitionEntity, so the service must return engine entities
        // here; each one is reduced to a plain JSON object with six fields.
        for (Object o : pageInfo.getRows()) {
            ProcessDefinitionEntity processDefinition = (ProcessDefinitionEntity) o;
            jsonObject = new JSONObject();
            jsonObject.put("name", processDefinition.getName());
            jsonObject.put("description", processDefinition.getDescription());
            jsonObject.put("id", processDefinition.getId());
            jsonObject.put("version", processDefinition.getVersion());
            jsonObject.put("key", processDefinition.getKey());
            jsonObject.put("deploymentId", processDefinition.getDeploymentId());
            list.add(jsonObject);
        }
        // setRows swaps the entity list on the same PageInfo for the list of JSON objects built
        // above.
        pageInfo.setRows(list);
        return pageInfo;
    }

    /**
     * 上传文件临时方法
     *
     * @return
     * @throws Exception
     */
    @RequestMapping("toImport")
    public ModelAndView toImport() throws	Exception{
        // Returns a fixed view name and adds no model data.
        String viewName = "backend/theme/default/temp/toImport";
        return new ModelAndView(viewName);
    }

    /**
     * 跳转到我所经办的流程
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequestMapping("/myAssigneeHistorylayout")
    public ModelAndView myAssigneeHistorylayout(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Only selects the view; no model data is added here or in myStartHistorylayout below.
        ModelAndView view = new ModelAndView();
        view.setViewName("/flow/myAssigneeHistory-list");
        return view;
    }

    /**
     * 跳转到我所发起的流程
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequestMapping("/myStartHistorylayout")
    public ModelAndView myStartHistorylayout(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView view = new ModelAndView();
        view.setViewName("/flow/myStartHistory-list");
        return view;
    }

    /**
     * 根据流程实例，查询流程相关的所有文档
     *
     * @param page      分页查询-分页页码
     * @param rows      分页查询-分页注录
     * @param sort      分页查询-排序字段
     * @param order     分页查询-排序类型
     * @param request   查询参数
     * @param response  返回参数
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/queryDocumentInProcess")
    public Object queryDocumentInProcess(Integer page, Integer rows, String sort, String order,
                  HttpServletRequest request, HttpServletResponse response) throws Exception{
        PageInfo pageInfo = new PageInfo(page, rows);
        String procinstId = request.getParameter("procinstId");
        // A blank procinstId returns an empty page with total 0 without calling the service.
        if(StringUtils.isBlank(procinstId)) {
            pageInfo.setTotal(0);
            return  pageInfo;
        }

        Map<String, Object> map = Maps.newHashMap();
        // The instance id is the only condition sent to queryListFlowFileByMap.
        map.put("procinstId", procinstId);
        pageInfo.setCondition(map);
        pageInfo = processCoreService.queryListFlowFileByMap(pageInfo);

        return pageInfo;
    }

    /**
     * 打开文件上传页面
     *
     * @param request  请查询参数
     * @param response 返回参数
     * @return
     * @throws Exception
     */
    @RequestMapping("/uploadFilePage")
    public ModelAndView uploadFilePage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView view = new ModelAndView();
        view.setViewName("backend/theme/default/flow/uploadFilePage");
        return view;
    }

    /**
     * 上传文件请求
     *
     * @param request
     * @param response
     * @return
     */
    @ResponseBody
    @RequestMapping("/uploadFile")
    public Object uploadFile(HttpServletRequest request, HttpServletResponse response) {

        //登录用户信息
        String userId = super.getLoginUser(request).getText().toString();
        // userId is the text of the logged-in user; processInstanceId, taskId and tempId are read
        // without checks and passed together to saveFiles.
        String processInstanceId = request.getParameter("processInstanceId");
        String taskId = request.getParameter("taskId");
        String tempId = request.getParameter("tempId");

        // The cast requires a multipart request, and it sits outside the try, so a request that is
        // not multipart throws ClassCastException instead of returning the upload error reply.
        MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
        Iterator<String> fileNames = multipartRequest.getFileNames();
        MultipartFile mFile = null;
        // Files are keyed by original file name, so two parts with the same name keep only the
        // later part's bytes; each file is read fully into memory before saving.
        Map<String, byte[]> fileMap = new HashMap<String, byte[]>();
        try {
            while (fileNames.hasNext()) {
                mFile = multipartRequest.getFile(fileNames.next());
                fileMap.put(mFile.getOriginalFilename(), mFile.getBytes());
            }
            // getRealPath may lack the trailing separator (Jetty); the stored file paths are relative to this folder
            String path = new File(request.getSession().getServletContext().getRealPath("/") + "/").getPath() + File.separator;
            processCoreService.saveFiles(userId, processInstanceId, taskId, tempId, path, fileMap);
            return super.renderSuccess("上传附件成功");
        } catch (Exception e) {
            // Any failure, including an IOException from getBytes, gives the same fixed message;
            // the exception's own message is not included in the reply.
            return super.renderError("上传附件失败");
        }
    }

    /**
     * 跳转上传流程文件
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequestMapping("/uploadProcessFile")
    public ModelAndView uploadProcessFile(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView view = new ModelAndView();
        view.setViewName("backend/theme/default/flow/uploadProcessFile");
        return view;
    }

    /**
     * 上传BPMN文件，部署一个BPMN流程配置文件
     *
     * @param file         上传文件对象
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/uploadBPMNFile")
    public Object uploadBPMNFile(@RequestParam(value = "file", required = false) MultipartFile file, HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        // name starts empty, so the blank check always passes and the deployment name is the
        // uploaded file's original name.
        String name = "";
        if (StringUtils.isBlank(name)) {
            name = file.getOriginalFilename();
        }
        String userOldCfg = request.getParameter("userOldCfg");
        boolean userOldCfgFlag = false;
        // The stream is opened before the try, so an IOException here propagates instead of
        // becoming the publish error reply.
        InputStream in = file.getInputStream();
        try {
            // Boolean.valueOf is true only for true in any letter case; any other non-blank text,
            // or a missing parameter, leaves the flag false.
            if (StringUtils.isNoneBlank(userOldCfg)) {
                userOldCfgFlag = Boolean.valueOf(userOldCfg);
            }
            processCoreService.deployProcessDefinition(name, in, userOldCfgFlag);
        } catch (Exception e) {
            log.error("", e);
            // The message is prefixed with an HTML line break so the error text appears on its own
            // line in the reply.
            return super.renderError("发布失败：<br/>" + e.getMessage());
        }
        return super.renderSuccess("发布成功");
    }

    /**
     * 删除上传的附件
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/deleteProcessFiles")
    public Object deleteFile(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String fileIds = request.getParameter("fileIds");
        try {
            // split drops trailing empty strings, so 3,7, gives [3, 7]; a missing fileIds throws
            // NullPointerException inside the try and is reported through renderError.
            List<String> ids = Arrays.asList(fileIds.split(","));
            processCoreService.deleteFlowFileByIds(ids);
        } catch (Exception ex) {
            log.error("", ex);
            return super.renderError("删除失败：" + ex.getMessage());
        }
        return super.renderSuccess("删除成功");
    }

    /**
     * 文件下载
     *
     * @param request    查询参数
     * @param response   返回参数
     * @throws Exception
     */
    @SuppressWarnings("resource")
    @RequestMapping("downloadProcessFiles")
    public void downloadMul(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String fileIds = request.getParameter("fileIds");
        // Parses the ids the same way as deleteFile, but outside any try, so a missing fileIds
        // makes the handler throw.
        List<String> ids = Arrays.asList(fileIds.split(","));
        // Builds the same web-root directory as uploadFile, for example /srv/app/; the service
        // writes the files to the response itself, so this method returns nothing.
        String fileDirectory = new File(request.getSession().getServletContext().getRealPath("/") + "/").getPath() + File.separator;
        processCoreService.downLoadFlowFileByIds(ids, response, fileDirectory);
    }

    /**
     * 根据任务ID查询任务关联的附件信息
     * 说明：
     * 其一：在任务中已关联的附件（禁用）；
     * 其二：需要提交时关联的附件（临时的）
     *
     * @param request    查询参数
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("getProcessFiles")
    public Object getProcessFiles(HttpServletRequest request) throws Exception {
        //登录用户信息
        UserEntity loginUser= super.getLoginUser(request);

        String id = request.getParameter("id");
        String idType = request.getParameter("idType");
        try {
            // listProcessFile interprets id according to idType, and only a FlowException is
            // turned into an error reply.
            List<FlowFile> files = processCoreService.listProcessFile(id, idType);
            return super.renderSuccess(files);
        } catch (FlowException e) {
            return super.renderError(e.getMessage());
        }
    }

    /**
     * The parameters are copied into a net.sf.json object for the DAO, and the returned case tree
     * is wrapped in a fastjson object under the key retutnJson.
     */
    @ResponseBody
    @RequestMapping("getCase")
    public Object getCase(HttpServletRequest request) throws Exception {
        net.sf.json.JSONObject param=new net.sf.json.JSONObject();
        param.put("projectId", request.getParameter("projectId"));
        param.put("parentId", request.getParameter("parentId"));
        net.sf.json.JSONArray cases =  caseDao.loadCaseTreeForProcessTask(param);
        JSONObject returnJson=new JSONObject();
        returnJson.put("retutnJson", cases);
        return returnJson;
    }

    /**
     * Obtained from a factory like caseDao and initialised when the controller is constructed;
     * queryCaseInfo is its only user.
     */
    private TestCaseService tcCase= ServiceFactory.getInstance().getTestCaseService();
    @ResponseBody
    @RequestMapping("queryCaseInfo")
    public Object queryCaseInfo(HttpServletRequest request) throws Exception {
        // The design info is returned unchanged, as the net.sf.json object the service produced.
        net.sf.json.JSONObject param=new net.sf.json.JSONObject();
        param.put("projectId", request.getParameter("projectId"));
        param.put("caseId", request.getParameter("caseId"));
        net.sf.json.JSONObject cases = tcCase.queryCaseDesignInfo(param);
        return cases;
    }
    /**
     * Plan DAO from FlexDAOFactory, shared by getPlan and queryPlanInfo.
     */
    private ITcPlanDAO tcPlanDao=FlexDAOFactory.getInstance().getTcPlanDAO();
    @ResponseBody
    @RequestMapping("getPlan")
    public Object getPlan(HttpServletRequest request) throws Exception {
        // parseInt throws NumberFormatException for a missing or non-numeric projectId, and that
        // exception escapes the handler.
        List<TestPlan> list = tcPlanDao.loadPlan(Integer.parseInt(request.getParameter("projectId")));
        JSONObject returnJson = new JSONObject();
        JSONArray jsonArr = new JSONArray();
        // A null or empty plan list gives an empty array under retutnJson rather than an error.
        if (list != null) {
            if (list.size() > 0) {
                for (TestPlan plan  : list) {
                    JSONObject json = new JSONObject();
                    json.put("id",plan.getPkId());
                    json.put("name",plan.getPlanName());
                    // Top-level plans are level 0, with their selected children under nodes at
                    // level 1.
                    json.put("level",0);
                    JSONArray childrenArr = new JSONArray();
                    List<TestPlan> children = plan.getChildren();
                    if (children != null) {
                        for (TestPlan child : children) {
                            // Only children whose planReview is 0 are included, while the parent
                            // is listed whatever its own value; for example, children with
                            // planReview 0, 1 and 0 give two nodes.
                            if (child.getPlanReview() == 0) {
                                JSONObject childJson = new JSONObject();
                                childJson.put("id",child.getPkId());
                                childJson.put("name",child.getPlanName());
                                childJson.put("level",1);
                                childrenArr.add(childJson);
                            }
                        }
                    }
                    json.put("nodes",childrenArr);
                    jsonArr.add(json);
                }

            }
        }
        returnJson.put("retutnJson", jsonArr);
        return returnJson;
    }
    /**
     * Plan service from ServiceFactory, used together with tcPlanDao by queryPlanInfo.
     */
    private TcPlanService tcPlanService=ServiceFactory.getInstance().getTcPlanService();
    @ResponseBody
    @RequestMapping("queryPlanInfo")
    public Object queryPlanInfo(HttpServletRequest request) throws Exception {
        net.sf.json.JSONObject param=new net.sf.json.JSONObject();
        param.put("projectId", request.getParameter("projectId"));
        // The request's planId is stored under both testPlanId and planId, and the same param
        // object is reused for the version and cycle lookups below.
        param.put("testPlanId", request.getParameter("planId"));
        param.put("planId", request.getParameter("planId"));
        net.sf.json.JSONObject plan=tcPlanService.getTestPlanById(param);
        // The plan is enriched only when the lookup reports flag true: tier is added to param,
        // then the version name and dates and the cycles array from loadCycle's returnInfo are
        // attached; otherwise the plan is returned as received.
        if(plan.getBoolean("flag")){
            param.put("tier", plan.getString("tier"));
            net.sf.json.JSONObject versionByPlan = tcPlanDao.qureyVersionByPlan(param);
            plan.put("versionName", versionByPlan.getString("versionName"));
            plan.put("versionStart", versionByPlan.getString("versionStart"));
            plan.put("versionEnd", versionByPlan.getString("versionEnd"));
            net.sf.json.JSONObject cycles=tcPlanService.loadCycle(param);
            plan.put("cycles", cycles.getJSONArray("returnInfo"));
        }

        return plan;
    }
    /**
     * Requirement DAO from FlexDAOFactory, used by getReq.
     */
    private ITcRequirementDAO tcReqDao=FlexDAOFactory.getInstance().getTcRequirementDAO();
    @ResponseBody
    @RequestMapping("getReq")
    public Object getReq(HttpServletRequest request) throws Exception {
        // Both ids are parsed with parseInt, so a missing or non-numeric parentId or projectId
        // throws; the empty string is passed as the second argument.
        net.sf.json.JSONArray reqarr = tcReqDao.getRequirementByPrentIdTest(Integer.parseInt(request.getParameter("parentId")),"",
                Integer.parseInt(request.getParameter("projectId")));
        net.sf.json.JSONObject returnJson=new net.sf.json.JSONObject();
        JSONArray jsonArr =new JSONArray();
        for (Object object : reqarr){
            // getString and getInt on a net.sf.json object throw when review or rqChildNo is
            // absent, so every element must carry both keys.
            net.sf.json.JSONObject o = (net.sf.json.JSONObject) object;
            // 跳过未评审且没有子需求的节点
            if(o.getString("review").equals("0")||o.getInt("rqChildNo")!=0){
                // A node is kept when review is 0 or it has children; for example, review 1 with
                // rqChildNo 0 is dropped, while review 0 with no children is kept.
                net.sf.json.JSONObject oo=new net.sf.json.JSONObject();
                oo.put("id", o.get("id"));
                oo.put("name", o.get("label"));
                // Level 0 marks a node whose review is not 0 and that has children, and every
                // other kept node is level 1. Example: review 1 with rqChildNo 3 gives level 0;
                // review 0 with rqChildNo 2 gives level 1.
                if(!o.getString("review").equals("0")&&o.getInt("rqChildNo")>0){
                    oo.put("level", 0);
                }else{
                    oo.put("level", 1);
                }
                // haveChild carries the raw child count and nodes starts as an empty array, so no
                // child requirements are included in this reply.
                oo.put("haveChild", o.get("rqChildNo"));
                oo.put("nodes", new JSONArray());
                jsonArr.add(oo);
            }

        }
        // Wrapped under retutnJson like getCase and getPlan, but in a net.sf.json object here.
        returnJson.put("retutnJson", jsonArr);
        return returnJson;
    }
    /**
     * Task manage service, used only for the requirement base-info lookup below.
     */
    private TaskManageService tcTaskService=ServiceFactory.getInstance().getTaskManageServiceImpl();
    @ResponseBody
    @RequestMapping("queryReqInfo")
    public Object queryReqqInfo(HttpServletRequest request) throws Exception {
        net.sf.json.JSONObject param=new net.sf.json.JSONObject();
        param.put("projectId", request.getParameter("projectId"));
        param.put("reqId", request.getParameter("reqId"));
        // projectId and reqId are passed as the request strings, and the service result is
        // returned unchanged.
        net.sf.json.JSONObject req = tcTaskService.queryReqBaseInfo(param);
        return req;
    }

}
