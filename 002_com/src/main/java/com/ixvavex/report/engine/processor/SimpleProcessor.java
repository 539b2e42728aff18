/*
 * Runs a query structure's expression as a text-content query. process rewrites the expression and
 * fills a fresh parameter list through ReportUtil.setParameterToSql, then passes both to the DAO's
 * simple-text query. It attaches the structure to a non-empty result. Counting is not offered.
 */
package com.ixvavex.report.engine.processor;

import com.ixvavex.report.dao.inter.IReportSysDAO;
import com.ixvavex.report.engine.QueryInfoProcessor;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.utils.ReportUtil;
import com.ixvavex.testcenter.util.ValidationUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理文本内容类型的查询
 * 
 */
public class SimpleProcessor extends QueryInfoProcessor {
    IReportSysDAO reportDao = null;

    /**
     * 处理一个文本内容类型查询结构的表达式查询，返回结果
     * 
     * @param queryStructure 一个查询结构对象
     * @return 查询结果对象
     */
    @Override
    public QueryResultBean process(QueryStructureBean queryStructure) throws Exception {
        String sql = queryStructure.getExpression();

        List<Object> param = new ArrayList<Object>();
        sql = ReportUtil.setParameterToSql(queryStructure, sql, param);
        // Fetched anew on each call, replacing the DAO held from any earlier call.
        reportDao = DAOFactory.getInstance().getReportSysDAO();

        QueryResultBean result = reportDao.processQueryForSimpleText(sql, param);
        if (ValidationUtil.isNotEmpty(result)) {
            result.setQueryStructure(queryStructure);
        }

        return result;
    }

    @Override
    public int processCount(QueryStructureBean queryStructure) throws Exception {
        // Always throws, so any caller of processCount on this processor must handle the
        // exception.
        throw new Exception("Method does not support!");
    }

}
