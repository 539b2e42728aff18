/*
 * Links requirements to version rounds and to plan rounds, and lists the links that exist and
 * those that do not. Each public method takes a JSON parameter object, calls the
 * plan-version-requirement DAO, and wraps the result in a new JSONObject. Most methods report
 * success through "flag", but the two saveRelateReqVersion methods report a text message under
 * "Info". The two add methods first copy each requirement's document folder from the project's
 * main directory into a version directory under basePath, checking every path with checkInside,
 * and only then pass the parameters to the DAO. Apart from JSON parsing in the
 * saveRelateReqVersion methods, failures are logged and returned as flag false rather than thrown.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.testcenter.util.FileTools;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import com.lormeria.cbod.flex.dao.inter.IPlanVersionReqDao;
import com.lormeria.cbod.flex.service.inter.IPlanVersionReqService;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * @ClassName: PlanVersionReqServiceImpl 
 *  
 */
public class PlanVersionReqServiceImpl implements IPlanVersionReqService
{
	private static Log log = LogFactory.getLog(PCBStandardManageserviceImpl.class);

	/**
	 * Both DAOs are obtained from their factories once, when the service is constructed.
	 */
	private IPlanVersionReqDao  versionReqDao = FlexDAOFactory.getInstance().getVersionReqDao();

	private IDataDictionaryDAO   dataDao        = DAOFactory.getInstance().getDataDictionaryDAO();

	/**
	 * @Description: 查询用例-版本轮次关联需求信息列表
	 * @param @param paramObj
	 * @return JSONObject
	 */
	@Override
	public JSONObject getVersionReq(JSONObject paramObj)
	{
		JSONObject returnObj = new JSONObject();
		try
		{
			// Stores the case run-state dictionary entries in the caller's paramObj under
			// runStateArr, so the DAO query can use them; the same value is then returned to the
			// client as a string under runState.
			paramObj.put("runStateArr", dataDao.loadPriorityDataForTask("case_run_state"));
			returnObj.put("versionReqArr", versionReqDao.getVersionReq(paramObj));
			returnObj.put("runState", paramObj.getString("runStateArr"));
			returnObj.put("flag", true);
		} catch (Exception e)
		{
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Works like getVersionReq but queries plan rounds through getPlanReq; the rows are still
	 * returned under the key versionReqArr.
	 */
	@Override
	public JSONObject getPlanReq(JSONObject paramObj)
	{
		JSONObject returnObj = new JSONObject();
		try
		{
			paramObj.put("runStateArr", dataDao.loadPriorityDataForTask("case_run_state"));
			returnObj.put("versionReqArr", versionReqDao.getPlanReq(paramObj));
			returnObj.put("runState", paramObj.getString("runStateArr"));
			returnObj.put("flag", true);
		} catch (Exception e)
		{
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * @Description: 查询版本号和轮次关联的需求
	 * @param @param paramObj
	 * @return JSONObject
	 */
	@Override
	public JSONObject getVersionReqByReqIdAndVersionId(JSONObject paramObj)
	{
		JSONObject returnObj = new JSONObject();
		try
		{
			// The client's candidate list is filtered in place: any entry already linked in the
			// database is removed, so the response holds only the candidates that are not yet
			// linked.
			JSONArray reqVersionArr = paramObj.getJSONArray("reqVersionArr");
			JSONArray versionReqArr = versionReqDao.getVersionReqByReqIdAndVersionId(paramObj);
			for (int i = 0; i < versionReqArr.size(); i++)
			{
				JSONObject obj = versionReqArr.getJSONObject(i);
				// Walks backwards so that remove(j) shifts only entries that have already been
				// checked. Walking forwards would skip the entry that moves into slot j.
				for (int j = reqVersionArr.size() - 1; j >= 0; j--)
				{
					JSONObject reqVersion = reqVersionArr.getJSONObject(j);
					// A stored link without a requirement version number matches on versionId and
					// reqId alone. Otherwise reqVersionNumber must match too. For example, a
					// stored row (versionId 7, reqId 12, no number) removes every candidate for
					// 7/12, whatever its number.
					if (obj.getString("reqVersionNumber") == null || "".equals(obj.getString("reqVersionNumber")))
					{
						if (reqVersion.getString("versionId").equals(obj.getString("versionId"))
								&& reqVersion.getString("reqId").equals(obj.getString("reqId")))
						{
							reqVersionArr.remove(j);
						}
					} else
					{

						if (reqVersion.getString("versionId").equals(obj.getString("versionId"))
								&& reqVersion.getString("reqId").equals(obj.getString("reqId")) && reqVersion.getString("reqVersionNumber").equals(obj.getString("reqVersionNumber")))
						{
							reqVersionArr.remove(j);
						}
					}
				}
			}
			// Returns the reduced reqVersionArr itself, the same array that was read from
			// paramObj.
			returnObj.put("reqVersionArr", reqVersionArr);
			returnObj.put("flag", true);
			return returnObj;
		} catch (Exception e)
		{
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject getVersionReqByReqId(JSONObject paramObj)
	{
		JSONObject headReq = paramObj;
		JSONObject returnObj = new JSONObject();
		try
		{
			returnObj.put("versionReqArr", versionReqDao.getRelateVersionReqByReqId(headReq));
			returnObj.put("flag", true);
		} catch (Exception e)
		{
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject getNotRelateVersion(JSONObject paramObj)
	{
		JSONObject headReq = paramObj;
		JSONObject returnObj = new JSONObject();
		try
		{
			returnObj.put("versionReqArr", versionReqDao.getNotRelateVersion(headReq));
			returnObj.put("flag", true);
		} catch (Exception e)
		{
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Resolves both paths canonically, which removes ".." and symbolic links, and requires the
	 * target to lie strictly below the base. The separator added to the prefix stops
	 * "/data/requirementDocX" from passing as inside "/data/requirementDoc". The base directory
	 * itself also fails, because its canonical path lacks the trailing separator.
	 */
	private static void checkInside(String baseDir, String path) throws IOException
	{
		String base = new File(baseDir).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!new File(path).getCanonicalPath().startsWith(prefix))
		{
			throw new IOException("Invalid path: " + path);
		}
	}

	@Override
	public JSONObject addVersionReq(JSONObject paramObj)
	{
		JSONObject returnObj = new JSONObject();
		try
		{
			String basePath = paramObj.getString("basePath");
			String versionId = paramObj.getString("versionId");
			String projectId = paramObj.getString("projectId");
			// Directories are relative to basePath. For example, projectId 3 and versionId 7 give
			// "requirementDoc/project_3/version_7" as the target and
			// "requirementDoc/project_3/main" as the source. basePath is used as given, so it must
			// end with a separator.
			String destDir = new StringBuilder("requirementDoc/").append("project_").append(projectId).append("/version_").append(versionId).toString();
			String srcDir = new StringBuilder("requirementDoc/").append("project_").append(projectId).append("/main").toString();
			String destPath = new StringBuilder(basePath).append(destDir).toString();
			String srcPath = new StringBuilder(basePath).append(srcDir).toString();
			String docRoot = new StringBuilder(basePath).append("requirementDoc").toString();
			// Both computed roots must stay under basePath + "requirementDoc" before any directory
			// is created or copied.
			checkInside(docRoot, destPath);
			checkInside(docRoot, srcPath);
			FileTools.createDirs(destPath);
			StringBuffer tempDestPath = new StringBuffer("");
			StringBuffer tempSrcPath = new StringBuffer("");
			StringBuffer sprintDir = new StringBuffer("");
			JSONArray versionReqArr = paramObj.getJSONArray("versionReqArr");
			String floderName = "";
			JSONObject versionReq = new JSONObject();
			for (int i = 0; i < versionReqArr.size(); i++)
			{
				versionReq = versionReqArr.getJSONObject(i);
				// The folder name is the text between the last "/" and the last "." of
				// oldFilePath. For example, ".../main/reqA/reqA.html" gives "reqA". A path without
				// a "." makes substring throw, which ends in flag false.
				floderName = versionReq.getString("oldFilePath").substring(versionReq.getString("oldFilePath").lastIndexOf("/") + 1, versionReq.getString("oldFilePath").lastIndexOf("."));
				tempDestPath = new StringBuffer("");
				tempSrcPath = new StringBuffer("");
				sprintDir = new StringBuffer("");
				tempDestPath.append(destPath).append("/").append(floderName);
				tempSrcPath.append(srcPath).append("/").append(floderName);
				// Each per-requirement folder is checked against its own root, so a folder name
				// containing ".." cannot reach a sibling version or project.
				checkInside(srcPath, tempSrcPath.toString());
				checkInside(destPath, tempDestPath.toString());
				FileTools.copyFolder(new File(tempSrcPath.toString()), new File(tempDestPath.toString()));
				// Records the new document location relative to basePath, for example
				// "requirementDoc/project_3/version_7/reqA/reqA.html". It is set on the entry
				// taken from paramObj's array before paramObj is handed to the DAO.
				sprintDir.append(destDir).append("/").append(floderName).append("/").append(floderName).append(".html");
				versionReq.put("currentFilePath", sprintDir.toString());
			}
			// The DAO insert runs only after every folder has been copied. An exception during
			// copying therefore means no rows are added, and the message is returned under
			// errorInfo.
			int id = versionReqDao.addVersionReq(paramObj);
			returnObj.put("id", id);
			returnObj.put("flag", true);
			return returnObj;
		} catch (Exception e)
		{
			log.error(e.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject delVersionReq(JSONObject paramObj)
	{
		JSONObject returnObj = new JSONObject();
		try
		{
			int projectId = paramObj.getInt("projectId");
			// rqIds is a comma-separated string, for example "3,5" becomes ["3","5"]. projectId
			// must parse as an int, or getInt throws and the result is flag false.
			String[] rqids = paramObj.getString("rqIds").split(",");
			String tier = paramObj.getString("tier");
			// When the DAO check returns true, removal is refused with a message that cases in
			// this round are still linked to the requirements. Only a false result lets
			// delVersionReq run.
			boolean flag = versionReqDao.isVersionReqCanDelete(rqids, projectId, tier);
			if (!flag)
			{
				versionReqDao.delVersionReq(paramObj);
				returnObj.put("flag", true);
			} else
			{
				returnObj.put("flag", false);
				returnObj.put("errorInfo", "当前版本轮次下有需求关联的用例,不允许移除关联需求！");
			}
		} catch (Exception e)
		{
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * @Description: 添加计划轮次下的需求
	 * @param @param paramObj
	 * @param @return
	 * @return JSONObject
	 */
	@SuppressWarnings("unused")
	@Override
	public JSONObject addPlanReq(JSONObject paramObj)
	{
		JSONObject returnObj = new JSONObject();
		try
		{
			String basePath = paramObj.getString("basePath");
			String versionId = paramObj.getString("versionId");
			String projectId = paramObj.getString("projectId");
			String destDir = new StringBuilder("requirementDoc/").append("project_").append(projectId).append("/version_").append(versionId).toString();
			String srcDir = new StringBuilder("requirementDoc/").append("project_").append(projectId).append("/main").toString();
			String destPath = new StringBuilder(basePath).append(destDir).toString();
			String srcPath = new StringBuilder(basePath).append(srcDir).toString();
			String docRoot = new StringBuilder(basePath).append("requirementDoc").toString();
			checkInside(docRoot, destPath);
			checkInside(docRoot, srcPath);
			FileTools.createDirs(destPath);
			StringBuffer tempDestPath = new StringBuffer("");
			StringBuffer tempSrcPath = new StringBuffer("");
			StringBuffer sprintDir = new StringBuffer("");
			JSONArray versionReqArr = paramObj.getJSONArray("versionReqArr");
			String floderName = "";
			JSONObject versionReq = new JSONObject();
			for (int i = 0; i < versionReqArr.size(); i++)
			{
				versionReq = versionReqArr.getJSONObject(i);
				// Same folder-name rule as in addVersionReq: the text between the last "/" and the
				// last "." of oldFilePath.
				floderName = versionReq.getString("oldFilePath").substring(versionReq.getString("oldFilePath").lastIndexOf("/") + 1, versionReq.getString("oldFilePath").lastIndexOf("."));
				tempDestPath = new StringBuffer("");
				tempSrcPath = new StringBuffer("");
				sprintDir = new StringBuffer("");
				tempDestPath.append(destPath).append("/").append(floderName);
				tempSrcPath.append(srcPath).append("/").append(floderName);
				checkInside(srcPath, tempSrcPath.toString());
				checkInside(destPath, tempDestPath.toString());
				FileTools.copyFolder(new File(tempSrcPath.toString()), new File(tempDestPath.toString()));
				sprintDir.append(destDir).append("/").append(floderName).append("/").append(floderName).append(".html");
				// Here the path is written to returnObj, not to the array entry, so each pass
				// overwrites it and the response carries only the last requirement's path.
				returnObj.put("currentFilePath", sprintDir.toString());
			}
			int id = versionReqDao.addPlanReq(paramObj);
			returnObj.put("id", id);
			returnObj.put("flag", true);
			return returnObj;
		} catch (Exception e)
		{
			log.error(e.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * @Description: 删除计划轮次下的需求
	 * @param @param paramObj
	 * @param @return
	 * @return JSONObject
	 */
	@Override
	public JSONObject delPlanReq(JSONObject paramObj)
	{
		JSONObject returnObj = new JSONObject();
		try
		{
			String[] ids = paramObj.getString("id").split(",");
			String[] rqIds = paramObj.getString("rqIds").split(",");
			Integer projectId = paramObj.getInt("projectId");
			Integer versionId = paramObj.getInt("versionId");
			// The DAO builds the whole response, replacing the local object. The catch block then
			// marks flag false on whichever object returnObj holds at that point.
			returnObj = versionReqDao.delPlanReq(ids, projectId, rqIds, versionId);
		} catch (Exception e)
		{
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	/** 
	 * @Description: 改变一个系统下版本关联的需求
	 * @param @param paramObj
	 * @param @return
	 * @return JSONObject
	 */
	@Override
	public JSONObject saveRelateReqVersion(JSONObject paramObj)
	{
		JSONObject returnObj = new JSONObject();
		// Parsing happens outside the try, so malformed versionReq JSON or a non-integer projectId
		// propagates to the caller. Only SQLException is turned into the failure message.
		JSONArray versionReq = JSONArray.fromObject(paramObj.getString("versionReq"));
		Integer projectId = paramObj.getInt("projectId");
		try
		{
			versionReqDao.saveRelateReqVersion(versionReq, projectId);
			returnObj.put("Info", "修改成功!");
		} catch (SQLException e)
		{
			log.error(e.getMessage());
			returnObj.put("Info", "修改失败!");
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject saveRelateReqVersion1(JSONObject paramObj)
	{
		JSONObject returnObj = new JSONObject();
		JSONArray versionReq = JSONArray.fromObject(paramObj.getString("versionReq"));
		Integer projectId = paramObj.getInt("projectId");
		try
		{
			versionReqDao.saveRelateReqVersion1(versionReq, projectId);
			returnObj.put("Info", "修改成功!");
		} catch (SQLException e)
		{
			log.error(e.getMessage());
			returnObj.put("Info", "修改失败!");
			e.printStackTrace();
		}
		return returnObj;
	}

}
