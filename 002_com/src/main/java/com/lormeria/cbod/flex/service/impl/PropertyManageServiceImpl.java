/*
 * Passes request JSON for property groups and properties to a property DAO and reports the outcome
 * as a flag, a boolean or a tree. getPropertyTree turns the flat attribute list into a forest by
 * parent id. The write methods report success as flag true.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.dao.inter.IPropertyManageDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.PropertyManageDAO;
import com.lormeria.cbod.flex.dm.bean.AttributeDto;
import com.lormeria.cbod.flex.service.inter.IPropertyManageService;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertyManageServiceImpl implements IPropertyManageService {
	
	private  static Log log = LogFactory.getLog(PropertyManageServiceImpl.class);
	/**
	 * Each service instance builds its own DAO.
	 */
	IPropertyManageDAO propertyDao=new PropertyManageDAO();
	
	public JSONObject addPropertyGroup(JSONObject params) {
		JSONObject returnObj=new JSONObject();
		try {
			propertyDao.addpropertyGroup(params);
			// Failure shows only as a missing flag. The object comes back empty and never holds
			// flag false.
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnObj;	
	}
	
	
	public JSONObject addProrety(JSONObject params) {
		JSONObject returnObj=new JSONObject();
		try {
			propertyDao.addProrety(params);
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}
	
	public List<AttributeDto> getPropertyTree(){
		List<AttributeDto> dataProviderList=new ArrayList<AttributeDto>();
		try {
			List<AttributeDto> allAttList=propertyDao.getAllAttribute();
			// Every pair of attributes is compared, so the cost grows with the square of the
			// count. Each node collects the nodes naming it as parent, and only nodes with a null
			// parent id become roots. A node whose parent id matches no attribute is left out of
			// the tree. On error, the roots gathered so far are returned.
			for(AttributeDto AttDto:allAttList){
				//循环遍历剩余的数据  判断每个数据的父id
				for(AttributeDto tempDto:allAttList){
					if(tempDto.getParent_id()!=null && tempDto.getParent_id().equals(AttDto.getId())){
						if(AttDto.getChildren()==null){
							AttDto.setChildren(new ArrayList<AttributeDto>());
						}
						AttDto.getChildren().add(tempDto);
					}
				}
				// 如果数据的父节点id为null  则将其加入到 dataProvierList中
				if(AttDto.getParent_id()==null){
					dataProviderList.add(AttDto);
				}				
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return dataProviderList;
	}
	
	
	public boolean deleteProperty(String proId) {

		try {
			int bak=propertyDao.deleteProperty(proId);
			// Only a negative DAO count means failure, so deleting zero rows still returns true.
			if(bak<0){
				return false;			
			}else{
				return true;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		}
	} 
	
	public JSONObject updateProrety(JSONObject params) {
		JSONObject returnObj=new JSONObject();
		try {
			propertyDao.updateProrety(params);
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}

	
	public AttributeDto loadPropertyById(int childId) {
		AttributeDto attribute=new AttributeDto();
		try {
			// If the DAO throws, the blank AttributeDto built above is returned.
			attribute=propertyDao.loadPropertyById(childId);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return attribute;
	}

	
	public JSONObject updateProretyGroup(JSONObject params) {
		JSONObject returnObj=new JSONObject();
		try {
			propertyDao.updateProretyGroup(params);
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}

}
