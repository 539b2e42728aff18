/*
 * Serializable holder for one requirement record: many Integer, String and Date fields, an
 * Integer-keyed map of string attributes, an int array, and a list of child Requirement objects
 * that lets instances be nested into a tree. Almost every method is a direct getter or setter, and
 * getDescriptionFilter is the one method that computes a value. The no-argument constructor leaves
 * every field at its default. The fourteen-argument constructor fills the descriptive fields but
 * not the id. The fields come in two groups: most sit at the top, while reqRBT, struct and
 * requirementChildren are declared near the end of the class.
 */
package com.ixvavex.manualtest.dao.module;

import java.util.List;
import java.util.ArrayList;
import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * <p>Title: 需求</p>
 */ 
public class Requirement implements Serializable {

    /**
     * Null until setRqid is called, and neither constructor assigns it, so new objects carry no
     * id.
     */
    private Integer rqid;
    private Integer projectId;
    private String name;
    private Integer covered;
    private String author;
    private Date createDate;
    private Integer priority;
    private Integer type;
    private Integer review;
    private Integer parentId;
    private Integer level;
    private Integer rqState;
    private String description;
    private String theme;
    private String accessory;
    private String remark;
	private String testItem;//需要测的项目
	private String createdUser;
	private String rqLastMender;//最近一次操作人员
	private Date rqLastModifiedDate;//最近一次修改时间
	private Integer reqOhterReqId;
	private Integer rqChildNO;
	private String tier;
	private Integer reqImpact;
	private Integer lockType;
	private String rqLockUser;
	private Integer orderId;
	private String default1;
	private String default2;
	private String default3;
	private String default5;
	private String default6;
	/**
	 * A primitive boolean, so it is false on every new object and can never be null, unlike the
	 * Integer flags around it.
	 */
	private boolean hasWord=false;
	private String reqCode;
	/**
	 * Null by default. The setter and getter pass the array reference straight through, so
	 * changing an element through either side changes what this object holds.
	 */
	private int[] runState; 
	private String principal_User;//主责任人账号
	private String filePath;
	private String reqTestType;
	
	/**
	 * Null until setAttributeValue is called. The map is stored by reference with no copy, so
	 * later changes to it by the caller show up here.
	 */
	private Map<Integer, String> attributeValue;
	
	public Map<Integer, String> getAttributeValue() {
		return attributeValue;
	}
	public void setAttributeValue(Map<Integer, String> attributeValue) {
		this.attributeValue = attributeValue;
	}
	
	public String getPrincipal_User() {
		return principal_User;
	}
	public void setPrincipal_User(String principal_User) {
		this.principal_User = principal_User;
	}
	
	/**
	 * Leaves every reference field null, hasWord false, and requirementChildren as its empty
	 * initial list.
	 */
	public Requirement() {
    }

    /**
     * Sets fourteen descriptive fields. The id, state, lock, audit, code, path and default fields
     * stay null, hasWord stays false, and requirementChildren stays an empty list.
     */
    public Requirement(Integer projectId, String name,
			Integer covered, String author, Date createDate, Integer priority,
			Integer type, Integer review, Integer parentId, Integer level,
			String description, String theme, String accessory, String remark) {
		// An explicit call to Object's constructor, which the compiler would insert anyway, so it
		// has no extra effect.
		super();
		this.projectId = projectId;
		this.name = name;
		this.covered = covered;
		this.author = author;
		this.createDate = createDate;
		this.priority = priority;
		this.type = type;
		this.review = review;
		this.parentId = parentId;
		this.level = level;
		this.description = description;
		this.theme = theme;
		this.accessory = accessory;
		this.remark = remark;
	}
    
    public String getDefault5() {
		return default5;
	}
	public void setDefault5(String default5) {
		this.default5 = default5;
	}
	/**
	 * The matching setter, setRqid, is declared further down, after setOrderId.
	 */
	public Integer getRqid() {
        return this.rqid;
    }
	public Integer getReqImpact() {
		return reqImpact;
	}
	public void setReqImpact(Integer reqImpact) {
		this.reqImpact = reqImpact;
	}
	
	public Integer getRqChildNO() {
		return rqChildNO;
	}
	public void setRqChildNO(Integer rqChildNO) {
		this.rqChildNO = rqChildNO;
	}
	public Integer getRqState() {
		return rqState;
	}
	public void setRqState(Integer rqState) {
		this.rqState = rqState;
	}
		
	public String getRqLastMender() {
		return rqLastMender;
	}

	public void setRqLastMender(String rqLastMender) {
		this.rqLastMender = rqLastMender;
	}

	public Date getRqLastModifiedDate() {
		return rqLastModifiedDate;
	}

	public void setRqLastModifiedDate(Date rqLastModifiedDate) {
		this.rqLastModifiedDate = rqLastModifiedDate;
	}
	
	public Integer getReqOhterReqId() {
		return reqOhterReqId;
	}
	public void setReqOhterReqId(Integer reqOhterReqId) {
		this.reqOhterReqId = reqOhterReqId;
	}
	public String getTier() {
		return tier;
	}

	public void setTier(String tier) {
		this.tier = tier;
	}
	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public void setRqid(Integer rqid) {
        this.rqid = rqid;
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

    public Integer getCovered() {
        return this.covered;
    }

    public void setCovered(Integer covered) {
        this.covered = covered;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Integer getPriority() {
        return this.priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getReview() {
        return this.review;
    }

    public void setReview(Integer review) {
        this.review = review;
    }

    public Integer getParentId() {
        return this.parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public Integer getLevel() {
        return this.level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getDescription() {
        return this.description;
    }
    
    /**
     * 返回去掉所有双反斜杠后的描述
     * @return
     */
    public String getDescriptionFilter() {
    	// Removes each pair of consecutive backslashes, scanning left to right without overlap.
    	// For example, a\\b becomes ab, and three backslashes in a row leave one. A single
    	// backslash is kept. If description is null, this throws NullPointerException, while
    	// getDescription returns null without error.
    	return description.replace("\\\\", "");
    }
    
    public void setDescription(String description) {
        this.description = description;
    }

    public String getTheme() {
        return this.theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getAccessory() {
        return this.accessory;
    }

    public void setAccessory(String accessory) {
        this.accessory = accessory;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}
		
	public String getDefault1() {
		return default1;
	}

	public void setDefault1(String default1) {
		this.default1 = default1;
	}

	public String getDefault2() {
		return default2;
	}

	public void setDefault2(String default2) {
		this.default2 = default2;
	}

	public String getDefault3() {
		return default3;
	}

	public void setDefault3(String default3) {
		this.default3 = default3;
	}
	
	 public String getTestItem() {
		return testItem;
	}

	public void setTestItem(String testItem) {
		this.testItem = testItem;
	}

	public Integer getLockType() {
		return lockType;
	}

	public void setLockType(Integer lockType) {
		this.lockType = lockType;
	}

	public String getRqLockUser() {
		return rqLockUser;
	}

	public void setRqLockUser(String rqLockUser) {
		this.rqLockUser = rqLockUser;
	}
	
	/**
	 * The boolean getter uses the is prefix, so bean-style property lookup sees the property as
	 * hasWord.
	 */
	public boolean isHasWord() {
		return hasWord;
	}
	public void setHasWord(boolean hasWord) {
		this.hasWord = hasWord;
	}
	
	public int[] getRunState() {
		return runState;
	}

	public void setRunState(int[] runState) {
		this.runState = runState;
	}
	
	public String getReqCode() {
		return reqCode;
	}

	public void setReqCode(String reqCode) {
		this.reqCode = reqCode;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getReqTestType() {
		return reqTestType;
	}

	public void setReqTestType(String reqTestType) {
		this.reqTestType = reqTestType;
	}

	public void setDefault6(String default6) {
		this.default6 = default6;
	}

	public String getDefault6() {
		return default6;
	}

	/**
	 * These three fields are declared after the accessors but belong to the same object state as
	 * the fields at the top.
	 */
	private String reqRBT;
	private String struct;
	/**
	 * Starts as an empty java.util.ArrayList, so getRequirementChildren returns an empty list, not
	 * null, until setRequirementChildren replaces it.
	 */
	private List<Requirement> requirementChildren = new ArrayList<Requirement>();

	public String getReqRBT() {
		return reqRBT;
	}

	public void setReqRBT(String reqRBT) {
		this.reqRBT = reqRBT;
	}

	public String getStruct() {
		return struct;
	}

	public void setStruct(String struct) {
		this.struct = struct;
	}

	/**
	 * Returns the live child list, so adding a Requirement to it attaches that child to this
	 * object directly.
	 */
	public List<Requirement> getRequirementChildren() {
		return requirementChildren;
	}

	/**
	 * Replaces the whole child list. Passing null makes getRequirementChildren return null from
	 * then on.
	 */
	public void setRequirementChildren(List<Requirement> requirementChildren) {
		this.requirementChildren = requirementChildren;
	}
}
