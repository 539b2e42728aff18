package com.lormeria.cbod.flex.dao.mysql.impl;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.CaseFilter;
import com.ixvavex.manualtest.dao.module.CaseFilterCondition;
import com.lormeria.cbod.flex.Factory.TCDAOFactroy;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.tcd.bean.CaseBean;
import com.lormeria.cbod.flex.tcd.bean.CaseIoBean;
import com.lormeria.cbod.flex.tcd.bean.ComBean;
import com.lormeria.cbod.flex.tcd.bean.DataPoolRelationBean;
import com.lormeria.cbod.flex.tcd.bean.TCParameterRelation;
import com.lormeria.cbod.flex.tcd.util.TCUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TestCaseDAO extends TestDAO implements ITestCaseDAO{
	Logger log = Logger.getLogger(TestCaseDAO.class);
	private TCDAOFactroy tcDaoFactory = TCDAOFactroy.getInstance();
	
	public JSONArray loadAllUsers(JSONObject param){
		String database = setDatabase(param.getInt("projectId"));
		JSONArray jsonArr = new JSONArray();
		JSONObject jsonObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select id,username from ").append(database).append(".user_table");
		try{
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while(rs.next()){
				jsonObj.put("id",rs.getInt(1));
				jsonObj.put("username", rs.getString(2));
				jsonArr.add(jsonObj);				
			}
			return jsonArr;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return jsonArr;
	}
	
	public JSONArray loadCaseLevel(JSONObject param){
		String database = "testcenter";
		JSONArray jsonArr = new JSONArray();
		JSONObject jsonObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select tx_value,tx_desc from ").append(database).append(".tx_pklistmemo where plname  = 'allcase_level'");
		try{
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while(rs.next()){
				jsonObj.put("id",rs.getString(1));
				jsonObj.put("caselevel", rs.getString(2));
				jsonArr.add(jsonObj);				
			}
			return jsonArr;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return jsonArr;
	}
	
	/**
	 *	获取筛选过滤条件 
	 * @param filterId
	 * @param projectId
	 * @return
	 */
	public Vector<CaseFilterCondition> queryFilterConditionByFilterId(Integer filterId,Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Vector<CaseFilterCondition> vc = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql  = new StringBuilder("select column_name,column_index,filterType,filterValue,filterFlag,showFlag from ")
			.append(database).append(".case_filter_condition where rq_filter_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, filterId);
			rSet = pstmt.executeQuery();
			while(rSet.next()){
				if(vc == null){
					vc = new Vector<CaseFilterCondition>();
				}
				CaseFilterCondition condition = new CaseFilterCondition();
				condition.setColumnName(rSet.getString(1));
				condition.setColumnIndex(rSet.getInt(2));
				condition.setFilterType(rSet.getString(3));
				condition.setFilterValue(rSet.getString(4));
				condition.setFilterFlag(rSet.getInt(5));
				condition.setShowFlag(rSet.getInt(6));
				vc.add(condition);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rSet, pstmt, conn, session);
		}
		return vc;
	}
	
	
	/**
	 * 添加新的筛选规则 
	 * @param caseFilter
	 * @return
	 */
	public synchronized Integer addCaseFilter(CaseFilter caseFilter,List<CaseFilterCondition> condtionList){		
		Integer filterId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		try {
			String database = setDatabase(caseFilter.getProjectId());
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = null;
			if(caseFilter.getId().intValue() > 0){				
				sql = new StringBuilder("update ").append(database).append(".case_filter set filter_Name = ? where id=?").toString();
				stmt = conn.prepareStatement(sql);
				stmt.setString(1,caseFilter.getFilterName());
				stmt.setInt(2, caseFilter.getId());
				stmt.executeUpdate();
				filterId = caseFilter.getId();
			}else{
				sql = new StringBuilder("insert into ").append(database).append(".case_filter (project_Id,filter_Name,userId) values (?,?,?)").toString();
				stmt = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
				stmt.setInt(1, caseFilter.getProjectId());
				stmt.setString(2,caseFilter.getFilterName());
				stmt.setInt(3, caseFilter.getUserId());
				stmt.execute();
				rSet = stmt.getGeneratedKeys();
				if(rSet.next()){
					filterId = rSet.getInt(1);
				}
			}
			sql = new StringBuilder("insert into ").append(database)
			.append(".case_filter_condition (rq_filter_id,column_name,column_index,filterType,filterValue,filterFlag,showFlag) values (?,?,?,?,?,?,?)").toString();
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
			try {
				if(conn != null)
					conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally{
			closeSession(rSet, stmt, conn, session);
		}
		return filterId;
	}
	
	/**
	 * 删除筛选规则 
	 * @param filterList
	 * @param type
	 * @param projectId
	 */
	public synchronized void deleteCaseFilter(List<CaseFilter> filterList,int type,Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = new StringBuilder("delete from ").append(database).append(".case_filter_condition where rq_filter_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			for(CaseFilter filter : filterList){
				pstmt.setInt(1,filter.getId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			
			if(type == 0){		
				sql = new StringBuilder("delete from ").append(database).append(".case_filter where id = ?").toString();
				pstmt = conn.prepareStatement(sql);
				for(CaseFilter filter : filterList){
					pstmt.setInt(1,filter.getId());
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * 获取用例信息 
	 * @param condtionArr
	 * @param projectId
	 * @return
	 */
	public Vector<Allcase> getCaseByFilterCondtion(String[] condtionArr,Integer projectId) throws SQLException{
		String database = setDatabase(projectId);
		Vector<Allcase> allCaseList = new Vector<Allcase>();
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		StringBuffer sqlScene = new StringBuffer();
		StringBuffer sqlReq = new StringBuffer();
		Connection conn = null;
		Session session = null;
		Allcase allcase = null;
		try {
			session = openSession();
			conn = session.connection();
			sqlstr.append("SELECT pk_id,project_Id,fk_scene_id,group_name,name,table_name,version,");
			sqlstr.append("description,auditing_state,precondition,level,tier,case_req_impact,parent_id from ");
			sqlstr.append(database);
			sqlstr.append(".allcase where project_id="); 
			sqlstr.append(projectId);
			if(condtionArr.length > 0){
				for(int i=0; i<condtionArr.length; i++){
					sqlstr.append(new StringBuilder(" ").append(condtionArr[i]).append(" ").toString());
				}
			}
			//场景
			sqlScene.append("select a.*,b.scene_name,b.fk_req_id from (");
			sqlScene.append(sqlstr.toString());
			sqlScene.append(") a left join ");
			sqlScene.append(database);
			sqlScene.append(".tc_req_Scene b on a.fk_scene_id = b.pk_Id and a.project_Id = b.project_Id");
			//需求名称以及需求编号
			sqlReq.append("select a.*,b.name ReqName,b.RQID reqID from (");
			sqlReq.append(sqlScene.toString());
			sqlReq.append(") a left join ");
			sqlReq.append(database);
			sqlReq.append(".requirement b on a.fk_req_id = b.rqId and a.project_Id = b.project_Id");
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
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		finally{
			closeSession(rSet, pstmt, conn, session);
		}
		return allCaseList; 
	}
	
	/**
	 * 获取用例树
	 * @param tierList
	 * @param projectId
	 * @return
	 */
	public Vector<Allcase> getCaseTreeMapByTier(List<String> tierList, Integer projectId) throws SQLException{
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		Vector<Allcase> allCaseList = new Vector<Allcase>();
		Allcase allcase = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			Map<Integer, Allcase> treeMap = new HashMap<Integer, Allcase>();
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT pk_id,project_Id,fk_scene_id,group_name,name,table_name,version,");
			sql.append("description,auditing_state,precondition,level,tier,case_req_impact,parent_id from ");
			sql.append(database);
			sql.append(".allcase where project_id="); 
			sql.append("?");
			int len = tierList.size()-1;
			for(int i=0;i<=len;i++){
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
			log.debug(new StringBuilder(".....sql:").append(sql.toString()).toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			for(int i=0;i<=len;i++){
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
				if(!treeMap.containsKey(allcase.getParentId())){
					treeMap.put(allcase.getPkId(), allcase);
					allCaseList.add(allcase);
				}else{
					Allcase parentBean = treeMap.get(allcase.getParentId());
					if(parentBean != null){
						parentBean.setChildren(allcase);
					}
				}
			}
			treeMap.clear();
			treeMap = null;
		}catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rSet, pstmt, conn, session);
		}
		return allCaseList;
	}
	

	
	/**
	 * 修改用例审核状态
	 * @param caseId
	 * @param projectId
	 * @return {@link boolean} 返回状态
	 */
	public boolean checkReviewStatus(int caseId,int projectId) throws Exception{
		boolean checkedStatus = true;
		Session session = null;
		Connection conn = null;
		StringBuffer sbSQL = new StringBuffer();
		String database = setDatabase(projectId);
		sbSQL.append(new StringBuilder(" select count(review.status) num from  ").append(database).append(".tc_allcase_review review").toString());
		sbSQL.append(new StringBuilder(" where review.project_id = ").append(projectId).toString());
		sbSQL.append(" and review.status in (0,2)");
		sbSQL.append(new StringBuilder(" and review.fk_case_id =  ").append(caseId).toString());
		Statement stmt = null;
		ResultSet rSet = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(sbSQL.toString());
			log.debug(new StringBuilder("SQL checkReviewStatus").append(sbSQL.toString()).toString());
			if (rSet.next()) {
				if(rSet.getInt("num") > 0){
					checkedStatus = false;
				}
			}
			//清空sql
			sbSQL.delete(0, sbSQL.length());
			int status = 1;
			if(checkedStatus){
				status = 2;
			}
			sbSQL.append("update ").append(database).append(".allcase set auditing_state = ").append(status).append(" where pk_id = ").append(caseId);
			log.info(sbSQL.toString());
			stmt.execute(sbSQL.toString());
			conn.commit();
		} catch (SQLException sqle) {
			log.error(new StringBuilder("SQL checkReviewStatus").append(sbSQL.toString()).append(sqle.getMessage()).toString());
		}finally{
			closeSession(rSet, stmt, conn, session);
		}
		return checkedStatus;
	}

	/**
	 * 查询大项（knowledge,func,......）审核结果情况
	 * @param param
	 * @return
	 */
	public List<Allcase> queryReviewStatistic(JSONObject param){
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement st = null;
		ResultSet rs = null;
		List<Allcase> list = new ArrayList<Allcase>();
		int projectId = Integer.parseInt(param.getString("projectId"));
		String tier = param.getString("tier");
		String datebase = setDatabase(projectId);
		StringBuffer sql = new StringBuffer();
		sql.append("select d.pk_id,d.name,c.`status`,c.username,c.review_datetime,c.remark from");
		sql.append(" (select a.fk_case_id,b.username,a.`status`,a.review_datetime,a.remark from ").append(datebase);
		sql.append(".tc_allcase_review a INNER JOIN ").append(datebase).append(".user_table b on a.reviewer = b.id)c");
		sql.append(" right join ").append(datebase).append(".allcase d on c.fk_case_id = d.pk_id");
		sql.append(" where d.tier like ?");
		sql.append(" and d.`level` = 1");
		try{
			st = conn.prepareStatement(sql.toString());
			st.setString(1, tier + "%");
			rs = st.executeQuery();
			while(rs.next()){
				Allcase allcase = new Allcase();
				allcase.setPkId(rs.getInt(1));
				allcase.setName(rs.getString(2));
				allcase.setStatus(rs.getInt(3));
				allcase.setReviewer(rs.getString(4));
				allcase.setReviewDate(rs.getString(5));
				allcase.setRemark(rs.getString(6));
				list.add(allcase);
			}
			return list;
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			closeSession(rs, st, conn, session);
		}
		return list;
	}
	/**
	 * 创建场景 
	 * @throws Exception
	 */
	public boolean createScene(Map<String, String> baseInfo,List<ComBean> comList,List<TCParameterRelation> paramList,List<List<CaseIoBean>> ioDatas,
			List<CaseBean> caseBeanList,List<String[]> stepInformationList,List<List<String[]>> caseStepInfoList,List<DataPoolRelationBean> dpRelationList,List<String> reqTreePath,
			Map<String,Object[]> testItemMap) throws Exception{
		Session session = null;
		Connection conn = null;
		try {
			boolean flag = parparePkIdObject(caseBeanList, baseInfo, reqTreePath);
			if(!flag){
				return flag;
			}
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			boolean isNew = Boolean.parseBoolean(baseInfo.get("isNew"));
			boolean isAuto = Boolean.parseBoolean(baseInfo.get("isAuto"));
			if(isNew){
				insertSceneInfo(conn,baseInfo);
				if(isAuto){
					insertSceneDependCom(conn, comList,baseInfo);
					insertSceneIoArg(conn, paramList,baseInfo);
					insertSceneDatapool(conn, dpRelationList, 0,baseInfo);
				}
				insertSceneStep(conn, stepInformationList,baseInfo);
				List<CaseIoBean> sceneParamData = ioDatas.get(0);
				insertSceneParam(conn, sceneParamData,baseInfo);
				insertSceneDatapool(conn, dpRelationList, 1,baseInfo);
			}
			createCaseInfo(conn, caseBeanList,baseInfo);
			if(isAuto){
				createCaseDependCom(conn, comList, caseBeanList,baseInfo);
				createCaseIoArg(conn, paramList, caseBeanList,baseInfo);
				createCaseIoDatas(conn, ioDatas, caseBeanList,baseInfo);
				createCaseDataPool(conn, caseBeanList, dpRelationList, 0,baseInfo);
			}
			createCaseSteps(conn, caseStepInfoList, caseBeanList,baseInfo);
			//参数设置
			createCaseParam(conn,ioDatas, caseBeanList,baseInfo);
			createCaseDataPool(conn, caseBeanList, dpRelationList, 1,baseInfo);
			//添加testitem
			createTestItem(conn,testItemMap,baseInfo);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			conn.rollback();
			throw new Exception();
		}finally{
			closeSession(null, null, conn, session);
		}
		return true;
	}
		
	/**
	 *  创建测试点，并将测试点与场景关联起来
	 */
	private void createTestItem(Connection conn,Map<String,Object[]> testItemMap,Map<String, String> baseInfo){
		PreparedStatement ps = null;
		ResultSet rs  = null;
		Collection<Object[]> collObjs = testItemMap.values();
		String database = setDatabase(Integer.parseInt(baseInfo.get("projectId")));
		Integer reqId = Integer.parseInt(baseInfo.get("reqId"));
		Integer sceneId = Integer.parseInt(baseInfo.get("sceneId"));
		List<Integer> idsList = new ArrayList<Integer>();
		String sql = null;
		try{
			//创建测试点
			sql = new StringBuilder("insert into ").append(database).append(".requirement_testpoint")
			.append("(TESTNAME,TESTREMARK,RQID,TESTDATA) values(?,?,?,?)").toString();
			for(Object[] objs : collObjs){
				ps = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
				ps.setString(1, objs[0].toString());
				ps.setString(2, objs[1].toString());
				ps.setInt(3,reqId);
				ps.setString(4, objs[2].toString());
				ps.execute();
				rs = ps.getGeneratedKeys();
				if(rs.next()){
					idsList.add(rs.getInt(1));
				}
			}
			int count = 0;
			sql = new StringBuilder("insert into ").append(database).append(".requirement_testpoint_scene")
			.append("(TEST_ID,SCENE_ID,RQID) values(?,?,?)").toString();
			ps = conn.prepareStatement(sql);
			for(Integer id : idsList){
				ps.setInt(1, id);
				ps.setInt(2, sceneId);
				ps.setInt(3, reqId);
				ps.addBatch();
				count++;
				if(count%100 == 0){
					ps.executeBatch();
					count = 0;
				}
			}
			ps.executeBatch();
		}catch(Exception e){
			log.error(new StringBuilder("sql:").append(sql).toString());
			log.error(e.getMessage());
		}finally{
			closeSession(rs, ps, null, null);
		}
	}
	
	/*
	 * 创建全局参数和变量
	 */
	private void createCaseParam(Connection conn,List<List<CaseIoBean>> ioDatas,List<CaseBean> caseBeanList,Map<String, String> map)throws Exception{
		Integer projectId = Integer.parseInt(map.get("projectId"));
		List<Argument> argList = TCUtil.getInstance().transDataFromTC(ioDatas, caseBeanList, 5);
		tcDaoFactory.addDataToAllcaseSetIo(argList, projectId, conn);
	}

}
