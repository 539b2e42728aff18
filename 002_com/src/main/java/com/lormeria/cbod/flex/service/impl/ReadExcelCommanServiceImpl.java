/*
 * Turns spreadsheet cells read through POI into strings and writes text header cells through
 * either POI or JXL, for subclasses that import and export workbooks. getCellStringValue finds the
 * cell, getStringCellValue picks a conversion by cell type, and getNumericValue tidies whole
 * numbers. getValue is an older conversion that keeps raw numbers and full date text. trim strips
 * slashes from path-like values.
 */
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

	/**
	 * Blank and unlisted cell types leave the value "". A numeric 3 comes back as "3.0", a date as
	 * Date.toString() text, and a formula cell as its formula text rather than its computed
	 * result.
	 */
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
	 * get Cell Value of String
	 * 
	 * @param sheet
	 * @param row
	 * @param col
	 * @return Cell String value
	 */
	protected String getCellStringValue(Sheet sheet, int row, int col) {
		// A null sheet or a missing row gives null, while a missing cell gives "", so callers must
		// handle both.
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
		// Dates are formatted as yyyy-MM-dd and plain numbers go through getNumericValue. Formula
		// cells return the formula text, not the computed result.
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
		// Drops a trailing ".0" only when it is the whole fraction: 12.0 gives "12" and -5.0 gives
		// "-5", while 12.05 stays "12.05". Scientific text such as "1.0E10" fails the length test
		// and is kept, so the int cast only sees values Double.toString prints in plain form.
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
			// On any failure the plain double text is kept.
			log.error(e.getMessage());
			num = temp;
		}
		return num;
	}

	/**
	 * 创建Excel表头
	 */
	protected void createCell(String name, int column, HSSFRow rTitleRow) {
		// Sets the header text as rich text in the given column of an already created row.
		HSSFCell cTitleCell = rTitleRow.createCell(column);
		HSSFRichTextString hrts = new HSSFRichTextString(name);
		cTitleCell.setCellValue(hrts);
	}

	protected void createCellJXL(String name, int column, int rowIndex, WritableSheet sheet) {
		// The JXL Label takes column first, then row.
		Label label1 = new Label(column , rowIndex , name);
		try {
			// Write errors are logged and swallowed, so the caller is not told the cell is
			// missing.
			sheet.addCell(label1);
		} catch (RowsExceededException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (WriteException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Removes every leading and trailing '/', not whitespace. For example "//a/b/" becomes "a/b"
	 * and "///" becomes "". Null is returned unchanged.
	 */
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
	}}
