package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;

import java.util.List;
import java.util.Vector;

import net.sf.json.JSONObject;

/**
 * Group and case tree operations; most methods take a project name. isGroupExist, getAllExcept,
 * addCaseToSet, addIOArg and fillSetRunState each have two forms with different parameter lists,
 * so the overload is chosen by its arguments. Almost every method declares Exception, so callers
 * must catch or rethrow it.
 */
public interface ISetExtDAO extends IUserInfoDAO {
	/**
	 * 获取项目所有树型结构的分组名称（实时读取，避免线程不同步情况）
	 * @param projectName 项目名
	 * @param pid 父级分组id
	 * @return List对象，包括父里组的孩子节点信息，包括分组和用例
	 * @throws Exception 查询数据库异常
	 */
	public List getAll(String projectName, String pid, String userName)throws Exception;

	/**
	 * 添加目录
	 * @param projectName
	 * @param groupName
	 * @return
	 * @throws Exception
	 */
	public boolean addGroup(String projectName, String groupName)throws Exception;
	/**
	 * 查询分组名称是否已存在（同时备注添加时，需要查询备注名是否存在，所以同名不能存在）
	 * @param projectName 项目名称
	 * @param groupName 需要查询的分组名称
	 * @return 是否存在（bean对象）
	 */
	public boolean isGroupExist(String projectName, String groupName)throws Exception;
	/**
	 * 查询分组名称是否已存在（同时备注添加时，需要查询备注名是否存在，所以同名不能存在）
	 * @param projectName 项目名称
	 * @param groupName 需要查询的分组名称
	 * @return 是否存在（bean对象）
	 */
	public boolean isGroupExist(String projectName, String groupName, int project_id, String userName)throws Exception;
	/**
	 * 添加用例
	 * @return 是否添加成功
	 */
	public String addLeaf(String groupId, String parent, String projectName)throws Exception;
	/**
	 * 删除分组下的一个用例
	 */
	public boolean removeLeaf(String projectName, String caseId, String groupName)throws Exception;
	/**
	 * 删除分组
	 */
	public boolean removeGroup(String projectName, String groupName)throws Exception;
	/**
	 * 根据分组名填充testSet对象
	 * @param projectName 项目名称
	 * @param groupName 分组名称
	 * @return 分组对象
	 * @throws Exception 查询数据库异常
	 */
	public TestSet fillTestSet(String projectName, String groupName, TestSet parentSet, String userName)throws Exception;
	/**
	 * getCaseDepends()方法功能： 根据一个输入的TestCase对象获取其可以依赖/被依赖的TestCase集合
	 * @param caseId 需要进行检测的TestCase对象名称(pkId)
	 * @param dependsType 需要检测的依赖关系(依赖/被依赖)
	 * @param projectName 用户（项目）名称
	 * @return 该TestCase对象可依赖/被依赖的TestCase List集合
	 * @throws Exception 查询数据库异常
	 */
	public List getCaseDepends(TestSet curSet, String caseId, ITestCaseDAO.DEP_TYPE dependsType, String projectName)throws Exception;
	/**
	 * 与getAll()相同，差异在于结果集排除了导入集（整个过程动态读取，避免线程不同步）
	 * @param exceptList 导入集
	 * @param projectName 项目名
	 * @return 除掉导入集外的分组（若导入集为空，同getAll()）
	 */
	public Vector<Object> getAllExcept(Vector<String> exceptList, String projectName)throws Exception;
	/**
	 * 添加用例分组
	 * @param sProjectName 项目
	 * @param sGroup 目标分组名称
	 * @param sCaseId 需要添加到目标分组的testcase名称
	 */
	public void addCaseToSet(String sProjectName, String sGroup, int sCaseId, String projectName)throws Exception;
	/**
	 * Both parameters are TestSet, so swapping destination and source still compiles; keep setDest
	 * first.
	 */
	public void addCaseToSet(TestSet setDest, TestSet setSource, String projectName)throws Exception;
	/**
	 * 去除删除分组的某个用例
	 * @param curset 目标分组名称
	 * @param targetCase 需要删除的testcase名称
	 * @return 是否成功
	 */
	public boolean removeCaseInSet(TestSet curset, String targetCase, String projectName)throws Exception;
	/**
	 * 获取testcase下的数据参数Vector<Argument>列表对象（一般不对其进行改动）
	 * @param curGroup 分组
	 * @param testcase 所要获取的TestCase pkId号码
	 * @return 一个testcase下的所有参数对象，为一个List对象
	 */
	public Vector<Argument> getCaseData(TestSet curGroup, String testcase, String projectName)throws Exception;
	/**
	 * The name is spelled with three l's; callers and implementations must use it exactly. Unlike
	 * getCaseData it takes no testcase id.
	 */
	public Vector<Argument> getCaseAlllData(TestSet curGroup, String projectName)throws Exception;
	/**
	 * 提交参数列表到hashtable前，需要把原有的参数项从hashtable中删除，以便插入操作顺利完成
	 * 顺序为，清除原来存储该参数对(pkId 和 name)的存储，在插入最新的参数概述
	 * @param testcase 需要操作的testCase
	 * @param argsDef 需要重置该testcase的新的参数概述
	 */
	public void replaceCaseData(TestSet curPar, String testcase, Vector<Argument> argsDef, String projectName)throws Exception;
	/**
	 * 获取某个某个testCase下的可用IO参数对象列表argument（在Module对象的Argument列表的copy）
	 * 根据不同的模块的IO设置，一个testCase对象可能会有不同的参数，所以程序需要根据当前模块的IO状态读取testcase下的参数
	 * 为了防止被修改数据这里需要新建一个对象结果列表，为Module模块内对应对象的列表克隆
	 * 并作为返回结构返回
	 * @param curPar 当前testcase
	 * @param ioType 模块IO情况，input/output/inoutput
	 * @return 根据输入及输出情况，返回相应的IO参数对象列表“深”拷贝
	 * @throws Exception
	 */
	public Vector<String[]> getIOArg(TestSet curPar, int ioType, String projectName)throws Exception;
	/**
	 * 替换用例数据 
	 * @param curPar 用例分组
	 * @param oldGroup 旧用例
	 * @param newGroup 新用例
	 * @param projectName 项目名称
	 */
	public void updateCaseInSet(TestSet curPar, TestSet oldGroup, TestSet newGroup, String projectName)throws Exception;
	/**
	 * 根据分组名获取用例分组的pkId列表
	 * @param sProjectName 项目名称
	 * @param sGroup 用例分组名称
	 * @return 相应的分组名下的用例pkId数组（结果集为非独立对象，为分组下用例实际对象的一一对应拷贝）
	 */
	public Vector<String> getTestSetAssign(String sProjectName, String sGroup, String projectName)throws Exception;
	/**
	 * 说明： 与getIOArg(TestSet curPar, int ioType, String projectName)方法相同，只是将结果变成String 列表
	 * 根据不同的模块的IO设置，一个testCase对象可能会有不同的参数，所以程序需要根据当前模块的IO状态读取testcase下的参数
	 * @param curPar 当前testcase
	 * @param ioType IO状态
	 * @return 相应状态下的参数列表
	 * @throws Exception
	 */
	public Vector<String> getIOAssign(TestSet curPar, int ioType, String metaName, String projectName)throws Exception;
	/**
	 * 根据分组名获取组对象
	 * @param sData 需要获取的分组名
	 * @return 组对象
	 * @throws Exception
	 */
	public TestSet getSetByGroup(String sData, String projectName)throws Exception;
	/**
	 * 为环境添加IO参数
	 * @param arguments
	 * @param projectName
	 * @throws Exception
	 */
	public void addIOArg(TestSet curSet, Vector<Argument> arguments, String projectName)throws Exception;
	/**
	 * 移除环境IO参数
	 * @param curSet
	 * @param ioType
	 * @param projectName
	 * @param argName
	 * @return
	 * @throws Exception
	 */
	public boolean removeIOArg(TestSet curSet, int ioType, String projectName, String argName, String metaName)throws Exception;
	/**
	 * 为环境添加IO参数
	 * @param argName
	 * @param projectName
	 * @throws Exception
	 */
	public void addIOArg(TestSet curset, int ioType, String projectName, String argName, String argValue, String metaName, String argRemark)throws Exception;
	/**
	 * 为用例添加数据参数
	 * @param argument
	 * @param projectName
	 * @throws Exception
	 */
	public void addCaseData(String testcase, Vector<Argument> argument, String projectName)throws Exception;
	/**
	 *  为了快速获取Run的信息（一部分重要信息），这里提取对象的部分信息，组成对象
	 * @param projectName 项目名称
	 * @param setId 分组id
	 * @return 一个Run信息的简单对象
	 * @throws Exception 查询数据库异常
	 */
	public RunEnvInfo getSetRunInfo(String projectName, String setId)throws Exception;
	/**
	 * 获取环境对象（建议使用API）
	 * @param setId 环境ID
	 * @return
	 * @throws Exception
	 */
	public TestSet getSetSet(String projectName, String setId, String userName)throws Exception;
	/**
	 * 填充Run对象的内用例的Pass信息
	 * @param setSet
	 * @throws Exception
	 */
	public TestSet fillSetRunState(TestSet setSet, String projectName)throws Exception;
	/**
	 * 更新分组备注信息
	 * @param projectName
	 * @param groupId
	 * @param remark
	 * @return
	 * @throws Exception
	 */
	public boolean updateGroupDesc(String projectName, String groupId, String remark)throws Exception;
	/**
	 * 添加/编辑环境
	 * @return
	 * @throws Exception
	 */
	public boolean updateSetInfo(String projectName, String groupId, String par_Id[], String userName)throws Exception;
	/**
	 * 更新分组名字
	 * @return
	 * @throws Exception
	 */
	public boolean updateGroupName(String projectName, String groupId, String newName)throws Exception;
	/**
	 * 更新分组的分组名字和备注信息
	 * @return
	 * @throws Exception
	 */
	public boolean updateGroupInfo(String projectName, String groupId, String newName, String remark)throws Exception;
	/**
	 * 判断用例是否存在
	 * @param projectName 项目名称
	 * @param groupName 分组名称
	 * @return 用例是否存在
	 * @throws Exception
	 */
	public boolean isLeafExist(String projectName, String groupName)throws Exception;
	/**
	 * 判断在环境里面是否已经存在该依赖名称
	 * @param tcase 用例名称
	 * @param dependName 依赖名对象
	 * @param projectName 项目名称
	 * @return
	 * @throws Exception
	 */
	public boolean isDepNameExist(TestSet tset, String tcase, String dependName, String projectName)throws Exception;
	/**
	 * 判断在环境里面是否已经存在该参数
	 * @param caseId 用例
	 * @param argName 参数名
	 * @param projectName 项目名称
	 * @return
	 * @throws Exception 
	 */
	public boolean isParameterExist(TestSet tset, String caseId, String argName, int io_type, String projectName)throws Exception;
	/**
	 * 数据提交
	 * @param oldTestSet 源对象，为被修改的对象
	 * @param futureTestSet 需要修改的对象
	 * @param projectName
	 * @throws Exception
	 */
	public void commitCaseArgToSet(TestSet oldTestSet, TestSet futureTestSet, String projectName)throws Exception;
	/**
	 * getAllExcept()方法功能；返回一个树型结构的tesetSet实例集合，包括tesetSet实例及其子级的tesetSet实例，
	 * 树型结构，不通过parentSet来关联，而是通过整体List<TestSet>数组的下标标识来关联。
	 * @param exceptGroupList 一个要排除的测试用例集名List（Vector）集合，若为空或长度为0时，则不进行过滤（功能同getAll(String projectName)）。
	 * @param projectName 用户名
	 * @return 返回一个排除后的树型结构的tesetSet实例集合
	 * @throws Exception
	 */
	public Vector<Object> getAllExcept(Vector<String> exceptGroupList, String projectName, String pid, String userName)throws Exception;
	/**
	 * 方法功能：更新某个组及其用例的运行的信息。
	 * @param runEnvInfo  用于更新运行信息的运行环境RunEnvInfo实例（其中包含一系列的PAR的TestSet字符串List List<String> ）
	 */
	public TestSet fillSetRunState(RunEnvInfo runEnvInfo, String projectName)throws Exception;
	/**
	 * 粘贴分组
	 * @param projectId 项目id
	 * @param groupId 粘贴的分组id
	 * @param projectName  项目名称
	 * @param userName 用户名
	 * @return
	 * @throws Exception
	 */
	public String[] pasteSet(String projectId, String groupId, String newSetName, String newRemark, String projectName, String userName)throws Exception;
	/**
	 * 剪切分组
	 * @param projectId 项目id
	 * @param groupId 粘贴的分组id
	 * @param projectName  项目名称
	 * @param userName 用户名
	 * @return
	 * @throws Exception
	 */
	public String[] cutSet(String projectId, String groupId, String targetGroupId, String projectName, String userName)throws Exception;
	/**
	 * 判断Run名称是否已存在
	 * @param projectName 项目名
	 * @param runName Run名称
	 * @return
	 * @throws Exception
	 */
	public boolean checkRunName(String projectName, String runName)throws Exception;
	/**
	 * 为填写数据模板中的数据，由用例复制到环境层级中的用例，但是需要删除环境中的用例数据
	 * @param set 环境对象
	 * @param testcaseId 用例id
	 * @param projectName 项目名称
	 * @return 是否成功删除
	 * @throws Exception
	 */
	public boolean removeCaseInSetInfo(TestSet set, String testcaseId, String projectName)throws Exception;
	/**
	 * 场景复制粘贴
	 * @param targetId
	 * @param sourceId
	 * @param projectName
	 * @return
	 * @throws Exception
	 */
	public String addSetDuplicate(String targetId, String sourceId, String projectName)throws Exception;
	/**
	 * 添加环境复制
	 * @param setSet 
	 * @param setId
	 * @throws Exception
	 */
	public void addSetToSet(String setSet, String setId, String projectName)throws Exception;
	
	/**
	 * Declares no checked exception, unlike most methods here, so an implementation must handle
	 * SQL failures itself or wrap them unchecked.
	 */
	public List<TestSet> queryCaseBySceneId(JSONObject paramsMap);
	/**
	 * caseArgMap is a List of String arrays despite its name, the same type ICaseSceneDAO.getIOArg
	 * returns. No checked exception is declared.
	 */
	public String addSceneCaseToSet(List<TestSet> tsList,List<String[]> caseArgMap,JSONObject resultMap);
}
