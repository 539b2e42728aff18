/*
 * Declares one operation that copies a test set's data pool for a given run id.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.testcase.TestSet;

import java.sql.SQLException;

public interface  IRunTimeExtendDAO{
    //拷贝数据池
    public void CopyDataForRun(TestSet testCase,String runID) throws SQLException;
}
