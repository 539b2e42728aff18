/*
 * Describes one column title of a query result, with a display name, identifier keys and two
 * ordering values; compareTo sorts titles by sequence ascending, so a list sorted with
 * Collections.sort follows sequence order.
 */
package com.ixvavex.report.entities;

/**
 * 表头对象
 */

public class QueryTitleBean implements Comparable<QueryTitleBean> {
    private int id;
    private String name;
    /**
     * Boxed, so it starts null; getSequence and compareTo unbox it and throw NullPointerException
     * until setSequence has run.
     */
    private Integer sequence;
    private String originalIndentifierKey;//原始indentifierKey
    private String defaultDispName;
    private String indentifierKey;
    
    public Integer getUserSequence() {
        return userSequence;
    }

    public void setUserSequence(Integer userSequence) {
        this.userSequence = userSequence;
    }

    /**
     * Not used by compareTo; ordering goes by sequence only.
     */
    private Integer userSequence;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    

    public int getSequence() {
        return sequence;
    }

    public String getDefaultDispName() {
        return defaultDispName;
    }

    public void setDefaultDispName(String defaultDispName) {
        this.defaultDispName = defaultDispName;
    }

    public String getIndentifierKey() {
        return indentifierKey;
    }

    public void setIndentifierKey(String indentifierKey) {
        this.indentifierKey = indentifierKey;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getOriginalIndentifierKey() {
        return originalIndentifierKey;
    }

    public void setOriginalIndentifierKey(String originalIndentifierKey) {
        this.originalIndentifierKey = originalIndentifierKey;
    }

    @Override
    public int compareTo(QueryTitleBean o) {
        // Titles with sequences 1 and 3 compare negative, putting 1 first; equal sequences compare
        // 0.
        return sequence.compareTo(o.getSequence());
    }
}
