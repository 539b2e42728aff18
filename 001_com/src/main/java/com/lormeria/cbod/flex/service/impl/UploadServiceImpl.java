/*
 * Manages file records attached to a project module, working through an IUploadDAO obtained from
 * FlexDAOFactory. It lists records as JSON, adds records with file type 0, updates remarks,
 * deletes records together with their stored files, and reads a stored file into bytes. The
 * JSON-returning methods set "flag" to true first and change it to false if any exception occurs,
 * instead of throwing. Disk paths are checked with isUnderBase, which compares canonical paths so
 * that a stored path cannot point outside the project's folder.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.FileManage;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IUploadDAO;
import com.lormeria.cbod.flex.service.inter.UploadService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;

public class UploadServiceImpl extends CommanServiceImpl implements UploadService {
	Logger log = Logger.getLogger(UploadServiceImpl.class);
	/**
	 * Fetched once per service instance, when the instance is constructed.
	 */
	private IUploadDAO uploadDao = FlexDAOFactory.getInstance().getUploadDAO();
	/**
	 * Maps a module type code to a subfolder name ending in "/". Any code outside 1 to 7, such as
	 * 0 or 8, falls back to "tmpFile/".
	 */
	private String getFileName(int modelType){
		switch (modelType) {
		case 1://测试计划
			return "testplan/";
		case 2://需求
			return "requirement/";
		case 3://组件
			return "component/";
		case 4://测试案例
			return "test_case/";
		case 5://字典表
			return "dict/";
		case 6://数据池
			return "data_pool/";
		case 7://角色管理
			return "user_role/";
		
		default:
			return "tmpFile/";
		}
	}
	
	/**
	 * Takes the text after the last dot, lowercased; for example "Plan.DOCX" gives "docx" and type
	 * 1. With no dot, lastIndexOf gives -1, so substring(0) is the whole name, and "README" gives
	 * type 8.
	 */
	private Integer getFileType(String fileName) {
		int type = 0;
		String formatType = fileName.substring(fileName.lastIndexOf(".")+1)
				.toLowerCase();
		if ("doc".equals(formatType) || "docx".equals(formatType)) {
			type = 1;
		} else if ("xls".equals(formatType) || "xlsx".equals(formatType)) {
			type = 2;
		} else if ("rar".equals(formatType)) {
			type = 3;
		} else if ("gif".equals(formatType) || "jpg".equals(formatType)) {
			type = 4;
		} else if ("ppt".equals(formatType)) {
			type = 5;
		} else if ("txt".equals(formatType)) {
			type = 6;
		} else if ("bmp".equals(formatType) || "png".equals(formatType)) {
			type = 7;
		} else {
			type = 8;
		}
		return type;
	}
	
	@Override
	public JSONObject loadFiles(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			 int projectId = param.getInt("projectId");
			 int moduleId = param.getInt("moduleId");
			 int moduleType = param.getInt("moduleType");
			 String tier = param.getString("tier");
			 List<FileManage> fileList = uploadDao.loadFiles(moduleId, moduleType, projectId,tier);
			 JSONArray jsonArr = new JSONArray();
			 if(fileList!=null){
				 JSONObject json;
				 for(FileManage fileM : fileList){
					 json = new JSONObject();
					 json.put("id", fileM.getId());
					 json.put("savePath",fileM.getSavePath());
					 json.put("fileName", fileM.getFileName());
					 json.put("size", fileM.getSize());
					 json.put("createUser", fileM.getCreateUser());
					 json.put("createDate", StringUtil.getFormatDate(fileM.getCreateDate()));
					 json.put("fileType", fileM.getFileType());
					 json.put("modifyDate", StringUtil.getFormatDate(fileM.getLastModified()));
					 json.put("remark", fileM.getRemark());
					 jsonArr.add(json);
				 }
			 }
			 returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * Stores a record with fileType 0 and no save path, and the DAO's generated key is returned as
	 * "id". A missing key in param makes getInt or getString throw, which sets "flag" to false.
	 */
	public JSONObject addUrl(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			int moduleId = param.getInt("moduleId");
			int moduleType = param.getInt("moduleType");
			String fileName = param.getString("fileName");
			String userName = param.getString("userName");
			String remark = param.getString("remark");
			FileManage file = new FileManage();
			file.setProjectId(projectId);
			file.setFileType(0);
			file.setModuleId(moduleId);
			file.setModuleType(moduleType);
			file.setFileName(fileName);
			file.setCreateUser(userName);
			file.setCreateDate(StringUtil.getNow());
			file.setRemark(remark);
			int pkId = uploadDao.saveFile(file);
			returnJson.put("id", pkId);
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	/**
	 * On failure the caller also gets "errorInfo" set to "update fail" alongside "flag" false.
	 */
	public JSONObject saveRemark(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int id = param.getInt("id");
			String remark = param.getString("remark");
			Integer projectId = param.getInt("projectId");
			uploadDao.updateFile(id,remark,projectId);
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "update fail");
		}
		return returnJson;
	}
	
	@Override
	public JSONObject deleteFiles(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String path = param.getString("path");
			// The base becomes path + projectId + "/". For example, "/data/files/" and 12 give
			// "/data/files/12/". No separator is added before the id, so the incoming path is
			// expected to end with one.
			path = path.concat(param.getString("projectId")).concat("/");
			JSONArray detail = JSONArray.fromObject(param.getString("detail"));
			List<FileManage> deleteFiles = new ArrayList<FileManage>();
			if(detail!=null){
				JSONObject json;
				for(int i=0;i<detail.size();i++){
					json = detail.getJSONObject(i);
					FileManage file = new FileManage(); 
					file.setId(json.getInt("id"));
					// optString yields an empty string when "savePath" is absent, so the check
					// below then tests the base folder itself.
					file.setSavePath(json.optString("savePath"));
					file.setFileName(json.getString("fileName"));
					file.setFileType(json.getInt("fileType"));
					// a stored file's folder must lie inside the project's file folder
					if(file.getFileType().intValue() != 0
							&& !isUnderBase(path, new File(path.concat(file.getSavePath())))){
						// Returning here stops before any DAO or disk deletion, so one bad entry
						// deletes nothing from the batch.
						returnJson.put("flag", false);
						return returnJson;
					}
					deleteFiles.add(file);
				}
				// Database rows are removed first, then the same list and base path are passed to
				// deleteFileList.
				uploadDao.deleteFiles(deleteFiles,param.getInt("projectId"));
				deleteFileList(path, deleteFiles);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * Returns null when the file does not exist, lies outside path, or cannot be read. The buffer
	 * is sized by available() and filled with a single read call.
	 */
	public byte[] getFileToByte(String path, String savePath, String fileName) {
		byte[] bytes = null;
		File tmpfile = new File(path.concat(savePath).concat(fileName));
		if(tmpfile.exists() && isUnderBase(path, tmpfile)){
			try (InputStream file = new FileInputStream(tmpfile)) {
				bytes = new byte[file.available()];
				file.read(bytes, 0, bytes.length);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bytes;
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links before comparing. The trailing
	 * separator keeps "/data/files/12" from matching "/data/files/123/x". If either path cannot be
	 * resolved, the result is false.
	 */
	private boolean isUnderBase(String base, File file) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}}
