/*
 * Account operations exposed as JSON: each method first sets "flag" to true, does its work inside
 * one try block, and on any exception logs only the message and sets "flag" to false. User reads
 * and updates go through the account DAO fetched once from the factory, and advice is handed to
 * the mail sender singleton.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.UserTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.service.inter.AccountService;
import com.norvono.webteller.mailserver.SenderMail;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class AccountServiceImpl implements AccountService {
	private IAccountDAO accountDAO = BugDAOFactory.getInstance().getAccountDAO();
	Logger log = Logger.getLogger(AccountServiceImpl.class);

	@Override
	public JSONObject queryUser(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try {
			UserTable user = this.accountDAO.queryUser(param.getInt("userId"));
			returnJson.put("userName", user.getUsername());
			returnJson.put("realName", user.getRealname());
			// The password is always returned as an empty string, never as the stored value.
			returnJson.put("password", "");
			returnJson.put("email", user.getEmail());
			returnJson.put("mobile", user.getMobile());
			// The numeric access level is turned into display text through the lookup keyed by
			// "user_table_access_level".
			returnJson.put("role", this.accountDAO.valuetodesc("user_table_access_level", user.getAccessLevel().shortValue()));
			returnJson.put("project", this.accountDAO.projects(user.getId()));
		} catch(Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public JSONObject updateUser(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try {
			UserTable user = this.accountDAO.queryUser(param.getInt("userId"));
			// the built-in vendor account keeps its password unencrypted
			if ("vendoradmin".equalsIgnoreCase(user.getUsername())){
				String password = param.getString("password");
				// A null or empty password leaves the stored password unchanged, and the other
				// account branch follows the same rule.
				if (password != null && !"".equals(password)) {
					user.setPassword(password);
				}
			}
			else {
				String password = param.getString("password");
				if (password != null && !"".equals(password)) {
					// The user's id is passed to the encryption together with the new password.
					user.setPassword(StringUtil.encrypt(param.getString("password"), user.getId()));
				}
			}
			// A missing key makes getString throw before the DAO update runs, so nothing is saved
			// and "flag" ends up false.
			user.setRealname(param.getString("realname"));
			user.setEmail(param.getString("email"));
			user.setMobile(param.getString("mobile"));
			
			this.accountDAO.updateUser(user);
		} catch(Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public JSONObject submitAdvise(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try {
			String host = param.getString("host");
			String userName = param.getString("userName");
			String title = param.getString("title");
			String content = param.getString("content");
			// Both a false return from the sender and an exception report "flag" false.
			boolean flag = SenderMail.getInstance().giveAdvise(userName, host, title, content);
			if (flag) {
				log.info("....邮件发送成功！");
			} else {
				log.info("....邮件发送失败！");
				returnJson.put("flag", false);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

}
