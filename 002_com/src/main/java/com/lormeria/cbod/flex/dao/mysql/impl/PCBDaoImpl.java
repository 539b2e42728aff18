/*
 * Reads project quality metrics from the database and maps them into DTO lists for reporting.
 * Every public method follows the same pattern. It reads the project id from the JSON parameter
 * and opens a session through the inherited openSession. It then runs one or more SQL queries on
 * that session's connection and fills a fresh list, and finally hands the last result set and
 * statement to closeSession. A failed query is logged, and whatever the list holds at that point
 * is returned. The weekly residence report is the most involved: it builds a list of day
 * boundaries, then makes four passes over it that fill one shared list of weekly DTOs.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.BugDistribution;
import com.lormeria.cbod.bean.BugLeaveOverDto;
import com.lormeria.cbod.bean.BugResidenceTimeDto;
import com.lormeria.cbod.bean.PCBBaseDto;
import com.lormeria.cbod.flex.dao.inter.PCBDao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Implements PCBDao on top of the session helpers inherited from DbConnection; it keeps no
 * per-call state in fields, only the static logger.
 */
public class PCBDaoImpl extends DbConnection implements PCBDao {
	
	private static Log log = LogFactory.getLog(PCBDaoImpl.class);

	@Override
	public List<BugLeaveOverDto> getBugLeaveOver(JSONObject param) {
		Session session = null;
		Connection conn =null;
		PreparedStatement pre = null;
		ResultSet rs=null;
		int projectId=param.getInt("projectId");
		List<BugLeaveOverDto> list=new ArrayList<BugLeaveOverDto>();
		// A project id of zero or less skips the database entirely and yields an empty list.
		if(projectId>0){
			String sql = "select id,turnName,leaveOverPro,thisTurnCount,allTurnCount "
							+ " from " + DefaultSchema.getDatabase(projectId) + ".tc_pcb_bugleaveoverpro  ";
			try {
				session = openSession();
				conn = session.connection();
				// Only SQLException is caught here; the outer finally still closes resources if
				// anything else is thrown.
				try {
					pre = conn.prepareStatement(sql);
					rs = pre.executeQuery();
					while (rs.next()) {
						BugLeaveOverDto bugLOD = new BugLeaveOverDto();
						bugLOD.setId(rs.getInt(1));
						bugLOD.setTurnName(rs.getString(2));
						bugLOD.setLeaveOverPro(rs.getFloat(3));
						bugLOD.setThisTurnCount(rs.getInt(4));
						bugLOD.setAllTurnCount(rs.getInt(5));
						list.add(bugLOD);
					}

				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}
			} finally {
				closeSession(rs, pre, conn, session);
			}
		}
		return list;
	}
	
	@Override
	public List<BugDistribution> getBugDistribution(JSONObject param) {
		Session session = null;
		Connection conn =null;
		PreparedStatement pre = null;
		ResultSet rs=null;
		int projectId=param.getInt("projectId");
		List<BugDistribution> list=new ArrayList<BugDistribution>();
		if(projectId>0){
			String sql = new StringBuilder("select count(id) bugcount,category  from bug_table where PROJECT_ID = ")
				 				.append(projectId)  //项目id
				 				.append(" group by category ORDER BY bugcount ASC ").toString();
			try {
				session = openSession();
				conn = session.connection();
				try {
					pre = conn.prepareStatement(sql);
					rs = pre.executeQuery();
					while (rs.next()) {
						BugDistribution bugDis = new BugDistribution();
						bugDis.setBugCount(rs.getInt(1));
						
						bugDis.setCategoryName(rs.getString(2));
						list.add(bugDis);
					}

				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}
			} finally {
				closeSession(rs, pre, conn, session);
			}
		}
		return list;
	}
	@Override
	public List<BugResidenceTimeDto> getBugResidenceTime(JSONObject param) {
		
		Session session = null;
		Connection conn =null;
		PreparedStatement pre = null;
		ResultSet rs=null;
		// Both bounds default to the current time, so a project with no dated rows keeps these
		// values.
		Date start = new Date();
		Date end = new Date();
		int projectId=param.getInt("projectId");
		List<BugResidenceTimeDto> list=new ArrayList<BugResidenceTimeDto>();
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
    	SimpleDateFormat sdfALL= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if(projectId>0){
			String sql_dateIn_bugtable = "select min(date_submitted),max(date_submitted)  from bug_table where PROJECT_ID = ?";
			String sql_dateIn_bug_history_table = "select min(date_modified),max(date_modified)  from bug_history_remark where project_id = ?";
			
			try {
				session = openSession();
				conn = session.connection();
				try {
					pre = conn.prepareStatement(sql_dateIn_bugtable);
					pre.setInt(1, projectId);
					rs = pre.executeQuery();
					// Min and max aggregates return a single row, holding nulls when no rows
					// match, which is why each column is checked before use.
					while (rs.next()) {
						if(rs.getDate(1)!=null)
							start = rs.getDate(1);
						if(rs.getTimestamp(2)!=null)
							end = rs.getTimestamp(2);
					}
					pre = conn.prepareStatement(sql_dateIn_bug_history_table);
					pre.setInt(1, projectId);
					rs = pre.executeQuery();
					// The history table can only widen the range: start moves earlier and end
					// moves later, never the reverse.
					while (rs.next()) {
						if(rs.getDate(1)!=null&&start.getTime()>rs.getDate(1).getTime())
							start = rs.getDate(1);
						if(rs.getTimestamp(2)!=null&&end.getTime()<rs.getTimestamp(2).getTime())
							end = rs.getTimestamp(2);
					}
			        Calendar calendar = Calendar.getInstance();      
			        calendar.setTime(start);      
			        List<Map<String,Date>> weekdateList = new ArrayList<Map<String,Date>>();
			        // Formatting to yyyy-MM-dd and parsing back with 00:00:00 drops the time of
			        // day. Each entry is therefore midnight of one day, from the first day up to
			        // the last midnight before end, then the midnight that closes that last day.
			        List<Date> allDateList = new ArrayList<Date>();								//每天零点
			        try {
						while (calendar.getTime().before(end)) {      
							
							allDateList.add(sdfALL.parse(sdf.format(calendar.getTime()) + " 00:00:00"));
							calendar.add(Calendar.DAY_OF_YEAR, 1);
						}
						// The closing midnight is added only when at least one day was listed. For
						// example, a start on day D and an end at 15:00 on D+9 list D through D+9,
						// then D+10, giving 11 entries. When start is not before end, nothing is
						// listed, every pass below is skipped and the list stays empty.
						if(allDateList.size()>0){
							allDateList.add(sdfALL.parse(sdf.format(calendar.getTime()) + " 00:00:00"));
						}
					} catch (ParseException e) {
						log.error(e.getMessage());
						e.printStackTrace();
					}
					String sql_bugTable_new ="select count(id)*8  from bug_table where  (?<=date_submitted and date_submitted<=?) and status=1 and PROJECT_ID = ?";
					// The project id is bound once as parameter 3; each iteration rebinds only the
					// two time bounds.
					pre = conn.prepareStatement(sql_bugTable_new);
					pre.setInt(3, projectId);
					int count = 0;   //每周新增缺陷数
					BugResidenceTimeDto bugRTD = null;
					// Day i is queried as the interval from its midnight to the next one. Both
					// bounds are inclusive, so a row stamped exactly at midnight counts in both
					// days it borders. The closing midnight, last in the list, is both bounds.
					for(int i =0;i<allDateList.size();i++){
						start = allDateList.get(i);
						if(i+1<allDateList.size()){
							end = allDateList.get(i+1);
						}else{
							end = allDateList.get(allDateList.size()-1);
						}
						// Every seventh entry opens a new week DTO whose date is the week's first
						// day at day precision; the running count restarts with it.
						if(i%7==0){
							count=0;
							bugRTD = new BugResidenceTimeDto();
							bugRTD.setDateIn(sdf.format(start));   //日期精确到天
						}
						pre.setTimestamp(1, new Timestamp(start.getTime()));
						pre.setTimestamp(2, new Timestamp(end.getTime()));
						rs = pre.executeQuery();
						while (rs.next()) {
							count+=rs.getInt(1);
						}
						// A week is closed on its seventh entry or on the final list entry, so a
						// short last week is still added. With 11 entries, week one covers entries
						// 0 to 6 and week two covers entries 7 to 10, dated D+7.
						if(i%7==6||allDateList.size()-i==1){
							bugRTD.setNewOrRenewCount(count);
							list.add(bugRTD);
							
						}
						
					}
					// This pass and the next two depend on the first pass having created the DTOs.
					// They walk the same day list with the same week rules, so index advances in
					// step with the order in which DTOs were added.
					String sql_history_open="select count(id)*8   from bug_history_remark where  (?<=date_modified and date_modified<=?) and newStatus='bug_table_status7' and project_id = ?";
					pre = conn.prepareStatement(sql_history_open);
					pre.setInt(3, projectId);
					int index =0;
					count = 0;   //每周重开缺陷数
					for(int i =0;i<allDateList.size();i++){
						start = allDateList.get(i);
						if(i+1<allDateList.size()){
							end = allDateList.get(i+1);
						}else{
							end = allDateList.get(allDateList.size()-1);
						}
						if(i%7==0){
							count=0;
						}
						pre.setTimestamp(1, new Timestamp(start.getTime()));
						pre.setTimestamp(2, new Timestamp(end.getTime()));
						rs = pre.executeQuery();
						while (rs.next()) {
							count+=rs.getInt(1);
						}
						if(i%7==6||allDateList.size()-i==1){
							// Sets the reopen count on the week at the current index, then moves
							// index on to the next week.
							list.get(index).setOpenOrRepoenCount(count);
							index++;
						}
					}
					
					// Same walk as the reopen pass, filtering history rows on a different
					// newStatus value and storing the result as the fixing count.
					String sql_history_fixing="select count(id)*8   from bug_history_remark where  (?<=date_modified and date_modified<=?) and newStatus='bug_table_status4' and project_id = ?";
					pre = conn.prepareStatement(sql_history_fixing);
					pre.setInt(3, projectId);
					index =0;
					count = 0;
					for(int i =0;i<allDateList.size();i++){
						start = allDateList.get(i);
						if(i+1<allDateList.size()){
							end = allDateList.get(i+1);
						}else{
							end = allDateList.get(allDateList.size()-1);
						}
						if(i%7==0){
							count=0;
						}
						pre.setTimestamp(1, new Timestamp(start.getTime()));
						pre.setTimestamp(2, new Timestamp(end.getTime()));
						rs = pre.executeQuery();
						while (rs.next()) {
							count+=rs.getInt(1);
						}
						if(i%7==6||allDateList.size()-i==1){
							list.get(index).setFixingCount(count);
							index++;
						}
					}
					
					// Same walk again for a third newStatus value, storing the result as the fixed
					// count.
					String sql_history_fixed="select count(id)*8   from bug_history_remark where  (?<=date_modified and date_modified<=?) and newStatus='bug_table_status8' and project_id = ?";
					pre = conn.prepareStatement(sql_history_fixed);
					pre.setInt(3, projectId);
					index =0;
					count = 0;
					for(int i =0;i<allDateList.size();i++){
						start = allDateList.get(i);
						if(i+1<allDateList.size()){
							end = allDateList.get(i+1);
						}else{
							end = allDateList.get(allDateList.size()-1);
						}
						if(i%7==0){
							count=0;
						}
						pre.setTimestamp(1, new Timestamp(start.getTime()));
						pre.setTimestamp(2, new Timestamp(end.getTime()));
						rs = pre.executeQuery();
						while (rs.next()) {
							count+=rs.getInt(1);
						}
						if(i%7==6||allDateList.size()-i==1){
							list.get(index).setFixedCount(count);
							index++;
						}
					}

				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}
			} finally {
				closeSession(rs, pre, conn, session);
			}
		}
		return list;
	}

	@Override
	public List<BugResidenceTimeDto> getBugListTime(JSONObject param) {

		Session session = null;
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs=null;
		List<BugResidenceTimeDto> bugResidenceTimeList=new ArrayList<BugResidenceTimeDto>();
		int projectId = param.getInt("projectId");

		try {
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder("select bt.id,bt.status,tp.tx_desc,bt.date_submitted,bt.last_updated ")
												.append("from bug_table bt ")
												.append(" LEFT JOIN tx_pklistmemo tp on tp.tx_value = bt.`status` and tp.plname = 'bug_table_status' ")
												.append(" where (tp.tx_desc ='新建' or tp.tx_desc='确认' or tp.tx_desc='分配' or tp.tx_desc='正在修改') and bt.PROJECT_ID = ")
												.append(projectId)
												.append(" ORDER BY bt.id").toString();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()){
				BugResidenceTimeDto bug = new BugResidenceTimeDto();
				
				bug.setDateIn(String.valueOf(rs.getInt("id")));
				
				String status = rs.getString("tx_desc");
				String startDay = rs.getString("date_submitted");
				String endDate = rs.getString("last_updated");
				// Subtracts the two parsed values in milliseconds and divides by 86,400,000 ms per
				// day; for example, 54 hours apart gives 2.25.
				double days = (double) (StringUtil.parse(endDate, "yyyy-MM-dd HH:mm:ss").getTime()-StringUtil.parse(startDay, "yyyy-MM-dd HH:mm:ss").getTime())/(24*60*60*1000);
				BigDecimal bigDecimal = new BigDecimal(days);
				// Rounds half up to two decimals, so 1.005 days is stored as 1.01 when the binary
				// value allows it.
				double day = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				// A last update earlier than submission gives a negative duration, and that bug is
				// left out.
				if(day>=0){
					if(status.equals("新建")){
						bug.setNewOrRenewCount(day);
					}else if(status.equals("确认")){
						bug.setOpenOrRepoenCount(day);
					}else if(status.equals("分配")){
						bug.setFixedCount(day);
					}else if(status.equals("正在修改")){
						bug.setFixingCount(day);
					}
					bugResidenceTimeList.add(bug);
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally{
			closeSession(rs, pst, conn, session);
		}
		
		return bugResidenceTimeList;
	}
	
	@Override
	public List<PCBBaseDto> getPCBBase(JSONObject param) {
		Session session = null;
		Connection conn =null;
		PreparedStatement pre = null;
		ResultSet rs=null;
		int projectId=param.getInt("projectId");
		List<PCBBaseDto> list=new ArrayList<PCBBaseDto>();
		if(projectId>0){
			String sql_pcb_standard = "select sta_code,sta_value  from  tc_pcb_standard  ";
			String sql_bugCount = new StringBuilder("select count(id) from bug_table where project_id = ")
				 				.append(projectId).toString();
			int bugCount = 0;
			// Requirement, case and use-point tables are read from the project's schema; bug and
			// cycle tables are read unqualified.
			String sql_reqCount = new StringBuilder("select count(RQID) from " + DefaultSchema.getDatabase(projectId) + ".requirement where project_id = ")
	 							.append(projectId).toString();
			int reqCount = 0;
			String sql_caseCount = new StringBuilder("select count(pk_id) from " + DefaultSchema.getDatabase(projectId) + ".allcase  where level = '1' and project_id = ")
										.append(projectId).toString();
			int caseCount = 0;
			String sql_nocase_bugCount = new StringBuilder("select count(id) from bug_table  ")
										.append(" where (fk_case_id=0 or fk_case_id is null) and  project_id = ").append(projectId).toString();
			int nocase_bugCount = 0;
			String sql_usePointCount = new StringBuilder("select count(id) from " + DefaultSchema.getDatabase(projectId) + ".REQUIREMENT_USEPOINT  where project_id= ")
												.append(projectId).toString();
			int usePointCount = 0;
			// Counts execution history rows whose cycle case belongs to the project.
			String sql_exceCaseCount = new StringBuilder("SELECT COUNT(cch.pk_id) FROM cycle_case_history cch ")
												.append("LEFT JOIN cycle_case cc ON cch.fk_id=cc.id ")
												.append("WHERE cc.projectId = ").append(projectId).toString();
			int exceCaseCount = 0;
			// Groups the project's requirements that join to at least one case and counts those
			// groups, giving the number of requirements with cases.
			String sql_hasCaseReq = new StringBuilder("select count(*) from")
												.append("(select a.pk_id isHim from  " + DefaultSchema.getDatabase(projectId) + ".requirement r INNER JOIN " + DefaultSchema.getDatabase(projectId) + ".allcase a ")
												.append("on r.RQID = a.RQID and r.project_id=a.project_id where r.PROJECT_ID = ")
												.append(projectId).append("  GROUP BY r.RQID)c ")
												.append("where c.isHim is not NULL").toString();
			int hasCaseReqCount = 0;
			Map<String,Float> standardMap = new HashMap<String,Float>();
			try {
				session = openSession();
				conn = session.connection();
				pre = conn.prepareStatement(sql_pcb_standard);
				rs = pre.executeQuery();
				while (rs.next()) {
					// A repeated sta_code keeps the value from the later row.
					standardMap.put(rs.getString(1), rs.getFloat(2));
				}
				pre = conn.prepareStatement(sql_bugCount);
				rs = pre.executeQuery();
				while (rs.next()) {
					bugCount = rs.getInt(1);
				}
				pre = conn.prepareStatement(sql_reqCount);
				rs = pre.executeQuery();
				while (rs.next()) {
					reqCount = rs.getInt(1);
				}
				pre = conn.prepareStatement(sql_caseCount);
				rs = pre.executeQuery();
				while (rs.next()) {
					caseCount = rs.getInt(1);
				}
				pre = conn.prepareStatement(sql_nocase_bugCount);
				rs = pre.executeQuery();
				while (rs.next()) {
					nocase_bugCount = rs.getInt(1);
				}
				pre = conn.prepareStatement(sql_usePointCount);
				rs = pre.executeQuery();
				while (rs.next()) {
					usePointCount = rs.getInt(1);
				}
				pre = conn.prepareStatement(sql_exceCaseCount);
				rs = pre.executeQuery();
				while (rs.next()) {
					exceCaseCount = rs.getInt(1);
				}
				pre = conn.prepareStatement(sql_hasCaseReq);
				rs = pre.executeQuery();
				while (rs.next()) {
					hasCaseReqCount = rs.getInt(1);
				}
				//功能复杂度  使用点/需求数
				PCBBaseDto funComplexity = new PCBBaseDto();
				funComplexity.setIndicatorsName("功能复杂度");
				// Each ratio falls back to 0 when its denominator count is zero.
				if (reqCount == 0) {
					funComplexity.setIndicatorsValue(0f);
				} else {
					funComplexity.setIndicatorsValue((float)usePointCount/(float)reqCount);
				}
				funComplexity.setIndicatorsMean("平均每个需求拥有的功能点数量");
				funComplexity.setIndicatorsStander(standardMap.get("funComplexity"));
				// Here a value at or above the standard is labelled 达标. For example, 30 use points
				// over 12 requirements gives 2.5, which passes a standard of 2.0.
				if (funComplexity.getIndicatorsStander() > funComplexity.getIndicatorsValue()) {
					funComplexity.setIndicatorsAnalysis("不达标");
				} else {
					funComplexity.setIndicatorsAnalysis("达标");
				}
				list.add(funComplexity);
				
				//缺陷密度  缺陷数/需求数  
				PCBBaseDto bugDensity = new PCBBaseDto();
				bugDensity.setIndicatorsName("缺陷密度");
				if (reqCount == 0) {
					bugDensity.setIndicatorsValue(0f);
				} else {
					bugDensity.setIndicatorsValue((float)bugCount/(float)reqCount);
				}
				bugDensity.setIndicatorsMean("平均每个需求产生的缺陷数量");
				bugDensity.setIndicatorsStander(standardMap.get("bugDensity"));
				// Bug density is inverted: it passes when the value does not exceed the standard.
				// For example, 18 bugs over 12 requirements gives 1.5, which passes a standard of
				// 2.0.
				if (bugDensity.getIndicatorsStander() >= bugDensity.getIndicatorsValue()) {
					bugDensity.setIndicatorsAnalysis("达标");
				} else {
					bugDensity.setIndicatorsAnalysis("不达标");
				}
				list.add(bugDensity);

				//用例/功能点比 用例数/功能点数
				PCBBaseDto caPoint = new PCBBaseDto();
				caPoint.setIndicatorsName("用例/功能点比");
				if (usePointCount == 0) {
					caPoint.setIndicatorsValue(0f);
				} else {
					caPoint.setIndicatorsValue((float)caseCount/(float)usePointCount);
				}
				caPoint.setIndicatorsMean("平均每个功能点拥有的用例数");
				caPoint.setIndicatorsStander(standardMap.get("caPoint"));
				if (caPoint.getIndicatorsStander() > caPoint.getIndicatorsValue()) {
					caPoint.setIndicatorsAnalysis("不达标");
				} else {
					caPoint.setIndicatorsAnalysis("达标");
				}
				list.add(caPoint);

				//用例/需求比 用例数/需求数
				PCBBaseDto caReq = new PCBBaseDto();
				caReq.setIndicatorsName("用例/需求比");
				if (reqCount == 0) {
					caReq.setIndicatorsValue(0f);
				} else {
					caReq.setIndicatorsValue((float)caseCount/(float)reqCount);
				}
				caReq.setIndicatorsMean("平均每个需求拥有的用例数");
				caReq.setIndicatorsStander(standardMap.get("caReq"));
				if (caReq.getIndicatorsStander() > caReq.getIndicatorsValue()) {
					caReq.setIndicatorsAnalysis("不达标");
				} else {
					caReq.setIndicatorsAnalysis("达标");
				}
				list.add(caReq);
				//测试用例覆盖率  拥有测试用例的需求数/需求数
				PCBBaseDto hacaReq = new PCBBaseDto();
				hacaReq.setIndicatorsName("测试用例覆盖率");
				if (reqCount == 0) {
					hacaReq.setIndicatorsValue(0f);
				} else {
					hacaReq.setIndicatorsValue((float)hasCaseReqCount/(float)reqCount);
				}
				hacaReq.setIndicatorsMean("拥有测试用例的需求比例");
				hacaReq.setIndicatorsStander(standardMap.get("hacaReq"));
				if (hacaReq.getIndicatorsStander() > hacaReq.getIndicatorsValue()) {
					hacaReq.setIndicatorsAnalysis("不达标");
				} else {
					hacaReq.setIndicatorsAnalysis("达标");
				}
				list.add(hacaReq);
				
				//质量指标比  执行次数/用例数
				PCBBaseDto exceCase = new PCBBaseDto();
				exceCase.setIndicatorsName("质量指标比");
				if (caseCount == 0) {
					exceCase.setIndicatorsValue(0f);
				} else {
					exceCase.setIndicatorsValue((float)exceCaseCount/(float)caseCount);
				}
				exceCase.setIndicatorsMean("测试用例平均执行次数");
				exceCase.setIndicatorsStander(standardMap.get("exceCase"));
				if (exceCase.getIndicatorsStander() > exceCase.getIndicatorsValue()) {
					exceCase.setIndicatorsAnalysis("不达标");
				} else {
					exceCase.setIndicatorsAnalysis("达标");
				}
				list.add(exceCase);

				//无用例缺陷比重  无用例关联的缺陷数/缺陷数
				PCBBaseDto noCaBug = new PCBBaseDto();
				noCaBug.setIndicatorsName("无用例缺陷比重");
				if (bugCount == 0) {
					noCaBug.setIndicatorsValue(0f);
				} else {
					noCaBug.setIndicatorsValue((float)nocase_bugCount/(float)bugCount);
				}
				noCaBug.setIndicatorsMean("无用例缺陷占所有缺陷的比重");
				noCaBug.setIndicatorsStander(standardMap.get("noCaBug"));
				// Like bug density, the share of bugs without a linked case passes when it is at
				// or below its standard.
				if (noCaBug.getIndicatorsStander() >= noCaBug.getIndicatorsValue()) {
					noCaBug.setIndicatorsAnalysis("达标");
				} else {
					noCaBug.setIndicatorsAnalysis("不达标");
				}
				list.add(noCaBug);
				// The normal path returns here. The final return is reached when the project id is
				// not positive, or after an exception, with any indicators added before it.
				return list;
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			} finally {
				closeSession(rs, pre, conn, session);
			}
		}
		return list;
	}

}
