/*
 * Maps the two output formats to numeric codes and to their document generators.
 */
package com.ixvavex.report.docgenerate;

import com.ixvavex.report.service.impl.reportgenerate.ExcelGnerate;
import com.ixvavex.report.service.impl.reportgenerate.WordGenerate;

public enum DocType {

    WORD(0),
    EXCEL(1);

    private int value;

    // 枚举的构造函数必须定义为私有，也只能将常量定义
    private DocType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Builds a new generator on each call; the default branch cannot be reached with the two
     * constants.
     */
    public DocGenerate getGenerate() {
        switch (this) {
        case WORD:
            return new WordGenerate();
        case EXCEL:
            return new ExcelGnerate();
        default:
            return null;
        }
    }

    /**
     * Matches the constant name exactly, so "EXCEL" resolves but "excel" returns null; a null name
     * throws NullPointerException.
     */
    public static DocType getDocType(String name) {
        DocType dType = null;
        for (DocType type : DocType.values()) {
            if (name.equals(type.toString())) {
                dType = type;
                break;
            }
        }
        return dType;
    }
}
