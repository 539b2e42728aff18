/*
 * Runs one-time service startup for the project root given to load: it checks the license through
 * a native library chosen by JVM bitness, points Log4j at a dated log file, loads the Hibernate
 * configuration and feeds workflow definition files to the workflow engine. Each step builds its
 * file paths by appending fixed suffixes to the same root path. Only license and database failures
 * stop startup; Log4j and workflow problems are printed or logged and startup continues.
 */
package com.lormeria.cbod.init.impl;

import com.allarel.struts.controller.ProductBaseInfo;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.jniImpl.JniServerImpl;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.init.inter.IConfigLoad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;
import org.rennotra.engine.Engine;

public class ConfigLoad extends ProductBaseInfo implements IConfigLoad {
	// license文件的相对路径\WEB-INF\lisr\文件名.dll
	private String dll_32 = "\\WEB-INF\\lisr\\ALM_32.dll";
	/**
	 * Both paths use backslash separators and are appended directly to the root path, so the root
	 * is expected without a trailing separator.
	 */
	private String dll_64 = "\\WEB-INF\\lisr\\ALM_64.dll";
	private static Log log = LogFactory.getLog(ConfigLoad.class);

	/**
	 * 服务初始化方法
	 * 
	 * @param path 项目根路径
	 * 
	**/
	public boolean load(String path) {
		// Steps run in a fixed order: license, Log4j, database, workflow. A false result from the
		// license or database step returns false at once and skips every later step.
		System.out.println("**********服务初始化**********");
		System.out.println("项目配置路径:" + path);
		// 验证license是否有效、服务器名称版本
		if (!this.validateLicense(path)) {
			// license异常或者无效
			return false;
		}
		// 配置Log4j
		this.configLog(path);
		// 配置数据库
		if (!this.configDB(path)) {
			return false;
		}
		// 配置简易工作流
		this.configWorkflow(path);
		return true;
	}

	/**
	 * 验证license是否有效
	 * 
	**/
	private boolean validateLicense(final String path) {
		boolean start = false;
		System.out.println("license验证开始");
		System.out.println("*     加载license配置      *");

		// 以下代码为判断系统位数使用，在32位系统上运行 32为数据，64位系统上运行 64为数据
		String verNum = System.getProperty("sun.arch.data.model");
		// 以下获取JDK的版本
		String verName = System.getProperty("java.version");
		System.out.println("JDK版本:" + verName + " " + verNum);

		// A missing or empty data-model property fails validation before any native library is
		// loaded.
		if (verNum == null || "".equals(verNum)) {
			System.out.println("系统未检测到JDK");
			return false;
		} else {
			String pathFinal = path;
			// For any value other than "32" or "64", pathFinal stays the bare root path and is
			// passed to JniServerImpl unchanged.
			if ("32".equals(verNum)) {
				pathFinal = pathFinal.concat(this.dll_32);
			} else if ("64".equals(verNum)) {
				pathFinal = pathFinal.concat(this.dll_64);
			}

			JniServerImpl obj = new JniServerImpl(pathFinal);
			System.out.println("*     加载license服务配置      *");
			// Success needs a valid result of 1 and a product code from getType that is a key in
			// the inherited PRODUCT_NAME map. Otherwise start stays false and the code or the
			// failure reason is printed.
			int licenseType = obj.getValid();
			if (licenseType == 1) {
				if (super.PRODUCT_NAME.get(obj.getType()) != null) {
					System.out.println("**********************");
					System.out.println("加载验证结果:" + licenseType);
					System.out.println(super.PRODUCT_NAME.get(obj.getType()) + "_license服务配置成功!*");
					System.out.println("并发数:" + obj.getLicCount());
					start = true;
					System.out.println("**********************");
				} else {
					System.out.println("license服务配置失败!产品码不存在");
					System.out.println("**********************");
				}
			} else {
				System.out.println(super.PRODUCT_NAME.get(obj.getType()) + "license服务配置失败！" + "错误类型 ："
						+ licenseType);
				System.out.println("**********************");
			}
		}
		return start;
	}

	/**
	 * 配置Log4j
	 * 
	**/
	private void configLog(final String path) {
		String propertiesPath = path.concat("/WEB-INF/classes/log4j.properties");
		// 初始化Log4j
		this.createLog4jProperties(propertiesPath, path);
	}

	/**
	 * 配置数据库
	 * 
	**/
	private boolean configDB(final String path) {
		String dbFilePath = path.concat("/WEB-INF/pmhibernate.cfg.xml");

		try {
			System.out.println("数据库配置文件路径：" + dbFilePath);
			File syshiberFile = new File(dbFilePath);

			// If the file is absent the factory is not rebuilt, and getSession runs on whatever
			// configuration the factory already holds. Any exception here makes the method return
			// false.
			if (syshiberFile.exists()) {
				HibernateSessionFactory.setConfigFile(syshiberFile);
				HibernateSessionFactory.rebuildSessionFactory();
			}
			// 打开会话以初始化Hibernate
			HibernateSessionFactory.getSession();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			return false;
		}
		System.out.println("*************数据库配置成功**************");
		return true;
	}

	/**
	 * 初始化Log4j
	 * 
	 * @param propertiesPath log4j配置文件
	 * 
	**/
	private void createLog4jProperties(final String propertiesPath, String path) {
		System.out.println("初始化Log4j:" + path);

		Properties props = new Properties();

		try {
			try (FileInputStream istream = new FileInputStream(propertiesPath)) {
				props.load(istream);
			}
			// This keeps everything up to and including the last backslash. For example,
			// "C:\\srv\\app" becomes "C:\\srv\\", so the log goes to
			// "C:\\srv\\logs\\ALMLog_<date>.log" beside the project folder. With no backslash,
			// lastIndexOf gives -1 and the prefix is empty, leaving a relative path.
			String logFile = path.substring(0, path.lastIndexOf("\\") + 1);
			logFile = logFile.concat("logs\\ALMLog_").concat(StringUtil.getNowShort()).concat(".log");
			// Only the File setting of the appender named "log" is replaced; every other setting
			// comes from the loaded properties.
			props.setProperty("log4j.appender.log.File", logFile);
			// 加载新的配置
			PropertyConfigurator.configure(props);
			System.out.println("Log4j初始化成功!");
		} catch (FileNotFoundException e) {
			// On either exception configure is never reached, so Log4j keeps its earlier setup and
			// load still goes on to the database step.
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 配置工作流引擎
	 * 
	 * @param path 项目配置文件路径
	 * 
	**/
	private void configWorkflow(final String path) {
		System.out.println("---------------初始化工作流文件-----------------");
		// simpleworkflow 配置
		Engine engine = Engine.getInstance();
		engine.configureHibernate("");
		// Workflow files are read only when the engine reports its Hibernate setup as done.
		if (engine.isHibernateConfigured()) {
			String tempFilePath = path.concat("/WEB-INF/BugWorkflow");
			File tempFile = new File(tempFilePath);
			if (tempFile.exists()) {
				File[] files = tempFile.listFiles();
				for (File f : files) {
					// Only entries whose names start with "BugWorkflow" are configured, in the
					// order listFiles returns them.
					if (f.getName().startsWith("BugWorkflow")) {
						engine.configure(f);
					}
				}
			}

		}
		System.out.println("工作流simpleworkflow配置完毕");
		System.out.println("***************************");
	}

}
