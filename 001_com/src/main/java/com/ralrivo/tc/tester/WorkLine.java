/*
 * Runs test cases through a BeanShell interpreter, implementing the operations of IWorkLinePOA.
 * The constructor sources a script and evaluates prepareRunEnv(), and it throws
 * IllegalStateException if either fails. executeCase copies the case's data items into an ordered
 * map and passes the map and the script name to runTask(script,data). After a run that raises no
 * exception, it keeps the map, with any values the script changed, for getArgsData. Idle time, a
 * state value, the role and user, and the type are kept as plain fields.
 */
package com.ralrivo.tc.tester;

import bsh.Interpreter;

import java.util.LinkedHashMap;
import java.util.Map;

public class WorkLine extends IWorkLinePOA{

	private int type = 0;
	private String role = "";
	private String user = "";
	private long lastCaseTime = System.currentTimeMillis();
	private boolean executing = false;
	/**
	 * Starts at 0, the same as STATE_EMPTY.
	 */
	private int state = 0;
	public static int STATE_EMPTY = 0;
	public static int STATE_IDLE = 1;
	public static int STATE_BUSY = 2;
	private String ID = null;
	/**
	 * Final, so taskFinished always has a monitor to notify.
	 */
	private final Object object = new Object();
	private int lastRetCode = 3;
	/**
	 * Replaced only after a run that raises no exception; until the first such run it is null, and
	 * after a failed run it still holds the previous case's map.
	 */
	private Map argsData;
	private Interpreter interpreter;
	public WorkLine(String id, String runScript) {//传入WorkLine的id和需要加在的脚本的路径
		ID = "workLine:"+id;
		interpreter = new Interpreter();
		try {
			// The script must be sourced before prepareRunEnv() can be called. A failure here is
			// printed and thrown, so no line is created.
			interpreter.source(runScript);//加载脚本
			interpreter.eval("prepareRunEnv()");//执行准备脚本
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Cannot load run script: " + runScript, e);
		}
	}
	@Override
	public void setUser(String role, String user) {
		// A null role or user resets the state to 0 (STATE_EMPTY), and the values are stored
		// anyway, nulls included.
		if ((role==null)||(user==null))
			setState(0);
		this.role = role;
		this.user = user;
	}
	@Override
	public String getRole() {
		return role;
	}
	@Override
	public String getUser() {
		return user;
	}
	@Override
	public synchronized int executeCase(ICase testCase, String[][] data) {
		executing = true;
		int state = 3;
		System.out.println("execute task");
		String[] itemNames = testCase.getDataItemNames();
		// LinkedHashMap keeps the data items in the case's own order, both for the script and when
		// they are read back.
		Map<String, Object> args = new LinkedHashMap<String, Object>();
		System.out.println("运行前");
		for (int i = 0; i < itemNames.length; i++) {
			String value = testCase.getDataItem(itemNames[i]);
			args.put(itemNames[i], value);
			System.out.println(itemNames[i]+"="+value);
		}
		try {
			
			interpreter.set("script",testCase.getScriptName());
			interpreter.set("data", args);
			System.out.println("##################"+testCase.getScriptName());
			// The result is assigned before read-back, so if a value is null afterwards, the
			// toString NullPointerException is caught and the script's result is still returned,
			// but argsData is not updated.
			state=(Integer) interpreter.eval("runTask(script,data)");//执行外部脚本
			System.out.println("运行后，回收数据");
			for (int i = 0; i < itemNames.length; i++) {//输出并存储所有的参数和测试结果
				String value = args.get(itemNames[i]).toString();
				System.out.println(itemNames[i]+"="+value);
			}
			argsData=args;
		} catch (Exception e) {
			e.printStackTrace();
		}
		lastCaseTime = System.currentTimeMillis();
		executing = false;
		
		return state;
	}
	@Override
	public long getIdleInMillis() {
		// Returns -1 while a case runs; otherwise it returns the milliseconds since the last case
		// ended or since construction.
		if (executing)
			return -1;
		return System.currentTimeMillis() - lastCaseTime;
	}
	@Override
	public int getState() {
		return state;
	}
	@Override
	public void setState(int state) {
		if (this.state != state)
			this.state = state;
	}
	@Override
	public String getEnv() {
		return null;
	}
	@Override
	public String getName() {
		return ID;
	}

	public void taskFinished(int retCode, Map<String, Object> output) {
		synchronized (this.object) {
			this.object.notify();
		}
	}

	public void taskProcessing(int percent) {
	}

	@Override
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	@Override
	public Map getArgsData()
	{
		return argsData;
	}
	
	
}
