/*
 * Binds a list of values to a PreparedStatement's placeholders 1 to n in list order, converting
 * dates and floating-point numbers first.
 */
package com.ixvavex.report.utils;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

public class DataBaseUtil {
	
	public static void setParameters(PreparedStatement pstmt, List<?> parameters) throws SQLException {
		if (parameters == null || parameters.isEmpty()) {
			return;
		}
		int len = parameters.size();
		
		Object parameter = null;
		/**
		 * 预编译pstmt填充参数，区分日期与普通对象，对日期进行转型
		 */
		for(int i = 0; i < len; i++) {
			parameter = parameters.get(i);
			// Both null and the empty string are bound as SQL null.
			if(parameter == null || "".equals(parameter)) {
				pstmt.setString(i + 1, null);
				continue;
			}
			
			// java.sql.Date is tested first because it subclasses java.util.Date; other dates keep
			// their time part as a Timestamp.
			if(parameter instanceof Date) {
				pstmt.setDate(i + 1, (Date) parameter);
			}else if (parameter instanceof java.util.Date) {
				pstmt.setTimestamp(i + 1, new Timestamp(((java.util.Date)parameter).getTime()));
			} else if(parameter instanceof Float || parameter instanceof Double){
				pstmt.setObject(i + 1, parameter.toString());
			} else {
				pstmt.setObject(i + 1, parameter);
			}
		}
	}

}
