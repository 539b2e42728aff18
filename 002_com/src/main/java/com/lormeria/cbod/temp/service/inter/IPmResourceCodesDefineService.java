package com.lormeria.cbod.temp.service.inter;

import com.lormeria.cbod.temp.bean.PmResourceCodesDefineDto;
import com.lormeria.cbod.temp.bean.PmResourceCodesDto;

import java.util.List;

/**
 * Contract for resource code definitions. Add, update and delete report success as a boolean. The
 * codes belonging to a definition are looked up with the whole definition DTO as the key.
 */
public interface IPmResourceCodesDefineService {

	/**
	 * 方法描述 ：查询出全部数据
	 * @param pmresourcecodesdefineeDto
	 */
	public List<PmResourceCodesDefineDto> queryAllPmResourceCodesDefine(PmResourceCodesDefineDto pmresourcecodesdefineeDto);
	/**
	 * 方法描述 ：添加数据
	 * @param pmresourcecodesdefineeDto
	 */
	public boolean addPmResourceCodesDefine(PmResourceCodesDefineDto pmresourcecodesdefineeDto);
	/**
	 * 方法描述 ：更新数据
	 * @param pmresourcecodesdefineeDto
	 */
	public boolean updatePmResourceCodesDefine(PmResourceCodesDefineDto pmresourcecodesdefineeDto);
	/**
	 * 方法描述 ：删除数据
	 * @param code_defile_Id
	 */
	public boolean deletePmResourceCodesDefine(String code_defile_Id);
	/**
	 * 方法描述 ：根据codesDefineId查出codes值
	 * @param pmresourcecodesdefineeDto
	 */
	public List<PmResourceCodesDto> queryPmResourceCodesByDefineId(PmResourceCodesDefineDto pmresourcecodesdefineeDto);
}
