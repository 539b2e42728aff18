/*
 * Reads and writes requirement-tree data over JDBC: requirement rows, their scenes, the test cases
 * and components linked to those scenes, per-field change history and one attached file blob per
 * requirement. Most interface methods borrow a Connection from the Hibernate session given to
 * setSession, pass it to an overload that takes the Connection, and close it in finally; those
 * overloads run the SQL and close their own statements. The tree is rebuilt from rows ordered by
 * level, each row attached to a parent from the level read just before it. The browsing methods
 * return maps whose key prefix, "0_" or "1_", marks the kind of node. Scene setup is copied by
 * reading a case's component, dependency and io rows as maps and inserting them again under a
 * scene with the addTc_scene_set methods.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.ReqHistoryModel;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.requirement.RequirementTreeModel;
import com.lormeria.requirement.RequirementTreeNode;
import com.lormeria.requirement.StoreAndGetRequirment;

import java.awt.Component;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * DAO for requirements and scenes. It inherits from UserInfoDAO, whose
 * getUserDataConditionSqlBuffer narrows the query in getSceneByPrentId. The session-based methods
 * need setSession to have been called first; the Connection-based overloads work on whatever
 * connection the caller passes and leave it open, except the int overload of
 * getRequirementAccessory.
 */
@SuppressWarnings("serial")
public class RequirementDAO extends UserInfoDAO implements StoreAndGetRequirment,IRequirementDAO {
	private DataSource dataSource = null;
	/**
	 * Schema prefix written in front of table names as database + "." + table. Several joined
	 * tables and tc_scene_set_io are named without it.
	 */
	private String database = "";
	/**
	 * Created on first use by getTreeVector and filled by getAllNode. Entries build up across
	 * calls on the same instance, because nothing here clears the vector.
	 */
	private Vector treeVector = null;
	/**
	 * Source of connections for the wrapper methods below. Each wrapper calls session.connection()
	 * once and closes what it gets back.
	 */
	protected org.hibernate.Session session=null;
	Logger log = Logger.getLogger(RequirementDAO.class);

	public void setProjectId(String projectId) {
	}

	public RequirementDAO() {

	}

	public RequirementDAO(DataSource ds) {
		this.dataSource = ds;
	}
	/**
	 * Stores the Hibernate session that every session-based wrapper in this class draws its
	 * connection from.
	 */
	@Override
	public void setSession(org.hibernate.Session _session){
		this.session=_session;
	}
	/**
	 * Returns true when no requirement in the project already has this exact name. A failure also
	 * gives true: bool starts as true and exceptions are only printed. If session.connection()
	 * throws, conn stays null, and the NullPointerException from close() is caught and printed as
	 * well.
	 */
	@Override
	public boolean isReqName(String reqName,Integer projectId) {
		Connection conn=null;
		boolean bool=true;
		try{
			conn=this.session.connection();
			bool=isReqName(reqName, conn, projectId);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {conn.close();	} catch (Exception e) {e.printStackTrace();}
		}
		return bool;
	}

	/**
	 * Returns the level a new child of rqid would get, which is the stored level plus one. It
	 * returns 0 when the row is missing or the lookup fails.
	 */
	@Override
	public int getlevel(int rqid,Integer projectId) {
		Connection conn=null;
		int level=0;
		try{
			conn=this.session.connection();
			level=getlevel(rqid, conn, projectId);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {conn.close();	} catch (Exception e) {e.printStackTrace();}
		}
		return level;
	}

	/**
	 * Returns the display list built by the Connection overload, or null when any exception
	 * occurs. The connection is closed in finally after the result has been obtained.
	 */
	@Override
	public List getReqInfo(int rqid,Integer projectId,String lang){
		Connection conn=null;
		try{
			conn=this.session.connection();
			return getReqInfo(rqid, conn, projectId,lang);
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			try {conn.close();	} catch (Exception e) {e.printStackTrace();}
		}
		
	}

	/**
	 * Inserts one requirement row in its own transaction. Only a SQLException triggers a rollback;
	 * any other exception is printed without a rollback. The connection is closed in every case,
	 * and the null check prevents a second failure when the connection was never obtained.
	 */
	@Override
	public void storeTreeNodeToDB(RequirementTreeNode node,Integer projectId,String userName) {
		Connection conn=null;
		try{
			conn=this.session.connection();
			// Auto-commit is switched off so that the insert becomes visible only through an
			// explicit commit. The commit happens inside the delegate and again just below.
			conn.setAutoCommit(false);
			storeTreeNodeToDB(node, conn, projectId,userName);
			conn.commit();
		}catch (SQLException e) {
			try {conn.rollback();} catch (SQLException e1) {e1.printStackTrace();}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {if (conn!= null) conn.close();} catch (Exception e) {e.printStackTrace();}
		}
	}

	/**
	 * flag and obj are ignored. Only the node's fields are written, through updateRequirement, and
	 * the session connection keeps the auto-commit mode it already had. Failures are printed and
	 * not propagated.
	 */
	@Override
	public void updateRequirementToDB(int flag, RequirementTreeNode node, Object obj,Integer projectId) {
		Connection conn=null;
		try{
			conn=this.session.connection();
			updateRequirement(node, conn, projectId);
		}catch (Exception e) {
			e.printStackTrace();
			
		}finally{
			try { conn.close();	} catch (Exception e) {}
		}
	}

	@Override
	public void deleRequirement(int id,Integer projectId) {
		Connection conn=null;
		try{
			conn=this.session.connection();
			conn.setAutoCommit(false);
			JSONObject jsonObject=new JSONObject();
			conn.commit();
		}catch (Exception e) {
			e.printStackTrace();
			
		}finally{
			try { conn.close();	} catch (Exception e) {}
		}
		
	}

	/**
	 * Exceptions from building the tree pass to the caller, because there is no catch. finally
	 * still closes the borrowed connection.
	 */
	@Override
	public RequirementTreeModel getRequirementTreeModelFromTable(Integer projectId) throws Exception {
		Connection conn=null;
		try{
			conn=this.session.connection();
			return getRequirementTreeModelFromTable(conn, projectId);
		}finally{
			try { conn.close();	} catch (Exception e) {}
		}
	}

	/**
	 * Same borrow-delegate-close pattern as the tree loader. The returned map uses the "0_"/"1_"
	 * key scheme described at getRequirementByPrentId(…, Connection, …).
	 */
	@Override
	public Map getRequirementByPrentId(int parentId, String keyword,Integer projectId) throws Exception {
		Connection conn=null;
		try{
			conn=this.session.connection();
			return getRequirementByPrentId(parentId, keyword, conn, projectId);
		}finally{
			try { conn.close();	} catch (Exception e) {}
		}
	}

	/**
	 * Results are not returned. They are appended to treeVector, and callers read them through
	 * getTreeVector afterwards.
	 */
	@Override
	public void getAllNode(String projectId) {
		Connection conn=null;
		try{
			conn=this.session.connection();
			getAllNode(conn, projectId);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try { conn.close();	} catch (Exception e) {e.printStackTrace();}
		}
		
	}

	@Override
	public void storeHistoryUpdate(RequirementTreeNode node, int flag,Integer projectId,String userName) {
		Connection conn=null;
		try{
			conn=this.session.connection();
			storeHistoryUpdate(node, flag, conn, projectId,userName);
			conn.commit();
		}catch (Exception sqle) {
			sqle.printStackTrace();
		}finally{
			try { conn.close();	} catch (Exception e) {}
		}
	}

	/**
	 * Passes a null date, so every history row of the node in this project comes back. On failure
	 * the result is null rather than an empty vector.
	 */
	@Override
	public Vector<String[]> getHistoryUpdate(RequirementTreeNode node,Integer projectId) {
		Connection conn=null;
		try{
			conn=this.session.connection();
			return getHistoryUpdate(node, conn, projectId, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			try { conn.close();	} catch (Exception e) {}
		}
	}

	@Override
	public void deleteHistoryFromDB(RequirementTreeNode node,String date, String projectId) {
		Connection conn=null;
		try{
			conn=this.session.connection();
		}catch (Exception e) {
			e.printStackTrace();
			
		}finally{
			try { conn.close();	} catch (Exception e) {}
		}
	}

	/**
	 * Writes the description, then commits on the borrowed connection. The delegate prints
	 * SQLExceptions itself, so the catch clauses here see only failures of getting, committing or
	 * closing the connection.
	 */
	@Override
	public void storeDetailInfoOfRequirement(int id, String description, String projectId) {
		Connection conn=null;
		try{
			conn=this.session.connection();
			storeDetailInfoOfRequirement(id, description, conn, projectId);
			conn.commit();
		}catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) { 
			e.printStackTrace();
		}finally{
			try {conn.close();} catch (Exception e) {}
		}
		
	}

	/**
	 * Auto-commit is turned off so that the blob update and the filename update in the delegate
	 * are committed together. The delegate rethrows any exception, which lets this catch roll back
	 * both updates.
	 */
	@Override
	public void storeRequirementAccessory(int id, InputStream in, String name,int length, Integer projectId) {
		Connection conn=null;
		try{
			conn=this.session.connection();
			conn.setAutoCommit(false);
			storeRequirementAccessory(id, in, name, length, conn, projectId);
			conn.commit();
		}catch (Exception sqle) {
			try {conn.rollback();} catch (SQLException e) {e.printStackTrace();}
			sqle.printStackTrace();
		}finally{
			try {conn.close();} catch (Exception e) {}
		}
		
	}

	/**
	 * Clears the attachment columns through the delegate. The borrowed connection keeps its own
	 * auto-commit mode, and errors are printed only.
	 */
	@Override
	public void deleteRequirementAccessory(int id, String projectId) {
		Connection conn=null;
		try{
			conn=this.session.connection();
			deleteRequirementAccessory(id, conn, projectId);
		}catch (Exception sqle) {
			sqle.printStackTrace();
		}finally{
			try {conn.close();} catch (Exception e) {}
		}
		
	}

	/**
	 * Returns the accessory Blob of the node's row, or null when there is no row or the read
	 * fails. The blob is returned after the connection has been closed.
	 */
	public Blob getRequirementAccessory(RequirementTreeNode node,String projectId) {
		Connection conn=null;
		try{
			conn=this.session.connection();
			return getRequirementAccessory(node, conn, projectId);
		}catch (Exception sqle) {
			sqle.printStackTrace();
			return null;
		}finally{
			try {conn.close();} catch (Exception e) {}
		}
	}
	

	/**
	 * Creates the vector on first call, so callers get a non-null vector even before getAllNode
	 * has run.
	 */
	public Vector getTreeVector() {
		if (null == treeVector) {
			treeVector = new Vector();
		}
		return treeVector;
	}

	/**
	 * Removes everything hanging off one requirement's scenes: folders on disk first, then
	 * database rows, children before parents. The two SELECTs run first because the later deletes
	 * remove the tc_req_scene and allupload_file rows they read. Every join through tc_req_scene
	 * must run before tc_req_scene itself is cleared at the end, or those deletes would match
	 * nothing. path is the base folder that the stored relative paths are appended to.
	 */
	private void deleteSceneByReqId(int rqId, Statement pstmt,int projectId,String path)
			throws SQLException {
		ResultSet rs = null;
		//获取场景预处理图片文件夹路径
		String sqlr="select target_source from "+database+".tc_req_scene "
				+ "where project_id ="+projectId+" and fk_req_id ="+rqId;
   // The one Statement is reused for every query and delete. Each ResultSet is closed before the
   // next executeQuery on the same statement.
   rs=pstmt.executeQuery(sqlr);
   List<String> target_sources=new ArrayList<String>();
   while (rs.next()) {
		   // Null and empty folder values are skipped. An empty one would make the File below
		   // point at path itself and delete the files directly inside it.
		   if(rs.getString("target_source")!=null&&(!"".equals(rs.getString("target_source")))){
			   target_sources.add(rs.getString("target_source"));
		   	}
   		}
   rs.close();
   //获取场景关联附件信息
		 String sqlrf="select filepath,filepath2,filepath3 from "+database+".allupload_file "
		  +"where project_id ="+projectId+" and fk_id in (select pk_id "
		  		+ "from "+database+".tc_req_scene where project_id ="+projectId+" and fk_req_id ="+rqId+")";
	  rs=pstmt.executeQuery(sqlrf);
	  List<String> upfiles=new ArrayList<String>();
	  while (rs.next()) {	
	   // Each attachment row contributes three entries, one per file-path column, including any
	   // that are null.
	   upfiles.add(rs.getString("filepath"));
	  	upfiles.add(rs.getString("filepath2"));
	  	upfiles.add(rs.getString("filepath3"));
		};
	  rs.close();
	  //删除场景关联预处理图片文件夹
   for(String ts:target_sources){
		    File sceneImgDri = null;
			// Stored forward slashes are turned into backslashes before joining with path. Only
			// files directly inside the folder are deleted; then the folder itself is deleted.
			sceneImgDri = new File(path+ts.replace("/","\\"));
			File[] sceneImgs=sceneImgDri.listFiles();
			if (sceneImgs!=null) {
				for(File sceneImg:sceneImgs){
					sceneImg.delete();
				}
			}
			sceneImgDri.delete();
	   }
	//删除场景关联附件文件夹
  for(String upfile:upfiles){
  	   String f=upfile.split("_")[0];
	     File sceneImgDri = null;
		 sceneImgDri = new File(path+"\\uploadfile\\scene_manage\\"+f);
		 File[] sceneImgs=sceneImgDri.listFiles();
		 if (sceneImgs!=null) {
				for(File sceneImg:sceneImgs){
					sceneImg.delete();
				}
			}
		sceneImgDri.delete();
  }
	   //删除场景关联用例附件
  String sqlmanual="delete m from "+database+".manualcase m,allcase a,tc_req_scene t " +
  		"where a.fk_scene_id = t.pk_id and m.table_name = a.table_name and a.project_id " +
  		"= t.project_id and m.project_id = a.project_id and t.fk_req_id ="+rqId+" and t.project_id ="+projectId;
  pstmt.execute(sqlmanual);
  String sqlcasefile="delete af from "+database+".allupload_file af,allcase a,tc_req_scene t " +
  		"where a.fk_scene_id = t.pk_id and af.fk_id = a.pk_id and a.project_id = t.project_id " +
  		"and af.project_id = a.project_id and t.fk_req_id ="+rqId+" and t.project_id ="+projectId;
  pstmt.execute(sqlcasefile);
  //删除场景关联用例及相关信息
  String[] ctNames={"allcase_set","allcase_set_dep","allcase_set_io"};
  // The case-set child tables are matched through allcase.table_name, so they have to be cleared
  // before allcase itself is deleted on the next line.
  for(String ctName:ctNames ){
  	  deleteRelatedSceneCaseInfo(rqId,ctName,pstmt,projectId);
       }
  deleteRelatedSceneInfo(rqId,"allcase",pstmt,projectId);
		//删除场景关联的文件信息
		String sqlscenefile="delete af from "+database+".allupload_file af,tc_req_scene t where af.fk_id = t.pk_id and af.project_id = t.project_id and t.fk_req_id ="+rqId+" and t.project_id ="+projectId;
		pstmt.execute(sqlscenefile);
	 	//删除场景相关组件信息
       deleteRelatedSceneInfo(rqId,"tc_scene_set_dep",pstmt,projectId);
       deleteRelatedSceneInfo(rqId,"tc_scene_set",pstmt,projectId);
       deleteRelatedSceneInfo(rqId,"tc_scene_set_io",pstmt,projectId);
       deleteRelatedSceneInfo(rqId,"manualscene",pstmt,projectId);
		// The three deletions that match on the requirement id itself come last; the scene rows go
		// first among them because nothing after this line joins through them.
		deleteRelatedInfo(rqId,"tc_req_scene","fk_req_id",pstmt,projectId);
		deleteRelatedInfo(rqId,"tc_req_testitem","fk_req_id",pstmt,projectId);
		deleteRelatedInfo(rqId,"tc_req_review","fk_rq_id",pstmt,projectId);
	}

	/**
	 * Deletes the rows of table whose fk_scene_id belongs to any scene of the requirement in this
	 * project. table must have fk_scene_id and project_id columns.
	 */
	private void deleteRelatedSceneInfo(int rqId, String table, Statement stmt,int projectId)
			throws SQLException {
		String sql = "delete tmp from "+database+"."+table+" tmp,tc_req_scene t " +
				"where tmp.fk_scene_id = t.pk_id and tmp.project_id = t.project_id " +
				"and t.fk_req_id ="+rqId+" and t.project_id="+projectId;
		log.debug("sql:" + sql.toString());
		stmt.execute(sql);
	}
	/**
	 * Deletes rows of a case-set table whose set_name equals the table_name of a case linked to
	 * one of the requirement's scenes. The matching is done only through allcase, so those allcase
	 * rows must still exist.
	 */
	private void deleteRelatedSceneCaseInfo(int rqId, String table, Statement stmt,int projectId)
			throws SQLException {
		String sql = "delete achild from "+database+"."+table+" achild,allcase a,tc_req_scene t " +
				"where a.fk_scene_id = t.pk_id and achild.set_name = a.table_name and a.project_id " +
				"= t.project_id and achild.project_id = a.project_id and t.fk_req_id ="+rqId+" and t.project_id ="+projectId;
		log.info("sql:" + sql.toString());
		stmt.execute(sql);
	}

	/**
	 * column names the requirement-id column of table, for example fk_req_id or fk_rq_id. Only
	 * rows of the given project are removed.
	 */
	private void deleteRelatedInfo(int rqId, String table, String column,
			Statement pstmt,int projectId) throws SQLException {
		String deleteSql = "delete from "+database+"." + table + " where " + column + " = " + rqId 
		+ " and project_id="+projectId;
		log.debug("sql:" + deleteSql);
		pstmt.execute(deleteSql);
	}

	/**
	 * With date null, all history rows of the node are deleted. Otherwise only rows whose
	 * update_date matches the given string are deleted. The statement is prepared on the
	 * connection of pstmt; a SQLException is logged and printed, not thrown.
	 */
	@Override
	public void deleteHistoryFromDB(RequirementTreeNode node, Statement pstmt,String date,Integer projectId) throws Exception {
		String exeStr = "";
		if(date != null){
			exeStr = " delete from "+database+".tc_req_history where PROJECT_ID="+projectId+" and fk_req_id = ?" +
					 " and update_date = ?" ;
		}else{
			exeStr = " delete from "+database+".tc_req_history where PROJECT_ID="+projectId+" and fk_req_id = ?";
		}
		PreparedStatement ps = null;
		try {
			ps = pstmt.getConnection().prepareStatement(exeStr);
			ps.setString(1, String.valueOf(node.getRqid()));
			if(date != null){
				ps.setString(2, date);
			}
			ps.execute();
		} catch (SQLException sqle) {
			log.error("deleteHistoryFromDB error "+exeStr);
			sqle.printStackTrace();
		} finally {
			try { if (ps != null) ps.close(); } catch (Exception e) {}
		}	
	}
	/**
	 * Two separate updates mark the attachment as gone: accessory gets the quoted text 'null' and
	 * filename gets "no accessory". The root insert in getRequirementTreeModelFromTable writes
	 * that same filename text. Failures are printed only.
	 */
	public void deleteRequirementAccessory(int id,Connection conn,String projectId)throws Exception{
	String sql = null;
		PreparedStatement stmt = null;
		try{
			sql = "update "+database+".requirement set accessory = 'null'"+ " " +" where PROJECT_ID=?"+
			" and rqid = " + id ;
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.executeUpdate();
			stmt.close();
			sql = "update "+database+".requirement set filename ='no accessory'"+ " " +" where PROJECT_ID=?"+
			" and rqid = " + id ;
			log.info(sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.executeUpdate();
		}catch(Exception sqle){
			sqle.printStackTrace();
		}finally{
			try { stmt.close();	} catch (Exception e) {}
		}
	}

	/**
	 * Appends one "name_rqid->theme" entry per requirement in level order, for example
	 * "Login_12->auth". SQLExceptions are passed to the caller.
	 */
	public void getAllNode(Connection conn,String projectId) throws Exception {
		String sql = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		RequirementTreeNode tempNode = null;
		try{
			// Ordering by level lists shallower requirements before deeper ones. Within a level,
			// the order is whatever the database returns.
			sql = "select * from "+database+".requirement where project_id=? order by level" ;
			log.info(sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			rSet = stmt.executeQuery();
			while (rSet.next()) {
				tempNode = new RequirementTreeNode();
				tempNode.setRqid(rSet.getInt("rqid"));
				tempNode.setName(rSet.getString("name"));
				tempNode.setTheme(rSet.getString("theme"));
				getTreeVector().add(tempNode.getName() + "_" + tempNode.getRqid() + "->" + tempNode.getTheme());
			}
		}catch (SQLException e) {
			throw e;
		}finally{
			try { rSet.close();	} catch (Exception e) {e.printStackTrace();}
			try { stmt.close();	} catch (Exception e) {e.printStackTrace();}
		}
		
	}

	/**
	 * Reads a requirement's change history. Each row becomes {field, initial value, new value,
	 * author, date}; the author comes before the date in the array, unlike the SELECT list.
	 * update_date is read with getDate, so only the date part appears, in yyyy-mm-dd form. A blank
	 * or null update_date means no date filter.
	 */
	public Vector<String[]> getHistoryUpdate(RequirementTreeNode node,Connection conn,
			Integer projectId,String update_date) throws Exception {
		StringBuffer sql = new StringBuffer();
		Vector<String[]> vector = new Vector<String[]>();
		PreparedStatement stmt = null;
		ResultSet rSet =null;
		try {
			boolean hasDate = update_date!=null && !"".equals(update_date);
			sql.append(" select update_field,initial_value,update_value,update_date,update_author from "+database+".tc_req_history where");
			/**有时间条件*/
			if(hasDate){
				// The trailing "and" joins with the project clause appended next, so the date
				// condition is only added ahead of it. TIMESTAMP(?) converts the bound string on
				// the database side.
				sql.append(" update_date=TIMESTAMP(?) and ");
			}
			sql.append(" PROJECT_ID='"+projectId+"' and fk_req_id = "+node.getRqid());
			log.info(sql);
			stmt = conn.prepareStatement(sql.toString());
			if(hasDate){
				stmt.setString(1, update_date);
			}
			rSet = stmt.executeQuery();
			while (rSet.next()) {
				String updateField = rSet.getString("update_field");
				String intialValue = rSet.getString("initial_value");
				String updateValue = rSet.getString("update_value");
				String updateAuthor = rSet.getString("update_author");
				java.sql.Date updateDate = rSet.getDate("update_date");
				String[] strArray = { updateField, intialValue, updateValue,updateAuthor,updateDate.toString() };
				vector.add(strArray);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			log.error("getHistoryUpdate error "+sqle);
		}finally{
			try { rSet.close();	} catch (Exception e) {}
			try { stmt.close();	} catch (Exception e) {}
		}
		
		return vector;
	}

	/**
	 * Returns, in order: name, theme, coverage label, priority label, type label, review label,
	 * RBT, description and the raw review code. The labels come from indexing RequirementTreeNode
	 * arrays with the stored codes; priority and type use the language-specific arrays. An unknown
	 * row gives an empty list, and a code outside an array's range is caught, so the result
	 * becomes null.
	 */
	public List getReqInfo(int rqid,Connection conn,Integer projectId,String lang) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		String sql = "select NAME,THEME,COVERED,PRIORITY,TYPE,REVIEW,ACCESSORY,REQ_RBT,DESCRIPTION from "+database+".requirement " +
				"where project_id='"+projectId+"' and RQID="+rqid;
		try{
			stmt = conn.createStatement();
			List list = new ArrayList();
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				list.add(rs.getString("NAME"));
				list.add(rs.getString("THEME"));
				list.add(RequirementTreeNode.requirementCover[rs.getInt("COVERED")]);
				list.add(RequirementTreeNode.requirementPriority(lang)[rs.getInt("PRIORITY")]);
				list.add(RequirementTreeNode.requirementType(lang)[rs.getInt("TYPE")]);
				list.add(RequirementTreeNode.requirementReview[rs.getInt("REVIEW")]);
				// A missing or empty REQ_RBT is shown as "0", the same default that
				// updateRequirement uses when it reads the old value.
				String rbt = rs.getString("REQ_RBT")==null ? "0" : rs.getString("REQ_RBT");
				list.add(rbt.equals("")?"0":rbt);
				list.add(rs.getString("DESCRIPTION"));
				list.add(rs.getInt("REVIEW"));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try { rs.close();	} catch (Exception e) {e.printStackTrace();}
			try { stmt.close();	} catch (Exception e) {e.printStackTrace();}
		}
		return null;
	}

	/**
	 * Returns the accessory column of the node's row. The result is null when there is no row or
	 * when the read fails, because the exception is only printed.
	 */
	public Blob getRequirementAccessory(RequirementTreeNode node, Connection conn,String projectId) throws Exception{
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		String sql = null;
		Blob blob = null;
		try{
			sql = "select accessory from "+database+".requirement where PROJECT_ID=?"+ " and rqid = " + node.getRqid() ;
			log.info(sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			rSet = stmt.executeQuery();
			if(rSet.next()){
				blob = rSet.getBlob(1);
			}
			return blob;
		}catch(Exception sqle){
			sqle.printStackTrace();
		}finally{
			try { rSet.close();	} catch (Exception e) {}
			try { stmt.close();	} catch (Exception e) {}
		}
		return blob;
	}

	/**
	 * Two modes. With keyword "", it lists the children of parentId. Otherwise it searches names
	 * containing keyword anywhere in the project, one row per name. keyword must be non-null: a
	 * null fails at equals, is caught, and yields an empty map. Keys are "0_" + rqid; in child
	 * mode a node that has children of its own is re-keyed "1_". Example: children 7 and 9 of
	 * parent 5, where 7 has two children, give {"1_7", "0_9"}.
	 */
	public Map getRequirementByPrentId(int parentId, String keyword,Connection conn,Integer projectId) {
		Map map = new HashMap();
		RequirementTreeNode tempNode = null;
		Statement stmt = null;
		PreparedStatement pst = null;
		ResultSet rSet = null; 
		StringBuffer sql = new StringBuffer();
		Vector<Integer> ids = new Vector<Integer>();
		try{
			stmt = conn.createStatement();
			if (keyword.equals("")) {
				sql.append("select rqid,name,covered,author,created_date,priority,type,review,level,parent_id,rq_remark,theme from "+database+".requirement " +
						"where project_id='"+projectId+"' and parent_Id="+parentId);
			} else {
				sql.append("select rqid,name,covered,author,created_date,priority,type,review,level,parent_id,rq_remark,theme from "+database+".requirement " +
						"where project_id='"+projectId+"' and name like ?");
			}
			if ("".equals(keyword)) {
				sql.append(" order by level");
			} else {
				sql.append(" group by name order by level");
			}
			log.info(sql.toString());
			pst = conn.prepareStatement(sql.toString());
			if (!"".equals(keyword)) {
				pst.setString(1, "%" + keyword + "%");
			}
			rSet = pst.executeQuery();
			tempNode = new RequirementTreeNode();
			while (rSet.next()) {
				tempNode = new RequirementTreeNode();
				tempNode.setRqid(rSet.getInt("rqid"));
				tempNode.setName(rSet.getString("name"));
				tempNode.setStatus(rSet.getInt("covered"));
				tempNode.setAuthor(rSet.getString("author"));
				tempNode.setDate(rSet.getDate("created_date"));
				tempNode.setProirity(rSet.getInt("priority"));
				tempNode.setType(rSet.getInt("type"));
				tempNode.setReview(rSet.getInt("review"));
				tempNode.setLevel(rSet.getInt("level"));
				tempNode.setParentRqid(rSet.getInt("parent_id"));
				tempNode.setDescription(rSet.getString("rq_remark"));
				tempNode.setTheme(rSet.getString("theme"));
				// Every row is first stored as "0_". The loop below only promotes entries, so a
				// node left with "0_" has no children.
				map.put("0_"+tempNode.getRqid(), tempNode);
				ids.add(tempNode.getRqid());
			}
			if (ids != null && ids.size() > 0) {
				for (int i = 0; i < ids.size(); i++) {
					sql = new StringBuffer();
					String count = "";
					String id = "";
					// One count query per listed node. With GROUP BY parent_Id, a row comes back
					// only when at least one child exists, so an empty result leaves the "0_" key
					// untouched.
					sql.append("select count(*),parent_Id from "+database+".requirement where parent_Id = "+ids.get(i)+" and project_Id = "+projectId+" group by parent_Id");
					log.info(sql.toString());
					rSet = stmt.executeQuery(sql.toString());
					if (rSet.next()) {
						count = rSet.getString(1);
						id = rSet.getString(2);
						if (count != null && Integer.parseInt(count) > 0) {
							RequirementTreeNode value = (RequirementTreeNode) map.get("0_"+id);
							map.remove("0_"+id);
							// In search mode the entry is put back under the same "0_" key, so
							// search results never carry the "1_" prefix.
							if(keyword.equals("")){
								map.put("1_"+id, value);
							}else{
							 map.put("0_"+id, value);
							}
						} 
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try { rSet.close();	} catch (Exception e) {e.printStackTrace();}
			try { if (pst != null) pst.close();	} catch (Exception e) {e.printStackTrace();}
			try { stmt.close();	} catch (Exception e) {e.printStackTrace();}
		}
		return map;
	}
	
	/**
	 * Lists the requirement children of parentId under "1_" keys, filtered by the condition that
	 * getUserDataConditionSqlBuffer adds. If there are none, it falls back to the scenes of
	 * requirement parentId under "0_" keys. A scene node carries only its pk_id, stored as rqid,
	 * and its name. Exceptions are thrown to the caller.
	 */
	@Override
	public Map getSceneByPrentId(int parentId, String keyword,Connection conn,Integer projectId) throws SQLException {
		Map map = new HashMap();
		RequirementTreeNode tempNode = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null; 
		StringBuffer sql = new StringBuffer();
		try{
			if (keyword.equals("")) {
				sql.append("select * from "+database+".requirement " +
						"where project_id='"+projectId+"' and parent_Id="+parentId);
			} else {
				sql.append("select * from "+database+".requirement " +
						"where project_id='"+projectId+"' and name like ?");
			}
			// The inherited condition is added after the WHERE clause and before ORDER BY or GROUP
			// BY, which keeps the statement valid.
			getUserDataConditionSqlBuffer(sql, 1);
			if ("".equals(keyword)) {
				sql.append(" order by level");
			} else {
				sql.append(" group by name order by level");
			}
			log.info(sql.toString());
			stmt = conn.prepareStatement(sql.toString());
			if (!"".equals(keyword)) {
				stmt.setString(1, "%" + keyword + "%");
			}
			rSet = stmt.executeQuery();
			while (rSet.next()) {
				tempNode = new RequirementTreeNode();
				tempNode.setRqid(rSet.getInt("rqid"));
				tempNode.setName(rSet.getString("name"));
				tempNode.setStatus(rSet.getInt("covered"));
				tempNode.setAuthor(rSet.getString("author"));
				tempNode.setDate(rSet.getDate("created_date"));
				tempNode.setProirity(rSet.getInt("priority"));
				tempNode.setType(rSet.getInt("type"));
				tempNode.setReview(rSet.getInt("review"));
				tempNode.setLevel(rSet.getInt("level"));
				tempNode.setParentRqid(rSet.getInt("parent_id"));
				tempNode.setDescription(rSet.getString("description"));
				tempNode.setAccessoryName(rSet.getString("filename"));
				tempNode.setTheme(rSet.getString("theme"));
				map.put("1_"+tempNode.getRqid(), tempNode);
			}
			if(map.isEmpty()) {
				// The buffer is emptied so that it can hold the scene query. The old statement and
				// result set are closed before stmt is reassigned.
				sql.delete( 0, sql.length() );
				sql.append("select pk_id,scene_name from "+database+".tc_req_scene " +
						"where fk_req_id=? and project_id=?");
				rSet.close();
				stmt.close();
				stmt = conn.prepareStatement(sql.toString());
				stmt.setInt(1, parentId);
				stmt.setInt(2, projectId);
				rSet = stmt.executeQuery();
				while (rSet.next()) {
					tempNode = new RequirementTreeNode();
					tempNode.setRqid(rSet.getInt("pk_id"));
					tempNode.setName(rSet.getString("scene_name"));
					map.put("0_"+tempNode.getRqid(), tempNode);
				}
			}
		} finally{
			try { rSet.close();	} catch (Exception e) {e.printStackTrace();}
			try { stmt.close();	} catch (Exception e) {e.printStackTrace();}
		}
		return map;
	}

	/**
	 * Builds the whole tree for a project. Rows arrive by level. newHashMap collects nodes of the
	 * current level by Integer rqid, and when the level changes it becomes oldHashMap, where the
	 * next level looks up parents. Example: rows 1 (level 0), 2 and 3 (level 1, parent 1) and 4
	 * (level 2, parent 2): 2 and 3 attach to 1, and at level 2 the old map holds {2,3}, so 4
	 * attaches to 2. A row whose parent is not in the level just before is left out of the tree.
	 */
	public RequirementTreeModel getRequirementTreeModelFromTable(Connection conn,Integer projectId) throws Exception {

		Map oldHashMap = new HashMap();
		Map newHashMap = new HashMap();
		RequirementTreeNode parentNode = new RequirementTreeNode();
		RequirementTreeNode rootNode = new RequirementTreeNode();
		RequirementTreeNode tempNode = null;
		Statement stmt = null;
		ResultSet rSet = null;
		int currentLevel = 0;	//用来标识当前所处于的层级
		String sql = null;
		try{
			stmt = conn.createStatement();

			sql = "select * from "+database+".requirement where project_id="+projectId+" order by level" ;
			log.info(sql);
			rSet = stmt.executeQuery(sql);
			while (rSet.next()) {

				tempNode = new RequirementTreeNode();
				tempNode.setRqid(rSet.getInt("rqid"));
				tempNode.setName(rSet.getString("name"));
				tempNode.setStatus(rSet.getInt("covered"));
				tempNode.setAuthor(rSet.getString("author"));
				tempNode.setDate(rSet.getDate("created_date"));
				tempNode.setProirity(rSet.getInt("priority"));
				tempNode.setType(rSet.getInt("type"));
				tempNode.setReview(rSet.getInt("review"));
				tempNode.setLevel(rSet.getInt("level"));
				tempNode.setParentRqid(rSet.getInt("parent_id"));
				tempNode.setDescription(rSet.getString("description"));
				tempNode.setAccessoryName(rSet.getString("filename"));
				tempNode.setTheme(rSet.getString("theme"));
				// currentLevel starts at 0, so level-0 rows do not cause a swap. The first deeper
				// row moves the level-0 nodes into oldHashMap.
				if (currentLevel != rSet.getInt("level")) {
					//如果当前读的rs中，数据层次比之前读取的要深，
					//则将两个MAP中的内容做一个切换
					oldHashMap = new HashMap();
					oldHashMap = newHashMap;
					newHashMap = new HashMap();
					currentLevel = rSet.getInt("level");
				}
				if (rSet.getInt("level") != 0) {
					parentNode = (RequirementTreeNode) oldHashMap.get(rSet.getInt("parent_id"));
					if (parentNode != null) {
						parentNode.add(tempNode);
					}
				} else
					rootNode = tempNode;
				newHashMap.put(tempNode.getRqid(), tempNode);
			}
			// When no row with a non-blank name was found at level 0, a root row is inserted with
			// fixed values: covered 3, priority 3, type 0, review 0, level 0, filename "no
			// accessory". It is then reloaded so that the generated rqid is known.
			if(rootNode.getName()==null||rootNode.getName().trim().equals("")){
				System.err.println("to start1");
				String storeString = "insert into "+database+".requirement(project_id,name,covered,author," +
				"created_date,priority,type,review,level," +
				"description,theme,filename) values(?,?,?,?,?,?,?,?,?,?,?,?)";
				PreparedStatement pst = conn.prepareStatement(storeString);
				pst.setInt(1, projectId);
				pst.setString(2,"默认需求");
				pst.setInt(3, 3);
				pst.setString(4, "admin");
				pst.setDate(5, new Date(System.currentTimeMillis()));
				pst.setInt(6, 3);
				pst.setInt(7, 0);
				pst.setInt(8, 0);
				pst.setInt(9, 0);
				pst.setString(10, "it is the root");
				pst.setString(11, "all the theme");
				pst.setString(12, "no accessory");
				log.info(storeString);
				pst.execute();
				pst.close();

				rootNode = new RequirementTreeNode();
				// This query has no ORDER BY and takes the first row, so the reload picks up the
				// new root only when it is the row the database returns first for the project, as
				// when the project had no rows before.
				sql = "select * from "+database+".requirement where project_id='"+projectId+"'";
				log.info(sql);
				rSet = stmt.executeQuery(sql);
				rSet.next();
				rootNode.setRqid(rSet.getInt("rqid"));
				rootNode.setName(rSet.getString("name"));
				rootNode.setStatus(rSet.getInt("covered"));
				rootNode.setAuthor(rSet.getString("author"));
				rootNode.setDate(rSet.getDate("created_date"));
				rootNode.setProirity(rSet.getInt("priority"));
				rootNode.setType(rSet.getInt("type"));
				rootNode.setReview(rSet.getInt("review"));
				rootNode.setLevel(rSet.getInt("level"));
				rootNode.setParentRqid(rSet.getInt("parent_id"));
				rootNode.setDescription(rSet.getString("description"));
				rootNode.setAccessoryName(rSet.getString("filename"));
				rootNode.setTheme(rSet.getString("theme"));
			}
		}finally{
			try { rSet.close();	} catch (Exception e) {}
			try { stmt.close();	} catch (Exception e) {}
		}

		return new RequirementTreeModel(rootNode);
	}

	/**
	 * Looks up the row and returns LEVEL + 1, so a parent stored at level 2 gives 3 for its new
	 * child. Returns 0 when the row is missing or the query fails.
	 */
	public int getlevel(int rqid,Connection conn,Integer projectId) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		boolean bool = true;
		String sql = "select * from "+database+".requirement where project_id='"+projectId+"' and RQID="+rqid;
		try{
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				return rs.getInt("LEVEL")+1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try { rs.close();	} catch (Exception e) {e.printStackTrace();}
			try { stmt.close();	} catch (Exception e) {e.printStackTrace();}
		}
		return 0;
	}

	/**
	 * The name comparison is done by the database with "=". Any matching row makes the result
	 * false, which means the name is already taken in this project.
	 */
	public boolean isReqName(String reqName, Connection conn,Integer projectId) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean bool = true;
		String sql = "select * from "+database+".requirement where project_id='"+projectId+"' and name=?" ;
		try{
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, reqName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				bool = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try { rs.close();	} catch (Exception e) {e.printStackTrace();}
			try { stmt.close();	} catch (Exception e) {e.printStackTrace();}
		}
		return bool;
	}

	/**
	 * Updates only the description column. A SQLException is printed and swallowed; other
	 * exceptions pass to the caller.
	 */
	public void storeDetailInfoOfRequirement(int id, String description, Connection conn,String projectId) throws Exception {
		String sql = null;
		PreparedStatement stmt = null;
		ResultSet rSet =null;
		try{
			sql = "update "+database+".requirement set description=?" + 
			" where PROJECT_ID=?" +" and rqid=" + id;
			log.info(sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, description);
			stmt.setString(2, projectId);
			stmt.executeUpdate();
		}catch(SQLException sqle){
			sqle.printStackTrace();
		}finally{
			try { rSet.close();	} catch (Exception e) {}
			try { stmt.close();	} catch (Exception e) {}
		}
	}
	
	/**
	 * 根据字段内容逐字段记录需求变化
	 * @throws SQLException
	 */
	public void addHistoryByField(Connection conn, List<ReqHistoryModel> modelList) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			String date = StringUtil.getNow1();
			String sql = "insert into "+database+".tc_req_history values" +
					"(?,?,?,?,?,?,?,null,null,null,?)";
			log.info("addReqHistory: "+sql);
			pstmt = conn.prepareStatement(sql);
			for(ReqHistoryModel model : modelList){
				int i=1;
				pstmt.setInt(i++, model.getPkId());
				pstmt.setInt(i++, model.getProjectId());
				pstmt.setString(i++, model.getUpdateField());
				pstmt.setString(i++, model.getInitValue());
				pstmt.setString(i++, model.getUpdateValue());
				pstmt.setString(i++, model.getUserName()); 
				pstmt.setString(i++, date);
				pstmt.setInt(i++, model.getFkReqId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally{
			try {pstmt.close(); } catch (Exception e) {e.printStackTrace();}
		}
	}

	public void storeHistoryUpdate(RequirementTreeNode updatingNode, int updateField,Connection conn,
			Integer projectId,String suserName) throws Exception{

	}
	/**
	 * Reads length bytes from in into accessory, then sets filename in a second update. in is not
	 * closed here. Exceptions are printed and rethrown.
	 */
	public void storeRequirementAccessory(int id, InputStream in, String name,	int length,Connection conn,Integer projectId)throws Exception {
		String sql = null;
		Statement stmt = null;
		try{
			stmt = conn.createStatement();
			sql = "update "+database+".requirement set accessory = ?" + " where PROJECT_ID='"+projectId+"'"+
			" and rqid= " + id ;
			log.info(sql);
			PreparedStatement ps = conn.prepareStatement(sql);
			int i = 1;
			ps.setBinaryStream(i, in, length);
			ps.executeUpdate();
			ps.close();
			// The filename is written by a second statement. The two updates form one unit only
			// when the caller has turned auto-commit off, as the session wrapper does.
			sql = "update "+database+".requirement set filename =?" +" where PROJECT_ID='"+projectId+"'"+
			" and rqid= " + id ;
			log.info(sql);
			ps = conn.prepareStatement(sql);
			ps.setString(1, name);
			ps.executeUpdate();
			ps.close();
		}catch(Exception sqle){
			sqle.printStackTrace();
			throw sqle;
		}finally{
			try { stmt.close();	} catch (Exception e) {}
		}
	}

	/**
	 * Computes the next requirement id as the largest RQID in the project plus one. For example, a
	 * maximum of 41 gives 42, and a project with no rows gives 1, since MAX returns NULL and
	 * getInt reads it as 0. On a SQLException the increment is skipped and 0 is returned.
	 */
	public int queryReqID(Connection conn,String projectId) {
		PreparedStatement pst = null;
		ResultSet rSet =null;
		String sql = null;
		int reqId = 0;
		try {
			sql ="select max(RQID) from "+database+".requirement where project_id=?";
			pst = conn.prepareStatement(sql);
			pst.setString(1, projectId);
			rSet = pst.executeQuery();
			if (rSet.next()) {
				reqId = rSet.getInt(1);
			}
			log.info(sql);
			reqId += 1;
		} catch (SQLException e) {
			log.info(e.getMessage());
		} finally {
			closeConnection(rSet, null, pst);
		}
		return reqId;
	}
	/**
	 * Closes the three resources independently, in the order result set, statement, connection. A
	 * failure on one is printed without skipping the others. Passing null for conn keeps the
	 * connection open for the caller.
	 */
	public void closeConnection(ResultSet rSet, Connection conn,PreparedStatement pst){
		try{
			if(rSet!=null) {
				rSet.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try{
			if(pst!=null) {
				pst.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try{
			if(conn!=null) {
				conn.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Inserts node with its own rqid (see queryReqID) and commits. conn is left open for the
	 * caller to close. Both author and
	 * created_user take userName. SQLExceptions are printed and rethrown.
	 */
	public void storeTreeNodeToDB(RequirementTreeNode node, Connection conn,Integer projectId,String userName) throws Exception {
		
		PreparedStatement pst = null;
		ResultSet rSet = null;
		try {
			pst = null;
			String storeString = "insert into "+database+".requirement(rqid,project_id,name,covered,author," +
			"created_date,created_user,priority,type,review,parent_id,level," +
			"description,theme,filename) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pst = conn.prepareStatement(storeString);
			pst.setInt(1, node.getRqid());
			pst.setInt(2, projectId);
			pst.setString(3, node.getName());
			pst.setInt(4, node.getStatus());
			pst.setString(5, userName);
			// created_date comes from the node, and author and created_user both come from
			// userName. The node's own author field is not written.
			pst.setDate(6, node.getDate());
			pst.setString(7, userName);
			pst.setInt(8, node.getProirity());
			pst.setInt(9, node.getType());
			pst.setInt(10, node.getReview());
			// parent_id and level are taken from the node unchanged. getlevel supplies the level
			// for a child of an existing requirement.
			pst.setInt(11, node.getParentRqid());
			pst.setInt(12, node.getLevel());
			pst.setString(13, node.getDescription());
			pst.setString(14, node.getTheme());
			pst.setString(15, node.getAccessoryName());
			log.info(storeString);
			pst.execute();
			conn.commit();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			throw sqle;
		} finally {
			// conn is passed as null, so only the statement is closed here and the connection
			// stays with the caller.
			closeConnection(rSet, null,pst);
		}
	}
	
	
	/**
	 * 获取需求的附件
	 */
	public List getRequirementAccessory(int reqid, Connection conn,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rSet =null;
		String sql = null;
		try{
			sql = "select accessory,FILENAME from "+database+".requirement where PROJECT_ID=?"+
			" and rqid = " + reqid ;
			log.info(sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			rSet = stmt.executeQuery();
			rSet.next();
			Blob blob = rSet.getBlob(1);
			String fileName = rSet.getString(2);
			List list = new ArrayList();
			list.add(blob);
			list.add(fileName);
			return list;
		}catch(Exception sqle){
			sqle.printStackTrace();
		}finally{
			try { conn.close();	} catch (Exception e) {}
		}
		return null;
	}

	public void getRequirementAccessory(Component parentComponent,RequirementTreeNode node, Connection conn,String projectid) throws Exception {
	}
	
	/**
	 * Updates the editable fields of a requirement. If its stored weight (req_RBT, read as "0"
	 * when null or empty) is non-zero, it first rescales each scene weight by the same ratio,
	 * truncated to two decimals. Example: the old weight is 4, the new one 6, and a scene has 2.5,
	 * so 6 / 4 × 2.5 = 3.75. New 1, old 3 and scene 1 give 0.33. A SQLException is logged and
	 * rethrown.
	 */
	public void updateRequirement(RequirementTreeNode node, Connection conn,Integer projectid) throws Exception {
		PreparedStatement pst = null;
		ResultSet rset = null;
		String oldRBT = "";
		StringBuffer updateString = new StringBuffer();
		updateString.append("update "+database+".requirement set name=? ");
		updateString.append(" , covered=?");
		updateString.append(" , priority=?");
		updateString.append(" , type=?");
		updateString.append(" , review=?");
		updateString.append(" , theme=?");
		updateString.append(" , req_RBT=?");
		updateString.append(" , description=?");
		updateString.append(" where project_id=? and rqid=? ");
		try{
			log.info(updateString.toString());
			String query="select req_RBT from "+database+".requirement where project_id=? and rqid=?";
			pst = conn.prepareStatement(query);
			pst.setInt(1, projectid);
			pst.setInt(2, node.getRqid());
			rset = pst.executeQuery();
			if(rset.next()){
				oldRBT = rset.getString(1)==null?"0":rset.getString(1);
				oldRBT = oldRBT.equals("")?"0":oldRBT;
			}
			rset.close();
			pst.close();
			//update RBT
			if(!"0".equals(oldRBT)){
				List<String[]> list = new ArrayList<String[]>();
				query="select pk_id,scene_RBT from "+database+".tc_req_scene where project_id=? and fk_req_id=?";
				pst = conn.prepareStatement(query);
				pst.setInt(1, projectid);
				pst.setInt(2, node.getRqid());
				rset = pst.executeQuery();
				String[] tmp = null;
				while(rset.next()){
					tmp = new String[]{String.valueOf(rset.getInt(1)),rset.getString(2)};
					list.add(tmp);
				}
				rset.close();
				pst.close();
				if(list.size()>0){
					// An empty new weight counts as "0" here, which scales the scenes to 0 and
					// stores "0" on the requirement. This change is made only when the requirement
					// has scenes.
					if("".equals(node.getReqRBT()))
						node.setReqRBT("0");
					query="update "+database+".tc_req_scene set scene_RBT=? where project_id=? and pk_id=?";
					pst = conn.prepareStatement(query);
					for(String[] value : list){
						//场景权重为空时，场景权重不做影响
						if(value[1]==null||"0".equals(value[1])||"".equals(value[1])) continue;
						// This numeric check also catches old weights such as "0.0", which pass
						// the string comparison above but would divide by zero.
						if(Float.parseFloat(oldRBT)==0) continue;
						float newRBT = Float.parseFloat(node.getReqRBT())/
						Float.parseFloat(oldRBT)*
						Float.parseFloat(value[1]);
						// The float goes through BigDecimal so that ROUND_DOWN truncates instead
						// of rounding: 0.33333334 becomes 0.33.
						BigDecimal bd = new BigDecimal(newRBT);
						bd=bd.setScale(2,BigDecimal.ROUND_DOWN);
						newRBT = bd.floatValue();
						pst.setString(1, String.valueOf(newRBT));
						pst.setInt(2, projectid);
						pst.setInt(3, Integer.parseInt(value[0]));
						pst.addBatch();
					}
					pst.executeBatch();
					pst.close();
				}
				log.info(query);
			}
			pst = conn.prepareStatement(updateString.toString());
			pst.setString(1, node.getName());
			pst.setInt(2, node.getStatus());
			pst.setInt(3, node.getProirity());
			pst.setInt(4, node.getType());
			pst.setInt(5, node.getReview());
			pst.setString(6, node.getTheme());
			pst.setString(7, node.getReqRBT());
			pst.setString(8, node.getDescription());
			pst.setInt(9, projectid);
			pst.setInt(10, node.getRqid());
			pst.execute();
		} catch (SQLException ex) {
			log.info("update requirement fail"+ex);
			throw ex;
		}finally{
			try { if(pst!=null) pst.close(); }catch(Exception e){}
		}

	}

	/**
	 * Changes one code column chosen by flag: 3 for priority, 4 for type, 5 for review. Only these
	 * three values add an assignment to the statement. The project id comes from the node itself
	 * rather than a parameter. Failures are logged and printed.
	 */
	public void updateRequirementStatus(int flag, RequirementTreeNode node, Connection conn) throws Exception {
		Statement stmt = null;
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append(" update "+database+".requirement set ");
		switch (flag) {
		case 3:
			sbSQL.append(" priority = " + node.getProirity());
			break;
		case 4:
			sbSQL.append(" type = " + node.getType());
			break;
		case 5:
			sbSQL.append(" review = " + node.getReview());
			break;
		}
		sbSQL.append(" where project_id='" + node.getProjectId());
		sbSQL.append("' and rqid =" + node.getRqid());
		try{
			log.info(sbSQL.toString());
			stmt = conn.createStatement();
			stmt.execute(sbSQL.toString());
		}catch (SQLException ex) {
			log.info("update "+database+".requirement status fail"+ex.getMessage());
			ex.printStackTrace();
		}finally{
			try { if(stmt!=null) stmt.close(); }catch(Exception e){}
		}
	}

	public void updateRequirementToDB(int flag, RequirementTreeNode node, Object obj, Connection conn,Integer projectid) throws Exception {
	}

	/**
	 * Runs on the caller's Statement and closes only the result set, leaving the statement to the
	 * caller. Returns null when there is no such row. A SQLException passes to the caller.
	 */
	public RequirementTreeNode getRequirementTreeNodeById(int rqid, Statement pstmt,Integer projectid) throws Exception {
		ResultSet rSet = null;
		String sql = null;
		RequirementTreeNode tempNode = null;
			sql = "select * from "+database+".requirement where project_id="+projectid+" and rqid="+rqid;
			System.out.println(sql);
			log.info(sql);
			rSet = pstmt.executeQuery(sql);
			if (rSet.next()) {
				tempNode = new RequirementTreeNode();
				tempNode.setRqid(rSet.getInt("rqid"));
				tempNode.setName(rSet.getString("name"));
				tempNode.setStatus(rSet.getInt("covered"));
				tempNode.setAuthor(rSet.getString("author"));
				tempNode.setDate(rSet.getDate("created_date"));
				tempNode.setProirity(rSet.getInt("priority"));
				tempNode.setType(rSet.getInt("type"));
				tempNode.setReview(rSet.getInt("review"));
				tempNode.setLevel(rSet.getInt("level"));
				tempNode.setParentRqid(rSet.getInt("parent_id"));
				tempNode.setDescription(rSet.getString("description"));
				tempNode.setAccessoryName(rSet.getString("filename"));
				tempNode.setTheme(rSet.getString("theme"));
			}
		rSet.close();
		return tempNode;
	}

	/**
	 * Joins the names of linked cases with " ; ". The final deleteCharAt removes only the trailing
	 * space, so cases A and B give "A ; B ;", and no cases give "".
	 */
	public String getCaseByRqid(int rqid, Connection conn,Integer projectId) throws SQLException {
		StringBuffer caseName = new StringBuffer();
		Statement stmt = null;
		ResultSet rset = null;
		//按需求id查询关联的用例名
		try {
			stmt = conn.createStatement();
			String exeStr = "select caseName from "+database+".requirement_Case where projectid='"+projectId+"' and reqid =" + rqid;
			exeStr += " group by caseName";
			log.info(exeStr);
			rset = stmt.executeQuery(exeStr);
			while (rset.next()) {
				caseName.append(rset.getString("caseName") + " ; ");
			}
			if (caseName.length() > 0) {
				caseName.deleteCharAt(caseName.length()-1);
			} else {
				caseName.append("");
			}
		}finally{
			try {
				rset.close();
				stmt.close();
			} catch (Exception e) {}

		}
		return caseName.toString();
	}


	/**
	 * Depth-first loading of the subtree under node. It adds node's direct children and their
	 * names, then recurses into each child. Example: children A and B, where A has A1, give names
	 * [A, B, A1]. The loop goes over every child of node, including any that were attached before
	 * this call.
	 */
	public void getAllChild(RequirementTreeNode node, List returnNames,Connection conn,String projectId)
	throws SQLException {
		PreparedStatement pst = null;
		ResultSet rset = null;
		try {
			String exeStr = "select rqid,name from "+database+".requirement where project_id=? and parent_Id =" + node.getRqid();
			pst = conn.prepareStatement(exeStr);
			pst.setString(1, projectId);
			rset = pst.executeQuery();
			RequirementTreeNode tmpChild = null;
			while (rset.next()) {
				tmpChild = new RequirementTreeNode();
				tmpChild.setRqid(rset.getInt(1));
				tmpChild.setName(rset.getString(2));
				returnNames.add(rset.getString(2));
				node.add(tmpChild);
			}
			rset.close();
			pst.close();

			int count = node.getChildCount();
			for (int i = 0; i < count; i++) {
				tmpChild = (RequirementTreeNode) node.getChildAt(i);
				getAllChild(tmpChild, returnNames, conn, projectId);
			}
		}finally{
			try {
				rset.close();
				pst.close();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * 修改用例与场景对应关系
	 * @param caseIds       用例id
	 * @param sceneId       场景id
	 * @param conn
	 */
	public void addCaseBySceneId(List<String> caseIds, Integer sceneId,Connection conn,Integer projectId) {
		PreparedStatement stmt = null;
		String caseId = null;
		try {
			String sql = "update "+database+".allcase set fk_scene_id = " + sceneId + " where pk_id = ?" + " and project_id = ?" ;
			stmt = conn.prepareStatement(sql);
			for(int i=0;i<caseIds.size();i++){
				caseId = caseIds.get(i);
				stmt.setString(1,caseId);
				stmt.setInt(2, projectId);
				stmt.addBatch();
			}
			stmt.executeBatch();
			log.info(sql.toString());
		} catch (Exception ex) {
			log.error("addCaseBySceneId 新增场景关联用例"+ex.getMessage());
			ex.printStackTrace();
		}finally{
			try { if(stmt!=null) stmt.close(); }catch(Exception e){e.printStackTrace();}
		}
	}

	/**
	 * Returns the component ids bound to the scene. On a SQLException it logs the error and
	 * returns whatever was collected, possibly an empty list.
	 */
	public List<Integer> getSceneCom(Connection con,Integer sceneId,Integer projectId) {
		List<Integer> fk_com_id = new ArrayList<Integer>();
		PreparedStatement psta = null;
		ResultSet rst = null;
		String sql = "SELECT fk_com_id FROM "+database+".tc_scene_set where project_id=? and fk_scene_id=?";
		try {
			psta = con.prepareStatement(sql);
			psta.setInt(1, projectId);
			psta.setInt(2, sceneId);
			rst = psta.executeQuery();
			while(rst.next()){
				fk_com_id.add(rst.getInt("fk_com_id"));
			}
		} catch (SQLException e) {
			log.error("checkSceneBCom  检查场景是否绑定组件"+e.getMessage());
			
		}finally{
			try { if(psta!=null) psta.close(); }catch(Exception e){e.printStackTrace();}
		}
		return fk_com_id;
	}

	/**
	 * Returns the component ids used by the case, found through the set table named in
	 * allcase.table_name. Errors give a partial or empty list.
	 */
	public List<Integer> getCaseCom(Connection conn, Integer caseId,Integer projectId) {
		PreparedStatement psta = null;
		ResultSet rs = null;
		List<Integer> fk_com_ids = new ArrayList<Integer>();
		String sql ="select fk_com_id from "+database+".allcase_set where set_name in "+
		"(select table_name from "+database+".allcase where pk_id=? and project_id= ?) and project_id= ?";
		try {
			psta = conn.prepareStatement(sql);
			psta.setInt(1, caseId);
			psta.setInt(2, projectId);
			psta.setInt(3, projectId);
			rs = psta.executeQuery();
			while(rs.next()){
				fk_com_ids.add(rs.getInt("fk_com_id"));
			}
		} catch (SQLException e) {
			log.error("checkAllCaseSetByCaseId 检查用例组件是否存在"+e.getMessage());
			
		}finally{
			try { if(psta!=null) psta.close(); }catch(Exception e){e.printStackTrace();}
		}
		return fk_com_ids;
	}

	/**
	 * True when the case's set table holds at least one row with a case_name. The subquery is
	 * compared with "=", so pk_id and project_id must match at most one allcase row; otherwise the
	 * SQLException is logged and false is returned.
	 */
	public boolean checkAllCaseSetByCaseID(Connection conn, Integer caseId,Integer projectId) {
		PreparedStatement psta = null;
		ResultSet rst = null;
		Boolean isNot = false;
		String sql = "select count(case_name) from "+database+".allcase_set where set_name = (select table_name from "+database+
		".allcase where pk_id=? and project_id= ?) and project_id= ?";
		try {
			psta = conn.prepareStatement(sql);
			psta.setInt(1, caseId);
			psta.setInt(2, projectId);
			psta.setInt(3, projectId);
			rst = psta.executeQuery();
			int num = 0;
			if(rst.next()){
				num = rst.getInt(1);
			}
			if(num >0){
				isNot = true;
			}
		} catch (SQLException e) {
			log.error("checkAllCaseSetByCaseId 检查用例组件是否存在"+e.getMessage());
			e.printStackTrace();
		}finally{
			try { if(psta!=null) psta.close(); }catch(Exception e){e.printStackTrace();}
		}
		return isNot;
	}

	/**
	 * True when the scene and the case share at least one component id. The project filter applies
	 * to the case side; the scene side is matched by fk_scene_id alone.
	 */
	public boolean checkAllcaseAndRequirment(Connection conn, Integer caseId,Integer seceneId,Integer projectId) {
		PreparedStatement psta = null;
		ResultSet rst = null;
		boolean isNot = false;
		String sql ="SELECT count(pk_id) FROM "+database+".tc_scene_set "+
		"where fk_scene_id=? and fk_com_id in ("+
		"select fk_com_id from "+database+".allcase_set "+
		"where set_name in ("+
		"select table_name from "+database+".allcase "+
		"where pk_id=? and project_Id=?) and project_Id=?)";
		try {
			psta = conn.prepareStatement(sql);
			psta.setInt(1, seceneId);
			psta.setInt(2, caseId);
			psta.setInt(3, projectId);
			psta.setInt(4, projectId);
			rst = psta.executeQuery();
			int num = 0;
			if(rst.next()){
				num = rst.getInt(1);
			}
			if(num >0){
				isNot = true;
			}
		} catch (SQLException e) {
			log.error("checkAllcaseAndRequirment 检测场景和用例依赖组件是否相同"+e.getMessage());
			e.printStackTrace();
		}finally{
			try { if(psta!=null) psta.close(); }catch(Exception e){e.printStackTrace();}
		}
		return isNot;
	}

	/**
	 * True when at least one case in the project has fk_scene_id equal to this scene.
	 */
	public boolean checkSceneBAllCase(Connection con,Integer sceneId,Integer projectId) {
		PreparedStatement psta = null;
		ResultSet rst = null;
		boolean isNot = false;
		String sql = "select count(pk_id) from "+database+".allcase where fk_scene_id=? and project_id=?";
		try {
			psta = con.prepareStatement(sql);
			psta.setInt(1, sceneId);
			psta.setInt(2, projectId);
			rst = psta.executeQuery();
			int num = 0;
			if(rst.next()){
				num = rst.getInt(1);
			}
			if(num >0){
				isNot = true;
			}
		} catch (SQLException e) {
			log.error("checkSceneBAllCase  检测场景是否绑定用例"+e.getMessage());
			e.printStackTrace();
		}finally{
			try { if(psta!=null) psta.close(); }catch(Exception e){e.printStackTrace();}
		}
		return isNot;
	}

	/**
	 * True when the scene has at least one component row in tc_scene_set for this project.
	 */
	public boolean checkSceneBCom(Connection con, Integer sceneId,Integer projectId) {
		PreparedStatement psta = null;
		ResultSet rst = null;
		boolean isNot = false;
		String sql = "SELECT count(pk_id) FROM "+database+".tc_scene_set where project_id=? and fk_scene_id=?";
		try {
			psta = con.prepareStatement(sql);
			psta.setInt(1, projectId);
			psta.setInt(2, sceneId);
			rst = psta.executeQuery();
			int num = 0;
			if(rst.next()){
				num = rst.getInt(1);
			}
			if(num >0){
				isNot = true;
			}
		} catch (SQLException e) {
			log.error("checkSceneBCom  检查场景是否绑定组件"+e.getMessage());
			e.printStackTrace();
		}finally{
			try { if(psta!=null) psta.close(); }catch(Exception e){e.printStackTrace();}
		}
		return isNot;
	}

	/**
	 * Unlinks all cases from the scene by setting fk_scene_id to -1 instead of deleting them.
	 * Afterwards checkSceneBAllCase no longer counts them for this scene.
	 */
	public void deleteSceneCase(Connection con,Integer sceneId,Integer projectId) {
		PreparedStatement psta = null;
		String sql = "update "+database+".allcase set fk_scene_id=-1 where fk_scene_id=? and project_id=?";
		try {
			psta = con.prepareStatement(sql);
			psta.setInt(1, sceneId);
			psta.setInt(2, projectId);
			psta.executeUpdate();
		} catch (SQLException e) {
			log.error("deleteSceneCase  清除场景原有的用例"+e.getMessage());
			e.printStackTrace();
		}finally{
			try { if(psta!=null) psta.close(); }catch(Exception e){e.printStackTrace();}
		}
	}

	/**
	 * Records a scene–case link as a new row in tc_scene_case. The List overload instead updates
	 * allcase.fk_scene_id, so the two overloads write different tables.
	 */
	public void addCaseBySceneId(String caseId,String casename, Integer sceneId,Connection conn,Integer projectId) {
		PreparedStatement stmt = null;
		try{
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append("insert into "+database+".tc_scene_case( project_id,scene_id,case_id,case_name)");
			sbSQL.append(" values (" + projectId);
			sbSQL.append("," + sceneId);
			sbSQL.append(",?");
			sbSQL.append(",?)" );
			stmt = conn.prepareStatement(sbSQL.toString());
			stmt.setString(1, caseId);
			stmt.setString(2, casename);
			stmt.executeUpdate();
			log.info(sbSQL.toString());
		}catch (Exception ex) {
			log.error("addCaseBySceneId 新增场景关联用例"+ex.getMessage());
			ex.printStackTrace();
		}finally{
			try { if(stmt!=null) stmt.close(); }catch(Exception e){}
		}
	}

	/**
	 * Sets covered to 1 on the requirement that owns the given scene, found through tc_req_scene.
	 */
	public boolean updateReqCoverage(Connection conn,Integer projectId,Integer sceneId) {
		PreparedStatement pst = null;
		boolean result = false;
		try{
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(" update "+database+".requirement set covered = ? where project_id = ? and rqId in  ");
			sbSQL.append(" ( select fk_req_id from "+database+".tc_req_scene where project_id =? and pk_id =?)  ");
			pst = conn.prepareStatement(sbSQL.toString());
			pst.setInt(1, 1);
			pst.setInt(2, projectId);
			pst.setInt(3, projectId);
			pst.setInt(4, sceneId);
			if(pst.executeUpdate()>0) result = true;
		}catch (Exception ex) {
			log.error("updateReqCoverage 修改覆盖度"+ex.getMessage());
			ex.printStackTrace();
			return false;
		}finally{
			try { if(pst!=null) pst.close(); }catch(Exception e){}
		}
		return true;
	}

	/**
	 * When caseId is empty by StringUtil.checkIsNull, every tc_scene_case link of the scene is
	 * removed; otherwise only that case's link is removed. Returns true when at least one row was
	 * deleted, and false on error.
	 */
	public boolean deleteCaseBySceneId(String caseId, Integer projectid, Integer sceneId, Connection conn) {
		PreparedStatement stmt = null;
		boolean result = false;
		try{
			String deleteStr = "delete from "+database+".tc_scene_case" + " where project_id=" + projectid + 
			" and scene_id=" + sceneId;
			if(!StringUtil.checkIsNull(caseId))
				deleteStr+=" and case_id=?";
			log.info(deleteStr);
			stmt = conn.prepareStatement(deleteStr);
			if(!StringUtil.checkIsNull(caseId))
				stmt.setString(1, caseId);
			if(stmt.executeUpdate()>0) result = true;
		}catch (Exception ex) {
			log.error("deleteCaseByRq 删除场景关联用例"+ex.getMessage());
			ex.printStackTrace();
			result = false;
		}finally{
			try { if(stmt!=null) stmt.close(); }catch(Exception e){}
		}
		return result;
	}

	/**
	 * Collects the component rows of every case linked to the scene as maps. The keys match what
	 * addTc_scene_set reads. All values are read as strings, so a null column gives a null map
	 * value.
	 */
	public List getAllCaseSetBySceneId(Connection conn, String sceneId,String projectId) {
		PreparedStatement psta = null;
		ResultSet rst = null;
		List allCaseSets = new ArrayList();
		Map allCaseSet = null;
		String sql = "select case_name,fk_com_id,case_type,case_role,wl_action from "+database+".allcase_set "+
		"where project_id = ? and set_name in "+
		"(select table_name from "+database+".allcase where project_id =? and fk_scene_id = ?)";
		try {
			psta = conn.prepareStatement(sql);
			psta.setString(1,projectId);
			psta.setString(2,projectId);
			psta.setString(3,sceneId);
			rst = psta.executeQuery();
			while(rst.next()){
				allCaseSet = new HashMap();
				allCaseSet.put("case_name", rst.getString("case_name"));
				allCaseSet.put("fk_com_id", rst.getString("fk_com_id"));
				allCaseSet.put("case_type", rst.getString("case_type"));
				allCaseSet.put("case_role", rst.getString("case_role"));
				allCaseSet.put("wl_action", rst.getString("wl_action"));
				allCaseSets.add(allCaseSet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try { if(psta!=null) psta.close(); }catch(Exception e){e.printStackTrace();}
		}
		return allCaseSets;
	}

	/**
	 * Collects dependency rows for the scene's cases, in the map form that addTc_scene_set_dep
	 * expects. Non-numeric ids throw NumberFormatException inside the try, which yields an empty
	 * list.
	 */
	public List getAllCaseSetDepBySceneId(Connection conn, String sceneId,String projectId) {
		PreparedStatement psta = null;
		ResultSet rst = null;
		List allCaseSetDeps = new ArrayList();
		Map allCaseSetDep = null;
		String sql = "select case_name,depend from "+database+".allcase_set_dep "+
		"where project_id = ? and set_name in (select table_name from "+database+".allcase where project_id = ? and fk_scene_id = ?)";
		try {
			psta = conn.prepareStatement(sql);
			psta.setInt(1,Integer.parseInt( projectId));
			psta.setInt(2,Integer.parseInt(projectId));
			psta.setInt(3,Integer.parseInt(sceneId));
			rst = psta.executeQuery();
			while(rst.next()){
				allCaseSetDep = new HashMap();
				allCaseSetDep.put("case_name", rst.getString("case_name"));
				allCaseSetDep.put("depend", rst.getString("depend"));
				allCaseSetDeps.add(allCaseSetDep);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try { if(psta!=null) psta.close(); }catch(Exception e){e.printStackTrace();}
		}
		return allCaseSetDeps;
	}

	/**
	 * Collects the io rows for the scene's cases, keyed as addTc_scene_set_io reads them. The same
	 * numeric parsing applies to both ids.
	 */
	public List getAllCaseSetIOBySceneId(Connection conn, String sceneId,String projectId) {
		PreparedStatement psta = null;
		ResultSet rst = null;
		List allCaseIos = new ArrayList();
		Map allCaseIo = null;
		String sql = "select type,name,assign,value,description from "+database+".allcase_set_io "+
		"where project_id = ? and set_name in (select table_name from "+database+".allcase where project_id =? and fk_scene_id = ?)";
		try {
			psta = conn.prepareStatement(sql);
			psta.setInt(1,Integer.parseInt(projectId));
			psta.setInt(2,Integer.parseInt(projectId));
			psta.setInt(3,Integer.parseInt( sceneId));
			rst = psta.executeQuery();
			while(rst.next()){
				allCaseIo = new HashMap();
				allCaseIo.put("type", rst.getString("type"));
				allCaseIo.put("name", rst.getString("name"));
				allCaseIo.put("assign", rst.getString("assign"));
				allCaseIo.put("value", rst.getString("value"));
				allCaseIo.put("description", rst.getString("description"));
				allCaseIos.add(allCaseIo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try { if(psta!=null) psta.close(); }catch(Exception e){e.printStackTrace();}
		}
		return allCaseIos;
	}

	/**
	 * Inserts one tc_scene_set row per map as a single batch. pk_ids is the first primary key and
	 * rises by one per row, so three maps starting at 100 get 100, 101 and 102; the caller must
	 * supply an unused starting value. case_name must be present, and missing optional keys are
	 * stored as NULL. Errors are printed only.
	 */
	public void addTc_scene_set(Connection con, String sceneId,
			String projectId, List allcaseSets,int pk_ids) {
		PreparedStatement psta = null;
		Map allCaseSet = null;
		String sql = "insert into "+database+".tc_scene_set(project_Id,fk_scene_id,case_name,fk_com_id,case_type,case_role,wl_action,pk_id)"+
		" values(?,?,?,?,?,?,?,?)";
		try {
			psta = con.prepareStatement(sql);
			Iterator iterator = allcaseSets.iterator();
			while(iterator.hasNext()){
				allCaseSet = (Map)iterator.next();
				psta.setString(1, projectId);
				psta.setString(2, sceneId);
				psta.setString(3,allCaseSet.get("case_name").toString());
				if(allCaseSet.get("fk_com_id")!=null){
					psta.setString(4,allCaseSet.get("fk_com_id").toString());
				}else{
					psta.setString(4,null);
				}
				if(allCaseSet.get("case_type")!=null){
					psta.setString(5,allCaseSet.get("case_type").toString());
				}else{
					psta.setString(5, null);
				}
				if(allCaseSet.get("case_role")!=null){
					psta.setString(6,allCaseSet.get("case_role").toString());
				}else{
					psta.setString(6, null);
				}
				if(allCaseSet.get("wl_action")!=null){
					psta.setString(7,allCaseSet.get("wl_action").toString());
				}else{
					psta.setString(7, null);
				}
				psta.setInt(8, pk_ids++);
				psta.addBatch();
			}
			psta.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try { if(psta!=null) psta.close(); }catch(Exception e){e.printStackTrace();}
		}
	}

	/**
	 * Inserts scene dependency rows as a batch. Both case_name and depend must be non-null,
	 * because toString is called on each.
	 */
	public void addTc_scene_set_dep(Connection con, String sceneId,String projectId, List allcaseSets) {
		PreparedStatement psta = null;
		Map allCaseSet = null;
		String sql = "insert into "+database+".tc_scene_set_dep(project_Id,fk_scene_id,case_name,depend)"+
		" values(?,?,?,?)";
		try {
			psta = con.prepareStatement(sql);
			Iterator iterator = allcaseSets.iterator();
			while(iterator.hasNext()){
				allCaseSet = (Map)iterator.next();
				psta.setString(1, projectId);
				psta.setString(2, sceneId);
				psta.setString(3,allCaseSet.get("case_name").toString());
				psta.setString(4,allCaseSet.get("depend").toString());
				psta.addBatch();
			}
			psta.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try { if(psta!=null) psta.close(); }catch(Exception e){e.printStackTrace();}
		}
	}

	/**
	 * Inserts scene io rows as a batch. type and name are required in each map, while assign,
	 * value and description may be missing and are then stored as NULL.
	 */
	public void addTc_scene_set_io(Connection con, String sceneId,String projectId, List allcaseSets) {
		PreparedStatement psta = null;
		Map allCaseSet = null;
		String sql = "insert into tc_scene_set_io(project_Id,fk_scene_id,type,name,assign,value,description)"+
		" values(?,?,?,?,?,?,?)";
		try {
			psta = con.prepareStatement(sql);
			Iterator iterator = allcaseSets.iterator();
			while(iterator.hasNext()){
				allCaseSet = (Map)iterator.next();
				psta.setString(1, projectId);
				psta.setString(2, sceneId);
				psta.setString(3,allCaseSet.get("type").toString());
				psta.setString(4,allCaseSet.get("name").toString());
				if(allCaseSet.get("assign")!=null){
					psta.setString(5,allCaseSet.get("assign").toString());
				}else{
					psta.setString(5, null);
				}
				if(allCaseSet.get("value")!=null){
					psta.setString(6,allCaseSet.get("value").toString());
				}else{
					psta.setString(6, null);
				}
				if(allCaseSet.get("description")!=null){
					psta.setString(7,allCaseSet.get("description").toString());
				}else{
					psta.setString(7, null);
				}
				psta.addBatch();
			}
			psta.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try { if(psta!=null) psta.close(); }catch(Exception e){e.printStackTrace();}
		}
	}

	public void setDatabase(Integer projectId) {
		
	}
}
