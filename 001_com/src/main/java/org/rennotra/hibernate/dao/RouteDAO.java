/*
 * Stores and loads workflow routes in the project's route table, with the schema of every
 * statement taken from setDatabase(projectId). Batch inserts run over a caller's Connection. One
 * lookup maps native SQL rows to Route entities through a Hibernate session. Another builds a map
 * keyed by each route's id from a JDBC result set. Failures are printed and yield false or an
 * empty collection.
 */
package org.rennotra.hibernate.dao;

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
 * Route entities. 
 */
public class RouteDAO extends BaseDAO implements IRouteDAO {

	public void addRoute(Route route) {
		Session session=null;
		try {
			session=getSession();
			// flush sends the INSERT at once; the session is left open.
			session.save(route);
			session.flush();
		} catch (HibernateException he) {
			he.printStackTrace();
		}

	}

	@Override
	public boolean addRouteSet(Route[] routes, int cache,Integer projectId,Connection conn) {

		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("insert into "+setDatabase(projectId)+".route(id,name,workflowid) values(?,?,?)");
			for (int i = 0; i < routes.length; i++) {
				pstmt.setInt(1, routes[i].getId());
				pstmt.setString(2, routes[i].getName());
				// workflowid is taken from the associated Workflow object, so every Route must
				// have one set.
				pstmt.setInt(3, routes[i].getWorkflow().getWorkflowid());
				pstmt.addBatch();
				// With cache 50, rows 0 to 50 go in the first executeBatch and each later one
				// holds 50. An empty array still reaches the final call and returns true.
				if(i!=0 && i%cache==0)
				pstmt.executeBatch();
			}
			pstmt.executeBatch();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}



	public List getRouteByWorkflowId(Integer workflowId,Integer projectId) {
		Session session=null;
		try {
			session=getSession();
			List rtn = session.
				createSQLQuery("select * from "+setDatabase(projectId)+".Route where workflowId = ?")
				.addEntity(Route.class).setInteger(0, workflowId)
				.list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
		}
		return Collections.emptyList();
		
	}

	

	@Override
	public Map<Integer,Route> getRouteMapByWorkflowId(Integer workflowId,
			Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset=null;
		try {
			String sql="select * from "+setDatabase(projectId)+".Route where workflowId = ?";
			pstmt=conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			rset=pstmt.executeQuery();
			Map<Integer,Route> rtn = new HashMap<Integer,Route>();
			while(rset.next()){
				Route route = new Route();
				route.setRouteid(rset.getInt("routeid"));
				route.setId(rset.getInt("id"));
				route.setName(rset.getString("name"));
				route.setWorkflowId(rset.getInt("workflowid"));
				// The map is keyed by id, not routeid, so when two rows share an id only the later
				// one is kept.
				rtn.put(route.getId(), route);
			}
			return rtn;
		} catch (SQLException he) {
			he.printStackTrace();
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		// Reached only after an SQLException, and the empty map returned cannot be modified.
		return Collections.emptyMap();
		
	}
	

}
