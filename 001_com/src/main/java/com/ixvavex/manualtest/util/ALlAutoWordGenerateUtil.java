/*
 * Builds an RTF automatic test report for one task log. generateWord reads each project's run logs
 * through the DAO factories and counts component, case and requirement outcomes, per-device
 * results, per-requirement case states and failing cases, then writes headings, tables and pie
 * charts into an iText Document bound to RtfWriter2. Each project's figures travel as a positional
 * 19-entry List<Object> that createTable2 and createTable3 read by index, so the add order in
 * generateWord and those indexes must change together. Chart JPEGs go into directory+"_jpeg",
 * which is created first and handed to Ixvavex.deleteDir at the end, while createTable6 writes
 * case screenshots into directory itself.
 */
package com.ixvavex.manualtest.util;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.rtf.RtfWriter2;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.Factory.McServiceFactory;
import com.lormeria.cbod.flex.dao.inter.ITcPlanExtendDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IAllrunCaselogDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IAutoRunListDAO;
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
import java.util.Map.Entry;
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

public class ALlAutoWordGenerateUtil {
	/**
	 * Shared DAO that generateWord uses for per-project case logs, requirement rows and
	 * failing-case rows.
	 */
	private static  IAutoRunListDAO autoDAO=McDAOFactory.getInstance().getAutoRunListDAO();
	
	/**
	 * Instance field used only by createTable6 to fetch screenshot bytes, which is why
	 * generateWord builds an instance of this class before adding tables.
	 */
	private AutoRunListService runListService=McServiceFactory.getInstance().getAutoRunListServiceimpl();

	/**
	 * Reads runName, runner, start, end and taskLogId from params, writes the report to filepath
	 * and returns null on success. A failure to open the file or to add an element is printed and
	 * rethrown; the document is closed in every case.
	 */
	public static String generateWord(String filepath,String directory,JSONObject params) throws Exception{
		// Chart images are saved under this sibling folder by credateTable5, so it must exist
		// before the first chart is written.
		File f=new File(directory+"_jpeg");
		if(!f.exists()){
			f.mkdirs();
		}
		IAutoRunListDAO autoRunListDAO=McDAOFactory.getInstance().getAutoRunListDAO();
		IAllrunCaselogDAO  allRunCaseLogDao=McDAOFactory.getInstance().getAllrunCaselogDAO();
		List<List> allList=new ArrayList<List>();
		List<Object> list1=null;
		// Holds only the header fields shown by createTable1, and its dates pass through
		// StringUtil.getFormatDate here and again there.
		Allrun allrun=new Allrun();
		allrun.setRunname(params.getString("runName"));
		allrun.setRunner(params.getString("runner"));
		allrun.setStart(StringUtil.getFormatDate(params.getString("start")));
		allrun.setFinish(StringUtil.getFormatDate(params.getString("end")));
		// Accumulates device rows across all projects, so a device used by two projects gets two
		// rows in the device table.
		JSONArray deviceArr=new JSONArray();
		// These three maps are keyed by project name, so two projects with the same name keep only
		// the later one's data, while allList keeps a row for both.
		Map<String,Map<Integer, Map<String, Object>>> allReqMap=new HashMap<String,Map<Integer,Map<String,Object>>>();
		Map<String, JSONObject> allCase=new HashMap<String,JSONObject>();
		Map<String, DefaultPieDataset[]> allPie=new HashMap<String,DefaultPieDataset[]>();
		ITcPlanExtendDAO tcPlan=FlexDAOFactory.getInstance().getTcPlanExtendDAO();
		// Each element is read as a JSONObject carrying projectId, runName and projectName.
		JSONArray projects=tcPlan.getProjectSets(null, params.getInt("taskLogId"));
		for (Object object : projects) {
			list1=new ArrayList<Object>();
			JSONObject project=(JSONObject)object;
			int projectId=project.getInt("projectId");
			String runName=project.getString("runName");
			// Builds a condition string for the DAO with single quotes doubled, so a run named
			// O'Neil becomes runname='O''Neil'.
			String runname="runname="+"'"+runName.replace("'", "''")+"'";//每次获得不同的runName已启动，这个表名为类型检索条件
			DefaultPieDataset comPie =new DefaultPieDataset();//组件饼图数据
			DefaultPieDataset casePie =new DefaultPieDataset();//用例饼图数据
			DefaultPieDataset demPie =new DefaultPieDataset();//需求饼图数据
			int casesuccess=0;//成功的用例
			int casefail=0;//失败的用例
			int casecheckfail=0;//校验失败的用例
			int caseread=0;//未执行的用例
			int comsuccess=0;//成功的组件
			int comfail=0;//失败的组件
			int comcheckfail=0;//校验失败的组件
			int comread=0;//未执行的组件
			// Per-device counters are recreated for each project; deviceMap only records which
			// device keys appeared, and its values are never read.
			Map<String,Integer> successMap=new HashMap<String,Integer>();
			Map<String,Integer> failMap=new HashMap<String,Integer>();
			Map<String,Integer> noRunMap=new HashMap<String,Integer>();
			Map<String,Integer> deviceMap=new HashMap<String,Integer>();
			Vector<String> tables=new Vector<String>();
			String dev[]=null;
			// Type "0" logs are counted as cases and type "2" logs as components; logs of any
			// other type are skipped.
			List<AllrunCaselog> list=autoDAO.getCaseLogByProArunNameByCycle(projectId, runname);
			for(AllrunCaselog objMcmRunLog:list)
			{
				if(objMcmRunLog.getType().toString().equals("0"))
				{
					// State 2 counts as success, 3 as failure, 4 as check failure, and any other
					// state as not run.
					if(objMcmRunLog.getState().toString().equals("2"))//2表示运行成功
					{
						casesuccess++;
						// The device id is a comma-separated list, and the literal string "null"
						// is treated like a missing value. For "d1,d2" both d1 and d2 get one
						// success.
						if(objMcmRunLog.getDeviceId()!=null && !objMcmRunLog.getDeviceId().equals("null")){
							dev=objMcmRunLog.getDeviceId().split(",");
							for(int i=0;i<dev.length;i++){
								deviceMap.put(dev[i], 1);
								if(successMap.containsKey(dev[i])){
									int succ=successMap.get(dev[i]);
									successMap.put(dev[i], succ+1);
								}else{
									successMap.put(dev[i], 1);
								}
							}
						}
					}
					else if(objMcmRunLog.getState().toString().equals("3"))//3表示运行失败
					{
						casefail++;
						if(objMcmRunLog.getDeviceId()!=null && !objMcmRunLog.getDeviceId().equals("null")){
							dev=objMcmRunLog.getDeviceId().split(",");
							for(int i=0;i<dev.length;i++){
								deviceMap.put(dev[i], 1);
								if(failMap.containsKey(dev[i])){
									int fail=failMap.get(dev[i]);
									failMap.put(dev[i], fail+1);
								}else{
									failMap.put(dev[i], 1);
								}
							}
						}
					}
					else if(objMcmRunLog.getState().toString().equals("4"))
					{
						// A check failure gets its own case counter, but per device it is added to
						// failMap, so the device table's fail column includes check failures.
						casecheckfail++;
						if(objMcmRunLog.getDeviceId()!=null && !objMcmRunLog.getDeviceId().equals("null")){
							dev=objMcmRunLog.getDeviceId().split(",");
							for(int i=0;i<dev.length;i++){
								deviceMap.put(dev[i], 1);
								if(failMap.containsKey(dev[i])){
									int fail=failMap.get(dev[i]);
									failMap.put(dev[i], fail+1);
								}else{
									failMap.put(dev[i], 1);
								}
							}
						}
					}
					else{
						// Every unmatched state lands here, so unknown states are reported as not
						// run.
						caseread++;
						if(objMcmRunLog.getDeviceId()!=null && !objMcmRunLog.getDeviceId().equals("null")){
							dev=objMcmRunLog.getDeviceId().split(",");
							for(int i=0;i<dev.length;i++){
								deviceMap.put(dev[i], 1);
								if(noRunMap.containsKey(dev[i])){
									int noExe=noRunMap.get(dev[i]);
									noRunMap.put(dev[i], noExe+1);
								}else{
									noRunMap.put(dev[i], 1);
								}
							}
						}
					}
					// Only case logs supply table names; they are later passed to getDemTotal2 to
					// find the requirements that were run.
					tables.add(objMcmRunLog.getTableName());//为获取需求测试 2 中 成功，失败，未执行，测试中数据做准备
				}
				if(objMcmRunLog.getType().toString().equals("2"))
				{
					if(objMcmRunLog.getState().toString().equals("2"))
					{
						comsuccess++;
					}
					else if(objMcmRunLog.getState().toString().equals("3"))
					{
						comfail++;
					}
					else if(objMcmRunLog.getState().toString().equals("4"))
					{
						comcheckfail++;
					}
					else
					{
						comread++;
					}
				}
			}
			// One JSON row per device for this project. Each key was counted in at least one of
			// the three maps, so total is never zero here.
			for(Map.Entry<String, Integer> entry:deviceMap.entrySet()){
				// An empty key appears when the id string is empty or starts with a comma, and it
				// is left out of the table.
				if(entry.getKey().equals(""))
					continue;
				JSONObject json=new JSONObject();
				json.put("device", entry.getKey());
				json.put("succ", successMap.containsKey(entry.getKey())?successMap.get(entry.getKey()):0);
				json.put("fail", failMap.containsKey(entry.getKey())?failMap.get(entry.getKey()):0);
				json.put("noRun", noRunMap.containsKey(entry.getKey())?noRunMap.get(entry.getKey()):0);
				int total=json.getInt("succ")+json.getInt("fail")+json.getInt("noRun");
				json.put("total", total);
				// Integer division truncates the rate: succ 2, fail 1, noRun 0 gives 200/3 = 66,
				// shown as "66%".
				json.put("rate", json.getInt("succ")*100/total+"%");
				deviceArr.add(json);
			}
			//----------------------------组件-----------------------------------------
			list1.add(comsuccess);
			list1.add(comfail);
			list1.add(comread);
			// The component success rate divides by all four counts, check failures included, and
			// is 0.0 when there were no component logs. For 3 successes out of 4 it gives 75.0.
			list1.add((comfail+comcheckfail+comsuccess+comread)>0?Integer.valueOf(comsuccess).doubleValue()/Integer.valueOf(comfail+comcheckfail+comsuccess+comread).doubleValue()*100:0.0);
			//---------------------------用例-------------------------------------------
			list1.add(casesuccess);
			list1.add(casefail);
			list1.add(caseread);
			list1.add(casecheckfail);
			// Same calculation for cases; a Double is stored in both branches, so DecimalFormat in
			// createTable2 always gets a number.
			list1.add((casefail+casecheckfail+casesuccess+caseread)>0?(new Double(Integer.valueOf(casesuccess).doubleValue()/Integer.valueOf(casefail+casecheckfail+casesuccess+caseread).doubleValue()*100)):new Double(0));
			//---------------------------需求------------------------------------------
			int demsuccess=0;//需求用例成功数
			int demfail=0;//需求用例失败数
			int demcheckfail=0;//校验失败的需求用例
			int demread=0;//需求用例未执行数
			int demTotal=0;//需求运行总量
				// The size of the returned map is the number of requirements run. getDemRunData
				// fills slots 0 to 3 as success, fail, check failure and not run, an order that
				// differs from list indexes 9 to 12.
				Map<Integer, Vector<String>> map=allRunCaseLogDao.getDemTotal2(tables,runName,projectId);
				//获取需求运行总情况
				int []demData=allRunCaseLogDao.getDemRunData(map,list);
				demsuccess=demData[0];
				demfail=demData[1];
				demcheckfail=demData[2];
				demread=demData[3];
				demTotal=map.size();//运行的需求数
			
			
			// One decimal place for slice labels, so 1 of 3 shows as "33.3".
			DecimalFormat format=new DecimalFormat("0.0");
			//组件状况饼图数据
			if(comsuccess!=0){
				comPie.setValue("成功:"+format.format(Integer.valueOf(comsuccess).doubleValue()/Integer.valueOf(comsuccess+comfail+comread+comcheckfail).doubleValue()*100)+"%", comsuccess);
				
			}
			if(comfail!=0){
				comPie.setValue("失败:"+format.format(Integer.valueOf(comfail).doubleValue()/Integer.valueOf(comsuccess+comfail+comread+comcheckfail).doubleValue()*100)+"%", comfail);
			}
			if(comread!=0){
				comPie.setValue("未执行:"+format.format(Integer.valueOf(comread).doubleValue()/Integer.valueOf(comsuccess+comfail+comread+comcheckfail).doubleValue()*100)+"%", comread);
			}
			if(comcheckfail!=0){
				comPie.setValue("校验失败:"+format.format(Integer.valueOf(comcheckfail).doubleValue()/Integer.valueOf(comsuccess+comfail+comread+comcheckfail).doubleValue()*100)+"%", comcheckfail);
			}
			//用例状况饼图数据
			if(casesuccess!=0){
				casePie.setValue("成功:"+format.format((Integer.valueOf(casesuccess).doubleValue()/Integer.valueOf(casesuccess+casefail+caseread+casecheckfail).doubleValue()*100))+"%", casesuccess);
			}
			if(casefail!=0){
				casePie.setValue("失败:"+format.format((Integer.valueOf(casefail).doubleValue()/Integer.valueOf(casesuccess+casefail+caseread+casecheckfail).doubleValue()*100))+"%", casefail);		
			}
			if(caseread!=0){
				casePie.setValue("未执行:"+format.format((Integer.valueOf(caseread).doubleValue()/Integer.valueOf(casesuccess+casefail+caseread+casecheckfail).doubleValue()*100))+"%", caseread);	
			}
			if(casecheckfail!=0){
				casePie.setValue("校验失败:"+format.format(Integer.valueOf(casecheckfail).doubleValue()/Integer.valueOf(casesuccess+casefail+caseread+casecheckfail).doubleValue()*100)+"%", casecheckfail);
			}
			//需求状况饼图数据
			if(demsuccess!=0){
				demPie.setValue("成功:"+format.format((Integer.valueOf(demsuccess).doubleValue()/Integer.valueOf(demTotal).doubleValue()*100))+"%", demsuccess);
			}
			if(demfail!=0){
				demPie.setValue("失败:"+format.format((Integer.valueOf(demfail).doubleValue()/Integer.valueOf(demTotal).doubleValue()*100))+"%", demfail);
			}
			if(demread!=0){
				demPie.setValue("未执行:"+format.format((Integer.valueOf(demread).doubleValue()/Integer.valueOf(demTotal).doubleValue()*100))+"%", demread);
			}
			if(demcheckfail!=0){
				demPie.setValue("校验失败:"+format.format(Integer.valueOf(demcheckfail).doubleValue()/Integer.valueOf(demTotal).doubleValue()*100)+"%", demcheckfail);
			}
			
			// The order component, case, requirement matches the parameter order of credateTable5.
			DefaultPieDataset[] pies={comPie,casePie,demPie};
			allPie.put(project.getString("projectName"), pies);
			list1.add(demsuccess);
			list1.add(demfail);
			list1.add(demread);
			list1.add(demcheckfail);
			//获取该项目需求的总需求条数
			Integer DemAlltotal=autoRunListDAO.getDemTotal(projectId);
			if(DemAlltotal==0){
				list1.add(new Double(0));
			}else{
				list1.add(new Double(Integer.valueOf(demTotal).doubleValue()/DemAlltotal.doubleValue()*100));
			}
			// Requirement success rate over requirements run; index 14 in the list.
			if(demTotal>0){
				list1.add(new Double(Integer.valueOf(demsuccess).doubleValue()/Integer.valueOf(demTotal).doubleValue()*100));
			}else{
				list1.add(0.0);
			}
			list1.add(demTotal);
			list1.add(DemAlltotal);
			list1.add(comcheckfail);
			// Index 18, the project name, must stay last because createTable2 and createTable3
			// read it by that index.
			list1.add(project.getString("projectName"));
			allList.add(list1);
			
			//需求整体情况
			
			List<Map<String, String>> runReqList=autoDAO.getAutoRunReq(projectId, runname);
			Map<Integer,Map<String,Object>> runReqMap=new HashMap<Integer,Map<String,Object>>();
			int runReqListLen=runReqList.size();
				for (int i = 0; i < runReqListLen; i++) {
					Map<String, String> runReq=runReqList.get(i);
					Map<String, Object> runReqDetail=null;
					if(!runReqMap.containsKey(Integer.valueOf(runReq.get("runReqId")))){
						runReqDetail=new HashMap<String, Object>();
						runReqDetail.put("runReqID", runReq.get("runReqId"));
						runReqDetail.put("runReqName", runReq.get("runReqName"));
						// Counts start as the string "0" and become Integer after the first
						// increment, which is why every update and reader parses toString() rather
						// than casting.
						runReqDetail.put("failedCaseNum", "0");
						runReqDetail.put("successCaseNum", "0");
						runReqDetail.put("noRunCaseNum", "0");
						runReqMap.put(Integer.valueOf(runReq.get("runReqId")), runReqDetail);
					}else{
						runReqDetail=runReqMap.get(Integer.valueOf(runReq.get("runReqId")));
					}
					// States 0 and 1 count as not run and 3 and 4 as failed. Any other state
					// increments nothing, but the requirement still appears with its current
					// counts.
					switch(Integer.parseInt(runReq.get("runCaseState"))){
						case 2:
							runReqDetail.put("successCaseNum", Integer.parseInt(runReqDetail.get("successCaseNum").toString())+1);
							break;
						case 0:
						case 1:
							runReqDetail.put("noRunCaseNum", Integer.parseInt(runReqDetail.get("noRunCaseNum").toString())+1);
							break;
						case 3:
						case 4:
							runReqDetail.put("failedCaseNum", Integer.parseInt(runReqDetail.get("failedCaseNum").toString())+1);
							break;
					}
				}
			
			allReqMap.put(project.getString("projectName"), runReqMap);
			//错误用例
			JSONObject caseObject=new JSONObject();
			caseObject.put("projectId", projectId);
			caseObject.put("runName", runName);
			JSONArray runCaseDetailArr=new JSONArray();
			// The rows read back by createTable6 use the keys name, tableName, comName,
			// runCaseName, runCaseId, caseReason, exec_ip, port and device.
			runCaseDetailArr=autoDAO.getAutoRunCase(projectId, runname);
			caseObject.put("runCaseArr", runCaseDetailArr);
			allCase.put(project.getString("projectName"), caseObject);
			
		}
		
		 File file =new File(filepath);  
		 ALlAutoWordGenerateUtil autoword =new ALlAutoWordGenerateUtil(); 
		 
		 // The writer must be attached before open(); it streams the document into filepath as
		 // RTF.
		 Document word = new Document(PageSize.A4);  
		 try {
			RtfWriter2.getInstance(word, new FileOutputStream(file));
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		word.open();
		
		Paragraph p = new Paragraph("自动测试报告",getFont1());
		p.setAlignment(Paragraph.ALIGN_CENTER);
		p.setSpacingAfter(20f);
		
		
		// Section order: title, basic run info, per-project status, device details when present,
		// requirement overview, requirement details, failing cases, then one chart page per
		// project.
		try {
			word.add(p); 
			
			Paragraph p1=autoword.createParagraph1();
			p1.setSpacingAfter(5f);
			p1.setSpacingBefore(10f);
			word.add(p1);
			
			Table table1=autoword.createTable1(allrun);
			word.add(table1);
	
			Paragraph p2=autoword.createParagraph2();
			p2.setSpacingAfter(5f);
			p2.setSpacingBefore(5f);
			word.add(p2);
	
			Table table2=autoword.createTable2(allList);
			word.add(table2);
			
			// The device section is skipped when no case log named a device.
			if(deviceArr.size()>0){
				Paragraph p7=autoword.createParagraph7();
				p7.setSpacingAfter(5f);
				p7.setSpacingBefore(5f);
				word.add(p7);
				
				Table table7=autoword.createTable7(deviceArr);
				word.add(table7);
			}
			
			Paragraph p6=autoword.createParagraph6();
			p6.setSpacingAfter(5f);
			p6.setSpacingBefore(5f);
			word.add(p6);
			
			Table table3=autoword.createTable3(allList);
			word.add(table3);
			Paragraph p3=autoword.createParagraph3();
			p3.setSpacingAfter(5f);
			p3.setSpacingBefore(5f);
			word.add(p3);
			
			// allCase gets an entry for every project, so this block runs whenever at least one
			// project was returned, even if no requirement rows exist.
			if(allCase.size()>0){
				Table table4=autoword.credateTable4(allReqMap);
				word.add(table4);
				Paragraph p4=autoword.createParagraph4();
				p4.setSpacingAfter(5f);
				p4.setSpacingBefore(10f);
				word.add(p4);
			}
			
			// Written into directory, which has no "_jpeg" suffix, so these screenshot files are
			// kept after the chart folder is deleted.
			Table table6=autoword.createTable6(allCase,directory);
			word.add(table6);
			// HashMap iteration order decides the order of chart pages, so it need not follow the
			// project order of the other tables.
			for (Entry<String, DefaultPieDataset[]> entry:allPie.entrySet()) {
				DefaultPieDataset[] pies=entry.getValue();
				word.newPage();//换页
				Table table5=autoword.credateTable5(pies[0],pies[1],pies[2],directory,entry.getKey());
				word.add(table5);
			}
			// Reached only after every element was added without a DocumentException.
			Ixvavex.deleteDir(f);
			return null;
		} catch (DocumentException e) {
			e.printStackTrace();
			throw e;
		}finally{
			// Closing finishes the RTF output, and it runs on failure as well as on success.
			word.close();
		}
	}
	
	
	
	
	/**
	 * One row per device JSON built in generateWord. Only the header uses the Chinese font; data
	 * cells use the default font.
	 */
	public  Table createTable7(JSONArray deviceArr) throws Exception{
		Table table7= new Table(6); //6列
		
		// The device column gets five parts of width and each count column two.
		table7.setWidths(new int[]{5,2,2,2,2,2});//设置各列宽度比例
		table7.addCell(new Paragraph("设备",getFont()));
		table7.addCell(new Paragraph("运行总数",getFont()));
		table7.addCell(new Paragraph("成功数",getFont()));
		table7.addCell(new Paragraph("失败数",getFont()));
		table7.addCell(new Paragraph("未执行数",getFont()));
		table7.addCell(new Paragraph("成功率",getFont()));
		
		int runcaselistlen=deviceArr.size();
		for(int i=0;i<runcaselistlen;i++){
			JSONObject json=deviceArr.getJSONObject(i);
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
	 * Lists the failing cases of every project with a name cell spanning that project's rows, and
	 * writes each case's screenshot bytes to directory/name.
	 */
	public  Table createTable6(Map<String, JSONObject> allCase,String directory) throws Exception{
		OutputStream os=null;
		Table table6 = new Table(8);
		
		table6.setWidths(new int[]{2,2,2,2,2,2,2,2});//设置各列宽度比例
		
		table6.addCell(new Paragraph("项目名称",getFont()));
		table6.addCell(new Paragraph("用例名称",getFont()));
		table6.addCell(new Paragraph("用例ID",getFont()));
		table6.addCell(new Paragraph("详细错误信息",getFont()));
		table6.addCell(new Paragraph("截图",getFont()));
		table6.addCell(new Paragraph("执行器Ip",getFont()));
		table6.addCell(new Paragraph("端口",getFont()));
		table6.addCell(new Paragraph("设备",getFont()));
		JSONObject jsonObject=null;
		for(Entry<String,JSONObject> entry:allCase.entrySet()){
			JSONObject runCaseDetail=entry.getValue();
			JSONArray runCaseDetailArr=runCaseDetail.getJSONArray("runCaseArr");
			int runcaselistlen=runCaseDetailArr.size();
			// Projects with no failing cases are skipped, so no name cell with a zero rowspan is
			// added.
			if(runcaselistlen==0){
				continue;
			}
			Cell cell =new Cell(new Paragraph(entry.getKey(), getFont()));
			cell.setRowspan(runcaselistlen);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table6.addCell(cell);
			for (int i = 0; i < runcaselistlen; i++) {
				jsonObject=new JSONObject();
				// A net.sf.json JSONObject is a Map, so each array element can be read with get.
				Map<String,String> runCase=(Map<String, String>) runCaseDetailArr.get(i);
				jsonObject.put("name", runCase.get("name"));
				jsonObject.put("setName", runCase.get("tableName"));
				jsonObject.put("comName", runCase.get("comName"));
				// These five fields form the lookup key that getImgByteByName uses to find the
				// screenshot bytes.
				jsonObject.put("projectId", runCaseDetail.getInt("projectId"));
				jsonObject.put("runTable", runCaseDetail.getString("runName"));
				String imagePath=directory.concat("/").concat(runCase.get("name"));
				byte imgbyte[]=this.runListService.getImgByteByName(jsonObject);
				// When no bytes come back, no file is written, but the screenshot cell still shows
				// the name link.
				if(imgbyte!=null){
					os=new FileOutputStream(new File(imagePath));
					os.write(imgbyte);
					os.flush();
					os.close();
				}
				table6.addCell(new Paragraph(runCase.get("runCaseName"),getFont()));
				table6.addCell(new Paragraph(runCase.get("runCaseId")));
				table6.addCell(new Paragraph(runCase.get("caseReason"),getFont()));
				// new File("") prints as an empty string, so the anchor is just the bare file
				// name, a link relative to wherever the report is opened.
				table6.addCell(new Paragraph(new Chunk(runCase.get("name")).setAnchor(new File("")+runCase.get("name"))));//链接到图片文件  
				table6.addCell(new Paragraph(runCase.get("exec_ip")));
				table6.addCell(new Paragraph(runCase.get("port")));
				String device="";
				// A missing device or the literal string "null" shows as an empty cell.
				if(runCase.get("device")!=null && !runCase.get("device").equals("null")){
					device=runCase.get("device");
				}
				table6.addCell(new Paragraph(device));
			}
		}
		
		return table6;
	}
	
	/**
	 * Returns the section heading in the 18-point font. The blue Cell built here is never added to
	 * the document, so only the paragraph appears.
	 */
	public  Paragraph createParagraph1() throws BadElementException{
		Paragraph p1 = new Paragraph("基本运行信息", getFont1());
		Cell cell1=new Cell();
		cell1.addElement(p1);
		cell1.setBackgroundColor(new Color(0,0,255));
		return p1;
	}
	public  Paragraph createParagraph2() throws BadElementException{
		Paragraph p2 = new Paragraph("自动运行状况", getFont1());
		Cell cell1=new Cell();
		cell1.addElement(p2);
		cell1.setBackgroundColor(new Color(0,0,255));
		return p2;
	}
	public  Paragraph createParagraph7() throws BadElementException{
		Paragraph p7 = new Paragraph("设备运行明细", getFont1());
		Cell cell1=new Cell();
		cell1.addElement(p7);
		cell1.setBackgroundColor(new Color(0,0,255));
		return p7;
	}
	public  Paragraph createParagraph6() {
		return new Paragraph("需求整体概况", getFont1());
	}
	public  Paragraph createParagraph3() throws BadElementException{
		Paragraph p3 = new Paragraph("需求运行明细", getFont1());
		Cell cell1=new Cell();
		cell1.addElement(p3);
		cell1.setBackgroundColor(new Color(0,0,255));
		return p3;
	}
	/**
	 * Same heading pattern; it also prints a progress message to standard output.
	 */
	public  Paragraph createParagraph4() throws BadElementException{
		Paragraph p4 = new Paragraph("所有错误用例", getFont1());
		Cell cell1=new Cell();
		cell1.addElement(p4);
		cell1.setBackgroundColor(new Color(0,0,255));
		System.out.println("错误用例生成成功...");
		return p4;
	}
	public  Paragraph createParagraph5() {
		return new Paragraph();
	}
	
	/**
	 * A two-column table, so the four cells form a 2x2 grid of run name, runner, start and finish.
	 */
	public  Table createTable1(Allrun allrun) throws Exception
	{
		Table table1 = new Table(2);
		System.out.println();
		table1.addCell(new Paragraph("运行名称:" + allrun.getRunname(),getFont()));
		table1.addCell(new Paragraph("运行人:" + allrun.getRunner(),getFont()));
		table1.addCell(new Paragraph("运行时间:" + StringUtil.getFormatDate(allrun.getStart()),getFont()));
		table1.addCell(new Paragraph("结束时间:" + StringUtil.getFormatDate(allrun.getFinish()),getFont()));
		return table1;
	}
	/**
	 * <p>Description: </p>
	 * 每个项目的统计列表：0 组件成功数，1 组件失败数，2 组件未执行数，3 组件成功率，
	 * 4 用例成功数，5 用例失败数，6 用例未执行数，7 用例校验失败数，8 用例成功率，
	 * 9 需求成功数，10 需求失败数，11 需求未执行数，12 需求校验失败数，13 需求覆盖率，
	 * 14 需求成功率，15 需求运行总数，16 项目总需求数，17 组件校验失败数，18 项目名称
	 * @param allList
	 * @return
	 * @throws Exception 
	 */
	public  Table createTable2(List<List> allList) throws Exception{
		// Eight columns: the project name cell spanning three rows, then category, total, success,
		// fail, check failure, not run and rate.
		Table table2 = new Table(8);
		// The "#" pattern rounds rates to whole numbers, so 66.7 prints as "67%".
		DecimalFormat format=new DecimalFormat("#");
		table2.addCell(new Paragraph("项目名称",getFont()));
		table2.addCell(new Paragraph("类别",getFont()));
		table2.addCell(new Paragraph("运行总数",getFont()));
		table2.addCell(new Paragraph("成功数",getFont()));
		table2.addCell(new Paragraph("失败数",getFont()));
		table2.addCell(new Paragraph("校验失败",getFont()));
		table2.addCell(new Paragraph("未执行数",getFont()));
		table2.addCell(new Paragraph("成功率",getFont()));
		
		String lastName="";
		for (List<Object> list1 : allList) {
			// lastName is never reassigned, so the project name cell with rowspan 3 is added for
			// every project's list.
			if(lastName!=list1.get(18).toString()){
				Cell cell =new Cell(new Paragraph(list1.get(18)+"", getFont()));
				cell.setRowspan(3);
			    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				table2.addCell(cell);
			}
			table2.addCell(new Paragraph("组件",getFont()));
			// The component total is success + fail + not run + check failure (indexes 0, 1, 2,
			// 17), the same four counts behind the rate at index 3.
			table2.addCell(new Paragraph(new Paragraph(""+((Integer.parseInt(String.valueOf(list1.get(0)))+Integer.parseInt(String.valueOf(list1.get(1))))+Integer.parseInt(String.valueOf(list1.get(2)))+Integer.parseInt(String.valueOf(list1.get(17))))+"")));
			table2.addCell(new Paragraph(list1.get(0)+""));
			table2.addCell(new Paragraph(list1.get(1)+""));
			// Columns go in the header order success, fail, check failure, not run, so index 17
			// comes before index 2.
			table2.addCell(new Paragraph(list1.get(17)+""));
			table2.addCell(new Paragraph(list1.get(2)+""));
			table2.addCell(new Paragraph(format.format(list1.get(3))+"%"));
			table2.addCell(new Paragraph("用例",getFont()));
			// The case total is indexes 4 to 7; check failure (7) is printed before not run (6) to
			// match the header.
			table2.addCell(new Paragraph(new Paragraph(""+(Integer.parseInt(String.valueOf(list1.get(4)))+Integer.parseInt(String.valueOf(list1.get(5)))+Integer.parseInt(String.valueOf(list1.get(6)))+Integer.parseInt(String.valueOf(list1.get(7)))))));
			table2.addCell(new Paragraph(list1.get(4)+""));
			table2.addCell(new Paragraph(list1.get(5)+""));
			table2.addCell(new Paragraph(list1.get(7)+""));
			table2.addCell(new Paragraph(list1.get(6)+""));
			table2.addCell(new Paragraph(format.format(list1.get(8))+"%"));
			table2.addCell(new Paragraph("需求",getFont()));
			// The requirement total is index 15, the number of requirements run, not the sum of
			// the four requirement counts that follow.
			table2.addCell(new Paragraph(list1.get(15)+""));
			table2.addCell(new Paragraph(list1.get(9)+""));
			table2.addCell(new Paragraph(list1.get(10)+""));
			table2.addCell(new Paragraph(list1.get(12)+""));
			table2.addCell(new Paragraph(list1.get(11)+""));
			table2.addCell(new Paragraph(format.format(list1.get(14))+"%"));
		}
		return table2;
	}
	/**
	 * <p>Description: </p>
	 * 需求整体概况：使用统计列表中的 13 需求覆盖率，15 需求运行总数，16 项目总需求数，18 项目名称
	 * @param allList
	 * @return
	 * @throws Exception 
	 */
	public  Table createTable3(List<List> allList) throws Exception{
		// Four columns per project: name, requirements run (15), all requirements of the project
		// (16) and coverage (13) rounded to a whole percent.
		Table table3 = new Table(4);
		table3.addCell(new Paragraph("项目名称",getFont()));
		table3.addCell(new Paragraph("需求运行总数",getFont()));
		table3.addCell(new Paragraph("项目总需求数",getFont()));
		table3.addCell(new Paragraph("需求覆盖率",getFont()));
		
		for (List<Object> list1 : allList) {
			table3.addCell(new Paragraph(list1.get(18)+"", getFont()));
			table3.addCell(new Paragraph(list1.get(15)+""));
			table3.addCell(new Paragraph(list1.get(16)+""));
			DecimalFormat format=new DecimalFormat("#");
			table3.addCell(new Paragraph(format.format(list1.get(13))+"%"));
		}
		return table3;
	}
	
	/**
	 * One row per requirement, grouped under a project name cell whose rowspan equals that
	 * project's requirement count.
	 */
	public  Table credateTable4(Map<String,Map<Integer,Map<String,Object>>> allReqMap) throws Exception{
		
		Table table4 = new Table(7);
		table4.setWidths(new int[]{2,5,2,2,2,2,3});
		table4.addCell(new Paragraph("项目名称",getFont()));
		table4.addCell(new Paragraph("需求名称",getFont()));
		table4.addCell(new Paragraph("需求ID",getFont()));
		table4.addCell(new Paragraph("用例总数",getFont()));
		table4.addCell(new Paragraph("失败用例数",getFont()));
		table4.addCell(new Paragraph("成功用例数",getFont()));
		table4.addCell(new Paragraph("未执行用例数",getFont()));
		for(Entry<String,Map<Integer,Map<String,Object>>> allentry:allReqMap.entrySet()){
			// A project with no requirement rows is skipped so that no zero rowspan cell is added.
			if(allentry.getValue().size()==0){
				continue;
			}
			Cell cell =new Cell(new Paragraph(allentry.getKey(), getFont()));
			cell.setRowspan(allentry.getValue().size());//合并单元格
		    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table4.addCell(cell);
			for(Entry<Integer, Map<String,Object>> entry:allentry.getValue().entrySet()){
				Map<String,Object> runReqDetail=entry.getValue();
				table4.addCell(new Paragraph(runReqDetail.get("runReqName")+"",getFont()));
				table4.addCell(new Paragraph(runReqDetail.get("runReqID")+""));	
				// The total is failed + success + not run. Each value may still be the string "0"
				// or an Integer, so each is parsed via toString().
				table4.addCell(new Paragraph(Integer.parseInt(runReqDetail.get("failedCaseNum").toString())+Integer.parseInt(runReqDetail.get("successCaseNum").toString())+Integer.parseInt(runReqDetail.get("noRunCaseNum").toString())+""));
				table4.addCell(new Paragraph(runReqDetail.get("failedCaseNum")+""));
				table4.addCell(new Paragraph(runReqDetail.get("successCaseNum")+""));
				table4.addCell(new Paragraph(runReqDetail.get("noRunCaseNum")+""));
			}
		}
		
		return table4;
	}
	/**
	 * Renders the three pie datasets as 420x400 JPEGs under derectory+"_jpeg" with the project
	 * name in each file name, then loads them back into a borderless one-column table, one chart
	 * per row.
	 */
	public  Table credateTable5(DefaultPieDataset compie,DefaultPieDataset casepie, DefaultPieDataset dempie,String derectory,String projectName) throws Exception{
		Table table5 = new Table(1);
		JFreeChart comChart =ChartFactory.createPieChart("组件执行状况", compie, true, true, false);  
		JFreeChart caseChart =ChartFactory.createPieChart("用例执行状况", casepie, true, true, false);
		JFreeChart demChart =ChartFactory.createPieChart("需求执行状况", dempie, true, true, false); 
		int width = 420; /* 宽度 */  
		int height = 400; /* 高度 */  
		comChart.setTitle(new TextTitle(projectName+":组件运行图",new java.awt.Font("微软黑体",java.awt.Font.BOLD,24)));
		caseChart.setTitle(new TextTitle(projectName+":用例运行图",new java.awt.Font("微软黑体",java.awt.Font.BOLD,24)));
		demChart.setTitle(new TextTitle(projectName+":需求运行图",new java.awt.Font("微软黑体",java.awt.Font.BOLD,24)));
		comChart.setBackgroundPaint(new Color(255,255,255));
		caseChart.setBackgroundPaint(new Color(255,255,255));
		demChart.setBackgroundPaint(new Color(255,255,255));
		caseChart.setBorderVisible(false);
		demChart.setBorderVisible(false);
		comChart.setBorderVisible(false);
		PiePlot plot=(PiePlot) comChart.getPlot();
		PiePlot plot2=(PiePlot) caseChart.getPlot();
		PiePlot plot3=(PiePlot) demChart.getPlot();
		plot.setLabelFont(new java.awt.Font("微软黑体",  java.awt.Font.PLAIN,18));
		plot2.setLabelFont(new java.awt.Font("微软黑体",  java.awt.Font.PLAIN,18));
		plot3.setLabelFont(new java.awt.Font("微软黑体",  java.awt.Font.PLAIN,18));
		plot.setSectionOutlinesVisible(false);// 消除分块与边框的分隔线
		// The "{0}" format shows only the slice key, which generateWord already built with the
		// percentage, such as "成功:33.3%".
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}"));   //饼图显示百分比
		plot.setLabelBackgroundPaint(new Color(255,255,255));
		plot.setBackgroundAlpha(0.001f); //设置透明度  
		plot2.setSectionOutlinesVisible(false);// 消除分块与边框的分隔线
		plot2.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}"));   //饼图显示百分比
		plot2.setLabelBackgroundPaint(new Color(255,255,255));
		plot2.setBackgroundAlpha(0.001f); //设置透明度  
		plot3.setSectionOutlinesVisible(false);// 消除分块与边框的分隔线
		plot3.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}"));   //饼图显示百分比
		plot3.setLabelBackgroundPaint(new Color(255,255,255));
		plot3.setBackgroundAlpha(0.001f); //设置透明度
		// Only the requirement chart gets a red no-data message; an empty component or case pie
		// keeps the default one.
		if(dempie.getItemCount()==0){
			plot3.setNoDataMessage("没有数据显示!");
			Font f=new Font("STSong-Light",Font.BOLD,48);
			plot3.setNoDataMessageFont(f);
			plot3.setNoDataMessagePaint(Color.red); 
		}
		comChart.getLegend().setItemFont(new java.awt.Font("微软黑体",java.awt.Font.PLAIN,18)); 
		caseChart.getLegend().setItemFont(new java.awt.Font("微软黑体",java.awt.Font.PLAIN,18)); 
		demChart.getLegend().setItemFont(new java.awt.Font("微软黑体",java.awt.Font.PLAIN,18)); 
		String path1=derectory+"_jpeg/"+"comPie_Chart_"+projectName+".jpeg";
		String path2=derectory+"_jpeg/"+"casepie_Chart_"+projectName+".jpeg";
		String path3=derectory+"_jpeg/"+"domPie_Chart_"+projectName+".jpeg";
		File compieChart= new File(path1);  
		File casepieChart= new File(path2);
		File dempieChart= new File(path3);
		// A save failure is only printed; the matching Image.getInstance below then fails and is
		// caught too, so the table comes back without those images.
		try {  
			ChartUtilities.saveChartAsJPEG(compieChart, comChart, width, height);  
			ChartUtilities.saveChartAsJPEG(casepieChart, caseChart, width, height);  
			ChartUtilities.saveChartAsJPEG(dempieChart, demChart, width, height);  
		} catch (IOException e) {  
			e.printStackTrace();  
		} 
		
		try {  
			// Each image is read back from the path it was just saved to, so the chart folder must
			// still exist at this point.
			Image image1 = Image.getInstance(path1); 
			Image image2 = Image.getInstance(path2);
			Image image3 = Image.getInstance(path3);
			Cell cell1=new Cell();
			Cell cell2=new Cell();
			Cell cell3=new Cell();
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
	 * Cell font: STSong-Light with the UniGB-UCS2-H encoding, not embedded, 12 points, bold (style
	 * 1), black. If the base font cannot be created the error is printed and null is returned.
	 */
	public static com.lowagie.text.Font getFont()
	{
    com.lowagie.text.Font fontChinese = null;
    try
    {
      BaseFont bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
      fontChinese = new com.lowagie.text.Font(bfChinese, 12.0F, 1, new Color(0, 0, 0));
    } catch (DocumentException e) {
      e.printStackTrace();   
    } catch (IOException e) {   
      e.printStackTrace();   
    }
    return fontChinese;
	}
	
	/**
	 * Same font as getFont at 18 points, used for the title and the section headings.
	 */
	public static com.lowagie.text.Font getFont1()
	{
    com.lowagie.text.Font fontChinese = null;
    try
    {
      BaseFont bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
      fontChinese = new com.lowagie.text.Font(bfChinese, 18.0F, 1, new Color(0, 0, 0));
    } catch (DocumentException e) {
      e.printStackTrace();   
    } catch (IOException e) {   
      e.printStackTrace();   
    }
    return fontChinese;
	}
}
