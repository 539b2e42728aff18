/*
 * Copies a block of rows inside one Apache POI sheet. Each source row's height and each cell's
 * style and value go to the row shifted by position minus startRow. Merged regions lying wholly
 * inside the block are then duplicated at the same shift.
 */
package com.lormeria.cbod.flex.mc.action;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * 复制Excel模板行(分页时复制表格头)
 */
public class CopyRow {

	/**
	 * 把startRow到endRow(含)的行复制到position开始的行，连同样式、值和合并单元格
	 */
	public static void copyRows(int startRow, int endRow, int position, Sheet sheet) {
		// For example, startRow 0, endRow 2 and position 10 give offset 10, so rows 0 to 2 land on
		// rows 10 to 12.
		int offset = position - startRow;
		for (int i = startRow; i <= endRow; i++) {
			Row src = sheet.getRow(i);
			if (src == null) {
				continue;
			}
			Row dst = sheet.getRow(i + offset);
			if (dst == null) {
				dst = sheet.createRow(i + offset);
			}
			dst.setHeight(src.getHeight());
			// getFirstCellNum is -1 for a row with no cells, so the j >= 0 test stops the loop at
			// once. getLastCellNum is one past the last cell, which is why the bound is strict.
			for (int j = src.getFirstCellNum(); j >= 0 && j < src.getLastCellNum(); j++) {
				Cell from = src.getCell(j);
				if (from == null) {
					continue;
				}
				Cell to = dst.getCell(j);
				if (to == null) {
					to = dst.createCell(j);
				}
				// The same CellStyle object is reused, not cloned.
				to.setCellStyle(from.getCellStyle());
				switch (from.getCellType()) {
				case Cell.CELL_TYPE_NUMERIC:
					to.setCellValue(from.getNumericCellValue());
					break;
				case Cell.CELL_TYPE_STRING:
					to.setCellValue(from.getRichStringCellValue());
					break;
				case Cell.CELL_TYPE_BOOLEAN:
					to.setCellValue(from.getBooleanCellValue());
					break;
				case Cell.CELL_TYPE_FORMULA:
					// Copies the formula text only, and its references are not shifted by offset.
					to.setCellFormula(from.getCellFormula());
					break;
				// Blank and error cells receive only the style.
				default:
					break;
				}
			}
		}
		// The count is taken once, so regions added in this loop are not re-examined.
		int regions = sheet.getNumMergedRegions();
		for (int k = 0; k < regions; k++) {
			CellRangeAddress r = sheet.getMergedRegion(k);
			// A region that only partly overlaps the block is not copied.
			if (r.getFirstRow() >= startRow && r.getLastRow() <= endRow) {
				sheet.addMergedRegion(new CellRangeAddress(r.getFirstRow() + offset,
						r.getLastRow() + offset, r.getFirstColumn(), r.getLastColumn()));
			}
		}
	}
}
