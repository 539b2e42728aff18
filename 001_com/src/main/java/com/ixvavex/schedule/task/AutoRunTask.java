/*
 * Polls for scheduled tasks on a timer. Each run asks IEXTExecutorDAO for task ids due between now
 * and the configured number of minutes ahead and hands each id to a pool of ten threads. Each
 * ExecuteTask calls TaskAutoRunManage.runTaskByTaskId with a file directory under
 * SessionConfigListener.realPath and logs the result. run only submits work and returns without
 * waiting for the tasks; the static isRunning flag is shared by every instance.
 */
package com.ixvavex.schedule.task;

import com.ixvavex.auto.run.TaskAutoRunManage;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO;
import com.lormeria.cbod.servlet.SessionConfigListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * 轮训线程类
 *
 */
public class AutoRunTask extends TimerTask {

	
	Logger logger = Logger.getLogger(AutoRunTask.class);
	
    private IEXTExecutorDAO exectDAO = FlexDAOFactory.getInstance().getEXTExecutorDAO();
    
    private static boolean isRunning = false;
    int count = 0 ;
    ExecutorService es = null;
    private int minute = 5;

	public AutoRunTask(int _minute) {
		// Each instance owns its own pool of ten threads, reused across timer runs.
		es = Executors.newFixedThreadPool(10);
		minute = _minute;
	}

    @Override
    public void run() {
    	if (!isRunning) {
    		// The DAO from field initialization may be null, so each run retries the factory and
    		// skips the cycle if it is still null.
    		if (exectDAO== null) {
        		exectDAO = FlexDAOFactory.getInstance().getEXTExecutorDAO();
    		}
    		if (exectDAO==null) {
    			logger.info("exectDAO 没有初始化");
    			return;
    		}
    		isRunning= false;
    		String start = StringUtil.getNow1();
    		String end = StringUtil.addMinute(this.minute);
			logger.info("查询时间：" + start + "  至         " + end);
    		
 	        List<Integer> taskIdList = exectDAO.getRunTaskByDate(start, end);
 	        
 	        logger.info("task count:" + taskIdList.size());
 	        for(Integer taskId: taskIdList){
 	        	es.execute(new ExecuteTask(taskId));
    	    }
        	logger.info("message:" + count++);
        	isRunning = false;
        	
    	} else {
        	logger.info("上一次任务执行还未结束");
    	}
    
    }

	public class ExecuteTask implements Runnable{
		private Integer taskId = 0;
		
		public ExecuteTask(Integer _taskId){
			taskId = _taskId;
		}

		@Override
		public void run() {
			String filePath = SessionConfigListener.realPath +File.separator+"file";
			String result = TaskAutoRunManage.getInstance().runTaskByTaskId(taskId, filePath);
    	    logger.info("********************task:" + taskId + "..........开始执行："+result );
		}
	}
	/**
	 * 时间相加
	 * @return String
	 */
	public String addTime(Date date,int hour){
		// The hour argument is added as minutes, e.g. -1 gives one minute before date, formatted
		// as yyyy-MM-dd HH:mm:ss.
		Calendar calendar =Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MINUTE, hour);//-1代表前一分钟
		
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		return sdf.format(calendar.getTime());
	}
	
	
	public static void main(String[] args){
		
		AutoRunTask arTask = new AutoRunTask(2);
		Date d = new Date();
		String time = arTask.addTime(d, -1);
		System.out.println(time);
	}

}
