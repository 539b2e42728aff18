/*
 * Hands out one cached data-access object per interface, choosing between a mysql and a db2
 * implementation by comparing the static string DBconfig.db_name on each getter's first successful
 * build. Callers reach the shared factory through getInstance and then call a getter, which checks
 * its own field, constructs the object if the field is still null, and returns the same object on
 * every later call. The database-switched getters catch any exception, print its stack trace and
 * return null. When db_name matches neither value they also return null and store nothing, so the
 * choice is made again on the next call. The getters from getTcPlanExtendDAO onward, and those at
 * the end of the class, ignore db_name and always build the class imported from the mysql package.
 */
package com.lormeria.cbod.flex.Factory;

import com.lormeria.cbod.flex.dao.db2.impl.AttendanceDAO;
import com.lormeria.cbod.flex.dao.db2.impl.SystemDAO;
import com.lormeria.cbod.flex.dao.inter.IApkDAO;
import com.lormeria.cbod.flex.dao.inter.IApkRunDAO;
import com.lormeria.cbod.flex.dao.inter.IApkRunLogDAO;
import com.lormeria.cbod.flex.dao.inter.IAttendanceDAO;
import com.lormeria.cbod.flex.dao.inter.IAttributeDAO;
import com.lormeria.cbod.flex.dao.inter.IBugViewDAO;
import com.lormeria.cbod.flex.dao.inter.IComponentDAO;
import com.lormeria.cbod.flex.dao.inter.IComponentSynchronizedDAO;
import com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO;
import com.lormeria.cbod.flex.dao.inter.IPlanVersionReqDao;
import com.lormeria.cbod.flex.dao.inter.IPriorityDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttValueDao;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeRelationDao;
import com.lormeria.cbod.flex.dao.inter.IProjectBaseInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectProcess;
import com.lormeria.cbod.flex.dao.inter.IProjectProcessDAO;
import com.lormeria.cbod.flex.dao.inter.IRptDataDAO;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITaskAutoRunDao;
import com.lormeria.cbod.flex.dao.inter.ITaskManageDAO;
import com.lormeria.cbod.flex.dao.inter.ITcDataportDAO;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.inter.ITcPlanExtendDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementExtendDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSceneDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSceneSynchronizedDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSetRunDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseConfigDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseExtendDAO;
import com.lormeria.cbod.flex.dao.inter.IUploadDAO;
import com.lormeria.cbod.flex.dao.inter.IUserAccountDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ApkDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ApkRunDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ApkRunLogDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.AttributeDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.BugViewDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ComponentDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ComponentSynchronizedDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.EXTExecutorDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.PlanVersionReqDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.PriorityDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectAttValueDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectAttributeDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectAttributeRelationImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectBaseInfoDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectProcessDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectProcessImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.RptDataDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.SetDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TaskAutoRunDao;
import com.lormeria.cbod.flex.dao.mysql.impl.TaskManageDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TcDataportDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TcPlanDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TcPlanExtendDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TcRequirementDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TcRequirementExtendDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TcSceneDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TcSceneSynchronizedDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TcSetRunDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TestCaseConfigDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TestCaseDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TestCaseExtendDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.UploadDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.UserAccountDAO;
import com.lormeria.cbod.flex.service.impl.OperateFileImpl;
import com.lormeria.cbod.flex.service.impl.PlanVersionReqServiceImpl;
import com.lormeria.cbod.flex.service.inter.IOperateFile;
import com.lormeria.cbod.flex.service.inter.IPlanVersionReqService;
import com.lormeria.cbod.init.impl.DBconfig;
import com.lormeria.cbod.flex.dao.inter.CompanyResourceDao;
import com.lormeria.cbod.flex.dao.inter.EarnedValueAnalysisDao;
import com.lormeria.cbod.flex.dao.inter.IContractDao;
import com.lormeria.cbod.flex.dao.inter.ICustomReporotDao;
import com.lormeria.cbod.flex.dao.inter.ILoginDao;
import com.lormeria.cbod.flex.dao.inter.IPmTaskCodeDao;
import com.lormeria.cbod.flex.dao.inter.IProjectDocumentDao;
import com.lormeria.cbod.flex.dao.inter.IProjectScopeDao;
import com.lormeria.cbod.flex.dao.inter.PCBStandardManageDao;
import com.lormeria.cbod.flex.dao.inter.ProjectRescourceCurveDao;
import com.lormeria.cbod.flex.dao.inter.TempletManageDao;
import com.lormeria.cbod.flex.dao.mysql.impl.CompanyResourceDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.ContractDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.CustomReporotDao;
import com.lormeria.cbod.flex.dao.mysql.impl.EarnedValueAnalysisDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.IProjectDocumentDaoImp;
import com.lormeria.cbod.flex.dao.mysql.impl.LoginDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.PCBStandardManageDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.PmTaskCodeDaoImp;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectRescourceCurveDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectScopeDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.TempletManageDaoImpl;

public class FlexDAOFactory {

	/**
	 * The shared factory returned by getInstance. It stays null until the first call, and every
	 * cached DAO below belongs to whichever instance a caller holds.
	 */
	private static FlexDAOFactory instance = null;

	/**
	 * Builds the factory on the first call and returns that same object afterwards. No constructor
	 * is declared, so the implicit public one stays reachable, and new FlexDAOFactory() elsewhere
	 * would give a second instance with its own empty set of cached DAOs.
	 */
	public static FlexDAOFactory getInstance() {
		if (instance == null) {
			instance = new FlexDAOFactory();
		}
		return instance;
	}

	/**
	 * Each DAO field from here on uses null to mean the object is not built yet. The matching
	 * getter fills the field once, and nothing in this class clears it again.
	 */
	private ITestCaseDAO testCaseDAO = null;

	private ISetDAO setDAO = null;

	private IUserAccountDAO userAccountDAO = null;

	private IProjectDAO projectDAO = null;

	private IPriorityDAO priorityDAO = null;

	private IAttributeDAO attributeDAO = null;

	private ITcRequirementDAO tcRequirementDAO = null;

	private IUploadDAO uploadDAO = null;

	private IComponentDAO componentDAO = null;

	private ITcSceneDAO tcSceneDAO = null;

	private ITcSceneSynchronizedDAO tcSceneSyncDAO = null;

	/**
	 * Cache for getTcPlanDAO; the field name is planDAO, not tcPlanDAO.
	 */
	private ITcPlanDAO planDAO = null;

	private ITcSetRunDAO setRunDAO = null;

	private ITaskManageDAO taskManageDAO = null;

	private ITcDataportDAO dataPortDAO = null;

	private IProjectProcess projectProcess = null;

	private IPlanVersionReqDao versionReqDao = null;

	private IPlanVersionReqService versionReqService = null;

	private ITestCaseExtendDAO caseExtendDAO = null;

	private ITcRequirementExtendDAO reqExtendDAO = null;

	private IComponentSynchronizedDAO componentSynDAO = null;

	private IEXTExecutorDAO extExectorDAO = null;

	private IProjectProcessDAO processDAO = null;

	private ITestCaseConfigDAO caseConfigDAO = null;

	private IProjectAttributeDAO projectAttDao = null;

	private IProjectAttValueDao projectAttValueDao = null;

	private IProjectAttributeRelationDao projectRelation = null;

	private IProjectBaseInfoDAO projectBaseInfoDAO = null;

	private ISystemDAO systemDAO = null;

	private IBugViewDAO bugViewDao = null;

	/**
	 * This field has no access modifier, so classes in the same package can read or replace the
	 * cached object directly without calling getRptDataDAO.
	 */
	IRptDataDAO rptDataDAO = null;

	/**
	 * Package-visible like rptDataDAO. Whatever a package class stores here is what
	 * getAttendanceDAO hands back, since that getter builds nothing once the field is non-null.
	 */
	IAttendanceDAO attendanceDAO = null;

	private IOperateFile operateFile = null;

	private ITaskAutoRunDao taskAuto = null;

	private ITcPlanExtendDAO planExtendDAO = null;

	private IApkDAO apkDAO = null;;

	private IApkRunDAO apkRunDAO = null;

	private IApkRunLogDAO apkRunLogDAO = null;

	public ITestCaseDAO getTestCaseDAO() {
		try {
			if (testCaseDAO == null) {
				// The comparison is exact and case-sensitive. With db_name "mysql", the first call
				// builds the mysql-package TestCaseDAO and caches it, and a second call skips this
				// block and gets the same object. A value such as "MySQL" or "oracle" matches
				// neither branch. If db_name is null, equals throws a NullPointerException, which
				// the catch below turns into a null result.
				if (DBconfig.db_name.equals("mysql")) {

					testCaseDAO = new TestCaseDAO();

				} else if (DBconfig.db_name.equals("db2")) {

					// The db2 class shares its simple name with the imported mysql class, so it
					// has to be written out with its full package name here.
					testCaseDAO = new com.lormeria.cbod.flex.dao.db2.impl.TestCaseDAO();

				}

			}

			// Can return null when db_name matched neither branch. Because null is not cached as a
			// result, the next call reads db_name again and may then build an object.
			return testCaseDAO;

		} catch (Exception e) {
			// Catches failures from the db_name check or from the constructor. The trace goes to
			// standard error, the field stays unset, and control falls through to the null return
			// below.
			e.printStackTrace();

		}

		return null;

	}

	/**
	 * Follows the same lazy, database-switched pattern as getTestCaseDAO: the mysql class comes
	 * from the import and the db2 class is written with its full package name.
	 */
	public ISetDAO getSetDAO() {
		try {
			if (setDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					setDAO = new SetDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					setDAO = new com.lormeria.cbod.flex.dao.db2.impl.SetDAO();
				}
			}
			return setDAO;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same pattern as getSetDAO. A caller that gets null back cannot tell an unknown db_name apart
	 * from a constructor failure, except by the printed trace.
	 */
	public IUserAccountDAO getUserAccountDAO() {
		try {

			if (userAccountDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					userAccountDAO = new UserAccountDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					userAccountDAO = new com.lormeria.cbod.flex.dao.db2.impl.UserAccountDAO();
				}

			}
			return userAccountDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public IProjectDAO getProjectDAO() {
		try {
			if (projectDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					projectDAO = new ProjectDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					projectDAO = new com.lormeria.cbod.flex.dao.db2.impl.ProjectDAO();
				}

			}
			return projectDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public IPriorityDAO getPriorityDAO() {
		try {
			if (priorityDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					priorityDAO = new PriorityDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					priorityDAO = new com.lormeria.cbod.flex.dao.db2.impl.PriorityDAO();
				}

			}
			return priorityDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public IAttributeDAO getAttributeDAO() {
		try {
			if (attributeDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					attributeDAO = new AttributeDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					attributeDAO = new com.lormeria.cbod.flex.dao.db2.impl.AttributeDAO();
				}

			}
			return attributeDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public ITcRequirementDAO getTcRequirementDAO() {
		try {
			if (tcRequirementDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					tcRequirementDAO = new TcRequirementDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					tcRequirementDAO = new com.lormeria.cbod.flex.dao.db2.impl.TcRequirementDAO();
				}

			}
			return tcRequirementDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds into the field planDAO. Setting tcPlanDAO-style names elsewhere would not affect what
	 * this getter returns.
	 */
	public ITcPlanDAO getTcPlanDAO() {
		try {
			if (planDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					planDAO = new TcPlanDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					planDAO = new com.lormeria.cbod.flex.dao.db2.impl.TcPlanDAO();
				}

			}
			return planDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public ITcSceneDAO getTcSceneDAO() {
		try {
			if (tcSceneDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					tcSceneDAO = new TcSceneDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					tcSceneDAO = new com.lormeria.cbod.flex.dao.db2.impl.TcSceneDAO();
				}

			}
			return tcSceneDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Has no try/catch. An exception from the OperateFileImpl constructor reaches the caller
	 * instead of becoming null, and the same implementation serves both databases.
	 */
	public IOperateFile getOperateFile() {
		if (operateFile == null) {
			operateFile = new OperateFileImpl();

		}

		return operateFile;
	}

	/**
	 * Caches into tcSceneSyncDAO, which is kept separate from the plain scene DAO in tcSceneDAO.
	 * Both may be built and held at the same time.
	 */
	public ITcSceneSynchronizedDAO getTcSceneSynchronizedDAO() {
		try {
			if (tcSceneSyncDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					tcSceneSyncDAO = new TcSceneSynchronizedDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					tcSceneSyncDAO = new com.lormeria.cbod.flex.dao.db2.impl.TcSceneSynchronizedDAO();
				}

			}
			return tcSceneSyncDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public IUploadDAO getUploadDAO() {
		try {
			if (uploadDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					uploadDAO = new UploadDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					uploadDAO = new com.lormeria.cbod.flex.dao.db2.impl.UploadDAO();
				}

			}
			return uploadDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public IComponentDAO getComponentDAO() {
		try {
			if (componentDAO == null) {

				if (DBconfig.db_name.equals("mysql")) {
					componentDAO = new ComponentDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					componentDAO = new com.lormeria.cbod.flex.dao.db2.impl.ComponentDAO();
				}

			}
			return componentDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public ITcSetRunDAO getTcSetRunDAO() {
		try {
			if (setRunDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					setRunDAO = new TcSetRunDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					setRunDAO = new com.lormeria.cbod.flex.dao.db2.impl.TcSetRunDAO();
				}

			}
			return setRunDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public ITaskManageDAO getTaskManageDAO() {
		try {
			if (taskManageDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					taskManageDAO = new TaskManageDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					taskManageDAO = new com.lormeria.cbod.flex.dao.db2.impl.TaskManageDAO();
				}

			}
			return taskManageDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The mysql branch uses the imported PlanVersionReqDaoImpl, and the db2 branch names its
	 * same-named class with the full package.
	 */
	public IPlanVersionReqDao getVersionReqDao() {
		try {
			if (versionReqDao == null) {
				if (DBconfig.db_name.equals("mysql")) {
					versionReqDao = new PlanVersionReqDaoImpl();
				} else if (DBconfig.db_name.equals("db2")) {
					versionReqDao = new com.lormeria.cbod.flex.dao.db2.impl.PlanVersionReqDaoImpl();
				}

			}
			return versionReqDao;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Like getOperateFile, this getter does not depend on db_name and has no exception handling,
	 * so constructor failures propagate to the caller.
	 */
	public IPlanVersionReqService getVersionReqService() {
		if (versionReqService == null) {
			versionReqService = new PlanVersionReqServiceImpl();

		}

		return versionReqService;
	}

	public ITcRequirementExtendDAO getTcRequirementExtendDAO() {
		try {
			if (reqExtendDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					reqExtendDAO = new TcRequirementExtendDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					reqExtendDAO = new com.lormeria.cbod.flex.dao.db2.impl.TcRequirementExtendDAO();
				}

			}
			return reqExtendDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public ITestCaseExtendDAO getTestCaseExtendDAO() {
		try {
			if (caseExtendDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					caseExtendDAO = new TestCaseExtendDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					caseExtendDAO = new com.lormeria.cbod.flex.dao.db2.impl.TestCaseExtendDAO();
				}

			}
			return caseExtendDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public IComponentSynchronizedDAO getComponentSynDAO() {
		try {
			if (componentSynDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					componentSynDAO = new ComponentSynchronizedDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					componentSynDAO = new com.lormeria.cbod.flex.dao.db2.impl.ComponentSynchronizedDAO();
				}

			}
			return componentSynDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public ITcDataportDAO getTcDataportDAO() {
		try {
			// For db2 the object is built only while the field is still null, so the result
			// matches the other getters: one object per factory, reused afterwards.
			if (dataPortDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					dataPortDAO = new TcDataportDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					if (dataPortDAO == null)
						dataPortDAO = new com.lormeria.cbod.flex.dao.db2.impl.TcDataportDAO();
				}

			}
			return dataPortDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public IEXTExecutorDAO getEXTExecutorDAO() {
		try {
			if (extExectorDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					extExectorDAO = new EXTExecutorDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					extExectorDAO = new com.lormeria.cbod.flex.dao.db2.impl.EXTExecutorDAO();
				}

			}
			return extExectorDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public IProjectProcessDAO getProjectProcessDAO() {
		try {
			if (processDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					processDAO = new ProjectProcessDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					processDAO = new com.lormeria.cbod.flex.dao.db2.impl.ProjectProcessDAO();
				}

			}
			return processDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public ITestCaseConfigDAO getTestCaseConfigDAO() {
		try {
			if (caseConfigDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					caseConfigDAO = new TestCaseConfigDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					caseConfigDAO = new com.lormeria.cbod.flex.dao.db2.impl.TestCaseConfigDAO();
				}

			}
			return caseConfigDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The field projectAttDao is filled with ProjectAttributeDaoImpl from the package that matches
	 * db_name. Separate getters exist for attribute values and attribute relations.
	 */
	public IProjectAttributeDAO getProjectAttributeDao() {
		try {
			if (projectAttDao == null) {
				if (DBconfig.db_name.equals("mysql")) {
					projectAttDao = new ProjectAttributeDaoImpl();
				} else if (DBconfig.db_name.equals("db2")) {
					projectAttDao = new com.lormeria.cbod.flex.dao.db2.impl.ProjectAttributeDaoImpl();
				}

			}
			return projectAttDao;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public IBugViewDAO getBugViewDAO() {
		try {
			if (bugViewDao == null) {
				if (DBconfig.db_name.equals("mysql")) {
					bugViewDao = new BugViewDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					bugViewDao = new com.lormeria.cbod.flex.dao.db2.impl.BugViewDAO();
				}
			}
			return bugViewDao;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the IProjectProcess implementation cached in projectProcess, which is distinct from
	 * the IProjectProcessDAO cached in processDAO by getProjectProcessDAO.
	 */
	public IProjectProcess getProjectProcess() {
		try {
			if (projectProcess == null) {
				if (DBconfig.db_name.equals("mysql")) {
					projectProcess = new ProjectProcessImpl();
				} else if (DBconfig.db_name.equals("db2")) {
					projectProcess = new com.lormeria.cbod.flex.dao.db2.impl.ProjectProcessImpl();
				}
			}
			return projectProcess;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The getter name says AttributeValue, while the field and interface use the shorter AttValue
	 * form.
	 */
	public IProjectAttValueDao getProjectAttributeValueDao() {
		try {
			if (projectAttValueDao == null) {
				if (DBconfig.db_name.equals("mysql")) {
					projectAttValueDao = new ProjectAttValueDaoImpl();
				} else if (DBconfig.db_name.equals("db2")) {
					projectAttValueDao = new com.lormeria.cbod.flex.dao.db2.impl.ProjectAttValueDaoImpl();
				}
			}
			return projectAttValueDao;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public IProjectAttributeRelationDao getProjectAttRelationDao() {
		try {
			if (projectRelation == null) {
				if (DBconfig.db_name.equals("mysql")) {
					projectRelation = new ProjectAttributeRelationImpl();
				} else if (DBconfig.db_name.equals("db2")) {
					projectRelation = new com.lormeria.cbod.flex.dao.db2.impl.ProjectAttributeRelationImpl();
				}
			}
			return projectRelation;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public IProjectBaseInfoDAO getProjectBaseInfoDAO() {
		try {
			if (projectBaseInfoDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					projectBaseInfoDAO = new ProjectBaseInfoDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					projectBaseInfoDAO = new com.lormeria.cbod.flex.dao.db2.impl.ProjectBaseInfoDAO();
				}
			}
			return projectBaseInfoDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The short name is reversed compared with the other getters. The import binds SystemDAO to
	 * the db2 package, so the mysql branch writes its class out in full and the db2 branch uses
	 * the short name. Changing that import without changing these lines would exchange the two
	 * implementations.
	 */
	public ISystemDAO getSystemDAO() {
		try {
			if (systemDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					systemDAO = new com.lormeria.cbod.flex.dao.mysql.impl.SystemDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					systemDAO = new SystemDAO();
				}
			}
			return systemDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public IRptDataDAO getRptDataDAO() {
		try {
			if (rptDataDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
					rptDataDAO = new RptDataDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					rptDataDAO = new com.lormeria.cbod.flex.dao.db2.impl.RptDataDAO();
				}
			}
			return rptDataDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only the db2 branch builds anything, using AttendanceDAO, which the import binds to the db2
	 * package. With db_name "mysql" the empty branch leaves the field null, so every call returns
	 * null unless a class in this package has set attendanceDAO directly.
	 */
	public IAttendanceDAO getAttendanceDAO() {
		try {
			if (attendanceDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
				} else if (DBconfig.db_name.equals("db2")) {
					attendanceDAO = new AttendanceDAO();
				}
			}
			return attendanceDAO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Ignores db_name and always builds the mysql-package TcPlanExtendDAO once. The try/catch
	 * still turns a constructor exception into a printed trace and a null result.
	 */
	public ITcPlanExtendDAO getTcPlanExtendDAO() {
		try {
			if (planExtendDAO == null) {
				planExtendDAO = new TcPlanExtendDAO();
			}

			return planExtendDAO;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same fixed-implementation pattern as getTcPlanExtendDAO: TaskAutoRunDao from the mysql
	 * package regardless of the configured database.
	 */
	public ITaskAutoRunDao getTaskAutoRunDao() {
		try {
			if (taskAuto == null) {
				taskAuto = new TaskAutoRunDao();
			}

			return taskAuto;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Builds the mysql-package ApkDAO on the first call and reuses it, whatever db_name holds.
	 */
	public IApkDAO getApkDAO() {
		try {
			if (apkDAO == null) {
				apkDAO = new ApkDAO();
			}

			return apkDAO;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same as getApkDAO, but for the run records DAO; it is cached in its own field, independent
	 * of apkDAO.
	 */
	public IApkRunDAO getApkRunDAO() {
		try {
			if (apkRunDAO == null) {
				apkRunDAO = new ApkRunDAO();
			}

			return apkRunDAO;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same fixed mysql-package pattern, cached in apkRunLogDAO, for the run-log DAO.
	 */
	public IApkRunLogDAO getApkRunLogDAO() {
		try {
			if (apkRunLogDAO == null) {
				apkRunLogDAO = new ApkRunLogDAO();
			}

			return apkRunLogDAO;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The fields from here to the end back getters that neither consult db_name nor catch
	 * exceptions. Each always builds its mysql-package implementation on first use, and a
	 * constructor failure propagates to the caller, leaving the field null so the next call tries
	 * again.
	 */
	private ICustomReporotDao customReportDao = null;
	
	private IProjectDocumentDao projectDocumentDao = null;
	//login
	private ILoginDao loginDao=null;
	
	//IPmTaskCodeDao
	private IPmTaskCodeDao iPmTaskCodeDao=null;
	
	/**
	 * Cache for getIProjectScopeDao, filled with ProjectScopeDaoImpl on first use.
	 */
	private IProjectScopeDao iProjectScopeDao=null;
	//合同
	private IContractDao iContractDao=null;
	
	/**
	 * Caches for the template, resource-curve, company-resource and earned-value DAOs. Each is
	 * filled by the getter of the matching type below.
	 */
	private TempletManageDao templetDao = null;
	private ProjectRescourceCurveDao projectRescourceCurveDao = null;
	private CompanyResourceDao companyResourceDao = null;
	private EarnedValueAnalysisDao earnedValueAnalysisDao = null;
	private PCBStandardManageDao pcbStaManaDao = null;
	/**
	 * Writes the null test as null==field, which behaves the same as the field==null form used in
	 * the getters above.
	 */
	public PCBStandardManageDao getPCBStandardManageDao() {
		if(null==pcbStaManaDao){
			pcbStaManaDao = new PCBStandardManageDaoImpl();
		}
		return pcbStaManaDao;
	}
	/**
	 * Builds EarnedValueAnalysisDaoImpl on the first call and returns that same object afterwards.
	 */
	public EarnedValueAnalysisDao getEarnedValueAnalysisDao() {
		if(null==earnedValueAnalysisDao){
			earnedValueAnalysisDao = new EarnedValueAnalysisDaoImpl();
		}
		return earnedValueAnalysisDao;
	}
	public CompanyResourceDao getCompanyResourceDao() {
		if(null==companyResourceDao){
			companyResourceDao = new CompanyResourceDaoImpl();
		}
		return companyResourceDao;
	}
	/**
	 * Builds ProjectRescourceCurveDaoImpl once and returns the cached object; the spelling
	 * Rescource is kept as it appears in the type names.
	 */
	public ProjectRescourceCurveDao getProjectRescourceCurveDao() {
		if(null==projectRescourceCurveDao){
			projectRescourceCurveDao = new ProjectRescourceCurveDaoImpl();
		}
		return projectRescourceCurveDao;
	}
	/**
	 * The field is named templetDao, but it holds a TempletManageDao built from
	 * TempletManageDaoImpl.
	 */
	public TempletManageDao getTempletManageDao() {
		if(null==templetDao){
			templetDao = new TempletManageDaoImpl();
		}
		return templetDao;
	}
	public IContractDao getIContractDao() {
		if(null==iContractDao){
			iContractDao = new ContractDaoImpl();
		}
		return iContractDao;
	}
	public IProjectScopeDao getIProjectScopeDao() {
		if(null==iProjectScopeDao){
			iProjectScopeDao = new ProjectScopeDaoImpl();
		}
		return iProjectScopeDao;
	}
	/**
	 * The implementation class name ends in Imp rather than Impl, as in PmTaskCodeDaoImp.
	 */
	public IPmTaskCodeDao getIPmTaskCodeDao() {
		if(null==iPmTaskCodeDao){
			iPmTaskCodeDao = new PmTaskCodeDaoImp();
		}
		return iPmTaskCodeDao;
	}
	/**
	 * Caches LoginDaoImpl in loginDao. The getter name getILoginDao follows the interface name,
	 * not the field name.
	 */
	public ILoginDao getILoginDao() {
		if(null==loginDao){
			loginDao = new LoginDaoImpl();
		}
		return loginDao;
	}
	
	
	public IProjectDocumentDao getIProjectDocumentDao() {
		if(null==projectDocumentDao){
			projectDocumentDao = new IProjectDocumentDaoImp();
		}
		return projectDocumentDao;
	}
	
	/**
	 * The getter name ends in DAO, while the field is customReportDao. It builds the mysql-package
	 * CustomReporotDao, whose name keeps the Reporot spelling of its interface ICustomReporotDao.
	 */
	public ICustomReporotDao getCustomReportDAO(){
		if(null==customReportDao){
			customReportDao = new CustomReporotDao();
		}
		return customReportDao;
		
	}

}
