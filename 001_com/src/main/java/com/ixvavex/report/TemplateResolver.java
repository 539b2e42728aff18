/*
 * Reads a Word (.docx) template from disk with Apache POI and collects the query keys written in
 * its table cells. resolveWordTemplate opens the file and turns load failures into report
 * exceptions. It then passes the document to resolveTable, which scans every cell and drops
 * repeated keys. resolveParagraphs runs the same scan over body paragraphs but keeps duplicates,
 * and resolveWordTemplate does not call it.
 */
package com.ixvavex.report;

import com.ixvavex.report.exception.FileNotSupportException;
import com.ixvavex.report.exception.ResolveException;
import com.ixvavex.report.utils.ReportUtil;
import com.ixvavex.report.utils.ValidationUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.POIXMLException;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class TemplateResolver {
	
	/**
	 * 根据Word模板的路径解析表格中所有查询项的KEY列表.
	 * @param templatePath WORD模板文件路径
	 * @return 解析过后的查询项的KEY列表
	 * @throws Exception
	 */
	public static List<String> resolveWordTemplate(String templatePath) throws Exception{
		XWPFDocument doc = null; 
		try (FileInputStream in = new FileInputStream(templatePath)) {
			doc = new XWPFDocument(in);
		}catch(Exception e){
			// Load failures are sorted by type. A POI package error carrying the missing
			// content-type part message becomes FileNotSupportException, and any other POI package
			// error becomes ResolveException. A missing file becomes a plain Exception, and
			// anything else is rethrown unchanged.
			if (e instanceof POIXMLException) {
				if (e.getMessage().toString().indexOf("Package should contain a content type part [M1.13]") > 0) {
					throw new FileNotSupportException();
				}else {
					throw new ResolveException("模板解析错误");
				}
			}
			if (e instanceof FileNotFoundException) {
				throw new Exception("找不到报表模板文件.");
			}
			throw e;
		}
		// 解析表格
		List<String> queryInfoCodeList2 = TemplateResolver.resolveTable(doc);
		
		return queryInfoCodeList2;
	}
	
	/**
	 * 解析一个文档中所有用模板所有的表格的项目
	 * @param doc
	 * @return
	 * @throws Exception
	 */
	public static List<String> resolveTable(XWPFDocument doc) throws Exception {
		List<String> queryInfoCodeList = new ArrayList<String>();
		try {
			for (XWPFTable existTable : doc.getTables()) {
				if (ValidationUtil.isNotEmpty(existTable.getRows())) {
					for (XWPFTableRow row : existTable.getRows()) {
						if (ValidationUtil.isNotEmpty(row.getTableCells())) {
							for (XWPFTableCell cell : row.getTableCells()) {
								String text = cell.getText();
								// 添加搜索到的KEY
								if (ReportUtil.getStrArgumentsInExpForTemplate(text).size() > 0) {
									queryInfoCodeList.addAll(ReportUtil.getStrArgumentsInExpForTemplate(text));
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure while walking the tables is replaced by a ResolveException that keeps
			// neither the message nor the cause.
			throw new ResolveException();
		}
		// 过滤
		List<String> resultList = new ArrayList<String>();
		Map<String, String> keyMap = new HashMap<String, String>();
		// Keeps the first occurrence of each key in the order found, so cells yielding a, b, a
		// give [a, b].
		for( String key :queryInfoCodeList) {
			if (keyMap.get(key) == null) {
				keyMap.put(key, key);
				resultList.add(key);
			}
		}
		return resultList;
	}
	
	/**
	 * 解析一个文档中所有用模板所有的段落的节点KEY信息
	 * @param doc
	 * @return
	 * @throws Exception
	 */
	public static List<String> resolveParagraphs (XWPFDocument doc) throws Exception {
		List<String> queryInfoCodeList = new ArrayList<String>();
		try {
			for (XWPFParagraph existP : doc.getParagraphs()) {
				// 检查段落中的查询项
				if ((ValidationUtil.isNotEmpty(existP.getText())) && (ReportUtil.getStrArgumentsInExpForTemplate(existP.getText())).size() > 0) {
					queryInfoCodeList.addAll(ReportUtil.getStrArgumentsInExpForTemplate(existP.getText()));
				}
			}
		} catch (Exception e) {
			throw new ResolveException();
		}
		// Unlike resolveTable, this list is returned without removing repeated keys.
		return queryInfoCodeList;
	}

}
