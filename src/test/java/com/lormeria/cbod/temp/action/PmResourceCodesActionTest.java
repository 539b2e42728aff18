package com.lormeria.cbod.temp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.temp.bean.PmResourceCodesDefineDto;
import com.lormeria.cbod.temp.bean.PmResourceCodesDto;

/** Resource code definitions and their codes through the BlazeDS destinations PmResourceCodesDefineAction and PmResourceCodesAction. */
public class PmResourceCodesActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static PmResourceCodesDefineDto define(String name) {
        for (PmResourceCodesDefineDto d : new PmResourceCodesDefineAction().queryAllPmResourceCodesDefine(new PmResourceCodesDefineDto())) {
            if (name.equals(d.getName())) {
                return d;
            }
        }
        return null;
    }

    private static PmResourceCodesDto code(List<PmResourceCodesDto> codes, String code) {
        for (PmResourceCodesDto c : codes) {
            if (code.equals(c.getCode())) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void defineACodeTypeAndItsCodes() throws Exception {
        String name = "codes" + System.nanoTime();
        PmResourceCodesDefineAction defines = new PmResourceCodesDefineAction();
        PmResourceCodesDefineDto d = new PmResourceCodesDefineDto();
        d.setName(name);
        d.setMax_length("8");
        d.setIs_confidential("0");
        d.setSequence("1");
        d.setTenant_id("1");
        assertTrue(defines.addPmResourceCodesDefine(d));
        d = define(name);
        assertEquals("8", d.getMax_length());

        PmResourceCodesAction codes = new PmResourceCodesAction();
        PmResourceCodesDto c = new PmResourceCodesDto();
        c.setCode("C1");
        c.setDescription("first");
        c.setDefine_id(d.getId());
        c.setTenant_id("1");
        assertTrue(codes.addResourceCodes(c));
        PmResourceCodesDto filter = new PmResourceCodesDto();
        filter.setDefine_id(d.getId());
        List<PmResourceCodesDto> list = codes.queryAllResourceCodes(filter);
        assertEquals(1, list.size());
        c = list.get(0);
        assertEquals("first", c.getDescription());
        assertEquals(1, defines.queryPmResourceCodesByDefineId(d).size());

        c.setDescription("changed");
        assertTrue(codes.updateResourceCodes(c));
        assertEquals("changed", code(codes.queryAllResourceCodes(filter), "C1").getDescription());

        d.setMax_length("4");
        assertTrue(defines.updatePmResourceCodesDefine(d));
        assertEquals("4", define(name).getMax_length());

        assertTrue(codes.deleteResourceCodes(c.getId()));
        assertEquals(0, codes.queryAllResourceCodes(filter).size());
        assertTrue(defines.deletePmResourceCodesDefine(d.getId()));
        assertEquals(null, define(name));
    }
}
