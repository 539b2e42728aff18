/*
 * Imports bugs from Excel workbooks and saves each one through the bug report DAO. Each entry
 * point first checks that the file lies inside the given folder. It then reads rows into one
 * JSONObject of bug fields per bug, builds a BugTable from it with getBugInfo, and passes both to
 * saveBug. The two importBug overloads read a fixed seven-column layout from the first sheet and
 * throw on the first unknown user, severity, priority or frequency. importBugByModule instead
 * takes column positions from a CaseConfigBean found by module path and reports header and
 * value-length problems as error codes. Severity and priority labels come from the project's pick
 * lists, frequency labels are fixed, and user names map to ids.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.BugTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.flex.service.inter.BugFileService;
import com.lormeria.cbod.flex.service.inter.TcRequirementExtendService;
import com.lormeria.cbod.rptdata.CaseConfigBean;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import org.apache.log4j.Logger;

/**
 * 批量导入BUG的实现类
 */
public class BugFileServiceImpl extends ReadExcelCommanServiceImpl implements BugFileService {
	/**
	 * These DAO and service instances come from the singleton factories when the object is built
	 * and are shared by every import call on this instance.
	 */
	private IAccountDAO accountDAO = DAOFactory.getInstance().getAccountDAO();
	private IBugReportDAO bugreport = DAOFactory.getInstance().getBugReportDAO();
	private TcRequirementExtendService reqExtendService = ServiceFactory.getInstance().getTcRequirementExtendService();
	/**
	 * A single static logger is shared by all instances; the later overloads also write some
	 * errors to standard error.
	 */
	private static Log log=LogFactory.getLog(BugFileServiceImpl.class);
	
	
	/**
	 * Imports a .xls file and passes moduleId to saveBug. The parameter reads come before the try,
	 * so a missing key is not turned into a flag false result by the handlers below.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject importBug(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag",true);
		String path = param.getString("path");
		String fileName = param.getString("fileName");
		Integer projectId = param.getInt("projectId");
		Integer workflow = param.getInt("workflow");
		String userName = param.getString("userName");
		String moduleId = param.getString("moduleId");
		
		try {
			// Maps user name to user id; readReqExcel requires the creator and handler names in
			// each row to be keys here.
			Map<String,Integer> userMap = accountDAO.getUserNameMap(-1);
			// resolveImportFile throws IOException for a name that resolves outside path. Every
			// row is read and validated before anything is saved, so one bad row aborts the whole
			// import with nothing stored.
			List<JSONObject> reqList = readReqExcel(userMap,resolveImportFile(path,fileName),projectId,workflow);
		
			for (int i = 0; i < reqList.size(); i++) {
				JSONObject json = reqList.get(i);
				BugTable bug = getBugInfo(json);
				Object customfield = json.get("customfield");
				Object bugfiletableId = json.get("bugfiletableId");
				// Long dashes in the description become a plain hyphen before saving.
				String desc = json.getString("bug_text_table_description").replaceAll("——", "-");
				bugreport.saveBug(bug, workflow, desc, "", customfield, bugfiletableId, userName,moduleId);
				System.out.println(json.get("bug_text_table_remark")+"  "+json.get("bug_table_id"));
			}
		} catch (IOException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", e.getMessage());
		}
		catch (Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", e.getMessage());
		}
		return returnJson;
	}
	/**
	 * 获取bug的信息
	 * @param param
	 * @return
	 * @throws ParseException 
	 */
	
	protected BugTable getBugInfo(JSONObject param) throws ParseException{
		// Builds the BugTable that saveBug stores. Numeric fields are read back as strings and
		// parsed, so a non-numeric value throws NumberFormatException. Dates are set to the
		// current time, and most other fields get fixed defaults.
		BugTable bug = new BugTable();
		bug.setProjectId(param.getInt("projectId"));
		bug.setReporterId(param.getInt("userId"));
		bug.setDateSubmitted(StringUtil.now());
		bug.setLastUpdated(StringUtil.now());
		// readReqExcel stores the integer 0 here, which reads back as "0" and parses to category
		// id 0.
		bug.setCategoryId(Integer.parseInt(param.getString("bug_table_category")));
		bug.setCategory(param.getString("category"));
		bug.setBugnewid(0);
		bug.setCaseId("");
		bug.setBugTextId(0);
		bug.setReproducibility(Short.parseShort(param.getString("bug_table_reproducibility")));
		bug.setSeverity(Short.parseShort(param.getString("bug_table_severity")));
		bug.setPriority(Short.parseShort(param.getString("bug_table_priority")));
		// The cycle id is optional; an absent key gives an empty string instead of an exception.
		bug.setCycleId(param.get("bug_cycle_id")==null?"":param.getString("bug_cycle_id"));
		bug.setBuild("");
		bug.setPlatform("");
		bug.setFixedInVersion("");
		bug.setOsBuild("");
		String deadlineString = "";
		if (deadlineString != null && !"".equals(deadlineString)) {
			bug.setDeadline(StringUtil.getDbDate(deadlineString));
		}
		// The handler's user id is parsed as a short, so ids above 32767 throw
		// NumberFormatException.
		bug.setHandlerId(Short.parseShort(param.getString("bug_table_handler_id")));
		String alias = param.getString("bug_table_alias");
		String aliasT = alias.replaceAll("——","-");
		bug.setAlias(aliasT);
		bug.setSummary("");
		bug.setDuplicateId(0);
		bug.setResolution(Short.parseShort("1"));
		bug.setProjection(Short.parseShort("0"));
		bug.setEta(Short.parseShort("0"));
		bug.setVersion("0");
		// This and the build value set below replace the empty strings assigned a few lines
		// earlier, so the stored values are "0".
		bug.setFixedInVersion("0");
		bug.setBuild("0");
		bug.setViewState(Short.parseShort("0"));
		bug.setSponsorshipTotal(0);
		bug.setSticky(Byte.parseByte("0"));
		bug.setOs("");
		bug.setStatus(Short.parseShort("1"));
		return bug;
	}
	
	/**
	 * Reads the first sheet of a .xls workbook in the fixed layout: 0 name, 1 severity, 2
	 * priority, 3 frequency, 4 description, 5 creator, 6 handler. This overload checks severity,
	 * priority and frequency before the two users.
	 */
	private List<JSONObject> readReqExcel(Map<String,Integer> users,String fileName,Integer projectId,Integer workflow) throws Exception{
		List<JSONObject> bugList = new ArrayList<JSONObject>();
		// Severity and priority labels are looked up per project. The key is the trimmed pick-list
		// description and the value is its index, so a cell must match the description exactly.
		PickListDAO pickDao = new PickListDAO();
		Map<String,Integer> serviewMap = new HashMap<String,Integer>();
		Map<String,Integer> priorityMap = new HashMap<String,Integer>();
		Map<String,Integer> reproduceMap = new HashMap<String,Integer>();
		List<PickListItem> pkitemList = pickDao.queryForProjectPLMemos("bug_table_severity", projectId);
		for (PickListItem temp : pkitemList) {
			serviewMap.put(temp.getDesc().trim(), temp.getIndex());
		}
		pkitemList = pickDao.queryForProjectPLMemos("bug_table_priority", projectId);
		for (PickListItem temp : pkitemList) {
			priorityMap.put(temp.getDesc().trim(), temp.getIndex());
		}
		// These are fixed frequency labels that map to reproducibility values 1 to 6.
		reproduceMap.put("经常",1);
		reproduceMap.put("有时",2);
		reproduceMap.put("随机",3);
		reproduceMap.put("没有试验",4);
		reproduceMap.put("无法重复",5);
		reproduceMap.put("不适用",6);
		HSSFWorkbook workbook = null;
		InputStream in = null;
		try {
			in = new FileInputStream(fileName);
			// HSSFWorkbook reads only the older binary .xls format; an .xlsx file fails here with
			// an exception.
			workbook = new HSSFWorkbook(in); 
			HSSFSheet shSetData = workbook.getSheetAt(0);
			if(shSetData==null) return null;
			// Row 0 is the header row, so reading starts at row 1.
			int i=1;
			HSSFRow hssfRow = null;
			hssfRow= shSetData.getRow(i);
			// The loop ends at the first row index for which POI returns no row, so rows after a
			// gap are not read.
			while(hssfRow!=null){
				JSONObject params = new JSONObject();
				String bugName = getCellStringValue(shSetData, i, 0);
				// A row whose name cell is empty is skipped without any validation.
				if("".equals(bugName)){
					i++;
					hssfRow= shSetData.getRow(i);
					continue;
				}
				String value1 = getCellStringValue(shSetData, i, 1);
				// Any unmatched label throws, and the message names the offending value and field.
				if(!serviewMap.containsKey(value1)){
					throw new Exception("严重性【"+value1+"】不存在！");
				}
				String value2 = getCellStringValue(shSetData, i, 2);
				if(!priorityMap.containsKey(value2)){
					throw new Exception("优先级【"+value2+"】不存在！");
				}
				String value3 = getCellStringValue(shSetData, i, 3);
				if(!reproduceMap.containsKey(value3)){
					throw new Exception("出现频率【"+value3+"】不存在！");
				}
				String description = getCellStringValue(shSetData, i, 4);
				String userName = getCellStringValue(shSetData, i, 5);
				if(!users.containsKey(userName)){
					throw new Exception("提交者\""+userName+"\"不存在！");
				}
				String handName = getCellStringValue(shSetData, i, 6);
				if(!users.containsKey(handName)){
					throw new Exception("处理人\""+handName+"\"不存在！");
				}
			
				params.put("projectId", projectId);
				params.put("userId", users.get(userName));
				params.put("userName", userName);
				params.put("workflow", workflow);
				params.put("bug_table_alias", bugName);
				params.put("bug_table_summary", bugName);
				params.put("bug_text_table_additional_information", "");
				// Category id 0 and the "[]" strings for attachments and custom fields are stored
				// for every row in this layout.
				params.put("bug_table_category", 0);
				params.put("category", "");
				params.put("fk_case_id", 0);
				params.put("bug_table_reproducibility", reproduceMap.get(value3));
				params.put("bug_table_severity", serviewMap.get(value1));
				params.put("bug_table_priority", priorityMap.get(value2));
				params.put("bug_table_deadline", "");
				params.put("profile", 0);
				params.put("bug_table_handler_id", users.get(handName));
				params.put("bug_table_cc_id", 0);
				params.put("bug_text_table_description", description);
				params.put("bug_text_table_remark", "");
				// This replaces the summary set from the bug name above with an empty string.
				params.put("bug_table_summary", "");
				params.put("bugfiletableId", "[]");
				params.put("customfield","[]");

				 
				bugList.add(params);
				i++;
				hssfRow= shSetData.getRow(i);
			}
			return bugList;
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
			throw e;
		} catch (IOException e) {
			log.error(e.getMessage());
			throw e;
		}finally{
			// The stream is closed on every exit path, including exceptions thrown by validation.
			if(in!=null)in.close();
		}
		
	}
	/** 
	 * 根据模块路径导入缺陷
	 */
	@SuppressWarnings("unchecked")
	public JSONObject importBugByModule(JSONObject param){
		// Imports bugs using a column template found by module path and project. It returns flag
		// false with an errorInfo code on any problem. The code is "title" for header errors,
		// "bugAttributeValueLength" for over-long custom values, and "data" when an error workbook
		// was written. Any exception gives the generic failure message.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag",true);
		String path = param.getString("path");
		String fileName = param.getString("fileName");
		Integer projectId = param.getInt("projectId");
		String userName = param.getString("userName");
		String modulePath = param.getString("modulePath");
		Integer userId = param.getInt("userId");
		Integer workflow = param.getInt("workflow");
		String moudleId = param.getString("moduleId");
		
		try {
			List<JSONObject> bugList=null;
			// When no template is configured for the module path, the call returns at once with a
			// message asking for one.
			CaseConfigBean configBean = reqExtendService.getReqConfigInfo(modulePath, projectId);
			if(configBean==null){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "请配置缺陷导入模版!");
				return returnJson;
			}
			String errorInfo = "";
			StringBuffer errorSb = new StringBuffer(); 
			JSONArray errArr = new JSONArray();
			JSONArray errArr2 = new JSONArray();
			List<Sheet> list = new ArrayList<Sheet>();
			// importReqFromExcel fills errArr with header errors, errArr2 with over-long attribute
			// entries and list with sheets flagged for the error workbook. It also returns the bug
			// parameter objects.
			bugList = importReqFromExcel(resolveImportFile(path,fileName),configBean,errArr,projectId,list,workflow,userId,errArr2);
		
			// count is the number of keys in the first header error object, which the caller
			// receives along with all errors.
			if(errArr.size()>0){
				returnJson.put("flag", false);
				returnJson.put("reqList",errArr);
				JSONObject obj=errArr.getJSONObject(0);
				returnJson.put("count",obj.size());
				returnJson.put("errorInfo","title");
				return returnJson;
			}
			if(errArr2.size()>0){
				returnJson.put("flag", false);
				returnJson.put("errorInfo","bugAttributeValueLength");
				return returnJson;
			}
		
			errorInfo = errorSb.toString();
			if(errorInfo.length()>0){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "["+errorInfo.substring(1)+"]");
				return returnJson;
			}
			// Each flagged sheet is copied into a new workbook, keeping each cell's string value,
			// fill pattern and foreground colour. The workbook is then written to a timestamped
			// folder and returned so the user can download it.
			if(list.size()>0){
				HSSFWorkbook workbook = new HSSFWorkbook();
				for (int x=0; x<list.size(); x++) {
					HSSFSheet shSet = workbook.createSheet();
					Sheet shSetc = list.get(x);
					Row rowc = null;
					Cell cellc = null;
					int indexrow = 0;
					int indexcell = 0;
					rowc = shSetc.getRow(indexrow);
					// Copying stops at the first missing row and, within a row, at the first
					// missing cell, so content after a gap is not copied.
					while(rowc != null){
						HSSFRow row = shSet.createRow(indexrow);
						cellc = rowc.getCell(indexcell);
						while(cellc != null){
							HSSFCell cell = row.createCell(indexcell);
							// A new style is created for each copied cell because the source
							// styles belong to a different workbook.
							HSSFCellStyle cellStyle = workbook.createCellStyle();
							cellStyle.setFillPattern(cellc.getCellStyle().getFillPattern());
							cellStyle.setFillForegroundColor(cellc.getCellStyle().getFillForegroundColor());
							cell.setCellValue(getStringCellValue(cellc));
							cell.setCellStyle(cellStyle);
							indexcell++;
							cellc = rowc.getCell(indexcell);
						}
						indexcell = 0;
						indexrow++;
						rowc = shSetc.getRow(indexrow);
					}
			    }
				// The output goes to errpath/errReq/<time>/. The time string is returned as path
				// so the caller can find the file.
				String  str=param.get("errpath").toString();
				str = str.concat("/errReq");
				String data = StringUtil.getTime().toString(); 
				str = str.concat("/").concat(data);
				File f = new File(str);  
				if (!f.exists()) {             
					f.mkdirs(); 
				}
				String outputFileName = "";
				String returnName = "";
				// The output name follows the input extension: .xls input gives file.xls, and
				// anything else gives file.xlsx.
				if (fileName.endsWith(".xls")) {
					outputFileName =str.concat("/file.xls");
					returnName = "file.xls";
				}else{
					outputFileName =str.concat("/file.xlsx");
					returnName = "file.xlsx";
				}
				FileOutputStream stream = new FileOutputStream(outputFileName);  
				workbook.write(stream);
				stream.close();
				returnJson.put("flag", false);
				returnJson.put("errorInfo","data");
				returnJson.put("path",data);
				returnJson.put("fileName",returnName);
				return returnJson;
			}
			
			// Bugs are saved only when none of the checks above returned early, so validation
			// problems in any sheet stop every save.
			for (int i = 0; i < bugList.size(); i++) {
				JSONObject json = bugList.get(i);
				BugTable bug = getBugInfo(json);
				Object customfield = json.get("customfield");
				Object bugfiletableId = json.get("bugfiletableId");
				String desc = json.getString("bug_text_table_description").replaceAll("——", "-");
				bugreport.saveBug(bug, workflow, desc, "", customfield, bugfiletableId, userName,moudleId);
				System.out.println(json.get("bug_text_table_remark")+"  "+json.get("bug_table_id"));
			
			}
			returnJson.put("flag", true);
			returnJson.put("errorInfo", "导入成功");
		}catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			org.jfree.util.Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "导入失败!");
		} 
		return returnJson;
	}
	
	
	/**
	 * 读取excel中缺陷信息
	 * @param fileName excel文件路径
	 * @param configBean excel配置信息
	 * @param errArr 用于保存表头校验的错误信息
	 * @param errArr2 用于保存长度大于75的自定义属性值
	 * @throws Exception
	 */
	//根据excel当中的缺陷信息 套模块信息
	@SuppressWarnings("unchecked")
	private List<JSONObject> importReqFromExcel(String fileName,CaseConfigBean configBean,JSONArray errArr,int projectId,List<Sheet> list,Integer workflow,Integer userId,JSONArray errArr2) throws Exception{
		// Reads every configured sheet and turns its rows into bug parameter objects. Unknown
		// labels and users are replaced by defaults rather than rejected. Severity and priority
		// use the same pick-list lookups as readReqExcel.
		List<JSONObject> bugList = new ArrayList<JSONObject>();
		PickListDAO pickDao = new PickListDAO();
		Map<String,Integer> serviewMap = new HashMap<String,Integer>();
		Map<String,Integer> priorityMap = new HashMap<String,Integer>();
		Map<String,Integer> reproduceMap = new HashMap<String,Integer>();
		List<PickListItem> pkitemList = pickDao.queryForProjectPLMemos("bug_table_severity", projectId);
		for (PickListItem temp : pkitemList) {
			serviewMap.put(temp.getDesc().trim(), temp.getIndex());
		}
		pkitemList = pickDao.queryForProjectPLMemos("bug_table_priority", projectId);
		for (PickListItem temp : pkitemList) {
			priorityMap.put(temp.getDesc().trim(), temp.getIndex());
		}
		reproduceMap.put("经常",1);
		reproduceMap.put("有时",2);
		reproduceMap.put("随机",3);
		reproduceMap.put("没有试验",4);
		reproduceMap.put("无法重复",5);
		reproduceMap.put("不适用",6);
		Workbook workbook = null;
		List<BugTable> reqList = new ArrayList<BugTable>();
		InputStream in = null;
		try {
			
			in = new FileInputStream(fileName);
			// The format is chosen by extension: a name ending in "xlsx" uses XSSF, and anything
			// else uses HSSF.
			if(fileName.endsWith("xlsx")){
				workbook = new XSSFWorkbook(in); 
			}else{
				workbook = new HSSFWorkbook(in); 
			}
			// This style is applied to empty or missing name cells in getReqInfoFromSheet to mark
			// them in the workbook.
			CellStyle cellStyle = workbook.createCellStyle();
			cellStyle.setFillPattern((short) 1); 
			cellStyle.setFillForegroundColor((short) 37); 
			// The template's sheet numbers are 1-based and inclusive; for example, start 1 and end
			// 2 read sheet indexes 0 and 1.
			for (int i=configBean.getStartSheet()-1; i<=configBean.getEndSheet()-1; i++) {
				Sheet shSetData = workbook.getSheetAt(i);
				if(shSetData==null) return null;
				// The title of every sheet is still checked, but after the first header error no
				// sheet's data is read, because errArr is shared across sheets.
				checkExcelTitle(shSetData, configBean,workbook.getSheetName(i),errArr);
				if(errArr.size()>0){
					continue;
				}
				// A true result sends the whole sheet to list for the error workbook instead of
				// reading its rows.
				boolean bool = checkExeclDate(shSetData,configBean,projectId,cellStyle);
				if(bool){
					list.add(shSetData);
				}else{
					getReqInfoFromSheet(shSetData, configBean, reqList, cellStyle);
				}
			}
			
			// User names are resolved only after all sheets are read. Unknown creator or handler
			// names fall back to the importing user's id.
			Map<String,Integer> userMap = accountDAO.getUserNameMap(-1);
			for (BugTable tempBug : reqList) {
				JSONObject params = new JSONObject();
				
				params.put("projectId", projectId);
				params.put("userId",getAttributeValue(userMap, tempBug.getCreateName(),userId));
				params.put("userName", tempBug.getCreateName());
				params.put("workflow", workflow);
				params.put("bug_table_alias", tempBug.getAlias());
				params.put("bug_table_summary", tempBug.getAlias());
				params.put("bug_text_table_additional_information", "");
				params.put("bug_table_category", 0);
				params.put("category", "未选择");
				params.put("fk_case_id", 0);
				// A default of 0 becomes 1 in getAttributeValue. For example, a severity cell "X"
				// not in the pick list is stored as severity 1.
				params.put("bug_table_reproducibility", getAttributeValue(reproduceMap, tempBug.getReProducibilityValue(),0));
				params.put("bug_table_severity", getAttributeValue(serviewMap, tempBug.getSeverityValue(),0));
				params.put("bug_table_priority", getAttributeValue(priorityMap, tempBug.getPriorityValue(),0));
				params.put("bug_table_deadline", "");
				params.put("profile", 0);
				params.put("bug_table_handler_id", getAttributeValue(userMap, tempBug.getConfirmName(),userId));
				params.put("bug_table_cc_id", 0);
				// A template with no description column leaves the description null, so an empty
				// string is stored and the later replaceAll in importBugByModule cannot fail.
				if(tempBug.getDescription()==null){
					params.put("bug_text_table_description", "");
				}else{
					params.put("bug_text_table_description", tempBug.getDescription());
				}
				params.put("bug_text_table_remark", "");
				params.put("bug_table_summary", "");
				params.put("bugfiletableId", "[]");
				JSONArray  attributeArray = new JSONArray();
				JSONObject attributeObj = new JSONObject();
				// Each custom attribute becomes a fieldId/fieldValue entry in the customfield
				// array, keyed by the template's attribute id.
				Map<Integer,String> attributeMap = tempBug.getAttributeMap();
				if(attributeMap!=null){
					Set<Integer> keySet = attributeMap.keySet();
					for (Integer id : keySet) {
						if(attributeMap.get(id)!=null){
							// A value longer than 75 characters is not stored as fieldValue. Its
							// entry goes to errArr2, which makes importBugByModule stop with
							// "bugAttributeValueLength".
							if(attributeMap.get(id).length()>75){
								errArr2.add(attributeObj);
							}else{
								attributeObj.put("fieldValue", attributeMap.get(id));
							}
						}else attributeObj.put("fieldValue", "");
						
						attributeObj.put("fieldId", id);
						attributeArray.add(attributeObj);
					}
				}
				params.put("customfield", attributeArray);
				bugList.add(params);
			}
			return bugList;
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		}finally{
			// A failure to close the stream is only logged, so it cannot hide the result or the
			// exception from the try block.
			try {
				if(in!=null)in.close();
			} catch (IOException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		
	}
	
	
	/**
	 * Returns path + "/" + fileName unchanged after checking its canonical form. For example, base
	 * "/data/in" with "../x.xls" resolves to "/data/x.xls" and is rejected. Path.startsWith
	 * compares whole name parts, so "/data/inbox/a.xls" is also rejected. An empty name resolves
	 * to the folder itself and is rejected by the equality test.
	 */
	private static String resolveImportFile(String path,String fileName) throws IOException{
		String base = path.concat("/");
		String fullName = base.concat(fileName);
		File baseDir = new File(base).getCanonicalFile();
		File target = new File(fullName).getCanonicalFile();
		if(target.equals(baseDir) || !target.toPath().startsWith(baseDir.toPath())){
			throw new IOException("文件路径无效: "+fileName);
		}
		return fullName;
	}
	
	/**
	 * Returns the mapped value for key, or else the default, except that a default of 0 becomes 1.
	 * For example, a missing key with default 0 gives 1, and with default 7 gives 7.
	 */
	private Integer getAttributeValue(Map<String,Integer> attributeValueMap,String key,Integer defaultValue){
		if(attributeValueMap.containsKey(key)){
			return attributeValueMap.get(key);
		}else{
			return defaultValue==0?1:defaultValue;
		}
	}
	
	/**
	 * 获取Excel具体缺陷的数据信息 并将结果返回在bugList中
	 * @param shSetData
	 * @param configBean
	 * @param bugList
	 * @param cellStyle
	 * @throws IOException 
	 */
	private void getReqInfoFromSheet(Sheet shSetData,CaseConfigBean configBean,List<BugTable> bugList,CellStyle cellStyle) throws IOException{
		// Reads rows from the template's 1-based start row until the first missing row and adds
		// one BugTable per row with a non-empty name. ob[1] is a 1-based column number. When ob[2]
		// is 0, ob[0] selects a built-in field by negative code; otherwise ob[0] is a custom
		// attribute id.
		Cell cell = null;
		String bugAlias=null;
		BugTable child = null;
		for (int i=configBean.getStartRow()-1; ; i++) {
			Row hssfRow = null;
			hssfRow= shSetData.getRow(i);
			
			if(hssfRow==null){
				break;
			}
			child = new BugTable();
			if(configBean.getCaseColumList()!=null){
				for(Object[] ob:configBean.getCaseColumList()){
					// The raw cell is needed only for the name case (-1), which can restyle it or
					// create it.
					cell = hssfRow.getCell(Integer.parseInt(ob[1].toString())-1);
					if(Integer.parseInt(ob[2].toString())==0){
						switch(Integer.parseInt(ob[0].toString())){
							case -8: 
								child.setFitName(getCellStringValue(shSetData, i,Integer.parseInt(ob[1].toString())-1) ); 
								break; 
							case -7:
								child.setConfirmName(getCellStringValue(shSetData, i,Integer.parseInt(ob[1].toString())-1) );
								break;
							case -6:
								child.setCreateName(getCellStringValue(shSetData, i,Integer.parseInt(ob[1].toString())-1) );
								break;
							case -5:
								child.setDescription(getCellStringValue(shSetData, i,Integer.parseInt(ob[1].toString())-1) );
								break;
							case -4:
								child.setReProducibilityValue(getCellStringValue(shSetData, i,Integer.parseInt(ob[1].toString())-1) );
								break;
							case -3:
								child.setPriorityValue(getCellStringValue(shSetData, i,Integer.parseInt(ob[1].toString())-1) );
								break;
							case -2:
								child.setSeverityValue(getCellStringValue(shSetData, i,Integer.parseInt(ob[1].toString())-1) );
								break;
							case -1:
								// An empty name cell, or a missing one that is created here, gets
								// the marking style in the in-memory workbook. The row is then
								// dropped by the name check below.
								if(cell!=null){
									bugAlias = getStringCellValue(cell);
									if(bugAlias==null || "".equals(bugAlias.trim())){
										cell.setCellStyle(cellStyle);
									}else{
										// Backslashes in the name become forward slashes and line
										// breaks are removed.
										child.setAlias(bugAlias.replaceAll("\\\\", "/").replaceAll("\n",""));
									}
								}else{
									cell=hssfRow.createCell(Integer.parseInt(ob[1].toString())-1);
									cell.setCellStyle(cellStyle);
								}
								break; 
							// Built-in codes outside -8 to -1 are ignored.
							default :
						}
					}else{
						child.setAttributeMap(Integer.parseInt(ob[0].toString()), getCellStringValue(shSetData, i,Integer.parseInt(ob[1].toString())-1));
					}
				}
			}
			// Only rows that got a name are kept, so rows with a blank name column are dropped.
			if(child.getAlias()!=null)
				bugList.add(child);
		}
	}
	
	
	/**
	 * 检查excel当中的数据是否正确，目前不做校验，始终返回false
	 * @param shSet
	 * @param configBean
	 * @param projectId
	 * @param cellStyle
	 * @return
	 */
	public boolean checkExeclDate(Sheet shSet,CaseConfigBean configBean,int projectId,CellStyle cellStyle){
		// Iterates the template's columns without reading any cell. getCaseColumList must not be
		// null, because the loop would throw NullPointerException.
		boolean bool = false;
		Map<String,Object[]> map = new HashMap<String, Object[]>();
		List<Object[]> boj = configBean.getCaseColumList();
		for (Object[] tempObj : boj) {
			int i=1;
			Row hssfRow = shSet.getRow(i);
			Cell cell = null;
			Object o = null;
		}
		return bool;
	}

	
	
	/**
	 * Manual entry point that runs importBug once on fixed sample parameters and ignores the
	 * result.
	 */
	public static void main(String[] args) {
		JSONObject param = new JSONObject();
		param.put("path","d:");
		param.put("fileName", "defect1.xls");
		param.put("projectId",2);
		param.put("workflow", 2);
		param.put("userName", "bob");
		BugFileServiceImpl bs = new BugFileServiceImpl();
		bs.importBug(param);
	}


	
	/**
	 * 文件导入缺陷
	 * 
	 * @param param
	 *            请求参数
	 * 
	 * @return JSONObject 结果
	 */
	@Override
	public JSONObject importBug(JSONObject param, String lang) {
		// Imports a .xls file in the fixed seven-column layout. It passes the access level and
		// language to saveBug instead of a module id, and uses the language to translate labels.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String path = param.getString("path");
		// 文件名
		String fileName = param.getString("fileName");
		Integer projectId = param.getInt("projectId");
		Integer workflow = param.getInt("workflow");
		String userName = param.getString("userName");
		// accessLevel is required in param and is passed on to saveBug.
		Integer accessLevel = param.getInt("accessLevel");
		// The folder check runs inside the try, so a rejected file name comes back as flag false
		// with the message instead of being thrown.
		try {
			// 读取excel内容
			checkInsideFolder(path, fileName);
			// This maps user name to user id. The creator (column 5) and handler (column 6) names
			// in the sheet must match its keys exactly.
			Map<String, Integer> userMap  = accountDAO.getUserNameMap(-1);
			// Every row is read and validated before the loop saves anything. An unknown user,
			// severity, priority or frequency therefore aborts the import with nothing saved.
			List<JSONObject> reqList = readReqExcel(userMap, path.concat("/")
					.concat(fileName), projectId, workflow, lang);
			// 逐行保存缺陷
			for (int i = 0; i < reqList.size(); i++) {
				// 构造一个参数
				JSONObject json = reqList.get(i);
				// bug信息
				BugTable bug = getBugInfo(json);
				// 自定义属性
				Object customfield = json.get("customfield");
				// bug附件
				Object bugfiletableId = json.get("bugfiletableId");
				// 描述
				String desc = json.getString("bug_text_table_description").replaceAll(
						"——", "-");
				// Each saved row uses the caller's userName and accessLevel. The row's own creator
				// id is already in the bug built by getBugInfo.
				bugreport.saveBug(bug, workflow, desc, "", customfield,
						bugfiletableId, userName, accessLevel , lang);
				System.out.println(json.get("bug_text_table_remark") +"  "
						+  json.get("bug_table_id"));
			}

		} catch (IOException e) {
			// An invalid file path or a read failure is logged. Any other exception, such as an
			// unknown label, is printed to standard error. Both return their message as errorInfo.
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", e.getMessage());
		}
		return returnJson;
	}


	/**
	 * 校验文件位于指定目录之内
	 * 
	 * @param folder
	 * @param fileName
	 * @throws IOException
	 */
	private void checkInsideFolder(String folder, String fileName) throws IOException {
		// Canonical paths resolve "..", "." and symbolic links. For example, folder "/data/in"
		// with fileName "../etc/a.xls" gives target "/data/etc/a.xls", which is rejected.
		String basePath = new File(folder.concat("/")).getCanonicalPath();
		String targetPath = new File(folder.concat("/").concat(fileName)).getCanonicalPath();
		// The separator is appended so that a sibling folder is not accepted. For example,
		// "/data/inbox/a.xls" must not pass for base "/data/in". A root base such as "/" already
		// ends with one.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// An empty fileName resolves to basePath without a trailing separator, so it fails this
		// test and is rejected.
		if (!targetPath.startsWith(prefix)) {
			throw new IOException("文件路径无效：" + fileName);
		}
	}

	
	/**
	 * 导入EXCEL内容
	 * 
	 * @param fileName
	 * @return
	 */
	@SuppressWarnings("unused")
	private List<JSONObject> readReqExcel(Map<String, Integer> users,
			String fileName, Integer projectId,
			Integer workflow, String lang) throws Exception {
		// Reads and validates the first sheet of a .xls workbook. Users are checked before the
		// severity, priority and frequency labels. Labels match the translated pick-list
		// descriptions, and the category text comes from the language resources.
		List<JSONObject> bugList = new ArrayList<JSONObject>();
		PickListDAO pickDao = new PickListDAO();
		
		
		Map<String, Integer> serviewMap = new HashMap<String, Integer>(); // 严重性缓存
		Map<String, Integer> priorityMap = new HashMap<String, Integer>(); // 优先级缓存
		Map<String, Integer> reproduceMap = new HashMap<String, Integer>(); // 出现频率缓存
		
		List<PickListItem> pkitemList = pickDao .queryForProjectPLMemos("bug_table_severity", projectId);
		for (PickListItem temp : pkitemList) {
			// Keys are the translated, trimmed pick-list descriptions. The severity cell text must
			// equal one of them exactly, and the stored value is the item's index.
			serviewMap.put(TCLang.getString(temp.getDesc()).trim(), temp.getIndex());
		}
		pkitemList = pickDao.queryForProjectPLMemos("bug_table_priority",
				projectId);
		for (PickListItem temp : pkitemList) {
			priorityMap.put(TCLang.getString(temp.getDesc()).trim(),
					temp.getIndex());
		}
		// These are fixed labels for the frequency column; values 1 to 6 are stored as
		// reproducibility.
		reproduceMap.put("经常", 1);
		reproduceMap.put("有时", 2);
		reproduceMap.put("随机", 3);
		reproduceMap.put("没有试验", 4);
		reproduceMap.put("无法重复", 5);
		reproduceMap.put("不适用", 6);

		HSSFWorkbook workbook = null;
		InputStream in = null;
		try {
			in = new FileInputStream(fileName);
			workbook = new HSSFWorkbook(in);
			// Only the first sheet is read. Columns are: 0 name, 1 severity, 2 priority, 3
			// frequency, 4 description, 5 creator, 6 handler.
			HSSFSheet shSetData = workbook.getSheetAt(0);
			// A null sheet returns null rather than an empty list.
			if (shSetData == null)
				return null;
			// 初始化
			int i = 1;
			HSSFRow hssfRow = null;
			// 获取忽略第一行（标题）的数据行
			hssfRow = shSetData.getRow(i);
			// Row 0 is the title row. Reading stops at the first row index for which POI returns
			// no row, so rows after such a gap are not imported.
			while (hssfRow != null) { // 获取每行的列值放到List中
				JSONObject params = new JSONObject();// json用于存储字段信息
				String bugName = getCellStringValue(shSetData, i, 0); // 缺陷名称
				// A row whose name cell is empty is skipped and adds no bug.
				if ("".equals(bugName)) {
					i++;
					hssfRow = shSetData.getRow(i);
					continue;
				}
				// Both users are checked after the blank-name skip above, so a row with an empty
				// bug name is skipped without checking its users.
				String userName = getCellStringValue(shSetData, i, 5); // 创建者
				if (!users.containsKey(userName)) {
					throw new Exception("用户\"" + userName + "\"不存在！");
				}
				String handName = getCellStringValue(shSetData, i, 6); // 处理者姓名
				if (!users.containsKey(handName)) {
					throw new Exception("用户\"" + handName + "\"不存在！");
				}
				// 严重性
				String value1 = getCellStringValue(shSetData, i, 1);
				if (!serviewMap.containsKey(value1)) {
					throw new Exception("严重性【" + value1 + "】不存在！");
				}
				String value2 = getCellStringValue(shSetData, i, 2);
				if (!priorityMap.containsKey(value2)) {
					throw new Exception("优先级【" + value2 + "】不存在！");
				}
				String value3 = getCellStringValue(shSetData, i, 3); // 出现频率
				if (!reproduceMap.containsKey(value3)) {
					throw new Exception("出现频率【" + value3 +  "】不存在！");
				}
				
				params.put("projectId", projectId);
				params.put("userId", users.get(userName));
				params.put("userName", userName);
				params.put("workflow", workflow);
				
				params.put("bug_table_alias", bugName);				// 缺陷名称
				params.put("bug_table_summary", bugName);
				params.put("bug_text_table_additional_information", "");
				params.put("bug_table_category", 0);
				// The category label is translated into the caller's language, whereas the
				// pick-list descriptions above are translated without lang.
				String category = TCLang.getString("bugFileServiceImpl.notClassly", lang);
				params.put("category", category);
				params.put("fk_case_id", 0);
				// 出现频率
				params.put("bug_table_reproducibility", reproduceMap.get(value3));
				// 严重性
				params.put("bug_table_severity", serviewMap.get(value1));
				// 优先级
				params.put("bug_table_priority", priorityMap.get(value2));
			
				params.put("bug_table_deadline", "");
			
				params.put("profile", 0);		
				params.put("bug_table_handler_id", users.get(handName));
				params.put("bug_table_cc_id", 0);

				// The description cell is stored as read; importBug replaces long dashes before
				// saving.
				params.put("bug_text_table_description", getCellStringValue(shSetData, i, 4));	// 描述
				params.put("bug_text_table_remark", "");
				// This replaces the summary set from the bug name above with an empty string.
				params.put("bug_table_summary","");   // 摘要
				params.put("bugfiletableId", "[]");   // 附件
				params.put("customfield", "[]");   // 自定义属性
				bugList.add(params);// 将缺陷信息添加到List中
				i++;
				hssfRow = shSetData.getRow(i);
			}
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
			throw e;
		} catch (IOException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			// The workbook has already been read from the stream in the HSSFWorkbook constructor,
			// so closing here does not affect it.
			if (in != null) {
				in.close();
			}
		}
		// The list holds one object per non-blank row, in sheet order, and is empty if row 1 is
		// missing.
		return bugList;
	}
}
