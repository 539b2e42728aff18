/*
 * Looks up work-line records for a list of IP addresses through an agent DAO obtained from the
 * factory when the object is built. It also keeps the event listener passed in and an optional
 * timer that stopSourcing cancels.
 */
package com.ralrivo.tc.tester;

import com.ralrivo.tc.dao.IAgentExtendDAO;
import com.ixvavex.agent.vo.WorkLineVo;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;

import java.util.List;
import java.util.Timer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;

public class RunnerResource {
	static Logger logger = Logger.getLogger(RunnerResource.class);
	private RunnerResourceEventListener runner;
	private Timer timer = null;
	/**
	 * Fetched once per instance when the object is built, so every lookup on this instance uses
	 * the same DAO.
	 */
	private IAgentExtendDAO agentDao = DSDAOFactory.getInstance().geAgentExtendDAO();
	
	public List<WorkLineVo> getWorkLines(List<String> ips){
		return agentDao.queryWorkLine(ips);
	}

	public void FindWorkLinetask(String[] ips) {
	}

	public RunnerResource(RunnerResourceEventListener runner,String args[]) throws AdapterInactive, InvalidName {
		this.runner=runner;
	}

	/**
	 * Synchronized and static, so concurrent callers take turns on the class lock. Each call
	 * pauses about 200 ms and returns wlsVc, which nothing here assigns, so the result is null.
	 */
	public synchronized static Vector<IWorkLine> findWorkLine(String[] ips) {
		Vector<IWorkLine> wlsVc=null;
		try {
			Thread.sleep(200);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("FindWorkLinetask.run()");
		}
		return wlsVc;	
	}

	/**查找可用的ip*/
	public Vector<String> findAvailableIps() {
		return findNetAvailableIps();
	}

	synchronized private static Vector<String> findNetAvailableIps() {
		return null;
	}
	

	/**
	 * 停止查找环境
	 */
	public void stopSourcing() {
		// Clearing the field after cancelling makes a second call a no-op.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
