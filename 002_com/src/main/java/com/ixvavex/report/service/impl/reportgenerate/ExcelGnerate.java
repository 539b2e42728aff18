/*
 * Builds an Excel workbook (HSSF) from a report template, with one sheet for each layout that
 * references a query item. For each layout, generate parses a query structure from the layout
 * description and fills it through the report template service. It then obtains a result: for
 * source type 0 from a query processor, and for source type 1 (data types 1 to 3) by wrapping the
 * structure around the layout's stored data value. It formats the result and dispatches to a draw
 * method that writes a SQL result grid, a text pair, a JSON table or an embedded picture. Any
 * failure along the way is rethrown as a report exception.
 */
package com.ixvavex.report.service.impl.reportgenerate;

import com.ixvavex.report.QueryInfoType;
import com.ixvavex.report.docgenerate.DocGenerate;
import com.ixvavex.report.engine.QueryInfoProcessor;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.exception.ChartEngineException;
import com.ixvavex.report.exception.DrawTableException;
import com.ixvavex.report.exception.PaddingQueryInfoException;
import com.ixvavex.report.exception.ResolveException;
import com.ixvavex.report.formater.FormaterBuilder;
import com.ixvavex.report.formater.FormaterType;
import com.ixvavex.report.mapping.TmReportLayout;
import com.ixvavex.report.mapping.TmReportTemplate;
import com.ixvavex.report.service.IReportTemplateService;
import com.ixvavex.report.utils.ReportUtil;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.ValidationUtil;
import com.lormeria.cbod.flex.Factory.ServiceFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelGnerate implements DocGenerate {

	/**
	 * Reassigned from the service factory at the start of every generate call, so it is shared
	 * across calls on the same instance.
	 */
	IReportTemplateService reportTemplateService = null;
	
	static Log log = LogFactory.getLog(ExcelGnerate.class);
	
	/**
	 * Excel生成入口
	 * 
	 */
	@Override
	public Object generate(TmReportTemplate reportTemplate, String path, String picPath) throws Exception {

		reportTemplateService = ServiceFactory.getInstance().getReportTemplateService();
		
		QueryResultBean result;
		
		QueryStructureBean structure = null;
		
		HSSFWorkbook wb = new HSSFWorkbook();
		
		// One-based sheet counter that increases only after a sheet is drawn, so it also counts
		// the sheets created plus one.
		int index = 1;
		
		Map<String, TmReportLayout> layoutMap = null;
		
		try {
			layoutMap = ReportUtil.layoutsToMap(reportTemplate.getTmReportLayouts());
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			throw new Exception("获取模板关联的数据项失败.");
		}
		
		/**
		 * 封装每个报表表单数据
		 */
		for(TmReportLayout layout : reportTemplate.getTmReportLayouts()) {
			// Skips layouts with no referenced query code or a reference type of 0, and no sheet
			// is created for them.
			if(StringUtil.isBlank(layout.getRefQueryinfoCode()) || layout.getRefInfoType().intValue() == 0) continue; 
			//获取查询结构
			try {
				structure = ReportUtil.analysisQueryKey(layout.getDescription());
			}catch(Exception e) {
				log.error(e.getMessage(), e);
				throw new ResolveException();
			}
			
			//在结构的基础上，获取查询条件、视图、面板，报表分类信息并进行封装
			try {
				reportTemplateService.paddingStructureFromDB(structure, null, null);
				//替换参数中的@ProjectId！@
				ReportUtil.replacePojectIdInParameter(reportTemplate, structure);
				result = null;
			}catch (Exception e) {
				log.error(e.getMessage(), e);
				throw new PaddingQueryInfoException("获得报表引用的数据异常,可能数据行被删除或者改变.");
			}
			
			/**
			 * 获取查询后的数据
			 */
			try {
				if(structure.getSourceType().intValue() == 0) {
					result = QueryInfoProcessor.getQueryInfoProcessor(QueryInfoType.getQueryInfoType(structure.getQueryInfoType())).process(structure);
				}else if((structure.getSourceType().intValue() == 1) && structure.getDataType().intValue() == 1 ||
						(structure.getSourceType().intValue() == 1 && structure.getDataType().intValue() == 2) || 
						(structure.getSourceType().intValue() == 1 && structure.getDataType().intValue() == 3)){
					// The layout map is keyed so that a structure's code mask finds its layout;
					// when found, that layout's stored data value replaces the structure's data
					// value before the text, table or picture is drawn.
					if(layoutMap.containsKey(structure.getCodeMask())) {
						structure.setDataValue(layoutMap.get(structure.getCodeMask()).getDataValue());
					}
					result = getQueryInfoText(structure);
				}
			} catch (Exception e) {
				throw new ResolveException("获得报表引用的数据异常,可能数据项被删除或者改变.");
			}
			
			/**
			 * 格式化生成图表
			 */
			Map parameterMap = new HashMap();
			try {
				// Only query results (source type 0) go through the DATALIST formatter, which
				// receives the result and template through the parameter map.
				if(structure.getSourceType().intValue() == 0) {
					parameterMap.put("queryResult", result);
					parameterMap.put("reportTemplate", reportTemplate);
					
					FormaterBuilder.getFormater(FormaterType.DATALIST.getValue()).formartResult(parameterMap);
				}
				
			}catch(Exception e) {
				log.error(e.getMessage(), e);
				// A chart engine failure keeps its message in the DrawTableException, while any
				// other failure becomes a DrawTableException without a message.
				if(e instanceof ChartEngineException) {
					throw new DrawTableException(e.getMessage());
				}else {
					throw new DrawTableException();
				}
			}
			
			String sheetName = "";
			// Names shorter than 25 characters are kept as they are, and longer ones are cut to
			// their first 24. For example, a 30-character name on the third sheet becomes its
			// first 24 characters plus "(3)".
			if(result.getQueryStructure().getName().length() < 25) {
				sheetName = result.getQueryStructure().getName();
			}else {
				sheetName = result.getQueryStructure().getName().substring(0, 24);
			}
			HSSFSheet sheet = wb.createSheet(sheetName + "("+index+")");
			HSSFRow row = sheet.createRow(0);
			
			try {
				if(structure.getSourceType().intValue() == 0) {
					drawQueryInfoSql(sheet, row, result);
				}else if(structure.getSourceType().intValue() == 1 && structure.getDataType().intValue() == 1) {
					drawQueryInfoText(sheet, row, structure);
				}else if(structure.getSourceType().intValue() == 1 && structure.getDataType().intValue() == 2) {
					drawQueryInfoTable(sheet, row, structure);
				}else if(structure.getSourceType().intValue() == 1 && structure.getDataType().intValue() == 3) {
					drawQueryInfoPicture(wb, sheet, row, structure, picPath);
				}
			} catch(Exception e) {
				log.error(e.getMessage(), e);
				throw new Exception(e);
			}
			
			index++;
		}
		
		// Index still 1 means no layout produced a sheet, so an empty "sheet1" is added because a
		// workbook needs at least one sheet.
		if(index == 1) {
			wb.createSheet("sheet1");
		}

		return wb;
	}

	/**
	 * Builds a result with no values that only carries the structure, for source type 1 items
	 * whose content is the structure's data value.
	 */
	public QueryResultBean getQueryInfoText(QueryStructureBean structure) {
		QueryResultBean result = new QueryResultBean();
		result.setQueryStructure(structure);
		
		return result;
	}
	
	public void drawQueryInfoPicture(HSSFWorkbook wb, HSSFSheet sheet, HSSFRow row, QueryStructureBean structure, String picPath) throws IOException {
		ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
		BufferedImage bufferImg = ImageIO.read(resolvePicture(picPath, structure.getDataValue()));
		// Images with alpha are painted onto a white RGB canvas, so transparent areas become white
		// before the JPEG encoding below.
		if(bufferImg.getColorModel().hasAlpha()) {
			BufferedImage rgbImg = new BufferedImage(bufferImg.getWidth(), bufferImg.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgbImg.createGraphics();
			g.drawImage(bufferImg, 0, 0, Color.WHITE, null);
			g.dispose();
			bufferImg = rgbImg;
		}
		// ImageIO.write returns false when no writer accepts the image, which is turned into an
		// IOException naming the data value.
		if(!ImageIO.write(bufferImg, "jpg", byteArrayOut)) {
			throw new IOException("图片无法转换为JPEG: " + structure.getDataValue());
		}

		int width = bufferImg.getWidth();
		int height = bufferImg.getHeight();
		//按每列72像素估算图片所占列数
		int widthCol = (int)Math.ceil(width / 72D - 1);//减1：空1列
		//按每行18像素估算图片所占行数
		int heightCol = (int)Math.ceil(height / 18D - 1);//减1：空1行

		HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
		HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0,255, 255,(short) 0, 0, (short)widthCol, heightCol); //最后2个参数:指定结束列、结束行;
		anchor.setAnchorType(3);
		patriarch.createPicture(anchor, wb.addPicture(byteArrayOut.toByteArray(), HSSFWorkbook.PICTURE_TYPE_JPEG));
	}
	
	/**
	 * Resolves the name against picPath and throws unless the canonical file lies under the
	 * canonical base directory. This rejects, for example, names containing ".." that lead outside
	 * it.
	 */
	private static File resolvePicture(String picPath, String name) throws IOException {
		File baseDir = new File(picPath + File.separator).getCanonicalFile();
		File file = new File(picPath + File.separator + name).getCanonicalFile();
		String basePath = baseDir.getPath();
		// The trailing separator stops a sibling directory that shares the prefix, such as "pics2"
		// next to "pics", from passing the check.
		if(!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if(!file.getPath().startsWith(basePath)) {
			throw new IOException("图片路径无效: " + name);
		}
		return file;
	}
	
	/**
	 * Writes the item code in A1 and its data value in A2.
	 */
	public void drawQueryInfoText(HSSFSheet sheet, HSSFRow row, QueryStructureBean structure) {
		HSSFCell cell = row.createCell(0);
		cell.setCellValue(structure.getCode());
		HSSFRow nextRow = sheet.createRow(1);
		HSSFCell nextCell = nextRow.createCell(0);
		nextCell.setCellValue(structure.getDataValue());
	}
	
	public void drawQueryInfoSql(HSSFSheet sheet, HSSFRow row, QueryResultBean result) {
		
		/**
		 * 画title
		 */
		for(QueryTitleBean title : result.getQueryStructure().getTitles()) {
			
			int cellNumber = 0;
			// POI returns -1 for a row with no cells and otherwise returns the last cell index
			// plus one, so each title is appended in the next free column.
			if(row.getLastCellNum() != -1) {
				cellNumber = row.getLastCellNum();
			}
			HSSFCell cell = row.createCell(cellNumber);
			if(ValidationUtil.isNotEmpty(title.getDefaultDispName())) {
				cell.setCellValue(title.getDefaultDispName());
			}else {
				cell.setCellValue(title.getName());
			}
		}
		
		int valueRowIndex = 1;
		// Value row i (starting at 1) holds values entry i − 1, directly under the header row 0.
		for(int i = 1; i <= result.getValues().size(); i++) {
			System.out.println(sheet.getLastRowNum());
			HSSFRow valueRow = sheet.createRow(valueRowIndex);
			// Headers come from the structure's titles, while the cell values are looked up by the
			// result's own titles through each title's original identifier key.
			for(QueryTitleBean title : result.getTitles()) {
				int cellNumber = 0;
				if(valueRow.getLastCellNum() != -1) {
					cellNumber = valueRow.getLastCellNum();
				}
				HSSFCell cell = valueRow.createCell(cellNumber);
				
				try {
					cell.setCellValue(result.getValues().get(i - 1).get(title.getOriginalIndentifierKey()).getValue().toString());
				}catch(Exception e) {
					cell.setCellValue("");
				}
			}
			
			valueRowIndex++;
		}
		
	}
	
	/**
	 * Expects JSON such as {"title":[{"headText":"Name","dataField":"n"}],"value":[{"n":"x"}]}:
	 * the headText values form row 0, and each value object fills one row with its fields in title
	 * order.
	 */
	public void drawQueryInfoTable(HSSFSheet sheet, HSSFRow row, QueryStructureBean structure) {
		JSONObject json = JSONObject.fromObject(structure.getDataValue());
		
		JSONArray titleArr = json.getJSONArray("title");
		for(int i = 0; i < titleArr.size(); i++) {
			JSONObject title = titleArr.getJSONObject(i);
			HSSFCell cell = row.createCell(i);
			cell.setCellValue(title.getString("headText"));
		}
		
		JSONArray valueArr = json.getJSONArray("value");
		for(int i = 1; i <= valueArr.size(); i++) {
			HSSFRow valueRow = sheet.createRow(i);
			JSONObject valueJson = valueArr.getJSONObject(i - 1);
			for(int j = 0; j < titleArr.size(); j++) {
				JSONObject titleJson = titleArr.getJSONObject(j);
				HSSFCell valueCell = valueRow.createCell(j);
				// getString on a field that a value object lacks makes the json-lib call throw,
				// which generate rethrows wrapped in an Exception.
				valueCell.setCellValue(valueJson.getString(titleJson.getString("dataField")));
			}
		}
	}

}
