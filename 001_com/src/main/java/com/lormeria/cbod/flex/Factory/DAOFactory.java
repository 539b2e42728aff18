/*
 * Hands out one lazily built DAO per data area (test cases, sets, users, projects, roles, email,
 * delete history, priority, attributes and pick lists) from a single shared factory. Each getter
 * checks its cached field, and on first use picks the MySQL or DB2 implementation by comparing
 * DBconfig.db_name with "mysql" or "db2", then keeps that object for all later calls. Every getter
 * is synchronized on the factory, so threads asking at once get the same cached DAO. Callers get
 * null when db_name matches neither value; when construction fails, getTestCaseDAO throws while
 * the other getters return null.
 */
package com.lormeria.cbod.flex.Factory;

import com.lormeria.cbod.flex.dao.inter.IAttributeDAO;
import com.lormeria.cbod.flex.dao.inter.IDeleteHistoryDAO;
import com.lormeria.cbod.flex.dao.inter.IEmailManageDAO;
import com.lormeria.cbod.flex.dao.inter.IPriorityDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.IRoleManageDAO;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.dao.inter.IUserAccountDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.AttributeDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DeleteHistoryDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.EmailManageDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.PriorityDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.RoleManageDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.SetDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TestCaseDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.UserAccountDAO;
import com.lormeria.cbod.init.impl.DBconfig;
import com.norvono.dbi.PickListDAO;

/**
 * @Description: 利用数据库（MYSQL或DB2）工厂创建数据库操作接口
 */
public class DAOFactory {

	/**
	 * Set on the first getInstance call and never reset, so each DAO cached below is kept for the
	 * rest of the run.
	 */
	private static DAOFactory instance = null;

	/**
	 * @Fields testCaseDAO : 用例管理的 DAO
	 */
	private ITestCaseDAO testCaseDAO = null;

	/**
	 * @Fields setDAO : 用例集管理 的 DAO
	 */
	private ISetDAO setDAO = null;

	/**
	 * @Fields userAccountDAO : 用户管理 的 DAO
	 */
	private IUserAccountDAO userAccountDAO = null;

	/**
	 * @Fields projectDAO : 项目管理 的 DAO
	 */
	private IProjectDAO projectDAO = null;

	/**
	 * @Fields roleMangeDAO : 角色管理 的 DAO
	 */
	private IRoleManageDAO roleMangeDAO = null;

	/**
	 * @Fields emailManageDAO : 邮件管理 的 DAO
	 */
	private IEmailManageDAO emailManageDAO = null;

	/**
	 * 删除历史记录dao
	 */
	private IDeleteHistoryDAO deleteHistoryDAO = null;

	/**
	 * 优先级
	 */
	private IPriorityDAO priorityDAO = null;

	/**
	 * 附加信息
	 */
	private IAttributeDAO attributeDAO = null;

	/**
	 * sql语句功能
	 */
	private PickListDAO pickListDAO = null;

	/**
	 * @Description: 获取 DAO 工厂类的唯一实例
	 */
	public static synchronized DAOFactory getInstance() {
		// The whole method is synchronized, so concurrent first calls still build only one
		// factory.
		if (instance == null) {
			instance = new DAOFactory();
		}
		return instance;
	}

	/**
	 * @Description: 获取测试用例管理 DAO
	 */
	public synchronized ITestCaseDAO getTestCaseDAO() {
		try {
			// Built only while the field is null; once set, the same object is returned even if
			// DBconfig.db_name changes later.
			if (this.testCaseDAO == null) {
				// The comparison is case-sensitive: a value such as "MySQL" matches neither
				// branch, the field stays null, null is returned and creation is tried again on
				// the next call. A null db_name throws NullPointerException here, which the catch
				// below handles.
				if (DBconfig.db_name.equals("mysql")) {
					this.testCaseDAO = new TestCaseDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					this.testCaseDAO = new com.lormeria.cbod.flex.dao.db2.impl.TestCaseDAO();
				}
			}
			return this.testCaseDAO;
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the other getters, a failure here is printed and rethrown unchecked, so the
			// caller gets an exception rather than null.
			throw new RuntimeException(e);
		}
	}

	/**
	 * @Description: 获取用例集管理 DAO
	 */
	public synchronized ISetDAO getSetDAO() {
		try {
			if (this.setDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					this.setDAO = new SetDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					this.setDAO = new com.lormeria.cbod.flex.dao.db2.impl.SetDAO();
				}
			}
			return this.setDAO;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the check or the constructor is printed and swallowed; the field
			// stays null, so the next call tries again.
			return null;
		}
	}

	/**
	 * @Description: 获取用户管理 DAO
	 */
	public synchronized IUserAccountDAO getUserAccountDAO() {
		try {
			if (this.userAccountDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					this.userAccountDAO = new UserAccountDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					this.userAccountDAO = new com.lormeria.cbod.flex.dao.db2.impl.UserAccountDAO();
				}
			}
			return this.userAccountDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 获取项目管理 DAO
	 */
	public synchronized IProjectDAO getProjectDAO() {
		try {
			if (this.projectDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					this.projectDAO = new ProjectDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					this.projectDAO = new com.lormeria.cbod.flex.dao.db2.impl.ProjectDAO();
				}
			}
			return this.projectDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 获取角色管理 DAO
	 */
	public synchronized IRoleManageDAO getRoleMangeDAO() {
		try {
			if (this.roleMangeDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					this.roleMangeDAO = new RoleManageDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					this.roleMangeDAO = new com.lormeria.cbod.flex.dao.db2.impl.RoleManageDAO();
				}
			}
			return this.roleMangeDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 获取邮件管理
	 */
	public synchronized IEmailManageDAO getEmailManageDAO() {
		try {
			if (this.emailManageDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					this.emailManageDAO = new EmailManageDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					this.emailManageDAO = new com.lormeria.cbod.flex.dao.db2.impl.EmailManageDAO();
				}
			}
			return this.emailManageDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 删除历史记录DAO
	 * 
	 * @return
	 */
	public synchronized IDeleteHistoryDAO getDeleteHistoryDAO() {
		try {
			if (this.deleteHistoryDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					// Same selection as the getters above: the MySQL class for "mysql", the db2
					// package class for "db2", nothing for any other value.
					this.deleteHistoryDAO = new DeleteHistoryDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					this.deleteHistoryDAO = new com.lormeria.cbod.flex.dao.db2.impl.DeleteHistoryDAO();
				}
			}

			return this.deleteHistoryDAO;
		} catch (Exception e) {
			e.printStackTrace();

			return null;
		}
	}

	/**
	 * 优先级
	 * 
	 * @return IPriorityDAO
	 */
	public synchronized IPriorityDAO getPriorityDAO() {
		try {
			if (this.priorityDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					this.priorityDAO = new PriorityDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					this.priorityDAO = new com.lormeria.cbod.flex.dao.db2.impl.PriorityDAO();
				}
			}
			return this.priorityDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 附加信息dao
	 * 
	 * @return
	 */
	public synchronized IAttributeDAO getAttributeDAO() {
		try {
			if (this.attributeDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					this.attributeDAO = new AttributeDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					this.attributeDAO = new com.lormeria.cbod.flex.dao.db2.impl.AttributeDAO();
				}
			}
			return this.attributeDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public synchronized PickListDAO getPickListDAO() {
		try {
			if (this.pickListDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					// Only "mysql" produces a PickListDAO; with "db2" the field stays null and
					// this getter returns null on every call.
					this.pickListDAO = new PickListDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					// 对于DB2的DAO
				}
			}
			return this.pickListDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
