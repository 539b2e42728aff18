/*
 * Builds per-member and summary productivity rows for the three manual testing measures: case
 * design, case execution and requirement analysis. getTPITotalAct loads the project's members with
 * getAllUser, counts each member's cases, runs and requirements, and divides each count by the
 * member's summed report hours. getTPITotal reads the three standard counts into one reference
 * row. getAllTpiData calls both, averages the member rows, and returns standard, average, then
 * members. The other methods read summed hours or task counts from tc_taskreport_save, each with
 * its own session except getWorkTimeAndTaskCount, which uses the caller's connection.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.UserTable;
import com.lormeria.cbod.bean.TpiTotalDto;
import com.lormeria.cbod.flex.dao.inter.TPIDao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Sessions come from DbConnection's openSession and go back through closeSession in each finally
 * block, so every public method opens and releases its own session.
 */
public class TPIDaoImpl extends DbConnection implements TPIDao {

	private  static Log log = LogFactory.getLog(TPIDaoImpl.class);

	/**
	 * 获取标准执行三个指标的标准值
	 * @return
	 */
	@Override
	public List<TpiTotalDto> getTPITotal(JSONObject param) {
		// 初始化数据库连接
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		List<TpiTotalDto> list = new ArrayList<TpiTotalDto>();
		try {
			session = openSession();
			conn = session.connection();
			try {
				// The three assort_name values are matched again below, so a label changed here
				// must be changed in the if chain as well.
				String sql_standerd = "select standardcount,assort_name from tc_sys_taskcode where assort_name= '测试用例设计(手动)' or assort_name= '测试执行（手动）' or assort_name= '测试需求分析'";
				pre = conn.prepareStatement(sql_standerd);
				TpiTotalDto standard = new TpiTotalDto();
				standard.setUserName("标准水平");
				standard.setEmployFlag("no");
				rs = pre.executeQuery();
				while (rs.next()) {
					// Column 1 is standardcount. Any assort_name other than the first two falls to
					// the last branch, and if a name occurs twice the later row overwrites the
					// earlier value.
					if (rs.getString("assort_name").equals("测试用例设计(手动)")) {
						standard.setCaseOperPro(rs.getInt(1));
					} else if (rs.getString("assort_name").equals("测试执行（手动）")) {
						standard.setCaseOperRunPro(rs.getInt(1));
					} else {
						standard.setAnalysisReqPro(rs.getInt(1));
					}
				}
				// The standard row is added only after every row is read, so a SQLException leaves
				// the list empty rather than partly filled.
				list.add(standard);
			}catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		} finally {

			closeSession(rs, pre, conn, session);

		}


		return list;
	}

	/**
	 * 合并人员水平和标准数据 并计算全组水平
	 * @param param
	 * @return
	 */
	public List<TpiTotalDto> getAllTpiData(JSONObject param){

		// The member rows are summed before anything is inserted into the copy, so the two summary
		// rows never count toward the averages.
		List<TpiTotalDto> allList = getTPITotalAct(param);

		int total = allList.size();

		LinkedList<TpiTotalDto> list = new LinkedList<>(allList);

		// This relies on getTPITotal returning its standard row at index 0.
		TpiTotalDto tpi = getTPITotal(param).get(0);
		double caseOperPro = 0;		// 测试用例设计效能
		double caseOperRunPro = 0;		// 测试执行效能
		double analysisReqPro = 0;		// 测试需求分析效能
		double caseOperProAct = 0;		// 测试用例设计效能实际值
		double caseOperRunProAct = 0;		// 测试执行效能实际值
		double analysisReqProAct = 0;		// 测试需求分析效能实际值

		for(TpiTotalDto tpiTotalDto : allList){
			caseOperPro += tpiTotalDto.getCaseOperPro();
			caseOperRunPro += tpiTotalDto.getCaseOperRunPro();
			analysisReqPro += tpiTotalDto.getAnalysisReqPro();
			caseOperProAct += tpiTotalDto.getCaseOperProAct();
			caseOperRunProAct += tpiTotalDto.getCaseOperRunProAct();
			analysisReqProAct += tpiTotalDto.getAnalysisReqProAct();
		}

		TpiTotalDto tpiTo = new TpiTotalDto();
		tpiTo.setUserName("平均水平");

		// With no members the averages are set to zero instead of dividing by zero.
		if(total == 0){
			tpiTo.setCaseOperPro(0);
			tpiTo.setCaseOperRunPro(0);
			tpiTo.setAnalysisReqPro(0);
			tpiTo.setCaseOperProAct(0);
			tpiTo.setCaseOperRunProAct(0);
			tpiTo.setAnalysisReqProAct(0);
		}else {
			// Each average is the column sum over the member count, rounded half up to three
			// places. For example, rates of 2.0 and 3.5 give 5.5 / 2 = 2.75.
			tpiTo.setCaseOperPro(new BigDecimal(caseOperPro/total).setScale(3,BigDecimal.ROUND_HALF_UP).doubleValue());
			tpiTo.setCaseOperRunPro(new BigDecimal(caseOperRunPro/total).setScale(3,BigDecimal.ROUND_HALF_UP).doubleValue());
			tpiTo.setAnalysisReqPro(new BigDecimal(analysisReqPro/total).setScale(3,BigDecimal.ROUND_HALF_UP).doubleValue());
			tpiTo.setCaseOperProAct(new BigDecimal(caseOperProAct/total).setScale(3,BigDecimal.ROUND_HALF_UP).doubleValue());
			tpiTo.setCaseOperRunProAct(new BigDecimal(caseOperRunProAct/total).setScale(3,BigDecimal.ROUND_HALF_UP).doubleValue());
			tpiTo.setAnalysisReqProAct(new BigDecimal(analysisReqProAct/total).setScale(3,BigDecimal.ROUND_HALF_UP).doubleValue());
		}
		// Two addFirst calls in this order leave the standard row first, then the average, then
		// the members in getAllUser order.
		list.addFirst(tpiTo);
		list.addFirst(tpi);
		return list;
	}

	/**
	 * 获取人员的生产效率
	 * @return
	 */
	@Override
	public List<TpiTotalDto> getTPITotalAct(JSONObject param) {

		Session session = null;
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		List<TpiTotalDto> tpiList = new ArrayList<>();
		// The projectId is parsed before the try block, so a missing or non-numeric value throws
		// before any session is opened here.
		int projectId = Integer.parseInt(param.getString("projectId"));

		// getAllUser opens and closes its own session before this method opens one.
		List<UserTable> userList = getAllUser(projectId);
		Map<String,TpiTotalDto> tpiMap = new LinkedHashMap<>();
		Map<String,Integer> userCaseCount = new HashMap<>();
		Map<String,Integer> userRunCaseCount = new HashMap<>();
		Map<String,Integer> userReqCount = new HashMap<>();

		try {
			String sql = null;		//查询sql
			session = openSession();
			conn = session.connection();

			//初始化数据
			for(UserTable user : userList){
				TpiTotalDto tpiTalDto = new TpiTotalDto();
				// Every map in this method is keyed by login id followed by the real name in 【】
				// brackets. Query rows are matched only when both parts give exactly the same
				// string.
				tpiTalDto.setUserName(user.getUsername()+"【"+user.getRealname()+"】");
				tpiTalDto.setCaseOperPro(0D);
				tpiTalDto.setCaseOperProAct(0D);
				tpiTalDto.setCaseOperRunPro(0D);
				tpiTalDto.setCaseOperRunProAct(0D);
				tpiTalDto.setAnalysisReqPro(0D);
				tpiTalDto.setAnalysisReqProAct(0D);

				// Each member starts with a count of 0 in all three maps. The hour loops can
				// therefore unbox get(name) for any key found in tpiMap.
				userCaseCount.put(tpiTalDto.getUserName(),0);		//初始化用户用例生产数量
				userRunCaseCount.put(tpiTalDto.getUserName(),0);
				userReqCount.put(tpiTalDto.getUserName(),0);

				tpiMap.put(tpiTalDto.getUserName(),tpiTalDto);
			}

			//获取口径一用例生产量
			sql = "select COUNT(DISTINCT ac.pk_id) count,ac.created_User,su.user_name from " + DefaultSchema.getDatabase(projectId) + ".allcase ac " +
					"LEFT JOIN sys_user su on su.login_id = ac.created_User " +
					"where ac.`level` = 1 and ac.PROJECT_ID = "+projectId+" GROUP BY ac.created_User";

			// Counts distinct level-1 cases per creator in the project-specific schema from
			// DefaultSchema. Creators outside the member list still enter userCaseCount, but they
			// never reach tpiMap.
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()){
				userCaseCount.put(rs.getString("created_User")+"【"+rs.getString("user_name")+"】",rs.getInt("count"));
				if(tpiMap.containsKey(rs.getString("created_User")+"【"+rs.getString("user_name")+"】")){
					tpiMap.get(rs.getString("created_User")+"【"+rs.getString("user_name")+"】").setCaseOperProAct(
							userCaseCount.get(rs.getString("created_User")+"【"+rs.getString("user_name")+"】"));
				}
			}

			//获取执行底表的用例数量
			sql = "select COUNT(DISTINCT cch.fk_id) count,cch.run_user,su.user_name from cycle_case_history cch " +
					" LEFT JOIN cycle_case cc on cc.id = cch.fk_id " +
					" LEFT JOIN sys_user su on su.login_id = cch.run_user " +
					" where cc.projectId = "+projectId+" GROUP BY cch.run_user" ;

			// Each earlier result set and statement is closed before the variables are reused, so
			// only the final pair is left for the finally block.
			rs.close();
			pst.close();
			// Counts distinct cycle_case ids per run_user. The project filter comes through the
			// joined cycle_case row.
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()){
				userRunCaseCount.put(rs.getString("run_user")+"【"+rs.getString("user_name")+"】",rs.getInt("count"));
				if(tpiMap.containsKey(rs.getString("run_user")+"【"+rs.getString("user_name")+"】")){
					tpiMap.get(rs.getString("run_user")+"【"+rs.getString("user_name")+"】").setCaseOperRunProAct(
							userRunCaseCount.get(rs.getString("run_user")+"【"+rs.getString("user_name")+"】"));
				}
			}
			//获取用户需求量
			sql = "select COUNT(r.rqid) count,r.created_User,su.user_name from " + DefaultSchema.getDatabase(projectId) + ".requirement r " +
					" LEFT JOIN sys_user su on su.login_id = r.created_User " +
					" where r.project_id = "+projectId+" GROUP BY r.created_User" ;

			rs.close();
			pst.close();
			// Unlike the two counts above, requirements are counted without DISTINCT.
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()){
				userReqCount.put(rs.getString("created_User")+"【"+rs.getString("user_name")+"】",rs.getInt("count"));
				if(tpiMap.containsKey(rs.getString("created_User")+"【"+rs.getString("user_name")+"】")){
					tpiMap.get(rs.getString("created_User")+"【"+rs.getString("user_name")+"】").setAnalysisReqProAct(
							userReqCount.get(rs.getString("created_User")+"【"+rs.getString("user_name")+"】"));
				}
			}

			//获取口径一用例生产量工时
			sql = "select su.login_id,su.user_name,SUM(ptr.reportHours) hourCount from project_task_report  ptr " +
					" LEFT JOIN sys_user su on su.id = ptr.user_id " +
					" where ptr.`status` = '2' and  ptr.project_id = "+projectId+"  and ptr.task_code_name = '测试用例编写' GROUP BY su.login_id";

			rs.close();
			pst.close();
			// Sums reportHours for status '2' reports with this task name, grouped by login id.
			// These hours divide the case count stored above.
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()){
				String name =rs.getString(1)+"【"+rs.getString(2)+"】";
				if(tpiMap.containsKey(name)){
					// The hour check reads the double total, so only zero reported hours gives a
					// rate of 0.
					if(userCaseCount.get(name) == 0 || rs.getDouble("hourCount") == 0){
						tpiMap.get(name).setCaseOperPro(0D);
					}else {
						// The int count divided by the double hours gives a double. For example, 7
						// cases over 3.0 hours gives 2.3333…, which rounds to 2.333.
						tpiMap.get(name).setCaseOperPro(new BigDecimal(userCaseCount.get(name)/rs.getDouble("hourCount")).setScale(3,BigDecimal.ROUND_HALF_UP).doubleValue());
					}
				}
			}

			//获取执行底表的用例数量工时
			sql = "select su.login_id,su.user_name,SUM(ptr.reportHours) hourCount from project_task_report  ptr " +
					" LEFT JOIN sys_user su on su.id = ptr.user_id " +
					" where ptr.`status` = '2' and ptr.project_id = "+projectId+" and ptr.task_code_name = '测试用例执行' GROUP BY su.login_id";

			rs.close();
			pst.close();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()){
				String name =rs.getString(1)+"【"+rs.getString(2)+"】";
				if(tpiMap.containsKey(name)){
					// Same rule as case design: a zero execution count or zero hours stores a rate
					// of 0.
					if(userRunCaseCount.get(name) == 0 || rs.getDouble("hourCount") == 0){
						tpiMap.get(name).setCaseOperRunPro(0D);
					}else {
						tpiMap.get(name).setCaseOperRunPro(new BigDecimal(userRunCaseCount.get(name)/rs.getDouble("hourCount")).setScale(3,BigDecimal.ROUND_HALF_UP).doubleValue());
					}
				}
			}

			//获取用户需求量工时
			sql = "select su.login_id,su.user_name,SUM(ptr.reportHours) hourCount from project_task_report  ptr " +
					" LEFT JOIN sys_user su on su.id = ptr.user_id " +
					" where ptr.`status` = '2' and ptr.project_id = "+projectId+" and ptr.task_code_name = '软件需求分析' GROUP BY su.login_id" ;

			rs.close();
			pst.close();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()){
				String name =rs.getString(1)+"【"+rs.getString(2)+"】";
				if(tpiMap.containsKey(name)){
					if(userReqCount.get(name) == 0 || rs.getDouble("hourCount") == 0){
						tpiMap.get(name).setAnalysisReqPro(0D);
					}else {
						// For example, 5 requirements over 2.0 hours gives 2.5.
						tpiMap.get(name).setAnalysisReqPro(new BigDecimal(userReqCount.get(name)/rs.getDouble("hourCount")).setScale(3,BigDecimal.ROUND_HALF_UP).doubleValue());
					}
				}
			}

			// tpiList is filled only here, so an exception in any query yields no partial rows;
			// the exception is passed on to the caller.
			for(Map.Entry<String,TpiTotalDto> entry : tpiMap.entrySet()){
				// The LinkedHashMap keeps insertion order, so rows come out in the order
				// getAllUser returned the members.
				tpiList.add(entry.getValue());
			}

		} catch (Exception e) {

			log.error(e.getMessage());
			e.printStackTrace();
			// After logging, the failure is rethrown as an unchecked exception, and the finally
			// block still releases the session.
			throw new RuntimeException(e);
		}finally {

			closeSession(rs,pst,conn,session);

		}

		return tpiList;

	}

	/**
	 * 获取脚本化工作量
	 *
	 * @param userId 用户id
	 * @param projectId 项目id
	 * @param task_code  工作量类型
	 * @return
	 */
	@Override
	public int getProData(int userId, int projectId, int task_code) {


		Session session = null;
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		int scriptPro = 0;
		 // The query filters only on task_status and taskcode_id and groups by user, so each user
		 // has at most one row for the given code.
		 String sql_script = "SELECT user_id,username,realname,sum(expend_hours) hours,taskcode_id,SUM(task_count) sumCount from tc_taskreport_save tts " +
					"inner join user_table ut on  ut.id=tts.user_id " +
					"where task_status='2' AND taskcode_id=? group by user_id,taskcode_id";
		try {
			session = openSession();
			conn = session.connection();
			pst = conn.prepareStatement(sql_script);
			pst.setInt(1, task_code);
			rs = pst.executeQuery();
			while (rs.next()) {
				int userid = rs.getInt("user_id");
				// The loop scans all users' rows and keeps sumCount only for the matching userId.
				// The result stays 0 when that user has no row or the query fails.
				if (userId == userid) {
					scriptPro = rs.getInt("sumCount");
				}

			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {

			closeSession(rs,pst,conn,session);

		}

		return scriptPro;
	}

	/**
	 * 获取各项的工作时间
	 * @param userId
	 * @param taskCodeId
	 * @param projectId
	 * @return
	 */
	@Override
	public int getWorkTime(int userId, int taskCodeId, int projectId) {
		// The session is opened outside the try, so a failure here reaches the caller instead of
		// being logged.
		Session session = openSession();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		int expendHours= 0;
		// The filter is only on user and task code, so hours are summed across every report row
		// for that pair.
		String sql = "select sum(expend_hours) from tc_taskreport_save " +
						"where user_id="+userId+" " +
						"and taskcode_id="+taskCodeId;

		try {
			conn = session.connection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			if(rs.next()){
				// The cast truncates, so 7.8 hours gives 7. A SUM over no rows is SQL NULL, which
				// getFloat reads as 0.
				expendHours = (int)rs.getFloat(1);
			}

		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {

				closeSession(rs, pst, conn, session);

		}

		return expendHours;

	}

	/**
	 * 获取各项的工作时间和工作量
	 * @return
	 */
	private boolean getWorkTimeAndTaskCount(Connection conn,int projectId,Map<String,TpiTotalDto> tpiMap) {
		PreparedStatement pst = null;
		ResultSet rs = null;

		// The counts are grouped per user and task code across all reports. They are keyed by bare
		// login_id, so tpiMap must use that key to match.
		String sql = "select u.login_id,s.taskcode_id,sum(s.expend_hours),sum(s.task_count) from tc_taskreport_save s" +
				" inner join sys_user u on s.user_id = u.id  " +
				"group by s.user_id,s.taskcode_id";


		try {
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while(rs.next()){

				String username = rs.getString(1);
				int taskCodeId = rs.getInt(2);
				int workTime = rs.getInt(3);
				int taskCount = rs.getInt(4);
				if(tpiMap.containsKey(username)){
					TpiTotalDto tpiDto = tpiMap.get(username);
				 // Codes 4 and 5 both write the case-production fields. When a user has rows for
				 // both, the row read later overwrites the other.
				 if(taskCodeId == 7){		//脚本化工作量
					 tpiDto.setScrptiProHours(workTime);		//设置脚本化累计工时
					 tpiDto.setScriptPro(taskCount);
				 }
				 if(taskCodeId == 5){		//用例生产工作量
					 tpiDto.setCaseAutoHours(workTime);	//设置用例生产累计工时
					tpiDto.setCaseAutoPro(taskCount);	//用例生产工作量
				 }
					if(taskCodeId == 4){		//用例生产工作量
						tpiDto.setCaseAutoHours(workTime);	//设置用例生产累计工时
						tpiDto.setCaseAutoPro(taskCount);	//用例生产工作量
					}
					if(taskCodeId == 9){
						tpiDto.setCaseAutoRunHours(workTime);
						tpiDto.setCaseAutoRunPro(taskCount);
					}
					if(taskCodeId == 8){
						tpiDto.setCaseOperRunHours(workTime);
						tpiDto.setCaseOperRunPro(taskCount);
					}
					if(taskCodeId == 2){
						tpiDto.setAnalysisReqHours(workTime);
						tpiDto.setAnalysisReqPro(taskCount);
					}
				}

			}

			// true means every row was applied. false means an exception was logged partway, and
			// tpiMap may be only partly updated.
			return true;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {

			// Passes null for the connection and session, which belong to the caller that supplied
			// conn.
			closeSession(rs, pst, null, null);
		}

		return false;

	}

	/**
	 * 获取项目所有成员
	 *
	 * @return
	 */
	@Override
	public List<UserTable> getAllUser(int projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		List<UserTable> userList = new ArrayList<>();

		// Grouping by sur.user_id gives one row per user even when the user holds several roles in
		// the project.
		String sql =  "select sur.user_id,su.login_id,su.user_name from " +
				"sys_user_role sur " +
				"left join sys_user su on sur.user_id=su.id " +
				" where sur.project_id= " + projectId +
				" group by sur.user_id";

		try {
			session = openSession();
			conn = session.connection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()){

				UserTable user = new UserTable();
				user.setId(rs.getInt("user_id"));
				user.setUsername(rs.getString("login_id"));
				user.setRealname(rs.getString("user_name"));
				userList.add(user);
			}

		} catch (Exception e) {

			// On failure the members read so far are returned, or an empty list if none were read.
			log.error(e.getMessage());
			e.printStackTrace();

		} finally {
			closeSession(rs,pst,conn,session);
		}

		return userList;
	}
}
