/*
 * Turns a JSON request map into a new BugTable record for a bug being imported. It fills the
 * caller-supplied project, reporter, category, case, severity, priority, reproducibility, handler
 * and alias, and sets every other column to a fixed default. The main method builds a sample
 * request with path, fileName, projectId, workflow and userName entries and passes it with "zh_CN"
 * to importBug as a manual run entry point.
 */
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
	 * 获取缺陷信息
	 * 
	 * @param param
	 * @return
	 * @throws ParseException 
	 */
	protected BugTable getBugInfo(JSONObject param) throws ParseException {
		// Each getInt and getString call needs its key to be present, since a missing key makes
		// json-lib throw a JSONException; a non-numeric string in the Short.parseShort calls below
		// throws NumberFormatException.
		BugTable bug = new BugTable();
		bug.setProjectId(param.getInt("projectId"));
		bug.setReporterId(param.getInt("userId"));
		// Both timestamps come from separate StringUtil.now() calls, so submitted and last-updated
		// both start at the moment the record is built.
		bug.setDateSubmitted(StringUtil.now());
		bug.setLastUpdated(StringUtil.now());
		bug.setCategoryId(param.getInt("bug_table_category"));
		bug.setCategory(param.getString("category"));
		bug.setBugnewid(  0);
		bug.setCaseId( param.getInt("fk_case_id"));
		bug.setBugTextId(0);
		bug.setReproducibility(Short.parseShort(param
				.getString("bug_table_reproducibility")));
		bug.setSeverity(Short.parseShort(param.getString("bug_table_severity")));
		bug.setPriority(Short.parseShort(param.getString("bug_table_priority")));
		// An absent bug_cycle_id key makes get return null, so the cycle id falls back to an empty
		// string instead of failing like the other lookups.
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
		bug.setHandlerId(Short.parseShort(param
				.getString("bug_table_handler_id")));
		String alias = param.getString("bug_table_alias");
		// Replaces each "——" pair with a single hyphen, so an alias such as "A——B" is stored as
		// "A-B"; replaceAll reads the pattern as a regex, which here has no special characters.
		String aliasT = alias.replaceAll("——", "-");
		bug.setAlias(aliasT);
		bug.setSummary("");
		bug.setDuplicateId(0);
		bug.setResolution(Short.parseShort("1"));
		bug.setProjection(Short.parseShort("0"));
		bug.setEta(Short.parseShort("0"));
		// The fixedInVersion and build assignments below replace the empty strings set above, so
		// both columns end up as "0".
		bug.setVersion("0");
		bug.setFixedInVersion("0");
		bug.setBuild("0");
		bug.setViewState(Short.parseShort("0"));
		bug.setSponsorshipTotal(0);
		bug.setSticky(Byte.parseByte("0"));
		bug.setOs("");
		// New records start with status 1 and resolution 1, the same starting values the workflow
		// form variant uses.
		bug.setStatus(Short.parseShort("1"));
		return bug;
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
	 }}
