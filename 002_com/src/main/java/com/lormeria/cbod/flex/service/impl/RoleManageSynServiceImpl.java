/*
 * A lazily created singleton with two jobs. It finds the lowest free workflow id by reading
 * numeric suffixes from the names of files in a directory. It also writes nested dom4j
 * conditions/xor elements that test a "passed"=true attribute for each given activity key, and it
 * sorts a set of integer keys into ascending order.
 */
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

	private static final Log log = LogFactory.getLog(RoleManageSynServiceImpl.class);

	private static  RoleManageSynServiceImpl instance = null;

	/**
	 * Synchronized so that concurrent first calls share a single created instance.
	 */
	public static synchronized RoleManageSynServiceImpl getInstance() {
	    if (instance == null) {
			instance = new RoleManageSynServiceImpl();
		}
		return instance;
	}
	
	/**
	 * 获取当前新的工作流ID
	 * @param filePath
	 * @return
	 */
	public int getWorkflowId(String filePath){
		// Stays 1 when the path does not exist, when listFiles returns null (not a directory), or
		// when an exception is caught.
		int workflowId = 1;
		try{
		File f = new File(filePath);
		if(f.exists()){
		    List<Integer> idList = new ArrayList<Integer>();
		    File[] children = f.listFiles();
		    if(children!=null){
		    	for(File child : children){
		    		// The id is the text between the last underscore and the last dot, so
		    		// "flow_3.xml" yields 3. Names with no underscore are skipped. Names with no
		    		// dot after it, or with non-numeric text there, throw inside the try and are
		    		// skipped too.
		    		int beginIndex = child.getName().lastIndexOf("_");
		    		if (beginIndex < 0) {
						continue;
					}
		    		try {
		    			String id = child.getName().substring(beginIndex + 1,child.getName().lastIndexOf("."));
		    			idList.add(Integer.parseInt(id));
		    		} catch (RuntimeException e) {
		    		}
		    	}
		    }
		    // Picks the smallest positive id not yet taken: existing ids 1, 2 and 4 give 3.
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
	 * Writes conditions/xor for the route: the first key becomes a "passed"=true condition, then
	 * either the one remaining key or a nested conditions/xor built from the rest. Keys 3,5,7 give
	 * xor(3, conditions/xor(5,7)); a single key gives its condition alone. The list passed in is
	 * consumed, since entries are removed from it.
	 */
	private void createConditionNode(Element parentNode,List<Integer> priviousKeyList){
		// An empty list fails at get(0) with IndexOutOfBoundsException.
		if(priviousKeyList.size()==1){
			createConditionNode(parentNode,priviousKeyList.get(0));
			return;
		}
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
	
	/**
	 * A null key throws NullPointerException at toString.
	 */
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
	 * Exchange sort into ascending order, comparing every pair, so {7,3,5} becomes [3,5,7].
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
	}}
