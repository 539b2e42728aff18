/*
 * EPS tree service that forwards most calls directly to a SysEpsDao from the DAO factory.
 * getEpsList turns the DAO's flat list into a tree in memory, and the two check methods skip the
 * DAO lookup when a code or name has not changed.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.SysEpsDto;
import com.lormeria.cbod.bean.SysRoleDto;
import com.lormeria.cbod.bean.SysUserDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.SysEpsDao;
import com.lormeria.cbod.flex.service.inter.SysEpsService;

import java.util.ArrayList;
import java.util.List;

public class SysEpsServiceImpl implements SysEpsService {
	
	
	private SysEpsDao dao=DAOFactory.getInstance().getSysEpsDao();

	@Override
	public List<SysEpsDto> getEpsList(String thisId, Integer manager) {
		// The nested loops link every pair in one flat list: each node collects all nodes whose
		// parentId equals its id, and only nodes with a null parentId are returned as roots. With
		// A (no parent), B (parent A) and C (parent B), the result is [A] with A.children [B] and
		// B.children [C]. A node whose parentId matches no id in the list appears nowhere in the
		// result.
		List<SysEpsDto> rootList = dao.getEpsList(null, null, manager);
		List<SysEpsDto> finallList = new ArrayList<SysEpsDto>();
        for ( SysEpsDto eps : rootList )
        {
            for ( SysEpsDto epsChild : rootList )
            {
                if (epsChild.getParentId() != null && epsChild.getParentId().equals(eps.getId()))
                {
                    if (eps.getChildren() == null)
                    {
                        eps.setChildren(new ArrayList<SysEpsDto>());
                    }
                    eps.getChildren().add(epsChild);
                }
            }
            if (eps.getParentId() == null)
            {
                finallList.add(eps);
            }
        }
		return finallList;
	}

	@Override
	public Boolean addEps(SysEpsDto eps, Integer manager) {
		return dao.addEps(eps, manager);
	}

	@Override
	public boolean checkEpsCode(String newCode, String oldCode, Integer manager) {
		// An unchanged value returns false without querying, so saving an entry with its own code
		// passes the check; newCode must not be null.
		if(!newCode.equals(oldCode)){
			return dao.checkEpsCode(newCode, manager);
		}
		return false;
	}

	@Override
	public boolean checkEpsName(String newName, String oldName, Integer manager) {
		if(!newName.equals(oldName)){
			return dao.checkEpsName(newName, manager);
		}
		return false;
	}


	@Override
	public String delEpsById(String epsId, Integer manager) {
		return dao.delEpsById(epsId, manager);
	}

	@Override
	public List<SysUserDto> getAllSysUser(Integer manager) {
		return dao.getAllSysUser(manager);
	}

	@Override
	public List<SysRoleDto> getTenantRole(String tenantId) {
		return dao.getTenantRole(tenantId);
	}

	@Override
	public Boolean updateEps(SysEpsDto eps) {
		return dao.updateEps(eps);
	}

	@Override
	public Boolean updateParentIdById(String id, String parentId) {
		return dao.updateParentIdById(id, parentId);
	}

}
