package sb.dao;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;

import sb.model.Key;
import sb.model.KeyType;
import sb.model.User;

/**
 * DAO for the User domain object.
 *
 * @see User
 */
public class HibernateUserDao extends GenericHibernateDao<User, Long> implements UserDao {

	/**
	 * A user counts as registered when userCode is not null, the same rule findAllRegisteredUsers
	 * uses.
	 */
	private static final String SQL_USERS_COUNT = "select count(*) from User user where user.userCode is not null";
	private static final String SQL_FIND_BY_EMAIL = "from User user where LOWER(user.email) = :login";
	private static final String PARAM_LOGIN = "login";

	public HibernateUserDao() {

	}

	@SuppressWarnings("unchecked")
	public Collection<User> findAllRegisteredUsers() throws DaoException {
		return findByCriteria(Restrictions.isNotNull("userCode"));
	}

	public int getRegisteredUserCount() {
		Query query = this.getSession().createQuery(SQL_USERS_COUNT);
		// HQL count(*) returns a Long; intValue() keeps only the low 32 bits of larger counts.
		return ((Long)query.uniqueResult()).intValue();
	}

	public User findByHashId(String id){
		// The prefix is checked before trimming, so an id with leading spaces is rejected, and an
		// id shorter than two characters throws StringIndexOutOfBoundsException here.
		String prefix = id.substring(0, 2);
		if(!prefix.equals("OH")){
			throw new IllegalArgumentException("Incorrect identifier");
		}	
		User user = (User) findUniqueByCriteria(Restrictions.eq("hashedIdentifier", id.trim()));
		return user;
	}
	
	public User findByUserCode(String userCode) {
		if(userCode == null){
			return null;
		}
		User user = (User) findUniqueByCriteria(Restrictions.eq("userCode", userCode.trim()));
		return user;
	}
	
	public User findByEmail(String login){
		Query query = this.getSession().createQuery(SQL_FIND_BY_EMAIL);
		// Both sides are lowercased, so the email match ignores case; a null login throws
		// NullPointerException here.
		query.setString(PARAM_LOGIN, login.toLowerCase());
		return (User) query.uniqueResult();
	}

	public boolean isUserCodeUsed(String userCode) throws DaoException {
		if(userCode == null){
			return false;
		}

		// The code is trimmed before matching, so surrounding whitespace does not make a code
		// count as unused.
		User user = (User) findUniqueByCriteria(Restrictions.eq("userCode", userCode.trim()));

		if(user != null){
			return true;
		}
		return false;
	}

	/**
	 * Find unregistered users: users with an expired trial key older than the
	 * days specified whose best registration key is still a trial key.
	 *
	 *  @param daysUnregistered
	 *  @see KeyDao#findExpiredTrialKeys
	 *  @see KeyDao#findBestRegKey
	 */
	@SuppressWarnings("unchecked")
	public List<User> findUnregisteredUsers(int daysUnregistered){
		List<User> results = new LinkedList<User>();

		// Get a list of expired trial keys and keep only users whose best key is still a trial key
		KeyDao regkeydao = DaoManager.getKeyDao();
		List<Key> expiredTrialKeys = regkeydao.findExpiredTrialKeys(daysUnregistered);
		for(Key key : expiredTrialKeys){
			// top registered key of any type
			Key highest = regkeydao.findBestRegKey(key.getUser());
			if(highest.getType() == KeyType.TRIAL){
				// if highest reg key is trial key then it's OK to add
				User user = key.getUser();
				results.add(user);
			}
		}

		return results;
	}

	/**
	 * Find all users who have created at least one library.
	 *
	 * @return the collection of users whose value is never null and may be empty.
	 * @throws DaoException
	 */
	@SuppressWarnings("unchecked")
	public List<User> findUsersWithLibrary() {
		// The join yields one row per library, so distinct keeps a user who owns several libraries
		// from appearing more than once.
		String sql = "select distinct user from User user, Library lib where lib.owner = user";
		Query qry = getSession().createQuery(sql);
		return qry.list();
	}

}
