/*
 * Runs a query structure's expression as a data-list query. Both methods read the expression and
 * let ReportUtil.setParameterToSql rewrite it while filling a fresh parameter list. They then
 * fetch the report DAO from DAOFactory and hand it the SQL and parameters. process attaches the
 * originating structure to a non-empty result, and processCount returns the DAO's count for the
 * same rewritten SQL.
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
 * 处理数据列表类型的查询
 *
 */
public class DatalistProcessor extends QueryInfoProcessor {
	/**
	 * Reassigned from DAOFactory on every call, so it holds whichever DAO the latest call fetched.
	 */
	IReportSysDAO reportDao = null;

	/**
	 * 处理一个数据列表类型查询结构的表达式查询，返回结果
	 * 
	 * @param queryStructure 一个查询结构对象
	 * @return 查询结果对象
	 */
	@Override
	public QueryResultBean process(QueryStructureBean queryStructure)
			throws Exception {
		String sql = queryStructure.getExpression();

		// Starts empty on each call and is filled by setParameterToSql together with the rewritten
		// SQL.
		List<Object> param = new ArrayList<Object>();
		sql = ReportUtil.setParameterToSql(queryStructure, sql, param);
		reportDao = DAOFactory.getInstance().getReportSysDAO();

		QueryResultBean result = reportDao.processQueryForDataList(sql, param);
		// An empty or null result is returned as is, without the structure attached.
		if (ValidationUtil.isNotEmpty(result)) {
			result.setQueryStructure(queryStructure);
		}

		return result;
	}

	@Override
	public int processCount(QueryStructureBean queryStructure) throws Exception {
		String sql = queryStructure.getExpression();

		List<Object> param = new ArrayList<Object>();
		sql = ReportUtil.setParameterToSql(queryStructure, sql, param);
		reportDao = DAOFactory.getInstance().getReportSysDAO();

		return reportDao.processQueryCount(sql, param);
	}
}
