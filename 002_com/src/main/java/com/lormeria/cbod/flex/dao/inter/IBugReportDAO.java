package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import com.ralrivo.tc.dao.IUserInfoDAO;

/**
 * Bug and project ids are mixed between int and Integer; Integer parameters accept null, int ones
 * do not. There are two addBugWorkflow overloads. One takes a BugTable, an operator and a workflow
 * id. The other takes only Integer ids.
 */
public interface IBugReportDAO {
	/**
	 * 保存BUG信息
	 * @param bug bugtable实体bean
	 * @param operate 操作人
	 * @throws Exception
	 */
	public JSONObject saveBug(BugTable bug, Integer operate,
			String attachmentjson, String field,
			Object bugModule,Object sort,String remark,String description) throws Exception;
	
	/**得到bug的附件列表
	 * @param bugId bugId
	 * @param type
	 * @return List<BugFileTable>
	 */
	public List<BugFileTable> getBugFileList(Integer bugId, Integer type);
	
	/**
	 * 删除 BUG 附件
	 * @param fileId 附件编号
	 * @param bugId BUG编号
	 * @throws SQLException
	 */
	public void deleteBugFile(Integer fileId, Integer bugId)
			throws SQLException;
	
	/**
	 * 得到bug修改历史
	 * @param bugId BUG编号
	 * @param projectId
	 * @return List<BugHistoryRemark>
	 */
	public List<BugHistoryRemark> getBugModifyHistory(Integer bugId, Integer projectId);
	
	/**
	 * 获取BUG 状态信息   状态 ：测试，来自开发，开发。。。
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getBugStatusInfo(Integer projectId) throws SQLException;
	
	/**
	 * 根据项目id获取BUG退补率信息
	 * @param projectId 项目编号
	 * @param condition
	 * @param reopen
	 * @param pageCount 每页显示数量
	 * @param pageIndex 页号
	 * @throws SQLException
	 */	
	public JSONObject getBugreopenReport(int projectId,String condition, int reopen, int pageCount, int pageIndex) throws SQLException;
	
	/**
	 * 保存上传文件
	 * @param fileList
	 * @param bugId
	 * @throws SQLException
	 */
	public void saveBugFile(List<BugFileTable> fileList, Integer bugId)
			throws SQLException;
	
	/**
	 * 删除bug附件
	 * @param delJson
	 * @param bugId
	 */
	public void deleteBugFileList(String delJson, Integer bugId);
	
	/**
	 * 检查bug是否存在
	 * @param bugId
	 * @return
	 */
	public BugTable checkBugIsExist(int bugId,int projectId);
	
	/**
	 * 保存从web中来的bug信息
	 * @param bug
	 * @param handUser
	 * @param stateTableId
	 * @param projectId 
	 * @throws Exception
	 */
	public void saveBugInfoFromWeb(BugTable bug, Object handUser, Integer projectId, int stateTableId) throws Exception;
	
	/**保存bug流转信息
	 * @param bug
	 * @param operate 操作人
	 * @param workFlowId
	 * @throws Exception
	 */
	public void addBugWorkflow(BugTable bug, Integer operate, Integer workFlowId) throws Exception;
	
	/**得到bug项目中的自定义字段
	 * 包括按bugId
	 * @return
	 */
	public Map<String, List<JSONObject>> getAllBugProperties();
	
	/**
	 * 更改bug的状态,包括（关闭，解决等），通过startTime，endTime
	 * 判断是否是保存信息还是更改状态
	 * @param bugList List<BugTable>
	 * @throws Exception
	 */
	public void changeBugStatus(List<BugTable> bugList) throws Exception;
	
	/**删除旧的workflow
	 * @param updateBug
	 */
	public void deleteOldWorkflow(List<BugTable> updateBug);
	
	/**用户角色加载
	 * @return
	 */
	public JSONArray loadUserByRole(Integer roleId, int proeictId, String bugStatus) throws SQLException;
	
	/**保存设置过的请求
	 * @param projectId
	 * @param bugStatus
	 * @return
	 */
	public boolean saveOutConfig(Integer projectId, Integer roleId, String bugStatus);
	
	/**检测是否存在工作流
	 * @param projectId
	 * @return
	 */
	public Integer isWorkFlow(Integer workflowBugId, Integer projectId);
	
	/**得到所有用户权限
	 * @param roleId
	 * @return
	 */
	public List<Integer> getRoleList(Integer roleId, Integer projectId);
	
	/**
	 * 通过用户id与项目id查询用户角色
	 * @param loginUserId
	 * @param projectId
	 * @return
	 */
	public List<Integer> queryUserRole(int loginUserId, int projectId) throws SQLException;
	
	/**
	 * 根据bugid查询bug所属的模块
	 * @param bugId
	 * @return
	 */
	public int queryBugModuleId(int bugId) throws SQLException;
	
	/**
	 * 通过项目id查询workflow的configid
	 * @param projectId
	 * @return
	 */
	public Integer queryWorkFlowByProjectId(int projectId) throws SQLException;
	
	/**
	 * This returns a list, so callers must handle zero or several handlers for one bug and status.
	 */
	public  List<Integer>  getHandUser(Integer bugId, Integer bugStatus);
	
	/**
	 * All four parameters are Integer, so swapped arguments still compile. The order is project,
	 * operator, handler, bug.
	 */
	public void addBugWorkflow(Integer projectId, Integer operate, Integer handUserId, Integer bugId) throws Exception;
	
	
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
}
