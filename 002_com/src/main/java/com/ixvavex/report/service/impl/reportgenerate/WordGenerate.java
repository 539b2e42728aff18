/*
 * Fills a Word template with report data using Apache POI. generate opens the .docx at the given
 * path and builds key and layout maps from the template's layouts. It then scans every table cell,
 * and afterwards every body paragraph, for placeholder keys, and resolves each key to a query
 * structure that is dispatched on its layout's refInfoType. Static text and single query values
 * are written as text, pictures are loaded from picPath, and table-type data becomes rows in the
 * template table or a new table or chart image at the paragraph. Table data comes from a query
 * processor run for source type 0, or from JSON in the structure's dataValue for source type 1
 * with data type 2. The reportTemplateService field is set only inside generate, so the paragraph
 * helpers that use it depend on generate having run first.
 */
package com.ixvavex.report.service.impl.reportgenerate;

import com.ixvavex.report.QueryInfoSubType;
import com.ixvavex.report.QueryInfoType;
import com.ixvavex.report.aggregation.AggregateType;
import com.ixvavex.report.chart.ChartGenerater;
import com.ixvavex.report.chart.ChartType;
import com.ixvavex.report.docgenerate.DocGenerate;
import com.ixvavex.report.engine.QueryInfoProcessor;
import com.ixvavex.report.entities.ChartStyle;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.QueryValueBean;
import com.ixvavex.report.exception.ChartEngineException;
import com.ixvavex.report.exception.DrawTableException;
import com.ixvavex.report.exception.DrawTextException;
import com.ixvavex.report.exception.PaddingQueryInfoException;
import com.ixvavex.report.exception.ResolveException;
import com.ixvavex.report.formater.FormaterBuilder;
import com.ixvavex.report.formater.FormaterType;
import com.ixvavex.report.mapping.TmReportLayout;
import com.ixvavex.report.mapping.TmReportTemplate;
import com.ixvavex.report.service.IReportTemplateService;
import com.ixvavex.report.service.impl.ReplacedRun;
import com.ixvavex.report.service.impl.ReplacedUnit;
import com.ixvavex.report.service.impl.content.IContent;
import com.ixvavex.report.service.impl.content.Text;
import com.ixvavex.report.utils.ReportUtil;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.ValidationUtil;
import com.lormeria.cbod.flex.Factory.ServiceFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHeight;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVerticalJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STVerticalJc;

/**
 * 
 * @Description Word报表文件生成类
 */
public class WordGenerate implements DocGenerate{
	
	
	/**
	 * Looked up from ServiceFactory at the start of each generate call and reused by
	 * replaceParagraphInCell for database lookups; it stays null until generate runs.
	 */
	IReportTemplateService reportTemplateService = null;
    
    static Log log = LogFactory.getLog(WordGenerate.class);

	
	/**
	 * Tables are processed before body paragraphs, and the filled document is returned. Errors are
	 * rewrapped into the report exceptions, with the underlying exception logged in most branches;
	 * picPath is the directory that holds picture files.
	 */
	public Object generate(TmReportTemplate reportTemplate, String path, String picPath) throws Exception{

		reportTemplateService = ServiceFactory.getInstance().getReportTemplateService();
		XWPFDocument doc = null;
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		
		try {
			// An unreadable or missing template is logged and rethrown as a new IOException with a
			// fixed message.
			doc = new XWPFDocument(new FileInputStream(path));
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			throw new IOException("找不到报表模板文件.");
		}
		// Shared across all tables: each query-backed table overwrites the queryResult entry just
		// before drawTable reads it.
		parameterMap.put("reportTemplate", reportTemplate);
		
		Map<String, String> keyMap = null;
	
		Map<String, TmReportLayout> layoutMap = null;
	
		try {
			// layoutMap is looked up by code mask below; both maps come from the same layout
			// collection, and any failure while building them becomes one generic Exception.
			keyMap = ReportUtil.analysisReportLayout(reportTemplate.getTmReportLayouts());
	
			layoutMap = ReportUtil.layoutsToMap(reportTemplate.getTmReportLayouts());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new Exception("获取模板关联的数据项失败.");
		}
	
		
		// structure and isTable are reset per table; the scan over the table's cells decides
		// whether the whole table is rebuilt after the loop.
		for (XWPFTable existTable : doc.getTables()) {
			QueryStructureBean structure = null;
			boolean isTable = false;
			// Tables with no rows, a null first row or an empty first row are skipped entirely.
			if (ValidationUtil.isNotEmpty(existTable.getRows()) && existTable.getRows().get(0) != null
					&& ValidationUtil.isNotEmpty(existTable.getRows().get(0).getTableCells())) {
				for (XWPFTableRow row : existTable.getRows()) {
					for (XWPFTableCell cell : row.getTableCells()) {
						boolean isTagValid = true;
						
						String text = cell.getText();
						// Keys are extracted only from cells whose text passes the argument check.
						if (ValidationUtil.isNotEmpty(ReportUtil.getStrArgumentsInExpForTemplate(text).size())) {
							List<String> keys = ReportUtil.getStrArgumentsForTemplateForCodeLevel2(text);
	
							for (String key : keys) {
								try {
									// A key that cannot be analysed aborts the whole report with
									// ResolveException.
									structure = ReportUtil.analysisQueryKeyWithDesc(keyMap, key);// 获取到数据structure
	
								} catch (Exception e) {
									log.error(e.getMessage(), e);
									throw new ResolveException();
								}
	
								// 获取到数据项的类型
								if (layoutMap.containsKey(structure.getCodeMask())) {
									// Reached only when the key's code mask has a layout; keys
									// without one leave the cell untouched.
									TmReportLayout trl = layoutMap.get(structure.getCodeMask());
									// The layout's dataValue is attached to the structure with the
									// arguments 1, 1 and drawText writes it; any exception other
									// than PaddingQueryInfoException becomes DrawTextException.
									if (trl.getRefInfoType().intValue() == 3) { // 静态文本或者资源文件，直接用
																				// structure
																				// 的dataValue
										try {
											ReportUtil.addStructureTypeInfo(structure, layoutMap.get(structure.getCodeMask()).getDataValue(),
												1, 1);
											drawText(structure, cell);
										} catch (Exception e) {
											log.error(e.getMessage(), e);
											if (e instanceof PaddingQueryInfoException) {
												throw e;
											} else {
												throw new DrawTextException();
											}
										}
	
									} else if (trl.getRefInfoType().intValue() == 4) {
										// Type 4 only marks the table for rebuilding and attaches
										// the layout value with 1, 2; the break stops the
										// remaining keys of this cell, not the scan of other
										// cells.
										isTable = true;
										ReportUtil.addStructureTypeInfo(structure, layoutMap.get(structure.getCodeMask()).getDataValue(), 1, 2);
										break;
	
									} else if (trl.getRefInfoType().intValue() == 5) {
										// Type 5 puts the picture file named by the layout value
										// into the cell; a missing image surfaces as IOException,
										// other errors as DrawTextException.
										try {
											ReportUtil.addStructureTypeInfo(structure, layoutMap.get(structure.getCodeMask()).getDataValue(),
												1, 3);
											drawPicture(structure, cell, picPath);
										} catch (Exception e) {
											log.error(e.getMessage(), e);
											if (e instanceof IOException) {
												throw e;
											} else {
												throw new DrawTextException();
											}
										}
	
									} else if (trl.getRefInfoType().intValue() == 1 || trl.getRefInfoType().intValue() == 2) {
	
										// Types 1 and 2 reload the structure from the database and
										// pass it through ReportUtil.replacePojectIdInParameter
										// with the template, both before the null check.
										try {
											// 从数据库获得数据项
											structure = reportTemplateService.paddingStructureFromDB(structure, null, null);
	
											ReportUtil.replacePojectIdInParameter(reportTemplate, structure);
	
											// A null reload stops this cell's remaining keys, so
											// the placeholder text stays in the cell.
											if (structure == null) {
												isTagValid = false;
												break;
											}
	
										} catch (Exception e) {
											log.error(e.getMessage(), e);
											// Any load failure is reported with the offending key
											// in the message.
											throw new PaddingQueryInfoException(new StringBuilder("获得报表引用的数据[").append(key).append(
												"]异常,可能数据行被删除或者改变.").toString());
										}
									
										// A non-simple-text query with no second-level code fills
										// the whole table, so this cell's key loop stops;
										// otherwise a single value is written into the cell.
										if (structure.getQueryInfoType() != QueryInfoSubType.SIMPLETEXT.getQueryInfoType().getValue()&&!StringUtil.isNotBlank(structure.getCodeLevel2())) {
											isTable = true;
											break;
	
										} else {
											try {
												drawText(structure, cell);
											} catch (Exception e) {
												log.error(e.getMessage(), e);
												if (e instanceof PaddingQueryInfoException) {
													throw e;
												} else {
													throw new DrawTextException();
												}
											}
	
										}
	
									}
								}
							}
						}
					}
				}
			}
	
			// Uses whatever structure the scan last assigned; cells after the one that set isTable
			// are still scanned and can reassign it.
			if (isTable) {
				QueryResultBean result = null;
	
				try {
					// Only source type 0 runs a query; a failure here becomes ResolveException
					// without logging.
					if (structure.getSourceType() == 0) {
						result = QueryInfoProcessor.getQueryInfoProcessor(QueryInfoType.getQueryInfoType(structure.getQueryInfoType())).process(
							structure);
					}
				} catch (Exception e) {
					throw new ResolveException("获得报表引用的数据异常,可能数据项被删除或者改变.");
				}
	
				try {
					// Source type 0 draws from the query result through the shared parameter map,
					// source type 1 with data type 2 draws from JSON in the structure, and any
					// other combination leaves the table as the template had it.
					if (structure.getSourceType() == 0) {
						parameterMap.put("queryResult", result);
	
						drawTable(existTable, parameterMap);
	
					} else if (structure.getSourceType() == 1 && structure.getDataType() == 2) {
						drawTable(existTable, structure);
					}
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					// Chart errors keep their message in the DrawTableException.
					if (e instanceof ChartEngineException) {
						throw new DrawTableException(e.getMessage());
					} else {
						throw new DrawTableException();
					}
				}
	
			}
	
		}
	
		// 段落part
	
		Map<String, IContent> cachMap = null;
	
		try {
	
			// getParagraphs gives top-level body paragraphs, so paragraphs inside table cells are
			// not scanned again; each is passed with a null cell.
			List<XWPFParagraph> l_AllParagraphs = doc.getParagraphs();
	
			for (XWPFParagraph paragraph : l_AllParagraphs) {
				replaceParagraphInCell(reportTemplate, keyMap, layoutMap, null, paragraph, cachMap, picPath);
	
			}
			// The document is returned without being written to any stream.
			return doc;
	
		} catch (Exception e) {
	
			log.error(e.getMessage(), e);
	
			// Any paragraph failure, including the report exceptions thrown inside, is rewrapped
			// as DrawTextException carrying its message.
			throw new DrawTextException(e.getMessage());
	
		}
	
	}
	/**
	 * Writes one value into a table cell. For source type 0 the query runs and the first result
	 * row supplies the text, from the column whose title name equals codeLevel2 or from the first
	 * column when codeLevel2 is blank; other source types write dataValue split on carriage
	 * returns.
	 */
	private void drawText(QueryStructureBean structure, XWPFTableCell cell) throws Exception {

		if (structure.getSourceType() == 0) {
			QueryResultBean result = null;
			try {
				result = QueryInfoProcessor.getQueryInfoProcessor(QueryInfoType.getQueryInfoType(structure.getQueryInfoType())).process(structure);
			} catch (Exception e) {
				throw new PaddingQueryInfoException("获得报表引用的数据异常,可能数据行被删除或者改变.");
			}
			boolean hasCol = false;
			
			// hasCol records whether codeLevel2 names a column of the result; when rows exist but
			// the named column does not, neither branch below runs and the cell keeps its template
			// text.
			if(StringUtil.isNotBlank(structure.getCodeLevel2())){
				for(int i = 0;i<result.getTitles().size();i++){
					if(structure.getCodeLevel2().equals(result.getTitles().get(i).getName())){
						hasCol = true;
						break;
					}
				}
			}
				
			if (result.getValues().size() != 0) {
				
				if (StringUtil.isNotBlank(structure.getCodeLevel2())&&hasCol) {
					
					// The template paragraph holding the placeholder is removed before setText
					// adds the value.
					cell.removeParagraph(0);
					cell.setText("");
					for (int i = 0; i < result.getTitles().size(); i++) {
						if (structure.getCodeLevel2().equals(result.getTitles().get(i).getName())) {
							
							// The value is looked up by the title's originalIndentifierKey in row
							// 0, so only the first row is ever shown.
							cell.setText(result.getValues().get(0).get(result.getTitles().get(i).getOriginalIndentifierKey()).getValue().toString());
							break;
						}
					}
				} else if(!StringUtil.isNotBlank(structure.getCodeLevel2())){
					cell.removeParagraph(0);
					
					cell.setText(result.getValues().get(0).get(result.getTitles().get(0).getOriginalIndentifierKey()).getValue().toString());
				}
			} else {

				// An empty result clears the cell.
				cell.removeParagraph(0);

				cell.setText("");
			}
		} else {
			// dataValue may hold several lines separated by carriage returns.
			cell.removeParagraph(0);
			splitAndWrite(structure.getDataValue(),cell);
		}
	}
	
	/**
	 * Writes str into the cell, one paragraph per carriage-return-separated piece: "a\rb" writes
	 * "a" through setText and adds a new paragraph "b". A null string writes empty text, and a
	 * string that yields one piece is written whole, including one whose only \r is trailing,
	 * since split drops trailing empty pieces.
	 */
	private void splitAndWrite(String str,XWPFTableCell cell){
		if(str==null){
			cell.setText("");
		}else{
			// The pattern [\r] splits on carriage returns only; line feeds stay inside the pieces.
			String[] s = str.split("[\r]");
			if(s.length==1){
				cell.setText(str);
			}else{
				cell.setText(s[0]);
				for(int i=1;i<s.length;i++){
					XWPFParagraph p = cell.addParagraph();
					p.createRun().setText(s[i]);
				}
			}
		}
	} 
	
	/**
	 * Replaces the runs of the cell's first paragraph with the image at picPath/dataValue, scaled
	 * by getWordPicSize; the file is read twice, once as bytes for the picture and once by ImageIO
	 * for its size.
	 */
	public void drawPicture(QueryStructureBean structure,XWPFTableCell cell, String picPath) throws Exception {
		// String.valueOf turns a null picPath into the text "null" rather than failing.
		String path = new StringBuilder(String.valueOf(picPath)).append(File.separator).append(structure.getDataValue()).toString();
		InputStream is;
		// getBytes returns null when reading fails, and the ByteArrayInputStream constructor then
		// throws, which becomes the IOException below.
		try{
			is = new ByteArrayInputStream(getBytes(path)); 
		}catch(Exception e){
			throw new java.io.IOException("获得报表引用的数据异常,可能图片被删除或改变.");
		}
		Map<String,Float> sizeMap = getWordPicSize(path);
		XWPFParagraph para = cell.getParagraphs().get(0);
		// Index 0 is removed a fixed number of times because the run list shrinks with each
		// removal.
		int runsNum = para.getRuns().size();
		for(int i = 0;i<runsNum;i++){
			para.removeRun(0);
		}
		XWPFRun r = para.createRun();
		// Width and height are in points; Units.toEMU converts them to the EMU units POI expects.
		r.addPicture(is, XWPFDocument.PICTURE_TYPE_JPEG, "", Units.toEMU(sizeMap.get("width")), Units.toEMU(sizeMap.get("height"))); 
		sizeMap = null;
		
	}

	/**
	 * 读取文件
	 */
	private byte[] getBytes(String filePath) {
		// Reads the whole file through a 1000-byte buffer; on a missing or unreadable file the
		// stack trace is printed and null is returned instead of throwing.
		byte[] buffer = null;
		try {
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	
	/**
	 * 为table添加chart图例
	 * 
	 * @param result
	 * @param existTable
	 * @throws Exception
	 */
	private void paddingChartToDoc(QueryResultBean result, XWPFTable existTable) throws Exception {
		XWPFTableRow row = null;
		

		// getRow with an index equal to the row count finds no row, so the table is cleared and
		// one new row appended to hold the chart.
		row = existTable.getRow(existTable.getRows().size());

		if (row == null) {

			this.clearTable(existTable);

			row = existTable.insertNewTableRow(existTable.getRows().size());

		}

		// 初始化ChartGenerate
		ChartGenerater generater = ChartType.getChartType(result.getLayoutArguments().getChartType()).getChartGenerater();

		// The generator is chosen by the chart type in the result's layout arguments and gets
		// those arguments, a default ChartStyle and the result before generateChart produces the
		// image bytes.
		generater.setArguments(result.getLayoutArguments());

		generater.setStyle(new ChartStyle());
		
		generater.setResult(result);

		InputStream is = new ByteArrayInputStream(generater.generateChart());
		XWPFTableCell cell = null;
		cell = row.getCell(0);
		// A freshly inserted row has no cells yet, so one is created.
		if (row.getCell(0) == null) {
			cell = row.createCell();
		}
		

		XWPFParagraph para = cell.getParagraphs().get(0);
		XWPFRun r = para.createRun();
		// Chart type 5 gets a 360 by 270 point image, every other type a 360 by 360 square.
		if (result.getLayoutArguments().getChartType() != 5) {
			r.addPicture(is, XWPFDocument.PICTURE_TYPE_JPEG, "", Units.toEMU(360), Units.toEMU(360));
		} else {
			r.addPicture(is, XWPFDocument.PICTURE_TYPE_JPEG, "", Units.toEMU(360), Units.toEMU(270));

		}
	}
	
	/**
	 * 为paragraph添加chart图例
	 * 
	 * @param result
	 * @param para
	 * @throws Exception
	 */
	private void paddingChartToDocParagraph(QueryResultBean result, XWPFParagraph para) throws Exception {
		// Same chart rendering as paddingChartToDoc, but the image replaces all runs of a body
		// paragraph instead of filling a table cell.
		XWPFTableRow row = null;
		


		// 初始化ChartGenerate
		ChartGenerater generater = ChartType.getChartType(result.getLayoutArguments().getChartType()).getChartGenerater();

		generater.setArguments(result.getLayoutArguments());

		generater.setStyle(new ChartStyle());
		
		generater.setResult(result);

		InputStream is = new ByteArrayInputStream(generater.generateChart());
		

		// The paragraph's runs, placeholder included, are removed before the chart run is added.
		int runsNum = para.getRuns().size();
		
		for(int i = 0;i<runsNum;i++){
			para.removeRun(0);
		}
		XWPFRun r = para.createRun();
		if (result.getLayoutArguments().getChartType() != 5) {
			r.addPicture(is, XWPFDocument.PICTURE_TYPE_JPEG, "", Units.toEMU(360), Units.toEMU(360));
		} else {
			r.addPicture(is, XWPFDocument.PICTURE_TYPE_JPEG, "", Units.toEMU(360), Units.toEMU(270));

		}
	}

	
	
	/**
	 * 向table中添加数据 <code>existTable</code>
	 * 
	 * @param existTable
	 * @param structure
	 */
	private void drawTable(XWPFTable existTable, QueryStructureBean structure) throws Exception {

		// The template table is emptied first; the rebuilt table has one header row plus one row
		// per JSON value.
		this.clearTable(existTable);
		// dataValue must be a JSON object with a "title" array of objects carrying headText and
		// dataField, and a "value" array of row objects keyed by those dataField names.
		JSONObject json = JSONObject.fromObject(structure.getDataValue());
		this.generateTitlesRow(json, existTable);
		this.generateValueRow(json, existTable);
		
		Map<String, Integer> colName_colWidth = new HashMap<String, Integer>();
		JSONObject json_dataColWidth = null;
		
		// dateColWidth is used only when it is non-null and neither empty nor the text "null";
		// otherwise the empty map makes setColWidth split the width evenly.
		if (structure.getDateColWidth()!=null 
				&& !("").equals(structure.getDateColWidth())
				&& !("null").equals(structure.getDateColWidth())) {
			json_dataColWidth = JSONObject.fromObject(structure.getDateColWidth());
			colName_colWidth = this.dataColWidthToMap(json_dataColWidth,existTable);
		}
		
		// setColWidth needs at least one header cell, since its even split divides by the column
		// count.
		if (existTable.getRows().size() > 0 && existTable.getRows().get(0).getTableCells().size() > 0) {
			this.setColWidth(existTable, colName_colWidth);
		}else{
		   System.out.println("表格为空");
		}
	}
	
	/**
	 * 按列名对应的宽度百分比设置表头各列的宽度
	 * 
	 * @param existTable
	 * @param colName_colWidth
	 * @return 始终为null
	 */
	public static String setColWidth(XWPFTable existTable,Map<String, Integer> colName_colWidth){
		   //colName_colWidth为列名相对应表格总长度的百分比
		   //先找到表头，根据表头每列的文本内容在map中查找宽度,100等分为100份
		   List<XWPFTableRow> rows = existTable.getRows();
		   // Widths are applied only when the map has exactly one entry per header cell and every
		   // header text is a key; otherwise an even split is built and the method calls itself
		   // once more. Each sized header cell is also vertically centred and given the 8DB4E3
		   // fill. Always returns null.
		   if (rows.size()>0) {    //表头行-------->先对表头的宽做处理
			XWPFTableRow title_row = rows.get(0);
			// Cell widths below are written as DXA values derived from this table width.
			int row_width = existTable.getWidth();
			List<XWPFTableCell> cell_cols = title_row.getTableCells();
			if (cell_cols.size()==colName_colWidth.size()) {   //表格列数和map中的列数一样
				for(int i=0;i<cell_cols.size();i++){
					XWPFTableCell cell_title = cell_cols.get(i);
					// A header text missing from the map discards the map and recurses with an
					// empty one, which takes the even-split branch.
					if (colName_colWidth.get(cell_title.getText())==null) {
						String errorMessage = "列更改，未更新列宽设置信息，使用默认列宽均分策略";
						System.out.println(errorMessage);
						colName_colWidth = new HashMap<String, Integer>();
						setColWidth(existTable, colName_colWidth);
						return null;
					}
					Integer cellwidthPecent = colName_colWidth.get(cell_title.getText());
					// Integer division happens before the multiply: a table width of 9000 at 25
					// percent gives 9000/100*25 = 2250, written as 3250 after the extra 1000.
					int cellWidth = new Integer(row_width) / 100 * cellwidthPecent;
					CTTcPr tcpr = cell_title.getCTTc().isSetTcPr() ? cell_title.getCTTc().getTcPr() : cell_title.getCTTc().addNewTcPr();        //将单元格的宽设置
					CTTblWidth cell_width = tcpr.isSetTcW() ? tcpr.getTcW() : tcpr.addNewTcW();
					cell_width.setType(STTblWidth.DXA);
					//在按百分比算出的宽度上再加1000
					cell_width.setW(BigInteger.valueOf(cellWidth + 1000));  
					CTVerticalJc va = tcpr.isSetVAlign() ? tcpr.getVAlign() : tcpr.addNewVAlign();                  //设置单元格居中
					va.setVal(STVerticalJc.CENTER);
					//将整个表头单元格颜色铺满该颜色
					CTShd ctshd = tcpr.isSetShd() ? tcpr.getShd() : tcpr.addNewShd();
			        ctshd.setColor("auto");
			        ctshd.setVal(STShd.CLEAR);
			        ctshd.setFill("8DB4E3");

				}
				return null;  
			}else{ //colName_colWidth中的键值对可能不完善，也可能压根就没有设置
				//均分列名，所有的列
				List<XWPFTableCell> cells = rows.get(0).getTableCells();
				int colNumber = cells.size();
				// With 3 columns each share is 100/3 = 33, and the last column gets 100 - 66 = 34
				// so the shares sum to 100.
				int pecent = 100 / colNumber;
				int pecent_total = 0;
				// The caller's map is emptied and refilled in place.
				colName_colWidth.clear();
				for(int j=0;j<colNumber;j++){
					//最后一列百分比不能保证一定为pecent，因为要总共100%
					if (j != cell_cols.size()-1) {
						//为列名设置宽度百分比
						colName_colWidth.put(cells.get(j).getText(), pecent);
						pecent_total += pecent;
					}else{
						colName_colWidth.put(cell_cols.get(j).getText(), 100-pecent_total);
					}
				}
				// When the map now has one entry per column name, this call takes the branch above
				// and applies the widths.
				if (colName_colWidth.size() == colNumber) {
					setColWidth(existTable, colName_colWidth);
				}
				// Two header cells with the same text collapse to one map key, leaving fewer
				// entries than columns, so no recursive call happens and no widths are set.
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * 将传来的JSONObject转换成map
	 * @param json_dataColWidth
	 * @param existTable
	 * @return
	 */
	public static Map<String, Integer> dataColWidthToMap(JSONObject json_dataColWidth, XWPFTable existTable) {
		// Expects {"data_": [{"colName": ..., "colWidth": ...}]}; an entry with colName "Name" and
		// colWidth "30" maps Name to 30. A non-numeric colWidth throws NumberFormatException, and
		// a repeated colName keeps the last width.
		Map<String, Integer> colName_colWidth = new HashMap<String, Integer>();
		JSONArray colWidthList = json_dataColWidth.getJSONArray("data_");
		JSONObject temp = null;
		for(int i = 0;i<colWidthList.size();i++){
			temp = colWidthList.getJSONObject(i);
			colName_colWidth.put(temp.getString("colName"),
					Integer.parseInt(temp.getString("colWidth")));
		}
		
		return colName_colWidth;
	}
	
	/**
	 * 向表格中添加数据 <code>existTable</code>
	 * 
	 * @param existTable
	 * @param parameterMap
	 */
	private void drawTable(XWPFTable existTable, Map<String, Object> parameterMap) throws Exception {
		// The result is taken from the map before the DATALIST formatter is applied to the map.
		QueryResultBean result = (QueryResultBean) parameterMap.get("queryResult");
		FormaterBuilder.getFormater(FormaterType.DATALIST.getValue()).formartResult(parameterMap);

		// Non-chart results become a header row plus data rows after aggregation; chart results
		// become an image in the table.
		if (!result.isChart()) {
			initAgg(result);
			this.clearTable(existTable);
			generateTitlesRow(result.getTitles(), existTable);
			generateValueRow(result, existTable);
		} else {
			paddingChartToDoc(result, existTable);
		}
	}
	/**
	 * Runs column aggregation through paddingeSpecialRow, then row aggregation through
	 * paddingeSpecialTittle, each only when its flag is 1 and its type is set. The returned
	 * results are kept only in the local variable, so the caller sees only what the processors
	 * change on the passed object.
	 */
	private void initAgg(QueryResultBean result) {

		if (1 == result.getQueryStructure().getEnableColAggregate() && ValidationUtil.isNotEmpty(result.getQueryStructure().getColAggregateType())) {

			AggregateType aggType = AggregateType.getAggregateType(result.getQueryStructure().getColAggregateType());

			result = aggType.getProcessor().paddingeSpecialRow(result);

		}

		if (1 == result.getQueryStructure().getEnableRowAggregate() && ValidationUtil.isNotEmpty(result.getQueryStructure().getRowAggregateType())) {

			AggregateType aggType = AggregateType.getAggregateType(result.getQueryStructure().getRowAggregateType());

			result = aggType.getProcessor().paddingeSpecialTittle(result);

		}

	}
	/**
	 * 清除表格<code>existTable</code>
	 * 
	 * @param existTable
	 */
	private void clearTable(XWPFTable existTable) {
		// Removes index 0 as many times as the table had rows, since each removal shifts the rest
		// up.
		int rowCount = existTable.getRows().size();
		
		for (int i = 0; i < rowCount; i++) {
			existTable.removeRow(0);
		}
	}

	/**
	 * 根据<code>titleList</code>生成表格<code>existTable</code>的标题行
	 * 
	 * @param titleList
	 * @param existTable
	 */
	private void generateTitlesRow(List<QueryTitleBean> titleList, XWPFTable existTable) {
		// Reuses row 0 when present, else appends a row, and fills one header cell per title in
		// order, creating cells as needed.
		XWPFTableRow row = null;

		row = existTable.getRow(0);

		if (row == null) {

			row = existTable.insertNewTableRow(existTable.getRows().size());

		}

		// The row height 360 is in twentieths of a point, which is 18 points.
		CTTrPr trPr = row.getCtRow().addNewTrPr();
		CTHeight ht = trPr.addNewTrHeight();
		ht.setVal(BigInteger.valueOf((long) 360));

		int titleCellIndex = 0;
		for (QueryTitleBean title : titleList) {
			XWPFTableCell cell = null;
			cell = row.getCell(titleCellIndex);
			if (row.getCell(titleCellIndex) == null) {
				cell = row.createCell();

			}
			CTTcPr tcpr = cell.getCTTc().addNewTcPr();
			CTVerticalJc va = tcpr.addNewVAlign();
			va.setVal(STVerticalJc.CENTER);
			
			CTShd ctshd = tcpr.addNewShd();
	        ctshd.setColor("auto");
	        ctshd.setVal(STShd.CLEAR);
	        ctshd.setFill("8DB4E3");
	        
			// Text goes into a new bold run in the cell's first paragraph, which is centred; runs
			// already there stay in front of it.
			XWPFParagraph para = cell.getParagraphs().get(0);
			XWPFRun rh = para.createRun();

			rh.setBold(true);

			// 设置居中

			para.setAlignment(ParagraphAlignment.CENTER);

			// defaultDispName wins when not empty, else the raw title name is shown.
			if (ValidationUtil.isNotEmpty(title.getDefaultDispName())) {

				rh.setText(title.getDefaultDispName());

			} else {

				rh.setText(title.getName());

			}
			titleCellIndex++;

		}
	}

	/**
	 * 根据<code>result</code>生成数据行, 并填入表格<code>existTable</code>中
	 * 
	 * @param result
	 * @param existTable
	 */
	private void generateValueRow(QueryResultBean result, XWPFTable existTable) {
		// i counts data rows from 1, so i == size marks the last row and i % 2 drives the banding:
		// odd rows get EDF2F8 and even rows get D3DFEE.
		for (int i = 1; i <= result.getValues().size(); i++) {
			XWPFTableRow valueRow = null;

			// getRow at the current row count finds nothing, so each data row is appended at the
			// end.
			valueRow = existTable.getRow(existTable.getRows().size());

			if (valueRow == null) {

				valueRow = existTable.insertNewTableRow(existTable.getRows().size());

			}
			int cellCount = 0;

			for (QueryTitleBean title : result.getTitles()) {
				
				

				XWPFTableCell cell = null;
				
				cell = valueRow.getCell(cellCount);

				if (valueRow.getCell(cellCount) == null) {
					cell = valueRow.createCell();
				}

				try {

					// With column aggregation enabled and typed, the last row is styled as the
					// aggregate row: it keeps the grey D9D9D9 fill and its text is added as a new
					// run.
					if (1 == result.getQueryStructure().getEnableColAggregate() && ValidationUtil.isNotEmpty(result.getQueryStructure().getColAggregateType())
							&& i == result.getValues().size()) {
						CTTcPr tcpr = cell.getCTTc().addNewTcPr();
						CTVerticalJc va = tcpr.addNewVAlign();
						va.setVal(STVerticalJc.CENTER);

						CTShd ctshd = tcpr.addNewShd();
						ctshd.setColor("auto");
						ctshd.setVal(STShd.CLEAR);
						ctshd.setFill("D9D9D9");	
						
						
						XWPFParagraph para = cell.getParagraphs().get(0);
						XWPFRun rh = para.createRun();
				
						rh.setText(result.getValues().get(i - 1).get(title.getOriginalIndentifierKey()).getValue().toString());

					} else {
						CTTcPr tcpr = cell.getCTTc().addNewTcPr();
						CTVerticalJc va = tcpr.addNewVAlign();
						va.setVal(STVerticalJc.CENTER);
						CTShd ctshd = tcpr.addNewShd();
						ctshd.setColor("auto");
						ctshd.setVal(STShd.CLEAR);
						ctshd.setFill("D9D9D9");
						// The D9D9D9 fill set just above is overwritten here by the band colour.
						if(i%2==0){
							ctshd.setFill("D3DFEE");
						}else{
							ctshd.setFill("EDF2F8");
						}
						cell.setText(result.getValues().get(i - 1).get(title.getOriginalIndentifierKey()).getValue().toString());

					}

				} catch (Exception e) {

					// A missing key or null value anywhere in the lookup blanks just this cell
					// instead of failing the table.
					cell.setText("");

				}

				cellCount++;

			}
		}
	}
	
	/**
	 * 根据<code>json</code>生成表格<code>existTable</code>的标题行
	 * 
	 * @param json
	 * @param existTable
	 */
	private void generateTitlesRow(JSONObject json, XWPFTable existTable) {
		// Same layout as the title-list version, using each JSON title's headText, which both
		// branches write.
		JSONArray titleArr = json.getJSONArray("title");
		XWPFTableRow row = null;

		row = existTable.getRow(0);

		if (row == null) {

			row = existTable.insertNewTableRow(existTable.getRows().size());

		}

		CTTrPr trPr = row.getCtRow().addNewTrPr();
		CTHeight ht = trPr.addNewTrHeight();
		ht.setVal(BigInteger.valueOf((long) 360));

		int titleCellIndex = 0;
		JSONObject title = null;
		for (int i = 0; i < titleArr.size(); i++) {
			title = titleArr.getJSONObject(i);
			XWPFTableCell cell = null;
			cell = row.getCell(titleCellIndex);
			if (row.getCell(titleCellIndex) == null) {
				cell = row.createCell();

			}
			CTTcPr tcpr = cell.getCTTc().addNewTcPr();
			CTVerticalJc va = tcpr.addNewVAlign();
			va.setVal(STVerticalJc.CENTER);
			
			CTShd ctshd = tcpr.addNewShd();
	        ctshd.setColor("auto");
	        ctshd.setVal(STShd.CLEAR);
	        ctshd.setFill("8DB4E3");
	        
			XWPFParagraph para = cell.getParagraphs().get(0);
			XWPFRun rh = para.createRun();

			rh.setBold(true);

			// 设置居中

			para.setAlignment(ParagraphAlignment.CENTER);

			if (ValidationUtil.isNotEmpty(title.getString("headText"))) {

				rh.setText(title.getString("headText"));

			} else {

				rh.setText(title.getString("headText"));

			}
			titleCellIndex++;

		}
	}
	
	/**
	 * 根据<code>json</code>生成数据行, 并填入表格<code>existTable</code>中
	 * 
	 * @param json
	 * @param existTable
	 */
	private void generateValueRow(JSONObject json, XWPFTable existTable) {
		// One row per element of "value" and one cell per element of "title", in title order.
		JSONArray titleArr = json.getJSONArray("title");
		JSONArray valueArr = json.getJSONArray("value");
		
		for (int i = 1; i <= valueArr.size(); i++) {
			XWPFTableRow valueRow = null;

			valueRow = existTable.getRow(existTable.getRows().size());

			if (valueRow == null) {

				valueRow = existTable.insertNewTableRow(existTable.getRows().size());

			}
			int cellCount = 0;
			JSONObject valueJson = valueArr.getJSONObject(i-1);
			JSONObject titleJson = null;
			for (int j = 0; j < titleArr.size(); j++) {

				XWPFTableCell cell = null;
				
				cell = valueRow.getCell(cellCount);

				if (valueRow.getCell(cellCount) == null) {
					cell = valueRow.createCell();
				}
				titleJson = titleArr.getJSONObject(j);
				try {

						CTTcPr tcpr = cell.getCTTc().addNewTcPr();
						CTVerticalJc va = tcpr.addNewVAlign();
						va.setVal(STVerticalJc.CENTER);
						CTShd ctshd = tcpr.addNewShd();
						ctshd.setColor("auto");
						ctshd.setVal(STShd.CLEAR);
						ctshd.setFill("D9D9D9");
						if(i%2==0){
							ctshd.setFill("D3DFEE");
						}else{
							ctshd.setFill("EDF2F8");
						}
						// The cell text is the row object's entry under the title's dataField;
						// json-lib's getString throws for a missing key, which leaves the cell
						// empty.
						cell.setText(valueJson.getString(titleJson.getString("dataField")));

					

				} catch (Exception e) {

					cell.setText("");

				}

				cellCount++;

			}
		}
	}
	
	/**
	 * 遍历段落中的标签
	 * @param reportTemplate 报表模板
	 * @param keyMap 标识key和check_code
	 * @param layoutMap 数据项信息
	 * @param currentCell Cell
	 * @param paragraph Paragraph
	 * @param cachMap Cached Map
	 * @return
	 * @throws Exception
	 */
	private int replaceParagraphInCell(TmReportTemplate reportTemplate, Map<String, String> keyMap, Map<String, TmReportLayout> layoutMap, XWPFTableCell currentCell, XWPFParagraph paragraph, Map<String, IContent> cachMap, String picPath) throws Exception{
		
		// Resolves each placeholder key in one paragraph. Static text and single query values are
		// spliced into the paragraph's runs and pictures replace all its runs, while the first
		// table-type key ends the key loop and turns the paragraph into a table or chart. count
		// tallies only static-text replacements and is returned.
		int count = 0;
		
		QueryStructureBean structure = null;
		
		boolean isTable = false;
		
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		
		parameterMap.put("reportTemplate", reportTemplate);
		
		// paragraphText is refreshed after each in-place replacement so later keys are located in
		// the updated text.
		String paragraphText = paragraph.getText();
		if (ValidationUtil.isNotEmpty(ReportUtil.getStrArgumentsInExpForTemplate(paragraphText).size())) {
			List<String> keys = ReportUtil.getStrArgumentsForTemplateForCodeLevel2(paragraphText);
			
			for(int i = 0;i<keys.size();i++){	
				String key = keys.get(i);
				
				boolean isTagValid = true;
				
				// indexOf finds the first occurrence, so a key repeated in the paragraph is
				// resolved at its first position each time.
				int startIndex = paragraphText.indexOf(key);
				
				String codePattern = key;
				
				codePattern.substring(2, codePattern.length() - 1);
				
				try{
					// The whole key text is both the lookup pattern and the span replaced below.
					structure = ReportUtil.analysisQueryKeyWithDesc(keyMap,codePattern);
				}catch(Exception e){
					log.error(e.getMessage(), e);
					throw new ResolveException();
				}
				
				if(layoutMap.containsKey(structure.getCodeMask())){
					TmReportLayout trl = layoutMap.get(structure.getCodeMask());
					// The layout's dataValue is wrapped as Text and replaces exactly the key's
					// characters.
					if(trl.getRefInfoType()==3){ //静态文本或者资源文件，直接用
																		//structure
																		//的dataValue
						String dataValue = layoutMap.get(structure.getCodeMask()).getDataValue();
						IContent content = new Text(dataValue); 
						
			
						this.replacePatternInParagraph(currentCell, paragraph, startIndex, (codePattern).length(), content);
					
						count++;
						
						paragraphText = paragraph.getText();
				
					}else if(trl.getRefInfoType()==5){
						
						// The picture replaces every run in the paragraph, so any other text in
						// the paragraph is dropped along with the key.
						try {
							ReportUtil.addStructureTypeInfo(structure, layoutMap.get(structure.getCodeMask()).getDataValue(), 1, 3);
							drawPictureOutTable(structure,paragraph, picPath);
						} catch (Exception e) {
							log.error(e.getMessage(), e);
							if (e instanceof IOException){
								throw e;
							}
							else{
								throw new DrawTextException();
							}
						}

					}else if(trl.getRefInfoType()==1 || trl.getRefInfoType()==2){
						
							// Same database reload as the table-cell path; a null result stops
							// processing the paragraph's remaining keys.
							try {
								// 从数据库获得数据项
								structure = reportTemplateService.paddingStructureFromDB(structure, null, null);
								
								ReportUtil.replacePojectIdInParameter(reportTemplate, structure);
								
								if (structure == null) {
									isTagValid = false;
									break;
								}
							} catch (Exception e) {
								log.error(e.getMessage(), e);
								throw new PaddingQueryInfoException("获得报表引用的数据异常,可能数据行被删除或者改变.");
							}
						
					
						// A non-simple-text query with no second-level code makes the paragraph a
						// table; otherwise the single value from getTextResultByTag replaces the
						// key.
						if (structure.getQueryInfoType() != QueryInfoSubType.SIMPLETEXT.getQueryInfoType().getValue()&&!StringUtil.isNotBlank(structure.getCodeLevel2())) {
							isTable = true;
							break;
						}else{
							try {
								
								IContent content = new Text(this.getTextResultByTag(structure)); 

								this.replacePatternInParagraph(currentCell, paragraph, startIndex, codePattern.length(), content);

								paragraphText = paragraph.getText();

							} catch (Exception e) {
								log.error(e.getMessage(), e);
								if (e instanceof PaddingQueryInfoException) {
									throw e;
								} else {
									throw new DrawTextException();
								}
							}
						
						}
					}else if(trl.getRefInfoType()!=99 && trl.getRefInfoType()!=0){
						// Any layout type other than 0, 99 and the types handled above is drawn as
						// a table.
						isTable = true;
						break;
					}
				}
			}
		}
		
		if(isTable){
			TmReportLayout trl = layoutMap.get(structure.getCodeMask());
			QueryResultBean result = null;
				// For type 4 only the type info is attached and no query runs, so result stays
				// null; other types run the query when the source type is 0.
				if (trl.getRefInfoType() == 4) { // 表格类型
					ReportUtil.addStructureTypeInfo(structure, layoutMap.get(structure.getCodeMask()).getDataValue(), 1, 2);
				} else {
			
					try {
						if (structure.getSourceType() == 0) {
							result = QueryInfoProcessor.getQueryInfoProcessor(QueryInfoType.getQueryInfoType(structure.getQueryInfoType()))
									.process(structure);
						}
					} catch (Exception e) {
						throw new ResolveException("获得报表引用的数据异常,可能数据项被删除或者改变.");
					}
			
				}
				
				try {
					// Source type 0 draws from the query result and source type 1 with data type 2
					// from the structure's JSON; chart errors keep their message.
					if (structure.getSourceType() == 0) {
						parameterMap.put("queryResult", result);
			
						drawTableOutTable(paragraph, parameterMap);
			
					}else if (structure.getSourceType() == 1 && structure.getDataType() == 2) {
						drawTableOutTable(paragraph, structure);
					}
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					if (e instanceof ChartEngineException) {
						throw new DrawTextException(e.getMessage());
					} else {
						throw new DrawTextException();
					}
				}
			
		}
	
		return count;
		
	}
	
	/**
	 * 针对于一个普通数据项，返回文本
	 * @param structure
	 * @return
	 * @throws Exception
	 */
	private String getTextResultByTag(QueryStructureBean structure) throws Exception{
		
		// Same selection as drawText but returns a string: the first row's value in the codeLevel2
		// column, or in the first column when codeLevel2 is blank. The empty string comes back
		// when the result has no rows or codeLevel2 names no column.
		String str = "";
		
		QueryResultBean result = null;
		try {
			result = QueryInfoProcessor.getQueryInfoProcessor(QueryInfoType.getQueryInfoType(structure.getQueryInfoType())).process(structure);
		} catch (Exception e) {
			throw new PaddingQueryInfoException("获得报表引用的数据异常,可能数据行被删除或者改变.");
		}
		
		boolean hasCol = false;
		
		if(StringUtil.isNotBlank(structure.getCodeLevel2())){
			for(int i = 0;i<result.getTitles().size();i++){
				if(structure.getCodeLevel2().equals(result.getTitles().get(i).getName())){
					hasCol = true;
					break;
				}
			}
		}
			
		if (result.getValues().size() != 0) {
			
			if (StringUtil.isNotBlank(structure.getCodeLevel2())&&hasCol) {
			
			    for (int i = 0; i < result.getTitles().size(); i++) {
					if (structure.getCodeLevel2().equals(result.getTitles().get(i).getName())) {
			
						str = result.getValues().get(0).get(result.getTitles().get(i).getOriginalIndentifierKey()).getValue().toString();
						
						break;
					}
				}
			
			} else if(!StringUtil.isNotBlank(structure.getCodeLevel2())){
			
				str = result.getValues().get(0).get(result.getTitles().get(0).getOriginalIndentifierKey()).getValue().toString();
			}
		} 
		
		return str;
		
	}
	

	/**
	 * 替换段落里面的内容 但是不是替换cell里的所有内容，而是只是替换对应的run
	 * 
	 * @param currentCell
	 * @param paragraph
	 * @param startIndex
	 * @param length
	 * @param replaceContent
	 */
	private void replacePatternInParagraph(XWPFTableCell currentCell, XWPFParagraph paragraph, int startIndex, int length, IContent replaceContent) {

		// Maps the character span from startIndex for length characters of the paragraph text onto
		// runs and hands the affected pieces to ReplacedUnit. A span inside one run yields one
		// inside run; otherwise it yields a first run, any wholly included runs and a last run.
		boolean isStartIndexFound = false;
		
		boolean isEndIndexFound = false;

		// currentIndex is the paragraph index of the current run's last character, so it starts at
		// -1.
		int currentIndex = -1;
		
		int foundLength = 0;

		List l_AllRunsInHead = new ArrayList();

		List l_AllRunsInTail = new ArrayList();

		List l_ReplacedRuns = new ArrayList();
		
		List<XWPFRun> l_AllRunsInParagraph = paragraph.getRuns();

		for (XWPFRun currentRun : l_AllRunsInParagraph) {

			String currentRunText = currentRun.toString();

			int currentRunTextLength = currentRunText.length();

			currentIndex += currentRunTextLength;

			if (startIndex <= currentIndex && !isStartIndexFound && !isEndIndexFound) { // 开始
				
				// Example: runs "ab", "${x}", "cd" with startIndex 2 and length 4. The second run
				// ends at index 5, so the span starts at 4 - (5 - 2) - 1 = 0 in it and ends at 3,
				// which fits, giving one inside run.
				int startIndexInCurrentRun = (currentRunTextLength - (currentIndex - startIndex) - 1);
				
				int lastIndexInCurrentRun = startIndexInCurrentRun + length - 1;
				
				if (lastIndexInCurrentRun > currentRunTextLength - 1) {
				
					ReplacedRun firstReplacedRun = ReplacedRun.getFistReplacedRun(currentRun, startIndexInCurrentRun);
					
					l_ReplacedRuns.add(firstReplacedRun);
					
					// Example: runs "a${" and "x}" with startIndex 1 and length 4. The first run
					// ends at 2, the span starts at 1 in it and would end at 4, so 2 - 1 + 1 = 2
					// characters are found here.
					foundLength = foundLength + currentIndex - startIndex + 1;

					isStartIndexFound = true;
				
				} else { // 起始位置和结束位置在同一个run 

					ReplacedRun insideReplacedRun = ReplacedRun.getInsideReplacedRun(currentRun, startIndexInCurrentRun, lastIndexInCurrentRun);
	
					l_ReplacedRuns.add(insideReplacedRun);
					
					break;
				
				}
				
			} else if (startIndex <= currentIndex && isStartIndexFound && !isEndIndexFound) { // 已经获得起点，在寻找终点
				
				// Continuing the example, the second run needs 4 - 2 - 1 = 1 as its last index,
				// which fits, so it becomes the last replaced run.
				int lastIndexInCurrentRun = length - foundLength - 1;

				if (lastIndexInCurrentRun > currentRunTextLength - 1) { 

					ReplacedRun includeReplacedRun = ReplacedRun.getIncludedReplacedRun(currentRun);
					
					l_ReplacedRuns.add(includeReplacedRun);
					
					foundLength += currentRunTextLength;
				
				} else { // 终点

					ReplacedRun lastReplacedRun = ReplacedRun.getLastReplacedRun(currentRun, lastIndexInCurrentRun);
					
					l_ReplacedRuns.add(lastReplacedRun);
					
					isEndIndexFound = true;
					
					break;
				
				}
				
			} else if (startIndex > currentIndex && !isStartIndexFound && !isEndIndexFound) {
				
				l_AllRunsInHead.add(currentRun);
				
			} else if (startIndex <= currentIndex && isStartIndexFound && isEndIndexFound) {
				
				l_AllRunsInTail.add(currentRun);
				
			}

		}

		// currentCell is null when the paragraph is a body paragraph.
		ReplacedUnit replacedUnit = new ReplacedUnit(currentCell, l_ReplacedRuns);
		
		replacedUnit.replace(replaceContent);

	}
	
	
	/**
	 * Body-paragraph version of drawPicture: every run in the paragraph is removed and replaced by
	 * the scaled image.
	 */
	public void drawPictureOutTable(QueryStructureBean structure,XWPFParagraph para, String picPath) throws Exception {
		String path = new StringBuilder(String.valueOf(picPath)).append(File.separator).append(structure.getDataValue()).toString();
		InputStream is;
		try{
			is = new ByteArrayInputStream(getBytes(path)); 
		}catch(Exception e){
			throw new java.io.IOException("获得报表引用的数据异常,可能图片被删除或改变.");
		}
		Map<String,Float> sizeMap = getWordPicSize(path);
		int runsNum = para.getRuns().size();
		for(int i = 0;i<runsNum;i++){
			para.removeRun(0);
		}
		XWPFRun r = para.createRun();
		r.addPicture(is, XWPFDocument.PICTURE_TYPE_JPEG, "", Units.toEMU(sizeMap.get("width")), Units.toEMU(sizeMap.get("height"))); 
		sizeMap = null;
		
	}
	
	/**
	 * Returns width and height in points, scaled to keep the ratio so the longer side is at most
	 * 360; smaller images keep their size.
	 */
	public Map<String,Float> getWordPicSize(String path) throws IOException{  
	    Map<String,Float> map = new HashMap<String,Float>();
	    ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();  
	    try{  
	       BufferedImage bufferImg = ImageIO.read(new File(path));  
	       ImageIO.write(bufferImg, "jpg",byteArrayOut);   
	       int width = bufferImg.getWidth(); 
	       int height = bufferImg.getHeight();
	       // 按比例缩放，使较长的边不超过360
	       float wf = width/360f;
	       float hf = height/360f;
	       // Example: 720 by 480 pixels gives factors 2 and 1.33, the larger 2 is used, so the
	       // size is 360 by 240; 200 by 100 gives factors below 1, clamped to 1, leaving 200 by
	       // 100.
	       float ff = wf > hf ? wf:hf;
	       ff = ff > 1 ? ff:1;
	       map.put("width", width/ff);   
	       map.put("height", height/ff);   
	    }catch(IOException e){  
	    	// On a read failure the map is returned empty.
	    	log.error(e.getMessage(), e);
	       e.printStackTrace();  
	    }  
	    return map;
	}
	
	/**
	 * Non-chart results become a new table inserted at the paragraph after its runs are cleared;
	 * chart results replace the paragraph's runs with an image.
	 */
	private void drawTableOutTable(XWPFParagraph paragraph, Map<String, Object> parameterMap) throws Exception {
		QueryResultBean result = (QueryResultBean) parameterMap.get("queryResult");
		FormaterBuilder.getFormater(FormaterType.DATALIST.getValue()).formartResult(parameterMap);

		if (!result.isChart()) {
			initAgg(result);
			
			// 先清除段落中原有的内容
			int runsNum = paragraph.getRuns().size();
			for(int i = 0;i<runsNum;i++){
				paragraph.removeRun(0);
			}
			// The cursor on the paragraph's XML element marks where insertNewTbl places the new
			// table in the paragraph's body.
			XmlCursor cursor = paragraph.getCTP().newCursor();
			
			XWPFTable existTable = paragraph.getBody().insertNewTbl(cursor);
			
			
			generateTitlesRow(result.getTitles(), existTable);
			generateValueRow(result, existTable);
		} else {
			paddingChartToDocParagraph(result,paragraph);
		}
	}
	
	/**
	 * JSON-sourced version: clears the paragraph, inserts a table at it, fills header and data
	 * rows from dataValue and applies column widths from dateColWidth the same way drawTable does.
	 */
	private void drawTableOutTable(XWPFParagraph para, QueryStructureBean structure) throws Exception {
		
			int runsNum = para.getRuns().size();
			for(int i = 0;i<runsNum;i++){
				para.removeRun(0);
			}
			XmlCursor cursor = para.getCTP().newCursor();
			
			XWPFTable existTable = para.getBody().insertNewTbl(cursor);
			
			// Removes any rows the new table was created with, so the header built next becomes
			// row 0.
			this.clearTable(existTable);
			JSONObject json = JSONObject.fromObject(structure.getDataValue());
			this.generateTitlesRow(json, existTable);
			this.generateValueRow(json, existTable);
			
			Map<String, Integer> colName_colWidth = new HashMap<String, Integer>();
			JSONObject json_dataColWidth = null;
			// Without usable width JSON the empty map makes setColWidth split the width evenly.
			if (structure.getDateColWidth()==null || ("").equals(structure.getDateColWidth()) 
							|| ("null").equals(structure.getDateColWidth())) {
				
				
				
			}else{
				json_dataColWidth = JSONObject.fromObject(structure.getDateColWidth());
				colName_colWidth = this.dataColWidthToMap(json_dataColWidth,existTable);
			}
			
			// setColWidth needs at least one header cell.
			if (existTable.getRows().size() > 0 && existTable.getRows().get(0).getTableCells().size() > 0) {
				this.setColWidth(existTable, colName_colWidth);
			}else{
			   System.out.println("表格为空");
			}
	}

}
