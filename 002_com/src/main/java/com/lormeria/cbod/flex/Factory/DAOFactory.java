/*
 * Hands out one shared instance of each data-access object, plus one service, from a process-wide
 * singleton factory. Callers first obtain the factory through getInstance and then call a getter.
 * Each getter locks the factory, builds its object on the first call, stores it in a field and
 * returns that same object on later calls. Some getters choose a mysql or db2 implementation by
 * comparing DBconfig.db_name at that first call, while the rest always construct one fixed class.
 * The getters also differ on construction failure: some return null, one rethrows, and others let
 * the exception propagate.
 */
package com.lormeria.cbod.flex.Factory;

import com.ixvavex.report.dao.impl.ReportSysDAO;
import com.ixvavex.report.dao.impl.ReportTemplateDAO;
import com.ixvavex.report.dao.inter.IReportSysDAO;
import com.ixvavex.report.dao.inter.IReportTemplateDAO;
import com.lormeria.cbod.flex.dao.inter.CanlendarManagementDao;
import com.lormeria.cbod.flex.dao.inter.CompanyManageDao;
import com.lormeria.cbod.flex.dao.inter.DepartmentDao;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.dao.inter.IAdjustmentBudgetDao;
import com.lormeria.cbod.flex.dao.inter.IAttributeDAO;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.flex.dao.inter.ICustomizeFieldsDao;
import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import com.lormeria.cbod.flex.dao.inter.IEmailManageDAO;
import com.lormeria.cbod.flex.dao.inter.IFilterDAO;
import com.lormeria.cbod.flex.dao.inter.ILoginHistoryDAO;
import com.lormeria.cbod.flex.dao.inter.IPmCategoryDao;
import com.lormeria.cbod.flex.dao.inter.IPmFinanceDao;
import com.lormeria.cbod.flex.dao.inter.IPmProjectCostDao;
import com.lormeria.cbod.flex.dao.inter.IPmRiskDao;
import com.lormeria.cbod.flex.dao.inter.IPmTaskCodeGroupDao;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.IRoleManageDAO;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.dao.inter.IUserAccountDAO;
import com.lormeria.cbod.flex.dao.inter.IWorkFlowDAO;
import com.lormeria.cbod.flex.dao.inter.MainDAO;
import com.lormeria.cbod.flex.dao.inter.NewSourcePlanDao;
import com.lormeria.cbod.flex.dao.inter.PCBDao;
import com.lormeria.cbod.flex.dao.inter.PMIUserAccountDAO;
import com.lormeria.cbod.flex.dao.inter.ProjectManageDao;
import com.lormeria.cbod.flex.dao.inter.ResourceDao;
import com.lormeria.cbod.flex.dao.inter.ScrumManageDao;
import com.lormeria.cbod.flex.dao.inter.SupplierManageDao;
import com.lormeria.cbod.flex.dao.inter.SvnManageDao;
import com.lormeria.cbod.flex.dao.inter.SysDao;
import com.lormeria.cbod.flex.dao.inter.SysEpsDao;
import com.lormeria.cbod.flex.dao.inter.TPIDao;
import com.lormeria.cbod.flex.dao.inter.TaskCodeDao;
import com.lormeria.cbod.flex.dao.mysql.impl.AccountDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.AdjustmentBudgetDao;
import com.lormeria.cbod.flex.dao.mysql.impl.AttributeDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.BugReportDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.CanlendarManagementDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.CompanyManageDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.CustomizeFieldsDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.DataDictionaryDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DepartmentDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.EmailManageDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.FilterDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.IUserAccountDAOImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.LoginHistoryDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.MainDAOImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.NewSourcePlanDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.PCBDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.PmCategoryDao;
import com.lormeria.cbod.flex.dao.mysql.impl.PmFinanceDao;
import com.lormeria.cbod.flex.dao.mysql.impl.PmProjectCostDao;
import com.lormeria.cbod.flex.dao.mysql.impl.PmRiskDao;
import com.lormeria.cbod.flex.dao.mysql.impl.PmTaskCodeGroupDaoImp;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectManageDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.ResourceDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.RoleManageDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ScrumManageDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.SetDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.SupplierManageDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.SvnManageDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.SysDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.SysEpsDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.TPIDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.TaskCodeDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.TestCaseDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.UserAccountDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.WorkFlowDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmCaseBaseinfoDAO;
import com.lormeria.cbod.flex.mc.dao.mysql.impl.McmCaseBaseinfoDAO;
import com.lormeria.cbod.flex.service.impl.CustomizeFieldsServiceImpl;
import com.lormeria.cbod.flex.service.inter.ICustomizeFieldsService;
import com.norvono.dbi.PickListDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lormeria.cbod.flex.dao.inter.IDeleteHistoryDAO;
import com.lormeria.cbod.flex.dao.inter.IPriorityDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DeleteHistoryDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.PriorityDAO;
import com.lormeria.cbod.init.impl.DBconfig;

public class DAOFactory {
	/**
	 * Shared logger; only some getters use it in their catch blocks, and the rest print stack
	 * traces instead.
	 */
	private static Log log=LogFactory.getLog(DAOFactory.class);
	
	/**
	 * The single factory, created lazily by getInstance; every DAO field below belongs to this one
	 * object, so each cached DAO is shared process-wide.
	 */
	private static DAOFactory instance=null;
	/**
	 * Each field in this block is null until its getter first succeeds. It stays null if the
	 * database setting matched no branch or if construction threw, so the next call tries again.
	 */
	private ITestCaseDAO testCaseDAO=null;
	private ISetDAO setDAO=null;
	private IUserAccountDAO userAccountDAO=null;
	private IProjectDAO projectDAO=null;
	private IRoleManageDAO roleMangeDAO=null;
	private IEmailManageDAO emailManageDAO=null;
	private IAttributeDAO attributeDAO=null;
	private ILoginHistoryDAO loginHistoryDAO=null;
	private PickListDAO pickListDAO=null;
	
	private CompanyManageDao companyManageDao = null;
	private SupplierManageDao supplierManageDao = null;
	private DepartmentDao departmentDao = null;
	private ResourceDao resourceDao = null;
	private CanlendarManagementDao canlendarManagementDao =null;
	private SysEpsDao sysEpsDao = null;
	private ProjectManageDao projectManageDao = null;

	private IPmTaskCodeGroupDao iPmTaskCodeGroupDao=null;
	private NewSourcePlanDao newSourcePlanDao = null;
	private PCBDao pcbDao = null;
	private TPIDao tpiDao = null;
	private MainDAO mainDao = null;
	private TaskCodeDao  taskCodeDao = null;
	private PMIUserAccountDAO pmiUserAccountDAO = null; 
	private SysDao sysDao = null;
	private IPmCategoryDao iPmCategoryDao = null;
	private IAdjustmentBudgetDao iAdjustmentBudgetDao = null;
	private ScrumManageDao scrumManageDao =null;
	private SvnManageDao svnManageDao = null;
	private IPmProjectCostDao iPmProjectCostDao = null;
	private IPmRiskDao iPmRiskDao = null;
	private IPmFinanceDao iPmFinanceDao = null;
	private IDataDictionaryDAO dataDictionaryDAO = null;

	/**
	 * A second cache for the same implementation class as iPmRiskDao. getPmRiskDao and
	 * getIPmRiskDao therefore each build and hand out their own PmRiskDao, and callers of the two
	 * getters do not share an object.
	 */
	private IPmRiskDao pmRiskDao = null;
	/**
	 * Likewise separate from iAdjustmentBudgetDao: getaAdjustmentBudgetDao and
	 * getIAdjustmentBudgetDao each keep their own AdjustmentBudgetDao.
	 */
	private IAdjustmentBudgetDao adjustmentBudgetDao = null;
	
	private IReportSysDAO reportSysDAO = null;
	private IReportTemplateDAO reportTemplateDAO = null;
	
	private IWorkFlowDAO workflowDAO = null;
	private IBugReportDAO bugReportDAO = null;
	private IFilterDAO filterDAO = null;
	private IAccountDAO accountDAO = null;
	
	private ICustomizeFieldsService fieldsService = null;
	private ICustomizeFieldsDao fieldsDao = null;
	private IMcmCaseBaseinfoDAO mcmCaseBaseinfoDAO = null;

	/**
	 * Static synchronized, so the lock is the class object; the null check and the creation happen
	 * under that lock, and two threads can never both see null and build two factories. The
	 * instance getters lock the factory object instead, a different monitor.
	 */
	public static synchronized DAOFactory getInstance(){
		if(instance==null){
			// Running the constructor also runs the field initializers, including the eager
			// PickListDAO below, so a failure there surfaces from this call.
			instance=new DAOFactory();
		}
		return instance;
	}
	/**
	 * Same lazy pattern as the other getters without a try: a constructor exception propagates to
	 * the caller, the field stays null, and the next call retries.
	 */
	public synchronized SvnManageDao getSvnManageDao(){
		if(svnManageDao == null){
			svnManageDao  = new SvnManageDaoImpl();
		}
		return svnManageDao ;
	}
	public synchronized IPmTaskCodeGroupDao getIPmTaskCodeGroupDao(){
		if(iPmTaskCodeGroupDao == null){
			iPmTaskCodeGroupDao  = new PmTaskCodeGroupDaoImp();
		}
		return iPmTaskCodeGroupDao ;
	}

	/**
	 * @Description: 获取测试用例管理 DAO
	 */
	public synchronized ITestCaseDAO getTestCaseDAO() {
		// Unlike its sibling getters, this one does not return null on failure. It logs the stack
		// trace and rethrows the exception wrapped in a RuntimeException.
		try {
			if (this.testCaseDAO == null) {
				// The setting is read only while the field is still null, so changing
				// DBconfig.db_name after the first success has no effect. A null db_name throws
				// NullPointerException here, which the catch wraps. For an unlisted value such as
				// "oracle", neither branch runs, null is returned, and every later call evaluates
				// the setting again.
				if (DBconfig.db_name.equals("mysql")) {
					this.testCaseDAO = new TestCaseDAO();
				} else if (DBconfig.db_name.equals("db2")) {
					this.testCaseDAO = new com.lormeria.cbod.flex.dao.db2.impl.TestCaseDAO();
				}
			}
			return this.testCaseDAO;
		} catch (Exception e) {
			e.printStackTrace();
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
			// A construction failure yields null here, so callers must check for null before use.
			// The same holds for the other getters that return null in their catch.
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
	
	/**
	 * Ignores DBconfig.db_name and always builds the mysql implementation. It logs only the
	 * exception message and then prints the stack trace.
	 */
	public synchronized ILoginHistoryDAO getLoginHistoryDAO(){
		try{
			if(loginHistoryDAO==null){
				loginHistoryDAO=new LoginHistoryDAO();
			}
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		}
		return loginHistoryDAO;
	}
	/**
	 * Built as soon as the factory is constructed, independently of pickListDAO, which only
	 * getPickListDAO fills.
	 */
	PickListDAO pickDao =new  PickListDAO();

	public synchronized PickListDAO getPickListDAO() {
		try {
			if (this.pickListDAO == null) {
				// Only the mysql branch assigns anything. With db_name set to "db2", the field
				// stays null and this getter returns null on every call.
				if (DBconfig.db_name.equals("mysql")) {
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
	public synchronized CompanyManageDao getCompanyManageDao(){
		if(companyManageDao == null){
			companyManageDao  = new CompanyManageDaoImpl();
		}
		return companyManageDao;
	}
	public synchronized SupplierManageDao getSupplierManageDao(){
		if(supplierManageDao==null){
			supplierManageDao=new SupplierManageDaoImpl();
		}
		return supplierManageDao;
	}
	public synchronized DepartmentDao getDepartmentDao(){
		if(departmentDao==null){
			departmentDao=new DepartmentDaoImpl();
		}
		return departmentDao;
	}
	public synchronized ResourceDao getResourceDao(){
		if(resourceDao==null){
			resourceDao=new ResourceDaoImpl();
		}
		return resourceDao;
	}
	public synchronized CanlendarManagementDao getCanlendarManagementDao(){
		if(canlendarManagementDao ==null){
			canlendarManagementDao  = new CanlendarManagementDaoImpl();
		}
		return canlendarManagementDao ;
	}
	public synchronized SysEpsDao getSysEpsDao(){
		if(sysEpsDao==null){
			sysEpsDao=new SysEpsDaoImpl();
		}
		return sysEpsDao;
	}
	public synchronized ProjectManageDao getProjectManageDao(){
		if(projectManageDao==null){
			projectManageDao=new ProjectManageDaoImpl();
		}
		return projectManageDao;
	}

	public synchronized NewSourcePlanDao getNewSourcePlanDao(){
		if(newSourcePlanDao == null){
			newSourcePlanDao = new NewSourcePlanDaoImpl();
		}
		return newSourcePlanDao;
	}
	public synchronized PCBDao getPcbDao(){
		if(pcbDao == null){
			pcbDao = new PCBDaoImpl();
		}
		return pcbDao;
	}
	public synchronized TPIDao getTpiDao(){
		if(tpiDao == null){
			tpiDao = new TPIDaoImpl();
		}
		return tpiDao;
	}

	public synchronized MainDAO getMainDAO(){
		if(mainDao == null){
			mainDao = new MainDAOImpl();
		}
		return mainDao;
	}

	/**
	 * Returns the TaskCodeDao cache, even though the method name differs from the field and type
	 * names.
	 */
	public synchronized TaskCodeDao getCodeDao(){
		if(taskCodeDao == null){
			taskCodeDao = new TaskCodeDaoImpl();
		}
		return taskCodeDao;
	}
	/**
	 * Builds IUserAccountDAOImpl, a different class from the one getUserAccountDAO uses, and
	 * caches it in its own field, so the two getters never return the same object.
	 */
	public synchronized PMIUserAccountDAO getPMIUserAccountDAO(){
		if(pmiUserAccountDAO == null){
			pmiUserAccountDAO = new IUserAccountDAOImpl();
		}
		return pmiUserAccountDAO;
	}
	public synchronized SysDao getSysDao(){
		if(sysDao == null){
			sysDao = new SysDaoImpl();
		}
		return sysDao;
	}
	
	public synchronized IPmCategoryDao getIPmCategoryDao(){
		if(iPmCategoryDao==null){
			iPmCategoryDao=new PmCategoryDao();
		}
		return iPmCategoryDao;
	}
		
	public synchronized IAdjustmentBudgetDao getIAdjustmentBudgetDao(){
		if(iAdjustmentBudgetDao==null){
			iAdjustmentBudgetDao=new AdjustmentBudgetDao();
		}
		return iAdjustmentBudgetDao;
	}
	public synchronized ScrumManageDao getScrumManageDao() {
		if(scrumManageDao == null){
			scrumManageDao = new ScrumManageDaoImpl();
		}
		return scrumManageDao;
	}

	public synchronized IPmProjectCostDao getIPmProjectCostDao(){
		if(iPmProjectCostDao == null){
			iPmProjectCostDao = new PmProjectCostDao();
		}
		return iPmProjectCostDao ;
	}
	
	public synchronized IPmRiskDao getIPmRiskDao(){
		if(iPmRiskDao == null){
			iPmRiskDao = new PmRiskDao();
		}
		return iPmRiskDao ;
	}
	
	public synchronized IPmFinanceDao getIPmFinanceDao(){
		if(iPmFinanceDao == null){
			iPmFinanceDao = new PmFinanceDao();
		}
		return iPmFinanceDao;
	}

	public synchronized IDataDictionaryDAO getDataDictionaryDAO(){
		if(dataDictionaryDAO==null){
			dataDictionaryDAO=new DataDictionaryDAO();
		}
		return dataDictionaryDAO;
	}

	/**
	 * Independent lazy cache. A PmRiskDao created here is not visible through getIPmRiskDao, and a
	 * PmRiskDao created there is not visible here.
	 */
	public synchronized IPmRiskDao getPmRiskDao(){
		if(pmRiskDao==null){
			pmRiskDao=new PmRiskDao();
		}
		return pmRiskDao;
	}

	/**
	 * Independent of getIAdjustmentBudgetDao's cache, although both construct AdjustmentBudgetDao.
	 */
	public synchronized IAdjustmentBudgetDao getaAdjustmentBudgetDao(){
		if(adjustmentBudgetDao == null){
			adjustmentBudgetDao = new AdjustmentBudgetDao();
		}
		return adjustmentBudgetDao ;
	}

	public synchronized IReportSysDAO getReportSysDAO(){
		// A construction failure here is logged with its stack trace, and the
		// method returns null. The field stays null, so the next call retries.
		try {
			if(reportSysDAO == null){
				reportSysDAO = new ReportSysDAO();
			}
		}catch (Exception e){
			log.error(e.getMessage(), e);
			return null;
		}
		return reportSysDAO;
	}

	/**
	 * Behaves like getReportSysDAO. The brace-less if guards only the single assignment that
	 * follows it.
	 */
	public synchronized IReportTemplateDAO getReportTemplateDAO(){
		try {
			if(reportTemplateDAO == null)
				reportTemplateDAO = new ReportTemplateDAO();
		}catch (Exception e){
			log.error(e.getMessage(), e);
			return null;
		}
		return reportTemplateDAO;
	}
	/**
	 * 工作流
	 */
	public synchronized IWorkFlowDAO getWorkFlowDAO(){
		// Logs only the message and then prints the stack trace. The null return leaves
		// workflowDAO unset, so a later call attempts construction again.
		try{
			if(workflowDAO==null){
				workflowDAO=new WorkFlowDAO();
			}
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		}
		return workflowDAO;
	}

	public synchronized IBugReportDAO getBugReportDAO(){
		try{
			if(bugReportDAO==null){
				bugReportDAO=new BugReportDAO();
			}
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		}
		return bugReportDAO;
	}
	public synchronized IFilterDAO getFilterDAO(){
		try{
			if(filterDAO==null){
				filterDAO=new FilterDAO();
			}
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		}
		return filterDAO;
	}
	
	public synchronized IAccountDAO getAccountDAO(){
		try{
			if(accountDAO==null){
				accountDAO=new AccountDAO();
			}
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		}
		return accountDAO;
	}
	
	/**
	 * The one getter that returns a service rather than a DAO. It has no try block, so a
	 * constructor exception reaches the caller.
	 */
	public synchronized ICustomizeFieldsService getFieldsService(){
		if(fieldsService==null){
			fieldsService=new CustomizeFieldsServiceImpl();
		}
		return fieldsService;
	}
	
	/**
	 * Chooses between the mysql and db2 implementations like the guarded getters, but has no try
	 * block. A null db_name therefore throws NullPointerException to the caller, while an unlisted
	 * name quietly returns null.
	 */
	public synchronized ICustomizeFieldsDao getFieldsDao(){
		if(fieldsDao==null){
			if (DBconfig.db_name.equals("mysql")) {
				fieldsDao=new CustomizeFieldsDaoImpl();
			} else if (DBconfig.db_name.equals("db2")) {
				fieldsDao=new com.lormeria.cbod.flex.dao.db2.impl.CustomizeFieldsDaoImpl();
			}
		}
		return fieldsDao;
	}
	
	public synchronized IMcmCaseBaseinfoDAO getMcmCaseBaseinfoDAO(){
		try{
			if(mcmCaseBaseinfoDAO==null){
				mcmCaseBaseinfoDAO=new McmCaseBaseinfoDAO();
			}
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		}
		return mcmCaseBaseinfoDAO;
	}

	/**
	 * 删除历史记录dao
	 */
	private IDeleteHistoryDAO deleteHistoryDAO = null;

	/**
	 * 优先级
	 */
	private IPriorityDAO priorityDAO = null;

	/**
	 * 删除历史记录DAO
	 * 
	 * @return
	 */
	public synchronized IDeleteHistoryDAO getDeleteHistoryDAO() {
		// The same mysql/db2 selection as getTestCaseDAO, except that a failure returns null
		// instead of throwing.
		try {
			if (this.deleteHistoryDAO == null) {
				if (DBconfig.db_name.equals("mysql")) {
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
		// Selects between the mysql and db2 implementations on the first call. Failures print a
		// stack trace and return null, leaving priorityDAO null so a later call can retry.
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
}
