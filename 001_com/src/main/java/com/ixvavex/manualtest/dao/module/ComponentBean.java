/*
 * Serializable tree node: each bean carries identity and descriptive fields, a parentId, an
 * optional extendsBean link to another bean and a list of child beans, so a whole hierarchy can be
 * held in memory by linking instances. Children are appended one at a time through addChild, which
 * creates the list on first use, or replaced all at once with setChildren. The vt field holds a
 * Vector of String arrays whose shape is not fixed here.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ComponentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer pkId;
	private Integer projectId;
	private Integer runnerId;
	private String groupName;
	private String name;
	private String description;
	private String scriptName;
	private String dataName;
	private String version;
	private String createDate;
	private String createUser;
	/**
	 * parentId is only a stored number; it is not checked against any children list, so keeping
	 * the two in step is up to whoever builds the tree.
	 */
	private Integer parentId;
	/**
	 * level is a primitive int that starts at 0 and is not derived from the tree shape; it holds
	 * whatever the builder sets.
	 */
	private int level;
	private Integer type;
	private String tier;
	private Integer extendId;
	private String rootName;
	private String default1;
	/**
	 * Points to another ComponentBean; nothing here stops a chain of extendsBean links from
	 * leading back to this bean.
	 */
	private ComponentBean extendsBean;
	/**
	 * null until the first addChild or setChildren call, so getChildren returns null for a bean
	 * that never had children and callers must check for it.
	 */
	private List<ComponentBean> children;
	/**
	 * Each element is a String array; neither its length nor the meaning of its slots is fixed by
	 * this class.
	 */
	private Vector<String[]> vt;

	public ComponentBean() {
	}

	/**
	 * Example: on a new bean, addChild(a) then addChild(b) leaves children as [a, b]; duplicates
	 * and null are appended as given.
	 */
	public void addChild(ComponentBean child) {
		// This check also covers a list cleared by setChildren(null), which is then recreated
		// empty before the child is added.
		if (children == null) {
			children = new ArrayList<ComponentBean>();
		}
		children.add(child);
	}

	public Integer getPkId() {
		return pkId;
	}

	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public Integer getRunnerId() {
		return runnerId;
	}

	public void setRunnerId(Integer runnerId) {
		this.runnerId = runnerId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getScriptName() {
		return scriptName;
	}

	public void setScriptName(String scriptName) {
		this.scriptName = scriptName;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTier() {
		return tier;
	}

	public void setTier(String tier) {
		this.tier = tier;
	}

	public Integer getExtendId() {
		return extendId;
	}

	public void setExtendId(Integer extendId) {
		this.extendId = extendId;
	}

	public String getRootName() {
		return rootName;
	}

	public void setRootName(String rootName) {
		this.rootName = rootName;
	}

	public String getDefault1() {
		return default1;
	}

	public void setDefault1(String default1) {
		this.default1 = default1;
	}

	public ComponentBean getExtendsBean() {
		return extendsBean;
	}

	public void setExtendsBean(ComponentBean extendsBean) {
		this.extendsBean = extendsBean;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this bean's children directly.
	 */
	public List<ComponentBean> getChildren() {
		return children;
	}

	/**
	 * Keeps the caller's list itself; if that list is unmodifiable, a later addChild throws
	 * UnsupportedOperationException when it tries to add.
	 */
	public void setChildren(List<ComponentBean> children) {
		this.children = children;
	}

	public Vector<String[]> getVt() {
		return vt;
	}

	public void setVt(Vector<String[]> vt) {
		this.vt = vt;
	}
}
