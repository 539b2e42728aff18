/*
 * Installs or uninstalls one APK on one device through a RemoteExecute, then reports back to the
 * owning ApkRunner. It builds a one-line log, records it on the runner, updates the runner's
 * counts and puts the result on the shared finish queue that ApkRunner.saveFinish drains. On a
 * RuntimeException the unchanged ApkInfo is queued instead, so that consumer still receives an
 * entry for this device.
 */
package com.ralrivo.tc.runner;

import com.ixvavex.agent.execute.RemoteExecute;
import com.ixvavex.agent.vo.ApkInfo;

import java.util.concurrent.BlockingQueue;

public class ApkExecutor implements  Runnable {

    private ApkInfo apkInfo;
    private String operateType;
    private RemoteExecute remoteExecute;
    private BlockingQueue<ApkInfo> finishQueue;
    private ApkRunner apkRunner;


    public ApkExecutor(ApkInfo apkInfo, String operateType, RemoteExecute remoteExecute, BlockingQueue finishQueue, ApkRunner apkRunner) {
        this.apkInfo = apkInfo;
        this.operateType = operateType;
        this.remoteExecute = remoteExecute;
        this.finishQueue = finishQueue;
        this.apkRunner = apkRunner;
    }

    @Override
    public void run() {
        try {
            ApkInfo result;
            String log = "";
            // Any operateType other than "install" is handled as an uninstall.
            if (operateType.equals("install")) {
                result=remoteExecute.apkBatchInstall(apkInfo);
                log=log.concat("安装");
            } else {
                result=remoteExecute.apkBatchUnInstall(apkInfo);
                log=log.concat("卸载");
            }
            // Only states 1 and 2 add a result word; any other state leaves the log with just the
            // operation word.
            int state=result.getState();
            if(state==1){
                log=log.concat("成功");
            }else if(state==2){
                log=log.concat("失败");
            }
            log=log.concat("\t").concat(apkInfo.getExecIP()).concat("\t").concat(apkInfo.getBrand()).concat("【").concat(apkInfo.getDeviceId()).concat("】");
            apkRunner.appendRecord(log);
            apkRunner.increment(result);
            finishQueue.put(result);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                // The ApkInfo still holds the state ApkRunner gave it (3), so increment is skipped
                // and this device counts toward neither success nor failure.
                finishQueue.put(apkInfo);
            } catch (InterruptedException ie) {
                // Restores the interrupt flag swallowed by catching the exception.
                Thread.currentThread().interrupt();
            }
        }
    }
}
