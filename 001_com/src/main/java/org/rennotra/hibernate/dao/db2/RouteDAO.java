/*
 * Stores and reads workflow routes in a per-project schema whose name comes from
 * setDatabase(projectId). Single saves and the list query go through Hibernate sessions, with the
 * list built by a native SQL query mapped onto the Route entity. Bulk insert and the map query use
 * plain JDBC on a connection the caller supplies and keeps open. Errors are printed and yield
 * false or an empty immutable collection.
 */
package org.rennotra.hibernate.dao.db2;

import com.ixvavex.report.dao.impl.BaseDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IRouteDAO;
import org.rennotra.hibernate.mapping.Route;

/**
 * IRouteDAO Impl
 * 
 */
public class RouteDAO extends BaseDAO implements IRouteDAO {

	public void addRoute(Route route) {
		Session session = null;
			try {
				session = getSession();
				session.save(route);
				// Flushing pushes the insert to the database now instead of leaving it to a later
				// session flush; errors are printed, not rethrown.
				session.flush();
			} catch (HibernateException he) {
				he.printStackTrace();
			}
	}
	
	@Override
	public boolean addRouteSet(Route[] routes, int cache,Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(new StringBuilder().append("insert into ").append(setDatabase(projectId))
					.append(".route(id,name,workflowid) values(?,?,?)").toString());
			for (int i = 0; i < routes.length; i++) {
				pstmt.setInt(1, routes[i].getId());
				pstmt.setString(2, routes[i].getName());
				// Every route must carry a workflow, since its id fills the third column; a null
				// workflow throws NullPointerException, which this catch does not handle.
				pstmt.setInt(3, routes[i].getWorkflow().getWorkflowid());
				pstmt.addBatch();
				// Same periodic flush as the other set loaders: with cache = 50, batches go out
				// after indices 50, 100, and so on, and the rest after the loop.
				if (i != 0 && i % cache == 0)
					pstmt.executeBatch();
			}
			pstmt.executeBatch();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			super.closeSession(null, pstmt, null, null);
		}
		return false;
	}
	public List getRouteByWorkflowId(Integer workflowId,Integer projectId) {
		Session session = null;
			try {
				session = getSession();
				// Hibernate query parameters are zero-based, so index 0 binds the single
				// placeholder, unlike JDBC's 1-based setInt.
				List rtn = session.createSQLQuery("select * from " + setDatabase(projectId) + ".Route where workflowId = ?")
						.addEntity(Route.class)
						.setInteger(0, workflowId)
						.list();
				return rtn;
			} catch (HibernateException he) {
				he.printStackTrace();
			}
		// The fallback list is shared and immutable, so callers must not add to it.
		return Collections.EMPTY_LIST;
	}
	
	@Override
	public Map<Integer, Route> getRouteMapByWorkflowId(Integer workflowId,
			Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = new StringBuilder().append("select * from ")
					.append(setDatabase(projectId))
					.append(".Route where workflowId = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			rset = pstmt.executeQuery();
			Map<Integer, Route> rtn = new HashMap<Integer, Route>();
			while (rset.next()) {
				Route route = new Route();
				route.setRouteid(rset.getInt("routeid"));
				route.setId(rset.getInt("id"));
				route.setName(rset.getString("name"));
				route.setWorkflowId(rset.getInt("workflowid"));
				// Keyed by the id column rather than routeid; two rows with the same id leave only
				// the later one in the map.
				rtn.put(route.getId(), route);
			}
			return rtn;
		} catch (SQLException he) {
			he.printStackTrace();
		} finally {
			super.closeSession(rset, pstmt, null, null);
		}
		// Reached only after an SQLException; this empty map is immutable, unlike the HashMap
		// returned on success.
		return Collections.emptyMap();
	}
	
}
