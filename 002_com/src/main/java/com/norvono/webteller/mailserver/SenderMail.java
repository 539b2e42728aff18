/*
 * Sends HTML bug-status notices and suggestion messages over SMTP, either through a queue or at
 * once on the caller's thread. addMailInfo and addMail append a MailInfo to a synchronized list
 * and wake the worker that the constructor starts on a thread pool. That worker takes the head
 * entry, sends it and then removes it. The public send, giveAdvise and test build and send a
 * message directly. Every path turns a MailServer into Properties with getProperties, gets a
 * javax.mail Session from SmtpBean.login, fills the body from a getContext overload and hands the
 * message to Transport.send.
 */
package com.norvono.webteller.mailserver;

import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.MailServer;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IEmailManageDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class SenderMail {
	/**
	 * Used in two places: once when the worker starts, and on every call to the public send, to
	 * read the mail server config. giveAdvise and test use getMailServer instead.
	 */
	private IEmailManageDAO emailMangeDAO = DAOFactory.getInstance().getEmailManageDAO();
	private static Log log = LogFactory.getLog(SenderMail.class);
	private static SenderMail instance = null;
	/**
	 * Monitor the worker waits on while the queue is empty; addMail notifies it after each add.
	 */
	private final Object waitforMailObj = new Object();
	/**
	 * FIFO queue of pending mails. Producers append at the end; only the worker reads and removes
	 * index 0.
	 */
	private final List<MailInfo> readyMailCom = Collections.synchronizedList(new ArrayList<MailInfo>());
	ExecutorService es = null;
	/**
	 * Each construction starts its own worker thread. Callers that go through getInstance share
	 * one lazily built instance, and so one queue and one worker.
	 */
	public SenderMail(){
		es = Executors.newCachedThreadPool();
		mailAutoSend m = new mailAutoSend();
		es.execute(m);
	}
	/**
	 * Synchronized so that two concurrent first calls cannot build two instances, each with its
	 * own worker.
	 */
	public static synchronized SenderMail getInstance(){
		if(instance==null)
			instance = new SenderMail();
		return instance;
	}
	/**
	 * Consumer loop: reads the config once, then repeatedly blocks until the queue is non-empty,
	 * sends the head entry and removes it. send reports failure only by its return value, which is
	 * ignored, so a failed mail is still removed and never retried.
	 */
	private class mailAutoSend implements Runnable{
		
		public void run() {
			boolean isFinished=true;
			MailInfo m = null;
			MailServer mserver=null;
			try {
				// Read only once, so later config changes are not seen by this worker. A null
				// result fails inside send, once for each queued mail.
				mserver = emailMangeDAO.query();
				while(isFinished){
					synchronized(waitforMailObj){
						// A while loop rather than an if re-checks the size after each wakeup,
						// since wait can return while the queue is still empty.
						while(readyMailCom.size()==0){
								waitforMailObj.wait();
						}
					}
					// Read outside the lock. No other code removes entries, so index 0 is still
					// this entry when it is removed after sending.
					m = readyMailCom.get(0);
					send(m,mserver);
					readyMailCom.remove(0);
				}
			} catch (InterruptedException e) {
				log.error(e.getMessage());
				isFinished=false;
				e.printStackTrace();
				log.error(e.getMessage());
			} catch (Exception e) {
				log.error(e.getMessage());
				isFinished=false;
				e.printStackTrace();
				log.error(e.getMessage());
			}
		}
		/**
		 * Queued counterpart of the public send: the bug comes from the MailInfo instead of being
		 * loaded, and the From address is always the server account. Returns false on a null
		 * config, a null address lookup or any exception. Returns true when the message is sent or
		 * when nobody subscribes.
		 */
		private boolean send(MailInfo mailInfo,MailServer mserver) throws Exception {
			boolean flag = false;
			try {
				if(mserver==null)throw new Exception("邮件服务器没有配置或则配置不正确！");
				String[] address = null;
				BugTable bug = mailInfo.getBug();
				BugHistoryRemark bhr = mailInfo.getBhr();
				// In the test case, placeholder bug data is sent to the server's own account,
				// which fills both address slots.
				if(bhr==null){//测试邮件发送
					bhr = new BugHistoryRemark();
					bhr.setBugId(-1);
					bhr.setUsername("test");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					bhr.setDateModified(sdf.format(new Date()));
					bhr.setNewStatus("测试状态");
					bhr.setRemark("邮件测试！");
					bug=new BugTable();
					bug.setAlias("测试bug");
					bug.setBugnewid(-1);
					address=new String[]{mserver.getUser(),mserver.getUser()};
				}else{
				address = getToAddrs(mailInfo.getProjectId(), mailInfo.getUserId(), mailInfo.getPersons());
				if(address==null)return flag;
				}
				//配置信息
				Properties props = getProperties(mserver);
				SmtpBean bean = new SmtpBean();
				bean.login(props);
				Message msg = new MimeMessage(bean.getSession());
				// No subscribed recipient counts as success, even though no message is sent.
				if (address[1]==null||"".equals(address[1])){
					log.error("收件人都没有接受邮件的权限！");
					return true;
				}
				// address[1] is a comma-separated list, and InternetAddress.parse yields one
				// address per entry.
				InternetAddress[] toAddrs = InternetAddress.parse(address[1]);
				msg.setRecipients(Message.RecipientType.TO, toAddrs);
				msg.setFrom(new InternetAddress(mserver.getUser()));
				msg.setSubject("最新bug状态改变通知");
				msg.setSentDate(StringUtil.getNow());
				StringBuffer context = getContext(bug, bhr, mserver);
				Multipart mp = new MimeMultipart();
				MimeBodyPart mbp = new MimeBodyPart();
				mbp.setContent(context.toString(), "text/html; charset=gb2312");
				mp.addBodyPart(mbp);
				msg.setContent(mp);
				// Transport.send uses the Session the message was built with, so the authenticator
				// set up in SmtpBean.login supplies the credentials.
				Transport.send(msg);
				System.out.println("sent ....");
				bean.logout();
				flag = true;
			} catch (MessagingException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				System.out.println("邮件发送失败");
				return false;
			} catch (Exception ex) {
				log
						.error(ex.getMessage());
				log.error(ex.getMessage());
				System.out.println("*********************************");
				System.out.println("邮件服务器连接不上");
				System.out.println("*********************************");
				flag = false;
			}
			return flag;
		}
	}
	public void setMail(MailServer mail){
		
	}
	/**
	 * The add happens outside the lock but the notify happens inside it. The worker checks the
	 * size while holding the same lock, so the wakeup cannot land between its check and its wait.
	 */
	public void addMail(MailInfo mail){
		readyMailCom.add(mail);
		synchronized(waitforMailObj) {
			waitforMailObj.notifyAll();
		}
	}
	/**
	 * 封装邮件信息，压如邮件发送集合
	 * @param projectId 产品id
	 * @param userId 操作人id
	 * @param bhr
	 * @param persons 订阅者id
	 * @param bt
	 * @throws Exception 
	 */
	public synchronized void addMailInfo(Integer projectId,Integer userId,BugHistoryRemark bhr,int[] persons,BugTable bt) throws Exception{
		// Any exception is logged and rethrown to the caller.
		try{
		MailInfo m = new MailInfo();
			m.setProjectId(projectId);
			m.setUserId(userId);
			m.setBhr(bhr);
			m.setPersons(persons);
			m.setBug(bt);
			addMail(m);
		}catch(Exception e){
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		}
	}
	/**
	 * 获取收件人地址与发件人地址
	 * @param projectId 产品id
	 * @param userId 操作人id
	 * @param persons  订阅者id-(influence的ids属性值)
	 * @return address[0]:发件人邮箱地址	address[1]:收件人邮箱地址
	 */
	private String[] getToAddrs(int projectId,Integer userId,int[] persons) {
		// Both slots start null. On a query error null is returned, and the session is still closed.
		String[] address = new String[2];
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			StringBuffer sb = new StringBuffer();
			StringBuffer sql = new StringBuffer();
			// Selects id, email and isBookMail for the given users in the project. The ids are
			// appended with a comma after each, and the last comma is then dropped; for example,
			// persons {3,8} gives "in(3,8)".
			if(persons!=null){
				sql.append("SELECT DISTINCT(su.id),su.user_email,sur.isBookMail FROM sys_user su INNER JOIN sys_user_role sur ON su.id=sur.user_id WHERE sur.project_id=")
				.append(projectId).append(" and sur.user_id in(");
				int len = persons.length;
				for(int i=0;i<len;i++){
					sql.append(persons[i]+",");
				}
				sql.deleteCharAt(sql.length()-1);
				sql.append(")");
			}
			List<Object[]> list = session.createSQLQuery(sql.toString()).list();
			if(list!=null){
				Object[] o;
				// A row fills the sender slot when its id equals the operator's, and adds its
				// email to the recipients only when isBookMail is 1. For example, rows (5,e5,1),
				// (7,e7,0), (9,e9,1) with userId 7 give address[0]=e7 and address[1]="e5,e9".
				for(int i=0;i<list.size();i++){
					o=list.get(i);
					if(userId.toString().equals(o[0].toString()))
						address[0]= o[1].toString();
					if(1==Integer.parseInt(o[2].toString())){
						sb.append(o[1].toString()+",");
					}
				}
				// Drops the trailing comma. With no subscribing row, address[1] stays null, which
				// the senders treat as no recipients; address[0] stays null when the operator is
				// not among the rows.
				if(sb.length()>0)address[1]=sb.deleteCharAt(sb.length()-1).toString();
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			return null;
		}finally{
			if (session != null) session.close();
		}
		return address;
	}
	/**
	 * Hibernate get returns null when no row has the id, and the given session must still be open.
	 */
	public BugTable getBugTable(Integer bugId,Session session){
		return (BugTable) session.get(BugTable.class, bugId);
	}
	/**
	 * Sends on the caller's thread. It reads the config through the DAO on each call and opens a
	 * Hibernate session for the bug lookup. The finally block closes that session on every path,
	 * including the early returns. Results match the queued send: false on failure or a null
	 * address lookup, true when sent or when nobody subscribes.
	 */
	public boolean send(int projectId,int userId,BugHistoryRemark bhr,int[] persons) throws Exception {
		boolean flag = false;
		Session ses = null;
		try {
			MailServer mserver = emailMangeDAO.query();
			if(mserver==null)throw new Exception("邮件服务器没有配置或则配置不正确！");
			System.out.println(mserver.getProtocol());
			System.out.println(mserver.getHost());
			System.out.println(mserver.getUser());
			System.out.println(mserver.getAuth());
			System.out.println(mserver.getPort());
			ses = HibernateSessionFactory.getSession();
			String[] address = null;
			BugTable bug = null;
			if(bhr==null){//测试邮件发送
				bhr = new BugHistoryRemark();
				bhr.setBugId(-1);
				bhr.setUsername("test");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				bhr.setDateModified(sdf.format(new Date()));
				bhr.setNewStatus("测试状态");
				bhr.setRemark("邮件测试！");
				bug=new BugTable();
				bug.setAlias("测试bug");
				bug.setBugnewid(-1);
				address=new String[]{mserver.getUser(),mserver.getUser()};
			}else{
			address = getToAddrs(projectId, userId, persons);
			if(address==null)return flag;
			// When no bug row exists, bug is null and building the content fails on it; the
			// general catch then returns false.
			bug = getBugTable(bhr.getBugId(),ses);
			}
			//配置信息
			Properties props = getProperties(mserver);
			SmtpBean bean = new SmtpBean();
			bean.login(props);
			Message msg = new MimeMessage(bean.getSession());
			if (address[1]==null||"".equals(address[1])){
				log.error("收件人都没有接受邮件的权限！");
				return true;
			}
			InternetAddress[] toAddrs = InternetAddress.parse(address[1]);
			msg.setRecipients(Message.RecipientType.TO, toAddrs);
			// address[0] is the operator's email, or the server account when the operator was not
			// among the subscribers queried.
			msg.setFrom(new InternetAddress(address[0] != null ? address[0] : mserver.getUser()));
			msg.setSubject("最新bug状态改变通知");
			msg.setSentDate(StringUtil.getNow());
			StringBuffer context = getContext(bug, bhr, mserver);
			Multipart mp = new MimeMultipart();
			MimeBodyPart mbp = new MimeBodyPart();
			mbp.setContent(context.toString(), "text/html; charset=gb2312");
			mp.addBodyPart(mbp);
			msg.setContent(mp);
			Transport.send(msg);
			System.out.println("sent ....");
			bean.logout();
			flag = true;
		} catch (MessagingException e) {
			log.error(e.getMessage());
			System.out.println("邮件发送失败");
			e.printStackTrace();
			String mes = e.getLocalizedMessage();
			System.out.println(mes);
			return false;
		} catch (Exception ex) {
			log
					.error(ex.getMessage());
			ex.printStackTrace();
			System.out.println("*********************************");
			System.out.println("收件人email地址不正确");
			System.out.println("*********************************");
			flag = false;
		}finally{
			if (ses != null) ses.close();
		}
		return flag;
	}
	/**
	 * Sends a suggestion from and to the account of getMailServer's fixed config, not the DAO
	 * config. Being synchronized, calls on one instance send one at a time. Any exception gives
	 * false.
	 */
	public synchronized boolean giveAdvise(String userName,String host,String title,String content){
		try {
			MailServer mserver = getMailServer();
			System.out.println(mserver.getProtocol());
			System.out.println(mserver.getHost());
			System.out.println(mserver.getUser());
			System.out.println(mserver.getAuth());
			System.out.println(mserver.getPort());
			System.out.println(".........邮件发送");	
			//配置信息
			Properties props = getProperties(mserver);
			SmtpBean bean = new SmtpBean();
			bean.login(props);
			Message msg = new MimeMessage(bean.getSession());
			InternetAddress[] toAddrs = InternetAddress.parse(mserver.getUser());
			msg.setRecipients(Message.RecipientType.TO, toAddrs);
			msg.setFrom(new InternetAddress(mserver.getUser()));
			msg.setSubject("客户建议收集");
			msg.setSentDate(StringUtil.getNow());
			StringBuffer context = getContext(userName, host, title, content);
			Multipart mp = new MimeMultipart();
			MimeBodyPart mbp = new MimeBodyPart();
			mbp.setContent(context.toString(), "text/html; charset=gb2312");
			mp.addBodyPart(mbp);
			msg.setContent(mp);
			Transport.send(msg);
			System.out.println("...............发送成功");
			bean.logout();
		} catch (MessagingException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			System.out.println("邮件发送失败");
			return false;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * 邮件内容
	 * @param bug
	 * @param bhr
	 * @param mserver
	 * @return
	 */
	public StringBuffer getContext(BugTable bug,BugHistoryRemark bhr,MailServer mserver){
		StringBuffer context = new StringBuffer();
		context.append(
				"<table width='90%' border='0' align='center' cellpadding='0' cellspacing='0' bordercolor='#FFFFFF'>" +
				"<tr><td colspan='6'><b>bug相关信息</b></td>")
				.append("<tr><td width='15%'>缺陷名</td><td width='8%'>BUG_ID</td><td width='10%'>操作人</td><td width='10%'>修改状态</td><td width='25%'>最后修改时间</td><td width='*'>备注</td></tr>")
				.append("<tr><td>").append(escapeHtml(bug.getAlias())).append("</td>")
				.append("<td>").append(bug.getBugnewid()).append("</td>")
				.append("<td>").append(escapeHtml(bhr.getUsername())).append("</td>")
				.append("<td>").append(escapeHtml(bhr.getNewStatus())).append("</td>")
				.append("<td>").append(escapeHtml(bhr.getDateModified())).append("</td>")
				.append("<td>").append(escapeHtml(bhr.getRemark())).append("</td>")
				.append("</tr></table>")
				.append("<a href='http://").append(mserver.getUrl())
				.append("' target='_blank'>" +
						"<Strong><font color='blue'>进入系统</font></Strong>" +
						"</a>");
		return context;
	}
	/**
	 * 建议邮件内容
	 * @param userName
	 * @param host
	 * @param title
	 * @param content
	 * @return
	 */
	public StringBuffer getContext(String userName,String host,String title,String content){
		// Each argument is escaped and placed in its own labelled two-column row.
		StringBuffer context = new StringBuffer();
		context.append(
				"<table width='100%' border='0' align='center' cellpadding='0' cellspacing='0' bordercolor='#FFFFFF'>" +
				"<tr><td colspan='2'><b>建议信息</b></td>")
				.append("<tr><td width='15%'>用户：</td><td width='80%'>").append(escapeHtml(userName)).append("</td></tr>")
				.append("<tr><td width='15%'>IP：</td><td width='80%'>").append(escapeHtml(host)).append("</td></tr>")
				.append("<tr><td width='15%'>主题：</td><td width='80%'>").append(escapeHtml(title)).append("</td></tr>")
				.append("<tr><td width='15%'>内容：</td><td width='80%'>").append(escapeHtml(content)).append("</td></tr>")
				.append("</table>");
		return context;
	}
	/**
	 * Replaces the five HTML-special characters; for example, "a<b & c" becomes "a&lt;b &amp; c".
	 * Null stays null.
	 */
	private static String escapeHtml(Object value){
		if(value==null)return null;
		String s = value.toString();
		// Sized for the unescaped text; the builder grows when entities make the result longer.
		StringBuilder out = new StringBuilder(s.length());
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			switch(c){
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	/**
	 * 配置信息
	 * @param mserver
	 * @return
	 */
	public Properties getProperties(MailServer mserver){
		// Maps MailServer fields onto the smtp keys that SmtpBean.login reads back.
		// Properties.setProperty rejects null values, so any null field throws
		// NullPointerException, which the calling method's catch handles.
		Properties props = new Properties();
		props.setProperty("mail.send.protocol", mserver.getProtocol());
		props.setProperty("mail.smtp.host", mserver.getHost());
		props.setProperty("mail.smtp.user", mserver.getUser());
		props.setProperty("mail.smtp.pass", mserver.getPassword());
		// Always true, so with protocol smtp, login always builds a session with an authenticator.
		props.setProperty("mail.smtp.auth", "true");
		//value为false，使用明文传输，否则使用加密传输。
		props.setProperty("mail.smtp.ssl.enable", mserver.getAuth());
		props.setProperty("mail.smtp.port", mserver.getPort());
		return props;
	}
	/**
	 * Sends one test message through getMailServer's fixed config, with From and To both set to
	 * that account. Exceptions are only logged, and nothing is returned.
	 */
	public void test(){
		//测试邮件
		BugTable bug = null;
		try {
			MailServer mserver = getMailServer();
			BugHistoryRemark bhr = new BugHistoryRemark();
			bhr.setBugId(-1);
			bhr.setUsername("test");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			bhr.setDateModified(sdf.format(new Date()));
			bhr.setNewStatus("测试状态");
			bhr.setRemark("邮件测试！");
			bug=new BugTable();
			bug.setAlias("测试bug");
			bug.setBugnewid(-1);
			String[] address = new String[]{mserver.getUser(),mserver.getUser()};
			//配置信息
			Properties props = getProperties(mserver);
			SmtpBean bean = new SmtpBean();
			bean.login(props);
			Message msg = new MimeMessage(bean.getSession());
			if (address[1]==null||"".equals(address[1])){
				System.out.println("收件人都没有接受邮件的权限！");
			}
			InternetAddress[] toAddrs = InternetAddress.parse(address[1]);
			msg.setRecipients(Message.RecipientType.TO, toAddrs);
			msg.setFrom(new InternetAddress(address[0]));
			msg.setSubject("最新bug状态改变通知");
			msg.setSentDate(new Date());
			StringBuffer context = getContext(bug, bhr, mserver);
			Multipart mp = new MimeMultipart();
			MimeBodyPart mbp = new MimeBodyPart();
			mbp.setContent(context.toString(), "text/html; charset=gb2312");
			mp.addBodyPart(mbp);
			msg.setContent(mp);
			Transport.send(msg);
			System.out.println("sent ....");
			bean.logout();
		} catch (Exception ex) {
			log
					.error(ex.getMessage());
			System.out.println("收件人email地址不正确");
			ex.printStackTrace();
		}
	}
	/**
	 * Fixed config used by giveAdvise and test. Its auth value reaches mail.smtp.ssl.enable
	 * through getProperties, while mail.smtp.auth is set to true separately.
	 */
	private MailServer getMailServer(){
		 MailServer server=new MailServer();
		 server.setProtocol("smtp");
		 server.setHost("mail.example");
		 server.setUser("mailer@mail.example");
		 server.setPassword("PASSWORD_PLACEHOLDER");
		 server.setAuth("true");
		 server.setPort("25");
		 return server;
	}
	/**
	 * Splits on a literal '[' (escaped because split takes a regex) and prints each piece: aaaaaa,
	 * a]a and a.
	 */
	public static void main(String[] args) {
		String str = "aaaaaa[a]a[a";
		String[] strs = str.split("\\[");
		for(int i=0;i<strs.length;i++){
			System.out.println(strs[i]);
		}
	}
}
