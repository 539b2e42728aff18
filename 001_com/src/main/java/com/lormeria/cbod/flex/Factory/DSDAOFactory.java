/*
 * Supplies the DAOs used for requirements, runners, runtime data, sets, systems, test cases, run
 * plans and agents from one shared factory instance. Most getters build one object per field on
 * first use when DBconfig.db_name is "mysql" and cache it; the three runtime getters build a new
 * object on every call instead, and getSetExtDAO caches regardless of db_name. Apart from
 * getRequirementDAO, which builds an uncached DAO for names other than "mysql" and "db2", any
 * setting besides "mysql" leads to null. The class also carries a static project id shared by all
 * threads and a per-thread user name set through setUserName.
 */
package com.lormeria.cbod.flex.Factory;

import com.ralrivo.tc.dao.AgentExtendDAO;
import com.ralrivo.tc.dao.IAgentExtendDAO;
import com.ralrivo.tc.dao.IRequirementDAO;
import com.ralrivo.tc.dao.IRunHandlePlanDao;
import com.ralrivo.tc.dao.IRunTimeAddFunDAO;
import com.ralrivo.tc.dao.IRunTimeExtendDAO;
import com.ralrivo.tc.dao.IRunnerDAO;
import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.dao.ISetDAO;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.dao.RequirementDAO;
import com.ralrivo.tc.dao.RunHandlePlanDao;
import com.ralrivo.tc.dao.RunTimeAddFunDAO;
import com.ralrivo.tc.dao.RunTimeExtendDAO;
import com.ralrivo.tc.dao.RunnerDAO;
import com.ralrivo.tc.dao.RuntimeDAO;
import com.ralrivo.tc.dao.SetDAO;
import com.ralrivo.tc.dao.SystemDAO;
import com.ralrivo.tc.dao.TestCaseDAO;
import com.ralrivo.tc.tester.RunnerResourceEventListener;
import com.ixvavex.testcenter.dao.impl.SetExtDAO;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAO;
import com.ixvavex.testcenter.dao.inter.ISetExtDAO;
import com.lormeria.cbod.init.impl.DBconfig;

/**
 * @Description: 利用数据库（MYSQL或DB2）工厂创建数据库操作接口
 */
public class DSDAOFactory {

	/**
	 * Created lazily in getInstance; the constructor is private, so that method is the only way to
	 * obtain the factory.
	 */
	private static DSDAOFactory instance = null;
	/**
	 * @Fields projectId : 项目编号
	 */
	public static String projectId = null;
	/**
	 * @Fields userName : 用户名
	 */
	public static final ThreadLocal<String> userName = new ThreadLocal<String>();

	/**
	 * @Fields requirementDAO : 需求的 DAO
	 */
	private IRequirementDAO requirementDAO = null;

	/**
	 * @Fields runnerDAO : 控制端的 DAO
	 */
	private IRunnerDAO runnerDAO = null;

	/**
	 * @Fields setDAO : 用例集管理 的 DAO
	 */
	private ISetDAO setDAO = null;

	/**
	 * @Fields systemDAO : 系统管理 的 DAO
	 */
	private ISystemDAO systemDAO = null;

	/**
	 * @Fields testCaseDAO : 用例管理的 DAO
	 */
	private ITestCaseDAO testCaseDAO = null;

	/**
	 * 运行计划
	 */
	private IRunHandlePlanDao runHandlePlanDao = null;

	/**
	 * 扩展的setDAO
	 */
	private ISetExtDAO setextDAO = null;

	/**
	 * agent扩展的dao
	 */
	private IAgentExtendDAO agentExtendDAO = null;

	/**
	 * @Description: 构造函数
	 */
	private DSDAOFactory() {
	}

	/**
	 * @Description: 获取 DAO 工厂类的唯一实例
	 */
	public static synchronized DSDAOFactory getInstance() {
		// Only this method is synchronized in the class; the DAO getters below take no lock.
		if (instance == null) {
			instance = new DSDAOFactory();
		}
		return instance;
	}

	/**
	 * @Description: 获取需求 DAO
	 */
	public IRequirementDAO getRequirementDAO() {
		try {
			// For "mysql" the DAO is built once and cached. For "db2" nothing is built and the
			// null field is returned; any other name, e.g. "oracle", falls to the branch below.
			if (this.requirementDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					this.requirementDAO = new RequirementDAO();
				} else if (!DBconfig.db_name.equals("db2")) {
					// 其他数据库每次返回新的实例，不缓存
					return new RequirementDAO();
				}
			}
			return this.requirementDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 获取控制端的 DAO
	 */
	public IRunnerDAO getRunnerDAO(RunnerResourceEventListener runnerResourceEventListener, String[] host) {
		try {
			// The listener and host array are used only when the DAO is first built; later calls
			// return the cached RunnerDAO and ignore the arguments they pass.
			if (this.runnerDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					this.runnerDAO = new RunnerDAO(runnerResourceEventListener, host);
				} else if (DBconfig.db_name.equals("db2")) {
					// 预留复制扩展
				}
			}

			return this.runnerDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 获取runTime的 DAO
	 */
	public IRuntimeDAO getRuntimeDAO() {
		try {
			// No caching: each call with "mysql" builds a new RuntimeDAO, and every other db_name
			// reaches the null return below.
			if (DBconfig.db_name.equals("mysql")) {
				return new RuntimeDAO();
			} else if (DBconfig.db_name.equals("db2")) {
				// 预留复制扩展
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 获取runTimeExtend的 DAO
	 */
	public IRunTimeExtendDAO getRunTimeExtendDAO() {
		try {
			// Same shape as getRuntimeDAO: a fresh object per call for "mysql", null otherwise.
			if (DBconfig.db_name.equals("mysql")) {
				return new RunTimeExtendDAO();
			} else if (DBconfig.db_name.equals("db2")) {
				// 预留复制扩展
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 获取runTimeAddFun的 DAO
	 */
	public IRunTimeAddFunDAO RunTimeAddFunDAO() {
		try {
			// A fresh RunTimeAddFunDAO per call for "mysql"; null for any other db_name.
			if (DBconfig.db_name.equals("mysql")) {
				return new RunTimeAddFunDAO();
			} else if (DBconfig.db_name.equals("db2")) {
				// 预留复制扩展
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 获取用例集管理 DAO
	 */
	public ISetDAO getSetDAO() {
		try {
			// Built and cached only for "mysql"; for any other db_name the field stays null and
			// null is returned on each call.
			if (this.setDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					this.setDAO = new SetDAO();
				} else if (DBconfig.db_name.equals("db2")) {
				}
			}
			return this.setDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 获取系统管理 DAO
	 */
	public ISystemDAO getSystemDAO() {
		try {
			if (this.systemDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					this.systemDAO = new SystemDAO();
				} else if (DBconfig.db_name.equals("db2")) {
				}
			}
			return this.systemDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 获取agent扩展的DAO
	 */
	public IAgentExtendDAO geAgentExtendDAO() {
		try {
			// Same pattern as getSetDAO: cached for "mysql", null otherwise.
			if (this.agentExtendDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					this.agentExtendDAO = new AgentExtendDAO();
				} else if (DBconfig.db_name.equals("db2")) {
				}
			}
			return this.agentExtendDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 获取测试用例管理 DAO
	 */
	public ITestCaseDAO getTestCaseDAO() {
		try {
			if (this.testCaseDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					this.testCaseDAO = new TestCaseDAO();
				} else if (DBconfig.db_name.equals("db2")) {
				}
			}
			return this.testCaseDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 获取运行计划的DAO
	 */
	public IRunHandlePlanDao getRunHandlePlanDao() {
		try {
			if (this.runHandlePlanDao == null) {
				if (DBconfig.db_name.equals("mysql")) {
					// Same pattern: cached for "mysql", null for any other db_name.
					this.runHandlePlanDao = new RunHandlePlanDao();
				} else if (DBconfig.db_name.equals("db2")) {
				}
			}
			return this.runHandlePlanDao;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 获取setExtDAO的DAO
	 */
	public ISetExtDAO getSetExtDAO() {
		try {
			// Unlike the other getters there is no db_name check, so the same SetExtDAO is
			// returned under every database setting.
			if (this.setextDAO == null) {
				this.setextDAO = new SetExtDAO();
			}
			return this.setextDAO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @Description: 设置此动态请求用户的username
	 */
	public static void setUserName(String username) {
		// Stored only for the calling thread and kept until that thread sets a new value; reads on
		// other threads are unaffected.
		userName.set(username);
	}

	public ICaseSceneDAO getCaseSceneExtDAO() {
		// Returns null on every call; no ICaseSceneDAO is created or cached.
		return null;
	}

}
