/*
 * Represents a component as a test case node holding its own child list, runtime listeners and the
 * last logged result. add, remove, getChildCount and getIndex all work on one Vector, so they
 * agree on order. logResult replaces the stored ComResult, which getResult returns and clearResult
 * drops. The allow-error flag lives on the parent case: setContinueToRun can only clear it, and
 * isContinueToRun reads it back.
 */
package com.lormeria.component;

import com.ralrivo.tc.runner.ComResult;
import com.ralrivo.tc.testcase.AbstractCase;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class ComponentTreeNode extends AbstractCase {

	private int comId;
	
	private int rqid;
	private Vector<AbstractCase> childCases = new Vector<AbstractCase>();
	/**
	 * A HashSet, so registering the same listener twice keeps one entry.
	 */
	private Set<IComRuntimeListener> icrls = new HashSet<IComRuntimeListener>();
	private ComResult comResult;
	private int extendCompId;
	
	public int getComId() {
		return comId;
	}
	public void setComId(int id) {
		this.comId = id;
	}
	public int getExtendCompId() {
		return extendCompId;
	}
	public void setExtendCompId(int extendCompId) {
		this.extendCompId = extendCompId;
	}
	public ComponentTreeNode(String name){
		this.setName(name);
	}
	public ComponentTreeNode(){}
	public String toString(){return getName();}
		
	public int getRqid() {
		return rqid;
	}
	public void setRqid(int rqid) {
		this.rqid = rqid;
	}
	/**
	 * Removes by equality from the child list; a node that is not a child leaves the list
	 * unchanged.
	 */
	public void remove(MutableTreeNode child){
		childCases.remove(child);
	}
	
	public int getChildCount() {
		return childCases.size();
	}
	
	public int getIndex(TreeNode child) {
		return childCases.indexOf(child);
	}
	
	
	public void caseStateChanged(AbstractCase tcase) {
	}
	
	/**
	 * Recurses up through getParent, counting nodes in depth, then fills the array from the end on
	 * the way back. For C under B under root A, the call reaches null with depth 3, allocates
	 * three slots and places A at 0, B at 1 and C at 2. A null start with depth 0 returns null.
	 */
	protected TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
		TreeNode[] retNodes;
		if(aNode == null) {
			if(depth == 0) {
				return null;
			}
			else {
				retNodes = new TreeNode[depth];
			}
		}
		else {
			depth++;
			retNodes = getPathToRoot(aNode.getParent(), depth);
			retNodes[retNodes.length - depth] = aNode;
		}
		return retNodes;
	}
	
	public void add(AbstractCase tcase) {
		childCases.add(tcase);
	}

	
	public String[][] getData() {
		String[][] d = new String[data.size()][];
		Iterator<Map.Entry<String,Object>> i = data.entrySet().iterator();
		int j = 0;
		while (i.hasNext()) {
			Map.Entry<String,Object> me = i.next();
			// Values are cast to String, so a non-String value throws ClassCastException; row
			// order follows the map's iteration order.
			d[j++] = new String[]{me.getKey(), (String)me.getValue()};
		}
		return d;
	}

	public Map<String,Object> getDataMap(){
		return this.data;
	}

	
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException cnse) {
			cnse.printStackTrace();
			// A refused clone yields null, so callers must check for it.
			return null;
		}
	}


	public void setRunnerId(int runnerId) {
		this.runnerId = runnerId;
	}

	@Override
	public synchronized void setState(int state) {
		
		super.setState(state);
	}

	public void addComRuntimeListener(IComRuntimeListener icrl) {
		this.icrls.add(icrl);
	}
	
	public void removeComRuntimeListener(IComRuntimeListener icrl) {
		this.icrls.remove(icrl);
	}

	public void logResult(Vector<String> logmsg, Vector<String> errmsg
			, Vector<String> imgnames, Vector<byte[]> imgs,
			Vector<byte[]> files,Vector<byte[]> videos,
			Vector<String> lognames, Vector<byte[]> logs) {
		// Each call builds a new ComResult, discarding the previous one.
		comResult = new ComResult(this);
		comResult.setLogmsgs(logmsg);
		comResult.setErrmsgs(errmsg);
		comResult.setImages(imgs);
		comResult.setImgnames(imgnames);
		comResult.setFiles(files);
		comResult.setVideos(videos);
		comResult.setLogs(logs);
		comResult.setLognames(lognames);
	}
	
	public ComResult getResult() {
		return comResult;
	}
	
	public void clearResult() {
		this.comResult = null;
	}
	
	/**
	 * 判断当前用例是否需要继续执行
	 */
	public boolean isContinueToRun() {
		return this.getACParent().isAllowError();
	}
	
	/**
	 * 设置当前用例为不需要继续执行下去,遇错即停
	 */
	public void setContinueToRun() {
		if (data.containsKey("tc_allowerror")
				&& "0".equals(getDataItem("tc_allowerror"))) {
			this.getACParent().setAllowError(false);
		} 
	}

	
}
