/*
 * Turns a root test set into per-executor queues of components, hands those queues to work lines,
 * and records the finished results. setupRunEnv, or setupRunEnvTaskRun for multi-project tasks,
 * builds the runtime tables and statistics. It then starts a preparer thread that fills the ready
 * queues, plus the user recycler (normal runs only) and several ProcessFinishedCom threads. Work
 * lines call getComToRun, which waits on a per host:port monitor until a matching queue key
 * appears, and they report back through processFinishedCom. The processor threads write results to
 * the database and to files, roll completion up through the parent sets, and call stopped once the
 * root set is finished or nothing has been processed for ten minutes.
 */
package com.ralrivo.tc.runner;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.IRunTimeAddFunDAO;
import com.ralrivo.tc.dao.IRunTimeExtendDAO;
import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.sysconf.TCConfig;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;
import com.ixvavex.auto.run.TaskAutoRunManage;
import com.ixvavex.auto.run.vo.TaskManageBean;
import com.ixvavex.auto.run.vo.TaskManageDetailBean;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.component.ComponentTreeNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.apache.commons.collections.Buffer;
import org.apache.commons.collections.buffer.BlockingBuffer;
import org.apache.commons.collections.buffer.UnboundedFifoBuffer;
import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 组件运行池
 * 将SET下面包含的CASE解析成组字件列表，供WORK LINE获取运行
 *
 */
public class ComRepository extends TCRunRepository {

    Logger logger = Logger.getLogger(ComRepository.class);

    /**
     * Upper bound compared with comsCount at the start of every preparer pass; a run with more
     * components aborts preparation with an exception.
     */
    private final int  maxComCount    = TCConfig.getRunMaxComsInQueue();

    /** 准备好了可以运行的组件 */
    private final Map<String,List<Buffer>> readyComs = Collections.synchronizedMap(new HashMap<String, List<Buffer>>());

    /** 当前运行测试库 */
    private String runtimeDB;

    /** 运行完的组件 */
    private final Buffer finishedComs  = BlockingBuffer.decorate(new UnboundedFifoBuffer(), 5000l);

    /**
     * Monitor the preparer threads wait on for up to 10 s between passes; stopped notifies it so
     * they notice isFinished without waiting out the timeout.
     */
    private final Object blockPrepareComs = new Object();

    /**
     * One monitor per work-line "host:port" string, created lazily by getComToRun and woken by
     * notifyBlockToRun or notifyBlockGetComToRunMapAll. Creation also synchronizes on the map, so
     * a waiter and a notifier for the same host always share one object.
     */
    private final Map<String,Object> blockGetComToRunMap = new ConcurrentHashMap<String, Object>();

    private final Object blockWaitForExec = new Object(); // block the processor to wait for
                                                          // execution order from other processor.

    /** 准备运行的测试集 */
    private List<TestSet> setsToRun;

    /** 已操作过的测试集 */
    private List<TestSet> befToRun = new ArrayList<TestSet>();

    /** 准备运行的所有组件队列 */
    private Map<String,List<ComponentTreeNode>> AllComsToRun;

    /** 准备运行的所有用例队列 */
    private Map<String,List<TestSet>> AllCaseToRun;

    /** 角色进入和退出用例对应的组件队列 */
    private final Map<TestSet,Buffer> noneDistrubeSets = Collections.synchronizedMap(new HashMap<TestSet,Buffer>());

    /** 角色用户列表。Role/Buffer */
    private final Map<String,Buffer> users = Collections.synchronizedMap(new HashMap<String,Buffer>());

    /**
     * Reset and filled by the DAO analyze calls; supplies the totals of cases and components and
     * the role names used during setup.
     */
    private final RuntimeStatistics runtimeStatistics = new RuntimeStatistics();
    //多项目
    private  Map<String,Map<String,Integer[]>> pro_set_runtotal=new HashMap<String, Map<String,Integer[]>>();

    /**
     * Blocks without a timeout, so RecycleUser sleeps on it until recycleUser or interrupt adds an
     * entry.
     */
    private final Buffer  userToBeRecycled = BlockingBuffer.decorate(new UnboundedFifoBuffer());

    /**
     * 本机还未执行完的组件数。
     */
    private int comsCount;

    /**
     * Cached thread pool created in the constructor; it runs the preparer, the user recycler and
     * every finished-component processor.
     */
    ExecutorService es = null;


    /**
     * 执行状态
     */
    private int state = 0;

    /**
     * Owning runner; the source of run state, executor settings, events and the stop calls.
     */
    private TCRunner tcRunner = null;

    private String runName;

    /**
     * Root of the run; isSetFinished(rootSet) decides when processing ends, and stopped writes its
     * summary logs from it.
     */
    private TestSet rootSet;

    /**
     * 组件类ID和组件类对映关系
     */
    private Map<Integer, RCom> comProtoType = new HashMap<Integer, RCom>();
    /**
     * 是否已运行完,随运行而停止
     */
    private boolean isFinished = false;

    /**
     * Replaced at each setup; its size decides how many eoCom entries stopped and interrupt push
     * into finishedComs, one per processor thread.
     */
    private Vector<ProcessFinishedCom> finishedComProcessors = new Vector<ProcessFinishedCom>();

     /**
      * A single DAO instance shared by all threads here; several methods set a session on it right
      * before their calls.
      */
     private final IRuntimeDAO rtDao = DSDAOFactory.getInstance().getRuntimeDAO();

     private final IRunTimeExtendDAO rtextendDao= DSDAOFactory.getInstance().getRunTimeExtendDAO();

     private final ISystemDAO sysDao = FlexDAOFactory.getInstance().getSystemDAO();

     private final IRunTimeAddFunDAO runAddDao = DSDAOFactory.getInstance().RunTimeAddFunDAO();

     private IEXTExecutorDAO exectDAO = FlexDAOFactory.getInstance().getEXTExecutorDAO();

    /** 用例间传递的值 */
     private Map<String,String> caseData;

     /**
      * Reset by each getComToRun call; while true, isReadyComsExistData reports that nothing is
      * ready.
      */
     private boolean isCaseChanged = false;

     /**
      * Keyed by case table name; getDataFromDatapool only pulls pool data for cases whose table
      * name is a key here.
      */
     private Map<String,Map<Integer,Map<String,Integer>>> dataPortMap = null;

     /**
      * Cache of data-port values for one case at a time; it is reloaded when the current case name
      * is not one of its keys.
      */
     private Map<String,String> dataPortValueMap = null;

     /**
      * Project id to (component id to RCom); filled per project by setupRunEnvTaskRun and read by
      * preparedTaskCaseToRun1.
      */
     private Map<Integer, Map<Integer,RCom>> comTaskProtoType = new HashMap<Integer, Map<Integer, RCom>>();

     /**
      * Copies values that earlier components stored in caseData into ctn's data items. It handles
      * the component's own wait list first, then each ancestor set's wait list; for ancestors the
      * target name is first followed through inputOutMap until no mapping remains. The item name
      * is the text after the last '#', so an entry "Login#token" sets item "token". Does nothing
      * until setCaseData has created caseData.
      */
     public void getCaseData(ComponentTreeNode ctn) {
         if(caseData == null)
             return;
         Map<String,String> exchangeMap = ctn.getExchangeData();
         Map<String,String> inoutMap = ctn.getInputOutMap();
         List<String> waitForValue = ctn.getWaitForValue();
         if(waitForValue != null){
             for(String value : waitForValue){
                 // exchangeMap gives the caseData key that feeds this entry; entries without a
                 // source are skipped.
                 Object source = exchangeMap.get(value);
                 if(source == null)
                     continue;
                 // A source with no stored value yet leaves the item as it is.
                 Object target = caseData.get(source);
                 if(target != null)
                     ctn.setDataItem(value.substring(value.lastIndexOf("#")+1), target.toString());

             }
         }
         TestSet testset = ctn.getACParent();
         try {
             while(testset != null){
                 waitForValue = testset.getWaitForValue();
                 if(waitForValue != null){
                     for(String value : waitForValue){
                         logger.info("............getData............Name:"+testset.getName());
                         Object source = exchangeMap.get(value);
                         if(source == null)
                             continue;
                         Object target = caseData.get(source);
                         // Follows chained mappings, so for A mapped to B and B mapped to C the
                         // item is named after C.
                         while(inoutMap.get(value) != null){
                             value = inoutMap.get(value).toString();
                         }
                         if(target != null)
                             ctn.setDataItem(value.substring(value.lastIndexOf("#")+1), target.toString());
                     }
                 }
                 testset = testset.getACParent();
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
     }

     /**
      * 从数据池中获取数据
      * @param ctn
      */
     public void getDataFromDatapool(ComponentTreeNode ctn){

         // Only cases whose table name is in dataPortMap draw from the data pool; all others
         // return at once.
         TestSet tcase = ctn.getACParent();
         if(dataPortMap != null && dataPortMap.containsKey(tcase.getTableName())){
             try {
                 Integer projectID = 0;
                 // The project id comes from the executor when one is set, otherwise from the task
                 // executor used by task runs.
                 if(tcRunner.getRunState().getRunStatePane().getExecutor() == null)
                     projectID = tcRunner.getRunState().getRunStatePane().getExecutorTask().getProjectId();
                 else
                     projectID = tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID();

                 // Per-case cache: values are reloaded only when the case changes, and the
                 // previous case's values are cleared rather than kept.
                 if(dataPortValueMap ==null || !dataPortValueMap.containsKey(tcase.getName())){
                     if(dataPortValueMap != null)
                         dataPortValueMap.clear();
                     else
                         dataPortValueMap = new HashMap<String, String>();
                     // The DAO fills dataPortValueMap in place for this case and project.
                     rtDao.getDataPortValueForCase(ctn, projectID,dataPortValueMap);
                 }

                 // Fills the component's data items from the pool using the cached values.
                 rtDao.getDataFromDatapool(ctn,projectID,dataPortValueMap);

             } catch (Exception e) {

                 appendLog(e.getMessage());
                 e.printStackTrace();
                 // Any failure logs the message and stops the whole run with code 4.
                 tcRunner.stopRun(4);

             }
         }
     }
     //当case的数据取失败时，把这个case需要的数据还原到datapool中
     public void restoreDataWhenCaseRunFail(ComponentTreeNode ctn){
         // Gives back the pool rows this case took, identified by the primary keys in
         // getDataPkIdList; nothing happens when the case took none.
         TestSet tcase = ctn.getACParent();
         List<Integer> dataPKIdList = tcase.getDataPkIdList();
         if(dataPKIdList != null){
             Integer projectID = 0;

                 if(tcRunner.getRunState().getRunStatePane().getExecutor() == null)
                     projectID = tcRunner.getRunState().getRunStatePane().getExecutorTask().getProjectId();
                 else
                     projectID = tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID();

                 rtDao.restoreDataToDatapool(projectID,dataPKIdList);
         }
     }
     /**
      * Records ctn's output values in caseData for later components. An entry is stored only if it
      * starts with the component's name, e.g. "Login#userId" from component "Login" stores
      * getDataItem("userId") under that full key. For ancestor sets the key stays the declared
      * entry, while the name test and the item name use the end of its inputOutMap chain. caseData
      * is created on first use and never cleared here, so values accumulate over the run.
      */
     public void setCaseData(ComponentTreeNode ctn) {
         if(caseData == null){
             caseData = null;
             caseData = new HashMap<String, String>();
         }
         Vector<String> returnData = ctn.getReturnData();
         if(returnData != null){
             for(String value : returnData){
                 if(value.startsWith(ctn.getName()))
                     caseData.put(value,ctn.getDataItem(value.substring(value.lastIndexOf("#")+1)));
             }
         }
         try {
             // Walks from the component's case up to the root, applying every level's return list.
             TestSet testset = ctn.getACParent();
             Map<String,String> inoutMap = ctn.getInputOutMap();
             while(testset != null){
                 returnData = testset.getReturnData();
                 if(returnData != null){
                     for(String value : returnData){
                         String key = value;
                         while(inoutMap.get(value) != null){
                             value = inoutMap.get(value).toString();
                         }
                         System.out.println(".......value:"+value+"...........ctn.getName:"+testset.getName());
                         if(value.startsWith(ctn.getName()))
                             caseData.put(key,ctn.getDataItem(value.substring(value.lastIndexOf("#")+1)));
                     }
                 }
                 testset = testset.getACParent();
             }
         } catch (Exception e) {
             e.printStackTrace();
         }

     }


     public String getRunName() {
        return runName;
    }
     /**
      * 根据数据池参数还原池子里的数据。
      */
    public void restoreDataToDatapool() throws Exception {
     	// Restores the whole project's pool only when the executor has the restore option enabled.
     	if(tcRunner.getRunState().getRunStatePane().getExecutor().isRestoreDataPool()){//设置是否还原数据
                int projectId = tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID();
                rtDao.restoreDataToDatapool(projectId);
            }
    }

    /**
     * 把资源池的图片替换成执行后的图片
     * @param ctn
     */
    public void setAfterRunImageToCtn(ComponentTreeNode ctn){
        // Only acts for run type 1; the screenshot must be named resultImage.gif in the auto-run
        // image path, and a missing file leaves the result unchanged.
        if(tcRunner.getRunState().getRunType()!=1)
        	return ;
         String path = tcRunner.getRunState().getAutoRunImagePath()+"/resultImage.gif";
         ctn.getResult();
         InputStream in = null;
         File imageFile = new File(path);
         if(imageFile.exists()){
             try {
             	in = new FileInputStream(imageFile);
                // The buffer is sized by available(), which for a local file is its remaining
                // length, and then filled by one read.
                byte[] b=new byte[in.available()];
                in.read(b,0,b.length);
                 // Replaces the last captured image and its name with the file's bytes and a fixed
                 // caption; both vectors must be non-empty, since remove(size-1) on an empty
                 // Vector throws.
                 Vector<byte[]> comResult = ctn.getResult().getImages();
                 comResult.remove(comResult.size()-1);
                 comResult.add(b);
                 ctn.getResult().setImages(comResult);
                 Vector<String> imageNames = ctn.getResult().getImgnames();
                 imageNames.remove(imageNames.size()-1);
                 imageNames.add("运行结果屏幕");
                 ctn.getResult().setImgnames(imageNames);

             } catch (FileNotFoundException e) {
                 e.printStackTrace();
             } catch (IOException e) {
                 e.printStackTrace();
             }finally{
                 if(in != null){
                     try {
                         in.close();
                     } catch (IOException e) {
                         e.printStackTrace();
                     }
                 }
             }

         }
     }

    /**
     * Creates only the thread pool; nothing runs until a setup method starts its tasks.
     */
    public ComRepository(TCRunner tcRunner) {
        super();
        es = Executors.newCachedThreadPool();
        this.tcRunner = tcRunner;
    }

    /**
     * 求根结点的统计数据
     * @param setToRun TestSet
     * @param comProtoType Map
     * @throws Exception
     */
    private void analyzeRunEnv(TestSet setToRun, Map<Integer, RCom> comProtoType) throws Exception {
        // Statistics pass on its own Hibernate session; CalculateStatistics calls this variant.
        Session session = openSession();
        rtDao.setSession(session);
        rtDao.analyzeRunEnv(setToRun, comProtoType, runtimeStatistics,tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID());
        closeSession(session);
    }

    private void analyzeRunEnv(TestSet setToRun, Map<Integer, RCom> comProtoType,Connection conn) throws Exception {

    	// A run level of "allcase" selects the DAO overload without a level filter; any other
    	// value is passed on as the filter.
    	String runLevel= tcRunner.getRunState().getRunStatePane().getExecutor().getRunLevel();

        if("allcase".equals(runLevel)){

        	rtDao.analyzeRunEnv(setToRun, comProtoType, runtimeStatistics,tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID(),conn);
        }else{

        	rtDao.analyzeRunEnv(setToRun, comProtoType, runtimeStatistics,tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID(),conn,runLevel);
        }
    }


    /**
     * 准备运行环境。主要是复制所有需要的TestSet Package 到一个和本次运行有关的数据库表里。
     * @param runName String
     * @param setToRun TestSet
     * @param args Vector
     * @param desc String
     * @param replaceExists boolean
     * @param autoType int
     * @param newsqlIn String
     * @throws Exception
     */
    public void setupRunEnv(String runName, TestSet setToRun, Vector<Argument> args, String desc, boolean replaceExists,int autoType,String newsqlIn) throws Exception {
        // Setup order matters: statistics must exist before the zero-component check and before
        // the role buffers are created, and runtimeDB must be set before initRunTimeDB copies the
        // sets into it. If anything in the try throws, the connection and session are still closed
        // and no thread is started.
        this.runName = runName;
        rootSet = setToRun;
        setsToRun = Collections.synchronizedList(new ArrayList<TestSet>());
        Integer projectId = tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID();
        String cycleId = tcRunner.getRunState().getRunStatePane().getExecutor().getPlanCycleId();
        String verionName = tcRunner.getRunState().getRunStatePane().getExecutor().getVersionName();
        boolean datapoolRef = tcRunner.getRunState().getRunStatePane().getExecutor().isDataPoolRef();
        Session session = null;
        Connection conn = null;
        try {
            // Reserves a new run index for the project; it becomes the table name RUN_<id>, e.g.
            // 42 gives RUN_42, unless an existing run is reused.
            int runID = sysDao.increaseTranIndex("run", (int)projectId);

            session = openSession();
            conn = session.connection();

            runtimeStatistics.reset();
            // Both DAOs are pointed at the project's database before any lookup.
            rtDao.setDatabase(projectId);
            runAddDao.setDatabase(projectId);

            // Prototype map from component class id to RCom; the preparer copies script name and
            // work-line type from it.
            comProtoType = rtDao.loadComponentInfo(projectId,conn);

            analyzeRunEnv(rootSet, comProtoType, conn);  //统计任务

            // The runner receives the statistics before any queue exists.
            tcRunner.statisticFinished(runtimeStatistics);

            logger.info("统计分析结束: 总用例数："+runtimeStatistics.getTotalCases()+" 总组件数："+runtimeStatistics.getTotalComs()+" 总角色数："+runtimeStatistics.getRoleCount());

            if(runtimeStatistics.getTotalComs()==0) {
                throw new Exception("没有运行组件！");
            }
            // comsCount starts at the total and drops by one for each recorded component.
            this.comsCount = runtimeStatistics.getTotalComs();


            RunEnvInfo rei = rtDao.getRunEnvInfo(runName,projectId,conn);
            // With replaceExists and an existing run of the same name, the earlier runtime
            // database is reused.
            if (rei!=null&& replaceExists) {
                runtimeDB= rei.getRuntimeDB();
            } else {
                runtimeDB= "RUN"+"_"+runID;
            }
            rtDao.initRunTimeDB(cycleId,runtimeDB, runName, setToRun, desc, replaceExists,projectId,tcRunner.getRunState().getRunStatePane().getExecutor().getUserName(),
            		conn,verionName,autoType,newsqlIn);


            // The root and each direct child get state 5, and the children become the preparer's
            // input; deeper sets are reached later through their children.
            setToRun.setState(5);
            int count = rootSet.getChildCount();
            for (int i = 0; i < count; i ++) {
                TestSet runSet = (TestSet) rootSet.getCase(i);
                runSet.setRunName(runtimeDB);
                runSet.setState(5);
                setsToRun.add(runSet);
            }

            //获取数据连接相关信息
            dataPortMap = runAddDao.getDataPortInfo(rootSet,projectId,conn,datapoolRef);
            rtDao.setDataportInfo(dataPortMap);

            // One empty FIFO per role; prepareUsers later fills each one with ComQueue entries.
            String roleNames[] = runtimeStatistics.getRoleNameArray();
            for (int i = 0; i < roleNames.length; i++) {
                users.put(roleNames[i], BlockingBuffer.decorate(new UnboundedFifoBuffer()));
            }
        } finally {
        	if(conn!=null)
        		conn.close();
        	if(session!=null)
        		session.close();
        }

        // Threads start only after the connection is closed; the number of result processors comes
        // from TCConfig.
        es.execute(new RecycleUser());

        es.execute(new PrepareComs());

        finishedComProcessors = new Vector<ProcessFinishedCom>();
        for(int i = 0; i < TCConfig.getFinishedComProcessorCount(); i++) {
            ProcessFinishedCom processor = new ProcessFinishedCom();
            finishedComProcessors.add(processor);
            es.execute(processor);
        }
    }

    /**
     * Returns the first ready-queue key that contains the given host:port, so a work line matches
     * a key listing several executors separated by commas. Iterating the keySet of a synchronized
     * map requires holding the map's lock, hence the inner block. Returns null when no key
     * matches.
     */
    private synchronized String getExecuteKey(String ip){
    	String key=null;

    	Set<String> keys = readyComs.keySet();
    	if(keys==null)
    		return null;
    	synchronized (readyComs) {
    	for(String _key : keys ){
    		if(_key.contains(ip)){
    			key =_key;
    			break;
    		}
    	}
    	}
    	return key;
    }

    /**
     * Hands one case's component buffer to a work line. It waits on the monitor for its host:port
     * until a ready-queue key matches, rechecking after each wake-up, and returns null when state
     * is 3 or 4. It takes the first buffer under that key and removes the key once its list is
     * empty, so later lookups never match an empty list. If another caller emptied the list first,
     * it starts over.
     */
    public ComQueue getComToRun(ComQueue comqueue) throws Exception {
        isCaseChanged = false;

        // The monitor key is built exactly as host:port, the same form notifyBlockToRun obtains by
        // splitting a queue key on commas.
        String blockKey =comqueue.getHost() +":"+comqueue.getPort();

        String key=getExecuteKey(blockKey);
        	// The loop ends either when a key appears or when isFinished is set; in the second
        	// case key stays null.
        	while(key==null&&!isFinished){

        		Object blockGetComToRun;
        		// The monitor is created under the map lock so that a notifier and this waiter use
        		// the same object.
        		synchronized (blockGetComToRunMap) {
        		blockGetComToRun  =blockGetComToRunMap.get(blockKey);
        		if(blockGetComToRun==null){
        			blockGetComToRun = new Object();
        			blockGetComToRunMap.put(blockKey, blockGetComToRun);
        		}
        		}
	        	synchronized (blockGetComToRun) {
	        		// The state is checked while holding the monitor, so a stop that sets the
	        		// state and then notifies cannot slip in between the check and the wait.
	        		if(state == 3 || state == 4){
	        			return null;
	        		}
	        		// Woken by notifyBlockToRun after cases are queued, or by
	        		// notifyBlockGetComToRunMapAll on stop or interrupt; there is no timeout.
	        		blockGetComToRun.wait();
				}
	        	key=getExecuteKey(blockKey);
        	}
        // With a null key (run finished) this lookup yields null and the loop below waits until a
        // wake-up arrives with state 3 or 4.
        List<Buffer> comListMapList = readyComs.get(key);
        while(comListMapList == null){
        		Object blockGetComToRun;
        		synchronized (blockGetComToRunMap) {
        		blockGetComToRun  =blockGetComToRunMap.get(blockKey);
        		if(blockGetComToRun==null){
        			blockGetComToRun = new Object();
        			blockGetComToRunMap.put(blockKey, blockGetComToRun);
        		}
        		}
        		synchronized (blockGetComToRun) {
	        		if(state == 3 || state == 4){

	        			return null;
	        		}


		        	blockGetComToRun.wait();
		        	// Rechecked after waking because stop and interrupt notify every monitor.
		        	if(state == 3 || state == 4){

	        			return null;
	        		}
        		}
        		comListMapList = readyComs.get(key);
        }
        if(comListMapList==null){
        	return null;
        }

        // A stop between the lookup and this point still returns null rather than handing out
        // work.
        if(state == 3 || state == 4){

			return null;
		}

        comqueue.setReadyComs(null);
        BlockingBuffer vctn = null;
        synchronized (readyComs) {
        if(comListMapList.size() > 0){
        // Buffers are taken in insertion order under the map lock, matching the lock the preparer
        // holds while adding them.
        vctn = (BlockingBuffer)comListMapList.remove(0);
        if(comListMapList.size() == 0){
        	readyComs.remove(key);
        }
        }
        }
        // Null means the list was already empty; the lookup restarts from the beginning.
        if(vctn == null){
        	return getComToRun(comqueue);
        }
        comqueue.setReadyComs(vctn);

        return comqueue;
    }

    /**
     * 是否还有待运行的组件
     * @return boolean
     */
    public boolean isReadyComsExistData() {
        // Reports false while isCaseChanged is set, even if buffers are queued.
        if (isCaseChanged || readyComs.size()==0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 将运行完的组件放入回收队列，由回收线程处理日志记录。
     * @param ctn ComponentTreeNode 运行完的组件
     */
    public void processFinishedCom(ComponentTreeNode ctn, int state) {
        // A reported state of 2 becomes 20 and anything else becomes 30; ProcessFinishedCom maps
        // them back to 2 and 3. checkIfSuccess treats 20 and 30 as unsettled, so parents wait
        // until this component is actually recorded.
        if(state == 2) {
            ctn.setState(20);
        } else {
            ctn.setState(30);
        }
        logger.info("finishedComs大小："+finishedComs.size());
        logger.info(ctn.getFullName()+"写入finishedComs---------------");
        // The buffer is unbounded, so the calling work line never blocks here.
        this.finishedComs.add(ctn);
    }



    /**
     * Holds one Hibernate session and JDBC connection per result thread, with auto-commit off and
     * one forward-only updatable statement. processing writes a finished case, set or component
     * through rtDao, reusing the statements built by initPreparedStatement. If the connection
     * cannot be configured, the constructor closes what it opened and throws RuntimeException.
     */
    private class Processor {

        public boolean isProcessed = false;
        Session session = null;
        Connection conn = null;
        PreparedStatement setPstmt = null,
                          setDepPstmt1 = null,
                          setIopstmt = null,
                          adbRunInfotmt = null;

        Statement stmt = null;

        public Processor() {
            session = openSession();
            conn = session.connection();
            try {
                conn.setAutoCommit(false);
                stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            }
            catch (SQLException e) {
                logger.error("获取Connection失败", e);
                closeSession(stmt, conn, session);
                throw new RuntimeException("获取Connection失败", e);
            }

        }

        /**
         * Rebuilds the two update statements for the given project's schema before each write,
         * closing the earlier ones, because sets of different projects live in different schemas.
         * The project id is concatenated into the SQL text; the other values are parameters. A
         * failure while preparing is only printed.
         */
        private void initPreparedStatement(Integer projectId) {
            closeSession(setPstmt, null, null);
            closeSession(setIopstmt, null, null);
            StringBuffer sqlstr = new StringBuffer();
            try {
                sqlstr.append("update "+DefaultSchema.getDatabase(projectId) +".allrun_set set case_state=? where ");
                sqlstr.append("project_id="+ projectId+" ");
                sqlstr.append("and runname=? ");
                sqlstr.append("and set_name=? ");
                sqlstr.append("and case_type=? ");
                sqlstr.append("and case_name=? ");
                setPstmt = conn.prepareStatement(sqlstr.toString());

                sqlstr.delete(0, sqlstr.length());
                sqlstr.append("update "+DefaultSchema.getDatabase(projectId)+".allrun_set_io set value = ? where project_id=?"+
                		" and runname=? and set_name=? and ");
                sqlstr.append(" name=? and type = "+4);
                setIopstmt = conn.prepareStatement(sqlstr.toString());

                sqlstr.delete(0, sqlstr.length());
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }

        public void closeConnection() {
            closeSession(setPstmt, null, null);
            closeSession(setDepPstmt1, null, null);
            closeSession(setIopstmt, null, null);
            closeSession(stmt, conn, session);
        }

        /**
         * Records one finished node by type and always ends by firing the case-finished event,
         * even for unknown types. For types 0 and 1 the auto type is the executor's when the task
         * type is 0, and 1 otherwise.
         */
        private void processing(AbstractCase ac) {
            Session session = null;

            if (isProcessed) {
                return;
            }
            switch (ac.getType()) {
                case 0: // 测试用例
                    // Statements are rebuilt for the node's own project on every call.
                    initPreparedStatement(ac.getProjectId());

                    rtDao.processFinishedCase((TestSet) ac, ac.getProjectId(), false, conn, stmt,
                            setPstmt, setDepPstmt1, setIopstmt, adbRunInfotmt,
                            (tcRunner.getRunState().getTaskType()==0)?tcRunner.getRunState().getRunStatePane().getExecutor().getAutoType():1);
                    break;
                case 1: // 测试集

                    initPreparedStatement(ac.getProjectId());
                    rtDao.processFinishedSet((TestSet) ac, ac.getProjectId(), conn, setIopstmt,
                    		(tcRunner.getRunState().getTaskType()==0)?tcRunner.getRunState().getRunStatePane().getExecutor().getAutoType():1);
                    break;
                case 2: // 组件
                    // Result files are written to disk before the component row is updated.
                    saveComResultFile((ComponentTreeNode)ac);
                    initPreparedStatement(ac.getProjectId());
                    rtDao.processFinishedCom((ComponentTreeNode) ac, ac.getProjectId(), conn);
                    break;
                // Types 3 and 4 only update the state in memory, after a 2 s pause. The state
                // becomes 2, or 3 if any child is 3, but only when every child is in state 2 or 3
                // and its children() returns null; otherwise it is left unchanged.
                case 3: {
                	 try {
						Thread.sleep(2000l);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                	TestSet pairSet = (TestSet)ac;
                    Vector<AbstractCase> children = pairSet.getChildren();
                    int count = children.size();
                    int state = 2;
                    boolean flag = false;
                    // 子测试集全部结束后才设置状态
                    for (int i = 0; i < count; i++) {
                        TestSet childSet = (TestSet) children.get(i);
                        if ((childSet.getState() != 2
                        	&& childSet.getState() != 3) || childSet.children() != null) {
                            flag = true;
                            break;
                        } else if (childSet.getState() == 3) {
                            state = 3;
                        }
                    }
                    if (!flag) {
                    	ac.setState(state);
                    }
                }
                	break;
                case 4: {
                	 try {
						Thread.sleep(2000l);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    TestSet randomSet = (TestSet)ac;
                    Vector<AbstractCase> children = randomSet.getChildren();
                    int count = children.size();
                    int state = 2;
                    boolean flag = false;
                    for (int i = 0; i < count; i++) {
                        TestSet childSet = (TestSet) children.get(i);
                        if ((childSet.getState() != 2
                        	&& childSet.getState() != 3) || childSet.children() != null) {
                            flag = true;
                            break;
                        } else if (childSet.getState() == 3) {
                            state = 3;
                        }
                    }
                    if (!flag) {
                    	ac.setState(state);
                    }
                }
                break;
                default:
                break;
            }
            // Fired for every processed node, so listeners see components and each completed
            // parent level.
            tcRunner.fireCaseFinishedEvent(ac);
        }
        
        /**
         * Resolves name inside dir and rejects it with IOException when its canonical path falls
         * outside dir, e.g. "../x.png". The caller's catch then prints the error and skips the
         * rest of that group.
         */
        private File resolveResultFile(File dir, String name) throws IOException {
            File file = new File(dir, name);
            String base = dir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(base)) {
                throw new IOException("Invalid result file name: " + name);
            }
            return file;
        }

        /**
         * Writes the result's images, logs, files and videos under the run pane's path. Returns at
         * once when there is no result or all four are null. For background auto runs (task type 0
         * with autoType 3) it only marks the result with autoType 3.
         */
        public void saveComResultFile(ComponentTreeNode com){
            if(com.getResult()==null || (com.getResult().getFiles()==null &&
            	com.getResult().getVideos()==null && com.getResult().getImages()==null && com.getResult().getLogs()==null)){
                return;
            }
          //获取用例结果数据的保存路径
            String path = tcRunner.getRunState().getRunStatePane().getPath();
            String deviceid = com.getExecuteDeviceId();
            //自动化后台运行时只设置类型，不保存文件
            if(tcRunner.getRunState().getTaskType()==0
            		&& tcRunner.getRunState().getRunStatePane().getExecutor().getAutoType()==3){
	        	com.getResult().setAutoType(3);
	            return;
	        }

            //进行相关的路径拼接
           if(com.getResult().getImages()!=null){
	            // Images go to path/runEnv/deviceId/CaptureScreen, and that directory is stored on
	            // the result.
	            String filePath = path+File.separator+com.getRunEnv()+File.separator+deviceid+File.separator+"CaptureScreen";
	            //创建文件的保存路径
	            File f = new File(filePath);
	            if (!f.exists()) {
	                f.mkdirs();
	            }
	            //设置文件保存路径
	            com.getResult().setImgpath(filePath);
	             InputStream in = null;
	             try {
	            	 Vector<byte[]> images = com.getResult().getImages();
	            	 Vector<String> imgnames = com.getResult().getImgnames();
	            	 // Images are paired with names by index, so the image list needs at least as
	            	 // many entries as imgnames.
	            	 if(imgnames!=null){
		            	 for(int i=0;i<imgnames.size();i++){
		            		 String imgname = imgnames.get(i);
		            		 byte[] image = images.get(i);
		            		 in = new ByteArrayInputStream(image);
		            		 File imgfile = resolveResultFile(f,imgname);
		            		 FileOutputStream fos = new FileOutputStream(imgfile);
		            		 try {
		            		 byte[] b = new byte[1024];
		            		 int nRead=0;
		            		 while ((nRead=in.read(b))!=-1) {
		            			 fos.write(b,0,nRead);
		            		 }
		            		 fos.flush();
		            		 } finally {
		            		 fos.close();
		            		 }
		            		 in.close();
		            	 }
	            	 }
	             } catch (Exception e) {
	            	 e.printStackTrace();
	             }
           }
           if(com.getResult().getLogs()!=null){
        	   // Logs follow the same layout under AdbLogcat and are paired with lognames by
        	   // index.
        	   String filePath = path+File.separator+com.getRunEnv()+File.separator+deviceid+File.separator+"AdbLogcat";
        	   File f = new File(filePath);
        	   if(!f.exists()){
        		   f.mkdirs();
        	   }
        	   try {
        		   Vector<byte[]> logs = com.getResult().getLogs();
        		   Vector<String> lognames = com.getResult().getLognames();
        		   if(lognames!=null){
	        		   for(int i=0;i<lognames.size();i++){
	        			   String logname = lognames.get(i);
	        			   byte[] log = logs.get(i);
	        			   InputStream in = new ByteArrayInputStream(log);
	        			   File logfile = resolveResultFile(f,logname);
	        			   FileOutputStream fos = new FileOutputStream(logfile);
	        			   try {
	        			   byte[] b = new byte[1024];
	        			   int nRead=0;
	        			   while((nRead=in.read(b))!=-1){
	        				   fos.write(b,0,nRead);
	        			   }
	        			   fos.flush();
	        			   } finally {
	        			   fos.close();
	        			   }
	        			   in.close();
	        		   }
        		   }
        	   } catch (Exception e) {
        		   e.printStackTrace();
        	   }
           }
           //初始化文件保存路径
           if(com.getResult().getFiles()!=null){
	          // Result files go to path/logfile/runEnv; mkdir creates only the last directory, so
	          // path/logfile must already exist.
	          String filePath = path+File.separator+"logfile"+File.separator+com.getRunEnv();
	          File f = new File(filePath);
	          //判断文件路径是否存在，若不存在则进行目录的创建
	          if(!f.exists()){
	           	 f.mkdir();
	          }
	          /*
	           * 将response对象中的file信息保存在本地指定的路径中  */
	          Vector<byte[]> files = com.getResult().getFiles();
	          OutputStream out = null;
	          String fileName = null;
	          try{
		           for(int i=0;i<files.size();i++){
		        	   // Index 0 is saved as <name>.xml and index 1 as <name>.xls.
		        	   if(i==0){
		        		   fileName=filePath+File.separator+com.getName()+".xml";
		
		        	   }else if(i==1){
		        		   fileName=filePath+File.separator+com.getName()+".xls";
		        	   }
		        	   f = new File(fileName);
		        	   out = new FileOutputStream(f);
		        	   out.write(files.get(i));
		        	 out.close();
		           }
	          }catch(FileNotFoundException fne){
	        	  fne.printStackTrace();
	          }catch(IOException e){
	        	  e.printStackTrace();
	          }
           }
          Vector<byte[]> videos = com.getResult().getVideos();
          if(videos!=null){
              // Each video is written to <name>.rar under path/runEnv.
              String filePath = path+File.separator+com.getRunEnv();
              File f = new File(filePath);
              //判断文件路径是否存在，若不存在则进行目录的创建
              if(!f.exists()){
               	 f.mkdir();
              }

              OutputStream out = null;
              String fileName = null;

	           try{
	        	   for(int i=0;i<videos.size();i++){
	        	   //视频信息保存为rar文件

	        	   fileName=filePath+File.separator+com.getName()+".rar";

	        	   f = new File(fileName);
	        	   out = new FileOutputStream(f);
	        	   out.write(videos.get(i));
	        	   out.close();
	        	   }
	          		}catch(FileNotFoundException fne){
	          		fne.printStackTrace();
	          		}catch(IOException e){
	          		e.printStackTrace();
	          		}
           }
        }
    }


    /**
     * Result thread: it takes entries from finishedComs, records the component, then climbs to
     * each parent whose children are all settled and records it too. Several run in parallel, each
     * with its own Processor created on first use.
     */
    private class ProcessFinishedCom implements Runnable {

        /**
         * Returns true only when no child is in state 0, 1, 5, 20 or 30. It sets logState to 2,
         * and to 3 if a child in a state other than 2 was seen before the scan stopped; e.g.
         * children in states 2, 3, 2 give true with logState 3.
         */
        private boolean checkIfSuccess(TestSet testset){

        	boolean ifSuccess = true;
        	testset.setLogState(2);
        	Enumeration enumChildren = testset.children();
        	while(enumChildren.hasMoreElements()){
        		// Children are read in order and the scan stops at the first unsettled one.
        		AbstractCase ac = (AbstractCase)enumChildren.nextElement();
        		if(ac.getState()==0 || ac.getState()==5
        				|| ac.getState()==1
        				|| ac.getState()==20
        				|| ac.getState()==30
        				){
        			ifSuccess = false;
        			break;
        		}else if(ac.getState()!=2){
        			testset.setLogState(3);
        		}
        	}

        	return ifSuccess;
        }
        public void run() {
            ComponentTreeNode ctn;
            Processor case_sp = null;
            StringBuffer sb = null;
            long executeTime=0;
            System.out.println("********************************\n*********回收组件**********\n*************");
            while (!isFinished) {
                try {
                    // remove waits up to the 5 s timeout of finishedComs and then throws, so an
                    // idle thread passes through the catch block every 5 s.
                    ctn = (ComponentTreeNode) finishedComs.remove();
                    logger.info("---111---isFinished");
                    // Null or empty-named entries carry no work; the run is ended if nothing has
                    // been processed for ten minutes, counted only after a first component has
                    // been recorded.
                    if(ctn==null || ctn.getName().equals("")){
                    	  logger.info("---222---ctnnull");
                    	//超过10分钟没有触发则用线程结束
	                    if(executeTime>0){
	                    	if((System.currentTimeMillis()-executeTime)>10*60*1000){
	                    		logger.info("---333---lg6min");
	                    		 executeFinished(case_sp);
	                    	}
	                    }
                    }else{
                        // One component fewer is outstanding.
                        addComsCount(-1);
                        // The executor address and system info travel as data items; they are
                        // reported here and then removed so they are not stored with the
                        // component.
                        tcRunner.getRunState().setExecutorSysInfo(ctn.getDataItem("tc_exector_ip"),ctn.getDataItem("tc_systemInfo"));
                        ctn.getAllDataItems().remove("tc_exector_ip");
                        ctn.getAllDataItems().remove("tc_systemInfo");
                        // Restores the state reported by processFinishedCom (20 to 2, 30 to 3) now
                        // that the component is being recorded.
                        if(ctn.getState()==20){
                	    	ctn.setState(2);
                	    }else if(ctn.getState()==30){
                	    	ctn.setState(3);
                	    }
            	    	Long startTime = System.currentTimeMillis();
                        // Created lazily, so an idle processor holds no connection.
                        if (case_sp == null) {
                            case_sp = new Processor();
                        }
                        //NO.1 组件回收
                        case_sp.processing(ctn);
                        //NO.2 用例回收
                         sb = new StringBuffer();
                         TestSet parent = ctn.getACParent();
                        // Climbs the ancestors while each parent's children are all settled; a
                        // parent still waiting on a child stops the climb, and a later component
                        // of that parent retries it.
                        while (parent != null && checkIfSuccess(parent)) {
                            sb.delete(0, sb.length());
                            sb.append(parent.getTableName());
                            getKeyStr(parent, sb);
                            case_sp.processing(parent);
                            parent = parent.getACParent();
                        }
                        logger.debug("ComRepository->ProcessFinishedCom#################：耗时:["+(System.currentTimeMillis()-startTime)+"ms]");
                            // Checked after every component; the first thread to see the root
                            // finished ends the run.
                            if (isSetFinished(rootSet)) {
                            	logger.debug("---444---isSetFinished");
                            	executeFinished(case_sp);
                            }

                      executeTime=System.currentTimeMillis();
                    }
                } catch (Exception e) {

                    e.printStackTrace();

                    // Same ten-minute idle rule as above, reached when the timed remove throws.
                    if(executeTime>0){
                    	if((System.currentTimeMillis()-executeTime)>10*60*1000){
                    		 logger.info("---666---catch_lg6min");
                    		 executeFinished(case_sp);
                    	}
                    }
                    logger.error(e.getMessage());
                }
            }
            // Reached only once isFinished is set.
            if (case_sp != null) {
                case_sp.closeConnection();
            }
        }

        /**
         * Ends the run with state 3: it closes this processor's connection, calls stopped(3),
         * fires the root's finished event and clears the run's ip:time record.
         */
        public void executeFinished(Processor case_sp){
        	if (case_sp != null) {
                 case_sp.closeConnection();
                 case_sp = null;
            }
         	logger.info(".......................运行结束");
            stopped(3);
            tcRunner.fireCaseFinishedEvent(rootSet);
            tcRunner.deleteRunIpTime();

        }
    }

    /**
     * Appends "_" plus the name of the set and of each ancestor up to the root; for set C inside B
     * inside A it appends "_C_B_A".
     */
    private void getKeyStr(TestSet set, StringBuffer sb) {
        sb.append("_" + set.getName());
        if (set.getACParent() != null) {
            getKeyStr(set.getACParent(), sb);
        }
        else {
            return;
        }
    }

    /**
     * 准备组件。
     */
    private class PrepareComs implements Runnable {
        /**
         * Preparer for normal runs: it sets state 1, prepares role users once, then repeats
         * prepareComsToRun1 with waits of up to 10 s until isFinished. On any exception it reports
         * the message on the run pane, releases resources, clears the ip:time record and, if
         * enabled, restores the data pool; the thread then ends.
         */
        public void run() {
            state = 1;
            // 翻译读取组件
            try {
                // Role users must exist before components are queued.
                prepareUsers();
                while (!isFinished) {
                     prepareComsToRun1();

                    synchronized (blockPrepareComs) {
						// stopped notifies this monitor, so the thread leaves the wait as soon as
						// the run ends.
						blockPrepareComs.wait(10000);
                   }
                }
            }
            catch (Exception e) {
            	tcRunner.getRunState().getRunStatePane().setErrorInfo(e.getMessage());
            	//若其中出错，则运行按钮和其他资源释放
            	tcRunner.releaseOtherResources(2);
            	//清理当前ip:time
            	tcRunner.deleteRunIpTime();
            	
            	//同步数据至数据池
            	if(tcRunner.getRunState().getRunStatePane().getExecutor().isRestoreDataPool()){//设置是否还原数据
                    int projectId = tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID();
                    rtDao.restoreDataToDatapool(projectId);
                }
                e.printStackTrace();
                logger.error(e.getMessage());
            }
        }
    }
    /**
     * 准备组件。将待运行测试集下的用例按执行器分组后放入运行队列。
     */
    private void prepareComsToRun1() throws Exception {
        // One preparer pass. It copies case data for the pending sets, then loops until
        // isFinished: it takes every set from setsToRun, initializes it, groups its test cases
        // (type 0) by the set's executor string, and passes the groups to preparedCaseToRun1. When
        // no sets are pending it polls every 5 s. On failure it rolls back and rethrows with the
        // message only.
        logger.info("加载组件开始");
        appendLog("加载用例开始");

        // Runs only while state is 1, the value PrepareComs sets; after a stop or interrupt the
        // pass does nothing.
        if (state != 1) {
            return;
        }

        // comsCount was set to the total at setup, so an oversized run fails here before anything
        // is queued.
        if(comsCount > maxComCount) {
            throw new Exception("运行组件个数大于系统默认最大组件个数!");
        }

        if (setsToRun == null ) {
            return;
        }
        Connection conn = null;
        Statement stmt = null;
        Session session  =null;
        try {

            //首先将使用到的数据集拷贝到运行数据库中
            List<String> ipList = new ArrayList<String>();
            if(setsToRun!=null && setsToRun.size()>0 && !isFinished){
            	appendLog("正在复制用例数据");
            	for(int i=0;i<setsToRun.size();i++){
            		// The copy uses the executor's run level and covers only the sets present when
            		// the pass starts.
            		rtextendDao.CopyDataForRun(setsToRun.get(i),tcRunner.getRunState().getRunStatePane().getExecutor().getRunLevel());

            		//收集测试集对应的执行器IP
                    String[] avaliableIpArr = setsToRun.get(i).getAvaiableExcecuteIpStr().split(",");
                    for(int j=0;j<avaliableIpArr.length;j++){
                        String ipstr=avaliableIpArr[j].trim();
                        if(!ipList.contains(ipstr)){
                            ipList.add(ipstr);
                        }
                    }
            	}
            	appendLog("正在复制用例数据成功");
            }
        	AllCaseToRun = new HashMap<String, List<TestSet>>();
            List<TestSet> caseList=null;

            // One session and statement serve the whole loop and are closed in the finally block.
            session = openSession();
            conn = session.connection();
            stmt = conn.createStatement();

          //运行结束前一直执行
             while (!isFinished) {

            	 if(!isFinished){
            		 if(setsToRun==null||setsToRun.size()==0){
            			 logger.info(tcRunner.getRunState().getRunStatePane().getUserIp()+"执行中,每5秒刷新一次");
            			 Thread.sleep(5000);
                         continue;
                     }
            	 }
                 // Groups are rebuilt on each iteration, so cases queued earlier are not offered
                 // again.
                 AllCaseToRun.clear();
                 for(int i=0;i<setsToRun.size();i++){
	                	 // remove(i--) keeps the index at 0, draining the list from the front.
	                	 TestSet ts=setsToRun.remove(i--);

                         // Sets that are already initialized leave the list without queuing any
                         // case.
                         if (!ts.isInitialized()) {
	                         prepareComsToRun2(ts, conn, stmt);
	                         appendLog("测试集："+ts.getName()+"数据准备成功");

                             Enumeration<TestSet> children =ts.children();
                             while(children.hasMoreElements()){
                            	 TestSet tcase= children.nextElement();

                            	 if(tcase.getType()== 0){//测试用例
                            		 // The key is the set's whole executor string, e.g.
                            		 // "h1:p1,h2:p2", which getExecuteKey later matches by
                            		 // substring.
                            		 if(AllCaseToRun.containsKey(ts.getAvaiableExcecuteIpStr())){
                            			 caseList=AllCaseToRun.get(ts.getAvaiableExcecuteIpStr());
                            		 }else{
                            			 caseList=new ArrayList<TestSet>();
                            			 AllCaseToRun.put(ts.getAvaiableExcecuteIpStr(), caseList);
                            		 }
                            		 caseList.add(tcase);
                            	 }
                             }
                     	}
                   }
                // Returns only after the groups have been queued and the queues have drained, or
                // the run has ended.
                preparedCaseToRun1(conn, stmt);
            }

            // After the loop ends, the root state only decides the log message.
            if (rootSet.getState() == 2 || rootSet.getState() == 3) {
            	logger.debug("_运行结束");
            	return;
            }
        }
        catch (Exception ex) {
        	ex.printStackTrace();

            if(conn!=null){
            	// Rolling back discards uncommitted changes on this pass's connection before the
            	// exception is rethrown.
            	conn.rollback();
            }
            throw new Exception(ex.getMessage());
        }finally {
        	closeSession(stmt, conn, session);
        }
    }


    /**
     * 准备预定运行的用例
     * @param stmt Statement
     * @param conn Connection
     * @throws Exception
     */
    private void preparedCaseToRun1(Connection conn, Statement stmt) throws Exception{
    	// Moves grouped cases into the ready queues, one buffer of components per case. It cycles
    	// over the executor keys, serving a key only while its queue holds fewer than 50 buffers;
    	// otherwise it sleeps 1 s and moves on. A served key has all its cases moved at once, and
    	// waiting work lines are notified after every 300 cases and again at the end. Afterwards
    	// it waits in 3 s steps until the queues are empty or the run ends.
    	if(AllCaseToRun ==null || AllCaseToRun.size()==0)
    		return;
    	Iterator<String> iter;
    	String key;
    	String key1;
    	List<String> keyList=new ArrayList<String>();
    	iter=AllCaseToRun.keySet().iterator();
    	while (iter.hasNext()) {
    		keyList.add(iter.next());
    	}
    	List<TestSet> caseList;
    	while(!this.isFinished && AllCaseToRun.size()>0){
    		// keyList is a snapshot, so groups can be removed from AllCaseToRun inside the loop.
    		for(int index=0;index<keyList.size();index++){
    			key1 = keyList.get(index);
    			key =keyList.get(index);
    			// 后台自动化运行时统一使用本机队列
    			if(tcRunner.getRunState().getRunStatePane().getExecutor().getAutoType()==3){
    				key="127.0.0.1:0000";
    			}
    			if(!readyComs.containsKey(key) || readyComs.get(key).size()<50){

    			caseList=AllCaseToRun.get(key1);
    			// caseCount is the number of cases since the last notify plus one; at 301, that is
    			// after 300 cases, the waiters are notified and it resets to 1.
    			int caseCount=1;
    			for(int i=0;i<caseList.size();i++){
	   				if(caseCount>300){
                		notifyBlockToRun(key);
	                	caseCount=1;
                	}
	   				caseCount = caseCount +1;
    				TestSet tmpSet = caseList.remove(i--);
    				// Loads the case's components as its children before they are enumerated.
    				prepareComsToRun3(tmpSet, conn, stmt);
    				Enumeration<ComponentTreeNode> children = tmpSet.children();
                	Buffer  buf = null;
    					while(children.hasMoreElements()){
                            ComponentTreeNode ctn =children.nextElement();
                            // Script name and work-line type come from the prototype loaded at
                            // setup, keyed by component id; components with unknown ids keep their
                            // own values.
                            RCom rcom = comProtoType.get(ctn.getFk_com_id());
                            if (rcom != null) {
                            	ctn.setScriptName(rcom.getScriptName());
                            	ctn.setWLType(rcom.getWLType());
                            }
                            if(buf == null)
                               	buf = BlockingBuffer.decorate(new UnboundedFifoBuffer());
                            // Every queued component gets state 5.
                            ctn.setState(5);
                            buf.add(ctn);
                        }
    					// A case without components adds no buffer.
    					if(buf != null && buf.size()>0){
                			// The map lock is held while reading and extending the list, so
                			// getComToRun, which removes under the same lock, never sees a
                			// half-built entry.
                			synchronized (readyComs) {
                			List<Buffer> runCaseList=null;
                    		if(readyComs.containsKey(key)){
                    			runCaseList =readyComs.get(key);
                    		}else{
                    			runCaseList =new ArrayList<Buffer>();
                    			readyComs.put(key, runCaseList);
                    		}
                			runCaseList.add(buf);
                			}
                		}
                	}
    				// A value above 1 means cases were queued since the last notify.
    				if(caseCount>1){
                		notifyBlockToRun(key);
                	}
    				if(caseList.size()==0){
    					logger.debug("测试集："+key+"。。。。。。已经执行完成");
    					 AllCaseToRun.remove(key1);
    					 // index-- keeps the loop on the key that moved into this position.
    					 keyList.remove(index--);
    				}
    			}else{
    			logger.info(tcRunner.getRunState().getRunStatePane().getUserIp()+"等待用例执行中....."+"key:"+key);
    				Thread.sleep(1000);
    			}
    		}
    	}

    	// Keeps this pass alive until work lines have taken every queued buffer, so the next pass
    	// cannot start while work is pending.
    	while(!this.isFinished && AllCaseToRun.size()==0 && readyComs.size()>0){
    	   	logger.info(tcRunner.getRunState().getRunStatePane().getUserIp()+"等待用例执行中..."+AllCaseToRun.size()+"...."+readyComs.size());
    		try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    }


    /**
     * Wakes the work lines waiting for a queue key; a key listing several executors is split on
     * commas and each part is woken. Parts of 5 characters or fewer are ignored, and parts with no
     * registered monitor are only printed.
     */
    public  void    notifyBlockToRun(String key){
    	String[] keys =key.split(",");
    	if(keys.length>0){
    		for(String tmpKey :keys){
    			if(tmpKey.length()>5){
    			Object blockGetComToRun  =blockGetComToRunMap.get(tmpKey);
		    		if(blockGetComToRun==null){
		    			System.out.println("#######################\n"+tmpKey+"\n#########################");
		    	}else{
		              synchronized (blockGetComToRun) {
	                       blockGetComToRun.notifyAll();
		              }
		        }
    			}
    		}
    	}

   }

    public void  notifyBlockWaitForExec(){
        synchronized (blockWaitForExec) {
            blockWaitForExec.notifyAll();
        }
    }
    /**
     * 初始化测试集，并将其下待运行的组件按执行器加入组件队列
     *
     * @param set
     *            当前测试集
     * @param conn
     *            Connection
     * @param stmt
     *            Statement
     * @throws Exception
     * @return int 始终为0
     */
    private int prepareComsToRun2(TestSet set, Connection conn, Statement stmt) throws Exception {
    	// Initializes an uninitialized set through the DAO. A set with no ready children is
    	// removed from setsToRun, given state 1, checked and reported finished. Otherwise its
    	// runnable components are grouped into AllComsToRun by the executor string of each
    	// component's grandparent set. Returns 0 in every case.
    	Long startTime;
        if (!set.isInitialized()) {

        	 startTime = System.currentTimeMillis();
            rtDao.initTestSet2(conn, stmt, set);
            logger.debug("Number of Ready Child :" + set.getReadyCount() + " of" + set.getName());
            // An empty set is settled here because no component will ever report for it.
            if (set.getReadyCount() == 0) {
                setsToRun.remove(set);
                //回收没有可运行子项的测试集
                set.setState(1);
                isSetFinished(set);
                tcRunner.fireCaseFinishedEvent(set);
                return 0;
            }
            System.out.println("ComRepository->prepareComToRun2->initTestSet2："+"耗时:["+(System.currentTimeMillis()-startTime)+"ms]");
        }


        Vector<AbstractCase> coms =rtDao.getCasesToRun2(stmt, set, null,set.getProjectId());
        int ctncount = 0;
        AbstractCase ac;
        List<ComponentTreeNode> tmpList = null;

        Iterator<AbstractCase> cases = coms.iterator();
        while ( cases.hasNext() && !isFinished ) {
            ac = cases.next();
            if (ac instanceof ComponentTreeNode) {
            	ComponentTreeNode ctn = (ComponentTreeNode) ac;
            	if(AllComsToRun ==null){
            		AllComsToRun = new HashMap<String, List<ComponentTreeNode>>() ;
            	}

                 // The grandparent is the set above the component's case, so both parent levels
                 // must be present.
                 if(AllComsToRun.containsKey(ctn.getACParent().getACParent().getAvaiableExcecuteIpStr())){
                    	tmpList = AllComsToRun.get(ctn.getACParent().getACParent().getAvaiableExcecuteIpStr());
                    }else{
                    	tmpList = new ArrayList<ComponentTreeNode>();
                        AllComsToRun.put(ctn.getACParent().getACParent().getAvaiableExcecuteIpStr(), tmpList);
                    }
                    tmpList.add(ctn);
            }

        }
        return ctncount;

    }

    /**
     * 初始化测试集，并加载其下待运行的组件
     *
     * @param set
     *            当前测试集
     * @param conn
     *            Connection
     * @param stmt
     *            Statement
     * @throws Exception
     * @return int 始终为0
     */
    private int prepareComsToRun3(TestSet set, Connection conn, Statement stmt) throws Exception {
    	// Initializes a case the same way as prepareComsToRun2, dropping it when nothing is ready;
    	// returns 0 in every case.
    	Long startTime;
        int ctncount = 0;
        if (!set.isInitialized()) {

        	 startTime = System.currentTimeMillis();
            rtDao.initTestSet2(conn, stmt, set);
            logger.debug("Number of Ready Child :" + set.getReadyCount() + " of" + set.getName());
            if (set.getReadyCount() == 0) {
                setsToRun.remove(set);
                //回收没有可运行子项的测试集
                set.setState(1);
                isSetFinished(set);
                tcRunner.fireCaseFinishedEvent(set);
                return 0;
            }
            System.out.println("ComRepository->prepareComToRun3->initTestSet2："+"耗时:["+(System.currentTimeMillis()-startTime)+"ms]");
        }


        // The DAO loads the runnable components for the case; the returned list is not kept, and
        // callers read the components through set.children() afterwards.
        rtDao.getCasesToRun3(stmt, set, null,set.getProjectId()).iterator();

        return ctncount;

    }

    /**
     * 翻译所有用户
     * @return boolean
     * @throws Exception
     */
    private boolean prepareUsers() throws Exception {
        // Fills each role's buffer with ComQueue entries, each holding a user with its enter and
        // leave cases and their component buffers. The loop runs while the buffer holds at most
        // getMaxUsesPerRole entries; with a maximum of 2, the adds at sizes 0, 1 and 2 reach 3 and
        // throw, so it completes quietly only when getUserEnterCase returns null first. A role
        // with no user at all also throws. Always returns false.
        Iterator<Map.Entry<String,Buffer>> it_user_entrys = users.entrySet().iterator();
        logger.info("***************************************************运行角色用户");
        Session session  =null;
        Connection conn = null;
        try {
        	session = openSession();
        	conn = session.connection();
        while (it_user_entrys.hasNext()) {
            Map.Entry<String, Buffer> user_entry = it_user_entrys.next();
             logger.info("*****************************user_entry:" + user_entry.getValue().size());
            // Re-entered from RecycleUser after each recycle to top the roles up.
            while (user_entry.getValue().size() <= TCConfig.getMaxUsesPerRole()) {
                ComQueue cq = new ComQueue();
                cq.setRole(user_entry.getKey());
                logger.info(".........user_entry.getKey():" + user_entry.getKey());

                // Depends on runtimeDB having been set by setupRunEnv.
                TestSet tse = rtDao.getUserEnterCase(user_entry.getKey(),null, runtimeDB,tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID(),conn);
                // No further user: an empty role is an error, otherwise the role is complete.
                if (tse == null) {
                    logger.info("*****************************user_entry.getKey():" + user_entry.getKey()+"_____________runid:"+tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID() );
                    if (user_entry.getValue().size() == 0) {
                        String sql = "运行错误: 角色[" + user_entry.getKey() + "] 没有用户";
                        throw new Exception(sql);
                    }
                    break;
                }
                cq.setUser(tse.getUser());
                cq.setEnterRoleCase(tse);
                // Enter and leave cases are given state 1 as soon as they are claimed for this
                // queue.
                tse.setState(1);

                TestSet tsl = rtDao.getUserLeaveCase(user_entry.getKey(), cq.getUser(), runtimeDB,tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID(),conn);
                cq.setLeaveRoleCase(tsl);
                tsl.setState(1);

                cq.setUserUsed(false);

                Buffer bbe = BlockingBuffer.decorate(new UnboundedFifoBuffer());
                Buffer bbl = BlockingBuffer.decorate(new UnboundedFifoBuffer());

                 // The connection overload keeps the component lookups on this method's
                 // connection.
                 prepareComsToRun(tse, bbe,conn);
                 prepareComsToRun(tsl, bbl,conn);

                cq.setEnterRoleComs( (BlockingBuffer) bbe);
                cq.setLeaveRoleComs( (BlockingBuffer) bbl);
                // Enter and leave sets are remembered together with their buffers.
                noneDistrubeSets.put(tse, bbe);
                noneDistrubeSets.put(tsl, bbl);
                user_entry.getValue().add(cq);
                if (user_entry.getValue().size() > TCConfig.getMaxUsesPerRole()) {
                    throw new Exception("角色用户数设置过小，目前为："+TCConfig.getMaxUsesPerRole()+"\n请重新设置！");
                }
            }

        }
        }finally {

        	logger.info("***************************************************session close");
        	if(conn!=null)
        		conn.close();
        	if(session!=null)
        		closeSession(session);
        }
        return false;
    }

    /**
     * 翻译每一个用户。
     * @param cq ComQueue
     * @throws Exception
     */
    private boolean prepareUser(ComQueue cq) throws Exception {

        // Re-prepares a ComQueue whose user has been used: it marks the current user state 0 in
        // the database, then fetches a new enter case and that user's leave case and rebuilds both
        // buffers. Each DAO call opens and closes its own session on the shared rtDao. Returns
        // false with a warning when the role has no enter case.
        Integer projectId=tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID();
        //如果用户不为空则将用户使用状态更新为未使用
       if(!cq.getUser().equals("")){
    	   Session session = openSession();
    	   rtDao. setSession(session);
    	   rtDao. updateUserState(cq.getRole(), cq.getUser(), 0,projectId);
    	 closeSession(session);
        }


        Session session = openSession();
	   	rtDao. setSession(session);
        // The enter case decides the user; the leave case is then fetched for that same user.
        TestSet tse = rtDao.getUserEnterCase(cq.getRole(),cq.getUser(),projectId,runtimeDB);
        closeSession(session);
        if (tse == null) {
        	logger.warn("运行错误: 角色[" + cq.getRole() + "] 没有用户");
        	return false;
        }

        tse.setState(1);
        cq.setEnterRoleCase(tse);
        Buffer bbe = BlockingBuffer.decorate(new UnboundedFifoBuffer());
        cq.setUser(tse.getUser());
        session = openSession();
	   	rtDao. setSession(session);
        TestSet tsl = rtDao.getUserLeaveCase(cq.getRole(), cq.getUser(),projectId, runtimeDB);
        closeSession(session);
        tsl.setState(1);
        cq.setLeaveRoleCase(tsl);
        Buffer bbl = BlockingBuffer.decorate(new UnboundedFifoBuffer());

         prepareComsToRun(tse, bbe);
         prepareComsToRun(tsl, bbl);


        cq.setEnterRoleComs( (BlockingBuffer) bbe);
        cq.setLeaveRoleComs( (BlockingBuffer) bbl);
        noneDistrubeSets.put(tse, bbe);
        noneDistrubeSets.put(tsl, bbl);
        cq.setUserUsed(false);

        return true;
    }

    /**
     * Wakes every work line waiting in getComToRun, which then rechecks the state and the keys.
     */
    private void notifyBlockGetComToRunMapAll(){

    	Set<String> keys = blockGetComToRunMap.keySet();
    	for(String key : keys){
    		Object blockGetComToRun  =blockGetComToRunMap.get(key);
    		synchronized (blockGetComToRun) {
                blockGetComToRun.notifyAll();
            }
    	}
    }
    /**
     * 终止运行。
     */
    public void interrupt() throws Exception {
        // Stops the run. It sets state 4 so getComToRun returns null, wakes waiting work lines,
        // then polls the number of running work lines every second. Every 11 polls it wakes them
        // again, and after the third repeat wake-up (about 33 s) it stops waiting even if some
        // still run.
        state = 4;

        notifyBlockGetComToRunMapAll();
        logger.info("等待WL运行结束");
        int i=tcRunner.getRunningWorkLine();
        int counter=0;
        int notifynum = 0;
        while(i>0){
        	logger.info("还有["+i+"]个WL在运行");
        	Thread.sleep(1000);
        	i=tcRunner.getRunningWorkLine();
        	if(++counter>10){
        		  notifyBlockGetComToRunMapAll();
        		  ++notifynum;
        		  counter=0;
        	 }
        	//唤醒三次后不再等待
        	if(notifynum==3){
        		break;
        	}
        }

        logger.info("终止线程");

        // eoCom is pushed once plus once per processor, so every processor blocked in remove gets
        // an entry.
        finishedComs.add(this.eoCom);

            for (i = 0; i < finishedComProcessors.size(); i++) {
                finishedComs.add(this.eoCom);
            }
        // A fresh ComQueue releases RecycleUser from its untimed remove.
        userToBeRecycled.add(new ComQueue());

    }
    /**
     * 方法stop(int state) 已经运行结束。
     */
    public void stopped(int state) {
        // Ends the run with the given state. isFinished is set first so every loop stops, then the
        // preparer is woken, queued buffers are dropped, and one eoCom per processor goes into
        // finishedComs. Locked work lines are then released and logs written. Exceptions here are
        // only logged, and the runner is told the run stopped in every case before waiting work
        // lines are woken.
        try {
            isFinished = true;
            synchronized (blockPrepareComs) {
				blockPrepareComs.notifyAll();
			}
            tcRunner.fireCaseFinishedEvent(rootSet);

            readyComs.clear();

            for (int i = 0; i < finishedComProcessors.size(); i++) {
                finishedComs.add(this.eoCom);
            }

            this.state = state;

            exectDAO.unLockWorkLineState(rootSet.getAvaliableWorkLine(), 0, 0); //释放锁定的工作线

            rtDao.logUnFinishedCases1(befToRun); //被中断的用例日志
            rtDao.createRunLog1(rootSet); //汇总日志
            // A root of type 4 also records the task finish time, sends the summary mail and
            // removes the task's executor; other roots record the run finish time with the run
            // timer.
            if(rootSet.getType() == 4){//自动化设置了定时器
            	//更新任务的完成时间
            	rtDao.updateTaskFinishTimeDB(rootSet);
            	TaskAutoRunManage.getInstance().sendSumaryMail(rootSet.getTaskId());
            	TaskAutoRunManage.getInstance().removeExectorByTaskId(rootSet.getTaskId());
            }
            else {
            	rtDao.updateRunFinishedTime(rootSet, tcRunner.getRunState().getRunTimer());
            }
        }
        catch (Exception e) {
        	logger.error(e.getMessage());
        }
        // Prototype maps are released for garbage collection once no more components will be
        // prepared.
        comTaskProtoType=null;
        comProtoType =null;
        tcRunner.runStopped(state);

        // Woken last so that waiting work lines see the final state and return null.
        notifyBlockGetComToRunMapAll();
        System.gc();

    }

    /**
     * 有空闲的用户。放入待回收队列。
     * @param comQueue ComQueue
     * @param isUsed boolean
     */
    public void recycleUser(ComQueue comQueue, boolean isUsed) {
    	// Returns a ComQueue to its role; isUsed decides whether RecycleUser prepares a fresh user
    	// first. It only enqueues, so the caller never blocks.
    	comQueue.setUserUsed(isUsed);
        userToBeRecycled.add(comQueue);
    }



    /**
     * Puts returned ComQueues back into their role buffers, re-preparing used ones, and then tops
     * the roles up with prepareUsers. It blocks on userToBeRecycled and returns on an entry whose
     * role is null or empty. An exception reports the error, releases resources and ends the
     * thread.
     */
    private class RecycleUser implements Runnable {
        public void run() {
        	 ComQueue cq ;
        	 Buffer  role_cq_buffer ;
            try {
                while (!isFinished) {
                    cq = (ComQueue) userToBeRecycled.remove();
                    if (cq.getRole() == null || cq.getRole().equals("")) {
                    	logger.info("********************************cq.getRole():null");
                        return;
                    }

                    // 已使用过的用户需要重新准备
                    if(cq.isUserUsed()){
	                    // If no fresh user is found, the queue is dropped rather than returned.
	                    if (!prepareUser(cq)) continue;
                    }

                    role_cq_buffer = users.get(cq.getRole());
                    // A role not yet known gets a new buffer.
                    if(role_cq_buffer == null) {
                        role_cq_buffer = BlockingBuffer.decorate(new UnboundedFifoBuffer());
                        users.put(cq.getRole(), role_cq_buffer);
                    }

                    role_cq_buffer.add(cq);

                    prepareUsers();
                }
            }
            catch (Exception e) {
            	tcRunner.getRunState().getRunStatePane().setErrorInfo(e.getMessage());
            	//若其中出错，则运行按钮和其他资源释放
            	tcRunner.releaseOtherResources(2);
            	//清理当前ip:time
            	tcRunner.deleteRunIpTime();            	
                logger.error("recycle user failed",e);
            }
        }
    }

    /**
     * Recomputes the statistics with analyzeRunEnv and reports them to the runner; failures are
     * only logged.
     */
    private class CalculateStatistics implements Runnable {

        public void run() {
            try {
                analyzeRunEnv(rootSet, comProtoType);
                tcRunner.statisticFinished(runtimeStatistics);
            } catch (Exception e) {
                logger.error("Calculate com failed:",e);
            }
        }
    }

    /**
     * 将测试集下所有可运行的组件加入bb
     * @param set TestSet
     * @param bb BlockingBuffer
     * @throws Exception
     * @return boolean
     */
    public boolean prepareComsToRun(TestSet set, Buffer bb) throws Exception {
        // Puts a set's runnable components into bb for a role queue. A finished set gets only
        // eoCom and returns true; otherwise it returns false whether or not components were found.
        // Components take their script name and work-line type from comProtoType, keyed by
        // getClazz, and then get state 5. This variant uses its own session.
        if (isSetFinished(set)) {
            bb.add(eoCom);
            return true;
        }
        Session session = openSession();
	   	rtDao. setSession(session);
        Vector<AbstractCase> coms = rtDao.getCasesToRun1(set, null,tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID());
        closeSession(session);
        for (int i = 0; i < coms.size(); i++) {
        	  RCom rcom = comProtoType.get(coms.get(i).getClazz());
        	  if (rcom != null) {
        		 coms.get(i).setScriptName(rcom.getScriptName());
        		 coms.get(i).setWLType(rcom.getWLType());
        	  }
        }
        if (coms.size() > 0) {
            bb.addAll(coms);
        for (int i = 0; i < coms.size(); i++) {
            coms.get(i).setState(5);
        }
            return false;
        }
        else {
            return false;
        }
    }

    /**
     * 将测试集下所有可运行的组件加入bb
     * @param set TestSet
     * @param bb BlockingBuffer
     * @throws Exception
     * @return boolean
     */
    public boolean prepareComsToRun(TestSet set, Buffer bb, Connection conn) throws Exception {
        // Connection variant: same behaviour, but prototypes are keyed by getFk_com_id and the
        // caller's connection is used.
        if (isSetFinished(set)) {
            bb.add(eoCom);
            return true;
        }
        Vector<AbstractCase> coms = rtDao.getCasesToRun1(set, null,tcRunner.getRunState().getRunStatePane().getExecutor().getProjectID(),conn);
        for (int i = 0; i < coms.size(); i++) {
        	  RCom rcom = comProtoType.get(coms.get(i).getFk_com_id());
        	  if (rcom != null) {
        		 coms.get(i).setScriptName(rcom.getScriptName());
        		 coms.get(i).setWLType(rcom.getWLType());
        	  }
        }
        if (coms.size() > 0) {
            bb.addAll(coms);
        for (int i = 0; i < coms.size(); i++) {
            coms.get(i).setState(5);
        }
            return false;
        }
        else {
            return false;
        }
    }


    /**
     *
     * @param count int
     */
    private synchronized void addComsCount(int count) {
        // Synchronized because several ProcessFinishedCom threads decrement the count at once.
        comsCount += count;
    }
    //用来唤醒空转WL
    public void wakeupUselessWL(){
    	// Wakes every work line waiting for components so it can recheck.
    	notifyBlockGetComToRunMapAll();
    }

    public Session openSession(){
    	return HibernateSessionFactory.getSession();
    }

    public void closeSession(Session session){
    	if(session!=null)
    		session.close();
    }

    /**
     * Closes each non-null resource; errors on the statement or connection are only printed, and
     * the session is closed only while it is connected.
     */
    public void closeSession(Statement stmt, Connection conn, Session session){
        if(stmt!=null){
    		try {
				stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
    	}
        if(conn!=null){
        	try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
    	}
    	if(session!=null &&session.isConnected())
    		session.close();
    }
    private void appendLog(String loginfo){
    	// Messages go to the run state's case log, which the user sees.
    	tcRunner.getRunState().logCaseFinished(loginfo);
    }

    private class PrepareTaskComs implements Runnable {
        /**
         * Preparer for task runs: like PrepareComs but without role users, repeating
         * prepareTaskComsToRun1. On failure it reports the error, releases resources and clears
         * the ip:time record.
         */
        public void run() {
            state = 1;
            // 翻译读取组件
            try {
                while (!isFinished) {
                    prepareTaskComsToRun1();

                    synchronized (blockPrepareComs) {
                    	blockPrepareComs.wait(10000);
                    }
                }
            }
            catch (Exception e) {
            	tcRunner.getRunState().getRunStatePane().setErrorInfo(e.getMessage());
            	//若其中出错，则运行按钮和其他资源释放
            	tcRunner.releaseOtherResources(2);            	            	
            	//清理当前ip:time
            	tcRunner.deleteRunIpTime();            	

            	tcRunner.getRunState().getRunStatePane().isRestoreDataPool();
                e.printStackTrace();
                logger.error(e.getMessage());
            }
        }
    }

    /**
     * Task-run counterpart of prepareComsToRun1. The run level comes from the task executor, and
     * each newly initialized set also records its case total in pro_set_runtotal, which is
     * reported through statisticFinished on every loop. The groups are handed to
     * preparedTaskCaseToRun1.
     */
    private void prepareTaskComsToRun1() throws Exception {
        logger.info("加载组件开始");
        appendLog("加载用例开始");

        if (state != 1) {
            return;
        }

        if(comsCount > maxComCount) {
            throw new Exception("运行组件个数大于系统默认最大组件个数!");
        }

        if (setsToRun == null ) {
            return;
        }
        Connection conn = null;
        Statement stmt = null;
        Session session  =null;
        try {

            //首先将使用到的数据集拷贝到运行数据库中
            List<String> ipList = new ArrayList<String>();
            if(setsToRun!=null && setsToRun.size()>0 && !isFinished){
            	appendLog("正在复制用例数据");
            	for(int i=0;i<setsToRun.size();i++){
            		rtextendDao.CopyDataForRun(setsToRun.get(i),tcRunner.getRunState().getRunStatePane().getExecutorTask().getRunLevel());

            		//收集测试集对应的执行器IP
                    String[] avaliableIpArr = setsToRun.get(i).getAvaiableExcecuteIpStr().split(",");
                    for(int j=0;j<avaliableIpArr.length;j++){
                        String ipstr=avaliableIpArr[j].trim();
                        if(!ipList.contains(ipstr)){
                            ipList.add(ipstr);
                        }
                    }
            	}
            	appendLog("正在复制用例数据成功");
            }
        	AllCaseToRun = new HashMap<String, List<TestSet>>();
            List<TestSet> caseList=null;

            session = openSession();
            conn = session.connection();
            stmt = conn.createStatement();

          //运行结束前一直执行
             while (!isFinished) {

            	 if(!isFinished){
            		 if(setsToRun==null||setsToRun.size()==0){
            			 logger.info(tcRunner.getRunState().getRunStatePane().getUserIp()+"执行中,每5秒刷新一次");
            			 Thread.sleep(5000);
                         continue;
                     }
            	 }
                 AllCaseToRun.clear();
                 for(int i=0;i<setsToRun.size();i++){
	                	 TestSet ts=setsToRun.remove(i--);
                         if (!ts.isInitialized()) {
	                         prepareComsToRun2(ts, conn, stmt);
	                         appendLog("测试集："+ts.getName()+"数据准备成功");

	                         // 多项目加入 注意同一project下测试集不能同名

	                        	 Map<String,Integer[]> setTotal;
	                        	 // The outer key is "projectId_proName" and the inner key
	                        	 // "setName_name", with the value {child count, 0}; e.g. project
	                        	 // 7, proName P and set S named T give
	                        	 // pro_set_runtotal["7_P"]["S_T"] = {childCount, 0}.
	                        	 if(pro_set_runtotal.containsKey(ts.getProjectId()+"_"+ts.getProName())){
	                        		 setTotal=pro_set_runtotal.get(ts.getProjectId()+"_"+ts.getProName());
	                        	 }else{
	                        		  setTotal=new HashMap<String, Integer[]>();
	                        	 }

	 	                         Integer[] caseCount={ts.getChildCount(),0};
	 	                         setTotal.put(ts.getSetName()+"_"+ts.getName(), caseCount);
	 	                         pro_set_runtotal.put(ts.getProjectId()+"_"+ts.getProName(), setTotal);

                             Enumeration<TestSet> children =ts.children();
                             while(children.hasMoreElements()){
                            	 TestSet tcase= children.nextElement();
                            	 if(tcase.getType()== 0){//测试用例
                            		 if(AllCaseToRun.containsKey(ts.getAvaiableExcecuteIpStr())){
                            			 caseList=AllCaseToRun.get(ts.getAvaiableExcecuteIpStr());
                            		 }else{
                            			 caseList=new ArrayList<TestSet>();
                            			 AllCaseToRun.put(ts.getAvaiableExcecuteIpStr(), caseList);
                            		 }
                            		 caseList.add(tcase);
                            	 }
                             }
                     	}
                }
                tcRunner.statisticFinished(pro_set_runtotal);
                preparedTaskCaseToRun1(conn, stmt);
            }

            // A null rootSet also counts as finished here.
            if (rootSet == null || rootSet.getState() == 2 || rootSet.getState() == 3) {
            	logger.debug("_运行结束");
            	return;
            }
        }
        catch (Exception ex) {
        	logger.error(ex.getMessage());
        	ex.printStackTrace();

            if(conn!=null){
            	conn.rollback();
            }
            throw new Exception(ex.getMessage());
        }finally {
        	closeSession(stmt, conn, session);
        }
    }

    /**
     * Like preparedCaseToRun1 with different limits: a key is served while its queue holds fewer
     * than 80 buffers, and at most 201 cases move per visit. The fixed local key is not used, so
     * every group goes to its own executor string. It sleeps 1 s only when the last key of the
     * round was full.
     */
    private void preparedTaskCaseToRun1(Connection conn, Statement stmt) throws Exception{
    	if(AllCaseToRun ==null || AllCaseToRun.size()==0)
    		return;
    	Iterator<String> iter;
    	String key;
    	List<String> keyList=new ArrayList<String>();
    	iter=AllCaseToRun.keySet().iterator();
    	while (iter.hasNext()) {
    		keyList.add(iter.next());
    	}
    	List<TestSet> caseList;
    	while(!this.isFinished && AllCaseToRun.size()>0){
    		for(int index=0;index<keyList.size();index++){
    			key =keyList.get(index);
    			if(!readyComs.containsKey(key) || readyComs.get(key).size()<80){

    			caseList=AllCaseToRun.get(key);
    			// After 201 cases caseCount is 201, the next check exceeds 200, and it notifies,
    			// resets to 0 and leaves the key for the next round; the notify after the loop is
    			// then skipped.
    			int caseCount=0;
    			for(int i=0;i<caseList.size();i++){
	                if(caseCount>200){
	                	notifyBlockToRun(key);
	                	caseCount=0;
	                	break;
	                }
                	caseCount = caseCount +1;
    				TestSet tmpSet = caseList.remove(i--);

    				prepareComsToRun3(tmpSet, conn, stmt);
    				Enumeration<ComponentTreeNode> children = tmpSet.children();
	                	Buffer  buf = null;
	                    while(children.hasMoreElements()){
	                        ComponentTreeNode ctn =children.nextElement();
	                        // Prototypes are looked up per project, so comTaskProtoType must hold
	                        // the case's project id, as setupRunEnvTaskRun ensures for every
	                        // project in the task.
	                        RCom rcom = comTaskProtoType.get(tmpSet.getProjectId()).get(ctn.getFk_com_id());
	                        if (rcom != null) {
	                        	ctn.setScriptName(rcom.getScriptName());
	                        	ctn.setWLType(rcom.getWLType());
	                        }
	                        ctn.setState(5);
	                        if(buf == null)
	                           	buf = BlockingBuffer.decorate(new UnboundedFifoBuffer());
	                        buf.add(ctn);
	                	}
                        if(buf != null && buf.size()>0){
                			synchronized (readyComs) {
                			List<Buffer> runCaseList=null;
                    		if(readyComs.containsKey(key)){
                    			runCaseList =readyComs.get(key);
                    		}else{
                    			runCaseList =new ArrayList<Buffer>();
                    			readyComs.put(key, runCaseList);
                    		}
                			runCaseList.add(buf);
                			}
                		}
    			}

                	if(caseCount>0){
                		notifyBlockToRun(key);
                	}

                	if(caseList.size()==0){
    					logger.debug("测试集："+key+"。。。。。。已经执行完成");
    					 AllCaseToRun.remove(key);
    					 keyList.remove(index--);
    				}
    			}else{
    			if(index==keyList.size()-1){
    				logger.info(tcRunner.getRunState().getRunStatePane().getUserIp()+"等待用例执行中....."+"key:"+key);
        			Thread.sleep(1000);
    			}

    			}
    		}
    	}

    	while(!this.isFinished && AllCaseToRun.size()==0 && readyComs.size()>0){
    	   	logger.info(tcRunner.getRunState().getRunStatePane().getUserIp()+"等待用例执行中..."+AllCaseToRun.size()+"...."+readyComs.size());
    		try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    }

    /**
     * Sets up a task run spanning several projects. For each project in the task's detail map it
     * reserves a run index (RUN_<id>), gives that run name to the root's children of that project,
     * joins their set names for an Allrun record and loads that project's prototypes. Statistics,
     * data-port info and the zero-component check follow as in setupRunEnv. The runtime tables are
     * created only after the connection is closed, and only PrepareTaskComs and the result
     * processors are started; this method adds no role users.
     */
    public void setupRunEnvTaskRun(TaskManageBean taskBean,
			TestSet setToRun) throws Exception {

    	rootSet = setToRun;
        setsToRun = Collections.synchronizedList(new ArrayList<TestSet>());

        LinkedHashMap<Integer, List<TaskManageDetailBean>> taskDetailMap = taskBean.getDetailBean();

		List<Allrun> allrunList = new ArrayList<Allrun>(taskDetailMap.size());

		Session session = null;
        Connection conn = null;
        try {
            session = openSession();
            conn = session.connection();

            runtimeStatistics.reset();
            Iterator iter = taskDetailMap.entrySet().iterator();
            String runname;
            String tableNameStr;
            List<String[]> taskProjectInfo = new ArrayList<String[]>(taskDetailMap.size());
            while(iter.hasNext()){
            	Map.Entry<Integer,List<TaskManageDetailBean>> entry =  (Map.Entry<Integer,List<TaskManageDetailBean>>)iter.next();

            	// A separate run index is reserved for each project, on the shared connection.
            	int runID = sysDao.increaseTranIndex("run", entry.getKey(),conn);
            	runname = "RUN"+"_"+runID;

             	tableNameStr = "";
                int count = rootSet.getChildCount();
                for (int i = 0; i < count; i ++) {
                    TestSet runSet = (TestSet) rootSet.getCase(i);
                    // Children are matched to the project by id, e.g. two children of project 3
                    // with set names A and B give "A,B".
                    if(runSet.getProjectId().equals(entry.getKey())){
                    	if(!tableNameStr.equals(""))
                    		tableNameStr += ",";
                    	tableNameStr += runSet.getSetName();
                        runSet.setRunName(runname);
                        runSet.setState(5);
                        setsToRun.add(runSet);
                    }
                }

                Allrun allrun = new Allrun();
               	allrun.setRuntimetable(runname);
               	allrun.setProjectId(entry.getKey().toString());
               	allrun.setSetname(tableNameStr);

               	allrunList.add(allrun);

               	comTaskProtoType.put(entry.getKey(), rtDao.loadComponentInfo(entry.getKey(),conn));

               	String[] projectInfo = new String[2];
               	projectInfo[0] = entry.getKey().toString();
               	projectInfo[1] = runname;

               	taskProjectInfo.add(projectInfo);
            }

            // Each entry of taskProjectInfo is {project id, run name}.
            rootSet.setTaskProjectInfo(taskProjectInfo);
            rootSet.setTaskLogName(taskBean.getTaskName());
            rootSet.setTaskId(taskBean.getTaskId());

            //自动化运行任务统计
            analyzeTaskRunEnv(rootSet, comTaskProtoType, conn);

            tcRunner.statisticFinished(runtimeStatistics);

            // Data-port info uses the task executor's single project id and always passes true for
            // datapoolRef.
            Integer projectId = tcRunner.getRunState().getRunStatePane().getExecutorTask().getProjectId();

            //获取数据连接相关信息
            dataPortMap = runAddDao.getDataPortInfo(rootSet,projectId,conn,true);
            rtDao.setDataportInfo(dataPortMap);

            logger.info("统计分析结束: 总用例数："+runtimeStatistics.getTotalCases()+" 总组件数："+runtimeStatistics.getTotalComs()+" 总角色数："+runtimeStatistics.getRoleCount());

            if(runtimeStatistics.getTotalComs()==0) {
                throw new Exception("没有运行组件！");
            }
            this.comsCount = runtimeStatistics.getTotalComs();

            setToRun.setState(5);

        } finally {
        	if (conn != null) {
				conn.close();
			}
            if (session != null && session.isOpen()) {
                session.close();
            }
        }

        // 创建表,插入数据
        rtDao.initTaskRunTimeDB(taskBean, allrunList);

        // Started only after the tables exist, so the preparer's data copy finds them.
        es.execute(new PrepareTaskComs());

        finishedComProcessors = new Vector<ProcessFinishedCom>();
        for(int i = 0; i < TCConfig.getFinishedComProcessorCount(); i++) {
            ProcessFinishedCom processor = new ProcessFinishedCom();
            finishedComProcessors.add(processor);
            es.execute(processor);
        }
	}

    /**
     * 求根结点的统计数据
     * @param setToRun TestSet
     * @param comTaskProtoType Map
     * @param conn Connection
     * @throws Exception
     */
    private void analyzeTaskRunEnv(TestSet setToRun, Map<Integer,Map<Integer, RCom>> comTaskProtoType,Connection conn) throws Exception {
    	    	
    	// Same run-level switch as analyzeRunEnv, applied over the per-project prototype maps.
    	String runLevel= tcRunner.getRunState().getRunStatePane().getExecutorTask().getRunLevel();
    	
    	if("allcase".equals(runLevel)){
    		
    		rtDao.analyzeTaskRunEnv(setToRun, comTaskProtoType, runtimeStatistics,conn);
    	}else{
    	
    		rtDao.analyzeTaskRunEnv(setToRun, comTaskProtoType, runtimeStatistics,conn,runLevel);
    	}
    }

}
