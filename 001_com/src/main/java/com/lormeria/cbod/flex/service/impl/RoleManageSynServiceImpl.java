/*
 * Builds workflow definition XML from a Workflow model and a role list, writes it as
 * BugWorkflow_<id>.xml in the WEB-INF/BugWorkflow folder under a given base path, and passes the
 * written file to Engine's configure. Each createWorkflow overload chooses the id, stores it on
 * the model, calls its matching createEachXML, and configures the engine only when the file exists
 * afterwards. The id can be the model's own, one passed in, or the smallest unused number found by
 * getWorkflowId. getWorkflowId parses the same file name pattern that createEachXML writes, so a
 * written file reserves its id. Activities, next statuses, actor roles, routes and previous
 * activities are written in ascending key order through getKeyList. Routes with previous
 * activities get nested condition elements from createConditionNode, and only the three-argument
 * createEachXML also turns the model's JSON flow layout into a flow-set element.
 */
package com.lormeria.cbod.flex.service.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.rennotra.engine.Engine;
import org.rennotra.model.Activity;
import org.rennotra.model.Role;
import org.rennotra.model.Route;
import org.rennotra.model.Status;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;
import java.io.OutputStream;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Meant to be used through getInstance, so both synchronized createWorkflow methods lock the same
 * object. Two concurrent calls therefore cannot pick the same free id, because the second scan
 * runs only after the first file has been written.
 */
public class RoleManageSynServiceImpl {	
	/**
	 * Created lazily on the first getInstance call and kept for the life of the class.
	 */
	private static RoleManageSynServiceImpl instance = null;

	/**
	 * Synchronized so that two threads calling this for the first time cannot each create an
	 * instance.
	 */
	public static synchronized RoleManageSynServiceImpl getInstance() {
		if (instance == null)
			instance = new RoleManageSynServiceImpl();
		return instance;
	}
	
	/**
	 * When isUsed is true the model's current id is kept, and its file is overwritten. Otherwise a
	 * fresh id is taken from the folder scan. Returns the id used, or a non-positive id unchanged
	 * when nothing was written.
	 */
	public synchronized int createWorkflow(String path, Workflow tmpWorkflow, List<Role> roles,boolean isUsed) throws IOException {

		// Every file this class reads or writes lives in this one folder under the base path.
		String filePath = path.concat("/WEB-INF/BugWorkflow");

		//获取Workflow ID
		int workflowId = tmpWorkflow.getId();
		// getWorkflowId returns at least 1, so this branch always yields a positive id.
		if (!isUsed){
		    workflowId = getWorkflowId(filePath);
		}

		// A zero or negative id from the model skips writing and configuring and is returned as
		// is.
		if (workflowId > 0){
			tmpWorkflow.setId(workflowId);
			// The id must be set on the model before this call, because the file name and the
			// workflow id attribute are both read from it.
			String fileName = createEachXML(filePath, tmpWorkflow, roles);

			//重新配置engine
			File f = new File(fileName);
			// The write errors inside createEachXML are caught there, so this existence check is
			// what keeps the engine from loading a file that was never created.
			if (f.exists()) {
				Engine.getInstance().configure(f);
			}
		}

		return workflowId;
	}

	/**
	 * 返回可用的WorkflowId
	 */
	public int getWorkflowId(String filePath){
		// The lowest possible id; it is also the result when the folder does not exist or when the
		// scan throws.
		int workflowId = 1;

		try{
			File f = new File(filePath);
			if (f.exists()) {
				// Collects the number after the last underscore of each name and then takes the
				// smallest free id counting up from 1. Example: BugWorkflow_1.xml,
				// BugWorkflow_2.xml and BugWorkflow_4.xml give ids {1, 2, 4}, so the result is 3,
				// not 5.
				List<Integer> idList = new ArrayList<Integer>();

				// listFiles returns null when the path is not a readable directory, hence the null
				// check.
				File[] children = f.listFiles();
				int beginIndex;
				if (children != null) {
					for (File child : children) {
						beginIndex = child.getName().lastIndexOf("_");
						if (beginIndex >= 0) {
							try {
								// The id is the text between the last underscore and the last dot.
								// A name with no dot, or with its last dot before the underscore,
								// makes substring throw, and text that is not a number makes
								// parseInt throw; both are skipped.
								String id = child.getName().substring(beginIndex + 1, child.getName().lastIndexOf("."));
								idList.add(Integer.parseInt(id));
							} catch (RuntimeException e) {
								// Names without a numeric id part are ignored as well.
							}
						}
					}
				}
				//判断id是否冲突
				while (idList.contains(workflowId)){
					workflowId ++;
				}
			}
		}catch (Exception e){
		}
		// Any failure during the scan is swallowed, and the value reached so far is returned.
		return workflowId;
	}
	
	/**
	 * Builds the whole document in memory first and writes it to disk only at the end. The
	 * workflow part is skipped when tmpWorkflow is null, and roles may be null, which leaves
	 * role-set empty.
	 */
	public String createEachXML(String filePath, Workflow tmpWorkflow, List<Role> roles) throws IOException {
		String fileName = "";

		System.out.println("..........生成XML");
		
		Document doc = DocumentHelper.createDocument();
		// The root carries the xsi attributes that point to simpleworkflow.xsd, a file the engine
		// can validate against when it loads the definition.
		Element workflowSet = doc.addElement("workflow-set");
		workflowSet.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		workflowSet.addAttribute("xsi:noNamespaceSchemaLocation", "./simpleworkflow.xsd");

		//增加角色
		Element roleSet = workflowSet.addElement("role-set");
		if (roles != null){
			for (Role tmpRole : roles){
				Element role = roleSet.addElement("role-define");
				// This overload takes the role id from getId. The four-argument overload uses
				// getRoleid instead.
				role.addAttribute("id", tmpRole.getId().toString());
				role.addAttribute("name", tmpRole.getName());
			}
		}

		if (tmpWorkflow != null){
			Element workflow = workflowSet.addElement("workflow");
			workflow.addAttribute("id", tmpWorkflow.getId().toString());
			
			Element workflowName = workflow.addElement("workflow-name");
			workflowName.setText(tmpWorkflow.getName());

			//状态信息
			Element statusSet = workflow.addElement("status-define-set");
			// Statuses are written in the map's own iteration order and are not sorted like the
			// sections below.
			Map<Integer, Status> statuses = tmpWorkflow.getStatuses();
			if (statuses != null){
				Iterator<Map.Entry<Integer, Status>> iter = statuses.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Integer, Status> entry = iter.next();
					Status value = entry.getValue();
					Element statusEle = statusSet.addElement("status-define");
					statusEle.addAttribute("id", value.getId().toString());
					statusEle.addAttribute("name", value.getName());
				}
			}
			
			//Data Url信息
			@SuppressWarnings("unused")
			Element appDataUrl = workflow.addElement("app-data-url");
			
			//各个流程信息
			Element nextStatusNode;
			Element transToNode;
			
			Element statusNode;
			Element actorSet;
			Element nameNode;
			
			//流程信息
			Map<Integer, Activity> activities = tmpWorkflow.getActivities();
			
			Element activitiesSet = workflow.addElement("activity-set");
			if (activities != null){
				// Sorted keys give a stable file: activities keyed 7, 2 and 5 are written in the
				// order 2, 5, 7.
				Integer[] activiesKey = getKeyList(activities.keySet());
				
				for (int i = 0; i < activiesKey.length; i++){
					Activity activity = activities.get(activiesKey[i]);
					
					Element activityNode = activitiesSet.addElement("activity");
					activityNode.addAttribute("id", activity.getId().toString());
					
					nameNode = activityNode.addElement("activity-name");
					nameNode.setText(activity.getName());
					
					Element ifHeadNode = activityNode.addElement("if-head");
					// Concatenating with an empty string writes the flag as the text true or
					// false.
					ifHeadNode.setText(activity.isHead() + "");
					
					// The status element reuses the activity's own id and name. An activity with
					// id 4 named Open gets status-id 4 and status-name Open.
					statusNode = activityNode.addElement("status");
					statusNode.addAttribute("status-id", activity.getId().toString());
					statusNode.addAttribute("status-name", activity.getName().toString());
					
					Map<Integer, Status> nextStatus = activity.getNextStatus();
					if (nextStatus != null){
						Integer[] nextStatusKey = getKeyList(nextStatus.keySet());
						for (int j = 0; j < nextStatusKey.length; j++){
							Status tmpStatus = nextStatus.get(nextStatusKey[j]);
							nextStatusNode = activityNode.addElement("next-status");
							nextStatusNode.addAttribute("status-id", tmpStatus.getId().toString());
						}
					}
										
					// roleMap is not null-checked, so every activity must return a non-null role
					// map or the build fails here.
					Map<Integer, Role> roleMap = activity.getRoles();
					Integer[] roleKey = getKeyList(roleMap.keySet());
					
					actorSet = activityNode.addElement("actor");
					for (int j = 0; j < roleKey.length; j++){
						Role tmpRole = roleMap.get(roleKey[j]);
						Element roleNode = actorSet.addElement("role");
						roleNode.addAttribute("role-id", tmpRole.getId().toString());
					}
					
					//无下一状态时不输出transition
					if (nextStatus != null){
						// Transitions are written only when the activity has a next-status map,
						// even an empty one. A null map suppresses them.
						Set<Transition> transSet = activity.getTransitions();
						if (transSet != null){
							for (Transition trans : transSet ){
								transToNode = activityNode.addElement("transition-to");
								transToNode.addAttribute("target-id", trans.getTargetId().toString());
								// Target codes other than 'a' or 'r' produce a transition-to
								// element with no target attribute.
								if (trans.getTarget() == 'a'){
									transToNode.addAttribute("target", "activity");
								}else if (trans.getTarget() == 'r'){
									transToNode.addAttribute("target", "route");
								}						
							}

						}
					}
				}
				
			}
			
			//Route 信息
			Element routesSet;
			Element priActivityNode;
			
			Map<Integer, Route> routeMap = tmpWorkflow.getRoutes();
			routesSet = workflow.addElement("route-set");
			if (routeMap != null){
				Integer[] routeKey = getKeyList(routeMap.keySet());
				for (int i = 0; i < routeKey.length; i++){
					Route tmpRoute = routeMap.get(routeKey[i]);
					
					Element routeNode = routesSet.addElement("route");
					routeNode.addAttribute("id", tmpRoute.getId().toString());
					
					Element routeName = routeNode.addElement("route-name");
					routeName.addText(tmpRoute.getName());
					
					Set<Transition> transSet = tmpRoute.getTransitions();
					if (transSet != null){
						for (Transition trans : transSet ){
							transToNode = routeNode.addElement("transition-to");
							transToNode.addAttribute("target-id", trans.getTargetId().toString());
							
							if (trans.getTarget() == 'a'){
								transToNode.addAttribute("target", "activity");
							}else if (trans.getTarget() == 'r'){
								transToNode.addAttribute("target", "route");
							}
						}
					}
					
					//Privious Activity
					Map<Integer, Activity> priviousActivitySet = tmpRoute.getPriviousActivities();
					// Each previous activity is written by its id, in ascending key order. The
					// same sorted keys then drive the condition chain.
					if (priviousActivitySet != null){
						Integer[] priviousKey = getKeyList(priviousActivitySet.keySet());
						for (int j = 0; j < priviousKey.length; j++){
							Activity priActivity = priviousActivitySet.get(priviousKey[j]);
							priActivityNode = routeNode.addElement("privious-activity");
							priActivityNode.addAttribute("activity-id", priActivity.getId().toString());
						}
						
						// A fresh list is built because createConditionNode removes entries from
						// the list it receives, and the sorted array must stay intact.
						List<Integer> priviousKeyList = new ArrayList<Integer>(priviousKey.length);
						for (Integer pkey : priviousKey){
							priviousKeyList.add(pkey);
						}
						
						// createConditionNode needs at least one key, since an empty list would
						// fail on its first get(0).
						if (priviousKeyList.size() > 0)
						    createConditionNode(routeNode, priviousKeyList);
					}
				}
			}

			//生成flow的信息
			JSONObject jsonflow;
			String strValueStates;
			JSONObject jsonStates;
			String strValueRect;
			JSONObject jsonRect;
			String strValuePaths;
			JSONObject jsonPaths;
			String strValuePath;
			JSONObject jsonPath;
			JSONArray jsonPathDots;
			String strValuePathsRole;
			JSONArray jsonPathsRoleArr;
			JSONArray jsonPathRolesArr;
			JSONObject pathRoles;

			Element flowRectEle;
			Element flowRectText;
			Element flowRectText2;
			Element flowRectTypeEle;
			Element flowRectAttr;
			Element flowRectAttrX;
			Element flowRectAttrY;
			Element flowRectAttrWidth;
			Element flowRectAttrHeight;
			Element flowRectProps;
			Element flowRectPropsText;
			Element flowRectPropsValue;

			Element flowPath;
			Element flowPathFrom;
			Element flowPathTo;
			Element flowPathDots;
			Element jsonPathDotsX;
			Element jsonPathDotsY;
			Element flowPathText;
			Element flowPathText2;
			Element flowPathTextPos;
			Element flowPathTextPosX;
			Element flowPathTextPosY;
			Element flowPathProps;
			Element flowPathPropsText;
			Element flowPathPropsValue;

			Element flowPathsRoleId;
			Element flowRoles;
			Element roleId;
			Element roleName;
			Element rolePath;
			//生成flow树
			Element flowEle = workflowSet.addElement("flow-set");
			Element flowStatesEle = flowEle.addElement("states");
			Element flowPathsEle = flowEle.addElement("paths");
			Element flowPropsEle = flowEle.addElement("props");
			Element flowPathsRoleEle = flowEle.addElement("pathsRole");
			// Each flow value is read as a string and parsed again as JSON, so the nested layout
			// can arrive either as objects or as JSON text.
			jsonflow = tmpWorkflow.getFlow();
			try{
				// Keys are handled in the JSONObject's iteration order. Keys other than states,
				// paths, props and pathsRoles are ignored.
				for (Iterator itflow = jsonflow.keys(); itflow.hasNext();) {
					String key = (String) itflow.next();
					if(key.equals("states"))
					{
						strValueStates = jsonflow.getString(key);
						jsonStates = JSONObject.fromObject(strValueStates);
						for (Iterator itStates = jsonStates.keys(); itStates.hasNext();) {
							String strkeyRect = (String)itStates.next();
							strValueRect = jsonStates.getString(strkeyRect);
							jsonRect = JSONObject.fromObject(strValueRect);
							//省略flowRectEle.addAttr
							flowRectEle = flowStatesEle.addElement("rect");
							// The state's JSON key becomes the rect id, which path from and to
							// values can refer to.
							flowRectEle.setAttributeValue("id",strkeyRect);
							//设置rect -> type, 并且将其转换为text
							flowRectTypeEle = flowRectEle.addElement("type");
							// Every state must have type, text.text, attr.x, attr.y, attr.width,
							// attr.height and props.text.value. A missing one throws and ends the
							// flow conversion at the catch below.
							flowRectTypeEle.setText(jsonRect.get("type").toString());
							flowRectText = flowRectEle.addElement("text");
							flowRectText2 = flowRectText.addElement("text");
							flowRectText2.setText(jsonRect.getJSONObject("text").get("text").toString());
							flowRectAttr = flowRectEle.addElement("attr");
							flowRectAttrX=flowRectAttr.addElement("x");
							flowRectAttrX.setText(jsonRect.getJSONObject("attr").get("x").toString());
							flowRectAttrY=flowRectAttr.addElement("y");
							flowRectAttrY.setText(jsonRect.getJSONObject("attr").get("y").toString());
							flowRectAttrWidth=flowRectAttr.addElement("width");
							flowRectAttrWidth.setText(jsonRect.getJSONObject("attr").get("width").toString());
							flowRectAttrHeight=flowRectAttr.addElement("height");
							flowRectAttrHeight.setText(jsonRect.getJSONObject("attr").get("height").toString());
							//RectProps
							flowRectProps=flowRectEle.addElement("props");
							flowRectPropsText=flowRectProps.addElement("text");
							flowRectPropsValue=flowRectPropsText.addElement("value");
							flowRectPropsValue.setText(jsonRect.getJSONObject("props").getJSONObject("text").get("value").toString());
						}
					}
					else if(key.equals("paths"))
					{
						//处理Line
						strValuePaths = jsonflow.getString(key);
						jsonPaths = JSONObject.fromObject(strValuePaths);
						for (Iterator itPaths = jsonPaths.keys(); itPaths.hasNext();) {
							String strkeyPath = (String)itPaths.next();
							strValuePath = jsonPaths.getString(strkeyPath);
							jsonPath = JSONObject.fromObject(strValuePath);
							//省略flowRectEle.addAttr
							//设置直接元素
							flowPath = flowPathsEle.addElement("path");
							flowPath.setAttributeValue("id",strkeyPath);
							flowPathFrom = flowPath.addElement("from");
							flowPathFrom.setText(jsonPath.get("from").toString());
							flowPathTo = flowPath.addElement("to");
							flowPathTo.setText(jsonPath.get("to").toString());
							flowPathDots = flowPath.addElement("dots");
							jsonPathDots = jsonPath.getJSONArray("dots");
							// Dots are flattened into alternating x and y siblings. Dots
							// {x:10,y:20} and {x:30,y:40} become x 10, y 20, x 30, y 40 under one
							// dots element.
							for(Integer m=0; m<jsonPathDots.size(); m++){
								jsonPathDotsX = flowPathDots.addElement("x");
								jsonPathDotsX.setText(jsonPathDots.getJSONObject(m).get("x").toString());
								jsonPathDotsY = flowPathDots.addElement("y");
								jsonPathDotsY.setText(jsonPathDots.getJSONObject(m).get("y").toString());
							}
							flowPathText = flowPath.addElement("text");
							flowPathText2 = flowPathText.addElement("text");
							flowPathText2.setText(jsonPath.getJSONObject("text").get("text").toString());
							flowPathTextPos = flowPath.addElement("textPos");
							flowPathTextPosX = flowPathTextPos.addElement("x");
							flowPathTextPosX.setText(jsonPath.getJSONObject("textPos").get("x").toString());
							flowPathTextPosY = flowPathTextPos.addElement("y");
							flowPathTextPosY.setText(jsonPath.getJSONObject("textPos").get("y").toString());
							flowPathProps = flowPath.addElement("props");
							flowPathPropsText = flowPathProps.addElement("text");
							flowPathPropsValue = flowPathPropsText.addElement("value");
							flowPathPropsValue.setText(jsonPath.getJSONObject("props").getJSONObject("text").get("value").toString());

						}
					}
					else if(key.equals("props")){
						//待定
						flowPropsEle.addElement("props");
					}
					else if(key.equals("pathsRoles")) {
						strValuePathsRole = jsonflow.getString(key);
						// pathsRoles is an array of arrays, with one inner array for each path.
						jsonPathsRoleArr = JSONArray.fromObject(strValuePathsRole);
						for (Integer i = 0; i < jsonPathsRoleArr.size(); i++) {
							//处理id，为了和line对应起来。
							jsonPathRolesArr = JSONArray.fromObject(jsonPathsRoleArr.get(i));
							flowPathsRoleId = flowPathsRoleEle.addElement("path");
							// The path id is taken from the first entry's pathId, so an empty
							// inner array throws here and stops the rest of the flow conversion.
							flowPathsRoleId.addAttribute("id",(String) jsonPathRolesArr.getJSONObject(0).get("pathId"));
							// Each role entry repeats its own pathId as a child element alongside
							// id and name.
							for (Integer j = 0; j < jsonPathRolesArr.size(); j++) {
								pathRoles = jsonPathRolesArr.getJSONObject(j);
								flowRoles = flowPathsRoleId.addElement("role");
								roleId = flowRoles.addElement("id");
								roleId.setText(pathRoles.get("id").toString());
								roleName = flowRoles.addElement("name");
								roleName.setText(pathRoles.get("name").toString());
								rolePath = flowRoles.addElement("pathId");
								rolePath.setText(pathRoles.get("pathId").toString());
							}
						}
					}
				}
			}catch(Exception ex){
				// Flow errors are only printed. Elements added before the failure stay in the
				// document and the file is still written, and a null flow leaves the four
				// containers empty.
				System.out.println(ex);
			}
		}

		System.out.println("..........XML生成成功：" + workflowSet.toString());
		
		XMLWriter xmlWriter = null;
		FileOutputStream fo = null;
		try {
			File f = new File(filePath);
			// mkdir creates only the last folder level. If its parent is missing, the stream below
			// throws, the error is caught, and no file appears.
			if (!f.exists())
				f.mkdir();
			
			// This name pattern must match what getWorkflowId parses, or ids already in use would
			// be handed out again. A null tmpWorkflow throws here, before the assignment, leaving
			// the name empty.
			fileName = filePath + File.separator + "BugWorkflow_" + tmpWorkflow.getId() + ".xml";
			
			f = new File(fileName);
			// Any earlier definition with the same id is removed, so the file holds only this
			// document.
			if (f.exists()) {
				f.delete();
			}	
						
			fo = new FileOutputStream(f);
			
			// Pretty-printed output declared and encoded as UTF-8, so the Chinese and other
			// non-ASCII names are written intact.
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			xmlWriter = new XMLWriter(fo, format);
            xmlWriter.write(doc);
            xmlWriter.flush();
            
		} catch (Exception e) {
			// Write failures are printed and swallowed, and the caller only notices them through
			// the file being missing.
			e.printStackTrace();
		} finally {
			// Both streams are closed even after a failure. An IOException thrown by close is not
			// caught and reaches the caller, which is why the method declares it.
			if (fo != null){
				fo.close();
			}
				
			if (xmlWriter != null){

				xmlWriter.close();
			}
		}

		// Returns the computed path even when the write failed, so callers should check that the
		// file exists before using it.
		return fileName;
	}
	
	/**
	 * Nests one xor per key, so the keys are chained pairwise. With [3, 5] the result is
	 * conditions/xor holding a condition for 3 and a condition for 5. With [3, 5, 7] the xor holds
	 * a condition for 3 and a nested conditions/xor holding 5 and 7. With [3] it is the condition
	 * for 3 alone. The passed list is consumed.
	 */
	private void createConditionNode(Element parentNode, List<Integer> priviousKeyList){
		// A single key needs no xor and becomes one bare condition under the parent.
		if (priviousKeyList.size() == 1){
			createConditionNode(parentNode, priviousKeyList.get(0));
			return;
		}
		// Each level adds a conditions element with one xor that holds exactly two children: the
		// first key and whatever the remaining keys produce.
		Element conditionsNode = parentNode.addElement("conditions");
		Element xorNode = conditionsNode.addElement("xor");
		
		createConditionNode(xorNode, priviousKeyList.get(0));
		// The first key is removed here, so each recursive call sees a list one shorter, and the
		// recursion ends when one key remains.
		priviousKeyList.remove(0);
		
		if (priviousKeyList.size() > 1){
			createConditionNode(xorNode, priviousKeyList);
		} else {
			createConditionNode(xorNode, priviousKeyList.get(0));
		}
	}
	
	/**
	 * Writes one leaf condition, which requires the activity with this id to have its passed
	 * attribute equal to true.
	 */
	private void createConditionNode(Element parentNode, Integer priorityKey){
		Element conditionNode = parentNode.addElement("conditions");
		Element routeActivityNode = conditionNode.addElement("activity-id");
		routeActivityNode.setText(priorityKey.toString());
					
		Element routeAttributeNode = conditionNode.addElement("attribute-name");
		routeAttributeNode.setText("passed");
					
		Element routeAttributeValueNode = conditionNode.addElement("attribute-value");
		routeAttributeValueNode.setText("true");
	}
	
	/**
	 * Returns the keys sorted ascending, so map iteration order never decides the element order.
	 * Example: {5, 2, 9} comes back as [2, 5, 9], and an empty set gives an empty array.
	 */
	private Integer[] getKeyList(Set<Integer> keySet){
		Integer[] keyArr = new Integer[keySet.size()];
		keySet.toArray(keyArr);
		int len = keySet.size();
		Integer tmpKey;
		// Exchange sort: each position i is compared with every later one and swapped when larger,
		// so after pass i the smallest remaining key sits at i. Null keys would fail on unboxing.
		for (int i = 0; i < len; i++){
			for (int j = i + 1; j < len; j++){
				if (keyArr[i] > keyArr[j]){
					tmpKey = keyArr[j];
					keyArr[j] = keyArr[i];
					keyArr[i] = tmpKey;
				}
			}
		}
		return keyArr;
	}

	
	/**
	 * Used only by the four-argument createEachXML to log write failures.
	 */
	private static Log log = LogFactory
	.getLog(RoleManageSynServiceImpl.class);
	/**
	 * 创建工作流
	 * @param path
	 * @param tmpWorkflow
	 * @param roles
	 * @throws Exception
	 */
	public synchronized int createWorkflow
	     (String path,Workflow tmpWorkflow,List<Role> roles,int flowId,int roleGroupId) throws Exception{
		// Same folder layout as the four-argument overload's companion, so both overloads share
		// one id space.
		String filePath = path.concat("/WEB-INF/BugWorkflow");
		int workflowId = tmpWorkflow.getId();
		// A flowId of 0 asks for a new id from the folder scan. Any other value is used as given,
		// without checking for conflicts, and overwrites that id's file.
		if(flowId == 0){
		   //读取指定文件夹,然后计算后xml后面的tag
		   workflowId = getWorkflowId(filePath);
		}else{
		   workflowId = flowId;
		   }
		
		// A negative flowId skips writing and configuring and is returned unchanged.
		if (workflowId > 0){
			tmpWorkflow.setId(workflowId);
		   //生成定义xml文件
		   String fileName = createEachXML(filePath,tmpWorkflow,roles,roleGroupId);
		   File f = new File(fileName);
		   if (f.exists()) {
			Engine.getInstance().configure(f);
		}
		}
			 
		return workflowId;
	}
	
	/**
	 * 生成每一个具体工作流的XML，通过参数传递
	 * 公共部分是角色列表，特殊部分是需要增加的一个工作流定义
	 * @throws Exception
	 */
	
	public String createEachXML(String filePath,Workflow tmpWorkflow,List<Role> roles,int roleGroupId) throws Exception{
		// Builds the same workflow XML as the three-argument version, except that role ids come
		// from getRoleid, a roleGroupId element is added, status elements carry no status-name,
		// and no flow-set is produced.
		String fileName = "";
		System.out.println("..........生成XML");
		Document doc = DocumentHelper.createDocument();
		// 创建子节点workflow-set
		Element workflowSet = doc.addElement("workflow-set");
		workflowSet.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		workflowSet.addAttribute("xsi:noNamespaceSchemaLocation", "./simpleworkflow.xsd");
		
		//1,生成角色列表
		//创建节点  role-set
		Element roleSet = workflowSet.addElement("role-set");
		//通过返回的Role列表生成 每一个role-define节点
		if(roles != null){
		for(Role tmpRole: roles){
			Element role = roleSet.addElement("role-define");
			// Here role ids come from getRoleid, both in role-set and in each activity's actor
			// list.
			role.addAttribute("id",tmpRole.getRoleid().toString());
			role.addAttribute("name",tmpRole.getName());
		   }
		}
		
		//2,生成工作流程列表
		if(tmpWorkflow != null){
		    //2-1 创建节点workflow信息
			Element workflow = workflowSet.addElement("workflow");
			workflow.addAttribute("id", tmpWorkflow.getId().toString());
			//2-1-1 设置工作流名称
			Element workflowName = workflow.addElement("workflow-name");
			workflowName.setText(tmpWorkflow.getName());
			//2-1-2 设置角色Id
			Element roleGroupIdEle = workflow.addElement("roleGroupId");
			// The role group id is written as plain text, so 0 becomes the text 0.
			roleGroupIdEle.setText(roleGroupId+"");
			//2-2 定义工作流状态参照
			Element statusSet = workflow.addElement("status-define-set");
			Map<Integer,Status> statuses = tmpWorkflow.getStatuses();
			if(statuses != null){
			Iterator<Map.Entry<Integer, Status>> iter = statuses.entrySet().iterator();
			   while(iter.hasNext()){
						Map.Entry<Integer, Status> entry = iter.next();
						Status value = entry.getValue();
						Element statusEle = statusSet.addElement("status-define");
						statusEle.addAttribute("id",value.getId().toString());
						statusEle.addAttribute("name",value.getName());
			   }
			}
			//2-3 创建 app-data-url(2-3-1)
			workflow.addElement("app-data-url");
			//2-4 处理活动节点activity
			Map<Integer,Activity> activities = tmpWorkflow.getActivities();
			Element activitiesSet = workflow.addElement("activity-set");//根据每个节点的ID进行排序
			if(activities != null){
			Integer[] activiesKey = getKeyList(activities.keySet());
			for(int i = 0;i<activiesKey.length;i++){
				Activity activity = activities.get(activiesKey[i]);
				//2-4-1 创建节点activity
				Element activityNode = activitiesSet.addElement("activity");
				activityNode.addAttribute("id", activity.getId().toString());
				//2-4-1-1 设置activity名称
				Element nameNode = activityNode.addElement("activity-name");
				nameNode.setText(activity.getName());
				//2-4-1-2 设置ifHead
				Element ifHeadNode = activityNode.addElement("if-head");
				ifHeadNode.setText(activity.isHead()+"");
				//2-4-1-3 设置Status
				Element statusNode = activityNode.addElement("status");
				// As in the other overload the status id is the activity id, but without a
				// status-name attribute.
				statusNode.addAttribute("status-id", activity.getId().toString());
				//2-4-1-3-1 next-status 多个,可能为null
				Map<Integer,Status> nextStatus = activity.getNextStatus();
				if(nextStatus != null){
				Integer[] nextStatusKey = getKeyList(nextStatus.keySet());
				for(int j=0;j<nextStatusKey.length;j++){
				   Status tmpStatus = nextStatus.get(nextStatusKey[j]);
				   //设置nextstatus
				   Element nextStatusNode = activityNode.addElement("next-status");
				   nextStatusNode.addAttribute("status-id", tmpStatus.getId().toString());
			       }
				}
				//如果没有nextstatus,那么为空
				//2-4-1-4 设置actor(role的集合)
				Map<Integer,Role> roleMap = activity.getRoles();
				// The role map must be non-null here too, since it is sorted without a null check.
				Integer[] roleKey = getKeyList(roleMap.keySet());
				Element actorSet = activityNode.addElement("actor");
				for(int j=0;j<roleKey.length;j++){
				   Role tmpRole = roleMap.get(roleKey[j]);
				   //创建node
				   Element roleNode = actorSet.addElement("role");
				   roleNode.addAttribute("role-id", tmpRole.getRoleid().toString());
				}
				//2-4-1-5 设置transitionTo target-id 
				if(nextStatus != null){
				// Transitions are written only for activities whose next-status map is non-null,
				// matching the other overload.
				Set<Transition> transSet = activity.getTransitions();
				if(transSet != null){
				  for(Transition trans : transSet){
					   Element transTo = activityNode.addElement("transition-to");
					   transTo.addAttribute("target-id", trans.getTargetId().toString());
					   if(trans.getTarget() == 'a'){
						   transTo.addAttribute("target", "activity");
					   }else if(trans.getTarget() == 'r'){
						   transTo.addAttribute("target", "route");
					   }
				  }
				}
			   }
				
			}
		  }
			//2-5 创建route节点
			Map<Integer,Route> routeMap = tmpWorkflow.getRoutes();
		    Element routesSet = workflow.addElement("route-set");
		    if(routeMap != null){
		      Integer[] routeKey = getKeyList(routeMap.keySet());
		      for(int i=0;i<routeKey.length;i++){
		    	   Route tmpRoute = routeMap.get(routeKey[i]);
		    	   //2-5-1 创建节点route
		    	   Element routeNode = routesSet.addElement("route");
		    	   routeNode.addAttribute("id",tmpRoute.getId().toString());
		    	   //2-5-1-1 创建route名称
		    	   Element routeName = routeNode.addElement("route-name");
		    	   routeName.addText(tmpRoute.getName());
		    	   //2-5-1-2 创建transitionTo
		    	   Set<Transition> transSet = tmpRoute.getTransitions();
		    	   if(transSet != null){
		    		   for(Transition trans : transSet){
		 					   Element transTo = routeNode.addElement("transition-to");
		 					   transTo.addAttribute("target-id", trans.getTargetId().toString());
		 					   //2-5-1-2-1 设置transition-to Target属性,要分activity和route
		 					   if(trans.getTarget() == 'a'){
		 						   transTo.addAttribute("target", "activity");
		 					   }else if(trans.getTarget() == 'r'){
		 						   transTo.addAttribute("target", "route");
		 					   }
		 				  }
		    		   
		    	   }
		    	   //2-5-1-3 创建previous-Activity
		    	   Map<Integer,Activity> priviousActivitySet = tmpRoute.getPriviousActivities();
		    	   if(priviousActivitySet !=null){
		    		   Integer[] priviousKey = getKeyList(priviousActivitySet.keySet());
		    		   for(int j=0;j<priviousKey.length;j++){
		    			   Activity priActivity = priviousActivitySet.get(priviousKey[j]);
		    			   Element priActivityNode = routeNode.addElement("privious-activity");
		    			   priActivityNode.addAttribute("activity-id", priActivity.getId().toString());
		    		   }
		    		   //2-5-1-4 设置condition
		    		   List<Integer> priviousKeyList = new ArrayList<Integer>(priviousKey.length);
		    		   for(Integer pkey : priviousKey){
		    			   priviousKeyList.add(pkey);
		    		   }
		    		   // The non-empty check is required because the condition builder reads the
		    		   // first element unconditionally.
		    		   if(priviousKeyList.size() >0){
		    			   createConditionNode(routeNode,priviousKeyList);
		    		   }
		    		   
		    	   }
		       }
		    }
		}
		// No flow-set is built in this overload, so the written file has only role-set and
		// workflow under the root.
		System.out.println("..........XML生成成功："+ workflowSet.toString());
		
		XMLWriter formatWriter = null;
		OutputStream out = null;
		try {
			File f = new File(filePath);
			if(!f.exists()){
				f.mkdir();
			}
			// Same file name pattern as the other overload, so a file from either one reserves its
			// id in getWorkflowId.
			fileName = filePath + File.separator + "BugWorkflow_" +tmpWorkflow.getId() +".xml";
			f = new File(fileName);
			if(f.exists()){
			 f.delete();
			}
			out = new FileOutputStream(f);
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");//utf-8编码
			formatWriter = new XMLWriter(out, format);
			formatWriter.write(doc);
			formatWriter.flush();

		} catch (Exception e) {
			// Failures are logged and printed but not rethrown, so the returned name may point to
			// a file that was never written.
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			// Closed in finally even after a failure. An exception from close propagates to
			// createWorkflow.
			if(out!=null)
				out.close();
			if(formatWriter!=null)
				formatWriter.close();
		}
		
		return fileName;
	}
}
