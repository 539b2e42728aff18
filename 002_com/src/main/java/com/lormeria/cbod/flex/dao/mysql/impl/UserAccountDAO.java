/*
 * Stores and reads user accounts across several tables: Hibernate-mapped UserTable rows, the
 * sys_user table with its company, resource, price and department links, per-project copies of
 * user_table, and a user table in a separate schema. Most methods open their own Session, borrow
 * its JDBC Connection, and close both in finally. Methods that take a Connection run inside a
 * transaction the caller owns. Passwords are stored encoded. Some writes choose by
 * StringUtilInitData.securityFlag between MD5 of the password plus a name and StringUtil.encrypt
 * keyed by the user id; others always use one form. Bulk imports run helpers in a fixed order on
 * one connection, and later steps read ids that earlier steps wrote back into the list.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.RoleFunGroup;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.PmCompanyDto;
import com.lormeria.cbod.bean.PmDepartmentDto;
import com.lormeria.cbod.bean.PmResource;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.SysUserDto;
import com.lormeria.cbod.flex.dao.inter.IUserAccountDAO;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import com.ralrivo.tc.gui.TCLang;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.rennotra.engine.Engine;

/**
 * 用户数据定向器,为一个给定名字的用户存取信息,用户名是唯一的
 * 
 */
public class UserAccountDAO extends BugManageDAO implements IUserAccountDAO {

	/*
	 * 日志类
	 */
	static Log log = LogFactory.getLog(UserAccountDAO.class);

	/**
	 * 得到所有用户的数量
	 * 
	 * @param type
	 *            查询类型
	 * @param manager
	 *            用户的管理者
	 * @return 用户的数量
	 * @throws SQLException
	 * @see com.lormeria.cbod.flex.dao.inter.IUserAccountDAO#getAlluserCount(int,
	 *      java.lang.Integer)
	 */

	@Override
	public Integer getAlluserCount(int type, Integer manager)
			throws java.sql.SQLException {
		// Counts UserTable rows whose access level is not 7. The type argument does not change the
		// query, and a null manager fails on intValue before any query runs.
		Session session = null;
		try {
			// 得到Session实例
			session = HibernateSessionFactory.getSession();
			// 创建Session查询所需sql字串
			String sql = "select count(*) from UserTable where access_level <>7";
			// A manager of 0 or below adds no manager filter, so the count covers every
			// non-level-7 user.
			if (manager.intValue() > 0) {
				sql = sql.concat(" and manager=" + manager);
			}
			// 创建Session查询所需的Query实例对象
			Query q1 = session.createQuery(sql);
			// 使用uniqueResult()函数得到查询结果(HQL count 为 Long)并转为Integer
			return ((Number) q1.uniqueResult()).intValue();
		} finally {
			// 关闭Session实例
			closeSession(session);
		}
	}

	/**
	 * 得到所有用户
	 * 
	 * @param manager
	 *            用户的管理者
	 * @return 用户List
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<UserTable> getAlluser(int pageIndex, int pageCount, int type,
			Integer manager) throws java.sql.SQLException {
		// Type 1 returns one page of users whose access level is not 7; any other type returns the
		// level-7 users. Rows come highest id first. Example: pageIndex 3 and pageCount 20 give
		// firstResult 40, so rows 41 to 60 of the ordered result.
		List<UserTable> list = Collections.emptyList();
		Session session = null;
		try {
			// 获取Session实例
			session = openSession();
			// 计算查询的第一个结果
			int firstResult = (pageIndex - 1) * pageCount;
			// 计算最多返回多少条记录
			int maxResult = pageCount;
			String sql = "from UserTable u";
			if (type == 1) {
				sql = sql.concat(" where accessLevel <> 7");
			} else {
				sql = sql.concat(" where accessLevel = 7");
			}
			// A positive manager narrows either branch to that manager's users.
			if (manager.intValue() > 0) {
				sql = sql.concat(" and manager=" + manager);
			}
			sql = sql.concat(" order by id desc");
			// 创建Query实例
			Query q = session.createQuery(sql);
			// Only type 1 is paged; the level-7 list comes back whole and ignores the page
			// arguments.
			if (type == 1) {
				// 分页得到查询结果并转换为List列表
				list = (List<UserTable>) q.setFirstResult(firstResult)
						.setMaxResults(maxResult).list();
			} else {
				// 得到查询结果并转换为List列表
				list = (List<UserTable>) q.list();
			}
			return list;
		} finally {
			// 关闭Session实例
			closeSession(session);
		}
	}

	/**
	 * 得到全部用户Map
	 * 
	 * @return 用户Map
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<Integer, UserTable> getAlluser() {
		// Keys every user whose access level is not 7 by id. An empty table yields an empty map,
		// and any failure is logged and rethrown unchecked.
		Map<Integer, UserTable> userMap = new HashMap<Integer, UserTable>();
		// Session实例
		Session session = null;
		try {
			// 得到Session实例
			session = openSession();
			String sql = "from UserTable u where accessLevel <> 7";
			// 创建SQL语句
			Query q = session.createQuery(sql);
			// 执行SQL语句
			List<UserTable> list = q.list();
			if (list != null && list.size() > 0) {
				for (UserTable user : list) {
					userMap.put(user.getId(), user);
				}
				// 将结果列表返回
				return userMap;
			}
		} catch (Exception ex) {
			// 输出堆栈信息
			log.error(ex.getMessage());
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally {
			// 关闭Session实例
			closeSession(session);
		}
		return userMap;
	}

	/**
	 * 判断输入的用户名是否存在
	 * 
	 * @param userName
	 *            处理user的用户名
	 * @param userId
	 *            处理user的Id
	 * @param manager
	 *            该用户的管理者
	 * @return true=已存在（不可用），false=不存在（可用）
	 * @throws SQLException
	 */
	@Override
	public boolean isUserExist(String userName, int userId, Integer manager)
			throws java.sql.SQLException {
		// Session实例
		Session session = null;
		// 连接引用
		Connection conn = null;
		// PreparedStatement对象
		PreparedStatement ps = null;
		// ResultSet对象
		ResultSet rs = null;
		// Reports whether another sys_user row already uses this login id. Excluding userId lets a
		// user being edited keep its own login id without counting as a clash.
		try {
			// 获取Session实例
			session = openSession();
			conn = session.connection();
			// 创建SQL语句
			String sql = "select user.id from sys_user user where user.login_id=? and user.id<>?";
			// 创建PreparedStatement语句
			ps = conn.prepareStatement(sql);
			ps.setString(1, userName);
			// The id is bound as a string and compared by the database against the numeric id
			// column.
			ps.setString(2, userId + "");
			// 使用executeQuery()语句取得结果
			rs = ps.executeQuery();
			if (rs.next()) { // 如果数据表中有查询得到的这条记录，说明用户名已经存在
				return true; // 用户名存在
			} else { // 如果得到的结果集中没有记录，说明用户名是新的
				return false; // 用户名不存在
			}
		} finally {
			// 关闭JDBC连接及Session实例
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 添加新用户
	 * 
	 * @param user
	 *            UserTable类型用户的实例
	 * @return 用户id
	 */
	@Override
	public int addUser(UserTable user) throws Exception {
		// Session实例
		Session session = null;
		Transaction tx = null;
		// A null id means a new user. Otherwise the stored row is loaded and overwritten field by
		// field in the same transaction. Either way the method returns the id the user ends up
		// with.
		try {
			// 得到Session实例
			session = openSession();
			// 开启事务
			tx = session.beginTransaction();
			if (user.getId() == null) {// 新增用户
				// Saving first makes Hibernate assign the id, which the encrypt branch needs as
				// its key. The update that follows then replaces the plain password with the
				// encoded one. Example: with the md5 flag, password p and username u store MD5 of
				// the text pu.
				session.save(user);
				// 用户密码加密
				if ("md5".equals(StringUtilInitData.securityFlag)) {
					user.setPassword(StringUtil.MD5(user.getPassword()
							.concat(user.getUsername())));
				} else {
					user.setPassword(StringUtil.encrypt(user.getPassword(),
							user.getId()));
				}
				session.update(user);
			}
			else {// 用户信息修改
				// On the edit path the password is copied across with no encoding, so it is stored
				// exactly as the caller supplied it.
				UserTable tmpUser = (UserTable) session.load(UserTable.class,
						user.getId()); // 根据Id加载对象
				tmpUser.setUsername(user.getUsername());
				tmpUser.setPassword(user.getPassword());
				tmpUser.setRealname(user.getRealname());
				tmpUser.setEmail(user.getEmail());
				tmpUser.setAccessLevel(user.getAccessLevel());
				tmpUser.setLastVisit(user.getLastVisit());
				// 保存用户
				session.update(tmpUser);
			}
			// 提交事务
			tx.commit();
			return user.getId();
		} catch (Exception ex) {
			// 输出堆栈信息
			log.error(ex.getMessage());
			// Rolls back only when the transaction was opened. The original exception is rethrown,
			// and the session is still closed in finally.
			if (tx != null)
				tx.rollback();
			throw ex;
		} finally {
			// 关闭Session实例
			closeSession(session);
		}
	}

	/**
	 * 更新用户信息
	 * 
	 * @param user
	 *            UserTable类型用户的实例
	 * @throws Exception
	 */
	@Override
	public void updateUser(UserTable user, int projectId) throws Exception {
		// Session实例
		Session session = null;
		// Updates the mapped user and copies the new values into each project's user_table. It
		// also writes them into user_table when the user has a current project, then drops the
		// user's role_fun_group rows for projectId. The Hibernate work shares one transaction,
		// while the user_table write commits the connection directly.
		Transaction tx = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			// 得到Session实例
			session = openSession();
			// 开启事务
			tx = session.beginTransaction();
			UserTable tmpUser = (UserTable) session.load(UserTable.class,
					user.getId()); // 根据Id加载对象
			tmpUser.setUsername(user.getUsername());
			tmpUser.setEnabled(user.getEnabled());
			// 用户密码加密
			if ("".equals(user.getPassword())) {// 密码为空时不更新密码 (as sys_user)
			} else if ("md5".equals(StringUtilInitData.securityFlag)) {
				// The MD5 form appends the incoming username before hashing; the encrypt form is
				// keyed by the user id.
				tmpUser.setPassword(StringUtil.MD5(user.getPassword().concat(
						user.getUsername())));
			} else {
				tmpUser.setPassword(StringUtil.encrypt(user.getPassword(),
						user.getId()));
			}

			tmpUser.setRealname(user.getRealname());
			tmpUser.setEmail(user.getEmail());
			tmpUser.setAccessLevel(user.getAccessLevel());
			tmpUser.setLastVisit(user.getLastVisit());
			// 保存用户
			session.update(tmpUser);
			// the copies in the user's projects (testcenter_<p>.user_table, read by the project's member list) follow
			conn = session.connection();
			// Lists every project the user belongs to. updateProjectUserInfo then writes into each
			// of those projects, and the singleton map limits the writes to this one user.
			ps = conn.prepareStatement("select project_id from project_user_list_table where user_id=?");
			ps.setInt(1, tmpUser.getId());
			ResultSet rs = ps.executeQuery();
			List<Integer> projectIds = new ArrayList<Integer>();
			while (rs.next()) {
				projectIds.add(rs.getInt(1));
			}
			// The first statement is closed here before ps is reused, which leaves only the last
			// statement for the finally block.
			ps.close();
			updateProjectUserInfo(projectIds, Collections.singletonMap(tmpUser.getId(), tmpUser), conn);
			if (tmpUser.getCurrentProjectId() != -1) {// 当前项目不为-1时同步user_table中的用户数据
				String updateUser_sql = "update user_table set username=?,realname=?,password=?,email=?,phone=?,mobile=?,date_created=?,last_visit=?,enabled=?,protected=?,access_level=?,login_count=?,lost_password_request_count=?,failed_login_count=?,current_project_id=? where id=?";

				// 使用 JDBC 进行数据操作
				conn = session.connection();
				ps = conn.prepareStatement(updateUser_sql);
				ps.setString(1, tmpUser.getUsername());
				ps.setString(2, tmpUser.getRealname());
				ps.setString(3, tmpUser.getPassword());
				ps.setString(4, tmpUser.getEmail());
				ps.setString(5, tmpUser.getPhone());
				ps.setString(6, tmpUser.getMobile());
				ps.setString(7, tmpUser.getDateCreated().toString());
				ps.setString(8, tmpUser.getLastVisit().toString());
				ps.setShort(9, tmpUser.getEnabled());
				ps.setShort(10, tmpUser.getProtected_());
				ps.setShort(11, tmpUser.getAccessLevel());
				ps.setInt(12, tmpUser.getLoginCount());
				ps.setShort(13, tmpUser.getLostPasswordRequestCount());
				ps.setShort(14, tmpUser.getFailedLoginCount());
				ps.setInt(15, tmpUser.getCurrentProjectId());
				ps.setInt(16, tmpUser.getId());
				ps.executeUpdate();
				// Commits directly on the connection Hibernate shares, before the role rows below
				// are removed and before tx.commit.
				conn.commit();
			}
			// The subquery resolves the username from user_table by id, so role_fun_group rows are
			// matched by name within projectId. Each row is deleted through the session so the
			// deletes belong to tx.
			List<RoleFunGroup> list = session
					.createSQLQuery(
							"select * from role_fun_group where project_id=? and username = (select username from user_table where id=?)")
					.addEntity(RoleFunGroup.class).setInteger(0, projectId)
					.setInteger(1, user.getId()).list();
			// 删除用户授权的权限
			for (RoleFunGroup role : list) {
				session.delete(role);
			}

			tx.commit();
		} catch (Exception ex) {
			// 输出堆栈信息
			log.error(ex.getMessage());
			if (tx != null)
				tx.rollback();
			log.error(ex.getMessage());
			ex.printStackTrace();
			throw ex;
		} finally {
			// 关闭JDBC连接及Session实例
			closeSession(null, ps, conn, session);
		}

	}

	/**
	 * 删除用户
	 * 
	 * @param ids
	 *            用户id数组
	 * @return null删除成功，否则为提示信息
	 */
	@Override
	public String removeUser(Integer[] ids, String lang) throws Exception {
		// Session实例
		Session session = null;
		// 事务
		Transaction tx = null;
		// Deletes the ids in array order through deluser in one transaction. The first non-null
		// message is returned at once, and the commit runs only when every id passes. A null
		// result means all ids were deleted and committed.
		try {
			// 实例化Session对象
			session = HibernateSessionFactory.getSession();
			// 开启事务
			tx = session.beginTransaction();
			// 所有用户
			for (int i = 0; i < ids.length; i++) {
				String returnInfo = deluser(ids[i], session, lang);
				if (returnInfo != null) {
					return returnInfo;
				}
			}
			tx.commit();
			return null;
		} finally {
			// 关闭Session实例
			closeSession(session);
		}
	}

	/**
	 * 删除用户
	 * 
	 * @param uid
	 *            用户id
	 * @param session
	 *            Session
	 * @param lang
	 *            语种
	 * @return null成功，管理员不能删除时返回提示信息
	 * @throws Exception
	 */
	@Override
	public String deluser(int uid, Session session, String lang)
			throws Exception {
		// Refuses the account whose username is exactly admin, case-sensitively, and returns a
		// message key instead. Otherwise it deletes the loaded user in the caller's session and
		// leaves the commit to the caller.
		UserTable user;
		// 判断当用户为管理员时不删除用户
		user = (UserTable) session.load(UserTable.class, uid);
		if (user.getUsername().equals("admin")) {
			return "userAccountDao.cannotDelete";

		} else {
			session.delete(user);
		}
		return null;
	}

	/**
	 * 重置用户密码
	 * 
	 * @param uid
	 *            用户id
	 */
	public void resetUserPassword(int uid) {
		// Session实例
		Session session = null;
		// 事务
		Transaction tx = null;
		// Sets the password back to the fixed default literal, encoded as addUser does: MD5 of the
		// default plus the username, or encrypt keyed by uid. flush pushes the update to the
		// database before the commit.
		try {
			// 得到Session实例
			session = openSession();
			// 开启事务
			tx = session.beginTransaction();
			// 取得用户信息
			UserTable user = (UserTable) session.load(UserTable.class, uid);
			// 用户密码加密
			if ("md5".equals(StringUtilInitData.securityFlag)) {
				user.setPassword(StringUtil.MD5("111111".concat(user
						.getUsername())));
			} else {
				user.setPassword(StringUtil.encrypt("111111", uid));
			}
			// 保存用户
			session.update(user);
			// 强制Hibernate清空内部缓存
			session.flush();
			// 提交事务
			tx.commit();
		} finally {
			// 关闭Session实例
			closeSession(session);
		}
	}

	/**
	 * 判断用户是否存在关联
	 * @param ids
	 *            用户ID数组
	 * @return "" 不存在,提示语言数组 存在
	 * @throws Exception
	 */
	public String isUsersExit(Integer[] ids, String lang) throws Exception {
		// Returns an empty string when no id appears in login_history, otherwise a message
		// carrying the matching users' names. Null or empty ids also give an empty string.
		String returnMsg = "";
		// 实例化Session
		Session session = null;
		try {
			// 取得Session
			session = openSession();
			// 判断用户ID数组是否为空
			if (ids != null && ids.length != 0) {
				// Each id becomes a LIKE on usernames that start with the id followed by an
				// underscore; the escape character makes the underscore literal. Example: id 12
				// gives username like '12!_%' escape '!', which matches 12_x but not 120_x or 12x.
				String sql = "select username from login_history l where ";
				for (int i = 0; i < ids.length; i++) {
					if (i == 0) {
						sql = sql + " username like '" + ids[i] + "!_%' escape '!'";
					} else {
						sql = sql + " or username like '" + ids[i] + "!_%' escape '!'";
					}
				}
				sql += " group by username";
				List list = session.createSQLQuery(sql).list();
				if (list != null && list.size() > 0) {

					{// 存在关联的用户
						// 生成用户提示语
						String sql1 = "select username from user_table u where ";

						for (int i = 0; i < list.size(); i++) {
							// The user id is recovered as the text before the first underscore and
							// then looked up in user_table for the display name. Example: entry
							// 12_x adds u.id=12.
							String userId = list.get(i).toString()
									.split("_")[0];
							if (i == 0) {
								sql1 = sql1 + " u.id=" + userId;
							} else {
								sql1 = sql1 + " or u.id=" + userId;
							}
						}
						String userMsg = "";
						List userList = session.createSQLQuery(sql1).list();

						for (int i = 0; i < userList.size(); i++) {
							if (i > 0) {
								userMsg += ",";
							}
							userMsg += "[" + userList.get(i) + "]";

						}

						String msg = "userAccountDao.cannotLogin";
						// The bracketed names are spliced in after the fifth character of the
						// message key, followed by two spaces. Example: names a and b give
						// userA[a],[b]  ccountDao.cannotLogin.
						returnMsg = msg.substring(0, 5) + userMsg + "  "
								+ msg.substring(5);
					}
				}
				return returnMsg;
			}
		} finally {
			// 关闭Session实例
			closeSession(session);
		}
		return returnMsg;
	}

	/**
	 * 根据条件得到所有用户Count
	 * 
	 * @param condition
	 *            查询条件
	 * @param userList
	 *            userList 要查询的user信息
	 * @return 用户的数量
	 * @throws SQLException
	 */
	@Override
	public Integer getAlluserCountByCondition(String condition,
			List<String> userList) throws java.sql.SQLException {
		// session实例
		Session session = null;
		// condition is an HQL fragment appended after the level filter. Its positional parameters
		// are bound in list order from userList, so it must hold one placeholder per name.
		// Example: username like ? or realname like ? with two names binds them at positions 0 and
		// 1.
		try {
			// 得到Session实例
			session = HibernateSessionFactory.getSession();
			// 创建Session查询所需的Query实例对象
			Query q1 = session.createQuery("select count(*) from UserTable where access_level <>7"
					+ " and " + condition);
			int i = 0;
			for (String userName : userList) {
				q1.setString(i++, userName);
			}
			// 使用uniqueResult()函数得到查询结果(HQL count 为 Long)并转为Integer
			Integer resultCount = ((Number) q1.uniqueResult()).intValue();

			// 返回取数据的数量
			return resultCount;
		} finally {
			// 关闭Session实例
			closeSession(session);
		}
	}

	/**
	 * 根据条件得到所有用户,分页
	 * 
	 * @param pageIndex
	 *            开始索引
	 * @param pageCount
	 *            每页的条数
	 * @param condition
	 *            查询条件
	 * @param userList
	 *            userList 要查询的user信息
	 * @return 用户列表
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<UserTable> getAlluserByCondition(int pageIndex, int pageCount,
			String condition, List<String> userList) throws SQLException {
		// 数据列表
		List<UserTable> list = Collections.emptyList();
		Session session = null;
		// Uses the same filter and binding as the count method, paged and sorted by ascending id
		// so pages line up with that count. Example: pageIndex 1 and pageCount 10 return rows 1 to
		// 10.
		try {
			// 获取Session实例
			session = openSession();
			// 计算查询的第一个结果
			int firstResult = (pageIndex - 1) * pageCount;
			// 计算最多返回多少条记录
			int maxResult = pageCount;
			String sql = "from UserTable u";
			sql = sql.concat(" where accessLevel <> 7").concat(" and ")
					.concat(condition);

			sql = sql.concat(" and accessLevel <> 7");
			// 根据ID增序显示全部用户
			sql = sql.concat(" order by id");
			// 创建Query实例
			Query q = session.createQuery(sql);
			// 设置开始的索引及最多limit记录
			q.setFirstResult(firstResult).setMaxResults(maxResult);
			int i = 0;
			for (String userName : userList) {
				q.setString(i++, userName);
			}
			// 得到查询结果并转换为List列表
			list = (List<UserTable>) q.list();
			// 返回数据列表
			return list;
		} finally {
			// 关闭Session实例
			closeSession(session);
		}
	}

	/**
	 * 用jdbc方法 添加用户
	 * 
	 * @param sysUser
	 *            用户对象
	 * @param roleId
	 *            角色
	 * @param companyId
	 *            公司
	 * @return
	 */

	@Override
	public int addUser(SysUserDto sysUser, String roleId, String companyId) {
		// Delegates the whole add to the SingleAddUserDaoImpl singleton and returns its result
		// unchanged.
		return SingleAddUserDaoImpl.getinstance().addUserBefore(sysUser, roleId,
				companyId);
	}

	/**
	 * 删除初始化添加的临时用户
	 * 
	 * @return boolean
	 */
	@Override
	public boolean deleteTCUser(Integer id) {
		// Deletes one user_table row by id on the session's connection and commits it directly.
		// Any failure is logged and reported as false, and the connection and session are closed
		// either way.
		Session session = HibernateSessionFactory.getSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql = "DELETE from user_table where id=?";
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, id);
			stmt.executeUpdate();
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (session != null) {
					session.close();
				}
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * jdbc方法更新 user表中的用户
	 * 
	 * @param sysUser
	 *            用户对象
	 * @param conn
	 *            连接
	 * @param bool
	 *            是否单机版
	 * @param str
	 *            字符串
	 */

	@Override
	public boolean updateFlowProductUser(SysUserDto sysUser, Connection conn,
			boolean bool, String str) {
        
		// Works in two calls on the same connection. With bool false it stages an update of the
		// other schema's user row and returns false if no row matched. With bool true it finishes
		// that work: success commits, failed rolls back, and any other str returns false.
		if (bool) {
			try {
				if (str.equals("success")) {
					conn.commit();
					return true;
				} else if (str.equals("failed")) {
					conn.rollback();
					return false;
				}
				return false;
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return false;
			}
		} else {
			String sql = "UPDATE flowproduct.user SET password=?,nickName=?,email=? WHERE userName=?;";
			PreparedStatement ps = null;
			int num = -1;
			try {
				ps = conn.prepareStatement(sql);
				// nickName takes getUsername, while the row is found by matching the userName
				// column against getLoginId.
				ps.setString(1, sysUser.getPassword());
				ps.setString(2, sysUser.getUsername());
				ps.setString(3, sysUser.getUserEmail());
				ps.setString(4, sysUser.getLoginId());
				num = ps.executeUpdate();
				// A zero row count is reported as failure without a rollback; only an SQLException
				// rolls back here.
				if (num <= 0) {
					return false;
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				try {
					conn.rollback();
				} catch (SQLException e1) {
					log.error(e1.getMessage());
					e1.printStackTrace();
				}
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
    
	/**
	 * 用jdbc方法 更新sys_user
	 * 
	 * @param sysUser
	 *            用户对象
	 * @param roleId
	 *            角色
	 * @param companyId
	 *            公司
	 * @return
	 */
	@Override
	public boolean updateUser(SysUserDto sysUser, String roleId, String companyId) {
		// Session实例
		Session session = null;
		// Updates sys_user, the person resource name, the department link, today's price row and,
		// for non-level-7 users, the company link, all with one commit. Returns true after the
		// commit. Any exception is logged, rolled back and turned into false.
		Connection conn = null;
		PreparedStatement prest = null;
		PreparedStatement prest2 = null;
		PreparedStatement prest3 = null;
		PreparedStatement prest4 = null;

		PreparedStatement prest5 = null;
		PreparedStatement prest6 = null;
		PreparedStatement prest7 = null;

		ResultSet rs = null;

		String sql = "";
		// 密码不为空时同时更新密码
		if (!sysUser.getPassword().equals("")
				&& sysUser.getPassword().length() != 0) {
			// An empty password keeps the stored one, so the statement leaves out the password
			// column and every later parameter moves up one place.
			sql = "update sys_user set login_id=?,password=?,user_name=?,user_email=?,access_level=?,is_enabled=?,mobile_phone=?,tel_phone=? where id=?";
		} else {// 密码为空
			sql = "update sys_user set login_id=?,user_name=?,user_email=?,access_level=?,is_enabled=?,mobile_phone=?,tel_phone=? where id=?";
		}
		// 是卖方用户

		if (sysUser.getAccessLevel().shortValue() == 7) {
			// 密码不为空时同时更新密码
			if (!sysUser.getPassword().equals("")
					&& sysUser.getPassword().length() != 0) {
				// Level-7 users get a statement without the phone columns but with the user quota,
				// term and project count columns.
				sql = "update sys_user set login_id=?,password=?,user_name=?,user_email=?,access_level=?,is_enabled=?,max_user_count=?,use_begin=?,use_end=?,maxProjectcountNum=? where id=?";
			} else {// 密码为空
				sql = "update sys_user set login_id=?,user_name=?,user_email=?,access_level=?,is_enabled=?,max_user_count=?,use_begin=?,use_end=?,maxProjectcountNum=? where id=?";
			}
		}
		// 更新公司
		String sql2 = "update sys_user_company set company_id=? where user_id=?";
		// 保存公司

		String sql4 = "insert into sys_user_company(id,user_id,company_id)values(?,?,?)";

		// 更新pm_resource中对应的记录
		String updateResouceSql = "update pm_resource set name=? where resource_type='PERSON' and user_id=?";
		// 查询计价资源中有无该资源
		String selectResoucePriceSql = "select id from pm_res_quantity_price where resource_id = ? and effective_date = ?";
		// 插入pm_res_quantity_price表
		String updateResoucePriceSql = "insert into pm_res_quantity_price(id,resource_id,effective_date,price_unit) VALUES(?,?,?,?)";
		//更新部门和资源的关系
		String updateDepart="update pm_depart_ref_resouce set depart_id=? where resource_id=?";
		//插入部门和资源的关系
		String insertDepart="insert into  pm_depart_ref_resouce set id=?,resource_id=?,depart_id=?";
		//查询部门和资源的关系
		String selectDepart="select * from pm_depart_ref_resouce where resource_id=?";
		try {
			// 得到Session实例
			session = openSession();
			// 通过Session得到连接
			conn = session.connection();
			// Turning autocommit off groups all the writes below into one commit or one rollback.
			conn.setAutoCommit(false);
			// 保存用户
			prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			// 更新用户所对应的公司
			prest2 = conn.prepareStatement(sql2);
			// 更新资源
			prest3 = conn.prepareStatement(updateResouceSql);
			// Names the resource by the login id followed by the user name in corner brackets, the
			// same form insertPMResource writes, and matches it by user id.
			prest3.setString(1, sysUser.getLoginId() + "【"
					+ sysUser.getUsername() + "】");
			prest3.setString(2, sysUser.getId());
			prest3.executeUpdate();
			// 保存公司
			prest4 = conn.prepareStatement(sql4);
			// i counts the bound parameters, so one block serves all four statement shapes.
			short i = 0;
			prest.setString(++i, sysUser.getLoginId());
			// 密码不为空
			if (!sysUser.getPassword().equals("")
					&& sysUser.getPassword().length() != 0) {
				prest.setString(++i, sysUser.getPassword());
			}
			prest.setString(++i, sysUser.getUsername());
			prest.setString(++i, sysUser.getUserEmail());
			prest.setInt(++i, sysUser.getAccessLevel().shortValue());
			prest.setString(++i, sysUser.getEnabled());
			prest.setString(++i, sysUser.getMobilePhone());
			prest.setString(++i, sysUser.getTelphone());
			// 不是卖方用户
			if (sysUser.getAccessLevel().intValue() != 7) {
				prest.setString(++i, sysUser.getId());
			} else { // 卖方用户
				// Steps back over the mobile and tel slots just bound so max_user_count overwrites
				// them. Example without a password: login_id through tel fill 1 to 7, i falls to
				// 5, then max_user_count 6, use_begin 7, use_end 8, maxProjectcountNum 9 and id
				// 10, matching the ten placeholders.
				i -= 2;// 卖方用户的语句中没有电话字段
				prest.setInt(++i, sysUser.getMaxUserCount());
				prest.setString(++i, sysUser.getUseBeginDate());
				prest.setString(++i, sysUser.getUseEndDate());
				prest.setInt(++i, sysUser.getMaxProjectcountNum());
				prest.setString(++i, sysUser.getId());
			}
			prest.executeUpdate();
			//如果用户的部门不为空
			if (sysUser.getDepartId().length()>0) {
				prest5=conn.prepareStatement(selectDepart);
				prest5.setString(1, sysUser.getResourceId());
				rs=prest5.executeQuery();
				//更新部门
				if (rs.next()) {
					prest6=conn.prepareStatement(updateDepart);
					prest6.setString(1, sysUser.getDepartId());
					prest6.setString(2, sysUser.getResourceId());
					prest6.executeUpdate();
				}else {//否则插入新的记录
					prest6=conn.prepareStatement(insertDepart);
					prest6.setString(1, UUUid.getUUID());
					prest6.setString(2, sysUser.getResourceId());
					prest6.setString(3, sysUser.getDepartId());
					prest6.executeUpdate();
				}
				
			}
			// 获得系统当前日期
			String dateNow = StringUtil.getNowShort();
			// 标志位
			boolean flag = false;
			// Looks for a price row for this resource dated today. Finding one switches the SQL to
			// an update, so a second price change on the same day overwrites that row instead of
			// adding another.
			prest7 = conn.prepareStatement(selectResoucePriceSql);
			prest7.setString(1, sysUser.getResourceId());
			prest7.setString(2, dateNow);
			rs = prest7.executeQuery();
			while (rs.next()) {
				flag = true;
				updateResoucePriceSql = "update pm_res_quantity_price set price_unit=? where resource_id=? and effective_date = ?";
			}
			prest7 = conn.prepareStatement(updateResoucePriceSql);
			// 查询不到记录
			if (!flag) {
				// The insert binds four parameters. The update binds three and stores an empty
				// price as 0.00.
				prest7.setString(1, UUUid.getUUID());
				prest7.setString(2, sysUser.getResourceId());
				prest7.setString(3, dateNow);
				prest7.setString(4, sysUser.getPrice());
				prest7.executeUpdate();
			} else {
				if ("".equals(sysUser.getPrice())) {
					prest7.setString(1, "0.00");// price_unit
				} else {
					prest7.setString(1, sysUser.getPrice());// price_unit
				}
				prest7.setString(2, sysUser.getResourceId());
				prest7.setString(3, dateNow);

				prest7.executeUpdate();
			}
			// 不是卖方用户

			if (sysUser.getAccessLevel().intValue() != 7) {
				// Level-7 users get no company link. For others, an update that touches no row is
				// followed by an insert with a fresh id, so the link exists after the commit.
				prest2.setString(1, companyId);
				prest2.setString(2, sysUser.getId());

				// 更新不到记录时插入公司记录

				if (prest2.executeUpdate() == 0) {
					prest4.setString(1, UUUid.getUUID());
					prest4.setString(2, sysUser.getId());
					prest4.setString(3, companyId);
					prest4.executeUpdate();
				}
			}
			conn.commit();

			return true;
		} catch (Exception e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
		} finally {
			// 关闭JDBC连接及Session实例
			closeSession(rs, prest, conn, session);
			// Only prest goes to closeSession, so the other six statements are closed here one by
			// one.
			try {
				if (prest2 != null) {
					prest2.close();
				}
				if (prest3 != null) {
					prest3.close();
				}
				if (prest4 != null) {
					prest4.close();
				}
				if (prest5 != null) {
					prest5.close();
				}
				if (prest6 != null) {
					prest6.close();
				}
				if (prest7 != null) {
					prest7.close();
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * jdbc方法 删除用户
	 * 
	 * @param id
	 *            用户id
	 * @param conn
	 *            数据库连接
	 * @param bool
	 *            是否单机版
	 * @param str
	 *            字符串
	 */

	@Override
	public boolean deleteFlowProductUser(Integer[] id, Connection conn,
			boolean bool, String str) {
		// Uses the same two-call pattern as updateFlowProductUser. bool false batches one delete
		// per id on the other schema's user table without committing. bool true commits on success
		// and rolls back on failed; any other str returns false.
		if (!bool) {
			String sql = "DELETE FROM flowproduct.user WHERE id=?;";
			PreparedStatement ps = null;
			int num = -1;
			try {
				ps = conn.prepareStatement(sql);
				for (int i = 0; i < id.length; i++) {
					ps.setString(1, id[i].toString());
					ps.addBatch();
				}
				ps.executeBatch();
			} catch (SQLException e) {
				log.error(e.getMessage());
				try {
					conn.rollback();
				} catch (SQLException e1) {
					log.error(e1.getMessage());
					e1.printStackTrace();
				}
				e.printStackTrace();
				return false;
			}
		} else {
			if (str.equals("success")) {
				try {
					conn.commit();
					return true;
				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
					return false;
				}
			} else if (str.equals("failed")) {
				try {
					conn.rollback();
				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}
				return false;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * jdbc方法 删除用户
	 * 
	 * @param id
	 *            用户id数组
	 * @return true成功 false失败
	 */

	@Override
	public boolean deleteUser(Integer[] id) {
		// Session实例
		Session session = null;
		// Deletes the sys_user rows, their sys_user_role rows and their pm_resource rows for all
		// ids in one commit. It refuses the whole request when any of the users has a role in a
		// project that exists in pm_eps.
		Connection conn = null;
		PreparedStatement prest = null;
		PreparedStatement prest1 = null;
		PreparedStatement prest2 = null;
		ResultSet rs = null;
		// 查询项目中是否存在该用户
		String sqlUserInProject = "select sur.id from sys_user_role sur INNER JOIN pm_eps pe on pe.id = sur.project_id where ";
		// 用户
		String sql = "delete from sys_user where id=?";
		// 用户权限(项目和用户关联表)
		String sql1 = "delete from sys_user_role where user_id=?";
		// 资源
		String sql2 = "delete from pm_resource where user_id = ?";

		try {
			// 实例化Session对象
			session = openSession();
			conn = session.connection();
			// Autocommit off lets the three delete batches commit or roll back together.
			conn.setAutoCommit(false);
			String userIds = "";
			// Builds the OR list for the project check. Example: ids 3 and 8 give sur.user_id = 3
			// or sur.user_id = 8.
			for (int i = 0; i < id.length; i++) {
				if (!userIds.equals("")) {
					userIds = userIds + " or ";
				}
				userIds = userIds + " sur.user_id = " + id[i].toString();
			}
			sqlUserInProject = sqlUserInProject + userIds;
			prest = conn.prepareStatement(sqlUserInProject);
			rs = prest.executeQuery();
			// Any matching role ends the call with false before anything is deleted; the delete
			// batches run only after the check passes.
			if (rs.next()) {
				return false;
			}
			prest = conn.prepareStatement(sql);
			prest1 = conn.prepareStatement(sql1);
			prest2 = conn.prepareStatement(sql2);
			for (int i = 0; i < id.length; i++) {
				prest.setString(1, id[i].toString());
				prest1.setString(1, id[i].toString());
				prest2.setString(1, id[i].toString());
				prest.addBatch();
				prest1.addBatch();
				prest2.addBatch();
			}
			prest.executeBatch();
			prest1.executeBatch();
			prest2.executeBatch();
			conn.commit();
			return true;
		} catch (SQLException e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		} finally {
			// 关闭Session实例
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
			closeSession(null, prest, conn, session);
			closeSession(null, prest1, null, null);
			closeSession(null, prest2, null, null);
		}
	}

	/**
	 * 插入新的用户到sys_user
	 * 
	 * @param userList
	 *            用户列表
	 * @param conn
	 *            数据库连接
	 * @return void
	 */
	public void insertNewPMUser(List<UserTable> userList, Connection conn) {
		// Adds sys_user rows in one batch. Each row takes its id from the user's login count, and
		// both login id and user name from the username. Users whose login count is 1 are skipped.
		// Errors are only logged, and the caller's connection is neither committed nor closed.
		String sql = "insert into sys_user set id=?,login_id=?,password=?,user_name=?,is_enabled='1'";
		ResultSet rs = null;
		try {
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			for (int i = 0; i < userList.size(); i++) {
				UserTable user = userList.get(i);
				if (user.getLoginCount() != 1) {
					prest.setString(1, user.getLoginCount().toString());// id
					prest.setString(2, user.getUsername());
					prest.setString(3, user.getPassword());
					prest.setString(4, user.getUsername());
					prest.addBatch();
				}
			}

			prest.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 更新老用户到sys_user
	 * 
	 * @param userList
	 *            用户列表
	 * @param conn
	 *            数据库连接
	 * @return void
	 */
	public void updateExistPMUser(List<UserTable> userList, Connection conn) {
		// Writes username, password and username again into sys_user for users with a nonzero id.
		// The batch runs every 30 rows and once more at the end. Example: 65 updates run at 30, 60
		// and then the last 5.
		String sql = "update sys_user set login_id=?,password=?,user_name=? where id=?";
		ResultSet rs = null;
		int count = 0;
		try {
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			for (int i = 0; i < userList.size(); i++) {
				UserTable user = userList.get(i);
				if (user.getId() != 0) {// id不为0
					prest.setString(1, user.getUsername());
					prest.setString(2, user.getPassword());
					prest.setString(3, user.getUsername());
					prest.setString(4, user.getId().toString());
					prest.addBatch();
					count++;
					if (count % 30 == 0) {// 每更新30条执行一次
						prest.executeBatch();
					}
				}
			}
			prest.executeBatch();

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 导入用户信息
	 * 
	 * @param userList
	 *            用户列表
	 * @return
	 */
	@Override
	public void importUsers(List<SysUserDto> userList) {
		// 声明PreparedStatement
		PreparedStatement pstmt = null;
		// 声明ResultSet
		ResultSet rs = null;
		// 数据库连接session
		Session session = null;
		// Connection
		Connection conn = null;
		// Imports the users in one transaction with autocommit off. Order matters: insertPMUser
		// writes the new sys_user ids back into the DTOs, and addTCUser, insertPMResource and
		// insertPMCompany then read those ids. Any failure rolls back and is rethrown unchecked.
		try {
			session = openSession();
			// 通过hibernate打开一个Connection
			conn = session.connection();
			conn.setAutoCommit(false);
			if (!userList.isEmpty())// an insert_id no insert takes stays on the pooled connection for the next one
				SingleAddUserDaoImpl.getinstance().sameUserIds(conn);
			// 新增用户
			insertPMUser(userList, conn);
			// Adds each user through SingleAddUserDaoImpl on the same connection, passing the
			// DTO's password as the caller supplied it.
			for (SysUserDto user : userList) {
				SingleAddUserDaoImpl.getinstance().addTCUser(user, user.getPassword(), conn);
			}
			// 新增资源
			insertPMResource(userList, conn);
			// 同步用户公司表
			insertPMCompany(userList, conn);
			conn.commit();

		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}

	}

	/**
	 * 插入新的用户到sys_user
	 * 
	 * @param userList
	 *            用户列表
	 * @param conn
	 *            数据库连接
	 * @return void
	 */
	public void insertPMUser(List<SysUserDto> userList, Connection conn) {
		// Inserts every user in one batch. The password is stored as MD5 of the password plus
		// login id, the tenant comes from getManage, and the creation time is now. The new ids are
		// then written back into the DTOs in list order.
		String sql = "insert into sys_user set login_id=?,password=?,user_name=?,user_email=?,tenant_id=?,access_level=?,is_enabled=?,date_created=?,mobile_phone=?,tel_phone=?";
		try {
			PreparedStatement prest = conn.prepareStatement(sql,
					Statement.RETURN_GENERATED_KEYS);
			for (SysUserDto sysUser : userList) {
				prest.setString(1, sysUser.getLoginId());
				prest.setString(2,
						StringUtil.MD5(sysUser.getPassword()
								.concat(sysUser.getLoginId())));// MD5
				prest.setString(3, sysUser.getUsername().trim());
				prest.setString(4, sysUser.getUserEmail());
				prest.setString(5, sysUser.getManage());
				prest.setInt(6, sysUser.getAccessLevel().shortValue());
				prest.setString(7, sysUser.getEnabled());
				prest.setString(8, StringUtil.getFormatDate(new Date()));
				prest.setString(9, sysUser.getMobilePhone());
				prest.setString(10, sysUser.getTelphone());
				prest.addBatch();
			}
			prest.executeBatch();
			// 将生成的主键回写到用户对象
			ResultSet rs = prest.getGeneratedKeys();
			for (int i = 0; i < userList.size(); i++) {
				SysUserDto user = userList.get(i);
				// Keys are matched to users by position, so list order must equal batch order.
				// When the driver returns no keys, each user after the first gets the previous
				// user's id plus one. Example: a first id of 40 gives 41 and 42 to the next two.
				if (rs.next()) {
					user.setId(rs.getString(1));
				} else if (i == 0) {// no keys from the driver: the first row's id is read back by its login id
					try (PreparedStatement idPs = conn.prepareStatement("select max(id) from sys_user where login_id=?")) {
						idPs.setString(1, user.getLoginId());
						ResultSet idRs = idPs.executeQuery();
						idRs.next();
						user.setId(idRs.getString(1));
					}
				} else {
					SysUserDto user2 = userList.get(i - 1);
					int id = Integer.parseInt(user2.getId()) + 1;
					user.setId(String.valueOf(id));
				}
			}

		} catch (SQLException e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
			}
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 更新老用户到sys_user
	 * 
	 * @param userList
	 *            用户列表
	 * @param conn
	 *            数据库连接
	 * @return void
	 */
	public void updatePMUser(List<SysUserDto> userList, Connection conn) {
		// Uses the same 30-row batching as updateExistPMUser and skips users whose id is the
		// string 0. The password is written as given, without encoding, and errors are only
		// logged.
		String sql = "update sys_user set password=?,user_name=?,user_email =?,is_enabled=? where id=?";
		ResultSet rs = null;
		int count = 0;
		try {
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			for (int i = 0; i < userList.size(); i++) {
				SysUserDto user = userList.get(i);
				if (!"0".equals(user.getId())) {// id不为0
					prest.setString(1, user.getPassword());
					prest.setString(2, user.getUsername());
					prest.setString(3, user.getUserEmail());
					prest.setString(4, user.getEnabled());
					prest.setString(5, user.getId());
					prest.addBatch();
					count++;
					if (count % 30 == 0) {// 每更新30条执行一次
						prest.executeBatch();
					}
				}
			}
			prest.executeBatch();

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 插入资源到pm_resource
	 * 
	 * @param userList
	 *            用户列表
	 * @param conn
	 *            数据库连接
	 * @return void
	 */

	public void insertPMResource(List<SysUserDto> userList, Connection conn) {
		// 插入人力资源
		String sql = "INSERT INTO pm_resource(id,code,name,is_active,description,parent_id,resource_type,resource_unit,user_id,tenant_id,create_time,selected) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
		// 插入计价资源
		String inserPieceSql = "INSERT INTO pm_res_quantity_price(id,resource_id,effective_date,price_unit,tenant_id) VALUES(?,?,?,?,?);";
		// 插入部门id和资源关系
		String insertDepartSql="INSERT into pm_depart_ref_resouce(id,resource_id,depart_id) VALUES(?,?,?)";
		// 封装后的人力资源
		List<PmResourceDto> resList = new ArrayList<PmResourceDto>();
		// Inserts one PERSON resource per user, then one price row and one department link per
		// resource, in three batches. The DTOs kept in resList carry each resource id from the
		// first batch into the two later ones.
		try {
			PreparedStatement stmt = conn.prepareStatement(sql);
			for (SysUserDto sysUser : userList) {
				int i = 1;
				// 初始化对象
				PmResourceDto dto = new PmResourceDto();
				dto.setId(UUUid.getUUID());
				dto.setCode(sysUser.getResourceCode());
				dto.setName(sysUser.getLoginId() + "【" + sysUser.getUsername()
						+ "】");
				dto.setIs_active("YES");
				dto.setResource_type("PERSON");
				dto.setUser_id(sysUser.getId());
				dto.setDepartId(sysUser.getDepartId());//部门id
				// An empty price is stored as 0, and the date the price takes effect comes from
				// getPriceDate.
				if ("".equals(sysUser.getPrice())) {
					dto.setPrice_unit("0");
				} else {
					dto.setPrice_unit(sysUser.getPrice());
				}
				dto.setEffective_date(sysUser.getPriceDate());//价格生效日期
				dto.setTenant_id(sysUser.getManage());
				resList.add(dto);
				stmt.setString(i++, dto.getId());// id
				stmt.setString(i++, sysUser.getResourceCode());// 工号
				stmt.setString(i++, dto.getName());
				stmt.setString(i++, "YES");
				stmt.setString(i++, "");
				stmt.setString(i++, "");
				// 人力类资源
				stmt.setString(i++, "PERSON");// resource_type
				stmt.setString(i++, "");
				stmt.setString(i++, sysUser.getId());// user_id
				stmt.setString(i++, sysUser.getManage());// tenant_id
				stmt.setString(i++, StringUtil.getFormatDate(new Date()));
				// selected is 1 when the user has a department id and 0 otherwise. The department
				// link below is written for every resource, whatever depart id it holds.
				if (sysUser.getDepartId() != null
						&& !"".equals(sysUser.getDepartId())) {
					stmt.setInt(i++, 1);// selected如果部门id不为空则selected设置为1
				} else {
					stmt.setInt(i++, 0);
				}
				stmt.addBatch();
			}
			stmt.executeBatch();
			// 插入计价资源
			stmt = conn.prepareStatement(inserPieceSql);
			for (PmResourceDto resDto : resList) {
				stmt.setString(1, UUUid.getUUID());// id
				stmt.setString(2, resDto.getId());// resource_id
				stmt.setString(3, resDto.getEffective_date());// effective_date
				stmt.setString(4, resDto.getPrice_unit());// price_unit
				// The price row's tenant_id is bound as null, while the resource row gets the
				// user's tenant.
				stmt.setString(5, null);// tenant_id
				stmt.addBatch();
			}
			stmt.executeBatch();
			//插入资源和部门的关系
			stmt=conn.prepareStatement(insertDepartSql);
			for (PmResourceDto Pmres : resList) {
				stmt.setString(1, UUUid.getUUID());// id
				stmt.setString(2, Pmres.getId());// resource_id
				stmt.setString(3, Pmres.getDepartId());// depart_id
				stmt.addBatch();
			}
			stmt.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 保存用户和公司的关系
	 * 
	 * @param userList
	 *            用户列表
	 * @param conn
	 *            数据库连接
	 * @return void
	 */
	public void insertPMCompany(List<SysUserDto> userList, Connection conn) {
		// PreparedStatement
		PreparedStatement prest = null;
		// 保存公司记录
		String sql = "insert into sys_user_company(id,user_id,company_id)values(?,?,?)";
		// Links each user id to the DTO's company id under a fresh row id. A failure is logged but
		// not rethrown, so importUsers still commits the steps before it.
		try {
			prest = conn.prepareStatement(sql);
			for (SysUserDto sysUser : userList) {
				prest.setString(1, UUUid.getUUID());
				prest.setString(2, sysUser.getId().toString());
				prest.setString(3, sysUser.getCompanyId());
				prest.addBatch();
			}
			prest.executeBatch();

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/*
	 * 寻找当前的人员数和已购买的人员数
	 */
	public boolean canAddUser(int manager) {
		// Session实例
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		// Sql语句连接
		Connection conn = null;
		// 从sys_user表得到当前用户数
		String sql = "select count(*) from sys_user where tenant_id=?";
		// 从sys_user表得到已经购买的用户数
		String sql2 = "select max_user_count from sys_user where access_level=7 and  tenant_id=? ";
		// Returns true only when the tenant has a level-7 row and the tenant's row count minus one
		// is below that row's max_user_count. Example: 6 rows give a count of 5, so a
		// max_user_count of 6 allows adding and 5 does not. Errors also give false.
		int count = 0;

		try {
			// 通过hibernate打开一个Connection
			conn = session.connection();
			// 查询存在人数
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, manager + "");
			ResultSet rs = prest.executeQuery();
			if (rs.next()) {

				count = rs.getInt(1) - 1;
			}
			// 查询购买人数
			prest = conn.prepareStatement(sql2, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);    
			prest.setString(1, manager + "");
			ResultSet rs2 = prest.executeQuery();
			if (rs2.next() && count < rs2.getInt(1)) {  //当用户数小于最大使用数量时，返回可以增加；
				return true;
			}
			prest.executeBatch();

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			// 关闭Session实例
			try {
				conn.close();
				session.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 得到所有用户Count
	 * 
	 * @param type
	 *            查询类型 1=查询出所有用户，0=查询出所有卖方用户
	 * @param manager
	 *            管理员
	 * @return int 相应的数量
	 */
	public int getAlluserCount(int type, int manager) {
		// Session实例
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		// Sql语句连接
		Connection conn = null;
		// 获得所有用户数量
		String sql = "select count(*) from sys_user where 1=1";
		// Type 1 counts the tenant's non-level-7 users. Any other type counts level-7 users across
		// all tenants, ignores manager and binds no parameter. Returns 0 when no row is read or an
		// error occurs.
		if (type == 1) {
			sql = sql + "  and tenant_id=?  and access_level<>7";
		} else {
			// 获得卖方用户
			sql = sql + " and access_level=7";
		}
		try {
			// 通过hibernate打开一个Connection
			conn = session.connection();
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			if (type == 1) {
				prest.setString(1, manager + "");
			}
			ResultSet rs = prest.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			}

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			// 关闭Session实例
			try {
				conn.close();
				session.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		return 0;

	}

	/**
	 * jdbc方法 重置用户密码 const DEFAULT_PASSWORD = '111111';
	 * 
	 * @param id
	 *            用户id
	 * @param conn
	 *            数据库连接
	 * @return
	 */
	@Override
	public void resetPassword(Integer id, Connection conn) throws Exception {

		// 对应sys_user数据表的中的id
		String sql = "update sys_user set password=? where id=?";
		// Sets the password to MD5 of the fixed default literal plus the user's login id. It runs
		// on the caller's connection and does not commit.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String userName = null;
		String sql1 = "select login_id from sys_user where id="+id;
		// 获取用户登录名（用户名）
		pstmt = conn.prepareStatement(sql1);
		rset = pstmt.executeQuery();
		// The login id read here is appended to the default before hashing.
		if (rset.next()) {
			userName = rset.getString(1);
		}
		PreparedStatement prest = conn.prepareStatement(sql,
				ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
		prest.setString(1, StringUtil.MD5("111111".concat(userName)));
		prest.setString(2, id.toString());
		prest.executeUpdate();
	}

	/**
	 * jdbc方法 重置用户密码 const DEFAULT_PASSWORD = '111111';
	 * 
	 * @param id
	 *            用户id
	 * @param conn
	 *            数据库连接
	 * @param bool
	 *            是否单机版
	 * @param str
	 *            字符串
	 * @return
	 */
	@Override
	public boolean resetPasswordForFlowProduct(Integer id, Connection conn,
			boolean bool, String str) {
		// Uses the same two-call pattern. bool false looks up userName in the other schema by id
		// and stages the MD5 reset, returning false when no row changed. bool true commits on
		// success and rolls back on failed.
		if (!bool) {
			int num = -1;
			// 对应user数据表的中的id
			String sql = "UPDATE flowproduct.user SET password=? where id=?;";
			PreparedStatement ps = null;
			PreparedStatement ps1 = null;
			ResultSet rset = null;
			String sql1 = "select userName from flowproduct.user where id="+id;
			try {
				// 使用 JDBC 进行数据操作
				ps = conn.prepareStatement(sql1);
				rset = ps.executeQuery();
				String userName = null;
				if (rset.next()) {
					userName = rset.getString("userName");
				}
				ps1 = conn.prepareStatement(sql);
				ps1.setString(1, StringUtil.MD5("111111".concat(userName)));
				ps1.setString(2, id.toString());
				num = ps1.executeUpdate();
				if (num <= 0) {
					return false;
				}
				rset.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return false;
			}
		} else {
			if (str.equals("success")) {
				try {
					conn.commit();
				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
					return false;
				}
				return true;
			} else if (str.equals("failed")) {
				try {
					conn.rollback();
					return false;
				} catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace();
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * 根据用户Id 查询用户信息
	 * 
	 * @param id
	 *            用户Id
	 * @return
	 */
	@Override
	public SysUserDto getUserDtoById(int id) {
		// Session实例
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		// Sql语句连接
		Connection conn = null;
		// Fills only the resource, department and price fields, or returns null when the user has
		// no pm_resource row. Sorting by effective_date descending makes the first row, the one
		// read, carry the latest price.
		PreparedStatement stmt = null;
		ResultSet rset = null;
		SysUserDto dto = null;
		// 使用 JDBC 查询数据
		String sql = "SELECT pres.id as resouceId,pres.`code`,prd.id as departId,prd.departName,pdrr.id as resourceDepartId, pq.id priceId,pq.effective_date,pq.price_unit"
					+" from sys_user su INNER JOIN pm_resource pres on pres.user_id=su.id "
					+"LEFT JOIN pm_depart_ref_resouce pdrr on pdrr.resource_id=pres.id "
					+"LEFT JOIN pm_resource_department prd on prd.id=pdrr.depart_id  "
					+"LEFT JOIN pm_res_quantity_price pq on pq.resource_id=pres.id "
					+"where su.id=? ORDER BY pq.effective_date DESC";
		
		try {
			// 通过hibernate打开一个Connection
			conn = session.connection();

			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, id);
			rset = stmt.executeQuery();
			if (rset.next()) {
				dto = new SysUserDto();
				dto.setResourceId(rset.getString("resouceId"));
				dto.setResourceCode(rset.getString("code"));
				dto.setDepartId(rset.getString("departId"));
				dto.setDepartName(rset.getString("departName"));
				dto.setPriceId(rset.getString("priceId"));
				dto.setPrice(rset.getString("price_unit"));
				dto.setPriceDate(rset.getString("effective_date"));
				dto.setResourceDepartId(rset.getString("resourceDepartId"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (session != null) {
					session.close();
				}
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		return dto;
	}

	/**
	 * 更新用户信息到用户中心
	 * 
	 * @param sysUser
	 *            用户信息
	 */
	public boolean updateUserInPersonspace(SysUserDto sysUser) {
		Connection conn = null;
		Session session = null;
		// ifnull keeps the stored password when getPassword is null; any other value, an empty
		// string included, replaces it.
		String sql = "update sys_user set password=ifnull(?,password),user_name=?,user_email=?  where id=?";
		PreparedStatement prest = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, sysUser.getPassword());
			prest.setString(2, sysUser.getUsername());
			prest.setString(3, sysUser.getUserEmail());
			prest.setString(4, sysUser.getId());
			prest.executeUpdate();
			conn.commit();
			return true;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(null, prest, conn, session);
		}
		return false;
	}

	/**
	 * 用户中心查询用户信息
	 * 
	 * @param summary
	 */
	public SysUserDto queryUserInPersonspace(UserSummary summary) {
		// Session实例
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		// Sql语句连接
		Connection conn = null;
		// Returns null when no row has the id; otherwise only the name and email are filled.
		String sql = "select user_name,user_email from sys_user  where id=?";
		SysUserDto user = null;
		try {
			conn = session.connection();
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, summary.getUserID().toString());
			ResultSet rs = prest.executeQuery();
			while (rs.next()) {
				user = new SysUserDto();
				user.setUsername(rs.getString(1));
				user.setUserEmail(rs.getString(2));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}
		return user;
	}

	/**
	 * 资源是否重复
	 * 
	 * @param resoueceCode
	 *            resoueceCode
	 * @return boolean
	 */
	public boolean isResoueceCodeExist(String resoueceCode) {
		// Session实例
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		// Sql语句连接
		Connection conn = null;
		// Scans every code in PM_RESOURCE and returns false on a match, so true means the code is
		// not in use. Example: an existing code A1 gives false and an unseen code gives true.
		// Errors also give true.
		String sql = "select code from PM_RESOURCE ";
		try {
			conn = session.connection();
			PreparedStatement prest = conn.prepareStatement(sql);
			ResultSet rs = prest.executeQuery();
			while (rs.next()) {
				if (resoueceCode.equals(rs.getString(1))) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			// 关闭Session实例
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}
		return true;
	}

	/**
	 * 判断用户中真实名字中是否有重复的
	 * 
	 * @param realName
	 *            用户真实名字
	 * @param userId
	 *            用户id
	 * @param manager
	 *            manager
	 * @return boolean
	 * @throws SQLException
	 */

	@Override
	public boolean isRealNameExist(String realName, int userId, Integer manager)
			throws SQLException {
		// Session实例
		Session session = null;
		// 连接引用
		Connection conn = null;
		// PreparedStatement对象
		PreparedStatement ps = null;
		// ResultSet对象
		ResultSet rs = null;
		// Runs the same check as isUserExist on user_name instead: true when another user already
		// has this name.
		try {
			// 获取Session实例
			session = openSession();
			conn = session.connection();
			// 创建SQL语句
			String sql = "select user.id from sys_user user where user.user_name=? and user.id<>?";
			// 创建PreparedStatement语句
			ps = conn.prepareStatement(sql);
			ps.setString(1, realName);
			ps.setString(2, userId + "");
			// 使用executeQuery()语句取得结果
			rs = ps.executeQuery();
			if (rs.next()) { // 如果数据表中有查询得到的这条记录，说明名字已经存在
				return true; // 名字存在
			} else { // 如果得到的结果集中没有记录，说明名字是新的
				return false; // 名字不存在
			}
		} finally {
			// 关闭JDBC连接及Session实例
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 插入新的用户到sys_user
	 * 
	 * @param userList
	 *            用户列表
	 * @param conn
	 *            数据库连接
	 * @return void
	 */

	@Override
	public void insertNewPMUser(List<UserTable> userList,
			com.mysql.jdbc.Connection conn) {

	}

	/**
	 * jdbc方法 重置用户密码 const DEFAULT_PASSWORD = '111111';
	 * 
	 * @param id
	 *            用户id
	 * @param conn
	 *            数据库连接
	 */

	@Override
	public void resetPassword(Integer id, com.mysql.jdbc.Connection conn)
			throws Exception {
		// Acts only when no connection is given. It opens its own session and turns on autocommit,
		// so the update resetPassword makes without committing is saved at once. A non-null conn
		// leaves the method with nothing done.
		if (conn == null) {
			Session session = openSession();
			Connection connection = session.connection();
			try {
				connection.setAutoCommit(true);
				resetPassword(id, connection);
			} finally {
				connection.close();
				session.close();
			}
		}
	}

	/**
	 * jdbc方法 重置用户密码 const DEFAULT_PASSWORD = '111111';
	 * 
	 * @param id
	 *            用户id
	 * @param conn
	 *            数据库连接
	 * @param bool
	 *            是否单机版
	 * @param str
	 *            字符串
	 */

	@Override
	public boolean resetPasswordForFlowProduct(Integer id,
			com.mysql.jdbc.Connection conn, boolean bool, String str) {
		return false;
	}

	/**
	 * 更新老用户到sys_user
	 * 
	 * @param userList
	 *            用户列表
	 * @param conn
	 *            数据库连接
	 */

	@Override
	public void updateExistPMUser(List<UserTable> userList,
			com.mysql.jdbc.Connection conn) {

	}

	/**
	 * 用jdbc方法 更新user表
	 * 
	 * @param sysUser
	 *            用户对象
	 * @param conn
	 *            数据库连接
	 * @param bool
	 *            是否单机版
	 * @param str
	 *            字符串
	 */

	@Override
	public boolean updateFlowProductUser(SysUserDto sysUser,
			com.mysql.jdbc.Connection conn, boolean bool, String str) {
		return false;
	}

	/**
	 * 更新用户信息到用户中心
	 * 
	 * @param sysUser
	 *            用户信息
	 */
	public boolean updateUserInPersonspace(SysUserDto sysUser,
			com.mysql.jdbc.Connection conn) throws Exception {

		return false;
	}

	/**
	 * 用户中心查询用户信息
	 * 
	 * @param summary
	 */
	public SysUserDto newQueryUserInPersonspace(UserSummary summary) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Fills one DTO through a chain of lookups, each keyed on what the one before found. The
		// user row comes first, then its PERSON resource, then the resource's price and
		// department, the department name, the company link and finally the company name. Where a
		// lookup returns several rows the last one wins, and a missing user leaves an empty DTO.
		String sql = "select user_name,user_email,login_id,mobile_phone,tel_phone,date_created from sys_user  where id=?";
		SysUserDto user = new SysUserDto();
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, summary.getUserID().toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				user.setUsername(rs.getString(1));
				user.setUserEmail(rs.getString(2));
				user.setLoginId(rs.getString(3));
				user.setMobilePhone(rs.getString(4));
				user.setTelphone(rs.getString(5));


				// Keeps the first ten characters of date_created, the date part of a yyyy-MM-dd
				// HH:mm:ss string.
				user.setUseBeginDate(rs.getString(6).substring(0, 10));
			}
			String sql2="select code,id from pm_resource WHERE resource_type='PERSON' and user_id=?";
			ps=conn.prepareStatement(sql2);
			ps.setString(1, summary.getUserID().toString());
			rs=ps.executeQuery();
			while (rs.next()) {
				user.setResourceCode(rs.getString(1));
				user.setResourceId(rs.getString(2));
			}
			//查询计价资源
			String sql3="select price_unit from pm_res_quantity_price WHERE resource_id = ?";
			ps=conn.prepareStatement(sql3);
			ps.setString(1, user.getResourceId());
			rs=ps.executeQuery();
			while (rs.next()) {
				user.setPrice(rs.getString(1));
			}
			//查询部门关系
			String sql4="select depart_id from pm_depart_ref_resouce WHERE resource_id = ?";
			ps=conn.prepareStatement(sql4);
			ps.setString(1, user.getResourceId());
			rs=ps.executeQuery();
			while (rs.next()) {
				user.setDepartId(rs.getString(1));
			}
			//查询部门名
			String sql5="select departName from pm_resource_department WHERE id = ?";
			ps=conn.prepareStatement(sql5);
			ps.setString(1, user.getDepartId());
			rs=ps.executeQuery();
			while (rs.next()) {
				user.setDepartName(rs.getString(1));
			}
			//查询公司id
			String sql6="SELECT company_id from sys_user_company WHERE user_id =?";
			ps=conn.prepareStatement(sql6);
			ps.setString(1, summary.getUserID().toString());
			rs=ps.executeQuery();
			while (rs.next()) {
				user.setCompanyId(rs.getString(1));
			}
			//查询公司名
			String sql7="SELECT name from pm_company WHERE id =?";
			ps=conn.prepareStatement(sql7);
			ps.setString(1, user.getCompanyId());
			rs=ps.executeQuery();
			while (rs.next()) {
				user.setCompanyName(rs.getString(1));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return user;
	}
	
	/**
	 * 创建ManagerId
	 * 
	 * @return manager
	 */
	
	@Override
	public Integer createManagerId(){
		// Returns the largest numeric tenant_id plus one. Example: a highest tenant of 12 gives
		// 13. If the max cannot be parsed, including a null max on an empty table, managerId stays
		// -1 and the result is 0.
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		Connection conn = null;
		String sql = "select max(CAST(tenant_id as SIGNED)) manager from sys_user";
		Integer managerId=-1;
		try {
			conn = session.connection();
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = prest.executeQuery();
			while(rs.next()){
				managerId=Integer.parseInt((rs.getString(1)));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			managerId=-1;
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally{
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}
		return managerId+1;
	}
	
	/**
	 * 创建用户Id
	 * 
	 * @return 用户Id
	 */
	
	@Override
	public Integer createUserId(){
		// Follows the same rule for user ids: the highest numeric id plus one, or 0 when none can
		// be read.
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		Connection conn = null;
		String sql = "select max(CAST(id as SIGNED)) maxId from sys_user";
		Integer userId=-1;
		try {
			conn = session.connection();
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = prest.executeQuery();
			while(rs.next()){
				userId=Integer.parseInt((rs.getString(1)));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			userId=-1;
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally{
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}
		return userId+1;
	}
	
	/**
	 * 判断用户是否已登录
	 * @param ids 用户id列表
	 * @return String  若用户登陆，返回提示信息；若没用户登录，返回空
	 */
	@Override
	public String isUserlogined(Integer[] ids){
		// Returns a fixed message as soon as any of the ids has a currentproject_id other than -1,
		// and an empty string otherwise. Null or empty ids also give an empty string.
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		Connection conn = null;
		String sql = "select currentproject_id from sys_user where "; 
		try{
			 if (ids != null && ids.length != 0) {
				for (int i = 0; i < ids.length; i++) {
					if (i == 0) {
						// Ids are quoted into the WHERE clause and joined with or. Example: ids 4
						// and 9 give id='4' or id='9'.
						sql = sql + " id='" + ids[i] + "'";
					} else {
						sql = sql + " or id='" + ids[i] + "'";
					}
				}
				conn = session.connection();
				PreparedStatement prest = conn.prepareStatement(sql,
						ResultSet.TYPE_SCROLL_SENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
				ResultSet rs = prest.executeQuery();
				while(rs.next()){	
					if(!"-1".equals(rs.getString(1))){//当登录Id不等于-1，表示用户处于登录状态，不能删除 
						return "该用户已经使用！";
					}
				}		
				return "";
			}
			 
		}catch (Exception e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			// 关闭Session实例
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			} 
			session.close();
		}
		
		return "";
	}
	
	/*
	 * 查询出有权限的其他用户
	 */
	@Override
	public List<UserTable> queryProjectUser(){
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		UserTable ut = null;
		List<UserTable> list = new ArrayList<UserTable>();
		try{
		// Lists each user id that has a sys_user_role row, once, with its sys_user name. The left
		// join leaves the name null when no sys_user row matches. Errors are logged and whatever
		// was read so far is returned.
		String sql = "select DISTINCT(sr.user_id),su.user_name from sys_user_role sr LEFT JOIN sys_user su on sr.user_id = su.id";
		session = openSession();
		conn = session.connection();
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		while(rs.next()){
			ut = new UserTable();
			ut.setId(rs.getInt("user_id"));
			ut.setUsername(rs.getString("user_name"));
			list.add(ut);
		}
		}catch(SQLException e){
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			// 关闭Session实例
			closeSession(rs, ps, conn, session);
		}
		return list;
	}
	
	/**
	 * 查询与该用户同租户的用户
	 * @param name
	 * @return
	 */
	@Override
	public List<SysUserDto> getAllTenantId(String name){
		 // Finds the tenant of the given login id, then lists the login id and name of every user
		 // in that tenant.
		 List<SysUserDto> list = new ArrayList<SysUserDto>();
		 Session session = HibernateSessionFactory.getSessionFactory()
					.openSession();
		 Connection conn = null;
		 PreparedStatement stmt = null;
		 PreparedStatement stmt1 = null;
		 ResultSet rset = null;
		 ResultSet rset1 = null;
			String sql1 = "select tenant_id from sys_user where login_id=?";
			String sql = "select login_id,user_name from sys_user where tenant_id=?";
			conn = session.connection();
		try {
			stmt1 = conn.prepareStatement(sql1);
			stmt1.setString(1, name);
			rset1 = stmt1.executeQuery();
			String tenantId = "";
			// If the login id matches several rows, the tenant read last is used.
			while (rset1.next()) {
				tenantId = rset1.getString("tenant_id");
			}
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, tenantId);
			rset = stmt.executeQuery();
			while (rset.next()) {
				SysUserDto user = new SysUserDto();
				user.setLoginId(rset.getString("login_id"));
				user.setUsername(rset.getString("user_name"));
				list.add(user);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				conn.close();
				session.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * 查询已经存在的code
	 * @return list
	 */
	@Override
	public List checkResourceCode(){
		// Returns the pm_resource codes belonging to tenant 1 only.
		List list=new ArrayList();
		 Session session = HibernateSessionFactory.getSessionFactory()
					.openSession();
		 Connection conn = null;
		 PreparedStatement stmt = null;
		 String sql = "select code from pm_resource where tenant_id=?";
		 conn = session.connection();
		 ResultSet rset = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1,"1");
			rset = stmt.executeQuery();
			while (rset.next()) {
				list.add(rset.getString("code"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			try {
				conn.close();
				session.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			} 
		
		}
		return list;
	}
	
	/*
	 * 查询所有用户
	 */
	public List<SysUserDto> queryAllUser(){
		// Lists the id and login id of every sys_user row. The rollback in finally ends any
		// transaction still open on the connection before it is closed.
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "select id,login_id from sys_user";
		List<SysUserDto> list = new ArrayList<SysUserDto>();
		try{
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while(rs.next()){
				SysUserDto user = new SysUserDto();
				user.setId(rs.getString("id"));
				user.setLoginId(rs.getString("login_id"));
				list.add(user);
			}
		}catch(SQLException e){
			 log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			try {
				conn.rollback();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}
		return list;
	}
	/*
	 * 查询所有公司
	 */
	public List<PmCompanyDto> queryAllCompany(){
		// Uses the same read-then-rollback-and-close pattern as queryAllUser, returning the id and
		// name of every pm_company row.
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "select id,name from pm_company";
		List<PmCompanyDto> list = new ArrayList<PmCompanyDto>();
		try{
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while(rs.next()){
				PmCompanyDto company = new PmCompanyDto();
				company.setId(rs.getString("id"));
				company.setName(rs.getString("name"));
				list.add(company);
			}
		}catch(SQLException e){
			 log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			try {
				conn.rollback();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}
		return list;
	}
	/*
	 * 查询所有部门
	 */
	public List<PmDepartmentDto> queryAllDeparment(){
		// Uses the same pattern for departments, returning the id and departName of every
		// pm_resource_department row.
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "select id,departName from pm_resource_department";
		List<PmDepartmentDto> list = new ArrayList<PmDepartmentDto>();
		try{
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while(rs.next()){
				PmDepartmentDto dep = new PmDepartmentDto();
				dep.setId(rs.getString("id"));
				dep.setDepartName(rs.getString("departName"));
				list.add(dep);
			}
		}catch(SQLException e){
			 log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			try {
				conn.rollback();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}
		return list;
	}
	/*
	 * 查询所有资源
	 */
	public List<PmResource> queryAllResource(){
		// Uses the same pattern for resources, returning the id and code of every pm_resource row.
		Session session = HibernateSessionFactory.getSessionFactory()
				.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "select id,code from pm_resource";
		List<PmResource> list = new ArrayList<PmResource>();
		try{
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while(rs.next()){
				PmResource res = new PmResource();
				res.setId(rs.getString("id"));
				res.setCode(rs.getString("code"));
				list.add(res);
			}
		}catch(SQLException e){
			 log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			try {
				conn.rollback();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			session.close();
		}
		return list;
	}


	/**
	 * jdbc方法 删除用户
	 * 
	 * @param id
	 *            用户id
	 * @param conn
	 *            数据库连接
	 * @param bool
	 *            是否单机版
	 * @param str
	 *            字符串
	 */

	@Override
	public boolean deleteFlowProductUser(Integer[] id,
			com.mysql.jdbc.Connection conn, boolean bool, String str) {
		return false;
	}

    /**
     * Rebuilds the Engine's user definitions from every UserTable row. Each row becomes a
     * UserEntry with its id, name and access level as role id. Clearing first means users no
     * longer in the table drop out of the engine.
     */
    private void refreshUser(Session session) throws SQLException {

        Query query = null;
        String hql = null;
        hql = "from UserTable u";
        query = session.createQuery(hql);
        List list = query.list();
        Set<Engine.UserEntry> userset = new HashSet<Engine.UserEntry>();
        for (Object o : list) {
            UserTable usertable = (UserTable) o;
            Engine.UserEntry user = new Engine.UserEntry();
            user.userid = usertable.getId();
            user.name = usertable.getUsername();
            user.roleid = (int) usertable.getAccessLevel().shortValue();
            userset.add(user);
        }
        Engine engine = Engine.getInstance();
        engine.clearUserDefinitions();
        engine.ImportUserDefinitions(userset);
    }
	
	/**
	 * 查询可分配的用户列表
	 */
	public JSONArray loadProjUsersAvaliable(Integer manager) throws SQLException{
		// Returns the id, username and realname of each non-level-7 user in the schema-qualified
		// user_table as JSON objects. The array is created on the first row, so no rows give null.
		// manager does not enter the query.
		JSONArray list=null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		try{
			String sql="SELECT id ,username ,realname FROM testcenter.user_table where access_level <> 7";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			JSONObject json = null;
			while(rs.next()){
				if(list==null){
					list = new JSONArray();
				}
				json=new JSONObject();
				json.put("userid", rs.getInt(1));
				json.put("username",rs.getString(2));
				json.put("realname",rs.getString(3));
				list.add(json);
			}			
		}finally{
			closeSession(rs,pstmt,conn,session);
		}
		return list;
	}

    /**
     * 根据用户ID查询用户名称
     * 
     * @throws SQLException
     */
	public String getUserNameByID(String userid) throws SQLException{
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Returns the username for the id, or an empty string when no row matches.
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		String userName = "";
		try {
			String sql = "SELECT username FROM testcenter.user_table where id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, userid);
			rs = pstmt.executeQuery();
			if(rs.next()){
			    userName = rs.getString("username");
			}
		} finally{
			closeSession(rs, pstmt, conn, session);
			
		}
		return userName;
		
	}
	
	public List<UserTable> getAlluserByQueryName(String condition, List<String> nameList, Integer manager) throws SQLException{
		// Runs native SQL over enabled, non-level-7 users; the {u.*} alias lets addEntity map the
		// columns to UserTable. A non-empty condition needs one placeholder per name, and each
		// name is wrapped in percent signs for LIKE. Example: li is bound as %li%.
		Session session = null;
		List<UserTable> list=null;
		try{
			session = openSession();
			String sql = "select {u.*} from user_table u where u.enabled = 1 and u.access_level != 7 ";
			if(condition.length()>0){
				sql = sql.concat(" and (").concat(condition).concat(")");
			}
			SQLQuery query = session.createSQLQuery(sql);
			query.addEntity("u", UserTable.class);
			if(condition.length()>0){
				int i = 0;
				for(String name:nameList){
					name = new StringBuilder("%").append(name).append("%").toString();
					query.setString(i++,name);
				}
			}
			list = query.list();
		}finally{
			closeSession(session);
		}
		return list;
	}
	
	public void updateAllUsers(List<UserTable> userList) throws SQLException{
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			// Syncs a list of users into the schema-qualified user_table and every project's copy,
			// on one connection. Ids are looked up by username, existing users are updated and
			// removed from the list, the rest are inserted, and their encoded passwords are
			// written. The list is changed in place, and the commit is reached only if every step
			// returns normally.
			Session session = openSession();
			Connection conn = null;
			List<Integer> projectIdList;
			try{
				conn = session.connection();
				conn.setAutoCommit(false);
				//得到每个用户名对应的Id
				getUserIds(userList, conn);
				//得到所有项目ID
				projectIdList = getAllProjectIdList(conn);
				//去除列表中已存在用户，更新存在用户信息
				updateExistUserInfo(userList, projectIdList, conn);
				//插入不存在用户
				insertNotExist(userList, conn);
				//更新新增用户加密信息
				updateNewUserInfo(userList, conn);
				conn.commit();
			}finally{
				closeSession(rs, pstmt, conn, session);
			}
			
	}

	/***
	 * 通过用户名获取用户ID
	 * @param userList
	 * @param conn
	 * @throws SQLException
	 */
	private void getUserIds(List<UserTable> userList, Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			// Writes each user's id into the object, or 0 when no row has that username;
			// updateExistUserInfo uses 0 to tell new users from existing ones.
			String sql="select id from testcenter.user_table where username = ?";
			pstmt = conn.prepareStatement(sql);
			for(UserTable user:userList){
				pstmt.setString(1, user.getUsername());
				rset = pstmt.executeQuery();
				if(rset.next()){
					user.setId(rset.getInt(1));
					
				}else{
					user.setId(0);
				}	
			}
		}catch (SQLException e){
			log.error("webservice:\u83b7\u53d6\u7528\u6237ID\u5931\u8d25");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, null, null);
		}
	}
	/**
	 * 查询所有项目Id
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private List<Integer> getAllProjectIdList(Connection conn)throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Returns every project id, or null when there are none; updateExistUserInfo skips the
		// project sync on null.
		List<Integer> list = null;
		
		try{
			String sql = "select id from testcenter.project_table";
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(list==null){
					list = new ArrayList<Integer>();
				}
				list.add(rset.getInt(1));
			}
		}catch(SQLException e){
			log.error("webservice:\u83b7\u53d6\u9879\u76eeID\u5931\u8d25");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}
	
	
	/**
	 * 修改已存在用户信息
	 * @param userList
	 * @param projectIdList
	 * @param conn
	 * @throws SQLException
	 */
	private void updateExistUserInfo(List<UserTable> userList,List<Integer> projectIdList, Connection conn)throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		try{
			// For each user with a nonzero id, encodes the password with encrypt keyed by that id
			// and writes the row. The user is also kept in existUserMap for the project sync and
			// removed from userList, so only new users remain for insertNotExist.
			Map<Integer,UserTable> existUserMap = new HashMap<Integer,UserTable>();
			String sql = "update testcenter.user_table set username = ?,realname=?,email=?,password=?,mobile=? where id=?";
			pstmt = conn.prepareStatement(sql);
			for(int i = 0;i<userList.size();i++){
				UserTable user=userList.get(i);
				if(user.getId()!=0){
					pstmt.setString(1,user.getUsername());
					pstmt.setString(2, user.getRealname());
					pstmt.setString(3, user.getEmail());
					user.setPassword(StringUtil.encrypt(user.getPassword(), user.getId()));
					pstmt.setString(4, user.getPassword());
					pstmt.setString(5, user.getMobile());
					pstmt.setInt(6, user.getId());
					pstmt.addBatch();
					count++;
					// The batch runs every 30 rows, and the executeBatch after the loop sends the
					// remainder.
					if(count%30==0){
						pstmt.executeBatch();
					}
					existUserMap.put(user.getId(), user);
					// Decrementing i after remove keeps the loop on the element that slid into
					// this slot. Example: ids 5, 0 and 9 leave a list holding only the user with
					// id 0.
					userList.remove(i--);
				}
			}
			pstmt.executeBatch();
			if(projectIdList!=null)updateProjectUserInfo(projectIdList, existUserMap, conn);
		}catch(SQLException e){
			log.error("webservice:\u66f4\u65b0\u5df2\u5b58\u5728\u7528\u6237\u4fe1\u606f\u5931\u8d25");
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	
	/**
	 *	修改项目中已存在用户信息 
	 * @param projectIdList
	 * @param existUserMap
	 * @param conn
	 * @throws SQLException
	 */
	private void updateProjectUserInfo(List<Integer> projectIdList,Map<Integer,UserTable> existUserMap, Connection conn)throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		try{
			// For each project, reads the user ids in that project's user_table, found through
			// DefaultSchema.getDatabase, and updates only those also in existUserMap, in batches
			// of 30. Each such user is passed to StringUtilInitData.updateUserInfo once per
			// project it appears in.
			List<Integer> userIdList = new ArrayList<Integer>();
			String sql = null;
			for(Integer projectId:projectIdList){
				// Empties the id list so each project starts from nothing.
				userIdList.removeAll(userIdList);
				String database = DefaultSchema.getDatabase(projectId);
				sql = new StringBuilder("select id from ").append(database).append(".user_table").toString();
				pstmt = conn.prepareStatement(sql);
				rset = pstmt.executeQuery();
				while(rset.next()){
					userIdList.add(rset.getInt(1));
				}
				closeSession(rset, pstmt, null, null);
				// A project whose user_table has no rows gets no update statement.
				if(userIdList.size()>0){
					count = 0;
					sql = new StringBuilder("update ").append(database).append(".user_table set username = ?,realname=?,email=?,password=?,mobile=? where id=?").toString();
					pstmt=conn.prepareStatement(sql);
					for(Integer userId:userIdList){
						UserTable user = existUserMap.get(userId);
						if(user!=null){
							pstmt.setString(1, user.getUsername());
							pstmt.setString(2, user.getRealname());
							pstmt.setString(3, user.getEmail());
							pstmt.setString(4, user.getPassword());
							pstmt.setString(5, user.getMobile());
							pstmt.setInt(6, userId);
							pstmt.addBatch();
							count++;
							if(count%30==0){
								pstmt.executeBatch();
							}
							StringUtilInitData.updateUserInfo(user);
						}
					}
					pstmt.executeBatch();
					closeSession(null, pstmt, null, null);
				}
			}
		}catch(SQLException e){
			log.error("webservice:\u66f4\u65b0\u9879\u76ee\u5df2\u5b58\u5728\u7528\u6237\u4fe1\u606f\u5931\u8d25");
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	
	/**
	 * 插入不存在用户
	 * @param userList
	 * @param conn
	 * @throws SQLException
	 */
	private void insertNotExist(List<UserTable> userList, Connection conn)	throws SQLException{
		// Inserts each remaining user one statement at a time so the generated key can be read per
		// row. The id column takes the login count, and users with login count 1 are skipped.
		// access_level is bound to 1 and login_count to the login count.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			StringBuffer sql = new StringBuffer()
				.append("insert into ").append("testcenter").append(".user_table ")
				.append("(id,username,realname,email,mobile,date_created,last_visit,enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count,current_project_id)")
				.append("values (?,?,?,?,?,?,?,?,0,?,?,0,0,-1)");
			pstmt = conn.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
			// One timestamp serves as both the created and last-visit time for every row inserted
			// in this call.
			Timestamp d = StringUtil.getNow();
			int i=1;
			for (UserTable user : userList) {
				System.out.println(user.getLoginCount());
				if (user.getLoginCount() == 1)continue;
				i = 1;
				pstmt.setInt(i++, user.getLoginCount());
				pstmt.setString(i++, user.getUsername());
				pstmt.setString(i++, user.getRealname());
				pstmt.setString(i++, user.getEmail());
				pstmt.setString(i++, user.getMobile());
				pstmt.setTimestamp(i++, d);
				pstmt.setTimestamp(i++, d);
				pstmt.setInt(i++, user.getEnabled());
				pstmt.setInt(i++, 1);
				pstmt.setInt(i, user.getLoginCount());
				pstmt.execute();
				rset = pstmt.getGeneratedKeys();
				// A returned key replaces the id, and the password is then encoded with encrypt
				// keyed by that id. The password is written later by updateNewUserInfo, since the
				// insert has no password column.
				if (rset.next())user.setId(rset.getInt(1));
				user.setPassword(StringUtil.encrypt(user.getPassword(), user.getId()));
				StringUtilInitData.addUserInfo(user);
			}
		}catch(SQLException e){
			log.error("webservice:\u63d2\u5165\u65b0\u7528\u6237\u5931\u8d25");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, null, null);
		}
	}
	
	/**
	 * 更新新增用户密码
	 * @param userList
	 * @param conn
	 * @throws SQLException
	 */
	private void updateNewUserInfo(List<UserTable> userList,Connection conn)throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count =0;
		try{
			// Writes the encoded password of every user still in the list, in batches of 30 plus a
			// final executeBatch.
			String sql = "update testcenter.user_table set password=? where id=?";
			pstmt=conn.prepareStatement(sql);
			for(int i = 0;i<userList.size();i++){
				UserTable user=userList.get(i);

				pstmt.setString(1, user.getPassword());
				pstmt.setInt(2,user.getId());
				pstmt.addBatch();
				count++;
				if(count%30==0)pstmt.executeBatch();
			}
			pstmt.executeBatch();
		}catch(SQLException e){
			log.error("webservice:\u66f4\u65b0\u65b0\u7528\u6237\u5bc6\u7801\u5931\u8d25");
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}
	}
