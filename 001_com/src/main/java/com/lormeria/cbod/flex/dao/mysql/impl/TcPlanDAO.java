/*
 * Reads test runs, executed cases, requirement counts, attribute columns and bugs from per-project
 * schemas, and appends cycle ids to bug rows. Every method opens its own Hibernate session, takes
 * its JDBC connection, runs plain SQL and calls closeSession in a finally block, so the logger is
 * the only state shared between calls. getRunNameByPlanId builds an OR condition over run names
 * whose form matches the runname argument of getDemTotaByCycle, which wraps it in parentheses.
 * When no row matches, most readers return an empty string, zero or an empty collection;
 * getAttributeProject returns null instead.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;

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

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TcPlanDAO extends UserInfoDAO implements ITcPlanDAO {
					/**
					 * Shared logger; getDemTotal writes the SQL error message here before
					 * rethrowing.
					 */
					Logger log = Logger.getLogger(TcPlanDAO.class);
				

				@Override
				public String getRunId(Integer runProId, Integer cycleSetId) throws SQLException {
					String database = setDatabase(runProId);
					Session session = openSession();
					Connection conn = session.connection();
					PreparedStatement ps = null;
					ResultSet rs = null;
					// Stays "" when no run matches both ids; if several rows match, only the first
					// one read is returned.
					String runId = "";
					String sql = "select run_id from " + database + ".mcm_run_baseinfo where RUN_PROJECT_ID = ? and CYCLE_SET_ID = ?";
					try {
					ps = conn.prepareStatement(sql);
					ps.setInt(1, runProId);
					ps.setInt(2, cycleSetId);
					rs = ps.executeQuery();
					if (rs.next()) {
						runId = rs.getString("run_id");
					}
					} finally {
					this.closeSession(rs, ps, conn, session);
					}
					return runId;
				}

				@Override
				@SuppressWarnings("unchecked")
				public List<Map<String, String>> getCaseByRunLogId(int projectId, List runLogIdList, String lang)
				throws SQLException {
					List<Map<String, String>> caseList = new ArrayList<Map<String, String>>();
						String database = setDatabase(projectId);
						Session session = openSession();
						Connection conn = session.connection();
						PreparedStatement ps = null;
						ResultSet rs = null;
						try {
						// Builds one placeholder per run log id, e.g. two ids give " and
						// (lc.log_run_baseinfo_id = ? or lc.log_run_baseinfo_id = ?)".
						String runLogIdStr = "";//日志Id列表
						int runLogIdListLen = runLogIdList.size();
						String value = null;
						runLogIdStr += " and";
						//日志ID列表
						for(int i = 0; i < runLogIdListLen; i++) {
							if (i == 0) {
								runLogIdStr += " (lc.log_run_baseinfo_id = ?";
							} else {
								runLogIdStr += " or lc.log_run_baseinfo_id = ?";
							}
						}
						runLogIdStr += ")";
						StringBuffer sql = new StringBuffer("SELECT c.pk_id,c.name,c.run_state,lc.case_error_desc,c.fk_scene_id,lr.run_name FROM  " + database +
							".mcm_run_log_baseinfo as lr ");
						sql.append("inner join " + database + ".mcm_case_log_baseinfo as lc on lr.run_log_id = lc.log_run_baseinfo_id ");
						sql.append("inner join " + database + ".allcase as c on lc.log_source_id = c.pk_id ");
						sql.append("where c.project_id = " + projectId + " ");
						// With an empty id list the clause would be " and)", so it is appended
						// only when ids exist; the query then covers every run log of the project.
						if (runLogIdListLen > 0) {
							sql.append(runLogIdStr);
						}
						sql.append(" order by c.pk_id");
						ps = conn.prepareStatement(sql.toString());
						//绑定日志ID参数
						for(int i = 0; i < runLogIdListLen; i++) {
							// Ids are bound as strings through toString(), in the same order as
							// the placeholders built above.
							ps.setString(i + 1, runLogIdList.get(i).toString());
						}
						rs = ps.executeQuery();
						String sceneIdStr = "";
						sceneIdStr += " and (";
						int index = 0;
						while (rs.next()) {
							Map<String, String> testCase = new HashMap<String, String>();
							testCase.put("caseId", rs.getString(1));
							testCase.put("caseName", rs.getString(2));
							testCase.put("caseState", rs.getString(3));
							//没有被执行
							if (rs.getInt(3) == 0) {
							value = TCLang.getString("tcPlanDao.notRun",lang);
							testCase.put("caseStateStr", value);
							}
							//成功
							if (2 == rs.getInt(3)) {
							value = TCLang.getString("tcPlanDao.success",lang);
							testCase.put("caseStateStr", value);
							}
							//失败
							if (3 == rs.getInt(3)) {
							value = TCLang.getString("tcPlanDao.fails",lang);
							testCase.put("caseStateStr", value);
							}
							// Requirement fields start empty and are filled only if the second
							// query finds this case's scene.
							testCase.put("reqId", "");
							testCase.put("reqName", "");
							testCase.put("caseError", rs.getString(4) == null ? "" : rs.getString(4));
							testCase.put("sceneId", rs.getString(5) == null ? "" : rs.getString(5));
							testCase.put("runName", rs.getString(6));
							caseList.add(testCase);
							// Collects each case's scene id into " and ( s.pk_id = a or s.pk_id =
							// b)" for the requirement lookup; one term is added per case row, so
							// the same scene can repeat.
							if (index == 0) {
								sceneIdStr += " s.pk_id = " + rs.getString(5);
								index += 1;
							} else {
								sceneIdStr += " or s.pk_id = " + rs.getString(5);
							}
						}
						sceneIdStr += ")";
						//关闭相关对象
						rs.close();
						ps.close();
						sql = new StringBuffer("SELECT s.pk_id,r.rqId,r.name FROM " + database + ".tc_req_scene as s ");
						sql.append("inner join " + database + ".requirement as r on s.fk_req_id = r.rqid ");
						sql.append("where s.project_id = " + projectId + " ");
						sql.append("and r.project_id = " + projectId + " ");
						// With no cases, sceneIdStr is " and ()", so the scene filter is skipped
						// and all scenes of the project are read.
						if (caseList.size() > 0) {
							sql.append(sceneIdStr);
						}
						ps = conn.prepareStatement(sql.toString());
						rs = ps.executeQuery();
						while (rs.next()) {
						// Each scene row is matched against every case, so cost grows as scenes ×
						// cases. A case whose scene links to several requirements keeps the last
						// one read.
						for(Map<String, String> caseObj : caseList) {
						//共同的场景ID才能设置需求ID,需求名称
						if (rs.getString(1).equals(caseObj.get("sceneId"))) {
						caseObj.put("reqId", rs.getString(2));
						caseObj.put("reqName", rs.getString(3));
						}
						}
						}
						} finally {
							this.closeSession(rs, ps, conn, session);
						}
					return caseList;
				}

				@Override
				public int getReqNumByProjectId(int projectId) throws SQLException {
					int reqNum = 0;
					String database = setDatabase(projectId);
					Session session = openSession();
					Connection conn = session.connection();
					PreparedStatement ps = null;
					ResultSet rs = null;
					// Counts every requirement row of the project; returns 0 if the query yields
					// no row.
					StringBuffer sql = new StringBuffer("SELECT count(rqid) FROM " + database +
					".requirement where project_id = ?");
					try {
					ps = conn.prepareStatement(sql.toString());
					ps.setInt(1, projectId);
					rs = ps.executeQuery();
					if (rs.next()) {
						reqNum = rs.getInt(1);
					}
					} finally {
						this.closeSession(rs, ps, conn, session);
					}
					return reqNum;
				}

				@Override
				public String getRunNameByPlanId(Integer cycleId,Integer projectId) throws SQLException {
					String database=this.setDatabase(projectId);
					Session session=this.openSession();
					Connection conn = session.connection();
					Statement sm=null;
					ResultSet rs=null;
					StringBuffer condition=new StringBuffer();
					try {
						// Rows come newest start first, so run names appear in that order in the
						// condition.
						String sql="select runTimeTable from "+database+".allrun where sourceDB="+cycleId+" ORDER BY start desc";
						sm=conn.createStatement();
						rs=sm.executeQuery(sql);
						while (rs.next()) {
							// Joins names as "runname='a' or runname='b'"; when no run exists the
							// result is an empty string.
							if(condition.length()>0) condition.append(" or ");
							condition.append("runname='").append(rs.getString(1)).append("'");
						}//end of while
						// The statement and result set are closed here because the finally block
						// releases only the session.
						rs.close();
						sm.close();
					} catch (SQLException e) {
						e.printStackTrace();
						throw  e;
					} finally {
						this.closeSession(session);
					}
					return condition.toString();
				}

				@SuppressWarnings("unused")
				@Override
				public Map<Integer, List<String>> getDemTotaByCycle(String runname, Integer projectid)
						throws SQLException {
					Statement ps = null;
					Session session = openSession();
					Connection conn = session.connection();
					Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();
					ResultSet rs = null;
					StringBuffer sql = new StringBuffer();
					try {
						ps= conn.createStatement();
						List<String> tables = null;
						 
						sql.append("select req_id,case_table_name from ")
						.append(DefaultSchema.getDatabase(projectid))
						.append(".allrun_req_scene where project_id = ")
						.append(projectid).append(" and (").toString();
						// runname is inserted verbatim inside the parentheses, so it must be a
						// complete condition such as the one getRunNameByPlanId returns.
						sql.append(runname).append(") order by req_id");
						rs= ps.executeQuery(sql.toString());
						while(rs.next()){
							// Grouping depends on the order by req_id: rows of one requirement
							// arrive together, so tables still refers to that requirement's list
							// when the key already exists.
							if(!map.containsKey(rs.getInt(1))){
								tables = new Vector<String>();
								map.put(rs.getInt(1), tables);
							}
							tables.add(rs.getString(2));
						}
						return map;
					} catch (SQLException e) {
						e.printStackTrace();
						throw  e;
					} finally {
						this.closeSession(rs, ps, conn, session);
					}
				}
				@Override
				public Integer getDemTotal(Integer projectId) throws SQLException {
					Session session = null;
					Connection conn = null;
					PreparedStatement pstmt = null;
					ResultSet rs = null;
					try {
						String database=this.setDatabase(projectId);
						session = this.openSession();
						conn = session.connection();
						// Counts only requirements whose RQ_CHILD_NO is 0.
						String sql = "select count(*) count from "+database+".requirement where project_Id = ? and RQ_CHILD_NO =?";
						pstmt = conn.prepareStatement(sql);
						pstmt.setInt(1, projectId);
						pstmt.setInt(2, 0);
						rs =pstmt.executeQuery();
						if(rs.next()) return rs.getInt(1);
					}catch (SQLException ex) {
						log.error(ex.getMessage());
						throw ex;
					} finally {
						closeSession(rs, pstmt, conn, session);
					}
					// Reached only when the count query returns no row.
					return 0;
				}

				@Override
				public Map<Integer, AttriButeProject> getAttributeProject(
				int projectId, Integer moduleType) throws SQLException {
				Map<Integer, AttriButeProject> attributeMap = null;
				Session session = null;
				Connection conn = null;
				Statement stmt = null;
				ResultSet rset = null;
				try{
				String database=this.setDatabase(projectId);
				session = this.openSession();
				conn = session.connection();
				stmt=conn.createStatement();
				String sql = "SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM " + database + ".AttriButeProject ap left join "+ database +
				".attribute a on ap.fk_attribute_id = a.id where ap.ap_moduleType =" + moduleType+" and projectId ="+projectId;
				rset = stmt.executeQuery(sql);
				// The map is created with the first row, so a project without matching attribute
				// rows gets null, not an empty map.
				if(rset.next()){
				attributeMap = new HashMap<Integer, AttriButeProject>();
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));
				ap.setColumIndex(rset.getInt("column_seq"));
				ap.setAttributeId(rset.getInt("fk_attribute_id"));
				// Keyed by column_seq; a later row with the same sequence replaces the earlier
				// entry.
				attributeMap.put(rset.getInt("column_seq"), ap);
				}
				while(rset.next()){
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));
				ap.setColumIndex(rset.getInt("column_seq"));
				ap.setAttributeId(rset.getInt("fk_attribute_id"));
				attributeMap.put(rset.getInt("column_seq"), ap);
				}
				}catch(SQLException ex){
				throw  ex;
				}finally{
				this.closeSession(rset, stmt, conn, session);
				}
				return attributeMap;
				}

				@Override
				public List<String> qureyCycleIds(String sql) throws SQLException {
					List<String> cycleIds = new ArrayList<String>();
					Session session = null;
					Connection conn = null;
					PreparedStatement pstmt = null;
					ResultSet rs = null;
					try {
						session = this.openSession();
						conn = session.connection();
						pstmt = conn.prepareStatement(sql);
						rs = pstmt.executeQuery();
						while (rs.next()) {
							cycleIds.add(rs.getString(1));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						closeSession(rs, pstmt, conn, session);
					}
					return cycleIds;
				}

				@Override
				public void updateCycleIdByBugId(JSONObject param) throws SQLException {
					// param must hold projectId, id (the cycle) and bugIds, an array of objects
					// each with a bugId.
					int projectId = param.getInt("projectId");
					int cycleId = param.getInt("id");
					JSONArray bugIds = param.getJSONArray("bugIds");
					Session session = null;
					Connection conn = null;
					PreparedStatement pstmt = null;
					try {
						session = this.openSession();
						conn = session.connection();
						for (Object obj : bugIds) {
							JSONObject bugJson = JSONObject.fromObject(obj);
							int bugId = bugJson.getInt("bugId");
							// Appends "<cycleId>#" to the bug's existing cycle list, e.g.
							// fk_cycle_id "3#" with cycle 7 becomes "3#7#".
							String sql = "update testcenter_"+projectId+".bug_table t1 set t1.fk_cycle_id=concat(t1.fk_cycle_id,'"+cycleId+"#') where t1.id="+bugId+" and t1.project_id="+projectId;
							pstmt = conn.prepareStatement(sql);
							pstmt.executeUpdate();
							pstmt.close();
						}
						// A single commit covers all bugs, and any exception rolls every update
						// back before being rethrown as SQLException.
						conn.commit();
					} catch (Exception e) {
						if (conn != null) conn.rollback();
						e.printStackTrace();
						throw new SQLException(e.getMessage(), e);
					} finally {
						closeSession(null, pstmt, conn, session);
					}
				}

				@Override
				public List<BugTable> checkBugFixedInVersion(String name, String projectId) {
					Session session = this.openSession();
					Connection conn = session.connection();
					PreparedStatement pst = null;
					ResultSet rs = null;
					// projectId arrives as a string: it is parsed to pick the schema and bound as
					// text in the project_id filter.
					String database = setDatabase(Integer.parseInt(projectId));
					String sql = "select id,alias,bug_new_id,fixed_in_version from "+database+".bug_table where fixed_in_version = ? and project_id = ?";
					List<BugTable> list = new ArrayList<BugTable>();
					try {
						pst = conn.prepareStatement(sql);
						pst.setString(1, name);
						pst.setString(2, projectId);
						rs = pst.executeQuery();
						while(rs.next()) {
							BugTable bug = new BugTable();
							bug.setId(rs.getInt(1));
							bug.setAlias(rs.getString(2));
							bug.setBugnewid(rs.getInt(3));
							bug.setFixedInVersion(rs.getString(4));
							list.add(bug);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					} finally {
						closeSession(rs, pst, conn,session);
					}
					return list;
				}
				}
