/*
 * Hands out service objects to callers through one shared factory that getInstance returns. Each
 * getter checks its own private field. On the first call it builds the matching implementation
 * with a no-argument constructor and stores it, so later calls on the same factory get that same
 * object back. Four getters work differently: getTcReqFileService, getTcRequirementExtendService,
 * getBugManageService and getProjectProcessService build a fresh object on every call and
 * overwrite their field. The fields and the static instance are the only state. No getter calls
 * another, so the only order callers must keep is to get the factory first.
 */
package com.lormeria.cbod.flex.Factory;

import com.ixvavex.report.service.IReportSysService;
import com.ixvavex.report.service.IReportTemplateService;
import com.ixvavex.report.service.impl.ReportSysServiceImpl;
import com.ixvavex.report.service.impl.ReportTemplateServiceImpl;
import com.lormeria.cbod.flex.mc.service.impl.RunListServiceimpl;
import com.lormeria.cbod.flex.mc.service.inter.RunListService;
import com.lormeria.cbod.flex.service.impl.AdjustmentBudgetService;
import com.lormeria.cbod.flex.service.impl.AttendanceCheckServiceImp;
import com.lormeria.cbod.flex.service.impl.AttendanceServiceImpl;
import com.lormeria.cbod.flex.service.impl.AttributeServiceImpl;
import com.lormeria.cbod.flex.service.impl.BugFileServiceImpl;
import com.lormeria.cbod.flex.service.impl.BugManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.CanlendarManagementServiceImpl;
import com.lormeria.cbod.flex.service.impl.CompanyManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.CompanyResourceServiceImpl;
import com.lormeria.cbod.flex.service.impl.ContractServiceImpl;
import com.lormeria.cbod.flex.service.impl.CustomReporotServiceImpl;
import com.lormeria.cbod.flex.service.impl.DataDictionaryServiceImpl;
import com.lormeria.cbod.flex.service.impl.DepartmentServiceImpl;
import com.lormeria.cbod.flex.service.impl.DocumentManagementServiceImp;
import com.lormeria.cbod.flex.service.impl.EarnedValueAnalysisServiceImpl;
import com.lormeria.cbod.flex.service.impl.EmailManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.ExportProjectToXml;
import com.lormeria.cbod.flex.service.impl.ImportXMLServiceImpl;
import com.lormeria.cbod.flex.service.impl.LoginHistoryServiceImpl;
import com.lormeria.cbod.flex.service.impl.MainServiceImpl;
import com.lormeria.cbod.flex.service.impl.NewSourcePlanServiceImpl;
import com.lormeria.cbod.flex.service.impl.NewTipsServiceImpl;
import com.lormeria.cbod.flex.service.impl.PCBServiceImpl;
import com.lormeria.cbod.flex.service.impl.PCBStandardManageserviceImpl;
import com.lormeria.cbod.flex.service.impl.PmCategoryService;
import com.lormeria.cbod.flex.service.impl.PmFinanceService;
import com.lormeria.cbod.flex.service.impl.PmRiskService;
import com.lormeria.cbod.flex.service.impl.PmTaskCodeGroupServiceImp;
import com.lormeria.cbod.flex.service.impl.PmTaskCodeServiceImp;
import com.lormeria.cbod.flex.service.impl.ProjectManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.ProjectRescourceCurveServiceImpl;
import com.lormeria.cbod.flex.service.impl.ProjectScopeServiceImpl;
import com.lormeria.cbod.flex.service.impl.ProjectServiceImpl;
import com.lormeria.cbod.flex.service.impl.ResourceServiceImpl;
import com.lormeria.cbod.flex.service.impl.RoleManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.ScrumManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.SupplierManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.SvnManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.SysEpsServiceImpl;
import com.lormeria.cbod.flex.service.impl.SysServiceImpl;
import com.lormeria.cbod.flex.service.impl.TPIServiceImpl;
import com.lormeria.cbod.flex.service.impl.TaskCodeServiceImpl;
import com.lormeria.cbod.flex.service.impl.TaskManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcPlanServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcReqFileServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcRequirementServiceExtendImpl;
import com.lormeria.cbod.flex.service.impl.TcSetRunServiceImpl;
import com.lormeria.cbod.flex.service.impl.TempletManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.TestSetServiceImpl;
import com.lormeria.cbod.flex.service.impl.UserAccountServiceImpl;
import com.lormeria.cbod.flex.service.impl.UserAcountServiceUserManageImpl;
import com.lormeria.cbod.flex.service.inter.AttendanceCheckService;
import com.lormeria.cbod.flex.service.inter.AttendanceService;
import com.lormeria.cbod.flex.service.inter.AttributeService;
import com.lormeria.cbod.flex.service.inter.BugFileService;
import com.lormeria.cbod.flex.service.inter.BugManageService;
import com.lormeria.cbod.flex.service.inter.CanlendarManagementService;
import com.lormeria.cbod.flex.service.inter.CompanyManageService;
import com.lormeria.cbod.flex.service.inter.CompanyResourceService;
import com.lormeria.cbod.flex.service.inter.DepartmentService;
import com.lormeria.cbod.flex.service.inter.DocumentManagementService;
import com.lormeria.cbod.flex.service.inter.EarnedValueAnalysisService;
import com.lormeria.cbod.flex.service.inter.EmailManageService;
import com.lormeria.cbod.flex.service.inter.IAdjustmentBudgetService;
import com.lormeria.cbod.flex.service.inter.IContractService;
import com.lormeria.cbod.flex.service.inter.ICustomReporotService;
import com.lormeria.cbod.flex.service.inter.IDataDictionaryService;
import com.lormeria.cbod.flex.service.inter.INewTipsService;
import com.lormeria.cbod.flex.service.inter.IPmFinanceService;
import com.lormeria.cbod.flex.service.inter.IPmRiskService;
import com.lormeria.cbod.flex.service.inter.IPmTaskCodeGroupService;
import com.lormeria.cbod.flex.service.inter.IPmTaskCodeService;
import com.lormeria.cbod.flex.service.inter.IProjectScopeService;
import com.lormeria.cbod.flex.service.inter.IUserAccountService;
import com.lormeria.cbod.flex.service.inter.LoginHistoryService;
import com.lormeria.cbod.flex.service.inter.MainService;
import com.lormeria.cbod.flex.service.inter.NewSourcePlanService;
import com.lormeria.cbod.flex.service.inter.PCBService;
import com.lormeria.cbod.flex.service.inter.PCBStandardManageService;
import com.lormeria.cbod.flex.service.inter.ProjectManageService;
import com.lormeria.cbod.flex.service.inter.ProjectRescourceCurveService;
import com.lormeria.cbod.flex.service.inter.ProjectService;
import com.lormeria.cbod.flex.service.inter.ResourceService;
import com.lormeria.cbod.flex.service.inter.RoleManageService;
import com.lormeria.cbod.flex.service.inter.ScrumManageService;
import com.lormeria.cbod.flex.service.inter.SupplierManageService;
import com.lormeria.cbod.flex.service.inter.SvnManageService;
import com.lormeria.cbod.flex.service.inter.SysEpsService;
import com.lormeria.cbod.flex.service.inter.SysService;
import com.lormeria.cbod.flex.service.inter.TPIService;
import com.lormeria.cbod.flex.service.inter.TaskCodeService;
import com.lormeria.cbod.flex.service.inter.TaskManageService;
import com.lormeria.cbod.flex.service.inter.TcPlanService;
import com.lormeria.cbod.flex.service.inter.TcReqFileService;
import com.lormeria.cbod.flex.service.inter.TcRequirementExtendService;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;
import com.lormeria.cbod.flex.service.inter.TcSetRunService;
import com.lormeria.cbod.flex.service.inter.TempletManageService;
import com.lormeria.cbod.flex.service.inter.TestCaseService;
import com.lormeria.cbod.flex.service.inter.TestSetService;
import com.lormeria.cbod.flex.service.inter.UserAcountService;
import com.lormeria.cbod.flex.service.impl.ApkServiceImpl;
import com.lormeria.cbod.flex.service.impl.DeleteHistoryServiceImpl;
import com.lormeria.cbod.flex.service.impl.EXTExecutorServiceImpl;
import com.lormeria.cbod.flex.service.impl.PriorityServiceImpl;
import com.lormeria.cbod.flex.service.impl.ProjectAttributeServiceImpl;
import com.lormeria.cbod.flex.service.impl.ProjectProcessService;
import com.lormeria.cbod.flex.service.impl.TcComServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcDataportServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcRequirementServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcSceneServiceImpl;
import com.lormeria.cbod.flex.service.impl.TestCaseServiceImpl;
import com.lormeria.cbod.flex.service.inter.ApkService;
import com.lormeria.cbod.flex.service.inter.DeleteHistoryService;
import com.lormeria.cbod.flex.service.inter.EXTExecutorService;
import com.lormeria.cbod.flex.service.inter.IProjectAttributeService;
import com.lormeria.cbod.flex.service.inter.IProjectProcessService;
import com.lormeria.cbod.flex.service.inter.PriorityService;
import com.lormeria.cbod.flex.service.inter.TcComService;
import com.lormeria.cbod.flex.service.inter.TcDataportService;
import com.lormeria.cbod.flex.service.inter.TcSceneService;
import com.lormeria.cbod.flex.service.inter.UserAccountService;

/**
 * 获取服务层实例的工厂类
 */
public class ServiceFactory {

	/**
	 * Holds the factory that getInstance hands out. It is null until the first call and nothing in
	 * this class clears it afterwards, so every cached service below is reached through this one
	 * object.
	 */
	private static ServiceFactory instance=null;
	/**
	 * Each field from here on is a lazy cache for one getter. Null means the service has not been
	 * built yet. After the first call the field holds the implementation that every later call
	 * returns. A few fields are instead reassigned on every call; their getters show which ones.
	 */
	private TcRequirementService  tcRequirementService=null;
	/**
	 * Backs getTcRequirementExtendService, which replaces it on every call, so it only ever holds
	 * the most recently built object.
	 */
	private TcRequirementExtendService reqExtendService=null;
	private TestCaseService testCaseService=null;
	private TestSetService testSetService=null;
	private EmailManageService emailManageService=null;
	/**
	 * Backs getUserAccountServiceImpl with the IUserAccountService type. It is separate from
	 * userAcountService below, which has a different interface and a different implementation.
	 */
	private IUserAccountService userAccountService=null;
	private ProjectService projectService=null;
	private TcPlanService tcPlanService=null;
	private AttributeService attributeService=null;
	private LoginHistoryService loginHistoryService =null;
	private TcSetRunService tcSetRunService =null;
	private TaskManageService taskManagerService=null;
	private INewTipsService newsTipsService=null;
	/**
	 * Like reqExtendService, this field is assigned anew on every getTcReqFileService call rather
	 * than checked for null.
	 */
	private TcReqFileService tcReqFileService=null;
	private AttendanceService attendanceService=null;
	/**
	 * The field adCheckSerice, spelled as it stands, is read and written only by
	 * getAttendanceCheckService.
	 */
	private AttendanceCheckService adCheckSerice = null;
	private TPIService tPIService=null;
	private ICustomReporotService customReportService =null;
	private UserAcountService userAcountService=null;
	private DocumentManagementService documentManagementService=null;
	private CompanyManageService companyManageService=null;
	private SupplierManageService supplierManageService=null;
	private DepartmentService departmentService=null;
	private ResourceService resourceService=null;
	private SysEpsService sysEpsService=null;
	private CanlendarManagementService canlendarManagementService=null;
	private ProjectManageService projectManageService=null;
	private RoleManageService roleManageService=null;
	/**
	 * The field abuegetService backs getIAdjustmentBudgetService.
	 */
	private IAdjustmentBudgetService abuegetService=null;
	private IPmTaskCodeService pmTaskCodeService=null;
	private IPmTaskCodeGroupService iPmTaskCodeGroupService=null;
	/**
	 * Declared with the concrete class PmCategoryService rather than an interface, so
	 * getPmCategoryService hands callers the class itself.
	 */
	private PmCategoryService pmCategoryService=null;
	private NewSourcePlanService newSourcePlanService=null;
	/**
	 * The field iProjectScopeBiz backs getIProjectScopeService.
	 */
	private IProjectScopeService iProjectScopeBiz=null;
	private IContractService iContractService=null;
	private PCBService pcbService=null;
	private TempletManageService tempService=null;
	private MainService mainService=null;
	private TaskCodeService taskCodeService=null;
	/**
	 * This field and the next hold concrete classes, not interfaces, and their getters return
	 * those same concrete types.
	 */
	private ExportProjectToXml exportProjectToXml=null;
	private ImportXMLServiceImpl importXMLServiceImpl=null;
	/**
	 * The generically named field service belongs only to getSysService.
	 */
	private SysService service = null;
	private ScrumManageService scrumManageService=null;
	private SvnManageService svnManageService=null;
	private IPmFinanceService iPmFinanceService=null;
	private ProjectRescourceCurveService projectRescourceCurveService = null;
	private CompanyResourceService companyResourceService = null;
	private EarnedValueAnalysisService earnedValueAnalysisService = null;
	/**
	 * The field pcbManaSer backs getPCBStandardManageService.
	 */
	private PCBStandardManageService pcbManaSer = null;
	private IDataDictionaryService dataDictionaryService = null;
	private IPmRiskService pmRiskService =null;
	private IReportSysService reportSysService=null;
	private IReportTemplateService reportTemplateService=null;
	private RunListService runListService=null;
	private BugFileService bugFileService=null;
	/**
	 * Backs getBugManageService, which overwrites this field on each call instead of reusing it.
	 */
	private BugManageService bugManageService=null;
    /**
     * 获取服务层的实例
     * @return ServiceFactory
     */
	public synchronized static ServiceFactory getInstance() {
		// Because getInstance is synchronized, the null check and the construction happen as one
		// step. Without that, two threads arriving together could each see null, and two factories
		// could be created.
		if (instance == null) {
			instance = new ServiceFactory();
		}
		// Every call after the first returns this same object, which is what lets the per-field
		// caches be shared by all callers that use getInstance.
		return instance;
	}

	/**
     * 获取基础信息管理的实例
     * @return PCBStandardManageService
     */
	public PCBStandardManageService getPCBStandardManageService() {
		// Shows the pattern that each cached getter follows. The first call sees null, builds a
		// PCBStandardManageserviceImpl and stores it in pcbManaSer. A second call skips the branch
		// and returns that stored object.
		if (pcbManaSer == null) {
			pcbManaSer = new PCBStandardManageserviceImpl();
		}
		return pcbManaSer;
	}

	/**
     * 获取挣值分析的实例
     * @return EarnedValueAnalysisService
     */
	public EarnedValueAnalysisService getEarnedValueAnalysisService() {
		// The cache is a field of this factory object, so the service is shared only among callers
		// that reach it through the same factory.
		if (earnedValueAnalysisService == null) {
			earnedValueAnalysisService = new EarnedValueAnalysisServiceImpl();
		}
		return earnedValueAnalysisService;
	}
	
	
	/**
     * 获取公司资源管理的实例
     * @return CompanyResourceService
     */
	public CompanyResourceService getCompanyResourceService() {
		// CompanyResourceService here and CompanyManageService further down are separate caches
		// with separate implementation classes.
		if (companyResourceService == null) {
			companyResourceService = new CompanyResourceServiceImpl();
		}
		return companyResourceService;
	}
	
	/**
     * 获取项目资源管理的实例
     * @return ProjectRescourceCurveService
     */
	public ProjectRescourceCurveService getProjectRescourceCurveService() {
		// Callers receive the ProjectRescourceCurveService interface type, so they depend only on
		// it and the implementation can be changed on this line alone.
		if (projectRescourceCurveService == null) {
			projectRescourceCurveService = new ProjectRescourceCurveServiceImpl();
		}
		return projectRescourceCurveService;
	}

	/**
     * 获取Svn管理的实例
     * @return SvnManageService
     */
	public SvnManageService getSvnManageService() {
		// The factory passes no arguments or configuration to SvnManageServiceImpl; the
		// constructor runs with nothing from the caller.
		if (svnManageService == null) {
			svnManageService = new SvnManageServiceImpl();
		}
		return svnManageService;
	}
	
	/**
     * 获取项目首页的实例
     * @return MainService
     */
	public MainService getMainService(){
		// Construction is deferred until this first call, so any work done in the MainServiceImpl
		// constructor happens here and not when the factory is created.
		if(mainService == null){
			mainService = new MainServiceImpl();
		}
		return mainService;
	}
	
	/**
	 * 获取项目数据服务
	 */
	public SysService getSysService(){
		// Only this getter reads or writes the field named service.
		if(service == null){
			service = new SysServiceImpl();
		}
		return service;
	}
	
	/**
	 * 获取分层解析类
	 */
	public ImportXMLServiceImpl getImportXMLServiceImpl(){
		// Returns the concrete ImportXMLServiceImpl type. Callers therefore depend on the class
		// itself, and changing the implementation here would change their type too.
		if(importXMLServiceImpl == null){
			importXMLServiceImpl=new ImportXMLServiceImpl();
		}
		return importXMLServiceImpl;
	}
	
	/**
	 * 获取导出项目实现类
	 */
	public ExportProjectToXml getExportProjectToXml(){
		// Also returns a concrete class, ExportProjectToXml, with the same lazy caching as the
		// interface-typed getters.
		if(exportProjectToXml == null){
			exportProjectToXml = new ExportProjectToXml();
		}
		return exportProjectToXml;
	}
	
	/**
     * 获取项目模板的实例
     * @return TempletManageService 
     */
	public TempletManageService getTempletManageService(){
		// The backing field is tempService, and the object built is TempletManageServiceImpl.
		if(tempService == null){
			tempService = new TempletManageServiceImpl();
		}
		return tempService;
	}
	
	/**
     * 获取项目合同的实例
     * @return IContractService 
     */
	public IContractService getIContractService(){
		if(iContractService == null){
			iContractService = new ContractServiceImpl();
		}
		return iContractService;
	}

	/**
     * 获取WBS的实例
     * @return IProjectScopeService
     */
	public IProjectScopeService getIProjectScopeService(){
		// The ProjectScopeServiceImpl built here is stored in iProjectScopeBiz and returned on
		// every later call.
		if(iProjectScopeBiz == null){
			iProjectScopeBiz = new ProjectScopeServiceImpl();
		}
		return iProjectScopeBiz;
	}
    
	/**
     * 获取WBS组
     * @return IPmTaskCodeGroupService 
     */
	public IPmTaskCodeGroupService getIPmTaskCodeGroupService(){
		  // Backs the task-code group service with PmTaskCodeGroupServiceImp, a class name ending
		  // in Imp rather than Impl.
		  if(iPmTaskCodeGroupService ==null){
		    	iPmTaskCodeGroupService = new PmTaskCodeGroupServiceImp();
		    	}
	    	return iPmTaskCodeGroupService;
	}
	
	/**
     * 获取WBS
     * @return IPmTaskCodeService 
     */
	public IPmTaskCodeService getIPmTaskCodeService(){
		 if(pmTaskCodeService ==null){
			 pmTaskCodeService = new PmTaskCodeServiceImp();
			 }
	    	return pmTaskCodeService;
	}
	
	/**
     * 获取调整预算
     * @return IAdjustmentBudgetService 
     */
	public IAdjustmentBudgetService getIAdjustmentBudgetService(){
		// The implementation class AdjustmentBudgetService has no Impl suffix and is stored under
		// the IAdjustmentBudgetService interface type.
		if(abuegetService==null){
			abuegetService=new AdjustmentBudgetService();
		}
		return abuegetService;
	}
	
	/**
     * 获取文档管理
     * @return DocumentManagementService 
     */
	public DocumentManagementService getDocumentManagementService(){
		// DocumentManagementServiceImp is built on first use and the same object is returned from
		// then on.
		if(documentManagementService == null){
			documentManagementService =new DocumentManagementServiceImp();
		}
		return documentManagementService;
				
	}
	
	/**
     * 获取考勤统计
     * @return AttendanceCheckService 
     */
	public AttendanceCheckService getAttendanceCheckService(){
		// The object built here is shared by all later callers of getAttendanceCheckService. It is
		// separate from the AttendanceService cached by getAttendanceService.
		if(adCheckSerice == null){
			adCheckSerice = new AttendanceCheckServiceImp();
		}
		return adCheckSerice;
	}
	
	/**
     * 获取用户登录
     * @return IUserAccountService 
     */
	public IUserAccountService getUserAccountServiceImpl(){
		// Returns IUserAccountService. The similarly spelled getUserAcountServiceImpl returns a
		// different interface, so choose the getter by the type you need.
		if(userAccountService ==null){
			userAccountService  = new UserAccountServiceImpl();
		}
		return userAccountService ;
	}
	
	/**
     * 获取需求管理
     * @return TcRequirementService 
     */
	public TcRequirementService getTcRequirementService() {
		if(tcRequirementService==null){
			// The class is written with its full package name even though it is also imported;
			// both refer to the same TcRequirementServiceImpl.
			tcRequirementService = new com.lormeria.cbod.flex.service.impl.TcRequirementServiceImpl();
		}
		return tcRequirementService;
	}
	
	/**
     * 获取测试用例
     * @return TestCaseService 
     */
	public TestCaseService getTestCaseService() {
		if(testCaseService==null){
			// As above, TestCaseServiceImpl is named with its full package and cached in
			// testCaseService on the first call.
			testCaseService=new com.lormeria.cbod.flex.service.impl.TestCaseServiceImpl();
		}
		return testCaseService;
	}
	
	/**
     * 获取测试集
     * @return TestSetService 
     */
	public TestSetService getTestSetService() {
		if(testSetService==null){
			// TestSetServiceImpl is created once and stays in testSetService for the life of the
			// factory.
			testSetService=new TestSetServiceImpl();
		}
		return testSetService;
	}

	/**
     * 获取项目管理
     * @return ProjectService 
     */
	public ProjectService getProjectService() {
		if(projectService==null){
			// ProjectService here and ProjectManageService from getProjectManageService are
			// independent caches backed by different implementation classes.
			projectService=new ProjectServiceImpl();
		}
		return projectService;
	}

	/**
     * 获取系统管理角色
     * @return RoleManageService
     */
	public RoleManageService getRoleManageService() {
		if(roleManageService==null){
			// The first call builds RoleManageServiceImpl, and later calls return that same role
			// service object.
			roleManageService= new RoleManageServiceImpl();
		}
		return roleManageService;
	}
	
	/**
     * 获取邮件管理
     * @return EmailManageService
     */
	public EmailManageService getEmailManageService() {
		if(emailManageService==null){
			// EmailManageServiceImpl is built lazily, so its constructor runs on the first request
			// for the email service, not at startup.
			emailManageService= new EmailManageServiceImpl();
		}
		return emailManageService;
	}

	/**
     * 获取测试计划
     * @return TcPlanService
     */
	public TcPlanService getTcPlanService() {
		if(tcPlanService==null){
			// Cached in tcPlanService; all callers through the shared factory receive the same
			// TcPlanServiceImpl.
			tcPlanService= new TcPlanServiceImpl();
		}
		return tcPlanService;
	}
	
	/**
     * 获取属性管理
     * @return AttributeService
     */
	public AttributeService getAttributeService() {
		if(attributeService==null){
			// AttributeServiceImpl is stored in attributeService on first use.
			attributeService=new AttributeServiceImpl();
		}
		return attributeService;
	}
	
	/**
     * 获取登录历史
     * @return LoginHistoryService
     */
	public LoginHistoryService getLoginHistoryService() {
		if(loginHistoryService==null){
			// LoginHistoryServiceImpl is built once and then reused for every caller.
			loginHistoryService=new LoginHistoryServiceImpl();
		}
		return loginHistoryService;
	}
	
	/**
     * @return TcSetRunService
     */
	public TcSetRunService getTcSetRunService() {
		if(tcSetRunService==null){
			// TcSetRunServiceImpl is cached like the others, unlike the two requirement-file
			// services just below it, which are rebuilt on each call.
			tcSetRunService=new TcSetRunServiceImpl();
		}
		return tcSetRunService;
	}
	
	/**
     * @return TaskManageService
     */
	public TaskManageService getTaskManageServiceImpl(){
		if (taskManagerService==null) {
			// The getter name ends in Impl, but it returns the TaskManageService interface. The
			// backing field is taskManagerService.
			taskManagerService=new TaskManageServiceImpl();
		}
		return taskManagerService;
		
	}

	/**
     * @return INewTipsService
     */
	public INewTipsService getNewsTipsService() {
		if (newsTipsService==null) {
			// The field newsTipsService holds a NewTipsServiceImpl under the INewTipsService
			// interface.
			newsTipsService=new NewTipsServiceImpl();
		}
		return newsTipsService;
	}
	
	/**
     * 每次调用都创建新实例
     * @return TcReqFileService
     */
	public TcReqFileService  getTcReqFileService(){
		// Because the field is overwritten on every call, two callers never share an object
		// through this getter. State held inside one returned object is not seen by the next
		// caller.
		tcReqFileService= new TcReqFileServiceImpl();
		return tcReqFileService;
	}

	/**
     * 每次调用都创建新实例
     * @return TcRequirementExtendService
     */
	public TcRequirementExtendService getTcRequirementExtendService() {
		// The object left from the previous call is simply replaced. The factory keeps no
		// reference to earlier objects, so each one lasts only as long as its caller holds it.
		reqExtendService=  new TcRequirementServiceExtendImpl();
		return reqExtendService;
	}
	/**
	 * 考勤
	  * @return AttendanceService
	 */
	public AttendanceService getAttendanceService() {
		if (attendanceService==null) {
			// AttendanceServiceImpl is built on the first call and returned unchanged afterwards.
			attendanceService=new AttendanceServiceImpl();
		}
		return attendanceService;
	}

	/**
	 * 维护统计信息
	  * @return TPIService
	 */
	public TPIService getTPIService() {
		if (tPIService==null) {
			// The field tPIService keeps the one TPIServiceImpl that every caller receives.
			tPIService=new TPIServiceImpl();
		}
		return tPIService;
	}
	
	/**
	 * 自定义报表
	  * @return ICustomReporotService
	 */
	public ICustomReporotService getCustomReporotServiceImpl(){
		if (customReportService==null) {
			// Returns ICustomReporotService backed by CustomReporotServiceImpl, cached in
			// customReportService.
			customReportService=new CustomReporotServiceImpl();
		}
		return customReportService;
	}
	
	/**
	 * Returns the UserAcountService interface backed by UserAcountServiceUserManageImpl. This
	 * cache is separate from the IUserAccountService that getUserAccountServiceImpl builds.
	 */
	public UserAcountService getUserAcountServiceImpl() {
		if (userAcountService == null) {
			userAcountService = new UserAcountServiceUserManageImpl();
		}
		return userAcountService;
	}

	/**
	 * 公司管理
	 * @return CompanyManageService
	 */
	public CompanyManageService getCompanyManageService() {
		// CompanyManageServiceImpl is created on the first call only.
		if (companyManageService == null) {
			companyManageService = new CompanyManageServiceImpl();
		}
		return companyManageService;
	}
	
	/**
	 * 供应商管理
	 * @return SupplierManageService
	 */
	public SupplierManageService getSupplierManageService() {
		// SupplierManageServiceImpl is cached in supplierManageService after it is first built.
		if (supplierManageService == null) {
			supplierManageService = new SupplierManageServiceImpl();
		}
		return supplierManageService;
	}
	
	/**
	 * 部门管理
	 * @return DepartmentService
	 */
	public DepartmentService getDepartmentService() {
		// The department service is built lazily and shared from then on.
		if (departmentService == null) {
			departmentService = new DepartmentServiceImpl();
		}
		return departmentService;
	}

	/**
	 *资源管理
	 *@return ResourceService
	 */
	public ResourceService getResourceService() {
		// ResourceServiceImpl is kept in resourceService. It is distinct from the company and
		// project resource services above.
		if (resourceService == null) {
			resourceService = new ResourceServiceImpl();
		}
		return resourceService;
	}
	
	/**
	 * 日历管理
	 * @return CanlendarManagementService
	 */
	public CanlendarManagementService getCanlendarManagementService() {
		// CanlendarManagementServiceImpl, spelled as it stands, is built once and reused.
		if (canlendarManagementService == null) {
			canlendarManagementService = new CanlendarManagementServiceImpl();
		}
		return canlendarManagementService;
	}
	
	/**
	 * 项目组织分解管理
	 * @return SysEpsService
	 */
	public SysEpsService getSysEpsService() {
		// SysEpsServiceImpl is cached on first use in sysEpsService.
		if (sysEpsService == null) {
			sysEpsService = new SysEpsServiceImpl();
		}
		return sysEpsService;
	}

	/**
	 * 项目管理
	 * @return ProjectManageService
	 */
	public ProjectManageService getProjectManageService() {
		// ProjectManageServiceImpl is built once and kept apart from the ProjectService cache.
		if (projectManageService ==null) {
			projectManageService = new ProjectManageServiceImpl();
		}
		return projectManageService;
	}
	/**
	 * 项目成员类型
	 * @return PmCategoryService
	 */
	public PmCategoryService getPmCategoryService() {
		if (pmCategoryService ==null) {
			// Builds the PmCategoryService class directly and returns it under that same class
			// type; no interface stands between callers and this implementation.
			pmCategoryService = new PmCategoryService();
		}
		return pmCategoryService;
	}
	  /**
     * @return NewSourcePlanService
     */
	   public  NewSourcePlanService getNewSourcePlanService(){
	    	// NewSourcePlanServiceImpl is created on the first call and returned for every call
	    	// after that.
	    	if (newSourcePlanService==null) {
	    		newSourcePlanService= new NewSourcePlanServiceImpl();
			}
	    	return newSourcePlanService;
	    }
	/**
	 * 上期成本
	 * @return PCBService
	 */
	public PCBService getPcbService() {
		if (pcbService == null) {
			// PCBServiceImpl is cached in pcbService. It is a separate object from the one kept by
			// getPCBStandardManageService.
			pcbService = new PCBServiceImpl();
		}
		return pcbService;
	}
	
	/**
	 * Caches TaskCodeServiceImpl in taskCodeService. This is independent of the IPmTaskCodeService
	 * held in pmTaskCodeService.
	 */
	public TaskCodeService getTaskCodeService(){
		if (taskCodeService == null) {
			taskCodeService = new TaskCodeServiceImpl();
		}
		return taskCodeService;
	}

	/**
     * 获取scrum管理的实例
     * @return ScrumManageService
     */
	public ScrumManageService getScrumManageService() {
		// ScrumManageServiceImpl is built on first request and shared afterwards.
		if (scrumManageService == null) {
			scrumManageService = new ScrumManageServiceImpl();
		}
		return scrumManageService;
	}
	
	/**
	 * 获取项目融资管理的实例
	 */
	public IPmFinanceService getIPmFinanceService(){
		if(iPmFinanceService == null){
			// PmFinanceService, a class without an Impl suffix, is the implementation stored
			// behind IPmFinanceService.
			iPmFinanceService = new PmFinanceService();
		}
		return iPmFinanceService;
	}
	
	/**
	 * 获取数据字典管理的实例
	 */
	public IDataDictionaryService getDataDictionaryService(){
		if(dataDictionaryService == null){
			// DataDictionaryServiceImpl is built once and returned as IDataDictionaryService.
			dataDictionaryService = new DataDictionaryServiceImpl();
		}
		return dataDictionaryService;
	}
	
	
	/**
	 * 获取项目新建风险管理的实例
	 */
	public IPmRiskService getPmRiskService(){
		if(pmRiskService ==  null){
			// PmRiskService is the class built here and handed out as IPmRiskService.
			pmRiskService = new PmRiskService();
		}
		return pmRiskService;
	}
	/**
	 * 获取报表
	 */
	public IReportSysService getReportSys(){
		if (reportSysService == null) {
			// The implementation comes from the com.ixvavex.report package, unlike the services
			// from this project built elsewhere in the class. It is cached the same way.
			reportSysService = new ReportSysServiceImpl();
		}
		// Callers receive only the IReportSysService interface from that package.
		return reportSysService;
	}
	
	/**
	 * This getter has no javadoc; it caches the report template service in reportTemplateService.
	 */
	public IReportTemplateService getReportTemplateService(){
		if (reportTemplateService == null) {
			// The report template implementation also comes from the com.ixvavex.report package and
			// is cached on first use like the others.
			reportTemplateService = new ReportTemplateServiceImpl();
		}
		return reportTemplateService;
	}
	
	
	/**
	 * 获取运行列表
	 */
	public RunListService getRunListService(){
		// RunListServiceimpl, with a lower-case impl, comes from the mc.service.impl package and
		// is cached in runListService.
		if (runListService == null) {
			runListService = new RunListServiceimpl();
		}
		return runListService;
	}
	
	// 缺陷文件管理
	public BugFileService getBugFileService(){
		// This service is cached once, while the neighbouring getBugManageService builds a new
		// object each time; the two share no state through the factory.
		if(bugFileService==null){
			bugFileService = new BugFileServiceImpl();
		}
		return bugFileService;
	}
	// 每次调用都创建新实例
	public BugManageService getBugManageService(){
		// Each call's object replaces the previous one in bugManageService. The field is never
		// checked for null, so the value returned always comes from the constructor that just ran.
		bugManageService = new BugManageServiceImpl();
		return bugManageService;
	}
	/**
	 * These fields are declared after the methods, but they behave the same: each starts null and
	 * is filled by its getter on first use. The exception is projectProcessService, which its
	 * getter reassigns on every call.
	 */
	private TcSceneService tcSceneService = null;
	private TcDataportService dataPortService = null;
	private TcComService tcComService = null;
	private DeleteHistoryService deleteHistoryService = null;
	private PriorityService priorityService = null;
	private EXTExecutorService exectorService = null;
	private IProjectProcessService projectProcessService = null;
	private IProjectAttributeService proAttService = null;
	private ApkService apkService = null;
	
	/**
	 * TcSceneServiceImpl is built on the first call and kept in tcSceneService.
	 */
	public TcSceneService getTcSceneService() {
		if (tcSceneService == null) {
			tcSceneService = new TcSceneServiceImpl();
		}
		
		return tcSceneService;
		
	}
	
	/**
	 * The backing field is named dataPortService, and it holds a TcDataportServiceImpl.
	 */
	public TcDataportService getTcDataportService() {
		if (dataPortService == null) {
			dataPortService = new TcDataportServiceImpl();
		}
		
		return dataPortService;
		
	}
	
	/**
	 * TcComServiceImpl is created once and returned from then on.
	 */
	public TcComService getTcComService() {
		if (tcComService == null) {
			tcComService = new TcComServiceImpl();
		}
		
		return tcComService;
		
	}
	
	/**
	 * PriorityServiceImpl is cached in priorityService after its first construction.
	 */
	public PriorityService getPriorityService(){
		if(priorityService == null){
			priorityService = new PriorityServiceImpl();
		}
		
		return priorityService;
	}

	/**
	 * DeleteHistoryServiceImpl is built lazily and reused.
	 */
	public DeleteHistoryService getDeleteHistoryService(){
		if(deleteHistoryService == null){
			deleteHistoryService = new DeleteHistoryServiceImpl();
		}
		
		return deleteHistoryService;
	}
	/**
	 * The field is spelled exectorService. The getter name ends in Impl, but it returns the
	 * EXTExecutorService interface.
	 */
	public EXTExecutorService getEXTExecutorServiceImpl(){
		if(exectorService == null){
			exectorService = new EXTExecutorServiceImpl();
		}
		return exectorService;
	}
	
	/**
	 * The field proAttService holds the ProjectAttributeServiceImpl built on the first call.
	 */
	public IProjectAttributeService getProAttributeService(){
		if(proAttService == null){
			proAttService = new ProjectAttributeServiceImpl();
		}
		return proAttService;
	}
	/**
	 * Like getBugManageService, this builds a new ProjectProcessService each time and overwrites
	 * the field, so no two calls return the same object.
	 */
	public IProjectProcessService getProjectProcessService(){
		projectProcessService = new ProjectProcessService();
		return projectProcessService;
	}
	/**
	 * ApkServiceImpl is built on first use and cached in apkService for all later callers.
	 */
	public ApkService getApkService(){
		if(apkService == null){
			apkService = new ApkServiceImpl();
		}
		return apkService;
	}
}
