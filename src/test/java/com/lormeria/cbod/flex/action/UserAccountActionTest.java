package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** User administration (add, refuse a duplicate, list, remove); the users template downloaded, filled in and imported. */
public class UserAccountActionTest {

    private static final String[] TITLES = { "用户名", "真实姓名", "邮箱", "手机号码", "座机号", "公司名称", "部门名称", "资源代码", "单价" };

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static UserSummary admin() {
        UserSummary summary = ProgramStart.admin(-1);
        summary.setManager(0);
        return summary;
    }

    private static int count(String sql, String value) throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            PreparedStatement ps = conn.prepareStatement(sql);
            ps.setString(1, value);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }

    private static String addUser(String name) throws Exception {
        return editUser("", name, "111111", "1");
    }

    private static String editUser(String id, String name, String password, String enable) throws Exception {
        return ProgramStart.call(new UserAccountAction(), "editUser", admin(), "id", id, "userName", name, "realName", "R" + name,
                "email", name + "@test.local", "role", "5", "mobile_phone", "", "tel_phone", "", "password", password,
                "enable", enable, "roleList", "", "companyId", "", "maxUserCount", "0", "useBeginDate", "", "useEndDate", "",
                "maxProjectcountNum", "0", "departId", "", "roleId", "", "resoueceCode", "", "price", "", "prieceDate", "",
                "resourceId", "");
    }

    @Test
    public void addUserRefuseTheSameNameAndRemoveIt() throws Exception {
        String name = "u" + System.currentTimeMillis();
        JSONObject json = JSONObject.fromObject(addUser(name));
        assertTrue(json.toString(), json.getBoolean("flag"));
        int id = json.getInt("id");
        assertEquals(1, count("select count(*) from sys_user where login_id=?", name));
        // the same user under the same id where login reads it: it logs in up to the licence check
        assertEquals(id, count("select id from user_table where username=?", name));
        assertEquals("licence人数已满", login(name));
        json = JSONObject.fromObject(ProgramStart.call(new UserAccountAction(), "getAlluserByQueryName", admin(), "queryName", name, "type", "1"));
        assertTrue(json.toString(), json.toString().contains("R" + name));
        // edited, its password reset, disabled: login follows
        assertTrue(JSONObject.fromObject(editUser("" + id, name, "222222", "1")).getBoolean("flag"));
        assertEquals("licence人数已满", login(name, "222222"));
        assertEquals("login_error", login(name, "111111"));
        ProgramStart.call(new UserAccountAction(), "resetUserPassword", admin(), "id", "" + id);
        assertEquals("licence人数已满", login(name, "111111"));
        assertTrue(JSONObject.fromObject(editUser("" + id, name, "111111", "0")).getBoolean("flag"));
        assertEquals("login_error", login(name, "111111"));

        json = JSONObject.fromObject(addUser(name));
        assertFalse(json.getBoolean("flag"));
        assertEquals("user_has_already_exist", json.getString("errorInfo"));

        json = JSONObject.fromObject(ProgramStart.call(new UserAcountManageAction(), "loadAlluser", admin(),
                "pageIndex", "1", "pageCount", "1000", "condition", " and su.login_id='" + name + "'", "type", "1"));
        assertTrue(json.toString(), json.toString().contains(name));

        json = JSONObject.fromObject(ProgramStart.call(new UserAccountAction(), "removeUser", admin(), "ids", String.valueOf(id)));
        assertTrue(json.toString(), json.getBoolean("flag"));
        assertEquals(0, count("select count(*) from sys_user where login_id=?", name));
        assertEquals(0, count("select count(*) from user_table where username=?", name));
    }

    /** The search by condition takes field terms joined by and, their values as parameters; other text is refused. */
    @Test
    public void searchByConditionTakesFieldTermsOnly() throws Exception {
        String name = "c" + System.currentTimeMillis();
        int id = JSONObject.fromObject(addUser(name)).getInt("id");
        JSONObject json = byCondition("username = '" + name + "'");
        assertEquals(json.toString(), 1, json.getInt("userCount"));
        assertEquals("R" + name, json.getJSONArray("returnInfo").getJSONObject(0).getString("realName"));
        assertEquals(1, byCondition("realname like '%" + name + "' and enabled=1").getInt("userCount"));
        assertEquals(0, byCondition("realname = 'R" + name + "''s'").getInt("userCount"));
        assertFalse(byCondition("username = '" + name + "' or id > 0").getBoolean("flag"));
        ProgramStart.call(new UserAccountAction(), "removeUser", admin(), "ids", String.valueOf(id));
    }

    private static JSONObject byCondition(String condition) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new UserAccountAction(), "getAlluserByCondition", admin(), "pageIndex", "1",
                "pageCount", "50", "condition", condition));
    }

    /** A member of a project renamed by user administration shows under the new names in the project's member list. */
    @Test
    public void renamedMemberIsListedUnderTheNewName() throws Exception {
        String name = "m" + System.currentTimeMillis();
        int id = JSONObject.fromObject(addUser(name)).getInt("id");
        int project = ProgramStart.project();
        assertTrue(ProgramStart.call(new ProjectAction(), "addUsers", ProgramStart.admin(project), "userIds", "[{\"id\":" + id + "}]",
                "role", "3", "fun_groups", "[]").contains("\"flag\":true"));
        assertTrue(JSONObject.fromObject(editUser("" + id, "n" + name, "", "1")).getBoolean("flag"));
        String members = ProgramStart.call(new ProjectAction(), "queryUserOfProject", ProgramStart.admin(project), "projectId", "" + project);
        assertTrue(members, members.contains("\"userName\":\"n" + name + "\"") && members.contains("Rn" + name));
    }

    /** Logs in through login.do as the given user (password 111111); returns the refusal. */
    private static String login(String name) throws Exception {
        return login(name, "111111");
    }

    private static String login(String name, String password) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new LoginAction(), "login", null, "username", name, "password", password,
                "language", "zn", "isAutoLogin", "0")).getString("errorInfo");
    }

    @Test
    public void administratorsAreListedAndUsersOfTheSameTenant() throws Exception {
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new UserAccountAction(), "getAlluser", admin(),
                "pageIndex", "1", "pageCount", "10", "type", "0"));
        assertTrue(json.toString(), json.getBoolean("flag"));
        assertTrue(json.toString(), json.getJSONArray("returnInfo").toString().contains("\"userName\":\"admin\""));

        json = JSONObject.fromObject(ProgramStart.call(new UserAcountManageAction(), "getAllTenantId", admin(), "name", "admin"));
        assertTrue(json.toString(), json.getBoolean("flag"));
        assertTrue(json.toString(), json.getJSONArray("list").toString().contains("\"loginId\":\"admin\""));
    }

    private static byte[] sheet(String[] titles, String[]... rows) throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook();
        Sheet sheet = workbook.createSheet("模板");
        Row row = sheet.createRow(0);
        for (int i = 0; i < titles.length; i++) {
            row.createCell(i).setCellValue(titles[i]);
        }
        for (int r = 0; r < rows.length; r++) {
            row = sheet.createRow(r + 1);
            for (int i = 0; i < rows[r].length; i++) {
                row.createCell(i).setCellValue(rows[r][i]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        return out.toByteArray();
    }

    /** An import holding no user forces no id on the next row the program adds: an EPS node takes the next id of its table. */
    @Test
    public void emptyImportForcesNoId() throws Exception {
        JSONObject json = JSONObject.fromObject(ProgramStart.upload(new UserAccountAction(), "importUser", admin(), "users.xls", sheet(TITLES)));
        assertTrue(json.toString(), json.getBoolean("flag"));
        String code = "U" + System.nanoTime();
        int last = count("select max(id) from pm_eps where id > ?", "0");
        ProgramStart.call(new SysEpsAction(), "addEps", ProgramStart.admin(-1), "name", code, "code", code);
        assertTrue(count("select id from pm_eps where code=?", code) > last);
    }

    @Test
    public void downloadedTemplateFilledInImports() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(ProgramStart.CONTEXT, "POST", "/userAccount.do");
        request.addParameter("oper", "outUserModel");
        request.addHeader("User-Agent", "Mozilla/5.0 Firefox/115.0");
        request.getSession().setAttribute("Summary", admin());
        MockHttpServletResponse response = new MockHttpServletResponse();
        UserAccountAction action = new UserAccountAction();
        action.setServlet(new ActionServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            public javax.servlet.ServletContext getServletContext() {
                return ProgramStart.CONTEXT;
            }
        });
        ActionMapping mapping = new ActionMapping();
        mapping.setParameter("oper");
        action.execute(mapping, null, request, response);
        assertEquals("application/x-msdownload", response.getContentType());

        HSSFWorkbook template = new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()));
        Sheet sheet = template.getSheetAt(0);
        for (int i = 0; i < TITLES.length; i++) {
            assertEquals(TITLES[i], sheet.getRow(0).getCell(i).getStringCellValue());
        }
        String stamp = String.valueOf(System.nanoTime());
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            conn.createStatement().executeUpdate("insert into pm_company(id,name,tenant_id) values('c" + stamp + "','Co" + stamp + "','1')");
            conn.createStatement().executeUpdate("insert into pm_resource_department(id,departname,tenant_id) values('d" + stamp
                    + "','Dep" + stamp + "','1')");
        }
        String[] first = { "ta" + stamp, "A " + stamp, "ta" + stamp + "@test.local", "", "", "Co" + stamp, "Dep" + stamp, "RA" + stamp, "10" };
        String[] second = { "tb" + stamp, "B " + stamp, "tb" + stamp + "@test.local", "", "", "Co" + stamp, "Dep" + stamp, "RB" + stamp, "20" };
        for (int r = 0; r < 2; r++) {
            Row row = sheet.createRow(r + 1);
            for (int i = 0; i < TITLES.length; i++) {
                row.createCell(i).setCellValue((r == 0 ? first : second)[i]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        template.write(out);
        JSONObject json = JSONObject.fromObject(ProgramStart.upload(new UserAccountAction(), "importUser", admin(), "users.xls", out.toByteArray()));
        assertTrue(json.toString(), json.getBoolean("flag"));
        // each imported user gets its own resource code: the generated ids are handed back in the order of the rows
        assertEquals(1, count("select count(*) from sys_user su join pm_resource pr on pr.user_id = su.id where su.login_id = ? and pr.code = 'RA"
                + stamp + "'", "ta" + stamp));
        assertEquals(1, count("select count(*) from sys_user su join pm_resource pr on pr.user_id = su.id where su.login_id = ? and pr.code = 'RB"
                + stamp + "'", "tb" + stamp));
        assertEquals(1, count("select count(*) from sys_user su join user_table u on u.id = su.id and u.username = su.login_id where su.login_id = ?", "tb" + stamp));
        assertEquals("licence人数已满", login("ta" + stamp));
    }

    @Test
    public void importWithWrongTitlesIsRefused() throws Exception {
        byte[] xls = sheet(new String[] { "name", "real", "mail", "a", "b", "c", "d", "e", "f" },
                new String[] { "x" + System.currentTimeMillis() });
        JSONObject json = JSONObject.fromObject(ProgramStart.upload(new UserAccountAction(), "importUser", admin(), "users.xls", xls));
        assertFalse(json.getBoolean("flag"));
        assertEquals("title", json.getString("errorInfo"));
    }

    @Test
    public void importWithoutAFileIsAFailure() throws Exception {
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new UserAccountAction(), "importUser", admin()));
        assertFalse(json.toString(), json.getBoolean("flag"));
    }

    @Test
    public void importOfAFileThatIsNoWorkbookIsAFailure() throws Exception {
        JSONObject json = JSONObject.fromObject(ProgramStart.upload(new UserAccountAction(), "importUser", admin(), "users.xls",
                "no workbook".getBytes("UTF-8")));
        assertFalse(json.toString(), json.getBoolean("flag"));
    }

    /** A workbook saved on its first sheet: the users of its second sheet are checked too (a row without company is sent back). */
    @Test
    public void secondSheetIsCheckedToo() throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(sheet(TITLES, new String[] { "s" + System.nanoTime() })));
        Row row = workbook.createSheet("first").createRow(0);
        for (int i = 0; i < TITLES.length; i++) {
            row.createCell(i).setCellValue(TITLES[i]);
        }
        workbook.setSheetOrder("first", 0);
        workbook.setActiveSheet(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        JSONObject json = JSONObject.fromObject(ProgramStart.upload(new UserAccountAction(), "importUser", admin(), "users.xls", out.toByteArray()));
        assertEquals(json.toString(), "data", json.getString("errorInfo"));
    }

    /** The details of a user id that does not exist: none, and the reply says so. */
    @Test
    public void detailsOfAnUnknownUserAreRefused() throws Exception {
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new UserAcountManageAction(), "getUserDtoById", admin(), "id", "0"));
        assertFalse(json.toString(), json.getBoolean("flag"));
    }
}
