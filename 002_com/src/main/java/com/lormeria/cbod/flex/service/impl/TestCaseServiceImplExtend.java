/*
 * Imports test cases from Excel workbooks into the case tree, and exports a tree node's cases back
 * to an .xls file. On the JSON import path, headers are checked against the CaseConfigBean column
 * lists and each row is validated into a CaseBean. Valid beans go to the database in batches of up
 * to 500, through setCaseInfo and then configDAO.addCaseToDB; invalid ones are written to an error
 * workbook with red, commented cells. setCaseInfo has to run before each insert, because it fills
 * parent id and tier and, for names already stored, pk id and table name. A second, all-or-nothing
 * import path returns null on any error and leaves the message in the config's startStr, while
 * export reads allcase and manualcase rows over a Hibernate session's JDBC connection.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeTable;
import com.hibernate.mapping.FileManage;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.importer.model.CaseDataItems;
import com.ixvavex.testcenter.util.ExcelCheck;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.XlsTest;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementExtendDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseConfigDAO;
import com.lormeria.cbod.flex.synchornized.TcCaseDeal;
import com.lormeria.cbod.rptdata.CaseConfigBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.hibernate.Session;
import com.ralrivo.tc.testcase.Argument;
import java.io.InputStream;
import java.util.Iterator;

@SuppressWarnings("deprecation")
public class TestCaseServiceImplExtend extends ReadExcelCommanServiceImpl {
	/**
	 * Maps the numeric property ids, as strings, to property names; the ids match those the row
	 * readers switch on, such as 1 for the group name, 2 for the case name and 7 for a step.
	 */
	public static final Map<String,String>  ATT_PROPERTISE  = new HashMap<String,String>();
	static {
		ATT_PROPERTISE.put("1", "group_Name");
		ATT_PROPERTISE.put("2", "caseName");
		ATT_PROPERTISE.put("3", "version");
		ATT_PROPERTISE.put("4", "description");
		ATT_PROPERTISE.put("5", "precondition");
		ATT_PROPERTISE.put("6", "");
		ATT_PROPERTISE.put("7", "steps");
		ATT_PROPERTISE.put("8", "description");
		ATT_PROPERTISE.put("9", "expect_result");
		ATT_PROPERTISE.put("10", "");
		ATT_PROPERTISE.put("11", "");
	}
	
	private static Log log = LogFactory.getLog(TestCaseServiceImplExtend.class);
	/**
	 * The DAO handles are taken from the FlexDAOFactory singleton once per service instance;
	 * extendDAO serves the export's attribute column lookup and configDAO the import lookups and
	 * inserts.
	 */
	ITcRequirementExtendDAO extendDAO = FlexDAOFactory.getInstance().getTcRequirementExtendDAO();
	protected ITestCaseConfigDAO configDAO = FlexDAOFactory.getInstance().getTestCaseConfigDAO();
	protected ITcPlanDAO tcPlanDao = FlexDAOFactory.getInstance().getTcPlanDAO();
	/**
	 * Public JSON entry point that forwards to the private nine-argument reader below and returns
	 * its object: "flag" true on success, or false with "errorInfo" or "filePath", or null when a
	 * sheet is missing. Any exception is logged to both loggers, printed and rethrown unchanged.
	 */
	public JSONObject importCaseFromExcel(CaseConfigBean bean, String filePath, String userName, Integer projectId,
			Integer isReview,String parentTier, Integer parentId,String type, String zipPath,String caseFilePath,Integer moduleId) throws Exception {
		try {
			return importCaseFromExcel(filePath, bean, projectId, isReview, type, zipPath, userName, caseFilePath, moduleId);
		} catch (Exception e) {
			log.error(e.getMessage());
			org.jfree.util.Log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 给是否存在用例分组赋值
	 * @param caseList 用例列表
	 * @param splitFlag  用例分组分隔符
	 * @param userName 用户名
	 * @param projectId 项目Id
	 * @param parentTier 父层级编码
	 * @param parentId 父目录Id
	 * @param bean 配置信息
	 * @throws Exception 抛出异常
	 */
	private void setCaseInfo(List<CaseBean> caseList,String splitFlag,String userName, Integer projectId, String parentTier, 
			Integer parentId,CaseConfigBean bean) throws Exception {
		// Trims one leading and one trailing "/" from each group name in place, so "/A/B/" becomes
		// "A/B" but "//A" only becomes "/A". The cleaned name is then resolved to a directory
		// through setCasePath, and the case takes that directory's id and tier.
		if(caseList!=null&&caseList.size()>0){
			List<Integer> existGroupId = null;
			Map<String,Object[]> pathMap = new HashMap<String,Object[]>();
			for(CaseBean caseBean : caseList){
				Integer tmpParentId =0;
				if(caseBean.getGroup_Name().startsWith("/")){
					caseBean.setGroup_Name(caseBean.getGroup_Name().replaceFirst("/", ""));
				}
				if(caseBean.getGroup_Name().endsWith("/")){
					caseBean.setGroup_Name(caseBean.getGroup_Name().substring(0, caseBean.getGroup_Name().length()-1));
				}
				// pathMap is local to this call, so each distinct group path is generated once per
				// batch; the same path in the next batch of up to 500 cases is resolved again.
				if (!pathMap.containsKey(caseBean.getGroup_Name())) {
					setCasePath(caseBean.getGroup_Name(),splitFlag, userName, projectId, parentTier, parentId, pathMap);
				}
				if(pathMap.containsKey(caseBean.getGroup_Name())){
					// The entry is read by position as directory id, tier code and a flag, as put
					// into pathMap by TcCaseDeal.generateCaseGroup through setCasePath;
					// directories flagged 0 are gathered for the stored-case query below.
					Object[] ob = pathMap.get(caseBean.getGroup_Name());
					tmpParentId = Integer.parseInt(ob[0].toString());
					caseBean.setParentId(tmpParentId);
					caseBean.setTier(ob[1].toString().concat("000"));
					if(Integer.parseInt(ob[2].toString()) == 0){
						if(existGroupId == null){
							existGroupId = new ArrayList<Integer>();
						}
						if(!existGroupId.contains(tmpParentId) ){
							existGroupId.add(tmpParentId);
						}
					}
				}
			}
			// groupMap stays null when no directory carried the 0 flag, which filterExistCase
			// treats as nothing being stored yet.
			Map<Integer, Map<String, Object[]>> groupMap = null;
			if(existGroupId!=null){
				groupMap = this.configDAO.getExistCase(existGroupId,projectId);
			}
			
			filterExistCase(caseList,groupMap,bean);
		}
	} 
	
	/**
	 * 筛选已存在的用例
	 * @param caseList 用例列表
	 * @param groupMap 已存在的用例分组分装数据
	 * @param caseBean 用例导入设置信息
	 */
	public void filterExistCase(List<CaseBean> caseList,Map<Integer, Map<String, Object[]>> groupMap,CaseConfigBean caseBean){
		// For each case whose parent directory already holds a stored case of the same name,
		// copies that stored case's pk id and table name onto the bean. Names are compared
		// exactly. Unlike the two-argument overload, duplicate names within the batch are not
		// renamed.
		for(CaseBean bean : caseList){
			if(groupMap!=null&&groupMap.containsKey(bean.getParentId())){
				Map<String, Object[]> caseMap = groupMap.get(bean.getParentId());
				if(caseMap!=null&&caseMap.containsKey(bean.getCaseName())){
					Object[] ob = caseMap.get(bean.getCaseName());
					bean.setPkId(Integer.parseInt(ob[0].toString()));
					bean.setTableName(ob[1].toString());
				}
			}
		}
	}
	
	/**
	 * 对用例进行分组
	 * @param groupPath 用例分组
	 * @param splitFlag 分组分隔符
	 * @param userName 用户名
	 * @param projectId 项目Id
	 * @param parentTier 父层级编码
	 * @param parentId 父目录Id
	 * @param pathMap  用例分组封装数据
	 * @throws Exception 抛出异常
	 * 
	 **/
	private void setCasePath(String groupPath,String splitFlag, String userName, Integer projectId, String parentTier,
			Integer parentId, Map<String, Object[]> pathMap) throws Exception {
		// String.split takes a regular expression, so a separator such as "." or "|" splits on its
		// pattern meaning; with "/", "A/B/C" gives A, B and C, and trailing empty parts are
		// dropped.
		String[] groupList = groupPath.split(splitFlag);
		if(groupList!=null&&groupList.length>0){
			// The segments are copied into a list in path order, top directory first, and handed
			// with pathMap to TcCaseDeal.generateCaseGroup.
			List<String> groupL = new ArrayList<String>(groupList.length);
			for(int i=0;i<groupList.length;i++){
				groupL.add(groupList[i]);
			}
			/**
			 * 根据用例分组名生成目录
			 */
			TcCaseDeal.generateCaseGroup(groupL,null, userName, projectId, splitFlag, pathMap);
		}
	}
	
	/**
	 * Validates and then imports one file in this order: size check, header check, lookup maps,
	 * row reading with batched inserts, and, if any row was rejected, an error workbook beside the
	 * input. Failures before reading return flag false with errorInfo; rejected rows return flag
	 * false with filePath; a clean run returns flag true. Cases flushed before the error file is
	 * written are already stored.
	 */
	@SuppressWarnings("unused")
	private JSONObject importCaseFromExcel(String fileName, CaseConfigBean configBean, int projectId,
			Integer isReview,String type, String zipPath,String userName,
			String caseFilePath, Integer moduleId) throws Exception {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		Workbook workbook = null;
		List<CaseBean> caseList = new ArrayList<CaseBean>();
		FileOutputStream out = null;
		try {
			// 判断是什么版本的Excel
			ExcelCheck excelCheck = new ExcelCheck();
			String str="";
			// The ExcelCheck limits differ by format: 50000 rows for "xlsx" names and 30000 for
			// "xls" names. A name with neither ending leaves str empty, so the limit check is
			// skipped.
			if(fileName.endsWith("xlsx")){
				str = excelCheck.checkXlsx(new FileInputStream(fileName), 50000, 20);
			}else if(fileName.endsWith("xls")){
				str = excelCheck.checkXls(new FileInputStream(fileName), 30000, 20);
			}
			// A non-empty checker result means a limit was hit; "row_exceed" selects the row
			// message and any other value the column message.
			if(str.length()>0){
				returnObj.put("flag", false);
				if (fileName.endsWith("xlsx")) {
					if("row_exceed".equals(str)){
						returnObj.put("errorInfo", "文件行不能超过50000!");
					}else{
						returnObj.put("errorInfo", "文件列不能超过11!");
					}
				}
				else if (fileName.endsWith("xls")) { 
					if("row_exceed".equals(str)){
						returnObj.put("errorInfo", "文件行不能超过30000!");
					}else{
						returnObj.put("errorInfo", "文件列不能超过11!");
					}
				}
				return returnObj;
			}
			
			List<String> attributeName = new ArrayList<String>();
			StringBuilder isReqCode = new StringBuilder();
			StringBuilder sbd = new StringBuilder();
			List<String[]> list = null;
			// For .xlsx, XlsTest.readerExcel reads the sheet named "Sheet1" into string-array rows
			// and fills titleList for the header check; for .xls the whole workbook is loaded with
			// HSSF and titles are read from each sheet's first row.
			if (fileName.endsWith("xlsx")) {
				List<String[]> titleList = new ArrayList<String[]>();
				list = XlsTest.readerExcel(fileName, "Sheet1", 11, configBean, titleList);
				checkExcel03Title(titleList, sbd, configBean, attributeName, isReqCode);
			}
			else if (fileName.endsWith("xls")) {
				workbook = new HSSFWorkbook(new FileInputStream(fileName));
				checkExcel03Title(workbook, sbd, configBean, attributeName, isReqCode);
			}
			if (sbd.length()>0) {
				returnObj.put("flag", false);
				returnObj.put("errorInfo", sbd.toString());
				return returnObj;
			}
			// attList is fetched only when the header check listed a custom column (ob[3] == 1);
			// otherwise it stays null.
			Map<String, AttriButeTable> attList = null;
			if (attributeName.size() > 0) {
				attList = this.configDAO.getCaseAttributeBeanByName(attributeName,
						moduleId);
			}
			// reqCodeGroup maps requirement codes to requirement ids and is loaded only when a
			// configured case column carries the requirement-number title tested in
			// checkExcel03Title.
			Map<String, Integer> reqCodeGroup = null;
			if (isReqCode.length() > 0) {
				reqCodeGroup = this.configDAO.getReqCodeGroup(projectId, isReview);
			}
			// 记录同级目录的用例名
			Map<String,Integer> caseName = new HashMap<String,Integer>();
			// The caseName map declared above keys cases by group name joined directly to case
			// name and lives for the whole file, so duplicates are caught across sheets and across
			// insert batches.
			List<CaseBean> errCaseList = new ArrayList<CaseBean>();
			// These branches test the dotted extensions ".xls" and ".xlsx". For .xls each sheet in
			// the configured range is read, and the cases still pending after a sheet are flushed
			// before the next one.
			if (fileName.endsWith(".xls")) {
				for (int i = configBean.getStartSheet() - 1; i < configBean.getEndSheet(); i++) {
					Sheet shSetData = workbook.getSheetAt(i);
					if(shSetData==null){
						// A null sheet ends the call with null rather than a JSON object; cases
						// from earlier sheets are already stored.
						return null;
					}
					this.getCaseInfoFromSheet(shSetData, configBean, caseList, 0,type,zipPath,errCaseList,projectId, reqCodeGroup, attList, userName, caseFilePath,caseName);
					if (caseList.size() > 0) {
						this.setCaseInfo(caseList,configBean.getSplitFlag(), userName, projectId, "", 0, configBean);
						this.configDAO.addCaseToDB(caseList, userName, projectId);
						if("zip".equals(type)){
							this.configDAO.addRequirementFile(caseList,userName,zipPath,caseFilePath,projectId);
						}
						// removeAll with the list itself empties it, so the next sheet starts with
						// an empty batch.
						caseList.removeAll(caseList);
					}
				}
			}
			else if (fileName.endsWith(".xlsx")) {
				if (list.size() > 0) {
					// Reading stops once more than 100 rows are rejected, and the import is then
					// abandoned with a message, but batches flushed before the stop remain in the
					// database.
					this.getCaseInfoFromSheetSax(list, configBean, caseList, 0,type,errCaseList,projectId, reqCodeGroup, attList, userName, caseFilePath,caseName,null);
					//如果错误用例超过100条
					if(errCaseList.size()>100){
						returnObj.put("flag", false);
						returnObj.put("errorInfo", "错误用例行数超过100条，请修改后重新导入!");
						return returnObj;
					}
					if (caseList.size() > 0) {
						this.setCaseInfo(caseList,configBean.getSplitFlag(), userName, projectId, "", 0, configBean);
						this.configDAO.addCaseToDB(caseList, userName, projectId);
					}
					caseList.removeAll(caseList);
				}
			}
			// The error workbook has a header row built from the configuration, then each rejected
			// case with its step rows; invalid cells get a red fill and a cell comment holding the
			// reason. It is saved under a fixed name in the input file's directory, the part
			// before the last "/", overwriting any earlier file there.
			if(errCaseList.size() >0){
				System.out.println("存在错误数据，开始创建错误数据文件!错误数据共:"+errCaseList.size());
				Long el1 = System.currentTimeMillis();
				//可以生成错误文件
				String filePath = fileName.substring(0, fileName.lastIndexOf("/"));
				File f = new File(filePath.concat(File.separator).concat("错误文件.xlsx"));
				Workbook file =  new XSSFWorkbook();
				Sheet sh = file.createSheet("错误数据用例");
		    	Row rTitleRow = null;
				// One style object is created here and shared by every flagged cell instead of
				// being created per cell.
				CellStyle style = file.createCellStyle();
				//设置cell样式为定制的颜色
			    style.setFillPattern(CellStyle.SOLID_FOREGROUND);
			    style.setFillForegroundColor(IndexedColors.RED.getIndex());
		    	rTitleRow = sh.createRow((short)0);
		    	// Case columns go to ob[2] - 1 with title ob[4] and content columns to ob[1] - 1
		    	// with title ob[3], so the error file keeps the input's column positions.
		    	for(Object[] obj : configBean.getCaseColumList()){
					Cell wcell = rTitleRow.createCell(Integer.parseInt(obj[2].toString())-1);
					wcell.setCellValue(obj[4].toString());
				}
		    	if(configBean.getContentColumnList()!=null && configBean.getContentColumnList().size()>0){
			    	for(Object[] obj : configBean.getContentColumnList()){
						Cell wcell = rTitleRow.createCell(Integer.parseInt(obj[1].toString())-1);
						wcell.setCellValue(obj[3].toString());
					}
				}
		    	CreationHelper factory = file.getCreationHelper();
		    	// Cell comments need the sheet's drawing patriarch; the single anchor from the
		    	// creation helper is reused for every comment.
		    	XSSFDrawing p = (XSSFDrawing)sh.createDrawingPatriarch();
				ClientAnchor anchor = factory.createClientAnchor();
				XSSFComment comm = null;
		    	int a=1;
		    	// a is the next free row. Each case begins at row a; its first step shares that
		    	// row and each further step moves a down one. A case with 3 steps at row 1 fills
		    	// rows 1 to 3 and the next case starts at row 4, while a case with no steps takes
		    	// one row.
		    	for(int i = 0; i<errCaseList.size(); i++){
		    		CaseBean bean = errCaseList.get(i);
		    		rTitleRow = sh.createRow((short)a);
    				for(Object[] obj : configBean.getCaseColumList()){
						Cell wcell = rTitleRow.createCell(Integer.parseInt(obj[2].toString())-1);
						String[] columnFlag = null;
						// Each flag array holds {state, shown value, message}, and state "1" marks
						// an invalid cell. Fixed columns are looked up in columnFlag first and
						// then in attColumnFlag, where the .xls reader records custom attributes.
						if(bean.getColumnFlag().containsKey(Integer.parseInt(obj[0].toString()))){
							columnFlag = bean.getColumnFlag().get(Integer.parseInt(obj[0].toString()));
							wcell.setCellValue(columnFlag[1]);
							if("1".equals(columnFlag[0])){
								wcell.setCellStyle(style);
								comm = p.createCellComment(anchor);
								comm.setString(columnFlag[2]);
								wcell.setCellComment(comm);
							}
						}else{
							if(bean.getAttColumnFlag().containsKey(Integer.parseInt(obj[0].toString()))){
								columnFlag = bean.getAttColumnFlag().get(Integer.parseInt(obj[0].toString()));
								wcell.setCellValue(columnFlag[1]);
								if("1".equals(columnFlag[0])){
									comm = p.createCellComment(anchor);
									comm.setString(columnFlag[2]);
									wcell.setCellStyle(style);
									wcell.setCellComment(comm);
								}
							}
						}
					}
		    		// Step flags come from each ManualCase's manualFlag map, use the same state,
		    		// value and message layout, and are written into the content columns of the
		    		// current row.
		    		List<ManualCase> steplist = bean.getSteps();
		    		for(int j=0;j<steplist.size();j++){
		    			for(Object[] obj : configBean.getContentColumnList()){
		    				ManualCase manualcase = steplist.get(j);
		    				if(manualcase.getManualFlag().containsKey(Integer.parseInt(obj[0].toString()))){
				    			Cell wcell = rTitleRow.createCell(Integer.parseInt(obj[1].toString())-1);
								String[] columnFlag = null;
								columnFlag = manualcase.getManualFlag().get(Integer.parseInt(obj[0].toString()));
								wcell.setCellValue(columnFlag[1]);
								if("1".equals(columnFlag[0])){
									comm = p.createCellComment(anchor);
									comm.setString(columnFlag[2]);
									wcell.setCellStyle(style);
									wcell.setCellComment(comm);
								}
				    		}
		    			}
		    			a++;
		    			rTitleRow = sh.createRow((short)a);
		    		}
		    		if(!(steplist.size()>0)){
		    			a++;
		    		}
		    	}
		    	//将文档流输出到文件
				 out = new FileOutputStream(f);
				 // The result carries flag false and the error file's path so the caller can offer
				 // it; the stream is closed in finally.
				 file.write(out);
				returnObj.put("flag", false);
				returnObj.put("filePath", f.getPath());
				Long el2 = System.currentTimeMillis();
				System.out.println("生成错误文件用时："+(el2-el1));
				return returnObj;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		}finally{
			if(out!=null){
				out.close();
			}
		}
		// Reached when no row was rejected, with flag still true.
		return returnObj;
	}

	
	/**
	 * Checks the title rows collected by XlsTest. titleList is read in step with the sheet index,
	 * entry 0 standing for startSheet, and each configured column's title must equal the trimmed
	 * configured title. Mismatches are recorded as sheet and column numbers joined by ";". As a
	 * side effect, custom-attribute titles are added to attributeName once per checked sheet, and
	 * "true" is appended to isReqCode for each requirement-number column.
	 */
	public void checkExcel03Title(List<String[]> titleList, StringBuilder sbd, CaseConfigBean configBean,
			List<String> attributeName, StringBuilder isReqCode) {
		List<Object[]> configColumn = configBean.getCaseColumList();
		int x=0;
		for (int i = configBean.getStartSheet() - 1; i < configBean.getEndSheet(); i++) {
			String[] title = titleList.get(x);
			if(title!=null){
				for (Object[] arg : configColumn) {
					if (Integer.parseInt(arg[3].toString()) == 1) {
						attributeName.add(arg[4].toString().trim());
					}
					if("需求编号".equals(arg[4].toString())){
						isReqCode.append("true");
					}
					// Configured columns are 1-based, so column 3 is title[2]; a null title cell
					// counts as a mismatch.
					String titleCell= title[Integer.parseInt(arg[2].toString())-1];
					if(titleCell==null || !titleCell.equals(arg[4].toString().trim())){
						if(sbd.length() > 0){
							sbd.append(";");
						}
						sbd.append("第"+(i+1)+"页"+arg[2]+"列");
					}
				}
			}else{
				sbd.append("第"+(i+1)+"页第一行为空!");
			}
			x++;
		}
		// The content (step) columns are checked the same way, but their column number is ob[1]
		// and their title ob[3].
		configColumn = configBean.getContentColumnList();
		if(configColumn!=null){
			x=0;
			for (int i = configBean.getStartSheet() - 1; i < configBean.getEndSheet(); i++) {
				String[] title = titleList.get(x);
				if(title!=null){
					for (Object[] arg : configColumn) {
						String titleCell= title[Integer.parseInt(arg[1].toString())-1];
						if(titleCell==null || !titleCell.equals(arg[3].toString().trim())){
							if(sbd.length() > 0){
								sbd.append(";");
							}
							sbd.append("第"+(i+1)+"页"+arg[1]+"列");
						}
					}
				}else{
					sbd.append("第"+(i+1)+"页第一行为空!");
				}
				x++;
			}
		}
		// The closing text is appended once, after all sheet and column entries.
		if(sbd.length()>0){
			sbd.append(";列头和配置文件不符!");
		}
	}
	
	/**
	 * Runs the same checks on an HSSF workbook, reading row 0 of each sheet in the range through
	 * getStringCellValue. A missing sheet or a missing first row adds its own message instead of
	 * column entries.
	 */
	public void checkExcel03Title(Workbook workbook, StringBuilder sbd, CaseConfigBean configBean,
			List<String> attributeName, StringBuilder isReqCode) {
		List<Object[]> configColumn = configBean.getCaseColumList();
		for (int i = configBean.getStartSheet() - 1; i < configBean.getEndSheet(); i++) {
			Sheet shSet = workbook.getSheetAt(i);
			if (shSet != null) { 
				Row row = shSet.getRow(0);
				if (row != null) { 
					Cell titleCell=null;
					for (Object[] arg : configColumn) {
						if (Integer.parseInt(arg[3].toString()) == 1) {
							attributeName.add(arg[4].toString().trim());
						}
						if("需求编号".equals(arg[4].toString())){
							isReqCode.append("true");
						}
						titleCell = row.getCell(Integer.parseInt(arg[2].toString())-1);
						if(titleCell==null || titleCell.getStringCellValue()==null 
								|| !titleCell.getStringCellValue().equals(arg[4].toString().trim())){
							if(sbd.length() > 0){
								sbd.append(";");
							}
							sbd.append("第"+(i+1)+"页"+arg[2]+"列");
						}
					}
				}else{
					sbd.append("第"+(i+1)+"页第一行为空!");
				}
			}else{
				sbd.append("第"+(i+1)+"页为空!");
			}
		}
		configColumn = configBean.getContentColumnList();
		if(configColumn!=null){
			for (int i = configBean.getStartSheet() - 1; i < configBean.getEndSheet(); i++) {
				Sheet shSet = workbook.getSheetAt(i);
				if (shSet != null) {
					Row row = shSet.getRow(0);
					if (row != null) {
						Cell titleCell=null;
						for (Object[] arg : configColumn) {
							titleCell = row.getCell(Integer.parseInt(arg[1].toString())-1);
							if(titleCell==null || titleCell.getStringCellValue()==null 
									|| !titleCell.getStringCellValue().equals(arg[3].toString().trim())){
								if(sbd.length() > 0){
									sbd.append(";");
								}
								sbd.append("第"+(i+1)+"页"+arg[1]+"列");
							}
						}
					} else {
						sbd.append("第" + (i + 1) + "页第一行为空!");
					}
				} else {
					sbd.append("第" + (i + 1) + "页为空!");
				}
			}
		}
		if(sbd.length()>0){
			sbd.append(";列头和配置文件不符!");
		}
	}
	
	/**
	 * 根据文档格式判断如何获取用例内容
	 * 
	 * @param shSetData
	 *            工作表数据
	 * @param configBean
	 *            用例导入用例数据配置信息
	 * @param caseList
	 *            存放用例的列表
	 * @param orderId
	 *            用例顺序
	 * @param type 是否有多个附件
	 * @param zipPath 附件路径
	 * @param projectId 项目id
	 * @param reqCodeGroup 需求编码对应需求id
	 * @param attList 自定义属性记录
	 * @param userName 用户名
	 * @param caseFilePath 用例文件保存路径
	 * @throws Exception
	 *             抛出异常
	 */
	private void getCaseInfoFromSheet(Sheet shSetData,
			CaseConfigBean configBean, List<CaseBean> caseList, int orderId, String type, String zipPath,List<CaseBean> errCaseList,
			int projectId, Map<String,Integer> reqCodeGroup,Map<String, AttriButeTable> attList, String userName,String caseFilePath,
			Map<String,Integer> caseName) throws Exception {
		// Walks an .xls sheet from the 0-based index startRow - 1 up to getLastRowNum, which is
		// 0-based and inclusive, skipping missing rows one at a time. Each case read returns the
		// index of the next case row, past its step rows. The batch is flushed at 500 cases or
		// when the returned index equals the last row number. Reading stops once more than 100
		// rows have been rejected.
		CaseBean child = null;
		int i = configBean.getStartRow()-1;
		Row hssfRow = null;
		hssfRow = shSetData.getRow(i);
		while (i <= shSetData.getLastRowNum()) {
			if (hssfRow == null) {
				i++;
				hssfRow = shSetData.getRow(i);
				continue;
			}
			child = new CaseBean();
			// The reader itself appends the case to caseList or errCaseList, or to neither when
			// the row was blank.
			i =  getCaseInfoByOnlySetContent(configBean, hssfRow, i, child,type, zipPath,projectId,reqCodeGroup,attList,shSetData,errCaseList,caseList,caseName);
			if(errCaseList.size()>100){
				return;
			}
			// setCaseInfo runs before the insert so every case has its parent id and tier;
			// attachment records are added only for zip imports.
			if(caseList.size()>=500 || i==shSetData.getLastRowNum()){
				Long l1 = System.currentTimeMillis();
				this.setCaseInfo(caseList,configBean.getSplitFlag(), userName, projectId, "", 0, configBean);
				this.configDAO.addCaseToDB(caseList, userName, projectId);
				if("zip".equals(type)){
					this.configDAO.addRequirementFile(caseList,userName,zipPath,caseFilePath,projectId);
				}
				Long l2 = System.currentTimeMillis();
				System.out.println("500条数据插入用时:"+(l2-l1));
				caseList.removeAll(caseList);
			}
			hssfRow = shSetData.getRow(i);
		}
	}
	
	private void getCaseInfoFromSheetSax(List<String[]> shSetData,
			CaseConfigBean configBean, List<CaseBean> caseList, int orderId,String type, List<CaseBean> errCaseList,
			int projectId, Map<String, Integer> reqCodeGroup,Map<String, AttriButeTable> attList, String userName,
			String reqPath,Map<String,Integer> caseNames, List<String> users) throws Exception {
		// Performs the same walk as the .xls version, but over rows already read into string
		// arrays, where a null entry stands for a missing row and the end is the list size. Reads
		// are guarded against the end because List.get throws past it. Unlike the .xls version,
		// attachment records are not stored here.
		CaseBean child = null;
		int i = configBean.getStartRow() - 1;
		String[] hssfRow = null;
		hssfRow = shSetData.get(i);
		while (i < shSetData.size()) {
			if (hssfRow == null) {
				i++;
				if (i < shSetData.size()) {
					hssfRow = shSetData.get(i);
				}
				continue;
			}
			child = new CaseBean();
			child.setFlag(4);
			i =  getCaseInfoByOnlySetContentSax(configBean, hssfRow, i, child,type, projectId,attList, shSetData,reqCodeGroup, caseNames,errCaseList,users,caseList);
			//如果错误用例超过100条
			if(errCaseList.size()>100){
				return;
			}
			// i equals the list size when the last case's steps ran to the end of the data, which
			// triggers the final flush.
			if(caseList.size()>=500 || i==shSetData.size()){
				Long l1 = System.currentTimeMillis();
				this.setCaseInfo(caseList,configBean.getSplitFlag(), userName, projectId, "", 0, configBean);
				this.configDAO.addCaseToDB(caseList, userName, projectId);
				Long l2 = System.currentTimeMillis();
				System.out.println("500条数据插入用时:"+(l2-l1));
				caseList.removeAll(caseList);
			}
			if (i < shSetData.size()) {
				hssfRow = shSetData.get(i);
			}
		}
	}
	
	//只在第一行下面依次设置内容 用于针对Excel2007以上
	private int getCaseInfoByOnlySetContentSax(CaseConfigBean configBean, String[] hssfRow, int i, CaseBean child,
			String type, int projectId, Map<String, AttriButeTable> attList,List<String[]> shSetData, Map<String, Integer> reqCodeGroup,
			Map<String,Integer> caseNames, List<CaseBean> errCaseList,List<String> users, List<CaseBean> caseList) throws Exception {
		// Validates one .xlsx case row and its step rows. Each config entry ob gives the property
		// id (ob[0]), the 1-based column (ob[2]), 0 for a fixed or another value for a custom
		// column (ob[3]), the title (ob[4]) and, for custom columns, the attribute key (ob[5]).
		// Every checked cell records a flag through setColumnFlag for the error file. rowIsNull
		// turns false when any recognised cell holds data, and the case is filed as valid or
		// rejected at the end.
		String cell = null;
		// Index 0 keeps the group column and index 1 the name column; getCaseContentStepSax uses
		// them to tell a new case row from a step row. Index 0 stays null while the group cell is
		// blank.
		Integer[] ColumnIndex = new Integer[2];
		String groupName="";
		String caseName="";
		boolean rowIsNull=true;
		try {
			for (Object[] ob : configBean.getCaseColumList()) {
				cell = hssfRow[Integer.parseInt(ob[2].toString()) - 1];
				if (Integer.parseInt(ob[3].toString()) == 0) {
					switch (Integer.parseInt(ob[0].toString())) {
					case 1:
						// The group is required. One leading "/" is removed, so "/A/B" is stored
						// as "A/B", while the flag keeps the text as typed.
						if(cell==null||"".equals(cell)){
							child.setType(1);
							child.setColumnFlag(1, "1", "", "目录名不能为空!");
						}else{
							rowIsNull = false;
							child.setColumnFlag(1, "0", cell, "");
							if(cell!=null && cell.startsWith("/")){
								cell = cell.replaceFirst("/", "");
							}
							child.setGroup_Name(cell);
							groupName = cell;
							ColumnIndex[0]=Integer.parseInt(ob[2].toString()) - 1;
						}
						break;
					// The name is required and limited to 100 characters; line breaks are removed
					// from the stored name, so a cell "log\nin" becomes "login".
					case 2:
						ColumnIndex[1] = Integer.parseInt(ob[2].toString().trim()) - 1;
						if (cell==null || "".equals(cell)) {
							child.setType(1);
							child.setColumnFlag(Integer.parseInt(ob[0].toString()), "1", "","用例名称不能为空");
						} else {
							rowIsNull = false;
							caseName = cell;
							if(cell.length()>100){
								child.setType(1);
								child.setColumnFlag(Integer.parseInt(ob[0].toString()), "1", cell,"用例名称不能超过100字符");
							}else{
								child.setCaseName(cell.replaceAll("\n", ""));
								child.setColumnFlag(Integer.parseInt(ob[0].toString()), "0", cell,"");
							}
						}
						break;
					case 4:
						// The description is optional and limited to 200 characters; because
						// setDescription runs after the check, the text is stored even when too
						// long.
						if (cell!=null && !"".equals(cell)) {
							rowIsNull = false;
							if(cell.length()>200){
								child.setType(1);
								child.setColumnFlag(4, "1", cell,"用例描述长度不能超过200字符");
							}else{
								child.setColumnFlag(4, "0", cell,"");
							}
						}
						child.setDescription(cell);
						break; 
					case 5:
						// Null becomes an empty string so the 100-character check cannot fail on a
						// missing cell.
						cell = cell==null?"":cell;
						if (!"".equals(cell)) {
							rowIsNull = false;
						}
						if(cell.length()>100){
							child.setType(1);
							child.setColumnFlag(Integer.parseInt(ob[0].toString()), "1", cell,"前提条件长度不能超过100字符");
						}else{
							child.setPrecondition(cell);
							child.setColumnFlag(Integer.parseInt(ob[0].toString()), "0", cell,"");
						}
						break;
					
					case 19:
						// The requirement code is required and must be a key of reqCodeGroup; its
						// id is stored on the case.
						if (cell==null || "".equals(cell)) {
							child.setType(1);
							child.setColumnFlag(19, "1", "","需求编码不能为空");
						}else{
							if(!reqCodeGroup.containsKey(cell)){
								child.setType(1);
								child.setColumnFlag(19, "1", cell,"需求编码不存在");
							}else{
								child.setReqId(reqCodeGroup.get(cell));
								child.setColumnFlag(19, "0", cell,"");
								rowIsNull = false;
							}
						}
						break;
					}
				} else {
					// Custom columns are matched to attribute definitions by trimmed title; a
					// title with no definition is skipped without a flag.
					AttriButeTable at = attList.get(ob[4].toString().trim());
					if (at == null) {
						continue;
					}
					// For a required attribute, a blank cell takes the definition's default and is
					// rejected only when no default is set. A filled cell is limited to 75
					// characters and then checked by display type.
					if (at.getRequired() == 1) {
						if (cell==null || "".equals(cell.trim())) {
							if (at.getDefaultValue() == null || "".equals(at.getDefaultValue().trim())) {
								child.setType(1);
								child.setColumnFlag(Integer.parseInt(ob[0].toString()), "1", "","该自定义属性为必填项且系统未设定默认值");
							}else{
								child.setAttributeMap(Integer.parseInt(ob[5].toString()), at.getDefaultValue());
								child.setColumnFlag(Integer.parseInt(ob[0].toString()), "0", "","");
							}
						}else{
							rowIsNull = false;
							if(cell.length()>75){
								child.setType(1);
								child.setColumnFlag(Integer.parseInt(ob[0].toString()), "1", cell,"该自定义属性值长度不能超过75个字符");
							}else{
								boolean b = false;
								if (at.getShowType() == 2) {
									// Display type 2 is a choice list: abDesc holds options
									// separated by ";", and the trimmed cell must equal one
									// trimmed option, so " Low " matches "High;Low". The untrimmed
									// cell is what gets stored.
									String[] descs = at.getAbDesc().split(";");
									for (String s : descs) {
										if (s.trim().equals(cell.trim())) {
											b = true;
										}
									}
									if (b) {
										child.setAttributeMap(Integer.parseInt(ob[5].toString()), cell);
										child.setColumnFlag(Integer.parseInt(ob[0].toString()), "0", cell,"");
									} else {
										child.setType(1);
										child.setColumnFlag(Integer.parseInt(ob[0].toString()), "1", cell,"该自定义属性值不在选项范围内");
									}
								} else if (at.getShowType() == 3) {
									// Display type 3 cells must pass StringUtil.isOK, and the
									// rejection message names a time format; any other display
									// type accepts the text as it is.
									b = StringUtil.isOK(cell);
									if (b) {
										child.setAttributeMap(Integer.parseInt(ob[5].toString()), cell);
										child.setColumnFlag(Integer.parseInt(ob[0].toString()), "0", cell,"");
									} else {
										child.setType(1);
										child.setColumnFlag(Integer.parseInt(ob[0].toString()), "1", cell,"不正确的时间类型");
									}
								} else {
									child.setAttributeMap(Integer.parseInt(ob[5].toString()), cell);
									child.setColumnFlag(Integer.parseInt(ob[0].toString()), "0", cell,"");
								}
							}
						}
					} else {
						// For an optional attribute, a blank cell stores the default, or "" when
						// none is set, and is never flagged.
						if (cell==null || "".equals(cell.trim())) {
							if(at.getDefaultValue()==null || "".equals(at.getDefaultValue().trim())){
								child.setAttributeMap(Integer.parseInt(ob[5].toString()), "");
							}else{
								child.setAttributeMap(Integer.parseInt(ob[5].toString()), at.getDefaultValue());
							}
							child.setColumnFlag(Integer.parseInt(ob[0].toString()), "0", "","");
						} else {
							rowIsNull = false;
							if(cell.length()>75){
								child.setType(1);
								child.setColumnFlag(Integer.parseInt(ob[0].toString()), "1", cell,"该自定义属性值长度不能超过75字符");
							}else{
								boolean b = false;
								if (at.getShowType() == 2) {
									String[] descs = at.getAbDesc().split(";");
									for (String s : descs) {
										if (s.trim().equals(cell.trim())) {
											b = true;
										}
									}
									if (b) {
										child.setAttributeMap(Integer.parseInt(ob[5].toString()), cell);
										child.setColumnFlag(Integer.parseInt(ob[0].toString()), "0", cell,"");
									} else {
										child.setType(1);
										child.setColumnFlag(Integer.parseInt(ob[0].toString()), "1", cell,"该自定义属性值不在选择项范围内");
									}
								} else if (at.getShowType() == 3) {
									b = StringUtil.isOK(cell);
									if (b) {
										child.setAttributeMap(Integer.parseInt(ob[5].toString()), cell);
										child.setColumnFlag(Integer.parseInt(ob[0].toString()), "0", cell,"");
									} else {
										child.setType(1);
										child.setColumnFlag(Integer.parseInt(ob[0].toString()), "1", cell,"不正确的时间类型");
									}
								} else {
									child.setAttributeMap(Integer.parseInt(ob[5].toString()), cell);
									child.setColumnFlag(Integer.parseInt(ob[0].toString()), "0", cell,"");
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			// A failure on any cell rejects the whole case but does not stop the read, so the step
			// rows are still consumed and the returned index moves past this case.
			log.error(ex.getMessage());
			ex.printStackTrace();
			child.setType(1);
		}
		//获取步骤数据
		i = this.getCaseContentStepSax(configBean, shSetData, i, child, ColumnIndex);
		// The key joins group and name with no separator. The first occurrence is registered; a
		// later one with the same key and a non-empty name is rejected as a duplicate.
		String tmpKey = groupName.concat(caseName);
		if(child.getCaseName()!=null && !"".equals(child.getCaseName()) && caseNames.containsKey(tmpKey)){
			child.setType(1);
			child.setColumnFlag(2, "1", child.getCaseName(), "用例名称重复");
		}else{
			caseNames.put(tmpKey,1);
		}
		// A row with no recognised data and no steps is dropped without any message.
		if(!rowIsNull || (child.getSteps()!=null && child.getSteps().size()>0)){
			if(child.getType()==0){
				caseList.add(child);
			}else{
				errCaseList.add(child);
			}
		}
		return i;
	}
	
	
	/**
	 * Reads steps from the list, starting at the case row itself. Each later row is a step only
	 * while its group and name cells are both blank; a row with either filled starts the next
	 * case, and its index is returned. A step is kept when step, description or expected result is
	 * non-empty, and a rejected step rejects its case. A case on row 5 with steps on rows 5 to 7
	 * and the next case on row 8 returns 8.
	 */
	private int getCaseContentStepSax(CaseConfigBean configBean, List<String[]> shSetData, int i, CaseBean caseBean, Integer[] ColumnIndex) {
		String[] hssfRow = null;
		String cell = null;
		boolean isFierst = true;
		// Without content columns a case is a single row, so the next case starts one row below.
		if(configBean.getContentColumnList()!=null){
			hssfRow = shSetData.get(i);
			ManualCase mcase = null;
			while(hssfRow != null){
				String module = null;
				if(ColumnIndex[0]!=null){
					cell = hssfRow[ColumnIndex[0]];
				}
				if(ColumnIndex[1]!=null){
					module = hssfRow[ColumnIndex[1]];
				}
				// The first pass starts a step even though the case row has its name filled.
				if(!((cell!=null&&!cell.equals("")) || (module != null&&!module.equals("")))||isFierst){
					mcase = new ManualCase();
					isFierst = false;
				}else{
					return i;
				}
				if(mcase!=null){
					for (Object[] ob : configBean.getContentColumnList()) {
						cell = hssfRow[Integer.parseInt(ob[1].toString()) - 1];
						switch (Integer.parseInt(ob[0].toString())) {
						case 7:
							mcase.setStep(cell);
							if(cell==null||"".equals(cell)){
								mcase.setType(1);
								mcase.setManualFlag(7, "1", "","步骤名称不能为空");
							}else{
								if(cell.length()>200){
									mcase.setType(1);
									mcase.setManualFlag(7, "1", cell,"步骤名称长度不能超过200字符");
								}else{
									mcase.setManualFlag(7, "0", cell,"");
								}
							}
							break;
						case 8:
							// A missing cell becomes "" so the 200-character limit can be checked;
							// step data and expected result are optional.
							cell = cell==null?"":cell;
							mcase.setDescription(cell);
							if(cell.length()>200){
								mcase.setType(1);
								mcase.setManualFlag(8, "1", cell,"步骤数据长度不能超过200字符");
							}else{
								mcase.setManualFlag(8, "0", cell,"");
							}
							break;
						case 9:
							cell = cell==null?"":cell;
							mcase.setExpectedResult(cell);
							if(cell.length()>200){
								mcase.setType(1);
								mcase.setManualFlag(9, "1", cell,"预期结果长度不能超过200字符");
							}else{
								mcase.setManualFlag(9, "0", cell,"");
							}
							break;
						}
					}
					if(mcase.getStep()!=null && !mcase.getStep().equals("")
							|| (mcase.getExpectedResult()!=null&&!mcase.getExpectedResult().equals(""))
							|| (mcase.getDescription()!=null&&!mcase.getDescription().equals(""))){
						if(mcase.getType()==1){
							caseBean.setType(1);
						}
						caseBean.addChildStep(mcase);
					}
				}
				mcase=null;
				if(i < shSetData.size()-1){
					hssfRow = shSetData.get(i+1);
				}else{
					hssfRow =null;
				}
				i++;
			}
		}else
			i++;
		return i;
	}

	// 只在第一行下面依次设置内容 用于针对Excel2003
	private int getCaseInfoByOnlySetContent(CaseConfigBean configBean, Row hssfRow, int i, CaseBean child,
			String type,String zipPath,int projectId, Map<String,Integer> reqCodeGroup,Map<String, AttriButeTable> attList,
			Sheet shSetData, List<CaseBean> errCaseList, List<CaseBean> caseList, Map<String,Integer> caseNameMap) throws Exception {
		// Validates one .xls case row, reading every cell through getStringCellValue. Compared
		// with the .xlsx reader, group names also turn "\" into "/" and lose line breaks,
		// description and precondition are stored only within their limits, attachments are
		// handled for zip imports, and custom columns record flags with setAttColumnFlag.
		// nameColumnIndex tells getCaseContentStep where the next case begins.
		Cell cell = null;
		Integer nameColumnIndex = -1;
		boolean rowIsNull = true;
		try {
			for (Object[] ob : configBean.getCaseColumList()) {
				cell = hssfRow.getCell(Integer.parseInt(ob[2].toString()) - 1);
				if (Integer.parseInt(ob[3].toString()) == 0) {
					switch (Integer.parseInt(ob[0].toString())) {
					case 1:
						String groupName  = getStringCellValue(cell);
						if("".equals(groupName)){
							child.setType(1);
							child.setColumnFlag(1, "1", "", "用例目录不能为空");
						}else{
							rowIsNull = false;
						// "A\B" and "A/B" therefore name the same directory, and the flag keeps
						// the converted text.
						groupName = groupName.replaceAll("\\\\", "/").replaceAll("\n", "");
						child.setColumnFlag(1, "0", groupName, "");
						if(groupName.startsWith("/")){
							groupName = groupName.replaceFirst("/", "");
						}
						child.setGroup_Name(groupName);
						}
						break;
					case 2:
						nameColumnIndex = Integer.parseInt(ob[2].toString().trim()) - 1; 
						String caseName = getStringCellValue(cell);
						if("".equals(caseName)){
							child.setType(1);
							child.setColumnFlag(2, "1", "", "用例名不能为空");
						}else if(caseName.length()>100){
							child.setType(1);
							child.setColumnFlag(2, "1", caseName, "用例名长度不能超过100字符");
						}else{
							rowIsNull = false;
							child.setCaseName(caseName.replaceAll("\n", ""));
							child.setColumnFlag(2, "0", caseName, "");
						}
						break;
					case 4:
						String desc = getStringCellValue(cell);
						if(desc.length()>200){
							child.setType(1);
							child.setColumnFlag(4, "1", desc, "用例描述长度不能超过200字符");
						}else{
							rowIsNull = false;
							child.setDescription(desc);
							child.setColumnFlag(4, "0", desc, "");
						}
						break;
					case 5:
						String prestr = getStringCellValue(cell);
						if(prestr.length()>100){
							child.setType(1);
							child.setColumnFlag(5, "1", prestr, "前提条件长度不能超过100字符");
						}else{
							rowIsNull = false;
							child.setPrecondition(prestr);
							child.setColumnFlag(5, "0", prestr, "");
						}
						break;
					case 17:
						// The cell lists file names separated by ";", and each must match a file
						// in zipPath's directory exactly. The save path keeps the directory's
						// split parts from the fourth on, so "/data/up/case/123/x.zip" gives
						// "case/123/". Sizes are whole kilobytes. An empty cell rejects the case
						// without a column flag.
						if(type.equals("zip")){
							List<FileManage> fileList = null;
							String fileName  = getStringCellValue(cell);
							if(fileName!=null && !"".equals(fileName)){
								String[] arr = fileName.split("\\;");
								if(arr.length>0){
									fileList = new ArrayList<FileManage>();
									zipPath = zipPath.substring(0,zipPath.lastIndexOf("/"));
									File file = new File(zipPath);
									String[] nameArr = file.list();
									String[] arrPath = zipPath.split("/");
									String savePath = "";
									for(int j=0;j<arrPath.length;j++){
										if(j >= 3){
											savePath += arrPath[j]+"/";
										}
									}
									for(int x=0;x<arr.length;x++){
										for(int y=0;y<nameArr.length;y++){
											if(arr[x].equals(nameArr[y])){
												FileManage file1 = new FileManage();
												file1.setFileName(arr[x]);
												file1.setModuleType(4);
												file1.setFileType(getFileType(arr[x]));
												file1.setSavePath(savePath);
												file1.setSize(new File(zipPath, arr[x]).length()/1024+"");
												fileList.add(file1);
											}
										}
									}
								}
								if(fileList!=null && fileList.size()>0){
									child.setFile(fileList);
								}
							}else{
								child.setType(1);
							}
						}
						break;
					case 19: 
						String reqCode = getStringCellValue(cell); 
						if("".equals(reqCode)){
							child.setType(1);
							child.setColumnFlag(19, "1", "", "需求编码不能为空");
						}else	if(!reqCodeGroup.containsKey(reqCode)){
							child.setType(1);
							child.setColumnFlag(19, "1", reqCode, "需求编码不存在");
						}else{
							child.setReqId(reqCodeGroup.get(reqCode));
							child.setColumnFlag(19, "0", reqCode, "");
							rowIsNull =false;
						}
						break;
					}
				} else {
					AttriButeTable at = attList.get(ob[4].toString().trim());
					if (at == null) {
						continue;
					}
					// For a required attribute, a blank cell takes the default or is rejected. A
					// filled cell is checked by display type as in the .xlsx reader, but without a
					// length limit.
					if (at.getRequired() == 1) {
						String  value =getStringCellValue(cell);
						if ("".equals(value.trim())) {
							if (at.getDefaultValue() == null || "".equals(at.getDefaultValue().trim())) {
								child.setType(1);
								child.setAttColumnFlag(Integer.parseInt(ob[0].toString()), "1", "", "此自定义属性为必填项");
							}else{
								child.setAttributeMap(Integer.parseInt(ob[5].toString()), at.getDefaultValue());
							}
						}else{
							rowIsNull = false;
							boolean b = false;
							if (at.getShowType() == 2) {
								String[] descs = at.getAbDesc().split(";");
								for (String s : descs) {
									if (s.trim().equals(value.trim())) {
										b = true;
									}
								}
								if (b) {
									child.setAttributeMap(Integer.parseInt(ob[5].toString()), value);
									child.setAttColumnFlag(Integer.parseInt(ob[0].toString()), "0", value, "");
								} else {
									child.setType(1);
									child.setAttColumnFlag(Integer.parseInt(ob[0].toString()), "1", value, "自定义属性值不在范围内");
								}
							} else if (at.getShowType() == 3) {
								b = StringUtil.isOK(value);
								if (b) {
									child.setAttributeMap(Integer.parseInt(ob[5].toString()),value);
									child.setAttColumnFlag(Integer.parseInt(ob[0].toString()), "0", value, "");
								} else {
									child.setType(1);
									child.setAttColumnFlag(Integer.parseInt(ob[0].toString()), "1", value, "时间格式不正确");
								}
							} else {
								child.setAttributeMap(Integer.parseInt(ob[5].toString()),value);
								child.setAttColumnFlag(Integer.parseInt(ob[0].toString()), "0", value, "");
							}
						}
					} else {
						// For an optional attribute, even a blank cell goes through the
						// display-type check, so under type 2 a blank passes only if the option
						// list contains an empty option.
						String value =getStringCellValue(cell);
						if(!"".equals(value)){
							rowIsNull = false;
						}
							boolean b = false;
							if (at.getShowType() == 2) {
								String[] descs = at.getAbDesc().split(";");
								for (String s : descs) {
									if (s.trim().equals(value.trim())) {
										b = true;
									}
								}
								if (b) {
									child.setAttributeMap(Integer.parseInt(ob[5].toString()), value);
									child.setAttColumnFlag(Integer.parseInt(ob[0].toString()), "0", value,"");
								} else {
									child.setType(1);
									child.setAttColumnFlag(Integer.parseInt(ob[0].toString()), "1", value,"自定义属性值不在范围内");
								}
							} else if (at.getShowType() == 3) {
								b = StringUtil.isOK(value);
								if (b) {
									child.setAttributeMap(Integer.parseInt(ob[5].toString()),value);
									child.setAttColumnFlag(Integer.parseInt(ob[0].toString()), "0", value, "");
								} else {
									child.setType(1);
									child.setAttColumnFlag(Integer.parseInt(ob[0].toString()), "1", value, "时间格式不正确");
								}
							} else {
								child.setAttributeMap(Integer.parseInt(ob[5].toString()),value);
								child.setAttColumnFlag(Integer.parseInt(ob[0].toString()), "0", value, "");
							}
						}
				} 

			}
		} catch (Exception ex) {
			// Any exception rejects the case, but the steps are still read so the row index
			// advances.
			log.error(ex.getMessage());
			org.jfree.util.Log.error(ex.getMessage());
			ex.printStackTrace();
			child.setType(1);
		}
		
		// 添加子步骤  
		i = getCaseContentStep(configBean, shSetData, i, child,nameColumnIndex);
		// Duplicates are detected on group name joined directly to case name, across the whole
		// file; the first occurrence is kept.
		if(caseNameMap.containsKey(child.getGroup_Name().concat(child.getCaseName()))){
			child.setType(1);
			child.setColumnFlag(2, "1", child.getCaseName(), "用例名重复");
		}else{
			caseNameMap.put(child.getGroup_Name().concat(child.getCaseName()), 0);
		}
		//如果整行为空，则为空行，处理时直接跳过
		if(!rowIsNull ||  (child.getSteps()!=null && child.getSteps().size()>0)){
			if(child.getType()==1){
				errCaseList.add(child);
			}else{
				caseList.add(child);
			}
		}
		return i;

	}

	/**
	 * Maps the lowercased extension after the last "." to a type code from 1 to 8: "Spec.DOCX"
	 * gives 1 and "photo.png" gives 7. A name without a dot is compared whole, so "readme" gives
	 * 8, the code for anything not listed.
	 */
	private Integer getFileType(String fileName) {
		int type = 0;
		String formatType = fileName.substring(fileName.lastIndexOf(".")+1).toLowerCase();
		if("doc".equals(formatType) || "docx".equals(formatType)){
			type = 1;
		}else if("xls".equals(formatType) || "xlsx".equals(formatType)){
			type = 2;
		}else if("rar".equals(formatType)){
			type =3;
		}else if("gif".equals(formatType) || "jpg".equals(formatType)){
			type = 4;
		}else if("ppt".equals(formatType)){
			type = 5;
		}else if("txt".equals(formatType)){
			type =6;
		}else if("bmp".equals(formatType) || "png".equals(formatType)){
			type = 7;
		}else{
			type = 8;
		}
		return type;
	}

	/**
	 * 获取用例内容（指除用例名之外的信息）
	 * 
	 * @param configBean
	 *            用例配置信息
	 * @param shSetData
	 *            工作表数据
	 * @param i
	 *            当前行
	 * @param caseBean
	 *            用例bean
	 * @param nameColumnIndex
	 *            用例名所在列
	 */
	private int getCaseContentStep(CaseConfigBean configBean, Sheet shSetData, int i, CaseBean caseBean,int nameColumnIndex) {
		// Reads .xls step rows, beginning with the case row. A later row ends the case when its
		// name cell is non-empty, and a missing row ends the sheet. The step name is required, and
		// step, description and expected result are each limited to 200 characters. A row becomes
		// a step if any of the three was stored, and a rejected step rejects the case. Returns the
		// index of the next case row.
		Row hssfRow = null;
		Cell cell = null;
		boolean isFierst = true;
		// Without content columns the case takes one row and the next case starts right below.
		if(configBean.getContentColumnList()!=null){
			hssfRow = shSetData.getRow(i);
			ManualCase mcase = null;
			while(hssfRow != null){
				cell = hssfRow.getCell(nameColumnIndex);
				String name = getStringCellValue(cell);
				// The case row itself passes this test because of isFierst, even though its name
				// is filled.
				if(name!=null && !name.equals("") && !isFierst){
					return i;
				}
				mcase = new ManualCase();
				isFierst = false;
				if(mcase!=null){
					for (Object[] ob : configBean.getContentColumnList()) {
						cell = hssfRow.getCell(Integer.parseInt(ob[1].toString()) - 1);
						String value = getStringCellValue(cell);
						switch (Integer.parseInt(ob[0].toString())) {
						case 7:
							if("".equals(value)){
								mcase.setType(1);
								mcase.setManualFlag(7, "1", value,"步骤名称不能为空");
							}else{
								if(value.length()>200){
									mcase.setType(1);
									mcase.setManualFlag(7, "1", value,"步骤名称长度不能超过200字符");
								}else{
									mcase.setStep(value);
									mcase.setManualFlag(7, "0", value,"");
								}
							}
							break;
						case 8:
							if(value.length()>200){
								mcase.setType(1);
								mcase.setManualFlag(8, "1", value,"步骤描述长度不能超过200字符");
							}else{
								mcase.setDescription(value);
								mcase.setManualFlag(8, "0", value,"");
							}
							break;
						case 9:
							if(value.length()>200){
								mcase.setType(1);
								mcase.setManualFlag(9, "1", value,"预期结果长度不能超过200字符");
							}else{
								mcase.setExpectedResult(value);
								mcase.setManualFlag(9, "0", value,"");
							}
							break;
						}
					}
					if(mcase.getStep()!=null && !mcase.getStep().equals("")
							|| (mcase.getExpectedResult()!=null&&!mcase.getExpectedResult().equals(""))
							|| (mcase.getDescription()!=null&&!mcase.getDescription().equals(""))){
						if(mcase.getType()==1){
							caseBean.setType(1);
						}
						caseBean.addChildStep(mcase);
					}
				}
				mcase=null;
				// Every row up to the next named row is consumed, including rows with no step
				// data, which add no step.
				i++;
				hssfRow = shSetData.getRow(i);
			}
		}else
			i++;
		return i;
	}


	/**
	 * 根据格式获取用例名称和目录（适用于用例名称和目录格式在某个单元格中）
	 * 
	 * @param shSetData
	 *            工作表数据
	 * @param configBean
	 *            用例导入配置信息
	 * @param i
	 *            当前行
	 * @return 处理后的当前行
	 * @throws Exception
	 *             抛出异常
	 */
	private int getCaseInfoBySetFormHead(CaseConfigBean configBean, Sheet shSetData, int i, CaseBean child)
			throws Exception {
		// In head mode the case name is read at offsets caseRowIndex and caseColumnIndex, 1-based
		// and relative to the head's first row i. With supportPath 1 the text after the last
		// separator is the name and the text before it the group, so "A\B\login" with "/" gives
		// group "A/B" and name "login". An empty cell or an empty group throws.
		String caseName = getCellStringValue(shSetData, i + configBean.getCaseRowIndex() - 1,
				configBean.getCaseColumnIndex() - 1);
		if (configBean.getSupportPath() == 1) {
			if (caseName == null || "".equals(caseName))
				throw new Exception("case_name_is_null");
			caseName = caseName.replaceAll("\\\\", "/");
			int index = caseName.lastIndexOf(configBean.getSplitFlag());
			child.setCaseName(caseName.substring(index + configBean.getSplitFlag().length()));
			child.setGroup_Name(caseName.substring(0, index));
			if (child.getGroup_Name() == null || "".equals(child.getGroup_Name()))
				throw new Exception("group_name_is_null");
			
		} else {
			child.setCaseName(caseName);

		}
		System.out.println(".........caseName:" + child.getCaseName() + ".........groupName:" + child.getGroup_Name()
				+ "........行号：" + i);
		// Head fields are read ob[1] rows below the head's first row, in column ob[2]; custom
		// attributes are keyed by ob[0]. After the head, reading jumps headRowNum rows to the
		// steps.
		if (configBean.getCaseColumList() != null) {
			for (Object[] ob : configBean.getCaseColumList()) {
				if (Integer.parseInt(ob[3].toString()) == 0) {
					switch (Integer.parseInt(ob[0].toString())) {
					case 3:
						child.setVersion(getCellStringValue(shSetData, i + Integer.parseInt(ob[1].toString()) - 1,
								Integer.parseInt(ob[2].toString()) - 1));
						break;
					case 4:
						child.setDescription(getCellStringValue(shSetData, i + Integer.parseInt(ob[1].toString()) - 1,
								Integer.parseInt(ob[2].toString()) - 1));
						break;
					case 5:
						child.setPrecondition(getCellStringValue(shSetData, i + Integer.parseInt(ob[1].toString()) - 1,
								Integer.parseInt(ob[2].toString()) - 1));
						break;
					}
				} else {
					child.setAttributeMap(Integer.parseInt(ob[0].toString()),
							getCellStringValue(shSetData, i + Integer.parseInt(ob[1].toString()) - 1,
									Integer.parseInt(ob[2].toString()) - 1));
				}
			}
		}
		i += configBean.getHeadRowNum();
		i = getCaseSteps(configBean, shSetData, i, child);
		return i;
	}

	/**
	 * Reads head-mode steps, where column A of each row decides. With caseContinue 1 a new step
	 * starts when the marker begins with startStr, and with 2 when it is numeric; with 3 any
	 * non-empty marker ends the case. Other non-empty text also ends the case, as does a run of
	 * more than 20 rows with blank markers. A step is added once its step text is non-null.
	 * Returns the row where reading stopped.
	 */
	private int getCaseSteps(CaseConfigBean configBean, Sheet shSetData,
			int i, CaseBean caseBean) {
		if (i > 30) {
			System.out.println("..............30行");
		}
		Row hssfRow = null;
		int count = 0;
		if (configBean.getContentColumnList() != null) {
			boolean isFinish = false;
			hssfRow = shSetData.getRow(i);
			ManualCase mcase = null;
			while (hssfRow != null) {
				String statFlag = getCellStringValue(shSetData, i, 0);
				if (!StringUtil.isEmpty(statFlag)) {
					switch (configBean.getCaseContinue()) {
					case 1:
						if (statFlag.startsWith(configBean.getStartStr())) {
							count = 0;
							mcase = new ManualCase();
						} else {
							if (statFlag != null && statFlag != "") {
								isFinish = true;
							} else {
								count++;
							}
						}
						break;
					case 2:
						if (StringUtil.isNumber(statFlag)) {
							count = 0;
							mcase = new ManualCase();
						} else {
							if (statFlag != null && statFlag != "") {
								isFinish = true;
							} else {
								count++;
							}
						}
						break;
					case 3:
						isFinish = true;
						break;
					}
				} else {
					count++;
				}
				if (count > 20) {
					isFinish = true;
				}
				if (isFinish) {
					return i;
				}
				if (mcase != null) {
					for (Object[] ob : configBean.getContentColumnList()) {
						switch (Integer.parseInt(ob[0].toString())) {
						case 7:
							mcase.setStep(getCellStringValue(shSetData, i,
									Integer.parseInt(ob[1].toString()) - 1));
							break;
						case 8:
							mcase.setDescription(getCellStringValue(shSetData,
									i, Integer.parseInt(ob[1].toString()) - 1));
							break;
						case 9:
							mcase.setExpectedResult(getCellStringValue(
									shSetData, i,
									Integer.parseInt(ob[1].toString()) - 1));
							break;
						}
					}
					if (mcase.getStep() != null) {
						caseBean.addChildStep(mcase);
						mcase = null;
					}
				}
				hssfRow = shSetData.getRow(i++);
			}
		} else
			i++;
		return i;
	}
	
	/**
	 * Export entry point. The "detail" array lists the columns to export: entries with a flag
	 * above 0 are custom attributes, turned into column_seq numbers through extendDAO, and the
	 * rest are base property ids. The file "Testcase" plus the time plus ".xls" is written under
	 * path plus "file/tmpFile/". Any failure returns flag false with errorInfo "create_file_fail"
	 * instead of throwing.
	 */
	public JSONObject outCaseToExcel(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String tier = param.getString("tier");
		int pkId = param.getInt("pkId");
		Integer projectId = param.getInt("projectId");
		String timeFolder = StringUtil.getTime().toString();
		String fileName = "Testcase".concat(timeFolder).concat(".xls");
		String path = param.getString("path");
		returnJson.put("timeFolder", timeFolder);
		//获取自定义属性对应的列
    	JSONArray attArray = param.getJSONArray("detail");
    	JSONArray attColumSeq = this.extendDAO.getAttributeColumnSeqById(attArray);
		try {
			List<Integer> dynamicIdList = new ArrayList<Integer>();
			List<Integer> baseIdList = new ArrayList<Integer>();
			List<String> titleList = new ArrayList<String>();
			List<String> basePropertiseNames = new ArrayList<String>(); 
			for(int i = 0; i < attArray.size(); i++){
				JSONObject json = attArray.getJSONObject(i);
				if(json.getInt("flag") > 0){
					// Each id match adds both a column number and its title, so dynamicIdList and
					// titleList stay parallel.
					for(int j = 0; j < attColumSeq.size(); j++){
						if(attColumSeq.getJSONObject(j).getInt("id") == json.getInt("id")){
							dynamicIdList.add(attColumSeq.getJSONObject(j).getInt("column_seq"));
							titleList.add(json.getString("abName"));
						}
					}
				}else{ 
					baseIdList.add(json.getInt("id"));
					basePropertiseNames.add(json.getString("abName"));
				}
			}
			/**
			 * 抽数据
			 */
			List<CaseDataItems> caseList = this.extractCaseData(projectId, pkId, tier,dynamicIdList);
			/**
			 * 写数据
			 */
			this.exportCaseDataToExcel(fileName,  path, caseList, projectId, titleList,basePropertiseNames,
					baseIdList,dynamicIdList);
			returnJson.put("fileName", fileName);
		}  catch (SQLException e) {
			log.error(e.getMessage());
			org.jfree.util.Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create_file_fail");
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			org.jfree.util.Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create_file_fail");
		}
		return returnJson;
	}
	
	 
	
	//用例导出到Excel
	private void exportCaseDataToExcel(String fileName, String path, List<CaseDataItems> list, Integer projectId, List<String> dynTitle,
			List<String> basePropertise,List<Integer> baseIdList, List<Integer> dynamicIdList) throws IOException {
		// Writes one sheet: a header of base titles then custom titles, then each case on its own
		// row. Base ids 0, 7, 8 and 9 are step columns and are filled later. Id 15 puts the first
		// test name on the case row and further names on new rows below in the same column. Custom
		// values follow the base columns.
		HSSFWorkbook workbook = new HSSFWorkbook();
    	HSSFSheet shReqData = workbook.createSheet();
    	// Column widths are in 1/256 of a character, so 5000 is about 19 characters, set for the
    	// first 11 columns.
    	for(int k = 0; k < 11; k++){
    		shReqData.setColumnWidth(k, 5000);
    	}
    	FileOutputStream fos = null;
    	HSSFRow rTitleRow = null;
    	int colindex_1 = 0;
    	rTitleRow = shReqData.createRow(0);
		for(String str : basePropertise){
			createCell(str, colindex_1++, rTitleRow);
		}
		for(String str : dynTitle){
			createCell(str, colindex_1++, rTitleRow);
		}
		int rowCount = 1;
		String value = "";
		boolean boo = false;
		for(CaseDataItems item : list){
			int tmpRowCount = rowCount;
			rTitleRow = shReqData.createRow(rowCount++);
			int index = 0;
			for(int c = 0; c < baseIdList.size(); c++){
				int id = baseIdList.get(c);
				if(id == 0 || id == 7 || id == 8 || id == 9){
					index++;
					continue;
				}else{
					value = "";
					switch (id) {
					case 1:
						value = item.getGroupName();
						break;
					case 16:
						value = item.getSceneName();
						break;
					case 2:
						value = item.getCaseName();
						break;
					case 4:
						value = item.getDescription();
						break;
					case 5:
						value = item.getPrecondition();
						break;
					case 6:
						value = String.valueOf(item.getPk_id());
						break;
					case 10:
						value = item.getCreatedUser();
						break;
					case 11:
						value = item.getCreatedDate();
						break;
					case 15:
						if (item.getTestName() != null) {
							value = String.valueOf(item.getTestName().size() > 0 ? item.getTestName().get(0) : "");
							boo = true;
						}
						break;
					case 19:
						value = item.getReqCode();
						break;
					case 3:
						value = item.getVersion();
						break;
					}
					index++;
					createCell(value, c, rTitleRow);
				}
			}
			if(boo){
				int indexx = -1;
				List<String> itm = item.getTestName();
				if (item.getTestName() != null) {
					for(int i=0;i<baseIdList.size();i++){
						if(baseIdList.get(i)==15){
							indexx = i;
						}
					}
					int count = itm.size();
					for(int j=0;j<count-1;j++){
						createCell(itm.get(j+1), indexx, shReqData.createRow(rowCount++));
					}
				}
			}
			// Only the first step column found is used: each step writes step, description and
			// expected result into it and the next two columns, so the step ids must be adjacent
			// in baseIdList. The first step shares the case row and later steps go on the rows
			// below.
			for(int c = 0; c < baseIdList.size(); c++){
				int id = baseIdList.get(c);
				if(id == 0 || id == 7 || id == 8 || id == 9 ){
					boolean isCreateNew = false;
					if(item.getSteps()!= null && item.getSteps().size() > 0){
						HSSFRow tmpRtitleRow = rTitleRow;
						int tmpIndex = c;
						for(int k = 0; k < item.getSteps().size(); k++){
							tmpIndex = c;
							ManualCase mcase = item.getSteps().get(k);
							if(isCreateNew){
								tmpRtitleRow = shReqData.getRow(tmpRowCount);
								if(tmpRtitleRow == null){
									tmpRtitleRow = shReqData.createRow(tmpRowCount);
								}
							}else{
								isCreateNew = true;
							}
							createCell(mcase.getStep(), tmpIndex++, tmpRtitleRow);
							createCell(mcase.getDescription(), tmpIndex++, tmpRtitleRow);
							createCell(mcase.getExpectedResult(), tmpIndex++, tmpRtitleRow);
							tmpRowCount++;
						}
					}
					break;
				}
			}
			if(dynamicIdList != null){
				for(int c = 0; c < dynamicIdList.size(); c++){
					int id = dynamicIdList.get(c);
					createCell(item.getAttribute().get(id),index++, rTitleRow);
				}
			}
			// The next case starts below whichever ran longer, test-name rows or step rows. With
			// base ids 1, 2, 7, 8 and 9, one custom column and a case on row 1 with two steps,
			// group and name go in columns 0 and 1, the steps in columns 2 to 4 on rows 1 and 2,
			// the custom value in column 5, and the next case on row 3.
			if(tmpRowCount > rowCount){
				rowCount = tmpRowCount;
			}
		}
		
		//生成一个文件 将内存里的数据写入磁盘
		try {
			// mkdir creates a single level, so path itself must exist; the two subfolders are
			// created in turn when missing.
			path = path.concat("file/");
			File file = new File(path);
			if(!file.exists()){
				file.mkdir();
			}
			path = path.concat("tmpFile/");
			file = new File(path);
			if(!file.exists()){
				file.mkdir();
			}
			fos = new FileOutputStream(path.concat(fileName));
			workbook.write(fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(fos!=null){
				fos.close();
			}
		}
	}
	
	/**
	 * 根据条件获取用例数据
	 * 
	 * @param projectId
	 *            项目Id
	 * @param pk_id
	 *            当前用例的父Id
	 * @param tier
	 *            当前用例的父层级编码
	 * @return 用例数据
	 * @throws SQLException 抛出异常
	 */
	public List<CaseDataItems> extractCaseData(Integer projectId, Integer pk_id, String tier,List<Integer> dynamicIdList)
			throws SQLException {
		// Uses the Hibernate session's JDBC connection for three reads in order: the selected
		// node's full path name, the cases beneath it, and each case's steps. The session is
		// closed in finally, even when a read throws.
		Connection conn = null;
		Session session = null;
		List<CaseDataItems> list = new ArrayList<CaseDataItems>();
		try {
			session = openSession();
			conn = session.connection();
			String fullName = this.getSelectNodeFullName(conn, pk_id, projectId);
			list = this.getAllCaseByTier(conn, pk_id, tier, projectId, fullName,dynamicIdList);
			this.getCaseOtherInfo(conn, projectId, list);
		} finally {
			closeSession(session);
		}
		return list;
	}
	
	/**
	 * 获取完整的选中节点名 （如 A/B/C , /代表路径）
	 * 
	 * @param conn
	 *            连接
	 * @param pkId
	 *            当前用例Id 即选中节点
	 * @param projectId
	 *            项目Id
	 * @return 完整的选中节点名 （如 A/B/C , /代表路径）
	 * @throws SQLException
	 */
	private String getSelectNodeFullName(Connection conn, Integer pkId, Integer projectId) throws SQLException {
		// Collects names from the node up to the top and reverses them, so a node C under B under
		// A gives "A/B/C". One prepared statement serves every level of the recursion.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sb = new StringBuffer();
		try {
			List<String> nameList = new ArrayList<String>();
			String sql = "select group_name,name,parent_Id from " + DefaultSchema.getDatabase(projectId) + ".allcase where pk_id = ? and project_id=?";
			pstmt = conn.prepareStatement(sql);
			this.getFullName(pstmt, pkId, projectId, nameList,false);
			for(int i=nameList.size()-1;i>=0;i--){
				sb.append(nameList.get(i)).append("/");
			}
			if(sb.length()>0)
				sb.deleteCharAt(sb.length()-1);
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			if (rset != null)
				rset.close();
			if (pstmt != null)
				pstmt.close();

		}
		return sb.toString();
	}
	
	/**
	 * 递归获取完整名称
	 * 
	 * @param pstmt
	 *            sql执行
	 * @param pkId
	 *            当前id
	 * @param projectId
	 *            项目Id
	 * @param nameList
	 *            名称列表
	 * @throws SQLException
	 *             抛出异常
	 */
	private void getFullName(PreparedStatement pstmt, Integer pkId, Integer projectId, List<String> nameList,boolean flag)
			throws SQLException {
		// The result set is drained into tmpList and closed before recursing, because executing
		// the same statement again for the parent closes its current result set. A parent id of 0
		// ends the climb. When flag is true the first name met is left out and flag is cleared, so
		// later names are kept.
		ResultSet rset = null;
		pstmt.setInt(1, pkId);
		pstmt.setInt(2, projectId);
		rset = pstmt.executeQuery();
		List<Object[]> tmpList = new ArrayList<Object[]>();
		while (rset.next()) {
			//传递进来的是用例的id  返回用例名 和它的父id  判断父id是否为0 为0结束递归
				tmpList.add(new Object[] { rset.getString("name"), rset.getInt("parent_Id") });
		}
		rset.close();
		if (tmpList.size() > 0) {
			for (Object[] ob : tmpList) {
					if(!flag)
						nameList.add(ob[0].toString());
					else flag = !flag;
				int parentId = Integer.parseInt(ob[1].toString());
				if (parentId != 0)
					this.getFullName(pstmt, parentId, projectId, nameList,flag);
			}
		}
	}
	
	/**
	 * 根据条件获取用例
	 * 
	 * @param conn
	 *            链接
	 * @param pkId
	 *            用例ID 当前节点用例ID
	 * @param tier
	 *            当前层级编码
	 * @param projectId
	 *            项目Id
	 * @param parentName
	 *            父目录
	 * @return 用例列表
	 */
	private List<CaseDataItems> getAllCaseByTier(Connection conn, Integer pkId, String tier, Integer projectId,
			String parentName,List<Integer> dynamicIdList) {
		// Selects the rows under the node: every level-1 row of the project when tier is empty,
		// otherwise every row whose tier starts with the node's tier. Custom attribute columns are
		// appended as ",ac.attribute_N". keyMap keeps every row by pk id so that a row's group
		// name can be built from its parent's group and name. Only level-1 rows are returned; the
		// others only feed keyMap.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<CaseDataItems> list = new ArrayList<CaseDataItems>();
		try {
			StringBuffer dynamicField = new StringBuffer();
			if(dynamicIdList!=null && dynamicIdList.size()>0){
				for(Integer index :dynamicIdList){
					dynamicField.append(",ac.attribute_").append(index);
				}
			}
			Map<Integer, CaseDataItems> keyMap = new HashMap<Integer, CaseDataItems>();
			String sql = "select ac.pk_Id,r.default5,ac.name,ac.table_name,ac.description,ac.version,ac.precondition, ac.created_user,ac.created_date,ac.level,ac.parent_Id,su.user_name "
					+ dynamicField.toString().toString()
					+ " from " + DefaultSchema.getDatabase(projectId) + ".allcase ac LEFT JOIN " + DefaultSchema.getDatabase(projectId) + ".requirement r on r.RQID = ac.RQID and r.PROJECT_ID = ac.PROJECT_ID "
					+" left join sys_user su on ac.created_user=su.login_id"
					+ " where ac.project_id = ? and ac.tier like ? order by ac.parent_id,ac.tier,ac.pk_id";
			//tier ==""  说明该节点为用例集合
			if(tier.equals("")){
				sql = "select ac.pk_Id,ac.fk_scene_id,r.default5,ac.name,ac.table_name,ac.description,ac.version, ac.precondition,ac.created_user,ac.created_date,ac.level,ac.parent_Id,su.user_name "
					+ dynamicField.toString().toString()
					+ " from " + DefaultSchema.getDatabase(projectId) + ".allcase ac LEFT JOIN " + DefaultSchema.getDatabase(projectId) + ".requirement r on r.RQID = ac.RQID and r.PROJECT_ID = ac.PROJECT_ID "
					+" left join sys_user su on ac.created_user=su.login_id"
					+ " where ac.project_id = ? and ac.level = '1' order by ac.parent_id,ac.tier,ac.pk_id";
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, projectId);
			}else{
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, projectId);
				pstmt.setString(2, tier + "%");
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
				CaseDataItems child = new CaseDataItems();
				child.setLevel(rset.getInt("level"));
				child.setPk_id(rset.getInt("pk_id"));
				// The selected node carries the full path. Its direct children inherit that path,
				// and deeper rows add their parent's name, so under node "A/B" with directory C, a
				// case in C gets "A/B/C".
				if (rset.getInt("pk_id") == pkId) {
					child.setCaseName("");
					child.setGroupName(parentName);
				} else {
					child.setCaseName(rset.getString("name"));
					System.out.println("..........childName:"+child.getCaseName());
					CaseDataItems parent = keyMap.get(rset.getInt("parent_Id"));
					if(parent!=null){
						log.debug("........groupName:"+parent.getGroupName()+"...........name:"+parent.getCaseName());
					}else{
						log.debug(".....parent is null...............childName:"+child.getCaseName());
					}
					if(rset.getInt("parent_Id")==pkId)
						child.setGroupName(parent.getGroupName());
					else if(parent!=null){
						child.setGroupName((parent.getGroupName()==null?"":parent.getGroupName())
								.concat("/")
								.concat(parent.getCaseName()==null?"":
								parent.getCaseName()));
					}
				}
				if(child.getLevel()==1){
					child.setReqCode(rset.getString("default5"));
					child.setVersion(rset.getString("version"));
					child.setDescription(rset.getString("description"));
					// Shown as the login id followed by the user name in brackets.
					child.setCreatedUser(rset.getString("created_user")+"【"+rset.getString("user_name")+"】");
					child.setCreatedDate(rset.getString("created_date"));
					child.setPrecondition(rset.getString("precondition"));
					child.setTableName(rset.getString("table_name"));
					if(dynamicIdList!=null && dynamicIdList.size()>0){
						for(Integer index :dynamicIdList){
							child.setAttribute(index,rset.getString("attribute_" + index));
						}
					}
					list.add(child);
				}
				keyMap.put(child.getPk_id(), child);
			}
		} catch (SQLException ex) {
			// SQL errors are rethrown unchecked, so they pass extractCaseData's SQLException
			// clause and reach outCaseToExcel's general catch.
			log.info(ex.getMessage());
			throw new RuntimeException(ex);
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}
	
	/**
	 *  获取用例步骤
	 * 
	 * @param conn
	 *            连接
	 * @param projectId
	 *            项目Id
	 * @param list
	 *            用例列表
	 * @throws SQLException
	 *             抛出异常
	 */
	private void getCaseOtherInfo(Connection conn, Integer projectId, List<CaseDataItems> list) throws SQLException {
		// One statement is reused for every case, rebound to its table_name. Steps come ordered by
		// seq and are renumbered from 0 in that order.
		String manualsql = "SELECT m.contant,m.expected_result,m.created_date,m.designer,"
				+ "m.auditor,m.audited_date,m.seq,m.precondition,m.description FROM " + DefaultSchema.getDatabase(projectId) + ".manualcase m WHERE table_name=? AND project_id=? order by seq";
		PreparedStatement manualStmt = null;
		try {
			manualStmt = conn.prepareStatement(manualsql);
			ManualCase mc = null;
			ResultSet rset = null;
			for(CaseDataItems item : list){
				manualStmt.setString(1, item.getTableName());
				manualStmt.setInt(2, projectId);
				rset = manualStmt.executeQuery();
				int i = 0;
				while(rset.next()){
					mc = new ManualCase();
					String step = rset.getString(1);
					mc.setSequence(i++);
					mc.setStep(step);
					mc.setExpectedResult(rset.getString(2));
					mc.setCreatedDate(rset.getDate(3));
					mc.setDesigner(rset.getString(4));
					mc.setAuditor(rset.getString(5));
					mc.setAuditedDate(rset.getDate(6));
					mc.setPrecondition(rset.getString(8));
					mc.setDescription(rset.getString(9));
					item.setSteps(mc);
				}
			}
			
		} finally {
			if (manualStmt != null)
				manualStmt.close();
		}
	}

	
	/**
	 * Stops silently when reading returns null; the reason is left in the bean's startStr.
	 * setCaseInfo must run before the DAO calls because it fills parent id, tier and, for existing
	 * cases, pk id and table name.
	 */
	public void importCaseFromExcel(CaseConfigBean bean, String filePath, 
			String userName, Integer projectId, String parentTier, 
			Integer parentId, String type, String zipPath, String caseFilePath) throws Exception {
		List<CaseBean> caseList = importCaseFromExcel(filePath, bean, projectId, type, zipPath);
		if(caseList==null){
			return ;
		}
		this.setCaseInfo(caseList, bean.getSplitFlag(), userName, projectId, parentTier, parentId);
		configDAO.getreqSeneID(caseList,projectId);
		configDAO.addCaseToDB(caseList, userName, projectId);
		if("zip".equals(type)){
			configDAO.addRequirementFile(caseList,userName, zipPath, caseFilePath, projectId);
		}
		JSONObject obj = null;
		for (CaseBean ac : caseList) {			
			obj = new JSONObject();
			obj.put("projectid",projectId);
			obj.put("casename", ac.getCaseName());
			obj.put("caseset", ac.getTableName());
			obj.put("projectname","");
			obj.put("creater", userName);
		}		
	}
	
	/**
	 * 
	 * @param caseList
	 * @param splitFlag
	 * @param userName
	 * @param projectId
	 * @param parentTier
	 * @param parentId
	 * @throws Exception
	 */
	private void setCaseInfo(List<CaseBean> caseList, String splitFlag,
			String userName, Integer projectId, String parentTier,
			Integer parentId) throws Exception {
		// Unlike the seven-argument overload, group names are used as read, without trimming
		// slashes.
		if(caseList==null || caseList.size() <= 0){
			return ;
		}

		List<Integer> existGroupId = null;
		// Maps a group path to {parent id, tier, flag}; a flag of 0 puts the group id into the
		// list queried for existing cases.
		Map<String, Object[]> pathMap = new HashMap<String, Object[]>();
		for(CaseBean caseBean : caseList){
			if(!pathMap.containsKey(caseBean.getGroup_Name())){
				this.setCasePath(caseBean.getGroup_Name(), splitFlag, userName, projectId, parentTier, parentId, pathMap);
			}
			// Checked again because setCasePath may add nothing, e.g. for a path made only of
			// separators.
			if(pathMap.containsKey(caseBean.getGroup_Name())){
				Object[] ob = pathMap.get(caseBean.getGroup_Name());
				int tmpParentId = Integer.parseInt(ob[0].toString());
				caseBean.setParentId(tmpParentId);
				// The case tier extends the group tier by three digits, e.g. "001002" becomes
				// "001002000".
				caseBean.setTier(ob[1].toString().concat("000"));
				if(Integer.parseInt(ob[2].toString())==0){
					if(existGroupId==null){
						existGroupId = new ArrayList<Integer>();
					}
					if(!existGroupId.contains(tmpParentId)){
						existGroupId.add(tmpParentId);
					}
				}
			}
		}
		
		Map<Integer, Map<String, Object[]>> groupMap = null;
		if(existGroupId!=null){
			// Without a flagged group, groupMap stays null and filterExistCase handles every case
			// as new.
			groupMap = configDAO.getExistCase(existGroupId, projectId);
		}
		// This two-argument filter also renames duplicate names among new cases.
		this.filterExistCase(caseList, groupMap);
	}

	/**
	 * 过滤重复文件夹和文件名
	 * @param caseList
	 * @param groupMap
	 */
	public void filterExistCase(List<CaseBean> caseList, Map<Integer, Map<String, Object[]>> groupMap){
		// New cases, those whose parent has no entry in groupMap, are deduplicated per parent by a
		// numeric suffix, so three "login" cases become "login", "login_1" and "login_2". A case
		// under a parent listed in groupMap instead takes the stored pk id and table name on an
		// exact name match, without renaming.
		Map<Integer, List<String>> groupRepeat = null;
		List<String> caseNameList;
		for(CaseBean bean : caseList){
			if(groupMap==null || !groupMap.containsKey(bean.getParentId())){
				if(groupRepeat==null){
					groupRepeat = new HashMap<Integer, List<String>>();
				}
				if(groupRepeat.containsKey(bean.getParentId())){
					caseNameList = groupRepeat.get(bean.getParentId());
					if(caseNameList.contains(bean.getCaseName())){
						int count=1;
						String caseName = bean.getCaseName().concat("_") + count;
						while(caseNameList.contains(caseName)){
							count++;
							caseName = bean.getCaseName().concat("_") + count;
						}
						bean.setCaseName(caseName);
					}
					caseNameList.add(bean.getCaseName());
				}else{
					caseNameList = new ArrayList<String>();
					caseNameList.add(bean.getCaseName());
					groupRepeat.put(bean.getParentId(), caseNameList);
				}
			}else{
				Map<String, Object[]> caseMap = groupMap.get(bean.getParentId());
				if(caseMap !=null && caseMap.containsKey(bean.getCaseName())){
					Object[] ob = caseMap.get(bean.getCaseName());
					bean.setPkId(Integer.parseInt(ob[0].toString()));
					bean.setTableName(ob[1].toString());
				}				
			}
		}
	}

	/**
	 * 读取Excel中用例数据
	 * @param fileName
	 * @param configBean
	 * @return
	 * @throws Exception
	 */
	private List<CaseBean> importCaseFromExcel(String fileName, CaseConfigBean configBean, int projectId, String type, String zipPath) throws Exception {
		// Returns null, with the message in configBean's startStr, when headers mismatch, a sheet
		// is missing or any row had an error. Otherwise startStr is set to "".
		Workbook workbook = null;
		List<CaseBean> caseList = new ArrayList<CaseBean>();
		InputStream in = null;
		try {
			in = new FileInputStream(fileName);
			// Only a name ending in "xlsx" is read as XSSF; anything else is parsed as HSSF.
			if(fileName.endsWith("xlsx")){
				workbook = new XSSFWorkbook(in);
			}else{
				workbook = new HSSFWorkbook(in);
			}
			List<Object[]> boj = configBean.getCaseColumList();
			List<Object[]> centboj = configBean.getContentColumnList();
			
			// Titles always come from the first row of the first sheet, whatever startSheet is.
			// cellIterator visits only cells that exist, so the header must run without gaps from
			// column A or later keys shift.
			Sheet shSet0 = workbook.getSheetAt(0);    
			Row row0= shSet0.getRow(0);
			//获取列头
			Iterator<Cell> cellTitle = row0.cellIterator();
			int k  = 0;
			Map<Integer, String> map = new HashMap<Integer, String>();
			while (cellTitle.hasNext()) {//m:每一列
					Cell cell = cellTitle.next();
					// Header text is keyed by position among the cells that exist, counting from
					// 0.
					map.put(k, cell.getStringCellValue());
					k++;
			}
				
			String str = "";
				//验证列头是否匹配
				Map<Integer, String> item = new HashMap<Integer, String>();
				// Keyed by column, so two configs naming the same column leave only the last.
				for (Object[] arg : boj) {
					item.put(Integer.parseInt(arg[2].toString().trim()), arg[4].toString().trim());
				}
				String configName, vlues;
				for (Map.Entry entry : item.entrySet()) {
					configName = entry.getValue().toString().trim();
					// Config columns are 1-based and header keys 0-based. The header needs a cell
					// for every configured column; a missing one yields null here.
					vlues = map.get(Integer.parseInt(entry.getKey().toString().trim())-1);
					if (vlues == null || !configName.trim().equals(vlues.trim())) {
						if(str.length()>0){
							str = str .concat("\n\r");
						}
						// Messages are joined with "\n\r".
						str = str .concat("列头不匹配:第" + entry.getKey()+ "列*******"+vlues );
					}
				}
				//验证固定属性
				if (centboj != null && centboj.size() > 0) {
					Map<Integer,String> atr = new HashMap<Integer,String>();
					for(Object[] arg : centboj){
						atr.put(Integer.parseInt(arg[1].toString().trim()),arg[3].toString().trim());
					}
					for(Map.Entry entry : atr.entrySet()){
						configName = entry.getValue().toString().trim();
						vlues = map.get(Integer.parseInt(entry.getKey().toString().trim())-1);
						if(vlues == null || !configName.trim().equals(vlues.trim())){
							if(str.length()>0){
								str = str .concat("\n\r");
							}
							str = str .concat("列头不匹配:第"+ entry.getKey()+"列*******"+vlues);
						}
					}
				}
				if (str.length()>0) {					
					configBean.setStartStr(str);
					return null;
				} else {
					configBean.setStartStr("");
					//取出用例数据
					StringBuffer errorSb = new StringBuffer();			
					// The order id is fetched once per import and given to every sheet.
					int orderId = configDAO.getCaseOrderIdByProject(projectId);
					// startSheet and endSheet are 1-based and inclusive: 2 to 3 reads sheet
					// indexes 1 and 2.
					for(int i = configBean.getStartSheet()-1; i < configBean.getEndSheet(); i++){		
						Sheet shSetData = workbook.getSheetAt(i);    
						if(shSetData==null){
							return null;
						}						
						this.getCaseInfoFromSheet(shSetData, configBean, caseList, orderId, type, zipPath, errorSb);
					}

					// One bad row discards the whole import.
					if(errorSb.length()>0){
						configBean.setStartStr(errorSb.toString());
						errorSb = null;
						return null;
					}
				}
		}finally{
			// A failure to close the stream is printed, not thrown, so it does not replace the
			// method's own result or exception.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return caseList;
	}

	/**
	 * Reads cases from startRow (1-based) until a row is missing; each reader returns the row
	 * where the next case begins.
	 */
	private void getCaseInfoFromSheet(Sheet shSetData, CaseConfigBean configBean,
			List<CaseBean> caseList, int orderId, String type, String zipPath, StringBuffer errorSb) throws Exception {
		CaseBean child = null;
		Row hssfRow = null;
		int i = configBean.getStartRow() - 1;
		hssfRow = shSetData.getRow(i);
		while (hssfRow !=null) {
			child = new CaseBean();
			// headEnable 1 reads a multi-row case head; otherwise each case is a single row
			// followed by step rows.
			if (configBean.getHeadEnable()== 1) {//从用例头信息开始
				i = getCaseInfoBySetFormHead(configBean, shSetData, i, child);
			} else {//只设置内容
				i = getCaseInfoByOnlySetContent(configBean, shSetData, i, child, type, zipPath, errorSb);
			}

			// Once errorSb holds any text, no further case is added, including the case whose row
			// caused the first error.
			if(errorSb.length()==0){
				caseList.add(child);
			}
			hssfRow = shSetData.getRow(i);
		}
	}

	/**
	 * Reads one case row, where ob[2] is the 1-based column and ob[0] the property. Exceptions
	 * become a row error instead of failing the import. Type 17 attachments are read only for zip
	 * imports.
	 */
	private int getCaseInfoByOnlySetContent(CaseConfigBean configBean, Sheet shSetData, 
			int i, CaseBean child, String type, String zipPath, StringBuffer errorSb) throws Exception {
		// nameColumnIndex stays -1 until the name column has been read.
		Integer nameColumnIndex = -1;
		try{
			if (configBean.getCaseColumList() != null) {
				String value;
				Integer columnNum;
				for (Object[] ob : configBean.getCaseColumList()) {
					// errorSb is shared by the whole import, so after the first error every later
					// row skips all its columns here. Only its steps are still read, and
					// getCaseInfoFromSheet stops adding cases.
					if(errorSb.length()>0){
						break;
					}
					if(Integer.parseInt(ob[3].toString())==0){
						switch (Integer.parseInt(ob[0].toString())) {
							case 5:
								columnNum = Integer.parseInt(ob[2].toString()) - 1;
								value = this.getCellStringValue(shSetData, i, columnNum);
								child.setPrecondition(value);
								break;
							case 4:
								columnNum = Integer.parseInt(ob[2].toString()) - 1;
								value = this.getCellStringValue(shSetData, i, columnNum);
								child.setDescription(value);
								break;
							case 3:
								columnNum = Integer.parseInt(ob[2].toString()) - 1;
								value = this.getCellStringValue(shSetData, i, columnNum);
								child.setVersion(value);
								break;
							case 2:
								columnNum = Integer.parseInt(ob[2].toString()) - 1;
								value = this.getCellStringValue(shSetData, i, columnNum);
								child.setCaseName(value);
								nameColumnIndex = columnNum;
								if(child.getCaseName()==null || "".equals(child.getCaseName())){
									errorSb.append("用例名为空,行号【").append(i+1).append("】;\n");
								}
								break;
							case 1:
								columnNum = Integer.parseInt(ob[2].toString()) - 1;
								value = this.getCellStringValue(shSetData, i, columnNum);
								if(value==null || "".equals(value)){
									errorSb.append("目录名为空,行号【").append(i+1).append("】;\n");
								}
								child.setGroup_Name(value.replaceAll("\\\\", "/"));
								break;
							case 16:
								columnNum = Integer.parseInt(ob[2].toString()) - 1;
								value = this.getCellStringValue(shSetData, i, columnNum);
								if (value != null && !"".equals(value)) {
									// A non-numeric id makes Integer.valueOf throw, and the catch
									// below turns that into a row error.
									child.setReqId(Integer.valueOf(value));
								}
								break;
							case 17:
								if(type.equals("zip")){
									columnNum = Integer.parseInt(ob[2].toString()) - 1;
									String fileName = this.getCellStringValue(shSetData, i, columnNum);
									// Names are ";"-separated and must match a file name in
									// zipPath exactly; names with no match are dropped. Size is
									// whole kilobytes, e.g. 1500 bytes gives "1".
									String[] arr=fileName.split(";");
									List<FileManage> file_list=null;
									FileManage file;
									if(arr.length>0){
										file_list=new ArrayList<FileManage>();
										File file1 = new File(zipPath);
										String[] nameArr = file1.list();
										for(int x = 0;x<arr.length;x++){
											for(int y = 0; y< nameArr.length;y++){
												if(arr[x].equals(nameArr[y])){
													file = new FileManage();
													file.setFileName(arr[x]);
													file.setModuleType(4);
													file.setFileType(getFileType(arr[x]));
													// Every attachment gets a save path made from
													// "test_case/" and the current time.
													file.setSavePath("test_case/".concat(StringUtil.getTime().toString()).concat("/"));
													file.setSize((new File(zipPath.concat("\\").concat(arr[x])).length()/1024)+"");
													file_list.add(file);
												}
											}
										}
									}
									if(file_list!=null && file_list.size()>0){
										child.setFile(file_list);
									}
								}
								break;
							case 18:
								List<Argument> list = new ArrayList<Argument>();
								columnNum = Integer.parseInt(ob[2].toString()) - 1;
								value = this.getCellStringValue(shSetData, i, columnNum);
								if(value!=null && !"".equals(value.trim())){
									// "a=1;b" gives a="1" and b=""; in "x=y=z" only "y" is kept as
									// the value.
									String[] arr = value.split(";");
									for(int x=0;x<arr.length;x++){
										String[] itemDate = arr[x].split("=");
										Argument arg =  new Argument(5, itemDate[0]);
										arg.setValue(itemDate.length==1 || itemDate[1]==null  ? "" : itemDate[1]);
										arg.setAssign("-1");
										arg.setState(0);
										arg.setDescription("");
										list.add(arg);	
									}
									child.setCaseDate(list);
								}
								break;
						}
					}else{
						// Custom values here are keyed by ob[0], the property id, not by ob[5] as
						// in the validating readers.
						columnNum = Integer.parseInt(ob[2].toString()) - 1;
						value = this.getCellStringValue(shSetData, i, columnNum);
						child.setAttributeMap(Integer.parseInt(ob[0].toString()),value);
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			// Columns are reported 1-based; before the name column is known, column 1 is reported.
			nameColumnIndex = nameColumnIndex==-1? 0 : nameColumnIndex;
			errorSb.append("用例数据有误,行号【").append(i+1).
				append("】;列号【").append(nameColumnIndex+1).append("】\n");
		}
		// Steps are read even when this row produced an error, so the row index keeps advancing.
		i = getCaseContentStep(configBean, shSetData, i, child, nameColumnIndex);
		return i;
	}
}
