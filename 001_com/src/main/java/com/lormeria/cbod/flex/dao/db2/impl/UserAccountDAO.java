package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IUserAccountDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.rennotra.engine.Engine;

public class UserAccountDAO extends BugManageDAO implements IUserAccountDAO
{
	Logger log = Logger.getLogger(UserAccountDAO.class);
	@Override
	public Integer getAlluserCount(int type, Integer manager) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Integer result = null;
		Integer resultCount=0;
		try
		{
			session = this.openSession();
			conn = (Connection) session.connection();
			
			String sql = "select count(*) from testcenter.User_Table where enabled = 1 and access_level !=7";
			
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultCount=rset.getInt(1);
			}
			result = Integer.valueOf(resultCount);
			return result;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
	}

	@Override
	public List<UserTable> getAlluser(int pageIndex, int pageCount, int type, Integer manager) throws Exception {
		List<UserTable> list = new ArrayList<UserTable>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sql = new StringBuffer().append("select * from (select id,username,realname,password,email,date_created,access_level,current_project_id,last_visit,enabled,rownumber()over() as rownumber_ from ").append("testcenter").append(".user_table  where enabled = 1");

		if(type == 1){  //登录角色为项目管理员。即：普通用户
			sql.append(" and access_Level != 7");
		}else{
			sql.append(" and access_Level = 7");  //登录角色为admin
		}
		sql.append(") as temp_ where rownumber_ between ? and ?");
		try
		{
			session = openSession();
			conn = session.connection();
			UserTable user = null;
			int firstResult = (pageIndex - 1) * pageCount + 1;
			int maxResult = firstResult + pageCount;
			
			pstmt = conn.prepareStatement(sql.toString());
			
			pstmt.setInt(1, firstResult);
			pstmt.setInt(2, maxResult);
			rset = pstmt.executeQuery();
			while(rset.next()){
				user = new UserTable();
				user.setId(rset.getInt(1));
				user.setUsername(rset.getString("username"));
				user.setRealname(rset.getString("realname"));
				user.setPassword(rset.getString("password"));
				user.setEmail(rset.getString("email"));
				user.setDateCreated(rset.getDate("date_created"));
				user.setLastVisit(rset.getTimestamp("last_visit"));
				user.setAccessLevel(rset.getShort("access_level"));
				user.setCurrentProjectId(rset.getInt("current_project_id"));
				user.setEnabled(rset.getShort("enabled"));

				list.add(user);
			}
			
			return list;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
	}

	@Override
	public boolean isUserExist(String userName, int userId,Integer manager) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try
		{
			session = this.openSession();
			conn = (Connection) session.connection();
			
			String sql = "select count(*) from testcenter.User_table where username = ? and id != ?";
			
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, userName);
			pstmt.setInt(2, userId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				if(rset.getInt(1) > 0){
					return true;
				}else{
					return false;
				}
			}
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return false;
	}

	@Override
	public int addUser(UserTable user) throws Exception {

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt= null;
		ResultSet rset  = null;
		try
		{
			session = this.openSession();
			conn = session.connection();
			if(user.getId() == null){//id为空认为就是创建新的用户
				StringBuffer sql = new StringBuffer().append("insert into ").append("testcenter")
						.append(".user_table ").append("(username,realname,email,date_created,last_visit,enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count,current_project_id)")
						.append("values (?,?,?,?,?,1,0,?,0,0,0,-1)");

				pstmt = conn.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
				pstmt.setString(1, user.getUsername());
				pstmt.setString(2, user.getRealname());
				pstmt.setString(3, user.getEmail());
				pstmt.setDate(4, StringUtil.getNowDate());
				pstmt.setDate(5, StringUtil.getNowDate());
				pstmt.setInt(6, user.getAccessLevel());
				pstmt.execute();
				rset = pstmt.getGeneratedKeys();				
				 if(rset.next()){
					 user.setId(rset.getInt(1));
				 }
				 if(user.getId() > 0){
					 user.setPassword(StringUtil.encrypt(user.getPassword(), user.getId()));
				 }	
				 sql.delete(0, sql.length());
				 sql.append("update ").append("testcenter").append(".user_table set password = ? where id = ?");
				 pstmt = conn.prepareStatement(sql.toString());
				 pstmt.setString(1, user.getPassword());				 
				 pstmt.setInt(2, user.getId());
				 pstmt.executeUpdate();
			}else {
				StringBuffer sql = new StringBuffer();
				sql.append("update ").append("testcenter").append(".user_table set username = ?,realname = ?,email = ?,access_level = ?,password = ? where id = ?");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setString(1, user.getUsername());
				pstmt.setString(2, user.getRealname());
				pstmt.setString(3, user.getEmail());
				pstmt.setInt(4, user.getAccessLevel());
				pstmt.setString(5, user.getPassword());
				pstmt.setInt(6, user.getId());
				pstmt.executeUpdate();
			}
			
			conn.commit();
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage());
			throw ex;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return user.getId();
	}

	@Override
	public void updateUser(UserTable user, int projectId)
			throws Exception 
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt= null;
		try
		{
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuffer sql = new StringBuffer();
			sql.append("update ").append("testcenter").append(".user_table set username = ?,realname = ?,email = ?,access_level = ?,password = ? where id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, user.getUsername());
			pstmt.setString(2, user.getRealname());
			pstmt.setString(3, user.getEmail());
			pstmt.setInt(4, user.getAccessLevel());
			pstmt.setString(5, user.getPassword());
			pstmt.setInt(6, user.getId());
			pstmt.executeUpdate();
			
			if(user.getCurrentProjectId() != -1){
				String updateUser_sql = new StringBuilder("update ").append(setDatabase(user.getCurrentProjectId())).append(".user_table ")
						.append("set username=?,realname=?,password=?,email=?,current_project_id=? where id=?").toString();
				PreparedStatement ps = conn.prepareStatement(updateUser_sql);
				ps.setString(1, user.getUsername());
				ps.setString(2, user.getRealname());
				ps.setString(3, user.getPassword());
				ps.setString(4, user.getEmail());
				ps.setInt(5, user.getCurrentProjectId());
				ps.setInt(6, user.getId());
				ps.executeUpdate();
			}
			conn.commit();
			
		}catch(Exception ex){
			log.error(ex.getMessage());
			ex.printStackTrace();
			throw ex;
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * 重新刷新user表的数据到流程引擎
	 * @param session
	 * @throws SQLException
	 */
	private void refreshUser(Session session) throws SQLException {
		Query query = null;
		String hql = null;
		hql = "from UserTable u";
		query = session.createQuery(hql);
		List list = query.list();//list中得到的数据是表中所有的user
		Set<Engine.UserEntry> userset = new HashSet<Engine.UserEntry>();
		for(Iterator i = list.iterator(); i.hasNext();){
			UserTable usertable = (UserTable)i.next();
			Engine.UserEntry user = new Engine.UserEntry();
			user.userid = usertable.getId();
			user.name   = usertable.getUsername();
			user.roleid = usertable.getAccessLevel(); //roleid放的是accessLevel，所以user中的roleid即是accessLevel
			userset.add(user);
		}
		Engine engine = Engine.getInstance();
		engine.clearUserDefinitions();
		engine.ImportUserDefinitions(userset);
	}

	@Override
	public String removeUser(Integer[] ids, String lang) throws Exception {		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt=null ;
		try{
			session = this.openSession();
			conn = session.connection();
			String sql = "delete from testcenter.user_table where id = ?";
			pstmt = conn.prepareStatement(sql);
			String returnInfo = "";
			for(int i = 0;i < ids.length;i++){
				returnInfo = deluser(ids[i], session, lang);
				if(returnInfo != null){
					return returnInfo;
				}else{
					pstmt.setInt(1, ids[i]);
					pstmt.addBatch();
				}
			}	
			
			pstmt.executeBatch();	
			conn.commit();	
			return null;
		}
		 finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * 删除用户
	 * @param uid ： id
	 */
	public String deluser(int uid, Session session, String lang) throws Exception{
		UserTable user = (UserTable)session.load(UserTable.class, uid);
		if(user.getUsername().equals("admin")){ //不能删除admin用户
			return TCLang.getString("userAccountDao.cannotDelete", lang); 
		}
		session.delete(user);
		return null;
	}

	@Override
	public void resetUserPassword(int uid) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt= null;
		try{
			session = this.openSession();
			conn = session.connection();			
			StringBuffer sql = new StringBuffer();
			sql.append("update ").append("testcenter").append(".user_table set password = ? where id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, StringUtil.encrypt("111111", uid));
			pstmt.setInt(2, uid);
			pstmt.executeUpdate();
			
			conn.commit();
		}finally{
			closeSession(null, pstmt, conn, session);
		}
		
	}

	/**
	 * 判断用户是否可以被删除（是否已登录到其他项目）
	 * @param ids ： 用户id
	 * @param lang ： 语言
	 */
	@Override
	public String isUsersExit(Integer[] ids,String lang) throws Exception {
		String returnMsg ="";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt= null;
		ResultSet rset  = null;

		try{
			session = this.openSession();
			conn = session.connection();
			
			List<String> list = null;
			//先查出所有登录到其他项目的用户
			String sql = "select username from testcenter.Login_History l where ";
			for(int i = 0; i < ids.length; i++){
				if(i == 0){
					sql += " username like '" + ids[i] + "_%'";
				}else{
					sql += " or username like '" + ids[i] + "_%'";
				}
			}
			sql += " group by username"; //去掉重复的
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(list == null)
				{
					list = new ArrayList<String>();
				}
				list.add(rset.getString(1));
			}
			
			//根据查出的username得到uid
			if(list != null && list.size() > 0){
				String sql1 = "select username from testcenter.user_table u where ";
				String userId = null;
				for(int i = 0; i < list.size(); i++){
					userId = list.get(i).toString().split("_")[0];
					if(i == 0){
						sql1+=" u.id="+userId;
					}else{
						sql1+=" or u.id="+userId;
					}
				}
				
				List<String> userList = new ArrayList<String>();
				String userMsg = "";
				pstmt = conn.prepareStatement(sql1);
				rset = pstmt.executeQuery();
				while(rset.next()){
					userList.add(rset.getString(1));
					if(!userMsg.equals("")){
						userMsg = userMsg.concat("，");
					}
					userMsg = userMsg.concat(rset.getString(1));
				}
				
				for(int i = 0; i < userList.size(); i++){
					if(i == 0){
						userMsg += ("[" + userList.get(i));
					}else{
						userMsg += ("，" + userList.get(i));
					}
				}
				String msg=TCLang.getString("userAccountDao.cannotLogin", lang);
				returnMsg = (msg.substring(0,5)) + "[" + userMsg + "]" + msg.substring(5);
			}
		}
		finally{
			closeSession(session);
		}
		return returnMsg;
	}

	/**
	 * 载入可供项目添加用户使用的用户（不包括admin）
	 * 
	 * @return JSONArray
	 */
	@Override
	public JSONArray loadProjUsersAvaliable(Integer manager) throws SQLException {
		JSONArray list = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		try{
			pstmt = conn.prepareStatement("SELECT id ,username FROM testcenter.user_table where access_level != 7");
			rs = pstmt.executeQuery();
			JSONObject json = null;
			while(rs.next()){
				if(list == null){
					list = new JSONArray();
				}				
				json = new JSONObject();
				json.put("userid", rs.getInt(1));
				json.put("username", rs.getString(2));
				list.add(json);
			}
		}finally{
			closeSession(rs, pstmt, conn, session);
		}
		
		return list;
	}

	/**
	 * 使用条件查询查询获取所有授权用户总数
	 * 
	 * @return Integer
	 */
	@Override
	public Integer getAlluserCountByCondition(String condition,
			List<String> userList) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Integer result = null;
		Integer resultCount=0;
		try
		{
			session = this.openSession();
			conn = (Connection) session.connection();
			
			String sql = "select count(*) from testcenter.User_Table where enabled = 1 and access_level !=7 and ("+condition+")";
			
			pstmt = conn.prepareStatement(sql);
			int i = 1;
			for (String username:userList) {
				pstmt.setString(i++, username.concat("%"));
			}
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultCount=rset.getInt(1);
			}
			result = Integer.valueOf(resultCount);
			return result;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * 使用条件查询获取所有授权用户
	 * 
	 * @return List<UserTable>
	 */
	@Override
	public List<UserTable> getAlluserByCondition(int pageIndex, int pageCount,
			String condition, List<String> userList) throws Exception {
		List<UserTable> list = new ArrayList<UserTable>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sql = new StringBuffer().append("select id,username,realname,password,email,date_created,access_level,current_project_id,last_visit,enabled,rownumber()over() as rownumber_ from ").append("testcenter").append(".user_table  ")
				.append("where enabled = 1 and access_Level != 7 and (").append(condition).append(")");
		try
		{
			session = openSession();
			conn = session.connection();
			UserTable user = null;	
			
			pstmt = conn.prepareStatement(sql.toString());
			int i = 1;
			for (String username:userList) {
				pstmt.setString(i++, username.concat("%"));
			}
			rset = pstmt.executeQuery();
			while(rset.next()){
				user = new UserTable();
				user.setId(rset.getInt(1));
				user.setUsername(rset.getString("username"));
				user.setRealname(rset.getString("realname"));
				user.setPassword(rset.getString("password"));
				user.setEmail(rset.getString("email"));
				user.setDateCreated(rset.getDate("date_created"));
				user.setLastVisit(rset.getTimestamp("last_visit"));
				user.setAccessLevel(rset.getShort("access_level"));
				user.setCurrentProjectId(rset.getInt("current_project_id"));
				user.setEnabled(rset.getShort("enabled"));

				list.add(user);
			}
			
			return list;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
	}

	@Override
	public void updateAllUsers(List<UserTable> userList) throws SQLException {
		
	}

	@Override
	public Map<Integer, UserTable> getAlluser() {
		return null;
	}

	@Override
	public List<UserTable> getAlluserByQueryName(String condition,
			List<String> nameList, Integer manager) throws Exception {
		return null;
	}

	@Override
	public String getUserNameByID(String userid) throws SQLException {
		return null;
	}
}
