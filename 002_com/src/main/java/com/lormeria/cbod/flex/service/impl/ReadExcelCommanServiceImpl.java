package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.rptdata.CaseConfigBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class ReadExcelCommanServiceImpl extends DbConnection {
	private static Log log = LogFactory
	.getLog(ReadExcelCommanServiceImpl.class);

	protected String getValue(HSSFCell cell) {
		String value = "";
		switch (cell.getCellType()) {
		
		case HSSFCell.CELL_TYPE_ERROR:
		{
			value=String.valueOf(cell.getErrorCellValue());
			break;
		}
		case HSSFCell.CELL_TYPE_BOOLEAN:
		{		
			value=String.valueOf(cell.getBooleanCellValue());
			break;
		}
		case HSSFCell.CELL_TYPE_NUMERIC:
		{
			if (HSSFDateUtil.isCellDateFormatted(cell)) {			
				value=cell.getDateCellValue().toString();
			} else {
				value=String.valueOf(cell.getNumericCellValue());
			}

			break;
		}
		case HSSFCell.CELL_TYPE_STRING:
		{
			value=cell.getRichStringCellValue().getString();
			break;
		}
		case HSSFCell.CELL_TYPE_FORMULA:
		{
			value=cell.getCellFormula();
			break;
		}
		}
		return value;
	}

	/**
	 * get Cell Object
	 * 
	 * @param sheet
	 * @param row
	 * @param column
	 * @return
	 */
	protected Cell getCell(Sheet  sheet, int row, int column) {
		if (sheet == null)
			return null;
		Row hssfRow = sheet.getRow(row);
		if (hssfRow == null)
			return null;
		Cell cell = hssfRow.getCell(column);
		if (cell == null)
			cell = hssfRow.createCell(column);
		return cell;
	}

	/**
	 * get Cell Value of String
	 * 
	 * @param sheet
	 * @param row
	 * @param col
	 * @return Cell String value
	 */
	protected String getCellStringValue(Sheet sheet, int row, int col) {
		if (sheet == null)
			return null;
		Row hssfRow = sheet.getRow(row);
		if (hssfRow == null)
			return null;
		Cell cell = hssfRow.getCell(col);
		return getStringCellValue(cell);
	}

	/**
	 * get Cell value and convert to String
	 * 
	 * @param cell
	 * @return
	 */
	protected String getStringCellValue(Cell cell) {
		String value="";
		
		if(null == cell) {
			return "";
		}
		
		DateFormat df;
		switch (cell.getCellType()) {
		case Cell.CELL_TYPE_BLANK:	
		{
			value="";			
			break;
		}
		case Cell.CELL_TYPE_ERROR:
		{
			value=String.valueOf(cell.getErrorCellValue());
			break;
		}
		case Cell.CELL_TYPE_BOOLEAN:
		{
			value=String.valueOf(cell.getBooleanCellValue());
			break;
		}
		case Cell.CELL_TYPE_NUMERIC:
		{
			if (HSSFDateUtil.isCellDateFormatted(cell)) {
				df = new SimpleDateFormat("yyyy-MM-dd");
				value=df.format(cell.getDateCellValue());;			
			}else{
				value=getNumericValue(cell.getNumericCellValue());
			}	
			break;
		}
		case Cell.CELL_TYPE_STRING:
		{
			value=cell.getRichStringCellValue().getString();
			break;
		}
		case Cell.CELL_TYPE_FORMULA:
		{
			value=cell.getCellFormula();
			break;
		}
	
		default:
			value= "";
		}
		
		return value;
	}

	/**
	 * 取代POI取得的numberValue
	 * 
	 * @param value
	 * @return
	 */
	private String getNumericValue(double value) {
		String num = "";
		String temp = String.valueOf(value);
		try {
			if (temp.contains(".0")) {
				if (temp.length() == temp.indexOf(".") + 2) {
					num = String.valueOf(Integer.valueOf((int) value));
				} else {
					num = temp;
				}
			} else {
				num = temp;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			num = temp;
		}
		return num;
	}

	/**
	 * 创建Excel表头
	 */
	protected void createCell(String name, int column, HSSFRow rTitleRow) {
		HSSFCell cTitleCell = rTitleRow.createCell(column);
		HSSFRichTextString hrts = new HSSFRichTextString(name);
		cTitleCell.setCellValue(hrts);
	}

	protected void createCellJXL(String name, int column, int rowIndex, WritableSheet sheet) {
		Label label1 = new Label(column , rowIndex , name);
		try {
			sheet.addCell(label1);
		} catch (RowsExceededException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (WriteException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}

	}

	protected String trim(String value) {
		if (value == null) {
			return value;
		}
		while (value.startsWith("/")) {
			value = value.substring(1);
		}
		while (value.endsWith("/")) {
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}
	/**
	 * 写入脚本文件(.bsh)
	 * 
	 * @param script
	 * @param dataName
	 * @param path
	 * @param fileName
	 * @throws IOException
	 */
	public void updateSript(String script, String dataName, String path,
			String fileName) throws IOException {
		OutputStream out = null;
		File file = null;
		file = new File(path+"/"+dataName+"/" + fileName + ".bsh");
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			out = new FileOutputStream(file);
			byte[] bytes = script.getBytes();
			out.write(bytes);
		} catch (IOException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			if (out != null)
				out.close();
		}
	}
	
	/**
	 * 检查相应列的对应表头是否符合
	 * @param shSet
	 * @param configBean
	 * @param sheetName
	 * @param arr
	 */
	public void checkExcelTitle(Sheet shSet,CaseConfigBean configBean,String sheetName,JSONArray arr){
		//得到配置信息(只比对配置信息中的一部分)(行号，列号,列中的文字,模板中的文字)
		List<Object[]> boj = configBean.getCaseColumList();
		Row row0=null;
		//如果列头配置信息错误
		row0=shSet.getRow(0);
		if(row0==null)
			throw new RuntimeException("列头配置不正确！");
			//得到excel中列中的文字
			List<String> sheetList = new ArrayList<String>();
			for(int x=0;x<boj.size();x++){
				Object [] boji=boj.get(x);
				int cloum=Integer.parseInt(boji[1].toString());
				Cell cell = row0.getCell(cloum-1);
				sheetList.add(getStringCellValue(cell));
			}
			//对比模板中的列中的文字与excel中拿到的文字进行比对
			for(int y=0;y<boj.size();y++){
				Object [] boji=boj.get(y);
				//取得配置信息中的模版文字
				String temp = boji[boji.length-1].toString();
				//如果相等继续往下操作，但是不相等的话要预览提示数据
				if(!temp.trim().equals(sheetList.get(y).trim())){
					//如果是第一次的话预览预览表头
					if(arr.size()==0){
						JSONObject title = new JSONObject();
						title.put("sheet", "列数");
						for(int h=0;h<boj.size();h++){
							Object [] boji1=boj.get(h);
							title.put(h+1, "第"+boji1[1]+"列");
						}
						arr.add(title);
						JSONObject obj = new JSONObject();
						obj.put("sheet", "模版");
						for(int h=0;h<boj.size();h++){
							Object [] boji1=boj.get(h);
							obj.put(h+1, boji1[boji1.length-1].toString().trim());
						}
						arr.add(obj);
					}
					JSONObject sheetObj = new JSONObject();
					sheetObj.put("sheet", sheetName);
					for(int s=0;s<sheetList.size();s++){
						sheetObj.put(s+1, sheetList.get(s));
					}
					arr.add(sheetObj);
					return ;
				}				
			}		
	}
}
