/*
 * Turns a Word document's table of contents into a tree of requirement beans. analyzer opens the
 * file through JacobBean, builds a WordParagraph tree from the indentation of the
 * table-of-contents entries, and lets JacobBean split the document along it. The document is
 * closed and Word is quit before the tree's ReqBeans are linked into parent and child order.
 * Missing files and any exception both yield null.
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

public enum WordOperateBiz {

	/**
	 * Single enum constant used as a stateless singleton.
	 */
	instance;

	public List<ReqBean> analyzer(final String path, ProgressBean progress,
			List<File> files) {

		File f = new File(path);
		if (!f.exists()) {
			return null;
		}

		// The document is closed before Word is quit; if either step throws, the exception is
		// printed after cleanup and null is returned.
		try {
			JacobBean jacob = new JacobBean();
			WordParagraph root;
			try {
				Dispatch doc = jacob.getDoc(f);
				try {
					root = getParagraph(doc, jacob, progress);
					jacob.splitWord(doc, root, progress, files);
				} finally {
					jacob.closeDoc(doc);
				}
			} finally {
				jacob.quit();
			}

			// 得到最终结果
			return getReq(root);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 得到树
	private List<ReqBean> getReq(WordParagraph root) {
		// Only the root's direct children become top-level results; they get no parent and order
		// ids 1, 2, … counted over the children that carry a ReqBean.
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
			// When the node itself has no ReqBean, none of its children are linked, and their
			// subtrees are not visited.
			if (wp.getReq() == null || node.getReq() == null) {
				continue;
			}
			wp.getReq().setOrderId(index++);
			wp.getReq().setParent(node.getReq());
			node.getReq().setChild(wp.getReq());
			trimReq(wp);
		}
	}

	/**
	 * Builds the tree from table-of-contents paragraphs. The first entry's LeftIndent is the top
	 * level, and the first larger indent fixes the step between levels. Each entry is hung under
	 * the most recent node one level up.
	 */
	private WordParagraph getParagraph(Dispatch doc, JacobBean jacob,
			ProgressBean progress) {

		Long start = System.currentTimeMillis();

		Dispatch paragraphs = null; // 段落集合

		Dispatch tablesOfContents = null; // 目录集合
		int tablesOfContentsCount = 0; // 目录集合数量
		Dispatch tableOfContents = null; // 单个目录

		Dispatch paragraph = null; // 段落
		Dispatch paragraphRange = null; // 段落范围

		WordParagraph tempNode = null; // 段落临时节点
		WordParagraph parentNode = null; // 段落父节点

		int rangeParagrapnsCount = 0; // 段落数量

		float leftIndent = 0; // 段落左缩进
		// Default indent step, used until an entry with a larger indent than the first is seen.
		int unit = 12;
		boolean flag = false;

		WordParagraph root = new WordParagraph(null, "目录"); // 段落树根节点

		Map<Integer, WordParagraph> nodeMap = new HashMap<Integer, WordParagraph>();

		// 取目录集合
		tablesOfContents = Dispatch.get(doc, "TablesOfContents").toDispatch();

		// 取目录集合数量
		tablesOfContentsCount = Dispatch.get(tablesOfContents, "Count")
		        .getInt();

		// With no table of contents, JacobBean's insertToc is called and the count is read again
		// from the same collection.
		if (tablesOfContentsCount == 0) {
			jacob.insertToc(doc);
			tablesOfContentsCount = Dispatch.get(tablesOfContents, "Count")
			        .getInt();
		}

		System.out.println("开始读取");

		float minIndent = 0;

		// 目录数量
		System.out.println(tablesOfContentsCount);

		for (int i = 0; i < tablesOfContentsCount; i++) {
			System.out.println("---");
			tableOfContents = Dispatch.call(tablesOfContents, "Item",
			        new Variant(i + 1)).toDispatch();
			Dispatch tableOfContentsRange = Dispatch.get(tableOfContents,
			        "Range").toDispatch();
			paragraphs = Dispatch.get(tableOfContentsRange, "paragraphs")
			        .toDispatch();
			rangeParagrapnsCount = Dispatch.get(paragraphs, "Count").getInt();
			progress.setTotalReq(rangeParagrapnsCount);

			System.out.println("目录数: " + rangeParagrapnsCount);

			// The last paragraph of each table-of-contents range is never read.
			for (int j = 0; j < rangeParagrapnsCount - 1; j++) {
				progress.setCurrentReqIndex(j + 1);
				// 段落对象
				paragraph = Dispatch.call(paragraphs, "Item",
				        new Variant(j + 1)).toDispatch();
				// 段落缩进
				leftIndent = Dispatch.get(paragraph, "LeftIndent").getFloat();

				// 段落内容
				paragraphRange = Dispatch.get(paragraph, "Range").toDispatch();
				String text = Dispatch.get(paragraphRange, "Text").getString();
				System.out.println(text);
				tempNode = new WordParagraph(paragraph, text);
				// The index is i*j+j, for example i=1, j=3 gives 6, so values can repeat across
				// tables.
				tempNode.setIndex(i * j + j);
				// Marks the last entry actually processed (count-2) of the last table as the end.
				if (i == tablesOfContentsCount - 1
				        && j == rangeParagrapnsCount - 2) {
					tempNode.setEnd(true);
				}
				System.out.println("LeftIndent : " + leftIndent);

				if (i == 0 && j == 0) {
					minIndent = leftIndent;
				}

				// The unit is set once, from the first indent deeper than the top; for example top
				// 0 and first deeper 21 give unit 21, floored at 1.
				if (!flag && minIndent < leftIndent) {
					unit = Math.max(1, (int) (leftIndent - minIndent));
					flag = true;
				}

				// 是否为顶级节点
				if (leftIndent == minIndent) {
					// Key 0 always holds the most recent top-level entry.
					root.addChild(tempNode);
					nodeMap.put(0, tempNode);
				}
				else {
					// The cast applies before integer division. With unit 21, indent 21 gives 0,
					// so the parent is key 0 and the node is stored at key 1. Indent 42 gives 1,
					// so the parent is key 1 and the node is stored at key 2.
					int temp = ((int) leftIndent / unit) - 1;
					if (temp < 0) {
						temp = 0;
					}

					// Falls back to the nearest shallower level that exists; if none exists, the
					// entry is attached to the root.
					while (!nodeMap.containsKey(temp) && temp > 0) {
						temp--;
					}

					parentNode = nodeMap.get(temp);
					if (parentNode == null) {
						root.addChild(tempNode);
						nodeMap.put(temp + 1, tempNode);
					}
					else {
						nodeMap.get(temp).addChild(tempNode);
						nodeMap.put(temp + 1, tempNode);
					}
				}
			}
		}

		nodeMap.clear();

		System.out.println("时间:" + (System.currentTimeMillis() - start));

		return root;

	}

}
