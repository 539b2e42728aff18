package com.lormeria.cbod.flex.dao.inter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Holds the table names as compile-time constants, inlined into callers, so renaming a value needs
 * the callers rebuilt. The value, not the constant name, is the table name, as with TC_REMOTE_CONN
 * and TC_TEST_IFNO. Each save and index method has a twin that also takes a Connection; per its
 * own docs, that twin is the one to use inside a transaction. For saveDeletedData, id is the
 * primary-key column name and value is that key's value. increaseTranLenIndex reserves a range of
 * len values and returns its start point; with len 5 the caller owns the start and the four values
 * after it.
 */
public interface ISystemDAO {
	// 用例评审信息
	String TC_ALLCASE_REVIEW = "tc_allcase_review";
	// 场景评审信息
	String TC_SCENE_REVIEW = "tc_scene_review";
	// 测试计划成员角色
	public static final String TC_PLAN_ROLE = "tc_plan_role";
	// 实验室机器基础信息
	String TC_MACHINE_BASEINFO = "tc_machine_baseinfo";
	// 实验室远程连接信息
	String TC_REMOTE_CONN = "tc_remote_info";
	// 实验室硬件信息
	String TC_HARDWARE_INFO = "tc_hardware_info";
	// 实验室L2接口信息
	String TC_L2_INTERFACE = "tc_l2_interface";
	// 实验室三层接口信息
	String TC_IP_INTERFACE = "tc_ip_interface";
	// 实验室操作系统信息
	String TC_OS_INFO = "tc_os_info";
	// 操作系统补丁信息
	String TC_PATCH_INFO = "tc_patch_info";
	//软件版本信息
	String TC_SOFTWARE_INFO = "tc_software_info";
	// 服务包补丁信息
	String TC_SOFTWARE_SP = "tc_software_sp";
	// 资源组
	String TC_RESOURCE_GROUP = "tc_resource_group";
	// 资源实验室
	String TC_RESOURCE_MACHINE = "tc_resource_machine";
	// 依赖刷新
	String TC_DEPENDS_REFRESH = "tc_depends_refresh";
	//测试计划类型信息
	String TC_TEST_IFNO = "tc_test_info";
	// 系统资源类型表
	String TC_RESOURCEDESC = "tc_resourcedesc";
	// 资源单
	String TC_ORDER_RESOURCE = "tc_order_resource";
	// 预定表
	String TC_ORDER_DESC = "tc_order_desc";
	// 资源属性表
	String TC_DATA_VALUE = "tc_data_value";
	// 删除用例、场景的历史表
	String TC_DELETE_HISTORY = "tc_delete_history";
	// 数据字典表
	String TC_DATA_DICT = "tc_data_dict";
	// 数据表配置表
	String TC_DATA_ITEMS = "tc_data_items";
	// 检查项基本信息表
	String TC_COM_CHECKS = "tc_com_checks";
	// 用例、测试集表
	String ALLCASE = "allcase";
	// 任务表
	String TC_Task = "tc_task";
	// 子集与用例的关联表
	String SET_ALLCASE = "set_allcase";
	// 子集与子集的关联表
	String SET_ALLSET = "set_allset";
	// 计划与子集的关联表
	String SET_PLANSET = "set_planset";
	// 需求表
	String REQUIREMENT = "requirement";
	// 需求变更
	String REQ_REQHIS = "reqhis";
	// 需求评审
	String REQ_REQREVIEW = "reqreview";
	// 数据端口表
	String TC_DATAPORT = "tc_dataport";
	//数据端口表数据集合
	String TC_DPDATA = "tc_dpdata";
	//数据端口表数据对应标识
	String TC_DP_DATAS_FLAG = "tc_dp_datas_flag";
	// 数据库连接信息表
	String TC_DBCONN = "tc_dbconn";
	//端口数据与需求或是用例等对应的表
	String TC_DP_REQ = "tc_dp_req_relation";
	// 上传文件表
	String TC_UPLOADFILE = "allupload_file";
	/**
	 * Table names below vary in case (TestItem, REQUIREMENT_USEPOINT), so where the database
	 * compares table names case-sensitively the exact spelling must be kept.
	 */
	String COMPONENT = "component";
	// 测试项表
	String TESTITEM = "TestItem";
	// 通知下面的文件
	String TC_NOTICE_FILE = "tc_notice_file";
	// bug表
	String TC_BUT_TABLE = "bug_table";
	// 需求场景表
	String TC_REQ_SCENE = "tc_req_scene";
	// 场景大集表
	String TC_SCENE_SET = "tc_scene_set";
	// 信息承载表
	String TC_NOTICE = "notice";
	// 场景批次信息运行表
	String TC_SCENE_RUN = "tc_scene_run";
	// 场景运行的参数信息的表
	String TC_SCENE_RUN_FIELD = "tc_scene_run_field";
	// 场景运行的参数值信息的表
	String TC_SCENE_RUN_DATA = "tc_scene_run_data";
	// 需求使用点表
	String REQUIREMENT_USEPOINT = "REQUIREMENT_USEPOINT";
	// 需求测试点表
	String REQUIREMENT_TESTPOINT = "REQUIREMENT_TESTPOINT";
	// 需求测试点场景表
	String REQUIREMENT_TESTPOINT_SCENE = "REQUIREMENT_TESTPOINT_SCENE";
	/**
	 * 保存删除的数据
	 * 
	 * @param tableName
	 *            表名
	 * @param id
	 *            主键名
	 * @param value
	 *            主键值
	 * @throws SQLException
	 *             异常
	 */
	void saveDeletedData(String tableName, String id, int projectType,
			int value) throws SQLException;

	/**
	 * 保存删除的数据
	 * 
	 * @param tableName
	 *            表名
	 * @param id
	 *            主键名
	 * @param value
	 *            主键值
	 * @param conn
	 *            数据库连接，有事物使用这个方法
	 * @throws SQLException
	 *             异常
	 */
	void saveDeletedData(String tableName, String id, int projectType,
			Connection conn, int value) throws SQLException;

	/**
	 * 保存删除的数据列表
	 * 
	 * @param tableName
	 *            表名
	 * @param values
	 *            主键值列表
	 * @throws SQLException
	 *             异常
	 */
	void saveDeletedDataList(String tableName, int projectType,
			List<String> values, int id) throws SQLException;

	/**
	 * 保存删除的数据列表
	 * 
	 * @param conn
	 *            数据库连接，有事物使用这个方法
	 * @param tableName
	 *            表名
	 * @param values
	 *            主键值列表
	 * @throws SQLException
	 *             异常
	 */
	void saveDeletedDataList(Connection conn, String tableName,
			int projectType, List<String> values, int id) throws SQLException;

	/**
	 * 传入tranIndex名称，递增
	 * 
	 * @param keyName
	 *            名称
	 * @param projectType
	 *            项目id
	 * @return tranIndex
	 */
	int increaseTranIndex(String keyName, int projectType);

	/**
	 * 传入tranIndex名称，递增
	 * 
	 * @param keyName
	 *            名称
	 * @param projectType
	 *            项目id
	 * @param conn
	 *            事物链接
	 * @return tranIndex
	 */
	int increaseTranIndex(String keyName, int projectType, Connection conn);

	/**
	 * 获取归档区间值
	 * 
	 * @param keyName
	 *            keyname
	 * @param projectId
	 *            项目id
	 * @param len
	 *            区间长度
	 * @return 起始点
	 */
	int increaseTranLenIndex(String keyName, int projectId, int len);

	/**
	 * 获取归档区间值
	 * 
	 * @param keyName
	 *            keyname
	 * @param projectId
	 *            项目id
	 * @param len
	 *            区间长度
	 * @param conn
	 *            事物连接
	 * @return 起始点
	 */
	int increaseTranLenIndex(String keyName, int projectId, int len,
			Connection conn);
}
