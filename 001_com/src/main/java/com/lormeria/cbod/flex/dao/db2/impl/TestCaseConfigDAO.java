/*
 * Stores imported test cases and looks up case, requirement and attribute data over JDBC
 * connections taken from Hibernate sessions. A case list first goes through the list-only
 * addCaseToDB, which splits it by whether a primary key is already set. The two-list overload then
 * numbers the new cases, opens one transaction, hands each part to the connection-taking insert or
 * update method, and commits once at the end. The insert and update paths write each case's steps
 * as manualcase rows and flush batches every 30 rows. The lookup methods each open and close their
 * own session.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseConfigDAO;
import com.lormeria.cbod.flex.synchornized.TcCaseDeal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import com.hibernate.mapping.AttriButeTable;
import com.hibernate.mapping.FileManage;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.util.StringUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Date;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.ralrivo.tc.testcase.Argument;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import java.io.IOException;

public class TestCaseConfigDAO extends UserInfoDAO implements ITestCaseConfigDAO{
	Logger log = Logger.getLogger(TestCaseConfigDAO.class);
	/**
	 * System DAO from the factory, used by getCaseId to obtain the starting values for case ids
	 * and table-name numbers.
	 */
	protected ISystemDAO syDao = FlexDAOFactory.getInstance().getSystemDAO();
	@Override
	public void addCaseToDB(List<CaseBean> caseList, String tier ,
			Integer projectId) throws SQLException {
		// Stays null until the first case with a pk id is found, so the overload receives null
		// when every case is new.
		List<CaseBean> updateList = null;
		CaseBean bean;
		for (int i = 0; i < caseList.size(); i++) {
			bean = caseList.get(i);
			if (bean.getPkId() != null) {
				if (updateList == null) {
					updateList = new ArrayList<CaseBean>();
				}
				updateList.add(bean);
				// Moves the case out of the caller's list in place. Decrementing i makes the next
				// pass read the element that slid into this index: for [A, B(pk 5), C], B is
				// removed at i=1 and C is then read at i=1 too.
				caseList.remove(i--);
			}
		}
		// caseList now holds only the cases without a pk id.
		addCaseToDB(caseList, updateList, tier, projectId);
	}
	
	@Override
	public void getreqSeneID(List<CaseBean> caseList, Integer projectId) {}

	@Override
	public void addRequirementFile(List<CaseBean> caseList, String tier,
			String phase, String requirementName, int projectId)
			throws SQLException {}
	
	/**
	 * 保存用例：新用例新增，已存在的用例修改
	 * @param caseNewList
	 * @param caseUpdateList
	 * @param tier
	 * @param projectId
	 * @throws SQLException
	 */
	public void addCaseToDB(List<CaseBean> caseNewList, List<CaseBean> caseUpdateList, String tier,
			Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;

		try {
			// Runs before the session opens, so new cases keep their assigned pk id and Set table
			// name even if the later transaction fails.
			getCaseId(caseNewList, projectId);
			session = openSession();
			conn = session.connection();			
			// Inserts and updates share one transaction. Any exception rolls both back, is
			// printed, and is not rethrown to the caller.
			conn.setAutoCommit(false);

			if (caseNewList.size() > 0) {
				log.info("导入系统不存在的用例");
				addCaseToDB(caseNewList, tier ,projectId, conn);
			}
			if (caseUpdateList != null && caseUpdateList.size() > 0) {
				log.info("修改系统存在的用例");
				updateCaseToDB(caseUpdateList, tier ,projectId, conn);
			}
			conn.commit();
		} catch (Exception ex) {
			if (conn != null) conn.rollback();
			ex.printStackTrace();
		} finally {
			closeSession(null, null, conn, session);
		}
	}
	
	/**
	 * 添加新用例
	 * @param caseUpdateList
	 * @param tier
	 * @param projectId
	 * @param conn
	 * @throws SQLException
	 */
	public void addCaseToDB(List<CaseBean> caseUpdateList,  String tier , Integer projectId, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		// Leaf attributes are written through the same connection first, so they commit or roll
		// back together with the steps below.
		TcCaseDeal.addLeafAttribute(caseUpdateList, tier, projectId, conn, setDatabase(projectId));
		
		String sql = new StringBuilder("insert into ").append(setDatabase(projectId.intValue())).append(".manualcase (seq,contant,project_id,table_name,expected_result,description) values (?,?,?,?,?,?)").toString();
		pstmt = conn.prepareStatement(sql);
		try {
		// count runs across all cases, so a batch is sent every 30 rows regardless of case
		// boundaries. For example, 65 steps go out as 30, 30 and a final 5 at the trailing
		// executeBatch.
		int count = 0;
		for (CaseBean bean : caseUpdateList) {
			// Cases without steps add no manualcase rows.
			if(bean.getSteps()==null){
				continue;
			}
			// seq restarts at 1 for each case and gives the step order within that case.
			int i = 1;
			for (ManualCase mc : bean.getSteps()) {
				pstmt.setInt(1, i++);
				pstmt.setString(2, mc.getStep());
				pstmt.setInt(3, projectId);
				pstmt.setString(4, bean.getTableName());
				pstmt.setString(5, mc.getExpectedResult());
				pstmt.setString(6, mc.getDescription());
				pstmt.addBatch();
				count++;
				if (count%30==0) {
					pstmt.executeBatch();
				}
			}
		}
		pstmt.executeBatch();
		} finally {
			pstmt.close();
		}
	}
	
	/**
	 * 修改已存在的用例
	 * @param caseNewList
	 * @param tier
	 * @param conn
	 * @throws SQLException
	 */
	public void updateCaseToDB(List<CaseBean> caseNewList,String  tier,Integer projectId,Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		String sql;
		try{
			// Leaf attributes are updated first on the caller's connection, inside the same
			// transaction as the step rewrite below.
			TcCaseDeal.updateLeafAttribute(caseNewList,projectId,conn, setDatabase(projectId));
			int count = 0;
			// Multi-table DELETE that removes the manualcase rows whose table_name and project_id
			// match the allcase row with the given pk id, i.e. every stored step of that case.
			sql = new StringBuilder("delete ").append(setDatabase(projectId.intValue())).append(".tmp from ").append(setDatabase(projectId.intValue())).append(".manualcase tmp, ")
						.append(setDatabase(projectId.intValue())).append(".allcase ac where tmp.table_name = ac.table_name and tmp.project_id = ac.project_id and ac.project_id = ? and ac.pk_id = ?").toString();
			pstmt = conn.prepareStatement(sql);

			for (CaseBean bean : caseNewList) {
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, bean.getPkId());
				pstmt.addBatch();
				count++;
				if (count%30==0) {
					pstmt.executeBatch();
				}
			}

			pstmt.executeBatch();

			// Reinserts the steps from the beans after all deletes have run. seq is numbered from
			// 1 per case and batches are flushed every 30 rows, as in the insert path. Rows are
			// written under bean.getTableName() as the bean holds it; the name is not read from
			// allcase.
			if (caseNewList != null && caseNewList.size() > 0) {
				sql = new StringBuilder("insert into ").append(setDatabase(projectId.intValue())).append(".manualcase (seq,contant,project_id,table_name,expected_result,description) values (?,?,?,?,?,?)").toString();
				pstmt.close();
				pstmt = conn.prepareStatement(sql);
				count = 0;
				for (CaseBean bean : caseNewList) {
					if(bean.getSteps()==null){
						continue;
					}
					int i = 1;
					for (ManualCase mc : bean.getSteps()) {
						pstmt.setInt(1, i++);
						pstmt.setString(2, mc.getStep());
						pstmt.setInt(3, projectId);
						pstmt.setString(4, bean.getTableName());
						pstmt.setString(5, mc.getExpectedResult());
						pstmt.setString(6, mc.getDescription());
						pstmt.addBatch();
						count++;
						if (count%30==0) {
							pstmt.executeBatch();
						}
					}
				}
				pstmt.executeBatch();
			}
		}
		finally{
			pstmt.close();
		}
	}
	
	private void getCaseId(List<CaseBean> caseList, Integer projectId) {
		int size = caseList.size();
		// Both counters are advanced by the list size, and each returned value is used as the
		// first of size consecutive numbers. For example, size 3 with returns 100 and 7 gives pk
		// ids 100, 101, 102 and table names Set7, Set8, Set9.
		int pkId = syDao.increaseTranLenIndex("allcase",size, projectId);
		int tableId = syDao.increaseTranLenIndex("set_allcase",size, projectId);

		for (CaseBean bean : caseList) {
			// 生成id
			bean.setPkId(pkId++);
			bean.setTableName(new StringBuilder("Set").append(tableId++).toString());
		}
	}
	
	@Override
	public Map<Integer, Map<String, Object[]>> getExistCase(
			List<Integer> existGroupId, Integer projectId) throws SQLException {
		// Stays null when no group has a child case and also when an exception is caught, so
		// callers must handle a null result.
		Map<Integer, Map<String,Object[]>> caseGroupMap = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder("select pk_id,name,table_name from ").append(setDatabase(projectId.intValue())).append(".allcase where project_id = ? and parent_id = ?").toString();
			
			pstmt = conn.prepareStatement(sql);
			Map<String,Object[]> caseMap = null;
			// Runs one query per group id, reusing the prepared statement with new parameters.
			for (Integer pkId : existGroupId) {
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, pkId);
				rset = pstmt.executeQuery();
				caseMap = null;
				while (rset.next()) {
					if (caseMap == null) {
						caseMap = new HashMap<String,Object[]>();
					}
					// Keyed by case name, so two children with the same name leave only the later
					// row. Each value is {pk_id as Integer, table_name}.
					caseMap.put(
						rset.getString("name"),
								new Object[]{rset.getInt("pk_id"),rset.getString("table_name")}
						);
				}
				// Groups without children are left out of the result map.
				if (caseMap != null) {
					if (caseGroupMap == null) {
						caseGroupMap = new HashMap<Integer, Map<String,Object[]>>();
					}
					caseGroupMap.put(pkId, caseMap);
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			closeSession(rset,pstmt,conn,session);
		}
		return caseGroupMap;
	}

	@Override
	public int getCaseOrderIdByProject(int projectId) throws SQLException {
		return 0;
	}

    /**
     * Builds a slash-separated path of requirement names from the root down to the requirement
     * whose default5 equals reqCode. For example, requirement C under B under A (parent_id 0)
     * gives "A/B/C", while an unknown code gives an empty string.
     */
    public String getReqGroup(String reqCode, int projectId) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        StringBuffer sb = new StringBuffer();
        String sqlReqId = "select rqId,name,parent_id from requirement where default5=? and project_id=?";
        String sqlReqGroup = "select name,parent_id from requirement where rqId=? and project_id=?";
        int parentId = 0;
        int reqId = 0;

        try {
            session = this.openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sqlReqId);
            ps.setString(1, reqCode);
            ps.setInt(2, projectId);
            rs = ps.executeQuery();
            // Only the first matching row is used. With no match, parentId stays 0 and the loop
            // below is skipped.
            if (rs.next()) {
                reqId = rs.getInt("rqId");
                parentId = rs.getInt("parent_id");
                sb.append(rs.getString("name"));
            }

            // walk up the parents and prefix their names
            while (parentId != 0) {
                ps = conn.prepareStatement(sqlReqGroup);
                ps.setInt(1, parentId);
                ps.setInt(2, projectId);
                rs = ps.executeQuery();
                if (rs.next()) {
                    parentId = rs.getInt("parent_id");
                    sb.insert(0, rs.getString("name") + "/");
                } else {
                    // A parent id with no requirement row ends the walk and leaves the path as
                    // built so far.
                    break;
                }
            }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return sb.toString();
    }

    /**
     * Maps each requirement's default5 code to its rqid for the project. A later row with the same
     * code replaces the earlier one.
     */
    public Map<String, Integer> getReqCodeGroup(int projectId, int isReview) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, Integer> reqCode = new HashMap<String, Integer>();

        String sql = "SELECT rqid,default5 from requirement WHERE PROJECT_ID = ?";
        try {
            // isReview 1 narrows the result to requirements whose review column is 2; any other
            // value returns all of them.
            if (isReview == 1) {
                sql = sql.concat(" and review = 2");
            }
            session = this.openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sql);
            ps.setInt(1, projectId);
            rs = ps.executeQuery();
            while (rs.next()) {
                reqCode.put(rs.getString("default5"), rs.getInt("rqid"));
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            log.error(e.getMessage());
            throw e;
        } finally {
            this.closeSession(rs, ps, conn, session);
        }

        return reqCode;
    }

    /**
     * Loads the attribute definitions whose Ab_Name is in names and keys each one by its trimmed
     * name.
     */
    public Map<String, AttriButeTable> getCaseAttributeBeanByName(List<String> names, Integer moduleId) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        AttriButeTable at = null;
        Map<String, AttriButeTable> atList = new HashMap<String, AttriButeTable>();
        try {
            StringBuilder sql = new StringBuilder("select id,Ab_Name,DefaultValue,required,Show_type,Ab_desc from attribute where Module_type = ? and templet_id = ? and (");
            // Adds one OR-ed placeholder per name. For example, two names give "( Ab_Name = ? or
            // Ab_Name = ?)", and the names are bound at indexes 3 and 4.
            for (int i = 0; i < names.size(); i++) {
                if (i > 0) {
                    sql.append(" or ");
                }
                sql.append(" Ab_Name = ?");
            }
            sql.append(")");
            session = this.openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sql.toString());
            // Module_type is fixed to 4 here, and moduleId is bound to templet_id.
            ps.setInt(1, 4);
            ps.setInt(2, moduleId);
            for (int i = 0; i < names.size(); i++) {
                ps.setString(3 + i, names.get(i));
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                at = new AttriButeTable();
                at.setId(rs.getInt("id"));
                at.setAbName(rs.getString("Ab_Name"));
                at.setDefaultValue(rs.getString("DefaultValue"));
                at.setRequired(rs.getInt("required"));
                at.setShowType(rs.getInt("Show_type"));
                at.setAbDesc(rs.getString("Ab_desc"));
                // The map key is trimmed, but the stored abName keeps the column value as read.
                atList.put(rs.getString("Ab_Name").trim(), at);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            log.error(e.getMessage());
            throw e;
        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return atList;
    }
}
