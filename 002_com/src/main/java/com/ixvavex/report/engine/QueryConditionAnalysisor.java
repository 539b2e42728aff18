/*
 * Picks how a report query condition string is parsed. analysisType classifies the string into a
 * subtype from its query info type and its text, and getAnalysisor maps that subtype to a concrete
 * analysisor. That analysisor's analysisQueryStructure then builds a QueryStructureBean from the
 * string and the request. Both static lookups return null when they get a value they do not
 * recognise.
 */
package com.ixvavex.report.engine;

import com.ixvavex.report.QueryInfoSubType;
import com.ixvavex.report.QueryInfoType;
import com.ixvavex.report.ReportConstants;
import com.ixvavex.report.engine.analysis.DatalistAnalysisor;
import com.ixvavex.report.engine.analysis.ExpressionAnalysisor;
import com.ixvavex.report.engine.analysis.SimpleTextAnalysisor;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.testcenter.util.ValidationUtil;

import javax.servlet.http.HttpServletRequest;

public abstract class QueryConditionAnalysisor {
    public static QueryConditionAnalysisor getAnalysisor(QueryInfoSubType queryInfoSubType) {

        // The subtype's value is matched against ReportConstants subtype codes. Any other value
        // yields null, so callers must check the result before calling analysisQueryStructure.
        switch (queryInfoSubType.getValue()) {
        case ReportConstants.SUBTYPE_SIMPLETEXT:
            return new SimpleTextAnalysisor();
        case ReportConstants.SUBTYPE_EXPRESSION:
            return new ExpressionAnalysisor();
        case ReportConstants.SUBTYPE_DATALIST:
            return new DatalistAnalysisor();
        default:
            return null;
        }
    }
    
    /*
     * 简单的分析 条件 表达式 、结构。（主要分析出参数的name，type，是否可空，值）
    */
    public abstract QueryStructureBean analysisQueryStructure(String queryConditionStr, HttpServletRequest request) throws Exception;
    
    /********************************************************************************************
     * 
     *                         static 均为判断模块===
     * 
     ********************************************************************************************/
    /**
     * 简单解析判断表达式类型
     * @param infoType
     * @param queryInfoStr
     * @return
     */
    public static QueryInfoSubType analysisType(QueryInfoType infoType, String queryInfoStr) {
        // Empty input returns null before the switch, so isSql never sees an empty string from
        // here.
        if (ValidationUtil.isEmpty(queryInfoStr)) {
            return null;
        }
        switch (infoType.getValue()) {
        case ReportConstants.TYPE_SIMPLE:
            // For the simple type the text decides the subtype. For example, "  select id from t"
            // gives SIMPLETEXT, while "a = 1" gives EXPRESSION.
            if (isSql(queryInfoStr)) {
                return QueryInfoSubType.SIMPLETEXT;
            } else {
                return QueryInfoSubType.EXPRESSION;
            }
        // The datalist type ignores the text entirely.
        case ReportConstants.TYPE_DATALIST:
            return QueryInfoSubType.DATALIST;
        default:
            return null;
        }
    }

    public static boolean isSql(String expresstion) {
        // Trimming and upper-casing first lets leading spaces and any letter case still match.
        if (expresstion.trim().toUpperCase().startsWith("SELECT")) {
            return true;
        } else {
            return false;
        }
    }
    
}
