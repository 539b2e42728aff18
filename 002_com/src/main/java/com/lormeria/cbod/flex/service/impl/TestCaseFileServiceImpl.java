/*
 * Reads a binary .xls workbook with Apache POI's HSSF classes. importCaseFile hands the request
 * JSON to readExcle, which opens the file at filePath and visits each sheet from start_page_index
 * to the last. readSheet visits each existing row of a sheet, readCell visits each existing cell
 * of a row, and getValue turns one cell into a string according to its type.
 */
package com.lormeria.cbod.flex.service.impl;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class TestCaseFileServiceImpl{
	
	private static Log log = LogFactory.getLog(TestCaseFileServiceImpl.class);
	/**
	 * A failure while reading is logged and thrown on to the caller.
	 */
	public JSONObject importCaseFile(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {
			readExcle(param);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return returnObj;
	}
	
	public void readExcle(JSONObject param) throws Exception{

		List<HashMap<String,String>> fileCaseList = new ArrayList<HashMap<String,String>>();
		List<HashMap<String,String>> fileStepList = new ArrayList<HashMap<String,String>>();
		
		String file_path = param.getString("filePath") ;
		File file = new File(file_path) ;
		FileInputStream fileInput = new FileInputStream(file);
		HSSFWorkbook workBook = new HSSFWorkbook(fileInput);
		int sheet_num = workBook.getNumberOfSheets();
		System.out.println("sheet page number : "+ sheet_num);
		int sheet_start_index = 0;
		sheet_start_index = param.getInt("start_page_index") ;
		// Sheet indexes are zero-based, so with 3 sheets the start may be at most 2: a start of 2
		// reads only the last sheet, and a start of 3 throws.
		if(sheet_start_index > sheet_num -1 ){
			System.out.println("起始页不在页数范围内!");
			throw new Exception("起始页不在页数范围内!");
		}
		
		
		for (int i = sheet_start_index; i < sheet_num; i++) {
			HSSFSheet sheet = workBook.getSheetAt(i);
			readSheet( sheet, fileCaseList, fileStepList) ;
		}
	
	}
	
	public void readSheet(HSSFSheet sheet , List<HashMap<String,String>> fileCaseList, List<HashMap<String,String>> fileStepList){
		
		HashMap<String,String> fileCase = new HashMap<String,String>();
		HashMap<String,String> fielStep = new HashMap<String,String>() ;
		
		// getLastRowNum is zero-based, hence the +1: a sheet whose last row is index 4 gives 5
		// passes over 0..4. getRow returns null for rows that were never created, and those rows
		// are skipped.
		int row_num = sheet.getLastRowNum() + 1;
		for(int i=0 ; i<row_num ; i++ ){
			HSSFRow row = sheet.getRow(i) ;
			if( row!= null)
			readCell(row, fileCase , fielStep) ;
		}
		
	}
	
	public void readCell(HSSFRow row , HashMap<String,String> fileCase , HashMap<String,String> fielStep){
		int case_dir_Index = -1;
		int case_name_index = -1;
		int case_version_index = -1;
		int case_premise_index = -1;
		int case_desc_index = -1;
		String value = null;
		
		//获取行的列数
		int cell_num = row.getLastCellNum();
		HSSFCell cell = row.getCell(case_name_index) ;
		if(case_name_index >= 0 && cell == null) return ;
		
		//遍历每一个cell
		for(int i=0 ; i<cell_num ; i++){
			// getLastCellNum is already one past the last cell index, so i < cell_num reaches
			// every cell. A row with no cells gives -1, and the loop does not run.
			cell = row.getCell(i) ;
			if(cell != null )
				value = getValue(cell) ;
		}
	}
	
	public String getValue(HSSFCell cell) {  
        String value="";  
        
        switch (cell.getCellType()) {
			//数字单元格
		case HSSFCell.CELL_TYPE_NUMERIC:
            if (HSSFDateUtil.isCellDateFormatted(cell)) {  
                // The date comes out in java.util.Date.toString form, using the JVM's default time
                // zone.
                value = cell.getDateCellValue().toString();
				
			}else{
				// Numbers keep Java's double form, so an integer 5 reads as "5.0".
				value = String.valueOf(cell.getNumericCellValue());
			}
			break;
			//字符串类型
		case HSSFCell.CELL_TYPE_STRING:
			value = cell.getRichStringCellValue().getString();
			break;
			//公式类型
		case HSSFCell.CELL_TYPE_FORMULA:
			// This is the formula text, such as "SUM(A1:A3)", not its computed result.
			value = cell.getCellFormula();
			break;
		case HSSFCell.CELL_TYPE_BOOLEAN:
			value = String.valueOf(cell.getBooleanCellValue());
			break;
		case HSSFCell.CELL_TYPE_ERROR:
			value = String.valueOf(cell.getErrorCellValue());
			break;
		// Blank cells and any type not listed above yield an empty string.
		default:

			break;
		}
         return value;  
	}
	
	
	
}
