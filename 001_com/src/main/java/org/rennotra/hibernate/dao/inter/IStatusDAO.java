/*
 * Declares a batch insert of Status rows for a project and a lookup returning a workflow's
 * statuses as an Integer-keyed map.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import java.util.Map;

import org.rennotra.hibernate.mapping.Status;

public interface IStatusDAO extends IBaseDAO{
	
	public boolean addStatusSet(Status[] statuses, int cache, Integer projectId,
			Connection conn);

	public Map<Integer, Status> getStatusMapByWorkflowId(Integer workflowId, Integer projectId,
			Connection conn);

}
