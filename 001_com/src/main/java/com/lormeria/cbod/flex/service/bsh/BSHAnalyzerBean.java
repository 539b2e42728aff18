/*
 * Lists the script files that a script calls. It reads the file as text, strips comments, then
 * scans each semicolon-separated statement for a callScript or getParameterDataList call whose
 * first argument is a quoted string. The quoted names come back without duplicates, in the order
 * first seen. The single enum constant is the shared entry point and keeps no state between calls.
 */
package com.lormeria.cbod.flex.service.bsh;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calnovan.FileUtil;

/**
 * @ClassName: BSHAnalyzerBean
 * @Description: 用于分析BSH脚本中的文件调用
 *
 */
public enum BSHAnalyzerBean {
	instance;
	
	/**
	 * 环境变量换行符
	 */
	public static final String ln = System.getProperty("line.separator");
	
	public List<String> analyzer(File f) throws IOException {
		String content = null;
		byte[] buff = FileUtil.instance.readFile(f);
		content = new String(buff);
		if (content == null) {
			return new ArrayList<String>();
		} else {
			content = clearStrLikeComments(content);
			content = clearComments(content);
			// Splitting on ';' drops each terminator, which doAnalyzer adds back because both
			// patterns end with ';'.
			return doAnalyzer(content.split(";"));
		}
	}
	
	/**
	 * 过滤所有注释内容
	 * @param content
	 * @return
	 */
	private static String clearComments(String content) {
		Pattern pa = null;
		Matcher ma = null;
		// Without DOTALL, '.' stops at a line break, so this removes text only to the end of each
		// line.
		pa = Pattern.compile("//(.*)");
		ma = pa.matcher(content);
		content = ma.replaceAll(" ");
		pa = Pattern.compile("/\\*(.*?)\\*/",Pattern.DOTALL);
		ma = pa.matcher(content);
		content = ma.replaceAll(" ");
		
		pa = Pattern.compile("/\\*\\*(.*?)\\*/",Pattern.DOTALL);
		ma = pa.matcher(content);
		content = ma.replaceAll(" ");
		return content;
	}
	
	private static String clearStrLikeComments(String content) {
		Pattern pa = null;
		Matcher ma = null;
		pa = Pattern.compile("\".*?(//|/\\*+).*?\"");
		ma = pa.matcher(content);
		content = ma.replaceAll("");
		return content;
	}
	
	/**
	 * 删除所有无用内容，包括换行符、空格等
	 * @param content
	 * @return
	 */
	private static String trim(String content) {
		content = content.trim();
		content = content.replaceAll("\\s", "");
		content = content.replaceAll(ln, "");
		content = trimFileName(content);
		return content;
	}
	
	private static String trimFileName(String content) {
		// Joins adjacent literals after whitespace removal, so "lib/"+"a.bsh" becomes "lib/a.bsh".
		content = content.replaceAll("\"[+]\"","");
		return content;
	}
	
	/**
	 * 分析，返回调用文件名
	 * @param content
	 * @return
	 */
	private List<String> doAnalyzer(String[] content) {
		int i = 0;
		boolean flag = false;
		String temp = null;
		String regex1 = null;
		String regex2 = null;
		Pattern pa1 = null;
		Pattern pa2 = null;
		Matcher ma1 = null;
		Matcher ma2 = null;
		List<String> result = null;
		result = new ArrayList<String>();
		
		// Group 2 is the text between (" and "), taken after a callScript name that follows
		// something starting with ar and a dot; ar.callScript("lib/a.bsh"); yields lib/a.bsh. A
		// call whose argument is not a string literal does not match.
		regex1 = ".*?(ar.*?[.].*?callScript.*?[(]\"(.*?)\"[)].*?;).*?";
		regex2 = ".*?(ar.*?[.].*?getParameterDataList.*?[(]\"(.*?)\"[)].*?;).*?";
		
		pa1 = Pattern.compile(regex1);
		pa2 = Pattern.compile(regex2);
		for (i = 0; i < content.length; i++) {
			flag = false;
			temp = content[i];
			if (temp == null) {
				break;
			} else if (temp.equals("")) {
				continue;
			} else {
				temp = trim(temp).concat(";");
				
				ma1 = pa1.matcher(temp);
				ma2 = pa2.matcher(temp);
				
				// The assignments record whether either pattern matched; callScript is tried
				// first, so it wins when a statement matches both.
				if (flag = ma1.matches()) {
					temp = ma1.group(2);
				} else if (flag = ma2.matches()) {
					temp = ma2.group(2);
				}
				
				if (flag) {
					if (temp != null && !result.contains(temp)) {
						result.add(temp);
					}
				}
			}
		}
		return result;
	}
}
