/*
 * Builds one Excel statistics report per project from a template and sends each configured
 * recipient one mail carrying that recipient's reports. run() only calls the static sendMail, so
 * the same work can run from a Timer or be called directly. For each project the report file sits
 * in a folder named by project id and today's date. It is created and filled only if it is not
 * there yet, and either way it is attached for every address read from tx_pklistmemo. The alluser
 * map carries the attachments from the project loop to the send loop. One MimeMessage is reused,
 * with its recipient and content replaced for each address.
 */
package com.lormeria.cbod.timemanager;

import cn.hutool.core.date.DateTime;

import com.hibernate.mapping.MailServer;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.manualtest.dao.module.DeviceBean;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.inter.IEmailManageDAO;
import com.lormeria.cbod.flex.mc.action.CopyRow;
import com.lormeria.cbod.flex.service.inter.EXTExecutorService;
import com.lormeria.cbod.flex.service.inter.TcPlanService;
import com.lormeria.cbod.flex.util.ExcelUtils;
import com.lormeria.cbod.servlet.SessionConfigListener;
import com.norvono.webteller.appbean.AppBeanFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimerTask;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class SendMailTimer extends TimerTask {
	Logger logger = Logger.getLogger(SendMailTimer.class);//日志
	@Override
	public void run() {
		sendMail();
	}
	
	/**
	 * 定时统计，发送邮件
	 */
	public static void sendMail() {
		
		// Services and the DAO come from shared factories; the mail server row is read once and
		// used for the sender address and every connection.
		TcPlanService tcPlanService =ServiceFactory.getInstance().getTcPlanService();
		IEmailManageDAO emailMangeDAO = DAOFactory.getInstance().getEmailManageDAO();
		
		Properties properties = new Properties();
		
		EXTExecutorService exectorService = ServiceFactory.getInstance().getEXTExecutorServiceImpl();
		HashMap<String, LinkedList<MimeBodyPart>> alluser = new HashMap<String, LinkedList<MimeBodyPart>>();
		//查询所有项目
		List<ProjectTable> listProjects = AppBeanFactory.getInstance().getProject().queryAllProjectFromAtf();
		System.out.println("拿到Project，项目有：" + listProjects.size());
		try {
			System.out.println("创建邮件");
			// Any exception from here to the end aborts the whole run, including projects and
			// recipients not yet handled, and is only printed.
			MailServer mserver = emailMangeDAO.query();
            // The properties stay empty; protocol, host, port and credentials come from the MailServer
            // row at send time.
            Session session = Session.getInstance(properties);
            MimeMessage message = new MimeMessage(session);
            // The sender is the mail server's user name, so the login account and the From address
            // are the same.
            message.setFrom(new InternetAddress(mserver.getUser()));
            for (ProjectTable projectTable : listProjects) {
            	//projectId
            	int projectId = projectTable.getId();
            	//projectName
            	String projectName = projectTable.getName();
            	//生成带有项目和时间的Excel路径
            	//获取时间
            	SimpleDateFormat sdf = new SimpleDateFormat();
            	// The yyyy-MM-dd date is used both as the folder name and as the report's start
            	// time, so a second run on the same day finds the existing file.
            	sdf.applyPattern("yyyy-MM-dd");
    			String dateName = sdf.format(new Date());
    			//Excel类型，0(单一项目)，1(多项目)
    			String type ="0";
            	String path = SessionConfigListener.realPath;
            	if (!path.endsWith("/"))
    			{
    				// A real path not ending in / gets a backslash appended before the separators
    				// and folders are added.
    				path += "\\";
    			}
            	//需要复制Excel路径
            	String comPath = path + File.separator + "file"+ File.separator + "mailReport" + File.separator +  projectId + File.separator + dateName;
    			File f = new File(comPath);
    			//文件夹不存在则创建
    			if (!f.exists()) {
    				// mkdirs creates the whole chain, project id folder and date folder, in one
    				// call.
    				f.mkdirs();
    			} 
            	//Excel路径
    			String excelPath = "";
    			//如果是项目的统计导出
    			if("0".equals(type)) {
    				excelPath = comPath + File.separator + projectName + ".xlsx";
    			}
    			//如果是多数项目的统计导出
    			else if("1".equals(type)) {
    				excelPath = comPath + File.separator + "MultiProjectSample" + ".xlsx";
    			}
        		File comFile = new File(excelPath);
        		//如果不存在该Excel
        		if(!comFile.exists()){
        			//创建路径
        			String modelExcel = "";
        			// 导出的是某一项目在时间段内的统计报告
        			if("0".equals(type)) {
        				//从模板中拷贝
        				modelExcel = SessionConfigListener.realPath + File.separator + "file" + File.separator + "compareReport" + File.separator + "ProjectSample.xlsx";
        			}
        			// 导出的是多项目在时间段内的统计报告
        			else if("1".equals(type)) {
        				//从模板中拷贝
        				modelExcel = SessionConfigListener.realPath + File.separator + "file" + File.separator + "compareReport" + File.separator + "MultiProjectSample.xlsx";
        			}
        			
        			File file = new File(modelExcel);
        			//拷贝
        			ExcelUtils.fileChannelCopy(file, comFile);
        			//读取Excel
        			FileInputStream excelFile = new FileInputStream(excelPath);  
	                XSSFWorkbook workBook;
	                try {
	                	// The input stream is closed in finally once the workbook is loaded, so it
	                	// is released even if parsing fails.
	                	workBook = new XSSFWorkbook(excelFile);
	                } finally {
	                	excelFile.close();
	                }
	                XSSFCell cell=null;
	                XSSFCell cell1 =null;
	                
	                workBook.getCreationHelper();
	                // cell style for hyperlinks, underlined and blue like the link style
	                CellStyle hlink_style = workBook.createCellStyle();
	                Font hlink_font = workBook.createFont();
	                hlink_font.setUnderline(Font.U_SINGLE);
	                hlink_font.setColor(IndexedColors.BLUE.getIndex());
	                hlink_style.setFont(hlink_font);
	                
	                XSSFSheet sheet=null;
	                int rowIndex=0;
	                int index = 0;
	                
	                XSSFRow row=null;
	                //书名格式设置
	                XSSFCellStyle style = workBook.createCellStyle(); 
	                //背景颜色
	                style.setFillForegroundColor((short) 19);
                
                //Excel第一页（获取当前的的信息）
            	sheet = workBook.getSheetAt(0);
            	//自动化测试用例报表统计第一页信息
    			//放参数的对象
    			JSONObject param = new JSONObject();
    			if("1".equals(type)) {
    				// projectIds is a single project id; source is 0 for the single-project report
    				// and 1 for the multi-project one.
    				param.put("projectIds", projectId);
    				param.put("source", 1);
				}else {
					param.put("projectIds", projectId);
					param.put("source", 0);
				}
    			//开始时间
    			param.put("startTime", dateName);
    			//获取当前用例统计
    			JSONObject currentJson = tcPlanService.outCurrentCaseReport(param);
    			JSONArray currentarr = currentJson.getJSONArray("casesDate");
    			// Current case rows start at sheet row index 4; each entry in casesDate fills the
    			// next row, so the template must already contain enough rows with cells 1 to 11.
    			rowIndex = 4;
    			for (Object object : currentarr) {
    				JSONObject current = (JSONObject) object;
    				row = sheet.getRow(rowIndex);
    				//项目名称
    				row.getCell(1).setCellValue(current.getString("projectName"));
    				//总用例数
    				row.getCell(3).setCellValue(current.getString("total"));
    				//成功用例数
    				row.getCell(5).setCellValue(current.getString("success"));
    				//失败用例数
    				row.getCell(7).setCellValue(current.getString("fail"));
    				//未执行用例数
    				row.getCell(9).setCellValue(current.getString("notExecute"));
    				//测试成功率
    				row.getCell(11).setCellValue(current.getString("successRate"));
    				rowIndex++;
				}
    			
    			//Excel第二页（比较测试的信息）
    			sheet = workBook.getSheetAt(1);
    			//开始时间
    			if (dateName != null) {
    				// startTime is still today's date, and endTime below is today too, so the
    				// comparison covers one day.
    				param.put("startTime", dateName);
				}
    			//结束时间为今日
    			String endTime = DateTime.now().toDateStr();
    			param.put("endTime", endTime);
    			//发送请求，返回到JSONObject
    			JSONObject compareJson = tcPlanService.outCompareReport(param);
    			JSONArray comparearr = compareJson.getJSONArray("casesDate");
    			
    			//比较的起始列下标（单一项目为6，多项目为3）
    			int OneColumn = 6;
    			int MultiColumn = 3;
    			int Column = 0;
    			// Column chooses where the first project name goes: 6 in the single-project
    			// layout, 3 in the multi-project one.
    			if("0".equals(type)) {
    				Column = OneColumn;
				}
				else if("1".equals(type)) {
					Column = MultiColumn;
				}
    			for (Object object : comparearr) {
    				JSONObject compare = (JSONObject) object;
    				// Each project's name goes into row 3 of its own column, and its dates and
    				// success rates fill rows 4 and onward below it.
    				rowIndex = 3;
    				row = sheet.getRow(rowIndex);
    				row.getCell(Column).setCellValue(compare.getString("projectName"));
    				//拿数组里时间成功率数据
    				JSONArray projectarr = compare.getJSONArray("dates");
    				for (Object projectobject : projectarr) {
    					JSONObject project = (JSONObject) projectobject;
    					rowIndex++;
    					row = sheet.getRow(rowIndex);
    					//时间
    					if("0".equals(type)) {
    						row.getCell(4).setCellValue(project.getString("date"));
    						//成功率
    						row.getCell(OneColumn).setCellValue(project.getString("successRate"));
					    }else if("1".equals(type)) {
					    	row.getCell(2).setCellValue(project.getString("date"));
    						row.getCell(MultiColumn).setCellValue(project.getString("successRate"));
					    }
					}
    				//下一项目移到下一列比较
    				MultiColumn++;
    				Column++;
				}
    			//Excel第三页（设备参数信息）
    			sheet = workBook.getSheetAt(2);
    			//查询所有设备
    			List<DeviceBean> devicesList = exectorService.findAllDevice();
    			int deviceNum = devicesList.size();
    			//设备参数插入模板中的项目数量
    			int insertTimes = 0;
    			//每页想要放的设备数量
    			int everyPageTimes = 16;
    			// The template page is rows 1 to 17, a header plus 16 device rows, so the first
    			// page break falls after row 17.
    			rowIndex = everyPageTimes + 1;
    			//放多出的参数
    			if(deviceNum > 0) {
    				// (deviceNum - 1) / 16 extra pages are added; for 40 devices that is 39 / 16 =
    				// 2. The first pass breaks at row 17, calls CopyRow.copyRows with rows 1 to 17
    				// and start row 18, and moves rowIndex to 34. The second breaks at 34 and
    				// copies to 35.
    				for (int i = 0; i < (deviceNum - 1) / everyPageTimes; i++) {
    					//分页
    					sheet.setRowBreak(rowIndex);
    					rowIndex++;
    					CopyRow.copyRows(1, everyPageTimes+1, rowIndex, sheet);
    					//分页插入基数为16
						rowIndex += everyPageTimes ;
    				}
				}
    			int CopyTimes = 1;
    			// Device data starts at row 2, just under the first header row.
    			rowIndex = 2;
    			for (DeviceBean deviceBean : devicesList) {
    				row = sheet.getRow(rowIndex);
    				//序号
					row.getCell(0).setCellValue(insertTimes + 1);
					//制造商
					row.getCell(1).setCellValue(deviceBean.getManufacturer());
					//型号
					row.getCell(2).setCellValue(deviceBean.getModel());
					//设备ID
					row.getCell(3).setCellValue(deviceBean.getDeviceId());
					//ip
					row.getCell(4).setCellValue("");
					//内存
					row.getCell(5).setCellValue(deviceBean.getRamSize());
					//存储空间
					row.getCell(6).setCellValue(deviceBean.getStorage_size());
					//屏幕分辨率
					row.getCell(7).setCellValue(deviceBean.getScreenSize());
					//像素
					row.getCell(8).setCellValue(deviceBean.getCameraPreview());
					//GPU版本
					row.getCell(9).setCellValue("");
					//os版本
					row.getCell(10).setCellValue(deviceBean.getOsVersion());
					//网络
					row.getCell(11).setCellValue("全网通");
					//记录插入几条参数，根据16分页
					insertTimes ++;
					//每页满16条后跳过下一页的表头行
    				if(insertTimes == everyPageTimes * CopyTimes) {
    					// After every 16 devices one extra row is skipped to pass the copied
    					// header. The 16th device lands on row 17 and the 17th on row 19, since
    					// row 18 holds the second page's header.
    					rowIndex ++;
    					//进入下一页
    					CopyTimes++;
					}
    				rowIndex++;
				}
                //设置第三张sheet的打印区域
                for (int i = 0; i < workBook.getNumberOfSheets(); i++) {  
                    if(i==2){
                        // Only the third sheet gets a print area: from column 0 to its first row's
                        // last cell and from row 0 to its last row.
                        workBook.setPrintArea(i, 0, workBook.getSheetAt(i).getRow(0).getLastCellNum() - 1, 0, workBook.getSheetAt(i).getLastRowNum());  
                    }
                } 
                //将Excel写入指定目录中
    			FileOutputStream excelFileOutPutStream;
    			// The filled workbook overwrites the copied template at excelPath, so later runs
    			// on the same day find a finished report.
    			excelFileOutPutStream = new FileOutputStream(excelPath);
    			workBook.write(excelFileOutPutStream);
    			excelFileOutPutStream.flush();
    			excelFileOutPutStream.close();
    			System.out.println("Excel");
        		}
                System.out.println("sendMail-----start");
                PreparedStatement pstmt = null;
                ResultSet rs = null;
	            org.hibernate.Session session1 = null;
                Connection conn = null;
        		session1 = HibernateSessionFactory.getSession();
        		conn = session1.connection();

				String toAddress = "";
				// Recipients are one display value holding addresses separated by semicolons; if
				// several rows match, only the last one read is kept.
				String sql = " select display from tx_pklistmemo where plname ='basic_configuration' and tx_index = '1' ";
				pstmt = conn.prepareStatement(sql);
				rs = pstmt.executeQuery();
				while (rs.next()) {
					toAddress = rs.getString("display");
				}
				rs.close();
				pstmt.close();
				session1.close();
	            String [] address = toAddress.split(";");

	            // A new attachment part is built for each address, so no part object is shared
	            // between two recipients' multiparts.
	            for (int i = 0; i < address.length; i++) {
	            	 MimeBodyPart file = new MimeBodyPart();
					// 添加附件
					DataHandler dataHandler = new DataHandler(new FileDataSource(excelPath));
					file.setDataHandler(dataHandler);
					file.setFileName(MimeUtility.encodeText(dataHandler.getName()));
					// 按收件人归并附件
					if (!alluser.containsKey(address[i])){
						LinkedList<MimeBodyPart> files = new LinkedList<MimeBodyPart>();
						files.add(file);
						alluser.put(address[i], files);
					}else{
						alluser.get(address[i]).add(file);
					}
	            }
			}
			// Mails go out only after every project has been handled, one per distinct address.
			Set<String> set = alluser.keySet();
            for (String key:set) {
            	//收件人地址
            	message.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress(key));
            	//邮件主题
    			message.setSubject("测试统计报表", "UTF-8");
    			//正文
    			message.setContent("Test Content:测试统计报表", "text/html;charset=UTF-8");
    			//组装传来的信息
    			MimeMultipart multipart = new MimeMultipart();
    			// The multipart holds the HTML text part first and then that recipient's report
    			// files in project order.
    			MimeBodyPart text = new MimeBodyPart();
    			text.setContent("Test Content:测试统计报表", "text/html;charset=UTF-8");
    			multipart.addBodyPart(text);
    			//组装信息添加到体
                for(MimeBodyPart part : alluser.get(key)){//粘贴信息
                	multipart.addBodyPart(part);
                }
                //邮件信息提交
                message.setContent(multipart);
                //发送时间
                message.setSentDate(new Date());
                //保存设置
    			message.saveChanges();
    			//发送信息体
    			Transport transport = session.getTransport(mserver.getProtocol());
    			try {
    				//地址，端口，用户名，密码
    				transport.connect(mserver.getHost(), Integer.parseInt(mserver.getPort()), mserver.getUser(), mserver.getPassword());
    				//输出到地址
    				transport.sendMessage(message, message.getAllRecipients());
    			} finally {
    				// The transport is closed in finally even if the send fails, but that failure
    				// still ends the loop through the outer catch.
    				transport.close();
    			}
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("sendMail-----end");
	
	}
}
