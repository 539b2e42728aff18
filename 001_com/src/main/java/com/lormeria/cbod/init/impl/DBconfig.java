/*
 * Reads the database XML file and copies the settings of the entry marked flag="true" into three
 * static fields, which ConfigLoad.configDB reads right after calling addDBConfig.
 */
package com.lormeria.cbod.init.impl;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 功能说明 : 数据库配置文件的读取类
 */

public class DBconfig {

    /**
     * All three stay empty until addDBConfig finds a flagged entry; if several entries are
     * flagged, the last one read wins.
     */
    public static String hibernate_name = "";
    public static String workflow_name = "";
    public static String db_name = "";

    /**
     * 读取配置文件
     */
    public static void addDBConfig(String fileName) {
        try {
            SAXBuilder builder = new SAXBuilder();
            // 不解析外部实体
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            FileInputStream in = new FileInputStream(fileName);
            Document doc;
            try {
                doc = builder.build(in);
            } finally {
                in.close();
            }
            Element root = doc.getRootElement();

            // The root and dbNames names are matched ignoring case, but flag must equal true
            // exactly, and hibernateConfig and workConfig are case-sensitive.
            if (root.getName().equalsIgnoreCase("DBCONFIG")) {
                List rootChildren = root.getChildren();
                Iterator rootIterator = rootChildren.iterator();
                while (rootIterator.hasNext()) {
                    // An exception inside one root child is printed and skips the rest of that
                    // child, while later root children are still read. One example is a database
                    // entry without a flag attribute, where getAttributeValue gives null.
                    try {
                        Element element = (Element) rootIterator.next();
                        if (element.getName().equalsIgnoreCase("dbNames")) {

                            List dbChildren = element.getChildren();
                            Iterator dbIterator = dbChildren.iterator();
                            while (dbIterator.hasNext()) {
                                Element dbElement = (Element) dbIterator.next();
                                if (dbElement.getAttributeValue("flag").equals("true")) {
                                    db_name = dbElement.getAttributeValue("name");
                                    List configElements = dbElement.getChildren();
                                    Iterator configIterator = configElements.iterator();
                                    while (configIterator.hasNext()) {
                                        Element configElement = (Element) configIterator.next();
                                        if (configElement.getName().equals("hibernateConfig")) {
                                            // getText returns the raw, untrimmed element text, and
                                            // configDB joins it onto the WEB-INF path as is.
                                            hibernate_name = configElement.getText();
                                        }
                                        if (configElement.getName().equals("workConfig")) {
                                            workflow_name = configElement.getText();
                                        }
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
