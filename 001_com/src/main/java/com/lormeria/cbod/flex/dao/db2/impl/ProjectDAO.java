package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.PriorityTable;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ProjectDAO extends UserInfoDAO implements IProjectDAO 
{
	Logger log = Logger.getLogger(ProjectDAO.class);
	
	@Override
	public ProjectTable queryProjectById(Integer iProjectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		ProjectTable projectTable = null;
		try{
			session = openSession();
			conn = session.connection();
			String sql = "select id,name,enabled,workflow,status,description,pro_code from testcenter.project_table where id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, iProjectId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				projectTable = new ProjectTable();
				projectTable.setId(rset.getInt(1));
				projectTable.setName(rset.getString(2));
				projectTable.setEnabled(rset.getShort(3));
				projectTable.setWorkflow(rset.getInt(4));
				projectTable.setStatus(rset.getShort("status"));
				projectTable.setDescription(rset.getString("description"));
				projectTable.setPro_code(rset.getString("pro_code"));
			}
	    }catch(Exception he){
			he.printStackTrace();
			return null;
	    }finally{
			closeSession(rset, pstmt, conn, session);
	    }
		return projectTable;
	}
	
	@Override
	public Integer queryProjectRole(Integer projectId, Integer userId){
		int projectRole = 0;
		Session ss = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String databaseName = DefaultSchema.getDatabase(projectId);
		try{
			ss = openSession();
			conn = ss.connection();
	       	StringBuffer sqlstr = new StringBuffer();
	       	sqlstr.append("SELECT access_level FROM ").append(databaseName).append(".project_user_list_table where project_id = ? and user_id = ?");
	        
	       	log.debug(sqlstr.toString());
	       	pstmt = conn.prepareStatement(sqlstr.toString());
	       	pstmt.setInt(1, projectId);
	       	pstmt.setInt(2, userId);
	       	
	        rset = pstmt.executeQuery();
	        if(rset.next()){
	        	projectRole = rset.getInt(1);
	        }
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			closeSession(rset, pstmt, conn, ss);
		}
		
		return projectRole;
	}

	@Override
	public List<ProjectTable> getAllProject(LinkedMap conditionMap,int pageIndex,
			int pageCount,int projectId,Integer manager) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset=null;

		List<ProjectTable> list = new ArrayList<ProjectTable>();
		try{
			int firstResult = (pageIndex-1)*pageCount+1;
	        int maxResult = firstResult + pageCount;
	        session = this.openSession();
	        conn = session.connection();
	        StringBuffer sql  = new StringBuffer()
			.append("select * from (select id,name,status,enabled,description,createDate,workflow,pro_code,pro_info,pro_type,pro_scope,pro_parent_system,pro_test_type,")
			.append("pro_pm,pro_pm_phone,pro_testmanager,pro_tm_phone,pro_planBeginTime,pro_planEndTime,")
			.append("pro_testResouce,pro_beginTime,pro_endTime,pro_person_number,pro_req_code,rownumber()over() as rownumber_ from ")
			.append("testcenter").append(".project_table) as temp_ where rownumber_ between ? and ?");
        	pstmt = conn.prepareStatement(sql.toString());
	        pstmt.setInt(1, firstResult);
	        pstmt.setInt(2, maxResult);
	        rset = pstmt.executeQuery();
	        while(rset.next()){
	        	ProjectTable project = new ProjectTable();
	        	project.setId(rset.getInt("id"));
	        	project.setName(rset.getString("name").trim());
	        	project.setStatus(rset.getShort("status"));
	        	project.setEnabled(rset.getShort("enabled"));
	        	project.setDescription(rset.getString("description").trim());
	        	project.setCreateDate(rset.getDate("createDate"));
	        	project.setWorkflow(rset.getInt("workflow"));
	        	project.setPro_pm(rset.getString("pro_pm").trim());
	        	project.setPro_testManager(rset.getString("pro_testmanager").trim());
	        	project.setPro_code(rset.getString("pro_code").trim());
	        	project.setPro_info(rset.getString("pro_info").trim());
	        	project.setPro_type(rset.getInt("pro_type"));
	        	project.setPro_scope(rset.getInt("pro_scope"));
	        	project.setPro_parent_system(rset.getInt("pro_parent_system"));
	        	project.setPro_pm_phone(rset.getString("pro_pm_phone"));
	        	project.setPro_test_type(rset.getInt("pro_test_type"));
	        	project.setPro_planBeginTime(rset.getString("pro_planBeginTime"));
	        	project.setPro_planEndTime(rset.getString("pro_planEndTime"));
	        	project.setPro_testResouce(rset.getString("pro_testResouce"));
	        	project.setPro_tm_phone(rset.getString("pro_tm_phone"));
	        	project.setPro_beginTime(rset.getString("pro_beginTime"));
	        	project.setPro_endTime(rset.getString("pro_endTime"));
	        	project.setPro_person_number(rset.getInt("pro_person_number"));
	        	project.setPro_req_code(rset.getString("pro_req_code"));
	        	list.add(project);
	        }
	        return list;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
	}

	@Override
	public Integer getAllProjectCount(LinkedMap conditionMap,Integer manager) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Integer resultCount = 0;
		
		try{
			session = this.openSession();
			conn = session.connection();
			String sql = "select count(*) from testcenter.project_table";
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
	        if(rset.next()){
	        	resultCount=rset.getInt(1);
	        }
	        return resultCount;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	@Override
	public Integer updateProject(ProjectTable proj, int projectId) throws SQLException {
		Session session = null;
		Transaction tx=null;
		try{
			session = this.openSession();
			tx = session.beginTransaction();
			List list = session.createQuery("from ProjectTable where id<>? and name =?").setInteger(0,proj.getId().intValue()).setString(1,proj.getName()).list();
			if( list!=null && list.size()>0) return 0;
			ProjectTable tmpProj = (ProjectTable)session.load(ProjectTable.class, proj.getId());
			tmpProj.setName(proj.getName());
			tmpProj.setEnabled(proj.getEnabled());
			tmpProj.setDescription(proj.getDescription());
			tmpProj.setStatus(proj.getStatus());
			session.update(tmpProj);
			if(proj.getEnabled().shortValue()==2){//状态为2时，将当前项目为该项目的用户的当前项目ID设为-1
				Query query=session.createQuery("update UserTable u set u.currentProjectId=-1 where u.currentProjectId=:currentProjectId");
				query.setParameter("currentProjectId", projectId);
				query.executeUpdate();
			}
			tx.commit();
		}finally{
			closeSession(session);
		}
		return 1;
	}
	
	@Override
	public List<UserTable> queryUserNotInCurrentProject(int projectId,Integer manager) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<UserTable> list = null;
		try{
			session = this.openSession();
			conn = session.connection();
			StringBuffer sql  = new StringBuffer();
			sql.append("select u.* from ").append("testcenter").append(".user_table u")
			   .append(" where u.enabled = 1 and u.access_level != 7 and u.id not in (select distinct pult.user_id from ")
			   .append("testcenter")
			   .append(".project_user_list_table pult where pult.project_id =?)") ;
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if (list == null) list = new ArrayList<UserTable>();
				UserTable user = new UserTable(); 
				user.setId(rset.getInt("id"));
				user.setUsername(rset.getString("username"));
				user.setRealname(rset.getString("realname"));
				user.setAccessLevel(rset.getShort("access_level"));
				user.setEmail(rset.getString("email"));
				list.add(user);
			}
		}finally{
			closeSession(session);
		}
		return list;
	}
	
	@Override
	public List<UserTable> queryUserNotInCurrentProjectByCondition(
			int projectId, String condition, List<String> nameList, Integer manager)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<UserTable> list = null;
		try{
			session = this.openSession();
			conn = session.connection();
			StringBuffer sql  = new StringBuffer();
			sql.append("select u.* from ").append("testcenter").append(".user_table u")
			   .append(" where u.enabled = 1 and u.access_level != 7 and u.id not in (select distinct pult.user_id from ")
			   .append("testcenter")
			   .append(".project_user_list_table pult where pult.project_id =?)") ;
			if(condition.length() > 0){
				sql.append(" and (").append(condition).append(")");
			}
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			int i = 2;
			if(condition.length() > 0){
				for (String name : nameList) {
					pstmt.setString(i++, name.concat("%"));
				} 
			}
			rset = pstmt.executeQuery();
			while(rset.next()){
				if (list == null) list = new ArrayList<UserTable>();
				UserTable user = new UserTable(); 
				user.setId(rset.getInt("id"));
				user.setUsername(rset.getString("username"));
				user.setRealname(rset.getString("realname"));
				user.setAccessLevel(rset.getShort("access_level"));
				list.add(user);
			}
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}
	@Override
	public List<UserTable> queryUserInCurrentProject(int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<UserTable> tmp = new ArrayList<UserTable>();
		try{
			session = this.openSession();
			conn = session.connection();
			StringBuffer sqlstr = new StringBuffer();
			sqlstr.append("select u.id,u.username,u.realname,u.email,u.access_level,pult.is_book_mail,case when tmp.fun_group_name is null then '' else tmp.fun_group_name end fun_group_name,pult.access_level,tmp.is_default from ")
			.append(DefaultSchema.getDatabase(projectId)).append(".user_table u")
			.append(" inner join ").append(DefaultSchema.getDatabase(projectId))
			.append(".project_user_list_table pult on u.id = pult.user_id")
			.append(" left join (select username,fun_group_name,pt.is_default from ").append(DefaultSchema.getDatabase(projectId)).append(".role_fun_group rfg,").append(DefaultSchema.getDatabase(projectId))
			.append(".priority_table pt where rfg.project_id = pt.project_Id and rfg.fk_priority_id = pt.pk_Id and rfg.project_Id = "+projectId+")")
			.append(" tmp on id = tmp.username where pult.project_id = ")
			.append(projectId).append(" and u.enabled = 1 order by tmp.is_default desc,tmp.username");
			pstmt = conn.prepareStatement(sqlstr.toString());
			rset = pstmt.executeQuery();
			UserTable ut = null;
			Map<String,String> tmpMap = new HashMap<String,String>();
			while(rset.next()){
				if(!tmpMap.containsKey(rset.getString(2))){
		        	ut=new UserTable();
		        	ut.setId(rset.getInt(1));
		        	ut.setUsername(rset.getString(2));
		        	ut.setRealname(rset.getString(3));
		        	ut.setEmail(rset.getString(4));
		        	ut.setAccessLevel(Short.parseShort(rset.getString(5)));
		        	ut.setIsBookMail(rset.getInt(6));
		        	ut.setAccessLevelValue(rset.getString(7));
		        	ut.setProjectRole(rset.getInt(8));
		        	ut.setDefaultPM(rset.getInt(9));
		        	tmp.add(ut);
		        	tmpMap.put(rset.getString(2), "");
				}else{
					ut.setAccessLevelValue(rset.getString(7));
				}
	        }
		}finally{
			closeSession(session);
		}
		return tmp;
	}
	
	@Override
	public List<Map<String, List<PriorityTable>>> getRoleFungroup(int nProjectId,String lang) throws SQLException {
		String sql = "";
	    Session session = null;
	    PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		String value = null;
		List<Map<String, List<PriorityTable>>> returnList = new ArrayList<Map<String, List<PriorityTable>>>();
	    try{
	    	session = HibernateSessionFactory.getSession();
	    	conn = session.connection();
	    	conn.setAutoCommit(false);
	    	sql = new StringBuilder("SELECT p.pk_id,p.fun_group_name,pm.tx_desc FROM ").append(DefaultSchema.getDatabase(nProjectId)).append(".priority_table p")
			  .append(" left join ").append(DefaultSchema.getDatabase(nProjectId)).append(".tx_pklistmemo pm on p.access_Level = pm.tx_index")
			  .append(" where plname = 'user_table_access_level' and p.project_id= ? and is_default=0 order by p.access_level").toString();
	    	log.info(sql);
	    	pstmt = conn.prepareStatement(sql);
	    	pstmt.setInt(1, nProjectId);
	    	rset = pstmt.executeQuery();
	    	String role = null; 
	    	Map<String, List<PriorityTable>> map = null;
	    	List<PriorityTable> funList = null;
	    	while(rset.next()){
	    		if(role != null && role.equals(rset.getString(3))){
	    			funList = map.get(role);
	    		}else{
	    			map = new HashMap<String, List<PriorityTable>>();
	    			funList = new ArrayList<PriorityTable>();
	    			map.put(rset.getString(3), funList);
	    			returnList.add(map);
	    		}
	    		PriorityTable o_ut = new PriorityTable();
				o_ut.setPkid(rset.getInt(1));
				o_ut.setFunGroupName(rset.getString(2));
				funList.add(o_ut);
				role = rset.getString(3);
	    	}
	    	if(returnList.size() == 0){
		    	sql = new StringBuilder("SELECT p.pk_id,p.fun_group_name FROM ").append(DefaultSchema.getDatabase(nProjectId)).append(".priority_table p").append(" where p.project_id= ? and is_default=1").toString();
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, nProjectId);
				rset = pstmt.executeQuery();
				if(!rset.next()){
					value = TCLang.getString("projectDao.defaultManager", lang);
					funList = new ArrayList<PriorityTable>();
					sql = new StringBuilder("insert into ").append(DefaultSchema.getDatabase(nProjectId)).append(".priority_table SELECT 0,?,priority_field,'").append(value).append("',remark,access_level,1 FROM ").append("testcenter").append(".priority_table p where pk_id=6;").toString();
					pstmt = conn.prepareStatement(sql);
					pstmt.setInt(1, nProjectId);
					pstmt.execute();
					
					sql = new StringBuilder("SELECT p.pk_id,p.fun_group_name FROM ").append(DefaultSchema.getDatabase(nProjectId)).append(".priority_table p").append(" where p.project_id= ? and is_default=1").toString();
					pstmt = conn.prepareStatement(sql);
			    	pstmt.setInt(1, nProjectId);
			    	rset = pstmt.executeQuery();
			    	if(rset.next()){
			    		map = new HashMap<String, List<PriorityTable>>();
		    			PriorityTable o_ut = new PriorityTable();
						o_ut.setPkid(rset.getInt(1));
						o_ut.setFunGroupName(rset.getString(2));
						funList.add(o_ut);
						value = TCLang.getString("projectDao.defaultManagerRole", lang);
						map.put(value, funList);
		    			returnList.add(map);
			    	}
				}
	    	}
			
			conn.commit();
			
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
	    return returnList;
	}

	@Override
	public boolean add_users_proj(Integer[] userIds,int[] fun_groups, int roleId,int projectId) throws SQLException 
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = this.openSession();
			StringBuffer sql = new StringBuffer();
			sql.append("insert into ").append(DefaultSchema.getDatabase(projectId)).append(".project_user_list_table values(?,?,?,?)");
			 
			conn = session.connection();
			conn.setAutoCommit(false);
			
			// 新加入到项目的用户，若用户在全新库中不存在记录，则将此用户加入全新库中
			addUserToNewDatabase(conn, projectId, userIds);
			
			pstmt = conn.prepareStatement(sql.toString());
			int i = 0;
			for(int selected_user_id : userIds)
			{
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, selected_user_id);
				pstmt.setInt(3, roleId);
				pstmt.setInt(4, 0);
				pstmt.addBatch();
				if(i % 20 == 0)
					pstmt.executeBatch();
				i++;
			}
			pstmt.executeBatch();
			pstmt.close();
			pstmt = conn.prepareStatement("insert into testcenter.project_user_list_table values(?,?,?,?)");
			for(int selected_user_id : userIds)
			{
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, selected_user_id);
				pstmt.setInt(3, roleId);
				pstmt.setInt(4, 0);
				pstmt.addBatch();
				if(i % 20 == 0)
					pstmt.executeBatch();
				i++;
			}
			pstmt.executeBatch();
			pstmt.close();
		 
			if(fun_groups != null && fun_groups.length > 0)
			{
				sql.delete(0, sql.length());
				sql.append("insert into ").append(DefaultSchema.getDatabase(projectId)).append(".role_fun_group (project_id,fk_priority_id,username) values (?,?,?)");
				
				pstmt = conn.prepareStatement(sql.toString());
				
				for(int selected_user_id : userIds)
				{
					for(int j = 0; j < fun_groups.length; j++)
					{
						pstmt.setInt(1, projectId);
						pstmt.setInt(2, fun_groups[j]);
						pstmt.setString(3, String.valueOf(selected_user_id));
						pstmt.addBatch();
					}
				}
				pstmt.executeBatch();
				pstmt.close();
				pstmt = conn.prepareStatement("insert into testcenter.role_fun_group (project_id,fk_priority_id,username) values (?,?,?)");
				for(int selected_user_id : userIds)
				{
					for(int j = 0; j < fun_groups.length; j++)
					{
						pstmt.setInt(1, projectId);
						pstmt.setInt(2, fun_groups[j]);
						pstmt.setString(3, String.valueOf(selected_user_id));
						pstmt.addBatch();
					}
				}
				pstmt.executeBatch();
				pstmt.close();
			}
			sql = null;
			
			conn.commit();
			return true;
		} catch(SQLException e){
			conn.rollback();
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		} finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * 新加入到项目的用户，若用户在全新库中不存在记录，则将此用户加入全新库中
	 * @param con
	 * @param projectId
	 * @param userIds
	 * @throws SQLException
	 */
	public void addUserToNewDatabase(Connection con, Integer projectId, Integer[] userIds) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			// 新用户id列表
			List<Integer> userIdList = new ArrayList<Integer>(userIds.length);
			List<Integer> existUserList = new ArrayList<Integer>();
			
			//增加用户到全新库中
			String databaseName = DefaultSchema.getDatabase(projectId);
			
			// 获取所有已存在用户，然后筛选出新的用户
			// 如果id在全新库中不存在，则将此id对应的用户增加到全新库中
			StringBuffer sql = new StringBuffer().append("select id from ").append(databaseName).append(".user_table");
			ps = con.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				existUserList.add(rs.getInt("id"));
			}
			rs.close();
			ps.close();
			
			for (int i = 0, userIdsLen = userIds.length; i < userIdsLen; i ++) {
				if(!existUserList.contains(userIds[i])) {
					userIdList.add(userIds[i]);
				}
			}
			// 如果没有新的id则直接返回
			if (userIdList.size() == 0) return;
			
			StringBuffer condition_sql = new StringBuffer();
			for (int i = 0, userIdsLen = userIdList.size(); i < userIdsLen; i ++) {
				if (i > 0) {
					condition_sql.append(" or");
				}
				condition_sql.append(" id = ").append(userIdList.get(i));
			}
			String clumn = "id,username,realname,password,email,phone,mobile,date_created,last_visit,enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count";
			StringBuffer updateUserSql = new StringBuffer("insert into ").append(databaseName).append(".user_table (")
			   .append(clumn).append(",current_project_id) select ").append(clumn).append(",");
						   updateUserSql.append(projectId).append(" from ").append("testcenter").append(".user_table where ").append(condition_sql);
			ps = con.prepareStatement(updateUserSql.toString());
			ps.execute();
		
			sql.delete(0, sql.length());
			sql.append("insert into ").append(databaseName).append(".user select id,username,access_level FROM testcenter.User_Table where id = ?");
			ps = con.prepareStatement(sql.toString());
			
			for (Integer selected_user_id : userIdList) {
				ps.setInt(1, selected_user_id);
				ps.addBatch();
			}
			
			ps.executeBatch();
		} finally {
			closeSession(rs, ps, null, null);
		}
	}
	
	@Override
	public void delete_users_proj(Integer[] userIds, int projectId) throws SQLException 
	{
		PreparedStatement pstmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		try 
		{
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			String sql = new StringBuilder("select r.username from ").append(DefaultSchema.getDatabase(projectId))
				.append(".role_fun_group as r inner join ")
				.append(DefaultSchema.getDatabase(projectId))
				.append(".priority_table as p on ")
				.append(" r.fk_PRIORITY_ID = p.pk_id where p.ACCESS_LEVEL = 5").toString();
			
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			int id = 0;
			while (rs.next()) {
				id = rs.getInt(1);
			}
			rs.close();
			pstmt.close();
			
			StringBuffer deleteId = new StringBuffer();
			for (int userId: userIds) {
				if(id != userId) {
					if (deleteId.length() == 0) {
						deleteId.append(userId);
					}else{
						deleteId.append(",").append(userId);
					}
				}
			}
			if( deleteId.length() == 0 ) return;
		
			sql = new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).append(".project_user_list_table where project_id = ? and user_id in (").append(deleteId.toString() ).append(")").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.execute();
			sql = new StringBuilder("delete from ").append("testcenter").append(".project_user_list_table where project_id = ? and user_id in (").append(deleteId.toString() ).append(")").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.execute();
			
			sql = new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).append(".role_fun_group where project_id=? and username in (").append(deleteId.toString()).append(")").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.execute();
			sql = new StringBuilder("delete from ").append("testcenter").append(".role_fun_group where project_id=? and username in (").append(deleteId.toString()).append(")").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.execute();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	@Override
	public boolean isBookMail(int projectId, int[] userIds,int value) throws SQLException {
		 
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			StringBuffer sql = new StringBuffer()
				.append("update ").append(DefaultSchema.getDatabase(projectId)).append(".project_user_list_table set is_book_mail=")
				.append(value).append(" where project_id=").append(projectId).append(" and user_id in (");
			for (int i = 0;i< userIds.length;i++)
			{			
				if (i == 0) {
					sql.append(userIds[i]);
				} else {
					sql.append(",").append(userIds[i]);
				}
			}
			sql.append(")");
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			stmt.execute(sql.toString());
			conn.commit();
			flag = true;
		} finally{
			closeSession(null, stmt, conn, session);
		}
		return flag;
	}
	
	@Override
	public int addCategory(String name, int projectId,int parentId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int id = 0;
		try {
			String sql = new StringBuilder("select project_id, category_id,user_id,category from ")
			   .append(DefaultSchema.getDatabase(projectId)).append(".project_category_table where category = ?").toString();
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			ps = conn.prepareStatement(sql);
			ps.setString(1, name);
			rs = ps.executeQuery();
			
			if(rs.next())return id;
			
			rs.close();
			ps.close();
			
			sql = new StringBuilder("insert into  ").append(DefaultSchema.getDatabase(projectId)).append(".project_category_table")
			   .append("(project_id,category,parent_id) values(?,?,?)").toString();
			ps = conn.prepareStatement(sql, 1);
			ps.setInt(1, projectId);
			ps.setString(2, name);
			ps.setInt(3, parentId);
			ps.executeUpdate();		
			rs = ps.getGeneratedKeys();
			if(rs.next()){
				id = rs.getInt(1);
			}
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return id;
	}
	
	/**
	 * 递归寻找出包含改id的id
	 */
	private void queryCatetoryIdByParentId(int catetoryId,Integer projectId,Connection conn,StringBuffer catetorySql) throws SQLException{
		List<Integer> list = new ArrayList<Integer>();
		String sql = new StringBuilder("select category_id from ")
		  .append("testcenter_").append(projectId)
		  .append(".project_category_table where project_id=? and parent_id=? ").toString();
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		ps.setInt(2, catetoryId);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			int _catetoryId = rs.getInt("category_id");
			list.add(_catetoryId);
			catetorySql.append(new StringBuilder(",").append(_catetoryId).toString());
		}
		for (Integer _catetoryId : list) {
			queryCatetoryIdByParentId(_catetoryId, projectId, conn, catetorySql);
		}
	}
	
	@Override
	public boolean deleteCategory(int id,int projectId) throws SQLException 
	{		
		Session session = null;
		Connection conn = null;
		Statement stmt= null;
		try {
			session = this.openSession();
			conn = session.connection();
			StringBuffer ids = new StringBuffer(id);
			ids.append(new StringBuilder(String.valueOf(id)).toString());
			queryCatetoryIdByParentId(id, projectId, conn, ids);
			StringBuffer sql = new StringBuffer()
			.append(new StringBuilder("select * from ").append(DefaultSchema.getDatabase(projectId)).append(".bug_table where category_id in (").toString())
			.append(ids).append(")");
			List list = session.createSQLQuery(sql.toString()).list();
			if(list != null && list.size() > 0) {
				return false;
			}
			sql.delete(0, sql.length());
			sql.append(new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).append(".project_category_table where category_id in (").toString())
			    .append(ids.toString()).append(")");
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			stmt.execute(sql.toString());
			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return true;	
	}
	
	@Override
	public boolean deleteProject(int pid) throws SQLException {
		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			String sql = new StringBuilder("delete from ").append("testcenter").append(".project_table where id=").append(pid).toString();
			Connection conn = session.connection();
			Statement stmt = conn.createStatement();
			stmt.execute(sql);
			stmt.close();
			conn.close();
			tx.commit();
		} finally{
			closeSession(session);
		}
		
		return true;
	}
	
	@Override
	public void addWorkflowToProject(int workflowId, List<Integer> projectIds) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql;
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			sql = "update testcenter.project_table set workflow = 1 where workflow =?" ;
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			pstmt.execute();
			sql = "update testcenter.project_table set workflow = ? where id=?";
			pstmt = conn.prepareStatement(sql);
			for (Integer projectId : projectIds) {
				pstmt.setInt(1, workflowId);
				pstmt.setInt(2, projectId);
				pstmt.addBatch();
			}
		    pstmt.executeBatch();
			conn.commit();
		} catch(SQLException ex){
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(session);
		}
		
	}
	
	@Override
	public Vector<Integer> getExistWorkflow(int type) throws SQLException 
	{
		Session session = null;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rset = null;
		Vector<Integer> vc = new Vector<Integer>();
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = null;
			if (type == 1) sql = "SELECT distinct templeteid FROM testcenter.workflow w";
			else sql = "select distinct project_id from testcenter.bug_table";
			
			rset = stmt.executeQuery(sql);
			while(rset.next()){
				vc.add(rset.getInt(1));
			}
		} finally{
			closeSession(rset, stmt, conn, session);
		}
		
		return vc;
	}
	
	@Override
	public Integer addProjectNew(ProjectTable proj, String realPath) 
	    		throws Exception {
		Session session = null;
		Integer projectId = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		try {
			session = this.openSession();
			conn = session.connection();
			//判断项目名或项目编号是否已经存在
			String sql = "select count(*) from testcenter.project_table where name = ? or pro_code = ?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, proj.getName());
			ps.setString(2, proj.getPro_code());
			rset = ps.executeQuery();
			if(rset.next()){
				if(rset.getInt(1)>0){
					return 0;
				}
			}
			
			conn.setAutoCommit(false);
			
			sql = "insert into testcenter.project_table(name," +
					"status,enabled,view_state,access_min," +
					"description,createDate,workflow,pro_code," +
					"pro_info,pro_type,pro_scope,pro_parent_system," +
					"pro_pm,pro_pm_phone,pro_test_type,pro_planBeginTime," +
					"pro_planEndTime,pro_testResouce,pro_testManager,pro_tm_phone," +
					"pro_beginTime,pro_endTime,pro_person_number,pro_req_code)" +
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ps = conn.prepareStatement(sql, 1);
			int index = 1;
			ps.setString(index++, proj.getName());
			ps.setShort(index++, proj.getStatus());
			ps.setShort(index++, proj.getEnabled());
			ps.setShort(index++, proj.getViewState());
			ps.setShort(index++, proj.getAccessMin());
			ps.setString(index++, proj.getDescription());
			ps.setObject(index++, (Timestamp)proj.getCreateDate());
			ps.setInt(index++, proj.getWorkflow());
			ps.setString(index++, proj.getPro_code());
			ps.setString(index++, proj.getPro_info());
			ps.setInt(index++, proj.getPro_type());
			ps.setInt(index++, proj.getPro_scope());
			ps.setInt(index++, proj.getPro_parent_system());
			ps.setString(index++, proj.getPro_pm());
			ps.setString(index++, proj.getPro_pm_phone());
			ps.setInt(index++, proj.getPro_test_type());
			ps.setString(index++, proj.getPro_planBeginTime());
			ps.setString(index++, proj.getPro_planEndTime());
			ps.setString(index++, proj.getPro_testResouce());
			ps.setString(index++, proj.getPro_testManager());
			ps.setString(index++, proj.getPro_tm_phone());
			ps.setString(index++, proj.getPro_beginTime());
			ps.setString(index++, proj.getPro_endTime());
			ps.setInt(index++, proj.getPro_person_number());
			ps.setString(index++, proj.getPro_req_code());
			ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			if(rs.next()){
				proj.setId(rs.getInt(1));
			}
			JSONObject paramObj = new JSONObject();
			paramObj.put("projectId", proj.getId());
			projectId = proj.getId();
			//执行新建数据库以及初始化的相关函数
			String[] pmArr = new String[]{ proj.getPro_pm(),proj.getPro_testManager()};
			executeDatabase(conn, projectId, pmArr, realPath);
			conn.commit();
			return proj.getId();
		}catch(Exception e){
			if(conn != null){
				conn.rollback();
			}
			//执行序列--删除项目数据库
			dropProjectDataBase(conn, projectId,realPath);
			conn.commit();
			e.printStackTrace();
			throw new SQLException();
		}finally{
			closeSession(rset, ps, conn, session);
		}
	}
	
	@Override
	public Integer ModuleAddProjectNew(ProjectTable proj, String realPath) 
			throws Exception {
		return 0;
	}
	
	/**
	 * 新建数据库及初始化
	 * @throws SQLException 
	 */
	public void executeDatabase(Connection conn,Integer projectId,String[] pmArr,String realPath) throws SQLException{
		try{
			//读取db2 sql文件路径
			realPath = realPath.concat("WEB-INF/db2/").concat("TC_Blank_DB2.sql");
			log.info("path:" + realPath);
			//执行序列--创建项目数据库
			createProjectDataBase(conn, projectId,realPath);
			// 将项目信息插入到新的数据库表中
			addProjectInfo(conn,projectId);
			//用户加入数据库
			addUserToProject(conn,projectId,pmArr);
			//建立用户与项目的关系
			addUserRelevanceProject(conn,projectId,pmArr);
			
			String[] priorityId = null;
			priorityId = addDefaultPriority(conn,projectId,pmArr);
			
			addUserRelevancePrority(conn,projectId,priorityId,pmArr);
			
			addProjectBaseInfo(conn,projectId);
			
			addProjectWorkflowInfo(conn, projectId);
		}catch(Exception e){
			       throw new SQLException();
		}
	}
	
	/**
	 * 删除项目，并删除项目的数据库
	 * @throws Exception 
	 */
	public void deletProject(Connection conn,String realPath,Integer projectId) throws Exception{
		//读取db2-sql路径
		realPath = realPath.concat("WEB-INF/db2/").concat("dropTable.sql");
		//执行序列--删除项目数据库
		dropProjectDataBase(conn,projectId,realPath);
		deleteProjectById(conn,projectId);
	}
	
	/**
	 * 删除项目
	 * @throws SQLException 
	 */
	public void deleteProjectById(Connection con,Integer projectId) throws SQLException{
		Statement sta = con.createStatement();
		sta.executeUpdate(new StringBuilder("delete from ").append("testcenter").append(".project_table where id = ").append(projectId).toString());
		sta.close();
	}
	
	/**
	 * 创建项目数据库
	 * @throws Exception 
	 */
	public void createProjectDataBase(Connection conn, Integer projectId,String realPath) throws Exception{
		Statement stmt = null;
		try{
			stmt = conn.createStatement();
			String sql = DB2Script.createDB(realPath, projectId.toString());
			String[] statements = sql.split(";");
			for(int i=0;i<statements.length;i++) {
				log.info("...i:" + i + "..." + statements[i]);
				if(!"".equals(statements[i].trim()))
					stmt.execute(statements[i].trim());
			}
			System.out.println("数据导入完成!" );
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("数据库创建失败!" );
			throw e;
		}finally{
			closeSession(null, stmt, null, null);
		}
	}
	
	/**
	 * 删除项目数据库
	 * @throws Exception 
	 */
	public void dropProjectDataBase(Connection conn, Integer projectId,String realPath) throws Exception{
		Statement stmt = null;
		try{
			stmt = conn.createStatement();	
			//读取删除数据库的路径
					realPath = realPath.concat("WEB-INF/db2/").concat("dropTable.sql");
					String sql = DB2Script.deleteSchema(realPath, projectId.toString());
					String[] statements = sql.split(";");
					for(int i=0;i<statements.length;i++) {
						log.info("...i:" + i + "..." + statements[i]);
						if(!"".equals(statements[i].trim()))
							stmt.execute(statements[i].trim());
					}
					System.out.println("数据删除完成!" );
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("数据库删除失败!" );
			throw e;
		}finally{
			closeSession(null, stmt, null, null);
		}
	}
	
	/**
	 * 读取cfg中数据库信息
	 * @param realPath
	 * @throws Exception 
	 */
	public String[] readHibernateXML(String realPath) throws Exception {
		String[] databaseInfo = new String[3];
		String path = realPath + "WEB-INF/hibernate.cfg.xml";
        SAXBuilder saxBuilde = new SAXBuilder();
        try {
            Document document = saxBuilde.build(new File(path));
            Element rootElement = document.getRootElement();
            Element sessionFactory = rootElement.getChild("session-factory");
            List<Element> elementList = sessionFactory.getChildren();
            for (Element element : elementList) {
                // <property name="connection.url">jdbc:db2://localhost:50000/testcenter</property>
            	if(element.getAttribute("name") != null && "connection.url".equals(element.getAttribute("name").getValue())){
                	String tempDB = element.getTextTrim().split("/")[2];
                	databaseInfo[0] = tempDB.trim();
                } 
                if(element.getAttribute("name") != null && "connection.username".equals(element.getAttribute("name").getValue())){
                	databaseInfo[1] = element.getTextTrim();
                }
                if(element.getAttribute("name") != null && "connection.password".equals(element.getAttribute("name").getValue())){
                	databaseInfo[2] = element.getTextTrim();
                }
            }
        } catch(Exception e) {
        	throw e;
        }
        return databaseInfo;
    }
	
	public static void main(String[] args) {
		ProjectDAO pdao = new ProjectDAO();
		try {
			String[] str = pdao.readHibernateXML("D:/workspace/work14/.metadata/.plugins/org.eclipse.wst.server.core/tmp0/wtpwebapps/TestLab/");
			if (str != null) {
				System.out.println(str[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将项目插入到新项目数据库表中
	 */
	public void addProjectInfo(Connection conn,Integer projectId) throws SQLException{
		Statement sta = conn.createStatement();
		String newDatabaseTableName = DefaultSchema.getDatabase(projectId) + ".project_table";
		String oldDatabaseTableName = "testcenter.project_table";
		StringBuffer clumn = new StringBuffer("id,name,status,enabled,view_state,access_min,description,createDate,workflow,");
			   clumn.append("pro_code,pro_info,pro_type,pro_scope,pro_parent_system,pro_pm,");
			   clumn.append("pro_pm_phone,pro_test_type,pro_planBeginTime,pro_planEndTime,");
			   clumn.append("pro_testResouce,pro_testManager,pro_tm_phone,pro_beginTime,pro_endTime,");
			   clumn.append("pro_person_number,pro_req_code");
		StringBuffer sql = new StringBuffer(new StringBuilder("insert into ").append(newDatabaseTableName).append("(").toString());
		sql.append(clumn);
		sql.append(new StringBuilder(") select ").append(clumn).append(" from ").append(oldDatabaseTableName).append(" where id = ").append(projectId).toString());
		sta.execute(sql.toString());
		sta.close();
	}
	
	/**
	 * 用户加入项目数据库
	 * @throws SQLException 
	 */
	public void addUserToProject(Connection conn,Integer projectId,String[] pmArr) throws SQLException{
		String databaseName = "testcenter_" + projectId;
		String clumn = "id,username,realname,password,email,phone,mobile,date_created,last_visit,enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count";
		String sql = new StringBuilder("insert into ").append(databaseName).append(".user_table(").append(clumn).append(",current_project_id) select ")
		   .append(clumn).append(",").append(projectId).append(" from testcenter.user_table where id = ?").toString();
		executeWithUserId(conn, sql, pmArr[0]);
		if(pmArr[1]!=null && !"".equals(pmArr[1]) && !pmArr[0].equals(pmArr[1])){
			executeWithUserId(conn, sql, pmArr[1]);
		}
	}
	
	private void executeWithUserId(Connection conn, String sql, String userId) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.setInt(1, Integer.parseInt(userId));
			ps.execute();
		} finally {
			ps.close();
		}
	}
	
	/**
	 * 项目关联用户
	 * @throws SQLException 
	 */
	public void addUserRelevanceProject(Connection conn, Integer projectId, String[] pmArr) throws SQLException{
		String sql = null;
		try {
			String databaseName = DefaultSchema.getDatabase(projectId);
			//PM
			sql = new StringBuilder("insert into ").append(databaseName).append(".project_user_list_table(project_id,user_id,access_level,is_book_mail) values (")
			   .append(projectId).append(",?,5,0)").toString();
			executeWithUserId(conn, sql, pmArr[0]);
			sql = new StringBuilder("insert into ").append("testcenter").append(".project_user_list_table(project_id,user_id,access_level,is_book_mail) values (")
			   .append(projectId).append(",?,5,0)").toString();
			executeWithUserId(conn, sql, pmArr[0]);
			//tr
			if(pmArr[1]!=null && !"".equals(pmArr[1]) && !pmArr[0].equals(pmArr[1])){
				sql = new StringBuilder("insert into ").append(databaseName).append(".project_user_list_table(project_id,user_id,access_level,is_book_mail) values (")
				   .append(projectId).append(",?,2,0)").toString();
				executeWithUserId(conn, sql, pmArr[1]);
				sql = new StringBuilder("insert into ").append("testcenter").append(".project_user_list_table(project_id,user_id,access_level,is_book_mail) values (")
				   .append(projectId).append(",?,2,0)").toString();
				executeWithUserId(conn, sql, pmArr[1]);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			log.error(new StringBuilder("sql:").append(sql).toString());
			throw ex;
		}
	}
	
	/**
	 * 给项目添加默认角色
	 * @throws SQLException 
	 */
	public String[] addDefaultPriority(Connection conn,Integer projectId,String[] pmArr) throws SQLException{
		String[] priorityIdArr = new String[2];
		Statement sta = conn.createStatement();
		String databaseName = DefaultSchema.getDatabase(projectId);
		String sql = null;
		try {
			sql = new StringBuilder("insert into ").append(databaseName).append(".priority_table (project_id,priority_field,fun_group_name,remark,access_level,is_default) SELECT ")
			   .append(projectId).append(",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM ").append("testcenter").append(".priority_table p where p.pk_id=6").toString();	
			sta.execute(sql,1);
			priorityIdArr[0] = "1";
			
			if(pmArr[1]!=null && !"".equals(pmArr[1]) && !pmArr[0].equals(pmArr[1])){
				sql = new StringBuilder("insert into ").append(databaseName).append(".priority_table(project_id,priority_field,fun_group_name,remark,access_level,is_default) SELECT ")
				   .append(projectId).append(",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM ").append("testcenter").append(".priority_table p where p.pk_id=3").toString();
				sta.execute(sql,1);
				priorityIdArr[1] = "2";
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			log.error(sql);
			throw ex;
		}finally{
			closeSession(null, sta, null, null);
		}
		return priorityIdArr;
	}
	
	/**
	 * 用户关联角色
	 * @throws SQLException 
	 */
	public void addUserRelevancePrority(Connection conn,Integer projectId,String[] priorityIdArr,String[] pmArr) throws SQLException{
		Statement sta = conn.createStatement();
		String databaseName = DefaultSchema.getDatabase(projectId);
		String sql = null;
		try {
			sql = new StringBuilder("insert into ").append(databaseName).append(".role_fun_group (project_id,fk_priority_id,username) values (")
			   .append(projectId).append(",").append(priorityIdArr[0]).append(",").append(Integer.parseInt(pmArr[0])).append(")").toString();
			sta.execute(sql);
			sql = new StringBuilder("insert into ").append("testcenter").append(".role_fun_group (project_id,fk_priority_id,username) values (")
			   .append(projectId).append(",").append(priorityIdArr[0]).append(",").append(Integer.parseInt(pmArr[0])).append(")").toString();
			sta.execute(sql);
			//PMTM
			if(pmArr[1]!=null && !"".equals(pmArr[1]) && !pmArr[0].equals(pmArr[1])){
				sql = new StringBuilder("insert into ").append(databaseName).append(".role_fun_group (project_id,fk_priority_id,username) values (")
				   .append(projectId).append(",").append(priorityIdArr[1]).append(",").append(Integer.parseInt(pmArr[1])).append(")").toString();
				sta.execute(sql);
				sql = new StringBuilder("insert into ").append("testcenter").append(".role_fun_group (project_id,fk_priority_id,username) values (")
				   .append(projectId).append(",").append(priorityIdArr[1]).append(",").append(Integer.parseInt(pmArr[1])).append(")").toString();
				sta.execute(sql);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			log.error(sql);
			throw ex;
		}finally{
			closeSession(null, sta, null, null);
		}
	}
	
	/**
	 * 添加项目基础信息
	 * @throws SQLException 
	 */
	public void addProjectBaseInfo(Connection conn,Integer projectId) throws SQLException{
		Statement sta = conn.createStatement();
		String databaseName = DefaultSchema.getDatabase(projectId);
		//txpklist
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".tx_pklist (txcode,fldname,plname,type) select txcode,fldname,plname,type from ").append("testcenter").append(".tx_pklist").toString());
		//txpklistmemo
		String clumnName = "plname,tx_index,tx_value,tx_desc,display,project_id,pk_id";
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".tx_pklistmemo (").append(clumnName).append(") select ").append(clumnName).append(" from ").append("testcenter").append(".tx_pklistmemo").toString());
		sta.close();
	}
	
	/**
	 * 复制相关工作流管理信息
	 * @throws SQLException 
	 */
	public void addProjectWorkflowInfo(Connection conn,Integer projectId) throws SQLException{
		Statement pstmt = null;
		try {
			pstmt = conn.createStatement();
			String db = null;
			String sql = null;
			db = DefaultSchema.getDatabase(projectId);
			// 复制角色信息到当前数据库
			sql = new StringBuilder("insert into ").append(db).append(".sw_role select tx_index,tx_desc FROM ")
				.append(db).append(".tx_pklistmemo pk where pk.plname = 'user_table_access_level'").toString();
			pstmt.execute(sql);
			
			// 复制用户信息至当前数据库的user表
			sql = new StringBuilder("insert into ").append(db).append(".user select id,username,access_level FROM ")
				.append(db).append(".User_Table").toString();
			pstmt.execute(sql);
			pstmt.close();
		} catch (SQLException e) {
			throw e;
		}
	}
	
	/**
	 * 读取数据库初始配置文件
	 * @throws Exception 
	 */
	public List<HashMap<String, String>> getDatabaseFile(String fileDir) throws Exception{
		String fileName = "WEB-INF/project/project_database_module.xml";
		String filePath = fileDir+fileName;
		File file = new File(filePath);
		if(!file.exists()){
			throw new Exception();
		}
		List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		SAXBuilder sax = new SAXBuilder();
        Document document = sax.build(filePath);
		Element rootElement = document.getRootElement();
		List elementChildrens = rootElement.getChildren();
		int elementChildrensLen = elementChildrens != null ? elementChildrens.size() : 0;
		for (int i = 0; i < elementChildrensLen; i++) {
			Element elementChildren = (Element)elementChildrens.get(i);
			HashMap<String, String> obj = new HashMap<String, String>();
			obj.put("name",elementChildren.getAttributeValue("name"));
			Element columnElement = elementChildren.getChild("column");
			obj.put("value", columnElement.getText());
			Element dataElement = elementChildren.getChild("data");
			if(dataElement!=null){
				obj.put("data", dataElement.getText());
			}else{
				obj.put("data", "");
			}
			list.add(obj);
		}
		return list;
	}

	@Override
	public Integer updateProjectNew(ProjectTable proj, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		String sql;
		Integer[] oldUserId = new Integer[2];
		Integer[] newUserId = new Integer[2];
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			sql = "select count(*) from testcenter.project_table where id != ? and name = ?" ;
			ps = conn.prepareStatement(sql);
			ps.setInt(1, proj.getId());
			ps.setString(2, proj.getName());
			rset = ps.executeQuery();
			if(rset.next()){
				if(rset.getInt(1)>0){
					return 0;
				}
			}
			ProjectTable tmpProj = getProjectInfoById(proj.getId(), conn);
			//将旧的用户id封装起来
			oldUserId[0] = Integer.parseInt(tmpProj.getPro_pm());
			if(tmpProj.getPro_testManager()!=null && !"".equals(tmpProj.getPro_testManager())){
				oldUserId[1] = Integer.parseInt(tmpProj.getPro_testManager());
			}
			
			tmpProj.setName(proj.getName());
			tmpProj.setEnabled(proj.getEnabled());
			tmpProj.setDescription(proj.getDescription());
			tmpProj.setStatus(proj.getStatus());
			tmpProj.setPro_code(proj.getPro_code());
			tmpProj.setPro_info(proj.getPro_info());
			tmpProj.setPro_type(proj.getPro_type());
			tmpProj.setPro_scope(proj.getPro_scope());
			tmpProj.setPro_parent_system(proj.getPro_parent_system());
			tmpProj.setPro_pm(proj.getPro_pm());
			tmpProj.setPro_pm_phone(proj.getPro_pm_phone());;
			tmpProj.setPro_test_type(proj.getPro_test_type());
			tmpProj.setPro_planBeginTime(proj.getPro_planBeginTime());
			tmpProj.setPro_planEndTime(proj.getPro_planEndTime());
			tmpProj.setPro_testResouce(proj.getPro_testResouce());
			tmpProj.setPro_testManager(proj.getPro_testManager());
			tmpProj.setPro_tm_phone(proj.getPro_tm_phone());
			tmpProj.setPro_beginTime(proj.getPro_beginTime());
			tmpProj.setPro_endTime(proj.getPro_endTime());
			tmpProj.setPro_person_number(proj.getPro_person_number());
			tmpProj.setPro_req_code(proj.getPro_req_code());
			//将新的用户id封装起来
			newUserId[0] = Integer.parseInt(proj.getPro_pm());
			if(proj.getPro_testManager()!=null && !"".equals(proj.getPro_testManager())){
				newUserId[1] = Integer.parseInt(proj.getPro_testManager());
			}
			//修改项目
			sql = "update testcenter.project_table " +
				  "set " +
				  "name = ?," +
				  "enabled = ?," +
				  "description = ?," +
				  "status = ?," +
				  "pro_code = ?," +
				  "pro_info = ?," +
				  "pro_type = ?," +
				  "pro_scope = ?," +
				  "pro_parent_system = ?," +
				  "pro_pm = ?," +
				  "pro_pm_phone = ?," +
				  "pro_test_type = ?," +
				  "pro_planBeginTime = ?," +
				  "pro_planEndTime = ?," +
				  "pro_testResouce = ?," +
				  "pro_testManager = ?," +
				  "pro_tm_phone = ?," +
				  "pro_beginTime = ?," +
				  "pro_endTime = ?," +
				  "pro_person_number = ?," +
				  "pro_req_code = ? " +
				  "where id = ?";
			ps = conn.prepareStatement(sql);
			int index = 1;
			ps.setString(index++, tmpProj.getName());
			ps.setInt(index++, tmpProj.getEnabled());
		    ps.setString(index++, tmpProj.getDescription());
		    ps.setInt(index++, tmpProj.getStatus());
		    ps.setString(index++, tmpProj.getPro_code());
		    ps.setString(index++, tmpProj.getPro_info());
		    ps.setInt(index++, tmpProj.getPro_type());
		    ps.setInt(index++, tmpProj.getPro_scope());
		    ps.setInt(index++, tmpProj.getPro_parent_system());
		    ps.setString(index++, tmpProj.getPro_pm());
		    ps.setString(index++, tmpProj.getPro_pm_phone());
		    ps.setInt(index++, tmpProj.getPro_test_type());
		    ps.setString(index++, tmpProj.getPro_planBeginTime());
		    ps.setString(index++, tmpProj.getPro_planEndTime());
		    ps.setString(index++, tmpProj.getPro_testResouce());
		    ps.setString(index++, tmpProj.getPro_testManager());
		    ps.setString(index++, tmpProj.getPro_tm_phone());
		    ps.setString(index++, tmpProj.getPro_beginTime());
		    ps.setString(index++, tmpProj.getPro_endTime());
		    ps.setInt(index++, tmpProj.getPro_person_number());
			ps.setString(index++, tmpProj.getPro_req_code());
			ps.setInt(index++, tmpProj.getId());
			ps.executeUpdate();
			
			//修改新库的项目信息
			sql = new StringBuilder("update ")
			.append(DefaultSchema.getDatabase(projectId)).append(".project_table ")
			.append("set name = ?,")
			.append("enabled = ?,").append("description = ?,")
			.append("status = ?,").append("pro_code = ?,")
			.append("pro_info = ?,").append("pro_type = ?,")
			.append("pro_scope = ?,").append("pro_parent_system = ?,")
			.append("pro_pm = ?,").append("pro_pm_phone = ?,")
			.append("pro_test_type = ?,")
			.append("pro_planBeginTime = ?,").append("pro_planEndTime = ?,")
			.append("pro_testResouce = ?,").append("pro_testManager = ?,")
			.append("pro_tm_phone = ?,").append("pro_beginTime = ?,")
			.append("pro_endTime = ?,").append("pro_person_number = ?,")
			.append("pro_req_code = ?").toString();
			ps = conn.prepareStatement(sql);
			index = 1;
			ps.setString(index++, tmpProj.getName());
			ps.setInt(index++, tmpProj.getEnabled());
		    ps.setString(index++, tmpProj.getDescription());
		    ps.setInt(index++, tmpProj.getStatus());
		    ps.setString(index++, tmpProj.getPro_code());
		    ps.setString(index++, tmpProj.getPro_info());
		    ps.setInt(index++, tmpProj.getPro_type());
		    ps.setInt(index++, tmpProj.getPro_scope());
		    ps.setInt(index++, tmpProj.getPro_parent_system());
		    ps.setString(index++, tmpProj.getPro_pm());
		    ps.setString(index++, tmpProj.getPro_pm_phone());
		    ps.setInt(index++, tmpProj.getPro_test_type());
		    ps.setString(index++, tmpProj.getPro_planBeginTime());
		    ps.setString(index++, tmpProj.getPro_planEndTime());
		    ps.setString(index++, tmpProj.getPro_testResouce());
		    ps.setString(index++, tmpProj.getPro_testManager());
		    ps.setString(index++, tmpProj.getPro_tm_phone());
		    ps.setString(index++, tmpProj.getPro_beginTime());
		    ps.setString(index++, tmpProj.getPro_endTime());
		    ps.setInt(index++, tmpProj.getPro_person_number());
			ps.setString(index++, tmpProj.getPro_req_code());
			ps.executeUpdate();
		    
			if(proj.getEnabled()==2){//状态为2时，将当前项目为该项目的用户的当前项目ID设为-1
				updateUserInfo(conn, projectId);
			}
			//重新建立用户与项目的联系
			addNewUserToProject(conn, projectId, newUserId);
			deleteUserAndProjectRelate(conn, projectId, oldUserId, newUserId );
			deleteUserAndPriorityRelate(conn, projectId, oldUserId, newUserId);
			UpdateUserAndProjectRelate(conn, projectId, newUserId);
			UpdateUserAndPriorityRelate(conn, projectId, newUserId);
			conn.commit();
		} catch(Exception e){
			conn.rollback();
			e.printStackTrace();
			throw new SQLException();
		}finally{
			if(conn!=null){
				conn.close();
			}
			closeSession(session);
		}
		return 1;
	}
	/**
	 * 将当前项目为该项目的用户的当前项目ID设为-1
	 * @param con
	 * @param projectId
	 * @throws SQLException
	 */
	public void updateUserInfo(Connection con,Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement("update testcenter.user_table set current_project_id = -1 where current_project_id = ?");
			ps.setInt(1, projectId);
			ps.executeUpdate();
			ps.close();
			ps = con.prepareStatement(new StringBuilder("update ").append(DefaultSchema.getDatabase(projectId)).append(".user_table ").append("set current_project_id = -1 where current_project_id = ?").toString());
			ps.setInt(1, projectId);
			ps.executeUpdate();
		} finally {
			closeSession((ResultSet)null, ps, (Connection)null, (Session)null);
		}
		
	}
	/**
	 * 添加新用户到项目数据库中
	 * @param con
	 * @param newUserNames
	 * @throws SQLException
	 */
	public void addNewUserToProject(Connection con,Integer projectId,Integer[] newUserNames) throws SQLException {
		List<Integer> userIdList = new ArrayList<Integer>();
		userIdList.add(newUserNames[0]);
		if(newUserNames[1]!=null){
			userIdList.add(newUserNames[1]);
		}
		String databaseName = "testcenter_".concat(projectId.toString());
		String sql = new StringBuilder("select id from ").append(databaseName).append(".user_table where id = ").append(newUserNames[0]).toString();
		if(newUserNames[1]!=null){
			sql = sql.concat(new StringBuilder(" or id = ").append(newUserNames[1]).toString());
		}
		PreparedStatement ps = con.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		List<Integer> tempUserIdList = new ArrayList<Integer>();
		while (rs.next()) {
			for (Integer userId : userIdList) {
				if (rs.getInt(1) == userId) {
					tempUserIdList.add(userId);
				}
			}
		}
		for (Integer tempUserId : tempUserIdList) {
			userIdList.remove(tempUserId);
		}
		if (userIdList.size() > 0) {
			String clumn = "id,username,realname,password,email,phone,mobile,date_created,last_visit,enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count";
			ps = con.prepareStatement(new StringBuilder("insert into ").append(databaseName).append(".user_table(").append(clumn).append(",current_project_id) ")
			   .append("select ").append(clumn).append(",").append(projectId).append(" from testcenter.user_table where id = ?").toString());
			for (Integer userId : userIdList) {
				ps.setInt(1, userId);
				ps.addBatch();
			}
			ps.executeBatch();
		}
	}
	/**
	 * 删除原有关联
	 * @param con
	 * @param projectId
	 * @param oldUserArr
	 * @param newUserArr
	 * @throws SQLException
	 */
	public void deleteUserAndProjectRelate(Connection con,Integer projectId,Integer[] oldUserArr,Integer[] newUserArr) throws SQLException {
		List<Integer> userNames = new ArrayList<Integer>(4);
		userNames.add(oldUserArr[0]);
		if(oldUserArr[1]!=null){
			userNames.add(oldUserArr[1]);
		}
		userNames.add(newUserArr[0]);
		if(newUserArr[1]!=null){
			userNames.add(newUserArr[1]);
		}
		PreparedStatement ps = null;
		String sql = new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).append(".project_user_list_table where user_id = ?").toString();
		ps = con.prepareStatement(sql);
		for (Integer userId: userNames) {
			ps.setInt(1, userId);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		sql = "delete from testcenter.project_user_list_table where user_id = ? and project_id = ?";
		ps = con.prepareStatement(sql);
		for (Integer userId: userNames) {
			ps.setInt(1, userId);
			ps.setInt(2, projectId);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}
	/**
	 * 删除用户与权限组的原有关联
	 * @param con
	 * @param projectId
	 * @param oldUserArr
	 * @param newUserArr
	 * @throws SQLException
	 */
	public void deleteUserAndPriorityRelate(Connection con,Integer projectId,Integer[] oldUserArr,Integer[] newUserArr) throws SQLException {
		List<Integer> userNames = new ArrayList<Integer>(4);
		userNames.add(oldUserArr[0]);
		if(oldUserArr[1]!=null){
			userNames.add(oldUserArr[1]);
		}
		userNames.add(newUserArr[0]);
		if(newUserArr[1]!=null){
			userNames.add(newUserArr[1]);
		}
		PreparedStatement ps = null;
		String sql = new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).append(".role_fun_group where userName = ?").toString();
		ps = con.prepareStatement(sql);
		for (Integer userId: userNames) {
			ps.setInt(1, userId);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		sql = "delete from testcenter.role_fun_group where userName = ? and project_id = ?";
		ps = con.prepareStatement(sql);
		for (Integer userId: userNames) {
			ps.setInt(1, userId);
			ps.setInt(2, projectId);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}
	/**
	 * 将用户添加到项目中
	 * @param con
	 * @param projectId
	 * @param newUserArr
	 * @throws SQLException
	 */
	public void UpdateUserAndProjectRelate(Connection con,Integer projectId,Integer[] newUserArr) throws SQLException {
		PreparedStatement ps = null;
		Integer[] access_level = new Integer[]{5,2};
		int len = 2;
		if(newUserArr[1] == null || newUserArr[0].equals(newUserArr[1])){
			len = 1;
		}
		ps = con.prepareStatement(new StringBuilder("insert into ").append(DefaultSchema.getDatabase(projectId)).append(".project_user_list_table values(?,?,?,?)").toString());
		for(int i=0;i<len;i++) {
			ps.setInt(1, projectId);
			ps.setInt(2, newUserArr[i]);
			ps.setInt(3, access_level[i]);
			ps.setInt(4, 0);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		ps = con.prepareStatement("insert into testcenter.project_user_list_table values(?,?,?,?)");
		for(int i=0;i<len;i++) {
			ps.setInt(1, projectId);
			ps.setInt(2, newUserArr[i]);
			ps.setInt(3, access_level[i]);
			ps.setInt(4, 0);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}
	/**
	 * 建立用户与权限组的关联
	 * @param con
	 * @param projectId
	 * @param newUserArr
	 * @throws SQLException
	 */
	public void UpdateUserAndPriorityRelate(Connection con,Integer projectId,Integer[] newUserArr) throws SQLException {
		PreparedStatement ps = null;
		int[] priorityArr = new int[]{1,2};
		int len = 2;
		if(newUserArr[1] == null || newUserArr[0].equals(newUserArr[1])){
			len = 1;
		}
		ps = con.prepareStatement(new StringBuilder("insert into ").append(DefaultSchema.getDatabase(projectId)).append(".role_fun_group values(default,?,?,?)").toString());
		for(int i=0;i<len;i++) {
			ps.setInt(1, projectId);
			ps.setInt(2, priorityArr[i]);
			ps.setInt(3, newUserArr[i]);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		ps = con.prepareStatement("insert into testcenter.role_fun_group values(default,?,?,?)");
		for(int i=0;i<len;i++) {
			ps.setInt(1, projectId);
			ps.setInt(2, priorityArr[i]);
			ps.setInt(3, newUserArr[i]);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}
	
	@Override
	public boolean existsPorjectPK_Id(String pkId,Integer manager) throws SQLException {
		String sql = "select count(*) FROM testcenter.project_table p WHERE p.pro_code=?";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, pkId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				if(rset.getInt(1) > 0){
					return true;
				}
			}
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
		return false;
	}

	@Override
	public ProjectTable getPorjectById(Integer projectId) {
		Session session = null;
		ProjectTable project = null;
		Connection conn =null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			session = this.openSession();
			conn = session.connection();
			project = getProjectInfoById(projectId, conn);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return project;
	}
	
	private ProjectTable getProjectInfoById(Integer projectId, Connection conn) {
		ProjectTable project = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String sql = new StringBuilder("select name,status,enabled,view_state,access_min," +
					"description,createDate,workflow,pro_code,pro_info,pro_type," +
					"pro_scope,pro_parent_system,pro_pm,pro_pm_phone,pro_test_type," +
					"pro_planBeginTime,pro_planEndTime,pro_testResouce," +
					"pro_testManager,pro_tm_phone,pro_beginTime,pro_endTime," +
					"pro_person_number,pro_req_code" +
					" from ").append(DefaultSchema.getDatabase(projectId)).append(".project_table where id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				project = new ProjectTable();
				project.setId(projectId);
				project.setName(rset.getString("name").trim());
				project.setStatus(rset.getShort("status"));
				project.setEnabled(rset.getShort("enabled"));
				project.setViewState(rset.getShort("view_state"));
				project.setAccessMin(rset.getShort("access_min"));
				project.setDescription(rset.getString("description").trim());
				project.setCreateDate(rset.getDate("createDate"));
				project.setWorkflow(rset.getInt("workflow"));
				project.setPro_code(rset.getString("pro_code").trim());
				project.setPro_info(rset.getString("pro_info").trim());
				project.setPro_type(rset.getInt("pro_type"));
				project.setPro_scope(rset.getInt("pro_scope"));
				project.setPro_parent_system(rset.getInt("pro_parent_system"));
				project.setPro_pm(rset.getString("pro_pm"));
				project.setPro_pm_phone(rset.getString("pro_pm_phone").trim());
				project.setPro_test_type(rset.getInt("pro_test_type"));
				project.setPro_planBeginTime(rset.getString("pro_planBeginTime").trim());
				project.setPro_planEndTime(rset.getString("pro_planEndTime").trim());
				project.setPro_testResouce(rset.getString("pro_testResouce").trim());
				project.setPro_testManager(rset.getString("pro_testManager").trim());
				project.setPro_tm_phone(rset.getString("pro_tm_phone").trim());
				project.setPro_beginTime(rset.getString("pro_beginTime").trim());
				project.setPro_endTime(rset.getString("pro_endTime").trim());
				project.setPro_person_number(rset.getInt("pro_person_number"));
				project.setPro_req_code(rset.getString("pro_req_code").trim());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeSession(rset, pstmt, (Connection)null, (Session)null);
		}
		return project;
	}

	@Override
	public void addOtherProjectWorkflow(Integer projectId, Integer workflowId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql;
		String database = setDatabase(projectId);
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			sql = new StringBuilder("update ").append(database).append(".project_table set workflow = ? where id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			sql = new StringBuilder("update ").append(database).append(".project_table set workflow = ? where id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			closeSession(null, pstmt, conn, session);
		}
		

	}

	public void copyBaseInfoToProject(Session session,Integer projectId) throws SQLException{
		Connection con = session.connection();
		Statement sta = con.createStatement();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
		//txpklist
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".tx_pklist (txcode,fldname,plname,type) select txcode,fldname,plname,type from testcenter.tx_pklist").toString());
		//txpklistmemo
		String clumnName = "plname,tx_index,tx_value,tx_desc,display,project_id,pk_id";
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".tx_pklistmemo (").append(clumnName).append(") select ").append(clumnName).append(" from testcenter.tx_pklistmemo").toString());
		sta.close();
		con.close();
	}
	
	@Override
	public boolean updateUserRight(Integer[] userIds, int[] fun_groups,
			int roleId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuffer condition = new StringBuffer();
			StringBuffer condition1 = new StringBuffer();
			int i = 0;
			for (Integer userId : userIds) {
				if(i>0){
					condition.append(" or");
					condition1.append(" or");
				}else{
					i++;
				}
				condition.append(" username = ").append(userId);
				condition1.append(" user_id = ").append(userId);
			}
			//删除原有权限组关联
			StringBuffer sql = new StringBuffer();
			sql.append("delete from ").append("testcenter").append(".role_fun_group where project_id = ? and (")
			.append(condition).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.execute();
			sql.delete(0, sql.length());
			sql.append("delete from ").append(DefaultSchema.getDatabase(projectId)).append(".role_fun_group where project_id = ? and (")
				.append(condition).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.execute();
			
			//更新用户在项目中的角色
			sql.delete(0, sql.length());
			sql.append("update ").append("testcenter").append(".project_user_list_table set access_level = ? where project_id = ? and (")
			.append(condition1).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, roleId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			sql.delete(0, sql.length());
			sql.append("update ").append(DefaultSchema.getDatabase(projectId)).append(".project_user_list_table set access_level = ? where project_id = ? and (")
				.append(condition1).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, roleId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			//重新建立权限组关联
			if(fun_groups != null && fun_groups.length != 0){
				sql.delete(0, sql.length());
				sql.append("insert into ").append(DefaultSchema.getDatabase(projectId)).append(".role_fun_group (project_id,fk_priority_id,username) values (?,?,?)");
				
				pstmt = conn.prepareStatement(sql.toString());
				
				for(int selected_user_id : userIds)
				{
					for(int j = 0; j < fun_groups.length; j++)
					{
						pstmt.setInt(1, projectId);
						pstmt.setInt(2, fun_groups[j]);
						pstmt.setString(3, String.valueOf(selected_user_id));
						pstmt.addBatch();
					}
				}
				pstmt.executeBatch();
				pstmt.close();
				pstmt = conn.prepareStatement("insert into testcenter.role_fun_group (project_id,fk_priority_id,username) values (?,?,?)");
				for(int selected_user_id : userIds)
				{
					for(int j = 0; j < fun_groups.length; j++)
					{
						pstmt.setInt(1, projectId);
						pstmt.setInt(2, fun_groups[j]);
						pstmt.setString(3, String.valueOf(selected_user_id));
						pstmt.addBatch();
					}
				}
				pstmt.executeBatch();
				pstmt.close();
			}
			sql.delete(0, sql.length());
			conn.commit();
			return true;
		}catch (SQLException e) {
			conn.rollback();
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}

	@Override
	public boolean isNotExistsDatabase(String projectId){
		return false;
	}
	
	@Override
	public void copyTableToBaseDB(String projectId) throws SQLException{

	}
	
	@Override
	public JSONArray loadProject_state(int projectId, String plname){
		return null;
	}

	@Override
	public Map<Integer, ProjectTable> getAllProject() {
		return null;
	}

	@Override
	public boolean updateData(Integer projectId) {
		return false;
	}

	@Override
	public boolean updateDictData(Integer projectId) {
		return false;
	}

	@Override
	public boolean existsPorjectPK_Id1(String pkId, Integer manager,
			Integer id) throws SQLException {
		return false;
	}

	@Override
	public List<Integer> findUsersInProject() {
		return null;
	}

}
