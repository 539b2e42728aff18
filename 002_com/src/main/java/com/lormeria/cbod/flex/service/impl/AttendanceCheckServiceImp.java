/*
 * Attendance service that hands each form straight to the check-in DAO held in its field and
 * returns the DAO's answer unchanged; endbStateSet is the one method with its own logic.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.dao.inter.AttendanceCheckDao;
import com.lormeria.cbod.flex.dm.bean.AttendanceCheckForm;
import com.lormeria.cbod.flex.service.inter.AttendanceCheckService;

import java.util.List;

import net.sf.json.JSONObject;

public class AttendanceCheckServiceImp implements AttendanceCheckService 
{
	private AttendanceCheckDao attendanceCheckDAO=null;//签到dao
	// 退出签到
	public boolean Signout(AttendanceCheckForm af)
	{
		return attendanceCheckDAO.Signoutdao(af);
	}
	// 添加签到
	public boolean addQianDao(AttendanceCheckForm af)
	{
		return attendanceCheckDAO.addQianDao(af);
	}
	public List<String> getWeekq(AttendanceCheckForm af)
	{
		return attendanceCheckDAO.getWeekq(af);
	}
	public JSONObject FengZhuang(List<AttendanceCheckForm> list)
	{
		return attendanceCheckDAO.FengZhuang(list);
	}
	public List<AttendanceCheckForm> LoadDate(AttendanceCheckForm af)
	{
		return attendanceCheckDAO.LoadDate(af);
	}
	public boolean isSignDao(AttendanceCheckForm af) 
	{
		return attendanceCheckDAO.isSignDao(af);
	}
	public boolean buQianYiQiDao(AttendanceCheckForm af) 
	{
		return attendanceCheckDAO.buQianYiQiDao(af);
	}
	/**
	 * Turns the DAO's updated-row count into a boolean: any count above zero gives true (3 gives
	 * true), while 0 or a negative count gives false.
	 */
	public boolean endbStateSet(int state)
	{
		boolean bool=false;
		int count=attendanceCheckDAO.endbStateSetDao(state);
		if(count>0)
		{
			bool=true;
		}
		return bool;
	}
}
