/*
 * Manages attribute definitions in porject_attribute and their per-project placement in
 * project_attribute_relation, where each relation gives an attribute a column_seq that selects one
 * valueN column of project_table_value. Adding an attribute inserts the definition and, in the
 * same transaction, claims the lowest free column_seq from 1 to 30 when setDatabase gives the
 * project a non-empty name. Deleting removes the relation rows before the definition.
 * getAllProjectAttribute lists every definition, while getAllProjectAttributeById lists only those
 * related to one project, with their order and column.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.ProjectAttribute;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

public class ProjectAttributeDaoImpl extends UserInfoDAO implements IProjectAttributeDAO{

	@SuppressWarnings("unused")
	@Override
	public List<ProjectAttribute> getAllProjectAttribute(Integer projectId)throws SQLException {
		// projectId is not used: every definition is returned, and orderId and column_seq are left
		// unset on the beans.
		String sql = "SELECT id,name,`type`,defaultValue,description FROM porject_attribute p;";
		
		Session session = null;	//hibernate
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		List<ProjectAttribute> result = new ArrayList<ProjectAttribute>();
		ProjectAttribute bean = null;
		int index = 0;
		try{
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			res = ps.executeQuery();
			while(res.next()){
				bean = new ProjectAttribute();
				//给序号=1开始赋值
				index++;
				bean.setIndex(index);
				bean.setId(res.getInt("id"));
				bean.setName(res.getString("name"));
				bean.setDefaultValue(res.getString("defaultValue"));
				bean.setDescription(res.getString("description"));
				bean.setType(res.getInt("type"));
				
				result.add(bean);
			}
		
		}finally{
			this.closeSession(res, ps, conn, session);
		}
		
		return result;
	}

	@Override
	public void addPrjectAtt(ProjectAttribute pa,Integer projectId) throws SQLException {
		String sql = "INSERT INTO porject_attribute (name,`type`,defaultValue,description) VALUES (?,?,?,?);";
		Object[] params = new Object[]{pa.getName(),pa.getType(),pa.getDefaultValue(),pa.getDescription()};
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int attributeId = 0;
		try{
			session = this.openSession();
			conn = session.connection();
			//需要同时更新2个表：属性表和属性关系表
			conn.setAutoCommit(false);
			// With auto-commit off, the definition insert and the relation insert below commit
			// together at the end. If the relation step throws, neither insert is committed by
			// this method.
			ps = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
			this.setParameters(ps, params);
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			//属性ID
			if(rs.next()){
				// attributeId stays 0 if the driver returns no key, and that 0 is what the
				// relation row would then store.
				attributeId = rs.getInt(1);
			}
			//添加属性关系数据
			if(this.setDatabase(projectId)!=null&&this.setDatabase(projectId).length()>0){
				//项目级属性还需要更新 
				this.addProjectAttributeRelation(conn, attributeId, projectId);
			}
			conn.commit();
		}finally{
			this.closeSession(null, ps, conn, session);
		}
	}
	/**
	 * 向关系数据表中插入默认关系值
	 * @param conn
	 * @param attributeId
	 * @param projectId
	 * @throws SQLException
	 */
	@SuppressWarnings("unused")
	public void addProjectAttributeRelation(Connection conn,Integer attributeId,Integer projectId)throws SQLException{
		// Runs on the caller's connection and neither commits nor closes it. The free slots start
		// as 1 to 30, each column_seq the project already uses removes one slot, and the first
		// slot left is taken with orderId 0. For example, used 1, 2 and 4 leave 3, 5 through 30,
		// so 3 is inserted.
		PreparedStatement ps = null;
		ResultSet rs = null;
		//获得所有列序号
		ps = conn.prepareStatement("select column_seq from project_attribute_relation where projectId = ?");
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		List<Integer> columnSeq = new ArrayList<Integer>();
		//初始化 所有的列
		for(int i =1;i<=30;i++){
			columnSeq.add(i);
		}
		boolean b = false;
		// Each used value removes at most one slot, and a value outside 1 to 30 removes nothing.
		while(rs.next()){
			b = true;
			//取出字段列的值。如果在序列list中，则删除。
			int column_seq = rs.getInt(1);
			//从列表中删除
			int len = columnSeq.size();
			for(int i=0;i<len;i++){
				if(column_seq==columnSeq.get(i)){
					columnSeq.remove(i);
					break;
				}
			}
		}
		rs.close();
		ps.close();
		// This exception has no message. In addPrjectAtt it jumps past the commit, so the new
		// definition is not committed there.
		if(b&&columnSeq.size()==0){
			//说明剩余的可添加序列号的个数为0。不允许添加了。
			throw new SQLException();
		}
		Integer column_seq = 1; 
		//取第一个未被占用的列序号
		if(columnSeq.size()>0){
			
			column_seq = columnSeq.get(0);
		}
		ps = conn.prepareStatement("insert into project_attribute_relation (projectId,attributeid,column_seq,orderId) values(?,?,?,?)");
		ps.setInt(1, projectId);
		ps.setInt(2, attributeId);
		ps.setInt(3, column_seq);
		ps.setInt(4, 0);
		ps.executeUpdate();
		ps.close();
	}
	
	/**
	 * 向项目属性值表中插入一条记录。
	 * @param conn
	 * @param projectId
	 * @throws SQLException
	 */
	public void addProjectAttributeValue(Connection conn,Integer projectId)throws SQLException{
		// Inserts a row for projectId only when project_table_value has none for it. Does not commit.
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// The check and the optional insert use the caller's connection and run in whatever
		// transaction the caller has open.
		ps = conn.prepareStatement("select projectId from project_table_value where projectId = ?");
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		boolean isExist = false;
		if(rs.next()){
			isExist = true;
		}
		ps.close();
		//如果记录为空，则插入一条
		if(!isExist){
			ps = conn.prepareStatement("insert into project_table_value (projectId) values(?)");
			ps.setInt(1, projectId);
			ps.executeUpdate();
			ps.close();
		}
	}
	
	
	/**
	 * Binds params to placeholders 1 to n in array order. A null or empty array binds nothing.
	 */
	private void setParameters(PreparedStatement ps,Object[] params)throws SQLException{
		if(params==null||params.length==0){
			return ;
		}
		for(int i=0;i<params.length;i++){
			ps.setObject(i+1, params[i]);
		}
	}
	/**
	 * Runs one parameterised update in its own session with auto-commit off, and commits only when
	 * executeUpdate returns normally.
	 */
	private void execute(String sql,Object[] params)throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			//填充参数值
			this.setParameters(ps, params);
			ps.executeUpdate();
			conn.commit();
		}finally{
			this.closeSession(null, ps, conn, session);
		}
	}

	@Override
	public void deleteProjectAtt(Integer id,Integer projectId) throws SQLException {
		//项目级和缺省级都需要删除 关系表只记录项目级 、属性表则同时存在。
		String sql = "DELETE FROM project_attribute_relation WHERE attributeid = ?;";
		String sql1 = "DELETE FROM porject_attribute WHERE id = ? ;";
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			session = this.openSession();
			conn = session.connection();
			// Relation rows for this attribute are removed for every project, not only projectId,
			// before the definition row itself is deleted.
			ps = conn.prepareStatement(sql);
			ps.setObject(1, id);
			ps.executeUpdate();
			ps.close();
			
			ps = conn.prepareStatement(sql1);
			ps.setObject(1, id);
			ps.executeUpdate();
			
			session.beginTransaction().commit();
		}finally{
			this.closeSession(null, ps, conn, session);
		}
	}

	@Override
	public void updateProjectAtt(ProjectAttribute pa,Integer projectId) throws SQLException {
		//修改属性表
		String sql = "UPDATE porject_attribute set name = ?, `type`=?,defaultValue=?,description=? where id =?;";
		// Only the shared definition with this id changes; relation rows, and with them each
		// project's column_seq and order, stay as they are.
		Object[] params = new Object[]{
				pa.getName(),pa.getType(),pa.getDefaultValue(),pa.getDescription(),pa.getId()
		};
		
		this.execute(sql, params);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<ProjectAttribute> getAllProjectAttributeById(Integer projectId)
			throws SQLException {
		// 比上面的多了一个项目ID条件：属性表中没有projectId，通过属性关系表按projectId过滤。
		String sql = "SELECT p.id,p.name,p.type,p.defaultValue,p.description,r.orderId,r.column_seq FROM porject_attribute p INNER JOIN project_attribute_relation r ON p.id = r.attributeid "
				+ "WHERE p.id IN (SELECT cr.attributeid FROM project_attribute_relation cr WHERE cr.projectId = ? ORDER BY cr.orderid ASC) and r.projectId=? ORDER BY r.orderId ASC;";
		// The subquery keeps attributes related to the project, and r.projectId=? keeps only that
		// project's relation rows, so both placeholders take the same projectId. Rows come back
		// ordered by orderId, and the column_seq read here is what getAttValues uses to choose the
		// valueN column.
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		List<ProjectAttribute> result = new ArrayList<ProjectAttribute>();
		ProjectAttribute bean = null;
		int index = 0;
		try{
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setObject(1, projectId);
			ps.setObject(2, projectId);
			res = ps.executeQuery();
			while(res.next()){
				bean = new ProjectAttribute();
				//给序号=1开始赋值
				index++;
				bean.setIndex(index);
				bean.setId(res.getInt("id"));
				bean.setName(res.getString("name"));
				bean.setDefaultValue(res.getString("defaultValue"));
				bean.setDescription(res.getString("description"));
				bean.setType(res.getInt("type"));
				bean.setOrderId(res.getInt("orderId"));
				bean.setColumn_seq(res.getInt("column_seq"));
				
				result.add(bean);
			}
		
		}finally{
			this.closeSession(res, ps, conn, session);
		}
		return result;
	}

	
}
