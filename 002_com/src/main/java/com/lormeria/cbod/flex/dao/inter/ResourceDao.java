package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.PmCategoryDto;
import com.lormeria.cbod.bean.PmResQuantityPriceDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.temp.bean.PmResourceCodesDto;
import com.lormeria.cbod.temp.bean.PmResourceNotesDto;
import com.lormeria.cbod.temp.bean.PmResourceRolesDto;
import com.lormeria.cbod.temp.bean.SystemUserDto;

import java.sql.Connection;
import java.util.List;

/**
 * Filters, counts and deletes take their arguments as one String each, so the interface cannot
 * check their content.
 */
public interface ResourceDao {
	
	/**
	 * Paged query: page size and page number are passed with the account ID.
	 */
	public List<PmResourceDto> queryAllPmResource(String accountId,int pageSize,int pageNum);

	public List<PmResourceDto> queryPmResourceBySql(String sqlParams);

	public int queryPmResourceCountBySql(String sqlParams);

	public int deletePmResource(String deletIds);

	/**
	 * The only method here that takes the caller's Connection and declares a checked Exception.
	 */
	public int addPmResource(PmResourceDto resourceDto, Connection conn)throws Exception;

	public List<PmCategoryDto> queryResourceUnit();

	public List<SystemUserDto> queryAllSystemUser(String accountId);
	
	public List<PmResQuantityPriceDto> queryAllQuantityPrice(String resourceId);

	public List<PmResourceCodesDto> queryAllCodeForResource(String resourceId);

	public List<PmResourceRolesDto> queryAllRoleForResource(String resourceId);

	/**
	 * One update call carries the resource plus quantity-price and note lists to add and to
	 * delete.
	 */
	public int updateResourceDetail(PmResourceDto pmResourceDto,
			List<PmResQuantityPriceDto> addQuantityPriceList,
			List<PmResQuantityPriceDto> delQuantityPriceList,
			List<PmResourceNotesDto> addNoteList,
			List<PmResourceNotesDto> delNoteList);

	public List<PmResourceNotesDto> queryAllPmResourceNotesDtos(String resourceId);
	
	public int queryResourceInteger(String sqlParams);
	
	public int judgePmResource(String resourceId);

}
