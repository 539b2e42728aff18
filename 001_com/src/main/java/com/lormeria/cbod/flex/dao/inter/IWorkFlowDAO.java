package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;

import net.sf.json.JSONObject;

/**
 * saveHistory is overloaded. One takes int states plus JSON and declares no checked exception. The
 * other takes String states and a BugTable and declares SQLException.
 */
public interface IWorkFlowDAO extends IUserInfoDAO {
	/**
	 * 转交
	 * @param to
	 * @param bug
	 * @return
	 */
	public BugTable saveModify(Integer to,JSONObject bug);
	
	/**
	 * 获取
	 * @param assginto
	 * @param pid
	 * @param id
	 * @param params
	 * @return
	 * @throws Exception 
	 */
	public BugTable saveModifyInfo(Integer assginto,Integer pid,Integer id,JSONObject params)throws Exception;
	
	/**
	 * 保存历史
	 * @param userId
	 * @param params
	 * @param fromstate
	 * @param targetState
	 */
	public void saveHistory(Integer userId,JSONObject params,int fromstate,int targetState);
	
	/**
	 * 获取BUG信息
	 * @param bugid
	 * @param productId
	 * @return
	 * @throws SQLException 
	 */
	public BugTable getBugInfo(Integer bugid,Integer productId) throws SQLException;
	
	/**
	 * 保存流转过程
	 * @param bug
	 * @param bugId
	 * @param uID
	 * @param from
	 * @param target
	 * @param difFile
	 * @throws SQLException
	 */
	public void saveHistory(BugTable bug, Integer bugId, Integer uID, String from, String target, Integer difFile) throws SQLException;

}
