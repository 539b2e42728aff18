/*
 * Builds an A4 PDF report of automated test runs for one task log, using iText for layout and
 * JFreeChart for pie charts. GeneratePDF reads each project of the task from the DAOs and tallies
 * component, case, requirement and per-device results. It collects them into allList rows,
 * per-requirement maps, failed-case lists and pie datasets keyed by project name. It then writes
 * the sections in a fixed order through an instance's createParagraph and createTable methods,
 * ending with one chart page per project. Chart and screenshot images go to a folder named
 * directory plus "_jpeg", which must exist before createTable5 and createTable6 run and is passed
 * to Ixvavex.deleteDir at the end.
 */
package com.ixvavex.manualtest.util;

import com.itextpdf.text.Anchor;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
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
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.Factory.McServiceFactory;
import com.lormeria.cbod.flex.dao.inter.ITcPlanExtendDAO;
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

/**
 * Holds the DAO and service handles the report needs; the static entry point creates an instance
 * because createTable6 reads screenshots through the instance field runListService.
 */
public class ALlAutoPDFGenerateUtil {

	/**
	 * Shared by all calls and instances; supplies the case logs, requirement rows and failed-case
	 * lists per project and run name.
	 */
	private static IAutoRunListDAO autoDAO = McDAOFactory.getInstance().getAutoRunListDAO();
    /**
     * Instance field, so only instance methods can reach it; createTable6 uses it to fetch each
     * failed case's screenshot bytes.
     */
    private AutoRunListService runListService=McServiceFactory.getInstance().
	getAutoRunListServiceimpl();
	/**
	 * Expects params to carry runName, runner, start, end and taskLogId; filepath is the PDF to
	 * write and directory is the prefix for the temporary image folder. Exceptions from opening
	 * the output file are printed and rethrown.
	 */
	public static void GeneratePDF(String filepath,String directory,JSONObject params) throws Exception{

		// The image folder is a sibling named by suffixing directory, not a child of it: directory
		// /tmp/report gives /tmp/report_jpeg. Both chart and screenshot files are written here
		// later.
		File f = new File(directory+"_jpeg"); 
		//若目录不存在则创建新的目录
		if (!f.exists()) 
           f.mkdirs(); 
		// One row per project, 19 entries each, in this order: component success, fail, not run,
		// success rate; case success, fail, not run, check fail, success rate; requirement
		// success, fail, not run, check fail, coverage, success rate, requirements run, project
		// requirement total; component check fail; project name. createTable2 and createTable3
		// read them by these indices.
		List<List> allList=new ArrayList<List>();
		IMcmRunLogBaseinfoDAO mcmRunLogBaseinfo = McDAOFactory.getInstance().getMcmRunLogBaseinfoDAO();
		IAllrunCaselogDAO allRunCaseLogDao = McDAOFactory.getInstance().getAllrunCaselogDAO();		
		ITcPlanExtendDAO tcPlan=FlexDAOFactory.getInstance().getTcPlanExtendDAO();
		//添加基本信息表格内容
		Allrun allrun=new Allrun();
		allrun.setRunname(params.getString("runName"));
		allrun.setRunner(params.getString("runner"));
		allrun.setStart(StringUtil.getFormatDate(params.getString("start")));
		allrun.setFinish(StringUtil.getFormatDate(params.getString("end")));
		// These three maps are keyed by projectName, so projects sharing a name overwrite each
		// other here while allList keeps a row for each; HashMap order also decides the order of
		// their table rows and chart pages.
		Map<String,Map<Integer,Map<String,Object>>> allReqMap=new HashMap<String,Map<Integer,Map<String,Object>>>();
		Map<String,JSONObject> allCase=new HashMap<String,JSONObject>();
		Map<String,DefaultPieDataset[]> allPie=new HashMap<String,DefaultPieDataset[]>();
		// Not reset per project: it collects one row per device per project, so a device used in
		// two projects appears twice in the device table.
		JSONArray deviceArr=new JSONArray();
		// Each project entry supplies projectId, runName and projectName, which drive all
		// per-project queries below.
		JSONArray projects= tcPlan.getProjectSets(null, params.getInt("taskLogId"));
		List list1=null;
		for (Object object : projects) {
			// A fresh row per project; it is added to allList only after all 19 entries are
			// appended.
			list1=new ArrayList();
		JSONObject project=(JSONObject)object;
		int ProjectId=project.getInt("projectId");
		String runName=project.getString("runName");
		// Builds a condition text with single quotes doubled, e.g. run name O'Neil becomes
		// runname='O''Neil'; the same string is passed to all three autoDAO queries for this
		// project.
		String runname="runname='"+runName.replace("'", "''")+"'";
		//运行项目得出其他数据
		DefaultPieDataset comPie=new DefaultPieDataset();
		DefaultPieDataset casePie=new DefaultPieDataset();
		DefaultPieDataset demPie=new DefaultPieDataset();
		// Per-project tallies: case counters count log rows of type 0 and com counters rows of
		// type 2, split by state 2 success, 3 fail, 4 check fail and anything else not run. Rows
		// of other types are not counted.
		int casesuccess=0,casefail=0,casecheckfail=0,caseread=0,comsuccess=0,
		comfail=0,comcheckfail=0,comread=0;
		Map<String,Integer> successMap=new HashMap<String,Integer>();
		Map<String,Integer> failMap=new HashMap<String,Integer>();
		Map<String,Integer> noRunMap=new HashMap<String,Integer>();
		// deviceMap only acts as the set of devices seen, its value always 1; the other three maps
		// count log rows per device for success, fail (states 3 and 4 together) and not run.
		Map<String,Integer> deviceMap=new HashMap<String,Integer>();
		
		// Gets the table name of every type 0 row, duplicates included, and is later handed to
		// getDemTotal2 to find the requirements those cases belong to.
		Vector<String> tables=new Vector<String>();
		String[] dev=null;
		// Type and state are compared as text, so the getters' values are turned into strings
		// before each check.
		List<AllrunCaselog> list = autoDAO.getCaseLogByProArunNameByCycle(ProjectId, runname);
		for (AllrunCaselog objMcmRunLog : list) {
			if(objMcmRunLog.getType().toString().equals("0")){
				if(objMcmRunLog.getState().toString().equals("2"))
				{
					casesuccess++;
					// Device ids arrive as a comma-separated string; null or the literal text null
					// means no device. Each listed id gets the row counted once, e.g. a,b adds one
					// success to both a and b.
					if(objMcmRunLog.getDeviceId()!=null&& !objMcmRunLog.getDeviceId().equals("null")){						
						dev = objMcmRunLog.getDeviceId().split(",");
						for (int i = 0; i < dev.length; i++) {
							deviceMap.put(dev[i],1 );
							if (successMap.containsKey(dev[i])) {
								int succ = Integer.valueOf(successMap.get(dev[i]));
								successMap.put(dev[i], succ + 1);
							} else {
								successMap.put(dev[i], 1);// 初始化有数
							}
						}
					}
				} 
				else if (objMcmRunLog.getState().toString().equals("3")) {
					casefail++;
					if(objMcmRunLog.getDeviceId()!=null&& !objMcmRunLog.getDeviceId().equals("null")){
						dev = objMcmRunLog.getDeviceId().split(",");
						for (int i = 0; i < dev.length; i++) {
							deviceMap.put(dev[i],1 );
							if (failMap.containsKey(dev[i])) {
								int fail = Integer.valueOf(failMap.get(dev[i]));
								failMap.put(dev[i], fail + 1);
							} else {
								failMap.put(dev[i], 1);// 初始化有数
							}
						}
					}
				} 
				else if (objMcmRunLog.getState().toString().equals("4")) {
					// Check failures go into failMap like plain failures, so the device table has
					// no separate check-fail column.
					casecheckfail++;
					if(objMcmRunLog.getDeviceId()!=null&& !objMcmRunLog.getDeviceId().equals("null")){
						dev = objMcmRunLog.getDeviceId().split(",");
						for (int i = 0; i < dev.length; i++) {
							deviceMap.put(dev[i],1 );
							if (failMap.containsKey(dev[i])) {
								int fail = Integer.valueOf(failMap.get(dev[i]));
								failMap.put(dev[i], fail + 1);
							} else {
								failMap.put(dev[i], 1);// 初始化有数
							}
						}
					}
				} 
				else {
					caseread++;
					if(objMcmRunLog.getDeviceId()!=null&& !objMcmRunLog.getDeviceId().equals("null")){
						dev = objMcmRunLog.getDeviceId().split(",");
						for (int i = 0; i < dev.length; i++) {
							deviceMap.put(dev[i],1 );
							if (noRunMap.containsKey(dev[i])) {
								int noExe = Integer.valueOf(noRunMap.get(dev[i]));
								noRunMap.put(dev[i], noExe + 1);
							} else {
								noRunMap.put(dev[i], 1);// 初始化有数
							}
						}
					}
				} 
					tables.add(objMcmRunLog.getTableName());
				} 
				// Components are tallied only as totals, with no per-device breakdown.
				if(objMcmRunLog.getType().toString().equals("2")){
					if(objMcmRunLog.getState().toString().equals("2"))
					comsuccess++;
					else if (objMcmRunLog.getState().toString().equals("3")){
						comfail++;
					}else if (objMcmRunLog.getState().toString().equals("4")){
						comcheckfail++;
					}else {
						comread++;
					}
				}
			}
			// Every device key was put together with an increment in one of the three maps, so
			// total is at least 1 and the rate below cannot divide by zero. Empty ids, e.g. the
			// middle of a,,b, are skipped.
			for (Entry<String, Integer> entry : deviceMap.entrySet()) {
				if(entry.getKey().equals(""))
					continue;
				JSONObject json=new JSONObject();
				json.put("device", entry.getKey());
				json.put("succ", successMap.containsKey(entry.getKey())==true?successMap.get(entry.getKey()):0);
				json.put("fail", failMap.containsKey(entry.getKey())==true?failMap.get(entry.getKey()):0);
				json.put("noRun", noRunMap.containsKey(entry.getKey())==true?noRunMap.get(entry.getKey()):0);
				int total=json.getInt("succ")+json.getInt("fail")+json.getInt("noRun");
				json.put("total", total);
				// Integer arithmetic truncates: succ 2, fail 1, noRun 0 give total 3 and 2*100/3 =
				// 66, stored as the text 66%.
				json.put("rate",json.getInt("succ")*100/total+"%" );
				deviceArr.add(json);
			}
			// The add order fixes the index layout described at allList; inserting or reordering
			// entries shifts every index read by createTable2 and createTable3.
			list1.add(comsuccess);
			list1.add(comfail);
			list1.add(comread);
			// Divides by all four component states including check failures, and yields 0.0 for a
			// project with no components: 3 success, 1 fail, 1 not run give 3/5*100 = 60.0.
			list1.add(comfail+comcheckfail+comsuccess+comread==0?0.0:(Integer.valueOf(comsuccess).doubleValue()/Integer.valueOf(comfail+comcheckfail+comsuccess+comread).doubleValue())*100);
			list1.add(casesuccess);
			list1.add(casefail);
			list1.add(caseread);
			list1.add(casecheckfail);
			// Same ratio for cases: 8 successes out of 10 type 0 rows give 80.0.
			list1.add(new Double(casefail+casecheckfail+casesuccess+caseread==0?0:Integer.valueOf(casesuccess).doubleValue()/Integer.valueOf(casefail+casecheckfail+casesuccess+caseread).doubleValue()*100));

			//计算需求运行情况
			int demsuccess=0,demfail=0,demcheckfail=0,demread=0,demTotal=0;
			// The map's keys are the requirements touched by this run, so demTotal counts them;
			// the array from getDemRunData is read as success, fail, check fail and not run in
			// that order.
			Map<Integer, Vector<String>> map=allRunCaseLogDao.getDemTotal2(tables, runName, ProjectId);
			int[] demData=allRunCaseLogDao.getDemRunData(map, list);
			demsuccess=demData[0];demfail=demData[1];demcheckfail=demData[2];demread=demData[3];
			demTotal=map.size();
			
			// Pie keys carry their own percentage text with one decimal, e.g. 3 of 5 components
			// gives 成功:60.0%, and createTable5 labels sections with the key alone. Zero counts add
			// no section, so an all-zero pie is empty. Requirement percentages divide by demTotal
			// rather than by the sum of the four counts.
			DecimalFormat format = new DecimalFormat("0.0");
			//获取图表数据
			if(comsuccess!=0)
				comPie.setValue("成功:"+format.format(Integer.valueOf(comsuccess).doubleValue()/Integer.valueOf(comsuccess+comfail+comread+comcheckfail).doubleValue()*100)+"%",comsuccess);
			if(comfail!=0)
				comPie.setValue("失败:"+format.format(Integer.valueOf(comfail).doubleValue()/Integer.valueOf(comsuccess+comfail+comread+comcheckfail).doubleValue()*100)+"%",comfail);
			if(comread!=0)
				comPie.setValue("未执行:"+format.format(Integer.valueOf(comread).doubleValue()/Integer.valueOf(comsuccess+comfail+comread+comcheckfail).doubleValue()*100)+"%",comread);
			if(comcheckfail!=0)
				comPie.setValue("校验失败:"+format.format(Integer.valueOf(comcheckfail).doubleValue()/Integer.valueOf(comsuccess+comfail+comread+comcheckfail).doubleValue()*100)+"%",comcheckfail);
			if(casesuccess!=0)
				casePie.setValue("成功:"+format.format(Integer.valueOf(casesuccess).doubleValue()/Integer.valueOf(casesuccess+casefail+caseread+casecheckfail).doubleValue()*100)+"%",casesuccess);
			if(casefail!=0)
				casePie.setValue("失败:"+format.format(Integer.valueOf(casefail).doubleValue()/Integer.valueOf(casesuccess+casefail+caseread+casecheckfail).doubleValue()*100)+"%",casefail);
			if(caseread!=0)
				casePie.setValue("未执行:"+format.format(Integer.valueOf(caseread).doubleValue()/Integer.valueOf(casesuccess+casefail+caseread+casecheckfail).doubleValue()*100)+"%",caseread);
			if(casecheckfail!=0)
				casePie.setValue("校验失败:"+format.format(Integer.valueOf(casecheckfail).doubleValue()/Integer.valueOf(casesuccess+casefail+caseread+casecheckfail).doubleValue()*100)+"%",casecheckfail);
			if(demsuccess!=0)
				demPie.setValue("成功:"+format.format(Integer.valueOf(demsuccess).doubleValue()/Integer.valueOf(demTotal).doubleValue()*100)+"%",demsuccess);
			if(demfail!=0)
				demPie.setValue("失败:"+format.format(Integer.valueOf(demfail).doubleValue()/Integer.valueOf(demTotal).doubleValue()*100)+"%",demfail);
			if(demread!=0)
				demPie.setValue("未执行:"+format.format(Integer.valueOf(demread).doubleValue()/Integer.valueOf(demTotal).doubleValue()*100)+"%",demread);
			if(demcheckfail!=0)
				demPie.setValue("校验失败:"+format.format(Integer.valueOf(demcheckfail).doubleValue()/Integer.valueOf(demTotal).doubleValue()*100)+"%",demcheckfail);
			// Stored as component, case, requirement; createTable5 receives them in exactly this
			// order.
			DefaultPieDataset[] pies= {comPie,casePie,demPie};
			allPie.put(project.getString("projectName"), pies);
			list1.add(demsuccess);
			list1.add(demfail);
			list1.add(demread);
			list1.add(demcheckfail);
			// Total requirements of the project; coverage is the share of them that ran, e.g. 4
			// run of 10 gives 40.0, and 0.0 when the project has none.
			Integer DemAlltotal=mcmRunLogBaseinfo.getDemTotal(ProjectId);
			if(DemAlltotal==0)
				list1.add(new Double(0));
			else{
				list1.add(new Double((Integer.valueOf(demTotal).doubleValue()/Integer.valueOf(DemAlltotal+"").doubleValue())*100));
			}
			// Requirement success rate over requirements run, e.g. 3 of 4 gives 75.0; 0.0 when
			// none ran.
			if(demTotal>0){
				list1.add(new Double((Integer.valueOf(demsuccess).doubleValue()/Integer.valueOf(demTotal).doubleValue())*100));
			}else{
				list1.add(Double.valueOf("0"));
			}
			list1.add(demTotal);
			list1.add(DemAlltotal);
			list1.add(comcheckfail);
			list1.add(project.getString("projectName"));
			allList.add(list1);
			//统计各需求的用例运行情况
			List<Map<String,String>> runReqList =autoDAO.getAutoRunReq( ProjectId,runname);
			Map<Integer,Map<String,Object>> runReqMap=new HashMap<Integer,Map<String,Object>>();
		int runReqListLen = runReqList.size();
		
		for (int i = 0; i < runReqListLen; i++) {
			Map<String,String> runReq = runReqList.get(i);
			Map<String,Object> runReqDetail = null;
			if (!runReqMap.containsKey(Integer.valueOf(runReq.get("runReqId")))) {
				runReqDetail = new HashMap<String,Object>();
				runReqDetail.put("runReqID", runReq.get("runReqId"));
				runReqDetail.put("runReqName", runReq.get("runReqName"));
				// Counts start as the string 0 and become Integer after the first increment, which
				// is why every read goes through toString and parseInt.
				runReqDetail.put("failedCaseNum", "0");// 填充初始化数据
				runReqDetail.put("successCaseNum", "0");
				runReqDetail.put("noRunCaseNum", "0");
				runReqMap.put(Integer.valueOf(runReq.get("runReqId")), runReqDetail);
			} else {
				runReqDetail = runReqMap.get(Integer.valueOf(runReq.get("runReqId")));
			}
							
			// States 0 and 1 count as not run, 2 as success, 3 and 4 as failed; any other state
			// matches no case, so the requirement still appears with its counts unchanged. A
			// non-numeric state throws NumberFormatException.
			switch (Integer.parseInt(runReq.get("runCaseState"))) {
			case 0:
			case 1:
				// 1:未运行2：运行成功3：运行失败4：校验失败
				runReqDetail.put("noRunCaseNum", Integer.parseInt(runReqDetail.get("noRunCaseNum")
						.toString()) + 1);// 未执行
				break;
			case 2:
				runReqDetail.put("successCaseNum", Integer.parseInt(runReqDetail.get("successCaseNum")
						.toString()) + 1);// 成功
				break;

			case 3:
			case 4:
				runReqDetail.put("failedCaseNum", Integer.parseInt(runReqDetail.get("failedCaseNum")
						.toString()) + 1);// 失败
				break;
			}

		}
		allReqMap.put(project.getString("projectName"), runReqMap);
		//生成错误用例列表
		JSONObject caseObject=new JSONObject();
		caseObject.put("projectId",ProjectId);
		caseObject.put("runName", runName);
		JSONArray runCaseDetailArr=new JSONArray();
		runCaseDetailArr=autoDAO.getAutoRunCase(ProjectId, runname);
		caseObject.put("runCaseArr", runCaseDetailArr);
		allCase.put(project.getString("projectName"), caseObject);
		}
		File file=new File(filepath);
		 // The writer must be attached before pdf.open; an exception there is printed and rethrown
		 // before anything is drawn.
		 Document pdf = new Document(PageSize.A4);
			try {
				PdfWriter.getInstance(pdf, new FileOutputStream(file)); 
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}  
		    pdf.open();
		    // The finally block closes the document only if it is still open, that is when an
		    // exception stopped the normal close below.
		    try {
		    com.itextpdf.text.Font font1 = getFont1();
		    Paragraph p = new Paragraph("自动测试报告",font1);
		    p.setAlignment(Paragraph.ALIGN_CENTER);
		    p.setSpacingAfter(20);
		    pdf.add(p); 
		    // An instance is needed because createTable6 reads the instance field runListService.
		    ALlAutoPDFGenerateUtil autopdf=new ALlAutoPDFGenerateUtil();
		    Paragraph p1 = autopdf.createParagraph1();
		    p1.setSpacingAfter(10);
		    p1.setSpacingBefore(15); 
		    pdf.add(p1);
		    PdfPTable table1=autopdf.createTable1(allrun);
		    pdf.add(table1);
		    Paragraph p2 = autopdf.createParagraph2();
		    p2.setSpacingAfter(10);
		    p2.setSpacingBefore(15);
		    pdf.add(p2);
		    PdfPTable table2 = autopdf.createTable2(allList);
		    pdf.add(table2);
		    // The device section appears only when at least one device id was recorded across all
		    // projects.
		    if(deviceArr.size()>0){
		    Paragraph p7 = autopdf.createParagraph7();
		    p7.setSpacingAfter(5);
		    p7.setSpacingBefore(5);
		    pdf.add(p7);
		    PdfPTable table7= autopdf.createTable7(deviceArr);
		    pdf.add(table7);
		    }
		    Paragraph p6 = autopdf.createParagraph6();
		    p6.setSpacingAfter(10);
		    p6.setSpacingBefore(15);
		    pdf.add(p6);
		    PdfPTable table3=autopdf.createTable3(allList);
		    pdf.add(table3); 
		    Paragraph p3 = autopdf.createParagraph3();
		    p3.setSpacingAfter(10);
		    p3.setSpacingBefore(15);
		    pdf.add(p3);
		    PdfPTable table4 = autopdf.createTable4(allReqMap);
		    pdf.add(table4);
		    // allCase gets an entry for every project, so this holds whenever there is a project;
		    // createTable6 itself leaves out projects without failed cases.
		    if(allCase.size()>0){
		    Paragraph p4 = autopdf.createParagraph4();
		    p4.setSpacingAfter(10);
		    p4.setSpacingBefore(15);
		    pdf.add(p4);
		    PdfPTable table6 = autopdf.createTable6(allCase,directory);
		    pdf.add(table6);}
		    // Each project's three charts go on a fresh page after all tables.
		    for (Entry<String, DefaultPieDataset[]> entry : allPie.entrySet()) {
		    	DefaultPieDataset[] pies=entry.getValue();
		        pdf.newPage();
				PdfPTable table5= autopdf.createTable5(pies[0],pies[1],pies[2],directory,entry.getKey());
				pdf.add(table5); 
			}
		    pdf.close();
		    } finally {
		    	if (pdf.isOpen())
		    		pdf.close();
		    }
		    // Runs after the PDF is closed, so every chart and screenshot file in the _jpeg folder
		    // has already been read into the document; it is not reached if an exception escapes
		    // above.
		    Ixvavex.deleteDir(f);
		}

		/**
		 * Returns the basic-information heading in the 18-point font from getFont1.
		 */
		public  Paragraph createParagraph1(){ 
			PdfPCell cell1=new PdfPCell();
			Paragraph p1=new Paragraph("基本运行信息",ALlAutoPDFGenerateUtil.getFont1());
			 cell1.addElement(p1);
			 cell1.setBackgroundColor(BaseColor.BLUE);
			return p1;
		}
	/**
	 * Returns the run-status heading and prints a progress line to standard output.
	 */
	public  Paragraph createParagraph2(){ 
			PdfPCell cell2=new PdfPCell();
			Paragraph p2=new Paragraph("自动运行状况",ALlAutoPDFGenerateUtil.getFont1());
			 cell2.addElement(p2);
			 cell2.setBackgroundColor(BaseColor.BLUE);
			System.out.println("自动运行状况生成成功...");
			return p2;
		}
	/**
	 * Heading for the per-device table; GeneratePDF adds it only when deviceArr has rows.
	 */
	public  Paragraph createParagraph7() throws BadElementException{ 
		PdfPCell cell2=new PdfPCell();
		Paragraph p7=new Paragraph("设备运行明细",ALlAutoPDFGenerateUtil.getFont1());
		 cell2.addElement(p7);
		 cell2.setBackgroundColor(BaseColor.BLUE);
		return p7;
	}
		public  Paragraph createParagraph6(){ 
			return new Paragraph("需求整体概况",ALlAutoPDFGenerateUtil.getFont1());
		}
		
		/**
		 * Returns the per-requirement heading and prints a progress line to standard output.
		 */
		public  Paragraph createParagraph3(){
			PdfPCell cell3=new PdfPCell();
			Paragraph p3=new Paragraph("需求运行明细",ALlAutoPDFGenerateUtil.getFont1());
			 cell3.addElement(p3);
			 cell3.setBackgroundColor(BaseColor.BLUE);
			System.out.println("需求运行明细生成成功...");
			return p3;
		} 
		/**
		 * Heading for the failed-case table.
		 */
		public Paragraph createParagraph4(){
			PdfPCell cell4=new PdfPCell();
			Paragraph p4=new Paragraph("所有错误用例",ALlAutoPDFGenerateUtil.getFont1());
			 cell4.addElement(p4);
			 cell4.setBackgroundColor(BaseColor.BLUE); 
			return p4;
		}
		
		public  Paragraph createParagraph5(){
			return new Paragraph();
		}
		
		@SuppressWarnings("unchecked")
	public PdfPTable createTable1(Allrun allrun){ 
			PdfPTable table1 = new PdfPTable(2);
	        table1.addCell(new Paragraph("运行名称:"+allrun.getRunname(),getFont()));
	        table1.addCell(new Paragraph("运行人:"+allrun.getRunner(),getFont()));
	        table1.addCell(new Paragraph("运行时间:"+StringUtil.getFormatDate(allrun.getStart()),getFont()));
	        table1.addCell(new Paragraph("结束时间:"+StringUtil.getFormatDate(allrun.getFinish()),getFont()));
			return table1;
		}
		@SuppressWarnings("unchecked")
		public PdfPTable createTable2(List<List> allList) {
			PdfPTable table2 = new PdfPTable(8);
			// Rounds percentages to whole numbers with DecimalFormat's half-even rounding, e.g.
			// 66.67 prints as 67%.
			DecimalFormat format = new DecimalFormat("#");
			table2.addCell(new Paragraph("项目名称", ALlAutoPDFGenerateUtil.getFont()));
			table2.addCell(new Paragraph("类别", ALlAutoPDFGenerateUtil.getFont()));
			table2.addCell(new Paragraph("运行总数", ALlAutoPDFGenerateUtil.getFont()));
			table2.addCell(new Paragraph("成功数",ALlAutoPDFGenerateUtil.getFont()));
			table2.addCell(new Paragraph("失败数",ALlAutoPDFGenerateUtil.getFont()));
			table2.addCell(new Paragraph("校验失败",ALlAutoPDFGenerateUtil.getFont()));
			table2.addCell(new Paragraph("未执行数", ALlAutoPDFGenerateUtil.getFont()));
			table2.addCell(new Paragraph("成功率", ALlAutoPDFGenerateUtil.getFont()));
			String lastName = "";
			for (List<Object> list : allList) {
        		if(lastName!=list.get(18).toString()){
        			lastName=list.get(18).toString();
        			// This cell spans three rows, so each of the three category rows below
        			// supplies only the seven remaining cells.
        			PdfPCell pdfPCell = new PdfPCell(new Paragraph(list.get(18).toString()+"", ALlAutoPDFGenerateUtil.getFont()));
        			pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        			pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        			pdfPCell.setRowspan(3);
        			table2.addCell(pdfPCell);
        		}
				
				// Component total adds success, fail, not run and check fail (indices 0, 1, 2,
				// 17); the value cells follow the header order, so check fail (17) comes before
				// not run (2).
				table2.addCell(new Paragraph("组件", ALlAutoPDFGenerateUtil.getFont()));
				// 总数
				table2.addCell(new Paragraph(new Paragraph((String.valueOf(Integer
						.parseInt(String.valueOf(list.get(0)))
						+ Integer.parseInt(String.valueOf(list.get(1)))
						+ Integer.parseInt(String.valueOf(list.get(2)))+ Integer.parseInt(String.valueOf(list.get(17))))))));
				table2.addCell(new Paragraph(list.get(0) + ""));
				table2.addCell(new Paragraph(list.get(1) + ""));
				table2.addCell(new Paragraph(list.get(17) + ""));
				table2.addCell(new Paragraph(list.get(2) + ""));
				table2.addCell(new Paragraph(format.format(list.get(3)) + "%"));
				// Case total sums indices 4 to 7; check fail (7) again precedes not run (6) to
				// match the header.
				table2.addCell(new Paragraph("用例", ALlAutoPDFGenerateUtil.getFont()));
				// 总数
				table2.addCell(new Paragraph(new Paragraph((String.valueOf(Integer
						.parseInt(String.valueOf(list.get(4)))
						+ Integer.parseInt(String.valueOf(list.get(5)))
						+ Integer.parseInt(String.valueOf(list.get(6)))+ Integer.parseInt(String.valueOf(list.get(7))))))));
				// 成功
				table2.addCell(new Paragraph(list.get(4) + ""));
				table2.addCell(new Paragraph(list.get(5) + ""));
				table2.addCell(new Paragraph(list.get(7) + ""));
				// 未执行
				table2.addCell(new Paragraph(list.get(6) + ""));
				// 成功率
				table2.addCell(new Paragraph(format.format(list.get(8)) + "%"));
				// Requirement total is the count of requirements run (15), not a sum of the four
				// states; the cells are success 9, fail 10, check fail 12, not run 11 and rate 14.
				table2.addCell(new Paragraph("需求", ALlAutoPDFGenerateUtil.getFont()));
				// 总数
				table2.addCell(new Paragraph(list.get(15) + ""));
				// 成功
				table2.addCell(new Paragraph(list.get(9) + ""));
				// 失败
				table2.addCell(new Paragraph(list.get(10) + ""));
				// 校验失败
				table2.addCell(new Paragraph(list.get(12) + ""));
				table2.addCell(new Paragraph(list.get(11) + ""));
				// 成功率
				table2.addCell(new Paragraph(format.format(list.get(14)) + "%"));
			}
			return table2;
		}
		@SuppressWarnings("unchecked")
		public PdfPTable createTable3(List<List> allList){
			// One row per project: name, requirements run (15), project requirement total (16) and
			// coverage (13) rounded to a whole percent.
			PdfPTable table3 = new PdfPTable(4);
			table3.addCell(new Paragraph("项目名称",ALlAutoPDFGenerateUtil.getFont()));
			table3.addCell(new Paragraph("需求运行总数",ALlAutoPDFGenerateUtil.getFont()));
			table3.addCell(new Paragraph("项目总需求数",ALlAutoPDFGenerateUtil.getFont()));
			table3.addCell(new Paragraph("需求覆盖率",ALlAutoPDFGenerateUtil.getFont()));
			for (List<Object> list : allList) {
				table3.addCell(new Paragraph(list.get(18)+"",ALlAutoPDFGenerateUtil.getFont()));
					table3.addCell(new Paragraph(list.get(15)+""));
					table3.addCell(new Paragraph(list.get(16)+""));
					DecimalFormat format = new DecimalFormat("#");
					table3.addCell(new Paragraph(format.format(list.get(13))+"%"));//需求覆盖率
				}
			return table3;
		}
		@SuppressWarnings("unchecked")
		public PdfPTable createTable7(JSONArray deviceArr) throws Exception{
			// Six columns with the device column widened by the 5:2:2:2:2:2 widths; a
			// DocumentException from setWidths is printed and ignored. Cells show the values built
			// in GeneratePDF, including the ready-made rate text.
			PdfPTable table7 = new PdfPTable(6);
		       try {
				table7.setWidths(new int[]{5,2,2,2,2,2});
			} catch (DocumentException e1) {
				e1.printStackTrace();
			}
				table7.addCell(new Paragraph("设备", ALlAutoPDFGenerateUtil.getFont()));
				table7.addCell(new Paragraph("运行总数", ALlAutoPDFGenerateUtil.getFont()));
				table7.addCell(new Paragraph("成功数", ALlAutoPDFGenerateUtil.getFont()));
				table7.addCell(new Paragraph("失败数", ALlAutoPDFGenerateUtil.getFont()));
				table7.addCell(new Paragraph("未执行数", ALlAutoPDFGenerateUtil.getFont()));
				table7.addCell(new Paragraph("成功率", ALlAutoPDFGenerateUtil.getFont()));
				int runcaselistlen=deviceArr.size();
				for (int i = 0; i < runcaselistlen; i++) {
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
		@SuppressWarnings("unchecked")
		public PdfPTable createTable4(Map<String,Map<Integer,Map<String,Object>>> allReqMap){
			// Seven columns; per project, a name cell spans as many rows as the project has
			// requirements, then each requirement adds six cells: name, id, total, failed,
			// success, not run.
			PdfPTable table4 = new PdfPTable(7);
			   try {
				   table4.setWidths(new int[]{2,5,2,2,2,2,2});
				} catch (DocumentException e1) {
					e1.printStackTrace();
				}
			table4.addCell(new Paragraph("项目名称",ALlAutoPDFGenerateUtil.getFont()));
			table4.addCell(new Paragraph("需求名称",ALlAutoPDFGenerateUtil.getFont()));
			table4.addCell(new Paragraph("需求ID",ALlAutoPDFGenerateUtil.getFont()));
			table4.addCell(new Paragraph("用例总数",ALlAutoPDFGenerateUtil.getFont()));
			table4.addCell(new Paragraph("失败数",ALlAutoPDFGenerateUtil.getFont()));
			table4.addCell(new Paragraph("成功数",ALlAutoPDFGenerateUtil.getFont()));
			table4.addCell(new Paragraph("未执行数",ALlAutoPDFGenerateUtil.getFont()));
			for (Entry<String, Map<Integer, Map<String, Object>>> allentry : allReqMap
					.entrySet()) {
				PdfPCell pdfPCell = new PdfPCell(new Paragraph(allentry.getKey(), ALlAutoPDFGenerateUtil.getFont()));
				pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
    			pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
    			pdfPCell.setRowspan(allentry.getValue().size());
    			table4.addCell(pdfPCell);
				for (Entry<Integer, Map<String, Object>> entry : allentry.getValue()
						.entrySet()) {
					Map<String,Object> runReqDetail = entry.getValue();
					table4.addCell(new Paragraph(runReqDetail.get("runReqName") + "",ALlAutoPDFGenerateUtil.getFont()));
					table4.addCell(new Paragraph(runReqDetail.get("runReqID") + ""));
					// Total is failed + success + not run, e.g. 2 + 5 + 1 = 8.
					table4.addCell(new Paragraph((Integer.parseInt(runReqDetail.get("failedCaseNum")
							.toString())
							+ Integer.parseInt(runReqDetail.get("successCaseNum").toString())
							+ Integer.parseInt(runReqDetail.get("noRunCaseNum").toString()))+ ""));
					table4.addCell(new Paragraph(runReqDetail.get("failedCaseNum") + ""));
					table4.addCell(new Paragraph(runReqDetail.get("successCaseNum") + ""));
					table4.addCell(new Paragraph(runReqDetail.get("noRunCaseNum") + ""));
				}
			}
			return table4;
		}
		
		@SuppressWarnings("unchecked")
		public PdfPTable createTable6(Map<String,JSONObject> allCase,String directory){
			OutputStream os=null;
			// Eight equal columns of failed cases grouped by project, with a screenshot cell; any
			// exception outside the per-image block is printed and rethrown as RuntimeException.
			PdfPTable table6 = new PdfPTable(8);
			try {
				table6.setWidths(new int[]{2,2,2,2,2,2,2,2});
				table6.addCell(new Paragraph("项目名称",ALlAutoPDFGenerateUtil.getFont()));
				table6.addCell(new Paragraph("用例名称",ALlAutoPDFGenerateUtil.getFont()));
				table6.addCell(new Paragraph("用例ID",ALlAutoPDFGenerateUtil.getFont()));
				table6.addCell(new Paragraph("详细错误信息",ALlAutoPDFGenerateUtil.getFont()));
				table6.addCell(new Paragraph("截图",ALlAutoPDFGenerateUtil.getFont()));
				table6.addCell(new Paragraph("执行器Ip",ALlAutoPDFGenerateUtil.getFont()));
				table6.addCell(new Paragraph("端口",ALlAutoPDFGenerateUtil.getFont()));
				table6.addCell(new Paragraph("设备",ALlAutoPDFGenerateUtil.getFont()));
				JSONObject jsonObject=null;	
				for (Entry<String, JSONObject> entry : allCase
						.entrySet()) {
					JSONObject runCaseDetail = entry.getValue();
					JSONArray runCaseDetailArr=runCaseDetail.getJSONArray("runCaseArr"); 
				int runcaselistlen=runCaseDetailArr.size();
				// Projects without failed cases add nothing, not even their name cell.
				if(runcaselistlen==0)
					continue;
				PdfPCell pdfPCell = new PdfPCell(new Paragraph(entry.getKey(), ALlAutoPDFGenerateUtil.getFont()));
				pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
    			pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
    			// Rowspan equals the case count so the project name fills the first column of all
    			// that project's rows.
    			pdfPCell.setRowspan(runcaselistlen);
    			table6.addCell(pdfPCell);
				for (int i = 0; i < runcaselistlen; i++) {
					// Lookup key for the screenshot: case name, table name as setName, component
					// name, project id and run name as runTable.
					jsonObject=new JSONObject();
					Map<String,String> runCase=(Map<String, String>) runCaseDetailArr
							.get(i);
					
					jsonObject.put("name", runCase.get("name"));
					jsonObject.put("setName", runCase.get("tableName"));
					jsonObject.put("comName", runCase.get("comName"));
					jsonObject.put("projectId", runCaseDetail.getInt("projectId"));
					jsonObject.put("runTable", runCaseDetail.getString("runName"));
			
					// The screenshot is saved under the case name in the _jpeg folder, e.g.
					// directory /tmp/r and case login1 give /tmp/r_jpeg/login1.
					String imagePath =directory.concat(
							"_jpeg/").concat(runCase.get("name"));
					Image image = null;
					// A failure fetching or decoding one screenshot is printed and leaves image
					// null, so that case still gets a row with only the anchor text in its picture
					// cell.
					try {
					byte[] data = runListService.getImgByteByName(jsonObject);
					if(data!=null){
						 os = new FileOutputStream(new File(imagePath));
							os.write(data); 
							os.flush();
							os.close();
							image = Image.getInstance(data);
					}
					} catch (Exception e) {
						e.printStackTrace();
						if (os != null) {
							try {
								os.close();
							} catch (IOException ioe) {
								ioe.printStackTrace();
							}
						}
					}
					
					table6.addCell(new Paragraph(runCase.get("runCaseName"),ALlAutoPDFGenerateUtil.getFont()));
					table6.addCell(new Paragraph(runCase.get("runCaseId")));
					table6.addCell(new Paragraph(runCase.get("caseReason"),ALlAutoPDFGenerateUtil.getFont()));
					// Named anchor carrying the case name, placed above the screenshot in the same
					// cell.
					Anchor anchorTarget = new Anchor(runCase.get("name")); 
					anchorTarget.setName(runCase.get("name")); 
					Paragraph paragraph = new Paragraph(); 
					paragraph.add(anchorTarget); 
					PdfPCell imageCell = new PdfPCell();
					imageCell.addElement(paragraph);
					if (image != null)
						imageCell.addElement(image);
					table6.addCell(imageCell);
					table6.addCell(new Paragraph(runCase.get("exec_ip")));
					table6.addCell(new Paragraph(runCase.get("port")));
					// Null or the literal text null prints as an empty cell.
					String device="";
					if(runCase.get("device")!=null&& !runCase.get("device").equals("null"))
						device=runCase.get("device");
					table6.addCell(new Paragraph(device));
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}finally{
				// Closes the stream left from the last screenshot if an exception skipped its
				// close; closing an already closed FileOutputStream has no effect.
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
			return table6;
		}
		/**
		 * Renders the three pies as 1200 by 1200 JPEGs in the _jpeg folder, reloads them as iText
		 * images and stacks them in a one-column borderless table. The file names include
		 * projectName, so each project's charts get separate files.
		 */
		public PdfPTable createTable5(DefaultPieDataset compie,
				DefaultPieDataset casepie,DefaultPieDataset dempie,
				String directory,String projectName){ 
			PdfPTable table5 = new PdfPTable(1);
				JFreeChart comChart = ChartFactory.createPieChart("组件执行状况",compie, true, true, false);
				JFreeChart caseChart = ChartFactory.createPieChart("用例执行状况",casepie, true, true, false);
				JFreeChart demChart = ChartFactory.createPieChart("需求执行状况",dempie, true, true, false);
				//设置图片宽度、长度
			int width=1200;
			int height=1200;
			comChart.setTitle(new TextTitle(projectName+":组件运行图",  
	                new Font("微软黑体", Font.BOLD, 80)));  
			caseChart.setTitle(new TextTitle(projectName+":用例运行图",  
	                new Font("微软黑体", Font.BOLD, 80)));  
			demChart.setTitle(new TextTitle(projectName+":需求运行图",  
	                new Font("微软黑体", Font.BOLD, 80)));
			comChart.setBackgroundPaint(new Color(255,255,255));  
			caseChart.setBackgroundPaint(new Color(255,255,255));  
			demChart.setBackgroundPaint(new Color(255,255,255));  
			comChart.setBorderVisible(false);  
			//获取PiePlot并设置透明度
			PiePlot plot = (PiePlot)comChart.getPlot();
			PiePlot plot2 = (PiePlot)caseChart.getPlot();
			PiePlot plot3 = (PiePlot)demChart.getPlot();
			plot.setCircular(true);
			plot2.setCircular(true);
			plot3.setCircular(true);
			// 设置饼块标签字体
		    plot.setLabelFont(new Font("微软黑体", Font.PLAIN, 48));  
		    plot2.setLabelFont(new Font("微软黑体", Font.PLAIN, 48));  
		    plot3.setLabelFont(new Font("微软黑体", Font.PLAIN, 48));
		                         
			plot.setSectionOutlinesVisible(false);//取消外边框 
			// {0} prints only the section key, which already holds the state and its percentage.
			plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}"));  
			plot.setLabelBackgroundPaint(new Color(255, 255, 255));  //标签背景设为白色
			plot.setBackgroundAlpha(0.001f);
			plot2.setSectionOutlinesVisible(false);//取消外边框 
			plot2.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}"));  
			plot2.setLabelBackgroundPaint(new Color(255, 255, 255));  //标签背景设为白色
			plot2.setBackgroundAlpha(0.001f);
			plot3.setSectionOutlinesVisible(false);//取消外边框 
			plot3.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}"));  
			plot3.setLabelBackgroundPaint(new Color(255, 255, 255));  //标签背景设为白色
			plot3.setBackgroundAlpha(0.001f);
			 // Only the requirement chart sets a red no-data message, shown when it has no
			 // sections.
			 if(dempie.getItemCount()==0){
			        //创建一个没有数据的时候显示的字体
			        //字体的样式，加粗，大小
			        plot3.setNoDataMessage("没有数据显示!");  
			        Font f=new Font("STSong-Light", Font.BOLD, 48);
			        //设置没有数据时显示的字体样式
			        plot3.setNoDataMessageFont(f);
			        //设置没有数据时显示的字体颜色
			        plot3.setNoDataMessagePaint(Color.RED);
			 }
			 comChart.getLegend().setItemFont(new Font("微软黑体", Font.PLAIN, 48));
			 caseChart.getLegend().setItemFont(new Font("微软黑体", Font.PLAIN, 48));
			 demChart.getLegend().setItemFont(new Font("微软黑体", Font.PLAIN, 48));
			 String path1=directory+"_jpeg/"+"comPie_Chart_"+projectName+".jpeg";
			 String path2=directory+"_jpeg/"+"casepie_Chart_"+projectName+".jpeg";
			 String path3=directory+"_jpeg/"+"domPie_Chart_"+projectName+".jpeg";
			 File compieChart= new File(path1);
			 File casepieChart= new File(path2);
			 File dempieChart= new File(path3);
				// A failed save is only printed and the code goes on to load the files.
				try {
					ChartUtilities.saveChartAsJPEG(compieChart, comChart, width,height);
					ChartUtilities.saveChartAsJPEG(casepieChart, caseChart, width,height);
					ChartUtilities.saveChartAsJPEG(dempieChart, demChart, width,height);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				// All three images load before any cell is added, so if any load fails the
				// exception is printed and table5 comes back with no cells.
				try {
					Image image1 = Image.getInstance(path1);
					Image image2 = Image.getInstance(path2);
					Image image3 = Image.getInstance(path3);
					PdfPCell cell1=new PdfPCell();
					PdfPCell cell2=new PdfPCell();
					PdfPCell cell3=new PdfPCell();
					// cell4 is a borderless empty spacer added twice, once between each pair of
					// charts.
					PdfPCell cell4=new PdfPCell();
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
				} catch (BadElementException e1) {
					e1.printStackTrace();
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			return table5;
		}
		/**
		 * 12-point bold gray font using the STSong-Light CJK font with the UniGB-UCS2-H encoding,
		 * not embedded; a new font is built on every call, and on error the exception is printed
		 * and null is returned.
		 */
		public static com.itextpdf.text.Font getFont(){
			com.itextpdf.text.Font fontChinese=null;
			try {  
					BaseFont bfChinese = BaseFont.createFont("STSong-Light" , "UniGB-UCS2-H",false); 
						fontChinese = new com.itextpdf.text.Font(bfChinese, 12, com.itextpdf.text.Font.BOLD,BaseColor.GRAY);               
			  
					  } catch (DocumentException e) { 
						e.printStackTrace();
					  } catch (IOException e) {  
						e.printStackTrace();
					  }
			return fontChinese;
		}
		/**
		 * Same as getFont at 18 points, used for the title and section headings.
		 */
		public static com.itextpdf.text.Font getFont1(){
			com.itextpdf.text.Font fontChinese=null;
			try {  
					BaseFont bfChinese = BaseFont.createFont("STSong-Light" , "UniGB-UCS2-H",false); 
						fontChinese = new com.itextpdf.text.Font(bfChinese, 18, com.itextpdf.text.Font.BOLD,BaseColor.GRAY);               
			  
					  } catch (DocumentException e) { 
						e.printStackTrace();
					  } catch (IOException e) {  
						e.printStackTrace();
					  }
			return fontChinese;
		}
	}
