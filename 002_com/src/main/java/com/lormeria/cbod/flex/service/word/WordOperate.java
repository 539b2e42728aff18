/*
 * Drives a hidden Word instance through JACOB COM calls to read a document's first paragraph and
 * to append one document's content to another; splitting is handed to WordOperateBiz. The Word
 * application and its Documents collection are created on first use and cached in fields.
 * quitApplication drops both, so the next open starts a fresh Word. The STA setup in
 * getApplication and the Release in quitApplication both apply to the calling thread.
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WordOperate
{
	private static Log log = LogFactory.getLog(WordOperate.class);
	private static final long serialVersionUID = 1L;
	private ActiveXComponent application;
	private Dispatch documents;
	/**
	 * Word starts only while the field is null, with Visible false so no window appears.
	 */
	private ActiveXComponent getApplication()
	{
		if(application == null)
		{
			ComThread.InitSTA();
			application = new ActiveXComponent("Word.Application");
			application.getObject();
			application.setProperty("Visible", new Variant(false));
		}
		return application;
	}

	public Dispatch getDocuments()
	{
		if(documents == null)
		{
			documents = getApplication().getProperty("Documents").toDispatch();
		}
		return documents;
	}

	private Dispatch openDocument(String filePath)
	{
		Dispatch doc = Dispatch.call(getDocuments(), "Open", filePath)
				.toDispatch();
		return doc;
	}

	private void closeDocument(Dispatch doc)
	{
		Dispatch.call(doc, "Close");
	}

	/**
	 * With no Word started, only the COM thread release runs; documents is cleared too so
	 * getDocuments cannot return a handle of the closed instance.
	 */
	public void quitApplication()
	{
		if(application != null)
		{
			application.invoke("Quit");
			application = null;
			documents = null;
		}
		ComThread.Release();
	}
	/**
	 * Works through WordOperateBiz's own JacobBean rather than this object's Word; the result is
	 * null for a missing file or any failure.
	 */
	public List<ReqBean> splitDoc(final String path,int level,final ProgressBean progress,List<File> files)
	{
		return WordOperateBiz.instance.analyzer(path,progress,files);
	}
	/**
	 * Appends the whole of subPath to the end of mainPath and saves mainPath; returns quietly if
	 * either file is missing.
	 */
	public void inserDoc(String mainPath,String subPath)
	{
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
		if(!new File(mainPath).exists()) return;
		if(!new File(subPath).exists()) return;
		// Opening first also starts Word, which the Selection reads below need because they use
		// the application field directly.
		document = this.openDocument(mainPath);
		try
		{
		paragraphs = Dispatch.get(document, "Paragraphs").toDispatch();
		count = Dispatch.get(paragraphs, "Count").getInt();
		paragraph = Dispatch.call(paragraphs, "Item", new Variant(count))
				.toDispatch();

		range = Dispatch.call(paragraph, "Range").toDispatch();
		Dispatch.call(range, "Select");
		item = Dispatch.get(application, "Selection").toDispatch();

		// Unit 1 with Count 1 moves the selection one character right, off the selected last
		// paragraph; that selection's range is the paste target.
		Dispatch.call(item, "MoveRight", new Variant(1), new Variant(1));
		item = Dispatch.get(application, "Selection").toDispatch();
		paragraph = Dispatch.get(item, "Range").toDispatch();
		subDocument = this.openDocument(subPath);
		paragraphs = Dispatch.get(subDocument, "Paragraphs").toDispatch();
		count = Dispatch.get(paragraphs, "Count").getInt();
		item = Dispatch.call(paragraphs, "Item",new Variant(1)).toDispatch();
		range = Dispatch.get(item, "Range").toDispatch();
		// Start of the first paragraph to End of the last spans the whole sub document, e.g. 0 and
		// 350 give Range(0, 350), copied through the clipboard.
		start = Dispatch.get(range, "Start").getInt();
		item = Dispatch.call(paragraphs, "Item",new Variant(count)).toDispatch();
		range = Dispatch.get(item, "Range").toDispatch();
		end = Dispatch.get(range, "End").getInt();
		range = Dispatch.call(subDocument, "Range",new Variant(start),
				new Variant(end)).toDispatch();
		Dispatch.call(range, "Select");
		subSelections = Dispatch.get(application, "Selection").toDispatch();
		Dispatch.call(subSelections, "Copy");
		Dispatch.call(paragraph, "Select");
		Dispatch.call(paragraph, "Paste");
		Dispatch.call(document, "Save");
		}
		finally
		{
			// The sub document is closed even if closing the main one throws; it stays null when
			// failure came before it opened.
			try
			{
				this.closeDocument(document);
			}
			finally
			{
				if(subDocument != null)
					this.closeDocument(subDocument);
			}
		}
	}

	public static void main(String[] args)
	{
		WordOperate wo = new WordOperate();
		wo.quitApplication();

	}
	/**
	 * The text is trimmed of paragraph 1's end mark; once the document is open, Word is quit even
	 * on failure.
	 */
	public String getFirstParagraphName(final String fileName)
	{
		Dispatch doc = this.openDocument(fileName);
		if(doc == null)
		{
			return "";
		}
		
		try
		{
			String text = null;
			Dispatch paragraphs = Dispatch.get(doc, "Paragraphs").toDispatch();
			Dispatch paragraph = Dispatch.call(paragraphs, "Item",
					Integer.valueOf(1)).toDispatch();
			Dispatch rang = Dispatch.get(paragraph, "Range").toDispatch();
			text = Dispatch.get(rang, "Text").toString();
			if(text != null)
			{
				text = text.trim();
			}

			return text;
		}
		finally
		{
			this.closeDocument(doc);
			this.quitApplication();
		}
		
	}

}
