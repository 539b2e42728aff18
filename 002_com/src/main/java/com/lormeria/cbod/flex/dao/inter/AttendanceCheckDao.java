package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.flex.dm.bean.AttendanceCheckForm;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * @Description: 考勤接口
 *
 */
public interface AttendanceCheckDao {
	 
	/**
	 * 
	 *签到
	 * @return
	 */
	public boolean addQianDao(AttendanceCheckForm acform);
	/**
	 * 
	 * 签退
	 * @return
	 */
	public boolean Signoutdao(AttendanceCheckForm acform);
	/**
	 * 
	 * 加载数据
	 * @return
	 */
	public List<AttendanceCheckForm> LoadDate(AttendanceCheckForm acform);
    /**
     * 
     * 封装数据
     * @param acformList
     * @return
     */
	public JSONObject FengZhuang( List<AttendanceCheckForm> acformList );
	/**
	 * 获取周日
	 * @param acform
	 * @return
	 */
	public List<String> getWeekq (AttendanceCheckForm acform);
	/**
	 * 判定是否签到 封装数据
	 * @return
	 */
	public boolean isSignDao(AttendanceCheckForm acform);
	/**
	 * 补签系统
	 * @return
	 */
	public boolean buQianYiQiDao(AttendanceCheckForm acform);
	/**
	 * 结束异常数据，
	 * @param zhuangtai
	 * @return
	 */
	public int endbStateSetDao(int zhuangtai);
}
