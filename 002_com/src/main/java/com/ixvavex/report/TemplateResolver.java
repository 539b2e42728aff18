/*
 * Reads a Word (.docx) report template with Apache POI and collects the query information codes
 * written in it. resolveWordTemplate opens the file and maps loading failures to report
 * exceptions. It then gathers codes from body paragraphs with a regular expression and from table
 * cells through ReportUtil, and returns them without duplicates, paragraph codes first. The
 * remaining public methods run ReportUtil extraction on a single table, a single paragraph or all
 * paragraphs, appending to a caller's list where one is passed and keeping duplicates.
 */
package com.ixvavex.report;

import com.ixvavex.report.exception.FileNotSupportException;
import com.ixvavex.report.exception.ResolveException;
import com.ixvavex.report.utils.ReportUtil;
import com.ixvavex.testcenter.util.ValidationUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.POIXMLException;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * 模板代码解析器
 * 
 */
public class TemplateResolver {

    /**
     * 解析报表模板文件
     * 
     * @param templatePath 模板文件路径
     * @return 查询信息代码集合
     * @throws Exception
     */
    public static List<String> resolveWordTemplate(String templatePath) throws Exception {
        XWPFDocument doc = null;
        try (FileInputStream in = new FileInputStream(templatePath)) {
            // Only POIXMLException and FileNotFoundException are turned into the exceptions below;
            // others are rethrown. The message text decides between FileNotSupportException and
            // ResolveException.
            doc = new XWPFDocument(in);
        } catch (Exception e) {
            if (e instanceof POIXMLException) {
                // indexOf > 0 counts the marker only when it appears after the first character of
                // the message.
                if (e.getMessage().toString().indexOf("Package should contain a content type part [M1.13]") > 0) {
                    throw new FileNotSupportException();
                } else {
                    throw new ResolveException("模板解析错误");
                }
            } else if (e instanceof FileNotFoundException) {
                throw new Exception("找不到报表模板文件.");
            }
            throw e;
        }
        // Paragraph codes are gathered first and handed to resolveTable, which appends table-cell
        // codes and returns a new de-duplicated list. The final order is paragraphs before tables,
        // with each code's first occurrence kept.
        List<String> queryInfoCodeList=  resoleParagraphs(doc);
        return resolveTable(doc,queryInfoCodeList);
    }

    /**
     * 解析模块文档表格
     * 
     * @param doc 文档实例对象
     * @param queryInfoCodeList 之前文档实例对象解析查询信息代码集合
     * @return 去重后的查询信息代码集合
     * @throws Exception
     */
    public static List<String> resolveTable(XWPFDocument doc, List<String> queryInfoCodeList) throws Exception {
        // When the caller passes a list, codes are appended to it in place; the returned list is a
        // separate de-duplicated one.
        if (queryInfoCodeList == null) {
            queryInfoCodeList = new ArrayList<String>();
        }
        try {
            for (XWPFTable existTable : doc.getTables()) {
                if (ValidationUtil.isNotEmpty(existTable.getRows())) {
                    for (XWPFTableRow row : existTable.getRows()) {
                        if (ValidationUtil.isNotEmpty(row.getTableCells())) {
                            for (XWPFTableCell cell : row.getTableCells()) {
                                String text = cell.getText();
                                // A cell contributes only when getStrArgumentsInExpForTemplate
                                // finds at least one argument. The codes added then come from
                                // getStrArgumentsForTemplateForCodeLevel2, not from the call used
                                // for the test.
                                if (ReportUtil.getStrArgumentsInExpForTemplate(text).size() > 0) {
                                    queryInfoCodeList.addAll(ReportUtil.getStrArgumentsForTemplateForCodeLevel2(text));
                                }
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any failure while scanning, from POI or ReportUtil, surfaces as a ResolveException
            // built with no message or cause.
            throw new ResolveException();
        }
        List<String> resultList = new ArrayList<String>();
        Map<String, String> keyMap = new HashMap<String, String>();
        // keyMap acts as a set of codes already seen, so each code keeps the place of its first
        // occurrence: [a, b, a, c] becomes [a, b, c].
        for (String key : queryInfoCodeList) {
            if (!keyMap.containsKey(key)) {
                keyMap.put(key, key);
                resultList.add(key);
            }
        }

        return resultList;
    }

    /**
     * 解析表格
     * 
     * @param table 表格对象
     * @param list 之前解析查询信息代码集合
     * @return 表格查询信息代码结果集合
     * @throws Exception
     */
    public static List<String> resolveTable(XWPFTable table, List<String> list) throws Exception {
        // Same cell scan as resolveTable on a whole document, but for one table and with no
        // de-duplication. When the caller passes a list, that same list is returned.
        if (list == null) {
            list = new ArrayList<String>();
        }
        try {
            if (ValidationUtil.isNotEmpty(table.getRows())) {
                for (XWPFTableRow row : table.getRows()) {
                    if (ValidationUtil.isNotEmpty(row.getTableCells())) {
                        for (XWPFTableCell cell : row.getTableCells()) {
                            String text = cell.getText();
                            if (ReportUtil.getStrArgumentsInExpForTemplate(text).size() > 0) {
                                list.addAll(ReportUtil.getStrArgumentsForTemplateForCodeLevel2(text));
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new ResolveException();
        }
        return list;
    }

    /**
     * 解析文档段落
     * 
     * @param graph 段落对象
     * @param list 查询信息代码集合列表
     * @return 段落查询信息代码结果列表
     * @throws Exception
     */
    public static List<String> resolveParagraph(XWPFParagraph graph, List<String> list) throws Exception {
        // A null list is replaced by a new one; otherwise codes are appended to the caller's list
        // and that same list is returned.
        if (list == null) {
            list = new ArrayList<String>();
        }
        try {
            String text = graph.getText();
            if (ReportUtil.getStrArgumentsInExpForTemplate(text).size() > 0) {
                list.addAll(ReportUtil.getStrArgumentsForTemplateForCodeLevel2(text));
            }
        } catch (Exception e) {
            throw new ResolveException();
        }
        return list;
    }

    /**
     * 解析文档段落列表
     * 
     * @param doc 文档实例对象
     * @return 查询信息代码结果列表
     * @throws Exception
     */
    public static List<String> resolveParagraphs(XWPFDocument doc) throws Exception {
        List<String> queryInfoCodeList = new ArrayList<String>();
        try {
            for (XWPFParagraph existP : doc.getParagraphs()) {
                if (ValidationUtil.isNotEmpty(existP.getText())) {
                    if (ReportUtil.getStrArgumentsInExpForTemplate(existP.getText()).size() > 0) {
                        // Here the codes added come from getStrArgumentsInExpForTemplate, the same
                        // call used for the test. Paragraphs with empty text are skipped before it
                        // runs.
                        queryInfoCodeList.addAll(ReportUtil.getStrArgumentsInExpForTemplate(existP.getText()));
                    }
                }
            }
        } catch (Exception e) {
            throw new ResolveException();
        }
        return queryInfoCodeList;
    }
    
    public static List<String> resoleParagraphs (XWPFDocument doc) throws Exception {
    	List<String> queryInfoCodeList = new ArrayList<String>();
    	List<XWPFParagraph> l_AllParagraphs = doc.getParagraphs();    	
    	// A document with no paragraphs yields an empty list, not null.
    	if(l_AllParagraphs != null && l_AllParagraphs.size() > 0){
    		for (XWPFParagraph paragraph :l_AllParagraphs) {
    			// Progress and each paragraph's matched text are printed to standard output.
    			System.out.println(">>found paragraph");
    			replaceParagraph(paragraph,queryInfoCodeList);
    			System.out.println(">>end paragraph");
    		}
    	}
		return queryInfoCodeList;
    }
    
    private static void replaceParagraph(XWPFParagraph paragraph,List<String> queryInfoCodeList)
    {
        // Only collects codes into the list; the paragraph itself is not modified.
        replaceParagraphInCell(queryInfoCodeList,paragraph);        
    }

    private static void replaceParagraphInCell(List<String> queryInfoCodeList,XWPFParagraph paragraph)
    {
        //找出段落文本中所有${...}代码
           String paragraphText = paragraph.getText();
           // The pattern is compiled on every call, so once per paragraph.
           Pattern pattern = Pattern.compile(ReportConstants.TEMPLATE_CODE_REG_PATTERN);
           Matcher matcher = null;

           matcher = pattern.matcher(paragraphText);
           System.out.println("match text ["+paragraphText +"]");
            while (matcher.find()) {
                matcher.start();
                String codePattern = matcher.group();
                // Strips the two-character prefix and the one-character suffix of each match:
                // "${abc}" has length 6, so substring(2, 5) gives "abc".
                String code = codePattern.substring(2, codePattern.length() - 1);
                // Duplicates are kept here and removed later by resolveTable on the document.
                queryInfoCodeList.add(code);
             }
    }
    
}
