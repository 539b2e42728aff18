package net.landerix;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import net.calnovan.ConfigerUtil;
import net.calnovan.FileUtil;
import net.calnovan.ZipUtil;

public class BaseNet extends BaseObject{

	private static final long serialVersionUID = 1L;
	/** What the agent protocol sends: the command, strings, flags, numbers, maps of them and byte arrays; no other class is read. */
	private static final ObjectInputFilter PROTOCOL_CLASSES = ObjectInputFilter.Config.createFilter(
			"net.landerix.CommandBean;net.landerix.BaseObject;java.lang.String;java.lang.Boolean;java.lang.Number;"
			+ "java.lang.Integer;java.lang.Long;java.util.HashMap;java.util.LinkedHashMap;java.util.Map$Entry;!*");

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
		ois.setObjectInputFilter(PROTOCOL_CLASSES);
		cmd = (CommandBean) ois.readObject();
		return cmd;
	}
	
}
