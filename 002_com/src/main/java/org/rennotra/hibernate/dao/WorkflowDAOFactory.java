/*
 * Hands out one shared WorkflowDAOFactory and, through it, one shared ActivityDAO and one shared
 * WorkflowDAO, each created on first request. All three getters are synchronized, so concurrent
 * first calls still build a single instance of each.
 */
package org.rennotra.hibernate.dao;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.rennotra.hibernate.dao.inter.IActivityDAO;
import org.rennotra.hibernate.dao.inter.IWorkflowDAO;

public class WorkflowDAOFactory {
	private static WorkflowDAOFactory instance = null;
	private IActivityDAO activityDAO = null;
	private IWorkflowDAO workflowDAO = null;
	private static Log log = LogFactory.getLog(WorkflowDAOFactory.class);

	public static synchronized WorkflowDAOFactory getInstance() {
		if (instance == null) {
			instance = new WorkflowDAOFactory();
		}
		return instance;
	}

	/**
	 * Returns null instead of throwing if building the DAO fails; the field then stays null, so a
	 * later call tries again.
	 */
	public synchronized IActivityDAO getActivityDAO() {
		try {
			if (activityDAO == null) {
				activityDAO = new ActivityDAO();
			}
			return activityDAO;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	public synchronized IWorkflowDAO getWorkflowDAO() {
		try {
			if (workflowDAO == null) {
				workflowDAO = new WorkflowDAO();
			}
			return workflowDAO;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
}
