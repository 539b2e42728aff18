/*
 * Drives Microsoft Word through JACOB COM automation to read and merge .doc files. A hidden Word
 * instance is started lazily on the calling thread, and its Documents collection is cached with
 * it. Both are dropped together in quitApplication, which also releases the COM thread. Document
 * helpers open and close files through that shared instance, so callers must call quitApplication
 * when they finish. Splitting a document is handed to WordOperateBiz, which runs its own Word
 * session.
 */
package com.lormeria.cbod.flex.service.word;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.lormeria.cbod.flex.service.word.bean.ProgressBean;

import java.io.File;
import java.util.List;

public class WordOperate {

	private static final long serialVersionUID = 1L;
	/**
	 * The lazily started Word instance; null means no session is open, and quitApplication resets
	 * it to null.
	 */
	private ActiveXComponent application;
	/**
	 * Cached Documents collection of the current application; it is cleared whenever the
	 * application is quit, so it never outlives the instance it came from.
	 */
	private Dispatch documents;

	/**
	 * 获取application
	 * 
	 * @return
	 */
	private ActiveXComponent getApplication() {

		// On first use the COM apartment is initialised on this thread before Word is created;
		// later calls reuse the same instance until quitApplication runs.
		if (application == null) {

			ComThread.InitSTA();

			application = new ActiveXComponent("Word.Application"); // 启动word
			application.getObject();

			// 设置word不可视
			application.setProperty("Visible", new Variant(false));
		}

		return application;
	}

	/**
	 * 获取文档集合
	 * 
	 * @return
	 */
	public Dispatch getDocuments() {

		if (documents == null) {

			documents = getApplication().getProperty("Documents").toDispatch();

		}

		return documents;
	}

	/**
	 * 打开一个已有文档
	 * 
	 * @param filePath
	 * @return
	 */
	private Dispatch openDocument(String filePath) {

		// Goes through getDocuments, so opening a file starts Word if no session exists yet.
		Dispatch doc = Dispatch.call(this.getDocuments(), "Open", filePath)
		        .toDispatch();

		return doc;
	}

	/**
	 * 关闭一个文档
	 * 
	 * @param doc
	 */
	private void closeDocument(Dispatch doc) {

		Dispatch.call(doc, "Close");

	}

	/**
	 * 退出应用程序
	 * 
	 */
	public void quitApplication() {

		// 关闭应用程序连接
		if (application != null) {
			// Both fields are nulled so the next call starts a fresh Word instance;
			// ComThread.Release below runs even when no application was ever started.
			application.invoke("Quit");
			application = null;
			documents = null;

		}

		// 释放资源
		ComThread.Release();

	}

	/**
	 * 拆分接口
	 * 
	 * @param path
	 * @return
	 */
	public List<ReqBean> splitDoc(String path, int level,
			ProgressBean progress, List<File> files) {
		// The level argument is not passed on; analysis runs in WordOperateBiz with its own Word
		// session, not this object's application.
		return WordOperateBiz.instance.analyzer(path, progress, files);

	}

	public void inserDoc(String mainPath, String subPath) {
		Dispatch document = null;
		Dispatch paragraphs = null;
		Dispatch item = null;
		Dispatch range = null;
		Dispatch paragraph = null;

		Dispatch subDocument = null;
		Dispatch subSelections = null;

		int count = 0;
		int start = 0;
		int end = 0;

		// Returns silently, with nothing opened, when either file is missing.
		if (!new File(mainPath).exists())
			return;
		if (!new File(subPath).exists())
			return;

		document = openDocument(mainPath);
		try {

		paragraphs = Dispatch.get(document, "Paragraphs").toDispatch();
		// The paste point is found from the paragraph count: select the last paragraph of the main
		// document, then move the selection right so it collapses past that paragraph.
		count = Dispatch.get(paragraphs, "Count").getInt();
		paragraph = Dispatch.call(paragraphs, "Item", new Variant(count))
		        .toDispatch();
		range = Dispatch.call(paragraph, "Range").toDispatch();
		Dispatch.call(range, "Select");
		item = Dispatch.get(application, "Selection").toDispatch();

		Dispatch.call(item, "MoveRight", new Variant(1), new Variant(1));

		// The collapsed selection's range becomes the target that the copied content is pasted
		// into.
		item = Dispatch.get(application, "Selection").toDispatch();
		paragraph = Dispatch.get(item, "Range").toDispatch();

		// ---------------------------------------------------------------------
		// copy
		subDocument = openDocument(subPath);
		// The copied span runs from the Start of the first paragraph to the End of the last
		// paragraph, which covers the whole body of the sub document.
		paragraphs = Dispatch.get(subDocument, "Paragraphs").toDispatch();
		count = Dispatch.get(paragraphs, "Count").getInt();

		item = Dispatch.call(paragraphs, "Item", new Variant(1)).toDispatch();
		range = Dispatch.get(item, "Range").toDispatch();
		start = Dispatch.get(range, "Start").getInt();

		item = Dispatch.call(paragraphs, "Item", new Variant(count))
		        .toDispatch();
		range = Dispatch.get(item, "Range").toDispatch();
		end = Dispatch.get(range, "End").getInt();

		range = Dispatch.call(subDocument, "Range", new Variant(start),
		        new Variant(end)).toDispatch();

		// Copying goes through the Word selection and the clipboard, so the later Paste depends on
		// nothing else touching the clipboard in between.
		Dispatch.call(range, "Select");
		subSelections = Dispatch.get(application, "Selection").toDispatch();
		Dispatch.call(subSelections, "Copy");

		// ---------------------------------------------------------------------

		Dispatch.call(paragraph, "Select");
		Dispatch.call(paragraph, "Paste");

		// Only the main document is saved; the sub document is closed unchanged.
		Dispatch.call(document, "Save");

		} finally {
			// Nested finally closes the sub document even if closing the main one throws;
			// subDocument stays null if opening it failed.
			try {
				closeDocument(document);
			} finally {
				if (subDocument != null)
					closeDocument(subDocument);
			}
		}

	}

	public static void main(String[] args) {

		WordOperate wo = new WordOperate();

		// No Word instance was created, so this only runs ComThread.Release.
		wo.quitApplication();

	}

	public String getFirstParagraphName(String fileName) {
		Dispatch doc = this.openDocument(fileName);
		if (doc == null) {
			return "";
		}
		try {
			Dispatch paragraphs = Dispatch.get(doc, "Paragraphs").toDispatch();
			// 段落对象
			Dispatch paragraph = Dispatch.call(paragraphs, "Item", Integer.valueOf(1))
			        .toDispatch();
			Dispatch rang = Dispatch.get(paragraph, "Range").toDispatch();
			String text = Dispatch.get(rang, "Text").toString();
			// Trimming drops the paragraph mark at the end of Word paragraph text, along with
			// surrounding whitespace.
			if (text != null) {
				text = text.trim();
			}
			return text;

		} finally {
			// Closing and quitting here means every call starts and ends its own Word session.
			closeDocument(doc);
			quitApplication();
		}
	}

}
