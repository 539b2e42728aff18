/*
 * Serializable bean for a report template: project ids, name, classification and completeness
 * codes, an active flag, creator and date metadata, a file path, date-range strings and two child
 * sets of layouts and datasources. Getters and setters read and write the fields directly, with no
 * checks. The two sets start as empty HashSets, so a template built with either the default or the
 * id-only constructor returns non-null collections until a setter or the full constructor replaces
 * them. The full constructor fills every field except projectNewId, which only its setter can set.
 */
package com.ixvavex.report.mapping;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * TmReportTemplate entity.
 */

public class TmReportTemplate  implements Serializable 
{
	
	private Integer id;
    private Integer projectId;
    /**
     * Independent of projectId; no code here keeps the two in step.
     */
    private Integer projectNewId;
    private String name;
    private Integer scurityPolicy;  //保密级别
    private Integer completeness;   //完整性
    private Integer isactive;   //是否激活
    private Date recordDate;    //记录日期
    private Integer recordCreator;  //记录用户
    
    private String description;
    private String src;//文件路径
    /**
     * Both range bounds are plain Strings, so no date format or start-before-end order is enforced
     * here.
     */
    private String startSearchDate;
    private String endSearchDate;
    /**
     * A String alongside the Date recordDate; nothing here derives one from the other.
     */
    private String strDate;
    
    /**
     * Stored separately from the recordCreator id, so the name and the id can disagree unless the
     * caller sets both.
     */
    private String recordCreatorName;
    
	/**
	 * Initial capacity 0 keeps an unused template cheap while still giving callers a non-null
	 * empty set.
	 */
	private Set<TmReportLayout> tmReportLayouts = new HashSet<>(0);
	private Set<TmReportDatasource> tmReportDatasources = new HashSet<>(0);
	
	private Integer groupId;

    public TmReportTemplate() 
    {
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
	 * Only the id is set; the child sets keep their empty HashSet defaults and every other field
	 * stays null.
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


	public Integer getProjectNewId() {
		return projectNewId;
	}


	public void setProjectNewId(Integer projectNewId) {
		this.projectNewId = projectNewId;
	}
    
	public Integer getId() {
		return id;
	}


	/**
	 * Both sets are assigned by reference: passing null replaces the empty defaults with null, and
	 * a set passed in is shared with the caller. projectNewId is not among the parameters, so it
	 * stays null.
	 */
	public TmReportTemplate(Integer id, Integer projectId, String name,
			Integer scurityPolicy, Integer completeness, Integer isactive,
			Date recordDate, Integer recordCreator, String description, String src, String startSearchDate, String endSearchDate, String strDate, String recordCreatorName,  Set<TmReportLayout> tmReportLayouts, Set<TmReportDatasource> tmReportDatasources, Integer groupId ) {
		super();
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
		this.startSearchDate = startSearchDate;
        this.endSearchDate = endSearchDate;
        this.strDate = strDate;
        this.recordCreatorName = recordCreatorName;
		this.tmReportLayouts = tmReportLayouts;
		this.tmReportDatasources = tmReportDatasources;
		this.groupId = groupId;
	}


	public void setId(Integer id) {
		this.id = id;
	}


	public Integer getProjectId() {
		return projectId;
	}


	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public Integer getScurityPolicy() {
		return scurityPolicy;
	}


	public void setScurityPolicy(Integer scurityPolicy) {
		this.scurityPolicy = scurityPolicy;
	}


	public Integer getCompleteness() {
		return completeness;
	}


	public void setCompleteness(Integer completeness) {
		this.completeness = completeness;
	}


	public Integer getIsactive() {
		return isactive;
	}


	public void setIsactive(Integer isactive) {
		this.isactive = isactive;
	}


	public Date getRecordDate() {
		return recordDate;
	}


	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}


	public Integer getRecordCreator() {
		return recordCreator;
	}


	public void setRecordCreator(Integer recordCreator) {
		this.recordCreator = recordCreator;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public String getSrc() {
		return src;
	}


	public void setSrc(String src) {
		this.src = src;
	}


	/**
	 * The live set is returned, not a copy, so adding to it changes this template's layouts
	 * directly.
	 */
	public Set<TmReportLayout> getTmReportLayouts() {
		return tmReportLayouts;
	}


	public void setTmReportLayouts(Set<TmReportLayout> tmReportLayouts) {
		this.tmReportLayouts = tmReportLayouts;
	}


	public Set<TmReportDatasource> getTmReportDatasources() {
		return tmReportDatasources;
	}


	/**
	 * Replaces the whole set reference; a null argument leaves getTmReportDatasources returning
	 * null.
	 */
	public void setTmReportDatasources(Set<TmReportDatasource> tmReportDatasources) {
		this.tmReportDatasources = tmReportDatasources;
	}


	public Integer getGroupId() {
		return groupId;
	}


	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}
}
