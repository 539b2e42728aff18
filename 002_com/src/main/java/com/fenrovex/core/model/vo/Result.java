/*
 * Mutable reply holder whose success starts false and whose msg and obj start null, so a caller
 * has to set success to true explicitly for a positive reply.
 */
package com.fenrovex.core.model.vo;

/**
 * controller 返回结果
 */
public class Result {

	private boolean success;

	private String msg;

	private Object obj;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
