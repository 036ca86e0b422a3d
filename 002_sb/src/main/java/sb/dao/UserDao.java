/*
 * Adds user queries to generic persistence: registered users and their count, lookups by hashed
 * id, user code or email, a check for whether a user code is taken, unregistered users filtered by
 * age in days, and users that have a library.
 */
package sb.dao;

import java.util.Collection;
import java.util.List;

import sb.model.User;

public interface UserDao extends GenericDao<User, Long> {

	Collection<User> findAllRegisteredUsers() throws DaoException;

	int getRegisteredUserCount();

	User findByHashId(String hashedDataUri);

	User findByUserCode(String userCode);
	
	User findByEmail(String userEmail);
	
	boolean isUserCodeUsed(String userCode) throws DaoException;

	List<User> findUnregisteredUsers(int ageDays);
	
	List<User> findUsersWithLibrary();

}
