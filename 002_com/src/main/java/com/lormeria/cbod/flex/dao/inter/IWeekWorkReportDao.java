/*
 * Declares weekly work-report persistence. Queries take a JSONObject of criteria and return
 * WorkReportTable rows or UserTreeDto lists. The save, update and delete methods take a list of
 * rows, a week id and a caller-supplied JDBC Connection, while approveReportWork takes no
 * connection and answers with a JSONObject.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.UserTreeDto;
import com.lormeria.cbod.bean.WorkReportTable;

import java.sql.Connection;
import java.util.List;

import net.sf.json.JSONObject;

public interface IWeekWorkReportDao {

	public abstract List<WorkReportTable> getNoReportWork(JSONObject jsonObject);

	/**
	 * This returns an int and takes the state and weekId as Strings. updateWeekWork takes the same
	 * arguments, and deleteWeekWork takes the same arguments without the state.
	 */
	public abstract int saveOrSubmitWeekWork(List<WorkReportTable> list,Connection conn,String state,String weekId);

	public abstract int updateWeekWork(List<WorkReportTable> list, Connection conn, String state,String weekId);

	public abstract int deleteWeekWork(List<WorkReportTable> list, Connection conn, String weekId);

	public abstract List<WorkReportTable> getALlUserReportBeenApprove(
			JSONObject jso);

	public abstract List<UserTreeDto> getAllProjectUser(JSONObject obj);

	public abstract List<UserTreeDto> queryRoleList(String tenantId);

	/**
	 * 根据用户ID和周数查询所有日志
	 */
	List<WorkReportTable> getReportWorkByUserId(JSONObject json);

	/**
	 * 根据用户姓名查询所有日志
	 */
	List<WorkReportTable> getReportWorkByUserName(JSONObject json, List<String> users);

	/**
	 * 批量审核，审核通过耗时
	 */
	JSONObject approveReportWork(List<WorkReportTable> list,JSONObject json,String weekId);

}
