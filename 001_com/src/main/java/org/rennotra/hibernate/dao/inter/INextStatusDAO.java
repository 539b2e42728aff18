/*
 * Declares a batch insert of Nextstatus rows for a project and a removal by activity and workflow
 * id that takes no projectId.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;

import org.rennotra.hibernate.mapping.Nextstatus;

public interface INextStatusDAO extends IBaseDAO{
	
	public boolean addNextstatusSet(Nextstatus[] nextstatuss, int cache,
			Integer projectId, Connection conn);

	public boolean removeNextStatusByActivityId(Integer activityId,
			Integer workflowId, Connection conn);
	
}
