/*
 * Holds the test center's system settings in static fields: queue limits, idle time, role use cap,
 * processor count, user name, the tnameserv and auto flags, and a map of runners keyed by their
 * type. The runner add, amend and remove methods, setRunning and the auto and tnameserv setters
 * call refreshXml, which rebuilds a whole TESTCENTER XML document from the current in-memory
 * values and overwrites the file at SystemServerUrl. The single-value setters, addRunner and
 * removeAllRunners change memory only. setTnameserv(boolean) starts or destroys an external
 * tnameserv.exe process kept in a shared static field.
 */
package com.ralrivo.tc.sysconf;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class TCConfig
{
    //会话最大Idle时间
    private static long WLMaxIdle = 5000;
    //运行队列中最大命令数
    private static int RunMaxComsInQueue = 100000;
    /**
     * Cap on cases in the run queue; setRunning leaves it unchanged, so only setRunMaxCasesInQueue
     * sets it.
     */
    private static int RunMaxCasesInQueue = 2000;

    //取得RunMaxCasesInQueue 
    public static int getRunMaxCasesInQueue()
    {
    	return RunMaxCasesInQueue;
    }

    //取得WLMaxIdle
    public static long getWLMaxIdle()
    {
    	return WLMaxIdle;
    }

    //取得RunMaxComInQueue
    public static int getRunMaxComsInQueue()
    {
    	return RunMaxComsInQueue;
    }
    
    //单个角色最大使用次数
    private static int MaxUsesPerRole = 100;
    
    public static int getMaxUsesPerRole() {
		return MaxUsesPerRole;
	}

    //已完成命令处理Processors数量
    private static int FinishedComProcessorCount = 1;
    
    //配置文件输出路径
    public static String SystemServerUrl = "";

    //取得帮助文件名
    public static String getHelpFileName()
    {
    	return "testcenter.chm";
    }
    
    //取得FinishedComProcessorCount
    public static int getFinishedComProcessorCount()
    {
    	return FinishedComProcessorCount;
    }

    //系统各Runner==>
    private static LinkedHashMap<Integer, Runner> runners = new LinkedHashMap<Integer, Runner>();
    
    private static String userName;
	/**
	 * Stores "yes" or "no" and rewrites the XML file.
	 */
	public static void setAuto(boolean b) 
	{
		if (!b)
			auto = "no";
		if (b)
			auto = "yes";
		refreshXml();
	}
	
	public static void setAuto(String s) 
	{
		auto = s;
		refreshXml();
	}

	public static String getAuto() 
	{
		// Before any setter runs, the value "false" is stored and returned, so the AUTO element
		// always gets text.
		if (auto == null)
		{
			auto = "false";
		}
		return auto;
	}
	
    private static String tnameserv;
    private static String auto;
    private static Process process;
    /**
     * With false, the process is destroyed and "stop" recorded; with true, startup_tnameserv
     * records "running". Either way the XML file is rewritten.
     */
    public static void setTnameserv(boolean b) {
		if (!b) {
			shutdown_tnameserv();
			tnameserv = "stop";
		}
		if (b) {
			startup_tnameserv();
		}
		refreshXml();
	}
	
	/**
	 * Stores the raw string without starting or stopping the process, then saves it.
	 */
	public static void setTnameserv(String s) {
		tnameserv = s;
		refreshXml();
	}

	public static String getTnameserv() {
		if (tnameserv == null)
		{
			tnameserv = "running";
		}
		return tnameserv;
	}
	//添加运行机
    public static void addRunner(final Runner runner)
    {
        // The type is the map key, so a runner with an existing type silently replaces the old
        // one; no XML refresh happens here.
        runners.put(runner.getType(), runner);
    }

    //添加运行机
    public static boolean addExtRunner(final Runner runner)
    {

    	//以下判断是否有相同的ID存在
    	boolean b = check_id(runner);
        // Adds and saves only when no registered runner has the same type.
        if (b)
        {
            addRunner(runner);
            refreshXml();
            return true;
        }
        else{
        	return false;
        }
    }

    public static boolean amendRunner(final int type, final Runner runner)
    {
    	try
		{
        	// The old runner is taken out first so check_id does not count it as a clash. Keeping
        	// type 3 for type 3 succeeds; moving 3 to 5 while 5 exists puts 3 back. If no runner
        	// had this type, r is null, addRunner throws and the catch returns false.
        	Runner r = runners.get(type);
            runners.remove(type);
            
           //以下判断是否有相同的ID存在
        	boolean b = check_id(runner);
            if (!b)
            {
            	addRunner(r);
            	return false;
            }
            else{
            	addRunner(runner);
                refreshXml();
                return true;
            }
            
        } catch (Exception e) {
        	return false;
        }
    }
    
    //判断添加的runner是否存在ID
    public static boolean check_id(Runner r)
    {
    	// Scans the sorted copy from getRunners and returns false at the first runner whose type
    	// matches.
    	int newtype = r.getType();
    	List l = getRunners();
        for(int i=0;i<l.size(); i++) {
        	Runner runner = (Runner)l.get(i);
        	int type = runner.getType();
        	if (type == newtype)
        		return false;
        	}
        	return true;
    }

    //移除指定的运行机
    public static void removeRunner(final Runner runner)
    {
        runners.remove(runner.getType());
        refreshXml();
    }
        
    /**
     * Removes by type and saves; returns false and writes nothing when no runner has that type.
     */
    public static boolean removeRunner(int id)
    {
    	
    	List l = getRunners();
        for(int i=0;i<l.size(); i++) {
        	Runner t = (Runner)l.get(i);
        	
        	if (t.getType() == id)
        	{
        		runners.remove(id);
        		refreshXml();
        		return true;
        	}
        }
        
       return false;
    }

    //移除所有运行机
    public static void removeAllRunners()
    {
        // Clears memory only; the file keeps the old runners until the next refresh.
        runners.clear();
    }

    //获得所有已注册的运行机的列表(按类型号排序)
    public static List<Runner> getRunners()
    {
		// The returned list is a new copy, so callers may change it without touching the map.
		List<Runner> rnrs = new ArrayList<Runner>(runners.values());
		// Ordered by Runner's own compareTo, which Collections.sort requires Runner to provide.
		Collections.sort(rnrs);
		return rnrs;
    }
    
    //根据类型获得相应的Runner实例
    public static Runner getRunner(final int type)
    {
        return runners.get(type);
    }

    //设置用户名
    public static void setUserName(String userName)
    {
    	TCConfig.userName = userName;
    }

    //取得用户名
    public static String getUserName()
    {
        return userName;
    }
    
    //设置会话最大Idletime
    public static void setWLMaxIdle(long wlMaxIdle) { WLMaxIdle = wlMaxIdle; }

    //设置RunQueue中最大Command数量
    public static void setRunMaxComsInQueue(int runMaxComsInQueue) { RunMaxComsInQueue = runMaxComsInQueue; }

    //设置单个角色使用最大次数
    public static void setMaxUsesPerRole(int maxUsesPerRole) { MaxUsesPerRole = maxUsesPerRole; }
    
    //设置FinishedComQueue中Commands的Processor数量
    public static void setFinishedComProcessorCount(int finishedComProcessorCount) {FinishedComProcessorCount = finishedComProcessorCount; }

    //设置RunQueue中最大Case数量
    public static void setRunMaxCasesInQueue(int runMaxCasesInQueue)
    {
        RunMaxCasesInQueue = runMaxCasesInQueue;
    }

    //设置已配置的所有运行参数
   public static void setRunning(long wlMaxIdle, int runMaxComsInQueue,
                            int maxUsesPerRole, int finishedComProcessorCount)
    {
        WLMaxIdle = wlMaxIdle;
        RunMaxComsInQueue = runMaxComsInQueue;
        MaxUsesPerRole = maxUsesPerRole;
        FinishedComProcessorCount = finishedComProcessorCount;
        refreshXml();
    }
  
    //根据Memory Runners配置重置Xml文档配置
    private static void refreshXml()
    {
    
         //创建一组DOM节点TESTCENTER(系统配置)
        Element rootElement = new Element("TESTCENTER");

        //将节点TESTCENTER置入文档中
        Document myDocument = new Document(rootElement);
        
        
        //创建Running节点
        Element running = new Element("RUNNING");
        // Numbers are turned into attribute strings by concatenating them with an empty string.
        running.setAttribute("WLMaxIdle",getWLMaxIdle()+"");
        running.setAttribute("RunMaxComsInQueue",getRunMaxComsInQueue()+"");
        running.setAttribute("RunMaxCasesInQueue",getRunMaxCasesInQueue()+"");
        running.setAttribute("MaxUsesPerRole",getMaxUsesPerRole()+"");
        running.setAttribute("FinishedComProcessorCount",getFinishedComProcessorCount()+"");
        //将RUNNING节点置入Root
        rootElement.addContent(running);
        
       
        // 用循环方式创建节点Runner
        Element runners = new Element("RUNNERS");
        List runners_list = getRunners();
        Iterator i = runners_list.iterator(); 
        try
        {
        	while (i.hasNext()) 
        	{
        		Runner ee =(Runner)i.next();	
        		
        		/* ==> 创建一个Runner节点 */
        		Element one_runner = new Element("RUNNER");
        			//添加type 属性
        		one_runner.setAttribute("ID",ee.getType()+"");
        			// 添加name 属性
        		one_runner.setAttribute("NAME",ee.getName());
        			//获取资源脚本
        		String script = ee.getResScript();
        		// A missing resource script is written as an empty attribute; name and description
        		// are set as returned.
        		if (script == null)
				{
        			script = "";
				}
        			// 添加resource_script 属性
        		one_runner.setAttribute("RESOURCE_SCRIPT",script);
        			// 添加desc 属性
        		one_runner.setAttribute("DESC",ee.getDesc());
        		/*将一个Runner节点置入Runners*/
        		runners.addContent(one_runner);
        	}
        }
        catch(Exception ex)
        {
        	// An exception stops the loop, but runners already added stay in RUNNERS and the file
        	// is still written.
        	ex.printStackTrace();
        }
        //将所有Runner节点置入Root
        rootElement.addContent(runners);
        
        Element tnameservElement = new Element("TNAMESERV");
        tnameservElement.addContent(getTnameserv());
        rootElement.addContent(tnameservElement);
        
        Element autoElement = new Element("AUTO");
        autoElement.addContent(getAuto());
        rootElement.addContent(autoElement);
        
       //输出到文件
        XMLOutputter xmlOut = new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8"));
		FileOutputStream writer = null;
		try 
		{
			// The whole file is overwritten on every refresh with the complete current state.
			writer = new FileOutputStream(SystemServerUrl);
			xmlOut.output(myDocument,writer);
			writer.close();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (writer != null)
			{
				// The stream may already be closed in the try block; an error from this second
				// close is ignored.
				try { writer.close(); } catch (IOException e) { }
			}
		}
        
    }
    
    public static void startup_tnameserv()
    {
		try {
			// Only one process is launched; later calls keep the existing handle but still record
			// "running".
			if (process == null)
				process = Runtime.getRuntime().exec("tnameserv.exe");
			tnameserv = "running";
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	
    public static void shutdown_tnameserv()
	{
		try {
			if(process != null){
				process.destroy();
				// Clearing the handle makes isTnameserv_Running return false and lets startup
				// launch a new process.
				process = null;
				}
			} catch (Exception ee) {
			ee.printStackTrace();
			}
		}
    
    public static boolean isTnameserv_Running()
	{
		// Reports only whether a handle is held, not whether the process is still alive.
		if(process != null)
			return true;
		else
			return false;
	}

}
