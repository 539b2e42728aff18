/*
 * Static helpers that save a bug edit through the workflow DAO and report the outcome as a JSON
 * object with a boolean flag and, for some failures, an errorInfo text.
 */
package com.lormeria.cbod.flex.synchornized;

import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IWorkFlowDAO;
import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.rennotra.engine.Engine;
import org.rennotra.engine.NoSuchIDException;
import org.rennotra.engine.NotConfiguredException;
import org.rennotra.engine.SimpleWorkflow;
import org.rennotra.engine.SimpleWorkflowException;
import org.rennotra.engine.WorkflowNotOpenedException;
import org.rennotra.model.Activity;
import org.rennotra.model.Status;

/**
 * BUG 工作流处理类
 *
 */
public class BugWorkflowDeal {

	static Logger log = Logger.getLogger(BugWorkflowDeal.class);
	/**
	 * Fetched once when the class loads and shared by all calls.
	 */
	private static IWorkFlowDAO workflowDAO = BugDAOFactory.getInstance().getWorkFlowDAO();

	/*
	 * update bug
	 */
	public static JSONObject updateBug(JSONObject param, Map<Integer, String> map_actIdToName, WorkflowBean wfb) {
		JSONObject returnJson = new JSONObject();
		// Read outside the try, so a failure reading projectId reaches the caller instead of
		// setting flag false.
		Integer projectId = param.getInt("projectId");
		returnJson.put("flag", true);
		try {
			BugTable bt = workflowDAO.saveModifyInfo(wfb.getBugId(), projectId, wfb.getTargetActId(), param);
			// A null result from the DAO is reported as a duplicate bug name; an exception gives
			// flag false with no errorInfo.
			if(bt==null){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "bug_name_has_already_exist");
			}
		} catch (Exception e) {
			e.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * Builds the same failure shape from the exception message and logs that message.
	 */
	private static JSONObject getErrorInfo(Exception e) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", false);
		returnInfo.put("errorInfo", e.getMessage());
		log.error(e.getMessage());
		return returnInfo;
	}}
