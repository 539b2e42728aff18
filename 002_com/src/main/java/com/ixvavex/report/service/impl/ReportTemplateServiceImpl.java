/*
 * Turns query keys found in Word report templates into QueryStructureBean rows, checks each key
 * against the stored query definitions, and saves or reloads report templates with their layouts,
 * display items and chart arguments. Query definitions come from reportSysDAO and saved template
 * layouts from reportTemplateDAO. Both are merged into the same beans that callers later pass back
 * for saving. For a .docx file, getIndexParagraphList walks the body once: heading paragraphs
 * become directory nodes, and tag keys are gathered from the other paragraphs and tables under the
 * current heading. initFromTemplateWithDir then links these nodes into a tree by rangeId and
 * parentId. addReoportTemplate writes that tree in one JDBC transaction, and
 * initTemplateStructureFromDB rebuilds the same tree from the stored layouts.
 */
package com.ixvavex.report.service.impl;

import com.ixvavex.report.TemplateResolver;
import com.ixvavex.report.dao.impl.ReportSysDAO;
import com.ixvavex.report.dao.inter.IReportSysDAO;
import com.ixvavex.report.dao.inter.IReportTemplateDAO;
import com.ixvavex.report.docgenerate.DocType;
import com.ixvavex.report.entities.ChartArguments;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.VariableBean;
import com.ixvavex.report.exception.PaddingQueryInfoException;
import com.ixvavex.report.mapping.TmReportFormatArguments;
import com.ixvavex.report.mapping.TmReportItem;
import com.ixvavex.report.mapping.TmReportLayout;
import com.ixvavex.report.mapping.TmReportQueryinfo;
import com.ixvavex.report.mapping.TmReportQueryinfoGroup;
import com.ixvavex.report.mapping.TmReportQueryinfoItem;
import com.ixvavex.report.mapping.TmReportQueryinfoParemeter;
import com.ixvavex.report.mapping.TmReportTemplate;
import com.ixvavex.report.service.IReportTemplateService;
import com.ixvavex.report.service.impl.content.IContent;
import com.ixvavex.report.service.impl.content.Text;
import com.ixvavex.report.utils.ReportUtil;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.ValidationUtil;
import com.fenrovex.core.util.UUIDUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;

import edu.emory.mathcs.backport.java.util.Collections;

import java.io.FileInputStream;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.hibernate.Session;
import org.springframework.beans.BeanUtils;

/**
 * <p>Title: 模板处理</p>
 */

public class ReportTemplateServiceImpl extends DbConnection implements IReportTemplateService
{
	/**
	 * Both DAOs are taken from the shared factory when the service is built and are used by most
	 * methods; getTMRGList creates its own ReportSysDAO instead.
	 */
	private IReportSysDAO reportSysDAO = DAOFactory.getInstance().getReportSysDAO();
	private IReportTemplateDAO reportTemplateDAO = DAOFactory.getInstance().getReportTemplateDAO();
	static Log log = LogFactory.getLog(ReportTemplateServiceImpl.class);


	/**
	 * 根据queryKey分析结构
	 * 
	 * @param templateQueryKeys
	 *            导入的key
	 * @return List<QueryStructureBean> 查询结构列表
	 */
	public List<QueryStructureBean> initStructureFromTemplate(List<String> templateQueryKeys) throws Exception
	{
		// Keys are parsed in order and duplicates are dropped through contains, so the result
		// keeps first-seen order. Two keys count as the same only when QueryStructureBean's equals
		// says so.
		List<QueryStructureBean> structures = new ArrayList<QueryStructureBean>();
		for (String key : templateQueryKeys)
		{
			QueryStructureBean structure = ReportUtil.analysisQueryKey(key);
			// The returned code is ignored here. The call is made for its side effect of copying
			// source type, data type and data value from the stored query info into the bean; when
			// no query info has the code, these fields stay unset.
			this.validateTemplate(structure);
			if (! structures.contains(structure))
			{
				structures.add(structure);
			}
		}
		return structures;
	}
	
	/**
	 * 验证模板是否有效
	 * 
	 * @param structure
	 * @return 1 有效; -1 查询信息不存在; -2 二级ID不存在; 0 查询出错
	 */
	private int validateTemplate(QueryStructureBean structure)
	{
		// Returns 1, -1, -2 or 0, and resolveTagsWithoutDuplication and getDataTypeFromDB branch
		// on these codes.
		TmReportQueryinfo info = this.reportSysDAO.getQueryInfoByCode(structure.getCode());
		if (ValidationUtil.isEmpty(info))
		{
			return -1;
		}
		// These fields are copied before the second-level check, so a bean that ends with -2 still
		// carries the query info's types and data value.
		structure.setSourceType(info.getSourceType());
		structure.setDataType(info.getDataType());
		structure.setDataValue(info.getDataValue());
		
		//查询信息分别验证一、二级ID
		if(StringUtil.isNotBlank(structure.getCodeLevel2())){
			try {
				List<TmReportQueryinfoItem> items = reportSysDAO.getItemByInfoId(info.getId());
				for (TmReportQueryinfoItem item : items) {
					if(structure.getCodeLevel2().equals(item.getDefaultDisplayName())) {
						return 1;
					}
				}
				return -2;
			} catch(Exception e) {
				return 0;
			}
		}else{
			return 1;
		}
	}
	
	/**
	 * 通过动态解析结构的每行，并从数据库拉去模板相关信息，以及填充之前已经创建过的模板信息
	 * 
	 * @param structure
	 *            解析后的单行模板
	 * @param templateId
	 *            已经创建的模板ID
	 * @param queryKey
	 *            创建的query key
	 * @return QueryStructureBean 填充的单行结构，如果没有找到则直接返回原有值
	 * @throws Exception
	 */
	public QueryStructureBean paddingStructureFromDB(QueryStructureBean structure, String templateId, String queryKey) throws Exception
	{
		Map<String, TmReportQueryinfo> cacheMap = new HashMap<String, TmReportQueryinfo>();
		try
		{
			TmReportQueryinfo info = cacheMap.get(structure.getCode());
			if (ValidationUtil.isEmpty(info))
			{
				// The bean is filled from the query info row found by its code.
				info = this.reportSysDAO.getQueryInfoByCode(structure.getCode());
				if (ValidationUtil.isNotEmpty(info))
				{
					structure.setName(info.getName());
					structure.setSourceType(info.getSourceType());
					structure.setDataType(info.getDataType());
					structure.setDataValue(info.getDataValue());
					structure.setDateColWidth(info.getDataColWidth());
					// Source type 1 stops here. The bean keeps only name, types, data value and
					// column width, with no variables, titles or chart arguments.
					if (info.getSourceType().intValue() == 1)
					{
						return structure;
					}
					// Items and parameters are loaded into the entity here because initTitles and
					// initParameter read them from these sets.
					info.setTmReportQueryinfoItems(new HashSet(this.reportSysDAO.getItemByInfoId(info.getId())));
					info.setTmReportQueryinfoParemeters(new HashSet(this.reportSysDAO.getParemeterByInfoId(info.getId())));
					cacheMap.put(structure.getCode(), info);
				}
				// This part also runs when no query info exists. In that case
				// margeTemplateDefAndQueryInfoDef receives null, and the method returns null
				// instead of the bean.
				List<VariableBean> variableBeans = new ArrayList<VariableBean>();
				for (String mask : structure.getValueMasks())
				{
					// Each value mask is split on ':' into a name and a value: "year:2020" gives
					// name "year" and value "2020". A bare "year" has no second part, so the index
					// error is caught and the value becomes an empty string.
					String[] variable = mask.split(":");
					VariableBean variableBean = new VariableBean();
					variableBean.setName(variable[0]);
					try
					{
						variableBean.setValue(variable[1]);
					}
					catch (Exception e)
					{
						variableBean.setValue("");
					}
					variableBeans.add(variableBean);
				}
				structure.setVariables(variableBeans);

				structure = this.margeTemplateDefAndQueryInfoDef(info, structure, templateId, queryKey);
				return structure;
			}
		}
		catch (Exception e)
		{
			// Only the cause of the failure is logged, and the caller receives a new
			// PaddingQueryInfoException instead of the original exception.
			ReportTemplateServiceImpl.log.error(e.getCause());
			throw new PaddingQueryInfoException();
		}
		return structure;
	}
	
	/**
	 * 将数据库查询模板定义，与已有报表定义合并
	 * 
	 * @param info
	 * @param structure
	 * @param templateId
	 * @param queryKey
	 * @return
	 * @throws Exception
	 */
	private QueryStructureBean margeTemplateDefAndQueryInfoDef(TmReportQueryinfo info, QueryStructureBean structure, String templateId, String queryKey)
			throws Exception
	{

		// A null info makes the whole merge return null, which paddingStructureFromDB passes on to
		// its caller.
		if (ValidationUtil.isEmpty(info))
		{
			return null;
		}
		// Query-level fields from the stored definition overwrite whatever the bean already held,
		// including its name.
		structure.setExpression(info.getQrySql());
		structure.setQueryInfoType(info.getType());
		structure.setQueryInfoSubType(info.getSubType());
		structure.setName(info.getName());
		structure.setQueryInfoId(info.getId() + "");
		structure.setEnableRowAggregate(info.getEnableRowAggregate());
		structure.setEnableColAggregate(info.getEnableColAggregate());
		structure.setRowAggregateType(info.getRowAggregateType());
		structure.setColAggregateType(info.getColAggregateType());

		// existItemMap is null when there is no template id, no query key or no saved layout;
		// initTitles treats that as having no saved overrides.
		Map<String, TmReportItem> existItemMap = this.initExistItems(templateId, queryKey);
		// initParameter reads the variables built from value masks before they are replaced below.
		List<VariableBean> variables = this.initParameter(info, structure);

		List<QueryTitleBean> titles = this.initTitles(info, existItemMap);

		ChartArguments chartArg = this.initChartArg(templateId, queryKey);
		// Both lists are sorted by their element types' own ordering before being stored on the
		// bean.
		Collections.sort(variables);
		Collections.sort(titles);
		structure.setVariables(variables);
		structure.setTitles(titles);
		structure.setChartArguments(chartArg);
		return structure;
	}
	
	/**
	 * 从已有模板定义初始化图形参数
	 * 
	 * @param templateId
	 * @param queryKey
	 * @return
	 */
	public ChartArguments initChartArg(String templateId, String queryKey) throws Exception
	{
		ChartArguments chartArg = null;
		// Returns null unless both ids are given and the saved layout has at least one
		// format-argument row.
		if (ValidationUtil.isNotEmpty(templateId) && ValidationUtil.isNotEmpty(queryKey))
		{
			TmReportLayout existLayout = this.reportTemplateDAO.getTemplateLayoutsByQueryKey(templateId, queryKey);
			if (existLayout != null && ValidationUtil.isNotEmpty(existLayout.getTmReportFormatArgumentses()))
			{
				chartArg = new ChartArguments();
				Iterator<TmReportFormatArguments> it = existLayout.getTmReportFormatArgumentses().iterator();
				TmReportFormatArguments arg = null;
				// The loop keeps only the last row the iterator yields. With several rows, which
				// one that is depends on the set's iteration order.
				while (it.hasNext())
				{
					arg = it.next();
				}
				// Argument fields are read by position, the same way saveReoportTemplate writes
				// them: X and Y are the axis references, 1 the chart title, 2 and 3 the axis
				// names, 0 the chart type and Z the chart flag. Argument 0 and Z must hold integer
				// text, or parseInt throws NumberFormatException.
				chartArg.setAxisXRef(arg.getArgumentX());
				chartArg.setAxisYRef(arg.getArgumentY());
				chartArg.setChartTitle(arg.getArgument1());
				chartArg.setxName(arg.getArgument2());
				chartArg.setyName(arg.getArgument3());
				chartArg.setChartType(Integer.parseInt(arg.getArgument0()));
				chartArg.setIsChart(Integer.parseInt(arg.getArgumentZ()));
				// Argument 4 holds the Y tick unit as text; an empty value means 0.
				if (ValidationUtil.isNotEmpty(arg.getArgument4()))
				{
					chartArg.setyTikitUnit(Integer.parseInt(arg.getArgument4()));
				}
				else
				{
					chartArg.setyTikitUnit(0);
				}
			}
		}
		return chartArg;
	}
	
	/**
	 * 初始化已有模板结构
	 * 
	 * @param templateId
	 * @param queryKey
	 * @return
	 * @throws Exception
	 */
	private Map<String, TmReportItem> initExistItems(String templateId, String queryKey) throws Exception
	{
		Map<String, TmReportItem> existItemMap = null;
		if (ValidationUtil.isNotEmpty(templateId) && ValidationUtil.isNotEmpty(queryKey))
		{
			TmReportLayout existLayout = this.reportTemplateDAO.getTemplateLayoutsByQueryKey(templateId, queryKey);
			if (existLayout != null)
			{
				// Items are keyed by identifier key. If two items share a key, the one met later
				// in iteration wins.
				existItemMap = new HashMap<String, TmReportItem>();
				for (TmReportItem item : existLayout.getTmReportItems())
				{
					existItemMap.put(item.getIndentifierKey(), item);
				}
				return existItemMap;
			}
		}
		return existItemMap;
	}
	
	/**
	 * 从查询定义与已有模板结构，初始化显示字段定义
	 * 
	 * @param info
	 * @param existItemMap
	 * @return
	 */
	private List<QueryTitleBean> initTitles(TmReportQueryinfo info, Map<String, TmReportItem> existItemMap)
	{
		List<QueryTitleBean> titles = new ArrayList<QueryTitleBean>();
		if (ValidationUtil.isNotEmpty(info.getTmReportQueryinfoItems()))
		{

			for (Object o : info.getTmReportQueryinfoItems())
			{
				TmReportQueryinfoItem p = (TmReportQueryinfoItem) o;
				QueryTitleBean title = new QueryTitleBean();
				// Properties with matching names are copied first; name, default display name and
				// id are then set explicitly.
				BeanUtils.copyProperties(p, title);
				title.setName(p.getTitle());
				// The default display name falls back to the item's title when the item has none.
				if (ValidationUtil.isEmpty(p.getDefaultDisplayName()))
				{
					title.setDefaultDispName(p.getTitle());
				}
				else
				{
					title.setDefaultDispName(p.getDefaultDisplayName());
				}
				title.setId(p.getId());
				// A saved item with the same identifier key overrides the default display name and
				// supplies the user's display order. Otherwise the user order starts equal to the
				// item's own sequence. For example, item sequence 3 with a saved display sequence
				// 1 gives userSequence 1.
				if (ValidationUtil.isNotEmpty(existItemMap) && ValidationUtil.isNotEmpty(existItemMap.get(p.getIndentifierKey())))
				{
					title.setDefaultDispName(existItemMap.get(p.getIndentifierKey()).getDefaultDisplayName());
					title.setUserSequence(existItemMap.get(p.getIndentifierKey()).getDisplaySequence());
				}
				else
				{
					title.setUserSequence(title.getSequence());
				}
				titles.add(title);
			}
			return titles;
		}
		return titles;
	}
	
	/**
	 * 从查询模板初始化解析出来的参数变量
	 * 
	 * @param info
	 * @param structure
	 * @return
	 */
	private List<VariableBean> initParameter(TmReportQueryinfo info, QueryStructureBean structure)
	{
		// Variables from the value masks are indexed by trimmed name, so a mask name " year" still
		// matches parameter code "year".
		Map<String, VariableBean> vMap = new HashMap<String, VariableBean>();

		if (ValidationUtil.isNotEmpty(structure.getVariables()))
		{

			for (VariableBean variable : structure.getVariables())
			{
				vMap.put(variable.getName().trim(), variable);
			}
		}

		List<VariableBean> variables = new ArrayList<VariableBean>();
		if (ValidationUtil.isNotEmpty(info.getTmReportQueryinfoParemeters()))
		{
			for (Object o : info.getTmReportQueryinfoParemeters())
			{
				TmReportQueryinfoParemeter p = (TmReportQueryinfoParemeter) o;
				// A parameter whose code has a mask variable reuses that bean, and a non-null
				// value marks it not editable ("N"). A parameter without one gets a new bean
				// holding the stored default value and stays editable ("Y").
				VariableBean variable = vMap.get((p.getCode()));
				if (ValidationUtil.isNotEmpty(variable))
				{
					if (vMap.get(p.getCode()) != null && vMap.get(p.getCode()).getValue() != null)
					{
						variable.setValue(vMap.get(p.getCode()).getValue());
						variable.setAllowEdit("N");
					}
				}
				else
				{
					variable = new VariableBean();
					variable.setValue(p.getDefaultValue());
					variable.setAllowEdit("Y");
				}
				// Descriptive fields always come from the stored parameter. A mask variable that
				// matches no parameter code is left out of the result, because the list is built
				// only from parameters.
				variable.setName(p.getCode());
				variable.setSequence(p.getSequence());
				variable.setType(p.getDataSourceType());
				variable.setDataType(p.getDataType());
				variable.setIsRequired(p.getRequired());
				variable.setId(p.getId());
				variables.add(variable);
			}
			return variables;
		}
		return variables;
	}
	
	/**
	 * 从提交内容获得变量定义内容列表
	 * 
	 * @param masksList
	 * @param queryKeys
	 * @param submitedMap
	 *            已提交的结构
	 * @param templateId
	 * @return 包含变量定义内容的映射，如果masksList为空则为null
	 */
	public Map<String, QueryStructureBean> getStructuresFromRequest(List<String> masksList, List<String> queryKeys, Map<String, QueryStructureBean> submitedMap, String templateId)
			throws Exception
	{

		// Returns null when masksList is empty.
		if (ValidationUtil.isEmpty(masksList))
		{
			return null;
		}

		Map<String, QueryStructureBean> resultMap = new HashMap<String, QueryStructureBean>();
		// All keys are parsed and validated first, then indexed by template query key for the
		// lookups below.
		List<QueryStructureBean> structureList = this.initStructureFromTemplate(queryKeys);
		Map<String, QueryStructureBean> ogMap = new HashMap<String, QueryStructureBean>();
		for (QueryStructureBean structure : structureList)
		{
			ogMap.put(structure.getTemplateQueryKey(), structure);
		}
		for (String keyMask : queryKeys)
		{
			// Blank keys are skipped and get no entry in the result.
			if (StringUtil.isNotBlank(keyMask))
			{
				// A structure already submitted for a key takes priority and is used as it is;
				// only keys without one are rebuilt from the database.
				if (ValidationUtil.isNotEmpty(submitedMap.get(keyMask)))
				{
					resultMap.put(keyMask, submitedMap.get(keyMask));
					continue;
				}
				else
				{
					// With a template id, the saved display names, order and chart arguments for
					// that key are merged in; without one, only the query definition is used.
					if (ValidationUtil.isNotEmpty(templateId))
					{
						resultMap.put(keyMask, this.paddingStructureFromDB(ogMap.get(keyMask), templateId, keyMask));
					}
					else
					{
						resultMap.put(keyMask, this.paddingStructureFromDB(ogMap.get(keyMask), null, null));
					}
				}
			}
		}
		return resultMap;
	}

	/**
	 * 保存报表模板
	 * 
	 * @param reportTemplate模板对象
	 * @param submitedMap报表模板结构
	 * @return id
	 */
	public Integer saveReoportTemplate(TmReportTemplate reportTemplate, Map<String, QueryStructureBean> submitedMap) throws Exception
	{
		List<TmReportLayout> layouts = new ArrayList<TmReportLayout>();
		// Null structures in the map are skipped. Every other structure becomes one layout linked
		// back to the template.
		for (QueryStructureBean structure : submitedMap.values())
		{
			if (structure != null)
			{
				TmReportLayout layout = new TmReportLayout();
				layout.setRefQueryinfoCode(structure.getCode());
				// The description holds the template query key, and initTemplateStructureFromDB
				// reads it back as the bean's template query key.
				layout.setDescription(structure.getTemplateQueryKey());
				layout.setReportFormat(null);
				layout.setRefInfoType(structure.getQueryInfoType());
				layout.setTmReportTemplate(reportTemplate);

				List<TmReportItem> items = new ArrayList<TmReportItem>();
				// Each title becomes one item. Its display sequence is the user order that
				// initTitles reads back on the next load.
				if (structure.getTitles() != null)
				{
					for (QueryTitleBean bean : structure.getTitles())
					{
						TmReportItem item = new TmReportItem();
						item.setDefaultDisplayName(bean.getDefaultDispName());
						item.setDisplaySequence(bean.getUserSequence());
						item.setIndentifierKey(bean.getIndentifierKey());
						item.setSequence(bean.getSequence());
						item.setTitle(bean.getName());
						item.setTmReportLayout(layout);
						item.setDisplaySequence(bean.getUserSequence());
						items.add(item);
					}
					layout.setTmReportItems(new HashSet<TmReportItem>(items));
				}
				layouts.add(layout);

				// Chart arguments are stored in the positional layout that initChartArg parses,
				// with numbers written as text; chart type 2 becomes "2".
				if (ValidationUtil.isNotEmpty(structure.getChartArguments()))
				{
					TmReportFormatArguments arg = new TmReportFormatArguments();
					arg.setArgumentX(structure.getChartArguments().getAxisXRef());
					arg.setArgumentY(structure.getChartArguments().getAxisYRef());
					arg.setArgumentZ(structure.getChartArguments().getIsChart() + "");
					arg.setArgument0(structure.getChartArguments().getChartType() + "");
					arg.setArgument2(structure.getChartArguments().getxName());
					arg.setArgument3(structure.getChartArguments().getyName());
					arg.setArgument1(structure.getChartArguments().getChartTitle());
					arg.setArgument4(structure.getChartArguments().getyTikitUnit() + "");
					arg.setTmReportLayout(layout);
					// Each layout stores a single format-argument row.
					layout.setTmReportFormatArgumentses(new HashSet<TmReportFormatArguments>());
					layout.getTmReportFormatArgumentses().add(arg);
				}
			}
		}
		// Layouts are attached as a set, and the DAO saves the template together with them and
		// returns the template id.
		reportTemplate.setTmReportLayouts(new HashSet<TmReportLayout>(layouts));
		return this.reportTemplateDAO.saveReportTemplate(reportTemplate);
	}
	
	/**
	 * 导出文档
	 * 
	 * @param reportTemplate模板对象
	 * @param path导出路径
	 * @param docType文档类型
	 * @param picPath图片路径
	 * @return 生成结果
	 * @throws Exception
	 */
	public Object processReport(TmReportTemplate reportTemplate, String path, DocType docType, String picPath) throws Exception
	{
		// Generation is delegated to the generator that the document type supplies, and the result
		// type depends on that generator.
		return docType.getGenerate().generate(reportTemplate, path, picPath);
	}
	
	/**
	 * 根据query key获得query info code
	 * 
	 * @param queryKey
	 * @return
	 */
	@SuppressWarnings("unused")
	private String getQueryInfoCode(String queryKey)
	{
		return null;
	}

	/**
	 * 根据template id得到报表模板对象
	 * 
	 * @param tmReportTemplate
	 * @return
	 * @throws Exception
	 */
	public TmReportTemplate getTmReportTemplateById(TmReportTemplate tmReportTemplate) throws Exception
	{
		// Only the id of the argument is used; the object returned is the one the DAO loads.
		tmReportTemplate = this.reportTemplateDAO.getReportTemplateById(tmReportTemplate.getId());
		List<TmReportLayout> layouts = this.reportTemplateDAO.getLayoutListByTemplateId(tmReportTemplate.getId());
		// Layouts are always set, as an empty set when there are none, so callers can iterate over
		// them without a null check.
		if (ValidationUtil.isNotEmpty(layouts))
		{
			tmReportTemplate.setTmReportLayouts(new HashSet<TmReportLayout>(layouts));
		}
		else
		{
			tmReportTemplate.setTmReportLayouts(new HashSet<TmReportLayout>());
		}
		return tmReportTemplate;
	}
	
	/**
	 * 根据条件得到模板列表
	 * 
	 * @param template
	 * @return
	 * @throws Exception
	 */
	public List<TmReportTemplate> getRPTList(TmReportTemplate template, Integer page, Integer rows) throws Exception
	{
		List<TmReportTemplate> list = this.reportTemplateDAO.getTmReportTemplates(template, page, rows);
		// Record dates become text in yyyy-MM-dd HH:mm form; templates without a record date keep
		// strDate unset.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (TmReportTemplate tmp : list)
		{
			if (ValidationUtil.isNotEmpty(tmp.getRecordDate()))
			{
				tmp.setStrDate(sdf.format(tmp.getRecordDate()));
			}
		}
		return list;
	}
	
	/**
	 * 获取queryInfo组的方法
	 * 
	 * @param tier
	 * @return
	 */
	public List<TmReportQueryinfoGroup> getTMRGList(String tier)
	{
		ReportSysDAO reportSysDAO = new ReportSysDAO();
		List<TmReportQueryinfoGroup> groups = null;
		try
		{
			// A DAO failure is printed and null is returned, so callers must handle null as well
			// as an empty list.
			groups = reportSysDAO.queryQueryInfoGroupByParentTierAndType(tier);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return groups;
	}
	
	/**
	 * 根据条件得到模板列表条目
	 * 
	 * @param template
	 * @return
	 * @throws Exception
	 */
	public int getRPTCount(TmReportTemplate template, Integer page, Integer rows) throws Exception
	{
		return this.reportTemplateDAO.getTmReportTemplatesCount(template);
	}
	
	/**
	 * 删除模板
	 * 
	 * @param ids
	 * @return 是否删除成功
	 */
	public boolean deleteTemplates(List<String> ids)
	{
		return this.reportTemplateDAO.deleteQueryInfos(ids);
	}
	
	/**
	 * 根据模板名称获取已有模板
	 * 
	 * @param name
	 * @return 已有模板
	 */
	public TmReportTemplate getTemplateByName(String name) throws Exception
	{
		return this.reportTemplateDAO.getTemplateByName(name);
	}
	
	/**
	 * 根据手工数据初始化模板
	 * 
	 * @param reportTemplate
	 * @return
	 * @throws Exception
	 */
	public Map<String, IContent> getQueryInfoDataByHand(TmReportTemplate reportTemplate) throws Exception
	{
		// 1.获取所有queryCode集合
		Map<String, IContent> cacheMap = new HashMap<String, IContent>();
		try
		{
			// Collects the query codes that all layouts reference and loads their definitions in
			// one DAO call.
			Set<TmReportLayout> layOutList = reportTemplate.getTmReportLayouts();
			List<String> codeList = new ArrayList<String>(layOutList.size());
			for (TmReportLayout tmp : layOutList)
			{
				codeList.add(tmp.getRefQueryinfoCode());
			}
			List<TmReportQueryinfo> queryInfoList = this.reportSysDAO.getQueryInfoByCodeList(codeList);
			if (queryInfoList != null && queryInfoList.size() > 0)
			{
				for (TmReportQueryinfo queryInfo : queryInfoList)
				{
					// Only definitions with a data value produce content. Each one is wrapped as
					// Text and keyed by query code, so a code missing from the map has no
					// hand-entered data.
					if (queryInfo.getDataValue() != null)
					{
						IContent content = new Text(queryInfo.getDataValue());
						cacheMap.put(queryInfo.getCode(), content);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Failures are logged by cause and rethrown as PaddingQueryInfoException, the same way
			// paddingStructureFromDB handles them.
			ReportTemplateServiceImpl.log.error(e.getCause());
			throw new PaddingQueryInfoException();
		}
		return cacheMap;
	}
	
	/**
	 * 根据dir初始化模板
	 * 
	 * @param reportTemplate
	 *            模板
	 * @param fithPath
	 *            模板文件路径
	 * @param invalidKeys
	 *            非法query key
	 * @return
	 */
	public List<QueryStructureBean> initFromTemplateWithDir(TmReportTemplate reportTemplate, String fithPath, List<String> invalidKeys) throws Exception
	{
		List<QueryStructureBean> result = new ArrayList<QueryStructureBean>();

		List<QueryStructureBean> finalResult = new ArrayList<QueryStructureBean>();
		XWPFDocument doc = null;
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(fithPath);
			// POI parses the .docx from the stream, and the finally block closes the stream
			// whether or not parsing succeeds.
			doc = new XWPFDocument(in);
			// The result is a flat list of heading nodes (tagFlag 0) and tag nodes (tagFlag 1).
			// Each node's parentId holds the rangeId of an enclosing heading.
			result = this.getIndexParagraphList(reportTemplate, doc, invalidKeys);
			boolean hasDic = false;
			// 判断是否有目录，有目录则继续分析文档结构,没有则返回null
			for (QueryStructureBean tmp : result)
			{
				// A document without any heading node returns null rather than an empty list.
				if (tmp.getTagFlag() == 0)
				{
					hasDic = true;
					break;
				}
			}
			if (!hasDic)
			{
				return null;
			}
			// Each non-tag node collects, in list order, every node whose parentId equals its
			// rangeId, and nodes with a blank parentId become roots. For example, heading A
			// (rangeId r1, no parent) followed by a tag with parentId r1 gives one root A with one
			// child.
			for (QueryStructureBean bean : result)
			{
				if (bean.getTagFlag() != 1)
				{
					for (QueryStructureBean child : result)
					{
						if (child.getParentId() != null && bean.getRangeId().equals(child.getParentId()))
						{
							if (bean.getChildren() == null)
							{
								bean.setChildren(new ArrayList<QueryStructureBean>());
							}
							bean.getChildren().add(child);
						}

					}
				}
				if (StringUtil.isBlank(bean.getParentId()))
				{
					finalResult.add(bean);
				}
			}
			return finalResult;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, including failure to open the file, reaches the caller.
			throw e;
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}
		}
	}
	
	/**
	 * 获取脏数据及目录获取目录标题清单
	 * 
	 * @param reportTemplate
	 * @param hdt
	 * @param invalidKeys
	 * @throws Exception
	 */
	public List<QueryStructureBean> getIndexParagraphList(TmReportTemplate reportTemplate, XWPFDocument hdt, List<String> invalidKeys) throws Exception
	{
		List<QueryStructureBean> structs = new ArrayList<QueryStructureBean>();
		List<IBodyElement> elements = hdt.getBodyElements();
		Map<Integer, Object> posParaMap = new HashMap<Integer, Object>();
		XWPFStyles styles = hdt.getStyles();
		// index counts every body element, paragraphs and tables alike, so it gives the element's
		// position in body order; getParentId compares these positions.
		int index = -1;
		// tagsNum counts non-heading paragraphs and tables. When it stays 0, only the heading
		// nodes are returned.
		int tagsNum = 0;
		String rangeId = "";
		XWPFStyle style = null;
		String[] styleNameSliptArray = new String[2];
		List<String> tagsStr = null;
		Set<TmReportLayout> lays = null;
		Map<String, String> keyMap = new HashMap<String, String>();
		// keyMap is built from the saved layouts and passed to analysisQueryKeyWithDesc when tag
		// keys are resolved; without a template it stays empty.
		if (reportTemplate != null)
		{
			lays = reportTemplate.getTmReportLayouts();
			keyMap = ReportUtil.analysisReportLayout(lays);
		}
		for (IBodyElement el : elements)
		{
			index++;
			if (el instanceof XWPFParagraph)
			{
				XWPFParagraph graph = (XWPFParagraph) el;
				posParaMap.put(hdt.getPosOfParagraph(graph), graph);
				style = styles.getStyle(graph.getStyleID());
				// A style whose name starts with "heading" marks a directory title; every other
				// paragraph is scanned for tag keys.
				if (style != null && style.getName().startsWith("heading"))
				{
					// 遇到目录标题时，先将之前收集的标签解析结果提交，再分配新的目录ID
					if (tagsStr != null && tagsStr.size() > 0)
					{
						List<QueryStructureBean> keysInDics = this.resolveTagsWithoutDuplication(keyMap, tagsStr, invalidKeys);
						this.setNomalTags(structs, keysInDics, rangeId);
					}
					tagsStr = null;
					rangeId = UUIDUtil.uuid();
					// Only style names with exactly two space-separated parts create a node, and
					// "heading 2" gives outline level 1. A two-part name whose second part is not
					// a number makes parseInt throw.
					styleNameSliptArray = style.getName().split(" ");
					if (styleNameSliptArray.length == 2)
					{
						int num = Integer.parseInt(styleNameSliptArray[1]);
						if (num >= 0 && num <= 10)
						{
							this.setIndexParagraph(structs, num - 1, index, graph, rangeId);
						}
					}
				}
				else
				{
					tagsNum++;
					// TemplateResolver receives the running list and returns it, so keys from
					// consecutive paragraphs and tables accumulate until the next heading.
					tagsStr = TemplateResolver.resolveParagraph(graph, tagsStr);
				}
			}
			else if (el instanceof XWPFTable)
			{
				XWPFTable table = (XWPFTable) el;
				tagsNum++;
				tagsStr = TemplateResolver.resolveTable(table, tagsStr);
			}
		}
		if (tagsNum == 0)
		{
			return structs;
		}
		// Tags after the last heading are flushed here with the last rangeId.
		if (tagsStr != null && tagsStr.size() > 0)
		{
			List<QueryStructureBean> keysInDics = this.resolveTagsWithoutDuplication(keyMap, tagsStr, invalidKeys);
			this.setNomalTags(structs, keysInDics, rangeId);
		}
		return structs;
	}
	
	/**
	 * 存dir以外的标签Keys到list里
	 * 
	 * @param keyMap
	 * @param templateQueryKeys
	 * @param invalidKeys
	 * @return
	 * @throws Exception
	 */
	public List<QueryStructureBean> resolveTagsWithoutDuplication(Map<String, String> keyMap, List<String> templateQueryKeys, List<String> invalidKeys) throws Exception
	{
		List<QueryStructureBean> structures = new ArrayList<QueryStructureBean>();
		Map<String, QueryStructureBean> validMap = new HashMap<String, QueryStructureBean>();
		for (String key : templateQueryKeys)
		{
			// Each key is parsed with the saved layout descriptions and then validated. Beans are
			// de-duplicated by code mask, and the first bean seen for a mask wins.
			QueryStructureBean structure = ReportUtil.analysisQueryKeyWithDesc(keyMap, key);
			int flag = this.validateTemplate(structure);
			if (flag == 1)
			{
				if (! validMap.containsKey(structure.getCodeMask()))
				{
					structure.setIsValidTag(1);
					validMap.put(structure.getCodeMask(), structure);
				}
			}
			else
			{
				// Every key that does not validate is appended to the caller's invalidKeys, even
				// when a bean for it is still kept.
				invalidKeys.add(key);
				// Unknown query info (-1) is kept but marked invalid with isValidTag 0. An unknown
				// second-level name (-2) is kept and still marked valid. A DAO failure (0) is only
				// recorded in invalidKeys.
				if (flag == -1)
				{
					structure.setIsValidTag(0);
					if (! validMap.containsKey(structure.getCodeMask()))
					{
						validMap.put(structure.getCodeMask(), structure);
					}
				}
				else if (flag == -2)
				{
					structure.setIsValidTag(1);
					if (! validMap.containsKey(structure.getCodeMask()))
					{
						validMap.put(structure.getCodeMask(), structure);
					}
				}
			}
		}
		// The result follows HashMap iteration order, not the order of the keys in the document.
		Set<Map.Entry<String, QueryStructureBean>> set = validMap.entrySet();
		Iterator<Map.Entry<String, QueryStructureBean>> it = set.iterator();
		while (it.hasNext())
		{
			Map.Entry<String, QueryStructureBean> entry = it.next();
			structures.add(entry.getValue());
		}
		return structures;
	}
	
	/**
	 * 为目录分配标签索引参数
	 * 
	 * @param list
	 * @param level
	 * @param index
	 * @param graph
	 * @param rangeId
	 */
	public void setIndexParagraph(List<QueryStructureBean> list, int level, int index, XWPFParagraph graph, String rangeId)
	{
		QueryStructureBean bean = new QueryStructureBean();
		bean.setRangeId(rangeId);
		bean.setOutLineLevel(level);
		bean.setIndex(index);
		bean.setTagFlag(0);
		// The heading text is kept as the code mask, and initTemplateStructureFromDB restores
		// codeMask from the stored layout name.
		bean.setCodeMask(graph.getText());
		list.add(bean);
		// The bean is added before getParentId runs. The backward scan meets the new node first
		// and skips it, because its own level is not lower than itself.
		bean.setParentId(this.getParentId(list, bean.getOutLineLevel(), bean.getIndex()));
	}
	
	/**
	 * 标签索引参数解析后加入到list中
	 * 
	 * @param list
	 * @param temp
	 * @param rangeId
	 */
	public void setNomalTags(List<QueryStructureBean> list, List<QueryStructureBean> temp, String rangeId)
	{
		for (QueryStructureBean bean : temp)
		{
			// Tag nodes get an empty rangeId and tagFlag 1, so getParentId and the tree builders
			// never choose them as parents.
			bean.setRangeId("");
			bean.setTagFlag(1);
			bean.setParentId(rangeId == "" ? null : rangeId);
			list.add(bean);
		}
	}
	
	/**
	 * 获取父id
	 * 
	 * @param list
	 * @param tempLevel
	 * @param tempIndex
	 * @return
	 */
	public String getParentId(List<QueryStructureBean> list, int tempLevel, int tempIndex)
	{
		// When the list holds only the new node, that node has no parent.
		if (list.size() <= 1)
		{
			return null;
		}
		else
		{
			// Scans backwards for the nearest heading with a lower outline level and an earlier
			// body index. For "heading 3" (level 2) placed after "heading 1" (level 0) and
			// "heading 2" (level 1), the level-1 node is returned. If no such heading exists, null
			// is returned and the node becomes a root.
			for (int i = list.size(); i > 0; i--)
			{
				if (list.get(i - 1).getTagFlag() != 1)
				{
					if (list.get(i - 1).getOutLineLevel() < tempLevel && list.get(i - 1).getIndex() < tempIndex)
					{
						return list.get(i - 1).getRangeId();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 从list队列获得变量定义内容
	 * 
	 * @param list
	 *            写入列表的内容，预赋值
	 */
	public void getStructuresFromRequest(List<QueryStructureBean> list) throws Exception
	{

		if (list == null || list.size() == 0)
		{
			return;
		}
		Map<String, QueryStructureBean> resultMap = new HashMap<String, QueryStructureBean>();
		// Query types and definitions are filled into the list's beans in place through
		// getDataTypeFromDB; nothing is returned.
		this.getDataTypeFromDB(list);
	}
	
	/**
	 * 将节点下的叶节点查询type从数据库获取赋值于bean
	 * 
	 * @param list
	 * @throws Exception
	 */
	public void getDataTypeFromDB(List<QueryStructureBean> list) throws Exception
	{
		if (list == null || list.size() <= 0)
		{
			return;
		}
		for (QueryStructureBean bean : list)
		{
			// Heading nodes get query info type 99, which initTemplateStructureFromDB treats as
			// having no query, and their children are processed recursively.
			if (bean.getTagFlag() == 0)
			{
				bean.setQueryInfoType(99);
				if (bean.getChildren() != null && bean.getChildren().size() > 0)
				{
					this.getDataTypeFromDB(bean.getChildren());
				}
			}
			else
			{
				// Tag nodes are validated again, and only those returning 1 are filled; the others
				// keep whatever query info type they already had.
				int flag = this.validateTemplate(bean);
				if (flag == 1)
				{
					// Source 0 with data 0 marks a query-backed tag. Its key is parsed again for
					// value masks and template index, then the full definition is merged in
					// without a saved template. Source 1 with data 1 or 2 gives type 3 or 4, and
					// every other combination gives 5, the reverse of the mapping in
					// initTemplateStructureFromDB.
					if (bean.getSourceType().intValue() == 0 && bean.getDataType().intValue() == 0)
					{
						QueryStructureBean newBean = ReportUtil.analysisQueryKey(bean.getTemplateQueryKey());
						bean.setValueMasks(newBean.getValueMasks());
						bean.setTemplateIndex(newBean.getTemplateIndex());
						// The return value is not needed because paddingStructureFromDB updates
						// the bean it is given.
						this.paddingStructureFromDB(bean, null, null);
					}
					else if (bean.getSourceType().intValue() == 1 && bean.getDataType().intValue() == 1)
					{
						bean.setQueryInfoType(3);
					}
					else if (bean.getSourceType().intValue() == 1 && bean.getDataType().intValue() == 2)
					{
						bean.setQueryInfoType(4);
					}
					else
					{
						bean.setQueryInfoType(5);
					}
				}
			}
		}
	}

	/**
	 * 创建报表模板
	 * 
	 * @param reportTemplate
	 *            模板对象
	 * @param list
	 *            报表模板分析列表
	 * @return id
	 * @throws Exception
	 */
	public Integer addReoportTemplate(TmReportTemplate reportTemplate, List<QueryStructureBean> list) throws Exception
	{
		Session session = null;
		Connection conn = null;
		Integer templateId = -1;
		try
		{
			try
			{
				// The template and all its layouts share one connection with auto-commit off, so
				// either every row is committed or the rollback leaves none.
				session = this.openSession();
				conn = session.connection();
				conn.setAutoCommit(false);
				templateId = this.reportTemplateDAO.addReportTemplate(reportTemplate, conn);
				this.addReportLayouts(reportTemplate, list, templateId, null, conn);
				conn.commit();
			}
			catch (Exception e)
			{
				// On failure the transaction is rolled back and -1 is returned instead of an
				// exception, so callers must check for -1.
				conn.rollback();
				templateId = -1;
				ReportTemplateServiceImpl.log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		catch (Throwable e)
		{
		}
		// The session and connection are closed on both the success and the failure path.
		this.closeSession(conn, session);
		return templateId;
	}
	
	/**
	 * 创建模板布局
	 * 
	 * @param reportTemplate
	 * @param list
	 * @param templateId
	 * @param parentId
	 * @param conn
	 * @throws Exception
	 */
	public void addReportLayouts(TmReportTemplate reportTemplate, List<QueryStructureBean> list, Integer templateId, Integer parentId, Connection conn) throws Exception
	{
		for (QueryStructureBean bean : list)
		{
			Integer layoutId;
			// A valid tag node becomes a leaf layout, and a fixed-source (0) tag also gets its
			// title items under the new layout id. Headings and invalid tags also become layouts,
			// and a heading with children recurses with its new id as their parent id.
			if (bean.getIsValidTag() == 1 && bean.getTagFlag() == 1)
			{
				if (bean.getSourceType().intValue() == 0)
				{ // 固定
					layoutId = this.reportTemplateDAO.addReportLayout(reportTemplate, bean, templateId, parentId, conn);
					if (bean.getTitles() != null && bean.getTitles().size() > 0)
					{
						this.reportTemplateDAO.addReportItems(bean, layoutId, conn);
					}
				}
				else
				{
					layoutId = this.reportTemplateDAO.addReportLayout(reportTemplate, bean, templateId, parentId, conn);
				}
			}
			else
			{
				if (bean.getChildren() != null && bean.getChildren().size() > 0)
				{
					layoutId = this.reportTemplateDAO.addReportLayout(reportTemplate, bean, templateId, parentId, conn);
					// Children are written after their parent so that the parent's database id is
					// already known.
					this.addReportLayouts(reportTemplate, bean.getChildren(), templateId, layoutId, conn);
				}
				else
				{
					layoutId = this.reportTemplateDAO.addReportLayout(reportTemplate, bean, templateId, parentId, conn);
				}
			}
			// rangeId is overwritten with the new layout id, matching how
			// initTemplateStructureFromDB sets rangeId from stored layout ids.
			bean.setRangeId(layoutId + "");
		}
	}
	
	/**
	 * 从数据库初始化模板结构
	 * 
	 * @param templateId
	 * @return
	 * @throws Exception
	 */
	public List<QueryStructureBean> initTemplateStructureFromDB(Integer templateId) throws Exception
	{
		List<TmReportLayout> layouts = this.reportTemplateDAO.getLayoutListByTemplateId(templateId);
		List<QueryStructureBean> structures = new ArrayList<QueryStructureBean>();
		for (TmReportLayout layout : layouts)
		{
			QueryStructureBean bean = new QueryStructureBean();
			// The layout id becomes rangeId and the stored parent id becomes parentId, so the
			// linking below rebuilds the saved tree.
			bean.setRangeId(layout.getId() + "");
			bean.setCode(layout.getRefQueryinfoCode());
			bean.setCodeMask(layout.getLayoutName());
			// layoutType must hold integer text; it becomes tagFlag, with 0 for a heading and 1
			// for a tag.
			bean.setTagFlag(Integer.parseInt(layout.getLayoutType()));
			bean.setTemplateQueryKey(layout.getDescription());
			bean.setDataValue(layout.getDataValue());
			if (layout.getParentId() != null)
			{
				bean.setParentId(layout.getParentId() + "");
			}
			// refInfoType 0 or 99 leaves isValidTag and the types unset. Otherwise the bean is
			// marked valid, and 1 or 2 maps to source 0 and data 0, 3 to 1 and 1, 4 to 1 and 2,
			// and 5 to 1 and 3.
			if (layout.getRefInfoType().intValue() != 0 && layout.getRefInfoType().intValue() != 99)
			{
				bean.setIsValidTag(1);
				if (layout.getRefInfoType().intValue() == 1 || layout.getRefInfoType().intValue() == 2)
				{
					bean.setSourceType(0);
					bean.setDataType(0);
				}
				else if (layout.getRefInfoType().intValue() == 3)
				{
					bean.setSourceType(1);
					bean.setDataType(1);
				}
				else if (layout.getRefInfoType().intValue() == 4)
				{
					bean.setSourceType(1);
					bean.setDataType(2);
				}
				else if (layout.getRefInfoType().intValue() == 5)
				{
					bean.setSourceType(1);
					bean.setDataType(3);
				}
			}
			structures.add(bean);
		}
		List<QueryStructureBean> result = new ArrayList<QueryStructureBean>();
		// The tree is linked as in initFromTemplateWithDir, and nodes with a blank parent id are
		// returned as roots.
		for (QueryStructureBean bean : structures)
		{
			if (bean.getTagFlag() != 1)
			{
				for (QueryStructureBean child : structures)
				{
					if (child.getParentId() != null && bean.getRangeId().equals(child.getParentId()))
					{
						if (bean.getChildren() == null)
						{
							bean.setChildren(new ArrayList<QueryStructureBean>());
						}
						bean.getChildren().add(child);
					}
				}
			}
			if (StringUtil.isBlank(bean.getParentId()))
			{
				result.add(bean);
			}
		}
		return result;
	}

	/**
	 * 保存模板
	 * 
	 * @param reportTemplate
	 * @return
	 * @throws Exception
	 */
	public boolean updateReoportTemplate(TmReportTemplate reportTemplate) throws Exception
	{
		return this.reportTemplateDAO.updateReportTemplate(reportTemplate);
	}
	
	/**
	 * 更新布局数据值
	 * 
	 * @param layout
	 * @return
	 * @throws Exception
	 */
	public boolean updateLayoutDataValue(TmReportLayout layout) throws Exception
	{
		return this.reportTemplateDAO.updateLayoutDataValue(layout);
	}
	
	/**
	 * 重设查询
	 * 
	 * @param queryStructureBean
	 * @return
	 * @throws Exception
	 */
	public boolean updateLayoutSql(QueryStructureBean queryStructureBean) throws Exception
	{
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		try
		{
			try
			{
				session = this.openSession();
				conn = session.connection();
				// The description and the items are replaced in one transaction. rangeId must be
				// the layout id as integer text, and a parse failure is handled like any other
				// failure.
				conn.setAutoCommit(false);
				TmReportLayout layout = new TmReportLayout();
				layout.setId(Integer.parseInt(queryStructureBean.getRangeId()));
				layout.setDescription(queryStructureBean.getTemplateQueryKey());
				this.reportTemplateDAO.updateLayoutDescription(layout, conn);

				this.reportTemplateDAO.reSetLayoutItems(queryStructureBean, conn);
				conn.commit();
				flag = true;
			}
			catch (Exception e)
			{
				// Any failure rolls the transaction back and returns false rather than throwing.
				conn.rollback();
				e.printStackTrace();
			}
		}
		catch (Throwable e)
		{
		}
		this.closeSession(conn, session);
		return flag;
	}
	
	/**
	 * 通过服务器源数据信息更新模板定义中叶子节点
	 * 
	 * @param layout
	 * @param conn
	 * @throws Exception
	 */
	public void updateLayoutByQueryinfo(TmReportLayout layout, Connection conn) throws Exception
	{
		this.reportTemplateDAO.updateLayoutByQueryinfo(layout, conn);
	}
	
	/**
	 * 通过服务器源数据信息为模板定义中叶子节点添加显示字段
	 * 
	 * @param info
	 * @param conn
	 * @throws Exception
	 */
	public void addItemsAndparamsBuQueryinfo(TmReportQueryinfo info, Connection conn) throws Exception
	{
		// Every layout that references the query code gets one item per query item; nothing is
		// written when there are no layouts or no items.
		List<TmReportLayout> layouts = this.reportTemplateDAO.getLayoutListByTemplateCode(info.getCode(), conn);
		if (layouts != null && layouts.size() > 0 && info.getTmReportQueryinfoItems() != null && info.getTmReportQueryinfoItems().size() > 0)
		{
			QueryStructureBean bean;
			List<QueryTitleBean> titles;
			QueryTitleBean title;
			Set<TmReportQueryinfoItem> items = info.getTmReportQueryinfoItems();
			for (TmReportLayout layout : layouts)
			{
				bean = new QueryStructureBean();
				titles = new ArrayList<QueryTitleBean>();
				for (TmReportQueryinfoItem item : items)
				{
					title = new QueryTitleBean();
					// The item's default display name serves as both name and default display
					// name, and its sequence as the user order.
					title.setDefaultDispName(item.getDefaultDisplayName());
					title.setName(item.getDefaultDisplayName());
					title.setSequence(item.getSequence());
					title.setIndentifierKey(item.getIndentifierKey());
					title.setUserSequence(item.getSequence());
					titles.add(title);
				}
				bean.setTitles(titles);
				this.reportTemplateDAO.addReportItems(bean, layout.getId(), conn);
			}
		}
	}
}
