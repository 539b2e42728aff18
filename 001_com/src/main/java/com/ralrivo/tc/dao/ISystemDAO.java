/*
 * Declares the data-access contract for cross-project custom tables. The string constants hold the
 * literal table names. The methods either increment a counter kept in an index table and return
 * the new value, or record rows of a named table as deleted by a given user. Several methods come
 * in pairs, one taking a Connection from the caller and one without, and the interface also
 * inherits the members of IDAO.
 */
package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * 基于数据库的可跨项目的自定义表的相关操作
 */
public interface ISystemDAO extends IDAO {
	
	/**
	 * Table names for all-case review, scene review and plan roles; each constant's value is the
	 * table name exactly as written.
	 */
	public final static String TC_ALLCASE_REVIEW = "tc_allcase_review";
	public final static String TC_SCENE_REVIEW = "tc_scene_review";
	public final static String TC_PLAN_ROLE = "tc_plan_role";
	
	/**
	 * Tables for machine base info, remote info, hardware, L2 and IP interfaces, OS, patches,
	 * software and resource groups; TC_REMOTE_CONN holds the name tc_remote_info.
	 */
	public final static String TC_MACHINE_BASEINFO = "tc_machine_baseinfo";
	public final static String TC_REMOTE_CONN = "tc_remote_info";
	public final static String TC_HARDWARE_INFO = "tc_hardware_info";
	public final static String TC_L2_INTERFACE = "tc_l2_interface";
	public final static String TC_IP_INTERFACE = "tc_ip_interface";
	public final static String TC_OS_INFO = "tc_os_info";
	public final static String TC_PATCH_INFO = "tc_patch_info";
	public final static String TC_SOFTWARE_INFO = "tc_software_info";
	public final static String TC_SOFTWARE_SP = "tc_software_sp";
	public final static String TC_RESOURCE_GROUP = "tc_resource_group";
	public final static String TC_RESOURCE_MACHINE = "tc_resource_machine";
	public final static String TC_DEPENDS_REFRESH = "tc_depends_refresh";
	
	/**
	 * TC_TEST_IFNO holds the table name tc_test_info, so code must refer to the constant by its
	 * own spelling, not by the table's.
	 */
	public final static String TC_TEST_IFNO = "tc_test_info";
	public final static String TC_RESOURCEDESC = "tc_resourcedesc";
	public final static String TC_ORDER_RESOURCE = "tc_order_resource";
	public final static String TC_ORDER_DESC = "tc_order_desc";
	public final static String TC_DATA_VALUE = "tc_data_value";
	public final static String TC_DELETE_HISTORY = "tc_delete_history";
	public final static String TC_DATA_DICT = "tc_data_dict";
	public final static String TC_DATA_ITEMS = "tc_data_items";

	/**
	 * Mixed group of table names; most are lower case, but TESTITEM and the three REQUIREMENT_
	 * constants keep the capitals shown in their values.
	 */
	public final static String TC_COM_CHECKS = "tc_com_checks";
	public final static String ALLCASE = "allcase";
	public final static String TC_Task = "tc_task";
	public final static String SET_ALLCASE = "set_allcase";
	public final static String SET_ALLSET = "set_allset";
	public final static String SET_PLANSET = "set_planset";
	public final static String REQUIREMENT = "requirement";
	public final static String REQ_REQHIS = "reqhis";
	public final static String REQ_REQREVIEW = "reqreview";
	public final static String TC_DATAPORT = "tc_dataport";
	public final static String TC_DPDATA = "tc_dpdata";
	public final static String TC_DP_DATAS_FLAG = "tc_dp_datas_flag";
	public final static String TC_DBCONN = "tc_dbconn";
	public final static String TC_DP_REQ = "tc_dp_req_relation";
	public final static String TC_UPLOADFILE = "allupload_file";
	public final static String COMPONENT = "component";
	public final static String TESTITEM = "TestItem";
	public final static String TC_NOTICE_FILE = "tc_notice_file";//这是一个涉及到多表的表通过Notice ID来关联不同的表
	/**
	 * TC_BUT_TABLE holds the table name bug_table.
	 */
	public final static String TC_BUT_TABLE = "bug_table";
	public final static String TC_REQ_SCENE = "tc_req_scene";
	public final static String TC_SCENE_SET = "tc_scene_set";
	public final static String TC_NOTICE = "notice";
	public final static String TC_SCENE_RUN = "tc_scene_run";
	public final static String TC_SCENE_RUN_FIELD = "tc_scene_run_field";
	public final static String TC_SCENE_RUN_DATA = "tc_scene_run_data";
	public final static String REQUIREMENT_USEPOINT = "REQUIREMENT_USEPOINT";
	public final static String REQUIREMENT_TESTPOINT = "REQUIREMENT_TESTPOINT";
	public final static String REQUIREMENT_TESTPOINT_SCENE = "REQUIREMENT_TESTPOINT_SCENE";
	
	/**
	 * 对表PropertyIndex当中指定字段进行自增,并返回自增后的数值。
	 * @param categoryName 类别名
	 * @param typeName 类型名
	 * @param conn 数据库连接
	 * @return 返回index自增的值
	 */
	public int increasePropertyIndex(String categoryName,String typeName,Connection conn);
	
	/*
	 * keyName为tablename的要删除的数据的主键名称。
	 * rowId要删除数据的rowid。
	 * userId删除该数据的user。
	 */
	public void saveDeletedData(String tableName, String keyName, int rowId, int userId) throws SQLException;
	
	
	/*
	 * keyName为tablename的要删除的数据的主键名称。
	 * rowId要删除数据的rowid。
	 * userId删除该数据的user。
	 * conn数据库连接。
	 */
	public void saveDeletedData(String tableName, String keyName, int rowId, Connection conn, int userId) throws SQLException;
	
	/*
	 * tableName需要备份的表名。
	 * list为多个rowId组成的List。
	 * userId删除这些数据的user。
	 */
	public void saveDeletedDataList(String tableName, int userId, List<String> list, int noticeId) throws SQLException;
	
	/**
	 * Overload of saveDeletedDataList that takes the Connection to use as its first parameter; the
	 * other parameters match the version above, including the rowId list and noticeId.
	 */
	public void saveDeletedDataList(Connection conn, String tableName, int userId, List<String> list, int noticeId) throws SQLException;
	
	/**
	 * 对表TransactionIndex当中指定字段进行自增,并返回自增后的数值。
	 * @param tableName 表名(不带项目名的格式)
	 * @param userId
	 * @return 返回index自增的值
	 */
	public int increaseTranIndex(String tableName, int userId);
	
	/**
	 * 对表TransactionIndex当中指定字段进行自增,并返回自增后的数值。
	 * @param tableName 表名(不带项目名的格式)
	 * @param userId
	 * @param length
	 * @return 返回index自增的值
	 */
	public int increaseTranLenIndex(String tableName, int userId, int length);
	
	/**
	 * Overload of increaseTranLenIndex with the Connection to use added as the last parameter;
	 * tableName is again given without the project name, as the documented version above requires.
	 */
	public int increaseTranLenIndex(String tableName, int userId, int length, Connection conn);
}
