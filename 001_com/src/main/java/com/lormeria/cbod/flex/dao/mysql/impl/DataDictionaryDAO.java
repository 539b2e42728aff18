/*
 * Reads and rewrites priority lists in the testcenter schema: tx_pklist names the lists of type
 * 'S', and tx_pklistmemo holds each list's entries keyed by plname and tx_index. The read methods
 * page through the lists and return one list's entries as objects with plname and name keys.
 * saveData takes that same shape back and makes the stored entries match it by position. The read
 * methods print an SQLException and return what they have, while saveData passes errors to its
 * caller.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

public class DataDictionaryDAO extends UserInfoDAO implements IDataDictionaryDAO {

	/**
	 * Returns one page of lists as id (fldname) and name (plname). pageIndex counts from 1, so
	 * page 3 of size 20 gives limit 40,20. On a failed read, the rows gathered so far are
	 * returned.
	 */
	@Override
	public JSONArray loadPriority(int projectID, int pageIndex, int pageCount) {
		
		JSONArray jsonArr = new JSONArray();
		Session session = null;
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        session = openSession();
        conn = session.connection();
        String sql = new StringBuilder().append("select fldname,plname from testcenter.").append("tx_pklist")
        					.append(" where type='S' ")
        					.append(" limit ").append((pageIndex-1)*pageCount)
        					.append(",").append(pageCount).toString();
        try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()){
				JSONObject obj = new JSONObject();
				obj.put("id", rs.getString(1));
				obj.put("name", rs.getString(2));
				jsonArr.add(obj);
			}
			
			return jsonArr;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
            closeSession(rs, ps, conn, session);
        }
		return jsonArr;
	}
	
	/**
	 * Returns 0 both when the query fails and when it yields no row.
	 */
	@Override
	public int loadPriorityCount(int projectId){
		
		Session session = null;
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        session = openSession();
        conn = session.connection();
        // This counts only rows with type 'S', the same rows that loadPriority returns.
        String sql = new StringBuilder().append("select count(*) from testcenter.")
        					.append("tx_pklist")
        					.append(" where type='S' ").toString();
        try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			if(rs.next())
				return rs.getInt(1);
			else
				return 0;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
            closeSession(rs, ps, conn, session);
        }
		return 0;
	}
	
	/**
	 * Entries of the list whose plname equals id, in tx_index order. The name key carries tx_desc,
	 * the key saveData reads back.
	 */
	@Override
	public JSONArray loadPriorityData(int projectID, String id){
		
		JSONArray jsonArr = new JSONArray();
		Session session = null;
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        session = openSession();
        conn = session.connection();
        String sql = new StringBuilder().append("select plname,tx_desc from testcenter.")
        							.append("tx_pklistmemo")
        							.append(" where plname=? order by tx_index").toString();
        try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, id);
			rs = ps.executeQuery();
			while(rs.next()){
				JSONObject obj = new JSONObject();
				obj.put("plname", rs.getString(1));
				obj.put("name", rs.getString(2));
				jsonArr.add(obj);
			}
			return jsonArr;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
            closeSession(rs, ps, conn, session);
        }
		return jsonArr;
	}
	
	/**
	 * Entry i of priList becomes tx_index i+1. The list name comes from the first element, so
	 * priList must not be empty.
	 */
	@Override
    public void saveData(JSONArray priList, int projectId) throws Exception{
        Session session = null;
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        session = openSession();
        conn = session.connection();
        int maxindex = 0;
        JSONObject obj = (JSONObject)priList.get(0);
        String plname = obj.getString("plname");
        String sql = new StringBuilder().append("select max(tx_index) from testcenter.")
        				.append("tx_pklistmemo")
        				.append(" where plname=?").toString();
        try {
            ps = conn.prepareStatement(sql);
            ps.setString(1, plname);
            rs = ps.executeQuery();
            while(rs.next()){
                // max(tx_index) is NULL for a list with no entries, and getInt reads that as 0, so
                // all elements are then inserted.
                maxindex = rs.getInt(1);
            }
            // With 3 stored and 5 given, indexes 4 and 5 are inserted with tx_value equal to the
            // index and project_id -1.
            if(priList.size() > maxindex){
                String sqlin = new StringBuilder().append("insert into testcenter.")
                					.append("tx_pklistmemo").append("(plname,tx_index,tx_value,tx_desc,project_id)")
                					.append(" values(?,?,?,?,?)").toString();
                ps.close();
                ps = conn.prepareStatement(sqlin);
                for(int i=maxindex;i<priList.size();i++){
                    JSONObject objItem = (JSONObject)priList.get(i);
                    ps.setString(1, plname);
                    ps.setInt(2, i+1);
                    ps.setInt(3, i+1);
                    ps.setString(4, objItem.getString("name"));
                    ps.setInt(5, -1);
                    ps.addBatch();
                }
                ps.executeBatch();
            }else if(maxindex > priList.size()){
                String sqldet = new StringBuilder().append("delete from testcenter.")
                					.append("tx_pklistmemo")
                					.append(" where tx_index>? and plname = ?").toString();
                ps.close();
                ps = conn.prepareStatement(sqldet);
                ps.setInt(1, priList.size());
                ps.setString(2, plname);
                ps.executeUpdate();
                maxindex = priList.size();
            }
            String sqlup = new StringBuilder().append("update testcenter.")
                    			.append("tx_pklistmemo")
                    			.append(" set tx_desc=? where plname=? and tx_index=?").toString();
            ps.close();
            ps = conn.prepareStatement(sqlup);
            // Rewrites tx_desc only for positions 1 to maxindex, since inserted rows already carry
            // their names.
            for(int i=0;i<maxindex;i++){
                JSONObject priItem = (JSONObject)priList.get(i);
                ps.setString(1, priItem.getString("name"));
                ps.setString(2, plname);
                ps.setInt(3, i+1);
                ps.addBatch();
            }
            ps.executeBatch();
            conn.commit();
        } finally {
            closeSession(rs, ps, conn, session);
        }
    }
}
