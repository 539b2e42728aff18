/*
 * Declares data access for a project's component tree of groups and leaves and the data attached
 * to it: leaf parameter data, checkpoints held as ConstraintsModel, design documents, data
 * dictionaries, data-port trees and script data. Tree reads return ComponentBean lists or maps.
 * Writes take a bean plus its parameter rows, and name checks are separate boolean methods. A
 * later group of methods takes a java.sql.Connection argument supplied by the caller.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.AttriButeValue;
import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.ConstraintsModel;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.ComponentData;
import com.ixvavex.manualtest.dao.module.DataPortColumn;
import com.lormeria.cbod.flex.tcd.bean.DataBean;
import com.lormeria.cbod.flex.tcd.bean.DataPoolBeanVo;
import com.lormeria.cbod.flex.tcd.bean.TCDDataDict;
import com.lormeria.cbod.flex.tcd.bean.TCDDataItem;
import com.lormeria.cbod.flex.tcd.bean.TCDRestrictionBean;
import com.lormeria.cbod.flex.tcd.bean.TCDScriptInfo;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.sf.json.JSONObject;

public interface IComponentDAO extends IUserInfoDAO{

	/**
	 * Returns the components whose parent is parentId in the given project; getChildrenByTier
	 * selects by the fields of a JSONObject instead.
	 */
	public List<ComponentBean> getChildrenByParentId(Integer parentId, Integer projectId) throws SQLException;
	
	public List<ComponentBean> getChildrenByTier(JSONObject jsonObject) throws SQLException;
	
	public List<ComponentBean> getComByLikeName(String componentName, Integer projectId) throws SQLException;
	
	
	/**
	 * save returns an Integer, while delete and update return nothing and declare no checked
	 * exception.
	 */
	public Integer save(ComponentBean com);
	
	public void delete(Integer componentId, Integer projectId);
	
	public void update(ComponentBean com);
	
	public JSONObject updateImpComponentBaseInfo(ComponentBean component);
	
	/**
	 * 保存部件输出参数
	 * @param component
	 * @param attributeValues
	 * @return
	 * @throws Exception
	 */
	public Integer saveLeaf(ComponentBean component, List<AttriButeValue> attributeValues)throws Exception;
	
	/**
	 * Overload of saveLeaf that receives the leaf's parameter rows as a Vector of string arrays
	 * instead of AttriButeValue objects.
	 */
	public Integer saveLeaf(ComponentBean component, Vector<String []> componentResume)throws Exception;
	public List<ComponentBean> getComponentList(String comtype, int projectId) throws Exception;
	public Integer updateleaf(ComponentBean component, List<String[]> datas,
			Integer projectId) throws Exception;
	public boolean isGroupNameExist(String newName, int projectId,int parentId,int type) throws SQLException;

	/**
	 * Unlike isGroupNameExist, this check also receives the componentId of the node being named,
	 * alongside project, parent and type.
	 */
	public boolean isComNameExist(String newName, int projectId,int parentId,int type,int componentId) throws SQLException;
	/**
	 * Returns the project's components in a map keyed by Integer rather than as a list.
	 */
	public Map<Integer,ComponentBean> getAllComponentByProjectId(Integer projectId) throws SQLException;

	public boolean deleteComponentList(List<ComponentBean> deletes,
			String string,Integer userId) throws SQLException;
	
	/**
	 * 查询部件节点（使用节点主键查询）
	 * @param componentId
	 * @param projectId
	 * @return
	 */
	public ComponentBean findBeanById(Integer componentId,Integer projectId);

	/**
	 * 移除叶子节点数据
	 * @return
	 */
	public boolean removeLeaf(ComponentBean componentBean, String s,Integer userId) throws SQLException;
	
	/**
	 * 查询部件
	 * @param componentId
	 * @param projectId
	 * @return
	 */
	public ComponentBean getComponentById(Integer componentId,Integer projectId) throws SQLException;

	/**
	 * 
	 * @param projectId 项目
	 * @param nodeId 当前节点
	 * @return
	 */
	public List<String[]> getScriptData(int projectId, int nodeId,String attributeName, Integer type) throws SQLException;
	
	
	/**
	 * 根据即点Id，项目编号查询检查点信息
	 * @param projectId
	 * @param componentId
	 * @return
	 */
	public List<String[]> getConstraintInfo(int projectId, int componentId) throws SQLException;

	/**
	 * 验证检查点名称是否存在，如果存在，给予提示
	 * @param nodeId
	 * @param projectId
	 * @param checkName
	 * @param target
	 */
	public boolean isExistCheckName(int nodeId, int projectId, String checkName,String target) throws SQLException;

	/**
	 * 存储检查点
	 * @param checkModel
	 * @param componentId
	 */
	public boolean storeCheck(ConstraintsModel checkModel,Integer componentId) throws SQLException;

	/**
	 * 更新检查点
	 * @param checkModel
	 * @param projectId
	 */
	public boolean updateCheckInfo(ConstraintsModel checkModel,int projectId) throws Exception;

	/**
	 * 获取部件设计文档
	 * @param nodeId
	 * @param projectId
	 */
	public List<String[]> getComponentDesignInfo(int nodeId,int projectId) throws SQLException;

	/**
	 * 保存部件原始文档
	 * @param projectID
	 * @param data
	 * @param componentId
	 */
	public void saveManualComponent(Integer projectID,String[][] data, Integer componentId) throws Exception;
	
	/**
	 * 根据部件Id和部件形式参数编号和输出值，更新部件资源描述
	 * @param datas
	 * @param componentId
	 */
	public void updateComponentData(List<ComponentData> datas,Integer componentId)throws SQLException;
	
	/**
	 * 根据项目编号、脚本名称和检查类型，获取检查点提示信息
	 * @param projectId
	 * @param scriptName
	 * @param names
	 * @param type
	 * @return
	 */
	public List<TCDRestrictionBean> getRestrictionInfoByScript(int projectId, String scriptName,List<String> names,String type)throws SQLException;
	
	/**
	 * 获取数据节点
	 * @param projectId
	 * @param parentId
	 * @throws SQLException
	 */
	public List<DataBean> getDataBeans(int projectId,Integer parentId)throws SQLException;
	
	

	/**
	 * 
	 * @param projectID
	 * @return
	 * @throws SQLException
	 */
	public List<TCDDataDict> getDataDictionary(int projectID)throws SQLException;
	
	/**
	 * Lists the items of data dictionary dataDictId in a project; getDataDictionary(int,int)
	 * returns that dictionary's header.
	 */
	public List<TCDDataItem> getDataItems(int dataDictId,Integer projectId)throws SQLException;
	
	/**
	 * 根据数据字典编号获取数据表头
	 * @param projectId
	 * @param dataDictId
	 * @return
	 */
	public TCDDataDict getDataDictionary(int projectId,int dataDictId)throws SQLException;
	
	/**
	 * 返回数据接口
	 * @param indexName
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List<DataPoolBeanVo> loadDataPortTree(String indexName,int projectId)throws SQLException;
	
	
	/**
	 * 获取节点信息
	 * @param nodeId
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List<DataPortColumn> getDataPortColumn(int nodeId,int projectId)throws SQLException;
	
	
	/**
	 * 波量删除检查点
	 * @param indexs
	 * @param bugId
	 * @param projectId
	 */
	public void deleteCheckInfo(List<Integer> indexs, int bugId, int projectId)throws Exception;
	
	
	/**
	 * isCompenentExit matches on name, type and level in a project. Like several lookups below, it
	 * takes a java.sql.Connection from the caller, and it declares no checked exception.
	 */
	public boolean isCompenentExit(String componentName,String componentType,int componentLevel,Connection connection, Integer projectId);
	
	/**
	 * Returns a ComponentTreeNode rather than a ComponentBean, looked up by a String id together
	 * with an Integer componentId.
	 */
	public ComponentTreeNode getComponentByComId(String id,Connection connection,Integer componentId);
	
	
	public List<ConstraintsModel> getComChecksInfo(Connection connection,int projectId,int componentComId) throws SQLException;
	
	public List<Argument>getComponentData(String type,int componentLevel,int componentId) throws SQLException;
	
	/**
	 * getScriptData1 below has this exact parameter list, so the two can only be told apart by
	 * name. This overload differs from the earlier getScriptData by taking a Connection.
	 */
	public List<String[]> getScriptData( Integer userId, Integer componentId, Integer scriptId, Connection connection) throws SQLException;
	
	
	public List<String[]> getScriptData1( Integer userId, Integer componentId, Integer scriptId, Connection connection) throws SQLException;
	
	
	/**
	 * Returns a Set, so repeated component names come back once; the argument is a userId.
	 */
	public Set<String> getAllComponentNameByProjectId(Integer userId);
	
	public List<JSONObject> getAllScriptNameListByParentId(Integer componentId, int userId);
	
	/**
	 * Checks a whole list of components and returns a single boolean for all of them.
	 */
	public boolean isComBinded(List<ComponentBean> components,Integer projectId );
	
	
	/**
	 * 
	 * @param number
	 * @param projectId
	 * @param componentId
	 * @param connection
	 * @return
	 */
	public List<String[]> getTargetData( String number,Integer projectId, Integer componentId, Connection connection) throws SQLException;
	
	
	
	/**
	 * 
	 * @param projectId
	 * @return
	 */
	public List<ComponentBean>	 getComList(Integer projectId);
	
	
	/**
	 * Returns a ComponentBean, not a name string, for the given componentId.
	 */
	public ComponentBean getGroupName(Integer componentId,Integer projectId);
	
	public ComponentBean getdataName(String muField,Integer attributeIndex,Integer projectId);
	
	/**
	 * Has the same parameter list, return type and exception as updateleaf, and differs only by
	 * name.
	 */
	public Integer updateleafByMr(ComponentBean component, List<String[]> datas,
			Integer projectId) throws Exception;
	
	/**
	 * Takes no project id, unlike getComList and getAllComponentByProjectId.
	 */
	public List<ComponentBean>  getAllComs() throws SQLException;
	
	/**
	 * Looks up script info by three ids together: script plan, script and component.
	 */
	public TCDScriptInfo getTCDScriptInfoByTcComponentBeanId(Integer scriptPlanId, Integer scriptId, Integer componentId)throws SQLException;
	
	/**
	 * addComponentData adds one ComponentData and returns an int, while deleteComponentData
	 * removes a list of them for the same component and project.
	 */
	public int addComponentData(ComponentData componentData,Integer componentId,int projectId) throws SQLException;
	
	public void deleteComponentData(List<ComponentData> componentDatas,Integer componentId,int projectId) throws SQLException;
	
	/**
	 * Component type ids arrive as strings.
	 */
	public void deleteComTypes(String[] ids)throws SQLException;
	
	/**
	 * One JSONObject input serves both adding and updating component types and yields an int.
	 */
	public int addOrUpdateComTypes(JSONObject json)throws SQLException;
	
	/**
	 * Declares the broad Exception, like updateleaf and updateCheckInfo.
	 */
	public Integer updateComCreateDate(Integer componentId,String indexENlish,Integer humanIndex)throws Exception;

}
