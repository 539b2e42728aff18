/*
 * Bug-management DAO with no members; behaviour comes from UserInfoDAO.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IBugManageDAO;

public class BugManageDAO extends UserInfoDAO implements IBugManageDAO {
}
