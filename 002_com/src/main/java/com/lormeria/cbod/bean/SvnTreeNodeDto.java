/*
 * Builds a file tree from a version-control repository, one node per path. Each node keeps the
 * item's paths, revision, author, update date, message, extension, size, raw bytes and type. Nodes
 * link upward through the parentId string and downward through the children list of the same
 * class, so a tree can be walked from its root. Nothing here keeps the two links consistent, so
 * whoever builds the tree must set both.
 */
package com.lormeria.cbod.bean;

import java.util.List;

/**
 * 路径文件树节点实体
 * 文 件 名：SvnTreeNodeDto.java
 *
 */
public class SvnTreeNodeDto {

	/**节点id**/
	private String id;
	
	/**节点的名称**/
	private String nodeName;
	
	/**节点的工作复件的路径名称**/
	private String nodeWorkCopyPath;
	
	/**节点的仓库路径**/
	private String nodeSvnPath;
	
	/**节点的修订号**/
	private long nodeRevision;
	
	/**节点的作者**/
	private String nodeAuthor ;
	/**节点的更新日期 */
	private String nodeUpdateDate;
	
	/**节点的消息描述 */
	private String nodeMessage;
	
	/**节点的文件扩展名 */
	private String nodeExtension;
	
	/**节点的直接父节点 */
	private String parentId;
	
	/**节点的文件大小 */
	private long nodeSize;
	
	/**节点的文件数据 */
	private byte[] nodeData;
	
	/** 文件类型 */
    private String nodeType;
	
	/**
	 * Null until setChildren is called, so a leaf may carry either null or an empty list depending
	 * on how it was built; code that walks the tree must handle both.
	 */
	private List<SvnTreeNodeDto> children;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public String getNodeWorkCopyPath() {
		return nodeWorkCopyPath;
	}
	public void setNodeWorkCopyPath(String nodeWorkCopyPath) {
		this.nodeWorkCopyPath = nodeWorkCopyPath;
	}
	public String getNodeSvnPath() {
		return nodeSvnPath;
	}
	public void setNodeSvnPath(String nodeSvnPath) {
		this.nodeSvnPath = nodeSvnPath;
	}
	public long getNodeRevision() {
		return nodeRevision;
	}
	public void setNodeRevision(long nodeRevision) {
		this.nodeRevision = nodeRevision;
	}
	public String getNodeAuthor() {
		return nodeAuthor;
	}
	public void setNodeAuthor(String nodeAuthor) {
		this.nodeAuthor = nodeAuthor;
	}
	public String getNodeUpdateDate() {
		return nodeUpdateDate;
	}
	public void setNodeUpdateDate(String nodeUpdateDate) {
		this.nodeUpdateDate = nodeUpdateDate;
	}
	public String getNodeMessage() {
		return nodeMessage;
	}
	public void setNodeMessage(String nodeMessage) {
		this.nodeMessage = nodeMessage;
	}
	public String getNodeExtension() {
		return nodeExtension;
	}
	public void setNodeExtension(String nodeExtension) {
		this.nodeExtension = nodeExtension;
	}
	
	public String getNodeType() {
		return nodeType;
	}
	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}
	
	public List<SvnTreeNodeDto> getChildren() {
		return children;
	}
	public void setChildren(List<SvnTreeNodeDto> children) {
		this.children = children;
	}
	
	/**
	 * The byte array is stored and returned without copying, so writing into the array obtained
	 * from getNodeData changes this node's data.
	 */
	public byte[] getNodeData() {
		return nodeData;
	}
	public void setNodeData(byte[] nodeData) {
		this.nodeData = nodeData;
	}
	
	/**
	 * nodeSize and nodeRevision are primitive longs, so an unset node reads 0 rather than null.
	 * nodeSize is set on its own and is not derived from the length of nodeData.
	 */
	public long getNodeSize() {
		return nodeSize;
	}
	public void setNodeSize(long nodeSize) {
		this.nodeSize = nodeSize;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
