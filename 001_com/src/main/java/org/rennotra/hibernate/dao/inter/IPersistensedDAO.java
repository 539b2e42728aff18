/*
 * Declares a boolean check, IfPersistensed, and a setter, setPersistenseInfo, that takes and
 * returns a boolean.
 */
package org.rennotra.hibernate.dao.inter;

public interface IPersistensedDAO extends IBaseDAO {
	public boolean IfPersistensed();

	public boolean setPersistenseInfo(boolean info);
}
