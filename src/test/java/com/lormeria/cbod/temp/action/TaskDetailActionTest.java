package com.lormeria.cbod.temp.action;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.flex.action.MainAction;
import com.lormeria.cbod.temp.bean.TaskDetailDto;

import net.sf.json.JSONObject;

/** BlazeDS destination TaskDetailAction: a task of the published schedule is listed for the project of the caller's session. */
public class TaskDetailActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    @Test
    public void publishedTaskIsListed() throws Exception {
        int project = ProgramStart.pmProject();
        String uid = JSONObject.fromObject(ProgramStart.call(new MainAction(), "addTaskOrMilieStone", ProgramStart.admin(project),
                "expectStart", "2026-12-02", "expectFinish", "2026-12-02", "parentType", "1", "ganttType", "4"))
                .getJSONObject("returnInfo").getString("uID");
        ProgramStart.call(new MainAction(), "publishProjectPlan", ProgramStart.admin(project));
        ProgramStart.flexSession(ProgramStart.admin(project));
        List<TaskDetailDto> tasks = new TaskDetailAction().listTaskDetailByProjectId();
        assertEquals(1, tasks.size());
        assertEquals(uid, tasks.get(0).getId());
        assertEquals(8, new TaskDetailAction().getTaskDurationSumByStatus().size());
    }
}
