/*
 * Supplies the application's service objects from one shared factory reached through getInstance.
 * Twenty of its getters build their implementation on first use and keep it in a field, so every
 * later caller receives the same object. Three getters, for request files, requirement extensions
 * and project processes, construct a new object on each call and overwrite their field. No getter
 * takes arguments or reads configuration, so each concrete class is fixed by the code here, and
 * construction and caching rely on plain null checks.
 */
package com.lormeria.cbod.flex.Factory;

import com.lormeria.cbod.flex.service.impl.ApkServiceImpl;
import com.lormeria.cbod.flex.service.impl.AttributeServiceImpl;
import com.lormeria.cbod.flex.service.impl.DeleteHistoryServiceImpl;
import com.lormeria.cbod.flex.service.impl.EXTExecutorServiceImpl;
import com.lormeria.cbod.flex.service.impl.EmailManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.NewTipsServiceImpl;
import com.lormeria.cbod.flex.service.impl.PriorityServiceImpl;
import com.lormeria.cbod.flex.service.impl.ProjectAttributeServiceImpl;
import com.lormeria.cbod.flex.service.impl.ProjectProcessService;
import com.lormeria.cbod.flex.service.impl.ProjectServiceImpl;
import com.lormeria.cbod.flex.service.impl.RoleManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.TaskManageServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcComServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcDataportServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcPlanServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcReqFileServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcRequirementServiceExtendImpl;
import com.lormeria.cbod.flex.service.impl.TcRequirementServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcSceneServiceImpl;
import com.lormeria.cbod.flex.service.impl.TcSetRunServiceImpl;
import com.lormeria.cbod.flex.service.impl.TestCaseServiceImpl;
import com.lormeria.cbod.flex.service.impl.TestSetServiceImpl;
import com.lormeria.cbod.flex.service.impl.UserAccountServiceImpl;
import com.lormeria.cbod.flex.service.inter.ApkService;
import com.lormeria.cbod.flex.service.inter.AttributeService;
import com.lormeria.cbod.flex.service.inter.DeleteHistoryService;
import com.lormeria.cbod.flex.service.inter.EXTExecutorService;
import com.lormeria.cbod.flex.service.inter.EmailManageService;
import com.lormeria.cbod.flex.service.inter.INewTipsService;
import com.lormeria.cbod.flex.service.inter.IProjectAttributeService;
import com.lormeria.cbod.flex.service.inter.IProjectProcessService;
import com.lormeria.cbod.flex.service.inter.PriorityService;
import com.lormeria.cbod.flex.service.inter.ProjectService;
import com.lormeria.cbod.flex.service.inter.RoleManageService;
import com.lormeria.cbod.flex.service.inter.TaskManageService;
import com.lormeria.cbod.flex.service.inter.TcComService;
import com.lormeria.cbod.flex.service.inter.TcDataportService;
import com.lormeria.cbod.flex.service.inter.TcPlanService;
import com.lormeria.cbod.flex.service.inter.TcReqFileService;
import com.lormeria.cbod.flex.service.inter.TcRequirementExtendService;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;
import com.lormeria.cbod.flex.service.inter.TcSceneService;
import com.lormeria.cbod.flex.service.inter.TcSetRunService;
import com.lormeria.cbod.flex.service.inter.TestCaseService;
import com.lormeria.cbod.flex.service.inter.TestSetService;
import com.lormeria.cbod.flex.service.inter.UserAccountService;

/**
 * Holds at most one object per cached service for as long as the factory lives, and the factory
 * itself lives in a static field.
 */
public class ServiceFactory {
	private static ServiceFactory instance = null;
	private TcRequirementService tcRequirementService = null;
	/**
	 * Overwritten by every call to getTcRequirementExtendService, so it holds only the most
	 * recently built object.
	 */
	private TcRequirementExtendService reqExtendService = null;
	private TcSceneService tcSceneService = null;
	private TestCaseService testCaseService = null;
	private TestSetService testSetService = null;
	private TcDataportService dataPortService = null;
	private TcComService tcComService = null;
	private UserAccountService userAccountService = null;
	private ProjectService projectService=null;
	private RoleManageService roleManageService=null;
	private EmailManageService emailManageService = null;
	private DeleteHistoryService deleteHistoryService = null;
	private PriorityService priorityService = null; 
	private TcPlanService tcPlanService = null;
	private AttributeService attributeService=null;
	private TcSetRunService tcSetRunService = null;
	private TaskManageService taskManagerService=null;
	private INewTipsService newsTipsService=null;
	/**
	 * Overwritten on each getTcReqFileService call rather than checked first.
	 */
	private TcReqFileService tcReqFileService =null;
	private EXTExecutorService exectorService = null;
	/**
	 * Overwritten on each getProjectProcessService call rather than checked first.
	 */
	private IProjectProcessService projectProcessService = null;
	private IProjectAttributeService proAttService = null;
	private ApkService apkService = null;
	
	/**
	 * The first call creates the factory; every later call returns that same object, so the
	 * service fields below are shared by all callers.
	 */
	public static ServiceFactory getInstance() {
		if (instance == null) {
			instance = new ServiceFactory();
		}
		
		return instance;
	}
	
	/**
	 * Lazy cache used by most getters: on the first call the field is null, so an implementation
	 * is built and stored, and each later call skips construction and returns the stored object.
	 */
	public UserAccountService getUserAccountServiceImpl() {
		if (userAccountService == null) {
			userAccountService = new UserAccountServiceImpl();
		}
		
		return userAccountService;
		
	}
	
	/**
	 * All callers share one TcRequirementServiceImpl, so any state that object keeps is visible to
	 * every one of them.
	 */
	public TcRequirementService getTcRequirementService() {
		if (tcRequirementService == null) {
			tcRequirementService = new TcRequirementServiceImpl();
		}
		
		return tcRequirementService;
		
	}
	
	public TcSceneService getTcSceneService() {
		if (tcSceneService == null) {
			tcSceneService = new TcSceneServiceImpl();
		}
		
		return tcSceneService;
		
	}
	
	public TestCaseService getTestCaseService() {
		if (testCaseService == null) {
			testCaseService = new TestCaseServiceImpl();
		}
		
		return testCaseService;
		
	}
	
	public TestSetService getTestSetService() {
		if (testSetService == null) {
			testSetService = new TestSetServiceImpl();
		}
		
		return testSetService;
		
	}
	
	public TcDataportService getTcDataportService() {
		if (dataPortService == null) {
			dataPortService = new TcDataportServiceImpl();
		}
		
		return dataPortService;
		
	}
	
	public TcComService getTcComService() {
		if (tcComService == null) {
			tcComService = new TcComServiceImpl();
		}
		
		return tcComService;
		
	}
	
	/**
	 * Same lazy caching as above; one ProjectServiceImpl serves every caller.
	 */
	public ProjectService getProjectService(){
		if(projectService == null){
			projectService = new ProjectServiceImpl();
		}
		
		return projectService;
	}
	
	public PriorityService getPriorityService(){
		if(priorityService == null){
			priorityService = new PriorityServiceImpl();
		}
		
		return priorityService;
	}
	
	public RoleManageService getRoleManageService(){
		if(roleManageService == null){
			roleManageService = new RoleManageServiceImpl();
		}
		
		return roleManageService;
	}
	
	public EmailManageService getEmailManageService(){
		if(emailManageService == null){
			emailManageService = new EmailManageServiceImpl();
		}
		
		return emailManageService;
	}

	/**
	 * Cached like the others; the first call fixes the DeleteHistoryServiceImpl object that every
	 * later caller receives.
	 */
	public DeleteHistoryService getDeleteHistoryService(){
		if(deleteHistoryService == null){
			deleteHistoryService = new DeleteHistoryServiceImpl();
		}
		
		return deleteHistoryService;
	}
	public TcPlanService getTcPlanService(){
		if (tcPlanService == null) {
			tcPlanService = new TcPlanServiceImpl();
		}
	 
		return tcPlanService;
		
	}
	
	public AttributeService getAttributeService(){
		if (attributeService == null) {
			attributeService = new AttributeServiceImpl();
		}
		
		return attributeService;
	}
	public TcSetRunService getTcSetRunService(){
		if (tcSetRunService == null) {
			tcSetRunService = new TcSetRunServiceImpl();
		}
		
		return tcSetRunService;
	}
	
	/**
	 * The name carries the Impl suffix, but the method returns the TaskManageService interface
	 * type and caches the object in taskManagerService.
	 */
	public TaskManageService getTaskManageServiceImpl(){
		if(taskManagerService == null){
			taskManagerService = new TaskManageServiceImpl();
		}
		return taskManagerService;
	}
	
	/**
	 * Stored in newsTipsService and typed by the INewTipsService interface; built once on first
	 * use.
	 */
	public INewTipsService getNewsTipsService(){
		if(newsTipsService == null){
			newsTipsService = new NewTipsServiceImpl();
		}
		return newsTipsService;
	}
	
	/**
	 * Does not consult the field: a fresh TcReqFileServiceImpl is built and returned on each call,
	 * so two callers never receive the same object.
	 */
	public TcReqFileService getTcReqFileService(){
		tcReqFileService = new TcReqFileServiceImpl();
		return tcReqFileService;
	}
	/**
	 * Cached in the field spelled exectorService; built once on first use.
	 */
	public EXTExecutorService getEXTExecutorServiceImpl(){
		if(exectorService == null){
			exectorService = new EXTExecutorServiceImpl();
		}
		return exectorService;
	}

	/**
	 * Builds a new TcRequirementServiceExtendImpl on each call rather than reusing
	 * reqExtendService.
	 */
	public TcRequirementExtendService getTcRequirementExtendService(){
		reqExtendService = new TcRequirementServiceExtendImpl();
		return reqExtendService;
	}
	
	/**
	 * Cached in proAttService and returned as the IProjectAttributeService interface.
	 */
	public IProjectAttributeService getProAttributeService(){
		if(proAttService == null){
			proAttService = new ProjectAttributeServiceImpl();
		}
		return proAttService;
	}
	/**
	 * Builds a new ProjectProcessService on each call and stores it, so the field always reflects
	 * only the latest call.
	 */
	public IProjectProcessService getProjectProcessService(){
		projectProcessService = new ProjectProcessService();
		return projectProcessService;
	}
	/**
	 * Last of the cached getters; it behaves like getProjectService.
	 */
	public ApkService getApkService(){
		if(apkService == null){
			apkService = new ApkServiceImpl();
		}
		return apkService;
	}
}
