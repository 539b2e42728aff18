package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.testcenter.FormBean.TreeNode;
import com.lormeria.component.ComponentTreeNode;
import com.lormeria.requirement.RequirementTreeNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

/**
 * 与基础用例管理相关的操作 
 */
public interface ITestCaseDAO extends ITestDAO {
	
	/**
	 * Auditing state codes, numbered 0 to 2 in the order prepare, ready, finished. As compile-time
	 * int constants they are inlined into callers, so renumbering them requires every user to be
	 * recompiled.
	 */
	public static final int AUDITING_STATE_PREPARE = 0;
	public static final int AUDITING_STATE_READY = 1;
	public static final int AUDITING_STATE_FINISHED = 2;
	
	/**
	 * 获取指定测试用例集下的测试用例数目
	 * @param projectName
	 * @param conn
	 * @param setName
	 * @return
	 */
	public int getCasesCount(String projectName, Connection conn, String setName);

	/**
	 * 根据map里的信息，把信息填充到testSet对象里去
	 * @param projectName
	 * @param userName
	 * @param testSet
	 * @param conn
	 * @return
	 */
	public TestSet fillTestCase(String projectName, String userName, TestSet testSet, Connection conn, String groupName);

	/**
	 * 设置测试用例的关联需求
	 * @param projectName 当前选择项目
	 * @param caseName 测试用例名
	 * @param rqid 关联的需求ID
	 * @param conn SQL数据库连接
	 * @param user 用户
	 */
	public void updateRqid(String projectName, String caseName,
			       int rqid, Connection conn, String user);
	
	/**
	 * 删除测试用例的关联需求
	 * @param projectName
	 * @param conn
	 * @param caseName
	 */
	public void deleteRqid(String projectName, Connection conn, String caseName);

	/**
	 * 获取某个需求ID的相关测试用例
	 * @param oldRQID 需求名称
	 * @param conn SQL数据库连接
	 * @param userId 用户
	 */
	public Vector getCaseByRqid(Vector oldRQID,Connection conn, Integer userId);	
	
	/**
	 * 根据所选那个父集合类型获取所有的组以及叶子
	 * @param conn
	 * @param k
	 * @throws Exception
	 */
	@Override
	public Map<SetTreeNode, Vector<TestSet>> getAll(Connection conn, String k) throws Exception;
	
	/**
	 * 获取某一组名下的测试用例
	 * @param conn
	 * @param groupName 
	 * @param k
	 * @throws Exception
	 */
	public TestSet getCaseByGroup(Connection conn, String groupName, String k) throws Exception;
	
	/**
	 * Returns boxed Integers in a Vector, so an element may be null. Callers unboxing to int must
	 * allow for that.
	 */
	public Vector<Integer> getCaseRunnerids(String projectName, String userName, Connection conn, String groupName) throws Exception;

	/**
	 * 设置测试用例的关联与角色Id
	 * @param caseName 测试用例名
	 * @param runnerId
	 * @param conn SQL数据库连接
	 * @param groupName
	 */
	public void setComponentRole(String caseName, String runnerId, Connection conn,
			String groupName) throws Exception;
	
	
	/**
	 * 
	 * @param exceptionList
	 * @param conn
	 * @param projectName
	 */
	@Override
	public Vector<Object> getAllExcept(Vector<String> exceptionList, Connection conn, String projectName);
	
	/**
	 * Redeclared from ITestDAO. The second addGroup further down has different parameters and
	 * returns a String instead of a boolean. The two are overloads, not overrides of each other,
	 * and a call resolves by its argument list.
	 */
	@Override
	public boolean addGroup(String groupName, Connection conn, String projectName) throws Exception;

	/**
	 * Redeclared from ITestDAO. addLeaf2 further down is a separate method, with different
	 * parameters and a boolean result.
	 */
	@Override
	public void addLeaf(String groupName, String leafName, String desc, Connection conn, String projectName) throws Exception;

	/**
	 * 将组件添加到测试用例中去
	 */
	public void addComponentToCase(TestSet set, ComponentTreeNode node, Connection conn, String projectName) throws Exception;
	
	/**
	 * 将组件从测试用例中移除
	 * @param set
	 * @param caseT
	 * @param conn
	 * @param projectName
	 * @exception Exception
	 */
	public boolean removeComponentInCase(TestSet set, AbstractCase caseT, Connection conn, String projectName) throws Exception;

	/**
	 * 在GROUPNAME的某个分支下将此结点从数据库中删除
	 * @param caseType
	 * @param addr
	 * @param groupName
	 * @param conn
	 * @param caseName
	 */
	public boolean removeManualCase(int caseType, String addr, String groupName, Connection conn,
			String caseName);
	
	/**
	 * 根据项目名跟用例名查询用例信息(getCaseInfoByCaseName方法不是根据主键)
	 * @param projectName
	 * @param conn
	 * @param caseName
	 * @return
	 */
	public TestSet getCaseInfoByCaseName(String projectName,Connection conn,String caseName) ;
	
	/**
	 * 根据项目名跟用例名查询用例信息(getCaseInfo方法是根据主键)
	 * @param projectName
	 * @param conn
	 * @param caseName
	 * @return
	 */
	public TestSet getCaseInfo(String projectName,Connection conn,String caseName);

	/**
	 *如果组件顺序中有重复将删除重复的顺序,将顺序放到数据库
	 */
	public boolean updateComponentInCase(TestSet testSet, ComponentTreeNode oldNode, ComponentTreeNode newNode,
			Vector<Argument> args, Connection conn, String projectName) throws Exception;

	/**
	 * 根据该用例获取相同需求下依赖该用例的其他用例
	 * @param oldTestSet
	 * @param caseName
	 * @param conn
	 * @return
	 */
	public ComponentTreeNode returnComponentDep(TestSet oldTestSet,
			String caseName, Connection conn, String projectName);
	
	/**
	 * @param conn
	 * @param projectName
	 * @param userName
	 * @return
	 */
	public Map<SetTreeNode, Vector<TestSet>> getAllNode(Connection conn, String projectName, String userName) throws Exception;
	
	/**
	 * 去掉废弃的需求为了不影响测试用例的执行还是保留测试用例
	 * @param projectName
	 * @param caseId
	 * @param type
	 * @param conn
	 * @return
	 */
	public boolean deleteCaseByRq(String projectName,String caseId,int type,Connection conn);
	
	/**
	 * 修改req状态
	 * @param conn
	 * @param projectName
	 * @param caseName
	 */
	public boolean updateReqStatus(Connection conn,String projectName, String caseName);
	
	/**
	 * 根据时序结点names将它的父结点、子结点给删除
	 * @param names
	 * @param projectName
	 * @param conn
	 * @param userName
	 * @return
	 */
	public Vector<Object> getAllExcept(Vector<String> names,
			String projectName, Connection conn, String userName);
	
	
	/**
	 * 添加用例集
	 * @param caseTableName
	 * @param projectName
	 * @param userName
	 * @param node 
	 * @param conn
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public String addGroup(String caseTableName, String projectName,
			String userName, JSONObject node, Connection conn, String userId)
			throws Exception;
	
	/**
	 * 获取需求ID
	 * @return
	 */
	public int getNextRQId(Connection conn, String table) ;

	/**
	 * 添加节点
	 * @param group
	 * @param name
	 * @param table
	 * @param conn
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public boolean addLeaf2(String group, String name, String table,
			Connection conn, String projectId) throws Exception;

	/**
	 * 递归根据跟节点找到所有下挂的
	 * @param conn
	 * @param caseTableName
	 * @param userName
	 * @param selectedType
	 * @return
	 */
	public List<TreeNode> getTreeNode(Connection conn, String caseTableName,
			String userName, String selectedType) throws SQLException;
	
	/**
	 * 根据用例名获取父节点名称
	 * @param caseName
	 * @param conn
	 * @param projectName
	 * @return
	 * @throws SQLException
	 */
	public String getCaseParentByName(String caseName,
			Connection conn, String projectName) throws SQLException;

	/**
	 * 复制节点
	 * @param fromId
	 * @param toId
	 * @param fromName
	 * @param toName
	 * @param projectName
	 * @param conn
	 * @param userId
	 */
	public void copyLeaf(int fromId, int toId, String fromName, String toName,
			String projectName, Connection conn, int userId) throws Exception;

	/**
	 * 复制节点和用例依赖
	 * @param fromName
	 * @param toName
	 * @param conn
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public boolean copyCaseDepend(String fromName, String toName,
			Connection conn, int userId) throws Exception;

	/**
	 * 复制测试用例的输入输出
	 * @param fromName
	 * @param toName
	 * @param conn
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public boolean copyCaseIO(String fromName, String toName,
			Connection conn, int id) throws Exception;

	/**
	 * 复制测试用例手工用例
	 * @param fromName
	 * @param toName
	 * @param projectName
	 * @param conn
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public boolean copyManualCase(String fromName, String toName,
			String projectName, Connection conn, int id) throws Exception;

	/**
	 * NumberFormatException is unchecked, so declaring it does not force callers to catch it, and
	 * it can still escape. manualList is a raw List, so its element types are not checked at
	 * compile time.
	 */
	public boolean saveManualCaseOfCasex(List manualList, String modifyName,String projectName,
			Connection conn, String userName) throws NumberFormatException, SQLException;

	/**
	 * @param projectName
	 * @param setName
	 * @param conn
	 * @param caseName
	 * @return
	 */
	public List getManualCasex(String projectName, String setName, Connection conn, String caseName);

	/**
	 * 独立获取一个手工用例信息
	 * @param projectName
	 * @param caseName
	 * @param conn
	 * @param addr
	 * @return
	 */
	public TestSet getManualCaseForPrecondition(String projectName, String caseName, Connection conn, String addr);
	
	/**
	 * 根据参数caseoldName(重要的参数)修改父节点
	 * @param caseNewName
	 * @param caseOldName
	 * @param conn
	 * @param projectName
	 * @throws Exception
	 * @return
	 */
	public boolean updateCaseParent(String caseNewName,String caseOldName, Connection conn,String projectName) throws Exception;
	
	/**
	 * 根据场景ID获取
	 * @param sceneId
	 * @param conn
	 * @param projectName
	 * @return
	 * @throws SQLException 
	 */
	public Vector<Integer> getCaseTableNameBySceneId(int sceneId, Connection conn,
			String projectName) throws SQLException ;

	/**
	 * 如果是组件修改，修改组件角色信息
	 * @param groupName
	 * @param leafName
	 * @param conn
	 * @param projectName
	 */
	public void updateComponentRole(String groupName, String leafName, Connection conn,
			String projectName) throws Exception;

	/***
	 * 获取一颗树
	 * @param caseTableName
	 * @param groupName
	 * @param conn
	 * @param projectName
	 * @return
	 * @throws Exception
	 */
	public Map getNoBoundTreeNodeByGroup(String caseTableName, String groupName,
			Connection conn, String projectName) throws Exception;

	/**
	 * 递归删除同一个节点下的手工用例
	 * @param addr
	 * @param groupName
	 * @param stmt
	 * @param remark
	 * @return
	 * @throws Exception
	 */
	public boolean removeManualCaseOfCase(String addr,
			String groupName, Statement stmt, String remark) throws Exception;

	/**
	 * 修改删除需求，删除源需求关联的用例
	 * @param scenename
	 * @param projectName
	 * @param Conn
	 * @param remark
	 */
	public void deleteReqRelationDeletedCase(String scenename, String projectName,
			Connection Conn, String remark) throws SQLException;

	/**
	 * 往caseauditing表中插入用例审核记录
	 * @param projectName
	 * @param grouoName
	 * @param caseName
	 * @param conn
	 * @param addr
	 */
	public void AuditingCase(String projectName,String grouoName,
            String caseName, Connection conn, String addr) throws Exception ;
	/**
	 * 获取手工用例的所有信息
	 * @param projectName
	 * @param conn
	 * @param addr
	 * @return
	 */
	public TestSet getManualCaseForPrecondition1(String projectName, Connection conn,
			String addr);
	
	/**
	 * 判断一个用例是否被审核过 
	 * @param projectName
	 * @param conn
	 * @param caseName
	 * @return
	 * @throws Exception 
	 */
	public boolean caseIsAudited(String projectName, Connection conn, String caseName) throws Exception;

	/**
	 * 根据前置条件更新所有拓扑
	 * @param projectName
	 * @param setList1
	 * @param conn
	 * @param case1
	 * @throws Exception
	 */
	public void updatePrecondition(String projectName, String setList1, Connection conn,
			String case1) throws Exception;

	/**
	 * @param set1
	 * @param conn
	 * @param projectName
	 * @throws SQLException 
	 */
	public void addGroupList(RequirementTreeNode set1, Connection conn, String projectName) throws SQLException;
	
	/**
	 * 通过reqNames判断是否需要delete scene node
	 * @param reqNames
	 * @param conn 
	 * @param projectName 
	 */
	public void getExitNodeByReqName(List<String> reqNames,
			Connection conn, String projectName) throws SQLException;

	/**
	 * 通过Table名Get一个Case的ID
	 * @param projectName
	 * @param stmt
	 * @param tableName
	 * @return
	 * @throws SQLException
	 */
	public Integer getCaseIdByTableName(String projectName, Statement stmt, String tableName)  throws SQLException ;
	/**
	 * 对一个用例的审核后的状体
	 * @param caseId:用例Id
	 * @param conn：the databases connections
	 * @param state:审核时的状态
	 * @return 未审核完毕的用户名
	 */
	public Map<String, String> getAuditedUsers(int caseId, Connection conn, int state) throws SQLException;
	
	/**
	 * Returns a String array, so each field is identified only by its position. Callers must agree
	 * with the implementation on the index of each value, and a SQLException reaches the caller.
	 */
	public String[] getCaseInfoById(int caseId, Connection conn, String projectName)
			throws SQLException;
	
	/**
	 * 获取测试工程师可处理的用例，剔除开发用例
	 * @param conn
	 * @param user
	 * @return
	 */
	public Vector<Map> getRoleCase(Connection conn, Object user);
	
	/**
	 * 依赖类型：是否依赖，不依赖
	 */
	public enum DEP_TYPE {DEPEND, NOT_DEPEND}
}
