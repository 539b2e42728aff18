/*
 * Starts the web application once a license check passes, then sets up logging and the database.
 * load runs the steps in a fixed order: a native library under the given root path reports license
 * validity and type, log4j is configured from the properties file with a dated log file, and then
 * the database settings and a Hibernate session factory are loaded. Only the license check and the
 * database step affect the boolean result; a logging failure is printed and startup continues.
 */
package com.lormeria.cbod.init.impl;

import com.allarel.struts.controller.EncodingActionServlet;
import com.allarel.struts.controller.ProductBaseInfo;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.jniImpl.JniServerImpl;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.init.inter.IConfigLoad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class ConfigInit extends ProductBaseInfo implements IConfigLoad {
	//授权校验库路径
	String dll = "/WEB-INF/lisr/TestCenter.dll";

	/**
	 * 验证授权后配置日志和数据库
	 */
	public boolean load(String path) {
		// Logging and the database are set up only after a valid license, and the result is then
		// the database step's result.
		if (validateLicense(path)) {
			configLog(path);
			return configDB(path);
		}
		return false;
	}
	/***
	 * 验证授权
	 * @param path
	 * @return
	 */
	private boolean validateLicense(String path) {
		boolean start = false;
		//验证lincense
		System.out.println("初始化注册");
		System.out.println("*     加载服务配置      *");
		// The library path is appended to the root path, so the root is expected without a
		// trailing slash.
		path = path.concat(dll);
		System.out.println("**********************");
		JniServerImpl jniServer = new JniServerImpl(path);

		System.out.println("*     加载license服务配置      *");
		System.out.println("*     加载服务配置      *");
		System.out.println("**********************");
		// Only 1 counts as valid; any other value is printed as the error type.
		int licenseType = jniServer.getValid();
		System.out.println("......licenseType:"+licenseType);
		// The shared list is replaced with a new empty one on every validation, whatever the
		// license outcome.
		EncodingActionServlet.list = new ArrayList<>();
		if (licenseType == 1) {
			if("".equals(jniServer.getType())){
				System.out.println("..............is null");
			}
			// This type string is accepted directly; every other type needs an entry in
			// PRODUCT_NAME to succeed.
			if ("ATF:Free;".equals(jniServer.getType())) {
				String type = jniServer.getType();
				System.out.println("**********************" + type
						+ "........count:" + jniServer.getLicCount());
				System.out.println((String) PRODUCT_NAME.get(jniServer
						.getType())
						+ "_license服务配置成功！      *");
				System.out.println(".................licenseType："
						+ jniServer.getValid());
				start = true;
			} else {
				String type = jniServer.getType();
				System.out.println("**********************" + type
						+ "........count:" + jniServer.getLicCount());
	
				if (PRODUCT_NAME.get(jniServer.getType()) != null) {
					System.out.println((String) PRODUCT_NAME.get(jniServer
							.getType())
							+ "_license服务配置成功！      *");
					start = true;
					System.out.println("**********************");
					System.out.println("版本1.0");
			
					System.out.println("**********************");
				} else {
					System.out.println("license服务配置失败！      *");
					System.out.println("**********************");
				}

			}

		} else {
			System.out.println((String) PRODUCT_NAME.get(jniServer
					.getType())
					+ "license服务配置失败！错误类型 ："
					+ licenseType);
			System.out.println("**********************");
		}
		return start;
	}
	/***
	 * 配置LOG
	 * @param path
	 */
	private void configLog(String path) {
		String propertiesPath = path.concat("/WEB-INF/classes/log4j.properties");
		createLog4jProperties(propertiesPath,path);	
	}
	/***
	 * 添加数据库配置
	 * @param path
	 */
	private boolean configDB(String path) {
		// 添加数据库配置
		String dbFilePath =path
				.concat("/WEB-INF/testcenterConfig/DB_sqlormysql.xml");
		System.out.println("加载数据库配置文件");
		// Must run before db_name and hibernate_name are read below.
		DBconfig.addDBConfig(dbFilePath);
		System.out.println("***************************");
		System.out.println("您当前选中的数据库链接为：" + DBconfig.db_name);
		System.out.println("***************************");
		System.out.println("初始化系统数据"+path);
		String hibernateFilePath = path.concat("/WEB-INF/") + DBconfig.hibernate_name;
		try {

			System.out.println("配置文件路径：" + hibernateFilePath);
			File syshiberFile = new File(hibernateFilePath);
			// If that file is missing, the session factory keeps its current configuration, but a
			// session is still opened. An exception is printed and load returns false.
			if (syshiberFile.exists()) {
				HibernateSessionFactory.setConfigFile(syshiberFile);
				HibernateSessionFactory.rebuildSessionFactory();
			}
			//预加载数据库Session
			HibernateSessionFactory.getSession();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		System.out.println("*************数据库配置成功**************");
		return true;
	}
	/**
	 * 配置log4j.properties文件
	 * 
	 * @param propertiesPath
	 * @param path
	 */
	private void createLog4jProperties(String propertiesPath,String path) {
		Properties props = new Properties();
		try {
			// The input stream is closed by try-with-resources before the properties are applied.
			try (FileInputStream istream = new FileInputStream(propertiesPath)) {
				props.load(istream);
			}
			// The log goes into a logs folder beside the last backslash-separated part of path:
			// "C:\app\web" gives "C:\app\logs\TestLabLog_" plus the date text and ".log"; with no
			// backslash it becomes the relative "logs\TestLabLog_...".
			String logFile = path.substring(0,path.lastIndexOf("\\")+1).concat("logs\\TestLabLog_"
					).concat(StringUtil.getNowShort()).concat(".log");
			// Only the file of the appender named log is overridden; everything else comes from
			// the loaded properties.
			props.setProperty("log4j.appender.log.File", logFile);
			PropertyConfigurator.configure(props);
		} catch (FileNotFoundException e) {
			// On failure, log4j stays unconfigured by this method, and load still goes on to
			// configDB.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
