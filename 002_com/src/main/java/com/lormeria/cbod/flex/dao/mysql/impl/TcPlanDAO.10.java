package com.lormeria.cbod.flex.dao.mysql.impl;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Each public method opens its own Hibernate session, takes its JDBC connection and releases both
 * through closeSession in its finally block.
 */
public class TcPlanDAO extends DbConnection implements ITcPlanDAO {
	
	static Log log = LogFactory.getLog(TcPlanDAO.class);

	/**
	 * 删除测试周期中的用例
	 * @param cycleId 周期id
	 * @param projectId 项目id
	 * @param list 用例id列表
	 * @param path 用例附件根目录
	 */
	public void deleteCycleCase(Integer cycleId,Integer projectId,List<Integer> list,String path) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			StringBuffer sb=new StringBuffer();//周期表中的caseId
			StringBuffer sb1=new StringBuffer();//来自scenemanualcase中pk_id手工用例表主键ID
			StringBuffer sb2=new StringBuffer();//来自scenecasefile中的Module_id
			// The same ids become three OR chains, one per column naming. For ids 3 and 7, sb
			// becomes " caseId = 3 or  caseId = 7". The ids are Integer, so only numeric literals
			// reach the SQL.
			for(Integer id:list)
			{
				if(sb.length()>0)
				{
					sb.append(" or ");
					sb1.append(" or ");
					sb2.append(" or ");
				}
				sb.append(" caseId = ").append(id);
				sb1.append(" pk_id= ").append(id);
				sb2.append(" scenecasefile.Module_id= ").append(id);
			}
			session = openSession();
			conn = session.connection();
			// Autocommit is off so all deletes commit together at the end or are rolled back in
			// the catch block.
			conn.setAutoCommit(false);

			// This delete filters through cycle_case, so it has to run before the cycle_case rows
			// are removed at the end of the method.
			StringBuffer sql = new StringBuffer(
					"DELETE smc FROM ( scenemanualcase smc LEFT JOIN allcase ac ON ( smc.project_id=ac.PROJECT_ID AND smc.table_name=ac.table_name ) left join cycle_case cc on smc.seq_case_id = cc.id ) WHERE smc.project_id=? and cc.cycleId = ? and (")
					.append(sb1.toString()).append(")"); 
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			pstmt.executeUpdate();
			sql.delete(0, sql.length());
			sql.append("DELETE FROM sceneallcase WHERE PROJECT_ID=? AND cycleId=? and (").append(sb1.toString()).append(")");
			pstmt=conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			pstmt.executeUpdate();
			
			//删除未被文件管理引用的用例附件目录
			sql.delete(0,sql.length());
			// The attachment rows are read before they are deleted below. A null fm.id means
			// file_manage does not reference the row, and only those directories are removed from
			// disk.
			sql.append("SELECT scenecasefile.sc_id,scenecasefile.id,scenecasefile.Save_path,fm.id FROM scenecasefile LEFT JOIN file_manage fm ON scenecasefile.id=fm.id AND scenecasefile.ProjectId=fm.ProjectId AND scenecasefile.Module_Id=fm.Module_Id WHERE scenecasefile.ProjectId=? AND scenecasefile.cycleId=? AND (")
					.append(sb2.toString()).append(")");
			pstmt=conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			rset=pstmt.executeQuery();
			
			File tmpfile=null;
			while(rset.next())
			{
				if(rset.getString("fm.id")==null)
				{
					// No separator is added between path and projectId, so path must end with one.
					// For example, "/att/" with project 5 and Save_path "x" gives "/att/5/x".
					String filePath =path.concat(projectId.toString()).concat("/").
							concat(rset.getString("scenecasefile.Save_path")) ;
					 tmpfile=new File(filePath);
					if(tmpfile.exists())
					{
						// Only the direct children are deleted. File.delete removes a directory
						// only when it is empty, so a directory that holds subdirectories stays on
						// disk.
						File[] childrenFile=tmpfile.listFiles();
						if(childrenFile!=null&&childrenFile.length>0)
						{
							for(int i=0;i<childrenFile.length;i++)
							{
								childrenFile[i].delete();
							}
						}
						tmpfile.delete();
					}	
				}  
			}			
			sql.delete(0,sql.length());
			// Only rows with Module_type 4 are removed here. The select above does not filter on
			// type.
			sql.append("DELETE FROM scenecasefile WHERE ProjectId=? AND cycleId=? AND Module_type=4 AND (")
			.append(sb2.toString()).append(")");
			pstmt=conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			pstmt.executeUpdate();
			
			// History is found through cycle_case ids, so this must run before the cycle_case
			// delete. projectId and cycleId are Integer and are concatenated as numbers.
			String deleteCaseHistory = new StringBuilder(
					"DELETE FROM cycle_case_history WHERE pk_id in( SELECT a.id FROM (SELECT id from cycle_case where projectId =").append(projectId)
					.append(" and cycleId = ").append(cycleId).append(" AND (").append(sb.toString()).append("))a )").toString();
			pstmt = conn.prepareStatement(deleteCaseHistory);
			pstmt.executeUpdate();
			
			//项目中的步骤实际结果处理
			sql.delete(0, sql.length());
			sql.append(new StringBuilder("update step_factresult set factresult ='' where cycleId =")
					.append(cycleId).append(" and(").append(sb).append(")").toString());
			pstmt = conn.prepareStatement(deleteCaseHistory);
			pstmt.executeUpdate();		
			
			
			sql.delete(0, sql.length());
			sql.append("DELETE from cycle_case where projectId = ? and cycleId = ? and (").append(sb).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			pstmt.executeUpdate();			
			conn.commit();
		} catch (Exception e) {
			// The exception is logged and rolled back but not rethrown, so the caller returns
			// normally.
			log.error(e.getMessage());
			conn.rollback();
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * 分配用例
	 * @param cycleId 周期id
	 * @param projectId 项目id
	 * @param userName 执行人
	 * @param list 用例id列表
	 * @param actionTime 预计执行日期
	 */
	public void assignTarget(Integer cycleId,Integer projectId,String userName,List<Integer> list,String actionTime) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			StringBuffer sb = new StringBuffer();//周期表
			StringBuffer sb1 = new StringBuffer();//手工
			for(Integer id : list)
			{
				if(sb.length()>0)
				{
					//在sql后面拼 or 
					sb.append(" or ");
					sb1.append(" or ");
				}
				//拼语句
				sb.append(" caseId = ").append(id);
				sb1.append(" pk_id = ").append(id);
			}
			// actionTime is expected as yyyy-MM-dd, and the time is forced to midnight. A null
			// actionTime becomes "null 00:00:00", which fails to parse, so the current time is
			// used instead.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Reassigning resets the case to unexecuted: runtime is cleared and runState is set to
			// 0.
			StringBuffer sql = new StringBuffer("update cycle_case set userName = ?,expectRunTime=?,runtime=null,runState=0 " +
					"where projectId = ? and cycleId = ? and (").append(sb).append(")");
			session=openSession();
			conn=session.connection();
			pstmt=conn.prepareStatement(sql.toString());
			pstmt.setString(1,userName);
			//预计执行日期，解析失败时取当前时间
			Date d = new Date();
			try {
				d = sdf.parse(new StringBuilder(String.valueOf(actionTime)).append(" 00:00:00").toString());
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			pstmt.setString(2, sdf.format(d));
			pstmt.setInt(3, projectId);
			pstmt.setInt(4, cycleId);
			pstmt.executeUpdate();
			
			conn.commit();
		}finally{
			closeSession(rset, pstmt, conn,session);
		}
	}
	
	/**
	 * 查询计划审核明细
	 * @param planId
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public JSONArray loadPlanReviewDetail(int planId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray jsonArr = new JSONArray();
		JSONObject json = new JSONObject();
		String sql = "SELECT `status`,reviewer,review_datetime FROM tc_scene_review WHERE `status`!=0 AND fk_scene_id = ? AND PROJECT_ID = ?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, planId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				json = new JSONObject();
				// The query excludes status 0. Statuses other than 1 and 2 leave desState unset.
				if (rs.getInt("status")==1) {
					json.put("desState", "已审核");
				} else if(rs.getInt("status")==2){
					json.put("desState", "已拒绝");
				}
				// This runs one lookup per review row on the caller's open connection.
				json.put("reviewer", getUserNameByid(rs.getInt("reviewer"), conn));
				json.put("reviewTime",rs.getString(3));
				jsonArr.add(json);
			}
			return jsonArr;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * 根据用户id查询用户登录名，格式为 登录名[用户名]
	 * @param userId 用户id
	 * @param conn 数据库连接
	 * @return 查不到时返回null
	 */
	private String getUserNameByid(int userId,Connection conn){
		// Only rs and ps are closed here. Null is passed for the connection and session so the
		// caller's connection stays usable.
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT login_id,user_name FROM sys_user WHERE id = ?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, userId);
			rs = ps.executeQuery();
			if (rs.next()) {
				return new StringBuilder(String.valueOf(rs.getString(1))).append("[")
						.append(rs.getString(2)).append("]").toString();
			}
			return null;
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, null, null);
		}
		return null;
	}

	/**
	 * 根据周期id查询计划是否已开始执行
	 * @param cycleId 周期id
	 * @param projectId 项目id
	 * @return 计划已有实际开始日期时为true
	 */
	public boolean queryPlanByCycleId(Integer cycleId,Integer projectId)
	{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		boolean flag = false;
		String sql = "select a.fact_startDate from testplan a inner join plan_cycle b on a.pk_id = b.plan_id where b.pk_id = ? and a.project_id = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,cycleId);
			pstmt.setInt(2,projectId);
			rset = pstmt.executeQuery();
			// The result is true if any matching plan already has a fact_startDate.
			while(rset.next())
			{
				if(rset.getTimestamp(1) != null)
				{
					flag = true;
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
		return flag;
	}
	
	/**
	 * 设置计划状态为(执行中)，未开始的计划同时记录实际开始日期
	 * @param cycleId 周期id
	 * @param projectId 项目id
	 * @param flag 计划是否已开始
	 */
	public void updatePlanStateByCycleId(Integer cycleId, Integer projectId, boolean flag) {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = "update testplan a set a.default4 = 1 where a.pk_id in " +
				"(select b.plan_id from plan_cycle b where b.pk_id = ?)";
		try {
			// The state change and the start date commit together.
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,cycleId);
			pstmt.executeUpdate();
			// fact_startDate is written only when the plan has not started yet, so the first start
			// date is kept.
			if(!flag)
			{
				sql = "update testplan a set a.fact_startDate = ? where a.pk_id in " +
						"(select b.plan_id from plan_cycle b where b.pk_id = ?)";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, StringUtil.getNowShort());
				pstmt.setInt(2,cycleId);
				pstmt.executeUpdate();				
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * 查询测试计划分配用例数
	 * @param planId 测试计划id
	 * @return 用例数
	 */
	public int queryCaseByPlanId(int planId)
	{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		String sql = "select count(*) from cycle_case where cycleId in (select a.pk_id from plan_cycle a inner join testplan b on a.Plan_Id=b.pk_id where b.pk_id = ? )";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,planId);
			rset = pstmt.executeQuery();
			// count(*) always returns one row, so count stays 0 only when the query fails.
			while(rset.next())
			{
				count = rset.getInt(1);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
		return count;
	}
	
	/**
	 * 获取测试计划下的实际执行用例记录
	 * @param planId 测试计划id
	 * @return
	 */
	public Map<String,Integer> getRunCase(int planId)
	{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Map<String,Integer> runcase = new HashMap<String, Integer>();
		// runState != 0 counts only executed cases, since assignTarget resets it to 0.
		// LEFT(runTime,10) groups by the date part, for example "YYYY-MM-DD HH:MM:SS" groups as
		// "YYYY-MM-DD". Rows with a null runTime share one group under a null key.
		String sql = "select count(id) as count,LEFT(runTime,10) as runTime from cycle_case where runState != 0 and cycleid in" +
				" (select a.pk_id from plan_cycle a inner join testplan b on a.Plan_Id=b.pk_id where b.pk_id = ? ) GROUP BY LEFT(runTime,10)";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,planId);
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				runcase.put(rset.getString(2),rset.getInt(1));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
		return runcase;
	}
	
	/**
	 * 获取测试计划下的周期的序列图（周期task）
	 * @param param
	 * @return
	 */
	public List<TaskDto> getCycleGantt(JSONObject param) {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String cycle_startDate = "";
		String cycle_endDate = "";
		String sql = "";
		TaskDto plan = new TaskDto();
		List<TaskDto> list = new ArrayList<TaskDto>();
		String planId = param.getString("planId");
		param.getString("startTime");
		param.getString("endTime");
		
		sql = "select MIN(StartDate),MAX(EndDate) from plan_cycle where Plan_Id = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			// planId is bound as a string, as it was read from the JSON parameter.
			pstmt.setString(1,planId);
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				cycle_startDate = rset.getString(1);
				cycle_endDate = rset.getString(2);
			}
			
			sql = "select * from plan_cycle where plan_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1,planId);
			rset = pstmt.executeQuery();
			// Each plan_cycle row becomes one TaskDto in the returned list.
			while(rset.next())
			{
				TaskDto cycle = new TaskDto();
				cycle.setuID(rset.getString("pk_id"));
				cycle.setName(rset.getString("name"));
				cycle.setExpectStart(rset.getDate("startDate"));
				cycle.setExpectFinish(rset.getDate("endDate"));
				list.add(cycle);
			}			
			plan.setChildren(list);	
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}
	
	/**
	 * 查询实际开始时间，实际完成时间
	 * @param planId 测试计划id
	 * @return
	 */
	public TestPlanCycle queryCycleCaseByPlanId(int planId)
	{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = "select min(addTime) as startTime ,max(addTime) as endTime from cycle_case where cycleId in " +
				"(select pk_id from plan_cycle where Plan_Id = ?)";
		TestPlanCycle cycle = null;
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,planId);
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				// MIN and MAX over no rows still return one row of nulls, so cycle stays null when
				// the plan has no cases. Otherwise only the first ten characters, the date part,
				// are kept.
				if(rset.getString(1) != null && rset.getString(2) != null)
				{
					cycle = new TestPlanCycle();
					cycle.setStartDateValue(rset.getString(1).substring(0,10));
					cycle.setEndDateValue(rset.getString(2).substring(0,10));
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
		return cycle;
	}
	
	/**
	 * 获取柱状图的数据
	 * @param planId 测试计划id
	 * @param projectId 项目id
	 * @return 柱状图的数据
	 */
	public JSONArray getChartData(int planId,Integer projectId)
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONArray list = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			String tmps = "";
			Map<String, Integer> map1 = new HashMap<String, Integer>();
			
				StringBuffer sql = new StringBuffer(
						"select run_date,count(ch.pk_id) num from cycle_case_history as ch INNER JOIN cycle_case as cc on ch.fk_id = cc.id")
						.append(" INNER JOIN plan_cycle as pc on cc.cycleId = pc.pk_id INNER JOIN testplan as tp on pc.Plan_Id = tp.pk_id")
						.append(" where tp.pk_id = ? and tp.project_Id = ? and cc.projectId = ? GROUP BY ch.run_date");
				
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, planId);
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, projectId);
				rset = pstmt.executeQuery();
				while (rset.next()) {
					tmps = rset.getString("run_date");
					// The SQL groups by the full run_date, so several values on the same day are
					// merged here by summing. For example, counts 2 and 3 at two times on one day
					// give 5. Output order follows the HashMap, not the date.
					tmps = tmps.substring(0,10);
					if (map1.containsKey(tmps)) {
						map1.put(tmps, map1.get(tmps) + rset.getInt("num"));
					} else {
						map1.put(tmps, rset.getInt("num"));
					}
				}
			JSONObject item = null;
			for (String key : map1.keySet()) {
				item = new JSONObject();
				item.put("date", key);
				item.put("runCount", map1.get(key));
				list.add(item);
			}
			map1.clear();
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}
	/**
	 * 判断属性是否必输
	 * @param jsonArr 属性列表
	 * @return true:存在未填写的必输属性 false:必输属性均已填写
	 */
	
	public boolean attributeIsRequired(JSONArray jsonArr) throws SQLException{
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONArray jsonArr2 = new JSONArray();
		String sql = "select id,required from attribute where ";
		String str ="";
		int i = 0,j = 0;
		// This adds one placeholder per submitted attribute. For three elements it builds " id = ?
		// or id = ? or id = ?".
		for(i = 0;i<jsonArr.size();i++)
		{
			if(str.length()>0)
			{
				str += " or id = ?";
			}
			else
			{
				str = " id = ?";
			}
		}
		sql += str;
		try{
			pstmt = conn.prepareStatement(sql);
			for(i = 0;i<jsonArr.size();i++)
			{
				// Parameters are bound in the same order as the placeholders, from each element's
				// "id".
				pstmt.setString(i + 1, jsonArr.getJSONObject(i).getString("id"));
			}
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				JSONObject json = new JSONObject();
				json.put("id",rset.getString("id"));
				json.put("required", rset.getString("required"));
				jsonArr2.add(json);
			}
			// The method returns true on the first attribute with required 1 whose submitted value
			// is empty. Submitted ids not found in the attribute table are ignored.
			for(j=0;j<jsonArr2.size();j++)
			{
				int required = jsonArr2.getJSONObject(j).getInt("required");
				String id = jsonArr2.getJSONObject(j).getString("id");
				for(Object object : jsonArr)
				{
					JSONObject o = (JSONObject)object;
					if(o.getString("id").equals(id) && required == 1)
					{
						String value = o.getString("value");
						if(value.equals("") || value == null)
						{
							return true;
						}
					}
				}
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			closeSession(rset, pstmt, conn, session);
		}
		return false;
	
	}
	
	/**
	 * 计划加载
	 * @return 始终为null
	 */
	@SuppressWarnings("unchecked")
	public JSONObject loadDataNew(Integer planId, Integer projectId, Integer tag)throws SQLException {
		return null;
	
	}
	

	  /**
	   * 根据用户id查询用户在项目中的角色ID列表
	   * @param projectId 项目id
	   * @param userId 用户id
	   * @return 角色ID列表
	   */
    public List<Integer> getRoleIdListByUserId(int projectId,int userId) throws SQLException{    	
    	List<Integer> roleIdList = new ArrayList<Integer>();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT role_id FROM sys_user_role WHERE project_id =? AND user_id=?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, userId);
			rs = ps.executeQuery();
			// Every matching row is added, so duplicate role rows appear more than once.
			while (rs.next()) {
				roleIdList.add(rs.getInt("role_id"));
			}
			return roleIdList;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}       

}
