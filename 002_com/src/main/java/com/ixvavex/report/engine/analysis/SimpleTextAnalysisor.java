/*
 * Builds the QueryStructureBean for a plain SQL condition, tagged with the SIMPLETEXT subtype and
 * its parent query type. Variables are extracted from the SQL text and then handed with the
 * request to ReportUtil.analysisVaribes.
 */
package com.ixvavex.report.engine.analysis;

import com.ixvavex.report.QueryInfoSubType;
import com.ixvavex.report.engine.QueryConditionAnalysisor;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.VariableBean;
import com.ixvavex.report.utils.ReportUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SimpleTextAnalysisor extends QueryConditionAnalysisor{

    @Override
    public QueryStructureBean analysisQueryStructure( String queryConditionStr, HttpServletRequest request) {
        QueryStructureBean queryStructure=new QueryStructureBean();
        queryStructure.setExpression(queryConditionStr);
        queryStructure.setQueryInfoSubType(QueryInfoSubType.SIMPLETEXT.getValue());
        queryStructure.setQueryInfoType(QueryInfoSubType.SIMPLETEXT.getQueryInfoType().getValue());
        List<VariableBean> varibles = ReportUtil.getArgumentsInExpression(queryConditionStr);
        ReportUtil.analysisVaribes(varibles, request);
        queryStructure.setVariables(varibles);
        // groupId only applies when the request carries it. parseInt still throws
        // NumberFormatException on text such as "abc", even though this override declares no
        // checked exception.
        if (request.getParameter("groupId")!=null) {

            queryStructure.setGroupId(Integer.parseInt(request.getParameter("groupId")));
        }
        return  queryStructure;
    }

}
