/*
 * Declares single-user add, update, delete and lookup by id, a batch insert on a caller's
 * Connection, and deleting all users; none take a projectId.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;

import org.rennotra.hibernate.mapping.User;

public interface IUserDAO extends IBaseDAO{
	
	public boolean addUser(User user);

	public boolean updateUser(User user);

	public boolean addUserSet(User[] users, int cache, Connection conn);

	public boolean deleteAllUser();

	public boolean deleteUser(User user);

	public User queryUserById(Integer userId);

}
