/*
 * Runs read-only SQL queries that count and list a project's requirements, test cases and bugs,
 * and returns the rows as json-lib JSONArray and JSONObject values. Most methods follow the same
 * path. setDatabase gives the project schema name, a Hibernate session supplies a JDBC connection,
 * the SQL is built as a string and its parameters are bound in placeholder order. Rows are copied
 * into JSON, and closeSession runs in a finally block. Most queries walk the chain
 * plan_version_req → requirement → tc_req_scene → allcase, and the bug queries also join bug_table
 * from DefaultSchema.defaultScehma. Several methods write counts or values into JSON objects the
 * caller passes in, so those objects must already hold the matching ids or values. Column names
 * given as strings pass through quoteColumn before they reach the SQL.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IProjectProcess;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * The class declares no fields. openSession, setDatabase and closeSession come from UserInfoDAO,
 * and each method opens and closes its own session, so no connection or result state is carried
 * from one call to the next.
 */
public class ProjectProcessImpl extends UserInfoDAO implements IProjectProcess {

    /**
     * 查询所有在表单中显示的RQ属性
     */
    @Override
    public JSONArray queryPropertyByReq(Integer projectId) throws SQLException {
        // Unlike the other methods here, this one does not call setDatabase. It reads
        // attributeproject and attribute from DefaultSchema.defaultScehma and narrows them to the
        // project with the projectId column, so the result describes the project's attribute
        // definitions rather than its requirement rows.
        JSONArray reqPropertyArr = new JSONArray();
        //数据库连接
        Session session = this.openSession();
        // The connection is taken from the session and passed to closeSession in the finally block
        // together with the statement and result set. The finally block also runs when
        // prepareStatement or executeQuery throws.
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Only attributes with module_type 2 and show_type 2 are kept. column_seq says which
        // numbered value column of requirement_attribute_value holds the attribute: column_seq 7
        // becomes columnName "value7" below.
        String sql = new StringBuilder("SELECT ap.column_seq,a.id,a.ab_name,a.defaultvalue FROM ")
        .append(DefaultSchema.defaultScehma).append(".attributeproject as ap ")
        .append("inner join ").append(DefaultSchema.defaultScehma).append(".attribute as a on ap.Fk_Attribute_Id = a.id ")
        .append("where ap.projectId = ? and a.module_type = 2 and a.show_type = 2").toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        // projectId is unboxed for setInt, so a null projectId throws NullPointerException here.
        // This happens inside the try, so the session is still handed to closeSession.
        ps.setInt(index++, projectId);

        rs = ps.executeQuery();
        JSONObject req = null;
        while(rs.next()) {
            req = new JSONObject();
            req.put("id", rs.getString(2));
            req.put("name", rs.getString(3));
            // The name built here has the form "value" plus column_seq. It lines up with the
            // ra.value1 … ra.value50 columns that countReqByProperty exposes in its derived table,
            // and with the ra.<columnName> labels that queryReqByProperty reads.
            req.put("columnName", new StringBuilder("value").append(rs.getString(1)).toString());
            // The type is stored as the string "2", whereas queryBugCategory stores the integer 1
            // under the same key.
            req.put("propertyType", "2");
            //值数组
            String defaultValue = rs.getString(4);
            // defaultValue is split on semicolons, and each piece becomes one choice whose name
            // and value are both that piece and whose count starts at "0". For example "A;B" gives
            // two choices. String.split drops trailing empty pieces, so "A;;" gives only "A",
            // while an empty column gives one choice with an empty name.
            String[] valueStrArr = (defaultValue != null ? defaultValue.split(";") : null);
            if(valueStrArr != null) {
                JSONArray valueArr = new JSONArray();
                JSONObject value = null;
                for(int i = 0; i < valueStrArr.length; i++) {
                    value = new JSONObject();
                    value.put("name", valueStrArr[i]);
                    value.put("value", valueStrArr[i]);
                    value.put("count", "0");
                    valueArr.add(value);
                }
                req.put("valueArr", valueArr);
            } else {
                // A null default stores the empty string under valueArr, not an empty JSONArray,
                // so readers of valueArr may meet either type.
                req.put("valueArr", "");
            }
            reqPropertyArr.add(req);
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return reqPropertyArr;
    }

    /**
     * 查询不同属性值的RQ个数
     */
    @Override
    public JSONObject countReqByProperty(Integer projectId, Integer versionId, String columnName,
            JSONArray propertyConditionArr) throws SQLException {
        // The schema name returned by setDatabase is put in front of every table in this query.
        // This decides which project's requirement tables are counted.
        String database = this.setDatabase(projectId);
        JSONObject reqCountObj = new JSONObject();
        //属性名数组
        String col = "";
        // This builds ",ra.value1,ra.value2,…,ra.value50" so the derived table below carries all
        // fifty attribute value columns next to r.*. A columnName such as value7 can then be used
        // as r.`value7` in the outer query.
        for(int i = 1; i <= 50; i++) {
            col = new StringBuilder(col).append(",ra.value").append(i).toString();
        }
        //属性条件
        String propertyCondition = "";
        // A null propertyConditionArr counts as no conditions. The same length drives the binding
        // loop further down, so the text and the bindings stay paired.
        int propertyConditionArrLen = (propertyConditionArr != null ? propertyConditionArr.size() : 0);
        for(int i = 0; i < propertyConditionArrLen; i++) {
            JSONObject propertyConditionObj = propertyConditionArr.getJSONObject(i);
            String column = quoteColumn(propertyConditionObj.getString("columnName"));
            JSONArray valueArr = propertyConditionObj.getJSONArray("valueArr");
            int valueArrLen = valueArr.size();
            // A condition with an empty valueArr adds no SQL, and the binding loop binds nothing
            // for it, so the placeholder count still matches. Example: conditions for value3 with
            // [a,b] and for value5 with [] add only " and r.`value3` in (?,? )".
            if(valueArrLen > 0) {
                propertyCondition = new StringBuilder(propertyCondition).append(" and r.").append(column).append(" in (").toString();
                for(int j = 0; j < valueArrLen; j++) {
                    if(j > 0) {
                        propertyCondition = new StringBuilder(propertyCondition).append(",").toString();
                    }
                    propertyCondition = new StringBuilder(propertyCondition).append("?").toString();
                }
                propertyCondition = new StringBuilder(propertyCondition).append(" )").toString();
            }
        }

        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // The derived table left-joins the attribute values, so requirements without an attribute
        // row stay in with NULL valueN columns. When grouping on such a column, those requirements
        // form one NULL group whose count is 0, because count(column) skips NULLs.
        String sql = new StringBuilder("SELECT r.").append(quoteColumn(columnName)).append(",count(r.").append(quoteColumn(columnName)).append(") FROM ")
        .append(database).append(".plan_version_req as v inner join ")
        .append("(SELECT r.*").append(col).append(" FROM ").append(database).append(".requirement as r left join ")
        .append(database).append(".requirement_attribute_value as ra ")
        .append("on (r.rqId = ra.rqid and r.project_id = ra.project_id)) as r ")
        .append("on (v.req_id = r.rqid and v.project_id = r.project_id) ")
        .append("where r.project_id = ? ").append(propertyCondition).toString();
        // -1 means all versions. Any other versionId is appended as a number rather than bound, so
        // the placeholders stay in the order projectId, then condition values. When versionId is
        // -1, a requirement in several versions is counted once per version row.
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
        }
        sql = new StringBuilder(sql).append(" group by r.").append(quoteColumn(columnName)).toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        // Bindings follow the order of the SQL text: projectId first, then every value of every
        // condition in array order. For the example above that is projectId, a, b.
        ps.setInt(index++, projectId);
        for(int i = 0; i < propertyConditionArrLen; i++) {
            JSONArray valueArr = propertyConditionArr.getJSONObject(i).getJSONArray("valueArr");
            for(int j = 0; j < valueArr.size(); j++) {
                ps.setString(index++, valueArr.getString(j));
            }
        }

        rs = ps.executeQuery();
        while(rs.next()) {
            // The result maps each distinct column value to the number of matching requirement
            // rows, both as strings, for example {"A":"3","B":"5"}.
            reqCountObj.put(rs.getString(1), rs.getString(2));
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return reqCountObj;
    }

    /**
     * 查询属性值的RQ
     */
    @Override
    public JSONArray countReqByPropertyValue(Integer projectId, Integer versionId, String columnName,
            String propertyValue, Integer type) throws SQLException {
        // This uses the same derived table and version handling as countReqByProperty, but it
        // lists the id and name of the requirements whose chosen column equals propertyValue
        // instead of counting them.
        String database = this.setDatabase(projectId);
        //属性名数组
        String col = "";
        for(int i = 1; i <= 50; i++) {
            col = new StringBuilder(col).append(",ra.value").append(i).toString();
        }

        JSONArray reqArr = new JSONArray();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        String sql = new StringBuilder("SELECT r.RQID,r.NAME FROM ").append(database).append(".plan_version_req as v inner join ")
        .append("(SELECT r.*").append(col).append(" FROM ").append(database).append(".requirement as r left join ")
        .append(database).append(".requirement_attribute_value as ra ")
        .append("on (r.rqId = ra.rqid and r.project_id = ra.project_id)) as r ")
        .append("on (v.req_id = r.rqid and v.project_id = r.project_id) ")
        .append("where r.project_id = ? ").toString();
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
        }
        // The equality placeholder is added after the projectId placeholder, and the two bindings
        // below follow that order.
        sql = new StringBuilder(sql).append(" and r.").append(quoteColumn(columnName)).append(" = ?").toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setInt(index++, projectId);
        // String.valueOf turns a null propertyValue into the text "null", so the filter then
        // compares with that text rather than testing for SQL NULL.
        ps.setString(index++, String.valueOf(propertyValue));

        rs = ps.executeQuery();
        JSONObject reqObj = null;
        while(rs.next()) {
            reqObj = new JSONObject();
            reqObj.put("id", rs.getString(1));
            reqObj.put("name", rs.getString(2));

            reqArr.add(reqObj);
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return reqArr;
    }

    /**
     * 查询RQ属性
     * @param projectId
     */
    @Override
    public JSONArray queryReqByProperty(Integer projectId, JSONArray propertyArr) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONArray reqArr = new JSONArray();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // The inner join keeps only requirements that have an attribute value row. project_id
        // appears once for each table, so projectId is bound twice.
        String sql = new StringBuilder("SELECT r.RQID,r.NAME,ra.* FROM ").append(database).append(".requirement as r ")
        .append("inner join ").append(database).append(".requirement_attribute_value as ra on r.rqId = ra.rqid ")
        .append("where r.project_id = ? and ra.project_id = ?").toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setInt(index++, projectId);
        ps.setInt(index++, projectId);

        rs = ps.executeQuery();
        JSONObject req = null;
        while(rs.next()) {
            req = new JSONObject();
            req.put("id", rs.getString("r.RQID"));
            req.put("name", rs.getString("r.NAME"));
            // Each propertyArr entry names a requirement_attribute_value column, such as value7,
            // and its value is copied into the output under the same name. A null or empty
            // propertyArr gives objects that hold only id and name.
            int propertyArrLen = (propertyArr != null ? propertyArr.size() : 0);
            for(int i = 0; i < propertyArrLen; i++) {
                JSONObject property = propertyArr.getJSONObject(i);
                req.put(property.getString("columnName"), rs.getString(new StringBuilder("ra.").append(property.getString("columnName")).toString()));
            }
            reqArr.add(req);
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return reqArr;
    }

    /**
     * 查询RQ属性，作为queryReqByProperty的补充，采用引用实参的方式补充reqArr中RQ的属性值
     * @param projectId
     * @param propertyArr
     * @param reqArr
     * @throws SQLException
     */
    @Override
    public void queryReqByProperty2(Integer projectId, JSONArray propertyArr, JSONArray reqArr) throws SQLException {
        // This runs the same query as queryReqByProperty. Instead of building new objects, it
        // writes the attribute values into the objects already in reqArr, matched on the
        // requirement id, and it returns nothing.
        String database = this.setDatabase(projectId);
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        String sql = new StringBuilder("SELECT r.RQID,r.NAME,ra.* FROM ").append(database).append(".requirement as r ")
        .append("inner join ").append(database).append(".requirement_attribute_value as ra on r.rqId = ra.rqid ")
        .append("where r.project_id = ? and ra.project_id = ?").toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setInt(index++, projectId);
        ps.setInt(index++, projectId);

        rs = ps.executeQuery();
        JSONObject req = null;
        while(rs.next()) {
            req = new JSONObject();
            int reqId = rs.getInt("r.RQID");
            // Each result row scans reqArr from the start, so the work grows as rows times reqArr
            // size. Rows whose requirement is not in reqArr are skipped, and a null reqArr leaves
            // every row unmatched.
            int reqArrLen = (reqArr != null ? reqArr.size() : 0);
            for(int i = 0; i < reqArrLen; i++) {
                req = reqArr.getJSONObject(i);
                // json-lib's getInt turns numeric id strings, like the ones queryReqByProperty
                // stores, into an int for this comparison.
                if(reqId == req.getInt("id")) {
                    int propertyArrLen = (propertyArr != null ? propertyArr.size() : 0);
                    for(int j = 0; j < propertyArrLen; j++) {
                        JSONObject property = propertyArr.getJSONObject(j);
                        req.put(property.getString("columnName"), rs.getString(new StringBuilder("ra.").append(property.getString("columnName")).toString()));
                    }
                    // The scan stops at the first object with this id, so a second object with the
                    // same id later in reqArr is not updated.
                    break;
                }
            }
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
    }

    /**
     * 查询版本下的RQ
     */
    @Override
    public JSONArray queryReqByVersion(Integer projectId, Integer versionId, JSONArray propertyArr) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONArray reqArr = new JSONArray();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Attribute values here come from requirement itself, read as r.<columnName>, not from
        // requirement_attribute_value. The propertyArr names must therefore be requirement
        // columns.
        String sql = new StringBuilder("SELECT r.* FROM ").append(database).append(".requirement as r ")
        .append("inner join ").append(database).append(".plan_version_req as vr on r.rqId = vr.req_id ")
        .append("where r.project_id = ? and vr.project_id = ?").toString();
        // With versionId -1 nothing filters the version, so a requirement linked to N versions
        // yields N objects.
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
        }
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setInt(index++, projectId);
        ps.setInt(index++, projectId);

        rs = ps.executeQuery();
        JSONObject req = null;
        while(rs.next()) {
            req = new JSONObject();
            req.put("id", rs.getString("r.rqId"));
            req.put("name", rs.getString("r.name"));
            // propertyArr must be non-null here. An empty array gives objects that hold only id
            // and name.
            int propertyArrLen = propertyArr.size();
            for(int i = 0; i < propertyArrLen; i++) {
                JSONObject property = propertyArr.getJSONObject(i);
                req.put(property.getString("columnName"), rs.getString(new StringBuilder("r.").append(property.getString("columnName")).toString()));
            }
            reqArr.add(req);
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return reqArr;
    }

    /**
     * 根据项目ID统计所有场景对应的用例个数
     * @param projectId
     */
    @Override
    public JSONObject countSceneCase(Integer projectId) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONObject reqCaseNum = new JSONObject();

        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Counts case rows per requirement. Each allcase row under one of the requirement's scenes
        // adds one, so scenes with 3 and 4 cases give that fk_req_id the count 7. Requirements
        // without cases do not appear.
        String sql = new StringBuilder("SELECT rs.fk_req_id,count(rs.fk_req_id) FROM ").append(database).append(".tc_req_scene as rs ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id where rs.project_id = ? and a.project_id = ? group by rs.fk_req_id").toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setInt(index++, projectId);
        ps.setInt(index++, projectId);

        rs = ps.executeQuery();
        while(rs.next()) {
            // Keys are fk_req_id values and counts are strings, both read with getString.
            reqCaseNum.put(rs.getString(1), rs.getString(2));
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return reqCaseNum;
    }

    /**
     * 根据项目ID统计所有场景对应的用例Bug个数
     */
    @Override
    public JSONObject countSceneCaseBug(Integer projectId) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONObject reqCaseBugNum = new JSONObject();

        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Counts bug rows rather than cases, so a case with two bugs adds 2 to its requirement.
        // bug_table is matched on case id and on the case's project_id, and it is also filtered on
        // projectId.
        String sql = new StringBuilder("SELECT rs.fk_req_id,count(rs.fk_req_id) FROM ").append(database).append(".tc_req_scene as rs ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("inner join ").append(DefaultSchema.defaultScehma).append(".bug_table as b on a.pk_id = b.fk_case_id and b.project_id = a.project_id ")
        .append("where rs.project_id = ? and a.project_id = ? and b.project_id = ? group by rs.fk_req_id").toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setInt(index++, projectId);
        ps.setInt(index++, projectId);
        ps.setInt(index++, projectId);

        rs = ps.executeQuery();
        while(rs.next()) {
            reqCaseBugNum.put(rs.getString(1), rs.getString(2));
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return reqCaseBugNum;
    }

    /**
     * 查询项目所有场景下的用例
     * @param projectId
     */
    @Override
    public JSONArray querySceneCase(Integer projectId) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONArray caseArr = new JSONArray();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Returns one object per scene-and-case pair, so a requirement appears once for each case
        // under any of its scenes.
        String sql = new StringBuilder("SELECT rs.pk_id,rs.fk_req_id,a.pk_id FROM ").append(database).append(".tc_req_scene as rs ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id where rs.project_id = ? and a.project_id = ?").toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setInt(index++, projectId);
        ps.setInt(index++, projectId);

        rs = ps.executeQuery();
        JSONObject caseObj = null;
        while(rs.next()) {
            caseObj = new JSONObject();
            // Two selected columns are named pk_id, so they are read by the alias-prefixed labels
            // rs.pk_id and a.pk_id.
            caseObj.put("sceneId", rs.getString("rs.pk_id"));
            caseObj.put("reqId", rs.getString("rs.fk_req_id"));
            caseObj.put("caseId", rs.getString("a.pk_id"));

            caseArr.add(caseObj);
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return caseArr;
    }

    /**
     * 查询项目场景里有bug的用例
     */
    @Override
    public JSONArray querySceneCaseBug(Integer projectId) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONArray caseArr = new JSONArray();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Returns the same rows as querySceneCase, but only for cases with at least one bug in the
        // project. There is no DISTINCT, so a case with k bugs appears k times.
        String sql = new StringBuilder("SELECT rs.pk_id,rs.fk_req_id,a.pk_id FROM ").append(database).append(".tc_req_scene as rs ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("inner join ").append(DefaultSchema.defaultScehma).append(".bug_table as b on a.pk_id = b.fk_case_id and b.project_id = a.project_id ")
        .append("where rs.project_id = ? and a.project_id = ? and b.project_id = ?").toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setInt(index++, projectId);
        ps.setInt(index++, projectId);
        ps.setInt(index++, projectId);

        rs = ps.executeQuery();
        JSONObject caseObj = null;
        while(rs.next()) {
            caseObj = new JSONObject();
            caseObj.put("sceneId", rs.getString("rs.pk_id"));
            caseObj.put("reqId", rs.getString("rs.fk_req_id"));
            caseObj.put("caseId", rs.getString("a.pk_id"));

            caseArr.add(caseObj);
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return caseArr;
    }

    /**
     * 根据RQ获取与之相关的用例中不同状态的个数
     * @param projectId
     */
    @Override
    public JSONObject countCaseByState(Integer projectId, JSONObject param) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONObject caseObj = new JSONObject();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // ifnull maps a NULL run_state to 0, so cases that were never given a state are grouped
        // and counted under key "0" together with any case whose state is 0.
        String sql = new StringBuilder("select ifnull(a.run_state,0),count(ifnull(a.run_state,0)) from ").append(database).append(".plan_version_req as v ")
        .append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as s on r.rqid = s.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on s.pk_id = a.fk_scene_id ")
        .append("where 1 = 1 ").toString();
        // param.type picks the filter. 1 limits the count to the requirement rqId. 2 limits it to
        // versionId unless that is -1. 3 applies the same version rule and also requires
        // a.created_user to equal userName. Any other type adds no filter. rqId and versionId are
        // read with getInt and appended as numbers.
        int type = param.getInt("type");
        if(type == 1) { //需求
            int reqId = param.getInt("rqId");
            sql = new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
        }
        if(type == 2) { //版本
            if(param.getInt("versionId") != -1) {
                int versionId = param.getInt("versionId");
                sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
            }
        }
        if(type == 3) { //员工
            if(param.getInt("versionId") != -1) {
                int versionId = param.getInt("versionId");
                sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
            }
            sql = new StringBuilder(sql).append(" and a.created_user = ?").toString();
        }
        sql = new StringBuilder(sql).append(" group by ifnull(a.run_state,0)").toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        if(type == 3) {
            // Only type 3 adds a placeholder, so the created_user value is bound at index 1.
            ps.setString(1, param.getString("userName"));
        }

        rs = ps.executeQuery();
        while(rs.next()) {
            caseObj.put(rs.getString(1), rs.getString(2));
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return caseObj;
    }

    /**
     * 根据员工和版本查询员工执行用例的状态统计
     * @param projectId
     * @param versionId
     * @param userId
     * @param userName
     */
    @Override
    public JSONObject countRunCaseByState(Integer projectId, Integer versionId, Integer userId, String userName) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONObject caseBug = new JSONObject();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // The inner select lists each case at most once per (pk_id, run_state, name) row. DISTINCT
        // applies to all three columns, so a case reached through several versions, scenes or
        // execution records is counted once. With no ifnull here, cases whose run_state is NULL
        // form a group whose count(run_state) is 0.
        String sql = new StringBuilder("select run_state,count(run_state) from ")
        .append("(select  distinct(a.pk_id),a.run_state,a.name from ").append(database).append(".plan_version_req as vr ")
        .append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("inner join ").append(database).append(".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id ")
        .append("where mc.case_user_name = ?").toString();
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
        }
        sql = new StringBuilder(sql).append(" ) as c group by run_state").toString();
        ps = conn.prepareStatement(sql);
        //传入参数
        int index = 1;
        // case_user_name is compared with "No.<userId>_<userName>". For example, userId 12 and
        // userName "tester" give "No.12_tester".
        ps.setString(index++, new StringBuilder("No.").append(userId).append("_").append(userName).toString());

        rs = ps.executeQuery();
        while(rs.next()) {
            caseBug.put(rs.getString(1), rs.getString(2));
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return caseBug;
    }

    /**
     * 根据RQ和版本信息获取与之相关联的用例
     * @param projectId
     * @param versionId
     * @param userName
     * @param req
     */
    @Override
    public JSONObject countCaseByState(Integer projectId, Integer versionId, Object userName, JSONObject req) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONObject caseObj = new JSONObject();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // The inner join with requirement_attribute_value lets property filters use its valueN
        // columns. It also drops requirements that have no attribute value row.
        String sql = new StringBuilder("SELECT a.run_state,count(a.run_state) FROM ").append(database).append(".plan_version_req as vr ")
        .append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
        .append("inner join ").append(database).append(".requirement_attribute_value as ra on r.rqid = ra.rqid ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("where 1 = 1 ").toString();
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
        }
        // The id filter is added only when req has an id. Clauses are appended in the order id,
        // property values, userName, and the bindings below must keep exactly that order.
        if(req.get("id") != null) {
            sql = new StringBuilder(sql).append(" and r.rqid = ?").toString();
        }
        JSONArray reqPropertyArr = (req.get("propertyValueArr") != null ? req.getJSONArray("propertyValueArr") : null);
        int reqPropertyArrLen = (reqPropertyArr != null ? reqPropertyArr.size() : 0);
        for(int i = 0; i < reqPropertyArrLen; i++) {
            JSONObject reqProperty = reqPropertyArr.getJSONObject(i);
            JSONArray propertyValueArr = reqProperty.getJSONArray("valueArr");
            // A property whose valueArr is null or empty adds no clause. The binding loop likewise
            // binds nothing for it.
            if(propertyValueArr != null) {
                int propertyValueArrLen = propertyValueArr.size();
                if(propertyValueArrLen > 0) {
                    // Names that contain "value" are read from ra, others from r. For example,
                    // "value3" with two values adds " and ra.`value3` in (?,?)", while "tier" adds
                    // " and r.`tier` in (…)".
                    sql = new StringBuilder(sql).append(reqProperty.getString("columnName").indexOf("value") == -1 ? " and r." : " and ra.").append(quoteColumn(reqProperty.getString("columnName"))).append(" in (").toString();
                    for(int j = 0; j < propertyValueArrLen; j++) {
                        sql = new StringBuilder(sql).append((j == 0 ? "" : ",")).toString();
                        sql = new StringBuilder(sql).append("?").toString();
                    }
                    sql = new StringBuilder(sql).append(")").toString();
                }
            }
        }
        // userName is an Object. A non-null value is bound as its String.valueOf text.
        if(userName != null) {
            sql = new StringBuilder(sql).append(" and a.created_user = ?").toString();
        }
        // This groups on the raw run_state without ifnull. Cases with a NULL state form their own
        // group, and count(a.run_state) gives 0 for it.
        sql = new StringBuilder(sql).append(" group by a.run_state").toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        if(req.get("id") != null) {
            ps.setString(index++, req.getString("id"));
        }
        for(int i = 0; i < reqPropertyArrLen; i++) {
            JSONArray propertyValueArr = reqPropertyArr.getJSONObject(i).getJSONArray("valueArr");
            if(propertyValueArr != null) {
                for(int j = 0; j < propertyValueArr.size(); j++) {
                    ps.setString(index++, propertyValueArr.getString(j));
                }
            }
        }
        if(userName != null) {
            ps.setString(index++, String.valueOf(userName));
        }

        rs = ps.executeQuery();
        while(rs.next()) {
            caseObj.put(rs.getString(1), rs.getString(2));
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return caseObj;
    }

    /**
     * 根据RQ获取相应状态的用例
     * @param projectId
     * @param caseStateId
     * @param param
     */
    @Override
    public JSONArray queryCaseByState(Integer projectId, Integer caseStateId, JSONObject param) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONArray caseArr = new JSONArray();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Compares ifnull(a.run_state,0) with the bound state, so caseStateId 0 also returns cases
        // whose run_state is NULL.
        String sql = new StringBuilder("SELECT a.* FROM ").append(database).append(".plan_version_req as v ")
        .append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id where ifnull(a.run_state,0) = ?").toString();
        // The type filters match countCaseByState(projectId, param). caseStateId is always
        // placeholder 1, and for type 3 the userName is placeholder 2.
        int type = param.getInt("type");
        if(type == 1) { //需求
            int reqId = param.getInt("rqId");
            sql = new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
        }
        if(type == 2) { //版本
            if(param.getInt("versionId") != -1) {
                int versionId = param.getInt("versionId");
                sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
            }
        }
        if(type == 3) { //员工
            if(param.getInt("versionId") != -1) {
                int versionId = param.getInt("versionId");
                sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
            }
            sql = new StringBuilder(sql).append(" and a.created_user = ?").toString();
        }
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setInt(index++, caseStateId);
        if(type == 3) {
            ps.setString(index++, param.getString("userName"));
        }

        rs = ps.executeQuery();
        JSONObject caseObj = null;
        while(rs.next()) {
            caseObj = new JSONObject();
            caseObj.put("id", rs.getString("a.pk_id"));
            caseObj.put("name", rs.getString("a.name"));
            // bug_count starts as the string "0". The per-case counts from countCaseBugByState use
            // the same case ids as keys.
            caseObj.put("bug_count", "0");

            caseArr.add(caseObj);
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return caseArr;
    }

    /**
     * 根据RQ和用例状态查询用例
     * @param projectId
     * @param caseStateId
     * @param caseName
     * @param param
     */
    @Override
    public JSONArray queryCaseByName(Integer projectId, Integer caseStateId,
            String caseName, JSONObject param) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONArray caseArr = new JSONArray();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Same joins and type filters as queryCaseByState. A name LIKE clause is appended last, so
        // its value is bound last.
        String sql = new StringBuilder("SELECT a.* FROM ").append(database).append(".plan_version_req as v ")
        .append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id where ifnull(a.run_state,0) = ?").toString();
        int type = param.getInt("type");
        if(type == 1) { //需求
            int reqId = param.getInt("rqId");
            sql = new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
        }
        if(type == 2) { //版本
            if(param.getInt("versionId") != -1) {
                int versionId = param.getInt("versionId");
                sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
            }
        }
        if(type == 3) { //员工
            if(param.getInt("versionId") != -1) {
                int versionId = param.getInt("versionId");
                sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
            }
            sql = new StringBuilder(sql).append(" and a.created_user = ?").toString();
        }
        sql = new StringBuilder(sql).append(" and a.name like ?").toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setInt(index++, caseStateId);
        if(type == 3) {
            ps.setString(index++, param.getString("userName"));
        }
        // The name is wrapped as %caseName%. Any % or _ inside caseName keeps its LIKE meaning,
        // and a null caseName becomes "%null%".
        ps.setString(index++, new StringBuilder("%").append(caseName).append("%").toString());

        rs = ps.executeQuery();
        JSONObject caseObj = null;
        while(rs.next()) {
            caseObj = new JSONObject();
            caseObj.put("id", rs.getString("a.pk_id"));
            caseObj.put("name", rs.getString("a.name"));
            caseObj.put("bug_count", "0");

            caseArr.add(caseObj);
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return caseArr;
    }

    /**
     * 根据用例状态统计用例的bug
     * @param projectId
     * @param caseStateId
     * @param param
     */
    @Override
    public JSONObject countCaseBugByState(Integer projectId, Integer caseStateId, JSONObject param) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONObject caseBug = new JSONObject();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Groups bug rows by case. Each key is a case pk_id and each value the number of bug rows
        // for that case. Cases without bugs are absent because of the inner join with bug_table.
        String sql = new StringBuilder("SELECT a.pk_id,count(a.pk_id) FROM ").append(database).append(".plan_version_req as v ")
        .append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("inner join ").append(DefaultSchema.defaultScehma).append(".bug_table as b on a.pk_id = b.fk_case_id and b.project_id = a.project_id ")
        .append("where ifnull(a.run_state,0) = ?").toString();
        // The type filters are the same as in queryCaseByState, so for the same arguments the keys
        // here match the ids that method returns.
        int type = param.getInt("type");
        if(type == 1) { //需求
            int reqId = param.getInt("rqId");
            sql = new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
        }
        if(type == 2) { //版本
            if(param.getInt("versionId") != -1) {
                int versionId = param.getInt("versionId");
                sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
            }
        }
        if(type == 3) { //员工
            if(param.getInt("versionId") != -1) {
                int versionId = param.getInt("versionId");
                sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
            }
            sql = new StringBuilder(sql).append(" and a.created_user = ?").toString();
        }
        sql = new StringBuilder(sql).append(" group by a.pk_id").toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setInt(index++, caseStateId);
        if(type == 3) {
            ps.setString(index++, param.getString("userName"));
        }

        rs = ps.executeQuery();
        while(rs.next()) {
            caseBug.put(rs.getString(1), rs.getString(2));
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return caseBug;
    }

    /**
     * 统计bug某一项属性的个数
     * @param projectId
     * @param property
     * @param param
     */
    @Override
    public void countBugByProperty(Integer projectId, JSONObject property, JSONObject param) throws SQLException {
        String database = this.setDatabase(projectId);
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // columnName names a bug_table column, and quoteColumn turns severity into `severity`. The
        // quoted name is used both in the SELECT and in the group by.
        String columnName = quoteColumn(property.getString("columnName"));
        String sql = new StringBuilder("SELECT b.").append(columnName).append(",count(b.").append(columnName).append(") FROM ").append(database).append(".plan_version_req as v ")
        .append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("inner join ").append(DefaultSchema.defaultScehma).append(".bug_table as b on a.pk_id = b.fk_case_id and b.project_id = a.project_id ")
        .append("where 1 = 1").toString();
        // Types 1 and 2 filter as in countCaseByState. Type 3 filters on reporter_id, bound from
        // param.userId as a string. Type 4 filters on one case, whose caseId is appended inside
        // quotes.
        int type = param.getInt("type");
        if(type == 1) { //需求
            int reqId = param.getInt("rqId");
            sql = new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
        }
        if(type == 2) { //版本
            if(param.getInt("versionId") != -1) {
                int versionId = param.getInt("versionId");
                sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
            }
        }
        if(type == 3) { //员工
            sql = new StringBuilder(sql).append(" and b.reporter_id = ?").toString();
        }
        if(type == 4) { //用例
            int caseId = param.getInt("caseId");
            sql = new StringBuilder(sql).append(" and a.pk_id = '").append(caseId).append("'").toString();
        }
        sql = new StringBuilder(sql).append(" group by b.").append(columnName).toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        if(type == 3) {
            // Type 3 is the only type that adds a placeholder, so its reporter id is bound at
            // index 1.
            ps.setString(1, param.getString("userId"));
        }

        rs = ps.executeQuery();
        // Counts are written back into property.valueArr. Each grouped value updates the first
        // entry whose value string equals it: a row ("30","4") sets count "4" on the entry with
        // value "30". Values not in valueArr and the NULL group change nothing, and entries with
        // no bugs keep the count they had.
        JSONArray propertyArr = property.getJSONArray("valueArr");
        int propertyArrLen = propertyArr.size();
        while(rs.next()) {
            String value = rs.getString(1);
            for(int i = 0; i < propertyArrLen; i++) {
                JSONObject propertyValue = propertyArr.getJSONObject(i);
                if(value != null && value.equals(propertyValue.getString("value"))) {
                    propertyValue.put("count", rs.getString(2));
                    break;
                }
            }
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
    }

    /**
     * 统计某个版本下需求的用例数量
     * @param projectId
     * @param versionId
     * @param caseStateValueArr
     */
    @Override
    public void countReqCase(Integer projectId, Integer versionId, JSONArray caseStateValueArr) throws SQLException {
        String database = this.setDatabase(projectId);
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // run_state is grouped without ifnull. getInt reads the NULL group's state as 0, and
        // count(a.run_state) for that group is 0.
        String sql = new StringBuilder("SELECT a.run_state,count(a.run_state) FROM ").append(database).append(".plan_version_req as vr ")
        .append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("where 1 = 1 ").toString();
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
        }
        sql = new StringBuilder(sql).append(" group by a.run_state").toString();
        ps = conn.prepareStatement(sql);

        rs = ps.executeQuery();
        while(rs.next()) {
            int stateValue = rs.getInt(1);
            // Each state row replaces the count of the first caseStateValueArr entry whose integer
            // value matches. States with no entry are ignored. caseStateValueArr must be non-null.
            int caseStateValueArrLen = caseStateValueArr.size();
            for(int i = 0; i < caseStateValueArrLen; i++) {
                JSONObject stateValueObj = caseStateValueArr.getJSONObject(i);
                if(stateValue == stateValueObj.getInt("value")) {
                    stateValueObj.put("count", rs.getString(2));
                    break;
                }
            }
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
    }

    /**
     * 统计某个版本下需求的某个状态的用例
     */
    @Override
    public JSONArray queryReqCaseByState(Integer projectId, Integer versionId, Integer caseStateId) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONArray caseArr = new JSONArray();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Compares the raw a.run_state, so cases whose run_state is NULL are never returned.
        // queryCaseByState, by contrast, maps NULL to 0.
        String sql = new StringBuilder("SELECT a.* FROM ").append(database).append(".plan_version_req as vr ")
        .append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("where a.run_state = ?").toString();
        // -1 means every version. Without a version filter, a case reached through several version
        // rows is listed once per row.
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
        }
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setInt(index++, caseStateId);

        rs = ps.executeQuery();
        JSONObject caseObj = null;
        while(rs.next()) {
            caseObj = new JSONObject();
            caseObj.put("id", rs.getString("a.pk_id"));
            caseObj.put("name", rs.getString("a.name"));
            caseObj.put("bug_count", "0");

            caseArr.add(caseObj);
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return caseArr;
    }

    /**
     * 查询某个版本下需求的某个状态的用例
     */
    @Override
    public JSONArray queryReqCase(Integer projectId, Integer versionId, Integer caseStateId) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONArray caseArr = new JSONArray();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Builds the same SQL, bindings and output objects as queryReqCaseByState, taking the same
        // three arguments.
        String sql = new StringBuilder("SELECT a.* FROM ").append(database).append(".plan_version_req as vr ")
        .append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("where a.run_state = ?").toString();
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
        }
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setInt(index++, caseStateId);

        rs = ps.executeQuery();
        JSONObject caseObj = null;
        while(rs.next()) {
            caseObj = new JSONObject();
            caseObj.put("id", rs.getString("a.pk_id"));
            caseObj.put("name", rs.getString("a.name"));
            caseObj.put("bug_count", "0");

            caseArr.add(caseObj);
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return caseArr;
    }

    /**
     * 统计某个状态场景下的用例BUG
     * @param projectId
     * @param versionId
     * @param caseStateId
     * @param caseArr
     */
    @Override
    public void queryReqCaseBugByState(Integer projectId, Integer versionId,
            Integer caseStateId, JSONArray caseArr) throws SQLException {
        String database = this.setDatabase(projectId);
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Counts bug rows per case among cases in state caseStateId, leaving out cases whose
        // run_state is NULL. It writes each count into the matching caseArr object and returns
        // nothing.
        String sql = new StringBuilder("SELECT a.pk_id,count(a.pk_id) FROM ").append(database).append(".plan_version_req as vr ")
        .append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("inner join ").append(DefaultSchema.defaultScehma).append(".bug_table as b on a.pk_id = b.fk_case_id and b.project_id = a.project_id ")
        .append("where a.run_state = ?").toString();
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
        }
        sql = new StringBuilder(sql).append(" group by a.pk_id").toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setInt(index++, caseStateId);

        rs = ps.executeQuery();
        while(rs.next()) {
            int caseId = rs.getInt(1);
            int bug_count = rs.getInt(2);
            int caseArrLen = caseArr.size();
            for(int i = 0; i < caseArrLen; i++) {
                JSONObject caseObj = caseArr.getJSONObject(i);
                // Matches the case id from the result with each object's id read through getInt.
                // bug_count is replaced by an int, while cases without bugs keep the string "0".
                // Cases with bugs that are not in caseArr are skipped.
                if(caseId == caseObj.getInt("id")) {
                    caseObj.put("bug_count", bug_count);
                    break;
                }
            }
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
    }

    /**
     * 获取bug属性信息
     */
    @Override
    public void getBugProperty(JSONArray bugPropertyArr, Integer projectId) throws SQLException {
        String database = this.setDatabase(projectId);
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Rows are taken from tx_pklistmemo. plname is bug_table_ followed by a bug column name,
        // tx_desc is the label and tx_value the stored value. In LIKE the _ matches any one
        // character, so the pattern can match more than the literal prefix; the exact equals check
        // below keeps only real matches.
        String sql = new StringBuilder("SELECT * FROM ").append(database).append(".tx_pklistmemo where plname")
        .append(" like 'bug_table_%' order by plname").toString();
        ps = conn.prepareStatement(sql);

        rs = ps.executeQuery();
        // Each bugPropertyArr entry needs a columnName and an existing valueArr array. Every
        // matching row appends one value with count "0", in the order rows arrive. Calling this
        // again on the same array appends the values a second time.
        int bugPropertyArrLen = bugPropertyArr.size();
        while(rs.next()) {
            String name = rs.getString("plname");
            for(int i = 0; i < bugPropertyArrLen; i++) {
                JSONObject bugProperty = bugPropertyArr.getJSONObject(i);
                if(name.equals(new StringBuilder("bug_table_").append(bugProperty.getString("columnName")).toString())) {
                    JSONObject bugPropertyValue = new JSONObject();
                    bugPropertyValue.put("propertyName", bugProperty.getString("columnName"));
                    bugPropertyValue.put("name", rs.getString("tx_desc"));
                    bugPropertyValue.put("value", rs.getString("tx_value"));
                    bugPropertyValue.put("count", "0");

                    bugProperty.getJSONArray("valueArr").add(bugPropertyValue);
                }
            }
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
    }

    /**
     * 获取bug类别
     */
    @Override
    public JSONObject queryBugCategory(Integer projectId) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONObject category = new JSONObject();
        // Builds a property in the same shape as those getBugProperty fills: columnName, name and
        // a valueArr of name, value and count. Methods that read property.columnName and
        // property.valueArr, such as countBugByProperty, can therefore count against it.
        category.put("name", "");
        category.put("columnName", "category_id");
        category.put("propertyType", 1);

        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        String sql = new StringBuilder("SELECT * FROM ").append(database).append(".project_category_table where project_id = ?").toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setInt(index++, projectId);

        rs = ps.executeQuery();
        JSONArray valueArr = new JSONArray();
        while(rs.next()) {
            JSONObject categoryValue = new JSONObject();
            categoryValue.put("propertyName", "category_id");
            categoryValue.put("name", rs.getString("category"));
            categoryValue.put("value", rs.getString("category_id"));
            categoryValue.put("count", "0");

            valueArr.add(categoryValue);
        }
        // After the project's categories, one more entry with value "0" and the label 未选择 ("not
        // selected") is added. Bugs whose category_id is 0 then have an entry that can receive
        // their count.
        JSONObject categoryValue = new JSONObject();
        categoryValue.put("propertyName", "category_id");
        categoryValue.put("name", "未选择");
        categoryValue.put("value", "0");
        categoryValue.put("count", "0");

        valueArr.add(categoryValue);
        category.put("valueArr", valueArr);

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return category;
    }

    /**
     * 查询RQ下的bug的某个属性的个数
     */
    @Override
    public void queryReqCaseBugByProperty(Integer projectId, Integer versionId,
            JSONObject property) throws SQLException {
        String database = this.setDatabase(projectId);
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Groups bugs by one property and writes the counts back into property.valueArr, matching
        // value strings the same way as countBugByProperty. The only filter here is versionId,
        // with -1 meaning all versions.
        String columnName = quoteColumn(property.getString("columnName"));
        String sql = new StringBuilder("SELECT b.").append(columnName).append(",count(b.").append(columnName).append(") FROM ").append(database).append(".plan_version_req as vr ")
        .append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("inner join ").append(DefaultSchema.defaultScehma).append(".bug_table as b on a.pk_id = b.fk_case_id and b.project_id = a.project_id ")
        .append("where 1 = 1").toString();
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
        }
        sql = new StringBuilder(sql).append(" group by b.").append(columnName).toString();
        ps = conn.prepareStatement(sql);

        rs = ps.executeQuery();
        JSONArray propertyArr = property.getJSONArray("valueArr");
        int propertyArrLen = propertyArr.size();
        while(rs.next()) {
            String value = rs.getString(1);
            for(int i = 0; i < propertyArrLen; i++) {
                JSONObject propertyValue = propertyArr.getJSONObject(i);
                if(value != null && value.equals(propertyValue.getString("value"))) {
                    propertyValue.put("count", rs.getString(2));
                    break;
                }
            }
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
    }

    /**
     * 查询RQ下的bug中某个属性的指定值的bug
     */
    @Override
    public JSONArray queryReqCaseBugByPropertyValue(Integer projectId, String columnName, JSONArray valueArr, JSONObject param) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONArray bugArr = new JSONArray();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // bug_text_table is also joined on the bug id to return its description. A bug without a
        // text row is dropped by that inner join.
        String sql = new StringBuilder("SELECT b.*,btt.description FROM ").append(database).append(".plan_version_req as v ")
        .append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("inner join ").append(DefaultSchema.defaultScehma).append(".bug_table as b on a.pk_id = b.fk_case_id and b.project_id = a.project_id ")
        .append("inner join ").append(DefaultSchema.defaultScehma).append(".bug_text_table btt on b.id = btt.id")
        .append(" where 1 = 1").toString();
        // With a non-empty valueArr, keeps only bugs whose column is one of the values:
        // ["10","20"] adds " and b.`severity` in (?,?)". A null or empty valueArr adds no property
        // filter.
        if(valueArr != null && valueArr.size() > 0) {
            sql = new StringBuilder(sql).append(" and b.").append(quoteColumn(columnName)).append(" in (").toString();
            int valueArrLen = valueArr.size();
            for(int i = 0; i < valueArrLen; i++) {
                if(i > 0) {
                    sql = new StringBuilder(sql).append(",").toString();
                }
                sql = new StringBuilder(sql).append("?").toString();
            }
            sql = new StringBuilder(sql).append(")").toString();
        }
        // Types 1 to 4 filter as in countBugByProperty. The bindings run over the valueArr values
        // first, then, for type 3, the reporter id, which matches the order of the clauses.
        int type = param.getInt("type");
        if(type == 1) { //需求
            int reqId = param.getInt("rqId");
            sql = new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
        }
        if(type == 2) { //版本
            if(param.getInt("versionId") != -1) {
                int versionId = param.getInt("versionId");
                sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
            }
        }
        if(type == 3) { //员工
            sql = new StringBuilder(sql).append(" and b.reporter_id = ?").toString();
        }
        if(type == 4) { //用例
            int caseId = param.getInt("caseId");
            sql = new StringBuilder(sql).append(" and a.pk_id = '").append(caseId).append("'").toString();
        }
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        int valueArrSize = (valueArr != null ? valueArr.size() : 0);
        for(int i = 0; i < valueArrSize; i++) {
            ps.setString(index++, valueArr.getString(i));
        }
        if(type == 3) {
            ps.setString(index++, param.getString("userId"));
        }

        rs = ps.executeQuery();
        while(rs.next()) {
            JSONObject bug = new JSONObject();
            bug.put("id", rs.getString("b.id"));
            bug.put("name", rs.getString("b.alias"));
            bug.put("priority", rs.getString("b.priority"));
            bug.put("severity", rs.getString("b.severity"));
            bug.put("reproducibility", rs.getString("b.reproducibility"));
            bug.put("category", rs.getString("b.category"));
            // The handler and reporter ids are looked up with StringUtilInitData.getUserTableId
            // and shown as "realname[username]". String.valueOf turns a null real name into
            // "null".
            UserTable ut = StringUtilInitData.getUserTableId(rs.getInt("b.handler_Id"));
            bug.put("handleId", rs.getInt("b.handler_Id"));
            bug.put("handleName", new StringBuilder(String.valueOf(ut.getRealname())).append("[").append(ut.getUsername()).append("]").toString());
            ut = StringUtilInitData.getUserTableId(rs.getInt("b.reporter_id"));
            bug.put("reporterId", rs.getInt("b.reporter_id"));
            bug.put("reporterName", new StringBuilder(String.valueOf(ut.getRealname())).append("[").append(ut.getUsername()).append("]").toString());
            bug.put("summary", rs.getString("b.summary"));
            bug.put("deadline", rs.getString("b.deadline"));
            bug.put("bugNewId", rs.getString("b.bug_new_id"));
            bug.put("caseId", rs.getString("b.fk_case_id"));
            bug.put("status", rs.getString("b.status"));
            // activityId is filled from the sponsorship_total column.
            bug.put("activityId", rs.getString("b.sponsorship_total"));
            bug.put("create_date", rs.getString("b.date_submitted"));
            bug.put("last_update_date", rs.getString("b.last_updated"));
            // description is read by its bare label because it is the only bug_text_table column
            // in the select list.
            bug.put("description", rs.getString("description"));

            bugArr.add(bug);
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return bugArr;
    }

    /**
     * 查询RQ下的bug中某个属性的指定值的bug，并按bug名称过滤
     */
    @Override
    public JSONArray queryBugByName(Integer projectId, String columnName, JSONArray valueArr, JSONObject param, String bugName) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONArray bugArr = new JSONArray();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Same joins and filters as queryReqCaseBugByPropertyValue, but without bug_text_table and
        // with an optional filter on the bug alias. The output has no handler, reporter or
        // description fields.
        String sql = new StringBuilder("SELECT b.* FROM ").append(database).append(".plan_version_req as v ")
        .append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("inner join ").append(DefaultSchema.defaultScehma).append(".bug_table as b on a.pk_id = b.fk_case_id and b.project_id = a.project_id ")
        .append("where 1 = 1 ").toString();
        if(valueArr != null && valueArr.size() > 0) {
            sql = new StringBuilder(sql).append(" and b.").append(quoteColumn(columnName)).append(" in (").toString();
            int valueArrLen = valueArr.size();
            for(int i = 0; i < valueArrLen; i++) {
                if(i > 0) {
                    sql = new StringBuilder(sql).append(",").toString();
                }
                sql = new StringBuilder(sql).append("?").toString();
            }
            sql = new StringBuilder(sql).append(")").toString();
        }
        int type = param.getInt("type");
        if(type == 1) { //需求
            int reqId = param.getInt("rqId");
            sql = new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
        }
        if(type == 2) { //版本
            if(param.getInt("versionId") != -1) {
                int versionId = param.getInt("versionId");
                sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
            }
        }
        if(type == 3) { //员工
            sql = new StringBuilder(sql).append(" and b.reporter_id = ?").toString();
        }
        if(type == 4) { //用例
            int caseId = param.getInt("caseId");
            sql = new StringBuilder(sql).append(" and a.pk_id = '").append(caseId).append("'").toString();
        }
        // An empty bugName adds no name filter. A null bugName is not equal to "", so it adds the
        // filter and is bound as "%null%".
        if(!"".equals(bugName)) {
            sql = new StringBuilder(sql).append(" and b.alias like ?").toString();
        }
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        // Bindings go in clause order: the property values, then the reporter id for type 3, then
        // the name pattern.
        int valueArrSize = (valueArr != null ? valueArr.size() : 0);
        for(int i = 0; i < valueArrSize; i++) {
            ps.setString(index++, valueArr.getString(i));
        }
        if(type == 3) {
            ps.setString(index++, param.getString("userId"));
        }
        if(!"".equals(bugName)) {
            ps.setString(index++, new StringBuilder("%").append(bugName).append("%").toString());
        }

        rs = ps.executeQuery();
        while(rs.next()) {
            JSONObject bug = new JSONObject();
            bug.put("id", rs.getString("b.id"));
            bug.put("name", rs.getString("b.alias"));
            bug.put("priority", rs.getString("b.priority"));
            bug.put("severity", rs.getString("b.severity"));
            bug.put("reproducibility", rs.getString("b.reproducibility"));
            bug.put("category", rs.getString("b.category"));
            bug.put("summary", rs.getString("b.summary"));
            bug.put("deadline", rs.getString("b.deadline"));
            bug.put("bugNewId", rs.getString("b.bug_new_id"));
            bug.put("caseId", rs.getString("b.fk_case_id"));
            bug.put("status", rs.getString("b.status"));
            bug.put("activityId", rs.getString("b.sponsorship_total"));
            bug.put("create_date", rs.getString("b.date_submitted"));
            bug.put("last_update_date", rs.getString("b.last_updated"));

            bugArr.add(bug);
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return bugArr;
    }

    /**
     * 根据需求和版本统计用例下的bug的Reporter
     */
    @Override
    public JSONObject queryReqCaseBug(Integer projectId, Integer versionId) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONObject user_bug = new JSONObject();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Counts bug rows per reporter_id, with both keys and counts as strings. -1 for versionId
        // counts across every version row, so a bug reached through several version rows is
        // counted once per row.
        String sql = new StringBuilder("SELECT b.reporter_id,count(b.reporter_id) FROM ").append(database).append(".plan_version_req as vr ")
        .append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("inner join ").append(DefaultSchema.defaultScehma).append(".bug_table as b on a.pk_id = b.fk_case_id and b.project_id = a.project_id ")
        .append("where 1 = 1").toString();
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
        }
        sql = new StringBuilder(sql).append(" group by b.reporter_id").toString();
        ps = conn.prepareStatement(sql);

        rs = ps.executeQuery();
        while(rs.next()) {
            user_bug.put(rs.getString(1), rs.getString(2));
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return user_bug;
    }


    /**
     * 根据需求和版本统计执行用例人员的个数
     */
    @Override
    public JSONObject queryReqRunCase(Integer projectId, Integer versionId) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONObject run_case = new JSONObject();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Counts join rows per case_user_name, so a case matched by three execution records of one
        // user counts 3. Rows with an empty user name are left out.
        String sql = new StringBuilder("SELECT mc.case_user_name,count(a.pk_id) FROM ").append(database).append(".plan_version_req as vr ")
        .append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("inner join ").append(database).append(".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id ")
        .append("where mc.case_user_name != ''").toString();
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
        }
        sql = new StringBuilder(sql).append(" group by mc.case_user_name").toString();
        ps = conn.prepareStatement(sql);

        rs = ps.executeQuery();
        while(rs.next()) {
            run_case.put(rs.getString(1), rs.getString(2));
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return run_case;
    }

    /**
     * 根据需求和版本统计用例的created_user
     */
    @Override
    public JSONObject queryReqCase(Integer projectId, Integer versionId) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONObject caseObj = new JSONObject();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Counts case rows per created_user. Without DISTINCT, a case reached through several
        // versions or scenes counts once for each path.
        String sql = new StringBuilder("SELECT a.created_user,count(a.created_user) FROM ").append(database).append(".plan_version_req as vr ")
        .append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("where 1 = 1").toString();
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
        }
        sql = new StringBuilder(sql).append(" group by a.created_user").toString();
        ps = conn.prepareStatement(sql);

        rs = ps.executeQuery();
        while(rs.next()) {
            caseObj.put(rs.getString(1), rs.getString(2));
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return caseObj;
    }

    /**
     * 查询当前项目的所有用户
     */
    @Override
    public JSONArray queryCurrentProjectUser(Integer projectId) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONArray userArr = new JSONArray();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // user_table is read from the project schema and filtered on current_project_id. The bug,
        // case and run-case counters start as "0" strings.
        String sql = new StringBuilder("select id,userName,realName from ").append(database)
        .append(".user_table where current_project_id = ?").toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setInt(index++, projectId);

        rs = ps.executeQuery();
        while(rs.next()) {
            JSONObject user = new JSONObject();
            user.put("id", rs.getString("id"));
            user.put("name", rs.getString("userName"));
            user.put("realName", rs.getString("realName"));
            user.put("bug_count", "0");
            user.put("case_count", "0");
            user.put("run_case_count", "0");

            userArr.add(user);
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return userArr;
    }

    /**
     * 统计RQ下的用户报的bug中某个属性的个数
     */
    @Override
    public void queryReqCaseBugPropertyByUser(Integer projectId,
            Integer versionId, Integer userId, JSONObject property)
            throws SQLException {
        String database = this.setDatabase(projectId);
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        String columnName = quoteColumn(property.getString("columnName"));
        // Counts the selected bug property only for bugs whose reporter_id equals userId, and
        // writes the counts into property.valueArr by exact value match as countBugByProperty
        // does. Here the reporter id is bound as an int, while the param-based methods bind it as
        // a string.
        String sql = new StringBuilder("SELECT b.").append(columnName).append(",count(b.").append(columnName).append(") FROM ").append(database).append(".plan_version_req as vr ")
        .append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("inner join ").append(DefaultSchema.defaultScehma).append(".bug_table as b on a.pk_id = b.fk_case_id and b.project_id = a.project_id ")
        .append("where b.reporter_id = ?").toString();
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
        }
        sql = new StringBuilder(sql).append(" group by b.").append(columnName).toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        // userId is unboxed, so a null userId throws NullPointerException here, before the query
        // runs.
        ps.setInt(index++, userId);

        rs = ps.executeQuery();
        JSONArray propertyArr = property.getJSONArray("valueArr");
        int propertyArrLen = propertyArr.size();
        while(rs.next()) {
            String value = rs.getString(1);
            for(int i = 0; i < propertyArrLen; i++) {
                JSONObject propertyValue = propertyArr.getJSONObject(i);
                if(value != null && value.equals(propertyValue.getString("value"))) {
                    propertyValue.put("count", rs.getString(2));
                    break;
                }
            }
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
    }

    /**
     * 查询RQ下的用户创建的用例
     */
    @Override
    public JSONArray queryReqCaseByUser(Integer projectId, Integer versionId, String userName) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONArray caseArr = new JSONArray();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Returns the cases whose created_user equals userName exactly, one object per join path,
        // each with bug_count starting at "0".
        String sql = new StringBuilder("SELECT a.* FROM ").append(database).append(".plan_version_req as vr ")
        .append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("where a.created_user = ?").toString();
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
        }
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setString(index++, userName);

        rs = ps.executeQuery();
        JSONObject caseObj = null;
        while(rs.next()) {
            caseObj = new JSONObject();
            caseObj.put("id", rs.getString("a.pk_id"));
            caseObj.put("name", rs.getString("a.name"));
            caseObj.put("bug_count", "0");

            caseArr.add(caseObj);
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return caseArr;
    }

    /**
     * 统计用户创建的用例的bug个数
     */
    @Override
    public JSONObject queryReqCaseBugByUser(Integer projectId, Integer versionId, String userName) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONObject caseBug = new JSONObject();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        String sql = new StringBuilder("SELECT a.pk_id,count(a.pk_id) FROM ").append(database)
        .append(".plan_version_req as vr ").append("inner join ")
        .append(database).append(".requirement as r on vr.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("inner join ").append(DefaultSchema.defaultScehma).append(".bug_table as b on a.pk_id = b.fk_case_id and b.project_id = a.project_id ")
        .append("where a.created_user = ?").toString();
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
        }
        sql = new StringBuilder(sql).append(" group by a.pk_id").toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setString(index++, userName);

        rs = ps.executeQuery();
        while(rs.next()) {
            // Keys and values are put as ints, whereas most count maps in this class store strings
            // read with getString.
            caseBug.put(rs.getInt(1), rs.getInt(2));
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return caseBug;
    }

    /**
     * 统计用户执行的用例
     */
    @Override
    public JSONArray queryRunCaseUser(Integer projectId, Integer versionId,
            Integer userId, String userName) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONArray caseArr = new JSONArray();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // DISTINCT covers every selected column, all of which come from allcase. Rows for the same
        // case are identical, so each case appears once even when it has several execution records
        // or paths.
        String sql = new StringBuilder("SELECT distinct(a.pk_id), a.* FROM ").append(database).append(".plan_version_req as vr ")
        .append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("inner join ").append(database).append(".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id ")
        .append("where mc.case_user_name = ?").toString();
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
        }
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        // The user is matched by the same "No.<userId>_<userName>" text used in
        // countRunCaseByState.
        ps.setString(index++, new StringBuilder("No.").append(userId).append("_").append(userName).toString());

        rs = ps.executeQuery();
        JSONObject caseObj = null;
        while(rs.next()) {
            caseObj = new JSONObject();
            caseObj.put("id", rs.getString("a.pk_id"));
            caseObj.put("name", rs.getString("a.name"));
            caseObj.put("bug_count", "0");

            caseArr.add(caseObj);
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return caseArr;
    }

    /**
     * 统计用户执行的各用例的执行记录数
     */
    @Override
    public JSONObject countRunCaseUser(Integer projectId, Integer versionId, Integer userId, String userName) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONObject caseBug = new JSONObject();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        // Groups by case without removing duplicates. Each value is the number of join rows for
        // that case, so a case with two execution records by the user in one version gives 2.
        String sql = new StringBuilder("SELECT a.pk_id,count(a.pk_id) FROM ").append(database).append(".plan_version_req as vr ")
        .append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
        .append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
        .append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
        .append("inner join ").append(database).append(".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id ")
        .append("where mc.case_user_name = ? ").toString();
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
        }
        sql = new StringBuilder(sql).append(" group by (a.pk_id)").toString();
        ps = conn.prepareStatement(sql);
        //传入参数
        int index = 1;
        ps.setString(index++, new StringBuilder("No.").append(userId).append("_").append(userName).toString());

        rs = ps.executeQuery();
        while(rs.next()) {
            caseBug.put(rs.getString(1), rs.getString(2));
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return caseBug;
    }
    /**
     * Reads one requirement by project and rqId into a flat object. With no match the result is
     * empty. If several rows matched, each would overwrite the same keys and the last one would
     * remain.
     */
    @Override
    public JSONObject queryRequirement(Integer projectId, Integer reqId) throws SQLException {
        String database = this.setDatabase(projectId);
        JSONObject requirement = new JSONObject();

        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        String sql = new StringBuilder("select * from ").append(database).append(".requirement where project_id = ? and rqId = ?").toString();
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setInt(index++, projectId);
        ps.setInt(index++, reqId);

        rs = ps.executeQuery();
        while(rs.next()) {
            requirement.put("id", rs.getInt("rqid"));
            requirement.put("label", rs.getString("name"));
            // getInt reads NULL columns as 0, so a missing level, parent_id, order or lock type
            // appears as 0.
            requirement.put("level", rs.getInt("level"));
            requirement.put("parentId", rs.getInt("parent_id"));
            requirement.put("orderId", rs.getInt("rq_order_id"));
            requirement.put("rqChildNo", rs.getInt("rq_child_no"));
            requirement.put("tier", rs.getString("tier"));
            // created_date is read as a java.sql.Date and formatted by StringUtil.getFormatDate.
            requirement.put("createDate", StringUtil.getFormatDate(rs.getDate("created_date")));
            requirement.put("lockType", rs.getInt("rq_lock_type"));
            requirement.put("lockUser", rs.getString("rq_lock_user"));
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return requirement;
    }

    /**
     * Sums the run states of cases under one requirement's scenes into keys "1", "2" and "3".
     * States 0 and 1, and NULL through ifnull, are added together under "1". Other states are not
     * recorded.
     */
    @Override
    public JSONObject getRelatedCaseState(int reqId, int projectId) throws Exception {
        String dbName = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        JSONObject runState = new JSONObject();
        // Opening the session inside the try means a failure there also reaches the finally block.
        // Any exception is rethrown unchanged after that.
        try {
            session = this.openSession();
            conn = session.connection();

            // The count column comes first and the state second, the reverse of the other count
            // queries. Only the requirement id is bound; project_id serves only to pair scene rows
            // with case rows.
            String sql = new StringBuilder("select count(ifnull(run_state,0)),ifnull(run_state,0) from ")
                    .append(dbName).append(".tc_req_scene trs inner join ").append(dbName)
                    .append(".allcase ac on trs.pk_id = ac.fk_scene_id and trs.project_id = ac.project_id ")
                    .append("where trs.fk_req_id = ? group by ifnull(run_state,0)").toString();
            pstmt = conn.prepareStatement(sql);

            pstmt.setInt(1, reqId);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                switch (rset.getInt(2)) {
                    case 0:
                    case 1:
                        // optInt returns 0 for a missing key, so states 0 and 1 are added in
                        // whichever order they arrive. For example, 4 cases at state 0 and 6 at
                        // state 1 give "1": 10.
                        runState.put("1", runState.optInt("1") + rset.getInt(1));
                        break;
                    case 2:
                        runState.put("2", rset.getInt(1));
                        break;
                    case 3:
                        // State 3 is the last case, so leaving the switch needs no break. States
                        // outside 0 to 3 match no case and add nothing.
                        runState.put("3", rset.getInt(1));
                }
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            this.closeSession(session);
        }
        return runState;
    }

    /**
     * 根据属性和属性值查找RQ并符合RQ名
     * @param projectId
     * @param versionId
     * @param columnName
     * @param propertyValue
     * @param name RQ名
     */
    @Override
    public JSONArray queryReqByName(Integer projectId, Integer versionId,
            String columnName, String propertyValue, String name)
            throws SQLException {
        String database = this.setDatabase(projectId);
        //属性名数组
        String col = "";
        // These are the same fifty ra.valueN columns as in countReqByProperty, so columnName may
        // name any of value1 to value50 as well as a requirement column.
        for(int i = 1; i <= 50; i++) {
            col = new StringBuilder(col).append(",ra.value").append(i).toString();
        }

        JSONArray reqArr = new JSONArray();
        //数据库连接
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

        String sql = new StringBuilder("SELECT r.RQID,r.NAME FROM ").append(database).append(".plan_version_req as v inner join ")
        .append("(SELECT r.*").append(col).append(" FROM ").append(database).append(".requirement as r left join ")
        .append(database).append(".requirement_attribute_value as ra ")
        .append("on (r.rqId = ra.rqid and r.project_id = ra.project_id)) as r ")
        .append("on (v.req_id = r.rqid and v.project_id = r.project_id) ")
        .append("where r.project_id = ? ").toString();
        if(versionId != -1) {
            sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
        }
        // The attribute equality always comes after projectId. The name LIKE is added only for a
        // non-empty name, and the bindings below follow the same order.
        sql = new StringBuilder(sql).append(" and r.").append(quoteColumn(columnName)).append(" = ?").toString();
        if(!"".equals(name)) {
            sql = new StringBuilder(sql).append(" and r.name like ?").toString();
        }
        ps = conn.prepareStatement(sql);
        // 传入参数
        int index = 1;
        ps.setInt(index++, projectId);
        ps.setString(index++, String.valueOf(propertyValue));
        // The name is wrapped as %name%. A null name is not equal to "", so it is bound as
        // "%null%".
        if(!"".equals(name)) {
            ps.setString(index++, new StringBuilder("%").append(name).append("%").toString());
        }

        rs = ps.executeQuery();
        JSONObject reqObj = null;
        while(rs.next()) {
            reqObj = new JSONObject();
            reqObj.put("id", rs.getString(1));
            reqObj.put("name", rs.getString(2));

            reqArr.add(reqObj);
        }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return reqArr;
    }

    /**
     * 将列名作为MySQL标识符引用
     */
    private static String quoteColumn(String name) {
        // Wraps the name in backticks and doubles any backtick inside it, so MySQL reads the
        // result as one identifier. For example, value`7 becomes `value``7` and a null name
        // becomes `null`.
        return new StringBuilder("`").append(String.valueOf(name).replace("`", "``")).append("`").toString();
    }
}
