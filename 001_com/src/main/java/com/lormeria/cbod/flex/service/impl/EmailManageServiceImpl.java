/*
 * Reads and updates the stored mail-server settings and sends a test message. update builds a
 * MailServer from the request, saves it through the DAO, and only after a successful save hands it
 * to the SenderMail singleton, so later mail uses the new settings. query returns the stored
 * settings, with the user under the key user where update reads it from name. Each method starts
 * with flag true and sets it false on failure; update and query also add an errorInfo code.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.MailServer;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IEmailManageDAO;
import com.lormeria.cbod.flex.service.inter.EmailManageService;
import com.norvono.webteller.mailserver.SenderMail;

import java.sql.SQLException;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class EmailManageServiceImpl extends CommanServiceImpl implements EmailManageService 
{
	private Logger log = Logger.getLogger(EmailManageServiceImpl.class);
	private IEmailManageDAO emailMangeDAO = DAOFactory.getInstance().getEmailManageDAO();

	@Override
	public JSONObject update(JSONObject param)
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try 
		{
			
			MailServer mailServer = new MailServer();
			// The id is fixed at 1, so every update targets the same record instead of adding a
			// server.
			mailServer.setId(1);
			mailServer.setProtocol(param.getString("type"));
			mailServer.setHost(param.getString("host"));
			mailServer.setUser(param.getString("name"));
			mailServer.setPassword(param.getString("password"));
			mailServer.setAuth(param.getString("auth"));
			mailServer.setPort(param.getString("port"));
			mailServer.setUrl(param.getString("url"));
			// The singleton is changed only when the DAO reports success, so a failed save leaves
			// the sender on its previous settings.
			if(!emailMangeDAO.update(mailServer))
			{
				returnJson.put("flag",false);
				returnJson.put("errorInfo", "update_mail_fail");
			}
			else
			SenderMail.getInstance().setMail(mailServer);
		} 
		catch (SQLException ex) 
		{
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "update_mail_fail");
			log.debug(ex.getMessage());
		}
		catch (Exception ex) 
		{
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "update_mail_fail");
			log.debug(ex.getMessage());
		}
		return returnJson;
	}

	@Override
	public JSONObject query(JSONObject param) 
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try 
		{
			// If no settings are returned, the getters below throw, and the catch turns that into
			// query_mail_fail.
			MailServer mail = emailMangeDAO.query();
			returnJson.put("type", mail.getProtocol());
			returnJson.put("host", mail.getHost());
			returnJson.put("user", mail.getUser());
			returnJson.put("password", mail.getPassword());
			returnJson.put("port", mail.getPort());
			returnJson.put("url", mail.getUrl());
			returnJson.put("auth", mail.getAuth());
		} 
		catch (Exception e) 
		{
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query_mail_fail");
		}
		return returnJson;
	}

	@Override
	public JSONObject sendMailTest(Integer projectId, Integer userId) 
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try 
		{
			SenderMail ss = new SenderMail();
			// Both trailing arguments are null; a failed send is reported only by flag, with no
			// errorInfo.
			boolean flag = ss.send(projectId, userId, null,null);
			if(!flag)
			{
				returnJson.put("flag", false);
			}
		} 
		catch (Exception ex) 
		{
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}}
