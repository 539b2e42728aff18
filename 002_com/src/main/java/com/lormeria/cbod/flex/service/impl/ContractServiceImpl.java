/*
 * Contract service that reads contract fields from request JSON, calls the contract DAO, and wraps
 * the DAO result in a JSONObject under result, or under list for the project query. Add and edit
 * catch any exception, log it, and return an object with no result key, so callers detect failure
 * by its absence. Delete and the project query let exceptions through.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.ContractDto;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IContractDao;
import com.lormeria.cbod.flex.service.inter.IContractService;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContractServiceImpl implements IContractService {
   /**
    * DAO taken from the flex factory once per service instance.
    */
   private IContractDao contract = FlexDAOFactory.getInstance().getIContractDao();
   private static Log log =LogFactory.getLog(ContractServiceImpl.class);
	public JSONObject getContractsByProjectId(JSONObject param) {
		JSONObject json = new JSONObject();
		List<ContractDto> list = contract.getContractsByProjectId(param);
	    json.put("list", list);
	    return json;
	}

	public JSONObject addContract(JSONObject params) {
		JSONObject json = new JSONObject();
	    
	    try{
		    ContractDto bean = new ContractDto();
		    bean.setName(params.getString("name"));
		    bean.setUrl(params.getString("url"));
		    bean.setNumber(params.getString("number"));
		    // The tenant id is taken from the request's userId key.
		    bean.setTenantId(params.getString("userId"));
		    bean.setStatus(params.getString("status"));
		    bean.setProjectId(params.getString("projectId"));
		    // Only reached when every getString above succeeds; a missing key skips this put and
		    // leaves the returned object empty.
		    json.put("result",contract.addContract(bean));
	    }  catch (Exception e) {
			log.error(e.getMessage());
			 e.printStackTrace();
			org.jfree.util.Log.error(e.getMessage());
			}
	    return json;
	}

	public JSONObject deleteContract(JSONObject params) {
	    JSONObject json = new JSONObject();
	    
	    // The key is Id with a capital I, as in editContract.
	    json.put("result", contract.deleteContract(params.getString("Id")));
		
		return json;
	}

	public JSONObject editContract(JSONObject params) {
	       JSONObject json = new JSONObject();
	       
	      
		
		try{
		
		   // Only name, status and Id are copied into the DTO; other request keys are ignored.
		   ContractDto dto = new  ContractDto();
		    dto.setName(params.getString("name"));
		    dto.setStatus(params.getString("status"));
		    dto.setId(params.getString("Id"));
		   json.put("result", contract.editContract(dto));
	    }  catch (Exception e) {
			log.error(e.getMessage());
			 e.printStackTrace();
			org.jfree.util.Log.error(e.getMessage());
			}
		return json;
	}

}
