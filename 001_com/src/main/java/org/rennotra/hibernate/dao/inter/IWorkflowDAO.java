/*
 * Declares the four JDBC operations WorkflowDAO marks with @Override: adding a workflow, deleting
 * its linked rows, reading its next-status map and reading it by id. Only deleteWorkflowItems
 * takes no projectId.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import java.util.Map;
import java.util.Set;

import org.rennotra.hibernate.mapping.Status;
import org.rennotra.hibernate.mapping.Workflow;

public interface IWorkflowDAO extends IBaseDAO {

	public boolean addWorkflow(Workflow workflow, Integer projectId,
			Connection conn);

	public boolean deleteWorkflowItems(Integer workflowId, Connection conn);

	public Map<Integer, Set<Status>> getALLNextstatusMap(Integer workflowId,
			Integer projectId, Connection conn);

	public Workflow getWorkflowById(Integer workflowId, Integer projectId,
			Connection conn);

}
