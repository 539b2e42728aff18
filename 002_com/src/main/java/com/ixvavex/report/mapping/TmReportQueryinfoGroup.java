package com.ixvavex.report.mapping;

import java.io.Serializable;

/**
 * A node of the query-definition group tree (table tm_report_queryinfo_group); tier is the
 * node's path code, three digits per level.
 */
public class TmReportQueryinfoGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String tier;
	private String type;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTier() {
		return tier;
	}

	public void setTier(String tier) {
		this.tier = tier;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
