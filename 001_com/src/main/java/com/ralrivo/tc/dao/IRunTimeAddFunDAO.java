/*
 * Declares one query that returns nested maps of data port details for a TestSet, using a
 * connection supplied by the caller.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.testcase.TestSet;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public interface IRunTimeAddFunDAO extends IDAO{
    Map<String,Map<Integer,Map<String,Integer>>> getDataPortInfo(TestSet testCase,Integer id,Connection con,boolean isTestCase)throws SQLException;
}
