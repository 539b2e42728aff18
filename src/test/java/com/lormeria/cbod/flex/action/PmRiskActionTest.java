package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * A risk is recorded and listed, a second risk of the same title is refused; recorded risks are listed and valued, take a
 * resource and show its price; published tasks are offered for risks; a problem is recorded and listed.
 */
public class PmRiskActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new PmRiskAction(), oper, ProgramStart.admin(ProgramStart.project()), params));
    }

    private static JSONObject addRisk(String title) throws Exception {
        return call("addRisk", "title", title, "detail", "d", "influence", "i", "precautions", "p", "level", "1", "state", "1",
                "probability", "0.5", "riskValue", "1", "change", "0", "stage", "s", "handler", "1", "handleDate", "2026-12-01",
                "problemState", "1", "problemLevel", "1", "problemTitle", "", "problemDetail", "", "problemPrecautions", "", "task_id", "");
    }

    @Test
    public void riskIsRecordedOnce() throws Exception {
        String title = "risk" + System.currentTimeMillis();
        JSONObject first = addRisk(title);
        assertEquals(first.toString(), true, first.get("flag"));
        assertTrue(call("queryPmRiskByProjectId").getJSONArray("result").toString().contains(title));
        JSONObject second = addRisk(title);
        assertEquals(false, second.get("flag"));
        assertEquals("风险标题重复!", second.get("errorInfo"));
    }

    /** The risk of the project's list whose {@code field} is {@code value}, or null. */
    private static JSONObject listed(String field, String value) throws Exception {
        for (Object o : call("queryAllPmRiskDto", "wbs_id", "").getJSONObject("returnInfo").getJSONArray("riskArray")) {
            if (value.equals(((JSONObject) o).getString(field))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void recordedRisksAreListedAndTakeResources() throws Exception {
        String title = "risk" + System.nanoTime();
        addRisk(title);
        addRisk(title + "b");
        String id = listed("name", title).getString("id");
        assertTrue(listed("name", title + "b") != null);
        JSONObject dto = JSONObject.fromObject("{\"is_active\":\"1\",\"resource_type\":\"MATERIAL\",\"effective_date\":\"2026-12-01\"}");
        dto.put("code", title);
        dto.put("name", title);
        dto.put("price_unit", "12.5");
        ProgramStart.call(new ResourceAction(), "addPmResource", ProgramStart.admin(-1), "dto", dto.toString());
        String resource = JSONObject.fromObject(ProgramStart.call(new ResourceAction(), "queryAllPmResource", ProgramStart.admin(-1),
                "pageIndex", "1", "pageCount", "10", "name", title)).getJSONArray("result").getJSONObject(0).getString("id");
        // four units of 12.50 at 50 %, and other fees of 10 at 50 %
        assertEquals(true, call("addOrDeleteResource", "id", id, "description", "d", "effect_hours", "2", "effect_other_fee", "10",
                "probability", "50", "deleteResourceArray", "[]", "resourceArray",
                "[{\"id\":\"" + resource + "\",\"riskUseNum\":\"4\",\"price_unit\":\"12.5\",\"riskResId\":\"\"}]").get("returnInfo"));
        JSONArray priced = call("queryResourcePriceByRisk", "id", id).getJSONArray("returnInfo");
        assertEquals(priced.toString(), title, priced.getJSONObject(0).getString("name"));
        assertEquals("25.00", call("queryOnePmRisk", "id", id, "wbs_id", "", "effect_hours", "2", "effect_other_fee", "10",
                "probability", "50").getJSONObject("returnInfo").getString("impactMaterialPrice"));
        assertEquals("30.00", listed("id", id).getString("riskValue"));
        // the detail's other-fee row values the other fees (10 at 50 %), not the material
        JSONObject row = listed("id", id);
        JSONArray detail = call("queryPmRiskById", "id", id, "effect_probability", row.getString("effect_probability"),
                "effect_other_fee", row.getString("effect_other_fee")).getJSONArray("returnInfo");
        assertEquals("5.00", detail.getJSONObject(3).getString("impactPersonPrice"));
        String total = call("queryPmRishByProject").getJSONObject("returnInfo").getString("countPrice");
        assertTrue(total, new BigDecimal(total).compareTo(new BigDecimal(30)) >= 0);
    }

    @Test
    public void publishedLevelIsOfferedForRisks() throws Exception {
        int project = ProgramStart.pmProject();
        String task = JSONObject.fromObject(ProgramStart.call(new MainAction(), "addTaskOrMilieStone", ProgramStart.admin(project),
                "expectStart", "2026-12-02", "expectFinish", "2026-12-02", "parentType", "1", "ganttType", "4"))
                .getJSONObject("returnInfo").getString("uID");
        // a task with a child (task_type 0, a level of the plan) is offered
        ProgramStart.call(new MainAction(), "addTaskOrMilieStone", ProgramStart.admin(project), "expectStart", "2026-12-02",
                "expectFinish", "2026-12-02", "parentType", "1", "ganttType", "4", "parentId", task);
        ProgramStart.call(new MainAction(), "publishProjectPlan", ProgramStart.admin(project));
        String offered = call("queryPmTaskDto").getJSONArray("returnInfo").toString();
        assertTrue(offered, offered.contains(task));
    }

    @Test
    public void problemIsRecorded() throws Exception {
        String title = "problem" + System.currentTimeMillis();
        JSONObject added = call("addProblem", "title", title, "detail", "d", "precautions", "p", "level", "1", "state", "1",
                "handler", "1", "handleDate", "2026-12-01", "taskIds", "", "isProcess", "0");
        assertEquals(added.toString(), true, added.get("returnInfo"));
        assertTrue(call("queryPmProblemByProjectId").getJSONArray("result").toString().contains(title));
    }
}
