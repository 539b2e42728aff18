package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** J32-J37, J39: the requirement tree and what hangs on it, driven through RequirementAction. */
public class RequirementActionTest {

    private static int project;
    private static UserSummary admin;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        project = ProgramStart.project();
        admin = ProgramStart.admin(project);
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        String out = ProgramStart.call(new RequirementAction(), oper, admin, params);
        System.out.println("### " + oper + " -> " + (out.length() > 600 ? out.substring(0, 600) : out));
        return JSONObject.fromObject(out);
    }

    private static JSONObject addReq(String name, int parentId, String tier, int orderId) throws Exception {
        return call("addReqAttribute", "addType", "0", "reqName", name, "reqState", "0", "reqPriority", "1",
                "attribute", "[]", "remark", "", "level", "1", "parentId", String.valueOf(parentId), "orderId",
                String.valueOf(orderId), "tier", tier, "reqCode", "C" + name, "reqTestType", "0", "reqRBT", "100");
    }

    /** J32: a tree is built, listed, renamed, locked, moved and deleted. */
    @Test
    public void requirementTree() throws Exception {
        String n = "r" + System.currentTimeMillis();
        JSONObject root = addReq(n, 0, "", 0);
        assertEquals(true, root.get("flag"));
        int rootId = root.getInt("reqId");
        JSONObject a = addReq(n + "a", rootId, root.getString("tier"), 0);
        JSONObject b = addReq(n + "b", rootId, root.getString("tier"), 0);
        JSONArray children = call("load", "id", String.valueOf(rootId), "queryStr", "").getJSONArray("returnInfo");
        assertEquals(2, children.size());
        call("reqMoveUp", "id", b.getString("reqId"));
        call("load", "id", String.valueOf(rootId), "queryStr", "");
        call("reqMoveRight", "id", a.getString("reqId"));
        call("load", "id", String.valueOf(rootId), "queryStr", "");
        call("reqMoveLeft", "id", a.getString("reqId"));
        call("load", "id", String.valueOf(rootId), "queryStr", "");
        call("upLock", "reqLockObj", "{\"RQID\":" + rootId + ",\"rqLockType\":1}");
        call("checkLock", "reqLockObj", "{\"RQID\":" + rootId + "}");
        call("saveReqInfo", "reqname", n + "x", "covProirity", "", "covType", "", "covDesc", "d", "covcover", "", "covTheme", "t", "covReqRBT", "100", "oldCovReqName", n, "reqId", String.valueOf(rootId));
        call("loadhistortyInfo", "reqId", String.valueOf(rootId), "update_date", "");
        call("addReqFilter", "id", "0", "filterName", n, "detail", "[{\"moduleType\":1,\"column\":\"name\",\"showType\":1,\"filterType\":\"like\",\"value\":\"" + n + "\"}]");
        call("loadReqFilter");
        call("deleteReq", "reqId", String.valueOf(rootId), "tier", root.getString("tier"));
        call("load", "id", "0", "queryStr", "");
    }
}
