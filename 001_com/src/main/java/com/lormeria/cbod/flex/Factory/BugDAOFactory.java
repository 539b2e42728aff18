/*
 * Hands out DAOs for accounts, bug filters, bug reports, bug views, workflows and report data,
 * choosing the MySQL or DB2 implementation by comparing DBconfig.db_name with the strings "mysql"
 * and "db2". getInstance creates one shared factory on first use. Each getter builds its DAO on
 * the first call and stores it in an instance field, so later calls return that same object. When
 * db_name matches neither string the field stays null and the getter returns null. A failure while
 * building the DAO is printed and also turned into a null return, so callers must check the
 * result.
 */
package com.lormeria.cbod.flex.Factory;

import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.flex.dao.inter.IBugViewDAO;
import com.lormeria.cbod.flex.dao.inter.IFilterDAO;
import com.lormeria.cbod.flex.dao.inter.IRptDataDAO;
import com.lormeria.cbod.flex.dao.inter.IWorkFlowDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.AccountDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.BugReportDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.BugViewDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.FilterDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.RptDataDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.WorkFlowDAO;
import com.lormeria.cbod.init.impl.DBconfig;

public class BugDAOFactory {
	
	/**
	 * Created by the first getInstance call and returned to every later caller.
	 */
	private static BugDAOFactory instance = null;
	/**
	 * @Fields accountDAO : 用户管理的 DAO
	 */
	private IAccountDAO accountDAO = null;

	/**
	 * @Fields filterDAO : 缺陷过滤 的 DAO
	 */
	private IFilterDAO filterDAO = null;

	/**
	 * @Fields bugReportDAO : 缺陷管理 的 DAO
	 */
	private IBugReportDAO bugReportDAO = null;

	/**
	 * @Fields bugViewDAO : bug查看的DAO
	 */
	private IBugViewDAO bugViewDAO = null;

	/**
	 * @Fields workflowDAO : 工作流的DAO
	 */
	private IWorkFlowDAO workflowDAO = null;

	/**
	 * @Fields rptDataDAO : 报表的dao
	 */
	private IRptDataDAO rptDataDAO = null;

	/**
	 * @Description: 获取 DAO 工厂类的唯一实例
	 */
	public static BugDAOFactory getInstance() {
		if (instance == null) {
			instance = new BugDAOFactory();
		}
		return instance;
	}

	/**
	 * @Description: 获取用户管理 DAO
	 */
	public IAccountDAO getAccountDAO() {
		try {
			if (this.accountDAO == null) {
				// The comparison is case-sensitive, so a value such as "MySQL" matches neither
				// branch and null is returned; a null db_name throws inside the try and is also
				// reported as null.
				if (DBconfig.db_name.equals("mysql")) {
					this.accountDAO = new AccountDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					// Fully qualified because the DB2 class has the same simple name as the
					// imported MySQL class.
					this.accountDAO = new com.lormeria.cbod.flex.dao.db2.impl.AccountDAO();
				}
			}
			// Nothing is cached when no branch matched, so the next call checks db_name again and
			// can still build the DAO if the setting changes.
			return this.accountDAO;
		} catch (Exception e) {
			// Any exception from a DAO constructor is printed and swallowed, and the field keeps
			// its earlier value of null.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 获取过滤 DAO
	 */
	public IFilterDAO getFilterDAO() {
		try {
			if (this.filterDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					this.filterDAO = new FilterDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					this.filterDAO = new com.lormeria.cbod.flex.dao.db2.impl.FilterDAO();
				}
			}
			return this.filterDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 获取缺陷管理 DAO
	 */
	public IBugReportDAO getBugReportDAO() {
		try {
			if (this.bugReportDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					this.bugReportDAO = new BugReportDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					this.bugReportDAO = new com.lormeria.cbod.flex.dao.db2.impl.BugReportDAO();
				}
			}
			return this.bugReportDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 获取查看 DAO
	 */
	public IBugViewDAO getBugViewDAO() {
		try {
			if (this.bugViewDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					this.bugViewDAO = new BugViewDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					this.bugViewDAO = new com.lormeria.cbod.flex.dao.db2.impl.BugViewDAO();
				}
			}
			return this.bugViewDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 获取工作流的DAO
	 */
	public IWorkFlowDAO getWorkFlowDAO() {
		try {
			if (this.workflowDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					this.workflowDAO = new WorkFlowDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					this.workflowDAO = new com.lormeria.cbod.flex.dao.db2.impl.WorkFlowDAO();
				}
			}
			return this.workflowDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 获取报表的DAO
	 */
	public IRptDataDAO getRptDataDAO() {
		try {
			if (this.rptDataDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					this.rptDataDAO = new RptDataDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					this.rptDataDAO = new com.lormeria.cbod.flex.dao.db2.impl.RptDataDAO();
				}
			}
			return this.rptDataDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
