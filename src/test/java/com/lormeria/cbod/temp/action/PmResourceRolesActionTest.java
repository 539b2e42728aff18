package com.lormeria.cbod.temp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.temp.bean.PmResourceRoleDefineDto;
import com.lormeria.cbod.temp.bean.PmResourceRolesDto;
import com.lormeria.cbod.bean.PmRoleLimitDto;

/** Resource role groups, roles and their price limits through the BlazeDS destination PmResourceRolesAction. */
public class PmResourceRolesActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static PmResourceRoleDefineDto group(PmResourceRolesAction action, String name) {
        for (PmResourceRoleDefineDto d : action.queryAllRoleDefine()) {
            if (name.equals(d.getName())) {
                return d;
            }
        }
        return null;
    }

    private static PmResourceRolesDto role(PmResourceRolesAction action, String groupId, String roleId) {
        for (PmResourceRolesDto g : action.queryAllPmResourceRoles(new PmResourceRolesDto())) {
            if (groupId.equals(g.getId()) && g.getChildren() != null) {
                for (PmResourceRolesDto r : g.getChildren()) {
                    if (roleId.equals(r.getId())) {
                        return r;
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void groupRolesAndLimits() throws Exception {
        PmResourceRolesAction action = new PmResourceRolesAction();
        String name = "group" + System.nanoTime();
        PmResourceRoleDefineDto define = new PmResourceRoleDefineDto();
        define.setCode(name);
        define.setName(name);
        assertFalse(action.checkPmResourceRoleDefineNameAndCode("", name, "", name));
        assertTrue(action.addRoleDefine(define));
        assertTrue(action.checkPmResourceRoleDefineNameAndCode("", name, "", name));
        String groupId = group(action, name).getId();

        PmResourceRolesDto role = new PmResourceRolesDto();
        role.setId("r" + System.nanoTime());
        role.setCode(role.getId());
        role.setName("tester " + name);
        role.setDefineId(groupId);
        assertTrue(action.addResourceRoles(role));
        assertNotNull(role(action, groupId, role.getId()));
        assertTrue(action.checkPmResourceRoleNameAndCode("x", role.getCode(), "x", "other"));
        assertFalse(action.checkPmResourceRoleNameAndCode(role.getCode(), role.getCode(), role.getName(), role.getName() + "2"));

        role.setDescription("changed");
        assertTrue(action.updateResourceRoles(role));
        assertEquals("changed", role(action, groupId, role.getId()).getDescription());

        PmRoleLimitDto limit = new PmRoleLimitDto();
        limit.setRole_id(role.getId());
        limit.setEffective_ate("2026-12-01");
        limit.setPrice_unit("30");
        limit.setTenant_id("1");
        assertTrue(action.addRoleParticular(Collections.singletonList(limit), new ArrayList<PmRoleLimitDto>()));
        PmRoleLimitDto filter = new PmRoleLimitDto();
        filter.setRole_id(role.getId());
        List<PmRoleLimitDto> limits = action.queryAllLimit(filter);
        assertEquals(1, limits.size());
        assertEquals("30", limits.get(0).getPrice_unit());

        // a new price replaces the old one
        limit.setPrice_unit("40");
        assertTrue(action.addRoleParticular(Collections.singletonList(limit), limits));
        limits = action.queryAllLimit(filter);
        assertEquals(1, limits.size());
        assertEquals("40", limits.get(0).getPrice_unit());

        assertEquals(1, action.deleteResourceRoles(role.getId()));
        assertEquals(null, role(action, groupId, role.getId()));
        assertTrue(action.deleteRoleDefine(groupId));
        assertEquals(null, group(action, name));
    }
}
