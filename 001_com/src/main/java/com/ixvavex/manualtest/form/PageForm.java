/*
 * Keeps the shared online-user list in step with logins and logouts. addClient registers a new
 * address with ManageUser unless accessSystemTmp is 7 or the address is already listed. The
 * removeClient methods record the logout time through LoginHistoryDeal and drop the user from
 * ManageUser. License checks go through CheckControl, and the session-binding callbacks do
 * nothing.
 */
package com.ixvavex.manualtest.form;

import com.allarel.struts.controller.CheckControl;
import com.allarel.struts.controller.EncodingActionServlet;
import com.allarel.struts.controller.ICheckControl;
import com.allarel.struts.controller.ManageUser;
import com.lormeria.cbod.flex.synchornized.LoginHistoryDeal;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * 在线用户登录、登出管理
 */
public class PageForm  implements HttpSessionBindingListener {
	
	public ICheckControl icheck = CheckControl.getInstance();

	/**
	 * 用户ip地址
	 */
	private String address;
	
	public PageForm() {
	}
	
	public void addClient(String address, String MD5, String name, int accessSystemTmp,int projectId ) {
		// 如果为控台登陆则不记录
		if (name==null) return ;
		// The shared list is created lazily here; getClientSize reads its size directly and throws
		// if no call has created it yet.
		if(EncodingActionServlet.list == null){
			EncodingActionServlet.list =new ArrayList<>();
		}
		
		boolean isOnline =  false;
		// 管理员登录不加入在线用户列表
		if (accessSystemTmp != 7) {
			for (int j=0; j<EncodingActionServlet.list.size(); j++) {
				// 判断用户是否已登录
				if (address.equals(EncodingActionServlet.list.get(j)[0].toString())) {
					isOnline = true;
				}
			}
		}
		if ((!isOnline) && accessSystemTmp != 7) {
			// 将已登录用户信息记录到全局变量
			ManageUser.addUser(address, MD5, name);
		}
	}

	public void removeClient(HttpServletRequest req) {

		// 在在线用户列表中删除该用户
		removeClient(req.getRemoteAddr());
	}

	public void removeClient(String ipadress) {
		// 数据库登出业务处理
		LoginHistoryDeal.LogoutTime(ipadress);
		// 控台登出业务处理
		ManageUser.removeUser(ipadress);
	}
	
	public void removeClientBySessionId(String sessionId) {
		// 控台登出业务处理
		String userIp=ManageUser.removeUserBySessionId(sessionId);
		//清空登陆日志 session 过期
		if(!"".equals(userIp)){
			System.out.println(userIp+" 用户操作过期，已退出系统！");
			System.out.println("系统中存在的人数为："+EncodingActionServlet.list.size());

			LoginHistoryDeal.LogoutTime(userIp);
		}
	}

	public synchronized boolean addClientAfterCheckLicense(String address, String MD5, String name,
			int accessSystemTmp,int projectId ) throws Exception {	
		// Returns false only when accessSystemTmp is not 7 and the license check returns 1; with 7
		// it always returns true. It synchronizes on this instance and reads
		// EncodingActionServlet.icheck, not this class's icheck field.
		if(accessSystemTmp!=7 && EncodingActionServlet.icheck
				.checkLicenseIsAvaliable() == 1){
			return false;
		}
		return true;
	}

	public static int checkLicenseIsAvaliable(String address, String MD5, String name) {
		// Returns 0 when checkLicenseAvaliable is false, 1 when both checks return true, and 2
		// when only the count check returns false.
		if(CheckControl.getInstance().checkLicenseAvaliable()){			
			if(CheckControl.getInstance().checkLicenseNumAvaliable(address,MD5,name)){
				return 1;
			}else{
				return 2;
			}			
		}
		return 0;
	}
	
	public int getClientSize() {		
		return EncodingActionServlet.list.size();
	}

	@Override
	public void valueBound(HttpSessionBindingEvent arg0) {

	}

	@Override
	public void valueUnbound(HttpSessionBindingEvent arg0) {
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

}
