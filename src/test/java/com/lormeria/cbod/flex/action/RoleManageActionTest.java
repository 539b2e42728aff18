package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.servlet.SessionConfigListener;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** Roles, bug states, menus of a role, role groups and basic settings (RoleManageAction), as the administrator. */
public class RoleManageActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        SessionConfigListener.realPath = ProgramStart.CONTEXT.getRealPath("");
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new RoleManageAction(), oper, ProgramStart.admin(-1), params));
    }

    private static boolean listed(JSONArray list, String name) {
        return list.toString().contains("\"" + name + "\"");
    }

    @Test
    public void addRefuseTheSameNameAndDeleteARole() throws Exception {
        String name = "role" + System.currentTimeMillis();
        JSONObject json = call("addRole", "roleName", name, "roleDesc", "a test role");
        assertTrue(json.toString(), json.getBoolean("flag"));
        int index = json.getInt("index");
        assertTrue(listed(call("queryAllRole").getJSONArray("roleList"), name));

        json = call("addRole", "roleName", name, "roleDesc", "again");
        assertFalse(json.getBoolean("flag"));
        assertEquals("roleName already exist!", json.getString("errorInfo"));

        assertTrue(call("deleteRole", "roleId", String.valueOf(index)).getBoolean("flag"));
        assertFalse(listed(call("queryAllRole").getJSONArray("roleList"), name));
    }

    @Test
    public void roleOfAUserCannotBeDeleted() throws Exception {
        assertFalse(call("deleteRole", "roleId", "7").getBoolean("flag"));
    }

    @Test
    public void addAndDeleteAState() throws Exception {
        String name = "state" + System.currentTimeMillis();
        JSONObject json = call("addState", "name", name);
        assertTrue(json.toString(), json.getBoolean("flag"));
        int index = json.getInt("index");
        assertTrue(listed(call("queryAllRole").getJSONArray("stateList"), name));
        assertTrue(call("deleteState", "stateId", String.valueOf(index)).getBoolean("flag"));
        assertFalse(listed(call("queryAllRole").getJSONArray("stateList"), name));
    }

    @Test
    public void aNewStateIsStoredOnceWhenProjectsExist() throws Exception {
        ProgramStart.project();
        String name = "state" + System.currentTimeMillis();
        assertTrue(call("addState", "name", name).getBoolean("flag"));
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                ResultSet rs = conn.createStatement().executeQuery(
                        "select count(*) from tx_pklistmemo where plname='bug_table_status' and tx_desc='" + name + "'")) {
            rs.next();
            assertEquals(1, rs.getInt(1));
        }
    }

    @Test
    public void stateOfTheDefaultWorkflowCannotBeDeleted() throws Exception {
        JSONObject json = call("deleteState", "stateId", "1");
        assertFalse(json.getBoolean("flag"));
        assertEquals("此状态已使用，不可删除！", json.getString("errorInfo"));
    }

    @Test
    public void menusGivenToARoleAreMarkedInItsMenuTree() throws Exception {
        String role = String.valueOf(900000 + System.currentTimeMillis() % 100000);
        JSONArray menus = call("getMenuTree", "roleId", role).getJSONArray("roleMenu");
        assertTrue(listed(menus, "需求管理"));
        assertEquals(true, call("saveMenuTree", "sysPermissionList",
                "[{\"roleid\":\"" + role + "\",\"menuid\":\"11\",\"parentid\":\"1\"}]").getBoolean("flag"));
        for (Object menu : call("getMenuTree", "roleId", role).getJSONArray("roleMenu")) {
            JSONObject item = (JSONObject) menu;
            assertEquals(item.toString(), "11".equals(item.getString("id")), item.getBoolean("isSelected"));
        }
    }

    @Test
    public void roleGivenMenusOfAGroupIsListedInTheGroup() throws Exception {
        String name = "grouped" + System.nanoTime();
        ProgramStart.call(new SysAction(), "addPermission", ProgramStart.admin(-1), "name", name, "roleRange", "PROJECT", "type", "ROLE");
        String id;
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select id from sys_role where name='" + name + "'")) {
            rs.next();
            id = rs.getString(1);
        }
        ProgramStart.call(new SysAction(), "updatePermission", ProgramStart.admin(-1), "sysPermissionList", "[{\"id\":\"" + id
                + "\",\"name\":\"" + name + "\",\"parentId\":\"3\",\"isSelected\":\"true\",\"menuList\":"
                + "[{\"id\":\"61\",\"isSelected\":\"true\",\"children\":[]}]}]");
        assertTrue(listed(call("queryRoleByGroupId", "id", "3").getJSONArray("roleList"), name));
        ProgramStart.call(new SysAction(), "deletePermissionById", ProgramStart.admin(-1), "id", id, "tag", "1", "roleGroupId", "3");
        assertFalse(listed(call("queryRoleByGroupId", "id", "3").getJSONArray("roleList"), name));
    }

    /** The project-range role groups are listed, a group of another range is not. */
    @Test
    public void roleGroupsListTheDefaultGroup() throws Exception {
        String name = "desk" + System.nanoTime();
        ProgramStart.call(new SysAction(), "addPermission", ProgramStart.admin(-1), "name", name, "roleRange", "DESK", "type", "GROUP");
        JSONObject json = call("loadRoleGroup");
        assertTrue(json.toString(), json.getBoolean("flag"));
        String list = json.getJSONArray("roleGroupList").toString();
        assertTrue(list, list.contains("默认角色组") && !list.contains(name));
    }

    @Test
    public void basicSettingIsSavedAndRead() throws Exception {
        String old = display(2);
        try {
            assertTrue(call("saveBasicConfiguration", "detail", "[{\"id\":2,\"desc\":\"7\"}]").getBoolean("flag"));
            assertEquals("7", display(2));
            assertTrue(call("queryBasicConfiguration").getBoolean("flag"));
        } finally {
            call("saveBasicConfiguration", "detail", "[{\"id\":2,\"desc\":\"" + old + "\"}]");
        }
        assertEquals(old, display(2));
    }

    private static String display(int index) throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                ResultSet rs = conn.createStatement().executeQuery(
                        "select display from tx_pklistmemo where plname='basic_configuration' and tx_index=" + index)) {
            rs.next();
            return rs.getString(1);
        }
    }
}
