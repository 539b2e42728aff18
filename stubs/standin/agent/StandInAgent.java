/*
 * STAND-IN: this class stands in for the absent agent program (the test agent that runs on an
 * execution machine, executes component scripts and installs APKs on its devices). It is not part of
 * the product. It registers the two RMI services the server looks up, "ExcuteScript"
 * (ExcuteScriptInterface) and "ApkInstall" (ApkInstallInterface), on a local RMI registry whose host
 * and port come from its settings file, so that the server's executor jobs reach an agent and get
 * their results back.
 *
 * Start: java standin.agent.StandInAgent [settings file, default agent.properties]
 * Settings (Java properties):
 *   host      address the registry and the services are reached on (java.rmi.server.hostname)
 *   port      registry port; the same ip:port is registered as the executor in the server
 *   devices   serial numbers of the devices attached to this agent, comma separated
 *   device.<serial>.manufacturer / .model / .os / .os_version   optional device facts
 *   fileRoot  the server's "file" folder (APKs are read from fileRoot/<projectId>/apk/<apkName>)
 *   workDir   where installed packages are kept, one folder per device
 *   server    optional host:port of the server's RMI registry; when set, the agent registers its
 *             work lines there through AtfRmiServer.insertExecList (exec_manage rows, state 0)
 * Work lines come from tc_runner.xml in the working directory (read by the project's ConfigTool):
 * each runner node gives a work line of type ID running the BeanShell runner script RUNSCRIPT
 * (RUNSCRIPT, or RUNSCRIPT.SCRIPTTYPE when that is the file that exists), executed through the
 * project's agent-side WorkLine.
 */
package standin.agent;

import com.ixvavex.agent.execute.WorkLine;
import com.ixvavex.agent.rmiserver.ATFRmiServer;
import com.ixvavex.agent.rmiserver.ApkInstallInterface;
import com.ixvavex.agent.rmiserver.ConfigTool;
import com.ixvavex.agent.rmiserver.ExcuteScriptInterface;
import com.ixvavex.agent.vo.ApkInfo;
import com.ixvavex.agent.vo.ComponentNode;
import com.ixvavex.agent.vo.MRDevice;
import com.ixvavex.agent.vo.Node;
import com.ixvavex.agent.vo.Runner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class StandInAgent extends UnicastRemoteObject implements ExcuteScriptInterface, ApkInstallInterface {

	private static final long serialVersionUID = 1L;

	private final Properties settings;
	/** attached devices: serial -> is_using (0 free, 1 in use) */
	private final Map<String, Integer> devices = new LinkedHashMap<String, Integer>();
	private Registry registry;

	public StandInAgent(Properties settings) throws RemoteException {
		super();
		this.settings = settings;
		for (String serial : settings.getProperty("devices", "").split(",")) {
			if (!serial.trim().equals(""))
				devices.put(serial.trim(), 0);
		}
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		InputStream in = new FileInputStream(args.length > 0 ? args[0] : "agent.properties");
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		StandInAgent agent = start(settings);
		System.out.println("stand-in agent on " + settings.getProperty("host") + ":" + settings.getProperty("port")
				+ ", work lines " + executeMap.keySet() + ", devices " + agent.devices.keySet());
	}

	/**
	 * Creates the work lines of tc_runner.xml, then the registry on the configured port with both
	 * services bound.
	 */
	public static StandInAgent start(Properties settings) throws Exception {
		System.setProperty("java.rmi.server.hostname", settings.getProperty("host"));
		int port = Integer.parseInt(settings.getProperty("port").trim());
		for (Runner runner : ConfigTool.getRunnerList()) {
			for (Node node : runner.getNodeList()) {
				String script = node.getSCRIPT();
				if (!new File(script).isFile())
					script = script + "." + runner.getSCRIPTTYPE();
				executeMap.put(String.valueOf(node.getID()), new WorkLine(runner.getNAME(), script,
						runner.getPORT() == null ? port : runner.getPORT()));
			}
		}
		StandInAgent agent = new StandInAgent(settings);
		agent.registry = LocateRegistry.createRegistry(port);
		agent.registry.rebind("ExcuteScript", agent);
		agent.registry.rebind("ApkInstall", agent);
		String server = settings.getProperty("server", "").trim();
		if (!server.equals("")) {
			JSONArray execs = new JSONArray();
			for (String type : executeMap.keySet()) {
				JSONObject exec = new JSONObject();
				exec.put("exec_Ip", settings.getProperty("host"));
				exec.put("exec_Port", String.valueOf(port));
				exec.put("exec_state", 0);
				exec.put("exec_type", Integer.parseInt(type));
				execs.add(exec);
			}
			String[] hostPort = server.split(":");
			ATFRmiServer atf = (ATFRmiServer) LocateRegistry.getRegistry(hostPort[0], Integer.parseInt(hostPort[1]))
					.lookup("AtfRmiServer");
			if (!atf.insertExecList(execs.toString()))
				System.err.println("the server did not register the work lines " + execs);
		}
		return agent;
	}

	/** Unbinds both services and closes the registry. */
	public void stop() throws Exception {
		registry.unbind("ExcuteScript");
		registry.unbind("ApkInstall");
		UnicastRemoteObject.unexportObject(this, true);
		UnicastRemoteObject.unexportObject(registry, true);
	}

	/**
	 * Runs the component on the work line of its type; the run state (2 success, 3 failure) and
	 * what the script reported travel back in the node.
	 */
	public ComponentNode excute(ComponentNode node) throws RemoteException {
		// the performance results of the run (the runner script may fill it through componentNode)
		if (node.getPerformance() == null)
			node.setPerformance(new HashMap<String, String>());
		WorkLine workLine = executeMap.get(String.valueOf(node.getWlType()));
		if (workLine == null) {
			node.setErrmsg("no work line of type " + node.getWlType() + " on this agent");
			node.setRunState(3);
			return node;
		}
		node.setRunState(workLine.executeCase(node));
		return node;
	}

	/** 1 when this agent has work lines to run components on, else 0. */
	public int isAvaliable() throws RemoteException {
		return executeMap.isEmpty() ? 0 : 1;
	}

	public void startAR() throws RemoteException {
		throw new RemoteException("the recording tool is not part of the stand-in agent");
	}

	/**
	 * Claims (1) or releases (0) the devices, all or none: {"result":true} or
	 * {"result":false,"detail":"..."}.
	 */
	public synchronized String setUsingState(String[] udids, int state) throws RemoteException {
		StringBuffer detail = new StringBuffer();
		for (String udid : udids) {
			if (!devices.containsKey(udid))
				detail.append(udid).append(" not connected;");
			else if (state == 1 && devices.get(udid) == 1)
				detail.append(udid).append(" in use;");
		}
		JSONObject result = new JSONObject();
		if (detail.length() > 0) {
			result.put("result", false);
			result.put("detail", detail.toString());
		} else {
			for (String udid : udids)
				devices.put(udid, state);
			result.put("result", true);
		}
		return result.toString();
	}

	public synchronized List<MRDevice> getMrDevices() throws RemoteException {
		List<MRDevice> list = new ArrayList<MRDevice>();
		for (Map.Entry<String, Integer> e : devices.entrySet()) {
			String key = "device." + e.getKey() + ".";
			MRDevice d = new MRDevice();
			d.setServer_ip(settings.getProperty("host"));
			d.setDevice_id(e.getKey());
			d.setManufacturer(settings.getProperty(key + "manufacturer", ""));
			d.setModel(settings.getProperty(key + "model", ""));
			d.setOperating_system(settings.getProperty(key + "os", ""));
			d.setOs_version(settings.getProperty(key + "os_version", ""));
			d.setIs_using(e.getValue());
			list.add(d);
		}
		return list;
	}

	public synchronized void clearUsingState() throws RemoteException {
		for (String serial : devices.keySet())
			devices.put(serial, 0);
	}

	private File installed(ApkInfo apkInfo) {
		return new File(new File(settings.getProperty("workDir"), apkInfo.getDeviceId()), apkInfo.getPackageName() + ".apk");
	}

	/** Installs the project's APK on the device: state 1 on success, 2 on failure. */
	public ApkInfo apkInstall(ApkInfo apkInfo) throws RemoteException {
		apkInfo.setStartTime(new Date());
		File apk = new File(new File(new File(settings.getProperty("fileRoot"), String.valueOf(apkInfo.getProjectId())), "apk"),
				apkInfo.getApkName());
		int state = 2;
		if (devices.containsKey(apkInfo.getDeviceId()) && apk.isFile()) {
			try {
				File target = installed(apkInfo);
				target.getParentFile().mkdirs();
				Files.copy(apk.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				state = 1;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		apkInfo.setState(state);
		apkInfo.setEndTime(new Date());
		return apkInfo;
	}

	/** Removes the package from the device: state 1 when it was installed, else 2. */
	public ApkInfo apkUninstall(ApkInfo apkInfo) throws RemoteException {
		apkInfo.setStartTime(new Date());
		apkInfo.setState(devices.containsKey(apkInfo.getDeviceId()) && installed(apkInfo).delete() ? 1 : 2);
		apkInfo.setEndTime(new Date());
		return apkInfo;
	}
}
