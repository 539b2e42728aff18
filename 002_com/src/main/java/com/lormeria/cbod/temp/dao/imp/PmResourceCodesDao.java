/*
 * Reads and writes rows of the pm_resource_codes table over plain JDBC, using the connection of a
 * Hibernate session from the inherited openSession. Every method follows the same sequence: open a
 * session, take its connection, prepare and run one statement, and commit if it is a write. The
 * resources are then passed to closeSession in a finally block, so that call runs on success and
 * on failure. Query failures are rethrown unchecked, while write failures are rolled back and
 * reported as a return value of -1.
 */
package com.lormeria.cbod.temp.dao.imp;

import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.temp.bean.PmResourceCodesDto;
import com.lormeria.cbod.temp.dao.inter.IPmResourceCodesDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class PmResourceCodesDao extends DbConnection implements IPmResourceCodesDao{
    private static Log log = LogFactory.getLog(PmResourceCodesDao.class);
    /**
     * Builds one DTO per joined row and reads every column as a String. sql1 is appended verbatim
     * after the join, so it must be empty or start with a clause such as "where rcd.name=..." or
     * "order by rc.code", written against the aliases rc and rcd.
     */
    public List<PmResourceCodesDto> queryAllResourceCodes(String sql1) {
        List<PmResourceCodesDto> list = new ArrayList<PmResourceCodesDto>();
        Session session = openSession();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        PmResourceCodesDto rcDto = null;
        // The inner join drops any code whose define_id has no matching row in
        // pm_resource_codes_define, so such codes never appear in the list.
        String sql = new StringBuilder("select rc.id,rc.code,rc.description,rc.define_id,rc.parent_id,rc.tenant_id,rc.sqlStatement from pm_resource_codes rc INNER JOIN pm_resource_codes_define rcd on rc.define_id=rcd.id ").append(sql1).toString();

        try {
            conn = session.connection();
            stmt = conn.prepareStatement(sql);
            rset = stmt.executeQuery();
            while(rset.next()){
                rcDto = new PmResourceCodesDto();
                rcDto.setId(rset.getString("id"));
                rcDto.setCode(rset.getString("code"));
                rcDto.setDescription(rset.getString("description"));
                rcDto.setDefine_id(rset.getString("define_id"));
                rcDto.setParent_id(rset.getString("parent_id"));
                rcDto.setTenant_id(rset.getString("tenant_id"));
                rcDto.setSqlStatement(rset.getString("sqlStatement"));
                list.add(rcDto);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            // The method declares no checked exceptions, so the SQLException is wrapped and
            // callers get an exception rather than a partial list.
            throw new RuntimeException(e);
        }finally {
            closeSession(rset, stmt, conn, session);
        }
        return list;
    }

    /**
     * Returns the executeUpdate count, 1 for the single row, or -1 after a rolled-back
     * SQLException. The id is always freshly generated, so any id set on rcDto is ignored, and the
     * new id is not handed back to the caller.
     */
    public int addResourceCodes(PmResourceCodesDto rcDto) {
        Session session = openSession();
        Connection conn = null;
        PreparedStatement stmt = null;
        int num = -1;
        String sql = "insert into pm_resource_codes(id,code,description,define_id,parent_id,tenant_id,sqlStatement) values(?,?,?,?,?,?,?)";
        try {
            conn = session.connection();
            stmt = conn.prepareStatement(sql);

            // i walks the placeholders left to right, so the setter order must match the insert's
            // column list: id is 1, code is 2, through sqlStatement at 7.
            int i = 1;
            stmt.setString(i++, UUUid.getUUID());
            stmt.setString(i++, rcDto.getCode());
            stmt.setString(i++, rcDto.getDescription());
            stmt.setString(i++, rcDto.getDefine_id());
            stmt.setString(i++, rcDto.getParent_id());
            stmt.setString(i++, rcDto.getTenant_id());
            stmt.setString(i++, rcDto.getSqlStatement());

            num = stmt.executeUpdate();
            conn.commit();
        } catch (SQLException e) {
            log.error(e.getMessage());
            connRollBack(conn);
            e.printStackTrace();
        }finally {
            closeSession(null, stmt, conn, session);
        }
        return num;
    }

    /**
     * Overwrites all six non-id columns of the row whose id equals rcDto.getId(), so fields left
     * null on the DTO are bound as null. Returns 0 when no row has that id.
     */
    public int updateResourceCodes(PmResourceCodesDto rcDto) {
        Session session = openSession();
        Connection conn = null;
        PreparedStatement stmt = null;
        int num = -1;
        String sql = "update pm_resource_codes set code=?,description=?,define_id=?,parent_id=?,tenant_id=?,sqlStatement=? where id=?";
        try {
            conn = session.connection();
            stmt = conn.prepareStatement(sql);

            int i = 1;
            stmt.setString(i++, rcDto.getCode());
            stmt.setString(i++, rcDto.getDescription());
            stmt.setString(i++, rcDto.getDefine_id());
            stmt.setString(i++, rcDto.getParent_id());
            stmt.setString(i++, rcDto.getTenant_id());
            stmt.setString(i++, rcDto.getSqlStatement());
            // The id binds last, at placeholder 7, because the where clause follows the six set
            // columns.
            stmt.setString(i++, rcDto.getId());

            num = stmt.executeUpdate();
            conn.commit();
        } catch (SQLException e) {
            log.error(e.getMessage());
            connRollBack(conn);
            e.printStackTrace();
        }finally {
            closeSession(null, stmt, conn, session);
        }
        return num;
    }

    /**
     * Returns the number of rows removed, which is 0 for an unknown id and -1 after a rolled-back
     * SQLException.
     */
    public int deleteResourceCodes(String id) {
        Session session = openSession();
        Connection conn = null;
        PreparedStatement stmt = null;
        int num = -1;
        String sql = "delete from pm_resource_codes where id=?";
        try {
            conn = session.connection();
            stmt = conn.prepareStatement(sql);
            stmt.setString(1,id);

            num = stmt.executeUpdate();
            conn.commit();
        } catch (SQLException e) {
            log.error(e.getMessage());
            connRollBack(conn);
            e.printStackTrace();
        }finally {
            closeSession(null, stmt, conn, session);
        }
        return num;
    }
}
