/*
 * Static helpers for a report template flow. Regexes pull @name variables and ${...} tags out of
 * SQL and template text. Query keys shaped like ${code:index,@var:value,...}{level2} are parsed
 * into a QueryStructureBean, whose variables are then typed and valued from the request. Those
 * variables are turned into ? placeholders, and their typed values are appended to a parameter
 * list in the same sorted order. Layout sets are indexed into maps (analysisReportLayout feeds
 * analysisQueryKeyWithDesc), and JSON-built bean trees are converted back into typed lists.
 */
package com.ixvavex.report.utils;

import com.ixvavex.report.DataType;
import com.ixvavex.report.VariableType;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.VariableBean;
import com.ixvavex.report.exception.ResolveException;
import com.ixvavex.report.mapping.TmReportLayout;
import com.ixvavex.report.mapping.TmReportTemplate;
import com.ixvavex.report.variable.VariableProcessor;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.ValidationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.jfree.util.Log;

public class ReportUtil {
	// 控制程序代码的标识正则式.
	private static Pattern p = Pattern.compile("\\@\\w*\\b");
	// 模版查询的通用正则式
	private static Pattern p_template = Pattern.compile("\\$\\{(.*?)\\}"); 

	private static Pattern p_tag_level2 = Pattern.compile("\\$\\{(.*?)\\}\\{(.*?)\\}|\\$\\{(.*?)\\}");

	public static Pattern getCodeRegPattern(){
		return p;
	}
	
	/**
	 * 获得每个Run内容.
	 * @param document
	 * @return
	 */
	public static String checkParagraphs(XWPFDocument document){
		// Joins the toString of every run of each paragraph from getParagraphs, with no separator
		// between runs or paragraphs.
		List<XWPFRun> listRun = null ;
		StringBuffer text = new StringBuffer();
		List <XWPFParagraph> listParagraphs = document.getParagraphs();
		for (int paragraphIndex = 0; paragraphIndex < listParagraphs.size(); paragraphIndex++) {
			listRun= listParagraphs.get(paragraphIndex).getRuns();
			for (int runIndex = 0; runIndex < listRun.size(); runIndex++) {
				// A run that throws is logged and skipped, so the remaining runs are still
				// appended.
				try {
					text.append(listParagraphs.get(paragraphIndex).getRuns().get(runIndex).toString());
				}catch (Exception e) {
					Log.error(e.getMessage(),e);
				}
			}
		}
		return text.toString();
	}
	
	public static List<VariableBean> getArgumentsInExpression(String expression) {
		// Each @word match becomes its own bean, with a zero-based sequence in order of
		// appearance; repeated names are kept as separate beans. For example, "a=@id and b=@name"
		// gives @id with sequence 0 and @name with sequence 1.
		List<VariableBean> arguments = new ArrayList<VariableBean>();
		// 通过正则表达式获得一个表达式中的所有参数(参数的格式为@xxx).
		Matcher m = p.matcher(expression);
		int sequence = 0;
		while (m.find()) {
			VariableBean vb = new VariableBean();
			vb.setName(m.group());
			vb.setSequence(sequence);
			arguments.add(vb);
			sequence++;
		}
		return arguments;
	}

	/**
	 * 模版查询.
	 * @param expression
	 * @return
	 */
	public static List<String> getStrArgumentsInExpForTemplate(String expression) {
		List<String> arguments = new ArrayList<String>();
		// 通过正则表达式获得一个表达式中的所有模版标签(格式为${xxx}).
		Matcher m = p_template.matcher(expression);
		while (m.find()) {
			arguments.add(m.group());
		}
		return arguments;
	}

	public static List<String> getStrArgumentsForTemplateForCodeLevel2(String expression) {
		List<String> arguments = new ArrayList<String>();
		Matcher m = p_tag_level2.matcher(expression);
		while (m.find()) {
			arguments.add(m.group());
		}
		return arguments;
	}

	public static void anlsysDataColWidthString(){
	}
	
	public static void main(String[] args) {
		
		anlsysDataColWidthString();
		
	}
	
	
	
	/**
	 * 根据变量的类型，填充变量到参数列表中.
	 * @param variable
	 * @param param
	 * @throws Exception
	 */
	public static void setDateToParameterList(VariableBean variable,List<Object> param) throws Exception {
		// The DataType value picks the Java type: 1 → Integer, 2 → Float, 3 → date via
		// StringUtil.getFormatDate; anything else is added as the raw string.
		DataType dataType = DataType.getDataType(variable.getDataType());
		try {
			switch (dataType.getValue()) {
				case 1: {
					param.add(Integer.parseInt(variable.getValue()));
					break;
				}
				case 2: {
					param.add(Float.parseFloat(variable.getValue()));
					break;
				}
				case 3: {
					param.add(StringUtil.getFormatDate(variable.getValue()));
					break;
				}
				default: {
					param.add(variable.getValue());
				}
			}
		} catch (Exception e) {
			// Any parse failure, including a null value for types 1 and 2, surfaces to callers
			// only as this generic message.
			throw new Exception("数据类型填充错误");
		}
		
	}
	/**
	 * 解析批量的变量
	 * @param variables
	 */
	public static void analysisVaribes(List<VariableBean> variables,HttpServletRequest request){
		for(VariableBean variable : variables){
			// The inner check runs first, so a name matching both kinds is treated as inner. Both
			// kinds resolve through VariableProcessor with the request, and a failed lookup leaves
			// the value null.
			if(VariableProcessor.isInnerVariable(variable.getName())){
				variable.setType(VariableType.INNER.getValue());
				try{
					variable.setValue(VariableProcessor.getVariableProcessor(variable.getName()).getVariable(variable.getName(),request).getValue());
				} catch (Exception e){
					variable.setValue(null);
				}	
			}else if(VariableProcessor.isUserDefineVariable(variable.getName())){
				variable.setType(VariableType.USERDEFINE.getValue());
				try{
					variable.setValue(VariableProcessor.getVariableProcessor(variable.getName()).getVariable(variable.getName(),request).getValue());
				} catch (Exception e) {
					variable.setValue(null);
				}
			}else{
				// Outer variables keep whatever value they already had.
				variable.setType(VariableType.OUTTER.getValue());
			}
		}
				
	}
	
	/**
	 * 使用参数列表填充参数.
	 * @param queryStructure
	 * @param sql
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static String setParameterToSql(QueryStructureBean queryStructure,String sql, List<Object> param) throws Exception {
		// Sorting mutates the structure's own list, and the parameters are appended in this same
		// order.
		Collections.sort(queryStructure.getVariables());
		for (int i = 0; i < queryStructure.getVariables().size(); i++) {
			VariableBean variable = queryStructure.getVariables().get(i);
			if(variable != null){
				// The trailing \b keeps @id from matching inside @idx, and Pattern.quote makes the
				// name literal. Every occurrence of the name becomes ?, while its value is
				// appended once by the next call.
				sql = sql.replaceAll(Pattern.quote(variable.getName()) + "\\b","?");
				setDateToParameterList(variable, param);
			}
		}
		return sql;
	}
	
	/**
	 * 
	 * 生成参数及sql语句关联表
	 * @param code
	 * @param variables
	 * @return
	 */
	public static String generateReferenceStr(String code, List<VariableBean> variables) {
		// Builds the reverse of analysisQueryKey's input. Given code "Q1", @a with value "5" and
		// @b with no value, the result is "${Q1,@a:5,@b:" followed by the placeholder label and 2,
		// then "}". A null or empty list gives "${Q1}".
		StringBuffer referenceStr = new StringBuffer("${");
		referenceStr.append(code);
		int count = 1;
		if(ValidationUtil.isNotEmpty(variables)){
			for (VariableBean variable : variables) {
				if(ValidationUtil.isNotEmpty(variable)){
					// Only the first written variable gets a leading comma; later ones are
					// separated by the comma appended after each variable while count is below the
					// list size.
					if (count == 1) {
						referenceStr.append(",");
					}
					referenceStr.append(variable.getName());
					referenceStr.append(":");
					if(ValidationUtil.isNotEmpty(variable.getValue())){
						referenceStr.append(variable.getValue());
					}else{
						referenceStr.append("参数"+count);
					}
					if (count < variables.size()) {
						referenceStr.append(",");
					}
					count++;
				}
			}
		}
		referenceStr.append("}");
		return referenceStr.toString();
	}

	
	/**
	 * 分析queryKey，得到SQLKey以及SQL中的变量位置
	 * 
	 * @param key 一般按照 ${XXX,@YYY1:VVV1,@YYY1:VVV1...},为key在分割字符串
	 * @return 
	 * @throws Exception 
	 */
	public static QueryStructureBean analysisQueryKey(String key) throws Exception {
		// Trace "${T1:2,@a:5}{sub}": the split gives "${T1:2,@a:5" and "sub}". The key is restored
		// to "${T1:2,@a:5}" and codeLevel2 becomes "sub". Stripping leaves "T1:2,@a:5". The
		// segment "T1:2" sets code T1, codeMask "T1:2" and templateIndex "2", while "@a:5" is
		// added whole to the value masks.
		QueryStructureBean structure = new QueryStructureBean();
		
		// Only the first two pieces are used, so any text after a second "}{" is ignored.
		String[] allPra = key.split("\\}\\{");
		
		if(allPra.length > 1) {
			key = allPra[0];
			if(!key.endsWith("}")) {
				key += "}"; 
			}
			String tagLevel2 = allPra[1];
			structure.setCodeLevel2(tagLevel2.replace("}", ""));
		}
		
		structure.setTemplateQueryKey(key);
		// replace removes every "${" and "}" in the key, not just the outer pair.
		key = key.replace("${", "");
		key = key.replace("}", "");
		List<String> variableMasks = new ArrayList<String>();
		try{
			String[] keyArray = key.split(",");
			for(int i=0; i<keyArray.length; i++){
				String[] variable = keyArray[i].split(":");
				String mask = keyArray[i];
				for(int j= 0; j < variable.length ;j++){
					// Only j == 0 acts, so each segment is classified once by its first colon
					// part. If several segments lack @, the last one sets the code.
					if(j == 0 && !variable[0].startsWith("@")){
						structure.setCode(variable[0]);
						structure.setCodeMask(mask);
						try{
							// A code segment without ":index" throws here, and templateIndex
							// defaults to "1".
							structure.setTemplateIndex(variable[1]);
						}catch(Exception e) {
							structure.setTemplateIndex("1");
						}
					} else if(j == 0 && variable[0].startsWith("@")){
						variableMasks.add(mask);
					}
				} 
			}
		}catch(Exception e){
			throw new ResolveException("参数[" + key +"]配置异常");
		}
		structure.setValueMasks(variableMasks);
		return structure;
	}
	
	/**
	 * Same parse as analysisQueryKey, except for one lookup. If the first segment of the stripped
	 * key (e.g. "T1:2") is a key of map, parsing uses the mapped description instead, and that
	 * description also becomes the template query key. The key form matches analysisReportLayout's
	 * keys; codeLevel2 still comes from the original key.
	 */
	public static QueryStructureBean analysisQueryKeyWithDesc(Map<String, String> map, String key) throws Exception {
		QueryStructureBean structure = new QueryStructureBean();
		
		String[] allPra = key.split("\\}\\{");
		
		if(allPra.length > 1) {
			key = allPra[0];
			if(!key.endsWith("}")) {
				key += "}"; 
			}
			String tagLevel2 = allPra[1];
			structure.setCodeLevel2(tagLevel2.replace("}", ""));
		}
		
		structure.setTemplateQueryKey(key);
		key = key.replace("${", "");
		key = key.replace("}", "");
		String tmp = key.split(",")[0];
		if(map.containsKey(tmp)) {
			structure.setTemplateQueryKey(map.get(tmp));
			key = map.get(tmp).replace("${", "");
			key = key.replace("}", "");
		}
		
		List<String> variableMasks = new ArrayList<String>();
		try{
			String[] keyArray = key.split(",");
			for(int i=0; i<keyArray.length; i++){
				String[] variable = keyArray[i].split(":");
				String mask = keyArray[i];
				for(int j= 0; j < variable.length ;j++){
					if(j == 0 && !variable[0].startsWith("@")){
						structure.setCode(variable[0]);
						structure.setCodeMask(mask);
						try{
							structure.setTemplateIndex(variable[1]);
						}catch(Exception e) {
							structure.setTemplateIndex("1");
						}
					} else if(j == 0 && variable[0].startsWith("@")){
						variableMasks.add(mask);
					}
				} 
			}
		}catch(Exception e){
			throw new ResolveException("参数[" + key +"]配置异常");
		}
		structure.setValueMasks(variableMasks);
		return structure;
	}
	
	/**
	 * 获取报告布局配置，以模板键值为key存放布局描述
	 * 
	 * @param lays
	 * @return
	 */
	public static Map<String,String> analysisReportLayout(Set<TmReportLayout> lays) {
		// Maps the first comma segment of each description, with braces removed, to the full
		// description. For example, "${T1:2,@a:5}" is stored under "T1:2". Blank descriptions are
		// skipped.
		Map<String,String> layMap = new HashMap<String, String>();
		if(lays != null && lays.size() > 0){
			for(TmReportLayout layout : lays){
				String value = layout.getDescription();
				String context = value;
				if(StringUtil.isNotBlank(context)){
					context = context.replace("${", "");
					context = context.replace("}", "");
					String[] keyArray = context.split(",");
					String tagWithIndex = keyArray[0];
					// For duplicate keys, the layout reached first in the set's iteration order is
					// kept.
					if(!layMap.containsKey(tagWithIndex)){
						layMap.put(tagWithIndex,value);
					}
				}
			}
			return layMap;
		}else{
			return layMap;
		}
	}
	
	/**
	 * 子模板类型取值项目ID.
	 * @param reportTemplate
	 * @param structure
	 */
	public static void replacePojectIdInParameter(TmReportTemplate reportTemplate, QueryStructureBean structure){
		// Returns without change when structure is null or the project id is null or 0. Otherwise
		// every variable named exactly @project_id gets the id as its value.
		if(structure == null || 
				reportTemplate.getProjectId() == null || 
				reportTemplate.getProjectId() == 0){
			return;
		}
		String projectId = reportTemplate.getProjectId().toString();
		List<VariableBean> variables = structure.getVariables();
		if(variables != null){
			for(VariableBean bean : variables){
				if("@project_id".equals(bean.getName())){
					bean.setValue(projectId);
				}
			}	
		}
	}
	
	/**
	 * 格式化是组装数据咨询.
	 * @param list
	 */
	public static void formatDicData(List<QueryStructureBean> list){
		// Rebuilds lists produced by JSON deserialization into typed beans through json-lib's
		// round trip. A node with children has only its children converted, then recurses into
		// them; its own variables and titles are left as they are.
		for(QueryStructureBean bean : list){
			if(bean.getChildren() != null){	
				bean.setChildren(
						JSONArray.toList(
								JSONArray.fromObject(bean.getChildren()), QueryStructureBean.class));
				formatDicData(bean.getChildren());
			} else {
				if(bean.getVariables() != null){
					// Titles are converted only when variables are non-null.
					bean.setVariables(
							JSONArray.toList(
									JSONArray.fromObject(bean.getVariables()),VariableBean.class));
					bean.setTitles(
							JSONArray.toList(
									JSONArray.fromObject(bean.getTitles()), QueryTitleBean.class));
				}
			}
		}
	}
	
	/**
	 * 获取类型为"1"的报告布局，以布局名称为key存放
	 * 
	 * @param lays
	 * @return
	 */
	public static Map<String, TmReportLayout> layoutsToMap(Set<TmReportLayout> lays) {
		// Keeps only layouts of type "1", keyed by name. Unlike analysisReportLayout, a later
		// layout with the same name overwrites an earlier one.
		Map<String, TmReportLayout> layMap = new HashMap<String, TmReportLayout>();
		if(lays != null && lays.size() > 0){
			for(TmReportLayout layout : lays){
				if("1".equals(layout.getLayoutType())){
					layMap.put(layout.getLayoutName(), layout);
				}
			}
			return layMap;
		}else{
			return layMap;
		}
	}
	
	/**
	 * 设置QueryStructureBean的数据值、来源类型与数据类型
	 * 
	 * @param structure
	 * @param value
	 * @param sourceType
	 * @param dataType
	 */
	public static void addStructureTypeInfo(QueryStructureBean structure, String value, int sourceType, int dataType){
		structure.setDataValue(value);
		structure.setSourceType(sourceType);
		structure.setDataType(dataType);
	}
	
}
