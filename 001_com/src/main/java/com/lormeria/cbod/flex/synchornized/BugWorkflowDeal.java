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
	private static IWorkFlowDAO workflowDAO = BugDAOFactory.getInstance().getWorkFlowDAO();

	/**
	 * 操作工作流
	 * 1，saveWorkflow，操作工作流
	 * 2，提交成功后，saveModifyInfo，保存bug修改信息
	 *
	 * @param param
	 * @param map_actIdToName
	 * @param lang
	 * @param wfb
	 * @return
	 */
	public static JSONObject operateWorkFlow(JSONObject param, Map<Integer, String> map_actIdToName, String lang, WorkflowBean wfb) {
		String state = param.getString("state");
		int roleId = param.getInt("roleId");
		Integer projectId = param.getInt("projectId");
		Integer sourceType = param.getInt("sourceType");

		JSONObject returnJson = saveWorkflow(state, roleId, projectId, sourceType, map_actIdToName, lang, wfb, 0);

		if (returnJson.getBoolean("flag")) {
			if (state.trim().equals("submit")) {
				try {
					workflowDAO.saveModifyInfo(wfb.getBugId(), projectId, wfb.getTargetActId(), param);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return returnJson;
	}

	/*
	 * update bug
	 */
	public static JSONObject updateBug(JSONObject param, Map<Integer, String> map_actIdToName, WorkflowBean wfb) {
		JSONObject returnJson = new JSONObject();
		Integer projectId = param.getInt("projectId");
		returnJson.put("flag", true);
		try {
			BugTable bt = workflowDAO.saveModifyInfo(wfb.getBugId(), projectId, wfb.getTargetActId(), param);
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
	 * 工作流处理
	 *
	 * @param param
	 * @param map_actIdToName
	 * @param lang
	 * @param wfb
	 * @return
	 */
	public static JSONObject operateWorkFlowQuick(JSONObject param,
			Map<Integer, String> map_actIdToName, String lang, WorkflowBean wfb) {
		String state = param.getString("state");
		int roleId = param.getInt("roleId");
		Integer projectId = param.getInt("projectId");
		Integer sourceType = param.getInt("sourceType");

		JSONObject returnJson = saveWorkflow(state, roleId, projectId,
				sourceType, map_actIdToName, lang, wfb, param.getInt("bug_table_handler_id"));

		if (returnJson.getBoolean("flag")) {
			if (state.trim().equals("submit")) {
				try {

					BugTable bt = workflowDAO.getBugInfo(wfb.getBugId(),
							projectId);
					String remark = param.getString("remark");
					workflowDAO.saveHistory(bt, projectId,
							param.getInt("userId"), remark,
							param.getString("userName"), wfb.getTargetActId());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		return returnJson;
	}

	public static synchronized JSONObject saveWorkflow(String state, int roleId,
			Integer projectId, Integer sourceType,
			Map<Integer, String> map_actIdToName, String lang, WorkflowBean wfb,Integer handlerId) {
		JSONObject returnJson = new JSONObject();
		String value=null;
		String value1=null;
		returnJson.put("flag", true);
		try {

			// Step 1：调用Engine引擎获得指定工作流
			Engine engine = Engine.getInstance();
			SimpleWorkflow sw = engine.getWorkflow(wfb.getWorkflowId(),
					projectId);
			if (sw == null) {
				returnJson.put("flag", false);
				value= TCLang.getString("bugWorkflowDeal.getWorkFlowFails",lang);
				returnJson.put("errorInfo", value+wfb.getWorkflowId());
				return returnJson;
			}

			// Step 2：stepinto
			if (state.trim().equals("stepinto")) {
				wfb.setTargetActId(wfb.getSteppedActId());
				boolean res = sw.stepIntoActivity(wfb.getUserId(), 'u',
						wfb.getTargetActId(), roleId, projectId);
				if (!res) {
					returnJson.put("flag", false);
					value= TCLang.getString("bugWorkflowDeal.intofailsActivityId",lang);
					value1= TCLang.getString("bugWorkflowDeal.inotfailsTargetId",lang);
					returnJson.put("errorInfo", value+wfb.
							getCurrentActId()+value1+wfb.getTargetActId());
					return returnJson;
				}
				wfb.setSteppedActId(wfb.getTargetActId());
			}
			// Submit
			else if (state.trim().equals("submit")) {
					boolean flag  = true;
					if(sourceType == 0 && wfb.getSteppedActId() == 2){
						if(!flag)
							throw new Exception("create bug for VP fail");
					}else if(wfb.getSteppedActId() == 8||wfb.getSteppedActId() == 7){
						if(!flag)
							throw new Exception("update status for VP fail");
					}
					wfb.setTargetActId(wfb.getSteppedActId());
					boolean res = sw.submitActivity(wfb.getUserId(),
							wfb.getTargetActId(), projectId);
					if (!res) {
						returnJson.put("flag", false);
						value= TCLang.getString("bugWorkflowDeal.commitFailsActivityId",lang);
						value1= TCLang.getString("bugWorkflowDeal.commitFailsUserId",lang);
						returnJson.put("errorInfo", value+wfb.getTargetActId()
								+value1+wfb.getUserId());
						return returnJson;
					}
					wfb.setCurrentActId(wfb.getSteppedActId());
					Activity currentAct = sw.getActivityCopy(wfb
							.getCurrentActId());
					Status status=currentAct.getStatus();
					wfb.setCurrentStatusId(status.getId());
					String lastupdate = StringUtil.getNow1();
					if(handlerId==0)
						wfb.saveCurrentActivityAndStatus(projectId, lastupdate);
					else
						wfb.saveCurrentActivityAndStatus(projectId, handlerId,lastupdate);
					returnJson.put("lastupdate", lastupdate);
					wfb.clearStepState();
			}

			// Abandon
			else if (state.trim().equals("abandon")) {
				boolean res = sw.abandonActivity(wfb.getUserId(),
						wfb.getSteppedActId(), projectId);
				if (res) {
					wfb.clearStepState();
				} else {
					returnJson.put("flag", false);
					value=TCLang.getString("bugWorkflowDeal.redoFailsActivityId",lang);
					value1=TCLang.getString("bugWorkflowDeal.redoFailsUserId",lang);
					returnJson.put("errorInfo", value + wfb.getSteppedActId()
							+value1+wfb.getUserId() );
					return returnJson;
				}
			} else {
				log.error("oper = " + state + "，不合法。需为stepinto，submit或abandon");
			}

		} catch (WorkflowNotOpenedException e) {
			returnJson = getErrorInfo(e);
		} catch (NoSuchIDException e) {
			returnJson = getErrorInfo(e);
		} catch (SimpleWorkflowException e) {
			returnJson = getErrorInfo(e);
		} catch (NotConfiguredException e) {
			returnJson = getErrorInfo(e);
		} catch (SQLException e) {
			returnJson = getErrorInfo(e);
		} catch (ParseException e) {
			returnJson = getErrorInfo(e);
		} catch (Exception e) {
			returnJson = getErrorInfo(e);
		}
		return returnJson;
	}

	private static JSONObject getErrorInfo(Exception e) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", false);
		returnInfo.put("errorInfo", e.getMessage());
		log.error(e.getMessage());
		return returnInfo;
	}
}
