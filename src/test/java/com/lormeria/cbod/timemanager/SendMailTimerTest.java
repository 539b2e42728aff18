package com.lormeria.cbod.timemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.servlet.SessionConfigListener;

/**
 * The scheduled compare-report mail: SendMailTimer.sendMail fills a copy of the shipped
 * file/compareReport/ProjectSample.xlsx for each project and mails the copies to the basic_configuration addresses.
 */
public class SendMailTimerTest {

    private static final String URL = "jdbc:mysql://127.0.0.1:3307/testcenter?useUnicode=true&characterEncoding=utf8";

    @Test
    public void projectReportIsFilledFromTheSampleAndMailed() throws Exception {
        ProgramStart.start();
        int project = ProgramStart.project();
        SessionConfigListener.realPath = ProgramStart.CONTEXT.getRealPath("");
        String to = "g11report" + System.currentTimeMillis() + "@localhost";
        GreenMail smtp = new GreenMail(new ServerSetup(2525, "127.0.0.1", "smtp"))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        smtp.start();
        try (Connection conn = DriverManager.getConnection(URL, "root", "")) {
            String old = null;
            ResultSet rs = conn.createStatement().executeQuery(
                    "select display from tx_pklistmemo where plname = 'basic_configuration' and tx_index = '1'");
            if (rs.next()) {
                old = rs.getString(1);
            }
            PreparedStatement ps = conn.prepareStatement(
                    "update tx_pklistmemo set display = ? where plname = 'basic_configuration' and tx_index = '1'");
            ps.setString(1, to);
            ps.executeUpdate();
            try {
                SendMailTimer.sendMail();
            } finally {
                ps.setString(1, old);
                ps.executeUpdate();
            }
            rs = conn.createStatement().executeQuery("select name from project_table where id = " + project);
            String name = rs.next() ? rs.getString(1) : null;
            MimeMessage mail = null;
            for (MimeMessage m : smtp.getReceivedMessages()) {
                if (to.equals(m.getAllRecipients()[0].toString())) {
                    mail = m;
                }
            }
            assertTrue("no mail to " + to, mail != null);
            MimeMultipart parts = (MimeMultipart) mail.getContent();
            XSSFWorkbook report = null;
            for (int i = 0; i < parts.getCount(); i++) {
                if (parts.getBodyPart(i).getFileName() != null
                        && (name + ".xlsx").equals(MimeUtility.decodeText(parts.getBodyPart(i).getFileName()))) {
                    report = new XSSFWorkbook(parts.getBodyPart(i).getInputStream());
                }
            }
            assertTrue("no report of " + name, report != null);
            assertEquals(name, report.getSheetAt(0).getRow(4).getCell(1).getStringCellValue());
        } finally {
            smtp.stop();
        }
    }
}
