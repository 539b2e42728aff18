/*
 * Exposes calendar administration and personal schedule operations as Struts action methods that
 * each copy request parameters into a new JSONObject, pass it to one CanlendarManagementService
 * held by the action, and write that service result's string form straight to the response. Every
 * method returns null, so Struts forwards to no view and the written text is the whole reply.
 * Methods working on the signed-in user's schedule take the user ID from getUserSummary;
 * selectCalendarInfo is the only one that also reads a userId request parameter. Nothing is kept
 * between requests apart from the service reference.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.CanlendarManagementService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * writeResponse and getUserSummary are not declared here, so they come from BaseAction; every
 * method relies on writeResponse to send its output.
 */
public class CanlendarManagementAction extends BaseAction{
	
	/**
	 * Fetched once when the action is constructed and then reused by all methods and all requests
	 * this instance serves; it is only read, never reassigned.
	 */
	private CanlendarManagementService canlendarManagementservice=ServiceFactory.getInstance().getCanlendarManagementService();
	
	//通过日历类型搜索日历
	public ActionForward searchCalendarByType(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		params.put("calendarType", request.getParameter("calendarType"));
		// A missing id becomes an empty string, so the service always gets a string under "id";
		// calendarType above is passed as-is and is null when absent.
		String id = request.getParameter("id");
		if(id==null){
			id = "";
		}
		params.put("id", id);
		// Returning null after writing tells Struts the response is already complete, so no
		// ActionForward is resolved.
		writeResponse(response,canlendarManagementservice.searchCalendarByType(params).toString());
		return null;
	}
	
	//给定日历改为全局
	public ActionForward changeCalendarTypeToGlobal(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// Only the calendar id is forwarded; a missing parameter reaches the service as null.
		params.put("id", request.getParameter("id"));
		writeResponse(response,canlendarManagementservice.changeCalendarTypeToGlobal(params).toString());
		return null;
	}
	
	//增加日历
	public ActionForward addCanlendar(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		params.put("id", request.getParameter("id"));
		params.put("calendarType", request.getParameter("calendarType"));
		// Free-text fields such as the name go through Ixvavex.getUTFString before being stored,
		// while ids and flags are passed exactly as received.
		params.put("calendarName", Ixvavex.getUTFString(request.getParameter("calendarName")));
		// isDefault and selected stay as raw strings; any conversion to boolean or number is left
		// to the service.
		params.put("isDefault", request.getParameter("isDefault"));
		params.put("selected", request.getParameter("selected"));
		writeResponse(response, canlendarManagementservice.addCanlendar(params).toString());
		return null;
	}
	
	//删除日历
	public ActionForward deleteCalendarById(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// Whether deletion is refused for a calendar still in use is decided by the service, not
		// here; isCalendarBeUsed is a separate request.
		params.put("id", request.getParameter("id"));
		writeResponse(response, canlendarManagementservice.deleteCalendarById(params).toString());
		return null;
	}
	//判断日历是否被使用
	public ActionForward isCalendarBeUsed(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		params.put("id", request.getParameter("id"));
		writeResponse(response, canlendarManagementservice.isCalendarBeUsed(params).toString());
		return null;
	}
	//替换日历
	public ActionForward replaceCalendar(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// Both the old and new calendar ids come from the client; this method does not check that
		// they differ or exist.
		params.put("oldId", request.getParameter("oldId"));
		params.put("newId", request.getParameter("newId"));
		writeResponse(response, canlendarManagementservice.replaceCalendar(params).toString());
		return null;
	}
	//编辑日历
	public ActionForward updateCalendar(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// Takes the same fields as addCanlendar, only in a different order, so the two requests
		// share one parameter shape.
		params.put("id", request.getParameter("id"));
		params.put("calendarType", request.getParameter("calendarType"));
		params.put("calendarName", Ixvavex.getUTFString(request.getParameter("calendarName")));
		params.put("selected", request.getParameter("selected"));
		params.put("isDefault", request.getParameter("isDefault"));
		writeResponse(response, canlendarManagementservice.updateCalendar(params).toString());
		return null;
	}
	
	//搜索存在于该日历的用户
	public ActionForward searchCalendarUser(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// Returns users linked to the calendar with this id; the current user is not added to the
		// parameters.
		params.put("id", request.getParameter("id"));
		writeResponse(response, canlendarManagementservice.searchCalendarUser(params).toString());
		return null;
	}
	//搜索工作周的参数
	public ActionForward selectWeekWorkTime(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// Reads the working-week settings of one calendar identified only by its id.
		params.put("id", request.getParameter("id"));
		writeResponse(response, canlendarManagementservice.selectWeekWorkTime(params).toString());
		return null;
	}
	//更改工作周
	public ActionForward updateWeekWorkTime(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		params.put("id", request.getParameter("id"));
		// floats is forwarded as one unparsed string; its format is whatever the service expects.
		params.put("floats", request.getParameter("floats"));
		writeResponse(response, canlendarManagementservice.updateWeekWorkTime(params).toString());
		return null;
	}
	//获得日历中所设置的特殊日
	public ActionForward getExpectWorkDays(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		params.put("id", request.getParameter("id"));
		// whichDayOfYear passes through untouched, so a missing value arrives as null and the
		// service must handle it.
		params.put("whichDayOfYear", request.getParameter("whichDayOfYear"));
		writeResponse(response, canlendarManagementservice.getExpectWorkDays(params).toString());
		return null;
	}
	//设置特殊日
	public ActionForward setExpectWorkDay(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		params.put("id", request.getParameter("id"));
		// hours and workDay are both raw strings; no range or date validation happens in this
		// layer.
		params.put("hours", request.getParameter("hours"));
		params.put("workDay", request.getParameter("workDay"));
		writeResponse(response, canlendarManagementservice.setExpectWorkDay(params).toString());
		return null;
	}
	//编辑特殊日
	public ActionForward updateExpectDayHours(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// Unlike setExpectWorkDay, no workDay is sent, so here id identifies the existing
		// special-day entry rather than a calendar.
		params.put("id", request.getParameter("id"));
		params.put("hours", request.getParameter("hours"));
		writeResponse(response, canlendarManagementservice.updateExpectDayHours(params).toString());
		return null;
	}
	//删除特殊日
	public ActionForward deleteExpectDayHours(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// Only the entry id is sent; no user id is attached for this deletion.
		params.put("id", request.getParameter("id"));
		writeResponse(response, canlendarManagementservice.deleteExpectDayHours(params).toString());
		return null;
	}
	
	//查询所有存在的日程
	public ActionForward selectCalendarInfo(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		String userId = request.getParameter("userId");
		// Both null and empty fall back to the session user, e.g. with no userId parameter and a
		// session user ID of 42 the service receives the string "42".
		if(userId==null || userId.isEmpty()){
			userId = getUserSummary(request).getUserID()+"";
		}
		params.put("userId", userId);
		// Missing time bounds become empty strings, which the service receives as an open range
		// rather than null.
		String startTime = request.getParameter("startTime");
		if(startTime==null){
			startTime = "";
		}
		params.put("startTime", startTime);
		String endTime = request.getParameter("endTime");
		if(endTime==null){
			endTime = "";
		}
		params.put("endTime", endTime);
		// userId is always a string here because of the +"" concatenation above, while other
		// methods put the raw user ID value.
		writeResponse(response, canlendarManagementservice.selectCalendarInfo(params).toString());
		return null;
	}
	
	//删除日程分享
	public ActionForward delShare(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// The share removed is chosen only by the session user; no request parameter narrows which
		// share is deleted.
		params.put("userId", getUserSummary(request).getUserID());
		writeResponse(response, canlendarManagementservice.delShare(params).toString());
		return null;
	}
	
	//插入日程
	public ActionForward insertCalendarInfo(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// Text-bearing fields (theme, type, content, attendee lists) go through getUTFString;
		// dates and color do not.
		params.put("theme",Ixvavex.getUTFString(request.getParameter("theme")));
		params.put("type",Ixvavex.getUTFString(request.getParameter("type")));
		params.put("startDateTime", request.getParameter("startDateTime"));
		params.put("endDateTime", request.getParameter("endDateTime"));
		params.put("content", Ixvavex.getUTFString(request.getParameter("content")));
		// The owner is taken from the session, so a client cannot create entries on another user's
		// behalf through this method.
		params.put("userId", getUserSummary(request).getUserID());
		params.put("color", request.getParameter("color"));
		params.put("meetUserList", Ixvavex.getUTFString(request.getParameter("meetUserList")));
		// Attendee names and ids travel as two separate strings; keeping them aligned is up to the
		// client and service.
		params.put("meetUserIdList", Ixvavex.getUTFString(request.getParameter("meetUserIdList")));
		writeResponse(response, canlendarManagementservice.insertCalendarInfo(params).toString());
		return null;
	}
	//获得日程分享用户信息
	public ActionForward getShare(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// Lists share information for the session user only.
		params.put("userId", getUserSummary(request).getUserID());
		writeResponse(response, canlendarManagementservice.getShare(params).toString());
		return null;
	}
	
	//添加日程分享
	public ActionForward addShare(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// The owner of the new share comes from the session; only the date range comes from the
		// request.
		params.put("userId", getUserSummary(request).getUserID());
		// The request parameters are named startDate and endDate, not startTime and endTime, even
		// though the locals reuse those names; missing values become empty strings.
		String startTime = request.getParameter("startDate");
		if(startTime==null){
			startTime = "";
		}
		params.put("startDate", startTime);
		String endTime = request.getParameter("endDate");
		if(endTime==null){
			endTime = "";
		}
		params.put("endDate", endTime);
		writeResponse(response, canlendarManagementservice.addShare(params).toString());
		return null;
	}
	//获得用户日历共享信息
	public ActionForward getCalendarUserList(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// Only the session user id is sent, so this lists sharing info for that user alone.
		params.put("userId", getUserSummary(request).getUserID());
		writeResponse(response, canlendarManagementservice.getCalendarUserList(params).toString());
		return null;
	}
	//修改日程
	public ActionForward updateCalendarInfo(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// cid selects the entry to change; userId from the session is also sent, so the service
		// can tie the update to its owner.
		params.put("cid", request.getParameter("cid"));
		params.put("theme",Ixvavex.getUTFString(request.getParameter("theme")));
		params.put("type",Ixvavex.getUTFString(request.getParameter("type")));
		params.put("startDateTime", request.getParameter("startDateTime"));
		params.put("endDateTime", request.getParameter("endDateTime"));
		params.put("content", Ixvavex.getUTFString(request.getParameter("content")));
		// Same field set as insertCalendarInfo plus cid, so a client can reuse the insert form
		// data for edits.
		params.put("userId", getUserSummary(request).getUserID());
		params.put("color", request.getParameter("color"));
		params.put("meetUserList", Ixvavex.getUTFString(request.getParameter("meetUserList")));
		params.put("meetUserIdList", Ixvavex.getUTFString(request.getParameter("meetUserIdList")));
		writeResponse(response, canlendarManagementservice.updateCalendarInfo(params).toString());
		return null;
	}
	
	//删除日程
	public ActionForward deleteCalendarInfo(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		params.put("id", request.getParameter("id"));
		// Sending the session user alongside the entry id lets the service limit deletion to
		// entries that user owns.
		params.put("userId", getUserSummary(request).getUserID());
		writeResponse(response, canlendarManagementservice.deleteCalendarInfo(params).toString());
		return null;
	}
	
	/**
	 * Lists users for the given project, sending the session user as well so the service can scope
	 * the result to that user.
	 */
	public ActionForward getUserListByProject(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		params.put("userId", getUserSummary(request).getUserID());
		// projectId is passed raw; a missing parameter reaches the service as null.
		params.put("projectId", request.getParameter("projectId"));
		writeResponse(response, canlendarManagementservice.getUserListByProject(params).toString());
		return null;
	}
	
	/**
	 * Lists projects for the session user only; no request parameters are read.
	 */
	public ActionForward getProjectByUserId(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		params.put("userId", getUserSummary(request).getUserID());
		writeResponse(response, canlendarManagementservice.getProjectByUserId(params).toString());
		return null;
	}
}
