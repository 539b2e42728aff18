/*
 * Manages attribute definitions, their links to projects, and the templets that group them. It
 * also reads values through the link table and through per-module value tables whose value columns
 * are numbered. Each method opens its own session with openSession and releases it with
 * closeSession in a finally block. Most methods drop to the session's JDBC connection and run
 * plain SQL. A link's column_seq picks the valueN column that holds the attribute's value; new
 * links get the lowest unused number through getAttributeColumnIndex and checkColumnIndexIsUsed.
 * Writes of several statements turn autocommit off, commit at the end and roll back on
 * SQLException before rethrowing.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeTable;
import com.hibernate.mapping.AttriButeValue;
import com.hibernate.mapping.ModuleAttributeTempletTable;
import com.lormeria.cbod.flex.dao.inter.IAttributeDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import com.ralrivo.tc.dao.UserInfoDAO;
import java.sql.Statement;
import org.apache.log4j.Logger;

/**
 * Session handling comes from UserInfoDAO; apart from the static logger the class keeps no fields,
 * so calls share no state between them.
 */
public class AttributeDAO extends UserInfoDAO implements IAttributeDAO {
   static Log log = LogFactory.getLog(AttributeDAO.class);

   /**
    * The projectId argument is matched against attribute.templet_id. Because of the left join,
    * attributes with no link row are listed as well, with a null order id. An error is passed on
    * to the caller.
    */
   public List<AttriButeTable> getAllAttribute(int projectId) throws SQLException {
      List<AttriButeTable> list = new ArrayList<AttriButeTable>();
      Session session = null;
      Connection conn = null;
      PreparedStatement ps = null;
      ResultSet rs = null;
      String sql = "";

      try {
         // Rows are sorted by module type first, then by the link's order id, so one module's
         // attributes come out together.
         sql = "select a.id,a.module_type,a.ab_name,a.show_type,a.required,a.DefaultValue,a.Ab_desc,ap.AP_Order_Id,visible_type,templet_id from attribute as a left join attributeproject as ap on a.id = ap.Fk_Attribute_Id where a.templet_id = ? order by a.Module_type,ap.AP_Order_Id";
         session = this.openSession();
         conn = session.connection();
         ps = conn.prepareStatement(sql);
         ps.setInt(1, projectId);

         AttriButeTable attributeTable;
         // The update clause of the for adds each object only after the body has filled it, so
         // every row read becomes exactly one list entry.
         for(rs = ps.executeQuery(); rs.next(); list.add(attributeTable)) {
            attributeTable = new AttriButeTable();
            attributeTable.setId(rs.getInt("a.id"));
            attributeTable.setModuleType(rs.getInt("a.module_type"));
            attributeTable.setAbName(rs.getString("a.ab_name"));
            attributeTable.setShowType(rs.getInt("a.show_type"));
            attributeTable.setRequired(rs.getInt("a.required"));
            attributeTable.setDefaultValue(rs.getString("a.DefaultValue"));
            attributeTable.setAbDesc(rs.getString("a.Ab_desc"));
            // The link's order id is read as a string and kept in default1; for an attribute with
            // no link row it is null.
            attributeTable.setDefault1(rs.getString("ap.AP_Order_Id"));
            attributeTable.setVisibleType(rs.getInt("visible_type"));
            attributeTable.setTempletId(rs.getInt("templet_id"));
         }

         rs.close();
         ps.close();
         conn.close();
      } catch (Exception e) {
         log.error(e.getMessage());
         e.printStackTrace();
         throw e;
      } finally {
         this.closeSession(rs, ps, conn, session);
      }

      return list;
   }

   /**
    * Hibernate maps each row onto AttriButeTable through addEntity. Only attributes linked to the
    * project under this module type, and whose own module_type matches, are returned, in link
    * order. No exception is caught, so a query error reaches the caller after the session is
    * closed.
    */
   public List<AttriButeTable> getAllAttribute(int projectId, int moduleType) throws SQLException {
      Session session = null;
      List<AttriButeTable> list = Collections.emptyList();
      String qstr = "";

      try {
         session = this.openSession();
         Query query = null;
         qstr = "select * from attribute p inner join (select fk_attribute_id,AP_Order_Id from attributeproject where projectId = ? and AP_ModuleType=?) p1 on p.id=p1.fk_attribute_id where module_type=? order by p1.AP_Order_Id";
         // Hibernate positional parameters start at 0, so indexes 0, 1 and 2 fill the three
         // placeholders in the order they appear; moduleType is bound twice, once for the link and
         // once for the attribute.
         query = session.createSQLQuery(qstr).addEntity(AttriButeTable.class).setInteger(0, projectId).setInteger(1, moduleType).setInteger(2, moduleType);
         list = query.list();
      } finally {
         this.closeSession(session);
      }

      return list;
   }

   /**
    * Returns only attributes with visible_type 0, as rows of id, module_type, ab_name, ab_desc,
    * show_type, defaultValue, column_seq and required, in link order.
    */
   public List<Object[]> getAllAttributeForModule(int projectId, int moduleType) throws SQLException {
      Session session = null;
      List<Object[]> list = Collections.emptyList();
      String qstr = "";

      try {
         session = this.openSession();
         Query query = null;
         qstr = "select p.id,module_type,ab_name,ab_desc,show_type,defaultValue,column_seq,required from attribute p inner join (select fk_attribute_id,AP_Order_Id,column_seq from attributeproject where projectId = ? and AP_ModuleType=?) p1 on p.id=p1.fk_attribute_id where module_type=? and p.visible_type=0 order by p1.AP_Order_Id";
         // Without addEntity each row comes back as an Object[] of the selected columns, in select
         // order.
         query = session.createSQLQuery(qstr).setInteger(0, projectId).setInteger(1, moduleType).setInteger(2, moduleType);
         list = query.list();
      } finally {
         this.closeSession(session);
      }

      return list;
   }

   /**
    * attributeModuleId is matched against templet_id and moduleType against the link's
    * AP_ModuleType. Only attributes with visible_type 0 are returned. The query has no ORDER BY,
    * so the row order is whatever the database returns.
    */
   public List<Object[]> getAllAttributeForModule(int projectId, int attributeModuleId, int moduleType) throws SQLException {
      Session session = null;
      List<Object[]> list = Collections.emptyList();
      String qstr = "";

      try {
         session = this.openSession();
         Query query = null;
         qstr = "SELECT att.id,att.module_type,att.Ab_Name,att.Ab_desc,att.Show_type,att.DefaultValue,attp.column_seq,att.required FROM attribute att INNER JOIN attributeproject attp ON att.id=attp.Fk_Attribute_Id WHERE AP_ModuleType=? AND att.templet_id=? and att.visible_type = 0 and attp.projectId=?";
         query = session.createSQLQuery(qstr).setInteger(0, moduleType).setInteger(1, attributeModuleId).setInteger(2, projectId);
         list = query.list();
      } finally {
         this.closeSession(session);
      }

      return list;
   }

   /**
    * Works in two steps on one connection. First it collects the column_seq of every attribute of
    * templet moduleId that is linked to project projectId. Then it builds a select of those valueN
    * columns from project_attribute_value and maps each column number to its value. param must
    * hold moduleId and projectId. With no links the result is an empty object, and the second
    * query is never run.
    */
   public JSONObject getProjectFieldAndValue(JSONObject param) throws SQLException {
      Session session = this.openSession();
      Connection conn = session.connection();
      PreparedStatement ps = null;
      ResultSet rs = null;
      JSONObject json = new JSONObject();
      List<Integer> columnSeq = new ArrayList<Integer>();

      try {
         String sql = "SELECT id,column_seq FROM attribute att INNER JOIN attributeproject attp ON att.id=attp.Fk_Attribute_Id WHERE templet_id=? AND attp.projectId=?";
         ps = conn.prepareStatement(sql);
         ps.setInt(1, param.getInt("moduleId"));
         ps.setInt(2, param.getInt("projectId"));

         // The loop has an empty body; its update clause appends each row's column_seq to the
         // list.
         for(rs = ps.executeQuery(); rs.next(); columnSeq.add(rs.getInt("column_seq"))) {
         }

         if (columnSeq != null && columnSeq.size() > 0) {
            StringBuffer sb = (new StringBuffer()).append("select ");
            int i = 0;

            // i only marks whether a column has been written yet, so every column after the first
            // gets a leading comma. For columns [3, 1] the text becomes "select value3,value1 from
            // project_attribute_value where project_id = ?".
            for (Integer clumnIndex : columnSeq) {
               if (i > 0) {
                  sb.append(",");
               } else {
                  ++i;
               }

               sb.append("value").append(clumnIndex);
            }

            sb.append(" from project_attribute_value where project_id = ?");
            rs.close();
            ps.close();
            ps = conn.prepareStatement(sb.toString());
            ps.setInt(1, param.getInt("projectId"));
            rs = ps.executeQuery();

            // Only the first matching row is read; when the project has no row the JSON object
            // stays empty.
            if (rs.next()) {
               int j = 1;
               // j is the 1-based JDBC column index running alongside i, because the select lists
               // the columns in columnSeq order. A SQL null is stored as an empty string.
               for(i = 0; i < columnSeq.size(); ++i) {
                  if (rs.getString(j) == null) {
                     json.put(columnSeq.get(i), "");
                  } else {
                     json.put(columnSeq.get(i), rs.getString(j));
                  }

                  ++j;
               }
            }
         }
      } finally {
         this.closeSession(rs, ps, conn, session);
      }

      return json;
   }

   /**
    * Returns 0 when the name may be used, 1 when another attribute of the same module type and
    * templet already has it, and -1 on any error. For a new attribute (id 0) the name is free only
    * if no row matches. For an existing one it is also free when the matching row is the attribute
    * itself. A negative id leaves the result at 1. If more than one row matches, uniqueResult
    * throws, which is caught and gives -1.
    */
   public Integer isAttributeNameExist(AttriButeTable attrib, Integer projectId) throws SQLException {
      Integer flag = 1;
      Session session = null;

      try {
         try {
            session = this.openSession();
            AttriButeTable attribute = (AttriButeTable)session.createSQLQuery("select * from attribute p where p.Ab_Name = ? and p.Module_type = ? and p.templet_id = ?").addEntity(AttriButeTable.class).setString(0, attrib.getAbName()).setInteger(1, attrib.getModuleType().intValue()).setInteger(2, attrib.getTempletId().intValue()).uniqueResult();
            if (attrib.getId().intValue() == 0) {
               if (attribute == null) {
                  flag = 0;
               }
            } else if (attrib.getId().intValue() > 0) {
               if (attribute == null) {
                  flag = 0;
               } else if (attribute.getId().intValue() == attrib.getId().intValue()) {
                  flag = 0;
               }
            }

            // Returning inside the try still runs the finally block, so the session is closed on
            // this path too.
            return flag;
         } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
            flag = -1;
         }
      } finally {
         this.closeSession(session);
      }

      return flag;
   }

   /**
    * Returns -1 when a templet with the same name exists, otherwise the generated id of the new
    * templet. It returns 0 if the insert yields no key.
    */
   public Integer addModule(ModuleAttributeTempletTable templet) throws SQLException {
      Session session = null;
      Connection conn = null;
      PreparedStatement ps = null;
      ResultSet rs = null;

      try {
         session = this.openSession();
         conn = session.connection();
         // With autocommit on, the insert is committed as soon as it runs, with no explicit
         // commit.
         conn.setAutoCommit(true);
         String sqlSelect = "select id from module_attribute_templet where name = ?";
         ps = conn.prepareStatement(sqlSelect);
         ps.setString(1, templet.getName());
         rs = ps.executeQuery();
         if (rs.next()) {
            return Integer.valueOf(-1);
         }

         rs.close();
         ps.close();
         String sql = "insert into module_attribute_templet (name) values(?)";
         ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
         ps.setString(1, templet.getName());
         ps.executeUpdate();
         rs = ps.getGeneratedKeys();
         if (rs.next()) {
            return Integer.valueOf(rs.getInt(1));
         }
         ps.close();
      } catch (SQLException e) {
         log.error(e.getMessage());
         throw e;
      } finally {
         this.closeSession(rs, ps, conn, session);
      }

      return Integer.valueOf(0);
   }

   /**
    * For id > 0 the attribute row is updated, and its link may move to a new column. Otherwise a
    * new attribute is inserted and linked to projectId. Both paths run in one transaction on the
    * session's connection. The result is the attribute id, and on SQLException the work is rolled
    * back and the exception rethrown.
    */
   public Integer addAttribute(AttriButeTable attrib, Integer projectId) throws SQLException {
      Session session = null;
      Connection conn = null;
      PreparedStatement ps = null;
      ResultSet rs = null;

      try {
         session = this.openSession();
         conn = session.connection();
         conn.setAutoCommit(false);
         String sql = "select id,Module_type,Ab_Name,Show_type,DefaultValue,Ab_desc from attribute where id = ?";
         if (attrib.getId().intValue() > 0) {
            sql = "update  attribute set Module_type = ? , Ab_Name = ? , DefaultValue = ? , Ab_desc = ?,VISIBLE_TYPE=?,required = ? where id = ?";
            String sqlproject = "update attributeproject set AP_ModuleType = ?,column_seq=? where Fk_Attribute_Id =? and projectid=?";
            ps = conn.prepareStatement(sql);
            ps.setInt(1, attrib.getModuleType().intValue());
            // Names longer than 20 characters are cut to their first 20; a 25-character name keeps
            // characters 0 to 19. A null name is passed through as null.
            ps.setString(2, attrib.getAbName() != null && attrib.getAbName().length() > 20 ? attrib.getAbName().substring(0, 20) : attrib.getAbName());
            ps.setString(3, attrib.getDefaultValue());
            ps.setString(4, attrib.getAbDesc());
            ps.setInt(5, attrib.getVisibleType());
            ps.setInt(6, attrib.getRequired());
            ps.setInt(7, attrib.getId().intValue());
            ps.executeUpdate();
            boolean isTypeChange = false;
            String typeChange = "SELECT AP_ModuleType FROM attributeproject WHERE Fk_Attribute_Id = ?";
            ps = conn.prepareStatement(typeChange);
            ps.setInt(1, attrib.getId().intValue());
            rs = ps.executeQuery();
            // Only the first link row of the attribute is compared, whatever project it belongs
            // to. The module type counts as changed when that row's AP_ModuleType differs from the
            // new one.
            if (rs.next()) {
               isTypeChange = rs.getInt(1) != attrib.getModuleType().intValue();
            }

            if (isTypeChange) {
               List<Integer> columIndexList = null;
               // The used columns are read on the same connection, so updates made earlier in this
               // transaction are seen. Starting from 1, the first unused number becomes the link's
               // new column_seq.
               columIndexList = this.getAttributeColumnIndex(projectId.intValue(), attrib.getModuleType().intValue(), attrib.getTempletId(), conn);
               int count = 1;
               count = this.checkColumnIndexIsUsed(count, columIndexList);
               ps = conn.prepareStatement(sqlproject);
               ps.setInt(1, attrib.getModuleType().intValue());
               ps.setInt(2, count);
               ps.setInt(3, attrib.getId().intValue());
               ps.setInt(4, projectId.intValue());
               ps.executeUpdate();
            }
         } else {
            sql = "insert into attribute(Module_type,Ab_Name,Show_type,DefaultValue,VISIBLE_TYPE,Ab_desc,templet_id,required) values(?,?,?,?,?,?,?,?)";
            ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            ps.setInt(1, attrib.getModuleType().intValue());
            ps.setString(2, attrib.getAbName() != null && attrib.getAbName().length() > 20 ? attrib.getAbName().substring(0, 20) : attrib.getAbName());
            ps.setInt(3, attrib.getShowType().intValue());
            ps.setString(4, attrib.getDefaultValue());
            ps.setInt(5, attrib.getVisibleType());
            ps.setString(6, attrib.getAbDesc());
            System.out.println(new StringBuilder("---").append(attrib.getTempletId()).toString());
            ps.setInt(7, attrib.getTempletId().intValue());
            ps.setInt(8, attrib.getRequired());
            ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            if (rs.next()) {
               // The generated key is written back into attrib, so the link insert below and the
               // return value use the new id.
               attrib.setId(Integer.valueOf(rs.getInt(1)));
            }

            List<Integer> columIndexList = null;
            // The new attribute has no link yet, so only existing links of this project, module
            // type and templet are counted. With used columns [1, 2, 4] the new link gets column
            // 3.
            columIndexList = this.getAttributeColumnIndex(projectId.intValue(), attrib.getModuleType().intValue(), attrib.getTempletId(), conn);
            int count = 1;
            count = this.checkColumnIndexIsUsed(count, columIndexList);
            System.out.println(new StringBuilder("---projectId").append(projectId).append("---attrib.getId()").append(attrib.getId()).append("---attrib.getModuleType()").append(attrib.getModuleType()).toString());
            ps = conn.prepareStatement("insert into attributeproject(Fk_Attribute_Id,projectId,AP_ModuleType,AP_Order_Id,column_seq) values (?,?,?,?,?)");
            ps.setInt(1, attrib.getId().intValue());
            ps.setInt(2, projectId.intValue());
            ps.setInt(3, attrib.getModuleType().intValue());
            // New links start with order id 0; savePrjectAttributeSeq sets the real order later.
            ps.setInt(4, 0);
            ps.setInt(5, count);
            ps.executeUpdate();
         }

         conn.commit();
         return attrib.getId();
      } catch (SQLException e) {
         log.error(e.getMessage());
         e.printStackTrace();
         conn.rollback();
         throw e;
      } finally {
         this.closeSession(rs, ps, conn, session);
      }
   }

   /**
    * Returns an empty JSON object on success. The delete works on the projectId argument, while
    * the new links go to currentProjectId from param. The links point at the same attribute ids as
    * the source project; no attribute rows are copied.
    */
   public JSONObject copyAttribute(JSONObject param, Integer projectId) throws SQLException {
      JSONObject returnObj = new JSONObject();
      Session session = null;
      Connection conn = null;
      PreparedStatement ps = null;
      ResultSet rs = null;

      // Replaces the project's attribute values and links with links to the attributes of
      // project tageterProjectId. All of it runs in one transaction, so a failure rolls the
      // deletes back too.
      try {
         session = this.openSession();
         conn = session.connection();
         conn.setAutoCommit(false);
         this.deleteAllAttribute(conn, projectId);
         int currentProjectId = param.getInt("currentProjectId");
         int tageterProjectId = param.getInt("tageterProjectId");
         List<JSONObject> attributeList = new ArrayList<JSONObject>();
         String sql = "select Fk_Attribute_Id,AP_ModuleType from attributeproject where projectId = ?";
         ps = conn.prepareStatement(sql);
         ps.setInt(1, tageterProjectId);
         rs = ps.executeQuery();

         JSONObject obj;
         // Each source link is kept as a small JSON object holding its attribute id and module
         // type, in the order the database returns them.
         while(rs.next()) {
            obj = new JSONObject();
            obj.put("attributeId", Integer.valueOf(rs.getInt(1)));
            obj.put("moduleType", Integer.valueOf(rs.getInt(2)));
            attributeList.add(obj);
         }

         rs.close();
         ps.close();
         ps = conn.prepareStatement("insert into attributeproject (Fk_Attribute_Id,projectId,AP_ModuleType,AP_Order_Id,column_seq) values(?,?,?,?,?)");
         int attributeListLen = attributeList.size();
         JSONObject attribute = null;

         for(int i = 0; i < attributeListLen; ++i) {
            attribute = attributeList.get(i);
            ps.setInt(1, attribute.getInt("attributeId"));
            ps.setInt(2, currentProjectId);
            ps.setInt(3, attribute.getInt("moduleType"));
            ps.setInt(4, 0);
            // column_seq is renumbered 1, 2, 3 and so on in list order across all module types;
            // three source links get columns 1, 2 and 3 even if they belonged to different
            // modules.
            ps.setInt(5, i + 1);
            ps.addBatch();
         }

         // All inserts are sent to the database together; the commit below makes them and the
         // earlier deletes permanent at once.
         ps.executeBatch();
         ps.close();
         conn.commit();
         return returnObj;
      } catch (Exception e) {
         log.error(e.getMessage());
         conn.rollback();
         e.printStackTrace();
         throw e;
      } finally {
         this.closeSession(rs, ps, conn, session);
      }
   }

   /**
    * Clears the project's attribute values and attribute links; the attributes themselves stay.
    * The caller's connection is neither committed nor closed here.
    */
   public void deleteAllAttribute(Connection conn, Integer projectId) throws SQLException {
      PreparedStatement ps = conn.prepareStatement("delete from attributevalue where projectId = ?");
      ps.setInt(1, projectId);
      ps.executeUpdate();
      ps.close();
      ps = conn.prepareStatement("delete from attributeproject where projectId = ?");
      ps.setInt(1, projectId);
      ps.executeUpdate();
      ps.close();
   }

   /**
    * Works in three phases inside one transaction. First it clears the value column that each
    * attribute uses in its module's value table. Then it deletes the attributes' values, then
    * their links, then the attribute rows. It returns 1 after the commit, and any SQLException
    * rolls everything back.
    */
   public Integer deleteAttribute(Integer[] ids, Integer projectId) throws SQLException {
      Session session = null;
      PreparedStatement pstmt = null;
      Connection conn = null;
      ResultSet rs = null;

      try {
         int count = 0;
         session = this.openSession();
         conn = session.connection();
         conn.setAutoCommit(false);
         String sql = "select ap_moduleType,column_seq,projectId from attributeproject where fk_attribute_id=?";

         // clear the value column used by each attribute in its module's value table, in the rows of each project it is given to
         for (Integer id : ids) {
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, id.intValue());
            rs = pstmt.executeQuery();
            int columnseq = 0;

            while(rs.next()) {
               String tableName = "";
               columnseq = rs.getInt("column_seq");
               // Only module types 1 and 2 map to a value table; links of any other module type
               // clear no column and only take part in the deletes below.
               switch(rs.getInt("ap_moduleType")) {
               case 1:
                  tableName = "plan_Attribute_value";
                  break;
               case 2:
                  tableName = "requirement_Attribute_value";
                  break;
               default:
                  break;
               }

               if (tableName.length() > 0) {
                  // The column name is built from column_seq; for module type 2 and column_seq 4
                  // the statement is "update requirement_Attribute_value set value4=null where
                  // project_id=?".
                  PreparedStatement updatePstmt = conn.prepareStatement(new StringBuilder("update ").append(tableName).append(" set value").append(columnseq).append("=null where project_id=?").toString());
                  // The project id is read as a string and bound as a string for the update.
                  updatePstmt.setString(1, rs.getString("projectId"));
                  updatePstmt.executeUpdate();
                  updatePstmt.close();
               }
            }
            rs.close();
            pstmt.close();
         }

         sql = "delete from attributevalue where fk_attribute_id = ?";
         pstmt = conn.prepareStatement(sql);

         for (Integer id : ids) {
            pstmt.setInt(1, id.intValue());
            pstmt.addBatch();
            ++count;
            // Statements are sent in groups of 100, and the final executeBatch sends the rest. For
            // 250 ids the groups are 100, 100 and 50.
            if (count % 100 == 0) {
               pstmt.executeBatch();
            }
         }

         pstmt.executeBatch();
         pstmt.close();
         count = 0;
         // Links are deleted after the values and before the attribute rows, so no link or value
         // is left pointing at a removed attribute.
         sql = "delete from attributeproject where fk_attribute_id = ?";
         pstmt = conn.prepareStatement(sql);

         for (Integer id : ids) {
            pstmt.setInt(1, id.intValue());
            pstmt.addBatch();
            ++count;
            if (count % 100 == 0) {
               pstmt.executeBatch();
            }
         }

         pstmt.executeBatch();
         pstmt.close();
         sql = "delete from attribute where id = ?";
         pstmt = conn.prepareStatement(sql);

         for (Integer id : ids) {
            pstmt.setInt(1, id.intValue());
            pstmt.addBatch();
            ++count;
            if (count % 100 == 0) {
               pstmt.executeBatch();
            }
         }

         pstmt.executeBatch();
         conn.commit();
         return Integer.valueOf(1);
      } catch (SQLException ex) {
         log.error(ex.getMessage());
         conn.rollback();
         throw ex;
      } finally {
         this.closeSession(rs, pstmt, conn, session);
      }
   }

   /**
    * Links every attribute in attributeIds to every project in projIds, skipping pairs that
    * already have a link row. New links are saved through Hibernate and committed with the
    * transaction. It returns 1 whenever it finishes, and any exception propagates after the
    * session is closed.
    */
   public Integer addAttributeToProj(Integer[] projIds, Integer[] attributeIds) {
      Session session = null;
      Transaction tx = null;

      try {
         session = this.openSession();
         tx = session.beginTransaction();

         for (Integer id : attributeIds) {
            for (Integer projectId : projIds) {
               AttriButeProject tmp = (AttriButeProject)session.createSQLQuery("select * from attributeproject where Fk_Attribute_Id = ? and projectId = ?").addEntity(AttriButeProject.class).setInteger(0, id.intValue()).setInteger(1, projectId.intValue()).uniqueResult();
               if (tmp == null) {
                  tmp = new AttriButeProject();
                  tmp.setProjectId(projectId);
                  tmp.setAttributeId(id);
                  session.save(tmp);
               }
            }
         }

         tx.commit();
      } finally {
         this.closeSession(session);
      }

      return Integer.valueOf(1);
   }

   /**
    * Inserts each given link that does not yet exist and gives it the lowest column number not in
    * use for its project and module type. count carries across consecutive items of the same
    * project and module, so the list is expected to be grouped that way.
    */
   public Integer addAttributeToProj(List<AttriButeProject> list) throws SQLException {
      Session session = null;
      Transaction tx = null;
      Connection conn = null;
      PreparedStatement ps = null;

      try {
         session = this.openSession();
         tx = session.beginTransaction();
         int projectId = 0;
         int count = 1;
         int moduleType = 0;
         List<Integer> columIndexList = null;

         for (AttriButeProject ap : list) {
            AttriButeProject tmp = (AttriButeProject)session.createSQLQuery("select * from attributeproject where Fk_Attribute_Id = ? and projectId = ?").addEntity(AttriButeProject.class).setInteger(0, ap.getAttributeId().intValue()).setInteger(1, ap.getProjectId().intValue()).uniqueResult();
            if (tmp == null) {
               // column indexes are reloaded whenever the project or module changes
               if (projectId == 0 || projectId != ap.getProjectId().intValue() || moduleType != ap.getModuleType().intValue()) {
                  projectId = ap.getProjectId().intValue();
                  moduleType = ap.getModuleType().intValue();
                  columIndexList = this.getAttributeColumnIndex(projectId, ap.getModuleType().intValue(), session);
                  count = 1;
               }

               // The list is not refreshed after an insert, but count moves past the number just
               // used. With used columns [1, 2, 5]: the first link gets 3, count becomes 4; the
               // next gets 4, count becomes 5; the next finds 5 in use and gets 6.
               count = this.checkColumnIndexIsUsed(Integer.valueOf(count), columIndexList);
               ap.setColumIndex(count);
               // Each insert is committed on the session's connection right away, separately from
               // the Hibernate transaction.
               conn = session.connection();
               conn.setAutoCommit(false);
               ps = conn.prepareStatement("insert into attributeproject(Fk_Attribute_Id,projectId,AP_ModuleType,AP_Order_Id,column_seq) values (?,?,?,?,?)");
               ps.setInt(1, ap.getAttributeId().intValue());
               ps.setInt(2, ap.getProjectId().intValue());
               ps.setInt(3, ap.getModuleType().intValue());
               ps.setInt(4, ap.getOrderId().intValue());
               ps.setInt(5, ap.getColumIndex());
               ps.executeUpdate();
               conn.commit();
               ps.close();
               conn.close();
               ++count;
            }
         }

         session.flush();
         tx.commit();
      } finally {
         this.closeSession((ResultSet)null, ps, conn, session);
      }

      return Integer.valueOf(1);
   }

   /**
    * Walks the list once and steps count past each value equal to it. The result is the first free
    * number only when the list is in ascending order, as both getAttributeColumnIndex queries
    * return it. Starting at 1 with [1, 2, 4]: 1 matches so 2, 2 matches so 3, 4 does not match,
    * result 3. A null list returns count unchanged.
    */
   private Integer checkColumnIndexIsUsed(Integer count, List<Integer> columnIndexList) {
      if (columnIndexList != null) {
         for(int i = 0; i < columnIndexList.size(); ++i) {
            if (count.intValue() == columnIndexList.get(i).intValue()) {
               count = Integer.valueOf(count.intValue() + 1);
            }
         }

         return count;
      } else {
         return count;
      }
   }

   /**
    * Returns the column_seq values of every link of the project and module type, sorted ascending,
    * or null when there are none. The connection comes from the caller's session; only the result
    * set and statement are handed to closeSession.
    */
   private List<Integer> getAttributeColumnIndex(int projectId, int moduleType, Session session) throws SQLException {
      List<Integer> columnIndex = null;
      Connection conn = null;
      PreparedStatement pstmt = null;
      ResultSet rset = null;

      try {
         conn = session.connection();
         String sql = "select column_seq from attributeproject where projectId=? and ap_ModuleType=? order by column_seq";
         pstmt = conn.prepareStatement(sql);
         pstmt.setInt(1, projectId);
         pstmt.setInt(2, moduleType);
         rset = pstmt.executeQuery();
         if (rset.next()) {
            columnIndex = new ArrayList<Integer>();
            columnIndex.add(Integer.valueOf(rset.getInt(1)));
         }

         while(rset.next()) {
            columnIndex.add(Integer.valueOf(rset.getInt(1)));
         }

         return columnIndex;
      } catch (SQLException ex) {
         log.error(ex.getMessage());
         ex.printStackTrace();
         throw ex;
      } finally {
         this.closeSession(rset, pstmt, (Connection)null, (Session)null);
      }
   }

   /**
    * Same as the session variant, but only counts links of attributes in templet temId. It uses
    * the caller's connection, so rows written earlier in the caller's open transaction are
    * included.
    */
   private List<Integer> getAttributeColumnIndex(int projectId, int moduleType, Integer temId, Connection conn) throws SQLException {
      List<Integer> columnIndex = null;
      PreparedStatement pstmt = null;
      ResultSet rset = null;

      try {
         String sql = "select column_seq from attributeproject ap inner join attribute ab on ap.Fk_Attribute_Id=ab.id where ap.projectId=? and ap.ap_ModuleType=? and ab.templet_id=? order by column_seq";
         pstmt = conn.prepareStatement(sql);
         pstmt.setInt(1, projectId);
         pstmt.setInt(2, moduleType);
         pstmt.setInt(3, temId.intValue());
         rset = pstmt.executeQuery();
         if (rset.next()) {
            columnIndex = new ArrayList<Integer>();
            columnIndex.add(Integer.valueOf(rset.getInt(1)));
         }

         while(rset.next()) {
            columnIndex.add(Integer.valueOf(rset.getInt(1)));
         }

         return columnIndex;
      } catch (SQLException ex) {
         log.error(ex.getMessage());
         ex.printStackTrace();
         throw ex;
      } finally {
         this.closeSession(rset, pstmt, (Connection)null, (Session)null);
      }
   }

   /**
    * Reads every attributeproject row as AttriButeProject entities, ordered by project, module
    * type and order id.
    */
   public List<AttriButeProject> getAllProjectAttribute(Integer projectId) throws SQLException {
      Session session = null;

      List<AttriButeProject> list;
      try {
         session = this.openSession();
         list = session.createSQLQuery("select * from attributeproject order by projectId,AP_ModuleType,AP_Order_Id").addEntity(AttriButeProject.class).list();
      } finally {
         this.closeSession(session);
      }

      return list;
   }

   /**
    * For each link in the list, deletes all values and all links of its attribute in every
    * project, then the attribute itself. The same three-stage, batched order as deleteAttribute is
    * used. It returns true after the commit; on SQLException it rolls back and rethrows.
    */
   public boolean deleteProjectAttribute(List<AttriButeProject> list, Integer projectId) throws SQLException {
      Session session = null;
      Connection conn = null;
      PreparedStatement pstmt = null;

      try {
         session = this.openSession();
         conn = session.connection();
         conn.setAutoCommit(false);
         int count = 0;
         String sql = "delete from attributevalue where fk_attribute_id = ?";
         pstmt = conn.prepareStatement(sql);

         for (AttriButeProject value : list) {
            pstmt.setInt(1, value.getAttributeId().intValue());
            pstmt.addBatch();
            ++count;
            if (count % 100 == 0) {
               pstmt.executeBatch();
            }
         }

         pstmt.executeBatch();
         pstmt.close();
         count = 0;
         sql = "delete from attributeproject where fk_attribute_id = ?";
         pstmt = conn.prepareStatement(sql);

         for (AttriButeProject value : list) {
            pstmt.setInt(1, value.getAttributeId().intValue());
            pstmt.addBatch();
            ++count;
            if (count % 100 == 0) {
               pstmt.executeBatch();
            }
         }

         pstmt.executeBatch();
         pstmt.close();
         count = 0;
         sql = "delete from attribute where id = ?";
         pstmt = conn.prepareStatement(sql);

         for (AttriButeProject value : list) {
            pstmt.setInt(1, value.getAttributeId().intValue());
            pstmt.addBatch();
            ++count;
            if (count % 100 == 0) {
               pstmt.executeBatch();
            }
         }

         pstmt.executeBatch();
         pstmt.close();
         conn.commit();
         return true;
      } catch (SQLException ex) {
         log.error(ex.getMessage());
         conn.rollback();
         throw ex;
      } finally {
         this.closeSession((ResultSet)null, pstmt, conn, session);
      }
   }

   /**
    * Stores each link's order id, matching the row by module type, attribute and project. A value
    * with no matching row changes nothing. Updates go out in batches of 100 and are committed
    * together, and the method returns true.
    */
   public boolean savePrjectAttributeSeq(List<AttriButeProject> list, Integer projectId) throws SQLException {
      Session session = null;
      Connection conn = null;
      PreparedStatement pstmt = null;

      try {
         session = this.openSession();
         conn = session.connection();
         conn.setAutoCommit(false);
         int count = 0;
         String sql = "update attributeproject set ap_order_id = ? where ap_moduleType=? and fk_attribute_id=? and projectId=?";
         pstmt = conn.prepareStatement(sql);

         for (AttriButeProject value : list) {
            pstmt.setInt(1, value.getOrderId().intValue());
            pstmt.setInt(2, value.getModuleType().intValue());
            pstmt.setInt(3, value.getAttributeId().intValue());
            pstmt.setInt(4, value.getProjectId().intValue());
            pstmt.addBatch();
            ++count;
            if (count % 100 == 0) {
               pstmt.executeBatch();
            }
         }

         pstmt.executeBatch();
         conn.commit();
         return true;
      } catch (SQLException ex) {
         log.error(ex.getMessage());
         conn.rollback();
         throw ex;
      } finally {
         this.closeSession((ResultSet)null, pstmt, conn, session);
      }
   }

   /**
    * reqId is matched against Fk_module_Id, so the list holds the attribute values of one record
    * of one module in the project.
    */
   public List<AttriButeValue> getAttributeValueById(int reqId, int moduleType, int projectId) {
      List<AttriButeValue> list = null;
      Session session = null;

      try {
         session = this.openSession();
         list = session.createSQLQuery("select * from attributevalue where projectId = ? and AV_ModuleType=? and Fk_module_Id=?").addEntity(AttriButeValue.class).setInteger(0, projectId).setInteger(1, moduleType).setInteger(2, reqId).list();
      } finally {
         this.closeSession(session);
      }

      return list;
   }

   /**
    * Lists every templet with a canUpdate flag. The subquery is DISTINCT, so each templet appears
    * once even when several projects use it.
    */
   public JSONArray getAllModule() throws SQLException {
      JSONArray list = new JSONArray();
      Session session = null;
      Connection conn = null;
      PreparedStatement ps = null;
      ResultSet rs = null;

      try {
         session = this.openSession();
         conn = session.connection();
         String sql = "select a.id , a.name ,ppi.module_attribute from module_attribute_templet as a LEFT JOIN (SELECT DISTINCT module_attribute FROM pm_project_info  WHERE module_attribute>0) as ppi on a.id=ppi.module_attribute ";
         ps = conn.prepareStatement(sql);
         rs = ps.executeQuery();

         while(rs.next()) {
            JSONObject json = new JSONObject();
            json.put("id", Integer.valueOf(rs.getInt("a.id")));
            json.put("name", rs.getString("a.name"));
            // a templet already used by a project can no longer be updated
            json.put("canUpdate", Integer.valueOf(rs.getInt("module_attribute") > 0?0:1));
            list.add(json);
         }

         // On an error the exception is logged and passed on to the caller.
         return list;
      } catch (Exception e) {
         log.error(e.getMessage());
         e.printStackTrace();
         throw e;
      } finally {
         this.closeSession(rs, ps, conn, session);
      }
   }

   /**
    * The subqueries that find the templet's attribute ids must run before the attribute rows are
    * deleted, or they would match nothing. The templet row goes last. The method returns 1 after
    * the commit and rolls back on SQLException.
    */
   public Integer deleteTempletById(Integer id) throws SQLException {
      Session session = null;
      PreparedStatement pstmt = null;
      Connection conn = null;
      ResultSet rs = null;

      try {
         session = this.openSession();
         conn = session.connection();
         conn.setAutoCommit(false);
         // the templet's attributes go with it, with their values and project links, as in deleteProjectAttribute
         for (String sql : new String[] {"delete from attributevalue where fk_attribute_id in (select id from attribute where templet_id = ?)",
               "delete from attributeproject where fk_attribute_id in (select id from attribute where templet_id = ?)",
               "delete from attribute where templet_id = ?", "delete from module_attribute_templet where id = ?"}) {
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, id.intValue());
            pstmt.executeUpdate();
            pstmt.close();
         }
         conn.commit();
         return Integer.valueOf(1);
      } catch (SQLException ex) {
         log.error(ex.getMessage());
         conn.rollback();
         throw ex;
      } finally {
         this.closeSession(rs, pstmt, conn, session);
      }
   }

   /**
    * Returns -1 when a different templet already has the name, otherwise renames the templet and
    * returns 1. The id is held as a string: it is bound as a string in the check and parsed with
    * parseInt for the update. A non-numeric id throws NumberFormatException, which is not caught
    * here.
    */
   public Integer updateTemplet(ModuleAttributeTempletTable templet) throws SQLException {
      Session session = null;
      Connection conn = null;
      PreparedStatement ps = null;
      ResultSet rs = null;

      try {
         session = this.openSession();
         conn = session.connection();
         conn.setAutoCommit(false);
         String sqlSelect = "select id from module_attribute_templet where name = ? and id != ?";
         ps = conn.prepareStatement(sqlSelect);
         ps.setString(1, templet.getName());
         ps.setString(2, templet.getId());
         rs = ps.executeQuery();
         if (rs.next()) {
            // Nothing has been written yet, so returning here without a commit loses nothing; the
            // finally block still releases the session.
            return Integer.valueOf(-1);
         }

         rs.close();
         ps.close();
         String sql = "UPDATE module_attribute_templet SET name=? WHERE id=?";
         ps = conn.prepareStatement(sql);
         ps.setString(1, templet.getName());
         ps.setInt(2, Integer.parseInt(templet.getId()));
         ps.executeUpdate();
         ps.close();
         conn.commit();
      } catch (SQLException e) {
         log.error(e.getMessage());
         conn.rollback();
         throw e;
      } finally {
         this.closeSession(rs, ps, conn, session);
      }

      return Integer.valueOf(1);
   }

   /**
    * Returns true when no row in pm_project_info refers to the templet id through
    * module_attribute, and false when at least one does. The id is bound as a string.
    */
   public boolean canUpdateAttribute(String id) throws SQLException {
      Session session = null;
      PreparedStatement pstmt = null;
      Connection conn = null;
      ResultSet rs = null;

      try {
         session = this.openSession();
         conn = session.connection();
         String sql = "select project_id from pm_project_info where module_attribute = ?";
         pstmt = conn.prepareStatement(sql);
         pstmt.setString(1, id);
         rs = pstmt.executeQuery();
         if (!rs.next()) {
            return true;
         }
      } finally {
         this.closeSession(rs, pstmt, conn, session);
      }

      return false;
   }
}
