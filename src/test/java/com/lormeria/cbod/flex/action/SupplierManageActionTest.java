package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** Suppliers and their remarks through SupplierManageAction. */
public class SupplierManageActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new SupplierManageAction(), oper, ProgramStart.admin(-1), params));
    }

    @Test
    public void addListUpdateAndDeleteASupplier() throws Exception {
        JSONObject draft = call("addSupplier", "dto", "{}", "type", "0");
        String id = draft.getString("id");
        assertTrue(draft.getString("supName").endsWith(id.substring(id.length() - 4)));
        assertFalse(call("getSupplierList").toString().contains(id));

        JSONObject dto = new JSONObject();
        dto.put("id", id);
        dto.put("supName", "supplier" + System.nanoTime());
        dto.put("supBodyCode", "B1");
        dto.put("supTariff", "T1");
        JSONObject json = call("addSupplier", "dto", dto.toString(), "type", "1");
        assertTrue(json.toString(), json.getBoolean("flag"));
        assertTrue(call("getSupplierList").toString().contains(dto.getString("supName")));

        dto.put("supTariff", "T2");
        json = call("updateSupplier", "dto", dto.toString());
        assertTrue(json.toString(), json.getBoolean("flag"));
        assertTrue(call("getSupplierList").toString().contains("T2"));

        json = call("saveSupplierRemark", "remarksList", "[{\"supplierId\":\"" + id + "\",\"summary\":\"s1\",\"contents\":\"c1\",\"recordDate\":\"2026-12-01\"}]",
                "deleteList", "[]");
        assertTrue(json.toString(), json.getBoolean("flag"));
        assertTrue(call("getSupplierRemarkBySupId", "supplierId", id).toString().contains("c1"));

        assertTrue(call("deleteSupplier", "deleteSupplierDtoList", "[" + dto + "]").getBoolean("flag"));
        assertFalse(call("getSupplierList").toString().contains(id));
    }

    @Test
    public void deletingNothingIsRefused() throws Exception {
        assertEquals(false, call("deleteSupplier", "deleteSupplierDtoList", "[]").getBoolean("flag"));
    }
}
