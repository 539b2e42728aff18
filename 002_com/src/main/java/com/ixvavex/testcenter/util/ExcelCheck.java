package com.ixvavex.testcenter.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Size check of an uploaded case workbook: "" when every sheet fits, "row_exceed" when a sheet
 * has more than maxRows rows, "column_exceed" when a row has more than maxColumns cells.
 */
public class ExcelCheck {

	public String checkXlsx(InputStream in, int maxRows, int maxColumns) throws IOException {
		try {
			return check(new XSSFWorkbook(in), maxRows, maxColumns);
		} finally {
			in.close();
		}
	}

	public String checkXls(InputStream in, int maxRows, int maxColumns) throws IOException {
		try {
			return check(new HSSFWorkbook(in), maxRows, maxColumns);
		} finally {
			in.close();
		}
	}

	private String check(Workbook workbook, int maxRows, int maxColumns) {
		for (int s = 0; s < workbook.getNumberOfSheets(); s++) {
			Sheet sheet = workbook.getSheetAt(s);
			if (sheet.getLastRowNum() + 1 > maxRows) {
				return "row_exceed";
			}
			for (Row row : sheet) {
				if (row.getLastCellNum() > maxColumns) {
					return "column_exceed";
				}
			}
		}
		return "";
	}
}
