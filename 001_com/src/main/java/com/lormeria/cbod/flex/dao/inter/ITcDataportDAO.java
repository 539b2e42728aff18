package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.DataPortBindingModel;
import com.ralrivo.tc.model.DataPortModel;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.DataPortColumn;
import com.ixvavex.manualtest.dao.module.DataPortValue;
import com.ixvavex.manualtest.dao.module.ReqScene;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 数据端口
 * 
 */
public interface ITcDataportDAO extends IUserInfoDAO {

	/**
	 * 保存从Excel读取的值列表
	 * 
	 * @param caseId
	 *            数据端口id
	 * @param projectId
	 *            项目id
	 * @param values
	 *            显示的值列表
	 * @throws SQLException
	 *             异常信息
	 */
	void addColumnsValue(int columnId, int projectId, int caseId,
			List<List<DataPortValue>> values) throws SQLException;

	/**
	 * 保存从Excel读取的值
	 * 
	 * @param dataPortId
	 *            端口id
	 * @param projectId
	 *            项目id
	 * @param values
	 *            value2d
	 * @throws SQLException
	 *             error
	 */
	void addTcDatportValue(int dataPortId, int projectId,
			List<List<DataPortValue>> values) throws SQLException;

	/**
	 * 查询数据端口的绑定数据
	 */
	List<Map<String, Object>> loadBindingData(
			int dataPortId, int projectId) throws SQLException;

	/**
	 * 更新参数关联数据
	 * 
	 * @param binding
	 *            关联数据
	 * @param projectId
	 *            项目id
	 * @throws SQLException
	 *             异常
	 */
	void updateParamsBindingCols(DataPortBindingModel binding,
			Integer projectId) throws SQLException;

	/**
	 * 查询用例的信息
	 * 
	 * @param id
	 *            用例id
	 * @return 用例信息
	 * @throws SQLException
	 *             异常
	 */
	int getCaseInfoByPkId(String id, int username)
			throws SQLException;

	/**
	 * Returns a boolean, while updateParamsBindingCols returns nothing. projectId is an int here
	 * but an Integer there, so passing a null Integer to this method throws NullPointerException
	 * when it is unboxed.
	 */
	boolean paramsBindingCols(DataPortBindingModel binding, int projectId)
			throws SQLException;

	/**
	 * 通过需求id获取场景id
	 * 
	 * @param id
	 *            需求id
	 * @return 场景列表
	 * @throws SQLException
	 *             异常
	 */
	List<ReqScene> getSceneByReqId(Integer id, int projectId)
			throws SQLException;

	/**
	 * 查询场景或用例的可用于关联的出「入」参
	 * 
	 * @param id
	 *            用例id,场景id
	 * @param value
	 *            0场景 1用例
	 * @return 查询的值
	 * @throws SQLException
	 *             异常
	 */
	List<Argument> getIOArg(int dataId,
			int projectId, String dataPoolName, int id, int value)
					throws SQLException;

	/**
	 * 删除参数关联数据
	 * 
	 * @param dataIds
	 *            数据id
	 * @param projectId
	 *            项目id
	 * @throws SQLException
	 *             异常
	 */
	void deleteParamsBindingCols(List<Integer> dataIds, Integer projectId)
			throws SQLException;

	/**
	 * 获取数据端口的列头
	 * 
	 * @param dataPortId
	 *            端口id
	 * @param projectId
	 *            项目id
	 * @return 列集合
	 * @throws SQLException
	 *             error
	 */
	List<DataPortColumn> getDataPortColumn(int dataPortId, int projectId)
			throws SQLException;

	/**
	 * 获取数据端口的值
	 * 
	 * @param dataPortId
	 *            端口id
	 * @param projectId
	 *            项目id
	 * @param cycleIdPk
	 *            项目id
	 * @param column
	 *            列集合
	 * @return 值集合
	 * @throws SQLException
	 *             error
	 */
	List<List<String>> getDataPortValue(int dataPortId, int projectId,
			int cycleIdPk, List<DataPortColumn> column) throws SQLException;

	/**
	 * ITcDataportExtendDAO has a method of the same name that takes an extra Connection. This one
	 * takes none, so its arguments give it no way to join a caller's transaction. caseId is a
	 * String here, while most ids in this interface are int.
	 */
	List<List<String>> getCaseUsedDataPortValue(String caseId, int differNo,
			int cycleIdPk, List<DataPortBindingModel> list)
					throws SQLException;

	/**
	 * 增加一列数据
	 * 
	 * @param dataPortId
	 *            端口id
	 * @param projectId
	 *            项目id
	 * @param argName
	 *            列名
	 * @return 列id
	 * @throws SQLException
	 *             error
	 */
	int addColumnFromSeq(int dataPortId, int projectId, String argName)
			throws SQLException;

	/**
	 * 移除列数据
	 * 
	 * @param dataPortId
	 *            端口id
	 * @param projectId
	 *            项目id
	 * @param list
	 *            列id集合
	 * @throws SQLException
	 *             error
	 */
	void deleteColumn(int dataPortId, int projectId, List<Integer> list)
			throws SQLException;

	/**
	 * 根据id删除数据端口下面的数据
	 * 
	 * @throws SQLException
	 *             error
	 */
	void deleteDataPortInfoById(int bugId, int sourceLevel) throws SQLException;

	/**
	 * 根据id删除数据端口
	 * 
	 * @param portId
	 *            数据id
	 * @param projectId
	 *            项目id
	 * @throws SQLException
	 *             error
	 */
	void deleteDataPortById(int portId, int projectId) throws SQLException;

	/**
	 * 插入数据端口
	 * 
	 * @param dp
	 *            bean对象
	 * @param projectId
	 *            项目id
	 * @return 插入id
	 * @throws SQLException
	 *             error
	 */
	int insertDataPort(DataPortModel dp, int projectId) throws SQLException;

	/**
	 * 查询出所有的数据端口树
	 * 
	 * @param name
	 *            关键字
	 * @param projectId
	 *            项目id
	 * @return DataPort列表
	 * @throws SQLException
	 *             error
	 */
	List<DataPortModel> loadDataPortTree(String name, int projectId)
			throws SQLException;

	/**
	 * 更新数据端口数据
	 * 
	 * @param dp
	 *            数据端口对象
	 * @param projectId
	 *            项目id
	 * @return 是否修改成功，修改的数据是否重名
	 * @throws SQLException
	 *             error
	 */
	boolean updateDataPort(DataPortModel dp, Integer projectId)
			throws SQLException;

	/**
	 * 删除指定数据下面的所有数据端口
	 * 
	 * @param projectId
	 *            项目id
	 * @throws SQLException
	 *             error
	 */
	void deleteUsedData(List<Integer> portIds, Integer projectId)
			throws SQLException;

	/**
	 * 查询出所有的数据端口
	 * 
	 * @param name
	 *            关键字
	 * @param projectId
	 *            项目id
	 * @return DataPort列表
	 * @throws SQLException
	 *             error
	 */
	List<DataPortModel> getDataPort(String name, int projectId)
			throws SQLException;

	/**
	 * 手工数据端口
	 * 
	 * @param list
	 *            数据端口id
	 * @param projectId
	 *            项目id
	 * @throws SQLException
	 *             异常
	 */
	void useHandData(List<Integer> list, String sourceId, int projectId)
			throws SQLException;

	/**
	 * 查询批量参数关联数据端口的用例id
	 * 
	 * @param key
	 *            列名
	 * @param projectId
	 *            项目id
	 */
	Map<String, List<String[]>> queryCaseIdBySceneIdAndDataName(int col, String key,
			int projectId);

	/**
	 * 批量参数跟数据值进行绑定
	 */
	void paramsBindingColsBat(List<DataPortBindingModel> list, int key,
			Map<String, List<String[]>> id);

	/**
	 * 更新数据端口中的sql
	 * 
	 * @param portId
	 *            端口id
	 * @param projectId
	 *            项目id
	 * @param userId
	 *            用户id
	 * @param sql
	 *            SQL
	 */
	void updateDbSql(int portId, int projectId, int userId, String sql)
			throws SQLException;

	/**
	 * conn is an int here, not a java.sql.Connection; both parameters are plain ints.
	 */
	JSONObject loadDataPoolSql(int oldsourceCycleIdPk, int conn)
			throws SQLException;

	/**
	 * @Title: dataPortUsed
	 * @Description: 判断指定数据端口是否被引用
	 * @param names
	 *            调用方法名
	 * @param keyword
	 *            数据端口id 跟 数据端口名
	 * @return boolean true-未被引用；false-被引用
	 */
	boolean dataPortUsed(String[] names, String keyword) throws SQLException;

}
