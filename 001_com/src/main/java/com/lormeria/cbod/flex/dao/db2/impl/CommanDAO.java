/*
 * Records deleted data by passing the caller's connection and the details to the system DAO taken
 * from FlexDAOFactory, so the record is written on that same connection.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * <p>开放调用操作数据库的公共方法</p>
 */
public class CommanDAO extends ComponentShareDAO {
    /**
     * <b>Function : </b>记录批量操作删除数据
     */
    public void saveDeletedDataList(Connection conn, String userName, int moduleType, List<String> operatesList, int projectId) throws SQLException {
        //调用sytem中的saveDeletedDataList方法
        ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
        sysdao.saveDeletedDataList(conn, userName, moduleType, operatesList, projectId);
    }

    /**
     * <b>Function : </b>记录单操作删除数据
     */
    public void saveDeletedData(Connection conn, String userName, int moduleType, String info, int projectId) throws SQLException {
        ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
        // The single entry is wrapped into a one-element list, so both methods reach the same list
        // call.
        sysdao.saveDeletedDataList(conn, userName, moduleType, Collections.singletonList(info), projectId);
    }
}
