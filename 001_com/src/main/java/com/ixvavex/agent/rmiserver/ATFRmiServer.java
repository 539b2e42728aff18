/*
 * Remote RMI contract through which a client queues an execution list, fetches its projects with
 * their components, and syncs uploaded components.
 */
package com.ixvavex.agent.rmiserver;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * ATFRmiServer interface for a ATFRmiServer
 * 
 *
 */
public interface ATFRmiServer extends Remote {

	public boolean insertExecList(String str) throws RemoteException;
	
	public String synGetProjectListbyUser(String json) throws RemoteException;
	
	public String synAddComs(String json) throws RemoteException;
}
