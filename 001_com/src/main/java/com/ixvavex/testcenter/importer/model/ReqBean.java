/*
 * Represents one node of a requirement tree, linked to its parent and to a child list created on
 * demand, and carrying import fields such as priority, type, status, lock and path. A node also
 * keeps a name-indexed map of nodes: getReqMap(name, level) looks up or builds a ReqDataItems with
 * default values, and setReqMap must be called to store it. Several setters accumulate instead of
 * replacing: setCount and setReadyCount add to their counters and setRemark appends text.
 */
package com.ixvavex.testcenter.importer.model;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 树结构节点定义，封装节点关系
 */
public class ReqBean {

	private String key;

	private String name;
	private Integer projectId;
	private Integer orderId;
	private Integer parentId;
	// 需求明细
	private StringBuffer remark = new StringBuffer();

	private ReqBean parent;

	/**
	 * Null until setChild, setChildren or addChildren supplies a list.
	 */
	protected List<ReqBean> children = null;

	private int level;

	/**
	 * Accumulator: setCount adds its argument rather than assigning it.
	 */
	private int count = 0;

	private int reqid;

	private String theme;

	/**
	 * Defaults to 1 for beans built here, while getReqMap gives the nodes it creates priority 2.
	 */
	private int priority = 1;

	private int type;

	private int status;

	private Integer rqChildNO;

	private int isUsed = 0;

	private int review = 0;
	private String tier;

	private Date createDate;

	private String createUser;
	private String rqLastMender;

	private String path;

	private boolean isNew = true;

	private Integer lockType;
	private String rqLockUser;

	/** 需求属性 key 属性索引， value 属性值 */
	private Map<Integer, String> attributeMap;

	private String retRBT;

	private List<String> TestXiang;

	private List<String> TestScene;

	private String wordFilePath;

	private String reqCode;
	
	/**
	 * @return retRBT
	 */
	public String getRetRBT() {
		return retRBT;
	}

	/**
	 * @param retRBT
	 *            要设置的 retRBT
	 */
	public void setRetRBT(String retRBT) {
		this.retRBT = retRBT;
	}

	/**
	 * @return TestScene
	 */
	public List<String> getTestScene() {
		return TestScene;
	}

	/**
	 * @param testScene
	 *            要设置的 TestScene
	 */
	public void setTestScene(List<String> testScene) {
		TestScene = testScene;
	}

	/**
	 * @return TestXiang
	 */
	public List<String> getTestXiang() {
		return TestXiang;
	}

	/**
	 * @param testXiang
	 *            要设置的 TestXiang
	 */
	public void setTestXiang(List<String> testXiang) {
		TestXiang = testXiang;
	}

	/**
	 * @return wordFilePath
	 */
	public String getWordFilePath() {
		return wordFilePath;
	}

	/**
	 * @param wordFilePath
	 *            要设置的 wordFilePath
	 */
	public void setWordFilePath(String wordFilePath) {
		this.wordFilePath = wordFilePath;
	}

	public Map<Integer, String> getAttributeMap() {
		return attributeMap;
	}

	public void setAttributeMap(Integer indexKey, String value) {
		if (attributeMap == null) {
			attributeMap = new HashMap<Integer, String>();
		}
		attributeMap.put(indexKey, value);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTier() {
		return tier;
	}

	public void setTier(String tier) {
		this.tier = tier;
	}

	public int getReview() {
		return review;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public void setReview(int review) {
		this.review = review;
	}

	private String description;

	/**
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            要设置的 description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	// 已经生成的结点
	private int readyCount = 0;
	/**
	 * Nodes indexed by name; a later setReqMap with the same name replaces the earlier node.
	 */
	private Map<String, ReqBean> reqMap = new HashMap<String, ReqBean>();

	/**
	 * Returns the stored node for reqName, or a fresh ReqDataItems with priority 2, type 0 and an
	 * empty description. The fresh node is not stored, so callers must pass it to setReqMap to
	 * keep it. The level is set in both cases, so calling this for an existing name also changes
	 * that stored node's level. Stored values are cast to ReqDataItems, so a plain ReqBean put
	 * through setReqMap makes this throw ClassCastException.
	 */
	public ReqDataItems getReqMap(String reqName, int level) {
		ReqDataItems reqNode = (ReqDataItems) this.reqMap.get(reqName);
		if (reqNode == null) {
			reqNode = new ReqDataItems();
			reqNode.setName(reqName);
			reqNode.setPriority(2);
			reqNode.setType(0);
			reqNode.setDescription("");
		}
		reqNode.setLevel(level);
		return reqNode;
	}

	/**
	 * Returns null for an unknown name and creates nothing.
	 */
	public ReqDataItems getReqMap(String reqName) {
		return (ReqDataItems) this.reqMap.get(reqName);
	}

	public boolean isNodeExist(String name) {
		return this.reqMap.get(name) != null;
	}

	/**
	 * Keys by the node's current name; renaming the node later does not move its entry.
	 */
	public void setReqMap(ReqBean reqNode) {
		this.reqMap.put(reqNode.getName(), reqNode);
	}

	public int getReadyCount() {
		return readyCount;
	}

	/**
	 * Adds to the counter: from 0, setReadyCount(2) then setReadyCount(3) leaves 5.
	 */
	public void setReadyCount(int readyCount) {
		this.readyCount += readyCount;
	}

	/**
	 * 构造节点
	 */
	public ReqBean(ReqBean bean) {
		// Copies only key, name, level and count; every other field, including parent, children
		// and the node map, starts at its default.
		this.key = bean.getKey();
		this.name = bean.getName();
		this.level = bean.getLevel();
		this.count = bean.getCount();
	}

	public ReqBean() {

	}

	/**
	 * @return reqid
	 */
	public int getReqid() {
		return reqid;
	}

	/**
	 * @param reqid
	 *            要设置的 reqid
	 */
	public void setReqid(int reqid) {
		this.reqid = reqid;
	}

	/**
	 * 节点名称
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * 节点名称
	 * 
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 需求明细
	 * 
	 * @return the remark
	 */
	public String getRemark() {
		return remark.toString();
	}

	/**
	 * 需求明细
	 * 
	 * @param _remark
	 *            the remark to append
	 */
	public void setRemark(String _remark) {
		// Appends rather than replaces, and ignores null, so repeated calls build the detail text
		// piece by piece.
		if (_remark != null) {
			this.remark.append(_remark);
		}
	}

	/**
	 * @return the parent
	 */
	public ReqBean getParent() {
		return parent;
	}

	/**
	 * @param parent
	 *            the parent to set
	 */
	public void setParent(ReqBean parent) {
		this.parent = parent;
	}

	/**
	 * @return the children
	 */
	public List<ReqBean> getChildren() {
		return children;
	}

	public void setChildren(List<ReqBean> children) {
		this.children = children;
	}

	public void addChildren(List<ReqBean> children) {
		// When a list already exists the given items are added to it; otherwise the given list
		// itself becomes the child list, so later changes through either reference are shared.
		if (this.children != null) {
			this.children.addAll(children);
		} else {
			this.children = children;
		}
	}

	/**
	 * 设置子节点
	 */
	public void setChild(ReqBean value) {
		// Creates an ArrayList on first use.
		if (children == null) {
			children = new ArrayList<ReqBean>();
		}
		children.add(value);
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the counter
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param counter
	 *            the amount to add to the counter
	 */
	public void setCount(int counter) {
		// Adds rather than assigns: a count of 2 followed by setCount(3) gives 5.
		this.count += counter;
	}

	/**
	 * 主题
	 * 
	 * @return theme
	 */
	public String getTheme() {
		return theme;
	}

	public void setTheme(String _theme) {
		theme = _theme;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * 需求类型
	 * 
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(int isUsed) {
		this.isUsed = isUsed;
	}

	public Integer getRqChildNO() {
		return rqChildNO;
	}

	public void setRqChildNO(Integer rqChildNO) {
		this.rqChildNO = rqChildNO;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public Integer getLockType() {
		return lockType;
	}

	public void setLockType(Integer lockType) {
		this.lockType = lockType;
	}

	public String getRqLockUser() {
		return rqLockUser;
	}

	public void setRqLockUser(String rqLockUser) {
		this.rqLockUser = rqLockUser;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public String getRqLastMender() {
		return rqLastMender;
	}

	public void setRqLastMender(String rqLastMender) {
		this.rqLastMender = rqLastMender;
	}

	public String getReqCode() {
		return reqCode;
	}

	public void setReqCode(String reqCode) {
		this.reqCode = reqCode;
	}
}
