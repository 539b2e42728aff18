/*
 * Maintains pm_resource_codes_define, the table whose rows the code rows in pm_resource_codes
 * reference through define_id. It uses the same pattern as the code DAO. Each method borrows the
 * JDBC connection of a Hibernate session, runs one prepared statement, commits writes, and
 * releases everything in finally through closeSession. Queries rethrow failures as
 * RuntimeException, while add, update and delete roll back and return -1.
 */
package com.lormeria.cbod.temp.dao.imp;

import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.temp.bean.PmResourceCodesDefineDto;
import com.lormeria.cbod.temp.dao.inter.IPmResourceCodesDefineDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class PmResourceCodesDefineDao extends DbConnection implements IPmResourceCodesDefineDao{
    private static Log log = LogFactory.getLog(PmResourceCodesDefineDao.class);

    /**
     * sql1 is appended verbatim after the table name, which has no alias. It must therefore be
     * empty or begin with a clause such as "where tenant_id=..." or "order by sequence", using
     * bare column names.
     */
    public List<PmResourceCodesDefineDto> queryAllPmResourceCodesDefine(String sql1) {
        List<PmResourceCodesDefineDto> list = new ArrayList<PmResourceCodesDefineDto>();
        Session session = openSession();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        PmResourceCodesDefineDto rcdDto = null;
        // max_length, is_confidential and sequence are all read with getString, so the DTO carries
        // them as text whatever their column types.
        String sql = new StringBuilder("select id,name,max_length,is_confidential,sequence,tenant_id from pm_resource_codes_define ").append(sql1).toString();

        try {
            conn = session.connection();
            stmt = conn.prepareStatement(sql);
            rset = stmt.executeQuery();
            while(rset.next()){
                rcdDto = new PmResourceCodesDefineDto();
                rcdDto.setId(rset.getString("id"));
                rcdDto.setName(rset.getString("name"));
                rcdDto.setMax_length(rset.getString("max_length"));
                rcdDto.setIs_confidential(rset.getString("is_confidential"));
                rcdDto.setSequence(rset.getString("sequence"));
                rcdDto.setTenant_id(rset.getString("tenant_id"));
                list.add(rcdDto);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            // Rethrowing means a failed query never returns an empty list, so an empty result
            // always means no matching rows.
            throw new RuntimeException(e);
        }finally {
            closeSession(rset, stmt, conn, session);
        }
        return list;
    }

    /**
     * Inserts one definition with an id from UUUid.getUUID, ignoring any id on rcdDto. Returns 1
     * on success or -1 after rollback.
     */
    public int addPmResourceCodesDefine(PmResourceCodesDefineDto rcdDto) {
        Session session = openSession();
        Connection conn = null;
        PreparedStatement stmt = null;
        int num = -1;
        String sql = "insert into pm_resource_codes_define(id,name,max_length,is_confidential,sequence,tenant_id) values(?,?,?,?,?,?)";
        try {
            conn = session.connection();
            stmt = conn.prepareStatement(sql);

            // The placeholder order must track the column list: id is 1, name 2, max_length 3,
            // is_confidential 4, sequence 5, tenant_id 6.
            int i = 1;
            stmt.setString(i++, UUUid.getUUID());
            stmt.setString(i++, rcdDto.getName());
            stmt.setString(i++, rcdDto.getMax_length());
            stmt.setString(i++, rcdDto.getIs_confidential());
            stmt.setString(i++, rcdDto.getSequence());
            stmt.setString(i++, rcdDto.getTenant_id());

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
     * Rewrites all five data columns of the row matching rcdDto.getId(), so null DTO fields are
     * bound as null. Returns 0 for an unknown id.
     */
    public int updatePmResourceCodesDefine(PmResourceCodesDefineDto rcdDto) {
        Session session = openSession();
        Connection conn = null;
        PreparedStatement stmt = null;
        int num = -1;
        String sql = "update pm_resource_codes_define set name=?,max_length=?,is_confidential=?,sequence=?,tenant_id=? where id=?";
        try {
            conn = session.connection();
            stmt = conn.prepareStatement(sql);

            int i = 1;
            stmt.setString(i++, rcdDto.getName());
            stmt.setString(i++, rcdDto.getMax_length());
            stmt.setString(i++, rcdDto.getIs_confidential());
            stmt.setString(i++, rcdDto.getSequence());
            stmt.setString(i++, rcdDto.getTenant_id());
            // The id binds at placeholder 6, after the five set columns, to match the where
            // clause.
            stmt.setString(i++, rcdDto.getId());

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
     * Removes only the definition row. Code rows that still reference this id are not deleted
     * here, and they stop appearing in queryAllResourceCodes because of its inner join.
     */
    public int deletePmResourceCodesDefine(String id) {
        Session session = openSession();
        Connection conn = null;
        PreparedStatement stmt = null;
        int num = -1;
        String sql = "delete from pm_resource_codes_define where id=?";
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
