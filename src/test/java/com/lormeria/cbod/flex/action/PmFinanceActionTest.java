package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.PmTaskOtherFeeDto;
import com.lormeria.cbod.temp.bean.PmExpenseAccountDto;

/**
 * A finance year of a project is added with its twelve months and summed under the project total. Two expense accounts,
 * a child under a parent, are made through the BlazeDS destination and found by name; two fees on them, on a project under an
 * EPS made by sysEps.do addEps, total their amounts and show in the budget of all projects, rolled up to the EPS; through the
 * BlazeDS destination PmProjectCostAction a task's other fee is saved and read, and the cost tree lists the EPS, its project and
 * the task, and a project with no EPS above it lists its task; a task with no resource has numbers 0; a risk recorded for a project is valued among the project's risks.
 */
public class PmFinanceActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    @Test
    public void yearWithMonthsIsSummed() throws Exception {
        String project = "p" + System.currentTimeMillis();
        PmFinanceAction action = new PmFinanceAction();
        JSONObject added = JSONObject.fromObject(ProgramStart.call(action, "addAnnualFinance", ProgramStart.admin(-1),
                "annName", "2026", "projectId", project, "budValue", "0", "actValue", "0"));
        assertEquals(true, added.get("flag"));
        JSONObject json = JSONObject.fromObject(ProgramStart.call(action, "getAnnualFinanceByProjectId", ProgramStart.admin(-1), "proId", project));
        assertEquals(json.toString(), true, json.get("flag"));
        JSONObject all = json.getJSONObject("allRoot");
        assertEquals(1, all.getJSONArray("children").size());
        assertEquals("2026", all.getJSONArray("children").getJSONObject(0).getString("annName"));
        assertEquals(12, all.getJSONArray("children").getJSONObject(0).getJSONArray("children").size());
        assertEquals(0, all.getDouble("annBalance"), 0.001);
    }

    @Test
    public void feesOnExpenseAccountsAreTotalled() throws Exception {
        String name = "acc" + System.nanoTime();
        PmFinanceAction action = new PmFinanceAction();
        PmExpenseAccountDto parent = new PmExpenseAccountDto();
        parent.setCode("A1");
        parent.setName(name);
        assertEquals(true, action.addExpenseAccount(parent));
        String parentId = JSONObject.fromObject(ProgramStart.call(action, "queryExpense", ProgramStart.admin(-1), "name", name))
                .getJSONArray("list").getJSONObject(0).getString("id");
        PmExpenseAccountDto child = new PmExpenseAccountDto();
        child.setCode("A2");
        child.setName(name + "child");
        child.setParent_id(parentId);
        assertEquals(true, action.addExpenseAccount(child));
        JSONArray found = JSONObject.fromObject(ProgramStart.call(action, "queryExpense", ProgramStart.admin(-1), "name", name + "child"))
                .getJSONArray("list");
        assertEquals(found.toString(), 1, found.size());
        String childId = found.getJSONObject(0).getString("id");
        assertEquals(true, JSONObject.fromObject(ProgramStart.call(action, "queryExpense", ProgramStart.admin(-1), "name", "")).get("flag"));

        String category = "fee" + System.nanoTime();
        ProgramStart.call(new PmCategoryAction(), "insertPmCategory", ProgramStart.admin(-1), "code", "F1", "name", category, "categoryName", "其他费用类别");
        String type = JSONObject.fromObject(ProgramStart.call(new PmCategoryAction(), "queryCategory", ProgramStart.admin(-1), "name", category))
                .getJSONArray("list").getJSONObject(0).getString("id");
        String eps = "E" + System.nanoTime();
        ProgramStart.call(new SysEpsAction(), "addEps", ProgramStart.admin(-1), "name", eps, "code", eps);
        String epsId = null;
        for (Object node : JSONObject.fromObject(ProgramStart.call(new SysEpsAction(), "getEpsList", ProgramStart.admin(-1))).getJSONArray("returnInfo")) {
            epsId = eps.equals(((JSONObject) node).getString("code")) ? ((JSONObject) node).getString("id") : epsId;
        }
        ProgramStart.call(new ProjectManageAction(), "addUserForProject", ProgramStart.admin(-1), "projectId", epsId,
                "resourceStr", "[{user_id:'1',userName:'admin'}]", "roleStr", "[{id:'5',name:'member'}]");
        int project = ProgramStart.pmProject("parentId", epsId);
        JSONArray fees = new JSONArray();
        for (String[] fee : new String[][] {{childId, "2", "10", "1"}, {parentId, "3", "5", "0"}}) {
            JSONObject f = new JSONObject();
            f.put("id", "");
            f.put("eps_id", "" + project);
            f.put("description", "");
            f.put("budget_num", fee[1]);
            f.put("price", fee[2]);
            f.put("budget_expense", "" + Integer.parseInt(fee[1]) * Integer.parseInt(fee[2]));
            f.put("actual_num", fee[3]);
            f.put("actual_expense", "0");
            f.put("expense_account_id", fee[0]);
            f.put("expense_type", type);
            fees.add(f);
        }
        assertEquals(true, JSONObject.fromObject(ProgramStart.call(new PmProjectCostAction(), "addEpsFeeOrDelete", ProgramStart.admin(project),
                "feeArray", fees.toString(), "deleteFeeArray", "[]")).get("flag"));
        JSONObject cost = JSONObject.fromObject(ProgramStart.call(new PmProjectCostAction(), "queryEpsFee", ProgramStart.admin(project),
                "eps_id", "" + project)).getJSONObject("obj");
        assertEquals("35.00", cost.getString("otherPrice"));
        assertEquals(2, cost.getJSONArray("children").size());
        JSONObject all = JSONObject.fromObject(ProgramStart.call(new AdjustmentBudgetAction(), "queryAllProjectMoney", ProgramStart.admin(project),
                "userId", "1"));
        assertEquals(true, all.get("flag"));
        JSONObject epsNode = null;
        for (Object node : all.getJSONArray("list")) {
            epsNode = epsId.equals(((JSONObject) node).getString("id")) ? (JSONObject) node : epsNode;
        }
        assertEquals(all.toString(), "" + project, epsNode.getJSONArray("children").getJSONObject(0).getString("id"));
        for (JSONObject node : new JSONObject[] {epsNode, epsNode.getJSONArray("children").getJSONObject(0)}) {
            assertEquals(node.toString(), 35, node.getDouble("otherBudgetFee"), 0.001);
            assertEquals(node.toString(), 10, node.getDouble("otherRealityFee"), 0.001);
        }

        String task = JSONObject.fromObject(ProgramStart.call(new MainAction(), "addTaskOrMilieStone", ProgramStart.admin(project),
                "expectStart", "2026-12-02", "expectFinish", "2026-12-02", "parentType", "1", "ganttType", "4"))
                .getJSONObject("returnInfo").getString("uID");
        ProgramStart.call(new MainAction(), "publishProjectPlan", ProgramStart.admin(project));
        int top = ProgramStart.pmProject(); // a project with no EPS above it lists its task as well
        String topTask = JSONObject.fromObject(ProgramStart.call(new MainAction(), "addTaskOrMilieStone", ProgramStart.admin(top),
                "expectStart", "2026-12-02", "expectFinish", "2026-12-02", "parentType", "1", "ganttType", "4"))
                .getJSONObject("returnInfo").getString("uID");
        ProgramStart.call(new MainAction(), "publishProjectPlan", ProgramStart.admin(top));
        ProgramStart.flexSession(ProgramStart.admin(project));
        PmProjectCostAction flex = new PmProjectCostAction();
        PmTaskOtherFeeDto taskFee = new PmTaskOtherFeeDto();
        taskFee.setTaskId(task);
        taskFee.setExpenseAccountId(childId);
        taskFee.setExpenseType(type);
        taskFee.setPrice(new BigDecimal(7));
        taskFee.setBudgetNum(new BigDecimal(2));
        assertEquals(true, flex.updateTask(taskFee, Arrays.asList(taskFee), new ArrayList<PmTaskOtherFeeDto>()));
        List<PmTaskOtherFeeDto> read = flex.queryFee(taskFee);
        assertEquals(1, read.size());
        assertEquals(0, new BigDecimal(7).compareTo(read.get(0).getPrice()));
        EpsForPortDto epsTree = null;
        EpsForPortDto topTree = null;
        for (EpsForPortDto node : flex.queryAllEps(null)) {
            epsTree = epsId.equals(node.getId()) ? node : epsTree;
            topTree = ("" + top).equals(node.getId()) ? node : topTree;
        }
        assertEquals(topTask, topTree.getChildren().get(0).getId());
        assertEquals(1, epsTree.getChildren().size());
        assertEquals("" + project, epsTree.getChildren().get(0).getId());
        assertEquals(task, epsTree.getChildren().get(0).getChildren().get(0).getId());
        EpsForPortDto taskNode = new EpsForPortDto();
        taskNode.setId(task);
        EpsForPortDto person = flex.queryTask(taskNode).get(0); // the task has no resource: its numbers are 0
        assertEquals(0, person.getOriginalDuration().signum());
        assertEquals(0, person.getActualDuration().signum());
    }

    @Test
    public void recordedRiskIsValued() throws Exception {
        int project = ProgramStart.pmProject();
        String title = "risk" + System.nanoTime();
        ProgramStart.call(new PmRiskAction(), "addRisk", ProgramStart.admin(project), "title", title, "detail", "d", "influence", "i",
                "precautions", "p", "level", "1", "state", "1", "probability", "50", "riskValue", "200", "change", "0", "stage", "s",
                "handler", "1", "handleDate", "2026-12-01", "problemState", "1", "problemLevel", "1", "problemTitle", "", "problemDetail", "",
                "problemPrecautions", "", "task_id", "");
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new PmProjectCostAction(), "queryRiskByEpsId", ProgramStart.admin(project),
                "id", "" + project));
        JSONArray risks = json.getJSONArray("list");
        assertEquals(json.toString(), 1, risks.size());
        assertEquals(title, risks.getJSONObject(0).getString("name"));
        assertEquals("100.00", risks.getJSONObject(0).getString("riskValue"));
    }
}
