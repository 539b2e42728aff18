/*
 * Declares a batch insert of Route rows for a project and a lookup returning a workflow's routes
 * as an Integer-keyed map.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import java.util.Map;

import org.rennotra.hibernate.mapping.Route;

public interface IRouteDAO extends IBaseDAO{

	public boolean addRouteSet(Route[] routes, int cache, Integer projectId,
			Connection conn);

	public Map<Integer, Route> getRouteMapByWorkflowId(Integer workflowId, Integer projectId,
			Connection conn);

}
