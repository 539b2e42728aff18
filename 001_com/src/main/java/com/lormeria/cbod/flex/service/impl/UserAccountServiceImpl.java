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
	private IUserAccountDAO accountDAO = FlexDAOFactory.getInstance().getUserAccountDAO();
	private ISystemDAO sysDAO = FlexDAOFactory.getInstance().getSystemDAO();
	private IProjectDAO projectDAO = FlexDAOFactory.getInstance().getProjectDAO();
	Logger log = Logger.getLogger(UserAccountServiceImpl.class);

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

	public Integer getAlluserCount(int type,int manager) {
		Integer count = 0;
		try {
			count = accountDAO.getAlluserCount(type,manager);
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
	public JSONObject editUser(JSONObject param,String lang) {
		String value = null;
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int userId = "".equals(param.getString("id"))?0:param.getInt("id");
			UserTable user = new UserTable();
			user.setUsername(param.getString("userName"));
			user.setManager(param.getInt("manager"));
			user.setAccessLevel(Short.parseShort(param.getString("role")));
			//若是云版本
			if(StringUtilInitData.isCloudVersion.intValue()==1){
				//若是管理员,则自增向transaction_index中更新
				if(user.getAccessLevel().intValue()==7){
					int managercount = sysDAO.increaseTranIndex("manager", -1);
					user.setManager(managercount);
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
			if(accountDAO.isUserExist(user.getUsername(), userId,param.getInt("manager"))){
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
				user.setProtected_((short)1);
				user.setCurrentProjectId(-1);
				user.setLoginCount(0);
				user.setLostPasswordRequestCount((short)0);
				user.setFailedLoginCount((short)0);
				user.setLastVisit(StringUtil.getNow());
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
						count = getAlluserCount(1,0).intValue() + 1;
						if(count>5){
							returnJson.put("flag", false);
							returnJson.put("errorInfo", value);
							flag = true;
						}
					}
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
			String[] idsStr = param.getString("ids").split(",");
			Integer[] ids = new Integer[idsStr.length];
			for (int i = 0; i < idsStr.length; i++) {
				ids[i] = Integer.parseInt(idsStr[i]);
			}
			List<Integer> userlist = projectDAO.findUsersInProject();
			for(Integer userid: ids){
				if(userlist.contains(userid)){
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "用户已被加入项目，无法删除");
					return returnJson;
				}
			}
			String returnMsg = accountDAO.isUsersExit(ids,lang);
			if(!returnMsg.equals("")){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", returnMsg);
				return returnJson;
				}
			String returnMes = accountDAO.removeUser(ids,lang);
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
	public JSONObject getAlluserByCondition(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		int pageIndex = param.getInt("pageIndex");
		int pageCount = param.getInt("pageCount");
		int manager = param.getInt("manager");
		String condition = param.getString("condition");
		List<String> nameList = new ArrayList<String>();
		try {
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

	@Override
	public JSONObject importUser(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String path = param.getString("path");
		String fileName = param.getString("fileName");
		try {
			List<UserTable> userList = null;
			if (fileName.endsWith(".xls")) {
				JSONArray arr = new JSONArray();
				List<HSSFSheet> dateArr = new ArrayList<HSSFSheet>();
				userList = importUserFromExcel(path.concat("/").concat(fileName),
						arr, dateArr);
				if (arr.size() > 0) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "title");
					returnJson.put("count", "5");
					returnJson.put("reqList", arr);
					return returnJson;
				}else if (dateArr.size() > 0) {
					HSSFWorkbook workbook = new HSSFWorkbook();
					for (int x = 0; x < dateArr.size(); x++) {
						HSSFSheet shSet = workbook.createSheet();
						HSSFSheet shSetc = dateArr.get(x);
						int indexrow = 0;
						int indexcell = 0;
						HSSFRow rowc = shSetc.getRow(indexrow);
						HSSFCell cellc = null;
						while (rowc != null) {
							HSSFRow row = shSet.createRow(indexrow);
							cellc = rowc.getCell(indexcell);
							while (cellc != null) {
								HSSFCell cell = row.createCell(indexcell);
								HSSFCellStyle cellStyle = workbook
										.createCellStyle();
								cellStyle.setFillPattern(cellc.getCellStyle()
										.getFillPattern());
								cellStyle.setFillForegroundColor(cellc
										.getCellStyle().getFillForegroundColor());
								cell.setCellValue(getStringCellValue(cellc));
								cell.setCellStyle(cellStyle);
								cellc = rowc.getCell(++indexcell);
							}
							indexcell = 0;
							rowc = shSetc.getRow(++indexrow);
						}
					}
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
					String ss = "[`~!@#$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
					// 一些特殊字符，用户名和真实姓名中不能存在
					for (UserTable user : userList) {
						username = user.getUsername();
						realname = user.getRealname();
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

			for (int i = 0; i <= workbook.getActiveSheetIndex(); i++) {
				HSSFSheet shSetData = workbook.getSheetAt(i);
				if (shSetData == null) {
					return null;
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
	}  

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
