/*
 * Links the nodes into a tree in place by comparing each node's parent id with every other node's
 * id. It returns only the nodes whose parent id matches rootId.
 */
package com.fenrovex.modules.flow.util;

import com.fenrovex.modules.flow.api.entity.TreeEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 将扁平的节点列表组装成树
 */
public class TreeUtil<T extends TreeEntity<T>> {

	/**
	 * 父节点ID等于 rootId 的节点作为根返回，其余节点挂到父节点的 children 下
	 * @param list 全部节点
	 * @param rootId 根节点的父ID，可为空
	 * @return 根节点列表
	 */
	public List<T> bulid(List<T> list, Serializable rootId) {
		List<T> roots = new ArrayList<T>();
		if (list == null) {
			return roots;
		}
		for (T node : list) {
			if (same(node.getParentId(), rootId)) {
				roots.add(node);
			}
			List<T> children = new ArrayList<T>();
			for (T child : list) {
				// Every node scans the whole list, so the work grows with the square of the list
				// size. A node with a null id gets no children, and a node is never its own child.
				if (child != node && node.getId() != null && same(child.getParentId(), node.getId())) {
					children.add(child);
				}
			}
			// A node with no matching children keeps whatever children it had before. Nodes whose
			// parent is neither rootId nor any id in the list attach nowhere and are left out of
			// the result.
			if (!children.isEmpty()) {
				node.setChildren(children);
			}
		}
		return roots;
	}

	private static boolean same(Serializable a, Serializable b) {
		// Ids compare by their string form, so Integer 5 and "5" match, and null matches only
		// null. Example: with rootId null, A(id 1, no parent) is returned as a root and gets
		// B(parent 1) as its child.
		return a == null ? b == null : b != null && String.valueOf(a).equals(String.valueOf(b));
	}
}
