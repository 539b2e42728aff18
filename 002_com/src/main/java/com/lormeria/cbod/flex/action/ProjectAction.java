/*
 * Struts dispatch actions that turn HTTP request parameters and values from the request's user
 * summary into JSON parameter objects. Each one hands its object to a single ProjectService and
 * writes the service's JSON reply back as the response text. Almost every handler follows the same
 * path: build a JSONObject of inputs, call one service method, pass the result's string form to
 * writeResponse, and return null. The user summary supplies scope values such as the current
 * project id, the user id, the language and a manager value, which several handlers replace with 0
 * when the user is admin. Handlers that create or update a project instead fill a ProjectTable
 * entity field by field and parse numeric parameters, so a missing or non-numeric value there ends
 * the request with an exception before the service is reached.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.ProjectService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import com.hibernate.mapping.ProjectTable;

/**
 * Every public method here has the Struts action signature, but none of them reads mapping or
 * form; all input comes from the request and its user summary.
 */
public class ProjectAction extends BaseAction {

    /**
     * Looked up once when the action object is built, so every request served by this instance
     * goes through this same service reference.
     */
    private ProjectService projectService = ServiceFactory.getInstance().getProjectService();

    /**
     * 加载中心工作台项目列表
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward loadProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                     HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        // Project scope comes from the user summary, not from a request parameter, so the list is
        // tied to the project already current for this user.
        params.put("projectId", getUserSummary(request).getProjectID());
        // Paging values are passed through as raw strings, possibly null; parsing and defaults are
        // left to the service.
        params.put("pageIndex", request.getParameter("pageIndex"));
        params.put("pageCount", request.getParameter("pageCount"));
        UserSummary userSummary = getUserSummary(request);
        // Scope rule shared with several handlers: login name "admin" maps to manager 0, and any
        // other login takes the summary's own manager value. equals is called on getLoginname(),
        // so that value must be non-null here.
        if (userSummary.getLoginname().equals("admin")) {
            params.put("manager", 0);
        } else {
            params.put("manager", userSummary.getManager());

        }
        // json now refers to the service's result object, so the isAdmin key added next lands on
        // what the service produced and would replace any isAdmin key it already held.
        json = this.projectService.loadProject(params);
        //返回当前用户的权限级别
        json.put("isAdmin", getUserSummary(request).getAccessLevel());
        // Returning null after writing tells Struts the response is complete and no forward is
        // needed; every handler below ends the same way.
        writeResponse(response, json.toString());

        return null;
    }


    /**
     * 用于项目的查询
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getProjectByName(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                          HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("pageIndex", request.getParameter("pageIndex"));
        params.put("pageCount", request.getParameter("pageCount"));
        // projectName and stateflag go to the service unconverted, whereas loadProjectByCondition
        // passes its name through Ixvavex.getUTFString.
        params.put("projectName", request.getParameter("projectName"));
        params.put("stateflag", request.getParameter("stateflag"));
        UserSummary userSummary = getUserSummary(request);
        if (userSummary.getLoginname().equals("admin")) {
            params.put("manager", 0);
        } else {
            params.put("manager", userSummary.getManager());

        }
        // No isAdmin key is added to this reply, unlike loadProject.
        json = this.projectService.loadProjectByName(params);
        writeResponse(response, json.toString());

        return null;
    }


    /**
     * 加载中心工作台项目列表 显示条件查询
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward loadProjectByCondition(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                                HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        // A fixed -1 takes the place of the user summary's project id that loadProject sends,
        // while the rest of the keys match, plus name and code.
        params.put("projectId", -1);
        params.put("pageIndex", request.getParameter("pageIndex"));
        params.put("pageCount", request.getParameter("pageCount"));
        // Only the name passes through Ixvavex.getUTFString; code is forwarded as received.
        params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
        params.put("code", request.getParameter("code"));
        // Same admin rule as loadProject, written as a conditional expression; the user summary is
        // fetched again for each call.
        params.put("manager", getUserSummary(request).getLoginname().equals("admin") ? 0 : getUserSummary(request).getManager());
        // Shares the loadProject service method, so that method must cope with both key sets: one
        // with the summary's project id, one with -1 and the name/code filters.
        json = this.projectService.loadProject(params);
        writeResponse(response, json.toString());

        return null;

    }


    /**
     * 方法名：loadAllProject
     * 功能： 加载中心工作台项目列表
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward loadAllProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                        HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();

        // Only the manager scope is sent, with no paging or project keys, so for an admin the
        // service receives exactly {"manager":0}.
        UserSummary userSummary = getUserSummary(request);
        if (userSummary.getLoginname().equals("admin")) {
            params.put("manager", 0);
        } else {
            params.put("manager", userSummary.getManager());
        }
        json = this.projectService.loadAllProject(params);
        writeResponse(response, json.toString());

        return null;
    }

    /**
     * 方法名：addProject
     * 功能：     添加项目
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward addProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                    HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("projectName", request.getParameter("projectName"));
        // isFree comes from the user summary's version flag, not from the client, so a request
        // cannot choose it.
        params.put("isFree", getUserSummary(request).isVersionFree());
        // status and enable stay strings here; addProjectNew parses the same parameters into
        // shorts.
        params.put("status", request.getParameter("status"));
        params.put("enable", request.getParameter("enable"));
        params.put("description", request.getParameter("description"));
        json = this.projectService.addProject(params);
        writeResponse(response, json.toString());

        return null;
    }

    /**
     * 方法名：updateProject
     * 功能：     更新项目数据
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward updateProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                       HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        // Both projectId and id are forwarded; which one identifies the row to update is decided
        // inside the service.
        params.put("projectId", request.getParameter("projectId"));
        params.put("id", request.getParameter("id"));
        params.put("projectName", request.getParameter("projectName"));
        params.put("status", request.getParameter("status"));
        params.put("enable", request.getParameter("enable"));
        params.put("description", request.getParameter("description"));
        json = this.projectService.updateProject(params);
        writeResponse(response, json.toString());

        return null;
    }

    /**
     * 方法名：queryUserOfProject
     * 功能：     查询项目相关用户
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward queryUserOfProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                            HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("projectId", request.getParameter("projectId"));
        UserSummary userSummary = getUserSummary(request);
        // Manager scope is taken straight from the summary with no admin override, so an admin
        // gets its own manager value rather than 0.
        params.put("manager", userSummary.getManager());
        json = this.projectService.queryUserOfProject(params);
        writeResponse(response, json.toString());

        return null;
    }

    /**
     * 方法名：loadRole
     * 功能： 加载项目角色信息列表
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward loadRole(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                  HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        // Project id comes from the request rather than the user summary, so roles can be read for
        // a project other than the current one.
        params.put("projectId", request.getParameter("projectId"));
        json = this.projectService.loadRole(params);
        writeResponse(response, json.toString());

        return null;
    }

    /**
     * 方法名：deleteUsers
     * 功能： 删除项目相关用户
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward deleteUsers(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                     HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("projectId", request.getParameter("projectId"));
        // userIds is forwarded as one raw string; splitting it into ids is left to
        // delete_users_proj.
        params.put("userIds", request.getParameter("userIds"));
        json = this.projectService.delete_users_proj(params);
        writeResponse(response, json.toString());

        return null;
    }

    /**
     * 方法名：isBookMail
     * 功能：     邮件订阅设置
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward isBookMail(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                    HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("projectId", request.getParameter("projectId"));
        params.put("userIds", request.getParameter("userIds"));
        // userIds and value are forwarded as raw strings; how value is interpreted is left to the
        // service.
        params.put("value", request.getParameter("value"));
        json = this.projectService.isBookMail(params);
        writeResponse(response, json.toString());

        return null;
    }

    /**
     * 方法名：queryAllCategory
     * 功能： 查询项目下的所有分类。
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward queryAllCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                          HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("projectId", request.getParameter("projectId"));
        // parentId is forwarded as received; addCategory stores new categories under parentId "0".
        params.put("parentId", request.getParameter("parentId"));
        json = this.projectService.queryAllCategory(params);
        writeResponse(response, json.toString());

        return null;
    }

    /**
     * 方法名：addCategory
     * 功能：     新建项目根分类
     */
    public ActionForward addCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                     HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("projectId", request.getParameter("projectId"));
        // Parent is fixed to the string "0" and is not read from the request, so this handler only
        // ever creates root-level categories.
        params.put("parentId", "0");
        // The request parameter is categoryName, but the service receives it under the key name
        // after Ixvavex.getUTFString.
        params.put("name", Ixvavex.getUTFString(request.getParameter("categoryName")));
        json = this.projectService.addCategory(params);
        writeResponse(response, json.toString());

        return null;
    }

    /**
     * 方法名：addRoleAndUser
     * 功能： 添加角色和用户
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward addRoleAndUser(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                        HttpServletResponse response) throws Exception {
        JSONObject param = new JSONObject();
        param.put("projectId", request.getParameter("projectId"));
        param.put("parentId", request.getParameter("parentId"));
        param.put("type", request.getParameter("type"));
        // Only the two id lists go through Ixvavex.getUTFString; projectId, parentId and type are
        // forwarded as received.
        param.put("roleIdStr", Ixvavex.getUTFString(request.getParameter("roleIdStr")));
        param.put("userIdStr", Ixvavex.getUTFString(request.getParameter("userIdStr")));
        JSONObject json = this.projectService.addRoleAndUser(param);
        writeResponse(response, json.toString());

        return null;
    }

    /**
     * 方法名：queyRoleOrUser
     * 功能： 查询授权、角色信息
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward queyRoleOrUser(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                        HttpServletResponse response) throws Exception {
        JSONObject param = new JSONObject();
        param.put("projectId", request.getParameter("projectId"));
        param.put("parentId", request.getParameter("parentId"));
        // type and roleId are forwarded as strings, and no manager or user value from the summary
        // is added.
        param.put("type", request.getParameter("type"));
        param.put("roleId", request.getParameter("roleId"));
        JSONObject json = this.projectService.queyRoleOrUser(param);
        writeResponse(response, json.toString());

        return null;
    }

    /**
     * 方法名：queryRolesByCateId
     * 功能：  根据分类ID查询该分类下已授权的角色
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward queryRolesByCateId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                            HttpServletResponse response) throws Exception {
        JSONObject param = new JSONObject();
        param.put("projectId", request.getParameter("projectId"));
        // The category id travels under the key cateId, not the parentId key used by the other
        // category handlers.
        param.put("cateId", request.getParameter("cateId"));
        JSONObject json = this.projectService.queryRolesByCateId(param);
        writeResponse(response, json.toString());

        return null;
    }

    /**
     * 方法名：queryUsersByRoleId
     * 功能：     根据分类和角色ID查询已授权的用户
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward queryUsersByRoleId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                            HttpServletResponse response) throws Exception {
        JSONObject param = new JSONObject();
        param.put("projectId", request.getParameter("projectId"));
        // Both ids are forwarded as strings from the request; no user-summary value is added.
        param.put("roleId", request.getParameter("roleId"));
        JSONObject json = this.projectService.queryUsersByRoleId(param);
        writeResponse(response, json.toString());

        return null;
    }

    /**
     * 方法名：deleteCategory
     * 功能：     删除项目根分类/角色
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward deleteCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                        HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("projectId", request.getParameter("projectId"));
        params.put("id", request.getParameter("id"));
        // type is forwarded together with id; this handler checks neither and leaves the choice of
        // what to delete to deleteCategory in the service.
        params.put("type", request.getParameter("type"));
        json = this.projectService.deleteCategory(params);
        writeResponse(response, json.toString());

        return null;

    }

    /**
     * Sends the workflowId parameter plus the summary's manager value, with no admin override, to
     * getWorkflowProject and writes its JSON reply.
     */
    public ActionForward getWorkflowProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                            HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("workflowId", request.getParameter("workflowId"));
        UserSummary userSummary = getUserSummary(request);
        params.put("manager", userSummary.getManager());
        json = this.projectService.getWorkflowProject(params);
        writeResponse(response, json.toString());

        return null;
    }

    /**
     * 方法名：addWorkflowToProject
     * 功能： 将工作流与指定的项目进行绑定
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward addWorkflowToProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                              HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("workflowId", request.getParameter("workflowId"));
        // ids is forwarded as one raw string for the service to interpret.
        params.put("ids", request.getParameter("ids"));
        json = this.projectService.addWorkflowToProject(params);
        writeResponse(response, json.toString());

        return null;
    }

    /**
     * 方法名：loadCurrentProjectInfo
     * 功能：     加载当前项目
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward loadCurrentProjectInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                                HttpServletResponse response) throws Exception {
        // Integer.parseInt throws NumberFormatException when projectId is missing or not numeric,
        // so the request fails before the service is called; for "12" the service receives 12.
        Integer projectId = Integer.parseInt(request.getParameter("projectId"));
        // Unlike most handlers, this service method takes a plain Integer rather than a JSON
        // parameter object.
        JSONObject json = this.projectService.getCurrentProjectInfo(projectId);
        writeResponse(response, json.toString());
        return null;
    }

    /**
     * 方法名：getUserAndProjectInfoFromPM
     * 功能： 返回空的JSON对象
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getUserAndProjectInfoFromPM(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                                     HttpServletResponse response) throws Exception {
        JSONObject returnObj = new JSONObject();
        // The response body is always the two characters {}, whatever the request holds.
        writeResponse(response, returnObj.toString());
        return null;
    }

    /**
     * 通过项目ID获取到项目的分类信息
     * 输入：项目ID
     * 输出：项目分类信息
     */
    public ActionForward loadProjectClass(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                          HttpServletResponse response) throws Exception {
        JSONObject returnObj = new JSONObject();
        JSONObject param = new JSONObject();
        // Project id comes from the request, so classes of any project can be loaded, not only the
        // summary's current project.
        param.put("projectId", request.getParameter("projectId"));
        returnObj = projectService.loadProjectClass(param);
        writeResponse(response, returnObj.toString());
        return null;
    }

    /**
     * Records hours for the current user. userId comes from the user summary, while project, day,
     * total and the hours string come from the request, and only reportHoursStr passes through
     * Ixvavex.getUTFString.
     */
    public ActionForward workReportHours(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                         HttpServletResponse response) throws Exception {
        JSONObject returnObj = new JSONObject();
        JSONObject param = new JSONObject();
        param.put("projectId", request.getParameter("projectId"));
        param.put("reportHoursStr", Ixvavex.getUTFString(request.getParameter("reportHoursStr")));
        param.put("userId", getUserSummary(request).getUserID());
        param.put("reportDay", request.getParameter("reportDay"));
        param.put("totalHours", request.getParameter("totalHours"));
        returnObj = projectService.workReportHours(param);
        writeResponse(response, returnObj.toString());
        return null;
    }

    /**
     * Reads one user's report for one day. Here userId is a request parameter, so the caller names
     * whose entry to load, unlike workReportHours.
     */
    public ActionForward loadEditWorkReport(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                            HttpServletResponse response) throws Exception {
        JSONObject returnObj = new JSONObject();
        JSONObject param = new JSONObject();
        param.put("projectId", request.getParameter("projectId"));
        param.put("userId", request.getParameter("userId"));
        param.put("reportDay", request.getParameter("reportDay"));
        returnObj = projectService.loadEditWorkReport(param);
        writeResponse(response, returnObj.toString());
        return null;
    }

    /**
     * Same inputs as workReportHours, except that userId comes from the request instead of the
     * user summary, so an edit can target the user whose report loadEditWorkReport returned.
     */
    public ActionForward saveEditWorkReport(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                            HttpServletResponse response) throws Exception {
        JSONObject returnObj = new JSONObject();
        JSONObject param = new JSONObject();
        param.put("projectId", request.getParameter("projectId"));
        param.put("reportHoursStr", Ixvavex.getUTFString(request.getParameter("reportHoursStr")));
        param.put("userId", request.getParameter("userId"));
        param.put("reportDay", request.getParameter("reportDay"));
        param.put("totalHours", request.getParameter("totalHours"));
        returnObj = projectService.saveEditWorkReport(param);
        writeResponse(response, returnObj.toString());
        return null;
    }

    /**
     * Loads the current user's reports between startTime and endTime; both bounds are forwarded as
     * strings, so their format is set by the client and read by the service.
     */
    public ActionForward loadSubmitWorkReport(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                              HttpServletResponse response) throws Exception {
        JSONObject returnObj = new JSONObject();
        JSONObject param = new JSONObject();
        param.put("projectId", request.getParameter("projectId"));
        param.put("userId", getUserSummary(request).getUserID());
        param.put("startTime", request.getParameter("startTime"));
        param.put("endTime", request.getParameter("endTime"));
        returnObj = projectService.loadSubmitWorkReport(param);
        writeResponse(response, returnObj.toString());
        return null;
    }

    /**
     * Project-wide report query over a time range. No user id is added, and workReportWay is
     * forwarded unparsed.
     */
    public ActionForward getWorkReport(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                       HttpServletResponse response) throws Exception {
        JSONObject returnObj = new JSONObject();
        JSONObject param = new JSONObject();
        param.put("projectId", request.getParameter("projectId"));
        param.put("startTime", request.getParameter("startTime"));
        param.put("endTime", request.getParameter("endTime"));
        param.put("workReportWay", request.getParameter("workReportWay"));
        returnObj = projectService.getWorkReport(param);
        writeResponse(response, returnObj.toString());
        return null;
    }

    /**
     * Only workReportStr is sent, and unlike reportHoursStr in the handlers above it does not pass
     * through Ixvavex.getUTFString.
     */
    public ActionForward saveWorkReportSubmit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                              HttpServletResponse response) throws Exception {
        JSONObject returnObj = new JSONObject();
        JSONObject param = new JSONObject();
        param.put("workReportStr", request.getParameter("workReportStr"));
        returnObj = projectService.saveWorkReportSubmit(param);
        writeResponse(response, returnObj.toString());
        return null;
    }

    /**
     * Uses only user-summary values, so every request parameter is ignored.
     */
    public ActionForward loadProjectByUser(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                           HttpServletResponse response) throws Exception {
        JSONObject returnObj = new JSONObject();
        JSONObject param = new JSONObject();
        //用用户关联的项目id
        param.put("projectId", getUserSummary(request).getProjectID());
        param.put("userId", getUserSummary(request).getUserID());
        returnObj = projectService.loadProjectByUser(param);
        writeResponse(response, returnObj.toString());
        return null;
    }

    /**
     * 方法名：loadWorkReportApply
     * 功能： 按项目、当前用户和时间范围加载
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward loadWorkReportApply(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                             HttpServletResponse response) throws Exception {
        JSONObject returnObj = new JSONObject();
        JSONObject param = new JSONObject();
        param.put("projectId", request.getParameter("projectId"));
        // Same key set as loadSubmitWorkReport, including the summary's user id, but routed to a
        // different service method.
        param.put("userId", getUserSummary(request).getUserID());
        param.put("startTime", request.getParameter("startTime"));
        param.put("endTime", request.getParameter("endTime"));
        returnObj = projectService.loadWorkReportApply(param);
        writeResponse(response, returnObj.toString());
        return null;
    }

    /**
     * 方法名：loadMyAllTaskForBug
     * 功能：  读取登陆者的所有项目任务
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward loadMyAllTaskForBug(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                             HttpServletResponse response) throws Exception {
        JSONObject params = new JSONObject();
        // Identity values come from the summary: user id, login name and real name. Only paging
        // and the search condition come from the request.
        params.put("userId", getUserSummary(request).getUserID());
        params.put("pageIndex", request.getParameter("pageIndex"));
        params.put("pageCount", request.getParameter("pageCount"));
        //查询条件
        params.put("condition", Ixvavex.getUTFString(request.getParameter("condition")));
        params.put("userName", getUserSummary(request).getLoginname());
        params.put("realName", getUserSummary(request).getRealname());
        JSONObject returnObj = projectService.loadMyAllTaskForBug(params);
        writeResponse(response, returnObj.toString());
        return null;
    }

    /**
     * 方法名：loadBugRelationReq
     * 功能：  link task to bug
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward loadBugRelationReq(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                            HttpServletResponse response) throws Exception {
        JSONObject param = new JSONObject();
        param.put("projectId", request.getParameter("projectId"));
        // cycleCaseId is forwarded with the project id; no user scope is added.
        param.put("cycleCaseId", request.getParameter("cycleCaseId"));
        JSONObject returnObj = projectService.loadBugRelationReq(param);
        writeResponse(response, returnObj.toString());
        return null;
    }

    /**
     * 方法名：loadMyAllTaskForCase
     * 功能：  读取登陆者的所有项目任务
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward loadMyAllTaskForCase(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                              HttpServletResponse response) throws Exception {
        // Builds the same keys as loadMyAllTaskForBug, only in a different order, and calls the
        // case variant of the service.
        JSONObject params = new JSONObject();
        params.put("userId", getUserSummary(request).getUserID());
        params.put("pageIndex", request.getParameter("pageIndex"));
        params.put("pageCount", request.getParameter("pageCount"));
        params.put("userName", getUserSummary(request).getLoginname());
        params.put("realName", getUserSummary(request).getRealname());
        //查询条件
        params.put("condition", Ixvavex.getUTFString(request.getParameter("condition")));
        JSONObject returnObj = projectService.loadMyAllTaskForCase(params);
        writeResponse(response, returnObj.toString());
        return null;
    }

    /**
     * 方法名：loadCaseRunState
     * 功能：  读取用例执行状态
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward loadCaseRunState(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                          HttpServletResponse response) throws Exception {
        // Takes no input: the reply depends only on the service, not on the request or the user.
        JSONObject returnObj = projectService.loadCaseRunState();
        writeResponse(response, returnObj.toString());
        return null;
    }

    /**
     * 方法名：loadDataGridForCase
     * 功能：  读取Case DataGrid命名空间  属性名
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward loadDataGridForCase(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                             HttpServletResponse response) throws Exception {
        // No parameters reach the service; the reply is the same for every caller as far as this
        // handler is concerned.
        JSONObject returnObj = projectService.loadDataGridForCase();
        writeResponse(response, returnObj.toString());
        return null;
    }

    /**
     * 方法名：loadDataGridForBug
     * 功能：  读取BUG DataGrid命名空间属性名
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward loadDataGridForBug(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                            HttpServletResponse response) throws Exception {
        // Bug counterpart of loadDataGridForCase, likewise sending no request or user data.
        JSONObject returnObj = projectService.loadDataGridForBug();
        writeResponse(response, returnObj.toString());
        return null;
    }

    /**
     * 方法名：getPListWithSummary
     * 功能：  从多用途项目配置表和SUMMARY获取项目列表
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getPListWithSummary(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                             HttpServletResponse response) throws Exception {
        // Same paging and identity keys as the task loaders, but without realName or a condition
        // filter.
        JSONObject params = new JSONObject();
        params.put("userId", getUserSummary(request).getUserID());
        params.put("pageIndex", request.getParameter("pageIndex"));
        params.put("pageCount", request.getParameter("pageCount"));
        params.put("userName", getUserSummary(request).getLoginname());
        JSONObject returnObj = projectService.getPListWithSummary(params);
        writeResponse(response, returnObj.toString());
        return null;
    }

    /**
     * 方法名：loadCaseRunStateForTask
     * 功能：  webWork中读取DataGrid数据
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward loadCaseRunStateForTask(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                                 HttpServletResponse response) throws Exception {
        // Another parameterless service call; request and user summary are not read.
        JSONObject returnObj = projectService.loadCaseRunStateForTask();
        writeResponse(response, returnObj.toString());
        return null;
    }

    /**
     * 方法名：getAcceptanceReport
     * 功能：  获取到验收报告模板
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getAcceptanceReport(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                             HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject param = new JSONObject();
        // Only the project id from the request is sent, so the request alone decides which
        // project's template is returned.
        param.put("projectId", request.getParameter("projectId"));
        json = this.projectService.getAcceptanceReport(param);
        writeResponse(response, json.toString());
        return null;
    }

	/**
	 * Deletes the projects named in the ids request parameter; the raw string reaches the service
	 * under the key pids, not ids.
	 */
	public ActionForward deleteProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		
		JSONObject param = new JSONObject();
		param.put("pids", request.getParameter("ids"));
		json=projectService.deleteProject(param);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * Creates a project from a full form. Each request parameter is copied or parsed into a new
	 * ProjectTable, which is passed with the summary's free-version flag, its language, the web
	 * root path and the attribute string to addProjectNew.
	 */
	public ActionForward addProjectNew(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		// getRealPath("/") gives the web application's file-system root; a "/" is appended so the
		// service can join relative paths onto it.
		String rPath = this.getServlet().getServletContext().getRealPath("/") + "/";
		UserSummary us = getUserSummary(request);
		boolean isFree = us.isVersionFree();
		String lang = us.getLang();
		
		ProjectTable pt = new ProjectTable();
		// Name, code, info, requirement code and remark pass through Ixvavex.getUTFString; the
		// phone, date, resource and manager-name fields are stored as received.
		pt.setName(Ixvavex.getUTFString(request.getParameter("name")));
		// Short.parseShort and Integer.parseInt throw NumberFormatException on a missing or
		// non-numeric value, so status, enable, proType, parentSystem, testType, scope and manager
		// are all required; a blank one aborts the request.
		pt.setStatus(Short.parseShort(request.getParameter("status")));
		pt.setEnabled(Short.parseShort(request.getParameter("enable")));
		pt.setPro_code(Ixvavex.getUTFString(request.getParameter("proCode")));
		pt.setPro_info(Ixvavex.getUTFString(request.getParameter("proInfo")));
		pt.setPro_type(Integer.parseInt(request.getParameter("proType")));
		pt.setPro_parent_system(Integer.parseInt(request.getParameter("parentSystem")));
		pt.setPro_pm(request.getParameter("pm"));
		pt.setPro_pm_phone(request.getParameter("pmPhome"));
		pt.setPro_test_type(Integer.parseInt(request.getParameter("testType")));
		pt.setPro_planBeginTime(request.getParameter("planBeginTime"));
		pt.setPro_planEndTime(request.getParameter("planEndTime"));
		pt.setPro_testResouce(request.getParameter("resouce"));
		pt.setPro_testManager(request.getParameter("testManager"));
		pt.setPro_tm_phone(request.getParameter("tmPnone"));
		pt.setPro_beginTime(request.getParameter("beginTime"));
		pt.setPro_endTime(request.getParameter("endTime"));
		pt.setPro_scope(Integer.parseInt(request.getParameter("scope")));
		// The manager parameter must still parse, but the value set here is replaced by the admin
		// check below, so the stored manager comes from the user summary.
		pt.setManager(Integer.parseInt(request.getParameter("manager")));
		// number is optional: any parse failure, including a missing parameter, leaves the head
		// count at 0, while "8" gives 8.
		int proPersonNumber=0;
		try {
			proPersonNumber = Integer.parseInt(request.getParameter("number"));
		} catch (Exception e) {;}
		
		pt.setPro_person_number(proPersonNumber);
		pt.setPro_req_code(Ixvavex.getUTFString(request.getParameter("reqCode")));
		pt.setDescription(Ixvavex.getUTFString(request.getParameter("remark")));
		// This check uses getUserName where the list handlers use getLoginname; "admin" maps to
		// manager 0 and any other user to the summary's manager.
		if (us.getUserName().equals("admin")) {
			pt.setManager(0);
		}else{
			pt.setManager(us.getManager());
		}
		
		JSONObject param = new JSONObject();
		// attribute is the only value sent in this side object; everything else travels on the
		// ProjectTable.
		param.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		JSONObject json=projectService.addProjectNew(pt,isFree,param,rPath,lang);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * Same form mapping as addProjectNew, but the entity also gets an id from projectId and no
	 * manager parameter is read. Manager comes only from the admin check, and the result goes to
	 * ModuleAddProjectNew.
	 */
	public ActionForward ModuleAddProjectNew(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		String rPath = this.getServlet().getServletContext().getRealPath("/") + "/";
		UserSummary us = getUserSummary(request);
		boolean isFree = us.isVersionFree();
		String lang = getUserSummary(request).getLang();
		
		ProjectTable pt = new ProjectTable();
		// projectId is required: parseInt fails on a missing value before any other field is read.
		pt.setId( Integer.parseInt(request.getParameter("projectId")));
		pt.setName(Ixvavex.getUTFString(request.getParameter("name")));
		pt.setStatus(Short.parseShort(request.getParameter("status")));
		pt.setEnabled(Short.parseShort(request.getParameter("enable")));
		pt.setPro_code(Ixvavex.getUTFString(request.getParameter("proCode")));
		pt.setPro_info(Ixvavex.getUTFString(request.getParameter("proInfo")));
		pt.setPro_type(Integer.parseInt(request.getParameter("proType")));
		pt.setPro_parent_system(Integer.parseInt(request.getParameter("parentSystem")));
		pt.setPro_pm(request.getParameter("pm"));
		pt.setPro_pm_phone(request.getParameter("pmPhome"));
		pt.setPro_test_type(Integer.parseInt(request.getParameter("testType")));
		pt.setPro_planBeginTime(request.getParameter("planBeginTime"));
		pt.setPro_planEndTime(request.getParameter("planEndTime"));
		pt.setPro_testResouce(request.getParameter("resouce"));
		pt.setPro_testManager(request.getParameter("testManager"));
		pt.setPro_tm_phone(request.getParameter("tmPnone"));
		pt.setPro_beginTime(request.getParameter("beginTime"));
		pt.setPro_endTime(request.getParameter("endTime"));
		pt.setPro_scope(Integer.parseInt(request.getParameter("scope")));
		if (us.getUserName().equals("admin")) {
			pt.setManager(0);
		}else{
			pt.setManager(us.getManager());
		}
		// As in addProjectNew, an absent or unparsable number becomes 0.
		int proPersonNumber=0;
		try {
			proPersonNumber = Integer.parseInt(request.getParameter("number"));
		} catch (Exception e) {;}
		pt.setPro_person_number(proPersonNumber);
		pt.setPro_req_code(Ixvavex.getUTFString(request.getParameter("reqCode")));
		pt.setDescription(Ixvavex.getUTFString(request.getParameter("remark")));
		
		JSONObject param = new JSONObject();
		param.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		JSONObject json=projectService.ModuleAddProjectNew(pt,isFree,param,rPath,lang);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward getAllUser(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		UserSummary us=getUserSummary(request);
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// The literal is on the left, so a null user name takes the else branch instead of
		// throwing.
		if("admin".equals(us.getUserName())){
			param.put("manager", 0);
		}else{
			param.put("manager", us.getManager());
		}
		// The manager value is read back out of param with getInt, so the service gets a plain
		// int, for example 0 for admin.
		json=projectService.getAllUser(param.getInt("manager"));
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * Updates an existing project with the same form mapping as addProjectNew, keyed by the
	 * required id parameter. Here the manager is taken from the request and is never replaced from
	 * the user summary.
	 */
	public ActionForward updateProjectNew(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		ProjectTable pt = new ProjectTable();
		pt.setId(Integer.parseInt(request.getParameter("id")));
		pt.setName(Ixvavex.getUTFString(request.getParameter("name")));
		pt.setStatus(Short.parseShort(request.getParameter("status")));
		pt.setEnabled(Short.parseShort(request.getParameter("enable")));
		pt.setPro_code(Ixvavex.getUTFString(request.getParameter("proCode")));
		pt.setPro_info(Ixvavex.getUTFString(request.getParameter("proInfo")));
		pt.setPro_type(Integer.parseInt(request.getParameter("proType")));
		pt.setPro_parent_system(Integer.parseInt(request.getParameter("parentSystem")));
		pt.setPro_pm(request.getParameter("pm"));
		// Unlike addProjectNew, both phone fields here pass through Ixvavex.getUTFString.
		pt.setPro_pm_phone(Ixvavex.getUTFString(request.getParameter("pmPhome")));
		pt.setPro_test_type(Integer.parseInt(request.getParameter("testType")));
		pt.setPro_planBeginTime(request.getParameter("planBeginTime"));
		pt.setPro_planEndTime(request.getParameter("planEndTime"));
		pt.setPro_testResouce(request.getParameter("resouce"));
		pt.setPro_testManager(request.getParameter("testManager"));
		pt.setPro_tm_phone(Ixvavex.getUTFString(request.getParameter("tmPnone")));
		pt.setPro_beginTime(request.getParameter("beginTime"));
		pt.setPro_endTime(request.getParameter("endTime"));
		pt.setPro_scope(Integer.parseInt(request.getParameter("scope")));
		pt.setManager(Integer.parseInt(request.getParameter("manager")));
		// Same optional head-count rule: absent or unparsable number gives 0.
		int proPersonNumber=0;
		try {
			proPersonNumber = Integer.parseInt(request.getParameter("number"));
		} catch (Exception e) {;}
		pt.setPro_person_number(proPersonNumber);
		pt.setPro_req_code(Ixvavex.getUTFString(request.getParameter("reqCode")));
		pt.setDescription(Ixvavex.getUTFString(request.getParameter("remark")));
		// This object first carries attribute into the service; the variable is then reused for
		// the service's reply.
		JSONObject json = new JSONObject();
		json.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		// The id is passed twice, once on the entity and once as its own argument, as the service
		// signature takes both.
		json=projectService.updateProjectNew(pt,pt.getId(),json);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward queryUserEmailOfProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		// Project id comes from the request, and no user scope is added.
		param.put("projectId", request.getParameter("projectId"));
		JSONObject json = projectService.queryUserEmailOfProject(param);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward queryUserNotInCurrentProjectByCondition(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// The project is the summary's current project, not a request value, so the candidate list
		// is always relative to the project the user is working in.
		param.put("projectId", getUserSummary(request).getProjectID());
		// queryName passes through Ixvavex.getUTFString, while type is forwarded raw.
		param.put("queryName", Ixvavex.getUTFString(request.getParameter("queryName")));
		param.put("type", request.getParameter("type"));
		UserSummary us = getUserSummary(request);
		// Manager scope has no admin override here.
		param.put("manager", us.getManager());
		json = projectService.queryUserNotInCurrentProjectByCondition(param);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward addUsers(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// Users are added to the summary's current project; userIds, role and fun_groups are
		// forwarded as raw strings.
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("userIds", request.getParameter("userIds"));
		param.put("role", request.getParameter("role"));
		param.put("fun_groups", request.getParameter("fun_groups"));
		json = projectService.add_users_proj(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	
	public ActionForward updateUserRight(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// Takes exactly the same keys as addUsers, including the summary's project id, but calls
		// updateUserRight.
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("userIds", request.getParameter("userIds"));
		param.put("role", request.getParameter("role"));
		param.put("fun_groups", request.getParameter("fun_groups"));
		json = projectService.updateUserRight(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward loadProjectProcess(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json=null;
		JSONObject param=new JSONObject();
		// Only the summary's current project id is sent; json starts as null and is set by the
		// service call.
		param.put("projectId", getUserSummary(request).getProjectID());
		json=projectService.queryProjectProcess(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward searchProjectAtts(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json=null;
		
		String lang = getUserSummary(request).getLang();
		// The summary's project id is the default, and a projectId parameter overrides it when
		// present. An empty projectId string is not null, so it reaches parseInt and throws
		// NumberFormatException.
		Integer projectId = getUserSummary(request).getProjectID();
		if (request.getParameter("projectId")!=null) {
			projectId = Integer.parseInt(request.getParameter("projectId"));
		}
		json = projectService.searchProjectAtts(projectId, lang);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward addOtherProjectWorkflow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		String lang = getUserSummary(request).getLang();
		JSONObject param = new JSONObject();
		// Sends the summary's current project together with the requested workflowId.
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("workflowId", request.getParameter("workflowId"));
		JSONObject json = projectService.addOtherProjectWorkflow(param);
		// The summary's workflow id changes only when the service reports flag true, so a failed
		// call leaves it as it was. The reply must carry a boolean flag key, and the stored
		// workflowId string is read back with getInt.
		if(json.getBoolean("flag")){
			getUserSummary(request).setWorkflowId(param.getInt("workflowId"));
		}
		writeResponse(response, json.toString());
		return null;
		
	}
	public ActionForward queryUserByUserName(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		String lang = getUserSummary(request).getLang();
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("workflowId", request.getParameter("workflowId"));
		JSONObject json = projectService.addOtherProjectWorkflow(param);
		if(json.getBoolean("flag")){
			getUserSummary(request).setWorkflowId(param.getInt("workflowId"));
		}
		writeResponse(response, json.toString());
		return null;
		
	}
	public ActionForward loadProject_state(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject returnObj = new JSONObject();
		
		JSONObject param = new JSONObject();
		// Uses the summary's current project only; request parameters are ignored.
		param.put("projectId", getUserSummary(request).getProjectID() );
		returnObj = projectService.loadProject_state(param);
		
		writeResponse(response, returnObj.toString());
		return null;
	}
	public ActionForward updateData(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject returnObj = new JSONObject();
		
		JSONObject param = new JSONObject();
		// The request parameter is proId, but the service receives it under the key projectId.
		param.put("projectId", request.getParameter("proId") );
		returnObj = projectService.updateData(param);
		
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	public ActionForward updateDictData(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject returnObj = new JSONObject();
		
		JSONObject param = new JSONObject();
		// Same input as updateData, also read from proId and stored as projectId, routed to
		// updateDictData.
		param.put("projectId", request.getParameter("proId") );
		returnObj = projectService.updateDictData(param);
		
		writeResponse(response, returnObj.toString());
		return null;
	}
}
