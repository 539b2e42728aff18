/*
 * Describes one test case as stored and queried: its id, the run record it belongs to through a
 * McmRunBaseinfo reference, the person who ran it, name, version, result state, start and end
 * times, scene and requirement details, error text and screenshot file. Lists of step records,
 * steps and files hang off the case as raw, untyped Lists, so element types are decided by whoever
 * fills them. Apart from the two constructors the class is a plain Serializable bean; getters
 * return the stored objects themselves, so changes to a returned list or Date show up in the case.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 测试用例表
 */
public class McmCaseBaseinfo implements Serializable {
    // Fields
    private static final long serialVersionUID = -4324761539777024448L;

    /**编号*/
    private String caseId;

    /**运行表*/
    private McmRunBaseinfo mcmRunBaseinfo;

    /**执行人*/
    private String caseUserName;

    /**用例名称*/
    private String caseName;

    /**运行版本*/
    private String caseVersion;

    /**执行结果*/
    private Integer caseState;

    /**开始时间*/
    private Date caseStarttime;

    /**结束时间*/
    private Date caseEndtime;

    /**用例所属场景名称*/
    private String groupName;

    /**专项需求编号*/
    private String demandId;

    /**错误描述*/
    private String caseErrorDesc;

    /**截图文件*/
    private String caseErrorFile;

    /**用例描述*/
    private String caseDesc;
    
    /**用例来源id **/
    private Integer caseSourceId;
    
    /**组件用例 批次号**/
    private String groupRunId;
    	
    /** 场景id **/
    private Integer sceneId;
    
    /** 需求id **/
    private Integer reqId;
    
    /* 用例是否失效 */
    private Integer is_Invalidation = 0;
    
	
    /* 场景名称 */
    private String sceneName;
    
    /*需求名称 */
    private String reqName;
    
    /**rebort文件*/
    private String rbt;

    /** 父用例id**/
    private Integer parentId;
    
    /*用例步骤 */
    private List mcmCaseStepsBaseinfos = new ArrayList();
    
    /**
     * Unlike mcmCaseStepsBaseinfos, steps and file start as null, so callers must check for null
     * before iterating them.
     */
    private List steps = null;
    
    /*用例文件 */
    private List file = null;
    
    /**用例需求id字符串 */
    private String reqStr;
    
    /**
     * Precondition text; only the setter fills it, and neither constructor does.
     */
    private String casePrecondition;
    
    /**
     * Leaves is_Invalidation at 0 and mcmCaseStepsBaseinfos as an empty list from the field
     * initialisers; every other field is null.
     */
    public McmCaseBaseinfo() {
    }

    /**
     * Sets the five fields needed to place a case: id, run, name, result and group name; the steps
     * list stays the empty list created by its initialiser.
     */
    public McmCaseBaseinfo(String caseId, McmRunBaseinfo mcmRunBaseinfo, String caseName, Integer caseState, String groupName) {
    	this.caseId = caseId;
    	this.mcmRunBaseinfo = mcmRunBaseinfo;
    	this.caseName = caseName;
        this.caseState = caseState;
        this.groupName = groupName;
    }
    
	/**
	 * Sets fourteen fields; caseDesc, groupRunId, sceneId, reqId, sceneName, reqName, rbt,
	 * parentId, steps, file, reqStr and casePrecondition are not touched, and is_Invalidation
	 * keeps its 0 default.
	 */
	public McmCaseBaseinfo(String caseId, McmRunBaseinfo mcmRunBaseinfo,
			String caseUserName, String caseName, String caseVersion,
			Integer caseState, Date caseStarttime, Date caseEndtime,
			String groupName,String demandId, String caseErrorDesc,
			String caseErrorFile, Integer caseSourceId,
			List mcmCaseStepsBaseinfos) {
		// Field initialisers run right after this call, before the assignments below, which is why
		// the steps list passed in replaces the empty one.
		super();
		this.caseId = caseId;
		this.mcmRunBaseinfo = mcmRunBaseinfo;
		this.caseUserName = caseUserName;
		this.caseName = caseName;
		this.caseVersion = caseVersion;
		this.caseState = caseState;
		this.caseStarttime = caseStarttime;
		this.caseEndtime = caseEndtime;
		this.groupName = groupName;
		this.demandId = demandId;
		this.caseErrorDesc = caseErrorDesc;
		this.caseErrorFile = caseErrorFile;
		this.caseSourceId = caseSourceId;
		// Replaces the initial empty list with the argument as given; passing null leaves this
		// field null, unlike the no-argument constructor.
		this.mcmCaseStepsBaseinfos = mcmCaseStepsBaseinfos;
	}

	public Integer getCaseSourceId() {
		return caseSourceId;
	}

	public void setCaseSourceId(Integer caseSourceId) {
		this.caseSourceId = caseSourceId;
	}

	public String getCaseId() {
        return this.caseId;
    }
    
    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }
    
    public McmRunBaseinfo getMcmRunBaseinfo() {
        return this.mcmRunBaseinfo;
    }
    
    public void setMcmRunBaseinfo(McmRunBaseinfo mcmRunBaseinfo) {
        this.mcmRunBaseinfo = mcmRunBaseinfo;
    }

    public String getCaseUserName() {
        return this.caseUserName;
    }
    
    public void setCaseUserName(String caseUserName) {
        this.caseUserName = caseUserName;
    }

    public String getCaseName() {
        return this.caseName;
    }
    
    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public String getCaseVersion() {
        return this.caseVersion;
    }
    
    public void setCaseVersion(String caseVersion) {
        this.caseVersion = caseVersion;
    }

    public Integer getCaseState() {
        return this.caseState;
    }
    
    public void setCaseState(Integer caseState) {
        this.caseState = caseState;
    }

    public Date getCaseStarttime() {
        return this.caseStarttime;
    }
    
    public void setCaseStarttime(Date caseStarttime) {
        this.caseStarttime = caseStarttime;
    }

    public Date getCaseEndtime() {
        return this.caseEndtime;
    }
    
    public void setCaseEndtime(Date caseEndtime) {
        this.caseEndtime = caseEndtime;
    }

    public String getGroupName() {
        return this.groupName;
    }
    
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDemandId() {
        return this.demandId;
    }
    
    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public String getCaseErrorDesc() {
        return this.caseErrorDesc;
    }
    
    public void setCaseErrorDesc(String caseErrorDesc) {
        this.caseErrorDesc = caseErrorDesc;
    }

    public String getCaseErrorFile() {
        return this.caseErrorFile;
    }
    
    public void setCaseErrorFile(String caseErrorFile) {
        this.caseErrorFile = caseErrorFile;
    }

    /**
     * Returns the stored list itself, so adding steps to it changes this case.
     */
    public List getMcmCaseStepsBaseinfos() {
        return this.mcmCaseStepsBaseinfos;
    }
    
    /**
     * Stores the given list without copying; later changes by the caller are seen here.
     */
    public void setMcmCaseStepsBaseinfos(List mcmCaseStepsBaseinfos) {
        this.mcmCaseStepsBaseinfos = mcmCaseStepsBaseinfos;
    }

	public String getCaseDesc() {
		return caseDesc;
	}

	public void setCaseDesc(String caseDesc) {
		this.caseDesc = caseDesc;
	}

	public String getGroupRunId() {
		return groupRunId;
	}

	public void setGroupRunId(String groupRunId) {
		this.groupRunId = groupRunId;
	}

	public Integer getSceneId() {
		return sceneId;
	}

	public void setSceneId(Integer sceneId) {
		this.sceneId = sceneId;
	}

	public Integer getReqId() {
		return reqId;
	}

	public void setReqId(Integer reqId) {
		this.reqId = reqId;
	}

	/**
	 * Returns null until setSteps is called, as the field starts null.
	 */
	public List getSteps() {
		return steps;
	}

	public void setSteps(List steps) {
		this.steps = steps;
	}

	public List getFile() {
		return file;
	}

	public void setFile(List file) {
		this.file = file;
	}

	public String getReqStr() {
		return reqStr;
	}

	public void setReqStr(String reqStr) {
		this.reqStr = reqStr;
	}

	public String getCasePrecondition() {
		return casePrecondition;
	}

	public void setCasePrecondition(String casePrecondition) {
		this.casePrecondition = casePrecondition;
	}

	/**
	 * 提供查询时判断用例是否失效方法
	 * @return
	 */
	public Integer getIs_Invalidation() {
		// Defaults to 0 from the field initialiser, so it is never null unless a caller passes
		// null to the setter.
		return is_Invalidation;
	}

	/**
	 * The parameter name lacks the underscore, so the field is reached without this.
	 */
	public void setIs_Invalidation(Integer isInvalidation) {
		is_Invalidation = isInvalidation;
	}

	/**
	 * 提供查询时 获得场景名称
	 * @return
	 */
	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	/**
	 * 提供查询 功能时获取需求名称
	 */
	public String getReqName() {
		return reqName;
	}

	public void setReqName(String reqName) {
		this.reqName = reqName;
	}

	/**
	 * 报告文件
	 * @return
	 */
	public String getRbt() {
		return rbt;
	}

	public void setRbt(String rbt) {
		this.rbt = rbt;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}
    


}
