package com.fenrovex.modules.flow.api;

/**
 * 部门提供接口
 * 
 */
public interface IDepartmentAPI {

	
}
