package com.lormeria.cbod.flex.dao.mysql.impl;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.ProjectTable;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.ixvavex.manualtest.util.MakeHql;
import com.lormeria.cbod.flex.dao.inter.MainDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import java.sql.Timestamp;
import java.util.Vector;
import com.lormeria.cbod.init.impl.StringUtilInitData;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import com.hibernate.mapping.WorkReportTable;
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
 * Subclass of DbConnection, which supplies openSession and closeSession. Methods that own their
 * resources pass result set, statement, connection and session to closeSession in finally, with
 * null for the parts they do not own. Database and table names that depend on the project id, such
 * as testcenter_12.user_table, are always built into the SQL text, because JDBC parameters can
 * only stand for values.
 */
public class ProjectDAO extends DbConnection implements IProjectDAO {

private static Log log = LogFactory.getLog(ProjectDAO.class);

/** 我的缺陷、我的用例的客户端条件可用的字段：loadDataGridForBug、loadDataGridForCase 给出的列 */
public static final List<String> MY_BUG_FIELDS = Arrays.asList("pe.name", "b.id", "b.alias", "b.last_updated");
/**
 * Column names accepted in client conditions for the case lists, in the same order as the
 * column_name entries built by loadDataGridForCase; MY_BUG_FIELDS matches loadDataGridForBug the
 * same way. Both come from Arrays.asList, so their size is fixed and add or remove throws
 * UnsupportedOperationException.
 */
public static final List<String> MY_CASE_FIELDS = Arrays.asList("pe.name", "c.pk_id", "c.name", "cc.expectRunTime");
/**
 * Fetched from DAOFactory once for each ProjectDAO instance. Only loadDayHours uses it, and it
 * passes the caller's own connection to both calendar lookups.
 */
private MainDAO mainDao = DAOFactory.getInstance().getMainDAO();


/**
 * Loads one ProjectTable by primary key with session.get, which yields null when no row exists. A
 * HibernateException is printed and also leads to null, so a failed lookup and a missing project
 * look the same to the caller. This method closes the session itself instead of going through
 * closeSession.
 */
public ProjectTable queryProjectById(Integer iProjectId) {
	Session session = null;
	try {
		// A null id is looked up as 0 instead of being passed to session.get.
		int projectId = iProjectId == null ? 0 : iProjectId.intValue();
		session = HibernateSessionFactory.getSession();
		ProjectTable projectTable = (ProjectTable) session.get(ProjectTable.class,
				projectId);
		return projectTable;
	} catch (HibernateException he) {
		he.printStackTrace();
	} finally {
		if (session != null) {
			session.close();
		}
	}
	return null;
}

/**
 * Returns every access_level recorded for the user in the project's own database. No match gives
 * an empty list, and after an SQLException the rows read so far are returned. projectId and userId
 * must be non-null, because setInt unboxes them.
 */
public List<Integer> queryProjectRole(Integer projectId, Integer userId) {
	List<Integer> roleList = new ArrayList<Integer>();
	Session session = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	// For projectId 12 this gives testcenter_12, so the query reads
	// testcenter_12.project_user_list_table. The schema name is built into the text because it
	// cannot be a bound parameter.
	String databaseName = new StringBuilder("testcenter_").append(projectId).toString();
	try {
		session = openSession();
		conn = session.connection();
		StringBuffer sqlstr = new StringBuffer();
		sqlstr
				.append(new StringBuilder("SELECT access_level FROM ").append(databaseName).append(
						".project_user_list_table where project_id = ? and user_id = ?")
						.toString());
		log.debug(sqlstr.toString());
		pstmt = conn.prepareStatement(sqlstr.toString());
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, userId);
		rset = pstmt.executeQuery();
		// A user listed twice in the table contributes two entries; the list is not deduplicated.
		while (rset.next()) {
			roleList.add(rset.getInt(1));
		}
		return roleList;
	} catch (SQLException e) {
		e.printStackTrace();
	} finally {
		closeSession(rset,pstmt, conn, session);
	}
	return roleList;
}
/**
 * 
 * @Description 获取所有的项目
 */
public Map<Integer, ProjectTable> getAllProject() {
	Session session = null;
	// Keyed by project id. The map is empty, never null, when the table is empty or the query
	// throws, because exceptions are printed and the same map is returned.
	Map<Integer, ProjectTable> projectMap = new HashMap<Integer, ProjectTable>();
	StringBuffer qstr = new StringBuffer();
	try {
		session = openSession();
		Query q = null;
		qstr.append("from ProjectTable p ");
		q = session.createQuery(qstr.toString());
		List<ProjectTable> list = q.list();
		if (list != null && list.size() > 0) {
			for (ProjectTable pt : list) {
				projectMap.put(pt.getId(), pt);
			}
			return projectMap;
		}
	} catch (Exception ex) {
		ex.printStackTrace();
	} finally {
		closeSession(session);
	}
	return projectMap;
}

/**
 * Returns pm_eps entries as JSON objects with id, name and description. projectId -1 lists PROJECT
 * entries filtered by the name and code in conditionMap, and any other value returns only the
 * entry with that id. pageIndex and pageCount do not limit the rows returned, and an SQLException
 * propagates to the caller.
 */
public JSONArray getAllProject(LinkedMap conditionMap, int pageIndex, int pageCount,int projectId) throws SQLException {
	Session session = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	PreparedStatement ps = null;
	ResultSet rs = null;
	List<ProjectTable> list = new ArrayList<ProjectTable>();
	StringBuffer qstr = new StringBuffer();
	JSONObject json = new JSONObject();
	JSONArray jsonArr  = new JSONArray();
	try {
		session = openSession();
		conn = session.connection();
		String parentId = null;
		StringBuffer parentSql = new StringBuffer();
		parentSql.append("select parent_id from pm_eps where id = ?").append(" and isDelete = 0");
		pstmt = conn.prepareStatement(parentSql.toString());
		// conditionMap may be null. The parameter is then bound as SQL NULL, and id = NULL matches
		// no row.
		pstmt.setObject(1, conditionMap == null ? null : conditionMap.get("projectId_now"));
		rset = pstmt.executeQuery();
		if (rset.next()) {
			parentId = new StringBuilder().append(rset.getInt(1)).toString();
		}
		// With -1 and a null conditionMap neither branch returns, so control falls through to the
		// end, which returns the still empty array.
		if(projectId == -1){
			int firstResult = (pageIndex - 1) * pageCount;
			int maxResult = pageCount;
			qstr.append("select id,name,description from pm_eps where eps_type = 'PROJECT'").append(" and isDelete = 0");
			if(conditionMap!=null){
				// String.valueOf turns a missing key into "null", so the pattern becomes "%null%".
				// A name of "ab" gives "%ab%", which matches the text anywhere in the column.
				String namePattern = "%" + String.valueOf(conditionMap.get("name")) + "%";
				String codePattern = "%" + String.valueOf(conditionMap.get("code")) + "%";
				qstr.append(" and name like ? and code like ?");
				ps = conn.prepareStatement(qstr.toString());
				ps.setString(1, namePattern);
				ps.setString(2, codePattern);
				rs = ps.executeQuery();
				while(rs.next()){
					ProjectTable projectable = new ProjectTable();
					projectable.setId(rs.getInt(1));
					projectable.setName(rs.getString(2));
					list.add(projectable);
				}
				// The same text and patterns run again on a second statement, and this pass fills
				// the JSON array that is returned.
				pstmt = conn.prepareStatement(qstr.toString());
				pstmt.setString(1, namePattern);
				pstmt.setString(2, codePattern);
				rset = pstmt.executeQuery();
				while(rset.next()){
					json.put("id", rset.getInt(1));
					json.put("name", rset.getString(2));
					json.put("description", rset.getString(3));
					jsonArr.add(json);
				}
				return jsonArr;
			}
		}
		if(projectId != -1){
			// This branch does not test eps_type, so any non-deleted pm_eps entry with the given
			// id is returned, whatever its type.
			qstr.append("select id,name,description from pm_eps pe where id = ? ").append(" and isDelete = 0");
			pstmt = conn.prepareStatement(qstr.toString());
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				json.put("id", rset.getInt(1));
				json.put("name", rset.getString(2));
				json.put("description", rset.getString(3));
				jsonArr.add(json);
			}
			return jsonArr;
		}
	} finally {
		 closeSession(session);
	}
	return jsonArr;
}

/**
 * Substring search on ProjectTable.name through HQL with "%" on both sides, so "ab" matches both
 * "cab" and "abc". A null name searches for "%null%". The method returns null if the query throws
 * before the list is read.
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
 * Counts pm_eps rows with isDelete 0 of every eps_type, narrowed by the name and code patterns
 * when conditionMap is given. The patterns are built as in getAllProject, so a missing key filters
 * on "%null%".
 */
public Integer getAllProjectCount(LinkedMap conditionMap, Integer projectId) throws SQLException {
	Session session = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	
	try {
		session = HibernateSessionFactory.getSession();
		StringBuffer qstr = new StringBuffer();
		qstr.append("select count(*) from pm_eps where isDelete = 0");
		if(conditionMap!=null){
			qstr.append(" and name like ? and code like ?");
		}
		conn = session.connection();
		pstmt = conn.prepareStatement(qstr.toString());
		// The values are bound only when the two placeholders were appended above. Both null tests
		// must agree, or the statement would carry placeholders with no values.
		if(conditionMap!=null){
			pstmt.setString(1, "%" + String.valueOf(conditionMap.get("name")) + "%");
			pstmt.setString(2, "%" + String.valueOf(conditionMap.get("code")) + "%");
		}
		rset = pstmt.executeQuery();
		// Starts at 0 so that a missing row yields 0, although a count without GROUP BY returns
		// exactly one row.
		Integer resultCount = new Integer(0);
		if (rset.next()) {
			resultCount = rset.getInt(1);
		}
		return resultCount;
	} finally {
		closeSession(session);
	}
}

/**
 * Saves a new ProjectTable through Hibernate. Returns 0 without saving when any project already
 * has the same name; otherwise it commits and returns the id that save assigned to proj.
 */
public Integer addProject(ProjectTable proj) throws SQLException {
	Session session = null;
	
	Transaction tx = null;
	try {
		session = openSession();
		tx = session.beginTransaction();
		
		// The name check runs inside the transaction begun just before it, so the lookup and the
		// save share one unit of work.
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
 * Updates name, enabled flag, description and status of the project with proj's id. Returns 0 when
 * a different project already uses the name, otherwise 1 after commit. The duplicate check and
 * load use proj.getId(), while the user reset uses the separate projectId argument, so the two
 * should name the same project.
 */
public Integer updateProject(ProjectTable proj, int projectId) throws SQLException {
	Session session = null;
	Transaction tx = null;
	try {
		session = openSession();
		tx = session.beginTransaction();
		List list = session.createQuery("from ProjectTable where id<>? and name =?").setInteger(0,
				proj.getId()).setString(1, proj.getName()).list();
		if (list != null && list.size() > 0) {
			return 0;
		}
		// session.load gives a proxy for the id. Copying only four fields onto it keeps every
		// other stored column of the project unchanged.
		ProjectTable tmpProj = (ProjectTable) session.load(ProjectTable.class, proj.getId());
		tmpProj.setName(proj.getName());
		tmpProj.setEnabled(proj.getEnabled());
		tmpProj.setDescription(proj.getDescription());
		tmpProj.setStatus(proj.getStatus());
		session.update(tmpProj);
		// getEnabled must be non-null, since shortValue is called on it. When it is 2, every user
		// whose currentProjectId is this project is moved to -1 in the same transaction as the
		// update, so both changes commit together.
		if (proj.getEnabled().shortValue() == 2) {
			Query query = session
					.createQuery("update UserTable u set u.currentProjectId=-1 where u.currentProjectId=:currentProjectId");
			query.setParameter("currentProjectId", projectId);
			query.executeUpdate();

		}
		tx.commit();
	} finally {
		closeSession(session);
	}
	return 1;
}

/**
 * Native SQL returning enabled users whose access_level is not 7 and who are not yet listed in
 * project_user_list_table for this project. {u.*} together with addEntity lets Hibernate map the
 * selected columns onto UserTable.
 */
public List<UserTable> queryUserNotInCurrentProject(int projectId, Integer manager) throws SQLException {
	Session session = null;
	List<UserTable> list = null;
	try {
		session = openSession();
		String sql = "select {u.*} from user_table u where u.enabled = 1 and u.access_level != 7 and u.id not in (select pult.user_id from project_user_list_table pult where pult.project_id = :projectId)";
		// A manager above 0 is appended as a literal filter, and 0 or less leaves the result
		// unfiltered by manager. manager must be non-null because of the comparison.
		if (manager > 0)
			sql = sql.concat(new StringBuilder(" and manager=").append(manager).toString());
		SQLQuery query = session.createSQLQuery(sql);
		query.addEntity("u", UserTable.class);
		query.setInteger("projectId", projectId);
		list = query.list();
	} finally {
		closeSession(session);
	}
	return list;
}

/**
 * Same base query as queryUserNotInCurrentProject, plus a caller-supplied SQL fragment. condition
 * must not be null, because length() is called on it. Each ? in the fragment is bound from
 * nameList in order, with "%" appended for a prefix match.
 */
public List<UserTable> queryUserNotInCurrentProjectByCondition(int projectId, String condition, List<String> nameList,Integer manager) throws SQLException {
	Session session = null;
	List<UserTable> list = null;
	try {
		session = openSession();
		String sql = "select {u.*} from user_table u where u.enabled = 1 and u.access_level != 7 and u.id not in (select pult.user_id from project_user_list_table pult where pult.project_id = ?)";
		if (condition.length() > 0) {
			// The fragment is wrapped in parentheses so that an OR inside it stays grouped and
			// does not loosen the fixed conditions joined by AND before it.
			sql = sql.concat(" and (").concat(condition).concat(")");
		}
		if(manager>0)
			sql = sql.concat(new StringBuilder(" and manager=").append(manager).toString());
		SQLQuery query = session.createSQLQuery(sql);
		query.addEntity("u", UserTable.class);
		// Hibernate positional parameters start at 0, so the project id takes 0 and the names take
		// 1 onward. A condition with two ? and nameList ["li","wa"] binds "li%" at 1 and "wa%" at
		// 2. nameList must hold exactly as many entries as the fragment has placeholders.
		query.setInteger(0, projectId);
		if (condition.length() > 0) {
			int i = 1;
			for (String name : nameList)
				query.setString(i++, name.concat("%"));
		}
		list = query.list();
	} finally {
		closeSession(session);
	}
	return list;
}
/**
 * Collects display data for one pm_eps entry: name, expected dates, code, responsible user,
 * duration and status, then the responsible user's name and a comma-joined list of project users.
 * Any exception is printed and the partly filled object is returned. An id with no row gives an
 * empty object, because reading responsible_user fails before anything else is added.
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
		// projectId is written into the text; null gives "pe.id =null", which matches no row.
		String sql = new StringBuilder("select pe.name,pe.expected_start_date,pe.expected_complete_date,code,responsible_user,original_duration,status from pm_eps pe where pe.id =").append(projectId).toString();
		pstmt = conn.prepareStatement(sql);
		rset = pstmt.executeQuery();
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
		// The responsible_user value just stored is read back as an int to look up sys_user, and
		// on a match it is replaced by the user's name.
		pstmt.setInt(1, info.getInt("responsible_user"));
		rset = pstmt.executeQuery();
		if(rset.next()){
			info.put("responsible_user", rset.getString("user_name"));
		}
		// No DISTINCT is used, so a user with several roles in the project is listed once per
		// role, as in "a,b,a".
		String sql1 = new StringBuilder("select su.user_name from sys_user  su left join sys_user_role sur on su.id = sur.user_id where sur.project_id = ").append(projectId).toString();
		pstmt = conn.prepareStatement(sql1);
		rset = pstmt.executeQuery();
		StringBuilder userNames = new StringBuilder();
		while (rset.next()) {
			if (userNames.length() > 0) {
				userNames.append(",");
			}
			userNames.append(rset.getString("user_name"));
		}
		// userName is set only when at least one name was read, so for a project without users the
		// key is absent rather than empty.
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
  * Lists enabled members of the project from its own database. Each UserTable gets id, username,
  * realname, email, the user's own access level, the is_book_mail flag and defaultPM taken from
  * is_default. An SQLException propagates after closeSession.
  */
 public List<UserTable> queryUserInCurrentProject(int projectId) throws SQLException {
	 Session session = null;
	 Connection conn = null;
	 PreparedStatement pstmt = null;
	 ResultSet rset = null;
	 List<UserTable> tmp = new ArrayList<UserTable>();
	 try {
	 session = openSession();
	 conn = session.connection();
	 StringBuffer sqlstr = new StringBuffer();
	 // The left join attaches each user's function group by comparing role_fun_group.username with
	 // the numeric user id, the form in which insertRoleFunGroup callers store it. Users without a
	 // group still appear, with an empty fun_group_name. Sorting on is_default descending puts
	 // rows with a default group first.
	 sqlstr
	 .append(new StringBuilder(
	 "select u.id,u.username,u.realname,u.email,u.access_level,pult.is_book_mail,case when tmp.fun_group_name is null then '' else tmp.fun_group_name end fun_group_name,pult.access_level,tmp.is_default from testcenter_")
	 .append(projectId).append(".user_table u").toString()).append(
	 new StringBuilder(" inner join testcenter_").append(projectId).append(
	 ".project_user_list_table pult on u.id = pult.user_id").toString()).append(
	 new StringBuilder(
	 " left join (select username,fun_group_name,pt.is_default from testcenter_").append(projectId).append(
	 ".role_fun_group rfg,testcenter_").append(projectId).append(
	 ".priority_table pt where rfg.project_id = pt.project_Id and rfg.fk_priority_id = pt.pk_Id and rfg.project_Id = ")
	 .append(projectId).append(")").toString()).append(
	 new StringBuilder(" tmp on id = tmp.username where pult.project_id = ").append(
	 projectId).append(" and u.enabled = 1").append(" order by tmp.is_default desc,tmp.username").toString());
	 pstmt = conn.prepareStatement(sqlstr.toString());
	 rset = pstmt.executeQuery();
	 UserTable ut = null;
	 Map<String, String> tmpMap = new HashMap<String, String>();
	 while (rset.next()) {
	 // Entries are keyed on username (column 2). The first row seen for a username creates the
	 // UserTable, and later rows for the same username add no new entry.
	 if (!tmpMap.containsKey(rset.getString(2))) {
	 ut = new UserTable();
	 ut.setId(rset.getInt(1));
	 ut.setUsername(rset.getString(2));
	 ut.setRealname(rset.getString(3));
	 ut.setEmail(rset.getString(4));
	 // access_level arrives as text and is parsed to short; a null value throws
	 // NumberFormatException.
	 ut.setAccessLevel(Short.parseShort(rset.getString(5)));
	 ut.setIsBookMail(rset.getInt(6));
	 ut.setDefaultPM(rset.getInt(9));
	 tmp.add(ut);
	 tmpMap.put(rset.getString(2), "");
	 }
	 if (rset.getInt(9)==1) {
	 ut.setDefaultPM(1);
	 }
	 }
	 } finally {
	 closeSession(rset,pstmt, conn, session);
	 }
	 return tmp;
	 }

/**
 * Removes users from a project in both the project database and the central testcenter tables,
 * keeping anyone in an access-level-5 group. Autocommit is switched off so the four deletes commit
 * together, and an SQLException rolls them back before it is rethrown.
 */
public void delete_users_proj(Integer userIds[], int projectId) throws SQLException {
	PreparedStatement pstmt = null;
	Session session = null;
	Connection conn = null;
	ResultSet rs = null;
	try {
		session = openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
		//查找具有项目经理权限的人
		String sql = new StringBuilder().append("select r.username from testcenter_").append(projectId).append(".role_fun_group as r inner join testcenter_").append(projectId).append(".priority_table as p on  r.fk_PRIORITY_ID = p.pk_id where p.ACCESS_LEVEL = 5").toString();
		pstmt = conn.prepareStatement(sql);
		rs = pstmt.executeQuery();
		Set<Integer> managerIds = new HashSet<Integer>();
		while(rs.next()){
			// role_fun_group.username is read as an int, so the set holds user ids that compare
			// directly with the entries of userIds.
			managerIds.add(rs.getInt(1));
		}
		rs.close();
		pstmt.close();
		
		//删除项目时保留项目经理
		StringBuffer deleteId = new StringBuffer();
		// userIds must hold no null entries, because each is unboxed here. With userIds [3,5,9]
		// and managers {5}, deleteId becomes "3,9".
		for(int userId:userIds){
			if(!managerIds.contains(userId)){
				if(deleteId.length()==0){
					deleteId.append(userId);
				}else{
					deleteId.append(",").append(userId);
				}
			}
		}
		// When every requested user is a manager, nothing is deleted and the method returns before
		// commit.
		if(deleteId.length()==0){
			return;
		}
		//删除项目中的用户
		sql = new StringBuilder("delete from testcenter_").append(projectId).append(".project_user_list_table where project_id = ? and user_id in (").append(deleteId.toString()).append(")").toString();
		// The id list is concatenated into the IN clause and holds only the ints produced from the
		// Integer array, while project_id remains a bound parameter.
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, projectId);
		pstmt.execute();
		
		//删除主库中项目的用户
		sql = new StringBuilder("delete from testcenter.project_user_list_table where project_id = ? and user_id in (").append(deleteId.toString()).append(")").toString();
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, projectId);
		pstmt.execute();
		
		sql = new StringBuilder("delete from testcenter_").append(
		projectId).append(".role_fun_group where project_id=? and username in (").append(
		deleteId.toString()).append(")").toString();
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, projectId);
		pstmt.execute();
		
		// role_fun_group rows in testcenter are matched on username against the same user ids, as
		// in the project-database delete just above.
		sql = new StringBuilder("delete from testcenter.role_fun_group where project_id=? and username in (").append(
		deleteId.toString()).append(")").toString();
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, projectId);
		pstmt.execute();
		
		conn.commit();
	} catch (SQLException e) {
		conn.rollback();
		throw e;
	} finally {
		closeSession(null,pstmt, conn, session);
	}
}

/**
 * Sets is_book_mail to value for the listed users of one project, in the project database and in
 * testcenter. Returns true once both updates have run, and failures propagate as SQLException.
 */
public boolean isBookMail(int projectId, int[] userIds, int value) throws SQLException {
	boolean flag = false;
	Session session = null;
	Connection conn = null;
	Statement stmt = null;
	try {
		// For projectId 4, value 1 and userIds [2,7] the first statement reads "update
		// testcenter_4.project_user_list_table set is_book_mail=1 where project_id=4 and user_id
		// in (2,7)". The second differs only in the testcenter table name. userIds must not be
		// empty, or the text ends in "in ()", which MySQL rejects.
		StringBuffer sql = new StringBuffer().append(
				new StringBuilder(
						"update testcenter_").append(projectId).append(".project_user_list_table set is_book_mail=").toString()).append(
				value).append(
				new StringBuilder(" where project_id=").append(projectId).append(" and user_id in (").toString());
		StringBuffer sqlt = new StringBuffer().append(
				"update testcenter.project_user_list_table set is_book_mail=").append(
				value).append(
				new StringBuilder(" where project_id=").append(projectId).append(" and user_id in (").toString());
		for (int i = 0; i < userIds.length; i++) {
			if (i == 0) {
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
		return flag;
	} finally {
		closeSession(null,stmt, conn, session);
	}
}
/**
 * Adds a type-0 category row under parentId. Returns 0 when the project already has a category
 * with this name at any level; otherwise it returns the generated category_id, or 0 if no key
 * comes back.
 */
public int addCategory(String name ,int projectId,int parentId)throws SQLException{
	Session session = null;
	Connection conn = null;
	PreparedStatement ps = null;
	ResultSet rs = null;
	int id = 0;
	try {
		String sql = new StringBuilder("select project_id, category_id,user_id,category from project_category_table where category = ? and project_id=").append(
				projectId).toString();
		
		session = openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
		ps = conn.prepareStatement(sql);
		ps.setString(1, name);
		rs = ps.executeQuery();
		// Returning here skips the insert. Nothing has been written yet, so no commit is needed.
		if(rs.next()) return id;
		
		sql = "insert into  project_category_table(project_id,category,parent_id,type) values(?,?,?,0)";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		ps.setString(2, name);
		ps.setInt(3, parentId);
		ps.executeUpdate();
		rs = ps.getGeneratedKeys();
		if(rs.next()){
			id = rs.getInt(1);
		}
		
		conn.commit();   
	} finally {
		closeSession(rs, ps, conn, session);
	}
	return id;
}

	public Integer addRoleAndUser(JSONObject jsonObj) throws java.sql.SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// jsonObj must carry projectId, parentId and type as numbers. It also needs roleIdStr for
		// type 0 or userIdStr otherwise, each the JSON text of an array of {id, name}. getInt and
		// getString throw when a key is missing.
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
					JSONObject json = (JSONObject)roleIdArr.get(i);
					ps.setInt(1, projectId);
					ps.setInt(2, parentId);
					ps.setString(3, json.getString("id"));
					// Both branches store 1 in the type column; queryRolesByCateId picks out role
					// rows with type=1.
					ps.setInt(4, 1);
					ps.setString(5,json.getString("name"));
					// All rows are queued and sent by the single executeBatch below. An empty
					// array sends an empty batch, and the commit then writes nothing new.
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
	 * Lists the direct children of parentId within one project, one JSON object per
	 * project_category_table row, with type, user_id and role_id copied as stored.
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
		JSONArray roleArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The subquery yields role_id for type-1 children of categoryId. Because IN ignores
		// repeats, a role named by several child rows is listed once.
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

			// Type 0 returns objects {id, roleName} and any other type returns {id, userName}.
			// These keys differ from the name key used by queryRolesByCateId and
			// queryUsersByRoleId.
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
			// No DISTINCT is applied, so a user holding the role through several sys_user_role
			// rows is listed once per row.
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
	 * Depth-first walk under catetoryId that appends ",id" for every descendant. Each level's
	 * direct children are appended before any deeper ones: if 1 has children 5 and 6 and 5 has
	 * child 7, the buffer gains ",5,6,7". Ends only if the parent links form no cycle.
	 */
	private void queryCatetoryIdByParentId(int catetoryId, Integer projectId, Connection conn, StringBuffer catetorySql) throws SQLException {
		List<Integer> list = new ArrayList<Integer>();
		String sql = "select category_id from project_category_table where project_id=? and parent_id=? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		ps.setInt(2, catetoryId);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			int _catetoryId = rs.getInt("category_id");
			list.add(_catetoryId);
			catetorySql.append("," + _catetoryId);
		}
		// The statement and result set are closed before recursing, so none from this level stays
		// open while the children are visited.
		rs.close();
		ps.close();
		for (Integer _catetoryId : list) {
			queryCatetoryIdByParentId(_catetoryId, projectId, conn, catetorySql);
		}
	}

	/**
	 * Returns -1 if any category has this id as parent (that check is not limited to the project),
	 * -2 if a bug in this project uses it, and 1 once it is deleted. Both checks must run before
	 * the delete; with autocommit on, the delete takes effect at once.
	 */
	public int deleteCategory(int id, int projectId) throws java.sql.SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "DELETE FROM project_category_table " +
				"WHERE category_id =? OR parent_id=? AND project_id=?";
		sql = "SELECT * FROM project_category_table WHERE parent_id=? LIMIT 1";
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			ps = conn.prepareStatement(sql);
			ps.setInt(1, id);
			rs = ps.executeQuery();
			if (rs.next()) {
				return -1;
			}
			sql = "SELECT * FROM bug_table WHERE category_id=? and project_id = ? LIMIT 1";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, id);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			if (rs.next()) {
				return -2;
			}
			// Only the row itself is removed, which is enough because the first check already
			// showed it has no children.
			sql = "DELETE FROM project_category_table WHERE category_id =?";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, id);
			ps.executeUpdate();

		}finally{
			this.closeSession(rs,ps,conn,session);
		}
		return 1;
	}

	public void addWorkflowToProject(int workflowId,List<Integer> projectIds)throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// First moves every project on this workflow back to workflow 1, then assigns it to
			// the listed projects, so afterwards only those projects use it. Swapping the two
			// updates would reset the new assignments. An empty list just detaches all projects.
			// Both updates commit together.
			String sql = "update project_table set workflow = 1 where workflow =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,workflowId);
			pstmt.execute();

			sql = "update project_table set workflow = ? where id=?";
			pstmt = conn.prepareStatement(sql);
			// projectIds must not be null. Each id adds one update to the batch, all sent together
			// by executeBatch.
			for(Integer projectId : projectIds){
				pstmt.setInt(1,workflowId);
				pstmt.setInt(2,projectId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();

			conn.commit();
		}catch(SQLException ex){
			// The message is logged and the original exception is rethrown, so the caller still
			// receives the SQL error.
			log.error(ex.getMessage());
			throw ex;
		}finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	public Vector<Integer> getExistWorkflow(int type) throws SQLException {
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
			// Type 1 lists distinct template ids from workflow; any other value lists the projects
			// that have bugs.
			if(type==1){
				sql="SELECT distinct templeteid FROM workflow w";
			}else{
				sql="select distinct project_id from bug_table";
			}
			rset = stmt.executeQuery(sql);
			// getInt returns 0 for SQL NULL, so a NULL value is added to the vector as 0.
			while (rset.next()) {
				vc.add(rset.getInt(1));
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return vc;
	}

	/**
	 * Creates a project by copying a template: proj.getId() names the template, and the rest of
	 * proj describes the new project. Returns 0 on a name or code clash, otherwise the new id. Any
	 * failure rolls back, drops the new database, deletes the project row, and then surfaces as an
	 * SQLException.
	 */
	public  Integer  ModuleAddProjectNew(ProjectTable proj, String realPath)throws SQLException{
		Session session = null;
		Integer  projectId = null;
		// The incoming id names the project to copy, not the new one; it is replaced by the
		// generated key after the insert.
		Integer moduleProjectId = proj.getId();//要复制的项目ID
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;


		// The session is opened before the try, so a failure while opening it escapes without
		// reaching the cleanup in catch.
		session = this.openSession();
		try{
			//做判断  同名同编号不能存储
			Query qu =session.createQuery("from ProjectTable where name =? or pro_code = ?");
			qu.setString(0, proj.getName());
			qu.setString(1, proj.getPro_code());
			List list = qu.list();
			// A clash on either name or code returns 0 and writes nothing.
			if(list!=null && (list.size()>0)){
				return 0;
			}

			con = session.connection();
			// Autocommit is turned off for the project_table insert and the row copies that
			// follow. The DROP and CREATE DATABASE run inside ModuleexecuteDatabase commit
			// implicitly in MySQL, which is why the catch block removes the database and project
			// row itself instead of relying on rollback alone.
			con.setAutoCommit(false);



			// The first column takes its default and 26 values follow by position; the index order
			// below must match the column order of project_table.
			ps=con.prepareStatement("insert into project_table values(default,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			int index = 1;
			ps.setString(index++, proj.getName());
			ps.setShort(index++, proj.getStatus());
			ps.setShort(index++, proj.getEnabled());
			ps.setShort(index++, proj.getViewState());
			ps.setShort(index++, proj.getAccessMin());
			ps.setString(index++, proj.getDescription());
			// The cast requires getCreateDate to return a Timestamp or null. A plain
			// java.util.Date throws ClassCastException.
			ps.setObject(index++, (Timestamp)proj.getCreateDate());

			//根据正要被复制的项目找到工作流
			ps.setInt(index++, getModuleWorkFlowId(moduleProjectId,con));



			// The preceding slot took the template's workflow from getModuleWorkFlowId on the same
			// connection, so the new project starts with the template's workflow, or with 1 when
			// none is found. The remaining values follow the column order.
			ps.setString(index++, proj.getPro_code());
			ps.setString(index++,proj.getPro_info());
			ps.setInt(index++,proj.getPro_type());
			ps.setInt(index++,proj.getPro_scope());
			ps.setInt(index++,proj.getPro_parent_system());
			ps.setString(index++,proj.getPro_pm());
			ps.setString(index++,proj.getPro_pm_phone());
			ps.setInt(index++,proj.getPro_test_type());
			ps.setString(index++,proj.getPro_planBeginTime());
			ps.setString(index++,proj.getPro_planEndTime());
			ps.setString(index++,proj.getPro_testResouce());
			ps.setString(index++,proj.getPro_testManager());
			ps.setString(index++,proj.getPro_tm_phone());
			ps.setString(index++,proj.getPro_beginTime());
			ps.setString(index++,proj.getPro_endTime());
			ps.setInt(index++,proj.getPro_person_number());
			ps.setString(index++,proj.getPro_req_code());
			ps.setInt(index++,proj.getManager());
			ps.executeUpdate();

			// The generated key read here replaces the template id in proj. From this point on,
			// proj.getId() names the new project.
			rs = ps.getGeneratedKeys();
			if(rs.next()){
				proj.setId(rs.getInt(1));
			}
			rs.close();
			ps.close();
			JSONObject paramObj = new JSONObject();
			paramObj.put("projectId", proj.getId());
			projectId = proj.getId();
			// pmArr holds the new project's PM and test manager ids as text. ModuleexecuteDatabase
			// parses them with Integer.parseInt, so neither may be null: the first must be
			// numeric, and the second numeric or empty.
			String[] pmArr = { proj.getPro_pm(), proj.getPro_testManager() };
			//执行需要被复制的工程
			ModuleexecuteDatabase(con, projectId, pmArr,realPath,moduleProjectId);
			con.commit();
			return proj.getId();
		}catch(Exception e){
			// con is still null only when the failure happened before or during
			// session.connection(), in the duplicate check, where nothing has been written.
			if (con!=null)
			{
				con.rollback();
				// If the failure came before projectId was set, the cleanup runs with null, naming
				// testcenter_null and deleting with id = null, which matches no project row.
				this.deleteDatabase(con, projectId);
				con.commit();
			}
			e.printStackTrace();
			// The original exception is printed above and replaced by a new SQLException without a
			// message.
			throw new SQLException();
		}finally{
			this.closeSession(rs, ps, con, session);
		}

	}
	/**
	 * Returns the workflow of the given project, or 1 when there is no such row or the query
	 * fails.
	 */
	public Integer getModuleWorkFlowId(Integer projectId,Connection conn){
		PreparedStatement ps = null;
		ResultSet rs=null;
		// For template 7 the text is "select workflow from testcenter.project_table where id=7". A
		// null id gives "id=null", which matches no row and so yields the default 1.
		String sql="select workflow from testcenter.project_table where id="+projectId;
		try {
			 ps = conn.prepareStatement(sql);
			 rs = ps.executeQuery();
			if(rs.next()){
				return rs.getInt(1);
			}
			ps.close();
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 1;//不知道  那么就默认给一个
	}
	/**
	 * Builds a project database from the central defaults rather than from a template. Each step
	 * depends on earlier ones: the database must exist before any insert into it, users must be in
	 * user_table before addProjectWorkflowInfo copies that table into user, and addProjectBaseInfo
	 * must fill tx_pklistmemo before addProjectWorkflowInfo reads it. Any exception propagates
	 * unchanged.
	 */
	public void executeDatabase(Connection conn, Integer projectId, String[] pmArr, String realPath) throws Exception  {
		try {
			System.out.println("前:"+projectId);
			this.createProjectDataBase(conn, projectId, realPath);
			 System.out.println("后:"+projectId);
			this.addProjectInfo(conn, projectId);
			 System.out.println("addUser插入用户");
			this.addUserToProject(conn, projectId, pmArr);
			 System.out.println("addUserRole插入用户角色");
			this.addUserRelevanceProject(conn, projectId, pmArr);
			String[] priorityId = null;
			 System.out.println("addDefaultPriority插入默认权限");
			// The ids returned here feed addUserRelevancePrority, so this step must run first.
			priorityId = this.addDefaultPriority(conn, projectId,pmArr);
			 System.out.println("addUserRelevance插入用户权限");
			this.addUserRelevancePrority(conn, projectId, priorityId,pmArr);
			 System.out.println("addProjectBaseInfo插入新项目用户");
			this.addProjectBaseInfo(conn, projectId);
			 System.out.println("addProjectWorkflowInfo插入项目工作流");
			this.addProjectWorkflowInfo(conn, projectId);

		} catch (Exception e) {
			throw e;
		}
	}
	//新的执行操作
	public void  ModuleexecuteDatabase(Connection conn, Integer projectId, String[] pmArr, String realPath,Integer moduleProId) throws Exception  {

		// Template counterpart of executeDatabase. ModuleaddUserToProject copies all template
		// users and returns the template's PM and test manager ids. Those ids and pmArr form the
		// condition list of users left out of the copied memberships and role groups, so that the
		// new PMs can be inserted with their own levels. Priorities are copied before
		// getRole_fun_group looks up the level-5 and level-2 groups whose keys the role inserts
		// need.
		try {
			//创建项目数据库
			this.createProjectDataBase(conn, projectId, realPath);
			//添加项目信息
			this.addProjectInfo(conn, projectId);
			//添加用户
			Integer[] laoManager=null;
			laoManager = this.ModuleaddUserToProject(conn, projectId,moduleProId);
			// Comma-separated ids: pmArr {"12",""} with laoManager {3} gives "12,3". A non-numeric
			// or null pmArr entry throws NumberFormatException.
			StringBuffer condition = new StringBuffer();//人员id  用来查询权限
			for(String t : pmArr){
				if(!"".equals(t)){
					if(condition.length() > 0){
						condition.append(",");
					}
					condition.append(Integer.parseInt(t));
				}
			}
			//加载 管理员 进去
			for(Integer t : laoManager){
				// An Integer never equals "", so every laoManager entry is appended, 0 included:
				// pmArr {"12",""} with laoManager {0,3} gives "12,0,3".
				if (!"".equals(t)) {
					if (condition.length() > 0) {
						condition.append(",");
					}
					condition.append(t);
				}
			}
			System.out.println(condition);
			//添加用户角色
			this.ModuleaddUserRelevanceProject(conn, projectId,moduleProId,pmArr,condition.toString());
			// ModuleaddDefaultPriority must run before getRole_fun_group. The lookup then finds
			// the template's copied level-5 and level-2 groups, and it inserts fresh ones from
			// testcenter only when the template lacks them.
			String[] priorityId = null;
			//加载数据
			this.ModuleaddDefaultPriority(conn, projectId,moduleProId);
			//查询
			priorityId = this.getRole_fun_group(conn, projectId);
			//加入用户权限
			this.ModuleaddUserRelevancePrority(conn, projectId,moduleProId,priorityId,pmArr,condition.toString());//复制自定义权限
			// 加入新项目的用户  到USeer表
			this.ModuleaddProjectBaseInfo(conn, projectId,moduleProId);
			// 添加工作流
			this.addProjectWorkflowInfo(conn, projectId);
			// Attribute, custom field and category rows are copied after the workflow step.
			// ModuleUploadConfig then copies files on disk, which the rollback and cleanup in
			// ModuleAddProjectNew do not remove.
			this.ModuleAttributeBaseInfo(conn, projectId,moduleProId);
			//复制上传配置
			this.ModuleUploadConfig(projectId,moduleProId,realPath);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @Description: 获取项目库中权限级别5和2的功能组主键，不存在时从测试中心库复制一份
	 * @param conn
	 * @param projectId
	 * @return String[]
	 * @throws SQLException
	 */
	public String[] getRole_fun_group(Connection conn, Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Index 0 holds the level-5 group key and index 1 the level-2 group key. Either may be
		// null when its copy returns no generated key.
		String priorityId[] = new String[2];
		// fun_group_name identifies the group. If several rows share it, the first row returned
		// supplies the key.
		String sql = new StringBuilder("select pk_id from testcenter_").append(projectId).append(".priority_table where fun_group_name='user_table_access_level5'").toString();
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		if (rs.next()) {
			priorityId[0] = rs.getObject(1).toString();
		} else {
			Statement sta = conn.createStatement();
			// The first selected value 0 lets MySQL assign a new auto-increment key, unless
			// NO_AUTO_VALUE_ON_ZERO is set. The second column is replaced by projectId. If no
			// generated key comes back, this slot stays null.
			sta.executeUpdate(new StringBuilder("insert into testcenter_").append(projectId).append(".priority_table SELECT 0,").append(projectId).append(",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=6").toString());
			rs = sta.getGeneratedKeys();
			if (rs.next()) {
				priorityId[0] = rs.getObject(1).toString();
			}
		}
		String sqlc = new StringBuilder("select pk_id from testcenter_").append(projectId).append(".priority_table where fun_group_name='user_table_access_level2'").toString();
		ps = conn.prepareStatement(sqlc);
		rs = ps.executeQuery();
		if (rs.next()) {
			priorityId[1] = rs.getObject(1).toString();
		} else {
			Statement sta = conn.createStatement();
			// Same fallback for the level-2 group, copying source row 3 of
			// testcenter.priority_table into the project database.
			sta.executeUpdate(new StringBuilder("insert into testcenter_").append(projectId).append(".priority_table SELECT 0,").append(projectId).append(",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=3").toString());
			rs = sta.getGeneratedKeys();
			if (rs.next()) {
				priorityId[1] = rs.getObject(1).toString();
			}
		}
		return priorityId;
	}

	/**
	 * This copies attribute, custom field and category settings from the template project's
	 * database. The select * copies require both databases to share the same column layout, and
	 * the target rows must not already exist, or the insert fails on duplicate keys.
	 */
	public void ModuleAttributeBaseInfo(Connection conn, int projectId, int moduleProId) throws SQLException {
		Statement sta = conn.createStatement();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();// 新数据库名称
		// 属性模块
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".attribute select * from testcenter_").append(moduleProId).append(".attribute").toString());
		// attributeproject rows are copied with the template's project column replaced by the new
		// projectId. The attribute rows copied by select * keep their template ids, so
		// fk_attribute_id still points at them.
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".attributeproject select fk_attribute_id,").append(projectId).append(",ap_moduletype,ap_order_id,column_seq,default1 from testcenter_").append(moduleProId).append(".attributeproject").toString());
		// 用户定制模块
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".custom_field_table select * from testcenter_").append(moduleProId).append(".custom_field_table").toString());
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".custom_field_project_table select field_id,").append(projectId).append(",sequence,column_seq from testcenter_").append(moduleProId).append(".custom_field_project_table").toString());
		// 目录模块
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".project_category_table (project_id,user_id,category,parent_id ) select ").append(projectId).append(",user_id,category,parent_id from testcenter_").append(moduleProId).append(".project_category_table").toString());
		// Each statement runs on its own. After a failure midway, the earlier inserts remain
		// unless the caller's connection is inside a transaction.
		sta.close();
	}

	/**
	 * @Description: 通用模块有模块上传文件时，需将配置文件也复制一份
	 * @param projectId
	 * @param moduleProId
	 * @param realPath
	 *            void
	 */
	public void ModuleUploadConfig(Integer projectId, Integer moduleProId, String realPath) {
		File file = null;
		FileInputStream is = null;
		FileOutputStream ou = null;
		// realPath must end with a separator because "file/" is appended directly. With realPath
		// "/app/", moduleProId 7 and projectId 12, "/app/file/7/reqUploadConfig/7.xml" is copied
		// to "/app/file/12/reqUploadConfig/12.xml".
		String modulepath = realPath.concat("file/").concat(moduleProId.toString());
		String path = realPath.concat("file/").concat(projectId.toString());
		String reqConfig = modulepath.concat("/reqUploadConfig/").concat(moduleProId + ".xml");
		String caseConfig = modulepath.concat("/testCase").concat("/caseUploadConfig/").concat(moduleProId + ".xml");
		file = new File(reqConfig);
		// A missing source file is skipped silently, and the two config files are handled
		// independently.
		if (file.exists()) {
			// mkdirs creates any missing parent directories of the target and simply returns false
			// when they already exist.
			String mkdpath = path.concat("/reqUploadConfig/");
			File newfile = new File(mkdpath);
			newfile.mkdirs();
			File ff = new File(mkdpath.concat(new StringBuilder(projectId.toString()).append(".xml").toString()));
			// An existing target file is overwritten. Copy errors are printed and not passed to
			// the caller.
			try {
				int b = 0;
				is = new FileInputStream(file);
				ou = new FileOutputStream(ff);
				// Copies one byte per read call and one per write call on unbuffered file streams
				// until read returns -1 at end of file.
				while ((b = is.read()) != -1) {
					ou.write(b);
				}
				is.close();
				ou.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		file = new File(caseConfig);
		if (file.exists()) {
			String mkdpath = path.concat("/testCase/caseUploadConfig/");
			File newfile = new File(mkdpath);
			newfile.mkdirs();
			File ff = new File(mkdpath.concat(new StringBuilder(projectId.toString()).append(".xml").toString()));
			try {
				int b = 0;
				is = new FileInputStream(file);
				ou = new FileOutputStream(ff);
				while ((b = is.read()) != -1) {
					ou.write(b);
				}
				is.close();
				ou.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @Description: 删除项目数据库，并将测试中心主表中相应项目数据删除！
	 * @param con
	 * @param projectId
	 *            void
	 * @throws SQLException
	 */
	public void deleteDatabase(Connection con, Integer projectId) throws SQLException {
		Statement sta = con.createStatement();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();// 新数据库名称
		// DROP DATABASE commits immediately in MySQL, so it stays done even if the row delete that
		// follows fails.
		sta.executeUpdate(new StringBuilder("drop database if exists ").append(databaseName).toString());
		sta.close();
		// deleteProjectById runs on the same connection, so when autocommit is off it belongs to
		// the caller's transaction. ModuleAddProjectNew commits explicitly after calling this
		// method.
		deleteProjectById(con, projectId);
	}

	/**
	 * @Description: 删除项目表中项目信息
	 * @param con
	 * @param projectId
	 *            void
	 * @throws SQLException
	 */
	public void deleteProjectById(Connection con, Integer projectId) throws SQLException {
		Statement sta = con.createStatement();
		// For projectId 12 the text is "delete from testcenter.project_table where id = 12".
		sta.executeUpdate(new StringBuilder("delete from testcenter.project_table where id = ").append(projectId).toString());
		sta.close();
	}

	/**
	 * 
	 * @Description: 创建数据库
	 * @param conn
	 * @param projectId
	 * @param realPath
	 *            void
	 * @throws Exception
	 */
	public void createProjectDataBase(Connection conn, Integer projectId, String realPath) throws Exception {
		Statement sta = conn.createStatement();
		StringBuffer cmd_str = new StringBuffer();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();// 新数据库名称
		System.out.println(new StringBuilder("项目名称:").append(databaseName).toString());
		try {
			// Any existing database for this project id is dropped first, so the following CREATE
			// always builds an empty one in gb2312.
			sta.execute(new StringBuilder("DROP DATABASE IF EXISTS ").append(databaseName).toString()); // 删除可能存在的该数据库
			// IF NOT EXISTS never skips here, since the drop has just run. For projectId 12 the
			// database is testcenter_12.
			sta.executeUpdate(new StringBuilder("CREATE DATABASE IF NOT EXISTS ").append(databaseName).append(" CHARSET=gb2312;").toString()); // 创建数据库
			sta.close();
			System.out.println("数据库创建完成!");
			// This code reads index 0 as host, 1 as user name, 2 as password and 4 as port; index
			// 3 is not used here.
			String[] databaseinfo = getDBConfig1();
			String ip = databaseinfo[0];
			String userName = databaseinfo[1];
			String password = databaseinfo[2];
			String port = databaseinfo[4];
			log.info(new StringBuilder("ip:").append(ip).append("  userName:").append(userName).append("  password:").append("******").append("  port:").append(port).toString());
			// The script must be at realPath + "WEB-INF/mysql/TC_testcenter.sql". If it is
			// missing, the exception is raised after the empty database has already been created.
			realPath = realPath.concat("WEB-INF/mysql/").concat("TC_testcenter.sql");
			log.info(new StringBuilder("path:").append(realPath).toString());
			File file = new File(realPath);
			if (!file.exists()) { // 如果sql文件不存在抛出异常
				throw new Exception("未找到数据文件");
			}
			// The command reads like mysql -hHOST -PPORT -uUSER -pPASS
			// testcenter_12<"…/WEB-INF/mysql/TC_testcenter.sql". The trailing < is shell input
			// redirection, which is why the command goes through sh -c or cmd /c rather than
			// running as a bare argument list.
			cmd_str.append("mysql");
			cmd_str.append(new StringBuilder(" -h").append(ip).toString());
			cmd_str.append(new StringBuilder(" -P").append(port).toString());
			cmd_str.append(new StringBuilder(" -u").append(userName).toString());
			cmd_str.append(new StringBuilder(" -p").append(password).toString());
			cmd_str.append(new StringBuilder(" ").append(databaseName).append("<").toString());
			cmd_str.append(new StringBuilder("\"").append(realPath).append("\"").toString());

			// systemFlag values 0 and 2 take the cmd /c branch; any other value runs the command
			// through sh -c.
			Process process = null;
			System.out.println(new StringBuilder("目前的系统为 ：").append(StringUtilInitData.systemFlag).toString());

			// 判断系统
			if (StringUtilInitData.systemFlag != 0 && StringUtilInitData.systemFlag != 2) {
				// 仅用于输出，密码不写入
				String cmd = new StringBuilder("sh ").append(realPath.replace(".sql", ".sh")).append(" ").append(ip).append(" ").append(port).append(" ").append(userName).append(" ").append("******").append(" ").append(databaseName).append(" ").append(realPath).toString();
				System.out.println(new StringBuilder("#########  :").append(cmd).toString());
				// sh -c receives the whole command as a single argument, so the shell itself
				// handles the quotes and the redirection.
				process = Runtime.getRuntime().exec(new String[] { "sh", "-c", cmd_str.toString() });
				System.out.println("sh执行中<<<<<<<<<<<<<<<<<<");

			} else {
				// windows专用
				log.info("################window 创建");
				// Runtime.exec with one string splits it on whitespace into cmd, /c and the rest,
				// and cmd then handles the redirection.
				process = Runtime.getRuntime().exec(new StringBuilder("cmd /c ").append(cmd_str.toString()).toString());
			}

			System.out.println("数据导入中......");

			// Only stderr is read, until the client closes it. The value returned by waitFor is
			// not examined, so success is judged by stderr content alone.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String s;
			// 除密码警告外，错误输出中的任何一行都视为导入失败
			while ((s = bufferedReader.readLine()) != null)
				if (!s.startsWith("Warning: Using a password on the command line interface can be insecure")) {
					throw new Exception(s);
				}
			process.waitFor();
			System.out.println("数据导入完成!");
		} catch (Exception e) {
			// The pattern is case-sensitive, so only the password flag is masked and the uppercase
			// port flag stays visible; for example " -P3306 -pabc" becomes " -P3306 -p******".
			String maskedCmd = cmd_str.toString().replaceAll(" -p\\S*", " -p******");
			System.out.println("数据库创建失败!");
			System.out.println(maskedCmd);
			log.error(e.getMessage());
			log.error(maskedCmd);
			throw e;
		} finally {
			this.closeSession(null, sta, null, null);
		}
	}

	/**
	 * 
	 * @Description: 读取xml配置获取数据库地址、用户名与密码
	 * @param realPath
	 * @return
	 * @throws Exception
	 *             String[]
	 */
	public String[] readHibernateXML(String realPath) throws Exception {
		// The result is [host:port, user name, password]. Any property not found in the file stays
		// null.
		String[] databaseInfo = new String[3];
		// String.valueOf turns a null realPath into "null", so the path becomes
		// "nullWEB-INF/hibernate.cfg.xml" instead of throwing at this point.
		String path = new StringBuilder(String.valueOf(realPath)).append("WEB-INF/hibernate.cfg.xml").toString();
		SAXBuilder saxBuilde = new SAXBuilder();
		// External entities are turned off so that references in the config file do not make the
		// parser fetch other files or URLs.
		saxBuilde.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilde.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			Document document = saxBuilde.build(new File(path));
			Element rootElement = document.getRootElement();
			Element sessionFactory = rootElement.getChild("session-factory");
			List<Element> elementList = sessionFactory.getChildren();
			for (Element element : elementList) {
				// Elements without a name attribute are passed over by the null tests. When a
				// property name appears twice, the last element read wins.
				if (element.getAttribute("name") != null && "connection.url".equals(element.getAttribute("name").getValue())) {
					databaseInfo[0] = element.getTextTrim().split("/")[2].trim();
				}
				if (element.getAttribute("name") != null && "connection.username".equals(element.getAttribute("name").getValue())) {
					databaseInfo[1] = element.getTextTrim();
				}
				if (element.getAttribute("name") != null && "connection.password".equals(element.getAttribute("name").getValue())) {
					databaseInfo[2] = element.getTextTrim();
				}
			}
			return databaseInfo;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Standalone routine that imports one script into testcenter_8 through cmd /c, so it only runs
	 * where cmd is available. Exceptions are printed, not rethrown.
	 */
	public static void main(String[] arg) {

		new ProjectDAO();
		try {
			String password = "PASSWORD_PLACEHOLDER";
			String databaseName = "testcenter_8";
			String path = "D:\\workspace\\workTestLab5.5\\.metadata\\.plugins\\org.eclipse.wst.server.core\\tmp1\\wtpwebapps\\TestLab\\WEB-INF/mysql/TC_blank.sql";
			String sql = "mysql -h" + "127.0.0.1" + " -P" + "3306" + " -u" + "root" + " -p" + password + " " + databaseName + "<" + path;
			Process process = null;
			process = Runtime.getRuntime().exec(new StringBuilder("cmd /c ").append(sql).toString());
			System.out.println("数据导入中......");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String s = null;
			// Unlike createProjectDataBase, any first stderr line counts as failure here,
			// including the password warning.
			if ((s = bufferedReader.readLine()) != null) {
				throw new Exception(s); // 错误输出中有内容即视为导入失败
			}
			process.waitFor();
			System.out.println("数据导入完成!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addProjectInfo(Connection conn, Integer projectId) throws SQLException {
		Statement sta = conn.createStatement();
		String newDatabaseTableName = new StringBuilder("testcenter_").append(projectId).append(".project_table").toString();
		System.out.println(new StringBuilder("插入时项目名称:").append(newDatabaseTableName).toString());
		String oldDatabaseTableName = "testcenter.project_table";
		StringBuffer clumn = new StringBuffer("id,name,status,enabled,view_state,access_min,description,createDate,workflow,");
		clumn.append("pro_code,pro_info,pro_type,pro_scope,pro_parent_system,pro_pm,");
		clumn.append("pro_pm_phone,pro_test_type,pro_planBeginTime,pro_planEndTime,");
		clumn.append("pro_testResouce,pro_testManager,pro_tm_phone,pro_beginTime,pro_endTime,");
		clumn.append("pro_person_number,pro_req_code");
		// For projectId 12 this reads "insert into testcenter_12.project_table(id,name,...) select
		// id,name,... from testcenter.project_table where id = 12", copying the row with its id
		// unchanged.
		StringBuffer sql = new StringBuffer(new StringBuilder("insert into ").append(newDatabaseTableName).append("(").toString());
		sql.append(clumn);
		// Insert and select share one column list, so both project_table definitions must contain
		// every listed column. An id that does not exist copies nothing and raises no error.
		sql.append(new StringBuilder(") select ").append(clumn).append(" from ").append(oldDatabaseTableName).append(" where id = ").append(projectId).toString());
		sta.execute(sql.toString());
		sta.close();
	}

	/**
	 * 
	 * @Description: 将项目负责人或测试经理新增到 项目下 表中
	 * @param conn
	 * @param projectId
	 * @param pmArr
	 * @throws SQLException
	 *             void
	 */
	public void addUserToProject(Connection conn, Integer projectId, String pmArr[]) throws SQLException {
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();// 新数据库名称
		String clumn = "id,username,realname,password,email,phone,mobile,date_created,last_visit,enabled,protected,access_level,login_count," + "lost_password_request_count,failed_login_count";
		// Each execution copies one user row from testcenter.user_table into the project database,
		// with the new projectId written as current_project_id. The id is bound as text.
		PreparedStatement sta = conn.prepareStatement(new StringBuilder("insert into ").append(databaseName).append(".user_table(").append(clumn).append(",current_project_id) select ").append(clumn).append(",").append(projectId).append(" from testcenter.user_table where id = ?").toString());
		sta.setString(1, pmArr[0]);
		sta.execute();
		// The second user is inserted only when present and different from the first, so one
		// person is never inserted twice. pmArr needs at least two elements. An id missing from
		// testcenter.user_table inserts no row and raises no error.
		if (pmArr[1] == null || "".equals(pmArr[1]) || pmArr[0].equals(pmArr[1])) {

		} else {
			sta.setString(1, pmArr[1]);
			sta.execute();
		}
		sta.close();
	}

	/**
	 * @Description: 将通用模块项目的用户复制到新项目中，并返回模块项目的项目负责人与测试经理
	 * @param conn
	 * @param projectId
	 * @param moduleProId
	 * @return Integer[]
	 * @throws SQLException
	 */
	public Integer[] ModuleaddUserToProject(Connection conn, Integer projectId, Integer moduleProId) throws SQLException {
		Statement sta = conn.createStatement();
		int modulePro_pm = 0;
		int modulePro_testManager = 0;
		// A null or empty pro_pm or pro_testManager is returned as 0; a non-numeric value throws
		// NumberFormatException. If several rows matched, the last one would win.
		ResultSet rs = sta.executeQuery(new StringBuilder("select pro_pm,pro_testManager from testcenter.project_table where id=").append(moduleProId).toString());
		while (rs.next()) {
			if (rs.getString(1) != null && !"".equals(rs.getString(1))) {
				modulePro_pm = Integer.parseInt(rs.getString(1));
			}
			if (rs.getString(2) != null && !"".equals(rs.getString(2))) {
				modulePro_testManager = Integer.parseInt(rs.getString(2));
			}
		}
		System.out.println(new StringBuilder("ModulePro_PM").append(modulePro_pm).toString());
		System.out.println(new StringBuilder("ModulePro_TestPM").append(modulePro_testManager).toString());
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();// 新数据库名称
		String clumn = "id,username,realname,password,email,phone,mobile,date_created,last_visit,enabled,protected,access_level,login_count," + "lost_password_request_count,failed_login_count";
		// Every user of the template project is copied, with current_project_id rewritten to the
		// new project.
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".user_table(").append(clumn).append(",current_project_id) select ").append(clumn).append(",").append(projectId).append(" from testcenter_").append(moduleProId).append(".user_table").toString());
		sta.close();
		// Slot 0 is the template's PM id and slot 1 its test manager id, each 0 when unset.
		Integer[] laoManager = { modulePro_pm, modulePro_testManager };
		return laoManager;
	}

	/**
	 * 
	 * @Description: 添加用户与项目相关信息
	 * @param Connection
	 *            conn
	 * @param Integer
	 *            projectId
	 * @param String[]
	 *            pmArr
	 * @throws SQLException
	 *             void
	 */
	public void addUserRelevanceProject(Connection conn, Integer projectId, String pmArr[]) throws SQLException {
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();// 新数据库名称
		System.out.println(pmArr[0]);
		// value(...) is a spelling MySQL accepts in place of values(...). project_id is written
		// into the text, user_id and access_level are bound on each execution, and is_book_mail
		// starts at 0.
		PreparedStatement projectSta = conn.prepareStatement(new StringBuilder("insert into ").append(databaseName).append(".project_user_list_table(project_id,user_id,access_level,is_book_mail) value(").append(projectId).append(",?,?,0)").toString());
		PreparedStatement centerSta = conn.prepareStatement(new StringBuilder("insert into testcenter.project_user_list_table(project_id,user_id,access_level,is_book_mail) value(").append(projectId).append(",?,?,0)").toString());
		// 往项目新库中括入项目的管理员
		projectSta.setString(1, pmArr[0]);
		projectSta.setInt(2, 5);
		projectSta.execute();
		// 往测试中心库中括入项目的管理员
		centerSta.setString(1, pmArr[0]);
		centerSta.setInt(2, 5);
		centerSta.execute();
		// The first user always gets access level 5. The second gets level 2 only when present and
		// different from the first. Each row is written to both the project database and
		// testcenter.
		if (pmArr[1] == null || "".equals(pmArr[1]) || pmArr[0].equals(pmArr[1])) {

		} else {
			projectSta.setString(1, pmArr[1]);
			projectSta.setInt(2, 2);
			projectSta.execute();
			centerSta.setString(1, pmArr[1]);
			centerSta.setInt(2, 2);
			centerSta.execute();

		}
		projectSta.close();
		centerSta.close();
	}

	/**
	 * @Description: 将通用模块项目的用户与项目关联复制到新项目中，并添加新项目的管理员
	 * @param conn
	 * @param projectId
	 * @param moduleProId
	 * @param pma
	 * @param condition
	 *            void
	 * @throws SQLException
	 */
	public void ModuleaddUserRelevanceProject(Connection conn, Integer projectId, Integer moduleProId, String[] pma, String condition) throws SQLException {
		Statement sta = conn.createStatement();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();// 新数据库名称
		// condition is a comma-separated list of user ids to leave out of the copy, with one
		// placeholder per entry: "3, 8" gives "?,?" bound to "3" and "8". An empty string yields
		// one placeholder bound to "".
		String[] conditionIds = condition.split(",");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < conditionIds.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		PreparedStatement copySta = conn.prepareStatement(new StringBuilder("insert into ").append(databaseName).append(".project_user_list_table(project_id,user_id,access_level,is_book_mail) select ").append(projectId).append(",user_id,access_level,is_book_mail from testcenter_").append(moduleProId).append(".project_user_list_table where user_id not in(").append(marks).append(")").toString());
		for (int i = 0; i < conditionIds.length; i++) {
			copySta.setString(i + 1, conditionIds[i].trim());
		}
		copySta.execute();
		copySta.close();
		// The same placeholders and values are reused, so the project database and testcenter
		// receive the same set of copied users.
		copySta = conn.prepareStatement(new StringBuilder("insert into testcenter.project_user_list_table(project_id,user_id,access_level,is_book_mail) select ").append(projectId).append(",user_id,access_level,is_book_mail from testcenter_").append(moduleProId).append(".project_user_list_table where user_id not in(").append(marks).append(")").toString());
		for (int i = 0; i < conditionIds.length; i++) {
			copySta.setString(i + 1, conditionIds[i].trim());
		}
		copySta.execute();
		copySta.close();
		// 往项目新库中括入项目的管理员
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".project_user_list_table(project_id,user_id,access_level,is_book_mail) values (").append(projectId).append(",").append(Integer.parseInt(pma[0])).append(",5,0)").toString());
		// 往测试中心库中括入项目的管理员
		sta.execute(new StringBuilder("insert into testcenter.project_user_list_table(project_id,user_id,access_level,is_book_mail)values (").append(projectId).append(",").append(Integer.parseInt(pma[0])).append(",5,0)").toString());
		// pma[1] may be empty but not null, because null reaches Integer.parseInt and throws. The
		// ids are compared as numbers, so "07" and "7" count as the same user.
		if ("".equals(pma[1]) || Integer.parseInt(pma[0]) == Integer.parseInt(pma[1])) {
		} else {
			sta.execute(new StringBuilder("insert into ").append(databaseName).append(".project_user_list_table(project_id,user_id,access_level,is_book_mail) values (").append(projectId).append(",").append(Integer.parseInt(pma[1])).append(",2,0)").toString());
			// 往测试中心库中括入项目的管理员
			sta.execute(new StringBuilder("insert into testcenter.project_user_list_table(project_id,user_id,access_level,is_book_mail)values (").append(projectId).append(",").append(Integer.parseInt(pma[1])).append(",2,0)").toString());
		}
		sta.close();
	}
	
	/**
	 * 把server数据库下priority_table中的默认权限（pk_id=6，第二个pm不同时再加pk_id=3）
	 * 分别插入到项目database和server数据库，返回项目database中新生成的权限id
	 */
	@Override
	public String[] addDefaultPriority(Connection conn, Integer projectId, String[] pmArr) throws SQLException{
		// Slot 0 holds the key for the pk_id=6 copy. Slot 1 holds the key for the pk_id=3 copy, or
		// null when there is no distinct second PM.
		String[] priorityIdArr=new String[2];
		Statement sta=conn.createStatement();
		String databaseName="testcenter_"+projectId;
		// Source rows 6 and 3 are the same ones that getRole_fun_group copies when the level-5 or
		// level-2 group is missing.
		sta.executeUpdate("insert into "+databaseName+".priority_table SELECT 0,"+projectId+",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=6");
		// The key must be read before the next executeUpdate on sta, which replaces the generated
		// keys. Only the project-database key is kept.
		ResultSet rs=sta.getGeneratedKeys();
				if(rs.next()){
					priorityIdArr[0]=rs.getObject(1).toString();
				}
		sta.executeUpdate("insert into testcenter.priority_table SELECT 0,"+projectId+",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=6");
		// pmArr[0] must be non-null whenever pmArr[1] is non-empty, since equals is called on it.
		if(pmArr[1]!=null&&!"".equals(pmArr[1])&&!pmArr[0].equals(pmArr[1])){//判断pm的id是否相等
				sta.executeUpdate("insert into "+databaseName+".priority_table SELECT 0,"+projectId+",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=3");
				rs=sta.getGeneratedKeys();
				if(rs.next()){
					priorityIdArr[1]=rs.getObject(1).toString();
				}
				sta.executeUpdate("insert into testcenter.priority_table SELECT 0,"+projectId+",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=3");
		}
		sta.close();
		return priorityIdArr;
	}
	/**
	 * 通过模板创建项目时，把模板项目的权限复制到新项目database
	 */
	@Override
	public void ModuleaddDefaultPriority(Connection conn,Integer projectId,Integer moduleProId) throws SQLException{
		Statement sta=conn.createStatement();
		String databaseName="testcenter_"+projectId;
		// Every template priority row is copied under a new id and the new projectId.
		sta.executeUpdate("insert into "+databaseName+".priority_table select 0,"+projectId+",priority_field,fun_group_name,remark,access_level,is_default FROM testcenter_"+moduleProId+".priority_table");
		sta.close();
	}
	//添加项目后，在role_fun_group中添加pm的对应项目default时的权限
	@Override
	public void addUserRelevancePrority(Connection conn,Integer projectId,String[] priorityIdArr,String[] pmArr) throws SQLException {
		String databaseName="testcenter_"+projectId;
		// Both databases get the id generated in the project database as fk_priority_id.
		insertRoleFunGroup(conn, databaseName+".role_fun_group", projectId, priorityIdArr[0], pmArr[0]);
		insertRoleFunGroup(conn, "testcenter.role_fun_group", projectId, priorityIdArr[0], pmArr[0]);
		// This is the same test as in addDefaultPriority, so priorityIdArr[1] is set whenever this
		// branch runs with the same pmArr.
		if(pmArr[1]!=null&&!"".equals(pmArr[1])&&!pmArr[0].equals(pmArr[1])){//判断pm1与pm2的id是否相等
				insertRoleFunGroup(conn, databaseName+".role_fun_group", projectId, priorityIdArr[1], pmArr[1]);
				insertRoleFunGroup(conn, "testcenter.role_fun_group", projectId, priorityIdArr[1], pmArr[1]);
		}
		
	}
	/**
	 * Inserts one role_fun_group row into the named table. The table name and projectId go into
	 * the text, while the priority id and username are bound; the statement is closed in finally
	 * even when the insert fails.
	 */
	private static void insertRoleFunGroup(Connection conn,String table,Integer projectId,String priorityId,String username) throws SQLException {
		PreparedStatement ps=conn.prepareStatement("insert into "+table+" (project_id,fk_priority_id,username) values ("+projectId+",?,?)");
		try{
			ps.setString(1, priorityId);
			ps.setString(2, username);
			ps.execute();
		}finally{
			ps.close();
		}
	}
	private static void copyRoleFunGroup(Connection conn,String table,Integer projectId,Integer moduleProId,String condition) throws SQLException {
		// condition is a comma-separated list of usernames to leave out, trimmed and bound one
		// placeholder each. "3, 7" gives "not in (?,?)" bound to "3" and "7". An empty condition
		// still yields one placeholder bound to "", so every row with a non-empty username is
		// copied.
		String[] excluded=condition.split(",");
		StringBuilder marks=new StringBuilder();
		for(int i=0;i<excluded.length;i++){
			if(i>0)marks.append(',');
			marks.append('?');
		}
		// fk_priority_id and username are copied from the template's role_fun_group exactly as
		// stored there.
		PreparedStatement ps=conn.prepareStatement("insert into "+table+" (project_id,fk_priority_id,username) select "+projectId+",fk_priority_id,username from testcenter_"+moduleProId+".role_fun_group where username not in ("+marks+")");
		try{
			for(int i=0;i<excluded.length;i++){
				ps.setString(i+1, excluded[i].trim());
			}
			ps.execute();
		}finally{
			ps.close();
		}
	}
	//通过模块创建项目时，添加项目pm时，增加default时的权限以及复制模板的除了pm权限
	@Override
	public void ModuleaddUserRelevancePrority(Connection conn,Integer projectId,Integer moduleProId,String[] pkID,String[] userId,String condition) throws SQLException {
		String databaseName="testcenter_"+projectId;
		// Template rows are copied before the PM rows are added. condition should list the PMs so
		// the template's rows for them are not copied as well.
		copyRoleFunGroup(conn, databaseName+".role_fun_group", projectId, moduleProId, condition);
		copyRoleFunGroup(conn, "testcenter.role_fun_group", projectId, moduleProId, condition);
		insertRoleFunGroup(conn, databaseName+".role_fun_group", projectId, pkID[0], userId[0]);
		insertRoleFunGroup(conn, "testcenter.role_fun_group", projectId, pkID[0], userId[0]);
		// userId[1] must not be null, or parseInt throws. Ids compare as numbers, so "05" and "5"
		// count as the same user.
		if(!"".equals(userId[1])&&Integer.parseInt(userId[0])!=Integer.parseInt(userId[1])){//判断pm1与pm2的id是否相等
				insertRoleFunGroup(conn, databaseName+".role_fun_group", projectId, pkID[1], userId[1]);
				insertRoleFunGroup(conn, "testcenter.role_fun_group", projectId, pkID[1], userId[1]);
		}
	}
	/**
	 * 把server数据库下的测试字段tx_pklist表及表描写信息tx_pklistmemo插入到新建的项目database
	 */
	@Override
	public void addProjectBaseInfo(Connection conn,Integer projectId) throws SQLException {
		Statement sta=conn.createStatement();
		String databaseName="testcenter_"+projectId;
		// tx_pklist rows get fresh ids, while tx_pklistmemo keeps the source pk_id and project_id
		// values.
		sta.execute("insert into "+databaseName+".tx_pklist (txcode,fldname,plname,type) select txcode,fldname,plname,type from testcenter.tx_pklist");
		String clumnName="plname,tx_index,tx_value,tx_desc,display,project_id,pk_id";
		sta.execute("insert into "+databaseName+".tx_pklistmemo ("+clumnName+") select "+clumnName+" from testcenter.tx_pklistmemo");	
		sta.close();
	}
	//通过模板时，把模板中测试字典数据添加到项目中
	@Override
	public void ModuleaddProjectBaseInfo(Connection conn,Integer projectId,Integer moduleProId) throws SQLException {
		// Template variant of addProjectBaseInfo: the same two copies, read from
		// testcenter_<moduleProId> instead of testcenter.
		Statement sta=conn.createStatement();
		String databaseName="testcenter_"+projectId;
		sta.execute("insert into "+databaseName+".tx_pklist (txcode,fldname,plname,type) select txcode,fldname,plname,type from testcenter_"+moduleProId+".tx_pklist");
		String clumnName="plname,tx_index,tx_value,tx_desc,display,project_id,pk_id";
		sta.execute("insert into "+databaseName+".tx_pklistmemo ("+clumnName+") select "+clumnName+" from testcenter_"+moduleProId+".tx_pklistmemo");	
		sta.close();
	}
	/**
	 * 把项目database中的访问级别插入到sw_role表，把user_table中的用户插入到user表
	 */
	@Override
	public void addProjectWorkflowInfo(Connection conn,Integer projectId) throws SQLException {
		Statement pstmt=null;
		try{
			pstmt=conn.createStatement();
			String db=null,sql=null;
			db="testcenter_"+projectId;
			// Needs the tx_pklistmemo rows copied by addProjectBaseInfo or
			// ModuleaddProjectBaseInfo, and the users already in the project user_table. Each
			// 'user_table_access_level' entry becomes one sw_role row.
			sql="insert into "+db+".sw_role select tx_index,tx_desc from "+db+".tx_pklistmemo pk where pk.plname = 'user_table_access_level'";
			pstmt.execute(sql);
			// The user table receives id, username and access_level of every row in the project's
			// user_table. Under ModuleexecuteDatabase, that includes all users copied from the
			// template.
			sql="insert into "+db+".user select id,username,access_level from "+db+".user_table";
			pstmt.execute(sql);
			pstmt.close();
		}catch(SQLException e){
			throw e;
		}
	}
	/**
	 * 读取项目数据库模板配置文件
	 */
	@Override
	public List<HashMap<String, String>> getDatabaseFile(String fileDir)  throws Exception {
		// fileDir is joined as-is, so it must end with a separator: "/app/" gives
		// "/app/WEB-INF/project/project_database_module.xml".
		String fileName="WEB-INF/project/project_database_module.xml";
		String filePath=fileDir+fileName;
		File file=new File(filePath);
		// A missing file raises a plain Exception without a message.
		if(!file.exists()) throw new Exception();
		List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
		SAXBuilder sax = new SAXBuilder();//创建一个SAXBuilder
		// External entities are turned off so the parser does not read files or URLs named in the
		// document.
		sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = sax.build(filePath);
		Element rootElement = document.getRootElement();
		List elementChildrens=	rootElement.getChildren();
		int elementChildrensLen=elementChildrens!=null?elementChildrens.size():0;
		for(int i=0;i<elementChildrensLen;i++){
			Element elementChildren=(Element)elementChildrens.get(i);
			HashMap<String, String> obj=new HashMap<String, String>();
			// getAttributeValue returns null when a child has no name attribute, so the map then
			// holds name=null.
			obj.put("name",elementChildren.getAttributeValue("name"));
			// Every child needs a column element or this throws. A missing data element is stored
			// as "".
			Element columnElement=elementChildren.getChild("column");
			obj.put("value", columnElement.getText());
			Element dataElement=elementChildren.getChild("data");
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
	 * 项目删去后，把用户的current_project_id值变为-1
	 * @param conn
	 * @param projectId
	 */
	@Override
	public void updateUserInfo(Connection conn,Integer projectId) throws SQLException{
		// -1 marks no current project. Both the user_table of the connection's default database
		// and the project copy are reset.
		PreparedStatement ps=conn.prepareStatement("update user_table set current_project_id = -1 where current_project_id = ?");
		ps.setInt(1, projectId);
		ps.executeUpdate();
		ps.close();
		ps=conn.prepareStatement(("update testcenter_"+projectId+".user_table set current_project_id = -1 where current_project_id = ?"));
		ps.setInt(1, projectId);
		ps.executeUpdate();
		ps.close();
	}
	/**
	 * 添加项目时，把前台项目数据库user_table中不存在的用户从server的user_table复制到前台项目数据库中
	 * */
	@Override
	public void addNewUserToProject(Connection conn,Integer projectId,Integer newUserNames[]) throws SQLException{
		// newUserNames needs at least two slots, and slot 0 must be non-null because it is added
		// unchecked and later unboxed. A null slot 1 is simply left out of the list.
		List<Integer>userIdList=new ArrayList<Integer>();
		userIdList.add(newUserNames[0]);
		if(newUserNames[1]!=null)userIdList.add(newUserNames[1]);
		String databaseName = "testcenter_"+projectId,sql;
		// With a null second id the clause becomes "id = null", which matches no row in MySQL.
		sql="select id from "+databaseName+".user_table where id = "+newUserNames[0]+" or id = "+newUserNames[1];
		PreparedStatement ps=conn.prepareStatement(sql);
		ResultSet rs =ps.executeQuery();
		List<Integer>tempUserIdList=new ArrayList<Integer>();
		while(rs.next()){
			for(Integer i:userIdList){
				// Comparing an int with an Integer unboxes the Integer, so ids are compared by
				// value.
				if(rs.getInt(1)==i){
					tempUserIdList.add(i);
				}
			}
		}
		// tempUserIdList holds Integer objects, so remove(Object) drops entries by value, not by
		// index. If both ids are equal, both copies match the one row and both are removed.
		for(Integer i:tempUserIdList){
			userIdList.remove(i);
		}
		if(userIdList.size()>0){		
			String clumn="id,username,realname,password,email,phone,mobile,date_created,last_visit,enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count";
			// Copied users start with this project as their current_project_id.
			ps=conn.prepareStatement("insert into "+databaseName+".user_table("+clumn+",current_project_id) select "+clumn+","+projectId+" from testcenter.user_table where id = ?");
			// With ids [4,9] where 4 already exists in the project database, only 9 is copied.
			for(Integer id:userIdList){
				ps.setInt(1, id);
				ps.addBatch();
			}
			ps.executeBatch();
		}
	}
	//删除用户相应的与项目相关的信息
	@Override
	public void deleteUserAndProjectRelate(Connection conn,Integer projectId,Integer[] oldUserArr,Integer[] newUserArr) throws SQLException{
		// Slot 0 of each array must be non-null. Null slot 1 values are skipped, and a repeated id
		// is only deleted twice.
		List<Integer>userNames=new ArrayList<Integer>(4);
		userNames.add(oldUserArr[0]);
		if(oldUserArr[1]!=null)userNames.add(oldUserArr[1]);
		userNames.add(newUserArr[0]);
		if(newUserArr[1]!=null)userNames.add(newUserArr[1]);
		PreparedStatement ps=null;
		// The project database holds one project, so only user_id is matched. The server table
		// also filters on project_id.
		String sql="delete from testcenter_"+projectId+".project_user_list_table where user_id = ?";
		ps=conn.prepareStatement(sql);
		for(Integer i:userNames){
			ps.setInt(1, i);
			ps.addBatch();
		}
		// Both batches run on the caller's connection, and no commit happens here, so the caller
		// decides when they take effect.
		ps.executeBatch();
		ps.close();
		sql="delete from testcenter.project_user_list_table where user_id = ? and project_id = ?";
		ps=conn.prepareStatement(sql);
		for(Integer i:userNames){
			ps.setInt(1,i);
			ps.setInt(2,projectId);
			ps.addBatch();
		}	
		ps.executeBatch();
		ps.close();
	}
	@Override
	public void deleteUserAndPriorityRelate(Connection conn,Integer projectId,Integer[] oldUserArr,Integer[] newUserArr)  throws SQLException{
		// Builds the same user list as deleteUserAndProjectRelate: the old pair first, then the
		// new pair.
		List<Integer>userNames=new ArrayList<Integer>(4);
		userNames.add(oldUserArr[0]);
		if(oldUserArr[1]!=null)userNames.add(oldUserArr[1]);
		userNames.add(newUserArr[0]);
		if(newUserArr[1]!=null)userNames.add(newUserArr[1]);
		PreparedStatement ps=null;
		// The username column is matched against the numeric user id.
		String sql="delete from testcenter_"+projectId+".role_fun_group where userName = ?";
		ps=conn.prepareStatement(sql);
		for(Integer i:userNames){
			ps.setInt(1, i);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		sql="delete from testcenter.role_fun_group where userName = ? and project_id = ?";
		ps=conn.prepareStatement(sql);
		for(Integer i:userNames){
			ps.setInt(1,i);
			ps.setInt(2,projectId);
			ps.addBatch();
		}	
		ps.executeBatch();
		ps.close();
	}
	@Override
	public void UpdateUserAndProjectRelate(Connection conn,Integer projectId,Integer[] newUserArr) throws SQLException{
		PreparedStatement ps=null;
		// The first user gets access level 5 and the second gets 2. Values without a column list
		// follow the table's column order: project id, user id, access level, then 0.
		Integer[] access_level={5,2};
		// newUserArr[0] must be non-null, because setInt unboxes it. Slot 1 is null-checked before
		// equals is called on it.
		int len=2;
		// Only one row is written when the second user is missing or the same, so no user is
		// inserted twice.
		if(newUserArr[1]==null||newUserArr[1].equals(newUserArr[0]))len=1;
			ps=conn.prepareStatement("insert into testcenter_"+projectId+".project_user_list_table values(?,?,?,?)");
			for(int i=0;i<len;i++){
				ps.setInt(1, projectId);
				ps.setInt(2, newUserArr[i]);
				ps.setInt(3, access_level[i]);
				ps.setInt(4, 0);
				ps.addBatch();
			}
			ps.executeBatch();//添加user与project相应的信息 	
			ps.close();
			ps=conn.prepareStatement("insert into testcenter.project_user_list_table values(?,?,?,?)");
			for(int i=0;i<len;i++){
				ps.setInt(1,projectId);
				ps.setInt(2,newUserArr[i]);
				ps.setInt(3, access_level[i]);
				ps.setInt(4,0);
				ps.addBatch();
			}	
			ps.executeBatch();
			ps.close();
		}
	@Override
	public void UpdateUserAndPriorityRelate(Connection conn, Integer projectId,Integer[] newUserArr) throws SQLException {
		PreparedStatement ps=null;
		// The first user gets priority 1 and the second gets priority 2. default lets the first
		// column generate its own value.
		int[] priorityArr={1,2};
		int len=2;
		// Same rule as in UpdateUserAndProjectRelate: a second user that is null or equal to the
		// first is left out.
		if(newUserArr[1]==null||newUserArr[1].equals(newUserArr[0]))len=1;
			ps=conn.prepareStatement("insert into testcenter_"+projectId+".role_fun_group values(default,?,?,?)");
			for(int i=0;i<len;i++){
				ps.setInt(1, projectId);
				ps.setInt(2, priorityArr[i]);
				ps.setInt(3, newUserArr[i]);
				ps.addBatch();
			}
			ps.executeBatch();//添加user与权限相应的信息 	
			ps.close();
			ps=conn.prepareStatement("insert into testcenter.role_fun_group values(default,?,?,?)");
			for(int i=0;i<len;i++){
				ps.setInt(1,projectId);
				ps.setInt(2, priorityArr[i]);
				ps.setInt(3,newUserArr[i]);
				ps.addBatch();
			}	
			ps.executeBatch();
			ps.close();	
}
	@Override
	public boolean existsPorjectPK_Id(String pkId,Integer manager) {
		String sql="FROM ProjectTable p WHERE p.pro_code=?";
		// A manager above 0 narrows the check to that manager. 0 or less checks the code across
		// all managers, and null throws on unboxing.
		if(manager>0){
			sql=sql.concat(" and manager="+manager);
		}
		Session session=null;
		try {
			session = openSession();
			List<?> list=session
			.createQuery(sql)
			.setString(0, pkId)
			.list();
			return list!=null&&list.size()>0;
		} finally{
			closeSession(session);//关闭Session
		}
	}
	
	@Override
	public ProjectTable getPorjectById(Integer projectId) {
		Session session=null;
		ProjectTable project=null;
		try {
			session=openSession();
			// Returns null when no project has this id or when loading fails.
			project=(ProjectTable) session.get(ProjectTable.class, projectId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(session);
		}
		return project;
	}
	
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
	
	//把server数据库下的tx_pklist及tx_pklistmemo复制到项目database
	public void a(Session session, Integer projectId) {
		// Same two copies as addProjectBaseInfo, but on the given session's connection. An
		// SQLException is printed instead of thrown, and the connection, not the session, is
		// handed to closeSession.
		Connection con=session.connection();
		Statement sta=null;
		try {
			sta = con.createStatement();
			String databaseName="testcenter_"+projectId;
			sta.execute("insert into "+databaseName+".tx_pklist (txcode,fldname,plname,type) select txcode,fldname,plname,type from testcenter.tx_pklist");
			String clumnName="plname,tx_index,tx_value,tx_desc,display,project_id,pk_id";
			sta.execute("insert into "+databaseName+".tx_pklistmemo ("+clumnName+") select "+clumnName+" from testcenter.tx_pklistmemo");	
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			closeSession(null, sta, con, null);
		}
	}
	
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
		// The formatter is created on each call, so no SimpleDateFormat instance is shared between
		// calls.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sql = "INSERT INTO project_task_report(project_id,user_id,task_code_id,task_code_name,createTime" +
				",reportDay,reportHours,totalHours,`status`,`desc`)" +
				"VALUES(?,?,?,?,?,?,?,?,?,?)";
		try {
			int projectId = param.getInt("projectId");
			int userId = param.getInt("userId");
			String reportDay = param.getString("reportDay");
			Double totalHours = param.getDouble("totalHours");
			
			// JSONArray.fromObject accepts either JSON text or an array value. Each entry must
			// provide id, name and hours, or getString and getDouble throw.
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
			ps.executeBatch();
			conn.commit();
		}finally{
			closeSession(null, ps, conn, session);
		}
		return null;
	}

	public JSONArray loadEditWorkReport(JSONObject param) throws SQLException {
		// Builds the edit grid for one user's day: saved rows first, then project task codes
		// without a saved row, then 其他 if needed. For saved rows A:2 and 其他:1 with project codes A
		// and B, the result is A with its row id and 2, 其他 with its row id and 1, then B with id
		// "" and 0.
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
		// Saved rows are matched on project, user and the reportDay text, so reportDay must be
		// sent in the same form that was used when saving.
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
				taskCodeList.add(rs.getString("task_code_name"));
			}
			
			// The project's task codes come from the task code definition linked through
			// pm_project_info.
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
			// reportHoursStr must be JSON text, since getString is used here. An empty array
			// deletes the day's rows and inserts none.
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
				ps.setString(5, format.format(new Date()));
				ps.setString(6, reportDay);
				ps.setDouble(7, json.getDouble("taskCodeHours"));
				ps.setDouble(8, totalHours);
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
		// Lists, per day, the rows whose status is neither 1 nor 2 within [startTime, endTime].
		// For rows A 3h and B 5h on one day with a total of 8, the detail reads
		// "总工时：8.0h,A:3.0h,B:5.0h", because doubles print with a decimal part.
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

	/**
	 * Marks every row of the user's listed days as status 1 in one transaction. Days with no rows
	 * are left unchanged.
	 */
	public void submitWorkReport(int projectId, int userId, String[] dateArr) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = "UPDATE project_task_report SET `status`=1 WHERE project_id=? AND user_id=? AND reportDay=?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			// dateArr must not be null. An empty array sends an empty batch and commits nothing.
			for (String date : dateArr) {
				ps.setInt(1, projectId);
				ps.setInt(2, userId);
				ps.setString(3, date);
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

	public JSONObject getWorkReport(JSONObject param) throws SQLException {
		// Returns dateList, userList and workReportDetailArr. The detail array has one entry per
		// project user, and each entry has a monthWorkArr item for every date from startTime to
		// endTime. Days without a saved row report status 1, total 0 and an empty detail.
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
			// The date list is built before any query, and its order (startTime first, endTime
			// last) fixes the column order of every user's row.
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
			// projectUserMap is a HashMap, so users come out in no fixed order. userList and
			// workReportDetailArr are filled in the same loop and therefore share that order.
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
	 * 通过两个时间获得中间所有的时间
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	private List<String> getDatesBetweenTwoDate(String startTime, String endTime) {
		// Returns startTime, every intermediate day formatted yyyy-MM-dd, then endTime. A start of
		// day 1 and an end of day 3 give [day 1, day 2, day 3], and equal dates give just
		// [startTime]. An end before the start gives [startTime, endTime]. If parsing fails, the
		// exception is printed and the list holds only startTime.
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
		        // after is a strict comparison, so the loop stops on reaching the end day; that
		        // day is appended afterwards from the original endTime text.
		        if (endDate.after(calendar.getTime())) {
		            Date date = calendar.getTime();
		            dateList.add(format.format(date));
		        } else {
		            break;
		        }
		    }
		    if (!endDate.equals(startDate)) {
		        dateList.add(endTime);
		    }
		    
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return dateList;
	}

	public Map<Integer, String> getProjectUsers(Connection conn,int projectId) throws SQLException {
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
		// Lists non-deleted PROJECT entries that have project info and in which the user holds a
		// role; the WHERE on sur.user_id drops the rows that the LEFT JOIN left without a role.
		// Each entry carries id, label, taskReportWay, status and currentProject, which is true
		// only for the given projectId.
		JSONArray userProjectArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT DISTINCT tmp.id,tmp.`name`,tmp.timereportway,tmp.status from (" +
				"SELECT pe.id,pe.`name`,pe.eps_type,ppi.timereportway,pe.status FROM pm_eps pe" +
				" JOIN pm_project_info ppi ON pe.id=ppi.project_id where isdelete!=1) tmp ";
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
		// Per-day view of one user's reports between startTime and endTime: reportDay holds the
		// last two characters of the date and fullDate the whole date. Days without rows get
		// status 0 here, whereas getWorkReport uses 1.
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
			while (rs.next()) {
				String reportDay = rs.getString("reportDay");
				// Rows are folded per day as in getWorkReport, but keyed only by reportDay because
				// the user is fixed.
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
		// Stays null, and is returned as null rather than as an empty list, when no row passes the
		// role check.
		List<BugTable> list = null;
		BugTable bt = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ");
		sql.append(" ( ");
		// The joins add the project name, workflow and module attribute, the reporter's login and
		// name, the linked requirement id, the bug text and the handler's role in the project.
		// tx_pklistmemo supplies the status description used to exclude 关闭.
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
		sql.append(" where b.handler_id = ").append(userId).append(" and b.project_id != -1 and pe.isDelete = 0 and tp.tx_desc!='关闭' ").append(MakeHql.bindCondition(condition, MY_BUG_FIELDS, values));
		// The inner query sorts by last_updated descending, and the outer GROUP BY a.id leaves one
		// row per bug id before LIMIT is applied. Page 3 with 20 per page gives "limit 40,20".
		sql.append(" order by b.last_updated DESC) as a GROUP BY a.id limit ").append((pageIndex - 1) * pageCount).append(",").append(pageCount);
		try{
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			// userId is written into the text, so the condition values bind from parameter 1.
			for (int i = 0; i < values.size(); i++) ps.setString(i + 1, values.get(i));
			rs = ps.executeQuery();
			while (rs.next()) {
				//过滤掉非本项目的bug
				if (rs.getString("role_id") != null) {
					// Rows without a role are dropped after LIMIT, so a page can hold fewer than
					// pageCount bugs.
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
					// A bug whose reporter has no sys_user row gets "null【null】", because string
					// concatenation prints null as "null".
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
		// Returns the fk_req_id of the first requirement linked to the cycle case's scene, or 0
		// when none exists. getInt also turns a NULL fk_req_id into 0.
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
		// Applies in SQL, through role_id IS NOT NULL, the role check that loadMyAllBug applies in
		// Java while reading rows.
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
		sql.append(" where sur.role_id IS NOT NULL and b.handler_id = ").append(" ? ").append(" and b.project_id != -1 and pe.isDelete = 0 and  tp.tx_desc!='关闭' ").append(MakeHql.bindCondition(condition, MY_BUG_FIELDS, values));
		try{
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, userId);
			// handler_id is parameter 1 here, so the condition values bind from 2.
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
		// Starts as an empty list and stays empty rather than null when nothing matches.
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
			// Lists only level-1 cases not yet run (runState 0) that are assigned to userName in
			// plans whose default4 is 0 or 1. The condition values follow userName, from parameter
			// 2.
			sql.append(" where c.`level` = 1 and cc.runState = 0 and cc.userName = ? and pe.isDelete = 0 and (tp.default4 = 0 or tp.default4 = 1) ").append(MakeHql.bindCondition(condition, MY_CASE_FIELDS, values)).append(" order by cc.expectRunTime) as a GROUP BY a.id ");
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
					// valueMap holds attribute_1 through attribute_30 under keys 1 to 30, with
					// null where a column is null.
					for (i = 1; i <= 30; i++) {
						valueMap.put(i, rset.getString("attribute_"+i));
					}
					item = new Allcase();
					item.setId(rset.getInt("id"));
					item.setPkId(rset.getInt("caseId"));
					item.setCaseName(rset.getString("caseName"));
					// createUser is built from the caller's own userName and realName, not from
					// the case's created_User column.
					item.setCreateUser(userName + "【" + realName + "】");
					item.setRunState(rset.getInt("runState"));
					// substring(0, 10) keeps the date part of text such as yyyy-MM-dd HH:mm:ss. A
					// null expectRunTime throws NullPointerException.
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
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			
			// No sys_user_role join is made here, and no grouping by cycle case id; loadCaseData
			// filters on role in Java after reading its rows.
			StringBuffer sql = new StringBuffer("select count(c.pk_id) from sceneallcase as c ");
			sql.append(" INNER JOIN cycle_case as cc on c.pk_id = cc.caseId and c.PROJECT_ID = cc.projectId and c.cycleId=cc.cycleId ");
			sql.append(" left join pm_eps pe on pe.id = c.project_id and pe.status<>4");
			sql.append(" left join pm_project_info ppi on ppi.project_id = pe.id ");
			sql.append(" left join plan_cycle pc on pc.pk_id = cc.cycleId ");
			sql.append(" left join testplan tp on tp.pk_id = pc.plan_id ");
			List<String> values = new ArrayList<String>();
			sql.append(" where c.`level` = 1 and cc.runState = 0 and cc.userName = ? " +
						" and pe.isDelete = 0 and (tp.default4 = 0 or tp.default4 = 1) ").append(MakeHql.bindCondition(condition, MY_CASE_FIELDS, values));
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
		// Describes the four searchable columns of the case list. Their column_name values are
		// MY_CASE_FIELDS in the same order, and name and type are left for the client.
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
		// The four column_name values are MY_BUG_FIELDS in the same order, the list loadMyAllBug
		// and loadMyAllBugCount accept in conditions.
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
		// Builds the search fields for the project list: id, name, a manager field with a value
		// list, and the two expected dates. The manager list holds each responsible user of a
		// non-deleted PROJECT who also has a role in it, labelled login_id【name】 with the id as
		// value.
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

		// openSession runs before the try, so a failure there propagates. Later SQL failures are
		// only printed, and the manager list keeps whatever was read.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(user_sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				if(rs.getString("managerId") != null){
					manager_value = new JSONObject();
					// managerMap keeps the first name seen for each id, so a manager of several
					// projects is listed once even when DISTINCT yields several rows for that id.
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
		// Fills counts into the EpsForPortDto values of map, keyed by project id text: manager and
		// requirement owners, open bugs handled by userId, cases waiting for loginId, and pending
		// reviews of cases and plans. obj is returned with no keys; the results reach the caller
		// through the DTOs, and projects missing from map are skipped.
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
					// For role 13 the manager label is set only when projectManager is 1, and a
					// later row overwrites an earlier one. Role 10 labels accumulate,
					// comma-separated, in reqResponser.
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
			// Open bugs are those whose status description is neither 关闭 nor 非缺陷. A status without
			// a description is excluded, because a comparison with NULL is not true.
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
			PreparedStatement runCasePs = conn.prepareStatement(sql);
			// String.valueOf of a null loginId binds the text "null".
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
			// Case reviews assigned to the user with status 0 or 1 count as pending; the
			// plan-review query below uses the same rule on tc_scene_review.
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
		// Projects in which the user holds any role, one ProjectTable per distinct row, with id,
		// name, code and eps_type. Roles on deleted or missing pm_eps rows are dropped by
		// isDelete=0, since a missing row gives NULL.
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
		// Pages the user's non-deleted projects and adds, for the current page only, open bug
		// counts, pending case counts and review task counts. The total from the count query is
		// copied into every entry as projectCount.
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

			//查询项目条目：客户端的条件（列表的列上以 and 相连的比较）中的值作为参数
			List<String> values = new ArrayList<String>();
			// The fixed parameter is userId at 1, so condition values bind from 2 in both the
			// count query and the page query.
			String condition = MakeHql.bindCondition(params.getString("condition"), Arrays.asList("pe.id", "pe.name", "pe.status",
					"pe.expected_start_date", "pe.expected_complete_date", "su.user_name", "su.login_id"), values);
			sql = "select count(DISTINCT pe.id) " +
					"from pm_eps pe " +
					"left JOIN sys_user_role sur on sur.project_id = pe.id " +
					" left join sys_user_role sur2 on sur2.project_id = pe.id and sur2.user_id = pe.responsible_user " +
					" left join sys_user su on su.id = sur2.user_id " +
					" where pe.eps_type = 'PROJECT' and pe.isDelete = 0 " +
					" and sur.user_id = ?"
					+ condition + " order by pe.id ";
			PreparedStatement listPs = conn.prepareStatement(sql);
			listPs.setInt(1, params.getInt("userId"));
			for (int i = 0; i < values.size(); i++) listPs.setString(i + 2, values.get(i));
			ps = listPs;
			rs = listPs.executeQuery();
			while(rs.next()) {
				projectTotal = rs.getInt(1);
			}
			sql = "select DISTINCT pe.id,pe.`name`,pe.status,pe.expected_start_date,pe.expected_complete_date,su.user_name manager,su.login_id " +
					"from pm_eps pe " +
					"INNER JOIN sys_user_role sur on sur.project_id = pe.id " +
					" left join sys_user_role sur2 on sur2.project_id = pe.id and sur2.user_id = pe.responsible_user " +
					" left join sys_user su on su.id = sur2.user_id " +
					" where pe.eps_type = 'PROJECT' and pe.isDelete = 0 " +
					" and sur.user_id = ?"
					+ condition + " order by pe.id LIMIT "
					+ (pageIndex - 1) * pageCount + "," + pageCount;
			listPs = conn.prepareStatement(sql);
			listPs.setInt(1, params.getInt("userId"));
			for (int i = 0; i < values.size(); i++) listPs.setString(i + 2, values.get(i));
			ps = listPs;
			rs = listPs.executeQuery();
			while (rs.next()) {
				if (!projectIds.equals("")) {
					projectIds += " or ";
					testPlanProjectIds += " or ";
					tastProjectIds += " or ";
				}
				bugCount.put(rs.getInt("id"), 0);
				caseCount.put(rs.getInt("id"), 0);
				projectError.put(rs.getInt("id"), 0);
				// The page's ids become OR chains used by the later queries: ids 3 and 8 give "
				// pe.id = 3 or  pe.id = 8", and the same again with project_id and pd.project_id.
				projectIds += " pe.id = " + rs.getString("id");
				testPlanProjectIds += " project_id = " + rs.getString("id");
				tastProjectIds += " pd.project_id = " + rs.getString("id");
				projectTable = new ProjectTable();
				projectTable.setId(rs.getInt("id"));
				projectTable.setName(rs.getString("name"));
				// The expected dates must be non-null text of at least ten characters; the first
				// ten are kept.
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
				// The follow-up queries run only when the page has at least one project, since an
				// empty OR chain would leave "and ()" in the text.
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
				// Cycles of plans whose default4 is not 2 are gathered first, and cases are then
				// counted only within those cycles.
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
					// The login id is the only bound value. The cycle and project chains are
					// concatenated from ints read earlier.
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
				// Case-review task packages count cases with AUDITING_STATE 1 in processes named
				// like caseProcess. The plan query below does the same for plans with review 1 in
				// processes named like planProcess.
				ps = conn.createStatement();
				rs = ps.executeQuery(sql);
				//（1）获取项目使用评审通过的任务包id
				String taskIds = "";
				String projectId = "";
				// TaskIdCount maps each task_id to its case count. projectIdTaskIds collects
				// comma-separated task ids per project id text: rows (t1,p3), (t2,p3), (t5,p8)
				// give p3 "t1,t2" and p8 "t5".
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
				//计划评审通过任务包数量
				sql = "select pd.task_id,pd.project_id,process_id,COUNT(pd.case_id) count from process_data pd "
						+ "  LEFT JOIN testplan tp on tp.pk_id = pd.case_id and tp.PROJECT_ID = pd.project_id "
						+ "  where tp.review = 1 and (  "
						+ tastProjectIds
						+ " ) and pd.process_id LIKE '%planProcess%'  GROUP BY pd.task_id";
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
				// Every listed id was seeded with 0 when the page was read, so these lookups do
				// not return null.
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
							jsonCount.put(
									"taskCount",
									TaskIdCount.get(str[i]) == null ? 0
											: TaskIdCount.get(str[i]));
							taskCountArr.add(jsonCount);
						}
					}
					// Only projects with an entry in projectIdTaskIds get taskIdTypeCount, and
					// taskCount falls back to 0 for a task id that has no count.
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
				// testType is a HashMap, so types come in no fixed order. Each selected type is
				// inserted at index 0, so the selected ones end up in reverse order of iteration,
				// ahead of the rest.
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
			int allcaseCount = 0;// case规划数量
			int allrunCaseCount = 0;// case执行总数
			int allplanCaseCount = 0;// 测试计划总体用例数量
			Map<String, Integer> reqmap = new HashMap<String, Integer>();
			Map<String, Integer> runCaseMap = new HashMap<String, Integer>();
			Map<String, String> reqTier = new HashMap<String, String>();
			sql.delete(0, sql.length());
			// 查询case总数
			sql.append("select COUNT(pk_id) count from allcase where level = '1' and PROJECT_ID = ?");
			// level is compared with the text '1', and allcaseCount adds up the single count row.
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
			// reqCaseMap keys are RQID text, matched later against the rqid of each listed
			// requirement.
			while (rs.next()) {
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
			Map<String, Integer> reqBugMap = new HashMap<String, Integer>();
			sql.delete(0, sql.length());
			// 该项目需求相关bug数量
			sql.append("SELECT COUNT(DISTINCT bt.id),rq.`NAME`,rq.RQID FROM bug_table bt  LEFT JOIN cycle_case cc ON cc.caseId=bt.fk_case_id AND cc.projectId=bt.project_id "
					+ " LEFT JOIN allcase ac ON ac.pk_id=cc.caseId AND ac.PROJECT_ID=cc.projectId "
					+ " LEFT JOIN requirement rq ON ac.RQID=rq.RQID AND ac.PROJECT_ID=rq.PROJECT_ID "
					+ " WHERE rq.RQID!='' AND bt.project_id=? GROUP BY rq.RQID");
			// Bugs reach a requirement through their case's cycle entry and allcase row. A bug
			// without that chain has a NULL RQID and fails rq.RQID!='', so it is left out.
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
			Map<String, int[]> bugmap = new HashMap<String, int[]>();
			String noCloseId = "";
			int[] i = null;
			// bug等级统计
			sql.append("SELECT bt.id,bt.status,bt.priority,tp.tx_desc,tp1.tx_desc FROM bug_table bt "
					+ " LEFT JOIN tx_pklistmemo tp ON bt.priority=tp.tx_index "
					+ " LEFT JOIN tx_pklistmemo tp1 ON bt.status=tp1.tx_index "
					+ " WHERE tp.plname='bug_table_priority' AND tp1.plname='bug_table_status' AND bt.project_id=? ORDER BY bt.id");
			// The WHERE tests on tp.plname and tp1.plname keep only bugs whose priority and status
			// both have a description, since the NULL produced by an unmatched left join fails
			// them.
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
			// bugmap is a HashMap, so the priority rows come in no fixed order. The total row,
			// when added, comes last.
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
			pre.setString(1, userId);
			rs = pre.executeQuery();
			while (rs.next()) {
				AllprojectDto alldto = new AllprojectDto();
				alldto.setProjectId(rs.getString("id"));
				alldto.setProjectName(rs.getString("name"));
				alldto.setUserName(rs.getString("user_name"));
				alldto.setEps_type(rs.getString("eps_type"));
				alldto.setTaskReportWay(rs.getInt("timereportway"));
				alldto.setResponsibleUser(rs.getString("responsible_user"));
				// A DTO is built for every row, but only the first row for each project id is
				// added to the list.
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
		// Each call issues one query for the children of the given EPS ids. It adds PROJECT
		// children and passes EPS children on to the next call.
		ResultSet rs = null;
		PreparedStatement pre=null;
		String sql="SELECT pe.id,pe.`name`,pe.eps_type,su.user_name,ppi.timereportway,pe.responsible_user from pm_eps pe "
				+" LEFT JOIN pm_project_info ppi on pe.id=ppi.project_id "
				+" LEFT JOIN sys_user su on su.id = pe.responsible_user where pe.isDelete = 0 ";
		
		String condition="";
		String epsIdsChildren="";
		try {
		String[] epsArray=epsIds.split(",");
		for(String  epsId:epsArray){
			if(!condition.equals("")){
				condition=condition+" or ";
			}
			// For epsIds "3,7" the condition reads " parent_id = ? or  parent_id = ?", bound with
			// "3" and "7".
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
			// Projects added here are not put into projectIdsMap, so only the ids from
			// getProjectList's first query are skipped.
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
		float dayHours=0f;
		String projectId=param.getString("projectId");
		String reportDay=param.getString("reportDay");
		// Both calendar lookups run through mainDao on the caller's connection.
		List<CalendarWeekDto> calendarWeekList=mainDao.getCalendarWeekDtoList(projectId, conn);
		HashMap<Date, Float> expWorkMap=mainDao.getExceptMap(projectId, conn);
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		// Parsing only the date gives midnight, so only exception-map keys at midnight of that day
		// can match.
		Date day=sdf.parse(reportDay);
		 // getIsWork of the weekday entry must be non-null, since equals is called on it.
		 Calendar calendar = Calendar.getInstance();  
		 // DAY_OF_WEEK minus one is the list index, so calendarWeekList needs seven entries
		 // starting at Sunday, e.g. Wednesday 4 gives index 3.
		 calendar.setTime(day);
		 // 周日1 周六7
		if(calendarWeekList.get(calendar.get(Calendar.DAY_OF_WEEK)-1).getIsWork().equals("YES")){
			// 当天是工作日
			// 查看是否有异常的休息,有异常的休息时间使用异常休息时间
			if(expWorkMap!=null&&expWorkMap.containsKey(calendar.getTime())){
				// An exception entry overrides the weekday's hours. A working day recorded as 4 in
				// the exception map yields 4 instead of the value from getDaoHours.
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
}
