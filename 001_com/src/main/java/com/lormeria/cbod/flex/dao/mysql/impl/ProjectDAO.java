package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.PriorityTable;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ProjectDAO extends UserInfoDAO implements IProjectDAO {
	Logger log = Logger.getLogger(ProjectDAO.class);
	
	public ProjectTable queryProjectById(Integer iProjectId) 
	{
		Session session = null;
		try
		{
			int projectId = (iProjectId == null) ? 0 : iProjectId.intValue();				
			session = HibernateSessionFactory.getSession();
			ProjectTable projectTable = (ProjectTable) session.get(ProjectTable.class, projectId);
			return projectTable;
		}
		catch (HibernateException he) 
		{
			he.printStackTrace();
		}
		finally 
		{
			if (session != null) {
				session.close();
			}
		}
		return null;
	}

	public Integer queryProjectRole(Integer projectId, Integer userId) 
	{
		int projectRole = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = null;
		String  databaseName = new StringBuilder("testcenter_").append(projectId).toString(); 
		try 
		{
			session = openSession();
			conn = session.connection();
			sqlstr = new StringBuffer();
			sqlstr.append(new StringBuilder("SELECT access_level FROM ").append(databaseName).append(".project_user_list_table where project_id = ? and user_id = ?").toString());
			log.debug(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, userId);
			rset = pstmt.executeQuery();
			if (rset.next()) 
			{
				projectRole = rset.getInt(1);
			}
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			closeSession(session);
		}
		return projectRole;
	}
	
	public Map<Integer, ProjectTable> getAllProject() 
	{
		Session session = null;
		Map<Integer, ProjectTable> pm = new HashMap<Integer, ProjectTable>();
		Query q = null;
		StringBuffer qstr = new StringBuffer();
		try 
		{
			session = openSession();
			qstr.append("from ProjectTable p ");
			q = session.createQuery(qstr.toString());
			List<ProjectTable> list = q.list();
			if (list != null && list.size() > 0) 
			{
				for (ProjectTable pt : list) 
				{
					pm.put(pt.getId(), pt);
				}
				return  pm;
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		} 
		finally 
		{
			closeSession(session);
		}
	    return pm;
	}
	/*查询项目信息 数组*/
	@SuppressWarnings("unchecked")
	public List<ProjectTable> getAllProject(LinkedMap conditionMap, int pageIndex, int pageCount, int projectId, Integer manager) throws SQLException {
		Session session = null;
		List<ProjectTable> list = Collections.emptyList();
		Query q = null;
		int firstResult = 0;
		int maxResult = 0;
		StringBuffer qstr = new StringBuffer();
		try {
			session = openSession();
			if(projectId == -1) {
				firstResult = (pageIndex - 1) * pageCount;
				maxResult = pageCount;
				qstr.append("from ProjectTable p ");
				if(conditionMap != null){
					qstr.append("where name like :name and pro_code like :code ")
						.append(conditionMap.get("state"))
						.append(conditionMap.get("_enable"))
						.append(conditionMap.get("endTime"))
						.append(conditionMap.get("startTime"))
						;
				}
				if(manager >0){
					qstr=qstr.append(" and manager="+manager);
				}
				q = session.createQuery(qstr.toString());
				if(conditionMap != null){
					q.setString("name", "%" + conditionMap.get("name") + "%");
					q.setString("code", "%" + conditionMap.get("code") + "%");
				}
				list = q.setFirstResult(firstResult).setMaxResults(maxResult).list();
			} else {
				qstr.append("from ProjectTable p where id = ? ");
				if(manager >0){
					qstr=qstr.append(" and manager="+manager);
				}
				q = session.createQuery(qstr.toString()).setInteger(0, projectId);
				 list = q.list();
			}
		} finally {
			closeSession(session);
		}
		return list;
	}

	/**
	 * getAllProjectCount：获取表中项目的总数
	 * 
	 * @return Integer
	 * @throws SQLException
	 */
	public Integer getAllProjectCount(LinkedMap conditionMap, Integer manager) throws SQLException {
		Session session = null;
		Integer resultCount = 0;
		Query q1=null;
		try {
			session = HibernateSessionFactory.getSession();
			StringBuffer qstr=new StringBuffer();
			qstr.append("select count(*) from ProjectTable");
			if(conditionMap != null){
				qstr.append(" where name like :name and pro_code like :code ")
					.append(conditionMap.get("state"))
					.append(conditionMap.get("_enable"))
					.append(conditionMap.get("endTime"))
					.append(conditionMap.get("startTime"))
					;
				if(manager >0){
					qstr=qstr.append(" and manager="+manager);
				}
			}else{
				if(manager >0){
					qstr=qstr.append(" where manager="+manager);
				}
			}
			q1=session.createQuery(qstr.toString());
			if(conditionMap != null){
				q1.setString("name", "%" + conditionMap.get("name") + "%");
				q1.setString("code", "%" + conditionMap.get("code") + "%");
			}
			resultCount = (Integer)q1.uniqueResult();
			return resultCount;
		} finally {
			closeSession(session);
		}
	}

	public Integer updateProject(ProjectTable proj, int projectId) throws SQLException 
	{
		Session session = null;
		Transaction tx = null;
		try 
		{
			session = openSession();
			tx=session.beginTransaction();
			List list = session.createQuery("from ProjectTable where id<>? and name =?").setInteger(0, proj.getId()).setString(1,proj.getName()).list();
			
			if(list != null && list.size() > 0) 
			{
				return 0;
			}
			ProjectTable tmpProj = (ProjectTable) session.load(ProjectTable.class, proj.getId());
			tmpProj.setName(proj.getName());
			tmpProj.setEnabled(proj.getEnabled());
			tmpProj.setDescription(proj.getDescription());
			tmpProj.setStatus(proj.getStatus());
			session.update(tmpProj);
			// 当将项目设置为“禁用”时，若有用户的当前项目设置为该项目，则更改为“未选择”
			if(proj.getEnabled().shortValue() == 2) 
			{				
				Query query=session.createQuery("update UserTable u set u.currentProjectId=-1 where u.currentProjectId=:currentProjectId");
				query.setParameter("currentProjectId", projectId);
				query.executeUpdate();
			}
			tx.commit();
		}
		finally {
			closeSession(session);
		}
		return 1;
	}
	/**
	 * 添加项目所对应的用户时，查询“用户信息表”中未包含在项目中的用户
	 * @param projectId 项目id
	 * @return List<UserTable>
	 * @throws SQLException
	 */
	public List<UserTable> queryUserNotInCurrentProject(int projectId, Integer manager) throws SQLException {
		Session session =null;
		List<UserTable> list = null;
		try
		{
			session = openSession();
			String sql = "select {u.*} from user_table u where u.enabled = 1 and u.access_level != 7 and u.id not in (select pult.user_id from project_user_list_table pult where pult.project_id = :projectId)";
			
			if(manager >0){
				sql=sql.concat(" and manager="+manager);
			}
			
			SQLQuery query = session.createSQLQuery(sql);
	        query.addEntity("u", UserTable.class);
	        query.setInteger("projectId", projectId);
	        list = query.list();//list 得到数据列表
		}finally
		{
			closeSession(session);
		}
		return list;
	}
	
	/**
	 * 添加项目所对应的用户时，按条件查询“用户信息表”中未包含在项目中的用户
	 * @param projectId 项目id
	 * @return List<UserTable>
	 * @throws SQLException
	 */
	public List<UserTable> queryUserNotInCurrentProjectByCondition(int projectId, String condition, List<String> nameList, Integer manager) throws SQLException {
		Session session =null;
		List<UserTable> list = null;
		try
		{
			session = openSession();
			String sql = "select {u.*} from user_table u where u.enabled = 1 and u.access_level != 7 and u.id not in (select pult.user_id from project_user_list_table pult where pult.project_id = ?)";
			if(condition.length() > 0) {
				sql = sql.concat(" and (").concat(condition).concat(")");
			}
			
			SQLQuery query = session.createSQLQuery(sql);
	        query.addEntity("u", UserTable.class);
	        query.setInteger(0, projectId);
	        if(condition.length() > 0) {
	        	int i = 1;
		        for (String name : nameList) {
		        	name = "%" + name + "%";
		        	query.setString(i++, name);
		        }
	        }
	        list = query.list();//list 得到数据列表
		}finally
		{
			closeSession(session);
		}
		return list;
	}
		
	/**
	 * 查询已加入到项目中的用户信息，用于项目管理界面的查询显示
	 * @param projectId 当前选中的项目id
	 * @return List<UserTable>
	 * @throws SQLException
	 */
	public List<UserTable> queryUserInCurrentProject(int projectId) throws SQLException 
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = null;
		List<UserTable> tmp = new ArrayList<UserTable>(); 
		try {
			session = openSession();
			conn = session.connection();
			sqlstr = new StringBuffer();
			sqlstr.append(new StringBuilder("select u.id,u.username,u.realname,u.email,u.access_level,pult.is_book_mail,case when tmp.fun_group_name is null then '' else tmp.fun_group_name end fun_group_name,pult.access_level,tmp.is_default from testcenter_").append(projectId).append(".user_table u").toString());
			sqlstr.append(new StringBuilder(" inner join testcenter_").append(projectId).append(".project_user_list_table pult on u.id = pult.user_id").toString());
			sqlstr.append(new StringBuilder(" left join (select username,fun_group_name,pt.is_default from testcenter_").append(projectId).append(".role_fun_group rfg,testcenter_").append(projectId).append(".priority_table pt where rfg.project_id = pt.project_Id and rfg.fk_priority_id = pt.pk_Id and rfg.project_Id = ").append(projectId).append(")").toString());
			sqlstr.append(new StringBuilder(" tmp on id = tmp.username where pult.project_id = ").append(projectId).append(" and u.enabled = 1 order by tmp.is_default desc,tmp.username").toString());
			pstmt = conn.prepareStatement(sqlstr.toString());//生产预处理
			rset = pstmt.executeQuery();
			
			UserTable ut = null;
			Map<String,String> tmpMap = new HashMap<String, String>();
			while (rset.next()) 
			{
				if(!tmpMap.containsKey(rset.getString(2))) {
					ut = new UserTable();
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
				} else {
					ut.setAccessLevelValue(rset.getString(7));
				}//else				
			}
			return tmp;
		} finally 
		{
			closeSession(session);
		}
	}

	@SuppressWarnings("unused")
	public List<Map<String, List<PriorityTable>>> getRoleFungroup(int nProjectId, String lang) throws SQLException {
		String sql = "";
		List<Map<String, List<PriorityTable>>> rtnMap=new ArrayList<Map<String, List<PriorityTable>>>();
		Session session = null;
	    PreparedStatement pstmt = null;
	    ResultSet rset = null;
	    Connection conn = null;
	    String value = null;
	    try {
	      session = HibernateSessionFactory.getSession();
	      conn = session.connection();
	      
	      conn.setAutoCommit(false);
	      sql = new StringBuilder("SELECT p.pk_id,p.fun_group_name,pm.tx_desc FROM testcenter_").append(nProjectId).append(".priority_table p left join testcenter_").append(nProjectId).append(".tx_pklistmemo pm on p.access_Level = pm.tx_index where plname = 'user_table_access_level' and p.project_id= ? and is_default=0 order by p.access_level").toString();
	      log.info(sql);
	      pstmt = conn.prepareStatement(sql);
	      pstmt.setInt(1, nProjectId);
	      rset = pstmt.executeQuery();
	      
	      String role = null;
	      Map<String,List<PriorityTable>> map = null;
	      List<PriorityTable> funList = null;
	      while(rset.next()) {
	    	  if(role != null && role.equals(rset.getString(3))) {
	    		  funList = map.get(role);
	    	  } else {
	    		  map = new HashMap<String, List<PriorityTable>>();
	    		  funList = new ArrayList<PriorityTable>();
	    		  map.put(rset.getString(3), funList);
	    		  rtnMap.add(map);
	    	  }
	    	  PriorityTable o_ut = new PriorityTable();
		          o_ut.setPkid(rset.getInt(1));
		          o_ut.setFunGroupName(rset.getString(2));
		          
	    	  funList.add(o_ut);
	    	  role = rset.getString(3);
	      }
	      
	      if(rtnMap.size() == 0) {
	    	  sql = new StringBuilder("SELECT p.pk_id,p.fun_group_name FROM testcenter_").append(nProjectId).append(".priority_table p where p.project_id= ? and is_default=1").toString();
	    	  pstmt = conn.prepareStatement(sql);
		      pstmt.setInt(1, nProjectId);
		      rset = pstmt.executeQuery();
		      if(!rset.next()) {
		    	  value = TCLang.getString("projectDao.defaultManager", lang);
		    	  funList = new ArrayList<PriorityTable>();
		    	  
		    	  sql = new StringBuilder("insert into testcenter_").append(nProjectId).append(".priority_table SELECT 0,?,priority_field,'").append(value).append("',remark,access_level,1 FROM priority_table p where pk_id=6;").toString();
		    	  pstmt = conn.prepareStatement(sql);
		    	  pstmt.setInt(1, nProjectId);
		    	  pstmt.execute();
		    	  
		    	  sql = new StringBuilder("SELECT p.pk_id,p.fun_group_name FROM testcenter_").append(nProjectId).append(".priority_table p where p.project_id= ? and is_default=1").toString();
		    	  pstmt = conn.prepareStatement(sql);
			      pstmt.setInt(1, nProjectId);
			      rset = pstmt.executeQuery();
			      
			      if(rset.next()) {
			    	  map = new HashMap<String, List<PriorityTable>>();
			    	  PriorityTable o_ut = new PriorityTable();
				          o_ut.setPkid(rset.getInt(1));
				          o_ut.setFunGroupName(rset.getString(2));
				          
			    	  funList.add(o_ut);
			    	  value = TCLang.getString("projectDao.defaultManagerRole", lang);
			    	  map.put(value, funList);
			    	  rtnMap.add(map);
			      }
		      }
	      }
	      
	      conn.commit();
	      return rtnMap;
	    } finally {
	      closeSession(rset, pstmt, conn, session);
	    }
	}
	
	public boolean add_users_proj(Integer[] userIds, int[] fun_groups, int roleId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		StringBuffer sql = null;
		Integer selected_user_id = null;
		int i = 0;
		try {
			session = openSession();
			sql = new StringBuffer();
			sql.append(new StringBuilder("insert into testcenter_").append(projectId).append(".project_user_list_table values(?,?,?,?)").toString());
			
			conn = session.connection();
			conn.setAutoCommit(false);
			addUserToNewDatabase(conn, projectId, userIds);//插入新的项目表
			
			//将用户任务写入project_user_list_table（新、旧项目表）
			pstmt = conn.prepareStatement(sql.toString());
			for(int k:userIds){
				 selected_user_id = k;
					pstmt.setInt(1, projectId);
					pstmt.setInt(2, selected_user_id);
					pstmt.setInt(3, roleId);
					pstmt.setInt(4, 0);
					pstmt.addBatch();
					if (i % 20 == 0) {
						pstmt.executeBatch();//批量操作
					}
					i++;
			}
			
			pstmt.executeBatch();
			pstmt.close();
			pstmt = conn.prepareStatement("insert into testcenter.project_user_list_table values(?,?,?,?)");
			for (int k :userIds ) 
			{
				selected_user_id = k;
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, selected_user_id);
				pstmt.setInt(3, roleId);
				pstmt.setInt(4, 0);
				pstmt.addBatch();
				if (i % 20 == 0) {
					pstmt.executeBatch();//批量操作
				}
				i++;
			}
			pstmt.executeBatch();
			pstmt.close();
			//当指定了添加用户所属的权限功能组时
			if (fun_groups != null && fun_groups.length != 0) //有所属工作组信息，分别插入新旧项目表
			{			
				sql.delete(0, sql.length());
				sql.append(new StringBuilder("insert into testcenter_").append(projectId).append(".role_fun_group (project_id,fk_priority_id,username) values (?,?,?)").toString());
				
				pstmt = conn.prepareStatement(sql.toString());
				
				for(int k : userIds)
				{
					selected_user_id = k;
					for (int j = 0; j < fun_groups.length; j++) 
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
				//插入默认项目权限控制表
				for(int k : userIds)
				{
					selected_user_id = k;
					for (int j = 0; j < fun_groups.length; j++) 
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
			sql.append(new StringBuilder("delete from ").append(setDatabase(projectId)).append(".user_table where id in(").toString());
			for(int d=0;d<userIds.length;d++){
				if(d!=0){
					sql.append(",");
				}
				sql.append(userIds[d]);
			}
			sql.append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.executeUpdate();
			sql.delete(0, sql.length());
			sql.append(new StringBuilder("insert into ").append(setDatabase(projectId)).append(".user_table select * from testcenter.user_table where id in(").toString());
			for(int b=0;b<userIds.length;b++){
				if(b!=0){
					sql.append(",");
				}
				sql.append(userIds[b]);
			}
			sql.append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			e.printStackTrace();
			this.log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return true;
	}
	
	public boolean updateUserRight(Integer[] userIds, int[] fun_groups, int roleId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			
			conn = session.connection();
			conn.setAutoCommit(false);
			
			StringBuffer condition = new StringBuffer();
			int i = 0;
			StringBuffer condition1 = new StringBuffer();
			for(Integer userId : userIds) {
				if(i > 0) {
					condition.append(" or");
					condition1.append(" or");
				} else {
					++i;
				}
				condition.append(" username = ").append(userId);
				condition1.append(" user_id = ").append(userId);
			}
			
			StringBuffer sql = new StringBuffer();			
			sql.append("delete from ").append("testcenter").append(".role_fun_group where project_id = ? and (").append(condition).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.execute();
			
			sql.delete(0, sql.length());
			sql.append("delete from ").append(DefaultSchema.getDatabase(projectId)).append(".role_fun_group where project_id = ? and (").append(condition).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.execute();
			
			sql.delete(0, sql.length());
			sql.append("update ").append("testcenter").append(".project_user_list_table set access_level = ? where project_id = ? and (").append(condition1).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, roleId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			
			sql.delete(0, sql.length());
			sql.append("update ").append(DefaultSchema.getDatabase(projectId)).append(".project_user_list_table set access_level = ? where project_id = ? and (").append(condition1).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, roleId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			
			//当指定了添加用户所属的权限功能组时
			if (fun_groups != null && fun_groups.length != 0) //有所属工作组信息，分别插入新旧项目表
			{			
				sql.delete(0, sql.length());
				sql.append(new StringBuilder("insert into ").append(DefaultSchema.getDatabase(projectId)).append(".role_fun_group (project_id,fk_priority_id,username) values (?,?,?)").toString());
				
				pstmt = conn.prepareStatement(sql.toString());
				
				for(int selected_user_id : userIds)
				{
					for (int j = 0; j < fun_groups.length; j++) 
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
				//插入默认项目权限控制表
				for(int selected_user_id : userIds)
				{
					for (int j = 0; j < fun_groups.length; j++) 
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
		} catch (SQLException e) {
			conn.rollback();
			e.printStackTrace();
			this.log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		
		return true;
	}
	
	/**
	 * 
	 * addUserToNewDatabase 添加用户信息到新项目么所属数据库
	 * @param con
	 * @param projectId
	 * @param userIds
	 * @throws SQLException
	 */
	public void addUserToNewDatabase(Connection con,Integer projectId,Integer[] userIds) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			List<Integer> userIdList = new ArrayList<Integer>(userIds.length);
			List<Integer> existUserList = new ArrayList<Integer>();
			String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
			StringBuffer sql = new StringBuffer().append("select id from ").append(databaseName).append(".user_table");
			ps = con.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while (rs.next()) 
			{
				existUserList.add(rs.getInt("id"));
			}
			rs.close();
			ps.close();
			int userIdsLen = userIds.length;
			for (int i = 0; i < userIdsLen; i++) {
				if(!existUserList.contains(userIds[i]))
				{
					userIdList.add(userIds[i]);
				}
			}
			if(userIdList.size() == 0)
			{
				return;
			}
			StringBuffer condition_sql = new StringBuffer();
			userIdsLen = userIdList.size();
			for (int i = 0; i < userIdsLen; i++) 
			{
				if(i > 0) 
				{
					condition_sql.append(" or");
				}
				condition_sql.append(new StringBuilder(" id = ").append(userIdList.get(i)).toString());
			}
			
			String clumn = "id,username,realname,password,email,phone,mobile,date_created,last_visit,enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count";
			StringBuffer updateUserSql = new StringBuffer(new StringBuilder("insert into ").append(databaseName).append(".user_table (").append(clumn).append(",current_project_id) select ").append(clumn).append(",").append(projectId).append(" from testcenter.user_table where ").append(condition_sql).toString());
			ps = con.prepareStatement(updateUserSql.toString());
			ps.executeUpdate();
			ps.close();
			sql.delete(0, sql.length());
			sql.append("insert into ").append(databaseName).append(new StringBuilder(".user select id,username,access_level FROM ").append(setDatabase(projectId)).append(".User_Table where id = ?").toString());
			ps = con.prepareStatement(sql.toString());
			for (Integer selected_user_id : userIdList) {
				ps.setInt(1, selected_user_id);
				ps.addBatch();
			}
			ps.executeBatch();
		} finally
		{
			closeSession(rs, ps, null, null);
		}
		
	}
	
	/**
	 * 解除项目中的用户
	 * @param userIds 选中用户id
	 * @param projectId 项目id
	 * @throws SQLException
	 */
	@SuppressWarnings("resource")
	public void delete_users_proj(Integer[] userIds, int projectId) throws SQLException 
	{
		PreparedStatement pstmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);	
			String sql = new StringBuilder("select r.username from testcenter_").append(projectId).append(".role_fun_group as r inner join testcenter_").append(projectId).append(".priority_table as p on  r.fk_PRIORITY_ID = p.pk_id where p.ACCESS_LEVEL = 5").toString();
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();		
			int id=0;
			while (rs.next()) 
			{
				id = rs.getInt(1);	
			}
			sql = new StringBuilder("SELECT pro_testManager FROM testcenter.project_table where id=").append(projectId).append(" and pro_testManager>0").toString();
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			int proManager =0;
			while (rs.next()) 
			{
				proManager = rs.getInt(1);
			}
			rs.close();
			pstmt.close();
			int userId = 0;
			StringBuffer deleteId = new StringBuffer();
			//项目的负责人不能删除
			boolean isdeleteTM =false;
			
			for(int k : userIds){
				userId = k;
				if(id==userId){
					continue;
				} else {
					if((proManager>0)&&(proManager==userId)){
						isdeleteTM = true;
					}
					if(deleteId.length()==0){
						deleteId.append(userId);
					} else {
						deleteId.append(",").append(userId);
					}
				}
			}
			if(deleteId.length()==0){
				return;
			}
			if(isdeleteTM){
				sql = new StringBuilder("UPDATE testcenter.project_table SET pro_testManager='' where id=").append(projectId).toString();
				pstmt = conn.prepareStatement(sql);
				pstmt.execute();
			}
			sql = new StringBuilder("delete from testcenter_").append(projectId).append(".project_user_list_table where project_id = ? and user_id in (").append(deleteId.toString()).append(")").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.execute();
			
			sql = new StringBuilder("delete from testcenter.project_user_list_table where project_id = ? and user_id in (").append(deleteId.toString()).append(")").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.execute();
			
			sql = new StringBuilder("delete from testcenter_").append(projectId).append(".role_fun_group where project_id=? and username in (").append(deleteId.toString()).append(")").toString();
			pstmt= conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.execute();
			
			sql = new StringBuilder("delete from testcenter.role_fun_group where project_id=? and username in (").append(deleteId.toString()).append(")").toString();
			pstmt= conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.execute();
			conn.commit();
		}catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}	
	}
	
	public boolean isBookMail(int projectId, int[] userIds, int value) throws SQLException {
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(new StringBuilder("update testcenter_").append(projectId).append(".project_user_list_table set is_book_mail=").toString()).append(value).append(new StringBuilder(" where project_id=").append(projectId).append(" and user_id in (").toString());
			StringBuffer sqlt = new StringBuffer();
			sqlt.append("update testcenter.project_user_list_table set is_book_mail=").append(value).append(new StringBuilder(" where project_id=").append(projectId).append(" and user_id in (").toString());
			for(int i=0;i<userIds.length;i++){
				if(i==0){
					sql.append(userIds[i]);
					sqlt.append(userIds[i]);
				} else {
					sql.append(",").append(userIds[i]);
					sqlt.append(",").append(userIds[i]);
				}
			}
			sql.append(")");
			sqlt.append(")");
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			stmt.execute(sql.toString());
			stmt = conn.createStatement();
			stmt.execute(sqlt.toString());
			conn.commit();
			flag = true;
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return flag;
	}
	/*增加目录*/
	public int addCategory(String name, int projectId, int parentId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int id = 0;
		try {
			String sql = new StringBuilder("select project_id, category_id,user_id,category from testcenter_").append(projectId).append(".project_category_table where category = ?").toString();
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			ps.setString(1, name);
			rs = ps.executeQuery();
			if (!rs.next()) {
				rs.close();
				ps.close();
				sql = new StringBuilder("insert into  testcenter_").append(projectId).append(".project_category_table(project_id,category,parent_id) values(?,?,?)").toString();
				ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				ps.setInt(1, projectId);
				ps.setString(2, name);
				ps.setInt(3, parentId);
				ps.executeUpdate();
				rs = ps.getGeneratedKeys();
				if (rs.next()) {
					id = rs.getInt(1);
				}
				conn.commit();
				rs.close();
				ps.close();
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return id;
	}

	/**
	 * 根据父目录的id递归的获取所对应的子目录id
	 * @param catetoryId
	 * @param projectId
	 * @param conn
	 * @param catetorySql
	 * @throws SQLException 
	 */
	@SuppressWarnings("resource")
	private void queryCatetoryIdByParentId(int catetoryId, Integer projectId, Connection conn, StringBuffer catetorySql) throws SQLException {
		List<Integer> list = new ArrayList<Integer>();
		int _catetoryId = -10000;
		String sql = new StringBuilder("select category_id from testcenter_").append(projectId).append(".project_category_table where project_id=? and parent_id=? ").toString();
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		ps.setInt(2, catetoryId);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			_catetoryId = rs.getInt("category_id");
			list.add(_catetoryId);
			catetorySql.append(new StringBuilder(",").append(_catetoryId).toString());
		}
		for (Integer _catetoryId2 : list) {
			queryCatetoryIdByParentId(_catetoryId2, projectId, conn, catetorySql);
		}
	}
	
	public boolean deleteCategory(int id, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer ids = new StringBuffer(id);
			ids.append(String.valueOf(id));
			queryCatetoryIdByParentId(id, projectId, conn, ids);//并返回所有的子目录id
			StringBuffer sql = new StringBuffer();
			sql.append(new StringBuilder("select * from testcenter_").append(projectId).append(".bug_table where category_id in (").toString()).append(ids).append(")");
			List list = session.createSQLQuery(sql.toString()).list();
			if (list != null && list.size() > 0) {
				return false;//此目录已使用
			} 
			sql.delete(0, sql.length());
			sql.append(new StringBuilder("delete from testcenter_").append(projectId).append(".project_category_table where category_id in (").toString()).append(ids.toString()).append(")");
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			stmt.execute(sql.toString()
					);
			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return true;
	}

	/**
	 * 删除项目
	 */
	@SuppressWarnings("resource")
	public boolean deleteProject(int pid) throws SQLException {
		Session session = null;
		Transaction tx=null;
		
		try {
			session = HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			Connection conn = session.connection();
			String	sql = new StringBuilder("delete from project_table where id=").append(pid).toString();
			Statement stmt = conn.createStatement();
			stmt.execute(sql);
	        sql=new StringBuilder("UPDATE user_table SET current_project_id=-1 WHERE current_project_id=").append(pid).toString();
	        stmt = conn.createStatement();
	        stmt.execute(sql);
	        stmt.close();
	        conn.close();
			tx.commit();			
		} 
		finally 
		{
			closeSession(session);
		}
		return true;
	}
	
	/**
	 * 更新项目对应的工作流
	 */
	@SuppressWarnings("resource")
	public void addWorkflowToProject(int workflowId, List<Integer> projectIds) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		String sql;
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			sql = "update project_table set workflow = 1 where workflow =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			pstmt.execute();
			
			sql = "update project_table set workflow = ? where id=?";
			pstmt = conn.prepareStatement(sql);
			for (Integer projectId : projectIds) {
				pstmt.setInt(1, workflowId);
				pstmt.setInt(2, projectId);
				pstmt.addBatch();
			}
			
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException ex) {
			this.log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(session);
		}
	}
	
	
	public Vector<Integer> getExistWorkflow(int type) throws SQLException {
		Session session = null;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rset = null;
		Vector<Integer> vc = new Vector<Integer>();

		return vc;
	}
	/**
	 * 项目添加
	 * @param proj
	 * @param realPath
	 * @return
	 * @throws SQLException
	 */
	public Integer addProjectNew(ProjectTable proj, String realPath) throws SQLException 
	{
		Session session = null;
		Integer projectId = null;
		Connection con=null;
			session = openSession();
		try 
		{
			Query qu=session.createQuery("from ProjectTable where (name =? or pro_code = ?) and manager=?");
			qu.setString(0, proj.getName());
			qu.setString(1, proj.getPro_code());
			qu.setInteger(2, proj.getManager());
			List list = qu.list();
			
			if (list != null && list.size() > 0) 
			{
				return 0;
			}
			con=session.connection();
			con.setAutoCommit(false);
			PreparedStatement ps = con.prepareStatement("insert into project_table values(default,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",Statement.RETURN_GENERATED_KEYS);
			int index = 1;
			ps.setString(index++,proj.getName());
			ps.setShort(index++,proj.getStatus());
			ps.setShort(index++,proj.getEnabled());
			ps.setShort(index++,proj.getViewState());
			ps.setShort(index++,proj.getAccessMin());
			
			ps.setString(index++, proj.getDescription());
			ps.setObject(index++,(Timestamp)proj.getCreateDate());
			ps.setInt(index++,proj.getWorkflow());
			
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
			ps.setInt(index++, proj.getManager());
		    ps.executeUpdate();
		    ResultSet rs = ps.getGeneratedKeys();
			if(rs.next()) {
				proj.setId(rs.getInt(1));
			}
			rs.close();
			ps.close();
			JSONObject paramObj = new JSONObject();
			paramObj.put("projectId", proj.getId());
			projectId = proj.getId();
			String[] pmArr = {proj.getPro_pm(),proj.getPro_testManager()};
			executeDatabase(con,projectId,pmArr,realPath);
			con.commit();
			StringUtilInitData.addProjectInfo(proj);
			return proj.getId();
		}catch(Exception e) 
		{
			if(con!=null){
				con.rollback();
			}
			deleteDatabase(con,projectId);
			con.commit();
			e.printStackTrace();
			throw new SQLException();
		}
		finally {
			closeSession(null, null, con, session);
		}
	}
	
	public Integer ModuleAddProjectNew(ProjectTable proj, String realPath) throws SQLException {
		Session session = null;
		Integer projectId = null;
		Integer moduleProjectId = proj.getId();
		Connection con=null;
		session = openSession();
		try {
			
			Query qu=session.createQuery("from ProjectTable where name =? or pro_code = ?");
			qu.setString(0, proj.getName());
			qu.setString(1, proj.getPro_code());
			List list = qu.list();
			
			if (list != null && list.size() > 0) 
			{
				return 0;
			}
			con=session.connection();
			con.setAutoCommit(false);
			PreparedStatement ps = con.prepareStatement("insert into project_table values(default,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",Statement.RETURN_GENERATED_KEYS);
			int index = 1;
			ps.setString(index++,proj.getName());
			ps.setShort(index++,proj.getStatus());
			ps.setShort(index++,proj.getEnabled());
			ps.setShort(index++,proj.getViewState());
			ps.setShort(index++,proj.getAccessMin());
			
			ps.setString(index++, proj.getDescription());
			ps.setObject(index++,(Timestamp)proj.getCreateDate());
			ps.setInt(index++,getModuleWorkFlowId(moduleProjectId,con));
			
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
			ps.setInt(index++, proj.getManager());
		    ps.executeUpdate();
		    ResultSet rs = ps.getGeneratedKeys();
			if(rs.next()) {
				proj.setId(rs.getInt(1));
			}
			rs.close();
			ps.close();
			JSONObject paramObj = new JSONObject();
			paramObj.put("projectId", proj.getId());
			projectId = proj.getId();
			String[] pmArr = {proj.getPro_pm(),proj.getPro_testManager()};
			ModuleexecuteDatabase(con,projectId,pmArr,realPath,moduleProjectId);
			con.commit();
			StringUtilInitData.addProjectInfo(proj);
			return proj.getId();
		}catch(Exception e) 
		{
			if(con!=null){
				con.rollback();
			}
			deleteDatabase(con,projectId);
			con.commit();
			e.printStackTrace();
			throw new SQLException();
		}
		finally {
			closeSession(null, null, con, session);
		}
		
	}
	
	public Integer getModuleWorkFlowId(Integer projectId,Connection conn) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("select workflow from testcenter.project_table where id=").append(projectId).toString();
		 try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			if(rs.next()){
				return rs.getInt(1);
			}
			ps.close();
			rs.close();
		}catch (SQLException e) {
			e.printStackTrace();
		}
		return 1;		
	}
	
	public void executeDatabase(Connection conn, Integer projectId,String[] pmArr,String realPath) throws Exception {
		try {
			System.out.println("前:"+projectId);
			createProjectDataBase(conn,projectId,realPath);
			System.out.println("后:"+projectId);
			addProjectInfo(conn,projectId);
			System.out.println("addUser插入用户");
			addUserToProject(conn,projectId,pmArr);
			System.out.println("addUserRole插入用户角色");
			addUserRelevanceProject(conn,projectId,pmArr);
			String[] priorityId = null;
			System.out.println("addDefaultPriority插入默认权限");
			priorityId = addDefaultPriority(conn,projectId,pmArr);
			System.out.println("addUserRelevance插入用户权限");
			addUserRelevancePrority(conn,projectId,priorityId,pmArr);
			System.out.println("addProjectBaseInfo插入新项目用户");
			addProjectBaseInfo(conn,projectId);
			System.out.println("addProjectWorkflowInfo插入项目工作流");
			addProjectWorkflowInfo(conn,projectId);
		}catch (Exception e) {
			throw e;
		}
	}
	
	public void ModuleexecuteDatabase(Connection conn, Integer projectId,String[] pmArr,String realPath,Integer moduleProId) throws Exception {
		try {
			createProjectDataBase(conn,projectId,realPath);
			addProjectInfo(conn,projectId);
			ModuleaddUserToProject(conn,projectId,moduleProId);
			StringBuffer condition = new StringBuffer();
			for(String tmpUserId : pmArr)
			{
				if(!"".equals(tmpUserId)) 
				{
					if(condition.length() > 0) 
					{
						condition.append(",");
					}
					condition.append(Integer.parseInt(tmpUserId));
				}
			}
			ModuleaddUserRelevanceProject(conn,projectId,moduleProId,pmArr,condition.toString());
			ModuleaddDefaultPriority(conn,projectId,moduleProId);
			String[] priorityId = getRole_fun_group(conn,projectId);
			ModuleaddUserRelevancePrority(conn,projectId,moduleProId,priorityId,pmArr,condition.toString());
			ModuleaddProjectBaseInfo(conn,projectId,moduleProId);
			addProjectWorkflowInfo(conn,projectId);
			ModuleAttributeBaseInfo(conn,projectId,moduleProId);
			ModuleUploadConfig(projectId,moduleProId,realPath);
		}catch(Exception e) 
		{
			throw e;
		}
	}
	
	public String[] getRole_fun_group(Connection conn,Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String[] priorityId = new String[2];
		String sql = new StringBuilder("select pk_id from testcenter_").append(projectId).append(".priority_table where fun_group_name='user_table_access_level5'").toString();
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		if(rs.next()){
			priorityId[0] = rs.getObject(1).toString();
		}else{
			Statement sta = conn.createStatement();
			sta.executeUpdate(new StringBuilder("insert into testcenter_").append(projectId).append(".priority_table SELECT 0,").append(projectId).append(",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=6").toString(),Statement.RETURN_GENERATED_KEYS);
			rs = sta.getGeneratedKeys();
			if(rs.next()){
				priorityId[0] = rs.getObject(1).toString();
			}
		}
		
		String sqlc = new StringBuilder("select pk_id from testcenter_").append(projectId).append(".priority_table where fun_group_name='user_table_access_level2'").toString();
		ps = conn.prepareStatement(sqlc);
		rs = ps.executeQuery();
		if(rs.next()){
			priorityId[1] = rs.getObject(1).toString();
		}else{
			Statement sta = conn.createStatement();
			sta.executeUpdate(new StringBuilder("insert into testcenter_").append(projectId).append(".priority_table SELECT 0,").append(projectId).append(",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=3").toString(),Statement.RETURN_GENERATED_KEYS);
			rs = sta.getGeneratedKeys();
			if(rs.next()){
				priorityId[1] = rs.getObject(1).toString();
			}
		}
		return priorityId;
	}
	
	public void ModuleAttributeBaseInfo(Connection conn,int  projectId,int moduleProId) throws SQLException {
		Statement sta = conn.createStatement();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".attribute select * from testcenter_").append(moduleProId).append(".attribute").toString());
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".attributeproject select fk_attribute_id,").append(projectId).append(",ap_moduletype,ap_order_id,column_seq,default1 from testcenter_").append(moduleProId).append(".attributeproject").toString());
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".custom_field_table select * from testcenter_").append(moduleProId).append(".custom_field_table").toString());
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".custom_field_project_table select field_id,").append(projectId).append(",sequence,column_seq from testcenter_").append(moduleProId).append(".custom_field_project_table").toString());
		sta.close();
	}
	
	public void ModuleUploadConfig(Integer projectId,Integer moduleProId,String realPath) {
		File file = null;
		FileInputStream input = null;
		FileOutputStream output = null;
		File newfile = null;
		String modulepath = realPath.concat("file/").concat(moduleProId.toString());
		String path = realPath.concat("file/").concat(projectId.toString());
		String reqConfig = modulepath.concat("/reqUploadConfig/").concat(moduleProId+".xml");
		String caseConfig = modulepath.concat("/testCase").concat("/caseUploadConfig/").concat(moduleProId+".xml");
		file = new File(reqConfig);
		if(file.exists()){
			String mkdpath = path.concat("/reqUploadConfig/");
			newfile = new File(mkdpath);
			newfile.mkdirs();
			File target = new File(mkdpath.concat(projectId.toString()+".xml"));
			try {
				int b = 0;
				input = new FileInputStream(file);
				output = new FileOutputStream(target);
				while((b=input.read())!=-1){
					output.write(b);
				}
				input.close();
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		file = new File(caseConfig);
		if(file.exists()){
			String mkdpath = path.concat("/testCase/caseUploadConfig/");
			newfile = new File(mkdpath);
			newfile.mkdirs();
			File target = new File(mkdpath.concat(projectId.toString()+".xml"));
			try {
				int b = 0;
				input = new FileInputStream(file);
				output = new FileOutputStream(target);
				while((b=input.read())!=-1){
					output.write(b);
				}
				input.close();
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void deleteDatabase(Connection con,Integer projectId) throws SQLException {
		 Statement sta = con.createStatement();
		 String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
		 sta.executeUpdate(new StringBuilder("drop database if exists ").append(databaseName).toString());
		 sta.close();
		 deleteProjectById(con,projectId);
	}
	
	public void deleteProjectById(Connection con,Integer projectId) throws SQLException {
		Statement sta = con.createStatement();
		sta.executeUpdate(new StringBuilder("delete from testcenter.project_table where id = ").append(projectId).toString());
		sta.close();
	}
	
/*
 * createProjectDataBase  创建项目数据库并初始化数据
 */
	public void createProjectDataBase(Connection conn,Integer projectId,String realPath) throws Exception {

		Statement sta = conn.createStatement();
		StringBuffer cmd_str = new StringBuffer();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
		System.out.println("项目名称:"+databaseName);
		try {
	      sta.execute(new StringBuilder("DROP DATABASE IF EXISTS ").append(databaseName).toString());
	      sta.executeUpdate(new StringBuilder("CREATE DATABASE IF NOT EXISTS ").append(databaseName).append(" CHARSET=utf8;").toString());
		  sta.close();
		  System.out.println("数据库创建完成!");
		  String[] databaseinfo = getDBConfig();
		  String ip = databaseinfo[0];
		  String userName = databaseinfo[1];
		  String password = databaseinfo[2];
		  String port = databaseinfo[4];
	      log.info(new StringBuilder("ip:").append(ip).append("  userName:").append(userName).append("  port:").append(port).toString());
	      realPath= realPath.concat("WEB-INF/mysql/").concat("tc_blank.sql");
	      log.info(new StringBuilder("path:").append(realPath).toString());
	      File file = new File(realPath);
	      if(!file.exists()) 
	      {
	    	  throw new Exception("未找到数据文件");
	      }
	      cmd_str.append("mysql");
	      cmd_str.append(new StringBuilder(" -h").append(ip).toString());
	      cmd_str.append(new StringBuilder(" -P").append(port).toString());
	      cmd_str.append(new StringBuilder(" -u").append(userName).toString());
	      cmd_str.append(new StringBuilder(" -p").append(password).toString());
	      cmd_str.append(new StringBuilder(" ").append(databaseName).append("<").toString());
	      cmd_str.append(new StringBuilder("\"").append(realPath).append("\"").toString());
		  Process process = null;
	      System.out.println(new StringBuilder("目前的系统为 ：").append(StringUtilInitData.systemFlag).toString());
	      if (StringUtilInitData.systemFlag == 0){
	    	  String[] cmd = {"cmd","/c",cmd_str.toString()};
			  process=Runtime.getRuntime().exec(cmd);
	      }else{
	    	  System.out.println(new StringBuilder("sh ").append(realPath.replace(".sql", ".sh")).append(" ").append(ip).append(" ").append(port).append(" ").append(userName).append(" ").append("******").append(" ").append(databaseName).append(" ").append(realPath).toString());
	    	  	process=Runtime.getRuntime().exec(new StringBuilder("sh ").append(realPath.replace(".sql", ".sh")).append(" ").append(ip).append(" ").append(port).append(" ").append(userName).append(" ").append(password).append(" ").append(databaseName).append(" ").append(realPath).toString());
			  System.out.println("sh执行中<<<<<<<<<<<<<<<<<<");
	      }
	      System.out.println("数据导入中......");
		  BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(process.getErrorStream()));
		  String s ;
		  // 忽略命令行密码警告，其余错误输出视为导入失败
		  while((s=bufferedReader.readLine())!=null){				  
			    if ((s.startsWith("Warning: Using a password on the command line interface can be insecure")) || (s.contains("Using a password on the command line interface can be insecure"))) {
			       continue;
			   }
			   throw new Exception(s);
		  }
		  process.waitFor();	 
		  System.out.println("数据导入完成!");
		 
	    } catch (Exception e) {
	    	System.out.println("数据库创建失败!");
	    	System.out.println(cmd_str.toString().replaceAll(" -p\\S*", " -p******"));
	    	throw e;
	    }
		finally
		{
			closeSession(null, sta, null, null);
		}
	}

	public String[] readHibernateXML(String realPath) throws Exception {
		String[] databaseInfo = new String[3];
		String path = new StringBuilder(String.valueOf(realPath)).append("WEB-INF/hibernate.cfg.xml").toString(); 
		SAXBuilder saxBuilde = new SAXBuilder();
		// 禁止加载外部DTD和外部实体
		saxBuilde.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		saxBuilde.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilde.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try 
		{
			Document document = saxBuilde.build(new File(path));
			Element rootElement = document.getRootElement();

			Element sessionFactory = rootElement.getChild("session-factory");
			List<Element> elementList = sessionFactory.getChildren();
			for(Element element : elementList) 
			{
				if(element.getAttribute("name") != null && "connection.url".equals(element.getAttribute("name").getValue())) 
				{
					databaseInfo[0] = element.getTextTrim().split("/")[2].trim();
				}
				if(element.getAttribute("name") != null && "connection.username".equals(element.getAttribute("name").getValue())) 
				{
					databaseInfo[1] = element.getTextTrim(); 
				}
				if(element.getAttribute("name") != null && "connection.password".equals(element.getAttribute("name").getValue())) 
				{
					databaseInfo[2] = element.getTextTrim(); 
				}
			}
			return databaseInfo;
		} catch (Exception e) {
			throw e;
		}
	}


	public static void main(String[] args) {
		new ProjectDAO();
		try {
			String sql = "mysql -h127.0.0.1 -P3306 -uroot -pPASSWORD testcenter_8<D:\\workspace\\workTestLab5.5\\.metadata\\.plugins\\org.eclipse.wst.server.core\\tmp1\\wtpwebapps\\TestLab\\WEB-INF/mysql/TC_blank.sql";
			Process process=Runtime.getRuntime().exec("cmd /c "+sql);
			System.out.println("数据导入中......");
			BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String s = null;
			if((s=bufferedReader.readLine())!=null){
				throw new Exception(s);
			}
			process.waitFor();
			System.out.println("数据导入完成!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addProjectInfo(Connection conn,Integer projectId) throws SQLException {
		Statement sta = conn.createStatement();
		 String newDatabaseTableName = new StringBuilder("testcenter_").append(projectId).append(".project_table").toString();
		 System.out.println("插入时项目名称:"+newDatabaseTableName);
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
	 * 添加项目测试负责人和项目负责人到user_table表中
	 * @param conn
	 * @param projectId
	 * @param pmArr
	 * @throws SQLException
	 */
	public void addUserToProject(Connection conn,Integer projectId,String[] pmArr) throws SQLException {
		Statement sta = conn.createStatement();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
		String clumn = "id,username,realname,password,email,phone,mobile,date_created,last_visit,enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count";
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".user_table(").append(clumn).append(",current_project_id) select ").append(clumn).append(",").append(projectId).append(" from testcenter.user_table where id = ").append(pmArr[0]).toString());
		if(pmArr[1] != null && !"".equals(pmArr[1]) && !pmArr[0].equals(pmArr[1])) 
		{
			sta.execute(new StringBuilder("insert into ").append(databaseName).append(".user_table(").append(clumn).append(",current_project_id) select ").append(clumn).append(",").append(projectId).append(" from testcenter.user_table where id = ").append(pmArr[1]).toString());
		}
		sta.close();
	}
	
	public void ModuleaddUserToProject(Connection conn,Integer projectId,Integer moduleProId) throws SQLException {
		Statement sta = conn.createStatement();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
		String clumn = "id,username,realname,password,email,phone,mobile,date_created,last_visit,enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count";
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".user_table(").append(clumn).append(",current_project_id) select ").append(clumn).append(",").append(projectId).append(" from testcenter_").append(moduleProId).append(".user_table ").toString());
		sta.close();
	}
	
	public void addUserRelevanceProject(Connection conn,Integer projectId,String[] pmArr) throws SQLException {
		Statement sta = conn.createStatement();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".project_user_list_table(project_id,user_id,access_level,is_book_mail) value(").append(projectId).append(",").append(pmArr[0]).append(",5,0)").toString());
		sta.execute(new StringBuilder("insert into testcenter.project_user_list_table(project_id,user_id,access_level,is_book_mail) value(").append(projectId).append(",").append(pmArr[0]).append(",5,0)").toString());
		if(pmArr[1] != null && !"".equals(pmArr[1]) && !pmArr[0].equals(pmArr[1])) 
		{
			sta.execute(new StringBuilder("insert into ").append(databaseName).append(".project_user_list_table(project_id,user_id,access_level,is_book_mail) value(").append(projectId).append(",").append(pmArr[1]).append(",2,0)").toString());		
			sta.execute(new StringBuilder("insert into testcenter.project_user_list_table(project_id,user_id,access_level,is_book_mail) value(").append(projectId).append(",").append(pmArr[1]).append(",2,0)").toString());		
		}
		sta.close();
	}
	/* ModuleaddUserRelevanceProject 按模板创建项目时添加用户及角色到用户项目表  */
	public void ModuleaddUserRelevanceProject(Connection conn,Integer projectId,Integer moduleProId,String[] pma,String condition) throws SQLException {
		Statement sta = conn.createStatement();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".project_user_list_table(project_id,user_id,access_level,is_book_mail) select ").append(projectId).append(",user_id,access_level,is_book_mail from testcenter_").append(moduleProId).append(".project_user_list_table where user_id not in(").append(condition).append(")").toString());
		sta.execute(new StringBuilder("insert into testcenter.project_user_list_table(project_id,user_id,access_level,is_book_mail) select ").append(projectId).append(",user_id,access_level,is_book_mail from testcenter_").append(moduleProId).append(".project_user_list_table where user_id not in(").append(condition).append(")").toString());
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".project_user_list_table(project_id,user_id,access_level,is_book_mail) values (").append(projectId).append(",").append(Integer.parseInt(pma[0])).append(",5,0)").toString());
		sta.execute(new StringBuilder("insert into testcenter.project_user_list_table(project_id,user_id,access_level,is_book_mail)values (").append(projectId).append(",").append(Integer.parseInt(pma[0])).append(",5,0)").toString());
		if(!"".equals(pma[1]) && (Integer.parseInt(pma[0])!=Integer.parseInt(pma[1]))){
			sta.execute(new StringBuilder("insert into ").append(databaseName).append(".project_user_list_table(project_id,user_id,access_level,is_book_mail) values (").append(projectId).append(",").append(Integer.parseInt(pma[1])).append(",2,0)").toString());
			sta.execute(new StringBuilder("insert into testcenter.project_user_list_table(project_id,user_id,access_level,is_book_mail)values (").append(projectId).append(",").append(Integer.parseInt(pma[1])).append(",2,0)").toString());
		}
		sta.close();
	}
	
		
	public String[] addDefaultPriority(Connection conn,Integer projectId,String[] pmArr) throws SQLException {
		String[] priorityIdArr = new String[2];
		Statement sta = conn.createStatement();
		ResultSet rs = null;
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
		
		sta.executeUpdate(new StringBuilder("insert into ").append(databaseName).append(".priority_table SELECT 0,").append(projectId).append(",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=6").toString(),Statement.RETURN_GENERATED_KEYS);
		rs = sta.getGeneratedKeys();
		if(rs.next()) {
			priorityIdArr[0] = rs.getObject(1).toString();
		}
		sta.executeUpdate(new StringBuilder("insert into testcenter.priority_table SELECT 0,").append(projectId).append(",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=6").toString());
		if(pmArr[1] != null && !"".equals(pmArr[1]) && !pmArr[0].equals(pmArr[1])) 
		{
			sta.executeUpdate(new StringBuilder("insert into ").append(databaseName).append(".priority_table SELECT 0,").append(projectId).append(",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=2").toString(),Statement.RETURN_GENERATED_KEYS);
			rs = sta.getGeneratedKeys();
			if(rs.next()) {
				priorityIdArr[1] = rs.getObject(1).toString();
			}
			sta.executeUpdate(new StringBuilder("insert into testcenter.priority_table SELECT 0,").append(projectId).append(",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=2").toString());
		}
		sta.close();
		return priorityIdArr;
	}
	
	public void ModuleaddDefaultPriority(Connection conn,Integer projectId,Integer moduleProId) throws SQLException {
		Statement sta = conn.createStatement();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
		sta.executeUpdate(new StringBuilder("insert into ").append(databaseName).append(".priority_table select 0,").append(projectId).append(",priority_field,fun_group_name,remark,access_level,is_default FROM testcenter_").append(moduleProId).append(".priority_table").toString());
		sta.close();
	}

	/**
	 * 添加用户权限信息
	 * @param conn
	 * @param projectId
	 * @param priorityIdArr
	 * @param pmArr
	 * @throws SQLException
	 */
	public void addUserRelevancePrority(Connection conn,Integer projectId,String[] priorityIdArr,String[] pmArr) throws SQLException {
		Statement sta = conn.createStatement();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".role_fun_group (project_id,fk_priority_id,username) values (").append(projectId).append(",").append(priorityIdArr[0]).append(",").append(pmArr[0]).append(")").toString());
		sta.execute(new StringBuilder("insert into testcenter.role_fun_group (project_id,fk_priority_id,username) values (").append(projectId).append(",").append(priorityIdArr[0]).append(",").append(pmArr[0]).append(")").toString());
		if(pmArr[1] != null && !"".equals(pmArr[1]) && !pmArr[0].equals(pmArr[1])) 
		{
			sta.execute(new StringBuilder("insert into ").append(databaseName).append(".role_fun_group (project_id,fk_priority_id,username) values (").append(projectId).append(",").append(priorityIdArr[1]).append(",").append(pmArr[1]).append(")").toString());					
			sta.execute(new StringBuilder("insert into testcenter.role_fun_group (project_id,fk_priority_id,username) values (").append(projectId).append(",").append(priorityIdArr[1]).append(",").append(pmArr[1]).append(")").toString());					
		}
		sta.close();
	}

	public void ModuleaddUserRelevancePrority(Connection conn, Integer projectId, Integer moduleProId,  String[] pkID,String[] userId,String condition) throws SQLException {
		Statement sta = conn.createStatement();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".role_fun_group (project_id,fk_priority_id,username) select ").append(projectId).append(",fk_priority_id,username from testcenter_").append(moduleProId).append(".role_fun_group where username not in (").append(condition).append(")").toString());
		sta.execute(new StringBuilder("insert into testcenter.role_fun_group (project_id,fk_priority_id,username) select ").append(projectId).append(",fk_priority_id,username from testcenter_").append(moduleProId).append(".role_fun_group where username not in(").append(condition).append(")").toString());
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".role_fun_group (project_id,fk_priority_id,username) values (").append(projectId).append(",").append(pkID[0]).append(",").append(userId[0]).append(")").toString());
		sta.execute(new StringBuilder("insert into testcenter.role_fun_group (project_id,fk_priority_id,username) values (").append(projectId).append(",").append(pkID[0]).append(",").append(userId[0]).append(")").toString());
		if(!"".equals(userId[1]) && Integer.parseInt(userId[0])!=Integer.parseInt(userId[1])){
			sta.execute(new StringBuilder("insert into ").append(databaseName).append(".role_fun_group (project_id,fk_priority_id,username) values (").append(projectId).append(",").append(pkID[1]).append(",").append(userId[1]).append(")").toString());
			sta.execute(new StringBuilder("insert into testcenter.role_fun_group (project_id,fk_priority_id,username) values (").append(projectId).append(",").append(pkID[1]).append(",").append(userId[1]).append(")").toString());
		}
		sta.close();
	}
	
	
	public void addProjectBaseInfo(Connection conn,Integer projectId) throws SQLException {
		Statement sta = conn.createStatement();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".tx_pklist (txcode,fldname,plname,type) select txcode,fldname,plname,type from testcenter.tx_pklist").toString());
		String clumnName = "plname,tx_index,tx_value,tx_desc,display,project_id,pk_id";
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".tx_pklistmemo (").append(clumnName).append(") select ").append(clumnName).append(" from testcenter.tx_pklistmemo").toString());
		sta.close();
	}
	
	public void ModuleaddProjectBaseInfo(Connection conn,Integer projectId,Integer moduleProId) throws SQLException {
		Statement sta = conn.createStatement();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".tx_pklist (txcode,fldname,plname,type) select txcode,fldname,plname,type from testcenter_").append(moduleProId).append(".tx_pklist").toString());
		String clumnName = "plname,tx_index,tx_value,tx_desc,display,project_id,pk_id";
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".tx_pklistmemo (").append(clumnName).append(") select ").append(clumnName).append(" from testcenter_").append(moduleProId).append(".tx_pklistmemo").toString());
		sta.close();
	}
	
	public void addProjectWorkflowInfo(Connection conn,Integer projectId) throws SQLException {
		  Statement pstmt = null;
		  try {
		    pstmt = conn.createStatement();
		    String db = null;
		    String sql = null;
		    
		    db = new StringBuilder("testcenter_").append(projectId).toString();
		    sql = new StringBuilder("insert into ").append(db).append(".sw_role select tx_index,tx_desc from ").append(db).append(".tx_pklistmemo pk where pk.plname = 'user_table_access_level'").toString();
		    pstmt.execute(sql);
		    sql = new StringBuilder("insert into ").append(db).append(".user select id,username,access_level from ").append(db).append(".user_table").toString();
		    pstmt.execute(sql);
		    pstmt.close();
		  } catch (SQLException e) {
		    throw e;
		  }
	}
	
	public List<HashMap<String,String>> getDatabaseFile(String fileDir) throws Exception {
		String fileName = "WEB-INF/project/project_database_module.xml";
		String filePath = new StringBuilder(String.valueOf(fileDir)).append(fileName).toString();
		File file = new File(filePath);
		if(!file.exists())
		{
			throw new Exception();
		}
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();  
		
		SAXBuilder sax = new SAXBuilder();
		// 禁止加载外部DTD和外部实体
		sax.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = sax.build(filePath);
		Element rootElement = document.getRootElement();

		List elementChildrens = rootElement.getChildren();
		HashMap<String, String> obj = null;
		Element elementChildren = null;
		Element columnElement = null;
		Element dataElement = null;
		int elementChildrensLen = (elementChildrens != null) ? elementChildrens.size() : 0;//判断是否有子节点
		for (int i = 0; i < elementChildrensLen; i++) {
			elementChildren = (Element)elementChildrens.get(i);//得到子节点
			obj = new HashMap<String, String>();
			obj.put("name", elementChildren.getAttributeValue("name"));//得到节点的属性值
			columnElement = elementChildren.getChild("column");
			obj.put("value", columnElement.getText());
			dataElement = elementChildren.getChild("data");
			if(dataElement != null)
			{
				obj.put("data", dataElement.getText());
			}
			else
			{
				obj.put("data", "");
			}
			list.add(obj);
		}
		return list;
	}
	
	@SuppressWarnings("unused")
	public Integer updateProjectNew(ProjectTable proj, Integer projectId) throws SQLException 
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = null;
		Integer[] oldUserId = new Integer[2];//原来的项目负责人id和测试负责人id
		Integer[] newUserId = new Integer[2];//新的项目负责人id和测试负责人id
		try 
		{
			session = openSession();
			log.info("1111111111111111111");
			List list = session.createQuery("from ProjectTable where id<>? and name =?").setInteger(0, proj.getId()).setString(1,proj.getName()).list();
			
			if(list != null && list.size() > 0) 
			{
				return 0;
			}
			log.info("1222222222222222222");
			ProjectTable tmpProj = (ProjectTable) session.load(ProjectTable.class, proj.getId());
			oldUserId[0] = Integer.parseInt(tmpProj.getPro_pm());
			if(tmpProj.getPro_testManager() != null && !"".equals(tmpProj.getPro_testManager())) 
			{
				oldUserId[1] = Integer.parseInt(tmpProj.getPro_testManager());
			}
			log.info("333333333333333333333333");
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
			tmpProj.setPro_pm_phone(proj.getPro_pm_phone());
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
			tmpProj.setManager(proj.getManager());
			log.info("44444444444444444444444");
			newUserId[0] = Integer.parseInt(proj.getPro_pm());
			if(proj.getPro_testManager() != null && !"".equals(proj.getPro_testManager())) 
			{
				newUserId[1] = Integer.parseInt(proj.getPro_testManager());
			}
			log.info("55555555555555555555555");
			conn = session.connection();
			conn.setAutoCommit(false);
			sql = "update project_table set name = ?,enabled = ?,description = ?,status = ?,pro_code = ?,pro_info = ?,pro_type = ?,pro_scope = ?,pro_parent_system = ?,pro_pm = ?,pro_pm_phone = ?,pro_test_type = ?,pro_planBeginTime = ?,pro_planEndTime = ?,pro_testResouce = ?,pro_testManager = ?,pro_tm_phone = ?,pro_beginTime = ?,pro_endTime = ?,pro_person_number = ?,pro_req_code = ?,manager = ? where id = ?";
			ps = conn.prepareStatement(sql);
			int index = 1;
			ps.setString(index++,tmpProj.getName());
			ps.setInt(index++,tmpProj.getEnabled());
			ps.setString(index++,tmpProj.getDescription());
			ps.setInt(index++,tmpProj.getStatus());
			ps.setString(index++,tmpProj.getPro_code());
			ps.setString(index++,tmpProj.getPro_info());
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
			ps.setString(index++,tmpProj.getPro_req_code());
			ps.setInt(index++,tmpProj.getManager());
			ps.setInt(index++, tmpProj.getId());
		    ps.executeUpdate();
		    sql = new StringBuilder("update testcenter_").append(projectId).append(".project_table set name = ?,enabled = ?,description = ?,").append("status = ?,pro_code = ?,pro_info = ?,pro_type = ?,pro_scope = ?,").append("pro_parent_system = ?,pro_pm = ?,pro_pm_phone = ?,pro_test_type = ?,").append("pro_planBeginTime = ?,pro_planEndTime = ?,pro_testResouce = ?,").append("pro_testManager = ?,pro_tm_phone = ?,pro_beginTime = ?,").append("pro_endTime = ?,pro_person_number = ?,pro_req_code = ?,manager = ?").toString();
		    ps = conn.prepareStatement(sql);
		    index = 1;
		    ps.setString(index++,tmpProj.getName());
		    ps.setInt(index++,tmpProj.getEnabled());
		    ps.setString(index++,tmpProj.getDescription());
		    ps.setInt(index++,tmpProj.getStatus());
		    ps.setString(index++,tmpProj.getPro_code());
		    ps.setString(index++,tmpProj.getPro_info());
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
		    ps.setString(index++,tmpProj.getPro_req_code());
		    ps.setInt(index++,tmpProj.getManager());
		    ps.executeUpdate();
		    if(proj.getEnabled().shortValue() == 2)
		    {				
		    	updateUserInfo(conn, projectId);
		    }
		    	addNewUserToProject(conn,projectId,newUserId);//若是用户新加入，插入user_table表
		    	//跟旧的tmpUserId对比，只删除不存在的id
		    if(oldUserId[0] == newUserId[0] && oldUserId[1] == newUserId[1]) {
		    	oldUserId[0] = oldUserId[1] = 0;
		    	newUserId[0] = newUserId[1] = 0;
		    } else if(oldUserId[0] == newUserId[0] && oldUserId[1] != newUserId[1]) {
		    	oldUserId[0] = 0;
		    	newUserId[0] = 0;
		    }
		    	deleteUserAndProjectRelate(conn,projectId,oldUserId,newUserId);//删除关系
		    	deleteUserAndPriorityRelate(conn,projectId,oldUserId,newUserId);
		    	UpdateUserAndProjectRelate(conn,projectId,newUserId);//更新关系
		    	UpdateUserAndPriorityRelate(conn,projectId,newUserId);
		    conn.commit();
		    StringUtilInitData.updateProjectInfo(tmpProj);
		}catch(Exception e)
		{
			e.printStackTrace();
			if(conn != null) 
			{
				conn.rollback();
			}
			throw new SQLException();
		}
		finally {
			if(conn != null) 
			{
				conn.close();
			}
			closeSession(session);
		}
		return 1;
	}
	
	/**
	 * 更新用户信息表中的分配的项目id
	 * @param conn
	 * @param projectId
	 * @throws SQLException
	 */
	public void updateUserInfo(Connection conn, Integer projectId) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement("update user_table set current_project_id = -1 where current_project_id = ?");
		ps.setInt(1, projectId);
		ps.executeUpdate();
		ps.close();
		ps = conn.prepareStatement(new StringBuilder("update testcenter_").append(projectId).append(".user_table set current_project_id = -1 where current_project_id = ?").toString());
		ps.setInt(1, projectId);
		ps.executeUpdate();
		ps.close();
	}
	
	/**
	 * 将项目库user_table中还不存在的新用户，从testcenter.user_table插入
	 * @param conn
	 * @param projectId
	 * @param newUserNames
	 * @throws SQLException
	 */
	public void addNewUserToProject(Connection conn,Integer projectId,Integer[] newUserNames) throws SQLException 
	{
		List<Integer> userIdList = new ArrayList<Integer>();
		userIdList.add(newUserNames[0]);
		if(newUserNames[1] != null) 
		{
			userIdList.add(newUserNames[1]);
		}
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
		String sql = new StringBuilder("select id from ").append(databaseName).append(".user_table where id = ").append(newUserNames[0]).append(" or id = ").append(newUserNames[1]).toString();
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		List<Integer> tempUserIdList = new ArrayList<Integer>();
		while (rs.next()) 
		{
			for(Integer userId : userIdList) 
			{
				if(rs.getInt(1) == userId) 
				{
					tempUserIdList.add(userId);
				}
			}
		}
		for(Integer tempUserId : tempUserIdList) 
		{
			userIdList.remove(tempUserId);
		}
		if(userIdList.size() > 0) 
		{
			String clumn = "id,username,realname,password,email,phone,mobile,date_created,last_visit,enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count";
			ps = conn.prepareStatement(new StringBuilder("insert into ").append(databaseName).append(".user_table(").append(clumn).append(",current_project_id) select ").append(clumn).append(",").append(projectId).append(" from testcenter.user_table where id = ?").toString());
			for(Integer userId : userIdList) 
			{
				ps.setInt(1, userId);
				ps.addBatch();
			}
			ps.executeBatch();
		}
		
	}
		
	/**
	 * 删除不在项目人员列表中的用户，都认为是删除
	 * @param conn
	 * @param projectId
	 * @param oldUserArr
	 * @param newUserArr
	 * @throws SQLException
	 */
	public void deleteUserAndProjectRelate(Connection conn,Integer projectId,Integer[] oldUserArr,Integer[] newUserArr) throws SQLException
	{
		List<Integer> userNames = new ArrayList<Integer>(4);
		userNames.add(oldUserArr[0]);
		if(oldUserArr[1] != null) 
		{
			userNames.add(oldUserArr[1]);
		}
		userNames.add(newUserArr[0]);
		if(newUserArr[1] != null) 
		{
			userNames.add(newUserArr[1]);
		}
		PreparedStatement ps = null;
		String sql=new StringBuilder("delete from testcenter_").append(projectId).append(".project_user_list_table where user_id = ?").toString();
		ps = conn.prepareStatement(sql);
		for(Integer userId : userNames) 
		{
			ps.setInt(1, userId);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		sql="delete from testcenter.project_user_list_table where user_id = ? and project_id = ?";
		ps = conn.prepareStatement(sql);
		for(Integer userId : userNames) 
		{
			ps.setInt(1, userId);
			ps.setInt(2, projectId);
			ps.addBatch();
		}
		ps.executeBatch();
		
		ps.close();
	}
	
	/**
	 * 删除不在项目人员列表中的用户（在权限关联表中），都认为是删除
	 * @param conn
	 * @param projectId
	 * @param oldUserArr
	 * @param newUserArr
	 * @throws SQLException
	 */
	public void deleteUserAndPriorityRelate(Connection conn,Integer projectId,Integer[] oldUserArr,Integer[] newUserArr) throws SQLException
	{
		List<Integer> userNames = new ArrayList<Integer>(4);
		userNames.add(oldUserArr[0]);
		if(oldUserArr[1] != null) 
		{
			userNames.add(oldUserArr[1]);
		}
		userNames.add(newUserArr[0]);
		if(newUserArr[1] != null) 
		{
			userNames.add(newUserArr[1]);
		}
		PreparedStatement ps = null;
		String sql=new StringBuilder("delete from testcenter_").append(projectId).append(".role_fun_group where userName = ?").toString();
		ps = conn.prepareStatement(sql);
		for(Integer userId : userNames) 
		{
			ps.setInt(1, userId);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		sql="delete from testcenter.role_fun_group where userName = ? and project_id = ?";
		ps = conn.prepareStatement(sql);
		for(Integer userId : userNames) 
		{
			ps.setInt(1, userId);
			ps.setInt(2, projectId);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}
	
	/**
	 * 更新前端传来的项目负责人和项目测试负责人权限关联表
	 * @param conn
	 * @param projectId
	 * @param newUserArr
	 * @throws SQLException
	 */
	public void UpdateUserAndProjectRelate(Connection conn,Integer projectId,Integer[] newUserArr) throws SQLException {
		PreparedStatement ps = null;
		String sql = null;
		Integer[] access_level = new Integer[]{5,2};
		int len = 2;
		if(newUserArr[1] == null || newUserArr[1].equals(newUserArr[0])) {
			len = 1;
		}
		ps = conn.prepareStatement(new StringBuilder("insert into testcenter_").append(projectId).append(".project_user_list_table values(?,?,?,?)").toString());
		for(int i = 0;i < len;i++) 
		{
			ps.setInt(1, projectId);
			ps.setInt(2, newUserArr[i]);
			ps.setInt(3, access_level[i]);
			ps.setInt(4, 0);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		ps = conn.prepareStatement("insert into testcenter.project_user_list_table values(?,?,?,?)");
		for(int i = 0;i < len;i++) 
		{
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
	 * 更新前端传来的项目负责人和项目测试负责人权限信息
	 * @param conn
	 * @param projectId
	 * @param newUserArr
	 * @throws SQLException
	 */
	@SuppressWarnings("unused")
	public void UpdateUserAndPriorityRelate(Connection conn,Integer projectId,Integer[] newUserArr) throws SQLException 
	{
		PreparedStatement ps = null;
		String sql = null;
		int[] priorityArr = new int[]{1,2};
		int len = 2;
		if(newUserArr[1] == null || newUserArr[1].equals(newUserArr[0])) {
			len = 1;
		}
		ps = conn.prepareStatement(new StringBuilder("insert into testcenter_").append(projectId).append(".role_fun_group values(default,?,?,?)").toString());
		for(int i = 0;i < len;i++) 
		{
			ps.setInt(1, projectId);
			ps.setInt(2, priorityArr[i]);
			ps.setInt(3, newUserArr[i]);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		ps = conn.prepareStatement("insert into testcenter.role_fun_group values(default,?,?,?)");
		for(int i = 0;i < len;i++) 
		{
			ps.setInt(1, projectId);
			ps.setInt(2, priorityArr[i]);
			ps.setInt(3, newUserArr[i]);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}
	
	/**
	 * <p>Title:existsPorjectPK_Id</p>
	 * <p>Description:校验项目代码唯一性</p>
	 * @param pkId 项目代码
	 */
	public boolean existsPorjectPK_Id(String pkId, Integer manager) {
		boolean exists = false;

		String sql = "FROM ProjectTable p WHERE p.pro_code=?";

		if(manager >0){
			sql=sql.concat(" and manager="+manager);
		}
		Session session = null;
		try {
			session = openSession();
			List<?> list = session.createQuery(sql)
				.setString(0, pkId)
				.list();
			if(list != null && list.size() > 0) {
				exists = true;
			}
		} finally {
			closeSession(session);
		}

		return exists;
	}
	
	public boolean existsPorjectPK_Id1(String pkId, Integer manager,Integer pid) {
		boolean exists = false;

		String sql = "FROM ProjectTable p WHERE p.pro_code=? and p.id <> ?";

		if(manager >0){
			sql=sql.concat(" and manager="+manager);
		}
		Session session = null;
		try {
			System.out.println(sql);
			session = openSession();
			List<?> list = session.createQuery(sql)
				.setString(0, pkId)
				.setInteger(1, pid)
				.list();
			if(list != null && list.size() > 0) {
				exists = true;
			}
		} finally {
			closeSession(session);
		}

		return exists;
	}
	
	public ProjectTable getPorjectById(Integer projectId) {
		Session session = null;
		ProjectTable project = null;
		try{
			session = openSession();
			project = (ProjectTable) session.get(ProjectTable.class, projectId);
		}catch(Exception  e){
			e.printStackTrace();
		}
		return project;
	}
	
	public void addOtherProjectWorkflow(Integer projectId,Integer workflowId) throws SQLException {
		Session session = null;
		Connection conn=null;
		PreparedStatement pstmt =null;
		String sql;
		
		String database = setDatabase(projectId);
		
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			sql="update project_table set workflow = ? where id = ?";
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
		}catch (SQLException e){
			conn.rollback();
			throw e;
		}finally {
			closeSession(null, pstmt, conn, session);
		}
	}
	
	
	public void copyBaseTables(Session session,Integer projectId) throws SQLException{
		
		Connection con=session.connection();
		Statement sta = con.createStatement();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".tx_pklist (txcode,fldname,plname,type) select txcode,fldname,plname,type from testcenter.tx_pklist").toString());
		String clumnName = "plname,tx_index,tx_value,tx_desc,display,project_id,pk_id";
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".tx_pklistmemo (").append(clumnName).append(") select ").append(clumnName).append(" from testcenter.tx_pklistmemo").toString());
		sta.close();
		con.close();
	}
	
	public boolean isNotExistsDatabase(String projectId){
		Session session = null;
	    Connection conn=null;
	    Statement ps =null;
	    ResultSet rs =null;
	    
        String database = setDatabase(Integer.parseInt(projectId));
	    try{
	    	session = openSession();
			conn = session.connection();
			ps = conn.createStatement();
		    ps.execute(new StringBuilder("DROP DATABASE IF EXISTS ").append(database).toString());
		    ps.executeUpdate(new StringBuilder("CREATE DATABASE IF NOT EXISTS ").append(database).append(" CHARSET=gb2312;").toString());
	        conn.commit();
	    }catch (Exception e) {
	    	return false;
		}finally {
			closeSession(rs, ps, conn, session);
		}
		return true;
	}
	
	@SuppressWarnings("unused")
	@Override
	public void copyTableToBaseDB(String projectId) throws SQLException {
		String database = setDatabase(Integer.parseInt(projectId));
		Session session = null;
	    Connection conn=null;
	    Statement ps =null;
	    ResultSet rs =null;
	    try {
	    	StringBuffer sql1=new StringBuffer();
	    	sql1.append(new StringBuilder(" insert into testcenter.user_table select * from ").append(database).append(".user_table t where t.id not in ").toString());
	    	sql1.append(" ( select t1.id from  testcenter.user_table t1 )");
	    	StringBuffer sql2=new StringBuffer();
	    	sql2.append(new StringBuilder(" insert into testcenter.project_table select * from ").append(database).append(".project_table t where t.id not in ").toString());
	    	sql2.append(" ( select t1.id from  testcenter.project_table t1 )");
	    	StringBuffer sql3=new StringBuffer();
	    	sql3.append(" insert into testcenter.project_user_list_table ");
	    	sql3.append(new StringBuilder(" select t.* from  ").append(database).append(".project_user_list_table t ").toString());
	    	sql3.append(" left join testcenter.project_user_list_table t1 ");
	    	sql3.append(" on t.project_id = t1.project_id and t.user_id=t1.user_id ");
	    	sql3.append(" where t1.project_id is null");
	    	session = openSession();
	    	conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.createStatement();
			ps.execute(sql1.toString());
			ps.execute(sql2.toString());
			ps.execute(sql3.toString());
			conn.commit();
	    }catch (Exception e) {
	    	e.printStackTrace();
	    	return;
		}finally {
			closeSession(rs, ps, conn, session);
		}
	}
	
	@Override
	public JSONArray loadProject_state(int projectId, String plname) {
		JSONArray returnarr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		String databaseName = "";
		if(projectId == -1) 
		{
			databaseName = "testcenter";
		} 
		else 
		{
			databaseName = setDatabase(projectId);
		}
		session = openSession();
		sql = new StringBuilder("select tx_index,tx_desc,pk_id from ").append(databaseName).append(".tx_pklistmemo where plname = ? order by tx_index").toString();
		conn = session.connection();
		try 
		{
			ps = conn.prepareStatement(sql);
			ps.setString(1, plname);
			rs = ps.executeQuery();
			while(rs.next()) 
			{
				JSONObject obj = new JSONObject();
				obj.put("plname", plname);
				obj.put("id", rs.getInt(1));
				obj.put("label", rs.getString(2));
				obj.put("pk_id", rs.getInt(3));
				returnarr.add(obj);
			}
			return returnarr;
		} catch (SQLException e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			closeSession(rs, ps, conn, session);
		}
		return returnarr;
	}

	@Override
	public boolean updateDictData(Integer projectId) {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			
			String sql = new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).append(".tx_pklistmemo").toString();
			stmt.execute(sql);
			
			sql = new StringBuilder("insert into ").append(DefaultSchema.getDatabase(projectId)).append(".tx_pklistmemo select * from tx_pklistmemo").toString();
			stmt.execute(sql);
			conn.commit();
		} catch(Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return true;
	}

	@Override
	public boolean updateData(Integer projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			Map<Integer, String> setMap = new HashMap<Integer, String>();
			Map<String, Integer> setGroupMap = new HashMap<String, Integer>();
			session = openSession();
			conn = session.connection();
			

			conn.setAutoCommit(false);
			String sql = new StringBuilder("select pk_id,group_name,name from ").append(DefaultSchema.getDatabase(projectId)).append(".allset").toString();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()) {
				if(rs.getString("name") == null || "".equals(rs.getString("name"))) {
					setGroupMap.put(rs.getString(2), rs.getInt(1));
				} else {
					setMap.put(rs.getInt(1), rs.getString(2));
				}
			}
			int count = 0;
			sql = new StringBuilder("update ").append(DefaultSchema.getDatabase(projectId)).append(".allset set parent_id=?,level=1 where pk_id=?").toString();
			ps = conn.prepareStatement(sql);
			for(Iterator iter = setMap.entrySet().iterator();iter.hasNext();) {
				Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) iter.next();
				ps.setInt(1, setGroupMap.get(entry.getValue()));
				ps.setInt(2, entry.getKey());
				ps.addBatch();
				count++;
				if(count % 50 == 0) {
					ps.executeBatch();
					count = 0;
				}
			}
			ps.executeBatch();		
			conn.commit();
			return true;
		} catch(Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}
	
	@SuppressWarnings("unused")
	@Override
	public List<Integer> findUsersInProject() {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Integer> returnUserList = new ArrayList<Integer>();
		try {
			session = openSession();
			conn = session.connection();
			String sqlstr = "SELECT DISTINCT user_id from testcenter.project_user_list_table";
			pstmt = conn.prepareStatement(sqlstr.toString());		
			rset = pstmt.executeQuery();		
			while (rset.next()) 
			{
				returnUserList.add(rset.getInt(1));
			}
			return returnUserList;
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			return returnUserList;
		} 
		finally 
		{
			closeSession(session);
		}
	}
}//end DaoImpl
