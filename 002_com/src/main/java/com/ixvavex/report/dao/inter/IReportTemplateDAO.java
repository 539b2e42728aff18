/*
 * Declares persistence for report templates and what hangs off them: data sources, layouts, and
 * the layout items shown as draggable fields. Template page saves go through the methods that take
 * a Connection, so every insert shares one connection. addReportTemplate and addReportLayout each
 * return an Integer id, and addReportItems and addReportArguments take a layout id. A template is
 * therefore written before its layouts, and a layout before its items and arguments. Read methods
 * take template ids or codes, and getTmReportTemplates pairs with getTmReportTemplatesCount for
 * paging.
 */
package com.ixvavex.report.dao.inter;

import com.ixvavex.report.entities.ChartArguments;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.mapping.TmReportDatasource;
import com.ixvavex.report.mapping.TmReportLayout;
import com.ixvavex.report.mapping.TmReportTemplate;

import java.sql.Connection;
import java.util.List;

public interface IReportTemplateDAO {

    /** 保存模板一次操作，保存模板，并保存和模板关联的 数据源 */
    Integer saveReportTemplate(TmReportTemplate templateObj) throws Exception ;
    
    /** 根据id查找模板  */
    TmReportTemplate getReportTemplateById(Integer id) throws Exception ;
    
    /** 布局列表 */
    List<TmReportLayout> getLayoutListByTemplateId(int templateId) throws Exception;
    
    /**数据源列表*/
    List<TmReportDatasource> getDataSourceByTemplateId(int templateId) throws Exception;
    
    /** 根据查询条件 获取模板列表 参数传null 则表示返回所有*/
    List<TmReportTemplate> getTmReportTemplates(TmReportTemplate TmReportTemplate, Integer start, Integer limit) throws Exception;
    
    /** 根据查询条件 获取模板列表 参数传null 则表示返回所有*/
    int getTmReportTemplatesCount(TmReportTemplate TmReportTemplate) throws Exception;
    
    /** 1.删除指定模板, 2.及拥有此模板的数据源,3.及在模板下生成的布局.(事务) 1,2,3.*/
    boolean deleteQueryInfos(List<String> templateCodeList);
    
    /** 获取某个模板下对应key的 布局元素 */
    TmReportLayout getTemplateLayoutsByQueryKey(String templateCode, String key) throws Exception;
    
    /**
     * 根据模板编码获得，模板的布局列表
     * @param templateCode
     * @return
     */
    List<TmReportLayout> getLayoutListByTemplateCode(String templateCode) throws Exception ;

    /** 根据名称获取模板 */
    TmReportTemplate getTemplateByName(String templateName) throws Exception ;
    
     /* ******************************在模板页面使用时传入的链接池，保持同一个数据连接******************************** */
    
    /**
     * 从模板页面保存模板信息,同步设置层次 第1级
     * 添加reportManager记录
     * 同步设置层次 第2级:设置reportGenerate id 到reportTemplate表
     * 例子 selectTreeId1654,经过添加到signle 后，变更为 1654_8
     * */
    Integer addReportTemplate(TmReportTemplate reportManager, Connection conn) throws Exception;
    
    /** 
     * 标注模板中哪个表为主表
     * 添加布局
     **/
    Integer addReportLayout(TmReportTemplate reportManager, QueryStructureBean structure, Integer mainTableId, Integer reportGenerateId, Connection conn)
            throws Exception;

    /**        
     * 添加模板布局项,布局栏在页面上显示为托拉拽的字段
     * 由插入布局栏调用后，同时得到该布局栏对应的以上结构 structure
     */
    void addReportItems(QueryStructureBean structure, Integer reportLayoutId, Connection conn) throws Exception;
    
    /* ***********************************在模板页面使用时传入的链接池，保持同一个数据连接******************************* */
    
    /* *****************************************下面的方法不直接由模板页面调用*************************************** */
    
    /** batch调用 */
    boolean updateReportTemplate(TmReportTemplate model) throws Exception;
    
    /**
     * 根据已有数据来源(mainTableId),更新此数据源宽高
     * @param model
     * @return
     * @throws Exception
     */
    boolean updateLayoutDataValue(TmReportLayout model) throws Exception;
    
    /**
     * Runs on the caller's Connection, so the description change belongs to the same template save
     * as the other Connection-taking writes.
     */
    void updateLayoutDescription(TmReportLayout tmReportLayout, Connection conn) throws Exception;

    /**
     * Takes only the structure and a Connection, unlike addReportItems, which also needs a layout
     * id. Whatever identifies the layout must therefore travel inside the QueryStructureBean.
     */
    void reSetLayoutItems(QueryStructureBean structure, Connection conn) throws Exception ;

    /**
     * A layout update tied to a query definition, run on the caller's Connection so it shares the
     * connection used by the other writes in the same save.
     */
    void updateLayoutByQueryinfo(TmReportLayout tmReportLayout, Connection conn) throws Exception;
    /**
     * 根据是否合并的多行条件,获取相应的布局元素对象
     * @param templateCode
     * @return
     * @throws Exception 
     */
    List<TmReportLayout> getLayoutListByTemplateCode(String templateCode,Connection conn) throws Exception;

    /**
     * Stores chart arguments against a layout id, so it can only follow the addReportLayout call
     * that produced that id. It uses the same Connection as the rest of the save.
     */
    void addReportArguments(ChartArguments argument, Integer layoutId, Connection conn) throws Exception;
}
