/*
 * Extends the requirement node with display fields and a fullName path built up in a buffer.
 * setFullName prepends text, setFullName1 appends text, and the recursive setChildFullName walks a
 * subtree. During that walk each descendant gets its direct parent's name prepended to its
 * fullName.
 */
package com.ixvavex.testcenter.importer.model;

import java.util.List;

public class ReqDataItems extends ReqBean{
	private StringBuffer fullName = new StringBuffer();
	private int rqid;
	private String author;
	private String created_date;
	private String priortyValue;
	private String typeValue;
	private String group;
	
	
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public String getPriortyValue() {
		return priortyValue;
	}
	public void setPriortyValue(String priortyValue) {
		this.priortyValue = priortyValue;
	}
	public String getTypeValue() {
		return typeValue;
	}
	public void setTypeValue(String typeValue) {
		this.typeValue = typeValue;
	}
	public String getCreated_date() {
		return created_date;
	}
	public void setCreated_date(String created_date) {
		this.created_date = created_date;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public int getRqid() {
		return rqid;
	}
	public void setRqid(int rqid) {
		this.rqid = rqid;
	}
	public String getFullName() {
		return fullName.toString();
	}
	/**
	 * Prepends name: with fullName "b", setFullName("a/") leaves "a/b".
	 */
	public void setFullName(String name) {
		String tmpName  = fullName.toString();
		this.fullName.delete(0, this.fullName.length());
		this.fullName.append(name).append(tmpName);
	}
	public void setFullName1(String name) {
		
		this.fullName.append(name);
	}
	public void setChildFullName(String fullname,String name){
		// Appends parent path, a slash and the name: ("root", "x") adds "root/x" after any
		// existing text.
		fullName.append(fullname).append("/").append(name);
	}
	/**
	 * Each child must be a ReqDataItems or the cast throws. The recursion reads only its argument
	 * and never this node's own state. Only the direct parent's plain name is prepended, with no
	 * separator, so a child named "X" under "A" gets "AX".
	 */
	public void setChildFullName(ReqBean root){
		List<ReqBean> tmpChildren = root.getChildren();
		if(tmpChildren==null) return;
		for(ReqBean bean:tmpChildren){
			((ReqDataItems)bean).setFullName(root.getName());
			setChildFullName(bean);
		}
	}
	
}
