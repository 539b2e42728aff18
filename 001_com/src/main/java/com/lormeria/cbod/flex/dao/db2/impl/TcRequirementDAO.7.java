package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.model.HistoryModel;
import com.ralrivo.tc.model.ReqHistoryModel;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.requirement.RequirementTreeNode;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * DAO for requirement scenes, change history, linked bugs and use points. Every table name is
 * prefixed with the schema from setDatabase(projectId), and rows are filtered by project id.
 * Public methods open their own session and release it through closeSession, while the overloads
 * that take a Connection leave it open for the caller.
 */
public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {
	//系统DAO，用于获取序号
	private final ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
	Logger log = Logger.getLogger(TcRequirementDAO.class);

	/**
	 * <p>描述：需求场景和用例关联查询</p>
	 * @param reqid 需求id
	 * @param projectId  项目id
	 */
	@Override
	public List querySceneCase(String reqid ,Integer projectId)	throws Exception {
		Session session = null;
		Connection conn = null;
		
		// A scene with no cases still yields one row through the left join. getInt returns 0 for
		// SQL null, so such a row has caseId 0 and isInvalidate 0, and caseName becomes "".
		List list = new JSONArray();
		StringBuffer sbSQL= new StringBuffer();
		String strdatebase= setDatabase(projectId);
		
		sbSQL.append("select sc.fk_req_id,sc.scene_name,cs.pk_id,cs.table_name, ")
		.append(" cs.name,cs.case_RBT,cs.is_Invalidation,cs.auditing_state,cs.description")
		.append(" from (select fk_req_id,scene_name,pk_id from " + strdatebase+".tc_req_scene ")
		.append("where project_Id = " ).append(projectId).append(" and fk_req_id = ")
		.append(Integer.parseInt(reqid)).append(") sc")
		.append(" left join (select fk_scene_id,pk_id,table_name,name,case_RBT,is_Invalidation,auditing_state,description from "+strdatebase+".allcase where project_Id =").append(projectId)
		.append(") cs on sc.pk_id = cs.fk_scene_id").append(" order by sc.pk_id");
		
		Statement stmt = null;
		ResultSet rSet = null;
		try{
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(sbSQL.toString());
			log.info("SQL querySceneCase" + sbSQL.toString());
			while (rSet.next()) {
				JSONObject map = new JSONObject();
				map.put("reqId", rSet.getInt("fk_req_id"));
				map.put("sceneName", rSet.getString("scene_name"));
				map.put("caseId", rSet.getInt("pk_id"));
				map.put("caseName", rSet.getString("name")==null?"":rSet.getString("name"));
				map.put("caseDesc", rSet.getString("description"));
				map.put("caseRBT", rSet.getString("case_RBT"));
				map.put("isInvalidate", rSet.getInt("is_Invalidation"));
				map.put("audState", rSet.getString("auditing_state"));
				list.add(map);
			}
		}catch (SQLException sqle) {	
			log.error("SQL querySceneCase" + sbSQL.toString() + sqle.getMessage());
		} finally {
			try {
				if (rSet != null)
					rSet.close();
			} catch (Exception e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
			this.closeSession(null, null, conn, session);
		}
		return list;
	}
	
	/**
	 * 
	 * <p>描述：获取需求修改记录</p>
	 * @param rqid	需求id
	 * @param projectid 项目id
	 * @param update_date 修改日期
	 * @return
	 * @throws Exception
	 */
	@Override
	public Vector<String[]> getHistoryUpdate(int rqid,Integer projectid,String update_date) throws Exception {
		// This opens the session used by the overload below and closes it afterwards. The overload
		// itself never closes the connection it is given.
		Vector<String[]> vc = null;
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			RequirementTreeNode node=new RequirementTreeNode();
			node.setRqid(rqid);
			vc = this.getHistoryUpdate(node, conn,projectid,update_date);
		} finally {
			this.closeSession(null, null, conn, session);
		}
		return vc;

	}

	/**
	 * 
	 * <p>描述：获取需求修改记录</p>
	 * @param node 需求节点
	 * @param conn  connection
	 * @param projectId 项目id
	 * @param update_date 修改日期
	 * @return
	 * @throws Exception
	 */
	@Override
	public Vector<String[]> getHistoryUpdate(RequirementTreeNode node, Connection conn,Integer projectId,String update_date) throws Exception{
		String database = setDatabase(projectId);
		PreparedStatement stmt = null;
		ResultSet rSet= null;
		StringBuffer sql = new StringBuffer();
		Vector<String[]> vector = new Vector<String[]>();
		try {
			// A null or empty date lists the whole history of the requirement; otherwise only rows
			// whose update_date equals the bound string are returned. Parameter 1 exists only in
			// the dated form, so the SQL and the binding must test the same flag.
			boolean hasDate = update_date != null && !"".equals(update_date);
			sql.append(" select update_field,initial_value,update_value,update_date,update_author from ").append(database).append(".tc_req_history where");
			if (hasDate)
			{
				sql.append(" update_date=TIMESTAMP(?)").append(" and ");
			}
			sql.append(" PROJECT_ID=").append(projectId).append(" and fk_req_id = ").append(node.getRqid());
			log.info(sql);
			stmt = conn.prepareStatement(sql.toString());
			if (hasDate) {
				stmt.setString(1, update_date);
			}
			rSet = stmt.executeQuery();
			while (rSet.next()) {
				String smallTitle = rSet.getString("update_field");
				String oldValue = rSet.getString("initial_value");
				String newValue = rSet.getString("update_value");
				String update_author = rSet.getString("update_author");
				java.sql.Date updateTime = rSet.getDate("update_date");
				// Each entry is ordered as field, old value, new value, author, date. The date
				// comes from getDate, so the time part is dropped and the text has the form
				// yyyy-mm-dd.
				String[] strArray = { smallTitle, oldValue, newValue,update_author,updateTime.toString() };
				vector.add(strArray);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			log.error("getHistoryUpdate error " + sqle);
		} finally {
			try {
				rSet.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return vector;
	}

	@Override
	public boolean deleteHirstory(int reqid,Integer projectid,String date) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			RequirementTreeNode node=new RequirementTreeNode();
			node.setRqid(reqid);
			// This empty statement only carries the connection. deleteHistoryFromDB prepares its
			// own statement from pstmt.getConnection().
			pstmt =conn.prepareStatement("");
			this.deleteHistoryFromDB(node, pstmt,date,projectid);
			conn.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}finally{
			this.closeSession(null, pstmt, conn, session);
		}
		return true;
	}

	/**
	 * 
	 * <p>描述：需求修改记录删除</p>
	 * @param node 需求节点
	 * @param pstmt  PreparedStatement
	 * @param date 修改日期
	 * @param projectId 项目id
	 * @throws Exception
	 */
	@Override
	public void deleteHistoryFromDB(RequirementTreeNode node, Statement pstmt,String date,Integer projectId) throws Exception{
		String database = setDatabase(projectId);
		String exeStr = "";
		// Only null selects the delete of every history row of the requirement; an empty string is
		// still bound as a date.
		if (date!=null){
			exeStr = " delete from "+database+".tc_req_history where PROJECT_ID="+projectId+" and fk_req_id = "+"'"+node.getRqid()+"'"+" and update_date = ?";
		} else {
			exeStr = " delete from "+database+".tc_req_history where PROJECT_ID="+projectId+" and fk_req_id = "+"'"+node.getRqid()+"'";			
		}
		PreparedStatement ps = null;
		try {
			ps = pstmt.getConnection().prepareStatement(exeStr);
			if (date!=null){
				ps.setString(1, date);
			}
			ps.execute();
		} catch (SQLException sqle) {	
			log.error("deleteHistoryFromDB error " + exeStr);
			sqle.printStackTrace();
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 
	 * <p>描述：更新需求状态并记录修改历史</p>
	 * @param node 需求节点
	 * @param vecReqHis 需求修改记录修改项
	 * @throws Exception
	 */
	@Override
	public void updateRequirementStatus(RequirementTreeNode node,
			Vector vecReqHis) throws Exception {
		Session session = null;
		Connection conn = null;
		Integer projectid = node.getProjectId();
		try {
			// A null or empty vector does nothing: no id is reserved and no session is opened.
			if (vecReqHis != null && vecReqHis.size() > 0) {
				// A block of ids sized to the number of history entries is reserved first, and
				// pkId is then used consecutively, one per entry: a returned 100 with three
				// entries gives 100, 101 and 102.
				int pkId = sysdao.increaseTranLenIndex("reqhis",
						vecReqHis.size(), projectid);
				List<ReqHistoryModel> addReqList = new ArrayList<ReqHistoryModel>();
				session = openSession();
				conn = session.connection();
				// Autocommit is off so the status updates and the history inserts are committed
				// together at the commit below, or rolled back together.
				conn.setAutoCommit(false);

				for (int i = 0; i < vecReqHis.size(); i++) {
					HistoryModel hisModel = (HistoryModel) vecReqHis.get(i);
					//更新修改项名称
					this.updateRequirementStatus(hisModel.getIndex(), node,conn);
					//将修改信息写入数据库
					ReqHistoryModel model = this.fillModel(node, pkId++,
							hisModel);
					addReqList.add(model);
				}
				this.addHistoryByField(conn, addReqList, projectid);
				conn.commit();
			}
		} catch (Exception ex) {
			conn.rollback();
			ex.printStackTrace();
		} finally {
			this.closeSession(null, null, conn, session);
		}
	}

	/**
	 * 
	 * <p>描述：根据需求id获取需求详细信息</p>
	 * @param reqid	需求id
	 * @param projectid	项目id
	 * @param lang	
	 * @return
	 * @throws Exception
	 */
	@Override
	public List getReqList(int reqid,Integer projectid,String lang) throws Exception {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			return this.getReqInfo(reqid,conn,projectid,lang);
		} finally {
			this.closeSession(null, null, conn, session);
		}
	}

	public List getReqInfo(int rqid,Connection conn,Integer projectId,String lang) throws Exception{
		String database = setDatabase(projectId);
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select NAME,THEME,COVERED,PRIORITY,TYPE,REVIEW,ACCESSORY,REQ_RBT,DESCRIPTION from " +
					database+".requirement where project_id="+projectId+" and RQID="+  rqid;
			stmt = conn.createStatement();
			// The list is ordered as name, theme, cover label, priority label, type label, review
			// label, RBT, description and raw review code. It stays empty if no row matches.
			List list = new ArrayList();
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				list.add(rs.getString("NAME"));
				list.add(rs.getString("THEME"));
				// COVERED, PRIORITY, TYPE and REVIEW are used as indexes into label arrays. A
				// value outside an array throws, the exception is caught below, and the method
				// returns null.
				list.add(RequirementTreeNode.requirementCover[rs.getInt("COVERED")]);
				list.add(RequirementTreeNode.requirementPriority(lang)[rs.getInt("PRIORITY")]);
				list.add(RequirementTreeNode.requirementType(lang)[rs.getInt("TYPE")]);
				list.add(RequirementTreeNode.requirementReview[rs.getInt("REVIEW")]);
				// A null or empty REQ_RBT is returned as "0".
				String rbt = rs.getString("REQ_RBT")==null?"0":rs.getString("REQ_RBT");
				list.add(rbt.equals("")?"0":rbt);
				list.add(rs.getString("DESCRIPTION"));
				list.add(rs.getInt("REVIEW"));
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				rs.close();
				stmt.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * <p>描述：需求绑定bug查询</p>
	 * @param type 1 查询场景下用例的bug，其他 查询需求树下用例的bug
	 * @param fkId 场景id或需求id
	 * @param projectId 项目id
	 */
	@Override
	public List querySceneCaseBug( int type,int fkId ,int projectId) throws Exception {
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		List list = new JSONArray();
		StringBuffer sbSQL= new StringBuffer();
		
		sbSQL.append(" select scene_case.*,memo_resolution.tx_desc reso_desc,memo_status.tx_desc status_desc, ");
	 	sbSQL.append(" memo_severity.tx_desc severity_desc,memo_priority.tx_desc priority_desc, ");
	 	sbSQL.append(" user_reporter.username reporter,user_handler.username handler from ");
	 	sbSQL.append(" (select sc.project_id,sc.fk_req_id,sc.pk_id scene_id,sc.scene_name,cs.pk_id case_id,cs.table_name, cs.name, ");
	 	sbSQL.append(" bug.id,bug.bug_new_id,bug.alias,bug.status,bug.date_submitted,bug.last_updated, ");
	 	sbSQL.append(" bug.reporter_id,bug.handler_id,bug.priority,bug.severity,bug.resolution ");
	 	sbSQL.append(" from " +database+".tc_req_scene sc,"+database+".allcase cs,"+database+".bug_table bug ");
	 	sbSQL.append(" where sc.project_id = cs.project_id and sc.pk_id = cs.fk_scene_id ");
	 	// Inner joins keep only scenes that have cases, and only cases that have bugs.
	 	sbSQL.append(" and sc.project_id = bug.project_id and cs.pk_id = bug.fk_case_id) scene_case ");
	 	sbSQL.append(" left join "+database+".tx_pklistmemo memo_resolution ");
	 	sbSQL.append(" on  memo_resolution.tx_value = scene_case.resolution and memo_resolution.plname = 'bug_table_resolution' ");
	 	sbSQL.append(" left join "+database+".tx_pklistmemo memo_status ");
	 	sbSQL.append(" on  memo_status.tx_value = scene_case.status and memo_status.plname = 'bug_table_status' ");
	 	sbSQL.append(" left join "+database+".tx_pklistmemo memo_severity ");
	 	// Severity labels are looked up only among memo rows of project -1. The other memo joins
	 	// match on plname and value alone.
	 	sbSQL.append(" on  memo_severity.tx_value = scene_case.severity and memo_severity.plname = 'bug_table_severity' and memo_severity.project_Id=").append(-1);
	 	sbSQL.append(" left join "+database+".tx_pklistmemo memo_priority ");
	 	sbSQL.append(" on  memo_priority.tx_value = scene_case.priority and memo_priority.plname = 'bug_table_priority' ");
	 	sbSQL.append(" left join  "+database+".user_table user_reporter ");
	 	sbSQL.append(" on  scene_case.reporter_id = user_reporter.id ");
	 	sbSQL.append(" left join  "+database+".user_table user_handler ");
	 	sbSQL.append(" on  scene_case.handler_id = user_handler.id ");
	 	sbSQL.append(" where scene_case.project_id = '").append(projectId);
	 	//场景下查询
	 	if(type == 1){
	 		sbSQL.append("' and scene_case.scene_id = ").append(fkId);
	 	}else{
	 		//rqid下查询
	 		sbSQL.append("' and scene_case.fk_req_id = ").append(fkId);
	 	}
		
		Statement stmt = null;
		ResultSet rSet = null;
		try{
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(sbSQL.toString());
			log.debug("SQL querySceneCaseBug" + sbSQL.toString());

			while (rSet.next()) {
				JSONObject map = new JSONObject();
				map.put("sceneId", rSet.getInt("scene_id"));
				map.put("sceneName", rSet.getString("scene_name"));
				map.put("caseId", rSet.getInt("case_id"));
				map.put("caseName", rSet.getString("name"));
				map.put("bugId", rSet.getString("bug_new_id"));
				map.put("bugAlias", rSet.getString("alias"));
				map.put("statusDesc", rSet.getString("status_desc"));//状态
				map.put("resoDesc", rSet.getString("reso_desc"));//解决方案
				map.put("severityDesc", rSet.getString("severity_desc"));//严重程度
				map.put("priorityDesc", rSet.getString("priority_desc"));//优先级
				// Both bug dates are read with getDate, so they carry no time part.
				map.put("dateSubmitted", rSet.getDate("date_submitted").toString());//提交时间
				map.put("lastUpdated", rSet.getDate("last_updated").toString());//最后一次修改时间
				map.put("reporter", rSet.getString("reporter"));//报告人
				map.put("handler", rSet.getString("handler"));//处理人
				list.add(map);
			}
		}catch (SQLException sqle) {	
			// On an SQL error the rows read so far are returned.
			log.debug("SQL querySceneCaseBug" + sbSQL.toString());
		} finally {
			try {
				if (rSet != null)
					rSet.close();
			} catch (Exception e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
			this.closeSession(null, null, conn, session);
		}
		return list;
	}

	//加载用例页面的人名下拉框
	@Override
	public JSONArray loadUsers(JSONObject param) {
		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		String database = setDatabase(param.getInt("projectId"));
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rSet = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql ="select id,username from "+database+".user_table";
			rSet = stmt.executeQuery(sql);
			while(rSet.next()){
				if(jsonObj ==null)
					jsonObj =new JSONObject();
				jsonObj.put("id", rSet.getInt(1));
				jsonObj.put("username", rSet.getString(2));
				jsonList.add(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rSet, stmt, conn, session);
		}
		return jsonList;
	}

	//根据需求id加载用注点明细
	@Override
	public JSONArray loadUsePointByRqId(JSONObject param){
		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		String database = setDatabase(param.getInt("projectId"));
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rSet = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// Rows are ordered by id, and the columns are read by position as id, name, remark and
			// rqId.
			String sql ="select * from "+database+".REQUIREMENT_USEPOINT where rqId="+param.getInt("rqId")+" order by id";
			rSet = stmt.executeQuery(sql);
			while(rSet.next()){
				if(jsonObj == null)
					jsonObj = new JSONObject();
				jsonObj.put("id", rSet.getInt(1));
				jsonObj.put("useName", rSet.getString(2));
				jsonObj.put("useRemark", rSet.getString(3));
				jsonObj.put("rqId", rSet.getInt(4));
				jsonList.add(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rSet, stmt, conn, session);
		}
		return jsonList;
	}
	
	//查询用注点的当前最大id 
	@Override
	public int queryUsePointMaxId(JSONObject param) {
		// The id comes from the system sequence keyed by table name and project, not from a query
		// on the table.
		int maxId = sysdao.increaseTranIndex("REQUIREMENT_USEPOINT", param.getInt("projectId"));
		return maxId;
	}
	
	//保存用注点的保存和编辑,需要连带删除测试点明细
	@Override
	public boolean saveUsePoint(JSONObject param) {
		String database = setDatabase(param.getInt("projectId"));
		Session session = null; 
		Connection conn = null;
		PreparedStatement ps=null;
		try {
			session = openSession();
			conn = session.connection();
			//删除掉需求下原有的用注点
			conn.setAutoCommit(false); 
			ps = conn.prepareStatement("delete from "+database+".REQUIREMENT_USEPOINT where rqid="+param.getInt("rqId"));
			ps.execute();
			// Only the exact text "[]" selects the branch without inserts.
			if(!"[]".equals(param.getString("detail"))){
				//重新保存新的用注点
				List<String> useList = new ArrayList<String>();
				// The insert has no column list, so the values must follow the table's column
				// order: id, name, remark, rqid.
				String sql ="insert into "+database+".REQUIREMENT_USEPOINT values(?,?,?,?)";
				ps = conn.prepareStatement(sql);
				JSONArray usePointList = JSONArray.fromObject(param.getString("detail"));
				for (Object object : usePointList) {
					JSONObject jsonObj = JSONObject.fromObject(object);
					ps.setInt(1, jsonObj.getInt("id"));
					ps.setString(2, jsonObj.getString("useName"));
					ps.setString(3, jsonObj.getString("useRemark"));
					ps.setInt(4, param.getInt("rqId"));
					ps.addBatch();
					// The ids are kept as strings and passed with rqId to deleteTestPointByUseId,
					// which runs on the same connection and so in the same transaction.
					useList.add(jsonObj.getString("id")); //用于删除对应的测试点
				}
				ps.executeBatch();
				//删除对应的测试点明细
				this.deleteTestPointByUseId(conn, useList, database, param.getInt("rqId"));
			}else{
				String delsql ="delete from "+database+".REQUIREMENT_TESTPOINT";
				ps = conn.prepareStatement(delsql);
				ps.execute();
			}
			conn.commit();
		}catch (Exception e) {   
			 try { 
				 if(conn != null)  
					 conn.rollback(); 
			} catch (SQLException e1) { 
				e1.printStackTrace();
			} 
			 e.printStackTrace(); 
			 return false;
		}finally {
			this.closeSession(null, ps, conn, session);
		}
		return true;
	}
}
