/*
 * Models one node of the keyword-view tree whose kind is a type code fixed at construction, while
 * the step, condition, loop, note and object fields are filled afterwards through setters. Parent
 * and child links come from the inherited Swing tree node, and returnItemName derives the label
 * text from the kind and those fields.
 */
package com.autorunner.keywordview.tree.node;

import java.util.TreeSet;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 关键字视图中的一个节点：脚本中的一步（对象函数调用、条件、循环、注释、代码），
 * 或对象库中的一个对象，或可用的函数
 */
public class AbsViewNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	/**
	 * Values for the type field passed to the constructor; only TYPE_STEP changes how
	 * returnItemName builds its text.
	 */
	public static final int TYPE_CODE = 0;
	public static final int TYPE_STEP = 1;
	public static final int TYPE_IF = 2;
	public static final int TYPE_ELSE = 3;
	public static final int TYPE_LOOP = 4;
	public static final int TYPE_NOTE = 5;
	public static final int TYPE_OBJECT = 6;
	public static final int TYPE_FUNCTION = 7;
	public static final int TYPE_USERCODE = 8;

	/**
	 * Set only by the constructor, so a node's kind never changes after creation.
	 */
	private int type;
	private String itemName;
	private String nodeName;
	private String controlName;
	private String functionName;
	private String[] parameter;
	private String[] values;
	private String iconPath;
	private String sterotype;
	private String condition;
	private String notation;
	private String loopType;
	private String init;
	private String increMent;
	private String identifier;
	private String imageName;
	private String fullName;
	/**
	 * Held in a TreeSet ordered by ObjectProperty key, so adding a second property with a key
	 * already present leaves the set unchanged.
	 */
	private TreeSet<ObjectProperty> properties;

	/**
	 * The implicit super() leaves the Swing user object unset, and every field besides type and
	 * itemName starts as null.
	 */
	public AbsViewNode(int type, String itemName) {
		this.type = type;
		this.itemName = itemName;
	}

	/**
	 * 显示用的名称：对象函数调用显示为 控件.函数(参数)，其他节点显示其名称
	 */
	public String returnItemName() {
		// For a step, controlName "btn", functionName "click" and values {"1", "x"} give
		// "btn.click(1, x)"; a null controlName makes the StringBuffer constructor throw
		// NullPointerException.
		if (type == TYPE_STEP) {
			StringBuffer sb = new StringBuffer(controlName).append('.').append(functionName).append('(');
			// A null values array is caught in the loop test, so it yields empty parentheses,
			// "btn.click()".
			for (int i = 0; values != null && i < values.length; i++) {
				sb.append(i > 0 ? ", " : "").append(values[i]);
			}
			return sb.append(')').toString();
		}
		// Every other kind returns the constructor name as given, ignoring the other fields.
		return itemName;
	}

	public String returnFunctionName() {
		return functionName;
	}

	public int getType() {
		return type;
	}
	public String getItemName() {
		return itemName;
	}
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public String getControlName() {
		return controlName;
	}
	public void setControlName(String controlName) {
		this.controlName = controlName;
	}
	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}
	public String[] getParameter() {
		return parameter;
	}
	public void setParameter(String[] parameter) {
		this.parameter = parameter;
	}
	public String[] getValues() {
		return values;
	}
	public void setValues(String[] values) {
		this.values = values;
	}
	public String getIconPath() {
		return iconPath;
	}
	public String getSterotype() {
		return sterotype;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public String getNotation() {
		return notation;
	}
	public void setNotation(String notation) {
		this.notation = notation;
	}
	public String getLoopType() {
		return loopType;
	}
	public void setLoopType(String loopType) {
		this.loopType = loopType;
	}
	public String getInit() {
		return init;
	}
	public void setInit(String init) {
		this.init = init;
	}
	public String getIncreMent() {
		return increMent;
	}
	public void setIncreMent(String increMent) {
		this.increMent = increMent;
	}
	public String getIdentifier() {
		return identifier;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	public String getImageName() {
		return imageName;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public TreeSet<ObjectProperty> getProperties() {
		return properties;
	}
	public void setProperties(TreeSet<ObjectProperty> properties) {
		this.properties = properties;
	}
}
