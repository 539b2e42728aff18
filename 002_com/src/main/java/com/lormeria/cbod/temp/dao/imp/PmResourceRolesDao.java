/*
 * Reads and writes roles in pm_resource_roles, role groups in pm_resource_roles_define and role
 * limits in pm_role_limit, using JDBC statements on the connection of a Hibernate session from the
 * inherited openSession. The write methods that open their own session commit on success, call
 * connRollBack on most failures and pass statement, connection and session to closeSession in
 * finally. queryAllRoleDefine(Connection) and deleteRoleParticular instead use a caller's
 * connection and never commit or close it. queryAllPmResourceRoles builds a two-level tree by
 * attaching each role to the group whose id equals its defineId. Failures are logged and reported
 * through return values (-1, -999, false or a partly filled list) instead of being thrown.
 */
package com.lormeria.cbod.temp.dao.imp;

import com.mysql.jdbc.exceptions.MySQLIntegrityConstraintViolationException;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.PmRoleLimitDto;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.temp.bean.PmResourceRoleDefineDto;
import com.lormeria.cbod.temp.bean.PmResourceRolesDto;
import com.lormeria.cbod.temp.dao.inter.IPmResourceRolesDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Resources a method did not open are passed to closeSession as null.
 */
public class PmResourceRolesDao extends DbConnection implements IPmResourceRolesDao{
	private static Log log = LogFactory.getLog(PmResourceRolesDao.class);
	
	@Override
	public int addResourceRoles(PmResourceRolesDto rrDto) {
		Session session=openSession();
		Connection conn=null;
		PreparedStatement	stmt	=	null;
			int num=-1;
		// The generated id is stored on rrDto before the insert runs, so the caller can read it
		// afterwards whether or not the insert succeeds.
		rrDto.setId(UUUid.getUUID());
		String sql = "insert into pm_resource_roles(id,code,name,description,parent_id,currency_id,is_plan,tenant_id,original_id,defineId)"+
		    " values(?,?,?,?,?,?,?,?,?,?)";
		try {
			conn=session.connection();
			stmt=conn.prepareStatement(sql);
			int i=1;
			stmt.setString(i++, rrDto.getId());
			stmt.setString(i++, rrDto.getCode());
			stmt.setString(i++, rrDto.getName());
			stmt.setString(i++, rrDto.getDescription());
			stmt.setString(i++, rrDto.getParent_id());
			stmt.setString(i++,rrDto.getCurrency_id());
			stmt.setString(i++, rrDto.getIs_plan());
			// tenant_id is bound as the literal "1", the same value every query here filters on,
			// rather than being read from rrDto.
			stmt.setString(i++, "1");
			stmt.setString(i++, rrDto.getOriginal_id());
			stmt.setString(i++, rrDto.getDefineId());
			// num is the inserted row count; it stays -1 if anything before this throws.
			num=stmt.executeUpdate();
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

	@Override
	public int deleteResourceRoles(String id) {
		Session session=openSession();
		Connection conn=null;
		PreparedStatement	stmt	=	null;
			int num=-1;
		String sql="delete from pm_resource_roles where id=?";
		try {
			conn=session.connection();
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, id);
			num=stmt.executeUpdate();
			conn.commit();
		}catch (MySQLIntegrityConstraintViolationException e) {
			log.error(e.getMessage());
			num=-999;
		}catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
		}finally {
			closeSession(null, stmt, conn, session);
		}
		return num;
	}

	@Override
	public List<PmResourceRolesDto> queryAllPmResourceRoles(String sql1) {
		List<PmResourceRolesDto> list=new ArrayList<>();
		List<PmResourceRolesDto> returnList=new ArrayList<>();
		List<PmResourceRolesDto> defineList=new ArrayList<>();
		// sql1 goes directly after the table name and " and tenant_id=?" is appended to it, so
		// sql1 must open a WHERE clause. For example, "where code='A'" gives "... from
		// pm_resource_roles where code='A' and tenant_id=?".
		String sql = "select id,code,name,description,parent_id,currency_id,is_plan,tenant_id,original_id,defineId from pm_resource_roles "+sql1+
			" and tenant_id=?";
	Session session=openSession();
	Connection conn=null;
	PreparedStatement stmt=null;
	ResultSet rset=null;
	PmResourceRolesDto rrDto=null;
	PmResourceRolesDto dto=new PmResourceRolesDto();
	try {
		conn=session.connection();
		stmt=conn.prepareStatement(sql);
		stmt.setString(1, "1");
		rset=stmt.executeQuery();
		while(rset.next()){
			rrDto=new PmResourceRolesDto();
			rrDto.setId(rset.getString("id"));
			rrDto.setCode(rset.getString("code"));
			rrDto.setName(rset.getString("name"));
			rrDto.setDescription(rset.getString("description"));
			rrDto.setParent_id(rset.getString("parent_id"));
			rrDto.setCurrency_id(rset.getString("currency_id"));
			rrDto.setIs_plan(rset.getString("is_plan"));
			rrDto.setTenant_id(rset.getString("tenant_id"));
			rrDto.setOriginal_id(rset.getString("original_id"));
			rrDto.setDefineId(rset.getString("defineId"));
			// Role rows are tagged "role", which separates them from group nodes tagged
			// "roleGrop".
			rrDto.setType("role");
			list.add(rrDto);
		}	
		//存放分组数据
		defineList = queryAllRoleDefine(conn);
		// Groups are read on the same still-open connection before finally closes it. Only entries
		// from defineList can become roots, and only if getDefineId() is null;
		// queryAllRoleDefine(Connection) never sets it. A role whose defineId is null or matches
		// no group id never reaches returnList.
		if (defineList != null && defineList.size() > 0) {
			for (PmResourceRolesDto pmDto : defineList) {
				if (pmDto.getDefineId() == null) {
					dto = pmDto;
					initDocStructure(dto, list);
					returnList.add(dto);
				}
			}	
		}
	} catch (SQLException e) {
		log.error(e.getMessage());
		e.printStackTrace();
	}finally {
		closeSession(rset, stmt, conn, session);
	}
	return returnList;
	}
	
	/**
	 * 初始化分组结构信息
	 * @param root 根分组
	 * @param pdsList 存放角色数据的list
	 */
	private void initDocStructure(PmResourceRolesDto root,List<PmResourceRolesDto> pdsList) {
		if (root.getChildren() == null) {
			root.setChildren(new ArrayList<>());
		}
		for (PmResourceRolesDto tempDto : pdsList) {
			// A role matches when its non-empty defineId equals the group id. Roles keep their
			// order from pdsList, and a role can hang under more than one root only if group ids
			// repeat.
			if (tempDto.getDefineId() != null && !"".equals(tempDto.getDefineId()) && tempDto.getDefineId().equals(root.getId())) {
				root.addChild(tempDto);
			}
		}
		// A group with no roles ends up with children set to null, not to an empty list.
		if (root.getChildren().size() == 0){
			root.setChildren(null);
		}
	}
	
	/**
	 * 查询分组信息
	 */
	@Override
	public List<PmResourceRolesDto> queryAllRoleDefine(Connection conn) {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT id,code,name,description from pm_resource_roles_define where tenant_id=?";
		List<PmResourceRolesDto> list = new ArrayList<>();
		PmResourceRolesDto dto = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, "1");
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmResourceRolesDto();
				dto.setId(rset.getString("id"));
				dto.setCode(rset.getString("code"));
				dto.setName(rset.getString("name"));
				dto.setDescription(rset.getString("description"));
				// Group nodes get the type "roleGrop" and no defineId, which is what
				// queryAllPmResourceRoles uses to pick them as roots.
				dto.setType("roleGrop");
				list.add(dto);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			// Only the result set and statement are closed here; the connection belongs to the
			// caller, which closes it later.
			closeSession(rset, stmt, null, null);
		}
		return list;
	}

	@Override
	public int updateResourceRoles(PmResourceRolesDto rrDto) {
		Session session=openSession();
		Connection conn=null;
		PreparedStatement	stmt	=	null;
			int num=-1;
		// Only code, name and description change; parent, currency, plan flag, defineId and tenant
		// keep their stored values.
		String sql = "update pm_resource_roles set code=?,name=?,description=? where id=?";
		try {
			conn=session.connection();
			stmt=conn.prepareStatement(sql);
			int i=1;
			stmt.setString(i++, rrDto.getCode());
			stmt.setString(i++, rrDto.getName());
			stmt.setString(i++, rrDto.getDescription());
			stmt.setString(i++, rrDto.getId());
			// num is 0 when no row has the given id.
			num=stmt.executeUpdate();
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

	@Override
	public boolean addRoleParticular(List<PmRoleLimitDto> dto,List<PmRoleLimitDto> list) {
		Session session=openSession();
		Connection conn=null;
		PreparedStatement	stmt	=	null;
			boolean flag=true;
		String sql="INSERT into pm_role_limit(id,effective_ate,role_id,tenant_id,is_plan,original_id,price_unit) VALUES(?,?,?,?,?,?,?)";
		try {
			conn=session.connection();
			stmt=conn.prepareStatement(sql);
			for (PmRoleLimitDto pmDto : dto) {
				int i=1;
				// Every inserted row gets a fresh id, whatever id pmDto carries.
				stmt.setString(i++,UUUid.getUUID());
				stmt.setString(i++, pmDto.getEffective_ate());
				stmt.setString(i++, pmDto.getRole_id());
				stmt.setString(i++, pmDto.getTenant_id());
				stmt.setString(i++, pmDto.getIs_plan());
				stmt.setString(i++, pmDto.getOriginal_id());
				stmt.setString(i++, pmDto.getPrice_unit());
				stmt.addBatch();
			}
			int[] length=stmt.executeBatch();
			// executeBatch returns one count per added statement, so any other length counts as
			// failure. The early return still runs the finally block.
			if((length.length!=dto.size())){connRollBack(conn);return false;}
			if(list.size()>0){
				// The deletes run on the same uncommitted connection, so if deleteRoleParticular
				// reports failure the inserts above are rolled back too.
				if(deleteRoleParticular(conn, list)){
					conn.commit();
				}else{
					connRollBack(conn);
					return false;//不提交
				}
			}else{
				conn.commit();
			}
		} catch (SQLException e) {
			flag=false;
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
		}finally {
			closeSession(null, stmt, conn, session);
		}
		return flag;
	}

	@Override
	public boolean deleteRoleParticular(Connection conn, List<PmRoleLimitDto> list) {
		boolean flag=true;
		PreparedStatement	stmt	=	null;
		String sql="delete from pm_role_limit where id=?";
		try {
			stmt=conn.prepareStatement(sql);
			for (PmRoleLimitDto dto : list) {
				stmt.setString(1, dto.getId());
				stmt.addBatch();
			}
			stmt.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			flag = false;
			e.printStackTrace();
		}finally {
			closeSession(null, stmt, null, null);
		}
		return flag;
	}

	@Override
	public List<PmRoleLimitDto> queryAllLimit(String sql1) {
		List<PmRoleLimitDto> list=new ArrayList<>();
		// sql1 sits between the join and ORDER BY, so it must be empty or a complete WHERE clause.
		String sql = "select rl.id,effective_ate,unit_time_maximum,role_id,rl.tenant_id,rl.is_plan,rl.original_id,price_unit from pm_role_limit rl INNER JOIN pm_resource_roles rr on rl.role_id=rr.id "+sql1+
			" ORDER BY effective_ate desc";
	Session session=openSession();
	Connection conn=null;
	PreparedStatement stmt=null;
	ResultSet rset=null;
	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	PmRoleLimitDto rrDto=null;
	try {
		conn=session.connection();
		stmt=conn.prepareStatement(sql);
		rset=stmt.executeQuery();
		while(rset.next()){
			rrDto=new PmRoleLimitDto();
			rrDto.setId(rset.getString("id"));
			// The stored value is parsed and reformatted with yyyy-MM-dd, keeping only its
			// year-month-day prefix and dropping any time part. A null or unparseable value
			// throws, and the catch then returns only the rows read before it.
			rrDto.setEffective_ate(sdf.format(sdf.parse(rset.getString("effective_ate"))));
			rrDto.setUnit_time_maximum(rset.getString("unit_time_maximum"));
			rrDto.setRole_id(rset.getString("role_id"));
			rrDto.setTenant_id(rset.getString("tenant_id"));
			rrDto.setIs_plan(rset.getString("is_plan"));
			rrDto.setOriginal_id(rset.getString("original_id"));
			rrDto.setPrice_unit(rset.getString("price_unit"));
			list.add(rrDto);
		}	
	} catch (Exception e) {
		log.error(e.getMessage());
		e.printStackTrace();
	}finally {
		closeSession(rset, stmt, conn, session);
	}
	return list;
	}

	@Override
	public int addRoleDefine(PmResourceRoleDefineDto dto) {
		Session session=openSession();
		Connection conn=null;
		PreparedStatement	stmt	=	null;
		String sql="INSERT into pm_resource_roles_define(id,code,name,description,tenant_id) VALUES(?,?,?,?,?)";
		int num=-1;
		try {
			conn=session.connection();
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, UUUid.getUUID());
			stmt.setString(2, dto.getCode());
			stmt.setString(3, dto.getName());
			stmt.setString(4, dto.getDescription());
			stmt.setString(5, "1");
			num=stmt.executeUpdate();
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
		}finally {
			closeSession(null, stmt, conn, session);
		}
		return num;
	}

	@Override
	public int deleteRoleDefine(String id) {
		Session session=openSession();
		Connection conn=null;
		PreparedStatement	stmt	=	null;
		String sql="DELETE from pm_resource_roles_define where id=?";
		int num=-1;
		try {
			conn=session.connection();
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, id);
			num=stmt.executeUpdate();
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
		}finally {
			closeSession(null, stmt, conn, session);
		}
		return num;
	}

	@Override
	public List<PmResourceRoleDefineDto> queryAllRoleDefine() {
		Session session=openSession();
		Connection conn=null;
		PreparedStatement	stmt	=	null;
		ResultSet rset=null;
		String sql="SELECT id,code,name,description from pm_resource_roles_define where tenant_id=?";
		List<PmResourceRoleDefineDto> list=new ArrayList<>();
		PmResourceRoleDefineDto dto=null;
		try {
			conn=session.connection();
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, "1");
			rset=stmt.executeQuery();
			while(rset.next()){
				dto=new PmResourceRoleDefineDto();
				dto.setId(rset.getString("id"));
				dto.setCode(rset.getString("code"));
				dto.setName(rset.getString("name"));
				dto.setDescription(rset.getString("description"));
				list.add(dto);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	@Override
	public int updateRoleDefine(PmResourceRolesDto dto) {
		Session session=openSession();
		Connection conn=null;
		PreparedStatement	stmt	=	null;
		String sql="UPDATE pm_resource_roles_define set code=?,name=?,description=? where id=?";
		int num=-1;
		try {
			conn=session.connection();
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, dto.getCode());
			stmt.setString(2, dto.getName());
			stmt.setString(3, dto.getDescription());
			stmt.setString(4, dto.getId());
			num=stmt.executeUpdate();
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
		}finally {
			closeSession(null, stmt, conn, session);
		}
		return num;
	}

	@Override
	public boolean checkPmResourceRoleNameAndCode(String sql1) {
		String sql = "SELECT * from pm_resource_roles "+sql1+" and tenant_id=?";
		Session session=openSession();
		Connection conn=null;
		PreparedStatement stmt=null;
		ResultSet rset=null;
		try {
			conn=session.connection();
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, "1");
			rset=stmt.executeQuery();
			if(rset.next()){
				return true;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			closeSession(rset, stmt, conn, session);
		}
		return false;
	}

	@Override
	public boolean checkPmResourceRoleDefineNameAndCode(String sql1) {
		String sql = "SELECT * from pm_resource_roles_define "+sql1+" and tenant_id=?";
		Session session=openSession();
		Connection conn=null;
		PreparedStatement stmt=null;
		ResultSet rset=null;
		try {
			conn=session.connection();
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, "1");
			rset=stmt.executeQuery();
			if(rset.next()){
				return true;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			closeSession(rset, stmt, conn, session);
		}
		return false;
	}
}
