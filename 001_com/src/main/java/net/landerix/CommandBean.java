/*
 * Message sent both ways over the socket: cmd names the requested operation or carries reply text.
 */
package net.landerix;

public class CommandBean extends BaseObject {
	private static final long serialVersionUID = 1L;
	
	private String cmd;
	/**
	 * Request payload, for example the zip bytes sent with "uploadzips".
	 */
	private Object userObject;
	private Object md5Map;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	public Object getMd5Map() {
		return md5Map;
	}

	public void setMd5Map(Object md5Map) {
		this.md5Map = md5Map;
	}


}
