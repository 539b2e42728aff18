/*
 * Holds one report template record: project id, name, security policy, completeness and active
 * flags, creator and date, description and source, plus the set of its layouts and the set of its
 * data sources. Four extra strings (a formatted date, a search date range and the creator's name)
 * are not in the full constructor and are filled only through their setters. The layout set links
 * back the other way, since each TmReportLayout holds its template, but neither side updates the
 * other. Both sets start as empty HashSets and are replaced as given by the full constructor and
 * the setters.
 */
package com.ixvavex.report.mapping;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * TmReportTemplate entity.
 */

public class TmReportTemplate implements Serializable {

	// Fields

	private Integer id;
	private Integer projectId;
	private String name;
	private Integer scurityPolicy;
	private Integer completeness;
	private Integer isactive;
	private Date recordDate;
	private Integer recordCreator;
	private String description;
	private String src;
	/**
	 * Start and end of a search range kept as plain strings; nothing here parses them or checks
	 * that start precedes end.
	 */
	private String startSearchDate;
	private String endSearchDate;
	/**
	 * Not set by either constructor with arguments; stays null until setStrDate is called.
	 */
	private String strDate;
	/**
	 * Separate from recordCreator, which is an Integer; this class does not keep the two in step.
	 */
	private String recordCreatorName;
	private Set<TmReportLayout> tmReportLayouts = new HashSet<TmReportLayout>(
			0);
	private Set<TmReportDatasource> tmReportDatasources = new HashSet<TmReportDatasource>(
			0);

	// Constructors

	/** default constructor */
	public TmReportTemplate() {
	}

	public String getRecordCreatorName() {
		return recordCreatorName;
	}

	public void setRecordCreatorName(String recordCreatorName) {
		this.recordCreatorName = recordCreatorName;
	}

	public String getStrDate() {
		return strDate;
	}

	public void setStrDate(String strDate) {
		this.strDate = strDate;
	}

	/**
	 * Sets only the id; every other field keeps its default, leaving both sets empty.
	 */
	public TmReportTemplate(Integer id) {
		this.id = id;
	}

	public String getStartSearchDate() {
		return startSearchDate;
	}

	public void setStartSearchDate(String startSearchDate) {
		this.startSearchDate = startSearchDate;
	}

	public String getEndSearchDate() {
		return endSearchDate;
	}

	public void setEndSearchDate(String endSearchDate) {
		this.endSearchDate = endSearchDate;
	}

	/** full constructor */
	public TmReportTemplate(Integer id, Integer projectId, String name,
			Integer scurityPolicy, Integer completeness, Integer isactive,
			Date recordDate, Integer recordCreator, String description,
			String src, Set tmReportLayouts, Set tmReportDatasources) {
		// The raw Set parameters are assigned to the typed fields without a check, so their
		// elements are not verified to be layouts or data sources at this point; the sets are
		// shared with the caller, not copied.
		this.id = id;
		this.projectId = projectId;
		this.name = name;
		this.scurityPolicy = scurityPolicy;
		this.completeness = completeness;
		this.isactive = isactive;
		this.recordDate = recordDate;
		this.recordCreator = recordCreator;
		this.description = description;
		this.src = src;
		this.tmReportLayouts = tmReportLayouts;
		this.tmReportDatasources = tmReportDatasources;
	}

	// Property accessors

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getProjectId() {
		return this.projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getScurityPolicy() {
		return this.scurityPolicy;
	}

	public void setScurityPolicy(Integer scurityPolicy) {
		this.scurityPolicy = scurityPolicy;
	}

	public Integer getCompleteness() {
		return this.completeness;
	}

	public void setCompleteness(Integer completeness) {
		this.completeness = completeness;
	}

	public Integer getIsactive() {
		return this.isactive;
	}

	public void setIsactive(Integer isactive) {
		this.isactive = isactive;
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

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSrc() {
		return this.src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public Set<TmReportLayout> getTmReportLayouts() {
		return this.tmReportLayouts;
	}

	public void setTmReportLayouts(Set<TmReportLayout> tmReportLayouts) {
		this.tmReportLayouts = tmReportLayouts;
	}

	public Set<TmReportDatasource> getTmReportDatasources() {
		return this.tmReportDatasources;
	}

	public void setTmReportDatasources(
			Set<TmReportDatasource> tmReportDatasources) {
		this.tmReportDatasources = tmReportDatasources;
	}

}
