package com.lormeria.cbod.flex.dao.db2.impl;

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
 * 该类主要用于返回树形结构用例
 *
 */
public class TestCaseExtendDAO extends UserInfoDAO implements ITestCaseExtendDAO{
	Logger log = Logger.getLogger(TestCaseExtendDAO.class);
	/**
	 * <li>得到指定层级下的用例树</li>
	 * @param tierSet 用例层级
	 * @param projectId 项目ID
	 * @return 用例树
	 */
	@Override
	public Vector<Allcase> getTier(Set<String> tierSet,Integer projectId) throws SQLException{
			// An empty or null tier set returns an empty vector without opening a session.
			Vector<Allcase> vc = new Vector<Allcase>();
			if(tierSet==null || tierSet.size()==0){
				return vc;
			}
			PreparedStatement stmt = null;
			Session session = null;
			Connection conn = null;
			ResultSet rset = null;
			try {
				session = openSession();
				conn = session.connection();
				StringBuffer sqlcondtion;
				Map<Integer,Allcase> keyMap = new HashMap<Integer,Allcase>();
				sqlcondtion = new StringBuffer()
								.append(new StringBuilder("select pk_id,name,parent_id,tier from ").append(setDatabase(projectId.intValue())).append(".allcase where project_id = ").toString())
								.append(projectId)
								.append(" and (");
				// i only marks that the first condition has been written. The result is one
				// "tier=?" per entry, joined by " or ".
				int i=0;
				for(String tier : tierSet){
					if(i>0){
						sqlcondtion.append(" or ");
					}else if(i==0){
						i++;
					}
					sqlcondtion.append("tier=?");
				}
				sqlcondtion.append(") order by tier");
				
				log.debug(new StringBuilder("...sql:").append(sqlcondtion.toString()).toString());
				stmt = conn.prepareStatement(sqlcondtion.toString());
				int index = 1;
				// Placeholders are bound by iterating the same set again, so the values line up
				// with the conditions above.
				for(String tier : tierSet){
					stmt.setString(index++, tier);
				}
				rset = stmt.executeQuery();
				while(rset.next()){
					Allcase tmpAcase = new Allcase();//得到当前级的用例,其中包含了所有相同级的子节点
					tmpAcase.setName(rset.getString(2));
					tmpAcase.setPkId(rset.getInt(1));
					tmpAcase.setParentId(rset.getInt(3));
					tmpAcase.setTier(rset.getString(4));
					// A row whose parent has not been read yet becomes a top-level node. Parents
					// must come earlier in the result order to be nested.
					if(!keyMap.containsKey(tmpAcase.getParentId())){//keyMap里面没有其父节点
						keyMap.put(tmpAcase.getPkId(), tmpAcase);
						vc.add(tmpAcase);
						continue;
					}
					Allcase parentCase = keyMap.get(tmpAcase.getParentId());//父节点信息
					if(parentCase!=null){
						parentCase.setChildren(tmpAcase);
					}
					// Registered so that later rows can attach to it as their parent.
					keyMap.put(tmpAcase.getPkId(), tmpAcase);
				}
				keyMap.clear();
			} finally {
				closeSession(rset,stmt,conn,session);
			}
			return vc;
	}
	
	@Override
	public List<String[]> getCaseClazz(List<Integer> groupIdList, List<Integer> caseIdList,Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		List<String[]> caseList = null;
		try {
			session = openSession();
			conn = session.connection();
			caseList = getCaseByGroupId(groupIdList,conn ,projectId);
			List<String[]> tmpList = getCaseById(caseIdList,conn,projectId);
			if(caseList != null){
				if(tmpList != null){
					caseList.addAll(tmpList);
				}
			}else{
				caseList = tmpList;
			}
		} finally {
			closeSession(null,null,conn,session);
		}
		return caseList;
	}
	
	private List<String[]> getCaseByGroupId(List<Integer> groupIdList, Connection conn,Integer projectId) throws SQLException {
		PreparedStatement pstmt  = null;
		ResultSet rset = null;
		List<String[]> caseList = null;
		try {
			if (groupIdList != null && groupIdList.size() > 0) {
				List<String> tierList = new ArrayList<String>(groupIdList.size());
				StringBuffer sql = new StringBuffer().append("select tier from ")
				.append(setDatabase(projectId.intValue())).append(".allcase where project_id = ? and (");
				int i=0;
				for (Integer pkId : groupIdList) {
					if (i>0) {
						sql.append(" or ");
					} else {
						i++;
					}
					// Group ids are written into the SQL as integers; only project_id is bound.
					sql.append("pk_id=").append(pkId);
				}
				sql.append(")");
				
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				while(rset.next()) {
					tierList.add(rset.getString(1));
				}
				sql.delete(0, sql.length());
				// Second query: level-1 cases whose tier starts with any group's tier.
				sql.append("select name,table_name from ").append(setDatabase(projectId.intValue())).append(".allcase where level = 1 and project_id = ? and (");
				i=0;
				for (String tier : tierList) {
					if (i>0) {
						sql.append(" or ");
					} else {
						i++;
					} 
					sql.append("tier like ?");
				}
				sql.append(")");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				int index = 2;
				for (String tier : tierList) {
					// The trailing % turns each tier into a prefix match, so "01" matches "01" and
					// "0102".
					pstmt.setString(index++, tier + "%");
				}
				rset = pstmt.executeQuery();
				while(rset.next()) {
					if (caseList == null) {
						caseList = new ArrayList<String[]>();
					}
					caseList.add(new String[] {rset.getString(1), rset.getString(2)});
				}
			}
		} finally {
			closeSession(rset,pstmt,null,null);
		}
		return caseList;
	}
	
	private List<String[]> getCaseById(List<Integer> caseIdList, Connection conn,Integer projectId) throws SQLException {
		PreparedStatement pstmt  = null;
		ResultSet rset = null;
		List<String[]> caseList = null;
		try {
			if (caseIdList != null && caseIdList.size() > 0) {
				// Returns an empty list when ids are given but none match, and null when no ids
				// are given.
				caseList = new ArrayList<String[]>(caseIdList.size());
				StringBuffer sql = new StringBuffer().append(
						new StringBuilder("select name,table_name from ").append(setDatabase(projectId.intValue())).append(".allcase where project_id = ? and (")
						);
				int i=0;
				for (Integer pkId : caseIdList) {
					if (i>0) {
						sql.append(" or ");
					} else {
						i++;
					}
					sql.append("pk_id=").append(pkId);
				}
				sql.append(")");
				
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				while(rset.next()) {
					caseList.add(new String[] {rset.getString(1), rset.getString(2)});
				}
			}
		} finally {
			closeSession(rset,pstmt,null,null);
		}
		return caseList;
	}
	
}
