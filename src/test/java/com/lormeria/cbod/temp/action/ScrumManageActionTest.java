package com.lormeria.cbod.temp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.temp.bean.ScrumVersionDto;

/** J28 (BlazeDS destination ScrumManageAction): a new version of the caller's project shows in its version tree. */
public class ScrumManageActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    @Test
    public void newVersionIsInTheTree() throws Exception {
        int project = ProgramStart.project();
        ProgramStart.flexSession(ProgramStart.admin(project));
        ScrumVersionDto version = new ScrumVersionDto();
        version.setName("v" + System.currentTimeMillis());
        version.setProjectId("" + project);
        ScrumVersionDto added = new ScrumManageAction().newVersion(version);
        assertEquals("" + project, added.getProjectId());
        StringBuilder names = new StringBuilder();
        for (ScrumVersionDto v : new ScrumManageAction().getVersionTreeByProjectId()) {
            names.append(v.getName()).append(' ');
        }
        assertTrue(names.toString(), names.toString().contains(version.getName()));
    }
}
