/*
 * Converts between .xls workbooks (Apache POI HSSF) and lists of maps for four kinds of records:
 * requirements with their scenes, components with their check rules, dictionary items with their
 * values, and test cases with four related tables. Each read method opens a workbook and visits
 * its sheets by position. It turns every data row, from row 1 down to the first missing row, into
 * a map keyed by a title array. Each write method does the reverse: it puts a header row of the
 * same titles in row 0, writes one row per map, and saves the workbook inside an output directory
 * checked by resolveOutputPath. The static title arrays are the state the readers and writers
 * share. A key's index in its array is its column number, so both directions of a kind must use
 * the same array.
 */
package com.ixvavex.io.xls;

import com.ixvavex.testcenter.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javolution.util.FastList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Each import/export pair below follows the same layout: column order comes from one title array,
 * and sheet order comes from one sheet-name array.
 */
public class ExcelReqHandler extends ExcelHandler{
	private Logger log = Logger.getLogger(ExcelReqHandler.class) ;
	
	/**
	 * These 16 keys map to columns 0 to 15 of the requirement sheet, which is sheet index 0.
	 * writeTestObjToExcel uses them as the header text and as the keys it looks up in each map.
	 * readTestObjFromExcel uses them as the keys of the maps it builds, so any key added here
	 * moves every later column.
	 */
	private final static String[] REQ_TITlE = {
	   "RQ.RQID",// 需求ID 
	   "RQ.PROJECT_ID",// 项目ID 
	   "RQ.NAME",// 需求名称 
	   "RQ.COVERED",// 包含下级需求数量 
	   "RQ.AUTHOR",// 作者 
	   "RQ.PRIORITY",// 优先级 
	   "RQ.TYPE",// 需求类型 
	   "RQ.REVIEW",// 需求评审 
	   "RQ.PARENT_ID",// 父节点id 
	   "RQ.LEVEL",// 层级 
	   "RQ.DESCRIPTION",// 描述 
	   "RQ.THEME",// 所属主题 
	   "RQ.REQ_RBT",// 负责人 
	   "RQ.TEST_ITEM",// 需测试项  
	   "RQ.CREATED_USER", // 创建人 
	   "RQ.CREATED_DATE"// 创建日期 
	};
	
	//此部分字段为需要导出的字段
	private final static String[] SCENE_TITlE = {
		"RS.PK_ID",// 主键 
		"RS.PROJECT_ID",// 项目ID 
		"RS.FK_REQ_ID",// 需求ID 
		"RS.SCENE_NAME",// 场景名称 
		"RS.SCENE_DESC",// 场景描述 
		"RS.SCENE_RBT",// 场景负责人 
		"RS.SCENE_COMPLEXITY",// 场景复杂度 
		"RS.SOURCE_TYPE",// 源类型 
		"RS.TARGET_SOURCE",// 对应外部系统的ID 
		"RS.FILE_NAME",// 导入文件名 
		"RS.MASTER",
		"RS.CREATED_USER",// 创建人 
		"RS.CREATED_DATE"// 创建日期
	};
	//excel文件中的sheet名称
	private final static String[] SHEETS_NAME = {"REQ","REQ-SCENCE" ,"REQ-REVIEW"};
	
	//----------------------------组件 start-------------------------------------------
	
		private final static String[] COM_TITLE = {"pk_id",// 主键 
        "PROJECT_ID",// 项目id 
        "RUNNERID",// 类名 
        "ROOTNAME",// 根目录 
        "GROUPNAME",// 父目录 
        "MODULENAME",// 模板名称 
        "DESCRIPTION",// 描述 
        "SCRIPTNAME",// 执行脚本名称 
        "DATANAME",// 数据设置sheet名称 
        "VERSION"
		};
		
		/**
		 * Except for "pk_id", the keys in COM_TITLE are upper case, while all keys here are lower
		 * case. Map lookups are case sensitive, so callers must use exactly these spellings. The
		 * 12 keys fill columns 0 to 11 of the check-rule sheet, which is sheet index 1.
		 */
		private final static String[] CHECK_TITLE = {"pk_id",// 主键 
			 "project_id",// 项目ID 
         "fk_com_id",// 组件ID 
         "target_field",// 目标字段 
         "condition_field",// 条件字段 
         "conditions",// 条件 
         "check_field",// 检查字段 
         "check_rule",// 检查规则 
         "read_only_marking",// 是否容许修改 
         "check_mode",// 检查方式 
         "description",// 描述 
			   "paramvalue"// 字段值
		};
		
		//excel文件中两个sheet
		private final static String[] COMSHEETS_NAME = {"\u7ec4\u4ef6","\u7ea6\u675f\u89c4\u5219"};
	//----------------------------组件 end-------------------------------------------

	//-----------------------------用例 start-------------------------------------------
	private final static String[] CASE_TITLE = {	
		"PK_ID",	// 用例主键
		"FK_SCENE_ID",	// 场景ID
		"PROJECT_ID",	// 项目ID
		"RQID",	// 需求主键
		"GROUP_NAME",	// 组名称
		"NAME",	// 用例名称
		"TABLE_NAME",	// 用例sheet表
		"VERSION",	// 版本
		"DESCRIPTION",	// 描述
		"AUDITING_STATE",	// 审核状态
		"PRECONDITION",	// 前置条件
		"IS_INVALIDATION",	// 表示用例是否废除
		"CASE_RBT",	// 负责人
		"CREATED_USER",	// 创建人
		"CREATED_DATE"	// 创建时间
	};
	
	/**
	 * These 13 keys map to columns 0 to 12 of sheet index 1 of a case workbook. Unlike CASE_TITLE,
	 * this array has no PK_ID column.
	 */
	private final static String[] CASE_SET_TITLE = {
		"PROJECT_ID",	// 所属项目  
		"CASE_NAME",	// 用例名称  
		"CASE_CLAZZ",	// 用例类路径  
		"CASE_TYPE",	// 执行脚本  
		"CASE_ROLE",	// 用例角色  
		"CASE_DATA",	// 数据设置表名称（sheet名称）  
		"TABLE_NAME",	// 流程表  
		"WL_ACTION",	// 白名单活动  
		"WL_CASE",	// 白名单用例 
		"VERSION",	// 版本号  
		"DESCRIPTION",	// 用例描述  
		"CASE_STATE", // 用例状态  
		"SET_NAME"// 用例映射元素
	};
	
	/**
	 * Five columns of sheet index 2 of a case workbook; the order here is the column order in the
	 * file.
	 */
	private final static String[] CASE_SET_DEP_TITLE = {
		"PROJECT_ID",	// 项目主键 
		"CASE_NAME",	//  用例名称
		"DEPEND",	// 依赖  
		"DEPEND_STATE",	// 依赖状态  
		"SET_NAME"	// 用例映射元素
	};
	
	/**
	 * Eight columns of sheet index 3 of a case workbook; readCaseObjFromExcel stores its rows
	 * under the "ioList" key.
	 */
	private final static String[] CASE_SET_IO_TITLE = {
		"PROJECT_ID",	// 所属项目 
		"TYPE",	// 类型 
		"NAME",	// 全称  
		"ASSIGN",	// 输入|输出|返回
		"VALUE",	// 值  
		"DESCRIPTION",	// 描述  
		"STATE",	// 状态  
		"SET_NAME"	// 用例映射元素
	};
	
	/**
	 * Eight columns of sheet index 4 of a case workbook. Its rows are read into "reviewList" and
	 * written from it.
	 */
	private final static String[] CASE_REVIEW_TITLE = {
		"PK_ID",	// 主键ID  
		"FK_CASE_ID",	// 用例ID   
		"PROJECT_ID",	// 项目ID 
		"REVIEWER",	// 审核人 
		"STATUS",	// 审核状态 
		"REMARK",	// 备注  
		"REVIEW_DEADLINE",	// 审核截至日期 
		"DEFAULT1"
	};
	
	
	/**
	 * Names are applied by index to the five sheets that writeCaseObjToExcel creates, in the same
	 * order readCaseObjFromExcel visits them. Reordering this array renames sheets but does not
	 * move their data.
	 */
	private final static String[] CASE_SHEETS_NAME = {"ALLCASE","ALLCASE_SET","ALLCASE_SET_DEP","ALLCASE_SET_IO","TC_ALLCASE_REVIEW"};
	//-----------------------------用例 end-------------------------------------------
	
	//-----------------------------字典数据项 start-------------------------------------------
	private final static String[] ITEMS_TITLE = {
		 "pk_id",// 主键
     "fk_dict_id",// 字典id
     "data_items_name",// 数据项名称
     "data_items_desc",// 数据项描述
     "data_items_type",// 数据项类型
     "locked_state",// 锁定状态
     "read_only_marking",// 是否容许修改
     "combination_type",// 组合类型
		 "check_value"// 检查值
		};
	
	/**
	 * The last key, "selectedValue", is camel case while the others are lower case with
	 * underscores; lookups must match it exactly. The five keys fill columns 0 to 4 of sheet index
	 * 1 of a dictionary workbook.
	 */
	private final static String[] VALUE_TITLE = {
		"pk_id",// 主键
		"value_type",// 值类型
		"items_value",// 字典项值
		"fk_items_id",// 字典项id
		"selectedValue"// 文本输入框默认选中的值
	};
	
	/**
	 * writeDictObjToExcel applies these two names by index: the first names the item sheet and the
	 * second the value sheet. Only their order matters to the code.
	 */
	private final static String[] DICTSHEETS_NAME = {"\u5b57\u5178\u6570\u636e\u9879","\u6570\u636e\u9879\u503c"};
	//-----------------------------字典数据项 end-------------------------------------------

	

	/**
	 * 拼接导出文件路径，文件必须位于导出目录之内
	 */
	private static String resolveOutputPath(String dirPath, String fileName) throws IOException {
		// Canonical form removes "." and ".." segments and resolves symbolic links, so the
		// comparison below works on real locations rather than on how the names are spelled.
		File base = new File(dirPath).getCanonicalFile();
		File target = new File(base, fileName).getCanonicalFile();
		// Appending the separator stops a sibling directory with a longer name from passing. For
		// example, with base "/data/out", the target "/data/out2/a.xls" fails, and so does
		// "../x.xls", which becomes "/data/x.xls". A name that resolves to the base directory
		// itself, such as ".", also fails, because "/data/out" does not start with "/data/out/".
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		// The returned path is the canonical target that passed the check.
		return target.getPath();
	}

	/**
	 * Creates a new array on each call; readReq then fills it in place with one JSONObject per
	 * workbook it finds.
	 */
	@Override
	public JSONArray getAllReq(String dirPath){
		JSONArray req = new JSONArray();
		readReq( req,dirPath);
		return req;
	}
	
	
	/**
	 * Walks the tree depth first, in the order listFiles returns entries. listFiles returns null
	 * when the path is not a readable directory, so a bad start path leaves the array unchanged
	 * instead of failing.
	 */
	public void readReq(JSONArray req, String dirPath){
		File dir = new File(dirPath);
		File[] files = dir.listFiles() ;
		if(files==null){
			return;
		}
		
		for(File file : files){
			// Version-control folders are skipped by exact name before the directory check, so
			// their contents are never walked.
			if ( ".svn".equals(file.getName()) ) { continue ; }
			if(file.isDirectory()){
				readReq(req, file.getPath() ) ;
			}else{
				// Every regular file is tried as a requirement workbook, whatever its extension. A
				// file that fails to open or parse has its stack trace printed and is skipped, so
				// one bad file does not stop the walk.
				try {
					req.add(readTestObjFromExcel( file.getPath() ));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

    // 需求点及其场景的导出
	@Override
	public void writeTestObjToExcel(JSONObject params, String fileDirPath)
			throws Exception {
		// The row counter is shared by both sheets and reset to 0 between them. Row 0 holds
		// titles, and data starts at row 1 because the counter is incremented before each
		// createRow. For example, three maps in reqList land in rows 1, 2 and 3.
		int row = 0;
		int column = 0;
		HSSFWorkbook workbook = new HSSFWorkbook();
		// 创建需求点页签
		HSSFSheet reqSheet = workbook.createSheet();
		// 创建场景页签
		HSSFSheet sceneSheet = workbook.createSheet();
		// 创建REQ-REVIEW页签
		workbook.createSheet();
		// 设置sheet名称数组中的sheet名称
		for(int i = 0;i<SHEETS_NAME.length;i++){
			// This loop needs as many sheets as SHEETS_NAME has names. That is why the third sheet
			// is created above even though nothing is written to it.
			workbook.setSheetName(i, SHEETS_NAME[i]);
		}
		// 设置单元格宽度
		for( int i = 0 ; i < 20 ; i++ ) {
			// POI counts widths in 1/256 of a character, so 6000 is roughly 23 characters. Columns
			// 0 to 19 cover both the 16 requirement columns and the 13 scene columns.
			reqSheet.setColumnWidth( i , 6000 ) ;
			sceneSheet.setColumnWidth( i , 6000 ) ;
		}
		
		HSSFRow rTitleRow = null;// 行标题对象
		HSSFRow rDataRow = null ;// 行数据对象
		HSSFCell cTitleCell = null;// 单元格对象
		HSSFCell cDataCell = null ;
		HSSFRichTextString hrts = null;// HSSFRichTextString只是封装了一个String  
		
		//创建并设置需求点页签
		rTitleRow = reqSheet.createRow(row);// 第0行
		//设置标题row
		for(int columIndex = 0 ;columIndex<REQ_TITlE.length;columIndex++){
			cTitleCell = rTitleRow.createCell(columIndex);// 创建标题列
			hrts = new HSSFRichTextString(REQ_TITlE[columIndex]);// 需求点属性值
			cTitleCell.setCellValue(hrts);// 需求点属性值赋给单元格
		}
		// 需求点数据
		List reqList = (List) params.get("reqList");
		// "reqList" must be present. Each map needs a non-null value for every REQ_TITlE key,
		// because toString is called on each value; a missing one raises an exception before any
		// file is written.
		for(int i = 0 ; i < reqList.size() ; i++){
			Map map = (Map)reqList.get(i);
			// 创建单元格对象
			row++;
			rDataRow = reqSheet.createRow(row);
			column = 0;
			for(int columIndex = 0 ;columIndex<REQ_TITlE.length;columIndex++){
				cDataCell = rDataRow.createCell(column++);//在当前行中创建cell（即创建一列）
				// Each value is written as text, so numbers and dates from the map appear as their
				// toString form, and the reader later gets them back as strings.
				hrts = new HSSFRichTextString( map.get( REQ_TITlE[columIndex] ).toString() );
				cDataCell.setCellValue(hrts);
			}
		}
		
		// 创建并设置场景页签
		row = 0 ;
		// The scene sheet starts again at row 0 and follows the same title-then-data layout, using
		// SCENE_TITlE and the "sceneList" entries.
		rTitleRow = sceneSheet.createRow(row);// 第0行
		//设置标题row
		for(int columIndex = 0 ;columIndex<SCENE_TITlE.length;columIndex++){
			cTitleCell = rTitleRow.createCell(columIndex);// 创建标题列
			hrts = new HSSFRichTextString(SCENE_TITlE[columIndex]);
			cTitleCell.setCellValue(hrts);
		}
		// 场景数据
		List sceneList = (List) params.get("sceneList");
		for(int i = 0 ; i < sceneList.size() ; i++){
			Map map = (Map)sceneList.get(i);
			// 创建单元格对象,rDataRow表示行，cDataCell表示单元格对象
			row++;
			rDataRow = sceneSheet.createRow(row) ;
			column = 0;
			for(int columIndex = 0 ;columIndex<SCENE_TITlE.length;columIndex++){
				cDataCell = rDataRow.createCell(column++);
				hrts = new HSSFRichTextString(map.get(SCENE_TITlE[columIndex]) .toString() );
				cDataCell.setCellValue(hrts);
			}
		}
		
		// 写入Excel文件
		try {
			OutputStream os = null;
			String fileName = params.getString("fileName");
			File fileDir = new File(fileDirPath) ;
			// The directory is created before the name is resolved, so the target's parent exists
			// when FileOutputStream opens it.
			if ( !fileDir.exists() ) {
				fileDir.mkdirs() ;
			}
			// A rejected name throws IOException, which the handler below prints and rethrows. No
			// file is written.
			fileDirPath = resolveOutputPath(fileDirPath, fileName) ;
			// From here on, fileDirPath holds the full checked file path, not the directory.
			os = new FileOutputStream(fileDirPath);// 打开文件输出流
			workbook.write(os);// 将工作簿数据写入文件中
			os.close();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			// Both handlers print the stack trace and rethrow, so callers still see the failure.
			// FileNotFoundException is a subclass of IOException, so the two handlers behave the
			// same.
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
	}

	
	/**
	 * 将Excel(文档)转为JSON<br>
	 * 
	 * 第一行为列标题，数据从第二行开始读取，每行转为一个Map<br>
	 * 
	 * @param fileName excel 的文件路径
	 * @return JSONObject
	 * @throws Exception
	 */
	@Override
	public JSONObject readTestObjFromExcel(String fileName) throws Exception {
		// The requirement and scene sheets are found by position (0 and 1), not by name, so a
		// workbook with its sheets in another order is read under the wrong keys.
		JSONObject returnObj = new JSONObject() ;
		HSSFWorkbook workbook = null;
		 workbook = new HSSFWorkbook(new FileInputStream( fileName ));// InputStream 将excel转为流
		 // 需求点页签对象
		HSSFSheet reqSheet = workbook.getSheetAt(0); 
		if(reqSheet == null){
			return returnObj;
		}
		// Starting at 1 skips the header row; the titles are not checked against REQ_TITlE, so
		// columns are matched by position only.
		int i = 1;
		HSSFRow hssfRow = null ;// 行对象,以行为单位
		hssfRow = reqSheet.getRow(i);// 获取第i行对象
		List reqList = new FastList() ;
		String cellValue = null ;
		// Reading stops at the first row index with no row object. For example, if rows 1, 2 and 4
		// exist, only rows 1 and 2 become maps.
		while(hssfRow != null){
			Map map = new HashMap() ;
			int column = 0;
			for(int j = 0 ; j < REQ_TITlE.length; j++){
				cellValue = getCellStringValue( reqSheet , i , j );
				// An empty or missing cell becomes "", so every map has all 16 keys and none of
				// them map to null.
				cellValue = cellValue==null?"":cellValue ;
				map.put( REQ_TITlE[j] , cellValue );
				
			}
			reqList.add( map ) ;
			i++;
			hssfRow = reqSheet.getRow(i);
		}
		// The list is stored before the scene sheet is examined, so the early return below still
		// hands back the requirement rows.
		returnObj.put("reqList", reqList) ;
		
		// 场景页签对象
		HSSFSheet sceneSheet = workbook.getSheetAt(1);// 获得场景页签
		if(sceneSheet == null){
			return returnObj;
		}
		i = 1;
		HSSFRow sceneRow = null ;
		sceneRow = sceneSheet.getRow(i);
		List sceneList = new FastList();
		while(sceneRow != null){
			Map map = new HashMap();
			int column = 0;
			for(int j = 0 ; j < SCENE_TITlE.length; j++){
				cellValue = getCellStringValue(sceneSheet,i,j);
				cellValue = cellValue==null?"":cellValue ;
				map.put( SCENE_TITlE[j]  , cellValue);
			}
			sceneList.add(map);
			i++;
			sceneRow = sceneSheet.getRow(i);
		}
		returnObj.put("sceneList", sceneList);
		
		return returnObj ;
	}
	
	// 未实现，始终返回null
	public JSONObject deleteComObj(String fileDir) throws Exception {
		return null;
	}
	
	//----------------------------------组件 start------------------------------------------
	/**
	 * 将Excel(文档)转为JSON<br>
	 * 
	 * 第一行为列标题，数据从第二行开始读取，每行转为一个Map<br>
	 * 
	 * @param fileName excel 的文件路径
	 * @return JSONObject
	 * @throws Exception
	 */
	@Override
	public JSONObject readComObjFromExcel(String fileName) throws Exception {
		// Follows the same flow as readTestObjFromExcel: sheet 0 is read into "comList" with
		// COM_TITLE keys, and sheet 1 into "checkList" with CHECK_TITLE keys. Both lists are of
		// maps whose missing cells become "".
		JSONObject returnObj = new JSONObject() ;
		HSSFWorkbook workbook = null;
		 workbook = new HSSFWorkbook(new FileInputStream( fileName ));// InputStream 将excel转为流
		 
		 // 组件页签对象
		HSSFSheet reqSheet = workbook.getSheetAt(0); 
		if(reqSheet == null){
			return returnObj;
		}
		int i = 1;
		HSSFRow hssfRow = null ;// 行对象,以行为单位
		hssfRow = reqSheet.getRow(i);// 获取第i行对象
		List comList = new FastList() ;
		String cellValue = null ;
		// Each pass builds one map from columns 0 to 9; the loop ends at the first absent row
		// after the header.
		while(hssfRow != null){
			Map map = new HashMap() ;
			int column = 0;
			for(int j = 0 ; j < COM_TITLE.length; j++){				
				cellValue = getCellStringValue( reqSheet , i , j );
				cellValue = cellValue==null?"":cellValue ;
				map.put( COM_TITLE[j] , cellValue );				
			}
			comList.add( map ) ;
			i++;
			hssfRow = reqSheet.getRow(i);
		}
		returnObj.put("comList", comList) ;
		
		// 约束规则页签对象
		HSSFSheet sceneSheet = workbook.getSheetAt(1);// 获得约束规则页签
		// If sheet 1 is absent, the result holds only "comList", so callers should check for
		// "checkList" before using it.
		if(sceneSheet == null){
			return returnObj;
		}
		i = 1;
		HSSFRow sceneRow = null ;
		sceneRow = sceneSheet.getRow(i);
		List checkList = new FastList();
		while(sceneRow != null){
			Map map = new HashMap();
			int column = 0;
			for(int j = 0 ; j < CHECK_TITLE.length; j++){
				cellValue = getCellStringValue(sceneSheet,i,j);
				cellValue = cellValue==null?"":cellValue ;
				map.put( CHECK_TITLE[j]  , cellValue);
			}
			checkList.add(map);
			i++;
			sceneRow = sceneSheet.getRow(i);
		}
		returnObj.put("checkList", checkList);
		
		return returnObj ;
	}
	
	@Override
	public JSONArray getAllZJ(String dirPath){
		// Like getAllReq, but each file is parsed with readComObjFromExcel.
		JSONArray zj = new JSONArray();
		readZJ( zj,dirPath);
		return zj;
	}
	
	
	/**
	 * Recurses with the same array, so components from nested folders end up in one flat list of
	 * workbook objects.
	 */
	public void readZJ(JSONArray zj, String dirPath){
		File dir = new File(dirPath);
		File[] files = dir.listFiles() ;
		if(files==null){
			return;
		}
		for(File file : files){
			if ( ".svn".equals(file.getName()) ) { continue ; }
			// The ".js" test runs before the directory test, so a folder whose name ends in ".js"
			// is skipped along with script files.
			if (file.getName().endsWith(".js"))continue;
			if(file.isDirectory()){
				readZJ(zj, file.getPath() ) ;
			}else{
				// A file that cannot be read as a component workbook is printed and skipped; the
				// walk continues with the next entry.
				try {
					zj.add(readComObjFromExcel( file.getPath() ));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     *  组件及其约束规则的导出
     */
	@Override
	public void writeComObjToExcel(JSONObject params, String filePath)
			throws Exception {
		// Builds a two-sheet workbook: components on sheet 0 with COM_TITLE columns, check rules
		// on sheet 1 with CHECK_TITLE columns. Both sheets use the shared row counter reset
		// between them, and the file is saved as params' "fileName" inside filePath.
		int row = 0;
		int column = 0;
		HSSFWorkbook workbook = new HSSFWorkbook();
		// 创建组件页签
		HSSFSheet comSheet = workbook.createSheet();
		// 创建约束规则页签
		HSSFSheet checkSheet = workbook.createSheet();
		// 设置sheet名称数组中的sheet名称
		for(int i = 0;i<COMSHEETS_NAME.length;i++){
			workbook.setSheetName(i, COMSHEETS_NAME[i]);
		}
		// 设置单元格宽度
		for( int i = 0 ; i < 20 ; i++ ) {
			comSheet.setColumnWidth( i , 6000 ) ;
			checkSheet.setColumnWidth( i , 6000 ) ;
		}
		
		HSSFRow rTitleRow = null;// 行标题对象
		HSSFRow rDataRow = null ;// 行数据对象
		HSSFCell cTitleCell = null;// 单元格对象
		HSSFCell cDataCell = null ;
		HSSFRichTextString hrts = null;// HSSFRichTextString只是封装了一个String  
		
		//创建并设置组件页签
		rTitleRow = comSheet.createRow(row);// 第0行
		//设置标题row
		for(int columIndex = 0 ; columIndex < COM_TITLE.length ; columIndex++){
			cTitleCell = rTitleRow.createCell(columIndex);// 创建标题列
			hrts = new HSSFRichTextString(COM_TITLE[columIndex]);// 组件属性值
			cTitleCell.setCellValue(hrts);// 组件属性值赋给单元格
		}
		// 组件数据
		List comList = (List) params.get("comList");
		for(int i = 0 ; i < comList.size() ; i++){
			Map map = (Map)comList.get(i);
			// 创建单元格对象
			row++;
			rDataRow = comSheet.createRow(row);
			column = 0;
			for(int columIndex = 0; columIndex < COM_TITLE.length; columIndex++){
				cDataCell = rDataRow.createCell(column++);//在当前行中创建cell（即创建一列）
				// Component maps need a non-null value for every COM_TITLE key; check-rule maps
				// below tolerate missing values instead.
				hrts = new HSSFRichTextString( map.get( COM_TITLE[columIndex] ).toString() );
				cDataCell.setCellValue(hrts);
			}
		}
		
		// 创建并设置约束规则页签
		row = 0 ;
		rTitleRow = checkSheet.createRow(row);// 第0行
		//设置标题row
		for(int columIndex = 0 ;columIndex<CHECK_TITLE.length;columIndex++){
			cTitleCell = rTitleRow.createCell(columIndex);// 创建标题列
			hrts = new HSSFRichTextString(CHECK_TITLE[columIndex]);
			cTitleCell.setCellValue(hrts);
		}
		// 约束数据
		List checkList = (List) params.get("checkList");
		for(int i = 0 ; i < checkList.size() ; i++){
			Map map = (Map)checkList.get(i);
			// 创建单元格对象,rDataRow表示行，cDataCell表示单元格对象
			row++;
			rDataRow = checkSheet.createRow(row) ;
			column = 0;
			for(int columIndex = 0 ;columIndex<CHECK_TITLE.length;columIndex++){
				cDataCell = rDataRow.createCell(column++);//cellnum:Excel列
				// 空值按默认值处理
				Object checkInfo = map.get(CHECK_TITLE[columIndex]);
				if( null == checkInfo ){
					checkInfo = StringUtil.checkIsNullReturnDefault((String) checkInfo, "");
					hrts = new HSSFRichTextString( (String) checkInfo );
				}else{
					hrts = new HSSFRichTextString( checkInfo.toString());
				}
				cDataCell.setCellValue(hrts);
			}
		}
		
		// 写入Excel文件
		try {
			OutputStream os = null;
			String fileName = params.getString("fileName");
			File fileDir = new File(filePath) ;
			if ( !fileDir.exists() ) {
				fileDir.mkdirs() ;
			}
			// filePath now names the checked output file; a rejected name throws here, before the
			// stream is opened.
			filePath = resolveOutputPath(filePath, fileName) ;
			os = new FileOutputStream(filePath);// 打开文件输出流
			workbook.write(os);// 将工作簿数据写入文件中
			os.close();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	//----------------------------------组件 end------------------------------------------
	
	public static void main(String[] args) {	
		// Reads one component workbook from a fixed local path and prints eight of its columns for
		// each row; any failure is printed.
		ExcelReqHandler excelReHandlde = new ExcelReqHandler();		
		JSONObject jsonObject = null;
		try {
			jsonObject = excelReHandlde.readComObjFromExcel("D:\\workspace\\work6\\.metadata\\.plugins\\org.eclipse.wst.server.core\\tmp1\\webapps\\TestLab\\scm\\Test1\\r\\r\\COM_r.xls");
			List zjz = (List)jsonObject.get("comList");
			for (Object object : zjz) {
				Map zj = (Map)object;
				System.out.println(zj.get("pk_id"));
				System.out.println(zj.get("PROJECT_ID"));
				System.out.println(zj.get("RUNNERID"));
				System.out.println(zj.get("ROOTNAME"));
				System.out.println(zj.get("GROUPNAME"));
				System.out.println(zj.get("MODULENAME"));
				System.out.println(zj.get("DESCRIPTION"));
				System.out.println(zj.get("SCRIPTNAME"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
	}
	
    /**
     *  字典及其数据项的导入
     */
	@Override
	public JSONObject readDictObjFromExcel(String fileDir)
	throws Exception {
		// Despite its name, fileDir must be the path of one workbook file, because it is opened
		// directly as a file stream. The result holds "itemsList" from sheet 0 with ITEMS_TITLE
		// keys and "valueList" from sheet 1 with VALUE_TITLE keys.
		JSONObject returnObj = new JSONObject() ;
		HSSFWorkbook workbook = null;
		 workbook = new HSSFWorkbook(new FileInputStream( fileDir ));// InputStream 将excel转为流
		 
		 // 数据项页签对象
		HSSFSheet reqSheet = workbook.getSheetAt(0); 
		if(reqSheet == null){
			return returnObj;
		}
		int i = 1;
		HSSFRow hssfRow = null ;// 行对象,以行为单位
		hssfRow = reqSheet.getRow(i);// 获取第i行对象
		List itemsList = new FastList() ;
		String cellValue = null ;
		// One map per row from columns 0 to 8, with "" in place of any empty cell.
		while(hssfRow != null){
			Map map = new HashMap() ;
			int column = 0;
			for(int j = 0 ; j < ITEMS_TITLE.length; j++){				
				cellValue = getCellStringValue( reqSheet , i , j );
				cellValue = cellValue==null?"":cellValue ;
				map.put( ITEMS_TITLE[j] , cellValue );				
			}
			itemsList.add( map ) ;
			i++;
			hssfRow = reqSheet.getRow(i);
		}
		returnObj.put("itemsList", itemsList) ;
		
		// 数据项值页签对象
		HSSFSheet sceneSheet = workbook.getSheetAt(1);// 获得数据项值页签
		// Without a second sheet, the object returned has only "itemsList".
		if(sceneSheet == null){
			return returnObj;
		}
		i = 1;
		HSSFRow sceneRow = null ;
		sceneRow = sceneSheet.getRow(i);
		List valueList = new FastList();
		while(sceneRow != null){
			Map map = new HashMap();
			int column = 0;
			for(int j = 0 ; j < VALUE_TITLE.length; j++){
				cellValue = getCellStringValue(sceneSheet,i,j);
				cellValue = cellValue==null?"":cellValue ;
				map.put( VALUE_TITLE[j]  , cellValue);
			}
			valueList.add(map);
			i++;
			sceneRow = sceneSheet.getRow(i);
		}
		returnObj.put("valueList", valueList);
		
		return returnObj ;
	}
	
    /**
     *  字典及其数据项的导出
     */
	@Override
	public void writeDictObjToExcel(JSONObject params, String filePath)
			throws Exception {
		// Mirrors writeComObjToExcel with the dictionary arrays. Item maps must supply every
		// ITEMS_TITLE value, while value maps may leave keys out and get empty cells.
		int row = 0;
		int column = 0;
		HSSFWorkbook workbook = new HSSFWorkbook();
		// 创建数据项页签
		HSSFSheet comSheet = workbook.createSheet();
		// 创建数据项值页签
		HSSFSheet checkSheet = workbook.createSheet();
		// 设置sheet名称数组中的sheet名称
		for(int i = 0;i<DICTSHEETS_NAME.length;i++){
			workbook.setSheetName(i, DICTSHEETS_NAME[i]);
		}
		// 设置单元格宽度
		for( int i = 0 ; i < 20 ; i++ ) {
			comSheet.setColumnWidth( i , 6000 ) ;
			checkSheet.setColumnWidth( i , 6000 ) ;
		}
		
		HSSFRow rTitleRow = null;// 行标题对象
		HSSFRow rDataRow = null ;// 行数据对象
		HSSFCell cTitleCell = null;// 单元格对象
		HSSFCell cDataCell = null ;
		HSSFRichTextString hrts = null;// HSSFRichTextString只是封装了一个String  
		
		//创建并设置数据项页签
		rTitleRow = comSheet.createRow(row);// 第0行
		//设置标题row
		for(int columIndex = 0 ; columIndex < ITEMS_TITLE.length ; columIndex++){
			cTitleCell = rTitleRow.createCell(columIndex);// 创建标题列
			hrts = new HSSFRichTextString(ITEMS_TITLE[columIndex]);// 数据项属性值
			cTitleCell.setCellValue(hrts);// 数据项属性值赋给单元格
		}
		// 数据项数据
		List itemsList = (List) params.get("itemsList");
		for(int i = 0 ; i < itemsList.size() ; i++){
			Map map = (Map)itemsList.get(i);
			// 创建单元格对象
			row++;
			rDataRow = comSheet.createRow(row);
			column = 0;
			for(int columIndex = 0; columIndex < ITEMS_TITLE.length; columIndex++){
				cDataCell = rDataRow.createCell(column++);//在当前行中创建cell（即创建一列）
				// A missing item value throws here while the workbook is still only in memory, so
				// no partial file is left behind.
				hrts = new HSSFRichTextString( map.get( ITEMS_TITLE[columIndex] ).toString() );
				cDataCell.setCellValue(hrts);
			}
		}
		
		// 创建并设置数据项值页签(数据项值Sheet)
		row = 0 ;
		rTitleRow = checkSheet.createRow(row);// 第0行
		//设置标题row
		for(int columIndex = 0 ; columIndex < VALUE_TITLE.length;columIndex++){
			cTitleCell = rTitleRow.createCell(columIndex);// 创建标题列
			hrts = new HSSFRichTextString(VALUE_TITLE[columIndex]);
			cTitleCell.setCellValue(hrts);
		}
		// 数据项值数据
		List valueList = (List) params.get("valueList");
		for(int i = 0 ; i < valueList.size() ; i++){
			Map map = (Map)valueList.get(i);
			// 创建单元格对象,rDataRow表示行，cDataCell表示单元格对象
			row++;
			rDataRow = checkSheet.createRow(row) ;
			column = 0;
			for(int columIndex = 0 ;columIndex < VALUE_TITLE.length;columIndex++){
				cDataCell = rDataRow.createCell(column++);//cellnum:Excel列
				// 空值按默认值处理
				Object checkInfo = map.get(VALUE_TITLE[columIndex]);
				if( null == checkInfo ){
					checkInfo = StringUtil.checkIsNullReturnDefault((String) checkInfo, "");
					hrts = new HSSFRichTextString( (String) checkInfo );
				}else{
					hrts = new HSSFRichTextString( checkInfo.toString());
				}
				cDataCell.setCellValue(hrts);
			}
		}
		
		// 写入Excel文件
		try {
			OutputStream os = null;
			String fileName = params.getString("fileName");
			File fileDir = new File(filePath) ;
			if ( !fileDir.exists() ) {
				fileDir.mkdirs() ;
			}
			// The dictionary export uses the same containment check as the other writers.
			filePath = resolveOutputPath(filePath, fileName) ;
			os = new FileOutputStream(filePath);// 打开文件输出流
			workbook.write(os);// 将工作簿数据写入文件中
			os.close();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
	}
    
	/**
	 *  用例及其子表的导入
	 * @throws Exception 
	 */
	public JSONObject readCaseObjFromExcel(String fileName) throws Exception {
		// Reads up to five sheets by index (0 to 4) into "caseList", "childList", "depList",
		// "ioList" and "reviewList", in that order. It returns at the first sheet found null, so
		// the result may hold only a prefix of these keys.
		JSONObject returnObj = new JSONObject();
		HSSFWorkbook workbook = null;
		workbook = new HSSFWorkbook( new FileInputStream( fileName ));// InputStream 将excel转为流
		HSSFSheet caseSheet = workbook.getSheetAt(0);// 用例页签对象
		if( caseSheet == null ){
			return returnObj;
		}
		// Row 0 is the header that writeCaseObjToExcel writes, so reading begins at row 1.
		int i = 1;// 从第二行开始，切勿搞错
		HSSFRow hssfRow = null;// 行对象
		hssfRow = caseSheet.getRow(i);// 获取页签(excel)的第i行对象
		List caseList = new FastList();
		while(hssfRow != null){
			Map map = new HashMap();
			for(int j=0;j<CASE_TITLE.length;j++){
				String cellValue = getCellStringValue(caseSheet, i, j);// 取得指定单元格(x,y下)的内容(注意处理空值的情况)。
				cellValue = (cellValue!=null)?cellValue:"";
				map.put(CASE_TITLE[j], cellValue);
			}
			caseList.add(map);// 将一行row设置为一个Map，然后将该Map添加至列表caseList中
			i++;
			hssfRow = caseSheet.getRow(i);
		}
		returnObj.put("caseList", caseList);
		hssfRow = null;
		
		// The child-table sheet uses CASE_SET_TITLE, so its 13 keys come from columns 0 to 12 of
		// the second sheet.
		HSSFSheet childSheet = workbook.getSheetAt(1);// 用例子表对象
		if(childSheet==null){
			return returnObj;
		}
		i=1;
		hssfRow = childSheet.getRow(i);
		List childList = new FastList();
		while(hssfRow!=null){
			Map map = new HashMap();
			int column = 0;
			for(int j = 0 ; j < CASE_SET_TITLE.length ; j++ ){
				String cellValue = getCellStringValue(childSheet, i, j);
				cellValue = (cellValue!=null)?cellValue:"";
				map.put(CASE_SET_TITLE[j], cellValue);
			}
			childList.add(map);
			i++;
			hssfRow = childSheet.getRow(i);
		}
		returnObj.put("childList", childList);
		hssfRow = null;
		
		// Dependency rows: five columns per row, keyed by CASE_SET_DEP_TITLE.
		HSSFSheet depSheet = workbook.getSheetAt(2);// 用例依赖对象
		if(depSheet==null){
			return returnObj;
		}
		i=1;
		hssfRow = depSheet.getRow(i);
		List depList = new FastList();
		while(hssfRow!=null){
			Map map = new HashMap();
			int column = 0;
			for(int j = 0 ; j < CASE_SET_DEP_TITLE.length ; j++ ){
				String cellValue = getCellStringValue(depSheet, i, j);
				cellValue = (cellValue!=null)?cellValue:"";
				map.put(CASE_SET_DEP_TITLE[j], cellValue);
			}
			depList.add(map);
			i++;
			hssfRow = depSheet.getRow(i);
		}
		returnObj.put("depList", depList);
		hssfRow = null;
		
		// Input/output parameter rows: eight columns per row, keyed by CASE_SET_IO_TITLE.
		HSSFSheet ioSheet = workbook.getSheetAt(3);// IO参数对象
		if(ioSheet==null){
			return returnObj;
		}
		i=1;
		hssfRow = ioSheet.getRow(i);
		List ioList = new FastList();
		while(hssfRow!=null){
			Map map = new HashMap();
			int column = 0;
			for(int j = 0 ; j < CASE_SET_IO_TITLE.length ; j++ ){
				String cellValue = getCellStringValue(ioSheet, i, j);
				cellValue = (cellValue!=null)?cellValue:"";
				map.put(CASE_SET_IO_TITLE[j], cellValue);
			}
			ioList.add(map);
			i++;
			hssfRow = ioSheet.getRow(i);
		}
		returnObj.put("ioList", ioList);
		hssfRow = null;
		
		// Review rows fill the last key, "reviewList"; a workbook with only four sheets stops
		// before this point.
		HSSFSheet reviewSheet = workbook.getSheetAt(4);// 用例审核对象
		if(reviewSheet==null){
			return returnObj;
		}
		i=1;
		hssfRow = reviewSheet.getRow(i);
		List reviewList = new FastList();
		while(hssfRow!=null){
			Map map = new HashMap();
			int column = 0;
			for(int j = 0 ; j < CASE_REVIEW_TITLE.length ; j++ ){
				String cellValue = getCellStringValue(reviewSheet, i, j);
				cellValue = (cellValue!=null)?cellValue:"";
				map.put(CASE_REVIEW_TITLE[j], cellValue);
			}
			reviewList.add(map);
			i++;
			hssfRow = reviewSheet.getRow(i);
		}
		returnObj.put("reviewList", reviewList);
		
		return returnObj;
	}

	@Override
	public void writeCaseObjToExcel(Map params, String filePath)
			throws Exception {
		// Takes a plain Map rather than a JSONObject and writes five sheets in CASE_SHEETS_NAME
		// order. Each sheet gets a header row at row 0 and data from row 1, with the row counter
		// reset between sheets. Unlike the other writers, every value here is null-checked, so a
		// missing key yields an empty cell.
		int row = 0;// 行
		int column = 0;// 列
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet caseSheet = workbook.createSheet();
		HSSFSheet childSheet = workbook.createSheet();
		HSSFSheet depSheet = workbook.createSheet();
		HSSFSheet ioSheet = workbook.createSheet();
		HSSFSheet reviewSheet = workbook.createSheet();
		for(int i = 0;i<CASE_SHEETS_NAME.length;i++){
			workbook.setSheetName(i, CASE_SHEETS_NAME[i]);
		}
		
		HSSFRow rTitleRow = null;// 标题行
		HSSFRow rDataRow = null;// 数据行
		HSSFCell cTitleCell = null;// 标题单元格
		HSSFCell cDataCell = null;// 数据单元格
		HSSFRichTextString hrts = null;
		
		// 添加用例sheet
		rTitleRow = caseSheet.createRow(row);// java里面row的编号（从0开始）等同于excel上的行号（从1开始）
		for(int columIndex = 0;columIndex<CASE_TITLE.length;columIndex++){
			// Widths are set while writing the titles, so only columns that carry a title get the
			// 6000 width.
			caseSheet.setColumnWidth(columIndex, 6000);// 设置列宽
			cTitleCell = rTitleRow.createCell(columIndex);
			hrts = new HSSFRichTextString(CASE_TITLE[columIndex]);
			cTitleCell.setCellValue(hrts);
		}
		// All five lists ("caseList" through "reviewList") must be present in params, since size
		// is called on each one.
		List caseList = (List) params.get("caseList");
		for(int i = 0;i <caseList.size();i++){
			Map map = (Map)caseList.get(i);
			row++;
			rDataRow = caseSheet.createRow(row);
			column = 0;
			for(int columIndex = 0;columIndex<CASE_TITLE.length;columIndex++){
				cDataCell = rDataRow.createCell(column++);
				// A null or missing value becomes "", and any other value is written as its
				// toString text.
				hrts = new HSSFRichTextString(map.get(CASE_TITLE[columIndex]) != null ? map.get(CASE_TITLE[columIndex]).toString() : "" );
				cDataCell.setCellValue(hrts);
			}
		}
		
		// 添加sheet ALLCASE_SET（用例子表中的IO参数之外的其他参数）
		row = 0;
		rTitleRow = childSheet.createRow(row);
		for(int columIndex = 0;columIndex<CASE_SET_TITLE.length;columIndex++){
			childSheet.setColumnWidth(columIndex, 6000);// 设置列宽
			cTitleCell = rTitleRow.createCell(columIndex);
			hrts = new HSSFRichTextString(CASE_SET_TITLE[columIndex]);
			cTitleCell.setCellValue(hrts);
		}
		List childList = (List) params.get("childList");
		for(int i = 0;i <childList.size();i++){
			Map map = (Map)childList.get(i);
			row++;
			rDataRow = childSheet.createRow(row);
			column = 0;
			for(int columIndex = 0;columIndex<CASE_SET_TITLE.length;columIndex++){
				cDataCell = rDataRow.createCell(column++);
				hrts = new HSSFRichTextString(map.get(CASE_SET_TITLE[columIndex]) != null ? map.get(CASE_SET_TITLE[columIndex]).toString() : "" );// 根据CASE_SET_TITLE的列数读取数据
				cDataCell.setCellValue(hrts);
			}
		}
		
		// 添加sheet ALLCASE_SET_DEP
		row = 0;
		rTitleRow = depSheet.createRow(row);
		for(int columIndex = 0;columIndex<CASE_SET_DEP_TITLE.length;columIndex++){
			depSheet.setColumnWidth(columIndex, 6000);// 设置列宽
			cTitleCell = rTitleRow.createCell(columIndex);
			hrts = new HSSFRichTextString(CASE_SET_DEP_TITLE[columIndex]);
			cTitleCell.setCellValue(hrts);
		}
		List depList = (List) params.get("depList");
		for(int i = 0;i <depList.size();i++){
			ioSheet.setColumnWidth(i, 6000);// 设置列宽
			reviewSheet.setColumnWidth(i, 6000);// 设置列宽
			Map map = (Map)depList.get(i);
			row++;
			rDataRow = depSheet.createRow(row);
			column = 0;
			for(int columIndex = 0;columIndex<CASE_SET_DEP_TITLE.length;columIndex++){
				cDataCell = rDataRow.createCell(column++);
				hrts = new HSSFRichTextString(map.get(CASE_SET_DEP_TITLE[columIndex]) != null ? map.get(CASE_SET_DEP_TITLE[columIndex]).toString() : "" );// 根据CASE_SET_DEP_TITLE的列数读取数据
				cDataCell.setCellValue(hrts);
			}
		}
		
		// 添加sheet ALLCASE_SET_IO
		row = 0;
		rTitleRow = ioSheet.createRow(row);
		for(int columIndex = 0;columIndex<CASE_SET_IO_TITLE.length;columIndex++){
			ioSheet.setColumnWidth(columIndex, 6000);// 设置列宽
			cTitleCell = rTitleRow.createCell(columIndex);
			hrts = new HSSFRichTextString(CASE_SET_IO_TITLE[columIndex]);
			cTitleCell.setCellValue(hrts);
		}
		List ioList = (List) params.get("ioList");
		for(int i = 0;i <ioList.size();i++){
			Map map = (Map)ioList.get(i);
			row++;
			rDataRow = ioSheet.createRow(row);
			column = 0;
			for(int columIndex = 0;columIndex<CASE_SET_IO_TITLE.length;columIndex++){
				cDataCell = rDataRow.createCell(column++);
				hrts = new HSSFRichTextString(map.get(CASE_SET_IO_TITLE[columIndex]) != null ? map.get(CASE_SET_IO_TITLE[columIndex]).toString() : "" );// 根据CASE_SET_IO_TITLE的列数读取数据
				cDataCell.setCellValue(hrts);
			}
		}
		
		// 添加sheet TC_ALLCASE_REVIEW
		row = 0;
		rTitleRow = reviewSheet.createRow(row);
		for(int columIndex = 0;columIndex<CASE_REVIEW_TITLE.length;columIndex++){
			reviewSheet.setColumnWidth(columIndex, 6000);// 设置列宽
			cTitleCell = rTitleRow.createCell(columIndex);
			hrts = new HSSFRichTextString(CASE_REVIEW_TITLE[columIndex]);
			cTitleCell.setCellValue(hrts);
		}
		List reviewList = (List) params.get("reviewList");
		for(int i = 0;i <reviewList.size();i++){
			Map map = (Map)reviewList.get(i);
			row++;
			rDataRow = reviewSheet.createRow(row);
			column = 0;
			for(int columIndex = 0;columIndex<CASE_REVIEW_TITLE.length;columIndex++){
				cDataCell = rDataRow.createCell(column++);
				hrts = new HSSFRichTextString( map.get(CASE_REVIEW_TITLE[columIndex]) != null ? map.get(CASE_REVIEW_TITLE[columIndex]).toString() : "" );
				cDataCell.setCellValue(hrts);
			}
		}
		
		// 写入Excel
		try {
			OutputStream os = null;
			// 获取文件名称
			String fileName = params.get("fileName").toString();
			File fileDir = new File(filePath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();// 创建目录
			}
			// Same containment rule as the other exports: a rejected name is printed and rethrown
			// below, and no file is written.
			filePath = resolveOutputPath(filePath, fileName) ;
			os = new FileOutputStream(filePath);// 打开文件输出流
			workbook.write(os);// 将工作簿数据写入文件中
			// Flushes explicitly before closing. The workbook is written in full in one call, so
			// the file is complete only after close returns.
			os.flush();// 刷新
			os.close();// 关闭资源
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
}
