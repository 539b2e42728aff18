package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;

import org.rennotra.hibernate.mapping.Workflow;

/*
 * 		Workflow's DAO access layer interface
 * 
 */
public interface IWorkflowDAO 
{
    
	/**	保存Workflow
	 * @param Workflow
	 * @return boolean 
	 */
	public boolean addWorkflow(Workflow workflow, Integer userid, Connection conn);
	/**	由id查找Workflow
	 * 
	 * @param Integer
	 * @return Workflow
	 */
	public Workflow getWorkflowById(Integer workflowId, Integer userid, Connection conn);
}
