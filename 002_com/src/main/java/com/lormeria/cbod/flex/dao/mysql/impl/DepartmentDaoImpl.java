/*
 * Stores departments and links resources to them, using JDBC statements on connections taken from
 * Hibernate sessions opened through the inherited session helpers. Each write method opens its own
 * session, commits on success, and hands its statement, connection and session to closeSession in
 * a finally block. The department listing reads every row for tenant 1 and assembles a
 * parent–child tree in memory. The resource queries only build SQL text and hand it to the
 * resource DAO. Every query that takes a caller-supplied SQL fragment ends with a fixed
 * tenant_id=1 condition.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.mysql.jdbc.exceptions.MySQLIntegrityConstraintViolationException;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.PmDepartmentDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.DepartmentDao;
import com.lormeria.cbod.flex.dao.inter.ResourceDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class DepartmentDaoImpl extends DbConnection implements DepartmentDao {

	/**
	 * Shared by all instances; every catch block logs only the exception message here and prints
	 * the full stack trace separately.
	 */
	private static Log log = LogFactory.getLog(DepartmentDaoImpl.class);
	
	/**
	 * Fetched from the factory once per DAO instance; the resource queries below build their SQL
	 * text here and delegate execution and row mapping to this object.
	 */
	private ResourceDao resourceDao = DAOFactory.getInstance().getResourceDao();

	/**
	 * 添加部门资源
	 * 
	 * @param pdDto
	 * @return
	 */
	@Override
	public int addPmDepartment(PmDepartmentDto pdDto) {
		// Stays -1 if any SQLException occurs, so callers can tell failure apart from an update
		// count.
		int num = -1;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		// tenant_id is written as a literal 1, so there are nine placeholders, not ten, and the
		// timestamp is bound ninth.
		String sql = "insert into pm_resource_department(id,code,departName,parentId,fax,address,workPhone,comment,tenant_id,create_date) VALUES(?,?,?,?,?,?,?,?,1,?)";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			int i=1;
			// The row id is generated here rather than taken from the DTO, so any id already set
			// on pdDto is ignored.
			stmt.setString(i++, UUUid.getUUID());
			stmt.setString(i++, pdDto.getCode());
			stmt.setString(i++, pdDto.getDepartName());
			stmt.setString(i++, pdDto.getParentId());
			stmt.setString(i++, pdDto.getFax());
			stmt.setString(i++, pdDto.getAddress());
			stmt.setString(i++, pdDto.getWorkPhone());
			stmt.setString(i++, pdDto.getComment());
			stmt.setTimestamp(i++, StringUtil.getNow());
			num = stmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			this.closeSession(null, stmt, conn, session);
		}
		return num;
	}
	
	
	
	/**
	 * 删除部门资源
	 * -999 违反完整性约束（存在关联数据），不能删除
	 * 
	 * @param id
	 * @return
	 */
	@Override
	public int deletePmDepartment(String id) {
		int num = -1;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql = "delete from pm_resource_department where id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			num = stmt.executeUpdate();
			conn.commit();
		}catch (MySQLIntegrityConstraintViolationException e) {
			log.error(e.getMessage());
			num=-999;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			this.closeSession(null, stmt, conn, session);
		}
		return num;
	}
	

	
	/**
	 * 部门资源信息查询
	 * 
	 * @return
	 */
	@Override
	public List<PmDepartmentDto> queryAllPmDepartment() {
		List<PmDepartmentDto> list = null;
		List<PmDepartmentDto> listArray = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "select id,code,departName,parentId,fax,address,workPhone,comment from pm_resource_department where tenant_id=1 ORDER BY create_date";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			PmDepartmentDto pdDto = null;
			// The list is created only when the first row arrives, so an empty table leaves both
			// lists null and the method returns null rather than an empty list.
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<PmDepartmentDto>();
				}
				pdDto = new PmDepartmentDto();
				pdDto.setId(rset.getString("id"));
				pdDto.setCode(rset.getString("code"));
				pdDto.setDepartName(rset.getString("departName"));
				pdDto.setParentId(rset.getString("parentId"));
				pdDto.setFax(rset.getString("fax"));
				pdDto.setAddress(rset.getString("address"));
				pdDto.setWorkPhone(rset.getString("workPhone"));
				pdDto.setComment(rset.getString("comment"));
				list.add(pdDto);
			}
			if(list!=null){
				listArray = new  ArrayList<PmDepartmentDto>();
				PmDepartmentDto pDto = new PmDepartmentDto();
				// Only rows with a null parentId become roots. Example: rows A (no parent), B
				// (parent A) and C (parent B) yield [A], with A holding B and B holding C.
				for (PmDepartmentDto pmDto : list) {
					if(pmDto.getParentId()==null){
						pDto = pmDto;
						this.initDocStructure(pDto,list);
						listArray.add(pDto);
					}
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return listArray;
	}
	
	/**
	 * 递归初始化部门结构
	 * 
	 * @param root
	 * @param pdsList
	 */
	private void initDocStructure(PmDepartmentDto root,List<PmDepartmentDto> pdsList){
		if(root.getChildren()==null){
			root.setChildren(new ArrayList<PmDepartmentDto>());
		}
		for (PmDepartmentDto tempDto : pdsList) {
			// A parentId of "" matches no node here, and it is not null, so such a row is neither
			// a root nor anybody's child and drops out of the result.
			if(tempDto.getParentId()!=null && !"".equals(tempDto.getParentId())&&tempDto.getParentId().equals(root.getId())){
				root.addChild(tempDto);
				initDocStructure(tempDto,pdsList);
			}
		}
		// Leaf nodes end with children set to null rather than an empty list, so readers of the
		// tree must null-check.
		if(root.getChildren().size()==0){
			 root.setChildren(null);
		}
	}

	/**
	 * 更新部门资源
	 * 
	 * @param pdDto
	 * @return
	 */
	@Override
	public int updatePmDepartment(PmDepartmentDto pdDto) {
		int num = -1;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql = "update pm_resource_department set code=?,departName=?,parentId=?,fax=?,address=?,workPhone=?,comment=? where id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			int i=1;
			stmt.setString(i++, pdDto.getCode());
			stmt.setString(i++, pdDto.getDepartName());
			stmt.setString(i++, pdDto.getParentId());
			stmt.setString(i++, pdDto.getFax());
			stmt.setString(i++, pdDto.getAddress());
			stmt.setString(i++, pdDto.getWorkPhone());
			stmt.setString(i++, pdDto.getComment());
			// The id is bound last to match the where clause; an id that matches no row gives 0.
			stmt.setString(i++, pdDto.getId());
			num = stmt.executeUpdate();
			conn.commit();
		}  catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			this.closeSession(null, stmt, conn, session);
		}
		return num;
	}
	

	/**
	 * 根据部门ID查询已添加的资源
	 * 
	 * @param sql1
	 * @return
	 */
	@Override
	public List<PmResourceDto> queryAllPmResourceForDepart(String sql1) {
		// sql1 is inserted right after the last join and is followed by " and rd.tenant_id=1", so
		// it must start with a where clause that has at least one condition, for example " where
		// rd.id='x'".
		String sql = "select resource.id,resource.cateName,resource.code,resource.name,resource.login_id,resource.is_active,resource.description,resource.parent_id,resource.resource_type,resource.resource_unit,resource.user_id,resource.tenant_id,resource.create_time,resource.user_name from" +
				" (select ca.`name` as cateName,r.id,r.code,r.name,r.is_active,r.description,r.parent_id,r.resource_type,r.resource_unit,r.user_id,r.tenant_id,r.create_time,u.user_name,u.login_id"+
				" from pm_resource r LEFT JOIN pm_category ca on ca.id=r.resource_unit  LEFT JOIN sys_user u on r.user_id=u.id) as resource"+
				" INNER JOIN pm_depart_ref_resouce dr on dr.resource_id=resource.id INNER JOIN pm_resource_department rd on rd.id=dr.depart_id" + sql1 + " and rd.tenant_id=1";
		return resourceDao.queryPmResourceBySql(sql);
	}
	/**
	 * 根据部门ID查询已添加的资源-分页
	 * 
	 * @param sql1
	 * @param pageIndex
	 * @param pageCount
	 * @return
	 */
	@Override
	public List<PmResourceDto> queryAllPmResourceForDepartId(String sql1,int pageIndex,int pageCount) {
		// MySQL reads LIMIT a,b as offset then count, so pageIndex is a row offset, not a page
		// number. Passing 20 and 10 returns rows 21 to 30.
		String sql = "select resource.id,resource.cateName,resource.code,resource.name,resource.is_active,resource.description,resource.parent_id,resource.resource_type,resource.resource_unit,resource.user_id,resource.tenant_id,resource.create_time,resource.user_name ,resource.login_id from" +
				" (select ca.`name` as cateName,r.id,r.code,r.name,r.is_active,r.description,r.parent_id,r.resource_type,r.resource_unit,r.user_id,r.tenant_id,r.create_time,u.user_name,u.login_id"+
				" from pm_resource r LEFT JOIN pm_category ca on ca.id=r.resource_unit  LEFT JOIN sys_user u on r.user_id=u.id) as resource"+
				" INNER JOIN pm_depart_ref_resouce dr on dr.resource_id=resource.id INNER JOIN pm_resource_department rd on rd.id=dr.depart_id" + sql1 + " and rd.tenant_id=1" + " LIMIT " + pageIndex + "," + pageCount;
		return resourceDao.queryPmResourceBySql(sql);
	}
	
	@Override
	public int queryAllPmResourceCountForDepartId(String sql1) {
		// Uses the same joins and the same sql1 rules as the paged query, so the count matches the
		// rows that query can return.
		String sql = "select count(*) from" +
				" (select ca.`name` as cateName,r.id,r.code,r.name,r.is_active,r.description,r.parent_id,r.resource_type,r.resource_unit,r.user_id,r.tenant_id,r.create_time,u.user_name"+
				" from pm_resource r LEFT JOIN pm_category ca on ca.id=r.resource_unit  LEFT JOIN sys_user u on r.user_id=u.id) as resource"+
				" INNER JOIN pm_depart_ref_resouce dr on dr.resource_id=resource.id INNER JOIN pm_resource_department rd on rd.id=dr.depart_id" + sql1 + " and rd.tenant_id=1";
		return resourceDao.queryPmResourceCountBySql(sql);
	}

	/***
	 * 给部门选择资源
	 * 
	 * @param departId
	 * @param list
	 * @return
	 */
	@Override
	public boolean chooseResourceForDepartment(String departId,
			List<PmResourceDto> list) {
		boolean flag = true;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql = "INSERT into pm_depart_ref_resouce(id,resource_id,depart_id) VALUES(?,?,?)";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			// Each link row gets a fresh generated id; the same prepared statement is re-bound and
			// batched once per resource.
			for (PmResourceDto pdDto : list) {
				stmt.setString(1, UUUid.getUUID());
				stmt.setString(2, pdDto.getId());
				stmt.setString(3, departId);
				stmt.addBatch();
			}
			int[] leng = stmt.executeBatch();
			// The batch must return one count per resource, and marking the resources as selected
			// must succeed, before the commit; otherwise flag turns false and connRollBack is
			// called.
			if (leng.length == list.size() && updateResourceSelected(conn, list)) {
				conn.commit();
			} else {
				flag = false;
				this.connRollBack(conn);
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			flag=false;
			this.connRollBack(conn);
			e.printStackTrace();
		}finally {
			this.closeSession(null, stmt, conn, session);
		}
		return flag;
	}
	
	
	/**
	 * 添加资源后更改是否被选择字段
	 * @param conn
	 * @param list
	 * @return
	 */
	public boolean updateResourceSelected(Connection conn,List<PmResourceDto> list){
		boolean flag=true;
		PreparedStatement stmt = null;
		String sql = "update pm_resource set selected=1 where id=?";
		try {
			stmt = conn.prepareStatement(sql);
			for (PmResourceDto pdDto : list) {
				stmt.setString(1, pdDto.getId());
				stmt.addBatch();
			}
			int[] leng = stmt.executeBatch();
			// Commits on the caller's connection as soon as the count check passes, before the
			// caller runs its own check and commit.
			if (leng.length == list.size()) {
				conn.commit();
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			flag=false;
			e.printStackTrace();
		}finally {
			this.closeSession(null, stmt, null, null);
		}
		return flag;
	}
	
	
	@Override
	public List<PmResourceDto> queryAllPmResourceByDepart(String sql1) {
		// Offers only resources whose selected flag is 0. sql1 comes after that condition, so it
		// must begin with "and" or an empty string.
		String sql = "select r.id,r.code,r.name,r.is_active,r.description,r.parent_id,r.resource_type,r.resource_unit,r.user_id,r.tenant_id,r.create_time,u.user_name,ca.`name` as cateName,login_id"+
				" from pm_resource r LEFT JOIN pm_category ca on ca.id=r.resource_unit   LEFT JOIN sys_user u on r.user_id=u.id where r.selected=0 " + sql1 + " and r.tenant_id=1";
		return resourceDao.queryPmResourceBySql(sql);
	}


	/***
	 * 从部门中移除资源
	 * 
	 * @param list
	 * @return
	 */
	@Override
	public boolean removeResourceForDepartment(List<PmResourceDto> list) {
		boolean flag = true;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		// Deletes by resource_id alone, so each listed resource loses its link to every
		// department, not just one.
		String sql = "delete from pm_depart_ref_resouce where resource_id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			for (PmResourceDto pdDto : list) {
				stmt.setString(1, pdDto.getId());
				stmt.addBatch();
			}
			int[] leng = stmt.executeBatch();
			// Same all-or-rollback pattern as chooseResourceForDepartment, but clears the selected
			// flag instead of setting it.
			if (leng.length == list.size() && updateResourceSelect(conn, list)) {
				conn.commit();
			} else {
				flag = false;
				this.connRollBack(conn);
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			flag=false;
			this.connRollBack(conn);
			e.printStackTrace();
		}finally {
			this.closeSession(null, stmt, conn, session);
		}
		return flag;
	}

	/**
	 * 删除部门选择分类中资源时更改资源是否被选择字段
	 * 
	 * @param conn
	 * @param list
	 * @return
	 */
	public boolean updateResourceSelect(Connection conn, List<PmResourceDto> list) {
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "update pm_resource set selected=0 where id=?";
		try {
			stmt = conn.prepareStatement(sql);
			for (PmResourceDto pdDto : list) {
				stmt.setString(1, pdDto.getId());
				stmt.addBatch();
			}
			int[] leng = stmt.executeBatch();
			if (leng.length == list.size()) {
				conn.commit();
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			flag = false;
			// Unlike updateResourceSelected, this method also calls connRollBack on the shared
			// connection when the batch throws.
			this.connRollBack(conn);
			e.printStackTrace();
		} finally {
			this.closeSession(null, stmt, null, null);
		}
		return flag;
	}
	
	
	@Override
	public boolean checkDepartCode(String sql1) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		// sql1 must supply a where clause with at least one condition, since " and tenant_id=1" is
		// appended to it.
		String sql = "SELECT * from pm_resource_department " + sql1 + " and tenant_id=1";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			// Returning from inside the try still runs the finally block, so the session is passed
			// to closeSession. A SQLException makes the method report false, which looks the same
			// as no match.
			if (rset.next()) {
				return true;
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return false;
	}


}
