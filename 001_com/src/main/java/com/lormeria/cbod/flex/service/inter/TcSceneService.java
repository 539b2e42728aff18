package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.flex.tcd.util.TCDWorkspaceHelper;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;

/**
 * Test point service. Some methods return JSONArray and others JSONObject, so callers must know
 * which shape each one gives back.
 */
public interface TcSceneService {
	
	/**
	 * 测试点管理
	 */
	public JSONArray queryScene(JSONObject pObj);
	
	public JSONObject editScene(JSONObject paramJsonObject);

	public JSONObject loadSceneUpdateHoistory(JSONObject sceneObj);

	public JSONObject deleteScene(JSONObject jo);

	/*********************************************  依赖的组件维护 ********************************************************/
	/**
	 * 加载依赖的组件
	 */
	public JSONArray querySceneDependCom(JSONObject jo);
	/**
	 * 查询所有追溯角色
	 */
	public JSONArray queryAllRole(JSONObject jo);

	/**
	 * 查询组件类型
	 * @param jo
	 * @return
	 */
	public JSONArray queryClazz(JSONObject jo);

	/**
	 * 保存测试点依赖的组件信息
	 * @param jo
	 * @return
	 */
	public JSONObject addDependCom(JSONObject jo);

	public JSONObject updateDependCom(JSONObject jo);

	/******************************************* IOArg *****************************************************/
	/**
	 * 根据测试点依赖组件id查询IO参数信息
	 */
	public JSONObject getIOArg(JSONObject jo);

	/**
	 * 获取组件集列表
	 */
	public JSONArray queryComList(JSONObject jo);

	public JSONObject addIOArg(JSONObject sceneComObj);

	public JSONObject deleteIOArg(JSONObject sceneComObj);

	/******************************************* 依赖组件设计 ****************************************************/
	/**
	 * 获取来源依赖组件配置表格
	 */
	public JSONObject queryDependComData(JSONObject jo);

	/**
	 * 查询目标组件的最终显示数据
	 * @param jo
	 * @return
	 */
	public JSONObject queryAllTargetComData(JSONObject jo);

	/*************************************** 测试点设计 *****************************************************/
	/**
	 * 加载测试点数据
	 */
	public JSONArray queryManualScene(JSONObject jo);

	/**
	 * 查询测试点基本信息
	 * @param params
	 * @return
	 */
	public JSONObject querySenceBaseInfo(JSONObject params);

	/**
	 * 添加测试点基本信息
	 * @param params
	 * @return
	 */
	public JSONObject addManualScene(JSONObject params);

	/**
	 * 根据测试点产生参数配置表
	 * @param jo
	 * @param sceneId
	 * @return
	 */
	public JSONObject queryComponentColumns(JSONObject jo, String sceneId);

	/**
	 * 删除依赖组件
	 * @param params
	 * @return
	 */
	public JSONObject removeDependCom(JSONObject params);

	/*********************************** 数据池 **************************************************/

	/**
	 * 查询组件表头默认的值
	 * @param jo
	 * @return
	 */
	public JSONObject queryDefaultColumnsValue(JSONObject jo, String sceneId);

	/**
	 * 根据测试点创建测试用例
	 * @param derectcaseObj
	 * @return
	 */
	public JSONObject createCaseByScene(JSONObject derectcaseObj);

	/**
	 * 上下移动测试点依赖的组件
	 * @param jsonData
	 * @param direction 为 1 表示向上移动；为 -1 表示向下移动
	 */
	public JSONObject saveMove(JSONObject jsonData, int direction);

	/**********************************  手工测试 ********************************************/
	/**
	 *	测试点编辑界面文件上传
	 * @param userId 登录用户id
	 * @param sceneId 测试点id
	 *  @param fileName 文件名
	 */
	public JSONObject uploadFile(List<FileItem> items, String sceneId, String fileName, boolean isOverWrite, Integer userId);

	/**
	 * uploadFile above takes the parsed commons-fileupload items, and the caller passes the
	 * overwrite choice explicitly as isOverWrite.
	 */
	public JSONObject saveSceneData(JSONObject objData);

	/**
	 * 初始化测试点设计界面
	 */
	public JSONObject querySceneDesignInfo(JSONObject objData);


	/**
	 * queryHandColumns and addDefaultHandData take the scene id as a separate String, as do
	 * queryComponentColumns and queryDefaultColumnsValue. getScenelevel takes an Integer, so
	 * callers convert.
	 */
	public JSONObject queryHandColumns(JSONObject jo, String sceneId);

	public JSONObject createHandCaseByScene(JSONObject jo);

	public JSONObject addDefaultHandData(JSONObject jo, String sceneId);

	public JSONObject updateCheckPointValue(JSONObject jo);

	public JSONObject loadSceneAllParam(JSONObject paramsObj);

	public JSONObject copyHandDataToAuto(JSONObject jo);

	public JSONObject loadParamByFkSceneId(JSONObject jo);

	public JSONObject loadDataByColumName(JSONObject jo);
	
	/**
	 * 导入excel填充参数值
	 */
	public JSONObject importAutoCaseDataFromExcel(JSONObject sceneDesObj);

	/**
	 * 拷贝测试点
	 * @param userId 用户ID
	 * @param sourceSceneId 原测试点ID
	 * @param sceneIds 选中测试点ID集合
	 * @param name 测试点名称
	 * @param copyCase 是否包含用例信息
	 * @return
	 */
	public boolean copyScene(int userId, int sourceSceneId, List<Integer> sceneIds, String name, Boolean copyCase);

	/**
	 * copyScene above takes copyCase as a boxed Boolean, so passing null throws
	 * NullPointerException wherever it is unboxed. Its boolean result is its only outcome, unlike
	 * the JSON results elsewhere.
	 */
	public JSONObject querySceneDependComData(JSONObject jo);

	public JSONObject loadAllScence(JSONObject reqObj);

	public JSONObject generateTransferDataAuto(JSONObject jsonData);

	
	/**
	 * TODO 测试点显示路径
	 */
	public JSONObject imagetPathTreeItemOpenAction(JSONObject objData,
			TCDWorkspaceHelper workspaceHelper);
	
	/**
	 * TODO 测试点拖拽
	 */
	public JSONObject imagePathTreeItemChangeAction(JSONObject objData,
			TCDWorkspaceHelper workspaceHelper);

	/**
	 * Takes a TCDWorkspaceHelper, like the two image path tree actions above.
	 */
	public JSONObject initRestrictionDesingAction(JSONObject objData,
			TCDWorkspaceHelper workspaceHelper);

	/**
	 * 查询用例模版
	 */
	public JSONObject queryCaseLevel(JSONObject reqObj);

	public JSONObject queryCaseLevelByCase(JSONObject reqObj);

	/**
	 * 获取所有测试点数据
	 */
	public JSONObject getScenelevel(Integer sceneId, Integer versionId);

	/**
	 * 流程设计复制入库
	 * @param paramJO
	 */
	public JSONObject querySceneIdBySceneName(JSONObject paramJO);

	/**
	 * 更新测试点名称
	 */
	public JSONObject updateSceneName(JSONObject objData, TCDWorkspaceHelper workspaceHelper);


}
