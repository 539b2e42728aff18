/*
 * Declares extra requirement lookups by tier, attribute column and parent path, and a bulk insert
 * of a ReqBean list that also receives a ProgressBean and a Set of ids from the caller.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ixvavex.testcenter.importer.model.ReqBean;
import com.lormeria.cbod.flex.service.word.bean.ProgressBean;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;

public interface ITcRequirementExtendDAO {

	JSONArray  getAttributeColumnSeqById(JSONArray ids);
	
	public List<ReqBean>  getReqByTier(Integer projectId,Integer artId) throws SQLException ;
	
	/**
	 * reqs, progressBean and allReqId are objects the caller keeps, so any change the
	 * implementation makes to them is visible after the call returns.
	 */
	public void  addReqFromWord(List<ReqBean> reqs,Integer projectId,String userName,Timestamp currentTime,String artId,ProgressBean progressBean,Set<Integer> allReqId) throws SQLException ;
	
	public Map<String,List<String>>  getReqCheckBoxDate(int projectId);

	public Map<String, String>   getAttribute(Integer projectId);
	
	public List<ReqBean> getRequirementByTier(String tier,Integer projectId, String tiergroupCode, String userName) throws SQLException;


	/**
	 * Returns void, so results can reach the caller only through the reqIds and reqs lists it
	 * passes in.
	 */
	public void getAttributeValueByRQId(List<Integer> reqIds,
			List<ReqBean> reqs, Integer projectId) throws SQLException;

	public String getReqParentPath(List<String> reqIds,
			Integer projectId) throws SQLException;
}
