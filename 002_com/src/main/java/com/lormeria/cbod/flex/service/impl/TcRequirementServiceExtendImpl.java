/*
 * Stores and reads back, per project, an XML settings file describing how cases are imported: a
 * list of column attributes plus start sheet, end sheet, start row and a separator.
 * saveCaseImportConfig copies the request JSON into a CaseConfigBean, and createXML writes it to
 * path/projectId.xml. getCaseImportConfig and getReqConfigInfo both go through getConfigInfo,
 * which parses that same file back into a bean. The JSON-facing methods report the outcome in a
 * boolean "flag" key instead of throwing.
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * 需求列表导入用例的配置信息service
 */
public class TcRequirementServiceExtendImpl implements TcRequirementExtendService {

	private static Log log = LogFactory.getLog(TcRequirementServiceExtendImpl.class);

	@Override
	public JSONObject saveCaseImportConfig(JSONObject param) {
		// flag starts true and is switched to false by any exception in the try block, including
		// an IOException from createXML.
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			int projectId = param.getInt("projectId");// 项目Id
			String path = param.getString("path");// 项目配置文件存放的目录
			CaseConfigBean bean = new CaseConfigBean();
			String splitFlag = param.getString("splitFlag");
			// Only a separator made of exactly one backslash is changed, and it is stored as two
			// backslashes; any other value, such as a comma, is stored unchanged.
			if (splitFlag.equals("\\")) {
				splitFlag = splitFlag.concat(splitFlag);
			}
			bean.setSplitFlag(splitFlag);
			// 1-获取用例文件的属性标签
			JSONArray columnArr = param.getJSONArray("columnArrtribute");
			// An empty array adds no columns, so the file gets an empty caseAttribute element.
			if (columnArr != null && columnArr.size() > 0) {
				for (int i = 0; i < columnArr.size(); i++) {
					JSONObject json = columnArr.getJSONObject(i);
					// Each column is packed as [name, column index, flag, label], and createXML
					// and getConfigInfo rely on this slot order. Slots 1 and 2 hold Integers here,
					// while getConfigInfo later fills them with Strings.
					Object[] ob = new Object[4];
					ob[0] = json.get("columName");
					ob[1] = json.getInt("column");
					ob[2] = json.getInt("flag");
					ob[3] = json.get("label");
					bean.setCaseColumn(ob);
				}
			}
			int startSheet = param.getInt("startSheet");
			bean.setStartSheet(startSheet);
			int endSheet = param.getInt("endSheet");
			bean.setEndSheet(endSheet);
			int startRow = param.getInt("startRow");
			bean.setStartRow(startRow);

			createXML(bean, path, projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Builds the whole document in memory first, then opens the file. The document is a caseConfig
	 * root holding one caseAttribute list, with an Attribute per packed column, and one BaseInfo
	 * element. A failure while building therefore leaves any existing file untouched.
	 */
	public void createXML(CaseConfigBean bean, String path, int projectId) throws IOException {
		System.out.println("..........生成XML");
		// 生成XML文档
		Document doc = DocumentHelper.createDocument();
		// 创建根节点
		Element caseConfig = doc.addElement("caseConfig");
		caseConfig.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		caseConfig.addAttribute("xsi:noNamespaceSchemaLocation", "./simpleworkflow.xsd");
		Element attributeList = caseConfig.addElement("caseAttribute");
		// 用例的属性列
		if (bean.getCaseColumList() != null) {
			for (Object[] ob : bean.getCaseColumList()) {
				Element attribute = attributeList.addElement("Attribute");
				// Every slot is converted with toString, so a null name, index, flag or label
				// throws NullPointerException, which saveCaseImportConfig turns into flag false.
				attribute.addAttribute("name", ob[0].toString());
				attribute.addAttribute("columnIndex", ob[1].toString());
				attribute.addAttribute("flag", ob[2].toString());
				attribute.addAttribute("label", ob[3].toString());
			}
		}
		Element baseInfo = caseConfig.addElement("BaseInfo");
		baseInfo.addAttribute("startSheet", String.valueOf(bean.getStartSheet()));
		baseInfo.addAttribute("endSheet", String.valueOf(bean.getEndSheet()));
		baseInfo.addAttribute("startRow", String.valueOf(bean.getStartRow()));
		baseInfo.addAttribute("splitFlag", bean.getSplitFlag());
		System.out.println("..........XML生成成功："+caseConfig.toString());
		// 输出XML文档
		XMLWriter formatWriter = null;
		OutputStream out = null;
		try {
			// For path d:/lib and projectId 10 this gives d:/lib/10.xml, the same name
			// getConfigInfo reads. The directory must already exist; otherwise the stream cannot
			// be opened and the error is rethrown below as an IOException.
			String filePath = path.concat("/").concat(projectId + ".xml");
			out = new FileOutputStream(new File(filePath));
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8"); // xml文本编码,使写出的xml的text显示中文,而不是unicode
			formatWriter = new XMLWriter(out, format);
			// 将数据写入xml文档
			formatWriter.write(doc);
			formatWriter.flush();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw new IOException(e);
		} finally {
			if (out != null)
				out.close();
			if (formatWriter != null)
				formatWriter.close();
		}
	}

	public JSONObject getCaseImportConfig(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");// 项目Id
			String path = param.getString("path");// 项目配置文件存放的目录
			// 判断当前的文件是否存在
			File file = new File(path);
			// A missing directory and a missing file both end with a null bean and flag false.
			// Only a DocumentException from parsing is caught, so other runtime errors, for
			// example a non-numeric startSheet, reach the caller.
			CaseConfigBean bean = file.exists() ? getConfigInfo(path, projectId) : null;
			if (bean != null) {
				returnJson.put("columnArrtribute", bean.getCaseColumList());
				returnJson.put("splitFlag", bean.getSplitFlag());
				returnJson.put("columnContent", bean.getContentColumnList());
				returnJson.put("startSheet", bean.getStartSheet());
				returnJson.put("endSheet", bean.getEndSheet());
				returnJson.put("startRow", bean.getStartRow());
			} else {
				returnJson.put("flag", false);
			}
		} catch (DocumentException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			e.printStackTrace();
		}

		return returnJson;
	}

	private CaseConfigBean getConfigInfo(String path, Integer projectId) throws DocumentException {
		Document doc = null;
		CaseConfigBean bean = null;
		File file = new File(path + "/" + projectId + ".xml");
		if (file.exists()) {
			bean = new CaseConfigBean();
			SAXReader reader = new SAXReader();
			// 配置文件不含DOCTYPE，禁止外部实体
			try {
				// If the parser does not recognise this feature, the SAXException is only logged
				// and the file is still read.
				reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (SAXException e) {
				log.error(e.getMessage());
			}
			// 使用读取器读取文档
			doc = reader.read(file);
			Element root = doc.getRootElement(); // 获取根节点
			// 用例的属性列
			Element caseAttributeEle = (Element) root.elements("caseAttribute").get(0);
			List<Element> attributeList = caseAttributeEle.elements();
			if (attributeList != null && attributeList.size() > 0) {
				for (Element attribute : attributeList) {
					Object[] ob = new Object[4];
					ob[0] = attribute.attributeValue("name");
					ob[1] = attribute.attributeValue("columnIndex");
					ob[2] = attribute.attributeValue("flag");
					ob[3] = attribute.attributeValue("label");
					bean.setCaseColumn(ob);
				}
			}
			// 基础信息
			List<Element> list = root.elements("BaseInfo");
			Element ele = list.get(0);
			// The three numbers are parsed with Integer.parseInt, so a missing or non-numeric
			// attribute throws NumberFormatException. splitFlag comes back exactly as written, so
			// a single backslash saved earlier reads back as two.
			bean.setStartSheet(Integer.parseInt(ele.attributeValue("startSheet")));
			bean.setEndSheet(Integer.parseInt(ele.attributeValue("endSheet")));
			bean.setStartRow(Integer.parseInt(ele.attributeValue("startRow")));
			bean.setSplitFlag(ele.attributeValue("splitFlag"));
		}
		return bean;
	}

	/**
	 * Unlike getCaseImportConfig, this returns null rather than a flag when the file is missing,
	 * and it lets DocumentException reach the caller.
	 */
	@Override
	public CaseConfigBean getReqConfigInfo(String path, Integer projectId) throws DocumentException {
		return this.getConfigInfo(path, projectId);
	}


	public static void main(String[] args) {
		
		JSONObject param=new JSONObject();
		param.put("projectId", 10);
		param.put("path", "d:/lib");
	}
}
