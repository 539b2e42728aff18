/*
 * Passes deleted-data records to the system DAO obtained from FlexDAOFactory.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class CommanDAO  extends DbConnection {
	/**
	 * Fetched once per CommanDAO instance, when the instance is constructed.
	 */
	ISystemDAO  sysdao = FlexDAOFactory.getInstance().getSystemDAO();
	public void saveDeletedDataList(Connection conn,String userName, int module, List<String> info,int projectId) throws SQLException {
		sysdao.saveDeletedDataList(conn, userName, module, info, projectId);
	}
	
	public void saveDeletedData(Connection conn,String userName, int module, String info,int projectId) throws SQLException {
	}
	
}
