/*
 * Answers workflow questions for bug tracking by reading workflow definitions from the shared
 * Engine instance, and builds new bug records from request JSON. The role lookups start at an
 * activity and follow its transitions, either straight to activities or one step through a route
 * to the activities that route reaches. They then collect the distinct role ids of those
 * activities. The JSON variant also fills map_RoleToName from the project's pick list so each role
 * id can carry a label. The report checks treat activity id 1 as the start activity, and the
 * handle check looks at the roles of the activities that follow it.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.BugTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.norvono.dbi.PickListDAO;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.rennotra.engine.Engine;
import org.rennotra.model.Role;
import org.rennotra.model.Activity;
import org.rennotra.model.Route;
import org.rennotra.model.Status;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;
import com.norvono.dbi.PickListItem;

public class BugMWorkFlowServiceImpl extends CommanServiceImpl {

	/**
	 * Role id to label cache filled by setBaseInfo; each call adds or overwrites entries and none
	 * are removed, so ids loaded for an earlier project stay in the map.
	 */
	protected HashMap<Integer, String> map_RoleToName = new HashMap<Integer, String>();

	/**
	 * Copies the project's role pick list, whose elements are JSON objects with an integer "id"
	 * and a string "label", into map_RoleToName.
	 */
	private void setBaseInfo(Integer projectId) {

		PickListDAO p = new PickListDAO();

		JSONArray jsonArr = p.getRoleList(projectId);

		for (int i = 0; i < jsonArr.size(); i++) {
			JSONObject json = (JSONObject) jsonArr.get(i);
			map_RoleToName.put(json.getInt("id"), json.getString("label"));
		}
	}

	/**
	 * Get all roles of the activities that follow the current activity,
	 * directly or through a route.
	 * 
	 * @param workflowId
	 *            workflow id
	 * @param currentActivityId
	 *            current activity id
	 * @param projectId
	 *            project id
	 * @return return JSONArray object which include all next role
	 */
	public JSONArray getNextActivityRoles(int workflowId, int currentActivityId,
			Integer projectId) {

		// Must run before the label lookup further down, which reads map_RoleToName.
		setBaseInfo(projectId);

		JSONArray roleArr = new JSONArray();

		// Distinct target activity ids in first-seen order; the contains checks keep an activity
		// out of the list twice when it is reached both directly and through a route.
		List<Integer> targetActivityList = new ArrayList<Integer>();

		// workflowId and currentActivityId are expected to exist here; only the target activities
		// are null-checked further down.
		Workflow workflow = Engine.getInstance().getWorkFlow()
				.get(workflowId);
		Activity activity = workflow.getActivities().get(currentActivityId);

		Set<Transition> transitions = activity.getTransitions();

		for (Transition tion : transitions) {
			char c = tion.getTarget();
			int targetId = tion.getTargetId();
			// 'r' marks a transition into a route, and only that route's transitions to activities
			// ('a') are followed, one level deep, so route-to-route transitions are dropped.
			// Example: activity 1 leads to activity 2 and to route 5, and route 5 leads to
			// activities 2 and 3, which gives targets 2 and 3.
			if (c == 'r') {
				Route route = workflow.getRoutes().get(targetId);
				Set<Transition> routeTransitions = route.getTransitions();
				for (Transition routtion : routeTransitions) {
					if (routtion.getTarget() == 'a'
							&& !targetActivityList.contains(routtion
									.getTargetId())) {
						targetActivityList.add(routtion.getTargetId());
					}
				}
			} else if (c == 'a' && !targetActivityList.contains(targetId)) {
				targetActivityList.add(targetId);
			}
		}

		List<Integer> roleIdList = new ArrayList<Integer>();

		for (Integer activityId : targetActivityList) {
			Activity ac = workflow.getActivities().get(activityId);
			// Target ids with no matching activity in this workflow are skipped.
			if (ac != null) {
				Map<Integer, Role> roleMap = ac.getRoles();
				Iterator<Entry<Integer, Role>> iter = roleMap.entrySet()
						.iterator();

				while (iter.hasNext()) {

					Entry<Integer, Role> entry = iter.next();
					Role r = entry.getValue();

					// A role shared by several target activities is emitted only once, with the
					// label cached for its id.
					if (!roleIdList.contains(r.getRoleid())) {

						JSONObject json = new JSONObject();
						json.put("id", r.getRoleid());
						json.put("label", map_RoleToName.get(r.getRoleid()));
						roleArr.add(json);
						roleIdList.add(r.getRoleid());
					}
				}
			}
		}

		return roleArr;

	}

	/**
	 * Same traversal as the JSON variant, but returns only the distinct role ids and does not
	 * touch map_RoleToName; checkBugHandleEnable uses it.
	 */
	public List<Integer> getNextActivityRoles(int workflowId,
			int currentActivityId) {

		List<Integer> targetActivityList = new ArrayList<Integer>();

		Workflow workflow = Engine.getInstance().getWorkFlow()
				.get(workflowId);
		Activity activity = workflow.getActivities().get(currentActivityId);

		Set<Transition> transitions = activity.getTransitions();

		for (Transition tion : transitions) {
			char c = tion.getTarget();
			int targetId = tion.getTargetId();
			if (c == 'r') {
				Route route = workflow.getRoutes().get(targetId);
				Set<Transition> routeTransitions = route.getTransitions();
				for (Transition routtion : routeTransitions) {
					if (routtion.getTarget() == 'a'
							&& !targetActivityList.contains(routtion
									.getTargetId())) {
						targetActivityList.add(routtion.getTargetId());
					}
				}
			} else if (c == 'a' && !targetActivityList.contains(targetId)) {
				targetActivityList.add(targetId);
			}
		}

		List<Integer> roleIdList = new ArrayList<Integer>();

		for (Integer activityId : targetActivityList) {
			Activity ac = workflow.getActivities().get(activityId);
			if (ac != null) {
				Map<Integer, Role> roleMap = ac.getRoles();
				Iterator<Entry<Integer, Role>> iter = roleMap.entrySet()
						.iterator();

				while (iter.hasNext()) {

					Entry<Integer, Role> entry = iter.next();
					Role r = entry.getValue();

					if (!roleIdList.contains(r.getRoleid())) {

						roleIdList.add(r.getRoleid());
					}
				}
			}
		}

		return roleIdList;

	}

	/**
	 * Not implemented; always returns null.
	 * 
	 * @param workflowId
	 * @param currentActivityId
	 * @param projectId
	 * @return null
	 */
	public JSONArray getCurrentActivityRoles(Integer workflowId,
			Integer currentActivityId, Integer projectId) {
		return null;
	}

	/**
	 * Get workflow status information.
	 * 
	 * @param workflowId
	 * @param projectId
	 * @return return JSONArray object.
	 */
	public JSONArray getWorkflowStatus(int workflowId, Integer projectId) {

		setBaseInfo(projectId);

		JSONArray statusArr = new JSONArray();

		Workflow workflow = Engine.getInstance().getWorkFlow()
				.get(workflowId);
		// Emits one object per status in the map's iteration order, with the status name used for
		// both label and desc.
		Map<Integer, Status> statusMap = workflow.getStatuses();

		Iterator<Entry<Integer, Status>> iter = statusMap.entrySet().iterator();

		while (iter.hasNext()) {

			Entry<Integer, Status> entry = iter.next();
			Status bean = entry.getValue();

			JSONObject json = new JSONObject();
			json.put("id", bean.getId());
			json.put("label", bean.getName());
			json.put("desc", bean.getName());
			statusArr.add(json);
		}

		return statusArr;
	}

	/**
	 * Check role report bug enable.
	 * 
	 * @param workflowId
	 *            work flow id
	 * @param roleList
	 *            role id
	 * @return true if the role belongs to the first activity
	 */
	public boolean checkBugReportEnable(Integer workflowId, int roleList) {

		boolean flag = false;

		Workflow workflow = Engine.getInstance().getWorkFlow()
				.get(workflowId);

		// 第一个Activity的id为1
		Activity activity = workflow.getActivities().get(1);

		Map<Integer, Role> roles = activity.getRoles();

		// The start activity's roles are keyed by role id, so a single key lookup decides the
		// answer.
		if (roles.containsKey(roleList)) {
			flag = true;
		}

		return flag;
	}

	/**
	 * Check role report bug enable.
	 * 
	 * @param workflowId
	 *            work flow id
	 * @param roleList
	 *            role list
	 * @return true if any role belongs to the first activity
	 */
	public boolean checkBugReportEnable(Integer workflowId,
			List<Integer> roleList) {

		boolean flag = false;

		Workflow workflow = Engine.getInstance().getWorkFlow()
				.get(workflowId);

		// 第一个Activity的id为1
		Activity activity = workflow.getActivities().get(1);

		Map<Integer, Role> roles = activity.getRoles();

		// Stops at the first role found among the start activity's roles; an empty roleList
		// returns false.
		for (Integer access : roleList) {
			if (roles.containsKey(access)) {
				flag = true;
				break;
			}
		}

		return flag;
	}

	/**
	 * Check role handle bug enable.
	 * 
	 * @param workflowId
	 *            workflow id
	 * @param roleList
	 *            role list
	 * @return true if any role belongs to an activity following the first one
	 */
	public boolean checkBugHandleEnable(Integer workflowId,
			List<Integer> roleList) {

		boolean flag = false;

		// Handling rights come from the roles of the activities reachable from activity 1 by the
		// traversal in getNextActivityRoles.
		List<Integer> roles = getNextActivityRoles(workflowId, 1);

		// One matching role is enough; an empty roleList returns false.
		for (Integer access : roleList) {
			if (roles.contains(access)) {
				flag = true;
				break;
			}
		}

		return flag;
	}

	/**
	 * Create bug object.
	 * 
	 * @param param
	 *            JSONObject object.
	 * @return the new bug object.
	 */
	protected BugTable getBugInfo(JSONObject param) throws ParseException {

		// The fixed values set below, such as resolution 1, status 1 and bugnewid 0, are the
		// starting state of every bug built here; only the fields read from param vary.
		BugTable bug = new BugTable();
		bug.setProjectId(param.getInt("projectId"));
		bug.setReporterId(param.getInt("userId"));
		bug.setDateSubmitted(StringUtil.now());
		bug.setLastUpdated(StringUtil.now());
		bug.setCategoryId(param.getInt("bug_table_category"));
		bug.setCategory(param.getString("category"));
		bug.setBugnewid(0);

		// 当FK_CASE_ID为0时设置case_Id为空
		if ("0".equals(param.getString("fk_case_id"))) {
			bug.setCaseId("");
		} else {
			// A non-zero case id is stored with a trailing comma, so "12" becomes "12,".
			bug.setCaseId(param.getString("fk_case_id") + ",");
		}

		bug.setBugTextId(0);
		// Short.parseShort throws NumberFormatException when these fields are not numeric, and
		// then no bug is returned.
		bug.setReproducibility(Short.parseShort(param
				.getString("bug_table_reproducibility")));
		bug.setSeverity(Short.parseShort(param
				.getString("bug_table_severity")));
		bug.setPriority(Short.parseShort(param
				.getString("bug_table_priority")));
		// A missing bug_cycle_id becomes an empty string instead of being read with getString.
		bug.setCycleId((param.get("bug_cycle_id") == null) ? "" : param
				.getString("bug_cycle_id"));
		String deadlineString = param.getString("bug_table_deadline");
		// The deadline is set only when text is present; otherwise it keeps whatever BugTable
		// holds by default.
		if (deadlineString != null && !"".equals(deadlineString)) {
			bug.setDeadline(StringUtil.getDbDate(deadlineString));
		}

		bug.setProfileId(param.getInt("profile"));
		bug.setOs(param.getString("bugcode"));
		bug.setPlatform(param.getString("transcode"));
		bug.setOsBuild(param.getString("runCaseId"));
		bug.setHandlerId(Short.parseShort(param
				.getString("bug_table_handler_id")));

		// 将“——”替换为“-”
		bug.setCc_id(param.getString("bug_table_cc_id").replaceAll("——", "-"));
		String alias = param.getString("bug_table_alias");
		String aliasT = alias.replaceAll("——", "-");
		bug.setAlias(aliasT);

		bug.setSummary(param.getString("bug_table_summary"));
		bug.setDuplicateId(0);
		bug.setResolution(Short.parseShort("1"));
		bug.setProjection(Short.parseShort("0"));
		bug.setEta(Short.parseShort("0"));
		bug.setVersion("-1");
		bug.setFixedInVersion("0");
		bug.setBuild("0");
		bug.setViewState(Short.parseShort("0"));
		bug.setSponsorshipTotal(0);
		bug.setSticky(Byte.parseByte("0"));
		bug.setStatus(Short.parseShort("1"));

		return bug;
	}


	/**
	 * 缺陷提交开始节点的处理者角色是否包含传入角色 包含返回true, 否则返回false
	 * 
	 * @param workflowId
	 * @param accessLevel
	 * @return
	 */
	public boolean checkBugReportEnable(Integer workflowId, Integer accessLevel) {
		boolean flag = false;
		// 取得工作流结构
		Workflow workflow = Engine.getInstance().getWorkFlow().get(workflowId);
		// Activity id 1 is treated as the start node where a bug is submitted. Its roles are keyed
		// by access level id.
		Activity activity = workflow.getActivities().get(1);
		Map<Integer, Role> roles = activity.getRoles();
		// An Integer argument selects this overload over the int one, and both do the same key
		// lookup.
		if (roles.containsKey(accessLevel)) {
			flag = true;
		}
		return flag;
	}
}
