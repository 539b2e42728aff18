package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

/**
 * Data pools, the external database connections they draw on (the same MariaDB serves as the outside JDBC
 * source), data read from and written to such a connection, and binding a parameter to a pool column.
 */
public class TcDataPortActionTest {

    static final String URL = "jdbc:mysql://127.0.0.1:3307/test";
    static UserSummary admin;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        admin = ProgramStart.admin(ProgramStart.project());
    }

    static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new TcDataPortAction(), oper, admin, params));
    }

    static JSONObject conn(String name, String type, String password) throws Exception {
        return call("configDBConn", "userName", "root", "password", password, "url", URL, "driver",
                "com.mysql.jdbc.Driver", "connName", name, "type", type);
    }

    @Test
    public void connectionIsSavedAndServesData() throws Exception {
        String name = "c" + System.nanoTime();
        JSONObject saved = conn(name, "1", "");
        assertEquals(saved.toString(), "success", saved.getString("info"));
        String id = saved.getString("id");
        JSONArray conns = call("loadDBConnInfo").getJSONArray("jsonArr");
        boolean listed = false;
        for (int i = 0; i < conns.size(); i++) {
            listed |= name.equals(conns.getJSONObject(i).getString("conn_name"));
        }
        assertTrue(conns.toString(), listed);

        String table = "test.g5_" + System.nanoTime();
        assertEquals("success", call("createDataIntoDB", "dbConn", id, "sql",
                "create table " + table + " (a varchar(10), b int)").getString("info"));
        assertEquals("success", call("createDataIntoDB", "dbConn", id, "sql",
                "insert into " + table + " values ('x',1),('y',2)").getString("info"));
        JSONObject data = call("getDataFromDataBase", "dbConn", id, "sql", "select a,b from " + table + " order by b",
                "headers", "a,b");
        assertTrue(data.toString(), data.getBoolean("flag"));
        JSONArray rows = data.getJSONArray("jsonArr");
        assertEquals(rows.toString(), 2, rows.size());
        assertEquals("x", rows.getJSONArray(0).getString(0));
        assertEquals("2", rows.getJSONArray(1).getString(1));
        call("createDataIntoDB", "dbConn", id, "sql", "drop table " + table);
    }

    @Test
    public void connectionTestAndNameCheck() throws Exception {
        String name = "t" + System.nanoTime();
        assertEquals("testSuccess", conn(name, "2", "").getString("info"));
        assertEquals("testFail", conn(name, "2", "wrong").getString("info"));
        assertEquals("success", conn(name, "1", "").getString("info"));
        assertEquals("isExist", conn(name, "1", "").getString("info"));
    }

    @Test
    public void poolIsListedAndParameterBindsToItsColumn() throws Exception {
        String name = "p" + System.nanoTime();
        JSONObject pool = call("addDataPort", "useType", "1", "dpName", name, "dpReMark", "r");
        assertTrue(pool.toString(), pool.getBoolean("flag"));
        assertEquals(false, call("addDataPort", "useType", "1", "dpName", name, "dpReMark", "r").getBoolean("flag"));
        JSONArray pools = call("loadDataPort", "name", name).getJSONArray("returnInfo");
        assertEquals(pools.toString(), 1, pools.size());
        assertEquals(pool.getInt("pkId"), pools.getJSONObject(0).getInt("id"));

        String dpId = pool.getString("pkId");
        String[] bind = {"type", "1", "fkId", "7", "checkType", "0", "dpId", dpId, "colName", "user",
                "groupName", "g", "name", "scene", "paramName", "userName", "desc", "d"};
        JSONObject bound = call("paramsBindingCols", bind);
        assertTrue(bound.toString(), bound.getBoolean("flag"));
        assertEquals("param_exist", call("paramsBindingCols", bind).getString("errorInfo"));
        JSONArray bindings = call("loadBindingData", "dpId", dpId).getJSONArray("returnInfo");
        assertEquals(bindings.toString(), 1, bindings.size());
        assertTrue(bindings.toString(), bindings.getJSONObject(0).toString().contains("userName"));
    }

    /** A pool renamed to the name of another pool is refused and keeps its name. */
    @Test
    public void poolIsNotRenamedToAnotherPoolsName() throws Exception {
        String a = "a" + System.nanoTime();
        String b = "b" + System.nanoTime();
        call("addDataPort", "useType", "1", "dpName", a, "dpReMark", "r");
        String dpId = call("addDataPort", "useType", "1", "dpName", b, "dpReMark", "r").getString("pkId");
        JSONObject renamed = call("updateDataPort", "dpId", dpId, "dpName", a, "dpReMark", "r", "useType", "1");
        assertEquals(renamed.toString(), false, renamed.getBoolean("flag"));
        assertEquals(1, call("loadDataPort", "name", b).getJSONArray("returnInfo").size());
    }

    /** A pool with two rows: its values and rows answer, a used row is shown as used and its state is reset, a column's data
     * and then the rows are deleted by condition, and the bindings on the pool's columns go with them. */
    @Test
    public void poolRowsAreReadAndChanged() throws Exception {
        String n = "r" + System.nanoTime();
        String dpId = call("addDataPort", "useType", "1", "dpName", n, "dpReMark", "r").getString("pkId");
        String a = call("addColumnFromSeq", "columnName", n + "a", "dpId", dpId).getString("columnSeq");
        String b = call("addColumnFromSeq", "columnName", n + "b", "dpId", dpId).getString("columnSeq");
        assertTrue(call("addColumnsValue", "dpId", dpId, "mark", "0", "colValue", "[[{seq:" + a + ",value:'x1'},{seq:" + b
                + ",value:'y1'}],[{seq:" + a + ",value:'x2'},{seq:" + b + ",value:'y2'}]]").getBoolean("flag"));
        JSONArray values = call("loadColumnsValue", "dpId", dpId).getJSONArray("value");
        assertEquals(values.toString(), 2, values.size());
        JSONArray cells = call("loadDataByDp", "dpId", dpId).getJSONArray("jsonArr");
        assertEquals(cells.toString(), 4, cells.size());
        assertTrue(cells.toString(), cells.toString().contains("{\"datas\":\"y2\",\"headername\":\"" + n + "b\",\"state\":\"0\""));

        String row = values.getJSONObject(0).getString("pkId");
        assertTrue(call("useHandData", "pkId", "[{\"id\":" + row + "}]", "runCaseId", n).getBoolean("flag"));
        assertEquals(1, call("loadColumnAndValues", "dpId", dpId, "isUsed", "0").getJSONArray("value").size());
        JSONArray all = call("loadColumnAndValues", "dpId", dpId, "isUsed", "2").getJSONArray("value");
        for (int i = 0; i < all.size(); i++) {
            assertEquals(all.toString(), row.equals(all.getJSONObject(i).getString("pkId")) ? "Used" : "Notuse",
                    all.getJSONObject(i).getString("isUsed"));
        }
        assertEquals("success", call("updateDataState", "row", row).getString("info"));
        assertEquals(2, call("loadColumnAndValues", "dpId", dpId, "isUsed", "0").getJSONArray("value").size());

        assertTrue(call("paramsBindingCols", "type", "1", "fkId", "7", "checkType", "0", "dpId", dpId, "colName", n + "b",
                "groupName", "g", "name", "scene", "paramName", n, "desc", "d").getBoolean("flag"));
        assertEquals("success", call("delDataByCondition", "names", n + "b", "state", "", "dpId", dpId).getString("info"));
        assertEquals(2, call("loadDataByDp", "dpId", dpId).getJSONArray("jsonArr").size());
        assertEquals(0, call("loadBindingData", "dpId", dpId).getJSONArray("returnInfo").size());
        assertEquals("success", call("delDataByCondition", "names", "", "state", "0", "dpId", dpId).getString("info"));
        assertEquals(0, call("loadDataByDp", "dpId", dpId).getJSONArray("jsonArr").size());
    }
}
