package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** A contract document of a project is listed with its name split at the extension, renamed and deleted. */
public class ContractActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new ContractAction(), oper, ProgramStart.admin(ProgramStart.project()), params));
    }

    private static JSONObject find(String name) throws Exception {
        JSONArray list = call("getContractsByProjectId", "projectId", "" + ProgramStart.project()).getJSONArray("list");
        for (int i = 0; i < list.size(); i++) {
            if (name.equals(list.getJSONObject(i).getString("name"))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void contractLifecycle() throws Exception {
        String name = "contract" + System.currentTimeMillis() + ".v1.doc";
        assertEquals(1, call("addContract", "name", name, "status", "1", "url", "contract/" + name, "number", "7",
                "projectId", "" + ProgramStart.project()).getInt("result"));
        JSONObject contract = find(name);
        assertEquals(name.substring(0, name.length() - 4), contract.getString("firstName"));
        assertEquals(".doc", contract.getString("lastName"));
        String renamed = "renamed" + System.currentTimeMillis() + ".doc";
        call("editContract", "Id", contract.getString("id"), "name", renamed, "status", "2");
        assertEquals("2", find(renamed).getString("status"));
        call("deleteContract", "Id", contract.getString("id"));
        assertEquals(null, find(renamed));
    }

    /** A contract whose name has no extension is listed with the whole name as its first name. */
    @Test
    public void contractWithoutExtensionIsListed() throws Exception {
        String name = "contract" + System.currentTimeMillis();
        assertEquals(1, call("addContract", "name", name, "status", "1", "url", "contract/" + name, "number", "7",
                "projectId", "" + ProgramStart.project()).getInt("result"));
        JSONObject contract = find(name);
        assertEquals(name, contract.getString("firstName"));
        assertEquals("", contract.getString("lastName"));
        call("deleteContract", "Id", contract.getString("id"));
    }
}
