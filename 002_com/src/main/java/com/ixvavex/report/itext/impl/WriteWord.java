/*
 * Builds three report documents with iText's RTF writer: a test plan, a software requirements
 * specification and a test description. Each is written to a timestamped .doc file under the given
 * base path, and that path is returned. Each entry point first calls a getDataFromDB overload,
 * which loads every reference-code/value pair from tm_report_queryinfo into a map and then adds
 * DataBean trees built from project tables under fixed keys. The rendering method lays out a fixed
 * cover page and chapter headings and fills section bodies by key lookups through getValue. It
 * hands the tree keys to generateChildContent, which walks children recursively, or to the two
 * table methods, which parse a bean's value as JSON describing a table; a title's numbering text
 * is built into the tree when it is assembled, not when it is rendered.
 */
package com.ixvavex.report.itext.impl;

import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.style.RtfParagraphStyle;
import com.ixvavex.report.itext.vo.DataBean;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Inherits openSession from DbConnection; both getDataFromDB overloads use it to obtain the
 * Hibernate session whose JDBC connection runs every query.
 */
public class WriteWord extends DbConnection {

	/**
	 * Body font and blank-line paragraph used by the tree renderers; the three document methods
	 * declare locals with the same names and settings, which shadow these fields inside them, so
	 * text added by generateChildContent uses these fields.
	 */
	Font bfont = DocStyleUtils.setFontStyle("仿宋_GB2312", 12, Font.NORMAL);
	/**
	 * A single Paragraph with 18-point leading holding one space; the same instance is added to a
	 * document many times to make vertical spacing.
	 */
	Paragraph blankRow = new Paragraph(18f, " ", bfont); // 空行
	private static Log log = LogFactory.getLog(WriteWord.class);

	/*
	 * 传入document、当前的dataBean(存在子节点，但有值)
	 * 将当前dataBean的title、value输出，并且遍历它的子节点
	 */
	public void generateChildContent(Document doc,DataBean dataBean) throws DocumentException{
		// Renders every child of dataBean in list order but never dataBean itself. Each child gets
		// a heading when titleType is positive, a body paragraph plus blank line when its value is
		// non-null, and then its own children by recursion, so a tree comes out depth first. The
		// child list is iterated without a null check, so dataBean must be non-null and have a
		// child list; deeper levels are entered only when a child's list is non-empty.
		List<DataBean> children = dataBean.getChildren();
		for(DataBean bean:children){
			// 添加标题、子标题 ｜段落
			if(bean.getTitleType() > 0){
				RtfParagraphStyle headType = null;
				// Types 1 and 2 map to heading levels 1 and 2, while both 3 and 4 use heading
				// level 3, so the type-4 case-attribute nodes look the same as their type-3 case
				// titles; any other positive type leaves headType null.
				switch(bean.getTitleType()){
					case 1:
						headType = RtfParagraphStyle.STYLE_HEADING_1;
						break;
					case 2:
						headType = RtfParagraphStyle.STYLE_HEADING_2;
						break;
					case 3:
						headType = RtfParagraphStyle.STYLE_HEADING_3;
						break;
					case 4:
						headType = RtfParagraphStyle.STYLE_HEADING_3;
						break;
				}
				
				
				// Tree headings always pass 16 as the third argument, whatever their level, unlike
				// the fixed level-1 chapter headings in the document methods, which mostly pass
				// 24.
				Paragraph bodyInfo = DocStyleUtils.setParagraphStyle(bean.getTitle(), headType, 16f, 0);
				doc.add(bodyInfo);				
			}
			// Only null skips the body paragraph and its blank line; an empty string still emits
			// both. getDataFromDB stores "" for an absent code, so such nodes still take two lines
			// under their heading, while a code present with a null column value is skipped.
			if(bean.getValue() != null){
				//record row		
				Paragraph bodyInfo = DocStyleUtils.setParagraphStyle(bean.getValue(), bfont, 12f, 0);
				doc.add(bodyInfo);				
				doc.add(blankRow);
			}
			// The same rules apply to the grandchildren, so titles whose numbers were built into
			// the tree, e.g. 4.1 followed by 4.1.1 to 4.1.11, come out in nested order.
			if(bean.getChildren()!= null && bean.getChildren().size() > 0){
				generateChildContent(doc,bean);
			}
		}
	}
	
	/*
	 * 生成表格(不适应于多个表格的生成)
	 */
	public void generateChildContentTable(Document doc,DataBean bean) throws DocumentException{
		// Expects the bean's value to be a JSON object with a title array of objects carrying
		// headText and a value array of row objects keyed value1, value2 and so on. Example: title
		// [{headText:A},{headText:B}] with value [{value1:x,value2:y}] gives a two-column table
		// whose first row is A, B and second row x, y. A null value adds nothing.
		if(bean.getValue() != null){
			/*创建table*/
			String tableInfo = bean.getValue();
			JSONObject obj = JSONObject.fromObject(tableInfo);
			
			/*生成表头*/
			JSONArray arr = (JSONArray)obj.get("title");
			JSONObject item = null;
			// The column count is the header count; cells are added row by row, so the Table
			// starts a new row after that many cells.
			Table table = new Table(arr.size());
			Cell cell = null;
			for(int i=0;i<arr.size();i++){
				item = (JSONObject)arr.get(i);
				cell = new Cell(item.get("headText").toString());
				table.addCell(cell);				
			}
			/*生成每行、每列具体内容*/
			arr = (JSONArray)obj.get("value");
			for(int i=0;i<arr.size();i++){
				item = (JSONObject)arr.get(i);
				// Reads keys value1 through valueN, where N is the number of keys in the row
				// object, so each row must hold exactly that contiguous set of keys. A missing
				// valueK gives null from get, and toString then throws. A row with fewer keys than
				// headers leaves its remaining cells to be filled by the next row's values.
				for(int j = 1;j<item.size()+1;j++){
					cell = new Cell(item.get("value"+j).toString());
					table.addCell(cell);		
				}
			}
			// The whole table is added as one element after all cells are in place.
			doc.add(table);
		}		
	}
	
	/*
	 * 生成表格(适应于多个表格的生成)
	 */
	public void generateChildContentTableMore(Document doc,DataBean dataBean) throws DocumentException{
		// Walks one level like generateChildContent, but each child's value is parsed as a JSON
		// table with the same title/value layout as generateChildContentTable. Grandchildren go to
		// generateChildContent, so they come out as plain text, not tables. A null child list
		// returns with no output, but a null dataBean is not checked.
		List<DataBean> children = dataBean.getChildren();
		if(children == null)return;
		for(DataBean bean : children){
			// 添加标题、子标题 ｜段落
			if(bean.getTitleType() > 0){
				RtfParagraphStyle headType = null;
				switch(bean.getTitleType()){
					case 1:
						headType = RtfParagraphStyle.STYLE_HEADING_1;
						break;
					case 2:
						headType = RtfParagraphStyle.STYLE_HEADING_2;
						break;
					case 3:
						headType = RtfParagraphStyle.STYLE_HEADING_3;
						break;
					case 4:
						headType = RtfParagraphStyle.STYLE_HEADING_3;
						break;
				}				
				
				Paragraph bodyInfo = DocStyleUtils.setParagraphStyle(bean.getTitle(), headType, 16f, 0);
				doc.add(bodyInfo);				
			}
			if(bean.getValue() != null){
				//创建table
				String tableInfo = bean.getValue();
				// Same parsing as generateChildContentTable, repeated for each child with a
				// non-null value, so several tables can appear under their own headings.
				JSONObject obj = JSONObject.fromObject(tableInfo);
				
				// 生成表头
				JSONArray arr = (JSONArray)obj.get("title");
				JSONObject item = null;
				Table table = new Table(arr.size());
				Cell cell = null;
				for(int i=0;i<arr.size();i++){
					item = (JSONObject)arr.get(i);
					cell = new Cell(item.get("headText").toString());
					table.addCell(cell);				
				}
				// 生成每行、每列具体内容
				arr = (JSONArray)obj.get("value");
				for(int i=0;i<arr.size();i++){
					item = (JSONObject)arr.get(i);
					for(int j = 1;j<item.size()+1;j++){
						cell = new Cell(item.get("value"+j).toString());
						table.addCell(cell);		
					}
				}
				doc.add(table);
			}
			if(bean.getChildren()!= null && bean.getChildren().size() > 0){
				// Recursion goes to the text renderer, not back into this method.
				generateChildContent(doc, bean);
			}
		}
	}
	
	/**
	 * @param dataMap
	 * @param key
	 * @return 给定数据和key，查找value
	 */
	public String getValue(Map<String, DataBean> dataMap,String key){
		// Returns "" for a null or empty map or an absent key, so missing placeholders render as
		// empty paragraphs. A present key returns the bean's value as stored, which is null when
		// the database column was null.
		if(dataMap == null || dataMap.size() ==0)return "";
		DataBean item = dataMap.get(key);
		if(item == null){
			return "";
		}
		else
			return item.getValue();
	}
	
	/**
	 * @param projectId
	 * @return 测试计划生成word
	 */
	public String testPlanWord(String file,Integer projectId) throws SQLException{
		// Loads the shared codes plus the plan trees testPlanList and testProject, then renders. A
		// SQLException from loading reaches the caller, while failures during rendering are only
		// logged.
		Map<String,DataBean> dataMap = getDataFromDB(projectId);
		return testPlanWord(file,dataMap);
	}
	
	/**
	 * @param dataMap
	 * @return 测试计划word文档生成
	 */
	private String testPlanWord(String file,Map<String,DataBean> dataMap){
		// Lays out the plan in a fixed order: cover page, then chapters whose section bodies come
		// from ${STPL_...} and other codes via getValue, with chapter 4 and section 5.2 expanded
		// from the testPlanList and testProject trees. Both tree keys must be in the map; if one
		// is absent, generateChildContent gets null, its exception is caught and logged, and the
		// document ends at that point.
		Document doc = new Document(PageSize.A4);
		String fileName = file+File.separator+"file"+File.separator+"tmpFile"+File.separator+StringUtil.getTime()+".doc";
		try {			
			// The writer is registered before open() so that it receives every element added
			// afterwards; the content is RTF even though the name ends in .doc.
			RtfWriter2.getInstance(doc, new FileOutputStream(fileName));
			doc.open();

			// Margins are in points, in the order left, right, top, bottom: 90 points is 1.25
			// inches at 72 points per inch, and 72 is one inch.
			doc.setMargins(90, 90, 72, 72);

			// These locals shadow the fields bfont and blankRow; only elements added directly in
			// this method use them.
			Font hederfont = DocStyleUtils.setFontStyle("华文中宋", 32,
					Font.BOLD);
			Font bfont = DocStyleUtils.setFontStyle("仿宋_GB2312", 12,
					Font.NORMAL);
			Paragraph blankRow = new Paragraph(18f, " ", bfont); // 空行
			
			
			doc.add(blankRow);
			doc.add(blankRow);
			//插入图像
			Image img = Image.getInstance(file+"/images/report/1.png");
			img.setAlignment(Image.MIDDLE);
			// scaleAbsolute takes width then height in points, so the image is forced to 400 by
			// 150 whatever its own size or aspect ratio.
			img.scaleAbsolute(400, 150);
			doc.add(img);
			
			// 添加空行
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);

			// 添加标题
			String titleString = "《软件测试计划》";
			
			Paragraph title = DocStyleUtils.setParagraphStyle(titleString, hederfont, 12,
					Paragraph.ALIGN_CENTER);
			title.setAlignment(Paragraph.ALIGN_CENTER);
			
			doc.add(title);
			// Sixteen blank rows at 18-point leading add 288 points, four inches, between the
			// title and the date line.
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);

			// Both labels are left without values; the run of tabs spaces them apart on one
			// centred line.
			Paragraph bodyInfo = DocStyleUtils.setParagraphStyle("发布日期：\t\t\t\t\t实施日期：", bfont, 12,
					Paragraph.ALIGN_CENTER);
			doc.add(bodyInfo);
			
			img = Image.getInstance(file+"/images/report/2.png");
			img.setAlignment(Image.MIDDLE);
			img.scaleAbsolute(400, 50);
			doc.add(img);
			
			// 分页
			doc.newPage();
			// 添加填写表格段落
			doc.newPage();

			// Fixed headings use RtfParagraphStyle heading styles, with level 1 at 24 and levels 2
			// and 3 at 16 in this part of the document.
			bodyInfo = DocStyleUtils.setParagraphStyle("第一章\t范围",
					RtfParagraphStyle.STYLE_HEADING_1, 24f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle("1.1\t标识",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			// Each section body is looked up by a reference code from tm_report_queryinfo; an
			// absent code renders an empty paragraph followed by the blank row.
			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${STPL_logo}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("1.2\t系统概述",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
							getValue(dataMap,"${STPL_System overview}"), bfont,
							12, Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("1.3\t文档概述",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${STPL_The document overview}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);
			
			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("1.4\t 与其他计划的关系",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${STPL_The relationship with other plans}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);
			
			doc.add(blankRow);

			// Chapters 2 and 3 carry only their headings; chapter 3 has no body or blank rows
			// before chapter 4 starts.
			bodyInfo = DocStyleUtils.setParagraphStyle("第二章\t引用文档",
					RtfParagraphStyle.STYLE_HEADING_1, 24f, 0);
			doc.add(bodyInfo);

			doc.add(blankRow);
			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("第三章\t测试依据",
					RtfParagraphStyle.STYLE_HEADING_1, 24f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle("第四章\t软件测试环境",
					RtfParagraphStyle.STYLE_HEADING_1, 24f, 0);
			doc.add(bodyInfo);
			
			// testPlanList holds two level-2 site sections, 4.1 and 4.2, each with eleven level-3
			// items, so chapter 4 expands here to 24 headings, each item followed by its value
			// unless that value is null.
			DataBean bean = dataMap.get("testPlanList");
			generateChildContent(doc,bean);
			
			// From chapter 5 onward the level-1 headings pass 16 instead of 24.
			bodyInfo = DocStyleUtils.setParagraphStyle("第5章\t测试标识",
					RtfParagraphStyle.STYLE_HEADING_1, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle("5.1\t一般信息",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${General information}"),
					bfont, 12, Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("5.1.1 \t测试级",
					RtfParagraphStyle.STYLE_HEADING_3, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${The test level}"), bfont,
					12, Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("5.1.2 \t测试类别",
					RtfParagraphStyle.STYLE_HEADING_3, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${Test categories}"), bfont,
					12, Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("5.1.3 一般测试条件",
					RtfParagraphStyle.STYLE_HEADING_3, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${General test conditions}"), bfont,
					12, Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("5.1.4\t 测试进展",
					RtfParagraphStyle.STYLE_HEADING_3, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${Test progress}"), bfont,
					12, Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					"5.1.5 \t数据记录、整理和分析",
					RtfParagraphStyle.STYLE_HEADING_3, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${Data records sorting and analysis}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("5.2 \t计划执行的测试",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${Testing of the program}"),
					bfont, 12, Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			// testProject holds sections 5.2.1 and 5.2.2, each with a test-item entry and an entry
			// titled with the project name, both filled from ${The test item}.
			bean = dataMap.get("testProject");
			generateChildContent(doc,bean);
			
			bodyInfo = DocStyleUtils.setParagraphStyle("第6章\t测试进度",
					RtfParagraphStyle.STYLE_HEADING_1, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle("第7章\t测试终止条件",
					RtfParagraphStyle.STYLE_HEADING_1, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle("第8章\t需求的可追踪性",
					RtfParagraphStyle.STYLE_HEADING_1, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle("第9章 注释",
					RtfParagraphStyle.STYLE_HEADING_1, 16f, 0);
			doc.add(bodyInfo);

			// Header and footer are set after all content has been added; the header is a fixed
			// phrase with page numbering turned off.
			HeaderFooter header = new HeaderFooter(new Phrase("GJB438-88"),
					false);
			header.setAlignment(HeaderFooter.ALIGN_LEFT);
			doc.setHeader(header);
			// 页脚
			HeaderFooter footer = new HeaderFooter(new Phrase("", bfont),
					new Phrase("", bfont));
			// The two-phrase HeaderFooter constructor turns page numbering on, so with both
			// phrases empty the footer shows only the page number, aligned right.
			footer.setAlignment(HeaderFooter.ALIGN_RIGHT);
			doc.setFooter(footer);

		} catch (Exception e) {
			// Any exception, such as a missing image or an absent tree key, is logged and
			// swallowed. The finally block closes the document, which flushes whatever was added,
			// and the path is returned either way.
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			doc.close();
		}
		return fileName;
	}
	
	
	/**
	 * @param projectId
	 * @return 软件需求规格生成word
	 */
	public String softwareRequirementWord(String file,Integer projectId) throws SQLException{
		// Uses the same loader as the test plan; of the trees it builds, this document reads
		// CSCIAbility and interface.
		Map<String,DataBean> dataMap = getDataFromDB(projectId);
		return softwareRequirementWord(file,dataMap);
	}
	
	/**
	 * @param dataMap
	 * @return 软件需求规格word文档生成
	 */
	public String softwareRequirementWord(String file,Map<String,DataBean> dataMap){
		// Uses the same cover layout as the test plan under its own title, with section bodies
		// from ${SRS_...} and other codes. Being public, this overload can render a caller-built
		// map, which must contain CSCIAbility and interface, or rendering stops at the first one
		// absent.
		Document doc = new Document(PageSize.A4);
		String fileName = file+File.separator+"file"+File.separator+"tmpFile"+File.separator+StringUtil.getTime()+".doc";
		try {			
			RtfWriter2.getInstance(doc, new FileOutputStream(fileName));
			doc.open();

			doc.setMargins(90, 90, 72, 72);

			Font hederfont = DocStyleUtils.setFontStyle("华文中宋", 32,
					Font.BOLD);
			Font bfont = DocStyleUtils.setFontStyle("仿宋_GB2312", 12,
					Font.NORMAL);
			Paragraph blankRow = new Paragraph(18f, " ", bfont); // 空行
			
			
			doc.add(blankRow);
			doc.add(blankRow);
			//插入图像
			Image img = Image.getInstance(file+"/images/report/1.png");
			img.setAlignment(Image.MIDDLE);
			img.scaleAbsolute(400, 150);
			doc.add(img);
			
			// 添加空行
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);

			// 添加标题
			String titleString = "《软件需求规格说明》";
			
			Paragraph title = DocStyleUtils.setParagraphStyle(titleString, hederfont, 12,
					Paragraph.ALIGN_CENTER);
			title.setAlignment(Paragraph.ALIGN_CENTER);
			
			doc.add(title);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);

			Paragraph bodyInfo = DocStyleUtils.setParagraphStyle("发布日期：\t\t\t\t\t实施日期：", bfont, 12,
					Paragraph.ALIGN_CENTER);
			doc.add(bodyInfo);
			
			img = Image.getInstance(file+"/images/report/2.png");
			img.setAlignment(Image.MIDDLE);
			img.scaleAbsolute(400, 50);
			doc.add(img);
			
			// 分页
			doc.newPage();
			// 添加填写表格段落
			doc.newPage();

			bodyInfo = DocStyleUtils.setParagraphStyle("第1章\t范围",
					RtfParagraphStyle.STYLE_HEADING_1, 24f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle("1.1\t标识",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${SRS_logo}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("1.2\t系统概述",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${SRS_System overview}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("1.3\t文档概述",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);
			
			// The document-overview code is rendered as a table, so its stored value must be JSON
			// with title and value arrays. An absent code skips the body of section 1.3 entirely,
			// with no blank row.
			DataBean bean = dataMap.get("${SRS_The document overview}");
			if(bean != null){
				generateChildContentTable(doc,bean);
			}

			bodyInfo = DocStyleUtils.setParagraphStyle("第2章\t引用文档",
					RtfParagraphStyle.STYLE_HEADING_1, 24f, 0);
			doc.add(bodyInfo);

			doc.add(blankRow);
			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("第3章\t需求",
					RtfParagraphStyle.STYLE_HEADING_1, 24f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle("3.1\t要求的状态和方式",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${SRS_The requirements of the state and the way}"),
					bfont, 12, Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("3.2\tCSCI能力需求",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${Ability to demand}"), bfont,
					12, Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			// CSCIAbility holds one level-3 child, 3.2.1, whose value from ${CSCI capacity} is
			// parsed as a JSON table by generateChildContentTableMore.
			bean = dataMap.get("CSCIAbility");
			generateChildContentTableMore(doc,bean);
			
			bodyInfo = DocStyleUtils.setParagraphStyle("3.3\tCSCI外部接口需求",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${SRS_External interface requirements}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					"3.3.1\t接口标识和接口图", RtfParagraphStyle.STYLE_HEADING_3,
					16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${SRC_Interface identifier and interface diagram}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			// interface holds one level-3 entry titled 3.3.1 followed by the project name, valued
			// from ${SRS_The project unique identifier of the interface} and rendered as plain
			// text.
			bean = dataMap.get("interface");
			generateChildContent(doc,bean);
			
			bodyInfo = DocStyleUtils.setParagraphStyle(
					"3.4 CSCI内部接口需求",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${Internal interface requirements}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);
			
			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					"3.5 CSCI内部数据需求",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${The internal data requirements}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("3.6\t适应性需求",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${SRS_Adaptive demand}"),
					bfont, 12, Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					"3.7\t安全性需求",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${SRS_Security requirements}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					"3.8\t保密性需求",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${SRS_Confidentiality requirements}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					"3.9\tCSCI环境需求",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${Environmental requirements}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					"3.10\t计算机资源需求",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${SRS_Computer resource requirements}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("3.10.1\t计算机硬件需求",
					RtfParagraphStyle.STYLE_HEADING_3, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${SRS_Computer hardware requirements}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					"3.10.2\t计算机硬件资源使用需求",
					RtfParagraphStyle.STYLE_HEADING_3, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${Computer hardware resource usage requirements}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					"3.10.3 计算机软件需求",
					RtfParagraphStyle.STYLE_HEADING_3, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${SRS_Computer software requirements}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					"3.10.4 计算机通信需求",
					RtfParagraphStyle.STYLE_HEADING_3, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${SRS_Computer communication needs}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					"3.11 软件质量因素",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${Software quality factors}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					"3.12 设计和实现约束",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${Design and implementation constraints}"), bfont,
					12, Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("3.13 人员需求",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${Personnel requirements}"),
					bfont, 12, Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("3.14 培训需求",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${Training needs}"), bfont,
					12, Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("3.15 软件保障需求",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${Software security requirements}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("3.16 其他需求",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${Other requirements}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					"3.17 验收、交付和包装需求（修改有关内容）",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${SRS_Acceptance delivery and packaging requirements}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					"3.18 需求的优先顺序和关键程度",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(
					getValue(dataMap,"${The priority of the demand and key}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			// Chapters 4 to 6 carry only their headings.
			bodyInfo = DocStyleUtils.setParagraphStyle("第4章\t合格性规定",
					RtfParagraphStyle.STYLE_HEADING_1, 24f, 0);
			doc.add(bodyInfo);
			
			bodyInfo = DocStyleUtils.setParagraphStyle("第5章\t需求可追踪性",
					RtfParagraphStyle.STYLE_HEADING_1, 24f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle("第6章\t注释",
					RtfParagraphStyle.STYLE_HEADING_1, 24f, 0);
			doc.add(bodyInfo);

			HeaderFooter header = new HeaderFooter(new Phrase("GJB438-88"),
					false);
			header.setAlignment(HeaderFooter.ALIGN_LEFT);
			doc.setHeader(header);
			// 页脚
			HeaderFooter footer = new HeaderFooter(new Phrase("", bfont),
					new Phrase("", bfont));
			footer.setAlignment(HeaderFooter.ALIGN_RIGHT);
			doc.setFooter(footer);

		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			doc.close();
		}
		return fileName;
	}
	
	/**
	 * @param dataMap
	 * @return 将dataMap内容写到word文件中
	 */
	public String generateWord(String file,Map<String, DataBean> dataMap){
		// Renders the test description: the same cover under its own title, chapter 1 from
		// ${STS_...} codes, chapter 3 from the TestPrepareCondition tree and chapter 4 from
		// caseBeanList. Both trees are built by getDataFromDB(Integer,int); the single-argument
		// overload builds neither key.
		Document doc = new Document(PageSize.A4);
		String fileName = file+File.separator+"file"+File.separator+"tmpFile"+File.separator+StringUtil.getTime()+".doc";
		try {			
			RtfWriter2.getInstance(doc, new FileOutputStream(fileName));
			doc.open();

			doc.setMargins(90, 90, 72, 72);

			Font hederfont = DocStyleUtils.setFontStyle("华文中宋", 32,
					Font.BOLD);
			Font bfont = DocStyleUtils.setFontStyle("仿宋_GB2312", 12,
					Font.NORMAL);
			Paragraph blankRow = new Paragraph(18f, " ", bfont); // 空行
			
			
			doc.add(blankRow);
			doc.add(blankRow);
			//插入图像
			Image img = Image.getInstance(file+"/images/report/1.png");
			img.setAlignment(Image.MIDDLE);
			img.scaleAbsolute(400, 150);
			doc.add(img);
			
			// 添加空行
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);

			// 添加标题
			String titleString = "《软件测试说明》";
			
			Paragraph title = DocStyleUtils.setParagraphStyle(titleString, hederfont, 12,
					Paragraph.ALIGN_CENTER);
			title.setAlignment(Paragraph.ALIGN_CENTER);
			
			doc.add(title);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);
			doc.add(blankRow);

			Paragraph bodyInfo = DocStyleUtils.setParagraphStyle("发布日期：\t\t\t\t\t实施日期：", bfont, 12,
					Paragraph.ALIGN_CENTER);
			doc.add(bodyInfo);
			
			img = Image.getInstance(file+"/images/report/2.png");
			img.setAlignment(Image.MIDDLE);
			img.scaleAbsolute(400, 50);
			doc.add(img);
			
			// 分页
			doc.newPage();
			// 添加填写表格段落
			doc.newPage();

			bodyInfo = DocStyleUtils.setParagraphStyle("第1章\t范围",
					RtfParagraphStyle.STYLE_HEADING_1, 24f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle("1.1\t标识",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${STS_logo}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("1.2\t系统概述",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${STS_System overview}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);

			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("1.3\t文档概述",
					RtfParagraphStyle.STYLE_HEADING_2, 16f, 0);
			doc.add(bodyInfo);
			
			bodyInfo = DocStyleUtils.setParagraphStyle(getValue(dataMap,"${STS_The document overview}"), bfont, 12,
					Paragraph.ALIGN_LEFT);
			doc.add(bodyInfo);
			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("第2章\t引用文档",
					RtfParagraphStyle.STYLE_HEADING_1, 24f, 0);
			doc.add(bodyInfo);

			doc.add(blankRow);
			doc.add(blankRow);

			bodyInfo = DocStyleUtils.setParagraphStyle("第3章\t测试准备",
					RtfParagraphStyle.STYLE_HEADING_1, 24f, 0);
			doc.add(bodyInfo);
			// TestPrepareCondition is one section, 3.1, named after the project, with three
			// level-3 preparation items.
			DataBean bean = dataMap.get("TestPrepareCondition");
			generateChildContent(doc,bean);

			bodyInfo = DocStyleUtils.setParagraphStyle("第4章\t测试说明",
					RtfParagraphStyle.STYLE_HEADING_1, 24f, 0);
			doc.add(bodyInfo);
			// caseBeanList numbers its cases from titleSeq, which generateSoftTestRemark sets to
			// 4, matching the chapter heading added just above.
			bean = dataMap.get("caseBeanList");
			generateChildContent(doc,bean);

			bodyInfo = DocStyleUtils.setParagraphStyle("第5章\t需求的可追踪性",
					RtfParagraphStyle.STYLE_HEADING_1, 24f, 0);
			doc.add(bodyInfo);

			bodyInfo = DocStyleUtils.setParagraphStyle("第6章\t注释",
					RtfParagraphStyle.STYLE_HEADING_1, 24f, 0);
			doc.add(bodyInfo);
			
			HeaderFooter header = new HeaderFooter(new Phrase("GJB438-88"), false);
			header.setAlignment(HeaderFooter.ALIGN_LEFT);
			doc.setHeader(header);
			
			// 页脚--加页码
			HeaderFooter footer = new HeaderFooter(new Phrase(""), true);
			// The boolean constructor with true appends the page number after the empty phrase, so
			// the footer is a centred page number.
			footer.setAlignment(HeaderFooter.ALIGN_CENTER);
			doc.setFooter(footer);

		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			doc.close();
		}
		return fileName;
	}	

	/**
	 * @param projectId
	 * @return 测试说明文档
	 */
	public String generateSoftTestRemark(String path,Integer projectId) throws SQLException{
		// titleSeq 4 makes the case tree start at 4.1; for example, the first case becomes 4.1.1
		// and its first attribute 4.1.1.1.
		Map<String,DataBean> valueMap = getDataFromDB(projectId,4);
		return generateWord(path,valueMap);
	}
	
	/**
	 * 从数据库中查询动态数据，并存入VO对象返回
	 * @throws SQLException 
	 * 
	 */
	public Map<String, DataBean> getDataFromDB(Integer projectId) throws SQLException {
		// openSession runs outside the try here, unlike the titleSeq overload, so a failure there
		// reaches the caller unlogged.
		Session session = openSession();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		// Every REFERENCE_CODE becomes a key whose DataBean has only its value set. The trees are
		// put afterwards under plain keys, so they replace any code with the same text.
		Map<String,DataBean> valueMap = new HashMap<String,DataBean>();
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			// Reads the whole table with no project filter, so these codes are the same for every
			// projectId; a code appearing twice keeps the value of the row read last.
			String sql = "select REFERENCE_CODE,DATA_VALUE from tm_report_queryinfo"; 
			rset = stmt.executeQuery(sql);
			while (rset.next()) {
				DataBean bean = new DataBean();
				bean.setValue(rset.getString(2));
				valueMap.put(rset.getString(1), bean);
			}
			// 获取项目名字、编码
			String projectName = "";
			String projectCode = "";
			// Project data lives in a schema named testcenter_<projectId>, e.g.
			// testcenter_7.project_Table for id 7. Only the first row is read, and the name stays
			// "" if the table is empty. Executing again on stmt closes the previous ResultSet, as
			// JDBC does for a Statement.
			sql = "select name,pro_code from testcenter_"+projectId+".project_Table";
			rset = stmt.executeQuery(sql);
			if(rset.next()){
				projectName = rset.getString(1);
				projectCode = rset.getString(2);
			}
			
			/* 对页面输入的数据进行二次分析，生成树型结构存放数据          */
			// 测试计划对应 
			/*第四章*/
			int four = 4;
			int one = 1;
			int three = 1;
			DataBean rootBean = new DataBean();
			for(int i=0;i<2;i++){
				three = 1;
				DataBean parentBean = new DataBean();
				parentBean.setTitleType(2);
				parentBean.setTitle(four+"."+one+"\t演示测试现场"+i);
				DataBean childBean = new DataBean();
				childBean.setTitleType(3);
				childBean.setTitle(four+"."+one+"."+(three++)+" 软件项");
				// Each item copies the value of one reference code, or "" when the code is absent;
				// a present code with a null value copies null, which generateChildContent skips.
				// The same pattern repeats for every item below.
				if(valueMap.containsKey("${Test the site name}")){
					childBean.setValue(valueMap.get("${Test the site name}").getValue());
				}
				else{
					childBean.setValue("");
				}
				// Children are attached to the parent through successive setChild calls, and the
				// renderers later walk them through getChildren in that order.
				parentBean.setChild(childBean);
				
				childBean = new DataBean();
				childBean.setTitleType(3);
				childBean.setTitle(four+"."+one+"."+(three++)+" 硬件和固件项");
				if(valueMap.containsKey("${The hardware and firmware}")){
					childBean.setValue(valueMap.get("${The hardware and firmware}").getValue());
				}
				else{
					childBean.setValue("");
				}
				parentBean.setChild(childBean);
				
				childBean = new DataBean();
				childBean.setTitleType(3);
				childBean.setTitle(four+"."+one+"."+(three++)+" 其他项");
				if(valueMap.containsKey("${Other items}")){
					childBean.setValue(valueMap.get("${Other items}").getValue());
				}
				else{
					childBean.setValue("");
				}
				parentBean.setChild(childBean);
				
				childBean = new DataBean();
				childBean.setTitleType(3);
				childBean.setTitle(four+"."+one+"."+(three++)+" 其他材料");
				if(valueMap.containsKey("${Other materials}")){
					childBean.setValue(valueMap.get("${Other materials}").getValue());
				}
				else{
					childBean.setValue("");
				}
				parentBean.setChild(childBean);
				
				childBean = new DataBean();
				childBean.setTitleType(3);
				childBean.setTitle(four+"."+one+"."+(three++)+" 所有者的特性、需方权力和许可证");
				if(valueMap.containsKey("${The char of the owner buyer power_license}")){
					childBean.setValue(valueMap.get("${The char of the owner buyer power_license}").getValue());
				}
				else{
					childBean.setValue("");
				}
				parentBean.setChild(childBean);
				
				childBean = new DataBean();
				childBean.setTitleType(3);
				childBean.setTitle(four+"."+one+"."+(three++)+" 安装、测试和控制");
				if(valueMap.containsKey("${Installationtesting and control}")){
					childBean.setValue(valueMap.get("${Installationtesting and control}").getValue());
				}
				else{
					childBean.setValue("");
				}
				parentBean.setChild(childBean);
				
				childBean = new DataBean();
				childBean.setTitleType(3);
				childBean.setTitle(four+"."+one+"."+(three++)+" 测试环境的差异性分析和有效性说明");
				if(valueMap.containsKey("${Difference analy and effect of test envir}")){
					childBean.setValue(valueMap.get("${Difference analy and effect of test envir}").getValue());
				}
				else{
					childBean.setValue("");
				}
				parentBean.setChild(childBean);
				
				childBean = new DataBean();
				childBean.setTitleType(3);
				childBean.setTitle(four+"."+one+"."+(three++)+"  参与组织");
				if(valueMap.containsKey("${To participate in the organization}")){
					childBean.setValue(valueMap.get("${To participate in the organization}").getValue());
				}
				else{
					childBean.setValue("");
				}
				parentBean.setChild(childBean);
				
				childBean = new DataBean();
				childBean.setTitleType(3);
				childBean.setTitle(four+"."+one+"."+(three++)+" 人员及分工");
				if(valueMap.containsKey("${Staff and division of labor}")){
					childBean.setValue(valueMap.get("${Staff and division of labor}").getValue());
				}
				else{
					childBean.setValue("");
				}
				parentBean.setChild(childBean);
				
				childBean = new DataBean();
				childBean.setTitleType(3);
				childBean.setTitle(four+"."+one+"."+(three++)+" 人员培训");
				if(valueMap.containsKey("${Personnel training}")){
					childBean.setValue(valueMap.get("${Personnel training}").getValue());
				}
				else{
					childBean.setValue("");
				}
				parentBean.setChild(childBean);
				
				childBean = new DataBean();
				childBean.setTitleType(3);
				childBean.setTitle(four+"."+one+"."+(three++)+" 要执行的测试");
				if(valueMap.containsKey("${perform a test}")){
					childBean.setValue(valueMap.get("${perform a test}").getValue());
				}
				else{
					childBean.setValue("");
				}
				parentBean.setChild(childBean);
				one++;
				// The root gets no title or value of its own; the renderers start at its children.
				rootBean.setChild(parentBean);
			}
			valueMap.put("testPlanList", rootBean);
			
			/*第5章, 第2节*/
			int five = 5;
			int two = 2;
			int four0 = 1;
			int four2 = 1;
			rootBean = new DataBean();
			for(int i=0;i<2;i++){
				four2 = 1;
				DataBean parentBean = new DataBean();
				parentBean.setTitleType(2);
				parentBean.setTitle(five+"."+two+"."+four0+"\t计划执行的测试");
				DataBean childBean = new DataBean();
				childBean.setTitleType(3);
				childBean.setTitle(five+"."+two+"."+four0+"."+((four2++)+" 测试项"));
				if(valueMap.containsKey("${The test item}")){
					childBean.setValue(valueMap.get("${The test item}").getValue());
				}
				else{
					childBean.setValue("");
				}
				parentBean.setChild(childBean);
				
				childBean = new DataBean();
				childBean.setTitleType(3);
				// The second item is titled with the project name but takes the same ${The test
				// item} value as the first.
				childBean.setTitle(five+"."+two+"."+four0+"."+((four2++)+" "+projectName));
				if(valueMap.containsKey("${The test item}")){
					childBean.setValue(valueMap.get("${The test item}").getValue());
				}
				else{
					childBean.setValue("");
				}
				parentBean.setChild(childBean);
				
				four0++;
				rootBean.setChild(parentBean);
			}
			valueMap.put("testProject", rootBean);
			
			/*第3章, 第2节*/
			int three0 = 3;
			int two0 = 2;
			int one0 = 1;
			rootBean = new DataBean();
			// This single-pass loop adds one child titled 3.2.1 directly under the root, with no
			// level-2 node in between.
			for(int i=0;i<1;i++){
				DataBean childBean = new DataBean();
				childBean.setTitleType(3);
				childBean.setTitle(three0+"."+two0+"."+(one0++)+" CSCI能力");
				if(valueMap.containsKey("${CSCI capacity}")){
					childBean.setValue(valueMap.get("${CSCI capacity}").getValue());
				}
				else{
					childBean.setValue("");
				}
				rootBean.setChild(childBean);
				one0++;
			}
			valueMap.put("CSCIAbility", rootBean);
			
			/*第3章, 第3节*/
			three0 = 3;
			// The same counters are reused for section 3.3, so the single child is titled 3.3.1
			// followed by the project name.
			two0 = 3;
			one0 = 1;
			rootBean = new DataBean();
			for(int i=0;i<1;i++){
				DataBean childBean = new DataBean();
				childBean.setTitleType(3);
				childBean.setTitle(three0+"."+two0+"."+(one0++)+" "+projectName);
				if(valueMap.containsKey("${SRS_The project unique identifier of the interface}")){
					childBean.setValue(valueMap.get("${SRS_The project unique identifier of the interface}").getValue());
				}
				else{
					childBean.setValue("");
				}
				rootBean.setChild(childBean);
				one0++;
			}
			valueMap.put("interface", rootBean);
		}
		catch(Exception e){
			// Any failure is logged and thrown on, so no caller gets a map without its trees.
			log.error(e.getMessage());
			e.printStackTrace();
			throw new SQLException(e.getMessage(), e);
		} finally {
			// Only the last ResultSet assigned is closed here; the earlier ones were closed when
			// stmt executed the next query.
			if(rset!=null){
				rset.close();
			}
			if(stmt!=null){
				stmt.close();
			}
			if(conn!=null){
				conn.close();
			}
		}
		return valueMap;
	}
	
	/**
	 * 从数据库中查询动态数据（底层调用方法）
	 * 
	 */
	public Map<String, DataBean> getDataFromDB(Integer projectId,int titleSeq) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		// Starts with the same load of all reference codes as the other overload, so both trees
		// and codes share one map.
		Map<String,DataBean> valueMap = new HashMap<String,DataBean>();
		try {
			// Session opening is inside the try here, so its failure is logged and thrown on.
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = "select REFERENCE_CODE,DATA_VALUE from tm_report_queryinfo"; 
			rset = stmt.executeQuery(sql);
			while (rset.next()) {
				DataBean bean = new DataBean();
				bean.setValue(rset.getString(2));
				valueMap.put(rset.getString(1), bean);
			}
			
			// 获取用例树型结构的所有用例信息
			Map<String,CaseBean> caseMap = new HashMap<String,CaseBean>();
			// Level-1 cases are reached through inner joins from requirement to scene to case, so
			// a case with no matching scene or requirement is not listed. caseMap is keyed by
			// TABLE_NAME, so when two rows share a table name the later one replaces the earlier.
			sql = "select a.RQID,c.`NAME`,c.precondition,c.TABLE_NAME,c.pk_id "+
			"from testcenter_"+projectId+".requirement a "+
			"inner JOIN testcenter_"+projectId+".tc_req_scene b on a.RQID = b.fk_req_id "+
			"inner join testcenter_"+projectId+".allcase c on b.pk_id = c.fk_scene_id "+
			"where c.level = 1";
			rset = stmt.executeQuery(sql);
			while(rset.next()){
				CaseBean bean = new CaseBean();
				bean.setReqId(rset.getInt(1));
				bean.setCaseName(rset.getString(2));
				bean.setPrecondition(rset.getString(3));
				bean.setTableName(rset.getString(4));
				bean.setPkId(rset.getInt(5));
				caseMap.put(bean.getTableName(), bean);
			}
			// 设置用例的步骤信息
			sql = "select contant,expected_result,table_name from testcenter_"+projectId+".manualcase";
			rset = stmt.executeQuery(sql);
			while(rset.next()){
				if(caseMap.containsKey(rset.getString(3))){
					ManualCase mc = new ManualCase();
					mc.setStep(rset.getString(1));
					mc.setExpectedResult(rset.getString(2));
					caseMap.get(rset.getString(3)).addChildStep(mc);
				}
			}
			
			// 获取项目名字、编码
			String projectName = "";
			String projectCode = "";
			sql = "select name,pro_code from testcenter_"+projectId+".project_Table";
			rset = stmt.executeQuery(sql);
			if(rset.next()){
				projectName = rset.getString(1);
				projectCode = rset.getString(2);
			}
			
			/***************			测试用例内容生成				****************/
			// 测试用例对应的项目以该报告的对应项目为一级目录
			int chapter = titleSeq;
			int section = 1;
			int item = 1;
			int subItem = 1;
			// 二级节点，目前是项目名称
			DataBean parentBean = new DataBean();
			parentBean.setTitleType(2);
			parentBean.setTitle(chapter+"."+section+"\t"+projectName);
			// Cases are numbered in HashMap iteration order, which need not match the order of the
			// query rows.
			Iterator<Map.Entry<String, CaseBean>> iter = caseMap.entrySet().iterator();
			// 测试用例子节点
			while(iter.hasNext()){
				subItem = 1;
				Map.Entry<String, CaseBean> entry = iter.next();
				CaseBean caseVo = entry.getValue();
				DataBean caseBean = new DataBean();
				caseBean.setTitleType(3);
				caseBean.setTitle(chapter+"."+section+"."+item+" "+caseVo.getCaseName()+"【"+caseVo.getPkId()+"】");
				// Case titles and their attribute nodes are all added as siblings under the one
				// section node, not nested, so generateChildContent renders a flat sequence in
				// which only the order and numbering show the grouping.
				parentBean.setChild(caseBean);

				// 设置用例属性
				// 测试用例所属需求
				DataBean caseAttributeBean = new DataBean();
				caseAttributeBean.setTitleType(4);
				caseAttributeBean.setTitle(chapter+"."+section+"."+item+"."+(subItem++)+"  涉及的需求");
				caseAttributeBean.setValue(caseVo.getReqId().toString());
				parentBean.setChild(caseAttributeBean);
				// 测试用例属性先决条件
				caseAttributeBean = new DataBean();
				caseAttributeBean.setTitleType(4);
				caseAttributeBean.setTitle(chapter+"."+section+"."+item+"."+(subItem++)+"  先决条件");
				caseAttributeBean.setValue(caseVo.getPrecondition());
				parentBean.setChild(caseAttributeBean);
				
				List<ManualCase> manualList = caseVo.getSteps();
				StringBuffer stepSb = new StringBuffer();
				StringBuffer resultSb = new StringBuffer();
				// Every step is followed by a newline, but expected results are kept only when
				// non-blank, so result lines need not line up with step lines: steps A and B with
				// results "ok" and " " give input "A\nB\n" and results "ok\n".
				for(ManualCase mc:manualList){
					stepSb.append(mc.getStep()).append("\n");
					if(mc.getExpectedResult()!=null&&!"".equals(mc.getExpectedResult().trim())){
						resultSb.append(mc.getExpectedResult()).append("\n");
					}
				}
				// 测试用例属性测试输入
				caseAttributeBean = new DataBean();
				caseAttributeBean.setTitleType(4);
				caseAttributeBean.setTitle(chapter+"."+section+"."+item+"."+(subItem++)+"   测试输入");
				caseAttributeBean.setValue(stepSb.toString());
				parentBean.setChild(caseAttributeBean);
				// 测试用例属性预期的测试结果
				caseAttributeBean = new DataBean();
				caseAttributeBean.setTitleType(4);
				caseAttributeBean.setTitle(chapter+"."+section+"."+item+"."+(subItem++)+"   预期的测试结果");
				caseAttributeBean.setValue(resultSb.toString());
				parentBean.setChild(caseAttributeBean);
				// 测试用例属性评价结果的准则
				caseAttributeBean = new DataBean();
				caseAttributeBean.setTitleType(4);
				caseAttributeBean.setTitle(chapter+"."+section+"."+item+"."+(subItem++)+"   评价结果的准则");
				// The criteria and procedure attributes always get "", so they render as a heading
				// followed by an empty paragraph and a blank row.
				caseAttributeBean.setValue("");
				parentBean.setChild(caseAttributeBean);
				// 测试用例属性测试规程
				caseAttributeBean = new DataBean();
				caseAttributeBean.setTitleType(4);
				caseAttributeBean.setTitle(chapter+"."+section+"."+item+"."+(subItem++)+"   测试规程");
				caseAttributeBean.setValue("");
				parentBean.setChild(caseAttributeBean);
				
				item++;
			}
			// The root holds the single section node; generateWord passes it to
			// generateChildContent, which skips the root itself.
			DataBean rootBean = new DataBean();
			rootBean.setChild(parentBean);
			valueMap.put("caseBeanList", rootBean);
			
			
			/*第3章的内容， 第1节  测试准备*/
			chapter = 3;
			section = 1;
			item = 1;
			rootBean = new DataBean();
			// 二级节点，目前是项目名称
			parentBean = new DataBean();
			parentBean.setTitleType(2);
			parentBean.setTitle(chapter+"."+section+"\t"+projectName);
			
			DataBean childBean = new DataBean();
			childBean.setTitleType(3);
			childBean.setTitle(chapter+"."+section+"."+(item++)+" 硬件准备");
			if(valueMap.containsKey("${Hardware preparation}")){
				childBean.setValue(valueMap.get("${Hardware preparation}").getValue());
			}
			else{
				childBean.setValue("");
			}
			parentBean.setChild(childBean);
			
			childBean = new DataBean();
			childBean.setTitleType(3);
			childBean.setTitle(chapter+"."+section+"."+(item++)+" 软件准备");
			if(valueMap.containsKey("${Software preparation}")){
				childBean.setValue(valueMap.get("${Software preparation}").getValue());
			}
			else{
				childBean.setValue("");
			}
			parentBean.setChild(childBean);
			
			childBean = new DataBean();
			childBean.setTitleType(3);
			childBean.setTitle(chapter+"."+section+"."+(item++)+" 其他测试前准备");
			if(valueMap.containsKey("${Other test preparation}")){
				childBean.setValue(valueMap.get("${Other test preparation}").getValue());
			}
			else{
				childBean.setValue("");
			}
			parentBean.setChild(childBean);
			
			rootBean.setChild(parentBean);
			valueMap.put("TestPrepareCondition", rootBean);
		}
		catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			throw new SQLException(e.getMessage(), e);
		} finally {
			// As in the other overload, only the last ResultSet is closed here, since each
			// re-execution of stmt closed the one before.
			if(rset!=null){
				rset.close();
			}
			if(stmt!=null){
				stmt.close();
			}
			if(conn!=null){
				conn.close();
			}
		}
		return valueMap;
	}
}
