package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Requirement queries. Every method opens its own session and releases it through closeSession in
 * finally.
 */
public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {
	static Log log = LogFactory.getLog(TcRequirementDAO.class);

	/**
	 * Loads the given requirements of one project, with creator and last mender shown as
	 * "login【name】".
	 */
	public JSONArray loadReq(String[] idArr, String projectId) {
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = new StringBuilder().
		append("select rqid,name,default5,rq_state,priority,created_user,created_date,rq_last_modifieddate,rq_last_mender,review,su1.user_name user_name1,su2.user_name user_name2 from requirement ").
		//加入创建者名字和修改者名字的显示
		append("left join sys_user su1 on su1.login_id=created_user ").
		append("left join sys_user su2 on su2.login_id=rq_last_mender ").
		append("where project_id = ?").toString();
		String str = "";
		JSONArray jsonArr = new JSONArray();
		try {
			if (idArr != null) {
				for (String reqId:idArr) {
					if (!"".equals(str)) {
						str +=" or rqid = ?";
					} else {
						// The first id opens the parenthesis and later ids are OR-ed inside it, so
						// the id filter stays ANDed with project_id.
						str +=" and (rqid = ?";
					}
				}
			}
			// Closes the parenthesis opened for the first id.
			str += ")";
			sql += str;
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, projectId);
			if (idArr != null) {
				for (int i = 0; i < idArr.length; i++) {
					// Index 1 is projectId, so ids start at 2 in array order, matching the
					// placeholders appended above. For {"5","9"} the tail is "and (rqid = ? or
					// rqid = ?)", with 2="5" and 3="9".
					pstmt.setString(i + 2, idArr[i]);
				}
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
					JSONObject json = new JSONObject();
					json.put("rqid", rset.getInt("rqid"));
					json.put("name",rset.getString("name"));
					json.put("reqNumber",rset.getString("default5"));
					json.put("reqState", rset.getInt("rq_state"));
					json.put("priority", rset.getInt("priority"));
					// With the left join, user_name1 is null when no sys_user matches, and
					// concatenation then shows the text "null" inside the brackets.
					json.put("createdUser", rset.getString("created_user")+"【"+rset.getString("user_name1")+"】"); // 创建人[名字]
					// Keeps the first 19 characters, the "yyyy-MM-dd HH:mm:ss" part, and drops
					// anything after the seconds.
					json.put("createdDate", rset.getString("created_date").substring(0, 19));
					// 最后修改时间，截取到秒
					json.put("rq_last_modifieddate", rset.getString("rq_last_modifieddate").substring(0, 19));
					json.put("rq_last_mender",rset.getString("rq_last_mender")+"【"+rset.getString("user_name2")+"】");// 修改者[名字]
					json.put("review", rset.getString("review"));
					jsonArr.add(json);
			}
			return jsonArr;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		// Reached only after a SQLException, returning the rows collected before the failure,
		// possibly none.
		return jsonArr;
	}

	/**
	 * 查询当前用户的 列定制 信息--（单独列）
	 * 
	 */
	@Override
	public JSONObject loadUserColumns(JSONObject json) {
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject returnJson = new JSONObject();
		String userId = json.getString("userId");
		String projectId = json.getString("projectId");
		String type = json.getString("type");
		String sql = "select sysUserId,BaseColumnsNumber,AttributeColumnsNumber,projectId from columns_user where sysUserId = ? and projectId = ? and type = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, userId);
			pstmt.setString(2, projectId);
			pstmt.setString(3, type);
			rset = pstmt.executeQuery();
			// Only the first matching row is read. With no row the result holds only flag true.
			if(rset.next()){
				returnJson.put("userId", rset.getString("sysUserId"));
				// A null or empty column leaves the key absent rather than holding an empty array.
				if(rset.getString("BaseColumnsNumber") != null && !rset.getString("BaseColumnsNumber").equals("")){
					String[] arr = rset.getString("BaseColumnsNumber").split(",");
					returnJson.put("BaseColumnsNumber", arr);
				}
				System.out.println("***********"+rset.getString("AttributeColumnsNumber"));
				if(rset.getString("AttributeColumnsNumber") != null && !rset.getString("AttributeColumnsNumber").equals("")){
					String[] attArr = rset.getString("AttributeColumnsNumber").split(",");
					returnJson.put("AttributeColumnsNumber", attArr);
				}
				returnJson.put("projectId", rset.getString("projectId"));
			}
			returnJson.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "查询用户定制需求显示列失败！");
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		return returnJson;
	}

	/**
	 * 添加 列定制 信息（单独列）
	 * 
	 */
	@Override
	public JSONObject saveUserColumns(JSONObject json) {
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject returnJson = new JSONObject();
		String userId = json.getString("userId");
		String projectId = json.getString("projectId");
		String ids = json.getString("ids");
		String attIds = json.getString("attIds");
		String type = json.getString("type");
		
		String selectSql = "select sysUserId from columns_user where sysUserId = ? and projectId = ? and type = ?";
		try {
			pstmt = conn.prepareStatement(selectSql);
			pstmt.setString(1, userId);
			pstmt.setString(2, projectId);
			pstmt.setString(3, type);
			rset = pstmt.executeQuery();
			String sql = "";
			// Upsert keyed on user, project and type: an existing row is updated, otherwise a new
			// row is inserted.
			if(rset.next()){
				sql = "update columns_user set BaseColumnsNumber = ?,AttributeColumnsNumber = ? where sysUserId = ? and projectId = ? and type = ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, ids);
				pstmt.setString(2, attIds);
				pstmt.setString(3, userId);
				pstmt.setString(4, projectId);
				pstmt.setString(5,type);
			}else{
				sql = "insert into columns_user (sysUserId,BaseColumnsNumber,AttributeColumnsNumber,projectId,type) values (?,?,?,?,?)";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, userId);
				pstmt.setString(2, ids);
				pstmt.setString(3, attIds);
				pstmt.setString(4, projectId);
				pstmt.setString(5,type);
			}
			
			pstmt.executeUpdate(); // 执行添加定制列信息
			conn.commit();
			returnJson.put("flag", true);
			// Echoes the saved ids as an array, or as an empty string when none, so callers must
			// accept both shapes.
			if(ids != null && !ids.equals("")){
				String[] arr = ids.split(",");
				returnJson.put("ids", arr);
			}else{
				returnJson.put("ids", "");
			}
			if(attIds != null && !attIds.equals("")){
				String[] attArr = attIds.split(",");
				returnJson.put("attIds", attArr);
			}else{
				returnJson.put("attIds", "");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "添加用户定制显示列失败！");
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		return returnJson;
	}

	/*
	 * 用例管理菜单，取消某个需求关联的用例
	 */
	public void cancleRelatedCase(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		Integer projectId = param.getInt("projectId");
		Integer reqId = param.getInt("reqId");
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			// RQID -1 marks a case with no requirement. Autocommit is on, so this update stays
			// committed even if the sceneallcase update below fails.
			String sql = "update allcase set RQID='-1' where RQID = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			sql = "update sceneallcase set RQID='-1' where RQID = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}
	}


	/**
	 * 需求管理/任务管理模块功能 获取列表显示的需求各个字段的内容
	 * 
	 * @param param
	 *            项目id
	 * @return
	 */
	public JSONArray loadDataGrid(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		JSONArray returnObj = new JSONArray();
		param.getInt("projectId");
		try {
			session = this.openSession();
			conn = session.connection();
			JSONObject jsonObj = null;
			// 列表字段：需求id、需求名称、default5
			jsonObj = new JSONObject();
			jsonObj.put("name", "");
			jsonObj.put("type", 1);
			jsonObj.put("column_name", "r.rqId");
			returnObj.add(jsonObj);

			jsonObj = new JSONObject();
			jsonObj.put("name", "");
			jsonObj.put("type", 1);
			jsonObj.put("column_name", "r.name");
			returnObj.add(jsonObj);

			jsonObj = new JSONObject();
			jsonObj.put("name", "");
			jsonObj.put("type", 1);
			jsonObj.put("column_name", "r.default5");
			returnObj.add(jsonObj);

			JSONObject created_user = new JSONObject();
			JSONObject josnObj = null;
			JSONArray created_user_arr = new JSONArray();

			JSONObject principal_User = new JSONObject();
			JSONArray principal_user_arr = new JSONArray();

			JSONObject lastMender = new JSONObject();
			JSONObject lastMenderUser = new JSONObject();
			JSONArray lastMender_user_arr = new JSONArray();

			// The project id comes from getInt, so only a number is spliced into the SQL text.
			String sql = "SELECT DISTINCT su.login_id,su.user_name from sys_user su "
					+ " INNER JOIN sys_user_role sur on sur.user_id = su.id  where sur.project_id = "
					+ param.getInt("projectId");
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// The same user list is built as three separate objects, one each for creator,
				// principal and last mender. key is "login【name】" and value is the login id.
				josnObj = new JSONObject();
				josnObj.put("key", rs.getString("su.login_id") + "【"
						+ rs.getString("user_name") + "】");
				josnObj.put("value", rs.getString("login_id"));
				created_user_arr.add(josnObj);

				// 负责人
				josnObj = new JSONObject();
				josnObj.put("key", rs.getString("su.login_id") + "【"
						+ rs.getString("user_name") + "】");
				josnObj.put("value", rs.getString("login_id"));
				principal_user_arr.add(josnObj);

				// 最后修改者
				lastMender = new JSONObject();
				lastMender.put("key", rs.getString("su.login_id") + "【"
						+ rs.getString("user_name") + "】");
				lastMender.put("value", rs.getString("login_id"));
				lastMender_user_arr.add(lastMender);
			}
			created_user.put("value", created_user_arr);
			created_user.put("column_name", "r.created_User");
			returnObj.add(created_user);
			// 负责人
			principal_User.put("value", principal_user_arr);
			principal_User.put("column_name", "r.principal_User");
			returnObj.add(principal_User);
			// 最后修改者
			lastMenderUser.put("value", lastMender_user_arr);
			lastMenderUser.put("column_name", "r.RQ_LAST_MENDER");
			returnObj.add(lastMenderUser);

			JSONObject create_date = new JSONObject();
			create_date.put("name", "");
			create_date.put("type", 1);
			create_date.put("column_name", "r.created_date");
			returnObj.add(create_date);
			// 需求状态列表项
			JSONObject reqStateField = new JSONObject();
			JSONObject reqState = null;
			JSONArray reqStateArr = new JSONArray();
			// Choice list for requirement state: key is the description and value is the stored
			// value.
			sql = "SELECT tx_value,tx_desc from tx_pklistmemo where plname = 'req_state'";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				reqState = new JSONObject();
				reqState.put("key", rs.getString("tx_desc"));
				reqState.put("value", rs.getString("tx_value"));
				reqStateArr.add(reqState);
			}
			reqStateField.put("value", reqStateArr);
			reqStateField.put("column_name", "r.RQ_STATE");
			returnObj.add(reqStateField);
			// 优先级列表项
			JSONObject reqPriorityField = new JSONObject();
			JSONObject req_priority = null;
			JSONArray req_priority_arr = new JSONArray();
			conn = session.connection();
			sql = "SELECT tx_value,tx_desc from tx_pklistmemo where plname = 'req_priority'";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				req_priority = new JSONObject();
				req_priority.put("key", rs.getString("tx_desc"));
				req_priority.put("value", rs.getString("tx_value"));
				req_priority_arr.add(req_priority);
			}
			reqPriorityField.put("value", req_priority_arr);
			reqPriorityField.put("column_name", "r.PRIORITY");
			returnObj.add(reqPriorityField);

			// 最后修改日期
			JSONObject lastModifiedDate = new JSONObject();
			lastModifiedDate.put("name", "");
			lastModifiedDate.put("type", 1);
			lastModifiedDate.put("column_name", "r.RQ_LAST_ModifiedDate");
			returnObj.add(lastModifiedDate);
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}
		return returnObj;
	}

	public JSONArray loadCases(int reqId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray jsonArr = new JSONArray();
		JSONObject json = new JSONObject();
		String sql ="SELECT pk_id,name,auditing_state,"
				+ "created_User,created_Date,s.user_name from allcase a "
				+ "left join sys_user s on s.login_id=a.created_User " 
				+ " where a.RQID = ? and a.PROJECT_ID = ?";
		
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, reqId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				json = new JSONObject();
				json.put("caseId", rs.getInt("pk_id"));
				json.put("caseName", rs.getString("name"));
				json.put("auditing_state", rs.getInt("auditing_state"));
				// createdDate is returned untrimmed, unlike in loadReq.
				json.put("createdUser", rs.getString("created_User")+"【"+rs.getString("user_name")+"】");
				json.put("createdDate", rs.getString("created_Date"));
				jsonArr.add(json);
			}
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return jsonArr;
	}

	public JSONArray loadTasks(int reqId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		String sql = "select pr.name,pr.original_duration,pr.expect_start_date,pr.expect_complete_date "
				+ " from pm_task_plan pr inner join pm_task_requirement_plan pt ON pr.id = pt.task_id "
				+ " where pt.req_id = ? and pt.project_id = ? ";
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, reqId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				json = new JSONObject();
				json.put("taskName", rs.getString("name"));
				// Keeps the integer part of the duration and truncates rather than rounds: "8.50"
				// becomes "8".
				json.put("originalDuration", rs.getString("original_duration").split("\\.")[0]);
				// Keeps the "yyyy-MM-dd" part of the date.
				json.put("expectStartDate", rs.getString("expect_start_date").substring(0, 10));
				json.put("expectCompleteDate", rs.getString("expect_complete_date").substring(0, 10));
				array.add(json);
			}
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return array;
	}

	public JSONObject updateReqReviewForTask(JSONObject param) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = "UPDATE requirement SET REVIEW = ? where rqid=? AND PROJECT_ID = ?";
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			JSONObject josnObject = null;
			JSONArray reqs = param.getJSONArray("reqIds");
			String projectId = param.getString("projectId");
			String state = param.getString("state");
			ps = conn.prepareStatement(sql);
			int i = 0;
			for (Object object : reqs) {
				// 批量更新需求评审状态，每100条执行一次
				josnObject = (JSONObject) object;
				ps.setString(1, state);
				ps.setString(2, josnObject.getString("id"));
				ps.setString(3, projectId);
				ps.addBatch();
				i++;
				// The batch is flushed every 100 rows and the last executeBatch sends the
				// remainder. For 250 ids: 100, 100, then 50. All of them commit once, or roll back
				// on SQLException.
				if (i % 100 == 0) {
					ps.executeBatch();
				}
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			this.closeSession(null, ps, conn, session);
		}
		// Always returns null; callers get failures only as exceptions.
		return null;
	}

	/**
	 * 保存需求用途点
	 */
	@Override
	public boolean saveUsePoint(JSONObject param) {
		int projectID = param.getInt("projectId");
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			JSONArray usePointList = null;
			StringBuffer sb = new StringBuffer();
			if (!"[]".equals(param.getString("detail"))) {
				usePointList = JSONArray.fromObject(param.getString("detail"));
				for (int i = 0; i < usePointList.size(); i++) {
					JSONObject jsonObj = usePointList.getJSONObject(i);
					// An id of 0 marks a new use point. Only nonzero ids are kept in the exclusion
					// list.
					if (jsonObj.getInt("id") != 0) {
						if (sb.length() > 0) {
							sb.append(" and ");
						}
						// getInt yields an int, so only a number is spliced into the SQL text
						// here.
						sb.append(" id <> ").append(jsonObj.getInt("id"));
					}
				}
			}
			// Existing use points whose ids were not submitted are deleted first. It must run
			// before the inserts below, because new rows have no id in the submitted list and
			// would be deleted too. With submitted ids 3 and 7 and project 12 the text becomes
			// "delete ... where rqid=? AND PROJECT_ID = 12 and ( id <> 3 and  id <> 7)". With no
			// nonzero id, every use point of the requirement in that project is deleted.
			String sql = new StringBuilder("delete from REQUIREMENT_USEPOINT where rqid=?").append(" AND PROJECT_ID = ").append(projectID).toString();
			if (sb.length() > 0) {
				sql = sql.concat(" and (").concat(sb.toString()).concat(")");
			}
			ps = conn.prepareStatement(sql);
			ps.setString(1, param.getString("rqId"));
			ps.execute();
			if (!"[]".equals(param.getString("detail"))) {
				List<String> useList = new ArrayList<String>();
				sql = "insert into REQUIREMENT_USEPOINT (USENAME,USEREMARK,RQID , PROJECT_ID) values(?,?,?,?)";
				ps = conn.prepareStatement(sql);
				for (int i = 0; i < usePointList.size(); i++) {
					JSONObject jsonObj = usePointList.getJSONObject(i);
					if (jsonObj.getInt("id") == 0) {
						ps.setString(1, jsonObj.getString("useName"));// 用途点名称
						ps.setString(2, jsonObj.getString("useRemark"));// 用途点备注
						ps.setInt(3, param.getInt("rqId"));
						ps.setInt(4, projectID);
						ps.addBatch();
						// Inserted entries are removed so that only existing ids remain for the
						// update batch. The i-- keeps the index on the element that shifts into
						// this slot.
						usePointList.remove(i--);
					}
				}
				ps.executeBatch();
				if (usePointList != null && usePointList.size() > 0) {
					sql = new StringBuilder("update REQUIREMENT_USEPOINT set USENAME=?,USEREMARK = ? where id = ? AND  PROJECT_ID = ").append(projectID).toString();
					ps = conn.prepareStatement(sql);
					for (int i = 0; i < usePointList.size(); i++) {
						JSONObject jsonObj = usePointList.getJSONObject(i);
						ps.setString(1, jsonObj.getString("useName"));// 用途点名称
						ps.setString(2, jsonObj.getString("useRemark"));// 用途点备注
						ps.setInt(3, jsonObj.getInt("id"));// 用途点ID
						ps.addBatch();
						useList.add(jsonObj.getString("id"));
					}
					ps.executeBatch();
				}
			}
			// 检查需求评审状态
			sql = "select REVIEW from requirement where project_id = ? and rqid = ?";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectID);
			ps.setInt(2, param.getInt("rqId"));
			rset = ps.executeQuery();	
			// A review value of 2 is reset to 0 whenever use points are saved. Any other value, or
			// no matching requirement, is left as is.
			if (rset.next() && rset.getInt(1) == 2) {
				// 评审状态为2时重置为0
			    sql = "update requirement set REVIEW = 0 where project_id = ? and rqid = ?";	
				ps = conn.prepareStatement(sql);
				ps.setInt(1, projectID);
				ps.setInt(2, param.getInt("rqId"));
				ps.execute();
			}
			// The delete, insert, update and review reset commit together. Any exception rolls all
			// of them back and the method returns false.
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
				log.error(e1.getMessage());
			}
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			this.closeSession(rset, ps, conn, session);
		}
		return true;
	}
}
