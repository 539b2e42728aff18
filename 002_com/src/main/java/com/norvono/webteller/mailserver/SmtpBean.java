/*
 * Holds the javax.mail Session that senders build messages from, created with an authenticator
 * when the properties ask for one.
 */
package com.norvono.webteller.mailserver;

import java.util.Properties;

import javax.mail.Session;

/**
 * 构造发送邮件的服务器信息
 */
public class SmtpBean {
	private Session session;
	private String protocol;
	public Session getSession(){
		return session;
	}
	/**
	 * Keys are built from mail.send.protocol. With "smtp" it reads mail.smtp.auth, .user and
	 * .pass. Any other protocol finds no auth key and gets a session without credentials.
	 */
	public void login(Properties props){
		protocol = props.getProperty("mail.send.protocol");
		//判断是否使用了加密传输
		if(props.getProperty("mail."+protocol+".ssl.enable","false").equalsIgnoreCase("true")){
			System.out.println("start ssl");
		}
		
		//判断是否启用defaultAuthenticator-validate
		props.getProperty("mail."+protocol+".auth");
		if ("true".equals(props.getProperty("mail."+protocol+".auth"))){  
			System.out.println(".....auth");
			SmtpAuthenticator auth = new SmtpAuthenticator(
					props.getProperty("mail."+protocol+".user"),
					props.getProperty("mail."+protocol+".pass"));          
			session = Session.getInstance(props,auth);
		}else{
			session = Session.getInstance(props);
		}
	}
	/**
	 * Only drops the reference; the Session is not closed here.
	 */
	public void logout(){
		session = null;
	}
}
