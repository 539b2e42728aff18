package com.hibernate.sessionfactory;

import static org.junit.Assert.assertTrue;

import org.hibernate.Session;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

/** The session factory is built from the shipped configuration, and every mapped entity reads its table. */
public class HibernateSessionFactoryTest {

    @Test
    public void everyMappedEntityReadsItsTable() throws Exception {
        ProgramStart.start();
        Session session = HibernateSessionFactory.getSession();
        int entities = 0;
        for (Object entity : HibernateSessionFactory.getSessionFactory().getAllClassMetadata().keySet()) {
            session.createQuery("from " + entity).setMaxResults(1).list();
            entities++;
        }
        assertTrue(entities >= 40);
    }
}
