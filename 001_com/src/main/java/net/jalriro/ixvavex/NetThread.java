package net.jalriro.ixvavex;

import com.lormeria.cbod.servlet.SessionConfigListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;

import net.landerix.BaseNet;
import net.landerix.CommandBean;
import net.jalriro.ixvavex.biz.INetServerBiz;
import net.jalriro.ixvavex.biz.impl.NetServerBizImpl;
import net.calnovan.ZipUtil;

public class NetThread extends BaseNet implements Runnable {

	private static final long serialVersionUID = 1L;
	private Socket client;
	private transient INetServerBiz biz;
	 
	public NetThread(Socket client) { 
		this.client = client; 
		biz = NetServerBizImpl.getInstance(); 
	}
	  
	private void createFile(byte bfile[], String filePath, String fileName) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			File dir = new File(filePath);
			if (!dir.exists()) 
				{
				dir.mkdirs();
				}
			file = new File(filePath + File.separator + fileName);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bfile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void uploadZip(byte buffer[], NetServer server) throws IOException {
		String path = SessionConfigListener.realPath;
		String dataName = String.valueOf(System.currentTimeMillis());
		path +=  File.separator +"file";
		path += File.separator +"tmpFile";
	  
		String fileName = dataName + ".zip";
		
		this.createFile(buffer, path, fileName);
		
		File file = null;
		
		String path1 = path + File.separator + dataName;
		
		file = new File(path1);
		if(!file.exists()){
			file.mkdirs();
		}
		ZipUtil.unZipFiles(new File(path + File.separator + fileName), path1+"/");
		
		File files = new File(path1);
		if(files.exists()){
			CommandBean returnBean = new CommandBean();
			returnBean.setCmd(dataName);
			this.sendMsg(returnBean, client.getOutputStream());
		}else{
			CommandBean returnBean = new CommandBean();
			returnBean.setCmd("");
			this.sendMsg(returnBean, client.getOutputStream());
		}
		setDestory(true);
		System.out.println("有用户退出");
		String ip = client.getInetAddress().getHostAddress();
		server.getCanRunArMap().remove(ip); 			//如果此用户在脚本Map中,删除
		server.getClients().remove(ip);				//删除Map中用户
		try { 
			System.out.println("释放资源");
			client.close();		//释放连接
			client = null;
			System.gc();
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
	}

	public void run() {
		
		CommandBean cmd = null;
		Class<?> clazz = null;
		Method me = null;
		NetServer server = NetServer.getInstance();
		while(!destory){
			try {
				cmd = this.receiveMsg(client.getInputStream());
				if(cmd != null){
					if("uploadzips".equals(cmd.getCmd())){ 
						System.out.println("uploadzips");
						uploadZip((byte[])cmd.getUserObject(), server);
						continue;
					}else{
						clazz = biz.getClass();
						me = clazz.getDeclaredMethod(cmd.getCmd(), new Class[]{CommandBean.class, Socket.class});
						if(me != null){ 
							me.setAccessible(true);
							cmd = (CommandBean)me.invoke(biz, new Object[]{cmd, client});
						}else{
							break;
						} 
						this.sendMsg(cmd, client.getOutputStream());
					}
				}else{
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
					System.out.println("有用户退出");
					String ip = client.getInetAddress().getHostAddress();
				server.getCanRunArMap().remove(ip); 			//如果此用户在脚本Map中,删除
				server.getClients().remove(ip);				//删除Map中用户
				try { 
					System.out.println("释放资源");
					client.close();		//释放连接
					client = null;
					System.gc();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				break;
			} 
		}
	} 
}
