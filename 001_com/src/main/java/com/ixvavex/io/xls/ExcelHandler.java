package com.ixvavex.io.xls;

import com.ixvavex.io.IExcel;

import java.io.File;

import net.sf.json.JSONObject;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/** Base of the Excel import/export handlers: cell reading and removal of an exported file. */
public abstract class ExcelHandler implements IExcel {

	/** The text of cell (rowNum, column) as Excel shows it; null when the row or cell is missing. */
	protected String getCellStringValue(Sheet sheet, int rowNum, int column) {
		Row row = sheet.getRow(rowNum);
		if (row == null) {
			return null;
		}
		Cell cell = row.getCell(column);
		if (cell == null) {
			return null;
		}
		return new DataFormatter().formatCellValue(cell);
	}

	/** Deletes the workbook filePath; "flag" tells whether it is gone. */
	public JSONObject deleteTestObj(String filePath) throws Exception {
		JSONObject json = new JSONObject();
		File file = new File(filePath);
		json.put("flag", !file.exists() || file.delete());
		return json;
	}
}
