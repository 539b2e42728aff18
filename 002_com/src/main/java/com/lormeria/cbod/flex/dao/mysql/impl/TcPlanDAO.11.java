package com.lormeria.cbod.flex.dao.mysql.impl;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.hibernate.Session;

public class TcPlanDAO extends DbConnection implements ITcPlanDAO {
    static Log log = LogFactory.getLog(TcPlanDAO.class);

    /**
     * 获取用例树
     * 已关联到该轮次的用例不返回；isReview 为1时，跳过未审核的一级用例
     */
    @SuppressWarnings("resource")
    @Override
    public JSONArray loadCaseTree(JSONObject param) throws Exception {
        JSONArray jsonArr = new JSONArray();
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        StringBuffer sqlstr = new StringBuffer();
        Connection conn = null;
        Session session = null;
        JSONObject json = null;
        try {
            Integer projectId = param.getInt("projectId");
            Integer parentId = param.getInt("parentId");
            Integer isReview = param.getInt("isReview");
            Integer cycleId = param.getInt("cycleId");
            List<Integer> cycleCase = new ArrayList<Integer>();
            session = openSession();
            conn = session.connection();
            sqlstr.append("select caseId from cycle_case where cycleId = ? and projectId = ?");
            pstmt = conn.prepareStatement(sqlstr.toString());
            pstmt.setInt(1, cycleId);
            pstmt.setInt(2, projectId);
            rset = pstmt.executeQuery();
            while(rset.next()){
                cycleCase.add(rset.getInt(1));
            }
            sqlstr.delete(0, sqlstr.length());
            sqlstr.append("select ac.pk_id,ac.RQID,ac.tier,ac.name,ac.table_name,ac.description,ac.auditing_state,ac.precondition,ac.level,ac.parent_id from allcase ac " + " where ac.parent_id = ? and ac.project_Id = ? order by pk_id");
            log.info("查询用例组:" + sqlstr.toString());
            pstmt = conn.prepareStatement(sqlstr.toString());
            pstmt.setInt(1, parentId);
            pstmt.setInt(2, projectId);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                if ((isReview == 1 && rset.getInt("auditing_state") != 2 && rset.getInt("level") == 1) || 
                		cycleCase.contains(rset.getInt("pk_id"))) 
                	continue;
                json = new JSONObject();
                json.put("id", rset.getInt("pk_id"));
                json.put("fkSceneId", rset.getString("RQID"));
                json.put("name", rset.getString("name"));
                json.put("table_name", rset.getString("table_name"));
                json.put("description", rset.getString("description"));
                json.put("auditing_state", rset.getInt("auditing_state"));
                json.put("precondition", rset.getString("precondition"));
                json.put("level", rset.getString("level"));
                json.put("tier", rset.getString("tier"));
                json.put("parentId", rset.getInt("parent_id"));
                jsonArr.add(json);
            }

        } catch (final SQLException ex) {
            log.error(ex.getMessage());
            ex.printStackTrace();
            log.error(ex.getMessage());
            throw ex;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
        return jsonArr;
    }

    @Override
    public synchronized JSONObject outCycleCaseToExcel(JSONObject json) throws Exception {
        JSONObject resultObj = new JSONObject();
        Integer cycleId = json.getInt("cycleId");
        String path = json.getString("path");
        String fileName = json.getString("fileName");
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        HSSFWorkbook workbook = new HSSFWorkbook();
        /* create a new sheet */
        HSSFSheet shReqData = workbook.createSheet();
        /* set column width */
        for (int k = 0; k < 11; k++)
            shReqData.setColumnWidth(k, 5000);
        HSSFRow rTitleRow = null;
        int colindex_1 = 0;
        //titles of Cycle sheet
        /* init the first row */
        rTitleRow = shReqData.createRow(0);
        createCell("项目名称", colindex_1++, rTitleRow);
        createCell("轮次名称", colindex_1++, rTitleRow);
        createCell("用例编号", colindex_1++, rTitleRow);
        createCell("用例名称", colindex_1++, rTitleRow);
        createCell("创建日期", colindex_1++, rTitleRow);
        createCell("执行人", colindex_1++, rTitleRow);
        createCell("用例状态", colindex_1++, rTitleRow);
        createCell("执行日期", colindex_1++, rTitleRow);
        //put data in Cycle sheet 
        int rowCount = 1;
        String value = "";
        boolean boo = false;
        colindex_1 = 0;
        String sql = "SELECT DISTINCT pe.`name` as projectName,pc.`name` as cycleName,cc.caseId as caseId,s.name as caseName," + "su.login_id as loginId,  su.user_name as userName," + "tp.tx_desc as caseStateName,cc.addTime as addTime,cch.run_date as run_date " + " from cycle_case_history cch " + " INNER JOIN cycle_case cc on cch.fk_id = cc.id " + "INNER JOIN pm_eps pe on cc.projectId = pe.id " + " INNER JOIN plan_cycle pc on cc.cycleId = pc.pk_id " + " INNER JOIN sceneallcase s on cc.caseId = s.pk_id and cc.cycleId = s.cycleId " + " INNER JOIN tx_pklistmemo tp on cch.case_state = tp.tx_value and tp.plname = 'case_run_state' " + " INNER JOIN sys_user su on cch.run_user = su.login_id " + " where cc.cycleId = " + cycleId + " ORDER BY cc.id ";
        try {
            pstmt = conn.prepareStatement(sql);
            rset = pstmt.executeQuery();
            int index = 0;//列索引
            Integer caseId = 0;
            if (rset.wasNull()) {
                return resultObj;
            }
            while (rset.next()) {
                index = 0;
                rTitleRow = shReqData.createRow(rowCount++);
                if (rset.getInt("caseId") != caseId) {
                    createCell(rset.getString("projectName"), index++, rTitleRow);
                    createCell(rset.getString("cycleName"), index++, rTitleRow);
                    createCell("" + rset.getInt("caseId"), index++, rTitleRow);
                    createCell(rset.getString("caseName"), index++, rTitleRow);
                    createCell(rset.getDate("addTime") + " " + rset.getTime("addTime"), index++, rTitleRow);
                } else {
                    index += 5;
                }
                createCell("" + rset.getString("loginId") + "[" + rset.getString("userName") + "]", index++, rTitleRow);
                createCell(rset.getString("caseStateName"), index++, rTitleRow);
                createCell(rset.getDate("run_date") + " " + rset.getTime("run_date"), index++, rTitleRow);
                caseId = rset.getInt("caseId");
            }
            // out put to the excel file and make the excelCreate
            resultObj.put("fileName", fileName);
            FileOutputStream fos = null;
            // 导出文件存放在path下的file文件夹中
            path = path.concat("file/");
            resultObj.put("path", path);
            File file = new File(path);
            if (!file.exists())
                file.mkdir();
            File outFile = new File(path.concat(fileName));
            String baseDir = file.getCanonicalPath();
            if (!baseDir.endsWith(File.separator))
                baseDir = baseDir.concat(File.separator);
            if (!outFile.getCanonicalPath().startsWith(baseDir))
                throw new IOException("Invalid file name: " + fileName);
            fos = new FileOutputStream(outFile);
            workbook.write(fos);
            if (fos != null) {
                fos.close();
            }

        } catch (final FileNotFoundException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (final IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (final SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        } finally {
            this.closeSession(rset, pstmt, conn, session);
        }
        return resultObj;
    }

    protected void createCell(String name, int column, HSSFRow rTitleRow) {
        HSSFCell cTitleCell = rTitleRow.createCell(column);
        HSSFRichTextString hrts = new HSSFRichTextString(name);
        cTitleCell.setCellValue(hrts);
    }

    @Override
    public JSONObject getCaseNewInfo(int projectId, int cycleId, List<Integer> caseIds, String path, int reviewOnline) {
        JSONObject returnJson = new JSONObject();
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        Connection conn = null;
        Session session = null;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            StringBuffer ids = new StringBuffer();
            StringBuffer caseids = new StringBuffer();
            StringBuffer fileids = new StringBuffer(); //附件的Module_Id		
            for (Integer id : caseIds) {
                if (ids.length() > 0) {
                    ids.append(" OR pk_id=").append(id);
                    caseids.append(" OR caseId=").append(id);
                    fileids.append(" OR scenecasefile.Module_id= ").append(id);
                } else {
                    ids.append(" pk_id=").append(id);
                    caseids.append(" caseId=").append(id);
                    fileids.append(" scenecasefile.Module_id= ").append(id);
                }
            }

            //获取最新用例信息
            StringBuffer attr = new StringBuffer();
            StringBuffer attrC = new StringBuffer();
            for (int i = 1; i < 31; i++) {
                attr.append(",attribute_").append(i);
                attrC.append(",attribute_").append(i).append("=?");
            }
            String sql = "SELECT pk_id,NAME,DESCRIPTION,precondition,AUDITING_STATE" + attr.toString() + " FROM allcase WHERE PROJECT_ID=? AND (" + ids.toString() + ")";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, projectId);
            rSet = pstmt.executeQuery();
            List<CaseBean> caselist = new ArrayList<CaseBean>();
            int r = 0;
            boolean isCaseSafe = true; //所选用例是否都已评审
            while (rSet.next()) {
                r = 0;
                CaseBean bean = new CaseBean();
                bean.setPkId(rSet.getInt(++r));
                bean.setCaseName(rSet.getString(++r));
                bean.setDescription(rSet.getString(++r));
                bean.setPrecondition(rSet.getString(++r));
                bean.setSceneId(rSet.getString(++r)); //用例状态，线上评审时须为2
                if (reviewOnline == 1 && !bean.getSceneId().equals("2")) {
                    isCaseSafe = false;
                    break;
                }
                for (int i = 1; i < 31; i++) {
                    bean.setAttributeMap(i, rSet.getString(++r));
                }
                caselist.add(bean);
            }
            if (!isCaseSafe) {
                returnJson.put("flag", false);
                returnJson.put("errorInfo", "当前项目为线上评审项目，所选用例中包含未评审状态的用例，无法完成更新!");
                return returnJson;
            }
            //更新用例信息
            //sceneallcase
            String sql1 = "UPDATE sceneallcase SET NAME=?,DESCRIPTION=?,precondition=?,AUDITING_STATE=?" + attrC.toString() + " WHERE cycleId=? AND pk_id=? AND PROJECT_ID=?";
            pstmt = conn.prepareStatement(sql1);
            for (CaseBean bean : caselist) {
                int r1 = 0;
                pstmt.setString(++r1, bean.getCaseName());
                pstmt.setString(++r1, bean.getDescription());
                pstmt.setString(++r1, bean.getPrecondition());
                pstmt.setString(++r1, bean.getSceneId());
                Map<Integer, String> map = bean.getAttributeMap();
                for (int i = 1; i < 31; i++) {
                    pstmt.setString(++r1, map.get(i));
                }
                pstmt.setInt(++r1, cycleId);
                pstmt.setInt(++r1, bean.getPkId());
                pstmt.setInt(++r1, projectId);
                pstmt.addBatch();
            }
            pstmt.executeBatch();
            //cycle_case
            sql1 = "UPDATE cycle_case SET runState=0,userName=null,expectRunTime=null,runTime=null WHERE cycleId=" + cycleId + " AND (" + caseids.toString() + ")";
            pstmt = conn.prepareStatement(sql1);
            pstmt.executeUpdate();
            //删除原手工用例信息
            sql1 = "DELETE smc FROM ( scenemanualcase smc LEFT JOIN allcase ac ON ( smc.project_id=ac.PROJECT_ID AND smc.table_name=ac.table_name ) left join cycle_case cc on smc.seq_case_id = cc.id ) WHERE smc.project_id=? and cc.cycleId = ? and (" + ids.toString() + ")";
            pstmt = conn.prepareStatement(sql1);
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, cycleId);
            pstmt.executeUpdate();
            List<ManualCase> listCaseManual = new ArrayList<ManualCase>();
            ManualCase manual = null;
            //获取最新的手工用例列表
            sql1 = "SELECT cc.id,mc.* FROM manualcase mc LEFT JOIN allcase ac ON mc.table_name=ac.TABLE_NAME AND ac.PROJECT_ID=mc.project_id INNER JOIN cycle_case cc ON cc.caseId=ac.pk_id AND cc.projectId=ac.PROJECT_ID WHERE mc.project_id=? and cc.cycleId = ? AND(" + ids.toString() + ")";
            pstmt = conn.prepareStatement(sql1);
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, cycleId);
            rSet = pstmt.executeQuery();
            while (rSet.next()) {
                manual = new ManualCase();
                manual.setSequence(rSet.getInt("mc.seq"));
                manual.setStep(rSet.getString("mc.contant"));
                manual.setTableName(rSet.getString("mc.table_name"));
                manual.setExpectedResult(rSet.getString("mc.expected_result"));
                manual.setDesigner(rSet.getString("mc.designer"));
                manual.setAuditor(rSet.getString("mc.auditor"));
                manual.setPrecondition(rSet.getString("mc.precondition"));
                manual.setDescription(rSet.getString("mc.description"));
                manual.setCycleCaseId(rSet.getInt("cc.id"));
                listCaseManual.add(manual);
            }
            //插入手工用例列表
            sql1 = "insert into scenemanualcase (seq,contant,project_id,seq_case_id,table_name,expected_result,designer,auditor,precondition,description) values (?,?,?,?,?,?,?,?,?,?)";
            pstmt = conn.prepareStatement(sql1);
            for (int i = 0; i < listCaseManual.size(); i++) {
                int count = 1;
                ManualCase mcase = listCaseManual.get(i);
                pstmt.setInt(count++, mcase.getSequence());
                pstmt.setString(count++, mcase.getStep());
                pstmt.setInt(count++, projectId);
                pstmt.setInt(count++, mcase.getCycleCaseId());
                pstmt.setString(count++, mcase.getTableName());
                pstmt.setString(count++, mcase.getExpectedResult());
                pstmt.setString(count++, mcase.getDesigner());
                pstmt.setString(count++, mcase.getAuditor());
                pstmt.setString(count++, mcase.getPrecondition());
                pstmt.setString(count++, mcase.getDescription());
                pstmt.addBatch();
                if (i > 0 && i % 100 == 0)
                    pstmt.executeBatch();
            }
            pstmt.executeBatch();
            //更新附件
            sql1 = "SELECT scenecasefile.sc_id,scenecasefile.id,scenecasefile.Save_path,fm.id FROM scenecasefile LEFT JOIN file_manage fm ON scenecasefile.id=fm.id AND scenecasefile.ProjectId=fm.ProjectId AND scenecasefile.Module_Id=fm.Module_Id WHERE scenecasefile.ProjectId=? AND scenecasefile.cycleId=? AND (" + fileids.toString() + ")";
            pstmt = conn.prepareStatement(sql1.toString());
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, cycleId);
            rSet = pstmt.executeQuery();
            while (rSet.next()) {
                if (rSet.getString("fm.id") == null) {
                    //删除附件物理文件
                    String filePath = path.concat(projectId + "").concat("/").concat(rSet.getString("scenecasefile.Save_path"));
                    File tmpfile = new File(filePath);
                    if (tmpfile.exists()) {
                        File[] childrenFile = tmpfile.listFiles();
                        if (childrenFile != null && childrenFile.length > 0) {
                            for (int i = 0; i < childrenFile.length; i++)
                                childrenFile[i].delete();
                        }
                        tmpfile.delete();
                    }
                }
            }
            //删除用例关联所有文件 
            sql1 = "DELETE FROM scenecasefile WHERE ProjectId=? AND cycleId=? AND Module_type=4 AND (" + fileids.toString() + ")";
            pstmt = conn.prepareStatement(sql1.toString());
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, cycleId);
            pstmt.executeUpdate();

            //插入用例关联文件
            sql1 = "INSERT INTO scenecasefile(cycleId,id,ProjectId,Module_type,Module_Id,File_name,File_desc,Save_path,File_type,size,createUser,createDate,Last_modified,FileSource,default1,default2,default3,default4,default5,remark)" + "SELECT cc.cycleId,fm.* FROM file_manage fm INNER JOIN cycle_case cc ON cc.caseId=fm.Module_Id AND cc.projectId=fm.ProjectId WHERE fm.Module_type=4 AND cc.projectId=? and cc.cycleId = ? and(" + caseids.toString() + ")";
            pstmt = conn.prepareStatement(sql1);
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, cycleId);
            pstmt.execute();
            conn.commit();
            returnJson.put("flag", true);
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "用例更新失败!");
            e.printStackTrace();
        } finally {
            this.closeSession(rSet, pstmt, conn, session);
        }
        return returnJson;
    }

}
