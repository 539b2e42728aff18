package com.lormeria.cbod.flex.variable;

/***
 *
 *配置和逻辑流程无关的配置参数
 */
public class TcWorkConfig {
	/***
	 * 配置是否启用打卡功能
	 */
    public static boolean attendanceEnabled = false;
}
