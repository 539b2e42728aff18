/*
 * Serializable bean for one layout in a report template. It holds the link to the template, the
 * code of the query info it refers to, row and column aggregation settings, naming and data
 * fields, and two child sets of format arguments and report items. DataListFormater reads the
 * description, format arguments and items to shape a query result. There is no logic; both sets
 * start as empty HashSets until a constructor or setter replaces them.
 */
package com.ixvavex.report.mapping;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * TmReportLayout entity.
 */
public class TmReportLayout implements Serializable {

	// Fields

	private static final long serialVersionUID = -9107272756323447840L;
	private Integer id;
	/**
	 * The owning template; DataListFormater reaches layouts through the template's layout
	 * collection.
	 */
	private TmReportTemplate tmReportTemplate;
	private Integer recordCreator;
	private Date recordDate;
	/**
	 * Kept as a code string, not as an object reference to TmReportQueryinfo.
	 */
	private String refQueryinfoCode;
	private Integer reportFormat;
	private Integer refInfoType;
	/**
	 * DataListFormater uses the trimmed description as the lookup key for a result's template
	 * query key, so a blank description makes the layout unreachable there and renaming it breaks
	 * that match.
	 */
	private String description;
	/**
	 * The four aggregation fields are boxed Integers that may be null, and they mirror the same
	 * fields on TmReportQueryinfo.
	 */
	private Integer enableColAggregate;
	private Integer colAggregateType;
	private Integer enableRowAggregate;
	private Integer rowAggregateType;
	private String layoutName;
	private String layoutType;
	private String dataValue;
	/**
	 * Only the parent's id is stored, not a parent object.
	 */
	private Integer parentId;
	
	/**
	 * Starts as an empty HashSet of capacity 0; DataListFormater uses the last element iterated,
	 * so with a HashSet its choice follows hash order.
	 */
	private Set<TmReportFormatArguments> tmReportFormatArgumentses = new HashSet<TmReportFormatArguments>(0);
	/**
	 * Each item's identifier key must match a title in the query result for DataListFormater to
	 * complete.
	 */
	private Set<TmReportItem> tmReportItems = new HashSet<TmReportItem>(0);

	// Constructors

	/** default constructor */
	public TmReportLayout() {
	}

	/** minimal constructor */
	public TmReportLayout(Integer id) {
		// Sets only id; both child sets keep their empty defaults.
		this.id = id;
	}
	
	/** full constructor */
	public TmReportLayout(Integer id,
			TmReportTemplate tmReportTemplate, Integer recordCreator,
			Date recordDate, String refQueryinfoCode, Integer reportFormat, Integer refInfoType,
			String description,Integer enableColAggregate, Integer colAggregateType,
			Integer enableRowAggregate, Integer rowAggregateType, String layoutName, String layoutType,
			String dataValue, Integer parentId,
			Set<TmReportFormatArguments> tmReportFormatArgumentses,Set<TmReportItem> tmReportItems) {
		// Assigns every argument as given; passing null for either set replaces the empty default
		// with null.
		this.id = id;
		this.tmReportTemplate = tmReportTemplate;
		this.recordCreator = recordCreator;
		this.recordDate = recordDate;
		this.refQueryinfoCode = refQueryinfoCode;
		this.reportFormat = reportFormat;
		this.refInfoType = refInfoType;
		this.description = description;
		this.enableColAggregate = enableColAggregate;
		this.colAggregateType = colAggregateType;
		this.enableRowAggregate = enableRowAggregate;
		this.rowAggregateType = rowAggregateType;
		this.layoutName = layoutName;
		this.layoutType = layoutType;
		this.dataValue = dataValue;
		this.parentId = parentId;
		// The caller's set objects are stored themselves, so the caller's later changes show in
		// this layout.
		this.tmReportFormatArgumentses = tmReportFormatArgumentses;
		this.tmReportItems = tmReportItems;
	}



	/**
	 * The aggregation getters return boxed values; unboxing a null one into an int throws
	 * NullPointerException.
	 */
	public Integer getEnableColAggregate() {
		return enableColAggregate;
	}

	public void setEnableColAggregate(Integer enableColAggregate) {
		this.enableColAggregate = enableColAggregate;
	}

	public Integer getColAggregateType() {
		return colAggregateType;
	}

	public void setColAggregateType(Integer colAggregateType) {
		this.colAggregateType = colAggregateType;
	}

	public Integer getEnableRowAggregate() {
		return enableRowAggregate;
	}

	public void setEnableRowAggregate(Integer enableRowAggregate) {
		this.enableRowAggregate = enableRowAggregate;
	}

	public Integer getRowAggregateType() {
		return rowAggregateType;
	}

	public void setRowAggregateType(Integer rowAggregateType) {
		this.rowAggregateType = rowAggregateType;
	}

	// Property accessors

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public TmReportTemplate getTmReportTemplate() {
		return this.tmReportTemplate;
	}

	public void setTmReportTemplate(TmReportTemplate tmReportTemplate) {
		this.tmReportTemplate = tmReportTemplate;
	}

	public Integer getRecordCreator() {
		return this.recordCreator;
	}

	public void setRecordCreator(Integer recordCreator) {
		this.recordCreator = recordCreator;
	}

	public Date getRecordDate() {
		return this.recordDate;
	}

	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}

	public String getRefQueryinfoCode() {
		return refQueryinfoCode;
	}

	public void setRefQueryinfoCode(String refQueryinfoCode) {
		this.refQueryinfoCode = refQueryinfoCode;
	}

	public Integer getReportFormat() {
		return reportFormat;
	}

	public void setReportFormat(Integer reportFormat) {
		this.reportFormat = reportFormat;
	}

	public Integer getRefInfoType() {
		return refInfoType;
	}

	public void setRefInfoType(Integer refInfoType) {
		this.refInfoType = refInfoType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the stored set, so additions through it change this layout.
	 */
	public Set<TmReportFormatArguments> getTmReportFormatArgumentses() {
		return tmReportFormatArgumentses;
	}

	public void setTmReportFormatArgumentses(
			Set<TmReportFormatArguments> tmReportFormatArgumentses) {
		// Replaces the set object; sets taken earlier from the getter still refer to the old one.
		this.tmReportFormatArgumentses = tmReportFormatArgumentses;
	}

	public Set<TmReportItem> getTmReportItems() {
		// Returns the stored item set; DataListFormater iterates it to rebuild result titles.
		return tmReportItems;
	}

	public void setTmReportItems(Set<TmReportItem> tmReportItems) {
		// As with the format arguments, references obtained before this call keep pointing at the
		// old set.
		this.tmReportItems = tmReportItems;
	}

	public String getLayoutName() {
		return layoutName;
	}

	public void setLayoutName(String layoutName) {
		this.layoutName = layoutName;
	}

	public String getLayoutType() {
		return layoutType;
	}

	public void setLayoutType(String layoutType) {
		this.layoutType = layoutType;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

}
