package com.ralrivo.tc.dao;

import com.ralrivo.tc.runner.RCom;
import com.ralrivo.tc.runner.RuntimeStatistics;
import com.ralrivo.tc.runner.SetStatistics;
import com.ralrivo.tc.testcase.TestSet;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import org.hibernate.Session;

public class RuntimeDAO extends UserInfoDAO implements IRuntimeDAO{

	protected Session session = null;
	
	
	@Override
	public void analyzeTaskRunEnv(TestSet set,
			Map<Integer, Map<Integer, RCom>> comTaskProtoType,
			RuntimeStatistics rs, Connection conn) throws Exception {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			Map<String, Map<String, Integer[]>> reqtotal = new HashMap<String, Map<String, Integer[]>>();
			SetStatistics vi = analyzeTaskRunEnvInternal(stmt, set, comTaskProtoType, reqtotal);
			rs.increaseTotalCases(vi.getCaseCount());
			rs.increaseTotalComs(vi.getComCount());
			rs.setRoleCount(vi.getRoleCount());
			rs.setSetList_reqTotal(reqtotal);
			Map<Integer, Integer> wlmii = vi.getWLCount();
			Iterator<Integer> wlii = wlmii.keySet().iterator();
			while (wlii.hasNext()) {
				rs.addWorkLineType(wlii.next());
			}
		} finally{
			closeConnection(null, stmt, null);
		}
	}

	@Override
	public void analyzeRunEnv(TestSet set, Map<Integer, RCom> comProtoType,
			RuntimeStatistics rs, Integer projectId, Connection conn, String runLevel) throws Exception {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			SetStatistics vi = analyzeRunEnvInternal(stmt, set, comProtoType,
					projectId, runLevel);
			rs.increaseTotalCases(vi.getCaseCount());
			rs.increaseTotalComs(vi.getComCount());
			rs.setRoleCount(vi.getRoleCount());
			Map<Integer, Integer> wlmii = vi.getWLCount();
			Iterator<Integer> wlii = wlmii.keySet().iterator();
			while (wlii.hasNext()) {
				rs.addWorkLineType(wlii.next());
			}
		} finally{
			closeConnection(null, stmt, null);
		}
	}

	@Override
	public void analyzeTaskRunEnv(TestSet set,
			Map<Integer, Map<Integer, RCom>> comTaskProtoType,
			RuntimeStatistics rs, Connection conn, String runLevel) throws Exception {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			SetStatistics vi = analyzeTaskRunEnvInternal(stmt, set, comTaskProtoType,
					runLevel);
			rs.increaseTotalCases(vi.getCaseCount());
			rs.increaseTotalComs(vi.getComCount());
			rs.setRoleCount(vi.getRoleCount());
			Map<Integer, Integer> wlmii = vi.getWLCount();
			Iterator<Integer> wlii = wlmii.keySet().iterator();
			while (wlii.hasNext()) {
				rs.addWorkLineType(wlii.next());
			}
		} finally{
			closeConnection(null, stmt, null);
		}
	}
	
	private SetStatistics analyzeRunEnvInternal(Statement stmt, TestSet set,
			Map<Integer, RCom> comProtoType, Integer projectId)
			throws Exception {
		try {
			SetStatistics mvi = new SetStatistics();

			int totalCases = 0;
			int totalComs = 0;
			Vector<TestSet> tables = new Vector<TestSet>();
			if ("setList".equals(set.getTypeTest())) {
				int childCount = set.getChildCount();
				for (int i = 0; i< childCount; i++) {
					TestSet child = (TestSet)set.getChildAt(i);
					child.setTypeTest("allset_set");
					tables.add(child);
				}
			} else {
				String database = setDatabase(projectId);
				String relativeset_table_name = set.getTypeTest();
				ResultSet rset = null;
				StringBuffer sqlstr = new StringBuffer();
				sqlstr.append("select ast.case_type,ast.case_role,ast.table_name,ast.case_clazz,ast.set_Name");
				if ("allcase_set".equals(relativeset_table_name)) {
					sqlstr.append(",fk_com_id");
				}
				sqlstr.append(" from ").append(database).append(".").append(relativeset_table_name).append(" ast left join ").append(database).append(".")
					.append("allcase ac on ast.table_name = ac.table_name ").append(" where ast.project_Id= ")
					.append(projectId).append(set.getSelectCaseTableNameString()).append(" and set_Name = ?")
					.append(" and ac.name is not null");
				PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
				pstmt.setString(1, set.getTableName());
				rset = pstmt.executeQuery();
				while (rset != null && rset.next()) {
					int caseType = rset.getInt(1);
					String caseRole = rset.getString(2);
					String tableName = rset.getString(3); 
					String setName = rset.getString(5);
					if (caseType == 2) {
						int comId = rset.getInt(6);
						totalComs++;
						if(!(caseRole == null || caseRole.trim().equals(""))){
							mvi.addRoleCount(caseRole, 1);
						}
						RCom rc = comProtoType.get(comId);
						mvi.addWLCount(rc.getWLType(), 1);
					} else if (caseType == 0) {
						totalCases++;
						TestSet relative_case = new TestSet();
						relative_case.setTableName(tableName);
						relative_case.setSetName(setName);
						relative_case.setTypeTest("allcase_set");
						tables.add(relative_case);
					} else {
						TestSet relative_set = new TestSet();
						relative_set.setTableName(tableName);
						relative_set.setSetName(setName);
						relative_set.setTypeTest("allset_set");
						tables.add(relative_set);
					}
				}
				rset.close();
				pstmt.close();
			}
			for (int i = 0; i < tables.size(); i++) {
				SetStatistics smvi = new SetStatistics();
				TestSet relative_set = tables.get(i);
				smvi = analyzeRunEnvInternal(stmt, relative_set, comProtoType, projectId);
				totalCases += smvi.getCaseCount();
				totalComs += smvi.getComCount();
				mvi.addRoleCount(smvi.getRoleCount());
				mvi.addWLCount(smvi.getWLCount());
			}
			mvi.setCaseCount(totalCases);
			mvi.setComCount(totalComs);
			return mvi;
		} catch (Exception e) {
			throw new Exception("数据加载异常！请确认各模块之间是否刷新");
		}
	}
	
	private SetStatistics analyzeTaskRunEnvInternal(Statement stmt,TestSet set,Map<Integer, Map<Integer, RCom>> comTaskProtoType,Map<String, Map<String, Integer[]>> reqtotal) throws Exception{
		try {
			SetStatistics mvi = new SetStatistics();

			int totalCases = 0;
			int totalComs = 0;
			Vector<TestSet> tables = new Vector<TestSet>();
			if ("setList".equals(set.getTypeTest())) {
				int childCount = set.getChildCount();
				for (int i = 0; i< childCount; i++) {
					TestSet child = (TestSet)set.getChildAt(i);
					child.setTypeTest("allset_set");
					tables.add(child);
				}
			} else {
				String database = setDatabase(set.getProjectId());
				String relativeset_table_name = set.getTypeTest();
				ResultSet rset = null;
				StringBuffer sqlstr = new StringBuffer();
				sqlstr.append("select ast.case_type,ast.case_role,ast.table_name,ast.case_clazz,ast.set_Name");
				if ("allcase_set".equals(relativeset_table_name)) {
					sqlstr.append(",fk_com_id");
				}
				sqlstr.append(" from ").append(database).append(".").append(relativeset_table_name).append(" ast left join ").append(database).append(".")
					.append("allcase ac on ast.table_name = ac.table_name ").append(" where ast.project_Id= ")
					.append(set.getProjectId()).append(set.getSelectCaseTableNameString()).append(" and set_Name = ?")
					.append(" and ac.name is not null");
				
				PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
				pstmt.setString(1, set.getTableName());
				rset = pstmt.executeQuery();
				while (rset != null && rset.next()) {
					int caseType = rset.getInt(1);
					String caseRole = rset.getString(2);
					String tableName = rset.getString(3); 
					String setName = rset.getString(5);
					if (caseType == 2) {
						int comId = rset.getInt(6);
						totalComs++;
						if(!(caseRole == null || caseRole.trim().equals(""))){
							mvi.addRoleCount(caseRole, 1);
						}
						RCom rc = comTaskProtoType.get(set.getProjectId()).get(comId);
						mvi.addWLCount(rc.getWLType(), 1);

					} else if (caseType == 0) {
						totalCases++;
						TestSet relative_case = new TestSet();
						relative_case.setProjectId(set.getProjectId());
						relative_case.setTableName(tableName);
						relative_case.setSetName(setName);
						relative_case.setTypeTest("allcase_set");
						tables.add(relative_case);
					} else {
						TestSet relative_set = new TestSet();
						relative_set.setProjectId(set.getProjectId());
						relative_set.setTableName(tableName);
						relative_set.setSetName(setName);
						relative_set.setTypeTest("allset_set");
						tables.add(relative_set);
					}
				}
				rset.close();
				pstmt.close();
				if ("allset_set".equals(relativeset_table_name)) {
					// case counts per requirement, accumulated per project into reqtotal
					StringBuffer sql = new StringBuffer();
					sql.append("select rq.rqid,rq.name ,count(ast.table_name) num from ").append(database).append(".allset_set ast left join ").append(database).append(".")
						.append("allcase ac on ast.table_name = ac.table_name ").append(" INNER JOIN ").append(database).append(".tc_req_scene trs on ac.fk_scene_id = trs.pk_id")
						.append(" INNER JOIN ").append(database).append(".requirement rq on trs.fk_req_id = rq.rqid").append(" where ast.project_Id= ")
						.append(set.getProjectId()).append(set.getSelectCaseTableNameString()).append(" and set_Name = ?")
						.append(" and ac.name is not null GROUP BY rq.rqid");
					PreparedStatement reqStmt = stmt.getConnection().prepareStatement(sql.toString());
					reqStmt.setString(1, set.getTableName());
					rset = reqStmt.executeQuery();
					Map<String, Integer[]> reqs = null;
					if(reqtotal.containsKey(set.getProjectId() + "_"+set.getProName()))
						reqs = reqtotal.get(set.getProjectId() + "_"+set.getProName());
					else 
						reqs = new HashMap<String, Integer[]>();
					Integer[] total = null;
					String key = null;
					while(rset.next()){
						key = rset.getString("rqid").concat("_").concat(rset.getString("name"));
						if(reqs.containsKey(key)){
							total = reqs.get(key);
							total[0] = total[0] + rset.getInt("num");
							total[2] = total[2] + rset.getInt("num");
						} else {
							total = new Integer[4];
							total[0] = rset.getInt("num");
							total[1] = 0;
							total[2] = rset.getInt("num");
							total[3] = 0;
						}
						reqs.put(key, total);
					}
					rset.close();
					reqStmt.close();
					reqtotal.put(set.getProjectId() + "_"+set.getProName(), reqs);
				}
			}
			for (int i = 0; i < tables.size(); i++) {
				SetStatistics smvi = new SetStatistics();
				TestSet relative_set = tables.get(i);
				smvi = analyzeTaskRunEnvInternal(stmt, relative_set, comTaskProtoType, reqtotal);
				totalCases += smvi.getCaseCount();
				totalComs += smvi.getComCount();
				mvi.addRoleCount(smvi.getRoleCount());
				mvi.addWLCount(smvi.getWLCount());
			}
			mvi.setCaseCount(totalCases);
			mvi.setComCount(totalComs);
			return mvi;
		} catch (Exception e) {
			throw new Exception("数据加载异常！请确认各模块之间是否刷新");
		}
	}
	
	private SetStatistics analyzeRunEnvInternal(Statement stmt, TestSet set,
			Map<Integer, RCom> comProtoType, Integer projectId, String runLevel)
			throws Exception {
		try {
			SetStatistics mvi = new SetStatistics();

			int totalCases = 0;
			int totalComs = 0;
			String[] level = runLevel.split(",");
			Vector<TestSet> tables = new Vector<TestSet>();
			if ("setList".equals(set.getTypeTest())) {
				int childCount = set.getChildCount();
				for (int i = 0; i< childCount; i++) {
					TestSet child = (TestSet)set.getChildAt(i);
					child.setTypeTest("allset_set");
					tables.add(child);
				}
			} else {
				String database = setDatabase(projectId);
				String relativeset_table_name = set.getTypeTest();
				ResultSet rset = null;
				StringBuffer sqlstr = new StringBuffer();
				sqlstr.append("select ast.case_type,ast.case_role,ast.table_name,ast.case_clazz,ast.set_Name");
				if ("allcase_set".equals(relativeset_table_name)) {
					sqlstr.append(",fk_com_id");
				}
				sqlstr.append(" from ").append(database).append(".").append(relativeset_table_name).append(" ast left join ").append(database).append(".")
					.append("allcase ac on ast.table_name = ac.table_name ").append(" where ast.project_Id= ")
					.append(projectId).append(set.getSelectCaseTableNameString()).append(" and set_Name = ?")
					.append(" and ac.name is not null").append(" and ac.default3 in (");
				for (int i = 0; i < level.length - 1; i++) {
					sqlstr.append("?").append(",");
				}
				sqlstr.append("?").append(")");
				
				PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
				pstmt.setString(1, set.getTableName());
				for (int i = 0; i < level.length; i++) {
					pstmt.setString(i + 2, level[i]);
				}
				rset = pstmt.executeQuery();
				while (rset != null && rset.next()) {
					int caseType = rset.getInt(1);
					String caseRole = rset.getString(2);
					String tableName = rset.getString(3); 
					String setName = rset.getString(5);
					if (caseType == 2) {
						int comId = rset.getInt(6);
						totalComs++;
						if(!(caseRole == null || caseRole.trim().equals(""))){
							mvi.addRoleCount(caseRole, 1);
						}
						RCom rc = comProtoType.get(comId);
						mvi.addWLCount(rc.getWLType(), 1);
					} else if (caseType == 0) {
						totalCases++;
						TestSet relative_case = new TestSet();
						relative_case.setTableName(tableName);
						relative_case.setSetName(setName);
						relative_case.setTypeTest("allcase_set");
						tables.add(relative_case);
					} else {
						TestSet relative_set = new TestSet();
						relative_set.setTableName(tableName);
						relative_set.setSetName(setName);
						relative_set.setTypeTest("allset_set");
						tables.add(relative_set);
					}
				}
				rset.close();
				pstmt.close();
			}
			for (int i = 0; i < tables.size(); i++) {
				SetStatistics smvi = new SetStatistics();
				TestSet relative_set = tables.get(i);
				smvi = analyzeRunEnvInternal(stmt, relative_set, comProtoType, projectId, runLevel);
				totalCases += smvi.getCaseCount();
				totalComs += smvi.getComCount();
				mvi.addRoleCount(smvi.getRoleCount());
				mvi.addWLCount(smvi.getWLCount());
			}
			mvi.setCaseCount(totalCases);
			mvi.setComCount(totalComs);
			return mvi;
		} catch (Exception e) {
			throw new Exception("数据加载异常！请确认各模块之间是否刷新");
		}
	}
	
	private SetStatistics analyzeTaskRunEnvInternal(Statement stmt,TestSet set,Map<Integer, Map<Integer, RCom>> comTaskProtoType,String runLevel) throws Exception{
		try {
			SetStatistics mvi = new SetStatistics();

			int totalCases = 0;
			int totalComs = 0;
			String[] level = runLevel.split(",");
			Vector<TestSet> tables = new Vector<TestSet>();
			if ("setList".equals(set.getTypeTest())) {
				int childCount = set.getChildCount();
				for (int i = 0; i< childCount; i++) {
					TestSet child = (TestSet)set.getChildAt(i);
					child.setTypeTest("allset_set");
					tables.add(child);
				}
			} else {
				String database = setDatabase(set.getProjectId());
				String relativeset_table_name = set.getTypeTest();
				ResultSet rset = null;
				StringBuffer sqlstr = new StringBuffer();
				sqlstr.append("select ast.case_type,ast.case_role,ast.table_name,ast.case_clazz,ast.set_Name");
				if ("allcase_set".equals(relativeset_table_name)) {
					sqlstr.append(",fk_com_id");
				}
				sqlstr.append(" from ").append(database).append(".").append(relativeset_table_name).append(" ast left join ").append(database).append(".")
					.append("allcase ac on ast.table_name = ac.table_name ").append(" where ast.project_Id= ")
					.append(set.getProjectId()).append(set.getSelectCaseTableNameString()).append(" and set_Name = ?")
					.append(" and ac.name is not null").append(" and ac.default3 in (");
				for (int i = 0; i < level.length - 1; i++) {
					sqlstr.append("?").append(",");
				}
				sqlstr.append("?").append(")");
				
				PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
				pstmt.setString(1, set.getTableName());
				for (int i = 0; i < level.length; i++) {
					pstmt.setString(i + 2, level[i]);
				}
				rset = pstmt.executeQuery();
				while (rset != null && rset.next()) {
					int caseType = rset.getInt(1);
					String caseRole = rset.getString(2);
					String tableName = rset.getString(3); 
					String setName = rset.getString(5);
					if (caseType == 2) {
						int comId = rset.getInt(6);
						totalComs++;
						if(!(caseRole == null || caseRole.trim().equals(""))){
							mvi.addRoleCount(caseRole, 1);
						}
						RCom rc = comTaskProtoType.get(set.getProjectId()).get(comId);
						mvi.addWLCount(rc.getWLType(), 1);

					} else if (caseType == 0) {
						totalCases++;
						TestSet relative_case = new TestSet();
						relative_case.setProjectId(set.getProjectId());
						relative_case.setTableName(tableName);
						relative_case.setSetName(setName);
						relative_case.setTypeTest("allcase_set");
						tables.add(relative_case);
					} else {
						TestSet relative_set = new TestSet();
						relative_set.setProjectId(set.getProjectId());
						relative_set.setTableName(tableName);
						relative_set.setSetName(setName);
						relative_set.setTypeTest("allset_set");
						tables.add(relative_set);
					}
				}
				rset.close();
				pstmt.close();
			}
			for (int i = 0; i < tables.size(); i++) {
				SetStatistics smvi = new SetStatistics();
				TestSet relative_set = tables.get(i);
				smvi = analyzeTaskRunEnvInternal(stmt, relative_set, comTaskProtoType, runLevel);
				totalCases += smvi.getCaseCount();
				totalComs += smvi.getComCount();
				mvi.addRoleCount(smvi.getRoleCount());
				mvi.addWLCount(smvi.getWLCount());
			}
			mvi.setCaseCount(totalCases);
			mvi.setComCount(totalComs);
			return mvi;
		} catch (Exception e) {
			throw new Exception("数据加载异常！请确认各模块之间是否刷新");
		}
	}
	
	@Override
	public Map<String, RCom> loadComponentInfo(Integer projectId)
			throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		Map<String, RCom> coms = new HashMap<String, RCom>();
		try {
			conn = session.connection();
			String sqlstr = new StringBuilder("select MODULENAME,SCRIPTNAME,RUNNERID from ").append(database).append(".component where project_Id='").append(projectId)
					.append("' and MODULENAME IS NOT NULL").toString();
			pstmt = conn.prepareStatement(sqlstr);
			rset = pstmt.executeQuery();
			while(rset.next()){
				RCom rcom = new RCom();
					String scriptName = rset.getString(2);
					rcom.setScriptName(scriptName);
					rcom.setWlType(rset.getInt(3));
					coms.put(rset.getString(1), rcom);
			}
				return coms;
		} finally {
			closeConnection(rset, pstmt, conn);
		}
	}

	@Override
	public Map<Integer, RCom> loadComponentInfo(Integer projectId, Connection conn)
			throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		Map<Integer, RCom> coms = new HashMap<Integer, RCom>();
		try{
			String sqlstr = new StringBuilder("select pk_id,MODULENAME,SCRIPTNAME,RUNNERID,DATANAME from ").append(database).append(".component where project_Id=").append(projectId)
					.append(" and level=1 and MODULENAME IS NOT NULL and SCRIPTNAME IS NOT NULL").toString();
			pstmt = conn.prepareStatement(sqlstr);
			rset = pstmt.executeQuery();
			while(rset.next()){
				RCom rcom = new RCom();
					String scriptName = rset.getString(3);
					String scriptNameXMl = rset.getString(5);
					rcom.setScriptName(projectId.toString().concat("_").concat(scriptNameXMl).concat("_").concat(scriptName));
					rcom.setWlType(rset.getInt(4));
					coms.put(rset.getInt(1), rcom);
			}
			return coms;
		}finally{
			closeConnection(rset, pstmt, null);
		}
	}
	
}
