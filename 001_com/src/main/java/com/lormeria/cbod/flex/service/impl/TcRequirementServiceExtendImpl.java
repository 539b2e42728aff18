/*
 * Stores a per-project spreadsheet import configuration as an XML file named after the project id,
 * in a directory the caller supplies, and reads it back. saveCaseImportConfig copies JSON fields
 * into a CaseConfigBean. If the sheet range is in order, createXML writes the bean as a caseConfig
 * document holding caseAttribute and BaseInfo elements. getCaseImportConfig and getReqConfigInfo
 * read that same layout back through getConfigInfo. Writer and reader must therefore agree on
 * element names, attribute names and the order of the column array.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.service.inter.TcRequirementExtendService;
import com.lormeria.cbod.rptdata.CaseConfigBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class TcRequirementServiceExtendImpl implements TcRequirementExtendService{

	@Override
	public JSONObject saveCaseImportConfig(JSONObject param) {
		JSONObject returnObj=new JSONObject();
		returnObj.put("flag", true);
		try{
			Integer projectId=param.getInt("projectId");
			String path=param.getString("path");
			CaseConfigBean bean=new CaseConfigBean();
			
			String splitFlag=param.getString("splitFlag");
			// A single backslash separator is doubled to a two-character string before it is
			// stored; any other separator is kept as given.
			if(splitFlag.equals("\\")){
				splitFlag=splitFlag.concat(splitFlag);
			}
			bean.setSplitFlag(splitFlag);
			
			JSONArray columnArr=param.getJSONArray("columnArrtribute");
			if(columnArr!=null&&columnArr.size()>0){
				
				for(int i=0;i<columnArr.size();i++){
					JSONObject json=columnArr.getJSONObject(i);
					// Each column entry becomes a four-slot array in the order name, column index,
					// flag, label. createXML and getConfigInfo both depend on this order.
					Object[] ob={json.get("columName"),json.getInt("column"),json.getInt("flag"),json.get("label")};
					bean.setCaseColumn(ob);
				}
			}
			
			// getInt throws on a missing key, and the catch below turns that into flag false.
			int startSheet=param.getInt("startSheet");
			bean.setStartSheet(startSheet);
			int endSheet=param.getInt("endSheet");
			bean.setEndSheet(endSheet);
			
			int startRow=param.getInt("startRow");
			bean.setStartRow(startRow);
			
			// Equal start and end sheets are allowed. A reversed range writes no file and returns
			// flag false.
			if(startSheet<=endSheet){//判断起始Sheet页是否大于结束Sheet页
				createXML(bean,path,projectId);
			}else{
				returnObj.put("flag", false);
			}
		}catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Any write failure is rethrown as an IOException that wraps the cause. FileOutputStream
	 * overwrites an existing file of the same name.
	 */
	public void createXML(CaseConfigBean bean,String path,int projectId) throws IOException{
		System.out.println("..........生成XML");
		Document doc = DocumentHelper.createDocument();
		Element caseConfig= doc.addElement("caseConfig");
		caseConfig.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		caseConfig.addAttribute("xsi:noNamespaceSchemaLocation", "./simpleworkflow.xsd");
		
		Element attributeList=caseConfig.addElement("caseAttribute");
		// With no column list, caseAttribute is written empty and getConfigInfo then reads back no
		// columns.
		if(bean.getCaseColumList()!=null){
			for(Object[] ob:bean.getCaseColumList()){
				Element attribute=attributeList.addElement("Attribute");
				attribute.addAttribute("name", ob[0].toString());
				// Values are written as text, so getConfigInfo returns the column index and flag
				// as strings, not integers.
				attribute.addAttribute("columnIndex", ob[1].toString());
				attribute.addAttribute("flag", ob[2].toString());
				attribute.addAttribute("label", ob[3].toString());
			}
		}
		
		Element baseInfo=caseConfig.addElement("BaseInfo");
		baseInfo.addAttribute("startSheet", String.valueOf(bean.getStartSheet()));
		baseInfo.addAttribute("endSheet", String.valueOf(bean.getEndSheet()));
		baseInfo.addAttribute("startRow", String.valueOf(bean.getStartRow()));
		baseInfo.addAttribute("splitFlag", bean.getSplitFlag());
		
		System.out.println("..........XML生成成功："+caseConfig.toString());
		XMLWriter formatWriter = null;
		OutputStream out = null;
		try {
			//生成XML
			path=path.concat("/").concat(projectId+".xml");
			out = new FileOutputStream(new File(path));
			OutputFormat format = OutputFormat.createPrettyPrint();  
	        format.setEncoding("UTF-8");  
	        formatWriter = new XMLWriter(out, format); 
	        formatWriter.write(doc);   
	        formatWriter.flush(); 
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		} finally {
			// Both resources are closed in finally, whether or not the write succeeded.
			if(out != null){
				out.close();
			}
			if(formatWriter != null){
				formatWriter.close();    
			}
			
		}
	}

	@Override
	public JSONObject getCaseImportConfig(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId=param.getInt("projectId");
			String path=param.getString("path");
			// A missing file is reported as flag false rather than as an empty configuration.
			File file=new File(path+"/"+projectId+".xml");
			if(file.exists()){
				CaseConfigBean bean=getConfigInfo(path, projectId);
				returnJson.put("columnArrtribute", bean.getCaseColumList());
				returnJson.put("splitFlag", bean.getSplitFlag());
				returnJson.put("columnContent", bean.getContentColumnList());
				returnJson.put("startSheet", bean.getStartSheet());
				returnJson.put("endSheet", bean.getEndSheet());
				returnJson.put("startRow", bean.getStartRow());
			}else{
				returnJson.put("flag", false);
			}
		} catch (DocumentException e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}

	private CaseConfigBean getConfigInfo(String path,Integer projectId) throws DocumentException {
		Document doc = null; 
		CaseConfigBean bean=new CaseConfigBean();
		
		File file=new File(path+"/"+projectId+".xml");
		// When the file is absent, an empty bean is returned instead of an error.
		if(file.exists()){
			SAXReader reader = new SAXReader();
			//禁止DOCTYPE，防止外部实体注入
			try {
				reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (SAXException e) {
				// With the feature set, a file that contains a DOCTYPE declaration fails at read
				// time with DocumentException.
				throw new DocumentException(e);
			}
			doc=reader.read(file);
			Element root= doc.getRootElement();
			// Only the first caseAttribute element is used. Each of its child elements, whatever
			// its name, becomes one column array in the same slot order createXML writes.
			Element caseAttributeEle=(Element) root.elements("caseAttribute").get(0);
			List<Element> attributeList=caseAttributeEle.elements();
			if(attributeList!=null&&attributeList.size()>0){
				Object[] ob;
				for(Element attribute:attributeList){
					ob=new Object[]{attribute.attributeValue("name"),attribute.attributeValue("columnIndex"),attribute.attributeValue("flag"),attribute.attributeValue("label")};
					bean.setCaseColumn(ob);
				}
				
			}
			
			List<Element> list=root.elements("BaseInfo");
			// Only the first BaseInfo element is read. A missing numeric attribute makes parseInt
			// throw.
			Element ele=list.get(0);
			bean.setStartSheet(Integer.parseInt(ele.attributeValue("startSheet")));
			bean.setEndSheet(Integer.parseInt(ele.attributeValue("endSheet")));
			bean.setStartRow(Integer.parseInt(ele.attributeValue("startRow")));
			bean.setSplitFlag(ele.attributeValue("splitFlag"));
		}
		return bean;
	}

	/**
	 * Exposes the same parsing to other callers; it returns an empty bean when no file exists.
	 */
	public CaseConfigBean getReqConfigInfo(String path, Integer projectId) throws DocumentException {
		return getConfigInfo(path, projectId);
	}}
