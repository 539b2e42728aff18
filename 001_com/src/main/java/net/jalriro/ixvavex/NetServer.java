package net.jalriro.ixvavex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.landerix.BaseNet;

public class NetServer extends BaseNet  implements Runnable{

	private static final long serialVersionUID = 1L;
	private transient ServerSocket server;				
	private transient ConcurrentHashMap<String, Socket> clients; 		// 客户端连接
	private transient ConcurrentHashMap<String , Object> canRunArMap;
	private transient Executor exetor;
	private Integer backlog;
	private String serverPath;
	
	public ConcurrentHashMap<String, Socket> getClients() {
		return clients;
	}  
	
	private static NetServer instance = null;
	
	public synchronized static NetServer getInstance(){
		if (instance == null) {
			instance = new NetServer();
		}
		return instance;
	}
	private NetServer() {
	}
	public void setServerPath(String path) {
		this.serverPath = path;
	}
	
	public void loadConfig() {
		String filePath = serverPath + File.separator + "WEB-INF" + File.separator + "classes" + File.separator +
				"agentconfig.properties";	
		File f = new File(filePath);
		if(f.exists()){
			Properties prob = new Properties();
			InputStream in = null;
			String tmpIp = null;
			System.out.println(filePath);
			try {
				prob = new Properties();
				in = new FileInputStream(f);
				prob.load(in);
				port = Integer.parseInt(prob.getProperty("port"));
				tmpIp = String.valueOf(prob.getProperty("ip"));
				System.out.println(".......port:"+port+"............tmpIp:"+tmpIp);
				if(tmpIp != null && !"".equals(tmpIp)){
					Enumeration<NetworkInterface> ns = null;
					ns = NetworkInterface.getNetworkInterfaces();
					boolean flag = false;
					while(ns != null && ns.hasMoreElements()){
						NetworkInterface n = ns.nextElement();  //获取网卡设备（物理或虚拟）  
			            Enumeration<InetAddress> is = n.getInetAddresses();  //获取一个网卡设备的 IP 地址集合  
			            while(is.hasMoreElements()){  
			                InetAddress i = is.nextElement();  //获取每个元素（IP 地址）
		                      
			                if(i.getHostAddress().contains(tmpIp)){
			                ip = i;
			                flag = true;
			                break;
			                }
			            }  
			            if(flag) break;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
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
	
	protected void destory() {
		try {
			if(server != null) server.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(exetor instanceof ExecutorService) ((ExecutorService) exetor).shutdown();
	}
	public String doEditArScript(String path,String dataName , String scriptName,String ip){
		Map<String,String> map = new HashMap<String,String>();
		Socket client = null;
		map.put("path", path);
		map.put("dataName", dataName);
		map.put("scriptName", scriptName);
		if(ip.indexOf("127.0.0.1")!=-1
				|| ip.equalsIgnoreCase("localhost")){
			try {
				ip = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		client = clients.get(ip);
		if(client==null){
			return "auto_noService";
		}else{ 	//是否在运行
			if(canRunArMap.putIfAbsent(ip, map)!=null){
				return "auto_isRun";
			}else{ 	//是否写入用户Map中
				return "auto_isRight";
			}
		} 
	} 
	
	public ConcurrentHashMap<String, Object> getCanRunArMap() {
		return canRunArMap;
	}

	protected void init() throws UnknownHostException, IOException {
		System.out.println("初始化...ip:"+ip+"............port:"+port);
		server = new ServerSocket(port, backlog, ip);
		clients = new ConcurrentHashMap<String, Socket>();
		canRunArMap = new ConcurrentHashMap<String, Object>();
		exetor = Executors.newFixedThreadPool(100);
		process();
	}
	protected void load() throws UnknownHostException, IOException {
		System.out.println("加载...");
		port = 11111;
		backlog = 100;
		loadConfig();
		if(ip == null){
			ip=InetAddress.getLocalHost();
		}
		init(); 
	}
	protected void process() throws IOException {
		System.out.println("处理...");
		Socket client = null;
		Runnable run = null;
		while(!destory){
			try {
				client = server.accept();
			} catch (SocketException e) {
				if(destory) break;
				throw e;
			}
			if(client==null) continue;
			run = new NetThread(client);
			String ip = client.getInetAddress().getHostAddress();
			System.out.println(".........（TestAgent)客户机："+ip+" 连接服务器");
			clients.put(ip,client);
			service(run);
		}
		destory();
	} 
	
	public void run() {
		try {
			start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	protected void service(Runnable client) {
		exetor.execute(client);
		System.out.println("服务...");
	} 
	
	public void start() throws IOException {
		System.out.println("启动文件传输服务...");
		load();
	} 
	
	public void stop() {
		destory = true;
		destory();
	}
  
}
