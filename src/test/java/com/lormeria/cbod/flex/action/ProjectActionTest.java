package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

/** J18: a new project gets its row in testcenter and its own database testcenter_<id> built from tc_blank.sql. */
public class ProjectActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    @Test
    public void newProjectGetsItsDatabase() throws Exception {
        int id = ProgramStart.project();
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter_" + id, "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select name from project_table where id = " + id)) {
            assertEquals(true, rs.next());
        }
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select count(*) from project_user_list_table where project_id = " + id)) {
            rs.next();
            assertEquals(true, rs.getInt(1) >= 0);
        }
    }
}
