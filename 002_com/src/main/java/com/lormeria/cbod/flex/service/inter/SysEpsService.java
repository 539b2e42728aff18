/*
 * Declares operations over SysEpsDto records and lookups of users and roles. Six of the nine
 * methods take a tenant id as an Integer, while getTenantRole takes it as a String.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.SysEpsDto;
import com.lormeria.cbod.bean.SysRoleDto;
import com.lormeria.cbod.bean.SysUserDto;

import java.util.List;

public interface SysEpsService {

    List<SysEpsDto> getEpsList(String parseID, Integer tenantId);

    /**
     * Returns a String, while updateEps and addEps return a Boolean.
     */
    String delEpsById(String epsId, Integer tenantId);

    Boolean updateEps(SysEpsDto dto);

    Boolean addEps(SysEpsDto dto, Integer tenantId);

    /**
     * Lists SysUserDto records for the tenant given as an Integer.
     */
    List<SysUserDto> getAllSysUser(Integer tenantId);

    //通过id修改父级级id，用于移动
    Boolean updateParentIdById(String id, String parentId);

    //编码验证
    boolean checkEpsCode(String epsId, String currentEpsId, Integer tenantId);

    //中文名验证
    boolean checkEpsName(String epsId, String currentEpsId, Integer tenantId);

    //获取角色信息
    List<SysRoleDto> getTenantRole(String tenantId);
}
