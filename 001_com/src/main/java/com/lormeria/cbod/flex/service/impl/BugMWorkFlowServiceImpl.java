/*
 * Builds workflow-related data for a bug tracker: the roles that can handle the activities
 * reachable next from a given activity, and a new bug record built from a JSON request.
 * getNextActivityRoles first refreshes a per-project cache of role labels from the access-level
 * pick list, then walks the workflow's transitions and returns each distinct role as an id/label
 * pair. getBugInfo copies request fields into a BugTable and fills the remaining fields with fixed
 * defaults.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.BugTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.rennotra.engine.Engine;
import org.rennotra.model.Activity;
import org.rennotra.model.Role;
import org.rennotra.model.Route;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;

public class BugMWorkFlowServiceImpl extends CommanServiceImpl{
	/**
	 * Holds labels for the project in cachedProjectId only, keyed by pick-list index. It persists
	 * across calls on the same instance.
	 */
	protected HashMap<Integer, String> map_RoleToName = new HashMap<Integer, String>();
	private Integer cachedProjectId;

	private void setBaseInfo(Integer projectId) {
		// The cache is filled while empty or when the project changes, and an empty pick list is
		// queried again on the next call.
		boolean sameProject = projectId == null ? cachedProjectId == null
				: projectId.equals(cachedProjectId);
		if (map_RoleToName.size() == 0 || !sameProject) {
			map_RoleToName.clear();
			cachedProjectId = projectId;
			// 访问级别，缓存为key=id,value=名称
			PickListDAO pickDao = new PickListDAO();

			List<PickListItem> items = pickDao.queryForProjectPLMemos(
					"user_table_access_level", projectId);
			for (PickListItem item : items) {
				// If two items share an index, the later description wins.
				map_RoleToName.put(item.getIndex(), item.getDesc());
			}
		}
	}
	/**
	 * 下一动作的处理者角色
	 * 
	 */
	public JSONArray getNextActivityRoles(int workflowId,
			int currentActivityId, Integer projectId) {
		setBaseInfo(projectId);
		JSONArray roleArr = new JSONArray();
		List<Integer> targetActivityList = new ArrayList<Integer>();
		// 取得工作流结构
		Workflow workflow = (Workflow) Engine.getInstance().getWorkFlow().get(workflowId);
		Activity activity = (Activity) workflow.getActivities().get(currentActivityId);

		Set<Transition> transitions = activity.getTransitions();
		// Only targets of type 'r' (route) and 'a' (activity) are considered; other target types
		// are skipped.
		for (Transition transition : transitions) {
			char targetType = transition.getTarget();
			int targetId = transition.getTargetId();
			// 判断下一节点是否是路由
			if (targetType == 'r') {
				Route route = (Route) workflow.getRoutes().get(targetId);
				Set<Transition> routeTransitions = route.getTransitions();
				for (Transition routeTransition : routeTransitions) {
					// A route is expanded one level only, so a route leading to another route
					// contributes nothing.
					if (routeTransition.getTarget() != 'a') {
						continue;
					}
					// The list keeps first-seen order without duplicates. For example, if the
					// activity leads to a5 and r2, and r2 leads to a5 and a7, the result is [5,
					// 7].
					if (targetActivityList.contains(routeTransition
							.getTargetId())) {
						continue;
					}
					targetActivityList.add(routeTransition.getTargetId());
				}
			} else if (targetType == 'a'
					&& !targetActivityList.contains(targetId)) {
				targetActivityList.add(targetId);
			}
		}

		// 取得下一节点的处理者角色信息
		List<Integer> roleIdList = new ArrayList<Integer>();
		for (Integer activityId : targetActivityList) {
			Activity targetActivity = (Activity) workflow.getActivities().get(activityId);
			// Activity ids missing from the workflow are skipped rather than failing.
			if (targetActivity != null) {
				Map<Integer, Role> roleMap = targetActivity.getRoles();
				Iterator<Map.Entry<Integer, Role>> iter = roleMap.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<Integer, Role> entry = iter.next();
					Role role = entry.getValue();
					// A role shared by several target activities is emitted once, at its first
					// occurrence.
					if (roleIdList.contains(role.getId())) {
						continue;
					}
					JSONObject json = new JSONObject();
					json.put("id", role.getId());
					// The label is null when the role id has no entry in the access-level pick
					// list.
					json.put("label", map_RoleToName.get(role.getId()));
					roleArr.add(json);
					roleIdList.add(role.getId());
				}
			}
		}
		return roleArr;
	}

	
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
		// Short.parseShort throws NumberFormatException if any of these request values is empty or
		// non-numeric.
		bug.setReproducibility(Short.parseShort(param
				.getString("bug_table_reproducibility")));
		bug.setSeverity(Short.parseShort(param.getString("bug_table_severity")));
		bug.setPriority(Short.parseShort(param.getString("bug_table_priority")));
		// A missing cycle id is stored as an empty string rather than null.
		bug.setCycleId(param.get("bug_cycle_id") == null ? "" : param
				.getString("bug_cycle_id"));

		bug.setVersion(param.getString("procode"));
		String deadlineString = param.getString("bug_table_deadline");
		// The deadline stays unset when the field is empty. A malformed date propagates as
		// ParseException.
		if (deadlineString != null && !"".equals(deadlineString)) {
			bug.setDeadline(StringUtil.getDbDate(deadlineString));// 预期解决日期
		}
		bug.setProfileId(param.getInt("profile"));
		bug.setOs(param.getString("bugcode"));
		bug.setPlatform(param.getString("transcode"));
		bug.setOsBuild(param.getString("runCaseId"));
		bug.setHandlerId(Short.parseShort(param.getString("bug_table_handler_id")));
        
		// Each double-dash sequence becomes a single hyphen, so "3——5" is stored as "3-5".
		bug.setCc_id(param.getString("bug_table_cc_id").replaceAll("——" , "-"));//抄送人
        String alias = param.getString("bug_table_alias");
		String aliasT = alias.replaceAll("——" , "-");
		bug.setAlias(aliasT);
		bug.setSummary(param.getString("bug_table_summary"));
		bug.setDuplicateId(0);
		// New bugs start with resolution and status 1 and with zero duplicate, projection, eta,
		// view state, sponsorship and sticky values.
		bug.setResolution(Short.parseShort("1"));
		bug.setProjection(Short.parseShort("0"));
		bug.setEta(Short.parseShort("0"));
		bug.setVersion("0");
		bug.setFixedInVersion(param.getString("fixed_in_version"));
		bug.setBuild("0");
		bug.setViewState(Short.parseShort("0"));
		bug.setSponsorshipTotal(0);
		bug.setSticky(Byte.parseByte("0"));
		bug.setStatus(Short.parseShort("1"));
		return bug;
	}}
