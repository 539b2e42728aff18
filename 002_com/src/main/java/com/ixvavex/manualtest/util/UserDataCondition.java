package com.ixvavex.manualtest.util;

/**
 * 
 * 用于登陆之后 包括: 维持项目ID,登录帐号，分面过滤的时间开始和结束条件。
 * 模块过滤控制码按位保存，等于1的要加过滤，其余不加过滤。
 *
 */
public class UserDataCondition {

	/**
	 * These fixed positions are not used within this class. isMudleAddFiltered takes its index as
	 * a plain int, so callers must keep positions in step with the layout of the control code.
	 */
	public final int TEST_PLAN = 0;
	public final int TEST_REQ = 1;
	public final int TEST_COMPOENT = 2;
	public final int TEST_ALLCASE = 3;
	public final int TEST_ALLSET = 4;
	public final int TEST_USERROLE = 5;

	private String username;

	private String start;

	private String end;

	private int projectId;

	/**
	 * 模块的某一个分类是否开启的过滤控制码
	 */
	private String mudleField;
	
	private char[] mudleFieldArray;

	/**
	 * @return the end
	 */
	public String getEnd() {
		return end;
	}

	/**
	 * @param end
	 *            the end to set
	 */
	public void setEnd(String end) {
		this.end = end;
	}

	/**
	 * @return the mudleField
	 */
	public String getMudleField() {
		return mudleField;
	}

	/**
	 * @param mudleField
	 *            the mudleField to set
	 */
	public void setMudleField(String mudleField) {
		this.mudleField = mudleField;
		// The char array is cached so that isMudleAddFiltered can index into it directly. A null
		// argument throws NullPointerException here, after mudleField has already been set to
		// null.
		mudleFieldArray = mudleField.toCharArray();
	}

	/**
	 * @return the projectId
	 */
	public int getProjectId() {
		return projectId;
	}

	/**
	 * @param projectId
	 *            the projectId to set
	 */
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	/**
	 * @return the start
	 */
	public String getStart() {
		return start;
	}

	/**
	 * @param start
	 *            the start to set
	 */
	public void setStart(String start) {
		this.start = start;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * 对于多选的属性分面是否要过滤的判断
	 * 
	 * @param index 过滤控制码中的位置
	 * @return 该位为1时返回true
	 */
	public boolean isMudleAddFiltered(int index) {
		// Until setMudleField is called, every position counts as not filtered.
		if(mudleFieldArray == null) 
			return false;
		
		// Only the character '1' turns the filter on. For "110011", index 2 gives false and index
		// 4 gives true. An index outside the code length throws ArrayIndexOutOfBoundsException.
		if("1".equals(String.valueOf(mudleFieldArray[index]))) {
			return true;
		}else {
			return false;
		}
	}

	public static void main(String[] args) {
		UserDataCondition udtion = new UserDataCondition();
		udtion.setMudleField("110011");

	}

}
