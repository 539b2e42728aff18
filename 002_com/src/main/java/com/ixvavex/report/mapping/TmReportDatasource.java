/*
 * Serializable holder for a report data-source record that is linked to its TmReportTemplate. It
 * has no logic beyond three constructors and plain accessors.
 */
package com.ixvavex.report.mapping;

import java.io.Serializable;
import java.util.Date;

public class TmReportDatasource implements Serializable {

	private Integer id;
	/**
	 * Holds a reference to the template object itself, as given to the constructor or setter.
	 */
	private TmReportTemplate tmReportTemplate;
	private String dtaSourceSrc;
	/**
	 * The Date fields are stored and returned as the same mutable objects, so a caller's later
	 * changes show up here.
	 */
	private Date recordDate;
	/**
	 * recordCreator is an Integer here but a String on TmReportQueryinfo.
	 */
	private Integer recordCreator;
	private Date expireDate;
	private Integer dataSourceType;
	private String description;

	/**
	 * Leaves every field null.
	 */
	public TmReportDatasource() {
	}

	/**
	 * Sets only id; every other field stays null.
	 */
	public TmReportDatasource(Integer id) {
		this.id = id;
	}

	/**
	 * Assigns every argument directly; nulls are accepted for any field.
	 */
	public TmReportDatasource(Integer id, TmReportTemplate tmReportTemplate,
			String dtaSourceSrc, Date recordDate, Integer recordCreator,
			Date expireDate, Integer dataSourceType, String description) {
		this.id = id;
		this.tmReportTemplate = tmReportTemplate;
		this.dtaSourceSrc = dtaSourceSrc;
		this.recordDate = recordDate;
		this.recordCreator = recordCreator;
		this.expireDate = expireDate;
		this.dataSourceType = dataSourceType;
		this.description = description;
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public TmReportTemplate getTmReportTemplate() {
		return this.tmReportTemplate;
	}

	/**
	 * Replaces the template reference without changing anything on the template side.
	 */
	public void setTmReportTemplate(TmReportTemplate tmReportTemplate) {
		this.tmReportTemplate = tmReportTemplate;
	}

	public String getDtaSourceSrc() {
		return this.dtaSourceSrc;
	}

	public void setDtaSourceSrc(String dtaSourceSrc) {
		this.dtaSourceSrc = dtaSourceSrc;
	}

	public Date getRecordDate() {
		return this.recordDate;
	}

	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}

	public Integer getRecordCreator() {
		return this.recordCreator;
	}

	public void setRecordCreator(Integer recordCreator) {
		this.recordCreator = recordCreator;
	}

	public Date getExpireDate() {
		return this.expireDate;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}

	public Integer getDataSourceType() {
		return this.dataSourceType;
	}

	public void setDataSourceType(Integer dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
