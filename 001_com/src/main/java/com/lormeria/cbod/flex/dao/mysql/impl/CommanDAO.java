/*
 * Passes deletion records for a module and project, with the caller's connection and user name, to
 * the system DAO from FlexDAOFactory.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * 公共组件数据处理
 */
public class CommanDAO extends ComponentShareDAO{		
	
	
	public  void saveDeletedDataList(Connection conn,String userName,int module,List<String> info,int projectId) throws SQLException{
		// The system DAO is fetched from the factory on each call rather than taken from the
		// sysdao field.
		ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
		sysdao.saveDeletedDataList(conn, userName, module, info, projectId);
	}
	
	/**
	 * Wraps one record in a single-element list so that it goes through the same list method.
	 */
	public  void saveDeletedData(Connection conn,String userName,int module,String info,int projectId) throws SQLException{
		ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
		sysdao.saveDeletedDataList(conn, userName, module, Collections.singletonList(info), projectId);
	}
	ISystemDAO  sysdao = FlexDAOFactory.getInstance().getSystemDAO();

}
