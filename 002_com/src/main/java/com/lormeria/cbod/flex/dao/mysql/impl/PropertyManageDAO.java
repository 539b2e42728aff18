/*
 * Maintains rows of custom_attribute from JSON parameter objects and AttributeDto beans. The group
 * methods write rows without a parent_id, holding a name and description, with required fixed at 0
 * on insert. The other writes also carry type, default value, parent_id and required. Each write
 * turns autocommit off and commits after its one statement. Each method opens a Hibernate session
 * before its try and closes it with the connection in finally. Reads map columns by position, so
 * they depend on the table's column order: id, name, type, default value, description, parent_id,
 * required.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.flex.dao.inter.IPropertyManageDAO;
import com.lormeria.cbod.flex.dm.bean.AttributeDto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class PropertyManageDAO extends DbConnection implements IPropertyManageDAO {
    private static Log log = LogFactory.getLog(PropertyManageDAO.class);

    public PropertyManageDAO(){

    }


    @Override
    public void addpropertyGroup(JSONObject params){
        // The session is opened outside the try, so a failure to open it reaches the caller
        // without being logged.
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn.setAutoCommit(false);
            // required is fixed at 0, and parent_id is left out of the insert.
            String sql = "insert into custom_attribute(name,description,required) values(?,?,0)";
            ps = conn.prepareStatement(sql);
            ps.setString(1,params.getString("propertyName"));
            ps.setString(2,params.getString("remark"));
            ps.executeUpdate();
            conn.commit();
        }catch (Exception ex) {
            // Errors from this method are logged and not rethrown, unlike the attribute insert and
            // updates below.
            log.error(ex.getMessage());
            ex.printStackTrace();
        }finally{
            closeSession(rs, ps, conn,session);
        }
    }

    @Override
    public void addProrety(JSONObject params) throws Exception {
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn.setAutoCommit(false);
            String sql = "insert into custom_attribute(name,type,defaultValue,description,parent_id,required) values(?,?,?,?,?,?)";
            ps = conn.prepareStatement(sql);
            // The keys read are name, type, defaultvalue, description, parent_id and required. All
            // are bound as strings, including parent_id and required.
            ps.setString(1,params.getString("name"));
            ps.setString(2,params.getString("type"));
            ps.setString(3,params.getString("defaultvalue"));
            ps.setString(4,params.getString("description"));
            ps.setString(5,params.getString("parent_id"));
            ps.setString(6,params.getString("required"));
            ps.executeUpdate();
            conn.commit();
        }catch (Exception ex) {
            log.error(ex.getMessage());
            ex.printStackTrace();
            // The exception is rethrown after logging, so the caller sees the original failure;
            // closeSession still runs.
            throw ex;
        }finally{
            closeSession(rs, ps, conn,session);
        }
    }

    @Override
    public void updateProrety(JSONObject params)throws Exception {
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn.setAutoCommit(false);
            // The row to change is named by the childId key; parent_id is not updated.
            String sql = "UPDATE custom_attribute SET name =?,type=?,defaultvalue=?,description=?,required=? WHERE id = ? ";
            ps = conn.prepareStatement(sql);
            ps.setString(1,params.getString("name"));
            ps.setString(2,params.getString("type"));
            ps.setString(3,params.getString("defaultvalue"));
            ps.setString(4,params.getString("description"));
            ps.setString(5,params.getString("required"));
            ps.setString(6,params.getString("childId"));
            ps.executeUpdate();
            conn.commit();
        }catch (Exception ex) {
            log.error(ex.getMessage());
            ex.printStackTrace();
            throw ex;
        }finally{
            closeSession(rs, ps, conn,session);
        }
    }

    @Override
    public List<AttributeDto> getAllAttribute() throws Exception {
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<AttributeDto> list = new ArrayList<AttributeDto>();
        // select * is read by position, so columns 1 to 6 must be id, name, type, default value,
        // description and parent_id; required (column 7) is not copied into these DTOs.
        String sql = "select * from custom_attribute" ;
        try { 
            ps = conn.prepareStatement(sql); 
            rs = ps.executeQuery(); 
            while(rs.next()){
                AttributeDto dto = new AttributeDto();
                dto.setId(rs.getString(1));
                dto.setName(rs.getString(2));
                dto.setType(rs.getString(3));
                dto.setDefaultvalue(rs.getString(4));
                dto.setDescription(rs.getString(5));
                dto.setParent_id(rs.getString(6));
                list.add(dto);
            }
        }catch (Exception e) { 
          // On error the rows read so far are returned instead of an exception.
          log.error(e.getMessage()); 
          e.printStackTrace(); 
        }finally{
            closeSession(rs, ps, conn,session);
        }
        return list;
    }

    @Override
    public int deleteProperty(String proId) throws Exception{
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement pre = null;
        // -1 marks a SQLException; otherwise bak is the row count, which is 0 when no row has that
        // id.
        int bak =-1 ;           //表示失败
        String sql = "delete from custom_attribute where id=?";
        try {
            conn.setAutoCommit(false);
            pre = conn.prepareStatement(sql);
            pre.setString(1, proId);
            bak = pre.executeUpdate();
            conn.commit(); 
        } catch (SQLException e) {
            log.error(e.getMessage());
            bak = -1;
            try {
                // Rolling back undoes the uncommitted delete; a failure of the rollback itself is
                // only logged.
                conn.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                e1.printStackTrace();
            } 
            e.printStackTrace();
        }finally{           
            closeSession(null, pre, conn,session);
        }
        return bak;
    }

    @Override
    public AttributeDto loadPropertyById(int childId) throws Exception {
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        // A new DTO is returned even when no row matches, so callers get empty fields, not null.
        // If several rows matched, the last one read would win.
        AttributeDto att = new AttributeDto();
        String sql = "select * from custom_attribute where id=?" ;
        try {
            ps= conn.prepareStatement(sql);
            ps.setInt(1, childId);
            rs = ps.executeQuery();
            while(rs.next()){
                att.setId(rs.getString(1));
                att.setName(rs.getString(2));
                att.setType(rs.getString(3));
                att.setDefaultvalue(rs.getString(4));
                att.setDescription(rs.getString(5));
                att.setParent_id(rs.getString(6));
                att.setRequired(rs.getString(7));
            }
        }catch (Exception ex) {
            log.error(ex.getMessage());
            ex.printStackTrace();
        }finally{
            closeSession(rs, ps, conn,session);
        }
        return att;
    }

    @Override
    public void updateProretyGroup(JSONObject params) throws Exception {
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn.setAutoCommit(false);
            // Updates only the name and description of the row whose id is in childId. The
            // description comes from the remark key, as in addpropertyGroup, but the name comes
            // from name, not propertyName.
            String sql = "UPDATE custom_attribute SET name =?,description=? WHERE id = ? ";
            ps = conn.prepareStatement(sql);
            ps.setString(1,params.getString("name"));
            ps.setString(2,params.getString("remark"));
            ps.setString(3,params.getString("childId"));
            ps.executeUpdate();
            conn.commit();
        }catch (Exception ex) {
            log.error(ex.getMessage());
            ex.printStackTrace();
            throw ex;
        }finally{
            closeSession(rs, ps, conn,session);
        }

    }

}
