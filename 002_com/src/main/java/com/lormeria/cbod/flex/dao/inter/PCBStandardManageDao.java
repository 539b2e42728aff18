package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.PCBStandardDto;

import java.sql.Connection;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * Add, delete and update each receive the SQL text from the caller together with the rows and
 * Connection. The statement is therefore chosen outside this DAO.
 */
public interface PCBStandardManageDao {

	/**
	 * The read path takes a JSONObject and no Connection.
	 */
	public abstract List<PCBStandardDto> getPCBAllStandards(JSONObject jsonObject);

	/**
	 * @param modifyRows
	 * @param conn
	 * @param sql
	 * @return
	 */
	public abstract int addPcbStandard(List<PCBStandardDto> modifyRows,
			Connection conn, String sql);

	/**
	 * @param modifyRows
	 * @param conn
	 * @param sql
	 * @return
	 */
	public abstract int deletePcbStandard(List<PCBStandardDto> modifyRows,
			Connection conn, String sql);

	/**
	 * @param modifyRows
	 * @param conn
	 * @param sql
	 * @return
	 */
	public abstract int updatePcbStandard(List<PCBStandardDto> modifyRows,
			Connection conn, String sql);
}
