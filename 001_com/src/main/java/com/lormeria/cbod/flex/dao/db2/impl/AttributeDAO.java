/*
 * Reads and maintains attribute definitions, their per-project bindings in attributeproject, and
 * the attribute templets in module_attribute_templet, mostly inside the schema that setDatabase
 * returns for a project id. Each method opens its own session through openSession, often takes its
 * JDBC connection for plain SQL, and releases everything through closeSession in a finally block.
 * Writes that span several statements switch auto-commit off, commit once at the end and roll back
 * on SQLException. When a binding is created, getAttributeColumnIndex loads the column_seq slots
 * already used for that project and module, and checkColumnIndexIsUsed picks a free one; that slot
 * N names the valueN column holding the attribute's values.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeTable;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IAttributeDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import com.hibernate.mapping.AttriButeValue;
import com.hibernate.mapping.ModuleAttributeTempletTable;
import net.sf.json.JSONArray;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AttributeDAO extends UserInfoDAO implements IAttributeDAO {
	/**
	 * Log4j logger that several methods use to record the message of a caught exception.
	 */
	Logger log = Logger.getLogger(AttributeDAO.class);

	//获取数据库中所有属性
	@Override
	public List<AttriButeTable> getAllAttribute(int projectId) throws SQLException {
		// The left join keeps attributes that have no attributeproject row, whose AP_Order_Id then
		// reads as null into default1, while an attribute bound several times yields one entry per
		// binding; rows come grouped by module type.
		List<AttriButeTable> list = new ArrayList<AttriButeTable>();
		Session session = null;
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		String sql="";
		try {
			sql="select * from "+setDatabase(projectId)+".attribute as a left join "+setDatabase(projectId)+".attributeproject as ap on a.id = ap.Fk_Attribute_Id order by a.Module_type";
			session = openSession();
			conn=session.connection();
			ps=conn.prepareStatement(sql);
			rs=ps.executeQuery();

			AttriButeTable attributeTable=null;
			while(rs.next()){
				attributeTable = new AttriButeTable();
				attributeTable.setId(rs.getInt("id"));
				attributeTable.setModuleType(rs.getInt("module_type"));
				attributeTable.setAbName(rs.getString("ab_name"));
				attributeTable.setShowType(rs.getInt("show_type"));
				attributeTable.setDefaultValue(rs.getString("DefaultValue"));
				attributeTable.setAbDesc(rs.getString("Ab_desc"));
				// default1 carries the binding's order number, not a column of the attribute
				// itself.
				attributeTable.setDefault1(rs.getString("AP_Order_Id"));
				attributeTable.setVisibleType(rs.getInt("visible_Type"));
				list.add(attributeTable);
			}
			rs.close();
			ps.close();
			conn.close();

		} catch(SQLException e){
			// Any failure is printed and then passed on to the caller.
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(rs,ps,conn,session);
		}
		return list;
	}
	
	
	/**
	 * Returns only attributes bound to the given project and module, ordered by the binding's
	 * AP_Order_Id; moduleType is bound twice, once to the binding's AP_ModuleType and once to the
	 * attribute's own module_type, so both must match. Hibernate maps each row to AttriButeTable
	 * through addEntity.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<AttriButeTable> getAllAttribute(int projectId, int moduleType) throws SQLException {
		Session session = null;
		List<AttriButeTable> list = Collections.emptyList();
		String qstr = "";
		try {
			session = openSession();
			Query q = null;
			qstr = "select * from " + setDatabase(projectId) + ".attribute p" +
				" inner join (select fk_attribute_id,AP_Order_Id from " + setDatabase(projectId) + ".attributeproject where projectId = ? and AP_ModuleType=?) p1" +
				" on p.id=p1.fk_attribute_id where module_type=? order by p1.AP_Order_Id";
			q = session.createSQLQuery(qstr).addEntity(AttriButeTable.class).
					setInteger(0, projectId).setInteger(1, moduleType).setInteger(2, moduleType);
			list = q.list();
		} finally {
			closeSession(session);
		}
		return list;
	}

	/**
	 * Returns the project's attributes of this module with visible_type 0, ordered by AP_Order_Id,
	 * each as five values: column_seq, module_type, ab_name, show_type, defaultValue. When nothing
	 * matches the result is null rather than an empty list, because the list is created only on
	 * the first row.
	 */
	@Override
	public List<Object[]> getAllAttributeForModule(int projectId, int moduleType) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Object[]> list = null;
		String sql = "select column_seq,module_type,ab_name,show_type,defaultValue from " + setDatabase(projectId) + ".attribute p" +
					" inner join (select fk_attribute_id,AP_Order_Id,column_seq from " + setDatabase(projectId) + ".attributeproject where projectId = ? and AP_ModuleType=?) p1" +
					" on p.id=p1.fk_attribute_id where module_type=? and p.visible_type=0 order by p1.AP_Order_Id";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, moduleType);
			ps.setInt(3, moduleType);
			rs = ps.executeQuery();
			while (rs.next()) {
				if (list == null) {
					list = new ArrayList<Object[]>();
				}
				Object[] objs = new Object[]{rs.getObject(1),rs.getObject(2),rs.getObject(3),rs.getObject(4),rs.getObject(5)};
				list.add(objs);
			}
		} finally {
			closeSession(session);
		}
		return list;
	}

   /**
    * Returns 0 when the name may be used, 1 when it is taken and -1 when the check fails. The
    * lookup matches name, module type and templet_id in the unqualified attribute table, so
    * projectId plays no part. For a new attribute (id 0) any match means taken; for an existing
    * one a match is fine when it is the same row, so keeping attribute 5's own name gives 0. An id
    * below 0 leaves flag at 1. More than one matching row makes uniqueResult throw, and any
    * exception, including a null field in attrib, ends in -1.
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
	//结束： 判断属性名是否已存在
	
	@Override
	public Integer addAttribute(AttriButeTable attrib, Integer projectId) throws SQLException{
		// Updates the attribute when its id is above 0, otherwise inserts it and binds it to the
		// project with a free column slot; either path runs in one transaction and returns the
		// attribute's id. The update path leaves Show_type unchanged.
		Session session = null;
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "select id,Module_type,Ab_Name,Show_type,DefaultValue,Ab_desc from "+setDatabase(projectId)+".attribute where id = ?";
			if(attrib.getId() > 0){
				sql="update  "+setDatabase(projectId)+".attribute set Module_type = ? , Ab_Name = ? , DefaultValue = ? , Ab_desc = ?,VISIBLE_TYPE=? where id = ?";
				ps = conn.prepareStatement(sql);
				ps.setInt(1,attrib.getModuleType());
				// Names longer than 20 characters keep only their first 20, so a 25-character name
				// is stored cut short; a null name passes through as null.
				ps.setString(2,attrib.getAbName()!=null&&(attrib.getAbName().length()>20)?attrib.getAbName().substring(0,20):attrib.getAbName());
				ps.setString(3,attrib.getDefaultValue());
				ps.setString(4,attrib.getAbDesc());
				ps.setInt(5,attrib.getVisibleType());
				ps.setInt(6, attrib.getId());
				ps.executeUpdate();
				ps.close();
				
			}else{
				sql = "insert into "+setDatabase(projectId)+".attribute(Module_type,Ab_Name,Show_type,DefaultValue,VISIBLE_TYPE,Ab_desc) values(?,?,?,?,?,?)";
				ps = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
				ps.setInt(1,attrib.getModuleType());
				ps.setString(2, attrib.getAbName()!=null&&(attrib.getAbName().length()>20)?attrib.getAbName().substring(0,20):attrib.getAbName());
				ps.setInt(3,attrib.getShowType());
				ps.setString(4,attrib.getDefaultValue());
				ps.setInt(5,attrib.getVisibleType());
				ps.setString(6, attrib.getAbDesc());
				ps.executeUpdate();
				//获得刚插入的id
				rs = ps.getGeneratedKeys();
				if(rs.next()){
					// The generated key is written back into attrib, so the binding below and the
					// return value both use the new id.
					attrib.setId(rs.getInt(1));
				}
				rs.close();
				ps.close();
				
				// Used slots are read on the same connection inside the open transaction; counting
				// from 1, the first gap is taken, so used slots 1, 2 and 4 give 3.
				List<Integer> columIndexList = null;
				columIndexList = getAttributeColumnIndex(projectId,attrib.getModuleType(),conn);
				
				int count = 1;
				count = checkColumnIndexIsUsed(count, columIndexList);
				
				ps = conn.prepareStatement("insert into "+setDatabase(projectId)+
					".attributeproject(Fk_Attribute_Id,projectId,AP_ModuleType,AP_Order_Id,column_seq) values (?,?,?,?,?)");

				ps.setInt(1, attrib.getId());
				ps.setInt(2, projectId);
				ps.setInt(3, attrib.getModuleType());
				// A new binding starts with order 0 in its module.
				ps.setInt(4, 0);
				ps.setInt(5, count);
				ps.execute();
			}
			
			conn.commit();
			return attrib.getId();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			closeSession(rs,ps,conn,session);
		}
	}


	/**
	 * Replaces every attribute and binding in the project's schema with copies of the attributes
	 * in the schema named testcenter_ followed by tageterProjectId, all in one transaction. The
	 * new bindings are written for currentProjectId, while projectId only picks the schema.
	 * Returns an empty JSONObject.
	 */
	public JSONObject copyAttribute(JSONObject param, Integer projectId) throws SQLException{
		JSONObject returnObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		try{
			session = openSession();
			conn = session.connection();		
			conn.setAutoCommit(false);
			//删除原有的
			deleteAllAttribute(conn,projectId);

			int currentProjectId = param.getInt("currentProjectId");
			int tageterProjectId = param.getInt("tageterProjectId");

			//开始拷贝属性
			String cloumn_str = "Module_type,Ab_Name,Show_type,DefaultValue,visible_type,Ab_desc";
			// id is not among the copied columns, so each copy takes the id that the target table
			// assigns.
			sql = "insert into "+setDatabase(projectId)+".attribute ("+ cloumn_str +") " +
					"select " + cloumn_str + " from testcenter_" + tageterProjectId + ".attribute";
			ps = conn.prepareStatement(sql);
			ps.executeUpdate();
			ps.close();

			//获取在attribute表中id和moduleType
			List<JSONObject> attributeList = new ArrayList<JSONObject>();
			// The schema was emptied first, so this select returns just the rows copied above.
			sql = "select id,Module_type from " + setDatabase(projectId) + ".attribute";
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			JSONObject obj = null;
			while(rs.next()){
				obj = new JSONObject();
				obj.put("attributeId",rs.getInt(1));
				obj.put("moduleType",rs.getInt(2));
				attributeList.add(obj);
			}
			rs.close();
			ps.close();

			//插入到attributeProject表
			ps = conn.prepareStatement("insert into "+ setDatabase(projectId) +
				".attributeproject (Fk_Attribute_Id,projectId,AP_ModuleType,AP_Order_Id,column_seq) values(?,?,?,?,?)");
			int attributeListLen = attributeList.size();
			JSONObject attribute = null;
			// Each binding gets order 0 and a column slot counting from 1 in the order the select
			// returns rows, so three copied attributes take slots 1, 2 and 3 whatever their module
			// types.
			for(int i=0; i<attributeListLen; i++){
				attribute = attributeList.get(i);
				ps.setInt(1,attribute.getInt("attributeId"));
				ps.setInt(2,currentProjectId);
				ps.setInt(3,attribute.getInt("moduleType"));
				ps.setInt(4,0);
				ps.setInt(5,i+1);
				ps.addBatch();
			}
			ps.executeBatch();
			ps.close();

			conn.commit();

		}catch(Exception e){
			// Failures, including a missing key in param, are rolled back, printed and
			// rethrown.
			conn.rollback();
			e.printStackTrace();
			if(e instanceof SQLException){
				throw (SQLException)e;
			}
			throw (RuntimeException)e;
		}finally{
			closeSession(session);
		}

		return returnObj;
	}


	/**
	 * Empties the project's attributeproject and attribute tables on the caller's connection
	 * without committing, leaving commit or rollback to the caller; bindings go first, before the
	 * attributes they point to.
	 */
	public void deleteAllAttribute(Connection conn, Integer projectId) throws SQLException{
		PreparedStatement ps = conn.prepareStatement("delete from "+setDatabase(projectId)+".attributeproject");
		ps.executeUpdate();
		ps.close();
		ps = conn.prepareStatement("delete from "+setDatabase(projectId)+".attribute");
		ps.executeUpdate();
		ps.close();
	}


	/**
	 * Deletes the given attributes with their bindings in one transaction and returns 1. First it
	 * clears each stored value: for a binding of module type 2, column valueN of
	 * requirement_Attribute_value, N being the binding's column_seq, is set to null in every row,
	 * so column_seq 7 clears value7 throughout. Bindings of any other module type leave tableName
	 * empty and only lose the binding.
	 */
	@Override
	public Integer deleteAttribute(Integer[] ids, Integer projectId) throws SQLException{
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rs = null;
		int count = 0;
		String sql = null;
		try{
			 
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			//修改需求表中属性的值
			sql = "select ap_moduleType,column_seq from "+ setDatabase(projectId) +".AttriButeProject where fk_attribute_id=?";
			for(Integer id : ids){
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1,id);
				rs = pstmt.executeQuery();
				int columnseq = 0;
				while(rs.next()){
					String tableName = "";
					columnseq = rs.getInt("column_seq");
					switch(rs.getInt("ap_moduleType")){
						case 2: tableName = setDatabase(projectId)+".requirement_Attribute_value";
							break;
					}
					if(tableName.length() > 0) {
						PreparedStatement updatePstmt = conn.prepareStatement("update "+tableName+" set value"+columnseq+"=null");
						updatePstmt.executeUpdate();
						updatePstmt.close();
					}
				}
				rs.close();
				pstmt.close();
			}
			
			count = 0;
			sql = "delete from " + setDatabase(projectId) + ".AttriButeProject where fk_attribute_id = ?";
			pstmt = conn.prepareStatement(sql);
			for(Integer id: ids){
				pstmt.setInt(1,id);
				pstmt.addBatch();
				// Batches go out every 100 ids and the rest after the loop, so 250 ids are sent as
				// 100, 100 and 50.
				if((++count % 100) == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			pstmt.close();
			
			count = 0;
			sql = "delete from " + setDatabase(projectId) + ".attribute where id = ?";
			pstmt = conn.prepareStatement(sql);
			for(Integer id: ids){
				pstmt.setInt(1,id);
				pstmt.addBatch();
				if((++count % 100) == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			pstmt.close();

			conn.commit();
			
			return 1;
			
		}catch(SQLException ex){
			conn.rollback();
			throw ex;
		}finally {
			closeSession(session);	
		}
	}


	/**
	 * For each pair of attribute id and project id, creates a binding when the project's schema
	 * has none yet; the new AttriButeProject carries only the two ids and is stored through its
	 * Hibernate mapping with session.save, all under one Hibernate transaction. Returns 1.
	 */
	@Override
	public Integer addAttributeToProj(Integer[] projIds, Integer[] attributeIds){
		Session session = null;
		Transaction tx = null;
		try {
			session = openSession();
			tx = session.beginTransaction();
			for(Integer id: attributeIds) {
				for(Integer projectId: projIds) {
					AttriButeProject tmp = (AttriButeProject)session.createSQLQuery(
							"select * from " + setDatabase(projectId) + ".attributeproject where Fk_Attribute_Id = ? and projectId = ?").addEntity(AttriButeProject.class).
							setInteger(0, id).setInteger(1, projectId).uniqueResult();
					if(null == tmp){
						tmp = new AttriButeProject();
						tmp.setProjectId(projectId);
						tmp.setAttributeId(id);
						session.save(tmp);
					}
				}
			}
			tx.commit();
			return 1;
		} finally {
			closeSession(session);
		}
	}
	
	/**
	 * Inserts a binding for each entry that has none yet in its project's schema, gives it a free
	 * column slot, and returns 1 after one commit. The chosen slot is also written back into the
	 * entry through setColumIndex.
	 */
	@Override
	public Integer addAttributeToProj(List<AttriButeProject> list) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		try {
			session = openSession();			
			conn = session.connection();

			conn.setAutoCommit(false);
			
			int projectId = 0;
			int count = 1;
			int moduleType = 0;
			List<Integer> columIndexList = null;
			
			String sql;
			// The lookup is prepared for each entry, against the schema of that entry's project.
			
			for(AttriButeProject ap : list) {
				sql = "select * from " + setDatabase(ap.getProjectId()) + ".attributeproject where Fk_Attribute_Id = ? and projectId = ?";
				if(pstmt != null) {
					pstmt.close();
				}
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, ap.getAttributeId());
				pstmt.setInt(2, ap.getProjectId());
				rset = pstmt.executeQuery();

				AttriButeProject tmp = null;
				if(rset.next()){
					// An existing row means the entry is skipped.
					tmp = getAttriButeProjectBean(rset);
				} 
				if(null == tmp) {
					// The used-column list and counter reload only when the project or module
					// differs from the last inserted entry's.
					if(projectId == 0 || projectId != ap.getProjectId().intValue() || moduleType != ap.getModuleType()) {
						projectId = ap.getProjectId();
						moduleType = ap.getModuleType();
						//查询attributeproject表中该项目该模块已使用的属性列号
						columIndexList = getAttributeColumnIndex(projectId,ap.getModuleType(),conn);
						count = 1;
					}
					//检查列是否被使用
					count = checkColumnIndexIsUsed(count, columIndexList);
					ap.setColumIndex(count);
					PreparedStatement insertPstmt = conn.prepareStatement("insert into "+ setDatabase(projectId) +
							".attributeproject(Fk_Attribute_Id,projectId,AP_ModuleType,AP_Order_Id,column_seq) values (?,?,?,?,?)");
					insertPstmt.setInt(1,ap.getAttributeId());
					insertPstmt.setInt(2,ap.getProjectId());
					insertPstmt.setInt(3,ap.getModuleType());
					insertPstmt.setInt(4,ap.getOrderId());
					insertPstmt.setInt(5,ap.getColumIndex());
					insertPstmt.executeUpdate();
					insertPstmt.close();
					// Moving past the slot just given keeps the next entry of the same project and
					// module after it, since the loaded list lacks slots given in this call: with
					// used slots 1 and 3, two new entries get 2 and then 4.
					count ++;
				}				
			}//for loop end
			
			conn.commit();
			return 1;
		} finally {
			closeSession(rset,pstmt,conn,session);
		}		
	}
	
	/**
	 * Reads the first six columns of a select * row by position, so it follows the column order of
	 * attributeproject: attribute id, project id, module type, order id, column slot, default1.
	 */
	private AttriButeProject getAttriButeProjectBean(ResultSet rset)throws SQLException{
		AttriButeProject ap = new AttriButeProject();
		ap.setAttributeId(rset.getInt(1));
		ap.setProjectId(rset.getInt(2));
		ap.setModuleType(rset.getInt(3));
		ap.setOrderId(rset.getInt(4));
		ap.setColumIndex(rset.getInt(5));
		ap.setDefault1(rset.getString(6));
		return ap;
	}
	
	/**
	 * Returns the first slot at or above count that is not in the list, relying on the list being
	 * sorted ascending: count 1 against [1, 2, 4] steps to 2, then 3, and stays 3 since 4 no
	 * longer matches. A null list returns count unchanged.
	 */
	private Integer checkColumnIndexIsUsed(Integer count,List<Integer> columnIndexList){
		if(columnIndexList != null){
			for(int i=0;i<columnIndexList.size();i++){
				if(count.intValue() == columnIndexList.get(i).intValue()){
					count = count+1;
				}
			}
			return count;
		}else{
			return count;
		}
	}
	
	/**
	 * Returns the column slots used by the project and module in ascending order, or null when
	 * there are none. Only the result set and statement go to closeSession, with null for
	 * connection and session, as the connection is the caller's.
	 */
	private List<Integer> getAttributeColumnIndex(int projectId, int moduleType, Connection conn) throws SQLException{
		List<Integer> columnIndex = null;
		PreparedStatement pstmt = null;	
		ResultSet rset = null;
		try{
			String sql = "select column_seq from "+ setDatabase(projectId) +".attributeProject where projectId=? and ap_ModuleType=? order by column_seq";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,projectId);
			pstmt.setInt(2,moduleType);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(columnIndex == null){
					columnIndex = new ArrayList<Integer>();
				}
				columnIndex.add(rset.getInt(1));
			}
			return columnIndex;
		}catch(SQLException ex){
			ex.printStackTrace();
			throw ex;
		}finally {
			closeSession(rset,pstmt,null,null);
		}
		
	}
	/**
	 * Returns every binding in the project's schema, for all project ids stored there, ordered by
	 * project, module type and order id.
	 */
	@Override
	public List<AttriButeProject> getAllProjectAttribute(Integer projectId) throws SQLException{
		Session session = null;
		try{
			session = openSession();
			List<AttriButeProject> list = session.createSQLQuery("select * from "+
					setDatabase(projectId)+".attributeproject order by projectId,AP_ModuleType,AP_Order_Id").addEntity(AttriButeProject.class).list();			
			return list;
		}finally {
			closeSession(session);	
		}
	}
	
	/**
	 * Deletes the bindings and then the attributes named by the entries' attribute ids in one
	 * transaction, sending batches of 100. Bindings are matched by attribute id alone, so every
	 * project's binding of that attribute in this schema goes; unlike deleteAttribute, no stored
	 * values are cleared. Returns true, or throws after rollback.
	 */
	public boolean deleteProjectAttribute(List<AttriButeProject> list, Integer projectId) throws SQLException {
		Session session= null;
		Connection conn = null;
		PreparedStatement pstmt = null;	
		String sql = null;
		try {
			session = openSession();			
			conn = session.connection();

			conn.setAutoCommit(false);
			
			int count = 0;
			sql = "delete from " + setDatabase(projectId) + ".attributeproject where fk_attribute_id = ?";
			pstmt = conn.prepareStatement(sql);
			for(AttriButeProject value: list){
				pstmt.setInt(1,value.getAttributeId());
				pstmt.addBatch();
				if((++count % 100) == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			pstmt.close();
			
			count = 0;
			sql = "delete from " + setDatabase(projectId) + ".attribute where id = ?";
			pstmt = conn.prepareStatement(sql);
			for(AttriButeProject value: list){
				pstmt.setInt(1,value.getAttributeId());
				pstmt.addBatch();
				if((++count % 100) == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			pstmt.close();
			
			conn.commit();
			return true;
		}catch(SQLException ex){
			conn.rollback();
			throw ex;
		}finally {
			closeSession(null,pstmt,conn,session);
		}
	}
	
	/**
	 * Writes each entry's order id into its binding, matched by module type, attribute id and
	 * project id, sending batches of 100 and committing once; returns true. An entry matching no
	 * binding changes nothing.
	 */
	@Override
	public boolean savePrjectAttributeSeq(List<AttriButeProject> list, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;	
		String sql = null;
		try {
			session = openSession();			
			conn = session.connection();
			
			conn.setAutoCommit(false);
			int count = 0;
			sql = "update "+ setDatabase(projectId) +".attributeproject set ap_order_id = ? where ap_moduleType=? and fk_attribute_id=? and projectId=?";
			pstmt = conn.prepareStatement(sql);		
			for(AttriButeProject value: list){
				pstmt.setInt(1,value.getOrderId());
				pstmt.setInt(2,value.getModuleType());
				pstmt.setInt(3,value.getAttributeId());
				pstmt.setInt(4,value.getProjectId());
				pstmt.addBatch();
				if((++count % 100) == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			
			conn.commit();
			return true;
		}catch(SQLException ex){
			conn.rollback();
			throw ex;
		}finally {
			closeSession(null,pstmt,conn,session);
		}		
	}

   /**
    * Returns attributes of templet attributeModuleId with visible_type 0 bound under module type
    * moduleType, as eight values per row: id, module_type, Ab_Name, Ab_desc, Show_type,
    * DefaultValue, column_seq, required. The tables are not schema-qualified, so they come from
    * the connection's default schema, and no order is set.
    */
   public List<Object[]> getAllAttributeForModule(int projectId, int attributeModuleId, int moduleType) throws SQLException {
      Session session = null;
      List<Object[]> list = Collections.emptyList();
      String qstr = "";

      try {
         session = this.openSession();
         Query query = null;
         qstr = "SELECT att.id,att.module_type,att.Ab_Name,att.Ab_desc,att.Show_type,att.DefaultValue,attp.column_seq,att.required FROM attribute att INNER JOIN attributeproject attp ON att.id=attp.Fk_Attribute_Id WHERE AP_ModuleType=? AND att.templet_id=? and att.visible_type = 0";
         query = session.createSQLQuery(qstr).setInteger(0, moduleType).setInteger(1, attributeModuleId);
         list = query.list();
      } finally {
         this.closeSession(session);
      }

      return list;
   }

   /**
    * Maps each column slot of templet moduleId's attributes bound to projectId onto that project's
    * stored value. The slots are read first, then one select pulls the matching valueN columns of
    * project_attribute_value, and only its first row is used. With slots 3 and 5 the query reads
    * value3,value5, and a row of "a" and null gives 3 → "a" and 5 → "". With no slots or no value
    * row the object stays empty.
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

         // The loop body is empty; its update clause collects column_seq from each row.
         for(rs = ps.executeQuery(); rs.next(); columnSeq.add(rs.getInt("column_seq"))) {
         }

         if (columnSeq != null && columnSeq.size() > 0) {
            StringBuffer sb = (new StringBuffer()).append("select ");
            // i only records that a column was already written, so a comma goes before every
            // column but the first.
            int i = 0;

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

            if (rs.next()) {
               // j walks the select's columns in the same order as columnSeq, starting at 1 as
               // JDBC columns do.
               int j = 1;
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
    * Adds a templet with the given name and returns 0, or returns -1 without inserting when a
    * templet of that name exists. Auto-commit is on, so the insert commits as it runs.
    */
   public Integer addModule(ModuleAttributeTempletTable templet) throws SQLException {
      Session session = null;
      Connection conn = null;
      PreparedStatement ps = null;
      ResultSet rs = null;

      try {
         session = this.openSession();
         conn = session.connection();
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
         ps = conn.prepareStatement(sql);
         ps.setString(1, templet.getName());
         ps.executeUpdate();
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
    * Returns the values stored for one record (Fk_module_Id equal to reqId) of the given module
    * type and project, read from the unqualified attributevalue table and mapped by Hibernate to
    * AttriButeValue.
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
    * Lists every templet as id, name and canUpdate. The joined subquery is distinct, so each
    * templet appears once; module_attribute is null for a templet that no project references, and
    * getInt reads that null as 0.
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
      } catch (SQLException e) {
         log.error(e.getMessage());
         e.printStackTrace();
         throw e;
      } finally {
         this.closeSession(rs, ps, conn, session);
      }
   }

   /**
    * Deletes one templet row by id, commits and returns 1; pm_project_info is not consulted, so a
    * templet still referenced by a project is deleted too.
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
         String sql = "delete from module_attribute_templet where id = ?";
         pstmt = conn.prepareStatement(sql);
         pstmt.setInt(1, id.intValue());
         pstmt.executeUpdate();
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
    * Renames a templet and returns 1, or returns -1 when a templet with a different id already has
    * the name. The id is a string, bound as text in the check and parsed for the update, so a
    * non-numeric id ends in NumberFormatException, which the SQLException handler does not catch.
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
    * Returns true when no pm_project_info row refers to templet id through module_attribute, false
    * when at least one does.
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
