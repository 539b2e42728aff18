/*
 * Reads and writes project records, project membership, role groups, categories, daily work
 * reports and personal bug and case lists, using JDBC on connections taken from Hibernate
 * sessions. Most public methods open a session, take its connection, run SQL, and hand the result
 * set, statement, connection and session to closeSession in a finally block. Helpers that receive
 * a Connection leave it open for the caller. Membership and role-group writes are made twice in
 * one transaction: once in the shared testcenter schema and once in the schema that
 * DefaultSchema.getDatabase gives for the project. Creating a project inserts the testcenter row,
 * then executeDatabase builds the schema and runs a fixed order of copy steps on the same
 * connection before a single commit; a failure rolls back and runs the drop script.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.PriorityTable;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.ixvavex.manualtest.util.MakeHql;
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
import com.lormeria.cbod.init.impl.StringUtilInitData;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Iterator;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.MainDAO;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lormeria.cbod.bean.WorkReportTable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import com.hibernate.mapping.BugTable;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.lormeria.cbod.bean.EpsForPortDto;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.AllprojectDto;
import java.util.HashSet;
import java.util.Set;
import com.lormeria.cbod.bean.CalendarWeekDto;

/**
 * openSession and closeSession are called throughout but not declared in this class, so they come
 * from UserInfoDAO or one of its ancestors.
 */
public class ProjectDAO extends UserInfoDAO implements IProjectDAO 
{
	/**
	 * Instance logger used by the methods below. Several of them log the SQL text or message
	 * before rethrowing a SQLException, so the failing statement shows up in the log.
	 */
	Logger log = Logger.getLogger(ProjectDAO.class);
	
	/**
	 * Reads one project row from testcenter.project_table by primary key. Returns null when no row
	 * matches and also when any exception is raised; in the second case the stack trace is
	 * printed. A null result therefore covers a missing project and a failed read alike.
	 */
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
			// id is the key, so at most one row is expected and only the first is mapped. The
			// first four columns are read by position in select order and the remaining three by
			// name.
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
	
	/**
	 * Looks up the user's access level in the project's own membership table. Returns 0 when the
	 * user is not a member, and also when a SQLException occurs, because the exception is printed
	 * and not rethrown.
	 */
	@Override
	public Integer queryProjectRole(Integer projectId, Integer userId){
		int projectRole = 0;
		Session ss = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// The schema name is resolved from the project id before a connection is opened. The same
		// id is then bound again as project_id in the WHERE clause, alongside the user id.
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

	/**
	 * Returns one page of testcenter.project_table rows, numbered with a rownumber() window and
	 * cut with BETWEEN on that number. The SQL filters on the row number alone, so the page is
	 * taken from the whole table.
	 */
	@Override
	public List<ProjectTable> getAllProject(LinkedMap conditionMap,int pageIndex,
			int pageCount,int projectId,Integer manager) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset=null;

		List<ProjectTable> list = new ArrayList<ProjectTable>();
		try{
			// Converts a 1-based page into an inclusive row range. pageIndex 3 with pageCount 10
			// gives firstResult 21 and maxResult 30, which BETWEEN keeps as ten rows.
			int firstResult = (pageIndex-1)*pageCount+1;
	        int maxResult = firstResult + pageCount - 1;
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
	        	// name, description, pro_pm, pro_testmanager, pro_code and pro_info are trimmed
	        	// directly, so a NULL in any of them throws NullPointerException out of the
	        	// method. The other string columns are copied untrimmed.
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
	        // Returning inside try still runs the finally block, so everything is handed to
	        // closeSession before the list reaches the caller.
	        return list;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Counts the rows of testcenter.project_table with no filter. This is the same set that
	 * getAllProject pages through, so the two together give the page contents and the total for a
	 * pager.
	 */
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
	        // count(*) without GROUP BY yields one row, so the zero default matters only if next()
	        // reports none.
	        if(rset.next()){
	        	resultCount=rset.getInt(1);
	        }
	        return resultCount;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * Updates name, enabled, description and status through Hibernate after checking that no other
	 * project already uses the new name. Returns 0 for a name clash and 1 after commit. The check,
	 * the update and the optional user reset run in one Hibernate transaction.
	 */
	@Override
	public Integer updateProject(ProjectTable proj, int projectId) throws SQLException {
		Session session = null;
		Transaction tx=null;
		try{
			session = this.openSession();
			tx = session.beginTransaction();
			// HQL positional parameters start at 0 here. Parameter 0 is the project's own id,
			// which is excluded from the clash check, and parameter 1 is the requested name.
			List list = session.createQuery("from ProjectTable where id<>? and name =?").setInteger(0,proj.getId().intValue()).setString(1,proj.getName()).list();
			// The early return skips commit, so nothing is written for a duplicate name. The open
			// transaction goes to closeSession together with the session.
			if( list!=null && list.size()>0) return 0;
			// load uses proj.getId(), while the user reset below uses the projectId argument.
			// Callers pass the same id in both places.
			ProjectTable tmpProj = (ProjectTable)session.load(ProjectTable.class, proj.getId());
			tmpProj.setName(proj.getName());
			tmpProj.setEnabled(proj.getEnabled());
			tmpProj.setDescription(proj.getDescription());
			tmpProj.setStatus(proj.getStatus());
			session.update(tmpProj);
			if(proj.getEnabled().shortValue()==2){//状态为2时，将当前项目为该项目的用户的当前项目ID设为-1
				// The bulk HQL update runs in the same transaction as the project update, so the
				// reset of users' current project and the project change commit together.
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
	
	/**
	 * Lists enabled users whose access_level is not 7 and who have no membership row for the
	 * project in testcenter. Returns null rather than an empty list when nobody qualifies, because
	 * the list is created on the first row.
	 */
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
			// The NOT IN subquery reads the testcenter membership table, not the project schema.
			// It relies on add_users_proj and delete_users_proj writing both copies in step.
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
	
	/**
	 * Runs the same candidate query as queryUserNotInCurrentProject with a caller-supplied SQL
	 * fragment ANDed on. condition must be non-null because length() is called on it. Email is not
	 * copied into the result here.
	 */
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
			// The fragment is inserted as text in parentheses, and its placeholders are bound from
			// index 2, after project_id. A fragment with two ? marks needs two entries in
			// nameList.
			if(condition.length() > 0){
				sql.append(" and (").append(condition).append(")");
			}
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			int i = 2;
			if(condition.length() > 0){
				for (String name : nameList) {
					// Each name is bound as a prefix pattern, so "zh" becomes "zh%". nameList is
					// read only when condition is non-empty.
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
	/**
	 * Lists the project's enabled members with their mail flag, project role and role-group names,
	 * as one UserTable per username. Rows come from the project schema: user_table inner-joined to
	 * membership, then left-joined to a subquery of the project's role-group links.
	 */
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
			// role_fun_group.username holds a user id as text, as add_users_proj writes it, which
			// is why the subquery's username is joined to u.id. The CASE turns a user with no
			// group into ''. Rows with is_default set sort first.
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
				// One user can match several group rows. tmpMap records usernames already turned
				// into objects, so a later row for that user only updates the group name.
				if(!tmpMap.containsKey(rset.getString(2))){
		        	ut=new UserTable();
		        	ut.setId(rset.getInt(1));
		        	ut.setUsername(rset.getString(2));
		        	ut.setRealname(rset.getString(3));
		        	ut.setEmail(rset.getString(4));
		        	// access_level is read as text and parsed, so a NULL value there makes
		        	// parseShort throw NumberFormatException.
		        	ut.setAccessLevel(Short.parseShort(rset.getString(5)));
		        	ut.setIsBookMail(rset.getInt(6));
		        	ut.setAccessLevelValue(rset.getString(7));
		        	ut.setProjectRole(rset.getInt(8));
		        	ut.setDefaultPM(rset.getInt(9));
		        	tmp.add(ut);
		        	tmpMap.put(rset.getString(2), "");
				}else{
					// ut is the object created most recently. This branch relies on a user's extra
					// rows coming right after that user's first row, and the last such row's group
					// name is the one kept.
					ut.setAccessLevelValue(rset.getString(7));
				}
	        }
		}finally{
			closeSession(session);
		}
		return tmp;
	}
	
	/**
	 * Builds the role list for a role-group picker: a list of single-entry maps, each keyed by a
	 * role description and holding that role's non-default groups. When the project has no
	 * non-default group, it falls back to the default group and creates that group from a template
	 * when none exists.
	 */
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
	    	// Takes its session from HibernateSessionFactory.getSession instead of openSession.
	    	// Autocommit is turned off so that a newly created default group and the reads after
	    	// it commit together.
	    	session = HibernateSessionFactory.getSession();
	    	conn = session.connection();
	    	conn.setAutoCommit(false);
	    	// tx_pklistmemo supplies the role description by matching tx_index to the group's
	    	// access_level. Rows are ordered by access_level, so the groups of one role arrive
	    	// together.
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
	    		// A new map starts whenever the description differs from the previous row's. With
	    		// access levels 2, 2 and 5, the first two groups share one map and the third gets
	    		// a new one.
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
	    	// The fallback runs only when the first query produced no group for the project.
	    	if(returnList.size() == 0){
		    	sql = new StringBuilder("SELECT p.pk_id,p.fun_group_name FROM ").append(DefaultSchema.getDatabase(nProjectId)).append(".priority_table p").append(" where p.project_id= ? and is_default=1").toString();
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, nProjectId);
				rset = pstmt.executeQuery();
				if(!rset.next()){
					value = TCLang.getString("projectDao.defaultManager", lang);
					funList = new ArrayList<PriorityTable>();
					// The new row copies priority_field, remark and access_level from testcenter
					// template row 6, binds the project id, takes its name from TCLang in the
					// requested language and sets is_default to 1. The value 0 is written to the
					// first column.
					sql = new StringBuilder("insert into ").append(DefaultSchema.getDatabase(nProjectId)).append(".priority_table SELECT 0,?,priority_field,'").append(value).append("',remark,access_level,1 FROM ").append("testcenter").append(".priority_table p where pk_id=6;").toString();
					pstmt = conn.prepareStatement(sql);
					pstmt.setInt(1, nProjectId);
					pstmt.execute();
					
					sql = new StringBuilder("SELECT p.pk_id,p.fun_group_name FROM ").append(DefaultSchema.getDatabase(nProjectId)).append(".priority_table p").append(" where p.project_id= ? and is_default=1").toString();
					pstmt = conn.prepareStatement(sql);
			    	pstmt.setInt(1, nProjectId);
			    	rset = pstmt.executeQuery();
			    	// The freshly inserted default group is read back so its generated pk_id can
			    	// be returned. It is keyed by the localized default-manager role label.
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
			
			// Commits the optional insert. On the read-only path this just ends the transaction
			// that setAutoCommit(false) opened.
			conn.commit();
			
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
	    return returnList;
	}

	/**
	 * Adds users to a project with one role and a set of role groups. Membership and group links
	 * go to both the project schema and testcenter in one transaction. Returns true after commit;
	 * a SQLException is rolled back, logged and rethrown.
	 */
	@Override
	public boolean add_users_proj(Integer[] userIds,int[] fun_groups, int roleId,int projectId) throws SQLException 
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = this.openSession();
			StringBuffer sql = new StringBuffer();
			// VALUES without a column list binds project_id, user_id, access_level and
			// is_book_mail in table column order. That matches the explicit column list used by
			// addUserRelevanceProject.
			sql.append("insert into ").append(DefaultSchema.getDatabase(projectId)).append(".project_user_list_table values(?,?,?,?)");
			 
			conn = session.connection();
			// Autocommit is off before addUserToNewDatabase runs, so users copied into the project
			// schema are rolled back with the rest if a later step fails.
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
				// New members start with is_book_mail 0; isBookMail changes it later for chosen
				// users.
				pstmt.setInt(4, 0);
				pstmt.addBatch();
				// The pending batch is sent when i is a multiple of 20, and again after the loop.
				// i keeps counting into the testcenter loop instead of restarting.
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
		 
			// Group links are optional. Without fun_groups, only membership rows are written.
			if(fun_groups != null && fun_groups.length > 0)
			{
				sql.delete(0, sql.length());
				sql.append("insert into ").append(DefaultSchema.getDatabase(projectId)).append(".role_fun_group (project_id,fk_priority_id,username) values (?,?,?)");
				
				pstmt = conn.prepareStatement(sql.toString());
				
				// One link is written per user and group pair, so two users and three groups give
				// six rows in each schema. The user id is stored as text in the username column.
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
				// The testcenter copy repeats the same pairs, so both schemas hold matching links.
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
			
			// One commit covers the copied users, the memberships in both schemas and the group
			// links.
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
		// Copies from testcenter.user_table the users the project schema lacks, setting
		// current_project_id to the project, and adds them to the schema's user table. Runs on the
		// caller's connection and transaction and commits nothing itself.
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			// 新用户id列表
			List<Integer> userIdList = new ArrayList<Integer>(userIds.length);
			// The ids already present in the project schema's user_table are loaded. The incoming
			// ids are then checked against this list using Integer equality.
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
			
			// Example: schema ids {1, 2} and userIds [2, 5, 7] leave userIdList as [5, 7].
			for (int i = 0, userIdsLen = userIds.length; i < userIdsLen; i ++) {
				if(!existUserList.contains(userIds[i])) {
					userIdList.add(userIds[i]);
				}
			}
			// 如果没有新的id则直接返回
			if (userIdList.size() == 0) return;
			
			// The new ids become an OR chain, " id = 5 or id = 7", which ends the INSERT ...
			// SELECT below. The early return above keeps the chain from being empty.
			StringBuffer condition_sql = new StringBuffer();
			for (int i = 0, userIdsLen = userIdList.size(); i < userIdsLen; i ++) {
				if (i > 0) {
					condition_sql.append(" or");
				}
				condition_sql.append(" id = ").append(userIdList.get(i));
			}
			String clumn = "id,username,realname,password,email,phone,mobile,date_created,last_visit,enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count";
			// The INSERT lists the copied columns plus current_project_id. The SELECT supplies the
			// same columns, with the project id as a literal in last place, so the row is copied
			// unchanged apart from that column.
			StringBuffer updateUserSql = new StringBuffer("insert into ").append(databaseName).append(".user_table (")
			   .append(clumn).append(",current_project_id) select ").append(clumn).append(",");
						   updateUserSql.append(projectId).append(" from ").append("testcenter").append(".user_table where ").append(condition_sql);
			ps = con.prepareStatement(updateUserSql.toString());
			ps.execute();
		
			sql.delete(0, sql.length());
			// The schema's user table gets id, username and access_level for the same new ids,
			// with one batched insert per id.
			sql.append("insert into ").append(databaseName).append(".user select id,username,access_level FROM testcenter.User_Table where id = ?");
			ps = con.prepareStatement(sql.toString());
			
			for (Integer selected_user_id : userIdList) {
				ps.setInt(1, selected_user_id);
				ps.addBatch();
			}
			
			ps.executeBatch();
		} finally {
			// Only the last statement and result set are passed to closeSession. The connection
			// stays with the caller.
			closeSession(rs, ps, null, null);
		}
	}
	
	/**
	 * Removes users from a project but keeps anyone linked to a group whose access level is 5.
	 * Membership rows and group links are deleted in both schemas in one transaction; a
	 * SQLException is rolled back and rethrown.
	 */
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
			
			// The protected-user lookup has no project filter, so it covers all role_fun_group
			// rows in the project schema. username is read with getInt, which works because it
			// holds user ids.
			String sql = new StringBuilder("select r.username from ").append(DefaultSchema.getDatabase(projectId))
				.append(".role_fun_group as r inner join ")
				.append(DefaultSchema.getDatabase(projectId))
				.append(".priority_table as p on ")
				.append(" r.fk_PRIORITY_ID = p.pk_id where p.ACCESS_LEVEL = 5").toString();
			
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			Set<Integer> managerIds = new HashSet<Integer>();
			while (rs.next()) {
				managerIds.add(rs.getInt(1));
			}
			rs.close();
			pstmt.close();
			
			StringBuffer deleteId = new StringBuffer();
			// Example: userIds [3, 4, 5] with user 4 protected gives the list "3,5".
			for (int userId: userIds) {
				if(!managerIds.contains(userId)) {
					if (deleteId.length() == 0) {
						deleteId.append(userId);
					}else{
						deleteId.append(",").append(userId);
					}
				}
			}
			// When no user is left to delete, the method returns before any delete, leaving the
			// uncommitted transaction with nothing written.
			if( deleteId.length() == 0 ) return;
		
			// The id list is joined into the IN clause as text, while the project id is bound as a
			// parameter.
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
	
	/**
	 * Sets is_book_mail to value for the listed members in the project schema's membership table,
	 * building the whole UPDATE as text. Returns true when execution finishes without an
	 * exception.
	 */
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
			// Example: value 1 with userIds [3, 8] gives "... set is_book_mail=1 where
			// project_id=P and user_id in (3,8)".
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
	
	/**
	 * Creates a category unless one with the same name already exists in the project schema.
	 * Returns the generated category_id. Returns 0 for a duplicate name, or for a SQLException,
	 * which is printed and not rethrown.
	 */
	@Override
	public int addCategory(String name, int projectId,int parentId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int id = 0;
		try {
			// The duplicate check matches on the name alone, without project or parent, so one
			// name can appear once in the whole table.
			String sql = new StringBuilder("select project_id, category_id,user_id,category from ")
			   .append(DefaultSchema.getDatabase(projectId)).append(".project_category_table where category = ?").toString();
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			ps = conn.prepareStatement(sql);
			ps.setString(1, name);
			rs = ps.executeQuery();
			
			// Returning 0 here leaves autocommit off and commits nothing; no write has happened at
			// this point.
			if(rs.next())return id;
			
			rs.close();
			ps.close();
			
			sql = new StringBuilder("insert into  ").append(DefaultSchema.getDatabase(projectId)).append(".project_category_table")
			   .append("(project_id,category,parent_id) values(?,?,?)").toString();
			// The second argument 1 is Statement.RETURN_GENERATED_KEYS, which lets
			// getGeneratedKeys return the new category_id.
			ps = conn.prepareStatement(sql, 1);
			ps.setInt(1, projectId);
			ps.setString(2, name);
			ps.setInt(3, parentId);
			ps.executeUpdate();		
			// If getGeneratedKeys yields no row, id stays 0 and that is returned after commit.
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
		// Depth-first walk of the category tree. It appends ",id" for each child of catetoryId,
		// then descends into each child. With parent 5, children 8 and 9, and child 12 under 8,
		// the buffer "5" becomes "5,8,9,12".
		List<Integer> list = new ArrayList<Integer>();
		// Here the schema is written as testcenter_ plus the project id, rather than taken from
		// DefaultSchema.getDatabase.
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
		rs.close();
		ps.close();
		// Children are collected and their result set closed before recursing, so a call holds no
		// open result set while its children are visited. The parent links must form a tree for
		// the recursion to end.
		for (Integer _catetoryId : list) {
			queryCatetoryIdByParentId(_catetoryId, projectId, conn, catetorySql);
		}
	}
	
	/**
	 * Deletes a category and all its descendants, but only when no bug row in the project schema
	 * points at any of them. Returns false when such bugs exist, and true after the delete
	 * commits.
	 */
	@Override
	public boolean deleteCategory(int id,int projectId) throws SQLException 
	{		
		Session session = null;
		Connection conn = null;
		Statement stmt= null;
		try {
			session = this.openSession();
			conn = session.connection();
			// new StringBuffer(int) only sets the capacity, so the buffer starts empty and the id
			// text comes from the next append.
			StringBuffer ids = new StringBuffer(id);
			ids.append(new StringBuilder(String.valueOf(id)).toString());
			queryCatetoryIdByParentId(id, projectId, conn, ids);
			StringBuffer sql = new StringBuffer()
			.append(new StringBuilder("select * from ").append(DefaultSchema.getDatabase(projectId)).append(".bug_table where category_id in (").toString())
			.append(ids).append(")");
			// The bug check runs as a Hibernate SQL query on the same session. Any returned row
			// blocks the delete.
			List list = session.createSQLQuery(sql.toString()).list();
			if(list != null && list.size() > 0) {
				return false;
			}
			sql.delete(0, sql.length());
			sql.append(new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId)).append(".project_category_table where category_id in (").toString())
			    .append(ids.toString()).append(")");
			// The connection is fetched again from the session and switched to manual commit
			// before the delete.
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
	
	/**
	 * Removes the project's row from testcenter.project_table inside a Hibernate transaction. The
	 * project schema is not touched here; deletProject is the variant that also runs the drop
	 * script.
	 */
	@Override
	public boolean deleteProject(int pid) throws SQLException {
		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			// pid is an int, so it is appended to the SQL directly.
			String sql = new StringBuilder("delete from ").append("testcenter").append(".project_table where id=").append(pid).toString();
			Connection conn = session.connection();
			Statement stmt = conn.createStatement();
			stmt.execute(sql);
			stmt.close();
			tx.commit();
			conn.close();
		} finally{
			closeSession(session);
		}
		
		return true;
	}
	
	/**
	 * Assigns a workflow to a set of projects in one transaction. Projects that currently use the
	 * workflow but are not in the list fall back to workflow 1.
	 */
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
			// Resetting first clears the old assignment. With workflow 7 on projects 2 and 3, a
			// call with [3, 4] leaves project 2 on workflow 1 and projects 3 and 4 on workflow 7.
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
	
	/**
	 * Returns the distinct ids in use: workflow template ids when type is 1, otherwise project ids
	 * that have rows in testcenter.bug_table. The Vector is empty, not null, when nothing matches.
	 */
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
	
	/**
	 * Creates a project and its schema. Returns 0 when the name or project code is already used,
	 * otherwise the generated id after commit. Any exception after the check rolls back, runs the
	 * drop script and surfaces as a new SQLException; the original exception is only printed.
	 */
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
			// One count covers both clashes, so a match on either the name or pro_code is enough
			// to refuse the project.
			ps = conn.prepareStatement(sql);
			ps.setString(1, proj.getName());
			ps.setString(2, proj.getPro_code());
			rset = ps.executeQuery();
			if(rset.next()){
				if(rset.getInt(1)>0){
					// Autocommit is still on at this point and nothing has been written, so
					// returning 0 needs no cleanup.
					return 0;
				}
			}
			
			// From here on, the project row and everything executeDatabase creates share one
			// transaction.
			conn.setAutoCommit(false);
			
			sql = "insert into testcenter.project_table(name," +
					"status,enabled,view_state,access_min," +
					"description,createDate,workflow,pro_code," +
					"pro_info,pro_type,pro_scope,pro_parent_system," +
					"pro_pm,pro_pm_phone,pro_test_type,pro_planBeginTime," +
					"pro_planEndTime,pro_testResouce,pro_testManager,pro_tm_phone," +
					"pro_beginTime,pro_endTime,pro_person_number,pro_req_code)" +
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// The 25 placeholders match the 25 listed columns in order; index runs from 1 to 25
			// below. The flag 1 asks for generated keys.
			ps = conn.prepareStatement(sql, 1);
			int index = 1;
			ps.setString(index++, proj.getName());
			ps.setShort(index++, proj.getStatus());
			ps.setShort(index++, proj.getEnabled());
			ps.setShort(index++, proj.getViewState());
			ps.setShort(index++, proj.getAccessMin());
			ps.setString(index++, proj.getDescription());
			// The cast requires getCreateDate to be a java.sql.Timestamp at runtime. A plain
			// java.util.Date throws ClassCastException, which takes the rollback path.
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
				// The generated key is written back into proj, and that id names the schema built
				// next.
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
			// The drop script runs no matter which stage failed. This commit ends the transaction
			// before the exception is replaced by a new SQLException.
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
		// Runs the setup steps in a fixed order on the caller's connection. The project row is
		// copied before the users, users before memberships, priority rows before role links, and
		// base lists before workflow data, because each later step reads what an earlier one
		// wrote. Any failure is rethrown as a bare SQLException.
		try{
			//读取db2 sql文件路径
			realPath = realPath.concat("WEB-INF/db2/").concat("TC_Blank_DB2.sql");
			// realPath must end with a separator: "/app/" gives
			// "/app/WEB-INF/db2/TC_Blank_DB2.sql".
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
			// addDefaultPriority returns the priority ids that addUserRelevancePrority then links
			// the two managers to.
			priorityId = addDefaultPriority(conn,projectId,pmArr);
			
			addUserRelevancePrority(conn,projectId,priorityId,pmArr);
			
			addProjectBaseInfo(conn,projectId);
			
			// Workflow data comes last because it reads the tx_pklistmemo rows and the users
			// copied by the earlier steps.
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
		//执行序列--删除项目数据库
		dropProjectDataBase(conn,projectId,realPath);
		// Runs after the drop script. Neither step commits, so the caller's transaction decides
		// whether both take effect.
		deleteProjectById(conn,projectId);
	}
	
	/**
	 * 删除项目
	 * @throws SQLException 
	 */
	public void deleteProjectById(Connection con,Integer projectId) throws SQLException{
		// Deletes the testcenter row only. The id is appended to the SQL as text.
		Statement sta = con.createStatement();
		sta.executeUpdate(new StringBuilder("delete from ").append("testcenter").append(".project_table where id = ").append(projectId).toString());
		sta.close();
	}
	
	/**
	 * 创建项目数据库
	 * @throws Exception 
	 */
	public void createProjectDataBase(Connection conn, Integer projectId,String realPath) throws Exception{
		// Runs a setup script statement by statement on the caller's connection. The script text
		// from DB2Script.createDB is split on semicolons and blank pieces are skipped, so a
		// semicolon inside a string literal in the script would split that statement in two.
		Statement stmt = null;
		try{
			stmt = conn.createStatement();
			String sql = DB2Script.createDB(realPath, projectId.toString());
			String[] statements = sql.split(";");
			for(int i=0;i<statements.length;i++) {
				log.info("...i:" + i + "..." + statements[i]);
				// Pieces are trimmed before running. A piece that is blank after trimming, such as
				// the text after the final semicolon, is skipped.
				if(!"".equals(statements[i].trim()))
					stmt.execute(statements[i].trim());
			}
			System.out.println("数据导入完成!" );
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("数据库创建失败!" );
			throw e;
		}finally{
			// Only the statement goes to closeSession; the connection remains the caller's.
			closeSession(null, stmt, null, null);
		}
	}
	
	/**
	 * 删除项目数据库
	 * @throws Exception 
	 */
	public void dropProjectDataBase(Connection conn, Integer projectId,String realPath) throws Exception{
		// Uses the same split-and-run loop as createProjectDataBase, with the script path built
		// from WEB-INF/db2/dropTable.sql.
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
		// Returns {server part of connection.url, username, password}. An entry stays null when
		// its property is missing from session-factory.
		String[] databaseInfo = new String[3];
		String path = realPath + "WEB-INF/hibernate.cfg.xml";
        SAXBuilder saxBuilde = new SAXBuilder();
        try {
            Document document = saxBuilde.build(new File(path));
            Element rootElement = document.getRootElement();
            Element sessionFactory = rootElement.getChild("session-factory");
            List<Element> elementList = sessionFactory.getChildren();
            // Properties are matched on their name attribute; children without that attribute are
            // passed over by the null checks.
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
	
	/**
	 * Manual entry point. It reads the configuration under a fixed local deployment path and
	 * prints the first value.
	 */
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
		// Copies the project's row from testcenter.project_table into the project schema with the
		// same id, using INSERT ... SELECT over 26 named columns. The source row was inserted
		// earlier in the same uncommitted transaction, and the same connection can read it.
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
		// The schema name is built directly as testcenter_ plus the id. The project manager is
		// always copied; the test manager is copied only when non-empty and different, so ["12",
		// "12"] copies one user.
		String databaseName = "testcenter_" + projectId;
		String clumn = "id,username,realname,password,email,phone,mobile,date_created,last_visit,enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count";
		String sql = new StringBuilder("insert into ").append(databaseName).append(".user_table(").append(clumn).append(",current_project_id) select ")
		   .append(clumn).append(",").append(projectId).append(" from testcenter.user_table where id = ?").toString();
		executeWithUserId(conn, sql, pmArr[0]);
		// This is the same test-manager condition used by addUserRelevanceProject,
		// addDefaultPriority and addUserRelevancePrority, so the four steps treat the test manager
		// alike.
		if(pmArr[1]!=null && !"".equals(pmArr[1]) && !pmArr[0].equals(pmArr[1])){
			executeWithUserId(conn, sql, pmArr[1]);
		}
	}
	
	/**
	 * Binds a user id string as the single parameter. A non-numeric id throws
	 * NumberFormatException, which is unchecked and passes straight out to the caller.
	 */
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
		// The project manager joins with access_level 5 and the test manager with access_level 2,
		// in both schemas. The condition is the one addUserToProject uses, so memberships are made
		// only for users that were copied.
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
		// Copies template priority rows into the project schema: testcenter row 6 for the project
		// manager, and row 3 when there is a separate test manager.
		String[] priorityIdArr = new String[2];
		Statement sta = conn.createStatement();
		String databaseName = DefaultSchema.getDatabase(projectId);
		String sql = null;
		try {
			sql = new StringBuilder("insert into ").append(databaseName).append(".priority_table (project_id,priority_field,fun_group_name,remark,access_level,is_default) SELECT ")
			   .append(projectId).append(",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM ").append("testcenter").append(".priority_table p where p.pk_id=6").toString();	
			sta.execute(sql,1);
			// The returned ids are the literals "1" and "2", not keys read from the inserts. The
			// links made later assume the fresh schema numbers its first two priority rows 1 and
			// 2. Slot 1 stays null without a separate test manager.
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
		// Links the project manager to priorityIdArr[0] and the test manager to priorityIdArr[1]
		// in both schemas. The ids are parsed and appended as text, so pmArr must hold numeric
		// strings.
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
		// Copies the whole tx_pklist and tx_pklistmemo lookup tables from testcenter into the
		// project schema, with no filter.
		Statement sta = conn.createStatement();
		String databaseName = DefaultSchema.getDatabase(projectId);
		//txpklist
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".tx_pklist (txcode,fldname,plname,type) select txcode,fldname,plname,type from ").append("testcenter").append(".tx_pklist").toString());
		//txpklistmemo
		String clumnName = "plname,tx_index,tx_value,tx_desc,display,project_id,pk_id";
		// clumnName names the same seven columns on both sides, so project_id and pk_id are copied
		// unchanged from testcenter.
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".tx_pklistmemo (").append(clumnName).append(") select ").append(clumnName).append(" from ").append("testcenter").append(".tx_pklistmemo").toString());
		sta.close();
	}
	
	/**
	 * 复制相关工作流管理信息
	 * @throws SQLException 
	 */
	public void addProjectWorkflowInfo(Connection conn,Integer projectId) throws SQLException{
		// Fills the schema's sw_role table from its own tx_pklistmemo rows for
		// user_table_access_level, and its user table from its own User_Table. It must therefore
		// run after addProjectBaseInfo and addUserToProject.
		Statement pstmt = null;
		try {
			pstmt = conn.createStatement();
			String db = null;
			String sql = null;
			db = DefaultSchema.getDatabase(projectId);
			// 复制角色信息到当前数据库
			sql = new StringBuilder("insert into ").append(db).append(".sw_role select tx_index,tx_desc FROM ")
				.append(db).append(".tx_pklistmemo pk where pk.plname = 'user_table_access_level'").toString();
			// sw_role receives pairs of role index and description from the
			// user_table_access_level list.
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
		// Parses WEB-INF/project/project_database_module.xml under fileDir into one map per child
		// of the root, with keys name, value and data.
		String fileName = "WEB-INF/project/project_database_module.xml";
		String filePath = fileDir+fileName;
		File file = new File(filePath);
		if(!file.exists()){
			// A missing file throws a plain Exception with no message.
			throw new Exception();
		}
		List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		SAXBuilder sax = new SAXBuilder();
        Document document = sax.build(filePath);
		Element rootElement = document.getRootElement();
		List elementChildrens = rootElement.getChildren();
		// A root with no children gives an empty list.
		int elementChildrensLen = elementChildrens != null ? elementChildrens.size() : 0;
		for (int i = 0; i < elementChildrensLen; i++) {
			Element elementChildren = (Element)elementChildrens.get(i);
			HashMap<String, String> obj = new HashMap<String, String>();
			obj.put("name",elementChildren.getAttributeValue("name"));
			Element columnElement = elementChildren.getChild("column");
			// A child without a column element throws NullPointerException here. data falls back
			// to "" when its element is absent.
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

	/**
	 * Updates a project in testcenter and in its schema, then rebuilds the links of the old and
	 * new project and test managers, all in one transaction. Returns 0 for a name clash and 1
	 * after commit. Any exception rolls back and becomes a new SQLException.
	 */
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
					// The clash return happens before any write. The finally block closes the
					// connection without a commit.
					return 0;
				}
			}
			// Current values come from the project schema. A missing row gives null, and the
			// NullPointerException on the next line goes to the catch and the rollback.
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
			// Placeholders follow the SET order, with the project id last for the WHERE clause.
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
			// The update of the schema's project_table has no WHERE clause, so it applies to all
			// rows there; addProjectInfo puts a single project row into that table.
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
			// Links of the old and new managers are deleted before the new ones are inserted. A
			// manager kept across the update ends with one membership row and one group link, not
			// two.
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
			// The connection is closed here directly, and then the session is handed to
			// closeSession.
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
			// Users whose current project is this one get -1 in both schemas, so no user stays
			// pointed at the disabled project.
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
		// Makes sure the new managers exist in the project schema's user table, copying missing
		// ones from testcenter with current_project_id set. Example: new ids [12, 15] with 12
		// already present inserts only 15.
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
				// getInt returns an int, so userId is unboxed and compared by value.
				if (rs.getInt(1) == userId) {
					tempUserIdList.add(userId);
				}
			}
		}
		for (Integer tempUserId : tempUserIdList) {
			// tempUserId is an Integer, so remove(Object) deletes by value; an int argument would
			// remove by index.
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
		// Collects up to four ids, the old and new managers, so links are removed for both. A
		// repeated id simply deletes nothing the second time.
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
		// The schema delete filters by user only. The testcenter delete also filters by project,
		// because testcenter keeps memberships of many projects.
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
		// username holds a user id, so the id is bound with setInt.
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
		// Position 0 is the project manager with access level 5, and position 1 is the test
		// manager with access level 2. len drops to 1 when there is no test manager or both ids
		// are equal.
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
		// Priority ids 1 and 2 are the ids addDefaultPriority assumes for the manager group and
		// the test manager group.
		int[] priorityArr = new int[]{1,2};
		int len = 2;
		if(newUserArr[1] == null || newUserArr[0].equals(newUserArr[1])){
			len = 1;
		}
		// default fills the first column, so the three placeholders are project_id, fk_priority_id
		// and username in table order.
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
		// Tells whether a project code is already taken in testcenter.project_table; the result is
		// true when the count is above zero.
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
		// Wraps getProjectInfoById with its own session. Exceptions are printed and null is
		// returned.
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
	
	/**
	 * Reads the full project row from the project schema on the caller's connection, which is left
	 * open. Exceptions are printed and swallowed. One raised after the object is created returns
	 * it with only the fields set before the failure.
	 */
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
				// The test manager and its phone may be NULL, so they go through trimOrNull. The
				// other trimmed strings must be non-null, or the read stops with a
				// NullPointerException.
				project.setPro_testManager(trimOrNull(rset.getString("pro_testManager")));
				project.setPro_tm_phone(trimOrNull(rset.getString("pro_tm_phone")));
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

	/**
	 * Trims a value and passes null through unchanged; used for optional columns.
	 */
	private static String trimOrNull(String value) {
		return value == null ? null : value.trim();
	}

	/**
	 * Sets the project's workflow in the schema named by setDatabase and in testcenter. Both
	 * updates commit together, or the transaction is rolled back and the exception rethrown.
	 */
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
			sql = new StringBuilder("update ").append("testcenter").append(".project_table set workflow = ? where id = ?").toString();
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

	/**
	 * Copies the lookup lists as addProjectBaseInfo does, but takes a Session, names the schema
	 * testcenter_ plus the id, and closes the connection itself.
	 */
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
	
	/**
	 * Replaces the role and group links of a set of users. It deletes their group links, sets
	 * their membership access level to roleId, then inserts new links, in both schemas and in one
	 * transaction. Returns true after commit; a SQLException rolls back and is rethrown.
	 */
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
			// Builds two OR chains from the ids. For [3, 8], condition is " username = 3 or
			// username = 8" and condition1 is the same with user_id. i only marks that the first
			// id has been handled.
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

/**
 * Finds projects whose name contains the text, using an HQL LIKE with % on both sides. Exceptions
 * are printed, and the result is null if the query did not complete.
 */
public List<ProjectTable> getProjectByName(String projectName) {
	Session session = null;
	List<ProjectTable> projectList = null;
	String hql = null;
	try {

		session = HibernateSessionFactory.getSession();
		hql = "select p from ProjectTable p where p.name like :projectName";
		Query query = session.createQuery(hql);
		query.setString("projectName", "%" + projectName + "%");
		projectList = query.list();
		return projectList;
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		closeSession(session);
	}
	return projectList;
}

/**
 * Saves a new ProjectTable through Hibernate after an exact-name check. Returns 0 for a duplicate
 * name, leaving the transaction uncommitted, or else the id assigned by save.
 */
public Integer addProject(ProjectTable proj) throws SQLException {
	Session session = null;
	
	Transaction tx = null;
	try {
		session = openSession();
		tx = session.beginTransaction();
		
		List list = session.createQuery("from ProjectTable where name =?").setString(0,
				proj.getName()).list();
		
		if (list != null && list.size() > 0) {
			return 0;
		}
		session.save(proj);
		JSONObject paramObj = new JSONObject();
		paramObj.put("projectId", proj.getId());
		tx.commit();
		return proj.getId();
	} finally {
		closeSession(session);
	}

}
/**
 * Collects pm_eps details, the responsible user's name and a comma-joined list of project members
 * into one JSON object. Exceptions are printed, and the fields gathered so far are returned.
 */
public JSONObject getProjectInfo(Integer projectId) {
	Session session = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	JSONObject info = new JSONObject();
	try {
		session = openSession();
		conn = session.connection();
		String sql = new StringBuilder("select pe.name,pe.expected_start_date,pe.expected_complete_date,code,responsible_user,original_duration,status from pm_eps pe where pe.id =").append(projectId).toString();
		pstmt = conn.prepareStatement(sql);
		rset = pstmt.executeQuery();
		// If several rows match, the last row's values are kept.
		while(rset.next()){
			info.put("projectName",rset.getString("name"));
			info.put("beginTime", rset.getString("expected_start_date"));
			info.put("endTime", rset.getString("expected_complete_date"));
			info.put("projectCode", rset.getString("code"));
			info.put("responsible_user", rset.getString("responsible_user"));
			info.put("original_duration", rset.getString("original_duration"));
			info.put("status", rset.getString("status"));
		}
		String queryu = "select user_name from sys_user where id = ?";
		pstmt = conn.prepareStatement(queryu);
		// responsible_user first holds the user id from pm_eps. getInt reads it back and the name
		// lookup replaces it. If no pm_eps row was found the key is absent, getInt throws, and the
		// catch returns what was collected.
		pstmt.setInt(1, info.getInt("responsible_user"));
		rset = pstmt.executeQuery();
		if(rset.next()){
			info.put("responsible_user", rset.getString("user_name"));
		}
		String sql1 = new StringBuilder("select su.user_name from sys_user  su left join sys_user_role sur on su.id = sur.user_id where sur.project_id = ").append(projectId).toString();
		pstmt = conn.prepareStatement(sql1);
		rset = pstmt.executeQuery();
		// Example: members a and b give "a,b". The userName key is set only when at least one name
		// was found.
		StringBuilder userNames = new StringBuilder();
		while (rset.next()) {
			if (userNames.length() > 0) {
				userNames.append(",");
			}
			userNames.append(rset.getString("user_name"));
		}
		if (userNames.length() > 0) {
			info.put("userName", userNames.toString());
		}
	}catch(Exception e){
		e.printStackTrace();
	}finally {
		closeSession(rset,pstmt,conn,session);
	}
	return info;
}

	/**
	 * Adds children under a category: roles when type is 0, users otherwise. jsonObj needs
	 * projectId, parentId and type, plus roleIdStr or userIdStr holding the JSON array text of
	 * {id, name} objects.
	 */
	public Integer addRoleAndUser(JSONObject jsonObj) throws java.sql.SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		int projectId = jsonObj.getInt("projectId");
		int parentId = jsonObj.getInt("parentId");
		//为0时是部门与角色
		//为1时是角色与用户
		int type = jsonObj.getInt("type");
		String sqlRole = "INSERT INTO project_category_table(" +
				"project_id,parent_id,role_id,type,category)VALUES(?,?,?,?,?)";
		String sqlUser = "INSERT INTO project_category_table(" +
				"project_id,parent_id,user_id,type,category)VALUES(?,?,?,?,?)";
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			// Type 0 inserts roles and any other value inserts users; either way the rows commit
			// together after one batch.
			if(0 == type){
				//部门为父亲分类添加角色
				JSONArray roleIdArr = JSONArray.fromObject(jsonObj.getString("roleIdStr"));
				ps = conn.prepareStatement(sqlRole);
				for (int i = 0; i < roleIdArr.size(); i++) {
					// Example: roleIdStr '[{"id":"4","name":"QA"}]' adds one row with role_id "4"
					// and category "QA".
					JSONObject json = (JSONObject)roleIdArr.get(i);
					ps.setInt(1, projectId);
					ps.setInt(2, parentId);
					ps.setString(3, json.getString("id"));
					// Both branches store 1 in the type column; queryRolesByCateId picks out role
					// rows with type=1.
					ps.setInt(4, 1);
					ps.setString(5,json.getString("name"));
					ps.addBatch();
				}
			}else{
				//角色为父亲分类添加用户
				JSONArray userIdArr = JSONArray.fromObject(jsonObj.getString("userIdStr"));
				ps = conn.prepareStatement(sqlUser);
				for (int i = 0; i < userIdArr.size(); i++) {
					JSONObject json = (JSONObject)userIdArr.get(i);
					ps.setInt(1, projectId);
					ps.setInt(2, parentId);
					ps.setString(3, json.getString("id"));
					ps.setInt(4, 1);
					ps.setString(5,json.getString("name"));
					ps.addBatch();
				}
			}
			ps.executeBatch();
			conn.commit();
			// Success always returns 0.
			return 0;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Lists the direct children of parentId in the project's category table, each as {id, name,
	 * type, userId, roleId, parentId}.
	 */
	public JSONArray queryAllCategory(int parentId, int projectId) throws java.sql.SQLException {
		JSONArray categoryArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT category_id,category,type,user_id,role_id,parent_id FROM " +
				"project_category_table WHERE parent_id=? AND project_id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, parentId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rs.getInt("category_id"));
				json.put("name", rs.getString("category"));
				json.put("type", rs.getInt("type"));
				// getInt gives 0 for SQL NULL, so a role row reports userId 0 and a user row
				// roleId 0.
				json.put("userId", rs.getInt("user_id"));
				json.put("roleId", rs.getInt("role_id"));
				json.put("parentId", rs.getInt("parent_id"));
				categoryArr.add(json);
			}
			return categoryArr;
		}finally{
			this.closeSession(rs,ps,conn,session);
		}

	}

	/**
	 * 根据分类Id查询其父亲下的所有角色
	 */
	public JSONArray queryRolesByCateId(int categoryId, int projectId) throws java.sql.SQLException {
		// Returns the sys_role rows whose ids appear as role children of categoryId, each as {id,
		// name, type 1}.
		JSONArray roleArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT id,name from sys_role WHERE id in (" +
				"SELECT role_id from project_category_table WHERE type=1 AND parent_id=? AND project_id=?)";
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, categoryId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rs.getInt("id"));
				json.put("name", rs.getString("name"));
				// Role entries are tagged type 1 and user entries type 2, as in
				// queryUsersByRoleId.
				json.put("type", 1);
				roleArr.add(json);
			}
			return roleArr;
		}finally{
			this.closeSession(rs,ps,conn,session);
		}

	}

	/**
	 *
	 * 根据type判断返回的集合是角色还是用户
	 * 当type不为0时，返回的集合是用户
	 * 当type为0时，返回的集合是角色
	 */
	public JSONArray queyRoleOrUser(JSONObject jsonObj) throws java.sql.SQLException {
		// Returns candidates to add under parentId: roles when type is 0, otherwise the users of
		// roleId. Each list leaves out entries already present under that parent.
		JSONArray roleOrUserArr = new JSONArray();
		int projectId = jsonObj.getInt("projectId");
		int parentId = jsonObj.getInt("parentId");
		int type = jsonObj.getInt("type");
		// getInt throws when the key is absent, so roleId must be sent even for type 0.
		int roleId = jsonObj.getInt("roleId");
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// Roles in the project not yet under parentId, leaving out isManager 3.
		String sqlRole = "SELECT DISTINCT sur.role_id,sr.`name` FROM sys_user_role sur LEFT JOIN sys_role sr ON " +
				"sur.role_id=sr.id WHERE sr.isManager!=3 AND sur.project_id=?  AND sur.role_id NOT in (SELECT role_id from " +
				"project_category_table WHERE parent_id=? AND project_id=?)";
		// Users holding roleId in the project who are not yet under parentId.
		String sqlUser = "SELECT DISTINCT su.id,su.login_id,su.user_name from sys_user_role sur LEFT JOIN sys_user su ON sur.user_id=su.id" +
				" WHERE sur.project_id=? AND sur.role_id=?  AND su.id not in (SELECT user_id from project_category_table " +
				"WHERE parent_id=? AND project_id=?)";

		try {
			session = this.openSession();
			conn = session.connection();

			if(0 == type){
				ps = conn.prepareStatement(sqlRole);
				ps.setInt(1, projectId);
				ps.setInt(2, parentId);
				ps.setInt(3, projectId);
				rs = ps.executeQuery();
				while (rs.next()) {
					JSONObject roleJson = new JSONObject();
					roleJson.put("id", rs.getInt("role_id"));
					roleJson.put("roleName", rs.getString("name"));
					roleOrUserArr.add(roleJson);
				}
				// Role entries use the key roleName and user entries the key userName, so callers
				// read a different key depending on type.
				return roleOrUserArr;
			}else{
				ps = conn.prepareStatement(sqlUser);
				ps.setInt(1, projectId);
				ps.setInt(2, roleId);
				ps.setInt(3, parentId);
				ps.setInt(4, projectId);
				rs = ps.executeQuery();
				while (rs.next()) {
					JSONObject roleJson = new JSONObject();
					roleJson.put("id", rs.getInt("id"));
					// Display form is login id plus name in brackets, for example "zhang【张三】".
					roleJson.put("userName", rs.getString("login_id")+"【"+rs.getString("user_name")+"】");
					roleOrUserArr.add(roleJson);
				}
				return roleOrUserArr;
			}
		}finally{
			this.closeSession(rs,ps,conn,session);
		}
	}

	/**
	 * 根据角色Id查询其下所有用户
	 */
	public JSONArray queryUsersByRoleId(int roleId, int projectId) throws java.sql.SQLException {
		// Lists the users holding roleId in the project as {id, name, type 2}, with the name in
		// the same login【name】 form used elsewhere.
		JSONArray userArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// With the LEFT JOIN, a user-role row whose user is gone gives id 0 and name "null【null】".
		String sql = "SELECT sur.role_id,su.id,su.login_id,su.user_name FROM sys_user_role sur LEFT JOIN sys_user su ON sur.user_id=su.id" +
				" WHERE sur.role_id=? AND sur.project_id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, roleId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rs.getInt("id"));
				json.put("name", rs.getString("login_id")+"【"+rs.getString("user_name")+"】");
				json.put("type", 2);
				userArr.add(json);
			}
			return userArr;
		}finally{
			this.closeSession(rs,ps,conn,session);
		}

	}
	
	/**
	 * Reads the project name from pm_eps by id. A SQLException is printed and "" is returned.
	 */
	@Override
	public String getProjectName(Integer projectId) {
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		// Returns "" when no row matches. With several rows, the last one wins.
		String name="";
		try{
			session = this.openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			String sql="select name from pm_eps where id = ?";
			pstmt=conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			rs=pstmt.executeQuery();
			while(rs.next()){
				name=rs.getString(1);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			closeSession(null, pstmt, conn, session);
		}
		return name;
	}
	
	/**
	 * Builds the project picker list from pm_eps as {id, name} objects.
	 */
	@Override
	public JSONArray getProjectModuleList() {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		JSONArray jsonArr = new JSONArray();
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// Only PROJECT entries are listed. On error, the rows read so far are returned.
			String sql = "select id,name from pm_eps where eps_type='PROJECT' ";
			rset = stmt.executeQuery(sql);
			while (rset.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rset.getInt(1));
				json.put("name", rset.getString(2));
				jsonArr.add(json);
			}
			return jsonArr;
		} catch (Exception ex) {
			ex.printStackTrace();
			return jsonArr;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}
	/*
	 * 加载当前项目对应的任务代码分类，末尾追加一项“其他”
	 */
	public JSONArray loadProjectClass(Integer projectId) throws SQLException {
		// Lists the task codes of the project's code definition as {id, taskCodeName}. id is read
		// as a string, while the appended 其他 entry uses the number 0.
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray classArr = new JSONArray();
		JSONObject json = null;
		String sql = "SELECT ptc.id,ptc.code FROM pm_project_info ppi LEFT JOIN pm_task_codes ptc " +
				"ON ppi.taskcodedefine_id=ptc.define_id " +
				"WHERE project_id=?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			// With the LEFT JOIN, a project whose definition matches no task code still yields one
			// row, kept here with null id and code.
			while(rs.next()) {
				json = new JSONObject();
				json.put("id", rs.getString("id"));
				json.put("taskCodeName", rs.getString("code"));
				classArr.add(json);
			}
			// "其他" is always appended last with id 0, even when the project has no task codes.
			json = new JSONObject();
			json.put("id", 0);
			json.put("taskCodeName", "其他");
			classArr.add(json);
			
			return classArr;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * Inserts one row per reportHoursStr entry in a single batch and commit. The day total is
	 * repeated on every row, and status starts at 1. The method always returns null.
	 */
	public JSONArray workReportHours(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sql = "INSERT INTO project_task_report(project_id,user_id,task_code_id,task_code_name,createTime" +
				",reportDay,reportHours,totalHours,`status`,`desc`)" +
				"VALUES(?,?,?,?,?,?,?,?,?,?)";
		try {
			// param needs projectId, userId, reportDay, totalHours and reportHoursStr. Entries of
			// reportHoursStr need id, name and hours.
			int projectId = param.getInt("projectId");
			int userId = param.getInt("userId");
			String reportDay = param.getString("reportDay");
			Double totalHours = param.getDouble("totalHours");
			
			// reportHoursStr is read with get, so JSONArray.fromObject is given either JSON array
			// text or an array value.
			JSONArray reportHoursArr = JSONArray.fromObject(param.get("reportHoursStr"));

			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			ps = conn.prepareStatement(sql);
			JSONObject json = null;
			for (Object obj : reportHoursArr) {
				json = (JSONObject) obj;
				ps.setInt(1, projectId);
				ps.setInt(2, userId);
				ps.setString(3, json.getString("id"));
				ps.setString(4, json.getString("name"));
				// createTime is formatted separately for each row, so rows in one batch can differ
				// by a second.
				ps.setString(5, format.format(new Date()));
				ps.setString(6, reportDay);
				ps.setDouble(7, json.getDouble("hours"));
				ps.setDouble(8, totalHours);
				ps.setInt(9, 1);
				ps.setString(10, "");
				ps.addBatch();
			}
			// An empty reportHoursStr array gives an empty batch and a commit with no rows.
			ps.executeBatch();
			conn.commit();
		}finally{
			closeSession(null, ps, conn, session);
		}
		return null;
	}

	public JSONArray loadEditWorkReport(JSONObject param) throws SQLException {
		// Builds the edit form for one user, project and day. Saved rows come first with their
		// ids, then project task codes without a saved row, then a 其他 entry if none was saved.
		// Saved A:3 and 其他:1 with codes A and B give A, 其他, then B with 0 hours.
		JSONArray workReportArr = new JSONArray();
		JSONObject json = null;
		List<String> taskCodeList = new ArrayList<String>();

		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int projectId = param.getInt("projectId");
		int userId = param.getInt("userId");
		String reportDay = param.getString("reportDay");
		boolean flagOthers = false;
		
		String sql = "SELECT ptc.id,ptc.code FROM pm_project_info ppi LEFT JOIN pm_task_codes ptc " +
				"ON ppi.taskcodedefine_id=ptc.define_id " +
				"WHERE project_id=?";
		String sqlWorkHours = "SELECT id,task_code_id,task_code_name,reportHours FROM project_task_report WHERE project_id=? AND user_id=? AND reportDay=?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sqlWorkHours);
			ps.setInt(1, projectId);
			ps.setInt(2, userId);
			ps.setString(3,reportDay);
			rs = ps.executeQuery();
			while(rs.next()) {
				json = new JSONObject();
				json.put("id", rs.getInt("id"));
				json.put("taskCodeId", rs.getString("task_code_id"));
				json.put("taskCodeName", rs.getString("task_code_name"));
				if("其他".equals(rs.getString("task_code_name"))){
					flagOthers = true;
				}
				json.put("taskCodeHours", rs.getDouble("reportHours"));
				workReportArr.add(json);
				// Names of saved rows are remembered so the task-code pass can skip codes that
				// were already reported.
				taskCodeList.add(rs.getString("task_code_name"));
			}
			
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			// Adds the project's task codes that have no saved row yet, matched by code name
			// rather than id. A null id comes from the LEFT JOIN when no code matches, and that
			// row is skipped.
			while(rs.next()) {
				if(rs.getString("id") != null) {
					if(!taskCodeList.contains(rs.getString("code"))) {
						json = new JSONObject();
						// An empty id marks an entry that has no row in project_task_report yet.
						json.put("id", "");
						json.put("taskCodeId", rs.getString("id"));
						json.put("taskCodeName", rs.getString("code"));
						json.put("taskCodeHours", 0);
						workReportArr.add(json);
					}
				}
				
			}
			
			// "其他" is appended only when the saved rows do not already contain it, so it appears
			// exactly once.
			if(!flagOthers) {
				json = new JSONObject();
				json.put("id", "");
				json.put("taskCodeId", 0);
				json.put("taskCodeName", "其他");
				json.put("taskCodeHours", 0);
				workReportArr.add(json);
			}
			
			return workReportArr;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Same result as the session-based overload, but the caller owns the connection. Only the
	 * result set and statement are closed here.
	 */
	public JSONArray loadEditWorkReport(JSONObject param, Connection conn) throws SQLException {
		JSONArray workReportArr = new JSONArray();
		JSONObject json = null;
		List<String> taskCodeList = new ArrayList<String>();

		PreparedStatement ps = null;
		ResultSet rs = null;
		int projectId = param.getInt("projectId");
		int userId = param.getInt("userId");
		String reportDay = param.getString("reportDay");
		boolean flagOthers = false;
		
		String sql = "SELECT ptc.id,ptc.code FROM pm_project_info ppi LEFT JOIN pm_task_codes ptc " +
				"ON ppi.taskcodedefine_id=ptc.define_id " +
				"WHERE project_id=?";
		String sqlWorkHours = "SELECT id,task_code_id,task_code_name,reportHours FROM project_task_report WHERE project_id=? AND user_id=? AND reportDay=?";
		try {
			ps = conn.prepareStatement(sqlWorkHours);
			ps.setInt(1, projectId);
			ps.setInt(2, userId);
			ps.setString(3,reportDay);
			rs = ps.executeQuery();
			while(rs.next()) {
				json = new JSONObject();
				json.put("id", rs.getInt("id"));
				json.put("taskCodeId", rs.getString("task_code_id"));
				json.put("taskCodeName", rs.getString("task_code_name"));
				if("其他".equals(rs.getString("task_code_name"))){
					flagOthers = true;
				}
				json.put("taskCodeHours", rs.getDouble("reportHours"));
				workReportArr.add(json);
				taskCodeList.add(rs.getString("task_code_name"));
			}
			
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			while(rs.next()) {
				// A null id comes from the LEFT JOIN finding no matching task code, and such rows
				// are skipped.
				if(rs.getString("id") != null) {
					if(!taskCodeList.contains(rs.getString("code"))) {
						json = new JSONObject();
						json.put("id", "");
						json.put("taskCodeId", rs.getString("id"));
						json.put("taskCodeName", rs.getString("code"));
						json.put("taskCodeHours", 0);
						workReportArr.add(json);
					}
				}
				
			}
			
			// Appends "其他" only when no saved row already has it.
			if(!flagOthers) {
				json = new JSONObject();
				json.put("id", "");
				json.put("taskCodeId", 0);
				json.put("taskCodeName", "其他");
				json.put("taskCodeHours", 0);
				workReportArr.add(json);
			}
			
			return workReportArr;
		}finally{
			closeSession(rs, ps, null, null);
		}
	}

	public void saveEditWorkReport(JSONObject param) throws SQLException {
		// Replaces one user's report for one day. param needs projectId, userId, totalHours,
		// reportDay and reportHoursStr, whose entries use the key names that loadEditWorkReport
		// produces.
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String insertSql = "INSERT INTO project_task_report(project_id,user_id,task_code_id,task_code_name,createTime,reportDay,reportHours,totalHours,`status`,`desc`)" +
				"VALUES(?,?,?,?,?,?,?,?,?,?)";
		String deleteSql = "DELETE FROM project_task_report WHERE reportDay=? AND user_id=? AND project_id=?";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			JSONObject json= null;
			int projectId = param.getInt("projectId");
			int userId = param.getInt("userId");
			double totalHours = param.getDouble("totalHours");
			String reportDay = param.getString("reportDay");
			JSONArray jsonArr = JSONArray.fromObject(param.getString("reportHoursStr"));

			// Deleting the day's rows and inserting the new ones run in one transaction, so the
			// day's report is replaced as a whole. A SQLException rolls back both steps.
			ps = conn.prepareStatement(deleteSql);
			ps.setString(1, reportDay);
			ps.setInt(2, userId);
			ps.setInt(3, projectId);
			ps.executeUpdate();
			
			ps = conn.prepareStatement(insertSql);
			for (Object obj : jsonArr) {
				json = (JSONObject) obj;
				ps.setInt(1, projectId);
				ps.setInt(2, userId);
				// The entry keys here are taskCodeId, taskCodeName and taskCodeHours, not the id,
				// name and hours read by workReportHours.
				ps.setString(3, json.getString("taskCodeId"));
				ps.setString(4, json.getString("taskCodeName"));
				// createTime is stamped at insert time, so replaced rows do not keep their earlier
				// creation time.
				ps.setString(5, format.format(new Date()));
				ps.setString(6, reportDay);
				ps.setDouble(7, json.getDouble("taskCodeHours"));
				ps.setDouble(8, totalHours);
				// Saved rows start again with status 1, which loadSubmitWorkReport leaves out.
				ps.setInt(9, 1);
				ps.setString(10, "");
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			closeSession(null, ps, conn, session);
		}
	}

	public JSONArray loadSubmitWorkReport(int projectId, int userId,
			String startTime, String endTime) throws SQLException {
		// Summarises the days whose status is neither 1 nor 2 between startTime and endTime. A day
		// with 8 total hours and codes A at 5 and B at 3 becomes "总工时：8.0h,A:5.0h,B:3.0h".
		JSONArray submitWorkReportArr = new JSONArray();
		Map<String,JSONObject> reportDayMap = new HashMap<String,JSONObject>();
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONObject json;
		
		String sql = "SELECT task_code_name,reportDay,reportHours,totalHours,`status` FROM project_task_report WHERE " +
				" project_id=? AND user_id=? AND `status`!=1 AND `status`!=2 AND reportDay BETWEEN ? AND ?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, userId);
			ps.setString(3, startTime);
			ps.setString(4, endTime);
			rs = ps.executeQuery();
			while(rs.next()) {
				// Rows are grouped by reportDay. The total-hours prefix is written once, from the
				// first row of each day, and later rows append ",code:hours h".
				if(reportDayMap.containsKey(rs.getString("reportDay"))) {
					json = reportDayMap.get(rs.getString("reportDay"));
					String reportDetail = json.getString("reportDetail") + "," +
								rs.getString("task_code_name")+":"+rs.getDouble("reportHours")+"h";
					json.put("reportDetail", reportDetail);
				}else {
					json = new JSONObject();
					json.put("reportDay", rs.getString("reportDay"));
					json.put("reportDetail", "总工时："+rs.getDouble("totalHours")+"h," +
							rs.getString("task_code_name")+":"+rs.getDouble("reportHours")+"h");
					reportDayMap.put(rs.getString("reportDay"), json);
				}
			}
			// The HashMap does not keep order, so days come back in no fixed order.
			for (Map.Entry<String, JSONObject> entry : reportDayMap.entrySet()) {
				submitWorkReportArr.add(entry.getValue());
			}
			return submitWorkReportArr;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}

	public JSONObject getWorkReport(JSONObject param) throws SQLException {
		// Builds a grid for the project's members: userList, dateList and workReportDetailArr,
		// with one entry per user holding one cell per date in the range.
		JSONObject returnObj = new JSONObject();
		JSONArray workReportArr = new JSONArray();
		Map<String,WorkReportTable> dayWorkReportMap = new HashMap<String,WorkReportTable>();
		List<String> userNameList = new ArrayList<String>();
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String key;
		String sql = "SELECT id,user_id,task_code_name,reportDay,reportHours,totalHours,`status` FROM project_task_report WHERE project_id=? AND reportDay BETWEEN ? AND ?";
		try {
			session = openSession();
			conn = session.connection();
			int projectId = param.getInt("projectId");
			String startTime = param.getString("startTime");
			String endTime = param.getString("endTime");
			int workReportWay = param.getInt("workReportWay");
			// getDatesBetweenTwoDate returns the inclusive list of days in yyyy-MM-dd form, and
			// that list also becomes dateList.
			List<String> monthDate = getDatesBetweenTwoDate(startTime,endTime);
			// Only users with a role in the project get a row, so reports of other users in the
			// range are not shown.
			Map<Integer,String> projectUserMap = getProjectUsers(conn,projectId);
			
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setString(2, startTime);
			ps.setString(3, endTime);
			rs = ps.executeQuery();
			WorkReportTable workReportTable;
			while(rs.next()) {
				// Key is user_id + "_" + reportDay. It must match the keys built later from
				// getDatesBetweenTwoDate, so reportDay has to be stored in the same yyyy-MM-dd
				// form as startTime and endTime.
				if(dayWorkReportMap.containsKey(rs.getInt("user_id")+"_"+rs.getString("reportDay"))) {
					WorkReportTable tempTable = dayWorkReportMap.get(rs.getInt("user_id")+"_"+rs.getString("reportDay"));
					// Later rows of the same user and day only append "code:hours" after a CRLF.
					// Total hours and status come from the first row seen for that day.
					tempTable.setTaskCodeReportHours(tempTable.getTaskCodeReportHours()
							+"\r\n"+rs.getString("task_code_name")+":"+rs.getDouble("reportHours"));
				}else {
					workReportTable = new WorkReportTable();
					workReportTable.setUserId(rs.getInt("user_id"));
					workReportTable.setReportDay(rs.getString("reportDay"));
					workReportTable.setTaskCodeReportHours(rs.getString("task_code_name")+":"+rs.getDouble("reportHours"));
					workReportTable.setTotalHours(rs.getDouble("totalHours"));
					workReportTable.setStatus(rs.getInt("status"));
					dayWorkReportMap.put(rs.getInt("user_id")+"_"+rs.getString("reportDay"), workReportTable);
				}
			}
			for (Map.Entry<Integer,String> entry : projectUserMap.entrySet()) {
				JSONArray jsonArr = new JSONArray();
				JSONObject jsonObj = new JSONObject();
				userNameList.add(entry.getValue());
				for (String date : monthDate) {
					JSONObject json = new JSONObject();
					key = entry.getKey()+"_"+date;
					if(dayWorkReportMap.containsKey(key)) {
						WorkReportTable tempTable = dayWorkReportMap.get(key);
						json.put("status", tempTable.getStatus());
						json.put("reportDay", tempTable.getReportDay());
						json.put("totalHours", tempTable.getTotalHours());
						json.put("reportDetail", tempTable.getTaskCodeReportHours());
					}else {
						// A day without a report shows status 1, 0 hours and an empty detail.
						json.put("status", 1);
						json.put("reportDay", date);
						json.put("totalHours", 0);
						json.put("reportDetail", "");
					}
					jsonArr.add(json);
				}
				jsonObj.put("userId", entry.getKey());
				jsonObj.put("userName", entry.getValue());
				jsonObj.put("monthWorkArr", jsonArr);
				workReportArr.add(jsonObj);
			}
			if(workReportWay != 1) {
				// For any mode other than 1, the column labels are cut to the last two characters,
				// so a yyyy-MM-dd string becomes its two-digit day.
				List<String> dayList = new ArrayList<String>();
				for (String dateStr : monthDate) {
					dayList.add(dateStr.substring(dateStr.length() -2, dateStr.length()));
				}
				returnObj.put("dateList", dayList);
			}else {
				returnObj.put("dateList", monthDate);
			}
			returnObj.put("userList", userNameList);
			returnObj.put("workReportDetailArr", workReportArr);
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return returnObj;
	}

	/**
	 * Each entry carries its own projectId, userId, reportDay and status, so one call can update
	 * several users and projects.
	 */
	public void saveWorkReportSubmit(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		JSONObject json= null;
		String sqlUpdate = "UPDATE project_task_report SET `status`=? WHERE project_id=? AND user_id=? AND reportDay=?";
		try {
			// workReportStr is JSON array text. Entries need status, projectId, userId and
			// reportDay, and the update applies to all of that user's rows for that day.
			JSONArray workReportArr = JSONArray.fromObject(param.getString("workReportStr"));
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sqlUpdate);
			for (Object obj : workReportArr) {
				json = (JSONObject) obj;
				// status is bound as a string, taken as it arrives in the JSON.
				ps.setString(1, json.getString("status"));
				ps.setInt(2, json.getInt("projectId"));
				ps.setInt(3, json.getInt("userId"));
				ps.setString(4, json.getString("reportDay"));
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			closeSession(null, ps, conn, session);
		}
	}
 

	public JSONArray loadProjectByUser(int userId,int projectId) throws SQLException{
		// Lists the non-deleted PROJECT entries where the user has a role, as {id, label,
		// taskReportWay, currentProject, status}. currentProject is true for the entry matching
		// projectId.
		JSONArray userProjectArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT DISTINCT tmp.id,tmp.`name`,tmp.timereportway,tmp.status from (" +
				"SELECT pe.id,pe.`name`,pe.eps_type,ppi.timereportway,pe.status FROM pm_eps pe" +
				" JOIN pm_project_info ppi ON pe.id=ppi.project_id where isdelete!=1) tmp ";
		// The WHERE on sur.user_id drops the rows that the LEFT JOIN left without a role, so it
		// acts as an inner join. DISTINCT folds a user's several roles in one project into one
		// row.
		sql += " LEFT JOIN sys_user_role sur ON tmp.id=sur.project_id WHERE tmp.eps_type='PROJECT' AND sur.user_id=?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, userId);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rs.getInt("id"));
				json.put("label", rs.getString("name"));
				json.put("taskReportWay", rs.getInt("timereportway"));
				// projectId is compared with the row id to mark which entry is the current
				// project.
				if(projectId==(rs.getInt("id"))){
					json.put("currentProject",true);
				}else{
					json.put("currentProject",false);
				}
				json.put("status",rs.getInt("status"));
				userProjectArr.add(json);
			}
			return userProjectArr;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	public JSONArray loadWorkReportApply(JSONObject param) throws SQLException {
		// Gives one user's calendar for a date range: one entry per day with status, two-digit
		// day, full date, total hours and detail.
		JSONArray returnArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, WorkReportTable> reportDayMap = new HashMap<String, WorkReportTable>();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT task_code_name,reportHours,totalHours,reportDay,`status` FROM project_task_report ");
		sql.append("WHERE project_id=? AND user_id=? AND reportDay BETWEEN ? AND ?");
		try {
			int projectId = param.getInt("projectId");
			int userId = param.getInt("userId");
			String startTime = param.getString("startTime");
			String endTime = param.getString("endTime");
			List<String> dayList = this.getDatesBetweenTwoDate(startTime, endTime);
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, userId);
			ps.setString(3, startTime);
			ps.setString(4, endTime);
			rs = ps.executeQuery();
			// Rows of one day are merged. Later task codes append a CRLF plus code:hours, while
			// total hours and status come from the first row of that day.
			while (rs.next()) {
				String reportDay = rs.getString("reportDay");
				if (reportDayMap.containsKey(reportDay)) {
					WorkReportTable workReportTable = reportDayMap.get(reportDay);
					workReportTable.setTaskCodeReportHours((workReportTable.getTaskCodeReportHours()) + "\r\n" + rs.getString("task_code_name") + ":" + rs.getDouble("reportHours"));
				} else {
					WorkReportTable workReportTable = new WorkReportTable();
					workReportTable.setReportDay(reportDay);
					workReportTable.setTaskCodeReportHours(rs.getString("task_code_name") + ":" + rs.getDouble("reportHours"));
					workReportTable.setTotalHours(rs.getDouble("totalHours"));
					workReportTable.setStatus(rs.getInt("status"));
					workReportTable.setUserId(userId);
					reportDayMap.put(reportDay, workReportTable);
				}
			}

			// Output follows dayList, so the calendar has one entry per day even when the range
			// has no rows.
			for (String date : dayList) {
				JSONObject json = new JSONObject();
				if (reportDayMap.containsKey(date)) {
					WorkReportTable workReportTable = reportDayMap.get(date);
					json.put("status", workReportTable.getStatus());
					json.put("reportDay", date.substring(date.length()-2, date.length()));
					json.put("fullDate", date);
					json.put("totalHours", workReportTable.getTotalHours());
					json.put("reportDetail", workReportTable.getTaskCodeReportHours());
				} else {
					// A day without rows gets status 0 here, whereas getWorkReport gives such a
					// day status 1.
					json.put("status", 0);
					json.put("reportDay", date.substring(date.length()-2, date.length()));
					json.put("fullDate", date);
					json.put("totalHours", 0);
					json.put("reportDetail", "");
				}
				returnArr.add(json);
			}
			return returnArr;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * 加载bug数据
	 */
	public List<BugTable> loadMyAllBug(Integer userId, Integer pageIndex, Integer pageCount, String condition) throws SQLException{
		// Pages the open bugs assigned to the user across projects, with project, reporter,
		// requirement and workflow data. Returns null when no row is kept.
		List<BugTable> list = null;
		BugTable bt = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ");
		sql.append(" ( ");
		sql.append(" select b.*,btt.description,su.user_name,su.login_id,sac.rqid,pe.name,ppi.workflow,ppi.module_attribute,sur.role_id ");
		sql.append(" from bug_table b ");
		sql.append(" left join pm_eps pe on b.project_id= pe.id and pe.status<>4 ");
		sql.append(" left join bug_text_table btt on btt.id = b.bug_text_id ");
		sql.append(" left join pm_project_info ppi on ppi.project_id = pe.id ");
		sql.append(" left join sys_user su on su.id = b.reporter_id ");
		sql.append(" left join sys_user_role sur on b.project_id=sur.project_id and b.handler_id=sur.user_id ");
		sql.append(" left join sceneallcase sac on sac.project_id = b.project_id and sac.pk_id = b.fk_case_id and sac.cycleId = b.fk_cycle_id");
		sql.append(" left join tx_pklistmemo tp on b.status=tp.tx_value and tp.plname='bug_table_status' ");
		// 客户端的条件（loadDataGridForBug 的列上以 and 相连的比较）中的值作为参数
		List<String> values = new ArrayList<String>();
		// userId is appended as text, so the condition's values start at parameter 1.
		// MakeHql.bindCondition is given the condition and the values list, and what it puts in
		// values is bound in order below.
		sql.append(" where b.handler_id = ").append(userId).append(" and b.project_id != -1 and pe.isDelete = 0 and tp.tx_desc!='关闭' ").append(MakeHql.bindCondition(condition, com.lormeria.cbod.flex.dao.mysql.impl.ProjectDAO.MY_BUG_FIELDS, values));
		// GROUP BY a.id keeps one row per bug out of the joined rows. Page 2 with 20 per page
		// gives "limit 20,20".
		sql.append(" order by b.last_updated DESC) as a GROUP BY a.id limit ").append((pageIndex - 1) * pageCount).append(",").append(pageCount);
		try{
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			for (int i = 0; i < values.size(); i++) ps.setString(i + 1, values.get(i));
			rs = ps.executeQuery();
			// Rows without role_id are dropped after paging, so a page can hold fewer than
			// pageCount bugs.
			while (rs.next()) {
				//过滤掉非本项目的bug
				if (rs.getString("role_id") != null) {
					if (list == null) {
						list = new ArrayList<BugTable>();
					}
					bt = new BugTable();
					bt.setId(rs.getInt("id"));
					bt.setProjectId(rs.getInt("project_id"));
					bt.setReporterId(rs.getInt("reporter_Id"));
					bt.setHandlerId(rs.getInt("handler_Id"));
					bt.setDuplicateId(rs.getInt("duplicate_Id"));
					bt.setPriority(rs.getShort("priority"));
					bt.setSeverity(rs.getShort("severity"));
					bt.setReproducibility(rs.getShort("reproducibility"));
					bt.setStatus(rs.getShort("status"));
					bt.setResolution(rs.getShort("resolution"));
					bt.setProjection(rs.getShort("projection"));
					bt.setCategory(rs.getString("category"));
					bt.setDateSubmitted(rs.getTimestamp("date_Submitted"));
					bt.setLastUpdated(rs.getTimestamp("last_Updated"));
					bt.setEta(rs.getShort("eta"));
					bt.setBugTextId(rs.getInt("bug_Text_Id"));
					bt.setOs(rs.getString("os"));
					bt.setOsBuild(rs.getString("os_build"));
					bt.setPlatform(rs.getString("platform"));
					bt.setVersion(rs.getString("version"));
					bt.setFixedInVersion(rs.getString("fixed_In_Version"));
					bt.setBuild(rs.getString("build"));
					bt.setProfileId(rs.getInt("profile_Id"));
					bt.setViewState(rs.getShort("view_State"));
					bt.setSummary(rs.getString("summary"));
					bt.setSponsorshipTotal(rs.getInt("sponsorship_Total"));
					bt.setSticky(rs.getByte("sticky"));
					bt.setCc_id(rs.getString("cc_id"));
					bt.setDeadline(rs.getDate("deadline"));
					bt.setAlias(rs.getString("alias"));
					bt.setCategoryId(rs.getInt("category_Id"));
					bt.setBugnewid(rs.getInt("bug_new_id"));
					bt.setCaseId(rs.getString("fk_case_id"));
					bt.setCycleId(rs.getString("fk_cycle_id"));
					bt.setProjectName(rs.getString("name"));
					bt.setWorkflow(rs.getInt("workflow"));
					bt.setModule_attribute(rs.getInt("module_attribute"));
					// The creator label is login【name】 of the reporter.
					bt.setCreateName(rs.getString("login_id") + "【" + rs.getString("user_name") + "】");
					bt.setReqId(rs.getInt("rqid"));
					bt.setDescription(rs.getString("description"));
					
					list.add(bt);
				}
			}
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		
		return list;
	}
	
	/**
	 * 我的友链测试用例选中时，查询用例是否有关联需求
	 */
	public int loadBugRelationReq(int cycleCaseId, int projectId) throws SQLException {
		// Finds the requirement linked to a cycle case through its case and scene. Returns the
		// first fk_req_id, or 0 when there is none. Both ids are appended as ints.
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ts.fk_req_id FROM tc_req_scene ts ");
		sql.append(" INNER JOIN allcase ac ON ac.fk_scene_id=ts.pk_id AND ac.PROJECT_ID=ts.project_id ");
		sql.append(" INNER JOIN cycle_case cc on cc.caseId = ac.pk_id and cc.projectId = ac.PROJECT_ID ");
		sql.append(" where cc.id = ").append(cycleCaseId).append(" and cc.projectId = ").append(projectId); 
		try{
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			if(rs.next()){
				return rs.getInt(1);
			}
			return 0;
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * 计算分配给我的缺陷数总数
	 */
	public int loadMyAllBugCount(Integer userId, Integer pageIndex, Integer pageCount, String condition)throws SQLException {
		// Counts the bugs behind loadMyAllBug. Here role_id is filtered in SQL, whereas the list
		// filters it after paging. COUNT DISTINCT counts each project, user and bug triple once.
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select COUNT(DISTINCT b.project_id,sur.user_id,b.id) from bug_table b ");
		sql.append(" left join pm_eps pe on pe.id = b.project_id and pe.status<>4 ");
		sql.append(" left join tx_pklistmemo tp on b.status=tp.tx_value and tp.plname='bug_table_status' ");
		sql.append(" left join sys_user_role sur on b.project_id=sur.project_id and b.handler_id=sur.user_id ");
		List<String> values = new ArrayList<String>();
		sql.append(" where sur.role_id IS NOT NULL and b.handler_id = ").append(" ? ").append(" and b.project_id != -1 and pe.isDelete = 0 and  tp.tx_desc!='关闭' ").append(MakeHql.bindCondition(condition, com.lormeria.cbod.flex.dao.mysql.impl.ProjectDAO.MY_BUG_FIELDS, values));
		try{
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, userId);
			// The user id takes parameter 1, so the condition's values start at parameter 2.
			for (int i = 0; i < values.size(); i++) ps.setString(i + 2, values.get(i));
			rs = ps.executeQuery();
			if(!rs.next()){
				return 0;
			}
			return rs.getInt(1);
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * 个人桌面收藏夹中 我的用例
	 */
	public List<Allcase> loadCaseData(String userName, Integer pageIndex, Integer pageCount, String realName, String condition) throws SQLException {
		// Pages the user's level-1 cases that have not run yet, in plans whose default4 is 0 or 1,
		// for the personal favourites view. Rows whose user has no role in the case's project are
		// dropped after paging.
		List<Allcase> list = new ArrayList<Allcase>();
		Allcase item = null;
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			
			StringBuffer sql = new StringBuffer("select * from (select pe.name as projectName,pe.id as projectId,ppi.module_attribute,tp.default4," +
								"cc.id,cc.caseId,cc.cycleId,pc.name as cycleName,c.name caseName,cc.userName, " +
								"cc.runState,c.tier,c.parent_id,c.level,c.created_User,cc.runTime,cc.expectRunTime," +
								"c.attribute_1,c.attribute_2,c.attribute_3,c.attribute_4,c.attribute_5," +
								"c.attribute_6,c.attribute_7,c.attribute_8,c.attribute_9,c.attribute_10," +
								"c.attribute_11,c.attribute_12,c.attribute_13,c.attribute_14,c.attribute_15," +
								"c.attribute_16,c.attribute_17,c.attribute_18,c.attribute_19,c.attribute_20," +
								"c.attribute_21,c.attribute_22,c.attribute_23,c.attribute_24,c.attribute_25," +
								"c.attribute_26,c.attribute_27,c.attribute_28,c.attribute_29,c.attribute_30," +
								"sur.role_id ");
			sql.append(" from sceneallcase as c ");
			sql.append(" INNER JOIN cycle_case as cc on c.pk_id = cc.caseId and c.PROJECT_ID = cc.projectId and c.cycleId=cc.cycleId ");
			sql.append(" left join sys_user su on cc.userName=su.login_id ");
			sql.append(" left join sys_user_role sur on c.project_id=sur.project_id and su.id=sur.user_id ");
			sql.append(" left join pm_eps pe on pe.id = c.project_id and pe.status<>4");
			sql.append(" left join pm_project_info ppi on ppi.project_id = pe.id ");
			sql.append(" left join plan_cycle pc on pc.pk_id = cc.cycleId ");
			sql.append(" left join testplan tp on tp.pk_id = pc.plan_id ");
			// 客户端的条件（loadDataGridForCase 的列上以 and 相连的比较）中的值作为参数
			List<String> values = new ArrayList<String>();
			// cc.userName is bound as parameter 1, so the condition's values start at 2. GROUP BY
			// a.id keeps one row per cycle case.
			sql.append(" where c.`level` = 1 and cc.runState = 0 and cc.userName = ? and pe.isDelete = 0 and (tp.default4 = 0 or tp.default4 = 1) ").append(MakeHql.bindCondition(condition, com.lormeria.cbod.flex.dao.mysql.impl.ProjectDAO.MY_CASE_FIELDS, values)).append(" order by cc.expectRunTime) as a GROUP BY a.id ");
			// Page 3 with 15 per page gives " LIMIT 30,15".
			sql.append(" LIMIT " + (pageIndex - 1) * pageCount + "," + pageCount);
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, userName);
			for (int i = 0; i < values.size(); i++) pstmt.setString(i + 2, values.get(i));
			rset = pstmt.executeQuery();
			while (rset.next()) {
				//过滤掉不属于本人负责项目的用例
				if (rset.getString("role_id") != null) {
					int i;
					Map<Integer, String> valueMap = new HashMap<Integer, String>(30);
					// attribute_1 to attribute_30 go into a map keyed 1 to 30.
					for (i = 1; i <= 30; i++) {
						valueMap.put(i, rset.getString("attribute_"+i));
					}
					item = new Allcase();
					item.setId(rset.getInt("id"));
					item.setPkId(rset.getInt("caseId"));
					item.setCaseName(rset.getString("caseName"));
					// The creator label comes from the userName and realName arguments, not from
					// the case's created_User column.
					item.setCreateUser(userName + "【" + realName + "】");
					item.setRunState(rset.getInt("runState"));
					// expectRunTime is cut to its first ten characters, the yyyy-MM-dd part. A
					// NULL value throws here.
					item.setExpectRunTime(rset.getString("expectRunTime").substring(0, 10));
					item.setTier(rset.getString("tier"));
					item.setParentId(rset.getInt("parent_id"));
					item.setLevel(rset.getInt("level"));
					item.setProjectName(rset.getString("projectName"));
					item.setAttributeValue(valueMap);
					item.setCycleId(rset.getInt("cycleId"));
					item.setCycleName(rset.getString("cycleName"));
					item.setProjectId(rset.getInt("projectId"));
					item.setPlanStatus(rset.getInt("default4"));
					item.setModule_attribute(rset.getInt("module_attribute"));
					list.add(item);
				}
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		
		return list;
	}
	
	/**
	 * 个人桌面收藏夹中 我的用例 用例数
	 */
	public int loadCaseDataCount(String userName, String condition) throws SQLException {
		// Counts the rows of loadCaseData without its role filter, so the total can exceed the
		// rows that method keeps.
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			
			StringBuffer sql = new StringBuffer("select count(c.pk_id) from sceneallcase as c ");
			sql.append(" INNER JOIN cycle_case as cc on c.pk_id = cc.caseId and c.PROJECT_ID = cc.projectId and c.cycleId=cc.cycleId ");
			sql.append(" left join pm_eps pe on pe.id = c.project_id and pe.status<>4");
			sql.append(" left join pm_project_info ppi on ppi.project_id = pe.id ");
			sql.append(" left join plan_cycle pc on pc.pk_id = cc.cycleId ");
			sql.append(" left join testplan tp on tp.pk_id = pc.plan_id ");
			List<String> values = new ArrayList<String>();
			sql.append(" where c.`level` = 1 and cc.runState = 0 and cc.userName = ? " +
						" and pe.isDelete = 0 and (tp.default4 = 0 or tp.default4 = 1) ").append(MakeHql.bindCondition(condition, com.lormeria.cbod.flex.dao.mysql.impl.ProjectDAO.MY_CASE_FIELDS, values));
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, userName);
			for (int i = 0; i < values.size(); i++) pstmt.setString(i + 2, values.get(i));
			rset = pstmt.executeQuery();
			if (rset.next()) {
				return rset.getInt(1);
			}
			
			return 0;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * 封装我的用例搜索条件field
	 */
	public JSONArray loadDataGridForCase(){
		// Search field descriptors for the case list: one object per column, with an empty name,
		// type 1 and column_name, the column a condition can refer to.
		JSONArray returnObj = new JSONArray();
		
		JSONObject projectName = new JSONObject();
		projectName.put("name", "");
		projectName.put("type", 1);
		projectName.put("column_name", "pe.name");
		returnObj.add(projectName);
		
		JSONObject caseId = new JSONObject();
		caseId.put("name", "");
		caseId.put("type", 1);
		caseId.put("column_name", "c.pk_id");
		returnObj.add(caseId);
		
		JSONObject caseName = new JSONObject();
		caseName.put("name", "");
		caseName.put("type", 1);
		caseName.put("column_name", "c.name");
		returnObj.add(caseName);
		
		JSONObject runDate = new JSONObject();
		runDate.put("name", "");
		runDate.put("type", 1);
		runDate.put("column_name", "cc.expectRunTime");
		returnObj.add(runDate);
		
		return returnObj;
	}
	
	/**
	 * 封装我的bug搜索条件field
	 */
	public JSONArray loadDataGridForBug(){
		// Same descriptor format for the bug list, covering project name, bug id, alias and last
		// update.
		JSONArray returnObj = new JSONArray();
		
		JSONObject projectName = new JSONObject();
		projectName.put("name", "");
		projectName.put("type", 1);
		projectName.put("column_name", "pe.name");
		returnObj.add(projectName);
		
		JSONObject bugId = new JSONObject();
		bugId.put("name", "");
		bugId.put("type", 1);
		bugId.put("column_name", "b.id");
		returnObj.add(bugId);
		
		JSONObject bugName = new JSONObject();
		bugName.put("name", "");
		bugName.put("type", 1);
		bugName.put("column_name", "b.alias");
		returnObj.add(bugName);
		
		JSONObject last_updated = new JSONObject();
		last_updated.put("name", "");
		last_updated.put("type", 1);
		last_updated.put("column_name", "b.last_updated");
		returnObj.add(last_updated);
		
		return returnObj;		
	}

	@Override
	public JSONArray getDefaultField(JSONObject params) {
		// Returns field descriptors for a project search. The manager entry has a value list
		// instead of name and type, built from the distinct responsible users of live PROJECT
		// entries.
		String user_sql = null;
		JSONArray returnObj = new JSONArray();

		JSONObject projectId = new JSONObject();
		projectId.put("name", "");
		projectId.put("type", 1);
		projectId.put("column_name", "pe.id");
		returnObj.add(projectId);

		JSONObject projectName = new JSONObject();
		projectName.put("name", "");
		projectName.put("type", 1);
		projectName.put("column_name", "pe.name");
		returnObj.add(projectName);

		Map<Integer,String> managerMap = new HashMap<Integer, String>();
		JSONObject manager_field = new JSONObject();
		JSONObject manager_value = new JSONObject();
		JSONArray manager_value_arr = new JSONArray();

		/**
		 * 查询项目经理
		 */
		user_sql = "select DISTINCT su.id managerId,su.login_id,su.user_name manager " +
				"from pm_eps pe " +
				"INNER JOIN sys_user_role sur on sur.project_id = pe.id  and sur.user_id = pe.responsible_user  " +
				"INNER JOIN sys_user su on su.id = sur.user_id " +
				"  where pe.eps_type = 'PROJECT' and pe.isDelete = 0";

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(user_sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				// managerMap keeps the first name per manager id, so a manager responsible for
				// several projects appears once in the value list.
				if(rs.getString("managerId") != null){
					manager_value = new JSONObject();
					if(!managerMap.containsKey(rs.getInt("managerId"))){
						managerMap.put(rs.getInt("managerId"), rs.getString("manager"));
						manager_value.put("key", rs.getString("login_id")+"【"+rs.getString("manager")+"】");
						manager_value.put("value", rs.getString("managerId"));
						manager_value_arr.add(manager_value);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		manager_field.put("value", manager_value_arr);
		manager_field.put("column_name", "su.id");
		returnObj.add(manager_field);

		JSONObject expected_start_date = new JSONObject();
		expected_start_date.put("name", "");
		expected_start_date.put("type", 1);
		expected_start_date.put("column_name", "pe.expected_start_date");
		returnObj.add(expected_start_date);

		JSONObject expected_complete_date = new JSONObject();
		expected_complete_date.put("name", "");
		expected_complete_date.put("type", 1);
		expected_complete_date.put("column_name", "pe.expected_complete_date");
		returnObj.add(expected_complete_date);

		return returnObj;

	}

	@Override
	public JSONObject getPListWithSummary(String loginId, int userId,Map map) throws SQLException{
		// Fills the EpsForPortDto values of map, keyed by project id as a string, with the
		// manager, requirement owners and four counts for the user. Ids missing from map are
		// ignored.
		JSONObject obj=new JSONObject();
		EpsForPortDto rj=new EpsForPortDto();
		Session session = null;
		Connection conn = null;
		Statement ps = null;
		ResultSet rs = null;
		String sql="";
		try{
			session = openSession();
			conn = session.connection();
			//(1)联查项目经理和需求负责人并保存
			sql="SELECT pm.id as pid,pm.name,pm.expected_start_date,pm.expected_complete_date," +
					"sur.user_id,sur.role_id,sur.projectManager,su.id,su.login_id,su.user_name " +
					"FROM pm_eps pm INNER JOIN sys_user_role sur INNER JOIN sys_user su  ON pm.id=sur.project_id AND sur.user_id=su.id " +
					"WHERE (sur.role_id=13 OR sur.role_id=10 )";
			ps = conn.createStatement();
			rs = ps.executeQuery(sql);//1
			while (rs.next()) {
				rj=(EpsForPortDto)map.get(rs.getString("pid"));
				if(rj!=null){
					// Role 13 with projectManager 1 sets the manager. Role 10 owners are joined
					// with commas, for example "a【A】,b【B】".
					if(rs.getInt("role_id")==13&&rs.getInt("projectManager")==1){//项目经理
						rj.setManager(rs.getString("login_id")+"【"+rs.getString("user_name")+"】");
					}else if(rs.getInt("role_id")==10){//需求负责人
						String responser=rj.getReqResponser();
						rj.setReqResponser((responser!=null&&responser.length()!=0)?responser+","+rs.getString("login_id")+"【"+rs.getString("user_name")+"】":rs.getString("login_id")+"【"+rs.getString("user_name")+"】");
					}
				}
			}
			//(2)联查bug并保存
			sql="SELECT b.project_id,COUNT(*) as c " +
					"FROM bug_table b left join tx_pklistmemo tp on b.status=tp.tx_value and tp.plname='bug_table_status' " +
					"WHERE tp.tx_desc!='关闭' and tp.tx_desc!='非缺陷' and handler_id="+userId+" GROUP BY project_id";
			// Step 2 counts the user's open bugs per project, leaving out the closed and not-a-bug
			// statuses. userId is appended as an int.
			ps = conn.createStatement();
			rs = ps.executeQuery(sql);//2
			while(rs.next()){
				rj=(EpsForPortDto)map.get(rs.getString("project_id"));
				if(rj!=null){
					rj.setBugC(rs.getInt("c"));
				}
			}
			//(3)测试待执行
			sql="SELECT projectId,COUNT(*) as c  FROM cycle_case WHERE " +
					"userName=? AND cycleId " +
					"NOT in(SELECT pc.pk_id  FROM testplan tp INNER JOIN plan_cycle pc ON tp.pk_id=pc.Plan_Id WHERE tp.default4=2) AND runState=0 " +
					"GROUP BY projectId";
			// Step 3 counts unrun cases assigned to loginId, leaving out the cycles of plans whose
			// default4 is 2.
			PreparedStatement runCasePs = conn.prepareStatement(sql);
			runCasePs.setString(1, String.valueOf(loginId));
			ps = runCasePs;
			rs = runCasePs.executeQuery();//3
			while(rs.next()){
				rj=(EpsForPortDto)map.get(rs.getString("projectId"));
				if(rj!=null){
					rj.setRunCaseC(rs.getInt("c"));
				}
			}
			//（4）评审设计
			sql="SELECT PROJECT_ID,COUNT(*) as c  FROM tc_allcase_review WHERE " +
					"reviewer= "+userId+" AND (status=1 or status=0) GROUP BY PROJECT_ID";
			// Steps 4 and 5 count case reviews and scene reviews where the user is the reviewer
			// and the status is 0 or 1.
			ps = conn.createStatement();
			rs = ps.executeQuery(sql);//4
			while(rs.next()){
				rj=(EpsForPortDto)map.get(rs.getString("PROJECT_ID"));
				if(rj!=null){
					rj.setReviewCaseC(rs.getInt("c"));
				}
			}
			//（5）评测设计
			sql="SELECT PROJECT_ID,COUNT(*) as c  FROM tc_scene_review WHERE " +
					"reviewer="+userId+" AND (status=1 or status=0) GROUP BY PROJECT_ID";
			ps = conn.createStatement();
			rs = ps.executeQuery(sql);//5
			while(rs.next()){
				rj=(EpsForPortDto)map.get(rs.getString("PROJECT_ID"));
				if(rj!=null){
					rj.setReviewPlanC(rs.getInt("c"));
				}
			}
		}catch(SQLException se){
			se.printStackTrace();
			log.error(se.getMessage());
			throw se;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return obj;
	}


	@Override
	public List<ProjectTable> getProjectListByUserId(Integer userId) throws SQLException {
		// Lists the distinct projects, not deleted, where the user has a role, with id, name, code
		// and eps_type.
		List<ProjectTable> projectList = new ArrayList<ProjectTable>();
		ProjectTable projectTable = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql =  "select DISTINCT(project_id),pe.name,pe.eps_type,pe.code from sys_user_role sur LEFT JOIN pm_eps pe on sur.project_id = pe.id where user_id = ? and isDelete=0";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, userId);
			rs = ps.executeQuery();
			while (rs.next()) {
				projectTable = new ProjectTable();
				projectTable.setId(rs.getInt("project_id"));
				projectTable.setName(rs.getString("name"));
				projectTable.setPro_code(rs.getString("code"));
				projectTable.setEps_type(rs.getString("eps_type"));
				projectList.add(projectTable);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return projectList;
	}

	@Override
	public List<ProjectTable> getProjectListByUserId(int pageIndex, int pageCount, JSONObject params) throws SQLException {
		// Pages the user's PROJECT entries with manager, dates and status, then adds per-project
		// counts of open bugs, unrun cases and approved task packages. params needs userId,
		// login_id and condition, a SQL fragment appended to both project queries.
		List<ProjectTable> projectList = new ArrayList<ProjectTable>();
		ProjectTable projectTable = null;
		Session session = null;
		Connection conn = null;
		Statement ps = null;
		ResultSet rs = null;
		String sql = "";
		String projectIds = "";

		String tastProjectIds = "";
		String testPlanProjectIds = "";
		Map<Integer, Integer> bugCount = new HashMap<Integer, Integer>();//bug数量
		Map<Integer, Integer> caseCount = new HashMap<Integer, Integer>();//用例执行数量
		Map<String, String> projectIdTaskIds = new HashMap<String, String>();//存放过评审通过的项目
		Map<String, Integer> TaskIdCount = new HashMap<String, Integer>();//存放评审通过任务包状态
		Map<Integer, Integer> projectError = new HashMap<Integer, Integer>();
		int projectTotal = 0;
		try {
			session = openSession();
			conn = session.connection();

			//查询项目条目
			sql = "select count(DISTINCT pe.id) " +
					"from pm_eps pe " +
					"left JOIN sys_user_role sur on sur.project_id = pe.id " +
					" left join sys_user_role sur2 on sur2.project_id = pe.id and sur2.user_id = pe.responsible_user " +
					" left join sys_user su on su.id = sur2.user_id " +
					" where pe.eps_type = 'PROJECT' and pe.isDelete = 0 " +
					" and sur.user_id = " + params.getInt("userId")
					+ params.getString("condition") + " order by pe.id ";
			ps = conn.createStatement();
			rs = ps.executeQuery(sql);
			// The count query returns one row. projectTotal is copied into each page entry as
			// projectCount.
			while(rs.next()) {
				projectTotal = rs.getInt(1);
			}
			sql = "select DISTINCT pe.id,pe.`name`,pe.status,pe.expected_start_date,pe.expected_complete_date,su.user_name manager,su.login_id " +
					"from pm_eps pe " +
					"INNER JOIN sys_user_role sur on sur.project_id = pe.id " +
					" left join sys_user_role sur2 on sur2.project_id = pe.id and sur2.user_id = pe.responsible_user " +
					" left join sys_user su on su.id = sur2.user_id " +
					" where pe.eps_type = 'PROJECT' and pe.isDelete = 0 " +
					" and sur.user_id = " + params.getInt("userId")
					+ params.getString("condition") + " order by pe.id LIMIT "
					+ (pageIndex - 1) * pageCount + "," + pageCount;
			ps = conn.createStatement();
			rs = ps.executeQuery(sql);
			while (rs.next()) {
				// Three OR chains grow per row with different column prefixes, such as " pe.id = 3
				// or  pe.id = 9", and are reused in the follow-up queries.
				if (!projectIds.equals("")) {
					projectIds += " or ";
					testPlanProjectIds += " or ";
					tastProjectIds += " or ";
				}
				// Counts are seeded with 0 for each page project, so the final lookup gets 0, not
				// null, when a query returns no row for that project.
				bugCount.put(rs.getInt("id"), 0);
				caseCount.put(rs.getInt("id"), 0);
				projectError.put(rs.getInt("id"), 0);
				projectIds += " pe.id = " + rs.getString("id");
				testPlanProjectIds += " project_id = " + rs.getString("id");
				tastProjectIds += " pd.project_id = " + rs.getString("id");
				projectTable = new ProjectTable();
				projectTable.setId(rs.getInt("id"));
				projectTable.setName(rs.getString("name"));
				// Dates are cut to their first ten characters, the yyyy-MM-dd part. A NULL date
				// throws here.
				projectTable.setPro_beginTime(rs.getString("expected_start_date").substring(0, 10));
				projectTable.setPro_endTime(rs.getString("expected_complete_date").substring(0, 10));
				projectTable.setPro_pm(rs.getString("login_id") + "【" + rs.getString("manager") + "】");
				projectTable.setStatus(rs.getShort("status"));
				projectTable.setBugCount(0);
				projectTable.setCaseCount(0);
				projectTable.setReviewPlanCount(0);
				projectTable.setReviewCaseCount(0);
				projectTable.setProjectCount(projectTotal);
				projectList.add(projectTable);
			}
			//查询项目条目下bug数量
			if (!projectIds.equals("")) {
				// Open bugs are counted per page project with the user as handler; the closed
				// status is left out through tx_pklistmemo.
				sql = "SELECT b.project_id,COUNT(b.id) as bug_count FROM bug_table b "
						+ " inner join pm_eps pe on pe.id = b.project_id "
						+ " left join tx_pklistmemo tp on b.status=tp.tx_value and tp.plname='bug_table_status' "
						+ " WHERE tp.tx_desc!='关闭' and handler_id="
						+ params.getInt("userId")
						+ " and ("
						+ projectIds
						+ ") GROUP BY project_id ";
				ps = conn.createStatement();
				rs = ps.executeQuery(sql);
				while (rs.next()) {
					bugCount.put(rs.getInt("project_id"), rs.getInt("bug_count"));
				}
				//查询项目条目下待执行用例数量(有被测计划的计划下的自己还有没执行的用例数量)
				String cycleIds = "";//查询所有已经提测的计划的周期id
				// Cycles of plans whose default4 is not 2 form a further OR chain. Case counting
				// is skipped when there are no such cycles.
				sql = "SELECT pc.pk_id  FROM testplan tp "
						+ " INNER JOIN pm_eps pe on pe.id = tp.project_id "
						+ " INNER JOIN plan_cycle pc ON tp.pk_id=pc.Plan_Id WHERE tp.default4!=2 and ("
						+ projectIds + ")";
				ps = conn.createStatement();
				rs = ps.executeQuery(sql);
				while (rs.next()) {
					if (!cycleIds.equals("")) {
						cycleIds += " or ";
					}
					cycleIds += " cc.cycleId = " + rs.getInt("pk_id");
				}
				//查询项目条目下待执行用例数量
				if (!cycleIds.equals("")) {
					// Unrun cases of the user in those cycles are counted per page project.
					// login_id is bound as the single parameter.
					sql = "SELECT cc.projectId,COUNT(cc.id) as case_count  FROM cycle_case cc "
							+ " inner join pm_eps pe on pe.id = cc.projectId "
							+ " WHERE userName=?"
							+ " AND ("
							+ cycleIds
							+ ") and ("
							+ projectIds
							+ ") AND cc.runState=0 GROUP BY cc.projectId";
					PreparedStatement caseCountPs = conn.prepareStatement(sql);
					caseCountPs.setString(1, String.valueOf(params.getString("login_id")));
					ps = caseCountPs;
					rs = caseCountPs.executeQuery();
					while (rs.next()) {
						caseCount.put(rs.getInt("projectId"),
								rs.getInt("case_count"));
					}
				}
				//用例评审通过任务包数量
				sql = "select pd.task_id,pd.project_id,COUNT(pd.case_id) count from process_data pd "
						+ " LEFT JOIN allcase ac on ac.pk_id = pd.case_id and ac.PROJECT_ID = pd.project_id "
						+ " where ac.AUDITING_STATE = 1 and pd.process_id LIKE '%caseProcess%' and ( "
						+ tastProjectIds + " ) " + " GROUP BY pd.task_id";
				// Task packages of processes whose id contains caseProcess are counted where the
				// linked case has AUDITING_STATE 1.
				ps = conn.createStatement();
				rs = ps.executeQuery(sql);
				//（1）获取项目使用评审通过的任务包id
				String taskIds = "";
				String projectId = "";
				// Rows are grouped by task_id, so a project's tasks can arrive in separate runs.
				// When the project changes, the finished run is saved, and any earlier list for
				// the new project is reloaded before the task id is appended.
				while (rs.next()) {
					TaskIdCount.put(rs.getString("task_id"), rs.getInt("count"));
					if (!projectId.equals("")
							&& !projectId.equals(rs.getString("project_id"))) {
						projectIdTaskIds.put(projectId, taskIds);
						taskIds = "";
						if (projectIdTaskIds.containsKey(rs
								.getString("project_id"))) {
							taskIds = projectIdTaskIds.get(rs
									.getString("project_id"));
						}
						if (!taskIds.equals("")) {
							taskIds += ",";
						}
						// Example: rows (t1, p3), (t2, p9), (t4, p3) leave p3 with "t1,t4" and p9
						// with "t2".
						taskIds = taskIds + rs.getString("task_id");
						projectIdTaskIds.put(rs.getString("project_id"), taskIds);
					} else {
						if (!taskIds.equals("")) {
							taskIds += ",";
						}
						taskIds = taskIds + rs.getString("task_id");
						projectIdTaskIds.put(projectId, taskIds);
					}
					projectId = rs.getString("project_id");
				}
				// The last run is saved after the loop, since no project change follows it.
				if (!projectId.equals("") && !taskIds.equals("")) {
					projectIdTaskIds.put(projectId, taskIds);
				}
				//计划评审通过任务包数量
				sql = "select pd.task_id,pd.project_id,process_id,COUNT(pd.case_id) count from process_data pd "
						+ "  LEFT JOIN testplan tp on tp.pk_id = pd.case_id and tp.PROJECT_ID = pd.project_id "
						+ "  where tp.review = 1 and (  "
						+ tastProjectIds
						+ " ) and pd.process_id LIKE '%planProcess%'  GROUP BY pd.task_id";
				// The second pass counts plan processes whose linked plan has review 1, and adds
				// their task ids to the same per-project lists.
				ps = conn.createStatement();
				rs = ps.executeQuery(sql);
				//（2）获取项目使用评审通过的任务包id
				taskIds = "";
				projectId = "";
				while (rs.next()) {
					TaskIdCount.put(rs.getString("task_id"), rs.getInt("count"));
					if (!projectId.equals("")
							&& !projectId.equals(rs.getString("project_id"))) {
						projectIdTaskIds.put(projectId, taskIds);
						taskIds = "";
						if (projectIdTaskIds.containsKey(rs
								.getString("project_id"))) {
							taskIds = projectIdTaskIds.get(rs
									.getString("project_id"));
						}
						if (!taskIds.equals("")) {
							taskIds += ",";
						}
						taskIds = taskIds + rs.getString("task_id");
						projectIdTaskIds.put(rs.getString("project_id"), taskIds);
					} else {
						// In this pass the same-project branch reloads the stored list first, so
						// task ids saved from the case pass stay when plan tasks are added.
						if (projectIdTaskIds.containsKey(rs
								.getString("project_id"))) {
							taskIds = projectIdTaskIds.get(rs
									.getString("project_id"));
						}
						if (!taskIds.equals("")) {
							taskIds += ",";
						}
						taskIds = taskIds + rs.getString("task_id");
						projectIdTaskIds.put(projectId, taskIds);
					}
					projectId = rs.getString("project_id");
				}
				if (!projectId.equals("") && !taskIds.equals("")) {
					projectIdTaskIds.put(projectId, taskIds);
				}
			}
			JSONArray taskCountArr = null;
			JSONObject jsonCount = null;
			for (ProjectTable pDto : projectList) {
				pDto.setBugCount(bugCount.get(pDto.getId()));
				pDto.setCaseCount(caseCount.get(pDto.getId()));
				if (projectIdTaskIds.containsKey(pDto.getId().toString())) {
					String[] str = projectIdTaskIds.get(pDto.getId().toString())
							.split(",");
					if (str != null && str.length > 0) {
						taskCountArr = new JSONArray();
						for (int i = 0; i < str.length; i++) {
							jsonCount = new JSONObject();
							jsonCount.put("taskId", str[i]);
							jsonCount.put("projectId", pDto.getId());
							// A task id without a count entry reports 0.
							jsonCount.put(
									"taskCount",
									TaskIdCount.get(str[i]) == null ? 0
											: TaskIdCount.get(str[i]));
							taskCountArr.add(jsonCount);
						}
					}
					pDto.setTaskIdTypeCount(taskCountArr);
				}
			}
			return projectList;
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 功能描述：获取验收报告-数据
	 * 
	 * @param projectId
	 *            项目id
	 * @return JSONObject
	 */
	@SuppressWarnings("rawtypes")
	public JSONObject getAcceptanceReport(String projectId) throws Exception {
		// Builds the acceptance report as one JSON object. All queries share one connection, and
		// statement and result set are reassigned per query. On any exception the message and the
		// current SQL are logged and the exception is rethrown.
		JSONObject json = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		try {
			session = this.openSession();
			conn = session.connection();
			sql.delete(0, sql.length());
			// typeIds receives the project's testType text, a comma-separated id list such as
			// "1,13", taken from the last row read.
			String typeIds = "";
			// 查询项目信息 项目类型！
			sql.append("SELECT pe.id,pe.code,pe.name,testType,DATE_FORMAT(pe.expected_start_date,'%Y-%m-%d') start_time,DATE_FORMAT(pe.expected_complete_date,'%Y-%m-%d') end_time "
					+ ",su.user_name,pav.* FROM pm_eps pe LEFT JOIN project_attribute_value pav ON pe.id=pav.project_id LEFT JOIN sys_user su ON pe.responsible_user=su.id WHERE pe.id=?");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			// If the joins return several rows, the values from the last row are kept.
			while (rs.next()) {
				json.put("projectName", rs.getString("pe.name")); // 项目名称
				json.put("start_time", rs.getString("start_time")); // 项目期望开始时间
				json.put("compelet_time", rs.getString("end_time")); // 项目期望结束时间
				json.put("manager", rs.getString("su.user_name")); // 项目经理
				json.put("rq", rs.getString("pe.code")); // 项目的rq号
				typeIds = rs.getString("testType");
			}
			sql.delete(0, sql.length());
			Map<String, String> testType = new HashMap<String, String>();
			// 查询项目测试类型
			sql.append("SELECT tx_index,tx_desc from tx_pklistmemo WHERE plname='project_test_type'");
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				testType.put(rs.getString("tx_index"), rs.getString("tx_desc"));
			}
			json.put("testType", "");
			// Both the stored list and each key are wrapped in commas so only whole ids match:
			// "1,13" becomes ",1,13,", which contains ",1," but not ",3,". Selected types go to
			// the front with select 0; the others are appended with select 1.
			if (!testType.isEmpty() && typeIds != null && typeIds != "") {
				typeIds = new StringBuilder(",").append(typeIds).append(",")
						.toString();
				JSONArray type = new JSONArray();
				// testType is a HashMap, so unselected types follow its iteration order. Selected
				// ones end up at the front in reverse of that order, because each is inserted at
				// index 0.
				for (String key : testType.keySet()) {
					JSONObject tjson = new JSONObject();
					if (typeIds.contains(new StringBuilder(",").append(key)
							.append(",").toString())) {
						tjson.put("select", 0);
						tjson.put("typeName", testType.get(key));
						type.add(0, tjson);
					} else {
						tjson.put("select", 1);
						tjson.put("typeName", testType.get(key));
						type.add(tjson);
					}
				}
				json.put("testType", type.toString());
			}
			JSONArray arr = new JSONArray();
			JSONObject reqJson = new JSONObject();
			sql.delete(0, sql.length());
			// 查询需求编号和名称 .. 按照层级倒序
			sql.append("select RQID,`NAME`,tier from requirement where PROJECT_ID = ? ORDER BY tier DESC");
			String tier = "";
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				// Rows arrive ordered by tier descending. A requirement is listed only when its
				// tier differs from the previous row's and is not shorter. The first row is listed
				// unless its tier is empty, since the tracker starts as "".
				if (tier.equals(rs.getString("tier"))) {
					// 层级相同，说明是非叶子节点 不显示
				} else if (rs.getString("tier").length() < tier.length()) {
					// 层级变小 以前的需求是非叶子节点 不显示
				} else {
					reqJson.put("rqid", rs.getString("RQID"));
					reqJson.put("reqName", rs.getString("name"));
					arr.add(reqJson);
				}
				tier = rs.getString("tier");
			}
			json.put("reqArr", arr);
			// allcaseCount counts level-1 cases, allrunCaseCount counts distinct cases with a
			// non-zero run state in cycles, and allplanCaseCount counts distinct planned cases.
			int allcaseCount = 0;// case规划数量
			int allrunCaseCount = 0;// case执行总数
			int allplanCaseCount = 0;// 测试计划总体用例数量
			Map<String, Integer> reqmap = new HashMap<String, Integer>();
			Map<String, Integer> runCaseMap = new HashMap<String, Integer>();
			Map<String, String> reqTier = new HashMap<String, String>();
			sql.delete(0, sql.length());
			// 查询case总数
			sql.append("select COUNT(pk_id) count from allcase where level = '1' and PROJECT_ID = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				allcaseCount = allcaseCount + rs.getInt("count");
			}
			sql.delete(0, sql.length());
			// case执行总数
			sql.append("SELECT COUNT(DISTINCT caseId) count from cycle_case where runState <>0 and projectId = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				allrunCaseCount = allrunCaseCount + rs.getInt("count");
			}
			sql.delete(0, sql.length());
			// 查询需求相关的用例数
			sql.append("SELECT COUNT(ac.pk_id) count,rq.`NAME`,rq.RQID,rq.tier,ac.run_state FROM allcase ac  INNER JOIN requirement rq ON ac.RQID = rq.RQID AND ac.PROJECT_ID = rq.PROJECT_ID  WHERE ac. LEVEL = 1 AND ac.PROJECT_ID = ? GROUP BY rq.RQID,ac.run_state");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				// Column 3 is RQID. Counts from the per-run_state groups are summed per
				// requirement.
				if (reqmap.containsKey(rs.getString(3))) {
					reqmap.put(rs.getString(3), reqmap.get(rs.getString(3))
							+ rs.getInt(1));
				} else {
					reqmap.put(rs.getString(3), rs.getInt(1));
				}
				// Only groups with a nonzero run_state add to the executed count.
				if (rs.getInt("ac.run_state") != 0) {
					if (runCaseMap.containsKey(rs.getString(3))) {
						runCaseMap.put(rs.getString(3),
								runCaseMap.get(rs.getString(3)) + rs.getInt(1));
					} else {
						runCaseMap.put(rs.getString(3), rs.getInt(1));
					}
				}
				reqTier.put(rs.getString(4), rs.getString(3));
			}
			sql.delete(0, sql.length());
			Map<String, Integer> reqCaseMap = new HashMap<String, Integer>();
			// 执行计划内用例数
			sql.append("select rq.RQID,rq.`NAME`,COUNT(DISTINCT ac.pk_id) count "
					+ "FROM sceneallcase ac  INNER JOIN requirement rq ON ac.RQID=rq.RQID AND ac.PROJECT_ID=rq.PROJECT_ID  where ac.level=1 AND ac.PROJECT_ID=? GROUP BY rq.RQID");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				// Planned case counts per requirement come from sceneallcase, joined the same way
				// as the allcase counts above.
				String str = rs.getString("RQID");
				reqCaseMap.put(str, rs.getInt("count"));
			}
			sql.delete(0, sql.length());
			// 该项目下本次测试计划总用例数
			sql.append("select COUNT(DISTINCT pk_id) as count from sceneallcase where project_id = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				allplanCaseCount = rs.getInt("count");
			}
			sql.delete(0, sql.length());
			int passCase = 0;// 通过用例数
			String caseInfo = "";
			// 按照执行状态分组统计计划内用例数，无状态描述的记为未执行
			sql.append("SELECT ac.run_state,tp.tx_desc,COUNT(DISTINCT ac.pk_id) FROM sceneallcase ac  LEFT JOIN tx_pklistmemo tp ON tp.plname='case_run_state' AND ac.run_state=tp.tx_value "
					+ " WHERE ac.PROJECT_ID=? GROUP BY ac.run_state");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				// Zero-count groups add nothing. A run_state with no description in the lookup is
				// reported as not executed, and only the "通过" description adds to passCase.
				if (rs.getInt(3) != 0 && rs.getString(2) == null) {
					caseInfo = new StringBuilder(caseInfo).append("未执行:")
							.append(rs.getInt(3)).append("个；").toString();
				} else if (rs.getInt(3) != 0 && rs.getString(2) != null) {
					if ("通过".equals(rs.getString(2))) {
						passCase = passCase + rs.getInt(3);
					}
					caseInfo = new StringBuilder(caseInfo)
							.append(rs.getString(2)).append("：")
							.append(rs.getInt(3)).append("个；").toString();
				}
			}
			// Compares level-1 cases with distinct planned cases of any level. With 50 cases and
			// 42 planned, "未加入计划:8个." is appended.
			if (allcaseCount - allplanCaseCount != 0) {
				caseInfo = new StringBuilder(caseInfo).append("未加入计划:")
						.append(allcaseCount - allplanCaseCount)
						.append("个.").toString();
			}
			// Bugs reach a requirement through cycle case, case and requirement. Bugs with no
			// requirement drop out through the RQID filter.
			Map<String, Integer> reqBugMap = new HashMap<String, Integer>();
			sql.delete(0, sql.length());
			// 该项目需求相关bug数量
			sql.append("SELECT COUNT(DISTINCT bt.id),rq.`NAME`,rq.RQID FROM bug_table bt  LEFT JOIN cycle_case cc ON cc.caseId=bt.fk_case_id AND cc.projectId=bt.project_id "
					+ " LEFT JOIN allcase ac ON ac.pk_id=cc.caseId AND ac.PROJECT_ID=cc.projectId "
					+ " LEFT JOIN requirement rq ON ac.RQID=rq.RQID AND ac.PROJECT_ID=rq.PROJECT_ID "
					+ " WHERE rq.RQID!='' AND bt.project_id=? GROUP BY rq.RQID");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				reqBugMap.put(rs.getString(3), rs.getInt(1));
			}
			sql.delete(0, sql.length());
			// 该项目每个需求测试时间
			sql.append("SELECT DISTINCT rq.RQID ,rq.`NAME`,cch.run_user,DATE_FORMAT(cch.run_date,'%Y-%m-%d') run_date FROM allcase ac "
					+ " INNER JOIN requirement rq ON ac.project_id=rq.project_id AND ac.RQID=rq.RQID "
					+ " INNER JOIN cycle_case cc ON ac.pk_id=cc.caseId AND ac.PROJECT_ID=cc.projectId "
					+ " INNER JOIN cycle_case_history cch ON cc.id=cch.fk_id WHERE ac.level=1 AND ac.PROJECT_ID=? "
					+ " ORDER BY rq.RQID ,rq.NAME");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			Map<String, Integer> runmap = new HashMap<String, Integer>();
			int count = 0;// 测试需求天数
			// Rows are ordered by RQID, so one requirement's rows are adjacent and the shared
			// counter works per requirement. It restarts at 1 on the first row of each RQID.
			// Because of DISTINCT, one day counts once per executing user: two users on one day
			// give 2.
			while (rs.next()) {
				if (runmap.containsKey(rs.getString(1))) {
					String string = rs.getString(1);
					count++;
					runmap.put(string, count);
				} else {
					count = 1;
					runmap.put(rs.getString(1), count);
				}
			}
			JSONObject reqjson = new JSONObject();
			// Every listed requirement gets all five counts, with 0 where a map has no entry for
			// its RQID.
			for (int i = 0; i < arr.size(); i++) {
				reqjson = arr.getJSONObject(i);
				reqjson.put("caseCount",
						reqmap.get(reqjson.getString("rqid")) == null ? 0 : reqmap.get(
								reqjson.getString("rqid")).intValue()); // 用例数
				reqjson.put("planCaseCount",
						reqCaseMap.get(reqjson.getString("rqid")) == null ? 0
								: reqCaseMap.get(reqjson.getString("rqid"))
										.intValue()); // 计划内用例数
				reqjson.put("runCount",
						runCaseMap.get(reqjson.getString("rqid")) == null ? 0
								: runCaseMap.get(reqjson.getString("rqid"))
										.intValue()); // 已执行用例数
				reqjson.put("RunDayCount", runmap.get(reqjson.getString("rqid")) == null ? 0 :runmap.get(reqjson.getString("rqid")).intValue()); // 执行天数
				reqjson.put("bugCount", reqBugMap
						.get(reqjson.getString("rqid")) == null ?0:reqBugMap
						.get(reqjson.getString("rqid")).intValue()); // bug数量
			}
			// list is stored as JSON text, as testType was, not as a nested array.
			json.put("list", arr.toString());
			sql.delete(0, sql.length());
			// 执行人 每天
			sql.append("SELECT cch.run_user,DATE_FORMAT(cch.run_date,'%Y-%m-%d') run_date,cch.pk_id "
					+ " FROM  cycle_case cc INNER JOIN cycle_case_history cch ON cc.id=cch.fk_id WHERE cc.projectId=?");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			int caseCount = 0;// 执行的用例总次数
			int runCount = 0;// 按执行人和日期去重后的次数
			Set set = new HashSet();
			// caseCount counts every history row. runCount counts distinct user-plus-date keys;
			// String.valueOf turns a null user into "null", so such rows still share a key per
			// date.
			while (rs.next()) {
				// Example: three history rows by one user on one day plus one row on the next day
				// give caseCount 4 and runCount 2.
				caseCount++;
				if (!set.contains(new StringBuilder(String.valueOf(rs.getString(1))).append(
						rs.getString(2)).toString())) {
					runCount++;
				}
				set.add(new StringBuilder(String.valueOf(rs.getString(1))).append(
						rs.getString(2)).toString());
			}
			json.put("reqCount", arr.size());// 需求数量
			json.put("allcaseCount", allcaseCount);// case总数
			json.put("allplanCaseCount", allplanCaseCount);// 计划内用例总数
			json.put("passCase", passCase);// 通过的用例数
			// Coverage is planned over all cases, run rate is executed over planned, and pass rate
			// is passed over executed.
			json.put("caseCoverPercent", StringUtil
					.getDoubleString(allplanCaseCount, allcaseCount));// case覆盖率
			json.put("caseRunPercent", StringUtil
					.getDoubleString(allrunCaseCount, allplanCaseCount));// case执行率
			json.put("casePassPercent", StringUtil.getDoubleString(passCase,
					allrunCaseCount));// case通过率
			json.put("caseCount", caseCount);// 执行的用例总次数
			json.put("runCount", runCount);// 按执行人和日期去重后的次数
			json.put("caseInfo", caseInfo);// 用例执行详情
			sql.delete(0, sql.length());
			// bugmap holds one three-slot count array per priority description.
			Map<String, int[]> bugmap = new HashMap<String, int[]>();
			String noCloseId = "";
			int[] i = null;
			// bug等级统计
			sql.append("SELECT bt.id,bt.status,bt.priority,tp.tx_desc,tp1.tx_desc FROM bug_table bt "
					+ " LEFT JOIN tx_pklistmemo tp ON bt.priority=tp.tx_index "
					+ " LEFT JOIN tx_pklistmemo tp1 ON bt.status=tp1.tx_index "
					+ " WHERE tp.plname='bug_table_priority' AND tp1.plname='bug_table_status' AND bt.project_id=? ORDER BY bt.id");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			// Per priority description, slot 0 counts closed bugs, slot 1 counts not-a-bug, and
			// slot 2 counts every other status. Ids in slot 2 are appended with a trailing comma,
			// e.g. "12,15,".
			while (rs.next()) {
				if (bugmap.containsKey(rs.getString("tp.tx_desc"))) {
					int[] j = bugmap.get(rs.getString("tp.tx_desc"));
					if ("关闭".equals(rs.getString("tp1.tx_desc")))
						j[0] = j[0] + 1;
					else if ("非缺陷".equals(rs.getString("tp1.tx_desc")))
						j[1] = j[1] + 1;
					else {
						j[2] = j[2] + 1;
						noCloseId = new StringBuilder(noCloseId).append(
								rs.getString("bt.id")).append(",").toString();
					}
					bugmap.put(rs.getString("tp.tx_desc"), j);
				} else {
					i = new int[3];
					if ("关闭".equals(rs.getString("tp1.tx_desc")))
						i[0] = 1;
					else if ("非缺陷".equals(rs.getString("tp1.tx_desc")))
						i[1] = 1;
					else {
						i[2] = 1;
						noCloseId = new StringBuilder(noCloseId).append(
								rs.getString("bt.id")).append(",").toString();
					}
					bugmap.put(rs.getString("tp.tx_desc"), i);
				}
			}
			JSONArray bugarr = new JSONArray();
			JSONObject bugjson = new JSONObject();
			int closeCount = 0;
			int notBug = 0;
			int notClose = 0;
			// Per-priority rows are summed into closeCount, notBug and notClose for the 总计 row.
			for (String key : bugmap.keySet()) {
				int[] bugCount = bugmap.get(key);
				bugjson.put("reqlevel", key);
				bugjson.put("count", bugCount[0] + bugCount[1] + bugCount[2]);
				bugjson.put("closeCount", bugCount[0]);
				bugjson.put("notBug", bugCount[1]);
				bugjson.put("notClose", bugCount[2]);
				closeCount = closeCount + bugCount[0];
				notBug = notBug + bugCount[1];
				notClose = notClose + bugCount[2];
				bugarr.add(bugjson);
			}
			// The total row is added only when at least one bug was counted, so a project without
			// bugs gives an empty array.
			if (closeCount != 0 || notClose != 0 || notBug != 0) {
				bugjson.put("reqlevel", "总计");
				bugjson.put("count", closeCount + notClose + notBug);
				bugjson.put("closeCount", closeCount);
				bugjson.put("notBug", notBug);
				bugjson.put("notClose", notClose);
				bugarr.add(bugjson);
			}
			// bugInfo is stored as JSON text. noCloseId lists the ids of bugs that are neither
			// closed nor marked as not a bug.
			json.put("bugInfo", bugarr.toString());
			json.put("noCloseId", noCloseId);
			return json;
		} catch (Exception e) {
			log.error(e.getMessage());
			log.info(sql);
			e.printStackTrace();
			throw e;
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 功能描述：获取当前用户参加项目列表
	 * 
	 * 
	 * @param userId
	 *            用户id
	 * @return List 项目列表
	 */
	public List<AllprojectDto> getProjectList(String userId,
			boolean getEpsProjectFlag) {
		// Lists projects where the user holds a role and is also the responsible user. Rows are
		// deduplicated by project id, keeping the first row seen.
		Session session = null;
		Connection conn = null;
		String sql = "select pe.id,pe.`name`,pe.eps_type,pe.responsible_user,su.user_name,ppi.timereportway,pe.responsible_user  from pm_eps pe "
				+ " LEFT JOIN pm_project_info ppi on pe.id=ppi.project_id LEFT JOIN sys_user_role sur on sur.project_id = pe.id and sur.user_id = pe.responsible_user "
				+ " LEFT JOIN sys_user su on su.id = sur.user_id "
				+ " where pe.isDelete = 0 and sur.user_id = ?";
		PreparedStatement pre = null;
		ResultSet rs = null;
		List<AllprojectDto> list = new ArrayList<AllprojectDto>();
		Map<String, String> projectIdsMap = new HashMap<String, String>();
		try {
			session = this.openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql);
			// userId is bound as a string, both here and in the role-12 query.
			pre.setString(1, userId);
			rs = pre.executeQuery();
			while (rs.next()) {
				// A DTO is built for every row, but only the first row per project id is added,
				// which keeps list and projectIdsMap in step.
				AllprojectDto alldto = new AllprojectDto();
				alldto.setProjectId(rs.getString("id"));
				alldto.setProjectName(rs.getString("name"));
				alldto.setUserName(rs.getString("user_name"));
				alldto.setEps_type(rs.getString("eps_type"));
				alldto.setTaskReportWay(rs.getInt("timereportway"));
				alldto.setResponsibleUser(rs.getString("responsible_user"));
				if (!projectIdsMap.containsKey(rs.getString("id"))) {
					list.add(alldto);
					projectIdsMap.put(rs.getString("id"), rs.getString("name"));
				}
			}
			// When the flag is set, ids of projects where the user holds role 12 are joined as
			// "3,7,9". They are passed with the current list and id map, so getProjectByEpsId
			// works on the same collections.
			if (getEpsProjectFlag) {
				String epsIds = "";
				sql = "SELECT DISTINCT pe.id,pe.`name`,pe.eps_type FROM pm_eps pe  LEFT JOIN sys_user_role sur on sur.project_id = pe.id  "
						+ " WHERE pe.isDelete = 0 and sur.role_id = 12 and sur.user_id = ?";
				pre = conn.prepareStatement(sql);
				pre.setString(1, userId);
				rs = pre.executeQuery();
				while (rs.next()) {
					// A separator goes before every id except the first.
					if (!epsIds.equals("")) {
						epsIds = new StringBuilder(epsIds).append(",")
								.toString();
					}
					epsIds = new StringBuilder(epsIds)
							.append(rs.getString("id")).toString();
				}
				// getProjectByEpsId is skipped when the user has no such project.
				if (!epsIds.equals(""))
					getProjectByEpsId(epsIds, list, projectIdsMap, conn);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.info(sql);
			e.printStackTrace();
		} finally {
			this.closeSession(rs, pre, conn, session);
		}
		// Reached after a caught SQLException, so the caller gets whatever the list held at the
		// failure instead of an exception.
		return list;
	}

	@Override
	public void getProjectByEpsId(String epsIds, List<AllprojectDto> list,
			Map<String, String> projectIdsMap,Connection conn) {
		ResultSet rs = null;
		PreparedStatement pre=null;
		String sql="SELECT pe.id,pe.`name`,pe.eps_type,su.user_name,ppi.timereportway,pe.responsible_user from pm_eps pe "
				+" LEFT JOIN pm_project_info ppi on pe.id=ppi.project_id "
				+" LEFT JOIN sys_user su on su.id = pe.responsible_user where pe.isDelete = 0 ";
		
		String condition="";
		String epsIdsChildren="";
		try {
		// Example: epsIds "1,4" gives the condition " parent_id = ? or  parent_id = ?", with 1 and
		// 4 bound in that order.
		String[] epsArray=epsIds.split(",");
		for(String  epsId:epsArray){
			if(!condition.equals("")){
				condition=condition+" or ";
			}
			condition=condition+" parent_id = ?";
		}
		  // find project under eps 
		sql+=" and ("+condition+")";
		
		pre=conn.prepareStatement(sql);
		// One placeholder per comma-separated id, bound in the same order; an empty epsIds still
		// binds one empty-string id.
		for(int i=0;i<epsArray.length;i++){
			pre.setString(i+1, epsArray[i]);
		}
		rs=pre.executeQuery();
		
		while(rs.next()){
			
			// EPS rows are containers, not projects: their ids are collected for the next level
			// and never added to the list.
			if(rs.getString("eps_type").equals("EPS")){
				// collect child EPS ids for the recursive lookup
				if(!epsIdsChildren.equals("")){
				    epsIdsChildren+=",";
				}
				epsIdsChildren+=rs.getString("id");
				continue;
			}
			AllprojectDto alldto=new AllprojectDto();
			alldto.setProjectId(rs.getString("id"));
			alldto.setProjectName(rs.getString("name"));
			alldto.setUserName(rs.getString("user_name"));
			alldto.setEps_type(rs.getString("eps_type"));
			alldto.setTaskReportWay(rs.getInt("timereportway"));
			alldto.setResponsibleUser(rs.getString("responsible_user"));
			// Projects whose id is already a key in projectIdsMap are skipped.
			if(!projectIdsMap.containsKey(rs.getString("id"))){
			list.add(alldto);
			}
			
		}
		if(!epsIdsChildren.equals("")){
			// Recurses one level deeper per call and stops once a level returns no EPS rows; this
			// call's statement stays open until the deeper calls return.
			getProjectByEpsId(epsIdsChildren,list,projectIdsMap,conn);
		}
		
		} catch (SQLException e) {
			// SQL errors are logged and swallowed, so the caller keeps whatever was added to the
			// list so far.
			log.error(e.getMessage());
			log.info(sql);
			e.printStackTrace();
		}  finally {
			this.closeSession(rs, pre,null,null);
		}
	}

	@Override
	public Float loadDayHours(JSONObject param,Connection conn) throws Exception {
		// Returns the planned hours for reportDay in the project: the weekday's calendar hours,
		// replaced by an exception entry for that date when one exists. param needs projectId and
		// reportDay in yyyy-MM-dd form.
		float dayHours=0f;
		String projectId=param.getString("projectId");
		String reportDay=param.getString("reportDay");
		// mainDao supplies the project's weekly calendar and its exception map, both read on the
		// caller's connection.
		List<CalendarWeekDto> calendarWeekList=mainDao.getCalendarWeekDtoList(projectId, conn);
		HashMap<Date, Float> expWorkMap=mainDao.getExceptMap(projectId, conn);
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		// Parsing only the date gives midnight, so only exception-map keys at midnight of that day
		// can match.
		Date day=sdf.parse(reportDay);
		 Calendar calendar = Calendar.getInstance();  
		 // DAY_OF_WEEK minus one is the list index, so calendarWeekList needs seven entries
		 // starting at Sunday, e.g. Wednesday 4 gives index 3.
		 calendar.setTime(day);
		 // 周日1 周六7
		if(calendarWeekList.get(calendar.get(Calendar.DAY_OF_WEEK)-1).getIsWork().equals("YES")){
			// 当天是工作日
			// 查看是否有异常的休息,有异常的休息时间使用异常休息时间
			if(expWorkMap!=null&&expWorkMap.containsKey(calendar.getTime())){
				// Exception hours replace the weekday's hours even on a working day; for example,
				// a 4-hour entry on an 8-hour weekday returns 4.
				dayHours=expWorkMap.get(calendar.getTime()).floatValue();
			}else dayHours=calendarWeekList.get(calendar.get(Calendar.DAY_OF_WEEK)-1).getDaoHours();
		} else{// 当天不是工作日
			// 查看是否有异常的加班,有异常加班使用异常加班时间
			if(expWorkMap!=null&&expWorkMap.containsKey(calendar.getTime())){
				dayHours=expWorkMap.get(calendar.getTime()).floatValue();
			}
		}

		// A non-working day with no exception entry returns 0.
		return dayHours;
	}
/**
 * Initialized when each ProjectDAO is constructed, so building this DAO also asks DAOFactory for
 * its MainDAO. Declaring the field after loadDayHours makes no difference at runtime.
 */
private MainDAO mainDao = DAOFactory.getInstance().getMainDAO();
	
	/**
	 * 通过两个时间获得中间所有的时间
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	private List<String> getDatesBetweenTwoDate(String startTime, String endTime) {
		// Lists every day from startTime to endTime inclusive as yyyy-MM-dd strings, keeping the
		// two ends exactly as given. A range from the 1st to the 3rd of a month gives three
		// entries, and equal ends give one.
		List<String> dateList = null;
		try {
		    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		    dateList = new ArrayList<String>();
		    dateList.add(startTime);
		    Date startDate = format.parse(startTime);
		    Date endDate = format.parse(endTime);
		    Calendar calendar = Calendar.getInstance();
		    calendar.setTime(startDate);
		    while (true) {
		        calendar.add(Calendar.DATE, 1);
		        // The loop adds only the days strictly before endDate; endTime itself is appended
		        // after the loop.
		        if (endDate.after(calendar.getTime())) {
		            Date date = calendar.getTime();
		            dateList.add(format.format(date));
		        } else {
		            break;
		        }
		    }
		    // If endTime is before startTime, the loop adds nothing and the result is [startTime,
		    // endTime].
		    if (!endDate.equals(startDate)) {
		        dateList.add(endTime);
		    }
		    
		} catch (Exception e) {
		    // A parse failure is printed. The list then holds only startTime, since it was added
		    // before parsing.
		    e.printStackTrace();
		}
		return dateList;
	}

	public Map<Integer, String> getProjectUsers(Connection conn,int projectId) throws SQLException {
		// Maps each member's user id to a login【name】 label for the project, using the caller's
		// connection.
		Map<Integer, String> projectUserMap = new HashMap<Integer, String>();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		// DISTINCT collapses a user who appears under several roles of the project. Any duplicate
		// user_id left in the result overwrites the earlier map entry.
		String sql = "SELECT DISTINCT user_id,login_id,user_name FROM sys_user_role sur LEFT JOIN sys_user su ON sur.user_id=su.id WHERE sur.project_id=?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			while(rs.next()) {
				// Label format is login_id【user_name】. A missing sys_user row gives "null" in both
				// places because of string concatenation.
				projectUserMap.put(rs.getInt("user_id"), rs.getString("login_id") + "【"+ rs.getString("user_name") + "】");
			}
			
			return projectUserMap;
		}finally{
			// The connection belongs to the caller and is not closed here.
			closeSession(rs, ps, null, null);
		}
	}

}
