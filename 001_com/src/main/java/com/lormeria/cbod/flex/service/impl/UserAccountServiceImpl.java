/*
 * Handles user-account requests and returns a JSONObject with a "flag" boolean, plus an
 * "errorInfo" on most failures. editUser builds a UserTable from request JSON, applies
 * cloud-version naming and the free-tier user limit, then adds or updates it through accountDAO.
 * removeUser deletes users only after the project-membership check and both DAO checks pass.
 * importUser reads an .xls file with importUserFromExcel and then takes one of three paths: it
 * reports header errors, writes the flagged sheets to an error workbook, or checks characters and
 * saves every user. accountDAO, projectDAO, sysDAO, getAlluserCount and importUserFromExcel are
 * inherited from CommanServiceImpl.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.IUserAccountDAO;
import com.lormeria.cbod.flex.service.inter.UserAccountService;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class UserAccountServiceImpl extends CommanServiceImpl implements UserAccountService {
	Logger log = Logger.getLogger(UserAccountServiceImpl.class);

	@Override
	public JSONObject editUser(JSONObject param,String lang) {
		String value = null;
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// An empty id string becomes 0, which marks a new user for the cloud-admin branch and
			// the uniqueness check.
			int userId = "".equals(param.getString("id"))?0:param.getInt("id");
			UserTable user = new UserTable();
			user.setUsername(param.getString("userName"));
			user.setManager(param.getInt("manager"));
			user.setAccessLevel(Short.parseShort(param.getString("role")));
			//若是云版本
			if(StringUtilInitData.isCloudVersion.intValue()==1){
				//若是管理员,则自增向transaction_index中更新
				if(user.getAccessLevel().intValue()==7){
					// Only a new administrator (access level 7) gets a manager number, taken from
					// sysDAO.increaseTranIndex, and it replaces the manager value sent in the
					// request.
					if(userId==0){
						int managercount = sysDAO.increaseTranIndex("manager", -1);
						user.setManager(managercount);
					}
				}else{
					//若不是管理员,用户名由“C+manager值+“_”+用户名”拼接成,manager值按位数补零
					if(user.getManager()<10){
						user.setUsername("C00"+user.getManager()+"_"+user.getUsername());
					}else if(user.getManager()<100){
						user.setUsername("C0"+user.getManager()+"_"+user.getUsername());
					}else{
						user.setUsername("C"+user.getManager()+"_"+user.getUsername());
					}
				}
			}
			// The check runs on the final, possibly prefixed username, so it must come after the
			// renaming above.
			if(accountDAO.isUserExist(user.getUsername(), userId,user.getManager())){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "user_has_already_exist");
			}else{
				user.setRealname(param.getString("realName"));
				user.setEmail(param.getString("email"));
				user.setPassword(param.getString("password"));
				if(param.containsKey("mobile")){
					user.setMobile(param.getString("mobile"));
				}
				user.setEnabled(Short.parseShort(param.getString("enable")));
				// These defaults are set on updates as well as adds, so an updated user also
				// carries protected 1, zeroed counters and lastVisit set to now.
				user.setProtected_((short)1);
				user.setCurrentProjectId(-1);
				user.setLoginCount(0);
				user.setLostPasswordRequestCount((short)0);
				user.setFailedLoginCount((short)0);
				user.setLastVisit(StringUtil.getNow());
				// A non-empty id means update, and the request must then also carry an integer
				// projectId.
				if(!"".equals(param.getString("id"))){
					user.setId(param.getInt("id"));
					accountDAO.updateUser(user,param.getInt("projectId"));
				}else{
					boolean flag = false;
					user.setDateCreated(StringUtil.getNow());
					//是免费版，不能添加超过5个的用户,最多只能添加5个用户
					value=TCLang.getString("userAccountSerivceImpl.cannotMoreThanFive",lang);
					int count = 0;
					if(param.getBoolean("isFree")){
						// The count is the existing users plus the one being added, so with 5
						// existing users the count is 6 and the add is refused with the localized
						// message.
						count = getAlluserCount(1,0).intValue() + 1;
						if(count>5){
							returnJson.put("flag", false);
							returnJson.put("errorInfo", value);
							flag = true;
						}
					}
					// flag is true only when the free-tier limit was hit, so addUser runs
					// otherwise and its result is returned as "id".
					if(!flag){
						returnJson.put("id", accountDAO.addUser(user));
					}
				}
				returnJson.put("lastVisit", StringUtil.getFormatDate(user.getLastVisit()));
			}
		} catch (Exception e) {
			returnJson.put("flag", false);
			log.info(e.getMessage());
		}
		return returnJson;
	}

	@Override
	public JSONObject removeUser(JSONObject param,String lang) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// Ids arrive comma-separated, and an empty or non-numeric element throws and is
			// reported as flag false by the catch.
			String[] idsStr = param.getString("ids").split(",");
			Integer[] ids = new Integer[idsStr.length];
			for (int i = 0; i < idsStr.length; i++) {
				ids[i] = Integer.parseInt(idsStr[i]);
			}
			// If any one id belongs to a project, the whole request is refused before anything is
			// deleted.
			List<Integer> userlist = projectDAO.findUsersInProject();
			for(Integer userid: ids){
				if(userlist.contains(userid)){
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "用户已被加入项目，无法删除");
					return returnJson;
				}
			}
			// An empty string from isUsersExit means the check passed; any other text is returned
			// as the error.
			String returnMsg = accountDAO.isUsersExit(ids,lang);
			if(!returnMsg.equals("")){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", returnMsg);
				return returnJson;
				}
			String returnMes = accountDAO.removeUser(ids,lang);
			// A null result means success, and any non-null text is passed back as errorInfo.
			if(returnMes!=null){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", returnMes);
			}
		} catch (Exception e) {
			returnJson.put("flag", false);
			log.info(e.getMessage());
		}
		return returnJson;
	}

	@Override
	public JSONObject resetUserPassword(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int id = param.getInt("id");
			accountDAO.resetUserPassword(id);
		} catch (Exception e) {
			returnJson.put("flag", false);
			log.info(e.getMessage());
		}
		return returnJson;
	}

	@Override
	public JSONObject importUser(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// These keys are read outside the try, so a missing path or fileName throws out of the
		// method instead of returning a flag.
		String path = param.getString("path");
		String fileName = param.getString("fileName");
		try {
			List<UserTable> userList = null;
			// Only .xls names are handled; any other name falls through to the format error after
			// this block.
			if (fileName.endsWith(".xls")) {
				JSONArray arr = new JSONArray();
				List<HSSFSheet> dateArr = new ArrayList<HSSFSheet>();
				userList = importUserFromExcel(path.concat("/").concat(fileName),
						arr, dateArr);
				// arr collects header problems and dateArr collects sheets with data problems, and
				// header problems are reported first.
				if (arr.size() > 0) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "title");
					returnJson.put("count", "5");
					returnJson.put("reqList", arr);
					return returnJson;
				}else if (dateArr.size() > 0) {
					HSSFWorkbook workbook = new HSSFWorkbook();
					Map<String, HSSFCellStyle> styleMap = new HashMap<String, HSSFCellStyle>();
					// Copies each flagged sheet cell by cell into a new workbook, writing values
					// as strings and keeping only each cell's fill pattern and foreground colour.
					for (int x = 0; x < dateArr.size(); x++) {
						HSSFSheet shSet = workbook.createSheet();
						HSSFSheet shSetc = dateArr.get(x);
						int indexrow = 0;
						int indexcell = 0;
						HSSFRow rowc = shSetc.getRow(indexrow);
						HSSFCell cellc = null;
						while (indexrow <= shSetc.getLastRowNum()) {
							HSSFRow row = shSet.createRow(indexrow);
							while (rowc != null && indexcell < rowc.getLastCellNum()) {
								cellc = rowc.getCell(indexcell);
								if (cellc != null) {
									HSSFCell cell = row.createCell(indexcell);
									// Styles are cached by fill, so fill pattern 1 with colour 10
									// gives the key "1_10" and every such cell shares one created
									// style.
									String styleKey = cellc.getCellStyle().getFillPattern()
											+ "_" + cellc.getCellStyle().getFillForegroundColor();
									HSSFCellStyle cellStyle = styleMap.get(styleKey);
									if (cellStyle == null) {
										cellStyle = workbook.createCellStyle();
										cellStyle.setFillPattern(cellc.getCellStyle()
												.getFillPattern());
										cellStyle.setFillForegroundColor(cellc
												.getCellStyle().getFillForegroundColor());
										styleMap.put(styleKey, cellStyle);
									}
									cell.setCellValue(getStringCellValue(cellc));
									cell.setCellStyle(cellStyle);
								}
								indexcell++;
							}
							// The column resets before each row, and a missing source row yields
							// an empty created row.
							indexcell = 0;
							rowc = shSetc.getRow(++indexrow);
						}
					}
					// The file goes to errpath/errReq/<time>/file.xls, and only the time part is
					// returned as "path".
					String errPath = param.get("errpath").toString();
					errPath = errPath.concat("/errReq");
					String data = StringUtil.getTime().toString();
					errPath = errPath.concat("/").concat(data);
					File f = new File(errPath);
					if (!f.exists()) {
						f.mkdirs();
					}
					String outputFileName = errPath.concat("/file.xls");
					FileOutputStream stream = new FileOutputStream(
							outputFileName);
					workbook.write(stream);
					stream.close();
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "date");
					returnJson.put("path", data);
					return returnJson;
				} else {
					String username = "";
					String realname = "";
					// Used with contains rather than as a regex, so every character in the string,
					// brackets and backslash included, is forbidden.
					String ss = "[`~!@#$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
					// 一些特殊字符，用户名和真实姓名中不能存在
					for (UserTable user : userList) {
						username = user.getUsername();
						realname = user.getRealname();
						// The first forbidden character in any username aborts the whole import
						// before any user is saved.
						for (int i = 0; i < username.length(); i++) {
							if (ss.contains(username.substring(i, i + 1))) {
								log.error("webservice:账号" + username + "存在非法字符！请检查");
								returnJson.put("flag", false);
								returnJson.put("errorInfo", "check");
								return returnJson;
							}
						}
						for (int i = 0; i < realname.length(); i++) {
							if (ss.contains(realname.substring(i, i + 1))) {
								log.error("webservice:账号" + realname
										+ "存在非法字符！请检查");
								returnJson.put("flag", false);
								returnJson.put("errorInfo", "check1");
								return returnJson;
							}
						}
					}
					// Runs only after every user's username and real name have passed the
					// character check.
					accountDAO.updateAllUsers(userList);
					returnJson.put("flag", true);
					returnJson.put("errorInfo", "");
					return returnJson;
				}
			}
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "文件格式错误！");
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "文件导入失败！");
		}
		return returnJson;
	}

	public boolean checkEmail(String email){  
		boolean flag = false;  
		String pattern1 = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern pattern = Pattern.compile(pattern1);  
		Matcher mat = pattern.matcher(email);  
		if(mat.find())  
		{  
			return true;  
		}  
		return flag;  
	}}
