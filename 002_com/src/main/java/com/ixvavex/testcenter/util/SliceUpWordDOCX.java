/*
 * Splits a .docx supplied as bytes into one HTML file per heading section. slice07word parses the
 * document, getIndexParagraphList builds a flat list of heading ranges with parent ids and the
 * body content of each, getXWPFDOCSQL stores an emptied copy of the document in docSqlByteArray,
 * and creatRequirementIndexDir writes every range into a directory named by its id through
 * write2Word and docx2Html. docSqlByteArray is shared instance state that write2Word reads, so
 * getXWPFDOCSQL has to run before any section is written.
 */
package com.ixvavex.testcenter.util;

import com.fenrovex.core.util.UUIDUtil;
import com.lormeria.cbod.flex.service.word.bean.ProgressBean;
import com.lormeria.cbod.temp.bean.WordRangeByDOCX;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.xwpf.converter.core.FileImageExtractor;
import org.apache.poi.xwpf.converter.core.FileURIResolver;
import org.apache.poi.xwpf.converter.core.XWPFConverterException;
import org.apache.poi.xwpf.converter.xhtml.XHTMLConverter;
import org.apache.poi.xwpf.converter.xhtml.XHTMLOptions;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

import java.util.Base64;

public class SliceUpWordDOCX {

	private static Log log = LogFactory.getLog(SliceUpWordDOCX.class);

	
	/**
	 * Serialized copy of the source document with every body element removed; write2Word starts
	 * each section from these bytes, so sections keep whatever the package holds outside the body.
	 */
	private byte[] docSqlByteArray = null;
	
	/**
	 * Runs the whole split and reports progress; any exception is logged and turns the result into
	 * null, so callers must treat null as failure rather than as an empty document.
	 */
	public List<WordRangeByDOCX> slice07word(byte[] bytes,String projectId, String basePath,String relativePath,ProgressBean progress){
		 List<WordRangeByDOCX> docIndexTree =null; 
	     try {
	            ByteArrayInputStream in=new ByteArrayInputStream(bytes);
	    	    XWPFDocument   hdt = new XWPFDocument(in);
	    	    System.out.println("----------开始拆分");
				// Ranges are built before the template is made and before any file is written,
				// because creatRequirementIndexDir needs both the range list and docSqlByteArray.
				docIndexTree = getIndexParagraphList(hdt,projectId);  
				getXWPFDOCSQL(hdt);
				creatRequirementIndexDir(docIndexTree,projectId,basePath,relativePath,progress);
	    	    System.out.println("----------结束拆分");
			} catch (FileNotFoundException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return null;
			} catch (XWPFConverterException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return null;
			} catch (ParserException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return null;
			}
	 return docIndexTree;
	}
	/**
	 * Same pipeline as the overload above but without progress reporting; it also returns null on
	 * any exception.
	 */
	public List<WordRangeByDOCX> slice07word(byte[] bytes,String projectId, String basePath,String relativePath){
		 List<WordRangeByDOCX> docIndexTree =null; 
	     try {
	    	ByteArrayInputStream in=new ByteArrayInputStream(bytes);
    	    XWPFDocument   hdt = new XWPFDocument(in);
	    	    System.out.println("----------开始拆分");
				docIndexTree = getIndexParagraphList(hdt,projectId);  
				getXWPFDOCSQL(hdt);
				creatRequirementIndexDir(docIndexTree,projectId,basePath,relativePath);
	    	    System.out.println("----------结束拆分");
			} catch (FileNotFoundException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return null;
			} catch (XWPFConverterException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return null;
			} catch (ParserException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return null;
			}
	 return docIndexTree;
	}

	
	
	/**
	 * Builds the empty template from an already open document and stores it in docSqlByteArray; on
	 * failure the error is only logged and the field keeps its previous value, which is null on a
	 * fresh instance.
	 */
	public void getXWPFDOCSQL(XWPFDocument ht) {
		XWPFDocument docmentSql = null;
		int listLenth = 0;
		try {
			// The copy is opened on the same package as the source, and only its body is emptied
			// before it is written out.
			docmentSql=new XWPFDocument(ht.getPackage());
			removeElements(docmentSql, listLenth);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            docmentSql.write(out);   
            docSqlByteArray=out.toByteArray();
            docmentSql = null;
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the overload above, but it parses the template from raw bytes instead of reusing an
	 * open package.
	 */
	public void getXWPFDOCSQL(byte[] bytes) {
		XWPFDocument docmentSql = null;
		int listLenth = 0;
		try {
			docmentSql=new XWPFDocument(new ByteArrayInputStream(bytes));
			removeElements(docmentSql, listLenth);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            docmentSql.write(out);   
            docSqlByteArray=out.toByteArray();
            docmentSql = null;
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Empties the body by removing index 0 and recursing until the size is 0, then returns 0.
	 * Trace with 3 elements: size 3, remove index 0; recurse at size 2, remove; recurse at size 1,
	 * remove; recurse at size 0 returns 0, and each level's loop then stops because listLenth
	 * becomes 0. The incoming listLenth value is ignored.
	 */
	public int removeElements(XWPFDocument hdtCopy ,int listLenth){
		listLenth = hdtCopy.getBodyElements().size();
		if(listLenth==0){
			return 0;
		};
		int j=0;
		while(j<listLenth){
			hdtCopy.removeBodyElement(j);
			listLenth = removeElements(hdtCopy,listLenth);
			j++;
		}
		return listLenth;
	}

	/**
	 * 构建段落树
	 * @param document
	 * @param projectId
	 * @return
	 */
	public List<WordRangeByDOCX> getIndexParagraphList(XWPFDocument document ,String projectId) throws Exception{
		List<WordRangeByDOCX> list=new ArrayList<WordRangeByDOCX> ();
	
		List<XWPFParagraph> paras = document.getParagraphs();
		// Maps body position to the paragraph or table at that position, so that
		// setContentParagraph can walk headings and tables in document order.
		Map<Integer,Object> posParaMap = new HashMap<Integer,Object>();
		
		Iterator<XWPFTable> it = document.getTablesIterator();
		Integer maxPosOfParagraph = document.getPosOfParagraph(document.getLastParagraph());
		Integer maxPosOfTable=-1;
		Integer maxPos=-1;
		while (it.hasNext())
		{
		    XWPFTable table = it.next();	    
		    posParaMap.put(document.getPosOfTable(table), table);
		    if(maxPosOfTable<document.getPosOfTable(table)){
		    	maxPosOfTable=document.getPosOfTable(table);
		    }
		}
		
		// The highest body position of any paragraph or table bounds the content of the last
		// heading range.
		maxPos = Math.max(maxPosOfParagraph, maxPosOfTable);
		
		XWPFStyles styles = document.getStyles();
		
		int index=0;
		String rangeId ="";
		XWPFStyle style=null;
		String[] styleNameSliptArray = new String[2];
		for (XWPFParagraph paragraph : paras) {
			
			// Every paragraph is recorded by position, including ones skipped below as
			// non-headings, so that it can still become section content.
			posParaMap.put(document.getPosOfParagraph(paragraph), paragraph);
			
			rangeId=UUIDUtil.uuid();;

			// Paragraphs whose style id has no style definition are treated as plain content.
			style = styles.getStyle(paragraph.getStyleID());
			if(style==null){
				continue;
			}
			System.out.println("Style name:"+style.getName());
			
			//if style name is Heading ***
			if(!style.getName().startsWith("heading")){
				continue;
			}
			styleNameSliptArray = style.getName().split(" ");
			if(styleNameSliptArray.length!=2){
				continue;
			}
			// Heading number N becomes outline level N-1, so "heading 0" gives -1 and "heading 10"
			// gives 9; any other suffix is skipped without consuming an index.
			if ("0".equals(styleNameSliptArray[1])){
				setIndexParagraph(list,-1,index,paragraph,rangeId);
				index++;
			} else if ("1".equals(styleNameSliptArray[1])){
				setIndexParagraph(list,0,index,paragraph,rangeId);
				index++;
			} else if ("2".equals(styleNameSliptArray[1])){
				setIndexParagraph(list,1,index,paragraph,rangeId);
				index++;
			} else if ("3".equals(styleNameSliptArray[1])){
				setIndexParagraph(list,2,index,paragraph,rangeId);
				index++;
			} else if ("4".equals(styleNameSliptArray[1])){
				setIndexParagraph(list,3,index,paragraph,rangeId);
				index++;
			} else if ("5".equals(styleNameSliptArray[1])){
				setIndexParagraph(list,4,index,paragraph,rangeId);
				index++;
			} else if ("6".equals(styleNameSliptArray[1])){
				setIndexParagraph(list,5,index,paragraph,rangeId);
				index++;
			} else if ("7".equals(styleNameSliptArray[1])){
				setIndexParagraph(list,6,index,paragraph,rangeId);
				index++;
			} else if ("8".equals(styleNameSliptArray[1])){
				setIndexParagraph(list,7,index,paragraph,rangeId);
				index++;
			} else if ("9".equals(styleNameSliptArray[1])){
				setIndexParagraph(list,8,index,paragraph,rangeId);
				index++;
			} else if ("10".equals(styleNameSliptArray[1])){
				setIndexParagraph(list,9,index,paragraph,rangeId);
				index++;
			}
			
		}
		
		// Content can only be assigned once every heading is known, because each range ends where
		// the next heading starts.
		setContentParagraph(list,posParaMap,paras,document,maxPos);
		
		return list;
	}
	
	/**
	 * The range is added to the list before getParentId runs, so the lookup sees the new range as
	 * its last element.
	 */
	public void setIndexParagraph(List<WordRangeByDOCX> list,int level,int index,XWPFParagraph paragraph,String rangeId){
		WordRangeByDOCX indexRange = new WordRangeByDOCX();
		
		indexRange.setId(rangeId);
		indexRange.setOutLineLevel(level);
		indexRange.setIndex(index);
		indexRange.setRangeNameParagraph(paragraph);
		list.add(indexRange);
		indexRange.setParentId(getParentId(list,indexRange.getOutLineLevel(),indexRange.getIndex()));
		
	}
	
    /*提取父ID*/
	public String getParentId(List<WordRangeByDOCX> list,int tempLevel,int tempIndex)
	{
		 // A list of one holds only the range just added, so the first heading has no parent.
		 if(list.size()<=1){
			 return null;
		 }
		// Scans back from the newest range; the range itself never matches because its level is
		// not below its own. Example with levels [0,1,1,2]: the level-2 range at index 3 gets the
		// id of the level-1 range at index 2.
		for (int i = list.size(); i >0; i--) {
			if(list.get(i-1).getOutLineLevel() < tempLevel&&list.get(i-1).getIndex()<tempIndex){
				return list.get(i-1).getId();
			}
		}
		return null;
	}
	
	//遍历段落，按段落所在位置指定父级节点
	public void setContentParagraph(List<WordRangeByDOCX> list,Map<Integer,Object> posParaMap,List<XWPFParagraph> paras,XWPFDocument document,Integer maxPos) throws Exception{
		int startPos =-1;
		int endPos = -1;
		for (int i = 0; i < list.size(); i++) {
			WordRangeByDOCX indexRange = list.get(i);
			// A heading with blank text aborts the whole split, which slice07word turns into a
			// null result.
			if("".equals(indexRange.getRangeNameParagraph().getText().trim())){
				throw new Exception("需求名称为空！");
			}
			startPos = document.getPosOfParagraph(indexRange.getRangeNameParagraph());
			// Every range except the last ends at the next heading's position; the last one ends
			// at maxPos.
			if(list.size()==1){
				endPos = maxPos;
			}else if(i + 1 == list.size()){
				endPos = maxPos;
			}else{
				endPos = document.getPosOfParagraph(list.get(i+1).getRangeNameParagraph());
			}
			
			// The range is half-open, so it starts with the heading paragraph itself and stops
			// before endPos; positions holding neither a paragraph nor a table are skipped.
			for(int j=startPos;j<endPos;j++){
		
				if(posParaMap.get(j) instanceof XWPFParagraph){
					list.get(i).getRangeContentParagraphs().add((XWPFParagraph)posParaMap.get(j));
					list.get(i).getRangeContentList().add(posParaMap.get(j));
				}else if(posParaMap.get(j) instanceof XWPFTable){
					list.get(i).getRangeContentList().add(posParaMap.get(j));
					list.get(i).getRangeContentTables().add((XWPFTable)posParaMap.get(j));
				}
			}
		}
	}
	/**
	 * 
	 * @param docIndexTree
	 * @param projectId
	 * @param basePath
	 * @param relativePath
	 * @param progress
	 * @throws Exception 
	 * @throws ParserException 
	 * @throws IOException 
	 * @throws XWPFConverterException 
	 * @throws FileNotFoundException 
	 */
	public void creatRequirementIndexDir(List<WordRangeByDOCX> docIndexTree,String projectId, String basePath, String relativePath,ProgressBean progress) throws FileNotFoundException, XWPFConverterException, IOException, ParserException, Exception {

		StringBuffer nodepath = null;
		StringBuffer relatPath = null;
		
		for(int i=0;i<docIndexTree.size();i++) {
			// Progress goes up by one every ceil(n/100) ranges and never past 100. Example: n=250
			// gives a step of 3, so it increments at i=0,3,6 and so on.
			if(i%Math.ceil((double)docIndexTree.size()/100)==0){
				if(progress.getParseLen()<100){
					progress.setParseLen(progress.getParseLen()+1);
				}
			}
			WordRangeByDOCX range = docIndexTree.get(i);
			// Files go under basePath/relativePath/id, while fileDir stores only the part relative
			// to basePath.
			nodepath  = new StringBuffer(basePath);
			relatPath = new StringBuffer(relativePath);
			/*需求文档id*/
			nodepath.append("/").append(relativePath).append("/").append(range.getId());
			
			FileTools.createDir(nodepath.toString());
			
			write2Word(nodepath.toString(), range.getId(), range);
			
			// Matches the file name docx2Html writes: the range id followed by .html.
			relatPath.append("/").append(range.getId()).append("/").append(range.getId()).append(".html");
			range.setFileDir(relatPath.toString());
			
		}
	}
	
	/**
	 * Same as the overload above without progress updates.
	 */
	public void creatRequirementIndexDir(List<WordRangeByDOCX> docIndexTree,String projectId, String basePath, String relativePath) throws FileNotFoundException, XWPFConverterException, IOException, ParserException, Exception {


		StringBuffer nodepath = null;
		StringBuffer relatPath = null;
		
		for (WordRangeByDOCX range : docIndexTree) {
			nodepath  = new StringBuffer(basePath);
			relatPath = new StringBuffer(relativePath);
			/*需求文档id*/
			nodepath.append("/").append(relativePath).append("/").append(range.getId());
			
			FileTools.createDir(nodepath.toString());
			
			write2Word(nodepath.toString(), range.getId(), range);
			
			relatPath.append("/").append(range.getId()).append("/").append(range.getId()).append(".html");
			range.setFileDir(relatPath.toString());
			
		}
	}
	/**
	 * 将Paragraph输出到word文档里面
	 * @param outPutPath
	 * @param filename
	 * @param range
	 * @throws IOException 
	 * @throws XWPFConverterException 
	 * @throws FileNotFoundException 
	 * @throws Exception 
	 * @throws ParserException 
	 */
	public void write2Word(String outPutPath,String filename,WordRangeByDOCX range)throws FileNotFoundException, XWPFConverterException, IOException, ParserException, Exception{
		
		// Each section begins from the empty template, so write2Word must not run before
		// getXWPFDOCSQL.
		XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(docSqlByteArray));
			for (int i = 0;  i<range.getRangeContentList().size(); i++) {
				// A new paragraph is created for every item, tables included; a paragraph item
				// then overwrites position i in the paragraph list through setParagraph.
				XWPFParagraph tempParagraph = document.createParagraph();
				if (null != range.getRangeContentList().get(i)) {
					
					if (range.getRangeContentList().get(i) instanceof XWPFParagraph) {
						/** 复制普通段落 */
						XWPFParagraph currentPara = (XWPFParagraph) range.getRangeContentList().get(i);
						tempParagraph = currentPara;
						document.setParagraph(tempParagraph, i);
					} else if (range.getRangeContentList().get(i) instanceof XWPFTable) {
						XWPFTable tempTable = document.createTable();
						/** 复制表格 */
						tempTable = (XWPFTable) range.getRangeContentList().get(i);
						tempTable.setStyleID(((XWPFTable) range.getRangeContentList().get(i)).getStyleID());
						// The table is placed at its index within this range's own table list, not
						// at its index within the mixed content list.
						document.setTable(range.getRangeContentTables().indexOf((XWPFTable) range.getRangeContentList().get(i)),
								(XWPFTable) range.getRangeContentList().get(i));
					} else {
						System.out.println(" 图片未显示");
					}
				}

			}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		document.write(out);
		
		// The section is serialized and parsed again so that the HTML conversion works on a
		// complete document.
		docx2Html(outPutPath,filename, out.toByteArray());
		
		document=null;
	}
	
	public void docx2Html(String dirPath,String fileName, byte[] docsource) throws FileNotFoundException, XWPFConverterException, IOException, ParserException, Exception {
		XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(docsource));
		
		Parser parser = null;
		NodeList nodes = null;
		ImageTag imageTag = null;
		String src = "";
		// Images extracted during conversion land in an images folder next to the HTML file.
		File imageFolderFile = FileTools.createDir(dirPath+"/images");
		XHTMLOptions options = XHTMLOptions.create();
		options.indent(4);
		// 存放图片的文件夹
		options.URIResolver(new FileURIResolver(imageFolderFile));
		options.setExtractor(new FileImageExtractor(imageFolderFile));
		
		Base64.Encoder encoder = Base64.getEncoder();
		byte[] data = null;
		InputStream imgIn = null;
		
		OutputStream htmlOut = null;
		String html = "";
		String htmlPath = dirPath+"/"+fileName+".html";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
			XHTMLConverter.getInstance().convert(document, out, options);
			// The XHTML is parsed with a filter that accepts every node, giving a flat list in
			// which img tags can be found.
			parser = Parser.createParser(new String(out.toByteArray(), "UTF-8"), "UTF-8");
	        NodeFilter filter = new NodeFilter() {
				public boolean accept(Node node) {
	        		return true;
	        	}
			};
			nodes = parser.extractAllNodesThatMatch(filter);
			// 替换img标签
			for (int i = 0; i < nodes.size(); i++) {
				if (nodes.elementAt(i).getText().startsWith("img")) {
					imageTag = (ImageTag) nodes.elementAt(i);
					src = imageTag.getAttribute("src");
					// Only images whose src resolves inside the images folder are read, so a src
					// pointing elsewhere is left unchanged.
					if (null != src && isInsideFolder(imageFolderFile, new File(src))) {
						// 读取图片
						imgIn = new FileInputStream(src);
						data = new byte[imgIn.available()];
						imgIn.read(data);
						imgIn.close();
						// The file bytes are inlined as a data URI labeled image/jpeg whatever the
						// extracted format was, which makes the HTML independent of the images
						// folder.
						imageTag.setImageURL("data:image/jpeg;base64,"+ encoder.encodeToString(data));
					}
				}
			}
			// The first node is the document root, and its toHtml includes the img tags whose URLs
			// were replaced above.
			html = nodes.elementAt(0).toHtml();
			// 重新写文件
			htmlOut = new FileOutputStream(htmlPath);
			// getBytes without a charset encodes with the platform default, even though the parser
			// was given UTF-8.
			htmlOut.write(html.getBytes());
			htmlOut.flush();
			htmlOut.close();
		}
	
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// The trailing separator makes a sibling such as /a/images_old fail the prefix test
		// against /a/images/, and canonical paths resolve "..", so /a/images/../b.png becomes
		// /a/b.png and is rejected.
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	public static void main(String[] args) {
	}

}
