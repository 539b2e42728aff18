/*
 * Hands out lazily created, cached implementations of the application's data-access interfaces,
 * mostly classes from the mysql impl package, plus one plan-version requirement service. A caller
 * first gets the shared factory through getInstance and then calls a getter. Each getter checks
 * its own field, builds the implementation with a no-argument constructor on the first call, and
 * returns that same object on later calls. The per-interface fields are the only state; they start
 * null, so nothing is built until its getter runs. No getter calls another, so they can be used in
 * any order.
 */
package com.lormeria.cbod.flex.Factory;

import com.lormeria.cbod.flex.dao.inter.CompanyResourceDao;
import com.lormeria.cbod.flex.dao.inter.EarnedValueAnalysisDao;
import com.lormeria.cbod.flex.dao.inter.IBugViewDAO;
import com.lormeria.cbod.flex.dao.inter.IContractDao;
import com.lormeria.cbod.flex.dao.inter.ICustomReporotDao;
import com.lormeria.cbod.flex.dao.inter.ILoginDao;
import com.lormeria.cbod.flex.dao.inter.IPlanVersionReqDao;
import com.lormeria.cbod.flex.dao.inter.IPmTaskCodeDao;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectBaseInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectDocumentDao;
import com.lormeria.cbod.flex.dao.inter.IProjectScopeDao;
import com.lormeria.cbod.flex.dao.inter.IRptDataDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITaskManageDAO;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementExtendDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSetRunDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseConfigDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseExtendDAO;
import com.lormeria.cbod.flex.dao.inter.IUploadDAO;
import com.lormeria.cbod.flex.dao.inter.PCBStandardManageDao;
import com.lormeria.cbod.flex.dao.inter.ProjectRescourceCurveDao;
import com.lormeria.cbod.flex.dao.inter.TempletManageDao;
import com.lormeria.cbod.flex.dao.mysql.impl.BugViewDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.CompanyResourceDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.ContractDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.CustomReporotDao;
import com.lormeria.cbod.flex.dao.mysql.impl.EarnedValueAnalysisDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.IProjectDocumentDaoImp;
import com.lormeria.cbod.flex.dao.mysql.impl.LoginDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.PCBStandardManageDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.PlanVersionReqDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.PmTaskCodeDaoImp;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectAttributeDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectBaseInfoDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectRescourceCurveDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectScopeDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.RptDataDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.SystemDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TaskManageDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TcPlanDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TcRequirementDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TcRequirementExtendDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TcSetRunDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TempletManageDaoImpl;
import com.lormeria.cbod.flex.dao.mysql.impl.TestCaseConfigDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TestCaseExtendDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.UploadDAO;
import com.lormeria.cbod.flex.service.impl.PlanVersionReqServiceImpl;
import com.lormeria.cbod.flex.service.inter.IPlanVersionReqService;

/**
 * dao工厂类
 */
public class FlexDAOFactory {
	/**
	 * Shared factory. It stays null until the first getInstance call creates it.
	 */
	private static FlexDAOFactory instance = null;
	//ITcRequirement
	private ITcRequirementDAO tcRequirementDAO = null;
	//IUpload
	private IUploadDAO uploadDAO = null;
	//ITcPlanDAO
	private ITcPlanDAO planDAO = null;
	//ITcSetRunDAO
	private ITcSetRunDAO setRunDAO = null;
	//ITaskMange
	private ITaskManageDAO taskManageDAO = null;
	//planVersionDao
	private IPlanVersionReqDao versionReqDao = null;
	//planVersionService
	private IPlanVersionReqService versionReqService = null;
	//TestCaseExtendDAO
	private ITestCaseExtendDAO caseExtendDAO = null;
	//TcRequirementExtendDAO
	private ITcRequirementExtendDAO reqExtendDAO = null;
	//TestCaseCongfigDAO
	private ITestCaseConfigDAO caseConfigDAO = null;
	/**
	 * Like every cache field here, null means not yet built. Once a getter sets the field, nothing
	 * in this class resets or replaces it.
	 */
	private IProjectAttributeDAO projectAttDao = null;
	private IProjectBaseInfoDAO projectBaseInfoDAO = null;
	private ISystemDAO systemDAO = null;
	
	private IBugViewDAO bugViewDao = null;
	
	private IRptDataDAO rptDataDAO = null;

	private ICustomReporotDao customReportDao = null;
	
	private IProjectDocumentDao projectDocumentDao = null;
	//login
	private ILoginDao loginDao=null;
	
	//IPmTaskCodeDao
	private IPmTaskCodeDao iPmTaskCodeDao=null;
	
	/**
	 * Filled by getIProjectScopeDao with a ProjectScopeDaoImpl.
	 */
	private IProjectScopeDao iProjectScopeDao=null;
	//合同
	private IContractDao iContractDao=null;
	
	/**
	 * The five fields from here down are filled by the first five getters below, in reverse order
	 * of declaration.
	 */
	private TempletManageDao templetDao = null;
	private ProjectRescourceCurveDao projectRescourceCurveDao = null;
	private CompanyResourceDao companyResourceDao = null;
	private EarnedValueAnalysisDao earnedValueAnalysisDao = null;
	private PCBStandardManageDao pcbStaManaDao = null;
	
	/**
	 * Synchronized on the class, so the null check and the assignment run as one step. Two threads
	 * racing on the very first call therefore both receive the same factory.
	 */
	public static synchronized FlexDAOFactory getInstance(){
		if(instance == null){
			// Built through the implicit no-argument constructor; the factory holds no constructor
			// logic of its own.
			instance = new FlexDAOFactory();
		}
		return instance;
	}
	/**
	 * First call finds pcbStaManaDao null, builds a PCBStandardManageDaoImpl and stores it. A
	 * second call skips construction and returns the identical object, so every caller of this
	 * factory shares one instance.
	 */
	public PCBStandardManageDao getPCBStandardManageDao() {
		if(null==pcbStaManaDao){
			pcbStaManaDao = new PCBStandardManageDaoImpl();
		}
		return pcbStaManaDao;
	}
	/**
	 * Same cache-on-first-use pattern, producing an EarnedValueAnalysisDaoImpl.
	 */
	public EarnedValueAnalysisDao getEarnedValueAnalysisDao() {
		if(null==earnedValueAnalysisDao){
			earnedValueAnalysisDao = new EarnedValueAnalysisDaoImpl();
		}
		return earnedValueAnalysisDao;
	}
	/**
	 * Returns the single cached CompanyResourceDaoImpl, creating it on the first call.
	 */
	public CompanyResourceDao getCompanyResourceDao() {
		if(null==companyResourceDao){
			companyResourceDao = new CompanyResourceDaoImpl();
		}
		return companyResourceDao;
	}
	/**
	 * Returns the single cached ProjectRescourceCurveDaoImpl, creating it on the first call.
	 */
	public ProjectRescourceCurveDao getProjectRescourceCurveDao() {
		if(null==projectRescourceCurveDao){
			projectRescourceCurveDao = new ProjectRescourceCurveDaoImpl();
		}
		return projectRescourceCurveDao;
	}
	/**
	 * Caches into templetDao, whose name differs from the getter's; a TempletManageDaoImpl is
	 * built on the first call.
	 */
	public TempletManageDao getTempletManageDao() {
		if(null==templetDao){
			templetDao = new TempletManageDaoImpl();
		}
		return templetDao;
	}
	/**
	 * The contract data-access object, built once as a ContractDaoImpl.
	 */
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
	 * Builds a PmTaskCodeDaoImp on the first call and reuses it afterwards.
	 */
	public IPmTaskCodeDao getIPmTaskCodeDao() {
		if(null==iPmTaskCodeDao){
			iPmTaskCodeDao = new PmTaskCodeDaoImp();
		}
		return iPmTaskCodeDao;
	}
	/**
	 * Caches into loginDao; a LoginDaoImpl is built on the first call.
	 */
	public ILoginDao getILoginDao() {
		if(null==loginDao){
			loginDao = new LoginDaoImpl();
		}
		return loginDao;
	}
	
	
	/**
	 * Stores an IProjectDocumentDaoImp in projectDocumentDao on the first call.
	 */
	public IProjectDocumentDao getIProjectDocumentDao() {
		if(null==projectDocumentDao){
			projectDocumentDao = new IProjectDocumentDaoImp();
		}
		return projectDocumentDao;
	}
	
	/**
	 *创建ITcRequirementDAO实现类
	 */
	public ITcRequirementDAO getTcRequirementDAO(){
		// Caches into tcRequirementDAO, so repeated calls hand back the same TcRequirementDAO.
		if(null==tcRequirementDAO){
			tcRequirementDAO = new TcRequirementDAO();
		}
		return tcRequirementDAO;
	}
	/**
	 *创建ITcPlanDAO实现类
	 */
	public ITcPlanDAO getTcPlanDAO(){
		// The field is named planDAO, not tcPlanDAO; a TcPlanDAO is built on the first call.
		if(null==planDAO){
			planDAO = new TcPlanDAO();
		}
		return planDAO;
	}
	/**
	 *创建IUploadDAO实现类
	 */
	public IUploadDAO getUploadDAO(){
		// An UploadDAO is created on the first call and returned on every later one.
		if(null==uploadDAO){
			uploadDAO = new UploadDAO();
		}
		return uploadDAO;
	}
	/**
	 *创建ITcSetRunDAO实现类
	 */
	public ITcSetRunDAO getTcSetRunDAO(){
		// Caches into setRunDAO; a TcSetRunDAO is built on the first call.
		if(null==setRunDAO){
			setRunDAO = new TcSetRunDAO();
		}
		return setRunDAO;
	}
	/**
	 *创建ITaskManageDAO实现类
	 */
	public ITaskManageDAO getTaskManageDAO(){
		// A TaskManageDAO is built on the first call and then reused.
		if(null==taskManageDAO){
			taskManageDAO = new TaskManageDAO();
		}
		return taskManageDAO;
	}
	/**
	 *创建IPlanVersionReqDao实现类
	 */
	public IPlanVersionReqDao getVersionReqDao(){
		// Builds a PlanVersionReqDaoImpl on the first call and reuses it afterwards.
		if(null==versionReqDao){
			versionReqDao = new PlanVersionReqDaoImpl();
		}
		return versionReqDao;
	}
	/**
	 *创建IPlanVersionReqService实现类
	 */
	public IPlanVersionReqService getVersionReqService(){
		// The only getter that returns a service object rather than a DAO. It is still created
		// once as a PlanVersionReqServiceImpl and cached like the others.
		if(null==versionReqService){
			versionReqService = new PlanVersionReqServiceImpl();
		}
		return versionReqService;
	}
	/**
	 *创建TcRequirementExtendDAO实现类
	 */
	public ITcRequirementExtendDAO getTcRequirementExtendDAO(){
		// Caches into reqExtendDAO; a TcRequirementExtendDAO is built on the first call.
		if(null==reqExtendDAO){
			reqExtendDAO = new TcRequirementExtendDAO();
		}
		return reqExtendDAO;
	}
	/**
	 *创建TestCaseExtendDAO实现类
	 */
	public ITestCaseExtendDAO getTestCaseExtendDAO(){
		// Caches into caseExtendDAO; a TestCaseExtendDAO is built on the first call.
		if(null==caseExtendDAO){
			caseExtendDAO = new TestCaseExtendDAO();
		}
		return caseExtendDAO;
	}
	/**
	 *创建TestCaseConfigDAO实现类
	 */
	public ITestCaseConfigDAO getTestCaseConfigDAO(){
		// Caches into caseConfigDAO; a TestCaseConfigDAO is built on the first call.
		if(null==caseConfigDAO){
			caseConfigDAO = new TestCaseConfigDAO();
		}
		return caseConfigDAO;
	}
	/**
	 *创建IProjectAttributeDao实现类
	 */
	public IProjectAttributeDAO getProjectAttributeDao() {
		// Builds a ProjectAttributeDaoImpl into projectAttDao on the first call.
		if(null==projectAttDao){
			projectAttDao = new ProjectAttributeDaoImpl();
		}
		return projectAttDao;
	}
	/**
	 * 创建IBugViewDAO实现类
	 */
	public IBugViewDAO getBugViewDAO(){
		// Builds a BugViewDAO into bugViewDao on the first call.
		if(null==bugViewDao){
			bugViewDao = new BugViewDAO();
		}
		return bugViewDao;
	}
	
	public IProjectBaseInfoDAO getProjectBaseInfoDAO() {
		// Builds a ProjectBaseInfoDAO on the first call; later calls return that object.
		if(null==projectBaseInfoDAO){
			projectBaseInfoDAO = new ProjectBaseInfoDAO();
		}
		return projectBaseInfoDAO;
	}
	
	/**
	 * The getter name says Report, while the interface and class keep the Reporot spelling. The
	 * cached object is a CustomReporotDao.
	 */
	public ICustomReporotDao getCustomReportDAO(){
		if(null==customReportDao){
			customReportDao = new CustomReporotDao();
		}
		return customReportDao;
		
	}
	
	
	/**
	 * Builds a SystemDAO into systemDAO once and reuses it.
	 */
	public ISystemDAO getSystemDAO(){
		if(null==systemDAO){
			systemDAO = new SystemDAO();
		}
		return systemDAO;
		
	}
	/**
	 * Last cached getter. A RptDataDAO is created on the first call and returned unchanged on
	 * later calls.
	 */
	public IRptDataDAO getRptDataDAO() {
		if (null == rptDataDAO) {
			rptDataDAO = new RptDataDAO();
		}
		return rptDataDAO;
	}
}
