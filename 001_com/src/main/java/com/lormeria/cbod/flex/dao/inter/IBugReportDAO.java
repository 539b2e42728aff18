package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Bug persistence. Ids come as Integer in some methods and int in others. The Integer parameters
 * accept null at compile time; the int ones do not.
 */
public interface IBugReportDAO extends IUserInfoDAO{
	
	
	/**
	 * 保存bug信息，并返回bug编号到前台。前台需要使用到该编号做文件上传到服务器之类的操作
	 * @param bug
	 * @param userid
	 * @param firstStatus
	 * @param path
	 * @param adder
	 * @return
	 * @throws Exception
	 */
	public JSONObject saveBug(BugTable bug,Integer userid,String firstStatus,String path ,Object adder,Object render,String image,Integer projectId,String bugEngineerResponsible) throws Exception;
	
	/**
	 * getBugFileList and getBugModifyHistory declare no checked exception, unlike deleteBugFile
	 * and saveBugFile.
	 */
	public List<BugFileTable> getBugFileList(Integer bugId,Integer projectId);
	
	public void deleteBugFile(Integer fileId,Integer projectId) throws SQLException;
	
	public List<BugHistoryRemark> getBugModifyHistory(Integer bugId, Integer projectId) ;
	
	public JSONArray getBugStatusInfo(Integer projectId) throws SQLException;
	
	public JSONObject getBugreopenReport(int type,String bId,int moduleId,int activeId,int userId)throws SQLException;
	
	public void saveBugFile(List<BugFileTable> fileTables,Integer userId)throws SQLException;
	
	/**
	 * deleteBugFileList takes the file ids as one String plus a user id. deleteBugFile takes a
	 * single Integer id plus a project id.
	 */
	public void deleteBugFileList(String fileIds,Integer userId);
	
	/**
	 * checkBugIsExist returns the BugTable record itself rather than a boolean.
	 */
	public BugTable checkBugIsExist(int bugId,int projectId);
	
	
	/**
	 * 批量添加bug 由外部接口触发
	 * @param bugTable
	 * @param roles
	 * @param projectId
	 * @param bugEngineersResponsible
	 * @throws Exception
	 */
	public void saveBugInfoFromWeb(BugTable bugTable, Object roles, Integer projectId, String  bugEngineersResponsible) throws Exception ;
	
	
	/**
	 * 添加bug工作流
	 * @param bugTable
	 * @param userId
	 * @param activityId
	 * @throws Exception
	 */
	public void addBugWorkflow(BugTable bugTable, Integer userId, Integer activityId) throws Exception;
	
	
	/**
	 * 波量修改bug状态
	 * @param bugTableList
	 * @throws Exception
	 */
	public void changeBugStatus(List<BugTable> bugTableList) throws Exception;
	
	
	/**
	 * 删除原来的工作流
	 * @param bugTableList
	 */
	public void deleteOldWorkflow(List<BugTable> bugTableList);
	
	
	/**
	 * 波量指定bug 处理人（开发人员）
	 * @param projectId
	 * @param roleId
	 * @return
	 * @throws SQLException
	 */
	public JSONArray loadUserByRole(Integer projectId, int roleId) throws SQLException;
	
	
	/**
	 * 重置bug计数
	 * @param userId
	 * @param bModelList
	 * @param projectId
	 * @param type
	 * @throws Exception
	 */
	public void resetBugActivity(Integer userId, List<BugTable> bModelList, int projectId, int type) throws Exception;
	
	

	/**
	 * 根据bug名称和项目确定该bug在当前项目下是否存在
	 * @param projectId
	 * @param bugName
	 * @param bugId
	 * @return
	 */
	public BugTable checkBugNameIsExist(int projectId, String bugName,int bugId) ;

}
