/*
 * Declares two writes, adding a component group and adding a leaf with its rows, each returning a
 * boolean.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ixvavex.manualtest.dao.module.ComponentBean;

import java.sql.SQLException;
import java.util.Vector;

public interface IComponentSynchronizedDAO {
	public boolean addGroup(ComponentBean group) throws SQLException;

	public boolean addLeaf(ComponentBean componentGroup, Vector<String[]> vector) throws SQLException;
}
