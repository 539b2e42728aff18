/*
 * Struts handlers that pass supplier requests to SupplierManageService. Each copies one or two
 * request parameters into a JSONObject, calls the matching service method and writes the result's
 * string form through the inherited writeResponse. Each returns null, so Struts does no forward.
 * The only state is the service taken once from ServiceFactory.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.SupplierManageService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SupplierManageAction extends BaseAction
{

    private SupplierManageService supService = ServiceFactory.getInstance()
            .getSupplierManageService();

    public ActionForward getSupplierList(ActionMapping m, ActionForm f,
            HttpServletRequest req, HttpServletResponse res) throws Exception
    {

        // Takes no request parameters; the whole list comes from the service.
        writeResponse(res, supService.getSupplierList().toString());
        return null;
    }

    public ActionForward getSupplierRemarkBySupId(ActionMapping m,
            ActionForm f, HttpServletRequest req, HttpServletResponse res)
            throws Exception
    {

        JSONObject params = new JSONObject();
        params.put("supplierId", req.getParameter("supplierId"));
        writeResponse(res, supService.getSupplierRemarkBySupId(
                params).toString());
        return null;
    }

    public ActionForward deleteSupplier(ActionMapping m, ActionForm f,
            HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        
        JSONObject params = new JSONObject();
        // The list arrives as one raw string and skips Ixvavex.getUTFString, unlike the remark and
        // dto fields; any parsing is left to the service.
        params.put("deleteSupplierDtoList",
                req.getParameter("deleteSupplierDtoList"));
        writeResponse(res,
                supService.deleteSupplier(params).toString());
        return null;
    }

    public ActionForward saveSupplierRemark(ActionMapping m, ActionForm f,
            HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        
        JSONObject params = new JSONObject();
        // Both lists go through Ixvavex.getUTFString before reaching the service, the same as dto
        // in addSupplier and updateSupplier.
        params.put("remarksList", Ixvavex.getUTFString(
                req.getParameter("remarksList")));
        params.put("deleteList", Ixvavex.getUTFString(
                req.getParameter("deleteList")));
        writeResponse(res, supService.saveSupplierRemark(
                params).toString());
        return null;

    }

    public ActionForward addSupplier(ActionMapping m, ActionForm f,
            HttpServletRequest req, HttpServletResponse res) throws Exception
    {

        JSONObject params = new JSONObject();
        params.put("dto", Ixvavex.getUTFString(req.getParameter("dto")));
        // type is forwarded raw next to the converted dto; updateSupplier sends dto alone.
        params.put("type", req.getParameter("type"));
        writeResponse(res, supService.addSupplier(params).toString());
        return null;
    }

    public ActionForward updateSupplier(ActionMapping m, ActionForm f,
            HttpServletRequest req, HttpServletResponse res) throws Exception
    {

        JSONObject params = new JSONObject();
        params.put("dto", Ixvavex.getUTFString(req.getParameter("dto")));
        writeResponse(res, supService.updateSupplier(params).toString());
        return null;
    }

}
