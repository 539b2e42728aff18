/*
 * Bulk-loads and reads workflow statuses in the per-project schema named by
 * setDatabase(projectId). Inserts go through a JDBC batch on the caller's connection, flushed
 * every cache rows. Lookups by workflow come either as a Hibernate native-SQL list of Status
 * entities or as a map built by hand from a JDBC result set. Only statements and result sets are
 * closed, and errors are printed and turned into false or empty results.
 */
package org.rennotra.hibernate.dao.db2;

import com.ixvavex.report.dao.impl.BaseDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IStatusDAO;
import org.rennotra.hibernate.mapping.Status;

/**
 * IStatusDAO Impl
 * 
 */
public class StatusDAO extends BaseDAO implements IStatusDAO {

	@Override
	public boolean addStatusSet(Status[] statuses,int cache,Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(new StringBuilder().append("insert into ").append(setDatabase(projectId))
					.append(".status(id,name,workflowid) values(?,?,?)").toString());
			for (int i = 0; i < statuses.length; i++) {
				pstmt.setInt(1, statuses[i].getId());
				// A missing name is bound as an explicit SQL NULL of type VARCHAR so the column
				// receives NULL.
				if (statuses[i].getName() == null)
					pstmt.setNull(2, Types.VARCHAR);
				else
					pstmt.setString(2, statuses[i].getName());
				// Each status needs a non-null workflow to supply the workflowid column.
				pstmt.setInt(3, statuses[i].getWorkflow().getWorkflowid());
				pstmt.addBatch();
				// With cache = 10, executeBatch fires after indices 10, 20 and so on, so the first
				// batch holds 11 rows; leftovers go out after the loop.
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

	public List getStatusByWorkflowId(Integer workflowId, Integer projectId) {
		Session session = null;
			try {
				session = getSession();
				// setInteger(0, ...) binds the one placeholder, as Hibernate counts parameters
				// from zero.
				List rtn = session.createSQLQuery(
						new StringBuilder().append("select * from ").append(setDatabase(projectId))
						.append(".Status where workflowId = ?").toString())
						.addEntity(Status.class)
						.setInteger(0, workflowId)
						.list();
				return rtn;
			} catch (HibernateException he) {
				he.printStackTrace();
			}
		return Collections.EMPTY_LIST;
	}

	@Override
	public Map<Integer, Status> getStatusMapByWorkflowId(Integer workflowId,
			Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = new StringBuilder().append("select * from ")
					.append(setDatabase(projectId)).append(".Status where workflowid = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);	
			rset = pstmt.executeQuery();
			Map<Integer, Status> rtn = new HashMap<Integer, Status>();
			while (rset.next()) {
				Status status = new Status();
				// Only statusid, id and name are copied; the workflow is not set on the returned
				// objects.
				status.setStatusid(rset.getInt("statusid"));
				status.setId(rset.getInt("id"));
				status.setName(rset.getString("name"));		
				// A repeated id replaces the earlier status, so the map holds one entry per id.
				rtn.put(status.getId(), status);
			}
			return rtn;
		} catch (SQLException he) {
			he.printStackTrace();
		} finally {
			super.closeSession(rset, pstmt, null, null);
		}
		return Collections.emptyMap();
	}
	
}
