/*
 * Holds one report layout record: its owning TmReportTemplate, the query-info code it references,
 * format and reference type, creator and date, the four aggregation settings, and two sets of
 * format arguments and report items. It is Serializable with a fixed serialVersionUID, so
 * serialized forms stay compatible while that value is unchanged. Both sets start as empty
 * HashSets, so a layout built with the default or id-only constructor returns non-null
 * collections; the full constructor and the setters replace them with whatever is passed, null
 * included. Getters hand out the live sets, so adding to them changes this object.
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
    /**
     * Stays null after the default constructor; only the id and full constructors or setId fill
     * it.
     */
    private Integer id;
    /**
     * Points back to the owning template, whose getTmReportLayouts set may hold this layout;
     * setting one side does not update the other.
     */
    private TmReportTemplate tmReportTemplate;
    private Integer recordCreator;
    private Date recordDate;
    private String refQueryinfoCode;
    private Integer reportFormat;
    private Integer refInfoType;
    private String description;
    private Integer enableColAggregate;// 是否列聚合
    private Integer colAggregateType;// 列聚合类型
    private Integer enableRowAggregate;// 是否行聚合
    private Integer rowAggregateType;// 行聚合类型
    /**
     * Initial capacity 0 keeps the empty set small until elements are added; the full constructor
     * replaces this set rather than filling it.
     */
    private Set<TmReportFormatArguments> tmReportFormatArgumentses = new HashSet<TmReportFormatArguments>(0);
    private Set<TmReportItem> tmReportItems = new HashSet<TmReportItem>(0);

    // Constructors

    /** default constructor */
    public TmReportLayout() {
    }

    

    /** full constructor */
    public TmReportLayout(Integer id, TmReportTemplate tmReportTemplate, Integer recordCreator, Date recordDate,
            String refQueryinfoCode, Integer reportFormat, Integer refInfoType, String description,
            Integer enableColAggregate, Integer colAggregateType, Integer enableRowAggregate,
            Integer rowAggregateType, Set<TmReportFormatArguments> tmReportFormatArgumentses,
            Set<TmReportItem> tmReportItems) {
        // Explicit call to Object's constructor; every argument is then stored as given, with no
        // null checks or copies, so the passed sets are shared with the caller.
        super();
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
        this.tmReportFormatArgumentses = tmReportFormatArgumentses;
        this.tmReportItems = tmReportItems;
    }



	/**
	 * Sets only the id; every other field keeps its default, so the two sets stay empty and the
	 * aggregation fields null.
	 */
	public TmReportLayout(Integer id) {
		this.id = id;
	}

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
		return this.refQueryinfoCode;
	}

	public void setRefQueryinfoCode(String refQueryinfoCode) {
		this.refQueryinfoCode = refQueryinfoCode;
	}

	public Integer getReportFormat() {
		return this.reportFormat;
	}

	public void setReportFormat(Integer reportFormat) {
		this.reportFormat = reportFormat;
	}

	public Integer getRefInfoType() {
		return this.refInfoType;
	}

	public void setRefInfoType(Integer refInfoType) {
		this.refInfoType = refInfoType;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Set<TmReportFormatArguments> getTmReportFormatArgumentses() {
		return this.tmReportFormatArgumentses;
	}

	/**
	 * Stores the given set itself; passing null makes the getter return null rather than an empty
	 * set.
	 */
	public void setTmReportFormatArgumentses(Set<TmReportFormatArguments> tmReportFormatArgumentses) {
		this.tmReportFormatArgumentses = tmReportFormatArgumentses;
	}

	public Set<TmReportItem> getTmReportItems() {
		return this.tmReportItems;
	}

	public void setTmReportItems(Set<TmReportItem> tmReportItems) {
		this.tmReportItems = tmReportItems;
	}
}
