/*
 * Declares a paged query of deletion history and a matching count; both take a raw Map named
 * projectId and an Integer table.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.DeleteHistory;
import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface IDeleteHistoryDAO extends IUserInfoDAO{
	
	public List<DeleteHistory> query(Map projectId,int start,int startRow,String type,Integer table) throws SQLException;
	
	public int queryCount(Map projectId,Integer table) throws SQLException;
}
