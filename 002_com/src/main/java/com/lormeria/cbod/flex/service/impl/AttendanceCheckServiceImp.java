/*
 * Serves attendance check-in requests by passing each AttendanceCheckForm or list straight to
 * attendanceCheckDAO and returning the DAO's result unchanged; endbStateSet alone turns the DAO's
 * count into a boolean.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.dao.inter.AttendanceCheckDao;
import com.lormeria.cbod.flex.dm.bean.AttendanceCheckForm;
import com.lormeria.cbod.flex.service.inter.AttendanceCheckService;

import java.util.List;

import net.sf.json.JSONObject;

public class AttendanceCheckServiceImp implements AttendanceCheckService 
{
	/**
	 * Every method delegates to this DAO; it starts as null, so it has to be set before any method
	 * is called.
	 */
	private AttendanceCheckDao attendanceCheckDAO=null;//签到dao
	// 退出签到
	public boolean Signout(AttendanceCheckForm af)
	{
		boolean b=attendanceCheckDAO.Signoutdao(af);
		return b;
	}
	// 添加签到
	public boolean addQianDao(AttendanceCheckForm af)
	{
		boolean b=attendanceCheckDAO.addQianDao(af);
		return b;
	}
	public List<String> getWeekq(AttendanceCheckForm af)
	{
		List<String> list=attendanceCheckDAO.getWeekq(af);
		return list;
	}
	public JSONObject FengZhuang(List<AttendanceCheckForm> list)
	{
		JSONObject jso=attendanceCheckDAO.FengZhuang(list);
		return jso;
	}
	public List<AttendanceCheckForm> LoadDate(AttendanceCheckForm af)
	{
		List<AttendanceCheckForm> list=attendanceCheckDAO.LoadDate(af);
		return list;
	}
	public boolean isSignDao(AttendanceCheckForm af) 
	{
		boolean bool=attendanceCheckDAO.isSignDao(af);
		return bool;
	}
	public boolean buQianYiQiDao(AttendanceCheckForm af) 
	{
		boolean bool=attendanceCheckDAO.buQianYiQiDao(af);
		return bool;
	}
	public boolean endbStateSet(int state)
	{
		boolean bool=false;
		int count=attendanceCheckDAO.endbStateSetDao(state);
		// Any positive count gives true; a count of zero or below gives false.
		if(count>0)
		{
			bool=true;
		}
		return bool;
	}
}
