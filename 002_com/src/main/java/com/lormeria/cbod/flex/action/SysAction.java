/*
 * Struts handlers for menus, permissions, roles and role groups. Each turns request parameters
 * into a JSONObject, calls SysService and writes the JSON result through the inherited
 * writeResponse before returning null. Service answers that are plain values are wrapped as
 * {"flag": value}. Deletion first asks the service whether the role or group may be removed, and
 * deletes it only when the answer allows.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.SysService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 系统设置Action
 */
public class SysAction extends BaseAction {
	static Log log = LogFactory.getLog(SysAction.class);
	private SysService service = ServiceFactory.getInstance().getSysService();

	/**
	 * 根据角色组码或角色code获取菜单树
	 */
	public ActionForward getMenuTree(ActionMapping m, ActionForm f,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		JSONObject param = new JSONObject();
		param.put("groupId", req.getParameter("groupId"));
		// The request's id parameter is sent to the service under the key permissionId.
		param.put("permissionId", req.getParameter("id"));
		writeResponse(res, service.getMenuTree(param).toString());
		return null;
	}

	/**
	 * 新增权限/角色
	 */
	public ActionForward addPermission(ActionMapping m, ActionForm f,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		JSONObject param = new JSONObject();
		param.put("name", Ixvavex.getUTFString(req.getParameter("name")));// 权限名称
		param.put("roleRange", Ixvavex.getUTFString(req
				.getParameter("roleRange")));// 角色范围
		// type is forwarded raw, while name and roleRange go through Ixvavex.getUTFString.
		param.put("type", req.getParameter("type"));// 插入类型
		writeResponse(res, service.addPermission(param).toString());
		return null;
	}

	/**
	 * 获取所有系统权限,权限组列表
	 */
	public ActionForward listAllSysPermission(ActionMapping m, ActionForm f,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		JSONObject param = new JSONObject();
		param.put("group", req.getParameter("group"));
		writeResponse(res, service.listAllSysPermission(param).toString());
		return null;
	}

	/**
	 * 修改对应的权限
	 */
	public ActionForward updatePermission(ActionMapping m, ActionForm f,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		JSONObject param = new JSONObject();
		JSONObject returnJson = new JSONObject();
		// sysPermissionList must be a JSON array string; malformed text makes JSONArray.fromObject
		// throw out of the method.
		JSONArray sysPermissionListArr = JSONArray
				.fromObject(Ixvavex.getUTFString(req
						.getParameter("sysPermissionList")));
		param.put("sysArr", sysPermissionListArr);
		// The service's answer is a plain value, so it is wrapped as {"flag": ...} before writing.
		returnJson.put("flag", service.updatePermission(param));
		writeResponse(res, returnJson.toString());
		return null;
	}

	/**
	 * 更新相应的权限组
	 */
	public ActionForward updateGroupPermission(ActionMapping m, ActionForm f,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		JSONObject param = new JSONObject();
		param.put("id", req.getParameter("id"));
		// name goes through Ixvavex.getUTFString while id stays raw.
		param.put("name", Ixvavex.getUTFString(req.getParameter("name")));
		writeResponse(res, service.updateGroupPermission(param).toString());
		return null;
	}

	/**
	 * 删除相应的角色或角色组
	 */
	public ActionForward deletePermissionById(ActionMapping m, ActionForm f,
			HttpServletRequest req, HttpServletResponse res) throws Exception {

		JSONObject returnJson = new JSONObject();
		String id = req.getParameter("id");
		returnJson.put("tag", req.getParameter("tag"));// 判断是角色还是角色组(1:角色;其他:角色组)
		returnJson.put("permission", id);
		// getInt converts the stored parameter string, so "1" takes the role branch and any other
		// number takes the group branch. A missing or non-numeric tag makes getInt throw.
		if (returnJson.getInt("tag") == 1) { // 删除角色
			// The check result replaces returnJson, so the tag and permission put above never
			// reach the client. When canDelete is false, that check result is the whole response.
			returnJson = service.canDeleteRole(id);
			if (returnJson.getBoolean("canDelete")) {
				// Deleting a role also passes the request's roleGroupId to the service.
				returnJson = service.deleteRoleById(id,
						req.getParameter("roleGroupId"));
			}
		} else {
			returnJson = service.canDeleteRoleGroup(id);
			if (returnJson.getBoolean("canDelete")) {
				returnJson = service.deleteRoleGroupById(id);
			}
		}
		writeResponse(res, returnJson.toString());
		return null;
	}

	/**
	 * 校验相应的权限或者角色是否已存在
	 */
	public ActionForward checkPermissionCodeOrName(ActionMapping m, ActionForm f,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("id", req.getParameter("id"));
		param.put("name", Ixvavex.getUTFString(req.getParameter("name")));
		// Wrapped as {"flag": ...}, like updatePermission.
		returnJson.put("flag", service.checkPermissionCodeOrName(param));
		writeResponse(res, returnJson.toString());
		return null;
	}

	/**
	 * 获取权限组
	 */
	public ActionForward listRoleGroup(ActionMapping m, ActionForm f,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Takes no request parameters.
		writeResponse(res, service.listRoleGroup().toString());
		return null;
	}

	/**
	 * 获取桌面角色
	 */
	public ActionForward getDeskRoleList(ActionMapping m, ActionForm f,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		writeResponse(res, service.getDeskRoleList().toString());
		return null;
	}

	/**
	 * 通过角色ID获取相应的用户
	 */
	public ActionForward getUserByRoleId(ActionMapping m, ActionForm f,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		JSONObject param = new JSONObject();
		param.put("roleId", req.getParameter("id"));// 角色ID
		param.put("projectId", req.getParameter("projectId"));// 项目ID
		writeResponse(res, service.getUserByRoleId(param).toString());
		return null;
	}
}
