/*
 * Builds a device compatibility report for one device and checks where that device's fields land
 * in the workbook. The test inserts a device row straight into the database and asks
 * EXTExecutorAction's compatibilityAndrMa operation to build the report for that device. It then
 * opens the produced file with POI and reads fixed cells. The device id and report name carry the
 * current time, so repeated runs do not clash. The finally block removes both the file and the row
 * whatever the assertions did, and ProgramStart.start() must run before any ProgramStart.call.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import net.sf.json.JSONObject;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

/**
 * Device compatibility report (EXTExecutorAction compatibilityAndrMa): fills a copy of the shipped file/compatibilityTest/compatibilitySamples.xlsx with the chosen
 * devices (sheet 6 from row 3) and their brand, OS and camera counts (sheet 5).
 */
public class EXTExecutorCompatibilityReportTest {

    /**
     * The database the fixture device is written into directly, bypassing the application.
     */
    private static final String URL = "jdbc:mysql://127.0.0.1:3307/testcenter?useUnicode=true&characterEncoding=utf8";

    @Test
    public void compatibilityReportListsTheChosenDevice() throws Exception {
        ProgramStart.start();
        String deviceId = "G11dev" + System.currentTimeMillis();
        String name = "G11compat" + System.currentTimeMillis();
        // The action writes the workbook under the web root's file/compatibilityTest folder, named
        // after compatibilityName, so the test builds the same path to read the file and later
        // delete it.
        File report = new File(ProgramStart.WEB_ROOT + "file/compatibilityTest/" + name + ".xlsx");
        try (Connection conn = DriverManager.getConnection(URL, "root", "")) {
            PreparedStatement ps = conn.prepareStatement("insert into mr_device (device_id, manufacturer, model, os_version,"
                    + " camerapreview, is_using) values (?, 'G11maker', 'G11model', '13', '12MP', '0')");
            ps.setString(1, deviceId);
            ps.executeUpdate();
            try {
                // deviceIds is a JSON array of objects keyed deviceId, here with a single element.
                String out = ProgramStart.call(new EXTExecutorAction(), "compatibilityAndrMa", ProgramStart.admin(-1),
                        "deviceIds", "[{\"deviceId\":\"" + deviceId + "\"}]", "compatibilityName", name);
                assertTrue(out, JSONObject.fromObject(out).getBoolean("flag"));
                try (FileInputStream in = new FileInputStream(report)) {
                    XSSFWorkbook book = new XSSFWorkbook(in);
                    // POI indexes are zero-based, so getSheetAt(5).getRow(2) is the sixth sheet's
                    // third row, where the first chosen device is written: maker in column 2,
                    // model in column 3.
                    assertEquals("G11maker", book.getSheetAt(5).getRow(2).getCell(2).getStringCellValue());
                    assertEquals("G11model", book.getSheetAt(5).getRow(2).getCell(3).getStringCellValue());
                    // The fifth sheet holds the brand, OS and camera figures, and only column 7 is
                    // read: row 3 for the maker, row 23 for the OS version and row 39 for the
                    // camera value.
                    assertEquals("G11maker", book.getSheetAt(4).getRow(3).getCell(7).getStringCellValue());
                    assertEquals("13", book.getSheetAt(4).getRow(23).getCell(7).getStringCellValue());
                    assertEquals("12MP", book.getSheetAt(4).getRow(39).getCell(7).getStringCellValue());
                }
            } finally {
                // delete() reports failure through its return value rather than by throwing, so a
                // report that was never written does not hide the original assertion error.
                report.delete();
                ps = conn.prepareStatement("delete from mr_device where device_id = ?");
                ps.setString(1, deviceId);
                ps.executeUpdate();
            }
        }
    }
}
