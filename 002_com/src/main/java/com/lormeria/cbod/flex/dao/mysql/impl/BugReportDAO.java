/*
 * Stores new bug reports and their text, custom field values, file links and history, and reads
 * back files, history, statuses, roles and project settings, all through JDBC connections taken
 * from Hibernate sessions. Each save method runs one transaction in a fixed order: bug text row,
 * then the bug_table row with its first history remark, then optional custom field values and file
 * links, then current activity 1, then commit. State passes between these steps on the BugTable
 * itself: each step writes the generated ids into it and the next step reads them back. After the
 * connection closes, a mail is queued and a workflow is created for the bug through Engine. The
 * other methods mostly open and close their own session, and some clear or rebuild workflow tables
 * in a project's schema.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.webteller.mailserver.SenderMail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.rennotra.engine.Engine;
import org.rennotra.engine.SimpleWorkflow;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import org.apache.log4j.Logger;

/**
 * The methods openSession, closeSession and setDatabase that are called unqualified here are
 * inherited from BugManageDAO.
 */
public class BugReportDAO extends BugManageDAO implements IBugReportDAO {

	private static Log log = LogFactory.getLog(BugReportDAO.class);
	/**
	 * The DAO for system tables is fetched once per instance and used only to draw the next
	 * per-project bug number through increaseTranIndex.
	 */
	private ISystemDAO sysdao =FlexDAOFactory.getInstance().getSystemDAO();

	
	/**
	 * 保存缺陷文本，返回生成的主键
	 * @param conn
	 * @param projectId
	 * @param desc1
	 * @param desc2
	 * @throws SQLException
	 */
    private  int saveBugText(Connection conn, Integer projectId,String desc1, String desc2)throws SQLException {
    	PreparedStatement pstmt = null;
    	ResultSet rset = null;
    	int pkId = 0;
        try {
            // The insert lists no columns, so the three bound values and the fixed empty string
            // must follow bug_text_table's column order. The third column is always written as ''.
            String sql = "insert into bug_text_table values (?,?, '',?)";
            pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            // Binding 0 to the auto-increment key column lets MySQL assign the key, and the key is
            // read back through getGeneratedKeys.
            pstmt.setInt(1,0);
            pstmt.setString(2, desc1);
            pstmt.setString(3, desc2);
            pstmt.execute();
            rset = pstmt.getGeneratedKeys();
            // If the driver returns no generated key, pkId stays 0 and the caller stores 0 as the
            // bug's text id.
            if (rset.next()) { // set bug_text_ID
                pkId = rset.getInt(1);
            }
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			// Only the statement and result set are closed here. The connection belongs to the
			// caller, which commits or rolls back the whole save.
			closeSession(rset, pstmt, null, null);
		}
        return pkId;
    }    
   
    /**
     * 新建缺陷：写入缺陷表并记录历史
     * @param bug
     * @param conn
     * @param projectId
     * @throws Exception
     */
   public int addbugInfo(BugTable bug,Connection conn,Integer projectId)throws Exception{
	   // flag holds the new bug_table id and is returned. It stays 0 when no generated key comes
	   // back.
	   int flag=0;
	   PreparedStatement pstmt=null;
       ResultSet rset = null;
      try {
          /**
           * 设定提交缺陷时间（SQL时间戳）
           */
          Timestamp time = StringUtil.getNow();
          log.debug(".............bugNewId:.." +  bug.getBugnewid());
          log.debug("*********************************");
          log.debug("..................缺陷名称：" + bug.getAlias());
          log.debug("*********************************");
          int i = 1;
          StringBuffer sql = new StringBuffer();
          // The positional insert has 34 placeholders: three groups of ten and one of four. The
          // set calls below must follow bug_table's column order one for one, so a new column
          // needs a new placeholder and a set call in the same position.
          sql.append("insert into ").append("bug_table values (")
          .append("?,?,?,?,?,?,?,?,?,?")
          .append(",?,?,?,?,?,?,?,?,?,?")
          .append(",?,?,?,?,?,?,?,?,?,?")
          .append(",?,?,?,?)")
          ;
          pstmt = conn.prepareStatement(sql.toString(),Statement.RETURN_GENERATED_KEYS);
          // The key is given as 0 so the database generates it, the same way as in saveBugText.
          pstmt.setInt(i++, 0);//缺陷id
          pstmt.setInt(i++, bug.getProjectId());//项目id
          pstmt.setInt(i++, bug.getReporterId());//报告者id
          pstmt.setInt(i++, bug.getHandlerId());//处理人
          pstmt.setInt(i++, bug.getDuplicateId());//问题id
          pstmt.setShort(i++, bug.getPriority());//问题优先级
          pstmt.setShort(i++, bug.getSeverity());//问题严重级别
          pstmt.setShort(i++, bug.getReproducibility());//重现可能性
          pstmt.setShort(i++, bug.getStatus()); //从流程中获得的状态
          pstmt.setShort(i++, bug.getResolution());//解决状况
          pstmt.setShort(i++, bug.getProjection());//投影
          pstmt.setString(i++, bug.getCategory());//受影响的平台系统
          pstmt.setTimestamp(i++, time);//最初提交日期
          pstmt.setTimestamp(i++,time); //最后更新日期
          pstmt.setShort(i++, bug.getEta());
          // The text id comes from saveBugText, which callers run first so the id is already set
          // on the bug here.
          pstmt.setInt(i++, bug.getBugTextId());//缺陷文本ID	
          
          pstmt.setString(i++, bug.getOs());
          pstmt.setString(i++, bug.getOsBuild());
          pstmt.setString(i++, bug.getPlatform());
          pstmt.setString(i++, bug.getVersion());
          pstmt.setString(i++, bug.getFixedInVersion());
          pstmt.setString(i++, bug.getBuild());
          pstmt.setInt(i++, bug.getProfileId());
          pstmt.setShort(i++, bug.getViewState());
          pstmt.setString(i++,bug.getSummary());
          pstmt.setInt(i++,  bug.getSponsorshipTotal());
          pstmt.setShort(i++, bug.getSticky());
          pstmt.setString(i++, bug.getCc_id());
          // A null deadline binds SQL NULL. Any other deadline is turned into a string and
          // converted by StringUtil.getDbDate.
          if(bug.getDeadline()!=null&&!"".equals(bug.getDeadline())){
        	  pstmt.setObject(i++, StringUtil.getDbDate(bug.getDeadline().toString()));
          }else{
        	  pstmt.setObject(i++, null);
          }
          
          pstmt.setString(i++, bug.getAlias()); //别名
          pstmt.setInt(i++, bug.getCategoryId());
          pstmt.setInt(i++, bug.getBugnewid());
          pstmt.setString(i++, bug.getCaseId());
          pstmt.setString(i++, bug.getCycleId());
          pstmt.execute();
          
          // The generated id is written back into the bug so that later steps in the same save can
          // use bug.getId(): custom fields, file links, history and the current activity.
          rset = pstmt.getGeneratedKeys();
          if (rset.next()) { //设置缺陷的主键Id
        	  bug.setId(rset.getInt(1));
        	  flag=rset.getInt(1);
          }
          String userName = "";
          Map<Integer,String> userMap = new HashMap<Integer,String>();
          // The reporter and the handler are looked up in a single query. For example, reporter 7
          // and handler 9 give "where id = 7 or id = 9". If both ids are the same, one row comes
          // back and one map entry serves both roles.
          StringBuffer sqlUserName = new StringBuffer(" select id,login_id,user_name from sys_user where id = ");
          sqlUserName.append(bug.getReporterId()).append(" or id = ").append(bug.getHandlerId());
          // The insert statement and its key result set are closed before the variables are reused
          // for the user query.
          closeSession(rset, pstmt, null, null);
          pstmt = conn.prepareStatement(sqlUserName.toString());
          rset = pstmt.executeQuery();
          while(rset.next()){
        	  // Each user is shown as login id followed by the user name in brackets. That display
        	  // text is what the history row stores.
        	  userName = rset.getString("login_id")+"【"+rset.getString("user_name")+"】";
        	  userMap.put(rset.getInt("id"), userName);
          }
          
          /*******************************
           * 缺陷历史记录表 日志
           ******************************/
          sql.delete(0, sql.length());
          // The history row records the reporter's display name, the new bug id, the submit time,
          // the fixed new-status text, and a remark that names the next handler.
          sql.append("insert into bug_history_remark (");
          sql.append("username,bug_id,date_modified,newStatus,remark,project_id");
          sql.append(") VALUES ");
          sql.append("(?,?,?,?,?,?)");
          closeSession(rset, pstmt, null, null);
          pstmt = conn.prepareStatement(sql.toString());
          // A reporter id with no sys_user row gives a null map lookup, so the username column
          // gets null.
          pstmt.setString(1, userMap.get(bug.getReporterId()));
          pstmt.setInt(2,bug.getId());
          // The date is stored as the Timestamp's string form, which uses the JDBC escape format
          // yyyy-mm-dd hh:mm:ss.fffffffff.
          pstmt.setString(3, time.toString());
          pstmt.setString(4, "新建");
          pstmt.setString(5,"下一个处理人 "+userMap.get(bug.getHandlerId()));
          // This overwrites the bug's description with the handler remark. saveBugInfoFromWeb
          // reads getDescription before this point, when saveBugText uses it, so the original text
          // still reaches bug_text_table.
          bug.setDescription("下一个处理人 "+userMap.get(bug.getHandlerId()));
          pstmt.setInt(6, projectId);
          pstmt.execute();
      } catch (Exception ex) {
          log.error(ex.getMessage());          
          throw ex;
      } finally {
          closeSession(rset, pstmt, null, null);
      }
      return flag;
   }

   /**
    * 将上传的附件关联到缺陷
    * @param bugId
    * @throws SQLException
    */
   public void addbugFile(int bugId,Connection conn,Object bugfiletableId,
		   Integer projectId)throws SQLException{
	   PreparedStatement pstmt=null;
        try {
        	// bugfiletableId must be something JSONArray.fromObject accepts, with each element an
        	// object holding an integer "id". For example, [{"id":12},{"id":15}] with bugId 40
        	// queues two updates that set bug_id 40 on file rows 12 and 15.
        	if(bugfiletableId!=null&&!"".equals(bugfiletableId)){
        		 JSONArray jsonArr = JSONArray.fromObject(bugfiletableId);
            	 JSONObject json = null;
        		 if (jsonArr != null && jsonArr.size() > 0){
                     // Rows that were uploaded earlier with bug_id 0 are linked to the bug here.
                     // deleteBugFileList later removes rows in a folder that still have bug_id 0.
                     String sql = "update bug_file_table set bug_id = ? where id = ?";
                     pstmt = conn.prepareStatement(sql.toString());                 
                 	for(int i=0;i<jsonArr.size();i++){
                 		json=jsonArr.getJSONObject(i);
                 		pstmt.setInt(1, bugId);
                 		pstmt.setInt(2,json.getInt("id"));
                 		pstmt.addBatch();
                 	}
                 	// All links run as one batch inside the caller's transaction, so a rollback
                 	// there undoes them.
                 	pstmt.executeBatch();
                 }
        	}
        } catch (SQLException ex) {
            log.error(ex.getMessage());
            log.error(ex.getMessage());
            throw ex;
        } finally {
            closeSession(null, pstmt, null, null);
        }
   }
   /**新建缺陷添加自定义的值
    * @param conn
    * @param bugId
    * @param customfield
    * @param projectId
    * @param moduleId
    * @throws SQLException 
    */
   public void addFieldValue(Connection conn,int bugId,Object customfield,Integer projectId,int moduleId)throws SQLException{
	   PreparedStatement ps=null;
	   ResultSet rs=null;
	   // Maps each attribute id to its column_seq. The column_seq picks which valueN column of
	   // custom_field_value_table holds that field's value.
	   Map<Integer, Integer> attIdColumnIdMap = new HashMap<Integer, Integer>();
	   String bugAttribute="SELECT `at`.id,ap.column_seq FROM attributeproject ap LEFT JOIN attribute at ON `at`.id=ap.Fk_Attribute_Id WHERE `at`.templet_id=? AND ap.projectId=?";
	   try {
		   ps=conn.prepareStatement(bugAttribute);
		   ps.setInt(1, moduleId);
		   ps.setInt(2, projectId);
		   rs=ps.executeQuery();
		   while(rs.next()){
			   attIdColumnIdMap.put(rs.getInt("id"), rs.getInt("column_seq"));
		   }   
		   
	   // customfield is a JSON array of objects with fieldId and fieldValue. Every fieldId must be
	   // an attribute of this template in this project.
	   if(customfield!=null&&!"".equals(customfield)){
	   JSONArray fieldArr=JSONArray.fromObject(customfield);
	   // colValueMap is keyed by column_seq, so both this map and the column names below are
	   // looked up through attIdColumnIdMap.
	   HashMap<Integer, String> colValueMap=setColValue(conn, fieldArr, moduleId, projectId);
	   String sql="insert into custom_field_value_table(bug_id,project_id";
		   for(int i=0;i<fieldArr.size();i++){
			   JSONObject json=fieldArr.getJSONObject(i);
			   // Column names come from each field's column_seq. For example, fieldId 31 with seq
			   // 4 and fieldId 32 with seq 7 give "(bug_id,project_id,value4,value7".
			   sql+=",value"+attIdColumnIdMap.get(json.getInt("fieldId"));
		   }
		   // There is one placeholder for bug_id, one for project_id, and one per field, so the
		   // count matches the column list built above: four in the example.
		   sql+=") values(?,?";
		   for(int i=0;i<fieldArr.size();i++){
			  sql+=",?";
		   }
		   sql+=")";
		   ps=conn.prepareStatement(sql);
		   int index=1;
		   
		   if(fieldArr.isArray()){
			   ps.setInt(index++, bugId);
			   ps.setInt(index++, projectId);
			   for(int i=0;i<fieldArr.size();i++){
				   JSONObject json=fieldArr.getJSONObject(i);
				   // Values are bound in array order, matching the column order. In the example,
				   // value4 gets field 31's value and value7 gets field 32's.
				   ps.setString(index++,colValueMap.get(attIdColumnIdMap.get(json.getInt("fieldId")))); 
			   }
		   }
		   ps.executeUpdate();   
	   }
	   } finally {
	      // Only the statement and result set are closed. The caller owns the connection and its
	      // transaction.
	      closeSession(rs, ps, null, null);
	   }
   }
   
  /**
   * Returns column_seq -> fieldValue for every attribute of template templetId, as given to project
   * projectId, that appears in fieldArr. Fields whose id is not such an attribute are left out.
   */
  public HashMap<Integer, String> setColValue(Connection conn,JSONArray fieldArr,Integer templetId,Integer projectId) throws SQLException{
	  PreparedStatement ps=null;
	  ResultSet rs=null;
	  HashMap<Integer, String> colValueMap=new HashMap<Integer, String>();
	  try {   
		  //按列号收集自定义字段的值
		  String sql="SELECT id,column_seq FROM attribute att INNER JOIN attributeproject attp ON att.id=attp.Fk_Attribute_Id WHERE templet_id=? AND attp.projectId=?";
		  ps=conn.prepareStatement(sql);
		  ps.setInt(1, templetId);
		  ps.setInt(2, projectId);
		  rs=ps.executeQuery();
		  // For each attribute row, every field in the array is scanned. If the same fieldId
		  // appears twice, the later value overwrites the earlier one under the same column_seq.
		  while(rs.next()){
			  for(int i=0;i<fieldArr.size();i++){
				   JSONObject obj=fieldArr.getJSONObject(i);
				   	if(obj.getInt("fieldId")==rs.getInt("id")){
				   		colValueMap.put(rs.getInt("column_seq"),obj.getString("fieldValue"));
				   	}
			  }
		  }
	  }finally{
		  closeSession(rs, ps, null, null);
	  }
	  return colValueMap;
   }
   /**
    * 添加缺陷流程
    * @param userId
    * @param workflowTempId
    * @param bugId
    * @param projectId
    * @throws Exception
    */
   private void addBugActivity(Integer userId, Integer workflowTempId,
          Integer bugId, Integer projectId) throws Exception {
	   // Unboxing here means a null template id throws before the workflow engine is reached.
	   log.debug("workflowTmpID = "+workflowTempId.intValue());
	    
	      
           try {
           	// When the template id is 0, its string form is "0", so the else branch runs and
           	// template 1 is used. Any non-zero id is passed on unchanged. For example, 0 becomes 1
           	// and 3 stays 3.
           	if(workflowTempId.intValue()==0){
           		String tempId = workflowTempId.toString();
           		if(tempId !=null && tempId !="" && !"0".equals(tempId)){
           			workflowTempId = Integer.parseInt(tempId);
           		}else{
           			workflowTempId = 1;
           		}
           	}
			Engine engine = Engine.getInstance();
           	log.info("create workflow using templete ID["
                   + workflowTempId.intValue() + "]");
           	
               // The workflow is created with the bug id as its workflow id. getHandUser and
               // isWorkFlow later query the workflow tables by that same id. If creation returns
               // false, nothing else is done.
               if (engine.createWorkflow(bugId, workflowTempId, projectId)) {		
                   log.debug("get workflow by ID["+bugId .intValue()+"]");
                   SimpleWorkflow sw = engine.getWorkflow(bugId,
                           projectId);
                   log.info("open workflow by userID["+projectId+"]");
                   // Activity 1 is opened and then submitted by the reporter. The bean then
                   // records activity 1 and status 1, which matches the sponsorship_total value of
                   // 1 written during the save.
                   sw.open(userId, 1, projectId);
                   log.info("submit activity 1 by userID["+userId+"]");
                   sw.submitActivity(userId, 1, projectId);
                   
                   WorkflowBean wfBean = new WorkflowBean();
                   wfBean.setBugId(bugId);
            	   wfBean.setCurrentActId(1);
            	   wfBean.setCurrentStatusId(1);
            	   wfBean.saveCurrentActivityAndStatus(projectId, StringUtil.getNow1());
                   
           }
           } catch (Exception e) {
               // The exception is logged and rethrown. By this point the bug rows are already
               // committed, so they remain in place.
               log.error(e.getMessage());
               throw e;
           }
   }

   private void addBugTmpActivity(Integer userId, Integer workflowTempId,
          Integer bugId, Integer roleId, Integer projectId) throws Exception {
   }

   /*
    * 发送邮件
    * */
   private void sendMail(String userName, BugTable bug){
   	// Every failure is caught and logged, so a mail problem never fails a save that has already
   	// been committed.
   	try {
           BugHistoryRemark hr = getBugHistoryRemark(bug,userName);
           // The notice goes to both the reporter and the handler of the bug.
           int persons[] = {bug.getReporterId(),bug.getHandlerId()}; 
           SenderMail.getInstance().addMailInfo(bug.getProjectId(), bug.getReporterId(), hr, persons, bug);
      } catch (Exception e) {
       	log.debug(e.getMessage());
   		log.error("缺陷邮件提交失败！");
      }  
        
   }
    

   /**
    * 提交缺陷信息
    * @param bug
    * @param description
    * @param customfield
    * @param bugfiletableId
    * @param userName
    * @throws SQLException
    */
    public synchronized JSONObject saveBug(BugTable bug,Integer workflowTempId,String description,String description1,Object customfield,Object bugfiletableId,String userName,String moduleId)
         throws Exception {
    	// On success the result has flag true plus bug_table_id and bug_new_id. A duplicate alias
    	// or a SQLException gives flag false with an errorInfo string.
    	JSONObject returnInfo = new JSONObject();
    	returnInfo.put("flag", true);
        Session session = null;
        Connection conn = null;
        // The duplicate-alias check runs before any transaction is opened. It ignores the row
        // whose id is the bug's own id, so a new bug with id 0 is compared against every bug in
        // the project.
        if(checkBugNameIsExist(bug.getProjectId(),bug.getAlias(),bug.getId())!=null){
        	returnInfo.put("flag", false);
        	returnInfo.put("errorInfo", "bug_name_has_already_exist");
        	return returnInfo;
        }
        // The per-project display number is drawn from sysdao and stored in the bug_new_id column
        // by addbugInfo.
        int bugnewid = sysdao.increaseTranIndex("bug_table", bug.getProjectId());
        bug.setBugnewid(bugnewid);
          try {
            session = this.openSession();
            conn = session.connection();
            // Auto-commit is turned off so the text, bug, history, field, file and activity writes
            // commit or roll back together.
            conn.setAutoCommit(false);
            // The text row is inserted first because the bug_table row stores its generated id.
            int bugTextId = this.saveBugText(conn,bug.getProjectId(),description,description1);
            bug.setBugTextId(bugTextId);             
            //提交的缺陷添加到缺陷表                   
            this.addbugInfo(bug,conn,bug.getProjectId());
            if(customfield!=null&&!"".equals(customfield)){
            	// moduleId arrives as a string and is parsed here. A non-numeric value throws
            	// NumberFormatException, which propagates to the caller.
            	addFieldValue(conn, bug.getId(),customfield, bug.getProjectId(),Integer.parseInt(moduleId));
            }
            if(bugfiletableId!=null&&!"".equals(bugfiletableId)){
                  addbugFile(bug.getId(),conn,bugfiletableId, bug.getProjectId());
            }
            //设置缺陷记录状态
            this.updateCurrActivityID(bug.getId(), 1, bug.getProjectId(), conn);
            conn.commit();	
            returnInfo.put("bug_table_id", bug.getId());
            returnInfo.put("bug_new_id", bug.getBugnewid());
            // Mail is queued only after the commit, so it always refers to a bug that is already
            // stored.
            sendMail(userName,bug);
        } catch (SQLException ex) {
        	log.error(ex.getMessage());
            conn.rollback();
            ex.printStackTrace();
            returnInfo.put("flag", false);
            returnInfo.put("errorInfo", "提交缺陷失败!");
            return returnInfo;
        } finally {
            closeSession(null, null, conn, session);
        }
        // The workflow is created on its own, after the session and connection are closed. Its
        // exceptions reach the caller even though the bug is already committed.
        this.addBugWorkflow(bug.getReporterId(),workflowTempId, bug.getId(),bug.getProjectId());
        return returnInfo;
    }
    
    /**
     * Public entry point that creates the workflow for a bug that is already saved, using the
     * four-argument addBugActivity with no role.
     */
    public void addBugWorkflow(Integer reportId,Integer workflowTempId, Integer bugId,Integer projectId) throws Exception{
    	this.addBugActivity(reportId,workflowTempId, bugId,projectId);
    }
    


    /**
     * Builds the in-memory history record that goes with the mail. Its remark is the bug alias,
     * not the handler text that addbugInfo stored. It is not written to the database here.
     */
    private BugHistoryRemark getBugHistoryRemark(BugTable bt,String userName){
    	BugHistoryRemark bhr = new BugHistoryRemark();
    	bhr.setBugId(bt.getId());
    	bhr.setUsername(userName);
    	bhr.setDateModified(StringUtil.getNow1());
    	bhr.setNewStatus("新建");
    	bhr.setRemark(bt.getAlias());
    	return bhr;
    }
    
    
    /**
     * Writes the activity id into sponsorship_total through string concatenation of the two ints.
     * For example, (40, 1) gives "UPDATE bug_table SET sponsorship_total = 1 WHERE id = 40". It
     * does not commit, because it runs on the caller's connection.
     */
    public void updateCurrActivityID(int nBugId, int nCurrActivityId,
            Integer projectId,Connection conn) throws SQLException {

        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            // 跟新缺陷操作 bug_table, sponsorship_total->CurrentActivityID
            String sql = "UPDATE bug_table SET sponsorship_total = " + nCurrActivityId;
            sql += " WHERE id = " + nBugId;
            stmt.executeUpdate(sql);
        } finally {
            closeSession(null, stmt, null, null);
        }

    }

	/**
	 * Native SQL rows are mapped to BugFileTable entities, and the method returns the files whose
	 * bug_id equals bugId. It uses HibernateSessionFactory.getSession directly rather than
	 * openSession.
	 */
	public List<BugFileTable> getBugFileList(Integer bugId, Integer projectId) {
		   List<BugFileTable> bugFileList=null;
		  String sql="select * from bug_file_table where bug_id = ?";
				 Session session=null;
					try {
						session=HibernateSessionFactory.getSession();
					 	bugFileList=session.createSQLQuery(sql).addEntity(BugFileTable.class).setInteger(0, bugId).list();
					 	
					} finally{
						this.closeSession(session);
					}
			 return bugFileList;
	}	
	
	
/**
 * Deletes file rows in one upload folder that were never linked to a bug (bug_id 0). A
 * SQLException is logged and not rethrown, so the caller sees no failure.
 */
public void deleteBugFileList(String timePath,Integer projectId){

				Session session=null;
				Connection conn=null;
				PreparedStatement pstmt=null;
				try {
					String sql="delete from bug_file_table where folder = ? and bug_id = 0";
					session=this.openSession();
					conn=session.connection();					
					conn.setAutoCommit(false);
					pstmt=conn.prepareStatement(sql);
					pstmt.setString(1, timePath);
					pstmt.execute();
					
					conn.commit();
				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				} finally{
					this.closeSession(null, pstmt, conn, session);
				}

	}
	/*
	 * 缺陷修改历史记录
	 * */
	public List<BugHistoryRemark> getBugModifyHistory(Integer bugId, Integer projectId) {
		// If the query throws, the exception is only logged and null is returned instead of a
		// list.
		List<BugHistoryRemark> list=null;
	    Session session=null;
	    try {
			session=HibernateSessionFactory.getSession();
			
	        // History is returned newest first, ordered by the stored date string.
	        String SQL = "select * from bug_history_remark a where a.bug_id="+bugId+" order by date_modified desc";
	 	     list=session.createSQLQuery(SQL).addEntity(BugHistoryRemark.class).list();	        
		} catch(Exception ex){	
		log.error(ex.getMessage());
		log.error(ex.getMessage());			
	    }finally{
		   this.closeSession(session);
	    }
	  return list;
	}

	/**
	 * Returns the distinct users who hold passed activities in the workflow whose id is this bug
	 * id. GROUP BY userref removes repeats. On a SQLException the list is empty or partly filled.
	 */
	public List<Integer> getHandUser(Integer bugId, Integer projectId) {
		Session session=this.openSession();
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		conn=session.connection();
		List<Integer> list=new ArrayList<Integer>();
		 String sql="select userref from activity where workflowid = ? and ispassed = 1 group by userref";
		 try {
			ps=conn.prepareStatement(sql);
			ps.setInt(1, bugId);
			rs=ps.executeQuery();
			while(rs.next()){
				list.add(rs.getInt(1));
			}			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rs,ps, conn,session);
		}		
		return list;
	}
	/*
	 * 	功能:删除缺陷文件表
     *  参数:缺陷文件记录的id
	 * */
	public void deleteBugFile(Integer id, Integer projectId)
			throws SQLException {
		// Deletes one file row by its own id and commits that delete in its own transaction.
		// Exceptions propagate after the session is closed.
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			conn.setAutoCommit(false);			
			String sql = "delete FROM bug_file_table where id = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, id);
			stmt.execute();
			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}
	}
	
	/**
	 * 查询全部缺陷状态
	 */
	public JSONArray getBugStatusInfo(Integer projectId) throws SQLException{
		// Returns one {"name": tx_desc} object per row of the bug_table_status pick list, in the
		// order the database returns them.
		JSONArray returnObj=new JSONArray();
		Session session=null;
		Connection con=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		try{
			session=this.openSession();
			con=session.connection();
			String sql = "SELECT tx_desc FROM tx_pklistmemo where plname = 'bug_table_status'";
			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();
			JSONObject obj = null;
			while(rs.next()){
				obj = new JSONObject();
				obj.put("name", rs.getString("tx_desc"));
				returnObj.add(obj);
			}
		}finally{
			this.closeSession(rs, ps, con, session);
		}
		return returnObj;
	}
	/**
	 * 重开率报表
	 * */
	public JSONObject getBugreopenReport(int projectId,String status,int num,int startNum,int endNum) throws SQLException{
		// Counts, for each bug in the project, its history rows that have the given newStatus, and
		// keeps the bugs whose count falls within [startNum, endNum]. For example, with the range
		// 2 to 3, a bug with two matching rows is kept with num "2", and a bug with four is
		// dropped.
		JSONObject returnObj=new JSONObject();
		JSONArray caseArr=new JSONArray();
		Session session=null;
		Connection con=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		try{
			session=this.openSession();
			con=session.connection();
			// The same projectId is bound to both the bug and history tables, so only history rows
			// from the same project are counted.
			String sql="SELECT b.id,b.bug_new_id,b.alias,bh.newStatus,b.priority,b.severity,b.category,b.reproducibility,b.handler_id,b.date_submitted,b.last_updated,b.status,b.sponsorship_total,b.fk_case_id,b.summary,b.deadline,b.bug_text_id,b.reporter_id,b.status,count(b.id) from bug_table as b inner join bug_history_remark as bh on b.id = bh.bug_id where b.project_id = ? and bh.project_id = ? and bh.newStatus = ? group by b.id having ? <= count(b.id) and count(b.id) <= ?";
			ps=con.prepareStatement(sql);
			int index=1;
			ps.setInt(index++, projectId);
			ps.setInt(index++, projectId);
			ps.setString(index++, status);
			ps.setInt(index++, startNum);
			ps.setInt(index++, endNum);
			rs=ps.executeQuery();
			JSONObject obj=null;
			while(rs.next()){
				obj=new JSONObject();
				obj.put("id", rs.getString(1));
				obj.put("bugnewid", rs.getString(2));
				obj.put("alias", rs.getString(3));//别名
				obj.put("statusStr", rs.getString(4));
				obj.put("priority", rs.getString(5));
				obj.put("severity", rs.getString(6));
				obj.put("category", rs.getString(7));//类别
				obj.put("reproducibility", rs.getString(8));
				obj.put("handleId", rs.getString(9));//处理人ID
				obj.put("dateSubmitted", StringUtil.getFormatDate(rs.getDate(10)));//报告日期
				obj.put("lastUpdated", StringUtil.getFormatDate(rs.getDate(11)));//更新日期
				obj.put("status", rs.getString(12));
				obj.put("activityId", rs.getString(13));
				obj.put("fk_case_id", rs.getString(14));//用例ID
				obj.put("summary", rs.getString(15));//摘要
				obj.put("deadLine", StringUtil.getFormatShortDate(rs.getDate(16)));//截止时间
				obj.put("bugTextId", rs.getString(17));
				obj.put("reportId", rs.getString(18));//报告ID
				// handerId repeats handleId under a second key. status is written twice, from
				// columns 12 and 19, and both come from b.status.
				obj.put("handerId", obj.get("handleId"));//处理人ID
				obj.put("status", rs.getString(19));
				obj.put("num", rs.getString(20));
				caseArr.add(obj);
			}
			returnObj.put("repetition_bug_arr", caseArr);
			// The project's total bug count is returned as bugNum next to the matched bugs, after
			// the first statement is closed.
			sql = "SELECT count(id) FROM bug_table where project_id = ?";
			this.closeSession(rs, ps, null, null);
			ps= con.prepareStatement(sql);
			index=1;
			ps.setInt(index, projectId);
			rs = ps.executeQuery();
			if(rs.next()){
				returnObj.put("bugNum", rs.getInt(1));
			}
		}finally{
			this.closeSession(rs, ps, con, session);
		}
		return returnObj;
	}
	/**
	 * 从拷贝缺陷中将关联文件保存
	 */
	public void saveBugFile(List<BugFileTable> list, Integer projectId)
			throws SQLException {
		// Inserts copies of the given file rows. Each row keeps its own bugId, folder and
		// metadata, and date_added is set to the current time. An empty list sends an empty batch.
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		try {
			session=this.openSession();
			conn=session.connection();
			String sql = "insert into bug_file_table (bug_id,title,"
							+ "description,filename,folder,filesize,file_type,"
							+ "date_added ) values (?,?,?,?,?,?,?,?)";
			pstmt=conn.prepareStatement(sql);
			for (BugFileTable bft : list){
				pstmt.setInt(1, bft.getBugId());
				pstmt.setString(2, bft.getTitle());
				pstmt.setString(3, bft.getDescription());
				pstmt.setString(4, bft.getFilename());
				pstmt.setString(5, bft.getFolder());
				pstmt.setLong(6, bft.getFilesize());
				pstmt.setString(7, bft.getFileType());
				pstmt.setTimestamp(8, StringUtil.getNow());
				pstmt.addBatch();				
			}
			pstmt.executeBatch();	
			conn.commit();
		} finally{
			this.closeSession(null, pstmt, conn, session);
		}
	}
	/**
	 * 判断缺陷是否存在
	 */
	public BugTable checkBugIsExist(int projectId, int bugId) {
		// Loads one bug with its case name and cycle name. It returns null when no row matches,
		// and also on a SQLException, which is only logged.
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		BugTable bt=null;
		try {
			session=this.openSession();
			conn=session.connection();
			// The case is matched on project, case id and cycle id together. The cycle name comes
			// from plan_cycle. Both joins are LEFT, so a bug with no case or cycle still loads,
			// with null names.
			String sql="select b.*,sac.`NAME` caseName,pc.`name` cycleName from bug_table b"+
					   " LEFT JOIN sceneallcase sac ON b.project_id = sac.PROJECT_ID "+
					   		   "AND b.fk_case_id = sac.pk_id AND b.fk_cycle_id = sac.cycleId"+
					   " LEFT JOIN plan_cycle pc ON b.fk_cycle_id = pc.pk_id ";
			sql += "where b.project_id = ? and b.id = ?";
			pstmt=conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, bugId);
			rset=pstmt.executeQuery();
			// Only the first joined row is read. If several case rows match, the rest are ignored.
			if(rset.next()){
				bt=new BugTable();
				// The id and project are taken from the arguments, not from the row, because they
				// are the query's own filters.
				bt.setId(bugId);
				bt.setProjectId(projectId);
				bt.setDuplicateId(rset.getInt("duplicate_id"));
				bt.setPriority(rset.getShort("priority"));
				bt.setSeverity(rset.getShort("severity"));
				bt.setAlias(rset.getString("alias"));
				bt.setReproducibility(rset.getShort("reproducibility"));
				bt.setProjection(rset.getShort("projection"));
				bt.setReporterId(rset.getInt("reporter_id"));
				bt.setHandlerId(rset.getInt("handler_id"));
				bt.setStatus(rset.getShort("status"));
				bt.setResolution(rset.getShort("resolution"));
				bt.setCategory(rset.getString("category"));
				bt.setDateSubmitted(rset.getDate("date_submitted"));
				bt.setLastUpdated(rset.getDate("last_updated"));
				bt.setBugTextId(rset.getInt("bug_text_id"));
				bt.setDeadline(rset.getDate("deadline"));
				bt.setCaseId(rset.getString("fk_case_id"));
				bt.setCaseName(rset.getString("caseName"));
				bt.setCycleId(rset.getString("fk_cycle_id"));
				bt.setCycleName(rset.getString("cycleName"));
				bt.setEta(rset.getShort("eta"));
				bt.setOs(rset.getString("os"));
				bt.setOsBuild(rset.getString("os_build"));
				bt.setPlatform(rset.getString("platform"));
				bt.setVersion(rset.getString("version"));
				bt.setFixedInVersion(rset.getString("fixed_in_version"));
				bt.setBuild(rset.getString("build"));
				bt.setProfileId(rset.getShort("profile_id"));
				bt.setViewState(rset.getShort("view_state"));
				bt.setSummary(rset.getString("summary"));
				bt.setSponsorshipTotal(rset.getInt("sponsorship_total"));
				bt.setSticky(rset.getByte("sticky"));
				bt.setCc_id(rset.getString("cc_id"));
				bt.setCategoryId(rset.getInt("category_id"));
			}
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		finally{
			this.closeSession(session);
		}
		return bt;
	}
	
	/**
	 * Runs the same transactional save as saveBug, with two differences. There is no alias check.
	 * Instead, a bug with view_state 1 and a non-empty os is rejected when another bug already has
	 * that os and view_state. A SQLException is rolled back and rethrown instead of being reported
	 * in JSON.
	 */
	public synchronized void saveBugInfo(BugTable bug,Integer workflowTempId,String description,String description1,Object customfield,Object bugfiletableId,String userName,Integer roleId,int moudleId)
	         throws Exception{
	        Session session = null;
	        Connection conn = null;
	        int bugnewid = sysdao.increaseTranIndex("bug_table", bug.getProjectId());
	        bug.setBugnewid(bugnewid);
	         try {
	           session = this.openSession();
	           conn = session.connection();
	           conn.setAutoCommit(false);
	           if(bug.getViewState()==1&&bug.getOs()!=null&&!"".equals(bug.getOs())){
	        	   // The "bug_code_exist" exception is thrown before anything is written. It is
	        	   // not a SQLException, so it skips the rollback handler and reaches the caller
	        	   // once finally closes the session.
	        	   if(this.checkBugCodeIsExist(bug,conn)){
	        		   log.info("bug_code_exist");
	        		   throw new Exception("bug_code_exist");
	        	   }
	           }
	           int bugTextId = this.saveBugText(conn,bug.getProjectId(),description,description1); 
	           bug.setBugTextId(bugTextId);   
	           //提交的缺陷添加到缺陷表                   
	           this.addbugInfo(bug,conn,bug.getProjectId());
	           if(customfield!=null&&!"".equals(customfield)){
	           	addFieldValue(conn, bug.getId(),customfield, bug.getProjectId(),moudleId);
	           }
	           if(bugfiletableId!=null&&!"".equals(bugfiletableId)){
	                 addbugFile(bug.getId(),conn,bugfiletableId, bug.getProjectId());
	           }
	           //设置缺陷记录状态
	           this.updateCurrActivityID(bug.getId(), 1, bug.getProjectId(), conn);  
	           conn.commit();
	           sendMail(userName,bug);
	        } catch (SQLException ex) {
	       	log.error(ex.getMessage());
	           conn.rollback();
	           ex.printStackTrace();
	           throw ex;
	        } finally {
	            closeSession(null, null, conn, session);
	        }
	        // The workflow is created only when the save above completed, because both failure
	        // paths throw before this line.
	        this.addBugActivity(bug.getReporterId(),workflowTempId, bug.getId(),bug.getProjectId());
	    }
	        /**
	     * 判断缺陷添加模块上传的文件code是否存在
	     * @param bt
	     * @return
	     */
	    private boolean checkBugCodeIsExist(BugTable bt,Connection conn) throws SQLException{
	   	 // Returns true as soon as the first matching row has a positive id. Otherwise it returns
	   	 // false, and that includes the case where no row matches.
	   	 PreparedStatement pstmt=null;
	     ResultSet rset=null;
	     try {

	         String sql="select id from bug_table where os = ? and view_state = ?";
	         pstmt=conn.prepareStatement(sql);
	         pstmt.setString(1, bt.getOs());
	         pstmt.setInt(2, bt.getViewState());
	         rset=pstmt.executeQuery();
	         if(rset.next()){
	        	if(rset.getInt(1)>0)
	        		return true;
	         }
	      } finally {
	         closeSession(rset, pstmt, null, null);
	      }
	     
	      return false;	     
	    }
	
	    
	    /**
	     * 通过WEB 上传提交缺陷
	     */
	    public void saveBugInfoFromWeb(BugTable bug,Object bugfiletableId,Integer roleId,int moudleId) throws Exception{
	    	 // The empty strings for description1, customfield and bugfiletableId make the
	    	 // optional field and file steps skip through their "".equals checks. The description
	    	 // is read here, before addbugInfo overwrites it.
	    	 this.saveBugInfo(bug, bug.getWorkflow(),bug.getDescription(),"","","",bug.getCreateName(),roleId,moudleId);
	    }


	    /*
	     * 把缺陷信息创建流程
	     */
	    public void addBugWorkflow(BugTable bug,Integer workflowTempId,Integer roleId) throws Exception{
	    	this.addBugTmpActivity(bug.getReporterId(),workflowTempId, bug.getId(),roleId,bug.getProjectId());
	    }
	    /* 删除旧的工作流
	     */
	    public void deleteOldWorkflow(List<BugTable> bugList){
	    	// An empty list does nothing. All bugs are taken to belong to the project of the first
	    	// bug.
	    	if(bugList.size()>0){

	    		Session session=null;
				Connection conn=null;
				Statement stmt=null;
				PreparedStatement ps=null;
				try 
				{
					session=this.openSession();
					conn=session.connection();
					conn.setAutoCommit(false);	
					stmt = conn.createStatement();
					BugTable bt = bugList.get(0);
					// cleanTable deletes every row of activity and workflow in that project's
					// schema, not only the rows for the listed bugs.
					this.cleanTable("activity", bt.getProjectId(), stmt);
					this.cleanTable("workflow", bt.getProjectId(), stmt);
					// One placeholder is built per bug. For example, three bugs give "?,?,?".
					StringBuffer ids=new StringBuffer();
					for(int i=0;i<bugList.size();i++){
						ids.append(i>0?",?":"?");
					}
					// Only bugs in status 3 are reset to status 1 with current activity 1. Bugs in
					// any other status keep their values.
					ps=conn.prepareStatement("update bug_table set status = 1,sponsorship_total = 1 where status = 3 and id in ("+ids+")");
					for(int i=0;i<bugList.size();i++){
						ps.setInt(i+1, bugList.get(i).getId());
					}
					ps.executeUpdate();
					conn.commit();
					System.out.println("delete success");
				} catch (SQLException ex) {
					log.error(ex.getMessage());
					log.error(ex.getMessage());
					ex.printStackTrace();
				} finally {
					// The update statement is closed first, then the plain statement together with
					// the connection and session.
					this.closeSession(null,ps,null,null);
					this.closeSession(null,stmt,conn,session);
				}
	    	}
	    }
	    /**
	   	 * 把对应的工作流的状态修改为新建执行人的工作流
	   	 * @param bugList
	   	 */
	       public void changeBugStatus(List<BugTable> bugList) throws Exception{
	    	   // An empty list does nothing. Bugs in status 1 are skipped. Each other bug has its
	    	   // activity rows with id 5, or with ids 5 and 8, handed to the bug's handler.
	    	   if(bugList.size()>0){
	       		Session session=null;
	   			Connection conn=null;
	   			PreparedStatement pstmt = null;
	   			PreparedStatement updatePstmt = null;
	   			ResultSet rset = null;
	   			try 
	   			{
	   				session=this.openSession();
	   				conn=session.connection();
	   				conn.setAutoCommit(false);	
	   				BugTable bt = bugList.get(0);
	   				// The activities are looked up in the workflow whose id equals the bug id.
	   				String sql = "select activityid from activity where workflowid = ? and (id = 5 or id = 8)";
	   				String updateSql = "update activity set userref = ?,ispassed = char(1) where activityid = ?";
	   				List<Integer> activityIdList = new ArrayList<Integer>(2);
	   				pstmt = conn.prepareStatement(sql);
	   				updatePstmt = conn.prepareStatement(updateSql);
	   				int count = 0;
	   				for(BugTable bug : bugList){
	   					// The id list is reused for every bug, so it is cleared first to drop the
	   					// previous bug's ids.
	   					activityIdList.clear();
   						if(bug.getStatus()!=1){
   							pstmt.setInt(1, bug.getId());
   							rset = pstmt.executeQuery();
   							while(rset.next()){
   								activityIdList.add(rset.getInt(1));
   							}
							updatePstmt.setInt(1, bug.getHandlerId());
   							// The workflow must have at least one matching activity row, and two
   							// for status 8. Otherwise get throws IndexOutOfBoundsException.
   							updatePstmt.setInt(2, activityIdList.get(0));
   							updatePstmt.addBatch();
   							count++;
   							// Only bugs in status 8 also get their second activity reassigned.
   							if(bug.getStatus() == 8 ){
   								updatePstmt.setInt(1, bug.getHandlerId());
   								updatePstmt.setInt(2, activityIdList.get(1));
   	   							updatePstmt.addBatch();
   							}
   							// count counts bugs, not statements, so a flushed batch can hold up to
   							// 100 updates. For example, 120 eligible bugs flush at 50 and at 100,
   							// and the final executeBatch sends the last 20.
   							if(count%50 == 0){
								updatePstmt.executeBatch();
							}
   						}
	   				}
   					updatePstmt.executeBatch();
   					conn.commit();
   	   				System.out.println("success");
	   			}catch (SQLException ex) {
						conn.rollback();
						log.error(ex.getMessage());
						log.error(ex.getMessage());
						ex.printStackTrace();
						throw ex;
	   			} 
	   			finally {
	   				this.closeSession(null, updatePstmt, null, null);
					this.closeSession(rset, pstmt, conn, session);
				}
	       	}
	      }
	      /**
	       * Deletes every row of the named table in the project's schema, as resolved by
	       * DefaultSchema.getDatabase. Callers pass fixed table names, because the name is
	       * concatenated straight into the SQL.
	       */
	      private void cleanTable(String table,Integer projectId,Statement stmt) throws SQLException{	
	    	String sql="delete from "+DefaultSchema.getDatabase(projectId)+"."+table;
	    	stmt.execute(sql);
	      }
	      /**
	       * 根据角色获取测试人员分包功能,参数:projectId 项目ID,access_level 角色id
	       */
	      public JSONArray loadUserByRole(Integer projectId,int access_level,String queryName) throws SQLException{
	      	Session session=null;
	      	Connection conn=null;
	      	PreparedStatement pstmt=null;
	      	ResultSet rset=null;
	      	session=this.openSession();
	      	conn=session.connection();
	      	JSONObject returnObj=new JSONObject();
	      	JSONArray userArr=new JSONArray();
	      	// Project and role ids are concatenated as ints. The optional name filter is added as
	      	// two LIKE parameters.
	      	String sql="SELECT DISTINCT(s.id),s.login_id,s.user_name,s.user_email,s.access_level,r.projectManager,r.role_id" +
	      			" from sys_user_role r LEFT JOIN sys_user s " +
	      			"ON r.user_id =s.id where r.project_id = "+projectId;
	      	sql+=" and r.role_id = "+access_level;
	      	if(queryName != null && !"".equals(queryName.trim())){
	      		sql = sql.concat(" and (s.login_id like ? or s.user_name like ?)");
	      	}
	      	try {
	      	pstmt=conn.prepareStatement(sql);
	      	if(queryName != null && !"".equals(queryName.trim())){
	      		// A query name "li" binds "%li%" to both the login and the user-name conditions,
	      		// so either one can match.
	      		pstmt.setString(1, "%".concat(queryName).concat("%"));
	      		pstmt.setString(2, "%".concat(queryName).concat("%"));
	      	}
	      	rset=pstmt.executeQuery();
	      	while(rset.next()){
	      		returnObj.put("id", rset.getInt(1));
				// userName uses the same login-and-bracketed-name display format as the history
				// remarks.
				returnObj.put("userName", rset.getString(2)+"【"+rset.getString(3)+"】");
				returnObj.put("mRealName", rset.getString(3));
				userArr.add(returnObj);
	      	}
	      	} finally {
	      	this.closeSession(rset,pstmt,conn, session);      	
	      	}
	      	return userArr;
	      }


		/**
		 * Inserts or updates the single outconfig_table value for a project and module type: if a
		 * row exists it is updated, otherwise one is inserted. The method is synchronized on the
		 * DAO instance, so calls on the same instance cannot interleave the lookup and the write.
		 * It returns false on a SQLException and true otherwise.
		 */
		public synchronized boolean saveOutConfig(Integer projectId, Integer type,String value) {
			Session session=null;
			Connection conn=null;
			PreparedStatement pstmt=null;
			ResultSet rs=null;
			session=this.openSession();
			conn=session.connection();
			String query="select * from outconfig_table where projectId =? and moduletype =?";
			// The insert is positional, so outconfig_table must have exactly these three columns,
			// in this order.
			String insert="insert into outconfig_table values(?,?,?)";
			String update="update outconfig_table set attributeValue = ? where projectId = ? and moduletype = ?";
			try {
				conn.setAutoCommit(false);
				pstmt=conn.prepareStatement(query);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, type);
				rs=pstmt.executeQuery();
				if(rs.next()){
					pstmt=conn.prepareStatement(update);
					pstmt.setString(1, value);
					pstmt.setInt(2, projectId);
					pstmt.setInt(3, type);
					pstmt.executeUpdate();
				}else{
					pstmt=conn.prepareStatement(insert);
					pstmt.setInt(1, projectId);
					pstmt.setInt(2, type);
					pstmt.setString(3, value);
					pstmt.executeUpdate();
				}
				
				conn.commit();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return false;
			}finally{
				closeSession(rs, pstmt, conn, session);
			}
			return true;
		}

		/**
		 * Returns the template id of the workflow whose id is this bug id, in the project's
		 * schema, or 0 when there is no such row or the query fails. The finally block still
		 * closes the session when the try returns early.
		 */
		public Integer isWorkFlow(Integer workflowBugId, Integer projectId) {
			Session session=null;
			Connection conn=null;
			PreparedStatement ps=null;
			ResultSet rs=null;
			String sql="select templeteid from "+setDatabase(projectId)+".workflow where workflowid = ?";
			try {
				session=this.openSession();
				conn=session.connection();
				ps=conn.prepareStatement(sql);
				ps.setInt(1, workflowBugId);
				rs=ps.executeQuery();
				if(rs.next()){
					return rs.getInt(1);
				}
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			} finally{
				this.closeSession(rs, ps, conn, session);
			}
			return 0;
		}
		
		
		/**
		 * Returns the user's role ids in the project. Errors are logged and give an empty or
		 * partly filled list.
		 */
		public List<Integer> getRoleList(Integer userId,Integer projectId){
			Session session=null;
			Connection conn=null;
			PreparedStatement ps=null;
			ResultSet rs=null;
			List<Integer> roleList=new ArrayList<Integer>();
			String sql="SELECT role_id FROM sys_user_role WHERE user_id=? AND project_id=?";
			try {
				session = this.openSession();
				conn=session.connection();
				ps=conn.prepareStatement(sql);
				ps.setInt(1, userId);
				ps.setInt(2, projectId);
				rs=ps.executeQuery();
				while(rs.next()){
					roleList.add(rs.getInt(1));
				}
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			} finally {
				this.closeSession(rs, ps, conn, session);
			}
			return roleList;
		}
		
		/**
		  * 获取缺陷的属性状态、严重性、优先级
		 */
		public Map<String,List<JSONObject>> getAllBugProperties(){
			Session session=null;
			Connection conn=null;
			PreparedStatement pstmt=null;
			ResultSet rset=null;
			Map<String,List<JSONObject>> map=new HashMap<String,List<JSONObject>>();
			List<JSONObject> list=null;
			JSONObject bean=null;
			String plname="";
			// Only the global rows (project_id -1) of the three pick lists are read. ORDER BY
			// plname keeps each list's rows together, and the grouping loop below depends on that.
			String sql="select plname,tx_value,tx_desc from tx_pklistmemo " +
					   "where project_id = -1 and (plname='bug_table_status' " +
					   "or plname='bug_table_priority' or plname='bug_table_severity') ORDER BY plname";
			try {
				session=this.openSession();
				conn=session.connection();
				pstmt=conn.prepareStatement(sql);
				rset=pstmt.executeQuery();
				while(rset.next()){
					// The list for the first group is created on the first row only.
					if(list==null&&"".equals(plname)){
						list=new ArrayList<JSONObject>();
					}
					// When plname changes, the finished list is stored under the previous name.
					// For example, rows priority a, priority b, severity c store [a, b] under
					// bug_table_priority when c arrives, and a new list starts with c.
					if(!"".equals(plname)&&!plname.equals(rset.getString("plname"))&&list!=null){
						map.put(plname, list);
						list=new ArrayList<JSONObject>();
					}
					plname=rset.getString("plname");
					bean=new JSONObject();
					bean.put("value", rset.getInt("tx_value"));
					bean.put("desc", rset.getString("tx_desc"));
					list.add(bean);
				}
				// The last group is stored after the loop. With no rows, the map comes back empty.
				if(list!=null&&list.size()>0){
					map.put(plname, list);
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				log.error(e.getMessage());
			}
			finally{
				this.closeSession(rset, pstmt, conn, session);
			}
			return map;
		}
		/**
		 * 查询用户在项目中的角色id
		 */
		public List<Integer> queryUserRole(int projectId, int userId) throws SQLException{
			// Returns the user's role ids in the project, like getRoleList, except that SQL errors
			// propagate to the caller.
			Session session = null;
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			List<Integer> list = new ArrayList<Integer>();
			String sql = "select role_id from sys_user_role where project_id = ? and user_id = ?";
			session = this.openSession();
			conn = session.connection();
			try {
				conn.setAutoCommit(false);
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, userId);
				rs = pstmt.executeQuery();
				while(rs.next()){
					list.add(rs.getInt("role_id"));
				}
			} finally{
				this.closeSession(session);
			}
			
			return list;
		}
		
		/**
		 * 查询项目的自定义字段模板id
		 */
		public int queryBugModuleId(int projectId) throws SQLException {
			// Returns the project's custom-field template id. If several rows match, the last one
			// wins, and 0 is returned when there is none. The four-argument addFieldValue calls
			// this, and it opens its own session.
			Session session = this.openSession();
			Connection conn = session.connection();
			PreparedStatement ps = null;
			ResultSet rs = null;
			int moduleId = 0;
			try {
			StringBuffer sql = new StringBuffer("select module_attribute from pm_project_info where project_id = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			while(rs.next()){
				moduleId = rs.getInt(1);
			}
			} finally {
			this.closeSession(rs, ps, conn, session);
			}
			return moduleId;
		}


		/**
		 * 查询项目使用的工作流
		 */
		public Integer queryWorkFlowByProjectId(int projectId)
				throws SQLException {
			// Returns the workflow column for the project, or 0 when no row exists.
			Session session = null;
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			int workflow = 0;
			String sql = "select workflow from pm_project_info where project_id = ?";
			session = this.openSession();
			conn = session.connection();
			try {
				conn.setAutoCommit(false);
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, projectId);
				rs = pstmt.executeQuery();
				while(rs.next()){
					workflow = rs.getInt("workflow");
				}
			} finally{
				this.closeSession(session);
			}
			return workflow;
		}
	
	/**检查相同名字的bug是否存在
	 * @param projectId
	 * @param bugName
	 * @param bugId
	 * @return
	 */
	public BugTable checkBugNameIsExist(int projectId ,String bugName,int bugId){
		// Returns the other bug in the project with the same alias, or null when there is none.
		// uniqueResult makes Hibernate throw if more than one other bug matches.
		Session session=null;
		BugTable bt=null;
		try{
			session=openSession();
			String sql="select * from bug_table where project_id = ? and alias = ? and id != ?";
			bt=(BugTable)session.createSQLQuery(sql).addEntity(BugTable.class).setInteger(0, projectId)
			.setString(1, bugName).setInteger(2, bugId).uniqueResult();
		}finally{
			closeSession(session);
		}
		return bt;
	}

	/* (non-Javadoc)
	 * @see com.lormeria.cbod.flex.dao.inter.IBugReportDAO#resetBugActivity(java.lang.Integer, java.util.List, int, int)
	 */
	@Override
	public void resetBugActivity(Integer projectId, List<BugTable> bugList,int workflowTempId,int roleId)throws Exception {
		Session session=null;
		Connection conn=null;
		Statement stmt=null;
		ResultSet rset=null;
		try{
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			stmt=conn.createStatement();
			StringBuffer condition=new StringBuffer();
			// Each bug adds " workflowid=<id>" to an OR condition. The flush test below is true
			// for i = 0, because 0 % 5 is 0, and for every i > 0, because i > 0. So each bug's
			// rows are deleted by their own statements and the condition is cleared afterwards.
			int len=bugList.size()-1;
			for(int i=0;i<bugList.size();i++){
				BugTable bt=bugList.get(i);
				if(condition.length()>0){
					condition.append(" or");
				}
				condition.append(" workflowid=").append(bt.getId());
				if(i>0||i%5==0||i==len){
					// The dependent activity tables are deleted before activity itself, because
					// their subselects find rows through activity. Route tables are handled the
					// same way before route, and workflow is deleted last. For bug 40, the
					// activity delete reads "delete from <schema>.activity where  workflowid=40".
					String sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
						append(".`rtpriviousactivity` where activityid in (select activityid from ").
						append(DefaultSchema.getDatabase(projectId)).append(".activity where ").
						append(condition.toString()).append(")").toString();
					stmt.execute(sql);
					sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
						append(".`acttransitionto` where activityid in (select activityid from ").
						append(DefaultSchema.getDatabase(projectId)).append(".activity where ").
						append(condition.toString()).append(")").toString();
					stmt.execute(sql);
					sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
						append(".`nextstatus` where activityid in (select activityid from ").
						append(DefaultSchema.getDatabase(projectId)).append(".activity where ").
						append(condition.toString()).append(")").toString();
					stmt.execute(sql);
					sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
						append(".activity where ").
						append(condition.toString()).toString();
					stmt.execute(sql);
					sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
						append(".`status` where ").
						append(condition.toString()).toString();
					stmt.execute(sql);
					sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
						append(".rtpriviousactivity where routeid in (select routeid from ").
						append(DefaultSchema.getDatabase(projectId)).append(".route where ").
						append(condition.toString()).append(")").toString();
					stmt.execute(sql);
					sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
						append(".rttransitionto where routeid in (select routeid from ").
						append(DefaultSchema.getDatabase(projectId)).append(".route where ").
						append(condition.toString()).append(")").toString();
					stmt.execute(sql);
					sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
						append(".route where ").
						append(condition.toString()).toString();
					stmt.execute(sql);
					sql=new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).
						append(".workflow where ").
						append(condition.toString()).toString();
					stmt.execute(sql);
					condition.delete(0,condition.length());
				}
			}
			// Each bug's current activity is reset to 1 in the same transaction as the deletes.
			for(int i=0;i<bugList.size();i++){
				BugTable bt=bugList.get(i);
				updateCurrActivityID(bt.getId(), 1, projectId, conn);
			}
			conn.commit();
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}finally{
			closeSession(rset,stmt,conn,session);
		}
		// New workflows are created only after the commit and close, using the given template and
		// role for each bug's reporter.
		for(int i=0;i<bugList.size();i++){
			BugTable bt=bugList.get(i);
			addBugActivity( bt.getReporterId(), workflowTempId, bt.getId(), roleId, projectId );
		}
		
	}
	
	/**
	 * Works like the four-argument version, except that the role id is passed to sw.open.
	 * Exceptions are rethrown without being logged here.
	 */
	private void addBugActivity( Integer userId,Integer workflowTempId,Integer bugId,Integer roleId,Integer projectId )throws Exception
	{	 
		log.debug(new StringBuilder("workflowTmpID = ").append(workflowTempId).toString());
		try {
			// Comparing the Integer with 0 unboxes it, so a null template id throws. 0 again maps
			// to template 1.
			if (workflowTempId == 0) {
				String tempId = workflowTempId.toString();
				if (tempId != null && tempId != "" && !"0".equals(tempId))
					workflowTempId = Integer.parseInt(tempId);
				else workflowTempId = 1;
			}
		   Engine engine = Engine.getInstance();
			   log.info(new StringBuilder("create workflow using templete ID[").append(workflowTempId)
					   .append("]").toString());
	
	   if (engine.createWorkflow(bugId, workflowTempId,projectId)) {
		   log.debug(new StringBuilder("get workflow by ID[").append(bugId).append("]").toString());
		   SimpleWorkflow sw = engine.getWorkflow(bugId,projectId);
		   log.info(new StringBuilder("open workflow by userID[").append(projectId).append("]").toString());
		   sw.open(userId, 1, roleId,projectId);
		   log.info(new StringBuilder("submit activity 1 by userID[").append(userId).append("]").toString());
		   sw.submitActivity(userId, 1,projectId);
		   //把当前流程执行到第几步和现在状态保存起来,以便流程扭转的时候用
		   WorkflowBean wfBean = new WorkflowBean();
		   wfBean.setBugId(bugId);
		   wfBean.setCurrentActId(1);
		   wfBean.setCurrentStatusId(1);
		   wfBean.saveCurrentActivityAndStatus(projectId, StringUtil.getNow1());
	   }
		}catch(Exception e){
			throw e;
		}
		
	}
	/**
	 * 提交缺陷，并发送邮件通知
	 */
	public synchronized JSONObject saveBug(BugTable bug, Integer workflowTempId,String description,String description1, Object customfield, Object bugfiletableId,String userName,Integer roleId,String lang) throws Exception 
	{
		// Follows the same steps as the other saveBug, with these differences: it takes a role and
		// a language, writes custom fields through the four-argument addFieldValue, does not
		// return bug_new_id, and localizes the mail's status text.
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		Session session=null;
		Connection conn=null;
		
		// The alias check happens before the per-project number is drawn, so a rejected bug does
		// not use up a number.
		BugTable bugTable = checkBugNameIsExist(bug.getProjectId(),bug.getAlias(),bug.getId());
		if(bugTable!=null){
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "bug_name_has_already_exist");
			return returnInfo;
		}
		
		int bugnewid = sysdao.increaseTranIndex("bug_table", bug.getProjectId());
		bug.setBugnewid(bugnewid);
		try {
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			setDatabase(bug.getProjectId());
			int bugTextId=saveBugText(conn,bug.getProjectId(),description,description1);
			bug.setBugTextId(bugTextId);
			addbugInfo(bug,conn,bug.getProjectId());
			if(customfield!=null&&!"".equals(customfield)){
				// This version finds the template through queryBugModuleId instead of taking a
				// module id from the caller.
				addFieldValue(conn,bug.getId(),customfield,bug.getProjectId());
			}
			if(bugfiletableId!=null&&!"".equals(bugfiletableId)){
				addbugFile(bug.getId(),conn,bugfiletableId,bug.getProjectId());
			}
			updateCurrActivityID(bug.getId(), 1, bug.getProjectId(),conn);
			conn.commit();
			returnInfo.put("bug_table_id",bug.getId());
			sendMail(userName , bug , lang);
		} catch (SQLException ex) {
			conn.rollback();
			ex.printStackTrace();
			returnInfo.put("flag", false);
			// A SQLException is rolled back, and the JSON result reports a fixed error key instead
			// of throwing.
			returnInfo.put("errorInfo", "bug_report_error!");
			return returnInfo;
		}finally{
			closeSession(null,null,conn,session);
		}
		// This runs after the connection is closed, so the workflow is outside the commit and
		// rollback above. It does not run when the save was rolled back.
		addBugActivity( bug.getReporterId(), workflowTempId, bug.getId(), roleId, bug.getProjectId() );
		return returnInfo;
	}
	
	/**
	 * Inserts one custom_field_value_table row, in the project's schema, that always lists value1
	 * through value20. Columns with no value get null. For example, seq 4 with "A" and seq 7 with
	 * "B" set value4 and value7 and leave the other eighteen null.
	 */
	public void addFieldValue( Connection conn , int bugId ,Object customfield,Integer projectId)throws SQLException
	{
		PreparedStatement ps = null;
		 try {
			if(customfield!=null&&!"".equals(customfield)){
				 JSONArray fieldArr = JSONArray.fromObject(customfield);
				 // colValueMap is keyed by column_seq. Sequences outside 1 to 20 are never read
				 // below, so their values are not stored.
				 HashMap<Integer,String> colValueMap = setColValue(conn,fieldArr,queryBugModuleId(projectId),projectId);
				   String sql = new StringBuilder("insert into ").append(setDatabase(projectId)).
				   	append(".custom_field_value_table(bug_id,project_id")
			        	.toString();
				    // Appends ",value1" through ",value20" to the column list.
				    for(int i=1;i<=20;i++){
						sql=new StringBuilder(sql).append(",value").append(i).toString();
					}
				    sql=new StringBuilder(sql).append(") values(?,?").toString();
				    // Appends twenty placeholders after the two for bug_id and project_id, which
				    // makes 22 and matches the 22 columns.
				    for(int i=0;i<20;i++){
						sql=new StringBuilder(sql).append(",?").toString();
					}
				    sql=new StringBuilder(sql).append(")").toString();
				    ps = conn.prepareStatement(sql);
				    int index =1; 
				   	if(fieldArr.isArray()) {
						ps.setInt(index++,bugId);
						ps.setInt(index++, projectId);
						for(int i=0;i<20;i++){
							// Loop index i is bound to column_seq i+1. A missing key binds null
							// through setString.
							ps.setString(index++,colValueMap.get(i+1));
						}
				   	}
				    	ps.executeUpdate();
			 }
		 } finally {
			 // Only the statement is closed. The caller's connection stays open for the commit.
			 if(ps!=null){
				 ps.close();
			 }
		 }
	}
	
	/**
	 * Queues the same mail as the two-argument sendMail, but with a localized history record.
	 * Failures are only logged.
	 */
	private void sendMail(String userName,BugTable bug,String lang){
		try {
			BugHistoryRemark hr=getBugHistoryRemark(bug, userName,lang);
			int[] persons={bug.getReporterId(),bug.getHandlerId()};
			SenderMail.getInstance().addMailInfo(bug.getProjectId(),bug.getReporterId(),hr,persons,bug);
		} catch (Exception e) {
			log.debug(e.getMessage());
			log.error("缺陷邮件提交失败！");
		}
	}
	
	/**
	 * The new-status text is looked up by TCLang under the key "bugreportDao.new" in the given
	 * language, instead of being a fixed literal.
	 */
	private BugHistoryRemark getBugHistoryRemark(BugTable bt,String userName,String lang){
		BugHistoryRemark bhr=new BugHistoryRemark();
		bhr.setBugId(bt.getId());
		bhr.setUsername(userName);
		bhr.setDateModified(StringUtil.getNow1());
		bhr.setNewStatus(TCLang.getString("bugreportDao.new",lang));
		bhr.setRemark(bt.getAlias());
		return bhr;
	}
}
