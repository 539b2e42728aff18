/*
 * Runs one execution machine's share of a test run as a Runnable worker. The run method keeps
 * asking the shared ComRepository for a component queue. runComQueue changes role by running the
 * old role's leave components and the new role's enter components, and runComs takes components
 * one by one from the queue's blocking buffer and runs each on the remote executor for this host,
 * port and device. common_state is written by suspend, resume and interrupt from other threads and
 * read by these loops, and stateObject is the monitor that paused loops wait on. In compatibility
 * mode (task type 0, auto type 3), one component runs in parallel on every selected machine
 * through TestClsss tasks, which also save screenshots and logs and record images in the database.
 */
package com.ralrivo.tc.runner;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.sysconf.TCConfig;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.agent.vo.WorkLineVo;
import com.lormeria.component.ComponentTreeNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.BufferUnderflowException;
import org.apache.commons.collections.buffer.BlockingBuffer;
import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 组件服务类的工作线程类
 */
public class WLExecutor extends WLInfo implements Runnable {
	
	/**
	 * Keys of the map returned by parseWorklineName.
	 */
	public static final int PARAM_WORKLINE_IP = 1;
	public static final int PARAM_WORKLINE_USER = 2;
	public static final int PARAM_WORKLINE_TYPE= 3;
	/**
	 * Each compatibility task loads /comPath.properties into this object; only stoComPath is read,
	 * as the root folder for screenshots and logs.
	 */
	public Properties pps=new Properties();
	private Logger logger = Logger.getLogger(WLExecutor.class);
	// 组件仓库
	private ComRepository comRepository;
	// 工作线程状态：0 未启动，1 运行，2 暂停，3 中断
	private volatile int common_state = 0;
	// 执行的队列
	private ComQueue comQueue;
	/**
	 * Paused loops wait on this monitor; resume and interrupt notify it, and each wait loop
	 * rechecks the state so it only continues once the state is no longer 2.
	 */
	private final Object stateObject = new Object();
	// 测试运行的管理者
	private TCRunner tcRunner = null;
	
	public static Map<Integer,String> parseWorklineName(String workLineName)
	{
		Map<Integer,String> map_params = new HashMap<Integer,String>();
	
		int fstIndex = workLineName.indexOf('_');
		String strLeft = workLineName.substring(fstIndex + 1);

		int secIndex = strLeft.indexOf('_');
		map_params.put(WLExecutor.PARAM_WORKLINE_IP, strLeft.substring(0, secIndex));
		strLeft = strLeft.substring(secIndex + 1);
		
		int trdIndex = strLeft.indexOf('_');
		map_params.put(WLExecutor.PARAM_WORKLINE_USER, strLeft.substring(0, trdIndex));
		strLeft = strLeft.substring(trdIndex + 1);
		
		int fthIndex = strLeft.indexOf('_');
		map_params.put(WLExecutor.PARAM_WORKLINE_TYPE, strLeft.substring(0, fthIndex));
		
		return map_params;
	}
	/**
	 * 构造函数
	 * 
	 * @param vo
	 *            执行机信息
	 * @param tcRunner
	 *            测试运行的管理者
	 * @param comRepository
	 *            组件仓库
	 * @throws Exception
	 */
	public WLExecutor(WorkLineVo vo, TCRunner tcRunner,
			ComRepository comRepository) throws Exception {
		// Both collaborators are used on every pass of run, so a null is rejected here rather than
		// failing later inside the worker thread.
		if (tcRunner == null)
			throw new Exception("tcRunner can NOT be null");
		if (comRepository == null)
			throw new Exception("comRepository can NOT be null");

		this.common_state = 0;
		this.comRepository = comRepository;
		this.tcRunner = tcRunner;
		// A new worker holds no role, so runComQueue treats the first queue with a non-empty role
		// as a role change and runs its enter components.
		role = "";
		host = vo.getExecIp();
		port = vo.getExecPort();
		this.devicesId=vo.getDeviceId();
		
		// The worker's own queue starts empty and only carries this machine's type, host and port;
		// runComQueue replaces it with the first queue whose role it enters. type and fullName
		// come from WLInfo and are not set in this class.
		comQueue = new ComQueue();
		comQueue.setWlType(type);
		comQueue.setHost(host);
		comQueue.setPort(port);
		System.out.println("WL准备就绪：type[" + type + "] port[" + port + "] name[" + fullName + "]");
		logger.debug("WL准备就绪：type[" + type + "] port[" + port + "] name[" + fullName + "]");
	}

	/**
	 * 重载run函数，用于工作者的工作
	 */
	public void run() {
		// Set before the loop because suspend and interrupt only act on states 1 and 2.
		common_state = 1;
		while (common_state == 1 || common_state == 2) {
			try {
				// A pause requested while a queue was running is honoured here, before the next
				// queue is fetched.
				if (common_state == 2) {
					synchronized (stateObject) {
						while (common_state == 2)
							stateObject.wait();
					}
				}

				// After a pause, resume sets 1 but interrupt sets 3, and only 1 may go on.
				if (common_state != 1)
					break;
				
				// The current queue is passed to the repository; a null answer means no more work
				// and ends the worker.
				ComQueue cq = comRepository.getComToRun(comQueue);
				if (cq == null) {
					break;
				}

				// 运行组件
				runComQueue(cq);
			} catch (Exception e) {
				// 队列为空的异常直接继续，其他异常等待后再重试
				if(!(e instanceof BufferUnderflowException)) 
				{
					// BlockingBuffer.remove with a timeout throws BufferUnderflowException when
					// nothing arrives within TCConfig.getWLMaxIdle(), so an idle wait goes
					// straight back to the loop, while any other error pauses 10 seconds first.
					try
					{
						Thread.sleep(10000);
					}catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
			
			// Runs after every pass, failed ones included, so the user is handed back as soon as
			// the repository has no ready components left.
			resotreRunInfo();
		}

		// When the loop ends the user is handed back and the state returns to 0, so isRunning then
		// reports false.
		comQueue.setUserUsed(true);
		comRepository.recycleUser(comQueue, true);
		stopped();
	}

	/**
	 * Only the role on the queue handed back is cleared; the worker's own role field keeps its
	 * value.
	 */
	private void resotreRunInfo()
	{
		// 就绪队列中没有数据时回收用户
		if(!comRepository.isReadyComsExistData())
		{
			comQueue.setUserUsed(true);
			
			// 清空角色后回收用户
			comQueue.setRole("");
			comRepository.recycleUser(comQueue, true);
		}
	}
	
	/**
	 * 运行队列中的所有组件
	 * 
	 * @param comsToRun
	 *            组件队列
	 * @return 运行结果
	 */
	@SuppressWarnings("static-access")
	private boolean runComs(BlockingBuffer comsToRun) throws Exception {
		// The loop ends on an element with an empty name, used as the end of the queue. Once
		// allSuccess turns false it stays false for the rest of the queue.
		boolean allSuccess = true;// 是否执行成功
		ComponentTreeNode ctn = null;// 要执行的组件
		while (true) {
			System.out.println("......................comsToRun.size()"+comsToRun.size());
			// Blocks up to the idle timeout; on timeout the BufferUnderflowException leaves this
			// method and is absorbed by run.
			ctn = (ComponentTreeNode) comsToRun.remove(TCConfig
					.getWLMaxIdle());
			logger.info("获得组件：["+ctn.getFullName()+"]>>>>>>>>>>>>>>>>>>>>");
			if (ctn != null && !ctn.getName().equals(""))// 取到有效组件
			{
				// An interrupt between components makes this return false before the taken
				// component is reported to the repository.
				if (common_state != 1
						&& common_state != 2)
					return false;
				// 组件执行结果：3 为失败
				int state = 2;
				// 如果要继续执行
				if (ctn.isContinueToRun()) {
					// The state stays 2 (success) unless execution reports another value or
					// something throws, which gives 3.
					try {
						// 获得组件及其父集的执行权力
						if (common_state == 2)
							synchronized (stateObject) {
								while (common_state == 2)
									stateObject.wait();
							}

						// 填数据
						comRepository.getDataFromDatapool(ctn);
						// Data pool values and case data are filled in before the start event, so
						// the component already carries its parameters when it is announced and
						// executed.
						comRepository.getCaseData(ctn);
						// 执行开始的通知
						changeParentState(ctn);
						// Parents are switched to running first, so their start events come before
						// the component's own.
						ctn.setState(1);
						ctn.setStartRun(new java.sql.Date(System
								.currentTimeMillis()));
						tcRunner.fireCaseStartedEvent(ctn);

						// 获取servicerId
						TestSet parentSet = ctn
								.getACParent().getACParent();
						// The server id is taken from the grandparent set, two levels above the
						// component.
						parentSet.getServerId();
						ctn.setDataItem("tc_related_serverId", parentSet.getServerId());
						// 每次执行前都清空atf_show_extend_info
						ctn.setDataItem("tc_systemInfo", "");
						// Both info items are reset before each run, so text left by an earlier
						// run is not copied to the parent by the non-empty check after execution.
						ctn.setDataItem("atf_show_extend_info", "");
						// 将调用此方法的主机地址添加到组件的参数中
						ctn.setDataItem("tc_exector_ip", host);
						logger.debug("host:" + host + "......ctnName:"+ctn.getName());
						ctn.setExecuteIp(this.host);
						ctn.setExecutePort(this.port);
						ctn.setExecuteDeviceId(this.devicesId);
						
						//兼容性测试，将组件发送到多台执行机上去执行
						if (tcRunner.getRunState().getTaskType() == 0)
						{
							// Compatibility mode runs the component on every selected machine
							// instead of only on this worker's executor.
							if (tcRunner.getRunState().getRunStatePane().getExecutor().getAutoType() == 3) {//兼容性测试
								PreparedStatement pstmt = null;
								ResultSet  rs =null;
								Session session = null;;
								Connection conn = null;;
								session = HibernateSessionFactory.getSession();
								  conn = session.connection();
									//查出兼容性测试的数量							    
									int execNum=2;//默认值
									// The pool size comes from the basic_configuration row of
									// tx_pklistmemo with tx_index 2. With no row the size stays 2,
									// and with several rows the last one read wins. A non-numeric
									// display value throws NumberFormatException, which the outer
									// catch turns into a failure.
									try {
									String sql=" select display from tx_pklistmemo where plname ='basic_configuration' and tx_index = '2' ";
								    pstmt = conn.prepareStatement(sql);
									rs = pstmt.executeQuery();
									
									while (rs.next()) {
										execNum =  Integer.parseInt(rs.getString ("display"));
							        }									    
								    
									} finally {
										if (rs != null)
											rs.close();
										if (pstmt != null)
											pstmt.close();
										// The statement and result set are closed before the
										// session that owns their connection.
										session.close();
									}
								    List<WorkLineVo>  listvo= tcRunner.getRunState().getRunStatePane().getExecutor().getSelectedInfos();
								    //启动线程池,线程的数量取自配置表
								    System.out.println("兼容性执行数量"+execNum);
								    // At most execNum machines run at once; the other tasks wait
								    // in the pool's queue.
								    ExecutorService exec = Executors.newFixedThreadPool(execNum);
									// Each machine's entry in the workline results is seeded with
									// its bean before its task starts, and the task later puts
									// back its own copy with the final state.
									for (WorkLineVo bean : listvo) {
										
										//记录该执行机的结果
										ctn.setWorklineResult(bean);
										// Set before the task is built because TestClsss copies
										// the auto type onto its clone.
										ctn.setAutoType(3);
										//执行组件
										TestClsss ts =  new TestClsss(ctn,bean);
										exec.execute(ts);
										
									}

									//任务提交完后关闭线程池并等待结束
									exec.shutdown();
									// shutdown only stops new submissions; polling isTerminated
									// every 200 ms blocks this worker until every machine has
									// finished.
									while(!exec.isTerminated())
									{
										Thread.sleep(200);
									}
									
									//判断设置state
									Iterator it = ctn.getWorklineResult().keySet().iterator();
									// Any machine whose final state is not 2 fails the whole
									// component, e.g. states 2, 2, 3 give 3.
									while(it.hasNext())
									{
										String key = (String)it.next(); 
										WorkLineVo vo = ctn.getWorklineResult().get(key);
										//有一台执行机未成功则为失败
										if(vo.getExecState() != 2)
										{
											state = 3;
											break;
										}
									}
							}else
							{
								state = (TCRunner.getExector(host, this.port,this.devicesId)).executeNode(ctn,this.devicesId);
							}
						}else
						{
							// Outside task type 0, the component runs once on this worker's own
							// host, port and device.
							state = (TCRunner.getExector(host, port,devicesId)).executeNode(ctn,devicesId);
						}
							
							
							
						if(ctn.getDataField()==null)
							System.out.println("*********************************");
						// Added before the failure handling, so failed components also count as
						// run.
						runnedComs.add(ctn.getFullName());

						if (state == 3) {
							allSuccess = false;
							//当用例失败的时候将参数补充成原来的参数
							comRepository.restoreDataWhenCaseRunFail(ctn);
						}
						// 完成执行
						logger.debug("组件：["+ctn.getFullName()+"]运行完毕>>>>>>>>>>>>>>>>>>>>");
						
						/*
						 * 1、用例执行完成后将用例的数据集保存在数据库表中
						 */
						comRepository.setCaseData(ctn);

						/**
						 * 2、用例执行时会存在附加信息， 完成执行后将用例的附加信息保存，展示在执行历史右侧表格中
						 */
						System.out.println("================================服务器信息"+ctn.getDataItem("atf_show_extend_info"));
						
						// Only a non-empty value is copied, so a component that adds no extra info
						// leaves the parent's existing text in place.
						if (!"".equals(ctn.getDataItem("atf_show_extend_info")))
							ctn.getACParent().setAtf_show_extend_info(ctn.getDataItem("atf_show_extend_info"));

						// allSuccess is cumulative, so after one failure every later component in
						// this queue also gets setContinueToRun.
						if (!allSuccess) {
							// 失败后重新设置继续运行的标记
							ctn.setContinueToRun();
						}
					} catch (Exception e) {
						// An error from data filling, the database or execution fails only this
						// component, and the loop goes on to the next one.
						logger.error(e.getMessage());
						e.printStackTrace();
						state = 3;
						allSuccess = false;
					}
				} else {
					// A component marked not to continue is not executed, but its start is still
					// announced before it is reported as failed.
					allSuccess = false;
					state = 3;
					changeParentState(ctn);
					ctn.setState(1);
					ctn.setStartRun(new java.sql.Date(System
							.currentTimeMillis()));
					tcRunner.fireCaseStartedEvent(ctn);
					runnedComs.add(ctn.getFullName());
				}
				// Each component that passes the state check is reported once to the repository
				// with its final state.
				comRepository.processFinishedCom(ctn, state);
			} else {
				break;
			}
			continue;
		}

		return allSuccess;
	}

	/**
	 * 兼容性测试子线程
	 */
	private class TestClsss implements Runnable
	{
	    /**
	     * The shared component that collects data items and workline results from every task.
	     */
	    private ComponentTreeNode ctn = null;
	    /**
	     * The private clone this task executes, so parallel executions do not write into one
	     * shared node.
	     */
	    private ComponentTreeNode node = null;
	    private WorkLineVo bean = null;
		/**
		 * Works on copies of the bean and of the component, so parallel tasks do not share one
		 * WorkLineVo or one component result. If the bean copy fails, the bean stays a fresh,
		 * unfilled instance.
		 */
		TestClsss(ComponentTreeNode ctn,WorkLineVo bean)
		{
			this.ctn = ctn;
			node = (ComponentTreeNode) ctn.clone();
			node.setScriptName(ctn.getScriptName());
			node.setSetName(ctn.getSetName());
			node.setRunEnv(ctn.getRunEnv());
			node.setProjectId(ctn.getProjectId());
			node.setAutoType(ctn.getAutoType());
			try {
				this.bean = new WorkLineVo();
				BeanUtils.copyProperties(this.bean, bean);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Runs the clone on the bean's machine and merges its data items into the shared
		 * component. In compatibility mode it also writes screenshots and logs to disk and records
		 * the images in the database. The final state goes into bean, which is then put back into
		 * ctn's workline results for the check in runComs.
		 */
		public void run() {
			try {
				//执行组件
				int state = (TCRunner.getExector(bean.getExecIp(), bean.getExecPort(),bean.getDeviceId())).executeNode(node,bean.getDeviceId());
				// The component keeps the data items of the last device to finish, as the case's
				// later components read them.
				synchronized (ctn) {
					ctn.setDataItem(node.getAllDataItems());
				}
				
				tcRunner.getRunState().getRunStatePane().getPath();
				
				String sqlstr = null;
				Connection conn = null;
				ResultSet rset = null;
				PreparedStatement pstmt = null;
				Session session = null;
				
				//只有兼容性测试才将结果返回
				if(tcRunner.getRunState().getRunStatePane().getExecutor().getAutoType() == 3)
				{
					//设置项目的前缀
					String runName = comRepository.getRunName();
					String deviceId = bean.getDeviceId();
					String runEnv = ctn.getRunEnv();
					String setName=ctn.getSetName();
					String scriptName=ctn.getScriptName();
					
					String[] parts=scriptName.split("_");
					// The project id is the part of the script name before the first '_', e.g.
					// "12_login" gives 12, and it selects the testcenter_12 schema for the insert.
					int projectId=Integer.parseInt(parts[0]);
					
					String exampleName=ctn.getName();
					// The case name, with '#' replaced by '_', is used as a folder name and stored
					// in the image rows.
					exampleName = exampleName.replace("#","_");
					
					InputStream propsIn = this.getClass().getResourceAsStream("/comPath.properties");
					try {
						pps.load(propsIn);
					} finally {
						if (propsIn != null)
							propsIn.close();
					}
					String comPath = pps.getProperty("stoComPath");
					// stoComPath is joined without a separator, so its value must end in one; e.g.
					// run R1, device d1 and case c give <stoComPath>R1\d1\c\CaptureScreen, and
					// logs go to the sibling AdbLogcat folder.
					String path1 = comPath + runName + "\\" + deviceId + "\\" + exampleName + "\\CaptureScreen";
					File file1 = new File(path1);
					
					String pathA = comPath + runName + "\\" + deviceId + "\\" + exampleName + "\\AdbLogcat";
					File fileA = new File(pathA);
					if (!file1.exists()) {
						file1.mkdirs();
					}
					if (!fileA.exists())
					{
						fileA.mkdirs();
					}
					
					ComResult comResult = node.getResult();
					String styleName = ".png";
					Vector<byte[]> images = comResult.getImages();
					Vector<String> imgnames = comResult.getImgnames();

					/*
					 * 将截图写入文件
					 */
					if(imgnames!=null)
					{
						// Images and names are paired by index, so name i is written with image i.
						for (int i = 0; i < imgnames.size(); i++) {
							String imgname = imgnames.get(i);
							
							File imgfile=new File(path1,imgname);
							// A name that resolves outside the CaptureScreen folder, such as
							// "../x.png", is skipped and no file is written for it.
							if (!isInsideFolder(file1, imgfile)) {
								continue;
							}
							byte[] image = images.get(i);
							InputStream in = new ByteArrayInputStream(image);
							FileOutputStream fos=new FileOutputStream(imgfile);
							byte[] buffer = new byte[1024];
						    int nRead = 0;
						    while((nRead=in.read(buffer))!=-1){
						    	fos.write(buffer,0,nRead);         
						    }
						    fos.flush();
						    fos.close();
						    in.close();
						}
					}
					/*
					 * 将截图信息记录到数据库
					 */
					Date now=new Date(System.currentTimeMillis());
					try
					{
					    session = HibernateSessionFactory.getSession();
					    conn = session.connection();
									// 将图片插入数据库表中
									if (imgnames != null && imgnames.size() > 0) {
										// One row is inserted per image name; column 5 is null and
										// column 8 holds the file path, so the image bytes
										// themselves are kept only on disk.
										sqlstr = "insert into testcenter_"
												+ projectId
												+ ".allrun_set_img values (?,?,?,?,?,?,?,?)";
										pstmt = conn.prepareStatement(sqlstr);

										for (int i = 0; imgnames != null
												&& i < imgnames.size(); i++) {
											pstmt.setInt(1, projectId);
											pstmt.setString(2, exampleName);
											pstmt.setDate(3, now);
											pstmt.setString(4, imgnames.get(i));
											pstmt.setBytes(5, null);
											pstmt.setString(6, setName);
											pstmt.setString(7, runEnv);
											/*
											 * 图片的存储路径
											 */
											pstmt.setString(8, path1 + File.separator	+ imgnames.get(i));
											pstmt.addBatch();
										}
										pstmt.executeBatch();
									}
					    
					}
						
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					finally
					{
					    if(session!=null)
					    {
					    	conn.commit();
					    	session.close();
					    }
					}
									
					//将日志写入文件
					styleName = ".txt";
					Vector<byte[]> logs = comResult.getLogs();
					Vector<String> lognames = comResult.getLognames();
					if(lognames!=null){
						for(int i=0;i<lognames.size();i++)
						{
							String logname = lognames.get(i);
							
							File logfile=new File(pathA,logname);
							// The same containment check as for screenshots, against the AdbLogcat
							// folder.
							if (!isInsideFolder(fileA, logfile)) {
								continue;
							}
							byte[] log = logs.get(i);
							InputStream in = new ByteArrayInputStream(log);
							FileOutputStream fos=new FileOutputStream(logfile);
							byte[] buffer = new byte[1024];
						    int nRead = 0;
						    while((nRead=in.read(buffer))!=-1){
						        fos.write(buffer,0,nRead);         
						    }                               
						    fos.flush();
						    fos.close();
						    in.close();
						}
						
					}
					
				}
				
				// Reached only if nothing above threw. A RemoteException or NullPointerException
				// sets 3 instead, and any other exception leaves the state copied from the
				// original bean.
				bean.setExecState(state);
						} catch (RemoteException e) {
							bean.setExecState(3);//执行失败
					e.printStackTrace();
						} catch (NullPointerException npe) {
							bean.setExecState(3);//执行失败
					npe.printStackTrace();
						} catch (Exception e) {
					e.printStackTrace();
				}
			// Runs whatever happened above and puts this machine's bean back into ctn's workline
			// results.
			ctn.setWorklineResult(bean);
		}
	}
	
	/**
	 * Canonical paths resolve ".." and links first. The separator is appended so that a sibling
	 * such as /out/CaptureScreen2/a.png does not match the folder /out/CaptureScreen.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String folderPath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	/**
	 * Walks every ancestor up to the root and announces each one still in state 5 as started;
	 * setting it to 1 first means a later component does not announce it again.
	 */
	private void changeParentState(ComponentTreeNode ctn)
	{
		//将状态为5的父集设为运行状态并通知
		 for (TestSet ts = ctn.getACParent(); ts != null; ts = ts.getACParent())
			 if (ts.getState() == 5) {
				 ts.setState(1);
				 ts.setStartRun(new java.sql.Date(System.currentTimeMillis()));
				 tcRunner.fireCaseStartedEvent(ts);
			 }
	}
	
	/**
	 * 运行角色队列中的所有组件
	 * 
	 * @param comsToRun
	 *            组件队列
	 * @return 运行结果
	 */
	private boolean runRoleComs(BlockingBuffer comsToRun) throws Exception {
		// Runs enter or leave components without data pool or case data filling, and allSuccess
		// turns false on any failure or on taking an empty-name element.
		boolean allSuccess = true;// 是否执行成功
		ComponentTreeNode ctn = null;// 要执行的组件

		do {
		// Like runComs, this blocks up to the idle timeout and throws BufferUnderflowException if
		// nothing arrives; runComQueue ignores that only for leave components.
		ctn = (ComponentTreeNode) comsToRun
				.remove(TCConfig.getWLMaxIdle());
		logger.info("获得组件：["+ctn.getFullName()+"]>>>>>>>>>>>>>>>>>>>>");
		if (ctn != null && !ctn.getName().equals(""))// 取到有效组件
		{
			if (common_state != 1
					&& common_state != 2)
				return false;
			int state = 2;
			try {
				if (common_state == 2)// 获得组件及其父集的执行权力
					synchronized (stateObject) {
						while (common_state == 2)
							stateObject.wait();
					}

				changeParentState(ctn);

				ctn.setState(1);
				ctn.setStartRun(new java.sql.Date(System.currentTimeMillis()));
				tcRunner.fireCaseStartedEvent(ctn);
				state = (TCRunner.getExector(host, port, devicesId)).executeNode(ctn, devicesId);

				// 完成执行

				ctn.setEndRun(new java.sql.Date(System.currentTimeMillis()));
				runnedComs.add(ctn.getFullName());

				if (state == 3) {
					allSuccess = false;
				}

				logger.info("组件：["+ctn.getFullName()+"]运行完毕>>>>>>>>>>>>>>>>>>>>");
			} catch (Exception e) {
				e.printStackTrace();
				state = 3;
				allSuccess = false;
			}
			comRepository.processFinishedCom(ctn, state);
		} else {
			// Only the first pass can take an empty-name element, since the loop condition stops
			// before removing one; for enter components this makes runComQueue fail the whole
			// queue.
			allSuccess = false;
		}
		} while (comsToRun.size() > 0
				&& !((ComponentTreeNode) comsToRun.get()).getName().equals(""));

		return allSuccess;
	}

	/**
	 * 运行组件队列
	 * 
	 * @param cq
	 *            组件队列
	 * @return 运行结果
	 */
	public boolean runComQueue(ComQueue cq) throws Exception {
		// A queue with the same role goes straight to its ready components; a different role first
		// runs the old role's leave components from the current queue and then the new role's
		// enter components from cq.
		if (!cq.getRole().equals(role)) {
			// 离开角色
			if (!role.equals("")) {
				try {
					// Failures while leaving are ignored, and the user is handed back either way.
					runRoleComs(comQueue.getLeaveRoleComs());
				} catch (Exception e) {
				}
				
				role = "";
				
				comQueue.setUserUsed(true);
				comRepository.recycleUser(comQueue, true);
			}

			// 进入新的角色
			if (!cq.getRole().equals("")) {
				// 此处的comQueue还是为旧的comQueue
				if (runRoleComs(cq.getEnterRoleComs()) == false) {
					// 进入角色失败，将就绪组件全部按失败处理
					BlockingBuffer comsToRun = cq.getReadyComs();
					// On a failed enter, each ready component is reported as failed (3) with its
					// parents announced. The worker keeps its previous queue and an empty role.
					while (comsToRun != null && comsToRun.size() > 0) {
						ComponentTreeNode ctn = (ComponentTreeNode) comsToRun
								.remove(TCConfig.getWLMaxIdle());
						changeParentState(ctn);
						comRepository.processFinishedCom(ctn,
								3);
					}
					return false;
				}
			}

			// The worker adopts cq only after a successful enter, so the next call compares
			// against the new role.
			role = cq.getRole();
			comQueue = cq;
			comQueue.setUserUsed(true);
		}

		// 跑队列中的所有组件
		return runComs(comQueue.getReadyComs());
	}

	/**
	 * 中断工作者的工作
	 */
	public void interrupt() {
		// lastState is kept because only a paused worker is parked on stateObject and needs
		// waking.
		int lastState = common_state;
		if (common_state != 1
				&& common_state != 2)
			return;

		common_state = 3;// 设置工作者状态为中断

		// The ready buffer is emptied and given eoCom, so a loop blocked in remove returns at once
		// instead of waiting out the idle timeout, and the state check or end test then stops it.
		if (comQueue.getReadyComs() != null) {
			comQueue.getReadyComs().removeAll(comQueue.getReadyComs());
			comQueue.getReadyComs().add(ComRepository.eoCom);// 队列为空
		}
		// 若工作线程在等待状态，则唤醒工作线程
		if (lastState == 2)
			synchronized (stateObject) {
				stateObject.notifyAll();
			}
	}

	/**
	 * 暂停工作者的工作
	 */
	public void suspend() {
		// Only a running worker can be paused, and the pause takes effect at the next state check,
		// before the next queue or component rather than during one.
		if (common_state == 1)
			common_state = 2;
	}

	/**
	 * 恢复工作者的工作
	 */
	public void resume() {
		// notifyAll wakes the wait loops in run, runComs and runRoleComs, which recheck the state
		// before going on.
		if (common_state == 2) {
			common_state = 1;
			synchronized (stateObject) {
				stateObject.notifyAll();
			}
		}
	}

	/**
	 * 停止工作者的工作
	 * 
	 */
	private void stopped() {
		// Called only when run leaves its loop.
		common_state = 0;
	}

	/**
	 * 判断工作者是否还在工作中
	 * 
	 * @return 判断的结果
	 */
	public boolean isRunning() {
		// Every state except 0 counts as running. run sets 0 on exit, through stopped.
		if (common_state == 3
				|| common_state == 1
				|| common_state == 2)
			return true;
		else
			return false;
	}

	/**
	 * 获得工作者的类型
	 * 
	 * @return 工作者的类型
	 */
	public int getWLType() {
		// The type from WLInfo, also given to the worker's queue at construction.
		return type;
	}

	/**
	 * 获得工作者的运行状态
	 * 
	 * @return 工作者运行状态
	 */
	public int getWLRunState() {
		// The raw state value, where 3 lasts from an interrupt until run exits and sets 0.
		return common_state;
	}


}
