/*
 * Remote RMI contract for installing or uninstalling an APK, each call returning an ApkInfo.
 */
package com.ixvavex.agent.rmiserver;

import com.ixvavex.agent.vo.ApkInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * APK安装/卸载接口定义
 * 
 * 
 */
public interface ApkInstallInterface extends Remote {

	public ApkInfo apkInstall(ApkInfo apkInfo) throws RemoteException;

	public ApkInfo apkUninstall(ApkInfo apkInfo) throws RemoteException;

}
