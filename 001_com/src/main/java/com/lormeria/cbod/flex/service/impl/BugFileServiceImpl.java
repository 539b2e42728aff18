package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.flex.service.inter.BugFileService;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 
 * <p>
 * Title: 根据excel文档提交缺陷
 * </p>
 * <p>
 * Description:缺陷管理服务层实现类
 * </p>
 */
public class BugFileServiceImpl extends ReadExcelCommanServiceImpl implements
		BugFileService {

	// 账户信息接口
	private IAccountDAO accountDAO = BugDAOFactory.getInstance().getAccountDAO();
	// bug信息
	private IBugReportDAO bugreport = BugDAOFactory.getInstance().getBugReportDAO();
	// 声明一个日志处理
	private Logger log = Logger.getLogger(BugFileServiceImpl.class);

	
	/**
	 * 文件导入缺陷
	 * 
	 * @param param
	 *            请求参数
	 * 
	 * @return JSONObject 结果
	 */
	@Override
	public JSONObject importBug(JSONObject param, String lang) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String path = param.getString("path");
		// 文件名
		String fileName = param.getString("fileName");
		Integer projectId = param.getInt("projectId");
		Integer workflow = param.getInt("workflow");
		String userName = param.getString("userName");
		Integer accessLevel = param.getInt("accessLevel");
		// The folder check runs inside the try, so a rejected file name comes back as flag false
		// with the message instead of being thrown.
		try {
			// 读取excel内容
			checkInsideFolder(path, fileName);
			// This maps user name to user id. The creator (column 5) and handler (column 6) names
			// in the sheet must match its keys exactly.
			Map<String, Integer> userMap  = accountDAO.getUserNameMap(-1);
			// Every row is read and validated before the loop saves anything. An unknown user,
			// severity, priority or frequency therefore aborts the import with nothing saved.
			List<JSONObject> reqList = readReqExcel(userMap, path.concat("/")
					.concat(fileName), projectId, workflow, lang);
			// 逐行保存缺陷
			for (int i = 0; i < reqList.size(); i++) {
				// 构造一个参数
				JSONObject json = reqList.get(i);
				// bug信息
				BugTable bug = getBugInfo(json);
				// 自定义属性
				Object customfield = json.get("customfield");
				// bug附件
				Object bugfiletableId = json.get("bugfiletableId");
				// 描述
				String desc = json.getString("bug_text_table_description").replaceAll(
						"——", "-");
				bugreport.saveBug(bug, workflow, desc, "", customfield,
						bugfiletableId, userName, accessLevel , lang);
				System.out.println(json.get("bug_text_table_remark") +"  "
						+  json.get("bug_table_id"));
			}

		} catch (IOException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", e.getMessage());
		}
		return returnJson;
	}


	/**
	 * 校验文件位于指定目录之内
	 * 
	 * @param folder
	 * @param fileName
	 * @throws IOException
	 */
	private void checkInsideFolder(String folder, String fileName) throws IOException {
		// Canonical paths resolve "..", "." and symbolic links. For example, folder "/data/in"
		// with fileName "../etc/a.xls" gives target "/data/etc/a.xls", which is rejected.
		String basePath = new File(folder.concat("/")).getCanonicalPath();
		String targetPath = new File(folder.concat("/").concat(fileName)).getCanonicalPath();
		// The separator is appended so that a sibling folder is not accepted. For example,
		// "/data/inbox/a.xls" must not pass for base "/data/in". A root base such as "/" already
		// ends with one.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.startsWith(prefix)) {
			throw new IOException("文件路径无效：" + fileName);
		}
	}

	/**
	 * 获取缺陷信息
	 * 
	 * @param param
	 * @return
	 * @throws ParseException 
	 */
	protected BugTable getBugInfo(JSONObject param) throws ParseException {
		BugTable bug = new BugTable();
		bug.setProjectId(param.getInt("projectId"));
		bug.setReporterId(param.getInt("userId"));
		bug.setDateSubmitted(StringUtil.now());
		bug.setLastUpdated(StringUtil.now());
		bug.setCategoryId(param.getInt("bug_table_category"));
		bug.setCategory(param.getString("category"));
		bug.setBugnewid(  0);
		bug.setCaseId( param.getInt("fk_case_id"));
		bug.setBugTextId(0);
		// The index values are stored as JSON numbers and read back as strings, then parsed to
		// short. A value outside -32768 to 32767 throws NumberFormatException.
		bug.setReproducibility(Short.parseShort(param
				.getString("bug_table_reproducibility")));
		bug.setSeverity(Short.parseShort(param.getString("bug_table_severity")));
		bug.setPriority(Short.parseShort(param.getString("bug_table_priority")));
		bug.setCycleId(param.get("bug_cycle_id") == null ? "" : param
				.getString("bug_cycle_id"));
		bug.setBuild("");
		bug.setPlatform("");
		bug.setFixedInVersion("");
		bug.setOsBuild("");
		String deadlineString = "";
		if (deadlineString != null && !"".equals(deadlineString)) {
			bug.setDeadline(StringUtil.getDbDate(deadlineString));// 预期解决日期
		}
		// The handler's user id is narrowed to short, so ids above 32767 throw here.
		bug.setHandlerId(Short.parseShort(param
				.getString("bug_table_handler_id")));
		String alias = param.getString("bug_table_alias");
		// Each "——" in the name becomes a single hyphen; the description gets the same replacement
		// before saving.
		String aliasT = alias.replaceAll("——", "-");
		bug.setAlias(aliasT);
		bug.setSummary("");
		bug.setDuplicateId(0);
		bug.setResolution(Short.parseShort("1"));
		bug.setProjection(Short.parseShort("0"));
		bug.setEta(Short.parseShort("0"));
		// These later calls leave fixed-in version and build as "0" rather than the empty strings
		// set above.
		bug.setVersion("0");
		bug.setFixedInVersion("0");
		bug.setBuild("0");
		bug.setViewState(Short.parseShort("0"));
		bug.setSponsorshipTotal(0);
		bug.setSticky(Byte.parseByte("0"));
		bug.setOs("");
		bug.setStatus(Short.parseShort("1"));
		return bug;
	}

	
	/**
	 * 导入EXCEL内容
	 * 
	 * @param fileName
	 * @return
	 */
	@SuppressWarnings("unused")
	private List<JSONObject> readReqExcel(Map<String, Integer> users,
			String fileName, Integer projectId,
			Integer workflow, String lang) throws Exception {
		List<JSONObject> bugList = new ArrayList<JSONObject>();
		PickListDAO pickDao = new PickListDAO();
		
		
		Map<String, Integer> serviewMap = new HashMap<String, Integer>(); // 严重性缓存
		Map<String, Integer> priorityMap = new HashMap<String, Integer>(); // 优先级缓存
		Map<String, Integer> reproduceMap = new HashMap<String, Integer>(); // 出现频率缓存
		
		List<PickListItem> pkitemList = pickDao .queryForProjectPLMemos("bug_table_severity", projectId);
		for (PickListItem temp : pkitemList) {
			// Keys are the translated, trimmed pick-list descriptions. The severity cell text must
			// equal one of them exactly, and the stored value is the item's index.
			serviewMap.put(TCLang.getString(temp.getDesc()).trim(), temp.getIndex());
		}
		pkitemList = pickDao.queryForProjectPLMemos("bug_table_priority",
				projectId);
		for (PickListItem temp : pkitemList) {
			priorityMap.put(TCLang.getString(temp.getDesc()).trim(),
					temp.getIndex());
		}
		// These are fixed labels for the frequency column; values 1 to 6 are stored as
		// reproducibility.
		reproduceMap.put("经常", 1);
		reproduceMap.put("有时", 2);
		reproduceMap.put("随机", 3);
		reproduceMap.put("没有试验", 4);
		reproduceMap.put("无法重复", 5);
		reproduceMap.put("不适用", 6);

		HSSFWorkbook workbook = null;
		InputStream in = null;
		try {
			in = new FileInputStream(fileName);
			workbook = new HSSFWorkbook(in);
			// Only the first sheet is read. Columns are: 0 name, 1 severity, 2 priority, 3
			// frequency, 4 description, 5 creator, 6 handler.
			HSSFSheet shSetData = workbook.getSheetAt(0);
			if (shSetData == null)
				return null;
			// 初始化
			int i = 1;
			HSSFRow hssfRow = null;
			// 获取忽略第一行（标题）的数据行
			hssfRow = shSetData.getRow(i);
			// Row 0 is the title row. Reading stops at the first row index for which POI returns
			// no row, so rows after such a gap are not imported.
			while (hssfRow != null) { // 获取每行的列值放到List中
				JSONObject params = new JSONObject();// json用于存储字段信息
				// Both users are checked before the blank-name skip below. A row with an empty bug
				// name but an unknown user still aborts the import.
				String userName = getCellStringValue(shSetData, i, 5); // 创建者
				if (!users.containsKey(userName)) {
					throw new Exception("用户\"" + userName + "\"不存在！");
				}
				String handName = getCellStringValue(shSetData, i, 6); // 处理者姓名
				if (!users.containsKey(handName)) {
					throw new Exception("用户\"" + handName + "\"不存在！");
				}
				String bugName = getCellStringValue(shSetData, i, 0); // 缺陷名称
				// A row whose name cell is empty is skipped and adds no bug.
				if ("".equals(bugName)) {
					i++;
					hssfRow = shSetData.getRow(i);
					continue;
				}
				// 严重性
				String value1 = getCellStringValue(shSetData, i, 1);
				if (!serviewMap.containsKey(value1)) {
					throw new Exception("严重性【" + value1 + "】不存在！");
				}
				String value2 = getCellStringValue(shSetData, i, 2);
				if (!priorityMap.containsKey(value2)) {
					throw new Exception("优先级【" + value2 + "】不存在！");
				}
				String value3 = getCellStringValue(shSetData, i, 3); // 出现频率
				if (!reproduceMap.containsKey(value3)) {
					throw new Exception("出现频率【" + value3 +  "】不存在！");
				}
				
				params.put("projectId", projectId);
				params.put("userId", users.get(userName));
				params.put("userName", userName);
				params.put("workflow", workflow);
				
				params.put("bug_table_alias", bugName);				// 缺陷名称
				params.put("bug_table_summary", bugName);
				params.put("bug_text_table_additional_information", "");
				params.put("bug_table_category", 0);
				String category = TCLang.getString("bugFileServiceImpl.notClassly", lang);
				params.put("category", category);
				params.put("fk_case_id", 0);
				// 出现频率
				params.put("bug_table_reproducibility", reproduceMap.get(value3));
				// 严重性
				params.put("bug_table_severity", serviewMap.get(value1));
				// 优先级
				params.put("bug_table_priority", priorityMap.get(value2));
			
				params.put("bug_table_deadline", "");
			
				params.put("profile", 0);		
				params.put("bug_table_handler_id", users.get(handName));
				params.put("bug_table_cc_id", 0);

				params.put("bug_text_table_description", getCellStringValue(shSetData, i, 4));	// 描述
				params.put("bug_text_table_remark", "");
				// This replaces the summary set from the bug name above with an empty string.
				params.put("bug_table_summary","");   // 摘要
				params.put("bugfiletableId", "[]");   // 附件
				params.put("customfield", "[]");   // 自定义属性
				bugList.add(params);// 将缺陷信息添加到List中
				i++;
				hssfRow = shSetData.getRow(i);
			}
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
			throw e;
		} catch (IOException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			// The workbook has already been read from the stream in the HSSFWorkbook constructor,
			// so closing here does not affect it.
			if (in != null) {
				in.close();
			}
		}
		return bugList;
	}

	 public static void main(String[] args) {
		 JSONObject param = new JSONObject();
		 param.put("path" , "d:");
		 param.put("fileName" , "defect1.xls");
		 param.put("projectId" , 2);
		 param.put("workflow" , 2);
		 param.put("userName" , "bob");
		 BugFileServiceImpl service = new BugFileServiceImpl();
		 service.importBug(param, "zh_CN");
	 }
}
