/*
 * Drives one install or uninstall of an APK across a queue of devices. run() polls devices and
 * hands each to an ApkExecutor on a fixed pool of five threads; executors report back through
 * appendRecord, increment and the finishDevices queue. The state starts at 0, run sets 1, suspend
 * and stop set 2, resume returns it to 1 and saveFinish sets 3. Waits on that state are guarded by
 * stateObject. saveFinish drains finishDevices until totalCount entries arrive, writes each to the
 * run log DAO and marks the run finished; finishClaimed lets only one of run() and stop() call it.
 */
package com.ralrivo.tc.runner;

import com.ixvavex.agent.execute.RemoteExecute;
import com.ixvavex.agent.vo.ApkInfo;
import com.ixvavex.agent.vo.WorkLineVo;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IApkRunDAO;
import com.lormeria.cbod.flex.dao.inter.IApkRunLogDAO;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ApkRunner implements Runnable {


    private IApkRunLogDAO apkRunLogDAO = FlexDAOFactory.getInstance().getApkRunLogDAO();
    private IApkRunDAO apkRunDao=FlexDAOFactory.getInstance().getApkRunDAO();
    private final Object stateObject = new Object();
    private AtomicInteger apkRunnerState = new AtomicInteger();
    private String apkName;
    private int projectId;
    private int apkId;
    private String packageName;
    private String operateType;
    private String runName;
    private AtomicInteger failCount = new AtomicInteger();
    private AtomicInteger successCount = new AtomicInteger();
    private int totalCount;
    private BlockingQueue<WorkLineVo> readyDevices;
    private BlockingQueue<ApkInfo> finishDevices = new LinkedBlockingQueue<ApkInfo>();
    /**
     * When set to 1, each appendRecord clears the buffer first, so only the newest line remains.
     */
    private AtomicInteger recordFlag = new AtomicInteger();
    /**
     * Appended from the run thread, executor threads and callers of suspend, resume and stop.
     */
    private StringBuffer record = new StringBuffer();
    /**
     * Pool size, also used by run() to detect that every worker is busy.
     */
    private int size = 5;
    private ThreadPoolExecutor executorService;
    private final AtomicBoolean finishClaimed = new AtomicBoolean();


    public ApkRunner(BlockingQueue<WorkLineVo> queue, String apkName, int projectId, String packageName, String operateType, String runName,int apkId) {
        this.readyDevices = queue;
        this.apkName = apkName;
        this.projectId = projectId;
        this.packageName = packageName;
        this.operateType = operateType;
        this.runName = runName;
        this.apkId = apkId;
        // Fixed at construction; saveFinish waits for exactly this many results, so each device in
        // the queue must produce one entry.
        this.totalCount = queue.size();
        // Core and maximum sizes are equal and the work queue is unbounded, so at most five tasks
        // run at once.
        executorService = new ThreadPoolExecutor(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }


    @Override
    public void run() {
        apkRunnerState.set(1);
        appendRecord("开始！！！\n" +
                "请勿离开当前操作界面");
        // A stop() during dispatch leaves the state at 2, so this thread parks below until
        // saveFinish sets 3 and notifies, and then the loop exits.
        while (apkRunnerState.get() == 1 || apkRunnerState.get() == 2) {
            try {
                // While paused, the loop waits until resume() or saveFinish notifies stateObject.
                synchronized (stateObject) {
                    while (apkRunnerState.get() == 2) {
                        stateObject.wait();
                    }
                }
                // Polling only when a worker is free keeps undispatched devices in readyDevices,
                // where stop() can still claim them; with five busy workers it rechecks every 100
                // ms.
                if(executorService.getActiveCount()==size){
                    Thread.sleep(100);
                    continue;
                }
                WorkLineVo workLineVo = readyDevices.poll();
                // An empty queue means every device is dispatched. Whichever of this thread and
                // stop() claims it first runs saveFinish, which blocks until all results arrive.
                if (workLineVo == null) {
                    // Already queued tasks still run, but no new ones are accepted.
                    executorService.shutdown();
                    if (finishClaimed.compareAndSet(false, true)) {
                        saveFinish();
                    }
                    break;
                } else {
                    RemoteExecute executor = RemotePool.getInstance().getExector(workLineVo.getExecIp(), workLineVo.getExecPort());
                    ApkInfo apkInfo = new ApkInfo();
                    apkInfo.setApkId(apkId);
                    apkInfo.setApkName(apkName);
                    apkInfo.setDeviceId(workLineVo.getDeviceId());
                    apkInfo.setProjectId(projectId);
                    apkInfo.setPackageName(packageName);
                    apkInfo.setRunName(runName);
                    apkInfo.setExecIP(workLineVo.getExecIp());
                    apkInfo.setBrand(workLineVo.getBrand());
                    // State 3 marks a dispatched device whose result has not come back; the
                    // executor returns the remote result in its place.
                    apkInfo.setState(3);
                    executorService.execute(new ApkExecutor(apkInfo, operateType, executor, finishDevices, this));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    public void suspend() {
        appendRecord("暂停剩余未操作设备（当前正在运行设备操作正常运行）！！！");
        // Only a running runner is paused; in any other state the call just logs.
        if (apkRunnerState.get() == 1) {
            apkRunnerState.set(2);
        }
    }

    /**
     * Halts dispatch and records each remaining device as state 0 so saveFinish still reaches
     * totalCount. Running tasks are left to finish while saveFinish, here or in the run thread,
     * waits on them.
     */
    public void stop() {
        if (apkRunnerState.get() == 1) {
            apkRunnerState.set(2);
        }
        appendRecord("停止剩余设备操作,等待当前正在运行设备操作完成！！！");
        try {
            if (!readyDevices.isEmpty()) {
                // poll can still return null if run() takes the last device between the size check
                // and the poll.
                while (readyDevices.size() != 0) {
                    WorkLineVo workLineVo = readyDevices.poll();
                    if (workLineVo == null) {
                        break;
                    }
                    ApkInfo apkInfo = new ApkInfo();
                    apkInfo.setApkId(apkId);
                    apkInfo.setApkName(apkName);
                    apkInfo.setDeviceId(workLineVo.getDeviceId());
                    apkInfo.setProjectId(projectId);
                    apkInfo.setPackageName(packageName);
                    apkInfo.setRunName(runName);
                    // State 0 is neither 1 nor 2, and these entries never pass through increment,
                    // so success and fail counts stay unchanged.
                    apkInfo.setState(0);
                    finishDevices.put(apkInfo);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        executorService.shutdown();
        if (finishClaimed.compareAndSet(false, true)) {
            saveFinish();
        }
    }

    public void resume() {
        appendRecord("继续运行剩余设备！！！");
        // The state changes under stateObject so the notify cannot slip in before the run thread
        // starts waiting.
        if (apkRunnerState.get() == 2) {
            synchronized (stateObject) {
                apkRunnerState.set(1);
                stateObject.notifyAll();
            }
        }
    }

    /**
     * Any state other than 1 or 2, such as 0 or 3, changes neither count.
     */
    public void increment(ApkInfo apkInfo) {
        int i = apkInfo.getState();
        if (i == 1) {
            successCount.incrementAndGet();
        } else if (i == 2) {
            failCount.incrementAndGet();
        }
    }

    public int getFailCount() {
        return failCount.get();
    }

    public int getSuccessCount() {
        return successCount.get();
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getApkRunnerState() {
        return apkRunnerState.get();
    }

    public void appendRecord(String log) {
        if (recordFlag.get() == 1) {
            record.delete(0, record.length());
        }
        record.append(log + "\n");
    }

    public String getRecord() {
        return record.toString();
    }

    public void setRecordFlag(int flag) {
        this.recordFlag.set(flag);
    }

    public void saveFinish() {
        try {
            int count = 0;
            // Blocks on take until every device has an entry; for example, with totalCount 10,
            // three stopped devices and seven executor results make the ten entries.
            while (count < totalCount) {
                ApkInfo finishDevice = finishDevices.take();
                apkRunLogDAO.addApkRunLog(finishDevice);
                count++;

            }
            System.out.println("count:" + count + "," + "total:" + totalCount);
            System.out.println("end");
            // Setting 3 under the lock wakes a run thread parked in the pause wait so its loop
            // ends.
            synchronized (stateObject) {
                apkRunnerState.set(3);
                stateObject.notifyAll();
            }
            // Runs only after all results are logged, so the run record is updated once the log
            // rows exist.
            apkRunDao.updateApkRun(runName,projectId);
            appendRecord("结束！！！");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

}
