/*
 * Shared helpers for bug data access: column lists for filter fields, mapping one result row to a
 * BugTable, and turning a saved filter string into extra SQL conditions. FILTER_FIELDS is built
 * once when the class loads, from bugFields("b") plus an unprefixed fk_cycle_id and the custom
 * value columns c.value1 to c.value50.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.FiltersTable;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IBugManageDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BugManageDAO extends UserInfoDAO implements IBugManageDAO{
	
	/** 缺陷的列：客户端的筛选条件可用的字段 */
	private static final List<String> BUG_COLUMNS = Arrays.asList("id", "bug_new_id", "alias", "summary", "status", "priority",
			"severity", "reproducibility", "resolution", "category", "category_id", "reporter_id", "handler_id", "version",
			"fixed_in_version", "date_submitted", "last_updated", "deadline", "fk_case_id", "fk_cycle_id");

	/** 缺陷的列，前加查询中缺陷表的别名 alias */
	public static List<String> bugFields(String alias) {
		// Returns a new mutable list on each call; for example, alias "b" gives "b.id",
		// "b.bug_new_id" and so on. FILTER_FIELDS relies on it being an ArrayList so that more
		// entries can be added.
		List<String> fields = new ArrayList<String>();
		for (String column : BUG_COLUMNS) fields.add(alias + "." + column);
		return fields;
	}

	/** 过滤器条件（保存的及列表的）可用的字段：缺陷的列、其自定义字段值及按测试周期筛选的 fk_cycle_id */
	protected static final List<String> FILTER_FIELDS = bugFields("b");
	static {
		FILTER_FIELDS.add("fk_cycle_id");
		for (int i = 1; i <= 50; i++) FILTER_FIELDS.add("c.value" + i);
	}
	
	/**
	 * Reads the current row of rs by column label without moving the cursor, so the caller must
	 * call next first.
	 */
	protected BugTable getBugInfo(ResultSet rs) throws SQLException{
		BugTable bt=new BugTable();
		bt.setId(rs.getInt("id"));
		bt.setProjectId(rs.getInt("project_id"));
		bt.setReporterId(rs.getInt("reporter_Id"));
		bt.setHandlerId(rs.getInt("handler_Id"));
		bt.setDuplicateId(rs.getInt("duplicate_Id"));
		bt.setPriority(rs.getShort("priority"));
		bt.setSeverity(rs.getShort("severity"));
		bt.setReproducibility(rs.getShort("reproducibility"));
		bt.setStatus(rs.getShort("status"));
		bt.setResolution(rs.getShort("resolution"));
		bt.setProjection(rs.getShort("projection"));
		bt.setCategory(rs.getString("category"));
		bt.setDateSubmitted(rs.getDate("date_Submitted"));
		bt.setLastUpdated(rs.getDate("last_Updated"));
		bt.setEta(rs.getShort("eta"));
		bt.setBugTextId(rs.getInt("bug_Text_Id"));
		bt.setOs(rs.getString("os"));
		bt.setOsBuild(rs.getString("os_build"));
		bt.setPlatform(rs.getString("platform"));
		bt.setVersion(rs.getString("version"));
		bt.setFixedInVersion(rs.getString("fixed_In_Version"));
		bt.setBuild(rs.getString("build"));
		bt.setProfileId(rs.getInt("profile_Id"));
		bt.setViewState(rs.getShort("view_State"));
		bt.setSummary(rs.getString("summary"));
		bt.setSponsorshipTotal(rs.getInt("sponsorship_Total"));
		bt.setSticky(rs.getByte("sticky"));
		bt.setCc_id(rs.getString("cc_id"));
		bt.setDeadline(rs.getDate("deadline"));
		bt.setAlias(rs.getString("alias"));
		bt.setCategoryId(rs.getInt("category_Id"));
		bt.setBugnewid(rs.getInt("bug_new_id"));
		bt.setCaseId(rs.getString("fk_case_id"));
		return bt;
	}
	
	/**
	 * Each ';'-separated part drops everything up to its first ':' and is appended after " and ",
	 * so "a:x=1;b:y=2" gives " and x=1 and y=2". A part with no ':' is kept whole, and a null
	 * filter string gives an empty buffer.
	 */
	protected StringBuffer getFilterSql(FiltersTable filter) {
		StringBuffer sb = new StringBuffer();
		if (filter.getFilterString() != null) {
			String[] conditionArr = filter.getFilterString().split(";");
			for (int i = 0; i < conditionArr.length; i++) {	
				String condition = conditionArr[i];
				int index = condition.indexOf(":");				
				sb.append(" and ");
				sb.append(condition.substring(index+1));
			}
			return sb;
		} else {
			return sb;
		}
	}
}
