/*
 * Reads attachment and step records for manual test cases and writes batch run results over JDBC,
 * using a connection borrowed from a Hibernate session opened through the inherited DbConnection
 * helpers. The two findByFile overloads map scenecasefile rows of module type 4 into McmCaseFile
 * objects, and one of them also filters by cycle. findBySteps joins step rows with cycle_case and
 * with any recorded actual result. BatchsaveCaseState runs four groups of batched statements in
 * one transaction and commits only when every group succeeds.
 */
package com.lormeria.cbod.flex.mc.dao.mysql.impl;

import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmCaseBaseinfoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class McmCaseBaseinfoDAO extends DbConnection
  implements IMcmCaseBaseinfoDAO
{
  private static final Log log = LogFactory.getLog(McmCaseBaseinfoDAO.class);

  /**
   * Returns a case's attachments in a project across all cycles. The result is an empty list when
   * no rows match, and null when any exception is caught, so callers must handle both.
   */
  public List findByFile(Integer caseId, Integer projectId)
  {
    Session session = null;
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    McmCaseFile mcf = null;
    List<McmCaseFile> list = new ArrayList();
    try
    {
      session = openSession();
      conn = session.connection();
      String sql = "select * from  scenecasefile where projectId = ? and Module_id = ? and Module_type =4";

      ps = conn.prepareStatement(sql);
      ps.setInt(1, projectId.intValue());
      ps.setInt(2, caseId.intValue());
      for (rs = ps.executeQuery(); rs.next(); )
      {
        mcf = new McmCaseFile();
        mcf.setFileId(Integer.valueOf(rs.getInt("id")));
        mcf.setFileStr(rs.getString("file_name"));

        // The case id comes from the argument as a string and is not read from the row.
        mcf.setCaseId(caseId.toString());
        mcf.setFileName(rs.getString("file_name"));
        mcf.setFilePath(rs.getString("save_path"));
        // Joins the name and the save path with an underscore, so a.txt and /up/1 give
        // a.txt_/up/1. If either column is null, concat throws, the exception is caught and the
        // method returns null.
        mcf.setServerStr(rs.getString("file_name").concat("_").concat(rs.getString("save_path")));
        mcf.setFileSize(rs.getString("size"));
        list.add(mcf);
      }
      return list; } catch (Exception ex) {
      log.error(ex.getMessage());
      ex.printStackTrace(); } finally {
      if (openSession() != null)
        openSession().close();
    }
   
    return null;
  }

  /**
   * Returns the steps of one case in one cycle, ordered by seq. Because the join to
   * step_factresult is a left join, a step with no recorded result still appears, with a null fact
   * result.
   */
  public List findBySteps(Integer caseId, Integer projectId, Integer cycleId)
  {
    List<McmCaseStepsBaseinfo> list = new ArrayList();
    Session session = null;
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      session = openSession();
      conn = session.connection();
      // DISTINCT applies to the whole selected row, not only to mc.id. The parentheses only group
      // the expression.
      StringBuffer sql = new StringBuffer("SELECT	DISTINCT(mc.id),mc.seq,mc.contant,mc.table_name,mc.expected_result,mc.description,sf.factresult FROM scenemanualcase AS mc ")
        .append("INNER JOIN cycle_case cc ON cc.id = mc.seq_case_id ")
        .append("LEFT JOIN step_factresult AS sf ON mc.seq = sf.stepId AND ")
        .append("sf.caseId = cc.caseId AND sf.cycleId = cc.cycleId WHERE cc.caseId=? AND cc.PROJECTID=? AND cc.cycleId=? ORDER BY	mc.seq");
      ps = conn.prepareStatement(sql.toString());

      ps.setInt(1, caseId.intValue());
      ps.setInt(2, projectId.intValue());
      ps.setInt(3, cycleId.intValue());
      for (rs = ps.executeQuery(); rs.next(); )
      {
        McmCaseStepsBaseinfo mcmCaseBaseinfo = new McmCaseStepsBaseinfo();

        // The step id is taken from seq. The selected mc.id is not mapped onto the object.
        mcmCaseBaseinfo.setStepsId(Integer.valueOf(rs.getInt("seq")));
        mcmCaseBaseinfo.setCaseSteps(rs.getString("contant"));
        mcmCaseBaseinfo.setCaseExpectedResult(rs.getString("expected_result"));
        mcmCaseBaseinfo.setDescription(rs.getString("description"));
        mcmCaseBaseinfo.setCaseFactResult(rs.getString("factresult"));

        list.add(mcmCaseBaseinfo);
      }
      return list; } catch (Exception ex) {
      log.error(ex.getMessage());
      ex.printStackTrace(); } finally {
      if (openSession() != null)
        openSession().close();
    }
    
    return null;
  }

  /**
   * Each caseList element must give a number through toString. A non-numeric entry throws, which
   * rolls back every earlier statement and returns false.
   */
  public boolean BatchsaveCaseState(JSONArray caseList, Integer projectId, String userName, String errordesc, int caseState, Integer cycleId)
  {
    Session session = null;
    Connection conn = null;
    PreparedStatement ps = null;
    try {
      session = openSession();
      conn = session.connection();
      // Turning autocommit off means the updates to cycle_case, sceneallcase and allcase, and the
      // history insert, commit or roll back together.
      conn.setAutoCommit(false);

      String sql = "update cycle_case set userName=?,runState=?,runTime=?,exedescription=? where cycleId=? and caseId = ? and projectId =?";
      ps = conn.prepareStatement(sql);
      // One timestamp is taken here and shared by every row updated in this call.
      String date = StringUtil.getNow1();
      for (int i = 0; i < caseList.size(); i++) {
        Integer caseId = Integer.valueOf(Integer.parseInt(caseList.get(i).toString()));
        // y walks the seven placeholders in their SQL order, so the setter order must match the
        // column list.
        int y = 1;
        ps.setString(y++, userName);
        ps.setInt(y++, caseState);
        ps.setString(y++, date);
        ps.setString(y++, errordesc);
        ps.setInt(y++, cycleId.intValue());
        ps.setInt(y++, caseId.intValue());
        ps.setInt(y++, projectId.intValue());
        ps.addBatch();
        // The batch is sent when i is 0, 100, 200 and so on. For 250 cases that gives batches of
        // 1, 100 and 100, and the executeBatch after the loop sends the last 49.
        if (i % 100 == 0)
          ps.executeBatch();
      }
      ps.executeBatch();
      ps.close();
      sql = "UPDATE sceneallcase SET run_state = ? WHERE pk_id = ? AND cycleId = ? AND PROJECT_ID = ?";
      ps = conn.prepareStatement(sql);
      for (int i = 0; i < caseList.size(); i++) {
        Integer caseId = Integer.valueOf(Integer.parseInt(caseList.get(i).toString()));
        ps.setInt(1, caseState);
        ps.setInt(2, caseId.intValue());
        ps.setInt(3, cycleId.intValue());
        ps.setInt(4, projectId.intValue());
        ps.addBatch();
        if (i % 100 == 0)
          ps.executeBatch();
      }
      ps.executeBatch();
      ps.close();
      // The schema name is built from the project id, so project 7 targets testcenter_7.allcase.
      // This update has no cycle filter.
      sql = "UPDATE testcenter_" + projectId + ".allcase SET run_state = ? WHERE pk_id = ? AND PROJECT_ID = ?";
      ps = conn.prepareStatement(sql);
      for (int i = 0; i < caseList.size(); i++) {
        Integer caseId = Integer.valueOf(Integer.parseInt(caseList.get(i).toString()));
        ps.setInt(1, caseState);
        ps.setInt(2, caseId.intValue());
        ps.setInt(3, projectId.intValue());
        ps.addBatch();
        if (i % 100 == 0)
          ps.executeBatch();
      }
      ps.executeBatch();
      ps.close();
      // This insert must run after the cycle_case update, so that the copied state, user and time
      // are the values just written. Every cycle_case row matching case, cycle and project is
      // copied.
      String sql2 = "insert into cycle_case_history (fk_id,case_state,run_user,run_date) select id,runState,userName,runTime from cycle_case where caseid = ? and cycleId = ? and projectid = ?";

      ps = conn.prepareStatement(sql2);
      for (int i = 0; i < caseList.size(); i++) {
        Integer caseId = Integer.valueOf(Integer.parseInt(caseList.get(i).toString()));
        int y = 1;
        ps.setInt(y++, caseId.intValue());
        ps.setInt(y++, cycleId.intValue());
        ps.setInt(y++, projectId.intValue());
        ps.addBatch();
        if (i % 100 == 0)
          ps.executeBatch();
      }
      ps.executeBatch();
      conn.commit();
      return true;
    } catch (Exception ex) {
    	log.error(ex.getMessage());
      // Rolls back any batches already executed in this transaction before false is returned.
      connRollBack(conn);
      ex.printStackTrace();
      return false; } finally {
      closeSession(null, ps, conn, session);
    }
   
  }

  /**
   * This overload narrows the attachments of a case to one cycle and also maps sc_id. It returns
   * null when an exception is caught.
   */
  public List findByFile(Integer cycleId, Integer caseId, Integer projectId) {
    Session session = null;
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    McmCaseFile mcf = null;
    List<McmCaseFile> list = new ArrayList();
    try {
      session = openSession();
      conn = session.connection();
      String sql = "select * from  scenecasefile where projectId = ? and cycleId=? and Module_id = ? and Module_type =4";

      ps = conn.prepareStatement(sql);
      ps.setInt(1, projectId.intValue());
      ps.setInt(2, cycleId.intValue());
      ps.setInt(3, caseId.intValue());
      for (rs = ps.executeQuery(); rs.next(); )
      {
        mcf = new McmCaseFile();
        mcf.setSc_id(Integer.valueOf(rs.getInt("sc_id")));
        mcf.setFileId(Integer.valueOf(rs.getInt("id")));
        mcf.setFileStr(rs.getString("file_name"));
        mcf.setCaseId(caseId.toString());
        mcf.setFileName(rs.getString("file_name"));
        mcf.setFilePath(rs.getString("save_path"));
        mcf.setServerStr(rs.getString("file_name").concat("_").concat(rs.getString("save_path")));
        mcf.setFileSize(rs.getString("size"));
        list.add(mcf);
      }
      return list;
    } catch (Exception ex) {
      log.error(ex.getMessage());
      ex.printStackTrace();
      log.error(ex.getMessage());
      return null; } finally {
      if (openSession() != null)
        openSession().close();
    }
  
  }
}
