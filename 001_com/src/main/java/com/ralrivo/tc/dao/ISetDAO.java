/*
 * Declares the data-access contract for test case sets in a project: reading the group and leaf
 * tree, creating and copying groups and leaves, placing cases and their arguments into sets, and
 * editing leaf descriptions, names and versions. Most operations are declared twice, once with a
 * caller-supplied java.sql.Connection and once without it. The Connection form lets a caller keep
 * several calls on one connection it manages. Methods marked @Override re-declare ITestDAO
 * members, so one implementation serves both interfaces.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;

import java.sql.Connection;
import java.util.Map;
import java.util.Vector;

/**
*
* 与测试用例集相关的操作
*
*/
public interface ISetDAO extends ITestDAO {

	/**
	 * 根据map里的信息，把信息填充到testSet对象里去
	 * @param projectName
	 * @param userName
	 * @param testSet
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public TestSet fillTestSet(String projectName, String userName, TestSet testSet, Connection conn, String groupName) throws Exception;

	/**
	 * Returns each SetTreeNode of the project mapped to the TestSet objects under it. The
	 * connectionless getAll(String) further down declares no checked exception, while this form
	 * throws Exception.
	 */
	@Override
	public Map<SetTreeNode, Vector<TestSet>> getAll(Connection conn, String projectName) throws Exception;
	
	@Override
	public boolean addGroup(String groupName, Connection conn, String projectName) throws Exception;
	
	@Override
	public void addLeaf(String groupName, String leafName, String desc, Connection conn, String projectName) throws Exception;

	/**
	 * 复制分支
	 * @param oldGroup
	 * @param oldLeaf
	 * @param newLeaf
	 * @param projectName
	 * @param conn
	 * @throws Exception
	 */
	public void copyLeaf(String oldGroup, String oldLeaf, String newLeaf, String projectName, Connection conn, String userName) throws Exception;
	
	/**
	 * Elements of the result are typed only as Object, so callers must check and cast each one.
	 */
	@Override
	public Vector<Object> getAllExcept(Vector<String> exceptionList, Connection conn, String projectName) throws Exception;
	
	/**
	 * This method and commitCaseInSet, updateCaseInSet and commitCaseArgToSet are the set-editing
	 * calls. Each of them has a connectionless twin further down with the same leading parameters.
	 */
	public void addCaseToSet(TestSet set, TestSet caseT, Connection conn, String projectName) throws Exception;

	
	/**
	 * 批量把一组测试用例添加到测试用例集中
	 * @param set
	 * @param testSet
	 * @return
	 * @throws Exception
	 */
	public boolean commitCaseInSet(TestSet set, TestSet testSet, String userName, Connection conn, String projectName) throws Exception;
	
	/**
	 * 在修改“综合用例集”管理树时，
	 * 修改用例集中用例对应的组件新增顺序的参数名称
	 * @param newSet,修改后的树结点信息
	 * @param oldName,未修改树结点的信息
	 * @param testSet,测试用例集信息
	 */
	public boolean updateCaseInSet(TestSet newSet,TestSet oldName,TestSet testSet, Connection conn, String projectName) throws Exception;
			
	/**
	 * Both arguments are TestSet, with the set first and the case second, so swapping them still
	 * compiles.
	 */
	public void commitCaseArgToSet(TestSet testSet, TestSet testCase, Connection conn, String projectName) throws Exception;
	
	/**
	 * Takes the case as an AbstractCase, while addCaseToSet takes a TestSet.
	 */
	@Override
	public boolean removeCaseInSet(TestSet set, AbstractCase caseT, Connection conn, String projectName) throws Exception;

	@Override
	public boolean updateLeafDesc(String groupName, String leafName, String leafDesc, Connection conn, String projectName) throws Exception;
	
	/**
	 * updateLeafName and updateLeafVersion take identical parameter lists (groupName, oldLeafName,
	 * newLeafName, ...), so calling the wrong one compiles and only the method name tells them
	 * apart.
	 */
	@Override
	public boolean updateLeafName(String groupName, String oldLeafName, String newLeafName, Connection conn, String projectName) throws Exception;
	
	@Override
	public boolean updateLeafVersion(String groupName, String oldLeafName, String newLeafName, Connection conn, String projectName) throws Exception;
	
	@Override
	public void replaceCaseData(TestSet oldSet, String caseName, Vector<Argument> datas, Connection conn, String projectName) throws Exception;
	
	/**
	 * Each returned row is a String array; the ioType values are not defined in this interface.
	 */
	@Override
	public Vector<String[]> getIOArg(TestSet testCase, int ioType, Connection conn, String projectName) throws Exception;

	/**
	 * 继承自接口ITestDAO的方法
	 * @param groupName
	 * @param level
	 * @param conn
	 * @param projectName
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean isGroupExist(String groupName, int level, Connection conn, String projectName) throws Exception;

	
	/**
	 * 获取工程项目中所有测试用例集的分支名
	 * @param conn
	 * @param projectName
	 * @throws Exception
	 */
	@Override
	public Vector<String> getAllGroupName(Connection conn, String projectName) throws Exception;

	/**
	 * 根据给定的测试用例集名称判断测试用例集是否重复
	 * @param setName
	 * @param conn
	 * @param projectName
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean isSetDuplicated(String setName, Connection conn, String projectName) throws Exception;

	/**
	 * The result is declared as AbstractCase, not TestSet.
	 */
	public AbstractCase getTestSetBySetName(String setName, Connection conn, String projectName) throws Exception;

	/**
	 * Takes the connection first and projectName last, unlike most methods here. It declares no
	 * checked exception, so an implementation must report failure through its return value or an
	 * unchecked exception.
	 */
	public TestSet getSetByGroup(Connection conn, String groupName, String projectName);

	/**
	 * Connectionless form of fillTestSet; unlike the Connection form, it declares no checked
	 * exception.
	 */
	public TestSet fillTestSet(String projectName, String userName, TestSet testSet, String groupName);

	/**
	 * From here to isSetDuplicated, the declarations repeat the Connection-taking ones above
	 * without the Connection parameter. isGroupExist is the exception, since it also drops level.
	 */
	@Override
	public Map<SetTreeNode, Vector<TestSet>> getAll(String projectName);

	@Override
	public boolean addGroup(String groupName, String projectName) throws Exception;

	@Override
	public void addLeaf(String groupName, String leafName, String desc, String projectName) throws Exception;

	@Override
	public Vector<Object> getAllExcept(Vector<String> exceptionList, String projectName);

	public void addCaseToSet(TestSet set, TestSet caseT, String projectName) throws Exception;

	public boolean commitCaseInSet(TestSet set, TestSet testSet, String userName, String projectName) throws Exception;

	public boolean updateCaseInSet(TestSet newSet, TestSet oldName, TestSet testSet, String projectName) throws Exception;

	public void commitCaseArgToSet(TestSet testSet, TestSet testCase, String projectName) throws Exception;

	/**
	 * Declares no checked exception, so the boolean result is the only declared failure signal.
	 */
	@Override
	public boolean removeCaseInSet(TestSet set, AbstractCase caseT, String projectName);

	@Override
	public boolean updateLeafDesc(String groupName, String leafName, String leafDesc, String projectName) throws Exception;

	@Override
	public boolean updateLeafName(String groupName, String oldLeafName, String newLeafName, String projectName) throws Exception;

	@Override
	public boolean updateLeafVersion(String groupName, String oldLeafName, String newLeafName, String projectName) throws Exception;

	@Override
	public void replaceCaseData(TestSet oldSet, String caseName, Vector<Argument> datas, String projectName) throws Exception;

	/**
	 * Unlike its Connection twin, declares no checked exception.
	 */
	@Override
	public Vector<String[]> getIOArg(TestSet testCase, int ioType, String projectName);

	/**
	 * Takes no level argument, unlike isGroupExist(String, int, Connection, String).
	 */
	@Override
	public boolean isGroupExist(String groupName, String projectName);

	@Override
	public Vector<String> getAllGroupName(String projectName) throws Exception;

	/**
	 * Declares no checked exception, while the Connection form throws Exception.
	 */
	@Override
	public boolean isSetDuplicated(String setName, String projectName);
	
	
	/**
	 * 根据所选那个父集合类型获取除开此父层的文件夹/集合
	 * @param conn
	 * @param setList
	 * @return Map<SetTreeNode, Vector<TestSet>>
	 */
	public Map<SetTreeNode, Vector<TestSet>> getAllNodeMap(Connection conn, String projectName, String setList)throws Exception; 

	
	/**
	 * 根据所选那个父集合类型获取除开此父层的文件夹/集合
	 * @param conn
	 * @param setList
	 * @param k
	 * @throws Exception
	 */
	public Map<SetTreeNode, Vector<TestSet>> getAllNode(
			Connection conn, String k, String setList) throws Exception;
	
	
	/**
	 * 获取除此父级的分支
	 * 获得全部节点，没有下挂用例
	 * @param names
	 * @param projectName
	 * @param conn
	 * @param setList
	 */
	public Vector<Object> getAllExcept(Vector<String> names,
			String projectName, Connection conn, String setList);
	
	
	/**
	 * 在数据库中查询单个分支下所有的叶子
	 * @param conn
	 * @param projectName
	 * @param groupName
	 */
	public TestSet getAllsetSet(Connection conn, String projectName, String setList, String groupName);

	/**
	 * 添加分支
	 * @param set
	 * @param conn
	 * @param projectName
	 * @throws Exception
	 */
	public void addLeaf(TestSet set, Connection conn, String projectName) throws Exception;
	
	
	
	/**
	 * 复制一个集到新集合
	 * @param groupName
	 * @param leafName
	 * @param conn            数据库连接
	 * @param projectName     项目名
	 */
	public void addSetToSet(String groupName, String leafName, Connection conn, String projectName) throws Exception;

}
