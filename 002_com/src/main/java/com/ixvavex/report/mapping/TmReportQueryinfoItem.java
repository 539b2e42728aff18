/*
 * Serializable bean for one item of a report query info: its id, the owning TmReportQueryinfo
 * object, a display name, title, description, style id, sequence, an identifier key and
 * creator/date record fields. State lives only in private fields read and written through plain
 * getters and setters, with no validation or derived values. The three constructors differ only in
 * how many fields they fill, and any field they do not fill stays null.
 */
package com.ixvavex.report.mapping;

import java.io.Serializable;

/**
 * TmReportQueryinfoItem entity.
 */

public class TmReportQueryinfoItem  implements Serializable {


    // Fields    

	private static final long serialVersionUID = 1L;
	private Integer id;
     /**
      * The parent query info is held as an object reference rather than an id, so the item and its
      * parent share one instance.
      */
     private TmReportQueryinfo tmReportQueryinfo;
     private String defaultDisplayName;
     private Integer recordCreator;
     /**
      * The record date is kept as a String, and no format is checked or parsed here.
      */
     private String recordDate;
     private String title;
     private String description;
     private Integer styleId;
     /**
      * A nullable Integer; nothing in this class sorts or compares items by it.
      */
     private Integer sequence;
     /**
      * The field, getter and setter all use this spelling, so the bean property name is
      * "indentifierKey" for anything that maps it by name.
      */
     private String indentifierKey;


    // Constructors

    /** default constructor */
    public TmReportQueryinfoItem() {
    }

	/** minimal constructor */
    public TmReportQueryinfoItem(Integer id) {
        // Only the id is set, so every other field, including the parent reference, stays null.
        this.id = id;
    }
    
    /** full constructor */
    public TmReportQueryinfoItem(Integer id, TmReportQueryinfo tmReportQueryinfo, String defaultDisplayName, Integer recordCreator, String recordDate, String title, String description, Integer styleId, Integer sequence,String indentifierKey) {
        // Each argument is assigned as given, with no null checks or copying; the parent object is
        // stored by reference.
        this.id = id;
        this.tmReportQueryinfo = tmReportQueryinfo;
        this.defaultDisplayName = defaultDisplayName;
        this.recordCreator = recordCreator;
        this.recordDate = recordDate;
        this.title = title;
        this.description = description;
        this.styleId = styleId;
        this.sequence = sequence;
        this.indentifierKey = indentifierKey;
    }

   
    // Property accessors

    public Integer getId() {
        return this.id;
    }
    
    public void setId(Integer id) {
        this.id = id;
    }

    public TmReportQueryinfo getTmReportQueryinfo() {
        return this.tmReportQueryinfo;
    }
    
    public void setTmReportQueryinfo(TmReportQueryinfo tmReportQueryinfo) {
        this.tmReportQueryinfo = tmReportQueryinfo;
    }

    public String getDefaultDisplayName() {
        return this.defaultDisplayName;
    }
    
    public void setDefaultDisplayName(String defaultDisplayName) {
        this.defaultDisplayName = defaultDisplayName;
    }

    public Integer getRecordCreator() {
        return this.recordCreator;
    }
    
    public void setRecordCreator(Integer recordCreator) {
        this.recordCreator = recordCreator;
    }

    public String getRecordDate() {
        return this.recordDate;
    }
    
    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public String getTitle() {
        return this.title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getStyleId() {
        return this.styleId;
    }
    
    public void setStyleId(Integer styleId) {
        this.styleId = styleId;
    }

    public Integer getSequence() {
        return this.sequence;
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
}
