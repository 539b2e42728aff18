/*
 * Plain holder for one range of a Word .docx document read through Apache POI's XWPF model. It
 * keeps a name paragraph, lists of content paragraphs, tables and mixed content objects, an
 * outline level, an index, string id, parentId and fileDir, and an optional list of child ranges.
 * Every member is a field with a getter and setter, and no method reads one field to compute
 * another, so any relation callers keep between them is not checked here.
 */
package com.lormeria.cbod.temp.bean;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;

public class WordRangeByDOCX {
    private String id;
    private String parentId;
    private int index;
    private XWPFParagraph rangeNameParagraph;
    /**
     * Starts as an empty list, and the getter returns this live list, so callers can append to it
     * directly. A setter call replaces it, and passing null makes the getter return null.
     */
    private List<XWPFParagraph> rangeContentParagraphs = new ArrayList<XWPFParagraph>();
    /**
     * Unlike the content lists, children starts as null and stays null until setChildren is
     * called, so code walking the tree must check for null.
     */
    private List<WordRangeByDOCX> children;
    private int outLineLevel;//大纲级别
    //内容存储
    private List<XWPFTable> rangeContentTables = new ArrayList<XWPFTable>();
    /**
     * The element type is Object, so any mix of values can be stored here; nothing in this class
     * checks or orders them.
     */
    private List<Object> rangeContentList = new ArrayList<Object>();
    private String fileDir;

    public void setOutLineLevel(int outLineLevel) {
        this.outLineLevel = outLineLevel;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getParentId() {
        return parentId;
    }
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
    public int getIndex() {
        return index;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public XWPFParagraph getRangeNameParagraph() {
        return rangeNameParagraph;
    }
    public void setRangeNameParagraph(XWPFParagraph rangeNameParagraph) {
        this.rangeNameParagraph = rangeNameParagraph;
    }
    public List<XWPFParagraph> getRangeContentParagraphs() {
        return rangeContentParagraphs;
    }
    public void setRangeContentParagraphs(List<XWPFParagraph> rangeContentParagraphs) {
        this.rangeContentParagraphs = rangeContentParagraphs;
    }
    public List<WordRangeByDOCX> getChildren() {
        return children;
    }
    public void setChildren(List<WordRangeByDOCX> children) {
        this.children = children;
    }
    public int getOutLineLevel() {
        return outLineLevel;
    }
    public List<XWPFTable> getRangeContentTables() {
        return rangeContentTables;
    }
    public void setRangeContentTables(List<XWPFTable> rangeContentTables) {
        this.rangeContentTables = rangeContentTables;
    }

    public List<Object> getRangeContentList() {
        return rangeContentList;
    }

    public void setRangeContentList(List<Object> rangeContentList) {
        this.rangeContentList = rangeContentList;
    }

    public String getFileDir() {
        return fileDir;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }
}
