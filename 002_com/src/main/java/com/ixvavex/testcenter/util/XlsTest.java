package com.ixvavex.testcenter.util;

import com.lormeria.cbod.rptdata.CaseConfigBean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Reads the case sheets (configBean's startSheet..endSheet) of an .xlsx as text rows: the first
 * row of each sheet goes to titleList (null for an empty row); the returned list holds the rows
 * of the first sheet by row index (row 0 included, null for empty rows), followed by the rows
 * from startRow on of each further sheet. A row has at least columnCount cells; a missing cell
 * is null.
 */
public class XlsTest {

	public static List<String[]> readerExcel(String fileName, String sheetName, int columnCount,
			CaseConfigBean configBean, List<String[]> titleList) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		InputStream in = new FileInputStream(fileName);
		try {
			XSSFWorkbook workbook = new XSSFWorkbook(in);
			DataFormatter formatter = new DataFormatter();
			int first = configBean.getStartSheet() - 1;
			for (int s = first; s < configBean.getEndSheet() && s < workbook.getNumberOfSheets(); s++) {
				Sheet sheet = workbook.getSheetAt(s);
				titleList.add(readRow(sheet.getRow(0), columnCount, formatter));
				int from = (s == first) ? 0 : configBean.getStartRow() - 1;
				for (int r = from; r <= sheet.getLastRowNum(); r++) {
					rows.add(readRow(sheet.getRow(r), columnCount, formatter));
				}
			}
		} finally {
			in.close();
		}
		return rows;
	}

	private static String[] readRow(Row row, int columnCount, DataFormatter formatter) {
		if (row == null || row.getLastCellNum() <= 0) {
			return null;
		}
		String[] values = new String[Math.max(columnCount, row.getLastCellNum())];
		for (int c = 0; c < row.getLastCellNum(); c++) {
			Cell cell = row.getCell(c);
			if (cell != null) {
				values[c] = formatter.formatCellValue(cell);
			}
		}
		return values;
	}
}
