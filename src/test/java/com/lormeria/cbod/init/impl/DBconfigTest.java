package com.lormeria.cbod.init.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The start reads the shipped database selection and finds the MySQL Hibernate configuration. */
public class DBconfigTest {

    @Test
    public void shippedConfigurationSelectsMysql() {
        DBconfig.addDBConfig("src/main/webapp/WEB-INF/testcenterConfig/DB_sqlormysql.xml");
        assertEquals("mysql", DBconfig.db_name);
        assertEquals("hibernate.cfg.xml", DBconfig.hibernate_name);
    }
}
