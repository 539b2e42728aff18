package com.lormeria.cbod.flex.action;

import org.junit.Test;

import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;

public class G4ScratchTest {
    @Test
    public void t() throws Exception {
        ProgramStart.start();
        int p = ProgramStart.project();
        String out = ProgramStart.call(new RequirementAction(), "addReqAttribute", ProgramStart.admin(p), "addType", "0", "reqName", "zz" + System.nanoTime(), "reqState", "0", "reqPriority", "1",
                "attribute", "[]", "remark", "", "level", "1", "parentId", "0", "orderId", "0",
                "tier", "", "reqCode", "Czz" + System.nanoTime(), "reqTestType", "0");
        int id = net.sf.json.JSONObject.fromObject(out).getInt("reqId");
        System.out.println("LIST " + FlexDAOFactory.getInstance().getTcRequirementDAO().getReqList(id, p, "zn"));
    }
}
