/*
 * Serves system administration requests for menus, permissions and role groups. It turns request
 * JSON into DTOs, delegates storage to `SysDao` and wraps results in JSON carrying "flag" and
 * "returnInfo". Before roles or role groups are deleted, it checks the workflows loaded in the
 * `Engine` singleton and the workflow XML files under `WEB-INF/BugWorkflow`. Menu data is rebuilt
 * into trees when read and flattened back to the selected items when saved.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.SysMenuDto;
import com.lormeria.cbod.bean.SysPermissionDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.SysDao;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.service.inter.SysService;

import com.lormeria.cbod.servlet.SessionConfigListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.rennotra.engine.Engine;
import org.rennotra.model.Workflow;

public class SysServiceImpl extends DbConnection implements SysService {
    private SysDao dao = DAOFactory.getInstance().getSysDao();

	/**
	 * Builds the tree by comparing every node with every other node. Each node gathers, in list
	 * order, the nodes whose `parentId` equals its id. Only nodes with a null `parentId` become
	 * roots. For example, A(id 1, parent null) and B(id 2, parent 1) yield [A] with A.children =
	 * [B]. A node whose parent is absent from the list appears nowhere in the result.
	 */
	public JSONObject getMenuTree(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		String groupId = param.getString("groupId");
		String permissionId = param.getString("permissionId");
		List<SysMenuDto> sysMenuList = dao.getMenuTree(groupId,permissionId);
		List<SysMenuDto> finalList = new ArrayList<SysMenuDto>();
		for(SysMenuDto temp : sysMenuList){
			for(SysMenuDto child : sysMenuList){
				if(child.getParentId() != null && child.getParentId().equals(temp.getId())){
					if(temp.getChildren() == null){
						temp.setChildren(new ArrayList<SysMenuDto>());
					}
					temp.getChildren().add(child);
				}
			}
			if(temp.getParentId() == null){
				finalList.add(temp);
			}
		}
		returnJson.put("flag",true);
		returnJson.put("returnInfo",finalList);
		return returnJson;
	}

	public JSONObject addPermission(JSONObject param) {
		SysPermissionDto sysDto = new SysPermissionDto();
		sysDto.setName(param.getString("name"));
		sysDto.setRoleRange(param.getString("roleRange"));
		sysDto.setType(param.getString("type"));
		return dao.addPermission(sysDto);
	}

	public JSONObject listAllSysPermission(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		SysPermissionDto sysDto = null;
		// "group" holds a JSON string. Without it, a null DTO is passed to the DAO.
		if(param.containsKey("group")){
			JSONObject jsonObject = JSONObject.fromObject(param.getString("group"));
			sysDto  = new SysPermissionDto();
			sysDto.setId(jsonObject.getString("id"));
			sysDto.setRoleRange(jsonObject.getString("roleRange"));
		}
		List<SysPermissionDto> list = dao.listAllSysPermission(sysDto);
		for(SysPermissionDto sysPermissionDto : list){
				sysPermissionDto.setIsUsed(0);
				// A permission is marked used (1) when any loaded workflow's role group id equals
				// its id parsed as an integer. A non-numeric id makes `Integer.parseInt` throw.
				Map<Integer,Workflow> workMap = Engine.getInstance().getWorkFlow();
				Iterator<Map.Entry<Integer, Workflow>> it = workMap.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<Integer,Workflow> entry = it.next();
					Workflow eachWork = entry.getValue();
					if(eachWork.getRoleGroupId().intValue() ==Integer.parseInt(sysPermissionDto.getId()))
					{
						sysPermissionDto.setIsUsed(1);
						break;
					}
				}
			}
		returnJson.put("flag", true);
		returnJson.put("returnInfo", list);
		return returnJson;
	}

	
	public Boolean updatePermission(JSONObject param) {
		JSONArray sysPermissionList = param.getJSONArray("sysArr");
		JSONArray selectMenuList = new JSONArray();
		for(int i = 0;i<sysPermissionList.size();i++){
			// The buffer is reset for each permission, so each entry's "children" holds only its
			// own selected menus.
			selectMenuList = new JSONArray();
			if(sysPermissionList.getJSONObject(i).getString("menuList") != null){
				orderPermissionTree(JSONArray.fromObject(sysPermissionList.getJSONObject(i).getString("menuList")),selectMenuList);
			}
			sysPermissionList.getJSONObject(i).put("children", selectMenuList);
		}
		return dao.updatePermission(sysPermissionList);
	}

	private void orderPermissionTree(JSONArray menuList,JSONArray selectMenuList) {
		if(menuList != null && menuList.size()>0){		
	        for(int i = 0;i<menuList.size();i++){
	        	// Walks the tree depth-first in pre-order. A node is copied when its "isSelected"
	        	// string is "true", and its children are still searched whether or not it is
	        	// selected, so a selected child under an unselected parent is kept.
	        	if(menuList.getJSONObject(i).getString("isSelected").equals("true")){
                	selectMenuList.add(menuList.getJSONObject(i));
                }
                if(menuList.getJSONObject(i).getString("children") != null){
                	orderPermissionTree(JSONArray.fromObject(menuList.getJSONObject(i).getString("children")),selectMenuList);
                }
             }
        }
		return;
	}

	public JSONObject deleteRoleById(String roleId,String roleGroupId) {
		return dao.deletePermissionById(roleId,roleGroupId);
	}

	public JSONObject deleteRoleGroupById(String roleGroupId) {
		return dao.deletePermissionById("",roleGroupId);
	}

	public JSONObject canDeleteRoleGroup(String roleGroupId) {
		JSONObject rj = new JSONObject();
		rj.put("canDelete", true);
		Map<Integer,Workflow> workMap = Engine.getInstance().getWorkFlow();
		Iterator<Map.Entry<Integer, Workflow>> it = workMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<Integer,Workflow> entry = it.next();
			Workflow eachWork = entry.getValue();
			// `roleGroupId` may be a comma-separated list. Wrapping both sides in commas matches
			// whole ids only, so with "3,12" a workflow group 12 matches but 2 does not.
			if((","+roleGroupId+",").contains(","+eachWork.getRoleGroupId()+",")){
				rj.put("canDelete", false);
				break;
			}
		}
		// "flag" is false and the error text is set whatever the outcome. Only "canDelete"
		// reflects whether a workflow references the group.
		rj.put("flag", false);
		rj.put("errorInfo", "当前角色组被工作流引用,不允许删除");
		return rj;
	}

	public JSONObject canDeleteRole(String roleId) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("canDelete", true);
		// Each file in this folder is parsed as a workflow XML document.
		File file = new File(SessionConfigListener.realPath, "WEB-INF/BugWorkflow");
		try {
			File[] flist = file.listFiles();// 得到文件下所有文件数组
			// If the folder does not exist, `listFiles` returns null and the loop throws. The
			// catch then reports `canDelete` as false.
			for (File f : flist) {// 读取
				SAXBuilder saxBuilder = new SAXBuilder();
	            Document document = null;
				document = saxBuilder.build(f);
					Element root = document.getRootElement();// 根目录
					List<Element> elist = root.getChildren();
					for (Element e : elist) {			
						if (e.getName().equals("role-set")) {
							List<Element> names = e.getChildren();
							for (Element name : names) {
								// Compares the `id` attribute of each child of the role-set with
								// the role id, and returns as soon as the first match is found.
								if (name.getAttributeValue("id").equals(roleId)) {
									returnJson.put("canDelete", false);
									returnJson.put("errorInfo", "角色被工作流引用,不允许删除!");
									return returnJson;
								}
							}
							// only the first role-set of each file is checked
							break;
						}
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			returnJson.put("canDelete", false);
		}
		return returnJson;
	}

	public boolean checkPermissionCodeOrName(JSONObject param) {
		SysPermissionDto sysDto = new SysPermissionDto();
		sysDto.setId(param.getString("id"));
		sysDto.setName(param.getString("name"));
		return dao.checkPermissionCodeOrName(sysDto);
	}

	public JSONObject listRoleGroup() {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		returnJson.put("returnInfo", dao.listRoleGroup());
		return returnJson;
	}

	public JSONObject updateGroupPermission(JSONObject param) {
		// `getInt` requires an integer-valued "id" in the request.
		int id = param.getInt("id");
		String name = param.getString("name");
		return dao.updatePermission(id,name);
	}

	public JSONObject getDeskRoleList() {
		JSONObject returnJson = new JSONObject();
		returnJson.put("returnInfo", dao.getDeskRoleList());
		returnJson.put("flag", true);
		return returnJson;
	}

	public JSONObject getUserByRoleId(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		String roleId = param.getString("roleId");
		String projectId = param.getString("projectId");
		returnJson.put("returnInfo", dao.getUserByRoleId(roleId,projectId));
		returnJson.put("flag", true);
		return returnJson;
	}
}
