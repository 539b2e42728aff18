/*
 * Declares data access for PmResource records and the price, code, role, note and department data
 * attached to them. Reads are keyed by a resource id, an account id or a sqlParams string. Writes
 * return an int, a boolean or nothing.
 */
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

public interface ResourceDao {
	
	public List<PmResourceDto> queryAllPmResource(String accountId,int pageSize,int pageNum);

	public List<PmResourceDto> queryPmResourceBySql(String sqlParams);

	public int queryPmResourceCountBySql(String sqlParams);

	public int deletePmResource(String deletIds);

	/**
	 * Declared to throw Exception, so a caller must catch or propagate any failure.
	 */
	public int addPmResource(PmResourceDto resourceDto, Connection conn)throws Exception;

	public List<PmCategoryDto> queryResourceUnit();

	public List<SystemUserDto> queryAllSystemUser(String accountId);
	
	public List<PmResQuantityPriceDto> queryAllQuantityPrice(String resourceId);

	public List<PmResourceCodesDto> queryAllCodeForResource(String resourceId);

	public List<PmResourceRolesDto> queryAllRoleForResource(String resourceId);

	/**
	 * Separate add and delete lists for quantity prices and notes let one call apply insertions
	 * and removals alongside the resource's own fields. Unlike the methods below, it takes no
	 * Connection.
	 */
	public int updateResourceDetail(PmResourceDto pmResourceDto,
			List<PmResQuantityPriceDto> addQuantityPriceList,
			List<PmResQuantityPriceDto> delQuantityPriceList,
			List<PmResourceNotesDto> addNoteList,
			List<PmResourceNotesDto> delNoteList);

	public List<PmResourceNotesDto> queryAllPmResourceNotesDtos(String resourceId);
	
	public int queryResourceInteger(String sqlParams);
	
	public int judgePmResource(String resourceId);
	/**
	 * From here every method takes a java.sql.Connection, so a caller can run several of them on
	 * one connection. The Connection comes first in some signatures and last in others.
	 */
	public int deleteQuantityPrice(Connection conn, String id);

	public int deleteResourceRole(Connection conn, String id);

	public boolean addResourceAndRole(PmResourceDto dto, Connection conn);

	/**
	 * Both of these return void and declare Exception, so failure reaches the caller only as a
	 * thrown exception.
	 */
	public void addResourceAndPrice(PmResourceDto dto, Connection conn) throws Exception;

	public void addResourceAndDepart(PmResourceDto dto, Connection conn) throws Exception;

	public boolean addPmResourceNotes(PmResourceDto dto, List<PmResourceNotesDto> notesList, Connection conn);

	public boolean updatePmResourceNotes(PmResourceDto dto, List<PmResourceNotesDto> notesList, Connection conn);

	public boolean deletePmResourceNotes(PmResourceDto dto, List<PmResourceNotesDto> notesList, Connection conn);

	public boolean upadtePmResource(Connection conn, PmResourceDto dto);

	/**
	 * Each list adder takes the owning resourceId as its own argument next to the list.
	 */
	public boolean addPmResourceCodesDto(Connection conn, List<PmResourceCodesDto> codeList, String resourceId);

	public boolean addPmResQuantityPriceDto(Connection conn, List<PmResQuantityPriceDto> priceList, String resourceId);

	/**
	 * Within this interface its signature is the same as addPmResourceRolesDto below; only the
	 * name differs.
	 */
	public boolean addOrUpdatePmResourceRolesDto(Connection conn, List<PmResourceRolesDto> roleList, String resourceId);

	public boolean addPmResourceRolesDto(Connection conn, List<PmResourceRolesDto> roleList, String resourceId);

	/**
	 * The list deleters take only the lists and no resource id.
	 */
	public boolean deletePmResourceCodesDto(Connection conn, List<PmResourceCodesDto> deleteCodeList);

	public boolean deletePmResQuantityPriceDto(Connection conn, List<PmResQuantityPriceDto> deletePriceList);

	public boolean deletePmResourceRolesDto(Connection conn, List<PmResourceRolesDto> deleteRoleList);


}
