/*
 * Backs a custom report feature with three jobs: it runs read-only SQL, stores report SQL through
 * the DAO, and keeps report layouts as XML files under WEB-INF/customReport. Before a query runs,
 * the static table list drives a rewrite that prefixes each known table with its schema. Saved SQL
 * keeps a literal databaseName. prefix instead, and querySqlById swaps that prefix for the real
 * schema at run time. getReturnData turns a header row plus data rows into the several JSON shapes
 * the front end reads. createCustomXML writes the layout files, which loadItemReport,
 * loadAllReport and deleteReportById then read, list or remove.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.hibernate.mapping.CustomReport;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ICustomReporotDao;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.service.inter.ICustomReporotService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.jdom.input.SAXBuilder;

public class CustomReporotServiceImpl implements ICustomReporotService{
	/**
	 * 保存sql时需要加上 databaseName. 前缀的表名
	 */
	private final static String tables="`allcase`,`allcase_set`,`allset`,`allset_set`,`allset_set_dep`,`allset_set_io`,`application_table`,`attribute`,"+
	"`attributeproject`,`attributevalue`,`bug_file_table`,`bug_history_remark`,`bug_table`,`bug_text_table`,`case_filter`,`case_filter_condition`,"+
	"`custom_field_project_table`,`custom_field_string_table`,`custom_field_table`,`custom_field_value_table`,"+
	"`mcm_case_baseinfo`,`mcm_case_file`,`mcm_case_log_baseinfo`,`mcm_case_log_steps_baseinfo`,`mcm_case_req_scene`,"+
	"`mcm_case_steps_baseinfo`,`mcm_run_baseinfo`,`mcm_run_log_baseinfo`,`news_table`,`plan_attribute_value`,`plan_cycle`,"+
	"`plan_cycle_set`,`plan_req`,`plan_set`,`plan_set_dep`,`plan_set_io`,plan_update_history,`plan_version_req`,`project_table`,"+
	"`project_user_list_table`,`req_update_history`,`requirement`,`requirement_attribute_value`,`requirement_case`,"+
	"`requirement_filter`,`requirement_filter_condition`,`requirement_testpoint`,`tc_req_scene`,`requirement_testpoint_scene`,"+
	"`requirement_usepoint`,`tc_constraints_rule`,`tc_plan_history`,`testplan`,`tx_pklist`,`pk_listmemo`,`sys_user`";
	/**
	 * 上表中存放在主库 testcenter 的表
	 */
	private final static String mainTables="`attributevalue`,`bug_file_table`,`bug_history_remark`,`bug_table`,`bug_text_table`,"+
	"`plan_attribute_value`,`plan_cycle`,`plan_cycle_set`,`plan_req`,`plan_set`,`project_table`,`testplan`,`sys_user`";
	/**
	 * 写操作的关键字, 查询与保存的sql中出现即拒绝
	 */
	private final static Pattern WRITE_WORDS=Pattern.compile("(?s).*(insert|update|delete|\\bdrop|\\btruncate|\\balter)\\s.*");
	/**
	 * Static and shared by every instance, and every construction appends the table names again.
	 * Entries keep their backticks, so a name is only rewritten when the SQL writes it backticked;
	 * plan_update_history is the only entry without them.
	 */
	public static List<String> tableList=new ArrayList<String>();
	private ICustomReporotDao customReportDao=FlexDAOFactory.getInstance().getCustomReportDAO();
	private IProjectDAO projectDAO=DAOFactory.getInstance().getProjectDAO();
	private static Log log = LogFactory.getLog(CustomReporotServiceImpl.class);
	/**
	 * Fills tableList from the comma-separated tables constant. Blank pieces are skipped, so a
	 * stray comma adds no empty name.
	 */
	public CustomReporotServiceImpl(){
		String[] tableArr=tables.split(",");
		for (int i=0;i<tableArr.length;i++) {
			if (!tableArr[i].trim().equals("")) {
				tableList.add(tableArr[i].trim());
			}
		}
	}
	/**
	 * Returns flag true plus the getReturnData fields on success. On a write keyword or any
	 * exception it returns flag false with a message. A null querySql fails at toLowerCase and
	 * lands in the catch.
	 */
	public JSONObject queryDataBySql(Integer projectId,String querySql) {
		JSONObject json=new JSONObject();
		json.put("flag", true);
		try {
			// Lowercasing comes first so the keyword pattern and the lowercase table names both
			// match regardless of how the user typed them.
			querySql=querySql.toLowerCase();
			// matches() must cover the whole string, and (?s) lets it span lines. A keyword must
			// be followed by whitespace, so "delete from x" is rejected while "select * from
			// bug_table" passes.
			if (WRITE_WORDS.matcher(querySql).matches()) {
				json.put("flag", false);
				json.put("mes", "仅支持查询操作，不支持 insert、update、delete等操作");
				return json;
			}
			// For projectId 5, "`requirement`" becomes the schema of project 5 followed by
			// ".`requirement`". A main-library table, or any table when projectId is -1, gets
			// DefaultSchema.defaultScehma instead. The closing backtick stops "`allset`" from
			// matching inside "`allset_set`".
			for (int i=0;i<tableList.size();i++){
				querySql=querySql.replaceAll(tableList.get(i), (projectId==-1||mainTables.contains(tableList.get(i))?DefaultSchema.defaultScehma:DefaultSchema.getDatabase(projectId))+"."+tableList.get(i));
			}
			// Row 0 of the result is taken by getReturnData as the column header row.
			List<String[]> dataList=customReportDao.getResultBySql(querySql);
			
			getReturnData(dataList, json);
		}catch(Exception ex){
			log.error(ex.getMessage());
			ex.printStackTrace();
			json.put("flag", false);
			json.put("mes", "sql语句编写错误!");
		}
		return json;
	}
	/**
	 * 保存自定义报表
	 */
	public JSONObject saveSql(String dataName, String dataSql, String dataDesc,
			String chartType) {
		// Unlike queryDataBySql, the catch here returns the exception message itself in mes.
		JSONObject json=new JSONObject();
		json.put("flag", true);
		try {
			dataSql=dataSql.toLowerCase();
			if (WRITE_WORDS.matcher(dataSql).matches()) {
				json.put("flag", false);
				json.put("mes", "仅支持查询操作，不支持 insert、update、delete等操作");
				return json;
			}
			// DataShowSQL keeps the lowercased SQL as typed, and default1 carries the chart type.
			CustomReport cr=new CustomReport();
			cr.setDataShowSQL(dataSql);
			cr.setDataName(dataName);
			cr.setDataDesc(dataDesc);
			cr.setDefault1(chartType);
			//前端写的sql
			for (int i=0;i<tableList.size();i++){
				// Each backticked table becomes databaseName.`table`. querySqlById later swaps
				// that placeholder for a real schema, so the stored query holds no fixed database.
				if (dataSql.contains(tableList.get(i))) {
					dataSql=dataSql.replaceAll(tableList.get(i), "databaseName."+tableList.get(i));
				}
			}
			//需要保存的真实sql
			cr.setDataQuerySQL(dataSql);
			// The DAO returns the new record's id, which the caller needs for later update, query
			// or delete.
			Integer id=customReportDao.saveSql(cr);
			json.put("id", id);
		}catch(Exception ex){
			log.error(ex.getMessage());
			json.put("flag", false);
			json.put("mes", ex.getMessage());
		}
		return json;
	}
	/**
	 * Follows the same steps as saveSql but writes to the existing record with the given id. It
	 * returns no id.
	 */
	public JSONObject updateSql(String dataName, String dataSql, String dataDesc,
			String chartType, Integer id) {
		JSONObject json=new JSONObject();
		json.put("flag", true);
		try {
			dataSql=dataSql.toLowerCase();
			if (WRITE_WORDS.matcher(dataSql).matches()) {
				json.put("flag", false);
				json.put("mes", "仅支持查询操作，不支持 insert、update、delete等操作");
				return json;
			}
			CustomReport cr=new CustomReport();
			cr.setDataShowSQL(dataSql);
			cr.setDataName(dataName);
			cr.setDataDesc(dataDesc);
			cr.setDefault1(chartType);
			cr.setId(id);
			for (int i=0;i<tableList.size();i++) {
				if (dataSql.contains(tableList.get(i))) {
					dataSql=dataSql.replaceAll(tableList.get(i), "databaseName."+tableList.get(i));
				}
			}
			//需要保存的真实sql
			cr.setDataQuerySQL(dataSql);
			customReportDao.updateSql(cr);
		}catch(Exception ex){
			log.error(ex.getMessage());
			json.put("flag", false);
			json.put("mes", ex.getMessage());
		}
		return json;
	}
	/**
	 * Returns flag false with the exception message when the DAO throws, and flag true otherwise.
	 */
	public JSONObject deleteSqlById(Integer id) {
		JSONObject json=new JSONObject();
		json.put("flag", true);
		
		try {
			customReportDao.deleteSqlById(id);
		}catch(Exception ex){
			log.error(ex.getMessage());
			json.put("flag", false);
			json.put("mes", ex.getMessage());
		}
		return json;
	}
	/**
	 * Loads the stored query SQL, resolves its databaseName. prefixes and runs it. A missing
	 * record gives flag false with a message. The type argument is not read.
	 */
	public JSONObject querySqlById(Integer id,Integer type,Integer projectId) {
		JSONObject json=new JSONObject();
		json.put("flag", true);
		try {
			CustomReport bean=customReportDao.queryById(id);
			if (bean!=null) {
				//保存时加上的 databaseName. 前缀换成表所在的库：主库的表换成 testcenter，其余换成所选项目的库
				String dataQuerySql=bean.getDataQuerySQL();
				// The main-library tables are resolved first. If the general replacement below ran
				// first, those tables would be sent to the project schema.
				for (String table : mainTables.split(",")) {
					dataQuerySql=dataQuerySql.replace("databaseName."+table, DefaultSchema.defaultScehma+"."+table);
				}
				// replaceAll reads "databaseName." as a regex, so its dot matches any character.
				// Every prefix still left goes to the project's schema, or to the default schema
				// when projectId is -1.
				dataQuerySql=dataQuerySql.replaceAll("databaseName.", (projectId==-1?DefaultSchema.defaultScehma:DefaultSchema.getDatabase(projectId))+".");
				List<String[]> dataList=customReportDao.getResultBySql(dataQuerySql);
				getReturnData(dataList, json);
			}else{
				json.put("flag", false);
				json.put("mes", "没有可用的数据项");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			json.put("flag", false);
			json.put("mes", e.getMessage());
		}
		return json;
	}
	/**
	 * dataList[0] is the header and the rest are data rows. A data row must not be longer than the
	 * header, because the series and header lookups index by column. Example: header [name,num]
	 * with rows [a,3],[b,5] gives result [{v0:a,v1:3},{v0:b,v1:5}] and hangArr [[a,3],[b,5]]. It
	 * also gives newData [{name:name,data:[a,b]},{name:num,data:[3,5]}], verticalList
	 * [{name:a,num:3},{name:b,num:5}] and columnLen 2.
	 */
	public void getReturnData(List<String[]> dataList,JSONObject json){
		if (dataList!=null&&dataList.size()>0){
			JSONArray jsonArr=new JSONArray();//返回前端
			JSONArray hangArr=new JSONArray();//按行的值数组
			JSONArray newJsonArr=new JSONArray();//按列的系列数据
			// Starts at 1 so the header row is left out of result and hangArr.
			for (int j=1;j<dataList.size();j++) {
				String[] values=dataList.get(j);
				JSONObject tmpJson=new JSONObject();
				JSONArray onehangArr=new JSONArray();
				for (int i=0;i<values.length;i++){
					tmpJson.put("v"+i, values[i]);
					onehangArr.add(values[i]);
				}
				jsonArr.add(tmpJson);
				hangArr.add(onehangArr);
			}
			json.put("result", jsonArr);
			json.put("hangArr", hangArr);
			
			// The size counts the header, so an 11-entry list (10 data rows) sets chartFlag, while
			// a 10-entry list does not.
			if(dataList.size()>10) {//数据行较多时的图表标识
				json.put("chartFlag", "4");
			}
			
			// Builds one series per header column, each with an empty data array that the next
			// loop fills.
			String[] tmpValue=dataList.get(0);
			json.put("columnLen", tmpValue.length);
			//列头字段名
			int oIndex=-1;
			int numIndex=-1;
			for (int i=0;i<tmpValue.length;i++){
				JSONObject series=new JSONObject();
				JSONArray data=new JSONArray();
				series.put("name", tmpValue[i]);
				series.put("data", data);
				newJsonArr.add(series);
				
				if ("0".equals(tmpValue[i])){
					oIndex=i;
				} else if ("num".equals(tmpValue[i])){
					numIndex=i;
				} 
			}
			String currentVerValue=null;
			JSONArray verticalList=new JSONArray();
			JSONArray horizontalList=new JSONArray();
			JSONObject verItem=new JSONObject();
			// Each row becomes an object keyed by header name, so a repeated header name keeps
			// only its last column. The same values are appended to the matching column's series.
			for (int i=1;i<dataList.size();i++) {
				String[] values=dataList.get(i);
				verItem=new JSONObject();
				for (int x=0;x<values.length;x++){
					verItem.put(dataList.get(0)[x], values[x]);
					newJsonArr.getJSONObject(x).getJSONArray("data").add(values[x]);
				}
				verticalList.add(verItem);
			}
			// horizontalList is filled only when at least one data row exists. A header-only
			// result gives an empty list.
			if (dataList.size()>1) {
				String[] values=dataList.get(0);
				for (int x=0;x<values.length;x++){
					verItem=new JSONObject();
					verItem.put("columnField", dataList.get(0)[x]);
					horizontalList.add(verItem);
				}
			}
			json.put("verticalList", verticalList);
			json.put("horizontalList", horizontalList);
			json.put("newData", newJsonArr);
		}else {
			// Null or empty input yields only an empty result array, with none of the other keys.
			JSONArray jsonArr=new JSONArray();
			json.put("result", jsonArr);
		}
	}
	/**
	 * 获取所有自定义报表
	 * @return
	 */
	@Override
	public JSONObject getSqlList() {
		// Returns every stored report in result and the project list in project, or flag false
		// with the message.
		JSONObject json=new JSONObject();
		json.put("flag", true);
		try {
			List<CustomReport> dataList=customReportDao.getSqlList();
			json.put("result", dataList);
			json.put("project",projectDAO.getProjectModuleList());
		}catch(Exception e) {
			log.error(e.getMessage());
			json.put("flag", false);
			json.put("mes", e.getMessage());
		}
		return json;
	}
	/**
	 * 创建xml
	 */
	@Override
	public JSONObject createCustomXML(JSONObject param) {
		// Wraps the file writer so any failure becomes flag false. The written file name is not
		// returned.
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag",true);
		try {
			String path=param.getString("path");
			createCustomXML(path, param);
		}catch(Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag",false);
		}
		return returnJson;
	}
	/**
	 * Returns the full path of the written XML. Every entry under categories, seriesChildren and
	 * connectionChildren needs each attribute key read below, because a missing key fails at
	 * toString and aborts the write.
	 */
	public String createCustomXML(String filePath,JSONObject param) throws Exception {
		String fileName="";
		String idStr=new Date().getTime()+"";
		System.out.println("..........生成XML");
		
		Document doc=DocumentHelper.createDocument();
		Element workflowSet=doc.addElement("customreport-set");
		workflowSet.addAttribute("name", param.getString("name"));
		workflowSet.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		JSONArray categoriesJson=param.getJSONArray("categories");
		// Each entry in the array becomes its own element, with that entry's field array as its
		// field children.
		for (int i=0;i<categoriesJson.size();i++) {
			Element cateSet=workflowSet.addElement("categories");
			JSONArray fieldArr = categoriesJson.getJSONObject(i).getJSONArray("field");
			for(int j=0;j<fieldArr.size();j++) {
				Element field=cateSet.addElement("field");
				JSONObject json = fieldArr.getJSONObject(j);
				field.addAttribute("id", json.get("id").toString());
				field.addAttribute("name", json.get("name").toString());
				field.addAttribute("parentId", json.get("parentId").toString());
				field.addAttribute("juhe", json.get("juhe").toString());
			}
		}
		JSONArray seriesChildJson=param.getJSONArray("seriesChildren");
		for (int i=0;i<seriesChildJson.size();i++) {
			Element seriesSet=workflowSet.addElement("series");
			JSONArray fieldArr=seriesChildJson.getJSONObject(i).getJSONArray("field");
			for(int j=0;j<fieldArr.size();j++) {
				Element field=seriesSet.addElement("field");
				JSONObject json=fieldArr.getJSONObject(j);
				field.addAttribute("id", json.get("id").toString());
				field.addAttribute("name", json.get("name").toString());
				field.addAttribute("targetName",  json.get("targetName").toString());
				field.addAttribute("parentId", json.get("parentId").toString());
				field.addAttribute("value", json.get("value").toString());
			}
		}
		JSONArray connectionChildJson=param.getJSONArray("connectionChildren");
		for (int i=0;i<connectionChildJson.size();i++) {
			Element connectionSet=workflowSet.addElement("connection");
			JSONArray fieldArr=connectionChildJson.getJSONObject(i).getJSONArray("field");
			for(int j=0;j<fieldArr.size();j++) {
				Element field=connectionSet.addElement("field");
				JSONObject json=fieldArr.getJSONObject(j);
				field.addAttribute("id", json.get("id").toString());
				field.addAttribute("name", json.get("name").toString());
				field.addAttribute("parentId", json.get("parentId").toString());
			}
			
		}
		// queryInfoChildren comes as a JSON string rather than an array. CR and LF are turned into
		// spaces before it is parsed.
		String de=param.getString("queryInfoChildren");
		JSONArray queryInfoJson=JSONArray.fromObject(de.replaceAll("\r|\n", " "));
		for (int i=0;i<queryInfoJson.size();i++) {
			Element queryInfoSet=workflowSet.addElement("query-info");
			queryInfoSet.addAttribute("id", queryInfoJson.getJSONObject(i).getString("id"));
			queryInfoSet.addAttribute("name", queryInfoJson.getJSONObject(i).getString("name"));
			queryInfoSet.addAttribute("queSql", queryInfoJson.getJSONObject(i).getString("queSql"));
			JSONArray fieldArr=queryInfoJson.getJSONObject(i).getJSONArray("filter-field");
			for(int j=0;j<fieldArr.size();j++) {
				Element field=queryInfoSet.addElement("filter-field");
				JSONObject json=fieldArr.getJSONObject(j);
				field.addAttribute("type", json.get("type").toString());
				field.addAttribute("id", json.get("id").toString());
				field.addAttribute("name", json.get("name").toString());
				field.addAttribute("tag", json.get("tag").toString());
				field.addAttribute("parentId", json.get("parentId").toString());
				field.addAttribute("value", json.get("value").toString());
				field.addAttribute("startDate", json.get("startDate").toString());
				field.addAttribute("endDate", json.get("endDate").toString());
			}
		}
		
		System.out.println("..........XML生成成功："+workflowSet.toString());
		
		XMLWriter formatWriter =null;
		OutputStream out =null;
		try {
			
			// Reports live in WEB-INF/customReport under the given root. mkdir creates only that
			// last folder, so the parent must exist already.
			filePath=filePath.concat("/WEB-INF/customReport");
			
			File f=new File(filePath);
			if(!f.exists()){
				f.mkdir();
			}
			
			
			// A non-empty id reuses that model's file, and getName keeps only the last path part,
			// so "a/b" writes b.xml. Without an id, the current time in milliseconds names a new
			// file.
			if (param.getString("id")!=null&&param.getString("id").length()>0){//模型ID已存在
				fileName=filePath+File.separator+new File(param.getString("id")).getName()+".xml";
			} else {
				fileName=filePath+File.separator+ idStr+".xml";
			}
			f=new File(fileName);
			// Any older file with the same name is removed first, so the write fully replaces the
			// model.
			if (f.exists()) {
				f.delete();
			}
			out=new FileOutputStream(f);
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			formatWriter=new XMLWriter(out, format);
			formatWriter.write(doc);
			formatWriter.flush();
		}catch(Exception ex){
			log.error(ex.getMessage());
			ex.printStackTrace();
			throw ex;
		}finally{
			// The stream is closed before the writer that wraps it, and both are closed even when
			// the write failed.
			if (out!=null){
				out.close();
			}
			if(formatWriter!=null){
				formatWriter.close();
			}
		}
		return fileName;
	}
	/**
	 * Reads the model written by createCustomXML and returns it under the same keys.
	 * queryInfoChildren comes back as an array, though, and each query's filter fields sit under
	 * field. A missing file, or a parse error, gives flag false.
	 */
	public JSONObject loadItemReport(JSONObject params) {
		JSONObject returnJson=new JSONObject();
		JSONArray connArr=new JSONArray();
		JSONArray queryArr=new JSONArray();
		returnJson.put("flag", true);
		String filePath=params.getString("path").concat("/WEB-INF/customReport/");
		filePath=filePath+new File(params.getString("id")).getName()+".xml";
		File file = new File(filePath);
		try{
			SAXReader saxReader=new SAXReader();
			org.dom4j.Document doc=saxReader.read(file);
			org.dom4j.Element rootEle=doc.getRootElement();
			// Only the first categories and series elements are read. If either is absent,
			// getFieldObjArr fails on null and the result is flag false.
			Element cateEle=rootEle.element("categories");
			Element serEle=rootEle.element("series");
			Element queryEle=rootEle.element("query-info");
			Element connEle=rootEle.element("connection");
			// Every connection element becomes its own array of field objects, which keeps the
			// grouping that createCustomXML wrote.
			List<Element> connEles=rootEle.elements("connection");
			if (connEles!=null&&connEles.size()>0) {
				for (Element element : connEles) {
					JSONArray tempArr=new JSONArray();
					List<Element> filterFields=element.elements("field");
					connArr.add(getFieldObjArr(element));
				}
			}
			// A query-info element lacking id, name or queSql fails at getText and turns the whole
			// load into flag false.
			List<Element> queryEles=rootEle.elements("query-info");
			if (queryEles!=null&&queryEles.size()>0) {
				for (Element element : queryEles) {
					JSONObject tempobj=new JSONObject();
					Attribute idAttr=element.attribute("id");
					Attribute nameAttr=element.attribute("name");
					Attribute queSqlAttr=element.attribute("queSql");
					tempobj.put("id", idAttr.getText());
					tempobj.put("name", nameAttr.getText());
					tempobj.put("queSql", queSqlAttr.getText());
					JSONArray tempArr=new JSONArray();
					List<Element> filterFields=element.elements("filter-field");
					tempobj.put("field",getFieldObjArr(element));
					queryArr.add(tempobj);
				}
			}
			// Categories and series come back as flat arrays of field objects, whereas connections
			// stay grouped.
			returnJson.put("categories", getFieldObjArr(cateEle)) ;
			returnJson.put("seriesChildren", getFieldObjArr(serEle));
			returnJson.put("connectionChildren", connArr);
			returnJson.put("queryInfoChildren", queryArr);
		}catch (DocumentException e ) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
		}catch(Exception ex){
			log.error(ex.getMessage());
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	/**
	 * 获取连接线或字段集合里的，field对象配置属性
	 * @param fieldParentEle 连接线或字段对应的father元素
	 * @return 获取所有field节点配置的属性
	 * @throws Exception 
	 */
	public JSONArray getFieldObjArr(Element fieldParentEle) throws Exception {
		// Makes one object per child element of any tag name and copies only the attributes
		// present. For example, a field with id and name but no value yields {id,name}. A parent
		// with no children yields an empty array.
		JSONArray jsonArr=new JSONArray();
		List<Element> fieldEles=fieldParentEle.elements();
		if (fieldEles!=null&&fieldEles.size()>0) {
			for (Element element : fieldEles) {
				JSONObject json=new JSONObject();
				Attribute idAttr=element.attribute("id");
				if (idAttr!=null) {
					json.put("id", idAttr.getText());
				}
				Attribute parentIdAttr=element.attribute("parentId");
				if (parentIdAttr!=null) {
					json.put("parentId", parentIdAttr.getText());
				}
				Attribute valueAttr=element.attribute("value");
				if (valueAttr!=null) {
					json.put("value", valueAttr.getText());
				}
				Attribute typeAttr=element.attribute("type");
				if (typeAttr!=null) {
					json.put("type", typeAttr.getText());
				}
				Attribute tagAttr=element.attribute("tag");
				if (tagAttr!=null) {
					json.put("tag", tagAttr.getText());
				}
				Attribute startDateAttr=element.attribute("startDate");
				if (startDateAttr!=null) {
					json.put("startDate", startDateAttr.getText());
				}
				Attribute endDateAttr=element.attribute("endDate");
				if (endDateAttr!=null) {
					json.put("endDate", endDateAttr.getText());
				}
				Attribute nameAttr=element.attribute("name");
				if (nameAttr!=null) {
					json.put("name", nameAttr.getText());
				}
				Attribute targetNameAttr=element.attribute("targetName");
				if (targetNameAttr!=null) {
					json.put("targetName", targetNameAttr.getText());
				}
				Attribute juheAttr=element.attribute("juhe");
				if (juheAttr!=null) {
					json.put("juhe", juheAttr.getText());
				}
				jsonArr.add(json);
			}
			return jsonArr;
		}else {
			return jsonArr;
		}
	}
	/**
	 * 获取连接线或字段集合里的，field对象配置属性
	 * @param fieldParentEle 连接线或字段对应的father元素
	 * @return 所有field节点配置的属性
	 */
	public JSONObject getFieldObj(Element fieldParentEle) {
		// Merges every child into a single object, so a later child overwrites an earlier one. Two
		// fields with ids 1 and 2 give id 2. The attributes name, targetName and juhe are not
		// copied.
		JSONObject json=new JSONObject();
		List<Element> filterField=fieldParentEle.elements();
		if (filterField!=null&&filterField.size()>0) {
			for (Element element : filterField) {
				Attribute idAttr=element.attribute("id");
				if (idAttr!=null) {
					json.put("id", idAttr.getText());
				}
				Attribute parentIdAttr=element.attribute("parentId");
				if (parentIdAttr!=null) {
					json.put("parentId", parentIdAttr.getText());
				}
				Attribute valueAttr=element.attribute("value");
				if (valueAttr!=null) {
					json.put("value", valueAttr.getText());
				}
				Attribute typeAttr=element.attribute("type");
				if (typeAttr!=null) {
					json.put("type", typeAttr.getText());
				}
				Attribute tagAttr=element.attribute("tag");
				if (tagAttr!=null) {
					json.put("tag", tagAttr.getText());
				}
				Attribute startDateAttr=element.attribute("startDate");
				if (startDateAttr!=null) {
					json.put("startDate", startDateAttr.getText());
				}
				Attribute endDateAttr=element.attribute("endDate");
				if (endDateAttr!=null) {
					json.put("endDate", endDateAttr.getText());
				}
			}
		}
		return json;
	}
	@Override
	public JSONArray loadAllReport(String filePath) {
		// Lists every file in the report folder as {id,name}. A missing folder gives an empty
		// array.
		filePath=filePath.concat("/WEB-INF/customReport");
		File tempFile=new File(filePath);
		JSONArray jsonArr=new JSONArray();
		JSONObject json=new JSONObject();
		if (tempFile.exists()) {//报表模型存放路径存在
			File[] wfiles = tempFile.listFiles();
			boolean res = false;
			for (File f: wfiles) {
				SAXBuilder saxBuilder = new SAXBuilder();
				org.jdom.Document document = null;
				try{
					document = saxBuilder.build(f);
					org.jdom.Element root = document.getRootElement();
					root.getAttributeValue("name");
					// The last four characters are cut as the .xml suffix, so the id matches what
					// createCustomXML and loadItemReport use.
					String id = f.getName().substring(0,f.getName().length()-4);
					json.put("id", id);
					json.put("name", root.getAttributeValue("name"));
					jsonArr.add(json);
				}catch(Exception e){
					// A file that fails to parse is logged and skipped, and the rest of the
					// listing goes on.
					log.error(e.getMessage());
					e.printStackTrace();
				} 
			}
			return jsonArr;
		}else{
			return jsonArr;
		}
	}
	@Override
	public JSONObject deleteReportById(JSONObject params) {
		JSONObject returnJson=new JSONObject();
		JSONArray connArr=new JSONArray();
		JSONArray queryArr=new JSONArray();
		returnJson.put("flag", true);
		String filePath=params.getString("path").concat("/WEB-INF/customReport/");
		// The path is built the same way as in loadItemReport, and getName again keeps only the
		// last part of the id.
		filePath=filePath+new File(params.getString("id")).getName()+".xml";
		File file = new File(filePath);
		try{
			if (file!=null) {
				// delete returns false for a missing file too, so deleting an unknown id gives
				// flag false.
				if (!file.delete()) {
					returnJson.put("flag", false);
				}
			}
			
		}catch(Exception ex){
			log.error(ex.getMessage());
			ex.printStackTrace();
		}
		return returnJson;
	}
}
