/*
 * Reads and writes Excel cells with POI (HSSF) and JXL, and maintains per-component ".bsh" script
 * files and ".xls" data files stored under path/dataName/fileName. Each file operation first
 * passes the target through checkInBase, which rejects any canonical path outside the base
 * directory. Each data file's first sheet holds one row per ComponentData with five columns:
 * param, value, a type letter (O, C or I), a state letter (E, H or R) and a description. When
 * runId is 5, row 0 holds a header and data starts at row 1. checkExcelTitle compares the header
 * row of an imported sheet against configured texts and collects mismatches as preview rows.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.ComponentData;
import com.lormeria.util.EncodingDetectUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.List;

import jxl.write.Formula;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.rptdata.CaseConfigBean;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReadExcelCommanServiceImpl extends UserInfoDAO {

	// 读取excel文件内容
	protected String getValue(HSSFCell hssfCell) {
		String value = "";
		// Cell types without a case, such as blank, leave the result as "". Formula cells return
		// the formula text rather than its result, and dates use Date.toString.
		switch (hssfCell.getCellType()) {
		case Cell.CELL_TYPE_BOOLEAN:
			value = String.valueOf(hssfCell.getBooleanCellValue());
			break;
		case Cell.CELL_TYPE_ERROR:
			value = String.valueOf(hssfCell.getErrorCellValue());
			break;
		case Cell.CELL_TYPE_FORMULA:
			value = hssfCell.getCellFormula();
			break;
		case Cell.CELL_TYPE_NUMERIC:
			if (HSSFDateUtil.isCellDateFormatted(hssfCell)) {
				value = hssfCell.getDateCellValue().toString();
			} else {
				value = String.valueOf(hssfCell.getNumericCellValue());
			}
			break;
		case Cell.CELL_TYPE_STRING:
			value = hssfCell.getRichStringCellValue().getString();
			break;
		}
		return value;
	}

	/**
	 * Returns null when the sheet, row or cell is missing, whereas getStringCellValue returns ""
	 * for a null cell, so callers must handle both.
	 */
	protected String getCellStringValue(Sheet sheet, int rowNum, int column) {
		if(sheet == null){
			return null;
		}
		Row row = sheet.getRow(rowNum);
		if(row == null){
			return null;
		}
		Cell hssfCell = row.getCell(column);
		if (hssfCell == null){
			return null;
		}
		return getStringCellValue(hssfCell);
	}

	protected String getStringCellValue(Cell hssfCell) {
		if (hssfCell == null) {
			return "";
		}
		String value = "";
		switch (hssfCell.getCellType()) {
		case HSSFCell.CELL_TYPE_BOOLEAN:
			value = String.valueOf(hssfCell.getBooleanCellValue());
			break;
		case HSSFCell.CELL_TYPE_ERROR:
			value = String.valueOf(hssfCell.getErrorCellValue());
			break;
		case HSSFCell.CELL_TYPE_FORMULA:
			// A formula's cached result is tried as a number, then as a string, then as an error
			// code, because each POI getter throws IllegalStateException when the result has
			// another type.
			try{
				value = String.valueOf(hssfCell.getNumericCellValue());
			}catch(IllegalStateException e){
				try{
					value = String.valueOf(hssfCell.getRichStringCellValue());
				}catch(IllegalStateException e2){
					value = String.valueOf(hssfCell.getErrorCellValue());
				}
			}
			break;
		case HSSFCell.CELL_TYPE_NUMERIC:
			if (HSSFDateUtil.isCellDateFormatted(hssfCell)) {
				value = hssfCell.getDateCellValue().toLocaleString();
			} else {
				// 避免科学计数法及整数多余的小数位
				value = getNumericValue(hssfCell.getNumericCellValue());
			}
			 System.out.println(value);
			break;
		case HSSFCell.CELL_TYPE_STRING:
			value = hssfCell.getRichStringCellValue().getString();
			break;
		case HSSFCell.CELL_TYPE_BLANK:
			value = "";
			break;
		}
		return value;
	}

	private String getNumericValue(double value) {
		String num = "";
		// 避免科学计数法
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		
		String temp = nf.format(value);
		try {
			// Text such as "7.0", with exactly one character after the point and containing ".0",
			// is replaced by the value truncated to an int, giving "7"; on any exception the
			// formatted text is kept.
			if(temp.contains(".0") && temp.length() == (temp.indexOf(".") + 2)){
				num = String.valueOf(Integer.valueOf((int)value)) ;
			}else{
				num = temp;
			}
		} catch (Exception e) {
			num = temp;
		}
		return num;
	}

	protected void createCell(String name, int column, HSSFRow rTitleRow) {
		HSSFCell cTitleCell = rTitleRow.createCell(column);
		HSSFRichTextString hrts = new HSSFRichTextString(name);
		cTitleCell.setCellValue(hrts);
	}
	
	protected void createCellJXL(String name, int column,int rowIndex ,WritableSheet sheet){
		// The JXL Label is placed at (column, rowIndex). Write errors are only printed, so the
		// cell is silently missing from the sheet.
		Label label1 = new Label(column,rowIndex, name); //创建一个新的Label对象
		try {
			sheet.addCell(label1);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
  }
	
	protected void createCellLink(String name, int column, int rowIndex, WritableSheet sheet) {
		//获取全路径
		if (name.lastIndexOf("/") >= 0) {
			String linkPath = name.substring(0, name.lastIndexOf("/"));
			try {
				String[] parts = name.split("/");
				// For "docs/report.xls" the formula is HYPERLINK("docs","report.xls"). The link
				// target is everything before the last "/", and the shown text is the second
				// "/"-separated segment.
				StringBuilder formu = new StringBuilder(
						"HYPERLINK(\"").append(linkPath).append("\",\"")
					.append(parts[1]).append("\")");
				Formula formula = new Formula(column, rowIndex, formu.toString());
				sheet.addCell(formula);
			} catch (RowsExceededException e) {
				e.printStackTrace();
			} catch (WriteException e) {
				e.printStackTrace();
			}
		}
	  }
	
	private File checkInBase(String base, File file) throws IOException {
		// Both paths are canonicalized, so ".." segments and symbolic links are resolved before
		// comparison. A null or empty base falls back to the filesystem root.
		String basePath = new File(base == null || base.length() == 0 ? File.separator : base).getCanonicalPath();
		// The trailing separator stops a sibling with a longer name from passing: with base
		// "/data/a", the file "/data/ab/x" fails the check.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file path: " + file.getPath());
		}
		return file;
	}
	
	protected String trim(String value){
		// Strips every leading and trailing slash, so "//a/b/" becomes "a/b"; null is returned
		// unchanged.
		if (value == null) {
			return value;
		}
		while (value != null && value.startsWith("/")) {
			value = value.substring(1);
		}
		while (value != null && value.endsWith("/")) {
			value = value.substring(0,value.length()-1);
		}
		return value;
	}
	
	public String getScriptSource(ComponentBean componentBean,String path) throws IOException {

		StringBuffer sb = new StringBuffer();
		String filename ="";
		String directory = componentBean.getDataName();
		filename = componentBean.getScriptName();
		
		File file = null;
		// This path uses backslash separators, unlike the "/" used by the other file methods, and
		// it is checked against the base before anything is read.
		file = checkInBase(path, new File(path + "\\" + directory + "\\" + filename+".bsh"));
		
		String fileEncode = EncodingDetectUtil.getJavaEncode(path + "\\" + directory+ "\\" + filename+".bsh");
		System.out.println("文件编码格式为:" + fileEncode);
		BufferedReader reader = null;
		try {
			// A missing file yields an empty string rather than an error.
			if (file.exists()) {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),fileEncode));// 文件编码
				String tmpline = null;
				while ((tmpline = reader.readLine()) != null) {
					// Every line, including the last, is followed by "\n", whatever line endings
					// the file had.
					sb.append(tmpline).append("\n");
				}
				reader.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (reader != null) {
				reader.close();
			}
		}
		return sb.toString();
	}
	
	public void updateSript(String script,String dataName,String path,String fileName,String runId) throws IOException{
		
		PrintWriter out = null;
		File file = null;
		file = checkInBase(path, new File(path + "/" + dataName + "/" + fileName+".bsh"));
		try {
			// The encoding is detected before the old file is deleted, so the new script is
			// written in the encoding the previous file used.
			String fileEncode = EncodingDetectUtil.getJavaEncode(file.getAbsolutePath());
			System.out.println("文件编码格式为:" + fileEncode);
			if(file.exists()){
				file.delete();
			}
			file.createNewFile();
			// 输出到文件
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), fileEncode)));
	        out.write(script);  
	        out.flush();
	        out.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(out!=null){
				out.close();
			}
		}
	}
	
	public void updateDateSript(String dataName,String path,String fileName,List<ComponentData> componentDateList,int runId){
		
		// The data file is read, edited in memory and written back over itself; nothing happens if
		// it does not exist.
		File file = new File(path + "/" + dataName + "/" + fileName+".xls");

		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			checkInBase(path, file);
			// 输出到文件
			if(file.exists()){
				in = new FileInputStream(file);
	
				HSSFWorkbook  workbook =  new HSSFWorkbook(in);
				//获取sheet
				HSSFSheet sheet = workbook.getSheetAt(0);
				HSSFRow row = null;
				HSSFCell cell = null;
				ComponentData comitem = null;
				// Row 0 is a header when runId is 5, so updating starts at row 1; otherwise it
				// starts at row 0.
				int index = 1;
				if(runId != 5){
					index = 0;
				}
				String state = "R";
				String type = "I";
				for (int i = 0; i < componentDateList.size(); i++) {
					comitem = componentDateList.get(i);
					// Rows must already exist. A missing row makes getRow return null, the
					// resulting exception is caught below and the file is left unwritten. Only
					// columns 2 to 4 are replaced; param and value stay as they are.
					row = sheet.getRow(index++);
					cell = row.createCell(2);
					// showType 1 maps to "O", 2 to "C", and any other value to "I".
					if (comitem.getShowType().intValue() == 1) {
						type = "O";
					} else if (comitem.getShowType().intValue() == 2) {
						type = "C";
					} else {
						type = "I";
					}
					cell.setCellValue(type);
					cell = row.createCell(3);
					// readType 0 maps to "E", 2 to "H" and 1 to "R". Any other value keeps the
					// letter from the previous row, starting with "R".
					if (comitem.getReadType().intValue() == 0) {
						state = "E";
					} else if (comitem.getReadType().intValue() == 2) {
						state = "H";
					} else if (comitem.getReadType().intValue() == 1) {
						state = "R";
					}
					cell.setCellValue(state);
					cell = row.createCell(4);	
					cell.setCellValue(comitem.getDescription());
				}
				// The workbook is saved only after all rows are edited, so an exception partway
				// through leaves the file on disk unchanged.
				out = new FileOutputStream(file);
				workbook.write(out);
				in.close();
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
		
	}
	
	public void insertDateSript(String dataName,String path,String fileName,List<ComponentData> componentDateList,int lineNumber,int runId){
		
		File file = new File(path + "/" + dataName + "/" + fileName+".xls");

		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			checkInBase(path, file);
			if(file.exists()){
				in = new FileInputStream(file);
				HSSFWorkbook  workbook =  new HSSFWorkbook(in);
				HSSFSheet sheet = workbook.getSheetAt(0);
				HSSFRow row = null;
				HSSFCell cell = null;
				ComponentData comitem = null;
				String state = "R";
				String type = "I";
				
				// lineNumber is used as the row index when runId is 5 and reduced by one
				// otherwise: lineNumber 3 gives row 3 or row 2.
				int rowNum = lineNumber;
				if(runId != 5){
					rowNum -= 1;
				}
				
				for (int i = 0; i < componentDateList.size(); i++) {
					// Each item gets a freshly created row at consecutive indexes, with all five
					// columns filled.
					row = sheet.createRow(rowNum++);
					comitem = componentDateList.get(i);
					cell = row.createCell(0);
					cell.setCellValue(comitem.getParam());
					
					cell = row.createCell(1);
					cell.setCellValue(comitem.getValue());
					
					cell = row.createCell(2);
					if (comitem.getShowType().intValue() == 1) {
						type = "O";
					} else if (comitem.getShowType().intValue() == 2) {
						type = "C";
					} else {
						type = "I";
					}
					cell.setCellValue(type);
					
					cell = row.createCell(3);
					if (comitem.getReadType().intValue() == 0) {
						state = "E";
					} else if (comitem.getReadType().intValue() == 2) {
						state = "H";
					} else if (comitem.getReadType().intValue() == 1) {
						state = "R";
					}
					cell.setCellValue(state);
					cell = row.createCell(4);	
					cell.setCellValue(comitem.getDescription());
				}
				out = new FileOutputStream(file);
				workbook.write(out);
				in.close();
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
			
	}
	
	public void deleteDateSript(String dataName,String path,String fileName,List<ComponentData> componentDateList,int runId){
		File file = new File(path + "/" + dataName + "/" + fileName+".xls");

		try {
			// The base check runs before the existence check; a path outside the base throws into
			// the catch, and nothing is written.
			checkInBase(path, file);
			// 输出到文件
			if(file.exists()){
				// This runs only when the file already exists. The new workbook is written to a
				// temporary file first and then replaces the old file, so a failure while writing
				// leaves the old file in place. The sheet is rebuilt solely from componentDateList.
				HSSFWorkbook  workbook =  new HSSFWorkbook();
				//创建sheet
				HSSFSheet sheet = workbook.createSheet("Sheet1");
				HSSFRow row = null;
				HSSFCell cell = null;
				ComponentData comitem = null;
				String state = "R";
				String type = "I";
				int index = 0;
				// With runId 5, the header row is recreated first, matching the row offset used by
				// updateDateSript.
				if(runId == 5){
					row = sheet.createRow(index++);
					cell = row.createCell(0);
					cell.setCellValue("栏位");
					cell = row.createCell(1);
					cell.setCellValue("默认值");
					cell = row.createCell(2);
					cell.setCellValue("栏位类型");
					cell = row.createCell(3);
					cell.setCellValue("栏位状态");
					cell = row.createCell(4);
					cell.setCellValue("描述");
				}
				for (int i = 0; i < componentDateList.size(); i++) {
					comitem = componentDateList.get(i);
					row = sheet.createRow(index++);
					cell = row.createCell(0);
					cell.setCellValue(comitem.getParam());
					
					cell = row.createCell(1);
					cell.setCellValue(comitem.getValue());
					
					cell = row.createCell(2);
					if (comitem.getShowType().intValue() == 1) {
						type = "O";
					} else if (comitem.getShowType().intValue() == 2) {
						type = "C";
					} else {
						type = "I";
					}
					cell.setCellValue(type);
					
					cell = row.createCell(3);
					if (comitem.getReadType().intValue() == 0) {
						state = "E";
					} else if (comitem.getReadType().intValue() == 2) {
						state = "H";
					} else if (comitem.getReadType().intValue() == 1) {
						state = "R";
					}
					cell.setCellValue(state);
					cell = row.createCell(4);	
					cell.setCellValue(comitem.getDescription());
				}
				File tmp = new File(file.getPath() + ".tmp");
				FileOutputStream out = new FileOutputStream(tmp);
				try {
					workbook.write(out);
				} finally {
					out.close();
				}
				file.delete();
				if (!tmp.renameTo(file)) {
					throw new IOException("Cannot replace file: " + file.getPath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Shared logger for the class; only the four-argument updateSript writes to it.
	 */
	private static Log log = LogFactory
	.getLog(ReadExcelCommanServiceImpl.class);

	/**
	 * get Cell Object
	 * 
	 * @param sheet
	 * @param row
	 * @param column
	 * @return
	 */
	protected Cell getCell(Sheet  sheet, int row, int column) {
		// A missing sheet or row gives null, but a missing cell is created in place, so this call
		// can change the sheet.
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
		// Unlike the five-argument overload, this writes the bytes in the platform default charset
		// without detecting the old file's encoding. The old file is deleted before the try, so a
		// failed write leaves no file.
		OutputStream out = null;
		File file = null;
		file = checkInBase(path, new File(path+"/"+dataName+"/" + fileName + ".bsh"));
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
		// A sheet without a header row is rejected with an exception rather than reported in arr.
		if(row0==null)
			throw new RuntimeException("列头配置不正确！");
			//得到excel中列中的文字
			List<String> sheetList = new ArrayList<String>();
			for(int x=0;x<boj.size();x++){
				Object [] boji=boj.get(x);
				int cloum=Integer.parseInt(boji[1].toString());
				// The configured column is 1-based, so it is reduced by one. A missing cell reads
				// as "" via getStringCellValue.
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
					// The mismatching sheet's row lists all of its actual header texts, keyed 1 to
					// n in configuration order, under its sheet name.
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
