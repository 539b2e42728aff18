package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** Companies through CompanyManageAction. */
public class CompanyManageActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new CompanyManageAction(), oper, ProgramStart.admin(-1), params));
    }

    private static String idOf(String name) throws Exception {
        for (Object o : call("getCompanyList").getJSONArray("returnInfo")) {
            JSONObject c = (JSONObject) o;
            if (name.equals(c.getString("name"))) {
                return c.getString("id");
            }
        }
        return null;
    }

    @Test
    public void addRefuseTheSameNameUpdateAndDeleteACompany() throws Exception {
        String name = "company" + System.nanoTime();
        JSONObject json = call("addCompany", "name", name, "linkman", "li", "email", "a@b.c", "phone", "1", "createDate", "");
        assertTrue(json.toString(), json.getBoolean("flag"));
        String id = idOf(name);
        assertTrue(id != null);
        json = call("addCompany", "name", name, "linkman", "li", "email", "a@b.c", "phone", "1", "createDate", "");
        assertFalse(json.getBoolean("flag"));
        assertEquals("名称重复!", json.getString("errorInfo"));

        json = call("updateCompany", "id", id, "name", name + "u", "linkman", "wang", "email", "x@y.z", "phone", "2", "createDate", "");
        assertTrue(json.toString(), json.getBoolean("flag"));
        assertEquals(id, idOf(name + "u"));
        json = call("getCompanyListByPage", "pageIndex", "1", "pageCount", "1000");
        assertTrue(json.getInt("allCount") > 0);
        assertTrue(json.getJSONArray("companyList").toString().contains("wang"));

        assertTrue(call("deleteCompanyById", "id", id).getBoolean("flag"));
        assertEquals(null, idOf(name + "u"));
    }

    @Test
    public void updateRefusesTheNameOfAnother() throws Exception {
        String name = "company" + System.nanoTime();
        call("addCompany", "name", name + "a", "linkman", "", "email", "", "phone", "", "createDate", "");
        call("addCompany", "name", name + "b", "linkman", "", "email", "", "phone", "", "createDate", "");
        String b = idOf(name + "b");
        assertFalse(call("updateCompany", "id", b, "name", name + "a", "linkman", "", "email", "", "phone", "", "createDate", "").getBoolean("flag"));
        call("deleteCompanyById", "id", b);
        call("deleteCompanyById", "id", idOf(name + "a"));
    }
}
