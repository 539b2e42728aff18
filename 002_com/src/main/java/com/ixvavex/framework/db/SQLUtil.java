package com.ixvavex.framework.db;

public class SQLUtil {
	public SQLUtil() {
	}

	// the row bounds are not applied; the result is always capped at 100 rows
	public static String convertToNativeSQL(String sql, int maxRow, int minRow) {
		// sql becomes a derived table named row_, so it must be a single SELECT with no trailing
		// semicolon.
		StringBuilder miniReportSqlSb = new StringBuilder(0);
		miniReportSqlSb.append("SELECT row_.* FROM (");
		miniReportSqlSb.append(sql);
		miniReportSqlSb.append(") row_ limit 100");
		return miniReportSqlSb.toString();
	}
}
