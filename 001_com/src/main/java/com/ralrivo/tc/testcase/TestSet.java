/*
 * Models a named group of test cases as a Swing-style tree node whose children are kept in a
 * Vector, and tracks how many of them are ready, queued, running, succeeded, failed or failed a
 * check. Children report state changes through caseStateChanged, which moves counts between the
 * tallies and raises the check flag. The remaining fields hold per-run settings such as data
 * source, server, work lines and task details. The set also builds SQL WHERE-clause fragments from
 * the parallel selectCases and selectCaseName lists, and caches each fragment after its first
 * build.
 */
package com.ralrivo.tc.testcase;

import com.ixvavex.agent.vo.WorkLineVo;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class TestSet extends AbstractCase implements Serializable {
	private boolean distribute = true;
	private String group = null;
	/**
	 * Insertion order is child order; getIndex, getChildAt and getCase(int) all index into this
	 * vector.
	 */
	private Vector<AbstractCase> childCases = new Vector<AbstractCase>();
	private int total = 0;
	private int failedCases = 0;
	private int successCases = 0;
	private int readyCases = 0;
	private int runningCases = 0;
	private int inqueueCases = 0;
	private int checkFailedCases = 0;
	private int totalCheck = 0;
	/**
	 * -1 until a run id is assigned through setRqid.
	 */
	private int rqid = -1;
	private String tableName = null;
	private String runName = null;
	private boolean check = true;
	private String typeTest;
	private int runSequence = 0;
	private boolean initialized = false;
	private  String datasource =null;
	private boolean planinialized =false;
	private List<Integer> dataPkIdList = null;
	private List<String>  selectCases;
	private List<String>  selectCaseName;
	private String serverId;
	private String cuurentProID;
	private List<WorkLineVo> avaliableWorkLine;
	private String avaiableExcecuteIpStr = "";
	private boolean isaddToDb = false;
	private List<String[]> taskProjectInfo;
	private String taskLogName;
	private Integer taskId;
	
	public List<String[]> getTaskProjectInfo() {
		return taskProjectInfo;
	}

	public void setTaskProjectInfo(List<String[]> taskProjectInfo) {
		this.taskProjectInfo = taskProjectInfo;
	}

	public String getTaskLogName() {
		return taskLogName;
	}

	public void setTaskLogName(String taskLogName) {
		this.taskLogName = taskLogName;
	}

	public Integer getTaskId() {
		return taskId;
	}

	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}

	public String getCuurentProID() {
		return cuurentProID;
	}

	public void setCuurentProID(String cuurentProID) {
		this.cuurentProID = cuurentProID;
	}

	public List<String> getSelectCaseName() {
		return selectCaseName;
	}

	public void setSelectCaseName(List<String> selectCaseName) {
		this.selectCaseName = selectCaseName;
	}

	private int pkId = 0;

	public TestSet() {
		super();
	}

	public TestSet(String group, String name, String table) {
		super();
		setGroup(group);
		setName(name);
		setTableName(table);
	}

	public TestSet(TestSet parent, String name, String clazz, String role,
			String data) {
		super(parent, name, clazz, 1, role, data);
	}

	public boolean canDistribute() {
		return distribute;
	}

	public void setDistribute(boolean loadLeveling) {
		this.distribute = loadLeveling;
	}

	public boolean isDistribute() {
		return distribute;
	}

	public void addCase(AbstractCase tcase) {
		childCases.add(tcase);
		// Links the child back to this set, so parent-based walks such as getPathToRoot can reach
		// it.
		tcase.setACParent(this);
	}

	/**
	 * Matches names exactly and case-sensitively, unlike getChild, and returns the first match or
	 * null; every child must have a non-null name.
	 */
	public AbstractCase getCase(String name) {
		Iterator iter = childCases.iterator();
		while (iter.hasNext()) {
			AbstractCase tcase = (AbstractCase) iter.next();
			if (tcase.getName().equals(name)) {
				return tcase;
			}
		}
		return null;
	}

	public Vector<AbstractCase> getChildren() {
		return childCases;
	}

	public AbstractCase getCase(int index) {
		// Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0..size-1,
		// whereas getChildAt returns null for a too-large index.
		return childCases.elementAt(index);
	}

	/**
	 * Remove case.
	 *
	 * @param name the name
	 */
	public void removeCase(String name) {
		// Only the first child with the given name is removed; the break stops the enumeration
		// right after the vector is changed.
		Enumeration e = childCases.elements();
		while (e.hasMoreElements()) {
			AbstractCase ac = (AbstractCase) e.nextElement();
			if (ac.getName().equals(name)) {
				childCases.remove(ac);
				break;
			}

		}
	}

	/** Remove all cases. */
	public void removeAllCases() {
		childCases.clear();
	}

	public synchronized void caseStateChanged(AbstractCase tcase) {
		// Ready, queued and running are changed step by step, so each child must report its states
		// in order. Example: a child that goes 0, 5, 1, 2 leaves ready +1-1, inqueue +1-1, running
		// +1-1 and success +1. Only runningCases is kept from going below zero.
		int state = tcase.getState();
		// 2: success, 3: failed, 4: check failed, 1: running, 0: ready, 5: in queue
		if (state == 2
				|| state == 3 || state == 4) {
			if (state == 3) {
				failedCases++;
			} else if (state == 2) {
				successCases++;
			} else if (state == 4) {
				checkFailedCases++;
			}
			if (runningCases > 0) {
				runningCases--;
			}

		} else if (state == 1) {
			runningCases++;
			this.inqueueCases--;
		} else if (state == 0) {
			readyCases++;
		} else if (state == 5) {
			this.inqueueCases++;
			this.readyCases--;
			
		}
		// The check flag is set after every report, including states not handled above.
		this.setCheck(true);
	}

	/** Task status functions. */
	public int getRunningCount() {
		return runningCases;
	}

	public int getInQueueCount() {
		return inqueueCases;
	}

	public int getReadyCount() {
		return readyCases;
	}

	public int getFailedCount() {
		return failedCases;
	}

	public int getSuccessCount() {
		return successCases;
	}

	public int getCheckFailedCount() {
		return checkFailedCases;
	}

	public void setRunningCount(int c) {
		runningCases = c;
	}

	public void setReadyCount(int c) {
		readyCases = c;
	}

	public void setFailedCount(int c) {
		failedCases = c;
	}

	public void setSuccessCount(int c) {
		successCases = c;
	}

	public void setCheckFailedCount(int c) {
		checkFailedCases = c;
	}

	public boolean isLeaf() {
		// A set that has a group is reported as a leaf, however many children it holds.
		if (this.getGroup() != null) {
			return true;
		} else {
			return false;
		}
	}

	public int getChildCount() {
		return childCases.size();
	}

	/* 所有节点都可以拥有子节点 */
	public boolean getAllowsChildren() {
		return true;
	}

	public Enumeration children() {
		// Only clearChildren makes the vector null; after that, this is the only child method that
		// checks for null.
		if (childCases == null) {
			return null;
		}
		return Collections.enumeration(childCases);
	}

	public void clearChildren() {
		if (childCases != null) {
			childCases.clear();
			// After this, addCase, getChildCount and the other child accessors have no vector to
			// use, so the set must not be used as a parent again.
			childCases = null;
		}
	}

	/* 返回子节点在列表中的序号 */
	public int getIndex(TreeNode node) {
		int i = 0;
		for (Iterator iter = childCases.iterator(); iter.hasNext();) {
			AbstractCase tcase = (AbstractCase) iter.next();
			// Uses the child's equals method, and returns -1 when no child matches.
			if (tcase.equals(node)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	public AbstractCase getChild(String name) {
		for (Iterator<AbstractCase> iter = childCases.iterator(); iter.hasNext();) {
			AbstractCase ac = iter.next();
			if (ac.getName().equalsIgnoreCase(name)) {
				return ac;
			}

		}
		return null;
	}

	/* 返回指定index对应的节点对象 */
	public AbstractCase getChildAt(int childIndex) {
		// A negative index still passes this check and makes the vector throw.
		if (childCases.size() > childIndex) {
			return childCases.get(childIndex);
		}
		return null;
	}

	public void remove(int index) {
		
		childCases.remove(index);

	}

	public void remove(MutableTreeNode node) {
		childCases.remove(node);
	}

	public void setUserObject(Object object) {

	}

	/**
	 * Builds a set with two child sets; prints nothing.
	 */
	public static void main(String[] args) {
		TestSet ts1, ts2, ts3;
		ts1 = new TestSet(null, "test1", "test1", "test1","test1");
		ts2 = new TestSet(null, "test1", "test1", "test1","test1");
		ts3 = new TestSet(null, "test1", "test1", "test1","test1");
		ts1.addCase(ts2);
		ts1.addCase(ts3);
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	@Override
	public String toString() {
		return this.getName();
	}

	protected TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
		TreeNode[] retNodes;
		// This method recurses, traversing towards the root in order
		// size the array. On the way back, it fills in the nodes,
		// starting from the root and working back to the original node.

		/*
		 * Check for null, in case someone passed in a null node, or they passed
		 * in an element that isn't rooted at root.
		 */
		if (aNode == null) {
			if (depth == 0) {
				return null;
			} else {
				// The walk has gone past the root, and depth now counts every node on the path, so
				// this sets the array size.
				retNodes = new TreeNode[depth];
			}
		} else {
			depth++;
			retNodes = getPathToRoot(aNode.getParent(), depth);
			// Slots are filled on the way back up. Example: for C under B under root A, the calls
			// reach null with depth 3, then put A at 3-3=0, B at 3-2=1 and C at 3-1=2, giving [A,
			// B, C].
			retNodes[retNodes.length - depth] = aNode;
		}
		return retNodes;
	}

	public int getRqid() {
		return rqid;
	}

	public void setRqid(int rqid) {
		this.rqid = rqid;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setReadyCaseCount(int num) {
		this.readyCases = num;

	}

	@Override
	public Object clone() {
		TestSet newSet = null;
		try {
			// Each field set afterwards is copied as a reference, so the clone and the original
			// share the same selectCases and selectCaseName lists.
			newSet = (TestSet) super.clone();
			newSet.setDistribute(this.isDistribute());
			newSet.setRqid(this.getRqid());
			newSet.setTableName(this.getTableName());
			newSet.setSetName(this.getSetName());
			newSet.setTypeTest(this.getTypeTest());
			newSet.setPlaninialized(this.isPlaninialized());
			newSet.setSelectCases(selectCases);
			newSet.setSelectCaseName(this.selectCaseName);
		} catch (Exception e) {
			// Any failure in cloning is printed, and the caller gets null.
			e.printStackTrace();
			return null;
		}

		return newSet;
	}

	public int getTotalCheck() {
		return totalCheck;
	}

	public void setTotalCheck(int totalCheck) {
		this.totalCheck = totalCheck;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public String getTypeTest() {
		return typeTest;
	}

	public void setTypeTest(String typeTest) {
		this.typeTest = typeTest;
	}

	public String getRunName() {
		return runName;
	}

	private String startTime;
	
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	private String exceptEndTime;
	
	public String getExceptEndTime() {
		return exceptEndTime;
	}

	public void setExceptEndTime(String exceptEndTime) {
		this.exceptEndTime = exceptEndTime;
	}

	@Override
	public String getTypeName() {
		// Only types 0, 1 and 2 have names in the inherited typeNames array; any other type gives
		// null.
		if (this.getType() == 0) {
			return typeNames[0];
		} else if (this.getType() == 1) {
			return typeNames[1];
		} else if (this.getType() == 2) {
			return typeNames[2];
		} else {
			return null;
		}
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public boolean isPlaninialized() {
		return planinialized;
	}

	public void setPlaninialized(boolean planinialized) {
		this.planinialized = planinialized;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setFailedCases(int failedCases) {
		this.failedCases = failedCases;
	}

	public void setSuccessCases(int successCases) {
		this.successCases = successCases;
	}

	public void setReadyCases(int readyCases) {
		this.readyCases = readyCases;
	}

	public void setRunningCases(int runningCases) {
		this.runningCases = runningCases;
	}

	public void setInqueueCases(int inqueueCases) {
		this.inqueueCases = inqueueCases;
	}

	public void setCheckFailedCases(int checkFailedCases) {
		this.checkFailedCases = checkFailedCases;
	}

	public int getRunSequence() {
		return runSequence;
	}

	public void setRunSequence(int runSequence) {
		this.runSequence = runSequence;
	}

	public int getPkId() {
		return pkId;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
	}

	public void logResult(String[] logmsg, String[] errmsg, String[] imgnames,
			byte[][] images, byte[][] files, byte[][] videos) {

	}

	public List<Integer> getDataPkIdList() {
		return dataPkIdList;
	}

	public void setDataPkIdList(List<Integer> dataPkIdList) {
		this.dataPkIdList = dataPkIdList;
	}

	public List<String> getSelectCases() {
		return selectCases;
	}

	public void setSelectCases(List<String> selectCases) {
		this.selectCases = selectCases;
	}

	public String getServerId() {
		// A set with no server assigned reports "0".
		return serverId==null?"0":serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public List<WorkLineVo> getAvaliableWorkLine() {
		return avaliableWorkLine;
	}

	public void setAvaliableWorkLine(List<WorkLineVo> avaliableWorkLine) {
		this.avaliableWorkLine = avaliableWorkLine;
	}

	public String getAvaiableExcecuteIpStr() {
		return avaiableExcecuteIpStr;
	}

	public void setAvaiableExcecuteIpStr(String avaiableExcecuteIpStr) {
		this.avaiableExcecuteIpStr = avaiableExcecuteIpStr;
	}

	public boolean isIsaddToDb() {
		return isaddToDb;
	}

	public void setIsaddToDb(boolean isaddToDb) {
		this.isaddToDb = isaddToDb;
	}

	// Doubles single quotes so a value cannot end the SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Null means the fragment has not been built yet; once built it is never reset, so later
	 * changes to selectCases are not reflected.
	 */
	private String tableNameString =null;

	public String getSelectCaseTableNameString() {
		if(tableNameString == null){
			StringBuffer condition = new StringBuffer();
			// An empty or null list caches the empty string, so nothing is added to the query.
			if(selectCases != null && selectCases.size() > 0){
				condition.append(" and (");
				for(int i= 0; i < selectCases.size(); i++){
					if(i > 0){
						condition.append(" or");
					}
					// Pairs the i-th table with the i-th case name, so selectCaseName needs at
					// least as many entries as selectCases. Example: tables [T1, T2] with names
					// [a, b] give " and ( (ast.table_name='T1' and ast.case_name='a') or
					// (ast.table_name='T2' and ast.case_name='b'))".
					condition.append(" (ast.table_name='").append(escapeSql(selectCases.get(i))).append("'").append(" and ast.case_name='").append(escapeSql(selectCaseName.get(i))).append("')");
				}
				condition.append(")");
			}
			
			tableNameString = condition.toString();
		}
		
		return tableNameString;
	}
	
	/**
	 * Cached like tableNameString, and never rebuilt after the first call.
	 */
	private String caseNameString =null;

	public String getSelectCaseCaseNameString() {
		if(caseNameString == null){
			StringBuffer condition = new StringBuffer();
			if( selectCaseName != null && selectCaseName.size() > 0){
				condition.append(" and (");
				for(int i= 0; i < selectCaseName.size(); i++){
					
					if(i > 0){
						condition.append(" or");
					}
					// Example: names [a, b] give " and ( case_name='a' or case_name='b')"; unlike
					// the table fragment, there is no ast. prefix here.
					condition.append(" case_name='").append(escapeSql(selectCaseName.get(i))).append("'");
				}
				condition.append(")");
			}
			
			caseNameString = condition.toString();
		}
		
		return caseNameString;
	}
	
}
