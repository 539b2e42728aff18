/*
 * Provides the filled and empty square characters that mark checked and unchecked checkboxes in
 * text.
 */
package com.ixvavex.report.service.impl.content;

public interface ISpecificChars {
    
    /**
     *checkbox选中标识 
     */
    public static final String CHARS_CHECKED = "■";
    
    /**
     *checkbox未选中标识 
     */
    public static final String CHARS_UNCHECKED = "□";
}
