package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.DBConnModel;
import com.ralrivo.tc.model.DataPortBindingModel;
import com.ralrivo.tc.model.DataPortModel;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Data ports, their columns and rows, database connections and column bindings. Ids are ints in
 * most methods but Strings in loadDataPortTree, paramsBindingCols and deleteParamsBindingCols, so
 * callers convert. Most methods throw checked exceptions, but loadDynamicColumns, loadDBConnInfo,
 * isExistConnName, queryDBConnById and loadDataByDpId declare none.
 */
public interface IDataPortExtDao extends IUserInfoDAO {
	
	/**
	 * 添加数据服务端口
	 * @param data_port
	 * @return
	 * @throws SQLException
	 */
	public int insertDataPort(DataPortModel data_port, int id) throws SQLException;
	
	/**
	 * 判断端口是否已经存在
	 * @param name
	 * @return
	 * @throws SQLException
	 */
	public boolean isExistDataPort(String name) throws SQLException;
	
	/**
	 * 删除端口
	 * @param project_id
	 * @return
	 * @throws SQLException
	 */
	public boolean deleteDataPort(int id, int project_id) throws SQLException;
	
	/**
	 * 更新端口信息
	 * @param new_data_port
	 * @return
	 * @throws SQLException
	 */
	public boolean updateDataPort(DataPortModel new_data_port) throws SQLException;
	
	/**
	 * 获得DataportModel
	 * @param id
	 * @return
	 * @throws SQLException
	 */
	public DataPortModel queryDpModel(int id,String user_name,int project_id) throws SQLException;
	/**
	 * 数据服务树加载
	 * @param project_ID
	 * @param caseName
	 * @return
	 * @throws SQLException
	 */
	public JSONArray loadDataPortTree(String project_ID, String caseName) throws SQLException;
	
	/**
	 * 添加列，一种数据类型定义好了，添加一条完整数据，行号和id组合唯一，列名称唯一，不管有多少列
	 * @param columns   列数组
	 * @param data_port_id   数据端口ID
	 * @param str_data      字符数组
	 * @param f				已经插入上一行数据的列数，作为插入列的开始列，更新只是修改列的信息，不涉及行的添加，不需要修改此值
	 * @return
	 * @throws SQLException
	 */
	public boolean addColumnsValue(List columns, int data_port_id, int user_id, String[] str_data, int f) throws SQLException;
	
	/**
	 * 更新数据端口状态
	 * 需要传入的状态值：-1，0，1,2,3
	 * 如果传入的状态值大于目前最大的状态值就更新状态
	 */
    public void updateDataState(int DataPortId, int Status) throws Exception;
    
    /**
     * 动态加载端口列
     * @param dp_id：端口id，根据端口id加载列信息
     * @param place：访问点，-1返回 :{'success':true, 'msg':'".I18nInfoTool.getMessage(loc, "lg.text", 30)']}"})'
     * 			     0返回自动加载列头数组 ，正整数返回通用加载列头数据，有点id 和 name
     */
    public JSONArray loadDynamicColumns(int dp_id, int place);
    
    /**
	 * 配置数据库连接：
	 * @param dbConnModel
	 * @param project_name
	 * @return
	 * @throws Exception
	 */
	public JSONObject configDBConn(DBConnModel dbConnModel,String project_name)throws Exception;
	/**
	 * 测试连接
	 * @param dbConnModel
	 * @return
	 * @throws Exception
	 */
	public boolean testConfigDBConn(DBConnModel dbConnModel) throws Exception;
	/**
	 * 更新连接
	 * @param dbConnModel
	 * @param project_name
	 * @return
	 */
	public boolean updateDBConnInfo(DBConnModel dbConnModel,String project_name)throws Exception;
	/**
	 * 数据库连接资源删除
	 * @param conn_id
	 * @param project_name
	 * @return
	 */
	public boolean deleteDBConnInfo(int conn_id,String project_name)throws Exception;
	/**
	 * 加载数据库连接资源，为绑定做准备
	 * @param project_name
	 * @return
	 */
	public List<DBConnModel> loadDBConnInfo(String project_name);
	/**
	 * 判断连接命名是否存在
	 * @param conn_name
	 * @param project_id
	 * @param project_name
	 * @return
	 */
	public boolean isExistConnName(String conn_name,int project_id,String project_name);
	/**
	 * 根据连接id查询连接资源对象
	 * @param conn_id
	 * @param project_name
	 * @return
	 */
	public DBConnModel queryDBConnById(int conn_id,String project_name);
	/**
	 * 参数绑定，将参数数据存放到数据端口中
	 * @param sql
	 * @param dbConnModel
	 * @return
	 * @throws SQLException
	 */
	public boolean createDataIntoDB(String sql,DBConnModel dbConnModel)throws SQLException;
	/**
	 * 建立连接，获取数据表格的数据信息
	 * @param dbConnModel
	 * @param sql
	 * @param data_port_colums
	 * @return
	 * @throws Exception
	 */
	public JSONArray getDataFromDataBase(DBConnModel dbConnModel,String sql,String[] data_port_colums)throws Exception;
	/**
	 * 参数绑定
	 * @param dbBinding
	 * @param conn_id
	 * @return
	 */
	public boolean paramsBindingCols(DataPortBindingModel dbBinding,String conn_id)throws Exception;
	/**
	 * 更新数据库绑定信息
	 * @param dbBinding
	 * @return
	 * @throws Exception
	 */
	public boolean updateParamsBindingCols(DataPortBindingModel dbBinding)throws Exception;
	/**
	 * 删除参数绑定信息
	 * @param dbBinding_id
	 * @param dp_id
	 * @return
	 */
	public boolean deleteParamsBindingCols(int dbBinding_id,String dp_id,int projectId)throws SQLException;
	/**
	 * 加载参数绑定列数据，不包括具体的数据内容
	 * @param paramsMap
	 * @return
	 */
	public JSONArray loadBindingData(JSONObject paramsMap)throws SQLException;
	/**
	 * 通过数据端口ID加载数据端口列信息
	 * @param params_map
	 * @return
	 */
	public JSONArray loadDataByDpId(JSONObject params_map);

	/**
	 * Takes the port id as a String, while deleteDataPort and queryDpModel take an int.
	 */
	public boolean delDataByCondition(String condition,String dp_id,int del_num,int projectId) throws SQLException;

	/**
	 * Throws SQLException only, while paramsBindingCols and updateParamsBindingCols throw
	 * Exception; callers pairing them need the wider catch.
	 */
	public boolean isExistBinding(DataPortBindingModel dbBinding)throws SQLException;

	/**
	 * Returns nothing, so failure shows only as an exception, unlike deleteParamsBindingCols which
	 * also returns a boolean.
	 */
	public void removeBindingCols(JSONObject paramsMap) throws Exception;
	/**
	 * 获取Case需要绑定的参数名
	 * @param paramsMap
	 * @param selCol
	 * @return
	 * @throws SQLException
	 */
	public Map getCaseBindingCols(JSONObject paramsMap, Map selCol)throws SQLException;
}
