package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import java.io.File;
import java.nio.file.Files;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The schedule of a project is exported as an MS Project (MSPDI) plan template and listed among the templates; the
 * exported file imported again is listed among the templates of no project; a new project made from an imported template
 * holds its tasks.
 */
public class TempletManageActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    @Test
    public void scheduleIsExportedAsTemplate() throws Exception {
        int project = ProgramStart.pmProject();
        ProgramStart.call(new MainAction(), "addTaskOrMilieStone", ProgramStart.admin(project),
                "expectStart", "2026-12-02", "expectFinish", "2026-12-02", "parentType", "1", "ganttType", "4");
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new TempletManageAction(), "transformProToXml", ProgramStart.admin(project),
                "projectId", "" + project));
        assertEquals(1, json.getInt("result"));
        String list = ProgramStart.call(new TempletManageAction(), "getProjectTemplet", ProgramStart.admin(project));
        assertTrue(list, list.contains(project + "_Templet.xml"));
    }

    @Test
    public void exportedTemplateIsImportedAgain() throws Exception {
        int project = ProgramStart.pmProject();
        ProgramStart.call(new MainAction(), "addTaskOrMilieStone", ProgramStart.admin(project),
                "expectStart", "2026-12-02", "expectFinish", "2026-12-02", "parentType", "1", "ganttType", "4");
        ProgramStart.call(new TempletManageAction(), "transformProToXml", ProgramStart.admin(project), "projectId", "" + project);
        JSONArray list = JSONObject.fromObject(ProgramStart.call(new TempletManageAction(), "getProjectTemplet", ProgramStart.admin(project)))
                .getJSONArray("list");
        String file = null;
        for (int i = 0; i < list.size(); i++) {
            if ((project + "_Templet.xml").equals(list.getJSONObject(i).getString("name"))) {
                file = list.getJSONObject(i).getString("fileName");
            }
        }
        byte[] xml = Files.readAllBytes(new File(ProgramStart.WEB_ROOT + "projectXML" + File.separator + "project_" + file).toPath());
        String name = "imported" + System.currentTimeMillis() + ".xml";
        JSONObject json = JSONObject.fromObject(ProgramStart.upload(new TempletManageAction(), "importXml", ProgramStart.admin(project),
                name, xml, "fileName", name));
        assertEquals(1, json.getInt("returnInfo"));
        String imported = ProgramStart.call(new TempletManageAction(), "getNullProjectTemplet", ProgramStart.admin(project));
        assertTrue(imported, imported.contains(name));
    }

    @Test
    public void unreadableProjectFileIsNotListed() throws Exception {
        String name = "broken" + System.nanoTime() + ".mpp";
        JSONObject json = JSONObject.fromObject(ProgramStart.upload(new TempletManageAction(), "importXml", ProgramStart.admin(-1),
                name, "not a project file".getBytes("UTF-8"), "fileName", name));
        assertEquals(-2, json.getInt("returnInfo"));
        String listed = ProgramStart.call(new TempletManageAction(), "getNullProjectTemplet", ProgramStart.admin(-1));
        assertFalse(listed, listed.contains(name));
    }

    @Test
    public void projectIsMadeFromImportedTemplate() throws Exception {
        String name = "design" + System.nanoTime() + ".xml";
        String xml = "<Project xmlns=\"http://schemas.microsoft.com/project\"><Tasks>"
                + "<Task><UID>0</UID><ID>0</ID><Name>plan</Name><OutlineLevel>0</OutlineLevel>"
                + "<Start>2026-12-01T08:00:00</Start><Finish>2026-12-31T17:00:00</Finish></Task>"
                + "<Task><UID>1</UID><ID>1</ID><Name>design</Name><OutlineNumber>1</OutlineNumber><OutlineLevel>1</OutlineLevel>"
                + "<Start>2026-12-02T08:00:00</Start><Finish>2026-12-02T17:00:00</Finish><Duration>PT8H0M0S</Duration></Task></Tasks></Project>";
        ProgramStart.upload(new TempletManageAction(), "importXml", ProgramStart.admin(-1), name, xml.getBytes("UTF-8"), "fileName", name);
        String file = null;
        JSONArray list = JSONObject.fromObject(ProgramStart.call(new TempletManageAction(), "getNullProjectTemplet", ProgramStart.admin(-1)))
                .getJSONArray("returnInfo");
        for (int i = 0; i < list.size(); i++) {
            if (name.equals(list.getJSONObject(i).getString("name"))) {
                file = list.getJSONObject(i).getString("fileName");
            }
        }
        int project = ProgramStart.pmProject("templateIs", "true", "fileName", file);
        JSONArray children = JSONObject.fromObject(ProgramStart.call(new MainAction(), "getProjectPlanGantt", ProgramStart.admin(project)))
                .getJSONArray("children");
        assertEquals(children.toString(), 1, children.size());
        assertEquals("design", children.getJSONObject(0).getString("name"));
        assertEquals("1", children.getJSONObject(0).getString("responsible_user"));
    }
}
