/*
 * Node of the heading tree built from a table of contents. Each node holds the Word paragraph
 * handle, its title text, an optional ReqBean, a parent link and an ordered list of children. A
 * null content handle marks the root, and end marks the last entry processed.
 */
package com.lormeria.cbod.flex.service.word.bean;

import com.jacob.com.Dispatch;
import com.ixvavex.testcenter.importer.model.ReqBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 段落类
 */
public class WordParagraph extends BaseWordObject {
	private static final long serialVersionUID = 1L;
	/**
	 * Set only on the final entry taken from the last table of contents.
	 */
	private boolean end=false;
	private Integer outlinelevel;
	private Dispatch content;
	private String title;
	private ReqBean req;
	private WordParagraph parent;

	public WordParagraph getParent() {
		return parent;
	}

	public void setParent(WordParagraph parent) {
		this.parent = parent;
	}

	public ReqBean getReq() {
		return req;
	}

	public void setReq(ReqBean req) {
		this.req = req;
	}

	/**
	 * getChildren returns this live list, so changes made through it change the tree.
	 */
	private List<WordParagraph> children = new ArrayList<WordParagraph>();

	public WordParagraph(Dispatch content, String title) {
		this.content = content;
		this.title = title;
	}

	public Integer getOutlinelevel() {
		return outlinelevel;
	}

	public void setOutlinelevel(Integer outlinelevel) {
		this.outlinelevel = outlinelevel;
	}

	public List<WordParagraph> getChildren() {
		return children;
	}

	public void setChildren(List<WordParagraph> children) {
		this.children = children;
	}

	/**
	 * Sets the back link but does not detach the child from any earlier parent.
	 */
	public void addChild(WordParagraph childNode) {
		children.add(childNode);
		childNode.setParent(this);
	}

	public boolean isLeaf() {
		if (children.size() == 0) {
			return true;
		}
		return false;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(Dispatch content) {
		this.content = content;
	}

	public Dispatch getContent() {
		return content;
	}

	/**
	 * Any node constructed with null content counts as root, not only the tree's top node.
	 */
	public boolean isRoot() {
		if (content == null) {
			return true;
		}
		return false;
	}

	public String toString() {
		return title;
	}
}
