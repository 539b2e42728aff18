package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.MailServer;

import java.sql.SQLException;

/**
 * Both query methods return a MailServer. update reports its outcome as a boolean and can also
 * throw SQLException.
 */
public interface IEmailManageDAO {
	
	/**
	 * 更新邮件服务器
	 * @param mailServer
	 * @return 
	 * @throws SQLException 
	 */
	public boolean update(MailServer mailServer) throws SQLException;
	
	/**
	 * 查询当前的邮件服务器
	 * @return
	 * @throws SQLException 
	 */
	public MailServer query() throws SQLException;
	
	/**
	 * 查询意见反馈中用于发送邮件的用户
	 * @return
	 * @throws SQLException 
	 */
	public MailServer queryUserForAdvice() throws SQLException;
 
}
