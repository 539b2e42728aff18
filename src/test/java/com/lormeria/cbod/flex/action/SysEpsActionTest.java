package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** The enterprise project structure (EPS) tree through SysEpsAction; its users and the EPS a user is in charge of. */
public class SysEpsActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new SysEpsAction(), oper, ProgramStart.admin(-1), params));
    }

    private static String id(String code) throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                PreparedStatement ps = conn.prepareStatement("select id from pm_eps where code=? and isDelete=0")) {
            ps.setString(1, code);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static JSONObject find(JSONArray tree, String id) {
        for (Object o : tree) {
            JSONObject node = (JSONObject) o;
            if (id.equals(node.optString("id"))) {
                return node;
            }
            if (node.optJSONArray("children") != null) {
                JSONObject found = find(node.getJSONArray("children"), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void buildCheckAndDeleteATree() throws Exception {
        String code = "E" + System.nanoTime();
        assertTrue(call("addEps", "name", "eps " + code, "code", code).getBoolean("returnInfo"));
        String parent = id(code);
        assertTrue(call("addEps", "name", "child " + code, "code", code + "c", "parentId", parent).getBoolean("returnInfo"));
        String child = id(code + "c");

        JSONObject node = find(call("getEpsList").getJSONArray("returnInfo"), parent);
        assertTrue(String.valueOf(node), node != null && node.getJSONArray("children").toString().contains(child));

        // a code and a name that stand already: 1; neither taken: 4
        assertEquals(1, call("checkEpsCode", "newCode", code, "oldCode", "", "newName", "eps " + code, "oldName", "")
                .getInt("returnInfo"));
        assertEquals(4, call("checkEpsCode", "newCode", code + "x", "oldCode", "", "newName", "x" + code, "oldName", "")
                .getInt("returnInfo"));

        assertTrue(call("updateEps", "id", child, "name", "renamed " + code, "code", code + "r").getBoolean("returnInfo"));
        assertEquals(child, id(code + "r"));

        // a node with children is kept
        assertTrue(call("delEpsById", "id", parent).getString("returnInfo").length() > 0);
        assertEquals(parent, id(code));
        assertEquals("", call("delEpsById", "id", child).getString("returnInfo"));
        assertEquals("", call("delEpsById", "id", parent).getString("returnInfo"));
        assertEquals(null, id(code));
    }

    @Test
    public void moveANodeUnderAnother() throws Exception {
        String code = "M" + System.nanoTime();
        call("addEps", "name", "a " + code, "code", code + "a");
        call("addEps", "name", "b " + code, "code", code + "b");
        String a = id(code + "a");
        String b = id(code + "b");
        assertTrue(call("updateParentIdById", "id", b, "parentId", a).getBoolean("flag"));
        JSONObject node = find(call("getEpsList").getJSONArray("returnInfo"), a);
        assertTrue(String.valueOf(node), node.getJSONArray("children").toString().contains(b));
        call("delEpsById", "id", b);
        call("delEpsById", "id", a);
    }

    @Test
    public void userAddedByUserAdministrationIsListed() throws Exception {
        String name = "eu" + System.nanoTime();
        JSONObject added = JSONObject.fromObject(ProgramStart.call(new UserAccountAction(), "editUser", ProgramStart.admin(-1), "id", "",
                "userName", name, "realName", "R" + name, "email", name + "@test.local", "role", "5", "mobile_phone", "", "tel_phone", "",
                "password", "111111", "enable", "1", "roleList", "", "companyId", "", "maxUserCount", "0", "useBeginDate", "",
                "useEndDate", "", "maxProjectcountNum", "0", "departId", "", "roleId", "", "resoueceCode", "", "price", "", "prieceDate", ""));
        assertTrue(added.toString(), added.getBoolean("flag"));
        JSONArray users = call("getAllSysUser").getJSONArray("returnInfo");
        assertTrue(users.toString(), users.toString().contains("\"" + name + "\""));
        // and offered by the planning side's user search
        users = JSONObject.fromObject(ProgramStart.call(new ProjectManageAction(), "getAllUserByTenantId", ProgramStart.admin(-1), "name", name))
                .getJSONArray("returnInfo");
        assertTrue(users.toString(), users.toString().contains("\"" + name + "\""));
    }

    @Test
    public void epsOfItsManagerAreListed() throws Exception {
        String code = "R" + System.nanoTime();
        call("addEps", "name", "eps " + code, "code", code);
        String eps = id(code);
        String role;
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select id from sys_role where name='EPS负责人'")) {
            rs.next();
            role = rs.getString(1);
        }
        ProgramStart.call(new ProjectManageAction(), "addUserForProject", ProgramStart.admin(-1), "projectId", eps,
                "resourceStr", "[{\"user_id\":\"1\",\"userName\":\"admin\"}]", "roleStr", "[{\"id\":\"" + role + "\",\"name\":\"EPS\"}]");
        JSONArray mine = JSONObject.fromObject(ProgramStart.call(new ProjectManageAction(), "getAllEpsByUserId", ProgramStart.admin(-1),
                "userId", "1")).getJSONArray("data");
        assertTrue(mine.toString(), mine.toString().contains("\"eps " + code + "\""));
        call("delEpsById", "id", eps);
    }
}
