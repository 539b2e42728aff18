/*
 * Sends bug-status, task-result and suggestion mail over SMTP, either queued for one background
 * worker or directly on the caller's thread. The addMailInfo overloads wrap their input into a
 * MailInfo and hand it to addMail, which appends to a synchronized list and notifies a shared
 * monitor. The worker started by the constructor waits on that monitor, sends the head item by its
 * type, then removes it. Every send path turns a MailServer into properties with getProperties,
 * gets a javax.mail Session from SmtpBean.login, adds an HTML body part and calls Transport.send.
 * Bug mail recipients come from getToAddrs, which queries the project's users, and the bug table
 * in the body comes from getContext with every value escaped.
 */
package com.norvono.webteller.mailserver;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.MailServer;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IEmailManageDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.WorkFlowDAO;
import com.lormeria.cbod.servlet.SessionConfigListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 发送邮件的线程
 *
 */
public class SenderMail {

    /**
     * DAO for the stored mail server settings. The worker queries it once when it starts, and
     * giveAdvise queries it on every call; the public send method makes its own DAO instead.
     */
    IEmailManageDAO emailMangeDAO = DAOFactory.getInstance().getEmailManageDAO();
    // log4j
    private Logger log = Logger.getLogger(SenderMail.class);
     /**
      * Lazily created by getInstance. The constructor is public too, and every construction starts
      * its own worker, so sharing this one instance is what keeps a single queue and a single
      * sending thread.
      */
     private static SenderMail instance = null;
    /**
     * Monitor the worker waits on while the queue is empty, and that addMail notifies after each
     * append.
     */
    private final Object waitforMailObj = new Object();
    /**
     * FIFO of mails waiting to be sent: producers append through addMail, and the one worker reads
     * index 0 and removes it only after its send call returns.
     */
    private final List<MailInfo> readyMailCom = Collections.synchronizedList(new ArrayList<MailInfo>());
    
    ExecutorService es = null;
    
    public SenderMail() {
        // A cached pool given one long-running task, so it holds one thread for the worker loop.
        es = Executors.newCachedThreadPool();
        mailAutoSend m = new mailAutoSend();
        es.execute(m);
    }
    /**
     * Synchronized so that two first callers cannot both create an instance and start two workers.
     */
    public static synchronized SenderMail getInstance() {
        if (instance == null) {
            instance = new SenderMail();
        }
        return instance;
    }
    public void setMail(MailServer mail) {
    }
    
    // 异步发送邮件程序
    private class mailAutoSend implements Runnable {

        /**
         * The catches sit outside the while, so an exception from the server query or from a send
         * ends the loop and with it this thread. The server settings are queried once, before the
         * loop, so later changes to the stored configuration do not reach this worker.
         */
        public void run() {
            boolean isFinished = true;
            MailServer mserver;
            try {
                mserver = emailMangeDAO.query();
                while (isFinished) {
                    // 对象空，要求发动任务等待通知
                    synchronized (waitforMailObj) {
                        // A while rather than an if, so a wake-up that still finds the list empty
                        // goes back to waiting.
                        while (readyMailCom.size() == 0) {
                            waitforMailObj.wait();
                        }
                    }
                    // Reading the head without removing it keeps the list non-empty during the
                    // send, so an addMail in the meantime appends behind it.
                    MailInfo m = readyMailCom.get(0);
                    // Type -1 is set by addMailInfo(String, String, String) for every task
                    // result mail. Every other item takes the bug-status path.
                    if (m.getType() == -1) {
                        sendTaskMail(m, mserver);
                    } else {
                        send(m, mserver);
                    }
                    // Removal happens whatever the send returned, so a mail that failed is
                    // dropped, not retried.
                    readyMailCom.remove(0);
                }
            } catch (InterruptedException e) {
                isFinished = false;
                e.printStackTrace();
                SenderMail.this.log.error(e.getMessage());
            } catch (Exception e) {
                isFinished = false;
                e.printStackTrace();
                SenderMail.this.log.error(e.getMessage());
            }
        }
        
        /**
         * 发送邮件
         * @param mailInfo
         * @return
         */
        private boolean sendTaskMail(MailInfo mailInfo, MailServer mserver) throws Exception {
            // The body is the caller's message as given, sent as gb2312 HTML to the
            // comma-separated list in emailUsers. A malformed list makes InternetAddress.parse
            // throw a MessagingException, which gives false.
            boolean flag = false;
            try {
                // A missing server becomes an exception so that the general catch below logs it
                // and the result is false.
                if (mserver == null) {
                    throw new Exception("邮件服务器没有配置或则配置不正确！");
                }
                Properties props = getProperties(mserver);
                
                SmtpBean bean = new SmtpBean();
                bean.login(props);
                
                Message msg = new MimeMessage(bean.getSession());
                
                InternetAddress[] toAddrs = InternetAddress.parse(mailInfo.getEmailUsers());
                msg.setRecipients(Message.RecipientType.TO, toAddrs);
                msg.setFrom(new InternetAddress(mserver.getUser()));
                msg.setSubject("跨项目任务执行完成通知");
                msg.setSentDate(StringUtil.getNow());
                
                String context = mailInfo.getMess();
                MimeMultipart mp = new MimeMultipart();
                MimeBodyPart mbp = new MimeBodyPart();
                mbp.setContent(context, "text/html; charset=gb2312");
                mp.addBodyPart(mbp);
                msg.setContent(mp);
                Transport.send(msg);
                System.out.println("sent ....");
                bean.logout();
                flag = true;
            } catch (MessagingException e) {
                e.printStackTrace();
                System.out.println("邮件发送失败");
                return false;
            } catch (Exception ex) {
                
                SenderMail.this.log.error(ex.getMessage());
                System.out.println("*********************************");
                System.out.println("邮件服务器连接不上");
                System.out.println("*********************************");
                flag = false;
            }
            return flag;
        }
        
        /**
         * 开始邮件服务
         * @param mailInfo
         * @return
         */
        private boolean send(MailInfo mailInfo, MailServer mserver) throws Exception {
            boolean flag = false;
            // -1 marks a test mail with no history record; the attachment lookup below still runs
            // with this id.
            int bugId = mailInfo.getBhr() == null ? -1 : mailInfo.getBhr().getBugId();
            int projectId = mailInfo.getProjectId();
            try {
                if (mserver == null) {
                    throw new Exception("邮件服务器没有配置或则配置不正确！");
                }
                String[] address = null;
                BugTable bug = mailInfo.getBug();
                BugHistoryRemark bhr = mailInfo.getBhr();
                if (bhr == null) {// 如果 BugHistoryRemark为空，表示是测试发送邮件
                    bhr = new BugHistoryRemark();
                    bhr.setBugId(-1);
                    bhr.setUsername("test");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    bhr.setDateModified(sdf.format(new Date()));
                    bhr.setNewStatus("测试状态");
                    bhr.setRemark("邮件测试！");
                    bug = new BugTable();
                    bug.setAlias("测试bug");
                    bug.setBugnewid(-1);
                    // Both slots hold the server user, so a test mail goes from and to the
                    // configured account.
                    address = new String[]{mserver.getUser(), mserver.getUser()};
                } else {
                    // For a real change, recipients come from the project's subscribed users. Null
                    // means the lookup failed, and the method returns false before logging in.
                    address = getToAddrs(mailInfo.getProjectId(), mailInfo.getUserId(), mailInfo.getPersons());
                    if (address == null) {
                        return flag;
                    }
                }
                
                Properties props = getProperties(mserver);
                
                SmtpBean bean = new SmtpBean();
                bean.login(props);
                
                Message msg = new MimeMessage(bean.getSession());
                // This check comes after login, so a change with no subscribed recipients still
                // builds a session; returning true treats it as handled with nothing sent.
                if (address[1] == null || "".equals(address[1])) {
                    SenderMail.this.log.error("收件人都没有接受邮件的权限！");
                    return true;
                }
                InternetAddress[] toAddrs = InternetAddress.parse(address[1]);
                msg.setRecipients(Message.RecipientType.TO, toAddrs);
                // Unlike the public send, the sender here is the server account, not the
                // operator's address.
                msg.setFrom(new InternetAddress(mserver.getUser()));
                msg.setSubject("最新bug状态改变通知");
                msg.setSentDate(StringUtil.getNow());
                
                StringBuffer context = getContext(bug, bhr, mserver);
                MimeMultipart mp = new MimeMultipart();
                // Attachments are read from disk under the web root, per project: realPath, then
                // /file/, the project id and /bug/, then each file's folder and title.
                String path = SessionConfigListener.realPath + "/file/" + mailInfo.getProjectId() + "/bug/";
                MimeBodyPart mbp = new MimeBodyPart();
                mbp.setContent(context.toString(), "text/html; charset=gb2312");
                List<BugFileTable> list = new WorkFlowDAO().getBugFileList(bugId, projectId);
                // 如果有附件
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        MimeBodyPart attch = new MimeBodyPart();
                        DataHandler dh1 = new DataHandler(new FileDataSource(path + "/" + list.get(i).getFolder() + "/" + list.get(i).getTitle())); //读入文件
                        attch.setDataHandler(dh1);
                        String filename1 = dh1.getName();
                        // encodeText puts a non-ASCII file name into MIME encoded-word form so
                        // that mail clients can show it.
                        attch.setFileName(MimeUtility.encodeText(filename1));
                        mp.addBodyPart(attch);
                    }
                    mp.addBodyPart(mbp);
                    mp.setSubType("mixed");
                    msg.setContent(mp);
                    //更新邮件的头信息
                    msg.saveChanges();
                    Transport.send(msg);
                    System.out.println("sent ....");
                    bean.logout();
                    flag = true;
                } else {
                    // No attachment list: the message carries only the HTML body part.
                    mp.addBodyPart(mbp);
                    msg.setContent(mp);
                    Transport.send(msg);
                    System.out.println("sent ....");
                    bean.logout();
                    flag = true;
                }
            } catch (MessagingException e) {
                e.printStackTrace();
                System.out.println("邮件发送失败");
                return false;
            } catch (Exception ex) {
                SenderMail.this.log.error(ex.getMessage());
                System.out.println("*********************************");
                System.out.println("邮件服务器连接不上");
                System.out.println("*********************************");
                flag = false;
            }
            return flag;
        }
    }
    
    /**
     * 将邮件信息加进准备邮件发送的对列
     * @param mail
     */
    public void addMail(MailInfo mail) {
        // The add happens before taking the monitor. Because the worker checks the size and waits
        // while holding the monitor, this notify cannot fall between its check and its wait, so no
        // wake-up is lost.
        readyMailCom.add(mail);
        synchronized (waitforMailObj) {
            waitforMailObj.notifyAll();
        }
    }
    
    /**
     * 将bug状态变更信息封装成邮件，加入发送队列
     *
     * @param projectId 项目的id
     * @param userId 操作人员id
     * @param bhr
     * @param persons 接受邮件人员的id
     * @param bt
     */
    public synchronized void addMailInfo(Integer projectId, Integer userId, BugHistoryRemark bhr, int[] persons, BugTable bt) throws Exception {
        // Only stores the data; recipients are resolved later by the worker, when the mail is
        // sent. No type is set here, while the task overload sets -1 explicitly.
        try {
            MailInfo m = new MailInfo();
            m.setProjectId(projectId);
            m.setUserId(userId);
            m.setBhr(bhr);
            m.setPersons(persons);
            m.setBug(bt);
            addMail(m);
        } catch (Exception e) {
            log.error(e.getMessage());
            throw e;
        }
    }
    
    private String[] getToAddrs(int projectId, Integer userId, int[] persons) {
        // Slot 0 gets the operator's own email when userId is among the returned rows, and slot 1
        // gets the comma-joined emails of rows whose is_book_mail is 1. Example: rows (5, e5, 1),
        // (9, e9, 0), (12, e12, 1) with userId 9 give [e9, "e5,e12"]. A slot stays null when
        // nothing matches.
        String[] address = new String[2];
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            StringBuffer sb = new StringBuffer();
            StringBuffer sql = new StringBuffer();
            if (persons != null) {
                // The ids are concatenated into the IN list with a comma after each, and the last
                // comma is removed after the loop. For persons {3, 8} the query ends "and
                // b.user_id in(3,8)".
                sql.append("select id,email,is_book_mail from testcenter.user_table a inner join testcenter.project_user_list_table b on a.id = b.user_id  where b.project_id =  ").append(projectId).append(" and b.user_id in(");
                int len = persons.length;
                for (int i = 0; i < len; i++) {
                    sql.append(persons[i] + ",");
                }
                sql.deleteCharAt(sql.length() - 1);
                sql.append(")");
            }
            List<Object[]> list = session.createSQLQuery(sql.toString()).list();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    Object[] o = list.get(i);
                    // 如果发件人的姓名和邮箱
                    if (userId.toString().equals(o[0].toString())) {
                        address[0] = o[1].toString();
                    }
                    // is_book_mail is parsed from its text form, so a null in that column throws
                    // and the whole lookup returns null.
                    if (1 == Integer.parseInt(o[2].toString())) {
                        sb.append(o[1].toString() + ",");
                    }
                }
                if (sb.length() > 0) {
                    address[1] = sb.deleteCharAt(sb.length() - 1).toString();
                }
                return address;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // The session is closed on every path, the early return inside the try included.
            if (session != null) {
                session.close();
            }
        }
        return address;
    }
    
    public BugTable getBugTable(Integer bugId, Session session) {
        // Hibernate's get returns null when no row has that id.
        return (BugTable) session.get(BugTable.class, bugId);
    }
    
    /**
     * 新的发送邮件类
     *
     * @param projectId 项目的id
     * @param userId 操作人员id
     * @param bhr
     * @param persons 接受邮件人员的id
     */
    public boolean send(int projectId, int userId, BugHistoryRemark bhr, int[] persons) throws Exception {
        // Sends at once on the caller's thread, bypassing the queue, with the server settings read
        // fresh on each call. A Hibernate session is opened to load the bug and is closed in
        // finally.
        boolean flag = false;
        IEmailManageDAO emailMangeDAO = DAOFactory.getInstance().getEmailManageDAO();
        Session ses = null;
        try {
            MailServer mserver = emailMangeDAO.query();
            if (mserver == null) {
                throw new Exception("邮件服务器没有配置或则配置不正确！");
            }

            System.out.println(mserver.getProtocol());
            System.out.println(mserver.getHost());
            System.out.println(mserver.getUser());
            System.out.println(mserver.getAuth());
            System.out.println(mserver.getPort());
            ses = HibernateSessionFactory.getSession();
            String[] address = null;
            BugTable bug = null;
            if (bhr == null) {// 如果 BugHistoryRemark为空，表示是测试发送邮件
                bhr = new BugHistoryRemark();
                bhr.setBugId(-1);
                bhr.setUsername("test");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                bhr.setDateModified(sdf.format(new Date()));
                bhr.setNewStatus("测试状态");
                bhr.setRemark("邮件测试！");
                bug = new BugTable();
                bug.setAlias("测试bug");
                bug.setBugnewid(-1);
                address = new String[]{mserver.getUser(), mserver.getUser()};
            } else {
                // Unlike the queued path, the bug is loaded here by the history record's bug id
                // rather than passed in.
                address = getToAddrs(projectId, userId, persons);
                if (address == null) {
                    return flag;
                }
                bug = getBugTable(bhr.getBugId(), ses);

            }

            Properties props = getProperties(mserver);

            SmtpBean bean = new SmtpBean();
            bean.login(props);

            Message msg = new MimeMessage(bean.getSession());
            if (address[1] == null || "".equals(address[1])) {
                log.error("收件人都没有接受邮件的权限！");
                return true;
            }
            InternetAddress[] toAddrs = InternetAddress.parse(address[1]);
            msg.setRecipients(Message.RecipientType.TO, toAddrs);
            // The sender is the operator's own address when getToAddrs found it in slot 0, and the
            // server account otherwise.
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
            System.out.println("邮件发送失败");
            e.printStackTrace();
            String mes = e.getLocalizedMessage();
            System.out.println(mes);
            return false;
        } catch (Exception ex) {
            System.out.println("*********************************");
            System.out.println("收件人email地址不正确");
            System.out.println("*********************************");
            flag = false;
        } finally {
            if (ses != null) {
                ses.close();
            }
        }
        return flag;
    }
    
    /**
     * 发送邮件
     * @param userName
     * @param host
     * @param title
     * @param content
     * @return
     */
    public synchronized boolean giveAdvise(String userName, String host, String title, String content) {
        // Sends a suggestion straight to the account set up for advice, which is both sender and
        // recipient. Synchronized, so calls run one at a time; any failure, including a missing
        // configuration that makes a getter throw, returns false.
        try {
        	//应该加入异步处理对列， 异步发送邮件
            MailServer mserver = emailMangeDAO.queryUserForAdvice();
            System.out.println(mserver.getProtocol());
            System.out.println(mserver.getHost());
            System.out.println(mserver.getUser());
            System.out.println(mserver.getAuth());
            System.out.println(mserver.getPort());
            System.out.println(".........邮件发送");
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
            return true;
        } catch (MessagingException e) {
            e.printStackTrace();
            System.out.println("邮件发送失败");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

     
     /**
     * 组织bug状态变更邮件内容
     */
    public StringBuffer getContext(BugTable bug, BugHistoryRemark bhr, MailServer mserver) {
        // Every value passes through escapeHtml before it goes into a cell, so a null field shows
        // as the text null and markup in a remark is shown as plain text.
        StringBuffer context = new StringBuffer();
        context.append("<table width='90%' border='0' align='center' cellpadding='0' cellspacing='0' bordercolor='#FFFFFF'><tr><td colspan='6'><b>bug相关信息</b></td>");
        context.append("<tr><td width='15%'>缺陷名</td><td width='8%'>BUG_ID</td><td width='10%'>操作人</td><td width='10%'>修改状态</td><td width='25%'>最后修改时间</td><td width='*'>备注</td></tr>");
        context.append("<tr><td>" + escapeHtml(bug.getAlias()) + "</td>");
        context.append("<td>" + escapeHtml(bug.getBugnewid()) + "</td>");
        context.append("<td>" + escapeHtml(bhr.getUsername()) + "</td>");
        context.append("<td>" + escapeHtml(bhr.getNewStatus()) + "</td>");
        context.append("<td>" + escapeHtml(bhr.getDateModified()) + "</td>");
        context.append("<td>" + escapeHtml(bhr.getRemark()) + "</td>");
        context.append("</tr></table>");
        // The URL sits inside a single-quoted attribute, so escaping the quote as &#39; keeps it
        // from closing the href.
        context.append("<a href='http://" + escapeHtml(mserver.getUrl()) + "' target='_blank'><Strong><font color='blue'>进入系统</font></Strong></a>");
        return context;
    }

    /**
     * String.valueOf turns null into "null" and numbers into text. Example: a<b & 'c' becomes
     * a&lt;b &amp; &#39;c&#39;.
     */
    private static String escapeHtml(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only these five characters are replaced; every other character, non-ASCII text
            // included, is copied unchanged.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * 得到建议发送文件内容
     * @param userName
     * @param host
     * @param title
     * @param content
     * @return
     */
	 public StringBuffer getContext(String userName,String host,String title,String content){
		// Four label and value rows, each value escaped the same way as in the bug table.
		StringBuffer context = new StringBuffer();
		context.append("<table width='100%' border='0' align='center' cellpadding='0' cellspacing='0' bordercolor='#FFFFFF'><tr><td colspan='2'><b>建议信息</b></td>");
		context.append("<tr><td width='15%'>用户：</td><td width='80%'>"+escapeHtml(userName)+"</td></tr>");
		context.append("<tr><td width='15%'>IP：</td><td width='80%'>"+escapeHtml(host)+"</td></tr>");
		context.append("<tr><td width='15%'>主题：</td><td width='80%'>"+escapeHtml(title)+"</td></tr>");
		context.append("<tr><td width='15%'>内容：</td><td width='80%'>"+escapeHtml(content)+"</td></tr>");
		context.append("</table>");
		return context;
	}
     
      /**
     * 得到邮件服务器配置
     */
    public Properties getProperties(MailServer mserver){
		 // The protocol goes under mail.send.protocol, which SmtpBean.login uses to build the
		 // other key names, while user, pass, auth, ssl.enable and port are written under
		 // mail.smtp. With protocol smtp, login reads mail.smtp.auth, here always true, and logs
		 // in with the stored user and password. ssl.enable takes the server's auth field. A null
		 // field makes setProperty throw NullPointerException, which callers turn into a failed
		 // send.
		 Properties props = new Properties();
		props.setProperty("mail.send.protocol", mserver.getProtocol());
       props.setProperty("mail.smtp.host", mserver.getHost());
		 props.setProperty("mail.smtp.user", mserver.getUser());
		 props.setProperty("mail.smtp.pass", mserver.getPassword());
		 props.setProperty("mail.smtp.auth",  "true");
		 props.setProperty("mail.smtp.ssl.enable", mserver.getAuth());
		 props.setProperty("mail.smtp.port", mserver.getPort());
        return props;
	}
    /**
     * 测试邮件服务器
     */
    public void test(){
     	// Sends a sample bug mail from and to the user of the fixed settings from getMailServer,
     	// not the stored configuration; it returns nothing and only prints a failure.
     	String[] address = null;
	    BugTable bug = null;
		try {
			MailServer mserver = getMailServer();
			BugHistoryRemark bhr = new BugHistoryRemark();
			bhr.setBugId(-1);
			bhr.setUsername("test");
			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" );
			bhr.setDateModified(sdf.format(new Date()));
			bhr.setNewStatus("测试状态");
			bhr.setRemark("邮件测试！");
			bug = new BugTable();
			bug.setAlias("测试bug");
			bug.setBugnewid(-1);
			address = new String[]{mserver.getUser(), mserver.getUser()};
			
			Properties props = getProperties(mserver);

			SmtpBean bean = new SmtpBean();
			bean.login(props);

			Message msg = new MimeMessage(bean.getSession());
			if(address[1] ==null && "".equals(address[1])){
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
		} catch(Exception ex){
			System.out.println("收件人email地址不正确");
			ex.printStackTrace();
		}
	}
     
    /**
     * Fixed settings used only by test.
     */
    private MailServer getMailServer() {
        MailServer server = new MailServer();
        server.setProtocol("smtp");
        server.setHost("mail.vendor.example");
        server.setUser("admin@vendor.example");
        server.setPassword("PASSWORD_PLACEHOLDER");
        server.setAuth("true");
        server.setPort("25");
        return server;
    }
    
    /**
     * 将任务执行结果封装成邮件，加入发送队列
     *
     * @param message 邮件内容
     * @param taskNanme 任务名
     * @param emailUsers 收件人地址
     */
    public synchronized void addMailInfo(String message, String taskNanme, String emailUsers) throws Exception {
        // Goes on the same queue as bug mail. The worker reads only the message, the type and
        // emailUsers from it, not the summary.
        try {
            MailInfo m = new MailInfo();
            m.setMess(message);

            // A task result mail takes the task path whatever its task name, a null one too.
            m.setType(-1);
            m.setSummary(taskNanme);
            m.setEmailUsers(emailUsers);
            //为发送邮件提供了一个队列
            addMail(m);
        } catch (Exception e) {
            log.error(e.getMessage());
            throw e;
        }
    }
    
    /**
     * 测试
     * @param args
     */
    public static void main(String[] args) {
        // A new SenderMail starts its own worker thread, while giveAdvise itself runs
        // synchronously.
        MailInfo m = new MailInfo();
        SenderMail send = new SenderMail();
        send.giveAdvise("aaaa","192.168.1.111","aaaaaaaaaaa阿打发父打","ccccccccadfa大的发发生大幅");
    }
}
