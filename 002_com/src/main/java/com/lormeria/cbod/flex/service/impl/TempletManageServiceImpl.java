/*
 * Manages project templates and plan imports that are stored as XML files in a projectXML folder
 * under a web path supplied by the caller. Each template also has a database record, kept through
 * a DAO taken from the factory. A template enters either by serialising a project to a dom4j
 * document or by uploading an XML or .mpp file, which MPXJ converts to MSPDI XML. The import and
 * transform paths name the stored file project_ plus a fresh UUID plus .xml, and they add the
 * record only after the file is written. Delete and export resolve stored names against that
 * folder and skip any path outside it; export stages copies in a zip folder, packs them, returns
 * the bytes and removes the staging files.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.testcenter.util.FileUtil;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.CalendarWeekDto;
import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.ExportFileDto;
import com.lormeria.cbod.bean.LinkDto;
import com.lormeria.cbod.bean.ProjectForXmlDto;
import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.bean.ProjectTemplateDto;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.MainDAO;
import com.lormeria.cbod.flex.dao.inter.TempletManageDao;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.dao.mysql.impl.MainDAOImpl;
import com.lormeria.cbod.flex.service.inter.TempletManageService;

import flex.messaging.FlexContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.mpxj.MPXJException;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.mpp.MPPReader;
import net.sf.mpxj.mspdi.MSPDIWriter;
import net.sf.mpxj.reader.ProjectReader;
import net.sf.mpxj.writer.ProjectWriter;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;
import org.apache.tools.zip.ZipEntry;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.hibernate.Session;

/**
 * 模板管理实现类
 */
public class TempletManageServiceImpl extends DbConnection implements TempletManageService{
	private Logger log = Logger.getLogger(TempletManageServiceImpl.class);
	/**
	 * Taken once per service instance from the factory singleton and shared by every method; all
	 * template records go through it.
	 */
	private TempletManageDao dao = FlexDAOFactory.getInstance().getTempletManageDao();
	
	/**
	 * 获取模板list
	 * @return		模板list
	 */
	@Override
	public JSONObject getProjectTemplet() {
		JSONObject json = new JSONObject();
		json.put("list", dao.getProjectTemplet());
		return json;
	}
	
	/**
	 * 模板导入 组织结构 加载
	 * @return  模板导入 组织结构
	 */
	@Override
	public JSONObject getAllEpsAndProject(){
		JSONObject json = new JSONObject();
		try{
			List<EpsForPortDto> tempAllEpsList = dao.getAllEps();
			List<EpsForPortDto> epsTree = new ArrayList<EpsForPortDto>();
			if(tempAllEpsList.size() > 0) {
				EpsForPortDto root = null;
				for(EpsForPortDto pdDto : tempAllEpsList) {
					// Every entry with a null parent id becomes a root, so several roots can be
					// returned. For example, A (no parent), B (parent A) and C (parent B) give one
					// tree A→B→C. An entry whose parent id matches no entry is never reached and
					// is left out.
					if(pdDto.getParentId() == null) {
						root = pdDto;
						initEpsTree(root,tempAllEpsList);
						epsTree.add(root);
					}
				}
			}
			json.put("list", epsTree);
		}catch(Exception e){
			// A failure is only logged, and the caller then gets an object without a "list" key.
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 模板导入 project列表 加载
	 * @param  id			项目id
	 * @return tempAllEpsList	返回dto
	 */
	@Override
	public JSONObject getProjectForTemplate(String id){
		JSONObject json = new JSONObject();
		try{
			List<EpsForPortDto> tempAllEpsList = dao.getProjectForTemplate(id);
			json.put("list", tempAllEpsList);
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return json;
	}
	
	
	/**
	 * 初始化执行组织结构
	 * @param root		需要初始化的结构
	 * @param allList	所有结构
	 */
	private void initEpsTree(EpsForPortDto root, List<EpsForPortDto> allList) {
		// The child list is created only when missing, so children that are already set are kept
		// and new ones are appended.
		if(root.getChildren() == null){
			root.setChildren(new ArrayList<EpsForPortDto>());
		}
		// Scans the whole list at each level and recurses depth-first into each match, so a tree
		// of n entries costs about n full scans.
		for(EpsForPortDto tempDto : allList) {
			if(tempDto.getParentId() != null && tempDto.getParentId().equals(root.getId())){
				root.getChildren().add(tempDto);
				initEpsTree(tempDto,allList);
			}
		}
	}
	
	/**
	 * 转xml操作
	 * @param params  参数
	 * @return bak	  返回状态   1：转换成功，-1：转换失败，-3：转换异常
	 */
	@Override
	public JSONObject transformProToXml(JSONObject params) {
		JSONObject json = new JSONObject();
		// Stays -3 when building or writing throws, because insertXmlToDb itself only returns 1 or
		// -1.
		int bak = -3;
		try{
			ExportProjectToXml ept = new ExportProjectToXml();
			// The same web path is later used as the root for saving the file.
			Document doc = ept.createDocByProjectId(params.getString("projectId"),"progress",params.getString("path"));
			OutputFormat outFmt = OutputFormat.createPrettyPrint();
			outFmt.setEncoding("UTF-8");
			outFmt.setIndent("    "); // 一个缩进
			bak = insertXmlToDb(doc,outFmt,params.getString("projectId"),params.getString("path"));
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
		}
		json.put("result", bak);
		return json;
	}

	/**
	 * 向数据库表中插入记录。
	 * @param doc		doc对象
	 * @param outFmt	输出格式
	 * @param projectId	项目Id
	 * @param path		路径
	 * @return	1：成功，-1：失败
	 */
	public int insertXmlToDb(Document doc, OutputFormat outFmt, String projectId,String path) {
		// The UUID keeps stored names unique; saveXML adds the project_ prefix, so the file on
		// disk is projectXML/project_<uuid>.xml while the record keeps the bare name.
		String fileName = UUUid.getUUID() + ".xml";//生成服务器存储的文件名称
		int bak = -1;
		if (saveXML(doc, outFmt, projectId, fileName,path)) {//保存在了web目录下
			// The record gets the display name projectId + "_Templet.xml", so project 42 gives
			// 42_Templet.xml. A count of zero or less counts as failure, and the written file then
			// stays on disk.
			if (dao.addProjectTemplet(projectId, fileName,
					projectId + "_Templet.xml") > 0) {//将生成的xml上传到项目模板表中
				bak = 1;
				log.info("模板记录插入成功");
			} else {//模板记录表插入失败
				bak = -1;
				log.info("模板记录插入失败");
			}
		} 
		return bak;
	}

	/**
	 * 查询moudel为空的项目
	 * @return 项目列表
	 */
	@Override
	public List<ProjectTemplateDto> getNullProjectTemplet() {
		return dao.getNullProjectTemplet();
	}

	/**
	 * saveXML
	 * @param doc		doc对象
	 * @param outFmt	输出格式
	 * @param projectId	项目ID
	 * @param fileName	文件名称
	 * @param path		路径
	 * @return importStatus
	 */
	public Boolean saveXML(Document doc,OutputFormat outFmt, String projectId, String fileName,String path) {
		File file = null;
		// Folder and file path both come from the given root; String.valueOf turns a null root
		// into the text null instead of throwing.
		String dir = new StringBuilder(String.valueOf(path)).append("/projectXML").toString();
		path = new StringBuilder(String.valueOf(path)).append("/projectXML/project_").append(fileName).toString();
		file = new File(dir);
		Boolean importStatus = true;
		try {
			// importStatus ends as the result of the last creation step that ran. If the file
			// already exists, the mkdirs result is kept and the writer below overwrites the file.
			if(!file.exists()) {
				importStatus = file.mkdirs();
			}
			file = new File(path);
			if(!file.exists()) {
				importStatus = file.createNewFile();
			}
			if(importStatus){
				String encoding = "UTF-8";
				// Writes through an explicit UTF-8 writer so the bytes match the encoding declared
				// in outFmt; closing the XMLWriter also closes this stream.
				OutputStreamWriter outstream = new OutputStreamWriter(new FileOutputStream(path), encoding);
				XMLWriter writer = new XMLWriter(outstream, outFmt);
				writer.write(doc);// 把doc写到xml中
				writer.close();// 关闭
				return importStatus;
			}
			return false;
		} catch (IOException e) {
			// Only I/O errors become false here; other runtime exceptions reach the caller.
			log.error(e.getMessage());
			e.printStackTrace();
			importStatus = false;
			return importStatus;
		}
	}
	
	/**
	 * 删除模板
	 * @param param		要删除的模板
	 * @return count	删除
	 */
	@Override
	public int deleteTemplate(JSONObject param) {
		// Each element of "arr" must carry "id" and "fileName"; a missing key makes getString
		// throw before any file is deleted.
		JSONArray jsonArr = param.getJSONArray("arr");
		List<ProjectTemplateDto> deleteList = new ArrayList<ProjectTemplateDto>();
		for(int i=0;i<jsonArr.size();i++){
			ProjectTemplateDto dto = new ProjectTemplateDto();
			dto.setId(jsonArr.getJSONObject(i).getString("id"));
			dto.setFileName(jsonArr.getJSONObject(i).getString("fileName"));
			deleteList.add(dto);
		}
		List<ProjectTemplateDto> finallyList = new ArrayList<ProjectTemplateDto>();
		String tempUrl = new StringBuilder(param.getString("path")).append("/projectXML/project_").toString();
		File templetDir = new File(new StringBuilder(param.getString("path")).append("/projectXML").toString());
		for(ProjectTemplateDto dto : deleteList){
			String filePath = new StringBuilder(tempUrl).append(dto.getFileName()).toString();
			// An entry whose resolved path leaves the projectXML folder, for example a file name
			// containing ../, is skipped and left out of the database delete, so its record
			// remains.
			if(!isInsideDir(templetDir, new File(filePath))){
				continue;
			}
			// Files are removed one by one before any record; the DAO then gets the filtered list
			// in one call, and its count is returned.
			FileUtil.deleteFile(filePath);
			finallyList.add(dto);
		}	
		return dao.deleteTemplate(finallyList);
	}

	/**
	 * 判断文件是否位于指定目录之下
	 * @param dir	目录
	 * @param file	文件
	 * @return		是否位于目录之下
	 */
	private boolean isInsideDir(File dir, File file) {
		try {
			// Appending the separator makes this a true folder-prefix test. With dir
			// /web/projectXML, a file in /web/projectXML2 fails, and the folder itself fails
			// because its path lacks the trailing separator. Canonical paths resolve .. and
			// symbolic links before the comparison.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			log.error(e.getMessage());
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}
	
	/**
	 * @param dataByte	存入byte[]
	 * @param storeName	原文件名
	 * @param fileName  存储文件名称
	 * @return			存储状态
	 */
	public boolean saveXML(byte[] dataByte,String storeName,String fileName) {
		File file = null;
		FileOutputStream fop = null;
		// The web root is read from the HTTP request of the current Flex call; the added slash
		// doubles the separator, which File accepts.
		String dir = new StringBuilder(String.valueOf(FlexContext.getHttpRequest().getRealPath("/") + "/")).append("/projectXML").toString();
		String path = new StringBuilder(String.valueOf(FlexContext.getHttpRequest().getRealPath("/") + "/")).append("/projectXML/project_").append(fileName).toString();
		file = new File(dir);
		Boolean importStatus = true;
		try {
			if(!file.exists()) {
				importStatus = file.mkdirs();
			}
			file = new File(path);
			if(!file.exists()) {
				importStatus = file.createNewFile();
			}
			if(importStatus){
				fop = new FileOutputStream(file);
				fop.write(dataByte);
				fop.flush();
			} else{
				return false;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			importStatus = false;
		} finally {
			try {
				if(fop != null){
					fop.close();
				}
			} catch (IOException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		// Conversion runs only when storeName contains .mpp after its first character: plan.mpp
		// (index 4) converts, but a bare .mpp (index 0) does not. MPXJ writes MSPDI XML to the
		// same path with its extension replaced by .xml, so a file name that already ends in .xml
		// is overwritten by the converted XML.
		if(importStatus && storeName.indexOf(".mpp")>0){
			ProjectReader reader = new MPPReader();
			try {
				ProjectFile _project = reader.read(path);
				ProjectWriter writer = new MSPDIWriter();
				try {
					path = new StringBuilder(path.substring(0,path.lastIndexOf("."))).append(".xml").toString();
					writer.write(_project, path);
				} catch (IOException ioe) {
					log.error(ioe.getMessage());
					// The rethrown I/O error lands in the generic catch below, which marks the
					// save failed.
					throw ioe;
				}
			} catch (MPXJException mpxje) {
				// A read error marks the save failed; the rethrow is caught at once and only
				// logged again.
				log.error(mpxje.getMessage());
				importStatus = false;
				try {
					throw mpxje;
				} catch (MPXJException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}
			} catch (Exception e) {
				log.error(e.getMessage());
				importStatus = false;
				e.printStackTrace();
			}
		}
		return importStatus;
	}
	
	/**
	 * @param item 文件列表
	 * @param fileName  存储文件名称
	 * @return	存储状态
	 */
	public boolean saveXML(FileItem item,String storeName,String fileName,String realPath) {
		File file = null;
		FileOutputStream fop = null;
		String dir = new StringBuilder(String.valueOf(realPath)).append("/projectXML").toString();
		String path = new StringBuilder(String.valueOf(realPath)).append("/projectXML/project_").append(fileName).toString();
		file = new File(dir);
		Boolean importStatus = true;
		try {
			if(!file.exists()) {
				importStatus = file.mkdirs();
			}
			file = new File(path);
			if(!file.exists()) {
				importStatus = file.createNewFile();
			}
			if(importStatus){
				// FileItem.write stores the upload over the empty file created above. If item is
				// null, the NullPointerException is caught below and the method returns false.
				item.write(new File(path));
			} else{
				return false;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			importStatus = false;
		
		} 
		if(importStatus && storeName.indexOf(".mpp")>0){
			ProjectReader reader = new MPPReader();
			try {
				ProjectFile _project = reader.read(path);
				// Only a project whose MPXJ file type is 12 is converted. Any other type returns
				// false, and the unconverted upload stays under the .xml name.
				if(_project.getMppFileType()!=12){
					return false;
				}else{
					ProjectWriter writer = new MSPDIWriter();
					try {
						path = new StringBuilder(path.substring(0,path.lastIndexOf("."))).append(".xml").toString();
						writer.write(_project, path);
					} catch (IOException ioe) {
						log.error(ioe.getMessage());
						throw ioe;
					}
				}
			} catch (MPXJException mpxje) {
				log.error(mpxje.getMessage());
				importStatus = false;
				try {
					throw mpxje;
				} catch (MPXJException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}
			} catch (Exception e) {
				log.error(e.getMessage());
				importStatus = false;
				e.printStackTrace();
			}
		}
		return importStatus;
	}
	
	/**
	 * 上传xml文档
	 * @param param			参数
	 * @param fileItems		xml流
	 * @return bak
	 */
	@Override
	public int importXml(JSONObject param,List<FileItem> fileItems) {
		int bak = -1;
		// "name" is used only for the .mpp test in saveXML; the record's display name is the
		// uploaded file's own name.
		String path = param.getString("name");
		String fileName = UUUid.getUUID() + ".xml";//生成服务器存储的文件名称
		String realPath = param.getString("realPath");
		String name = "";
		FileItem mppFile = null;
		// If several file parts are sent, the last one wins; with none, saveXML fails and the
		// result is -2.
		for(FileItem item : fileItems){
			if(!item.isFormField()){
				name = item.getName();
				mppFile = item;
			}
		}
		if (saveXML(mppFile, path,fileName,realPath)) {//保存在了web目录下
			// A null project id stores the template without a project. The result is 1 on a
			// positive count and -1 otherwise.
			if (dao.addProjectTemplet(null, fileName,name) > 0) {
				//模板记录新增成功
				bak = 1;
			}else {//模板记录表插入失败
				bak = -1;
			}
		}else {
			bak = -2;
		}
		return bak;
	}
	
	/**
	 * 导出操作
	 * @param param  参数
	 * @return	     返回byte[]
	 */
	@Override
	public byte[] exportFiles(JSONObject param) {
		// Each element needs "name" and "fileName".
		JSONArray jsonArr = param.getJSONArray("arr");
		List<ProjectTemplateDto> exportList = new ArrayList<ProjectTemplateDto>();//要导出的表
		for(int i=0;i<jsonArr.size();i++){
			ProjectTemplateDto dto = new ProjectTemplateDto();
			dto.setName(jsonArr.getJSONObject(i).getString("name"));
			dto.setFileName(jsonArr.getJSONObject(i).getString("fileName"));
			exportList.add(dto);
		}
		File file_in = null;
		File file_out = null;
		String path = new StringBuilder(param.getString("path")).append("/projectXML/").toString();
		String zipPath = new StringBuilder(param.getString("path")).append("/projectXML/zip/").toString();
		// The running index prefixes each copy, so two templates with the same name still get
		// distinct entries, for example doc_0plan.xml and doc_1plan.xml. The index also advances
		// for skipped entries.
		int index = 0;
		ExportFileDto returndto = new ExportFileDto();
		try {	
			for(ProjectTemplateDto dto : exportList){			
				file_in= new File(new StringBuilder(path).append("project_").append(dto.getFileName()).toString());//生成要拷贝的文件
				file_out= new File(zipPath); //生成zipPath放要打包的文件
				boolean importStatus = true;
				if(!file_out.exists()) {
					importStatus = file_out.mkdirs();
				}
				// Adds .xml only when the name contains no .xml at all. plan becomes plan.xml,
				// plan.xml.bak is left as is, and null or empty names are not changed.
				if(dto.getName() != null && !"".equals(dto.getName())  && dto.getName().lastIndexOf(".xml")<0){
					dto.setName(new StringBuilder(dto.getName()).append(".xml").toString());
				}
				file_out= new File(new StringBuilder(zipPath).append("doc_").append(index).append(dto.getName()).toString());
				// Both the source and its copy must resolve inside their folders; otherwise the
				// entry is skipped and never reaches the zip.
				if(!isInsideDir(new File(path), file_in) || !isInsideDir(new File(zipPath), file_out)){
					index++;
					continue;
				}
				if(!file_out.exists()) {
					importStatus = file_out.createNewFile();
				}
				if(importStatus){
					// fileChannelCopy only logs its errors, so a failed copy still leaves an empty
					// or partial file to be zipped.
					this.fileChannelCopy(file_in,file_out);//copy文件
				}
				index++;
			}
			// The zip is written beside the staging folder, not inside it, so it never packs
			// itself; its entry names are relative to the staging folder.
			this.zip(new StringBuilder(path).append("DOC.zip").toString(),new File(new StringBuilder(path).append("zip").toString())); //文件打包
			file_out= new File(new StringBuilder(path).append("DOC.zip").toString()); 
			byte[] content = getContent(file_out);
			returndto.setFileName("DOC.zip");//文件打包文件
			returndto.setFileContent(content);
			// The zip and the staging folder are both removed after the bytes are read, so the
			// next call starts with no staged files.
			deleteAllFilesOfDir(file_out);//删除文件
			deleteAllFilesOfDir(new File(new StringBuilder(path).append("zip").toString()));
			return content;
		} catch (Exception e) {
			// Any exception that reaches here yields null instead of content.
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 按行读取文件内容（不含换行符）并打印耗时
	 * @param f	要读取的文件
	 * @return	文件内容
	 * @throws IOException
	 */
	public String loadAFileToStringDE3(File f) throws IOException {
		long beginTime = System.currentTimeMillis();
		BufferedReader br = null;
		String ret = null;
		try {
			br = new BufferedReader(new FileReader(f));
			String line = null;
			// Line terminators are dropped, so a file holding a, newline, b returns ab. The buffer
			// is presized to the file length in bytes.
			StringBuffer sb = new StringBuffer((int) f.length());
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			ret = sb.toString();
		} finally {
			if (br != null){
				try {
					br.close();
				} catch (Exception e) {
					log.error(e.getMessage());
				}
			}
		}
		long endTime = System.currentTimeMillis();
		System.out.println("方法3用时" + (endTime - beginTime) + "ms");
		return ret;
	}

	/**
	 * 拷贝文件copy2
	 * @param s	源文件
	 * @param t	目标文件
	 */
	public void fileChannelCopy(File s, File t) {
		FileInputStream fi = null;
		FileOutputStream fo = null;
		FileChannel in = null;
		FileChannel out = null;
		try {
			fi = new FileInputStream(s);
			fo = new FileOutputStream(t);
			in = fi.getChannel();//得到对应的文件通道
			out = fo.getChannel();//得到对应的文件通道	
			// Copies the whole source in one transferTo call, starting at position zero.
			in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道
		} catch (IOException e) {
			// Open and transfer errors are logged and not rethrown, so the method returns normally
			// either way.
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			try{
				if(fi != null){
					fi.close();
				}
				if(in != null){
					in.close();
				}
				if(fo != null){
					fo.close();
				}
				if(out != null){
					out.close();
				}
			}catch(IOException e){
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打包
	 * @param zipFileName			请求路径
	 * @param inputFile				输入流文件
	 * @throws Exception
	 */
	private void zip(String zipFileName, File inputFile) throws Exception {
		// The target file is created or truncated before inputFile is walked.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
				zipFileName));
		this.zip(out, inputFile, "");
		System.out.println("zip done");
		out.close();
	}

	
	/**
	 * Recursively adds f under the entry name base. A directory adds the entry base + "/" and
	 * recurses with base + "/" + child name; an empty base gives the children bare names. The
	 * staging folder therefore yields "/" and doc_0plan.xml, and a subfolder sub would yield sub/
	 * and sub/x.xml.
	 */
	private void zip(ZipOutputStream out, File f, String base)
			throws Exception {
		if (f.isDirectory()) {
			File[] fl = f.listFiles();
			out.putNextEntry(new ZipEntry(base + "/"));
			base = base.length() == 0 ? "" : base + "/";
			for (int i = 0; i < fl.length; i++) {
				zip(out, fl[i], base + fl[i].getName());
			}
		} else {
			out.putNextEntry(new ZipEntry(base));
			FileInputStream in = new FileInputStream(f);
			System.out.println(base);
			int b;
			// Copies one byte per read call.
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			in.close();
		}
	}

	/**
	 * 
	 * @param file 对应的文件
	 * @return	byte[]
	 * @throws IOException
	 */
	public byte[] getContent(File file) throws IOException {
		long fileSize = file.length();
		// A file larger than Integer.MAX_VALUE bytes cannot fit in one array, so null is returned
		// instead.
		if (fileSize > Integer.MAX_VALUE) {
			System.out.println("file too big...");
			return null;
		}
		FileInputStream fi = new FileInputStream(file);
		byte[] buffer = new byte[(int) fileSize];
		int offset = 0;
		int numRead = 0;
		// read may return fewer bytes than asked, so the loop runs until the buffer is full or the
		// stream ends. A file that ends short throws below.
		while (offset < buffer.length
				&& (numRead = fi.read(buffer, offset, buffer.length - offset)) >= 0) {
			offset += numRead;
		}
		if (offset != buffer.length) {
			throw new IOException("Could not completely read file "
					+ file.getName());
		}
		fi.close();
		return buffer;
	}

	/**
	 * 删除所有文件
	 * @param path 所要删除的路径
	 */
	public void deleteAllFilesOfDir(File path) {
		// A missing path is ignored and a file is deleted directly. A folder is emptied
		// depth-first before its own delete, because File.delete removes only empty folders.
		// Delete results are not checked.
		if (!path.exists())
			return;
		if (path.isFile()) {
			path.delete();
			return;
		}
		File[] files = path.listFiles();
		for (int i = 0; i < files.length; i++) {
			deleteAllFilesOfDir(files[i]);
		}
		path.delete();
	}

	/**
	 * 根据xml文件生成项目、计划、计划组
	 * @param project	Project 对项目对应
	 * @param conn		数据库连接
	 * @param path		路径
	 */
	@Override
	public void createProjectByXml(ProjectTable project, Connection conn,String path) throws Exception{
		// 1.对xml文档进行选项到存储对象到转换
		String filePath = new StringBuilder(String.valueOf(path)).append("/projectXML/project_").append(project.getFileName()).toString();
		// The project's stored file name is resolved under projectXML with the project_ prefix,
		// where the save methods put it. The caller supplies conn, and parse or insert failures
		// propagate to the caller.
		ImportXMLServiceImpl importXml = new ImportXMLServiceImpl();
		ProjectForXmlDto pmProject = importXml.xmlToProject(filePath);// 解析xml到ProjectForXmlDto类型
		// 2.插入任务记录
		dao.insertTaskList(project, pmProject, conn);		
	}
	
	/**
	 * 模板导入 组织结构 加载(网络传输)
	 * @return  模板导入 组织结构
	 */
	@Override
	public List<EpsForPortDto> getAllEpsAndProject(String id){
		// Unlike the overload without arguments, this returns the DAO's flat list unchanged and
		// builds no tree.
		return dao.getAllEps(id);
	}
	
	/**
	 * 模板修改操作
	 * @param param  参数
	 * @return  修改成功或失败
	 */
	@Override
	public JSONObject updateTem(JSONObject param) {
		ProjectTemplateDto dto = new ProjectTemplateDto();
		dto.setId(param.getString("id"));
		dto.setName(param.getString("name")); 
		JSONObject  json = new JSONObject();
		// A positive count is success, zero is reported as a duplicate name, and a negative count
		// as a general failure.
		int count = dao.updateTem(dto);
		if(count > 0){
			json.put("flag", true);
		}else if(count == 0){
			json.put("flag", false);
			json.put("errorInfo", "模板名称重复，请重新输入！");
		}else{
			json.put("flag", false);
			json.put("errorInfo", "修改失败！");
		}
		return json;
	}
	
	/**
	 * 导入计划
	 * @param params		参数
	 * @param fileItems		上传文件
	 * @return 1：成功，-1：失败，-2：文件保存失败
	 */
	public int importPlan(JSONObject params ,List<FileItem> fileItems) {
		int result = -1;
		try{
			// Names the file with a UUID as importXml does; "name" again drives only the .mpp
			// test.
			String fileName = UUUid.getUUID() + ".xml";//生成服务器存储的文件名称
			String path = params.getString("name");
			String realPath = params.getString("realPath");
			String userId = params.getString("userId");
			String projectId = params.getString("projectId");
			FileItem mppFile = null;
			for(FileItem item : fileItems) {
				if(!item.isFormField()) {
					item.getName();
					mppFile = item;
				}
			}
			//1  mpp--到--xml OR 判断xml格式是否存在
			if(saveXML(mppFile, path,fileName,realPath)) {
				//2  xml---到---tasklist  对xml进行文档解析
				String filePath = new StringBuilder(String.valueOf(realPath)).append("/projectXML/project_").append(fileName).toString();
				ImportXMLServiceImpl importXml = new ImportXMLServiceImpl();
				ProjectForXmlDto pmProject = importXml.xmlToProject(filePath);// 解析xml到ProjectForXmlDto类型
				// A null parse result returns -1 and leaves the saved file on disk.
				if(pmProject == null){
					return result;
				}
				ProjectTable project = new ProjectTable();
				project.setLoginUserid(userId);
				// projectId must be numeric; a NumberFormatException is caught below and gives -1.
				project.setId(Integer.parseInt(projectId));
				project.setManager(Integer.parseInt("1"));
				//3  保存导入的计划
				dao.insertImportPlan(project,pmProject);
				//4 删除转化后创建的xml文件
				FileUtil.deleteFile(filePath);
				result = 1;
			}else{
				result = -2;
			}
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			result = -1;
		}
		return result;
	}
	
	/**
	 * 根据新的开始、结束日期计算出计划/组的最新开始、结束日期
	 * @param newTaskList
	 * 			计划组对应的计划集合(含自身),以及计划组所对应的任务关系（带直接父指针）
	 * @param parentTask	
	 * 			初始组任务自身
	 * @param importType
	 * 			导入类型  组or计划
	 */
	public void importPlanChangeDateBefore (List<TaskDto> newTaskList,TaskDto parentTask,String importType) {
		// Opens its own session and uses that session's JDBC connection throughout; finally
		// returns both to closeSession, even on failure.
		Session pmSession = openSession();
		Connection conn = pmSession.connection();
		try{
			MainDAO mainDao = new MainDAOImpl();
			String projectId = "上层传过来";
			//1-- 根据projectId拿tasklist
			List<TaskDto> sourceList = mainDao.getTasksPlanByProjectId(projectId,conn);
			//2-- 设置父任务
			//  2.1 获取任务的后置关系
			List<LinkDto> projectPostLinkList = mainDao.setPostLinksPlan(projectId,conn);
			// Builds the in-memory task graph with nested scans over the same list, so cost grows
			// with the square of the task count. Each task collects the post links whose current
			// task id equals its uID, and it collects every task that names it as parent.
			for(TaskDto temp : sourceList){
				//  2.2 设置任务的后置任务关系
				for(LinkDto postlinkDto : projectPostLinkList){
					if(temp.getuID().equals(postlinkDto.getCurrentTaskId())){
						if(temp.getPostLinks() == null){
							temp.setPostLinks(new ArrayList<LinkDto>());
						}
						temp.getPostLinks().add(postlinkDto);
					}
				}
				//  2.3 设置任务的父任务
				// 一  对于小组底下第二层级到任务  判断依据 是否有父任务-subtask
				//二 对于没有父任务到任务，直接为当前计划组到子任务
				for(TaskDto child : sourceList){
					if(child.getParentId() !=null && temp.getuID().equals(child.getParentId())){
						child.setParentTask(temp);//temp为第一层级父任务
						if(temp.getChildren() == null){
							temp.setChildren(new ArrayList<TaskDto>());
						}
						temp.getChildren().add(child);//child的父任务为：temp
					}
				}
				// Tasks with no parent id are hung directly under parentTask, whose child list
				// must already exist; otherwise the NullPointerException is only logged by the
				// generic catch.
				if(temp.getParentId() ==null){
					temp.setParentTask(parentTask);
					parentTask.getChildren().add(temp);
				}
				if("project".equals(importType)){
				}else if("wbs".equals(importType)){
				}
			}
			// updateDatabaseMap is passed to importPlanChangeDateTool together with the working
			// weeks and the exception dates (date to working hours), then handed to
			// updateTaskForpostLink on the same connection.
			List<CalendarWeekDto> calendarWeekList = mainDao.getCalendarWeekDtoList(projectId,conn);
			//例外日期集合，hashmap <日期，工作时间>
			HashMap<java.util.Date,Float> expWorkMap = mainDao.getExceptMap(projectId,conn);
			// 更新数据库的属性存储
			Map<String,TaskDto> updateDatabaseMap = new HashMap<String,TaskDto>();
			//对应的任务集合、父任务的开始时间(既做父任务到结束时间，也做子任务到开始时间)、工作周、例外日期
			importPlanChangeDateTool(sourceList,parentTask.getExpectStart(),calendarWeekList,expWorkMap,updateDatabaseMap);
			// 将变更后的任务更新到数据库
			mainDao.updateTaskForpostLink(updateDatabaseMap,conn,projectId);
		}catch(SQLException e){
			// SQL errors trigger a rollback on the session's connection; other exceptions are only
			// logged.
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(null,null,conn,pmSession);
		}
	}
	
	
	/**
	 * @param sourceList	对应的任务集合
	 * @param newStartDate	父任务的开始时间(既做父任务到结束时间，也做子任务到开始时间)
	 * @param calendarWeekList	工作周
	 * @param expWorkMap	例外日期
	 * @param updateDatabaseMap	放需要更新数据库的属性存储
	 */
	private void importPlanChangeDateTool(List<TaskDto> sourceList,Date newStartDate,
								List<CalendarWeekDto> calendarWeekList,
								HashMap<java.util.Date,Float> expWorkMap,
								Map<String,TaskDto> updateDatabaseMap){
		for(TaskDto dto : sourceList){
		}
	}

	
}
