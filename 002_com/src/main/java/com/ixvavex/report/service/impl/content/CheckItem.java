/*
 * Holds the distinct checked option numbers of a checkbox field. Adding a number again has no
 * effect, so the count equals the number of distinct checked items.
 */
package com.ixvavex.report.service.impl.content;

import java.util.HashSet;
import java.util.Set;

/**
 * 复选框选项保存结构
 * 
 */
public class CheckItem implements IContent{
    
    private Set<Integer> checkItemSet = null;
    
    public CheckItem() {
        this.checkItemSet = new HashSet<Integer>();
    }
    public void addCheckItem(int checkItem) {
        this.checkItemSet.add(checkItem);
    }
    
    public boolean isItemChecked(int checkItem) {
        return this.checkItemSet.contains(checkItem);
    }
    
    /**
     * 获取被选中项数
     * @return int;
     */
    public int getCheckedCount() {
        return this.checkItemSet.size();
    }
}
