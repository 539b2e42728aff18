package com.ixvavex.report.itext.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a generated document: a heading (titleType 1-4 is the heading level, 0 none), its
 * text value, and its child nodes in order (null until the first child is added).
 */
public class DataBean {

	private String title;
	private String value;
	private int titleType;
	private List<DataBean> children;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getTitleType() {
		return titleType;
	}

	public void setTitleType(int titleType) {
		this.titleType = titleType;
	}

	public List<DataBean> getChildren() {
		return children;
	}

	/** Appends a child node. */
	public void setChild(DataBean child) {
		if (children == null) {
			children = new ArrayList<DataBean>();
		}
		children.add(child);
	}
}
