/*
 * Pairs a category name with a bug count; the int count defaults to 0 when unset.
 */
package com.lormeria.cbod.bean;

public class BugDistribution {
    private String categoryName;

    private int bugCount;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getBugCount() {
        return bugCount;
    }

    public void setBugCount(int bugCount) {
        this.bugCount = bugCount;
    }
}
