/*
 * Writes a task's actual-progress values back to pm_task on a connection supplied by the caller,
 * choosing which update to run from the name of the changed field. It neither commits nor closes
 * that connection; it closes only the statement it prepares.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.flex.dao.inter.ScrumManageDao;

import java.sql.Connection;
import java.sql.PreparedStatement;

import net.sf.json.JSONObject;

public class ScrumManageDaoImpl extends DbConnection implements ScrumManageDao {

	@Override
	public void updateTaskActualByField(TaskDto currentTask, String field,
			Connection conn) throws Exception {
		String sql = "";
		PreparedStatement pre = null;
		JSONObject json = new JSONObject();
		try {
		// The three actual-date fields are written together, so a change to any one of them
		// rewrites duration, start and finish from currentTask.
		if ("actualDuration".equals(field) || "actualStart".equals(field)
				|| "actualFinish".equals(field)) {
			sql = "update pm_task set actual_duration=?,actual_start_date=?,"
					+ "actual_complete_date=? where id=?";
			pre = conn.prepareStatement(sql);
			pre.setBigDecimal(1, currentTask.getActualDuration());
			// When StringUtil.getFormatDate returns an empty string, SQL NULL is stored instead of
			// an empty date.
			if ("".equals(StringUtil.getFormatDate(currentTask.getActualStart()))) {
				pre.setString(2, null);
			} else {
				pre.setString(2, StringUtil.getFormatDate(currentTask
						.getActualStart()));
			}
			if ("".equals(StringUtil.getFormatDate(currentTask.getActualFinish()))) {
				pre.setString(3, null);
			} else {
				pre.setString(3, StringUtil.getFormatDate(currentTask
						.getActualFinish()));
			}
			pre.setString(4, currentTask.getuID());
		} else if ("processPercentCompleteNum".equals(field)) {
			sql = "update pm_task set process_percent_complete_num=? where id=?";
			pre = conn.prepareStatement(sql);
			pre.setInt(1, currentTask.getProcessPercentCompleteNum());
			pre.setString(2, currentTask.getuID());
		}
		pre.executeUpdate();
		json.put("result", true);
		} finally {
			if (pre != null) {
				pre.close();
			}
		}
	}

}
