/*
 * Makes one manual call to an agent: it looks up the object bound as "ExcuteScript" in the RMI
 * registry on localhost port 2008, builds a ComponentNode with three data items and case settings,
 * and sends it to excute.
 */
package com.ixvavex.agent.execute;

import com.ixvavex.agent.rmiserver.ExcuteScriptInterface;
import com.ixvavex.agent.vo.ComponentNode;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.HashMap;
import java.util.Map;

public class RMIClient {
	public static void main(String[] args) {
		try {
			String hostName="localhost";
			int port=2008;
			Registry registry = LocateRegistry.getRegistry(hostName, port);			
			ExcuteScriptInterface excuteScriptImpl = (ExcuteScriptInterface) registry
						.lookup("ExcuteScript");
			ComponentNode node = new ComponentNode();		
			node.setClazz("clazz");
			Map dataItem= new HashMap();
			dataItem.put("a", "1");
			dataItem.put("b", "2");
			dataItem.put("c", "3");
			node.setDataItem(dataItem);
			node.setFilePath("E:\\javaworkspace\\rpc\\TestLab\\WebContent\\file\\6\\components\\1532590330602");
			node.setName("tc");
			node.setProjectId(6);
			node.setScriptName("6_1532590330602_test");
			node.setWlType(2);
			
			// The node returned by the remote call is discarded, so the only visible outcome is
			// whether a message gets printed.
			excuteScriptImpl.excute(node);
			
		
		} catch (Exception e) {
			// Every failure, from the registry lookup to the remote call, is reduced to its
			// message on stdout.
			System.out.println(e.getMessage());
		}

	}
	
}
