/*
 * Serializable bean for one declared parameter of a query definition. It holds a reference to its
 * TmReportQueryinfo, a code, a display name, a default value, and Integer codes for the data
 * source type, data type, whether it is required and its sequence. It stores values only.
 */
package com.ixvavex.report.mapping;

import java.io.Serializable;

/**
 * A declared parameter of a query definition (table tm_report_queryinfo_paremeter).
 */
public class TmReportQueryinfoParemeter implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * The owning query definition is held as an object reference, not an id.
	 */
	private TmReportQueryinfo tmReportQueryinfo;
	private String code;
	/**
	 * dataSourceType and dataType are Integer codes that may be null; nothing here restricts their
	 * values.
	 */
	private Integer dataSourceType;
	private Integer dataType;
	/**
	 * defaultValue is always text, whatever dataType says, so typed use needs a conversion.
	 */
	private String defaultValue;
	private String displayName;
	/**
	 * required is an Integer rather than a boolean, so it may be null or any number until set.
	 */
	private Integer required;
	/**
	 * sequence is a nullable Integer, so code that sorts by it must handle null.
	 */
	private Integer sequence;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public TmReportQueryinfo getTmReportQueryinfo() {
		return tmReportQueryinfo;
	}

	public void setTmReportQueryinfo(TmReportQueryinfo tmReportQueryinfo) {
		this.tmReportQueryinfo = tmReportQueryinfo;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(Integer dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	public Integer getDataType() {
		return dataType;
	}

	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Integer getRequired() {
		return required;
	}

	public void setRequired(Integer required) {
		this.required = required;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}
}
