/*
 * Declares fetching a task bean by id and updating that task's state.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ixvavex.auto.run.vo.TaskManageBean;

/**
 * Also inherits every member of IUserInfoDAO.
 */
public interface ITaskAutoRunDao extends IUserInfoDAO {

	/*
	 * 根据任务ID获取任务信息
	 */
	TaskManageBean getTaskById(Integer taskId);
	/*
	 * 任务若审核通过，将自动执行
	 */
	void updateTaskState(Integer taskId);

}
