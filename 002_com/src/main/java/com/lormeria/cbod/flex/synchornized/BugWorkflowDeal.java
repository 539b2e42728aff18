/*
 * Moves a bug through a workflow engine and records the outcome. Entry points read state,
 * projectId and sourceType from a JSON request and pass them to a saveWorkflow overload, together
 * with a WorkflowBean holding the bug, the user and the current, stepped and target activity ids.
 * saveWorkflow calls the engine's SimpleWorkflow for "stepinto", "submit" or "abandon" and writes
 * the new activity and status back through the bean. Only when its result has flag true do the
 * operate* wrappers store further bug data through the workflow DAO. Both saveWorkflow overloads
 * are static synchronized, so they run one at a time on the class lock.
 */
package com.lormeria.cbod.flex.synchornized;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.BugTable;
import com.ixvavex.testcenter.FormBean.Fields;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.inter.IWorkFlowDAO;
import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.rennotra.engine.Engine;
import org.rennotra.engine.NoSuchIDException;
import org.rennotra.engine.NotConfiguredException;
import org.rennotra.engine.SimpleWorkflow;
import org.rennotra.engine.SimpleWorkflowException;
import org.rennotra.engine.WorkflowNotOpenedException;
import org.rennotra.model.Activity;
import org.rennotra.model.Status;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import java.text.ParseException;
import org.apache.log4j.Logger;

/**
 * 关于工作流程的处理
 */
public class BugWorkflowDeal {
	
	static Log log = LogFactory.getLog(BugWorkflowDeal.class);
	/**
	 * Both DAOs are fetched once when the class loads and are shared by every call; if a factory
	 * throws here, the class fails to initialise.
	 */
	private static IWorkFlowDAO workflowDAO = DAOFactory.getInstance().getWorkFlowDAO();
	private static ITcPlanDAO tcPlanDao = FlexDAOFactory.getInstance().getTcPlanDAO();
	
	/**
	 * 操作缺陷进入工作流程
	 * 
	 * @param param
	 * @param roleList
	 * @param map_actIdToName
	 * @param wfBean
	 * @return
	 */
	public static JSONObject operateWorkFlow(JSONObject param,List<Integer> roleList,Map<Integer,String> map_actIdToName,WorkflowBean wfBean){
		
		// The request must carry state, projectId and sourceType; json-lib getters throw on a
		// missing key, so a bad request fails before the workflow is touched.
		String state = param.getString("state");
		Integer projectId = param.getInt("projectId");
		Integer sourceType = param.getInt("sourceType");
		
		// A handlerId of 0 tells saveWorkflow to persist the activity without a handler id.
		JSONObject returnJson = saveWorkflow(state, roleList, projectId, sourceType, map_actIdToName, wfBean,0);
		// Modification info is saved only after a successful stepinto; if saveModifyInfo throws,
		// the error is just logged and the caller still gets flag true, because the workflow step
		// has already been stored.
		if((returnJson.getBoolean("flag"))&&(state.trim().equals("stepinto"))){//更新成功后，保存修改缺陷信息
			try{
				workflowDAO.saveModifyInfo(wfBean.getBugId(),projectId,wfBean.getTargetActId(),param);
			}catch(Exception e){
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		
		return returnJson;
	}
	
	/**
	 * 仅更新缺陷不做其它操作
	 * 
	 * @param param
	 * @param map_actIdToName
	 * @param wfBean
	 * @return
	 */
	public static JSONObject updateBug(JSONObject param,Map<Integer,String> map_actIdToName,WorkflowBean wfBean){
		
		JSONObject returnJson = new JSONObject();
		
		log.info("################################updateBug"+param.getString("state"));
		Integer projectId = param.getInt("projectId");
		// The result starts as success; each check below either returns early with flag false or
		// leaves it true.
		returnJson.put("flag", true);
		
		try{
			
			//得到自定义属性
			Map<Integer,AttriButeProject> attributeMap = tcPlanDao.getAttributeProject(param.getInt("projectId"),Integer.parseInt(param.getString("attributeModule")),new Integer(3));
			// Validation runs only when the project defines type-3 custom attributes for the
			// requested attributeModule; with none defined, the bug is updated directly.
			if(attributeMap!=null&&!attributeMap.isEmpty()){
				JSONArray jsonArr = new JSONArray();
				// "field" holds a JSON array of objects with fieldId and fieldValue, one per
				// submitted custom field.
				JSONArray  jsonArrCustomField = JSONArray.fromObject(param.getString("field")); 
				
				// Copies the submitted attribute values into the AttriButeProject entries of
				// attributeMap in place.
				getAttributeValueFromRequest(param,attributeMap);

				JSONObject params = new JSONObject();
				params.put("type", 3);
				params.put("jsonArrCustomField", jsonArrCustomField);
				params.put("moduleAttribute", param.getString("attributeModule"));
				// The Fields returned here describe attribute columns; they are matched to
				// submitted fields by column_seq below.
				List<Fields> column = tcPlanDao.getAttrsIdByColumn(params);
				
				// Each submitted field whose fieldId equals a column's column_seq becomes {id,
				// value} with the column's id; for example, fieldId "4" and a column with
				// column_seq 4 and id 17 give {"id":17,"value":fieldValue}. Fields with no
				// matching column are left out of jsonArr.
				for(int j=0; j< jsonArrCustomField.size(); j++){
					JSONObject json = new JSONObject();
					
					for(Fields fields : column){
						if(fields.getColumn_seq() == Integer.parseInt(jsonArrCustomField.getJSONObject(j).getString("fieldId"))) {
							json.put("id", fields.getId());
							json.put("value", jsonArrCustomField.getJSONObject(j).getString("fieldValue"));
							jsonArr.add(json);
						}
					}

				}
				
				// attributeIsRequired returning true means a required attribute is empty; the bug
				// is then not updated and the caller gets the fixed error text.
				boolean bool = tcPlanDao.attributeIsRequired(jsonArr);
				//判断必输项
				if(bool){
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "自定义属性字段中含有必输项，不允许为空！");
					return returnJson;
				}
			}
			
		}catch(Exception e){
			// Any failure while reading or checking attributes, including a non-numeric
			// attributeModule or fieldId, returns flag false with the exception message, and the
			// update below is skipped.
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", e.getMessage());
			return returnJson;
		}
		try{
			// Runs only after validation has passed; a failure here sets flag false but adds no
			// errorInfo.
			workflowDAO.updateBuginfo(wfBean.getBugId(),projectId,wfBean.getTargetActId(),param);
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
		}
		log.info("################################updateBug"+returnJson.toString());
		return returnJson;
	}
	
	/**
	 * @description 从请求中获取自定义属性的值
	 */
	public static void getAttributeValueFromRequest(JSONObject param,Map<Integer,AttriButeProject> attributeMap) {
		// Leaves the map unchanged when it is null or the request has no non-empty "attribute"
		// value.
		if(attributeMap==null||param.get("attribute")==null||param.getString("attribute").equals("")){
			return;
		}
		// "attribute" is a JSON array of {id, value} objects.
		JSONArray attributeArr = JSONArray.fromObject(param.getString("attribute"));
		
		for(int i=0;i<attributeArr.size();i++){
			JSONObject json = attributeArr.getJSONObject(i);
			Iterator<Map.Entry<Integer, AttriButeProject>> iter = attributeMap.entrySet().iterator();
			// Linear scan of the map; the first entry whose attributeId equals the submitted id
			// takes the value, and ids with no entry are ignored.
			while(iter.hasNext()){
				Map.Entry<Integer, AttriButeProject> entry = iter.next();
				AttriButeProject ap = entry.getValue();
				if(ap.getAttributeId()==json.getInt("id")){
					ap.setValue(json.getString("value"));
					break;
				}
			}
		}
	}
	
	/**
	 * 返回空的结果对象
	 * 
	 * @param projectId
	 * @param bugIdList
	 * @return
	 */
	public synchronized static JSONObject addBugToReadmine(Integer projectId, List<Integer> bugIdList){
		// Ignores both arguments and always returns an empty JSON object.
		return new JSONObject();
	}
	
	/**
	 * 缺陷快速操作
	 * 
	 * @param param
	 * @param roleList
	 * @param map_actIdToName
	 * @param wfBean
	 * @return
	 */
	public static JSONObject operateWorkFlowQuick(JSONObject param,List<Integer> roleList,
			Map<Integer,String> map_actIdToName,WorkflowBean wfBean){
		
		String state = param.getString("state");
		Integer projectId = param.getInt("projectId");
		Integer sourceType = param.getInt("sourceType");
		
		// bug_table_handler_id is passed as handlerId; a non-zero value selects the handler-aware
		// save of activity and status.
		JSONObject returnJson = saveWorkflow(state, roleList, projectId, sourceType, 
				map_actIdToName, wfBean, param.getInt("bug_table_handler_id"));
		
		// Unlike operateWorkFlow, this runs after any successful state. It stores hangDesc,
		// reloads the bug and writes a history row with the remark, user and target activity.
		// Errors are only logged, so the result keeps flag true.
		if(returnJson.getBoolean("flag")){//操作后更新成功后，保存缺陷修改信息
			try{
				workflowDAO.saveHangdesc(wfBean.getBugId(), projectId, param.getString("hangDesc"));
				
				BugTable bt = workflowDAO.getBugInfo(wfBean.getBugId(), projectId);
				
				String remark = param.getString("remark");
				workflowDAO.saveHistory(bt,projectId,param.getInt("userId"),remark,
						param.getString("userName"),wfBean.getTargetActId());
			}catch(Exception e){
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		
		return returnJson;
	}
	
	/**
	 * 保存每步工作流
	 * 
	 * @return
	 */
	public synchronized static JSONObject saveWorkflow(String state,List<Integer> roleList,
			Integer projectId,Integer sourceType,
			Map<Integer,String> map_actIdToName,WorkflowBean wfBean,Integer handlerId){
		// Error text in this overload joins untranslated message keys with ids.
		JSONObject returnJson = new JSONObject();
		String value = null,value1 = null;
		returnJson.put("flag", true);
		try {
			Engine engine = Engine.getInstance();
			// The workflow is looked up by the bean's workflow id within the project; a null
			// result ends the call with flag false.
			SimpleWorkflow sw = engine.getWorkflow(wfBean.getWorkflowId(),projectId);
			if(sw ==null){
				returnJson.put("flag", false);
				value = "bugWorkflowDeal.getWorkFlowFails";
				returnJson.put("errorInfo", value+wfBean.getWorkflowId());
				return returnJson;
			}
			// stepinto enters and completes the activity in one call. The stepped activity becomes
			// the target, the engine steps in as user type 'u' and then submits that same
			// activity; the resulting state is persisted only after both steps succeed.
			if (state.trim().equals("stepinto")) {
				wfBean.setTargetActId(wfBean.getSteppedActId()); 
				boolean res = sw.stepIntoActivity(wfBean.getUserId(), 'u', wfBean.getTargetActId(),projectId);
				if (!res) {
					returnJson.put("flag", false);
					value = "bugWorkflowDeal.intofailsActivityId";
					value1 = "bugWorkflowDeal.inotfailsTargetId";
					returnJson.put("errorInfo", value + wfBean.getCurrentActId() + value1 + wfBean.getTargetActId());
					return returnJson;
				}

				wfBean.setSteppedActId(wfBean.getTargetActId());
				res = sw.submitActivity(wfBean.getUserId(), wfBean.getTargetActId(),projectId);
				if (!res) {
					returnJson.put("flag", false);
					value = "bugWorkflowDeal.commitFailsActivityId";
					value1 = "bugWorkflowDeal.commitFailsUserId";
					returnJson.put("errorInfo", value + wfBean.getTargetActId() + value1 + wfBean.getUserId());
					return returnJson;
				}

				// The current activity and status are changed only after the submit succeeds; the
				// status comes from the engine's copy of that activity.
				wfBean.setCurrentActId(wfBean.getSteppedActId());
				Activity currentAct = sw.getActivityCopy(wfBean.getCurrentActId());
				Status status = currentAct.getStatus();
				wfBean.setCurrentStatusId(status.getId());
				String lastupdate = StringUtil.getNow1();
				
				// A handlerId of 0 saves activity and status alone; any other value also records
				// the handler.
				if(handlerId==0){
					wfBean.saveCurrentActivityAndStatus(projectId,lastupdate);
				}else{
					wfBean.saveCurrentActivityAndStatus(projectId,handlerId,lastupdate);
				}
				
				returnJson.put("lastupdate", lastupdate);
				// The bean's step state is cleared only after the save, so a failed save leaves it
				// in place for the caller.
				wfBean.clearStepState();
				return returnJson;
			}else if (state.trim().equals("submit")) {
				System.out.println("submit");
				boolean res = sw.submitActivity(wfBean.getUserId(), wfBean.getSteppedActId(),projectId);
				if (!res) {
					returnJson.put("flag", false);
					value = "bugWorkflowDeal.commitFailsActivityId";
					value1 = "bugWorkflowDeal.commitFailsUserId";
					returnJson.put("errorInfo", value + wfBean.getSteppedActId() + value1 + wfBean.getUserId());
					return returnJson;
				}
				//将步骤活动的值赋予当前活动编号
				
				wfBean.setCurrentActId(wfBean.getSteppedActId());
				
				Activity currentAct = sw.getActivityCopy(wfBean.getCurrentActId());
				Status status = currentAct.getStatus();
				wfBean.setCurrentStatusId(status.getId());
				String lastupdate = StringUtil.getNow1();//最后修改时间

				if(handlerId==0){
					wfBean.saveCurrentActivityAndStatus(projectId,lastupdate);
				}else{
					wfBean.saveCurrentActivityAndStatus(projectId,handlerId,lastupdate);
				}
				
				boolean flag = true;	
				if((wfBean.getSteppedActId() == 2)||wfBean.getSteppedActId() == 8){
					flag = true;
				}else if(wfBean.getSteppedActId() == 5){
					flag = true;
				}
				
				returnJson.put("lastupdate", lastupdate);
				
				wfBean.clearStepState();
				return returnJson;
			}else if(state.trim().equals("abandon")){
				// abandon only asks the engine to drop the stepped activity; nothing is persisted
				// and no lastupdate is returned.
				boolean res = sw.abandonActivity(wfBean.getUserId(), wfBean.getSteppedActId(), projectId);
				if (!res) {
					returnJson.put("flag", false);
					value = "bugWorkflowDeal.redoFailsActivityId";
					value1 = "bugWorkflowDeal.redoFailsUserId";
					returnJson.put("errorInfo", value + wfBean.getSteppedActId() + value1 + wfBean.getUserId());
					return returnJson;
				}
				wfBean.clearStepState();
				return returnJson;
			}

			// An unknown state is only logged; the result still has flag true, so callers treat it
			// as success.
			log.error("oper = " + state + "，不合法。需为stepinto，submit或abandon");
			return returnJson;

		} catch (WorkflowNotOpenedException e) {
			// Every engine, SQL or other exception becomes flag false with the exception message.
			// Changes already made to the bean, such as the target id, are not undone.
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson = getErrorInfo(e);
			return returnJson;
		} catch (NoSuchIDException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson = getErrorInfo(e);
			return returnJson;
		} catch (SimpleWorkflowException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson = getErrorInfo(e);
			return returnJson;
		} catch (NotConfiguredException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson = getErrorInfo(e);
			return returnJson;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson = getErrorInfo(e);
			return returnJson;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson = getErrorInfo(e);
			return returnJson;
		}
	}
	
	/**
	 * Builds a new object, so any lastupdate set before the failure is dropped.
	 */
	private static JSONObject getErrorInfo(Exception e){
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", false);
		returnInfo.put("errorInfo", e.getMessage());
		log.error(e.getMessage());
		return returnInfo;
	}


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
		// This variant also requires roleId, which the engine uses when stepping in, and uses lang
		// to translate messages.
		int roleId = param.getInt("roleId");
		Integer projectId = param.getInt("projectId");
		Integer sourceType = param.getInt("sourceType");

		JSONObject returnJson = saveWorkflow(state, roleId, projectId, sourceType, map_actIdToName, lang, wfb, 0);

		// Modification info is saved only after a successful submit; a failure is printed but does
		// not change the result.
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

		// After a successful submit, reloads the bug and writes a history row for the submitted
		// activity; no hang description is stored here.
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
			// Each step is numbered in its comment; errorInfo text is taken from TCLang in the
			// requested lang.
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
				// Here stepinto only enters the activity under roleId and records it as stepped.
				// Nothing is persisted, so a later submit must complete it.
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
					// The stepped activity is copied into the target id before submitting, so the
					// wrappers' saveModifyInfo and saveHistory see the activity that was
					// submitted.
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
					// As in the other overload, the current activity, status and lastupdate are
					// set and persisted only after the engine accepts the submit.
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
				// The step state is cleared only when the engine accepts the abandon; otherwise it
				// is kept and the error is returned.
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
				// An unknown state is logged, and flag stays true.
				log.error("oper = " + state + "，不合法。需为stepinto，submit或abandon");
			}

		} catch (WorkflowNotOpenedException e) {
			// getErrorInfo logs the message and replaces the result with flag false; all paths
			// reach the single return below.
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
}
