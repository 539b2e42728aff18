/*
 * Hands out one shared instance of each workflow-related DAO, choosing the implementation from the
 * database type in DBconfig.db_name. "mysql" selects the classes in this package and "db2" those
 * in the db2 subpackage. The factory itself is a lazily created singleton, and every getter is
 * synchronized on it. Each getter creates its DAO on the first call with a supported name and
 * returns the cached object afterwards. A later change to db_name therefore does not affect DAOs
 * already created.
 */
package org.rennotra.hibernate.dao;

import com.lormeria.cbod.init.impl.DBconfig;

import org.rennotra.hibernate.dao.inter.IActivityDAO;
import org.rennotra.hibernate.dao.inter.IActtransitiontoDAO;
import org.rennotra.hibernate.dao.inter.IGroupDAO;
import org.rennotra.hibernate.dao.inter.INextStatusDAO;
import org.rennotra.hibernate.dao.inter.IPersistensedDAO;
import org.rennotra.hibernate.dao.inter.IRoleDAO;
import org.rennotra.hibernate.dao.inter.IRouteDAO;
import org.rennotra.hibernate.dao.inter.IRtpriviousactivityDAO;
import org.rennotra.hibernate.dao.inter.IRttransitiontoDAO;
import org.rennotra.hibernate.dao.inter.IStatusDAO;
import org.rennotra.hibernate.dao.inter.IUserDAO;
import org.rennotra.hibernate.dao.inter.IUserGroupRefDAO;
import org.rennotra.hibernate.dao.inter.IWorkflowDAO;

public class WorkflowDAOFactory{
	
	/**
	 * Set on the first getInstance call. The implicit constructor is public, so other code can
	 * still create separate factories with their own caches.
	 */
	private static WorkflowDAOFactory instance=null;
	
	/**
	 * Each DAO field stays null until its getter first meets a supported db_name; a null field
	 * makes the next call try again.
	 */
	private IActivityDAO activityDAO = null;
	private IActtransitiontoDAO acttransitiontoDAO = null;
	private IGroupDAO groupDAO = null;
	private INextStatusDAO nextStatusDAO = null;
	private IPersistensedDAO persistensedDAO = null;
	private IRoleDAO roleDAO = null;
	private IRouteDAO routeDAO = null;
	private IRtpriviousactivityDAO ptpriviousactivityDAO = null;
	private IRttransitiontoDAO rttransitiontoDAO = null;
	private IStatusDAO statusDAO = null;
	private IUserDAO userDAO = null;
	private IUserGroupRefDAO userGroupRefDAO = null;
	private IWorkflowDAO workflowDAO = null;
	
	/**
	 * Class-level synchronization makes the null check and the assignment one step, so concurrent
	 * first calls all receive the same factory.
	 */
	public static synchronized WorkflowDAOFactory getInstance(){
		if(instance == null){
			instance = new WorkflowDAOFactory();
		}
		return instance;
	}
	
	/**
	 * Returns null when db_name is neither "mysql" nor "db2" or when construction throws. Nothing
	 * is cached in that case, so a later call with a supported name still creates the DAO. A null
	 * db_name also throws inside the try and ends as null.
	 */
	public synchronized IActivityDAO getActivityDAO() {
		try{
			if( activityDAO==null ){
				// equals is case-sensitive, so a value such as "MySQL" matches neither branch.
				if(DBconfig.db_name.equals("mysql")){
					activityDAO = new ActivityDAO();
				}else if(DBconfig.db_name.equals("db2")){
					activityDAO = new org.rennotra.hibernate.dao.db2.ActivityDAO();
				}
			}
			return activityDAO;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}


	public synchronized IActtransitiontoDAO getActtransitiontoDAO() {
		try{
			if( acttransitiontoDAO == null ){
				if(DBconfig.db_name.equals("mysql")){
					acttransitiontoDAO = new ActtransitiontoDAO();
				}else if(DBconfig.db_name.equals("db2")){
					acttransitiontoDAO = new org.rennotra.hibernate.dao.db2.ActtransitiontoDAO();
				}
			}
			return acttransitiontoDAO;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public synchronized IGroupDAO getGroupDAO() {
		try{
			if( groupDAO == null ){
				if(DBconfig.db_name.equals("mysql")){
					groupDAO = new GroupDAO();
				}else if(DBconfig.db_name.equals("db2")){
					groupDAO = new org.rennotra.hibernate.dao.db2.GroupDAO();
				}
			}
			return groupDAO;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}


	public synchronized INextStatusDAO getNextStatusDAO() {
		try{
			if( nextStatusDAO == null ){
				if(DBconfig.db_name.equals("mysql")){
					nextStatusDAO = new NextStatusDAO();
				}else if(DBconfig.db_name.equals("db2")){
					nextStatusDAO = new org.rennotra.hibernate.dao.db2.NextStatusDAO();
				}
			}
			return nextStatusDAO;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public synchronized IPersistensedDAO getPersistensedDAO() {
		try{
			if( persistensedDAO == null ){
				if(DBconfig.db_name.equals("mysql")){
					persistensedDAO = new PersistensedDAO();
				}else if(DBconfig.db_name.equals("db2")){
					persistensedDAO = new org.rennotra.hibernate.dao.db2.PersistensedDAO();
				}
			}
			return persistensedDAO;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public synchronized IRoleDAO getRoleDAO() {
		try{
			if( roleDAO == null ){
				if(DBconfig.db_name.equals("mysql")){
					roleDAO = new RoleDAO();
				}else if(DBconfig.db_name.equals("db2")){
					roleDAO = new org.rennotra.hibernate.dao.db2.RoleDAO();
				}
			}
			return roleDAO;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}


	public synchronized IRouteDAO getRouteDAO() {
		try{
			if( routeDAO == null ){
				if(DBconfig.db_name.equals("mysql")){
					routeDAO = new RouteDAO();
				}else if(DBconfig.db_name.equals("db2")){
					routeDAO = new org.rennotra.hibernate.dao.db2.RouteDAO();
				}
			}
			return routeDAO;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * The getter caches its result in ptpriviousactivityDAO.
	 */
	public synchronized IRtpriviousactivityDAO getRtpriviousactivityDAO() {
		try{
			if( ptpriviousactivityDAO == null ){
				if(DBconfig.db_name.equals("mysql")){
					ptpriviousactivityDAO = new RtpriviousactivityDAO();
				}else if(DBconfig.db_name.equals("db2")){
					ptpriviousactivityDAO = new org.rennotra.hibernate.dao.db2.RtpriviousactivityDAO();
				}
			}
			return ptpriviousactivityDAO;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public synchronized IRttransitiontoDAO getRttransitiontoDAO() {
		try{
			if( rttransitiontoDAO == null ){
				if(DBconfig.db_name.equals("mysql")){
					rttransitiontoDAO = new RttransitiontoDAO();
				}else if(DBconfig.db_name.equals("db2")){
					rttransitiontoDAO = new org.rennotra.hibernate.dao.db2.RttransitiontoDAO();
				}
			}
			return rttransitiontoDAO;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}


	public synchronized IStatusDAO getStatusDAO() {
		try{
			if( statusDAO == null ){
				if(DBconfig.db_name.equals("mysql")){
					statusDAO = new StatusDAO();
				}else if(DBconfig.db_name.equals("db2")){
					statusDAO = new org.rennotra.hibernate.dao.db2.StatusDAO();
				}
			}
			return statusDAO;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Both branches build the same UserDAO from this package, so "mysql" and "db2" share one
	 * implementation. Any other name still yields null.
	 */
	public synchronized IUserDAO getUserDAO() {
		try{
			if( userDAO == null ){
				if(DBconfig.db_name.equals("mysql")){
					userDAO = new UserDAO();
				}else if(DBconfig.db_name.equals("db2")){
					userDAO = new UserDAO();
				}
			}
			return userDAO;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}


	public synchronized IUserGroupRefDAO getUserGroupRefDAO() {
		try{
			if( userGroupRefDAO == null ){
				if(DBconfig.db_name.equals("mysql")){
					userGroupRefDAO = new UserGroupRefDAO();
				}else if(DBconfig.db_name.equals("db2")){
					userGroupRefDAO = new org.rennotra.hibernate.dao.db2.UserGroupRefDAO();
				}
			}
			return userGroupRefDAO;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * For "mysql" this returns the WorkflowDAO of this package, whose project-scoped SQL qualifies
	 * tables through setDatabase.
	 */
	public synchronized IWorkflowDAO getWorkflowDAO() {
		try{
			if( workflowDAO == null ){
				if(DBconfig.db_name.equals("mysql")){
					workflowDAO = new WorkflowDAO();
				}else if(DBconfig.db_name.equals("db2")){
					workflowDAO = new org.rennotra.hibernate.dao.db2.WorkflowDAO();
				}
			}
			return workflowDAO;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	
}
