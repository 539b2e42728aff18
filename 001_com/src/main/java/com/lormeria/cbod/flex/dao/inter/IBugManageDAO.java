/*
 * Adds no methods of its own and only inherits the members of IUserInfoDAO.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;

public interface IBugManageDAO extends IUserInfoDAO{
	
}
