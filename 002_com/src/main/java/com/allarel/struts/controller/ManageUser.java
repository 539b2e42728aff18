/*
 * Tracks online users in the shared EncodingActionServlet.list, each entry an array of address,
 * session id and user name. addUser creates the list on first use and drops entries with the same
 * session id before appending. The removal methods look entries up by address or session id, and
 * the single-item methods all lock on the class.
 */
package com.allarel.struts.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 管理在线用户的类
 */
public class ManageUser {
	
	/**
	 * 添加一个用户
	 */
	public synchronized static void addUser(String address,String sessionId,String userName){
		Object[] ob={address,sessionId,userName};
		if (EncodingActionServlet.list==null)
			EncodingActionServlet.list = new ArrayList<Object[]>();
		for (int i = 0; i < EncodingActionServlet.list.size(); i++) {
			Object[] obb = EncodingActionServlet.list.get(i);
			// Objects.equals lets a null session id match a stored null without throwing.
			if (Objects.equals(sessionId, obb[1])) {
				EncodingActionServlet.list.remove(i);
			}
		}

		EncodingActionServlet.list.add(ob);
		System.out.println("欢迎"+address+"登录！");
		System.out.println("系统中存在的人数为：" + EncodingActionServlet.list.size());
	}
	
	
	/**
	 * 删除一个用户
	 */
	public synchronized static void removeUser(String address){
		boolean flag=false;
		int index = -1;
		if (EncodingActionServlet.list==null)return;
		// The loop does not stop early, so index ends at the last matching address and only that
		// entry is removed.
		for(int i = 0; i < EncodingActionServlet.list.size(); i++){
			if (address.equals(EncodingActionServlet.list.get(i)[0].toString())){
				flag = true;
				index = i;
			}
		}
		if (flag) {
			EncodingActionServlet.list.remove(index);
			System.out.println(address+ "已退出系统！");
			System.out.println("系统中存在的人数为：" + EncodingActionServlet.list.size());
		}
	}
	/**
	 * 删除一个用户
	 */
	public synchronized static String removeUserBySessionId(String sessionId){
		String ip = "";
		// An empty string means nothing was found, either because the list is absent or because no
		// entry matched.
		if (EncodingActionServlet.list==null)return ip;
		for(int i = 0; i < EncodingActionServlet.list.size(); i++){
			if (sessionId.equals(EncodingActionServlet.list.get(i)[1].toString())) {
				ip = EncodingActionServlet.list.get(i)[0].toString();
				EncodingActionServlet.list.remove(i);
				break;
			}
		}
		return ip;
	}
	/**
	 * 删除一个用户,根据sessionid
	 */
	public static List<String> removeUserBySessionId(List<String> sessionIds){
		if (sessionIds == null)
			return null;
		// Results keep the input order, with an empty string for each unmatched id; a null input
		// yields null.
		List<String> ips = new ArrayList<String>(sessionIds.size());
		for (int i = 0; i < sessionIds.size(); i++) {
			String ip = removeUserBySessionId(sessionIds.get(i));
			ips.add(ip);
		}
		return ips;
	}
}
