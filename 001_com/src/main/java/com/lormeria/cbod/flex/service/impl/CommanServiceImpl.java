/*
 * Base service helpers for turning data-access results into net.sf.json arrays and objects for the
 * client. It covers memos, menu trees, tested servers, users and roles read through a PickListDAO,
 * and attribute data read through AttributeService and IAttributeDAO, where the moduleType field
 * selects the module. It also parses the "attribute" JSON string from request parameters into
 * value objects and deletes stored files from disk. The helpers treat empty results differently:
 * some return null and others return an empty array.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeValue;
import com.hibernate.mapping.FileManage;
import com.hibernate.mapping.ProjectCategoryTable;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.service.inter.AttributeService;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;
import com.norvono.dbi.roleMenuBean;
import com.norvono.dbi.testedServerBean;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAttributeDAO;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommanServiceImpl extends ReadExcelCommanServiceImpl {

	/**
	 * Protected, so subclasses share them; each instance fetches both from the FlexDAOFactory
	 * singleton when it is constructed.
	 */
	protected ITcRequirementDAO tcReqDao = FlexDAOFactory.getInstance().getTcRequirementDAO();
	protected ITestCaseDAO tcCaseDao = 	FlexDAOFactory.getInstance().getTestCaseDAO();
	private  Logger log = Logger.getLogger(CommanServiceImpl.class);

	/**
	 * 日期筛选范围的一个条件: 列名与单引号中的日期比较(比较符、like 或 between ... and ...)
	 */
	private static final String DATE_CONDITION = "([\\w.]+\\s*([<>=!]+|\\slike\\s)\\s*'[^'\\\\]*'|[\\w.]+\\s+between\\s+'[^'\\\\]*'\\s+and\\s+'[^'\\\\]*')";

	/**
	 * 筛选条件的日期范围(客户端写出的条件)是否为以 and 相连的日期条件
	 */
	protected static boolean isDateRange(String value) {
		// The whole string must match, and (?i) also accepts LIKE, BETWEEN and AND in upper case.
		// Quoted values may not contain a quote or a backslash, and conditions may only be joined
		// by and. For example, "t.c between 'a' and 'b' and t.d like '%x%'" is true, while "t.c >
		// 'a' or t.d < 'b'" is false; a null value throws NullPointerException.
		return value.matches("(?i)\\s*" + DATE_CONDITION + "(\\s+and\\s+" + DATE_CONDITION + ")*\\s*");
	}
	
	/**
	 * Passed unchanged to both AttributeService lookups and to attributeDAO.getAttributeValueById;
	 * it stays null unless something assigns it.
	 */
	protected Integer moduleType = null;//属性关联的模块类型默认为null
	
	/**
	 * Each service instance creates its own PickListDAO, which backs the memo, menu, tested-server
	 * and role queries.
	 */
	PickListDAO pickDao = new PickListDAO();
	
	/**
	 * 查询管理员的管理员权限管理的可用memo
	 * @return
	 */
	protected JSONArray queryForAdminPLMemos(String desc){
		// Through getInfoArray, an empty DAO result comes back as null rather than an empty array.
		List<PickListItem> items = pickDao.queryForAdminPLMemos(desc);
		return getInfoArray(items);
	}
	
	/**
	 * 查询项目manager在项目中管理的可用memo
	 * @return
	 */
	protected JSONArray queryForProjectPLMemos(String desc, Integer projectId){
		List<PickListItem> items = pickDao.queryForProjectPLMemos(desc, projectId);
		return getInfoArray(items);
	}
	
	protected JSONArray getMenuTree(String roleId) {
		List<roleMenuBean> roleMenuLists = pickDao.getMenuTree(roleId);
		// Each menu entry stays flat and carries parentID, so any tree has to be rebuilt from
		// those links by whoever reads the array.
		return getMenuInfoArray(roleMenuLists);
	}
	
	private JSONArray getMenuInfoArray(List<roleMenuBean> roleMenuLists){
		// An empty list gives an empty array; a null list throws NullPointerException in the loop.
		JSONArray jsonArr = new JSONArray();
		for(roleMenuBean roleMenuList:roleMenuLists){
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("id", roleMenuList.getId());// id
			jsonObj.put("name", roleMenuList.getName());//名称
			jsonObj.put("isSelected", roleMenuList.getIsSelected());
			jsonObj.put("parentID", roleMenuList.getParentID());
			jsonArr.add(jsonObj);
		}
		return jsonArr;
		
	}
	/**
	 * 加载被测软件服务数据
	 * @return
	 */
	protected JSONArray loadTestedServerData(String desc) throws Exception{
		
		List<testedServerBean> items= pickDao.loadTestedServerData(desc);
		return getTestServerArray(items);
	}
	
	private JSONArray getTestServerArray(List<testedServerBean> items) throws Exception{
		JSONArray jsonArr = new JSONArray();
		// The count goes to standard output, and a null list fails here with NullPointerException.
		System.out.println(items.size());
		if(items.size()>0){
			jsonArr = new JSONArray();
			// Each server's JSON is built first, then a test connection is opened to SQL Server on
			// port 1433 at its serverip with the stored username and password.
			for(testedServerBean item:items){
				JSONObject json = new JSONObject();
				json.put("id", item.getId());// id
				json.put("serverip", item.getServerip());
				json.put("username", item.getUsername());
				json.put("password", item.getPassword());
				//验证服务有效性
				item.getId();
				String serverip = item.getServerip();
				String username = item.getUsername();
				String password = item.getPassword();
				Connection conn = null;
				Statement stmt = null;
				ResultSet rs = null;
					
			    String url = "jdbc:sqlserver://"+ serverip +":1433;DatabaseName=school;"; 
			    String sql = "select * from student"; 
			      
			      try 
			      { 
			          // 加载SQL Server JDBC驱动程序 
			          Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver"); 
			          // 使用DriverManager获取数据库连接 
			          conn = DriverManager.getConnection(url, username, password); 
			          // 使用Connection来创建一个Statment对象 
			          stmt = conn.createStatement(); 
			          // 执行SQL，得到ResultSet 
			          rs = stmt.executeQuery(sql); 
			          // 迭代ResultSet 
			          while (rs.next()) 
			          { 
			              String sid = rs.getString("id"); 
			              String name = rs.getString("name"); 
			              float score = rs.getFloat("score"); 
			              String sex = rs.getString("sex"); 
			              System.out.println("学号 " + sid + "姓名 " + name + "成绩 " + score + "性别 " + sex); 
			          } 
			          // On success each resource is closed and its reference set to null, so the
			          // finally block does not close it again.
			          if(rs != null){ 
			              rs.close();   //将ResultSet关闭 
			              rs=null; 
			          } 
			          if(stmt != null){ 
			              stmt.close(); 
			              stmt=null; 
			          } 
			          if(conn != null){ 
			              conn.close();   //将Connection关闭 
			              conn = null; 
			          } 
			      }catch (SQLException e){ 
			          e.printStackTrace(); 
			          System.out.println("数据库连接失败"); 
			      }finally{
			          // After an exception, whatever was opened is closed here, each close in its
			          // own try so one failure does not skip the rest.
			          try { if(rs != null) rs.close(); } catch (SQLException e) { e.printStackTrace(); }
			          try { if(stmt != null) stmt.close(); } catch (SQLException e) { e.printStackTrace(); }
			          try { if(conn != null) conn.close(); } catch (SQLException e) { e.printStackTrace(); }
			      } 
			    
				// Appended after the finally block, so a server whose connection failed is still
				// listed.
				jsonArr.add(json);
			}
		}
		
		return jsonArr;
	}
	
	protected JSONArray queryServerIP(){
		List<testedServerBean> items= pickDao.queryTestedServerIP();
		return getInfoTestedServer(items);
	}
	
	private JSONArray getInfoTestedServer(List<testedServerBean> items){
		// Gives the same four keys as getTestServerArray without opening any connection; an empty
		// list gives an empty array.
		JSONArray jsonArr = new JSONArray();
		for(testedServerBean item:items){
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("id", item.getId());// id
			jsonObj.put("serverip", item.getServerip());
			jsonObj.put("username", item.getUsername());
			jsonObj.put("password", item.getPassword());
			jsonArr.add(jsonObj);
		}
		return jsonArr;
	}
	
	public JSONObject queryUserInfo(JSONObject param) {

		JSONObject returnObj = new JSONObject();
		JSONArray userArr = new JSONArray();
		// getInt throws JSONException when projectId is missing or not numeric.
		List userList = PickListDAO.getUserInfoListByProjectId(param.getInt("projectId"));
		for(Object object : userList){
			Map mapObj = (Map) object;
			JSONObject jsonObj = new JSONObject();
			// Each value goes through toString, so a row with a missing or null userid, username
			// or accesslevel throws NullPointerException.
			jsonObj.put("userid", mapObj.get("userid").toString());
			jsonObj.put("username", mapObj.get("username").toString());
			jsonObj.put("accesslevel", mapObj.get("accesslevel").toString());
			userArr.add(jsonObj);
		}
		returnObj.put("userArr", userArr);
		return returnObj;
	}
	
	private JSONArray getInfoArray(List<PickListItem> items){
		// Stays null when the list is empty, so callers must expect null.
		JSONArray jsonArr = null;
		if(items.size()>0){
			jsonArr = new JSONArray();
			for(PickListItem item:items){
				JSONObject json = new JSONObject();
				// The key "label" carries getDesc and the key "desc" carries getDisplay.
				json.put("id", item.getValue());// id
				json.put("label", item.getDesc());//名称
				json.put("desc", item.getDisplay());//显示
				jsonArr.add(json);
			}
		}
		
		return jsonArr;
	}
	
	/**
	 * 将属性分类关联信息封装进json中
	 * @param items
	 * @return
	 */
	protected JSONArray getCategoryArray(List<ProjectCategoryTable> items){
		
		JSONArray jsonArr = null;
		// A null or empty list returns null rather than an empty array.
		if(items != null && items.size()>0){
			jsonArr = new JSONArray();
			for(ProjectCategoryTable item:items){
				JSONObject json = new JSONObject();
				json.put("id", item.getCategoryId());// id
				json.put("label", item.getCategory());//名称
				json.put("parentId", item.getParentId());
				json.put("childNo", item.getChildNo());
				jsonArr.add(json);
			}
		}
		return jsonArr;
	}

	/**
	 * 组装获取属性都面板打开所有属性信息
	 * @param param
	 * @return
	 */
	protected JSONObject getAttributeByProjectId(JSONObject param) {
		// The service is fetched from ServiceFactory on each call, and the inherited moduleType
		// goes with the project id.
		AttributeService attributeService = ServiceFactory.getInstance().getAttributeService();
		int projectId = param.getInt("projectId");
		return attributeService.getAttributeByProjectId(projectId, moduleType);
	}
	
	/**
	 * 组装返回属性关联模块信息
	 * @param param
	 * @return
	 */
	protected JSONObject getAttributeModuleByProjectId(JSONObject param) {
		AttributeService attributeService = ServiceFactory.getInstance().getAttributeService();
		int projectId = param.getInt("projectId");
		return attributeService.getAttributeModuleByProjectId(projectId, moduleType);
	}
	
	protected boolean deleteFileList(String path, List<FileManage> files) {
		for(FileManage file: files){
			// Entries of file type 0 are skipped; a null file type throws NullPointerException.
			if(file.getFileType().intValue() == 0)
				continue;
			// No separator is inserted, so "/data/" plus "f1" gives "/data/f1", while "/data" plus
			// "f1" gives "/dataf1".
			String filePath = path.concat(file.getSavePath());
			log.info(filePath);
			File tmpfile = new File(filePath);
			if(tmpfile.exists()){
				// listFiles returns null for a plain file, so a file is deleted directly and a
				// directory loses only its direct children first.
				File[] childrenFile = tmpfile.listFiles();
				if(childrenFile != null && childrenFile.length > 0){
					for(int i = 0;i < childrenFile.length; i++){
						// Delete results are ignored, so failures pass silently.
						childrenFile[i].delete();
					}
				}
				tmpfile.delete();
			}
		}
		// Returns false whether or not anything was deleted.
		return false;
	}
	
	protected List<AttriButeValue> getAttributeFromRequest(JSONObject param){
		List<AttriButeValue> attributeList = new ArrayList<AttriButeValue>();
		int projectId = param.getInt("projectId");
		
		
		// The "attribute" value must be a JSON array string of objects with "id" and "value". A
		// missing key throws JSONException here, unlike getAttributeValueFromRequest, which
		// returns early.
		JSONArray attributeArr = JSONArray.fromObject(param.getString("attribute"));
		
		for(int i =0; i< attributeArr.size(); i++){
			JSONObject json = attributeArr.getJSONObject(i);	
			AttriButeValue abv = new AttriButeValue();
			abv.setAttributeId(json.getInt("id"));
			abv.setAbValue(json.getString("value"));
			abv.setProjectId(projectId);
			// Module id is fixed at 0. For example, projectId 7 and [{"id":3,"value":"a"}] give
			// one value with attribute 3, value "a", project 7 and module 0.
			abv.setModuleId(0);
			attributeList.add(abv);
		}
		return attributeList;
	}
	
	/**
	 * 遍历属性信息存放到返回属性列表中
	 * @param param
	 * @param attributeMap
	 */
	protected void getAttributeValueFromRequest(JSONObject param, Map<Integer, AttriButeProject> attributeMap){
		// Nothing is changed when the map is null or the "attribute" key is absent or empty.
		if(attributeMap == null || param.get("attribute")== null || param.getString("attribute").equals("")){
			return;
		}
		
		JSONArray attributeArr = JSONArray.fromObject(param.getString("attribute"));
		for(int i = 0; i<attributeArr.size(); i++){
			JSONObject json = attributeArr.getJSONObject(i);
			// Each request entry scans the map values linearly, so the cost grows with request
			// size times map size.
			Iterator<Map.Entry<Integer, AttriButeProject>> iter = attributeMap.entrySet().iterator();
			while(iter.hasNext()){
				 Map.Entry<Integer, AttriButeProject> entry = iter.next();
				 AttriButeProject ap = entry.getValue();
				 // Entries are matched by getColumIndex, not by map key, and the first match wins.
				 // Ids with no match are ignored, and a repeated id overwrites the earlier value.
				 if(ap.getColumIndex() == json.getInt("id")){
					 ap.setValue(json.getString("value"));
					 break;
				 }
			}
		}
		
	}


	
	private IAttributeDAO attributeDAO = DAOFactory.getInstance().getAttributeDAO();
	/**
	 * 获取项目角色列表
	 * @param projectId
	 * @return JSONArray
	 */
	protected JSONArray queryForPMMemos(Integer projectId){
		
		// The DAO already returns JSON, so it is passed through unchanged.
		return pickDao.getRoleList(projectId);
		
	}
	
	protected JSONObject getProjectAttributeModuleByProjectId(JSONObject param){
		AttributeService attributeService = ServiceFactory.getInstance().getAttributeService();
		
		int projectId = param.getInt("projectId");
		// attributeModuleId is required, and getInt throws JSONException when it is missing.
		int attributeModuleId = param.getInt("attributeModuleId");
		// Uses module type 5 whatever the moduleType field holds.
		return attributeService.getAttributeModuleByProjectId(projectId,attributeModuleId, 5);
	}
	
	protected JSONArray getAttributeValueById(int moduleId,int projectId) throws Exception{
		// Unlike getInfoArray, an empty result gives an empty array, not null.
		JSONArray jsonArr = new JSONArray();
		try {
			// The inherited moduleType field is passed as the module type.
			List<AttriButeValue> list = attributeDAO.getAttributeValueById(moduleId,moduleType,projectId);
			for(AttriButeValue abv:list){
				JSONObject json = new JSONObject();
				json.put("id",abv.getAttributeId());
				json.put("value", abv.getAbValue());
				jsonArr.add(json);
			}
		} catch (Exception ex) {
			// Only the message is logged; the original exception is rethrown to the caller.
			log.error(ex.getMessage());
			throw ex;
		}
		return jsonArr;
	}
	
	/**
	 * A null projectId throws NullPointerException when the path is built, and the method always
	 * returns false.
	 */
	protected boolean deleteFileList(String path,List<FileManage> files,Integer projectId){
		for(FileManage file :files){
			// Entries of file type 0 are skipped and left on disk.
			if(file.getFileType().intValue()==0){//上传附件
				continue;
			}
			// path must end with a separator. For example, "/data/", project 7 and save path "abc"
			// give "/data/file/7/abc".
			String filePath = path.concat("file/").concat(projectId.toString()).concat("/").concat(file.getSavePath());
			// Logs through org.jfree.util.Log rather than the class's log4j logger.
			org.jfree.util.Log.info(filePath);
			File tmpfile = new File(filePath);
			if(tmpfile.exists()){
				File[] childrenFile = tmpfile.listFiles();
				
				if(childrenFile != null && childrenFile.length > 0){
					// Only direct children are removed. A directory that still holds a non-empty
					// subdirectory therefore stays after the delete below.
					for(int i = 0;i < childrenFile.length;i++){
						childrenFile[i].delete();
					}
				}					
				tmpfile.delete();
			}
		}
		return false;
	}
}
