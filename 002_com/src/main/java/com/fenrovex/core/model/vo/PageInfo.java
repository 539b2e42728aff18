/*
 * Carries paging input and output. The constructor normalises page and size, and getFrom derives
 * the zero-based offset from them. After the query runs, the caller stores the match count and the
 * current page's rows with setTotal and setRows.
 */
package com.fenrovex.core.model.vo;

import java.util.List;
import java.util.Map;

/**
 * 分页查询参数与结果（total/rows）
 */
public class PageInfo {

	private int page;

	private int size;

	private int total;

	private List rows;

	private Map<String, Object> condition;

	/**
	 * @param page 页码，从1开始；为空时取1
	 * @param rows 每页记录数；为空时取10
	 */
	public PageInfo(Integer page, Integer rows) {
		// Zero and negative values also fall back, so page is always at least 1 and size at least
		// 10 when no valid value is given.
		this.page = (page == null || page < 1) ? 1 : page;
		this.size = (rows == null || rows < 1) ? 10 : rows;
	}

	/**
	 * 本页第一条记录的下标（从0开始）
	 */
	public int getFrom() {
		// Example: page 3 with size 10 gives offset (3 - 1) * 10 = 20.
		return (page - 1) * size;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Another name for getSize; both return the same value.
	 */
	public int getPagesize() {
		return size;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List getRows() {
		return rows;
	}

	public void setRows(List rows) {
		this.rows = rows;
	}

	public Map<String, Object> getCondition() {
		return condition;
	}

	public void setCondition(Map<String, Object> condition) {
		this.condition = condition;
	}
}
