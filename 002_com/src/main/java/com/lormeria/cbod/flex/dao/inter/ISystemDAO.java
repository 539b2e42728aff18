package com.lormeria.cbod.flex.dao.inter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public interface ISystemDAO {

    /** tc_allcase_review 用例审核表 */
    public static String TC_ALLCASE_REVIEW = "tc_allcase_review";
    /** tc_scene_review 场景审核表 */
    public static String TC_SCENE_REVIEW = "tc_scene_review";
    /** tc_plan_role 计划中特殊角色表 */
    public static String TC_PLAN_ROLE = "tc_plan_role";
    /** tc_machine_baseinfo 机器信息表 */
    public static String TC_MACHINE_BASEINFO = "tc_machine_baseinfo";
    /** tc_remote_info 机器远程连接信息表 */
    public static String TC_REMOTE_CONN = "tc_remote_info";
    /** tc_hardware_info 硬件信息表 */
    public static String TC_HARDWARE_INFO = "tc_hardware_info";
    /** tc_l2_interface 物理接口表 */
    public static String TC_L2_INTERFACE = "tc_l2_interface";
    /** tc_ip_interface 虚拟接口表 */
    public static String TC_IP_INTERFACE = "tc_ip_interface";
    /** tc_os_info 操作系统表 */
    public static String TC_OS_INFO = "tc_os_info";
    /** tc_patch_info 补丁信息表 */
    public static String TC_PATCH_INFO = "tc_patch_info";
    /** tc_software_info 软件信息表 */
    public static String TC_SOFTWARE_INFO = "tc_software_info";
    /** tc_software_sp 软件补丁信息表 */
    public static String TC_SOFTWARE_SP = "tc_software_sp";
    /** tc_resource_group 主机角色关系表 */
    public static String TC_RESOURCE_GROUP = "tc_resource_group";
    /** tc_resource_machine 主机-机器关系表 */
    public static String TC_RESOURCE_MACHINE = "tc_resource_machine";
    /** tc_depends_refresh 依赖刷新表 */
    public static String TC_DEPENDS_REFRESH = "tc_depends_refresh";
    /** tc_test_info 测试地址表 */
    public static String TC_TEST_IFNO = "tc_test_info";
    /** tc_resourcedesc 主机表 */
    public static String TC_RESOURCEDESC = "tc_resourcedesc";
    /** tc_order_resource 测试资源顺机器的关系表 */
    public static String TC_ORDER_RESOURCE = "tc_order_resource";
    /** tc_order_desc 测试资源预约表 */
    public static String TC_ORDER_DESC = "tc_order_desc";
    /** tc_data_value 测试模型数据表 */
    public static String TC_DATA_VALUE = "tc_data_value";
    /** tc_delete_history 删除历史表 */
    public static String TC_DELETE_HISTORY = "tc_delete_history";
    /** tc_data_dict 默认字段表 */
    public static String TC_DATA_DICT = "tc_data_dict";
    /** tc_data_items 默认字段对应的内容表 */
    public static String TC_DATA_ITEMS = "tc_data_items";
    /** tc_com_checks 对比脚本表 */
    public static String TC_COM_CHECKS = "tc_com_checks";
    /** com_dict_relation 对比脚本和字典表关系表 */
    public static String COM_DICT_RELATION = "com_dict_relation";

    /** allcase 用例表 */
    public static String ALLCASE = "allcase";
    /** tc_task 权限用例信息表 */
    public static String TC_Task = "tc_task";
    /** set_allcase setset中记录用例的关系表 */
    public static String SET_ALLCASE = "set_allcase";
    /** set_allset 记录用例集的目录树表 */
    public static String SET_ALLSET = "set_allset";
    /** set_planset 测试集中记录测试计划的关系表 */
    public static String SET_PLANSET = "set_planset";

    /** requirement 需求表 */
    public static String REQUIREMENT = "requirement";
    /** reqhis 需求变更历史表 */
    public static String REQ_REQHIS = "reqhis";
    /** reqreview 需求审核表 */
    public static String REQ_REQREVIEW = "reqreview";

    /** testplan 测试计划表 */
    public static String TEST_PLAN = "testplan";
    /** 数据端口表 */
    public static String TC_DATAPORT = "tc_dataport";
    /** 动态数据表 */
    public static String TC_DPDATA = "tc_dpdata";
    /** 动态数据 下载标识 */
    public static String TC_DP_DATAS_FLAG = "tc_dp_datas_flag";
    /** 数据端口的数据库连接表 */
    public static String TC_DBCONN = "tc_dbconn";
    /** 动态数据、需求 对应关系表 */
    public static String TC_DP_REQ = "tc_dp_req_relation";
    /** 老的用例定义表*/
    public static String TESTITEM = "TestItem";
    /** 为文件夹添加文件【限定为本项目及公共用户空间子文件夹】 */
    public static String TC_NOTICE_FILE = "tc_notice_file";
    /** 缺陷表 */
    public static String TC_BUT_TABLE = "bug_table";

    /** 场景与需求的中间表 */
    public static String TC_REQ_SCENE = "tc_req_scene";
    /** 场景与配置集的中间表 */
    public static String TC_SCENE_SET = "tc_scene_set";
    /** 公告表 */
    public static String TC_NOTICE = "notice";
    /** 场景运行结果 */
    public static String TC_SCENE_RUN = "tc_scene_run";
    /** 场景单次运行结果 */
    public static String TC_SCENE_RUN_FIELD = "tc_scene_run_field";
    /** 场景单次运行结果 */
    public static String TC_SCENE_RUN_DATA = "tc_scene_run_data";

    /** 需求使用点 */
    public static String REQUIREMENT_USEPOINT = "REQUIREMENT_USEPOINT";
    /** 需求测试点 */
    public static String REQUIREMENT_TESTPOINT = "REQUIREMENT_TESTPOINT";
    /** 需求测试点对应的场景 */
    public static String REQUIREMENT_TESTPOINT_SCENE = "REQUIREMENT_TESTPOINT_SCENE";

    /**
     * 保存已删除数据的索引（数据与表名的映射）
     * SELECT SYS_GUID() ID, #{tableName} TABLE_NAME, ID TABLE_ID, PROJECT_ID, 'TC_TEMP' DELETE_TYPE , USER_NAME, TO_CHAR(SYSTIMESTAMP, 'yyyy-MM-dd HH24:mi:ss.ff') DELETE_TIME, SYSTIMESTAMP SYSDATE1 FROM $table WHERE ID = $id
     * @param tableName         表名
     * @param tableColumnName   表字段
     * @param id                表ID
     * @param projectId         项目ID
     */
    public void saveDeletedData(String tableName, String tableColumnName, int id, int projectId)
            throws SQLException;

    /**
     * 保存已删除数据的索引（数据与表名的映射）
     * SELECT SYS_GUID() ID, #{tableName} TABLE_NAME, ID TABLE_ID, PROJECT_ID, 'TC_TEMP' DELETE_TYPE , USER_NAME, TO_CHAR(SYSTIMESTAMP, 'yyyy-MM-dd HH24:mi:ss.ff') DELETE_TIME, SYSTIMESTAMP SYSDATE1 FROM $table WHERE ID = $id
     * @param tableName         表名
     * @param tableColumnName   表字段
     * @param id                表ID
     * @param con               数据库连接
     * @param projectId         项目ID
     */
    public void saveDeletedData(String tableName, String tableColumnName, int id, Connection con, int projectId)
            throws SQLException;


    /**
     * 保存已删除数据的索引（数据与表名的映射）
     * SELECT SYS_GUID() ID, #{tableName} TABLE_NAME, ID TABLE_ID, PROJECT_ID, 'TC_TEMP' DELETE_TYPE , USER_NAME, TO_CHAR(SYSTIMESTAMP, 'yyyy-MM-dd HH24:mi:ss.ff') DELETE_TIME, SYSTIMESTAMP SYSDATE1 FROM $table WHERE ID in ($idString)
     * @param tableName     表名
     * @param idList        id列表
     * @param projectId     项目ID
     * @param userId        用户ID
     */
    public void saveDeletedDataList(String tableName, int projectId, List<String> idList, int userId)
            throws SQLException;

    /**
     * 保存已删除数据的索引（数据与表名的映射）
     * SELECT SYS_GUID() ID, #{tableName} TABLE_NAME, ID TABLE_ID, PROJECT_ID, 'TC_TEMP' DELETE_TYPE , USER_NAME, TO_CHAR(SYSTIMESTAMP, 'yyyy-MM-dd HH24:mi:ss.ff') DELETE_TIME, SYSTIMESTAMP SYSDATE1 FROM $table WHERE ID in ($idString)
     * @param con           数据库连接
     * @param tableName     表名
     * @param idList        id列表
     * @param projectId     项目ID
     * @param userId        用户ID
     */
    public void saveDeletedDataList(Connection con, String tableName, int projectId, List<String> idList, int userId)
            throws SQLException;


    /**
     * 根据表名获取最大索引号，并进行加1外的操作
     * @param key
     * @param projectId
     * @return
     */
    public int increaseTranIndex(String key, int projectId);

    /**
     * 根据表名获取最大索引号，并进行加1外的操作
     * @param key
     * @param projectId
     * @return
     */
    public int increaseTranIndex(String key, int projectId, Connection conn);

    /**
     * 根据表名获取最大索引号，并进行扩展指定长度外的操作
     * @param key           表名
     * @param projectId     项目ID
     * @param length        长度
     * @return
     */
    public int increaseTranLenIndex(String key, int projectId, int length);

    /**
     * 根据表名获取最大索引号，并进行扩展指定长度外的操作
     * @param key           表名
     * @param projectId     项目ID
     * @param length        长度
     * @return
     */
    public int increaseTranLenIndex(String key, int projectId, int length, Connection conn);
	// 上传文件表
	String TC_UPLOADFILE = "allupload_file";
	/**
	 * Table names below vary in case (TestItem, REQUIREMENT_USEPOINT), so where the database
	 * compares table names case-sensitively the exact spelling must be kept.
	 */
	String COMPONENT = "component";
}
