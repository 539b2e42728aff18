/*
 * Common type for report content values such as CheckItem; it redeclares toString.
 */
package com.ixvavex.report.service.impl.content;

public interface IContent {
    
    /**
     * 内容toString
     * 
     */
    public String toString();
}
