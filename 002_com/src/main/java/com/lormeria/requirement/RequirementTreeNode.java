/*
 * A Swing tree node that holds one requirement's fields, such as name, status, priority, type,
 * parent id and level, and shows its name as its label. Static label arrays list the type,
 * priority, status, cover and review texts. The static lookups turn a label back into its array
 * index, and each uses a fallback index when nothing matches.
 */
package com.lormeria.requirement;

import java.sql.Date;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 自定义树节点类
 * 
 */
public class RequirementTreeNode extends DefaultMutableTreeNode{
	
	/**
	 * DefaultMutableTreeNode is Serializable, and a fixed ID keeps the serialized form stable when
	 * fields change.
	 */
	private static final long serialVersionUID = 1565476898824370400L;
	
	/**
	 * Builds a new array on each call, so a caller that edits the result does not change later
	 * lookups. getType maps a label back to its index in this array.
	 */
	public static String[] requirementType(){
		return new String[]{"功能","标准","系统","质量"};
	}
	/**
	 * getPriority searches a fresh copy of this array, so index 1 is the second label.
	 */
	public static String[] requirementPriority(){
		return new String[]{"低级","中级","高级","最高级"};
	}
	public static String[] requirementStatus(){
		return new String[]{"失败","通过","未运行","未覆盖"};
	}
	public static final String[] requirementCover = {"未覆盖","已覆盖"};
	public static final String[] requirementReview = {"待评审","评审中","已评审"};
	private String name;
	private int status;
	private String author;
	private int review;
	private int rqid;
	private int proirity;
	private java.sql.Date date;
	private int type;
	private int parentRqid;
	private int level;
	private String description;
	private String accessoryName;
	private String theme;
	/**
	 * Static and package-private, so every node shares this one value rather than keeping its own.
	 */
	static int caseRqid;
	private String reqRBT;
	private String userName;
	private Integer projectId;
	

	public RequirementTreeNode(String name){
		this.name = name;
	}
	
	public RequirementTreeNode() {
	}

	/**
	 * JTree renders a node through toString, so the tree shows the name, and a null name gives a
	 * null label.
	 */
	public String toString() {
		return getName();
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public int getReview() {
		return review;
	}
	public void setReview(int review) {
		this.review = review;
	}
	public int getRqid() {
		return rqid;
	}
	public void setRqid(int rqid) {
		this.rqid = rqid;
	}
	public int getProirity() {
		return proirity;
	}
	public void setProirity(int proirity) {
		this.proirity = proirity;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public java.sql.Date getDate() {
		return date;
	}
	public void setDate(java.sql.Date date) {
		this.date = date;
	}
	public int getParentRqid() {
		return parentRqid;
	}
	public void setParentRqid(int parentRqid) {
		this.parentRqid = parentRqid;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * A linear search that returns the first matching index. A miss also returns 0, so it cannot
	 * be told apart from a match on the first entry. A null tempString throws NullPointerException
	 * unless the array is empty.
	 */
	public static int compareString(String tempString,String[] typeNames){
		int i=0;
		for(i=0;i<typeNames.length;i++){
			if(tempString.equals(typeNames[i])){
				return i;
			}
		}
		return 0;
	}
	public String getAccessoryName() {
		return accessoryName;
	}
	public void setAccessoryName(String accessoryName) {
		this.accessoryName = accessoryName;
	}
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	
	public String getReqRBT() {
		return reqRBT;
	}
	public void setReqRBT(String reqRBT) {
		this.reqRBT = reqRBT;
	}
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public Integer getProjectId() {
		return projectId;
	}
	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}
	/**
	 * For example, the second priority label gives 1, and any unknown text gives 2, the index of
	 * the third label. A null value throws NullPointerException.
	 */
	public static int getPriority(String value,String lang){
		for(int i = 0;i<requirementPriority().length;i++){
			if(value.equals(requirementPriority()[i])){
				return i;
			}
		}
		return 2;
	}
	
	/**
	 * An unmatched value falls back to 0, the first type label, just as compareString does.
	 */
	public static int getType(String value,String lang){
		for(int i = 0;i<requirementType().length;i++){
			if(value.equals(requirementType()[i])){
				return i;
			}
		}
		return 0;
	}
}
