package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.BugTable;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;
import com.ralrivo.tc.dao.IUserInfoDAO;

/**
 * Bug workflow DAO. The methods that change a bug or record its history sit side by side here.
 */
public interface IWorkFlowDAO {

	public abstract BugTable saveModify(Integer projectId,JSONObject jsob);

	/**
	 * This saveHistory overload takes an int oldValue and declares no checked exception. The
	 * BugTable overload takes String values and throws SQLException.
	 */
	public abstract void saveHistory(Integer bugId,JSONObject modifyReason,int attributeId,int oldValue);
	
	/**
	 * 根据缺陷ID和项目ID,获取对应的缺陷基本信息
	 * @param bugId
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public abstract BugTable getBugInfo(Integer bugId,Integer projectId) throws SQLException;

	/**
	 * 记录历史记录
	 * @param bug
	 * @param oldValue
	 * @param newValue
	 * @param type
	 * @throws SQLException
	 */
	public abstract void saveHistory(BugTable bug,Integer bugId,Integer userId,String oldValue,String newValue,Integer type) throws SQLException;

	/**
	 * 根据缺陷IDlist获取缺陷
	 * @param sids
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public abstract List<BugTable> getBugListByIdList(List<Integer> sids, Integer projectId) throws SQLException;

	/**
	 * This method declares Exception, so callers must handle any checked exception. saveHangdesc
	 * declares none.
	 */
	public abstract BugTable saveModifyInfo(Integer bugId,Integer projectId, Integer userId,JSONObject jsob) throws Exception;

	public abstract void updateBuginfo(Integer bugId,Integer projectId, Integer userId,JSONObject jsob) throws Exception;

	public abstract void saveHangdesc(Integer bugId,Integer projectId, String desc);



}
