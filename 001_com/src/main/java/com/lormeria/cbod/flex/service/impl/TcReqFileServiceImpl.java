package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.util.FileMake;
import com.ixvavex.testcenter.util.StringUtil;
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

public class TcReqFileServiceImpl extends ReadExcelCommanServiceImpl implements TcReqFileService {

	ITcRequirementExtendDAO extendDAO =FlexDAOFactory.getInstance().getTcRequirementExtendDAO();
	
	WordOperate wo = new WordOperate();
	

	private TcRequirementExtendService reqExtendService = ServiceFactory.getInstance().getTcRequirementExtendService();
	
	Logger log = Logger.getLogger(TcReqFileServiceImpl.class);
	
	/**
	 * 导出需求Excel文件
	 */
	public JSONObject outReqFile(JSONObject param,String lang)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String tier = param.getString("tier");
		Integer projectId = param.getInt("projectId");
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
			String parentPath = getReqParrentPath(tier, projectId);
			String orderCondition = param.getString("orderCondition");
			List<ReqBean> reqList = extendDAO.getRequirementByTier(tier, projectId,parentPath,orderCondition);
			sortReqByOrderId(reqList);
			extendDAO.getAttributeValueByRQId(dynamicIdList,reqList,projectId);
			FileMake.makeDir(path, timeFolder);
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
	
	
	
	
	public String createReqExcel(List<ReqBean> reqList,String path,String fileName,List<Integer> baseIdList,List<String> basePropertiseNames,List<Integer> dynamicIdList,List<String> titleList,Integer projectId,String lang) throws IOException
	{
		HSSFWorkbook workbook = new HSSFWorkbook();	//创建工作簿对象	
		HSSFSheet shReqData = workbook.createSheet();
	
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
		
		int rowCount = 1; //数据开始行
		String[] requirementPriority = getPriority(lang);
		String[] requirementState = getReqState(lang);
		rowCount=getReqInfoForExcel(reqList,rowCount,shReqData,baseIdList,dynamicIdList,projectId,requirementPriority,requirementState);
		
		FileOutputStream fos=null;
		try {
			fos =new  FileOutputStream(path.concat("/").concat(fileName));
			workbook.write(fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return fileName;
		} catch (IOException e) {
			e.printStackTrace();
			return fileName;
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
				value = requirementPriority[ritem.getPriority()-1];
				break;
			case 4://状态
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
				value = ritem.getTestXiang().size()>0?(String)ritem.getTestXiang().get(0):"";
				itm = true;
				break;
			case 16://测试场景
				value = ritem.getTestScene().size()>0?(String)ritem.getTestScene().get(0):"";
				scene = true;
				break;
			default:
				break;
			}
			
			cTitleCell = rTitleRow.createCell(colindex++);
			hrts=new HSSFRichTextString(value);
			cTitleCell.setCellValue(hrts);
			
		}
		if(ritem.getAttributeMap()!=null)
		{
			for (Integer pkId : dynamicIdList) {
				cTitleCell = rTitleRow.createCell(colindex++);
				hrts=new HSSFRichTextString((String)ritem.getAttributeMap().get(pkId));
				cTitleCell.setCellValue(hrts);
			}
		}
		List<String> testnamelist = ritem.getTestXiang();
		List<String> testscenelist = ritem.getTestScene();
		int testitem =0;
		int testscene = 0;
		if(itm)testitem = ritem.getTestXiang()==null? 0:ritem.getTestXiang().size();
		if(scene)testscene = ritem.getTestScene()==null?0:ritem.getTestScene().size();
		int count = testitem>testscene?testitem:testscene;
		int testSceneIndex = -1;
		int testItemIndex = -1;
		for (int i = 0;i<baseIdList.size();i++) {
			if(baseIdList.get(i)==15){
				testItemIndex = i;
			}else if(baseIdList.get(i)==16){
				testSceneIndex = i;
			}
		}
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
			
			String parentPath = getReqParrentPath(tier, projectId);
			List<ReqBean> reqList = extendDAO.getWordRequirementByTier(tier, projectId,parentPath);
			sortReqByOrderId(reqList);
			FileMake.makeDir(path, timeFolder);
			path = path.concat("/").concat(timeFolder);
			if(columNames.length()>1)columNames = columNames.substring(1);
			String mainPath = reqList.get(0).getWordFilePath();
			File parentFile = new File(mainPath).getParentFile();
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
			wo.quitApplication();
		}
		return returnJson;
	}
	
	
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
	
	
	
	public JSONObject importReq(JSONObject param,String lang)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String path = param.getString("path");
		String fileName = param.getString("fileName");
		Integer projectId = param.getInt("projectId");
		param.getString("userName");
		List<String[]> dynTitleList = new ArrayList<String[]>();
		try {
			List<ReqBean> reqList=null;
			if(fileName.endsWith(".xls"))
			{
				Map<String, Integer> dynMap = extendDAO.getDynamicAttributeNames(projectId, 2, 1);
				String errorInfo = "";
				StringBuffer errorSb = new StringBuffer();
				reqList = readReqExcel(path.concat("/").concat(fileName),dynMap,dynTitleList,errorSb,lang);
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
					returnJson.put("errorInfo", errorInfo);
					return returnJson;
				}
				
				//生成需求路径对应的关系
				getReqTree(reqList);
				if(errorInfo.length()>0)
				{
					returnJson.put("flag", false);
					returnJson.put("errorInfo", errorInfo);
					return returnJson;
				}
			}
			List<ReqBean> existChildren = extendDAO.getReqByTier(projectId, 0);
			String parentTier = "";
			for (ReqBean req : reqList) {
				getEixstBean(existChildren,req,parentTier);
				reqReqInfo(req,projectId);
				log.debug("..path:"+req.getPath()+"..reqName:"+req.getName()+"..tier："+req.getTier());
			}
			int count=0;
			count = getNewReqNodeCount(reqList,count);
		
			ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
			int pkId = sysdao.increaseTranLenIndex("requirement", count, projectId);
			
			List<ReqBean> waitForInsertlist = new ArrayList<ReqBean>();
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
			if(fileName.endsWith(".doc"))
			{
				log.info("开始拆分word");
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
			String parentTier = "";
			for (ReqBean req : reqList) {
				getEixstBean(existChildren,req,parentTier);
				reqReqInfo(req,projectId);
				req.setCreateUser(userName);
				log.debug("..path:"+req.getPath()+"..reqName:"+req.getName()+"..tier："+req.getTier()+"..createUser："+req.getCreateUser());
			}
			
			setReqListCreateUser(reqList,userName);
			
			//最终需要插入的需求
			count = getNewReqNodeCount(reqList,count);
			ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
			int pkId = sysdao.increaseTranLenIndex("requirement", count, projectId);
			
			List<ReqBean> waitForInsertlist = new ArrayList<ReqBean>();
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
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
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
		
		jacob.quit();
		System.out.println("结束");
		return returnJson;
	}
	
	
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

	
	private int setIdFromNewReq(ReqBean parentReq,int pkId,int parentId,List<ReqBean> waitForInsertlist)
	{
		List<ReqBean> children = parentReq.getChildren();
		if(children!=null)
		{
			for (ReqBean child : children) {
				if(child.isNew())
				{
					child.setReqid(pkId++);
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
			if(parentBean!=null)
			{
				parentBean.setChild(req);
			}
		}
		keyMap=null;
		return rootReq;
	}
	
	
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
			flag = StringUtil.checkInputStringValid(value);
		}
		return flag;
	}
	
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
				if(getCellStringValue(shSetData,i,0)==null||getCellStringValue(shSetData,i,1)==null)//完成
					break;
				
				
				req=new ReqBean();
				for (String str : titles) {
					text = trim(getCellStringValue(shSetData,i,colIndex++));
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
				i++;
				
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
				
				if(isAddDynInfo==false&&req.getAttributeMap()!=null)
				{
					isAddDynInfo=true;
					Set<Integer> set = req.getAttributeMap().keySet();
					for (Integer seq : set) {
						dynTitles.add(new String[]{seq+"",(String)req.getAttributeMap().get(seq)});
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
			return i;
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

	
	public static String[] getPriority(String lang)
	{
		return new String[]{
				TCLang.getString("tcReqFileServiceImpl.low",lang),
				TCLang.getString("tcReqFileServiceImpl.middle",lang),
				TCLang.getString("tcReqFileServiceImpl.height",lang)
		};
	}
	
	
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
								if(reqDirIndex != -1){
									cell = row.getCell(reqDirIndex);
								}else
									req.put("reqParentId", "0");
								if(cell != null){
									String dir = getValue(cell).trim();
									if("".equals(dir))
										req.put("reqParentId", "0");
									
									String reqPath = dir+"/"+req.get("reqName");
									//若该项目中已存在该目录则不再导入
									if(reqMap.containsKey(reqPath) )
									{
										continue;
									}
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
			int count = fileReqList.size();
			ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
			int pkId = sysdao.increaseTranLenIndex("requirement", count, projectId);
			
			for(int i = 0;i < count; i ++){
				HashMap<String,String> req = fileReqList.get(i);
				req.put("reqId", String.valueOf(pkId));
				String reqPath = req.get("reqDir")+"/"+req.get("reqName");
				reqIdMap.put(reqPath, String.valueOf(pkId));
				pkId++;
			}
			for(int i = 0;i < count; i ++){
				HashMap<String,String> req = fileReqList.get(i);
				String reqParentId = reqIdMap.get(req.get("reqDir"));
				if(!"0".equals(req.get("reqParentId")))
					if(reqParentId != null && !"".equals(reqParentId))
						req.put("reqParentId", reqParentId);
					else{
						HashMap<String,String> obj = reqMap.get(req.get("reqDir").toString());
						if(obj != null){
							req.put("reqParentId", obj.get("reqId"));
						}
					}
			}
			//重新计算count,移除分配不到parentid的数据
			count = fileReqList.size();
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
		}
		return returnObj;
	}
	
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

	
	
private List<ReqBean> importReqFromExcel(String fileName,CaseConfigBean configBean,String lang,JSONArray errArr,int projectId,List<HSSFSheet> list) throws Exception
	
	
	{	
		
		HSSFWorkbook workbook = null;
		List<ReqBean> reqList = new ArrayList<ReqBean>();
		InputStream in=null;
		
		try {
			in = new FileInputStream(fileName);
			workbook = new HSSFWorkbook(in);	//2.创建工作簿对象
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
			return reqList;
		} catch (IOException e) {
			e.printStackTrace();
			return reqList;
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
		List<ReqBean> list = new ArrayList<ReqBean>();
		return list;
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
		List<ReqBean> list = new ArrayList<ReqBean>();
		return list;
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
	
	
}
