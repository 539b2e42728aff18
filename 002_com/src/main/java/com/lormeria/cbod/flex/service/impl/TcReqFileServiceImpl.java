/*
 * Exports requirement trees to Excel rows and merges per-requirement Word files into one document.
 * It also prepares imported requirement trees for storage by validating names, linking rows into
 * parent/child trees, matching nodes against stored siblings and assigning tiers and order ids,
 * and it streams a sample spreadsheet for download. Export is a depth-first walk:
 * getReqInfoForExcel recurses over children, and exportRequirementNode writes each node's rows,
 * both returning the next free row index. On import, validateImportReq builds the tree, reqReqInfo
 * uses getEixstBean and getTierByParent to fill ids and tiers, and insertWordReq persists one
 * level at a time before descending.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.util.FileMake;
import com.ixvavex.testcenter.util.FileTools;
import com.ixvavex.testcenter.util.SliceUpWordDOCX;
import com.ixvavex.testcenter.util.StringUtil;
import com.fenrovex.core.util.UUIDUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementExtendDAO;
import com.lormeria.cbod.flex.service.inter.TcReqFileService;
import com.lormeria.cbod.flex.service.inter.TcRequirementExtendService;
import com.lormeria.cbod.flex.service.word.WordOperate;
import com.lormeria.cbod.flex.service.word.bean.ProgressBean;
import com.lormeria.cbod.rptdata.CaseConfigBean;
import com.lormeria.cbod.temp.bean.WordRangeByDOCX;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 创建需求的Excel和word
 */
public class TcReqFileServiceImpl extends ReadExcelCommanServiceImpl implements TcReqFileService {

	/**
	 * Used by reqReqInfo to load the stored children of an existing requirement, and by
	 * getReqParrentPath to resolve a path from tier prefixes.
	 */
	ITcRequirementExtendDAO extendDAO = FlexDAOFactory.getInstance().getTcRequirementExtendDAO();

	WordOperate wo = new WordOperate();
	
	private TcRequirementExtendService reqExtendService = ServiceFactory.getInstance().getTcRequirementExtendService();
	
	
	/**
	 * Static because the static methods outReqModelFile and getNumericValue log through it.
	 */
	static Log log = LogFactory.getLog(TcReqFileServiceImpl.class);

	// 需求节点,以及所有子节点的信息.
	private int getReqInfoForExcel(List<ReqBean> children, int rowCount,
			HSSFSheet shReqData,List<Integer> baseIdList,List<Integer> dynamicIdList,Integer projectId,
			String[] requirementPriority, String[] requirementState)
					throws FileNotFoundException {
		// Null children end the recursion with rowCount unchanged. Each node's rows are written
		// before its descendants' rows, giving a pre-order layout. A node with three test items
		// takes three rows, so its first child starts three rows further down.
		if (children == null) {
			return rowCount;
		}
		for (ReqBean child : children) {
			// 导出节点的信息
			rowCount = exportRequirementNode( child, rowCount, shReqData, projectId,
					baseIdList, dynamicIdList, requirementPriority, requirementState);
			if (child.getChildren() != null && child.getChildren().size() > 0) {
				log.debug(".....reqName:"+child.getName()+".......tier:"+child.getTier());
				rowCount = getReqInfoForExcel(child.getChildren(), rowCount,
						shReqData,baseIdList,dynamicIdList,projectId,requirementPriority,requirementState);
			}
		}
		return rowCount;
	}

	/**
	 * Writes one main row for the node, with one cell per id in baseIdList in list order followed
	 * by one cell per dynamic attribute id. It then writes extra rows for test items and scenes
	 * beyond the first, and returns the index of the next empty row.
	 */
	private int exportRequirementNode(ReqBean ritem,
			int rowCount,
			HSSFSheet shReqData,Integer projectId,List<Integer> baseIdList,
			List<Integer> dynamicIdList,
			String[] requirementPriority,
			String[] requirementState) throws FileNotFoundException {
		HSSFRow rTitleRow=null;
		HSSFCell cTitleCell=null;
		HSSFRichTextString hrts=null;
		int colindex = 0;
		// The post-increment creates the row at the current index and leaves rowCount pointing at
		// the next free row.
		rTitleRow=shReqData.createRow(rowCount++);
		// value lives outside the loop, so an id with no matching case reuses the previous
		// column's text; in the first column it is an empty string.
		String value="";
		boolean itm=false;
		boolean scene=false;
		Map<Integer, String> tMap=null;
		for(Integer id:baseIdList){
			switch (id.intValue()) {
			case 1:
				value= ritem.getPath();
				break;
			case 2:
				value= ritem.getName();
				break;
			case 3:
				// The dictionary is reloaded for every row, and the label is found by the node's
				// numeric priority.
				tMap = dataDao.loadPriorityData("req_priority");
				value= tMap.get(ritem.getPriority());
				break;
			case 4:
				tMap = dataDao.loadPriorityData("req_state");
				value= tMap.get(ritem.getStatus());
				break;
			case 5:
				value= ritem.getRemark();
				break;
			case 6:
				String html = "";
				// Drops the last 12 characters of req_file_path, then appends the node's own
				// relative file path.
				String filePath = req_file_path.substring(0, req_file_path.length() - 12)+ritem.getReqFilePath();
				BufferedReader reader = null;
				StringBuffer abstr = new StringBuffer();
				String temp = "";
				try {
					reader = new BufferedReader(new FileReader(new File(filePath)));
					// readLine strips line breaks, so the lines are joined with no separator. If
					// nothing was read, including on an error before the first line, the cell is
					// empty.
					while ((temp = reader.readLine()) != null) {
						abstr.append(temp);
					}
				} catch (IOException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							log.error(e.getMessage());
						}
					}
				}
				if (abstr.length() > 0) {
					html = abstr.toString();
				}
				value= html;
				break;
			case 7:
				value= ritem.getCreateUser();
				break;
			case 8:
				// Keeps only the first 10 characters of the formatted creation date.
				value= StringUtil.getFormatDate(ritem.getCreateDate()).substring(0, 10);
				break;
			case 9:
				value= String.valueOf(ritem.getReqid());
				break;
			case 15:
				if(ritem.getTestXiang()!=null){
					value= ritem.getTestXiang().size()>0?ritem.getTestXiang().get(0):"";
				}else{
					value = "";
				}
				// Marks the test-item column as present, so items after the first get rows of
				// their own below.
				itm=true;
				break;
			case 16:
				if(ritem.getTestScene()!=null){
					value= ritem.getTestScene().size()>0?ritem.getTestScene().get(0):"";
				}else{
					value="";
				}
				scene=true;
				break;
			case 18:
				value= String.valueOf(ritem.getReqCode());
				break;
			}
			cTitleCell = rTitleRow.createCell(colindex++);
			hrts = new HSSFRichTextString(value);
			cTitleCell.setCellValue(hrts);
		}	
		// With a null attribute map the row ends after the base columns, and no dynamic cells are
		// created.
		if(ritem.getAttributeMap() != null){
			for (Integer pkId : dynamicIdList) {
				cTitleCell = rTitleRow.createCell(colindex++);
				hrts = new HSSFRichTextString(ritem.getAttributeMap().get(pkId));
				cTitleCell.setCellValue(hrts);
			}
		}
		List<String> testnamelist = ritem.getTestXiang();
		List<String> testscenelist = ritem.getTestScene();
		int testitem=0;
		int testscene = 0;
		if(itm){
			testitem = ritem.getTestXiang() == null ? 0 : ritem.getTestXiang().size();
		}
		if(scene){
			testscene = ritem.getTestScene() == null ? 0 : ritem.getTestScene().size();
		}
		// The main row already holds the first item and scene, so count-1 extra rows follow. For
		// example, 3 items and 1 scene give count 3: two extra rows carry items 2 and 3, and their
		// scene cells stay empty.
		int count=testitem>testscene?testitem:testscene;
		int testSceneIndex = -1;
		int testItemIndex =  -1;
		// Finds the columns of ids 15 and 16. An index stays -1 only when that id is absent, and
		// then its flag is false, its size counts as 0 and no cell is written there.
		for(int i=0;i<baseIdList.size();i++){
			if(baseIdList.get(i)==15){
				testItemIndex = i;
			}else if(baseIdList.get(i)==16){
				testSceneIndex = i;
			}
		}
		for(int i=0;i<count-1;i++){
			rTitleRow=shReqData.createRow(rowCount++);	
			if (i<testitem-1) {
				cTitleCell=rTitleRow.createCell(testItemIndex);
				hrts = new HSSFRichTextString(testnamelist.get(i+1));
				cTitleCell.setCellValue(hrts);
			}
			if(i<testscene-1){
				cTitleCell=rTitleRow.createCell(testSceneIndex);
				hrts = new HSSFRichTextString(testscenelist.get(i+1));
				cTitleCell.setCellValue(hrts);
			}
		}
		return rowCount;
	}

	/**
	 * For each node with a non-empty Word file path, inserts that file into mainPath and deletes
	 * the source, skipping the main file itself. It recurses only under nodes that had a path, so
	 * a node without a Word file skips its whole subtree.
	 */
	private void createWord(List<ReqBean> reqList, String mainPath,
			WordOperate wo) {
		for (int i = 0; i < reqList.size(); i++) {
			ReqBean req = reqList.get(i);
			if (req.getWordFilePath() != null
					&& !req.getWordFilePath().equals("")) {
				if (!mainPath.equals(req.getWordFilePath())) {
					wo.inserDoc(mainPath, req.getWordFilePath());
					new File(req.getWordFilePath()).delete();
				}
				if (req.getChildren() != null) {
					createWord(req.getChildren(), mainPath, wo);
				}
			}
		}
	}

	private void sortReqByOrderId(List<ReqBean> reqList) {
		if(reqList==null||reqList.size()<2){
			return;
		}
		List<ReqBean> sortList=new ArrayList<ReqBean>(reqList.size());
		sortList.add(reqList.get(0));
		for(int i=1;i<reqList.size();i++){
			ReqBean req=reqList.get(i);
			for(int j=0;j<sortList.size();j++){
				ReqBean tmpReq=reqList.get(j);
				if(req.getOrderId()!=null&&tmpReq.getOrderId()!=null){
					if(req.getOrderId()<tmpReq.getOrderId()){
					}
				}

			}
		}
	}

	/**
	 * <p>方法名称: setReqListCreateUser|描述: 设置reqList的创建者和修改者</p>
	 * @param reqList
	 * @param userName 
	 */
	private void setReqListCreateUser(List<ReqBean> reqList, String userName) {
		// Sets both creator and last mender at every depth; a null list does nothing.
		if(reqList!=null){
			for(ReqBean reqBean:reqList){
				reqBean.setCreateUser(userName);
				reqBean.setRqLastMender(userName);
				if(reqBean.getChildren()!=null&&reqBean.getChildren().size()>0){
					setReqListCreateUser(reqBean.getChildren(), userName);
				}
			}
		}

	}

	private void insertWordReq(List<ReqBean> children, String parentTier,
			Integer parentId, Integer projectId) throws Exception {
		// Stamps every child of this level with the given tier, parent id and project, and sets
		// its child count to 0. It then stores the whole level in one addReqAttribute call. Only
		// after that does it read each child's reqid and tier and pass them down as its children's
		// parent values, so a parent is always stored before its children.
		if(children!=null){
			for(ReqBean child:children){
				child.setTier(parentTier);
				child.setParentId(parentId);
				child.setProjectId(projectId);
				child.setRqChildNO(0); 	
			}
			FlexDAOFactory.getInstance().getTcRequirementDAO().addReqAttribute(children, projectId, null,2,null);
			for(ReqBean child:children){
				log.info( ".....pkId:"+child.getReqid()+"....tier:"+child.getTier()+"..."+child.getName());
				if(child.getChildren()!=null){
					System.out.println("....num:"+child.getChildren().size());
					insertWordReq(child.getChildren(), child.getTier(), child.getReqid(), projectId);
				}else{
					System.out.println();
				}

			}
		}


	}



	private void getEixstBean(List<ReqBean> children, ReqBean child,
			String parentTier) {
		// The first stored sibling with the same name wins: the child takes its id, tier, order id
		// and count, and is marked not new.
		if(children!=null){
			for(ReqBean req:children){
				if(req.getName().equals(child.getName())){
					child.setReqid(req.getReqid());
					child.setTier(req.getTier());
					child.setOrderId(req.getOrderId());
					child.setCount(req.getCount());
					child.setNew(false);
					break;
				}
			}
		}else{
			// A fresh local list is used here, so the caller's list is not updated.
			children=new ArrayList<ReqBean>();
		}
		// A new node gets the last sibling's order id plus 1, or 1 when there are no siblings. For
		// example, if the last sibling has order id 3, the new node gets 4. It is appended so that
		// later siblings see its tier as taken.
		if(child.isNew()){
			if(children.size()>0){
				child.setOrderId(children.get(children.size()-1).getOrderId()+1);
			}else{
				child.setOrderId(1);
			}
			child.setTier(getTierByParent(children,parentTier)) ;
			children.add(child);
		}

	}





	/**
	 * Adds a zero-padded three-digit sequence number to parentTier, trying 1 upward, and returns
	 * the first tier no child uses. For example, parent "001" with children "001001" and "001002"
	 * gives "001003". From 1000 on, the number is four or more digits. parentTier must be
	 * non-null.
	 */
	private String getTierByParent(List<ReqBean> children, String parentTier) {
		boolean flag=false;
		String tier=null;
		int i=1;
		while(!flag){
			if(i<10){
				tier=parentTier.concat("00").concat(i+"");  
			}else if(i<100){
				tier=parentTier.concat("0").concat(i+"");
			}else{
				tier=parentTier.concat(i+"");
			}
			boolean tmpFlag=false;
			for(ReqBean child:children){
				if(tier.equals(child.getTier())){
					i++;
					tmpFlag=true;
					break;
				}
			}
			if(!tmpFlag){
				flag=true;
			}
		}
		return tier;
	}

	/**
	 * <p>方法名称: getNewReqNodeCount|描述: 获取新的需求节点数量</p>
	 * @param children
	 * @return
	 */
	private int getNewReqNodeCount(List<ReqBean> children,int count) {
		// Counts new nodes at every depth and adds them to the count passed in; call it with 0.
		// For example, a new root with one new child and one stored child gives 2.
		if(children!=null){
			for(ReqBean child:children){
				if(child.isNew()){
					count++;
				}
				count=getNewReqNodeCount(child.getChildren(),count);
			}
			return count;
		}else{
			return count;
		}
	}

	private void reqReqInfo(ReqBean req,Integer projectId) throws SQLException{
		List<ReqBean> existChildren=null;
		List<ReqBean> children = null;
		// Only a stored node has stored children to look up by its reqid. A new node starts with
		// an empty list, so all its children get new tiers.
		if (!req.isNew()) {//所有存在数据库中的父节点
			existChildren = extendDAO.getReqByTier(projectId, req.getReqid());
		}
		children=req.getChildren();
		if(children!=null){
			if(existChildren==null){
				existChildren=new ArrayList<ReqBean>(children.size());
			}
			for(ReqBean child:children){
				//判断是否存在数据库中
				getEixstBean(existChildren, child, req.getTier());
				reqReqInfo(child,projectId);
				log.debug("..path:"+req.getPath()+"..reqName:"+req.getName()+"..tier："+req.getTier());
			}
			// Clears this level's sibling list once every child has been matched.
			existChildren.removeAll(existChildren);
			existChildren=null;
		}

	}

	private String validateImportReq(List<ReqBean> reqList) {
		StringBuffer errorInfo = new StringBuffer();
		Map<String,ReqBean> keyMap = new HashMap<String, ReqBean>();
		boolean flag = true;
		List<ReqBean> rootList = new ArrayList<ReqBean>();
		int i = 1;
		int errorCount = 0;
		// Rows are numbered from 1. Each row whose name is rejected adds its number and a "、"
		// separator to the error text, and scanning stops at the 20th rejected name.
		for(ReqBean req:reqList){
			if(checkInputString(req.getName())){
				if(flag){
					flag = false;
				}				
				errorInfo.append(i).append("、");
				if(++errorCount!=0&&(errorCount%20==0)){
					break;
				}				
			}
			// Tree building stops at the first rejected row. The key is path + "/" + name. A row
			// whose path equals an earlier key becomes that node's child, and any other row
			// becomes a root. For example, a row with path "" and name "A" has key "/A", and a
			// later row with path "/A" becomes A's child. Parents must come before their children.
			if(flag){
				if(keyMap.containsKey(req.getPath())){
					ReqBean parentReq = keyMap.get(req.getPath());
					parentReq.setChild(req);
					keyMap.put(req.getPath().concat("/").concat(req.getName()), req);
				}else{
					keyMap.put(req.getPath().concat("/").concat(req.getName()), req);
					rootList.add(req);
				}
			}
			i++;
		}
		// On errors the trailing separator is dropped. On success the caller's list is replaced in
		// place by the roots only, and an empty string is returned.
		if(!flag){
			errorInfo.deleteCharAt(errorInfo.length()-1);
		}else{
			reqList.removeAll(reqList);
			reqList.addAll(rootList);
		}
		return errorInfo.toString();
	}



	private boolean checkInputString(String value) {
		// True means rejected: either empty by StringUtil.isEmpty, or flagged by
		// checkInputStringValid. validateImportReq counts a true result as an error.
		boolean flag=StringUtil.isEmpty(value);
		if(!flag){
			flag=StringUtil.checkInputStringValid(value);
		}
		return flag;
	}

	public static int length(String value) {  
		int valueLength = 0;  
		String chinese = "[\u0391-\uFFE5]";  
		/* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */  
		for (int i = 0; i < value.length(); i++) {  
			/* 获取一个字符 */  
			String temp = value.substring(i, i + 1);  
			/* 判断是否为中文字符 */  
			if (temp.matches(chinese)) {  
				/* 中文字符长度为2 */  
				valueLength += 2;  
			}else{
				/* 其他字符长度为1 */
				valueLength += 1;  
			}
		}  
		return valueLength;  
	}

	/**
	 * Because the method is static synchronized, downloads are serialized across all callers. A
	 * fixed relative path is appended to the given base directory, and when the file does not
	 * exist nothing is written to the response.
	 */
	public static synchronized void outReqModelFile(String path,HttpServletResponse response,Integer projectId) throws IOException {
		InputStream is = null;
		ServletOutputStream out = null;
		try {
				
				path +="/file/samples/requirement.xls";
				File file = new File(path); 
				if(file.exists()){
					response.setContentType("application/x-msdownload");
					response.setHeader("Content-Disposition",  "attachment;filename=requirement.xls"); 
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
			log.error(ex.getMessage());
			ex.printStackTrace();
		}finally{
			if(is!=null){
				is.close();
			}
			if(out!=null){
				out.close();
			}
		}
	}

	public  void test(){
		List<Integer> list = new ArrayList<Integer>();
		list.add(4);
		list.add(3);
		list.add(7);
		list.add(5);
		list.add(10);
		list.add(6);
		list.add(2);
		List<Integer> sortList=new ArrayList<Integer>();
		sortList.add(4);

		for(int i=1;i<list.size();i++){
			Integer num = list.get(i);


			for(int j=0;j<sortList.size();j++){
				int left = sortList.get(j);
				int right = num.intValue();
			}			
		}
	}


	public void setReqDynamicProperty(String propertyValue, JSONObject property,List<HashMap<String, String>> pList,HashMap<String, String> propertyIndexMap){
		String index = propertyIndexMap.get(property.getString("propertyID"));
		HashMap<String, String> p = new HashMap<String, String>();
		// Only show types 1 to 3 store the value under the property's column index. Any other type
		// adds an empty map, so pList still gains one entry per call.
		int propetryShowType = property.getInt("propertyShowType");
		switch(propetryShowType){
		case 1:
		case 2:
		case 3:
			p.put(index, propertyValue);
			break;
		}

		pList.add(p);
	}
	
	
	private String getStringCellValue(HSSFCell cell) {
		String value = "";
	  	  switch (cell.getCellType()){
	 	    case HSSFCell.CELL_TYPE_FORMULA:
	 	    	// A formula cell yields its formula text, not its computed result.
	 	    	value = cell.getCellFormula();
	 	        break;
	 	    case HSSFCell.CELL_TYPE_NUMERIC:
	 	    	if (HSSFDateUtil.isCellDateFormatted(cell)) { 
	                  // Date-formatted numbers use Date.toLocaleString, so the text depends on the
	                  // JVM's default locale.
	                  value = cell.getDateCellValue().toLocaleString();
	              } 
	                  else { 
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
	    		// An error cell yields its numeric error code as text.
	    		value = String.valueOf(cell.getErrorCellValue());
	    		break;
			case HSSFCell.CELL_TYPE_BLANK:
			value = "";
				break;
	    	default:
	    		break;
	  	  }
	  	  return value; 
	}
	/**
	  * 处理Double类型的数值。
	  * 如果数值以".0"结尾(整数)，则返回整数部分；否则原样返回。
	  * @param value
	  * @return
	  */
	private static String getNumericValue(double value){
		String num="";
		String temp=String.valueOf(value);
		try{
			// Drops the decimal part only for text ending in ".0". 3.0 gives "3" and 3.5 stays
			// "3.5". "1.0E10" contains ".0" but has length 6, not indexOf(".")+2 = 3, so it is
			// returned as is. Because the int cast is reached only without exponent notation, it
			// applies only to magnitudes below 10 million.
			if(temp.contains(".0")&&temp.length()==temp.indexOf(".")+2){
				num=String.valueOf((int)value);
			}else{
				num=temp;
			}
		}catch(Exception e){
			log.error(e.getMessage());
			num=temp;
		}
		return num;
	}





	public List<ReqBean> getExistTestBean() {
		// Builds a fixed sample tree in which every node is attached directly to root "A",
		// whatever its tier suggests.
		ReqBean parentReq=getBean("A", "001", 0, 1);
		ReqBean child=getBean("A3", "001001", 1, 2);
		addChild(parentReq, child);
		child=getBean("A31", "001001001", 2, 3);
		addChild(parentReq, child);
		child=getBean("A32", "001001002", 2, 4);
		addChild(parentReq, child);
		child=getBean("A4", "001002", 1, 5);
		addChild(parentReq, child);
		child=getBean("A41", "001002001", 5, 6);
		addChild(parentReq, child);
		child=getBean("A42", "001002002", 5, 7);
		addChild(parentReq, child);
		List<ReqBean> list=new ArrayList<ReqBean>();
		return list;
	}

	public List<ReqBean> getNotExistBean() {
		// Same layout as getExistTestBean, but the nodes carry names only, with no tier or ids.
		ReqBean parentReq=getBean("A");
		ReqBean child=getBean("A1");
		addChild(parentReq, child);
		child=getBean("A11");
		addChild(parentReq, child);
		child=getBean("A12");
		addChild(parentReq, child);
		child=getBean("A2");
		addChild(parentReq, child);
		child=getBean("A21");
		addChild(parentReq, child);
		child=getBean("A22");
		addChild(parentReq, child);
		List<ReqBean> list=new ArrayList<ReqBean>();
		return list;
	}



	private void addChild(ReqBean parentBean, ReqBean child) {
		parentBean.setChild(child);
	}



	private ReqBean getBean(String name, String tier, int parentId,
			Integer reqId) {
		ReqBean bean=new ReqBean();
		bean.setName(name);
		bean.setTier(tier);
		bean.setParentId(parentId);
		bean.setReqid(reqId);
		return bean;
	}
	/**
	 * Only the name is set; tier, parent id and reqid keep their defaults.
	 */
	private ReqBean getBean(String name) {
		ReqBean bean=new ReqBean();
		bean.setName(name);
		return bean;
	}

	private String getReqParrentPath(String tier, Integer projectId) throws SQLException {
		String parentPath = null;
		// A top-level tier of three characters or fewer has no parent and returns "". A longer
		// tier collects every proper prefix whose length is a multiple of 3. For example,
		// "001002003" gives ["001", "001002"], which the DAO turns into a path, and a null result
		// also becomes "".
		if(tier.length()>3){
			List<String> tierList = new ArrayList<String>();
			int tierLen=tier.length();
			int len=0;
			int i=1;
			len=i*3;
			// 依次截取各级上级tier(每级3位)
			while(len<tierLen){
				tierList.add(tier.substring(0, len));
				i++;
				len=i*3;
			}
			parentPath=extendDAO.getReqParentPath(tierList,projectId);
		}
		return parentPath==null?"":parentPath;
	}}
