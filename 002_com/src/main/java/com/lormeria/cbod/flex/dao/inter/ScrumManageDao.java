/*
 * Declares one update of a task's actual values, selected by a field name.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.TaskDto;

import java.sql.Connection;

public interface ScrumManageDao {
	
	public void updateTaskActualByField(TaskDto taskDto, String field, Connection conn) throws Exception;

}
