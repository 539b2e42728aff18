/*
 * Answers user-account queries with JSON by calling three DAOs taken from DAOFactory. loadAlluser
 * gets a user page from one DAO and per-user roles and companies from the other two, matches them
 * by user id text, and builds one object per user. The other three methods wrap a single DAO
 * result and set "flag" from whether that result is null.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.PmCompanyDto;
import com.lormeria.cbod.bean.SysRoleDto;
import com.lormeria.cbod.bean.SysUserDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.CompanyManageDao;
import com.lormeria.cbod.flex.dao.inter.PMIUserAccountDAO;
import com.lormeria.cbod.flex.dao.inter.SysDao;
import com.lormeria.cbod.flex.service.inter.UserAcountService;

import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class UserAcountServiceUserManageImpl implements UserAcountService
{
    /**
     * The three DAOs are fetched once per instance when it is built.
     */
    private PMIUserAccountDAO dao = DAOFactory.getInstance().getPMIUserAccountDAO();

    private SysDao pmSysDao = DAOFactory.getInstance().getSysDao();

    private CompanyManageDao pmComMDao = DAOFactory.getInstance().getCompanyManageDao();

    Logger log = Logger.getLogger(UserAcountServiceUserManageImpl.class);

    /**
     * The count query runs before the try. A missing "type", "manager" or "condition", or a count
     * failure, throws out of the method instead of setting flag false.
     */
    public JSONObject loadAlluser(JSONObject param)
    {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        int type = param.getInt("type");
        int manager = param.getInt("manager");
        returnJson.put("userCount", this.dao.getAlluserCount(type, manager, param.getString("condition")));
        returnJson.put("cloudVersion", 1);
        try
        {
            List<SysUserDto> list = null;
            list = this.dao.getAlluser(param);
            // Roles and companies are fetched for the same list, as maps keyed by user id text.
            HashMap<String, List<SysRoleDto>> roleMap = this.pmSysDao.getPmUserRole(list);

            HashMap<String, PmCompanyDto> comMap = this.pmComMDao.getPmUserCompany(list);
            // jsonArr stays null when the DAO returns no list.
            JSONArray jsonArr = null;
            if (list != null)
            {
                jsonArr = new JSONArray();
                for (SysUserDto user : list)
                {
                    JSONObject json = new JSONObject();
                    json.put("id", user.getId());
                    json.put("userName", user.getLoginId());
                    json.put("realName", user.getUsername());
                    json.put("role", user.getAccessLevel());
                    json.put("email", user.getUserEmail());
                    json.put("mobile_phone", user.getMobilePhone());
                    json.put("tel_phone", user.getTelphone());
                    json.put("enable", user.getEnabled());
                    json.put("createdDate", StringUtil.getFormatDate(user.getDateCreated()));
                    json.put("lastVisit", StringUtil.getFormatDate(user.getLastVisit()));
                    List<SysRoleDto> roleList = roleMap.get(user.getId().toString());
                    StringBuilder roles = new StringBuilder();
                    if (roleList != null)
                    {
                        for (SysRoleDto tempRole : roleList)
                        {
                            // Each role name is followed by a comma, so two roles give
                            // "Admin,Tester,". A user with no roles gets "".
                            roles.append(tempRole.getName() + ",");
                        }
                    }
                    json.put("pmRoleName", roles.toString());

                    PmCompanyDto tempCom = comMap.get(user.getId().toString());
                    if (tempCom != null)
                    {
                        json.put("companyName", tempCom.getName());
                        json.put("companyId", tempCom.getId());
                    }
                    // Only type 2 adds the limit and usage-period fields.
                    if (type == 2)
                    {
                        json.put("maxUserCount", user.getMaxUserCount());
                        json.put("useBeginDate", user.getUseBeginDate());
                        json.put("useEndDate", user.getUseEndDate());
                        json.put("maxProjectcountNum", user.getMaxProjectcountNum());
                    }
                    jsonArr.add(json);
                }
            }
            returnJson.put("returnInfo", jsonArr);
        }
        catch (Exception e)
        {
            this.log.error(e.getMessage());
            this.log.info(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * flag is true only when the DAO's result is still readable under "list", so a null result
     * gives false.
     */
    public JSONObject checkResourceCode()
    {
        JSONObject returnJson = new JSONObject();
        returnJson.put("list", this.dao.checkResourceCode());
        if (returnJson.get("list") != null)
        {
            returnJson.put("flag", true);
        }
        else
        {
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * A missing "name" makes getString throw, and nothing here catches it.
     */
    public JSONObject getAllTenantId(JSONObject params)
    {
        String name = params.getString("name");
        JSONObject returnJson = new JSONObject();
        returnJson.put("list", this.dao.getAllTenantId(name));
        if (returnJson.get("list") != null)
        {
            returnJson.put("flag", true);
        }
        else
        {
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * A missing "id" makes getInt throw out of the method. A null DTO gives flag false.
     */
    public JSONObject getUserDtoById(JSONObject params)
    {
        Integer id = params.getInt("id");
        JSONObject returnJson = new JSONObject();
        Object dto = this.dao.getUserDtoById(id);
        returnJson.put("dto", dto);
        if (dto != null)
        {
            returnJson.put("flag", true);
        }
        else
        {
            returnJson.put("flag", false);
        }
        return returnJson;
    }
}
