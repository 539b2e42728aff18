/*
 * Declares obtaining a JDBC Connection, which may throw SQLException, and closing one.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import java.sql.SQLException;

public interface IBaseDAO {

	public Connection getConnection() throws SQLException;

	public void closeConnection(Connection conn);

}
