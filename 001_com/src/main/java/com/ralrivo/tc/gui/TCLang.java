/*
 * Loads translation strings per language code from .properties files in a directory set by
 * setPath, caches each loaded Properties in a static map, and looks texts up by key, falling back
 * to the key itself. setPath must run before setLanguage, because a null path makes the file-name
 * concat throw NullPointerException.
 */
package com.ralrivo.tc.gui;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class TCLang { // 主要用于中英文转化
	private static Logger log = Logger.getLogger(TCLang.class);
	public final static String APPLICATIONNAME = "tc_lang";

	private static String path = null;
	/**
	 * Maps a language code to its loaded properties; once a language is loaded it is not read from
	 * disk again.
	 */
	private static Map<String, Properties> languageMap = new HashMap<String, Properties>();

	public static void setPath(String path) {
		TCLang.path = path;
		setLanguage("zn");
	}

	public static String getString(String name, String lang) {
		Properties pr = languageMap.get(lang);
		String text = null;
		if (pr != null)
			text = pr.getProperty(name);
		// An unloaded language, a missing key or blank text yields the key itself, so
		// getString("ok", "en") returns "ok" before en is loaded.
		if (text == null || text.trim().equals(""))
			return name;
		return text;
	}

	public static void setLanguage(String lang) {
		InputStream input = null;
		try {
			if (!languageMap.containsKey(lang)) {
				// With path "/conf" and lang "en" on a system whose separator is "/", this gives
				// "/conf//en.properties", with the separator appearing twice.
				String langFile = path.concat(File.separator).concat(
						File.separator).concat(lang).concat(".properties");
				Properties pr = new Properties();
				input = new BufferedInputStream(new FileInputStream(langFile));
				pr.load(input); // 将信息读入到属性文件
				input.close();// 关闭数据流
				log.info("load language：" + lang);
				languageMap.put(lang, pr);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The default is "zn", the language setPath loads.
	 */
	public static String getString(String name) {
		return getString(name, "zn");
	}
}
