package com.lormeria.cbod.flex.service.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.rennotra.engine.Engine;
import org.rennotra.hibernate.mapping.Role;
import org.rennotra.model.Activity;
import org.rennotra.model.Route;
import org.rennotra.model.Status;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;

public class RoleManageSynServiceImpl {

	private static  RoleManageSynServiceImpl instance = null;

	public static  RoleManageSynServiceImpl getInstance() {
	    if (instance == null) {
			instance = new RoleManageSynServiceImpl();
		}
		return instance;
	}
	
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
		String filePath = path.concat("/WEB-INF/BugWorkflow");
		int workflowId = tmpWorkflow.getId();
		if(flowId == 0){
		   //读取指定文件夹,然后计算后xml后面的tag
		   workflowId = getWorkflowId(filePath);
		}else{
		   workflowId = flowId;
		   }
		
		if (workflowId > 0){
			tmpWorkflow.setId(workflowId);
		   //生成定义xml文件
		   String fileName = createEachXML(filePath,tmpWorkflow,roles,roleGroupId);
		   File f = new File(fileName);
		   // createEachXML logs and swallows write failures and still returns the name, so the
		   // engine is configured only when the file is really there.
		   if (f.exists()) {
			Engine.getInstance().configure(f);
		}
		}
			 
		return workflowId;
	}
	
	/**
	 * 获取当前新的工作流ID
	 * @param filePath
	 * @return
	 */
	public int getWorkflowId(String filePath){
		int workflowId = 1;
		try{
		File f = new File(filePath);
		if(f.exists()){
		    List<Integer> idList = new ArrayList<Integer>();
		    File[] children = f.listFiles();
		    if(children!=null){
		    	for(File child : children){
		    		int beginIndex = child.getName().lastIndexOf("_");
		    		if (beginIndex < 0) {
						continue;
					}
		    		String id = child.getName().substring(beginIndex + 1,child.getName().lastIndexOf("."));
		    		idList.add(Integer.parseInt(id));
		    	}
		    }
		    while (idList.contains(workflowId)) {
				workflowId++;
			}
		}
		}catch(Exception ex){
			log.error(ex.getMessage());
			ex.printStackTrace();
		}
		return workflowId;
	}
	
	/**
	 * 生成每一个具体工作流的XML，通过参数传递
	 * 公共部分是角色列表，特殊部分是需要增加的一个工作流定义
	 * @throws Exception
	 */
	
	public String createEachXML(String filePath,Workflow tmpWorkflow,List<Role> roles,int roleGroupId) throws Exception{
		String fileName = "";
		System.out.println("..........生成XML");
		Document doc = DocumentHelper.createDocument();
		// 创建子节点workflow-set
		Element workflowSet = doc.addElement("workflow-set");
		// The xsi prefix is declared as a plain attribute so the schema location,
		// ./simpleworkflow.xsd, resolves relative to the written file.
		workflowSet.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		workflowSet.addAttribute("xsi:noNamespaceSchemaLocation", "./simpleworkflow.xsd");
		
		//1,生成角色列表
		//创建节点  role-set
		Element roleSet = workflowSet.addElement("role-set");
		//通过返回的Role列表生成 每一个role-define节点
		if(roles != null){
		for(Role tmpRole: roles){
			Element role = roleSet.addElement("role-define");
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
			roleGroupIdEle.setText(roleGroupId+"");
			//2-2 定义工作流状态参照
			Element statusSet = workflow.addElement("status-define-set");
			// Statuses are written in the map's own iteration order and are not sorted like the
			// other sections.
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
				Set<Transition> transSet = activity.getTransitions();
				if(transSet != null){
				  for(Transition trans : transSet){
					   Element transTo = activityNode.addElement("transition-to");
					   transTo.addAttribute("target-id", trans.getTargetId().toString());
					   // 'a' marks an activity target and 'r' a route; any other value leaves the
					   // target attribute out.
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
		 					   if(trans.getTRANSITION_TARGET_ACTIVITY() == 'a'){
		 						   transTo.addAttribute("target", "activity");
		 					   }else if(trans.getTRANSITION_TARGET_ACTIVITY() == 'r'){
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
		    		   if(priviousKeyList.size() >0){
		    			   createConditionNode(routeNode,priviousKeyList);
		    		   }
		    		   
		    	   }
		       }
		    }
		}
		System.out.println("..........XML生成成功："+ workflowSet.toString());
		
		XMLWriter formatWriter = null;
		OutputStream out = null;
		try {
			File f = new File(filePath);
			// mkdir creates only the last folder level, not missing parents.
			if(!f.exists()){
				f.mkdir();
			}
			// The file name carries the id between the last "_" and ".xml", the form getWorkflowId
			// parses back. An existing file with this id is deleted and replaced.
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
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			if(out!=null)
				out.close();
			if(formatWriter!=null)
				formatWriter.close();
		}
		
		return fileName;
	}
	
	/**
	 * Writes conditions/xor for the route: the first key becomes a "passed"=true condition, then
	 * either the one remaining key or a nested conditions/xor built from the rest. Keys 3,5,7 give
	 * xor(3, conditions/xor(5,7)). The list passed in is consumed, since entries are removed from
	 * it.
	 */
	private void createConditionNode(Element parentNode,List<Integer> priviousKeyList){
		Element conditionsNode = parentNode.addElement("conditions");
		Element xorNode = conditionsNode.addElement("xor");
		createConditionNode(xorNode,priviousKeyList.get(0));
		priviousKeyList.remove(0);
		if(priviousKeyList.size()>1){
			createConditionNode(xorNode, priviousKeyList);
		}else{
			createConditionNode(xorNode, priviousKeyList.get(0));
		}
	}
	
	private void createConditionNode(Element parentNode,Integer priorityKey){
		Element conditionNode = parentNode.addElement("conditions");
		Element routeActivityNode = conditionNode.addElement("activity-id");
		routeActivityNode.setText(priorityKey.toString());
		Element routeAttributeNode = conditionNode.addElement("attribute-name");
		routeAttributeNode.setText("passed");
		Element routeAttributeValueNode = conditionNode.addElement("attribute-value");
		routeAttributeValueNode.setText("true");
	}
	
	/**
	 * Returns the keys sorted ascending by exchange sort, so activities, next statuses, actors,
	 * routes and previous activities come out in a fixed order whatever the map's iteration order
	 * is; {7,2,5} gives [2,5,7]. A null key throws on intValue().
	 */
	private Integer[] getKeyList(Set<Integer> keySet){
		Integer[] keyArr = new Integer[keySet.size()];
		keySet.toArray(keyArr);
		int len = keySet.size();
		for(int i=0;i<len;i++){
			for(int j=i+1;j<len;j++){
				if(keyArr[i].intValue()>keyArr[j].intValue()){
					Integer tmpKey = keyArr[j];
					keyArr[j] = keyArr[i];
					keyArr[i] = tmpKey;
				}
			}
		}
		return keyArr;
	}
	
}
