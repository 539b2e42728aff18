/*
 * Tests a project's custom bug fields through CustomizeFieldsAction, called by an admin of the
 * shared test project. One test adds a field, reads it back from getAllFields, updates it and
 * deletes it. The other adds a field with visibleType 0 and checks that getFields for the project
 * includes it.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** J15: custom bug fields of a project through CustomizeFieldsAction. */
public class CustomizeFieldsActionTest {

    /**
     * The shared test project, read once before the tests and used both for the admin summary and
     * as the projectId parameter.
     */
    private static int project;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        project = ProgramStart.project();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new CustomizeFieldsAction(), oper, ProgramStart.admin(project), params));
    }

    /**
     * Returns the first field of getAllFields with that exact name, or null when there is none.
     */
    private static JSONObject field(String name) throws Exception {
        for (Object o : call("getAllFields").getJSONArray("jsonArr")) {
            JSONObject f = (JSONObject) o;
            if (name.equals(f.getString("name"))) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void addUpdateAndDeleteAField() throws Exception {
        String name = "field" + System.nanoTime();
        // addFields answers info "success" and the new field's id.
        JSONObject json = call("addFields", "name", name, "type", "0", "minLength", "0", "maxLength", "20", "expression", "",
                "defaultValue", "x", "visibleType", "1", "role", "0", "required", "1");
        assertEquals(json.toString(), "success", json.getString("info"));
        int id = json.getInt("id");
        JSONObject f = field(name);
        assertEquals(id, f.getInt("id"));
        // The maxLength parameter comes back as length_max.
        assertEquals(20, f.getInt("length_max"));

        // upFields renames the field, so from here on it is looked up under name + "u"; fieldsObj
        // is given as an empty JSON object.
        json = call("upFields", "id", String.valueOf(id), "name", name + "u", "type", "0", "minLength", "1", "maxLength", "30",
                "expression", "", "defaultValue", "y", "visibleType", "1", "role", "0", "fieldsObj", "{}");
        assertEquals("success", json.getString("info"));
        f = field(name + "u");
        assertEquals(30, f.getInt("length_max"));
        // The new default value is read back as default_value.
        assertEquals("y", f.getString("default_value"));

        // delFields takes a JSON object whose ids array lists the fields to delete; after that the
        // field is no longer listed.
        assertEquals("success", call("delFields", "fieldsObj", "{\"ids\":[" + id + "]}").getString("info"));
        assertTrue(field(name + "u") == null);
    }

    @Test
    public void fieldsShownToAllAreGivenForTheProject() throws Exception {
        String name = "shown" + System.nanoTime();
        // Unlike the first test, this uses visibleType 0 and required 0.
        JSONObject json = call("addFields", "name", name, "type", "0", "minLength", "0", "maxLength", "20", "expression", "",
                "defaultValue", "", "visibleType", "0", "role", "0", "required", "0");
        assertEquals(json.toString(), "success", json.getString("info"));
        int id = json.getInt("id");
        json = call("getFields", "projectId", String.valueOf(project));
        assertTrue(json.toString(), json.getJSONArray("jsonArr").toString().contains(name));
        // The field is deleted again so it does not stay in the project.
        call("delFields", "fieldsObj", "{\"ids\":[" + id + "]}");
    }
}
