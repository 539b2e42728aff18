/*
 * Serializable bean for a query definition. It holds a name and type codes, query and condition
 * text, descriptive and spare properties, two raw child sets, aggregation settings that mirror
 * TmReportLayout's, and data and grouping attributes. No method does more than store or return a
 * field.
 */
package com.ixvavex.report.mapping;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class TmReportQueryinfo  implements Serializable {

     private Integer id;
     private String name;
     private Integer type;
     private Integer subType;
     private String code;
     /**
      * Query text, kept exactly as supplied.
      */
     private String qrySql;
     private String qryCondition;
     private Integer level;
     /**
      * recordDate is a String here, unlike the Date on TmReportLayout and TmReportDatasource, so
      * its format is whatever the writer supplied.
      */
     private String recordDate;
     private String description;
     private String property1;
     private String property2;
     private String property3;
     /**
      * recordCreator is a String here but an Integer on TmReportLayout and TmReportDatasource.
      */
     private String recordCreator;
     /**
      * These are raw Sets, so element types are not checked at compile time and readers must cast;
      * both start empty with capacity 0.
      */
     private Set tmReportQueryinfoParemeters = new HashSet(0);
     private Set tmReportQueryinfoItems = new HashSet(0);
	/**
	 * referenecCode is stored apart from code, and nothing in this class relates the two.
	 */
	private String referenecCode;
	/**
	 * These match TmReportLayout's four aggregation fields, with the same boxed Integer types that
	 * may be null.
	 */
	private Integer enableColAggregate;
	private Integer colAggregateType;
	private Integer enableRowAggregate;
	private Integer rowAggregateType;
	private Integer sourceType;
	private Integer dataType;
	private String dataValue;
	/**
	 * The column width is held as a String, not a number.
	 */
	private String dataColWidth;
	/**
	 * groupId and groupTier are stored independently, and nothing here keeps them consistent.
	 */
	private Integer groupId;
	private String groupTier;
	
	
	/**
	 * Takes all 27 fields in declaration order and stores each reference directly, so the two Sets
	 * are shared with the caller.
	 */
	public TmReportQueryinfo(Integer id, String name, Integer type,
			Integer subType, String code, String qrySql, String qryCondition,
			Integer level, String recordDate, String description,
			String property1, String property2, String property3,
			String recordCreator, Set tmReportQueryinfoParemeters,
			Set tmReportQueryinfoItems, String referenecCode,
			Integer enableColAggregate, Integer colAggregateType,
			Integer enableRowAggregate, Integer rowAggregateType,
			Integer sourceType, Integer dataType, String dataValue,String dateColWidth,Integer groupId, String groupTier) {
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
		this.sourceType = sourceType;
		this.dataType = dataType;
		this.dataValue = dataValue;
		// The parameter dateColWidth goes into the field dataColWidth, despite the different
		// spelling.
		this.dataColWidth = dateColWidth;
		this.groupId = groupId;
		this.groupTier = groupTier;
	}

	/**
	 * Every field stays null except the two Sets, which keep their empty defaults.
	 */
	public TmReportQueryinfo() {
		super();
	}

	public String getReferenecCode() {
		return referenecCode;
	}

	public void setReferenecCode(String referenecCode) {
		this.referenecCode = referenecCode;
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

	/**
	 * Sets only id; the two Sets stay empty and every other field stays null.
	 */
	public TmReportQueryinfo(Integer id) {
		this.id=id;
	}
    
   
   
    public Integer getId() {
        return this.id;
    }
    
    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return this.type;
    }
    
    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSubType() {
        return this.subType;
    }
    
    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    public String getCode() {
        return this.code;
    }
    
    public void setCode(String code) {
        this.code = code;
    }

    public String getQrySql() {
        return this.qrySql;
    }
    
    public void setQrySql(String qrySql) {
        this.qrySql = qrySql;
    }

    public String getQryCondition() {
        return this.qryCondition;
    }
    
    public void setQryCondition(String qryCondition) {
        this.qryCondition = qryCondition;
    }

    /**
     * level is a boxed Integer and is null until set.
     */
    public Integer getLevel() {
        return this.level;
    }
    
    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getRecordDate() {
        return this.recordDate;
    }
    
    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }

    public String getProperty1() {
        return this.property1;
    }
    
    public void setProperty1(String property1) {
        this.property1 = property1;
    }

    public String getProperty2() {
        return this.property2;
    }
    
    public void setProperty2(String property2) {
        this.property2 = property2;
    }

    public String getProperty3() {
        return this.property3;
    }
    
    public void setProperty3(String property3) {
        this.property3 = property3;
    }

    public String getRecordCreator() {
        return this.recordCreator;
    }
    
    public void setRecordCreator(String recordCreator) {
        this.recordCreator = recordCreator;
    }

    /**
     * Returns the stored raw Set, so elements added through it become part of this object.
     */
    public Set getTmReportQueryinfoParemeters() {
        return this.tmReportQueryinfoParemeters;
    }
    
    /**
     * Any Set is accepted, including null or one holding unrelated element types, because the
     * parameter is raw.
     */
    public void setTmReportQueryinfoParemeters(Set tmReportQueryinfoParemeters) {
        this.tmReportQueryinfoParemeters = tmReportQueryinfoParemeters;
    }

    public Set getTmReportQueryinfoItems() {
        return this.tmReportQueryinfoItems;
    }
    
    /**
     * Replaces the item set object; sets taken earlier from the getter keep the old contents.
     */
    public void setTmReportQueryinfoItems(Set tmReportQueryinfoItems) {
        this.tmReportQueryinfoItems = tmReportQueryinfoItems;
    }

	public Integer getSourceType() {
		return sourceType;
	}

	public void setSourceType(Integer sourceType) {
		this.sourceType = sourceType;
	}

	public Integer getDataType() {
		return dataType;
	}

	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}

	public String getDataColWidth() {
		return dataColWidth;
	}

	/**
	 * The value is stored without being parsed or validated as a width.
	 */
	public void setDataColWidth(String dataColWidth) {
		this.dataColWidth = dataColWidth;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public String getGroupTier() {
		return groupTier;
	}

	/**
	 * groupTier is stored as free text with no format enforced here.
	 */
	public void setGroupTier(String groupTier) {
		this.groupTier = groupTier;
	}
	
	
}
