/*
 * Declares per-user monthly attendance: a check, login and logout writes, and a month-wide query
 * that returns each row as a string array.
 */
package com.lormeria.cbod.flex.dao.inter;

import java.sql.SQLException;
import java.util.List;

public interface IAttendanceDAO {
	public boolean checkAttendance(Integer userid,String month)throws SQLException;
	
	public void login(Integer userid,String month)throws SQLException;
	
	public void logout(Integer userid,String month)throws SQLException;
	
	public List<String[]> queryAll(String month)throws SQLException;
}
