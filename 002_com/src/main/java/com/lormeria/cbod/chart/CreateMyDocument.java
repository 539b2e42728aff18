/*
 * Builds a one-table A4 report as an RTF file from a GridDto. The report holds project details,
 * per-round case execution results, defect repair counts, a list of hung-up defects and a
 * business-department opinion, each section opened by a grey title row spanning the full width.
 * The four set* helpers each build a fresh Paragraph and Cell with fixed font, spacing and
 * alignment. ddd passes one Cell variable through them, setting colspan or rowspan before each
 * addCell. The table has eight columns, and the spans in each row, counting a cell that spans down
 * from a row above, add up to eight.
 */
package com.lormeria.cbod.chart;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;
import com.lormeria.cbod.bean.GridDto;
import com.lormeria.cbod.bean.HangUpDto;
import com.lormeria.cbod.bean.RoundDto;

import java.awt.Color;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CreateMyDocument {
	private static Log log = LogFactory.getLog(CreateMyDocument.class);

	/**
	 * Ignores the values of p and cell and builds new ones from txt in 13pt bold Helvetica with
	 * 7pt spacing above and below and a small left indent. The caller's objects are not changed,
	 * so the result must come from the return value. If the Cell constructor throws
	 * BadElementException, the error is logged and the cell argument is returned as passed.
	 */
	public Cell setTitleRow(Paragraph p, Cell cell, String txt) {
		try {
			p = new Paragraph(txt);
			p.setFont(new Font(Font.HELVETICA, 13, Font.BOLD, new Color(0, 0, 0)));
			p.setIndentationLeft(5);
			p.setSpacingAfter(7);
			p.setSpacingBefore(7);
			cell = new Cell(p);
		} catch (BadElementException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return cell;
	}

	/**
	 * Same pattern as setTitleRow but with 11pt Courier, centred text and a vertically
	 * middle-aligned cell. ddd uses it for every label and data cell, so changing it restyles the
	 * whole table body.
	 */
	public Cell setNormalRow(Paragraph p, Cell cell, String txt) {
		try {
			p = new Paragraph(txt);
			p.setFont(new Font(Font.COURIER, 11, Font.NORMAL, new Color(0, 0, 0)));
			p.setSpacingAfter(7);
			p.setSpacingBefore(7);
			p.setAlignment(Element.ALIGN_CENTER);
			cell = new Cell(p);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		} catch (BadElementException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return cell;
	}

	/**
	 * Sets no font, so the Paragraph's default font applies; the text is justified with a 20pt
	 * first-line indent.
	 */
	public Cell setObjectionParagraph(Paragraph p, Cell cell, String txt) {
		try {
			p = new Paragraph(txt);
			p.setFirstLineIndent(20);
			p.setSpacingAfter(7);
			p.setSpacingBefore(7);
			p.setAlignment(Element.ALIGN_JUSTIFIED);
			cell = new Cell(p);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		} catch (BadElementException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return cell;
	}

	/**
	 * Like setNormalRow but without the 7pt spacing above and below, so its cells are tighter.
	 */
	public Cell setCellAlignment(Paragraph p, Cell cell, String txt) {
		try {
			p = new Paragraph(txt);
			p.setFont(new Font(Font.COURIER, 11, Font.NORMAL, new Color(0, 0, 0)));
			p.setAlignment(Element.ALIGN_CENTER);
			cell = new Cell(p);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		} catch (BadElementException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return cell;
	}

	/**
	 * Writes the report table to savePath as RTF. Null data returns before any file is opened. Any
	 * exception is logged and thrown on as a RuntimeException, so callers do not take a failed or
	 * partial file for a written one.
	 */
	public void ddd(String savePath, GridDto data) {
		System.out.println("开始生成文件");
		if (data == null) {
			return;
		}
		Document document = new Document(PageSize.A4);
		try {
			// The writer must be attached before open(). The FileOutputStream creates or truncates
			// the file at savePath, so a later failure leaves a partly written file.
			RtfWriter2.getInstance(document, new FileOutputStream(savePath));
			document.open();

			HeaderFooter header = new HeaderFooter(new Phrase("",
					new Font(Font.TIMES_ROMAN, 12, Font.ITALIC, new Color(128, 128, 128))), null);
			header.setAlignment(Element.ALIGN_RIGHT);
			header.setBorderColor(Color.red);
			header.setBorder(15);
			document.setHeader(header);

			// 生成标题
			Paragraph p = new Paragraph(data.getDocName(),
					new Font(Font.HELVETICA, 18, Font.BOLD, new Color(0, 0, 0)));
			p.setAlignment(Element.ALIGN_CENTER);
			document.add(p);

			// 统计表格
			float[] cellsWidths = { 11F, 11F, 21F, 11F, 13F, 11F, 7F, 7F };
			// Widths are relative weights for the eight columns and total 92, not 100.
			// setWidth(90) makes the table take 90 percent of the available width.
			Table table = new Table(8);
			table.setWidths(cellsWidths);
			table.setWidth(90);
			table.setBorderWidth(1);
			table.setBorderColor(Color.BLACK);
			table.setPadding(0);
			table.setSpacing(0);
			// 区域颜色
			Color color = new Color(179, 179, 179);
			// These objects only seed the helper calls. Each helper returns a brand-new Cell, so
			// setting spans on the returned cell never alters a cell already added to the table.
			Paragraph paragraph = new Paragraph();
			Cell cell = new Cell(paragraph);
			cell = setTitleRow(paragraph, cell, "项目信息");
			cell.setBackgroundColor(color);
			cell.setColspan(8);
			cell.setRowspan(1);
			table.addCell(cell);

			// Project row: label 1 + manager 2 + label 1 + start 1 + label 1 + end 2 = 8 columns.
			cell = setNormalRow(paragraph, cell, "项目经理");
			table.addCell(cell);

			cell = setNormalRow(paragraph, cell, data.getPmName());
			cell.setColspan(2);
			table.addCell(cell);

			cell = setNormalRow(paragraph, cell, "项目开始");
			table.addCell(cell);
			cell = setNormalRow(paragraph, cell, data.getStartDate());
			table.addCell(cell);

			cell = setNormalRow(paragraph, cell, "项目结束");
			table.addCell(cell);

			cell = setNormalRow(paragraph, cell, data.getEndDate());
			cell.setColspan(2);
			table.addCell(cell);

			// 用例执行情况
			cell = setTitleRow(paragraph, cell, "用例执行情况");
			cell.setColspan(8);
			cell.setRowspan(1);
			cell.setBackgroundColor(color);
			table.addCell(cell);

			// Column header row: round 1 + requirement 2 + five counters of 1 each = 8, matching
			// each data row below it.
			cell = setNormalRow(paragraph, cell, "轮次");
			cell.setRowspan(1);
			table.addCell(cell);

			cell = setNormalRow(paragraph, cell, "需求名称");
			cell.setColspan(2);
			table.addCell(cell);

			cell = setNormalRow(paragraph, cell, "用例总数");
			table.addCell(cell);

			cell = setNormalRow(paragraph, cell, "通过总数");
			table.addCell(cell);

			cell = setNormalRow(paragraph, cell, "通过率");
			table.addCell(cell);

			cell = setNormalRow(paragraph, cell, "未通过");
			table.addCell(cell);

			cell = setNormalRow(paragraph, cell, "未执行");
			table.addCell(cell);

			// 各轮次执行状态list
			List<RoundDto> roundDtoList = null;
			RoundDto roundDto = null;
			// Each map key is one round. Its cell gets a rowspan equal to that round's RoundDto
			// count, so it fills column one beside all of them, and each RoundDto then fills the
			// other seven columns. For example, a round with 8 entries gives one cell spanning 8
			// rows next to eight seven-column rows. Rounds follow the map's keySet order.
			if (data.getExcuteStatusList() != null && (data.getExcuteStatusList().size() > 0)) {
				Map<String, List<RoundDto>> tmpMap = data.getExcuteStatusList();
				for (String cyc : tmpMap.keySet()) {
					roundDtoList = data.getExcuteStatusList().get(cyc);
					cell = setNormalRow(paragraph, cell, cyc);
					cell.setRowspan(roundDtoList.size());
					table.addCell(cell);
					for (int n = 0; n < roundDtoList.size(); n++) {
						roundDto = roundDtoList.get(n);
						cell = setNormalRow(paragraph, cell, roundDto.getReqName());
						cell.setColspan(2);
						table.addCell(cell);

						cell = setNormalRow(paragraph, cell, roundDto.getCaseCount() + "");
						table.addCell(cell);

						cell = setNormalRow(paragraph, cell, roundDto.getExcuteThroughCount() + "");
						table.addCell(cell);

						cell = setNormalRow(paragraph, cell, roundDto.getExcuteThroughPro() + "");
						table.addCell(cell);

						cell = setNormalRow(paragraph, cell, roundDto.getExcuteNoThroughCount() + "");
						table.addCell(cell);

						cell = setNormalRow(paragraph, cell, roundDto.getNoExcuteCount() + "");
						table.addCell(cell);
					}

				}
			} else {
				// With a null or empty map, one blank row with the same 1 + 2 + 1×5 spans keeps
				// the eight-column layout.
				cell = setNormalRow(paragraph, cell, "");
				table.addCell(cell);

				cell = setNormalRow(paragraph, cell, "");
				cell.setColspan(2);
				table.addCell(cell);

				cell = setNormalRow(paragraph, cell, "");
				table.addCell(cell);

				cell = setNormalRow(paragraph, cell, "");
				table.addCell(cell);

				cell = setNormalRow(paragraph, cell, "");
				table.addCell(cell);

				cell = setNormalRow(paragraph, cell, "");
				table.addCell(cell);

				cell = setNormalRow(paragraph, cell, "");
				table.addCell(cell);
			}

			cell = setTitleRow(paragraph, cell, "缺陷修复情况");
			cell.setColspan(8);
			cell.setRowspan(1);
			cell.setBackgroundColor(color);
			table.addCell(cell);

			// Defect summary is two rows of four cells, each spanning 2 columns: labels first,
			// then the values in the same order.
			cell = setNormalRow(paragraph, cell, "缺陷总数");
			cell.setColspan(2);
			table.addCell(cell);

			cell = setNormalRow(paragraph, cell, "修复数");
			cell.setColspan(2);
			table.addCell(cell);

			cell = setNormalRow(paragraph, cell, "修复率");
			cell.setColspan(2);
			table.addCell(cell);

			cell = setNormalRow(paragraph, cell, "挂起数");
			cell.setColspan(2);
			table.addCell(cell);

			cell = setNormalRow(paragraph, cell, data.getBugCount() + "");
			cell.setColspan(2);
			table.addCell(cell);

			cell = setNormalRow(paragraph, cell, data.getRepairCount() + "");
			cell.setColspan(2);
			table.addCell(cell);

			// The repair rate is printed as GridDto holds it; no rate is worked out here from the
			// defect and repair counts.
			cell = setNormalRow(paragraph, cell, data.getRepairPro() + "");
			cell.setColspan(2);
			table.addCell(cell);

			cell = setNormalRow(paragraph, cell, data.getHangUpCount() + "");
			cell.setColspan(2);
			table.addCell(cell);

			// 挂起缺陷列表
			cell = setTitleRow(paragraph, cell, "挂起缺陷列表");
			cell.setColspan(8);
			cell.setRowspan(1);
			cell.setBackgroundColor(color);
			table.addCell(cell);

			// Number, defect ID and summary take one column each, and the reason takes the
			// remaining five.
			cell = setNormalRow(paragraph, cell, "编号");
			table.addCell(cell);
			cell = setNormalRow(paragraph, cell, "缺陷ID");
			table.addCell(cell);
			cell = setNormalRow(paragraph, cell, "摘要");
			table.addCell(cell);
			cell = setNormalRow(paragraph, cell, "挂起原因");
			cell.setColspan(5);
			table.addCell(cell);

			HangUpDto hangUpDto = null;
			// The list is read without a null check, so a null list throws inside the try and
			// surfaces as the RuntimeException. An empty list gets one blank row instead.
			if (data.getHangUpList().size() > 0) {
				for (int j = 0; j < data.getHangUpList().size(); j++) {
					hangUpDto = data.getHangUpList().get(j);
					cell = setNormalRow(paragraph, cell, hangUpDto.getSerialNumber());
					table.addCell(cell);
					cell = setNormalRow(paragraph, cell, hangUpDto.getBugId());
					table.addCell(cell);
					cell = setNormalRow(paragraph, cell, hangUpDto.getSummary());
					table.addCell(cell);
					cell = setNormalRow(paragraph, cell, hangUpDto.getHangUpReason());
					cell.setColspan(5);
					table.addCell(cell);
				}
			} else {
				cell = setNormalRow(paragraph, cell, "");
				table.addCell(cell);

				cell = setNormalRow(paragraph, cell, "");
				table.addCell(cell);

				cell = setNormalRow(paragraph, cell, "");
				table.addCell(cell);

				cell = setNormalRow(paragraph, cell, "");
				cell.setColspan(5);
				table.addCell(cell);
			}

			cell = setTitleRow(paragraph, cell, "业务部门意见：");
			cell.setColspan(8);
			cell.setRowspan(1);
			cell.setBackgroundColor(color);
			table.addCell(cell);

			// Spans all eight columns and two rows.
			cell = setObjectionParagraph(paragraph, cell, data.getObjection());
			cell.setColspan(8);
			cell.setRowspan(2);
			table.addCell(cell);

			// The table is added only after every cell is in, and closing the document flushes the
			// RTF to the file. The finally block also closes it, so the file is closed when an
			// exception leaves the try.
			document.add(table);
			document.close();
		} catch (Exception e) {
			log.error(e.getMessage());
			System.out.println("生成文件异常");
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			document.close();
		}
	}

	/**
	 * Fills a sample GridDto with fixed project fields, defect counts and twenty hang-up entries,
	 * then gives it an empty round map, so ddd takes the blank-row branch for case execution.
	 */
	public static void main(String[] args) {
		GridDto dao = new GridDto();
		dao.setDocName("示例公司账户安全系统测试报告");
		dao.setPmName("示例经理");
		dao.setStartDate("2015-03-15");
		dao.setEndDate("2015-06-15");

		RoundDto roundDto = null;
		List<List<RoundDto>> cycleList = new ArrayList<List<RoundDto>>();
		for (int k = 0; k < 3; k++) {
			List<RoundDto> oneList = new ArrayList<RoundDto>();
			for (int q = 0; q < 8; q++) {
				roundDto = new RoundDto();
				roundDto.setReqName("需求" + q);
				roundDto.setCaseCount(10);
				roundDto.setExcuteThroughCount(8);
				roundDto.setExcuteThroughPro("");
				roundDto.setExcuteNoThroughCount(2);
				roundDto.setNoExcuteCount(2);
				oneList.add(roundDto);
			}
			cycleList.add(oneList);
		}
		dao.setExcuteStatusList(new HashMap<String, List<RoundDto>>());

		dao.setBugCount(200);
		dao.setRepairCount(150);
		dao.setHangUpCount(20);

		List<HangUpDto> hangUpList = new ArrayList<HangUpDto>();
		HangUpDto hangUpDto = new HangUpDto();
		// Entries are numbered 0 to 19, with bug ID and serial number both set to the loop index
		// as text.
		for (int p = 0; p < 20; p++) {
			hangUpDto = new HangUpDto();
			hangUpDto.setBugId(p + "");
			hangUpDto.setSerialNumber(p + "");
			hangUpDto.setSummary("母鸡");
			hangUpDto.setHangUpReason("母鸡母鸡");
			hangUpList.add(hangUpDto);
		}
		dao.setHangUpList(hangUpList);

		// An empty opinion still produces the two-row opinion cell.
		dao.setObjection("");

		CreateMyDocument t = new CreateMyDocument();
		t.ddd("D:/" + "word" + "_demo.doc", dao);
	}

}
