package com.lormeria.cbod.flex.service.inter;

/**
 * 会话的参数
 *
 * 
 * 
 */
public interface ITCDSessionNameListener {
	/**TCD的session名字，真正的名字一般会加上在:***/
	public final static String TCDSESSION="tcd_session";
	
	/**当前项目id，登录后返回**/
	
	public final static int CURRENT_PROJECTID=1;
	
	/**当前需求id**/
	
	public final static int CURRENT_REQUIREMENTID=2;
	
	/**
	 * 当前大客户端的SBI数据
	 */
	public final static int CURRENT_SBI=3;
	
	/**
	 * 当前的界面元素
	 */
	public final static int CURRENT_IMAGEBEAN=4;
	
	/**
	 * 当前的的imageItem
	 */
	public final static int CURRENT_IMAGEITEM=5;
	
	/**
	 * 当前的ImagePath
	 */
	public final static int CURRENT_IMAGEPATH=6;
	
	/**
	 * 当前的界面元素
	 */
	public final static int CURRENT_SCENEBEAN=7;
	
	/**
	 * 当前用户登录名/工号
	 */
	public final static int CURRENT_USERNAME=9;
	
	/**
	 * 搜索组件数据
	 */
	public final static int SEARCH_COMPONENT_DATA=10;
	
	/**
	 * 用户语言版本：中文是cn,英文是en
	 */
	public final static int USER_LANG=11;

}
