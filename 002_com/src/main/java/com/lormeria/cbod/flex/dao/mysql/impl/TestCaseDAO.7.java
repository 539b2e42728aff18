package com.lormeria.cbod.flex.dao.mysql.impl;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.CaseFilter;
import com.ixvavex.manualtest.dao.module.CaseFilterCondition;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.synchornized.TcCaseDeal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TestCaseDAO extends DbConnection implements ITestCaseDAO{
	private static Log log = LogFactory.getLog(TestCaseDAO.class);
	private static ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();

	@Override
	public synchronized Integer addCaseFilter(CaseFilter caseFilter,
			List<CaseFilterCondition> condtionList) {
		Integer filterId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = null;

			if(caseFilter.getId() > 0){
				sql = "update case_filter set filter_Name = ? where id=?";
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, caseFilter.getFilterName());
				stmt.setInt(2, caseFilter.getId());
				stmt.executeUpdate();
				filterId = caseFilter.getId();
			}
			else{
				sql = "insert into case_filter (project_Id,filter_Name,userId) values (?,?,?)";
				stmt = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
				stmt.setInt(1, caseFilter.getProjectId());
				stmt.setString(2, caseFilter.getFilterName());
				stmt.setInt(3, caseFilter.getUserId());
				stmt.execute();
				rSet = stmt.getGeneratedKeys();

				if(rSet.next()){
					filterId = rSet.getInt(1);
				}
			}

			sql = 	"insert into case_filter_condition " +
					"(rq_filter_id,column_name,column_index,filterType,filterValue,filterFlag,showFlag) " +
					"values (?,?,?,?,?,?,?)";
			stmt = conn.prepareStatement(sql);
			for(CaseFilterCondition condition : condtionList){
				stmt.setInt(1, filterId);
				stmt.setString(2, condition.getColumnName());
				stmt.setInt(3, condition.getColumnIndex());
				stmt.setString(4, condition.getFilterType());
				stmt.setString(5, condition.getFilterValue().replaceAll("&", "'"));
				stmt.setInt(6, condition.getFilterFlag());
				stmt.setInt(7, condition.getShowFlag());
				stmt.addBatch();
			}

			stmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally{
			closeSession(rSet,stmt,conn,session);
		}

		return filterId;
	}

	@Override
	public synchronized void deleteCaseFilter(List<CaseFilter> filterList, int type,Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {

			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			String sql = "delete from case_filter_condition where rq_filter_id = ?";
			pstmt = conn.prepareStatement(sql);

			for(CaseFilter filter : filterList){
				pstmt.setInt(1, filter.getId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();

			if(type == 0){
				sql = "delete from case_filter where id = ?";
				pstmt = conn.prepareStatement(sql);

				for(CaseFilter filter : filterList){
					pstmt.setInt(1, filter.getId());
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}


			conn.commit();

		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null,pstmt,conn,session);
		}
	}

	@Override
	public Vector<Allcase> getCaseByFilterCondtion(String[] condtionArr,
			Integer projectId) throws SQLException {
		Vector<Allcase> allCaseList = new Vector<Allcase>();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		StringBuffer sqlScene = new StringBuffer();
		StringBuffer sqlReq = new StringBuffer();
		Connection conn = null;
		Session session = null;
		Allcase allcase = null;

		try{
			session = openSession();
			conn = session.connection();

			sqlstr.append("SELECT pk_id,project_Id,fk_scene_id,group_name,name,table_name,version,");
			sqlstr.append("description,auditing_state,precondition,level,tier,case_req_impact,parent_id from ");
			sqlstr.append("allcase where project_id=").append(projectId);

			if(condtionArr.length > 0){
				for (int i = 0; i < condtionArr.length; i++) {
					sqlstr.append(" " + condtionArr[i] + " ");
				}
			}

			sqlScene.append("select a.*,b.scene_name,b.fk_req_id from (");
			sqlScene.append(sqlstr.toString()).append(") a left join ");
			sqlScene.append("tc_req_scene b on a.fk_scene_id = b.pk_Id and a.project_Id = b.project_Id");

			sqlReq.append("select a.*,b.name ReqName,b.RQID reqID from (");
			sqlReq.append(sqlScene.toString()).append(") a left join ");
			sqlReq.append("requirement b on a.fk_req_id = b.rqId and a.project_Id = b.project_Id");
			sqlReq.append(" order by group_name,name");

			pstmt = conn.prepareStatement(sqlReq.toString());

			rSet = pstmt.executeQuery();

			while(rSet.next()){
				allcase = new Allcase();
				allcase.setPkId(rSet.getInt("pk_id"));
				allcase.setSceneId(rSet.getInt("fk_scene_id"));
				allcase.setGroupName(rSet.getString("group_name"));
				allcase.setName(rSet.getString("name"));
				allcase.setTableName(rSet.getString("table_name"));
				allcase.setVersion(rSet.getString("version"));
				allcase.setDescription(rSet.getString("description"));
				allcase.setAuditingState(rSet.getInt("auditing_state"));
				allcase.setPrecondition(rSet.getString("precondition"));
				allcase.setLevel(rSet.getInt("level"));
				allcase.setSceneName(rSet.getString("scene_name"));
				allcase.setRqid(rSet.getInt("reqID"));
				allcase.setReqName(rSet.getString("ReqName"));
				allcase.setTier(rSet.getString("tier"));
				allcase.setReqImpact(rSet.getInt("case_req_impact"));
				allcase.setParentId(rSet.getInt("parent_id"));
				allCaseList.add(allcase);
			}

		}
		catch(Exception ex){
			log.error(ex.getMessage());
			log.error(ex.getMessage());
		}finally{
			closeSession(rSet, pstmt, conn, session);
		}

		return allCaseList;
	}

	@Override
	public Vector<Allcase> getCaseTreeMapByTier(List<String> tierList,
			Integer projectId) throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		Vector<Allcase> allCaseList = new Vector<Allcase>();
		Allcase allcase = null;

		try{
			session = openSession();
			conn = session.connection();
			Allcase parentBean = null;
			Map<Integer, Allcase> treeMap = new HashMap<Integer, Allcase>();

			StringBuffer sql = new StringBuffer();
			sql.append("SELECT pk_id,project_Id,fk_scene_id,group_name,name,table_name,version,");
			sql.append("description,auditing_state,precondition,level,tier,case_req_impact,parent_id from ");
			sql.append("allcase where project_id=?");
			int len = tierList.size() - 1;
			for(int i = 0; i <= len; i++){

				if(i == 0){
					sql.append(" and (tier = ?");
				}else{
					sql.append(" or tier = ?");
				}

				if(i == len){
					sql.append(")");
				}
			}

			sql.append(" order by parent_id");

			log.debug(".....sql:" + sql.toString());

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			for(int i = 0; i <= len; i++){
				pstmt.setString(i + 2, tierList.get(i));
			}

			rSet = pstmt.executeQuery();

			while(rSet.next()){
				allcase = new Allcase();
				allcase.setPkId(rSet.getInt("pk_id"));
				allcase.setSceneId(rSet.getInt("fk_scene_id"));
				allcase.setGroupName(rSet.getString("group_name"));
				allcase.setName(rSet.getString("name"));
				allcase.setTableName(rSet.getString("table_name"));
				allcase.setVersion(rSet.getString("version"));
				allcase.setDescription(rSet.getString("description"));
				allcase.setAuditingState(rSet.getInt("auditing_state"));
				allcase.setPrecondition(rSet.getString("precondition"));
				allcase.setLevel(rSet.getInt("level"));
				allcase.setTier(rSet.getString("tier"));
				allcase.setReqImpact(rSet.getInt("case_req_impact"));
				allcase.setParentId(rSet.getInt("parent_id"));

				// a case whose parent has not been read yet becomes a root of the tree
				if(!treeMap.containsKey(allcase.getParentId())){
					treeMap.put(allcase.getPkId(), allcase);
					allCaseList.add(allcase);
				}
				else{
					parentBean = treeMap.get(allcase.getParentId());

					if(parentBean != null){
						parentBean.setChildren(allcase);
					}

					treeMap.put(allcase.getPkId(), allcase);
				}
			}

			if(treeMap != null){
				treeMap.clear();
				treeMap = null;
			}

		}
		catch(SQLException ex){
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		}
		finally {
			closeSession(rSet, pstmt, conn, session);
		}


		return allCaseList;
	}


	@Override
	public boolean checkReviewStatus(int caseId, int projectId)
			throws Exception {
		boolean checkedStatus = true;
		Session session = null;
		Connection conn = null;
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append(" select count(review.status) num from  tc_allcase_review review");
		sbSQL.append(" where review.project_id = " + projectId);
		sbSQL.append(" and review.status in (0,2)");
		sbSQL.append(" and review.fk_case_id =  " + caseId);
		Statement stmt = null;
		ResultSet rSet = null;

		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(sbSQL.toString());
			log.debug("SQL checkReviewStatus"+sbSQL.toString());
			if (rSet.next() && rSet.getInt("num") > 0) {
				checkedStatus = false;
			}
			sbSQL.delete(0, sbSQL.length());

			int status = 1;
			if (checkedStatus) {
				status = 2;
			}
			sbSQL.append("update ").append("allcase set auditing_state = ").append(status).append(" where pk_id = ").append(caseId);

			log.info(sbSQL.toString());
			stmt.execute(sbSQL.toString());

			conn.commit();
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			log.error("SQL checkReviewStatus" + sbSQL.toString() + sqle.getMessage());
		} finally {
			closeSession(rSet, stmt, conn, session);
		}

		return checkedStatus;
	}


	   private String getUserNameByid(int userId,Connection conn){
		        PreparedStatement ps = null;
		        ResultSet rs = null;
		        String sql="SELECT login_id,user_name FROM sys_user WHERE id = ?";
		      
		        try { 
		            ps=conn.prepareStatement(sql);
		            ps.setInt(1, userId);
		            
		            rs = ps.executeQuery();
		            
		            if (rs.next()) {
		            	return rs.getString(1)+"["+rs.getString(2)+"]";
		            }
		        }catch (Exception e) {                      
		        	log.error(e.getMessage());
					log.error(e.getMessage());
		            e.printStackTrace();
		        } finally {             
		        	closeSession(rs, ps, null, null);
		        } 
		        return null;
		        
		    } 
	   
	   
	@Override
	public JSONArray getCaseByGroupName(JSONObject param) throws Exception {
		JSONArray jsonArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		Connection conn = null;
		Session session = null;

		try{
			session = openSession();
			conn = session.connection();

			Integer pageIndex = param.getInt("pageIndex");
			Integer pageCount = param.getInt("pageCount");
			StringBuffer attStr = new StringBuffer();
			JSONArray attArray = param.getJSONArray("detail");
			for(int i = 0; i < attArray.size(); i++){
				attStr.append(",a.attribute_").append(i + 1);
			}

			sqlstr.append("SELECT a.pk_id,a.name,a.auditing_state,a.parent_id,a.created_User,a.created_Date,a.tier,a.table_name,a.description,a.precondition,r.RQID reqID,r.name ReqName,r.default5 reqCode,su.user_name ")
			.append(attStr.toString()).append(" from allcase a  ")
			.append("LEFT JOIN requirement r on  a.RQID = r.rqId and r.project_Id = a.project_id ")
			.append("left join sys_user su on a.created_User = su.login_id ")
			.append(" where a.project_id=").append(param.getInt("projectId"));

			if(param.getInt("tag") == 1){
				sqlstr.append(" and a.tier like  '").append(param.getString("tier")).append("%'  and a.level = 1 ").append(param.getString("condition"));
			}
			else{
				sqlstr.append(" and a.parent_id = ").append(param.getInt("parentId")).append(" and a.level = 1");
			}

			StringBuilder sb = new StringBuilder("select * from (")
			.append(sqlstr)
			.append(" order by pk_id ")
			.append(") c")
			.append(" LIMIT ").append((pageIndex - 1) * pageCount).append(",").append(pageCount);

			pstmt = conn.prepareStatement(sb.toString());
			rSet = pstmt.executeQuery();

			JSONObject json = null;
			Map attMap = null;
			while(rSet.next()){
				json = new JSONObject();
				json.put("id",rSet.getInt("pk_id"));
				json.put("name", rSet.getString("name"));
				json.put("auditing_state", rSet.getInt("auditing_state"));
				json.put("createdUser", rSet.getString("created_User")+"【"+rSet.getString("user_name")+"】");
				json.put("createdDate", rSet.getString("created_Date"));
				json.put("table_name", rSet.getString("table_name"));
				json.put("description", rSet.getString("description"));
				json.put("precondition", rSet.getString("precondition"));
				json.put("reqID", rSet.getString("reqID"));
				json.put("reqName", rSet.getString("ReqName"));
				json.put("reqCode", rSet.getString("reqCode"));
				json.put("tier", rSet.getString("tier"));
				json.put("parentId", rSet.getInt("parent_id"));
				if(attArray != null && attArray.size() > 0){
					attMap = new HashMap();
					for(int i = 1; i <= attArray.size(); i++){
						attMap.put(i, rSet.getString("attribute_" + i));
					}
				}
				json.put("att", attMap);
				jsonArr.add(json);
			}
		}
		catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}

		return jsonArr;
	}

	@Override
	public int getCountByGroupName(JSONObject param) throws Exception{
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer sqlstr = new StringBuffer();
		int total = 0;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			sqlstr.append("SELECT count(a.pk_id) from allcase a  ")
			.append("LEFT JOIN requirement r on  a.RQID = r.rqId and r.project_Id = ").append(param.getInt("projectId"))
			.append("  where a.project_id=").append(param.getInt("projectId"));
			if(param.getInt("tag") == 1){
				sqlstr.append(" and a.tier like  '").append(param.getString("tier")).append("%'  and a.level = 1 ").append(param.getString("condition"));
			}
			else{
				sqlstr.append(" and parent_id = ").append(param.getInt("parentId")).append(" and level = 1");
			}

			log.info(sqlstr.toString());

			rSet = stmt.executeQuery(sqlstr.toString());

			while(rSet.next()){
				total = rSet.getInt(1);
			}

			conn.commit();

		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
			throw ex;
		}finally{
			closeSession(rSet, stmt, conn, session);
		}
		return total;
	}

	@Override
	public synchronized JSONObject addNewCase(Allcase acase,String userName) throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;

		try{
			int id = sysdao.increaseTranIndex("allcase",acase.getProjectId());
			acase.setPkId(id);
			String tableName = "Set" + sysdao.increaseTranIndex("set_allcase",acase.getProjectId());
			acase.setTableName(tableName);
			String newName = "\u9422\u3124\u7de5_" + id;
			acase.setName(newName);
			acase.setVersion("");
			acase.setDescription("");
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			TcCaseDeal.addLeaf(acase,userName, conn);

			conn.commit();

			returnJson.put("pkId", id);
			returnJson.put("tableName", tableName);
		}
		finally{
			closeSession(null, stmt, conn, session);
		}

		return returnJson;
	}

	@Override
	public void saveCaseInfo(JSONObject params) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		Session session = null;

		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			StringBuffer sqlstr = new StringBuffer().append("update allcase set NAME=? where pk_id=? and TABLE_NAME=?");
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr.toString());
			stmt.setString(1, params.getString("name"));
			stmt.setInt(2, params.getInt("pkId"));
			stmt.setString(3, params.getString("tableName"));
			stmt.execute();

			conn.commit();
		}
		catch(SQLException sex){
			log.error(sex.getMessage());
			conn.rollback();
			log.error(sex.getMessage());

			throw sex;
		}
		finally{
			closeSession(rSet, stmt, conn, session);
		}
	}
	
	public JSONArray loadCaseReviewDetail(int caseId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray jsonArr=new JSONArray();
		JSONObject json=new JSONObject();
		
		String sql = "SELECT `status`,reviewer,review_datetime FROM tc_allcase_review WHERE `status`!=0 AND fk_case_id = ? AND PROJECT_ID = ?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, caseId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				json=new JSONObject();
				if(rs.getInt("status")==1){
					json.put("desState", "\u5df2\u5ba1\u6838");
				
				}else if(rs.getInt("status")==2){
					json.put("desState", "\u5df2\u62d2\u7edd");
				
				}
				json.put("reviewer", getUserNameByid(rs.getInt("reviewer"),conn));
				json.put("reviewTime",rs.getString(3));
				jsonArr.add(json);
			}
				
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return jsonArr;
	}
	
	@Override
	public JSONArray loadCase(String caseId, int projectId,String cycleId) {
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		JSONArray jsonArr = new JSONArray();
		String sql = "select DISTINCT(ac.pk_id),ac.`NAME`,ac.AUDITING_STATE,ac.created_User,ac.created_Date,cc.runState,cc.runTime,su.user_name from sceneallcase ac "+
					 "LEFT JOIN cycle_case cc on ac.PROJECT_ID = cc.projectId AND ac.cycleId = cc.cycleId and ac.pk_id = cc.caseId "+
					 "left join sys_user su on su.login_id = ac.created_User "+
					 " where ac.project_id = "+projectId+" AND ac.cycleId = ?"+
					 " and ac.pk_id = ?";
		
		List<Map<String, Object>> factorList = new ArrayList<Map<String,Object>>();
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, cycleId);
			pstmt.setString(2, caseId);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("caseId", rSet.getInt("pk_id"));
				json.put("name", rSet.getString("name"));
				json.put("run_state", rSet.getInt("runState"));
				if(rSet.getString("runTime") != null){
					json.put("runTime", rSet.getString("runTime").substring(0, 19));
				}
				json.put("created_User", rSet.getString("created_User")+"【"+rSet.getString("user_name")+"】");
				json.put("created_Date", rSet.getString("created_Date"));
				json.put("auditing_state", rSet.getInt("auditing_state"));
				jsonArr.add(json);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rSet, pstmt, conn, session);
		}
		return jsonArr;
	}

}
