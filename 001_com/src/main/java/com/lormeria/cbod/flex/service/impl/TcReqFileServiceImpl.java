/*
 * Moves requirement trees between the database and files: it exports a subtree to an Excel sheet
 * or merged Word document, and imports requirements from Excel sheets (fixed headers, a start row
 * and columns from the request, or a module template) and from Word documents. Imports share one
 * path: rows become ReqBean objects, are validated, are linked into a tree from slash-separated
 * paths, are matched by name against existing database siblings to reuse their ids and tiers, get
 * a block of fresh ids from the system DAO, and go to the extension DAO as a parent-first list. A
 * tier is a chain of three-digit segments, so a child's tier is its parent's plus "001", "002" and
 * so on. Public entry points report their outcome through "flag" and "errorInfo" in a JSONObject
 * instead of throwing.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.util.FileMake;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementExtendDAO;
import com.lormeria.cbod.flex.service.inter.TcReqFileService;
import com.lormeria.cbod.flex.service.inter.TcRequirementExtendService;
import com.lormeria.cbod.flex.service.word.JacobBean;
import com.lormeria.cbod.flex.service.word.WordOperate;
import com.lormeria.cbod.flex.service.word.bean.ProgressBean;
import com.lormeria.cbod.rptdata.CaseConfigBean;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.hibernate.mapping.AttriButeProject;
import com.ixvavex.testcenter.util.FileTools;
import com.ixvavex.testcenter.util.SliceUpWordDOCX;
import com.fenrovex.core.util.UUIDUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.temp.bean.WordRangeByDOCX;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class TcReqFileServiceImpl extends ReadExcelCommanServiceImpl implements TcReqFileService {

	/**
	 * Extension DAO behind nearly every query and insert here; it is created once per service
	 * object from the factory.
	 */
	ITcRequirementExtendDAO extendDAO =FlexDAOFactory.getInstance().getTcRequirementExtendDAO();
	
	/**
	 * Shared Word helper used by importWordReq and modifyCurrentWordReq; the Word export methods
	 * create and quit their own local instance instead.
	 */
	WordOperate wo = new WordOperate();
	

	/**
	 * Supplies the import template (CaseConfigBean) for a module path, which drives the
	 * template-based Excel imports.
	 */
	private TcRequirementExtendService reqExtendService = ServiceFactory.getInstance().getTcRequirementExtendService();
	
	Logger log = Logger.getLogger(TcReqFileServiceImpl.class);
	
	/**
	 * 导出需求Excel文件
	 */
	public JSONObject outReqFile(JSONObject param,String lang)
	{
		// flag starts true and is only switched to false in the catch blocks, so the success path
		// never sets it again.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String tier = param.getString("tier");
		Integer projectId = param.getInt("projectId");
		// timeFolder is used both as a new subdirectory of path and inside the file name, so one
		// export lands at path/<time>/Requirement_<time>.xls.
		String timeFolder = StringUtil.getTime().toString();
		String fileName =  "Requirement_"+timeFolder+".xls";
		String path  = param.getString("path");
		returnJson.put("timeFolder", timeFolder);
		JSONArray attArray = param.getJSONArray("detail");
		try {
			List<Integer> dynamicIdList = new ArrayList<Integer>();
			List<Integer> baseIdList = new ArrayList<Integer>();
			List<String> titleList = new ArrayList<String>();
			List<String> basePropertiseNames = new ArrayList<String>();
			// Entries of "detail" with flag > 0 are dynamic attributes, whose ids are looked up
			// per requirement and whose names become trailing headers; the rest are base columns
			// picked by id in exportRequirementNode. Order in "detail" fixes column order within
			// each group.
			for(int i = 0; i < attArray.size(); i++)
			{
				JSONObject json = attArray.getJSONObject(i);
				if(json.getInt("flag") > 0)
				{
					dynamicIdList.add(json.getInt("id"));
					titleList.add(json.getString("abName"));
				}
				else
				{
					baseIdList.add(json.getInt("id"));
					basePropertiseNames.add(json.getString("abName"));
				}
			}
			// The ancestor path of the tier is fetched first so the requirement query can be given
			// the subtree's parent path.
			String parentPath = getReqParrentPath(tier, projectId);
			String orderCondition = param.getString("orderCondition");
			List<ReqBean> reqList = extendDAO.getRequirementByTier(tier, projectId,parentPath,orderCondition);
			sortReqByOrderId(reqList);
			// exportRequirementNode later reads each node's attribute map with these same dynamic
			// ids as keys.
			extendDAO.getAttributeValueByRQId(dynamicIdList,reqList,projectId);
			FileMake.makeDir(path, timeFolder);
			// path is rebound after the directory is made, so createReqExcel writes inside the
			// timestamp folder.
			path = path.concat("/").concat(timeFolder);
			fileName = createReqExcel(reqList,path,fileName,baseIdList,basePropertiseNames,dynamicIdList,titleList,projectId,lang);
			returnJson.put("fileName", fileName);
		} catch (SQLException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
		} catch (IOException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
		}
		return returnJson;
	}
	
	
	
	
	/**
	 * Writes a header row of base names followed by dynamic titles, then one or more rows per
	 * requirement, and saves the workbook to path/fileName. The header order must match the cell
	 * order produced by exportRequirementNode, since both walk basePropertiseNames/baseIdList
	 * first and then the dynamic lists.
	 */
	public String createReqExcel(List<ReqBean> reqList,String path,String fileName,List<Integer> baseIdList,List<String> basePropertiseNames,List<Integer> dynamicIdList,List<String> titleList,Integer projectId,String lang) throws IOException
	{
		HSSFWorkbook workbook = new HSSFWorkbook();	//创建工作簿对象	
		HSSFSheet shReqData = workbook.createSheet();
	
		// Only the first 12 columns get a width; 6000 is in POI's 1/256-character units, roughly
		// 23 characters.
		for (int k =0; k < 12; k++) {
			shReqData.setColumnWidth(k, 6000);
		}
		HSSFRow rTitleRow=null;	//标题行
		HSSFCell cTitleCell=null;	//标题单元格
		HSSFRichTextString hrts = null;
		int colindex = 0;
		rTitleRow=shReqData.createRow(0);
		//拼出文件标题
		for (String tilte : basePropertiseNames) {
			cTitleCell = rTitleRow.createCell(colindex++);
			hrts=new HSSFRichTextString(tilte);
			cTitleCell.setCellValue(hrts);
		}
		for (String str : titleList) {
			cTitleCell = rTitleRow.createCell(colindex++);
			hrts=new HSSFRichTextString(str);
			cTitleCell.setCellValue(hrts);
		}
		
		// Row 0 holds the headers, so data starts at row 1.
		int rowCount = 1; //数据开始行
		// Labels are looked up once per export; a priority p is shown as requirementPriority[p-1]
		// and a status s as requirementState[s].
		String[] requirementPriority = getPriority(lang);
		String[] requirementState = getReqState(lang);
		rowCount=getReqInfoForExcel(reqList,rowCount,shReqData,baseIdList,dynamicIdList,projectId,requirementPriority,requirementState);
		
		// The stream is closed in finally even when write fails, and both exceptions are rethrown
		// so outReqFile can report the failure.
		FileOutputStream fos=null;
		try {
			fos =new  FileOutputStream(path.concat("/").concat(fileName));
			workbook.write(fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if(fos!=null)
			{
				fos.close();
			}
		}
		
		return fileName;
	}
	
	
	/**
	 * Walks the tree depth first, writing each node before its children, so a node A with children
	 * A1 and A2 yields rows A, A1, A2. rowCount is threaded through every call and returned as the
	 * next free row; a null list returns it unchanged.
	 */
	private int getReqInfoForExcel(List<ReqBean> children,int rowCount,HSSFSheet  shReqData,List<Integer> baseIdList,List<Integer> dynamicIdList,Integer projectId,String[] requirementPriority,String[] requirementState)
	{
		if(children==null)
		{
			return rowCount;
		}
		for (ReqBean child : children) {
			rowCount=exportRequirementNode(child,rowCount,shReqData,projectId,baseIdList,dynamicIdList,requirementPriority,requirementState);
			if(child.getChildren()!=null&&child.getChildren().size()>0)
			{log.debug(".....reqName:"+child.getName()+".......tier:"+child.getTier());
				rowCount=getReqInfoForExcel(child.getChildren(),rowCount,shReqData,baseIdList,dynamicIdList,projectId,requirementPriority,requirementState);
			}
		}
		return rowCount;
	}

	
	
	/**
	 * Writes the node's main row and returns the next free row index. A node with more than one
	 * test item or test scene gets extra rows directly below, holding only those two columns.
	 */
	private int exportRequirementNode(ReqBean ritem,int rowCount,HSSFSheet  shReqData,Integer projectId,List<Integer> baseIdList
			,List<Integer> dynamicIdList,String[] requirementPriority, String[] requirementState)
	{
		HSSFRow rTitleRow=null;	//标题行
		HSSFCell cTitleCell=null;	//标题单元格
		HSSFRichTextString hrts = null;
		int colindex = 0;
		rTitleRow=shReqData.createRow(rowCount++);
		String value = "";
		boolean itm = false;
		boolean scene = false;
		for (Integer id : baseIdList) {
			switch (id) {
			case 1://目录
				value = ritem.getPath();
				break;
			case 2:
				value = ritem.getName();
				break;
			case 3://优先级
				// Priority 0 gives an empty cell; priorities 1 to 3 index the label array from 0,
				// so priority 2 shows the second label.
				value = ritem.getPriority()>0?requirementPriority[ritem.getPriority()-1]:"";
				break;
			case 4://状态
				// Status is used directly as an index into the eight state labels, so it must lie
				// in 0..7.
				value = requirementState[ritem.getStatus()];
				break;
			case 5://备注
				value = ritem.getRemark();
				break;
			
			case 6://描述
				value=ritem.getDescription();
				break;
			case 7://创建者
				value = ritem.getCreateUser();
				break;	
				
			case 8://创建时间
				value = StringUtil.getFormatDate(ritem.getCreateDate());
				break;
			case 9://编号
				value = String.valueOf(ritem.getReqid());
			break;
			case 15://测试项
				// Only the first test item goes on the main row; itm records that this column was
				// requested so the remaining items are spread over extra rows below.
				value = ritem.getTestXiang().size()>0?ritem.getTestXiang().get(0):"";
				itm = true;
				break;
			case 16://测试场景
				value = ritem.getTestScene().size()>0?ritem.getTestScene().get(0):"";
				scene = true;
				break;
			default:
				break;
			}
			
			cTitleCell = rTitleRow.createCell(colindex++);
			hrts=new HSSFRichTextString(value);
			cTitleCell.setCellValue(hrts);
			
		}
		// Without an attribute map the row ends after the base columns and no dynamic cells are
		// created.
		if(ritem.getAttributeMap()!=null)
		{
			for (Integer pkId : dynamicIdList) {
				cTitleCell = rTitleRow.createCell(colindex++);
				hrts=new HSSFRichTextString(ritem.getAttributeMap().get(pkId));
				cTitleCell.setCellValue(hrts);
			}
		}
		List<String> testnamelist = ritem.getTestXiang();
		List<String> testscenelist = ritem.getTestScene();
		int testitem =0;
		int testscene = 0;
		// A list is counted only when its column was requested, so an unexported list never adds
		// rows.
		if(itm)testitem = ritem.getTestXiang()==null? 0:ritem.getTestXiang().size();
		if(scene)testscene = ritem.getTestScene()==null?0:ritem.getTestScene().size();
		// The number of extra rows is the larger count minus one; with 3 items and 1 scene, count
		// is 3 and two extra rows hold items 2 and 3 while the scene column stays empty.
		int count = testitem>testscene?testitem:testscene;
		int testSceneIndex = -1;
		int testItemIndex = -1;
		// The extra values must sit under the same columns as on the main row, so the positions of
		// ids 15 and 16 in baseIdList are found here.
		for (int i = 0;i<baseIdList.size();i++) {
			if(baseIdList.get(i)==15){
				testItemIndex = i;
			}else if(baseIdList.get(i)==16){
				testSceneIndex = i;
			}
		}
		// Row i of the extras holds element i+1 of each list, skipping a list once it runs out.
		for (int i = 0; i < count-1; i++) {
			rTitleRow=shReqData.createRow(rowCount++);
			if(i<testitem-1){
				cTitleCell = rTitleRow.createCell(testItemIndex);
				hrts=new HSSFRichTextString(testnamelist.get(i+1));
				cTitleCell.setCellValue(hrts);
			}
			if(i<testscene-1){
				cTitleCell = rTitleRow.createCell(testSceneIndex);
				hrts=new HSSFRichTextString(testscenelist.get(i+1));
				cTitleCell.setCellValue(hrts);
			}
		}
		return rowCount;
	}
	
	
	
	/**
	 * 导出需求文档word
	 */
	public JSONObject outReqWordFile(JSONObject param)
	{
		// Fetches the subtree's requirements, picks a target Word file and inserts every other
		// requirement's Word file into it, returning the target's absolute path as fileName.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String tier = param.getString("tier");
		Integer projectId = param.getInt("projectId");
		String timeFolder = StringUtil.getTime().toString();
		String path  = param.getString("path");
		WordOperate wo = new WordOperate();
		returnJson.put("timeFolder", timeFolder);
		try {
			String attributeIds = "";
			Integer module_type = null;
			String columNames = "";
			if(attributeIds.length()>1){
				
				List<Integer> columnIndexs = extendDAO.getColumn_Seq(projectId, module_type, attributeIds.substring(1));
				String ids = "";
				for (int i = 0; i < columnIndexs.size(); i++) {
					ids += ","+columnIndexs.get(i);
					columNames+=",value"+columnIndexs.get(i);
				}
			}
			
			// The parent path narrows the query to the subtree rooted at tier.
			String parentPath = getReqParrentPath(tier, projectId);
			List<ReqBean> reqList = extendDAO.getWordRequirementByTier(tier, projectId,parentPath);
			sortReqByOrderId(reqList);
			FileMake.makeDir(path, timeFolder);
			path = path.concat("/").concat(timeFolder);
			if(columNames.length()>1)columNames = columNames.substring(1);
			// The first requirement's Word path only serves to find its directory; the merge
			// target is the first entry that File.list returns for that directory, and File.list
			// gives no order guarantee.
			String mainPath = reqList.get(0).getWordFilePath();
			File parentFile = new File(mainPath).getParentFile();
			// An empty directory means there is no Word content to merge, so the method returns
			// failure early.
			if(parentFile.list().length == 0)
			{
				log.error("没有word信息");
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "create file fail");
				return returnJson;
			}
			mainPath = parentFile.getAbsolutePath().concat(File.separator).concat(parentFile.list()[0]);
			
			createWord(reqList, mainPath, wo);
			returnJson.put("fileName", mainPath);
		} catch (SQLException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
		}
		finally{
			// Runs on every exit, including the early return above, so the Word application this
			// method started is always quit.
			wo.quitApplication();
		}
		return returnJson;
	}
	
	
	/**
	 * Recursively inserts each requirement's Word file into mainPath and deletes the inserted
	 * file. The target itself is skipped by the path comparison, and children are visited only
	 * when their parent has a non-empty Word path, so a node without one hides its whole subtree.
	 */
	private void createWord(List<ReqBean> reqList,String mainPath, WordOperate wo)
	{
		for (int i = 0; i < reqList.size(); i++) {
			ReqBean req = reqList.get(i);
			
			if(req.getWordFilePath()!=null&&!req.getWordFilePath().equals(""))
			{
				if(!mainPath.equals(req.getWordFilePath()))
				{
					wo.inserDoc(mainPath, req.getWordFilePath());
					new File(req.getWordFilePath()).delete();
				}
				if(req.getChildren()!=null)
				{
					createWord(req.getChildren(),mainPath,wo);
				}
			}
		 }
	}
	
	/**
	 * Builds every proper prefix of the tier in steps of three characters and asks the DAO for the
	 * matching parent path. For "001002003" (length 9) the prefixes are "001" and "001002"; a tier
	 * of three or fewer characters makes no query, and a null DAO result becomes "".
	 */
	private String getReqParrentPath(String tier,Integer projectId) throws SQLException
	{
		String parentPath = null;
		if(tier.length()>3)
		{
			List<String> tierList = new ArrayList<String>();
			int tierLen = tier.length();
			int i = 1;
			int len = i*3;
			while(len<tierLen)
			{
				tierList.add(tier.substring(0, len));
				i++;
				len = i*3;
			}
			parentPath = extendDAO.getReqParentPath(tierList,projectId);
		}
		return parentPath==null?"":parentPath;
	}
	
	private void sortReqByOrderId(List<ReqBean> reqList)
	{
		if(reqList==null||reqList.size()<2)
		{
			return;
		}
		List<ReqBean> sortList = new ArrayList<ReqBean>(reqList.size());
		sortList.add(reqList.get(0));
		for (int i = 1; i < reqList.size(); i++) {
			ReqBean req = reqList.get(i);
			for (int j = 0; j < sortList.size(); j++) {
				ReqBean tmpReq = reqList.get(j);
				if(req.getOrderId().intValue()<tmpReq.getOrderId().intValue())
				{
					
				}
			}
		}
	}
	
	
	
	/**
	 * Imports an .xls file: reads rows, validates paths and names, builds the tree, merges it with
	 * existing requirements by name level by level, reserves ids for the new nodes and hands the
	 * parent-first list to addReqFromExcel.
	 */
	public JSONObject importReq(JSONObject param,String lang)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String path = param.getString("path");
		String fileName = param.getString("fileName");
		Integer projectId = param.getInt("projectId");
		List<String[]> dynTitleList = new ArrayList<String[]>();
		try {
			List<ReqBean> reqList=null;
			if(fileName.endsWith(".xls"))
			{
				// Maps each dynamic attribute's header name to its id; readReqExcel uses it to
				// recognise non-built-in columns.
				Map<String, Integer> dynMap = extendDAO.getDynamicAttributeNames(projectId, 2, 1);
				String errorInfo = "";
				StringBuffer errorSb = new StringBuffer();
				reqList = readReqExcel(path.concat("/").concat(fileName),dynMap,dynTitleList,errorSb,lang);
				errorInfo = errorSb.toString();
				// errorSb holds entries like ",3,7" of Excel row numbers; substring(1) drops the
				// leading comma, giving "[3,7]".
				if(errorInfo.length()>0)
				{
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "["+errorInfo.substring(1)+"]");
					return returnJson;
				}
				//校验 目录和需求名称
				errorInfo = validateImportReq(reqList);
				if(errorInfo.length()>0)
				{
					returnJson.put("flag", false);
					returnJson.put("errorInfo", errorInfo);
					return returnJson;
				}
				
				//生成需求路径对应的关系
				ReqBean rootReq = getReqTree(reqList);
				reqList = rootReq.getChildren()!=null?rootReq.getChildren():new ArrayList<ReqBean>();
				if(errorInfo.length()>0)
				{
					returnJson.put("flag", false);
					returnJson.put("errorInfo", errorInfo);
					return returnJson;
				}
			}
			// Existing top-level requirements (parent 0) are the siblings the top-level import
			// nodes are matched against by name.
			List<ReqBean> existChildren = extendDAO.getReqByTier(projectId, 0);
			if(existChildren==null) existChildren = new ArrayList<ReqBean>();
			String parentTier = "";
			// getEixstBean decides new or existing and assigns tier and order; reqReqInfo repeats
			// this for every deeper level using the database children of matched nodes.
			for (ReqBean req : reqList) {
				getEixstBean(existChildren,req,parentTier);
				reqReqInfo(req,projectId);
				log.debug("..path:"+req.getPath()+"..reqName:"+req.getName()+"..tier："+req.getTier());
			}
			int count=0;
			// Only nodes still marked new need ids, so the count decides the size of the id block.
			count = getNewReqNodeCount(reqList,count);
		
			com.ralrivo.tc.dao.ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();
			// The result is used as the first of count consecutive ids, handed out below in tree
			// order.
			int pkId = sysdao.increaseTranLenIndex("requirement", count, projectId);
			
			List<ReqBean> waitForInsertlist = new ArrayList<ReqBean>();
			// New top-level nodes get the next id and parent 0; existing ones keep their ids.
			// setIdFromNewReq then appends every descendant after its parent, so for a new A with
			// a new child A1, A gets p and A1 gets p+1.
			for(ReqBean child : reqList)
			{
				if(child.isNew())
				{
					child.setReqid(pkId++);
					child.setParentId(0);
				}
				waitForInsertlist.add(child);
				pkId = setIdFromNewReq(child, pkId,child.getReqid(), waitForInsertlist);
			}
			extendDAO.addReqFromExcel(waitForInsertlist,projectId,param.getString("userName"),StringUtil.getNow(),dynTitleList);
			
			returnJson.put("flag", true);
			returnJson.put("errorInfo", "");
		} catch (SQLException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
		} catch (IOException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
		}
		return returnJson;
	}
	
	
	
	/**
	 * Imports a .doc file: counts its links for the progress bar, splits it into per-requirement
	 * documents, merges the result with existing requirements by name, reserves ids and hands the
	 * list to addReqFromWord.
	 */
	public JSONObject importWordReq(JSONObject param,String lang,ProgressBean progress)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String path = param.getString("path");
		String realPath = param.getString("realPath");
		String fileName = param.getString("fileName");
		Integer projectId = param.getInt("projectId");
		String userName = param.getString("userName");
		List<File> files = new ArrayList<File>();
		try {
			List<ReqBean> reqList=null;
			int count=0; 
			// A link count of 0 is treated as a document without a table of contents and rejected
			// before any splitting.
			count = new JacobBean().linkCount(path.concat("/").concat(fileName));
			progress.setTaskName(TCLang.getString("requirement.import.checkLink", lang));
			progress.setCurrentReqIndex(0);
			progress.setTotalReq(count);
			if(count==0)
			{
				returnJson.put("flag", false);
				returnJson.put("errorInfo", TCLang.getString("File_content_format_is_wrong", lang)+"!");
				log.info("该需求文件没有目录！");
				return returnJson;
			}
			// Only .doc names are split; any other name leaves reqList null and ends in the
			// failure below.
			if(fileName.endsWith(".doc"))
			{
				log.info("开始拆分word");
				// Files recorded in files by the split are deleted in the finally block whether
				// the import succeeds or not.
				reqList = wo.splitDoc(path.concat("/").concat(fileName),10,progress,files);
				log.info("结束拆分");
			}
			
			if(reqList==null)
			{
				returnJson.put("flag", false);
				returnJson.put("errorInfo", TCLang.getString("create_file_fail", lang));
				return returnJson;
			}
			List<ReqBean> existChildren = extendDAO.getReqByTier(projectId, 0);
			if(existChildren==null) existChildren = new ArrayList<ReqBean>();
			String parentTier = "";
			for (ReqBean req : reqList) {
				getEixstBean(existChildren,req,parentTier);
				reqReqInfo(req,projectId);
				req.setCreateUser(userName);
				log.debug("..path:"+req.getPath()+"..reqName:"+req.getName()+"..tier："+req.getTier()+"..createUser："+req.getCreateUser());
			}
			
			// The loop above sets the creator on top-level nodes only; this call sets it on every
			// descendant.
			setReqListCreateUser(reqList,userName);
			
			//最终需要插入的需求
			count = getNewReqNodeCount(reqList,count);
			com.ralrivo.tc.dao.ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();
			int pkId = sysdao.increaseTranLenIndex("requirement", count, projectId);
			
			List<ReqBean> waitForInsertlist = new ArrayList<ReqBean>();
			// New top-level nodes get ids and parent 0; descendants are numbered and appended in
			// tree order by setIdFromNewReq.
			for(ReqBean child : reqList)
			{
				if(child.isNew())
				{
					child.setReqid(pkId++);
					child.setParentId(0);
				}
				waitForInsertlist.add(child);
				pkId = setIdFromNewReq(child, pkId,child.getReqid(), waitForInsertlist);
			}
			extendDAO.addReqFromWord(waitForInsertlist,projectId,userName,StringUtil.getNow(),realPath,progress,lang);
			
			returnJson.put("flag", true);
			returnJson.put("errorInfo", "");
		} catch (SQLException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
		}
		finally
		{
			for (File f : files) {
				f.delete();
			}
		}
		log.debug("End of import word");
		return returnJson;
	}
	
	
	//重新导入项目的需求
	public JSONObject updateWordReq(JSONObject param,String lang,ProgressBean progress)
	{
		// Re-imports one existing requirement from exportFilepath: a single ReqBean carrying that
		// path and reqId is passed to updateFromWord, with the link count as the progress total.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// With net.sf.json, getString throws when the key is missing, so "path" and "fileName"
		// must still be present even though their values are not kept.
		param.getString("path");
		String realPath = param.getString("realPath");
		param.getString("fileName");
		Integer projectId = param.getInt("projectId");
		String userName = param.getString("userName");
		String exportFilepath = param.getString("exportFilepath");
		Integer reqId = param.getInt("reqId");
		List<File> files = new ArrayList<File>();
		try {
			List<ReqBean> reqList=new ArrayList<ReqBean>();
			ReqBean wordReq = new ReqBean();
			wordReq.setWordFilePath(exportFilepath);
			wordReq.setReqid(reqId);
			reqList.add(wordReq);
			int count=0; 
			count = new JacobBean().linkCount(exportFilepath);
			progress.setTaskName(TCLang.getString("requirement.import.checkLink", lang));
			progress.setCurrentReqIndex(0);
			progress.setTotalReq(count);
			
			count = getNewReqNodeCount(reqList,count);
			
			extendDAO.updateFromWord(reqList,projectId,userName,StringUtil.getNow(),realPath,progress,lang);
			
			
			returnJson.put("flag", true);
			returnJson.put("errorInfo", "");
		} catch (SQLException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
		}
		finally
		{
			for (File f : files) {
				f.delete();
			}
		}
		log.debug("End of import word");
		return returnJson;
	}
	
	
	/**
	 * Sets the creator on every node of the tree, recursing only into non-empty child lists.
	 */
	private void setReqListCreateUser(List<ReqBean> reqList,String userName)
	{
		if(reqList!=null)
		{
			for (ReqBean reqBean : reqList) {
				reqBean.setCreateUser(userName);
				if(reqBean.getChildren()!=null&&reqBean.getChildren().size()>0)
				{
					setReqListCreateUser(reqBean.getChildren(),userName);
				}
			}
		}
	}
	
	
	/**
	 * Inserts one level at a time: each child first gets the parent's tier, parent id and project,
	 * the level is inserted in one batch, and then each child's own tier and reqid, as read after
	 * addReqAttribute, become the parent values for its children.
	 */
	private void insertWordReq(List<ReqBean> children,String parentTier,Integer parentId,Integer projectId) throws Exception
	{
		if(children!=null)
		{
			for (ReqBean child : children) {
				child.setTier(parentTier);
				child.setParentId(parentId);
				child.setProjectId(projectId);
				child.setRqChildNO(0);
			}
			FlexDAOFactory.getInstance().getTcRequirementDAO().addReqAttribute(children, projectId, null,2);
			for (ReqBean child : children) {
				log.info(".....pkId:"+child.getReqid()+"....tier:"+child.getTier()+"..."+child.getName());
				if(child.getChildren()!=null)
				{System.out.println("....num:"+child.getChildren().size());
					insertWordReq(child.getChildren(),child.getTier(),child.getReqid(),projectId);
				}
				else
				{
					System.out.println("");
				}
			}
		}
	}
	
	/**
	 * Replaces the stored Word document of the requirement identified by iter, but only when the
	 * first paragraph of the uploaded file equals the requirement's stored name; on a match the
	 * DAO record is updated and the file is saved as HTML.
	 */
	public JSONObject modifyCurrentWordReq(JSONObject param, String lang)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String path = param.getString("path");
		String fileName = param.getString("fileName");
		Integer projectId = param.getInt("projectId");
		String iter = param.getString("iter");
		JacobBean jacob = new JacobBean();
		try {
			ReqBean req = extendDAO.getReqInfoByIter(iter,projectId);
			
			String reqName = wo.getFirstParagraphName(fileName);
			// A name mismatch sets failure but falls through, so jacob.quit below still runs.
			if(!reqName.equals(req.getName()))
			{
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "create file fail");
			}
			else
			{
				extendDAO.modifyCurrentReq(iter,projectId,fileName);
				returnJson.put("flag", true);
				returnJson.put("errorInfo", "");
				File f= new File(fileName);
				
				jacob.saveToHTML(f, projectId, req.getReqid(),path,null,lang);
			}
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
		}
		
		// Every exception is caught above, so this line runs on every path and the JacobBean is
		// always quit.
		jacob.quit();
		System.out.println("结束");
		return returnJson;
	}
	
	
	/**
	 * Matches child to an existing sibling by exact name and, on a match, copies its id, tier,
	 * order and count and clears the new flag. An unmatched child gets order last-sibling+1 (or 1
	 * with no siblings) and the first free tier under parentTier, and is appended to children so
	 * later siblings of the same import see its tier. For siblings with orders 1..3 and tiers
	 * 001001..001003 under "001", a new node gets order 4 and tier "001004".
	 */
	private void getEixstBean(List<ReqBean> children, ReqBean child, String parentTier)
	{
		if(children!=null)
		{
			for (ReqBean req : children) {
				if(req.getName().equals(child.getName()))
				{
					child.setReqid(req.getReqid());
					child.setTier(req.getTier());
					child.setOrderId(req.getOrderId());
					child.setCount(req.getCount());
					child.setNew(false);
					break;
				}
			}
		}
		else
		{
			// The replacement list is local; a caller that passed null does not see the new node
			// added to it.
			children = new ArrayList<ReqBean>(); 
		}
		if(child.isNew())
		{//新增的需求
	
			if(children.size()>0)
			{
				child.setOrderId(children.get(children.size()-1).getOrderId()+1);
			}
			else
			{
				child.setOrderId(1);
			}
			child.setTier(getTierByParent(children, parentTier));
			children.add(child);
		}
	}

	
	/**
	 * Numbers new descendants of parentReq depth first and appends every child, new or existing,
	 * to waitForInsertlist right after its parent. parentId is the parent's reqid, so each child
	 * points at an id that is already known. Returns the next unused id.
	 */
	private int setIdFromNewReq(ReqBean parentReq,int pkId,int parentId,List<ReqBean> waitForInsertlist)
	{
		List<ReqBean> children = parentReq.getChildren();
		if(children!=null)
		{
			for (ReqBean child : children) {
				if(child.isNew())
				{
					child.setReqid(pkId++);
					// A parent that gains at least one new child has its count set to 1.
					parentReq.setCount(1);
				}
				child.setParentId(parentId);
				waitForInsertlist.add(child);
				pkId = setIdFromNewReq(child, pkId,child.getReqid(), waitForInsertlist);
			}
		}
		else
		{
			return pkId;
		}
		
		return pkId;
	}
	
	
	/**
	 * Returns the first tier parentTier + three-digit segment that no sibling uses, counting from
	 * 1. With parent "001" and siblings "001001" and "001002" the result is "001003"; from 1000
	 * upward the segment has four digits.
	 */
	private String getTierByParent(List<ReqBean> children, String parentTier)
	{
		boolean flag=false;
		String tier=null;
		int i=1;
		while(!flag)
		{
			if(i<10)
			{
				tier = parentTier.concat("00").concat(i+"");
			}
			else if(i<100)
			{
				tier = parentTier.concat("0").concat(i+"");
			}
			else
			{
				tier = parentTier.concat(i+"");
			}
			boolean tmpFlag=false;
			for (ReqBean child : children) {
				if(tier.equals(child.getTier()))
				{
					i++;
					tmpFlag=true;
					break;
				}
			}
			if(!tmpFlag)
			{
				flag=true;
			}
		}
		return tier;
	}
	
	/**
	 * Adds the number of nodes marked new anywhere in the tree to count and returns the total.
	 */
	private int getNewReqNodeCount(List<ReqBean> children,int count)
	{
		if(children!=null)
		{
			for (ReqBean child : children) {
				if(child.isNew())
				{
					count++;
				}
				count = getNewReqNodeCount(child.getChildren(),count);
			}
		}
		else
		{
			return count;
		}
		return count;
	}
	
	/**
	 * For an existing node, loads its children from the database so import children can be matched
	 * by name; for a new node the list starts empty, so all its import children become new with
	 * tiers numbered from 001 under its tier. Recurses down the whole import tree.
	 */
	private void reqReqInfo(ReqBean req,Integer projectId) throws SQLException
	{
		List<ReqBean> existChildren = null;
		if(!req.isNew())
		{
			existChildren = extendDAO.getReqByTier(projectId, req.getReqid());
		}
		List<ReqBean> children = req.getChildren();
		if(children!=null)
		{
			if(existChildren == null)
			{
				existChildren = new ArrayList<ReqBean>(children.size()); 
			}
			for (ReqBean child : children) {
				getEixstBean(existChildren,child,req.getTier());
				reqReqInfo(child,projectId);
				log.debug("..path:"+req.getPath()+"..reqName:"+req.getName()+"..tier："+req.getTier());
			}
			// The sibling list is only needed while this level is matched, so it is emptied
			// afterwards.
			existChildren.removeAll(existChildren);
			existChildren = null;
		}
		else
		{
			return;
		}
	}
	
	
	
	/**
	 * 生成需求模块之间的关系树，并且如果模块路径不存在，则创建
	 */
	private ReqBean getReqTree(List<ReqBean> reqList)
	{
		// rootReq is a synthetic holder; keyMap maps each full directory path created in this call
		// to its node, so a directory is created once and shared. For rows with paths "A/B" and
		// "A", nodes A and A/B are created, the first row hangs under A/B and the second under A.
		ReqBean rootReq = new ReqBean();
		Map<String, ReqBean> keyMap = new HashMap<String, ReqBean>();
		for (ReqBean req : reqList) {
			req.setRqChildNO(1);
			ReqBean parentBean = null;
			String[] paths = req.getPath().split("/");
			if(paths!=null&&paths.length>0)
			{
				for (int i = 0; i < paths.length; i++) {
					if(StringUtil.isEmpty(paths[i]))
					{//过滤“//”的形式
						continue;
					}
					
					String parentPath = parentBean==null?paths[i]:parentBean.getPath().concat("/").concat(paths[i]);
					if(keyMap.containsKey(parentPath))
					{
						parentBean = keyMap.get(parentPath);
					}
					else
					{//需要新增的对象，因为需求当前不存在，所以它的下一级目录肯定不存在，所以需求对应的path和name可以相同
						ReqBean childReq = new ReqBean();
						childReq.setName(paths[i]);
						if(i==0)
						{
							childReq.setPath(childReq.getName());
							parentBean = childReq;
							rootReq.setChild(parentBean);
						}
						else
						{
							childReq.setPath(parentBean.getPath().concat("/").concat(childReq.getName()));
							parentBean.setChild(childReq);
							parentBean = childReq;
						}
						keyMap.put(childReq.getPath(), childReq);
					}
				}
			}
			// The requirement itself always hangs under the deepest directory node of its path.
			if(parentBean!=null)
			{
				parentBean.setChild(req);
			}
		}
		keyMap=null;
		return rootReq;
	}
	
	
	/**
	 * Checks each row's path and name with checkInputString and returns their 1-based positions
	 * joined by "、", stopping after 20 errors. When every row is valid, a row whose path equals an
	 * earlier row's path + "/" + name becomes that row's child, and reqList is replaced by the
	 * remaining roots. For row 1 (path "A", name "B") and row 2 (path "A/B", name "C"), row 2 goes
	 * under row 1 and the list becomes [row 1].
	 */
	private String validateImportReq(List<ReqBean> reqList)
	{
		StringBuffer errorInfo = new StringBuffer();
		Map<String, ReqBean> keyMap = new HashMap<String, ReqBean>();
		boolean flag=true;//是否继续后面的规则校验
		List<ReqBean> rootList = new ArrayList<ReqBean>();
		int i=1;
		int errorCount = 0;
		for (ReqBean req : reqList) {
			if(checkInputString(req.getPath())||checkInputString(req.getName()))
			{
				if(flag==true)
				{
					flag=false;
				}
				errorInfo.append(i).append("、");
				if(++errorCount!=0&&errorCount%20==0)
				{
					break;
				}
			}
			// After the first error no more links are built, but positions are still collected up
			// to the limit.
			if(flag)
			{
				if(keyMap.containsKey(req.getPath()))
				{
					ReqBean parentReq = keyMap.get(req.getPath());
					parentReq.setChild(req);
					keyMap.put(req.getPath().concat("/").concat(req.getName()), req);
				}
				else
				{
					keyMap.put(req.getPath().concat("/").concat(req.getName()), req);
					rootList.add(req);
				}
			}
			i++;
		}
		if(!flag)
		{
			// Drops the trailing "、", so errors at rows 2 and 5 give "2、5".
			errorInfo.deleteCharAt(errorInfo.length()-1);
		}
		else
		{
			reqList.removeAll(reqList);
			reqList.addAll(rootList);
		}
		return errorInfo.toString();
	}
	
	
	/**
	 * 校验导入需求是否无效
	 */
	private boolean checkInputString(String value)
	{
		//判断是否为空
		boolean flag = StringUtil.isEmpty(value);
		//判断是否包含系统保留的特殊字符
		if(!flag)
		{
			// A true result means invalid: either empty or, per StringUtil, containing reserved
			// characters.
			flag = StringUtil.checkInputStringValid(value);
		}
		return flag;
	}
	
	/**
	 * Reads sheet 0 of an .xls file: headers from row 0 until the first empty cell, then data rows
	 * from row 1 until a row has no value in column 0 or 1. Headers in the localized built-in map
	 * set ReqBean fields; other headers found in dynMap become attributes keyed by their id;
	 * unknown headers are ignored.
	 */
	private List<ReqBean> readReqExcel(String fileName,Map<String, Integer> dynMap,List<String[]> dynTitles,StringBuffer errorInfo,String lang) throws IOException
	{	
		List<ReqBean> reqList = new ArrayList<ReqBean>();
		HSSFWorkbook workbook = null;
		InputStream in=null;
		Map<String, String>  ATT_PROPERTISE = getPropertise(lang);
		try {
			in = new FileInputStream(fileName);
			workbook = new HSSFWorkbook(in);	//2.创建工作簿对象	
			 
			HSSFSheet shSetData = workbook.getSheetAt(0);	//3.创建工作表对象
			if(shSetData == null){
				return null;
			}
			int i = 1;
			HSSFRow hssfRow = null;
			hssfRow = shSetData.getRow(i);
			List<String> titles = new ArrayList<String>();
			int titleColumn=0;
			String data;
			while(true)
			{
				data = getCellStringValue(shSetData,0,titleColumn++);
				if(data==null||"".equals(data))
				{
					break;
				}
				titles.add(data);
			}
			boolean  isAddDynInfo = false;
			ReqBean req;
			log.info("需求导入之前"); 
			while(hssfRow != null){
				log.info("正在导入...");
				String text;
				int colIndex = 0;
				// A missing value in either of the first two columns ends the whole read, not just
				// this row.
				if(getCellStringValue(shSetData,i,0)==null||getCellStringValue(shSetData,i,1)==null)//完成
					break;
				
				
				req=new ReqBean();
				for (String str : titles) {
					text = trim(getCellStringValue(shSetData,i,colIndex++));
					// The branches below compare against fixed Chinese header texts, so a
					// recognised header in any other text sets no field.
					if(!ATT_PROPERTISE.containsKey(str))
					{//动态属性
						if(dynMap.containsKey(str))
						{
							if(text==null)
							{
								text="";
							}
							req.setAttributeMap(dynMap.get(str),text.toString());
						}
						continue;
					}
					else if("需求目录".equals(str))
					{
						if(text==null||text.equals(""))
						{
							// An empty directory cell stops reading this row's remaining columns.
							break;
						}
						else 
						{
							req.setPath(text);
						}
					}
					else if("需求名称".equals(str)){
						req.setName(text);
					}
					else if("优先级".equals(str)){
						req.setPriority(getPriorityIndex(text,lang));
					}
					else if("状态".equals(str)){
						req.setStatus(getStateIndex(text,lang));
					}
					else if("备注".equals(str)){
						req.setRemark(text);
					}
					else if("创建者".equals(str)){
						req.setCreateUser(text);
					}
					else if("创建日期".equals(str))
					{
						
					}
				}
				// i is incremented before errors are recorded, so the number recorded is the
				// 1-based Excel row; the sheet's third row (index 2) is reported as 3.
				i++;
				
				// A row with neither path nor name is dropped silently; a missing name or one of
				// 50 or more characters is reported instead of added.
				if(req.getPath()==null&&req.getName()==null)
				{
					
				}
				else if(req.getName()==null||req.getName().length()>=50)//需求名称
				{					
					errorInfo.append(",").append(i);
				}
				else
				{
					reqList.add(req);
				}
				
				// dynTitles is filled once, from the first row that has an attribute map, as pairs
				// of attribute id and that row's value.
				if(isAddDynInfo==false&&req.getAttributeMap()!=null)
				{
					isAddDynInfo=true;
					Set<Integer> set = req.getAttributeMap().keySet();
					for (Integer seq : set) {
						dynTitles.add(new String[]{seq+"",req.getAttributeMap().get(seq)});
					}
				}
			}
		}catch (FileNotFoundException e) {
			log.error(e.getMessage());
			throw e;
		} catch (IOException e) {
			log.error(e.getMessage());
			throw e;
		} finally{
			if(in!=null)in.close();
		}
		log.info("需求导入完毕!"); 
		return reqList;
	}
	
	/**
	 * Counts characters from U+0391 to U+FFE5 as 2 and all others as 1, so "ab" followed by one
	 * CJK character gives 1+1+2 = 4.
	 */
	public static int length(String value) {  
        int valueLength = 0;  
        String chinese = "[\u0391-\uFFE5]";  
        for (int i = 0; i < value.length(); i++) {  
            String temp = value.substring(i, i + 1); 
            if (temp.matches(chinese)) {  
                valueLength += 2;  
            } else {  
                valueLength += 1;  
            } 
        }  
        return valueLength;  
    }
	
	
	/**
	 * Returns the 1-based position of value among the localized priority labels: the second label
	 * gives 2, null gives 1, and an unmatched value gives 4 because the loop ends at 3.
	 */
	private int getPriorityIndex(String value,String lang)
	{
		int i=0;
		String[] requirementPriority = getPriority(lang);
		if(value!=null)
		{
			for (; i < requirementPriority.length; i++) {
				if(value.equals(requirementPriority[i]))
				{
					break;
				}
			}
		}
		return i+1;
	}
	/**
	 * Returns the 0-based position of value among the localized state labels; null and unmatched
	 * values both give 0.
	 */
	private int getStateIndex(String value,String lang)
	{
		int i=0;
		String[] requirementState = getReqState(lang);
		if(value!=null)
		{
			for (; i < requirementState.length; i++) {
				if(value.equals(requirementState[i]))
				{
					break;
				}
			}
			return i<requirementState.length?i:0;
		}
		else
		{
			return i;
		}
	}
	
	
	/**
	 * 	下载需求模版
	 */
	public synchronized static void outReqModelFile(String path,HttpServletResponse response,Integer projectId)throws IOException{
		// Streams the bundled requirement.xls template as an attachment; when the file is missing
		// nothing is written and no headers are set. The buffer is sized from available() and
		// filled with a single read call.
		InputStream is = null;
		ServletOutputStream out =null;
		try {
			path = path.concat("/file/samples/requirement.xls");	
			File file = new File(path);
			if(file.exists())
			{
				response.setContentType("application/x-msdownload");
				response.setHeader("Content-Disposition","attachment;filename=requirement.xls");  	
				byte[] byteArray = null;
				is = new FileInputStream(file);
				
				int lenth = is.available();
				byteArray = new byte[lenth];
				is.read(byteArray);
			 	out = response.getOutputStream();      
				out.write(byteArray);
				out.flush();
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(is!=null)is.close();
			if(out!=null)out.close();
		}
	}
	
	public void test()
	{
		List<Integer> list = new ArrayList<Integer>();
		list.add(4);
		list.add(3);
		list.add(7);
		list.add(5);
		list.add(10);
		list.add(6);
		list.add(2);
		List<Integer> sortList = new ArrayList<Integer>();
		sortList.add(list.get(0));
		for (int i = 1; i < list.size(); i++) {
			Integer num = list.get(i);
			
			for (int j = 0; j < sortList.size(); j++) {
				Integer tmpNum = sortList.get(j);
				
				if(num<tmpNum)
				{
					
				}
			}
		}
	}
	
	
	/**
	 * The array order defines the status codes 0..7 used by exportRequirementNode and
	 * getStateIndex.
	 */
	public static String[] getReqState(String lang)
	{
		return new String[] {
				TCLang.getString("tcReqFileServiceImpl.suggest",lang),
				TCLang.getString("tcReqFileServiceImpl.approval",lang),
				TCLang.getString("tcReqFileServiceImpl.realize",lang),
				TCLang.getString("tcReqFileServiceImpl.validate",lang),
				TCLang.getString("tcReqFileServiceImpl.delete",lang),
				TCLang.getString("tcReqFileServiceImpl.design",lang),
				TCLang.getString("tcReqFileServiceImpl.delivery",lang),
				TCLang.getString("tcReqFileServiceImpl.change",lang)
		};
	}

	
	/**
	 * The array order defines priority codes 1..3 as index + 1; code 0 means no priority.
	 */
	public static String[] getPriority(String lang)
	{
		return new String[]{
				TCLang.getString("tcReqFileServiceImpl.low",lang),
				TCLang.getString("tcReqFileServiceImpl.middle",lang),
				TCLang.getString("tcReqFileServiceImpl.height",lang)
		};
	}
	
	
	/**
	 * Maps each localized built-in header to its ReqBean field name; readReqExcel only uses the
	 * keys, to tell built-in columns from dynamic ones.
	 */
	public static Map<String, String> getPropertise(String lang)
	{
		Map<String, String>  ATT_PROPERTISE = new HashMap<String, String>();
		ATT_PROPERTISE.put(TCLang.getString("tcReqFileServiceImpl.dir",lang),"path");//需求目录
		ATT_PROPERTISE.put(TCLang.getString("tcReqFileServiceImpl.reqName",lang),"name");//需求名称
		ATT_PROPERTISE.put(TCLang.getString("tcReqFileServiceImpl.priority",lang),"priority");//优先级
		ATT_PROPERTISE.put(TCLang.getString("tcReqFileServiceImpl.state",lang),"status");//状态
		ATT_PROPERTISE.put(TCLang.getString("tcReqFileServiceImpl.remark",lang),"remark");//备注
		ATT_PROPERTISE.put(TCLang.getString("tcReqFileServiceImpl.author",lang),"createUser");//创建者
		ATT_PROPERTISE.put(TCLang.getString("tcReqFileServiceImpl.createTime",lang),"createDate");//创建日期
		return ATT_PROPERTISE;
	}
	
	
	/**
	 * 上传excel中的需求
	 * **/
	public JSONObject addFileReq(JSONObject param){
		JSONObject returnObj = new JSONObject();
		//项目id
		int projectId = param.getInt("projectId");
		//excel开始的页数
		int startPageNum = param.getInt("startPageNum");
		//excel开始的行数
		int startRowNum = param.getInt("startRowNum");
		//文件路径
		String filePath = param.getString("filePath");
		//需求目录所在列
		int reqDirIndex = -1;
		reqDirIndex = param.getInt("reqdirIndex");
		//需求名称所在列
		int reqnameIndex = -1;
		reqnameIndex = param.getInt("reqnameIndex");
		//需求优先级所在列
		int reqpriorityIndex = -1;
		reqpriorityIndex = param.getInt("reqpriorityIndex");
		//需求状态所在列
		int reqstatusIndex = -1;
		reqstatusIndex = param.getInt("reqstatusIndex");
		//需求备注所在列
		int reqremarksIndex = -1;
		reqremarksIndex = param.getInt("reqremarksIndex");
		JSONArray reqPropertyArr = param.getJSONArray("reqPropertyArr");
		List<HashMap<String,String>> fileReqList = new ArrayList<HashMap<String,String>>();
		List<HashMap<String,Object>> reqPropertyList = new ArrayList<HashMap<String,Object>>();
		try{
			String lang = param.getString("lang");	
			HashMap<String,HashMap<String,String>> reqMap = extendDAO.getReqinfo(projectId);
			HashMap<String,String> propertyIndexMap = setPropertyColumnIndex(projectId, 2);//需求模块输出属性

			HashMap<String,Integer> reqPathMap = new HashMap<String,Integer>();
			File file = new File(filePath);
			FileInputStream fileInput = new FileInputStream(file);
			HSSFWorkbook workbook =new HSSFWorkbook(fileInput);
			int sheet_row = workbook.getNumberOfSheets();
			for(int pageIndex = startPageNum-1; pageIndex < sheet_row; pageIndex ++){
				HSSFSheet sheet = workbook.getSheetAt(pageIndex);
				if(sheet != null){
					int row_num = sheet.getPhysicalNumberOfRows();
					for(int i = startRowNum-1; i < row_num; i++){
					HSSFRow row = sheet.getRow(i);
					if(row != null){
						HSSFCell cell = null;
						//需求名称必须非空
						HashMap<String,String> req = new HashMap<String,String>();
						if(reqnameIndex != -1)
							cell = row.getCell(reqnameIndex);
						if(cell != null){
							String reqName = getValue(cell).trim();
							if(!"".equals(reqName)){
								if(reqName.length()>30)
									System.out.println("req name longer than");
								req.put("reqName", reqName);
								
								//处理需求父目录
								cell = null;
								// Without a directory column, or with an empty directory cell, the
								// row becomes a top-level requirement with parent "0".
								if(reqDirIndex != -1){
									cell = row.getCell(reqDirIndex);
								}else
									req.put("reqParentId", "0");
								if(cell != null){
									String dir = getValue(cell).trim();
									if("".equals(dir))
										req.put("reqParentId", "0");
									
									// The key joins directory and name, so dir "A/B" and name "C"
									// give "A/B/C".
									String reqPath = dir+"/"+req.get("reqName");
									//若该项目中已存在该目录则不再导入
									if(reqMap.containsKey(reqPath) )
									{
										continue;
									}
									// Only the first row with a given path is kept; later
									// duplicates are skipped because the stored value is always 1.
									Integer reqNum = reqPathMap.get(reqPath);
									if(reqNum != null){
										//上传的文件中存在，路径相同的则只取第一个
										if(reqNum == 1){
											continue;
										}
									}
									else{
										reqPathMap.put(reqPath, 1);
										req.put("reqDir", dir);
									}
										
								}else
									System.out.println("dir not exist");
								
								//处理需求优先级
								cell = null;
								if(reqpriorityIndex != -1)
									cell = row.getCell(reqpriorityIndex );
								if(cell != null){
									String priority = getValue(cell).trim();
									// Priority and status are stored as text codes; a missing cell
									// gives "0".
									req.put("reqPriority", String.valueOf(getPriorityIndex(priority,lang)));
								}else
									req.put("reqPriority", "0");
								
								//处理需求状态
								cell = null;
								if(reqstatusIndex != -1)
									cell = row.getCell(reqstatusIndex);
								if(cell != null){
									String status = getValue(cell).trim();
									req.put("reqStatus", String.valueOf(getStateIndex(status,lang)));
								}else
									req.put("reqStatus", "0");
								
								//处理需求备注
								cell = null;
								if(reqremarksIndex != -1)
									cell = row.getCell(reqremarksIndex);
								if(cell != null){
									String remarks = getValue(cell).trim();

									req.put("reqRemarks", remarks);
								}else
									req.put("reqRemarks", "");
								
								//处理需求属性
								cell = null;
								int reqPropertyArrLen = reqPropertyArr.size();
								HashMap<String,Object> reqProperty = new HashMap<String,Object>();
								List<HashMap<String,String>> pList = new ArrayList<HashMap<String,String>>();
								reqProperty.put("propertyList", pList);
								for(int j = 0;j < reqPropertyArrLen; j++){
									cell = null;
									JSONObject property = reqPropertyArr.getJSONObject(j);
									// Only properties of type 1 are read from the sheet; each
									// non-empty value adds a column-index entry via
									// setReqDynamicProperty.
									if(property.getInt("propertyType") == 1){
										cell = row.getCell(property.getInt("propertyIndex"));
										if(cell != null){
											String propertyValue = getValue(cell).trim();
											if(!"".equals(propertyValue)){
												String reqPath = req.get("reqDir")+"/"+req.get("reqName");
												reqProperty.put("reqPath", reqPath);
												setReqDynamicProperty(propertyValue,property,pList,propertyIndexMap);
											}
										}
									}
								}
								reqPropertyList.add(reqProperty);
								req.put("projectId", String.valueOf(projectId));
								fileReqList.add(req);
							}
						}else
							System.out.println("req not exist");
					}
					}
				}
			}
			//循环设置需求id，及上级目录id
			
			HashMap<String,String> reqIdMap = new HashMap<String,String>();
			// Ids are reserved for every collected row before parents are resolved, so rows
			// dropped later leave their ids unused.
			int count = fileReqList.size();
			com.ralrivo.tc.dao.ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();
			int pkId = sysdao.increaseTranLenIndex("requirement", count, projectId);
			
			// Each row is keyed by its full path dir/name so that a later row whose directory
			// equals that path can find it as parent.
			for(int i = 0;i < count; i ++){
				HashMap<String,String> req = fileReqList.get(i);
				req.put("reqId", String.valueOf(pkId));
				String reqPath = req.get("reqDir")+"/"+req.get("reqName");
				reqIdMap.put(reqPath, String.valueOf(pkId));
				pkId++;
			}
			for(int i = 0;i < count; i ++){
				HashMap<String,String> req = fileReqList.get(i);
				// A parent is looked up first among imported rows by full path, for example a row
				// with dir "A/B" finds the row named "B" in dir "A"; rows already marked "0" keep
				// it.
				String reqParentId = reqIdMap.get(req.get("reqDir"));
				if(!"0".equals(req.get("reqParentId")))
					if(reqParentId != null && !"".equals(reqParentId))
						req.put("reqParentId", reqParentId);
					else{
						// Otherwise the parent is an existing project requirement whose path
						// equals this row's directory.
						HashMap<String,String> obj = reqMap.get(req.get("reqDir").toString());
						if(obj != null){
							req.put("reqParentId", obj.get("reqId"));
						}
					}
			}
			//重新计算count,移除分配不到parentid的数据
			count = fileReqList.size();
			// Removing shifts later entries left, so both i and count are decremented to check the
			// shifted entry and stop at the new end.
			for(int i = 0;i < count; i ++){
				HashMap<String,String> req = fileReqList.get(i);
				if(req.get("reqParentId") == null || "".equals(req.get("reqParentId"))){
					fileReqList.remove(req);
					count --;
					i--;
				}
			}
			extendDAO.addFileReq(fileReqList,projectId);
			
		}catch(Exception e){
			e.printStackTrace();
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "import_file_error");
		}
		return returnObj;
	}
	
	/**
	 * Stores a one-entry map from the property's database column index to its value; show types 1
	 * to 3 are stored the same way, and any other type adds an empty map.
	 */
	public void setReqDynamicProperty(String propertyValue,JSONObject property,List<HashMap<String,String>> pList,HashMap<String,String> propertyIndexMap){
		
		String index = propertyIndexMap.get(property.getString("propertyID"));
		HashMap<String,String> p = new HashMap<String,String>();
		int propetryShowType = property.getInt("propertyShowType");
		switch(propetryShowType)
		{
		case 1:
			p.put(index, propertyValue);
			break;
		case 2:
			p.put(index, propertyValue);
			break;
		case 3:
			p.put(index, propertyValue);
			break;
		}
		pList.add(p);
	}
	
	/**
	 * Converts each attribute's database column number to a string one higher, so "4" becomes "5".
	 * A SQL failure is printed and yields an empty map; a non-numeric value throws
	 * NumberFormatException to the caller.
	 */
	public HashMap<String,String> setPropertyColumnIndex(int projectId,int moduleType){
		HashMap<String,String> indexMap = new HashMap<String,String>();
		try {
			HashMap<String,String> attributeColMap = extendDAO.getAttributeColumnId(projectId, moduleType);
			for(Map.Entry<String, String> entry : attributeColMap.entrySet()){
				indexMap.put(entry.getKey(), String.valueOf(Integer.parseInt(entry.getValue())+1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return indexMap;
	}

	
	//导入需求
	public JSONObject importReqByModule(JSONObject param)
	{
		// Imports an .xls file with the module template: header errors return the per-sheet title
		// comparison, row errors return validation positions, valid sheets are inserted as a tree,
		// and sheets with marked cells are copied to an error workbook whose folder name is
		// returned. Valid sheets are inserted before that workbook is written, so an "errorInfo"
		// of "date" can follow a partial import.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		String path = param.getString("path");
		String fileName = param.getString("fileName");
		Integer projectId = param.getInt("projectId");
		String userName = param.getString("userName");
		String modulePath = param.getString("modulePath");
		String lang = param.getString("lang");
		
		try {
			List<ReqBean> reqList=null;
			CaseConfigBean configBean = reqExtendService.getReqConfigInfo(modulePath, projectId);//查询需求模块
			
			if(fileName.endsWith(".xls"))
			{
				String errorInfo = "";
				StringBuffer errorSb = new StringBuffer();
				
				JSONArray  errArr =new JSONArray();
				List<HSSFSheet> list = new ArrayList<HSSFSheet>();
				reqList = importReqFromExcel(path.concat("/").concat(fileName),configBean,lang,errArr,projectId,list);
				 
				
				if(errArr.size()>0){
					returnJson.put("flag", false);
					returnJson.put("reqList", errArr);
					JSONObject obj = errArr.getJSONObject(0);
					// The first element is the column-number row from checkExcelTitle, holding
					// "sheet" plus one key per template column, so count is the column count + 1.
					returnJson.put("count", obj.size());
					returnJson.put("errorInfo", "title");
					return returnJson;
				}
				
				
				
				errorInfo = errorSb.toString();
				if(errorInfo.length()>0)
				{
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "["+errorInfo.substring(1)+"]");
					return returnJson;
				}
				//校验 目录和需求名称
				errorInfo = validateImportReq(reqList);
				if(errorInfo.length()>0)
				{
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "导入失败，第"+errorInfo+"页有错误");
					return returnJson;
				}
				
				//生成需求路径对应的关系
				ReqBean rootReq = getReqTree(reqList);
				setReqListCreateUser(rootReq.getChildren(),userName);
				insertReq(rootReq.getChildren(), "", 0, projectId,configBean);
				// list holds sheets where checkExeclDate marked cells; their values and fill
				// colours are copied cell by cell into a new workbook so the caller can download
				// the marks.
				if(list.size()>0){
					HSSFWorkbook workbook=new HSSFWorkbook();
					for (int x = 0;x<list.size();x++) {
						HSSFSheet shSet = workbook.createSheet();
						HSSFSheet shSetc = list.get(x);
						int indexrow = 0;
						int indexcell = 0;
						HSSFRow rowc = shSetc.getRow(indexrow);
						while(rowc!=null){
							HSSFRow row = shSet.createRow(indexrow);
							HSSFCell cellc = rowc.getCell(indexcell);
							// Copying stops at the first missing cell of a row and at the first
							// missing row of a sheet.
							while(cellc!=null){
								HSSFCell cell = row.createCell(indexcell);
								HSSFCellStyle cellStyle = workbook.createCellStyle();
								cellStyle.setFillPattern(cellc.getCellStyle().getFillPattern());
								cellStyle.setFillForegroundColor(cellc.getCellStyle().getFillForegroundColor());
								cell.setCellValue(getStringCellValue(cellc));
								cell.setCellStyle(cellStyle);
								cellc = rowc.getCell(++indexcell);
							}
							indexcell =0;
							rowc = shSetc.getRow(++indexrow);
						}
					}
					// The error workbook goes to errpath/errReq/<time>/file.xls, and only the time
					// folder name is returned as "path".
					String str = param.get("errpath").toString();
					str +="/errReq";
					String data = StringUtil.getTime().toString();
					str +="/"+data;
				    File f = new File(str);
					if (!f.exists()) {
							f.mkdirs();
						}
					str +="/file.xls";
				    FileOutputStream stream=new FileOutputStream(str);
				    workbook.write(stream);
				    stream.close();
				    returnJson.put("flag", false);
					returnJson.put("errorInfo", "date");
					returnJson.put("path", data);
					return returnJson;
				}
			}
			returnJson.put("flag", true);
			returnJson.put("errorInfo", "");
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "import_file_error");
		}
		return returnJson;
	
	}
	
	/**
	 * Converts any cell type to text: formula cells give their formula text rather than a result,
	 * dates use the JVM locale via toLocaleString, and other numbers go through getNumericValue.
	 */
	private String getStringCellValue(HSSFCell cell){
		String value = "";
			
		switch(cell.getCellType()){
			case HSSFCell.CELL_TYPE_BLANK://空的
				value = "";
				break;
			case HSSFCell.CELL_TYPE_BOOLEAN://布尔值
				value = String.valueOf(cell.getBooleanCellValue());
				break;
			case HSSFCell.CELL_TYPE_ERROR:
				value = String.valueOf(cell.getErrorCellValue());
				break;
			case HSSFCell.CELL_TYPE_FORMULA: //公式
				value = cell.getCellFormula();
				break;
			case HSSFCell.CELL_TYPE_NUMERIC: //数字
				if(HSSFDateUtil.isCellDateFormatted(cell)){//如果是日期类型
					value = cell.getDateCellValue().toLocaleString();
				}	
				else{
					value = getNumericValue(cell.getNumericCellValue());
				}
				break;
			case HSSFCell.CELL_TYPE_STRING: //字符串
				value = cell.getRichStringCellValue().getString();
				break;
		}
		
		return value;
	}

  /**
   * 获取Excel中的数字，并转换
   */
	private static String getNumericValue(double value){
		// Strips a lone ".0" so whole numbers read as integers: 3.0 gives "3", 3.5 stays "3.5",
		// and 1.0E10 stays "1.0E10" because its text is longer than one place after the point.
		String num = "";
		String temp = String.valueOf(value);
		try{
			if(temp.contains(".0") && temp.length() == temp.indexOf(".")+2){//判断小数位是否只有一位且位数为0
				num = String.valueOf(Integer.valueOf((int)value));
			}
			else
				num = temp;
		}catch(Exception e){
			num = temp;
		}
		return num;		
	}
	
	
	/**
	 * Merges same-name siblings before inserting: a later duplicate's children are appended to the
	 * first and the duplicate is removed, with i-- so the shifted element is checked. Children
	 * [A(x), B, A(y)] become [A(x,y), B]. The level is then inserted in one batch and each child's
	 * children are handled with its tier and reqid as read after the insert.
	 */
	private void insertReq(List<ReqBean> children,String parentTier,Integer parentId,Integer projectId,CaseConfigBean configBean) throws Exception
	{
		
		if(children!=null)
		{	Map<String, ReqBean> reqMap = new HashMap<String, ReqBean>();
			ReqBean currentChild = null;
			for(int i = 0;i<children.size();i++){
				currentChild = children.get(i);
				if(reqMap.containsKey(currentChild.getName())){
					ReqBean tmpChild = reqMap.get(currentChild.getName());
					tmpChild.addChildren(currentChild.getChildren());
					children.remove(i--);
				}else{
					reqMap.put(currentChild.getName(), currentChild);
					currentChild.setTier(parentTier);
					currentChild.setParentId(parentId);
					currentChild.setProjectId(projectId);
					currentChild.setRqChildNO(0);
				}
			}
			reqMap.clear();
			FlexDAOFactory.getInstance().getTcRequirementDAO().addReqAttribute(children, projectId, null,2);
			for (ReqBean child : children) {
				log.info(".....pkId:"+child.getReqid()+"....tier:"+child.getTier()+"..."+child.getName());
				if(child.getChildren()!=null)
				{System.out.println("....num:"+child.getChildren().size());
					insertReq(child.getChildren(),child.getTier(),child.getReqid(),projectId,configBean);
				}
				else
				{
					System.out.println("");
				}
			}
		}
	}

	
	
/**
 * Reads template sheets startSheet..endSheet (1-based, inclusive). Each sheet's headers are
 * checked first; once errArr is non-empty no further rows are read, though later sheets are still
 * compared and may add entries. A sheet whose data checks fail goes into list and is not read.
 */
private List<ReqBean> importReqFromExcel(String fileName,CaseConfigBean configBean,String lang,JSONArray errArr,int projectId,List<HSSFSheet> list) throws Exception
	
	
	{	
		
		HSSFWorkbook workbook = null;
		List<ReqBean> reqList = new ArrayList<ReqBean>();
		InputStream in=null;
		
		try {
			in = new FileInputStream(fileName);
			workbook = new HSSFWorkbook(in);	//2.创建工作簿对象
			// One marker style is shared by every cell checkExeclDate flags in this workbook.
			HSSFCellStyle cellStyle = workbook.createCellStyle();//模块之间不同或错误背景
			cellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
			cellStyle.setFillForegroundColor((short) 37);
			for(int i=configBean.getStartSheet()-1;i<=configBean.getEndSheet()-1;i++)
			{
			HSSFSheet shSetData = workbook.getSheetAt(i);	//3.创建工作表对象
			if(shSetData == null){
				return null;
			}
			//模板校验
			/**
			 * errArr  错误集合
			 * */
			String sheetName = workbook.getSheetName(i);
			checkExcelTitle(shSetData,configBean,sheetName,errArr);
			if(errArr.size()>0){
				continue;
			}
			
			boolean bool=checkExeclDate(shSetData,configBean,projectId,cellStyle);
			if(bool){
				list.add(shSetData);
				continue;
			}
			//读取数据
			getReqInfoFromSheet(shSetData,configBean,reqList,lang);
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch(Exception ex){
			log.error(ex.getMessage());
			throw ex;
		}finally{
			try {
				if(in!=null)in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return reqList;
	}


/**
 * 校验什么时候复选框后面的数据
 * */
public boolean checkExeclDate(HSSFSheet shSet,CaseConfigBean configBean,int projectId,HSSFCellStyle cellStyle){
	// Flags cells of dictionary-backed columns whose value is missing or not in the allowed list,
	// starting at row 1. The DAO map is keyed by header name; mapcun rekeys it by the template's
	// 1-based column number for columns whose template header (last array element) matches.
	// Returns true when any cell was marked.
	boolean bool = false;
	Map<String, List<String>> map = extendDAO.getReqCheckBoxDate(projectId);
	Map<String,List<String>> mapcun = new HashMap<String,List<String>>();
	List<Object[]> boj = configBean.getCaseColumList();
	for (Map.Entry<String, List<String>> entry : map.entrySet()) {
		for (Object[] obj : boj) {
			if(entry.getKey().trim().equals(obj[obj.length-1].toString().trim())){
				mapcun.put(obj[1].toString(), entry.getValue());
			}
		}
	}
	int i = 1;
	HSSFRow row = shSet.getRow(i);
	HSSFCell cell = null;
	while(row!=null){
		for (Map.Entry<String, List<String>> entry : mapcun.entrySet()) {
			cell = row.getCell((short)(Integer.parseInt(entry.getKey()) - 1));
			// A missing cell is created so it can carry the marker style.
			if(cell==null){
				cell = row.createCell(Integer.parseInt(entry.getKey()) - 1);
				cell.setCellStyle(cellStyle);
				bool = true;
				continue;
			}
			if(entry.getValue().contains(cell.getStringCellValue())){
			}else{
				cell.setCellStyle(cellStyle);
				bool = true;
			}
			
		}
		row = shSet.getRow(++i);
	}
	return bool;
}
/***
 * 校验模版
 * 
 * */
public void checkExcelTitle(HSSFSheet shSet,CaseConfigBean configBean,String sheetName,JSONArray arr){
	
	// Reads row 0 at each template column (1-based, stored at index 1), with "空" for a missing
	// cell, and compares it to the template header. On the first mismatch it adds the
	// column-number and template rows once, when arr is still empty, then this sheet's actual
	// headers under keys 1..n, and stops, so each bad sheet adds one entry.
	List<Object[]> boj = configBean.getCaseColumList();
	HSSFRow row0 = shSet.getRow(0);
	List<String> sheetList = new ArrayList<String>();
	for(int x = 0;x<boj.size();x++){
		Object[] boji = boj.get(x);
		int cloum = Integer.parseInt(boji[1].toString());
		sheetList.add(row0.getCell(cloum-1)==null?"空":(row0.getCell(cloum-1)).getStringCellValue());
	}
	for(int y = 0;y<boj.size();y++){
		Object[] boji = boj.get(y);
		if(!boji[boji.length-1].toString().trim().equals(sheetList.get(y).trim())){
			if(arr.size()==0){
				JSONObject title = new JSONObject();
				title.put("sheet", "列数");
				for(int h=0;h<boj.size();h++){
					Object[] boji1 = boj.get(h);
					title.put(h+1,"第"+boji1[1]+"列");
				}
				arr.add(title);
				JSONObject obj = new JSONObject();
				obj.put("sheet", "模版");
				for(int h=0;h<boj.size();h++){
					Object[] boji1 = boj.get(h);
					obj.put(h+1,boji1[boji1.length-1].toString().trim());
				}
				arr.add(obj);
			}
			JSONObject sheetObj = new JSONObject();
			sheetObj.put("sheet", sheetName);
			for(int s=0;s<sheetList.size();s++){
				sheetObj.put(s+1, sheetList.get(s));
			}
			arr.add(sheetObj);
			break;
		}
	}
}



	/**
	 * Reads rows from the template's 1-based start row until the first missing row. A column entry
	 * whose index 2 is 0 is a built-in field chosen by the code at index 0; any other entry is
	 * stored as an attribute keyed by that code. Index 1 is the 1-based column.
	 */
	private void getReqInfoFromSheet (HSSFSheet shSetData,CaseConfigBean configBean,List<ReqBean> reqList,String lang) throws IOException
	{
		int i=configBean.getStartRow()-1;

		HSSFRow hssfRow = null;
		hssfRow = shSetData.getRow(i);
		ReqBean child = null;
		while(hssfRow != null){
			child=new ReqBean();
			
			if(configBean.getCaseColumList()!=null)
			{
				for (Object[] ob : configBean.getCaseColumList()) {
					if(Integer.parseInt(ob[2].toString())==0)
					{
						switch (Integer.parseInt(ob[0].toString())) {
						case 1:
							//父目录
							String path = getCellStringValue(shSetData,i,Integer.parseInt(ob[1].toString())-1);
							if(path!=null&&!"".equals(path))
							{
								// Backslashes become slashes and leading split-flag characters are
								// removed, so "\A\B" with flag "/" becomes "A/B".
								path = path.replaceAll("\\\\", "/");
								if(!StringUtil.isEmpty(configBean.getSplitFlag()))
								{
									while(path.startsWith(configBean.getSplitFlag()))
									{
										path = path.substring(1);
									}
								}
								child.setPath(path);
							}
							break;
						case 2:
							//名称
							child.setName(getCellStringValue(shSetData,i,Integer.parseInt(ob[1].toString())-1));
							break;
						case 3:
							//优先级
							child.setPriority(getPriorityIndex(getCellStringValue(shSetData,i,Integer.parseInt(ob[1].toString())-1),lang));
							break;
						case 4:
							//状态
							child.setStatus(getStateIndex(getCellStringValue(shSetData,i,Integer.parseInt(ob[1].toString())-1),lang));
							break;
						case 5:
							//备注
							child.setRemark(getCellStringValue(shSetData,i,Integer.parseInt(ob[1].toString())-1));
							break;
						case 6:
							//描述
							child.setDescription(getCellStringValue(shSetData,i,Integer.parseInt(ob[1].toString())-1));
							break;
						case 16:
							//关联测试场景
							String Testscene = getCellStringValue(shSetData,i,Integer.parseInt(ob[1].toString())-1);
							if(Testscene!=null&&Testscene!=""){
								 // Test scenes and test items are written as ";"-separated lists
								 // in one cell.
								 String[] sceneArg = Testscene.split(";");
								 List<String> sceneList = Arrays.asList(sceneArg);
								 child.setTestScene(sceneList);
							 }
							break;
						case 17:
							//关联测试项
							String GongneNengDian = getCellStringValue(shSetData,i,Integer.parseInt(ob[1].toString())-1);
							if(GongneNengDian!=null&&GongneNengDian!=""){
								 String[] GongneNengDianArr = GongneNengDian.split(";");
								 List<String> testItemList = Arrays.asList(GongneNengDianArr);
								 child.setTestXiang(testItemList);
							 }
							break;
						default:
							break;
						}
					}
					else
					{
						child.setAttributeMap(Integer.parseInt(ob[0].toString()), getCellStringValue(shSetData,i,Integer.parseInt(ob[1].toString())-1));
					}
				
				}
			}

			// Rows without a directory are not kept.
			if(child.getPath()!=null)
			{
				reqList.add(child);
			}
			i++;

			hssfRow = shSetData.getRow(i);
			
		}
	}
	
	/**
	 * 导出当前需求文档word */
	public JSONObject outCurrentReqWordFile(JSONObject param)
	{
		// Returns the absolute path of the Word file the DAO finds for this tier, or failure when
		// it finds none; the local Word helper is quit in finally.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String tier = param.getString("tier");
		Integer projectId = param.getInt("projectId");
		String timeFolder = StringUtil.getTime().toString();
		WordOperate wo = new WordOperate();
		returnJson.put("timeFolder", timeFolder);
		try {
			String attributeIds = "";
			Integer module_type = null;
			String columNames = "";
			if(attributeIds.length()>1){
				List<Integer> columnIndexs = extendDAO.getColumn_Seq(projectId, module_type, attributeIds.substring(1));
				String ids = "";
				for (int i = 0; i < columnIndexs.size(); i++) {
					ids += ","+columnIndexs.get(i);
					columNames+=",value"+columnIndexs.get(i);
				}
			}
		
			File f = extendDAO.getWordCurrentRequirementByTier(tier,projectId);
			if(f==null)
			{
				log.error("没有word信息");
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "create file fail");
				return returnJson;
			}
			
			returnJson.put("fileName", f.getAbsolutePath());
		} catch (SQLException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
			return returnJson;
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
			return returnJson;
		}
		finally{
			wo.quitApplication();
		}
		return returnJson;
	}
	
	/**
	 * Reports "exist" true only when the DAO returns a non-null object; any exception is reported
	 * as false.
	 */
	public JSONObject checkReqIsHasWord(JSONObject param)
	{
		JSONObject json = new JSONObject();
		try {
			Object obj = extendDAO.checkReqIsHasWord(param);
			if(obj==null)
			{
				json.put("exist", false);
			}
			else
			{
				json.put("exist", true);
			}
		} catch (Exception e) {
			json.put("exist", false);
		}
		return json;
	}
	
	public List<ReqBean> getExistTestBean()
	{
		ReqBean parentReq = getBean("A","001",0,1);
		ReqBean child = getBean("A3","001001",1,2);
		addChild(parentReq,child);
		child = getBean("A31","001001001",2,3);
		addChild(parentReq,child);
		child = getBean("A32","001001002",2,4);
		addChild(parentReq,child);
		child = getBean("A4","001002",1,5);
		addChild(parentReq,child);
		child = getBean("A41","001002001",5,6);
		addChild(parentReq,child);
		child = getBean("A42","001002002",5,7);
		addChild(parentReq,child);
		return new ArrayList<ReqBean>();
	}
	
	public  List<ReqBean> getNotExistBean()
	{
		ReqBean parentReq = getBean("A");
		ReqBean child = getBean("A1");
		addChild(parentReq,child);
		child = getBean("A11");
		addChild(parentReq,child);
		child = getBean("A12");
		addChild(parentReq,child);
		child = getBean("A2");
		addChild(parentReq,child);
		child = getBean("A21");
		addChild(parentReq,child);
		child = getBean("A22");
		addChild(parentReq,child);
		return new ArrayList<ReqBean>();
	}
	
	
	private void addChild(ReqBean parentBean,ReqBean child)
	{
		parentBean.setChild(child);
	}
	
	private ReqBean getBean(String name,String tier,int parentId,Integer reqId)
	{
		ReqBean bean = new ReqBean();
		bean.setName(name);
		bean.setTier(tier);
		bean.setParentId(parentId);
		bean.setReqid(reqId);
		return bean;
	}
	
	private ReqBean getBean(String name)
	{
		ReqBean bean = new ReqBean();
		bean.setName(name);
		return bean;
	}


	/**
	 * System DAO used to reserve blocks of requirement ids for the Word import.
	 */
	private com.ralrivo.tc.dao.ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();

	protected ITcRequirementDAO tcReqDao = FlexDAOFactory.getInstance().getTcRequirementDAO();

	/**
	 * Data dictionary DAO; the template import looks up priority and state codes through it.
	 */
	private IDataDictionaryDAO dataDao = DAOFactory.getInstance().getDataDictionaryDAO();
	
	private String req_file_path = "";

	/**
	 * Same sheet layout as the localized createReqExcel, but with the fixed Chinese priority and
	 * state labels.
	 */
	public String createReqExcel(List<ReqBean> reqList,
			String path,String fileName,List<Integer> baseIdList,List<String> basePropertiseNames,
			List<Integer> dynamicIdList,List<String> titleList,Integer projectId) throws IOException {
		HSSFWorkbook workbook = new HSSFWorkbook(); // 创建工作簿
		HSSFSheet shReqData = workbook.createSheet(); // 创建工作表
		for(int k=0;k<12;k++){
			shReqData.setColumnWidth(k, 6000);
		}
		HSSFRow rTitleRow = null;
		HSSFCell cTitleCell = null;
		HSSFRichTextString hrts = null;
		int colindex = 0;
		rTitleRow = shReqData.createRow(0);
		for(String tilte:basePropertiseNames){
			cTitleCell=rTitleRow.createCell(colindex++);
			hrts = new HSSFRichTextString(tilte);
			cTitleCell.setCellValue(hrts);
		}
		for(String str:titleList){
			cTitleCell = rTitleRow.createCell(colindex++);
			hrts = new HSSFRichTextString(str);
			cTitleCell.setCellValue(hrts);
		}


		int rowCount = 1;
		String[] requirementPriority = getPriority();
		String[] requirementState = getReqState();


		// 需求节点,以及所有子节点的信息.
		getReqInfoForExcel(reqList, rowCount, shReqData,baseIdList,dynamicIdList,projectId,
				requirementPriority,requirementState);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path.concat("/").concat(fileName)); 
			workbook.write(fos);//把工作簿内容写入文件
			fos.flush();   
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			if(fos!=null)
				fos.close();
		}
		return fileName;
	}

	public JSONObject importReq(JSONObject param) {
		return new JSONObject();
	}

	/**
	 * Imports a .docx upload held in fileData: the document is sliced into ranges, every range
	 * becomes a new requirement with its own id and a reqCode of project code + "_" + id, the
	 * ranges' parent links are rebuilt as a ReqBean tree, the top level is merged with existing
	 * requirements by name, and the flat list goes to addReqFromWord.
	 */
	public JSONObject importWordReq(JSONObject param,ProgressBean progress,byte[] fileData) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String basepath=param.getString("path");
		String fileName=param.getString("fileName");
		Integer projectId=param.getInt("projectId");
		String userName=param.getString("userName");
		String projectCode = param.getString("project_code");
		try {
			String relativePath="requirementDoc/project_"+projectId+"/main";
			FileTools.createDirs(basepath+relativePath);
			// 文件扩展名
			int i = fileName.lastIndexOf('.');
			String ext = "";
			// The extension is lower-cased text after the last dot: "a.DOCX" gives "docx", while
			// "file." and ".docx" give "" and are rejected.
			if (i > 0 && i < fileName.length() - 1) {
				ext = fileName.substring(i + 1).toLowerCase();
			}
			if (!ext.equals("docx")) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "create_file_fail");
				return returnJson;
			}
			// 调用word切片算法。
			try {
				SliceUpWordDOCX sliceUpDoc = new SliceUpWordDOCX();
				List<WordRangeByDOCX> sliceResultlist = sliceUpDoc.slice07word(fileData,projectId.toString(), basepath,
						relativePath,progress);
				if (sliceResultlist == null || sliceResultlist.size() == 0) {
					// 调用切片异常
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "create_file_fail");
					return returnJson;
				}
				// 数组转换为树结构List。 先得到没有父节点的顶层元素。
				List<WordRangeByDOCX> wordSliceTree = new ArrayList<WordRangeByDOCX>();
				// Links each range to the ranges whose parentId equals its id; ranges with a null
				// parentId are the roots.
				for (WordRangeByDOCX wordRange : sliceResultlist) {
					for (WordRangeByDOCX wordRangeChild : sliceResultlist) {
						if (wordRangeChild.getParentId() == null) {
							continue;
						}
						if (wordRange.getId().equals(wordRangeChild.getParentId())) {
							if (wordRange.getChildren() == null) {
								wordRange
								.setChildren(new ArrayList<WordRangeByDOCX>());
							}
							wordRange.getChildren().add(wordRangeChild);
						}
					}
					if (wordRange.getParentId() == null) {
						wordSliceTree.add(wordRange);
					}
				}
				// 获取可以使用的ID
				int pkId = sysdao.increaseTranLenIndex("requirement", sliceResultlist.size(),projectId);
				// 树结构转换为平铺的List。ReqBean类型。
				ReqBean reqBean = new ReqBean();
				List<ReqBean> reqlist = new ArrayList<ReqBean>();
				int index = 1;
				String parentTier = "";
				for (WordRangeByDOCX wordRange : wordSliceTree) {
					// 设置reqbean属性
					reqBean = new ReqBean();
					reqBean.setReqid(pkId++);
					// For project code "P1" and id 105 the code is "P1_105".
					reqBean.setReqCode(projectCode+"_"+reqBean.getReqid());  
					reqBean.setParentId(0);
					reqBean.setName(wordRange.getRangeNameParagraph().getText());
					// Roots are ordered from 1; setIdReqByWordSlice numbers the children of each
					// parent from 1 again.
					reqBean.setOrderId(index++);
					reqBean.setPriority(0);
					reqBean.setStatus(0);
					reqBean.setRemark("");
					reqBean.setLevel(wordRange.getOutLineLevel());
					reqBean.setCreateUser(userName);
					reqBean.setPath(wordRange.getFileDir());
					reqlist.add(reqBean);
					pkId = setIdReqByWordSlice(reqBean, pkId, reqBean.getReqid(),
							reqlist, wordRange.getChildren(),projectCode); 
				}
				List<ReqBean> reqTree = new ArrayList<ReqBean>();
				// 循环，将平铺的list组装为树状结构
				for (ReqBean reqParent : reqlist) {  
					for (ReqBean reqChild : reqlist) {
						if (reqChild.getParentId() == 0) {
							continue;
						}
						// 判断子节点的父节点ID是否 等于 父节点的ID，如果相等，则挂到父节点下
						if (reqChild.getParentId() == reqParent.getReqid()) {
							if (reqParent.getChildren() == null) {
								reqParent.setChildren(new ArrayList<ReqBean>());
							}
							reqParent.getChildren().add(reqChild);
						}
					}
					// 如果是顶级目录
					if (reqParent.getParentId() == 0) {
						reqTree.add(reqParent);
					}
				}
				// 至此 对 Word 切分算法 调用完毕。下步，写入数据库
				// 需要把需要插入的数据，先查询一下。
				List<ReqBean> existChildren = extendDAO.getReqByTier(
						projectId, 0);
				Set<Integer> reqIdSet = new HashSet<Integer>();
				// 数据库中还没有首层需求时，先把首层的第一个节点插进去。
				String temp = "001";
				// With no top-level requirement in the database, the first bean is inserted on its
				// own with tier "001" so the query below can match against it.
				if (existChildren == null && reqlist.size() > 0) {
					ReqBean bean = null;
					List<ReqBean> tirelist = new ArrayList<ReqBean>();
					bean = reqlist.get(0);
					bean.setTier(temp);
					tirelist.add(bean);
					extendDAO.addReqFromWord(tirelist, projectId, userName,
							StringUtil.getNow(), "", progress,reqIdSet);
				}
				// 首层数据与已有数据对比合并
				List<ReqBean> existChildren1 = extendDAO.getReqByTier(
						projectId, 0);
				if(existChildren1==null) existChildren1 = new ArrayList<ReqBean>();
				// Merges the top level with existing requirements by name and assigns tiers and
				// orders down the tree.
				for (ReqBean req : reqTree) {
					getEixstBean(existChildren1, req, parentTier);
					// 遍历查询子需求，如果需求名称相同。此需求不执行数据库新增。
					reqReqInfo(req, projectId);
					req.setCreateUser(userName);
				}
				// 最后插入剩余的子需求。
				extendDAO.addReqFromWord(reqlist, projectId, userName,StringUtil.getNow(), "", progress,reqIdSet);
			}catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
				returnJson.put("flag", false);
				returnJson.put("errorInfo","create_file_fail");
				return returnJson;
			}
			returnJson.put("flag", true);
			returnJson.put("errorInfo","");
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo","创建文件失败!");
		}
		log.debug("End of import word");
		return returnJson;
	}

	/**
	 * <p>方法名称: setIdFromNewReq|描述: 设置新需求的ID,同时创建对应的文件夹</p>
	 * @param parentReq
	 * @param pkId
	 * @param path 
	 * @param relativePath 
	 * @return
	 * @throws Exception 
	 */
	private int setIdFromNewReq(ReqBean parentReq,int pkId, int parentId,
			List<ReqBean> waitForInsertlist, 
			String path, String relativePath, String userName) throws Exception {
		// For each new child: assigns the next id and the parent id, creates a new UUID folder
		// under path + relativePath with an empty HTML file at relativePath/uuid/uuid.html, sets
		// default priority and status and the creator, and appends it. Existing children are not
		// appended but are still recursed into. Returns the next unused id.
		List<ReqBean> children=parentReq.getChildren();
		String nodeFileName="";
		if(children!=null){
			for(ReqBean child:children){
				if(child.isNew()){
					child.setReqid(pkId++);
					parentReq.setCount(1);;
					child.setParentId(parentId);
					nodeFileName=UUIDUtil.uuid();
					child.setPath(relativePath+"/"+nodeFileName+"/"+nodeFileName+".html");
					child.setPriority(0);
					child.setStatus(0);
					FileTools.createDirs(path+relativePath+"/"+nodeFileName);   //创建Word需求的文件夹
					child.setCreateUser(userName);
					FileTools.createFile(path,child.getPath());  //创建html需求
					waitForInsertlist.add(child);
				}

				pkId=setIdFromNewReq(child,pkId, child.getReqid(),
						waitForInsertlist, path, relativePath,userName);
			}
			return pkId;
		}else{
			return pkId;
		}
	}

	/**
	 * Turns every slice range into a new ReqBean, numbering depth first. With a parent id 10 and
	 * child ranges c1 (with child g1) and c2, c1 gets 11, g1 12 and c2 13, and 14 is returned.
	 * Each bean inherits its creator from its parent bean.
	 */
	private int setIdReqByWordSlice(ReqBean parentReq,int pkId, int parentId,
			List<ReqBean> waitForInsertlist, 
			List<WordRangeByDOCX> wordSliceChild,String projectCode) {  
		if(wordSliceChild!=null){
			ReqBean reqBean=null;
			int index = 1;
			for(WordRangeByDOCX wordRange:wordSliceChild){  
				reqBean=new ReqBean();
				reqBean.setReqid(pkId++);
				reqBean.setReqCode(projectCode+"_"+reqBean.getReqid());
				parentReq.setCount(1);
				reqBean.setParentId(parentId);
				reqBean.setName(wordRange.getRangeNameParagraph().getText());
				reqBean.setOrderId(index++);   
				reqBean.setPriority(0);
				reqBean.setStatus(0);
				reqBean.setRemark("");    
				reqBean.setCreateUser(parentReq.getCreateUser());
				reqBean.setPath(wordRange.getFileDir());
				reqBean.setLevel(wordRange.getOutLineLevel());
				waitForInsertlist.add(reqBean);
				pkId=setIdReqByWordSlice(reqBean,pkId, reqBean.getReqid(),
						waitForInsertlist, wordRange.getChildren(),projectCode);
			}
			return pkId;
		}else{
			return pkId;
		}
	}



	/**
	 * Builds the directory tree like getReqTree above, with these differences: one leading "/" is
	 * removed, so "/A/B" becomes "A/B"; an empty path attaches the row directly under the root;
	 * and the path is trimmed before splitting.
	 */
	private ReqBean getReqTree(List<ReqBean> reqList,JSONArray errArr) {
		ReqBean rootReq = new ReqBean();
		Map<String,ReqBean> keyMap = new HashMap<String, ReqBean>();
		for(ReqBean req:reqList){
			req.setRqChildNO(1);
			ReqBean parentBean = null;
			if(req.getPath().startsWith("/")){
				req.setPath(req.getPath().replaceFirst("/", ""));
			}
			if("".equals(req.getPath())){
				rootReq.setChild(req);
				continue;
			}
			String[] paths =req.getPath().trim().split("/");
			if(paths!=null&&paths.length>0){
				for(int i=0;i<paths.length;i++){
					if(StringUtil.isEmpty(paths[i])){
						continue;
					}
					String parentPath = parentBean==null?paths[i]:parentBean.getPath().concat("/").concat(paths[i]);
					if(keyMap.containsKey(parentPath)){
						//存在同名目录，导入时，直接附加到该目录下
						parentBean = keyMap.get(parentPath);
						continue;
					}
					ReqBean childReq = new ReqBean();
					childReq.setName(paths[i]);//第一层名
					// The parentBean test also covers a first segment that was skipped as empty.
					if(i==0||parentBean==null){
						childReq.setPath(childReq.getName());
						parentBean = childReq;
						rootReq.setChild(parentBean);
					}else{
						childReq.setPath(parentBean.getPath().concat("/").concat(childReq.getName()));
						parentBean.setChild(childReq);
						parentBean = childReq;
					}
					keyMap.put(childReq.getPath(), childReq);
				}
			}
			if(parentBean!=null){
				parentBean.setChild(req);
			}
		}	
		keyMap=null;
		return rootReq;
	}

	/**
	 * Same reading rules as the localized readReqExcel, using the fixed Chinese header map and the
	 * fixed label lists; a name is accepted only when present and shorter than 50 characters.
	 */
	private List<ReqBean> readReqExcel(String fileName,Map<String,Integer> dynMap,List<String[]> dynTitles,StringBuffer errorInfo) throws IOException {
		List<ReqBean> reqList=new ArrayList<ReqBean>();
		HSSFWorkbook workbook=null;
		//文件输入流
		InputStream in = null;
		Map<String,String> ATT_PROPERTISE = getPropertise();
		try {
			in = new FileInputStream(fileName);
			workbook= new HSSFWorkbook(in);
			//获取第一个Sheet
			HSSFSheet shSetData = workbook.getSheetAt(0);
			if(shSetData==null){
				return null;
			}		
			int i=1;
			HSSFRow hssfRow=null;
			hssfRow=shSetData.getRow(i);
			List<String> titles=new ArrayList<String>();
			int titleColumn = 0;
			while(true){
				String data = getCellStringValue(shSetData, 0, titleColumn++);
				if(data==null||"".equals(data)){
					break;
				}
				titles.add(data);
			}
			
			boolean isAddDynInfo = false;
			log.info("需求导入之前");
			while (hssfRow != null) {
				log.info("正在导入...");
				int colIndex = 0;
				if(getCellStringValue(shSetData, i, 0)==null||getCellStringValue(shSetData, i, 1)==null){
					break;
				}
				ReqBean req=new ReqBean();
				for(String str:titles){
					String text = trim(getCellStringValue(shSetData, i, colIndex++));
					if (!ATT_PROPERTISE.containsKey(str)) {
						//存在自定义属性信息
						if (dynMap.containsKey(str)) {
							if (text == null) {
								text = "";
							}
							req.setAttributeMap(dynMap.get(str), text.toString());
						}
						continue;
					}
					if ("需求目录".equals(str)){
						if(text == null||text.equals("")){
							break;
						}
						req.setPath(text);
					}else if ("需求名称".equals(str)) {
						req.setName(text);
					}else if ("优先级".equals(str)) {
						req.setPriority(getPriorityIndex(text));
					}else if ("状态".equals(str)) {
						req.setStatus(getStateIndex(text));
					}else if ("备注".equals(str)) {
						req.setRemark(text);
					}else if ("创建者".equals(str)) {
						req.setCreateUser(text);
					}else if ("创建日期".equals(str)) {
					}
				}
				i++;
				if(req.getPath()==null&&req.getName()==null){
				}else if(req.getName()!=null&&req.getName().length()<50){
					reqList.add(req);
				}else{
					errorInfo.append(",").append(i);
				}
				if(!isAddDynInfo&&req.getAttributeMap()!=null){
					isAddDynInfo = true;
					Set<Integer> set = req.getAttributeMap().keySet();
					for(Integer seq:set){
						dynTitles.add(new String[]{seq+"",req.getAttributeMap().get(seq)});
					}
				}	

			}
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		} catch (IOException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		} finally{
			if(in!=null){
				in.close();
			}
		}
		log.info("需求导入完毕!");
		return reqList;
	}  

	/**
	 * Returns the 1-based position of value among the fixed priority labels, so "中" gives 2; null
	 * gives 1 and an unmatched value gives 4.
	 */
	private int getPriorityIndex(String value){
		int i=0;
		String[] requirementPriority=getPriority();
		if(value!=null){
			for(;i<requirementPriority.length;i++){
				if(value.equals(requirementPriority[i])){
					i++;
					return i;
				}
			}
		}
		return i+1;
	}

	/**
	 * Returns the 1-based position of value among the fixed state labels, so "已批准" gives 2; null
	 * gives 0 and an unmatched value gives 8. The localized overload returns 0-based positions
	 * instead.
	 */
	private int getStateIndex(String value){
		int i=0;
		String[] requirementState=getReqState();
		if(value!=null){
			for(;i<requirementState.length;i++){
				if(value.equals(requirementState[i])){
					i++;
					break;
				}
			}
		}
		return i;
	}

	/**
	 * Fixed Chinese state labels in the same order as the localized keys.
	 */
	public static String[] getReqState(){
		//状态
		String[] requirementState={"已建议","已批准","已实现","已验证","已删除","已设计","已交付","变更中"};
		return requirementState;
	}


	public static String[] getPriority(){
		//优先级
		String[] requirementPriority={"低","中","高"};
		return requirementPriority;
	}




	/**
	 * Fixed Chinese built-in headers mapped to ReqBean field names.
	 */
	public static Map<String,String> getPropertise(){
		Map<String,String> ATT_PROPERTISE = new HashMap<String,String>();
		ATT_PROPERTISE.put("需求目录", "path");
		ATT_PROPERTISE.put("需求名称", "name");
		ATT_PROPERTISE.put("优先级", "priority");
		ATT_PROPERTISE.put("状态", "status");
		ATT_PROPERTISE.put("备注", "remark");
		ATT_PROPERTISE.put("创建人", "createUser");
		ATT_PROPERTISE.put("创建时间", "createDate");
		return ATT_PROPERTISE;
	}

	/**
	 * Imports a template-based .xls or .xlsx upload from fileData: the template is required,
	 * dynamic columns take their codes from the project's attributes, header errors and
	 * requirement-code conflicts are returned as lists, and sheets with marked cells are copied to
	 * an error workbook. reqCount and existReqCount are StringBuilders so the recursive insertReq
	 * can update them in place.
	 */
	public JSONObject importReqByModule(JSONObject param,byte[] fileData) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String path=param.getString("path");
		String fileName=param.getString("fileName");
		Integer projectId=param.getInt("projectId");
		String userName=param.getString("userName");
		String modulePath = param.getString("modulePath");
		String project_code = param.getString("project_code");
		StringBuilder info = new StringBuilder();
		StringBuilder reqCount = new StringBuilder();
		StringBuilder existReqCount = new StringBuilder();
		existReqCount.append("0");
		reqCount.append("0");
		Long l1=System.currentTimeMillis();
		try {
			List<ReqBean> reqList=null;
			CaseConfigBean configBean = reqExtendService.getReqConfigInfo(modulePath,projectId);
			if (configBean == null) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "请配置导入模板!");
				return returnJson;
			}
			//自定义属性序号
			Map<String, String> map = extendDAO.getAttribute(projectId);
			int moduleType=0;
			if (map != null && !map.isEmpty()) {
				moduleType =Integer.parseInt(map.get("moduleType").toString());
				for (String key : map.keySet()) {
					for (Object[] ob : configBean.getCaseColumList()) {
						if (key.equals(ob[3])) {
							ob[0] = map.get(key);
						}
					}
				}
			}

			JSONArray errArr = new JSONArray();
			List<Sheet> list = new ArrayList<Sheet>();
			reqList=importReqFromExcel(fileName,fileData,configBean,errArr,projectId,list,info);//读取需求文件
			if(errArr.size()>0){            //表头校验失败!
				returnJson.put("flag", false);
				returnJson.put("reqList", errArr);
				JSONObject obj = errArr.getJSONObject(0);
				returnJson.put("count", obj.size());
				returnJson.put("errorInfo", "title");
				return returnJson;
			}				 
			ReqBean rootReq=getReqTree(reqList,errArr);  //获取并验证
			if(errArr.size()>0){ 
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "attributeValueLength"); //属性值过长失败! 
				return returnJson;
			}
			setReqListCreateUser(rootReq.getChildren(),userName);
			// Returns requirement-code conflicts found at any level; a non-empty result stops the
			// import.
			JSONArray jsonArray = insertReq(rootReq.getChildren(), "", 0,projectId
					,configBean,reqCount,existReqCount,path,project_code,moduleType);
			if(jsonArray.size()>0){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "reqCode");//需求编号冲突!
				returnJson.put("reqList", jsonArray);
				return returnJson;
			}
			info.append("共导入需求").append(reqCount).append("行; ");
			info.append("已存在需求").append(existReqCount).append("行; ");
			if(list.size()>0){
				HSSFWorkbook workbook = new HSSFWorkbook();
				for(int x = 0;x<list.size();x++){
					HSSFSheet shSet = workbook.createSheet();//创建工作表
					Sheet shSetc = list.get(x);
					int indexrow = 0;
					int indexcell = 0;
					Row rowc = shSetc.getRow(indexrow);
					while(rowc!=null){
						HSSFRow row = shSet.createRow(indexrow);
						Cell cellc = rowc.getCell(indexcell);
						HSSFCellStyle cellStyle = null;
						int columnCount = 0;
						// A row copy continues while source cells exist or until the template
						// width is reached, so blank cells inside the template are created empty.
						// With 5 template columns and cells only at 0, 1 and 3, indexes 0..4 are
						// created and copying stops at 5.
						while(cellc!=null || (columnCount<(configBean.getCaseColumList().size()+
								(configBean.getContentColumnList()==null?0:configBean.getContentColumnList().size())))){
							cellStyle = workbook.createCellStyle();
							HSSFCell cell = row.createCell(indexcell);
							if(cellc!=null){
								cellStyle.setFillPattern(cellc.getCellStyle().getFillPattern());
								cellStyle.setFillForegroundColor(cellc.getCellStyle().getFillForegroundColor());
								cell.setCellValue(getStringCellValue(cellc));
								cell.setCellStyle(cellStyle);							
							}
							indexcell++;
							cellc = rowc.getCell(indexcell);
							columnCount++;
						}
						indexcell=0;
						indexrow++;
						rowc = shSetc.getRow(indexrow);
					}
				}
				String str = param.get("errpath").toString();
				str = str.concat("/errReq");
				String data = StringUtil.getTime().toString();
				str = str.concat("/").concat(data);
				File f = new File(str);
				if(!f.exists()){
					f.mkdirs();
				}
				String outputFileName="";
				String returnName="";
				// The file name follows the upload's extension, and only the folder name and file
				// name are returned.
				if(fileName.endsWith(".xls")){
					outputFileName = str.concat("/file.xls");
					returnName = "file.xls";
				}else{
					outputFileName = str.concat("/file.xlsx");
					returnName = "file.xlsx";
				}
				
				FileOutputStream stream = new FileOutputStream(outputFileName);
				workbook.write(stream);
				stream.close();
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "data");
				returnJson.put("path", data);
				returnJson.put("fileName", returnName);
				return returnJson;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", e.getMessage());
		}
		Long l2=System.currentTimeMillis();
		System.out.println(l2-l1);
		return returnJson;
	}

	/**
	 * Inserts one tree level and recurses. Same-name siblings are merged, each kept node gets the
	 * project code, the parent's tier and id, a new UUID folder and an HTML file holding its
	 * escaped description. Codes of the next level down are checked with selReqCodeExist before
	 * this level is inserted; any conflict returns at once. Folders and files for this level are
	 * created before that check.
	 */
	public JSONArray insertReq(List<ReqBean> children, String parentTier,
			Integer parentId, Integer projectId,CaseConfigBean configBean
			,StringBuilder reqCount,StringBuilder existReqCount,String basePath,String project_code,int moduleType) throws Exception {
		JSONArray jsonArray = new JSONArray();
		if(children!=null){
			String relativePath = "requirementDoc/project_"+projectId+"/main";
			String nodeFileName = UUIDUtil.uuid();
			Map<String,ReqBean> reqMap = new HashMap<String, ReqBean>();
			ReqBean child1 = null;
			for(int i=0;i<children.size();i++){
				child1 = children.get(i);
				if(reqMap.containsKey(child1.getName())){
					ReqBean tmpChild = reqMap.get(child1.getName());
					if(child1.getChildren()!=null){
						tmpChild.addChildren(child1.getChildren());
					}
					children.remove(i--);
					continue;
				}
				reqMap.put(child1.getName(), child1);
				child1.setProject_code(project_code);
				child1.setTier(parentTier);
				child1.setParentId(parentId);
				child1.setProjectId(projectId);
				child1.setRqChildNO(0);
				nodeFileName = UUIDUtil.uuid();
				child1.setPath(relativePath+"/"+nodeFileName+"/"+nodeFileName+".html");
				FileTools.createDirs(basePath+relativePath+"/"+nodeFileName);
				FileTools.createFile(basePath,child1.getPath());
				if(child1.getDescription()!=null&&child1.getDescription().length()>0){
					// The description is HTML-escaped and wrapped in a single paragraph; getBytes
					// uses the platform default charset.
					String html = "<html><head></head><body><p>"+escapeHtml(child1.getDescription())+"</p></body></html>";
					String realPath = basePath+child1.getPath();
					java.io.FileOutputStream out;
					try {
						out = new java.io.FileOutputStream(new File(realPath));
						out.write(html.getBytes());
						out.flush();
						out.close();
					} catch (IOException e) {
						log.error(e.getMessage());
						e.printStackTrace();
					}
				}
			}
			reqMap.clear();
			int tempReqCount=0;
			if(reqCount!=null){
				// Adds this level's kept node count to the running total, so "3" plus 4 siblings
				// becomes "7".
				tempReqCount = Integer.parseInt(reqCount.toString())+children.size();
				reqCount.delete(0, reqCount.length());
				reqCount.append(tempReqCount);
			}
			for (ReqBean child : children) {
				if(child.getChildren()!=null){
					jsonArray.addAll(FlexDAOFactory.getInstance().getTcRequirementDAO().selReqCodeExist(child.getChildren(),projectId,null,2,existReqCount));
				}
			}
			if(jsonArray.size()>0){
				return jsonArray;
			}else{
				// After the insert, each child's tier and reqid as read from the bean are passed
				// to the next level.
				Map<Integer,AttriButeProject> attributeMap=tcReqDao.getAttributeProject(projectId,moduleType,2);
				FlexDAOFactory.getInstance().getTcRequirementDAO().addReqAttribute(children, projectId,attributeMap,2,existReqCount);
				for (ReqBean child : children) {
					if(child.getChildren()!=null){
						jsonArray.addAll(insertReq(child.getChildren(), child.getTier(), child.getReqid(), projectId,
								configBean,reqCount,existReqCount,basePath,project_code,moduleType));
					}
				}
			}
		}
		return jsonArray;
	}
		
	/**
	 * Opens the file as XSSF when the name ends with "xlsx" and as HSSF otherwise, and reads
	 * sheets from startSheet-1 up to the smaller of the sheet count and endSheet, minus one: with
	 * 5 sheets, start 2 and end 9, indexes 1 to 4. File and I/O errors are logged and the list
	 * read so far is returned.
	 */
	private List<ReqBean> importReqFromExcel(String fileName,
			CaseConfigBean configBean,JSONArray errArr,
			int projectId, List<Sheet> list,StringBuilder info) throws Exception {
		Workbook workbook=null;
		List<ReqBean> reqList=new ArrayList<ReqBean>();
        //文件输入流
        InputStream in = null;
        try {
        	if(fileName.endsWith("xlsx")){// 2007版本
        		workbook = new XSSFWorkbook(new FileInputStream(fileName));
        	}else{// 2003版本
        		workbook = new HSSFWorkbook(new FileInputStream(fileName));
        	}
        	// 错误单元格的标记样式
        	CellStyle cellStyle = workbook.createCellStyle();
        	cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);  
        	cellStyle.setFillForegroundColor((short) 37);
        	//循环工作Sheet
        	int end = workbook.getNumberOfSheets();
        	if(end > configBean.getEndSheet()){
        		end = configBean.getEndSheet();
        	}
        	--end;
        	for (int i = configBean.getStartSheet()-1; i <= end; i++) {
        		//获取X的Sheet
        		Sheet shSetData = workbook.getSheetAt(i);
        		if (shSetData == null)
        			return null;
        		//循环表格,获取表格内容
				checkExcelTitle(shSetData, configBean,workbook.getSheetName(i),errArr);
				if(errArr.size()<=0){
					boolean bool = checkExeclDate(shSetData,configBean,projectId
							,cellStyle);
					if(bool)
						list.add(shSetData);
					else{
						getReqInfoFromSheet(shSetData, configBean,reqList,info); 
					}
				}
        	}
        } catch (FileNotFoundException e) {
        	log.error(e.getMessage());
        	e.printStackTrace();
        } catch (IOException e) {
        	log.error(e.getMessage());
        	e.printStackTrace();
        } catch (Exception ex) {
        	log.error(ex.getMessage());
        	throw ex;
        } finally {
        	try {
        		if(in!=null)
        		in.close();
        	} catch (IOException e) {
        		log.error(e.getMessage());
        		e.printStackTrace();
        	}
        }
		return reqList;
	}


/**
 * Same as the file-name variant but reads the workbook from fileData, and rethrows file and I/O
 * errors.
 */
private List<ReqBean> importReqFromExcel(String fileName,byte[] fileData,
		CaseConfigBean configBean,JSONArray errArr,
		int projectId, List<Sheet> list,StringBuilder info) throws Exception {
	Workbook workbook=null;
	List<ReqBean> reqList=new ArrayList<ReqBean>();
    //文件输入流
    InputStream in = null;
    try {
    	if(fileName.endsWith("xlsx")){// 2007版本
    		workbook = new XSSFWorkbook(new ByteArrayInputStream(fileData));
    	}else{// 2003版本
    		workbook = new HSSFWorkbook(new ByteArrayInputStream(fileData));
    	}
    	// 错误单元格的标记样式
    	CellStyle cellStyle = workbook.createCellStyle();
    	cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);  
    	cellStyle.setFillForegroundColor((short) 37);
    	//循环工作Sheet
    	int end = workbook.getNumberOfSheets();
    	if(end > configBean.getEndSheet()){
    		end = configBean.getEndSheet();
    	}
    	--end;
    	for (int i = configBean.getStartSheet()-1; i <= end; i++) {
    		//获取X的Sheet
    		Sheet shSetData = workbook.getSheetAt(i);
    		if (shSetData == null)
    			return null;
    		//循环表格,获取表格内容
			checkExcelTitle(shSetData, configBean,workbook.getSheetName(i),errArr);
			if(errArr.size()<=0){
				boolean bool = checkExeclDate(shSetData,configBean,projectId
						,cellStyle);
				if(bool)
					list.add(shSetData);
				else{
					getReqInfoFromSheet(shSetData, configBean,reqList,info); 
				}
			}
    	}
    } catch (FileNotFoundException e) {
    	log.error(e.getMessage());
    	e.printStackTrace();
    	throw e;
    } catch (IOException e) {
    	log.error(e.getMessage());
    	e.printStackTrace();
    	throw e;
    } catch (Exception ex) {
    	log.error(ex.getMessage());
    	throw ex;
    } finally {
    	try {
    		if(in!=null)
    		in.close();
    	} catch (IOException e) {
    		log.error(e.getMessage());
    		e.printStackTrace();
    	}
    }
	return reqList;
}


	/**
	 * Extends the HSSF check: besides dictionary values it marks directory cells over 200
	 * characters, names that fail checkInputString or exceed 100, names repeated in the sheet
	 * under the same directory, and requirement codes that are empty, over 40 characters, rejected
	 * by StringUtil.checkString, already in the database or repeated in the file. Returns true
	 * when any cell was marked.
	 */
	public boolean checkExeclDate(Sheet shSet,CaseConfigBean configBean,
			int projectId,CellStyle cellStyle) {
		boolean bool = false;
		Map<String, List<String>> map=new HashMap<String, List<String>>();
		map = extendDAO.getReqCheckBoxDate(projectId);
		Map<String, List<String>> mapcun=new HashMap<String, List<String>>();
		List<Object[]> boj = configBean.getCaseColumList();
		for(Map.Entry<String, List<String>> entry : map.entrySet()){  
			for(Object[] obj:boj){
				if(entry.getKey().trim().equals(obj[obj.length-1].toString().trim())){
					mapcun.put(obj[1].toString(),entry.getValue());
				}
			}
		} 
		Map<String,String> reqMap = new HashMap<String,String>();
		int reqNameIndex = -1;
		int reqNamePathIndex = -1;
		int reqNum = -1;
		for(Object[] obj:boj){
			if("需求目录".equals(obj[obj.length-1].toString().trim())){
				reqNamePathIndex = Integer.parseInt(obj[1].toString())-1;
			}else if("需求名称".equals(obj[obj.length-1].toString().trim())){
				reqNameIndex = Integer.parseInt(obj[1].toString())-1;
			}else if("需求编号".equals(obj[obj.length-1].toString().trim())){
				reqNum = Integer.parseInt(obj[1].toString())-1;
			}
		}
		// Each row's code is appended to this list, so a later row with the same code is marked as
		// already existing.
		List<String> reqCode = map.get("reqCode");
		int i=1;
		Row row = shSet.getRow(i);
		Cell cell = null;
		int colunIndex = 0;
		String str="";
		Map<String, Integer> nameCheck = new HashMap<String, Integer>();
		StringBuffer name = new StringBuffer();
		while(row!=null){
			name.delete(0, name.length());
			for(Map.Entry<String, List<String>> entry : mapcun.entrySet()){ 
				colunIndex = (short) (Integer.parseInt(entry.getKey())-1);
				cell = row.getCell(colunIndex);
				if(cell==null){
					cell = row.createCell(colunIndex);
					cell.setCellStyle(cellStyle);
					bool = true;
					continue;
				}
				String cellValue = "";
				switch (cell.getCellType()) {
				case HSSFCell.CELL_TYPE_NUMERIC:
					// Numeric cells are compared as String.valueOf of the double, so 1 is compared
					// as "1.0".
					cellValue = String.valueOf(cell.getNumericCellValue());
					break;
				case HSSFCell.CELL_TYPE_STRING:
					cellValue = cell.getRichStringCellValue().getString();
					break;
				case HSSFCell.CELL_TYPE_FORMULA:
					cellValue = cell.getCellFormula();
					break;
				default:
					break;
				}
				if(!entry.getValue().contains(cellValue)){
					cell.setCellStyle(cellStyle);
					bool = true;
				}
			}
			if(reqNamePathIndex != -1){             //需求目录
				cell = row.getCell(reqNamePathIndex);
				if(cell==null){
					cell = row.createCell(reqNamePathIndex);
				}else{
					str = getValue(cell);
					if(str.length()>200){
						cell.setCellStyle(cellStyle);
						bool = true;
					}
					// Slashes are removed before the directory is joined with the name for the
					// duplicate key, so "A/B" with "C" gives "ABC".
					str = str.replaceAll("/", "");
				}
				name.append(str);
			}
			if(reqNameIndex != -1){                 //需求名称
				cell = row.getCell(reqNameIndex);
				if(cell!=null){
					cell = row.getCell(reqNameIndex);
					// The name cell is forced to string type so a numeric name is read as text.
					cell.setCellType(Cell.CELL_TYPE_STRING);   
					str = getValue(cell);
					if(checkInputString(str)||str.length()>100){
						cell.setCellStyle(cellStyle);
						bool = true;
					}
					name.append(str);
					if(nameCheck.containsKey(name.toString())){
						cell.setCellStyle(cellStyle);
						bool = true;
					}else{
						nameCheck.put(name.toString(), 0);
					}
				}else{
					cell = row.createCell(reqNameIndex);
					cell.setCellStyle(cellStyle);
					bool = true;
				}
			}
			if(reqNum!=-1){
				cell = row.getCell(reqNum);
				if(cell!=null){                      //需求编号
					str = getValue(cell);
					if(str==null||str==""||str.length()>40||!StringUtil.checkString(str)||reqCode.contains(str)){
						cell.setCellStyle(cellStyle);
						bool = true;
					}else if(reqMap.containsValue(str)){
						cell.setCellStyle(cellStyle);
						bool = true;
					}else{
						reqMap.put("name"+String.valueOf(i), str);
					}
					reqCode.add(str);
				}else{
					cell = row.createCell(reqNum);
					cell.setCellStyle(cellStyle);
					bool = true;
				}
			}
			i++;
			row = shSet.getRow(i);
		}
		return bool;
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, so a<b & 'c' becomes a&lt;b &amp;
	 * &#39;c&#39;.
	 */
	private static String escapeHtml(String s){
		StringBuilder sb = new StringBuilder(s.length());
		for(int k=0;k<s.length();k++){
			char c = s.charAt(k);
			switch(c){
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Like getStringCellValue, but dates are formatted as yyyy-MM-dd and blank or unknown types
	 * give "".
	 */
	public String getValue(Cell cell){
        String value = "";
        switch (cell.getCellType()) {
	    case HSSFCell.CELL_TYPE_FORMULA:
	    	value = cell.getCellFormula();
	        break;
	    case HSSFCell.CELL_TYPE_NUMERIC:
	    	if (HSSFDateUtil.isCellDateFormatted(cell)) { 
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                value = df.format(cell.getDateCellValue()); 
            } else { 
            	value = getNumericValue(cell.getNumericCellValue());
            } 
	        break;
	    case HSSFCell.CELL_TYPE_STRING:
	    	value = cell.getRichStringCellValue().getString();
	        break;
	    case HSSFCell.CELL_TYPE_BOOLEAN:
	    	value = String.valueOf(cell.getBooleanCellValue());
	        break;
	    case HSSFCell.CELL_TYPE_ERROR:
	    	value = String.valueOf(cell.getErrorCellValue());
	        break;
	    default:
	        break;
	  }
	  return value; 
	}
	
	/**
	 * Reads template rows from the 1-based start row until the first missing row. Field codes: 1
	 * directory, 2 name, 3 priority, 4 status, 5 remark, 6 description, 16 test scenes, 17 test
	 * items, 18 requirement code; entries with a non-zero index 2 become attributes. Rows without
	 * a directory are dropped.
	 */
	private void getReqInfoFromSheet(Sheet shSetData, CaseConfigBean configBean,
			List<ReqBean> reqList,StringBuilder rowCountInfo) throws IOException {
		int i=configBean.getStartRow()-1;
		Row hssfRow=null;
		hssfRow=shSetData.getRow(i);
		ReqBean child = null;
		Map<String, Integer> tMap=null;
		String t = "";
		while (hssfRow != null) {
			child = new ReqBean();
			// 验证位置：行号，列号 从1计起
			if(configBean.getCaseColumList()!=null){
				for (Object [] ob :configBean.getCaseColumList()) {
					if(Integer.parseInt(ob[2].toString())==0){
						switch(Integer.parseInt(ob[0].toString())){
						case 1:                 //需求目录
							String path = getCellStringValue(shSetData, i, Integer.parseInt(ob[1].toString())-1);
							// A missing directory cell skips only this template column; the row
							// keeps a null path.
							if (path == null){
								continue;
							}
							// Backslashes become slashes and line breaks are removed before
							// leading split-flag characters are stripped.
							path = path.replaceAll("\\\\", "/").replaceAll("\n", "");
							
							if(!StringUtil.isEmpty(configBean.getSplitFlag())){  //如果有分割项
								while(path.startsWith(configBean.getSplitFlag())){
									path = path.substring(1);
								}
							}
							child.setPath(path);
							break;
						case 2:                 //需求名称
							String reqName = getCellStringValue(shSetData, i, Integer.parseInt(ob[1].toString())-1);
							if(reqName!=null){
								child.setName(reqName.replaceAll("\n", ""));
							}
							break;
						case 3:                 //优先级
							 t = getCellStringValue(shSetData, i, Integer.parseInt(ob[1].toString())-1);
							 // Priority and state are looked up in the dictionary by their text,
							 // with 1 for unknown text; the lookup table is loaded again for every
							 // row.
							 tMap = dataDao.loadPriorityData1("req_priority");
							 child.setPriority(tMap.get(t) == null ? 1 : tMap.get(t));
							break;
						case 4:                 //状态
							tMap = dataDao.loadPriorityData1("req_state");
							t = getCellStringValue(shSetData, i, Integer.parseInt(ob[1].toString())-1);
							child.setStatus(tMap.get(t)==null?1:tMap.get(t));
							break;
						case 5:                 //备注
							child.setRemark(getCellStringValue(shSetData, i, Integer.parseInt(ob[1].toString())-1));
							break;
						case 6:                 //描述
							child.setDescription(getCellStringValue(shSetData, i, Integer.parseInt(ob[1].toString())-1));
							break;
						case 16:
							String Testscene = getCellStringValue(shSetData, i, Integer.parseInt(ob[1].toString())-1);
							if(Testscene!=null&&Testscene!=""){
								String[] sceneArg = Testscene.split(";");
								child.setTestScene(Arrays.asList(sceneArg));
								child.setReqTestType("2");
							}
							
							break;
						case 17:
							String GongneNengDian = getCellStringValue(shSetData, i, Integer.parseInt(ob[1].toString())-1);
							if(GongneNengDian!=null&&GongneNengDian!=""){
								String[] GongneNengDianArr = GongneNengDian.split(";");
								child.setTestXiang(Arrays.asList(GongneNengDianArr));
							}
							
							break;
						case 18:
							child.setReqCode(getCellStringValue(shSetData, i, Integer.parseInt(ob[1].toString())-1));
							break;
						}
					}else{
						child.setAttributeMap(Integer.parseInt(ob[0].toString()),
								getCellStringValue(shSetData, i, Integer.parseInt(ob[1].toString())-1));
					}
				}
			}
			// Without a name column value, the last path segment becomes the name: "A/B/C" gives
			// name "C" and path "A/B/" (the trailing slash is dropped later when getReqTree
			// splits), while a single segment "A" gives name "A" and keeps path "A".
			if(child.getName()==null){
				String[] arr = child.getPath().split("/");
				if(arr.length==1){
					child.setName(arr[arr.length-1]);
				}else{
					child.setPath(child.getPath().substring(0, child.getPath().length()-arr[arr.length-1].length()));
					child.setName(arr[arr.length-1]);
				}
			}
			if(child.getTestScene()==null){
				child.setReqTestType("2");
			}
			
			if(child.getPath()!=null){
				reqList.add(child);	
			}

			hssfRow=shSetData.getRow(++i);
		}
		// i-1 is the 0-based index of the last row read; when data starts on row 2 it equals the
		// number of data rows.
		rowCountInfo.append("共导入").append(i-1).append("行; ");
	}



	/**
	 * Exports the subtree like the localized outReqFile, but dynamic attributes are identified by
	 * their column sequence from getAttributeColumnSeqById instead of their id, the fixed labels
	 * are used, the order condition is empty and the base path is kept in req_file_path.
	 */
	public JSONObject outReqFile(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String tier=param.getString("tier");
		Integer projectId=param.getInt("projectId");
		String timeFolder = StringUtil.getTime().toString(); //时间戳目录名
		String fileName = "Requirement_"+timeFolder+".xls";
		String path = param.getString("path");	
		req_file_path = path;
		returnJson.put("timeFolder", timeFolder);
		JSONArray attArray = param.getJSONArray("detail");
		JSONArray attColumSeq = extendDAO.getAttributeColumnSeqById(attArray);
		try {
			List<Integer> dynamicIdList = new ArrayList<Integer>();
			List<Integer> baseIdList = new ArrayList<Integer>();
			List<String> titleList = new ArrayList<String>();
			List<String> basePropertiseNames = new ArrayList<String>();
			for(int i=0;i<attArray.size();i++){
				JSONObject json = attArray.getJSONObject(i);
				if(json.getInt("flag")>0){
					for(int j=0;j<attColumSeq.size();j++){
						if(attColumSeq.getJSONObject(j).getInt("id")==json.getInt("id")){
							// A header is added for each sequence entry whose id matches, so the
							// attribute maps are looked up by column sequence during the export.
							dynamicIdList.add(attColumSeq.getJSONObject(j).getInt("column_seq"));  //动态属性列序号
							titleList.add(json.getString("abName"));	
						}			
					}
				}else{
					baseIdList.add(json.getInt("id"));   //基本属性id
					basePropertiseNames.add(json.getString("abName"));  //基本属性名称
				}
			}
			// 查询该需求节点数据
			String parentPath=getReqParrentPath(tier, projectId);
			List<ReqBean> reqList = extendDAO.getRequirementByTier(tier,
					projectId,parentPath,"");
			sortReqByOrderId(reqList);
			extendDAO.getAttributeValueByRQId(dynamicIdList,reqList,projectId);
			FileMake.makeDir(path, timeFolder);
			path = path.concat("/").concat(timeFolder);
			fileName=createReqExcel(reqList,path,fileName,
					baseIdList,basePropertiseNames,dynamicIdList,titleList,projectId);
			returnJson.put("fileName", fileName);
			return returnJson;
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
		} catch (IOException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "create file fail");
		}
		return returnJson;
	}
}
