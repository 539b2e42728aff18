/*
 * Expression analyser that builds no structure: analysisQueryStructure ignores its arguments and
 * returns null, so callers receive null.
 */
package com.ixvavex.report.engine.analysis;

import com.ixvavex.report.engine.QueryConditionAnalysisor;
import com.ixvavex.report.entities.QueryStructureBean;

import javax.servlet.http.HttpServletRequest;

public class ExpressionAnalysisor extends QueryConditionAnalysisor{
    @Override
    public QueryStructureBean analysisQueryStructure(String queryConditionStr, HttpServletRequest request) {
        return null;
    }
}
