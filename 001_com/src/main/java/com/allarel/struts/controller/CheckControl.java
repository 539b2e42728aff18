/*
 * Decides whether a request or login may go ahead under the license that JniServerImpl reports,
 * and how many users may be online at once. Every check builds a fresh JniServerImpl. The online
 * users are the shared static EncodingActionServlet.list, whose Object[] entries hold the client
 * IP at index 0. When StringUtilInitData.validateFlag is 1 or isCloudVersion is 1,
 * checkLicenseAvaliable, checkLicenseNumAvaliable and getType skip the license entirely.
 * CheckLiscence returns -1 for an invalid license, 0 when over the user limit and 1 to allow, and
 * it records the online count in the session attribute currentOnLineCount.
 */
package com.allarel.struts.controller;

import com.allarel.bean.UsrBean;
import com.ixvavex.jniImpl.JniServerImpl;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CheckControl extends ProductBaseInfo implements ICheckControl {
	/**
	 * Set on the first getInstance call; EncodingActionServlet builds its own CheckControl with
	 * new instead of using this one.
	 */
	public static ICheckControl instance;
	/** 获取校验实例,首次调用时创建.*/
	public static ICheckControl getInstance() {
		if (instance == null) {
			System.out.println(".........初始化校验");
			instance = new CheckControl();
		}
		return instance;
	}

	/**
	 * 检查license是否过期.
	 * @return
	 */
	public boolean checkLicenseAvaliable(){
		//获取校验标志和是否为云部署标志
		if(StringUtilInitData.validateFlag==1 || StringUtilInitData.isCloudVersion==1) {
			return true;
		}
		JniServerImpl objJni = getJniServerImpl();
		boolean bool = getJniServerValid(objJni)==1;
		if(bool) {
			return true;
		}
		return false;
	}

	/**
	 * 当前登陆人数已经达到license上限时返回false,其它返回true.(单机部署)
	 * @param requestIp 每次登陆的ip
	 * @param session 每次登陆的session
	 * @param userName 用户名
	 * @return boolean
	 */
	public synchronized boolean checkLicenseNumAvaliable(String requestIp,String session,String userName){
		//获取校验标志和是否为云部署标志
		boolean bool=false;
		if(StringUtilInitData.validateFlag==1||StringUtilInitData.isCloudVersion==1) {
			return true;
		}
		JniServerImpl objJni = getJniServerImpl();
		// The test is >=, so with a limit of 5 the login is refused as soon as 5 users are listed,
		// before any IP lookup.
		if(getCurrentLoginUser().size()>=objJni.getLicCount()){
			return bool;
		}
		String Ip=requestIp;
		// The IP is passed to ManageUser.addUser only when it is not already in the shared list,
		// so a repeat IP is not passed on again.
		int k = checkIpIsExit(Ip);
		if(k==-1){
			ManageUser.addUser(Ip,session,userName);
		}
		return true;
	}

	/**
	 * Returns -1 when the license is not valid, otherwise the 0 or 1 worked out by dealIpExist; on
	 * 1 it also refreshes currentOnLineCount in the session.
	 */
	public int CheckLiscence(HttpServletRequest request) {
		JniServerImpl objJni = getJniServerImpl();
		boolean bool = getJniServerValid(objJni)!=1;
		if (bool) return -1;
		if(dealIpExist(request,objJni)==0){
			return 0;
		}
		addCurrentUser(request);
		return 1;
	}
	
	/**
	 * Skips the validity check. removeExtraUserPublic always gives 2 and checkNewUserPublic always
	 * gives 1, so dealIpExistPublic returns 1 and so does this method.
	 */
	public int CheckLiscencePublic(HttpServletRequest request) throws Exception{
		if(dealIpExistPublic(request)==0){
			return 0;
		}
		addCurrentUser(request);
		return 1;
	}
    /**
     * 判断当前登陆人数是否已经达到上限
     * @return
     */
    public int checkLicenseIsAvaliable() {
    	JniServerImpl objJni = getJniServerImpl();
    	boolean bool = objJni.getType().equals("ATF:Free;");
    	//首选判断是否为免费版,如果是免费版登陆人数不做限制,如果是其它版本登陆按照许可证要求来限制登陆人数
    	if(!bool && getCurrentLoginUser().size()>=objJni.getLicCount()){
	   		 return 1; //正式版说明登陆人数已经达到上限
		}else{
			return 0;//免费版随意登陆 
		}
    }

	private int checkIpIsExit(HttpServletRequest request){
		return checkIpIsExit(request.getRemoteAddr());
	}
	/**
	 * Returns the index of the last entry whose element 0 equals the IP, or -1; for entries a, b,
	 * a and IP a the answer is 2.
	 */
	private int checkIpIsExit(String  ip){
		int k = -1;
		List list = getCurrentLoginUser();
		if (list==null||list.size() == 0) return k;
		for (int i = 0; i < getCurrentLoginUser().size(); i++) {
			Object[] userInfo = (Object[])getCurrentLoginUser().get(i);
			if (ip.equals(userInfo[0].toString()))
				k = i;
		}
		return k;
	}

	
	/**
	 * Acts only when the list holds more users than the limit: it returns 0 if this IP is the last
	 * entry and 1 if it sits earlier, otherwise 2. With limit 2, three entries and k 2 it returns
	 * 0, and k 0 gives 1.
	 */
	private int removeExtraUser(HttpServletRequest request,JniServerImpl objJni,int k){
		if (getCurrentLoginUser().size() > objJni.getLicCount()) {//License超过额度
			if (k == getCurrentLoginUser().size() - 1) {//在Session中记录最新的正在登录信息,便于在被踢出登录时告诉用户失败原因
				HttpSession session = request.getSession();
				session.setAttribute("currentOnLineCount", getCurrentLoginUser().size());
				return 0;
			} else {
				return 1;
			}
		}else{
			return 2;
		}
	}

	
	private int removeExtraUserPublic(HttpServletRequest request,int k){
		return 2;
	}

	/**
	 * Uses > rather than the >= in checkLicenseNumAvaliable: with limit 2, two listed users still
	 * get 1 and three get 0. The count is written to the session in both cases.
	 */
	private int checkNewUser(HttpServletRequest request,JniServerImpl objJni){
		HttpSession session = request.getSession();
		if (getCurrentLoginUser().size() > objJni.getLicCount()) {
			session.setAttribute("currentOnLineCount", getCurrentLoginUser().size());
			return 0;
			} else {
			session.setAttribute("currentOnLineCount", getCurrentLoginUser().size());
			return 1;
		}
	}
	
	private int checkNewUserPublic(HttpServletRequest request){
		HttpSession session = request.getSession();
		session.setAttribute("currentOnLineCount", getCurrentLoginUser().size());
		return 1;
	}
	
	private List getCurrentLoginUser(){
		return EncodingActionServlet.list;
	}
	
	/**
	 * Maps getValid() to 1 only when it is exactly 1; every other value becomes 0.
	 */
	private int getJniServerValid(JniServerImpl objJni){
		
		if(objJni.getValid()==1){
			return 1;
		}else{
			return 0;
		}
	}
	private JniServerImpl getJniServerImpl(){
		JniServerImpl objJni=new JniServerImpl();
		return objJni;
	}

	/**
	 * Reads the shared list but does not change it. It only refreshes currentOnLineCount, and only
	 * when the session holds a userBean and the list is not empty.
	 */
	private void addCurrentUser(HttpServletRequest request){
		//记录已经登录用户
		UsrBean userBean = (UsrBean) request.getSession().getAttribute("userBean");
		if(userBean==null||getCurrentLoginUser().size()<=0)return;
		HttpSession session = request.getSession();
		session.setAttribute("currentOnLineCount", getCurrentLoginUser().size());
	}

	/**
	 * For a known IP the result of removeExtraUser decides, and a result of 1 runs CheckLiscence
	 * again for the same request, then returns 1. For an unknown IP checkNewUser decides.
	 */
	private int dealIpExist(HttpServletRequest request,JniServerImpl objJni) {
		boolean k = checkIpIsExit(request)>-1;
		if (k) {
			int result = removeExtraUser(request,objJni,checkIpIsExit(request));
			if(result==1){
				CheckLiscence(request);
			}else if(result == 0){
				return 0;
			}
			return 1;
		}
		int result = checkNewUser(request,objJni);
		if(result==0){
			return 0;
		}
		return 1;
	}
	private int dealIpExistPublic(HttpServletRequest request) {
		boolean k = checkIpIsExit(request)>-1;
		if (k) {
			int result = removeExtraUserPublic(request,checkIpIsExit(request));
			if(result==1){
				CheckLiscence(request);
			}else if(result == 0){
				return 0;
			}
			return 1;
		}
		int result = checkNewUserPublic(request);
		if(result==0){
			return 0;
		}
		return 1;
	}

	public static void main(String[] args) {
	}
	/*CheckControl.getInstance().getType();返回0为免费版，返回1为专业版，返回2为企业版*/
	@Override
	public int getType() {
		// Bypass mode reports 1, the same value as the professional license.
		if(StringUtilInitData.validateFlag==1 || StringUtilInitData.isCloudVersion==1) {
			return 1;
		}
		JniServerImpl objJni = getJniServerImpl();
		// Any other type, including null and "ATF:ATF_Free;", gives 2.
		if(! "ATF:Free;".equals(objJni.getType())) {
			if("ATF:ATF_Professional;".equals(objJni.getType())) {
				return 1;
			}
			return 2;
		}
		return 0;
	}
	@Override
	public String getTypeName() {
		JniServerImpl objJni = getJniServerImpl();
		// Looks the type up in the map that ProductBaseInfo's constructor fills; a type not in the
		// map gives null.
		return PRODUCT_NAME.get(objJni.getType());
	}

}
