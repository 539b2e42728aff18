/*
 * Turns a Word document's table of contents into a tree of requirement entries. analyzer opens the
 * file through JacobBean and builds a WordParagraph tree from the TOC entries' left indents. It
 * passes the document and tree to jacob.splitWord, then closes the document and quits Word. Last,
 * it turns the tree into ReqBean parents, children and order numbers. Progress is reported per TOC
 * paragraph through the caller's ProgressBean.
 */
package com.lormeria.cbod.flex.service.word;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.lormeria.cbod.flex.service.word.bean.ProgressBean;
import com.lormeria.cbod.flex.service.word.bean.WordParagraph;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public enum WordOperateBiz {
	instance;
	private static Log log = LogFactory.getLog(WordOperateBiz.class);

	public List<ReqBean> analyzer(String path,
			final ProgressBean progress,
			List<File> files) {
		// Returns null for a missing path and, after logging, for any exception; the document is
		// closed before Word quits, and getReq runs only when reading and splitting both finished.
		File f = new File(path);
		if(!f.exists()) return null;
		try {
			JacobBean jacob = new JacobBean();
			WordParagraph root;
			try {
				Dispatch doc = jacob.getDoc(f);
				try {
					root = this.getParagraph(doc,jacob,progress);
					jacob.splitWord(doc, root,progress,files);
				} finally {
					jacob.closeDoc(doc);
				}
			} finally {
				jacob.quit();
			}
			return getReq(root);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Only top-level nodes with a req are kept, and numbering skips the others: reqs A, none, B
	 * get order 1 and 2.
	 */
	private List<ReqBean> getReq(WordParagraph root) {
		List<ReqBean> list = new ArrayList<ReqBean>();
		int index = 1;
		for (WordParagraph wp : root.getChildren()) {
			if (wp.getReq() == null) {
				continue;
			}
			wp.getReq().setParent(null);
			wp.getReq().setOrderId(index++);
			list.add(wp.getReq());
			trimReq(wp);
		}
		return list;
	}

	private void trimReq(WordParagraph node) {
		int index = 1;
		for (WordParagraph wp : node.getChildren()) {
			// When the node itself has no req, none of its children are linked or numbered and the
			// walk stops at this node.
			if (wp.getReq() == null || node.getReq() == null) {
				continue;
			}
			wp.getReq().setOrderId(index++);
			wp.getReq().setParent(node.getReq());
			node.getReq().setChild(wp.getReq());
			trimReq(wp);
		}
	}

	private WordParagraph getParagraph(Dispatch doc,JacobBean jacob,final ProgressBean progress) {
		Long start = System.currentTimeMillis();
		Dispatch paragraphs = null;
		Dispatch tablesOfContents = null;
		int tablesOfContentsCount = 0;
		Dispatch tableOfContents = null;
		Dispatch tableOfContentsRange = null;

		Dispatch paragraph = null;
		Dispatch paragraphRange = null;
		WordParagraph tempNode = null;
		WordParagraph parentNode = null;
		int rangeParagrapnsCount = 0;
		float leftIndent = 0;
		int unit = 12;
		boolean flag = false;
		// 树结构根节点
		WordParagraph root = new WordParagraph(null, "目录");
		Map<Integer, WordParagraph> nodeMap = new HashMap<Integer, WordParagraph>();

		// 读取目录句柄
		tablesOfContents = Dispatch.get(doc, "TablesOfContents").toDispatch();
		// 读取目录数
		tablesOfContentsCount = Dispatch.get(tablesOfContents, "Count")
				.getInt();

		// 如果没有目录就做目录
		if (tablesOfContentsCount == 0) {
			// 插入目录
			jacob.insertToc(doc);
			// Count is read again from the same collection handle so the inserted table is seen.
			tablesOfContentsCount = Dispatch.get(tablesOfContents, "Count")
					.getInt();
		}

		System.out.println("开始读取");
		float minIndent = 0;
		System.out.println(tablesOfContentsCount);
		// 获取每一个目录的分句柄
		for (int i = 0; i < tablesOfContentsCount; i++) {
			System.out.println("---");
			tableOfContents = Dispatch.call(tablesOfContents, "Item",
					new Variant(i + 1)).toDispatch();
			// 获取目录range
			tableOfContentsRange = Dispatch.get(tableOfContents, "Range")
					.toDispatch();
			// 获取目录下的段落目录
			paragraphs = Dispatch.get(tableOfContentsRange, "paragraphs")
					.toDispatch();
			// 获取段落数量
			rangeParagrapnsCount = Dispatch.get(paragraphs, "Count").getInt();
			//初始化总段落数
			progress.setTotalReq(rangeParagrapnsCount);
			System.out.println("目录数: " + rangeParagrapnsCount);
			// Stops one short of the count, so each table's last paragraph never becomes a node
			// and j == count-2 below is the final node.
			for (int j = 0; j < rangeParagrapnsCount-1; j++) {
				//设置当前段落号
				progress.setCurrentReqIndex(j + 1);
				// 获取段落句柄
				paragraph = Dispatch.call(paragraphs, "Item",
						new Variant(j + 1)).toDispatch();
				// 获取行缩进
				leftIndent = Dispatch.get(paragraph, "LeftIndent")
						.getFloat();
				// 获取当前段落range
				paragraphRange = Dispatch.get(paragraph, "Range").toDispatch();
				// 获取当前段落的文本
				String text = Dispatch.get(paragraphRange, "Text").getString();
				System.out.println(text);
				tempNode = new WordParagraph(paragraph, text);
				tempNode.setIndex(i*j + j);
				if (i==tablesOfContentsCount-1 && j == rangeParagrapnsCount-2) {
					tempNode.setEnd(true);
				}

				System.out.println("LeftIndent : " + leftIndent);
				// Indents are measured against the first entry of the first table, which defines
				// the top level.
				if (i == 0 && j == 0) {
					minIndent = leftIndent;
				}
				// The first deeper indent fixes the step, e.g. 0 and 21 give unit 21. Until then
				// unit is 12. A step under one point counts as 1, so the division below cannot fail.
				if (flag == false && minIndent < leftIndent) {
					unit = Math.max(1, (int) (leftIndent - minIndent));
					flag = true;
				}
				// nodeMap holds, per level, the latest node seen there; a top-level entry replaces
				// level 0.
				if (leftIndent == minIndent) {
					root.addChild(tempNode);
					nodeMap.put(0, tempNode);
				} else {
					// The cast applies before integer division: with unit 21, indent 42 gives 2 -
					// 1 = 1, so the parent is the latest level-1 node and the new node is stored
					// at level 2; indent 31.5 gives 31 / 21 - 1 = 0.
					int temp = (int) leftIndent / unit - 1;
					if (temp < 0) {
						temp = 0;
					}
					// Falls back to the nearest shallower level holding a node; if level 0 is
					// empty too, the node hangs from root.
					while (!nodeMap.containsKey(temp) && temp > 0) {
						temp--;
					}
					parentNode = nodeMap.get(temp);
					if (parentNode == null) {
						root.addChild(tempNode);
						nodeMap.put(temp + 1, tempNode);
					} else {
						nodeMap.get(temp).addChild(tempNode);
						nodeMap.put(temp + 1, tempNode);
					}
				}

			}

		}
		nodeMap.clear();
		
		System.out.println("时间:"+(System.currentTimeMillis()-start));
		return root;

	}

}
