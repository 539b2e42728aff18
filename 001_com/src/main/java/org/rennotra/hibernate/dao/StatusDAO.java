/*
 * Writes and reads workflow statuses in the project's status table, with schemas from
 * setDatabase(projectId). addStatusSet batches inserts over a caller's Connection.
 * getStatusByWorkflowId maps native SQL rows to Status entities in a short-lived Hibernate
 * session. getStatusMapByWorkflowId builds a map from each status's id over JDBC. Errors are
 * printed and end in false or an empty collection.
 */
package org.rennotra.hibernate.dao;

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
 * Status entities. 
 */
public class StatusDAO extends BaseDAO implements IStatusDAO {
	
	@Override
	public boolean addStatusSet(Status[] statuses, int cache,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("insert into "+setDatabase(projectId)+".status(id,name,workflowid) values(?,?,?)");
			for (int i = 0; i < statuses.length; i++) {
				pstmt.setInt(1, statuses[i].getId());
				// A missing name is stored as SQL NULL of type VARCHAR instead of being passed to
				// setString.
				if(statuses[i].getName()==null){
					pstmt.setNull(2, Types.VARCHAR);
				}else{
					pstmt.setString(2, statuses[i].getName());
				}
				// workflowid comes from the associated Workflow, which must be set on each Status.
				pstmt.setInt(3, statuses[i].getWorkflow().getWorkflowid());
				pstmt.addBatch();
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
	
	
	public List getStatusByWorkflowId(Integer workflowId,Integer projectId) {
		Session session =null;
		try {
			session=getSession();
			List rtn = session.
					createSQLQuery("select * from "+setDatabase(projectId)+".Status where workflowId = ?")
					.addEntity(Status.class).setInteger(0, workflowId)
					.list();
				return rtn;		} catch (HibernateException he) {
			he.printStackTrace();
		}finally{
			if(session!=null)
				session.close();
		}
		return Collections.emptyList();
		
	}


	@Override
	public Map<Integer, Status> getStatusMapByWorkflowId(Integer workflowId,
			Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql="select * from "+setDatabase(projectId)+".Status where workflowid = ?";
			pstmt =conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			rset=pstmt.executeQuery();
			Map<Integer,Status> rtn= new HashMap<Integer, Status>();
			while(rset.next()){
				Status status = new Status();
				// Status objects built here get only statusid, id and name; their workflow is not
				// filled in.
				status.setStatusid(rset.getInt("statusid"));
				status.setId(rset.getInt("id"));
				status.setName(rset.getString("name"));
				// Keyed by id, so a repeated id keeps the last row read.
				rtn.put(status.getId(), status);
			}
		    return rtn;
	} catch (SQLException he) {
		he.printStackTrace();
	}finally{
		closeSession(null, pstmt, null, null);
	}
	// Reached only after an SQLException, returning an immutable empty map.
	return Collections.emptyMap();
		
	}
}
