/*
 * Attendance data access built on the MySQL DbConnection base class for the IAttendanceDAO
 * operations. As written, checkAttendance always reports false, queryAll returns null, and login
 * and logout change nothing.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.lormeria.cbod.flex.dao.inter.IAttendanceDAO;

import java.sql.SQLException;
import java.util.List;

public class AttendanceDAO extends com.lormeria.cbod.flex.dao.mysql.impl.DbConnection implements IAttendanceDAO {

	public AttendanceDAO(){
		super();
	}
	
	@Override
	public boolean checkAttendance(Integer userId, String date)
			throws SQLException {
		return false;
	}

	@Override
	public void login(Integer userId, String date) throws SQLException {
	}

	@Override
	public void logout(Integer userId, String date) throws SQLException {
	}

	@Override
	public List<String[]> queryAll(String date) throws SQLException {
		return null;
	}
}
