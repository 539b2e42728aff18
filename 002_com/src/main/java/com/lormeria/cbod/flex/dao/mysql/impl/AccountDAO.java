/*
 * Reads and writes user, project-membership and lookup-code data, using Hibernate sessions from
 * the inherited openSession. It mixes HQL, mapped native SQL and plain JDBC run on the session's
 * own connection. Several methods build on others: getAllUser turns getCurrentProjectUsers rows
 * into JSON, and getUserMap and getUserNameMap index the rows of getCurrentProjectAllUsers by id
 * or by label. The description maps from valuetodesc(pkname) have the shape that projects expects
 * for its accessMap. Most methods open their own session and pass it, with any JDBC objects, to
 * closeSession in a finally block, so calls share no session state.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.SysUserDto;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class AccountDAO extends DbConnection implements IAccountDAO {
	private static Log log = LogFactory.getLog(AccountDAO.class);
	/**
	 * Returns mapped UserTable entities joined to project membership, leaving out access level 7.
	 * A projectId of -1 drops both the project filter and the ordering, so a user belonging to
	 * several projects comes back once per membership row.
	 */
	public List<UserTable> getProjectUsers(int projectId) throws SQLException{
		Session session = null;
		try {
			session = openSession();
			String sql = "select {u.*} from user_table u inner join project_user_list_table pult on u.id = pult.user_id where u.access_level <>7";
			if(projectId!=-1){
				sql +=" and pult.project_id = ? order by u.access_level" ;
			}
			SQLQuery query = session.createSQLQuery(sql);
			// Binding the {u.*} alias to UserTable makes list() return entities rather than Object
			// arrays.
			query.addEntity("u",UserTable.class);
			// The parameter is bound only when the clause holding the ? was appended, matching the
			// check above.
			if(projectId!=-1){
				query.setInteger(0, projectId);
			}
			List<UserTable> list = query.list();
			return list;
		} finally{
			this.closeSession(session);
		}
	}
	/**
	 * Copies role rows for the project, left-joined to sys_user, into new UserTable objects by
	 * column position: login_id becomes username, user_name becomes realname, and role_id becomes
	 * roleid. A role row with no matching user gives id 0 and null names, because getInt reads SQL
	 * NULL as 0.
	 */
	public List<UserTable> getCurrentProjectUsers(int projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<UserTable> list = new ArrayList<UserTable>();
		try {
			session = openSession();
			// The JDBC connection comes from the session, so both are handed to closeSession
			// together.
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT s.id,s.login_id,s.user_name,s.user_email,s.access_level,r.projectManager,r.role_id from sys_user_role r ");
			sql.append("LEFT JOIN sys_user s ON r.user_id =s.id where r.project_id = ");
			sql.append(projectId);
			pstmt = conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();
			while (rset.next()) {
				UserTable ut = new UserTable();
				ut.setId(rset.getInt(1));
				ut.setUsername(rset.getString(2));
				ut.setRealname(rset.getString(3));
				// Column 5 is access_level; a NULL value reads as 0.
				ut.setAccessLevel(rset.getShort(5));
				ut.setRoleid(rset.getInt(7));
				list.add(ut);
			}
			return list;
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
	}
	/**
	 * projectId takes no part in the query; the method returns the id, login_id and user_name of
	 * every sys_user row.
	 */
	public List<UserTable> getCurrentProjectAllUsers(int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<UserTable> list = new ArrayList<UserTable>();
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("select id,login_id,user_name from ");
			sql.append("sys_user u ");
			pstmt = conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();
			while (rset.next()) {
				UserTable ut = new UserTable();
				ut.setId(rset.getInt(1));
				ut.setUsername(rset.getString(2));
				ut.setRealname(rset.getString(3));
				list.add(ut);
			}
			return list;
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Each user becomes {id, label, name}, where label is the login name followed by the real name
	 * in 【】. For example, id 3, login "u01" and name "Alpha" give label "u01【Alpha】". A null
	 * username or realname makes concat throw NullPointerException.
	 */
	public JSONArray getAllUser(int projectId) throws SQLException{
		JSONArray userMap = new JSONArray();
		List<UserTable> userList = this.getCurrentProjectUsers(projectId);
		for(UserTable user : userList){
			JSONObject json = new JSONObject();
			json.put("id",user.getId());
			json.put("label",user.getUsername().concat("【").concat(user.getRealname()).concat("】"));
			json.put("name", user.getUsername());
			userMap.add(json);
		}
		return userMap;
	}
	/**
	 * Builds the same label as getAllUser, keyed by id. If an id repeats, the label from the later
	 * row is kept.
	 */
	public Map<Integer,String> getUserMap(int projectId) throws SQLException{
		Map<Integer,String> userMap = new HashMap<Integer,String>();
		List<UserTable> userList = this.getCurrentProjectAllUsers(projectId);
		for(UserTable user : userList){
			userMap.put(user.getId(),user.getUsername().concat("【").concat(user.getRealname()).concat("】"));
		}
		return userMap;
	}

	/**
	 * Inverse of getUserMap. When two users share a label, the id from the later row wins.
	 */
	public Map<String,Integer> getUserNameMap(int projectId) throws SQLException{
		Map<String,Integer> userMap = new HashMap<String,Integer>();
		List<UserTable> userList = this.getCurrentProjectAllUsers(projectId);
		for(UserTable user : userList){
			userMap.put(user.getUsername().concat("【").concat(user.getRealname()).concat("】"),user.getId());
		}
		return userMap;
	}
	/**
	 * session.get returns null when no row has this id. The entity is detached once the session
	 * closes, so lazy associations cannot be loaded afterwards.
	 */
	public UserTable queryUser(int userId){
		Session session = openSession();
		UserTable user = (UserTable)session.get(UserTable.class, userId);
		session.close();
		return user;
	}
	/**
	 * First persists the entity in its own Hibernate transaction, committed before anything else
	 * runs. Then, if currentProjectId is not -1, it rewrites every column of the same user_table
	 * row through JDBC.
	 */
	public void updateUser(UserTable user) throws SQLException {
		Session session = null;
		Transaction tx = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			session = this.openSession();
			tx = session.beginTransaction();
			session.saveOrUpdate(user);
			session.flush();
			tx.commit();
			//有项目信息则把项目信息复制到用户相应的表里
			if(user.getCurrentProjectId()!=-1){
				String updateUser_sql = "update user_table set username=?,realname=?,password=?,email=?,phone=?,mobile=?,date_created=?,last_visit=?,enabled=?,protected=?,access_level=?,login_count=?,lost_password_request_count=?,failed_login_count=?,current_project_id=? where id=?";
				conn = session.connection();
				ps = conn.prepareStatement(updateUser_sql);
				ps.setString(1,user.getUsername());
				ps.setString(2,user.getRealname());
				ps.setString(3,user.getPassword());
				ps.setString(4,user.getEmail());
				ps.setString(5,user.getPhone());
				ps.setString(6,user.getMobile());
				// Both dates are sent as their toString text, so dateCreated and lastVisit must be
				// non-null. Otherwise a NullPointerException is raised after the Hibernate commit
				// has already stored the entity.
				ps.setString(7,user.getDateCreated().toString());
				ps.setString(8,user.getLastVisit().toString());
				ps.setShort(9,user.getEnabled());
				ps.setShort(10,user.getProtected_());
				ps.setShort(11,user.getAccessLevel());
				ps.setInt(12,user.getLoginCount());
				ps.setShort(13,user.getLostPasswordRequestCount());
				ps.setShort(14,user.getFailedLoginCount());
				ps.setInt(15,user.getCurrentProjectId());
				ps.setInt(16,user.getId());
				ps.executeUpdate();
				// The earlier tx.commit ran before this statement, so this commit on the session's
				// connection is what commits the JDBC update.
				conn.commit();
			}
		}finally{
			// null stands for the result set, since this method never opens one.
			closeSession(null, ps, conn, session);
		}
	}
	/**
	 * 描述:根据value值获取描述
	 *
	 * @param pkname
	 * @param valueList
	 * @return
	 * @throws SQLException
	 */
	public String valuetodesc(String pkname,List<Integer> valueList) throws SQLException{
		// An empty list returns "" before any session is opened.
		if(valueList.isEmpty())return "";
		Session session = openSession();
		String desc = "";
		StringBuffer condition = new StringBuffer();
		// Builds the in-list text; values [2, 5] give "(2,5)".
		for(Integer value: valueList){
			if(condition.length()>0){
				condition.append(",");
			}else{
				condition.append("(");
			}
			condition.append(value);
		}
		condition.append(")");
		String SQL = "from Tx_pklistmemo a where a.value in "+condition+" and a.plname=?";
		try{
			Query hqlQuery = session.createQuery(SQL);
			hqlQuery.setString(0, pkname);
			List<Tx_pklistmemo> query = hqlQuery.list();
			// When several values match, only the first row's description is returned. The query
			// has no ordering, so which row comes first is not fixed.
			if(query==null||query.size()==0)return "";
			Tx_pklistmemo pklist = query.get(0);
			desc = pklist.getDesc();
		}finally{
			closeSession(session);
		}
		return desc;
	}
	/**
	 * Maps every value under this plname to its description. It returns an empty map when nothing
	 * matches, and a repeated value keeps the description from the later row.
	 */
	public Map<Integer,String> valuetodesc(String pkname) throws SQLException{
		Session session = openSession();
		Map<Integer,String> accessLevelMap = new HashMap<Integer, String>();
		String SQL = "from Tx_pklistmemo a where a.plname=?";
		try{
			Query hqlQuery = session.createQuery(SQL);
			hqlQuery.setString(0, pkname);
			List<Tx_pklistmemo> query = hqlQuery.list();
			if(query==null||query.size()<=0)return accessLevelMap;
			for(Tx_pklistmemo pklist:query){
				accessLevelMap.put(pklist.getValue(), pklist.getDesc());
			}
			
		}finally{
			closeSession(session);
		}
		return accessLevelMap;
	}
	//返回当前登陆用户的所有项目名称
	public JSONArray projects(int myid,Map<Integer,String> accessMap) throws SQLException{
		Session session = null;
		JSONArray jsonArr = new JSONArray();
		
		try {
			Map<String,StringBuffer> projectMap = new HashMap<String, StringBuffer>();
			session = openSession();
			String sql = "select name,access_level from project_table pt " +
			"inner join  project_user_list_table" +
			" pult on pt.id = pult.project_id where pult.user_id = " + myid;
			List list = session.createSQLQuery(sql).list();
			for (int i = 0; i < list.size(); i++) {
				Object[] ob = (Object[]) list.get(i);
				if(projectMap.containsKey(ob[0].toString())){
					// An access level missing from accessMap is appended as the text "null". A
					// non-numeric access_level throws NumberFormatException.
					projectMap.get(ob[0]).append(",").append(accessMap.get(Integer.parseInt(ob[1].toString().trim())));
				}else{
					StringBuffer sb = new StringBuffer();
					sb.append(accessMap.get(Integer.parseInt(ob[1].toString().trim())));
					projectMap.put(ob[0].toString(), sb);
				}
			}
			// Output order follows HashMap iteration, not the order the query returned the rows.
			Iterator<Map.Entry<String,StringBuffer>> iter = projectMap.entrySet().iterator(); 
			while(iter.hasNext()){
				Map.Entry<String,StringBuffer> entry = iter.next();
				JSONObject json = new JSONObject();
				json.put("label", entry.getKey());
				json.put("role", entry.getValue().toString());
				jsonArr.add(json);
			}
			return jsonArr;
		} finally {
			this.closeSession(session);
		}
	}

	/**
	 * Looks up an enabled user by name, then compares the stored password with a value derived
	 * from pwd. When securityFlag is "md5", that value is the MD5 of pwd concatenated with the
	 * username; otherwise it is encrypt1(pwd, id). A mismatch, no match, or any exception
	 * (including more than one match in uniqueResult) gives null.
	 */
	public UserTable getUserByName(String userName,String pwd){
		Session session = null;
		try {
			session = this.openSession();
			String hql = "from UserTable nut where nut.username=?  and nut.enabled=1";
			Query query = session.createQuery(hql);
			query.setString(0, userName);
			UserTable userTable = (UserTable) query.uniqueResult();
			if (userTable == null) return null;
			System.out.println(StringUtilInitData.securityFlag);
			if ("md5".equals(StringUtilInitData.securityFlag)) {
				if (userTable.getPassword().equals(StringUtil.MD5(pwd.concat(userTable.getUsername())))) {
					return userTable;
				} else {
					return null;
				}				
			} else {
				if (userTable.getPassword().equals(StringUtil.encrypt1(pwd,userTable.getId()))) {
					return userTable;
				} else {
					return null;
				}
			}
		} catch (Exception he) {
			log.error(he.getMessage());
			log.error(he.getMessage());
		}finally{
			this.closeSession(session);
		}
		return null;
	}
	
	/**
	 * Inserts or updates the single userLocalInfo row for userId, depending on whether the select
	 * finds one. A SQLException is logged and swallowed, so the caller is never told about a
	 * failure.
	 */
	public void upUserLocalInfo(String userId,String currentIp,String currentPort){
		String query = "select userId from testcenter.userLocalInfo where userId = ?";
		String insert = "insert into testcenter.userLocalInfo(`currentip`,`currentPort`,`userId`) values(?,?,?)";
		String update = "update testcenter.userLocalInfo set currentip = ? , currentPort = ? where userId = ?";
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		session = this.openSession();
		conn = session.connection();
		try {
			ps = conn.prepareStatement(query);
			ps.setString(1, userId);
			rs = ps.executeQuery();
			if(rs.next()){//update
				// The select statement is closed before the variable is reused. rs stays
				// referenced and is closed in the finally block.
				ps.close();
				ps = conn.prepareStatement(update);
				ps.setString(1, currentIp);
				ps.setString(2, currentPort);
				ps.setString(3, userId);
				ps.executeUpdate();
			}else{//insert
				ps.close();
				ps = conn.prepareStatement(insert);
				// The indexes follow the insert's column list (currentip, currentPort, userId),
				// even though they are set out of order.
				ps.setString(3, userId);
				ps.setString(1, currentIp);
				ps.setString(2, currentPort);
				ps.executeUpdate();
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * Returns null when no row has this id. Any exception is logged and also gives null.
	 */
	public UserTable getUserById(Integer id){
		Session session = null;
		UserTable userTable = null;
		try {
			session = this.openSession();
			String hql = "from UserTable nut where nut.id=?";
			Query query = session.createQuery(hql);
			query.setInteger(0, id);
			userTable = (UserTable) query.uniqueResult();
		} catch (Exception he) {
			log.error(he.getMessage());
			log.error(he.getMessage());
		}finally{
			this.closeSession(session);
		}
		return userTable;
	}

    /**
     * 根据用户获取功能按钮权限 (用于全局button控制)
     * @param userId
     * @return
     */
    public String getModuleButRole(int userId,int projectId) {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        List<String> remarkList = new ArrayList<String>();
        Map<Integer,String> access = new HashMap<Integer, String>();
        session = this.openSession();
        conn = session.connection();
        StringBuilder sql = new StringBuilder();
        // Each row gives a remark string whose characters are read as flags, with '1' meaning
        // granted, plus an access level. projectId takes no part in the query.
        sql.append("select pt.remark,access_level from priority_table as pt left join role_fun_group as rg on pt.pk_id=rg.fk_priority_id ")
                .append("where rg.username=");
        sql.append(userId);
        try {
            pstmt = conn.prepareStatement(sql.toString());
            rset = pstmt.executeQuery();

            while(rset.next())
            {
                remarkList.add(rset.getString(1));
                // Access levels are kept only as keys, so they can be tested for membership below.
                access.put(rset.getInt(2),"");
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            // A SQL failure returns "", the same result as a user with no rows.
            return "";
        }finally {
            this.closeSession(rset, pstmt, conn, session);
        }
        if(remarkList.size()>0){
            // The output length is the total number of entries across all arrays in butMap.
            int len = 0;
            for(Map.Entry<Integer,JSONArray> b:StringUtilInitData.butMap.entrySet()){
                JSONArray arr = b.getValue();
                len+= arr.size();
            }
            // lockKey stays true only when every remark is null, and then every position becomes
            // '1'.
            boolean lockKey = true;
            for(String str :remarkList){
                if(str!=null){
                    lockKey = false;
                    break;
                }
            }

            StringBuffer priorityField = new StringBuffer();
            char indexflag = '0';
            // Position i becomes '1' if any remark has '1' at index i, so the remarks are OR-ed
            // together, and a shorter remark counts as '0' past its end. For example, remarks
            // "0101" and "0011" with len 6 give "011100".
            for(int i=0;i<len;i++){
                if(!lockKey){
                    indexflag = '0';
                    for(String str :remarkList){

                        if(str!=null&&str.length()>i&&str!=""){
                            char indexvalue = str.charAt(i);
                            if(indexvalue=='1'){
                                indexflag = '1';
                                break;
                            }

                        }
                    }
                    priorityField.append(indexflag);
                }else{
                    priorityField.append('1');
                }

            }
            // A row with access level 5 overrides the merge and sets every position to '1'.
            if(access.containsKey(5)){
                for(int i =0;i<len;i++){
                    priorityField.replace(i, (i+1), "1");
                }
            }
            System.out.println("最后合并的权限"+priorityField.toString());
            return priorityField.toString();
        }
        return "";
    }
    
    /**
     * Returns {ip, port} for the user. Both entries stay null when no row exists or a SQLException
     * is logged.
     */
    public String[] getUserLocalInfo(String userId){
		String query = "select currentip,currentPort from testcenter.userLocalInfo where userId = ?";
		String[] returnString = new String[2];
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		session = this.openSession();
		conn = session.connection();
		try {
			ps = conn.prepareStatement(query);
			ps.setString(1, userId);
			rs = ps.executeQuery();
			if(rs.next()){
				returnString[0] = rs.getString(1);
				returnString[1] = rs.getString(2);
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			this.closeSession(rs, ps, conn, session);
		}
		return returnString;
    }

	/**
	 * queryStr is appended unchanged as the WHERE clause. An empty string returns an empty list
	 * without querying, and a null queryStr makes concat throw NullPointerException.
	 */
	public List<SysUserDto> getSysUser(String queryStr) {
		List<SysUserDto> list = new ArrayList<SysUserDto>();
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = "SELECT DISTINCT user_id,login_id,user_name,project_id,p.name FROM sys_user_role sur LEFT JOIN" +
				" sys_user su ON sur.user_id=su.id inner join " +
				"pm_eps p on p.id = sur.project_id";
		if(!"".equals(queryStr)){
			sql=sql.concat(" where ").concat(queryStr);
			try {
				pstmt = conn.prepareStatement(sql);
				rset = pstmt.executeQuery();
				while (rset.next()) {
					SysUserDto user = new SysUserDto();
					// Ids and project ids are read as strings to match the SysUserDto fields.
					user.setId(rset.getString(1));
					user.setLoginId(rset.getString(2));
					user.setUsername(rset.getString(3));
					user.setProjectId(rset.getString(4));
					user.setProjectName(rset.getString(5));
					list.add(user);
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			} finally {
				this.closeSession(rset, pstmt, conn, session);
			}
		} else {
			this.closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

}
