/*
 * Service for project finance: it reads and writes yearly budget and actual rows, expense accounts
 * and funding sources through one finance DAO. Yearly rows come back as a two-level tree under a
 * total node, and every node's balance is budget minus actual. The JSON-taking methods report
 * success under "flag", and the annual-finance ones log DAO exceptions instead of throwing. The
 * funding-source and expense-account methods turn DAO counts into booleans. Calls share no state
 * beyond the DAO.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.AnnualFinanceDto;
import com.lormeria.cbod.bean.PmFundingSourcesDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IPmFinanceDao;
import com.lormeria.cbod.flex.service.inter.IPmFinanceService;
import com.lormeria.cbod.temp.bean.PmExpenseAccountDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PmFinanceService implements IPmFinanceService {

	private static Log log =LogFactory.getLog(PmFinanceService.class);
	
	/**
	 * Obtained once per service instance from the DAO factory singleton and used by every method
	 * below.
	 */
	IPmFinanceDao fDao=DAOFactory.getInstance().getIPmFinanceDao();


	@Override
	public JSONObject getAnnualFinanceByProjectId(JSONObject params) {
		
		JSONObject returnJson=new JSONObject();
		
		// Read before the try, so a missing proId key throws from json-lib's getString instead of
		// giving flag false.
		String proId=params.getString("proId");
		
		
		AnnualFinanceDto allRoot=new AnnualFinanceDto();
		
		try {
			
			List<AnnualFinanceDto> list=fDao.getAnnualFinanceByProjectId(proId);
			
			List<AnnualFinanceDto> finalList=new ArrayList<AnnualFinanceDto>();
			
			// Builds two levels: each row with no parent becomes a root, and rows whose parentId
			// equals a root's id become its children. Rows nested deeper are placed nowhere and
			// left out of every total. The inner loop rescans the whole list for each root, so the
			// work grows with the square of the row count.
			for(AnnualFinanceDto root:list){
				if(root.getParentId()==null){
					
					for(AnnualFinanceDto tempAnn:list){
						if(tempAnn.getParentId()==null)
							continue;
						if(root.getId().equals(tempAnn.getParentId())){
							if(root.getChildren()==null){
								root.setChildren(new ArrayList<AnnualFinanceDto>());
							}
							// Child amounts add onto the root's own amounts. For example, root
							// budget 10 with children 5 and 3, and actuals 0, 2 and 4, gives root
							// budget 18 and actual 6.
							root.setBudValue(root.getBudValue().add(tempAnn.getBudValue()));
							root.setActValue(root.getActValue().add(tempAnn.getActValue()));
							tempAnn.setAnnBalance(tempAnn.getBudValue().subtract(tempAnn.getActValue()));
							root.getChildren().add(tempAnn);
						}
					}
					allRoot.setBudValue(allRoot.getBudValue().add(root.getBudValue()));
					allRoot.setActValue(allRoot.getActValue().add(root.getActValue()));
					// The balance is taken only after all children are summed, so the example
					// above gives 18 - 6 = 12.
					root.setAnnBalance(root.getBudValue().subtract(root.getActValue()));
					finalList.add(root);
				}
			}
			
			// The total node has no id or parent; it carries a fixed label and the sums of the
			// root totals.
			allRoot.setAnnName("汇总");
			allRoot.setAnnBalance(allRoot.getBudValue().subtract(allRoot.getActValue()));
			allRoot.setChildren(finalList);
			
			
			returnJson.put("allRoot", allRoot);
			returnJson.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			e.printStackTrace();
		}		
		
		return returnJson;
	}


	@Override
	public JSONObject addAnnualFinance(JSONObject params) {
		
		JSONObject returnJson=new JSONObject();
		
		AnnualFinanceDto parent=new AnnualFinanceDto();
		
		parent.setAnnName(params.getString("annName"));
		parent.setProjectId(params.getString("projectId"));
		// The amounts are parsed before the try, so a non-numeric budValue or actValue throws out
		// of the method instead of setting flag false.
		parent.setBudValue(new BigDecimal(params.getString("budValue")));
		parent.setActValue(new BigDecimal(params.getString("actValue")));
		
		try {
			returnJson.put("flagId", fDao.addAnnualFinance(parent));
			returnJson.put("flag", true);
		} catch (Exception e) {
			
			log.error(e.getMessage());
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		
		return returnJson;
	}


	@Override
	public JSONObject deleteAnnualFinance(JSONObject params) {
		
		String annId=params.getString("annId");
		
		JSONObject returnJson=new JSONObject();
		
		try {
			returnJson.put("flagId", fDao.deleteAnnualFinance(annId));
			returnJson.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		
		return returnJson;
		
	}


	@Override
	public JSONObject updateAnnualFinance(JSONObject params) {
		
		JSONObject returnJson=new JSONObject();
		
		JSONObject json=new JSONObject();
		JSONArray jsonArray=new JSONArray();
		
		AnnualFinanceDto dto=new AnnualFinanceDto();
		
		List<AnnualFinanceDto> updateList=new ArrayList<AnnualFinanceDto>();
		
		List<AnnualFinanceDto> finalList=new ArrayList<AnnualFinanceDto>();
		
		// An explicit JSON null for updateList becomes an empty array, and the DAO is then called
		// with an empty list.
		if(params.get("updateList") instanceof JSONNull){
			 jsonArray=new JSONArray();
		}else{
			jsonArray=JSONArray.fromObject(params.getJSONArray("updateList"));
		}
			
		
		
		for(int i=0;i<jsonArray.size();i++){
		    json=(JSONObject)jsonArray.get(i);
		    dto=new AnnualFinanceDto();
		    
		    // Only id and the two amounts are copied from each entry; parentId is not read from
		    // the request.
		    dto.setId(json.getString("id"));
		    dto.setActValue(new BigDecimal(json.getString("actValue")));
		    dto.setBudValue(new BigDecimal(json.getString("budValue")));
		    
		    updateList.add(dto);
		}
		
		for(AnnualFinanceDto tempAnn:updateList){
			if(tempAnn.getParentId()==null){
				finalList.add(tempAnn);
			}
		}
		
		try {
			returnJson.put("flagId", fDao.updateAnnualFinance(finalList));
			returnJson.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		
		return returnJson;
	}

	@Override
	public JSONObject queryExpenseAccount() {
		JSONObject returnJson=new JSONObject();
		
		List<PmExpenseAccountDto> list= fDao.queryExpenseAccount();

		returnJson.put("list", list);
		returnJson.put("flag", list.size()>0);
		return returnJson;
	}

	@Override
	public JSONObject queryExpense(JSONObject params) {
		JSONObject returnJson=new JSONObject();
		
		String name=params.getString("name");
		//拼where条件
		String sql="";
		// An empty name leaves sql empty, so the DAO gets no extra condition.
		if(name.length()!=0){
			// escape the value so it cannot break out of the string literal
			String escapedName=name.replace("\\", "\\\\").replace("'", "''");
			// For the name abc this builds the fragment " and `name` like '%abc%'" that is passed
			// to the DAO.
			sql=new StringBuilder(" and `name` like '%").append(escapedName).append("%'").toString();
		}
		List<PmExpenseAccountDto> list= fDao.queryExpense(sql);
		
		returnJson.put("list", list);
		returnJson.put("flag", list.size()>0);
		
		return returnJson;
	}

	@Override
	public List<PmFundingSourcesDto> queryFundSources(PmFundingSourcesDto fsDto) {
		StringBuffer sql=new StringBuffer();
		//拼where条件
		sql.append(" where 1=1");
		return fDao.queryFundSources(sql.toString());
	}

	@Override
	public boolean deleteFundSources(String id) {
		// Any non-negative count, including zero rows affected, counts as success; only a negative
		// DAO result gives false.
		if(fDao.deleteFundSources(id)>=0){
			return true;
		}else {
			return false;
		}
	}

	@Override
	public boolean updateFundSources(PmFundingSourcesDto fsDto) {
		if(fDao.updateFundSources(fsDto)>=0){
			return true;
		}else {
			return false;
		}
	}

	@Override
	public int deleteExpenseAccount(String id) {
		// Returns the DAO's count unchanged rather than a boolean like the neighbouring methods.
		return fDao.deleteExpenseAccount(id);
	}

	@Override
	public boolean updateExpenseAccount(PmExpenseAccountDto eaDto) {
		
		if(fDao.updateExpenseAccount(eaDto)>=0){
			return true;
		}else {
			return false;
		}
	}

	@Override
	public boolean addFundSources(PmFundingSourcesDto fsDto) {
		if(fDao.addFundSources(fsDto)>=0){
			return true;
		}else {
			return false;
		}
	}

	@Override
	public boolean addExpenseAccount(PmExpenseAccountDto eaDto) {
		if(fDao.addExpenseAccount(eaDto)>=0){
			return true;
		}else {
			return false;
		}
	}

}
