package com.allarel.struts.controller;

import javax.servlet.http.HttpServletRequest;

/**
 * In CheckControl, CheckLiscence returns -1 for an invalid license, 0 when the user limit is
 * exceeded, and 1 to proceed.
 */
public interface ICheckControl {
   /**
   校验License是否已经过期
   * @return
   * @throws Exception
   * */
   public int CheckLiscence(HttpServletRequest request)throws Exception;
   
   /**
    * In CheckControl, this uses the CheckLiscence codes without -1.
    */
   public int CheckLiscencePublic(HttpServletRequest request)throws Exception;

   /**
    * 判断当前登陆人数是否已经达到上限
    * @return
    * @throws Exception
    */
    public int checkLicenseIsAvaliable()throws Exception;
    public  int getType();
    public  String getTypeName();
    public boolean checkLicenseAvaliable();
    /**
     * 判断当前登录人数是否已经达到上限
     * @param ip
     * @param session
     * @param userName
     * @return
     * ture  还有登录人数
     */
     public boolean checkLicenseNumAvaliable(String ip,String session,String userName);
 }
