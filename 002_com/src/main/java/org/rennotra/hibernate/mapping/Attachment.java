/*
 * Serializable bean for an attachment, holding its key plus the owning activity both as an object
 * and as a bare id.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

/**
 * Attachment entity.
 */
public class Attachment implements Serializable {


    // Fields    

     private Integer attachmentid;
     private Activity activity;
     /**
      * Separate from the activity reference: neither the constructors nor setActivity fill it, so
      * it stays null until setActivityid is called.
      */
     private Integer activityid;


    // Constructors

    /** default constructor */
    public Attachment() {
    }
    
    /** minimal constructor */
    public Attachment(Integer attachmentid) {
        this.attachmentid = attachmentid;
    }
    
    /** full constructor */
    public Attachment(Integer attachmentid, Activity activity) {
        this.attachmentid = attachmentid;
        this.activity = activity;
    }

   
    // Property accessors

    public Integer getAttachmentid() {
        return this.attachmentid;
    }
    
    public void setAttachmentid(Integer attachmentid) {
        this.attachmentid = attachmentid;
    }

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Integer getActivityid() {
		return activityid;
	}

	public void setActivityid(Integer activityid) {
		this.activityid = activityid;
	}
}
