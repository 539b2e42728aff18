/*
 * Writes test-case parameter data into per-project JDBC tables whose schema name comes from
 * DefaultSchema.getDatabase(projectId). One method deletes rows from allcase_set_io, filtered by a
 * type group and a caller-supplied SQL condition. The other three batch-insert the cross product
 * of a case list with an argument list, a parameter-set list or a dependency list into
 * allcase_set_io, allcase_set and allcase_set_dep. Every method is static synchronized, so all
 * calls share one class-wide lock. None of them commits, and none closes the caller's Connection
 * or Statement.
 */
package com.lormeria.cbod.flex.dao.synchornized;

import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.AllcaseSet;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * <p>
 * Class Name : com.lormeria.cbod.flex.dao.synchornized.TestCaseSynchDAO
 * </p>
 * Description : 同步测试用例数据DAO实现
 *
 */

public class TestCaseSynchDAO {
    /**
     * 删除IO参数表中指定的数据集
     *
     * @param condition 追加的删除条件
     * @param type      参数集类型
     * @param projectId 项目工程ID
     * @param stmt      Statement对象
     * @throws SQLException
     */
    public static synchronized void removeAllcaseSetIo(String condition, Integer type,
                                                       Integer projectId, Statement stmt) throws SQLException {
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("delete from " + DefaultSchema.getDatabase(projectId)
                    + ".allcase_set_io where project_id=").append(projectId);

            // type is unboxed here, so null throws NullPointerException. A value of 0 selects only
            // type-5 rows, and any other value selects every type except 5.
            if (type == 0) {
                sql.append(" and type =").append(5);
            } else {
                sql.append(" and type != ").append(5);
            }

            // The condition is wrapped in parentheses so that an OR inside it stays bound by the
            // project and type filters. It must be a non-null SQL boolean expression, and a null
            // condition throws NullPointerException.
            sql.append(" and (").append(condition.toString()).append(")");

            stmt.execute(sql.toString());
        } catch (SQLException ex) {
            // The SQLException propagates unchanged, and the Statement is left open because the
            // caller supplied it.
            throw ex;
        }
    }

    /**
     * 在IO表中新增数据
     *
     * @param caseList  测试用例列表
     * @param argList   测试用例参数列表
     * @param projectId 项目工程 ID
     * @param conn      数据库连接
     */
    public static synchronized void addAllcaseCaseIo(List<Allcase> caseList,
                                                     List<Argument> argList, Integer projectId, Connection  conn) throws SQLException {
        PreparedStatement pstmt = null;
        try {
            int count = 0;
            StringBuffer sql = new StringBuffer();
            // No column list is given, so the values must follow the table's column order: project
            // id, five parameters, a literal 0, then two more parameters.
            sql.append("insert into " + DefaultSchema.getDatabase(projectId)
                    + ".allcase_set_io values (").append(projectId).append(
                    ",?,?,?,?,?,0,?,?)");
            pstmt = conn.prepareStatement(sql.toString());
            // Every case receives a copy of every argument, so 3 cases with 4 arguments give 12
            // rows, each tagged with its case's table name.
            for (Allcase ac : caseList) {
                for (Argument arg : argList) {
                    pstmt.setInt(1, arg.getType());
                    pstmt.setString(2, arg.getName());
                    pstmt.setString(3, arg.getAssign());
                    pstmt.setString(4, arg.getValue().toString());
                    pstmt.setString(5, arg.getDescription());
                    pstmt.setString(6, ac.getTableName());
                    pstmt.setInt(7, arg.getSequence());
                    pstmt.addBatch();
                    count++;
                    // The batch is flushed every 50 rows and the counter is reset. For 120 rows
                    // this sends batches of 50 and 50, and the final executeBatch below sends the
                    // remaining 20.
                    if (count % 50 == 0) {
                        pstmt.executeBatch();
                        count = 0;
                    }
                }

            }
            // This sends whatever is left over. With an empty case or argument list, the batch
            // sent here is empty.
            pstmt.executeBatch();
        } catch (SQLException ex) {
            throw ex;
        } finally {
            // The statement is closed here whether the inserts succeed or throw.
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * 在测试用例数据集表中新增数据
     *
     * @param caseList  测试用例列表
     * @param setList   测试用例参数集列表
     * @param projectId 项目工程 ID
     * @param conn      数据库连接
     */
    public static synchronized void addAllcaseSet(List<Allcase> caseList,
                                                  List<AllcaseSet> setList, Integer projectId, Connection  conn) throws SQLException {
        PreparedStatement pstmt = null;
        try {
            int count = 0;
            StringBuffer sql = new StringBuffer();
            // case_data and wl_case are inserted as empty string literals and case_state as 0, so
            // only nine values are bound.
            sql.append("insert into " + DefaultSchema.getDatabase(projectId)
                    + ".allcase_set")
                    .append(
                            " (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,description,case_state,set_name,fk_com_id)")
                    .append(" values (")
                    .append(projectId)
                    .append(",?,?,?,?,'',?,?,'',?,0,?,?)");
            pstmt = conn.prepareStatement(sql.toString());
            for (Allcase ac : caseList) {
                for (AllcaseSet acs : setList) {
                    pstmt.setString(1, acs.getCaseName());
                    pstmt.setString(2, acs.getClazz());
                    pstmt.setInt(3, acs.getCaseType());
                    pstmt.setString(4, acs.getCaseRole());
                    // The case's table name fills table_name here and also set_name at parameter
                    // 8, linking each row to its case.
                    pstmt.setString(5, ac.getTableName());
                    pstmt.setInt(6, acs.getWlAction());
                    pstmt.setString(7, acs.getDescrption());
                    pstmt.setString(8, ac.getTableName());
                    pstmt.setInt(9, acs.getFkComId());
                    pstmt.addBatch();
                    count++;
                    if (count % 50 == 0) {
                        pstmt.executeBatch();
                        count = 0;
                    }
                }

            }
            // Rows beyond the last full batch of 50 are written here.
            pstmt.executeBatch();
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * 在依赖用例中新增数据
     *
     * @param caseList   测试用例列表
     * @param dependList 用例依赖字符串数组
     * @param projectId  项目工程 ID
     * @param conn       数据库连接
     */
    public static synchronized void addAllcaseSetDep(List<Allcase> caseList,
                                                     List<String[]> dependList, Integer projectId, Connection  conn)
            throws SQLException {
        PreparedStatement pstmt = null;
        try {
            int count = 0;
            StringBuffer sql = new StringBuffer();
            sql.append("insert into " + DefaultSchema.getDatabase(projectId)
                    + ".allcase_set_dep(project_id,case_name,depend,set_name) values (")
                    .append(projectId).append(",?,?,?)");
            pstmt = conn.prepareStatement(sql.toString());
            for (Allcase ac : caseList) {
                for (String[] values : dependList) {
                    // Each dependency array needs at least two elements: index 0 is the case name
                    // and index 1 the dependency. Shorter arrays throw
                    // ArrayIndexOutOfBoundsException.
                    pstmt.setString(1, values[0]);
                    pstmt.setString(2, values[1]);
                    // set_name holds the case's table name, matching the set_name written by
                    // addAllcaseSet.
                    pstmt.setString(3, ac.getTableName());
                    pstmt.addBatch();
                    count++;
                    if (count % 50 == 0) {
                        pstmt.executeBatch();
                        count = 0;
                    }
                }

            }
            // This flushes the final partial batch, for example 30 rows when 2 cases meet 40
            // dependencies (80 rows).
            pstmt.executeBatch();
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }
}
