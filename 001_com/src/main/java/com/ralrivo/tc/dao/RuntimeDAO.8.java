package com.ralrivo.tc.dao;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.component.ComponentTreeNode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class RuntimeDAO extends UserInfoDAO implements IRuntimeDAO
{
    protected Session session = null;
    static Logger logger = Logger.getLogger(RuntimeDAO.class);
    
    public int getCaseCount(String setName, String type, Integer projectId)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        String sql = "";
        int count = 0;
        try
        {
            conn = session.connection();
            if (type.equalsIgnoreCase("plan_set"))
            {
                // For a plan, the count spans every set listed in plan_set under that plan name.
                // The parameter order differs from the other branch.
                sql = "select count(distinct CASE_NAME) from allset_set where project_id=? and set_name in "
                                + "(select TABLE_NAME from plan_set where set_name=? and project_id=?)";
            } else
            {
                sql = "select count(distinct CASE_NAME) from allset_set where set_Name=? and project_id=?";
            }
            pstmt = conn.prepareStatement(sql);
            if (type.equalsIgnoreCase("plan_set"))
            {
                // projectId is bound as text, so a null id becomes the string "null".
                pstmt.setString(1, String.valueOf(projectId));
                pstmt.setString(2, setName);
                pstmt.setString(3, String.valueOf(projectId));
            } else
            {
                pstmt.setString(1, setName);
                pstmt.setString(2, String.valueOf(projectId));
            }
            rset = pstmt.executeQuery();
            // count(...) returns a single row. Any error, including a null type, leaves count at
            // 0.
            while (rset.next())
            {
                count = rset.getInt(1);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            this.closeConnection(rset, pstmt, conn);
        }
        return count;
    }
    
    public int getNodeCount(String setName, String type, Integer projectId)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        String sql = "";
        int count = 0;
        try
        {
            conn = session.connection();
            if (type.equalsIgnoreCase("plan_set"))
            {
                // count(CASE_CLAZZ) skips rows where CASE_CLAZZ is null and counts repeated names,
                // unlike getCaseCount.
                sql = "select count(CASE_CLAZZ) from allset_set where project_id=? and set_name in "
                                + "(select TABLE_NAME from plan_set where set_name=? and project_id=?)";
            } else
            {
                sql = "select count(CASE_CLAZZ) from allset_set where set_Name=? and project_id=?";
            }
            pstmt = conn.prepareStatement(sql);
            if (type.equalsIgnoreCase("plan_set"))
            {
                pstmt.setString(1, String.valueOf(projectId));
                pstmt.setString(2, setName);
                pstmt.setString(3, String.valueOf(projectId));
            } else
            {
                pstmt.setString(1, setName);
                pstmt.setString(2, String.valueOf(projectId));
            }
            rset = pstmt.executeQuery();
            while (rset.next())
            {
                count = rset.getInt(1);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            this.closeConnection(rset, pstmt, conn);
        }
        return count;
    }
    
    public boolean updateDependentState(TestSet father, AbstractCase dependnode, int state,
                    Integer projectId)
                    throws Exception
    {
        Connection conn = null;
        String sql = null;
        try
        {
            conn = this.session.connection();
            conn.setAutoCommit(false);
            sql = "update allrun_set_dep set depend_state=?" + " where" + " project_id=? and depend=?"
                            + " and set_name=? and runname=?;";
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setInt(1, state);
            stmt.setString(2, String.valueOf(projectId));
            stmt.setString(3, dependnode.getName());
            stmt.setString(4, father.getTableName());
            stmt.setString(5, father.getRunName());
            stmt.executeUpdate();
        } catch (SQLException sqle)
        {
            sqle.printStackTrace();
            try
            {
                if (conn != null)
                {
                    conn.rollback();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            throw new Exception("初始化测试集失败:" + sqle.getLocalizedMessage());
        } finally
        {
            closeConnection(null, null, conn);
        }
        return true;
    }
    
    public void createRunLog1(TestSet rootSet)
    {
        Connection conn = null;
        // This local session shadows the field, so the run log is written on a freshly opened
        // session that is closed below.
        Session session = openSession();
        try
        {
            conn = session.connection();
            conn.setAutoCommit(false);
            // The whole tree is logged in one transaction. Any failure rolls back every row
            // written for this root.
            createCaseLog1(conn, rootSet);
            conn.commit();
        } catch (Exception ex)
        {
            if (conn != null)
            {
                try
                {
                    conn.rollback();
                } catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
            ex.printStackTrace();
        } finally
        {
            closeSession(null, null, conn, session);
        }
    }
    
    private void createCaseLog1(Connection conn, TestSet rootSet)
                    throws Exception
    {
        if (rootSet == null)
        {
            return;
        }
        Enumeration enumSubSet = rootSet.children();
        if ((enumSubSet == null))
        {
            return;
        }
        TestSet testCase = null;
        TestSet testSet = null;
        ComponentTreeNode node = null;
        while (enumSubSet.hasMoreElements())
        {
            // Types 0 and 1 are both TestSet nodes and type 2 is a ComponentTreeNode leaf. Other
            // types are skipped.
            AbstractCase ac = (AbstractCase) enumSubSet.nextElement();
            switch (ac.getType())
            {
            case 0:
                testCase = (TestSet) ac;
                addCaseLog1(conn, testCase, ac.getProjectId());
                // Only type 0 nodes record the requirement link, after their own log row.
                saveRelationReq(conn, testCase, testCase.getRunName(),
                                testCase.getSetName(), testCase.getProjectId());
                createCaseLog1(conn, testCase);
                // Children are cleared once their subtree is logged. The tree cannot be walked
                // again after this call.
                testCase.clearChildren();
                break;
            case 1:
                testSet = (TestSet) ac;
                addCaseLog1(conn, testSet, ac.getProjectId());
                createCaseLog1(conn, testSet);
                testSet.clearChildren();
                break;
            case 2:
                node = (ComponentTreeNode) ac;
                addComLog1(conn, node, ac.getProjectId());
                break;
            default:
                break;
            }
        }
    }
    
    private int[] sumup(AbstractCase ac, Integer projectId)
    {
        int[] ret = new int[12];// 0准就绪,1队列中,2运行中,3成功,4失败,5检查点失败,6用户数,7用户队列中,8用户运行中,9用户成功,10用户失败,11用户检查点失败,
        if (ac == null)
        {
            return ret;
        }
        // Every child must be a TestSet, or the cast throws. A null node or one with no children
        // yields all zeros.
        Vector<AbstractCase> children = ((TestSet) ac).getChildren();
        int childcount = children.size();
        if (childcount == 0)
        {
            return ret;
        }
        for (int i = 0; i < childcount; i++)
        {
            TestSet set = (TestSet) children.get(i);
            switch (set.getType())
            {
            // Type 0 children add to the user slots 6–11, type 1 children to slots 0–5. Both also
            // add everything found below them.
            case 0:
                ret[6] += set.getReadyCount();
                ret[7] += set.getInQueueCount();
                ret[8] += set.getRunningCount();
                ret[9] += set.getSuccessCount();
                ret[10] += set.getFailedCount();
                ret[11] += set.getCheckFailedCount();
                
                int[] res = sumup(set, projectId);
                ret[0] += res[0];
                ret[1] += res[1];
                ret[2] += res[2];
                ret[3] += res[3];
                ret[4] += res[4];
                ret[5] += res[5];
                ret[6] += res[6];
                ret[7] += res[7];
                ret[8] += res[8];
                ret[9] += res[9];
                ret[10] += res[10];
                ret[11] += res[11];
                
                break;
            case 1:
                ret[0] += set.getReadyCount();
                ret[1] += set.getInQueueCount();
                ret[2] += set.getRunningCount();
                ret[3] += set.getSuccessCount();
                ret[4] += set.getFailedCount();
                ret[5] += set.getCheckFailedCount();
                int setchildcount = set.getChildCount();
                for (int j = 0; j < setchildcount; j++)
                {
                    AbstractCase setchild = set.getChildAt(j);
                    if (setchild.getType() != 1)
                    {
                        continue;
                    }
                    // Each direct child of type 1 takes one back from the slot its state maps to:
                    // 0→0, 1→2, 2→3, 3→4, 4→5, 5→1. The recursive call below then adds that
                    // child's own totals.
                    switch (setchild.getState())
                    {
                    case 0:
                        ret[0]--;
                        break;
                    case 1:
                        ret[2]--;
                        break;
                    case 2:
                        ret[3]--;
                        break;
                    case 3:
                        ret[4]--;
                        break;
                    case 4:
                        ret[5]--;
                        break;
                    case 5:
                        ret[1]--;
                        break;
                    default:
                        break;
                    }
                }
                res = sumup(set, projectId);
                ret[0] += res[0];
                ret[1] += res[1];
                ret[2] += res[2];
                ret[3] += res[3];
                ret[4] += res[4];
                ret[5] += res[5];
                ret[6] += res[6];
                ret[7] += res[7];
                ret[8] += res[8];
                ret[9] += res[9];
                ret[10] += res[10];
                ret[11] += res[11];
                break;
            default:
                break;
            }
        }
        return ret;
    }
    
    private void updateState(Statement stmt, AbstractCase ac, String runName, String setName,
                    int state, Integer projectId)
    {
        // Table names are qualified with the database returned by setDatabase for the project.
        String database = setDatabase(projectId);
        String sqlstr = null;
        PreparedStatement ps = null;
        try
        {
            sqlstr = new StringBuilder("update ").append(database).append(".allrun_set set case_state=?")
                            .append(" where ").append("project_id=? ").
                            append("and runname=? ").
                            append("and set_name=? ").
                            append("and case_type=? ").
                            append("and case_name=? ").
                            toString();
            ps = stmt.getConnection().prepareStatement(sqlstr);
            ps.setInt(1, state);
            ps.setObject(2, projectId);
            ps.setString(3, runName);
            ps.setString(4, setName);
            ps.setInt(5, ac.getType());
            ps.setString(6, ac.getName());
            // Errors are printed and swallowed, so the caller's transaction goes on and may commit
            // the other updates.
            ps.execute();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            // Only the PreparedStatement is closed here. The connection belongs to the caller.
            closeConnection(null, ps, null);
        }
    }
    
    private void updateAllcaseState(Statement stmt, AbstractCase ac, String runName, String setName,
                    int state, Integer projectId)
    {
        String database = setDatabase(projectId);
        String sqlstr = null;
        PreparedStatement ps = null;
        try
        {
            sqlstr = new StringBuilder("update ").append(database).append(".allcase set run_state=?")
                            .append(" where ").append("project_id=? ").
                            append("and table_name=? ")
                            .toString();
            ps = stmt.getConnection().prepareStatement(sqlstr);
            ps.setInt(1, state);
            ps.setObject(2, projectId);
            ps.setString(3, ac.getTableName());
            ps.execute();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            closeConnection(null, ps, null);
        }
    }
    
    private void updateDependState(Statement stmt, AbstractCase ac, String runName, String setName,
                    int state, Integer projectId)
    {
        String database = setDatabase(projectId);
        String sqlstr = null;
        PreparedStatement ps = null;
        try
        {
            sqlstr = new StringBuilder("update ").append(database).append(".allrun_set_dep set depend_state=?")
                            .append(" where ").append("project_id=? ").
                            append("and runname=? ").
                            append("and set_name=? ").
                            append("and depend=?").
                            toString();
            ps = stmt.getConnection().prepareStatement(sqlstr);
            ps.setInt(1, state);
            ps.setObject(2, projectId);
            ps.setString(3, runName);
            ps.setString(4, setName);
            ps.setString(5, ac.getName());
            ps.execute();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            closeConnection(null, ps, null);
        }
    }
    
    public void updateStateAndDependState(AbstractCase ac, String runName, String setName,
                    int state, Integer projectId)
    {
        Connection conn = null;
        Statement stmt = null;
        try
        {
            conn = session.connection();
            conn.setAutoCommit(false);
            stmt = conn.createStatement();
            updateState(stmt, ac, runName, setName, state, projectId);
            updateDependState(stmt, ac, runName, setName, state, projectId);
        } catch (Exception ex)
        {
            try
            {
                if (conn != null)
                {
                    conn.rollback();
                    conn.close();
                }
            } catch (SQLException e)
            {
                e.printStackTrace();
            }
            ex.printStackTrace();
        } finally
        {
            closeConnection(null, stmt, conn);
        }
    }
    
    public void loggingCoponent(ComponentTreeNode component, Integer projectId)
    {
        Connection conn = null;
        try
        {
            conn = session.connection();
            conn.setAutoCommit(false);
            // The component must have a parent; otherwise the call throws and is only printed.
            logComResult(conn, component.getRunEnv(), component.getACParent().getTableName(),
                            component.getResult(), projectId);// 记录日志
            // The result is cleared only after it has been logged.
            component.clearResult();
        } catch (Exception ex)
        {
            try
            {
                if (conn != null)
                {
                    conn.rollback();
                    conn.close();
                }
            } catch (SQLException e)
            {
                e.printStackTrace();
            }
            ex.printStackTrace();
        } finally
        {
            closeConnection(null, null, conn);
        }
    }
    
    public void processFinishedCom(ComponentTreeNode com1, Integer projectId, Connection conn)
    {
        // A component without a parent has no set table to log under, so nothing is written.
        if (com1.getACParent() == null)
        {
            return;
        }
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        String runName = com1.getRunEnv();
        String setName = com1.getACParent().getTableName();
        Statement stmt = null;
        try
        {
            Long startTime = System.currentTimeMillis();
            logComResult(conn, runName, setName, com1.getResult(), projectId);// 记录日志
            com1.clearResult();
            logger.debug("RuntimeDAO->processFinishedCom->2：耗时:["+(System.currentTimeMillis()-startTime)+"ms]");
            // This commits the caller's connection but leaves it open for the caller.
            conn.commit();
        } catch (Exception ex)
        {
            try
            {
                if (conn != null)
                {
                    conn.rollback();
                }
            } catch (SQLException e)
            {
                e.printStackTrace();
            }
            ex.printStackTrace();
        } finally
        {
            closeConnection(null, stmt, null);
            closeConnection(rset, pstmt, null);
        }
    }

    private void processFinishedComUpdateBath(PreparedStatement setPstmt,PreparedStatement setDepPstmt1,
                    PreparedStatement pstmt, PreparedStatement adbpstmt, TestSet testcase, Integer projectId) throws SQLException{
    	Long startTime = System.currentTimeMillis();
		Enumeration enumChildren = testcase.children();
		int i = 0;
		while(enumChildren.hasMoreElements()){
			AbstractCase com1 = (AbstractCase) enumChildren.nextElement();
			// setPstmt must be prepared with parameters in this order: state, run env, parent
			// table name, type, name.
			setPstmt.setInt(1, com1.getState());
			setPstmt.setString(2, com1.getRunEnv());
			setPstmt.setString(3, testcase.getTableName());
			setPstmt.setInt(4, com1.getType());
			setPstmt.setString(5, com1.getName());
			setPstmt.addBatch();
			Map<String, Object> data = com1.getAllDataItems();
			StringBuffer valueSb = new StringBuffer();
			if (com1.getDataField() != null)
            {
                // The value string keeps the field order and '\0' separators, with each value in
                // brackets. Fields "a\0b" with a=1 and no b give "[1]\0[null]".
                String[] field = com1.getDataField().split("\0");
                for (int j = 0; j < field.length; j++)
                {
                    if (j > 0)
                    {
                        valueSb.append('\0');
                    }
                    valueSb.append("[")
                                    .append(data.get(field[j])).append("]");
                }
                // pstmt's parameter order is value string, project id, run env, table name,
                // component name. projectId is unboxed here, so a null id throws.
                pstmt.setString(1, valueSb.toString());
                pstmt.setInt(2, projectId);
                pstmt.setString(3, com1.getRunEnv());
                pstmt.setString(4, testcase.getTableName());
                pstmt.setString(5, com1.getName());
                pstmt.addBatch();
                // Data is dropped once queued, so a component is written only once and its values
                // are not held in memory.
                com1.setData(null);
                com1.setDataField(null);
            }else{
            	System.out.println(com1.getName()+"....parent:"+com1.getACParent().getName()+"....."
            			+ "tableName:"+com1.getACParent().getTableName());
            }
			if(i%100==0){
				pstmt.executeBatch();
				setPstmt.executeBatch();
				i=0;
			}
		}
		setPstmt.executeBatch();
		pstmt.executeBatch();
		System.out.println("RuntimeDAO->processFinishedComUpdateBath->1：耗时:["+(System.currentTimeMillis()-startTime)+"ms]");
    }

    public void processFinishedCase(TestSet testcase, Integer projectId, boolean isRestoreDataPool, Connection conn)  {
        if(testcase.getACParent() == null){
            return;
        }
    }
    public void processFinishedCase(TestSet testcase, Integer projectId, boolean isRestoreDataPool,
                    Connection conn,Statement stmt,PreparedStatement setPstmt, PreparedStatement setDepPstmt1,
                    PreparedStatement pstmt, PreparedStatement adbpstmt,int autoType){
        if(testcase.getACParent() == null){
            return;
        }
    		ResultSet rset = null;
    		PreparedStatement checkPs = null;
            String runName = testcase.getRunName();
            // The case's row is keyed by its parent's table name, while checkpoint rows are keyed
            // by the case's own table name.
            String setName = testcase.getACParent().getTableName();
            String tableName = testcase.getTableName();
            String sqlstr = null;
            String ip = testcase.getACParent().getExecuteIp();
            String port = testcase.getACParent().getExecutePort();
            String deviceId = testcase.getExecuteDeviceId();
            int case_state = testcase.getLogState();
            try
            {
                String database = setDatabase(projectId);
                // 更新用例下的组件执行状态
                if(testcase.getType() == 0){
                	processFinishedComUpdateBath(setPstmt,setDepPstmt1,pstmt,adbpstmt,testcase,projectId);
                	// Only a case finishing in state 2 has its checkpoints verified. A mismatch
                	// downgrades it to 4, the state sumup counts as checkpoint failed.
                	if(case_state==2){
                		 String cont;
                         String name;
                         String value;
                		Map<String,String> checkpoint = new HashMap();
                		sqlstr = new StringBuilder("select name,value from  ").append(database).append(
                    		".allcase_set_io_outparam where project_id =? and "
                    				+ "set_name =? and type = 2").toString();
                		checkPs = conn.prepareStatement(sqlstr);
                		checkPs.setObject(1, projectId);
                		checkPs.setString(2, tableName);
                		rset = checkPs.executeQuery();
                        StringBuffer sb = new StringBuffer();
                        List<String> ioNames = new ArrayList<String>();
                        while (rset.next())
                        {
                            name = rset.getString("name");
                            checkpoint.put(name, rset.getString("value"));
                            if (sb.length() > 0)
                            {
                                sb.append(" or");
                            }
                            // One placeholder per checkpoint, joined with " or". Their values are
                            // bound from index 4, after the three fixed parameters. Two
                            // checkpoints give " name = ? or name = ?" bound at 4 and 5.
                            sb.append(" name = ?");
                            // Every checkpoint name must contain a '.'. Otherwise lastIndexOf
                            // returns -1, substring throws, and the case rolls back. Example: case
                            // "login" with checkpoint "step1.user" gives "login#step1".
                            ioNames.add(testcase.getName().concat("#").concat(name
                            		.substring(0, name.lastIndexOf("."))));
                        }
                        closeConnection(rset, checkPs, null);
                        rset = null;
                        checkPs = null;
                        
                        // With no checkpoints, sb is empty and "and ()" would be invalid SQL, so
                        // this query runs only when at least one checkpoint exists.
                        if (checkpoint.size() > 0)
                        {
                            sqlstr = new StringBuilder("select name,description,value from  ")
                            .append(database).append(
                                    ".allrun_set_io where project_id =? and runname = ?")
                                    .append(" and set_name =?")
                                    .append(" and (").append(sb.toString()).append(")").toString();
                            checkPs = conn.prepareStatement(sqlstr);
                            checkPs.setObject(1, projectId);
                            checkPs.setString(2, runName);
                            checkPs.setString(3, tableName);
                            for (int k = 0; k < ioNames.size(); k++)
                            {
                                checkPs.setString(4 + k, ioNames.get(k));
                            }
                            rset = checkPs.executeQuery();
                            while (rset.next())
                            {
                                // The stored name must have at least three '#'-separated parts.
                                // The third part, joined with '.' and each description entry, is
                                // the key looked up in the checkpoint map.
                                cont = rset.getString("name").split("#")[2];
                                name = rset.getString("description");
                                value = rset.getString("value");
                                // description and value are parallel '\0'-separated lists.
                                // String.split drops trailing empty entries, so value must keep as
                                // many entries as description, or values[i] throws and the whole
                                // case rolls back.
                                String[] names = name.split("\0");
                                String[] values = value.split("\0");
                                for (int i=0;i<names.length;i++)
                                {
                                    if (checkpoint.containsKey(cont.concat(".").concat(names[i])))
                                    {
                                    	System.out.println(new StringBuilder("##########################checkValue:"
                                    			).append(values[i]).toString());
                                        String[] valueArr = StringUtil.getStringValue1(values[i]).split(";");
                                        if (valueArr.length == 3)
                                        {
                                            try
                                            {
                                                // Boolean.parseBoolean treats anything other than
                                                // "true" (case ignored) as false, so any other third
                                                // field fails the checkpoint.
                                                boolean flag = Boolean.parseBoolean(valueArr[2].trim());
                                                if (!flag)
                                                {
                                                    case_state = 4;
                                                    // This break leaves only the loop over this row's
                                                    // entries. Later rows are still read, but nothing
                                                    // resets case_state, so one failure is final.
                                                    break;
                                                }
                                            } catch (Exception e)
                                            {
                                            	case_state = 4;
                                            }
                                        } else if ("".equals(values[i]) || values[i].equals(
                                        		StringUtil.getStringValue2(checkpoint
                                        				.get(cont.concat(".").concat(names[i])))))
                                        {
                                        	
                                        } else{
                                        	System.out.println("----------------"+values[i]);
                                        	System.out.println("----------------["+checkpoint.get(names[i])+"]");
                                        	System.out.println("----------------"+values[i]
                                        			.equals("["+checkpoint.get(names[i])+"]"));
                                        	case_state = 4;
                                        	 break;
                                        }
                                    }
                                }
                            }
                        }
                        sb = null;
                        checkpoint.clear();
                        checkpoint = null;
                	}
                }
                
                System.out.println("----------------------------用例状态:"+case_state);
                updateState(stmt, testcase, runName, setName, case_state, projectId);
                updateAllcaseState(stmt, testcase, runName, setName, case_state, projectId);
                //更新需求用例完成情况
                saveRelationReq(conn, testcase, runName, setName,projectId);
                
                testcase.setState(case_state);
                addComLog(conn, testcase, projectId, ip, port, deviceId);
                // Children are cleared only after the commit succeeds. On failure they are kept
                // and everything since the last commit is rolled back.
                conn.commit();
                testcase.clearChildren();
            }catch (Exception ex)
            {
                try
                {
                    if (conn != null)
                    {
                        conn.rollback();
                    }
                } catch (SQLException e)
                {
                    e.printStackTrace();
                }
                ex.printStackTrace();
            } finally
            {
            	closeConnection(rset, checkPs, null);
            }
    }
    
    public void processFinishedSet(TestSet testcase, Integer projectId, Connection conn,
                    Statement stmt,int autoType)
    {
        
      ResultSet rset = null;
        try
        {
            // The batch log is written for every set, including the root. A state row is written
            // only for sets that have a parent.
            addCaseBatchLog(conn, testcase, projectId,autoType);// 业务日志
            
            if (testcase.getACParent() != null)
            {
                int case_state = testcase.getLogState();
                String runName = testcase.getRunName();
                String setName = testcase.getACParent().getTableName();
                System.out.println("---------------------------测试集状态:"+case_state);
                updateState(stmt, testcase, runName, setName, case_state, projectId);
                testcase.setState(case_state);
            }
            conn.commit();
            testcase.clearChildren();
        } catch (Exception ex)
        {
            try
            {
                if (conn != null)
                {
                    conn.rollback();
                }
            } catch (SQLException e)
            {
                e.printStackTrace();
            }
            ex.printStackTrace();
        } finally
        {
            closeConnection(rset, null, null);
        }
    }
}
