/*
 * Lets a DAO receive a Hibernate session and pick a data source by type code.
 */
package com.ralrivo.tc.dao;

import org.hibernate.Session;

public interface IDAO{
    //设置Session
    public void setSession(Session session);

    //数据源选择
    public String setDatabase(int db_type);

}
