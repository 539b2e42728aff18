/*
 * Declares a broad service contract, and most of its operations exchange net.sf.json objects.
 * Because it extends ITCDSessionNameListener, any implementation must also provide that listener's
 * members. Many design operations receive a TCDWorkspaceHelper from the caller, who decides which
 * helper each call works against. Three of those operations return typed lists of TCD view objects
 * instead of JSON, and two return a plain Object. saveReqInfo, deleteReq and saveReqAttributeInfo
 * each come in two overloads, with and without a sessionName. createActivityFlow and
 * getFileProperty declare checked exceptions that callers must catch or rethrow.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.flex.tcd.bean.HandleTCDImageItemVo;
import com.lormeria.cbod.flex.tcd.bean.TCDImageBeanVo;
import com.lormeria.cbod.flex.tcd.bean.TCDImageItemVo;
import com.lormeria.cbod.flex.tcd.util.TCDWorkspaceHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 
 * TODO 需求管理
 *
 */
public interface TcRequirementService extends ITCDSessionNameListener {
	/**
	 * 根据父项获取所有需求
	 * @param projectId 项目id
	 * @param parentId 父节点id
	 * @param versionId 版本id
	 * @param get 类型(需求文件为字符串file)
	 * @return
	 */
	public JSONArray getReqByParentId(int projectId, String parentId, Integer versionId, String get);

	public JSONObject addReq(JSONObject reqObj);

	public JSONObject addReqAttribute(JSONObject reqObj);

	/**
	 * Takes projectId as a boxed Integer, so a null compiles here; what a null project yields is
	 * up to the implementation.
	 */
	public JSONArray loadSetGroup(Integer projectId);

	/**
	 * This query, the next two and loadhistortyInfo return a JSONArray rather than a JSONObject,
	 * so callers iterate elements instead of reading keys.
	 */
	public JSONArray loadSceneByRqIds(JSONObject reqObj);

	public JSONArray queryCaseByScene(JSONObject arrayObj);

	public JSONArray querySceneCase(JSONObject reqObj);

	public JSONObject UnbindCase(JSONObject unbinCaseObj);

	public JSONArray loadhistortyInfo(JSONObject reqObj);

	public JSONObject deleteHirstroy(JSONObject hoId);

	/**
	 * Overloaded by the one-argument saveReqInfo further down; passing the sessionName String
	 * selects this version, so both must be implemented and a caller picks one by argument count.
	 */
	public JSONObject saveReqInfo(JSONObject reqObj, String sessionName);

	/**
	 * Paired with the one-argument deleteReq further down; the compiler chooses between them by
	 * whether a sessionName is supplied.
	 */
	public JSONObject deleteReq(JSONObject jo, String sessionName);

	public JSONObject queryReqAttribute(JSONObject reqObj);
	
	 public JSONObject getAttributeValueByReqId(JSONObject paramJsonObject);

	/**
	 * Overloaded by the one-argument saveReqAttributeInfo further down; the extra sessionName
	 * String is what routes a call here.
	 */
	public JSONObject saveReqAttributeInfo(JSONObject params, String sessionName);

	public JSONObject copyReqPathToCase(JSONObject reqObj);

	public JSONObject queryReqBugList(JSONObject reqObj);

	/**
	 * 流程设计页面保存
	 */
	public JSONObject saveReqContent(JSONObject reqObj);
	
	/**
	 * 组件需求设计页面的保存
	 */
	public JSONObject saveWordReqContent(JSONObject reqObj);

	/**
	 * 获取需求内容
	 */
	public JSONObject getReqContent(Integer reqId, Integer versionId);

	public JSONObject CancelCaseImpact(JSONObject reqObj);

	public JSONObject getLockByReqId(JSONObject jo);

/*========================= 以下为test case design 业务方法  ========================================*/
	/**
	 * 从需求文件目录数中拖入需求文件到流程设计面板
	 */
	public List<TCDImageBeanVo> loadSubImageBeanAndSceneVo(JSONObject dataObj, TCDWorkspaceHelper workspaceHelper);
	/***
	 * 查询数据库需求文件
	 */
	public List<TCDImageItemVo> loadTCDImageItemVoList(JSONObject setObj, TCDWorkspaceHelper workspaceHelper);
	/**
	 * 组件需求管理页面右键导入流程设计图
	 */
	public Object addVkdOrVsdToRequirement(File vkdOrVsdSaveFile, JSONObject handleData,
			TCDWorkspaceHelper workspaceHelper);
	/**
	 * TODO 需求文件管理页面，新建需求文档添加路径
	 */
	public JSONObject addTCDImagePathToTCDImageBean(JSONObject objData,
			TCDWorkspaceHelper workspaceHelper);
	/**
	 * TODO 需求文件管理页面，删除需求文档添加路径
	 */
	public JSONObject deleteTCDImagePathToTCDImageBean(JSONObject objData,
			TCDWorkspaceHelper workspaceHelper);

	/**
	 * TODO 拖入组件
	 */
	public JSONObject bandServerComponentToItemAction(JSONObject objData, TCDWorkspaceHelper workspaceHelper);
	/**
	 * TODO 删除组件
	 */
	public JSONObject deleteBindingUsecaseFile(JSONObject objData,
			TCDWorkspaceHelper workspaceHelper);
	
	
	
	
	
	/**
	 * 加载待下载的设计文件
	 */
	public JSONObject initHandleTestCaseDesignCanvasAction(JSONObject objData, TCDWorkspaceHelper workspaceHelper);
	/**
	 * TODO 获取测试项组件
	 */
	public List<HandleTCDImageItemVo> getTestItemData(int userId, int projectVersion, String parentId, String classNameArr, TCDWorkspaceHelper workspaceHelper);
	
	
	
	
	
	/**
	 * TODO 执行集管理界面自动选择组件集方法组
	 */
	public JSONObject filterGroupConfigListChang(JSONObject objData, TCDWorkspaceHelper workspaceHelper);
	
	
	/**
	 * TODO 保存param/checkPoint
	 */
	public JSONObject clickSaveDataBeanVoChangedButtonAction(JSONObject reqObj, TCDWorkspaceHelper workspaceHelper);
	
	
	/**
	 * TODO 保存组件集信息
	 */
	public JSONObject clickAddGroupListButtonAction(JSONObject jsonData, TCDWorkspaceHelper workspaceHelper);

	/**
	 * Like the other design actions, it receives the TCDWorkspaceHelper from the caller rather
	 * than taking only JSON.
	 */
	public JSONObject deleteGroupListConfigList(JSONObject objData, TCDWorkspaceHelper workspaceHelper);

	
	

	/**
	 * TODO 将需求内容保存到需求流程设计情况
	 */
	public JSONObject saveReqPoint(JSONObject reqObj, TCDWorkspaceHelper workspaceHelper);
	/**
	 * 执行集管理生成执行集准备数据adatas展示
	 */
	public JSONObject clickCreateHandleTestCaseButtonAction(JSONObject objData, TCDWorkspaceHelper workspaceHelper);
	
	
	
	
	/**
	 * 用例设计-用例管理保存或修改用例编号
	 */
	public JSONObject updateTcdCaseName(JSONObject objData);

	/**
	 * 用例设计-保存组件后加载数据
	 */
	public JSONObject getTcdCaseList(JSONObject objData);

	
	
	
	
	/**
	 * 需求流程设计-生成测试点
	 */
	public JSONObject clickCreateTestPointButtonAction(JSONObject objData,TCDWorkspaceHelper workspaceHelper);
	/**
	 * 需求流程设计-生成测试用例
	 */
	public JSONObject clickImportToTCButtonAction(JSONObject objData,TCDWorkspaceHelper workspaceHelper);

	
	
	
	
	
	/**
	 * 需求流程设计-计算提取范围
	 */
	public JSONObject initTestItemCanvasAction(JSONObject objData, TCDWorkspaceHelper workspaceHelper);

	/**
	 * Takes the same pair of arguments as initTestItemCanvasAction, a JSON payload plus the
	 * caller's TCDWorkspaceHelper.
	 */
	public JSONObject deleteTestItemButtonAction(JSONObject objData, TCDWorkspaceHelper workspaceHelper);

	
	
	
	
	/**
	 *  添加用例过滤条件
	 */
	public JSONObject addReqFilter(JSONObject objData);
	/**
	 *  删除用例过滤条件
	 */
	public JSONObject deleteReqFilter(JSONObject objData);
	/**
	 * 用例查询-用例过滤条件
	 */
	public JSONObject loadReqFilter(JSONObject objData);
    /**
     * 需求查询-用例过滤条件
     */
	public JSONObject loadReqFilterCondtion(JSONObject objData);
	
	
	/**
	 *  查询用例
	 */
	public JSONObject queryReqByFilterId(JSONObject objData);
	/**
	 * 用例设计-判断执行集名称是否存在
	 */
	public JSONObject checkSetNameIsExist(JSONObject objData);
	/**
	 * 需求查询-根据版本加载下一代
	 */
	public JSONObject loadReqByVersionId(JSONObject objData);
	/**
	 * 用例查询-根据需求名称或ID获取需求
	 */
	public JSONObject getRequirementByIdOrName(JSONObject objData);
	/**
	 * 用例查询-查询可配置属性
	 */
	public JSONObject getProperty(JSONObject objData);
	/**
	 * 用例设计-需求管理-上下左右移动
	 */
	public JSONObject reqMoveUp(JSONObject objData);

	/**
	 * reqMoveDown, reqMoveLeft and reqMoveRight share reqMoveUp's shape: one JSON request in, one
	 * JSON result out. A caller can therefore dispatch on direction without changing the arguments
	 * it builds.
	 */
	public JSONObject reqMoveDown(JSONObject objData);

	public JSONObject reqMoveLeft(JSONObject objData);

	public JSONObject reqMoveRight(JSONObject objData);
	
	
	
	
	/**
	 * 用例设计-需求管理-维护测试点
	 */
	public JSONObject loadUsers(JSONObject objData);

	public JSONObject loadUsePointByRqId(JSONObject objData);

	public JSONObject saveUsePoint(JSONObject objData);

	public JSONObject addUsePiontToTestPoint(JSONObject objData);

	/**
	 * Returns a JSONObject, so the maximum id reaches the caller inside that object rather than as
	 * a bare number.
	 */
	public JSONObject queryUsePointMaxId(JSONObject objData);

	public JSONObject loadSceneByRqid(JSONObject objData);

	public JSONObject loadTestPointByRqId(JSONObject objData);

	public JSONObject bingSceneByRqid(JSONObject objData);
	
	public JSONObject saveTestPoint(JSONObject objData);

	/**
	 * 用例设计-需求管理-关联需求测试点和测试点
	 */
	public JSONObject loadTestPointBySceneId(JSONObject objData);

	public JSONObject cancelRelateRTPoint(JSONObject objData);

	public JSONObject addRelateRTPoint(JSONObject objData);
	
	
	
	
	/**
	 * 用例设计-需求管理(负责人过滤)-计算提取范围
	 */
	public JSONObject queryUserOfProject(JSONObject objData);

	public JSONObject loadPriotryAndState(JSONObject objData);
	
	
	
	
	/**
	 * 需求文件管理生成活动图
	 */
	public File createActivityFlow(JSONObject reqData, String packageRequestType) throws IOException;


	/**
	 * Its File parameter has the same type that createActivityFlow returns, so a generated file
	 * can be passed straight in. The result is declared as Object, so callers must check or cast
	 * it.
	 */
	public Object addVkdOrVsdToRequirementRecatangle(File newActivityFlow,
			JSONObject handleData, TCDWorkspaceHelper workspaceHelper);
	/**
	 * 查询该需求是否存在
	 */
	public boolean isReqExist(int reqId, int versionId);
	
	/**
	 * 获取流程设计图，右键复制时使用
	 */
	public JSONObject getActivityFlow(JSONObject reqObj);

	
	/**
	 * Mixes a primitive int id with a boxed Integer projectId. A null projectId compiles, but a
	 * null Integer passed as id throws NullPointerException when it is unboxed at the call.
	 */
	public JSONArray getReqTreeForReview(int id, String currentUser, Integer projectId,
			String equType);

	/**
	 * parentId is an Integer here, whereas getReqByParentId takes it as a String, so callers
	 * convert between the two forms. versionId is a primitive int, so it cannot be null.
	 */
	public JSONArray getReqByParentIdForPlan(int versionId, String filterType,
			Integer parentId, String equType, String tenantId);
	
	/**
	 * Returns a JSONArray and takes parentId as a separate String, outside the JSON request.
	 */
	public JSONArray loadRequirmentAll(JSONObject jsonObject, String parentId);
	
	/**
	 * The condition travels as its own String argument beside the JSON request rather than inside
	 * it.
	 */
	public JSONObject loadRequirmentCount(JSONObject jsonObject,String condition);
	
	/**
	 * One-argument overload of saveReqInfo with no sessionName, so the JSON object is its only
	 * input; deleteReq and saveReqAttributeInfo below follow the same pattern.
	 */
	public JSONObject saveReqInfo(JSONObject jsonObject);
	
	/**
	 * Counterpart of deleteReq(JSONObject, String); calling with only a JSONObject resolves here.
	 */
	public JSONObject deleteReq(JSONObject jsonObject);
	
	public JSONObject getAttributeByProjectId(JSONObject jsonObject);
	
	/**
	 * Counterpart of saveReqAttributeInfo(JSONObject, String); calling with only a JSONObject
	 * resolves here.
	 */
	public JSONObject saveReqAttributeInfo(JSONObject jsonObject);
	
	public JSONObject checkLock(JSONObject jsonObject);
	
	public JSONObject upLock(JSONObject jsonObject);
	
	public JSONObject createTestSystem(JSONObject jsonObject);
	
	public JSONObject addModuleItem(JSONObject jsonObject);
	
	public JSONObject loadModuleTree(JSONObject jsonObject);
	
	public JSONObject deleteModule(JSONObject jsonObject);
	
	public JSONObject getProjectDataInfo(JSONObject jsonObject);
	
	public JSONObject updatePrincipalUser(JSONObject jsonObject);
	
	public JSONObject loadReqReviewDetail(JSONObject jsonObject);
	
	public JSONObject loadReq(JSONObject jsonObject);
	
	public JSONObject loadUserColumns(JSONObject jsonObject);
	
	public JSONObject saveUserColumns(JSONObject jsonObject);
	
	public JSONObject cancleRelatedCase(JSONObject jsonObject);
	
	public JSONObject loadDataGrid(JSONObject jsonObject);
	
	public JSONObject loadCases(JSONObject jsonObject);
	
	public JSONObject loadTaskList(JSONObject jsonObject);

	/**
	 * Returns a JSONArray, so callers iterate the result rather than read keyed fields.
	 */
	public JSONArray getupdateInfo(JSONObject param);
	/**
	 * Returns a plain boolean rather than a JSON result. It takes reqid as a String, while
	 * isReqExist takes the id as an int. projectid is a boxed Integer, so a null compiles.
	 */
	public boolean updateReqStatus(String reqid, String value, int flag,Integer projectid, String userName);
	/**
	 * Takes no arguments and declares Exception, so every caller must catch or rethrow the
	 * broadest checked exception.
	 */
	public JSONObject getFileProperty() throws Exception;
}
