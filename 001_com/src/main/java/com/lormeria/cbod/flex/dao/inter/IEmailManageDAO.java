/*
 * Declares storage for a MailServer record, where update reports success as a boolean. It also
 * covers auto-run configuration held as JSONObject, which loads through a caller-supplied
 * Connection but updates without one.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.MailServer;

import java.sql.Connection;
import java.sql.SQLException;

import net.sf.json.JSONObject;

public interface IEmailManageDAO {
	/**
	 * 更新Email设置配置信息
	 * @param server
     * @throws SQLException
	 */
	public boolean update(MailServer server)throws SQLException;

    /**
     * 查询MailServer的所有信息
     * @return
     * @throws SQLException
     */
    public MailServer query()throws SQLException;


    /**
     * 加载定时项目设置
     */
    JSONObject loadAutoRunConfig(Connection conn);

    /**
     * 更新定时项目设置
     */
    JSONObject updateAutoCfg(JSONObject config);

    MailServer queryUserForAdvice() throws SQLException;


}
