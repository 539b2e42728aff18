/*
 * Remote RMI contract for an agent that executes a ComponentNode, reports availability, starts AR,
 * sets or clears usage state of devices by udid, and lists its MR devices.
 */
package com.ixvavex.agent.rmiserver;

import com.ixvavex.agent.execute.WorkLine;
import com.ixvavex.agent.vo.ComponentNode;
import com.ixvavex.agent.vo.MRDevice;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ExcuteScriptInterface extends Remote {
	/**
	 * Interface fields are implicitly public static final, so this is one HashMap keyed by string
	 * and shared by every implementation in the JVM. Only the reference is final, so the map's
	 * contents can change.
	 */
	public static Map<String, WorkLine> executeMap = new HashMap<String, WorkLine>();

	public ComponentNode excute(ComponentNode node) throws RemoteException;
	
	public int isAvaliable() throws RemoteException;
	
	public void startAR() throws RemoteException;
	
	public String setUsingState(String[] udids, int state) throws RemoteException;
	
	public List<MRDevice> getMrDevices() throws RemoteException;
	
	public void clearUsingState() throws RemoteException;

}
