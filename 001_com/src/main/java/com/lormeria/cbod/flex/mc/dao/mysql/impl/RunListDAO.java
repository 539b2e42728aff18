/*
 * Reads and writes manual-test data (cases, case steps, attached files, runs and run logs) in a
 * per-project schema whose name comes from setDatabase(projectId) and prefixes every table. Most
 * public methods open their own Hibernate session, take its JDBC connection, commit where they
 * write, and release everything through closeSession in finally. The exception is
 * addMcmCaseStepsBaseinfo, which works on a caller-supplied connection and chains
 * getMcmCaseBaseinfo, delMcmCaseStepsBaseInfo and upCaseRunState before inserting steps, leaving
 * commit and close to the caller. SQL failures are logged and rethrown, and several methods roll
 * back first.
 */
package com.lormeria.cbod.flex.mc.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.flex.mc.dao.inter.IRunListDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Inherits openSession, closeSession and setDatabase from UserInfoDAO. It keeps no per-call state
 * in fields, so each method builds its SQL and resources locally.
 */
public class RunListDAO extends UserInfoDAO implements IRunListDAO {

	/**
	 * Shared logger; catch blocks log only the exception message before rethrowing, except the two
	 * run-log finders, which log the full exception.
	 */
	Logger log=Logger.getLogger(RunListDAO.class);

	/**
	 * 添加测试用例步骤
	 */
	@Override
	public void addMcmCaseStepsBaseinfo(Connection conn,List<ManualCase> manualCases,String caseTableName,String casePrecondition,Integer projectId) throws SQLException{
		// Steps are replaced, not merged. Every case whose demand_id equals caseTableName first
		// loses its old steps and has its state reset, then receives the full manualCases list.
		// For example, 3 cases and 4 steps give 12 inserted rows, with CASE_STEPS_SEQ running 1..4
		// within each case. Nothing is committed or closed on conn here.
		String database=setDatabase(projectId);
		List<McmCaseBaseinfo> mcmCaseBaseinfoList=getMcmCaseBaseinfo(conn,caseTableName,projectId);
		// Deleting before inserting keeps a re-import from duplicating step rows for the same
		// case.
		delMcmCaseStepsBaseInfo(conn,mcmCaseBaseinfoList,projectId);
		upCaseRunState(conn,mcmCaseBaseinfoList,casePrecondition,projectId);
		PreparedStatement pstmt=null;
		String sql=new StringBuilder("insert into ").append(database).append(".mcm_case_steps_baseinfo (CASE_ID,CASE_STEPS,CASE_STEPS_SEQ,case_expected_result,description) values(?,?,?,?,?)").toString();
		try{
			pstmt=conn.prepareStatement(sql);
			// With null manualCases the method returns after the delete and state reset have
			// already run, so the cases end with no steps.
			if(manualCases==null){
				return;
			}else{
				for(int i=0;i<mcmCaseBaseinfoList.size();i++){
					McmCaseBaseinfo mcmCaseBaseinfo=mcmCaseBaseinfoList.get(i);
					for(int j=0;j<manualCases.size();j++){
						ManualCase mc=manualCases.get(j);
						pstmt.setString(1, mcmCaseBaseinfo.getCaseId());
						pstmt.setString(2, mc.getStep());
						// The sequence comes from the position in manualCases, not from any stored
						// value, so the list order becomes the step order.
						pstmt.setInt(3, j+1);
						pstmt.setString(4, mc.getExpectedResult());
						pstmt.setString(5, mc.getDescription());
						pstmt.addBatch();
					}
				}
			}
			// One batch covers every case-by-step pair; an empty case list or empty manualCases
			// sends an empty batch.
			pstmt.executeBatch();
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}
		finally{
			if(pstmt!=null){
				pstmt.close();
			}
		}
	}

	/**
	 * 更新测试用例状态及前置条件
	 * @param mcmCaseBaseinfoList
	 * @param casePrecondition
	 * @param projectId
	 * @throws SQLException
	 */
	public void upCaseRunState(Connection conn,List<McmCaseBaseinfo> mcmCaseBaseinfoList,String casePrecondition,Integer projectId) throws SQLException{
		// Sets CASE_STATE to 0 and overwrites case_precondition with the same text for every
		// listed case, all in one batch on the caller's connection.
		String database = setDatabase(projectId);
		PreparedStatement pstmt=null;
		String sql=new StringBuilder("update ").append(database).append(".mcm_case_baseinfo set CASE_STATE = 0, case_precondition = ? where CASE_ID = ?").toString();
		try{
			pstmt=conn.prepareStatement(sql);
			for(int i=0;i<mcmCaseBaseinfoList.size();i++){
				McmCaseBaseinfo mcmCaseBaseinfo = mcmCaseBaseinfoList.get(i);
				pstmt.setString(1, casePrecondition);
				pstmt.setString(2, mcmCaseBaseinfo.getCaseId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}
		finally{
			if(pstmt!=null){
				pstmt.close();
			}
		}
	}

	/**
	 * 删除该测试用例下所有步骤
	 * @param conn
	 * @param mcmCaseBaseinfoList
	 * @param projectId
	 * @throws SQLException
	 */
	public void delMcmCaseStepsBaseInfo(Connection conn, List<McmCaseBaseinfo> mcmCaseBaseinfoList, Integer projectId) throws SQLException{
		// Removes every step row of each listed case in one batch; it neither commits nor closes
		// conn.
		PreparedStatement pstmt=null;
		String database=setDatabase(projectId);
		String sql=new StringBuilder("delete from ").append(database).append(".mcm_case_steps_baseinfo where CASE_ID = ?").toString();
		try{
			pstmt=conn.prepareStatement(sql);
			for(McmCaseBaseinfo mcmCaseInfo:mcmCaseBaseinfoList){
				pstmt.setString(1, mcmCaseInfo.getCaseId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		}catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}
		finally{
			if(pstmt!=null){
				pstmt.close();
			}
		}
	}

	/**
	 * 根据需求id获取测试用例
	 * @param conn
	 * @param caseTableName
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List<McmCaseBaseinfo> getMcmCaseBaseinfo(Connection conn,String caseTableName,Integer projectId) throws SQLException{
		// The caseTableName argument is matched against the demand_id column. Only caseId is
		// filled in each returned object, and an unmatched id yields an empty list, not null.
		String database = setDatabase(projectId);
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		List<McmCaseBaseinfo> mcmCaseBaseinfoList=new ArrayList<McmCaseBaseinfo>();
		String sql=new StringBuilder("SELECT case_id FROM ").append(database).append(".mcm_case_baseinfo where demand_id = ? ").toString();
		try{
			pstmt=conn.prepareStatement(sql);
			pstmt.setString(1, caseTableName);
			rs=pstmt.executeQuery();
			McmCaseBaseinfo mcmCaseBaseinfo=null;
			while(rs.next()){
				mcmCaseBaseinfo=new McmCaseBaseinfo();
				mcmCaseBaseinfo.setCaseId(rs.getString("case_id"));
				mcmCaseBaseinfoList.add(mcmCaseBaseinfo);
			}
			return mcmCaseBaseinfoList;
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}
		finally{
			if(rs!=null){
				rs.close();
			}
			if(pstmt!=null){
				pstmt.close();
			}
		}
	}

	@Override
	public void changeOwner(List<McmCaseBaseinfo> list,int type,Integer projectId,String runId) throws SQLException {
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		String database=setDatabase(projectId);
		try{
			int count=0;
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			if(type==0){
				String sql=new StringBuilder("update ").append(database).append(".mcm_case_baseinfo ")
						.append(" set case_user_name =? where case_Id = ?").toString();
				pstmt=conn.prepareStatement(sql);
				for(McmCaseBaseinfo caseInfo:list){
					pstmt.setString(1, caseInfo.getCaseUserName());
					pstmt.setString(2, caseInfo.getCaseId());
					pstmt.addBatch();
					++count;
					// The batch is flushed every 50 rows. For example, 120 cases flush at 50 and
					// 100, and the executeBatch after the loop sends the last 20. Everything stays
					// in one transaction until the commit.
					if (count % 50 == 0) {//分批提交数据
						pstmt.executeBatch();
					}
				}
				pstmt.executeBatch();
			}else if(type==1){
				String sql=new StringBuilder("update ").append(database).append(".mcm_case_baseinfo  set case_user_name = null where case_Id = ?").toString();
				pstmt=conn.prepareStatement(sql);
				for(McmCaseBaseinfo caseInfo:list){
					pstmt.setString(1, caseInfo.getCaseId());
					pstmt.addBatch();
					++count;
					if (count % 50 == 0) {//分批提交数据
						pstmt.executeBatch();
					}
				}
				pstmt.executeBatch();
			}
			conn.commit();
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}
		finally{
			closeSession(null,pstmt,conn,session);
		}

	}

	@Override
	public void upMcmCaseStepsBaseinfo(List<McmCaseStepsBaseinfo> mcmCaseStepsList,Integer projectId) throws SQLException {
		String database=setDatabase(projectId);
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		String sql=new StringBuilder("update ").append(database).append(".mcm_case_steps_baseinfo  set case_fact_result =?,description=? where STEPS_ID = ?").toString();
		try{
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			pstmt=conn.prepareStatement(sql);
			for(McmCaseStepsBaseinfo stepInfo:mcmCaseStepsList){
				pstmt.setString(1, stepInfo.getCaseFactResult());
				pstmt.setString(2, stepInfo.getDescription());
				pstmt.setInt(3, stepInfo.getStepsId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();


		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}
		finally{
			closeSession(null,pstmt,conn,session);
		}

	}

	@Override
	public int[] getRunInfo(String runId, Integer projectId) throws SQLException {
		String database=setDatabase(projectId);
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		int[] caseInfo=new int[3];
		String sql=new StringBuilder("SELECT case_state,count(case_state) FROM ").append(database).append(".mcm_case_baseinfo where group_run_id =? group by case_state").toString();
		try{
			session=openSession();
			conn=session.connection();
			pstmt=conn.prepareStatement(sql);
			pstmt.setString(1, runId);
			rset=pstmt.executeQuery();
			while(rset.next()){
				if(rset.getInt(1)==0){
					caseInfo[0]=rset.getInt(2);
				}
				if(rset.getInt(1)==2){
					caseInfo[1]=rset.getInt(2);
				}
				if(rset.getInt(1)==3){
					caseInfo[2]=rset.getInt(2);
				}
			}
			conn.commit();
			return caseInfo;

		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}
		finally{
			closeSession(rset,pstmt,conn,session);
		}
	}

	@Override
	public Map<String, Integer[]> getAllRunInfo(Integer projectId,String sb) throws SQLException {
		String database=setDatabase(projectId);
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		Map<String, Integer[]> cMap=new HashMap<String, Integer[]>();
		Integer[] caseInfo=null;
		String sql=new StringBuilder("SELECT group_run_id,case_state FROM ").append(database).append(".mcm_case_baseinfo").toString();
		if(sb.length()>0){
			sql=sql.concat(" where ").concat(sb);
		}
		try{
			session=openSession();
			conn=session.connection();
			pstmt=conn.prepareStatement(sql);
			rset=pstmt.executeQuery();
			while(rset.next()){
				caseInfo=cMap.get(rset.getString(1));
				// The first row for a run creates a zeroed counter array, so a run whose cases all
				// have other states still appears, as [0,0,0].
				if(caseInfo==null){
					caseInfo=new Integer[3];
					caseInfo[0]=0;
					caseInfo[1]=0;
					caseInfo[2]=0;
					cMap.put(rset.getString(1), caseInfo);
				}
				if(rset.getInt(2)==0){
					caseInfo[0]=caseInfo[0]+1;
				}
				if(rset.getInt(2)==2){
					caseInfo[1]=caseInfo[1]+1;
				}
				if(rset.getInt(2)==3){
					caseInfo[2]=caseInfo[2]+1;
				}
			}
			conn.commit();
			return cMap;

		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}
		finally{
			closeSession(rset,pstmt,conn,session);
		}
	}

	@Override
	public McmCaseFile getMcmCaseFileById(Integer fileId, Integer projectId)
			throws SQLException {
		// Returns null when no file has this id.
		String database=setDatabase(projectId);
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		McmCaseFile mcmCaseFile=null;
		String sql=new StringBuilder("select case_id,file_id,file_str,server_str from ").append(database).append(".mcm_case_file where file_id = ?").toString();
		try{
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			pstmt=conn.prepareStatement(sql);
			pstmt.setInt(1, fileId);
			rs=pstmt.executeQuery();
			if(rs.next()){
				mcmCaseFile=new McmCaseFile();
				mcmCaseFile.setCaseId(rs.getString("case_id"));
				mcmCaseFile.setFileId(rs.getInt("file_id"));
				mcmCaseFile.setFileStr(rs.getString("file_str"));
				mcmCaseFile.setServerStr(rs.getString("server_str"));
			}
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}
		finally{
			closeSession(null,pstmt,conn,session);
		}
		return mcmCaseFile;
	}

	/**
	 * Requests generated keys so the database-assigned file_id can be written back into the passed
	 * object. Callers read mcmCaseFile.getFileId() after the call instead of getting a return
	 * value.
	 */
	@Override
	public void addMcmCaseFile(McmCaseFile mcmCaseFile,Integer projectId)
			throws SQLException {
		String database=setDatabase(projectId);
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		String sql=new StringBuilder("insert into ").append(database).append(".mcm_case_file (case_id,file_str,server_str) values (?,?,?)").toString();
		try{
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			pstmt=conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
			pstmt.setString(1, mcmCaseFile.getCaseId());
			pstmt.setString(2, mcmCaseFile.getFileStr());
			pstmt.setString(3, mcmCaseFile.getServerStr());
			pstmt.executeUpdate();
			rs=pstmt.getGeneratedKeys();
			if(rs.next()){
				mcmCaseFile.setFileId(rs.getInt(1));
			}
			conn.commit();

		}catch(SQLException e){
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}
		finally{
			closeSession(null,pstmt,conn,session);
		}

	}

	/**
	 * Replaces both file_str and server_str of the row with the object's file id. Both fields are
	 * written even if only one changed.
	 */
	@Override
	public void upMcmCaseFile(McmCaseFile mcmCaseFile, Integer projectId)
			throws SQLException {
		String database=setDatabase(projectId);
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		String sql=new StringBuilder("update ").append(database).append(".mcm_case_file set file_str = ?, server_str = ? where file_id = ?").toString();
		try{
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			pstmt=conn.prepareStatement(sql);
			pstmt.setString(1, mcmCaseFile.getFileStr());
			pstmt.setString(2, mcmCaseFile.getServerStr());
			pstmt.setInt(3, mcmCaseFile.getFileId());
			pstmt.executeUpdate();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}
		finally{
			closeSession(null,pstmt,conn,session);
		}
	}

	/**
	 * Only the file id of the passed object is used to pick the row.
	 */
	@Override
	public void delMcmCaseFile(McmCaseFile mcmCaseFile, Integer projectId)
			throws SQLException {
		String database=setDatabase(projectId);
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		String sql=new StringBuilder("delete from ").append(database).append(".mcm_case_file where file_id = ?").toString();
		try{
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			pstmt=conn.prepareStatement(sql);
			pstmt.setInt(1, mcmCaseFile.getFileId());
			pstmt.executeUpdate();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}
		finally{
			closeSession(null,pstmt,conn,session);
		}
	}

	@SuppressWarnings("unchecked")
	public List<McmRunLogBaseinfo> findByProperty(Integer projectId,Integer firstResult,Integer maxResults, Map<String, String> conditionMap) {
		String database=setDatabase(projectId);
		Session session=null;
		try {
			StringBuffer queryString = new StringBuffer().append("select * from ").append(database).append(".mcm_run_log_baseinfo as model where model.cycle_set_id = ? and model.project_id = ?");
			if(conditionMap.containsKey("exector")){
				queryString.append(" and model.RUN_OWNER_UNAME like ?");
			}
			if(conditionMap.containsKey("startDate")){
				queryString.append(" and model.RUN_STARTTIME > ?");
			}
			if(conditionMap.containsKey("endDate")){
				queryString.append(" and model.RUN_STARTTIME < ?");
			}
			queryString.append(" order by model.RUN_STARTTIME desc");
			session=openSession();
			Query queryObject = session.createSQLQuery(queryString.toString()).addEntity(McmRunLogBaseinfo.class);
			queryObject.setParameter(0,conditionMap.get("cycleId"));
			queryObject.setParameter(1,projectId);
			int i=2;
			if(conditionMap.containsKey("exector")){
				// The executor name is wrapped in % on both sides, so any substring of
				// RUN_OWNER_UNAME matches.
				queryObject.setParameter(i++,new StringBuilder("%").append(conditionMap.get("exector")).append("%").toString());
			}
			if(conditionMap.containsKey("startDate")){
				queryObject.setString(i++, conditionMap.get("startDate"));
			}
			if(conditionMap.containsKey("endDate")){
				// A day string D becomes "D 23:59:59", so the strict upper bound still admits runs
				// started during that whole day. startDate, by contrast, is used as given with a
				// strict >.
				queryObject.setString(i++,conditionMap.get("endDate").concat(" 23:59:59"));
			}
			// Paging is done by Hibernate through setFirstResult and setMaxResults, not by
			// skipping rows in Java.
			queryObject.setFirstResult(firstResult);
			queryObject.setMaxResults(maxResults);
			return queryObject.list();
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
		finally{
			if(session!=null){
				session.close();
			}
		}
	}

	//在exector，startDate.endDate三个条件中依据filed字段查询
	@SuppressWarnings("unchecked")
	public List<McmRunLogBaseinfo> findByPropertyByField(Integer projectId,Integer firstResult,Integer maxResults, Map<String, String> conditionMap,String condition) {
		// condition is inserted as literal SQL right after the project and optional cycle filters,
		// so it must start with its own connective. The index counter i assumes condition adds no
		// ? placeholders.
		String database=setDatabase(projectId);
		Session session=null;
		try {
			StringBuffer queryString = new StringBuffer().append(new StringBuilder("select * from ").append(database).append(".mcm_run_log_baseinfo as model ")
					.append(" where model.project_id = ? ").append(conditionMap.containsKey("cycleId")?"and model.cycle_set_id = ? ":"").append(condition).toString());
			if(conditionMap.containsKey("exector")){
				queryString.append(" and model.RUN_OWNER_UNAME like ?");
			}
			if(conditionMap.containsKey("startDate")){
				queryString.append(" and model.RUN_STARTTIME > ?");
			}
			if(conditionMap.containsKey("endDate")){
				queryString.append(" and model.RUN_STARTTIME < ?");
			}
			queryString.append(" order by model.RUN_STARTTIME desc");
			session=openSession();
			Query queryObject = session.createSQLQuery(queryString.toString()).addEntity(McmRunLogBaseinfo.class);
			queryObject.setParameter(0,projectId);
			int i=1;
			if(conditionMap.containsKey("cycleId")){
				// cycleId must parse as an int; otherwise NumberFormatException, a
				// RuntimeException, is logged and rethrown by the catch below.
				queryObject.setInteger(i++,Integer.parseInt(conditionMap.get("cycleId")));
			}
			if(conditionMap.containsKey("exector")){
				queryObject.setParameter(i++,new StringBuilder("%").append(conditionMap.get("exector")).append("%").toString());
			}
			if(conditionMap.containsKey("startDate")){
				queryObject.setString(i++, conditionMap.get("startDate"));
			}
			if(conditionMap.containsKey("endDate")){
				queryObject.setString(i++,conditionMap.get("endDate").concat(" 23:59:59"));
			}
			queryObject.setFirstResult(firstResult);
			queryObject.setMaxResults(maxResults);
			return queryObject.list();

		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
		finally{
			if(session!=null){
				session.close();
			}
		}
	}

	@Override
	public List<McmRunBaseinfo> findByRunProjectId(Integer projectId,Integer firstResult,Integer maxResult) throws SQLException {
		String database= setDatabase(projectId);
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		List<McmRunBaseinfo> list = new ArrayList<McmRunBaseinfo>();
		try {
			// projectId is concatenated into the SQL text rather than bound as a parameter.
			StringBuffer sql=new StringBuffer().append(new StringBuilder("select run_id,run_name,plan_run_name,run_add_time,plan_state,run_desc,cycle_set_id from ").append(database).append(".mcm_run_baseinfo as m where run_project_id=").toString()).append(projectId);
			sql.append(" order by RUN_ADD_TIME desc");
			session=openSession();
			conn=session.connection();
			pstmt=conn.prepareStatement(sql.toString());
			rset=pstmt.executeQuery();
			int row=0;
			while(rset.next()){
				if(firstResult!=null && row++<firstResult){
					continue;
				}
				if(maxResult!=null && list.size()>=maxResult){
					break;
				}
				McmRunBaseinfo mc=new McmRunBaseinfo();
				mc.setRunId(rset.getString("run_id"));
				mc.setRunName(rset.getString("run_name"));
				mc.setPlanRunName(rset.getString("plan_run_name"));
				mc.setRunAddTime(rset.getDate("run_add_time"));
				mc.setPlanState(rset.getInt("plan_state"));
				mc.setRunDesc(rset.getString("run_desc"));
				mc.setPlanCycleSetId(rset.getInt("cycle_set_id"));
				list.add(mc);
			}
			log.info(sql.toString());
			return list;
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}
		finally{
			closeSession(rset, pstmt, conn, session);
		}

	}
	//query McmRunBaseinfo by runName, setName, date, runState and condition
	@Override
	public List<McmRunBaseinfo> queryMcmRunBaseinfo(Integer projectId,String runName,
			String setName, String date,String runState,String condition) throws SQLException {
		String database=setDatabase(projectId);
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		List<McmRunBaseinfo> list = new ArrayList<McmRunBaseinfo>();
		try{
			StringBuffer sql=new StringBuffer().append(new StringBuilder("select run_id,run_name,plan_run_name,run_add_time,plan_state,run_desc,cycle_set_id,run_perform_uname from ").append(database).append(".mcm_run_baseinfo as m where run_project_id=").toString()).append(projectId);
			// params collects the bind values in the same order their placeholders were appended,
			// which the loop before executeQuery relies on.
			List<String> params=new ArrayList<String>();
			if(!"".equals(runName)){
				sql.append(" and run_name like ?");
				params.add("%"+runName+"%");
			}
			if(!"".equals(setName)){
				sql.append(" and plan_run_name like ?");
				params.add("%"+setName+"%");
			}
			if(!"".equals(date)){
				sql.append(" and (run_add_time > ? and run_add_time < ?)");
				params.add(date);
				params.add(date.concat(" 23:59:59"));
			}
			if(!"".equals(runState)){
				sql.append(" and plan_state = ").append(Integer.parseInt(runState));
			}
			if(condition.length()>0){
				sql.append(" and (").append(condition).append(")");
			}
			session=openSession();
			conn=session.connection();
			pstmt=conn.prepareStatement(sql.toString());
			for(int i=0;i<params.size();i++){
				pstmt.setString(i+1, params.get(i));
			}
			rset=pstmt.executeQuery();
			while(rset.next()){
				McmRunBaseinfo mc=new McmRunBaseinfo();
				mc.setRunId(rset.getString("run_id"));
				mc.setRunName(rset.getString("run_name"));
				mc.setPlanRunName(rset.getString("plan_run_name"));
				mc.setRunAddTime(rset.getDate("run_add_time"));
				mc.setPlanState(rset.getInt("plan_state"));
				mc.setRunDesc(rset.getString("run_desc"));
				mc.setPlanCycleSetId(rset.getInt("cycle_set_id"));
				mc.setRunPerformUname(rset.getString("run_perform_uname"));
				list.add(mc);
			}
			log.info(sql.toString());
			return list;
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}
		finally{
			closeSession(rset, pstmt, conn, session);
		}
	}

	@Override
	public int countMcmRunBaseinfo(int projectId) throws SQLException {
		String database=setDatabase(projectId);
		int count = 0;
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		try {
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			String queryString = new StringBuilder("select count(RUN_ID) from ").append(database).append(".mcm_run_baseinfo where RUN_PROJECT_ID = ?").toString();
			pstmt=conn.prepareStatement(queryString);
			pstmt.setInt(1, projectId);
			rs=pstmt.executeQuery();
			if(rs.next()){
				count =rs.getInt(1);
			}
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}
		finally{
			closeSession(null, pstmt, conn, session);
		}
		return count;
	}

	@Override
	public List<String> getRunidBycurrentUser(String userName, Integer projectId)
			throws SQLException {
		// Lists each run id that has at least one case assigned to userName, with duplicates
		// removed by DISTINCT.
		String database=setDatabase(projectId);
		Session session=null;
		Connection conn=null;
		PreparedStatement stmt=null;
		ResultSet resut=null;
		session=openSession();
		conn=session.connection();
		List<String> runList=new ArrayList<String>();
		String sql=new StringBuilder("select distinct group_run_id from ").append(database).append(".mcm_case_baseinfo where case_user_name = ?").toString();
		try{
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, userName);
			resut=stmt.executeQuery();
			while(resut.next()){
				runList.add(resut.getString(1));
			}
			return runList;
		}finally{
			closeSession(resut,stmt,conn,session);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public JSONArray loadNotSateCount(JSONArray IdArr, Integer projectId)
			throws SQLException {
		Session session=null;
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		JSONArray returnArr=new JSONArray();
		try{
			session=openSession();
			conn=session.connection();
			StringBuffer sbf=new StringBuffer();
			List<String> ids=new ArrayList<String>();
			for(int i=0;i<IdArr.size();i++){
				JSONObject objset=IdArr.getJSONObject(i);
				if(sbf.length()>0){
					sbf.append(" or");
				}
				sbf.append(" mrb.cycle_set_id = ?");
				ids.add(objset.getString("id"));
			}
			String sql = new StringBuilder(" select mcb.group_run_id, count(case_state),mrb.cycle_set_id from ").append(setDatabase(projectId.intValue())).append(".mcm_case_baseinfo as mcb")
					.append(" inner join ").append(setDatabase(projectId.intValue())).append(".mcm_run_baseinfo as mrb on mcb.group_run_id=mrb.run_id")
					.append(" where mcb.case_state=0 ").append("and (").append(sbf).append(")")
					.append(" group by group_run_id").toString();
			ps = conn.prepareStatement(sql);
			for(int i=0;i<ids.size();i++){
				ps.setString(i+1, ids.get(i));
			}

			rs=ps.executeQuery();
			while(rs.next()){
				JSONObject obj=new JSONObject();
				// Each result object carries run_id, the state-0 case count and the run's
				// cycle_set_id under pk_id.
				obj.put("run_id", rs.getString(1));
				obj.put("count", rs.getInt(2));
				obj.put("pk_id", rs.getInt(3));
				returnArr.add(obj);
			}
			return returnArr;
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}
		finally{
			closeSession(rs, ps, conn, session);
		}
	}

	@Override
	public McmCaseBaseinfo getRunCaseInfoById(Integer projectId,String caseId)
			throws SQLException {
		Session session=null;
		Connection conn=null;
		PreparedStatement stmt=null;
		ResultSet rset=null;
		McmCaseBaseinfo mcase=null;
		try{
			session=openSession();
			conn=session.connection();
			String sql=new StringBuilder("select case_user_name,case_name,case_state,case_error_desc,demand_id,case_source_id,case_precondition from ")
					.append(DefaultSchema.getDatabase(projectId)).append(".mcm_case_baseinfo where case_id = ?").toString();
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, caseId);
			rset=stmt.executeQuery();
			while(rset.next()){
				mcase=new McmCaseBaseinfo();
				mcase.setCaseState(rset.getInt("case_state"));
				mcase.setCaseDesc(rset.getString("case_error_desc"));
				mcase.setDemandId(rset.getString("demand_id"));
				mcase.setCaseSourceId(rset.getInt("case_source_id"));
				mcase.setCasePrecondition(rset.getString("case_precondition"));
				mcase.setCaseName(rset.getString("case_name"));
				mcase.setCaseUserName(rset.getString("case_user_name"));
				mcase.setCaseId(caseId);
			}
			return mcase ;
		}finally{
			closeSession(rset, stmt, conn, session);
		}
	}

	@Override
	public String getNextRunCaseId(String executeUser,Integer runState,Integer projectId,String caseId) throws SQLException {

		Session session=null;
		Connection conn=null;
		PreparedStatement stmt=null;
		ResultSet rset=null;
		String returnCaseId="";
		try{
			session=openSession();
			conn=session.connection();
			String database=setDatabase(projectId);
			String sql = new StringBuilder("select case_id from ").append(database).append(".mcm_case_baseinfo ")
							.append("where case_id>?").toString();
			if (!"".equals(executeUser)) {
				sql += " and case_user_name = ?";
			}
			if(runState!=-1){
				sql += " and case_state = " + runState;
			}
			sql += " order by case_id limit 1";
			stmt=conn.prepareStatement(sql);
			int index=1;
			stmt.setString(index++, caseId);
			if (!"".equals(executeUser)) {
				stmt.setString(index++, executeUser);
			}
			rset=stmt.executeQuery();
			while(rset.next()){
				returnCaseId=rset.getString(1);
			}
			return returnCaseId;
		}finally{
			closeSession(rset, stmt, conn, session);
		}
	}

	@Override
	public void deleteRunCase(String caseIdCondition, Integer projectId)
			throws SQLException {
		Session session=null;
		Connection conn=null;
		Statement stmt=null;
		ResultSet rset=null;
		try{
			session=openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			stmt=conn.createStatement();
			String database=setDatabase(projectId);
			// Steps and files go before the base case rows, all inside one transaction. A failure
			// in any of the three deletes rolls back all of them.
			String sql=new StringBuilder("delete from ").append(database).append(".mcm_case_steps_baseinfo where ").append(caseIdCondition).toString();
			stmt.execute(sql);
			sql=new StringBuilder("delete from ").append(database).append(".mcm_case_file where ").append(caseIdCondition).toString();
			stmt.execute(sql);
			sql=new StringBuilder("delete from ").append(database).append(".mcm_case_baseinfo where ").append(caseIdCondition).toString();
			stmt.execute(sql);
			conn.commit();
		}catch(SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			closeSession(rset,stmt,conn,session);
		}
	}

}
