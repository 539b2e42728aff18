/*
 * Declares paged loading of priority data for a project, a count, and a bulk save from a JSON
 * array.
 */
package com.lormeria.cbod.flex.dao.inter;

import net.sf.json.JSONArray;

public interface IDataDictionaryDAO {
	public JSONArray loadPriority(int projectId,int currentPage,int pageSize);
	
	public JSONArray loadPriorityData(int id,String tableIndex);
	
	public void saveData(JSONArray jsonArray,int userId)throws Exception;
	
	public int loadPriorityCount(int eId);
}
