/*
 * Declares attendance check operations built around AttendanceCheckForm. Writes and checks return
 * boolean, queries return lists, and FengZhuang packs a list of forms into one JSONObject.
 * endbStateSet alone takes a bare int option instead of a form.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.flex.dm.bean.AttendanceCheckForm;

import java.util.List;

import net.sf.json.JSONObject;

public interface AttendanceCheckService {
	public boolean addQianDao(AttendanceCheckForm formBean);
	public boolean Signout(AttendanceCheckForm formBean);
	public List<String> getWeekq(AttendanceCheckForm formBean);
	public JSONObject FengZhuang(List<AttendanceCheckForm> fList);
	public List<AttendanceCheckForm> LoadDate(AttendanceCheckForm formBean);
	public boolean isSignDao(AttendanceCheckForm afb);
	public boolean buQianYiQiDao(AttendanceCheckForm afb);
	public boolean endbStateSet(int opt);
}
