/*
 * Lets callers hand a DAO a user name and a UserDataCondition.
 */
package com.ralrivo.tc.dao;

import com.ixvavex.manualtest.util.UserDataCondition;

public interface IUserInfoDAO {
	void setUername(String username);
	void setUserDataCondition(UserDataCondition udc);
}
