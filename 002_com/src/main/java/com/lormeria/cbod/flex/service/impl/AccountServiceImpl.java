/*
 * Serves the account screens by loading a user's profile into a JSON reply, saving profile edits
 * and mailing user feedback. Each method sets flag to true first and turns it false when a DAO or
 * mail call fails or throws, after logging the message. Callers can therefore read only flag to
 * tell success.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.UserTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.service.inter.AccountService;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.norvono.webteller.mailserver.SenderMail;
import org.apache.log4j.Logger;

/**
 * 
 * 用户账号管理服务Impl
 *
 */
public class AccountServiceImpl implements AccountService{

	/**
	 * The DAO is taken from the factory singleton once for each service instance and shared by all
	 * its methods.
	 */
	private IAccountDAO accountDAO = DAOFactory.getInstance().getAccountDAO();
	
	static Log log = LogFactory.getLog(AccountServiceImpl.class);


	/**
	 * function: 根据userId查询当前用户的信息
	 * 
	 * @param param JSONObject(userId)
	 * 
	 * @return JSONObject(flag,userName,realName,password,email,role,project)
	 * 
	 */
	@Override
	public  JSONObject queryUser(JSONObject param){
		JSONObject returnJson = new JSONObject();

		returnJson.put("flag", true);
		try {
			// 填充获得的用户数据
			UserTable user = accountDAO.queryUser(param.getInt("userId"));

			returnJson.put("userName", user.getUsername());
			returnJson.put("realName", user.getRealname());
            // The reply always carries an empty password instead of the stored value.
            returnJson.put("password", "");
			returnJson.put("email", user.getEmail());
			// 填充当前的角色
			Map<Integer,String> accessMap = accountDAO.valuetodesc("user_table_access_level");
			// The numeric access level is looked up in the description map for that column, so a
			// level missing from the map yields a null role.
			returnJson.put("role", accessMap.get(user.getAccessLevel().intValue()));
			// The same description map is handed on so project entries can use those descriptions.
			returnJson.put("project", accountDAO.projects(user.getId(), accessMap));

		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			// 查询失败
			returnJson.put("flag", false);
		}

		return returnJson;
	}

	/**
	 * function:更新当前用户的信息
	 * 
	 * @param param JSONObject(userId,userName,password,realname,email)
	 * 
	 * @return JSONObject(flag)
	 * 
	 */
	@Override
	public JSONObject updateUser(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			UserTable ut = accountDAO.queryUser(param.getInt("userId"));
			// The match ignores case, so any casing of this user name takes this branch.
			if( "ixvavex".equalsIgnoreCase(ut.getUsername())) {
				// 当前的用户名为"ixvavex"
				String password = param.getString("password");
				// A null or empty password leaves the stored one unchanged, in both branches.
				if (password != null && !"".equals(password)) {
					ut.setPassword(password);
				}
			}
			else{
				String password = param.getString("password");
				if ( password != null &&
						!"".equals(password)) {
					// With the md5 setting the user name is appended before hashing, so password
					// abc for user tom hashes abctom; otherwise the password is encrypted with the
					// user id.
					if ("md5".equals(StringUtilInitData.securityFlag) ) {
						ut.setPassword(StringUtil.MD5(param.getString("password").concat(ut.getUsername())));				
						}else{
							ut.setPassword(StringUtil.encrypt(param.getString("password"), ut.getId()));
						}
				} 
			} 
			// Real name and email are always overwritten, and a missing key makes getString throw,
			// so nothing is saved.
			ut.setRealname(param.getString("realname"));
			ut.setEmail(param.getString("email"));
			accountDAO.updateUser(ut);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			// 更新失败
			returnJson.put("flag", false);
		}

		return returnJson;
	}
	
	/**
	 * 意见反馈的操作
	 * @param param JSONObject(host userName title content)
	 * @return JSONObject(flag)
	 */
	@Override
	public JSONObject submitAdvise(JSONObject param){
		JSONObject returnJson = new JSONObject();
		
		returnJson.put("flag", true);

		try{
			boolean flag = SenderMail.getInstance().giveAdvise(param.getString("userName"), param.getString("host"),
					param.getString("title"), param.getString("content"));
			// A false result from the mailer counts as failure even though no exception was
			// thrown.
			if (flag) {
				log.info("....邮件发送成功！");
			} else {
				log.info("....邮件发送失败！");
				returnJson.put("flag", false);
			}
		}catch(Exception e){
			log.error(e.getMessage());
			log.error(e.getMessage());
			// 用户反馈意见失败
			returnJson.put("flag", false);
		}

		return returnJson;
	}

}
