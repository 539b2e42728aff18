package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.servlet.SessionConfigListener;

import net.sf.json.JSONObject;

/** Permissions (roles of the flow module) and role groups through SysAction. */
public class SysActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        SessionConfigListener.realPath = ProgramStart.CONTEXT.getRealPath("");
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new SysAction(), oper, ProgramStart.admin(-1), params));
    }

    private static String roleId(String name) throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            PreparedStatement ps = conn.prepareStatement("select id from sys_role where name=?");
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    public void addCheckRefuseTheSameNameAndDeleteAPermission() throws Exception {
        String name;
        String id;
        JSONObject json;
        do { // ids 2..7 stand in the default workflow's role-set, which keeps a role from being deleted
            name = "perm" + System.nanoTime();
            json = call("addPermission", "name", name, "roleRange", "PROJECT", "type", "ROLE");
            assertTrue(json.toString(), json.getBoolean("flag"));
            id = roleId(name);
        } while (Integer.parseInt(id) <= 7);
        assertTrue(call("listAllSysPermission", "group", "{\"id\":\"3\",\"roleRange\":\"PROJECT\"}").toString().contains(name));

        json = call("addPermission", "name", name, "roleRange", "PROJECT", "type", "ROLE");
        assertFalse(json.getBoolean("flag"));
        assertEquals("名称重复!", json.getString("errorInfo"));

        json = call("deletePermissionById", "id", id, "tag", "1", "roleGroupId", "");
        assertTrue(json.toString(), json.optBoolean("flag", true));
        assertEquals(null, roleId(name));
    }

    /** Saving a role's menus again, its granted menu still selected as getMenuTree shows it, keeps one grant of it. */
    @Test
    public void savingAGrantedMenuAgainKeepsOneGrant() throws Exception {
        String name = "grant" + System.nanoTime();
        call("addPermission", "name", name, "roleRange", "PROJECT", "type", "ROLE");
        String id = roleId(name), list = "[{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"parentId\":\"3\",\"isSelected\":\"true\","
                + "\"menuList\":[{\"id\":\"61\",\"isSelected\":\"true\",\"children\":[]}]}]";
        for (int i = 0; i < 2; i++) {
            assertTrue(call("updatePermission", "sysPermissionList", list).getBoolean("flag"));
        }
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select count(*) from sys_role_menu where role_id=" + id + " and menu_id=61")) {
            rs.next();
            assertEquals(1, rs.getInt(1));
        }
        call("deletePermissionById", "id", id, "tag", "1", "roleGroupId", "3");
    }

    @Test
    public void roleOfTheDefaultWorkflowCannotBeDeleted() throws Exception {
        JSONObject json = call("deletePermissionById", "id", "2", "tag", "1", "roleGroupId", "3");
        assertFalse(json.getBoolean("canDelete"));
        assertEquals("角色被工作流引用,不允许删除!", json.getString("errorInfo"));
    }

    @Test
    public void roleGroupOfTheDefaultWorkflowCannotBeDeleted() throws Exception {
        JSONObject json = call("deletePermissionById", "id", "3", "tag", "2", "roleGroupId", "");
        assertFalse(json.toString(), json.getBoolean("canDelete"));
        assertEquals("3", roleId("默认角色组"));
    }

    @Test
    public void menuTreesOfTheBackOfficeAndOfAProject() throws Exception {
        String tree = call("getMenuTree", "groupId", "1", "id", "0").getJSONArray("returnInfo").toString();
        assertTrue(tree, tree.contains("系统管理") && tree.contains("用户管理"));
        tree = call("getMenuTree", "groupId", "3", "id", "0").getJSONArray("returnInfo").toString();
        assertTrue(tree, tree.contains("项目管理") && tree.contains("任务管理") && !tree.contains("系统管理"));
    }

    /** The project-range role groups are listed, a group of another range is not. */
    @Test
    public void roleGroupsAreListed() throws Exception {
        String name = "desk" + System.nanoTime();
        assertTrue(call("addPermission", "name", name, "roleRange", "DESK", "type", "GROUP").getBoolean("flag"));
        String list = ProgramStart.call(new SysAction(), "listRoleGroup", ProgramStart.admin(-1));
        call("deletePermissionById", "id", roleId(name), "tag", "2");
        assertTrue(list, list.contains("默认角色组") && !list.contains(name));
    }
}
