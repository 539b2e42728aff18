/*
 * Serves user administration: it creates, edits, deletes and queries user accounts, and
 * bulk-imports users from Excel sheets. Single-user calls build a UserTable and a SysUserDto from
 * the request JSON and write both through the DAO, so each user is kept in two stores. Imports run
 * in three steps. First every sheet's header row is checked against a fixed template. Then each
 * data row is validated and bad cells are given a fill style. Finally rows are copied into DTOs,
 * or the flagged sheets are written out as an error workbook for download. Nearly every public
 * method reports through a JSON object whose "flag" says whether it succeeded and whose
 * "errorInfo" holds a message key.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.UserTable;
import com.ixvavex.manualtest.util.MakeHql;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.PmCompanyDto;
import com.lormeria.cbod.bean.PmDepartmentDto;
import com.lormeria.cbod.bean.PmResource;
import com.lormeria.cbod.bean.SysUserDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.SystemServiceFactory;
import com.lormeria.cbod.flex.dao.inter.IUserAccountDAO;
import com.lormeria.cbod.flex.service.inter.IUserAccountService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.service.inter.UserAccountService;
import com.lormeria.cbod.init.impl.StringUtilInitData;
import java.sql.SQLException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;

/**
 * Answers both service interfaces, so some operations appear twice: one version works on generic
 * POI Sheet/Cell and SysUserDto, the other on HSSF types and UserTable. Java picks between the
 * overloads by the static type of each argument.
 */
public class UserAccountServiceImpl extends CommanServiceImpl implements IUserAccountService, UserAccountService {
	/**
	 * DAO used by the single-user and sheet-based import methods; the listing methods further down
	 * use accountDAO instead.
	 */
	private IUserAccountDAO pmAccountDAO = DAOFactory.getInstance().getUserAccountDAO();
	Logger log = Logger.getLogger(UserAccountServiceImpl.class);
	/**
	 * Errors are mostly logged through both this logger and the instance logger above.
	 */
	private static Log log2 = LogFactory.getLog(SvnManageServiceImpl.class);
	/**
	 * An empty "id" means create and any other value means update. The method is synchronized, so
	 * on this instance the uniqueness checks and the insert of one call cannot interleave with
	 * another call. Every outcome is reported in returnJson rather than thrown. A failed check
	 * sets flag false and an errorInfo key such as "cannotMore", "user_has_already_exist" or
	 * "realName_has_already_exist".
	 */
	public synchronized JSONObject editUser(JSONObject param, String lang) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			// A blank id becomes 0; this value goes to the name-existence checks together with the
			// login or real name.
			int userId = "".equals(param.getString("id"))?0:param.getInt("id");
			UserTable user = new UserTable();
			SysUserDto pmuser = new SysUserDto();
			user.setUsername(param.getString("userName"));
			user.setManager(param.getInt("manager"));
			user.setAccessLevel(Short.parseShort(param.getString("role")));
			user.setRealname(param.getString("realName"));
			user.setEmail(param.getString("email"));
			user.setPhone(param.getString("mobile_phone"));
			user.setMobile(param.getString("tel_phone"));
			user.setPassword(param.getString("password"));
			user.setEnabled(Short.parseShort(param.getString("enable")));
			// New and edited accounts are always written with protected set to 1, a current
			// project of -1 and zeroed login and failure counters, whatever the request holds.
			user.setProtected_(Short.parseShort("1"));
			user.setCurrentProjectId(-1);
			user.setLoginCount(0);
			user.setLostPasswordRequestCount((short)0);
			user.setFailedLoginCount((short)0);
			pmuser.setUserEmail(user.getEmail());
			pmuser.setMobilePhone(user.getPhone());
			pmuser.setTelphone(user.getMobile());
			pmuser.setAccessLevel(user.getAccessLevel());
			pmuser.setEnabled(user.getEnabled()+"");
			if(!"".equals(param.getString("id"))){
				user.setId(param.getInt("id"));
				// Accounts with access level 7 carry quota fields (user count, project count, date
				// range) and skip the real-name uniqueness check. Every other level must have a
				// real name that is unique under its manager.
				if(user.getAccessLevel() == 7)
				{
					pmuser.setMaxUserCount(param.getInt("maxUserCount"));
					pmuser.setUseBeginDate(param.getString("useBeginDate"));
					pmuser.setUseEndDate(param.getString("useEndDate"));
					pmuser.setMaxProjectcountNum(param.getInt("maxProjectcountNum"));
				}
				else if (pmAccountDAO.isRealNameExist(user.getRealname(),userId,param.getInt("manager")))
				{
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "realName_has_already_exist");
					return returnJson;
				}
				pmuser.setLoginId(user.getUsername());				
				pmuser.setId(user.getId().toString());
				// A blank password is sent as "" so the DAO can tell that no new password was
				// given. Otherwise the stored value is the MD5 of password followed by login name;
				// for example "pw" with user "amy" is hashed as "pwamy".
				pmuser.setPassword("".equals(user.getPassword())?"":StringUtil.MD5(user.getPassword().concat(user.getUsername())));
				pmuser.setManage(user.getManager().toString());
				pmuser.setUsername(user.getRealname());
				pmuser.setDepartId(param.getString("departId"));
				pmuser.setResourceId(param.getString("resouceId"));	
				pmuser.setPrice(param.getString("price"));
				// Writes the SysUserDto side first (roles and company come from the request
				// strings), then the UserTable row with manager argument -1.
				pmAccountDAO.updateUser(pmuser, param.getString("roleList"),param.getString("companyId"));
				user.setLastVisit(StringUtil.getNow());
				pmAccountDAO.updateUser(user, -1);// the user as login reads it (user_table)
			}
			else{	
				boolean flag = false;
				if(user.getAccessLevel() == 7)
				{
					// A new level-7 account gets a freshly allocated manager id. A result of -1
					// means no id can be allocated; this sets flag and blocks every later step
					// through the local flag.
					int managercount = pmAccountDAO.createManagerId();
					if(managercount == -1){
						returnJson.put("flag", false);
						returnJson.put("errorInfo", "cannotMore");
						flag = true;
					}
					else{
						user.setManager(managercount);
						pmuser.setMaxUserCount(param.getInt("maxUserCount"));
						pmuser.setUseBeginDate(param.getString("useBeginDate"));
						pmuser.setUseEndDate(param.getString("useEndDate"));
						pmuser.setMaxProjectcountNum(param.getInt("maxProjectcountNum"));
					}
				}
				else{
					// Non-level-7 accounts take their department, resource role, resource code and
					// pricing from the request instead of quotas.
					pmuser.setDepartId(param.getString("departId"));
					pmuser.setResourceRoleId(param.getString("roleId"));	
					pmuser.setResourceCode(param.getString("resoueceCode"));
					pmuser.setPrice(param.getString("price"));
					pmuser.setPriceDate(param.getString("prieceDate"));
				}
				if(!flag){
					user.setDateCreated(StringUtil.getNow());
					// The quota check runs only when the request's manager is non-zero. It uses
					// user.getManager(), which for a new level-7 account is the id allocated
					// above, not the request value.
					if (param.getInt("manager") != 0&&!pmAccountDAO.canAddUser(user.getManager())){
						returnJson.put("flag", false);
						returnJson.put("errorInfo", "cannotMore");
						flag = true;
					}
				}
				if (!flag){
					if (pmAccountDAO.isUserExist(user.getUsername(),userId,param.getInt("manager"))){
						returnJson.put("flag", false);
						returnJson.put("errorInfo", "user_has_already_exist");
					}			
					else{
						// The resource-code check runs only when a code was supplied and is
						// evaluated before the real-name check, so at most one of these two errors
						// is reported.
						if(param.getString("resoueceCode").length() > 0&&(!pmAccountDAO.isResoueceCodeExist(param.getString("resoueceCode")))){
							returnJson.put("flag", false);
							returnJson.put("errorInfo", "resoueceCode_has_already_exist");
						}           					
						else if (pmAccountDAO.isRealNameExist(user.getRealname(),userId,param.getInt("manager"))){
							returnJson.put("flag", false);
							returnJson.put("errorInfo", "realName_has_already_exist");
						}
						else{
							// On create the plain request password goes to addUser, unlike the
							// update path, which hashes it here.
							pmuser.setPassword(param.getString("password"));
							pmuser.setManage(user.getManager().toString());
							pmuser.setUsername(user.getRealname());
							pmuser.setLoginId(user.getUsername());
							int bak = pmAccountDAO.addUser(pmuser,param.getString("roleList"),param.getString("companyId"));
							// The new id is read back from pmuser only when addUser returns a
							// positive result; otherwise the response has no "id" key.
							if(bak>0)
								returnJson.put("id", Integer.valueOf(pmuser.getId()));
						}
					}
				}
				// lastVisit is added on every create outcome, including the error branches above.
				returnJson.put("lastVisit", StringUtil.getFormatDate(user.getLastVisit()));
			}
		}catch (Exception e){
			log2.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "Exception");
			log.info(e.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * ids is a comma list such as "3,5,8", parsed to [3, 5, 8]. A non-numeric entry throws
	 * NumberFormatException and ends up as errorInfo "Exception". The logged-in check runs first,
	 * and its non-empty message aborts the whole batch before anything is deleted.
	 */
	public JSONObject removeUser(JSONObject param, String lang) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			String[] idsStr = param.getString("ids").split(",");
			Integer[] ids = new Integer[idsStr.length];
			for(int i = 0;i < idsStr.length;i++){
				ids[i] = Integer.parseInt(idsStr[i]);
			}
			String returnMsg = pmAccountDAO.isUserlogined(ids);
			if(!returnMsg.equals(""))
			{
				returnJson.put("flag", false);
				returnJson.put("errorInfo", returnMsg);
				return returnJson;
			}
			else
			{
				// Only when deleteUser succeeds are the per-id deleteTCUser calls made. The
				// flow/product cleanup is called in both branches and only its status argument
				// ("success" or "failed") differs. The failure message tells the client the user
				// is still referenced and cannot be deleted.
				if(pmAccountDAO.deleteUser(ids)){
					pmAccountDAO.deleteFlowProductUser(ids,null,true,"success");
					for(Integer id : ids)
						pmAccountDAO.deleteTCUser(id);
				}else{
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "用户被引用,不允许删除!");
					pmAccountDAO.deleteFlowProductUser(ids,null,true,"failed");
				}
			}
			
		}catch (Exception e){
			log2.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "Exception");
			log.info(e.getMessage());
		}
		return returnJson;
	}	
	/**
	 * Self-service profile update. Only name, real name, email and password are taken from param,
	 * and enabled is forced to 1.
	 */
	public JSONObject updateUser(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		UserTable user = new UserTable();
		user.setId(param.getInt("userId"));
		user.setUsername(param.getString("userName"));
		user.setManager(param.getInt("manager"));
		user.setRealname(param.getString("realName"));
		user.setEmail(param.getString("email"));
		user.setPassword(param.getString("password"));
		user.setEnabled(Short.parseShort("1"));		
		user.setLastVisit(StringUtil.getNow());
		SysUserDto pmuser = new SysUserDto();			
		pmuser.setId(user.getId().toString());
		pmuser.setUserEmail(user.getEmail());
		pmuser.setUsername(user.getRealname());
		pmuser.setPassword("".equals(user.getPassword()) ? null : StringUtil.MD5(user.getPassword().concat(user.getUsername())));// none given: kept
		try {
			// The personal-space record is written first. Then param gains "realname" and is
			// passed to the account service, whose JSON becomes this method's whole result. If
			// either step throws, the result is the empty object with flag false.
			pmAccountDAO.updateUserInPersonspace(pmuser);
			param.put("realname", user.getRealname());
			returnJson = SystemServiceFactory.getInstance().getAccountService().updateUser(param);// user_table, which login reads, as account.do writes it
		} catch (Exception e) {
			log2.error(e.getMessage());
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * Resets the password in both stores: first through resetPassword with a null value, then
	 * through resetUserPassword. An exception in either one sets flag false.
	 */
	public JSONObject resetUserPassword(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			int id = param.getInt("id");
			pmAccountDAO.resetPassword(id,null);
			pmAccountDAO.resetUserPassword(id);
		}catch (Exception e){
			log2.error(e.getMessage());
			returnJson.put("flag", false);
			log.info(e.getMessage());
		}
		return returnJson;
	}
	/**
	 * flag tells the caller whether the DAO found a personal-space record for the summary;
	 * realName and email are filled only when it did.
	 */
	public JSONObject queryUser(UserSummary summary){
		JSONObject returnJson = new JSONObject();
		SysUserDto user = pmAccountDAO.queryUserInPersonspace(summary);
		if(user != null)
		{
			returnJson.put("realName", user.getUsername());
			returnJson.put("email", user.getUserEmail());
			returnJson.put("flag", true);
		}
		else{
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	/**
	 * Streams the user template file as an attachment; if the file is absent, nothing is written
	 * to the response. Firefox gets the UTF-8 bytes of the name reinterpreted as ISO-8859-1, so
	 * the raw UTF-8 bytes reach the header. Other browsers get the percent-encoded name. The
	 * method is static synchronized, so downloads are serialized on the class.
	 */
	public static synchronized void outUserModelFile(String path,HttpServletResponse response,String browserName) throws IOException{ 
		InputStream is = null;
		ServletOutputStream out = null;
		String filename = "用户模板.xls";
		try{
			path = path.concat("/file/usermodel/用户模板.xls");
			File file = new File(path); 
			if(file.exists()){ 
				if(browserName.contains("Firefox")){
					filename = new String(filename.getBytes("UTF-8"),"ISO-8859-1");
				}else{
					filename = URLEncoder.encode(filename, "UTF-8");
				}
				response.setContentType("application/x-msdownload");
				response.setHeader("Content-Disposition", "attachment;filename=" + filename);
				byte[] byteArray = (byte[])null;  
				is = new FileInputStream(file);   
				// The whole file is read into one array sized by available(), then written and
				// flushed in one call. Errors before this point are logged and swallowed, but
				// close() in finally can still throw IOException to the caller.
				int lenth = is.available();  
				byteArray = new byte[lenth]; 
				is.read(byteArray); 
				out = response.getOutputStream();  
				out.write(byteArray);  
				out.flush();  
			} 
		}catch(Exception ex){
			log2.error(ex.getMessage());
			ex.printStackTrace();
		}finally{
			if(is != null){
				is.close();
			}
			if(out != null){
				out.close();
			}
		}
	}
	
	/**
	 * Only names ending in .xls or .xlsx are processed; any other name falls through to flag true
	 * with an empty errorInfo and imports nothing. Results: header mismatches return errorInfo
	 * "title" with the comparison rows in reqList. Invalid data returns "data" plus the folder
	 * name and file name of a highlighted copy. Otherwise the users are imported.
	 */
	public JSONObject importUser(JSONObject param) { 
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String path = param.getString("path");
		String fileName = param.getString("fileName");
		String manager = param.getString("manager");
		try{
			List<SysUserDto> userList = null;
			if(fileName.endsWith(".xls") || fileName.endsWith(".xlsx")){
				JSONArray arr = new JSONArray();
				List<Sheet> dateArr = new ArrayList<Sheet>();
				String importFile = path.concat("/").concat(fileName);
				// Rejects a fileName that resolves outside path, for example "../other.xls",
				// before any file is opened.
				if(!isInsideFolder(new File(path.concat("/")), new File(importFile))){
					throw new IOException("Invalid file name: " + fileName);
				}
				userList = importUserFromExcel(importFile,arr,dateArr,fileName,manager);
				if(arr.size() > 0){
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "title");
					returnJson.put("count", "10");
					returnJson.put("reqList", arr);
					return returnJson;
				}else if(dateArr.size() > 0){
					Workbook workbook = null;
					if(fileName.endsWith("xls")){
						workbook = new HSSFWorkbook();
					}else{
						workbook = new XSSFWorkbook();
					}
					// One CellStyle is kept per fill-pattern/fill-color pair and reused across
					// cells and sheets, so the output workbook does not get a new style for every
					// cell.
					Map<String, CellStyle> styleMap = new HashMap<String, CellStyle>();
					for(int x=0;x<dateArr.size();x++){
						Sheet shSet = workbook.createSheet();
						Sheet shSetc = dateArr.get(x);
						int indexrow = 0;
						int indexcell = 0;
						Row rowc = shSetc.getRow(indexrow);
						// Walks rows by index up to getLastRowNum, so a missing source row still
						// produces an empty row and later rows keep their positions.
						while(indexrow <= shSetc.getLastRowNum()){
							Row row = shSet.createRow(indexrow);
							while(rowc != null && indexcell < rowc.getLastCellNum()){
								Cell cellc = rowc.getCell(indexcell);
								if(cellc != null){
									Cell cell = row.createCell(indexcell);
									String styleKey = cellc.getCellStyle().getFillPattern() + "_" + cellc.getCellStyle().getFillForegroundColor();
									CellStyle cellStyle = styleMap.get(styleKey);
									if(cellStyle == null){
										cellStyle = workbook.createCellStyle();
										cellStyle.setFillPattern(cellc.getCellStyle().getFillPattern());
										cellStyle.setFillForegroundColor(cellc.getCellStyle().getFillForegroundColor());
										styleMap.put(styleKey, cellStyle);
									}
									// Every value is copied as text through getStringCellValue, so
									// numbers become strings and formulas become their formula
									// text.
									cell.setCellValue(getStringCellValue(cellc));
									cell.setCellStyle(cellStyle);
								}
								indexcell ++;
							}
							indexcell = 0;
							indexrow ++;
							rowc = shSetc.getRow(indexrow);
						}
					}
					// The error copy goes to <errpath>/errReq/<current time>/file.xls or
					// file.xlsx. Only the time-based folder name and the file name are returned,
					// and the client rebuilds the download path from them.
					String str = param.get("errpath").toString();
					str = str.concat("/errReq");
					String data = StringUtil.getTime().toString();
					str = str.concat("/").concat(data);
					File f = new File(str);  
					if(!f.exists()){
						f.mkdirs();
					}
					String outputFileName = "";
					String returnName = "";
					if(fileName.endsWith(".xls")){
						outputFileName = str.concat("/file.xls");
						returnName = "file.xls";
					}else{
						outputFileName = str.concat("/file.xlsx");
						returnName = "file.xlsx";
					}
					FileOutputStream stream;
					stream = new FileOutputStream(outputFileName);
					workbook.write(stream);
					stream.close();
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "data");
					returnJson.put("path", data);
					returnJson.put("fileName", returnName);
					return returnJson;
				}else{
					// Reached only when no sheet failed its header or data check; userList then
					// holds the rows of every validated sheet.
					pmAccountDAO.importUsers(userList);
				}
		 }
		 returnJson.put("flag", true);
		 returnJson.put("errorInfo", "");
		}catch (Exception e) {
			log2.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "导入失败!");
		}
		return returnJson;
	}
	/**
	 * Compares canonical paths, so ".." segments and links are resolved before the prefix test.
	 * The trailing separator stops "/data/up" from matching "/data/upload2/x.xls".
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath.concat(File.separator);
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Fills three outputs at once: arr gets header mismatches, list gets sheets with bad data, and
	 * the returned list gets users from clean sheets. The format is chosen by the name: a name
	 * ending in "xls" is opened as HSSF and any other as XSSF. A null sheet ends the method with
	 * null.
	 */
	public List<SysUserDto> importUserFromExcel(String fileName,JSONArray arr,List<Sheet> list,String name,String manager) throws Exception{
		Workbook workbook = null;
		List<SysUserDto> userList = new ArrayList<SysUserDto>() ;
		InputStream in = null;	
		try {
			 in = new FileInputStream(fileName);
			 if(name.endsWith("xls")){
				 workbook = new HSSFWorkbook(in);
			 }else{
				 workbook = new XSSFWorkbook(in);
			 }
			 // cellStyle marks invalid cells. cellStyle2 is first applied to every existing cell,
			 // so highlighting already in the uploaded file is cleared before validation.
			 CellStyle cellStyle = workbook.createCellStyle();
			 CellStyle cellStyle2 = workbook.createCellStyle();
			 cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
			 cellStyle.setFillForegroundColor((short) 37);
			 cellStyle2.setFillPattern(CellStyle.SOLID_FOREGROUND);
			 cellStyle2.setFillForegroundColor((short) 9);
			 for(int i=0;i<workbook.getNumberOfSheets();i++){
				 Sheet shSetData = workbook.getSheetAt(i);
				 if(shSetData == null)
					 return null;
				 if(shSetData.getRow(0) == null)
					 continue;
				 for (Row row : shSetData) {
					 for(Cell cell :row){
						 cell.setCellStyle(cellStyle2);
					 }
				 }
				 // Once any sheet has a header mismatch, arr stays non-empty. Every later sheet
				 // still gets its header compared, but none gets data validation or parsing.
				 checkExcelTitle(shSetData,arr,shSetData.getSheetName());
				 if(arr.size() > 0) continue;
				 boolean flag = checkExcelDate(shSetData,cellStyle);
				 if(flag){
					 //excel有问题
					 list.add(shSetData);
				 }else{
					 //正确的导出并根据业务校验信息
					 getInfoFromSheet(shSetData,userList,manager);
				 }
			}
		 } catch (FileNotFoundException e) {
			 log2.error(e.getMessage());
			 e.printStackTrace();
			 throw e;
		 } catch (IOException e) {
			 log2.error(e.getMessage());
			 e.printStackTrace();
			 throw e;
		 }catch (Exception ex) {
			 log2.error(ex.getMessage());
			 log.error(ex.getMessage());
			 throw ex;
		 } finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				log2.error(e.getMessage());
				e.printStackTrace();
			} 
		}
		return userList;
	}
	
	/**
	 * Expects nine headers in this order: login name, real name, email, mobile number, landline,
	 * company name, department name, resource code, unit price. Only the first nine cells of row 0
	 * are compared, trimmed, and extra columns are ignored. On the first mismatch, or when there
	 * are fewer than nine cells, arr gets a column-label row and the template row once, then the
	 * sheet's own headers.
	 */
	public void checkExcelTitle(Sheet shSet,JSONArray arr,String sheetName) {
		List<String> sheetList = new ArrayList<String>();
		JSONObject obj = new JSONObject();
		obj.put("sheet", "模板");
		obj.put(1, "用户名");
		obj.put(2, "真实姓名");
		obj.put(3, "邮箱");
		obj.put(4, "手机号码");
		obj.put(5, "座机号");
		obj.put(6, "公司名称");
		obj.put(7, "部门名称");
		obj.put(8, "资源代码");
		obj.put(9, "单价");
		Row row0 = shSet.getRow(0);
		for (int i = 0; i < row0.getLastCellNum(); i++) {
			sheetList.add(row0.getCell(i).getStringCellValue());
		}
		if(sheetList.size() >= 9){
			for (int x = 0; x < 9 ; x++) {
				// Looks up the expected header by the column number in string form, matching the
				// integer keys used when obj was filled.
				Object temp = obj.get(String.valueOf(x+1));
				if(temp.equals(sheetList.get(x).toString().trim())){
					continue;
				}else{
					if(arr.size() == 0){
						JSONObject title = new JSONObject();
						title.put("sheet", "列数");
						for(int h = 0;h < obj.size(); h ++){
							title.put(h + 1, "第" + (h + 1) + "列");
						}
						arr.add(title);
						arr.add(obj);
					}
					JSONObject sheetObj = new JSONObject();
					sheetObj.put("sheet", sheetName);
					for(int s = 0;s < 9; s ++){
						sheetObj.put(s + 1, sheetList.get(s).toString().trim());
					}
					arr.add(sheetObj);
					break;
				}
			}
		} else {
			 if(arr.size() == 0){
					JSONObject title = new JSONObject();
					title.put("sheet", "列数");
					for(int h = 0;h < 9; h ++){
						title.put(h + 1, "第" + (h + 1) + "列");
					}
					arr.add(title);
					arr.add(obj);
				}
				JSONObject sheetObj = new JSONObject();
				sheetObj.put("sheet", sheetName);
				for(int s = 0;s < sheetList.size(); s ++){
					sheetObj.put(s + 1, sheetList.get(s).toString().trim());
				}
				arr.add(sheetObj);
			}
	}
	
	/**
	 * Validates rows from row 1 until the first missing row, so a blank row ends the check early.
	 * Every failure paints the cell with cellStyle and makes the method return true. Missing
	 * required cells are created so the highlight shows. Optional columns (mobile, landline,
	 * price) are created unstyled. All users, companies, departments and resources are loaded once
	 * per sheet for the lookups below.
	 */
	public boolean checkExcelDate(Sheet shSet,CellStyle cellStyle) {
		List<SysUserDto> allUser = pmAccountDAO.queryAllUser();
		List<PmCompanyDto> allCompany = pmAccountDAO.queryAllCompany();
		List<PmDepartmentDto> allDeparment = pmAccountDAO.queryAllDeparment();
		List<PmResource> allResource = pmAccountDAO.queryAllResource();
		
		boolean bol = false;
		int i = 1;
		Row row = shSet.getRow(i);
		Cell cell = null;
		Map<String,String> nameMap = new HashMap<String,String>();
		Map<String, String> resourceMap = new HashMap<String,String>();
		String str = "";
		while (row != null) {
			cell = row.getCell(0);
			if(cell != null){
				// Forcing string type means a numeric entry such as 1001 is read as text, not
				// through number formatting.
				cell.setCellType(Cell.CELL_TYPE_STRING);
				str = getValue(cell);
				// Login names must be 1 to 17 characters of letters, digits, "_" or "-". They must
				// be unique within the sheet and must not equal an existing loginId; for example
				// "john_doe" passes the pattern and "john doe" fails it.
				if(str == null || str == "" || str.length() > 17){
					cell.setCellStyle(cellStyle);
					bol = true;
				}else{
					boolean resStr = checkUserName(str);
					if(!resStr){
						cell.setCellStyle(cellStyle);
						bol = true;
					}
					if(nameMap.containsValue(str)){
						cell.setCellStyle(cellStyle);
						bol = true;
					}else{
						// Keys are "name" plus the row index; only the values matter, because
						// duplicates are found with containsValue.
						nameMap.put("name".concat(String.valueOf(i)), str);
					}
					if(allUser != null && allUser.size() >0){
						for(SysUserDto user :allUser){
							if(str.equals(user.getLoginId())){
								cell.setCellStyle(cellStyle);
								bol = true;
								break;
							}
						}
					}
				}
			}else{
				cell = row.createCell(0);
				cell.setCellStyle(cellStyle);
				bol = true;
			}
			cell = row.getCell(1);
			if(cell != null){
				str = getValue(cell);
				if(str == null || str == "" || str.length() > 30){
					cell.setCellStyle(cellStyle);
					bol =true;
				}
			}else{
				cell = row.createCell(1);
				cell.setCellStyle(cellStyle);
				bol = true;
			}
			cell = row.getCell(2);
			if(cell != null){
				if(!checkEmail(getValue(cell))){
					cell.setCellStyle(cellStyle);
					bol =true;
				}
			}else{
				cell = row.createCell(2);
				cell.setCellStyle(cellStyle);
				bol = true;
			}
			 cell = row.getCell(3);
	            if (cell != null) {
	                cell.setCellType(Cell.CELL_TYPE_STRING);
	                str = getValue(cell);
	                // The mobile number is optional; a non-empty value must match one of the
	                // carrier number patterns in checkMobilePhone.
	                if (str != null && !"".equals(str)) {
	                    boolean resStr = checkMobilePhone(str);
	                    if (!resStr) {
	                        cell.setCellStyle(cellStyle);
	                        bol = true;
	                    }
	                }
	            } else {
	                cell = row.createCell(3);
	            }
			// The landline column is read but never validated.
			cell = row.getCell(4);
			if(cell != null){
				str = getValue(cell);
			}else{
				cell = row.createCell(4);
			}
			cell = row.getCell(5);
			if(cell != null){
				str =getValue(cell);
				if(str!=null&&str!=""){
					// Company name is required and must equal the name of an existing company. An
					// empty company list flags every row.
					if(allCompany != null && allCompany.size() >0){
						boolean flag = false;
						for(PmCompanyDto company :allCompany){
							if(str.equals(company.getName())){
								flag = true;
								break;
							}
						}
						if(!flag)
						{
							cell.setCellStyle(cellStyle);
							bol =true;
						}
					}else{
						cell.setCellStyle(cellStyle);
						bol =true;
					}
				}else{
					cell.setCellStyle(cellStyle);
					bol =true;
				}
				
			}else{
				cell = row.createCell(5);
				cell.setCellStyle(cellStyle);
				bol = true;
			}
			cell = row.getCell(6) ;
			if(cell != null){
				str = getValue(cell);
				if(str == null || str == ""){
					cell.setCellStyle(cellStyle);
					bol =true;
				}else{				
					// Department name follows the same rule as company name, matched against
					// department names.
					if(allDeparment != null && allDeparment.size() >0){
						boolean flag = false;
						for(PmDepartmentDto dep :allDeparment){
							if(str.equals(dep.getDepartName())){
								flag = true;
								break;
							}
						}
						if(!flag)
						{
							cell.setCellStyle(cellStyle);
							bol =true;
						}
					}else{
						cell.setCellStyle(cellStyle);
						bol =true;
					}
				
				}
			}else{
				cell = row.createCell(6);
				cell.setCellStyle(cellStyle);
				bol = true;
			}
			cell = row.getCell(7) ;
			if(cell != null){
				cell.setCellType(Cell.CELL_TYPE_STRING);
				str = getValue(cell);
				// Resource code is required, must be unique within the sheet, and must not equal
				// any existing resource code.
				if(str != null && str != ""){
					if(resourceMap.containsValue(str)){
						cell.setCellStyle(cellStyle);
						bol = true;
					}else{
						resourceMap.put("resource".concat(String.valueOf(i)), str);
					}
					if(allResource != null && allResource.size() >0){
						for(PmResource res:allResource){
							if(str.equals(res.getCode())){
								cell.setCellStyle(cellStyle);
								bol = true;
								break;
							}
						}
					}
				}else{
					cell.setCellStyle(cellStyle);
					bol =true;
				}
			}else{
				cell = row.createCell(7);
				cell.setCellStyle(cellStyle);
				bol = true;
			}
			cell = row.getCell(8) ;
			if(cell != null){
				str = getValue(cell);
				if(str != null && !"".equals(str)){
					// Only the integer part of the price is checked: "123456.7" becomes "123456"
					// and is flagged for exceeding five characters, while "12.99" becomes "12" and
					// passes.
					if(str.contains(".")){
						str = str.substring(0,str.indexOf("."));
					}
					if(str.length() > 5){
						cell.setCellStyle(cellStyle);
						bol = true;
					}
					if(!isDecimal(str)){
						cell.setCellStyle(cellStyle);
						bol = true;
					}
				}
			}else{
				cell = row.createCell(8);
			}
			i++;
			row = shSet.getRow(i);
		}
		return bol;
	}
	
	/**
	 * Turns each row from row 1 up to the first missing row into a SysUserDto, reading the nine
	 * template columns in order. Every imported user gets the same fixed initial password, today's
	 * price date, enabled "1", the caller's manager and access level 5.
	 */
	public void getInfoFromSheet(Sheet shSetData,List<SysUserDto> userList,String manager) throws IOException {
		List<PmCompanyDto> allCompany = pmAccountDAO.queryAllCompany();
		List<PmDepartmentDto> allDeparment = pmAccountDAO.queryAllDeparment();
		int i=1;
		Row hssfRow = null;
		hssfRow = shSetData.getRow(i);
		SysUserDto user = null ;
		while (hssfRow != null) {
			user = new SysUserDto();
			int index = 0;
			user.setLoginId(getCellStringValue(shSetData, i, index ++));
			user.setUsername(getCellStringValue(shSetData, i, index ++));
			user.setPassword("111111");
			user.setUserEmail(getCellStringValue(shSetData, i, index ++));
			user.setMobilePhone(getCellStringValue(shSetData, i, index ++));
			user.setTelphone(getCellStringValue(shSetData, i, index ++));
			user.setCompanyId(getCellStringValue(shSetData, i, index ++));
			user.setDepartId(getCellStringValue(shSetData, i, index ++));
			user.setResourceCode(getCellStringValue(shSetData, i, index ++));
			user.setPrice(getCellStringValue(shSetData, i, index ++));
			user.setPriceDate(StringUtil.getFormatShortDate(new Date()));
			user.setEnabled("1");
			user.setManage(manager.toString());
			user.setAccessLevel((short)5);
			userList.add(user);
			i++;
			hssfRow = shSetData.getRow(i);
		}
		// Swaps company and department names for their ids by exact name match. A name with no
		// match is kept as it is, and when names repeat the last match wins. The loop covers the
		// whole userList, including users added for earlier sheets.
		for(SysUserDto sysUser :userList){
			for(PmCompanyDto company : allCompany){
				if(company.getName().equals(sysUser.getCompanyId())){
					sysUser.setCompanyId(company.getId());
				}
			}
			for(PmDepartmentDto res : allDeparment){
				if(res.getDepartName().equals(sysUser.getDepartId())){
					sysUser.setDepartId(res.getId());
				}
			}
		}
	}
	
	/**
	 * Returns null when the sheet, row or cell is absent, and the cell's text from
	 * getStringCellValue otherwise.
	 */
	protected String getCellStringValue(Sheet sheet, int row, int column) {
		if (sheet == null) {
			return null;
		}
        Row hssfRow = sheet.getRow(row);
        if (hssfRow == null) {
			return null;
		}
		Cell cell = hssfRow.getCell(column);
		if (cell == null) {
			return null;
		}
		 return getStringCellValue(cell);
	}
	
	/**
	 * Dates come out as yyyy-MM-dd and whole numbers without ".0". Formula cells yield the formula
	 * text, not the computed value. Blank and null cells yield "".
	 */
	protected String getStringCellValue(Cell cell) {
		String value = "";
		if (cell == null) {
			return "";
		}		
		switch (cell.getCellType()) {
		case Cell.CELL_TYPE_NUMERIC:
			if (HSSFDateUtil.isCellDateFormatted(cell)) {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				value = df.format(cell.getDateCellValue());
			} else {
				value = getNumericValue(cell.getNumericCellValue());
			}
			break;
		case Cell.CELL_TYPE_STRING:
			value = cell.getRichStringCellValue().getString();
			break;
		case Cell.CELL_TYPE_FORMULA:
			value = cell.getCellFormula();
			break;
		case Cell.CELL_TYPE_BLANK:
			value = "";
			break;		
		case Cell.CELL_TYPE_BOOLEAN:
			value = String.valueOf(cell.getBooleanCellValue());
			break;
		case Cell.CELL_TYPE_ERROR:
			value = String.valueOf(cell.getErrorCellValue());
			break;
		default:
			break;
		}		
		return value;		
	}
	/**
	 * Drops a trailing ".0" only when it is the last character pair: 12.0 becomes "12", while 12.5
	 * stays "12.5". 1.05 and "1.0E10" are left unchanged because the length test fails. The
	 * integer cast applies only to that case.
	 */
	private String getNumericValue(double value){
	    String num = "";		    
	    String temp =String.valueOf(value);
	    try{
	        if(temp.contains(".0") && (temp.length() == (temp.indexOf(".") + 2))){
	            num = String.valueOf(Integer.valueOf((int)value));
	        }else{
	            num = temp;
	        }
	    } catch (Exception e){
	    	log2.error(e.getMessage());
	        num = temp;
	    }
	    return num;
	} 
	
	/**
	 * Same conversion as getStringCellValue but without the null guard, so the cell must be
	 * non-null. Blank cells hit the default branch and return "".
	 */
	public String getValue(Cell cell) {
		String value = "";
		switch (cell.getCellType()) {
		case Cell.CELL_TYPE_NUMERIC:
			if (HSSFDateUtil.isCellDateFormatted(cell)) {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				value = df.format(cell.getDateCellValue());
			} else {
				value = getNumericValue(cell.getNumericCellValue());
			}
			break;
		case Cell.CELL_TYPE_STRING:
			value = cell.getRichStringCellValue().getString();
			break;
		case Cell.CELL_TYPE_FORMULA:
			value = cell.getCellFormula();
			break;
		case Cell.CELL_TYPE_BOOLEAN:
			value = String.valueOf(cell.getBooleanCellValue());
			break;
		case Cell.CELL_TYPE_ERROR:
			value = String.valueOf(cell.getErrorCellValue());
			break;
		default:
			break;
		}
		return value;
	}
	
	/**
	 * Accepts one or more ASCII letters, digits, "_" or "-", with no spaces.
	 */
	public boolean checkUserName(String username){
		String pattern1 = "^[a-z0-9A-Z_-]+$";
		
		Pattern pattern = Pattern.compile(pattern1);
		Matcher mat = pattern.matcher(username);
		return mat.matches();
	}
	
	public boolean checkEmail(String email){
		String pattern1 = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		
		Pattern pattern = Pattern.compile(pattern1);
		Matcher mat = pattern.matcher(email);
		return mat.matches();
	}
	
	/**
	 * Joins three carrier patterns with "|". Each alternative carries its own anchors, so the
	 * phone must be exactly 11 digits starting with "1" and a listed prefix, for example
	 * "13412345678".
	 */
	public boolean checkMobilePhone(String phone){
	    String CHINA_TELECOM_PATTERN = "(^1(33|53|7[37]|8[019])\\d{8}$)|(^1700\\d{7}$)";//中国电信正则
	    String CHINA_UNICOM_PATTERN = "(^1(3[0-2]|4[5]|5[56]|7[6]|8[56])\\d{8}$)|(^170[7-9]\\d{7}$)";//中国联通正则

	    String CHINA_MOBILE_PATTERN = "(^1(3[4-9]|4[7]|5[0-27-9]|7[8]|8[2-478])\\d{8}$)|(^1705\\d{7}$)"; //中国移动正则
	    StringBuilder builder =new StringBuilder(300);
	    builder.append(CHINA_MOBILE_PATTERN).append("|");
	    builder.append(CHINA_TELECOM_PATTERN).append("|");
	    builder.append(CHINA_UNICOM_PATTERN);
	    String pattern1 = builder.toString();
		Pattern pattern = Pattern.compile(pattern1);
		Matcher mat = pattern.matcher(phone);
		return mat.matches();
	}
	
	public boolean checkTelPhone(String phoneNum){
		// Accepts an optional area code as "(0755)" or "0755-", a 7 to 8 digit number and an
		// optional extension of up to 4 digits, for example "(010)12345678-123".
		String pattern1 = "^(\\(\\d{3,4}\\)|\\d{3,4}-)?\\d{7,8}(-\\d{1,4})?$";
		
		Pattern pattern = Pattern.compile(pattern1);
		Matcher mat = pattern.matcher(phoneNum);
		return mat.matches();
	}
	
	public  boolean isNumeric(String str){ 
		// The "*" quantifier means an empty string also counts as numeric.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		return pattern.matcher(str).matches();    
	} 
	
	//整数或最多两位小数
	public  boolean isDecimal(String str){ 
		// Digits, then an optional dot, then at most two digits: "12" and "12.34" match, "12.345"
		// and ".5" do not.
		Pattern pattern = Pattern.compile("[0-9]+(\\.?)[0-9]{0,2}"); 
		return pattern.matcher(str).matches(); 
	} 
	/*----------------------------------------------------------以下为新个人空间-------------------------------------------------------*/
	public JSONObject canUpdateUser(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			Integer id = param.getInt("id");
			Integer[] ids = new Integer[1];
			ids[0] = id;
			String returnMsg = pmAccountDAO.isUserlogined(ids);
			if(!returnMsg.equals(""))
			{
				returnJson.put("flag", false);
				returnJson.put("errorInfo", returnMsg);
				return returnJson;
			}
			else
			{
				returnJson.put("flag", true);
			}
			
		}catch (Exception e){
			log2.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "Exception");
		}
		return returnJson;
	}
	/**
	 * Like queryUser but uses the newer personal-space lookup and returns more profile fields,
	 * including company and department names.
	 */
	public JSONObject newQueryUser(UserSummary summary){
		JSONObject returnJson = new JSONObject();
		SysUserDto user = pmAccountDAO.newQueryUserInPersonspace(summary);
		if(user != null)
		{
			returnJson.put("realName", user.getUsername());
			returnJson.put("email", user.getUserEmail());
			returnJson.put("loginId", user.getLoginId());
			returnJson.put("mobilePhone", user.getMobilePhone());
			returnJson.put("telphone", user.getTelphone());
			returnJson.put("useBeginDate", user.getUseBeginDate());			 
			returnJson.put("resourceCode", user.getResourceCode());
			returnJson.put("price", user.getPrice());
			returnJson.put("dePartName", user.getDepartName());
			returnJson.put("companyName", user.getCompanyName());
			returnJson.put("flag", true);
		}
		else{
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * DAOs from the Flex factory that back the paged listing and the legacy import methods below.
	 */
	private IUserAccountDAO accountDAO = FlexDAOFactory.getInstance().getUserAccountDAO();
	private ISystemDAO sysDAO = FlexDAOFactory.getInstance().getSystemDAO();
	private IProjectDAO projectDAO = FlexDAOFactory.getInstance().getProjectDAO();

	@Override
	public JSONObject getAlluser(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		int pageIndex = param.getInt("pageIndex");
		int pageCount = param.getInt("pageCount");
		int type = param.getInt("type");
		int manager = param.getInt("manager");
		try {
			List<UserTable> list = accountDAO.getAlluser(pageIndex, pageCount, type, manager);
			JSONArray jsonArr = null;
			if(list!=null){
				jsonArr = new JSONArray();
				JSONObject json = null;
				for (UserTable user : list) {
					json = new JSONObject();
					json.put("id", user.getId());
					json.put("userName", user.getUsername());
					json.put("realName", user.getRealname());
					json.put("role",user.getAccessLevel());
					json.put("email", user.getEmail());
					json.put("enable", user.getEnabled());
					json.put("mobile", user.getMobile());
					json.put("createdDate", StringUtil.getFormatDate(user.getDateCreated()));
					json.put("lastVisit", StringUtil.getFormatDate(user.getLastVisit()));
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception e) {
			log.info(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * A SQLException is logged and reported as a count of 0, not passed to the caller.
	 */
	public Integer getAlluserCount(int type,int manager) {
		Integer count = 0;
		try {
			count = accountDAO.getAlluserCount(type,Integer.valueOf(manager));
		} catch (SQLException e) {
			log.info(e.getMessage());
			count = 0;
		}
		return count;
	}

	@Override
	public JSONObject loadAlluser(JSONObject param) {
		 JSONObject returnJson = getAlluser(param);
		 returnJson.put("userCount", getAlluserCount(param.getInt("type"),param.getInt("manager")));
		 returnJson.put("roleList", queryForAdminPLMemos("user_table_access_level"));
		 returnJson.put("cloudVersion",StringUtilInitData.isCloudVersion.intValue());
		return returnJson;
	}

	@Override
	public JSONObject getAlluserByCondition(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		int pageIndex = param.getInt("pageIndex");
		int pageCount = param.getInt("pageCount");
		int manager = param.getInt("manager");
		String condition = param.getString("condition");
		List<String> nameList = new ArrayList<String>();
		try {
			// 客户端的条件（用户字段上以 and 相连的比较）：字段照写，值作为参数
			condition = MakeHql.bindCondition(condition, Arrays.asList("id", "username", "realname",
					"email", "mobile", "accessLevel", "enabled", "dateCreated", "lastVisit"), nameList);
			// The manager filter is an int appended only when positive. The same condition and
			// parameters drive both the page and the count, so userCount always matches the
			// filtered list.
			if(manager>0){
				condition += " and manager="+manager;
			}
			List<UserTable> list = accountDAO.getAlluserByCondition(pageIndex, pageCount, condition, nameList);
			JSONArray jsonArr = null;
			if(list!=null){
				jsonArr = new JSONArray();
				JSONObject json = null;
				for (UserTable user : list) {
					json = new JSONObject();
					json.put("id", user.getId());
					json.put("userName", user.getUsername());
					json.put("realName", user.getRealname());
					json.put("role",user.getAccessLevel());
					json.put("email", user.getEmail());
					json.put("enable", user.getEnabled());
					json.put("mobile", user.getMobile());
					json.put("createdDate", StringUtil.getFormatDate(user.getDateCreated()));
					json.put("lastVisit", StringUtil.getFormatDate(user.getLastVisit()));
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
			returnJson.put("userCount", accountDAO.getAlluserCountByCondition(condition, nameList));
		} catch (Exception e) {
			log.info(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public JSONObject getAlluserByQueryName(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int type = param.getInt("type");
			String column = type==1?"username":"realname";
			// Full-width commas are normalised first. For example "tom，ann" gives the condition
			// "username like ? or username like ?" with parameters [tom, ann]. Blank entries are
			// skipped, so an empty query gives an empty condition.
			String queryName = param.getString("queryName").replace("，", ",");
			String[] names = queryName.trim().split(",");
			List<String> nameList = new ArrayList<String>(names.length);
			StringBuffer condition = new StringBuffer();
			if(names!=null && names.length>0){
				for(int i=0;i<names.length;i++){
					if(!StringUtil.isEmpty(names[i])){
						if(condition.length()>0){
							condition.append(" or ");
						}
						condition.append(column).append(" like ?");
						nameList.add(names[i].trim());
					}
				}
			}
			List<UserTable> userList = accountDAO.getAlluserByQueryName(condition.toString(), nameList,param.getInt("manager"));
			JSONArray jsonArr = null;
			if(userList!=null){
				jsonArr = new JSONArray();
				JSONObject json = null;
				for (UserTable user : userList) {
					json = new JSONObject();
					json.put("id", user.getId());
					json.put("userName", user.getUsername());
					json.put("realName", user.getRealname());
					json.put("role",user.getAccessLevel());
					json.put("email", user.getEmail());
					json.put("enable", user.getEnabled());
					json.put("mobile", user.getMobile());
					json.put("createdDate", StringUtil.getFormatDate(user.getDateCreated()));
					json.put("lastVisit", StringUtil.getFormatDate(user.getLastVisit()));
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		}catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * Legacy four-column import that always opens the file as HSSF. Because shSetData and
	 * cellStyle have HSSF static types, the HSSF overloads of checkExcelTitle and checkExcelDate
	 * are the ones called here. Unlike the five-argument version, existing cell styles are not
	 * reset first.
	 */
	@SuppressWarnings("resource")
	public List<UserTable> importUserFromExcel(String fileName, JSONArray arr, List<HSSFSheet> list)
			throws Exception {
		InputStream in = null;
		HSSFWorkbook workbook = null;
		List<UserTable> userList = new ArrayList<UserTable>();
		try {
			in = new FileInputStream(fileName);
			workbook = new HSSFWorkbook(in);
			
			// 标记错误单元格的填充样式
			HSSFCellStyle cellStyle = workbook.createCellStyle();
			cellStyle.setFillPattern((short) 1);
			cellStyle.setFillForegroundColor((short) 37);

			for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
				HSSFSheet shSetData = workbook.getSheetAt(i);
				if (shSetData == null) {
					return null;
				}
				if (shSetData.getRow(0) == null) {
					continue;
				}
				checkExcelTitle(shSetData, arr, shSetData.getSheetName());
				if(arr.size()>0){
					continue;
				}
				if(checkExcelDate(shSetData,cellStyle)){
					list.add(shSetData);
				}else{
					getReqInfoFromSheet(shSetData, userList);
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return userList;
	}
	
	/**
	 * Expects exactly four headers: account, name, email, phone. Any other column count is
	 * reported with all present headers, and a mismatch in any column is reported once per sheet.
	 */
	public void checkExcelTitle(HSSFSheet shSet,JSONArray arr,String sheetName){
		List<String> sheetList = new ArrayList<String>();
		JSONObject obj = new JSONObject();
		obj.put("sheet", "模板");
		obj.put(1, "账号");
		obj.put(2, "姓名");
		obj.put(3, "邮箱");
		obj.put(4, "电话");
		HSSFRow row0 = shSet.getRow(0);
		for(int i=0;i<row0.getLastCellNum();i++){
			sheetList.add(row0.getCell(i).getStringCellValue());
		}
		if(sheetList.size()==4){
			for(int x=0;x<sheetList.size();x++){
				if(!obj.get(String.valueOf(x+1)).equals(sheetList.get(x).toString().trim())){
					if(arr.size()==0){
						JSONObject title = new JSONObject();
						title.put("sheet", "列数");
						for(int h=0;h<obj.size();h++){
							title.put(h+1, "第"+(h+1)+"列");
						}
						arr.add(title);
						arr.add(obj);
					}
					JSONObject sheetObj = new JSONObject();
					sheetObj.put("sheet", sheetName);
					for(int s=0;s<sheetList.size();s++){
						sheetObj.put(s+1, sheetList.get(s).toString().trim());
					}
					arr.add(sheetObj);
					break;
				}
			}
		}else{
			if(arr.size()==0){
				JSONObject title = new JSONObject();
				title.put("sheet", "列数");
				for(int h=0;h<4;h++){
					title.put(h+1, "第"+(h+1)+"列");
				}
				arr.add(title);
				arr.add(obj);
			}
			JSONObject sheetObj = new JSONObject();
			sheetObj.put("sheet", sheetName);
			for(int s=0;s<sheetList.size();s++){
				sheetObj.put(s+1, sheetList.get(s).toString().trim());
			}
			arr.add(sheetObj);
		}
		
	}
	
	/**
	 * Checks rows from row 1 to the first missing row, with no database lookups. The name must be
	 * present and at most 50 characters. Email and phone are checked only when their cells exist.
	 * The account must be present and unique within the sheet. Because the argument is an
	 * HSSFCell, getValue here resolves to the HSSF overload.
	 */
	public boolean checkExcelDate(HSSFSheet shSet,HSSFCellStyle cellStyle){
		boolean bol = false;
		int i = 1;
		HSSFRow row = shSet.getRow(i);
		HSSFCell cell = null;
		Map<Integer, String> map = new HashMap<Integer, String>(); 
		String str = "";
		while(row!=null){
			cell = row.getCell(1);
			if(cell!=null){
				str = getValue(cell);
				if(str==null||"".equals(str)||str.length()>50){
					cell.setCellStyle(cellStyle);
					bol = true;
				}
			}else{
				cell = row.createCell(1);
				cell.setCellStyle(cellStyle);
				bol = true;
			}
			cell = row.getCell(2);
			if(cell!=null&&!checkEmail(getValue(cell))){
				cell.setCellStyle(cellStyle);
				bol = true;
			}
			cell = row.getCell(3);
			// Forcing string type before reading means a phone typed as a number is read as its
			// digits, not as "1.38E10".
			if(cell!=null) cell.setCellType(HSSFCell.CELL_TYPE_STRING);
			if(cell!=null&&!checkPhone(getValue(cell))){
				cell.setCellStyle(cellStyle);
				bol = true;
			}
			
			cell = row.getCell(0);
			if(cell!=null){
				str = getValue(cell);
				if(str==null||"".equals(str)){
					cell.setCellStyle(cellStyle);
					bol = true;
				}
			}else{
				cell = row.createCell(0);
				cell.setCellStyle(cellStyle);
				bol = true;
			}
			
			// The account is put into the map keyed by row index, and a repeated value (including
			// repeated empty values) is flagged again on its later rows.
			if(cell!=null){
				str = getValue(cell);
				if(map.containsValue(str)){
					cell.setCellStyle(cellStyle);
					bol = true;
				}else{
					map.put(i, str);
				}
			}
			
			i++;
			row = shSet.getRow(i);
		}
		return bol;
	}
	
	@Override
	public String getValue(HSSFCell cell) {
		String value = "";  
        //简单的查检列类型  
        switch(cell.getCellType()) {  
	        case HSSFCell.CELL_TYPE_STRING: //字符串  
	            value = cell.getRichStringCellValue().getString();  
	            break;  
	        case HSSFCell.CELL_TYPE_NUMERIC : //数字  
	            if(HSSFDateUtil.isCellDateFormatted(cell)){  
	                value = cell.getDateCellValue().toString();  
	            }else {  
	                value = String.valueOf(cell.getNumericCellValue());                 
	            }  
	            break;  
	        case HSSFCell.CELL_TYPE_FORMULA: //公式  
	            value = cell.getCellFormula();  
	            break;  
	        case HSSFCell.CELL_TYPE_BOOLEAN: //布尔   
	            value = String.valueOf(cell.getBooleanCellValue());  
	            break;  
	        case HSSFCell.CELL_TYPE_ERROR: //故障  
	            value = String.valueOf(cell.getErrorCellValue());  
	            break;  
        }  
        return value;
	}  

	/**
	 * find() behaves as a full match because the pattern is anchored at both ends. An optional
	 * "0", "86" or "17951" prefix is allowed, so "8613812345678" passes.
	 */
	public boolean checkPhone(String mobile){  
		boolean flag = false;  
		String pattern1 = "^(0|86|17951)?(13[0-9]|15[012356789]|17[0-9]|18[0-9]|14[57]|19[0-9])[0-9]{8}$";
		Pattern pattern = Pattern.compile(pattern1);  
		Matcher mat = pattern.matcher(mobile);  
		if(mat.find())  
		{  
			return true;  
		}  
		return flag;  
	}  
	
	
	/**
	 * Maps columns 0 to 3 to login name, real name, email and mobile, and gives each user a fixed
	 * initial password, enabled 1 and a login count of 0. The pre-increment moves to the next row
	 * before the null test, so reading stops at the first gap.
	 */
	private void getReqInfoFromSheet(HSSFSheet shSetData,
			List<UserTable> userList) throws IOException {
		int i = 1;
		HSSFRow hssfRow = null;
		hssfRow = shSetData.getRow(i);
		UserTable user = null;
		while (hssfRow != null) {
			user = new UserTable();
			int index = 0;
			user.setUsername(getCellStringValue(shSetData, i, index++));
			user.setRealname(getCellStringValue(shSetData, i, index++));
			user.setPassword("111111");
			user.setEmail(getCellStringValue(shSetData, i, index++));
			user.setMobile(getCellStringValue(shSetData, i, index++));
			user.setEnabled((short) 1);
			user.setLoginCount(0);
			userList.add(user);
			hssfRow = shSetData.getRow(++i);
		}
	}
	
	/**
	 * HSSF version of the null-guarded cell reader. It hands the HSSFCell to the generic
	 * getStringCellValue.
	 */
	protected String getCellStringValue(HSSFSheet sheet, int row, int column) {
		if (sheet == null)
			return null;
		HSSFRow hssfRow = sheet.getRow(row);
		if (hssfRow == null)
			return null;
		HSSFCell cell = hssfRow.getCell(column);
		if (cell == null)
			return null;
		return getStringCellValue(cell);
	}
	
	/**
	 * Serves user.xls under a percent-encoded download name for every browser. Otherwise it
	 * follows the streaming and error handling of the browser-aware version above.
	 */
	public static synchronized void outUserModelFile(String path,HttpServletResponse response,Integer projectId) throws IOException{
		InputStream is = null;
		ServletOutputStream out = null;
		try {
			path = path.concat("/file/usermodel/user.xls");
			File file =  new File(path);
			if(file.exists()){
				String filename = URLEncoder.encode("用户模板.xls", "UTF-8");
		    	response.setContentType("application/x-msdownload");
		    	response.setHeader("Content-Disposition","attachment;filename="+filename);
		    	byte[] byteArray = null;
		    	is = new FileInputStream(file);
		    	int lenth = is.available();
		    	byteArray = new byte[lenth];
		    	is.read(byteArray);
		    	out = response.getOutputStream();
				out.write(byteArray);
				out.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(is!=null){
				is.close();
			}
			if(out!=null){
				out.close();
			}
		}
	}
}
