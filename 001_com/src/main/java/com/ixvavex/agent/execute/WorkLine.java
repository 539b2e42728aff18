/*
 * Runs test cases in a BeanShell interpreter loaded from a script file. The constructor sources
 * the script and evaluates prepareRunEnv(). executeCase binds the node's data and this object into
 * the interpreter, evaluates runTask(), and evaluates runFailed() if that throws. The interpreter
 * sees this object as workLine, so the script can call captureScreen, addResultFile, addVideo,
 * writeLog and writeError. Each of these writes into the node of the case now running, so they
 * rely on executeCase having set that node. The class also tracks idle time and a numeric state.
 */
package com.ixvavex.agent.execute;

import bsh.Interpreter;

import com.ralrivo.tc.sysconf.Runner;
import com.ixvavex.agent.vo.ComponentNode;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class WorkLine  implements Serializable{
	private static final long serialVersionUID = 1L;
	static Logger logger = Logger.getLogger(WorkLine.class);

	/**
	 * Passed to the script as "port" on every case.
	 */
	private int port;
	public final int ROLEUSERCHANGED = 0;
	public final int RUNNINGTASK     = 1;
	public final int IDLE     		= 2;
	private String role ="";
	private String user="";
	/**
	 * Set at construction, so idle time counts from creation until the first case ends.
	 */
	private long lastCaseTime = System.currentTimeMillis();
	private boolean executing = false;
	/**
	 * Instance state read through getState and changed through setState; executeCase returns its
	 * own local result and does not touch this field.
	 */
	private int state = 1;
	private String ID = null;
	private String runScript = null;
	private Object object = null;
	private Interpreter interpreter;
	private String caseName = null;
	private Runner runner = null;
	/**
	 * Stays true if the script path is null or if loading or prepareRunEnv() throws; executeCase
	 * then skips the interpreter and returns 2 without running anything.
	 */
	private boolean noScript = true;
	
	/**
	 * When set, captureScreen reads an existing image file from this directory instead of grabbing
	 * the screen.
	 */
	private String imagePth = null;
	
	/**
	 * Static, so it is shared by all instances; it records each script path that loaded
	 * successfully, and a duplicate path is stored once.
	 */
	private static Set<String> runScripts = new HashSet();

	/**
	 * The node of the most recent executeCase call, which every result callback writes into.
	 */
	private  ComponentNode _currentNode=null ;
	public WorkLine(String id, String runScript, int port) {
		this.ID = id;
		this.runScript = runScript;
		interpreter = new Interpreter();
		this.port = port;
		try {
			if(runScript != null) {
				logger.debug( "\ufffd\ufffd\ufffd\u0433\ufffd\u02bc\ufffd\ufffdWL\ufffd\u0171\ufffd: " + runScript);
				// The steps run in order: source, then prepareRunEnv(), then recording the script
				// and clearing noScript; if either interpreter call throws, the script is not
				// recorded and noScript stays true.
				interpreter.source(runScript);
				interpreter.eval("prepareRunEnv()");
				runScripts.add(runScript);
				noScript = false;
			} else {
				logger.debug("runScript is null....ending");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Synchronized, so one instance runs one case at a time; the node is set before anything else
	 * so that script callbacks made during runTask() reach it.
	 */
	public synchronized int executeCase(ComponentNode node) {
		_currentNode=node;
		System.out.println("...................\ufffd\ufffd\ufffd\ufffd\u05b4\ufffd\ufffd");
		executing = true;
		int state = 3;
		logger.debug(ID +" \ufffd\ufffd\ufffd\ufffd:["+node.getName() +"] \ufffd\u0171\ufffd\ufffd\ufffd[" + node.getScriptName()+ "]");
		logger.debug(ID + " \ufffd\ufffd\u026b:[" + role + "] \ufffd\ufffd\ufffd\ufffd\u00fb\ufffd: [" + user+ "]");
		caseName = node.getName();
		try {
			// 2 is the result returned when no script is loaded or when runTask() succeeds but its
			// value is overwritten below.
			state = 2;
			if(!noScript) {
				interpreter.set("script", node.getScriptName());
				interpreter.set("fileStorePath", node.getFilePath());
				interpreter.set("data", node.getDataItem());
				interpreter.set("workLine", this);
				interpreter.set("componentNode", node);
				interpreter.set("port", port);
				logger.debug(ID + " \ufffd\ufffd\ufffd\u043d\u0171\ufffd:["+node.getScriptName() +"]");
				// runTask() must return an Integer: a null causes an unboxing NullPointerException
				// and another type causes a ClassCastException, and both end in the catch with
				// state 3.
				state=(Integer)interpreter.eval("runTask()");
				System.out.println("====="+node.getDataItem().get("TC_Agent_Result"));
			   System.out.println("\ufffd\u0171\ufffd\u05b4\ufffd\ufffd\u05f4\u032c: "+state+".....................");
			}
		} catch (Exception e) {
			logger.debug(ID +" \ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd:["+e.getLocalizedMessage()+"]",e);
			e.printStackTrace();
			state = 3;
			// runFailed() is tried only when a script is loaded; if it also throws, that is
			// printed and 3 is still returned.
			if(!noScript) {
				try {
					interpreter.eval("runFailed()");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		
		// Updated after both success and failure, so idle time counts from the end of the last
		// case.
		lastCaseTime = System.currentTimeMillis();
		logger.debug(ID +" \ufffd\ufffd\ufffd\u043d\ufffd\ufffd\ufffd:["+node.getName()+"] \ufffd\ufffd\ufffd\ufffd\u05f4\u032c: ["+state+"]");
		executing = false;
		return state;
	}


	/**
	 * Returns -1 while a case runs; otherwise it returns the milliseconds since the last case
	 * ended, for example 12500 - 10000 = 2500.
	 */
	public long getIdleInMillis() {
		if (executing) {
			return -1;
		} else {
			return System.currentTimeMillis() - lastCaseTime;
		}
	}

	public int getState() {
		return state;
	}

	protected void fireStatusChanged() {
		
	}
	
	/**
	 * Logs only a real change; setting the same value is silent.
	 */
	public void setState(int state) {
		if (this.state != state) {
			logger.debug(ID + " state " + this.state +" To " + state);
			this.state = state;
		}
	}

	public String getEnv() {
		return null;
	}

	public String getName() {
		return ID;
	}

	/**
	 * retCode and output are ignored; this wakes one thread waiting on object, if object is set.
	 */
	public void taskFinished(int retCode, Map<String, Object> output) {
		if (this.object != null) {
			synchronized (this.object) {
				this.object.notify();
			}
		}
	}

	public void taskProcessing(int percent) {
	}

	/**
	 * When imagePth is set, the named file is read only if it exists and its canonical path lies
	 * inside that directory, so a name that escapes it stores nothing. Otherwise the whole primary
	 * screen is captured as a PNG through java.awt.Robot, which throws in a headless environment.
	 * Exceptions are printed rather than rethrown, and only closing the streams can throw to the
	 * caller.
	 */
	public void captureScreen(String name) throws Exception {
		ByteArrayOutputStream bao = null;
		InputStream is = null;
		try{
			if(imagePth != null) {
				String imageRealPath = imagePth + File.separator + name;
				System.out.println("captureScreen imagePath:"+imageRealPath);
				File imageFile = new File(imageRealPath);
				if(imageFile.exists() && isInsideDir(new File(imagePth + File.separator), imageFile)) {
					bao = new ByteArrayOutputStream();          
					is = new FileInputStream(imageRealPath);
					int b = 0;
					// The file is copied one byte at a time into memory.
					while((b=is.read()) != -1) {
						bao.write(b);
					}
				}
				
			} else {
				BufferedImage screencapture = new Robot().createScreenCapture(   
								new Rectangle(Toolkit.getDefaultToolkit().getScreenSize())
				);//生成屏幕截图
				bao = new ByteArrayOutputStream();   
				ImageIO.write(screencapture, "png", bao);
				bao.flush();
			}
			// bao stays null when the file is missing or lies outside the directory, so nothing is
			// attached to the node.
			if(bao != null) {
				_currentNode.setImgnames(name);
				_currentNode.setImgs(bao.toByteArray());
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			if(is != null) is.close();
			if(bao != null) bao.close();
		}

	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The added separator stops a prefix match on
	 * a sibling: for a dir of /data/img, the file /data/imgs/a.png does not match "/data/img/",
	 * and /data/img/../x.png resolves to /data/x.png and is rejected.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

	public void addResultFile(byte[] file){
		_currentNode.setFiles(file);
	}
	public void addVideo(byte[] video){
		_currentNode.setVideos(video);
	}
	public void writeLog(String logMsg) {
		_currentNode.setLogmsg(logMsg);
	}

	public void writeError(String err) {
		_currentNode.setErrmsg(err);;
	}
	public String getCaseName() {
		return caseName;
	}

	public int getType() {
		return runner.getType();
	}

	public int getPort() {
		return port;
	}
	/**
	 * Its fields are separate from the outer role and user, and its private constructor lets only
	 * WorkLine create it.
	 */
	public class RoleUser {
		private RoleUser(String role, String user) {
			this.role = role;
			this.user = user;
		}
		private String role;
		private String user;
		public String getRole() {
			return role;
		}
		public void setRole(String role) {
			this.role = role;
		}
		public String getUser() {
			return user;
		}
		public void setUser(String user) {
			this.user = user;
		}	
	}

	public String getRole() {
		return role;
	}

	public String getUser() {
		return user;
	}

	public String getImagePth() {
		return imagePth;
	}

	public void setImagePth(String imagePth) {
		this.imagePth = imagePth;
	}
}
