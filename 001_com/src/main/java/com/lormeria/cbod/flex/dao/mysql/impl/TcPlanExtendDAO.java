package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.ProjectTable;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ITcPlanExtendDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TcPlanExtendDAO extends UserInfoDAO implements ITcPlanExtendDAO {
	
	Logger log = Logger.getLogger(TcPlanExtendDAO.class);

	DecimalFormat df1 = new DecimalFormat("##%");

	/**
	 * 获取周期运行摘要
	 */
	@Override
	public JSONObject getCycleRunSumaryForPage(Integer cycleId,Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		Statement stmt = null;
		ResultSet rset = null;
		JSONObject returnInfo = new JSONObject();
		long start = System.currentTimeMillis();
		try {
			JSONArray jsonArr = new JSONArray();
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// 查询对应周期任务日志
			String sql = new StringBuilder("select b.RUNNAME,b.TABLE_NAME,b.TOTAL,b.STATE,b.READY,b.SUCCESS,b.FAILED,b.STATE,a.SETNAME from ").append(database).append(".allrun a inner join ").append(database).append(".allrun_caselog b on a.RUNTIMETABLE = b.RUNNAME where type = 0 and SOURCEDB = ").append(cycleId).append(" order by `START` desc").toString();
			// 用例集合
			Map<String,Integer> existCaseMap = new HashMap<String,Integer>();
			// 业务组件总数
			int comTotal = 0,comSuccess = 0,comFail = 0,comNotExecute = 0;
			// 用例总数
			int caseTotal = 0,caseSuccess = 0,caseFail = 0,caseNotExecute = 0;
			// 周期所关联集总数<set名称,[未执行,成功,失败]>
			Map<String,int[]> cycleSetMap = new HashMap<String,int[]>();
			int[] cycleSetCaseCount = null;
			rset = stmt.executeQuery(sql);
			List<String[]> caseErrorList = new ArrayList<String[]>();
			while (rset.next()) {
				if (existCaseMap.containsKey(rset.getString(2))) {
					continue;
				} else {
					comTotal = comTotal + rset.getInt("total");
					comSuccess = comSuccess + rset.getInt("success");
					comFail = comFail + rset.getInt("failed");
					comNotExecute = comNotExecute + rset.getInt("ready");
					caseTotal ++;
					if(cycleSetMap.containsKey(rset.getString("setname"))) {
						cycleSetCaseCount = cycleSetMap.get(rset.getString("setname"));
					} else {
						cycleSetCaseCount = new int[3];
						cycleSetMap.put(rset.getString("setname"), cycleSetCaseCount);
					}
					if (rset.getInt("state") == 2) {
						caseSuccess ++;
						existCaseMap.put(rset.getString(2),1);
						cycleSetCaseCount[1]++;
					} else {
						// 记录错误用例
						caseErrorList.add(new String[]{rset.getString(1),rset.getString(2)});
						if(rset.getInt("success")==0&&rset.getInt("failed")==0) {
							caseNotExecute++;
						} else {
							caseFail ++;
						}
						existCaseMap.put(rset.getString(2),0);
						if(rset.getInt("state")==1){
							cycleSetCaseCount[0]++;
						} else {
							cycleSetCaseCount[2]++;
						}
					}
				}
			}
			long end = System.currentTimeMillis();
			System.out.println("查询汇总信息耗时："+(end-start)+" 毫秒");
			JSONObject comJson = new JSONObject();
			comJson.put("name", "业务组件");
			comJson.put("total", comTotal);
			comJson.put("success", comSuccess);
			comJson.put("fail", comFail);
			comJson.put("notExecute", comTotal-comSuccess-comFail);
			comJson.put("successRate", calcuteRate(comSuccess, comTotal));
			jsonArr.add(comJson);
			// 用例json
			JSONObject caseJson = new JSONObject();
			caseJson.put("name", "测试用例");
			caseJson.put("total", caseTotal);
			caseJson.put("success", caseSuccess);
			caseJson.put("fail", caseFail);
			caseJson.put("notExecute", caseNotExecute);
			caseJson.put("successRate", calcuteRate(caseSuccess, caseTotal));
			jsonArr.add(caseJson);
			// 需求json
			JSONObject reqJson = getCycleReqInfoForPage(stmt, existCaseMap,projectId);
			jsonArr.add(reqJson);
			returnInfo.put("module", jsonArr.toString());
			returnInfo.put("bugInfo", getBugInfoByCycle(stmt,projectId,cycleId,null,"","").getJSONArray("bugTotals"));
			return returnInfo;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}
	
	private JSONObject getCycleReqInfoForPage(Statement stmt,Map<String,Integer> caseMap,Integer projectId) throws SQLException {
		System.out.println("导出需求信息开始...............");
		long start = System.currentTimeMillis();
		JSONObject returnJson = new JSONObject();
		ResultSet rset = null;
		String sql = new StringBuilder("select distinct a.fk_req_id from testcenter_").append(projectId).append(".tc_req_scene a inner join testcenter_").append(projectId).append(".allcase ac on a.pk_id = ac.fk_scene_id").toString();
		StringBuffer condition = new StringBuffer();
		Iterator<Entry<String,Integer>> iter = caseMap.entrySet().iterator();
		while(iter.hasNext()) {
			Entry<String,Integer> entry = iter.next();
			if(condition.length()>0){
				condition.append(" or");
			}
			condition.append(" table_name='").append(entry.getKey()).append("'");
		}
		int reqTotal = 0,reqSuccess = 0,reqFail = 0;
		if(condition.length()>0){
			StringBuffer reqSb = new StringBuffer();
			sql = new StringBuilder(sql).append(" where ").append(condition.toString()).toString();
			rset = stmt.executeQuery(sql);
			while(rset.next()) {
				if(reqSb.length()>0){
					reqSb.append(" or");
				}
				reqSb.append(" r.rqid=").append(rset.getInt(1));
			}
			if(reqSb.length()>0){
				// 需求总数，key:需求编号,value:需求名称
				Map<Integer,String> reqTotalMap = new HashMap<Integer,String>();
				// 需求成功用例数，key:需求编号
				Map<Integer,Integer> reqSuccessMap = new HashMap<Integer,Integer>();
				// 需求失败用例数，key:需求编号
				Map<Integer,Integer> reqFailMap = new HashMap<Integer,Integer>();
				// 需求未执行用例数，key:需求编号
				Map<Integer,Integer> reqNotExecuteMap = new HashMap<Integer,Integer>();
				sql = new StringBuilder("select r.`NAME`,r.RQID,ac.TABLE_NAME from testcenter_").append(projectId).append(".requirement r inner join testcenter_").append(projectId).append(".tc_req_scene b on r.RQID = b.fk_req_id inner join testcenter_").append(projectId).append(".allcase ac on b.pk_id = ac.fk_scene_id where").append(reqSb.toString()).toString();
				rset = stmt.executeQuery(sql);
				while(rset.next()) {
					int reqId = rset.getInt(2);
					if(!reqTotalMap.containsKey(reqId)) {
						reqTotalMap.put(reqId, rset.getString(1));
					}
					if(caseMap.containsKey(rset.getString(3))){
						if(caseMap.get(rset.getString(3))==1) {
							if(reqSuccessMap.containsKey(reqId)) {
								reqSuccessMap.put(reqId, (reqSuccessMap.get(reqId)+1));
							} else {
								reqSuccessMap.put(reqId, 1);
							}
						} else if(caseMap.get(rset.getString(3))==0) {
							if(reqFailMap.containsKey(reqId)) {
								reqFailMap.put(reqId, (reqFailMap.get(reqId)+1));
							} else {
								reqFailMap.put(reqId, 1);
							}
						}
					} else {
						if(reqNotExecuteMap.containsKey(reqId)){
							reqNotExecuteMap.put(reqId, (reqNotExecuteMap.get(reqId)+1));
						} else {
							reqNotExecuteMap.put(reqId, 1);
						}
					}
					
				}
				reqTotal = reqTotalMap.size();
				Iterator<Entry<Integer,String>> iter1 = reqTotalMap.entrySet().iterator();
				boolean flag = true;
				while(iter1.hasNext()) {
					flag = true;
					Entry<Integer,String> entry = iter1.next();
					// 判断改需求中是否包含失败或未执行用例
					if(reqFailMap.containsKey(entry.getKey()) || reqNotExecuteMap.containsKey(entry.getKey())) {
						flag = false;
					}
					if(flag) {
						reqSuccess++;
					} else {
						reqFail++;
					}
				}
			}
		}
		returnJson.put("name", "测试需求");
		returnJson.put("total", reqTotal);
		returnJson.put("success", reqSuccess);
		returnJson.put("fail", reqFail);
		returnJson.put("notExecute", reqTotal-reqSuccess-reqFail);
		returnJson.put("successRate", calcuteRate(reqSuccess, reqTotal));
		System.out.println("导出需求信息结束...............");
		long end = System.currentTimeMillis();
		System.out.println("查询需求汇总信息耗时："+(end-start)+" 毫秒");
		return returnJson;
	}
	
	
	@Override
	public JSONArray getCycleFailReqListForPage(Integer cycleId,Integer projectId) 
			throws SQLException {
		Connection conn = null;
		Session session = null;
		Statement stmt = null;
		ResultSet rset = null;
		JSONArray jsonArr = new JSONArray();
		long start = System.currentTimeMillis();
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// 查询对应周期任务日志
			String sql = new StringBuilder("select b.RUNNAME,b.TABLE_NAME,b.TOTAL,b.STATE,b.READY,b.SUCCESS,b.FAILED,b.STATE,a.SETNAME from ").append(database).append(".allrun a inner join ").append(database).append(".allrun_caselog b on a.RUNTIMETABLE = b.RUNNAME where type = 0 and SOURCEDB = ").append(cycleId).append(" order by `START` desc").toString();
			// 用例集合
			Map<String,Integer> existCaseMap = new HashMap<String,Integer>();
			// 周期所关联集总数<set名称,[未执行,成功,失败]>
			Map<String,int[]> cycleSetMap = new HashMap<String,int[]>();
			int[] cycleSetCaseCount = null;
			rset = stmt.executeQuery(sql);
			while (rset.next()) {
				if (existCaseMap.containsKey(rset.getString(2))) {
					continue;
				} else {
					if(cycleSetMap.containsKey(rset.getString("setname"))) {
						cycleSetCaseCount = cycleSetMap.get(rset.getString("setname"));
					} else {
						cycleSetCaseCount = new int[3];
						cycleSetMap.put(rset.getString("setname"), cycleSetCaseCount);
					}
					if (rset.getInt("state") == 2) {
						existCaseMap.put(rset.getString(2),1);
						cycleSetCaseCount[1]++;
					} else {
						existCaseMap.put(rset.getString(2),0);
						if(rset.getInt("state")==1){
							cycleSetCaseCount[0]++;
						} else {
							cycleSetCaseCount[2]++;
						}
					}
				}
			}
			long end = System.currentTimeMillis();
			System.out.println("获取运行错误需关联用例求列表耗时："+(end-start)+" 毫秒");
			// 获取运行错误需求列表
			jsonArr = getCycleFailReqInfoList(stmt, existCaseMap, projectId);
			end = System.currentTimeMillis();
			System.out.println("获取运行错误需求列表耗时："+(end-start)+" 毫秒");
			return jsonArr;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}
	
	/**
	 * 获取运行错误需求列表
	 * @param stmt 
	 * @param caseMap 用例集合
	 * @param projectId 项目ID
	 * @return 需求列表
	 */
	private JSONArray getCycleFailReqInfoList(Statement stmt,Map<String,Integer> caseMap,Integer projectId) throws SQLException {
		System.out.println("导出需求信息开始...............");
		JSONArray reqDetailArr = new JSONArray();
		ResultSet rset = null;
		String sql = new StringBuilder("select distinct a.fk_req_id from testcenter_").append(projectId).append(".tc_req_scene a inner join testcenter_").append(projectId).append(".allcase ac on a.pk_id = ac.fk_scene_id").toString();
		StringBuffer condition = new StringBuffer();
		Iterator<Entry<String,Integer>> iter = caseMap.entrySet().iterator();
		while(iter.hasNext()) {
			Entry<String,Integer> entry = iter.next();
			if(condition.length()>0){
				condition.append(" or");
			}
			condition.append(" table_name='").append(entry.getKey()).append("'");
		}
		if(condition.length()>0){
			StringBuffer reqSb = new StringBuffer();
			sql = new StringBuilder(sql).append(" where ").append(condition.toString()).toString();
			rset = stmt.executeQuery(sql);
			while(rset.next()) {
				if(reqSb.length()>0){
					reqSb.append(" or");
				}
				reqSb.append(" r.rqid=").append(rset.getInt(1));
			}
			if(reqSb.length()>0){
				// 需求总数，key:需求编号,value:需求名称
				Map<Integer,String> reqTotalMap = new HashMap<Integer,String>();
				// 需求成功用例数，key:需求编号
				Map<Integer,Integer> reqSuccessMap = new HashMap<Integer,Integer>();
				// 需求失败用例数，key:需求编号
				Map<Integer,Integer> reqFailMap = new HashMap<Integer,Integer>();
				// 需求未执行用例数，key:需求编号
				Map<Integer,Integer> reqNotExecuteMap = new HashMap<Integer,Integer>();
				sql = new StringBuilder("select r.`NAME`,r.RQID,ac.TABLE_NAME from testcenter_").append(projectId).append(".requirement r inner join testcenter_").append(projectId).append(".tc_req_scene b on r.RQID = b.fk_req_id inner join testcenter_").append(projectId).append(".allcase ac on b.pk_id = ac.fk_scene_id where").append(reqSb.toString()).toString();
				rset = stmt.executeQuery(sql);
				while(rset.next()) {
					int reqId = rset.getInt(2);
					if(!reqTotalMap.containsKey(reqId)) {
						reqTotalMap.put(reqId, rset.getString(1));
					}
					if(caseMap.containsKey(rset.getString(3))){
						if(caseMap.get(rset.getString(3))==1) {
							if(reqSuccessMap.containsKey(reqId)) {
								reqSuccessMap.put(reqId, (reqSuccessMap.get(reqId)+1));
							} else {
								reqSuccessMap.put(reqId, 1);
							}
						} else if(caseMap.get(rset.getString(3))==0) {
							if(reqFailMap.containsKey(reqId)) {
								reqFailMap.put(reqId, (reqFailMap.get(reqId)+1));
							} else {
								reqFailMap.put(reqId, 1);
							}
						}
					} else {
						if(reqNotExecuteMap.containsKey(reqId)){
							reqNotExecuteMap.put(reqId, (reqNotExecuteMap.get(reqId)+1));
						} else {
							reqNotExecuteMap.put(reqId, 1);
						}
					}
					
				}
				Iterator<Entry<Integer,String>> iter1 = reqTotalMap.entrySet().iterator();
				while(iter1.hasNext()) {
					Entry<Integer,String> entry = iter1.next();
					JSONObject reqJson = new JSONObject();
					reqJson.put("name", entry.getValue());
					reqJson.put("reqNo", entry.getKey());
					if(reqSuccessMap.containsKey(entry.getKey())) {
						reqJson.put("success", reqSuccessMap.get(entry.getKey()));
					} else {
						reqJson.put("success", 0);
					}
					if(reqFailMap.containsKey(entry.getKey())) {
						reqJson.put("fail", reqFailMap.get(entry.getKey()));
					} else {
						reqJson.put("fail", 0);
					}
					if(reqNotExecuteMap.containsKey(entry.getKey())) {
						reqJson.put("notExecute", reqNotExecuteMap.get(entry.getKey()));
					} else {
						reqJson.put("notExecute", 0);
					}
					reqDetailArr.add(reqJson);
				}
				return reqDetailArr;
			}
		}
		return reqDetailArr;
	}

	@Override
	public JSONArray getCycleFailCaseListForPage(Integer cycleId,Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		Statement stmt = null;
		ResultSet rset = null;
		JSONArray jsonArr = new JSONArray();
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// 查询对应周期任务日志
			String sql = new StringBuilder("select b.RUNNAME,b.TABLE_NAME,b.TOTAL,b.STATE,b.READY,b.SUCCESS,b.FAILED,b.STATE,a.SETNAME from ").append(database).append(".allrun a inner join ").append(database).append(".allrun_caselog b on a.RUNTIMETABLE = b.RUNNAME where type = 0 and SOURCEDB = ").append(cycleId).append(" order by `START` desc").toString();
			// 用例集合
			Map<String,Integer> existCaseMap = new HashMap<String,Integer>();
			rset = stmt.executeQuery(sql);
			// 错误用例列表
			List<String[]> caseErrorList = new ArrayList<String[]>();
			while (rset.next()) {
				if (existCaseMap.containsKey(rset.getString(2))) {
					continue;
				} else {
					if (rset.getInt("state") != 2)  {
						// 记录错误用例
						caseErrorList.add(new String[]{rset.getString(1),rset.getString(2)});
					}
					existCaseMap.put(rset.getString(2),0);
				}
			}
			jsonArr = getErrorCaseInfoForPage(conn, stmt, caseErrorList, projectId);
			return jsonArr;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}
	
	/**
	 * 从allrun_set_io表获取用例错误的set
	 * @param conn
	 * @param stmt
	 * @param caseErrorList 错误用例列表 RUNNAME,SETNAME
	 * @param projectId 项目ID
	 * @return 错误用例json数组
	 * @throws SQLException 
	 */
	private JSONArray getErrorCaseInfoForPage(Connection conn,Statement stmt,List<String[]> caseErrorList,Integer projectId) throws SQLException {
		System.out.println("导出错误用例列表开始...............");
		ResultSet rset = null;
		JSONArray jsonArr = new JSONArray();
		PreparedStatement pstmt = null;
		StringBuffer condition = new StringBuffer();
		try {
			String sql = new StringBuilder("select name,set_name,value,description from testcenter_").append(projectId).append(".allrun_set_io where project_id = ").append(projectId).append(" and RUNNAME = ? and SET_NAME = ? and name like '%.tc_result'").toString();
			pstmt = conn.prepareStatement(sql);
			// key:用例编号，value：出错的syn的名称
			Map<String ,String> caseErrorMap = new HashMap<String,String>();
			StringBuffer sb = new StringBuffer();
			for(String[] value : caseErrorList) {
				pstmt.setString(1, value[0]);
				pstmt.setString(2, value[1]);
				rset = pstmt.executeQuery();
				int index = -1;
				while(rset.next()) {
					String values[] = rset.getString("value").split("\u0000");
					if(index==-1){
						String[] fields = rset.getString("description").split("\u0000");
						for(int i=0;i<fields.length;i++) {
							if(fields[i].equals("tc_result")) {
								index = i;
								break;
							}
						}
					}
					if(index==-1||index>=values.length||values[index]==null||"".equals(values[index])||values[index].startsWith("[0")){
						continue;
					}
					String name = rset.getString(1);
					sb.append(name.substring(name.lastIndexOf("#")+1, name.length())).append(":").append(StringUtil.getStringValue1(values[index])).append(" | ");
				}
				caseErrorMap.put(value[1], sb.toString());
				sb.delete(0, sb.length());
				if(condition.length()>0){
					condition.append(" or");
				}
				condition.append(" table_name='").append(value[1]).append("'");
			}
			if(condition.length()>0) {
				sql = new StringBuilder("select pk_id,name,table_name from testcenter_").append(projectId).append(".allcase where ").append(condition.toString()).toString();
				rset = stmt.executeQuery(sql);
				while(rset.next()) {
					JSONObject json = new JSONObject();
					json.put("name", rset.getString("name"));
					json.put("caseNo", rset.getInt("pk_id"));
					// 设置错误项目
					json.put("remark", caseErrorMap.get(rset.getString("table_name")));
					jsonArr.add(json);
				}
			}
			System.out.println("################生成caseInfo.json");
		} finally {
			if(rset!=null) {
				rset.close();
			}
			if(pstmt!=null) {
				pstmt.close();
			}
		}
		System.out.println("导出错误用例列表结束...............");
		return jsonArr;
	}

	@Override
	public JSONObject getCycleSummaryReportForPage(Integer cycleId,Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		Statement stmt = null;
		ResultSet rset = null;
		JSONObject returnInfo = new JSONObject();
		try {
			JSONArray jsonArr = new JSONArray();
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// 查询对应周期任务日志
			String sql = new StringBuilder("select b.RUNNAME,b.TABLE_NAME,b.TOTAL,b.STATE,b.READY,b.SUCCESS,b.FAILED,b.STATE,a.SETNAME from ").append(database).append(".allrun a inner join ").append(database).append(".allrun_caselog b on a.RUNTIMETABLE = b.RUNNAME where type = 0 and SOURCEDB = ").append(cycleId).append(" order by `START` desc").toString();
			// 用例集合
			Map<String,Integer> existCaseMap = new HashMap<String,Integer>();
			// 业务组件总数
			int comTotal = 0,comSuccess = 0,comFail = 0,comNotExecute = 0;
			// 用例总数
			int caseTotal = 0,caseSuccess = 0,caseFail = 0,caseNotExecute = 0;
			// 周期所关联集总数<set名称,[未执行,成功,失败]>
			Map<String,int[]> cycleSetMap = new HashMap<String,int[]>();
			int[] cycleSetCaseCount = null;
			rset = stmt.executeQuery(sql);
			List<String[]> caseErrorList = new ArrayList<String[]>();
			while (rset.next()) {
				if (existCaseMap.containsKey(rset.getString(2))) {
					continue;
				} else {
					comTotal = comTotal + rset.getInt("total");
					comSuccess = comSuccess + rset.getInt("success");
					comFail = comFail + rset.getInt("failed");
					comNotExecute = comNotExecute + rset.getInt("ready");
					caseTotal ++;
					if(cycleSetMap.containsKey(rset.getString("setname"))) {
						cycleSetCaseCount = cycleSetMap.get(rset.getString("setname"));
					} else {
						cycleSetCaseCount = new int[3];
						cycleSetMap.put(rset.getString("setname"), cycleSetCaseCount);
					}
					if (rset.getInt("state") == 2) {
						caseSuccess ++;
						existCaseMap.put(rset.getString(2),1);
						cycleSetCaseCount[1]++;
					} else {
						// 记录错误用例
						caseErrorList.add(new String[]{rset.getString(1),rset.getString(2)});
						if(rset.getInt("success")==0&&rset.getInt("failed")==0) {
							caseNotExecute++;
						} else {
							caseFail ++;
						}
						existCaseMap.put(rset.getString(2),0);
						if(rset.getInt("state")==1){
							cycleSetCaseCount[0]++;
						} else {
							cycleSetCaseCount[2]++;
						}
					}
				}
			}
			JSONObject comJson = new JSONObject();
			comJson.put("name", "业务组件");
			comJson.put("total", comTotal);
			comJson.put("success", comSuccess);
			comJson.put("fail", comFail);
			comJson.put("notExecute", comTotal-comSuccess-comFail);
			comJson.put("successRate", calcuteRate(comSuccess, comTotal));
			jsonArr.add(comJson);
			// 用例json
			JSONObject caseJson = new JSONObject();
			caseJson.put("name", "测试用例");
			caseJson.put("total", caseTotal);
			caseJson.put("success", caseSuccess);
			caseJson.put("fail", caseFail);
			caseJson.put("notExecute", caseNotExecute);
			caseJson.put("successRate", calcuteRate(caseSuccess, caseTotal));
			jsonArr.add(caseJson);
			// 需求json
			JSONObject reqJson = getCycleReqInfoForPage(stmt, existCaseMap,projectId);
			jsonArr.add(reqJson);
			returnInfo = createChartJson(comJson,caseJson,reqJson,null,"");
			return returnInfo;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}

	@Override
	public JSONArray getCycleBugInfoList(Integer cycleId,Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// 查询对应周期任务日志
			String sql = new StringBuilder("select b.TABLE_NAME from ").append(database).append(".allrun a inner join ").append(database).append(".allrun_caselog b on a.RUNTIMETABLE = b.RUNNAME where type = 0 and SOURCEDB = ").append(cycleId).append(" order by `START` desc").toString();
			rset = stmt.executeQuery(sql);
			// 用例集合
			Map<String,Integer> existCaseMap = new HashMap<String,Integer>();
			while (rset.next()) {
				if (existCaseMap.containsKey(rset.getString(1))) {
					continue;
				} else {
					existCaseMap.put(rset.getString(1), -1);
				}
			}
			return getBugInfoByCycle(stmt,projectId,cycleId,null,"","").getJSONArray("bugInfos");
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}
	
	/**
	 * 生成周期报告所需图表json
	 * @param comJson 业务组件json
	 * @param caseJson 用例json
	 * @param reqJson 需求json
	 * @param path 输出目录，不为空时写入文件并返回null
	 * @param projectName 项目名称
	 */
	private JSONObject createChartJson(JSONObject comJson,JSONObject caseJson,JSONObject reqJson,String path,String projectName) {
		
		JSONObject chartJson = new JSONObject();
		
		JSONArray comJsonArr = new JSONArray();
		JSONObject tmpComJson = new JSONObject();
		tmpComJson.put("name", "业务组件");
		tmpComJson.put("colorByPoint", "true");
		JSONArray comDataArr = new JSONArray();
		comDataArr.add(getDataJson("成功数",comJson.getInt("success")));
		comDataArr.add(getDataJson("失败数",comJson.getInt("fail")));
		comDataArr.add(getDataJson("未执行数",comJson.getInt("total")-comJson.getInt("success")-comJson.getInt("fail")));
		tmpComJson.put("data", comDataArr);
		comJsonArr.add(tmpComJson);
		chartJson.put("component", comJsonArr);
		
		JSONArray caseJsonArr = new JSONArray();
		JSONObject tmpCaseJson = new JSONObject();
		tmpCaseJson.put("name", "测试用例");
		tmpCaseJson.put("colorByPoint", "true");
		JSONArray caseDataArr = new JSONArray();
		caseDataArr.add(getDataJson("成功数",caseJson.getInt("success")));
		caseDataArr.add(getDataJson("失败数",caseJson.getInt("fail")));
		caseDataArr.add(getDataJson("未执行数",caseJson.getInt("total")-caseJson.getInt("success")-caseJson.getInt("fail")));
		tmpCaseJson.put("data", caseDataArr);
		caseJsonArr.add(tmpCaseJson);
		chartJson.put("testcase", caseJsonArr);
		
		JSONArray reqJsonArr = new JSONArray();
		JSONObject tmpReqJson = new JSONObject();
		tmpReqJson.put("name", "测试需求");
		tmpReqJson.put("colorByPoint", "true");
		JSONArray reqDataArr = new JSONArray();
		reqDataArr.add(getDataJson("成功数",reqJson.getInt("success")));
		reqDataArr.add(getDataJson("失败数",reqJson.getInt("fail")));
		reqDataArr.add(getDataJson("未执行数",reqJson.getInt("total")-reqJson.getInt("success")-reqJson.getInt("fail")));
		tmpReqJson.put("data", reqDataArr);
		reqJsonArr.add(tmpReqJson);
		chartJson.put("requirement", reqJsonArr);
		
		chartJson.put("projectName", projectName);
		
		if(path!=null) {
			JSONArray charts = new JSONArray();
			charts.add(chartJson);
			writeFile(path, "reportChart.json", charts.toString());
			System.out.println("################生成reportChart.json");
			return null;
		}
		
		return chartJson;
	}
	
	/**
	 * 获取一条值为json
	 * @param value1 名称
	 * @param value2 数值
	 * @return
	 */
	private JSONObject getDataJson(String value1,Integer value2) {
		JSONObject json = new JSONObject();
		json.put("name", value1);
		json.put("y", value2);
		return json;
	}
	
	/**
	 * 初始化需求信息，根据周期号
	 * @param stmt 
	 * @param caseMap 用例集合
	 * @param cycleId 周期ID
	 * @return 需求信息json
	 */
	private JSONObject getReqInfoByCycle(Statement stmt,Map<String,Integer> caseMap,int cycleId,Integer projectId,String path,String projectName) throws SQLException {
		System.out.println("导出需求信息开始...............");
		String sql = new StringBuilder("select ars.req_id,ars.case_table_name,r.name from  testcenter_").append(projectId).append(".allrun ar inner join ").append(" testcenter_").append(projectId).append(".allrun_req_scene ars on ar.runtimetable = ars.runname inner join ").append("testcenter_").append(projectId).append(".requirement r on ars.req_id = r.rqid where ar.sourcedb = '").append(cycleId).append("'").toString();
		JSONObject obj = getReqInfo(stmt, caseMap, sql,projectName);
		writeFile(path, "requirement.json", obj.getString("reqDetailArr").toString());
		System.out.println("################生成requirement.json");
		System.out.println("导出需求信息结束...............");
		return obj;
	}
	
	/**
	 * 初始化需求信息，根据任务日志名称
	 * @param stmt 
	 * @param caseMap 用例集合
	 * @param runName 任务日志名称
	 * @return 需求信息json
	 */
	private JSONObject getReqInfoByRunName(Statement stmt,Map<String,Integer> caseMap,String runName,Integer projectId,String projectName) throws SQLException {
		String sql = new StringBuilder("select ars.req_id,ars.case_table_name,r.name,r.default5 from  testcenter_").append(projectId).append(".allrun ar inner join ").append(" testcenter_").append(projectId).append(".allrun_req_scene ars on ar.runtimetable = ars.runname inner join ").append("testcenter_").append(projectId).append(".requirement r on ars.req_id = r.rqid where ar.RUNTIMETABLE = ?").toString();
		PreparedStatement pstmt = stmt.getConnection().prepareStatement(sql);
		try {
			pstmt.setString(1, runName);
			return getReqInfo(pstmt.executeQuery(), caseMap, projectName);
		} finally {
			pstmt.close();
		}
	}
	
	private JSONObject getReqInfo(Statement stmt,Map<String,Integer> caseMap,String sql,String projectName) throws SQLException {
		return getReqInfo(stmt.executeQuery(sql), caseMap, projectName);
	}
	
	private JSONObject getReqInfo(ResultSet rset,Map<String,Integer> caseMap,String projectName) throws SQLException {
		JSONObject returnJson = new JSONObject();
		// 构造用例对应需求map,<需求编号,用例编号list>
		Map<Integer,List<String>> reqMap = new HashMap<Integer,List<String>>();
		Map<Integer,JSONObject> reqTotalMap = new HashMap<Integer,JSONObject>();
		JSONObject reqJSON = null;
		// <需求编号,需求成功用例个数>
		Map<Integer,Integer> reqSuccessMap = new HashMap<Integer,Integer>();
		// <需求编号,需求失败用例个数>
		Map<Integer,Integer> reqFailMap = new HashMap<Integer,Integer>();
		// <需求编号,需求未执行用例个数>
		Map<Integer,Integer> reqNotExecuteMap = new HashMap<Integer,Integer>();
		// 查询周期所有需求
		while(rset.next()) {
			if(reqMap.containsKey(rset.getInt("req_id"))) {
				List<String> list = reqMap.get(rset.getInt("req_id"));
				if(!list.contains(rset.getString(2))) {
					list.add(rset.getString(2));
				}
			} else {
				List<String> list = new ArrayList<String>();
				list.add(rset.getString(2));
				reqMap.put(rset.getInt(1), list);
			}
			if(!reqTotalMap.containsKey(rset.getInt("req_id"))) {
				reqJSON = new JSONObject();
				reqJSON.put("projectName", projectName);
				reqJSON.put("name", rset.getString("name"));
				reqJSON.put("reqNo", rset.getString("default5"));
				reqTotalMap.put(rset.getInt("req_id"), reqJSON);
			}
		}
		
		Iterator<Entry<Integer, List<String>>> iter = reqMap.entrySet().iterator();
		while(iter.hasNext()) {
			Entry<Integer,List<String>> entry = iter.next();
			Integer reqId = entry.getKey();
			List<String> tableNameList = entry.getValue();
			for(int i=0;i<tableNameList.size();i++){
				String tableName = tableNameList.get(i);
				if(caseMap.containsKey(tableName)){
					Integer state = caseMap.get(tableName);
					if(state==2){
						if(!reqSuccessMap.containsKey(reqId)) {
							reqSuccessMap.put(reqId, 1);
						} else {
							int count = reqSuccessMap.get(reqId);
							reqSuccessMap.put(reqId, (count+1));
						}
					} else if(state==0||state==1){
						if(!reqNotExecuteMap.containsKey(reqId)) {
							reqNotExecuteMap.put(reqId, 1);
						} else {
							int count = reqNotExecuteMap.get(reqId);
							reqNotExecuteMap.put(reqId, (count+1));
						}
					} else {
						if(!reqFailMap.containsKey(reqId)) {
							reqFailMap.put(reqId, 1);
						} else {
							int count = reqFailMap.get(reqId);
							reqFailMap.put(reqId, (count+1));
						}
					}
				}
			}
		}
		int reqTotal = reqTotalMap.size(),reqSuccess = 0,reqFail = 0;
		Iterator<Entry<Integer,JSONObject>> iter1 = reqTotalMap.entrySet().iterator();
		JSONArray reqDetailArr = new JSONArray();
		while(iter1.hasNext()) {
			Entry<Integer,JSONObject> entry = iter1.next();
			JSONObject reqJson = entry.getValue();
			if(reqSuccessMap.containsKey(entry.getKey())) {
				reqSuccess++;
				reqJson.put("success", reqSuccessMap.get(entry.getKey()));
			} else {
				reqJson.put("success", 0);
			}
			if(reqNotExecuteMap.containsKey(entry.getKey())) {
				if(reqSuccessMap.containsKey(entry.getKey())){
					reqSuccess--;
				}
				reqJson.put("notExecute", reqNotExecuteMap.get(entry.getKey()));
			} else {
				reqJson.put("notExecute", 0);
			}
			if(reqFailMap.containsKey(entry.getKey())) {
				if(reqSuccessMap.containsKey(entry.getKey())&&!reqNotExecuteMap.containsKey(entry.getKey())) {
					reqSuccess--;
				}
				reqFail++;
				reqJson.put("fail", reqFailMap.get(entry.getKey()));
			} else {
				reqJson.put("fail", 0);
			}
			reqDetailArr.add(reqJson);
		}
		returnJson.put("reqDetailArr", reqDetailArr);
		// 需求json
		returnJson.put("name", "测试需求");
		returnJson.put("total", reqTotal);
		returnJson.put("success", reqSuccess);
		returnJson.put("fail", reqFail);
		returnJson.put("notExecute", reqTotal-reqSuccess-reqFail);
		returnJson.put("successRate", calcuteRate(reqSuccess, reqTotal));
		
		return returnJson;
	}
	
	
	/**
	 * 从allrun_set_io表获取用例错误的set
	 * @param conn
	 * @param stmt
	 * @param caseErrorList 错误用例列表 RUNNAME,SETNAME
	 * @param projectId 项目ID
	 * @param path 输出目录，不为空时写入caseInfo.json
	 * @param projectName 项目名称
	 * @return 错误用例json数组
	 * @throws SQLException 
	 */
	private JSONArray getErrorCaseInfo(Connection conn,Statement stmt,List<String[]> caseErrorList,Integer projectId,String path,String projectName) throws SQLException {
		JSONArray jsonArr = new JSONArray();
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		StringBuffer condition = new StringBuffer();
		try {
			String sql = new StringBuilder("select name,set_name,value,description from testcenter_").append(projectId).append(".allrun_set_io where project_id = ").append(projectId).append(" and RUNNAME = ? and SET_NAME = ?").toString();
			pstmt = conn.prepareStatement(sql);
			// key:用例编号，value：出错的syn的名称
			Map<String ,String> caseErrorMap = new HashMap<String,String>();
			StringBuffer sb = new StringBuffer();
			System.out.println("错误用例个数："+caseErrorList.size()+"****");
			for(String[] value : caseErrorList) {
				pstmt.setString(1, value[0]);
				pstmt.setString(2, value[1]);
				rset = pstmt.executeQuery();
				int index = -1;
				while(rset.next()) {
					String[] values = rset.getString("value").split("\u0000");
					String[] fields = rset.getString("description").split("\u0000");
					for(int i=0;i<fields.length;i++) {
						if(fields[i].equals("tc_result")) {
							index = i;
							break;
						}
					}
					if(index == -1 || index >= values.length){
						sb.append("");
						continue;
					}
					if(values[index]!=null&&!"".equals(values[index])&&!values[index].startsWith("[0")){
						String name = rset.getString(1);
						sb.append(name.substring(name.lastIndexOf("#")+1, name.length())).append(":").append(StringUtil.getStringValue1(values[index])).append(" | ");
					}
				}
				caseErrorMap.put(value[1], sb.toString());
				sb.delete(0, sb.length());
				if(condition.length()>0){
					condition.append(" or");
				}
				condition.append(" table_name='").append(value[1]).append("'");
			}
			if(!"".equals(condition.toString())) {
				sql = new StringBuilder("select pk_id,name,table_name from testcenter_").append(projectId).append(".allcase where ").append(condition.toString()).toString();
				rset = stmt.executeQuery(sql);
				while(rset.next()) {
					JSONObject json = new JSONObject();
					json.put("projectName", projectName);
					json.put("name", rset.getString("name"));
					json.put("caseNo", rset.getInt("pk_id"));
					// 设置错误项目
					json.put("remark", caseErrorMap.get(rset.getString("table_name")));
					jsonArr.add(json);
				}
			}
			if(path!=null) {
				System.out.println("导出错误用例列表开始...............");
				writeFile(path, "caseInfo.json", jsonArr.toString());
				System.out.println("################生成caseInfo.json");
			}
			return jsonArr;
		} finally {
			if(rset!=null) {
				rset.close();
			}
			if(pstmt!=null) {
				pstmt.close();
			}
		}
	}
	
	private JSONObject getBugInfoByCycle(Statement stmt,Integer projectId,Integer cycleId,String path,String version,String projectName) 
			throws SQLException {
		String sql = new StringBuilder("select b1.alias,b1.bug_new_id,b1.reporter_id,b1.severity,b1.`status`,ut.username,ut.realname from testcenter_").append(projectId).append(".bug_table b1 ").append("inner join testcenter_").append(projectId).append(".user_table ut on b1.reporter_id = ut.id where b1.project_id=").append(projectId).append(" and fk_cycle_id like '%#").append(cycleId).append("#%'").toString();
		return getBugInfo(stmt, projectId, sql, path, version, projectName);
	}
	
	private JSONObject getBugInfo(Statement stmt,Integer projectId,String sql,String path,String version,String projectName) throws SQLException {
		long start = System.currentTimeMillis();
		ResultSet rset = null;
		Map<Integer, String> statusMap = getStatus();
		Map<Integer, String> severityMap = getSeverity();
		JSONObject returnJson = new JSONObject();
		String sql1 = new StringBuilder("select plname,tx_index,tx_desc from testcenter_").append(projectId).append(".tx_pklistmemo where plname='bug_table_severity' or plname='bug_table_status'").toString();
		rset = stmt.executeQuery(sql1);
		while(rset.next()) {
			if("bug_table_severity".equals(rset.getString("plname"))){
				if(rset.getString("tx_desc").startsWith("bug_table_severity")) {
					continue;
				}
				severityMap.put(rset.getInt("tx_index"), rset.getString("tx_desc"));
			} else if("bug_table_status".equals(rset.getString("plname"))){
				if(rset.getString("tx_desc").startsWith("bug_table_status")) {
					continue;
				}
				statusMap.put(rset.getInt("tx_index"), rset.getString("tx_desc"));
			}
		}
		int bugTotal = 0,closed = 0,notClosed = 0;
		JSONArray tmpArr = new JSONArray();
		rset = stmt.executeQuery(sql);
		while(rset.next()) {
			bugTotal++;
			if(rset.getInt("status")==8) {
				closed++;
			} else {
				notClosed++;
			}
			JSONObject json = new JSONObject();
			json.put("projectName", projectName);
			json.put("bugCode", rset.getInt("bug_new_id"));
			json.put("bugName", rset.getString("alias"));
			json.put("severity", severityMap.get(rset.getInt("severity")));
			json.put("status", statusMap.get(rset.getInt("status")));
			json.put("version", version);
			json.put("reporter", new StringBuilder(String.valueOf(rset.getString("realname"))).append("【").append(rset.getString("username")).append("】").toString());
			tmpArr.add(json);
		}
		JSONArray jsonArr = new JSONArray();
		JSONObject json = new JSONObject();
		json.put("projectName", projectName);
		json.put("total", bugTotal);
		json.put("closed", closed);
		json.put("exist", notClosed);
		json.put("existRate", calcuteRate(notClosed, bugTotal));
		jsonArr.add(json);
		returnJson.put("bugInfos", tmpArr);
		returnJson.put("bugTotals", jsonArr);
		
		long end = System.currentTimeMillis();
		System.out.println("查询缺陷统计耗时："+(end-start)+" 毫秒");
		
		if(path!=null){
			System.out.println("导出缺陷信息开始...............");
			writeFile(path, "bugInfo.json", tmpArr.toString());
			System.out.println("################生成bugInfo.json");
			System.out.println("导出缺陷信息结束...............");
		}
		
		return returnJson;
	}

	/**
	 * 状态集合
	 * @return
	 */
	private static Map<Integer,String> getStatus() {
		Map<Integer,String> statusMap = new HashMap<Integer,String>();
		statusMap.put(1, "新建");
		statusMap.put(2, "确认"); 
		statusMap.put(3, "分配"); 
		statusMap.put(4, "正在修改");
		statusMap.put(5, "修改完成 "); 
		statusMap.put(6, "驳回 "); 
		statusMap.put(7, "重开");
		statusMap.put(8, "关闭"); 
		return statusMap;
	}
	
	/**
	 * 严重程度集合
	 * @return
	 */
	private static Map<Integer,String> getSeverity() {
		Map<Integer,String> statusMap = new HashMap<Integer,String>();
		statusMap.put(1, "新特性");
		statusMap.put(2, "微不足道"); 
		statusMap.put(3, "文字错误"); 
		statusMap.put(4, "不合理或别扭");
		statusMap.put(5, "次要错误"); 
		statusMap.put(6, "严重错误"); 
		statusMap.put(7, "系统崩溃");
		statusMap.put(8, "系统死锁"); 
		return statusMap;
	}
	
	/**
	 * 讲内容写入文件
	 * @param path 文件路径
	 * @param fileName 文件名
	 * @param value 写入内容
	 */
	private void writeFile(String path,String fileName,String value){
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			fos = new FileOutputStream(new StringBuilder(String.valueOf(path)).append(File.separator).append(fileName).toString());
			osw = new OutputStreamWriter(fos,"UTF-8");
			osw.write(value);
			osw.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if(fos!=null) {
					fos.close();
				}
				if(osw!=null) {
					osw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 计算百分比（成功/总数）
	 * @param num1
	 * @param num2
	 * @return
	 */
	public String calcuteRate(Integer num1,Integer num2) {
		if(num2==0) {
			return "0%";
		}
		float value = (float)num1/num2;
		return df1.format(value);
	}

	public static void main(String[] args) {
		TcPlanExtendDAO test = new TcPlanExtendDAO();
		System.out.println(test.calcuteRate(30, 41));
	}

	@Override
	public void getRunLogInfo(String runName,Integer projectId,String path,String projectName,String title) throws Exception {
		Connection conn = null;
		Session session = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			JSONArray projectList = null;
			if(projectId == -1) {
				projectList = getProjectSets(stmt, Integer.parseInt(runName));
			} else {
				projectList = new JSONArray();
				JSONObject obj = new JSONObject();
				obj.put("projectId", projectId);
				obj.put("runName", runName);
				obj.put("projectName", projectName);
				projectList.add(obj);
			}
			JSONArray allProjectsLogs  = new JSONArray();
			for (Object object : projectList) {
				JSONObject project = (JSONObject)object;
				allProjectsLogs.add(loadOneProjectLog(stmt, rset, project.getInt("projectId"), project.getString("runName"), path, conn,project.getString("projectName")));
			}
			JSONObject titleJson = new JSONObject();
			titleJson.put("title", new StringBuilder("任务名称：").append(title).toString());
			writeFile(path, "cycleInfo.json", titleJson.toString());
			
			JSONArray reqDetailArr = new JSONArray(); 
			JSONArray allChartJson = new JSONArray();
			JSONArray errorCases = new JSONArray();
			JSONArray bugInfos = new JSONArray();
			JSONArray bugInfoTotals = new JSONArray();
			JSONArray modules =  new JSONArray();
			JSONObject autoRunInfo = new JSONObject();
			JSONArray sets = new JSONArray();
			((List<JSONObject>)allProjectsLogs).forEach(project ->{
				JSONObject reqJson = project.getJSONObject("reqJson");
				reqDetailArr.addAll(reqJson.getJSONArray("reqDetailArr"));
				allChartJson.add(project.getJSONObject("chartJson"));
				errorCases.addAll(project.getJSONArray("errorCases"));
				JSONObject bug = project.getJSONObject("bugInfo");
				bugInfos.addAll(bug.getJSONArray("bugInfos"));
				bugInfoTotals.addAll(bug.getJSONArray("bugTotals"));
				modules.add(project.getJSONObject("comJson"));
				modules.add(project.getJSONObject("caseJson"));
				modules.add(project.getJSONObject("reqJson"));
				sets.addAll(project.getJSONArray("sets"));
			});
			writeFile(path,"requirement.json", reqDetailArr.toString());
			writeFile(path,"reportChart.json", allChartJson.toString());
			writeFile(path,"caseInfo.json", errorCases.toString());
			writeFile(path,"bugInfo.json", bugInfos.toString());
			autoRunInfo.put("module", modules);
			autoRunInfo.put("bugInfo", bugInfoTotals);
			writeFile(path, "autoRunInfo.json", autoRunInfo.toString());
			writeFile(path, "baseInfo.json", sets.toString());
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}
	
	private JSONObject loadOneProjectLog(Statement stmt,ResultSet rset,int projectId,String runName,String path,Connection conn,String projectName) throws Exception {
		JSONObject returnInfo = new JSONObject();
		String database = setDatabase(projectId);
		// 用例集合<用例名称,用例状态>
		Map<String,Integer> existCaseMap = new HashMap<String,Integer>();
		int comTotal = 0,comSuccess = 0,comFail = 0;
		int caseTotal = 0,caseSuccess = 0,caseFail = 0,caseNotExecute = 0;
		// 周期所关联集总数<set名称,[未执行,成功,失败]>
		Map<String,int[]> cycleSetMap = new HashMap<String,int[]>();
		List<String[]> caseErrorList = new ArrayList<String[]>();
		int[] cycleSetCaseCount = null;
		String sql = new StringBuilder("select a.RUNNAME,b.TABLE_NAME,b.STATE,a.SETNAME,b.set_name,b.type from ").append(database).append(".allrun a inner join ").append(database).append(".allrun_caselog b on a.RUNTIMETABLE = b.RUNNAME where b.project_id = ").append(projectId).append(" and (type = 0 OR type = 2) and b.RUNNAME = ?").append(" order by TYPE ASC").toString();
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
		pstmt.setString(1, runName);
		rset = pstmt.executeQuery();
		while (rset.next()) {
			if (existCaseMap.containsKey(rset.getString(2))) {
				continue;
			} else {
				if(rset.getInt("type")==2){
					// 只统计已记录用例下的业务组件
					if(!existCaseMap.containsKey(rset.getString("set_name"))){
						continue;
					}
					comTotal = comTotal + 1;
					comSuccess = comSuccess + ((rset.getInt("state") == 2) ? 1 : 0);
					if (rset.getInt("state") == 3) {
						comFail = comFail +1;
					}
				} else {
					caseTotal++;
					String setName = rset.getString("set_name");
					if(cycleSetMap.containsKey(setName)) {
						cycleSetCaseCount = cycleSetMap.get(setName);
					} else {
						cycleSetCaseCount = new int[3];
						cycleSetMap.put(setName, cycleSetCaseCount);
					}
					if (rset.getInt("state") == 2) {
						caseSuccess ++;
						existCaseMap.put(rset.getString(2),2);
						cycleSetCaseCount[1]++;
					} else if(rset.getInt("state") == 3 || rset.getInt("state") == 4){
						caseFail ++;
						existCaseMap.put(rset.getString(2),3);
						// 记录错误用例
						caseErrorList.add(new String[]{rset.getString(1),rset.getString(2)});
						cycleSetCaseCount[2]++;
					} else if(rset.getInt("state") == 1 || rset.getInt("state") == 5 || rset.getInt("state") == 0){
						caseNotExecute++;
						existCaseMap.put(rset.getString(2),1);
						cycleSetCaseCount[0]++;
					}
				}
			}
		}
		} finally {
			pstmt.close();
		}
		returnInfo.put("projectName", projectName);
		JSONObject comJson = new JSONObject();
		comJson.put("projectName", projectName);
		comJson.put("name", "业务组件");
		comJson.put("total", comTotal);
		comJson.put("success", comSuccess);
		comJson.put("fail", comFail);
		comJson.put("notExecute", comTotal-comSuccess-comFail);
		comJson.put("successRate", calcuteRate(comSuccess, comTotal));
		returnInfo.put("comJson", comJson);
		
		JSONObject caseJson = new JSONObject();
		caseJson.put("projectName", projectName);
		caseJson.put("name", "测试用例");
		caseJson.put("total", caseTotal);
		caseJson.put("success", caseSuccess);
		caseJson.put("fail", caseFail);
		caseJson.put("notExecute", caseNotExecute);
		caseJson.put("successRate", calcuteRate(caseSuccess, caseTotal));
		returnInfo.put("caseJson", caseJson);
		JSONObject reqJson = getReqInfoByRunName(stmt, existCaseMap,runName,projectId,projectName);
		reqJson.put("projectName", projectName);
		returnInfo.put("reqJson", reqJson);
		returnInfo.put("errorCases", getErrorCaseInfo(conn, stmt, caseErrorList, projectId, null,projectName));
		returnInfo.put("bugInfo", getBugInfoByCase(stmt, projectId, existCaseMap, null,"",projectName));
		returnInfo.put("chartJson", createChartJson(comJson, caseJson, reqJson, null,projectName));
		JSONArray sets = createRunlogSetJson(cycleSetMap, stmt, projectId,runName,projectName);
		returnInfo.put("sets", sets);
		
		return returnInfo;
	}

	/**
	 * 查询用例统计数量
	 */
	@Override
	public JSONArray getCaseCountByProject(List<Integer> projectIds, List<String> times, int source) {
		Connection conn = null;
		Session session = null;
		Statement stmt = null;
		ResultSet rset = null;
		JSONArray returnJson = new JSONArray();
		ProjectDAO projectDAO = new ProjectDAO();
		try {
			for (Integer projectId : projectIds) {
				JSONObject projectObj = new JSONObject();
				ProjectTable projectTable = projectDAO.queryProjectById(projectId);
				session = openSession();
				conn = session.connection();
				stmt = conn.createStatement();
				try {
				
				JSONArray dates = new JSONArray();
				for (String time : times) {
					JSONObject timeObj = new JSONObject();
					String startTime = time.concat(" 00:00:00");
					String endTime = time.concat(" 23:59:59");
					JSONObject jsonObject = loadOneProjectDateLog(stmt, conn, projectId, startTime, endTime, source);
					timeObj.put("date", time);
					JSONObject caseJson = jsonObject.getJSONObject("caseJson");
					timeObj.putAll(caseJson);
					dates.add(timeObj);
				}
				projectObj.put("projectName", projectTable.getName());
				projectObj.put("dates", dates);
				returnJson.add(projectObj);
				} finally {
					closeSession(rset, stmt, conn, session);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return returnJson;
	}

	private JSONObject loadOneProjectDateLog(Statement stmt, Connection conn, Integer projectId, String startTime,
			String endTime, int source) throws SQLException {
		JSONObject returnInfo = new JSONObject();
		String database = setDatabase(projectId);
		int caseTotal = 0,caseSuccess = 0,caseFail = 0,caseNotExecute = 0;
		ResultSet rset;
		String sql = new StringBuilder("select a.RUNNAME,b.TABLE_NAME,b.STATE,a.SETNAME,b.set_name,b.type from ").append(database).append(".allrun a inner join ").append(database).append(".allrun_caselog b on a.RUNTIMETABLE = b.RUNNAME where b.project_id = ").append(projectId).append(" and (type = 0 OR type = 2) and a.SOURCEDB=")
				.append(source).append(" and a.FINISH >= ? and a.FINISH <= ? order by TYPE ASC").toString();
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
		pstmt.setString(1, startTime);
		pstmt.setString(2, endTime);
		rset = pstmt.executeQuery();
		while (rset.next()) {
			if (rset.getInt("type")==0) {
				caseTotal++;
				rset.getString("set_name");
				if (rset.getInt("state") == 2) {
					caseSuccess ++;
				} else if(rset.getInt("state") == 3 || rset.getInt("state") == 4){
					caseFail ++;
				} else if(rset.getInt("state") == 1 || rset.getInt("state") == 5 || rset.getInt("state") == 0){
					caseNotExecute++;
				}
			}
		}
		} finally {
			pstmt.close();
		}
		JSONObject caseJson = new JSONObject();
		caseJson.put("total", caseTotal);
		caseJson.put("success", caseSuccess);
		caseJson.put("fail", caseFail);
		caseJson.put("notExecute", caseNotExecute);
		caseJson.put("successRate", calcuteRate(caseSuccess, caseTotal));
		returnInfo.put("caseJson", caseJson);
		return returnInfo;
	}
	
	private JSONArray createRunlogSetJson(Map<String,int[]> cycleSetMap,Statement stmt,int projectId,String runName,String projectName) throws SQLException {
		ResultSet rset = null;
		String sql = new StringBuilder("SELECT a.`NAME`,a.TABLE_NAME FROM testcenter_").append(projectId).append(".allrun_set ars INNER JOIN testcenter_").append(projectId).append(".allset a ON ars.SET_NAME=a.TABLE_NAME WHERE ars.RUNNAME=?").append(" GROUP BY a.TABLE_NAME").toString();
		PreparedStatement pstmt = stmt.getConnection().prepareStatement(sql);
		pstmt.setString(1, runName);
		rset = pstmt.executeQuery();
		JSONArray jsonArr = new JSONArray();
		while(rset.next()) {
			if(cycleSetMap.containsKey(rset.getString(2))){
				int[] value = cycleSetMap.get(rset.getString(2));
				JSONObject json = new JSONObject();
				json.put("projectName", projectName);
				json.put("setName", rset.getString(1));
				json.put("success", value[1]);
				json.put("fail", value[2]);
				json.put("notExecute", value[0]);
				jsonArr.add(json);
			}
		}
		rset.close();
		pstmt.close();
		return jsonArr;
	}
	
	private JSONObject getBugInfoByCase(Statement stmt,Integer projectId,Map<String,Integer> existCaseMap,String path,String version,String projectName) 
			throws SQLException {
		// 用例名称集合
		StringBuffer caseTables = new StringBuffer();
		// 用例编号集合
		StringBuffer caseIds = new StringBuffer();
		for(String key : existCaseMap.keySet()) {
			caseTables.append(" OR TABLE_NAME='").append(key).append("'");
		}
		// 查询用例编号
		String sqlCase = new StringBuilder("SELECT pk_id FROM testcenter_")
				.append(projectId)
				.append(".allcase WHERE (1=0 ")
				.append(caseTables.toString())
				.append(")")
				.toString();
		ResultSet rs = stmt.executeQuery(sqlCase);
		while(rs.next()) {
			caseIds.append(" OR fk_case_id=").append(rs.getInt(1));
		}
		String sql = new StringBuilder("select b1.alias,b1.bug_new_id,b1.reporter_id,b1.severity,b1.`status`,ut.username,ut.realname from testcenter_")
				.append(projectId)
				.append(".bug_table b1 ")
				.append("inner join testcenter_")
				.append(projectId)
				.append(".user_table ut on b1.reporter_id = ut.id where b1.project_id=")
				.append(projectId)
				.append(" and (1=0 ")
				.append(caseIds.toString())
				.append(")")
				.toString();
		return getBugInfo(stmt, projectId, sql, path, version, projectName);
	}


	@Override
	public JSONArray getProjectSets(Statement stmt,int taskLogId) throws SQLException {
		Connection conn = null;
		Session session = null;
		ResultSet rs = null;
		JSONArray arr = new JSONArray();
		try {
			if(stmt == null) {
				session = openSession();
				conn = session.connection();
				stmt = conn.createStatement();
			}
			String sql = new StringBuilder("SELECT tl.TaskId,tl.Run_Name,td.ProjectId,pt.`name` FROM tasklog tl INNER JOIN taskmanage_detail td ON tl.TaskId=td.TaskId LEFT JOIN project_table pt ON td.ProjectId=pt.id WHERE Tasklog_Id=")
					.append(taskLogId)
					.append(" GROUP BY ProjectId")
					.toString();
			rs = stmt.executeQuery(sql);
			JSONObject obj = null;
			while(rs.next()) {
				obj = new JSONObject();
				obj.put("Run_Name", rs.getString(2));
				obj.put("projectId", rs.getInt(3));
				obj.put("projectName", rs.getString(4));
				arr.add(obj);
			}
			for (Object object : arr) {
				JSONObject o = (JSONObject)object;
				sql=new StringBuilder("SELECT RUNTIMETABLE FROM testcenter_")
						.append(o.getInt("projectId"))
						.append(".allrun ar WHERE RUNNAME=?")
						.toString();
				PreparedStatement pstmt = stmt.getConnection().prepareStatement(sql);
				try {
					pstmt.setString(1, o.getString("Run_Name"));
					rs = pstmt.executeQuery();
					if(rs.next()) {
						o.put("runName", rs.getString(1));
					}
				} finally {
					pstmt.close();
				}
			}
			return arr;
		} finally {
			closeSession(rs, null, conn, session);
		}
	}

}
