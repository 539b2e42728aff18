/*
 * Reads and writes rows of plan_version_req in the schema that setDatabase returns for the
 * request's projectId. Every method takes a JSON object of parameters, opens a Hibernate session
 * only to use its JDBC connection, turns auto-commit off and runs parameterized SQL. It then
 * commits, or on failure rolls back and rethrows, and closeSession releases everything in finally.
 * Readers return rows as JSON objects with string values under camel-case keys. Writers batch one
 * statement per array entry, so the whole array commits or fails together.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IPlanVersionReqDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * @Description: 测试任务关联需求dao实现类
 */
public class PlanVersionReqDaoImpl extends UserInfoDAO implements IPlanVersionReqDao {

    /**
     * Lists the rows matching projectId and versionId, each mapped to id, reqId, reqName and
     * reqVersionNumber. An empty JSONArray, not null, comes back when nothing matches.
     */
    @Override
    public JSONArray getVersionReq(JSONObject paramObj) throws SQLException {
        JSONObject versionReqObj = paramObj;
        Integer projectId = versionReqObj.getInt("projectId");
        Connection conn = null;
        Session session = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        JSONArray versionReqArr = new JSONArray();
        try {
            session = openSession();
            conn = session.connection();
            // Turned off so the commit and rollback below apply to this work, even though the
            // query only reads.
            conn.setAutoCommit(false);
            String sql = new StringBuilder("select id,req_id,req_name,req_version_number from ").append(setDatabase(projectId)).append(".plan_version_req where project_id = ? and version_id = ?").toString();
            pstmt = conn.prepareStatement(sql);
            // projectId serves twice: the value read above picks the schema, and it is read again
            // from the JSON as the bound project_id.
            pstmt.setInt(1, versionReqObj.getInt("projectId"));
            pstmt.setString(2, versionReqObj.getString("versionId"));
            rs = pstmt.executeQuery();
            JSONObject versionReq = null;
            while (rs.next()) {
                versionReq = new JSONObject();
                versionReq.put("id", rs.getString("id"));
                versionReq.put("reqId", rs.getString("req_id"));
                versionReq.put("reqName", rs.getString("req_name"));
                versionReq.put("reqVersionNumber", rs.getString("req_version_number"));
                versionReqArr.add(versionReq);
            }
            conn.commit();
        } catch (Exception e) {
            // Any exception in the try block is rolled back and rethrown as an SQLException that
            // wraps it. The null check covers a failure before the connection was obtained.
            if (conn != null) conn.rollback();
            throw new SQLException(e);
        } finally {
            closeSession(rs, pstmt, conn, session);
        }
        return versionReqArr;
    }

    /**
     * Filters on projectId alone and returns every row of the project with version and requirement
     * ids, names and reqVersionNumber. reqId and versionId in paramObj are not read.
     */
    @Override
    public JSONArray getVersionReqByReqIdAndVersionId(JSONObject paramObj) throws SQLException {
        JSONObject versionReqObj = paramObj;
        Integer projectId = versionReqObj.getInt("projectId");
        Connection conn = null;
        Session session = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        JSONArray versionReqArr = new JSONArray();
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            String sql = new StringBuilder("select id,version_id,version_name,req_id,req_name,req_version_number from ").append(setDatabase(projectId)).append(".plan_version_req where project_id = ? ").toString();
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, versionReqObj.getInt("projectId"));
            rs = pstmt.executeQuery();
            JSONObject versionReq = null;
            while (rs.next()) {
                versionReq = new JSONObject();
                versionReq.put("id", rs.getString("id"));
                versionReq.put("versionId", rs.getString("version_id"));
                versionReq.put("versionName", rs.getString("version_name"));
                versionReq.put("reqId", rs.getString("req_id"));
                versionReq.put("reqName", rs.getString("req_name"));
                versionReq.put("reqVersionNumber", rs.getString("req_version_number"));
                versionReqArr.add(versionReq);
            }
            conn.commit();
        } catch (Exception e) {
            if (conn != null) conn.rollback();
            throw new SQLException(e);
        } finally {
            closeSession(rs, pstmt, conn, session);
        }
        return versionReqArr;
    }

    /**
     * Returns the rows of the project with the given reqId and reqVersionNumber. The objects omit
     * reqId and reqName, which match the caller's input anyway.
     */
    @Override
    public JSONArray getRelateVersionReqByReqId(JSONObject paramObj) throws SQLException {
        JSONObject versionReqObj = paramObj;
        Integer projectId = versionReqObj.getInt("projectId");
        Connection conn = null;
        Session session = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        JSONArray versionReqArr = new JSONArray();
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            String sql = new StringBuilder("select id,version_id,version_name,req_id,req_name,req_version_number from ").append(setDatabase(projectId)).append(".plan_version_req where project_id = ? and req_id = ? and req_version_number = ?").toString();
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, versionReqObj.getInt("projectId"));
            pstmt.setString(2, versionReqObj.getString("reqId"));
            pstmt.setString(3, versionReqObj.getString("reqVersionNumber"));
            rs = pstmt.executeQuery();
            JSONObject versionReq = null;
            while (rs.next()) {
                versionReq = new JSONObject();
                versionReq.put("id", rs.getString("id"));
                versionReq.put("versionId", rs.getString("version_id"));
                versionReq.put("versionName", rs.getString("version_name"));
                versionReq.put("reqVersionNumber", rs.getString("req_version_number"));
                versionReqArr.add(versionReq);
            }
            conn.commit();
        } catch (Exception e) {
            if (conn != null) conn.rollback();
            throw new SQLException(e);
        } finally {
            closeSession(rs, pstmt, conn, session);
        }
        return versionReqArr;
    }

    /**
     * Reports whether any row exists for this projectId, versionId and reqId. Only the first row
     * is looked at, so duplicate rows still give true, and reqVersionNumber plays no part in the
     * check.
     */
    @Override
    public boolean isRelateVersionReq(JSONObject paramObj) throws SQLException {
        JSONObject versionReqObj = paramObj;
        Integer projectId = versionReqObj.getInt("projectId");
        Connection conn = null;
        Session session = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean isExists = false;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            String sql = new StringBuilder("select id from ").append(setDatabase(projectId)).append(".plan_version_req where project_id = ? and version_id = ? and req_id = ?").toString();
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, versionReqObj.getInt("projectId"));
            pstmt.setString(2, versionReqObj.getString("versionId"));
            pstmt.setString(3, versionReqObj.getString("reqId"));
            rs = pstmt.executeQuery();
            if (rs.next()) {
                isExists = true;
            }
            conn.commit();
        } catch (Exception e) {
            if (conn != null) conn.rollback();
            throw new SQLException(e);
        } finally {
            closeSession(rs, pstmt, conn, session);
        }
        return isExists;
    }

    /**
     * Inserts one row per entry of versionReqArr, each taking project_id from the outer object
     * rather than from the entry. All rows go in one batch under one commit, and a rollback undoes
     * them all. When no exception is thrown the method returns -1, since id is never assigned.
     */
    @Override
    public  int addVersionReq(Object paramObj) throws SQLException {
        JSONObject versionReqObj = (JSONObject) paramObj;
        Integer projectId = versionReqObj.getInt("projectId");
        JSONArray versionReqArr = versionReqObj.getJSONArray("versionReqArr");
        Connection conn = null;
        Session session = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int id = -1;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            String sql = new StringBuilder("insert into ").append(setDatabase(projectId)).append(".plan_version_req (project_id,version_id,version_name,req_id,req_name,req_version_number) values(?,?,?,?,?,?)").toString();
            pstmt = conn.prepareStatement(sql);
            // Each entry must carry versionId, versionName, reqId, reqName and reqVersionNumber;
            // an empty array adds nothing to the batch.
            for (int i = 0; i < versionReqArr.size(); i++) {
                JSONObject versionReq = versionReqArr.getJSONObject(i);
                pstmt.setInt(1, versionReqObj.getInt("projectId"));
                pstmt.setString(2,versionReq.getString("versionId"));
                pstmt.setString(3,versionReq.getString("versionName"));
                pstmt.setString(4,versionReq.getString("reqId"));
                pstmt.setString(5,versionReq.getString("reqName"));
                pstmt.setString(6,versionReq.getString("reqVersionNumber"));
                pstmt.addBatch();

            }
            pstmt.executeBatch();
            conn.commit();
        } catch (SQLException e) {
            // Only SQLException is rolled back here, and it is rethrown unchanged; other
            // exceptions pass to the caller as they are.
            conn.rollback();
            throw e;
        } finally {
            closeSession(rs, pstmt, conn, session);
        }
        return id;
    }

    /**
     * Deletes the rows whose ids are listed in versionReqArr, which here holds integer ids, not
     * objects as in addVersionReq. Each delete also matches project_id, so an id from another
     * project removes nothing. All deletes run in one batch and commit together.
     */
    @Override
    public void delVersionReq(Object paramObj) throws SQLException {
        JSONObject versionReqObj = (JSONObject) paramObj;
        Integer projectId = versionReqObj.getInt("projectId");
        JSONArray versionReqIdArr = versionReqObj.getJSONArray("versionReqArr");
        Connection conn = null;
        Session session = null;
        PreparedStatement pstmt = null;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            String sql = new StringBuilder("delete from ").append(setDatabase(projectId)).append(".plan_version_req where id = ? and project_id = ?").toString();
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < versionReqIdArr.size(); i++) {
                pstmt.setInt(1, versionReqIdArr.getInt(i));
                pstmt.setInt(2, versionReqObj.getInt("projectId"));
                pstmt.addBatch();

            }
            pstmt.executeBatch();
            conn.commit();
        } catch (Exception e) {
            if (conn != null) conn.rollback();
            throw new SQLException(e);
        } finally {
            // No result set is opened, so null goes in its place.
            closeSession(null,pstmt,conn,session);
        }
    }

}
