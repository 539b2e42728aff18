package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TcPlanDAO extends DbConnection implements ITcPlanDAO  {
	static Log log = LogFactory.getLog(TcPlanDAO.class);
	
	/**
	 * Builds five module-level bug charts for the chosen cycles; every series is ordered like cat,
	 * which holds each category once in first-seen order.
	 */
	public JSONObject moduleBugSummary(JSONObject obj) throws SQLException {
		JSONObject resultObj = new JSONObject();
		int projectId = obj.getInt("projectId");
		
		JSONArray neededArr = new JSONArray();  //用来存放各个分布图的数据   
		
		JSONArray cat = new JSONArray();          //模块分布图所需的第一个图的X轴
		JSONArray mDArr = new JSONArray();        //每一个模块缺陷的详细信息  bugCount 缺陷个数  fixTime 修复总时长
		JSONArray mSArr = new JSONArray();			//缺陷修复用时图所需
		
		List<String> cycleIds;
		// Type -1 selects cycles by tier. Otherwise type 0 gives all cycles of plan id, and type 1
		// gives the single cycle id.
		if (obj.getInt("type") == -1) {
			cycleIds = queryCycleIdsByTier(obj);
		} else {
			String sql = getQueryCycleIdSql(obj);
			cycleIds = qureyCycleIds(sql);
		}
				
		String[] tstr = {"bug_table_priority", "bug_table_status", "bug_table_severity"};//需要转换的字段名
		Map<String,String> rtn = new HashMap<String,String>();//0属性  1属性值
		rtn = queryTx_pklistmemo(tstr, projectId);//获取所需转换的信息
		
		//查询之后以项目/模块进行group by
		JSONArray arr = qureyBugByVersionNew(cycleIds, projectId, -1, 0, 1);
		//各种严重等级的个数统计
		Map<String, Map<String, Integer>> dataMap = new HashMap<String, Map<String,Integer>>();
		for (int i = 0; i < arr.size(); i++) {
			JSONObject t = arr.getJSONObject(i);
			Map<String, Integer> m = new HashMap<String, Integer>();
			if (cat.indexOf(t.getString("category")) < 0) {
				cat.add(t.getString("category"));
				JSONObject t0 = new JSONObject();
				t0.put("name", t.getString("category"));
				t0.put("bugCount", 0);
				t0.put("fixTime", 0);
				mDArr.add(t0);
				dataMap.put(t.getString("category"), new HashMap<String, Integer>());
			}
			m = dataMap.get(t.getString("category"));
			// Counts are keyed by field name plus raw code, for example "bug_table_priority3"; rtn
			// uses the same key form to give the display name.
			m.put("bug_table_priority" + t.getString("priority"),m.get("bug_table_priority" + t.getString("priority")) == null ? 1 : m.get("bug_table_priority" + t.getString("priority")) + 1);
			m.put("bug_table_status" + t.getString("status"), m.get("bug_table_status" + t.getString("status")) == null ? 1 : m.get("bug_table_status" + t.getString("status")) + 1);
			m.put("bug_table_severity" + t.getString("severity"), m.get("bug_table_severity" + t.getString("severity")) == null ? 1 : m.get("bug_table_severity" + t.getString("severity")) + 1);
			dataMap.put(t.getString("category"), m);
		}
		
		
		JSONArray severityArr = new JSONArray();
		JSONArray priorityArr = new JSONArray();
		JSONArray statusArr = new JSONArray();
		
		JSONObject mCountTarget = new JSONObject();
		mCountTarget.put("name", "缺陷个数");
		mCountTarget.put("data", new JSONArray());
		
		JSONObject discloseCountTarget = new JSONObject();
		discloseCountTarget.put("name", "未关闭缺陷个数");
		discloseCountTarget.put("data", new JSONArray());
		
		JSONObject closeCountTarget = new JSONObject();
		closeCountTarget.put("name", "已关闭缺陷个数(缺陷修复率)");
		closeCountTarget.put("data", new JSONArray());
		
		JSONObject fillTarget = new JSONObject();
		fillTarget.put("name", "缺陷修复率");
		fillTarget.put("data", new JSONArray());
		
		JSONArray temp = new JSONArray();
		for (int i = 0; i < cat.size(); i++) {
			Map<String, Integer> m = dataMap.get(cat.getString(i));
			for (Map.Entry<String,Integer> e : m.entrySet()) {
				if (temp.indexOf(e.getKey()) <= -1) {
					temp.add(e.getKey());
				}
			}
		}
		// Each distinct key seen in any module becomes one series, sorted into an array by its
		// field-name prefix.
		for (Object obj1 : temp) {
			String str = (String) obj1;
			JSONObject target = new JSONObject();
			target.put("name", rtn.get(str));
			target.put("data", new JSONArray());
			if(str.contains("bug_table_priority")){
				priorityArr.add(target);
			}else if(str.contains("bug_table_status")){
				statusArr.add(target);
			}else if(str.contains("bug_table_severity")){
				severityArr.add(target);
			}
		}
		
		int minFixTime = 0 ;
		int maxFixTime = 0 ;
		@SuppressWarnings("unused")
		JSONObject minFixobj = null;
		@SuppressWarnings("unused")
		JSONObject maxFixobj = null;
		for (int i = 0; i < cat.size(); i++) {
			Map<String,Integer> m = dataMap.get(cat.getString(i));
			int count=0, disCloseCount = 0;
			JSONObject target = new JSONObject();
			// Every series gets exactly one value per module, or 0 when the module lacks it, so
			// each data array stays index-aligned with cat.
			for (Object obj2 : severityArr) {
				target = (JSONObject) obj2;
				boolean tag = false;
				for(Map.Entry<String, Integer> e : m.entrySet()){
					if(rtn.get(e.getKey()).equals(target.getString("name"))){
						tag = true;
						target.getJSONArray("data").add(e.getValue());
						break;
					}
				}
				if(!tag){
					target.getJSONArray("data").add(0);
				}
			}
			for (Object obj2 : priorityArr) {
				target = (JSONObject) obj2;
				boolean tag = false;
				for(Map.Entry<String, Integer> e : m.entrySet()){
					if(rtn.get(e.getKey()).equals(target.getString("name"))){
						tag = true;
						target.getJSONArray("data").add(e.getValue());
						break;
					}
				}
				if(!tag){
					target.getJSONArray("data").add(0);
				}
			}
			for (int j = 0; j < statusArr.size(); j++) {
				target = statusArr.getJSONObject(j);
				boolean tag = false;
				for(Map.Entry<String, Integer> e : m.entrySet()){
					if(rtn.get(e.getKey()).equals(target.getString("name"))){
						tag = true;
						target.getJSONArray("data").add(e.getValue());
						count += e.getValue();
						// A status key whose last character is '8' counts as closed; for example
						// bug_table_status8 adds to count but not to disCloseCount, while
						// bug_table_status5 adds to both.
						if(e.getKey().charAt(e.getKey().length()-1) != '8'){
							disCloseCount += e.getValue();//未关闭的缺陷总数;
						}
					}
				}
				if(!tag){
					target.getJSONArray("data").add(0);
				}
			}
			
			JSONObject t0 = mDArr.getJSONObject(i);
			int bugCount = 0 ;
			int fixTime = 0;
			for (int j = 0; j < arr.size(); j++) {
				JSONObject t = arr.getJSONObject(j);
				if(t.getString("category").equals(t0.getString("name"))){
					if(j == 0){
						//初始化最长修复时间 和最短修复时间
						minFixTime = t.getInt("repairTime");
						maxFixTime = t.getInt("repairTime");
						minFixobj = t;
						maxFixobj = t;
					}
					// Only status 5 and 8 bugs count toward bugCount and fixTime for the
					// repair-time chart.
					if(t.getInt("status") == 5 || t.getInt("status") == 8){//只有状态为5和8的缺陷才加入;
						bugCount++;
						fixTime += t.getInt("repairTime");
						minFixTime = minFixTime < t.getInt("repairTime") ? minFixTime : t.getInt("repairTime");
						maxFixTime = maxFixTime < t.getInt("repairTime") ? t.getInt("repairTime") : maxFixTime;
						minFixobj = minFixTime < t.getInt("repairTime") ? minFixobj : t;
						maxFixobj = maxFixTime < t.getInt("repairTime") ? t : maxFixobj;
					}
				}
			}
			t0.put("bugCount", bugCount);
			t0.put("fixTime", fixTime);
			
			mCountTarget.getJSONArray("data").add(count);
			discloseCountTarget.getJSONArray("data").add(disCloseCount);
			fillTarget.getJSONArray("data").add(StringUtil.getDoubleString(count - disCloseCount, count));
		}
		
		JSONObject data0Target = new JSONObject();
		JSONObject data1Target = new JSONObject();
		JSONObject data2Target = new JSONObject();
		JSONObject data3Target = new JSONObject();
		
		JSONArray data0Arr = new JSONArray();    //模块缺陷分布  的series 数据
		JSONArray data1Arr = new JSONArray();    //未关闭及已关闭缺陷数   数据
		data0Target.put("chartType", 2);
		data0Target.put("title", "模块-缺陷分布");
		data0Target.put("yTitle", "缺陷个数");
		data0Target.put("categories", cat);
		data0Arr.add(mCountTarget);
		data0Target.put("series", data0Arr);
		
		
		// Closed count per module is the total minus the unclosed count at the same index.
		for (int i = 0; i < mCountTarget.getJSONArray("data").size(); i++) {
			closeCountTarget.getJSONArray("data").add(mCountTarget.getJSONArray("data").getInt(i) - discloseCountTarget.getJSONArray("data").getInt(i));
		}
		data1Target.put("chartType", 8);
		data1Target.put("title", "模块-未关闭缺陷数");
		data1Target.put("yTitle", "未关闭缺陷数");
		data1Target.put("categories", cat);
		data1Arr.add(discloseCountTarget);
		data1Arr.add(closeCountTarget);
		data1Target.put("series", data1Arr);
		
		
		
		data2Target.put("chartType", 0);
		data2Target.put("title", "模块-缺陷类别统计图");
		data2Target.put("yTitle", "缺陷个数");
		data2Target.put("categories", cat);
		data2Target.put("series", severityArr);
		//模块-缺陷类别统计图.
		
		data3Target.put("chartType", 6);
		data3Target.put("title", "模块-缺陷严重等级统计图");
		data3Target.put("yTitle", "缺陷个数");
		data3Target.put("categories", cat);
		data3Target.put("series", priorityArr);
		// 模块-缺陷严重等级统计图
		
		
		int tc = 0, tt = 0;
		for (Object mDObj : mDArr) {
			JSONObject t = (JSONObject) mDObj;
			tc += t.getInt("bugCount");
			tt += t.getInt("fixTime");
			// Integer average per module, with 0 when it has no fixed bugs; for example fixTime 7
			// over 2 bugs gives 3.
			mSArr.add(t.getInt("bugCount") == 0 ? 0 : t.getInt("fixTime") / t.getInt("bugCount"));
		}
		
		JSONObject obj0 = new JSONObject();
		obj0.put("chartType", 2);
		obj0.put("title", "缺陷修复用时统计图");
		obj0.put("yTitle", "修复时长");
		JSONObject j = new JSONObject();
		j.put("name", "缺陷平均修复用时");
		j.put("data", mSArr);
		JSONArray js = new JSONArray();
		js.add(j);
		obj0.put("categories", cat);
		obj0.put("series", js);
		//缺陷修复用时统计图
		neededArr.add(data0Target);
		neededArr.add(data2Target);
		neededArr.add(data3Target);
		neededArr.add(data1Target);
		neededArr.add(obj0);
		resultObj.put("value", neededArr);
		return resultObj;
	}
	
	/**
	 * Builds one stacked chart of case run states per cycle of the plan.
	 */
	public JSONObject loadCycleCase(JSONObject obj) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = null;
		JSONArray neededArr = new JSONArray();  //用来存放各个分布图的数据
		JSONArray cycleArr = new JSONArray();
		JSONObject resultObj = new JSONObject();
		try {
			Map<Integer,String> caserunState = DAOFactory.getInstance().getDataDictionaryDAO().loadPriorityData("case_run_state");
			// State 0 is added to the dictionary so that unexecuted cases get their own series.
			caserunState.put(0, "未执行");
			session = openSession(); 
			conn = session.connection();
			int planId = obj.getInt("planId");
			sql = new StringBuffer();
			sql.append("select t1.pk_id,name,runState,count(runState) num from (select pk_id,NAME from plan_cycle where plan_id = ? ) t1 INNER JOIN cycle_case  cc on t1.pk_id = cc.cycleId GROUP BY t1.pk_id,runState");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, planId);
			rs = ps.executeQuery();
			JSONObject caseObj = null;
			int cycleId = 0;
			while (rs.next()) {
				// Rows of one cycle must arrive one after another; the method relies on the GROUP
				// BY returning them that way, or a cycle would be split into several entries. A
				// cycleId of 0 is the "no cycle yet" marker.
				if (cycleId == 0 || cycleId != rs.getInt("pk_id")) {
					if(cycleId != 0){
						cycleArr.add(caseObj);
					}
					caseObj = new JSONObject();
					caseObj.put("cycleName", rs.getString("name"));
					Iterator<Map.Entry<Integer,String>> iterator= caserunState.entrySet().iterator();
					while (iterator.hasNext()) {
						// Preset every run state to 0 so the getInt at the series step finds a
						// value for each state, even one this cycle never ran.
						caseObj.put(iterator.next().getKey()+"", 0);
					}
					cycleId = rs.getInt("pk_id");
				}
				caseObj.put("cycleId", rs.getString("pk_id"));
				caseObj.put("cycleName", rs.getString("name"));
				int runState = rs.getInt("runState");
				// Run states missing from the dictionary are dropped from the counts.
				if(caserunState.containsKey(runState)){
					caseObj.put(runState+"", rs.getInt("num"));
				}
			}
			if(caseObj != null){
				cycleArr.add(caseObj);
			}
			JSONObject data0Target = new JSONObject();
			JSONArray data0cat = new JSONArray();
			JSONArray data0ser = new JSONArray();
			Map<Integer,JSONObject> dataMap = new HashMap<Integer,JSONObject>();
			for (Object obj2 : cycleArr) {
				JSONObject temp = (JSONObject) obj2;
				data0cat.add(temp.getString("cycleName"));
				for (Map.Entry<Integer, String> entry : caserunState.entrySet()) {
					if(!dataMap.containsKey(entry.getKey())){
						JSONObject json = new JSONObject();
						json.put("name", entry.getValue());
						json.put("data", new JSONArray());
						dataMap.put(entry.getKey(), json);
					}
					dataMap.get(entry.getKey()).getJSONArray("data").add(temp.getInt(entry.getKey()+""));
				}
			}
			
			// Series follow HashMap iteration order, not the order in which states were first
			// seen.
			for (Map.Entry<Integer, JSONObject> entry : dataMap.entrySet()) {
				data0ser.add(entry.getValue());
			}
			data0Target.put("chartType", 5);
			data0Target.put("title", "轮次用例执行进度图");
			data0Target.put("yTitle", "用例个数");
			data0Target.put("categories", data0cat);
			data0Target.put("series", data0ser);
			
			
			
			neededArr.add(data0Target);
			
		
			
			
			resultObj.put("value", neededArr);
			
			return resultObj;
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * Returns cycle ids as strings, only from planType 2 plans in the given project.
	 */
	private List<String> queryCycleIdsByTier(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> ids = new ArrayList<String>();
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement("select p1.pk_id from plan_cycle p1,(select t1.* from testplan t1 where t1.tier like ? and t1.planType=2 and t1.project_id=?) t2 where p1.plan_id=t2.pk_id");
			// Backslash is escaped first so the escapes added for % and _ are not doubled; after
			// this the tier text matches literally inside LIKE.
			String tier = param.getString("tier").replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
			// The three _ wildcards require at least three more characters after the tier, so only
			// plans in deeper tiers under the given one match, never a plan in that exact tier.
			ps.setString(1, "%" + tier + "___%");
			ps.setInt(2, param.getInt("projectId"));
			rs = ps.executeQuery();
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return ids;
	}
	
	/**
	 * Returns an empty string for any type other than 0 or 1.
	 */
	private String getQueryCycleIdSql(JSONObject param){
		int projectId = param.getInt("projectId");
		int id = param.getInt("id");
		String sql = "";
		switch(param.getInt("type")) {
			case 0:
				sql = new StringBuilder("select t2.pk_id from testplan t1,plan_cycle t2 ")
						.append("where t1.pk_id=t2.plan_id and t1.pk_id=")
						.append(id)
						.append(" and t1.planType=2 and t1.project_id=")
						.append(projectId)
						.toString();
				break;
			case 1:
				sql = new StringBuilder("select t1.pk_id from plan_cycle t1")
						.append(" where t1.pk_id=").append(id)
						.toString();
				break;
			default:
				break;
		}
		return sql;
	}

	public JSONObject loadData(Integer planId, Integer projectId) throws SQLException {
		JSONObject resultObj = new JSONObject();
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONArray versionReqArr = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select pr.*, r.principal_User,r.RQ_STATE from plan_req as pr  INNER JOIN requirement as r on pr.req_id = r.RQID and pr.project_id = r.project_id where pr.project_id = ? and pr.plan_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, planId);
			rs = pstmt.executeQuery();
			JSONObject versionReq = null;
			while(rs.next()){
				versionReq = new JSONObject();
				versionReq.put("id", rs.getString("id"));
				versionReq.put("rqId", rs.getString("req_id"));
				versionReq.put("reqName", rs.getString("req_name"));
				versionReq.put("reqVersionNumber", rs.getString("req_version_number"));
				versionReq.put("reqTestState", rs.getInt("teststate"));
				versionReq.put("planHours", rs.getString("planhours"));
				versionReq.put("hours", rs.getString("hours"));
				versionReq.put("reqState", rs.getInt("RQ_STATE"));
				versionReq.put("principal_User", rs.getString("principal_User"));
				versionReqArr.add(versionReq);
			}
			List<Integer> cycleList = new ArrayList<Integer>();
			String csql = "select pk_id from plan_cycle where plan_id = ?";
			pstmt = conn.prepareStatement(csql);
			pstmt.setInt(1, planId);
			rs = pstmt.executeQuery();
			while(rs.next()){
				cycleList.add(rs.getInt(1));
			}
			//用例总数
			if(versionReqArr.size() > 0 ){
				resultObj.put("reqCount", versionReqArr.size());
				Map<String,Integer> reqStateMap = new HashMap<String,Integer>();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < versionReqArr.size(); i++) {
					versionReq = (JSONObject) versionReqArr.get(i);
					// reqTestState was stored as an int, so the map key is its text form, for
					// example "2"; each state count is then put into resultObj under that key.
					if(reqStateMap.containsKey(versionReq.getString("reqTestState"))){
						reqStateMap.put(versionReq.getString("reqTestState"), reqStateMap.get(versionReq.getString("reqTestState"))+1);
					}else {
						reqStateMap.put(versionReq.getString("reqTestState"), 1);
					}
					
					if(sb.length() > 0){
						sb.append(" or ");
					}
					sb.append(" ts.fk_req_id =  ").append(versionReq.getString("rqId"));
				}
				for(String key : reqStateMap.keySet()){
					resultObj.put(key, reqStateMap.get(key));
				}
				// Counts cases in the scenes of all listed requirements within this project.
				StringBuilder sq = new StringBuilder("select count(ac.pk_id) from ")
						.append("tc_req_scene ts INNER JOIN ")
						.append("allcase ac on ts.pk_id = ac.fk_scene_id and ts.project_id = ac.project_id where (")
						.append(sb)
						.append(")").append(" and ts.project_id = ").append(projectId);
				pstmt = conn.prepareStatement(sq.toString());
				rs = pstmt.executeQuery();
				if(rs.next()){
					resultObj.put("caseCount", rs.getInt(1));
				}else {
					resultObj.put("caseCount", 0);
				}
			}else {
				resultObj.put("caseCount", 0);
			}
			// With no cycles, planCaseCount, demV and the P-prefixed counts are left out of the
			// result.
			if(cycleList.size() > 0){
				StringBuffer sb2 = new StringBuffer();
				for (int x = 0; x < cycleList.size(); x++) {
					if(sb2.length() > 0){
						sb2.append(" or ");
					}
					sb2.append(" cycleId = ").append(cycleList.get(x));
				}
				
				StringBuffer sql1 = new StringBuffer();
				sql1.append("select count(id) casecount,runState from cycle_case where projectId =? and (").append(sb2).append(") GROUP BY runState");
				pstmt = conn.prepareStatement(sql1.toString());
				pstmt.setInt(1, projectId);
				rs = pstmt.executeQuery();
				int count = 0;
				while(rs.next()){
					count += Integer.parseInt(rs.getString("casecount"));
					// Each run state count is stored under "P" plus the state, for example P1, as
					// the string the query returned.
					resultObj.put("P"+rs.getInt("runState"), rs.getString("casecount"));
				}
				//已执行的用例数   = 各个状态用例数之和
				resultObj.put("planCaseCount", count);
				//计算用例执行率
				resultObj.put("demV", StringUtil.getDoubleString(resultObj.getInt("planCaseCount"), resultObj.getInt("caseCount")));
				
			}
			
			
			
			return resultObj;
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
	}
}
