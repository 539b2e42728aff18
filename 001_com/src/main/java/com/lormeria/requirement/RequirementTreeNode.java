/*
 * Holds one requirement as a Swing tree node, with its name, codes, author, dates and text kept in
 * plain fields that the UI reads and writes through accessors. toString returns the name, so a
 * JTree shows each node by its requirement name. The static helpers map between stored integer
 * codes and display labels: each label array is ordered so that an entry's index is the code saved
 * for it. The reverse lookups (getPriority, getType, compareString) scan these arrays and fall
 * back to a fixed default code when no label matches.
 */
package com.lormeria.requirement;

import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.ralrivo.tc.gui.TCLang;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

public class RequirementTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1565476898824370400L;
	/** requirements **/
	private String name ;  
	/** pathCoverStatus  **/
	private int status;
	/**creator  **/
	private String author;
	
	/**reviewLabel  **/
	private int review ;
	
	private int rqid;
	
	/**
	 * Stored priority code, used as an index into requirementPriority or requirementPriorityNames.
	 */
	private int proirity;
	
	private Date date ;
	
	/**
	 * Stored type code, used as an index into requirementType.
	 */
	private int type;
	
	private int parentRqid;
	
	private int level;
	
	private String description;
	
	private String accessoryName;
	
	private String theme;
	
	/**
	 * Static and package-visible, so one value is shared by every node rather than held per
	 * requirement.
	 */
	static int caseRqid;

	private String reqRBT;  //rbt编号
	
	//最后修改需求的用户
	private String userName;
	
	private Integer projectId;
	
	/**
	 * The array order is the stored type code (function is 0, quality is 3), and getType(String,
	 * String) depends on that order.
	 */
	public static String[] requirementType(String lang){
		
		String [] types = {
				TCLang.getString("requirement.type.function", lang),
				TCLang.getString("requirement.type.standard", lang),
				TCLang.getString("requirement.type.system", lang),
				TCLang.getString("requirement.type.qualite", lang)
		};
		return types;
		
	}
	
	
	public static String[] requirementPriority(String lang){
		
		String [] types = {
				TCLang.getString("requirement.priority.low", lang),
				TCLang.getString("requirement.priority.middle", lang),
				TCLang.getString("requirement.priority.high", lang),
				TCLang.getString("requirement.priority.mosthigh", lang)
		};
		return types;
		
	}
	
	/**
	 * The priority names by stored code: the fixed labels, then the priorities added in the data
	 * dictionary (req_priority) beyond them, named by their entry there.
	 */
	public static String[] requirementPriorityNames(String lang){
		String[] labels = requirementPriority(lang);
		// The dictionary maps a priority code to its name. Codes below the fixed label count are
		// already covered by the labels, so their dictionary names are not used.
		Map<Integer, String> added = DAOFactory.getInstance().getDataDictionaryDAO().loadPriorityData("req_priority");
		// The array length is the larger of the label count and the highest dictionary code plus
		// one. For example, with 4 labels and dictionary keys {2, 5}, the length is max(4, 6) = 6:
		// indexes 0 to 3 hold the labels, index 4 stays null and index 5 is filled below. With an
		// empty map, the length is just the label count.
		String[] names = Arrays.copyOf(labels, Math.max(labels.length, added.isEmpty() ? 0 : Collections.max(added.keySet()) + 1));
		for (Map.Entry<Integer, String> entry : added.entrySet()) {
			// Only codes at or past the end of the fixed labels are written, so the localized
			// labels always win for codes 0 to 3.
			if (entry.getKey() >= labels.length) names[entry.getKey()] = entry.getValue();
		}
		return names;
	}
	
	/**
	 * The Chinese labels, index = stored code (the no-language form).
	 */
	public static String[] requirementType(){
		return new String[]{"功能","标准","系统","质量"};
	}
	public static String[] requirementPriority(){
		return new String[]{"低级","中级","高级","最高级"};
	}
	
	public static String[] requirementStatus(String lang){
		String [] types = {
				TCLang.getString("requirement.status.failed", lang),
				TCLang.getString("requirement.status.passed", lang),
				TCLang.getString("requirement.status.notrun", lang),
				TCLang.getString("requirement.status.notcovered", lang)
		};
		return types;
		
	}
	
	public static final  String [] requirementCover = {
		TCLang.getString("未覆盖"),
		TCLang.getString("已覆盖")
	};
	
	public static final String[] requirementReview = {
			TCLang.getString("待评审"),
			TCLang.getString("评审中"),
			TCLang.getString("已评审")
		};

	public RequirementTreeNode(String name) {
		this.name = name;
	}
	
	public RequirementTreeNode(){
	}
	/*
	 * 显示树上各节点名称
	 */
	public String toString(){
		// A node built with the no-argument constructor has no name until setName is called, so it
		// returns null until then.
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

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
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
	 * Returns the index of the first exact, case-sensitive match. When nothing matches it returns
	 * 0, the same value as a match on the first entry, so callers get the first code as the
	 * default. tempString must be non-null.
	 */
	public static int compareString(String tempString, String[] typeNames) {
		int i = 0;
		for (i = 0; i < typeNames.length; i++) {
			if (tempString.equals(typeNames[i])) {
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
	 * Scans the localized labels in order and returns the index of the matching one. When the
	 * value matches no label it returns 2, the code of the requirement.priority.high entry, not
	 * the first code. value must be non-null.
	 */
	public static int getPriority(String value,String lang) {
		
		for(int i=0;i<requirementPriority(lang).length;i++){
			if(value.equals(requirementPriority(lang)[i])){
				return i;
			}
		}
		return 2;
	}
	
	/**
	 * Same scan over the localized type labels, but the fallback is 0, the function type.
	 */
	public static int getType(String value, String lang) {
		for(int i=0;i<requirementType(lang).length;i++){
			if(value.equals(requirementType(lang)[i])){
				return i;
			}
		}
		return 0;
	}

	
}
