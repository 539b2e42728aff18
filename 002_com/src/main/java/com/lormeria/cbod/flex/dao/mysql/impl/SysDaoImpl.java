/*
 * Reads and changes roles, role groups, menus and role-to-menu links through plain JDBC, using a
 * connection taken from a Hibernate session that comes from the inherited openSession. Roles and
 * groups share the sys_role table and differ by type. sys_role_menu rows tie a role_id and a
 * menu_id to a group_id. Each public method opens its own session, runs prepared statements, maps
 * rows into DTOs or a JSONObject result, and passes its resources to closeSession in a finally
 * block. On SQLException most methods log the message and return what they had built so far: an
 * empty or partial list, false, or JSON with flag false.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.ProjectUserRoleDto;
import com.lormeria.cbod.bean.SysMenuDto;
import com.lormeria.cbod.bean.SysPermissionDto;
import com.lormeria.cbod.bean.SysRoleDto;
import com.lormeria.cbod.bean.SysUserDto;
import com.lormeria.cbod.flex.dao.inter.SysDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Gets openSession and closeSession from DbConnection. The only state shared between methods is
 * the static logger, so calls need no particular order.
 */
public class SysDaoImpl extends DbConnection implements SysDao {

	/**
	 * Used in every catch block, where only the exception message is logged; printStackTrace sends
	 * the full trace to standard error.
	 */
	private static Log log = LogFactory.getLog(SysDaoImpl.class);
	/** 
	 * 查询用户权限角色树
	 * @Title: getMenuTree 
	 * @param groupId
	 * @param permissionId
	 * @return List<SysMenuDto>
	 */
	public List<SysMenuDto> getMenuTree(String groupId, String permissionId) {
		// Created before the try so that callers get a non-null list even when a query fails.
		List<SysMenuDto> returnList = new ArrayList<SysMenuDto>();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Holds the menu ids already linked to this role in this group. Each sys_menu row is then
		// checked against this set with a single lookup.
		HashSet<String> returnSet = new HashSet<String>();
		String sql = null;
		//获取当前角色权限树
		sql = "SELECT menu_id FROM sys_role_menu WHERE role_id=? and group_id=?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			// permissionId is bound as the role_id and groupId as the group_id, so the menus
			// returned are marked for that role inside that group.
			ps.setString(1, permissionId);
			ps.setString(2, groupId);
			rs = ps.executeQuery();
			while (rs.next()) {
				returnSet.add(rs.getString(1));
			}
			//获取所有权限树
			sql = "SELECT id,name,code,parent_id FROM sys_menu ";
			//跟据类型显示权限树
			if ("1".equals(groupId)) {//后台
				// A groupId of "1" selects type 0 menus. Any other value, including null, selects
				// type 1; "1".equals(null) is false and does not throw.
				sql = "SELECT id,name,code,parent_id FROM sys_menu where type = 0";
			}else{//项目
				sql="SELECT id,name,code,parent_id FROM sys_menu where type = 1";
			}
			// The first result set and statement are closed here because the variables are about
			// to be reused. Only the final pair reaches closeSession.
			rs.close();
			ps.close();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			SysMenuDto tempObj = null;
			// 循环读取
			while (rs.next()) {
				tempObj = new SysMenuDto();
				tempObj.setId(rs.getString(1));
				tempObj.setName(rs.getString(2));
				tempObj.setCode(rs.getString(3));
				tempObj.setParentId(rs.getString(4));
				//已分配的权限树打上标记
				if (returnSet.contains(tempObj.getId())) {
					tempObj.setIsSelected(true);
				}else{
					tempObj.setIsSelected(false);
				}
				returnList.add(tempObj);
			}
			// This early return still runs the finally block, so resources are released before the
			// list reaches the caller.
			return returnList;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return returnList;
	}
	
	
	/** 
	 * 新增权限
	 * @Title: addPermission 
	 * @param sysPermission
	 * @return JSONObject
	 */
	public JSONObject addPermission(SysPermissionDto sysPermission) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONObject returnJson = null;
		// 1. 判断名称是否重名，不能重复
		String sql = "SELECT id from sys_role where name = ? and role_range = ? and type = ?";
		try{
			// The JSON object is created before any SQL call, so the catch block can always write
			// flag and errorInfo into it.
			if(returnJson == null) {
				returnJson =  new JSONObject();
			}
			session = openSession();
			conn = session.connection();
			// With auto-commit on, the insert below is persisted as soon as executeUpdate returns;
			// no explicit commit follows.
			conn.setAutoCommit(true);
			ps = conn.prepareStatement(sql);
			ps.setString(1, sysPermission.getName());
			ps.setString(2, sysPermission.getRoleRange());
			ps.setString(3, sysPermission.getType());
			rs = ps.executeQuery();
			// A duplicate means the same name with the same role_range and type. The same name
			// under a different range or type is accepted.
			if(rs.next()) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "名称重复!");
				return returnJson;
			}else{
				// 2. 新增
				sql = "INSERT INTO sys_role SET name=?,tenant_id=?,type=?,role_range=?";
				ps = conn.prepareStatement(sql);
				ps.setString(1, sysPermission.getName());
				// The tenant is fixed at "1", the same tenant that listAllSysPermission,
				// checkPermissionCodeOrName and getDeskRoleList filter on, so new rows show up in
				// those lists.
				ps.setString(2, "1");
				ps.setString(3, sysPermission.getType());
				ps.setString(4, sysPermission.getRoleRange());
				ps.executeUpdate();
				returnJson.put("flag", true);
			}
		}catch(SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			// Any SQL failure during the check or the insert is reported as flag false with an
			// "add failed" message instead of being thrown.
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "添加失败!");
		}finally {
			this.closeSession(rs, ps, conn, session);
		}
		return returnJson;
	}
	
	/** 
	 * 查询所有权限团组
	 * @Title: listAllSysPermission 
	 * @param group
	 * @return List<SysPermissionDto>
	 */
	public List<SysPermissionDto> listAllSysPermission(SysPermissionDto group) {
		List<SysPermissionDto> returnList = new ArrayList<SysPermissionDto>();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Collects the role ids that have at least one menu link in the given group, so the roles
		// can be marked as selected.
		String sql = "SELECT role_id FROM sys_role_menu WHERE  group_id=?";
		String sql2 = "SELECT id,name,can_delete,type,role_range from sys_role where tenant_id=? and type='ROLE' and role_range=?";
		// Lists every group-type row (GROUP or DEF_GROUP) of tenant 1. This query runs only when
		// no group is passed in.
		String sql3 = "SELECT id,name,can_delete,type,role_range from sys_role where tenant_id=? and (type='GROUP' || type='DEF_GROUP') ";
		try {
			session = openSession();
			conn = session.connection();
			String manager="1";
			// A null group lists the top-level groups, with parentId null. Otherwise the roles in
			// the group's role_range are listed, each flagged by whether it is linked to the
			// group.
			if (group==null) {
				//查询所有
				 ps = conn.prepareStatement(sql3);
				 ps.setString(1, manager);
				 rs = ps.executeQuery();
				 SysPermissionDto tempObj = null;
					while (rs.next()) {
						tempObj = new SysPermissionDto();
						tempObj.setId(rs.getString("id"));
						tempObj.setName(rs.getString("name"));
						tempObj.setCanDelete(rs.getInt("can_delete"));
						tempObj.setType(rs.getString("type"));
						tempObj.setRoleRange(rs.getString("role_range"));
						tempObj.setParentId(null);
						returnList.add(tempObj);
					}
				 return returnList;
			}else{
			ps = conn.prepareStatement(sql);
			ps.setString(1, group.getId());
			rs = ps.executeQuery();
			Map<String, String> map = new HashMap<String, String>();
			while (rs.next()) {
				// The map works as a set: key and value are the same role id. A role linked to
				// several menus in the group therefore appears once.
				map.put(rs.getString(1), rs.getString(1));
			}
			rs.close();
			ps.close();
			ps = conn.prepareStatement(sql2);
			ps.setString(1, manager);
			ps.setString(2,group.getRoleRange());
			rs = ps.executeQuery();
			SysPermissionDto tempObj = null;
			while (rs.next()) {
				tempObj = new SysPermissionDto();
				tempObj.setId(rs.getString("id"));
				tempObj.setName(rs.getString("name"));
				tempObj.setCanDelete(rs.getInt("can_delete"));
				tempObj.setType(rs.getString("type"));
				tempObj.setRoleRange(rs.getString("role_range"));
				// Setting parentId to the group id lets the caller nest these roles under the
				// group they were listed for.
				tempObj.setParentId(group.getId());
				// For example, if group g1 links roles r1 and r4, and the range holds r1, r2 and
				// r4, the selected flags are true, false, true.
				if (map.containsKey(tempObj.getId())) {
					tempObj.setSelected(true);
				}else{
					tempObj.setSelected(false);
				}
				returnList.add(tempObj);
			}
			return returnList;
			}
		} catch (SQLException e) {			
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return returnList;
	}

	/** 
	 * 修改权限分配
	 * @Title: updatePermission 
	 * @param sysPermissionList
	 * @return Boolean
	 */
	public Boolean updatePermission(JSONArray sysPermissionList) {
		// Each array element is expected to carry id, name, parentId (the group id), isSelected
		// and menuList. Menus nest through "children" arrays, each node with its own id and
		// isSelected.
		Session session = null;
		Connection conn = null;
		PreparedStatement psupdate = null;
		PreparedStatement psdel = null;
		PreparedStatement psdel2 = null;
		PreparedStatement psadd = null;
		//修改角色名
		String sqlupdate = "UPDATE sys_role SET name=? WHERE id=?";
		//删除角色关联权限树
		String sqldel="DELETE FROM sys_role_menu WHERE role_id=? and group_id=? and menu_id = ?";
		//删除团组
		String sqldel2 = "DELETE FROM sys_role_menu where role_id = ? and group_id=?";
		//添加角色关联权限树
		String sqladd="INSERT INTO sys_role_menu(id,role_id,menu_id,group_id)VALUES(?,?,?,?)";
		try {
			session = openSession();
			conn = session.connection();
			// 关闭自动提交
			conn.setAutoCommit(false);
			// All four statements are filled as batches and run only after the loop, in the order
			// rename, delete link, delete group links, add link. Deletes run before inserts, so a
			// re-selected menu ends up with exactly the freshly inserted row rather than having it
			// removed.
			psupdate = conn.prepareStatement(sqlupdate);
			psdel = conn.prepareStatement(sqldel);
			psdel2 = conn.prepareStatement(sqldel2);
			psadd = conn.prepareStatement(sqladd);
			for (int i = 0; i < sysPermissionList.size(); i++) {
				//批量修改角色名
				psupdate.setString(1, sysPermissionList.getJSONObject(i).getString("name"));
				psupdate.setString(2, sysPermissionList.getJSONObject(i).getString("id"));
				psupdate.addBatch();
				//如果isSelected=true表示组或角色被选中，其下子节点可进行更新操作，否则删除组或角色下全部权限树
				if (sysPermissionList.getJSONObject(i).getString("isSelected").equals("true")) {
					if (sysPermissionList.getJSONObject(i).getJSONArray("menuList").size()>0) {
						JSONArray menuArr = sysPermissionList.getJSONObject(i).getJSONArray("menuList");
						if (menuArr != null && menuArr.size()>0) {
							for (int j = 0; j < menuArr.size(); j++) {
								//选中新权限，批量保存
								if (menuArr.getJSONObject(j).getString("isSelected").equals("true")) {
									psdel.setString(1, sysPermissionList.getJSONObject(i).getString("id"));
									psdel.setString(2, sysPermissionList.getJSONObject(i).getString("parentId"));
									psdel.setString(3, menuArr.getJSONObject(j).getString("id"));
									psdel.addBatch();
									psadd.setString(1, UUUid.getUUID());
									psadd.setString(2, sysPermissionList.getJSONObject(i).getString("id"));
									psadd.setString(3, menuArr.getJSONObject(j).getString("id"));
									psadd.setString(4, sysPermissionList.getJSONObject(i).getString("parentId"));
									psadd.addBatch();
								}else{//取消权限，批量删除
									psdel.setString(1, sysPermissionList.getJSONObject(i).getString("id"));
									psdel.setString(2, sysPermissionList.getJSONObject(i).getString("parentId"));
									psdel.setString(3, menuArr.getJSONObject(j).getString("id"));
									psdel.addBatch();
								}
								// The same select-or-delete step is repeated for the children and
								// grandchildren of each menu. Only these three levels are walked;
								// nodes nested deeper are not read.
								JSONArray childArr = menuArr.getJSONObject(j).getJSONArray("children");
								if (childArr != null && childArr.size()>0) {
									for (int k = 0; k < childArr.size(); k++) {
										//选中新权限，批量保存
										if (childArr.getJSONObject(k).getString("isSelected").equals("true")) {
											psdel.setString(1, sysPermissionList.getJSONObject(i).getString("id"));
											psdel.setString(2, sysPermissionList.getJSONObject(i).getString("parentId"));
											psdel.setString(3, childArr.getJSONObject(k).getString("id"));
											psdel.addBatch();
											psadd.setString(1, UUUid.getUUID());
											psadd.setString(2, sysPermissionList.getJSONObject(i).getString("id"));
											psadd.setString(3, childArr.getJSONObject(k).getString("id"));
											psadd.setString(4, sysPermissionList.getJSONObject(i).getString("parentId"));
											psadd.addBatch();
										}else{//取消权限，批量删除
											psdel.setString(1, sysPermissionList.getJSONObject(i).getString("id"));
											psdel.setString(2, sysPermissionList.getJSONObject(i).getString("parentId"));
											psdel.setString(3, childArr.getJSONObject(k).getString("id"));
											psdel.addBatch();
										}
										JSONArray childArr2 = childArr.getJSONObject(k).getJSONArray("children");
										if (childArr2 != null && childArr2.size()>0) {
											for (int a = 0; a < childArr2.size(); a++) {
												//选中新权限，批量保存
												if (childArr2.getJSONObject(a).getString("isSelected").equals("true")) {
													psdel.setString(1, sysPermissionList.getJSONObject(i).getString("id"));
													psdel.setString(2, sysPermissionList.getJSONObject(i).getString("parentId"));
													psdel.setString(3, childArr2.getJSONObject(a).getString("id"));
													psdel.addBatch();
													psadd.setString(1, UUUid.getUUID());
													psadd.setString(2, sysPermissionList.getJSONObject(i).getString("id"));
													psadd.setString(3, childArr2.getJSONObject(a).getString("id"));
													psadd.setString(4, sysPermissionList.getJSONObject(i).getString("parentId"));
													psadd.addBatch();
												}else{//取消权限，批量删除
													psdel.setString(1, sysPermissionList.getJSONObject(i).getString("id"));
													psdel.setString(2, sysPermissionList.getJSONObject(i).getString("parentId"));
													psdel.setString(3, childArr2.getJSONObject(a).getString("id"));
													psdel.addBatch();
												}
											}
										}
									}
								}
							}
						}
					}
				}else{//删除团组
					// An unselected role loses every menu link it has in its group, whatever its
					// menuList contains.
					psdel2.setString(1, sysPermissionList.getJSONObject(i).getString("id"));
					psdel2.setString(2, sysPermissionList.getJSONObject(i).getString("parentId"));
					psdel2.addBatch();
				}
			}
			psupdate.executeBatch();
			psdel.executeBatch();
			psdel2.executeBatch();
			psadd.executeBatch();
			// Auto-commit was turned off, so nothing is committed unless all four batches succeed.
			// If any batch throws, commit is skipped and the method returns false.
			conn.commit();
			return true;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			// closeSession is called once per statement, each time with the same connection and
			// session.
			this.closeSession(null, psupdate, conn, session);
			this.closeSession(null, psdel, conn, session);
			this.closeSession(null, psdel2, conn, session);
			this.closeSession(null, psadd, conn, session);
		}
		return false;

	}


    /**
     * 根据角色id删除角色
     * @param roleId
     * @param roleGroupId
     * @return
     */
	public JSONObject deletePermissionById(String roleId,String roleGroupId){
		// A non-empty roleId deletes that role. An empty roleId deletes the role group identified
		// by roleGroupId. roleId must not be null, because it is compared with equals.
		Session session = null;
		JSONObject json = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sqlRole = "select role_id from sys_user_role where role_id = ?";
		String sqlRoleGroup = "SELECT * FROM pm_project_info WHERE rolegroup_id= ?";
		String sql = "delete from sys_role where id=?";
		String sqlDelMenuRole = "delete from sys_role_menu where role_id = ? and group_id = ?";
		String sqlDelMenuGroup = "delete from sys_role_menu where group_id = ?";
		try {
			session = openSession();
			conn = session.connection();
			// Auto-commit is on, so each delete below commits on its own as it runs.
			conn.setAutoCommit(true);
			if (json==null) {
				json = new JSONObject();
			}
			if (!roleId.equals("")) {
				ps  = conn.prepareStatement(sqlRole);
				ps.setString(1, roleId);
				rs = ps.executeQuery();
				// 循环判断是否已分配角色
				if (rs.next()) {
					json.put("flag", false);
					json.put("errorInfo", "角色已分配,不允许删除!");
					return json;
				}else{
					ps.close();
					// The role row is removed first, then its menu links within the given group.
					ps = conn.prepareStatement(sql);
					ps.setString(1, roleId);
					ps.executeUpdate();
					ps.close();
					ps = conn.prepareStatement(sqlDelMenuRole);
					ps.setString(1, roleId);
					ps.setString(2, roleGroupId);
					ps.executeUpdate();
				}
			}else{
				// A group is refused if any project refers to it through rolegroup_id.
				ps = conn.prepareStatement(sqlRoleGroup);
				ps.setString(1, roleGroupId);
				rs = ps.executeQuery();
				// 循环判断是否使用角色组
				if (rs.next()) {
					json.put("flag", false);
					json.put("errorInfo", "角色组已使用,不允许删除!");
					return json;
				}else{
					ps.close();
					// The group is removed from sys_role by the same delete-by-id statement, then
					// every menu link carrying that group_id is deleted.
					ps = conn.prepareStatement(sql);
					ps.setString(1, roleGroupId);
					ps.executeUpdate();
					ps.close();
					ps = conn.prepareStatement(sqlDelMenuGroup);
					ps.setString(1, roleGroupId);
					ps.executeUpdate();
				}
			}
			json.put("flag", true);
			return json;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
		// Reached only after an SQLException. The JSON returned then has no flag key.
		return json;
	}
	
	/**
	 * 获取所有流程并返回
	 * @return JSONArray jsonArray
	 */
	public JSONArray getAllWorkFlow(JSONArray jsonArray) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONObject json = null;
		// GROUP BY makes each workflow value appear once.
		String sql = "select workflow from pm_project_info GROUP BY workflow";
		
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				json = new JSONObject();
				// Each distinct value is appended as {"id": value} to the caller's array. That
				// same array is returned, so any entries the caller put in earlier stay first.
				json.put("id", rs.getString("workflow"));
				jsonArray.add(json);
			}
			return jsonArray;
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
		return jsonArray;
	}

	/**
	 * Returns true when a role of tenant 1 with a different id already has this name, so keeping a
	 * role's own current name is not a conflict. Returns false when there is no match or when the
	 * query fails.
	 */
	public boolean checkPermissionCodeOrName(SysPermissionDto dto) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// SQL--同一租户下，查询是否存在同名的其他角色
		String sql = "SELECT * from sys_role where id!=? and name=? and tenant_id=?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, dto.getId());
			ps.setString(2, dto.getName());
			ps.setString(3, "1");
			rs = ps.executeQuery();
			if (rs.next()) {
				return true;
			} else {
				return false;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return false;
	}
	
	/** 
	 * 获取各用户的非项目角色
	 * @Title: getPmUserRole 
	 * @param condition
	 * @return HashMap<String,List<SysRoleDto>>
	 */
	public HashMap<String,List<SysRoleDto>> getPmUserRole(List<SysUserDto> condition){
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<String,List<SysRoleDto>> returnMap = new HashMap<String,List<SysRoleDto>>();
		StringBuilder sql = new StringBuilder();
		// Only assignments with a null project_id count as non-project roles. Because of the left
		// join, the name is null when the role row is missing.
		sql.append("SELECT a.role_id,b.`name` FROM sys_user_role a left join sys_role b on a.role_id=b.id where a.user_id=? and project_id is NULL");
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			// One statement is reused, with the user id rebound for each user. Every user gets an
			// entry, even if their list is empty. For example, users u1 and u2, where only u1 has
			// roles r1 and r2, give {u1: [r1, r2], u2: []}.
			for (SysUserDto temp : condition) {
				List<SysRoleDto> roleList = new ArrayList<SysRoleDto>();
				ps.setString(1, temp.getId());
				rs = ps.executeQuery();
				while (rs.next()) {
					SysRoleDto role = new SysRoleDto();
					role.setId(rs.getString(1));
					role.setName(rs.getString(2));
					roleList.add(role);
				}
				// A user id that appears twice in the input maps to the result of its last query.
				returnMap.put(temp.getId(), roleList);
			}
			return returnMap;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return returnMap;
	}
	
	/** 
	 * 获取角色分组列表
	 * @Title: listRoleGroup 
	 * @return List<SysRoleDto>
	 */
	public List<SysRoleDto> listRoleGroup() {
		List<SysRoleDto> returnList = new ArrayList<SysRoleDto>();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		//查询角色组
		String sql = "SELECT id,name from sys_role WHERE (type = 'group' or type='DEF_GROUP') AND role_range = 'project'";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			SysRoleDto tempDto = null;
			SysPermissionDto tempper = null;
			while (rs.next()) {
				tempDto = new SysRoleDto();
				tempper =  new SysPermissionDto();
				tempDto.setId(rs.getString(1));
				tempDto.setName(rs.getString(2));
				returnList.add(tempDto);
			}
			return returnList;
		} catch (SQLException e) {			
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return returnList;
	}

	/**
	 * Renames a single role and echoes the id and name back with flag true. The update count is
	 * not checked, so an id that matches no row still returns flag true. An SQLException returns
	 * flag false with a "modify failed" message.
	 */
	public JSONObject updatePermission(int id, String name) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		JSONObject returnJson = null;
		String sqlupdate = "UPDATE sys_role SET name=? WHERE id=?";
		try {
			if (returnJson == null) {
				returnJson = new JSONObject();
			}
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			ps = conn.prepareStatement(sqlupdate);
			ps.setString(1, name);
			ps.setInt(2, id);
			ps.executeUpdate();
			returnJson.put("id", id);
			returnJson.put("name", name);
			returnJson.put("flag", true);
		} catch (SQLException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "修改失败!");
			e.printStackTrace();
		} finally {
			// The statement, connection and session are passed to closeSession here.
			this.closeSession(null, ps, conn, session);
		}
		return returnJson;
	}
	
	/**
	 * 获取DESK范围的角色列表
	 * */
	public List<SysRoleDto> getDeskRoleList(){
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		// Lists ROLE-type rows of tenant 1 in the DESK range, leaving out rows whose isManager
		// equals 3.
		String sql = "select id,name from  sys_role  where type='ROLE' and isManager!=3 and role_range='DESK' and tenant_id=?";
		SysRoleDto tenantRole = new SysRoleDto();
		List<SysRoleDto> list = new ArrayList<SysRoleDto>();
		String tenantId ="1";
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1,tenantId);
			rset = stmt.executeQuery();
			while (rset.next()) {
				tenantRole = new SysRoleDto();
				tenantRole.setId(rset.getString(1));
				tenantRole.setName(rset.getString(2));
				list.add(tenantRole);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * Lists the users who hold a role within one project. login_id is mapped to userName and
	 * user_name to userRealName. Because of the left joins, a user or role row that is missing
	 * leaves those fields null.
	 */
	@Override
	public List<ProjectUserRoleDto> getUserByRoleId(String roleId,String projectId) {
		Session pmSession = null;
		Connection pmConn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		String sql_1 = "select sur.user_id,su.login_id,su.user_name,sr.`name` from sys_user_role sur  left join sys_user su on sur.user_id=su.id   LEFT JOIN sys_role sr on sr.id = sur.role_id  where sur.project_id=? and  sur.role_id=?";
		
		 List<ProjectUserRoleDto> userRoleDtoArray = new ArrayList<ProjectUserRoleDto>();
		try {
			pmSession = openSession();
			pmConn = pmSession.connection();
			pmConn.setAutoCommit(false);
			pre = pmConn.prepareStatement(sql_1);
			pre.setString(1, projectId);
			pre.setString(2,roleId);
			rs = pre.executeQuery();
			ProjectUserRoleDto dto = new ProjectUserRoleDto();
			while (rs.next()) {
				dto = new ProjectUserRoleDto();
				dto.setUserId(rs.getString(1));
				dto.setUserName(rs.getString(2));
				dto.setUserRealName(rs.getString(3));
				dto.setRoleName(rs.getString(4));
				userRoleDtoArray.add(dto);
			}
			return userRoleDtoArray;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, pre, pmConn, pmSession);
		}
		return userRoleDtoArray;
	}



}
