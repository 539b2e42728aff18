/*
 * Struts actions for user accounts: editing, removal, password reset and change, listing and
 * searching, and importing and exporting users. Each handler copies request parameters into a
 * `JSONObject` and calls the `IUserAccountService` held in a field. It then writes the returned
 * JSON with `writeResponse` and returns null. Handlers that list users or edit users add a
 * `manager` value, 0 for the login `admin` and the session user's manager value for anyone else,
 * for the service to use. `importUser` additionally stores the uploaded file in a fresh
 * timestamped folder, hands it to the service and then deletes it.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.FileMake;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.impl.UserAccountServiceImpl;
import com.lormeria.cbod.flex.service.inter.IUserAccountService;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import com.lormeria.cbod.flex.service.inter.UserAccountService;

/**
 * 用户账号管理
 */
public class UserAccountAction extends BaseAction {
    /**
     * The service is fetched from `ServiceFactory` once, when the action is constructed. Every
     * request handled by this action instance shares it.
     */
    private IUserAccountService userService = ServiceFactory.getInstance().getUserAccountServiceImpl();
    /**
     * 文件上传大小15M
     */
    private int maxPostSize = 15 * 1024 * 1024;

    /**
     * 修改用户
     * 参数：id  userName  realName   email  role   mobile_phone  tel_phone password enable 等
     */
    @SuppressWarnings("unused")
    public ActionForward editUser(ActionMapping actionMapping, ActionForm actionForm,
                                  HttpServletRequest req, HttpServletResponse res) throws Exception {
        // This must come before the first `getParameter` call so that POSTed form fields are
        // decoded as UTF-8.
        req.setCharacterEncoding("UTF-8");
        JSONObject json = new JSONObject();
        JSONObject param = new JSONObject();
        UserSummary userSummary = this.getUserSummary(req);
        param.put("projectId", userSummary.getProjectID());
        param.put("id", req.getParameter("id"));
        param.put("userName", Ixvavex.getUTFString(req.getParameter("userName")));
        param.put("realName", Ixvavex.getUTFString(req.getParameter("realName")));
        param.put("email", Ixvavex.getUTFString(req.getParameter("email")));
        param.put("role", req.getParameter("role"));
        param.put("mobile_phone", req.getParameter("mobile_phone"));
        param.put("tel_phone", req.getParameter("tel_phone"));
        param.put("password", req.getParameter("password"));
        param.put("enable", req.getParameter("enable"));
        param.put("roleList", req.getParameter("roleList"));
        param.put("companyId", req.getParameter("companyId"));
        param.put("maxUserCount", req.getParameter("maxUserCount"));
        param.put("useBeginDate", req.getParameter("useBeginDate"));
        param.put("useEndDate", req.getParameter("useEndDate"));
        param.put("maxProjectcountNum", req.getParameter("maxProjectcountNum"));
        param.put("departId", req.getParameter("departId"));
        param.put("roleId", req.getParameter("roleId"));
        // The request parameter is `resourceId`, but it is stored under the key `resouceId`, which
        // is the name the service reads.
        param.put("resoueceCode", Ixvavex.getUTFString(req.getParameter("resoueceCode")));
        param.put("price", req.getParameter("price"));
        param.put("prieceDate", req.getParameter("prieceDate"));
        param.put("resouceId", req.getParameter("resourceId"));
        param.put("priceId", req.getParameter("priceId"));
        param.put("resourceDepartId", req.getParameter("resourceDepartId"));
        param.put("resourceRoleId", req.getParameter("resourceRoleId"));
        // Here `admin` is matched against the login name. The listing methods below compare
        // `getUserName` instead.
        if (userSummary.getLoginname().equals("admin")) {
            param.put("manager", 0);
        } else {
            param.put("manager", userSummary.getManager());
        }
        // Only the parameter object is supplied. The second argument is passed as null.
        json = userService.editUser(param, null);
        writeResponse(res, json.toString());
        return null;
    }

    /**
     * 删除用户
     * 参数：ids
     */
    public ActionForward removeUser(ActionMapping actionMapping, ActionForm actionForm,
                                    HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject param = new JSONObject();
        param.put("ids", req.getParameter("ids"));
        // `ids` is forwarded as a single raw string. How multiple IDs are separated is up to the
        // service.
        json = userService.removeUser(param, "");
        writeResponse(res, json.toString());
        return null;
    }

    /**
     * 修改当前用户的密码、邮箱和真实姓名
     * 参数：system, password, email, realname
     */
    @SuppressWarnings("unused")
    public ActionForward updateUser(ActionMapping mapping, ActionForm actionForm,
                                    HttpServletRequest req, HttpServletResponse res) throws Exception {
        req.setCharacterEncoding("UTF-8");

        JSONObject json = new JSONObject();
        JSONObject param = new JSONObject();
        // Only `system=pm` reaches the service. For any other value, the paging parameters are
        // collected but no call is made, and the client receives `{}`.
        if (req.getParameter("system") != null && "pm".equals(req.getParameter("system"))) {

        } else {
            param.put("pageIndex", req.getParameter("pageIndex"));
            param.put("pageCount", req.getParameter("pageCount"));
        }

        if ("pm".equals(req.getParameter("system"))) {
            UserSummary userSummary = this.getUserSummary(req);
            // The user being updated is identified from the session, not the request. A caller can
            // only change their own password, email and real name this way.
            param.put("userId", userSummary.getUserID());
            param.put("userName", userSummary.getLoginname());
            param.put("manager", userSummary.getManager());
            param.put("password", req.getParameter("password"));
            param.put("email", req.getParameter("email"));
            param.put("realName", Ixvavex.getUTFString(req.getParameter("realname")));
            json = userService.updateUser(param);
        }

        writeResponse(res, json.toString());
        return null;
    }

    /**
     * 重置用户密码
     * 参数：id
     */
    public ActionForward resetUserPassword(ActionMapping mapping, ActionForm actionForm,
                                           HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject param = new JSONObject();
        param.put("id", req.getParameter("id"));
        // Only the target user's `id` is sent. Any permission check is left to the service or to
        // `canUpdateUser`.
        json = userService.resetUserPassword(param);
        writeResponse(res, json.toString());
        return null;
    }

    /**
     * 查找所有绑定用户
     */
    public ActionForward queryUser(ActionMapping mapping, ActionForm actionForm,
                                   HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject json = new JSONObject();
        UserSummary userSummary = this.getUserSummary(req);
        // The whole session summary is handed over. The service decides which users are bound to
        // it.
        json = userService.queryUser(userSummary);
        writeResponse(res, json.toString());
        return null;
    }

    /**
     * 导出测试人员模板
     * 参数：无
     */
    public ActionForward outUserModel(ActionMapping mapping, ActionForm actionForm,
                                      HttpServletRequest req, HttpServletResponse res) throws Exception {
        String path = servlet.getServletContext().getRealPath("/") + "/";
        String agent = req.getHeader("User-Agent");
        try {
            // The service writes the template file directly to the response, using the
            // `User-Agent` header for browser-specific handling, so this method writes nothing
            // itself.
            UserAccountServiceImpl.outUserModelFile(path, res, agent);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            log.error(ex.getMessage());
            ex.printStackTrace();
            // The exception is rethrown after logging, so the container's error handling produces
            // the response instead of a JSON reply.
            throw ex;
        }
        return null;
    }


    /**
     * 导入测试人员
     */
    public ActionForward importUser(ActionMapping mapping,
                                    ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject param = new JSONObject();

        // `errpath` points at `<context>/file`. That directory is created first, so it exists
        // before the service needs it.
        param.put("manager", getUserSummary(req).getManager());

        String path = getContextPath(req, "");
        param.put("errpath", getContextPath(req, "").concat("/").concat("file"));
        FileMake.makeDir(path, "file");
        // The directories are created parent-first: `file`, then `file/tmpFile`, then
        // `file/tmpFile/<time>`. Each import therefore gets its own folder, and concurrent uploads
        // do not overwrite each other's files.
        FileMake.makeDir(path, "file/tmpFile");
        String timepath = StringUtil.getTime().toString();
        path = path.concat("/").concat("file/tmpFile");
        FileMake.makeDir(path, timepath);
        path = path.concat("/").concat(timepath);
        try {
            param.put("path", path);
            DiskFileItemFactory factory = new DiskFileItemFactory();
            factory.setSizeThreshold(4096);
            ServletFileUpload upload = new ServletFileUpload(factory);
            upload.setSizeMax(maxPostSize);
            // The header encoding is set so that non-ASCII file names in part headers are decoded
            // as UTF-8 before `formatFileName` runs.
            upload.setHeaderEncoding("utf-8");
            List<FileItem> fileItems = upload.parseRequest(req);
            // Each file part is written to disk, imported, and deleted in `finally`, even if the
            // import throws. Form fields are skipped. `json` is overwritten on every pass, so with
            // two files only the second result is returned. With no file parts the reply is `{}`.
            for (FileItem item : fileItems) {
                if (!item.isFormField()) {
                    String fileName = Ixvavex.formatFileName(item.getName());
                    String exportFilepath = path.concat("/").concat(fileName);
                    log.debug("exportFilePath:" + exportFilepath);
                    File file = new File(exportFilepath);
                    try {
                        item.write(file);
                        param.put("fileName", fileName);
                        json = userService.importUser(param);
                    } finally {
                        file.delete();
                    }
                }
            }
        } catch (Exception ex) {
            log.error(ex.getMessage());
            ex.printStackTrace();
            // `flag=false` is added to whatever `json` held when the failure happened. This may be
            // a previous file's result.
            json.put("flag", false);
        }
        writeResponse(res, json.toString());
        return null;
    }


    /**
     * 判断当前用户能否编辑或删除此用户
     * 参数：id
     */
    public ActionForward canUpdateUser(ActionMapping mapping, ActionForm actionForm,
                                       HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject param = new JSONObject();

        param.put("id", req.getParameter("id"));
        // The service decides from the target `id` alone whether it may be edited or deleted. The
        // result is returned to the client unchanged.
        json = userService.canUpdateUser(param);

        writeResponse(res, json.toString());
        return null;
    }


    /**
     * 查找所有绑定用户
     */
    public ActionForward newQueryUser(ActionMapping mapping, ActionForm actionForm,
                                      HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject json = new JSONObject();

        UserSummary userSummary = this.getUserSummary(req);
        json = userService.newQueryUser(userSummary);
        writeResponse(res, json.toString());
        return null;
    }


	public ActionForward getAlluser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		JSONObject json=new JSONObject();
		JSONObject params = new JSONObject();
		// Paging and `type` are forwarded as raw strings. Converting and defaulting them is left
		// to `getAlluser` in the service.
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		params.put("type", request.getParameter("type"));
		UserSummary userSummary=this.getUserSummary(request);
			// `manager` is 0 only when the session user name is exactly `admin`. Every other user
			// sends their own manager value, and the service uses it to limit the results.
			if(userSummary.getUserName().equals("admin")){
				params.put("manager", 0);
			}else{
				params.put("manager", userSummary.getManager());
			}
		json = userService.getAlluser(params);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward loadAlluser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		params.put("type", request.getParameter("type"));
		
		UserSummary userSummary=this.getUserSummary(request);
		if(userSummary.getUserName().equals("admin")){
			params.put("manager", 0);
		}else{
			params.put("manager", userSummary.getManager());
		}
		// The parameters are the same as in `getAlluser`, but the call goes to `loadAlluser`.
		json = userService.loadAlluser(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward getAlluserByCondition(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		JSONObject json=new JSONObject();
		JSONObject params = new JSONObject();
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		// The search text goes through `Ixvavex.getUTFString`, but the paging values are passed as
		// sent.
		params.put("condition", Ixvavex.getUTFString(request.getParameter("condition")));
		UserSummary userSummary=this.getUserSummary(request);
		if(userSummary.getUserName().equals("admin")){
			params.put("manager", 0);
		}else{
			params.put("manager", userSummary.getManager());
		}
		json = userService.getAlluserByCondition(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward getAlluserByQueryName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		// There are no paging parameters here. Only the name text, `type` and the manager scope
		// are sent.
		params.put("queryName", Ixvavex.getUTFString(request.getParameter("queryName")));
		params.put("type", request.getParameter("type"));
		UserSummary userSummary = this.getUserSummary(request);
		if(userSummary.getUserName().equals("admin")){
			params.put("manager", 0);
		}else{
			params.put("manager", userSummary.getManager());
		}

		json = userService.getAlluserByQueryName(params);
		writeResponse(response, json.toString());
		return null;
	}
}
