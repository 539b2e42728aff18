/*
 * Holds one query-info record: name, type and subtype, code, the query SQL and its condition text,
 * level, three free property strings, a reference code, the four nullable aggregation settings,
 * and two sets of parameters and items. The two sets are raw Sets, so their element type is not
 * fixed here and readers must cast what they take out. Unlike TmReportLayout and TmReportTemplate,
 * its recordDate and recordCreator are Strings, so any conversion to a date or a numeric creator
 * id happens outside this class. The collections start empty for the no-argument and id
 * constructors and are replaced as given by the full constructor and the setters.
 */
package com.ixvavex.report.mapping;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * TmReportQueryinfo entity.
 */

public class TmReportQueryinfo implements Serializable
{

    // Fields

    private Integer id;
    private String name;
    private Integer type;
    private Integer subType;
    private String code;
    /**
     * The SQL text is only stored and returned here; nothing in this class builds, checks or runs
     * it.
     */
    private String qrySql;
    private String qryCondition;
    private Integer level;
    /**
     * Kept as a String, not a Date, so its format is whatever the caller writes in.
     */
    private String recordDate;
    private String description;
    private String property1;
    private String property2;
    private String property3;
    private String recordCreator;
    /**
     * Raw HashSet with initial capacity 0; the getter returns this live set, so callers can add
     * parameters to it directly.
     */
    private Set tmReportQueryinfoParemeters = new HashSet(0);
    private Set tmReportQueryinfoItems = new HashSet(0);
    private String referenecCode;
    private Integer enableColAggregate;// 是否列聚合
    private Integer colAggregateType;// 列聚合类型
    private Integer enableRowAggregate;// 是否行聚合
    private Integer rowAggregateType;// 行聚合类型

    // Constructors

    public TmReportQueryinfo(Integer id, String name, Integer type, Integer subType, String code, String qrySql,
            String qryCondition, Integer level, String recordDate, String description, String property1,
            String property2, String property3, String recordCreator, Set tmReportQueryinfoParemeters,
            Set tmReportQueryinfoItems, String referenecCode, Integer enableColAggregate,
            Integer colAggregateType, Integer enableRowAggregate, Integer rowAggregateType) {
        // Stores every argument as given; the two sets passed in are kept by reference, not
        // copied, and a null set here makes its getter return null.
        super();
        this.id = id;
        this.name = name;
        this.type = type;
        this.subType = subType;
        this.code = code;
        this.qrySql = qrySql;
        this.qryCondition = qryCondition;
        this.level = level;
        this.recordDate = recordDate;
        this.description = description;
        this.property1 = property1;
        this.property2 = property2;
        this.property3 = property3;
        this.recordCreator = recordCreator;
        this.tmReportQueryinfoParemeters = tmReportQueryinfoParemeters;
        this.tmReportQueryinfoItems = tmReportQueryinfoItems;
        this.referenecCode = referenecCode;
        this.enableColAggregate = enableColAggregate;
        this.colAggregateType = colAggregateType;
        this.enableRowAggregate = enableRowAggregate;
        this.rowAggregateType = rowAggregateType;
    }

    /**
     * Set only through the full constructor or the setter below; the id and no-argument
     * constructors leave it null.
     */
    public String getReferenecCode() {
        return referenecCode;
    }

    public void setReferenecCode(String referenecCode) {
        this.referenecCode = referenecCode;
    }

    /**
     * Returns the boxed flag; a caller that unboxes it to int gets a NullPointerException while it
     * is still null, as after the id or no-argument constructor.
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

    // Constructors



	public TmReportQueryinfo(Integer id) {
		// Only the id is set; every other field keeps its default, so strings and Integers stay
		// null and both sets stay empty.
		this.id = id;
	}

	public TmReportQueryinfo() {
	}



	// Property accessors

    public Integer getId()
    {
        return this.id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Integer getType()
    {
        return this.type;
    }

    public void setType(Integer type)
    {
        this.type = type;
    }

    public Integer getSubType()
    {
        return this.subType;
    }

    public void setSubType(Integer subType)
    {
        this.subType = subType;
    }

    public String getCode()
    {
        return this.code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getQrySql()
    {
        return this.qrySql;
    }

    public void setQrySql(String qrySql)
    {
        this.qrySql = qrySql;
    }

    public String getQryCondition()
    {
        return this.qryCondition;
    }

    public void setQryCondition(String qryCondition)
    {
        this.qryCondition = qryCondition;
    }

    public Integer getLevel()
    {
        return this.level;
    }

    public void setLevel(Integer level)
    {
        this.level = level;
    }

    public String getRecordDate()
    {
        return this.recordDate;
    }

    public void setRecordDate(String recordDate)
    {
        this.recordDate = recordDate;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getProperty1()
    {
        return this.property1;
    }

    public void setProperty1(String property1)
    {
        this.property1 = property1;
    }

    public String getProperty2()
    {
        return this.property2;
    }

    public void setProperty2(String property2)
    {
        this.property2 = property2;
    }

    public String getProperty3()
    {
        return this.property3;
    }

    public void setProperty3(String property3)
    {
        this.property3 = property3;
    }

    public String getRecordCreator()
    {
        return this.recordCreator;
    }

    public void setRecordCreator(String recordCreator)
    {
        this.recordCreator = recordCreator;
    }

    /**
     * Raw Set: the compiler does not check what is stored, so elements read back need a cast to
     * whatever type the caller put in.
     */
    public Set getTmReportQueryinfoParemeters()
    {
        return this.tmReportQueryinfoParemeters;
    }

    public void setTmReportQueryinfoParemeters(Set tmReportQueryinfoParemeters)
    {
        this.tmReportQueryinfoParemeters = tmReportQueryinfoParemeters;
    }

    public Set getTmReportQueryinfoItems()
    {
        return this.tmReportQueryinfoItems;
    }

    public void setTmReportQueryinfoItems(Set tmReportQueryinfoItems)
    {
        this.tmReportQueryinfoItems = tmReportQueryinfoItems;
    }
}
