/*
 * Struts action handlers for automated test runs: listing runs, showing run details and logs,
 * serving screenshots and screen recordings, building Excel reports, and mailing a statistics
 * workbook. Most handlers copy the session's project ID and request parameters into a JSONObject,
 * pass it to AutoRunListService or EXTExecutorService, write the returned JSON to the response,
 * and return null so Struts does not forward. The report handlers copy an xlsx template to a
 * target path, fill fixed rows and cells of fixed sheets by index, and save it. putRunDetailInfo
 * then zips and streams the result, and sendReport attaches it to mail. putRunDetailInfo,
 * downLoadVideo and downLoadVideos check their built paths with isInsideDir before touching files,
 * and the pps Properties field is instance state that both report handlers load from
 * comPath.properties.
 */
package com.lormeria.cbod.flex.mc.action;

import cn.hutool.core.date.DateTime;

import com.hibernate.mapping.MailServer;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.manualtest.dao.module.AndroidMobileType;
import com.ixvavex.manualtest.dao.module.AppPerformBean;
import com.ixvavex.manualtest.dao.module.DeviceBean;
import com.ixvavex.manualtest.dao.module.MailAddress;
import com.ixvavex.manualtest.dao.module.PerformanceDataBean;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.McServiceFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.action.BaseAction;
import com.lormeria.cbod.flex.dao.inter.IEmailManageDAO;
import com.lormeria.cbod.flex.mc.service.inter.AutoRunListService;
import com.lormeria.cbod.flex.service.inter.EXTExecutorService;
import com.lormeria.cbod.flex.service.inter.TcPlanService;
import com.lormeria.cbod.flex.util.ExcelUtils;
import com.lormeria.cbod.flex.util.ZipCompress;
import com.lormeria.cbod.servlet.SessionConfigListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.filechooser.FileSystemView;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.Region;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFCreationHelper;
import org.apache.poi.xssf.usermodel.XSSFHyperlink;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 
 * @描述： 自动化运行列表
 */
public class AutoRunListAction extends BaseAction{

	/**
	 * Service behind most JSON handlers here; it is fetched from the factory once, when the action
	 * instance is created.
	 */
	private AutoRunListService runListService = McServiceFactory.getInstance().getAutoRunListServiceimpl();
	/**
	 * Loaded from the classpath resource comPath.properties on each call of putRunDetailInfo and
	 * sendReport; repeated loads write into the same Properties object, so keys accumulate across
	 * calls.
	 */
	public Properties pps = new Properties();
	/**
	 * Supplies the current-case and day-by-day comparison data that sendReport writes into sheets
	 * 0 and 1 of its template.
	 */
	private TcPlanService tcPlanService = ServiceFactory.getInstance().getTcPlanService();
	/**
	 * Static DAO whose query() returns the mail server host, port, protocol, user and password
	 * that sendReport uses to connect.
	 */
	private static IEmailManageDAO emailMangeDAO = DAOFactory.getInstance().getEmailManageDAO();
	/**
	 * 
	 * @描述：获取自动运行列表
	 * 
	 * @param mapping
	 * @param profileForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward findAllRunList(ActionMapping mapping,
			ActionForm profileForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The service's result replaces this object, so the initial instance is never written out.
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// The project always comes from the session user, never from the request. Free-text
		// filters are passed through Ixvavex.getUTFString, while IDs, times and paging values are
		// passed through raw, possibly as null.
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("runner", Ixvavex.getUTFString(request.getParameter("runner")));
		params.put("cycleId",request.getParameter("cycleId"));
		params.put("startTime", request.getParameter("startTime"));
		params.put("endTime", request.getParameter("endTime"));
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		params.put("versionName", Ixvavex.getUTFString(request.getParameter("versionName")));				
		params.put("runName", Ixvavex.getUTFString(request.getParameter("runName")));	
		// The service does the filtering and paging; the handler only serializes the returned JSON
		// and returns null so no Struts forward happens.
		json = runListService.findAll(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 
	 * @描述：生成自动化错误基准集
	 * 
	 * @param mapping
	 * @param profileForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward geneErrorSets(ActionMapping mapping,
			ActionForm profileForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// The session user's name goes into the parameters as well, so the service can record who
		// generated the error set.
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userName",getUserSummary(request).getUserName());
		params.put("runner", Ixvavex.getUTFString(request.getParameter("runner")));
		params.put("cycleId",request.getParameter("cycleId"));
		System.out.println(params.toString());
		// The error set is built entirely inside the service from project, runner and cycle; the
		// JSON it returns is written back unchanged.
		json = runListService.geneErrorSets(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 
	 * @描述：获取运行的详细信息
	 * 
	 * @param mapping
	 * @param profileForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getRunDetailInfo(ActionMapping mapping,
			ActionForm profileForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The session language is passed to the service so that the run summary comes back in the
		// user's language.
		String lang = getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		// The raw runName is kept so it can be turned into the condition string below, while
		// params gets its own copy for getRunDetailInfo.
		String runName = request.getParameter("runName");
		params.put("runName", request.getParameter("runName"));
		Object obj = runListService.getRunDetailInfo(params,lang);
		json.put("runDetailInfo", obj);
		// Builds a quoted condition with single quotes doubled, e.g. O'Neil becomes
		// runname='O''Neil'. A missing parameter yields the text null through String.valueOf, not
		// an exception.
		runName = "runname='"+String.valueOf(runName).replace("'", "''")+"'";
		//获取运行需求详细信息
		json.put("runReqDetailInfo", runListService.getRunReqDetail(getUserSummary(request).getProjectID(), runName));
		//获取运行组件详细信息
		json.put("runCaseDetailInfo", runListService.getRunCaseDetail(getUserSummary(request).getProjectID(), runName));
		// The response combines three parts under runDetailInfo, runReqDetailInfo and
		// runCaseDetailInfo, so a client reads all of them from one JSON object.
		writeResponse(response, json.toString());
		return null;
	}
	
	//生成兼容性测试报告，压缩后下载
	public ActionForward putRunDetailInfo(ActionMapping mapping,
			ActionForm profileForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Every data query for the compatibility workbook below goes through this executor
		// service, keyed by projectId and the runtimetable parameter.
		EXTExecutorService exectorService=ServiceFactory
				.getInstance().getEXTExecutorServiceImpl();
		String lang = getUserSummary(request).getLang();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		// Kept as a primitive int because the executor queries take an int project ID.
		int projectId=getUserSummary(request).getProjectID();
		String runName = request.getParameter("runName");
		// Starts as the runners parameter but is overwritten with a quoted device ID for each
		// performance row before queryMachinebyDids is called.
		String newsqlIn = request.getParameter("runners");
		// runtimetable identifies the run in every report query; runName and compatibilityName
		// only shape the output paths.
		String runtimetable = request.getParameter("runtimetable");
		params.put("runName", request.getParameter("runtimetable"));
		// params holds runtimetable under the runName key for this service call.
		runListService.getRunDetailInfo(params,lang);
		String compatibilityName = request.getParameter("compatibilityName");
		// stoComPath is concatenated directly with names, so it must end with a separator.
		// Example: stoComPath /data/com/, runName r1, compatibilityName rep give
		// /data/com/r1/rep.xlsx and /data/com/rep.zip.
		pps.load(this.getClass().getResourceAsStream("/comPath.properties"));//拿到存放路径
		String p=pps.getProperty("stoComPath");
		String comPath=p+runName+File.separator+compatibilityName+".xlsx";
		// All three derived paths must canonicalize under stoComPath; a runName such as ../x fails
		// the check and the handler returns null without writing any response body.
		if (!isInsideDir(p, p + runName) || !isInsideDir(p, comPath)
				|| !isInsideDir(p, p + compatibilityName + ".zip")) {
			return null;
		}
		// The workbook is built only when this xlsx is absent, so a report that already exists is
		// reused unchanged and goes straight to zipping.
		File comFile = new File(comPath);
		//判断文件是否创建
		if (!comFile.exists()) {
			// The blank template sits under the web application's real path in
			// file/compatibilityTest and is copied, never edited in place.
			String modelExcel = SessionConfigListener.realPath
					+ File.separator + "file" + File.separator + "compatibilityTest" + File.separator + "compatibilitySamples.xlsx";
			File file = new File(modelExcel);
			// The run directory must exist before fileChannelCopy writes the copy into it.
			comFile.getParentFile().mkdirs();
			ExcelUtils.fileChannelCopy(file, comFile);
			// The workbook is opened from the fresh copy, and at the end it is written back over
			// that same comPath.
			FileInputStream template = new FileInputStream(comPath);
			XSSFWorkbook workBook = new XSSFWorkbook(template);
			XSSFCell sourceCell = null;
			XSSFCell targetCell = null;
			// The creation helper is used later to make the file hyperlinks in the screenshot and
			// log sheet.
			XSSFCreationHelper creationHelper = workBook
					.getCreationHelper();
			CellStyle hlink_style = workBook.createCellStyle();
			Font hlink_font = workBook.createFont();
			hlink_font.setUnderline(Font.U_SINGLE);
			hlink_font.setColor(IndexedColors.BLUE.getIndex());
			hlink_style.setFont(hlink_font);
			// 获取表格
			XSSFSheet sheet = null;
			int rowIndex = 0;
			int index = 0;

			XSSFRow row = null;

			// 百分比保存为小数，保留一位小数位
			DecimalFormat df = new DecimalFormat("0.0");
			// 创建一个新样式
			XSSFCellStyle style = workBook.createCellStyle();
			// 设置填充的颜色
			style.setFillForegroundColor((short) 19);

			// 填数据开始
			//获取安卓运行场景
			sheet = workBook.getSheetAt(2);
			//获取场景用例结果
			List<AndroidMobileType> AndroidTestResult = exectorService.queryTestResult(projectId,runtimetable);
			// Sheet index 2 holds the scenario table starting at zero-based row 38. The index
			// guard writes at most four scenarios, one per row, with name, total, success, fail,
			// unexecuted and success ratio in columns 1, 3, 5, 7, 9 and 11.
			rowIndex = 38;
			index = 0;
			int AndroidmobileS=0;
			int AndroidmobileF=0;
			for(AndroidMobileType bean : AndroidTestResult){
				if (index >= 4) {
					break;
				}
				// Cells are only written, never created. POI's getRow returns null for rows the
				// template does not define, so every row and cell addressed in this method must
				// already exist in the template.
				row = sheet.getRow(rowIndex);
				row.getCell(1).setCellValue(
						bean.getCasename());
				row.getCell(3).setCellValue(
						bean.getMobilesuccessnum()+bean.getMobilefailnum()+bean.getMobileunexcutednum());
				row.getCell(5).setCellValue(
						bean.getMobilesuccessnum());
				row.getCell(7).setCellValue(
						bean.getMobilefailnum());
				row.getCell(9).setCellValue(
						bean.getMobileunexcutednum());
				// The ratio is a fraction, not a percent: 8 successes, 1 failure and 1 unexecuted
				// give 8/10 = 0.8. With a zero total the double division yields NaN rather than
				// throwing.
				row.getCell(11).setCellValue(
						bean.getMobilesuccessnum()*1.0/(bean.getMobilesuccessnum()+bean.getMobilefailnum()+bean.getMobileunexcutednum()));
				rowIndex += 1;
				index += 1;
			}
			// A second pass over the same first four scenarios builds the totals. Unexecuted cases
			// are added to the failure side, so 8/1/1 gives S = 8 and F = 2.
			index = 0;
			for(AndroidMobileType bean : AndroidTestResult){
				if (index >= 4) {
					break;
				}
				AndroidmobileS+=bean.getMobilesuccessnum();
				AndroidmobileF+=bean.getMobilefailnum();
				AndroidmobileF+=bean.getMobileunexcutednum();
				index += 1;
			}
			// Row 25 holds the Android total, pass and non-pass counts in columns 3, 6 and 9.
			rowIndex=25;
			row = sheet.getRow(rowIndex);
			row.getCell(3).setCellValue(
					AndroidmobileS+AndroidmobileF);
			row.getCell(6).setCellValue(
					AndroidmobileS);
			row.getCell(9).setCellValue(
					AndroidmobileF);
			// The iOS counters are declared zero and nothing in this method increments them, so
			// row 27 gets zeros and the combined row 29 equals the Android figures.
			int IOSmobileS=0;
			int IOSmobileF=0;
			rowIndex=27;
			row = sheet.getRow(rowIndex);
			row.getCell(3).setCellValue(
					IOSmobileS+IOSmobileF);
			row.getCell(6).setCellValue(
					IOSmobileS);
			row.getCell(9).setCellValue(
					IOSmobileF);
			rowIndex=29;
			row = sheet.getRow(rowIndex);
			row.getCell(3).setCellValue(
					AndroidmobileS+AndroidmobileF+IOSmobileS+IOSmobileF);
			row.getCell(6).setCellValue(
					AndroidmobileS+IOSmobileS);
			row.getCell(9).setCellValue(
					AndroidmobileF+IOSmobileF);
			// Scenario labels fill a grid: index is the column and moves by 7, and when it reaches
			// 15 it resets to 1 and the row moves down 11. Trace: (43,1), (43,8), (54,1), (54,8);
			// the next step reaches row 65 and stops, so at most four labels are written.
			rowIndex=43;
			index=1;
			for(AndroidMobileType bean : AndroidTestResult){
				if (index == 15) {
					index = 1;
					rowIndex+=11;
				}
				if (rowIndex >= 65) {
					break;
				}
				row = sheet.getRow(rowIndex);
				row.getCell(index).setCellValue("场景："+
						bean.getCasename());
				index += 7;
			}
			//安卓的手机列表
			sheet = workBook.getSheetAt(3);
			//当前通过数
			int hejipass = 0;
			//当前未通过数
			int hejinopass = 0;
			//总的通过率
			float hejipassnum = 0;
			// Sheet index 3 per-model table starts at row 12. Each row gets model, total, fail and
			// success counts and a pass percent formatted by "0.0": 3 successes and 1 failure give
			// 75.0.
			rowIndex=12;
			//查询手机数据
			List<AndroidMobileType> AndroidMobileType1 = exectorService.queryAndroidMobileType(projectId,runtimetable);
			for(AndroidMobileType bean : AndroidMobileType1){
				row = sheet.getRow(rowIndex);
				row.getCell(10).setCellValue(
						bean.getModel());
				row.getCell(11).setCellValue(
						bean.getMobilefailnum()+bean.getMobilesuccessnum());
				row.getCell(12).setCellValue(
						bean.getMobilefailnum());
				row.getCell(13).setCellValue(
						bean.getMobilesuccessnum());
				float passnum=0;
				// The percent is computed per row from that row's own counts, while hejipass and
				// hejinopass collect the sums used by the totals row.
				passnum=bean.getMobilesuccessnum()*100.0F/(bean.getMobilefailnum()+bean.getMobilesuccessnum());
				row.getCell(14).setCellValue(
						df.format(passnum));
				//算通过率
				hejipass+=bean.getMobilesuccessnum();
				hejinopass+=bean.getMobilefailnum();
				rowIndex += 1;
			}
			//设置手机详情的和计数据
			rowIndex=24;
			// Row 24 is the totals row for the model table. Its percent comes from the summed
			// counts, not from an average of the row percents.
			row = sheet.getRow(rowIndex);
			row.getCell(11).setCellValue(
					hejipass+hejinopass);
			row.getCell(12).setCellValue(
					hejinopass);
			row.getCell(13).setCellValue(
					hejipass);
			hejipassnum = hejipass*100.0F/(hejipass+hejinopass);
			row.getCell(14).setCellValue(
					df.format(hejipassnum));
			// The counters are cleared so the OS version table below starts its totals from zero.
			hejipass=0;
			hejinopass=0;
			hejipassnum=0;
			//安卓版本详情
			rowIndex=46;
			//查询手机数据
			List<AndroidMobileType> AndroidMobileVersion = exectorService.queryAndroidMobileVersion(projectId,runtimetable);
			// OS version table: the same five columns as the model table, data from row 46, totals
			// in row 54.
			for(AndroidMobileType bean : AndroidMobileVersion){
				row = sheet.getRow(rowIndex);
				row.getCell(10).setCellValue(
						bean.getOs_version());
				row.getCell(11).setCellValue(
						bean.getMobilefailnum()+bean.getMobilesuccessnum());
				row.getCell(12).setCellValue(
						bean.getMobilefailnum());
				row.getCell(13).setCellValue(
						bean.getMobilesuccessnum());
				float passnum=0;
				passnum=bean.getMobilesuccessnum()*100.0F/(bean.getMobilefailnum()+bean.getMobilesuccessnum());
				row.getCell(14).setCellValue(
						df.format(passnum));
				//算通过率
				hejipass+=bean.getMobilesuccessnum();
				hejinopass+=bean.getMobilefailnum();
				rowIndex += 1;
			}
			//设置手机详情的和计数据
			rowIndex=54;
			// Totals for the OS version table, computed the same way as row 24.
			row = sheet.getRow(rowIndex);
			row.getCell(11).setCellValue(
					hejipass+hejinopass);
			row.getCell(12).setCellValue(
					hejinopass);
			row.getCell(13).setCellValue(
					hejipass);
			hejipassnum = hejipass*100.0F/(hejipass+hejinopass);
			row.getCell(14).setCellValue(
					df.format(hejipassnum));
			// Cleared again before the camera table accumulates its own totals.
			hejipass=0;
			hejinopass=0;
			hejipassnum=0;
			//安卓硬件详情
			rowIndex=81;
			//查询手机数据
			List<AndroidMobileType> AndroidMobileCamerapreview = exectorService.queryAndroidMobileCamerapreview(projectId,runtimetable);
			// Camera preview table: data from row 81, totals in row 95, with the same column
			// layout and percent format.
			for(AndroidMobileType bean : AndroidMobileCamerapreview){
				row = sheet.getRow(rowIndex);
				row.getCell(10).setCellValue(
						bean.getCamerapreview());
				row.getCell(11).setCellValue(
						bean.getMobilefailnum()+bean.getMobilesuccessnum());
				row.getCell(12).setCellValue(
						bean.getMobilefailnum());
				row.getCell(13).setCellValue(
						bean.getMobilesuccessnum());
				float passnum=0;
				passnum=bean.getMobilesuccessnum()*100.0F/(bean.getMobilefailnum()+bean.getMobilesuccessnum());
				row.getCell(14).setCellValue(
						df.format(passnum));
				//算通过率
				hejipass+=bean.getMobilesuccessnum();
				hejinopass+=bean.getMobilefailnum();
				rowIndex += 1;
			}
			//设置手机详情的和计数据
			rowIndex=95;
			row = sheet.getRow(rowIndex);
			row.getCell(11).setCellValue(
					hejipass+hejinopass);
			row.getCell(12).setCellValue(
					hejinopass);
			row.getCell(13).setCellValue(
					hejipass);
			hejipassnum = hejipass*100.0F/(hejipass+hejinopass);
			row.getCell(14).setCellValue(
					df.format(hejipassnum));
			hejipass=0;
			hejinopass=0;
			hejipassnum=0;

			// Sheet index 5 holds the app performance histograms. queryAppPerformInfo is called
			// with kinds 2 to 6 for start time, CPU, memory, network traffic and FPS.
			sheet = workBook.getSheetAt(5);
			//app启动，android_mobile_performance_report_init
			List<AppPerformBean> inittimelist = exectorService.queryAppPerformInfo(runtimetable,projectId,2);
			// inittimenum counts every bean; inittime1 to inittime10 count beans whose parsed
			// start time falls in the ranges tested below. Example: 150 goes to inittime2, which
			// lands in row 35.
			int inittimenum=0;
			int inittime1=0;
			int inittime2=0;
			int inittime3=0;
			int inittime4=0;
			int inittime5=0;
			int inittime6=0;
			int inittime7=0;
			int inittime8=0;
			int inittime9=0;
			int inittime10=0;
			for(AppPerformBean inittimebean : inittimelist){
				inittimenum++;
				// Each start time is parsed with Double.parseDouble; a null or non-numeric value
				// throws and ends the whole report build with an exception.
				if(Double.parseDouble(inittimebean.getInittime())>0 && Double.parseDouble(inittimebean.getInittime())<=100 ){
					inittime1++;
				}else if(Double.parseDouble(inittimebean.getInittime())>101 && Double.parseDouble(inittimebean.getInittime())<=200 ){
					inittime2++;
				}else if(Double.parseDouble(inittimebean.getInittime())>201 && Double.parseDouble(inittimebean.getInittime())<=300 ){
					inittime3++;
				}else if(Double.parseDouble(inittimebean.getInittime())>301 && Double.parseDouble(inittimebean.getInittime())<=500 ){
					inittime4++;
				}else if(Double.parseDouble(inittimebean.getInittime())>501 && Double.parseDouble(inittimebean.getInittime())<=1000 ){
					inittime5++;
				}else if(Double.parseDouble(inittimebean.getInittime())>1001 && Double.parseDouble(inittimebean.getInittime())<=1500 ){
					inittime6++;
				}else if(Double.parseDouble(inittimebean.getInittime())>1501 && Double.parseDouble(inittimebean.getInittime())<=2000 ){
					inittime7++;
				}else if(Double.parseDouble(inittimebean.getInittime())>2001 && Double.parseDouble(inittimebean.getInittime())<=2500 ){
					inittime8++;
				}else if(Double.parseDouble(inittimebean.getInittime())>2501 && Double.parseDouble(inittimebean.getInittime())<=3000 ){
					inittime9++;
				}else if(Double.parseDouble(inittimebean.getInittime())>3001 ){
					inittime10++;
				}
			}
			// Row 31 column 2 gets the bean count; rows 34 to 43 get the ten range counters in
			// order.
			rowIndex=31;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					inittimenum );
			rowIndex=34;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					inittime1 );
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					inittime2 );
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					inittime3 );
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					inittime4 );
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					inittime5 );
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					inittime6 );
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					inittime7 );
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					inittime8 );
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					inittime9 );
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					inittime10 );
			rowIndex++;
			index=1;
			// The first five beans go to rows 49 to 53 and the last five to rows 57 to 61. Example
			// with 7 beans: indexes 1 to 5 fill the first block and indexes 3 to 7 fill the
			// second, so the blocks can share beans.
			rowIndex=49;
			int rowIndex1=57;
			String inittimeZJ="";
			for(AppPerformBean inittimebean : inittimelist){
				if (index == 1) {
					// The summary calls the first bean the longest start and the last bean the
					// shortest, so its wording depends on the order in which queryAppPerformInfo
					// returns the list.
					inittimeZJ="根据数据统计，启动用时最长的手机为的手机为”"+inittimebean.getDeviceId()+"“";
				}
				if ( index>0 && index < 6) {
					row = sheet.getRow(rowIndex);
					row.getCell(1).setCellValue(
							inittimebean.getDeviceId() );
					row.getCell(3).setCellValue(
							Double.parseDouble(inittimebean.getInittime()));
				}
				// index is 1-based here, so index > n-5 selects the final five entries; with fewer
				// than five beans every bean appears in both blocks.
				if ( index > (inittimenum-5) && index <= (inittimenum)) {
					row = sheet.getRow(rowIndex1);
					row.getCell(1).setCellValue(
							inittimebean.getDeviceId() );
					row.getCell(3).setCellValue(
							Double.parseDouble(inittimebean.getInittime()));
					rowIndex1++;
				}
				if(index == inittimenum){
					inittimeZJ+="启动用时最短的手机为”"+inittimebean.getDeviceId()+"“";
				}
				index++;
				rowIndex++;
			}
			// Row 44 column 2 receives the summary sentence built during the loop.
			rowIndex=44;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					inittimeZJ );
			//android_mobile_performance_report_avgcpu
			List<AppPerformBean> avgcpulist = exectorService.queryAppPerformInfo(runtimetable,projectId,3);
			// One row of counters per distinct test name, up to four, with eight buckets each.
			// HashSet iteration order is not defined, so which name lands in which column can vary
			// between runs.
			int[][] avgcpu = new int[4][8];
			HashSet<String> avgcpuName = new HashSet<String>();
			for(AppPerformBean avgcpubean : avgcpulist){
				avgcpuName.add(avgcpubean.getName());
			}
			int avgcpuindex = 2;
			int avgcpunum=0;
			// The avgcpuindex<6 guard keeps at most four names in columns 2 to 5, which matches
			// the first dimension of avgcpu.
			for (Iterator<String> avgcpuName1 = avgcpuName.iterator(); avgcpuName1.hasNext()&&avgcpuindex<6;) {
				String avgcpuSetName = avgcpuName1.next();
				for(AppPerformBean avgcpubean : avgcpulist){
					if(Objects.equals(avgcpuSetName, avgcpubean.getName())){
						// The value is the text before the first percent sign: 12.5% parses to
						// 12.5 and goes to bucket 2, the range above 10 up to 15. Bucket 7
						// collects values of 0 or below.
						if(Double.parseDouble(avgcpubean.getCpuAverage().split("%")[0])>0 && Double.parseDouble(avgcpubean.getCpuAverage().split("%")[0])<=5 ){
							avgcpu[avgcpunum][0]++;
						}else if(Double.parseDouble(avgcpubean.getCpuAverage().split("%")[0])>5 && Double.parseDouble(avgcpubean.getCpuAverage().split("%")[0])<=10 ){
							avgcpu[avgcpunum][1]++;
						}else if(Double.parseDouble(avgcpubean.getCpuAverage().split("%")[0])>10 && Double.parseDouble(avgcpubean.getCpuAverage().split("%")[0])<=15 ){
							avgcpu[avgcpunum][2]++;
						}else if(Double.parseDouble(avgcpubean.getCpuAverage().split("%")[0])>15 && Double.parseDouble(avgcpubean.getCpuAverage().split("%")[0])<=20 ){
							avgcpu[avgcpunum][3]++;
						}else if(Double.parseDouble(avgcpubean.getCpuAverage().split("%")[0])>20 && Double.parseDouble(avgcpubean.getCpuAverage().split("%")[0])<=30 ){
							avgcpu[avgcpunum][4]++;
						}else if(Double.parseDouble(avgcpubean.getCpuAverage().split("%")[0])>30 && Double.parseDouble(avgcpubean.getCpuAverage().split("%")[0])<=40 ){
							avgcpu[avgcpunum][5]++;
						}else if(Double.parseDouble(avgcpubean.getCpuAverage().split("%")[0])>40 ){
							avgcpu[avgcpunum][6]++;
						}else{
							avgcpu[avgcpunum][7]++;
						}
					}
				}
				// Rows 67 to 75 of the current name's column hold the name and then the eight
				// bucket counts.
				rowIndex=67;
				row = sheet.getRow(rowIndex);
				row.getCell(avgcpuindex).setCellValue(
						avgcpuSetName );
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgcpuindex).setCellValue(
						avgcpu[avgcpunum][0] );
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgcpuindex).setCellValue(
						avgcpu[avgcpunum][1]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgcpuindex).setCellValue(
						avgcpu[avgcpunum][2]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgcpuindex).setCellValue(
						avgcpu[avgcpunum][3]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgcpuindex).setCellValue(
						avgcpu[avgcpunum][4]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgcpuindex).setCellValue(
						avgcpu[avgcpunum][5]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgcpuindex).setCellValue(
						avgcpu[avgcpunum][6]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgcpuindex).setCellValue(
						avgcpu[avgcpunum][7]);
				rowIndex++;
				// Row 64 column 2 is rewritten for each name, so after the loop it holds the count
				// of the last name processed.
				rowIndex=64;
				row = sheet.getRow(rowIndex);
				row.getCell(2).setCellValue(
						avgcpu[avgcpunum][0]+avgcpu[avgcpunum][1]+avgcpu[avgcpunum][2]+avgcpu[avgcpunum][3]+avgcpu[avgcpunum][4]+avgcpu[avgcpunum][5]+avgcpu[avgcpunum][6]+avgcpu[avgcpunum][7]);
				avgcpuindex++;
				avgcpunum++;
			}
			// The lowest and highest CPU lists use rows 81 to 85 and 89 to 93; here the first bean
			// is called the lowest and the last the highest.
			index=1;
			rowIndex=81;
			rowIndex1=89;
			String avgcpuZJ="";
			for(AppPerformBean avgcpubean : avgcpulist){
				if (index == 1) {
					avgcpuZJ="根据数据统计，平均CPU占用最低的手机为”"+avgcpubean.getDeviceId()+"“";
				}
				if ( index>0 && index < 6) {
					row = sheet.getRow(rowIndex);
					row.getCell(1).setCellValue(
							avgcpubean.getDeviceId() );
					row.getCell(3).setCellValue(
							Double.parseDouble(avgcpubean.getCpuAverage().split("%")[0]));
				}
				if ( index > (avgcpulist.size()-5) && index <= (avgcpulist.size())) {
					row = sheet.getRow(rowIndex1);
					row.getCell(1).setCellValue(
							avgcpubean.getDeviceId() );
					row.getCell(3).setCellValue(
							Double.parseDouble(avgcpubean.getCpuAverage().split("%")[0]));
					rowIndex1++;
				}
				if(index == avgcpulist.size()){
					avgcpuZJ+="平均CPU占用最高的手机为”"+avgcpubean.getDeviceId()+"“";
				}
				index++;
				rowIndex++;
			}
			// Row 76 column 2 receives the CPU summary sentence.
			rowIndex=76;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					avgcpuZJ );
			//android_mobile_performance_report_avgstorage
			List<AppPerformBean> avgstoragelist = exectorService.queryAppPerformInfo(runtimetable,projectId,4);
			// Memory histogram built the same way as CPU, parsing the text before MB: 180MB goes
			// to bucket 2, the range above 150 up to 200.
			int[][] avgstorage = new int[4][8];
			HashSet<String> avgstorageName = new HashSet<String>();
			for(AppPerformBean avgstoragebean : avgstoragelist){
				avgstorageName.add(avgstoragebean.getName());
			}
			int avgstorageindex = 2;
			int avgstoragenum=0;
			for (Iterator<String> avgstorageName1 = avgstorageName.iterator(); avgstorageName1.hasNext()&&avgstorageindex<6;) {
				String avgstorageSetName = avgstorageName1.next();
				for(AppPerformBean avgstoragebean : avgstoragelist){
					if(Objects.equals(avgstorageSetName, avgstoragebean.getName())){
						if(Double.parseDouble(avgstoragebean.getMemAverage().split("MB")[0])>0 && Double.parseDouble(avgstoragebean.getMemAverage().split("MB")[0])<=100 ){
							avgstorage[avgstoragenum][0]++;
						}else if(Double.parseDouble(avgstoragebean.getMemAverage().split("MB")[0])>100 && Double.parseDouble(avgstoragebean.getMemAverage().split("MB")[0])<=150 ){
							avgstorage[avgstoragenum][1]++;
						}else if(Double.parseDouble(avgstoragebean.getMemAverage().split("MB")[0])>150 && Double.parseDouble(avgstoragebean.getMemAverage().split("MB")[0])<=200 ){
							avgstorage[avgstoragenum][2]++;
						}else if(Double.parseDouble(avgstoragebean.getMemAverage().split("MB")[0])>200 && Double.parseDouble(avgstoragebean.getMemAverage().split("MB")[0])<=250 ){
							avgstorage[avgstoragenum][3]++;
						}else if(Double.parseDouble(avgstoragebean.getMemAverage().split("MB")[0])>250 && Double.parseDouble(avgstoragebean.getMemAverage().split("MB")[0])<=300 ){
							avgstorage[avgstoragenum][4]++;
						}else if(Double.parseDouble(avgstoragebean.getMemAverage().split("MB")[0])>300 && Double.parseDouble(avgstoragebean.getMemAverage().split("MB")[0])<=400 ){
							avgstorage[avgstoragenum][5]++;
						}else if(Double.parseDouble(avgstoragebean.getMemAverage().split("MB")[0])>400 ){
							avgstorage[avgstoragenum][6]++;
						}else{
							avgstorage[avgstoragenum][7]++;
						}
					}
				}
				// Names and counts go to rows 99 to 107 and the per-name total to row 96, which
				// again ends holding the last name's count.
				rowIndex=99;
				row = sheet.getRow(rowIndex);
				row.getCell(avgstorageindex).setCellValue(
						avgstorageSetName );
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgstorageindex).setCellValue(
						avgstorage[avgstoragenum][0] );
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgstorageindex).setCellValue(
						avgstorage[avgstoragenum][1]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgstorageindex).setCellValue(
						avgstorage[avgstoragenum][2]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgstorageindex).setCellValue(
						avgstorage[avgstoragenum][3]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgstorageindex).setCellValue(
						avgstorage[avgstoragenum][4]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgstorageindex).setCellValue(
						avgstorage[avgstoragenum][5]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgstorageindex).setCellValue(
						avgstorage[avgstoragenum][6]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgstorageindex).setCellValue(
						avgstorage[avgstoragenum][7]);
				rowIndex++;
				rowIndex=96;
				row = sheet.getRow(rowIndex);
				row.getCell(2).setCellValue(
						avgstorage[avgstoragenum][0]+avgstorage[avgstoragenum][1]+avgstorage[avgstoragenum][2]+avgstorage[avgstoragenum][3]+avgstorage[avgstoragenum][4]+avgstorage[avgstoragenum][5]+avgstorage[avgstoragenum][6]+avgstorage[avgstoragenum][7]);
				avgstorageindex++;
				avgstoragenum++;
			}
			// Lowest and highest memory lists use rows 113 to 117 and 121 to 125; the summary goes
			// to row 108.
			index=1;
			rowIndex=113;
			rowIndex1=121;
			String avgstorageZJ="";
			for(AppPerformBean avgstoragebean : avgstoragelist){
				if (index == 1) {
					avgstorageZJ="根据数据统计，平均内存占用最低的手机为”"+avgstoragebean.getDeviceId()+"“";
				}
				if ( index>0 && index < 6) {
					row = sheet.getRow(rowIndex);
					row.getCell(1).setCellValue(
							avgstoragebean.getDeviceId() );
					row.getCell(3).setCellValue(
							Double.parseDouble(avgstoragebean.getMemAverage().split("MB")[0]));
				}
				if ( index > (avgstoragelist.size()-5) && index <= (avgstoragelist.size())) {
					row = sheet.getRow(rowIndex1);
					row.getCell(1).setCellValue(
							avgstoragebean.getDeviceId() );
					row.getCell(3).setCellValue(
							Double.parseDouble(avgstoragebean.getMemAverage().split("MB")[0]));
					rowIndex1++;
				}
				if(index == avgstoragelist.size()){
					avgstorageZJ+="平均内存占用最高的手机为”"+avgstoragebean.getDeviceId()+"“";
				}
				index++;
				rowIndex++;
			}
			rowIndex=108;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					avgstorageZJ );
			//android_mobile_performance_report_sum
			List<AppPerformBean> sumlist = exectorService.queryAppPerformInfo(runtimetable,projectId,5);
			// Network traffic histogram parsing the text before KB: 75KB goes to bucket 2, the
			// range above 50 up to 100.
			int[][] sum = new int[4][8];
			HashSet<String> sumName = new HashSet<String>();
			for(AppPerformBean sumbean : sumlist){
				sumName.add(sumbean.getName());
			}
			int sumindex = 2;
			int sumnum=0;
			for (Iterator<String> sumName1 = sumName.iterator(); sumName1.hasNext()&&sumindex<6;) {
				String sumSetName = sumName1.next();
				for(AppPerformBean sumbean : sumlist){
					if(Objects.equals(sumSetName, sumbean.getName())){
						if(Double.parseDouble(sumbean.getNetSum().split("KB")[0])>0 && Double.parseDouble(sumbean.getNetSum().split("KB")[0])<=10 ){
							sum[sumnum][0]++;
						}else if(Double.parseDouble(sumbean.getNetSum().split("KB")[0])>10 && Double.parseDouble(sumbean.getNetSum().split("KB")[0])<=50 ){
							sum[sumnum][1]++;
						}else if(Double.parseDouble(sumbean.getNetSum().split("KB")[0])>50 && Double.parseDouble(sumbean.getNetSum().split("KB")[0])<=100 ){
							sum[sumnum][2]++;
						}else if(Double.parseDouble(sumbean.getNetSum().split("KB")[0])>100 && Double.parseDouble(sumbean.getNetSum().split("KB")[0])<=150 ){
							sum[sumnum][3]++;
						}else if(Double.parseDouble(sumbean.getNetSum().split("KB")[0])>150 && Double.parseDouble(sumbean.getNetSum().split("KB")[0])<=250 ){
							sum[sumnum][4]++;
						}else if(Double.parseDouble(sumbean.getNetSum().split("KB")[0])>250 && Double.parseDouble(sumbean.getNetSum().split("KB")[0])<=400 ){
							sum[sumnum][5]++;
						}else if(Double.parseDouble(sumbean.getNetSum().split("KB")[0])>400 ){
							sum[sumnum][6]++;
						}else{
							sum[sumnum][7]++;
						}
					}
				}
				// Names and counts go to rows 131 to 139 and the per-name total to row 128.
				rowIndex=131;
				row = sheet.getRow(rowIndex);
				row.getCell(sumindex).setCellValue(
						sumSetName );
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(sumindex).setCellValue(
						sum[sumnum][0] );
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(sumindex).setCellValue(
						sum[sumnum][1]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(sumindex).setCellValue(
						sum[sumnum][2]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(sumindex).setCellValue(
						sum[sumnum][3]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(sumindex).setCellValue(
						sum[sumnum][4]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(sumindex).setCellValue(
						sum[sumnum][5]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(sumindex).setCellValue(
						sum[sumnum][6]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(sumindex).setCellValue(
						sum[sumnum][7]);
				rowIndex++;
				rowIndex=128;
				row = sheet.getRow(rowIndex);
				row.getCell(2).setCellValue(
						sum[sumnum][0]+sum[sumnum][1]+sum[sumnum][2]+sum[sumnum][3]+sum[sumnum][4]+sum[sumnum][5]+sum[sumnum][6]+sum[sumnum][7]);
				sumindex++;
				sumnum++;
			}
			// Lowest and highest traffic lists use rows 145 to 149 and 153 to 157; the summary
			// goes to row 140.
			index=1;
			rowIndex=145;
			rowIndex1=153;
			String sumZJ="";
			for(AppPerformBean sumbean : sumlist){
				if (index == 1) {
					sumZJ="根据数据统计，平均流量耗损最低的手机为”"+sumbean.getDeviceId()+"“";
				}
				if ( index>0 && index < 6) {
					row = sheet.getRow(rowIndex);
					row.getCell(1).setCellValue(
							sumbean.getDeviceId() );
					row.getCell(3).setCellValue(
							Double.parseDouble(sumbean.getNetSum().split("KB")[0]));
				}
				if ( index > (sumlist.size()-5) && index <= (sumlist.size())) {
					row = sheet.getRow(rowIndex1);
					row.getCell(1).setCellValue(
							sumbean.getDeviceId() );
					row.getCell(3).setCellValue(
							Double.parseDouble(sumbean.getNetSum().split("KB")[0]));
					rowIndex1++;
				}
				if(index == sumlist.size()){
					sumZJ+="平均流量耗损最高的手机为”"+sumbean.getDeviceId()+"“";
				}
				index++;
				rowIndex++;
			}
			rowIndex=140;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					sumZJ );
			//android_mobile_performance_report_avgfps
			List<AppPerformBean> avgfpslist = exectorService.queryAppPerformInfo(runtimetable,projectId,6);
			// FPS histogram with narrow steps near 60: 59.5 goes to bucket 3, the range above 59.4
			// up to 59.6, and anything above 59.9 goes to bucket 6.
			int[][] avgfps = new int[4][8];
			HashSet<String> avgfpsName = new HashSet<String>();
			for(AppPerformBean avgfpsbean : avgfpslist){
				avgfpsName.add(avgfpsbean.getName());
			}
			int avgfpsindex = 2;
			int avgfpsnum=0;
			for (Iterator<String> avgfpsName1 = avgfpsName.iterator(); avgfpsName1.hasNext()&&avgfpsindex<6;) {
				String avgfpsSetName = avgfpsName1.next();
				for(AppPerformBean avgfpsbean : avgfpslist){
					if(Objects.equals(avgfpsSetName, avgfpsbean.getName())){
						if(Double.parseDouble(avgfpsbean.getFpsAverage())>0 && Double.parseDouble(avgfpsbean.getFpsAverage())<=59 ){
							avgfps[avgfpsnum][0]++;
						}else if(Double.parseDouble(avgfpsbean.getFpsAverage())>59 && Double.parseDouble(avgfpsbean.getFpsAverage())<=59.2 ){
							avgfps[avgfpsnum][1]++;
						}else if(Double.parseDouble(avgfpsbean.getFpsAverage())>59.2 && Double.parseDouble(avgfpsbean.getFpsAverage())<=59.4 ){
							avgfps[avgfpsnum][2]++;
						}else if(Double.parseDouble(avgfpsbean.getFpsAverage())>59.4 && Double.parseDouble(avgfpsbean.getFpsAverage())<=59.6 ){
							avgfps[avgfpsnum][3]++;
						}else if(Double.parseDouble(avgfpsbean.getFpsAverage())>59.6 && Double.parseDouble(avgfpsbean.getFpsAverage())<=59.8 ){
							avgfps[avgfpsnum][4]++;
						}else if(Double.parseDouble(avgfpsbean.getFpsAverage())>59.8 && Double.parseDouble(avgfpsbean.getFpsAverage())<=59.9 ){
							avgfps[avgfpsnum][5]++;
						}else if(Double.parseDouble(avgfpsbean.getFpsAverage())>59.9 ){
							avgfps[avgfpsnum][6]++;
						}else{
							avgfps[avgfpsnum][7]++;
						}
					}
				}
				// Names and counts go to rows 163 to 171 and the per-name total to row 160.
				rowIndex=163;
				row = sheet.getRow(rowIndex);
				row.getCell(avgfpsindex).setCellValue(
						avgfpsSetName );
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgfpsindex).setCellValue(
						avgfps[avgfpsnum][0] );
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgfpsindex).setCellValue(
						avgfps[avgfpsnum][1]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgfpsindex).setCellValue(
						avgfps[avgfpsnum][2]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgfpsindex).setCellValue(
						avgfps[avgfpsnum][3]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgfpsindex).setCellValue(
						avgfps[avgfpsnum][4]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgfpsindex).setCellValue(
						avgfps[avgfpsnum][5]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgfpsindex).setCellValue(
						avgfps[avgfpsnum][6]);
				rowIndex++;
				row = sheet.getRow(rowIndex);
				row.getCell(avgfpsindex).setCellValue(
						avgfps[avgfpsnum][7]);
				rowIndex++;
				rowIndex=160;
				row = sheet.getRow(rowIndex);
				row.getCell(2).setCellValue(
						avgfps[avgfpsnum][0]+avgfps[avgfpsnum][1]+avgfps[avgfpsnum][2]+avgfps[avgfpsnum][3]+avgfps[avgfpsnum][4]+avgfps[avgfpsnum][5]+avgfps[avgfpsnum][6]+avgfps[avgfpsnum][7]);
				avgfpsindex++;
				avgfpsnum++;
			}
			// Lowest and highest FPS lists use rows 177 to 181 and 185 to 189; the summary goes to
			// row 172.
			index=1;
			rowIndex=177;
			rowIndex1=185;
			String avgfpsZJ="";
			for(AppPerformBean avgfpsbean : avgfpslist){
				if (index == 1) {
					avgfpsZJ="根据数据统计，平均FPS最低的手机为”"+avgfpsbean.getDeviceId()+"“";
				}
				if ( index>0 && index < 6) {
					row = sheet.getRow(rowIndex);
					row.getCell(1).setCellValue(
							avgfpsbean.getDeviceId() );
					row.getCell(3).setCellValue(
							Double.parseDouble(avgfpsbean.getFpsAverage()));
				}
				if ( index > (avgfpslist.size()-5) && index <= (avgfpslist.size())) {
					row = sheet.getRow(rowIndex1);
					row.getCell(1).setCellValue(
							avgfpsbean.getDeviceId() );
					row.getCell(3).setCellValue(
							Double.parseDouble(avgfpsbean.getFpsAverage()));
					rowIndex1++;
				}
				if(index == avgfpslist.size()){
					avgfpsZJ+="平均FPS最高的手机为”"+avgfpsbean.getDeviceId()+"“";
				}
				index++;
				rowIndex++;
			}
			rowIndex=172;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					avgfpsZJ );
			//性能测试缺陷表
			sheet = workBook.getSheetAt(6);

			// Sheet index 6 is filled from queryPerformanceData kind 1, one bean per defect,
			// counted by level and by category.
			List<PerformanceDataBean> performanceDataList = exectorService.queryPerformanceData(projectId,runtimetable,1);
			// The counters run in reverse: buglevel1 counts level 6 and buglevel6 counts level 1.
			// Levels outside 1 to 6 are not counted anywhere.
			int buglevel1 = 0;
			int buglevel2 = 0;
			int buglevel3 = 0;
			int buglevel4 = 0;
			int buglevel5 = 0;
			int buglevel6 = 0;
			for(PerformanceDataBean PerformanceDataBean1 : performanceDataList){
				if(PerformanceDataBean1.getBuglevel()==6){
					buglevel1++;
				}else if(PerformanceDataBean1.getBuglevel()==5){
					buglevel2++;
				}else if(PerformanceDataBean1.getBuglevel()==4){
					buglevel3++;
				}else if(PerformanceDataBean1.getBuglevel()==3){
					buglevel4++;
				}else if(PerformanceDataBean1.getBuglevel()==2){
					buglevel5++;
				}else if(PerformanceDataBean1.getBuglevel()==1){
					buglevel6++;
				}
			}
			// Rows 5 to 10 column 2 take the counts from level 6 down to level 1; row 1 takes
			// their sum.
			rowIndex=5;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					buglevel1);
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					buglevel2);
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					buglevel3);
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					buglevel4);
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					buglevel5);
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					buglevel6);
			rowIndex++;
			rowIndex=1;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					buglevel1+buglevel2+buglevel3+buglevel4+buglevel5+buglevel6);
			//性能测试缺陷表模块统计
			int bugcategory1 = 0;//安装失败
			int bugcategory2 = 0;//启动失败
			int bugcategory3 = 0;//闪退
			int bugcategory4 = 0;//卡死
			int bugcategory5 = 0;//UI问题
			int bugcategory6 = 0;//功能异常
			// Category names are matched by exact string equality with equals, so a null category
			// throws and unknown categories are skipped.
			for(PerformanceDataBean PerformanceDataBean1 : performanceDataList){
				if(PerformanceDataBean1.getBugcategory().equals("安装失败")){
					bugcategory1++;
				}else if(PerformanceDataBean1.getBugcategory().equals("启动失败")){
					bugcategory2++;
				}else if(PerformanceDataBean1.getBugcategory().equals("闪退")){
					bugcategory3++;
				}else if(PerformanceDataBean1.getBugcategory().equals("卡死")){
					bugcategory4++;
				}else if(PerformanceDataBean1.getBugcategory().equals("UI问题")){
					bugcategory5++;
				}else if(PerformanceDataBean1.getBugcategory().equals("功能异常")){
					bugcategory6++;
				}
			}
			// Rows 15 to 20 column 2 take the six category counts in declaration order.
			rowIndex=15;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					bugcategory1);
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					bugcategory2);
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					bugcategory3);
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					bugcategory4);
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					bugcategory5);
			rowIndex++;
			row = sheet.getRow(rowIndex);
			row.getCell(2).setCellValue(
					bugcategory6);
			rowIndex++;
			//根据测试手机分析缺陷表格
			List<PerformanceDataBean> performanceMobileList = exectorService.queryPerformanceData(projectId,runtimetable,2);
			// Kind 2 returns per-model defect counts. The first six models fill rows 38 to 43 in
			// columns 0 to 2; any further models are summed into row 44. Example: with 8 models,
			// models 7 and 8 are added into row 44.
			rowIndex=38;
			index=0;
			int mobilelistF = 0;
			int mobilelistS = 0;
			for(PerformanceDataBean PerformanceDataBean1 : performanceMobileList){
				if ( index < 6) {
					row = sheet.getRow(rowIndex);
					row.getCell(0).setCellValue(
							PerformanceDataBean1.getModel() );
					row.getCell(1).setCellValue(
							PerformanceDataBean1.getBugnum());
					row.getCell(2).setCellValue(
							PerformanceDataBean1.getBugnum1());
					rowIndex++;
				}
				if (index >= 6) {
					mobilelistF+=PerformanceDataBean1.getBugnum();
					mobilelistS+=PerformanceDataBean1.getBugnum1();
				}
				index += 1;
			}
			rowIndex=44;
			row = sheet.getRow(rowIndex);
			row.getCell(0).setCellValue(
					"其他" );
			row.getCell(1).setCellValue(
					mobilelistF);
			row.getCell(2).setCellValue(
					mobilelistS);
			//根据操作系统版本分析缺陷表格
			List<PerformanceDataBean> performanceVersionist = exectorService.queryPerformanceData(projectId,runtimetable,3);
			// Kind 3, per OS version, uses the same rows in columns 4 to 6 with the same cut after
			// six entries.
			rowIndex=38;
			index=0;
			mobilelistF = 0;
			mobilelistS = 0;
			for(PerformanceDataBean PerformanceDataBean1 : performanceVersionist){
				if ( index < 6) {
					row = sheet.getRow(rowIndex);
					row.getCell(4).setCellValue(
							PerformanceDataBean1.getOs_version() );
					row.getCell(5).setCellValue(
							PerformanceDataBean1.getBugnum());
					row.getCell(6).setCellValue(
							PerformanceDataBean1.getBugnum1());
					rowIndex++;
				}
				if (index >= 6) {
					mobilelistF+=PerformanceDataBean1.getBugnum();
					mobilelistS+=PerformanceDataBean1.getBugnum1();
				}
				index += 1;
			}
			rowIndex=44;
			row = sheet.getRow(rowIndex);
			row.getCell(4).setCellValue(
					"其他" );
			row.getCell(5).setCellValue(
					mobilelistF);
			row.getCell(6).setCellValue(
					mobilelistS);
			//根据摄像头分辨率分析缺陷表格
			List<PerformanceDataBean> performanceCamList = exectorService.queryPerformanceData(projectId,runtimetable,4);
			// Kind 4, per camera resolution, uses the same rows in columns 8 to 10.
			rowIndex=38;
			index=0;
			mobilelistF = 0;
			mobilelistS = 0;
			for(PerformanceDataBean PerformanceDataBean1 : performanceCamList){
				if ( index < 6) {
					row = sheet.getRow(rowIndex);
					row.getCell(8).setCellValue(
							PerformanceDataBean1.getCamerapreview() );
					row.getCell(9).setCellValue(
							PerformanceDataBean1.getBugnum());
					row.getCell(10).setCellValue(
							PerformanceDataBean1.getBugnum1());
					rowIndex++;
				}
				if (index >= 6) {
					mobilelistF+=PerformanceDataBean1.getBugnum();
					mobilelistS+=PerformanceDataBean1.getBugnum1();
				}
				index += 1;
			}
			rowIndex=44;
			row = sheet.getRow(rowIndex);
			row.getCell(8).setCellValue(
					"其他" );
			row.getCell(9).setCellValue(
					mobilelistF);
			row.getCell(10).setCellValue(
					mobilelistS);
			//获取应用性能指标信息
			List<AppPerformBean> appPerformBeanList = exectorService.getAppPerformInfo(runtimetable,projectId);
			//获取应用性能测试截屏和日志表格
			sheet = workBook.getSheetAt(9);
			// Sheet index 9 lists performance records with screenshot and log links; this value is
			// replaced before use.
			rowIndex=2;
			//新增分页符

		    int performNum = appPerformBeanList.size();//拿到用例的条数
		    // Pages hold 15 records; (n-1)/15 extra pages are prepared up front. For n = 40 that
		    // is 2: breaks at rows 16 and 32, with header block copies at 17 and 33.
		    int everyPageTimes = 15;//每页的条数
		    rowIndex = everyPageTimes+1;//页间空格
		    // Automatic breaks are switched off so that only the explicit breaks set below divide
		    // the pages.
		    sheet.setAutobreaks(false);//关闭自动分页
		    if(performNum > 0){
		        for(int i = 0;i<(performNum-1)/everyPageTimes;i++){
		        	sheet.setRowBreak(rowIndex); //分页符
		            rowIndex += 1;
		            // The template block, rows 1 to 16 (header plus one page of data rows), is
		            // copied to the row just after the break, so each page repeats the header.
		            CopyRow.copyRows(1, everyPageTimes+1, rowIndex, sheet);//把表格头复制
		            rowIndex += everyPageTimes;
		        }
		    }
		    //新增完成
			
			rowIndex = 2;
			//将查询表数据存入Excel			
			int performInsertTimes = 0;//控制复制行
			// After every 15 records rowIndex skips one row so data resumes below the copied
			// header: page 1 uses rows 2 to 16 and page 2 starts at row 18.
			int performCopyTimes = 1;
			for (AppPerformBean bean : appPerformBeanList) {
				row = sheet.getRow(rowIndex+1);
				// Only the row at rowIndex is written; the lookup of the next row has no effect
				// because it is replaced at once.
				row = sheet.getRow(rowIndex);
				String deviceId = bean.getDeviceId();
				// The device ID is wrapped in single quotes because queryMachinebyDids takes a
				// quoted ID list as text.
				newsqlIn = "'"+deviceId+"'";
				List<DeviceBean> devicesList = exectorService.queryMachinebyDids(newsqlIn); 
				
				// Every matching device writes into the same row, so when several devices match,
				// the last one's values remain.
				for (DeviceBean deviceBean : devicesList) {
					row.getCell(0).setCellValue(deviceBean.getServerIp());
					row.getCell(1).setCellValue(bean.getName() + "【" + bean.getCaseName() + "】");
					row.getCell(2).setCellValue(deviceBean.getManufacturer());//手机品牌
					row.getCell(3).setCellValue(deviceBean.getModel());//手机型号
					row.getCell(5).setCellValue(deviceBean.getOsVersion());
					row.getCell(6).setCellValue(deviceBean.getCameraPreview());
					String exampleName = bean.getName();
					//将名称中的#替换为_
					exampleName = exampleName.replace("#", "_");
					// The link target is relative: device D1 and name login#1 give D1/login_1,
					// because # is replaced with _ above.
					String address = deviceBean.getDeviceId()+"/"+ exampleName;
					//4为文件链接
					XSSFHyperlink link = (XSSFHyperlink)((CreationHelper) creationHelper).createHyperlink(4);
					link.setAddress(address);
					row.getCell(8).setHyperlink(link);
					row.getCell(8).setCellValue("查看截屏和ADB日志");
				}
				performInsertTimes++;
				if (performInsertTimes == (everyPageTimes*performCopyTimes)){
					rowIndex ++;//空格一行
					performCopyTimes ++;
				}
			    rowIndex++;//下一行
			}
			
			//添加机型详情
			sheet = workBook.getSheetAt(11);
			
			// Sheet index 11 is the device detail list, 16 records per page.
			List<DeviceBean> devicesList = exectorService.queryAndroidMobileDetail(projectId,runtimetable);
			int andrTimes = 0;
			int andrNum = 0;
			everyPageTimes = 16;//每页的条数
		    
			for (DeviceBean deviceBean1 : devicesList) {
				// Each device's remark is parsed as an integer and summed to size the pagination;
				// a non-numeric remark throws NumberFormatException.
				andrTimes = Integer.parseInt(deviceBean1.getRemark());
				andrNum += andrTimes;
			}
			// Same page setup as the performance sheet, but with a block of 17 rows per page:
			// header plus 16 records.
			rowIndex = everyPageTimes + 1;//页间空格
		    if(andrNum > 0){
		        for(int i = 0;i<(andrNum-1)/everyPageTimes;i++){
		        	sheet.setRowBreak(rowIndex); //分页符
		            rowIndex += 1;
		            CopyRow.copyRows(1, everyPageTimes+1, rowIndex, sheet);//把表格头复制
		            rowIndex += everyPageTimes;
		        }
		    }
			int insertTimes = 0;//控制复制行
			int CopyTimes = 1;
			rowIndex = 2;
			// Column 0 holds a 1-based sequence number, columns 4 and 9 are cleared, and column 11
			// gets a fixed text.
			for (DeviceBean deviceBean : devicesList) {
				row = sheet.getRow(rowIndex);
				row.getCell(0).setCellValue(insertTimes + 1);
				row.getCell(1).setCellValue(
						deviceBean.getManufacturer());
				row.getCell(2).setCellValue(
						deviceBean.getModel());
				row.getCell(3).setCellValue(deviceBean.getDeviceId());
				row.getCell(4).setCellValue("");
				row.getCell(5).setCellValue(deviceBean.getRamSize());
				row.getCell(6).setCellValue(deviceBean.getStorage_size());
				row.getCell(7).setCellValue(deviceBean.getScreenSize());
				row.getCell(8).setCellValue(deviceBean.getCameraPreview());
				row.getCell(9).setCellValue("");
				row.getCell(10).setCellValue(
						deviceBean.getOsVersion());
				row.getCell(11).setCellValue("全网通");
				insertTimes ++;
				// After each 16 records one row is skipped to step over the copied header.
				if (insertTimes == (everyPageTimes*CopyTimes)){
					rowIndex ++;//空格一行
					CopyTimes ++;
				}
				rowIndex++;
			}
			
			//应用性能测试信息表
			sheet = workBook.getSheetAt(13);
			// Sheet index 13 holds per-device performance details, up to four rows per device.
			rowIndex=2;
			// Each device ID returned here drives its own findAppPerformByDeviceID query.
			List<String> list = exectorService.findDeviceID(runtimetable,projectId);
			
			int deviceNum = list.size();
			// Six devices per page at four rows each give 24 data rows per page, so the copied
			// block spans rows 1 to 25.
			everyPageTimes = 6;//每页的设备数，每台设备占4行
			rowIndex = everyPageTimes*4 + 1;//页间空格
			insertTimes = 0;
			int copyTimes = 1;
		    if(deviceNum > 0){
		        for(int i = 0;i<(deviceNum-1)/everyPageTimes;i++){
		        	sheet.setRowBreak(rowIndex); //分页符
		            rowIndex += 1;
		            CopyRow.copyRows(1, everyPageTimes*4+1, rowIndex, sheet);//把表格头复制
		            rowIndex += everyPageTimes*4;
		        }
		    }
			for (int i = 0; i < list.size(); i++) {
				String deviceId = list.get(i);
				List<AppPerformBean> appPerformList = exectorService.findAppPerformByDeviceID(runtimetable,projectId,deviceId);
				// The formatter renders epoch millisecond values in the server's default time
				// zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long inittime = -3l;
				// Two decimal places are used from here on for the background duration.
				df = new DecimalFormat("0.00");
				// Each device starts four rows after the previous one, plus copyTimes for the
				// headers passed so far. Example: device 0 at row 2 and device 1 at row 6; with
				// four records per device, after six devices copyTimes is 2 and device 6 starts at
				// 4*6+1+2 = 27, just below the header copied to row 26.
				rowIndex=4*i+1+copyTimes;
				index = 0;
				for (AppPerformBean bean : appPerformList) {
					// Only the first four records per device are written, matching the four rows
					// reserved for each device.
					if (index >= 4) {
						break;
					}
					row = sheet.getRow(rowIndex);
					row.getCell(0).setCellValue(
							bean.getName() + "【" + bean.getCaseName() + "】");
					row.getCell(2).setCellValue(
							deviceId);
					long starttime = 0L;
					long endtime = 0L ;
					// A value of "-1" marks a metric that could not be collected, and it gets the
					// placeholder text. For install time, null gets that text as well; for the
					// other metrics, null leaves the cell empty.
					if (bean.getInstallTime()==null) {
						row.getCell(4).setCellValue("无法获取数据");
		             }else if (bean.getInstallTime().equals("-1")) {
		            	 row.getCell(4).setCellValue("无法获取数据");
		             }else{
		            	row.getCell(4).setCellValue(bean.getInstallTime());
		             }
					if (bean.getInittime()==null) {
						row.getCell(5).setCellValue("");
		             }else if (bean.getInittime().equals("-1")) {
			            row.getCell(5).setCellValue("无法获取数据");
			         }else{
			        	row.getCell(5).setCellValue(bean.getInittime());
			        }
					if (bean.getStartTime()==null) {//填启动时间
						row.getCell(6).setCellValue("");					         
		            }else{
		            	// Start and end times are stored as epoch milliseconds in text form; a
		            	// non-numeric value throws NumberFormatException.
		            	starttime = Long.parseLong(bean.getStartTime());
		            	Date dt = new Date(starttime);
		            	String dateStr = sdf.format(dt);
		            	row.getCell(6).setCellValue(
		            			dateStr);
		             }
					if (bean.getEndTime()==null) {//填关闭时间
						row.getCell(8).setCellValue("");					         
		            }else {
		            	endtime =Long.parseLong(bean.getEndTime());
		            	Date dt1 = new Date(endtime);
		            	String dateStr = sdf.format(dt1);
		            	row.getCell(8).setCellValue(
		            			dateStr);
		             }
					// The duration is written only when both times were set. Example: start 1000
					// and end 4500 give 3.5 seconds, shown as 3.50.
					if(starttime!= 0L && endtime!= 0L){//计算后台运行时间
						row.getCell(10).setCellValue(
								df.format(((endtime-starttime)/1000.0f)));
					}
					else{
						row.getCell(10).setCellValue("");
					}
					if (bean.getCpuMin()==null) {
						row.getCell(11).setCellValue("");
		             }else if (bean.getCpuMin().equals("-1")) {
		            	 row.getCell(11).setCellValue("无法获取数据");
		             }else{
		            	row.getCell(11).setCellValue(
		            			bean.getCpuMin());
		             }
					if (bean.getCpuMax()==null) {
						row.getCell(12).setCellValue("");
		             }else if (bean.getCpuMax().equals("-1")) {
		            	 row.getCell(12).setCellValue("无法获取数据");
		             }else{
		            	 row.getCell(12).setCellValue(
		            			 bean.getCpuMax());
		             }
					if (bean.getCpuAverage()==null) {
						row.getCell(13).setCellValue("");
		             }else if (bean.getCpuAverage().equals("-1")) {
		            	 row.getCell(13).setCellValue("无法获取数据");
		             }else{
		            	 row.getCell(13).setCellValue(
		            			 bean.getCpuAverage());
		             }
					if (bean.getMemMin()==null) {
						row.getCell(14).setCellValue("");
		             }else if (bean.getMemMin().equals("-1")) {
		            	 row.getCell(14).setCellValue("无法获取数据");
		             }else{
		            	 row.getCell(14).setCellValue(
		            			 bean.getMemMin());
		             }
					if (bean.getMemMax()==null) {
						row.getCell(15).setCellValue("");
		             }else if (bean.getMemMax().equals("-1")) {
		            	 row.getCell(15).setCellValue("无法获取数据");
		             }else{
		            	 row.getCell(15).setCellValue(
		            			 bean.getMemMax());
		             }
					if (bean.getMemAverage()==null) {
						row.getCell(16).setCellValue("");
		             }else if (bean.getMemAverage().equals("-1")) {
		            	 row.getCell(16).setCellValue("无法获取数据");
		             }else{
		            	 row.getCell(16).setCellValue(
		            			 bean.getMemAverage());
		             }
					if (bean.getNetSum()==null) {
						row.getCell(17).setCellValue("");
		             }else if (bean.getNetSum().equals("-1")) {
		            	 row.getCell(17).setCellValue("无法获取数据");
		             }else{
		            	 row.getCell(17).setCellValue(
		            			 bean.getNetSum());
		             }
					if (bean.getFpsAverage()==null) {
						row.getCell(18).setCellValue("");
		             }else if (bean.getFpsAverage().equals("-1")) {
		            	 row.getCell(18).setCellValue("无法获取数据");
		             }else{
		            	 row.getCell(18).setCellValue(
		            			 bean.getFpsAverage());
		             }
					
					insertTimes ++;
					// copyTimes is bumped when the inserted row count reaches six times this
					// device's record count times copyTimes, which lines up with page boundaries
					// only when every device has four records.
					if (insertTimes == (everyPageTimes*appPerformList.size()*copyTimes)){
						copyTimes ++;
					}
					rowIndex++;
					index += 1;
				}
			}
			
			// Print areas are set on sheets 9 to 13 inclusive, covering row 0 to the last row and
			// column 0 to the last cell of row 0; row 0 must exist on those sheets.
			for (int i = 0; i < workBook.getNumberOfSheets(); i++) {
				if (i >= 9 && i <= 13) {
					//设置打印区域
					workBook.setPrintArea(i, 0,
							workBook.getSheetAt(i).getRow(0).getLastCellNum() - 1, 0,
							workBook.getSheetAt(i).getLastRowNum());
				}

			}
			// 保存文件到指定的路径
			FileOutputStream excelFileOutPutStream = new FileOutputStream(comPath);// 写数据到这个路径
			// The filled workbook overwrites the template copy at comPath, which is what makes
			// later calls skip the build.
			workBook.write(excelFileOutPutStream);
			excelFileOutPutStream.flush();
			excelFileOutPutStream.close();
		
		
		}
		//兼容性报告生成完成
		
		File desktopDir = FileSystemView.getFileSystemView()
				.getHomeDirectory();
		desktopDir.getAbsolutePath();
		// The whole run directory is the zip source, so any other files under it are included
		// alongside the xlsx.
		String sourceFilePath = p + runName;
		new File(sourceFilePath);
		

		//利用ZipCompress组件压缩
		ZipCompress zipCompress = null;
		// The zip is created only if it does not exist; an existing zip with the same
		// compatibilityName is sent as it is.
		File zipFile = new File(p + compatibilityName + ".zip");
		if(!zipFile.exists()){//判断压缩包存在不存在
			zipCompress = new ZipCompress(p+ compatibilityName + ".zip",
					sourceFilePath);
			zipCompress.zip();
		}
		
		byte[] byteArray = null;
		// The name in the download header is compatibilityName as received, without any encoding.
		response.setHeader("Content-Disposition", "attachment;filename="
				+ compatibilityName + ".zip");
		InputStream input = new FileInputStream(new File(p+compatibilityName+".zip"));
		// The whole zip is read into memory, with the buffer sized by available(), and is then
		// written to the response in one call.
		int lenth = input.available();
		byteArray = new byte[lenth];
		input.read(byteArray);
		input.close();
		OutputStream out = response.getOutputStream();
		out.write(byteArray);
		out.flush();
		out.close();
		return null;
	}
	
	/**
	 * 
	 * @描述：获取运行的详细信息
	 * 
	 * @param mapping
	 * @param profileForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getAllRunDetailInfo(ActionMapping mapping,
			ActionForm profileForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The language goes into params under lang, so the service localizes the details for the
		// given taskLogId.
		String lang = getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("taskLogId", request.getParameter("taskLogId"));
		params.put("lang", lang);
		
		json = runListService.getAllRunDetailInfo(params);
		
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * Depth-first: for each requirement whose parent ID equals this node's ID, it builds a comma
	 * path, attaches the child, and recurses. Example: root A with child B and grandchild C gives
	 * struct values A, A,B and A,B,C.
	 */
	public void buildRequirementTree(Requirement modelRoot, List<Requirement> allRequirements) {
		for (Requirement modelChildren : allRequirements) {
			
			if (modelRoot.getRqid()==modelChildren.getParentId()){
				// Only a top-level node, with parent 0, takes its own name as its path; deeper
				// nodes keep the path their parent gave them.
				if (modelRoot.getParentId()==0) {
					modelRoot.setStruct(modelRoot.getName());
				}
				modelChildren.setStruct(modelRoot.getStruct()+","+modelChildren.getName());
				modelRoot.getRequirementChildren().add(modelChildren);
				buildRequirementTree(modelChildren, allRequirements);
			}
		}
	}
	
	/**
	 * Searches the tree by ID text, checking each node before its children, and returns the first
	 * matching struct, or an empty string when nothing matches.
	 */
	public String getReqStruct(String reqId, List<Requirement> allRequirements) {
		new ArrayList<Requirement>();
		String reqStruct = "";
		for (int i = 0; i < allRequirements.size(); i++) {
			Requirement req = allRequirements.get(i);
			System.out.println(req.getRqid().toString());
			if (reqId.equals(req.getRqid().toString())) {
				reqStruct = req.getStruct();
				return reqStruct;
			} else if (req.getRequirementChildren().size() > 0) {
				// An empty result from a subtree means not found there, so the search goes on with
				// the next sibling.
				String childStruct = getReqStruct(reqId, req.getRequirementChildren());
				if (childStruct != null && !childStruct.isEmpty()) {
					return childStruct;
				}
			}
		}

		return reqStruct;
	}
	
	public ActionForward exportRunDetailInfoToExcel(ActionMapping mapping,
			ActionForm profileForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String lang = getUserSummary(request).getLang();
		// runTableArray is a JSON array of objects carrying runTable, runName, start, finish and
		// runner, one per run to export.
		String jsonStr = request.getParameter("runTableArray");
		JSONArray jsonArray = JSONArray.fromObject(jsonStr);
		JSONObject runInfoObj = new JSONObject(); 
		JSONArray runReqDetailArray = new JSONArray(); 
		JSONObject json; 
		String runTable; 
		// The project's total case count appears in the run detail heading of each sheet.
		int projectCaseNum = runListService.getProjectCaseNum(getUserSummary(request).getProjectID());
		List<Requirement> allRootRequirements = runListService.getRequirements(getUserSummary(request).getProjectID(), "root");
		List<Requirement> allChildrenRequirements = runListService.getRequirements(getUserSummary(request).getProjectID(), "child");
		runListService.getRequirements(getUserSummary(request).getProjectID(), "child");
		// The tree is built once before the loop, by linking child requirements under each root,
		// so every run in the array looks paths up in the same tree.
		for (Requirement modelRoot : allRootRequirements) {
			buildRequirementTree(modelRoot, allChildrenRequirements);
		}
		for (int i = 0; i < jsonArray.size(); i++) {
			json = (JSONObject)jsonArray.get(i);
			runTable = json.getString("runTable");
			JSONObject params = new JSONObject();
			params.put("projectId", getUserSummary(request).getProjectID());
			params.put("runName", runTable);
			// The same quote doubling as getRunDetailInfo turns the run table into a runname='...'
			// condition for the requirement and case queries.
			runTable = "runname='"+runTable.replace("'", "''")+"'";
			//报表中的运行的详细信息
			runInfoObj = runListService.getRunDetailInfo(params,lang);
			//获取运行需求详细信息
			runReqDetailArray = runListService.getRunReqDetail(getUserSummary(request).getProjectID(), runTable);
			//获取运行组件详细信息
			runListService.getRunCaseDetail(getUserSummary(request).getProjectID(), runTable);
			//获取项目名称
			String projectNam = runListService.getProjectName(getUserSummary(request).getProjectID());
			// Each requirement row's path is looked up in the tree by its runReqID.
			for (int j = 0; j < runReqDetailArray.size(); j++) {
			JSONObject reqJson = (JSONObject)runReqDetailArray.get(j);
				String sss = getReqStruct(reqJson.getString("runReqID"), allRootRequirements);
				System.out.println(sss);
			}
			//创建excel workbook
			HSSFWorkbook excelWB = new HSSFWorkbook();
			//创建sheet页
			HSSFSheet sheet = excelWB.createSheet(projectNam);
			//存放项目基本信息和运行信息
			HSSFRow row = sheet.createRow(0);
			// Layout: row 0 project name, row 1 run name, row 2 start, finish and runner, row 4
			// section title, row 5 column heads, rows 6 to 8 case, component and requirement
			// figures, row 9 detail title, row 10 detail heads.
			HSSFCell cellStyle = null;
			HSSFCell cellRunInfo = null;
			HSSFCellStyle styleLeft = excelWB.createCellStyle();  
			HSSFCellStyle styleCenter = excelWB.createCellStyle();  
			styleLeft.setAlignment(HSSFCellStyle.ALIGN_LEFT);
			styleCenter.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			cellStyle = row.createCell((short) 0);
			cellStyle.setCellValue("项目名称:");
			cellStyle.setCellStyle(styleLeft);
			cellStyle = row.createCell((short) 1);
			cellStyle.setCellValue(projectNam);
			cellStyle.setCellStyle(styleLeft);
			row = sheet.createRow(1);
			cellStyle = row.createCell((short) 0);
			cellStyle.setCellValue("运行名称:" + json.getString("runName"));
			cellStyle.setCellStyle(styleLeft);
			row = sheet.createRow(2);
			cellStyle = row.createCell((short) 0);
			cellStyle.setCellValue("开始时间:" + json.getString("start"));
			cellStyle.setCellStyle(styleLeft);
			cellStyle = row.createCell((short) 1);
			cellStyle.setCellValue("结束时间:" + json.getString("finish"));
			cellStyle.setCellStyle(styleLeft);
			cellStyle = row.createCell((short) 2);
			cellStyle.setCellValue("运行人:" + json.getString("runner"));
			cellStyle.setCellStyle(styleLeft);
			row = sheet.createRow(4);
			cellStyle = row.createCell((short) 0);
			cellStyle.setCellValue("自动运行状况");
			cellStyle.setCellStyle(styleLeft);
			// Merges row 4 across columns 0 to 5 so the section title spans the six statistic
			// columns.
			sheet.addMergedRegion(new Region(4, (short)0, 4, (short)5));
			row = sheet.createRow((short) 5);
			cellRunInfo = row.createCell((short) 0);
			cellRunInfo.setCellValue("名称");
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 1);
			cellRunInfo.setCellValue("总数");
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 2);
			cellRunInfo.setCellValue("成功数");
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 3);
			cellRunInfo.setCellValue("失败数");
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 4);
			cellRunInfo.setCellValue("未执行数");
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 5);
			cellRunInfo.setCellValue("成功率");
			cellRunInfo.setCellStyle(styleCenter);
			row = sheet.createRow((short) 6);
			cellRunInfo = row.createCell((short) 0);
			cellRunInfo.setCellValue("用例");
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 1);
			cellRunInfo.setCellValue(runInfoObj.getInt("comTotal"));
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 2);
			cellRunInfo.setCellValue(runInfoObj.getInt("comsuccess"));
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 3);
			cellRunInfo.setCellValue(runInfoObj.getDouble("comfail"));
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 4);
			cellRunInfo.setCellValue((double)(runInfoObj.getInt("comread")));
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 5);
			// Integer arithmetic happens before rounding: 2 successes out of 3 give 200/3 = 66,
			// shown as 66%. A zero total shows 0% instead of dividing.
			if (runInfoObj.getInt("comTotal") != 0) {
				cellRunInfo.setCellValue(Math.round(runInfoObj.getInt("comsuccess")*100/runInfoObj.getInt("comTotal")) + "%");
			}else {
				cellRunInfo.setCellValue("0%");
			}
			cellRunInfo.setCellStyle(styleCenter);
			row = sheet.createRow((short) 7);
			cellRunInfo = row.createCell((short) 0);
			cellRunInfo.setCellValue("组件");
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 1);
			cellRunInfo.setCellValue(runInfoObj.getInt("caseTotal"));
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 2);
			cellRunInfo.setCellValue(runInfoObj.getInt("casesuccess"));
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 3);
			cellRunInfo.setCellValue((double)(runInfoObj.getInt("casefail")));
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 4);
			cellRunInfo.setCellValue((double)(runInfoObj.getInt("caseread")));
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 5);
			if (runInfoObj.getInt("caseTotal") != 0) {
				cellRunInfo.setCellValue(Math.round(runInfoObj.getInt("casesuccess")*100/runInfoObj.getInt("caseTotal")) + "%");
			}else {
				cellRunInfo.setCellValue("0%");
			}
			cellRunInfo.setCellStyle(styleCenter);
			row = sheet.createRow((short) 8);
			cellRunInfo = row.createCell((short) 0);
			cellRunInfo.setCellValue("需求");
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 1);
			cellRunInfo.setCellValue(runInfoObj.getInt("demRunTotal"));
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 2);
			cellRunInfo.setCellValue(runInfoObj.getInt("demsuccess"));
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 3);
			cellRunInfo.setCellValue((double)(runInfoObj.getInt("demfail")));
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 4);
			cellRunInfo.setCellValue("");
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 5);
			if (runInfoObj.getInt("demRunTotal") != 0) {
				cellRunInfo.setCellValue(Math.round(runInfoObj.getInt("demsuccess")*100/runInfoObj.getInt("demRunTotal")) + "%");
			}else {
				cellRunInfo.setCellValue("0%");
			}
			cellRunInfo.setCellStyle(styleCenter);
			row = sheet.createRow(9);
			cellRunInfo = row.createCell((short) 0);
			cellRunInfo.setCellValue("运行明细（项目用例总数：" + projectCaseNum + "）");
			cellRunInfo.setCellStyle(styleLeft);
			// Merges row 9 across columns 0 to 6 to span the seven detail heads in row 10.
			sheet.addMergedRegion(new Region((short)9, (short)0, (short)9, (short)6));
			row = sheet.createRow((short) 10);
			cellRunInfo = row.createCell((short) 0);
			cellRunInfo.setCellValue("一级需求");
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 1);
			cellRunInfo.setCellValue("二级需求");
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 2);
			cellRunInfo.setCellValue("三级需求");
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 3);
			cellRunInfo.setCellValue("总用例数");
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 4);
			cellRunInfo.setCellValue("成功用例数");
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 5);
			cellRunInfo.setCellValue("失败用例数");
			cellRunInfo.setCellStyle(styleCenter);
			cellRunInfo = row.createCell((short) 6);
			cellRunInfo.setCellValue("用例覆盖率");
			cellRunInfo.setCellStyle(styleCenter);
			// The workbook is written straight to the response output stream, with no file on
			// disk.
			OutputStream fout = response.getOutputStream();  
        	excelWB.write(fout);  
        	fout.close();  
		}
		return null;
	}

	/**
	 * 
	 * @描述：获取日志、五个步骤的分组结果
	 * 
	 * @param mapping
	 * @param profileForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getCaseLogByRunTable(ActionMapping mapping,
			ActionForm profileForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// A projectId parameter that is missing or "-1" falls back to the session project, so a
		// caller can look at another project's logs.
		String projectId = request.getParameter("projectId");
		if(projectId==null || projectId.equals("-1")){
			projectId =getUserSummary(request).getProjectID()+"";
		}
		params.put("projectId", projectId);
		params.put("runName", Ixvavex.getUTFString(request.getParameter("runName")));
		params.put("state", request.getParameter("state"));
		params.put("taskLogId", request.getParameter("taskLogId"));
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		params.put("condition", request.getParameter("condition"));
		// State, taskLogId, paging and the condition pass through raw; only runName is decoded.
		json = runListService.getCaseLogByRunTable(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 
	 * @描述：生成自动化错误基准集
	 * 
	 * @param mapping
	 * @param profileForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward geneErrorSetsTask(ActionMapping mapping,
			ActionForm profileForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// Works by taskLogId only; the project is not sent, and the user name goes along for the
		// service.
		params.put("userName", getUserSummary(request).getUserName());
		params.put("taskLogId", request.getParameter("taskLogId"));
		json = runListService.geneErrorSetsTask(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 
	 * @描述：根据taskLogId从数据库删除对应的TaskLog
	 * 
	 * @param mapping
	 * @param profileForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteAutoLogTask(ActionMapping mapping,
			ActionForm profileForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// The service deletes the task log for taskLogId; its JSON reply is written back.
		params.put("userName", getUserSummary(request).getUserName());
		params.put("taskLogId", request.getParameter("taskLogId"));
		json = runListService.deleteAutoLogTask(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 
	 * @描述：获取日志的分组结果
	 * 
	 * @param mapping
	 * @param profileForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getSetForAutoLog(ActionMapping mapping,
			ActionForm profileForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// The tableName parameter is passed raw to the service, which groups that log table's
		// results.
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("tableName", request.getParameter("tableName"));
		json = runListService.getSetForAutoLog(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 
	 * @描述：获取指定报表对应的历史报表数据
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getThanRunTable(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("runName", Ixvavex.getUTFString(request.getParameter("runName")));
		params.put("cycle", request.getParameter("cycle"));
		
		json = runListService.getThanRunTable(params);
		// The service signals success with the text "true" under flag; the list is then exposed to
		// htmlLog.jsp under the attribute abc, otherwise the whole JSON goes to error.jsp.
		if (json.get("flag").equals("true")) {
			request.setAttribute("abc", json.get("list"));
			request.getRequestDispatcher("./htmlLog.jsp").forward(request,
					response);
		} else {
			request.setAttribute("abc", json);
			request.getRequestDispatcher("./error.jsp").forward(request,
					response);
		}
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 
	 * @描述：获取运行日志信息
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getRunLogInfos(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// A session project of -1 means no bound project, so the ID comes from the projectId
		// parameter; a missing parameter makes parseInt throw.
		Integer projectID =getUserSummary(request).getProjectID();
		if(projectID == -1){//非绑定的项目
			projectID = Integer.parseInt(request.getParameter("projectId"));
		}
		params.put("projectId", projectID);
		params.put("runName", Ixvavex.getUTFString(request.getParameter("runName")));
		params.put("setName", Ixvavex.getUTFString(request.getParameter("setName")));
		params.put("comName", Ixvavex.getUTFString(request.getParameter("comName")));
		params.put("deviceId", Ixvavex.getUTFString(request.getParameter("deviceId")));
		// 所有的运行信息
		json = runListService.getRunLogInfos(params);
		// parseTcResult reshapes any tc_result output parameter before the JSON is written.
		parseTcResult(json);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 返回指定的错误用例
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward returnSpecalWrongCase(ActionMapping mapping, ActionForm form,
		     HttpServletRequest request, HttpServletResponse response) throws IOException {
		 
		 JSONObject json = new JSONObject();
		 JSONObject params = new JSONObject();
		 // Request parameter names differ from the keys: casetable becomes caseTable, comname
		 // comName, comcalzz comclazz, and flag caseflag.
		 params.put("projectId", getUserSummary(request).getProjectID());
		 params.put("runName",Ixvavex.getUTFString(request.getParameter("runName")));
		 params.put("caseTable",Ixvavex.getUTFString(request.getParameter("casetable")));
		 params.put("datafield",Ixvavex.getUTFString(request.getParameter("datafield")));
		 params.put("datavalue",Ixvavex.getUTFString(request.getParameter("datavalue")));
		 params.put("comName",Ixvavex.getUTFString(request.getParameter("comname")));
		 params.put("comclazz",Ixvavex.getUTFString(request.getParameter("comcalzz")));
		 params.put("caseflag",Ixvavex.getUTFString(request.getParameter("flag")));
		 json = runListService.returnSpecalWrongCase(params);
		 writeResponse(response, json.toString());
		 return null;
	 }
	/**
	 * 
	 * @Title:			returncomdetail
	 * @Description:		查看报错组件详情
	 * @param mapping
	 * @param profileForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception      
	 */
	public ActionForward returncomdetail(ActionMapping mapping, ActionForm profileForm,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("runName",
			Ixvavex.getUTFString(request.getParameter("runName")));
		params.put("setName",
			Ixvavex.getUTFString(request.getParameter("setName")));
		params.put("comName",
			Ixvavex.getUTFString(request.getParameter("comName")));
		// The result folder path is built from the context path and project ID, although the
		// service call below takes the names directly.
		String realPath = getContextPath(request, "/file") + File.separator + params.getString("projectId") + "/autoRunResult";
		params.put("path", realPath);
		String caseName = Ixvavex.getUTFString(request.getParameter("setName"));
		String runName = Ixvavex.getUTFString(request.getParameter("runName"));
		String comName = Ixvavex.getUTFString(request.getParameter("comName"));
		String projectId = getUserSummary(request).getProjectID().toString();
		// The service gets component, run and set names plus the project ID as separate strings.
		json = runListService.returncomdetail(comName, runName, caseName, projectId);
		writeResponse(response, json.toString());
		return null;
	}
	/***
	 * 
	 * 描述   :将tc_result的日志分组结果解析到tcResultJson中
	 * @param json
	 */
	public void parseTcResult(JSONObject json){
		// Errors while parsing are caught and printed, leaving json with whatever changes were
		// made before the failure.
		try{
			if(!json.containsKey("outparam")){
				 return ;
			 }
			  JSONArray outparam = json.getJSONArray("outparam");
			  
			  // Only the first output parameter whose name contains tc_result is handled; the
			  // break after it stops the scan.
			  for(int n=0;n<outparam.size();n++){
				  JSONObject outjson = (JSONObject)outparam.get(n);
				  String outName = outjson.getString("name");
				  if(outName.indexOf("tc_result")>-1){
					  String result = outjson.getString("value");
					  // x为列分隔符，y为行分隔符
					  char x = 0;
					  // The separators are the control characters with codes 0 and 1, made into
					  // one-character strings by concatenating with the empty string.
					  char y = 1;
					  String[] tmpArr = result.split(y+"");
					  //判断预置的格式是否匹配
					  if(result.indexOf(y+"")==-1 || tmpArr.length<2){
						  return ;
					  }else{
					    JSONArray tmpJsonArr = new JSONArray();
					    JSONObject tmpJson = new JSONObject();
						// 第二段为表头
						String header = tmpArr[1];
						String[] headers = header.split(x+"");
						// 从第三段开始为数据行
						for(int i=2;i<tmpArr.length;i++){
							  tmpJson = new JSONObject();
					  		   String[] outparams = tmpArr[i].split(x+"");		   
							   for(int j=0;j<outparams.length;j++){
								  // Fields are matched to headers by position, so a row with more
								  // fields than the header throws and ends up in the catch block.
								  tmpJson.put(headers[j],outparams[j]) ;   
							   }
					  		   tmpJsonArr.add(tmpJson);
						}
						System.out.println(tmpJsonArr);
						//组装新的json
						json.put("tcResultJson", tmpJsonArr);
					    // The output parameter keeps only part 0, the first segment, as its
					    // displayed value.
					    outjson.put("value", result.split(y+"")[0]);
					  }
					 break; 
				  }

			  }

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * @描述：通过组件名称获取错误日志Id
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getCaseIdByTableName(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		//返回值
		JSONObject json = new JSONObject();
		//参数
		JSONObject params = new JSONObject();
		Integer projectID =getUserSummary(request).getProjectID();
		// A null or -1 session project falls back to the projectId parameter before the lookup by
		// table, run and case name.
		if(projectID == null || projectID == -1){
			projectID = Integer.parseInt(request.getParameter("projectId"));
		}
		params.put("projectId", projectID);
		params.put("tableName", Ixvavex.getUTFString(request.getParameter("tableName")));
		params.put("runName", Ixvavex.getUTFString(request.getParameter("runName")));
		params.put("caseName", Ixvavex.getUTFString(request.getParameter("caseName")));
		json = runListService.getCaseIdByTableName(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 
	 * @描述：获取错误日志的图片
	 * 
	 * @param mapping
	 * @param profileForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getRunLogImages(ActionMapping mapping,
			ActionForm profileForm, HttpServletRequest request, 
			HttpServletResponse response) throws Exception{
		JSONObject params = new JSONObject();
		// The project ID is compared as text here, so a session value of -1 switches to the raw
		// projectId parameter.
		String projectId = getUserSummary(request).getProjectID().toString();
		if(projectId.equals("-1")){//非绑定的项目
			projectId = request.getParameter("projectId");
		}
		params.put("projectId", projectId);
		params.put("runTable", Ixvavex.getUTFString(request.getParameter("runTable")));
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));		
		params.put("setName", Ixvavex.getUTFString(request.getParameter("setName")));	
		String comName =Ixvavex.getUTFString(request.getParameter("comName"));
		// Commas in the component name become #, e.g. a,b becomes a#b, before the image path
		// lookup.
		comName = comName.replace(',','#');
		params.put("comName", comName);
		BufferedOutputStream bos = null;
		try {
			// A null path writes nothing. A failed read is logged, and the response is flushed in
			// every case.
			String imgPath = runListService.getImgPath(params);
			if(imgPath!=null){
				byte[] byteArray = null;
				// The full server path of the image is placed in the download file name.
				response.setHeader("Content-Disposition", "attachment;filename="+imgPath+" ");
				InputStream input = new FileInputStream(new File(imgPath));
				int lenth = input.available();
				byteArray = new byte[lenth];
				input.read(byteArray);
				input.close();
				if (byteArray != null) {
					bos = new BufferedOutputStream(response.getOutputStream());
					//将byteArray写入response中
					bos.write(byteArray);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
		} finally {
			if (bos != null) {
				bos.flush();
				bos.close();
				bos = null;
			}
		}
		response.flushBuffer();
		return null;
	}

	/**
	 * 
	 * @描述：下载运行日志的图片
	 * 
	 * @param mapping
	 * @param profileForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward downLoadRunLogImages(ActionMapping mapping,
			ActionForm profileForm, HttpServletRequest request, 
			HttpServletResponse response) throws Exception{
		JSONObject params = new JSONObject();
		// Same lookup as getRunLogImages without the comma replacement; the project ID falls back
		// to the parameter when the session one is null or -1.
		Integer projectId = getUserSummary(request).getProjectID();
		if(projectId == null||projectId == -1){
			projectId = Integer.parseInt((request.getParameter("projectId")));
		}
		params.put("projectId",projectId);    
		params.put("runTable", Ixvavex.getUTFString(request.getParameter("runTable")));    
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));		 
		params.put("setName", Ixvavex.getUTFString(request.getParameter("setName")));	 
		params.put("comName", Ixvavex.getUTFString(request.getParameter("comName")));	
		OutputStream out = null;
		try {
			String imgPath = runListService.getImgPath(params);
			if(imgPath!=null){
				byte[] byteArray = null;
				response.setHeader("Content-Disposition", "attachment;filename="+imgPath+" ");
				InputStream input = new FileInputStream(new File(imgPath));
				int lenth = input.available();
				byteArray = new byte[lenth];
				input.read(byteArray);
				input.close();
				// The image bytes are written directly to the response stream, which is closed
				// here and checked again in finally.
				out = response.getOutputStream();
				out.write(byteArray);
				out.flush();
				out.close();
			}
		}	catch (Exception ex) {
			log.error(ex.getMessage());
		}	finally {
			if (out != null) {
				out.close();	
			}
		} 
		return null;
	}
	/**
	 * 
	 * @描述：获取发生错误的组件
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getRunDependComByRunCase(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// A session project of -1 switches to the projectId parameter, which must then be numeric.
		Integer projectID =getUserSummary(request).getProjectID();
		if(projectID == -1){
			projectID = Integer.parseInt(request.getParameter("projectId"));
		}
		params.put("projectId",projectID);
		params.put("runName",Ixvavex.getUTFString(request.getParameter("runName")));
		params.put("setName",Ixvavex.getUTFString(request.getParameter("setName")));
		params.put("comName",Ixvavex.getUTFString(request.getParameter("comName")));
		// The autoRunResult folder for the project is passed as path so the service can locate the
		// run's result files; deviceId is passed raw.
		String realPath = getContextPath(request, "/file") + File.separator + params.getString("projectId") + "/autoRunResult";
		params.put("path", realPath);
		params.put("deviceId", request.getParameter("deviceId"));
		// 所有的运行信息
		json = runListService.getRunDependComByRunCase(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 
	 * @描述：下载视频
	 * 
	 * @param mapping
	 * @param profileForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward downLoadVideo(
		ActionMapping mapping,ActionForm profileForm, 
		HttpServletRequest request, HttpServletResponse response) throws Exception{
		// The recording path is the base folder, then the run name, then the component name with a
		// .rar extension.
		int projectId = getUserSummary(request).getProjectID();
		String comName = Ixvavex.getUTFString(request.getParameter("comName"));
		String runName = Ixvavex.getUTFString(request.getParameter("runName"));
		String basePath = getContextPath(request, "/file") + File.separator + projectId + "/autoRunResult";
		String realPath = basePath+File.separator+runName+File.separator+comName+".rar";
		OutputStream out = null;
		try {
			// The path must canonicalize inside the project's autoRunResult folder; outside or
			// missing files leave data null and nothing is written.
			byte[] data = isInsideDir(basePath, realPath) ? readFile(realPath) : null;
			if(data != null){
				out = response.getOutputStream();
				// The download is always offered under the fixed name tmpfile.
				response.setHeader("Content-Disposition", "attachment;filename=" + "tmpfile");
				out.write(data);
				out.flush();
			}	
		}	catch (Exception ex) {
			log.error(ex.getMessage());
		}	finally {
			if (out != null) {
				out.close();	
			}
		}
		return null;
	}
	//将运行的录屏文件打包为zip下载
	public ActionForward downLoadVideos(ActionMapping mapping,ActionForm profileForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Only the run name shapes the path; the component name is decoded but not used.
		int projectId = getUserSummary(request).getProjectID();
		Ixvavex.getUTFString(request.getParameter("comName"));
		String runName = Ixvavex.getUTFString(request.getParameter("runName"));
		String basePath = getContextPath(request, "/file") + File.separator + projectId + "/autoRunResult";
		String realPath = basePath + "/" + runName;
		// A run name that leaves the base folder, such as ../x, ends the request with no response
		// body.
		if (!isInsideDir(basePath, realPath)) {
			return null;
		}
		File file = new File(realPath); 
		int BUFFER =2048;
		byte data[] = new byte[BUFFER];
		// The temporary zip sits next to the run folder, named after it plus the time text from
		// StringUtil.getTime().
		String zipFile = realPath + StringUtil.getTime() + ".zip";
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		// Entry names are encoded in GBK so that the non-ASCII folder name is stored in that
		// encoding.
		out.setEncoding("gbk");
		FileInputStream fileInputStream = null;
		// A missing run folder yields a zip with no entries, which is still sent.
		if(file.exists()){
			// 创建录屏文件的文件夹
			out.putNextEntry(new ZipEntry(("录屏文件/")));
			 for(File item : file.listFiles()){
				 System.out.println(item.getName());
			   	int count= 0;
				// Only regular files directly in the run folder are copied, in 2048-byte chunks;
				// subfolders are skipped.
				if(item.isFile()){
					 out.putNextEntry(new ZipEntry(("录屏文件/") + item.getName()));
					  fileInputStream = new FileInputStream(item);
		             while ((count = fileInputStream .read(data, 0, BUFFER)) != -1){
		                  out.write(data, 0, count);
		             }
		             fileInputStream.close();
				}
			 }
		}  
		out.flush();
		out.close();
		
			OutputStream outst = null;
			try {
				// The finished zip is read whole, sent, and then deleted.
				byte[] data1 = readFile(zipFile);
				if(data1 != null){
					outst = response.getOutputStream();
					response.setHeader("Content-Disposition", "attachment;filename=" + "tmpfile");
					outst.write(data1);
					outst.flush();
				}	 
				File f = new File(zipFile);
				f.delete();
			} catch (Exception ex) {
				log.error(ex.getMessage());
			} finally {
				if (outst != null) {
					outst.close();
				}
			}
		return null;
	}
	/**
	 * Both paths are canonicalized, so .. and symbolic links are resolved before the prefix test.
	 * Example: base /data/com accepts /data/com/run1/a.xlsx but rejects /data/comX, because the
	 * prefix is /data/com/.
	 */
	private static boolean isInsideDir(String basePath, String targetPath) throws IOException {
		String base = new File(basePath).getCanonicalPath();
		String target = new File(targetPath).getCanonicalPath();
		// The separator is appended only when missing, so a base ending in a separator is not
		// doubled.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	/**
	 * Returns null for a missing file; otherwise one buffer sized by available() is filled with a
	 * single read.
	 */
	private static byte[] readFile(String path) throws IOException{
		byte[] buff = null;
		File f = new File(path);
		if (!f.exists()) {
			return null;
		}
		InputStream is = new BufferedInputStream(new FileInputStream(f));
		buff = new byte[is.available()];
		is.read(buff);
		is.close();
		return buff;
	}
	/**
	 * 
	 * @描述：删除运行信息
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteAutoLog(ActionMapping mapping,
			ActionForm form,HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// runNames is decoded and passed as one string; the service deletes those runs within the
		// session project.
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("runNames", Ixvavex.getUTFString(request.getParameter("runNames")));
		json = runListService.deleteAutoLog(params);
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward SendsynDatatogtja(ActionMapping mapping,
			ActionForm form,HttpServletRequest request,
			HttpServletResponse response)
	{
		JSONObject obj = new JSONObject();
		String[] runNames=Ixvavex.getUTFString(request.getParameter("runNames")).split(",");
		String[] run=Ixvavex.getUTFString(request.getParameter("runName")).split(",");
		String[] runner=Ixvavex.getUTFString(request.getParameter("runner")).split(",");
		for (int i = 0; i < run.length; i++) {
			obj.put("projectid",getUserSummary(request).getProjectID());
			obj.put("projectname",getUserSummary(request).getProjectName());
		
			obj.put("runNames",runNames[i]);
		
			obj.put("runName",run[i]);
			obj.put("creater",runner[i]);

		}
		return null;
	}
	/**
	 * 
	 * @描述：重新推送到测试报告模块
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward resetfluencetoreport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		// runName is passed raw while deleteStr is decoded; the service receives the user name and
		// session project as well.
		String runName = request.getParameter("runName");
		String deleteStr = Ixvavex.getUTFString(request.getParameter("deleteStr"));
		String username = getUserSummary(request).getUserName();
		json = runListService.resetfluencetoreport(username, runName,getUserSummary(request).getProjectID(),deleteStr);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 
	 * @描述：取消推送到测试报告模块
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward canclefluencetoreport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		// Same parameter handling as resetfluencetoreport, but the service cancels the push
		// instead.
		String runName = request.getParameter("runName");
		String deleteStr = Ixvavex.getUTFString(request.getParameter("deleteStr"));
		String username = getUserSummary(request).getUserName();
		json = runListService.canclefluencetoreport(username, runName,getUserSummary(request).getProjectID(),deleteStr);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 
	 * @描述：删除运行中的组件数据
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteRunCaseInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		// Same parameter handling again; the service removes the component data named in deleteStr
		// from the run.
		String runName = request.getParameter("runName");
		String deleteStr = Ixvavex.getUTFString(request.getParameter("deleteStr"));
		String username = getUserSummary(request).getUserName();
		json = runListService.deleteRunCaseInfo(username, runName,getUserSummary(request).getProjectID(),deleteStr);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 
	 * @描述：生成统计报表并发送邮件
	 * 
	 * @param mapping
	 * @param profileForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward sendReport(ActionMapping mapping,
			ActionForm profileForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		EXTExecutorService exectorService = ServiceFactory
				.getInstance().getEXTExecutorServiceImpl();
		getUserSummary(request).getLang();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		int projectId=getUserSummary(request).getProjectID();
		String projectName = getUserSummary(request).getProjectName();
		// dateName names the output subfolder; type 0 makes a single-project report and type 1 a
		// multi-project report.
		String dateName = request.getParameter("dateName");
		String type = request.getParameter("type");
		Date now=new Date() ;  
		SimpleDateFormat dateFormat  =   new  SimpleDateFormat("yyyyMMdd");
		// The file name carries the day in yyyyMMdd form, so at most one report per name and day
		// is built and later calls reuse it.
		String createDate = dateFormat.format(now);
		String path = request.getSession().getServletContext()
				.getRealPath("/") + "/";
		pps.load(this.getClass().getResourceAsStream("/comPath.properties"));
		pps.getProperty("stoComPath");
		// Reports are kept under file/compareReport/projectId/dateName in the web app's real path,
		// and the folder is created on demand.
		String comPath=path+"file"+File.separator+"compareReport"+File.separator+projectId+File.separator+dateName;
		File f = new File(comPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		String excelPath = "";
		// Any type other than "0" or "1" leaves excelPath empty.
		if("0".equals(type)) {
			excelPath=comPath+File.separator+projectName+"_"+createDate+".xlsx";
		}else if("1".equals(type)) {
			excelPath=comPath+File.separator+"MultiProjectSample"+"_"+createDate+".xlsx";
		}
		File comFile = new File(excelPath);
		//判断文件是否创建
		if (!comFile.exists()) {
			String modelExcel = "";
			if("0".equals(type)) {
				modelExcel=SessionConfigListener.realPath
						+ File.separator + "file" + File.separator + "compareReport" + File.separator + "ProjectSample.xlsx";
			}else if("1".equals(type)) {
				modelExcel = SessionConfigListener.realPath
						+ File.separator + "file" + File.separator + "compareReport" + File.separator + "MultiProjectSample.xlsx";
			}
			
			File file = new File(modelExcel);
			// The chosen template is copied to excelPath and then opened from the copy.
			ExcelUtils.fileChannelCopy(file, comFile);
			FileInputStream template = new FileInputStream(excelPath);
			XSSFWorkbook workBook = new XSSFWorkbook(template);
			XSSFCell sourceCell = null;
			XSSFCell targetCell = null;
			workBook.getCreationHelper();
			CellStyle hlink_style = workBook.createCellStyle();
			Font hlink_font = workBook.createFont();
			hlink_font.setUnderline(Font.U_SINGLE);
			hlink_font.setColor(IndexedColors.BLUE.getIndex());
			hlink_style.setFont(hlink_font);
			// 获取表格
			XSSFSheet sheet = null;
			int rowIndex = 0;
			int index = 0;

			XSSFRow row = null;
			// 创建一个新样式
			XSSFCellStyle style = workBook.createCellStyle();
			// 设置填充的颜色
			style.setFillForegroundColor((short) 19);
			//当前用例指标数据
			sheet = workBook.getSheetAt(0);
			JSONObject param = new JSONObject();
			// Type 1 takes the comma-separated projectIds parameter with source 1; otherwise the
			// session project is used with source 0.
			if("1".equals(type)) {
				param.put("projectIds",request.getParameter("projectIds"));
				param.put("source", 1);
			}else {
				param.put("projectIds",getUserSummary(request).getProjectID());
				param.put("source", 0);
			}
			param.put("startTime", request.getParameter("startTime"));
			JSONObject currentJson = tcPlanService.outCurrentCaseReport(param);
			JSONArray currentarr = currentJson.getJSONArray("casesDate");
			// Sheet 0 gets one row per project from row 4, with name, total, success, fail, not
			// executed and success rate in odd columns 1 to 11.
			rowIndex=4;
			for (Object object : currentarr) {
				JSONObject current = (JSONObject)object;
				row = sheet.getRow(rowIndex);
				row.getCell(1).setCellValue(
						current.getString("projectName"));
				row.getCell(3).setCellValue(
						current.getString("total"));
				row.getCell(5).setCellValue(
						current.getString("success"));
				row.getCell(7).setCellValue(
						current.getString("fail"));
				row.getCell(9).setCellValue(
						current.getString("notExecute"));
				row.getCell(11).setCellValue(
						current.getString("successRate"));
				rowIndex += 1;
			}
			//每日以来指标对比数据
			sheet = workBook.getSheetAt(1);
			if(request.getParameter("startTime")!= null){
				param.put("startTime", request.getParameter("startTime"));
			}
			if(request.getParameter("endTime") != null){
				param.put("endTime", request.getParameter("endTime"));
			}else{
				// Without an endTime parameter, today's date from Hutool's
				// DateTime.now().toDateStr() ends the comparison range.
				String endTime =DateTime.now().toDateStr();
				param.put("endTime", endTime);
			}
			
			JSONObject compareJson = tcPlanService.outCompareReport(param);
			JSONArray comparearr = compareJson.getJSONArray("casesDate");//每个项目名称的值
			// Type 0 writes dates in column 4 and rates in column 6. Type 1 writes dates in column
			// 2 and rates in a column that starts at 3 and moves right with each project.
			int OneColumn = 6;
			int MultiColumn = 3;
			int Column = 0;
			if("0".equals(type)) {
				Column = OneColumn;
			}else if("1".equals(type)) {
				Column = MultiColumn;
			}
			for (Object object : comparearr) {
				JSONObject compare = (JSONObject)object;
				// Each project restarts at row 3, which gets its name, and its dates go down from
				// row 4.
				rowIndex=3;
				row = sheet.getRow(rowIndex);
				row.getCell(Column).setCellValue(
						compare.getString("projectName"));
				JSONArray projectarr = compare.getJSONArray("dates");//日期的值
				for (Object projectobject : projectarr) {
					JSONObject project = (JSONObject)projectobject;
					rowIndex += 1;
					row = sheet.getRow(rowIndex);
					if("0".equals(type)) {
						row.getCell(4).setCellValue(
								project.getString("date"));
						row.getCell(OneColumn).setCellValue(
								project.getString("successRate"));
					}else if("1".equals(type)) {
						row.getCell(2).setCellValue(
								project.getString("date"));
						row.getCell(MultiColumn).setCellValue(
								project.getString("successRate"));
					}
					
				}
				// MultiColumn and Column advance together, so under type 1 each project's name and
				// rates share a column: 3, 4, 5 and so on.
				MultiColumn += 1;
				Column += 1;
			}
			//*****************************************机型详情***************************************
			sheet = workBook.getSheetAt(2);
			// Sheet 2 lists every device from findAllDevice with the same 16-per-page layout used
			// in the compatibility report.
			List<DeviceBean> devicesList = exectorService.findAllDevice();
			int deviceNum = devicesList.size();
			int insertTimes = 0;//控制复制行
			int everyPageTimes = 16;//每页的条数
			rowIndex = everyPageTimes + 1;//页间空格
		    if(deviceNum > 0){
		        for(int i = 0;i<(deviceNum-1)/everyPageTimes;i++){
		        	sheet.setRowBreak(rowIndex); //分页符
		            rowIndex += 1;
		            CopyRow.copyRows(1, everyPageTimes+1, rowIndex, sheet);//把表格头复制
		            rowIndex += everyPageTimes;
		        }
		    }
			int CopyTimes = 1;
			rowIndex = 2;
			for (DeviceBean deviceBean : devicesList) {
				row = sheet.getRow(rowIndex);
				row.getCell(0).setCellValue(insertTimes + 1);
				row.getCell(1).setCellValue(deviceBean.getManufacturer());
				row.getCell(2).setCellValue(deviceBean.getModel());
				row.getCell(3).setCellValue(deviceBean.getDeviceId());
				row.getCell(4).setCellValue("");
				row.getCell(5).setCellValue(deviceBean.getRamSize());
				row.getCell(6).setCellValue(deviceBean.getStorage_size());
				row.getCell(7).setCellValue(deviceBean.getScreenSize());
				row.getCell(8).setCellValue(deviceBean.getCameraPreview());
				row.getCell(9).setCellValue("");
				row.getCell(10).setCellValue(deviceBean.getOsVersion());
				row.getCell(11).setCellValue("全网通");
				insertTimes ++;
				if (insertTimes == (everyPageTimes*CopyTimes)){
					rowIndex ++;//空格一行
					CopyTimes ++;
				}
				rowIndex++;
			}
			// Only sheet 2 gets a print area, from row 0 to its last row and across row 0's cells.
			for (int i = 0; i < workBook.getNumberOfSheets(); i++) {
				if (i == 2) {
					//设置打印区域
					workBook.setPrintArea(i, 0,
							workBook.getSheetAt(i).getRow(0).getLastCellNum() - 1, 0,
							workBook.getSheetAt(i).getLastRowNum());
				}
		
			}
		
		// 保存文件到指定的路径
		FileOutputStream excelFileOutPutStream = new FileOutputStream(excelPath);// 写数据到这个路径
		// The workbook overwrites the template copy at excelPath, which is the file attached
		// below.
		workBook.write(excelFileOutPutStream);
		excelFileOutPutStream.flush();
		excelFileOutPutStream.close();
		}
		System.out.println("sendMail-----start");
		boolean flag=false;
		JSONObject json = new JSONObject();
		try {
			// Mail server settings come from the stored record; the Session is created with empty
			// properties, so host, port and credentials are supplied in connect.
			MailServer mserver = emailMangeDAO.query();
			Properties properties = new Properties();
			Session session = Session.getInstance(properties);
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(mserver.getUser()));//发件人的邮箱
			JSONObject param = new JSONObject();
			if("1".equals(type)) {
				param.put("projectIds",request.getParameter("projectIds"));
				param.put("source", 1);
			}else {
				param.put("projectIds",getUserSummary(request).getProjectID());
				param.put("source", 0);
			}
			// Project IDs are split on commas and parsed; a non-numeric entry throws, and the
			// catch then reports failure.
			String [] projectIdsArr = param.getString("projectIds").split(",");
			List<Integer> projectIds = new ArrayList<Integer>();
			for (int i = 0; i < projectIdsArr.length; i++) {
				projectIds.add( Integer.parseInt(projectIdsArr[i]));
			}
			for (Integer pid : projectIds) {
				List<MailAddress> toAddress=exectorService.findAllMailAddress(pid);
				
				// flag turns true when any project has at least one address, and any exception
				// later resets it to false.
				if (toAddress.size()>0) {
					flag = true;
				}
				
				for (MailAddress bean:toAddress){
				// setRecipient replaces the recipient each time, so each address gets its own
				// message and its own connect, send and close.
				message.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress(bean.getMailuser()));//收件人的邮箱
				message.setSubject("测试统计报表","UTF-8");
				message.setContent("Test Content:测试统计报表","text/html;charset=UTF-8");  
				MimeMultipart multipart = new MimeMultipart();
				MimeBodyPart file = new MimeBodyPart();
				DataHandler dataHandler = new DataHandler(new FileDataSource(excelPath));
				file.setDataHandler(dataHandler);
				file.setFileName(MimeUtility.encodeText(dataHandler.getName()));
				multipart.addBodyPart(file);
				message.setContent(multipart);
				message.setSentDate(new Date());
				message.saveChanges();
				Transport transport = session.getTransport(mserver.getProtocol());
				try {
					transport.connect(mserver.getHost(), Integer.parseInt(mserver.getPort()), mserver.getUser(), mserver.getPassword());
					transport.sendMessage(message, message.getAllRecipients());
				} finally {
					// The transport is closed in finally, so a failed send still releases the
					// connection before the exception reaches the outer catch.
					transport.close();
				}
				}
			}

			System.out.println("sendMail-----end");
		} catch (Exception e) {
			flag=false;//失败
			log.error(e.getMessage());
		}
		// The client receives only the flag, as {"flag": true} or {"flag": false}.
		json.put("flag", flag);
		writeResponse(response, json.toString());
		return null;
	}
	public static void main(String[] args){
        System.out.println("sendMail-----start");
        try{
        	boolean flag=false;
        	String[] address = null;
            Properties properties = new Properties();
            
            Session session = Session.getInstance(properties);
            
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress("sender@mail.example","sender","UTF-8"));
            EXTExecutorService exectorService=ServiceFactory
    				.getInstance().getEXTExecutorServiceImpl();
            List<MailAddress> toAddress=exectorService.findAllMailAddress(5);
            for (MailAddress bean:toAddress){
            message.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress(bean.getMailuser()));//收件人的邮箱
            message.setSubject("测试统计报表","UTF-8");
            message.setContent("Test Content:这是一封测试邮件...","text/html;charset=UTF-8");  
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart file = new MimeBodyPart();
            DataHandler dataHandler = new DataHandler(new FileDataSource("D:\\docs\\工作周报\\工作周报表20190816.xlsx"));
            file.setDataHandler(dataHandler);
            file.setFileName(MimeUtility.encodeText(dataHandler.getName()));
            multipart.addBodyPart(file);
            message.setContent(multipart);
            message.setSentDate(new Date());
            message.saveChanges();
             
            Transport transport = session.getTransport("smtp");
            transport.connect("mail.example","sender@mail.example","YOUR_PASSWORD");
            
            transport.sendMessage(message, message.getAllRecipients());
                 
            transport.close();
            }
            System.out.println("sendMail-----end");
        }catch(Exception e){
        	log.error(e.getMessage());
        }
    }

	private String[] getToAddrs(int projectId, Integer userId, int[] persons) {
		String[] address = new String[2];
		org.hibernate.Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			StringBuffer sb = new StringBuffer();
			StringBuffer sql = new StringBuffer();
			if (persons != null) {
				
				sql.append("select id,email,is_book_mail from testcenter.user_table a"+
			    " inner join testcenter.project_user_list_table b on a.id = b.user_id "+
			    " where b.project_id =  ").append(projectId).append(" and b.user_id in(");
				int len = persons.length;
				for (int i = 0; i < len; i++) {
					sql.append(persons[i]+",");
				}
				sql.deleteCharAt(sql.length() - 1);
				sql.append(")");
			}
			List<Object[]> list = session.createSQLQuery(sql.toString()).list();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					Object[] o = list.get(i);
					
					if (userId.toString().equals(o[0].toString())) {
						address[0] = o[1].toString();
					}
					if (1 == Integer.parseInt(o[2].toString())) {
						sb.append(o[1].toString() + ",");
					}
					
				}
				if (sb.length() > 0) {
					address[1] = sb.deleteCharAt(sb.length() - 1).toString();
				}
				return address;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return address;
	}
	/**
	 * 
	 * @描述：合并报告
	 * 
	 * @param mapping
	 * @param profileForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward mergeReport(ActionMapping mapping,
			ActionForm profileForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		EXTExecutorService exectorService = ServiceFactory
				.getInstance().getEXTExecutorServiceImpl();
		getUserSummary(request).getLang();
		JSONObject params = new JSONObject();
		// The project ID and user name come from the session; runnames and type pass through raw.
		int projectId=getUserSummary(request).getProjectID();
		getUserSummary(request).getProjectName();
		String runnames = request.getParameter("runnames");
		String type = request.getParameter("type");
		String user = getUserSummary(request).getUserName();
		params.put("projectId",projectId);
		params.put("type",type);
		params.put("runnames",runnames);
		params.put("user",user);
		
		// The merge is done entirely by the executor service; its JSON result is written back as
		// it is.
		JSONObject mergeReportjson = exectorService.mergeReport(params);
		writeResponse(response, mergeReportjson.toString());
		return null;
	}

}
