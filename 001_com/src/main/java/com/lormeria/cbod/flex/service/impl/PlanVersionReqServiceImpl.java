/*
 * Wraps the version-requirement DAO calls in JSON replies that carry a flag. Each method catches
 * any exception, sets flag false and prints the stack trace; addVersionReq also returns the
 * message as errorInfo, or the new id on success. getVersionReqByReqIdAndVersionId returns the
 * request's reqVersionArr with every entry removed that matches a stored row.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IPlanVersionReqDao;
import com.lormeria.cbod.flex.service.inter.IPlanVersionReqService;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class PlanVersionReqServiceImpl implements IPlanVersionReqService
{
	private IPlanVersionReqDao versionReqDao = FlexDAOFactory.getInstance().getVersionReqDao();

	@Override
	public JSONObject getVersionReq(JSONObject paramObj)
	{
		JSONObject returnObj = new JSONObject();
		try
		{
			returnObj.put("versionReqArr", versionReqDao.getVersionReq(paramObj));
			returnObj.put("flag", true);
		}
		catch (Exception e)
		{
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}
	
	@Override
	public JSONObject getVersionReqByReqIdAndVersionId(JSONObject paramObj)
	{
		JSONObject returnObj = new JSONObject();
		try
		{
			JSONArray reqVersionArr = paramObj.getJSONArray("reqVersionArr");
			JSONArray versionReqArr = versionReqDao.getVersionReqByReqIdAndVersionId(paramObj);
			// For each stored row, reqVersionArr is scanned backwards so that removing an entry
			// does not move the entries still to be checked.
			for(int i =0;i < versionReqArr.size();i++)
			{
				JSONObject obj = versionReqArr.getJSONObject(i);
				for(int j =reqVersionArr.size() - 1;j >= 0;j--)
				{
					JSONObject reqVersion = reqVersionArr.getJSONObject(j);
					// A stored row with an empty reqVersionNumber matches on versionId and reqId
					// alone; otherwise the number must match as well. Example: a stored row with
					// reqId 5, versionId 2 and an empty number removes every entry with reqId 5
					// and versionId 2, whatever its number.
					if(obj.getString("reqVersionNumber") == null || "".equals(obj.getString("reqVersionNumber")))
					{
						if(reqVersion.getString("versionId").equals(obj.getString("versionId")) && reqVersion.getString("reqId").equals(obj.getString("reqId")))
						{
							reqVersionArr.remove(j);
						}
					}
					else
					{
						if(reqVersion.getString("versionId").equals(obj.getString("versionId")) && reqVersion.getString("reqId").equals(obj.getString("reqId"))&& reqVersion.getString("reqVersionNumber").equals(obj.getString("reqVersionNumber")))
						{
							reqVersionArr.remove(j);
						}
					}
				}
			}
			// The entries left are those that have no matching stored row.
			returnObj.put("reqVersionArr", reqVersionArr);
			returnObj.put("flag", true);
		}
		catch (Exception e)
		{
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
		}
		catch (Exception e)
		{
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject addVersionReq(JSONObject paramObj)
	{
		JSONObject returnObj = new JSONObject();
		try
		{
			int id = versionReqDao.addVersionReq(paramObj);
			returnObj.put("id", id);
			returnObj.put("flag", true);
		}
		catch (Exception e)
		{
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
			versionReqDao.delVersionReq(paramObj);
			returnObj.put("flag", true);
		}
		catch (Exception e)
		{
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}
}
