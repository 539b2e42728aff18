/*
 * Runs the one-time startup sequence for a deployment rooted at webRoot. It checks a native
 * license library, then configures log4j, language resources, the version-control client and
 * Hibernate from files under WEB-INF, and stops with false if no database session can be opened.
 * Once the database is ready it configures the workflow engine, binds an RMI service and fills the
 * StringUtilInitData caches. State passes through static fields of other classes: DBconfig
 * supplies the Hibernate file name to configDB, and StringUtilInitData.validateFlag lets
 * validateLicense skip the native check.
 */
package com.lormeria.cbod.init.impl;

import com.allarel.struts.controller.EncodingActionServlet;
import com.allarel.struts.controller.ProductBaseInfo;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.agent.rmiserver.ATFRmiServer;
import com.ixvavex.agent.rmiserver.imp.ATFRmiServerImp;
import com.ixvavex.jniImpl.JniServerImpl;
import com.ixvavex.scm.svn.Impl.SVNClientUtils;
import com.ixvavex.scm.svn.SVNClientImpl;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectBaseInfoDAO;
import com.lormeria.cbod.init.inter.IConfigLoad;
import com.norvono.webteller.appbean.LoginHistoryManage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;
import org.rennotra.engine.Engine;

/**
 * 功能 : 系统启动时执行相关配置 ,其中包括说明如下 : 1.加载license服务配置</br> 2.加载log4j的日志服务配置</br>
 * 3.加载多国语言配置</br> 4.加载版本管理的配置</br> 5.加载数据库的配置</br> 6.加载工作流的配置</br> 7.加载rmi服务配置</br>
 * 8.系统初始化所需要用到信息数据集合</br>
 */

public class ConfigLoad extends ProductBaseInfo implements IConfigLoad {

    /**
     * Path of the native library relative to the deployment root; validateLicense appends it to
     * webRoot and passes the result to JniServerImpl.
     */
    private String dll = "/WEB-INF/lisr/ATF.dll";

    /**
     * Only configDB sets this flag, and load reads it right after configDB, so no later step runs
     * without a working session.
     */
    private boolean dbReady = false;

    /**
     * Returns true only when the license check passes, the database opens and, where the second
     * check applies, the license passes again. Failures in logging, language, SVN, workflow or RMI
     * setup are printed but leave the result unchanged. The first check runs before initLoadInfo
     * reads validate_flag from the database.
     */
    public boolean load(String webRoot) {
        if (validateLicense(webRoot)) {
            configLog(webRoot);
            configLanguage(webRoot);
            configSvn(webRoot);
            configDB(webRoot);
            if (!dbReady) {
                return false;
            }
            configWorkflow(webRoot);
            configRmiser();
            StringUtilInitData.initLoadInfo();
            // The second native check runs when the database says validation is not bypassed
            // (validateFlag 0) and the cloud flag is not 1; with validateFlag 0, validateLicense
            // cannot take its early return.
            if (StringUtilInitData.validateFlag == 0 && StringUtilInitData.isCloudVersion != 1) {
                boolean isValid = validateLicense(webRoot);
                if (!isValid) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 加载国际化配置,并默认设置为中文 配置目录在WEB-INF/testcenterConfig
     * 
     * @param webRoot
     *            : 系统部署路径
     */
    private void configLanguage(String webRoot) {
        System.out.println("加载多国语言配置并默认设置为中文");
        TCLang.setPath(webRoot.concat("/WEB-INF/testcenterConfig"));
    }

    /**
     * 查找license服务的配置
     * 
     * @param webRoot
     *            : 系统部署路径
     */
    private boolean validateLicense(String webRoot) {
        // Stays false unless the library reports licenseType 1 and a type known to PRODUCT_NAME;
        // the free type returns true directly.
        boolean start = false;
        System.out.println("初始化注册");
        System.out.println("*     加载服务配置      *");
        webRoot = webRoot.concat(dll);
        System.out.println("**********************");
        // With validateFlag 1 the native library is never loaded and EncodingActionServlet.list is
        // left untouched.
        if (StringUtilInitData.validateFlag == 1) {
            System.out.println("*     取消加载license服务配置      *");
            return true;
        }
        try {
            JniServerImpl jniServer = new JniServerImpl(webRoot);
            System.out.println("*     加载license服务配置      *");
            System.out.println("*     加载服务配置      *");
            System.out.println("**********************");
            int licenseType = jniServer.getValid();
            System.out.println("......licenseType:" + licenseType);
            // Every call that reaches the native library replaces the shared list with an empty
            // one, before the license type is examined and whatever the outcome.
            EncodingActionServlet.list = new ArrayList<>();
            if (licenseType == 1) {
                if ("".equals(jniServer.getType())) {
                    System.out.println("..............is null");
                }
                // This exact type string returns true at once, without the PRODUCT_NAME lookup
                // that other types need.
                if ("ATF:Free;".equals(jniServer.getType())) {
                    String type = jniServer.getType();
                    System.out.println("**********************" + type + "........count:" + jniServer.getLicCount());
                    System.out.println(PRODUCT_NAME.get(jniServer.getType()) + "_license服务配置成功！      *");
                    System.out.println(".................licenseType：" + jniServer.getValid());
                    return true;
                } else {
                    String type = jniServer.getType();
                    System.out.println("**********************" + type + "........count:" + jniServer.getLicCount());
                    if (PRODUCT_NAME.get(jniServer.getType()) != null) {
                        System.out.println(PRODUCT_NAME.get(jniServer.getType()) + "_license服务配置成功！      *");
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
                System.out.println(PRODUCT_NAME.get(jniServer.getType()) + "license服务配置失败！错误类型 ："
                        + licenseType);
                System.out.println("**********************");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return start;
    }

    /**
     * 加载日志配置 所用的是log4j框架 配置文件在WEB-INF/classes/log4j.properties
     * 
     * @param webRoot
     *            : 系统部署路径
     */
    private void configLog(String webRoot) {
        String propertiesPath = webRoot.concat("/WEB-INF/classes/log4j.properties");
        createLog4jProperties(propertiesPath, webRoot);
    }

    /**
     * 加载版本管理的配置 配置文件在WEB-INF/classes/scm_config.properties
     * 
     * @param webRoot
     *            : 系统部署路径
     */
    private void configSvn(String webRoot) {
        System.out.println("加载版本管理的配置");
        String scmCfgPath = webRoot.concat("/WEB-INF/classes/scm_config.properties");
        SVNClientImpl.DEFAULT_CFG_DIR = scmCfgPath;
        SVNClientUtils.DEFAULT_CFG_DIR = scmCfgPath;
        SVNClientUtils.loadSVNProperty();
    }

    /**
     * 配置相关的数据库 所用的工具是xml 配置文件在WEB-INF/testcenterConfig/DB_sqlormysql.xml
     * 
     * @param webRoot
     *            : 系统部署路径
     */
    private void configDB(String webRoot) {
        String dbFilePath = webRoot.concat("/WEB-INF/testcenterConfig/DB_sqlormysql.xml");
        System.out.println("加载数据库配置文件");
        DBconfig.addDBConfig(dbFilePath);
        System.out.println("***************************");
        System.out.println("您当前选中的数据库链接为：" + DBconfig.db_name);
        System.out.println("***************************");
        System.out.println("初始化系统数据" + webRoot);
        // hibernate_name comes from the addDBConfig call above, so a value of hibernate.cfg.xml
        // gives webRoot + /WEB-INF/hibernate.cfg.xml.
        String hibernateFilePath = webRoot.concat("/WEB-INF/" + DBconfig.hibernate_name);
        try {
            System.out.println("配置文件路径：" + hibernateFilePath);
            File syshiberFile = new File(hibernateFilePath);
            // If the file is missing, the factory is not rebuilt and getSession uses whatever
            // configuration it already holds.
            if (syshiberFile.exists()) {
                HibernateSessionFactory.setConfigFile(syshiberFile);
                HibernateSessionFactory.rebuildSessionFactory();
            }
            // Opening a session is the real test: any exception here or in the rebuild sets
            // dbReady false.
            HibernateSessionFactory.getSession();
            dbReady = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            dbReady = false;
            return;
        }
        System.out.println("*************数据库配置成功**************");
    }

    /**
     * 配置工作流 的路径为WEB-INF/BugWorkflow
     * 
     * @param webRoot
     *            : 系统部署路径
     */
    private void configWorkflow(String webRoot) {
        System.out.println("初始化工作流");
        Engine engine = Engine.getInstance();
        // Workflow files are read only when the engine reports its Hibernate setup as configured;
        // otherwise the method returns silently.
        engine.configureHibernate("");
        System.out.println("***************************");
        if (engine.isHibernateConfigured()) {
            String tempFilePath = webRoot.concat("/WEB-INF/BugWorkflow");
            File tempFile = new File(tempFilePath);
            if (tempFile.exists()) {
                File[] files = tempFile.listFiles();
                // res keeps the result of the last matching file and failed records any failure.
                // Success therefore needs at least one file whose name starts with BugWorkflow and
                // no failures, so an empty folder counts as failure.
                boolean res = false;
                boolean failed = false;
                for (File file : files) {
                    if (file.getName().startsWith("BugWorkflow")) {
                        res = engine.configure(file);
                        failed = failed || !res;
                    }
                }
                if (res && !failed) {
                    IProjectBaseInfoDAO pbdao = FlexDAOFactory.getInstance().getProjectBaseInfoDAO();
                    System.out.println("工作流simpleworkflow配置完毕");
                    System.out.println("获取所有项目信息");
                    List<ProjectTable> proList = pbdao.getAllProject();
                    System.out.println("***************************");
                    if (proList != null && proList.size() > 0) {
                        pbdao.removeNotExistDB(proList);
                        System.out.println("删除不存在项目的数据库 ");
                        System.out.println("***************************");
                        System.out.println("删除项目用户角色完毕");
                        System.out.println("***************************");
                        System.out.println("导入jbts用户完毕");
                        System.out.println("***************************");
                    }
                    LoginHistoryManage loghistory = new LoginHistoryManage();
                    loghistory.outAbnormity();
                    System.out.println("检查是否存在异常退出！");
                    System.out.println("***************************");
                } else {
                    System.out.println("工作流simpleworkflow配置失败");
                }
            }
        }
    }

    /**
     * 创建操作log4j属性
     * 
     * @param propertiesPath
     *            : log4j.properties的路径
     * @param webRoot
     *            : 系统启动部署目录
     */
    private void createLog4jProperties(String propertiesPath, String webRoot) {
        Properties props = new Properties();
        try {
            try (FileInputStream istream = new FileInputStream(propertiesPath)) {
                props.load(istream);
            }
            // For webRoot C:\srv\webapps\app, everything up to and including the last backslash is
            // kept, giving C:\srv\webapps\logs\TestLabLog_ + StringUtil.getNowShort() + .log. With
            // no backslash, lastIndexOf returns -1, the prefix is empty and the path is relative.
            String logFile = webRoot.substring(0, webRoot.lastIndexOf("\\") + 1).concat("logs\\TestLabLog_")
                    .concat(StringUtil.getNowShort()).concat(".log");
            props.setProperty("log4j.appender.log.File", logFile);
            PropertyConfigurator.configure(props);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建rmi注册表并绑定AtfRmiServer服务
     */
    public void configRmiser() {

        try {
            ATFRmiServer service;
            service = new ATFRmiServerImp();
            // Creates the registry inside this JVM on port 1099. Naming.rebind with a bare name
            // targets that local registry and replaces any earlier binding.
            LocateRegistry.createRegistry(1099);
            Naming.rebind("AtfRmiServer", service);
            System.out.println("ok. testRmi service binded");
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

}
