/*
 * Reads case-tree data from a project's allcase table. getTier builds parent/child trees of the
 * rows whose tier is in a given set. getCaseClazz collects {name, table_name, ""} triples from two
 * sources and concatenates them: the level-1 cases under the given groups (found by tier prefix)
 * and the cases given directly by id.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.lormeria.cbod.flex.dao.inter.ITestCaseExtendDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 用例生成辅助类扩展
 *
 */
public class TestCaseExtendDAO extends UserInfoDAO implements ITestCaseExtendDAO {

	Logger log = Logger.getLogger(TestCaseExtendDAO.class);

	/**
	 * An empty or null tierSet returns an empty vector without opening a session.
	 */
	@Override
	public Vector<Allcase> getTier(Set<String> tierSet, Integer projectId)
			throws SQLException {
		Vector<Allcase> vc = new Vector<Allcase>();
		if(tierSet!=null && tierSet.size() != 0){
			PreparedStatement stmt=null;
			Session session = null;
			Connection conn = null;
			ResultSet rset = null;
			try{
				session = openSession();
				conn = session.connection();

				Map<Integer,Allcase> keyMap = new HashMap<Integer, Allcase>();
				StringBuffer sqlcondtion = new StringBuffer();
				// project_id is appended as a literal, while each tier gets its own placeholder,
				// bound in iteration order below.
				sqlcondtion.append(new StringBuilder("select pk_id,name,parent_id,tier from ").append(setDatabase(projectId)).append(".allcase where project_id = ").toString()).append(projectId).append(" and tier in (");
				int i = 0;
				for(String tier : tierSet){
					// The counter only marks that the first item has been written, so commas go
					// before every later placeholder.
					if(i>0){
						sqlcondtion.append(" , ");
					}else if(i==0){
						i++;
					}
					sqlcondtion.append("?");
				}
				sqlcondtion.append(") order by tier");
				log.debug(new StringBuilder("...sql:").append(sqlcondtion.toString()).toString());
				stmt = conn.prepareStatement(sqlcondtion.toString());
				int idx = 1;
				for(String tier : tierSet){
					stmt.setString(idx++, tier);
				}
				rset=stmt.executeQuery();
				while(rset.next()){
					Allcase tmpAcase = new Allcase();
					tmpAcase.setName(rset.getString(2));
					tmpAcase.setPkId(rset.getInt(1));
					tmpAcase.setParentId(rset.getInt(3));
					tmpAcase.setTier(rset.getString(4));
					// Rows come ordered by tier. A row whose parent has not been read yet becomes
					// a top-level entry in vc, and a later row is attached to an already-read
					// parent through setChildren.
					if(!keyMap.containsKey(tmpAcase.getParentId())){
						keyMap.put(tmpAcase.getPkId(), tmpAcase);
						vc.add(tmpAcase);
						continue;
					}
					Allcase parentCase = keyMap.get(tmpAcase.getParentId());
					if(parentCase != null) parentCase.setChildren(tmpAcase);
					keyMap.put(tmpAcase.getPkId(), tmpAcase);
				}
				keyMap.clear();

			}finally{
				closeSession(rset,stmt,conn,session);
			}
		}
		return vc;
	}

	/**
	 * Returns null when both lookups find nothing; otherwise the group results come first,
	 * followed by the id results.
	 */
	@Override
	public List<String[]> getCaseClazz(List<Integer> groupIdList,List<Integer> caseIdList,
			Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		List<String[]> caseList = null;
		try{
			session = openSession();
			conn = session.connection();
			caseList = getCaseByGroupId(groupIdList,conn,projectId);
			List<String[]> tmpList = getCaseById(caseIdList,conn,projectId);
			if(caseList!=null){
				if(tmpList!=null){
					caseList.addAll(tmpList);
				}
			}else{
				caseList = tmpList;
			}
		}finally{
			closeSession(null,null,conn,session);
		}
		return caseList;
	}

	/**
	 * Runs two queries on the caller's connection. The first reads the tiers of the given group
	 * rows; the second selects every level-1 case whose tier starts with one of those tiers, so
	 * tier "001" matches "001", "001002" and so on.
	 */
	private List<String[]> getCaseByGroupId(List<Integer> groupIdList,Connection conn, Integer projectId) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String[]> caseList = null;
		try{
			if(groupIdList!=null && groupIdList.size()>0){
				List<String> tierList = new ArrayList<String>(groupIdList.size());
				StringBuffer sql = new StringBuffer();
				sql.append("select tier from ").append(setDatabase(projectId)).append(".allcase where project_id = ? and (");
				int i=0;
				for(Integer pkId : groupIdList){
					if(i>0){
						sql.append(" or ");
					}else{
						i++;
					}
					sql.append("pk_id=").append(pkId);
				}
				sql.append(")");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				while(rset.next()){
					tierList.add(rset.getString(1));
				}
				// The first result set and statement are closed before the variables are reused
				// for the second query.
				closeSession(rset,pstmt,null,null);
				// No matching groups returns null, not an empty list.
				if(tierList.isEmpty()) return caseList;

				sql.delete(0,sql.length());
				sql.append("select name,table_name from ").append(setDatabase(projectId)).append(".allcase where level = 1 and project_id = ? and (");
				i=0;
				for(String tier:tierList){
					if(i>0){
						sql.append(" or ");
					}else{
						i++;
					}
					sql.append("tier like '").append(tier).append("%'");
				}
				sql.append(")");
				pstmt=conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				while(rset.next()){
					if(caseList == null) caseList = new ArrayList<String[]>();
					caseList.add(new String[]{rset.getString(1),rset.getString(2),""});
				}
			}
		}finally{
			closeSession(rset,pstmt,null,null);
		}
		return caseList;
	}

	/**
	 * Returns null when no ids are given, but an empty list when ids are given and no rows match;
	 * the third element of each entry is always "".
	 */
	private List<String[]> getCaseById(List<Integer> caseIdList,Connection conn, Integer projectId) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String[]> caseList = null;
		try{
			if(caseIdList!=null && caseIdList.size()>0){
				caseList = new ArrayList<String[]>(caseIdList.size());
				StringBuffer sql = new StringBuffer();
				sql.append(new StringBuilder("select name,table_name from ").append(setDatabase(projectId)).append(".allcase where project_id = ? and (").toString());
				int i=0;
				for(Integer pkId : caseIdList){
					if(i>0){
						sql.append(" or ");
					}else{
						i++;
					}
					sql.append("pk_id=").append(pkId);
				}
				sql.append(")");
				pstmt=conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				while(rset.next()){
					caseList.add(new String[]{rset.getString(1),rset.getString(2),""});
				}
			}
		}finally{
			closeSession(rset,pstmt,null,null);
		}
		return caseList;
	}


}
