/*
 * Manages a project's function groups, the field strings tied to them, and its application list,
 * all as JSON for the client. queryFunGoupByProjectId assembles three lists in one reply,
 * getFunArr turns priority rows into group entries and is reused after an import, and the add,
 * update, delete, import and button-update calls pass request values to the priority DAO and turn
 * its result into a flag with errorInfo. Most methods read request values before their try block,
 * so a missing or non-numeric key throws to the caller instead of giving flag false.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.ApplicationTable;
import com.hibernate.mapping.PriorityTable;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IPriorityDAO;
import com.lormeria.cbod.flex.service.inter.PriorityService;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class PriorityServiceImpl extends CommanServiceImpl implements PriorityService 
{
	private Logger log = Logger.getLogger(PriorityServiceImpl.class);
	IPriorityDAO priorityDAO = FlexDAOFactory.getInstance().getPriorityDAO();
	@Override
	public JSONObject queryFunGoupByProjectId(JSONObject param)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag",true);
		int projectId = param.getInt("projectId");
		try 
		{
			// roleList comes from the inherited queryForProjectPLMemos with the
			// user_table_access_level key; a failure in any of the three lists sets flag false,
			// but entries put before the failure stay in the reply.
			returnJson.put("roleList", queryForProjectPLMemos("user_table_access_level", projectId));
			returnJson.put("funArr", getFunArr(projectId));
			List<ApplicationTable> appList = priorityDAO.queryAllApplicationTable(projectId);
			JSONArray funArr = new JSONArray();
			// A null or empty application list still yields an empty appList array.
			if(appList != null && appList.size() > 0)
			{
				for (ApplicationTable value : appList) 
				{
					JSONObject json = new JSONObject();
					json.put("priorityNo", value.getPriorityNo());
					json.put("appName", value.getAppName());
					json.put("appDesc", value.getAppDesc());
					json.put("appLevel", value.getAppLevel());
					json.put("flag",value.getFlag());
					json.put("module", value.getBelongModule());
					funArr.add(json);
				}
			}
			
			returnJson.put("appList",funArr);
		} catch (Exception e) 
		{
			log.error(e.getMessage());
			returnJson.put("flag",false);
		}
		
		return returnJson;
	}
	
	private JSONArray getFunArr(int projectId) throws SQLException
	{
		List<PriorityTable>priorityTableList= priorityDAO.getRoleByProjectId(projectId);
		JSONArray funArr = new JSONArray();
		if(priorityTableList != null && priorityTableList.size() > 0)
		{
			for (PriorityTable value : priorityTableList)
			{
				JSONObject json = new JSONObject();
				json.put("id", value.getPkid());
				json.put("name", value.getFunGroupName());
				json.put("role", value.getAccess_level());
				json.put("fieldString", value.getPriority_field());
				json.put("remark", value.getRemark());
				// pkid below 6 gives enable false, otherwise true: pkid 5 is disabled, pkid 6 is
				// enabled.
				if(value.getPkid() < 6)
				{
					json.put("enable", false);
				}else
				{
					json.put("enable", true);
				}
				funArr.add(json);
			}
			return funArr;
		}
		return funArr;
	}

	@Override
	public JSONObject addPriority(JSONObject param)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag",true);
		int projectId = param.getInt("projectId");
		int roleId = param.getInt("roleId");
		String funName = param.getString("funName");
		// The request key is spelled filedString; the client must send that exact name.
		String fieldString = param.getString("filedString");
		try 
		{
			int pkId = priorityDAO.addPriority(funName,fieldString,roleId,projectId);
			// A 0 from the DAO is reported as a duplicate name; any other value goes back as pkId.
			if(pkId == 0)
			{
				returnJson.put("flag",false);
				returnJson.put("errorInfo", "name already exist!");
			}else
			{
				returnJson.put("pkId", pkId);
			}
		} catch (Exception e) 
		{
			log.error(e.getMessage());
			returnJson.put("flag",false);
			returnJson.put("errorInfo", "add priority fail!");
		}
		
		return returnJson;
	}

	@Override
	public JSONObject updatePriority(JSONObject param)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag",true);
		int projectId = param.getInt("projectId");
		int roleId = param.getInt("roleId");
		String funName = param.getString("funName");
		String fieldString = param.getString("filedString");
		int id = param.getInt("id");
		try 
		{
			// As in addPriority, a 0 result is reported as a duplicate name; failures reuse the
			// add priority fail message.
			int pkId = priorityDAO.updatePriority(funName,id,fieldString,roleId,projectId);
			if(pkId == 0)
			{
				returnJson.put("flag",false);
				returnJson.put("errorInfo", "name already exist!");
			}
		} catch (Exception e) 
		{
			log.error(e.getMessage());
			returnJson.put("flag",false);
			returnJson.put("errorInfo", "add priority fail!");
		}
		
		return returnJson;
	}
	@Override
	public JSONObject deleteSelectedFunGroup(JSONObject param)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag",true);
		// ids arrives as a JSON string of objects, each with an id: '[{"id":7},{"id":9}]' becomes
		// {7, 9}. Parsing happens outside the try, so malformed input throws to the caller.
		JSONArray idsArr = JSONArray.fromObject(param.getString("ids"));
		int projectId = param.getInt("projectId");
		int[] ids = new int[idsArr.size()];
		for(int i = 0; i < idsArr.size(); i++)
		{
			JSONObject json = idsArr.getJSONObject(i);
			ids[i] = json.getInt("id");
		}
		try 
		{
			priorityDAO.deleteSelectedFunGroup(ids,projectId);
		} catch (Exception e) 
		{
			log.error(e.getMessage());
			returnJson.put("flag",false);
			returnJson.put("errorInfo", "delete priority fail!");
		}
		return returnJson;
	}
	
	@Override
	public JSONObject importPriority(JSONObject param,String lang) 
	{

		JSONObject returnJson = new JSONObject();
		returnJson.put("flag",true);
		String value = null;
		int projectId = param.getInt("projectId");
		try 
		{
			String returnInfo = priorityDAO.importPriority(projectId);
			// A non-empty string from the DAO replaces {0} in the localized functionExist message
			// and the import reports failure; an empty string means success, and the reply carries
			// the refreshed function groups.
			if(returnInfo.length() > 0)
			{
				returnJson.put("flag", false);
				value = TCLang.getString("priorityServiceImpl.functionExist", lang);
				String error = value.replace("{0}", returnInfo);
				returnJson.put("errorInfo", error);
			}else
			{
				returnJson.put("funArr",getFunArr(projectId));
			}
		} catch (Exception e)
		{
			log.error(e.getMessage());
			returnJson.put("flag",false);
			value = TCLang.getString("priorityServiceImpl.importRoleFails", lang);
			returnJson.put("errorInfo", value);
		}
		
		return returnJson;
	
	}

	@Override
	public JSONObject updateButionSelected(JSONObject params)
	{
		JSONObject returnObj = new JSONObject();
		try
		{
			// Only SQLException is caught, so a missing butstr, projectId or groupId key throws to
			// the caller; the info and errorInfo texts are fixed strings, not TCLang lookups.
			priorityDAO.updateButionSelected(params.getString("butstr"), 
					params.getInt("projectId"), 
					params.getInt("groupId"));
			returnObj.put("flag", true);
			returnObj.put("info", "修改成功!");
		}
		catch (SQLException e)
		{
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "修改失败!");
			e.printStackTrace();
		}
		return returnObj;
	}

}
