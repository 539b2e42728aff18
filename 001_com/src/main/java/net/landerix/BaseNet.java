package net.landerix;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import net.calnovan.ConfigerUtil;
import net.calnovan.FileUtil;
import net.calnovan.ZipUtil;

public class BaseNet extends BaseObject{

	private static final long serialVersionUID = 1L;

	protected ConfigerUtil conf = ConfigerUtil.instance;
	protected FileUtil fileUtil = FileUtil.instance;
	protected ZipUtil zipUtil = ZipUtil.instance;
	protected InetAddress ip;
	protected Integer port;
	protected boolean destory = false;
	
	
	public boolean isDestory() {
		return destory;
	}
	public void setDestory(boolean destory) {
		this.destory = destory;
	}
	public void sendMsg(CommandBean cmd, OutputStream os) {
		ObjectOutputStream oos = null;
		try{
			oos = new ObjectOutputStream(new BufferedOutputStream(os));
			oos.writeObject(cmd);
			oos.flush();
		}catch(IOException e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	public CommandBean receiveMsg(InputStream is) throws IOException, ClassNotFoundException {
		CommandBean cmd = null;
		ObjectInputStream ois =  null;
		ois = new ObjectInputStream(is);
		cmd = (CommandBean) ois.readObject();
		return cmd;
	}
	
}
