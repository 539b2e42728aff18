/*
 * Reads an Excel .xls workbook with Apache POI, starting at a chosen sheet, and turns each cell
 * into a string. The file path comes from the "filePath" key of the JSON parameter and the first
 * sheet index from "start_page_index". Control runs importCaseFile → readExcle → readSheet for
 * each sheet → readCell for each non-null row → getValue for each non-null cell. The lists made in
 * readExcle and the maps made in readSheet are passed down this chain.
 */
package com.lormeria.cbod.flex.service.impl;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class TestCaseFileServiceImpl {
	
	/**
	 * Returns the new JSONObject exactly as created, with no keys put into it here. Any exception
	 * from reading is printed and rethrown wrapped in a RuntimeException, so callers see read
	 * failures as unchecked.
	 */
	public JSONObject importCaseFile(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {
			readExcle(param);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return returnObj;
	}
	
	public void readExcle(JSONObject param) throws Exception{
		List<HashMap<String,String>> fileCaseList =new ArrayList<HashMap<String,String>>();
		List<HashMap<String,String>> fileStepList =new ArrayList<HashMap<String,String>>();
		String file_path = param.getString("filePath");
		File file = new File(file_path);
		HSSFWorkbook workBook;
		// Try-with-resources closes the input stream as soon as the HSSFWorkbook constructor has
		// read it; the workbook is used after the stream is closed.
		try (FileInputStream fileInput = new FileInputStream(file)) {
			workBook = new HSSFWorkbook(fileInput);
		}
		HSSFSheet sheet = null;
		int sheet_num = workBook.getNumberOfSheets();
		System.out.println("sheet page number : "+ sheet_num);
		int sheet_start_index = 0;
		sheet_start_index = param.getInt("start_page_index");
		// The valid start range is 0 to sheet_num - 1. For example, with 3 sheets a start index of
		// 3 throws, while 2 reads only the last sheet.
		if(sheet_start_index > sheet_num -1){
			System.out.println("起始页不在页数范围内!");
			throw new Exception("起始页不在页数范围内!");
		}
		for(int i=sheet_start_index;i<sheet_num;i++){
			sheet = workBook.getSheetAt(i);
			readSheet(sheet,fileCaseList, fileStepList);
		}
		
		
	}
	
	public void readSheet(HSSFSheet sheet, List<HashMap<String,String>> fileCaseList,List<HashMap<String,String>> fileStepList){
		HSSFRow row = null;
		// One fileCase and fielStep pair is created per sheet and shared by every row of that
		// sheet.
		HashMap<String,String> fileCase = new HashMap<String,String>();
		HashMap<String,String> fielStep = new HashMap<String,String>();
		// getLastRowNum is zero-based, so adding 1 gives the loop bound. For a last row index of 9
		// the loop visits rows 0 to 9, and getRow returns null for rows never written, which are
		// skipped.
		int row_num = sheet.getLastRowNum() + 1;
		for(int i=0;i<row_num;i++){
			row = sheet.getRow(i);
			if(row != null){
				readCell(row,fileCase,fielStep);
			}
		}
	}
	
	public void readCell(HSSFRow row, HashMap<String,String> fileCase,HashMap<String,String> fielStep){
		int case_dir_Index = -1;
		int case_name_index = -1;
		int case_version_index = -1;
		int case_premise_index = -1;
		int case_desc_index = -1;
		String value=null;
		// POI's getLastCellNum is one past the last cell index and is -1 for a row with no cells,
		// in which case the loop below does not run.
		int cell_num = row.getLastCellNum();
		HSSFCell cell = row.getCell(case_name_index);
		if(case_name_index >= 0 && cell == null){
			return;
		}
		for(int i=0;i<cell_num;i++){
			cell = row.getCell(i);
			if(cell != null){
				value = getValue(cell);
			}			
		}
	}
	
	/**
	 * Cell text depends on the cell type. A date-formatted numeric gives Date.toString(). A plain
	 * numeric gives the double's text, e.g. 5 becomes "5.0". A formula gives the formula text
	 * rather than its result. An error gives its numeric error code. Blank or other types give "".
	 */
	public  String getValue(HSSFCell cell) { 
        String value=""; 
        switch (cell.getCellType()) { 
        case HSSFCell.CELL_TYPE_NUMERIC: 
            // 日期  
            if (HSSFDateUtil.isCellDateFormatted(cell)) { 
            	value = cell.getDateCellValue().toString(); 
            } else { 
                value = String.valueOf(cell.getNumericCellValue()); 
            } 
            break; 
        case HSSFCell.CELL_TYPE_STRING: 
            // 字符串 
            value = cell.getRichStringCellValue().getString(); 
            break; 
        case HSSFCell.CELL_TYPE_FORMULA: 
            // 公式  
            value = cell.getCellFormula(); 
            break; 
        case HSSFCell.CELL_TYPE_BOOLEAN: 
            // 布尔  
            value = String.valueOf(cell.getBooleanCellValue()); 
            break; 
        case HSSFCell.CELL_TYPE_ERROR: 
            // 错误  
            value = String.valueOf(cell.getErrorCellValue()); 
            break; 
        default: 
            break; 
        } 
        return value; 
    }
}
