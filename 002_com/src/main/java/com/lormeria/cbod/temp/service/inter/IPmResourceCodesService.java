package com.lormeria.cbod.temp.service.inter;

import com.lormeria.cbod.temp.bean.PmResourceCodesDto;

import java.util.List;

/**
 * Contract for resource codes. Add and update take the full DTO, but delete takes only the id
 * string. Every write reports success as a boolean.
 */
public interface IPmResourceCodesService {

/**
 * 方法描述 ：查询出所有数据
 * @param pmresourcecodesDto
 */
	public List<PmResourceCodesDto> queryAllResourceCodes(PmResourceCodesDto pmresourcecodesDto);
	/**
	 * 方法描述 ：添加数据
	 * @param pmresourcecodesDto
	 */
	public boolean addResourceCodes(PmResourceCodesDto pmresourcecodesDto);
	/**
	 * 方法描述 ：更新数据
	 * @param pmresourcecodesDto
	 */
	public boolean updateResourceCodes(PmResourceCodesDto pmresourcecodesDto);
	/**
	 * 方法描述 ：删除数据
	 * @param codesId
	 */
	public boolean deleteResourceCodes(String codesId);
}
