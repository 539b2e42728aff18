/*
 * Service contract for report templates: building QueryStructureBean lists from template ids, a
 * directory or the database, collecting structures, saving, adding and updating templates, paging
 * lists and counts, name lookup, deletion, chart argument parsing, layout updates and producing
 * output through processReport with a DocType. Two methods take a java.sql.Connection supplied by
 * the caller instead of opening their own. getQueryInfoDataByHand yields IContent values, the same
 * type ReplacedUnit.replace fills into documents.
 */
package com.ixvavex.report.service;

import com.ixvavex.report.docgenerate.DocType;
import com.ixvavex.report.entities.ChartArguments;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.mapping.TmReportLayout;
import com.ixvavex.report.mapping.TmReportQueryinfo;
import com.ixvavex.report.mapping.TmReportTemplate;
import com.ixvavex.report.service.impl.content.IContent;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public interface IReportTemplateService 
{

	public abstract List<QueryStructureBean> initStructureFromTemplate(List<String> Ids) throws Exception;

	public abstract QueryStructureBean paddingStructureFromDB(QueryStructureBean structure, String queryInfoId, String slId) throws Exception;
	
	/**
	 * Takes two id lists, an existing String-keyed map of structures and a file name, and returns
	 * a map of the same type; the overload further down takes only a list and returns nothing.
	 */
	public abstract Map<String,QueryStructureBean> getStructuresFromRequest(List<String> queryInfoIds, List<String> slIds, Map<String,QueryStructureBean>  structures, String fileName) throws Exception;

	/**
	 * Takes structures as a String-keyed map, whereas addReoportTemplate takes them as a list;
	 * both return an Integer.
	 */
	public abstract Integer saveReoportTemplate(TmReportTemplate reportTemplate, Map<String, QueryStructureBean>  structures) throws  Exception;
		
	public abstract Object processReport(TmReportTemplate reportTemplate,String fileURL, DocType type,String zippath) throws Exception ;
	
	/**
	 * Takes a whole TmReportTemplate rather than a bare id, despite the parameter name.
	 */
	public abstract TmReportTemplate getTmReportTemplateById(TmReportTemplate templateId)throws Exception;

	/**
	 * Paged by size and number; getRPTCount takes the same filter and paging arguments.
	 */
	public abstract List<TmReportTemplate> getRPTList(TmReportTemplate template,Integer pageSize ,Integer pageNumber) throws Exception;

	/*根据条件获得测试模板数目*/
	public abstract int getRPTCount(TmReportTemplate templateName,Integer pageSize ,Integer pageNumber) throws Exception;

	public abstract boolean deleteTemplates(List<String> ids);

	//判断名称是否重复
	public abstract TmReportTemplate getTemplateByName(String name)throws Exception;
	
	
	public abstract ChartArguments  initChartArg( String type,  String arg) throws Exception;
	
	
	/**
	 * Each result value is an IContent, the type ReplacedUnit.replace accepts when filling a
	 * document placeholder.
	 */
	public abstract Map<String,IContent> getQueryInfoDataByHand(TmReportTemplate temp) throws Exception;
	
public abstract List<QueryStructureBean> initFromTemplateWithDir(TmReportTemplate tmReportTemplate,String dir, List<String> idList) throws Exception ;
	
	
	public abstract void getStructuresFromRequest( List<QueryStructureBean>  structures) throws Exception;
	
	
	
					
	public abstract Integer addReoportTemplate(TmReportTemplate reportTemplate, List<QueryStructureBean>  structures) throws  Exception;
	
	/**
	 * Rebuilds structures from stored data given only the template id.
	 */
	public abstract List<QueryStructureBean> initTemplateStructureFromDB(Integer tempId) throws Exception;

	public abstract boolean updateReoportTemplate(TmReportTemplate  reportTemplate1) throws Exception;
	/**
	 * 根据表格行列参数更新表格数据
	 * @param layout 表格
	 * @throws Exception
	 */
	public abstract boolean updateLayoutDataValue(TmReportLayout layout) throws Exception;
	
	
	public abstract boolean updateLayoutSql(QueryStructureBean layout) throws Exception;
	
	
	
	/**
	 * 根据表格和查询信息更新表格
	 * @param layout 表格
	 * @param con 数据库连接
	 * @throws Exception
	 */
	public abstract void updateLayoutByQueryinfo(TmReportLayout layout,Connection con) throws Exception;

	
	/**
	 * Works on the caller's Connection; the method name is kept as declared.
	 */
	public abstract void addItemsAndparamsBuQueryinfo(TmReportQueryinfo info,Connection con) throws Exception; 
}
