/*
 * Sets up server-wide services when the web application starts and clears per-user state when
 * sessions end. On startup it records the deployment path, starts the network server on its own
 * thread and reads the session timeout, and it can also schedule a repeating background task. Each
 * session created afterward receives that timeout. When a session is destroyed it removes the
 * user's session data and online entry, records a logout time, and abandons any workflow step
 * still in progress; on shutdown it cancels the timer.
 */
package com.lormeria.cbod.servlet;

import com.allarel.struts.controller.EncodingActionServlet;
import com.allarel.struts.controller.ManageUser;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.schedule.task.AutoRunTask;
import com.lormeria.cbod.init.impl.StringUtilInitData;
import com.lormeria.cbod.flex.synchornized.LoginHistoryDeal;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.lormeria.cbod.timemanager.TimeManager;

import java.util.Timer;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import net.jalriro.ixvavex.NetServer;

import org.apache.log4j.Logger;

public class SessionConfigListener implements HttpSessionListener, ServletContextListener {
	Logger loger = Logger.getLogger(SessionConfigListener.class);
	/**
	 * Filesystem path of the deployed application, set in contextInitialized and shared
	 * statically.
	 */
	public static String realPath = null;

    private Timer timer = null;
    
    /**
     * Session timeout in minutes, read from the SessionTime context parameter; it stays 0 until
     * contextInitialized runs.
     */
    public static Integer sessionTime = 0;
    
    public SessionConfigListener(){}
	public void sessionCreated(HttpSessionEvent sessionEvent) {
		HttpSession session = sessionEvent.getSession();
		// Converts minutes to seconds, e.g. SessionTime 30 gives 1800 seconds.
		session.setMaxInactiveInterval(60 * sessionTime);
	}
	
	public void sessionDestroyed(HttpSessionEvent sessionEvent) {
		HttpSession session = sessionEvent.getSession();
		String sessionId = session.getId();
		UserSummary summary = (UserSummary)session.getAttribute("Summary");
		System.out.println("..............session is out ...sessionId:"+sessionId);
		StringUtilInitData.sessionUserInfoDestroyed(sessionId);
		// An empty string means no user was registered for this session, so the logout bookkeeping
		// is skipped.
		String ip = ManageUser.removeUserBySessionId(sessionId);
		if(!"".equals(ip)){
			System.out.println(ip+" 用户操作过期，已退出系统！");
			System.out.println("系统中存在的人数为："+EncodingActionServlet.list.size());
			LoginHistoryDeal.LogoutTime(ip);
		}
		WorkflowBean wfBean = (WorkflowBean)session.getAttribute("wfBean");
		if (wfBean != null && wfBean.getIsStepped() == true) {
			// 如果 session 失效时还在工作流中
			wfBean.abandonSteppedActivity(summary.getProjectID());
		}
	}

	public void contextDestroyed(ServletContextEvent e) {
		System.out.println("关闭服务器，停止监听");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void contextInitialized(ServletContextEvent e) {

		System.out.println("开启服务器，开启监听");
		
		// Set before the network server receives the path and is started.
		realPath = e.getServletContext().getRealPath("");
    	NetServer server = NetServer.getInstance();
    	NetServer.getInstance().setServerPath(realPath);
    	System.out.println(realPath);
		new Thread(server).start();

		// 读取session有效期
		Object sessionTimeValue = e.getServletContext().getInitParameter("SessionTime");
		// The SessionTime and isScheduleOpen context parameters must be present, or toString
		// throws, and SessionTime must be numeric, or parseInt throws; either failure aborts
		// startup here.
		sessionTime = Integer.parseInt(sessionTimeValue.toString());
		
		// 打开 定时任务 线程
		Object scheduleOpenValue = e.getServletContext().getInitParameter("isScheduleOpen");
		// The timer and time manager start only when isScheduleOpen is exactly "1", which also
		// requires a numeric ScheduleTime.
		if ("1".equals(scheduleOpenValue.toString())) {
			Object scheduleTime = e.getServletContext().getInitParameter("ScheduleTime");
			Integer minute = Integer.parseInt(scheduleTime.toString());
			openTimerTask(minute);// 打开定时任务的时间
			// 启动时间管理
			new TimeManager();
		}
	}
	
	private void openTimerTask(Integer minute) {
		// A daemon timer, so its thread does not keep the JVM alive; contextDestroyed cancels it.
		timer = new Timer(true);
		loger.info("定时器已启动");
		// Runs first with no delay, then every minute*60*1000 ms, e.g. ScheduleTime 5 gives a
		// 300000 ms period.
		timer.schedule(new AutoRunTask(minute), 0L, minute * 60 * 1000);
		System.out.println("已经添加任务调度表");
	}
}
