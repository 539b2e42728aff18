/*
 * Maps five aggregation kinds to integer codes, Chinese display labels and new processor objects.
 * A stored code or name is turned back into a constant by the two lookups. getLabel then supplies
 * the caption for the summary column or row, and getProcessor supplies the BaseAggregtion subclass
 * that computes its values.
 */
package com.ixvavex.report.aggregation;

import com.ixvavex.report.aggregation.aggregationtype.AVGAggregation;
import com.ixvavex.report.aggregation.aggregationtype.COUNTAggregation;
import com.ixvavex.report.aggregation.aggregationtype.MAXAggregation;
import com.ixvavex.report.aggregation.aggregationtype.MINAggregation;
import com.ixvavex.report.aggregation.aggregationtype.SUMAggregation;

/**
 * 描述:
 * 聚合算法
 */
public enum AggregateType {
    /**
     * Codes run from 0 to 4 in declaration order, and the int lookup matches on these codes, not
     * on ordinal().
     */
    SUM(0), AVG(1), COUNT(2), MAX(3), MIN(4);

    private int value;

    private AggregateType(int code) {
        this.value = code;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * get Aggregate type
     */
    public static AggregateType getAggregateType(int pValue) {
        // Scans the five constants in order and returns null when no code matches, for example -1.
        AggregateType dType = null;
        for (AggregateType aggType : AggregateType.values()) {
            if (aggType.value == pValue) {
                dType = aggType;
                break;
            }
        }
        return dType;
    }

    /**
     * get Aggregate type
     */
    public static AggregateType getAggregateType(String str) {
        // Matches the constant name exactly and case-sensitively, because toString is not
        // overridden: "AVG" gives AVG, and "avg" gives null. A null argument throws
        // NullPointerException.
        AggregateType dType = null;
        for (AggregateType aggType : AggregateType.values()) {
            if (str.equals(aggType.toString())) {
                dType = aggType;
                break;
            }
        }
        return dType;
    }

    public String getLabel() {
        // The empty string survives only if the switch falls through, which none of the current
        // constants does.
        String label = "";
        switch (this) {
        case AVG:
            label = "平均";
            break;
        case COUNT:
            label = "共计";
            break;
        case MAX:
            label = "最大值";
            break;
        case MIN:
            label = "最小值";
            break;
        case SUM:
            label = "合计";
            break;
        default:
            break;
        }
        return label;
    }

    /**
     * get processor
     * 
     * @return the processor
     */
    public BaseAggregtion getProcessor() {
        // Each call builds a new processor instance. The null default is reached by none of the
        // current constants.
        switch (this) {
        case AVG:
            return new AVGAggregation();
        case COUNT:
            return new COUNTAggregation();
        case MAX:
            return new MAXAggregation();
        case MIN:
            return new MINAggregation();
        case SUM:
            return new SUMAggregation();
        default:
            return null;
        }
    }

}
