/*
 * Builds an A4 PDF report for one automated test run. GeneratePDF reads the run and its case and
 * component log rows through the DAOs and counts them by state and by device. It stores the counts
 * in the static list list1 in a fixed index layout. createTable2 and createTable3 read list1 back,
 * so they show correct figures only after GeneratePDF has filled it for the current run. The other
 * sections query the DAOs directly. createTable5 renders three pie charts to JPEG files in a
 * temporary directory that also holds case screenshots, then embeds them.
 */
package com.ixvavex.manualtest.util;

import com.itextpdf.text.Anchor;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.Factory.McServiceFactory;
import com.lormeria.cbod.flex.mc.dao.inter.IAllrunCaselogDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IAutoRunListDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmRunLogBaseinfoDAO;
import com.lormeria.cbod.flex.mc.service.inter.AutoRunListService;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DefaultPieDataset;

/**
 * 自动生成PDF报告
 *
 */
public class AutoPDFGenerateUtil {
	//存储统计结果
	static List<Object> list1 = null;
	/**
	 * Set once when the class loads and shared by every call; both the static GeneratePDF and the
	 * instance table builders query through it.
	 */
	private static IAutoRunListDAO autoDAO=McDAOFactory.getInstance().getAutoRunListDAO();
	/**
	 * An instance field, so it is only reachable through an object; GeneratePDF creates one
	 * (autopdf) so that createTable6 can fetch screenshot bytes through this service.
	 */
	private AutoRunListService runListService=McServiceFactory.getInstance().getAutoRunListServiceimpl();
	
	/**
	 * 自动生成PDF方法
	 * 
	 * @param filepath
	 *            生成PDF文件路径
	 * @param id
	 *            运行ID
	 * @param ProjectId
	 *            项目ID
	 * @param lang
	 *            字体
	 * @param runName
	 *            集合名称
	 * @param directory
	 *            临时图片目录前缀
	 * @throws Exception
	 */
	public static synchronized void GeneratePDF(String filepath, String id,
			Integer ProjectId, String lang, String runName,String directory) throws Exception {
		// The temporary image directory is the prefix plus a "_jpeg" suffix, e.g. "/tmp/r42" gives
		// "/tmp/r42_jpeg". Screenshots and chart images are both written here. The mkdirs result
		// is not checked.
		File jpeg_path = new File(directory + "_jpeg");
		if (!jpeg_path.exists()) {
				jpeg_path.mkdirs();
		}
		// A new list is made on each call. Since list1 is static, the method is synchronized on
		// the class so two concurrent reports cannot interleave their writes to it.
		list1 = new ArrayList<Object>();
		IMcmRunLogBaseinfoDAO mcmRunLogBaseinfo=McDAOFactory.getInstance().getMcmRunLogBaseinfoDAO(); 
		IAllrunCaselogDAO allRunCaseLogDao = McDAOFactory.getInstance().getAllrunCaselogDAO();
		// 获取运行基本信息
		Allrun allrun = allRunCaseLogDao.getAllRunByRuName(
				ProjectId, id);
		// 获取该项目该版本下该集合
		List<AllrunCaselog> list = autoDAO.getCaseLogByProArunNameByCycle(ProjectId,
				runName);
		// The section builders are instance methods, so one instance is created to call them all.
		AutoPDFGenerateUtil autopdf = new AutoPDFGenerateUtil();
		File file = new File(filepath);

		// Nothing in this method adds to this list.
		List<String> errors = new ArrayList<String>();

		// One pie dataset per chart; only nonzero counts are added to each, further down.
		DefaultPieDataset comPie = new DefaultPieDataset();
		DefaultPieDataset casePie = new DefaultPieDataset();
		DefaultPieDataset demPie = new DefaultPieDataset();

		// The case counters split rows into four buckets by state: "2" success, "3" failure, "4"
		// check failure, and anything else not run.
		int casesuccess = 0;
		int casefail = 0;// 失败总数
		int casecheckfail=0;
		int caseread = 0;// 未运行

		int comsuccess = 0;// 组件成功数
		int comfail = 0;// 组件失败数
		int comcheckfail=0;
		int comread = 0;// 组件未运行数
		// Per-device case tallies keyed by device id. deviceMap only collects the set of ids seen;
		// its value is always 1.
		Map<String,Integer> successMap=new HashMap<String,Integer>();
		Map<String,Integer> failMap=new HashMap<String,Integer>();
		Map<String,Integer> noRunMap=new HashMap<String,Integer>();
		Map<String,Integer> deviceMap=new HashMap<String,Integer>();
		// Collects the table name of every case row, duplicates included, to pass to getDemTotal2
		// below.
		Vector<String> tables = new Vector<String>();
		String[] dev = null;
		//根据运行参数,记录组件和用例统计信息
		for (AllrunCaselog objMcmRunLog : list) {
			// Type and state are compared through toString(), so a stored number and a string of
			// the same digits match alike. Rows whose type is neither "0" nor "2" are counted
			// nowhere.
			if (objMcmRunLog.getType().toString().equals("0")) {//0--用例
				if (objMcmRunLog.getState().toString().equals("2")) {
					casesuccess++;
					// The device field may hold several ids joined by commas; the literal text
					// "null" is treated like a missing value. Each listed device gets one count
					// for this case.
					if (objMcmRunLog.getDeviceId()!=null&& !objMcmRunLog.getDeviceId().equals("null") ) {
						dev = objMcmRunLog.getDeviceId().split(",");
						for (int i = 0; i < dev.length; i++) {
							deviceMap.put(dev[i], 1);
							if(successMap.containsKey(dev[i])){
								int succ=Integer.valueOf(successMap.get(dev[i]).intValue());
								successMap.put(dev[i],succ+1);
							}else{
								successMap.put(dev[i], 1);
							}
						}
					}	
				} else if (objMcmRunLog.getState().toString().equals("3")) {
					casefail++;
					if (objMcmRunLog.getDeviceId()!=null&&!objMcmRunLog.getDeviceId().equals("null")) {
						dev = objMcmRunLog.getDeviceId().split(",");
						for (int i = 0; i < dev.length; i++) {
							deviceMap.put(dev[i], 1);
							if(failMap.containsKey(dev[i])){
								int fail=Integer.valueOf(failMap.get(dev[i]).intValue());
								failMap.put(dev[i],fail+1);
							}else{
								failMap.put(dev[i], 1);
							}
						}
					}	
				} else if(objMcmRunLog.getState().toString().equals("4")){
					// A check failure adds to failMap, not a separate map, so the device table's
					// fail column includes check failures.
					casecheckfail++;
					if (objMcmRunLog.getDeviceId()!=null&&!objMcmRunLog.getDeviceId().equals("null")) {
						dev = objMcmRunLog.getDeviceId().split(",");
						for (int i = 0; i < dev.length; i++) {
							deviceMap.put(dev[i], 1);
							if(failMap.containsKey(dev[i])){
								int fail=Integer.valueOf(failMap.get(dev[i]).intValue());
								failMap.put(dev[i],fail+1);
							}else{
								failMap.put(dev[i], 1);
							}
						}
					}	
				}else{
					// Any state other than 2, 3 or 4 counts as not run, both in total and per
					// device.
					caseread++;
					if (objMcmRunLog.getDeviceId()!=null&&!objMcmRunLog.getDeviceId().equals("null")) {
						dev = objMcmRunLog.getDeviceId().split(",");
						for (int i = 0; i < dev.length; i++) {
							deviceMap.put(dev[i], 1);
							if(noRunMap.containsKey(dev[i])){
								int noExe=Integer.valueOf(noRunMap.get(dev[i]).intValue());
								noRunMap.put(dev[i],noExe+1);
							}else{
								noRunMap.put(dev[i], 1);
							}
						}
					}
				}
				// Only case rows (type "0") feed the table list used for the requirement lookup.
				tables.add(objMcmRunLog.getTableName());
			}
			//2--组件
			if (objMcmRunLog.getType().toString().equals("2")) {
				// Component rows use the same state codes as cases but have no per-device
				// breakdown.
				if (objMcmRunLog.getState().toString().equals("2")) 
					comsuccess++;
				else if (objMcmRunLog.getState().toString().equals("3")) 
					comfail++;
				else if(objMcmRunLog.getState().toString().equals("4")){
					comcheckfail++;
				}else {
					comread++;
				}
			}
		}
		
		// The "#" pattern prints no decimals, rounding to the nearest whole number, e.g. 33.33
		// becomes "33".
		DecimalFormat  format=new DecimalFormat("#");
		JSONArray deviceArr=new JSONArray();
		for (Map.Entry<String, Integer> entry : deviceMap.entrySet()) {
			// Skips empty ids, which split produces from an empty device field or from a leading
			// or doubled comma such as ",a".
			if (entry.getKey().equals("")) {
				continue;
			}
			JSONObject json=new JSONObject();
			json.put("device", entry.getKey());
			json.put("succ",successMap.containsKey(entry.getKey())?successMap.get(entry.getKey()):0);
			json.put("fail",failMap.containsKey(entry.getKey())?failMap.get(entry.getKey()):0);
			json.put("noRun",noRunMap.containsKey(entry.getKey())?noRunMap.get(entry.getKey()):0);
			// Each device entered deviceMap only while being counted into one of the three maps,
			// so total is at least 1 and the division below cannot be by zero.
			int total=json.getInt("succ")+json.getInt("fail")+json.getInt("noRun");
			json.put("total",total);
			// Integer division truncates before formatting: succ 2, fail 1, noRun 0 gives 200/3 =
			// 66, shown as "66%".
			json.put("rate",format.format(json.getInt("succ")*100/total)+"%");
			deviceArr.add(json);
		}
		
		//[0-3]组件 4-8用例 9-16需求 17组件校验失败
		list1.add(comsuccess);                
		list1.add(comfail);                   
		list1.add(comread);                 
		// The component success rate divides by all four buckets, check failures included. For
		// example, 6 success, 1 fail, 1 check fail and 2 not run give 6/10*100 = 60.0. With no
		// components it is 0 instead of dividing by zero.
		list1.add(comfail + comcheckfail+comsuccess + comread == 0 ? 0d : Integer.valueOf(comsuccess).doubleValue()
				/ Integer.valueOf(comfail + comcheckfail+comsuccess + comread).doubleValue() * 100);
		
		// Case counts occupy indexes 4 to 7 in this order: success, fail, not run, check fail.
		// Index 8 is the case success rate, computed like the component rate.
		list1.add(casesuccess);          
		list1.add(casefail);
		list1.add(caseread);
		list1.add(casecheckfail);
		// A zero total gives 0 rather than NaN, so the "#" format in createTable2 always gets a
		// finite number.
		list1.add(new Double(casefail+casecheckfail+casesuccess+caseread == 0 ? 0d : Integer.valueOf(casesuccess).doubleValue()
				/ Integer.valueOf(casefail+casecheckfail+casesuccess+caseread).doubleValue()
				* 100));		
		int demsuccess = 0;
		int demfail = 0;
		int demcheckfail=0;
		int demread = 0;
		int demTotal=0;
		// 项目关联需求总数

		Map<Integer, Vector<String>> map = allRunCaseLogDao.getDemTotal2(tables,
				id,ProjectId);
		//0成功 1失败 2校验失败 3未运行
		int[] demData = allRunCaseLogDao.getDemRunData(map, list);
		// Unpacked in the index order the DAO returns.
		demsuccess = demData[0];
		demfail = demData[1];
		demcheckfail=demData[2];
		demread = demData[3];
		// The number of requirements this run touched is the size of the map from getDemTotal2; it
		// is the denominator for the requirement percentages.
		demTotal = map.size();
		
		//	组件成功 组件失败 组件未运行 组件校验失败 为0不加入到饼装图
		if (comsuccess != 0)
			comPie.setValue("成功:"+format.format(Integer.valueOf(comsuccess)
					.doubleValue()
					/ Integer.valueOf(comsuccess + comfail + comread+comcheckfail)
							.doubleValue() * 100)+"%", comsuccess);
		// Each slice label already carries its percentage of the four-bucket total, e.g. 1 failure
		// out of 3 components is "失败:33%". The guard keeps zero slices out and also keeps the
		// total nonzero whenever a division happens.
		if (comfail != 0)
			comPie.setValue("失败:"+format.format(Integer.valueOf(comfail)
					.doubleValue()
					/ Integer.valueOf(comsuccess + comfail + comread+comcheckfail)
							.doubleValue() * 100)+"%", comfail);
		// The component slices are added in the order success, failure, not run, check failure;
		// this sets the legend order in the chart.
		if (comread != 0)
			comPie.setValue("未执行:"+format.format(Integer.valueOf(comread)
					.doubleValue()
					/ Integer.valueOf(comsuccess + comfail + comread+comcheckfail)
							.doubleValue() * 100)+"%", comread);
		
		if (comcheckfail != 0)
			comPie.setValue("校验失败:"+format.format(Integer.valueOf(comcheckfail)
					.doubleValue()
					/ Integer.valueOf(comsuccess + comfail + comread+comcheckfail)
							.doubleValue() * 100)+"%", comcheckfail);

		//	用例成功 用例失败 用例未运行 用例校验失败 为0不加入到饼装图
		if (casesuccess != 0)
			casePie.setValue("成功:"+format.format(Integer.valueOf(casesuccess)
					.doubleValue()
					/ Integer.valueOf(casesuccess+casefail + caseread + casecheckfail)
							.doubleValue() * 100)+"%", casesuccess);
	
		// Case slices follow the same scheme as the component slices, with percentages over the
		// four case buckets.
		if (casefail != 0)
			casePie.setValue("失败:"+format.format(Integer.valueOf(casefail).doubleValue()
					/ Integer.valueOf(casesuccess+casefail + caseread + casecheckfail)
							.doubleValue() * 100)+"%", casefail);
		
		if (caseread != 0)
			casePie.setValue("未执行:"+format.format(Integer.valueOf(caseread).doubleValue()
					/ Integer.valueOf(casesuccess+casefail + caseread + casecheckfail)
							.doubleValue() * 100)+"%", caseread);
		
		if (casecheckfail != 0)
			casePie.setValue("校验失败:"+format.format(Integer.valueOf(casecheckfail).doubleValue()
					/ Integer.valueOf(casesuccess+casefail + caseread + casecheckfail)
							.doubleValue() * 100)+"%", casecheckfail);
		
		//	需求成功 需求失败 需求未运行 需求校验失败 为0不加入到饼装图
		if (demsuccess != 0)
			demPie.setValue("成功:"+format.format(Integer.valueOf(demsuccess).doubleValue()
					/ Integer.valueOf(demTotal).doubleValue() * 100)+"%", demsuccess);
		// Requirement slice percentages divide by demTotal, the number of touched requirements,
		// not by the sum of the four requirement counts.
		if (demfail != 0)
			demPie.setValue("失败:"+format.format(Integer.valueOf(demfail).doubleValue()
					/ Integer.valueOf(demTotal).doubleValue() * 100)+"%", demfail);
		if (demread != 0)
			demPie.setValue("未执行:"+format.format(Integer.valueOf(demread).doubleValue()
					/ Integer.valueOf(demTotal).doubleValue() * 100)+"%", demread);
		
		if (demcheckfail != 0)
			demPie.setValue("校验失败:"+format.format(Integer.valueOf(demcheckfail).doubleValue()
					/ Integer.valueOf(demTotal).doubleValue() * 100)+"%", demcheckfail);
		// Requirement counts occupy indexes 9 to 12: success, fail, not run, check fail. Note that
		// createTable2 reads them in a different column order.
		list1.add(demsuccess);            //9
		list1.add(demfail);
		list1.add(demread);
		list1.add(demcheckfail);
		Integer DemAlltotal=mcmRunLogBaseinfo.getDemTotal(ProjectId);
		// Index 13 is coverage: requirements run divided by the project's requirement total, times
		// 100. For example, 8 of 20 gives 40.0. A project total of 0 gives 0.
		if(DemAlltotal==0){
			list1.add(new Double(0));
		}else{
			list1.add(new Double(Integer.valueOf(demTotal).doubleValue()/DemAlltotal.doubleValue()*100));
		}
		// 需求成功率
		if (demTotal > 0) {
			list1.add(new Double(Integer.valueOf(demsuccess).doubleValue()
					/ Integer.valueOf(demTotal).doubleValue() * 100));
		} else {
			list1.add(Double.valueOf(0));
		}
		
		// Indexes 15 and 16 hold the two totals as integers for direct display; index 17 holds the
		// component check-fail count, which was added last and so sits after the requirement
		// block.
		list1.add(Integer.valueOf(demTotal));
		list1.add(DemAlltotal);      //16
		list1.add(Integer.valueOf(comcheckfail));      //17
		// The nested try lets a failure opening the output file be printed and rethrown, while the
		// outer finally still closes the stream and hands the temporary image directory to
		// deleteDir.
		Document pdf = new Document(PageSize.A4);
		FileOutputStream fos = null;
		try {
		try {
			fos = new FileOutputStream(file);
			PdfWriter.getInstance(pdf, fos);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// Sections are added in a fixed order: title, run info, run status, device details if any,
		// requirement overview, requirement details, failed cases if any, then the charts on a new
		// page.
		pdf.open();
		Paragraph p = new Paragraph("自动测试报告", getFont1());
		// An alignment value of 1 centres the title.
		p.setAlignment(1);
		p.setSpacingAfter(20f);
		pdf.add(p);
		// 运行基本信息
		Paragraph p1 = autopdf.createParagraph1();
		p1.setSpacingAfter(10f);
		p1.setSpacingBefore(15f);
		pdf.add(p1);
		PdfPTable table1 = autopdf.createTable1(allrun);
		pdf.add(table1);
		// 自动运行状况
		Paragraph p2 = autopdf.createParagraph2();
		p2.setSpacingAfter(10f);
		p2.setSpacingBefore(15f);
		pdf.add(p2);
		PdfPTable table2 = autopdf.createTable2();
		pdf.add(table2);
		//设备运行明细
		if (deviceArr.size()>0) {
			Paragraph p7 = autopdf.createParagraph7();
			p7.setSpacingAfter(5f);
			p7.setSpacingBefore(5f);
			pdf.add(p7);
			PdfPTable table7 = autopdf.createTable7(deviceArr);
			pdf.add(table7);
		}
		
		// 需求整体概况
		Paragraph p6 = autopdf.createParagraph6();
		p6.setSpacingAfter(10f);
		p6.setSpacingBefore(15f);
		pdf.add(p6);
		PdfPTable table3 = autopdf.createTable3();
		pdf.add(table3);

		// 需求运行明细
		Paragraph p3 = autopdf.createParagraph3();
		p3.setSpacingAfter(10f);
		p3.setSpacingBefore(15f);
		pdf.add(p3);
		PdfPTable table4 = autopdf.createTable4(ProjectId, id);
		pdf.add(table4);

		// 获取该运行的用例明细
		String runname="runname='";
		// Single quotes in the run id are doubled before the id is put inside the quoted filter
		// text given to the DAO; for example, a'b becomes runname='a''b'.
		runname=runname+escapeSql(id)+"'";
		JSONArray runCaseDetailArr=autoDAO.getAutoRunCase(ProjectId, runname);
		if (runCaseDetailArr.size()>0) {
			Paragraph p4 = autopdf.createParagraph4();
			p4.setSpacingAfter(10f);
			p4.setSpacingBefore(15f);
			pdf.add(p4);
			PdfPTable table6 = autopdf.createTable6(ProjectId,id,directory,runCaseDetailArr);
			pdf.add(table6);
		}
		// Starts a new page so that the chart table begins at the top of a page.
		pdf.newPage();
		PdfPTable table5 = autopdf.createTable5(comPie, casePie, demPie,directory);
		pdf.add(table5);
		// The document is closed before the finally block, and the temporary JPEGs are still on
		// disk at this point because the images were read while building the tables.
		pdf.close();
		} finally {
			if (fos != null) {
				fos.close();
			}
			//生成报告后，删除生成的临时jpeg图
			Ixvavex.deleteDir(jpeg_path);
		}
	}

	/**
	 * Returns the "run basic info" heading in the 18-point font; only the paragraph is returned,
	 * and the cell built around it goes no further.
	 */
	public Paragraph createParagraph1() {
		PdfPCell cell1 = new PdfPCell();
		Paragraph p1 = new Paragraph("运行基本信息", getFont1());
		cell1.addElement(p1);
		cell1.setBackgroundColor(BaseColor.BLUE);
		return p1;
	}

	/**
	 * Returns the run status heading; it prints a progress line to standard output each time.
	 */
	public Paragraph createParagraph2() {
		PdfPCell cell2 = new PdfPCell();
		Paragraph p2 = new Paragraph("自动运行状况", getFont1());
		cell2.addElement(p2);
		cell2.setBackgroundColor(BaseColor.BLUE);
		System.out.println("自动运行状况生成成功...");
		return p2;
	}
	
	/**
	 * Returns the device details heading, used only when deviceArr is non-empty.
	 */
	public Paragraph createParagraph7() throws BadElementException {
		PdfPCell cell2 = new PdfPCell();
		Paragraph p7 = new Paragraph("设备运行明细", getFont1());
		cell2.addElement(p7);
		cell2.setBackgroundColor(BaseColor.BLUE);
		return p7;
	}
	
	/**
	 * Returns the requirement overview heading.
	 */
	public Paragraph createParagraph6() {
		return new Paragraph("需求整体概况", getFont1());
	}

	/**
	 * Returns the requirement details heading and prints a progress line.
	 */
	public Paragraph createParagraph3() {
		PdfPCell cell3 = new PdfPCell();
		Paragraph p3 = new Paragraph("需求运行明细", getFont1());
		cell3.addElement(p3);
		cell3.setBackgroundColor(BaseColor.BLUE);
		System.out.println("需求运行明细生成成功...");
		return p3;
	}

	/**
	 * Returns the failed cases heading, used only when the run has case detail rows.
	 */
	public Paragraph createParagraph4() {
		PdfPCell cell4 = new PdfPCell();
		Paragraph p4 = new Paragraph("所有错误用例", getFont1());
		cell4.addElement(p4);
		cell4.setBackgroundColor(BaseColor.BLUE);
		return p4;
	}

	public Paragraph createParagraph5() {
		return new Paragraph();
	}

	/**
	 * A two-column table, so the four cells form two rows: run name and runner, then start and
	 * finish times.
	 */
	public PdfPTable createTable1(Allrun allrun) {
		PdfPTable table1 = new PdfPTable(2);
		System.out.println();
		table1.addCell(new Paragraph("运行名称:" + allrun.getRunname(),
				getFont()));
		table1.addCell(new Paragraph("运行人:" + allrun.getRunner(),
				getFont()));
		table1.addCell(new Paragraph("运行时间:"+StringUtil.getFormatDate(allrun.getStart()), 
				getFont()));
		table1.addCell(new Paragraph("结束时间:"+StringUtil.getFormatDate(allrun.getFinish()), 
				getFont()));
		return table1;
	}


	//自动运行状况
	public PdfPTable createTable2() {
		// Seven columns: a header row, then one row each for components, cases and requirements,
		// all read from list1 by index.
		PdfPTable table2 = new PdfPTable(7);
		DecimalFormat  format=new DecimalFormat("#");
		table2.addCell(new Paragraph("类别", getFont()));
		table2.addCell(new Paragraph("运行总数", getFont()));
		table2.addCell(new Paragraph("成功数", getFont()));
		table2.addCell(new Paragraph("失败数", getFont()));
		table2.addCell(new Paragraph("校验失败", getFont()));
		table2.addCell(new Paragraph("未执行数", getFont()));
		table2.addCell(new Paragraph("成功率", getFont()));
		
		table2.addCell(new Paragraph("组件", getFont()));
		// The total is rebuilt from list1 instead of being stored. list1 holds Objects, so each
		// value goes through String.valueOf and parseInt. The component total sums indexes 0, 1, 2
		// and 17.
		table2.addCell(new Paragraph(new Paragraph(Integer.parseInt(String
				.valueOf(list1.get(0)))
				+ Integer.parseInt(String.valueOf(list1.get(1)))
				+ Integer.parseInt(String.valueOf(list1.get(2)))+ Integer.parseInt(String.valueOf(list1.get(17)))+"")));
		table2.addCell(new Paragraph(list1.get(0) + ""));
		table2.addCell(new Paragraph(list1.get(1) + ""));
		// The columns run success, fail, check fail, not run, so index 17 comes before index 2
		// here.
		table2.addCell(new Paragraph(list1.get(17) + ""));
		table2.addCell(new Paragraph(list1.get(2) + ""));
		// Index 3 is a Double; the "#" format rounds it to a whole percent.
		table2.addCell(new Paragraph(format.format(list1.get(3)) + "%"));
		
		table2.addCell(new Paragraph("用例", getFont()));
		table2.addCell(new Paragraph(new Paragraph(Integer.parseInt(String
				.valueOf(list1.get(4)))
				+ Integer.parseInt(String.valueOf(list1.get(5)))
				+ Integer.parseInt(String.valueOf(list1.get(6)))+ Integer.parseInt(String.valueOf(list1.get(7)))+"")));
		table2.addCell(new Paragraph(list1.get(4) + ""));
		table2.addCell(new Paragraph(list1.get(5) + ""));
		// For cases, check fail (index 7) is likewise shown before not run (index 6).
		table2.addCell(new Paragraph(list1.get(7) + ""));
		
		table2.addCell(new Paragraph(list1.get(6) + ""));
		table2.addCell(new Paragraph(format.format(list1.get(8)) + "%"));
	
		table2.addCell(new Paragraph("需求", getFont()));
		// The requirement row shows demTotal (index 15) as its total, rather than a sum of its
		// four counts.
		table2.addCell(new Paragraph(list1.get(15) + ""));
		table2.addCell(new Paragraph(list1.get(9) + ""));
		table2.addCell(new Paragraph(list1.get(10) + ""));
		table2.addCell(new Paragraph(list1.get(12) + ""));
		
		table2.addCell(new Paragraph(list1.get(11) + ""));
		// Index 14, the requirement success rate, is formatted the same way as the other rates.
		table2.addCell(new Paragraph(format.format(list1.get(14)) + "%"));
		return table2;
	}

	/**
	 * 需求运行总数 项目需求总数 需求覆盖率
	 * 
	 * @return
	 */
	public PdfPTable createTable3() {
		// One header row and one value row: touched requirements, project requirements, and the
		// coverage percent from index 13.
		PdfPTable table3 = new PdfPTable(3);
		table3.addCell(new Paragraph("需求运行总数", getFont()));
		table3.addCell(new Paragraph("项目需求总数", getFont()));
		table3.addCell(new Paragraph("需求覆盖率", getFont()));
		table3.addCell(new Paragraph(list1.get(15) + ""));
		
		table3.addCell(new Paragraph(list1.get(16) + ""));
		DecimalFormat  format=new DecimalFormat("#");
		table3.addCell(new Paragraph(format
				.format(list1.get(13)) + "%"));
		return table3;
	}

	/**
	 * 需求运行明细表
	 * 
	 * @return
	 */
	public PdfPTable createTable4(Integer projectId,String id) {
		// Six columns; the first, the requirement name, is 5/15 of the table width and the rest
		// are 2/15 each.
		PdfPTable table4 = new PdfPTable(6);
		try {
			// A width array whose length does not match the column count throws DocumentException;
			// the exception is only printed and the default equal widths remain.
			table4.setWidths(new int[] { 5, 2, 2, 2, 2, 2 });
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		table4.addCell(new Paragraph("需求名称", getFont()));
		table4.addCell(new Paragraph("需求ID", getFont()));
		table4.addCell(new Paragraph("用例总数", getFont()));
		table4.addCell(new Paragraph("失败数", getFont()));
		table4.addCell(new Paragraph("成功数", getFont()));
		table4.addCell(new Paragraph("未执行数", getFont()));
		
		String runname="runname='";
		runname=runname.concat(escapeSql(id)).concat("'");
		List<Map<String, String>> runReqList=autoDAO.getAutoRunReq(projectId, runname);
		// Groups the DAO rows by requirement id, so several case rows for one requirement become
		// one table row. Each runReqId must be numeric text or Integer.valueOf throws.
		Map<Integer, Map<String, Object>> runReqMap = new HashMap<Integer, Map<String, Object>>();
		int runReqListLen=runReqList.size();
		for (int i = 0; i < runReqListLen; i++) {
			Map<String, String> runReq = runReqList.get(i);
			Map<String, Object> runReqDetail = null;
			if (!runReqMap.containsKey(Integer.valueOf(runReq.get("runReqId")))) {
				runReqDetail = new HashMap<String, Object>();
				runReqDetail.put("runReqID", runReq.get("runReqId"));
				runReqDetail.put("runReqName", runReq.get("runReqName"));
				// The counters start as the string "0" and become Integers after their first
				// increment, which is why every read goes through toString() and parseInt.
				runReqDetail.put("failedCaseNum", "0");
				runReqDetail.put("successCaseNum", "0");
				runReqDetail.put("noRunCaseNum", "0");
				runReqMap.put(Integer.valueOf(runReq.get("runReqId")), runReqDetail);
			} else {
				runReqDetail = runReqMap.get(Integer.valueOf(runReq.get("runReqId")));
			}
			// States 0 and 1 count as not run, 2 as success, and 3 or 4 as failed. For example, a
			// requirement with case states 2, 3, 4 and 0 shows 1 success, 2 failed and 1 not run.
			switch (Integer.parseInt(runReq.get("runCaseState"))) {
					case 0:
					case 1:
						runReqDetail.put("noRunCaseNum", Integer.parseInt(runReqDetail.get("noRunCaseNum").toString())+1);
						break;
					case 2:
						runReqDetail.put("successCaseNum", Integer.parseInt(runReqDetail.get("successCaseNum").toString())+1);
						break;
					case 3:
					case 4:	
						runReqDetail.put("failedCaseNum", Integer.parseInt(runReqDetail.get("failedCaseNum").toString())+1);
						break;
					default:
					//其他状态不计数
			}
		}
		Map.Entry<Integer, Map<String,Object>> entry=null;
		Map<String,Object> runReqDetail=null;
		// Rows come out in HashMap iteration order, not in the order the DAO returned them.
		for(Map.Entry<Integer, Map<String, Object>> entryTemp : runReqMap.entrySet()){
			entry=entryTemp;
			runReqDetail = entry.getValue();
			table4.addCell(new Paragraph(runReqDetail.get("runReqName")+"",getFont()));
			table4.addCell(new Paragraph(runReqDetail.get("runReqID")+ ""));
			// The case total is the sum of the three counters, so rows with states outside 0 to 4
			// are left out of it.
			table4.addCell(new Paragraph(Integer.parseInt(runReqDetail.get("failedCaseNum").toString())
										+Integer.parseInt(runReqDetail.get("successCaseNum").toString())
										+Integer.parseInt(runReqDetail.get("noRunCaseNum").toString())+""));
			table4.addCell(new Paragraph(runReqDetail.get("failedCaseNum")+ ""));
			table4.addCell(new Paragraph(runReqDetail.get("successCaseNum") + ""));
			table4.addCell(new Paragraph(runReqDetail.get("noRunCaseNum") + ""));
		}
		return table4;
	}

	/**
	 * 所有错误用例
	 * 
	 * @return
	 */
	public PdfPTable createTable6(Integer projectId,String id,String directory,JSONArray runCaseDetailArr) {
		OutputStream os = null;
		// Seven equal-width columns, one row per case detail entry from the DAO.
		PdfPTable table6 = new PdfPTable(7);
		try {
			table6.setWidths(new int[] { 2, 2, 2, 2, 2 ,2,2});
			table6.addCell(new Paragraph("用例名称", getFont()));
			table6.addCell(new Paragraph("用例ID", getFont()));
			table6.addCell(new Paragraph("详细错误信息", getFont()));
			table6.addCell(new Paragraph("截图", getFont()));
			table6.addCell(new Paragraph("执行器Ip", getFont()));
			table6.addCell(new Paragraph("端口", getFont()));
			table6.addCell(new Paragraph("设备", getFont()));
			Map<String,String> runCase;
			// One JSONObject is reused as the lookup key for every case. All five keys are
			// overwritten on each pass, so no value carries over from the previous case.
			JSONObject jsonObject=new JSONObject();
			int runcaselistlen=runCaseDetailArr.size();
			// A screenshot that cannot be read, saved or embedded is printed and left out; its case
			// is still listed.
			for (int i = 0; i < runcaselistlen; i++) {
				// json-lib's JSONObject implements Map, which is what this cast relies on.
				runCase=(Map<String, String>) runCaseDetailArr.get(i);
				jsonObject.put("name",	runCase.get("name"));
				jsonObject.put("setName",	runCase.get("tableName"));
				jsonObject.put("comName",	runCase.get("comName"));
				jsonObject.put("projectId",projectId);
				jsonObject.put("runTable",id);
					// The screenshot file is named after the case's "name" value inside the
					// temporary image directory, where GeneratePDF's finally block later passes it
					// to deleteDir.
					String imagePath = directory + "_jpeg/"+runCase.get("name");
				Image image = null;
				try {
				byte[] data = runListService.getImgByteByName(jsonObject);
				if (data != null) {
					System.out.println(data.length);
					os = new FileOutputStream(new File(imagePath));
					os.write(data);
					os.flush();
					os.close();
					// The image is built from the bytes in memory, not from the file just written.
					image = Image.getInstance(data);
				}
				} catch (Exception e) {
					e.printStackTrace();
					if (os != null) os.close();
				}
			
				// Only the name and reason cells use the CJK font; the id, ip, port and device
				// cells use the default font.
				table6.addCell(new Paragraph(runCase.get("runCaseName"), getFont()));
				table6.addCell(new Paragraph(runCase.get("runCaseId")));
				table6.addCell(new Paragraph(runCase.get("caseReason"), getFont()));
				Anchor anchorTarget = new Anchor(runCase.get("name"));
				// The anchor names the screenshot embedded below as a destination in the document.
				anchorTarget.setName(runCase.get("name"));
				Paragraph paragraph = new Paragraph();
				paragraph.add(anchorTarget);
				PdfPCell imageCell = new PdfPCell();
				imageCell.addElement(paragraph);
				if (image != null) {
					imageCell.addElement(image);
				}
				table6.addCell(imageCell);
				table6.addCell(new Paragraph(runCase.get("exec_ip")));
				table6.addCell(new Paragraph(runCase.get("port")));
				// A missing device, or the literal text "null", shows as an empty cell.
				String device = "";
				if (runCase.get("device") != null&& !runCase.get("device").equals("null")) {
					device = runCase.get("device");
				}
				table6.addCell(new Paragraph(device));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally {
			try {
				if (os != null) os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		return table6;
	}
	/**
	 * 各设备运行情况
	 * 
	 * @return
	 * @throws Exception 
	 */
	public PdfPTable createTable7(JSONArray deviceArr) throws Exception {
		// Six columns, with the device name widest; the widths are set the same way as in
		// createTable4.
		PdfPTable table7 = new PdfPTable(6);
		try {
			table7.setWidths(new int[] { 5, 2, 2, 2, 2, 2});
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		table7.addCell(new Paragraph("设备", getFont()));
		table7.addCell(new Paragraph("运行总数", getFont()));
		table7.addCell(new Paragraph("成功数", getFont()));
		table7.addCell(new Paragraph("失败数", getFont()));
		table7.addCell(new Paragraph("未执行数", getFont()));
		table7.addCell(new Paragraph("成功率", getFont()));
		
		JSONObject json;
		int runcaselistlen=deviceArr.size();
		// Each entry was built in GeneratePDF with the keys device, total, succ, fail, noRun and
		// rate; rate is already a string such as "66%".
		for (int i = 0; i < runcaselistlen; i++) {
			json=deviceArr.getJSONObject(i);
			table7.addCell(new Paragraph(json.getString("device")));
			table7.addCell(new Paragraph(json.getString("total")));
			table7.addCell(new Paragraph(json.getString("succ")));
			table7.addCell(new Paragraph(json.getString("fail")));
			table7.addCell(new Paragraph(json.getString("noRun")));
			table7.addCell(new Paragraph(json.getString("rate")));
		}
		return table7;
	}

	/**
	 * 图表
	 * 
	 * @return
	 */
	public PdfPTable createTable5(DefaultPieDataset compie,
			DefaultPieDataset casepie, DefaultPieDataset dempie,String directory) {
		// A single column holding the three chart images stacked, with an empty borderless cell
		// between each pair as a spacer.
		PdfPTable table5 = new PdfPTable(1);

		JFreeChart comChart = ChartFactory.createPieChart("组件执行状况",
				compie, true, true, false);
		JFreeChart caseChart = ChartFactory.createPieChart("用例执行状况",
				casepie, true, true, false);
		JFreeChart demChart = ChartFactory.createPieChart("需求执行状况",
				dempie, true, true, false);

		// Charts are rendered at 1200 by 1200 pixels, and the title, label and legend fonts are
		// sized to match that scale.
		int width = 1200; // 宽度                                                                                                                            
		int height = 1200; // 高度
		comChart.setTitle(new TextTitle("组件运行图", new java.awt.Font(
				"微软黑体", Font.BOLD, 80)));
		caseChart.setTitle(new TextTitle("用例运行图", new java.awt.Font(
				"微软黑体", Font.BOLD, 80)));
		demChart.setTitle(new TextTitle("需求运行图", new java.awt.Font(
				"微软黑体", Font.BOLD, 80)));
		comChart.setBackgroundPaint(new Color(255, 255, 255));
		caseChart.setBackgroundPaint(new Color(255, 255, 255));
		demChart.setBackgroundPaint(new Color(255, 255, 255));
		comChart.setBorderVisible(false);
		PiePlot plot = (PiePlot) comChart.getPlot();
		PiePlot plot2 = (PiePlot) caseChart.getPlot();
		PiePlot plot3 = (PiePlot) demChart.getPlot();
		plot.setCircular(true);
		plot2.setCircular(true);
		plot3.setCircular(true);
		plot.setLabelFont(new java.awt.Font("微软黑体", Font.PLAIN, 48));
		plot2.setLabelFont(new java.awt.Font("微软黑体", Font.PLAIN, 48));
		plot3.setLabelFont(new java.awt.Font("微软黑体", Font.PLAIN, 48));
		plot.setSectionOutlinesVisible(false);
		// The pattern "{0}" shows only the section key, which GeneratePDF already built as a state
		// name plus its percentage.
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}"));
		plot.setLabelBackgroundPaint(new Color(255, 255, 255));
		// The near-zero alpha makes the plot background almost fully transparent over the chart's
		// white background.
		plot.setBackgroundAlpha(0.001f);
		plot2.setSectionOutlinesVisible(false);
		plot2.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}"));
		plot2.setLabelBackgroundPaint(new Color(255, 255, 255));
		plot2.setBackgroundAlpha(0.001f);
		plot3.setSectionOutlinesVisible(false);
		plot3.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}"));
		plot3.setLabelBackgroundPaint(new Color(255, 255, 255));
		plot3.setBackgroundAlpha(0.001f);
		// Only the requirement chart gets a no-data message. An empty component or case dataset
		// renders with the library's default message.
		if (dempie.getItemCount() == 0) {
			plot3.setNoDataMessage("没有数据显示!");
			java.awt.Font f = new java.awt.Font("STSong-Light", Font.BOLD, 48);
			plot3.setNoDataMessageFont(f);
			plot3.setNoDataMessagePaint(Color.red);
		}
		comChart.getLegend().setItemFont(new java.awt.Font("微软黑体", Font.PLAIN, 48));
		caseChart.getLegend().setItemFont(
				new java.awt.Font("微软黑体", Font.PLAIN, 48));
		demChart.getLegend().setItemFont(new java.awt.Font("微软黑体", Font.PLAIN, 48));
		// Fixed file names in the per-report directory; since GeneratePDF is synchronized, two
		// reports using the same prefix do not write these files at the same time.
		String path1 = directory + "_jpeg/" + "comPie_Chart2.jpeg";
		String path2 = directory + "_jpeg/" + "casepie_Chart.jpeg";
		String path3 = directory + "_jpeg/" + "domPie_Chart.jpeg";
		File compieChart = new File(path1);
		File casepieChart = new File(path2);
		File dempieChart = new File(path3);
		try {
			// A failed save is only printed. Reading the missing file below then fails and is
			// caught, leaving the table without images.
			ChartUtilities.saveChartAsJPEG(compieChart, comChart, width, height);
			ChartUtilities.saveChartAsJPEG(casepieChart, caseChart, width,
					height);
			ChartUtilities.saveChartAsJPEG(dempieChart, demChart, width, height);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Images are read back from the JPEG files, so the files must still exist here; the
			// directory is cleared only after the document closes.
			Image image1 = Image.getInstance(path1);
			Image image2 = Image.getInstance(path2);
			Image image3 = Image.getInstance(path3);
			PdfPCell cell1 = new PdfPCell();
			PdfPCell cell2 = new PdfPCell();
			PdfPCell cell3 = new PdfPCell();
			PdfPCell cell4 = new PdfPCell();
			// One cell4 object is added twice; in both places it acts as a blank, borderless
			// spacer between charts.
			cell4.setBorder(0);
			cell1.setBorder(0);
			cell2.setBorder(0);
			cell3.setBorder(0);
			cell1.addElement(image1);
			cell2.addElement(image2);
			cell3.addElement(image3);
			table5.addCell(cell1);
			table5.addCell(cell4);
			table5.addCell(cell2);
			table5.addCell(cell4);
			table5.addCell(cell3);
			System.out.println("运行图生成成功...");
		} catch (BadElementException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return table5;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote, e.g. O'Neil becomes O''Neil; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns a 12-point bold gray font for table text, built on the STSong-Light CJK base font
	 * with the UniGB-UCS2-H encoding. If creating the base font fails, the error is printed and
	 * null is returned.
	 */
	public static com.itextpdf.text.Font getFont() {
		// 设置字体大小
		com.itextpdf.text.Font fontChinese = null;
		try {
			String charter = "";
			BaseFont bfChinese = BaseFont.createFont("STSong-Light",
					"UniGB-UCS2-H", false);
			fontChinese = new com.itextpdf.text.Font(bfChinese, 12.0f,
					com.itextpdf.text.Font.BOLD, BaseColor.GRAY);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fontChinese;
	}

	/**
	 * Same as getFont but 18 points; used for the title and section headings.
	 */
	public static com.itextpdf.text.Font getFont1() {
		com.itextpdf.text.Font fontChinese = null;
		try {
			BaseFont bfChinese = BaseFont.createFont("STSong-Light",
					"UniGB-UCS2-H", false);
			fontChinese = new com.itextpdf.text.Font(bfChinese, 18.0f,
					com.itextpdf.text.Font.BOLD, BaseColor.GRAY);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fontChinese;
	}
}
