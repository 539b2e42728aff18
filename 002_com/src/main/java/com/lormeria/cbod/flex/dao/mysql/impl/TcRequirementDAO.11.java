package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.TestModule;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {
	private static ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO(); 

	static Log log = LogFactory.getLog(TcRequirementDAO.class);
	private List<String[]> getCaseClazzForReview(JSONArray reqList, Integer projectId,Connection conn, Integer review) throws SQLException{
		List<String[]> caseList = new ArrayList<String[]>();
		String[] caseItem = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			// An empty list skips the query and returns an empty list, since an empty OR group
			// would not be valid SQL.
			if(reqList.size()>0){
				 JSONObject obj = null;
				StringBuffer sb = new StringBuffer();
				for(int i = 0;i < reqList.size();i++){
					obj = (JSONObject) reqList.get(i);
					if(sb.length()>0)
						sb.append(" or ");
					// Joins one equality per requirement with OR; for ids 3 and 5 this gives "
					// ac.RQID = 3 or  ac.RQID = 5". getInt requires each id to be numeric.
					sb.append(" ac.RQID = ").append(obj.getInt("id"));
				}
				// Only cases with AUDITING_STATE 2 in this project are returned, each as {name,
				// table name, pk id}.
				StringBuilder sql = new StringBuilder("select ac.`NAME`,ac.TABLE_NAME,ac.pk_id from allcase as ac where ac.AUDITING_STATE=2 and ac.project_id = ")
				.append(projectId)
				.append(" and(")
				.append(sb)
				.append(")");

				pstmt = conn.prepareStatement(sql.toString());
				rset = pstmt.executeQuery();
				while(rset.next()){
					caseItem = new String[]{
							rset.getString("name"),rset.getString("table_Name"),rset.getString("pk_id")
					};
					caseList.add(caseItem);
				}
			}
		}finally{
			// Connection and session are passed as null, so the caller's connection stays open for
			// its next statements.
			closeSession(rset, pstmt, null, null);
		}
		return caseList;
	}

	/**
	 * Returns {generated id, table name}; the id stays "-1" when no key comes back, while the
	 * table name is already filled in.
	 */
	private String[] addLeaf(String name, Integer projectId, String userName, Integer parentId, Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String[] result = new String[2];
		result[0] = "-1";
		try{
			int pkId =this.increaseTranIndex("set_allset", projectId, conn);
			// The set's table name is derived from the counter, so counter value 12 gives "Set12".
			String tableName = new StringBuilder("Set").append(pkId).toString();
			result[1] = tableName;
			String sqlstr = "insert into allset (PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,created_user,created_date,parent_id,level) values (?,?,?,?,?,?,?,1)";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, name);
			pstmt.setString(3, name);
			pstmt.setString(4, tableName);
			pstmt.setString(5, userName);
			pstmt.setString(6, StringUtil.getNow1());
			pstmt.setInt(7, parentId);
			pstmt.execute();

			rset = pstmt.getGeneratedKeys();
			if (rset.next()) {
				result[0] = rset.getString(1);
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return result;
	}

	/**
	 * Reads the counter for this project and property, stores the value plus one and returns it;
	 * for example, stored 7 becomes 8 and 8 is returned. With no row yet, a row starting at 1 is
	 * inserted and 1 is returned.
	 */
	private synchronized int increaseTranIndex(String property, int projectId, Connection conn) throws SQLException{
		Statement stmt = null;
		String sqlstr  = null;
		ResultSet rset = null;
		try{
			log.debug("获取bugNewId.........当前线程 ID 是："+Thread.currentThread().getName()+" | 当前时间  ID 是："+new Date().getTime());
			stmt = conn.createStatement();
			sqlstr = new StringBuilder("select idx from arcsysindex where project_Id=")
			.append(projectId)
			.append(" and name = '")
			.append(property)
			.append("'").toString();
			rset = stmt.executeQuery(sqlstr);
			if(rset!=null&&rset.next()){
				int idx = rset.getInt(1);
				sqlstr = new StringBuilder("update arcsysindex set idx = ")
				.append(++idx)
				.append(" where project_Id = ")
				.append(projectId)
				.append(" and name = '")
				.append(property)
				.append("'").toString();
				stmt.execute(sqlstr);
				return idx;
			}else{
				sqlstr = new StringBuilder("insert into arcsysindex values (")
				.append(projectId)
				.append(",'")
				.append(property)
				.append("',1)").toString();
				stmt.execute(sqlstr);
				return 1;
			}
		}finally{
			closeSession(rset, stmt, null, null);
		}
	}

	/**
	 * A group is a top-level allset row with level 0, parent 0 and an empty NAME; -1 is returned
	 * when no key comes back.
	 */
	private Integer addGroup(String name,String userName, Integer projectId, Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Integer groupId = -1;
		try{
			String sqlstr = "insert into allset (PROJECT_ID,GROUP_NAME,NAME,created_User,created_date,parent_id,level) values (?,?,'',?,?,0,0)";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, name);
			pstmt.setString(3, userName);
			pstmt.setString(4, StringUtil.getNow1());
			pstmt.execute();
			rset = pstmt.getGeneratedKeys();
			if(rset.next()){
				groupId = rset.getInt(1);
			}
		}finally{
			closeSession(rset, pstmt,null, null);
		}
		return groupId;
	}

	/**
	 * 
	 * @param parentId
	 * @param projectId
	 * @param name
	 * @param oldName
	 * @param type 0:文件夹
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private boolean isSetNameExist(Integer parentId, Integer projectId, String name, String oldName, int type, Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		try{
			if(type==0){
				sqlstr.append("select count(*) from ").append("allset where group_name = ?");
				if(!"".equals(oldName.trim()))
					sqlstr.append(" and group_name <> ?");
			}else{
				sqlstr.append("select count(*) from ").append("allset where name = ?");
				if(!"".equals(oldName.trim()))
					sqlstr.append(" and name <> ?");
			}
			sqlstr.append(" and parent_id=?");

			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, name);
			// Parameter positions follow the clauses appended above: with a non-blank oldName,
			// parentId moves from position 2 to 3.
			if(!"".equals(oldName.trim())){
				pstmt.setString(2, oldName);
				pstmt.setInt(3, parentId);
			}else{
				pstmt.setInt(2, parentId);
			}
			rset = pstmt.executeQuery();

			if(rset.next()&&rset.getInt(1)>0)
				return true;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return false;
	}

	/**
	 * 需求加入到计划中去
	 * @param pkId
	 * @param planName
	 * @param reqList
	 * @param conn
	 * @throws SQLException 
	 */
	private void addPlanReq(Integer pkId,String planName,JSONArray reqList, Integer projectId,
			Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String sql = "insert into plan_req (project_id,plan_id,plan_name,"
				+ "req_id,req_name,req_version_number,teststate,planhours,hours) values(?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for (int i = 0;i < reqList.size(); i++) {
				JSONObject versionReq = reqList.getJSONObject(i);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, pkId);
				pstmt.setString(3, planName);
				pstmt.setString(4, versionReq.getString("id"));
				pstmt.setString(5, versionReq.getString("reqName"));
				// Every requirement enters a plan with version "1.0", test state 1 and zero
				// planned and actual hours.
				pstmt.setString(6, "1.0");
				pstmt.setInt(7, 1);
				pstmt.setInt(8, 0);
				pstmt.setInt(9, 0);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			closeSession(rs, pstmt, null, null);
		}
	}

	/**
	 * 需求加入到版本中去
	 * @param pkId
	 * @param verName
	 * @param reqList
	 * @param conn
	 * @throws SQLException
	 */
	private void addVersionReq(Integer pkId, String verName,
			JSONArray reqList, Integer projectId, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String sql = "insert into plan_version_req (project_id,version_id,version_name,"
				+ "req_id,req_name,req_version_number,teststate) values(?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for (int i = 0;i < reqList.size(); i++) {
				JSONObject versionReq = reqList.getJSONObject(i);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, pkId);
				pstmt.setString(3, verName);
				pstmt.setString(4, versionReq.getString("id"));
				pstmt.setString(5, versionReq.getString("reqName"));
				// Every requirement enters a version with version "1.0" and test state 1.
				pstmt.setString(6, "1.0");
				pstmt.setInt(7, 1);
				pstmt.addBatch();
			}
            pstmt.executeBatch();
		} finally {
			closeSession(rs, pstmt, null, null);
		}
	}
	
    private Integer addPlanCycle(TestPlanCycle planCycle, Integer projectId,Connection conn) throws SQLException{
    	PreparedStatement pstmt = null;
    	ResultSet rset = null;
    	int pk_id = -1;
    	try{
    		String sqlstr = "insert into plan_cycle (plan_Id,name,startDate,endDate,description,cycle_type,cycle_state,created_user,created_date,parentId) values (?,?,?,?,?,?,?,?,?,?)";
    		log.debug(sqlstr);
    		pstmt = conn.prepareStatement(sqlstr);
    		pstmt.setInt(1, planCycle.getPlanId());
    		pstmt.setString(2, planCycle.getName());
    		pstmt.setTimestamp(3, planCycle.getStartDate());
    		pstmt.setTimestamp(4, planCycle.getEndDate());
    		pstmt.setString(5, planCycle.getDescription());
    		pstmt.setInt(6, planCycle.getCycleType());
    		pstmt.setInt(7, planCycle.getCycleState());
    		pstmt.setString(8, planCycle.getCreatedUser());
    		pstmt.setDate(9, planCycle.getCreatedDate());
    		pstmt.setInt(10, planCycle.getParentId());
    		pstmt.execute();
    		rset = pstmt.getGeneratedKeys();
    		if(rset.next()){
    			pk_id = rset.getInt(1);
    		}
    	}finally{
    		closeSession(rset, pstmt, null, null);
    	}
    	return pk_id;
    }

	/**
	 * Synchronized so that on this object the tier computation and the insert using it cannot
	 * interleave with another call.
	 */
	private synchronized String[] addPlan(TestPlan plan, Integer projectId,
			Connection conn) throws SQLException {
		String[] result = new String[2];
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		result[0] = "-1";
		try{
			String tier = "000";
			// Plan type 1 takes its tier from an empty parent tier, any other type from the tier
			// the plan already carries; the result is written back into the plan and returned as
			// result[1].
			if(plan.getPlanType()==1){
				//分组
				tier = getPlanTier("testplan","",conn,projectId);
			}else{
				//叶子
				tier = getPlanTier("testplan",plan.getTier(),conn,projectId);
			}
			plan.setTier(tier);

			// Twelve placeholders for thirteen columns: default4 is always 0.
			String sqlstr = "insert into testplan (project_id,name,estimate_startDate,estimate_endDate,Description,created_User,created_Date,tier,planType,default1,default2,default3,default4) values (?,?,?,?,?,?,?,?,?,?,?,?,0)";
			log.debug(sqlstr);
			result[1] = tier;
			pstmt = conn.prepareStatement(sqlstr,Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, plan.getPlanName());
			pstmt.setTimestamp(3, plan.getEstiStartDate());
			pstmt.setTimestamp(4, plan.getEstiEndDate());
			pstmt.setString(5, plan.getDesc());
			pstmt.setString(6, plan.getCreatedUser());
			pstmt.setDate(7, plan.getCreatedDate());
			pstmt.setString(8, tier);
			pstmt.setInt(9, plan.getPlanType());
			pstmt.setString(10, plan.getMp());
			pstmt.setString(11, plan.getCr());
			pstmt.setString(12, plan.getHj());
			pstmt.execute();
			rset = pstmt.getGeneratedKeys();
			if(rset.next()){
				result[0] = rset.getString(1);
			}
		}finally{
			closeSession(rset, pstmt,null, null);
		}
		return result;
	}

	private boolean isPlanExists(Connection conn, String planName,
			Integer pkId, String tier, Integer projectId) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		boolean flag = false;
		try{
			String sqlstr = "select pk_Id from testplan where project_Id =? and name = ? and tier like ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, planName);
			// LIKE treats each underscore as exactly one character, so tier "001" matches "001005"
			// but neither "001" itself nor "001005002"; only tiers exactly three characters longer
			// are checked for a duplicate name.
			pstmt.setString(3, tier.concat("___"));
			rset = pstmt.executeQuery();
			while(rset.next()){
				// a row other than the plan itself means the name is taken
				if(pkId==0 || pkId!=rset.getInt(1)){
					flag = true;
					break;
				}
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return flag;
	}

	/**
	 * 操作模块树
	 */
	@Override
	public int addModuleItem(JSONObject param) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Integer id = 0;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			
			StringBuffer sql = new StringBuffer("select id from ")
			.append("testSystemModule where `name` = ? and parentId = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, param.getString("name"));
			ps.setInt(2, param.getInt("parentId"));
			rs = ps.executeQuery();
			// A module with the same name under the same parent returns -1 and inserts nothing; 0
			// is returned when no key comes back or SQL fails.
			if(rs.next()){
				return id = -1;
			}
			sql.delete(0, sql.length());
			// Only type "3" entries also store cycle start and end dates; loadModuleTree reads
			// them back for type 3 alone.
			if(param.getString("type").equals("3")){
				sql.append("insert into ")
				.append("testSystemModule (`name`,type,parentId,cycleStartDate,cycleEndDate) values (?,?,?,?,?)");
				ps = conn.prepareStatement(sql.toString());
				ps.setString(1, param.getString("name"));
				ps.setInt(2, param.getInt("type"));
				ps.setInt(3, param.getInt("parentId"));
				ps.setString(4, param.getString("cycleStartDate"));
				ps.setString(5, param.getString("cycleEndDate"));
				ps.executeUpdate();
				rs = ps.getGeneratedKeys();
				if(rs.next()){
					id = rs.getInt(1);
				}
			}else{
				sql.append("insert into ")
				.append("testSystemModule (`name`,type,parentId) values (?,?,?)");
				ps = conn.prepareStatement(sql.toString());
				ps.setString(1, param.getString("name"));
				ps.setInt(2, param.getInt("type"));
				ps.setInt(3, param.getInt("parentId"));
				ps.executeUpdate();
				rs = ps.getGeneratedKeys();
				if(rs.next()){
					id = rs.getInt(1);
				}
			}
		}
		catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}
		finally{
			closeSession(rs, ps, conn, session);
		}
		return id;
	}
	
	@Override
	public JSONArray loadModuleTree(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		TestModule item = null;
		List<TestModule> tmpList = new ArrayList<TestModule>();
		try{
			List<TestModule> list = new ArrayList<TestModule>();
			session = openSession();
			conn = session.connection();
			String sql = "select * from testSystemModule";
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()){
				item = new TestModule();
				item.setId(rs.getInt("id"));
				item.setName(rs.getString("name"));
				item.setType(rs.getInt("type"));
				item.setParentId(rs.getInt("parentId"));
				if(rs.getInt("type")==3){
					item.setCycleStartDate(rs.getString("cycleStartDate"));
					item.setCycleEndDate(rs.getString("cycleEndDate"));
				}
				list.add(item);
			}
			// Children are attached by reference, so a node linked here keeps its own children and
			// the tree nests to any depth. Each pass scans the whole list, so cost grows with the
			// square of the row count.
			for (int i = 0; i < list.size(); i++) {
				item = list.get(i);
				for (int y = 0; y < list.size(); y++) {
					TestModule tmpItem = list.get(y);
					if (tmpItem.getParentId()!=0 && tmpItem.getParentId() == item.getId()) {
						item.addChildren(tmpItem);
					}
				}
			}
			// Only parentId 0 marks a root; a node whose parent id matches no row is left out of
			// the result entirely.
			for (int x=0;x<list.size();x++) {
				item = list.get(x);
				if (item.getParentId()==0) {
					tmpList.add(item);
				}
			}	
		}finally
		{
			closeSession(rs, ps, conn, session);
		}
		return JSONArray.fromObject(tmpList);
	}

	@Override
	public int deleteModule(JSONObject param) {
		Integer projectId = param.getInt("projectId");
		JSONArray ids = (JSONArray) param.get("ids");
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			// Autocommit is off so all deletes commit as one unit; on an SQLException -1 is
			// returned and commit is not reached.
			conn.setAutoCommit(false);
			String sql = "delete from testsystemmodule where id =?";
			ps = conn.prepareStatement(sql);
			JSONObject obj;
			for (int i = 0; i < ids.size(); i++) {
				obj = (JSONObject) ids.get(i);
				ps.setInt(1, obj.getInt("id"));
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			return -1;
		} finally {
			closeSession(null, ps, conn, session);
		}
		return 0;
	}

	@Override
	public int updatePrincipalUser(JSONObject param) {
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		try {
			// The history id is taken before the transaction opens and is used up even when no
			// history row is written.
			int pkId = sysdao.increaseTranLenIndex("reqhis", 1,param.getInt("project_id"));
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update requirement set principal_User = ? where RQID = ? and PROJECT_ID = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, param.getString("principal_User"));
			pstmt.setString(2, param.getString("RQID"));
			pstmt.setString(3, param.getString("project_id"));
			pstmt.executeUpdate();
			//更新需求历史记录
			String p_user = param.getString("oldPrincipal_User");
			// The principal is updated every time, but a history row is added only when the value
			// actually changed; both commit together below.
			if (!p_user.equals(param.getString("principal_User"))) {
				int i = 1;
				sql = "insert into tc_req_history values(?,?,?,?,?,?,?,null,null,null,?)";
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(i++, pkId);
				pstmt.setInt(i++, param.getInt("project_id"));
				pstmt.setString(i++, "负责人");
				pstmt.setString(i++, param.getString("oldPrincipal_User"));
				pstmt.setString(i++, param.getString("principal_User"));
				pstmt.setString(i++, param.getString("userName"));
				pstmt.setDate(i++, StringUtil.getNowDate());
				pstmt.setInt(i++, param.getInt("RQID"));
				pstmt.execute();
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			return -1;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return 0;
	}
	
	@Override
	public JSONArray loadReqReviewDetail(int type, int reqId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray jsonArr = new JSONArray();
		JSONObject json = new JSONObject();
		String sql = null;
		String sqlReq = "SELECT `status`,reviewer,review_datetime,default1 FROM tc_req_review WHERE `status`!=0 and fk_rq_id = ? AND PROJECT_ID = ?";
		String sqlCase = "SELECT `status`,reviewer,review_datetime,default1 FROM tc_allcase_review WHERE `status`!=0 and fk_case_id = ? AND PROJECT_ID = ?";
		String sqlPlan = "SELECT `status`,reviewer,review_datetime,default1 FROM tc_scene_review WHERE `status`!=0 and fk_scene_id = ? AND PROJECT_ID = ?";
		// Only types 1 (requirement), 2 (case) and 3 (scene review) select a query.
		switch (type) {
		case 1:
			sql = sqlReq;
			break;
		case 2:
			sql = sqlCase;
			break;
		case 3:
			sql = sqlPlan;
			break;
		}
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, reqId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while(rs.next()){
				json = new JSONObject();
				// Status 0 rows are filtered out by the query; any status other than 1 or 2 gets
				// no desState.
				if(rs.getInt("status")==1){
					json.put("desState", "已审核");
				}else if(rs.getInt("status") == 2){
					json.put("desState", "已拒绝");
				}
				json.put("reviewer",getUserNameByid(rs.getInt("reviewer"),conn));
				// Column 3 is review_datetime; it must be set, and the text follows the JVM's
				// default locale.
				json.put("reviewTime",rs.getTimestamp(3).toLocaleString());
				json.put("result", rs.getString("default1"));
				jsonArr.add(json);
			}
		} finally{
			closeSession(rs, ps, conn, session);
		}
		return jsonArr;
	}
	private String getUserNameByid(int userId,Connection conn){
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT login_id,user_name FROM sys_user WHERE id = ?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, userId);
			rs = ps.executeQuery();
			if(rs.next()){
				// Formats as login id followed by the user name in 【】; null is returned when the
				// user is missing or the lookup fails.
				return rs.getString(1)+"【"+rs.getString(2)+"】";
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rs, ps, null, null);
		}
		return null;
	}

}
