/*
 * Reaches a remote agent over Java RMI at a given host and port and caches two remote stubs, one
 * that runs test scripts and one that installs or uninstalls APKs. The registry is located once,
 * on first use, and each stub is looked up lazily; a failed lookup leaves the stub null so the
 * next call looks it up again. executeNode copies a ComponentTreeNode's fields into the shared
 * runNode, sends it to the remote executor and copies the returned results back onto the tree
 * node. It may pass performance data to an EXTExecutorService, and it clears runNode before
 * returning.
 */
package com.ixvavex.agent.execute;

import com.ixvavex.agent.rmiserver.ApkInstallInterface;
import com.ixvavex.agent.rmiserver.ExcuteScriptInterface;
import com.ixvavex.agent.vo.ApkInfo;
import com.ixvavex.agent.vo.ComponentNode;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.EXTExecutorService;
import com.lormeria.component.ComponentTreeNode;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;

import org.apache.log4j.Logger;

public class RemoteExecute {
	private Logger log = Logger.getLogger(RemoteExecute.class );
	private String ip;
	private String port;
	private ExcuteScriptInterface excuteScriptImpl=null;
	private ApkInstallInterface apkInstallImpl=null;
	private Registry registry;
	  /**
	   * Reused by every executeNode call; it is refilled at the start of each call and cleared at
	   * the end.
	   */
	  ComponentNode runNode= new ComponentNode();
	public RemoteExecute(String ip, String port) {
		this.ip=ip;
		this.port=port;
	}
	/**
	 * LocateRegistry.getRegistry does not contact the host, so an unreachable agent only fails at
	 * the first lookup; a non-numeric port throws NumberFormatException here.
	 */
	public Registry getRegistry( ) throws RemoteException {
		if(registry==null){
			registry = LocateRegistry.getRegistry(ip, Integer.parseInt(port),
				new RMIClientSocketFactory(){
					@Override
					public Socket createSocket(String host, int port) throws IOException {
						Socket socket = new Socket();
						// A 2000 ms connect timeout makes an unreachable agent fail after about
						// two seconds rather than after the system default.
						socket.connect(new InetSocketAddress(host, port), 2000);
						return socket;
					}
			});
		}
		return registry;
	}
	
	/**
	 * Any failure, such as a bad port, an unreachable registry or an unbound name, is logged and
	 * returns null, so callers must check for null.
	 */
	public ExcuteScriptInterface getExcuteScriptInterface(){
		try {
			Registry registry= getRegistry();
			if(excuteScriptImpl==null){
				excuteScriptImpl = (ExcuteScriptInterface) registry.lookup("ExcuteScript");
			}
		} catch (Exception ex) {
			Logger.getLogger(RemoteExecute.class).error(ex.getMessage());
			excuteScriptImpl=null;
		}
		return excuteScriptImpl;
	}
	
	
	public ApkInstallInterface getApkInstallInterface(){
		try {
			Registry registry= getRegistry();
			if(apkInstallImpl==null){
				apkInstallImpl = (ApkInstallInterface) registry.lookup("ApkInstall");
			}
		} catch (Exception e) {
			Logger.getLogger(RemoteExecute.class).error(e.getMessage());;
			apkInstallImpl=null;
		}
		return apkInstallImpl;
	}
	
	
	
	
	/**
	 * 执行测试，返回执行结果
	 */
	public int executeNode(ComponentTreeNode node, String devicesId) throws RemoteException{
		int state=0;
	
		runNode.setScriptName(node.getScriptName());
		runNode.setDataItem(node.getAllDataItems());
		runNode.setName(node.getName());
		runNode.setClazz(node.getClazz());
		runNode.setDevicesId(devicesId);
		runNode.setWlType(node.getWLType());
		
		// The cached stub is reused across calls; it is looked up only when none is held.
		if(excuteScriptImpl==null){
			 excuteScriptImpl= getExcuteScriptInterface();
		}
		
		// One retry: on any exception the cached stub is dropped and looked up afresh, and excute
		// is called once more; a second failure is not caught here.
		try{
			// runNode is replaced by the node the remote side returns, which carries the data
			// items, logs, images and run state.
			runNode= excuteScriptImpl.excute(runNode);
		}catch(Exception ex){
			 excuteScriptImpl=null;
			 excuteScriptImpl= getExcuteScriptInterface();
			 runNode= excuteScriptImpl.excute(runNode);
		}
		
		log.info(runNode.getDevicesId());
		node.setDataItem(runNode.getDataItem());
		node.setPerformance(runNode.getPerformance());
		node.logResult(runNode.getLogmsg(), runNode.getErrmsg(), runNode.getImgnames(),runNode.getImgs(), runNode.getFiles(), runNode.getVideos(), runNode.getLognames(),runNode.getLogs());
		// The state is read before runNode is cleared below.
		state = runNode.getRunState();
		
		//转移性能数据
		if(node.getAutoType()==3||node.getPerformance("inittime") != null ){
			EXTExecutorService exectorService= ServiceFactory.getInstance().getEXTExecutorServiceImpl();
				exectorService.addAppPerformance(node,runNode,devicesId);		
		}
		
		runNode.clear();
		return state;
	}


	public int checkWorkLineAvaitable() throws RemoteException {
		if(excuteScriptImpl==null){
			 excuteScriptImpl= getExcuteScriptInterface();
		}
		// Returns 0 when no script stub could be obtained, so an unreachable agent reads as
		// unavailable instead of throwing.
		return excuteScriptImpl==null?0:excuteScriptImpl.isAvaliable();
	}
	
	/**
	 * Returns the given apkInfo unchanged when the stub is unavailable or the remote call throws.
	 */
	public ApkInfo apkBatchInstall(ApkInfo apkInfo) {
		ApkInfo  result= apkInfo;
		 try {
			ApkInstallInterface apkInstallImpl = getApkInstallInterface();
			if(apkInstallImpl!=null){
				result=apkInstallImpl.apkInstall(apkInfo);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		 return result;
	}
	
	public ApkInfo apkBatchUnInstall(ApkInfo apkInfo) {
		ApkInfo  result= apkInfo;
		 try {
			ApkInstallInterface apkInstallImpl = getApkInstallInterface();
			if(apkInstallImpl!=null){
				result=apkInstallImpl.apkUninstall(apkInfo);
			}
		} catch (RemoteException  e) {
			e.printStackTrace();
		}
		 return result;
	}

}
