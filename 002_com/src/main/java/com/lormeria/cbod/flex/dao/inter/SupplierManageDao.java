package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.SupplierDto;
import com.lormeria.cbod.bean.SupplierRemarksDto;

import java.sql.Connection;
import java.util.List;

/**
 * Deletes and remark writes take a Connection from the caller, so they can share the caller's
 * transaction. addSupplier and updateSupplier take none, so they cannot join it.
 */
public interface SupplierManageDao {

	/**
	 * 获取供应商列表
	 * @return
	 */
	public List<SupplierDto> getSuppliers();

	/**
	 * 获取供应商评论列表
	 * @return
	 */
	public List<SupplierRemarksDto> getSuppliersRemarks(String  supCode);
	/**
	 * 删除供应商
	 * @param supplierDtos
	 * @return
	 */
	public int deleteSuppliers(Connection conn,List<SupplierDto> supplierDtos);

	/**
	 * 添加评论
	 * @param supRemarkanDtos
	 * @return
	 */
	public int addRemarks(Connection conn,List<SupplierRemarksDto> supRemarkanDtos);

	/**
	 * 更新评论
	 * @param supRemarkanDtos
	 * @return
	 */
	public int updateRemarks(Connection conn,List<SupplierRemarksDto> supRemarkanDtos);

	/**
	 * 根据评论主键删除评论
	 * @param supRemarkanDtos
	 * @return
	 */
	public int deleteRemarkById(Connection conn,List<SupplierRemarksDto> supRemarkanDtos);

	/**
	 * 添加供应商
	 * @param supplierDto
	 * @return
	 */
	public int addSupplier(SupplierDto supplierDto);

	/**
	 * 更新供应商
	 * @param supplierDto
	 * @return
	 */
	public int updateSupplier(SupplierDto supplierDto);
}
