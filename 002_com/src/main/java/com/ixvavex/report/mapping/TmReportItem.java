/*
 * Serializable bean for one report column. It holds a reference to its TmReportLayout, two name
 * strings, a key string and two separate ordering numbers. All values are stored as given without
 * checks.
 */
package com.ixvavex.report.mapping;

import java.io.Serializable;

/**
 * A column of a report layout (table tm_report_item): the query item it shows, its display name and order.
 */
public class TmReportItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private TmReportLayout tmReportLayout;
	/**
	 * defaultDisplayName and title are independent strings, and setting one never fills in the
	 * other.
	 */
	private String defaultDisplayName;
	private String title;
	/**
	 * sequence and displaySequence are separate Integers, so changing one ordering does not change
	 * the other. Either can be null until set.
	 */
	private Integer sequence;
	/**
	 * indentifierKey is stored as plain text with no lookup or validation here.
	 */
	private String indentifierKey;
	private Integer displaySequence;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public TmReportLayout getTmReportLayout() {
		return tmReportLayout;
	}

	public void setTmReportLayout(TmReportLayout tmReportLayout) {
		this.tmReportLayout = tmReportLayout;
	}

	public String getDefaultDisplayName() {
		return defaultDisplayName;
	}

	public void setDefaultDisplayName(String defaultDisplayName) {
		this.defaultDisplayName = defaultDisplayName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public String getIndentifierKey() {
		return indentifierKey;
	}

	public void setIndentifierKey(String indentifierKey) {
		this.indentifierKey = indentifierKey;
	}

	public Integer getDisplaySequence() {
		return displaySequence;
	}

	public void setDisplaySequence(Integer displaySequence) {
		this.displaySequence = displaySequence;
	}
}
