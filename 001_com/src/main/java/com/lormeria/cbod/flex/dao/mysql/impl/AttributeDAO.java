/*
 * Reads and writes attribute definitions and their per-project link rows, with every table name
 * qualified by setDatabase(projectId). Attributes live in the attribute table, and the
 * attributeproject table links each one to a project and module type with an order id and a
 * column_seq. Adding an attribute or a link picks the lowest column_seq not yet used for that
 * project and module type, through getAttributeColumnIndex and then checkColumnIndexIsUsed.
 * Deleting attributes first clears the stored values in the case or requirement column their
 * column_seq points to, then removes their links and the attributes. addAttribute, deleteAttribute
 * and savePrjectAttributeSeq turn off auto-commit and roll back on SQLException.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeTable;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IAttributeDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class AttributeDAO extends UserInfoDAO implements IAttributeDAO {

	Logger log = Logger.getLogger(AttributeDAO.class);

	/**
	 * 获取属性相关的信息
	 * 
	 * @return
	 */
	public List<AttriButeTable> getAllAttribute(int projectId) throws SQLException {
		List<AttriButeTable> list = new ArrayList<AttriButeTable>();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "";
		try {
			// The left join keeps attributes that have no link row; for those the link columns are
			// null, so default1 gets null. An attribute with several link rows yields one entry
			// per link, sorted by module type, then order id, then column_seq.
			sql = "select * from " + setDatabase(projectId)
					+ ".attribute as a left join " + setDatabase(projectId)
					+ ".attributeproject as ap on a.id = ap.Fk_Attribute_Id order by a.Module_type,ap.AP_Order_Id,ap.column_seq";
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			AttriButeTable attributeTable = null;
			while (rs.next()) {
				attributeTable = new AttriButeTable();

				attributeTable.setId(rs.getInt("a.id"));
				attributeTable.setModuleType(rs.getInt("a.module_type"));
				attributeTable.setAbName(rs.getString("a.ab_name"));
				attributeTable.setShowType(rs.getInt("a.show_type"));
				attributeTable.setDefaultValue(rs.getString("a.DefaultValue"));				
				attributeTable.setAbDesc(rs.getString("a.Ab_desc"));
				// The link's order id is carried in default1 as a string.
				attributeTable.setDefault1(rs.getString("ap.AP_Order_Id"));
				attributeTable.setVisibleType(rs.getInt("visible_type"));
				list.add(attributeTable);
			}
			rs.close();
			ps.close();
			conn.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return list;
	}

	/**
	 * 获取属性与列名称
	 * 
	 * @return
	 */
	public List<AttriButeTable> getAllAttribute(int projectId, int moduleType) throws SQLException {
		Session session = null;
		List<AttriButeTable> list = Collections.emptyList();
		String qstr = "";
		try {
			session = openSession();
			Query q = null;
			// The inner join keeps only attributes linked to this project and module type.
			// moduleType is bound twice, once for the link's AP_ModuleType and once for the
			// attribute's own module_type.
			qstr = "select * from " + setDatabase(projectId)
					+ ".attribute p inner join (select fk_attribute_id,AP_Order_Id from "
					+ setDatabase(projectId)
					+ ".attributeproject"
					+ " where projectId = ? and AP_ModuleType=?) p1 on p.id=p1.fk_attribute_id"
					+ " where module_type=?"
					+ " order by p1.AP_Order_Id";
			// addEntity maps each row to an AttriButeTable, and the list is empty when nothing
			// matches.
			q = session.createSQLQuery(qstr).addEntity(AttriButeTable.class)
					.setInteger(0, projectId).setInteger(1, moduleType).setInteger(2, moduleType);
			list = q.list();
		} finally {
			closeSession(session);
		}
		return list;
	}
	
	/**
	 * 获取列排序及名称
	 * @return
	 * @throws SQLException
	 */
	public List<Object[]> getAllAttributeForModule(int projectId, int moduleType) throws SQLException {
		Session session = null;
		List<Object[]> list = Collections.emptyList();
		String qstr = "";
		try {
			session = openSession();
			Query q = null;
			// Same join as the two-argument getAllAttribute, but only attributes with visible_type
			// 0 are kept. Each row comes back as an Object[] in select order: column_seq,
			// module_type, ab_name, show_type, defaultValue.
			qstr = "select column_seq,module_type,ab_name,show_type,defaultValue from " + setDatabase(projectId)
					+ ".attribute p inner join (select fk_attribute_id,AP_Order_Id,column_seq from "
					+ setDatabase(projectId)
					+ ".attributeproject"
					+ " where projectId = ? and AP_ModuleType=?) p1 on p.id=p1.fk_attribute_id"
					+ " where module_type=?"
					+ " and p.visible_type=0"
					+ " order by p1.AP_Order_Id,p1.column_seq";
			q = session.createSQLQuery(qstr)
					.setInteger(0, projectId).setInteger(1, moduleType).setInteger(2, moduleType);
			list = q.list();
		} finally {
			closeSession(session);
		}
		return list;
	}

	/**
	 * 判断属性与类别下判断是否重复
	 * 
	 * @param attrib
	 * @param projectId
	 * @return
	 */
	public boolean isAttributeNameExist(AttriButeTable attrib, Integer projectId) throws SQLException{
		Session session = null;
		try {
			session = openSession();
			// uniqueResult expects at most one attribute with this name in the module type.
			AttriButeTable attribute = (AttriButeTable) session.createSQLQuery(
					"select * from " + setDatabase(projectId.intValue())
							+ ".attribute p where p.Ab_Name = ? and p.Module_type = ?").addEntity(AttriButeTable.class).setString(0, attrib.getAbName())
					.setInteger(1, attrib.getModuleType().intValue()).uniqueResult();
			// No match means the name is free. A match that is the same record being edited (id
			// above zero and equal ids) also counts as free; any other match, or any match while
			// adding (id zero or below), is a duplicate.
			if (attribute == null) {
				return false;
			} else {
				if (attrib.getId().intValue() > 0) {
					if (attribute.getId().intValue() == attrib.getId().intValue()) {
						return false;
					} else {
						return true;
					}
				} else {
					return true;
				}
			}
		} finally {
			closeSession(session);
		}
	}

	/**
	 * 添加
	 * 
	 * @param attrib
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public Integer addAttribute(AttriButeTable attrib, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			String sql = "select id,Module_type,Ab_Name,Show_type,DefaultValue,Ab_desc from "
					+ setDatabase(projectId.intValue()) + ".attribute where id = ?";
			//存在（修改）
			if (attrib.getId().intValue() > 0) {
				// An id above zero means edit: the attribute row is updated, then its link rows in
				// this project get the new module type. Show_type is not changed on edit.
				sql = "update  "
						+ setDatabase(projectId.intValue())
						+ ".attribute "
						+ "set Module_type = ? , Ab_Name = ? , DefaultValue = ? , Ab_desc = ?,VISIBLE_TYPE=? where id = ?";
				ps = conn.prepareStatement(sql);
				ps.setInt(1, attrib.getModuleType());
				// Names over 20 characters are cut to the first 20, so a 25-character name keeps
				// characters 0 to 19; null passes through.
				ps.setString(2, attrib.getAbName()!=null&&attrib.getAbName().length()>20?attrib.getAbName().substring(0, 20):attrib.getAbName());
				ps.setString(3, attrib.getDefaultValue());
				ps.setString(4, attrib.getAbDesc());				
				ps.setInt(5, attrib.getVisibleType());
				ps.setInt(6, attrib.getId());
				ps.executeUpdate();
				ps.close();

				sql = "update " + setDatabase(projectId.intValue())
						+ " .attributeproject"
						+ " set AP_ModuleType = ?"
						+ " where Fk_Attribute_Id = ? and projectId = ?";
				ps = conn.prepareStatement(sql);
				ps.setInt(1, attrib.getModuleType());
				ps.setInt(2, attrib.getId());
				ps.setInt(3, projectId);
				ps.executeUpdate();
				ps.close();
			//不存在(添加)	
			} else {
				// An id of zero or below means add. The generated key becomes attrib's id, which
				// the link insert below and the return value both use.
				sql = "insert into "
						+ setDatabase(projectId.intValue())
						+ ".attribute(Module_type,Ab_Name,Show_type,DefaultValue,VISIBLE_TYPE,Ab_desc) values(?,?,?,?,?,?)";
				ps = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
				ps.setInt(1, attrib.getModuleType());
				ps.setString(2, attrib.getAbName()!=null&&attrib.getAbName().length()>20?attrib.getAbName().substring(0, 20):attrib.getAbName());
				ps.setInt(3, attrib.getShowType());
				ps.setString(4, attrib.getDefaultValue());
				ps.setInt(5, attrib.getVisibleType());
				ps.setString(6,attrib.getAbDesc());
				ps.executeUpdate();
				rs = ps.getGeneratedKeys();
				if (rs.next()) {
					attrib.setId(rs.getInt(1));
				}
				rs.close();				
				ps.close();
				List<Integer> columIndexList = null;
				// Finds the lowest column_seq not yet used in this project and module type,
				// starting from 1; the new link gets that value and order id 0.
				columIndexList = getAttributeColumnIndex(projectId, attrib.getModuleType(), session);
				int count = 1;
				count = checkColumnIndexIsUsed(count, columIndexList);				
				
				ps = conn.prepareStatement("insert into "
								+ setDatabase(projectId.intValue())
								+ ".attributeproject(Fk_Attribute_Id,projectId,AP_ModuleType,AP_Order_Id,column_seq) values (?,?,?,?,?)");
				ps.setInt(1, attrib.getId());
				ps.setInt(2, projectId);
				ps.setInt(3, attrib.getModuleType());
				ps.setInt(4, 0);
				ps.setInt(5, count);
				ps.executeUpdate();
				ps.close();
			}
			// Both branches commit as one unit, and an SQLException in either one rolls back every
			// statement run since auto-commit was turned off.
			conn.commit();
			conn.close();
			return attrib.getId();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * 删除
	 * 
	 * @param ids
	 *            要删除的Id
	 * @param projectId
	 *            项目id
	 * @return
	 */
	public Integer deleteAttribute(Integer[] ids, Integer projectId) throws SQLException{
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rs = null;
		try {		
			int count = 0;
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			//更新相关的模块
			String sql = "select ap_moduleType,column_seq from " + setDatabase(projectId.intValue()) + ".AttriButeProject where fk_attribute_id=?";
			
			// For each attribute, every link row clears the matching data column in all rows of
			// that module's value table. Module type 4 clears allcase.attribute_<seq> and type 2
			// clears requirement_Attribute_value.value<seq>; for example, column_seq 3 under type
			// 4 empties attribute_3. Other module types leave data as is.
			for (Integer id : ids) {				
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, id);
				rs = pstmt.executeQuery();
				int columnseq = 0;
				PreparedStatement upd = null;
				while(rs.next()){
					String tableName = "";
					columnseq = rs.getInt("column_seq");
					switch (rs.getInt("ap_moduleType")) {
						//用例
						case 4: 
							tableName = setDatabase(projectId.intValue()) + ".allcase";
							upd = conn.prepareStatement("update " + tableName + " set attribute_"
									+columnseq+"=null");
							upd.executeUpdate();
							upd.close();
							break;
						//需求	
						case 2: 
							tableName = setDatabase(projectId.intValue()) + ".requirement_Attribute_value";
							upd = conn.prepareStatement("update " + tableName + " set value"
									+ columnseq + "=null");
							upd.executeUpdate();
							upd.close();
							break;	
					}
				}						
				rs.close();
				pstmt.close();
			}			
			
			// Link rows are deleted before the attribute rows, in batches sent every 100 ids and
			// once more for the rest; an empty array runs empty batches and deletes nothing.
			count = 0;
			sql = "delete from " + setDatabase(projectId.intValue()) + ".AttriButeProject where fk_attribute_id = ?";
			pstmt = conn.prepareStatement(sql);			
			for (Integer id : ids) {
				pstmt.setInt(1, id);
				pstmt.addBatch();
				count++;

				if (count % 100 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			pstmt.close();

			count = 0;
			sql = "delete from " + setDatabase(projectId.intValue()) + ".attribute where id = ?";
			pstmt = conn.prepareStatement(sql);

			for (Integer id : ids) {
				pstmt.setInt(1, id);
				pstmt.addBatch();
				count++;

				if (count % 100 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			pstmt.close();
			// Clearing, link deletion and attribute deletion commit together, and the method
			// returns 1 whenever no exception is thrown.
			conn.commit();
		} catch (SQLException ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(session);
		}
		return 1;
	}

	/**
	 * 增加需求展示列表显示的项
	 * 
	 * @param projIds
	 * @param attributeIds
	 * @return
	 */
	public Integer addAttributeToProj(Integer[] projIds, Integer[] attributeIds){
		Session session = null;
		Transaction tx = null;

		try {
			session = openSession();
			tx = session.beginTransaction();
			

			// Every attribute and project pair gets a link unless one already exists. New links
			// carry only the project and attribute id, and all saves commit in one Hibernate
			// transaction.
			for (Integer id : attributeIds) {				
				for (Integer projectId : projIds) {
					//重复判断
					AttriButeProject tmp = (AttriButeProject) session.createSQLQuery(
							"select * from " + setDatabase(projectId.intValue()) + ".attributeproject where Fk_Attribute_Id = ? and projectId = ?").addEntity(AttriButeProject.class).setInteger(0,
							id.intValue()).setInteger(1, projectId.intValue()).uniqueResult();

					if (tmp != null) {
						continue;
					}

					tmp = new AttriButeProject();
					tmp.setProjectId(projectId);
					tmp.setAttributeId(id);
					session.save(tmp);
				}
			}
			tx.commit();
			
		} finally {
			closeSession(session);
		}
		return 1;
	}
	
	/**
	 * 增加项目模块属性
	 * 
	 * @param list
	 * @return
	 */
	public Integer addAttributeToProj(List<AttriButeProject> list) throws SQLException{
		Session session = null;		
		Transaction tx = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			tx = session.beginTransaction();
			int projectId = 0;
			int count = 1;
			int moduleType = 0;
			List<Integer> columIndexList = null;
			// projectId, moduleType and columIndexList cache the used columns of the last group.
			// They are reloaded only when an item's project or module type differs from the
			// previous new item, so consecutive items of one group get increasing free columns.
			for (AttriButeProject ap : list) {
				AttriButeProject tmp = (AttriButeProject) session.createSQLQuery(
						"select * from " 
						+ setDatabase(ap.getProjectId().intValue())
						+ ".attributeproject where Fk_Attribute_Id = ? and projectId = ?")
						.addEntity(AttriButeProject.class).setInteger(0, ap.getAttributeId().intValue())
						.setInteger(1, ap.getProjectId().intValue()).uniqueResult();								
				if(tmp==null){
					if((projectId==0)||(projectId!=ap.getProjectId().intValue())||(moduleType!=ap.getModuleType().intValue())){
						projectId = ap.getProjectId();
						moduleType = ap.getModuleType();
						columIndexList = getAttributeColumnIndex(projectId, ap.getModuleType(), session);
						count = 1;
					}
					// With used columns [1,3] and two new items in one group, the first gets 2 and
					// count becomes 3; for the second, 3 is in use, so it gets 4.
					count = checkColumnIndexIsUsed(count, columIndexList);
					ap.setColumIndex(count);
					// Each new link row is committed on its own as soon as it is inserted.
					conn = session.connection();
					conn.setAutoCommit(false);
					//执行添加		
					ps = conn.prepareStatement("insert into "
							+ setDatabase(projectId)
							+ ".attributeproject(Fk_Attribute_Id,projectId,AP_ModuleType,AP_Order_Id,column_seq) values (?,?,?,?,?)");
					ps.setInt(1, ap.getAttributeId());
					ps.setInt(2, ap.getProjectId());
					ps.setInt(3, ap.getModuleType());
					ps.setInt(4, ap.getOrderId());
					ps.setInt(5, ap.getColumIndex());
					ps.executeUpdate();
					conn.commit();
					ps.close();
					conn.close();
					count ++;
				}						
			}
			session.flush();
			tx.commit();			
		} finally {
			closeSession(session);
		}
		return 1;
	}
	
	/*
	 * 判断列是否已被使用
	 */
	private Integer checkColumnIndexIsUsed(Integer count,
			List<Integer> columnIndexList) {
		// Walks the list once and bumps count each time it equals the current entry. With the list
		// in ascending order this lands on the first free value; for example, count 1 and [1,2,4]
		// give 3. A null list means no column is used, so count comes back unchanged.
		if(columnIndexList!=null){
			for(int i=0;i<columnIndexList.size();i++){
				if(count.intValue() == columnIndexList.get(i).intValue()){
					count++;
					continue;
				}
			}
			return count;
		}else{
			return count;
		}
	}

	/*
	 * 获取列的索引信息
	 */
	private List<Integer> getAttributeColumnIndex(int projectId, int moduleType, Session session) throws SQLException{
		List<Integer> columnIndex = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			// The query runs on a session opened here rather than on the session argument.
			session = openSession();
			conn = session.connection();
			String sql = "select column_seq from " + setDatabase(projectId)
					+ ".attributeProject where projectId=? and ap_ModuleType=? order by column_seq";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, moduleType);
			rset = pstmt.executeQuery();
			// Returns null, not an empty list, when the project and module type have no link rows;
			// otherwise it returns the column_seq values in ascending order.
			if(rset.next()){
				columnIndex = new ArrayList<>();
				columnIndex.add(rset.getInt(1));
			}			
			while(rset.next()){
				columnIndex.add(rset.getInt(1));
			}
			return columnIndex;			
		}catch(SQLException ex){			
			ex.printStackTrace();
			throw ex;
		}finally{
			closeSession(rset, pstmt, conn, null);
		}		
	}
	
	/**
	 * 获取模块的属性
	 * 
	 * @param projectId
	 * @return
	 */
	public List<AttriButeProject> getAllProjectAttribute(Integer projectId) throws SQLException{
		Session session = null;
		try {
			session = openSession();
			// Returns all link rows of the project's database, grouped by project and module type
			// and sorted by order id.
			List<AttriButeProject> list = session.createSQLQuery(
					"select * from " + setDatabase(projectId.intValue())
							+ ".attributeproject order by projectId,AP_ModuleType,AP_Order_Id").addEntity(AttriButeProject.class).list();
			return list;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * 批量保存模块属性
	 * 
	 * @param list
	 * @param projectId
	 * @return
	 */
	public boolean savePrjectAttributeSeq(List<AttriButeProject> list,Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			int count = 0;
			// Only ap_order_id changes. Each row is matched by module type, attribute and project
			// id, while the database comes from the projectId argument. Batches go out every 100
			// items and once at the end, all under one commit.
			String sql = "update "
					+ setDatabase(projectId.intValue())
					+ ".attributeproject"
					+ " set ap_order_id = ? where ap_moduleType=? and fk_attribute_id=? and projectId=?";
			pstmt = conn.prepareStatement(sql);
			for (AttriButeProject value : list) {
				pstmt.setInt(1, value.getOrderId());
				pstmt.setInt(2, value.getModuleType());
				pstmt.setInt(3, value.getAttributeId());
				pstmt.setInt(4, value.getProjectId());
				pstmt.addBatch();
				count++;

				if (count % 100 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException ex) {
			conn.rollback();
			throw ex;
		} finally {			
			closeSession(null,pstmt, conn, session);
		}
		return true;
	}
}
