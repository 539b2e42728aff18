/*
 * Static checks and formatting for user input and dates, used by GUI code that shows an error
 * dialog and by non-GUI code that gets an exception instead. The class extends LogInfo only for
 * logging. Creating a Util reconfigures log4j and replaces the static logger that it shares with
 * every other LogInfo.
 */
package com.lormeria.util;

import com.ralrivo.tc.gui.TCLang;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

public class Util extends LogInfo{
	
	/**
	 * 构造方法
	 */
	public Util(){
		// LogInfo's constructor runs first, while className is still null, so the logger is first
		// named after LogInfo. Setting className and then calling setClassName swaps the shared
		// static logger to one named after Util.
		super("");
		className=Util.class.getName();
		setClassName("");
		
	}
	
	/**
	 * 检测字符串是否包含非法字符,有则提示错误信息
	 * @param inputText
	 * @return
	 */
	public static boolean isInputStringValid(String inputText) {
		// The check rejects any of . ' " , ? ; > and shows a modal error dialog before returning
		// false. The input must be non-null.
		if(inputText.contains(".") || inputText.contains("'") 
				|| inputText.contains("\"") || inputText.contains(",") 
				|| inputText.contains("?") || inputText.contains(";") 
				|| inputText.contains(">")){
			JOptionPane.showConfirmDialog(null, TCLang.getString("specialcharact"),TCLang.getString("Error"),JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * 检测版本字符串是否包含非法字符(允许"."),不提示
	 * @param inputText
	 * @return
	 */
	public static boolean isVersionInputStringValid(String inputText) {
		// Same character set minus the dot, so version strings such as 1.2 pass. No dialog is
		// shown.
		if(inputText.contains("'") || inputText.contains("\"") || inputText.contains(",") 
				|| inputText.contains("?") || inputText.contains(";") 
				|| inputText.contains(">")){
			return false;
		}
		return true;
	}
	
	/**
	 * 检测字符串是否为空或者空串
	 * @param inputText
	 * @return
	 */
	public static boolean isEmptyString(String inputText) {
		if(inputText == null || inputText.trim().equals("")){
			return true;
		}
		return false;
	}
	
	/**
	 * 检测字符串是否包含非法字符,有则抛出异常,适用于非GUI界面
	 * @param inputText
	 */
	public static void checkInputStringValid(String inputText)throws Exception {
		if(inputText.contains(".") || inputText.contains("'") 
				|| inputText.contains("\"") || inputText.contains(",") 
				|| inputText.contains("?") || inputText.contains(";") 
				|| inputText.contains(">")){
			throw new Exception(TCLang.getString("specialcharact"));
		}
	}
	
	/**
	 * 将数值格式化为百分比字符串
	 * @param value
	 * @return
	 */
	public static String toFormatDouble(double value){
		// The value is printed as given, not multiplied by 100, with at most two decimals and no
		// grouping. For example, 0.5 gives 0.5% and 100 gives 100%.
		DecimalFormat df = new DecimalFormat("#####0.##");  
		return df.format(value)+"%"; 
	}
	/**
	 * 检测字符串是否为空或者空串，适用于非GUI界面
	 * @param inputText
	 */
	public static void checkEmptyString(String inputText)throws Exception {
		if(inputText == null || inputText.trim().equals("")){
			throw new Exception(TCLang.getString("cannotbenullstring"));
		}
	}
	
	public static String DateToString(java.util.Date d) {
		if(d == null) {
			return "";
		}
		
		 // A new formatter is built on each call. The result looks like 2020-01-31 08:05:09, with
		 // the hour on a 24-hour clock.
		 java.text.SimpleDateFormat sdf=new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(d);
	}
	/**
	 * java.util.Date转字符串,去掉本地格式中的"-"、空格和":"
	 * @param d
	 * @return
	 */
	public static String DatetoFullString(java.util.Date d) {
		// The text comes from the JVM's default locale format, so the digits left after removing
		// -, spaces and : depend on that locale. A null date is not handled here, unlike
		// DateToString.
		String dateStr=d.toLocaleString();
		return dateStr.replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "");
	}
	
	public void getLog(){
		for(int i=0;i<100000;i++){
			log.debug("Entering application.");
			log.info("Exiting application.");
		}
	}
	
	public static void main(String[] args) {
		System.out.println(Util.DatetoFullString(new Date()));
	}
}
