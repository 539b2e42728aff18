/*
 * Lazily created singleton that caches one RemoteExecute per "ip:port" key, e.g. ip "h1" and port
 * "9000" give "h1:9000". getExector creates and stores an executor on the first request, and after
 * removeExector the next request builds a fresh one.
 */
package com.ralrivo.tc.runner;

import com.ixvavex.agent.execute.RemoteExecute;

import java.util.HashMap;
import java.util.Map;

public class RemotePool {
	private static RemotePool self;
	private Map<String, RemoteExecute> exectorMap = new HashMap<String, RemoteExecute>();
	
	public static RemotePool getInstance() {
		if (self == null)
			self = new RemotePool();		
		return self;
	}
	
	public RemoteExecute getExector(String ip, String port) {
		String key = ip.concat(":").concat(port);
		if (exectorMap.containsKey(key)) {
			return exectorMap.get(key);
		}
		
		RemoteExecute remote = new RemoteExecute(ip, port);
		exectorMap.put(key, remote);
		
		return remote;
	}
	
	public void removeExector(String ip, String port) {
		exectorMap.remove(ip.concat(":").concat(port));
	}
}
