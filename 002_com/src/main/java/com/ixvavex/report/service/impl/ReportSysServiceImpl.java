/*
 * Service layer for report query definitions: it turns a submitted query structure, its column
 * titles and its variables into one query-info entity with child items and parameters, then hands
 * that entity to the report DAO. addQueryItem does this inside a single JDBC transaction that also
 * updates the template layout linked by the query code. Other methods list the templates that
 * still use a query before it is deleted, build fixed option lists as JSON, and pass lookups,
 * paging and group handling straight to the DAO.
 */
package com.ixvavex.report.service.impl;

import com.ixvavex.report.dao.inter.IReportSysDAO;
import com.ixvavex.report.dao.inter.IReportTemplateDAO;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.VariableBean;
import com.ixvavex.report.mapping.TmReportLayout;
import com.ixvavex.report.mapping.TmReportQueryinfo;
import com.ixvavex.report.mapping.TmReportQueryinfoGroup;
import com.ixvavex.report.mapping.TmReportQueryinfoItem;
import com.ixvavex.report.mapping.TmReportQueryinfoParemeter;
import com.ixvavex.report.service.IReportSysService;
import com.ixvavex.report.service.IReportTemplateService;
import com.ixvavex.report.utils.ReportUtil;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.ValidationUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.springframework.beans.BeanUtils;

/**
 * openSession and closeSession, used by addQueryItem, are inherited from DbConnection.
 */
public class ReportSysServiceImpl extends DbConnection implements
		IReportSysService {
    /**
     * One logger is shared by all instances; errors are logged by message only, except where a
     * stack trace is also printed.
     */
    static Log log = LogFactory.getLog(ReportSysServiceImpl.class);

    /**
     * Both collaborators are fetched from their factories once, when the instance is built.
     */
    private IReportSysDAO       reportDao       = DAOFactory.getInstance().getReportSysDAO();
    private IReportTemplateService templateService =ServiceFactory.getInstance().getReportTemplateService();
    
    /**
     * Any exception from the conversion or the DAO is caught and logged, and the method then
     * returns false, so callers see failure only as a false result.
     */
    public boolean saveQueryItem(QueryStructureBean structure,List<QueryTitleBean> queryTitleBeans, List<VariableBean> variables) throws Exception {
        boolean flag = false;
        try {
            flag = reportDao.addQueryInfo(convertReportToPO(structure,queryTitleBeans,variables));
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
        return flag;
    }

    /**
     * The incoming bean is mutated: a blank column width is replaced by null before it is copied.
     */
    private TmReportQueryinfo convertReportToPO(QueryStructureBean bean,List<QueryTitleBean> titles, List<VariableBean> variables) {
        TmReportQueryinfo info = new TmReportQueryinfo();
        info.setCode(bean.getCode());
        info.setName(bean.getName());
        info.setQrySql(bean.getExpression());
        info.setType(bean.getQueryInfoType());
        info.setSubType(bean.getQueryInfoSubType());
        info.setEnableColAggregate(bean.getEnableColAggregate());
        info.setEnableRowAggregate(bean.getEnableRowAggregate());
        info.setRowAggregateType(bean.getRowAggregateType());
        info.setColAggregateType(bean.getColAggregateType());
        info.setGroupId(bean.getGroupId());
        info.setSourceType(bean.getSourceType());
        info.setDataType(bean.getDataType());
        info.setDataValue(bean.getDataValue());
        if (StringUtil.isBlank(bean.getDateColWidth())) {
            bean.setDateColWidth(null);
        }
        info.setDataColWidth(bean.getDateColWidth());
        // The id is set only when one was supplied, so a new query carries no id. A non-numeric id
        // makes parseInt throw, and the caller's catch handles that.
        if (ValidationUtil.isNotEmpty(bean.getQueryInfoId())) {
            info.setId(Integer.parseInt(bean.getQueryInfoId()));
        }
         if(titles!=null){
             // A failure partway through the titles is logged, and the titles not yet processed
             // are skipped. The entity is still returned with the items added so far.
             try {

                 for (QueryTitleBean title : titles) {
                     TmReportQueryinfoItem item = new TmReportQueryinfoItem();
                     // Spring copies the properties whose names match; the lines after it fill the
                     // fields whose names differ.
                     BeanUtils.copyProperties(title, item);
                     item.setTitle(title.getName());
                     item.setTmReportQueryinfo(info);
                     // The id copied from the title is cleared, so the item never keeps an
                     // identifier that came from the title bean.
                     item.setId(null);
                     item.setDefaultDisplayName(title.getDefaultDispName());
                     info.getTmReportQueryinfoItems().add(item);
                 }
             } catch (Exception e) {
                 log.error(e.getMessage());
                 e.printStackTrace();
             }
        }

        if (variables != null) {
            for (VariableBean variable : variables) {
                // Variables that ValidationUtil reports as empty produce no parameter.
                if (ValidationUtil.isNotEmpty(variable)) {
                    TmReportQueryinfoParemeter parameter = new TmReportQueryinfoParemeter();
                    parameter.setCode(variable.getName());
                    parameter.setDataSourceType(variable.getType());
                    parameter.setDataType(variable.getDataType());
                    parameter.setSequence(variable.getSequence());
                    parameter.setDefaultValue(variable.getValue());
                    parameter.setRequired(variable.getIsRequired());
                    // Items and parameters both point back to the parent entity, as well as being
                    // held in its collections.
                    parameter.setTmReportQueryinfo(info);
                    info.getTmReportQueryinfoParemeters().add(parameter);
                }
            }

        }
        // The reference string is built from the query code and the full variables list as passed
        // in, including any entries skipped above.
        info.setReferenecCode(ReportUtil.generateReferenceStr(info.getCode(), variables));
        return info;
    }

    /**
     * page and rows are handed to the DAO unchanged.
     */
    public List<TmReportQueryinfo> getQueryInfos(TmReportQueryinfo queryStructure, Integer page, Integer rows) {
           return reportDao.getQueryInfos(queryStructure,page,rows);
    }
    public List<TmReportQueryinfo> getQueryInfosNew(TmReportQueryinfo queryStructure){
        return reportDao.getQueryInfosNew(queryStructure);
    }
    public int getQueryInfosCount(TmReportQueryinfo queryStructure) {
        return reportDao.getQueryInfosCount(queryStructure);
    }

    public void deleteQueryInfos(List<String> ids){
        reportDao.deleteQueryInfos(ids);
    }
    public TmReportQueryinfo getQueryInfoById(Integer id){
          return reportDao.getQueryInfoById(id);
    }

    public TmReportQueryinfo getInfosByName(String groupId,String name){
        return reportDao.getQueryInfoByName(groupId,name);
    }
    public TmReportQueryinfo getInfosByCode(String code){
        return reportDao.getQueryInfoByCode(code);
    }
     /*
          *   Map 中的<key,value  > key-TmReportQueryinfoName   value-TmReportTemplateNamesStr
     */
    public Map<String, String> validateDelete(List<String> idList,List<String> nameList) throws Exception {
        // idList and nameList are parallel: the name at index i labels the id at index i, so
        // nameList must be at least as long as idList.
        Map<String, String> map = new HashMap<String, String>();
        IReportTemplateDAO reportTemplateDAO = DAOFactory.getInstance().getReportTemplateDAO();
        for (int i = 0; i < idList.size(); i++) {
            String result = "";
            // Ids must be numeric strings; parseInt throws otherwise, and the method passes the
            // exception on.
            TmReportQueryinfo tqs = reportDao.getQueryInfoById(Integer.parseInt(idList.get(i)));
            if (ValidationUtil.isNotEmpty(tqs)) {
                // The query's code is used as the key to find the layouts that reference it.
                List<TmReportLayout> layouts = reportTemplateDAO.getLayoutListByTemplateCode(tqs.getCode());
                int count = 0;
                Map<String, String> templateNames = new HashMap<String, String>(); //相同的reportTemplate没有重复添加
                for (TmReportLayout layout : layouts) {
                    // Each template name is added once per query. For example, layouts whose
                    // templates are A, B and A give "A,B".
                    if (templateNames.get(layout.getTmReportTemplate().getName()) == null) {
                        if (count == 0) {
                            result = layout.getTmReportTemplate().getName();
                        } else {
                            result = result + "," + layout.getTmReportTemplate().getName();
                        }
                        templateNames.put(layout.getTmReportTemplate().getName(), "");
                        count++;
                    }
                }
                // A query with no referencing templates gets no map entry, so an empty map means
                // nothing blocks the deletion.
                if(result.length()>0)
                    map.put(nameList.get(i), result);
            }
        }
        return map;
    }
    /**
     * The layout lookup and the de-duplication are the same as in the map-returning overload.
     * Names are joined with commas and de-duplicated within each id.
     */
    public String validateDelete(List<String> idList) throws Exception {
        String result ="";
        IReportTemplateDAO reportTemplateDAO = DAOFactory.getInstance().getReportTemplateDAO();
        for (String id:idList) {
            TmReportQueryinfo tqs = reportDao.getQueryInfoById(Integer.parseInt(id));
            if (ValidationUtil.isNotEmpty(tqs)) {
                List<TmReportLayout> layouts = reportTemplateDAO.getLayoutListByTemplateCode(tqs.getCode());
                int count = 0;
                Map<String, String> templateNames = new HashMap<String, String>(); //相同的reportTemplate没有重复添加
                for (TmReportLayout layout : layouts) {
                    if (templateNames.get(layout.getTmReportTemplate().getName()) == null) {
                        if (count == 0) {
                            result = layout.getTmReportTemplate().getName();
                        } else {
                            result = result + "," + layout.getTmReportTemplate().getName();
                        }
                        templateNames.put(layout.getTmReportTemplate().getName(), "");
                        count++;
                    }
                }
            }
        }
        return result;
    }

    public JSONArray queryOptionByType(Integer type) throws Exception {
        JSONArray jsonArr = new JSONArray();
        // The switch unboxes type, so a null type throws NullPointerException. Any value other
        // than 1, 2 or 3 returns an empty array.
        switch (type) {
            case 1: //项目
                jsonArr.add(getOptionData("pt_code", "项目编号"));
                jsonArr.add(getOptionData("name", "项目名称"));
                break;
            case 2: //人员
                jsonArr.add(getOptionData("username", "登录名"));
                jsonArr.add(getOptionData("realname", "用户姓名"));
                break;
            case 3: //缺陷
                jsonArr.add(getOptionData("bug_table_priority", "缺陷优先级"));
                jsonArr.add(getOptionData("bug_table_severity", "缺陷严重性"));
                jsonArr.add(getOptionData("bug_table_reproducibility", "缺陷出现频率"));
                jsonArr.add(getOptionData("bug_table_status", "缺陷状态"));
                jsonArr.add(getOptionData("execute_bookmark", "执行标签"));
                break;
        }
        return jsonArr;
    }

    /**
     * Each option is a JSON object with an "id" key holding the field name and a "text" key
     * holding the display label.
     */
    private JSONObject getOptionData(String id, String value) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("text", value);
        return json;
    }

    /**
     * The group and picture operations below pass their arguments straight to the report DAO and
     * return its result.
     */
    public String saveQueryInfoGroup(TmReportQueryinfoGroup queryinfoGroup) throws Exception {
        return reportDao.saveQueryInfoGroup(queryinfoGroup);
    }

    public List<TmReportQueryinfoGroup> queryQueryInfoGroupByParentTier(String parentTier) throws Exception {
        return reportDao.queryQueryInfoGroupByParentTier(parentTier);
    }

    public boolean deleteQueryInfoGroup(TmReportQueryinfoGroup queryinfoGroup) throws Exception {
        return reportDao.deleteQueryInfoGroup(queryinfoGroup);
    }

    public boolean delUselessPic(JSONObject deletePicNames) {
        return reportDao.delUselessPic(deletePicNames);

    }

    public int canDeleteGroup(String path, String tier) {
        return reportDao.canDeleteGroup(path, tier);

    }
    public boolean addQueryItem(QueryStructureBean structure,List<QueryTitleBean> queryTitleBeans, List<VariableBean> variables) throws Exception {
        boolean flag = false;
        Session session =null;
        Connection conn=null;
        TmReportLayout layout =new TmReportLayout();
        try {
            try {
                // All DAO and template-service calls below share this one connection. With
                // auto-commit off, their writes are committed or rolled back together.
                session=openSession();
                conn=session.connection();
                conn.setAutoCommit(false);
                TmReportQueryinfo info  =convertReportToPO(structure,queryTitleBeans,variables);
                // The query info is inserted first, because the id it returns is needed to attach
                // the items and parameters below.
                int id= reportDao.addQueryInfoOnly(info,conn);
                // The layout is filled from the converted entity, so its reference code matches
                // the saved query code.
                fillLayoutData(info,layout);
                templateService.updateLayoutByQueryinfo(layout,conn);
                if(info.getSourceType()==0){
                    // For source type 0, the existing items and parameters of this id are deleted
                    // before the new ones are inserted, so a save replaces them rather than adding
                    // duplicates.
                    reportDao.deleteUselessItemsAndParemeter(id,conn);
                    reportDao.addItems(info.getTmReportQueryinfoItems(),id,conn);
                    reportDao.addParemeter(info.getTmReportQueryinfoParemeters(),id,conn);
                    templateService.addItemsAndparamsBuQueryinfo(info,conn);
                }
                // flag becomes true only after a successful commit. Any exception rolls back every
                // write made on this connection.
                conn.commit();
                flag = true;
            } catch (Exception ex) {
                conn.rollback();
                log.error(ex.getMessage());
                ex.printStackTrace();
            }
        } catch (Throwable e) {
            // failures during rollback are ignored; the result stays false
        }finally{
            // The connection and session are released on every path, including failed rollbacks.
            closeSession(conn,session);
        }
        return flag;
    }

    /**
     * Only refInfoType and refQueryinfoCode are always set, plus dataValue for source type 1. For
     * example, source type 1 with data type 2 gives refInfoType 4, while any other source type
     * with query type 1 gives 1.
     */
    private void fillLayoutData(TmReportQueryinfo info,TmReportLayout layout){
        layout.setRefQueryinfoCode(info.getCode());
        if(info.getSourceType()==1){
            layout.setDataValue(info.getDataValue());
            switch (info.getDataType()) {
                case 1:
                    layout.setRefInfoType(3);
                    break;
                case 2:
                    layout.setRefInfoType(4);
                    break;
                case 3:
                    layout.setRefInfoType(5);
                    break;
                default:
                    layout.setRefInfoType(0);
                    break;
            }
        }else if(info.getType()==1){
            layout.setRefInfoType(1);
        }else{
            layout.setRefInfoType(2);
        }
    }
}
