package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.model.HistoryModel;
import com.ralrivo.tc.model.ReqHistoryModel;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.requirement.RequirementTreeNode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

@SuppressWarnings("all")
public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {

	/**
	 * One instance is shared by all objects of this class and supplies the ids drawn for new
	 * requirements and history rows.
	 */
	private static ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
	
	private IDataDictionaryDAO dataDictdao = DAOFactory.getInstance().getDataDictionaryDAO();

	static Log log = LogFactory.getLog(TcRequirementDAO.class);

	private ReqHistoryModel fillModel(RequirementTreeNode node, int pkId,HistoryModel hisModel) {
		ReqHistoryModel model = new ReqHistoryModel();
		model.setFkReqId(node.getRqid());
		model.setProjectId(node.getProjectId());
		model.setUserName(node.getUserName());
		model.setPkId(pkId);
		model.setInitValue(hisModel.getOldValue());
		model.setUpdateValue(hisModel.getNewValue());
		// Maps the change index 0 to 8 to the label stored as the history field; any other index
		// leaves the field unset.
		switch (hisModel.getIndex()) {
		case 0:
			model.setUpdateField("需求名称");
			break;
		case 1:
			model.setUpdateField("主题");
			break;
		case 2:
			model.setUpdateField("覆盖度");
			break;
		case 3:
			model.setUpdateField("优先级");
			break;
		case 4:
			model.setUpdateField("类型");
			break;
		case 5:
			model.setUpdateField("评审");
			break;
		case 6:
			model.setUpdateField("文件");
			break;
		case 7:
			model.setUpdateField("RBT 需求风险值");
			break;
		case 8:
			model.setUpdateField("描述");
			// For the description, both old and new values are replaced by a fixed marker, so the
			// history row never holds the description text itself.
			model.setInitValue("描述修改");
			model.setUpdateValue("描述修改");
			break;
		default:
			break;
		}
		return model;
	}

	/**
	 * 判断需求节点名称是否存在
	 */
	public boolean ishaveReqName(String reqName, final Integer projectid)
			throws Exception {
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();
			return isReqName(reqName, conn, projectid);
		} finally {
			this.closeSession(null, null, conn, session);
		}
	}

	/**
	 * Returns true when no requirement with this name exists in the project, and also when the
	 * query fails, since the error is only logged.
	 */
	public boolean isReqName(String reqName, Connection conn,
			final Integer projectId) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean bool = true;
		try {
			String sql = "select * from requirement where project_id=? and name=?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, String.valueOf(projectId));
			stmt.setString(2, reqName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				bool = false;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
		} finally {
			try {
				rs.close();
				stmt.close();
			} catch (Exception ex) {
				log.error(ex.getMessage());
				log.error(ex.getMessage());
				ex.printStackTrace();
			}
		}
		return bool;
	}

	/**
	 * 存储需求信息
	 */
	public synchronized void storeTreeNodeToDB(RequirementTreeNode node,
			final Integer projectid, final String userName)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			// The id is drawn before the session opens and set on the node, so the node keeps it
			// even when the insert fails.
			int maxRQID = sysdao.increaseTranIndex("requirement", projectid);
			node.setRqid(maxRQID);
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// SQL errors from the insert are logged inside that method and not rethrown, and it
			// commits on its own, so the rollback here runs only for other failures.
			storeTreeNodeToDB(node, conn, projectid, userName);
			conn.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			conn.rollback();
			ex.printStackTrace();
			log.error(ex.getMessage());
		} finally {
			this.closeSession(null, null, conn, session);
		}
	}

	public void storeTreeNodeToDB(RequirementTreeNode node, Connection conn,
			final Integer projectId, final String userName) throws Exception {
		PreparedStatement pst = null;
		ResultSet rSet = null;
		try {
			pst = null;
			String storeString = "insert into requirement(rqid,project_id,name,covered,author,created_date,created_user,priority,type,review,parent_id,level,description,theme,filename) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pst = conn.prepareStatement(storeString);
			pst.setInt(1, node.getRqid());
			pst.setInt(2, projectId);
			pst.setString(3, node.getName());
			pst.setInt(4, node.getStatus());
			pst.setString(5, userName);
			pst.setDate(6, node.getDate());
			pst.setString(7, userName);
			pst.setInt(8, node.getProirity());
			pst.setInt(9, node.getType());
			pst.setInt(10, node.getReview());
			pst.setInt(11, node.getParentRqid());
			pst.setInt(12, node.getLevel());
			pst.setString(13, node.getDescription());
			pst.setString(14, node.getTheme());
			pst.setString(15, node.getAccessoryName());
			log.info(storeString);
			pst.execute();
			conn.commit();
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			sqle.printStackTrace();
			log.error(sqle.getMessage());
		} finally {
			this.closeSession(rSet, pst, conn, null);
		}
	}

	/**
	 * 根据需求查询业务场景与用例
	 */
	public List querySceneCase(String reqid, Integer projectId)
			throws Exception {
		Session session = null;
		Connection conn = null;
		// Because of the left join, a scene without cases still gives one row; its case id and
		// invalidation flag then read as 0 and its case name as an empty string.
		List list = new JSONArray();
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append(
				"select sc.fk_req_id,sc.scene_name,cs.pk_id,cs.table_name,  cs.name,cs.case_RBT,cs.is_Invalidation,cs.auditing_state,cs.description")
				.append(" from (select fk_req_id,scene_name,pk_id from tc_req_scene where project_Id = ")
				.append(projectId).append(" and fk_req_id = ")
				.append(Integer.parseInt(reqid)).append(") sc").append(
						" left join (select fk_scene_id,pk_id,table_name,name,case_RBT,is_Invalidation,auditing_state,description from allcase where project_Id =")
				.append(projectId)
				.append(") cs on sc.pk_id = cs.fk_scene_id").append(
						" order by sc.pk_id");
		Statement stmt = null;
		ResultSet rSet = null;
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(sbSQL.toString());

			log.info("SQL querySceneCase" + sbSQL.toString());
			while (rSet.next()) {
				JSONObject map = new JSONObject();
				map.put("reqId", rSet.getInt("fk_req_id"));
				map.put("sceneName", rSet.getString("scene_name"));

				map.put("caseId", rSet.getInt("pk_id"));
				map.put("caseName",
						rSet.getString("name") == null ? "" : rSet
								.getString("name"));
				map.put("caseDesc", rSet.getString("description"));
				map.put("caseRBT", rSet.getString("case_RBT"));

				map.put("isInvalidate", rSet.getInt("is_Invalidation"));

				map.put("audState", rSet.getString("auditing_state"));

				list.add(map);
			}
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			sqle.printStackTrace();
			log.error("SQL querySceneCase" + sbSQL.toString()
					+ sqle.getMessage());
		} finally {
			try {
				if (rSet != null) {
					rSet.close();
				}
			} catch (Exception ex) {
				log.error(ex.getMessage());
				ex.printStackTrace();
				log.error(ex.getMessage());
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
				log.error(ex.getMessage());
				ex.printStackTrace();
				log.error(ex.getMessage());
			}
			this.closeSession(null, null, conn, session);
		}
		return list;
	}

	/**
	 * 通过需求ID；获取需求对应节点的修改记录
	 */
	public Vector<String[]> getHistoryUpdate(int rqid, final Integer projectid, String update_date) throws Exception {
		Vector<String[]> vc = null;
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();
			RequirementTreeNode node = new RequirementTreeNode();
			node.setRqid(rqid);
			vc = getHistoryUpdate(node, conn, projectid, update_date);
		} finally {
			this.closeSession(null, null, conn, session);
		}
		return vc;
	}

	public Vector<String[]> getHistoryUpdate(RequirementTreeNode node,
			Connection conn, final Integer projectId, String update_date) throws Exception {
		StringBuffer sql = new StringBuffer();
		Vector<String[]> vector = new Vector<String[]>();
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		try {
			sql.append(" select update_field,initial_value,update_value,update_date,update_author from tc_req_history where");
			// The TIMESTAMP placeholder is parameter 1 only when a date is given; otherwise the
			// statement has no parameters and project and requirement are part of the SQL text.
			boolean hasDate = update_date != null && !"".equals(update_date);
			if(hasDate){
				sql.append(" update_date=TIMESTAMP(?) and ");
			}
			sql.append(" PROJECT_ID='" + projectId + "' and fk_req_id = "
					+ node.getRqid());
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
				// Only rows whose field is exactly "RBT" are skipped; rows written by fillModel
				// for index 7 carry "RBT 需求风险值" and are kept.
				if(!updateField.equals("RBT")){
					// The update time is read with getDate, so only the yyyy-mm-dd part is
					// returned and the time of day is dropped.
					String[] strArray = { updateField, intialValue, updateValue,updateAuthor,updateDate.toString() };
					vector.add(strArray);
				}
			}
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			sqle.printStackTrace();
			log.error("getHistoryUpdate error " + sqle);
		} finally {
			try {
				rSet.close();
			} catch (Exception ex) {
				log.error(ex.getMessage());
				ex.printStackTrace();
				log.error(ex.getMessage());
			}
			try {
				stmt.close();
			} catch (Exception ex) {
				log.error(ex.getMessage());
				ex.printStackTrace();
				log.error(ex.getMessage());
			}
		}
		return vector;
	}

	/**
	 * 删除变更历史记录
	 */
	public boolean deleteHirstory(int reqid, final Integer projectid, String date) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = this.openSession();
			conn = session.connection();
			RequirementTreeNode node = new RequirementTreeNode();
			node.setRqid(reqid);
			// This empty statement only carries the connection and runs the delete when no date is
			// given.
			pstmt = conn.prepareStatement("");
			deleteHistoryFromDB(node, pstmt, date, projectid);
			conn.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			return false;
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}
		return true;
	}

	public void deleteHistoryFromDB(RequirementTreeNode node,
			Statement pstmt, String date, final Integer projectId) throws Exception {
		String exeStr =  "";
		// With a null date every history row of the requirement in the project is deleted; with a
		// date only rows whose update_date equals it.
		if(date!=null){
			exeStr= " delete from tc_req_history where PROJECT_ID="+projectId+ " and fk_req_id = "+"'" + node.getRqid() + "'"+ " and update_date = ?";
		}else{
			exeStr= " delete from tc_req_history where PROJECT_ID="+projectId+ " and fk_req_id = "+"'" + node.getRqid() + "'";
		}
		try {
			if(date!=null){
				// the date is bound as a parameter on a statement of the same connection
				PreparedStatement dateStmt = pstmt.getConnection().prepareStatement(exeStr);
				try {
					dateStmt.setString(1, date);
					dateStmt.execute();
				} finally {
					dateStmt.close();
				}
			}else{
				pstmt.execute(exeStr);
			}
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			log.error("deleteHistoryFromDB error " + exeStr);
			sqle.printStackTrace();
		}
	}
	
	/**
	 * 更新需求覆盖度
	 */
	public void updateRequirementStatus(RequirementTreeNode node, Vector vecReqHis)
			throws Exception {
		Session session = null;
		Connection conn = null;
		final Integer projectid = node.getProjectId();
		try {
			// A null or empty change list returns before any id is drawn or any session is opened.
			if(vecReqHis == null || vecReqHis.size() <=0){
				return;
			}
			// The count passed equals the number of history rows built below, each taking the next
			// consecutive id from the returned start; with 3 entries and a start of 50 the rows
			// get 50, 51 and 52.
			int pkId = sysdao.increaseTranLenIndex("reqhis", vecReqHis.size(),projectid);
			List<ReqHistoryModel> addReqList = new ArrayList<ReqHistoryModel>();
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			for(int i = 0;i < vecReqHis.size();i++){
				HistoryModel hisModel = (HistoryModel) vecReqHis.get(i);
				// Every field update and the history insert at 412 run on one connection with
				// auto-commit off, so they are committed together at 413 or rolled back together.
				updateRequirementStatus(hisModel.getIndex(), node, conn);
				ReqHistoryModel model = fillModel(node,pkId++,hisModel);
				addReqList.add(model);
			}
			addHistoryByField(conn, addReqList,projectid);
			conn.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			// The rollback undoes the row changes, but ids already drawn at 401 stay consumed.
			conn.rollback();
			ex.printStackTrace();
			log.error(ex.getMessage());
		} finally {
			this.closeSession(null, null, conn, session);
		}
	}

	/**
	 * 根据请求id；获取其他的信息
	 */
	public List getReqList(int reqid, final Integer projectid) throws Exception {
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();
			return getReqInfo(reqid, conn, projectid);
		} finally {
			this.closeSession(null, null, conn, session);
		}
	}

	/**
	 * 根据请求id；获取其他的信息
	 */
	public List getReqInfo(int rqid, Connection conn, final Integer projectId) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select NAME,THEME,COVERED,PRIORITY,TYPE,REVIEW,ACCESSORY,REQ_RBT,DESCRIPTION from requirement where project_id='"
					+ projectId + "' and RQID=" + rqid;
			stmt = conn.createStatement();

			// The list order is name, theme, cover label, priority label, type label, review
			// label, RBT value, description, raw review code; it is empty when no row matches.
			List list = new ArrayList();
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				list.add(rs.getString("NAME"));
				list.add(rs.getString("THEME"));
				// The stored codes are used as array indexes; a code outside an array throws,
				// which is logged, and the method returns null.
				list.add(RequirementTreeNode.requirementCover[rs
						.getInt("COVERED")]);
				list.add(RequirementTreeNode.requirementPriority()[rs
						.getInt("PRIORITY")]);
				list.add(RequirementTreeNode.requirementType()[rs.getInt("TYPE")]);

				list.add(RequirementTreeNode.requirementReview[rs
						.getInt("REVIEW")]);

				// A null or empty REQ_RBT is reported as "0".
				String rbt = rs.getString("REQ_RBT") == null ? "0" : rs
						.getString("REQ_RBT");

				list.add(rbt.equals("") ? "0" : rbt);

				list.add(rs.getString("DESCRIPTION"));

				list.add(rs.getInt("REVIEW"));

			}
			return list;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
		} finally {
			try {
				rs.close();
				stmt.close();
			} catch (Exception ex) {
				log.error(ex.getMessage());
				ex.printStackTrace();
				log.error(ex.getMessage());
			}
		}
		return null;
	}

	/**
	 * 根据关联对象ID查询缺陷 通过需求树节点
	 */
	public JSONArray querySceneCaseBug(int fkId,int projectId) throws Exception{
		Session session = null;
		Connection conn = null;
		JSONArray list = new JSONArray();
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		try {
			Map<Integer, String> priority = dataDictdao.loadPriorityData("bug_table_priority");
			Map<Integer, String> severity = dataDictdao.loadPriorityData("bug_table_severity");
			Map<Integer, String> status = dataDictdao.loadPriorityData("bug_table_status");
			session = this.openSession();
			conn = session.connection();
			StringBuffer sbSQL = new StringBuffer();
			//MySQL中，DISTINCT是去重
			sbSQL.append(
					"select DISTINCT(bt.id),bt.alias,su.login_id,su.user_name,bt.severity,bt.status,bt.priority ,bt.date_submitted from bug_table bt ")
					.append(" INNER JOIN sceneallcase ac on bt.fk_case_id = ac.pk_id and bt.project_id = ac.project_id")
					.append(" INNER JOIN requirement r on ac.rqid = r.rqid and r.project_id = ac.project_id ")
					.append(" LEFT JOIN sys_user su on bt.reporter_id = su.id where r.rqid = ? and r.project_id = ?");
			stmt = conn.prepareStatement(sbSQL.toString());
			stmt.setInt(1, fkId);
			stmt.setInt(2, projectId);
			rSet = stmt.executeQuery();

			log.debug("查询需求下缺陷" + sbSQL.toString());
			String submitted =  "";
			while (rSet.next()) {
				JSONObject map = new JSONObject();

				map.put("bugAlias", rSet.getString("alias"));
				map.put("bugId", rSet.getString("id"));

				// The handler is shown as login【name】.
				map.put("handler", rSet.getString("login_id").concat("【").concat(rSet.getString("user_name")).concat("】"));

				// A code with no dictionary entry is stored as null.
				map.put("statusDesc", status.get(rSet.getInt("status")));

				map.put("severityDesc", severity.get(rSet.getInt("severity")));

				map.put("priorityDesc", priority.get(rSet.getInt("priority")));

				submitted = rSet.getString("date_submitted");
				// Keeps the first 19 characters, the length of yyyy-MM-dd HH:mm:ss, so anything
				// after the seconds, such as a trailing fraction, is dropped.
				if(submitted.length()>19){
					submitted = submitted.substring(0, 19);
				}
				map.put("dateSubmitted", submitted);
				list.add(map);
			}
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			sqle.printStackTrace();
			log.error(sqle.getMessage());
		} finally {
			this.closeSession(rSet, stmt, conn, session);
		}
		return list;
	}

	/**
	 * 加载用户
	 */
	public JSONArray loadUsers(JSONObject param) {
		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rSet = null;
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();

			String sql = "select id,username from user_table";
			rSet = stmt.executeQuery(sql);
			while(rSet.next()) {
				if(jsonObj == null) {
					jsonObj = new JSONObject();
				}

				jsonObj.put("id", rSet.getInt(1));
				jsonObj.put("username", rSet.getString(2));
				jsonList.add(jsonObj);
			}

		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			this.closeSession(rSet, stmt, conn, session);
		}
		return jsonList;
	}
}
