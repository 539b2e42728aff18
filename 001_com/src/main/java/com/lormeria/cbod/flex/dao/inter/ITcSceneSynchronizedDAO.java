/*
 * Declares two scene-dependency writes on top of IUserInfoDAO, one adding component ids and one
 * updating them, each returning a boolean.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ixvavex.manualtest.dao.module.ReqScene;

import java.sql.SQLException;
import java.util.List;

public abstract interface ITcSceneSynchronizedDAO extends IUserInfoDAO {
	public abstract boolean addDependCom(ReqScene scene,
			List<String> comIds, String user_id, int project_id)
			throws SQLException;

	public abstract boolean updateDependCom(ReqScene scene,
			List<String> comIds, int sceneID) throws SQLException;
}
