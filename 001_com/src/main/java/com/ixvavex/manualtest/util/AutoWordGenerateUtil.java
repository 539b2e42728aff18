/*
 * Builds an RTF test report for one automated run. generateWord loads case and component logs
 * through the DAOs, counts them by state and by device, and stores the totals by fixed index in
 * the static list list1. The instance builders then render the report sections from that list and
 * from further DAO queries, so createTable2 and createTable3 give correct output only after
 * generateWord has filled list1 in the same call. Three pie datasets are drawn by JFreeChart as
 * JPEG files in a scratch directory and embedded in the last table, and the directory is removed
 * afterwards.
 */
package com.ixvavex.manualtest.util;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.rtf.RtfWriter2;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.mc.dao.inter.IAllrunCaselogDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IAutoRunListDAO;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * @Title: AutoWordGenerateUtil.java
 * @Description: 自动生成word工具类
 */
public class AutoWordGenerateUtil {
	

	/**
	 * Shared between generateWord and the table builders, and replaced with a fresh list on every
	 * generateWord call. Positions are fixed: 0-2 component success/fail/not-run, 3 component pass
	 * percentage, 4-7 case success/fail/not-run/check-fail, 8 case pass percentage, 9-12
	 * requirement success/fail/not-run/check-fail, 13 coverage percentage, 14 requirement pass
	 * percentage, 15 requirements run, 16 project requirement count, 17 component check-fail.
	 * Counts are Integer and percentages Double.
	 */
	static List<Object> list1 = null;
	/**
	 * Obtained once when the class loads and used by both the static method and the instance
	 * builders.
	 */
	private static IAutoRunListDAO autoDAO = McDAOFactory.getInstance().getAutoRunListDAO();
	
	/**
	 * Synchronized on the class because every call overwrites the static list1 that the builders
	 * read, so two reports at once would mix their counts. id names the run for the header lookup
	 * and the detail queries, and runName selects the case logs that are counted. The document is
	 * written to filepath and the method always returns null.
	 */
	public static synchronized String generateWord(String filepath, String id, Integer ProjectId,String lang,String runName,String derectory) throws Exception {
		
		// Scratch directory for the chart JPEGs. credateTable5 writes its files here, and the
		// directory is removed once the charts are in the document.
		File f = new File(derectory + "_jpeg");
		if (!f.exists()) {
			f.mkdirs();
		}
		// Reset before counting so the index positions start at 0 for this run.
		list1 = new ArrayList<>();
		IAutoRunListDAO  autoRunListDAO=McDAOFactory.getInstance().getAutoRunListDAO(); 
		IAllrunCaselogDAO  allRunCaseLogDao = McDAOFactory.getInstance().getAllrunCaselogDAO(); 
		Allrun allrun=allRunCaseLogDao.getAllRunByRuName(ProjectId,id);
		AutoPDFGenerateUtil autopdf = new AutoPDFGenerateUtil();
		List<AllrunCaselog> list = autoDAO.getCaseLogByProArunNameByCycle(ProjectId,runName);
		File file = new File(filepath);
		List<Object> Image = new ArrayList<Object>();
		DefaultPieDataset comPie = new DefaultPieDataset(); // 设置组件饼图数据
		DefaultPieDataset casePie = new DefaultPieDataset();
		DefaultPieDataset demPie = new DefaultPieDataset();
		int casesuccess = 0;
		int casefail = 0;
		int casecheckfail = 0;
		int caseread = 0;
		int comsuccess = 0;
		int comfail = 0;
		int comcheckfail = 0;
		int comread = 0;
		
		Map<String,Integer> successMap = new HashMap<String, Integer>();
		Map<String,Integer> failMap = new HashMap<String, Integer>();
		Map<String,Integer> noRunMap = new HashMap<String, Integer>();
		Map<String,Integer> deviceMap = new HashMap<String, Integer>();
		JSONObject json = null;
		
		//历史表名字
		Vector<String> tables = new Vector<String>();
		String [] dev = null;
		// Type "0" rows are cases and type "2" rows are components. For both, state "2" is
		// success, "3" failure, "4" check failure and anything else counts as not run. Rows of any
		// other type are ignored.
		for (AllrunCaselog objMcmRunLog : list) {

			if (objMcmRunLog.getType().toString().equals("0")) {

				if (objMcmRunLog.getState().toString().equals("2")) {
					casesuccess++;
					// Device ids are a comma-separated list, and the case is counted once for each
					// id, so a case run on "a,b" adds one to both a and b. deviceMap only records
					// which ids were seen.
					if(objMcmRunLog.getDeviceId()!=null&&!objMcmRunLog.getDeviceId().equals("null")){
						dev = objMcmRunLog.getDeviceId().split(",");
						for(int i=0;i<dev.length;i++){
							deviceMap.put(dev[i],1);
							if(successMap.containsKey(dev[i])){
								int succ = successMap.get(dev[i]).intValue();
								successMap.put(dev[i], succ+1);
							}else{
								successMap.put(dev[i],1);
							}
						}
					}
				} else if (objMcmRunLog.getState().toString().equals("3")) {
					casefail++;
					if(objMcmRunLog.getDeviceId()!=null&&!objMcmRunLog.getDeviceId().equals("null")){
						dev = objMcmRunLog.getDeviceId().split(",");
						for(int i=0;i<dev.length;i++){
							deviceMap.put(dev[i],1);
							if(failMap.containsKey(dev[i])){
								int fail = failMap.get(dev[i]).intValue();
								failMap.put(dev[i], fail+1);
							}else{
								failMap.put(dev[i],1);
							}
						}
					}
				} else if (objMcmRunLog.getState().toString().equals("4")) {
					// Check failures get their own total but share failMap with plain failures, so
					// the device table merges the two.
					casecheckfail++;
					if(objMcmRunLog.getDeviceId()!=null&&!objMcmRunLog.getDeviceId().equals("null")){
						dev = objMcmRunLog.getDeviceId().split(",");
						for(int i=0;i<dev.length;i++){
							deviceMap.put(dev[i],1);
							if(failMap.containsKey(dev[i])){
								int fail = failMap.get(dev[i]).intValue();
								failMap.put(dev[i], fail+1);
							}else{
								failMap.put(dev[i],1);
							}
						}
					}
				} else {
					
					caseread++;
					if(objMcmRunLog.getDeviceId()!=null&&!objMcmRunLog.getDeviceId().equals("null")){
						dev = objMcmRunLog.getDeviceId().split(",");
						for(int i=0;i<dev.length;i++){
							deviceMap.put(dev[i],1);
							if(noRunMap.containsKey(dev[i])){
								int noExe = noRunMap.get(dev[i]).intValue();
								noRunMap.put(dev[i], noExe+1);					
							}else{
								noRunMap.put(dev[i],1);
							}
						}
					}
				}
				// Only case rows add table names, which are later passed to getDemTotal2 to find
				// the requirements this run touched.
				tables.add(objMcmRunLog.getTableName());
			}

			if (objMcmRunLog.getType().toString().equals("2")) {

				if (objMcmRunLog.getState().toString().equals("2")) {
					comsuccess++;
				} else if (objMcmRunLog.getState().toString().equals("3")) {
					comfail++;
				} else if (objMcmRunLog.getState().toString().equals("4")) {
					comcheckfail++;
				} else {
					comread++;
				}
			}

		}
		//设备运行明细
		JSONArray deviceArr = new JSONArray();
		// Pattern "#" prints no decimals and rounds half-even, e.g. 66.67 becomes 67.
		DecimalFormat format = new DecimalFormat("#");
		for(Map.Entry<String, Integer> entry : deviceMap.entrySet()){
			// Splitting strings such as "a,,b" gives empty ids, and these are left out of the
			// device table.
			if(entry.getKey().equals("")) continue;
			json = new JSONObject();
			json.put("device", entry.getKey());
			json.put("succ", successMap.containsKey(entry.getKey())?successMap.get(entry.getKey()):0);
			json.put("fail", failMap.containsKey(entry.getKey())?failMap.get(entry.getKey()):0);
			json.put("noRun", noRunMap.containsKey(entry.getKey())?noRunMap.get(entry.getKey()):0);
			// Each id in deviceMap was added together with an increment in one of the three maps,
			// so total is at least 1 and the division below cannot be by zero.
			int total = json.getInt("succ") + json.getInt("fail") + json.getInt("noRun");
			json.put("total", total);
			// The rate is computed by integer division before formatting, so it is truncated, not
			// rounded: succ 2, fail 1, noRun 0 gives 200/3 = 66, shown as "66%".
			json.put("rate", format.format((json.getInt("succ")*100/total))+"%");
			deviceArr.add(json);
		}
		list1.add(comsuccess);                    //0  组件运行成功数
		list1.add(comfail);                       //1  组件运行失败数
		list1.add(comread);                       //2  组件运行未执行数
		// Check failures count in the denominator, and the rate is 0.0 when there are no component
		// rows; e.g. 3 success, 1 fail and nothing else gives 75.0.
		list1.add(comfail + comcheckfail + comsuccess + comread == 0 ? 0.0 : Integer.valueOf(comsuccess).doubleValue()/(Integer.valueOf(comfail + comcheckfail + comsuccess + comread).doubleValue())*100);  //3  组件运行成功率
		list1.add(casesuccess);                   //4  用例运行成功数
		list1.add(casefail);                      //5  用例运行失败数
		list1.add(caseread);                      //6  用例运行未执行数
		list1.add(casecheckfail);                     //7  用例运行校验失败数
		list1.add(new Double(casefail + casecheckfail + casesuccess + caseread == 0 ? 0.0 : Integer.valueOf(casesuccess).doubleValue()/(Integer.valueOf(casefail + casecheckfail + casesuccess + caseread).doubleValue())*100));   //8 通过率
		
		int demsuccess = 0;
		int demfail = 0;
		int demcheckfail = 0;
		int demread = 0;
		int demTotal = 0;
		// demTotal is the number of entries returned here, while getDemRunData returns the
		// per-state counts in the order success, fail, check fail, not run.
		Map<Integer,Vector<String>> map = allRunCaseLogDao.getDemTotal2(tables,id,ProjectId);
		int[] demData =allRunCaseLogDao.getDemRunData(map,list);
		demsuccess = demData[0];
		demfail =demData[1];
		demcheckfail = demData[2];
		demread = demData[3];
		demTotal = map.size();
		// A slice is added only when its count is non-zero, which also keeps the divisor positive.
		// Its label carries the rounded share, e.g. 2 successes out of 3 are labelled "成功:67%".
		// Empty states are left out of the chart rather than drawn at zero.
		if (comsuccess != 0) {
			comPie.setValue(
					"成功:"+format.format((Integer.valueOf(comsuccess).doubleValue()/Integer.valueOf(comsuccess + comfail + comread + comcheckfail).doubleValue() * 100)) + "%",
					comsuccess);
		}
		if (comfail != 0) {
			comPie.setValue(
					"失败:"+format.format(Integer.valueOf(comfail).doubleValue()/Integer.valueOf(comsuccess + comfail + comread + comcheckfail).doubleValue() * 100) + "%",
					comfail);
		}
		if (comread != 0) {
			comPie.setValue(
					"未执行:"+format.format(Integer.valueOf(comread).doubleValue()/Integer.valueOf(comsuccess + comfail + comread + comcheckfail).doubleValue() * 100) + "%",
					comread);
		}
		if (comcheckfail != 0) {
			comPie.setValue(  
					"校验失败:"+format.format(Integer.valueOf(comcheckfail).doubleValue()/Integer.valueOf(comsuccess + comfail+comread + comcheckfail).doubleValue() * 100)
							+ "%",
					comcheckfail);
		}
		if (casesuccess != 0) {
			casePie.setValue(
					"成功:"+format.format(Integer.valueOf(casesuccess).doubleValue()/Integer.valueOf(casesuccess + casefail + caseread+casecheckfail).doubleValue() * 100)+ "%",
					casesuccess);
		}
		if (casefail != 0) {
			casePie.setValue(
					"失败:"+format.format(Integer.valueOf(casefail).doubleValue()/Integer.valueOf(casesuccess + casefail + caseread+casecheckfail).doubleValue() * 100)+ "%",
					casefail);
		}
		if (caseread != 0) {
			casePie.setValue(
					"未执行:"+format.format(Integer.valueOf(caseread).doubleValue()/Integer.valueOf(casesuccess + casefail + caseread+casecheckfail).doubleValue() * 100)+ "%",
					caseread);
		}
		if (casecheckfail != 0) {
			casePie.setValue(
					"校验失败:"+format.format(Integer.valueOf(casecheckfail).doubleValue()/Integer.valueOf(casesuccess + casefail + caseread+casecheckfail).doubleValue() * 100)+ "%",
					casecheckfail);
		}
        // Requirement slices divide by demTotal, the number of requirements run, not by the sum of
        // the four counts.
        if(demsuccess!=0){
        	demPie.setValue("成功:"+format.format(Integer.valueOf(demsuccess).doubleValue()/Integer.valueOf(demTotal).doubleValue()*100)+"%", demsuccess);
        }
        if(demfail!=0){
        	demPie.setValue("失败:"+format.format(Integer.valueOf(demfail).doubleValue()/Integer.valueOf(demTotal).doubleValue()*100)+"%",  demfail);
        }
        if(demread!=0){
        	demPie.setValue("未执行:"+format.format(Integer.valueOf(demread).doubleValue()/Integer.valueOf(demTotal).doubleValue()*100)+"%",  demread);
        }
        if(demcheckfail!=0){
        	demPie.setValue("校验失败:"+format.format(Integer.valueOf(demcheckfail).doubleValue()/Integer.valueOf(demTotal).doubleValue()*100)+"%", demcheckfail);
        }
        list1.add(demsuccess);                    //9  需求运行成功数
        list1.add(demfail);                        //10 需求运行失败数
        list1.add(demread);                      //11 需求运行未执行
        list1.add(demcheckfail);                        //12 需求运行校验失败数
        Integer DemAlltotal=autoRunListDAO.getDemTotal(ProjectId);//需求总数 
        // Coverage is the requirements run divided by all requirements in the project, e.g. 3 of
        // 12 gives 25.0. A project total of 0 records 0.
        if(DemAlltotal==0){
          	list1.add(new Double(0));                    //13 需求覆盖率  
        	
        }else{
        	list1.add(new Double(Integer.valueOf(demTotal).doubleValue()/(DemAlltotal)*100));
        }     
      // The requirement pass rate is successes divided by the requirements run, and 0.0 when none
      // ran.
      if(demTotal>0){
    	  list1.add(new Double(Integer.valueOf(demsuccess).doubleValue()/Integer.valueOf(demTotal).doubleValue()*100));  //14  需求通过率	
      }else{
    	  list1.add(0.0); 
      }
        list1.add(demTotal);                        //15  需求运行总数
        list1.add(DemAlltotal);                      //16  项目需求总数 
        // Kept last at index 17 so the earlier positions stay as they are; createTable2 reads it
        // from here.
        list1.add(comcheckfail);                        //17 组件运行校验失败数  
		// The builders are instance methods, but they share state only through the static list1
		// and autoDAO.
		AutoWordGenerateUtil autoword = new AutoWordGenerateUtil();
		
		Document word = new Document(PageSize.A4);

		try {
			// The writer must be attached before open() so that every element added later goes
			// into the RTF stream at filepath.
			RtfWriter2.getInstance(word, new FileOutputStream(file));
		} catch (Exception e) {
			throw e;
		}
		word.open();

		Paragraph p = new Paragraph("自动测试报告", getFont1());

		// Alignment 1 centres the title.
		p.setAlignment(1);
		p.setSpacingAfter(20);
		try {
			word.add(p);
			
			Paragraph p1 = autoword.createParagraph1();
			p1.setSpacingAfter(5);
			p1.setSpacingBefore(10);
			word.add(p1);

			Table table1 = autoword.createTable1(allrun);
			word.add(table1);

			Paragraph p2 = autoword.createParagraph2();
			p2.setSpacingAfter(5);
			p2.setSpacingBefore(5);
			word.add(p2);
			
			Table table2 = autoword.createTable2();
			word.add(table2);
			
			// Sections are added in this fixed order. The device section appears only when at
			// least one non-empty device id was found.
			if(deviceArr.size()>0){
				Paragraph p7 = autoword.createParagraph7();
				p7.setSpacingAfter(5);
				p7.setSpacingBefore(5);
				word.add(p7);
				Table table7 = autoword.createTable7(deviceArr);
				word.add(table7);
			}
			 
			Paragraph p6 = autoword.createParagraph6();
			p6.setSpacingAfter(5);
			p6.setSpacingBefore(5);
			word.add(p6);

			Table table3 = autoword.createTable3();
			word.add(table3);

			Paragraph p3 = autoword.createParagraph3();
			p3.setSpacingAfter(5);
			p3.setSpacingBefore(5);
			word.add(p3);

			Table table4 = autoword.credateTable4(ProjectId,id);
			word.add(table4);

			// Single quotes in id are doubled so the run name stays inside the quoted literal of
			// the condition string passed to the DAO. The error-case section is left out when the
			// query returns no rows.
			JSONArray runCaseDetailArr=autoDAO.getAutoRunCase(ProjectId,"runname='"+id.replace("'", "''")+"'");
			if(runCaseDetailArr.size()>0){
				Paragraph p4 = autoword.createParagraph4();
				p4.setSpacingAfter(5);
				p4.setSpacingBefore(10);
				word.add(p4);

				Table table6 = autoword.createTable6(ProjectId,id,runCaseDetailArr);
				word.add(table6);
			}

			// The charts start on a new page.
			word.newPage();
			Table table5 = autoword.credateTable5(comPie, casePie, demPie,derectory);
			word.add(table5);
			// This comes after credateTable5 because that method writes and then reads the JPEG
			// files in this directory.
			Ixvavex.deleteDir(f);
     
		} catch (DocumentException e) {
			// Document errors are printed and rethrown, and the finally block closes the document
			// whether or not an error occurred.
			e.printStackTrace();
			throw e;
		} finally {
			word.close();
		}
		return null;
	}
	
	/**
	 * Six-column device table whose first column is wider (5:2:2:2:2:2). It has a bold header row,
	 * then one row per JSON entry from generateWord, read from the device, total, succ, fail,
	 * noRun and rate keys. Data cells use the default font.
	 */
	public Table createTable7(JSONArray deviceArr) throws Exception{
		Table table7 = new Table(6);
		table7.setWidths(new int[]{5, 2, 2, 2, 2, 2});
		table7.addCell(new Paragraph("设备", getFont()));
		table7.addCell(new Paragraph("运行总数", getFont()));
		table7.addCell(new Paragraph("成功数", getFont()));
		table7.addCell(new Paragraph("失败数", getFont()));
		table7.addCell(new Paragraph("未执行数", getFont()));
		table7.addCell(new Paragraph("成功率", getFont()));
		JSONObject json = null;
		int runcaselistlen = deviceArr.size();
		for (int i = 0; i < runcaselistlen; i++) {
			json = deviceArr.getJSONObject(i);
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
	 * Seven columns, with the case name four times as wide as each of the others, and one row per
	 * error case from getAutoRunCase. Each array element is read as a Map of strings, which a
	 * JSONObject satisfies. The screenshot column holds the name value as a chunk anchored on that
	 * value.
	 */
	public Table createTable6(Integer projectId,String id,JSONArray runCaseDetailArr) throws Exception{

		Table table6 = new Table(7);
		table6.setWidths(new int[]{8, 2, 2, 2, 2, 2, 2});
		
		table6.addCell(new Paragraph("用例名称", getFont()));
		table6.addCell(new Paragraph("用例ID", getFont()));
		table6.addCell(new Paragraph("详细错误信息", getFont()));
		table6.addCell(new Paragraph("截图", getFont()));
		table6.addCell(new Paragraph("执行器Ip", getFont()));
		table6.addCell(new Paragraph("端口", getFont()));
	    table6.addCell(new Paragraph("设备", getFont()));
		Map<String, String> runCase = null;
		int runcaselistlen = runCaseDetailArr.size();
		for (int i = 0; i < runcaselistlen; i++) {
			runCase=(Map<String, String>) runCaseDetailArr.get(i);
			table6.addCell(new Paragraph(runCase.get("runCaseName")));
			table6.addCell(new Paragraph(runCase.get("runCaseId")));
			table6.addCell(new Paragraph(runCase.get("caseReason")));
			table6.addCell(new Paragraph(new Chunk(runCase.get("name")).setAnchor(new File("") + runCase.get("name"))));
			table6.addCell(new Paragraph(runCase.get("exec_ip")));
			table6.addCell(new Paragraph(runCase.get("port")));
			String device = "";
			// A missing device, or the literal text "null", prints as an empty cell.
			if(runCase.get("device")!=null&&!runCase.get("device").equals("null")){
				device = runCase.get("device");
			}		
			table6.addCell(new Paragraph(device));
		}

		return table6;
	}
	
	/**
	 * Returns the section heading paragraph in the 18pt bold font from getFont1.
	 */
	public Paragraph createParagraph1() throws BadElementException {

		Paragraph p1 = new Paragraph("运行基本信息", getFont1());
		Cell cell1 = new Cell();
		cell1.addElement(p1);
		cell1.setBackgroundColor(new Color(0, 0, 255));
		return p1;
	}

	/**
	 * Heading for the run status section that precedes createTable2.
	 */
	public Paragraph createParagraph2() throws BadElementException {

		Paragraph p2 = new Paragraph("自动运行状况", getFont1());

		Cell cell1 = new Cell();
     
		cell1.addElement(p2);

		cell1.setBackgroundColor(new Color(0, 0, 255));

		return p2;

	}
	/**
	 * Heading for the device section, added only when the device array is non-empty.
	 */
	public Paragraph createParagraph7() throws BadElementException {

		Paragraph p7 = new Paragraph("设备运行明细", getFont1());

		Cell cell1 = new Cell();
     
		cell1.addElement(p7);

		cell1.setBackgroundColor(new Color(0, 0, 255));

		return p7;

	}
	
	/**
	 * Heading for the requirement overview that precedes createTable3.
	 */
	public Paragraph createParagraph6() {

		Paragraph p6 = new Paragraph("需求整体概况", getFont1());

		return p6;

	}

	/**
	 * Heading for the per-requirement table built by credateTable4.
	 */
	public Paragraph createParagraph3() throws BadElementException {

		Paragraph p3 = new Paragraph("需求运行明细", getFont1());

		Cell cell1 = new Cell();

		cell1.addElement(p3);

		cell1.setBackgroundColor(new Color(0, 0, 255));

		return p3;

	}

	/**
	 * Heading for the error-case section. It also prints a console message when it is built.
	 */
	public Paragraph createParagraph4() throws BadElementException {

		Paragraph p4 = new Paragraph("所有错误用例", getFont1());

		Cell cell1 = new Cell();
	
		cell1.addElement(p4);

		// 设置单元格背景色
		cell1.setBackgroundColor(new Color(0, 0, 255));
		System.out.println("错误用例生成成功...");
		return p4;

	}

	public Paragraph createParagraph5(){
		return new Paragraph();

	}

	/**
	 * Two columns, so the four cells form two rows: run name beside runner, and start time beside
	 * finish time, with dates formatted by StringUtil.getFormatDate. allrun must be non-null
	 * because its getters are called directly.
	 */
	public Table createTable1(Allrun allrun) throws Exception {
		Table table1 = new Table(2);
	
		System.out.println();
		table1.addCell(new Paragraph("运行名称:" + allrun.getRunname(), getFont()));
		table1.addCell(new Paragraph("运行人:" + allrun.getRunner(), getFont()));
		table1.addCell(new Paragraph("开始时间:" + StringUtil.getFormatDate(allrun.getStart()), getFont()));
		table1.addCell(new Paragraph("结束时间:" + StringUtil.getFormatDate(allrun.getFinish()), getFont()));
		return table1;
	}

	/**
	 * Reads list1, so it must run after generateWord has filled it. It builds a header row and one
	 * row each for components, cases and requirements, in the columns total, success, fail, check
	 * fail, not run and rate.
	 */
	public Table createTable2() throws Exception {
		Table table2 = new Table(7);
		DecimalFormat format = new DecimalFormat("#");
		table2.addCell(new Paragraph("类别", getFont()));
		table2.addCell(new Paragraph("运行总数", getFont()));
		table2.addCell(new Paragraph("成功数", getFont()));
		table2.addCell(new Paragraph("失败数", getFont()));
		table2.addCell(new Paragraph("校验失败", getFont()));
		table2.addCell(new Paragraph("未执行数", getFont()));
		table2.addCell(new Paragraph("成功率", getFont()));
		table2.addCell(new Paragraph("组件", getFont()));
		// The component total sums indexes 0, 1, 2 and 17, so check failures count in it even
		// though they sit at the end of list1; e.g. 3+1+0+1 prints 5. The
		// Integer.parseInt(String.valueOf(...)) calls turn the stored objects back into ints for
		// the addition.
		table2.addCell(new Paragraph(new Paragraph(
				Integer.parseInt(String.valueOf(list1.get(0))) + Integer.parseInt(String.valueOf(list1.get(1)))+ Integer.parseInt(String.valueOf(list1.get(2)))+Integer.parseInt(String.valueOf(list1.get(17)))+ "")));
		table2.addCell(new Paragraph(list1.get(0) + ""));
		table2.addCell(new Paragraph(list1.get(1) + ""));
		table2.addCell(new Paragraph(list1.get(17) + ""));
		table2.addCell(new Paragraph(list1.get(2) + ""));
		// Percentages are Doubles formatted with "#", so 66.67 prints as "67%".
		table2.addCell(new Paragraph(format.format(list1.get(3)) + "%"));
		table2.addCell(new Paragraph("用例", getFont()));
		table2.addCell(new Paragraph(new Paragraph(
				Integer.parseInt(String.valueOf(list1.get(4))) + Integer.parseInt(String.valueOf(list1.get(5)))+ Integer.parseInt(String.valueOf(list1.get(6)))+ Integer.parseInt(String.valueOf(list1.get(7)))+""	  )));
		table2.addCell(new Paragraph(list1.get(4) + ""));
		table2.addCell(new Paragraph(list1.get(5) + ""));
		table2.addCell(new Paragraph(list1.get(7) + ""));
		table2.addCell(new Paragraph(list1.get(6) + ""));
		table2.addCell(new Paragraph(format.format(list1.get(8)) + "%"));

		// The requirement total is index 15, the number of requirements run, not the sum of the
		// four state counts.
		table2.addCell(new Paragraph("需求", getFont()));
		table2.addCell(new Paragraph(list1.get(15) + ""));
		table2.addCell(new Paragraph(list1.get(9) + ""));
		table2.addCell(new Paragraph(list1.get(10) + ""));
		table2.addCell(new Paragraph(list1.get(12) + ""));
		table2.addCell(new Paragraph(list1.get(11) + ""));
		table2.addCell(new Paragraph(format.format(list1.get(14)) + "%"));

		return table2;
	}

	/**
	 * Depends on list1 in the same way as createTable2. It has one header row, then the
	 * requirements run, the project total and the coverage, e.g. 3, 12 and "25%".
	 */
	public Table createTable3() throws Exception {
		Table table3 = new Table(3);
		table3.addCell(new Paragraph("需求运行总数", getFont()));
		table3.addCell(new Paragraph("项目需求总数", getFont()));
		table3.addCell(new Paragraph("需求覆盖率", getFont()));
		table3.addCell(new Paragraph(list1.get(15) + ""));
		table3.addCell(new Paragraph(list1.get(16) + ""));
		DecimalFormat format = new DecimalFormat("#");
		table3.addCell(new Paragraph(format.format(list1.get(13)) + "%"));
		return table3;
	}
	
	/**
	 * Groups the rows from getAutoRunReq by numeric runReqId and counts their case states: 0 and 1
	 * as not run, 2 as success, 3 and 4 as failure, and any other value ignored. Each row needs
	 * numeric runReqId and runCaseState strings, otherwise parsing throws.
	 */
	public Table credateTable4(Integer projectId,String id) throws Exception {
		Table table4 = new Table(5);
		table4.setWidths(new int[]{5, 2, 2, 2, 3});
		table4.addCell(new Paragraph("需求名称",getFont()));
		table4.addCell(new Paragraph("需求ID",getFont()));
		table4.addCell(new Paragraph("失败用例数",getFont()));
		table4.addCell(new Paragraph("成功用例数",getFont()));
		table4.addCell(new Paragraph("未执行用例数", getFont()));
		String runname="runname='";
		// Builds the same quoted run-name condition used for the error-case query, with single
		// quotes doubled.
		String name=runname.concat(id.replace("'", "''")).concat("'");	
		List<Map<String, String>> runReqList=autoDAO.getAutoRunReq(projectId,name);
		Map<Integer,Map<String,Object>> runReqMap=new HashMap<Integer,Map<String,Object>>();
		Map<String,String> runReq=null;
		Map<String,Object> runReqDetail=null;
		int runReqListLen=runReqList.size();
		for(int i=0;i<runReqListLen;i++){
			runReq=runReqList.get(i);
			runReqDetail=null;
			if(!runReqMap.containsKey(Integer.valueOf(runReq.get("runReqId")))){
				runReqDetail=new HashMap<String,Object>();
				runReqDetail.put("runReqID", runReq.get("runReqId"));
				runReqDetail.put("runReqName", runReq.get("runReqName"));
				// Counts start as the string "0" and become Integers after the first increment,
				// and reading them back through toString and parseInt handles both forms.
				runReqDetail.put("failedCaseNum", "0");
				runReqDetail.put("successCaseNum", "0");
				runReqDetail.put("noRunCaseNum", "0");
				runReqMap.put(Integer.valueOf(runReq.get("runReqId")), runReqDetail);
			}
			else{
				runReqDetail=runReqMap.get(Integer.valueOf(runReq.get("runReqId")));
			}
			switch(Integer.parseInt(runReq.get("runCaseState")))
			{
				case 0:
				case 1:
					// For example, a requirement whose rows have states 2, 3 and 1 ends with one
					// success, one failure and one not run.
					runReqDetail.put("noRunCaseNum",Integer.parseInt(runReqDetail.get("noRunCaseNum").toString())+1);
					break;
				case 2:
					runReqDetail.put("successCaseNum",Integer.parseInt(runReqDetail.get("successCaseNum").toString())+1);
					break;
				case 3:
				case 4:
					runReqDetail.put("failedCaseNum",Integer.parseInt(runReqDetail.get("failedCaseNum").toString())+1);
					break;
				default:
					break;
			}
		}
		
		// Rows come out in HashMap iteration order, not in requirement id or query order.
		for (Map.Entry<Integer,Map<String,Object>> entry:runReqMap.entrySet()) {
			runReqDetail=entry.getValue();
			table4.addCell(new Paragraph(runReqDetail.get("runReqName") + "",getFont()));
			table4.addCell(new Paragraph(runReqDetail.get("runReqID") + ""));
			table4.addCell(new Paragraph(runReqDetail.get("failedCaseNum") + ""));
			table4.addCell(new Paragraph(runReqDetail.get("successCaseNum") + ""));
			table4.addCell(new Paragraph(runReqDetail.get("noRunCaseNum") + ""));

		}

		return table4;

	}	
/**
 * Draws the three datasets as 420 by 400 JPEG pie charts under derectory + "_jpeg", which must
 * already exist. It then loads the images back into a one-column borderless table, so they stack
 * vertically as components, cases and requirements.
 */
public Table credateTable5(DefaultPieDataset compie, DefaultPieDataset casepie, DefaultPieDataset dempie,String derectory) throws Exception{
		
		Table table5 = new Table(1);

		// 创建            组件            饼图
		JFreeChart comChart = ChartFactory.createPieChart("组件执行状况", compie, true, true, false);

		JFreeChart caseChart = ChartFactory.createPieChart("用例执行状况", casepie, true, true, false);
            //创建 需求饼图
		JFreeChart demChart = ChartFactory.createPieChart("需求执行状况", dempie, true, true, false);

		int width = 420;
		int height = 400;

		// 设置组件饼图的主标题
		comChart.setTitle(new TextTitle("组件运行图", new Font("微软黑体", Font.BOLD, 24)));
		caseChart.setTitle(new TextTitle("用例运行图", new Font("微软黑体", Font.BOLD, 24)));
		demChart.setTitle(new TextTitle("需求运行图", new Font("微软黑体", Font.BOLD, 24)));
		comChart.setBackgroundPaint(new Color(255, 255, 255));
		caseChart.setBackgroundPaint(new Color(255, 255, 255));
		demChart.setBackgroundPaint(new Color(255, 255, 255));

		caseChart.setBorderVisible(false);
		demChart.setBorderVisible(false);
		comChart.setBorderVisible(false);
		

		PiePlot plot = (PiePlot) comChart.getPlot();
		PiePlot plot2 = (PiePlot) caseChart.getPlot();
	    PiePlot plot3 = (PiePlot) demChart.getPlot();
		plot.setLabelFont(new Font("微软黑体", Font.PLAIN, 18));

		plot2.setLabelFont(new Font("微软黑体", Font.PLAIN, 18));
		plot3.setLabelFont(new Font("微软黑体", Font.PLAIN, 18));
		plot.setSectionOutlinesVisible(false);
		// The "{0}" format labels each slice with its key only, and the keys built in generateWord
		// already contain the percentage.
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}"));
		plot.setLabelBackgroundPaint(new Color(255, 255, 255));
		plot.setBackgroundAlpha(0.001F);
		
		plot2.setSectionOutlinesVisible(false);
		plot2.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}"));
		plot2.setLabelBackgroundPaint(new Color(255, 255, 255));
		plot2.setBackgroundAlpha(0.001F);
		
		plot3.setSectionOutlinesVisible(false);
		plot3.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}"));
		plot3.setLabelBackgroundPaint(new Color(255, 255, 255));
		plot3.setBackgroundAlpha(0.001F);
		
		 // Only the requirement chart gets a no-data message. It is empty when every requirement
		 // count was zero.
		 if(dempie.getItemCount()==0){
	        	 plot3.setNoDataMessage("没有数据显示!");
		 	      Font f = new Font("STSong-Light",Font.BOLD,48);
		 	      plot3.setNoDataMessageFont(f);
		 	      plot3.setNoDataMessagePaint(Color.red);
	        }
		comChart.getLegend().setItemFont(new Font("微软黑体", Font.PLAIN, 18));
		caseChart.getLegend().setItemFont(new Font("微软黑体", Font.PLAIN, 18));
		demChart.getLegend().setItemFont(new Font("微软黑体", Font.PLAIN, 18));

		String path1 = derectory + "_jpeg" + File.separator + "comPie_Chart2" + ".jpeg";
		String path2 = derectory + "_jpeg" + File.separator + "casepie_Chart" + ".jpeg";
		String path3 = derectory + "_jpeg" + File.separator + "domPie_Chart" + ".jpeg";
		File compieChart = new File(path1);
		File casepieChart = new File(path2);
		File dempieChart = new File(path3);
		// An IOException while saving is only printed, and the method goes on to load the images.
		try {
			ChartUtilities.saveChartAsJPEG(compieChart, comChart, width, height);  //   保存组件运行饼图为JPEG图片

			ChartUtilities.saveChartAsJPEG(casepieChart, caseChart, width, height);

			ChartUtilities.saveChartAsJPEG(dempieChart, demChart, width, height);

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Cells are added only after all three images have loaded, so a failure on any of them
		// leaves the returned table empty. The errors are printed, not thrown.
		try {
			Image image1 = Image.getInstance(path1);
			Image image2 = Image.getInstance(path2);
			Image image3 = Image.getInstance(path3);
			Cell cell1 = new Cell();
			Cell cell2 = new Cell();
			Cell cell3 = new Cell();

			cell1.setBorder(0);
			cell2.setBorder(0);
			cell3.setBorder(0);

			cell1.addElement(image1);
			cell2.addElement(image2);
			cell3.addElement(image3);

			table5.addCell(cell1);
			table5.addCell(cell2);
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
	
	/**
	 * Builds a 12pt bold black font from the STSong-Light CJK base font with the UniGB-UCS2-H
	 * encoding, not embedded. If creation fails it prints the error and returns null.
	 */
	public static com.lowagie.text.Font getFont() {

		com.lowagie.text.Font fontChinese = null;
		try {

			BaseFont bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
			fontChinese = new com.lowagie.text.Font(bfChinese, 12, com.lowagie.text.Font.BOLD, new Color(0, 0, 0));
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fontChinese;
	}
	/**
	 * The same base font at 18pt, used for the report title and the section headings.
	 */
	public static com.lowagie.text.Font getFont1() {

		com.lowagie.text.Font fontChinese = null;
		try {

			BaseFont bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
			fontChinese = new com.lowagie.text.Font(bfChinese, 18, com.lowagie.text.Font.BOLD, new Color(0, 0, 0));
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fontChinese;
	}



}
