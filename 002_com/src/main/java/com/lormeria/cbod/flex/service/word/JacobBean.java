/*
 * Drives Word through the JACOB COM bridge to split a document into sections, convert documents to
 * HTML and rebuild Word files from HTML. One instance holds a lazily started, hidden Word
 * application. quit closes Word and releases the COM thread, and linkCount and htmlToWord call
 * quit themselves, so the next call starts Word again through getApplication. Splitting walks a
 * WordParagraph tree. It follows each paragraph's first hyperlink, selects the target span, copies
 * it into a new .doc under temp and records a ReqBean per node. HTML export rewrites img src
 * attributes to a fixed web path per project.
 */
package com.lormeria.cbod.flex.service.word;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.lormeria.cbod.flex.service.word.bean.ProgressBean;
import com.lormeria.cbod.flex.service.word.bean.WordParagraph;
import com.lormeria.cbod.servlet.SessionConfigListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JacobBean {
	private static Log log = LogFactory.getLog(JacobBean.class);
	/**
	 * Created on first use by getApplication and set to null by quit. copyWordToNewFile,
	 * selectWord and insertToc read it directly, so Word must already have been started through
	 * getDoc or getDocuments.
	 */
	private ActiveXComponent application;
	@SuppressWarnings("unused")
	private Dispatch wordObject;
	private Dispatch documents;
	public static String RealPath;

	/**
	 * Also recreates Word when the COM pointer is zero. ComThread.InitSTA prepares the calling
	 * thread for COM, and it is paired with ComThread.Release in quit.
	 */
	private ActiveXComponent getApplication() {
		if (application == null || application.m_pDispatch == 0) {
			ComThread.InitSTA();
			application = new ActiveXComponent("Word.Application");
			application.setProperty("Visible", new Variant(false));
			wordObject = application.getObject();
		}

		return application;
	}

	/**
	 * Leaves both fields null, so the next getApplication call starts a fresh Word process.
	 */
	public void quit() {
		if (documents != null) {
			Dispatch.call(documents, "Close");
			documents = null;
		}

		if (application != null) {
			application.invoke("Quit", new Variant[] {});
			application = null;
		}

		ComThread.Release();
	}

	/**
	 * Returns the cached collection only while it still has a live pointer. Otherwise it makes
	 * sure Word is running and reads the Documents property anew, without storing it.
	 */
	private Dispatch getDocuments() {
		if (documents != null && documents.m_pDispatch != 0) {
			return documents;
		}

		getApplication();
		return application.getProperty("Documents").toDispatch();
	}

	/**
	 * Opens the file in the shared Word instance and returns its document dispatch, or null if
	 * Word raises an error, which is only logged.
	 */
	public Dispatch getDoc(File f) {
		try {
			return Dispatch.call(getDocuments(), "Open", f.getAbsolutePath())
					.toDispatch();
		}catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Accepts null, so the result of getDoc can be passed straight in.
	 */
	public void closeDoc(Dispatch doc) {
		if (doc == null) {
			return;
		}

		Dispatch.call(doc, "Close");
	}

	/**
	 * Splits the children of node, recursively, into separate .doc files in a temp directory
	 * relative to the working directory. Every created file is appended to files, and the
	 * directory itself is appended after all of its files. progress receives task names and a
	 * growing parse length.
	 */
	public void splitWord(Dispatch doc, WordParagraph node,
			ProgressBean progress, List<File> files) {
		String parentPath = "temp".concat(File.separator);
		File f = new File(parentPath);

		if (!f.exists()) {
			f.mkdirs();
		}

		doSplitWord(parentPath, node, doc, progress, files);
		files.add(f);
	}

	/**
	 * Handles each child in order. selectWord leaves the child's section selected in Word and
	 * returns its ReqBean or null, the new file's path is stored on that bean, and
	 * copyWordToNewFile copies the current selection into the file. Non-leaf children are then
	 * recursed into, so files fills in pre-order.
	 */
	private void doSplitWord(String parentPath, WordParagraph node,
			Dispatch doc, ProgressBean progress, List<File> files) {
		List<WordParagraph> children = node.getChildren();
		ReqBean req = null;
		File f = null;
		String path = null;

		for (WordParagraph wp : children) {
			req = selectWord(wp, doc, progress);
			// The name is parentPath plus the current nanoTime value, e.g. temp/123456789.doc.
			f = new File(parentPath.concat(System.nanoTime() + "").concat(
					".doc"));
			progress.setTaskName(f.getName());
			path = f.getAbsolutePath();
			files.add(f);

			if (req != null) {
				req.setWordFilePath(path);
			}

			copyWordToNewFile(path, doc);

			if (!wp.isLeaf()) {
				doSplitWord(parentPath, wp, doc, progress, files);
			}
		}
	}

	/**
	 * Works on whatever Word's Selection is at call time. It copies the selection to the
	 * clipboard, adds a blank document and pastes at its insertion point, then saves the new
	 * document under path and closes it. Activate is needed so that the second Selection lookup
	 * refers to the new document rather than the source.
	 */
	private void copyWordToNewFile(String path, Dispatch doc) {
		Dispatch selection = null;
		selection = Dispatch.get(application, "Selection").toDispatch();

		Dispatch.call(selection, "Copy");
		
		Dispatch newDocument = null;
		Dispatch documents = getDocuments();
		
		newDocument = Dispatch.call(documents, "Add").toDispatch();
		Dispatch.call(newDocument, "Activate");

		selection = Dispatch.get(application, "Selection").toDispatch();

		Dispatch parseRange = Dispatch.get(selection, "Range").toDispatch();
		Dispatch.call(parseRange, "Paste");
		Dispatch.call(newDocument, "SaveAs", new Variant(path));
		closeDoc(newDocument);
	}

	/**
	 * Finds the span of the source document that node points to, selects it and builds a ReqBean
	 * from its text. The bean is stored on node and returned. Null means the paragraph had no
	 * link, the link could not be followed, or an error occurred.
	 */
	private ReqBean selectWord(WordParagraph node, Dispatch doc,
			ProgressBean progress) {
		if (node == null) {
			return null;
		}
		int start = 0;
		int end = 0;
		Dispatch para = node.getContent();
		Dispatch range = Dispatch.get(para, "Range").toDispatch();
		String text = Dispatch.get(range, "Text").getString();
		progress.setTaskName("当前任务："
				.concat(text));
		// Each node adds 2 to the progress value, capped at 70; e.g. 67 becomes 69, and 69 becomes
		// 70, not 71.
		int parseLen = (progress.getParseLen() + 2)>70?70:(progress.getParseLen() + 2);
		progress
				.setParseLen(parseLen);
		Dispatch.call(range, "Select");
		Dispatch selection = Dispatch.get(application, "Selection")
				.toDispatch();
		Dispatch hyperLinks = Dispatch.get(selection, "HyperLinks").toDispatch();
		int hyperLinksCount = Dispatch.get(hyperLinks,"Count").getInt();

		System.out.println("超链接个数:" + hyperLinksCount + "");
		Dispatch nextDispatch = null;
		Dispatch paragraph = null;
		Dispatch selectRange = null;
		int nextLineLevel = 0;
		int thisLineLevel = 0;
		
		// A paragraph without a hyperlink produces no bean, but the caller still creates and fills
		// a file from the current selection. Only the first hyperlink is used.
		if (hyperLinksCount <= 0) {
			return null;
		}
		Dispatch hyperLink = Dispatch.call(hyperLinks, "Item", new Variant(1)).toDispatch();
		
		try {
			// Following the link moves Word's Selection to the link target. Both Error and
			// Exception are caught, so a broken link only skips this node.
			Dispatch.call(hyperLink, "Follow");
		} catch (Error e){
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		}

		try {
			selection = Dispatch.get(application, "Selection").toDispatch();
			Dispatch paragraphs = Dispatch.get(selection, "Paragraphs")
					.toDispatch();
			// This outline level becomes the bean's level and is also the cut-off for the leaf
			// extension below.
			thisLineLevel = Dispatch.get(paragraphs, "Outlinelevel").getInt();
			int count = Dispatch.get(paragraphs,"Count").getInt();

			// start comes from the first paragraph of the selection and end from the last.
			// paragraph is left on the last one, which the loop below steps forward from.
			paragraph = Dispatch.call(paragraphs, "Item", new Variant(1)).toDispatch();
			selectRange = Dispatch.get(paragraph, "Range").toDispatch();
			start = Dispatch.get(selectRange, "Start").getInt();
			paragraph = Dispatch.call(paragraphs, "Item", new Variant(count)).toDispatch();
			selectRange = Dispatch.get(paragraph, "Range").toDispatch();
			end = Dispatch.get(selectRange, "End").getInt();
			System.out.println("Count:" + count + "");
			
			selectRange = Dispatch.call(doc, "Range", new Variant(start),
					new Variant(end)).toDispatch();
			String selectText = Dispatch.get(selectRange, "Text").getString();

			System.out.println("选中的段落的文本：" + selectText);
			start = Dispatch.get(selectRange, "Start").getInt();
			end = Dispatch.get(selectRange, "End").getInt();

			// For a leaf, following paragraphs are taken in while their outline level is
			// numerically greater than the target's. E.g. with target level 2 and following levels
			// 3, 3, 2, the two level-3 paragraphs are taken and the loop stops at the 2. A failing
			// Next or level read also ends the loop.
			if (node.isLeaf()) {
				while (true) {
					try {
						nextDispatch = Dispatch.call(paragraph, "Next",
								new Variant(1)).getDispatch();
						paragraph = nextDispatch;
					} catch (Exception e) {
						log.error(e.getMessage());
						e.printStackTrace();
						break;
					}

					try {
						nextLineLevel = Dispatch.get(nextDispatch,
								"Outlinelevel").getInt();
					} catch (Exception e) {
						log.error(e.getMessage());
						e.printStackTrace();
						break;
					}

					if (nextLineLevel <= thisLineLevel) {
						break;
					}
					selectRange = Dispatch.get(nextDispatch, "Range")
							.toDispatch();
					System.out.println(nextLineLevel);
					System.out.println(Dispatch.get(selectRange, "Text"));
					end = Dispatch.get(selectRange, "End").getInt();
				}
			}
			// If the extension left end before start, end falls back to the end of the last range
			// examined.
			if (end < start) {
				end = Dispatch.get(selectRange, "End").getInt();
			}
			Dispatch copyData = Dispatch.call(doc, "Range", new Variant(start),
					new Variant(end)).toDispatch();
			// copyWordToNewFile later copies this selection.
			Dispatch.call(copyData, "Select");
			ReqBean reqNode = new ReqBean();

			reqNode.setPriority(0);
			reqNode.setStatus(0);
			reqNode.setRemark("");
			reqNode.setLevel(thisLineLevel);
			reqNode.setName(subString(node.getTitle()));
			String desc = Dispatch.get(copyData, "Text").getString();
			reqNode.setDescription(desc);
			node.setReq(reqNode);
			System.out.println("添加需求");
			return reqNode;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Cleans a heading title. Null or blank input gives an empty string. Otherwise the text from
	 * the last tab onward is dropped, unless that tab is at index 0, and all whitespace is
	 * removed; e.g. "1.2 Login\t5" becomes "1.2Login".
	 */
	public static String subString(String title) {
		if(title==null){
			return "";
		}
		title = title.trim();
		if (title.equals("")) {
			return "";
		}
		if (title.lastIndexOf("\t") > 0) {
			title = title.substring(0, title.lastIndexOf("\t"));
		}
		title=title.replaceAll("\\s", "");
		return title;
	}

	/**
	 * Adds a Toc field at the running Word instance's current selection and then saves document,
	 * so that selection must already lie in document.
	 */
	public void insertToc(Dispatch document) {
		Dispatch select = Dispatch.get(application, "Selection").toDispatch();
		Dispatch range = Dispatch.get(select, "Range").toDispatch();
		Dispatch fields = Dispatch.call(select, "Fields").toDispatch();
		Dispatch.call(fields, "Add", range, new Variant(-1), new Variant("Toc"),
				new Variant(true));
		Dispatch.call(document, "Save");
	}
	
	/**
	 * Converts the Word file f to HTML named reqId.html, under realPath joined directly with
	 * projectId, then rewrites its img sources with modifyHtmlImgTag. E.g. realPath /data/,
	 * projectId 7 and reqId 12 give /data/7/12.html. If f is missing, nothing is written. Progress
	 * advances by 1, capped at 99.
	 */
	public void saveToHTML(File f,Integer projectId,Integer reqId,String realPath,ProgressBean progress, String lang){
		if(!f.exists()){
			return ;
		}
		String htmlPath = realPath + projectId;
		File parentFile = new File(htmlPath);
		
		if(!parentFile.exists()){
			parentFile.mkdirs();
		}
		
		htmlPath += File.separator.concat(reqId+"").concat(".html");
		System.out.println(htmlPath);
		Dispatch doc = getDoc(f);
		if(progress!=null){
			int parseLen = (progress.getParseLen() + 1)>99?99:(progress.getParseLen() + 1);
			progress.setParseLen(parseLen);
			progress.setTaskName("requirement.import.convertHTML".concat(new File(htmlPath).getName()));
		}
		Dispatch.call(doc, "SaveAs", new Variant(htmlPath),new Variant(10));
		closeDoc(doc);
		
		modifyHtmlImgTag(htmlPath, projectId+"", reqId);
	}
	
	/**
	 * Saves docFile as an XML file with a nanoTime name in the working directory and extracts its
	 * pictures with GetWordPic. If any pictures were found, their paths go to replaceImage
	 * together with htmlFile.
	 */
	private void getPicByFile(File docFile,File htmlFile) throws IOException{
		File xmlFile = new File(System.nanoTime()+".xml");
		Dispatch doc = getDoc(docFile);

		Dispatch.call(doc, "SaveAs", new Variant(xmlFile.getAbsolutePath()), new Variant(11));
		closeDoc(doc);
		System.out.println(xmlFile.getAbsolutePath());
		List<String> imagePaths = GetWordPic.getImagePaths(xmlFile);
		
		if(imagePaths==null || imagePaths.size()==0){
			return;
		}
		
		replaceImage(htmlFile,imagePaths);
	}
	
	/**
	 * Reads htmlFile as GBK text, joining its lines with the platform line separator, and passes
	 * the content to updateImageFile.
	 */
	private void replaceImage(File htmlFile, List<String> imagePaths) throws IOException{
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(htmlFile),"gbk"));
		String line = null;
		String ln = System.getProperty("line.separator");
		StringBuffer sb = new StringBuffer();
		String fileContent = null;
		
		while(null != (line = br.readLine())){
			sb.append(line);
			sb.append(ln);
		}
		br.close();
		
		fileContent = sb.toString();
		try {
			updateImageFile(fileContent, imagePaths);
		} catch (IOException e) {	
			throw e;
		}
	}
	
	/**
	 * Walks img and input tags in order and pairs the n-th handled tag with imagePaths entry n.
	 * For each tag, src loses its first character and everything before the next slash, and is
	 * then appended to SessionConfigListener.realPath plus a slash. The file at that path is
	 * overwritten with the matching extracted image. A handled tag's opening is replaced by a
	 * marker, so the next indexOf moves on.
	 */
	private void updateImageFile(String content, List<String> imagePaths) throws IOException{
		if(content.indexOf("<img ")==-1 && content.indexOf("<input ")==-1){
			return;
		}
		String picStr = null;
		String src = null;
		int index = 0;
		int inputIndex = 0;
		int imageIndex = 0;
		
		while(true){
			imageIndex = content.indexOf("<img ");
			inputIndex = content.indexOf("<input ");
			
			if(imageIndex==-1 && inputIndex==-1){
				break;
			}
			
			if(imageIndex<inputIndex){
				content = content.substring(imageIndex);
			picStr = content.substring(0,content.indexOf(">"));
			content = content.substring(content.indexOf(">"));

			int srcIndex = picStr.indexOf("src=\"");			// src路径
			src = picStr.substring(srcIndex+5);
			src = src.substring(0, src.indexOf("\""));
			
			System.out.println(SessionConfigListener.realPath);
			src = src.substring(1);
			src = src.substring(src.indexOf("/"));
			src = SessionConfigListener.realPath.concat("/").concat(src);
			replaceFile(src, imagePaths.get(index));
			// mark the tag as handled
			content = content.replaceFirst("<img ", "李四img");
		}else{
				content = content.substring(imageIndex);
				picStr = content.substring(0,content.indexOf(">"));

				// Only input tags with type="image" carry a picture to replace.
				if(picStr.indexOf(" type=\"image\"")==-1){
					continue;
				}
				content = content.substring(content.indexOf(">"));

				int srcIndex = picStr.indexOf("src=\"");			// src路径
				src = picStr.substring(srcIndex+5);
				src = src.substring(0, src.indexOf("\""));
				
				System.out.println(SessionConfigListener.realPath);
				src = src.substring(1);
				src = src.substring(src.indexOf("/"));
				src = SessionConfigListener.realPath.concat("/").concat(src);
				replaceFile(src, imagePaths.get(index));
				content = content.replaceFirst("<input ", "李四input");
			}
			
			index++;
		}
	}
	
	/**
	 * Overwrites oldPath with the whole content of newPath and then deletes newPath, so each
	 * extracted image file is used up once.
	 */
	private void replaceFile(String oldPath, String newPath) throws IOException{
		File oldFile = new File(oldPath);
		File newFile = new File(newPath);
		byte buff[] = (byte[])null;
		
		InputStream is = new BufferedInputStream(new FileInputStream(newFile));
		buff = new byte[is.available()];
		is.read(buff);
		
		is.close();

		OutputStream out = new BufferedOutputStream(new FileOutputStream(oldFile));
		out.write(buff);
		out.flush();
		out.close();
		newFile.delete();
	}
	
	/**
	 * Rewrites the HTML file in place as GBK. It reads the file line by line, rejoining with the
	 * platform line separator, applies replaceImageSrc and writes the result back. A missing file
	 * is ignored, and failures are only logged.
	 */
	private void modifyHtmlImgTag(String htmlPath, String projectId, int reqId) {
		File f = new File(htmlPath);
		String htmlContent = "";
		if(!f.exists()){
			return;
		}
		
		try {
			InputStream is = new BufferedInputStream(new FileInputStream(f));
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "GBK"));	
			String line = null;
			String ln = System.getProperty("line.separator");
			
			while(null!=(line=br.readLine())){
				htmlContent = htmlContent.concat(line);
				htmlContent = htmlContent.concat(ln);
			}
			br.close();
			
			htmlContent = replaceImageSrc(htmlContent, projectId, reqId);
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "gbk"));
			
			try {
				out.write(htmlContent);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Prefixes every img src with a web path built from projectId. E.g. with project 7,
	 * src="12.files/image001.png" becomes
	 * src="/TestLab/file/7/requirement/7/12.files/image001.png".
	 */
	private String replaceImageSrc(String htmlContent, String projectId, int reqId) {
		if(htmlContent.indexOf("<img") == -1){
			return htmlContent;
		}
		int index = 0;
		int endIndex = 0;
		int srcIndex = 0;
		
		String temp = null;
		String befor = null;
		String img = null;
		String endImgStr = null;
		String src = null;

		while(true){
			index = htmlContent.indexOf("<img");
			
			if(index == -1){
				break;
			}
			// The text before the tag and the text after its closing > are kept unchanged; only
			// the tag itself is rewritten.
			befor = htmlContent.substring(0, index);
			temp = htmlContent.substring(index);
			
			endIndex = temp.indexOf(">");
			img = temp.substring(0, endIndex+1);
			endImgStr = temp.substring(endIndex+1);
			System.out.println(img);
			srcIndex = img.indexOf("src=\"");			// src路径
			
			src = img.substring(srcIndex+5);
			src = src.substring(0, src.indexOf("\""));
			System.out.println(src);
			src = "src=\"/TestLab/file/".concat(projectId).concat("/").concat("requirement").concat("/").concat(projectId).concat("/").concat(src).concat("\"");
			// replaceAll gives every src attribute inside this one tag the same new value.
			img = img.replaceAll("src=\"[^\"]*\"", src);
			// mask the processed tag so the next search skips it; restored after the loop
			img = img.replace("<", "明哥哥");
			temp = img.concat(endImgStr);
			htmlContent = befor.concat(temp);
		}
		htmlContent = htmlContent.replaceAll("明哥哥img", "<img");
		
		return	htmlContent;
	}
	
	/**
	 * Returns the TablesOfContents count of the file at path, or 0 if the file is missing or
	 * cannot be opened. Word is quit on every path that tried to open the file.
	 */
	public int linkCount(String path){
		File f = new File(path);
		
		Dispatch doc = null;
		int count = 1;
		
		if(!f.exists()){
			return 0;
		}
		doc = getDoc(f);
		
		if(doc==null){
			quit();
			return 0;
		}
		
		Dispatch hyperlinks = Dispatch.get(doc, "TablesOfContents").toDispatch();
		count = Dispatch.get(hyperlinks, "Count").getInt();
		
		closeDoc(doc);
		quit();
		return count;
	}
	
	/**
	 * Writes htmlPath with htmlContent wrapped in an html element that declares Office namespaces.
	 * It also writes a temporary nanoTime .html holding content in the same directory. htmlToWord
	 * turns the temporary file into a new nanoTime .doc, taking pictures from newPathList, and the
	 * temporary file is then deleted. Returns that .doc, or null if writing htmlPath failed; a
	 * failure writing the temporary file is only logged.
	 */
	public File createHTMLFile(String htmlPath, String content, List<String> newPathList, String htmlContent){
		File f = new File(htmlPath);
		f.getParentFile().mkdirs();
		OutputStreamWriter osw = null;
		
		try {
			String head = "<html xmlns:v=\"urn:schemas-microsoft-com:vml\"" +
			              "xmlns:o=\"urn:schemas-microsoft-com:office:office\"" +
			              "xmlns:w=\"urn:schemas-microsoft-com:office:word\"" +
			              "xmlns:st1=\"urn:schemas-microsoft-com:office:smarttags\"" +
			              "xmlns=\"http://www.w3.org/TR/REC-html40\">";
			osw = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(f)),"gbk");
			htmlContent = head.concat(htmlContent).concat("</html>");
			osw.write(htmlContent);
			osw.flush();
			osw.close();
		} catch (UnsupportedEncodingException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		}
		
		File tempHtml = new File(f.getParent().concat(File.separator).concat(System.nanoTime() +".html"));
		try {
			osw = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(tempHtml)),"gbk");
			osw.write(content);
			osw.flush();
			osw.close();
		} catch (UnsupportedEncodingException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		
		f = new File(f.getParent().concat(File.separator).concat(System.nanoTime() +".doc"));
		
		htmlToWord(tempHtml.getAbsolutePath(), f.getAbsolutePath(), newPathList);
		tempHtml.delete();
		
		return f;
	}
	
	/**
	 * Opens the HTML in Word, saves it as docFile and reopens docFile. Each inline picture is then
	 * replaced by the picture at the same position in imagePathList, and the document is saved.
	 * Word is quit in every case.
	 */
	public void htmlToWord(String html, String docFile, List<String> imagePathList) {
		Dispatch doc = null;

		boolean copied = false;
		try {
			Dispatch docs = getDocuments();

			Object[] param = new Object[] { html, new Variant(false), new Variant(true)};
			doc = Dispatch.invoke(docs, "Open", Dispatch.Method, param, new int[1]).toDispatch();
			
			Dispatch.invoke(doc, "SaveAs", Dispatch.Method, new Object[] {
					docFile, new Variant(0) }, new int[1]);
			// Closing the Documents collection closes the HTML-opened document before docFile is
			// reopened.
			closeDoc(docs); 
			
			doc = getDoc(new File(docFile));
			// copyToTemp rewrites the list in place to paths of fresh copies, so the loop and the
			// cleanup below use the copies.
			copyToTemp(imagePathList);
			copied = true;
			Dispatch pics = Dispatch.get(doc, "InlineShapes").toDispatch();
			int count = Dispatch.get(pics, "Count").getInt();
			Dispatch item = null;
			
			// Word items are numbered from 1, and list entry i-1 supplies the picture for item i,
			// so the list needs at least as many entries as there are inline shapes.
			for(int i=1; i<=count; i++){
				File tempFile = new File(imagePathList.get(i-1));
				item = Dispatch.call(pics, "Item", new Variant(i)).toDispatch();
				Dispatch range = Dispatch.get(item, "Range").toDispatch();
				Dispatch.call(range, "Select");
				// The new picture goes in at the old item's range before the old item is deleted,
				// so it takes the old picture's place.
				Dispatch.call(pics, "AddPicture", tempFile.getAbsolutePath(), new Variant(false), new Variant(true), range);
				Dispatch.call(item, "Delete");
			}

			Dispatch.call(doc, "Save");
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally{
			Variant f = new Variant(false);
			if (doc != null) {
				Dispatch.call(doc, "Close", f);
			}
			
		quit();
	}
		
		// The list now holds the temporary copies, so only those are deleted and the caller's
		// original files stay.
		if (copied) {
			for(String str : imagePathList){
				new File(str).delete();
			}
		}
	}
	
	/**
	 * For each path, copies the file's bytes to a new working-directory file named by nanoTime
	 * plus the original extension, and replaces the list entry with the copy's absolute path. The
	 * extension is taken before UTF-8 URL-decoding; e.g. "a%20b.png" gives ".png" and reads from
	 * "a b.png".
	 */
	private void copyToTemp(List<String> imagePathList) throws IOException {
		File newFile = null;
		File oldFile = null;
		InputStream is = null;
		OutputStream os = null;
		byte[] buff = (byte[])null;
		int index = 0;
		
		for(String str : imagePathList){
			String fileType = str.substring(str.lastIndexOf("."));
			newFile = new File(System.nanoTime() + fileType);
			str = URLDecoder.decode(str, "utf-8");
			oldFile = new File(str);
			is = new BufferedInputStream(new FileInputStream(oldFile));
			buff = new byte[is.available()];
			is.read(buff);
			is.close();
			
			os = new BufferedOutputStream(new FileOutputStream(newFile));
			os.write(buff);
			os.flush();
			os.close();
			
			imagePathList.set(index, newFile.getAbsolutePath());
			index ++;
		}
	}
	/**
	 * Manual check: opens a fixed local .doc, prints its paragraph count, saves a copy under a
	 * fixed .html path and shuts Word down.
	 */
	public static void main(String[] args){
		JacobBean jacob = new JacobBean();
		Dispatch doc = jacob.getDoc(new File("D:/test.doc"));
		Dispatch par = Dispatch.get(doc, "Paragraphs").toDispatch();
		System.out.print(Dispatch.get(par, "Count").getInt());

		Dispatch.call(doc, "SaveAs", new Variant("D:/test122.html"),new Variant(10),new Variant(1)); 
		jacob.closeDoc(doc);
		jacob.quit();
	}
}
